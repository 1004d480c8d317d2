/*
 * Runs a trap action that ends with the unit removed from the board. prepareAction and
 * prepareSelection both call placeMarker, which records a kind 8, endX 19 marker at the selected
 * unit and sets active. A passing canActivate clears active. replayAction matches the marker, an
 * optional kind 1 move and the unit's kind 2 order to decide whether to remove it.
 */
package app.combat;

import java.util.ArrayList;

import app.api.ArmyState;
import app.api.GameObject;
import app.api.GameResourceIds;
import app.api.MapOverlay;
import app.api.MovableUnit;
import app.api.UnitInstance;
import app.api.UnitOrder;
import app.api.UnitStats;
import app.screens.GameBoard;

public class TrapSkill extends UnitAction {
    private boolean active;

    public TrapSkill(GameBoard game) {
        super(game);
    }

    // Skips filler orders and returns the index of the unit's follow-up order of kind 2, or -1.
    private int findMatchingIndex(ArrayList<UnitOrder> orders, int index, UnitInstance instance) {
        int i = orders.size();
        while (index < i) {
            UnitOrder order = orders.get(index);
            int j = order.kind;
            // The unit's own trap markers count as filler too; the first other order decides the
            // result.
            if (j == 9 || (j == 8 && order.targetX == instance.column && order.targetY == instance.row && order.endX == 19)) {
                index++;
                continue;
            }
            return (j == 2 && order.targetX == instance.column && order.targetY == instance.row) ? index : -1;
        }
        return -1;
    }

    private UnitOrder placeMarker() {
        GameObject obj = game.getSelectedUnit();
        UnitOrder order = new UnitOrder();
        order.targetX = (byte) obj.getColumn();
        order.targetY = (byte) obj.getRow();
        order.endX = 19;
        order.kind = 8;
        game.onPlaceSet(order);
        active = true;
        return order;
    }

    /**
     * The selected unit is read before the base call, and that unit is then removed.
     */
    public void finishAttackPhase() {
        MovableUnit selected = game.getSelectedUnit();
        super.finishAttackPhase();
        game.removeCell(selected);
    }

    public void clearAnimation() {
        super.clearAnimation();
        UnitOrder order = game.getPendingEvent();
        if (order != null && order.kind == 8 && order.endX == 19) {
            game.onTurnEnd();
        }
    }

    public String getTitle() {
        return game.getActivity().getString(GameResourceIds.trapSkillTitle);
    }

    /**
     * Cloned stats are stationary, with hp 34, maxRange 1, and 60 for five stats. actionState 3
     * stops canActivate from passing again.
     */
    protected void performOn(MovableUnit unit, MovableUnit target) {
        super.performOn(unit, target);
        UnitStats stats = unit.state.cloneStats();
        UnitInstance instance = unit.state;
        stats.stationary = true;
        stats.hp = 34;
        stats.productionTime = 60;
        stats.armor = 60;
        stats.evasion = 60;
        stats.visibility = 60;
        stats.speed = 60;
        stats.maxRange = 1;
        instance.actionState = 3;
        game.onCellMoved(unit, target, instance.race, instance.type);
    }

    public boolean canActivate(MovableUnit unit) {
        if (unit == null) {
            return false;
        }
        UnitInstance instance = unit.state;
        boolean ok = instance.race == 2 && instance.type == 19 && instance.actionState == 0 && game.allowsMultiSelect() && !game.isMovePending() && instance.health > 0;
        if (ok) {
            active = false;
        }
        return ok;
    }

    /**
     * Without a kind 2 order, or once the list is exhausted, the unit stays on the board and the
     * position after the marker (and any stepped move) is returned.
     */
    public int replayAction(ArrayList<UnitOrder> orders, int startIndex, ArmyState army) {
        UnitOrder order = orders.get(startIndex);
        ListStepper stepper = game.getCursor();
        int position;
        if (order.kind == 8 && order.endX == 19) {
            MovableUnit unit = (MovableUnit) army.hitTestUnit((float) order.targetX, (float) order.targetY, null);
            performOn(unit, null);
            position = startIndex + 1;
            UnitOrder next = null;
            if (orders.size() > position) {
                next = orders.get(position);
            }
            if (next != null && next.kind == 1 && next.targetX == unit.state.column && next.targetY == unit.state.row) {
                position = stepper.step(orders, position);
            }
            if (orders.size() > position) {
                int i = findMatchingIndex(orders, position, unit.state);
                // i is never below position, which is at least 1, so i > 0 holds whenever a match
                // was found.
                if (i > 0) {
                    int result = stepper.step(orders, i);
                    game.removeCell(unit);
                    return result;
                }
            }
        } else {
            position = startIndex;
        }
        return position;
    }

    /**
     * Changes the armies before the base estimate. Defender energy rises by the attacker's upkeep
     * and its attack range by 1; attacker money rises by upkeep and population by 1. Each call
     * repeats these changes.
     */
    public int estimateDamage(ArmyState attackerArmy, MovableUnit attacker, ArmyState defenderArmy, MovableUnit defender, MapOverlay overlay, int value) {
        int i = attacker.state.getStats().upkeep;
        defenderArmy.setEnergy(defenderArmy.getEnergy() + i);
        defenderArmy.setAttackRange(defenderArmy.getAttackRange() + 1);
        attackerArmy.setMoney(attackerArmy.getMoney() + i);
        attackerArmy.setPopulation(attackerArmy.getPopulation() + 1);
        return super.estimateDamage(attackerArmy, attacker, defenderArmy, defender, overlay, value);
    }

    protected void prepareAction() {
        super.prepareAction();
        placeMarker();
    }

    protected void prepareSelection() {
        super.prepareSelection();
        placeMarker();
    }
}
