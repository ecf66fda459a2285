/*
 * Holds a list's titles and values with its selected, highlighted, count and first-visible
 * positions; both constructors ignore the panel passed in.
 */
package unnamed;

final class MenuData {

    public String[] titles;

    public String[] values;

    public int selectedIndex;

    public int highlightedRow;

    public int entryCount;

    public int firstVisible;

    private MenuData(CallLogPanel panel, byte marker) {
    }

    MenuData(CallLogPanel panel) {
        this(panel, (byte) 0);
    }
}
