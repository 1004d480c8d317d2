package com.online.strategium;

import static org.junit.Assert.assertEquals;

import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;

import app.api.AppState;
import app.api.GameRenderer;
import app.api.GameScreen;
import app.api.MapOverlay;
import app.api.MapTile;
import app.api.MovableUnit;
import app.api.R;
import app.api.ResourceIds2;
import app.api.ViewIds;
import app.screens.CurrentGamesScreen;
import app.ui.DialogUtils;

import server.Command;
import server.World;

public class PlayJobTest extends AppTestBase {
    private static final int WIDTH = 1280;
    private static final int HEIGHT = 720;
    private GameScreen game;
    private GameRenderer renderer;

    /** Logs in, starts a game against the bot, opens it from My games and draws its first frame. */
    private void openGame() throws Exception {
        logIn("alice");
        server.call(Command.Invite, "alice", AppState.deviceId.toString(), new JSONObject().put("PlayerCount", 2)
                .put("Player0", "alice").put("Player1", "").put("Map", "Crossroads").put("GameName", "g")
                .put("IsBot", true));
        click(ResourceIds2.resourceLowerT);
        idleUntil("my games", () -> activity.getCurrentScreen() instanceof CurrentGamesScreen && gameRow() >= 0);
        ListView list = view(ResourceIds2.gamesList);
        list.performItemClick(null, gameRow(), 0);
        idleUntil("the game screen", () -> activity.getCurrentScreen() instanceof GameScreen);
        game = (GameScreen) activity.getCurrentScreen();
        drawBoard();
    }

    /** Waits for the screen's new board, then runs the GL surface and a frame as a device would. */
    private void drawBoard() {
        idleUntil("the board", () -> game.getRenderer() != renderer && game.isLoaded());
        renderer = game.getRenderer();
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, WIDTH, HEIGHT);
        renderer.onDrawFrame(null);
        idle();
    }

    /** The GL view the board is drawn on (the screen puts it beneath its controls). */
    private GLSurfaceView glView() {
        return (GLSurfaceView) ((ViewGroup) ((ViewGroup) view(android.R.id.content)).getChildAt(0)).getChildAt(0);
    }

    /** Where the cell's centre is on the screen: the renderer's projection of the map tile. */
    private float[] screenPoint(int column, int row) {
        float[] center = ((MapTile) renderer.getMapDrawer().hitTestUnit(column, row, null)).getCenter();
        float[] viewModel = new float[16];
        float[] all = new float[16];
        Matrix.multiplyMM(viewModel, 0, renderer.getViewMatrix(), 0, renderer.getModelMatrix(), 0);
        Matrix.multiplyMM(all, 0, renderer.getProjectionMatrix(), 0, viewModel, 0);
        float[] clip = new float[4];
        Matrix.multiplyMV(clip, 0, all, 0, new float[] {center[0], center[1], 0, 1}, 0);
        return new float[] {(clip[0] / clip[3] + 1) / 2 * WIDTH, HEIGHT - (clip[1] / clip[3] + 1) / 2 * HEIGHT};
    }

    /** A finger's tap on the cell: down and up on the GL view, then a frame. */
    private void tap(int column, int row) {
        float[] p = screenPoint(column, row);
        long now = SystemClock.uptimeMillis();
        glView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, p[0], p[1], 0));
        glView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, p[0], p[1], 0));
        renderer.onDrawFrame(null);
        idle();
    }

    @Test
    public void move() throws Exception {
        openGame();
        tap(0, 1);
        MovableUnit marine = game.getSelectedUnit();
        tap(0, 3);
        assertEquals(0, marine.getColumn());
        assertEquals(3, marine.getRow());
    }

    @Test
    public void endTurnSendsTheMoves() throws Exception {
        openGame();
        tap(0, 1);
        tap(0, 3);
        click(R.id.end_turn_button);
        // The Overlord has not moved: the idle units prompt asks first.
        clickInDialog("the idle units prompt", R.id.okButton);
        World.GameRec rec = server.world().games.values().iterator().next();
        drawBoard();
        assertEquals(2, rec.round);
        // [5, fromX, fromY, Move, toX, toY], then the bot's empty turn.
        assertEquals(Arrays.asList("BQABAQAD", ""), rec.moves);
        assertEquals(3, ((MovableUnit) renderer.getArmies().getChild(0).hitTestUnit(0, 3, null)).getRow());
    }

    @Test
    public void attack() throws Exception {
        openGame();
        march(0, 1, 3, 1);
        march(3, 1, 6, 1);
        tap(6, 1);
        MovableUnit marine = game.getSelectedUnit();
        System.out.println("SEL " + marine + " " + marine.getColumn() + "," + marine.getRow() + " moves " + marine.state.movesLeft);
        tap(7, 3);
        System.out.println("SEL " + game.getSelectedUnit() + " " + marine.getColumn() + "," + marine.getRow() + " moves " + marine.state.movesLeft);
        MovableUnit enemy = (MovableUnit) renderer.getArmies().getChild(1).hitTestUnit(7, 4, null);
        tap(7, 4);
        System.out.println("HEALTH " + marine.state.health + " " + enemy.state.health + " " + marine.getColumn() + "," + marine.getRow());
    }

    /** Moves a unit and ends the turn (the idle Overlord is confirmed); the bot passes it back. */
    private void march(int column, int row, int toColumn, int toRow) {
        tap(column, row);
        tap(toColumn, toRow);
        click(R.id.end_turn_button);
        clickInDialog("the idle units prompt", R.id.okButton);
        drawBoard();
    }

    private int gameRow() {
        ListView list = activity.findViewById(ResourceIds2.gamesList);
        ListAdapter adapter = list == null ? null : list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof MapOverlay) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void openAndSelect() throws Exception {
        openGame();
        assertEquals(2, renderer.getArmies().size());
        tap(0, 1);
        MovableUnit marine = game.getSelectedUnit();
        assertEquals(0, marine.state.type);
        assertEquals("alice", text(ViewIds.ownerNameText));
        assertEquals(DialogUtils.getUnitName(activity, marine.state.getStats()), text(ViewIds.unitNameText));
    }
}
