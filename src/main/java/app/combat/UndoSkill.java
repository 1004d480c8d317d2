/*
 * Adds a menu entry that undoes the last move. execute queues it on the turn timer and tryActivate
 * performs the undo, which canActivate allows only while a move is pending. Nothing is recorded,
 * so replayAction returns the index as given.
 */
package app.combat;

import java.util.ArrayList;

import app.api.ArmyState;
import app.api.GameObject;
import app.api.GameResourceIds;
import app.api.GameScreen;
import app.api.MovableUnit;
import app.api.UnitOrder;

public class UndoSkill extends BaseAction {
    public UndoSkill(GameScreen gameScreen) {
        super(gameScreen);
    }

    public void execute(int x, int y, int width, int height) {
        game.getTurnTimer().addItem(getLabel(), new Runnable() {
            public void run() {
                tryActivate(game.getSelectedUnit(), null, null, null);
            }
        });
    }

    /**
     * Returns false only when the turn ends automatically; otherwise the undo runs and true is
     * returned.
     */
    public boolean tryActivate(MovableUnit unit, GameObject object, MovableUnit target, MovableUnit other) {
        if (game.isAutoTurnEnd()) {
            return false;
        }
        CombatController controller = game.getActiveOrDefaultModificator();
        // Unless a controller with finished selection exists, the undo is followed by selecting
        // the unit, clearing the modificator and dropping the selection.
        if (controller != null && controller.isSelectionDone()) {
            ((GameScreen) game).undoLastMove();
        } else {
            ((GameScreen) game).undoLastMove();
            game.selectUnit(unit);
            game.clearModificator();
            game.selectUnit(null);
        }
        return true;
    }

    public boolean canActivate(MovableUnit unit) {
        if (unit == null) {
            return false;
        } else {
            // For a non-null unit, the result depends only on isMovePending.
            return game.isMovePending();
        }
    }

    public int replayAction(ArrayList<UnitOrder> orders, int index, ArmyState army) {
        return index;
    }

    public String getLabel() {
        return game.getActivity().getString(GameResourceIds.undoSkillLabel);
    }
}
