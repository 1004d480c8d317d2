/*
 * Runs a turbo action for a unit with the Turbo ability at full health. prepareSelection records a
 * kind 8, endX 1 marker at the selected unit. performOn swaps in a cloned, mobile stat set and
 * moves the unit. clearAnimation ends the turn if that marker is pending, and replayAction
 * re-applies performOn from the marker.
 */
package app.combat;

import java.util.ArrayList;

import app.api.ArmyState;
import app.api.GameObject;
import app.api.GameResourceIds;
import app.api.MovableUnit;
import app.api.UnitInstance;
import app.api.UnitOrder;
import app.api.UnitStats;
import app.screens.GameBoard;

public class TurboSkill extends UnitAction {
    public TurboSkill(GameBoard game) {
        super(game);
    }

    public void clearAnimation() {
        if (game.getSelectedUnit() != null) {
            super.clearAnimation();
            UnitOrder order = game.getPendingEvent();
            if (order != null && order.kind == 8 && order.endX == 1) {
                game.onTurnEnd();
            }
        }
    }

    public String getTitle() {
        return game.getActivity().getString(GameResourceIds.turboSkillTitle);
    }

    protected void performOn(MovableUnit unit, MovableUnit target) {
        super.performOn(unit, target);
        // maxRange -1 lies below any non-negative distance, and hp is 4 above the cloned value, so
        // 10 becomes 14; actionState 1 marks the unit busy.
        UnitStats stats = unit.state.cloneStats();
        UnitInstance instance = unit.state;
        stats.stationary = false;
        stats.armor = 0;
        stats.speed = 0;
        stats.visibility = 0;
        stats.evasion = 0;
        stats.productionTime = 0;
        stats.maxRange = -1;
        stats.extraRange = 0;
        stats.hp = stats.hp + 4;
        instance.actionState = 1;
        game.onCellMoved(unit, null, instance.race, instance.type);
    }

    /**
     * Full health means health equals ResourceAction.getMaxQuantity for the unit. The unit must
     * also be idle, multi-select must be allowed and no move may be pending.
     */
    public boolean canActivate(MovableUnit unit) {
        if (unit == null) {
            return false;
        }
        return unit.state.getStats().hasAbility(UnitStats.Ability.Turbo) && game.allowsMultiSelect() && !game.isMovePending() && unit.state.health == ResourceAction.getMaxQuantity(unit.state) && unit.state.actionState == 0;
    }

    public int replayAction(ArrayList<UnitOrder> orders, int index, ArmyState armyA) {
        UnitOrder order = orders.get(index);
        if (order.kind == 8 && order.endX == 1) {
            performOn((MovableUnit) armyA.hitTestUnit((float) order.targetX, (float) order.targetY, null), null);
            index++;
        }
        return index;
    }

    protected void prepareSelection() {
        super.prepareSelection();
        GameObject selected = game.getSelectedUnit();
        UnitOrder order = new UnitOrder();
        order.targetX = (byte) selected.getColumn();
        order.targetY = (byte) selected.getRow();
        order.endX = 1;
        order.kind = 8;
        game.onPlaceSet(order);
    }
}
