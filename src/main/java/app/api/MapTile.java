package app.api;

/**
 * One hexagonal map cell. Rows of the map overlap by a quarter of a tile, so the bounding-box test
 * of QuadShape would accept points of two rows; a tap belongs to the hexagon that contains it.
 */
public class MapTile extends QuadShape {

    public MapTile(float x, float y, int column, int row, int tile) {
        super(x, y, column, row, tile);
    }

    /**
     * The middle of the hexagon, halfway between its top and bottom corners.
     */
    public float[] getCenter() {
        float[] v = vertices;
        return new float[] { v[0], (v[1] + v[10]) / 2f };
    }

    /**
     * True inside the hexagon or on its edge. The six corners run counter-clockwise, so a point is
     * inside when it lies left of (or on) every edge.
     */
    @Override
    public boolean hitTest(float x, float y) {
        float[] v = vertices;
        int corners = v.length / 3;
        for (int i = 0; i < corners; i++) {
            int j = (i + 1) % corners;
            float ax = v[i * 3], ay = v[i * 3 + 1];
            float bx = v[j * 3], by = v[j * 3 + 1];
            float cross = (bx - ax) * (y - ay) - (by - ay) * (x - ax);
            if (cross < 0f) {
                return false;
            }
        }
        return true;
    }
}
