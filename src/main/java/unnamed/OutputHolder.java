/*
 * Mutable holder whose text field a request fills with a string result.
 */
package unnamed;

public final class OutputHolder extends BaseStub {
    public String text;

    public OutputHolder() {
    }
}
