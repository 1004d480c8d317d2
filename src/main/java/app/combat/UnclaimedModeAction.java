package app.combat;

import java.util.ArrayList;

import app.api.ArmyState;
import app.api.GameObject;
import app.api.MovableUnit;
import app.api.UnitOrder;
import app.screens.GameBoard;

/**
 * A special mode (order kind 8) whose code no unit, ability, button text or number in the code
 * claims (ScanAction, BombRule): no unit is offered it on the board, and a replay accepts its
 * order without changing the unit.
 */
abstract class UnclaimedModeAction extends BaseAction {
	private final int marker;

	UnclaimedModeAction(GameBoard game, int marker) {
		super(game);
		this.marker = marker;
	}

	/**
	 * No unit offers the mode, so nothing is added to the bar.
	 */
	@Override
	public void execute(int column, int row, int targetColumn, int targetRow) {
	}

	@Override
	public boolean canActivate(MovableUnit unit) {
		return false;
	}

	@Override
	public boolean tryActivate(MovableUnit unit, GameObject point, MovableUnit own, MovableUnit enemy) {
		return false;
	}

	@Override
	public int replayAction(ArrayList<UnitOrder> orders, int index, ArmyState army) {
		UnitOrder order = orders.get(index);
		if (order.kind == 8 && order.endX == marker) {
			index++;
		}
		return index;
	}
}
