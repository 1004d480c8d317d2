/*
 * A unit-square GameObject drawn as one quad: four corners of (x, y, z) floats with z at 0, two
 * triangles that share a static index list, and fixed texture coordinates. Positioning rebuilds
 * the corners through setRect. hitTest checks a point against the box spanned by the corners.
 */
package app.api;

import android.graphics.PointF;

public class RectShape extends GameObject {
    /**
     * Triangles 0,1,2 and 0,2,3 cover the quad. getIndices returns this same array for every
     * instance, so changing it changes them all.
     */
    private static final short[] indices;
    private static final PointF tmpPoint;

    static {
        short[] shortArray = new short[6];
        shortArray[0] = 0;
        shortArray[1] = 1;
        shortArray[2] = 2;
        shortArray[3] = 0;
        shortArray[4] = 2;
        shortArray[5] = 3;
        indices = shortArray;

        tmpPoint = new PointF();

    }

    public RectShape(float startX, float startY, int column, int row, int kind) {
        super(column, row, kind);
        this.setPosition(startX, startY);
        this.setTexCoords();

    }

    private void setTexCoords() {
        // Corner 0 (the origin) maps to texture (0,1) and corner 2 (origin plus width and height)
        // maps to (1,0), so texture v runs opposite to y.
        this.texCoords = new float[]{0.0f, 1.0f, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 0.0f};
    }

    /**
     * Uses v[1] and v[10] as the two y edges and v[0] and v[3] as the two x edges; min and max
     * allow a negative width or height. Edges are inclusive, so a 1 by 1 square at (2,3) accepts
     * (2.5, 4).
     */
    private boolean containsPoint(float x, float y) {
        float topY = this.vertices[1];
        float bottomY = this.vertices[10];
        float leftX = this.vertices[0];
        float rightX = this.vertices[3];
        return y >= Math.min(topY, bottomY) && y <= Math.max(topY, bottomY) && x >= Math.min(leftX, rightX) && x <= Math.max(leftX, rightX);
    }

    @Override
    public int getIndexCount() {
        return RectShape.indices.length;
    }

    @Override
    public int getVertexCount() {
        // Returns the float count, 12, not the number of corners, and MeshBatch sizes its buffers
        // on that basis.
        return this.vertices.length;
    }

    @Override
    public short[] getIndices() {
        return RectShape.indices;
    }

    @Override
    public void setPosition(float x, float y) {
        // Every position change resets the size to 1 by 1.
        this.setRect(x, y, 1f, 1f);
    }

    @Override
    public boolean hitTest(float x, float y) {
        return this.containsPoint(x, y) ? true : false;
    }

    // Four corners (x, y, z) in order: origin, +width, +width+height, +height.
    protected void computeVertices(float originX, float originY, float width, float height) {
        float[] v = this.vertices;
        v[0] = originX + 0.0f;
        v[1] = originY + 0.0f;
        v[2] = 0.0f;
        v[3] = originX + width;
        v[4] = v[1];
        v[5] = 0.0f;
        v[6] = v[3];
        v[7] = originY + height;
        v[8] = 0.0f;
        v[9] = v[0];
        v[10] = v[7];
        v[11] = 0.0f;
    }

    public void setRect(float originX, float originY, float width, float height) {
        // Reuses the array when it already holds exactly 12 floats.
        if(this.vertices == null || this.vertices.length != 12) {
            this.vertices = new float[12];

        }

        this.computeVertices(originX, originY, width, height);

    }
}
