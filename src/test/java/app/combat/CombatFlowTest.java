/*
 * Robolectric tests that drive a CombatBoard, whose GameScreen part keeps recorded orders in a
 * plain list, through the default CombatController and several actions from the board's list. They
 * then check the recorded UnitOrder list, unit positions, health, moves left and snapshot count.
 * Most tests build their own board, place units, then call start(), and only after that look up
 * actions or the active controller, because start() is what builds the board's action list. One
 * test checks that a saved and reloaded army gives the same attack bonus.
 */
package app.combat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.api.CombatUtil;
import app.api.GameScreen;
import app.api.MovableUnit;
import app.api.UnitOrder;

/**
 * A tap as the board passes it to the default CombatController: a move is recorded and waits for
 * confirmation, an attack records its result and the attack, a Marine boards its army's carrier,
 * a tap on another own unit hands it the controller; the abilities that only make sense with or
 * without a pending move; and a special unit's aura after the army is loaded again.
 */
@RunWith(RobolectricTestRunner.class)
public class CombatFlowTest {

    @Test
    public void aMoveIsRecordedAndWaitsForConfirmation() {
        CombatBoard board = new CombatBoard(8, 6);
        MovableUnit militia = board.place(board.mine, 2, 2, CombatBoard.MILITIA);
        // start() must follow the place calls: it advances the renderer's turn and builds the
        // actions, so units placed later may not be seen by the layers and modificators built
        // here.
        board.start();
        board.selectUnit(militia);
        CombatController controller = board.getActiveOrDefaultModificator();
        // A tap on the empty cell one column east, with no unit or enemy passed, is taken as a
        // move.
        assertTrue(controller.tryActivate(militia, board.cell(3, 2), null, null));
        UnitOrder move = board.last();
        // Kind 1 is a plain move; the order keeps the starting cell in targetX/targetY and the
        // destination in endX/endY, so column 2 becomes 3 here.
        assertEquals(1, move.kind);
        assertEquals(2, move.targetX);
        assertEquals(3, move.endX);
        assertEquals(3, militia.getColumn());
        // CombatBoard.savePosition only counts calls, so 1 means exactly one save happened during
        // the tap.
        assertEquals("the position before the move is kept for undo", 1, board.snapshots);
        assertTrue(board.isMovePending());
        // Stay: the confirmation is offered only while a move waits.
        ConfirmAction stay = board.action(ConfirmAction.class);
        assertTrue(stay.canActivate(militia));
        // In CombatBoard, refreshTurn is the step that lowers movesLeft, and only for the unit at
        // the end cell of the newest order of kind 1, 6 or 7, which here is the militia at (3,2).
        assertTrue(stay.tryActivate(militia, null, null, null));
        assertFalse(board.isMovePending());
        assertFalse(stay.canActivate(militia));
        assertEquals(0, militia.state.movesLeft);
    }

    @Test
    public void aSecondSelectedUnitMovesAsTheFirstDid() {
        CombatBoard board = new CombatBoard(8, 6);
        MovableUnit first = board.place(board.mine, 2, 2, CombatBoard.MILITIA);
        MovableUnit second = board.place(board.mine, 2, 4, CombatBoard.MILITIA);
        board.start();
        board.selectUnit(first);
        // Passing the second militia as the unit on its own cell (2,4) makes the tap a change of
        // selection rather than a move, and the default controller stays active.
        assertTrue(board.getModificator().tryActivate(first, board.cell(2, 4), second, null));
        assertSame(second, board.getSelectedUnit());
        assertTrue(board.isDefaultActive());
        // The newly selected militia now moves from (2,4) to (3,4), so the recorded targetY is its
        // starting row 4.
        assertTrue(board.getModificator().tryActivate(second, board.cell(3, 4), null, null));
        assertEquals(3, second.getColumn());
        assertEquals(1, board.last().kind);
        assertEquals(4, board.last().targetY);
    }

    @Test
    public void anAttackRecordsItsResultThenTheAttack() {
        CombatBoard board = new CombatBoard(8, 6);
        MovableUnit militia = board.place(board.mine, 2, 2, CombatBoard.MILITIA);
        MovableUnit enemy = board.place(board.enemy, 3, 2, CombatBoard.MILITIA);
        board.start();
        board.selectUnit(militia);
        CombatController controller = board.getActiveOrDefaultModificator();
        controller.setUnit(militia);
        // The enemy militia stands in the adjacent cell (3,2), which is what gives the militia a
        // target here.
        assertTrue(controller.hasTargets(militia));
        assertTrue(controller.tryActivate(militia, board.cell(3, 2), null, enemy));
        // The result order is recorded before the attack order, so index 0 is the kind 9 result
        // and index 1 is the kind 2 attack.
        assertEquals(2, board.orders.size());
        UnitOrder result = board.orders.get(0);
        assertEquals(9, result.kind);
        assertEquals(1, result.targetX);
        UnitOrder attack = board.orders.get(1);
        assertEquals(2, attack.kind);
        assertEquals(2, attack.targetX);
        assertEquals(3, attack.endX);
        // The result keeps the damage dealt in targetY; for example, a targetY of 40 would leave
        // the enemy at 100 - 40 = 60 health.
        assertEquals(100 - result.targetY, enemy.state.health);
        // The attack used the militia's move, and it remembers what it attacked.
        assertEquals(0, militia.state.movesLeft);
        // The enemy militia was the first unit of its army, so place passed it objectCount() = 0
        // as the last addUnit argument.
        assertEquals(0, militia.state.lastTarget);
        // getGameState() returns the board's MapOverlay, and the attacked cell (3,2) is expected
        // to be marked in it.
        assertTrue(board.getGameState().containsPoint(3, 2));
    }

    @Test
    public void aMarineBoardsItsArmysCarrier() {
        CombatBoard board = new CombatBoard(8, 6);
        MovableUnit militia = board.place(board.mine, 2, 2, CombatBoard.MILITIA);
        MovableUnit hunter = board.place(board.mine, 3, 2, CombatBoard.HUNTER);
        board.start();
        board.selectUnit(militia);
        CombatController controller = board.getActiveOrDefaultModificator();
        // A tap on the hunter's cell with the hunter passed as the unit boards the militia: a kind
        // 1 order to column 3 is still recorded, but the militia's state joins the hunter's
        // sub-units, (2,2) empties and the selection is cleared.
        assertTrue(controller.tryActivate(militia, board.cell(3, 2), hunter, null));
        UnitOrder move = board.last();
        assertEquals(1, move.kind);
        assertEquals(3, move.endX);
        assertTrue(hunter.state.getSubUnits().contains(militia.state));
        assertTrue(militia.state.boarding);
        assertSame(hunter, board.getCellAt(3, 2));
        assertNull(board.getCellAt(2, 2));
        assertNull(board.getSelectedUnit());
    }

    @Test
    public void aReloadedArmyKeepsItsHuntersAura() throws Exception {
        CombatBoard board = new CombatBoard(8, 6);
        MovableUnit militia = board.place(board.mine, 2, 2, CombatBoard.MILITIA);
        board.place(board.mine, 3, 2, CombatBoard.HUNTER);
        board.mine.setLabel("Me");
        // The bonus is taken while the hunter stands next to the militia, before any save, so it
        // can be compared after the reload.
        int bonus = CombatUtil.sumAttackBonus(militia.state, board.mine);
        assertTrue(bonus > 0);
        JSONObject saved = GameScreen.serializeArmies(1, board.getUnits());
        board.mine.clearActions();
        // The first army's JSON is stored under key "0" and is parsed back into the same army
        // after clearActions(). objectCount of 2 confirms both units returned, and index 0 is the
        // militia because it was placed first.
        GameScreen.parseArmy(board.mine, saved.getJSONObject("0"), board.getActivity());
        assertEquals(2, board.mine.objectCount());
        assertEquals(bonus, CombatUtil.sumAttackBonus(((MovableUnit) board.mine.getObjectAt(0)).state, board.mine));
    }

    @Test
    public void theShieldIsRefusedWhileAMoveWaits() {
        CombatBoard board = new CombatBoard(8, 6);
        MovableUnit hunter = board.place(board.mine, 2, 2, CombatBoard.HUNTER);
        board.start();
        ShieldAction shield = board.action(ShieldAction.class);
        assertTrue(shield.canActivate(hunter));
        // The flag is set directly with no move made, so only the shield's own check of the
        // pending move changes the answer.
        board.movePending = true;
        assertFalse(shield.canActivate(hunter));
    }

    @Test
    public void cancellingTheArrowModeDropsItsOwnOrder() {
        CombatBoard board = new CombatBoard(8, 6);
        MovableUnit helicopter = board.place(board.mine, 2, 2, CombatBoard.HELICOPTER);
        board.start();
        ArrowMode arrow = board.action(ArrowMode.class);
        assertTrue(arrow.canActivate(helicopter));
        board.selectUnit(helicopter);
        board.setModificator(arrow);
        // The mode records its order when the unit first acts in it.
        arrow.prepareSelection();
        assertEquals(8, board.last().kind);
        assertEquals(4, board.last().endX);
        board.clearModificator();
        assertTrue(board.orders.isEmpty());
    }

    @Test
    public void aMoveFromTheUnitsCellIsTakenBackWhenItsAbilityIsCancelled() {
        CombatBoard board = new CombatBoard(8, 6);
        // The unit type is given as the raw number 1, since CombatBoard has no constant for it.
        MovableUnit seer = board.place(board.mine, 3, 2, 1);
        board.start();
        HealSkill heal = board.action(HealSkill.class);
        board.selectUnit(seer);
        board.onPlaceSet(CombatBoard.order(1, 3, 2, 4, 2));
        // The pending kind 1 order starts at (3,2), the selected unit's own cell, so finishIfAt
        // removes it.
        heal.finishIfAt(seer);
        assertTrue(board.orders.isEmpty());
        // A move from another cell stays.
        board.onPlaceSet(CombatBoard.order(1, 2, 3, 4, 2));
        // This order starts at (2,3), not at the unit's cell, so finishIfAt leaves it and the list
        // keeps one order.
        heal.finishIfAt(seer);
        assertEquals(1, board.orders.size());
    }

    @Test
    public void theBoardsListHoldsEveryAction() {
        CombatBoard board = new CombatBoard(6, 6);
        board.start();
        // On this board the list holds 36 actions; each action() call below throws AssertionError
        // if its class is missing, so the lookups act as assertions.
        assertEquals(36, board.modificatorCount());
        board.action(BlockAction.class);
        board.action(LucyKissRule.class);
        board.action(ResetRule.class);
        board.action(ScanAction.class);
        board.action(ChainShotRule.class);
        board.action(BombRule.class);
        assertTrue(board.isDefaultActive());
    }
}
