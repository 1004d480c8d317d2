package app.combat;

import java.util.ArrayList;
import java.util.Date;

import org.robolectric.Robolectric;

import com.online.strategium.MainActivity;

import app.api.ArmyState;
import app.api.EditableGame;
import app.api.GameObject;
import app.api.GameRenderer;
import app.api.MapData;
import app.api.MapOverlay;
import app.api.MovableUnit;
import app.api.UnitOrder;
import app.screens.GameBoard;
import app.ui.AnimationRunner;

/**
 * The board the actions run on in these tests: app.screens.GameBoard with the real renderer, two
 * race-2 armies (player 7, whose turn it is, and player 8), the board's own modificator list and
 * its default CombatController, on a plain map. GameScreen's part is kept as small as the actions
 * need: the orders they record are kept in a list, a recorded move stays pending until the turn
 * step confirms it (refreshTurn), and savePosition counts the snapshots. Animations are off.
 */
class CombatBoard extends GameBoard implements EditableGame {
    static final int ME = 7;
    static final int ENEMY = 8;
    static final int RACE = 2;
    static final int MILITIA = 0;
    static final int JUMPER = 3;
    static final int HELICOPTER = 4;
    static final int ARTILLERY = 5;
    static final int BULLDOZER = 9;
    static final int HUNTER = 13;

    final MapOverlay record = new MapOverlay();
    final MapData map = new MapData();
    final ArrayList<UnitOrder> orders = new ArrayList<UnitOrder>();
    final ArrayList<String> refused = new ArrayList<String>();
    final ArmyState mine;
    final ArmyState enemy;
    boolean movePending;
    int snapshots;
    private final GameRenderer renderer;

    CombatBoard(int width, int height) {
        super(Robolectric.buildActivity(MainActivity.class).get(), ME);
        map.width = width;
        map.height = height;
        map.mapData = new byte[width * height];
        record.shapes = new ArrayList();
        renderer = new GameRenderer(this, record, false, null, null, null);
        renderer.onSurfaceChanged(null, 800, 480);
        renderer.setMapData(map);
        ArmyState[] armies = takeUnits(2);
        mine = armies[0];
        enemy = armies[1];
        mine.setPlayerId(ME);
        mine.setRace(RACE);
        enemy.setPlayerId(ENEMY);
        enemy.setRace(RACE);
    }

    /**
     * A unit of the race-2 roster at full health with its moves for the turn.
     */
    MovableUnit place(ArmyState army, int column, int row, int type) {
        MovableUnit unit = (MovableUnit) army.addUnit(column, row, type, army.objectCount());
        unit.state.health = 100;
        unit.state.movesLeft = unit.state.getStats().kind;
        return unit;
    }

    /**
     * After the units are placed: the renderer builds its layers and the board its actions, with
     * the default CombatController active.
     */
    CombatBoard start() {
        renderer.advanceTurn();
        initModificators();
        resetModificator(true);
        return this;
    }

    <T extends BaseAction> T action(Class<T> type) {
        for (Object action : modificators) {
            if (type.isInstance(action)) {
                return type.cast(action);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " in the board's list");
    }

    GameObject cell(int column, int row) {
        return renderer.getMapDrawer().hitTestUnit(column, row, null);
    }

    static UnitOrder order(int kind, int targetX, int targetY, int endX, int endY) {
        UnitOrder order = new UnitOrder();
        order.kind = (byte) kind;
        order.targetX = (byte) targetX;
        order.targetY = (byte) targetY;
        order.endX = (byte) endX;
        order.endY = (byte) endY;
        return order;
    }

    int modificatorCount() {
        return modificators.size();
    }

    UnitOrder last() {
        return orders.isEmpty() ? null : orders.get(orders.size() - 1);
    }

    int money() {
        return mine.getAttacksThisTurn();
    }

    // ---------------------------------------------------------------- GameScreen's part

    @Override
    public void onPlaceSet(UnitOrder order) {
        orders.add(order);
    }

    @Override
    public UnitOrder getPendingEvent() {
        return last();
    }

    @Override
    public void onTurnEnd() {
        if (!orders.isEmpty()) {
            orders.remove(orders.size() - 1);
        }
    }

    @Override
    public boolean isMovePending() {
        return movePending;
    }

    @Override
    public boolean acceptsCommand(String command) {
        return !refused.contains(command);
    }

    /**
     * Player 7's turn.
     */
    @Override
    public boolean allowsMultiSelect() {
        return true;
    }

    @Override
    public void savePosition() {
        snapshots++;
    }

    @Override
    public void moveSelectedTo(GameObject target, boolean record, int type) {
        MovableUnit unit = getSelectedUnit();
        if (record && unit != null) {
            onPlaceSet(order(getActiveOrDefaultModificator().isSelectionDone() ? 6 : type,
                    unit.getColumn(), unit.getRow(), target.getColumn(), target.getRow()));
        }
        super.moveSelectedTo(target, record, type);
        movePending = record;
    }

    /**
     * Confirms the pending move: the unit that made it has used one of its moves.
     */
    @Override
    public void refreshTurn(boolean refresh) {
        if (!movePending) {
            return;
        }
        movePending = false;
        for (int i = orders.size() - 1; i >= 0; i--) {
            UnitOrder move = orders.get(i);
            if (move.kind == 1 || move.kind == 6 || move.kind == 7) {
                MovableUnit unit = getCellAt(move.endX, move.endY);
                if (unit != null) {
                    unit.state.movesLeft--;
                }
                return;
            }
        }
    }

    @Override
    public GameRenderer getRenderer() {
        return renderer;
    }

    @Override
    public MapData getMapData() {
        return map;
    }

    @Override
    public MapOverlay getGameState() {
        return record;
    }

    @Override
    public void clearHighlights() {
        renderer.clearHighlights();
    }

    @Override
    public boolean isAnimationEnabled() {
        return false;
    }

    @Override
    public AnimationRunner getAnimator() {
        return null;
    }

    @Override
    public int getCurrentPlayerIndex() {
        return 0;
    }

    @Override
    public Date getStartDate() {
        return new Date();
    }

    @Override
    public boolean onTap(float x, float y) {
        return false;
    }

    @Override
    public void onScroll(float x, float y, float dx, float dy) {
    }

    @Override
    public void onPress(float x, float y) {
    }

    @Override
    public void onFrameDone() {
    }

    @Override
    public void zoom(float factor) {
    }

    @Override
    public void zoom(float factor, boolean render) {
    }

    @Override
    public void requestRedraw() {
    }

    @Override
    public void display(boolean refresh) {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }
}
