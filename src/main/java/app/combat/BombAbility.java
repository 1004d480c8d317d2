/*
 * Runs a one-shot special action for a unit of race 2 and type 21. Activating it with no point,
 * carrier or target reaches performOn through UnitAction.tryActivate. performOn records an order
 * of kind 8 with endX 17 at the unit's cell, marks the unit busy and notifies the board. All five
 * targeting queries answer false, so the action never offers a map cell. clearAnimation frees the
 * selected unit and ends the turn while that recorded order is still pending. replayAction
 * rebuilds the action and its strike from a recorded order list.
 */
package app.combat;

import java.util.ArrayList;

import app.api.ArmyState;
import app.api.AttackType;
import app.api.GameObject;
import app.api.GameResourceIds;
import app.api.MapData;
import app.api.MovableUnit;
import app.api.UnitOrder;
import app.api.UnitStats;
import app.screens.GameBoard;

public class BombAbility extends UnitAction {

    public BombAbility(GameBoard game) {
        super(game);
    }


    /**
     * Returning false here and in the next two overrides means no cell is ever offered as a move
     * or strike destination for this action.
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
        // When UnitAction.tryActivate reports failure (null unit, or handleBlocked refusing), the
        // board's modificator is cleared and cancelled so the board leaves this mode.
        boolean result = super.tryActivate(unit, point, carrier, target);
        if (!result) { game.clearModificator(); game.cancelModificator(); }
        return result;
    }

    @Override
    public void clearAnimation() {
        // Requires a selected unit; its state is reset and actionState returns to 0, which lets
        // canActivate accept it again.
        MovableUnit source = game.getSelectedUnit();
        source.state.reset();
        source.state.actionState = 0;
        UnitOrder pending = game.getPendingEvent();
        // The turn ends only when the pending event is the kind 8 / endX 17 order that performOn
        // recorded.
        if (pending != null && pending.kind == 8 && pending.endX == 17) game.onTurnEnd();
    }


    @Override
    public String getTitle() {
        return game.getActivity().getString(GameResourceIds.bombAbilityTitle);
    }


    @Override
    public int getPower(MovableUnit unit) {
        return 0;
    }


    @Override
    public int getCost() {
        return 0;
    }


    @Override
    protected void performOn(MovableUnit unit, MovableUnit carrier) {
        // super.performOn already refreshes the view and calls executeAt once; executeAt runs
        // again at the end of this method, after the order is recorded.
        super.performOn(unit, carrier);
        UnitOrder placeOrder = new UnitOrder();
        // Column and row are narrowed to byte, and replayAction later finds the unit again from
        // these stored values.
        placeOrder.targetX = (byte) unit.getColumn();
        placeOrder.targetY = (byte) unit.getRow();
        placeOrder.endX = 17;
        placeOrder.kind = 8;
        game.onPlaceSet(placeOrder);
        UnitStats clone = unit.state.cloneStats();
        clone.minRange = 1;
        clone.maxRange = 2;
        clone.productionTime = 120;
        clone.armor = 120;
        clone.evasion = 120;
        clone.visibility = 120;
        clone.speed = 120;
        clone.indirect = true;
        clone.attackType = AttackType.Bomb;
        // actionState 3 blocks a second activation: canActivate wants 0, and
        // UnitAction.tryActivate only calls performOn at 0, until clearAnimation resets it.
        unit.state.actionState = 3;
        executeAt(unit, carrier);
    }


    @Override
    public boolean canActivate(MovableUnit unit) {
        if (unit == null) return false;
        // Beyond the unit's race, type, remaining moves and idle state, the board must be in its
        // default mode, allow multi-select and have no move pending.
        return unit.state.race == 2 && unit.state.type == 21 && unit.state.movesLeft > 0 &&
                unit.state.actionState == 0 && game.isDefaultActive() &&
                game.allowsMultiSelect() && !game.isMovePending();
    }


    /**
     * Returns the index of the first order not consumed, or orderIndex unchanged when the order
     * there is not kind 8 / endX 17. Example from index 0 over [8/17, 9, 14 at the unit's cell, 9
     * with targetX 4, 9 with targetX 2, 1]: performOn runs, index 1 is skipped as kind 9, index 2
     * plays the strike, index 3 applies damage, index 4 is consumed without effect, and the kind 1
     * order at index 5 stops the loop, so 5 is returned.
     */
    @Override
    public int replayAction(ArrayList<UnitOrder> orders, int orderIndex, ArmyState state) {
        UnitOrder order = orders.get(orderIndex);
        ListStepper stepper = game.getCursor();
        if (order.kind == 8 && order.endX == 17) {
            // Relies on a unit existing at the recorded cell, because performOn dereferences it.
            MovableUnit unit = (MovableUnit) state.hitTestUnit(order.targetX, order.targetY, null);
            performOn(unit, null);
            orderIndex++;
            // Reads the next order without a size check, so at least one order must follow the
            // kind 8 one; a kind 1 order from the unit's own cell is then advanced through the
            // board's cursor.
            order = orders.get(orderIndex);
            if (order.kind == 1 && order.targetX == unit.state.column && order.targetY == unit.state.row)
                { orderIndex = stepper.step(orders, orderIndex); order = orders.get(orderIndex); }
            // Skip follow-up orders of kind 9 before the strike order
            while (order.kind == 9 && ++orderIndex < orders.size()) { order = orders.get(orderIndex); }
            // The strike counts only if it starts at the unit's own cell; its endX and endY name
            // the cell whose map object receives the assault animation.
            if (order.kind == 14 && order.targetX == unit.state.column && order.targetY == unit.state.row) {
                int count = orders.size();
                GameObject target = game.getRenderer().getMapDrawer().hitTestUnit(order.endX, order.endY, null);
                AssaultAction.playAssaultAnimation(game, target);
                orderIndex++;
                // Apply the damage orders that follow the strike
                while (orderIndex < count) {
                    UnitOrder nextOrder = orders.get(orderIndex);
                    if (nextOrder.kind != 9) break;
                    // Only kind 9 orders with targetX 4 apply damage: endX and endY locate the
                    // victim, and targetY is the value passed to game.damage, with this unit as
                    // the source.
                    if (nextOrder.targetX == 4) {
                        MovableUnit nextUnit = game.getCellAt(nextOrder.endX, nextOrder.endY);
                        game.damage(nextUnit, nextOrder.targetY, unit, true);
                    }
                    orderIndex++;
                }
            }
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
