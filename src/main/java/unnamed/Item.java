package unnamed;

/**
 * One group of a paged server reply: its type, title and count entries, each entry spread over
 * the parallel arrays.
 */
public final class Item {
    public int type;
    public String title;
    /**
     * count is the number of entries. PageController reads only keys[0] and values[0] of a row.
     */
    public int count;
    public String[] keys;
    public String[] values;
    public String[] hints;
    public int[] kinds;
    public int[] required;
    public int[] widths;
}
