package app.combat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.api.MovableUnit;
import app.api.UnitOrder;

/**
 * The Jump ability (BlockAction): the race-2 Jumper leaps up to its jump range (5) over units and
 * zones of control onto an empty cell; the leap is its move, recorded as kind 7.
 */
@RunWith(RobolectricTestRunner.class)
public class JumpRuleTest {

    private CombatBoard board;
    private MovableUnit jumper;
    private BlockAction jump;

    private void setUp() {
        board = new CombatBoard(10, 6);
        jumper = board.place(board.mine, 0, 2, CombatBoard.JUMPER);
        // Two enemies right in the jumper's way along row 2.
        board.place(board.enemy, 1, 2, CombatBoard.MILITIA);
        board.place(board.enemy, 2, 2, CombatBoard.MILITIA);
        board.start();
        jump = board.action(BlockAction.class);
    }

    /**
     * What the button and the board's move range do: the jump becomes the modificator, is applied
     * to the selected unit, and its reach is computed.
     */
    private void chooseJump() {
        board.selectUnit(jumper);
        board.setModificator(jump);
        assertTrue(jump.tryActivate(jumper, null, null, null));
        jump.computeRoute(jumper, board.getMapData(), jumper.state.owner, jumper.state.race, jumper.state.type);
    }

    @Test
    public void onlyTheJumperWithAMoveLeftMayJump() {
        setUp();
        MovableUnit militia = board.place(board.mine, 0, 4, CombatBoard.MILITIA);
        assertTrue(jump.canActivate(jumper));
        assertFalse(jump.canActivate(militia));
        jumper.state.movesLeft = 0;
        assertFalse(jump.canActivate(jumper));
    }

    @Test
    public void itLandsOnEmptyCellsWithinItsRangeWhateverLiesBetween() {
        setUp();
        chooseJump();
        assertEquals(5, jump.getPower(jumper));
        assertTrue(jump.isReachable(jumper, 4, 2));
        assertTrue(jump.isReachable(jumper, 5, 2));
        // An occupied cell, and a cell six cells away.
        assertFalse(jump.isReachable(jumper, 2, 2));
        assertFalse(jump.isReachable(jumper, 6, 2));
    }

    @Test
    public void theLeapIsTheUnitsMoveRecordedAsKind7() {
        setUp();
        chooseJump();
        assertTrue(jump.tryActivate(jumper, board.cell(4, 2), null, null));
        assertEquals(4, jumper.getColumn());
        assertEquals(2, jumper.getRow());
        UnitOrder order = board.last();
        assertEquals(BlockAction.JUMP, order.kind);
        assertEquals(0, order.targetX);
        assertEquals(2, order.targetY);
        assertEquals(4, order.endX);
        assertEquals(2, order.endY);
        // The move waits for confirmation under the default modificator, and uses the one move.
        assertTrue(board.isMovePending());
        assertTrue(board.isDefaultActive());
        board.beginTurn();
        assertEquals(0, jumper.state.movesLeft);
    }

    @Test
    public void aReplayMovesTheJumperToTheRecordedCell() {
        setUp();
        ArrayList<UnitOrder> orders = new ArrayList<UnitOrder>();
        orders.add(CombatBoard.order(BlockAction.JUMP, 0, 2, 5, 2));
        orders.add(CombatBoard.order(1, 5, 2, 6, 2));
        assertEquals(1, jump.replayAction(orders, 0, board.mine));
        assertEquals(5, jumper.getColumn());
        assertEquals(2, jumper.getRow());
        // A plain move is not a leap.
        assertEquals(1, jump.replayAction(orders, 1, board.mine));
    }
}
