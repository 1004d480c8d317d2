/*
 * Controls plain movement for a race 2, type 11 unit. execute queues the action on the turn timer
 * only while the selection is not finished. A successful activation at a point switches the board
 * to a SpecialUnitMode. canActivate refuses while this action or any of six follow-up modes is the
 * board's modificator. That rule keeps movement from taking over a special action already in
 * progress. Its empty clearAnimation means no move finishing, state reset or turn end happens when
 * an animation clears.
 */
package app.combat;

import android.util.Log;

import java.util.ArrayList;

import app.api.ArmyState;
import app.api.GameObject;
import app.api.GameResourceIds;
import app.api.MovableUnit;
import app.api.UnitOrder;
import app.screens.GameBoard;

public class MoveAbility extends UnitAction {

    public MoveAbility(GameBoard game) {
        super(game);
    }


    @Override
    public boolean isReachable(MovableUnit unit, int column, int row) {
        return super.isReachable(unit, column, row);
    }


    @Override
    public void execute(int column, int row, int targetColumn, int targetRow) {
        // Once the selection is done, no timer item is queued.
        if (!isSelectionDone()) super.execute(column, row, targetColumn, targetRow);
    }

    @Override
    public boolean tryActivate(MovableUnit unit, GameObject point, MovableUnit carrier, MovableUnit target) {
        // Any carrier is dropped before the base activation runs, so movement never carries
        // another unit.
        boolean result = super.tryActivate(unit, point, null, target);
        // The switch to SpecialUnitMode happens only on a successful activation with a point while
        // the selection is still open.
        if (result && unit != null && point != null && !this.isSelectionDone()) {
            game.setModificator(new SpecialUnitMode(game));
            game.onCellMoved(unit, target, unit.state.race, unit.state.type);
        }
        return result;
    }

    @Override
    public void clearAnimation() {
    }


    @Override
    public boolean needsConfirm() {
        return false;
    }


    @Override
    public String getTitle() {
        return game.getActivity().getString(GameResourceIds.moveAbilityTitle);
    }

    @Override
    public boolean canActivate(MovableUnit unit) {
        if (unit == null) return false;
        BaseAction mod = game.getModificator();
        // Both reads of the modificator must show neither this action nor any of SpecialUnitMode,
        // BuildAbility, LauncherAbility, AssaultAction, RaidAbility or DropBombAction. No move may
        // be pending on the board either.
        return unit.state.race == 2 && unit.state.type == 11 && unit.state.movesLeft > 0 &&
                game.getModificator() != this && !game.isMovePending() &&
                !(mod instanceof SpecialUnitMode) && !(mod instanceof BuildAbility) &&
                !(mod instanceof LauncherAbility) && !(mod instanceof AssaultAction) &&
                !(mod instanceof RaidAbility) && !(mod instanceof DropBombAction);
    }


    @Override
    public int replayAction(ArrayList<UnitOrder> orders, int orderIndex, ArmyState state) {
        UnitOrder order = orders.get(orderIndex);
        // Handles kind 1 and kind 6 orders, but only in a race 2 army.
        if (state.getRace() == 2 && (order.kind == 1 || order.kind == 6)) {
            MovableUnit movingUnit = (MovableUnit) state.hitTestUnit(order.targetX, order.targetY, null);
            if (movingUnit == null) {
                // A missing unit is logged and the order is left unconsumed rather than treated as
                // an error.
                Log.e("Strategium", "Moving unit not found at (" + order.targetX + ", " + order.targetY + ")");
                return orderIndex;
            }
            // Units of any type other than 11 fall through and return orderIndex unchanged.
            if (movingUnit.state.type == 11) {
                return super.replayAction(orders, orderIndex, state);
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
