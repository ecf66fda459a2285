package unnamed;

/**
 * Service numbers sent as "s" (routing) and "t" (service) in every request query.
 */
public final class StatusCodes {
    // call-back calls and family numbers
    public static final int SERVICE_ACCOUNT = 1;
    // free-call registration
    public static final int SERVICE_REGISTER = 2;
    // startup strings; sent only as "s"
    public static final int SERVICE_STARTUP = 3;
    // account and user functions
    public static final int SERVICE_USER = 4;
    // the "t" of the account-table forms, which are routed as SERVICE_ACCOUNT
    public static final int SERVICE_ACCOUNT_TABLE = 5;
    // phone book backup
    public static final int SERVICE_RECORD = 6;
    // referrer, client version and other client functions
    public static final int SERVICE_CLIENT = 7;
    public static final int SERVICE_LIST = 8;
    // SMS templates and sending
    public static final int SERVICE_ITEM = 9;
    // menu and channel updates
    public static final int SERVICE_ORDER = 10;
    // comments
    public static final int SERVICE_GAME = 11;
    // weather
    public static final int SERVICE_LOOKUP = 12;
    /**
     * SERVICE_QUERY_TEXT must change together with this value.
     */
    public static final int SERVICE_QUERY = 13;
    // server-driven pages
    public static final int SERVICE_GAME_EXT = 14;
    // SERVICE_QUERY as text, the service the watchdog gives the short timeout
    public static final String SERVICE_QUERY_TEXT = "13";

    /**
     * Holds constants only.
     */
    private StatusCodes() {
    }
}
