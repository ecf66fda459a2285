package unnamed;

import java.util.Vector;

/**
 * A soft-key command list; each entry is itself a CommandList holding one command's id, extra,
 * label and type (-1 left soft key or pop-up menu, 1 right soft key).
 */
public final class CommandList {
    private int id;
    private String extra;
    private String label;
    private int type;
    /**
     * Used only by the list object. The entry objects leave it empty.
     */
    private Vector entries = new Vector();

    public CommandList() {
    }

    /**
     * Entries are made only through addItem.
     */
    private CommandList(int id, String extra, String label, int type) {
        this.id = id;
        this.extra = extra;
        this.label = label;
        this.type = type;
    }

    /**
     * Entries keep the order they were added in. Both get and toArray follow it.
     */
    public final void addItem(int id, String extra, String label, int type) {
        entries.addElement(new CommandList(id, extra, label, type));
    }

    public final int size() {
        return entries.size();
    }

    public final CommandList get(int index) {
        return (CommandList) entries.elementAt(index);
    }

    /**
     * A new array each call. Changing it does not change the list.
     */
    public final CommandList[] toArray() {
        CommandList[] result = new CommandList[entries.size()];
        entries.copyInto(result);
        return result;
    }

    public final int getId() {
        return id;
    }

    public final String getExtra() {
        return extra;
    }

    public final String getLabel() {
        return label;
    }

    public final int getType() {
        return type;
    }
}
