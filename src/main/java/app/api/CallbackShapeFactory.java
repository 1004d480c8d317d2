/*
 * Builds CallbackShape objects for grid cells and gives each a screen-space rectangle. createShape
 * maps the cell's top-left corner, and the corner offset by scaleX and scaleY, through the
 * PointMapper using the MeshBatch's current model matrix. It then stores the first point as left
 * and top and the difference between the two points as width and height.
 */
package app.api;

import android.content.Context;
import android.graphics.PointF;

public class CallbackShapeFactory implements ShapeFactory
{
  private Context context;
  private PointMapper mapper;
  private MeshBatch shapeSource;
  /**
   * Size of one cell in model units, added to the cell origin to find its opposite corner.
   */
  private float scaleX = 1f;
  private float scaleY = 1f;
  /**
   * Reused for both mapped corners on every call, so left and top must be copied out before the
   * second mapping overwrites it.
   */
  private PointF tmpPoint = new PointF();
  private float[] tmpCorners = new float[4];
 
  
  public CallbackShapeFactory(float scaleX, float scaleY, Context ctx, PointMapper mapper, MeshBatch shapeSource) {
    super();
    this.scaleX = scaleX;
    this.scaleY = scaleY;
    this.context = ctx;
    this.mapper = mapper;
    this.shapeSource = shapeSource;
  }
 

  /**
   * Creates a shape at specified coordinates.
   */
  @Override 
  public GameObject createShape(float x, float y,int column, int row, int kind)
  {
	RectShape shape = new CallbackShape(context, x, y, column, row, kind);
   
	// The model matrix is read at creation time, so a later change to the batch's transform does
	// not alter rectangles already set.
	mapper.mapPointInto(x, y, shapeSource.getModelMatrix(), tmpPoint);
	float left = tmpPoint.x;
	float top = tmpPoint.y;
	mapper.mapPointInto(x + scaleX, y + scaleY, shapeSource.getModelMatrix(), tmpPoint);
	// If the mapper left points unchanged, x = 2, y = 3 with scale 1 would give left 2, top 3,
	// width 1, height 1; a mapping that reverses an axis gives a negative width or height.
	shape.setRect(left, top, tmpPoint.x - left, tmpPoint.y - top);
	return shape;
  }
 

}
