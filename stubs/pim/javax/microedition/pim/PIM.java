/*
 * Stand-in for the phone's contact list (JSR-75 PIM), which no package registry serves. Not part of
 * the app: it has only the members ContactSync calls. The phone has one contact list, 手机, kept in a
 * plain text file of its own, a contact a line:
 *
 *     formatted name,family name,given name,number,number,...
 *
 * An empty part is a field without a value (parts hold no commas). The file is the system property
 * stub.pim.file, by default contacts.txt in the user's home folder. Opening the list reads the file,
 * and every commit() writes the list's committed contacts back to it. Value attributes are not kept.
 */
package javax.microedition.pim;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class PIM {
    private static final int CONTACT_LIST = 1, FORMATTED_NAME = 105, NAME = 106, TEL = 115;
    private static final String LIST_NAME = "手机";
    private static final PIM instance = new PIM();

    public static PIM getInstance() {
        return instance;
    }

    /**
     * An invalid list type gives an empty array in this stub, whereas JSR-75 throws
     * IllegalArgumentException.
     */
    public String[] listPIMLists(int pimListType) {
        return pimListType == CONTACT_LIST ? new String[] {LIST_NAME} : new String[0];
    }

    /** Reads the file as it is now; the list is read-write whatever the mode. */
    public PIMList openPIMList(int pimListType, int mode, String name) throws PIMException {
        if (pimListType != CONTACT_LIST) {
            throw new PIMException("no list of type " + pimListType);
        }
        if (!LIST_NAME.equals(name)) {
            throw new IllegalArgumentException("no list named " + name);
        }
        String home = new File(System.getProperty("user.home"), "contacts.txt").getPath();
        return new FileList(new File(System.getProperty("stub.pim.file", home)));
    }

    static final class FileList implements ContactList {
        private final File file;
        // the committed contacts, in file order
        private final Vector items = new Vector();
        private boolean closed;

        FileList(File file) throws PIMException {
            this.file = file;
            if (!file.exists()) {
                return;
            }
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
                try {
                    for (String line; (line = in.readLine()) != null;) {
                        if (line.trim().length() > 0) {
                            items.addElement(new Entry(this, line));
                        }
                    }
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                throw new PIMException(e.toString());
            }
        }

        private void checkOpen() throws PIMException {
            if (closed) {
                throw new PIMException("list closed");
            }
        }

        public Enumeration items() throws PIMException {
            checkOpen();
            return ((Vector) items.clone()).elements();
        }

        public void close() throws PIMException {
            checkOpen();
            closed = true;
        }

        public boolean isSupportedField(int field) {
            return field == FORMATTED_NAME || field == NAME || field == TEL;
        }

        /** NAME keeps the family name (0) and the given name (1). */
        public int stringArraySize(int stringArrayField) {
            if (stringArrayField != NAME) {
                throw new IllegalArgumentException("not a string array field: " + stringArrayField);
            }
            return 2;
        }

        public Contact createContact() {
            return new Entry(this);
        }

        void commit(Entry entry) throws PIMException {
            checkOpen();
            entry.saved = entry.line();
            if (!items.contains(entry)) {
                items.addElement(entry);
            }
            try {
                Writer out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
                try {
                    for (int i = 0; i < items.size(); i++) {
                        out.write(((Entry) items.elementAt(i)).saved + "\n");
                    }
                } finally {
                    out.close();
                }
            } catch (IOException e) {
                throw new PIMException(e.toString());
            }
        }
    }

    static final class Entry implements Contact {
        private final FileList list;
        // field -> its values (String, or String[] for NAME)
        private final Hashtable fields = new Hashtable();
        // the line as last read or committed; what the file keeps of this contact
        String saved;

        Entry(FileList list) {
            this.list = list;
        }

        Entry(FileList list, String line) throws PIMException {
            this(list);
            String[] parts = line.split(",", -1);
            if (parts.length < 3) {
                throw new PIMException("not formatted name,family name,given name,numbers: " + line);
            }
            for (int i = 0; i < parts.length; i++) {
                parts[i] = parts[i].trim();
            }
            if (parts[0].length() > 0) {
                addString(FORMATTED_NAME, 0, parts[0]);
            }
            if (parts[1].length() > 0 || parts[2].length() > 0) {
                addStringArray(NAME, 0, new String[] {orNull(parts[1]), orNull(parts[2])});
            }
            for (int i = 3; i < parts.length; i++) {
                if (parts[i].length() > 0) {
                    addString(TEL, 0, parts[i]);
                }
            }
            saved = line();
        }

        private static String orNull(String part) {
            return part.length() > 0 ? part : null;
        }

        private static String part(String[] name, int index) {
            return name.length > index && name[index] != null ? name[index] : "";
        }

        String line() {
            StringBuffer line = new StringBuffer(countValues(FORMATTED_NAME) > 0 ? getString(FORMATTED_NAME, 0) : "");
            String[] name = countValues(NAME) > 0 ? getStringArray(NAME, 0) : new String[0];
            line.append(',').append(part(name, 0)).append(',').append(part(name, 1));
            for (int i = 0; i < countValues(TEL); i++) {
                line.append(',').append(getString(TEL, i));
            }
            return line.toString();
        }

        private Vector values(int field) {
            Vector values = (Vector) fields.get(new Integer(field));
            if (values == null) {
                values = new Vector();
                fields.put(new Integer(field), values);
            }
            return values;
        }

        public int countValues(int field) {
            return values(field).size();
        }

        /**
         * A field holding another data type gives a ClassCastException here, where JSR-75 throws
         * IllegalArgumentException.
         */
        public String getString(int field, int index) {
            return (String) values(field).elementAt(index);
        }

        public String[] getStringArray(int field, int index) {
            return (String[]) values(field).elementAt(index);
        }

        /**
         * No checks here: JSR-75 throws for a null value, an unsupported or non-string field, or a
         * field that is already full.
         */
        public void addString(int field, int attributes, String value) {
            values(field).addElement(value);
        }

        public void setString(int field, int index, int attributes, String value) {
            values(field).setElementAt(value, index);
        }

        public void addStringArray(int field, int attributes, String[] value) {
            values(field).addElement(value);
        }

        public void commit() throws PIMException {
            list.commit(this);
        }
    }
}
