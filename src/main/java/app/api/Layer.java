package app.api;

/**
 * A drawable, movable layer of the game board.
 * 
 */
public interface Layer {

	public void setVisible(boolean visible);
	
	public void draw(float[] matrix);

	public void invalidate2();
	
	public void drawTransformed(float[] v, float[] p);
	
	public void update();
	
	public void moveBy(float dx, float dy);
	
	/**
	 * LayerGroup reports empty only when every child reports empty.
	 */
	public boolean isEmpty();

	public void reset();
}
