/*
 * Runs a two-step guard action for a race 2, type 14 unit, keeping progress in fields tied to
 * lastTarget. performOn records a kind 8, endX 9 marker and gives the unit a cloned stat set with
 * armor 100. Each applied combat raises stepCount and sets moved. Below two steps, the base
 * end-of-phase, attack-finish and action-point steps are held back, undo stays allowed and no
 * confirmation is asked. Once any move or attack happens, moved blocks canStrike.
 */
package app.combat;

import java.util.ArrayList;

import app.api.ArmyState;
import app.api.CombatUtil;
import app.api.GameObject;
import app.api.GameResourceIds;
import app.api.MapData;
import app.api.MapOverlay;
import app.api.MovableUnit;
import app.api.UnitClass;
import app.api.UnitInstance;
import app.api.UnitOrder;
import app.api.UnitStats;
import app.screens.GameBoard;

public class GuardSkill extends UnitAction {
    /**
     * The unit that stepCount and moved belong to; canActivate resets both when called with a
     * different unit.
     */
    private MovableUnit lastTarget;
    private int stepCount;
    private boolean moved;

    public GuardSkill(GameBoard game) {
        super(game);
    }

    public boolean canStrike(MovableUnit unit, int x, int y, boolean flag, MapData mapData) {
        return super.canStrike(unit, x, y, flag, mapData) && !moved;
    }

    protected void applyCombat(MovableUnit attacker, MovableUnit defender, MapOverlay overlay, boolean flag) {
        super.applyCombat(attacker, defender, overlay, flag);
        stepCount++;
        moved = true;
    }

    protected void endPhase() {
        if (stepCount >= 2) {
            super.endPhase();
        }
    }

    protected void finishAttackPhase() {
        if (stepCount >= 2) {
            super.finishAttackPhase();
        }
    }

    public boolean isUndoable(MovableUnit unit) {
        return stepCount < 2;
    }

    /**
     * Below two steps no action point is spent; the stats' hp is set to 0 instead.
     */
    protected void spendActionPoint(MovableUnit unit) {
        moved = true;
        if (stepCount >= 2) {
            super.spendActionPoint(unit);
        } else {
            unit.state.getStats().hp = 0;
        }
    }

    /**
     * The turn ends first if this skill's marker is pending. With stepCount 0 the unit goes back
     * to idle and moved clears; after any step its health is set to 0.
     */
    public void clearAnimation() {
        MovableUnit selected = game.getSelectedUnit();
        if (selected != null) {
            super.clearAnimation();
            UnitOrder order = game.getPendingEvent();
            if (order != null && order.kind == 8 && order.endX == 9) {
                game.onTurnEnd();
            }
            if (stepCount == 0) {
                moved = false;
                selected.state.reset();
                selected.state.actionState = 0;
            } else {
                selected.state.health = 0;
            }
        }
    }

    /**
     * After the base reset, the last unit passed to canActivate loses 1 health.
     */
    public void reset() {
        super.reset();
        if (lastTarget != null) {
            lastTarget.state.health -= 1;
        }
    }

    public boolean needsConfirm() {
        return stepCount >= 2;
    }

    public String getTitle() {
        return game.getActivity().getString(GameResourceIds.guardSkillTitle);
    }

    /**
     * Visibility, evasion, speed and productionTime become 0, and actionState 3 stops canActivate
     * from accepting the unit again.
     */
    protected void performOn(MovableUnit unit, MovableUnit target) {
        super.performOn(unit, target);
        UnitOrder order = new UnitOrder();
        order.targetX = (byte) unit.getColumn();
        order.targetY = (byte) unit.getRow();
        order.endX = 9;
        order.kind = 8;
        game.onPlaceSet(order);
        UnitStats stats = unit.state.cloneStats();
        stats.armor = 100;
        stats.visibility = 0;
        stats.evasion = 0;
        stats.speed = 0;
        stats.productionTime = 0;
        unit.state.actionState = 3;
        executeAt(unit, target);
    }

    /**
     * Side effect: a unit other than lastTarget starts a new sequence even if the result is false.
     * It passes only at stepCount 0, so a unit cannot restart mid-sequence.
     */
    public boolean canActivate(MovableUnit unit) {
        if (unit == null) {
            return false;
        }
        // A new unit starts a fresh two-step guard sequence
        if (unit != lastTarget) {
            lastTarget = unit;
            stepCount = 0;
            moved = false;
        }
        UnitInstance instance = unit.state;
        return instance.race == 2 && instance.type == 14 && instance.health > 0 && instance.actionState == 0 && !game.isMovePending() && stepCount == 0;
    }

    /**
     * Replay only re-applies performOn at the marker's cell and advances one order.
     */
    public int replayAction(ArrayList<UnitOrder> orders, int index, ArmyState armyA) {
        UnitOrder order = orders.get(index);
        if (order.kind == 8 && order.endX == 9) {
            MovableUnit unit = (MovableUnit) armyA.hitTestUnit((float) order.targetX, (float) order.targetY, null);
            performOn(unit, null);
            index++;
        }
        return index;
    }

    protected boolean tryMoveOrAttack(MovableUnit unit, MovableUnit target, int x, int y, GameObject object) {
        boolean result = super.tryMoveOrAttack(unit, target, x, y, object);
        if (result) {
            moved = true;
        }
        return result;
    }

    protected void onCombatEnd(MovableUnit attacker, MovableUnit defender) {
        super.onCombatEnd(attacker, defender);
        game.clearLayers();
    }

    public boolean isValidTarget(MovableUnit unit, int x, int y, int cost, ArmyState army) {
        return super.isValidTarget(unit, x, y, cost, army) && stepCount < 2;
    }

    /**
     * The cost map is indexed column + row * width; width 12, column 3, row 2 gives 27. A target
     * counts when minRange <= distance <= maxRange, the power against its unit class at that
     * distance is above 0, selection is not done and fewer than two steps were taken.
     */
    protected boolean canAttackInRange(MovableUnit attacker, MovableUnit target) {
        if (target == null) {
            return false;
        }
        MapData mapData = game.getMapData();
        int distance = getCostMap()[target.getColumn() + target.getRow() * mapData.width];
        int power;
        UnitStats stats;
        if (attacker != null) {
            stats = attacker.state.getStats();
            ArmyState army = game.getUnitByIndex(attacker.state.owner);
            UnitClass unitClass = target.state.getStats().unitClass;
            power = CombatUtil.getAttackPower(attacker.state, unitClass, distance, army);
        } else {
            stats = null;
            power = 0;
        }

        if (game.isMovePending() && stats != null && !stats.stationary) {
            int health = attacker.state.health;
        } else if (attacker != null) {
            int health = attacker.state.health;
        }

        return !isSelectionDone() && attacker != null && stepCount < 2 && stats.minRange <= distance && distance <= stats.maxRange && power > 0;
    }
}
