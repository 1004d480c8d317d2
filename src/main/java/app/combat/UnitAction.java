/*
 * Provides the shared flow for unit actions built on the combat controller. execute queues the
 * action on the turn timer; when the item runs, it makes this action the board's modificator,
 * activates it for the selected unit and ends the action. tryActivate either performs the action
 * directly, ignores a call with no point, or runs the base activation and then asks for
 * confirmation or activates the overlay. clearAnimation runs finishMove, which settles any pending
 * move order and then either frees the unit or keeps this mode active.
 */
package app.combat;

import app.api.GameObject;
import app.api.MovableUnit;
import app.api.OverlayLayer;
import app.api.UnitOrder;
import app.screens.GameBoard;

public abstract class UnitAction extends CombatController {


    public UnitAction(GameBoard game) {
        super(game);
    }


    @Override
    protected boolean hasNoTargetInRange() {
        return false;
    }


    @Override
    public void execute(int column, int row, int targetColumn, int targetRow) {
        game.getTurnTimer().addItem(getTitle(), new Runnable() {
            @Override
            public void run() {
                // The modificator is set before tryActivate, so overrides that check the board's
                // mode see this action.
                game.setModificator(UnitAction.this);
                MovableUnit selected = game.getSelectedUnit();
                tryActivate(selected, null, null, null);
                game.endAction();
            }
        });
    }

    @Override
    public boolean tryActivate(MovableUnit unit, GameObject point, MovableUnit carrier, MovableUnit target) {
        if (unit == null) return false;
        // The no-argument call is the direct activation path; it runs only while the unit's
        // actionState is 0, and actions that set a nonzero actionState block a repeat.
        if (point == null && carrier == null && target == null && unit.state.actionState == 0) {
            performOn(unit, target);
            return true;
        }
        // With no point and any other argument set, or a busy unit, the call is accepted but does
        // nothing.
        if (point == null) return true;
        boolean result = super.tryActivate(unit, point, carrier, target);
        // A failed base activation returns whatever handleBlocked decides, and the confirm and
        // overlay steps below are skipped.
        if (!result) return handleBlocked(unit);
        // Actions needing confirmation notify the board with no unit or carrier; the others
        // activate the overlay layer if the board has one.
        if (this.needsConfirm()) {
            game.onCellMoved(null, null, unit.state.race, unit.state.type);
        } else {
            app.api.GameBoard overlay = game.getOverlayLayer();
            if (overlay != null) overlay.activate();
        }
        return result;
    }

    @Override
    public void clearAnimation() {
        finishMove();
    }


    public boolean needsConfirm() {
        return false;
    }

    /**
     * Before the selection is done, a block drops the mode and reports failure; after it is done,
     * the block is reported as success and the mode stays.
     */
    public boolean handleBlocked(MovableUnit unit) {
        if (!isSelectionDone()) {
            game.clearModificator();
            game.cancelModificator();
            return false;
        }
        return true;
    }


    public abstract String getTitle();


    protected void executeAt(MovableUnit unit, MovableUnit carrier) {
        // Passes the unit's race and type with the cell-moved notification, then informs the
        // listener about the unit.
        game.onCellMoved(unit, carrier, unit.state.race, unit.state.type);
        game.notifyListener(unit);
    }

    private void finishMove() {
        MovableUnit unit = game.getSelectedUnit();
        // With no selected unit, nothing happens, including no turn end.
        if (unit == null) return;
        UnitOrder pending = game.getPendingEvent();
        // A pending move order for this unit's own cell ends the turn first
        if (pending != null && pending.kind == 1 && pending.targetX == unit.column && pending.targetY == unit.row) {
            game.onTurnEnd();
            pending = game.getPendingEvent();
        }
        // An open selection frees the unit (state reset, actionState 0) and clears the selection;
        // a finished one reinstates this action as the modificator and re-notifies the board.
        if (!isSelectionDone()) {
            unit.state.reset();
            unit.state.actionState = 0;
            game.clearSelection();
        } else {
            game.setModificator(this);
            game.onCellMoved(unit, null, unit.state.race, unit.state.type);
        }
        this.completeMove(unit, pending);
    }

    /**
     * Package-private helper that runs finishMove only when a kind 1 order targeting the unit's
     * own cell is pending.
     */
    void finishIfAt(MovableUnit unit) {
        UnitOrder pending = game.getPendingEvent();
        // Uses the same match as finishMove: a move order whose target equals the unit's column and
        // row.
        if (pending != null && pending.kind == 1 && pending.targetX == unit.column && pending.targetY == unit.row) {
            this.finishMove();
        }
    }

    protected void performOn(MovableUnit unit, MovableUnit carrier) {
        // The view is refreshed before executeAt notifies the board and the listener.
        this.updateView();
        this.executeAt(unit, carrier);
    }

}
