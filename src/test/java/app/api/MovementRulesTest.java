package app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Paths on a map: a cell costs the mover's MovementByTerrain value, void, impassable terrain and
 * enemy cells are blocked, own units can be crossed, and leaving a cell next to an enemy's zone of
 * control ends the move.
 */
@RunWith(RobolectricTestRunner.class)
public class MovementRulesTest {

    @Test
    public void pathCostsFollowTerrainUnitsAndZonesOfControl() {
        MapData map = ModelBoards.plainMap(7, 4);
        map.setTerrain(1, 0, (byte) 1);   // forest: 7 for a militiaman
        map.setTerrain(0, 2, (byte) 10);  // void
        map.setTerrain(1, 2, (byte) 11);  // shallows: 100, impassable for him
        ArmyState own = ModelBoards.army(7);
        ArmyState enemy = ModelBoards.army(9);
        LayerGroup units = new LayerGroup(new SelectableLayer[] { own, enemy });
        MovableUnit mover = ModelBoards.place(own, 0, 0, ModelBoards.MILITIA);
        ModelBoards.place(own, 0, 1, ModelBoards.MILITIA);
        ModelBoards.place(enemy, 5, 1, ModelBoards.MILITIA);

        UnitScoring entry = new UnitScoring(units, map);
        PrimaryScoring zones = new PrimaryScoring(units, map);
        int[] costs = PathFinder.findPath(0, 0, map.width, map.height, map.mapData, mover, entry, zones);

        assertEquals(0, costs[ModelBoards.at(map, 0, 0)]);
        assertEquals(7, costs[ModelBoards.at(map, 1, 0)]);
        assertEquals(5, costs[ModelBoards.at(map, 0, 1)]);       // own unit: crossed
        assertEquals(5, costs[ModelBoards.at(map, 1, 1)]);
        assertEquals(12, costs[ModelBoards.at(map, 2, 0)]);       // through the forest
        assertTrue(costs[ModelBoards.at(map, 0, 2)] >= UnitScoring.BLOCKED);
        assertTrue(costs[ModelBoards.at(map, 1, 2)] >= UnitScoring.BLOCKED);
        assertTrue(costs[ModelBoards.at(map, 5, 1)] >= UnitScoring.BLOCKED);  // enemy
        // Cells next to the enemy can be entered, but the move ends there: (6,1) is reached the long
        // way round below the enemy instead of past it.
        assertEquals(20, costs[ModelBoards.at(map, 4, 1)]);
        assertEquals(22, costs[ModelBoards.at(map, 4, 0)]);
        assertTrue(costs[ModelBoards.at(map, 5, 0)] >= UnitScoring.BLOCKED);
        assertEquals(45, costs[ModelBoards.at(map, 6, 1)]);
        int[] free = PathFinder.findPath(0, 0, map.width, map.height, map.mapData, mover, entry, null);
        assertEquals(32, free[ModelBoards.at(map, 6, 1)]);
        // A unit that ignores zones of control passes.
        mover.state.cloneStats().respectControlZone = false;
        int[] ignoring = PathFinder.findPath(0, 0, map.width, map.height, map.mapData, mover, entry, zones);
        assertEquals(32, ignoring[ModelBoards.at(map, 6, 1)]);

        // Move points: MovementPoints, or PointsAfterAttack after an attack (the Guardian's extra move).
        MovableUnit guardian = ModelBoards.place(own, 3, 3, ModelBoards.GUARDIAN);
        assertEquals(35, UnitScoring.computeScore(guardian, false));
        assertEquals(10, UnitScoring.computeScore(guardian, true));
        assertEquals(0, UnitScoring.computeScore(mover, true));

        // The attack band counts cells; void cells are not crossed.
        int[] distances = PathFinder.findPath(0, 0, map.width, map.height, map.mapData, null, new DistanceCosts(map),
                null);
        assertEquals(1, distances[ModelBoards.at(map, 0, 1)]);
        assertEquals(2, distances[ModelBoards.at(map, 1, 2)]);
        assertEquals(3, FlankBonus.distance(0, 0, 0, 3));
        assertEquals(4, distances[ModelBoards.at(map, 0, 3)]);   // round the void cell
        assertEquals(7, FlankBonus.distance(0, 0, 6, 3));
        assertEquals(7, distances[ModelBoards.at(map, 6, 3)]);
    }
}
