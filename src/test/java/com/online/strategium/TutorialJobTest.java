package com.online.strategium;

import static org.junit.Assert.assertEquals;

import android.graphics.PointF;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;

import org.junit.Test;

import app.api.AppState;
import app.api.GameRenderer;
import app.api.GameScreen;
import app.api.MapTile;
import app.api.ResourceIds2;
import app.screens.RegisterScreen;
import app.tutorial.TutorialScreen;
import app.tutorial.TutorialScript;
import app.tutorial.TutorialStep;

public class TutorialJobTest extends AppTestBase {
    private static final int WIDTH = 800;
    private static final int HEIGHT = 480;
    private TutorialScreen tutorial;
    private GameScreen game;

    private Object field(Object target, String name) throws Exception {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    private Object field2(Object target, String name) throws Exception {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(target);
            } catch (NoSuchFieldException e) {
            }
        }
        return null;
    }

    private void frame() {
        idle();
        game.getRenderer().onDrawFrame(null);
        idle();
    }

    /** Lets the animations the last action started run out (they tick on the animator's thread). */
    private void settle() {
        idleUntil("the animations", () -> {
            try {
                frame();
                return (Boolean) field2(game.getAnimator(), "idle");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        frame();
    }

    private GLSurfaceView glView(View v) {
        if (v instanceof GLSurfaceView) return (GLSurfaceView) v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                GLSurfaceView found = glView(g.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private PointF screenOf(int row, int column) {
        GameRenderer renderer = game.getRenderer();
        MapTile tile = (MapTile) renderer.getMapDrawer().hitTestUnit(column, row, null);
        float[] centre = tile.getCenter();
        float[] viewModel = new float[16];
        float[] mvp = new float[16];
        Matrix.multiplyMM(viewModel, 0, renderer.getViewMatrix(), 0, renderer.getMapDrawer().getModelMatrix(), 0);
        Matrix.multiplyMM(mvp, 0, renderer.getProjectionMatrix(), 0, viewModel, 0);
        float[] clip = new float[4];
        Matrix.multiplyMV(clip, 0, mvp, 0, new float[] { centre[0], centre[1], 0f, 1f }, 0);
        return new PointF((clip[0] / clip[3] + 1f) / 2f * WIDTH, HEIGHT - (clip[1] / clip[3] + 1f) / 2f * HEIGHT);
    }

    private void tapCell(int row, int column) {
        PointF p = screenOf(row, column);
        tapAt(p.x, p.y);
    }

    /** Where on the screen the overlay's item with the given type is drawn. */
    private PointF screenOfItem(app.api.BoardView overlay, int type) {
        PointF layer = new PointF();
        for (int y = 0; y < HEIGHT; y += 3) {
            for (int x = 0; x < WIDTH; x += 3) {
                game.getRenderer().getCameraMapper().mapPointInto((float) x, (float) y, overlay.getModelMatrix(), layer);
                app.api.GameObject hit = overlay.hitTest(layer.x, layer.y);
                if (hit != null && hit.getTypeId() == type) {
                    return new PointF(x, y);
                }
            }
        }
        throw new AssertionError("no item " + type);
    }

    private void clickChoice(int label) {
        String text = activity.getString(label);
        ListView list = view(app.api.R.id.choiceList);
        try { idleUntil("the choice " + text, () -> { frame(); return choices().contains(text + " |"); }); } catch (AssertionError e) { }
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text.equals(((android.util.Pair) list.getAdapter().getItem(i)).first)) {
                list.getAdapter().getView(i, null, list).performClick();
                frame();
                return;
            }
        }
        throw new AssertionError("no choice " + text + " in " + choices());
    }

    private void tapAt(float x, float y) {
        GLSurfaceView view = glView(activity.getWindow().getDecorView());
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    private String choices() {
        ListView list = view(app.api.R.id.choiceList);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            sb.append(((android.util.Pair) list.getAdapter().getItem(i)).first).append(" | ");
        }
        return sb.toString();
    }

    int[] reach; app.api.MovableUnit lastUnit;
    @Test
    public void explore() throws Exception {
        startApp();
        click(ResourceIds2.loginRegister);
        idleUntil("the register screen", () -> activity.getCurrentScreen() instanceof RegisterScreen);
        type(ResourceIds2.loginText, "alice");
        type(ResourceIds2.passwordEdit, "secret1");
        type(ResourceIds2.passwordRepeatEdit, "secret1");
        click(ResourceIds2.agreementCheckBox);
        click(ResourceIds2.registerButton);
        AppState.locale = "en";
        clickInDialog("the tutorial offer", ResourceIds2.okButton);
        idleUntil("the tutorial", () -> activity.getCurrentScreen() instanceof TutorialScreen);
        tutorial = (TutorialScreen) activity.getCurrentScreen();
        game = (GameScreen) field(tutorial, "game");
        GameRenderer r = game.getRenderer();
        r.onSurfaceCreated(null, null);
        r.onSurfaceChanged(null, WIDTH, HEIGHT);
        frame();
        System.out.println("LOADED " + game.isLoaded());
        TutorialScript script = (TutorialScript) field(tutorial, "script");
        for (int n = 0; n < 80 && script.currentStep() != null; n++) {
            TutorialStep step = script.currentStep();
            TutorialStep.Hint h = step.hint;
            System.out.println("   [mod=" + field2(game, "activeModificator") + " pending=" + field2(game, "movePending") + " sel=" + (game.getSelectedUnit() == null ? null : game.getSelectedUnit().row + "," + game.getSelectedUnit().column) + "]");
            System.out.println("STEP " + step.action + " " + h.action + " " + h.button + " msg=" + text(ResourceIds2.resourceIdLowerG8).replace('\n', ' '));
            if ("tapAnywhere".equals(h.action)) {
                click(ResourceIds2.resourceIdLowerH8);
            } else if ("selectUnit".equals(h.action)) {
                tapCell(h.unitRow, h.unitCol);
            } else if ("moveToCell".equals(h.action) || "attackUnit".equals(h.action)) {
                if (game.getSelectedUnit() == null && "attackUnit".equals(h.action)) {
                    System.out.println("  selecting the last unit again at " + lastUnit.row + "," + lastUnit.column);
                    tapCell(lastUnit.row, lastUnit.column);
                }
                if (game.getSelectedUnit() != null) { reach = game.computeReach(game.getSelectedUnit());
                  app.api.MovableUnit u = game.getSelectedUnit(); lastUnit = u;
                  System.out.println("  unit type=" + u.state.type + " at " + u.row + "," + u.column + " hp=" + u.state.getStats().hp + " after=" + u.state.getStats().pointsAfterAttack + " movesLeft=" + u.state.movesLeft + " pending=" + field2(game, "movePending")); }
                tapCell(h.targetRow, h.targetCol);
            } else if ("stay".equals(h.button)) {
                System.out.println("  pending=" + field2(game, "movePending") + " sel=" + game.getSelectedUnit() + " mod=" + field2(game, "activeModificator") + " choices: " + choices());
                clickChoice(app.api.GameResourceIds.actionWarning);
            } else if ("endTurn".equals(h.button)) {
                click(ResourceIds2.resourceIdLowerL0);
                clickInDialog("the end turn prompt", ResourceIds2.okButton);
            } else if ("getOut".equals(h.button)) {
                clickChoice(app.api.GameResourceIds.cardOut);
                System.out.println("  after getOut: step " + script.currentStep().action + " overlays=" + field2(game, "overlays"));
                java.util.List ov = (java.util.List) field2(game, "overlays");
                app.api.BoardView cards = null;
                for (Object o : ov) if (o instanceof app.api.BoardView && ((app.api.BoardView) o).objectCount() > 0) cards = (app.api.BoardView) o;
                PointF p = screenOfItem(cards, 0);
                System.out.println("  card at " + p);
                tapAt(p.x, p.y);
                idleUntil("the passenger out", () -> { frame(); return game.getSelectedUnit() != null && game.getSelectedUnit().state.type == 0; });
                System.out.println("  selected " + game.getSelectedUnit().row + "," + game.getSelectedUnit().column);
            } else if ("capture".equals(h.button)) {
                clickChoice(app.api.GameResourceIds.V);
            } else if ("activate".equals(h.button)) {
                clickChoice(app.api.GameResourceIds.terrainWarning);
            } else if ("lucyKiss".equals(h.button)) {
                System.out.println("  choices: " + choices());
                clickChoice(app.api.GameResourceIds.lucyKiss);
            } else if ("nuclearBomb".equals(h.button)) {
                System.out.println("  choices: " + choices());
                clickChoice(app.api.GameResourceIds.nuclearBombTitle);
            } else if ("dropBomb".equals(h.button) && step.extraCells == null) {
                System.out.println("  choices: " + choices());
                clickChoice(app.api.GameResourceIds.action_drop_bomb);
            } else if ("dropBomb".equals(h.button)) {
                tapCell(step.extraCells.get(0)[0], step.extraCells.get(0)[1]);
            } else if ("buildMenu".equals(h.button)) {
                tapCell(step.extraCells.get(0)[0], step.extraCells.get(0)[1]);
            } else if (h.button.startsWith("createUnit_")) {
                app.api.BoardView menu = (app.api.BoardView) field2(game, "buildMenu");
                PointF p = screenOfItem(menu, Integer.parseInt(h.button.substring(11)));
                tapAt(p.x, p.y);
                idleUntil("the unit built", () -> { frame(); return script.currentStep() != step; });
            } else {
                System.out.println("  choices: " + choices());
                break;
            }
            frame();
            if (script.currentStep() == step) {
                System.out.println("  STUCK; choices: " + choices() + " sel=" + game.getSelectedUnit());
                System.out.println("  prev sel reach " + java.util.Arrays.toString(reach));
                Object cc = field2(game, "activeModificator");
                System.out.println("  pointCosts " + java.util.Arrays.toString((int[]) field2(cc, "pointCosts")) + " interactive=" + game.isInteractive());
                System.out.println("  unit stats respectZOC=" + lastUnit.state.getStats().respectControlZone + " class=" + lastUnit.state.getStats().unitClass + " at " + lastUnit.row + "," + lastUnit.column);
                app.combat.CombatController c2 = (app.combat.CombatController) cc;

                break;
            }
        }
        System.out.println("END step=" + script.currentStep() + " msg=" + text(ResourceIds2.resourceIdLowerH8) + " / " + text(ResourceIds2.resourceIdLowerG8).substring(0, 30));
        for (int a = 0; a < 2; a++) {
            app.api.ArmyState army = (app.api.ArmyState) game.getUnits().getChild(a);
            StringBuilder sb = new StringBuilder("ARMY " + a + " money=" + army.getAttacksThisTurn() + ": ");
            for (int i = 0; i < army.objectCount(); i++) {
                app.api.MovableUnit u = (app.api.MovableUnit) army.getObjectAt(i);
                sb.append(u.state.type).append("@").append(u.row).append(",").append(u.column).append(" h").append(u.state.health).append(" sub").append(u.state.getSubUnitCount()).append("; ");
            }
            System.out.println(sb);
        }
        for (Object o : game.getGameState().shapes) {
            app.api.MapCell c = (app.api.MapCell) o;
            System.out.println("BASE " + c.row + "," + c.column + " owner=" + c.variant + " hidden=" + c.hidden + " type=" + c.siteType);
        }
        System.out.println("strokes=" + game.getGameState().strokes);
        click(ResourceIds2.resourceIdLowerH8);
        idle();
        System.out.println("AFTER screen=" + activity.getCurrentScreen() + " completed=" + AppState.tutorialCompleted);
        idleUntil("server", () -> server.world().account("alice").tutorialCompleted);
        System.out.println("SERVER ok");
    }
}