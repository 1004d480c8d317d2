package app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.opengl.GLES20;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Hit testing on a board layer: a layer point belongs to one hexagon, and objects are found,
 * moved and removed by cell, also through a group of layers.
 */
@RunWith(RobolectricTestRunner.class)
public class BoardHitTest {
    private GameRenderer renderer;
    private GameBoard map;

    @Before
    public void setUp() {
        renderer = new GameRenderer(null, null, false, null, null, null);
        map = HexLayoutTest.mapBoard(renderer);
        for (int row = 0; row < 6; row++) {
            for (int column = 0; column < 8; column++) {
                map.createUnit(column, row, row * 8 + column);
            }
        }
    }

    @Test
    public void everyPointOfTheMapBelongsToExactlyOneTile() {
        // Points inside the map, including the quarter-tile bands where two rows overlap.
        int checked = 0;
        for (float x = 1.013f; x < 7.5f; x += 0.0917f) {
            for (float y = 0.761f; y < 4.2f; y += 0.0731f) {
                int hits = 0;
                for (int i = 0; i < map.objectCount(); i++) {
                    if (map.getObjectAt(i).hitTest(x, y)) {
                        hits++;
                    }
                }
                assertEquals("point (" + x + ", " + y + ")", 1, hits);
                checked++;
            }
        }
        assertEquals(true, checked > 1000);
    }

    @Test
    public void aPointHitsTheTileWhoseHexagonHoldsIt() {
        for (int row = 0; row < 6; row++) {
            for (int column = 0; column < 8; column++) {
                MapTile tile = (MapTile) map.hitTestUnit(column, row, null);
                float[] centre = tile.getCenter();
                assertSame(tile, map.hitTest(centre[0], centre[1]));
                // Just inside the bottom corner, which lies in the band shared with the row below.
                assertSame(tile, map.hitTest(centre[0], centre[1] - 0.45f));
            }
        }
        // Between the bottom corner of (2, 3) and the two tiles below it: the left one is
        // (1, 2) and the right one (2, 2), as the path finder's odd-row offsets say.
        GameObject below = map.hitTest(2.3f, 2.3f);
        assertEquals(1, below.getColumn());
        assertEquals(2, below.getRow());
        below = map.hitTest(2.7f, 2.3f);
        assertEquals(2, below.getColumn());
        assertEquals(2, below.getRow());
        assertNull(map.hitTest(-1f, -1f));
        assertNull(map.hitTest(20f, 2f));
    }

    @Test
    public void objectsAreFoundMovedAndRemovedByCell() {
        GameBoard markers = new GameBoard(RuntimeEnvironment.getApplication(), renderer, GLES20.GL_TEXTURE0, 0, 0);
        GameObject first = markers.createUnit(2, 3, 1);
        GameObject second = markers.createUnit(2, 3, 2);
        GameObject other = markers.createUnit(4, 1, 0);
        assertSame(first, markers.hitTestUnit(2, 3, null));
        assertNull(markers.hitTestUnit(3, 2, null));

        // Moving keeps the object's shape in step with its cell.
        markers.setPosition(5, 4, other);
        assertNull(markers.hitTestUnit(4, 1, null));
        assertSame(other, markers.hitTestUnit(5, 4, null));
        assertSame(other, markers.hitTest(markers.toWorldX(5, 4) + 0.5f, markers.toWorldY(5, 4) + 0.5f));

        // onTap removes one object per call and reports its index until the cell is empty.
        assertEquals(0, markers.onTap(2, 3));
        assertSame(second, markers.hitTestUnit(2, 3, null));
        assertEquals(0, markers.onTap(2, 3));
        assertEquals(-1, markers.onTap(2, 3));
        assertEquals(1, markers.objectCount());
        assertSame(other, markers.getObjectAt(0));
    }

    @Test
    public void aGroupFindsAndRemovesInWhicheverLayerHoldsTheObject() {
        GameBoard a = new GameBoard(RuntimeEnvironment.getApplication(), renderer, GLES20.GL_TEXTURE0, 0, 0);
        GameBoard b = new GameBoard(RuntimeEnvironment.getApplication(), renderer, GLES20.GL_TEXTURE0, 0, 0);
        GameObject inA = a.createUnit(1, 1, 0);
        GameObject inB = b.createUnit(1, 1, 0);
        GameObject onlyB = b.createUnit(6, 2, 0);
        LayerGroup group = new LayerGroup(new SelectableLayer[] { a, b });

        // Earlier layers win; the ignored object is skipped.
        assertSame(inA, group.hitTestUnit(1, 1, null));
        assertSame(onlyB, group.hitTestUnit(6, 2, null));

        group.removeUnit(inB);
        assertEquals(1, a.objectCount());
        assertEquals(1, b.objectCount());
        assertSame(onlyB, b.getObjectAt(0));

        group.onTap(1, 1);
        assertNull(group.hitTestUnit(1, 1, null));
        assertNotNull(group.hitTestUnit(6, 2, null));

        group.reset();
        assertEquals(0, a.objectCount() + b.objectCount());
        assertEquals(2, group.size());
    }
}
