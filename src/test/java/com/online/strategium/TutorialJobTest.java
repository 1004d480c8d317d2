package com.online.strategium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;
import android.os.SystemClock;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import app.api.AppState;
import app.api.BoardView;
import app.api.GameObject;
import app.api.GameRenderer;
import app.api.GameResourceIds;
import app.api.GameScreen;
import app.api.MapCell;
import app.api.MapTile;
import app.api.R;
import app.api.ResourceIds2;
import app.screens.MainMenuPage;
import app.screens.MainMenuScreen;
import app.screens.RegisterScreen;
import app.tutorial.TutorialLevel;
import app.tutorial.TutorialScreen;
import app.tutorial.TutorialStep;

import server.Command;

/**
 * The tutorial: offered after registering, or started from the extra menu. Its board is a local
 * game that the test shows as a device would (the GL thread's surface and frame callbacks) and
 * plays with taps on the cells the steps point at and clicks on the buttons they name.
 */
public class TutorialJobTest extends AppTestBase {
    private static final int WIDTH = 800;
    private static final int HEIGHT = 480;
    private GameScreen game;

    private void register(String login) {
        startApp();
        click(ResourceIds2.loginRegister);
        idleUntil("the register screen", () -> activity.getCurrentScreen() instanceof RegisterScreen);
        type(ResourceIds2.loginText, login);
        type(ResourceIds2.passwordEdit, "secret1");
        type(ResourceIds2.passwordRepeatEdit, "secret1");
        click(ResourceIds2.agreementCheckBox);
        click(ResourceIds2.registerButton);
    }

    /** What the stand-in tells a new login of this account. */
    private boolean completedOnServer(String login) {
        try {
            return server.call(Command.Login, login, null, new JSONObject().put("Password", "secret1"))
                    .getBoolean("TutorialCompleted");
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** The tutorial's board appears: the GL thread creates and sizes the surface, then draws. */
    private void showBoard() {
        idleUntil("the tutorial", () -> activity.getCurrentScreen() instanceof TutorialScreen);
        game = (GameScreen) field(activity.getCurrentScreen(), "game");
        GameRenderer renderer = game.getRenderer();
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, WIDTH, HEIGHT);
        settle();
    }

    private void frame() {
        idle();
        game.getRenderer().onDrawFrame(null);
        idle();
    }

    /** Lets the animations a tap started run out on the animator's thread, drawing meanwhile. */
    private void settle() {
        idleUntil("the animations", () -> {
            frame();
            return (Boolean) field(game.getAnimator(), "idle");
        });
        frame();
    }

    private String message() {
        return text(ResourceIds2.resourceIdLowerG8);
    }

    /** A finger's tap on the board. */
    private void tapAt(float x, float y) {
        View board = glView(activity.getWindow().getDecorView());
        long now = SystemClock.uptimeMillis();
        board.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    /** Taps the centre of the cell, projected as the renderer draws it. */
    private void tapCell(int row, int column) {
        GameRenderer renderer = game.getRenderer();
        float[] centre = ((MapTile) renderer.getMapDrawer().hitTestUnit(column, row, null)).getCenter();
        float[] p = screenPoint(renderer, centre[0], centre[1], renderer.getMapDrawer().getModelMatrix(), WIDTH, HEIGHT);
        tapAt(p[0], p[1]);
    }

    /** Taps the item of the open board menu (build menu, a carrier's cards) that shows the type. */
    private void tapMenuItem(int type) {
        PointF layer = new PointF();
        for (Object overlay : (List<?>) field(game, "overlays")) {
            if (!(overlay instanceof BoardView) || ((BoardView) overlay).objectCount() == 0) {
                continue;
            }
            BoardView menu = (BoardView) overlay;
            for (int y = 0; y < HEIGHT; y += 3) {
                for (int x = 0; x < WIDTH; x += 3) {
                    game.getRenderer().getCameraMapper().mapPointInto((float) x, (float) y, menu.getModelMatrix(), layer);
                    GameObject item = menu.hitTest(layer.x, layer.y);
                    if (item != null && item.getTypeId() == type) {
                        tapAt(x, y);
                        return;
                    }
                }
            }
        }
        throw new AssertionError("no menu item " + type);
    }

    /** Clicks the unit's choice (the list beside the board) with this label. */
    private void choose(int label) {
        String text = activity.getString(label);
        ListView list = view(R.id.choiceList);
        idleUntil("the choice " + text, () -> {
            frame();
            return position(list.getAdapter(), text) >= 0;
        });
        list.getAdapter().getView(position(list.getAdapter(), text), null, list).performClick();
        settle();
    }

    private static int position(ListAdapter adapter, String text) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (text.equals(((Pair<?, ?>) adapter.getItem(i)).first)) {
                return i;
            }
        }
        return -1;
    }

    /** Does what the step's text asks, where its marks point. */
    private void play(TutorialStep step) {
        TutorialStep.Hint hint = step.hint;
        String button = hint.button;
        if ("tapAnywhere".equals(hint.action)) {
            click(ResourceIds2.resourceIdLowerH8);
        } else if ("selectUnit".equals(hint.action)) {
            tapCell(hint.unitRow, hint.unitCol);
        } else if ("moveToCell".equals(hint.action) || "attackUnit".equals(hint.action)) {
            if ("fireGun".equals(step.action) && game.getSelectedUnit() == null) {
                // The gun is fired by its crew: the Militiaman on the artillery hex.
                tapCell(3, 4);
            }
            tapCell(hint.targetRow, hint.targetCol);
        } else if ("endTurn".equals(button)) {
            click(ResourceIds2.resourceIdLowerL0);
            clickInDialog("the idle units prompt", ResourceIds2.okButton);
            settle();
        } else if ("buildMenu".equals(button) || "dropBomb".equals(button) && step.extraCells != null) {
            tapCell(step.extraCells.get(0)[0], step.extraCells.get(0)[1]);
        } else if (button.startsWith("createUnit_")) {
            tapMenuItem(Integer.parseInt(button.substring("createUnit_".length())));
        } else if ("getOut".equals(button)) {
            choose(GameResourceIds.cardOut);
            // The carrier's only passenger is the first card.
            tapMenuItem(0);
        } else {
            choose("stay".equals(button) ? GameResourceIds.actionWarning
                    : "activate".equals(button) ? GameResourceIds.terrainWarning
                    : "capture".equals(button) ? GameResourceIds.captureAbilityTitle
                    : "lucyKiss".equals(button) ? GameResourceIds.lucyKiss
                    : "nuclearBomb".equals(button) ? GameResourceIds.nuclearBombTitle
                    : GameResourceIds.action_drop_bomb);
        }
    }

    @Test
    public void fromThePromptAfterRegisteringToTheEnd() throws Exception {
        register("alice");
        clickInDialog("the tutorial offer", ResourceIds2.okButton);
        showBoard();
        JSONArray steps = TutorialLevel.buildLevel().getJSONArray("steps");
        for (int i = 0; i < steps.length(); i++) {
            TutorialStep step = new TutorialStep(steps.getJSONObject(i));
            assertEquals("step " + i, step.getText(AppState.locale), message());
            if (i == 1) {
                // Only what the step asks for passes: the Overlord is not the Militiaman.
                tapCell(0, 0);
                assertNull(game.getSelectedUnit());
                assertEquals(step.getText(AppState.locale), message());
            }
            play(step);
        }
        // The mine, bunker and port the steps captured are the player's.
        for (Object site : game.getGameState().shapes) {
            assertEquals(0, ((MapCell) site).variant);
        }
        assertEquals(activity.getString(GameResourceIds.tutorialFinishedText), message());
        click(ResourceIds2.resourceIdLowerH8);
        assertTrue(activity.getCurrentScreen() instanceof MainMenuScreen);
        idleUntil("TutorialCompleted", () -> completedOnServer("alice"));
    }

    @Test
    public void fromTheExtraMenu() {
        logIn("bob1");
        click(ResourceIds2.resourceIdB);
        click(ResourceIds2.tutorialButton);
        showBoard();
        JSONArray steps = TutorialLevel.buildLevel().optJSONArray("steps");
        assertEquals(new TutorialStep(steps.optJSONObject(0)).getText(AppState.locale), message());
        click(ResourceIds2.resourceIdLowerH8);
        assertEquals(new TutorialStep(steps.optJSONObject(1)).getText(AppState.locale), message());
        // A step that waits for a move on the board shows no Continue button.
        assertEquals(View.GONE, view(ResourceIds2.resourceIdLowerH8).getVisibility());
        // Back asks first, then leaves for the menu the tutorial was started from.
        activity.onBackPressed();
        clickInDialog("the exit prompt", ResourceIds2.okButton);
        assertTrue(activity.getCurrentScreen() instanceof MainMenuPage);
    }

    @Test
    public void decliningTellsTheServer() {
        register("carol");
        // The offer comes with the server's reply to the registration.
        idleUntil("the tutorial offer", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(ResourceIds2.cancelButton) != null);
        assertFalse(completedOnServer("carol"));
        clickInDialog("the tutorial offer", ResourceIds2.cancelButton);
        idleUntil("TutorialCompleted", () -> completedOnServer("carol"));
    }
}
