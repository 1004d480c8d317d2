package com.online.strategium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.util.Base64;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;

import app.api.AppState;
import app.api.ArmyState;
import app.api.GameRenderer;
import app.api.ResourceIds;
import app.api.ResourceIds2;
import app.api.UnitOrder;
import app.screens.ChatScreen;
import app.screens.GameSearchScreen;
import app.screens.ReplayScreen;

import server.Command;

public class ReplayJobTest extends AppTestBase {
    /** One player-turn's orders (kind, from, to) as the client's GameApi.encodeMoves writes them. */
    private static String moves(int[]... orders) {
        byte[] bytes = new byte[orders.length * 6];
        for (int i = 0; i < orders.length; i++) {
            UnitOrder order = new UnitOrder();
            order.kind = (byte) orders[i][0];
            order.targetX = (byte) orders[i][1];
            order.targetY = (byte) orders[i][2];
            order.endX = (byte) orders[i][3];
            order.endY = (byte) orders[i][4];
            order.writeTo(bytes, i * 6);
        }
        return Base64.encodeToString(bytes, 0);
    }

    private void endTurn(String login, String session, int gameId, String moves) throws Exception {
        server.call(Command.EndTurn, login, session, new JSONObject().put("GameId", gameId).put("Moves", moves));
    }

    private ArmyState army(ReplayScreen replay, int order) {
        return (ArmyState) replay.getUnits().getChild(order);
    }

    /** Alice's Overlord stays at (1,0); her Marine went (0,1) → (1,1) → (2,1) and she built one at (0,0); Bob's Marine went (7,4) → (6,4). */
    private void assertLastMovePlayed(ReplayScreen replay) {
        assertNotNull(army(replay, 0).hitTestUnit(2, 1, null));
        assertNotNull(army(replay, 0).hitTestUnit(0, 0, null));
        assertNotNull(army(replay, 0).hitTestUnit(1, 0, null));
        assertNull(army(replay, 0).hitTestUnit(0, 1, null));
        assertNull(army(replay, 0).hitTestUnit(1, 1, null));
        assertNotNull(army(replay, 1).hitTestUnit(6, 4, null));
        assertNull(army(replay, 1).hitTestUnit(7, 4, null));
        assertEquals(3, army(replay, 0).objectCount());
        assertEquals(2, army(replay, 1).objectCount());
    }

    @Test
    public void aGamePlayedOnTheServerReplaysFromTheLibrary() throws Exception {
        String bob = account("bob2", "secret1");
        logIn("alice2");
        String alice = AppState.deviceId.toString();
        int invitation = server.call(Command.Invite, "alice2", alice, new JSONObject().put("PlayerCount", 2)
                .put("Player0", "alice2").put("Player1", "bob2").put("Map", "Crossroads").put("GameName", "r"))
                .getInt("InvitationId");
        server.call(Command.AcceptInvite, "bob2", bob, new JSONObject().put("InvitationId", invitation));
        int game = server.call(Command.StartInvite, "alice2", alice, new JSONObject().put("InvitationId", invitation))
                .getInt("GameId");
        endTurn("alice2", alice, game, moves(new int[] {1, 0, 1, 1, 1}, new int[] {3, 0, 0, 0, 0}));
        endTurn("bob2", bob, game, moves(new int[] {1, 7, 4, 6, 4}));
        endTurn("alice2", alice, game, moves(new int[] {1, 1, 1, 2, 1}));

        // The replay library lists the game; its row opens the replay, which plays to the last move.
        click(ResourceIds2.resourceIdJ);
        idleUntil("the replay library", () -> activity.getCurrentScreen() instanceof GameSearchScreen);
        click(ResourceIds.searchButton);
        ListView list = view(ResourceIds.listView1);
        idleUntil("the game's row", () -> list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        idleUntil("the replay", () -> activity.getCurrentScreen() instanceof ReplayScreen);
        ReplayScreen replay = (ReplayScreen) activity.getCurrentScreen();
        GameRenderer renderer = replay.getRenderer();
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 720, 1280);
        renderer.onDrawFrame(null);
        idleUntil("the last move", () -> replay.isAnimationEnabled() && army(replay, 1).hitTestUnit(6, 4, null) != null);
        assertLastMovePlayed(replay);

        // Restart goes back to the start; the step button then plays it turn by turn.
        click(ResourceIds2.restartButton);
        assertNotNull(army(replay, 0).hitTestUnit(0, 1, null));
        assertEquals(2, army(replay, 0).objectCount());
        for (int turn = 0; turn < 3; turn++) {
            click(ResourceIds2.stepButton);
            idleUntil("a step", () -> replay.isAnimationEnabled());
        }
        assertLastMovePlayed(replay);

        click(ResourceIds2.messagesButton);
        idleUntil("the game chat", () -> activity.getCurrentScreen() instanceof ChatScreen);
    }
}
