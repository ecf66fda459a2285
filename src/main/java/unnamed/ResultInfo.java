package unnamed;

/**
 * Status part of a server page: a code, a message and optional text lines.
 */
public final class ResultInfo {
    public int code;
    public String message;
    public String[] lines;
}
