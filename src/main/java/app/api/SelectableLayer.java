package app.api;

public interface SelectableLayer extends Layer {
	@Override
	public void reset();

	public void select(GameObject o);

	public GameObject hitTest(float x, float y);

	public GameObject hitTestUnit(float x, float y, MovableUnit ignore);

	public void activate();

	/**
	 * LayerGroup forwards a tap to all children and always returns -1.
	 */
	public int onTap(int x, int y);
}
