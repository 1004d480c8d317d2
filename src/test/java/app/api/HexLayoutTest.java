/*
 * Checks the board's hex layout three ways: against fixed world coordinates, against the path
 * finder's neighbour offset tables by probing where two tile hexagons meet, and against the map
 * thumbnail's pixel offsets. The shared mapBoard helper gives a board whose createUnit calls
 * produce MapTile shapes, and the hit-test and tap tests reuse it. setUp builds a fresh board for
 * each test on a renderer made with nulls. The screen-fixed test builds its own renderer and runs
 * the surface callbacks on it before reading its UI and camera mappers.
 */
package app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.opengl.GLES20;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The hex grid of the board: where a cell lies, which cells touch, and that the board agrees with
 * the path finder's neighbours and with the map thumbnail.
 */
@RunWith(RobolectricTestRunner.class)
public class HexLayoutTest {
    private GameBoard board;

    @Before
    public void setUp() {
        board = mapBoard(new GameRenderer(null, null, false, null, null, null));
    }

    /**
     * Uses texture unit 0 and zero for the last two arguments; the factory turns each createUnit
     * call into a MapTile placed at the position the board computed for that column and row.
     */
    static GameBoard mapBoard(GameRenderer renderer) {
        GameBoard board = new GameBoard(RuntimeEnvironment.getApplication(), renderer, GLES20.GL_TEXTURE0, 0, 0);
        board.setShapeFactory(new ShapeFactory() {
            @Override
            public GameObject createShape(float x, float y, int column, int row, int tile) {
                return new MapTile(x, y, column, row, tile);
            }
        });
        return board;
    }

    @Test
    public void rowsAreThreeQuartersApartAndOddRowsSitHalfATileLeft() {
        // Even rows start half a tile right, so (0,0) is at x 0.5 while (0,1) is at 0, and column
        // 3 gives 3.5 on row 2 but 3 on row 5; y depends only on the row, 0.75 per row, so row 4
        // lies at 3.
        assertEquals(0.5f, board.toWorldX(0, 0), 1e-6f);
        assertEquals(0f, board.toWorldX(0, 1), 1e-6f);
        assertEquals(3.5f, board.toWorldX(3, 2), 1e-6f);
        assertEquals(3f, board.toWorldX(3, 5), 1e-6f);
        assertEquals(0f, board.toWorldY(4, 0), 1e-6f);
        assertEquals(0.75f, board.toWorldY(4, 1), 1e-6f);
        assertEquals(3f, board.toWorldY(0, 4), 1e-6f);

        // The tile's hexagon spans one tile from the cell's origin; its centre is half a tile in.
        MapTile tile = (MapTile) board.createUnit(3, 5, 0);
        // Cell (3,5) has its origin at (3, 3.75), so adding half a tile gives the centre (3.5,
        // 4.25).
        assertEquals(3.5f, tile.getCenter()[0], 1e-6f);
        assertEquals(4.25f, tile.getCenter()[1], 1e-6f);
        assertEquals(3, tile.getColumn());
        assertEquals(5, tile.getRow());
    }

    @Test
    public void exactlyThePathFinderNeighboursTouch() {
        // Rows 2 and 3 cover both parities, so both offset tables are checked; with column 3 and
        // offsets up to 2, columns stay within 1 to 5.
        for (int row = 2; row <= 3; row++) {
            int[] offsets = row % 2 == 0 ? PathFinder.EVEN_ROW_OFFSETS : PathFinder.ODD_ROW_OFFSETS;
            MapTile tile = (MapTile) board.createUnit(3, row, 0);
            float[] centre = tile.getCenter();
            for (int dx = -2; dx <= 2; dx++) {
                for (int dy = -2; dy <= 2; dy++) {
                    if (dx == 0 && dy == 0) {
                        continue;
                    }
                    MapTile other = (MapTile) board.createUnit(3 + dx, row + dy, 0);
                    float[] otherCentre = other.getCenter();
                    // Points just either side of the middle between the two centres: the two
                    // hexagons share an edge there exactly when they are neighbours.
                    float mx = (centre[0] + otherCentre[0]) / 2f;
                    float my = (centre[1] + otherCentre[1]) / 2f;
                    // Each probe moves 5% of the half-distance from the midpoint toward one
                    // centre; for two tiles whose centres are 1 apart horizontally, the probes sit
                    // 0.025 either side of the shared edge.
                    float nearX = mx + (centre[0] - mx) * 0.05f;
                    float nearY = my + (centre[1] - my) * 0.05f;
                    float farX = mx + (otherCentre[0] - mx) * 0.05f;
                    float farY = my + (otherCentre[1] - my) * 0.05f;
                    boolean touching = tile.hitTest(nearX, nearY) && other.hitTest(farX, farY);
                    boolean neighbour = isOffset(offsets, dx, dy);
                    assertEquals("row " + row + " offset (" + dx + "," + dy + ")", neighbour, touching);
                    // For a neighbour each probe must also miss the other hexagon, which shows the
                    // two meet along an edge and do not overlap.
                    if (neighbour) {
                        assertFalse(tile.hitTest(farX, farY));
                        assertFalse(other.hitTest(nearX, nearY));
                    }
                }
            }
        }
    }

    /**
     * The offset tables hold flat (dx, dy) pairs, so the loop steps by two and compares both
     * halves of each pair.
     */
    private static boolean isOffset(int[] offsets, int dx, int dy) {
        for (int i = 0; i < offsets.length; i += 2) {
            if (offsets[i] == dx && offsets[i + 1] == dy) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void boardAndMapThumbnailUseTheSameLayout() {
        int tileSize = 40;
        for (int column = 0; column < 5; column++) {
            for (int row = 0; row < 5; row++) {
                // The thumbnail adds half a tile to every x (renderMap's tileOffset).
                float thumbnailX = (MapImageRenderer.computeOffsetX(column, row, tileSize) + tileSize / 2) / tileSize;
                float thumbnailY = MapImageRenderer.computeOffsetY(column, row, tileSize) / tileSize;
                assertEquals(thumbnailX, board.toWorldX(column, row), 1e-6f);
                assertEquals(thumbnailY, board.toWorldY(column, row), 1e-6f);
            }
        }
    }

    @Test
    public void screenFixedLayersHaveNoGrid() {
        GameRenderer renderer = new GameRenderer(null, null, false, null, null, null);
        // The renderer gets an 800 by 480 surface before its mappers are read.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 800, 480);
        GameBoard hud = new GameBoard(RuntimeEnvironment.getApplication(), renderer, GLES20.GL_TEXTURE0, 0, 0);
        hud.setMapper(renderer.getUiMapper());
        // No objects are added between these checks, so isEmpty and the positions change only with
        // the mapper: under the UI mapper (3,1) maps straight to (3,1) with no row spacing, and
        // under the camera mapper row 1 lies at 0.75 again.
        assertTrue(hud.isEmpty());
        assertEquals(3f, hud.toWorldX(3, 1), 1e-6f);
        assertEquals(1f, hud.toWorldY(3, 1), 1e-6f);
        hud.setMapper(renderer.getCameraMapper());
        assertFalse(hud.isEmpty());
        assertEquals(0.75f, hud.toWorldY(3, 1), 1e-6f);
    }
}
