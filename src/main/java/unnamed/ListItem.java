package unnamed;

/**
 * One command offered by a server page: its type and label.
 */
public final class ListItem {
    /**
     * Public fields set directly. An unset label stays null.
     */
    public int type;
    public String label;
}
