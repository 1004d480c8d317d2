package app.tutorial;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The tutorial's steps in script order and the one the player is on. A step is done when the
 * player gives the input it expects; the script then moves on to the next one.
 */
public class TutorialScript {
    private final ArrayList<TutorialStep> steps = new ArrayList<TutorialStep>();
    private int index;

    /**
     * Steps are kept in array order; their ids are labels, not positions. A null array gives a
     * script that is already over.
     */
    public TutorialScript(JSONArray json) {
        if (json != null) {
            for (int i = 0; i < json.length(); ++i) {
                JSONObject step = json.optJSONObject(i);
                if (step != null) {
                    this.steps.add(new TutorialStep(step));
                }
            }
        }
    }

    /**
     * The step the player is on, or null once every step is done.
     */
    public TutorialStep currentStep() {
        return this.index < this.steps.size() ? this.steps.get(this.index) : null;
    }

    public boolean isActive() {
        return this.index < this.steps.size();
    }

    /**
     * Completes the current step when the input is the one it expects, and returns whether it
     * did. row and col are the selected unit's cell for selectUnit and the target cell for
     * moveToCell and attackUnit; button is the pressed button for pressButton. A -1 in the step's
     * expected action accepts any row or column.
     */
    public boolean applyAction(String action, int row, int col, String button) {
        TutorialStep step = currentStep();
        if (step == null || !matches(step, action, row, col, button)) {
            return false;
        }
        ++this.index;
        return true;
    }

    private static boolean matches(TutorialStep step, String action, int row, int col, String button) {
        TutorialStep.Hint hint = step.hint;
        if (hint == null) {
            // A step without an expected input waits for Continue.
            return "tapAnywhere".equals(action);
        }
        if (action == null || !action.equals(hint.action)) {
            return false;
        }
        if ("selectUnit".equals(action)) {
            return sameCell(hint.unitRow, hint.unitCol, row, col);
        }
        if ("moveToCell".equals(action) || "attackUnit".equals(action)) {
            return sameCell(hint.targetRow, hint.targetCol, row, col);
        }
        if ("pressButton".equals(action)) {
            return hint.button == null || hint.button.equals(button);
        }
        return true;
    }

    private static boolean sameCell(int expectedRow, int expectedCol, int row, int col) {
        return (expectedRow < 0 || expectedRow == row) && (expectedCol < 0 || expectedCol == col);
    }
}
