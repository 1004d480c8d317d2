package app.tutorial;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One step of the tutorial script, read from a step of TutorialLevel: its text in both
 * languages, the cells and button it marks, and the player input that completes it.
 */
public class TutorialStep {

    /**
     * The input a step waits for (the step's "expectedAction"). Rows and columns the action does
     * not carry are -1.
     */
    public static class Hint {
        /** tapAnywhere, selectUnit, moveToCell, attackUnit or pressButton. */
        public final String action;
        public final int unitRow;
        public final int unitCol;
        public final int targetRow;
        public final int targetCol;
        /** The button of a pressButton action (stay, capture, endTurn, createUnit_11, ...). */
        public final String button;

        Hint(JSONObject json) {
            this.action = json.optString("type", null);
            this.unitRow = json.optInt("unitRow", -1);
            this.unitCol = json.optInt("unitCol", -1);
            this.targetRow = json.optInt("targetRow", -1);
            this.targetCol = json.optInt("targetCol", -1);
            this.button = json.optString("buttonId", null);
        }
    }

    /** The step type (message, selectUnit, moveUnit, capture, endTurn, ...). */
    public final String action;
    /** Units to mark, each {row, col, playerId}. */
    public final List<int[]> cells;
    /** Cells to mark, each {row, col}. */
    public final List<int[]> extraCells;
    /** The expected input, or null when the step names none. */
    public final Hint hint;
    /** The button to point at ("endTurn"), or null. */
    public final String target;
    private final String text;
    private final String textEn;

    public TutorialStep(JSONObject json) {
        this.action = json.optString("type", null);
        this.text = json.optString("text", "");
        this.textEn = json.optString("textEn", this.text);
        this.cells = readCells(json.optJSONArray("highlightUnits"), true);
        this.extraCells = readCells(json.optJSONArray("highlightCells"), false);
        JSONObject expected = json.optJSONObject("expectedAction");
        this.hint = expected != null ? new Hint(expected) : null;
        this.target = json.optString("highlightButton", null);
    }

    /**
     * Null for a missing list, so the screen marks nothing.
     */
    private static List<int[]> readCells(JSONArray array, boolean withPlayer) {
        if (array == null) {
            return null;
        }
        List<int[]> result = new ArrayList<int[]>();
        for (int i = 0; i < array.length(); ++i) {
            JSONObject cell = array.optJSONObject(i);
            if (cell == null) continue;
            int row = cell.optInt("row");
            int col = cell.optInt("col");
            result.add(withPlayer ? new int[]{row, col, cell.optInt("playerId")} : new int[]{row, col});
        }
        return result;
    }

    /**
     * The Russian text for the "ru" locale, the English text for any other.
     */
    public String getText(String locale) {
        return "ru".equals(locale) ? this.text : this.textEn;
    }

    /**
     * A message step: only its Continue button completes it. A step without an expected input
     * counts as one, so it cannot block the script.
     */
    public boolean isWaitingForContinue() {
        return this.hint == null || "tapAnywhere".equals(this.hint.action);
    }
}
