/*
 * Holds only a public String array and adds no methods of its own.
 */
package unnamed;

public final class StringArrayResult extends BaseStub {

	public String[] values;
}
