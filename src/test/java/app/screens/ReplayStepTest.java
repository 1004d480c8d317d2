package app.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.util.Base64;

import com.online.strategium.AppTestBase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import app.api.ArmyState;
import app.api.GameRenderer;
import app.api.MovableUnit;
import app.api.ResourceIds2;

/**
 * A replay from the server's JSON (MapData, Game, StartBases, StartUnits{i}, NewMoves) on its
 * screen: the step button plays the moves of the current turn through the actions, then stops at
 * the next player's turn.
 */
public class ReplayStepTest extends AppTestBase {

    private static String b64(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    /** One unit record: length 9, column, row, type, health, level, experience (2), facing, no sub-units. */
    private static byte[] unit(int column, int row, int type) {
        return new byte[] { 9, (byte) column, (byte) row, (byte) type, 100, 0, 0, 0, 0, 0 };
    }

    /** One order record as UnitOrder.writeTo packs it: opcode 5, from, kind, to. */
    private static byte[] move(int fromColumn, int fromRow, int toColumn, int toRow) {
        return new byte[] { 5, (byte) fromColumn, (byte) fromRow, 1, (byte) toColumn, (byte) toRow };
    }

    private static JSONObject army(int order, int playerId, String name, byte[] units) throws Exception {
        return new JSONObject().put("Race", 2).put("Money", 100).put("Order", order).put("PlayerId", playerId)
                .put("Name", name).put("Units", b64(units)).put("KilledUnits", 0).put("KilledMoney", 0)
                .put("LostUnits", 0).put("LostMoney", 0);
    }

    /** Two players on a 4 x 3 map (terrain row by row), one army each, and each player-turn's orders. */
    static JSONObject replayJson(byte[] terrain, byte[] firstUnits, byte[] secondUnits, byte[]... turns)
            throws Exception {
        JSONObject map = new JSONObject().put("MapId", 1).put("Width", 4).put("Height", 3).put("PlayerCount", 2)
                .put("MoneyStart", 100).put("MoneyPerBase", 5).put("MapData", b64(terrain))
                .put("InitialUnits", b64(new byte[0])).put("ThemeId", 0).put("Name", "Replay test");
        JSONObject game = new JSONObject().put("GameId", 5).put("TimePerMoveMins", 60).put("Name", "Replay test")
                .put("MapId", 1).put("UserToMoveId", 7).put("S0", 0).put("S1", 0).put("S2", 0).put("S3", 0)
                .put("S4", 0).put("Round", 2).put("Status", 0);
        JSONArray moves = new JSONArray();
        for (byte[] turn : turns) {
            moves.put(b64(turn));
        }
        return new JSONObject().put("MapData", map).put("Game", game).put("StartBases", "")
                .put("StartUnits0", army(0, 7, "First", firstUnits))
                .put("StartUnits1", army(1, 8, "Second", secondUnits))
                .put("NewMoves", moves).put("HasMessages", false).put("HasNewMessages", false);
    }

    /** Shows the replay and runs the GL thread's part as a device would: surface, size, first frame. */
    private ReplayScreen show(JSONObject json) {
        ReplayScreen replay = new ReplayScreen(activity, json, false);
        activity.pushScreen(replay);
        idle();
        GameRenderer renderer = replay.getRenderer();
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 800, 480);
        renderer.onDrawFrame(null);
        idle();
        return replay;
    }

    @Test
    public void theStepButtonPlaysOneTurn() throws Exception {
        startApp();
        // Each player moves its Militiaman one cell in its first turn.
        final ReplayScreen replay = show(replayJson(new byte[12], unit(1, 1, 0), unit(3, 2, 0),
                move(1, 1, 2, 1), move(3, 2, 3, 1)));

        final ArmyState first = (ArmyState) replay.getUnits().getChild(0);
        ArmyState second = (ArmyState) replay.getUnits().getChild(1);
        assertEquals("First", first.getLabel());
        assertNotNull(first.hitTestUnit(1, 1, null));
        assertEquals(0, replay.getCurrentPlayerIndex());

        click(ResourceIds2.stepButton);
        idleUntil("the second player's turn", () -> replay.getCurrentPlayerIndex() == 1);
        idleUntil("the step to end", () -> replay.isAnimationEnabled());

        // The first player's move was played, the second player's is still to come.
        assertNull(first.hitTestUnit(1, 1, null));
        assertNotNull(first.hitTestUnit(2, 1, null));
        assertNotNull(second.hitTestUnit(3, 2, null));
        assertNull(second.hitTestUnit(3, 1, null));
    }

    @Test
    public void aBombThatHitsNothingEndsTheTurnsOrders() throws Exception {
        startApp();
        // The first player's type 11 unit drops a bomb (kind 11) on an empty cell: no kind 9 hit
        // order follows it.
        final ReplayScreen replay = show(replayJson(new byte[12], unit(1, 1, 11), unit(3, 2, 0),
                new byte[] { 5, 1, 1, 11, 2, 1 }, move(3, 2, 3, 1)));

        click(ResourceIds2.stepButton);
        idleUntil("the second player's turn", () -> replay.getCurrentPlayerIndex() == 1);
        idleUntil("the step to end", () -> replay.isAnimationEnabled());
    }

    @Test
    public void aMutantGrowsOnItsOwnCell() throws Exception {
        startApp();
        // The second player's Militiaman (race 2, type 0) stands on a nuclear plant (terrain 19) at
        // column 2, row 1; after four of its player's turns there it turns into type 17.
        byte[] terrain = new byte[12];
        terrain[1 * 4 + 2] = 19;
        final ReplayScreen replay = show(replayJson(terrain, unit(0, 0, 0), unit(2, 1, 0),
                move(0, 0, 1, 0), new byte[0], new byte[0], new byte[0], new byte[0], new byte[0],
                new byte[0], new byte[0]));
        final ArmyState second = (ArmyState) replay.getUnits().getChild(1);

        replay.queueRoundJump(8);
        replay.getRenderer().onDrawFrame(null);
        idleUntil("the last turn", () -> replay.isAnimationEnabled() && second.hitTestUnit(2, 1, null) != null
                && ((MovableUnit) second.hitTestUnit(2, 1, null)).state.type == 17);

        assertNull(second.hitTestUnit(1, 2, null));
        assertEquals(1, second.objectCount());
    }
}
