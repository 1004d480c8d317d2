/*
 * Tests the army perks without a board or activity: armies, maps and units are built directly.
 * Modifiers are attached with addModifier, and CombatUtil's sums read back the attack and defence
 * bonus of a unit's state within its army. The map bonus test sets per-terrain values on the
 * unit's stats and moves the unit between a forest and a plain cell. The bunker test gives one
 * BunkerModifier to two armies through a renderer whose getArmies is overridden, then checks
 * bonuses by owner and distance.
 */
package app.modifiers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.api.ArmyState;
import app.api.CombatUtil;
import app.api.GameRenderer;
import app.api.LayerGroup;
import app.api.MapCell;
import app.api.MapData;
import app.api.MovableUnit;
import app.api.PlayerMapView;
import app.api.SelectableLayer;
import app.api.UnitStats;

/**
 * The army perks the renderer hands out: the map bonus gives a unit its type's attack and defence
 * bonus for the terrain it stands on, and a captured bunker buffs its owner's units next to it and
 * weakens the other players' units there.
 */
@RunWith(RobolectricTestRunner.class)
public class PerkRulesTest {
    /**
     * This value is both the terrain byte written into mapData and the index into the stats'
     * attackPower and defensePower arrays.
     */
    private static final int FOREST = 1;

    private static MapData plainMap(int width, int height) {
        MapData map = new MapData();
        map.width = width;
        map.height = height;
        // A new byte array is all zeros, so every cell starts as terrain 0.
        map.mapData = new byte[width * height];
        return map;
    }

    private static ArmyState army(int playerId) {
        ArmyState army = new ArmyState(null, null, 0, 0, 0, null);
        army.setPlayerId(playerId);
        army.setRace(2);
        return army;
    }

    private static MovableUnit militia(ArmyState army, int column, int row) {
        // Type 0 is the militia of race 2; the unit's index in its army is the current object
        // count.
        MovableUnit unit = (MovableUnit) army.addUnit(column, row, 0, army.objectCount());
        unit.state.health = 100;
        return unit;
    }

    @Test
    public void mapBonusFollowsTheTerrainUnderTheUnit() {
        MapData map = plainMap(6, 4);
        // Cells are row-major: column + row * width = 2 + 1 * 6 = 8, the cell the militia is
        // placed on.
        map.mapData[2 + 1 * 6] = FOREST;
        ArmyState army = army(7);
        MovableUnit unit = militia(army, 2, 1);
        UnitStats stats = unit.state.cloneStats();
        // The arrays are replaced with all-zero ones of length 22, so only the forest entries set
        // below give a bonus.
        stats.attackPower = new int[22];
        stats.defensePower = new int[22];
        stats.attackPower[FOREST] = 20;
        stats.defensePower[FOREST] = 30;
        army.addModifier(new TextModifier(map, "Map bonus"));

        assertEquals(20, CombatUtil.sumAttackBonus(unit.state, army));
        assertEquals(30, CombatUtil.sumDefenseBonus(unit.state, army));

        // Cell (3,1) is index 3 + 1 * 6 = 9, still 0, which gives attackPower[0] = 0.
        army.setUnitPosition(unit, 3, 1);   // a plain cell: no bonus, and no "+0" entry
        assertEquals(0, CombatUtil.sumAttackBonus(unit.state, army));
        assertEquals(0, CombatUtil.getActiveSkills(unit.state, army).size());
    }

    @Test
    public void bunkerBuffsItsOwnerAndWeakensOthersNextToIt() {
        MapData map = plainMap(8, 5);
        ArmyState owner = army(7);
        ArmyState enemy = army(9);
        // The owner is at index 0 of the group and the enemy at index 1; the overridden getArmies
        // is how the modifier sees these armies through the renderer.
        final LayerGroup armies = new LayerGroup(new SelectableLayer[] { owner, enemy });
        GameRenderer renderer = new GameRenderer(null, null, false, null, null, null) {
            @Override
            public LayerGroup getArmies() {
                return armies;
            }
        };
        MapCell site = new MapCell();
        site.column = 3;
        site.row = 2;
        site.siteType = (byte) PlayerMapView.SiteType.Bunker.ordinal();
        site.variant = 0;   // owned by army 0
        BunkerModifier bunker = new BunkerModifier(renderer, "Bunker bonus", 0, 1, site, map, 0);
        owner.addModifier(bunker);
        enemy.addModifier(bunker);
        // The ally stands on the bunker's cell (3,2), the foe one column east of it, and the far
        // unit four columns east.
        MovableUnit ally = militia(owner, 3, 2);
        MovableUnit foe = militia(enemy, 4, 2);
        MovableUnit far = militia(owner, 7, 2);

        // The same modifier gives +20 to the owner's unit and -10 to the other army's unit; the
        // far unit gets nothing.
        assertEquals(20, CombatUtil.sumAttackBonus(ally.state, owner));
        assertEquals(20, CombatUtil.sumDefenseBonus(ally.state, owner));
        assertEquals(-10, CombatUtil.sumAttackBonus(foe.state, enemy));
        assertEquals(-10, CombatUtil.sumDefenseBonus(foe.state, enemy));
        assertEquals(0, CombatUtil.sumAttackBonus(far.state, owner));

        // Once the variant no longer matches an army, the bunker is no longer available even to
        // the unit on its cell.
        site.variant = 100;   // no army owns it
        assertFalse(bunker.isAvailable(ally.state));
    }
}
