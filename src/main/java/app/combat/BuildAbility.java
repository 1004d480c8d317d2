/*
 * Runs a one-shot build action for a unit of race 2 and type 11, following the same pattern as the
 * bomb action with a different order code. Activation through UnitAction.tryActivate reaches
 * performOn. performOn records an order of kind 8 with endX 12 at the unit's cell, sets
 * actionState to 3 and notifies the board. The action offers no reachable cell or strike target.
 * clearAnimation frees the selected unit and ends the turn while that recorded order is pending,
 * and replayAction repeats performOn for a recorded order.
 */
package app.combat;

import java.util.ArrayList;

import app.api.ArmyState;
import app.api.GameObject;
import app.api.GameResourceIds;
import app.api.MapData;
import app.api.MovableUnit;
import app.api.UnitOrder;
import app.api.UnitStats;
import app.screens.GameBoard;

public class BuildAbility extends UnitAction {

    public BuildAbility(GameBoard game) {
        super(game);
    }


    /**
     * This and the next two overrides answer false, so the action never offers a destination or
     * strike cell.
     */
    @Override
    public boolean isReachable(MovableUnit unit, int column, int row) {
        return false;
    }

    @Override
    public boolean canStrike(MovableUnit attacker, int column, int row, boolean checkAbility, MapData mapData) {
        return false;
    }

    @Override
    public boolean canReachPoint(MovableUnit unit, GameObject point) {
        return false;
    }


    @Override
    public boolean tryActivate(MovableUnit unit, GameObject point, MovableUnit carrier, MovableUnit target) {
        // If the base activation fails, the current modificator is cleared and cancelled so the
        // board drops out of build mode.
        boolean result = super.tryActivate(unit, point, carrier, target);
        if (!result) { game.clearModificator(); game.cancelModificator(); }
        return result;
    }

    @Override
    public void clearAnimation() {
        MovableUnit source = game.getSelectedUnit();
        // Resetting the state and returning actionState to 0 undoes the busy mark set in
        // performOn, so canActivate can succeed again.
        source.state.reset();
        source.state.actionState = 0;
        UnitOrder pending = game.getPendingEvent();
        // Only the kind 8 / endX 12 order recorded by performOn triggers the end of the turn.
        if (pending != null && pending.kind == 8 && pending.endX == 12) game.onTurnEnd();
    }


    @Override
    public String getTitle() {
        return game.getActivity().getString(GameResourceIds.buildAbilityTitle);
    }


    @Override
    public int getPower(MovableUnit unit) {
        return 0;
    }


    @Override
    protected void performOn(MovableUnit unit, MovableUnit carrier) {
        // The view is refreshed and executeAt is called by super.performOn, then executeAt is
        // called a second time at the end of this method.
        super.performOn(unit, carrier);
        UnitOrder placeOrder = new UnitOrder();
        // The coordinates are stored as bytes; replayAction looks the unit up from these same
        // values.
        placeOrder.targetX = (byte) unit.getColumn();
        placeOrder.targetY = (byte) unit.getRow();
        placeOrder.endX = 12;
        placeOrder.kind = 8;
        game.onPlaceSet(placeOrder);
        UnitStats clone = unit.state.cloneStats();
        clone.minRange = 1;
        clone.maxRange = 2;
        clone.productionTime = 150;
        clone.armor = 0;
        clone.evasion = 0;
        clone.visibility = 0;
        clone.speed = 0;
        clone.indirect = true;
        // actionState 3 marks the unit as busy; canActivate and the no-argument branch of
        // UnitAction.tryActivate both require 0.
        unit.state.actionState = 3;
        executeAt(unit, carrier);
    }


    @Override
    public boolean canActivate(MovableUnit unit) {
        if (unit == null) return false;
        // Requires race 2, type 11, moves left and an idle unit, plus a board in its default mode
        // that allows multi-select and has no move pending.
        return unit.state.race == 2 && unit.state.type == 11 && unit.state.movesLeft > 0 &&
                unit.state.actionState == 0 && game.isDefaultActive() &&
                game.allowsMultiSelect() && !game.isMovePending();
    }


    @Override
    public int replayAction(ArrayList<UnitOrder> orders, int orderIndex, ArmyState state) {
        UnitOrder order = orders.get(orderIndex);
        // Consumes exactly one order when it is kind 8 with endX 12; it finds the unit at the
        // stored cell, which must hold one, and returns the next index. Any other order is left
        // for other actions, and the index is returned unchanged.
        if (order.kind == 8 && order.endX == 12) {
            MovableUnit unit = (MovableUnit) state.hitTestUnit(order.targetX, order.targetY, null);
            performOn(unit, null);
            return orderIndex + 1;
        }
        return orderIndex;
    }


    @Override
    public boolean isValidTarget(MovableUnit attacker, int targetCol, int targetRow, int targetOwner, ArmyState state) {
        return false;
    }

    @Override
    protected boolean canAttackInRange(MovableUnit attacker, MovableUnit target) {
        return false;
    }
}
