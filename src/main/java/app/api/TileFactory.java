package app.api;

public class TileFactory extends ShapeFactory2 {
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

        // The first int picks the offset row, clamped to the table bounds.
        float newX = x + TileFactory.offsets[Math.min(Math.max(borderColor, 0), TileFactory.offsets.length - 1)];
        // scales is indexed with offsets.length, so both tables must stay the same length. A first
        // int of 7 clamps to 4, giving x + 0.75 and y + 0.75.
        float newY = y + TileFactory.scales[Math.min(Math.max(borderColor, 0), TileFactory.offsets.length - 1)];
        // Player id is always 0; fillColor and side become the model and skin ids.
        RectShape rect = new RectShape(newX, newY, 0, fillColor, side);
        this.drawShape(newX, newY, rect);
        return rect;
    }
}
