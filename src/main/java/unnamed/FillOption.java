package unnamed;

/**
 * One option of a server form: kind 2 is an input field, any other kind is note text. For an
 * input, id is its key, selected 1 makes it numeric and value is its maximum length.
 */
public final class FillOption {
    public String id;
    public int kind;
    public String label;
    public int selected;
    /**
     * For an input, this is the maximum length.
     */
    public int value;
    public int status;
}
