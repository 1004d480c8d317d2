/*
 * Supplies a MapOverlay through getOverlay.
 */
package app.api;

public interface UnitSource {
	public MapOverlay getOverlay();
}
