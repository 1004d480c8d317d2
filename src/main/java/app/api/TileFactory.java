package app.api;

public class TileFactory extends RectShapeFactory {
    private static final float[] offsets;
    private static final float[] scales;

    static {
        offsets = new float[] {0.1f, 0.25f, 0.45f, 0.6f, 0.75f};
        scales = new float[] {0.75f, 0.75f, 0.75f, 0.75f, 0.75f};

    }

    public TileFactory(float width, float height, boolean force, MeshBatch canvas, PointMapper mapper) {
        super(width, height, force, canvas, mapper);

    }

    @Override
    public GameObject createShape(float x, float y, int borderColor, int fillColor, int side) {

        // The frame (the marker's index in its cell) picks the offset, clamped to the table bounds,
        // so the markers of one cell stand side by side.
        float newX = x + TileFactory.offsets[Math.min(Math.max(side, 0), TileFactory.offsets.length - 1)];
        // scales is indexed with offsets.length, so both tables must stay the same length. A frame
        // of 7 clamps to 4, giving x + 0.75 and y + 0.75.
        float newY = y + TileFactory.scales[Math.min(Math.max(side, 0), TileFactory.offsets.length - 1)];
        // The marker keeps its cell (column borderColor, row fillColor) and its frame.
        RectShape rect = new RectShape(newX, newY, borderColor, fillColor, side);
        this.drawShape(newX, newY, rect);
        return rect;
    }
}
