package app.api;

/**
 * Handles a touch at the given point.
 * 
 */
public interface PointFilter {
	/**
	 * Implementations return true when the touch hit something they handle.
	 */
	boolean onTouch(float x, float y);
}
