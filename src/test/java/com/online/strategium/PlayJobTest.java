package com.online.strategium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import app.api.AppState;
import app.api.GameBoard;
import app.api.GameObject;
import app.api.GameRenderer;
import app.api.GameResourceIds;
import app.api.GameScreen;
import app.api.GameState;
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

/**
 * Playing a game against the stand-in's bot on Crossroads (8×6): alice (army 0) has her base at
 * (0,0), her Overlord at (1,0) and a militiaman at (0,1); the bot's militiaman stands at (7,4) next
 * to its Overlord (6,5). The board is drawn by calling the renderer's surface and frame callbacks
 * as a device's GL thread would, and a finger's taps and drags go to the GL view as MotionEvents
 * at the screen points the renderer projects the cells to.
 */
public class PlayJobTest extends AppTestBase {
    private static final int WIDTH = 1280;
    private static final int HEIGHT = 720;
    private GameScreen game;
    private GameRenderer renderer;

    @Test
    public void openAndSelect() throws Exception {
        openGame();
        // Both armies with their two units, and each side's base.
        assertEquals(2, ((GameBoard) renderer.getArmies().getChild(0)).objectCount());
        assertEquals(2, ((GameBoard) renderer.getArmies().getChild(1)).objectCount());
        assertEquals(1, ((GameBoard) renderer.getPlayers().getChild(0)).objectCount());
        assertEquals(1, ((GameBoard) renderer.getPlayers().getChild(1)).objectCount());
        tap(0, 1);
        MovableUnit marine = game.getSelectedUnit();
        assertEquals(0, marine.state.type);
        assertEquals(DialogUtils.getUnitName(activity, marine.state.getStats()), text(ViewIds.unitNameText));
        assertEquals("alice", text(ViewIds.ownerNameText));
    }

    @Test
    public void move() throws Exception {
        openGame();
        tap(0, 1);
        MovableUnit marine = game.getSelectedUnit();
        // Four plains away cost 4 × 5 move points; the militiaman has 16: it stays.
        tap(0, 5);
        assertEquals(1, marine.getRow());
        tap(0, 1);
        tap(0, 4);
        assertEquals(4, marine.getRow());
        // Its health label moved with it.
        assertTrue(renderer.getHealthDrawer().hitTestUnit(0, 1, null) == null);
        assertTrue(renderer.getHealthDrawer().hitTestUnit(0, 4, null) != null);
    }

    @Test
    public void attackAndHeal() throws Exception {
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
        // Her next turn: the game keeps the wounds; healing gives her militiaman its HealingSpeed (10).
        endTurn();
        marine = (MovableUnit) renderer.getArmies().getChild(0).hitTestUnit(7, 3, null);
        assertEquals(60, ((MovableUnit) renderer.getArmies().getChild(1).hitTestUnit(7, 4, null)).state.health);
        tap(7, 3);
        choose(activity.getString(GameResourceIds.healActionTitle));
        assertEquals(50, marine.state.health);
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
        // The empty base's build menu: one item per unit it can build, the militiaman first.
        GameBoard menu = (GameBoard) field(game, "buildMenu");
        tap(menu, menu.getObjectAt(0));
        idleUntil("the new militiaman", () -> renderer.getArmies().getChild(0).hitTestUnit(0, 0, null) != null);
        // Its Price (5) is paid at once.
        assertEquals("495", text(ViewIds.balanceValue));
        march(0, 1, 3, 1);
        tap(3, 1);
        tap(5, 1);
        choose(activity.getString(GameResourceIds.captureAbilityTitle));
        endTurn();
        // The neutral base is hers: two bases of income (25 each) on top of 495 and the first turn's 25.
        assertEquals(2, ((GameBoard) renderer.getPlayers().getChild(0)).objectCount());
        assertEquals("570", text(ViewIds.balanceValue));
    }

    @Test
    public void undo() throws Exception {
        openGame();
        tap(0, 1);
        tap(0, 3);
        click(R.id.undo_button);
        MovableUnit marine = (MovableUnit) renderer.getArmies().getChild(0).hitTestUnit(0, 1, null);
        assertEquals(1, marine.state.movesLeft);
        endTurn();
        // Nothing was left to send.
        assertEquals(Arrays.asList("", ""), game().moves);
    }

    @Test
    public void endTurnSendsTheMoves() throws Exception {
        openGame();
        tap(0, 1);
        tap(0, 3);
        click(R.id.end_turn_button);
        idleUntil("the idle units prompt", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.messageText) != null);
        assertEquals("Юнитов, которые ещё могут ходить: 2.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.messageText)).getText().toString());
        clickInDialog("the idle units prompt", R.id.okButton);
        drawBoard();
        // [5, fromX, fromY, Move, toX, toY], then the bot's empty turn; the turn is back with her.
        assertEquals(Arrays.asList("BQABAQAD", ""), game().moves);
        assertEquals(2, game().round);
        assertTrue(renderer.getArmies().getChild(0).hitTestUnit(0, 3, null) != null);
    }

    @Test
    public void simulateTurn() throws Exception {
        openGame();
        tap(0, 1);
        tap(0, 3);
        click(R.id.simulate_button);
        idleUntil("the simulated turn", () -> activity.getCurrentScreen() != game);
        game = (GameScreen) activity.getCurrentScreen();
        drawBoard();
        // The bot's turn on this device, with her income (AddMoney) and her moved militiaman.
        assertEquals("Симуляция: раунд 1", text(ViewIds.titleText));
        assertEquals(1, game.getCurrentPlayerIndex());
        assertEquals("525", text(ViewIds.balanceValue));
        assertTrue(renderer.getArmies().getChild(0).hitTestUnit(0, 3, null) != null);
        // Ending the simulated turn ends the live one; the simulation's own turn is not sent.
        click(R.id.end_turn_button);
        clickInDialog("the idle units prompt", R.id.okButton);
        idleUntil("the live turn's end", () -> activity.getCurrentScreen() != game && game().round >= 2);
        settleReplies();
        assertEquals(Arrays.asList("BQABAQAD", ""), game().moves);
    }

    @Test
    public void zoomAndScroll() throws Exception {
        openGame();
        float[] before = cellOnScreen(3, 2);
        float width = cellOnScreen(4, 2)[0] - before[0];
        // A finger drags the board 120 px right and 60 px down: the cell stays under it.
        touch(MotionEvent.ACTION_DOWN, before[0], before[1]);
        touch(MotionEvent.ACTION_MOVE, before[0] + 60, before[1] + 30);
        touch(MotionEvent.ACTION_UP, before[0] + 120, before[1] + 60);
        assertEquals(before[0] + 120, cellOnScreen(3, 2)[0], 0.5);
        assertEquals(before[1] + 60, cellOnScreen(3, 2)[1], 0.5);
        // Two fingers: the pinch starts once they are far enough apart (250 px), then they double
        // that distance, and so do the cells.
        pinch(WIDTH / 2f, HEIGHT / 2f, 200, 250, 500);
        assertEquals(2 * width, cellOnScreen(4, 2)[0] - cellOnScreen(3, 2)[0], 0.5);
    }

    @Test
    public void gameMenu() throws Exception {
        openGame();
        menu(R.string.game_menu, R.string.chat);
        idleUntil("the game's chat", () -> activity.getCurrentScreen() instanceof ChatScreen);
        activity.onBackPressed();
        drawBoard();
        menu(R.string.game_menu, R.string.draw);
        idleUntil("the draw offer", () -> game().drawOffered[0]);
        menu(R.string.turn_menu, R.string.extra_time);
        idleUntil("the extra time", () -> lastToast() != null && lastToast().startsWith("Время добавлено (осталось: 2)"));
        menu(R.string.help, 0);
        idleUntil("the wiki's contents", () -> activity.getCurrentScreen() instanceof WikiScreen
                && activity.findViewById(ViewIds.wikiContainer) instanceof ViewGroup
                && ((ViewGroup) activity.findViewById(ViewIds.wikiContainer)).getChildCount() > 0);
        activity.onBackPressed();
        drawBoard();
        menu(R.string.settings, 0);
        idleUntil("the settings", () -> activity.getCurrentScreen() instanceof SettingsScreen);
    }

    @Test
    public void gameOver() throws Exception {
        openGame();
        newBotGame();
        // The reply to Surrender carries Error 3: the defeat dialog; its back button goes to My games.
        surrender();
        clickInDialog("the defeat", ResourceIds2.currentGamesButton);
        // My games keeps its old rows until the reload brings the lost game and the new one.
        idleUntil("both games", () -> gameRow() >= 0 && ((ListView) view(ResourceIds2.gamesList)).getCount() == 2);
        openFromMyGames();
        surrender();
        assertEquals("Командир alice потерпел поражение от игрока Bot на карте Crossroads в раунде 1. Ранг: 0.0. Поражение.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(ResourceIds2.resultText)).getText().toString());
        clickInDialog("the defeat", ResourceIds2.chatButton);
        idleUntil("the game's discussion", () -> activity.getCurrentScreen() instanceof ChatScreen);
    }

    /** Logs in, starts a game against the bot, opens it from My games and draws its first frame. */
    private void openGame() throws Exception {
        logIn("alice");
        newBotGame();
        click(ResourceIds2.resourceLowerT);
        openFromMyGames();
    }

    private void newBotGame() throws Exception {
        server.call(Command.Invite, "alice", AppState.sessionId.toString(), new JSONObject().put("PlayerCount", 2)
                .put("Player0", "alice").put("Player1", "").put("Map", "Crossroads").put("GameName", "g")
                .put("IsBot", true));
    }

    /** The stand-in's record of the first game. */
    private World.GameRec game() {
        return server.world().games.values().iterator().next();
    }

    /** Taps the first running game's row on My games. */
    private void openFromMyGames() {
        idleUntil("my games", () -> activity.getCurrentScreen() instanceof CurrentGamesScreen && gameRow() >= 0);
        ListView list = view(ResourceIds2.gamesList);
        list.performItemClick(null, gameRow(), 0);
        idleUntil("the game screen", () -> activity.getCurrentScreen() instanceof GameScreen);
        game = (GameScreen) activity.getCurrentScreen();
        drawBoard();
    }

    private int gameRow() {
        ListView list = activity.findViewById(ResourceIds2.gamesList);
        ListAdapter adapter = list == null ? null : list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof MapOverlay && ((MapOverlay) item).state == GameState.InProgress) {
                return i;
            }
        }
        return -1;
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

    /** Moves a unit and ends the turn; the bot passes it straight back. */
    private void march(int column, int row, int toColumn, int toRow) {
        tap(column, row);
        tap(toColumn, toRow);
        endTurn();
    }

    /** End turn, confirmed in the idle units prompt, and the board of her next turn. */
    private void endTurn() {
        click(R.id.end_turn_button);
        clickInDialog("the idle units prompt", R.id.okButton);
        drawBoard();
    }

    private void surrender() {
        menu(R.string.game_menu, R.string.surrender);
        clickInDialog("the surrender question", R.id.okButton);
        idleUntil("the result", () -> ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(ResourceIds2.resultText) != null);
    }

    /** Opens the game menu and picks the group, then the item (0 for a group that is an entry itself). */
    private void menu(int group, int item) {
        click(R.id.menu_button);
        choose(activity.getString(group));
        if (item != 0) {
            choose(activity.getString(item));
        }
    }

    /** Presses the button with that title in the list beside the board (ability bar or game menu). */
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
        throw new AssertionError("no " + title + " beside the board");
    }

    private float[] screenPoint(float x, float y, float[] model) {
        return screenPoint(renderer, x, y, model, WIDTH, HEIGHT);
    }

    private float[] cellOnScreen(int column, int row) {
        float[] center = ((MapTile) renderer.getMapDrawer().hitTestUnit(column, row, null)).getCenter();
        return screenPoint(center[0], center[1], renderer.getModelMatrix());
    }

    /** A finger's tap on the cell's centre. */
    private void tap(int column, int row) {
        float[] p = cellOnScreen(column, row);
        touch(MotionEvent.ACTION_DOWN, p[0], p[1]);
        touch(MotionEvent.ACTION_UP, p[0], p[1]);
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
        float[] p = screenPoint(x, y, layer.getModelMatrix());
        touch(MotionEvent.ACTION_DOWN, p[0], p[1]);
        touch(MotionEvent.ACTION_UP, p[0], p[1]);
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        glView(activity.getWindow().getDecorView()).dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        renderer.onDrawFrame(null);
        idle();
    }

    /**
     * Two fingers on a horizontal line through (x, y), as far apart as each span in turn: down at
     * the first, moved through the others, then lifted.
     */
    private void pinch(float x, float y, float... spans) {
        long down = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[1].id = 1;
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        for (int step = 0; step <= spans.length; step++) {
            float span = spans[Math.min(step, spans.length - 1)];
            MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            at[0].x = x - span / 2;
            at[1].x = x + span / 2;
            at[0].y = y;
            at[1].y = y;
            int action = step == 0 ? MotionEvent.ACTION_POINTER_DOWN | second
                    : step == spans.length ? MotionEvent.ACTION_POINTER_UP | second : MotionEvent.ACTION_MOVE;
            if (step == 0) {
                glView(activity.getWindow().getDecorView()).dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
            }
            glView(activity.getWindow().getDecorView()).dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * step, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        touch(MotionEvent.ACTION_UP, x, y);
    }
}
