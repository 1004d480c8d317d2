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

    private byte[] clampArmor(UnitStats stats) {
        byte[] armor = (byte[])stats.armor.clone();

        for(int i = 0; i < armor.length; ++i) {
            byte value = armor[i];
            if (value < 100) {
                armor[i] = 5;
            }
        }

        return armor;
    }

    @Override
    public void clearAnimation() {
        MovableUnit unit = this.game.getSelected();
        if (unit != null) {
            unit.state.reset();
            unit.state.cooldown = 0;
        }

        super.clearAnimation();
        UnitOrder placeSet = this.game.getPendingEvent();
        if (placeSet != null && placeSet.type == 8 && placeSet.targetX == 6) {
            this.game.onTurnEnd();
        }

    }

    @Override
    public String getTitle() {
        return this.game.getActivity().getString(GameResourceIds.shieldTitle);
    }

    @Override
    protected void performOn(MovableUnit unit, MovableUnit toApply) {
        super.performOn(unit, toApply);
        UnitOrder placeSet = new UnitOrder();
        placeSet.sourceX = (byte) unit.getX();
        placeSet.sourceY = (byte) unit.getY();
        placeSet.targetX = 6;
        placeSet.type = 8;
        this.game.onPlaceSet(placeSet);
        UnitStats clonedStats = unit.state.cloneStats();
        clonedStats.armor = this.clampArmor(clonedStats);
        unit.state.cooldown = 3;
        executeAt(unit, toApply);
    }

    @Override
    public boolean canActivate(MovableUnit unit) {
        if (unit == null) {
            return false;
        }
        UnitInstance instance = unit.state;
        return instance.side == 2 && instance.kind == 13 && instance.charges > 0 && instance.cooldown == 0 && !this.game.isBusy();
    }

    @Override
    public int replayAction(ArrayList orders, int index, ArmyState armyState) {
        UnitOrder placeSet = (UnitOrder) orders.get(index);
        if (placeSet.type == 8 && placeSet.targetX == 6) {
            performOn((MovableUnit) armyState.findAt(placeSet.sourceX, placeSet.sourceY, null), null);
            index++;
        }
        return index;
    }
}
