package unnamed;

/**
 * A plain holder of text fields with no behaviour of its own.
 */
public final class ListEntry {
    /**
     * Every field is text, including index, visible and status.
     */
    public String name;
    public String code;
    public String visible;
    public String index;
    public String value;
    public String status;
}
