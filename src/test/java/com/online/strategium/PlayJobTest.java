package com.online.strategium;

import static org.junit.Assert.assertEquals;

import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.SystemClock;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.ViewGroup;

import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;

import app.api.AppState;
import app.api.GameBoard;
import app.api.GameObject;
import app.api.GameRenderer;
import app.api.GameResourceIds;
import app.api.GameScreen;
import app.api.MapOverlay;
import app.api.MapTile;
import app.api.MovableUnit;
import app.api.R;
import app.api.ResourceIds2;
import app.api.ViewIds;
import app.screens.ChatScreen;
import app.screens.CurrentGamesScreen;
import app.screens.SettingsScreen;
import app.screens.WikiScreen;
import app.ui.DialogUtils;

import server.Command;
import server.PlainTurnRules;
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

    /** Where a point of a layer is on the screen: the renderer's projection through the layer's model matrix. */
    private float[] screenPoint(float x, float y, float[] model) {
        float[] viewModel = new float[16];
        float[] all = new float[16];
        Matrix.multiplyMM(viewModel, 0, renderer.getViewMatrix(), 0, model, 0);
        Matrix.multiplyMM(all, 0, renderer.getProjectionMatrix(), 0, viewModel, 0);
        float[] clip = new float[4];
        Matrix.multiplyMV(clip, 0, all, 0, new float[] {x, y, 0, 1}, 0);
        return new float[] {(clip[0] / clip[3] + 1) / 2 * WIDTH, HEIGHT - (clip[1] / clip[3] + 1) / 2 * HEIGHT};
    }

    /** A finger's tap on the cell's centre. */
    private void tap(int column, int row) {
        float[] center = ((MapTile) renderer.getMapDrawer().hitTestUnit(column, row, null)).getCenter();
        tap(screenPoint(center[0], center[1], renderer.getModelMatrix()));
    }

    /** A finger's tap on the middle of an object the layer draws. */
    private void tap(GameBoard layer, GameObject item) {
        float[] v = item.getVertices();
        float x = 0;
        float y = 0;
        for (int i = 0; i < v.length; i += 3) {
            x += v[i] * 3 / v.length;
            y += v[i + 1] * 3 / v.length;
        }
        tap(screenPoint(x, y, layer.getModelMatrix()));
    }

    /** Down and up on the GL view at that screen point, then a frame. */
    private void tap(float[] p) {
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
        // Next to the bot's militiaman: its zone of control ends the move there.
        tap(7, 3);
        MovableUnit enemy = (MovableUnit) renderer.getArmies().getChild(1).hitTestUnit(7, 4, null);
        tap(7, 4);
        // Militiaman on militiaman (attack 50, defence 50); the bot's is in its Overlord's aura
        // (+20 to both): damage 100 × (50 + (50 − 70) / 2)% = 40, counter 100 × (50 + (70 − 50) / 2)% = 60.
        assertEquals(60, enemy.state.health);
        assertEquals(40, marine.state.health);
    }

    @Test
    public void buildAndCapture() throws Exception {
        int[] prices = new int[AppState.factionPresets[2].units.length];
        for (int i = 0; i < prices.length; i++) {
            prices[i] = AppState.factionPresets[2].units[i].cost;
        }
        server.setTurnRules(new PlainTurnRules(prices));
        openGame();
        tap(0, 0);
        // The base's build menu: one item per unit the base can build, the militiaman first.
        GameBoard menu = (GameBoard) field(game, "buildMenu");
        tap(menu, menu.getObjectAt(0));
        idleUntil("the new militiaman", () -> renderer.getArmies().getChild(0).hitTestUnit(0, 0, null) != null);
        // Its Price (5) is paid at once.
        assertEquals("495", text(ViewIds.balanceValue));
        march(0, 1, 3, 1);
        tap(3, 1);
        tap(5, 1);
        choose(activity.getString(GameResourceIds.V));
        click(R.id.end_turn_button);
        clickInDialog("the idle units prompt", R.id.okButton);
        drawBoard();
        // The base is hers now: two bases of income (25 each) on top of the 495 and the first turn's 25.
        assertEquals(2, ((GameBoard) renderer.getPlayers().getChild(0)).objectCount());
        assertEquals("570", text(ViewIds.balanceValue));
    }

    /** Presses the ability bar's button with that title. */
    private void choose(String title) {
        ListView bar = view(R.id.choiceList);
        for (int i = 0; i < bar.getAdapter().getCount(); i++) {
            if (title.equals(((Pair) bar.getAdapter().getItem(i)).first)) {
                bar.getAdapter().getView(i, null, bar).performClick();
                renderer.onDrawFrame(null);
                idle();
                return;
            }
        }
        throw new AssertionError("no " + title + " on the ability bar");
    }

    @Test
    public void undo() throws Exception {
        openGame();
        tap(0, 1);
        tap(0, 3);
        click(R.id.undo_button);
        MovableUnit marine = (MovableUnit) renderer.getArmies().getChild(0).hitTestUnit(0, 1, null);
        assertEquals(1, marine.state.movesLeft);
        click(R.id.end_turn_button);
        clickInDialog("the idle units prompt", R.id.okButton);
        drawBoard();
        // Nothing was left to send.
        assertEquals(Arrays.asList("", ""), server.world().games.values().iterator().next().moves);
    }

    @Test
    public void gameMenu() throws Exception {
        openGame();
        menu(R.string.game_menu, R.string.chat);
        idleUntil("the game's chat", () -> activity.getCurrentScreen() instanceof ChatScreen);
        activity.onBackPressed();
        drawBoard();
        menu(R.string.game_menu, R.string.draw);
        World.GameRec rec = server.world().games.values().iterator().next();
        idleUntil("the draw offer", () -> rec.drawOffered[0]);
        menu(R.string.turn_menu, R.string.extra_time);
        idleUntil("the extra time", () -> rec.timeAdds[0] == 1);
        System.out.println("TOAST " + lastToast());
        menu(R.string.help, 0);
        idleUntil("the wiki", () -> activity.getCurrentScreen() instanceof WikiScreen);
        activity.onBackPressed();
        drawBoard();
        menu(R.string.settings, 0);
        idleUntil("the settings", () -> activity.getCurrentScreen() instanceof SettingsScreen);
    }

    /** Opens the game menu and picks the group, then the item (0 for a group that is an entry itself). */
    private void menu(int group, int item) {
        click(R.id.menu_button);
        choose(activity.getString(group));
        if (item != 0) {
            choose(activity.getString(item));
        }
    }

    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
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
