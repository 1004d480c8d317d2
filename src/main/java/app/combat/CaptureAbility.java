/*
 * Lets a unit capture the map site it stands on. The board can query canActivate, which checks the
 * unit and looks for a shape recorded at the unit's cell in the game state. execute queues
 * tryActivate on the turn timer under the action's title. tryActivate places the unit on its cell,
 * spends one move and closes the current mode. replayAction repeats the placement for recorded
 * kind 5 orders.
 */
package app.combat;

import java.util.ArrayList;

import app.api.ArmyState;
import app.api.GameObject;
import app.api.GameResourceIds;
import app.api.MapCell;
import app.api.MovableUnit;
import app.api.PlayerMapView;
import app.api.UnitOrder;
import app.api.UnitStats;
import app.screens.GameBoard;

public class CaptureAbility extends BaseAction {


    public CaptureAbility(GameBoard game) {
        super(game);
    }


    /**
     * Linear scan of the game state's shapes that returns the first shape at the given cell, or
     * null if none matches; the cost grows with the number of shapes.
     */
    private MapCell findCaptureTarget(int column, int row) {
        ArrayList<MapCell> cells = game.getGameState().shapes;
        int count = cells.size();
        for (int i = 0; i < count; i++) {
            MapCell cell = cells.get(i);
            if (cell.column == column && cell.row == row) return cell;
        }
        return null;
    }


    @Override
    public void execute(final int column, final int row, int targetColumn, int targetRow) {
        // The capture is deferred; when the timer item runs, it acts on whichever unit is selected
        // at that moment, not on the column and row passed here.
        game.getTurnTimer().addItem(getTitle(), new Runnable() {
            @Override
            public void run() {
                tryActivate(game.getSelectedUnit(), null, null, null);
            }
        });
    }

    @Override
    public boolean tryActivate(MovableUnit unit, GameObject point, MovableUnit carrier, MovableUnit target) {
        // When the board refuses the "capture" command, nothing changes, but true is still
        // returned.
        if (!game.acceptsCommand("capture")) return true;
        game.placeUnit(unit.getColumn(), unit.getRow());
        // Each capture costs one move; canActivate refuses units with no moves left, so this does
        // not go below zero through that path.
        unit.state.movesLeft--;
        game.onCellCancelled(unit);
        game.clearModificator();
        game.cancelModificator();
        game.endAction();
        return true;
    }


    @Override
    public boolean canActivate(MovableUnit unit) {
        if (unit == null) return false;
        // Checks run cheapest first and stop at the first failure: the unit needs the capture
        // ability and a remaining move.
        if (!unit.state.getStats().hasAbility(UnitStats.Ability.Capture)) return false;
        if (unit.state.movesLeft <= 0) return false;
        // The lookup passes the unit itself along with its own cell; any unit returned there
        // blocks the capture.
        if (game.getUnits().hitTestUnit(unit.state.column, unit.state.row, unit) != null) return false;
        int column = unit.getColumn();
        int row = unit.getRow();
        // Highlights are cleared as a side effect of every query that gets this far, even when it
        // then answers false.
        game.clearHighlights();
        MapCell cell = findCaptureTarget(column, row);
        if (cell == null) return false;
        cell.getLayer();
        int unitOwnerValue = game.getUnitValue(column, row);
        // Succeeds only when the cell's owner value differs from the unit's owner and the unit's
        // stats carry an effect for the site type. siteType must be a valid ordinal of SiteType,
        // or the array lookup throws.
        return !GameBoard.sameValue(unitOwnerValue, unit.state.owner) &&
                unit.state.getStats().hasEffect(PlayerMapView.SiteType.values()[cell.siteType]);
    }

    public String getTitle() {
        return game.getActivity().getString(GameResourceIds.captureAbilityTitle);
    }


    @Override
    public int replayAction(ArrayList<UnitOrder> orders, int orderIndex, ArmyState state) {
        UnitOrder order = orders.get(orderIndex);
        // A kind 5 order consumes one entry and places a unit at its target cell; any other kind
        // leaves orderIndex unchanged.
        if (order.kind == 5) {
            game.placeUnit(order.targetX, order.targetY);
            orderIndex++;
        }
        return orderIndex;
    }

}
