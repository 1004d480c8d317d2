package app.api;

public interface SelectableLayer extends Layer {
	@Override
	public void reset();

	/**
	 * Removes the object from the layer; a group removes it from whichever child holds it.
	 */
	public void removeUnit(GameObject o);

	/**
	 * The object under the layer point (x, y), or null.
	 */
	public GameObject hitTest(float x, float y);

	/**
	 * The object in the grid cell (x = column, y = row) other than ignore, or null.
	 */
	public GameObject hitTestUnit(float x, float y, MovableUnit ignore);

	public void activate();

	/**
	 * Removes one object from the grid cell (x = column, y = row) and returns the index it had,
	 * or -1 when the cell is empty. LayerGroup forwards it to all children and always returns -1.
	 */
	public int onTap(int x, int y);
}
