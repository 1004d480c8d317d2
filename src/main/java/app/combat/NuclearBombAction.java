/*
 * Nuclear bomb ability for race 2, type 11 units, offered from the turn menu. The menu entry runs
 * only if the board accepts the "nuclearBomb" command; it then installs this action as the
 * modificator, runs tryActivate on the selected unit and ends the action. Every position, reach
 * and range check here returns false, so the work runs through the base class's tryActivate and
 * performOn. performOn records a kind-8 order with endX 13, prepares cloned stats with a range of
 * 1 to 2 and the Bomb attack type, sets a cooldown of 10 and calls executeAt. replayAction turns
 * that order back into performOn, and the action costs 40.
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
import app.ui.ChoiceMenu;

public class NuclearBombAction extends UnitAction {
    private NuclearPhase phase;

    public NuclearBombAction(GameBoard gameBoard) {
        super(gameBoard);
    }

    @Override
    public boolean canReachPoint(MovableUnit unit, GameObject source) {
        return false;
    }

    @Override
    public boolean isValidTarget(MovableUnit unit, int x, int y, int range, ArmyState armyState) {
        return false;
    }

    /**
     * Adds an entry labelled with getTitle on each call. Selecting it does nothing if
     * acceptsCommand rejects "nuclearBomb".
     */
    @Override
    public void execute(int unitIndex, int tileIndex, int posX, int posY) {
        ChoiceMenu choiceMenu = game.getTurnTimer();
        choiceMenu.addItem(getTitle(), new Runnable() {
            public void run() {
                if (!NuclearBombAction.this.game.acceptsCommand("nuclearBomb")) {
                    return;
                }

                NuclearBombAction.this.game.setModificator(NuclearBombAction.this);
                MovableUnit unit = NuclearBombAction.this.game.getSelectedUnit();
                NuclearBombAction.this.tryActivate(unit, null, null, null);
                NuclearBombAction.this.game.endAction();
            }
        });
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
     * On a failed base activation, the modificator installed by the menu entry is cleared and
     * cancelled.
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
     * Reads the selected unit without a check, resets it and clears its cooldown to 0. A pending
     * kind-8 order with endX 13 then ends the turn.
     */
    @Override
    public void clearAnimation() {
        MovableUnit unit = game.getSelectedUnit();
        unit.state.reset();
        unit.state.cooldown = 0;
        UnitOrder placeSet = game.getPendingEvent();
        if (placeSet != null && placeSet.kind == 8 && placeSet.endX == 13) {
            game.onTurnEnd();
        }
    }

    @Override
    public String getTitle() {
        return game.getActivity().getString(GameResourceIds.nuclearBombTitle);
    }

    @Override
    public int getPower(MovableUnit unit) {
        return 0;
    }

    @Override
    public int getCost() {
        return 40;
    }

    /**
     * Records the order at the unit's cell before changing stats and calling executeAt. The
     * cooldown of 10 is the value canActivate later requires to be zero.
     */
    @Override
    protected void performOn(MovableUnit unit, MovableUnit toApply) {
        super.performOn(unit, toApply);
        UnitOrder placeSet = new UnitOrder();
        placeSet.targetX = (byte) unit.getColumn();
        placeSet.targetY = (byte) unit.getRow();
        placeSet.endX = 13;
        placeSet.kind = 8;
        game.onPlaceSet(placeSet);
        UnitStats clonedStats = unit.state.cloneStats();
        clonedStats.minRange = 1;
        clonedStats.maxRange = 2;
        clonedStats.productionTime = 200;
        clonedStats.speed = 200;
        clonedStats.evasion = 200;
        clonedStats.visibility = 200;
        clonedStats.armor = 200;
        clonedStats.noBackFire = true;
        clonedStats.attackType = AttackType.Bomb;
        unit.state.cooldown = 10;
        executeAt(unit, toApply);
    }

    /**
     * Sets phase to None on every non-null check. The unit needs race 2, type 11, moves left and
     * zero cooldown; the board needs the default modificator active, multi-select allowed, no
     * pending move and a zero counter.
     */
    @Override
    public boolean canActivate(MovableUnit unit) {
        if (unit == null) {
            return false;
        }
        this.phase = NuclearPhase.None;
        return unit.state.race == 2 && unit.state.type == 11 && unit.state.movesLeft > 0 && unit.state.cooldown == 0 && this.game.isDefaultActive() && this.game.allowsMultiSelect() && !this.game.isMovePending() && this.game.getCounter() == 0;
    }

    /**
     * Consumes one kind-8 order with endX 13 through performOn on the unit at its target cell;
     * other orders return the index unchanged.
     */
    @Override
    public int replayAction(ArrayList orders, int index, ArmyState armyState) {
        UnitOrder placeSet = (UnitOrder) orders.get(index);
        if (placeSet.kind == 8 && placeSet.endX == 13) {
            performOn((MovableUnit) armyState.hitTestUnit(placeSet.targetX, placeSet.targetY, null), null);
            index++;
        }
        return index;
    }

    @Override
    protected boolean canAttackInRange(MovableUnit unit, MovableUnit target) {
        return false;
    }

    private enum NuclearPhase {
        None,
        TargetSelected,
        TargetApproved;
    }
}
