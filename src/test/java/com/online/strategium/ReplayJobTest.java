package com.online.strategium;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.util.Base64;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.json.JSONObject;
import org.junit.Test;

import app.api.AppState;
import app.api.ArmyState;
import app.api.GameBoard;
import app.api.GameRenderer;
import app.api.MapCell;
import app.api.MovableUnit;
import app.api.ResourceIds;
import app.api.ResourceIds2;
import app.api.UnitInstance;
import app.api.UnitOrder;
import app.screens.ChatScreen;
import app.screens.GameSearchScreen;
import app.screens.ReplayController;
import app.screens.ReplayScreen;

import server.Command;
import server.World;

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

    /** Each army's money, units (cell, type, health) and bases, then each base's owner (… while being captured). */
    private static String live(World.GameRec game) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 2; i++) {
            List<String> units = new ArrayList<>();
            for (byte[] u : game.armies[i].units) {
                units.add(u[1] + "," + u[2] + " " + u[3] + " " + (u[4] & 0xFF));
            }
            Collections.sort(units);
            int bases = 0;
            for (byte[] b : game.bases) {
                bases += b[3] == i ? 1 : 0;
            }
            text.append(game.armies[i].money).append(units).append(bases).append(' ');
        }
        for (byte[] b : game.bases) {
            text.append(b[1] + "," + b[2] + ":" + b[3] + (b[5] != 0 ? "… " : " "));
        }
        return text.toString();
    }

    /** The same on the replay's board, counting each army's base markers. */
    private static String replayed(ReplayScreen replay) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 2; i++) {
            ArmyState army = (ArmyState) replay.getUnits().getChild(i);
            List<String> units = new ArrayList<>();
            for (int j = 0; j < army.objectCount(); j++) {
                UnitInstance u = ((MovableUnit) army.getObjectAt(j)).state;
                units.add(u.column + "," + u.row + " " + u.type + " " + u.health);
            }
            Collections.sort(units);
            int markers = ((GameBoard) replay.getRenderer().getPlayers().getChild(i)).objectCount();
            text.append(army.getAttacksThisTurn()).append(units).append(markers).append(' ');
        }
        for (Object shape : replay.getRenderer().getOverlay().shapes) {
            MapCell b = (MapCell) shape;
            text.append(b.column + "," + b.row + ":" + b.variant + (b.hidden ? "… " : " "));
        }
        return text.toString();
    }

    /**
     * Six turns on Crossroads: alice's militiaman walks to the neutral base (5,1) and captures it,
     * her new Hunter is hit by bob's militiaman and healed, and so is his.
     */
    @Test
    public void aGamePlayedOnTheServerReplaysFromTheLibrary() throws Exception {
        String bob = account("bob2", "secret1");
        logIn("alice2");
        String alice = AppState.sessionId.toString();
        int invitation = server.call(Command.Invite, "alice2", alice, new JSONObject().put("PlayerCount", 2)
                .put("Player0", "alice2").put("Player1", "bob2").put("Map", "Crossroads").put("GameName", "r"))
                .getInt("InvitationId");
        server.call(Command.AcceptInvite, "bob2", bob, new JSONObject().put("InvitationId", invitation));
        int id = server.call(Command.StartInvite, "alice2", alice, new JSONObject().put("InvitationId", invitation))
                .getInt("GameId");
        server.call(Command.SendChatMessage, "bob2", bob, new JSONObject()
                .put("GameId", id).put("Message", "gg").put("IsGameDiscussion", true));
        World.GameRec game = server.world().games.get(id);
        int hunter = 0;
        while (!"Хантер".equals(AppState.factionPresets[2].units[hunter].displayName)) {
            hunter++;
        }
        List<String> turns = new ArrayList<>();
        turns.add(live(game));
        String[] played = {
                moves(new int[] {1, 0, 1, 3, 1}, new int[] {3, 0, 0, hunter, 0}),
                moves(new int[] {1, 7, 4, 5, 3}),
                moves(new int[] {1, 3, 1, 5, 1}, new int[] {5, 5, 1, 0, 0}, new int[] {1, 0, 0, 4, 2}),
                moves(new int[] {9, 1, 30, 0, 40}, new int[] {2, 5, 3, 4, 2}),
                moves(new int[] {4, 4, 2, 0, 0}),
                moves(new int[] {4, 5, 3, 0, 0})};
        for (int turn = 0; turn < played.length; turn++) {
            server.call(Command.EndTurn, turn % 2 == 0 ? "alice2" : "bob2", turn % 2 == 0 ? alice : bob,
                    new JSONObject().put("GameId", id).put("Moves", played[turn]));
            turns.add(live(game));
        }

        // The replay library lists the game; its row opens the replay, which plays to the last move.
        click(ResourceIds2.resourceIdJ);
        idleUntil("the replay library", () -> activity.getCurrentScreen() instanceof GameSearchScreen);
        click(ResourceIds.searchButton);
        ListView list = view(ResourceIds.listView1);
        idleUntil("the game's row", () -> list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        idleUntil("the replay", () -> activity.getCurrentScreen() instanceof ReplayScreen);
        ReplayScreen replay = (ReplayScreen) activity.getCurrentScreen();
        // bob's unread word in the discussion shows on the message button from the first display.
        assertEquals(ResourceIds.messagesNewBackground,
                shadowOf(view(ResourceIds2.messagesButton).getBackground()).getCreatedFromResId());
        GameRenderer renderer = replay.getRenderer();
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 720, 1280);
        renderer.onDrawFrame(null);
        idleUntil("the last move", () -> replay.isAnimationEnabled() && turns.get(6).equals(replayed(replay)));

        // Restart goes back to the start; the step button then plays it turn by turn, as it was played.
        ReplayController controller = (ReplayController) field(replay, "replayController");
        click(ResourceIds2.restartButton);
        assertEquals(turns.get(0), replayed(replay));
        for (int turn = 1; turn < turns.size(); turn++) {
            click(ResourceIds2.stepButton);
            idleUntil("a step", () -> replay.isAnimationEnabled());
            // The turn's income is credited after the step's listener has ended the step.
            ((ExecutorService) field(controller, "executor")).submit(() -> { }).get();
            assertEquals("turn " + turn, turns.get(turn), replayed(replay));
        }

        // Played to its end, the play button plays it again from the start, to the end.
        for (int i = 0; i < 5; i++) {
            click(ResourceIds2.speedButton);
        }
        click(ResourceIds2.playPauseButton);
        assertEquals(ReplayController.PlayState.Playing, controller.getState());
        idleUntil("the replay played again", () -> controller.getState() == ReplayController.PlayState.Finished
                && turns.get(6).equals(replayed(replay)));

        // Played again at the slowest speed and paused, it stays paused while the app goes to the
        // background and back (the screen is shown again with a new controller).
        click(ResourceIds2.speedButton);
        click(ResourceIds2.playPauseButton);
        click(ResourceIds2.playPauseButton);
        assertEquals(ReplayController.PlayState.Paused, controller.getState());
        this.controller.pause().resume();
        assertEquals(ReplayController.PlayState.Paused, ((ReplayController) field(replay, "replayController")).getState());

        click(ResourceIds2.messagesButton);
        idleUntil("the game chat", () -> activity.getCurrentScreen() instanceof ChatScreen);
    }
}
