package com.online.strategium;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.api.AppState;
import app.api.GameRenderer;
import app.api.R;
import app.api.ResourceIds2;
import app.screens.BaseScreen;
import app.screens.MainMenuScreen;

import server.Command;
import server.GameServer;

/**
 * Starts the app as Android would (Robolectric is the host), with the game server's stand-in on a
 * free loopback port and the address settings pointing at it, and does what a user does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected GameServer server;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    /** The session of each account a test made, by login. */
    protected final Map<String, String> sessions = new HashMap<>();

    @Before
    public void startServer() throws Exception {
        server = new GameServer().start();
        pointAt(server);
    }

    @After
    public void stopAll() {
        if (controller != null) {
            settleReplies();
            controller.pause().stop().destroy();
        }
        server.stop();
    }

    /** Runs the main looper until the stand-in has answered nothing for 150 ms, so no reply is left for the next test. */
    protected void settleReplies() {
        int answered = server.answered();
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - quietSince < 150) {
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            if (server.answered() != answered) {
                answered = server.answered();
                quietSince = System.currentTimeMillis();
            }
        }
    }

    /** Writes the stand-in's addresses into the app's settings, as a user of this machine would. */
    public static void pointAt(GameServer server) {
        SharedPreferences.Editor editor = RuntimeEnvironment.getApplication()
                .getSharedPreferences("MainActivity", Context.MODE_PRIVATE).edit();
        for (Map.Entry<String, String> setting : server.addressSettings().entrySet()) {
            editor.putString(setting.getKey(), setting.getValue());
        }
        editor.commit();
    }

    protected MainActivity startApp() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    /**
     * Makes an account on the stand-in (as another device would) that has seen the tutorial, and
     * returns its session id.
     */
    protected String account(String login, String password) {
        try {
            JSONObject reply = server.call(Command.Register, "", null,
                    new JSONObject().put("Login", login).put("Data", password).put("id", "test"));
            String session = reply.getString("SessionId");
            server.call(Command.TutorialCompleted, login, session, null);
            return session;
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the app and logs in through the login screen with a new account. */
    protected void logIn(String login) {
        account(login, "secret1");
        logInAs(login);
    }

    /** Starts the app and logs in through the login screen with an account made before. */
    protected void logInAs(String login) {
        startApp();
        type(ResourceIds2.loginLoginName, login);
        type(ResourceIds2.loginPassword, "secret1");
        click(ResourceIds2.loginLogin);
        idleUntil("the main menu", () -> activity.getCurrentScreen() instanceof MainMenuScreen);
        sessions.put(login, AppState.sessionId.toString());
    }

    /** Runs what is due on the main looper (Volley posts its replies there). */
    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper run until the condition holds (server replies arrive on other threads). */
    protected void idleUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting for " + what + " on " + activity.getCurrentScreen()
                    + ", last toast: " + lastToast(), System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The text of the newest toast (the app shows its toasts in a layout of its own). */
    protected static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        View text = toast.getView() == null ? null : toast.getView().findViewById(R.id.toast_text);
        return text instanceof TextView ? ((TextView) text).getText().toString()
                : ShadowToast.getTextOfLatestToast();
    }

    protected <T extends View> T view(int id) {
        T view = activity.findViewById(id);
        assertTrue("no view " + id, view != null);
        return view;
    }

    protected void click(int id) {
        view(id).performClick();
        idle();
    }

    protected void type(int id, String text) {
        ((TextView) view(id)).setText(text);
    }

    /** Waits for a dialog holding the view, then clicks that view. */
    protected void clickInDialog(String what, int id) {
        idleUntil(what, () -> dialogWith(id) != null);
        dialogWith(id).findViewById(id).performClick();
        idle();
    }

    protected BaseScreen screen() {
        return activity.getCurrentScreen();
    }

    protected static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The newest dialog on show that holds the view (a reload's progress dialog may come later). */
    protected static Dialog dialogWith(int id) {
        Dialog found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(id) != null) {
                found = dialog;
            }
        }
        return found;
    }

    protected String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** A field of the object, read by reflection (declared in its class or a superclass). */
    protected static Object field(Object target, String name) {
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(target);
            } catch (NoSuchFieldException e) {
                // declared higher up
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name);
    }

    /** The GL view the board is drawn on, found below the view. */
    protected static GLSurfaceView glView(View view) {
        if (view instanceof GLSurfaceView) {
            return (GLSurfaceView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            GLSurfaceView found = glView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Where a point of a layer is on a width x height screen: the renderer's projection through the layer's model matrix. */
    protected static float[] screenPoint(GameRenderer renderer, float x, float y, float[] model, int width, int height) {
        float[] viewModel = new float[16];
        float[] all = new float[16];
        Matrix.multiplyMM(viewModel, 0, renderer.getViewMatrix(), 0, model, 0);
        Matrix.multiplyMM(all, 0, renderer.getProjectionMatrix(), 0, viewModel, 0);
        float[] clip = new float[4];
        Matrix.multiplyMV(clip, 0, all, 0, new float[] {x, y, 0, 1}, 0);
        return new float[] {(clip[0] / clip[3] + 1) / 2 * width, height - (clip[1] / clip[3] + 1) / 2 * height};
    }

    protected void player(String login) {
        sessions.put(login, account(login, "secret1"));
    }

    /** A ranked game between two players, made as they would: an invitation, accepted, started. */
    protected int game(String one, String two) throws JSONException {
        for (String login : new String[] {one, two}) {
            if (!sessions.containsKey(login)) {
                player(login);
            }
        }
        int inv = server.call(Command.Invite, one, sessions.get(one), new JSONObject().put("Player0", one)
                .put("Player1", two).put("Map", "").put("GameName", "").put("IsRanked", true)).getInt("InvitationId");
        server.call(Command.AcceptInvite, two, sessions.get(two), new JSONObject().put("InvitationId", inv));
        return server.call(Command.StartInvite, one, sessions.get(one), new JSONObject().put("InvitationId", inv)).getInt("GameId");
    }
}
