/*
 * Part of the stand-in for the phone's JSR-75 contact list (see PIM). Not part of the app.
 */
package javax.microedition.pim;

import java.util.Enumeration;

public interface PIMList {
    Enumeration items() throws PIMException;

    void close() throws PIMException;

    boolean isSupportedField(int field);

    int stringArraySize(int stringArrayField);
}
