package app.api;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.units.BaseUnit;

/**
 * Attack and defence: the attack is the value for the target's class within the attack range, a
 * level adds 5 to each attack and 2 to the defence, auras of nearby units add their bonuses, the
 * damage scales with the difference of attack and defence, and a second attack on the same target
 * gets the encirclement bonus by angle.
 */
@RunWith(RobolectricTestRunner.class)
public class CombatRulesTest {

    @Test
    public void levelsAndAurasChangeAttackAndDefence() {
        MapData map = ModelBoards.plainMap(8, 6);
        ArmyState army = ModelBoards.army(7);
        MovableUnit militia = ModelBoards.place(army, 2, 2, ModelBoards.MILITIA);
        UnitInstance state = militia.state;

        assertEquals(50, CombatUtil.getAttackPower(state, UnitClass.Marine, 1, army));
        assertEquals(40, CombatUtil.getAttackPower(state, UnitClass.Light, 1, army));
        assertEquals(20, CombatUtil.getAttackPower(state, UnitClass.Heavy, 1, army));
        assertEquals(30, CombatUtil.getAttackPower(state, UnitClass.Air, 1, army));
        assertEquals(30, CombatUtil.getAttackPower(state, UnitClass.Sea, 1, army));
        assertEquals(0, CombatUtil.getAttackPower(state, UnitClass.Marine, 2, army));   // out of range
        assertEquals(50, CombatUtil.getMaxHealth(state, army));

        state.setLevel(5);
        assertEquals(75, CombatUtil.getAttackPower(state, UnitClass.Marine, 1, army));
        assertEquals(60, CombatUtil.getMaxHealth(state, army));
        assertEquals(10, state.getStats().cost);   // the price rises every fifth level
        assertEquals(50, AppState.factionPresets[ModelBoards.RACE].units[ModelBoards.MILITIA].productionTime);

        // An aura of +20 attack and defence for infantry one or two cells from its source.
        MovableUnit hunter = (MovableUnit) army.createUnit(4, 2, ModelBoards.HUNTER);
        hunter.state.race = ModelBoards.RACE;
        hunter.state.owner = 7;
        hunter.state.health = 100;
        army.addModifier(new BaseUnit("aura", 1, 2, hunter.state, 20, 20, map, UnitClass.Marine, 3, 0));
        army.addModifier(new BaseUnit("same skill", 1, 2, hunter.state, 20, 20, map, UnitClass.Marine, 3, 0));
        assertEquals(95, CombatUtil.getAttackPower(state, UnitClass.Marine, 1, army));
        assertEquals(80, CombatUtil.getMaxHealth(state, army));
        MovableUnit far = ModelBoards.place(army, 7, 2, ModelBoards.MILITIA);
        assertEquals(50, CombatUtil.getAttackPower(far.state, UnitClass.Marine, 1, army));
        MovableUnit artillery = ModelBoards.place(army, 3, 3, ModelBoards.ARTILLERY);   // Heavy: not infantry
        assertEquals(100, CombatUtil.getMaxHealth(artillery.state, army));
        // The aura goes with its source.
        army.removeUnit(hunter);
        assertEquals(75, CombatUtil.getAttackPower(state, UnitClass.Marine, 1, army));
    }

    @Test
    public void damageAndEncirclementBonus() {
        // Attacker health times 50% plus half the difference of attack and defence, within 0..100%.
        assertEquals(60, CombatUtil.computeDamage(80, 100, 60, 100, null));
        assertEquals(30, CombatUtil.computeDamage(80, 50, 60, 100, null));
        assertEquals(100, CombatUtil.computeDamage(300, 100, 0, 100, null));
        assertEquals(0, CombatUtil.computeDamage(0, 100, 300, 100, null));

        // Target on (3,3); the previous attacker stood west of it at (2,3).
        assertEquals(40, FlankBonus.compute(2, 3, 4, 3, 3, 3));   // straight from behind
        assertEquals(30, FlankBonus.compute(2, 3, 3, 2, 3, 3));
        assertEquals(20, FlankBonus.compute(2, 3, 2, 2, 3, 3));
        assertEquals(10, FlankBonus.compute(2, 3, 2, 3, 3, 3));   // from the same side
        assertEquals(30, FlankBonus.compute(2, 3, 3, 4, 3, 3));
        // After a ranged attack the bonus is always 10.
        assertEquals(10, FlankBonus.compute(0, 3, 4, 3, 3, 3));
    }
}
