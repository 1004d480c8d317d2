package app.api;

/**
 * One object on a board layer: a map tile, a unit, a marker or a label. It sits in a grid cell
 * (column, row) and shows frame kind of its layer's atlas. The geometry is what MeshBatch reads:
 * three floats (x, y, z) per corner in vertices, two (u, v) per corner in texCoords, and the
 * triangle indices. Subclasses lay out the corners (RectShape a rectangle, QuadShape a hexagon).
 */
public abstract class GameObject {
    public int column;
    public int row;
    protected int kind;
    protected float[] vertices;
    protected float[] texCoords;

    public GameObject(int column, int row, int kind) {
        this.column = column;
        this.row = row;
        this.kind = kind;
    }

    public int getColumn() {
        return column;
    }

    public int getRow() {
        return row;
    }

    /**
     * The frame shown: the atlas cell, counted over all textures of the layer (frame 17 of a layer
     * with two 4x4 atlases is cell 1 of the second texture).
     */
    public int getTypeId() {
        return kind;
    }

    public void setTypeId(int kind) {
        this.kind = kind;
    }

    /**
     * Returns the live array; changing it moves the object.
     */
    public float[] getVertices() {
        return vertices;
    }

    public float[] getTexCoords() {
        return texCoords;
    }

    public abstract int getIndexCount();

    /**
     * Counts floats, three per corner, not corners.
     */
    public abstract int getVertexCount();

    public abstract short[] getIndices();

    /**
     * Lays the shape out with its origin corner at (x, y) in layer coordinates.
     */
    public abstract void setPosition(float x, float y);

    /**
     * True when the layer point (x, y) lies on the shape.
     */
    public abstract boolean hitTest(float x, float y);
}
