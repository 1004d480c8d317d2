/*
 * Shield ability for race 2, type 13 units. performOn records a kind-8 order with endX 6 and
 * replaces the reloadTime table of the unit's cloned stats with a copy in which every entry below
 * 100 becomes 5. It then sets a cooldown of 3 and calls executeAt. replayAction replays that order
 * through performOn, and clearAnimation clears the selected unit's cooldown and ends the turn when
 * the pending order is this shield's.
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

public class ShieldAction extends UnitAction {
    public ShieldAction(GameBoard gameBoard) {
        super(gameBoard);
    }

    /**
     * Works on an array clone, so the source table is left as is. Bytes are signed, so any value
     * from -128 to 99 becomes 5 and only 100 to 127 survive. For example, {0, 50, 120} becomes {5,
     * 5, 120}, and a missing table ends up as six 5s.
     */
    private byte[] clampArmor(UnitStats stats) {
        // No table is no protection, six zeros (as the info panel shows it).
        byte[] armor = stats.reloadTime != null ? stats.reloadTime.clone() : new byte[6];

        for(int i = 0; i < armor.length; ++i) {
            byte value = armor[i];
            if (value < 100) {
                armor[i] = 5;
            }
        }

        return armor;
    }

    /**
     * Tolerates having no selected unit. It resets the unit before running the base cleanup, and a
     * pending kind-8 order with endX 6 ends the turn.
     */
    @Override
    public void clearAnimation() {
        MovableUnit unit = this.game.getSelectedUnit();
        if (unit != null) {
            unit.state.reset();
            unit.state.cooldown = 0;
        }

        super.clearAnimation();
        UnitOrder placeSet = this.game.getPendingEvent();
        if (placeSet != null && placeSet.kind == 8 && placeSet.endX == 6) {
            this.game.onTurnEnd();
        }

    }

    @Override
    public String getTitle() {
        return this.game.getActivity().getString(GameResourceIds.shieldTitle);
    }

    /**
     * The order is recorded at the unit's cell before the armor table is swapped and executeAt
     * runs.
     */
    @Override
    protected void performOn(MovableUnit unit, MovableUnit toApply) {
        super.performOn(unit, toApply);
        UnitOrder placeSet = new UnitOrder();
        placeSet.targetX = (byte) unit.getColumn();
        placeSet.targetY = (byte) unit.getRow();
        placeSet.endX = 6;
        placeSet.kind = 8;
        this.game.onPlaceSet(placeSet);
        UnitStats clonedStats = unit.state.cloneStats();
        clonedStats.reloadTime = this.clampArmor(clonedStats);
        unit.state.cooldown = 3;
        executeAt(unit, toApply);
    }

    /**
     * Needs race 2, type 13, moves left, zero cooldown and no pending move; the modificator and
     * counter are not checked here.
     */
    @Override
    public boolean canActivate(MovableUnit unit) {
        if (unit == null) {
            return false;
        }
        UnitInstance instance = unit.state;
        return instance.race == 2 && instance.type == 13 && instance.movesLeft > 0 && instance.cooldown == 0 && !this.game.isMovePending();
    }

    /**
     * Consumes one kind-8 order with endX 6 via performOn on the unit at its target cell; other
     * orders leave the index unchanged.
     */
    @Override
    public int replayAction(ArrayList orders, int index, ArmyState armyState) {
        UnitOrder placeSet = (UnitOrder) orders.get(index);
        if (placeSet.kind == 8 && placeSet.endX == 6) {
            performOn((MovableUnit) armyState.hitTestUnit(placeSet.targetX, placeSet.targetY, null), null);
            index++;
        }
        return index;
    }
}
