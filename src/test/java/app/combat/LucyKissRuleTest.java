/*
 * Tests for LucyKissRule on a 9x7 board with an own artillery at (1,3) and an enemy militia at
 * (5,3). The army's attack counter is set to 30, and CombatBoard.money() reads that counter back
 * as the ore balance. The tests check when the kiss is offered, that pressing it pays 10 and
 * records a kind 8 order marked with MARKER in endX, and the refund on cancel. They also cover a
 * guard refusing the button, an attack after a pending move only with the kiss, and a replay that
 * applies the kiss without paying.
 */
package app.combat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.api.MovableUnit;
import app.api.UnitOrder;

/**
 * Lucy's Kiss: the race-2 Artillery pays 10 ore to attack after it moved this turn (tutorial
 * steps 50 to 53).
 */
@RunWith(RobolectricTestRunner.class)
public class LucyKissRuleTest {

    private CombatBoard board;
    private MovableUnit artillery;
    private MovableUnit target;
    private LucyKissRule kiss;

    private void setUp() {
        board = new CombatBoard(9, 7);
        artillery = board.place(board.mine, 1, 3, CombatBoard.ARTILLERY);
        // Three cells east of the artillery's cell after a one-cell move: inside its range 2..4.
        target = board.place(board.enemy, 5, 3, CombatBoard.MILITIA);
        board.start();
        // money() returns getAttacksThisTurn(), so this 30 is the balance the kiss pays from: 30 -
        // 10 = 20 after one press.
        board.mine.setAttacksThisTurn(30);
        kiss = board.action(LucyKissRule.class);
    }

    @Test
    public void theKissIsOfferedToTheArtilleryOnly() {
        setUp();
        MovableUnit militia = board.place(board.mine, 1, 5, CombatBoard.MILITIA);
        assertTrue(kiss.canActivate(artillery));
        assertFalse(kiss.canActivate(militia));
        // The cost is checked against the 30 - 20 difference asserted after a press.
        assertEquals(10, kiss.getCost());
        // No moves left: nothing to attack after.
        artillery.state.movesLeft = 0;
        assertFalse(kiss.canActivate(artillery));
    }

    @Test
    public void pressingItPaysRecordsTheOrderAndLetsTheUnitAttackAfterMoving() {
        setUp();
        board.selectUnit(artillery);
        // press() acts on the selected unit, which is why the artillery is selected first; the
        // order keeps its cell (1,3) in targetX/targetY.
        kiss.press();
        assertTrue(artillery.state.getStats().attackAfterMove);
        assertEquals(20, board.money());
        UnitOrder order = board.last();
        assertEquals(8, order.kind);
        assertEquals(LucyKissRule.MARKER, order.endX);
        assertEquals(1, order.targetX);
        assertEquals(3, order.targetY);
        assertEquals("a snapshot before the change", 1, board.snapshots);
        // Once kissed it is not offered again.
        assertFalse(kiss.canActivate(artillery));
    }

    @Test
    public void cancellingBeforeAnythingElsePaysBack() {
        setUp();
        board.selectUnit(artillery);
        kiss.press();
        // Cancelling straight after the press has to undo all three effects: the order is gone,
        // the balance is back at 30 and attackAfterMove is false.
        board.clearModificator();
        assertTrue(board.orders.isEmpty());
        assertEquals(30, board.money());
        assertFalse(artillery.state.getStats().attackAfterMove);
    }

    @Test
    public void aGuardThatRefusesTheButtonKeepsEverything() {
        setUp();
        // The refused list makes CombatBoard.acceptsCommand("lucyKiss") return false, so the press
        // must change nothing.
        board.refused.add("lucyKiss");
        board.selectUnit(artillery);
        kiss.press();
        assertTrue(board.orders.isEmpty());
        assertEquals(30, board.money());
        assertFalse(artillery.state.getStats().attackAfterMove);
    }

    /**
     * Moves the selected artillery one cell east through the active modificator, as a tap does.
     */
    private void moveArtilleryEast(CombatController controller) {
        // After this one-column move the artillery stands at (2,3), three cells from the target at
        // (5,3).
        assertTrue(controller.tryActivate(artillery, board.cell(2, 3), null, null));
        assertTrue(board.isMovePending());
        controller.setUnit(artillery);
    }

    @Test
    public void kissedTheArtilleryAttacksWhileItsMoveIsPending() {
        setUp();
        board.selectUnit(artillery);
        kiss.press();
        // Here the kiss itself is the active controller, so the move and the later attack both go
        // through it.
        moveArtilleryEast(kiss);
        assertTrue(kiss.tryActivate(artillery, board.cell(5, 3), null, target));
        ArrayList<Byte> kinds = new ArrayList<Byte>();
        for (UnitOrder order : board.orders) {
            kinds.add(order.kind);
        }
        // The kiss, the move, the combat result and the attack.
        assertEquals(Arrays.asList((byte) 8, (byte) 1, (byte) 9, (byte) 2), kinds);
        UnitOrder attack = board.last();
        assertEquals(2, attack.targetX);
        assertEquals(5, attack.endX);
        assertTrue(target.state.health < 100);
        // The attack confirmed the move: its one move is used.
        assertEquals(0, artillery.state.movesLeft);
    }

    @Test
    public void withoutTheKissATapOnTheTargetOnlyConfirmsTheMove() {
        setUp();
        board.selectUnit(artillery);
        CombatController controller = board.getActiveOrDefaultModificator();
        moveArtilleryEast(controller);
        // Through the default controller the same tap on the target only confirms the pending
        // move: the list still holds just the kind 1 order, and the target keeps 100 health.
        assertTrue(controller.tryActivate(artillery, board.cell(5, 3), null, target));
        assertEquals(1, board.orders.size());
        assertEquals(1, board.last().kind);
        assertFalse(board.isMovePending());
        assertEquals(100, target.state.health);
    }

    @Test
    public void aReplayAppliesTheKissWithoutPaying() {
        setUp();
        ArrayList<UnitOrder> orders = new ArrayList<UnitOrder>();
        orders.add(CombatBoard.order(8, 1, 3, LucyKissRule.MARKER, 0));
        orders.add(CombatBoard.order(8, 1, 3, 0, 0));
        // The first order carries MARKER in endX, so the kiss is applied from it; each call
        // consumes one order, and money() stays 30 because a replay does not pay.
        assertEquals(1, kiss.replayAction(orders, 0, board.mine));
        assertTrue(artillery.state.getStats().attackAfterMove);
        assertEquals(30, board.money());
        // Another special mode is not its own.
        assertEquals(1, kiss.replayAction(orders, 1, board.mine));
    }
}
