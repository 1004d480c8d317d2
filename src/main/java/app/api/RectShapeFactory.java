/*
 * Builds RectShape objects at a position shifted by the stored offsets and sizes each one.
 * Unrotated, the rectangle sits at the shifted point with size scaleX by scaleY. Rotated, both
 * corners are mapped through the PointMapper with the MeshBatch's model matrix, and width and
 * height are the differences of the mapped corners. The single tmpPoint is reused on every call,
 * so shapes must not be built from several threads at once.
 */
package app.api;

import android.graphics.PointF;

public class RectShapeFactory implements ShapeFactory {
    private static float[] matrixBuffer = new float[4];
    private boolean rotated;
    private float scaleX = 1.0f;
    private float scaleY = 1.0f;
    private PointF tmpPoint;
    private MeshBatch projection;
    private PointMapper transform;
    private float offsetX;
    private float offsetY;

    public RectShapeFactory(float scaleX, float scaleY, boolean rotated, MeshBatch gameView2D, PointMapper screenToWorldMapper) {
        this.tmpPoint = new PointF();
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.rotated = rotated;
        this.projection = gameView2D;
        this.transform = screenToWorldMapper;
    }

    /**
     * Maps the top-left corner, saves it, then maps the opposite corner into the same tmpPoint;
     * under an identity mapping, (2,3) with scale 1 gives rect (2, 3, 1, 1). An axis-flipping
     * mapping yields a negative width or height.
     */
    private void drawRotated(RectShape rectShape, float x, float y) {
        this.transform.mapPointInto(x, y, projection.getModelMatrix(), this.tmpPoint);
        float left = this.tmpPoint.x;
        float top = this.tmpPoint.y;
        this.transform.mapPointInto(x + this.scaleX, y + this.scaleY, projection.getModelMatrix(), this.tmpPoint);
        rectShape.setRect(left, top, this.tmpPoint.x - left, this.tmpPoint.y - top);
    }

    @Override
    public GameObject createShape(float x, float y, int column, int row, int kind) {
        // Offsets change both the stored position and the drawn rectangle, so they must be set
        // before creating shapes.
        float offsetX = this.offsetX + x;
        float offsetY = this.offsetY + y;
        RectShape rectShape = new RectShape(offsetX, offsetY, column, row, kind);
        drawShape(offsetX, offsetY, rectShape);
        return rectShape;
    }

    protected void drawShape(float x, float y, RectShape rectShape) {
        if(this.rotated) {
            drawRotated(rectShape, x, y);
        } else {
            rectShape.setRect(x, y, this.scaleX, this.scaleY);
        }
    }

    public void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
    }

    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }
}
