/*
 * Maps a screen point to an integer by hit-testing a list of rectangles, where the rectangle at
 * index i yields regionValues[i]. setRegions replaces both lists before findRegion is used.
 */
package unnamed;

import java.util.Vector;

public final class RegionMap {
	private int[] regionValues;
	private Vector regions;

	/**
	 * Both inputs are copied; regions are kept only when values is also non-null.
	 */
	public final void setRegions( int[] values, Vector hitRects) {
		regionValues = null;
		if( regions != null) {
			regions.removeAllElements();
			regions = null;
		}

		if( values != null) {
			regionValues = new int[values.length];
			for(int i = 0;i < values.length;i ++)
				regionValues[i] = values[i];
			if( hitRects != null) {
				regions = new Vector(hitRects.size());
				for(int i = 0;i < hitRects.size();i ++)
					regions.addElement(hitRects.elementAt(i));
			}
		}
	}

	/**
	 * Returns the value for the first rectangle containing the point, with edges inclusive. It
	 * returns -1 when that rectangle has no value slot (for example, rectangle 2 with only 2
	 * values) and 100 when no rectangle is hit or none are set.
	 */
	public final int findRegion( int x, int y) {
		if( regions != null) {
			for(int i = 0;i < regions.size();i ++) {
				HitRect hr = (HitRect)regions.elementAt(i);
				if( x >= hr.left && x <= hr.right && y >= hr.top && y <= hr.bottom) {
					if( regionValues != null) {
						if( regionValues.length > i)
							return regionValues[i];
						else
							return -1;
					} else
						return -1;
				}
			}
			return 100;
		} else
			return 100;
	}
}
