package app.api;

/**
 * A drawable, movable layer of the game board.
 * 
 */
public interface Layer {

	/**
	 * True asks the layer to rebuild what it shows on the next draw.
	 */
	public void setVisible(boolean visible);
	
	/**
	 * Replaces the layer's model matrix, e.g. with a saved pan. Screen-fixed layers ignore it.
	 */
	public void draw(float[] matrix);

	/**
	 * Frees the layer's GL resources (textures, buffers).
	 */
	public void releaseGl();
	
	/**
	 * Draws the layer with the view and projection matrices. Runs on the GL thread.
	 */
	public void drawTransformed(float[] v, float[] p);
	
	/**
	 * Rebuilds after the GL context was recreated: textures are loaded again.
	 */
	public void update();
	
	/**
	 * Pans the layer.
	 */
	public void moveBy(float dx, float dy);
	
	/**
	 * True for a screen-fixed layer, which neither pans nor zooms and is drawn with the UI view
	 * matrix. LayerGroup reports empty only when every child reports empty.
	 */
	public boolean isEmpty();

	/**
	 * A redraw was requested for every layer: the layer refreshes what it shows.
	 */
	public void invalidatePending();

	public void reset();
}
