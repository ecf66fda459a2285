/*
 * Mutable screen rectangle stored as four edge coordinates, used here for touch regions.
 */
package unnamed;

public final class HitRect {
	public int left;
	public int top;
	public int right;
	public int bottom;

}
