package app.combat;

import java.util.ArrayList;

import app.api.ArmyState;
import app.api.GameObject;
import app.api.MovableUnit;
import app.api.UnitOrder;
import app.screens.GameBoard;

public class GrowthAction extends BaseAction {
    public static boolean useGrowth = false;

    public GrowthAction(GameBoard gameBoard) {
        super(gameBoard);
    }

    @Override
    public void execute(int unitIndex, int tileIndex, int posX, int posY) {
    }

    @Override
    public boolean tryActivate(MovableUnit unit, GameObject source, MovableUnit other, MovableUnit target) {
        return false;
    }

    @Override
    public boolean canActivate(MovableUnit unit) {
        return false;
    }

    @Override
    public int replayAction(ArrayList orders, int index, ArmyState armyState) {
        UnitOrder placeSet = (UnitOrder) orders.get(index);
        if (placeSet.type == 3) {
            MovableUnit unit = game.getModel().getUnit(placeSet.sourceX, placeSet.sourceY, placeSet.targetX);
            unit.state.energy = unit.state.getStats().maxEnergy;
            if (game.getMapData().terrainAt(placeSet.sourceX, placeSet.sourceY) == 6) {
                unit.state.setLevel(3);
                int stats = 3;
                if (useGrowth) {
                    stats = unit.state.growth;
                }

                game.getModel().getLabels().setValue(placeSet.sourceX, placeSet.sourceY, stats);
            } else if (useGrowth) {
                game.getModel().getLabels().setValue(placeSet.sourceX, placeSet.sourceY, unit.state.growth);
            }

            ++index;
        }

        return index;
    }
}
