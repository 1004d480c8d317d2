/*
 * Loads the tutorial level's JSON, wraps its steps array in a TutorialScript and feeds it input
 * through applyAction, which returns true only when the current step accepts that input and the
 * script advances. The helper complete derives the accepted input from each step's own hint, so a
 * test can walk the whole script without spelling out every step. The walk to the end shows one
 * step per array element, each finished by a single input.
 */
package app.tutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The tutorial's script on the level TutorialLevel builds: a step is done only by the input it
 * expects, and then the next step is current.
 */
@RunWith(RobolectricTestRunner.class)
public class TutorialScriptTest {
    private JSONArray steps;
    private TutorialScript script;

    @Before
    public void setUp() {
        JSONObject level = TutorialLevel.buildLevel();
        assertNotNull(level);
        steps = level.optJSONArray("steps");
        script = new TutorialScript(steps);
    }

    /** Gives the current step the input it expects and checks that the script takes it. */
    private void complete(TutorialStep step) {
        // Which hint fields become the row and column depends on the action: a unit selection uses
        // the unit's cell, a move or attack uses the target cell, and any other action sends -1,
        // -1 with the hint's button name.
        TutorialStep.Hint hint = step.hint;
        boolean done;
        if ("selectUnit".equals(hint.action)) {
            done = script.applyAction(hint.action, hint.unitRow, hint.unitCol, null);
        } else if ("moveToCell".equals(hint.action) || "attackUnit".equals(hint.action)) {
            done = script.applyAction(hint.action, hint.targetRow, hint.targetCol, null);
        } else {
            done = script.applyAction(hint.action, -1, -1, hint.button);
        }
        // The message names both the step's action and its hint's action, so a failed walk shows
        // which step refused its own hint.
        assertTrue("step " + step.action + " " + hint.action, done);
    }

    @Test
    public void aMessageStepIsDoneOnlyByItsContinueButton() {
        TutorialStep welcome = script.currentStep();
        assertEquals("message", welcome.action);
        assertTrue(welcome.isWaitingForContinue());
        assertTrue(welcome.getText("en").startsWith("Welcome to Strategium"));
        assertFalse(welcome.getText("ru").startsWith("Welcome"));

        // Input meant for a later step is refused, and the same step object stays current.
        assertFalse(script.applyAction("selectUnit", 0, 1, null));
        assertSame(welcome, script.currentStep());

        assertTrue(script.applyAction("tapAnywhere", -1, -1, null));

        TutorialStep select = script.currentStep();
        assertEquals("selectUnit", select.action);
        assertFalse(select.isWaitingForContinue());
        // The Militiaman at row 0, column 1 is marked as the player's unit.
        assertEquals(1, select.cells.size());
        // Each cells entry is an int array whose first two values are the Militiaman's row 0 and
        // column 1; the third is expected to be 0.
        assertEquals(0, select.cells.get(0)[0]);
        assertEquals(1, select.cells.get(0)[1]);
        assertEquals(0, select.cells.get(0)[2]);
    }

    @Test
    public void aUnitStepIsDoneOnlyOnItsCell() {
        script.applyAction("tapAnywhere", -1, -1, null);

        assertFalse(script.applyAction("selectUnit", 1, 0, null));
        assertFalse(script.applyAction("tapAnywhere", -1, -1, null));
        assertEquals("selectUnit", script.currentStep().action);

        assertTrue(script.applyAction("selectUnit", 0, 1, null));

        TutorialStep move = script.currentStep();
        assertEquals("moveUnit", move.action);
        assertEquals("moveToCell", move.hint.action);
        assertEquals(1, move.extraCells.size());
        // (0, 1) is the unit's own cell, not the hinted target (1, 0), so it is refused.
        assertFalse(script.applyAction("moveToCell", 0, 1, null));
        assertTrue(script.applyAction("moveToCell", 1, 0, null));
        assertEquals("confirmMove", script.currentStep().action);
    }

    @Test
    public void aButtonStepIsDoneOnlyByItsButton() {
        // Steps 1 to 14 lead to the first capture.
        while (!"capture".equals(script.currentStep().action)) {
            // complete asserts that every step accepts its hint, so the loop either reaches the
            // first capture step or fails the test.
            complete(script.currentStep());
        }
        TutorialStep capture = script.currentStep();
        assertEquals("capture", capture.hint.button);

        assertFalse(script.applyAction("pressButton", -1, -1, "stay"));
        assertFalse(script.applyAction("pressButton", -1, -1, "endTurn"));
        assertSame(capture, script.currentStep());

        assertTrue(script.applyAction("pressButton", -1, -1, "capture"));
        assertTrue(script.currentStep() != capture);
        assertEquals("selectUnit", script.currentStep().action);
    }

    @Test
    public void theScriptEndsAfterItsLastStep() {
        int done = 0;
        while (script.isActive()) {
            complete(script.currentStep());
            done++;
        }
        // Equal counts mean each array element became one step that took exactly one input.
        assertEquals(steps.length(), done);
        assertNull(script.currentStep());
        // Input after the end returns false rather than throwing.
        assertFalse(script.applyAction("tapAnywhere", -1, -1, null));
    }
}
