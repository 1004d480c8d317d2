package app.combat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.api.Hazard;
import app.api.MovableUnit;
import app.api.UnitOrder;

/**
 * How the actions of the board's list take their orders back from a replay: the impulse strike
 * (kind 12), decontamination, the special-mode codes 14 and 18 and the self-removal (code 11).
 */
@RunWith(RobolectricTestRunner.class)
public class ReplayRulesTest {

    private static ArrayList<UnitOrder> orders(UnitOrder... list) {
        ArrayList<UnitOrder> orders = new ArrayList<UnitOrder>();
        for (UnitOrder order : list) {
            orders.add(order);
        }
        return orders;
    }

    /**
     * A kind 9 hit record: damage to the unit at (column, row).
     */
    private static UnitOrder hit(int damage, int column, int row) {
        return CombatBoard.order(9, 4, damage, column, row);
    }

    @Test
    public void theImpulseStrikeAppliesItsRecordedHits() {
        CombatBoard board = new CombatBoard(8, 6);
        board.place(board.mine, 1, 1, CombatBoard.MILITIA);
        MovableUnit first = board.place(board.enemy, 4, 3, CombatBoard.MILITIA);
        MovableUnit second = board.place(board.enemy, 5, 3, CombatBoard.MILITIA);
        board.start();
        ChainShotRule rule = board.action(ChainShotRule.class);
        ArrayList<UnitOrder> orders = orders(
                CombatBoard.order(ChainShotRule.IMPULSE_STRIKE, 1, 1, 4, 3),
                hit(30, 4, 3),
                hit(20, 5, 3),
                CombatBoard.order(1, 1, 1, 2, 1));
        // The strike and its two hits; the move after them is left for the next action.
        assertEquals(3, rule.replayAction(orders, 0, board.mine));
        assertEquals(70, first.state.health);
        assertEquals(80, second.state.health);
        assertEquals(3, rule.replayAction(orders, 3, board.mine));
        // No unit is offered the strike on the board.
        assertFalse(rule.canActivate(first));
    }

    @Test
    public void aBulldozerMovingOntoRadiationClearsIt() {
        CombatBoard board = new CombatBoard(8, 6);
        board.place(board.mine, 1, 1, CombatBoard.BULLDOZER);
        board.place(board.mine, 1, 3, CombatBoard.MILITIA);
        board.start();
        board.markRadiation(2, 1, 5);
        board.markRadiation(2, 3, 5);
        // ReplayScreen lists this rule; the live board clears radiation at turn end instead.
        RadiationRule rule = new RadiationRule(board);
        ArrayList<UnitOrder> orders = orders(
                CombatBoard.order(1, 1, 1, 2, 1),
                CombatBoard.order(1, 1, 3, 2, 3));
        // The moves themselves are left for the movement actions.
        assertEquals(0, rule.replayAction(orders, 0, board.mine));
        assertEquals(1, rule.replayAction(orders, 1, board.mine));
        assertNull(board.getGameState().findStroke(2, 1, Hazard.HazardKind.Radiation));
        // Other units only walk into it.
        assertNotNull(board.getGameState().findStroke(2, 3, Hazard.HazardKind.Radiation));
    }

    @Test
    public void theSelfRemovalTakesTheUnitOffTheBoard() {
        CombatBoard board = new CombatBoard(6, 6);
        board.place(board.mine, 3, 3, 15);
        board.start();
        StrikeSkill skill = board.action(StrikeSkill.class);
        ArrayList<UnitOrder> orders = orders(CombatBoard.order(8, 3, 3, 11, 0));
        assertEquals(1, skill.replayAction(orders, 0, board.mine));
        assertNull(board.getCellAt(3, 3));
    }
}
