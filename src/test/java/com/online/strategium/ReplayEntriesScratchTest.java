package com.online.strategium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;
import android.widget.ListView;
import android.view.View;

import org.json.JSONObject;
import org.junit.Test;

import app.api.AppState;
import app.api.ArmyState;
import app.api.GameRenderer;
import app.api.ResourceIds;
import app.api.ResourceIds2;
import app.api.UnitOrder;
import app.screens.ChatScreen;
import app.screens.GameListScreen;
import app.screens.GameSearchScreen;
import app.screens.LinkHandler;
import app.screens.MainMenuScreen;
import app.screens.ReplayScreen;

import server.Command;

public class ReplayEntriesScratchTest extends AppTestBase {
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

    private ReplayScreen replayShown() {
        idleUntil("the replay", () -> activity.getCurrentScreen() instanceof ReplayScreen);
        ReplayScreen replay = (ReplayScreen) activity.getCurrentScreen();
        GameRenderer renderer = replay.getRenderer();
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 720, 1280);
        renderer.onDrawFrame(null);
        idleUntil("the last move", () -> replay.isAnimationEnabled() && army(replay, 1).hitTestUnit(6, 4, null) != null);
        assertNotNull(army(replay, 0).hitTestUnit(2, 1, null));
        assertEquals(3, army(replay, 0).objectCount());
        return replay;
    }

    private void dump(String w) {
        try {
            java.lang.reflect.Field f = MainActivity.class.getDeclaredField("screenStack");
            f.setAccessible(true);
            java.lang.reflect.Field t = MainActivity.class.getDeclaredField("transitioning");
            t.setAccessible(true);
            java.lang.reflect.Field p = MainActivity.class.getDeclaredField("pendingScreens");
            p.setAccessible(true);
            System.out.println("SCRATCH " + w + " " + f.get(activity) + " tr=" + t.get(activity) + " pending=" + p.get(activity) + " cur=" + activity.getCurrentScreen());
        } catch (Exception e) { throw new AssertionError(e); }
    }

    @Test
    public void entries() throws Exception {
        String bob = account("bob2", "secret1");
        logIn("alice2");
        String alice = account("carol2", "secret1");
        int invitation = server.call(Command.Invite, "carol2", alice, new JSONObject().put("PlayerCount", 2)
                .put("Player0", "carol2").put("Player1", "bob2").put("Map", "Crossroads").put("GameName", "r"))
                .getInt("InvitationId");
        server.call(Command.AcceptInvite, "bob2", bob, new JSONObject().put("InvitationId", invitation));
        int game = server.call(Command.StartInvite, "carol2", alice, new JSONObject().put("InvitationId", invitation))
                .getInt("GameId");
        endTurn("carol2", alice, game, moves(new int[] {1, 0, 1, 1, 1}, new int[] {3, 0, 0, 0, 0}));
        endTurn("bob2", bob, game, moves(new int[] {1, 7, 4, 6, 4}));
        endTurn("carol2", alice, game, moves(new int[] {1, 1, 1, 2, 1}));

        // link command
        new LinkHandler(activity).onLinkClicked("screen://replay/" + game);
        ReplayScreen replay = replayShown();
        System.out.println("SCRATCH link ok");
        // chat button, read-only footer pops back
        click(ResourceIds2.messagesButton);
        idleUntil("the game chat", () -> activity.getCurrentScreen() instanceof ChatScreen);
        assertEquals(View.VISIBLE, view(ResourceIds2.replayButton).getVisibility());
        click(ResourceIds2.replayButton);
        idleUntil("back", () -> activity.getCurrentScreen() == replay);
        idle();
        System.out.println("SCRATCH back to replay ok");
        click(ResourceIds2.restartButton);
        click(ResourceIds2.stepButton);
        idleUntil("a step", () -> replay.isAnimationEnabled());
        assertNotNull(army(replay, 0).hitTestUnit(1, 1, null));
        System.out.println("SCRATCH restored step ok");
        click(ResourceIds2.menuButton);
        idleUntil("menu", () -> activity.getCurrentScreen() instanceof MainMenuScreen);

        // war report
        click(ResourceIds2.resourceIdQ);
        idleUntil("war report", () -> activity.getCurrentScreen() instanceof GameListScreen
                && ((ListView) activity.findViewById(ResourceIds2.gameList)).getAdapter().getCount() == 1);
        System.out.println("SCRATCH war report shown");
        ListView wl = activity.findViewById(ResourceIds2.gameList);
        wl.performItemClick(null, 0, 0);
        replayShown();
        System.out.println("SCRATCH war report replay ok");
        click(ResourceIds2.menuButton);
        // library row's chat button -> footer -> replay
        activity.popScreens(1); idle();
        idleUntil("menu", () -> activity.getCurrentScreen() instanceof MainMenuScreen);
        click(ResourceIds2.resourceIdJ);
        idleUntil("the replay library", () -> activity.getCurrentScreen() instanceof GameSearchScreen);
        click(ResourceIds.searchButton);
        ListView list = view(ResourceIds.listView1);
        idleUntil("the game's row", () -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(ResourceIds2.chatButton).performClick();
        idleUntil("the game chat", () -> activity.getCurrentScreen() instanceof ChatScreen);
        click(ResourceIds2.replayButton);
        replayShown();
        System.out.println("SCRATCH chat footer replay ok");
        ReplayScreen r2 = (ReplayScreen) activity.getCurrentScreen();
        click(ResourceIds2.restartButton);
        assertNotNull(army(r2, 0).hitTestUnit(0, 1, null));
        for (int i = 0; i < 5; i++) click(ResourceIds2.speedButton);
        System.out.println("SCRATCH speed " + text(ResourceIds2.speedText));
        long t0 = System.currentTimeMillis();
        click(ResourceIds2.playPauseButton);
        idleUntil("played", () -> army(r2, 1).hitTestUnit(6, 4, null) != null && army(r2, 0).hitTestUnit(2, 1, null) != null);
        System.out.println("SCRATCH played in " + (System.currentTimeMillis() - t0));
        click(ResourceIds2.speedButton);
        System.out.println("SCRATCH speed " + text(ResourceIds2.speedText));
        click(ResourceIds2.restartButton);
        click(ResourceIds2.playPauseButton);
        Thread.sleep(800);
        click(ResourceIds2.playPauseButton);
        idle();
        Thread.sleep(1000);
        idle();
        System.out.println("SCRATCH paused at " + army(r2, 0).hitTestUnit(1, 1, null) + " / " + army(r2, 0).hitTestUnit(2, 1, null) + " / " + army(r2, 0).objectCount());
        click(ResourceIds2.playPauseButton);
        idleUntil("played2", () -> army(r2, 1).hitTestUnit(6, 4, null) != null && army(r2, 0).hitTestUnit(2, 1, null) != null);
        System.out.println("SCRATCH resumed to end");
    }
}
