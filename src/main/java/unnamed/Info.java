package unnamed;

/**
 * A plain holder of text fields with no behaviour of its own.
 */
public final class Info {
    public String title;
    public String subtitle;
    public String text;
    public String hint;
    public String value;
    public String extra;
}
