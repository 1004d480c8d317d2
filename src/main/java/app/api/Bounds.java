package app.api;

import java.math.BigDecimal;

/**
 * Holds minimum and maximum values per axis (0 for x, otherwise y) and a
 * dimension value.
 * 
 */
public class Bounds {
	public BigDecimal minY, maxY, minX, maxX;
	public int dimension;

	/**
	 * Any axis other than 0 selects y.
	 */
	public BigDecimal getMax(int axis) {
		return axis == 0 ? maxX : maxY;
	}

	public BigDecimal getMin(int axis) {
		return axis == 0 ? minX : minY;
	}
}
