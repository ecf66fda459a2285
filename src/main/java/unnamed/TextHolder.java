/*
 * Holds one mutable public string and has no behavior.
 */
package unnamed;

public final class TextHolder {
	public String text;
}
