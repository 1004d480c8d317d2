package app.tutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.online.strategium.AppTestBase;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.json.JSONObject;
import org.junit.Test;

import app.api.AppState;
import app.api.ResourceIds2;

/**
 * The tutorial's overlay: the Continue button of a message step completes the step, and the
 * overlay then shows the next one.
 */
public class TutorialContinueTest extends AppTestBase {

    private static void set(Object target, String name, Object value) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    @Test
    public void continueCompletesAMessageStep() throws Exception {
        startApp();
        JSONObject level = TutorialLevel.buildLevel();
        TutorialScreen screen = new TutorialScreen(activity, level, null);
        TutorialScript script = new TutorialScript(level.getJSONArray("steps"));
        FrameLayout root = new FrameLayout(activity);
        TutorialOverlay overlay = new TutorialOverlay(activity, root);
        // What display(false) sets up around the game.
        set(screen, "script", script);
        set(screen, "overlay", overlay);
        Method show = TutorialScreen.class.getDeclaredMethod("showCurrentStep");
        show.setAccessible(true);
        show.invoke(screen);

        TextView message = (TextView) root.findViewById(ResourceIds2.resourceIdLowerG8);
        TextView button = (TextView) root.findViewById(ResourceIds2.resourceIdLowerH8);
        TutorialStep welcome = script.currentStep();
        assertTrue(welcome.isWaitingForContinue());
        assertEquals(welcome.getText(AppState.locale), message.getText().toString());
        assertEquals(View.VISIBLE, button.getVisibility());

        button.performClick();
        idle();

        TutorialStep select = script.currentStep();
        assertEquals("selectUnit", select.action);
        assertEquals(select.getText(AppState.locale), message.getText().toString());
        // A step that waits for a move on the board shows no button.
        assertEquals(View.GONE, button.getVisibility());
    }
}
