/*
 * Holds arrays that callers create empty and pass into server requests.
 */
package unnamed;

import java.util.Vector;

public final class DecodeTables extends BaseStub {

	public int[] codeValues;

	public int[] codeLengths;

	public Vector[] chunks;
}
