/*
 * Adds a one-shot menu action that takes a race 2, type 15 unit off the board. execute queues an
 * entry on the turn timer. When that entry runs, it makes this the modificator, tries the selected
 * unit and ends the action. tryActivate records a kind 8, endX 11 marker before removing the unit,
 * and replayAction repeats the removal from that marker.
 */
package app.combat;

import java.util.ArrayList;

import app.api.ArmyState;
import app.api.GameObject;
import app.api.GameResourceIds;
import app.api.MovableUnit;
import app.api.UnitInstance;
import app.api.UnitOrder;
import app.screens.GameBoard;

public class StrikeSkill extends BaseAction {
    public StrikeSkill(GameBoard game) {
        super(game);
    }

    public void execute(int x, int y, int width, int height) {
        game.getTurnTimer().addItem(getLabel(), new Runnable() {
            public void run() {
                game.setModificator(StrikeSkill.this);
                MovableUnit selected = game.getSelectedUnit();
                tryActivate(selected, null, null, null);
                game.endAction();
            }
        });
    }

    /**
     * Returns false and changes nothing when canActivate fails. The check has no health or
     * actionState condition, only type, multi-select and no pending move.
     */
    public boolean tryActivate(MovableUnit unit, GameObject object, MovableUnit target, MovableUnit other) {
        if (unit != null && canActivate(unit)) {
            UnitOrder order = new UnitOrder();
            order.targetX = (byte) unit.column;
            order.targetY = (byte) unit.row;
            order.kind = 8;
            order.endX = 11;
            game.onPlaceSet(order);
            game.removeCell(unit);
            game.clearSelection();
            game.cancelModificator();
            return true;
        }
        return false;
    }

    public boolean canActivate(MovableUnit unit) {
        if (unit == null) {
            return false;
        } else {
            UnitInstance instance = unit.state;
            return instance.race == 2 && instance.type == 15 && game.allowsMultiSelect() && !game.isMovePending();
        }
    }

    /**
     * Any order other than this marker leaves index unchanged.
     */
    public int replayAction(ArrayList<UnitOrder> orders, int index, ArmyState armyA) {
        UnitOrder order = orders.get(index);
        if (order.kind == 8 && order.endX == 11) {
            game.removeCell((MovableUnit) armyA.hitTestUnit(order.targetX, order.targetY, null));
            index++;
        }
        return index;
    }

    public String getLabel() {
        return game.getActivity().getString(GameResourceIds.strikeSkillLabel);
    }
}
