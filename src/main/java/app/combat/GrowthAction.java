/*
 * Acts only during replay: execute does nothing, and tryActivate and canActivate always return
 * false. A kind-3 order creates a unit at targetX/targetY, passing endX as the renderer's third
 * argument, and fills its health to ResourceAction.getMaxQuantity. On terrain 6 the unit gets
 * level 3 and a level label. The static useGrowth flag switches that label to the unit's mutation
 * value and also adds one off terrain 6.
 */
package app.combat;

import java.util.ArrayList;

import app.api.ArmyState;
import app.api.GameObject;
import app.api.MovableUnit;
import app.api.UnitOrder;
import app.screens.GameBoard;

public class GrowthAction extends BaseAction {
    /**
     * Shared by all instances; it is read on every replayed kind-3 order.
     */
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
        if (placeSet.kind == 3) {
            MovableUnit unit = game.getRenderer().createUnit(placeSet.targetX, placeSet.targetY, placeSet.endX);
            unit.state.health = ResourceAction.getMaxQuantity(unit.state);
            // Example: terrain 6 with useGrowth off gives level 3 and label 3; terrain 6 with it
            // on gives level 3 and the mutation as label; other terrain with it off gives no label
            // and leaves the level alone.
            if (game.getMapData().terrainAt(placeSet.targetX, placeSet.targetY) == 6) {
                unit.state.setLevel(3);
                int stats = 3;
                if (useGrowth) {
                    stats = unit.state.mutation;
                }

                game.getRenderer().getLevelText().createUnit(placeSet.targetX, placeSet.targetY, stats);
            } else if (useGrowth) {
                game.getRenderer().getLevelText().createUnit(placeSet.targetX, placeSet.targetY, unit.state.mutation);
            }

            // Exactly one order is consumed per matching call.
            ++index;
        }

        return index;
    }
}
