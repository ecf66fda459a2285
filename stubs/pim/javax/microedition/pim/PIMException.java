/*
 * Part of the stand-in for the phone's JSR-75 contact list (see PIM). Not part of the app.
 */
package javax.microedition.pim;

/**
 * Unlike JSR-75's PIMException, this one carries no reason code and has no getReason().
 */
public class PIMException extends Exception {
    public PIMException() {
    }

    public PIMException(String message) {
        super(message);
    }
}
