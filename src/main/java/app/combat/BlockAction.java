package app.combat;

import java.util.ArrayList;

import app.api.ActionType;
import app.api.ArmyState;
import app.api.CostFunction;
import app.api.DistanceCosts;
import app.api.GameObject;
import app.api.GameResourceIds;
import app.api.MapData;
import app.api.MovableUnit;
import app.api.UnitOrder;
import app.api.UnitScoring;
import app.api.UnitStats;
import app.screens.GameBoard;

/**
 * The Jump ability (UnitStats.Ability.Jump, the race-2 Jumper): the unit leaps to an empty cell up
 * to its jump range (UnitStats.jumpRange) away, counted in cells over whatever lies between (units,
 * zones of control, impassable terrain); only the cell it lands on must suit it. The leap is the
 * unit's move and is recorded as a move of kind 7 (ActionType.Jump).
 */
public class BlockAction extends UnitAction {
	public static final int JUMP = ActionType.Jump.ordinal() + 1;

	public BlockAction(GameBoard game) {
		super(game);
	}

	@Override
	public String getTitle() {
		return game.getActivity().getString(GameResourceIds.jump);
	}

	/**
	 * Every cell costs one to cross, so the route is the distance in cells.
	 */
	@Override
	protected CostFunction createSecondaryCache() {
		return new DistanceCosts(game.getMapData());
	}

	/**
	 * Zones of control do not stop a leap.
	 */
	@Override
	protected CostFunction createPrimaryCache() {
		return null;
	}

	@Override
	public int getPower(MovableUnit unit) {
		return unit.state.getStats().jumpRange;
	}

	/**
	 * The recorded move kind.
	 */
	@Override
	protected int getReleaseCount() {
		return JUMP;
	}

	/**
	 * Within range, on an empty cell whose terrain the unit may stand on.
	 */
	@Override
	public boolean isReachable(MovableUnit unit, int column, int row) {
		MapData map = game.getMapData();
		return super.isReachable(unit, column, row) && game.getCellAt(column, row) == null
				&& new UnitScoring(game.getUnits(), map).getMoveCost(unit, column, row) < UnitScoring.BLOCKED;
	}

	@Override
	public boolean tryActivate(MovableUnit unit, GameObject point, MovableUnit carrier, MovableUnit target) {
		boolean result = super.tryActivate(unit, point, carrier, target);
		// After the leap the unit goes on under the default modificator.
		if (result && unit != null && point != null && unit.getColumn() == point.getColumn()
				&& unit.getRow() == point.getRow()) {
			game.cancelModificator();
		}
		return result;
	}

	@Override
	public boolean canActivate(MovableUnit unit) {
		if (unit == null) {
			return false;
		}
		UnitStats stats = unit.state.getStats();
		return stats.hasAbility(UnitStats.Ability.Jump) && stats.jumpRange > 0 && unit.state.movesLeft > 0
				&& unit.state.actionState == 0 && unit.state.cooldown == 0
				&& game.allowsMultiSelect() && !game.isMovePending();
	}

	/**
	 * A leap is a move, so the unit attacks nothing in this mode.
	 */
	@Override
	public boolean isValidTarget(MovableUnit attacker, int column, int row, int cost, ArmyState army) {
		return false;
	}

	@Override
	protected boolean canAttackInRange(MovableUnit attacker, MovableUnit target) {
		return false;
	}

	/**
	 * The unit at the order's start cell lands on its end cell.
	 */
	@Override
	public int replayAction(ArrayList<UnitOrder> events, int pos, ArmyState army) {
		UnitOrder event = events.get(pos);
		if (event.kind == JUMP) {
			MovableUnit unit = (MovableUnit) army.hitTestUnit(event.targetX, event.targetY, null);
			GameObject point = game.getRenderer().getMapDrawer().hitTestUnit(event.endX, event.endY, null);
			if (unit != null && point != null) {
				game.spawnUnit(event.endX, event.endY);
				game.selectUnit(unit);
				game.moveSelectedTo(point, false, JUMP);
				game.applyActivators(unit, event.endX, event.endY);
				game.onCellDestroyed(unit, true);
			}
			pos++;
		}
		return pos;
	}
}
