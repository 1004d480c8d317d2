/*
 * Confirms a pending move. When the turn menu exists, execute adds an entry labelled with the
 * terrain warning on terrain codes 20 and 21 and with the general action warning otherwise.
 * Choosing the entry calls tryActivate for the selected unit, which begins the turn.
 */
package app.combat;

import java.util.ArrayList;

import app.api.ArmyState;
import app.api.GameObject;
import app.api.GameResourceIds;
import app.api.MovableUnit;
import app.screens.GameBoard;
import app.ui.ChoiceMenu;

public class ConfirmAction extends BaseAction {
    public ConfirmAction(GameBoard gameBoard) {
        super(gameBoard);
    }

    /**
     * Starts the turn through beginTurn and always returns true.
     */
    @Override
    public boolean tryActivate(MovableUnit unit, GameObject tile, MovableUnit other, MovableUnit other2) {
        game.beginTurn();
        return true;
    }

    /**
     * Offered only for a non-null unit while a move is pending.
     */
    @Override
    public boolean canActivate(MovableUnit unit) {
        return unit != null && game.isMovePending();
    }

    /**
     * Never consumes a recorded order; the index is returned as is.
     */
    @Override
    public int replayAction(ArrayList orders, int index, ArmyState armyState) {
        return index;
    }

    @Override
    public void execute(int unitIndex, int tileIndex, int posX, int posY) {
        ChoiceMenu choiceMenu = game.getTurnTimer();
        if (choiceMenu != null) {
            int terrain = game.getMapData().terrainAt(posX, posY);
            String text = terrain == 20 || terrain == 21 ? game.getActivity().getString(GameResourceIds.terrainWarning) : getWarningText();
            choiceMenu.addItem(text, new Runnable() {
                public void run() {
                    ConfirmAction action = ConfirmAction.this;
                    action.tryActivate(action.game.getSelectedUnit(), null, null, null);
                }
            });
        }
    }

    public String getWarningText() {
        return game.getActivity().getString(GameResourceIds.actionWarning);
    }
}
