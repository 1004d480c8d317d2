/*
 * Builds a ReplayPlayer by hand from two armies, a 4 x 3 map with one base and two recorded turns
 * of orders, then drives it only through setMoveIndex. Setting the move index past the end of a
 * turn's list rolls the player over into the next turn, tells each turn listener the new turn
 * index and pays the bases of the player whose turn begins. Money is read back through
 * getAttacksThisTurn, which every army starts at START_MONEY.
 */
package app.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.api.ArmyState;
import app.api.LayerGroup;
import app.api.MapCell;
import app.api.MapData;
import app.api.MapOverlay;
import app.api.PlayerMapView;
import app.api.SelectableLayer;
import app.api.UnitOrder;

/**
 * Stepping through a replay: the moves of a turn one by one, then the next player's turn, which
 * the turn listeners hear about and which pays that player's income.
 */
@RunWith(RobolectricTestRunner.class)
public class ReplayPlayerTest {
    private static final int START_MONEY = 100;
    private static final int MONEY_PER_BASE = 5;

    private ArmyState first;
    private ArmyState second;
    private ReplayPlayer player;
    private ArrayList<UnitOrder> firstTurn;
    private ArrayList<UnitOrder> secondTurn;
    private final ArrayList<Integer> turnsHeard = new ArrayList<Integer>();

    /**
     * Each army starts with START_MONEY set through setAttacksThisTurn, the value the income
     * checks compare against.
     */
    private static ArmyState army(int playerId) {
        ArmyState army = new ArmyState(null, null, 0, 0, 0, null);
        army.setPlayerId(playerId);
        army.setRace(2);
        army.setAttacksThisTurn(START_MONEY);
        return army;
    }

    /**
     * The end cell is one column right of the target, e.g. order(1, 3, 2) targets (3, 2) and ends
     * at (4, 2); every value is narrowed to a byte.
     */
    private static UnitOrder order(int kind, int column, int row) {
        UnitOrder order = new UnitOrder();
        order.kind = (byte) kind;
        order.targetX = (byte) column;
        order.targetY = (byte) row;
        order.endX = (byte) (column + 1);
        order.endY = (byte) row;
        return order;
    }

    @Before
    public void setUp() {
        first = army(7);
        second = army(8);
        final LayerGroup armies = new LayerGroup(new SelectableLayer[] { first, second });
        player = new ReplayPlayer();
        player.setState(new ValueSupplier() {
            public Object get() {
                return armies;
            }
        });
        MapData map = new MapData();
        map.width = 4;
        map.height = 3;
        // One terrain byte per cell, 4 x 3 = 12, all zero.
        map.mapData = new byte[12];
        map.moneyPerBase = MONEY_PER_BASE;
        player.map = map;
        // One base, owned by the second player.
        MapOverlay game = new MapOverlay();
        game.shapes = new ArrayList();
        MapCell base = new MapCell();
        base.column = 1;
        base.row = 1;
        base.variant = 1;
        // With variant 1 the tests expect this base to pay the player at index 1, as
        // theLastMoveOfATurnStartsTheNextPlayersTurn checks.
        base.siteType = (byte) PlayerMapView.SiteType.Base.ordinal();
        game.shapes.add(base);
        player.game = game;
        // Turn 0 holds two orders and turn 1 holds one, so move index 2 is one past the first turn
        // and move index 1 is one past the second.
        firstTurn = new ArrayList<UnitOrder>(Arrays.asList(order(1, 0, 0), order(9, 0, 0)));
        secondTurn = new ArrayList<UnitOrder>(Arrays.asList(order(1, 3, 2)));
        player.replays = new ArrayList(Arrays.asList(firstTurn, secondTurn));
        player.addTurnListener(new ProgressListener() {
            public void onStart() {
            }

            public void onStep(int turn) {
                turnsHeard.add(turn);
            }
        });
        // These run after the listener is added, yet turnsHeard is still empty in
        // theMovesOfATurnComeOneByOne, so placing the replay this way calls no turn listener.
        player.setTurnIndex(0);
        player.setMoveIndex(0);
    }

    @Test
    public void theMovesOfATurnComeOneByOne() {
        assertTrue(player.hasNextMove());
        assertEquals(0, player.getPlayerIndex());
        assertSame(firstTurn.get(0), player.getCurrentMove());

        player.setMoveIndex(1);

        assertEquals(0, player.getTurnIndex());
        assertSame(firstTurn.get(1), player.getCurrentMove());
        assertTrue(turnsHeard.isEmpty());
    }

    @Test
    public void theLastMoveOfATurnStartsTheNextPlayersTurn() {
        // Two is one past firstTurn's last index, which triggers the roll-over rather than a read
        // out of range.
        player.setMoveIndex(2);

        assertEquals(1, player.getTurnIndex());
        assertEquals(0, player.getMoveIndex());
        assertEquals(1, player.getPlayerIndex());
        assertSame(secondTurn.get(0), player.getCurrentMove());
        assertEquals(Arrays.asList(1), turnsHeard);
        // The second player's base pays at the start of the second player's turn.
        assertEquals(START_MONEY + MONEY_PER_BASE, second.getAttacksThisTurn());
        assertEquals(START_MONEY, first.getAttacksThisTurn());
    }

    @Test
    public void theReplayEndsAfterItsLastTurn() {
        player.setMoveIndex(2);
        // Turn 1 has one order, so index 1 rolls over to turn 2, past both recorded turns; the
        // player then reports no current turn and no next move, while the listener still hears
        // turn 2.
        player.setMoveIndex(1);

        assertEquals(2, player.getTurnIndex());
        assertFalse(player.hasNextTurn());
        assertFalse(player.hasNextMove());
        assertNull(player.getCurrentTurn());
        assertEquals(Arrays.asList(1, 2), turnsHeard);
        // The first player owns no base: no income.
        assertEquals(START_MONEY, first.getAttacksThisTurn());
    }
}
