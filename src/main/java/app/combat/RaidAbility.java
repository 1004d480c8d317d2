/*
 * Provides a follow-up launch step that can be chosen only while a NuclearBombAction is the
 * board's modificator. A bare activation only reports the unit's cell move to the board. An
 * activation with a point runs UnitAction.tryActivate without a carrier, and on success switches
 * the board to a DropBombAction. clearAnimation finishes the move and ends the turn when the
 * pending event is kind 8 with endX 13. replayAction delegates recorded moves of a race 2, type 11
 * unit to the base controller.
 */
package app.combat;

import java.util.ArrayList;

import app.api.ArmyState;
import app.api.GameObject;
import app.api.GameResourceIds;
import app.api.MovableUnit;
import app.api.UnitOrder;
import app.screens.GameBoard;

public class RaidAbility extends UnitAction {

    public RaidAbility(GameBoard game) {
        super(game);
    }



    @Override
    public boolean tryActivate(MovableUnit unit, GameObject point, MovableUnit carrier, MovableUnit target) {
        // A bare activation bypasses performOn in the base class and only calls onCellMoved.
        if (point == null && carrier == null && target == null) {
            game.onCellMoved(unit, target, unit.state.race, unit.state.type);
            return true;
        }
        // The carrier argument is discarded, so the base activation always sees null.
        boolean result = super.tryActivate(unit, point, null, target);
        // The hand-off to DropBombAction needs a successful result, a unit and a point.
        if (result && unit != null && point != null) {
            game.setModificator(new DropBombAction(game));
            game.onCellMoved(unit, target, unit.state.race, unit.state.type);
        }
        return result;
    }

    @Override
    public void clearAnimation() {
        // finishMove runs before the turn-end check for the kind 8 / endX 13 order.
        super.clearAnimation();
        UnitOrder pending = game.getPendingEvent();
        if (pending != null && pending.kind == 8 && pending.endX == 13) game.onTurnEnd();
    }


    @Override
    public boolean needsConfirm() {
        return false;
    }


    @Override
    public String getTitle() {
        // Uses the same title resource as the launcher action.
        return game.getActivity().getString(GameResourceIds.launchAbilityTitle);
    }

    @Override
    public boolean canActivate(MovableUnit unit) {
        // Available only while the board's modificator is a NuclearBombAction.
        return unit != null && game.getModificator() instanceof NuclearBombAction;
    }


    @Override
    public int replayAction(ArrayList<UnitOrder> orders, int orderIndex, ArmyState state) {
        UnitOrder order = orders.get(orderIndex);
        // Delegates only for kind 1 orders of a race 2 army whose unit at the recorded cell has
        // type 11.
        if (order.kind == 1 && state.getRace() == 2) {
            MovableUnit unit = (MovableUnit) state.hitTestUnit(order.targetX, order.targetY, null);
            if (unit != null && unit.state.type == 11) return super.replayAction(orders, orderIndex, state);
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
