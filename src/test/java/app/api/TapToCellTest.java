package app.api;

import static org.junit.Assert.assertEquals;

import android.graphics.PointF;
import android.opengl.Matrix;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A tap on the screen maps, through the camera mapper and the map layer's model matrix, to the
 * cell drawn under the finger, also after panning and zooming.
 */
@RunWith(RobolectricTestRunner.class)
public class TapToCellTest {
    private static final int WIDTH = 800;
    private static final int HEIGHT = 480;
    private GameRenderer renderer;
    private GameBoard map;

    @Before
    public void setUp() {
        renderer = new GameRenderer(null, null, false, null, null, null);
        // What the GL thread does when the surface appears.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, WIDTH, HEIGHT);
        map = HexLayoutTest.mapBoard(renderer);
        map.setMapper(renderer.getCameraMapper());
        for (int row = 0; row < 8; row++) {
            for (int column = 0; column < 10; column++) {
                map.createUnit(column, row, 0);
            }
        }
    }

    /**
     * Where the layer point (x, y) is drawn: projection * view * model, then the viewport, with
     * screen y growing downward.
     */
    private PointF toScreen(float x, float y) {
        float[] viewModel = new float[16];
        float[] mvp = new float[16];
        Matrix.multiplyMM(viewModel, 0, renderer.getViewMatrix(), 0, map.getModelMatrix(), 0);
        Matrix.multiplyMM(mvp, 0, renderer.getProjectionMatrix(), 0, viewModel, 0);
        float[] clip = new float[4];
        Matrix.multiplyMV(clip, 0, mvp, 0, new float[] { x, y, 0f, 1f }, 0);
        float ndcX = clip[0] / clip[3];
        float ndcY = clip[1] / clip[3];
        return new PointF((ndcX + 1f) / 2f * WIDTH, HEIGHT - (ndcY + 1f) / 2f * HEIGHT);
    }

    private GameObject tap(float screenX, float screenY) {
        PointF point = renderer.getCameraMapper().mapPoint(screenX, screenY, map.getModelMatrix());
        return map.hitTest(point.x, point.y);
    }

    private void assertEveryVisibleCellMapsToItself() {
        int checked = 0;
        for (int i = 0; i < map.objectCount(); i++) {
            MapTile tile = (MapTile) map.getObjectAt(i);
            float[] centre = tile.getCenter();
            // A point a little off the centre, so a swapped axis or sign shows.
            PointF screen = toScreen(centre[0] + 0.2f, centre[1] - 0.1f);
            if (screen.x < 0 || screen.x > WIDTH || screen.y < 0 || screen.y > HEIGHT) {
                continue;
            }
            GameObject hit = tap(screen.x, screen.y);
            assertEquals("column of " + tile.getColumn() + "," + tile.getRow(), tile.getColumn(), hit.getColumn());
            assertEquals("row of " + tile.getColumn() + "," + tile.getRow(), tile.getRow(), hit.getRow());
            checked++;
        }
        assertEquals(true, checked > 0);
    }

    @Test
    public void theScreenCentreHitsTheCellPannedToTheOrigin() {
        // As the renderer's first frame does: move the middle tile's centre to the origin.
        MapTile middle = (MapTile) map.hitTestUnit(5, 4, null);
        float[] centre = middle.getCenter();
        map.moveBy(-centre[0], -centre[1]);
        GameObject hit = tap(WIDTH / 2f, HEIGHT / 2f);
        assertEquals(5, hit.getColumn());
        assertEquals(4, hit.getRow());
        // Up on the screen is up the map: one row up is the next row.
        PointF above = toScreen(centre[0], centre[1] + 0.75f);
        hit = tap(above.x, above.y);
        assertEquals(5, hit.getRow());
        assertEveryVisibleCellMapsToItself();
    }

    @Test
    public void tapsFollowPanAndZoom() {
        map.moveBy(-4.3f, -2.2f);
        renderer.scaleView(0.33f);
        assertEveryVisibleCellMapsToItself();
        map.moveBy(1.7f, -0.6f);
        renderer.scaleView(2f);
        assertEveryVisibleCellMapsToItself();
    }
}
