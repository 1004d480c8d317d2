/*
 * Bomb ability for race 2, type 18 units. Every position, reach and range check shown here returns
 * false, so the work runs through the base class's tryActivate and performOn. performOn records a
 * kind-8 order with endX 16, prepares cloned stats with a range of 1 to 7 and the Bomb attack
 * type, puts the unit on a cooldown of 3 and calls executeAt. replayAction turns that same order
 * back into a performOn call, and clearAnimation ends the turn when the pending order is this
 * bomb's.
 */
package app.combat;

import java.util.ArrayList;

import app.api.ArmyState;
import app.api.AttackType;
import app.api.GameObject;
import app.api.GameResourceIds;
import app.api.MapData;
import app.api.MovableUnit;
import app.api.UnitOrder;
import app.api.UnitStats;
import app.screens.GameBoard;

public class BombAction extends UnitAction {
    private BombPhase phase;

    public BombAction(GameBoard gameBoard) {
        super(gameBoard);
    }

    /**
     * Refuses every point here; isValidTarget, canStrike, isReachable and canAttackInRange
     * likewise always return false.
     */
    @Override
    public boolean canReachPoint(MovableUnit unit, GameObject source) {
        return false;
    }

    @Override
    public boolean isValidTarget(MovableUnit unit, int x, int y, int range, ArmyState armyState) {
        return false;
    }

    @Override
    public boolean canStrike(MovableUnit unit, int x, int y, boolean strict, MapData mapData) {
        return false;
    }

    @Override
    public boolean isReachable(MovableUnit unit, int x, int y) {
        return false;
    }

    /**
     * When the base activation fails, the modificator is both cleared and cancelled before false
     * is returned.
     */
    @Override
    public boolean tryActivate(MovableUnit unit, GameObject source, MovableUnit other, MovableUnit target) {
        boolean activated = super.tryActivate(unit, source, other, target);
        if (!activated) {
            game.clearModificator();
            game.cancelModificator();
        }

        return activated;
    }

    /**
     * Reads the selected unit without a check, resets its state and clears its cooldown to 0. A
     * pending kind-8 order with endX 16 then ends the turn.
     */
    @Override
    public void clearAnimation() {
        MovableUnit unit = game.getSelectedUnit();
        unit.state.reset();
        unit.state.cooldown = 0;
        UnitOrder placeSet = game.getPendingEvent();
        if (placeSet != null && placeSet.kind == 8 && placeSet.endX == 16) {
            game.onTurnEnd();
        }
    }

    @Override
    public String getTitle() {
        return game.getActivity().getString(GameResourceIds.bombTitle);
    }

    @Override
    public int getPower(MovableUnit unit) {
        return 0;
    }

    @Override
    public int getCost() {
        return 0;
    }

    /**
     * The order is recorded at the unit's cell before the stats are changed and executeAt runs;
     * replayAction matches kind 8 with endX 16.
     */
    @Override
    protected void performOn(MovableUnit unit, MovableUnit toApply) {
        super.performOn(unit, toApply);
        UnitOrder placeSet = new UnitOrder();
        placeSet.targetX = (byte) unit.getColumn();
        placeSet.targetY = (byte) unit.getRow();
        placeSet.endX = 16;
        placeSet.kind = 8;
        game.onPlaceSet(placeSet);
        UnitStats clonedStats = unit.state.cloneStats();
        clonedStats.minRange = 1;
        clonedStats.maxRange = 7;
        clonedStats.productionTime = 200;
        clonedStats.speed = 200;
        clonedStats.evasion = 200;
        clonedStats.visibility = 200;
        clonedStats.armor = 200;
        clonedStats.noBackFire = true;
        clonedStats.attackType = AttackType.Bomb;
        unit.state.cooldown = 3;
        executeAt(unit, toApply);
    }

    /**
     * Sets phase to None on every call that gets past the null test. The unit needs race 2, type
     * 18, moves left and no cooldown; the board needs the default modificator active, multi-select
     * allowed, no pending move and a zero counter.
     */
    @Override
    public boolean canActivate(MovableUnit unit) {
        if (unit == null) {
            return false;
        }
        this.phase = BombPhase.None;
        return unit.state.race == 2 && unit.state.type == 18 && unit.state.movesLeft > 0 && unit.state.cooldown == 0 && this.game.isDefaultActive() && this.game.allowsMultiSelect() && !this.game.isMovePending() && this.game.getCounter() == 0;
    }

    /**
     * Consumes one kind-8 order with endX 16 by running performOn on the unit at its target cell,
     * with no second unit. Any other order leaves the index unchanged.
     */
    @Override
    public int replayAction(ArrayList orders, int index, ArmyState armyState) {
        UnitOrder placeSet = (UnitOrder) orders.get(index);
        if (placeSet.kind == 8 && placeSet.endX == 16) {
            performOn((MovableUnit) armyState.hitTestUnit(placeSet.targetX, placeSet.targetY, null), null);
            index++;
        }
        return index;
    }

    @Override
    protected boolean canAttackInRange(MovableUnit unit, MovableUnit target) {
        return false;
    }

    private enum BombPhase {
        None,
        TargetSelected,
        TargetApproved;
    }
}
