package app.combat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.api.AppState;
import app.api.AttackType;
import app.api.MovableUnit;
import app.api.UnitClass;

/**
 * The Shield table (six entries: a melee and a ranged percent for each AttackType of the attacker)
 * and the Hunter's Shield action.
 */
@RunWith(RobolectricTestRunner.class)
public class ShieldRulesTest {

    @Test
    public void theTableIsReadByTheAttackersAttackTypeAndTheShieldFillsAMissingOne() {
        CombatBoard board = new CombatBoard(6, 6);
        int air = firstOf(UnitClass.Air);
        MovableUnit attacker = board.place(board.mine, 2, 2, air);
        MovableUnit hunter = board.place(board.enemy, 2, 3, CombatBoard.HUNTER);
        MovableUnit shielded = board.place(board.enemy, 3, 2, 0);
        byte[] table = {10, 20, 30, 40, 50, 60};
        board.start();
        int plain = board.getActiveOrDefaultModificator().predictDamage(attacker, shielded, 0, 1);
        shielded.state.cloneStats().reloadTime = table;
        // An air unit (AttackType Weapon) next to its target: the melee percent of the Weapon pair.
        assertEquals(AttackType.Weapon, attacker.state.getStats().attackType);
        assertEquals(CombatController.applyPercent(plain, 30),
                board.getActiveOrDefaultModificator().predictDamage(attacker, shielded, 0, 1));

        // The Hunter has no table: its Shield gives it 5 against everything.
        board.selectUnit(hunter);
        board.action(ShieldAction.class).performOn(hunter, null);
        assertArrayEquals(new byte[] {5, 5, 5, 5, 5, 5}, hunter.state.getStats().reloadTime);
    }

    private static int firstOf(UnitClass unitClass) {
        for (int type = 0; ; type++) {
            if (AppState.factionPresets[CombatBoard.RACE].units[type].unitClass == unitClass) {
                return type;
            }
        }
    }
}
