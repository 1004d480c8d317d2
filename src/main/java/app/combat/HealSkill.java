/*
 * Runs a heal action. performOn records a kind 8, endX 7 marker, gives the unit a cloned stat set
 * and starts the action. finishAction later returns the unit to idle and ends the turn when that
 * marker is pending. replayAction re-applies performOn from the marker and advances one order.
 */
package app.combat;

import java.util.ArrayList;

import app.api.ArmyState;
import app.api.GameResourceIds;
import app.api.MovableUnit;
import app.api.UnitInstance;
import app.api.UnitOrder;
import app.api.UnitStats;
import app.screens.GameBoard;

public class HealSkill extends UnitAction {
    public HealSkill(GameBoard game) {
        super(game);
    }

    public void clearAnimation() {
        MovableUnit selected = game.getSelectedUnit();
        if (selected != null) {
            finishIfAt(selected);
            finishAction(selected);
        }
    }

    public void reset() {
        super.reset();
        game.endAction();
    }

    public String getTitle() {
        return game.getActivity().getString(GameResourceIds.healSkillTitle);
    }

    protected void performOn(MovableUnit unit, MovableUnit target) {
        super.performOn(unit, target);
        UnitOrder order = new UnitOrder();
        order.targetX = (byte) unit.getColumn();
        order.targetY = (byte) unit.getRow();
        order.endX = 7;
        order.kind = 8;
        game.onPlaceSet(order);
        // Range is fixed at exactly 2 and five stats are zeroed. For race 2, type 22 those five
        // become effects * 5 + 70 instead, so 3 effect levels give 85.
        UnitStats stats = unit.state.cloneStats();
        stats.minRange = 2;
        stats.maxRange = 2;
        stats.speed = 0;
        stats.visibility = 0;
        stats.armor = 0;
        stats.productionTime = 0;
        stats.canAct = true;
        if (unit.state.race == 2 && unit.state.type == 22) {
            int i = unit.state.getEffects() * 5 + 70;
            stats.productionTime = i;
            stats.armor = i;
            stats.evasion = i;
            stats.visibility = i;
            stats.speed = i;
        }
        unit.state.actionState = 5;
        executeAt(unit, target);
    }

    /**
     * Also refused for a finished unit or one standing on terrain 21.
     */
    public boolean canActivate(MovableUnit unit) {
        if (unit == null) {
            return false;
        }
        UnitInstance instance = unit.state;
        return instance.race == 2 && (instance.type == 1 || instance.type == 22) && instance.health > 0 && instance.actionState == 0 && !instance.finished && !game.isMovePending() && game.getMapData().terrainAt(unit.column, unit.row) != 21;
    }

    /**
     * State resets unconditionally; turn end, selection clear and modificator reset happen only
     * for this skill's marker.
     */
    void finishAction(MovableUnit unit) {
        UnitOrder order = game.getPendingEvent();
        unit.state.reset();
        unit.state.actionState = 0;
        if (order != null && order.kind == 8 && order.endX == 7) {
            game.onTurnEnd();
            game.clearSelection();
            game.resetModificator(true);
        }
    }

    public int replayAction(ArrayList<UnitOrder> orders, int index, ArmyState armyA) {
        UnitOrder order = orders.get(index);
        if (order.kind == 8 && order.endX == 7) {
            performOn((MovableUnit) armyA.hitTestUnit((float) order.targetX, (float) order.targetY, null), null);
            index++;
        }
        return index;
    }
}
