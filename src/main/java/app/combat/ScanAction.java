package app.combat;

import java.util.ArrayList;

import app.api.ArmyState;
import app.api.GameObject;
import app.api.MovableUnit;
import app.api.UnitOrder;
import app.screens.GameBoard;

/**
 * The special-mode order kind 8 with endX 14. The codes of the special modes follow the order of
 * the actions in the board's list (13 the nuclear bomb, 15 the blast), and 14 is the one code
 * between them that no action records; this action stands between them in the list, next to the
 * impulse strike (ChainShotRule) whose order kind no other action replays.
 * <p>
 * Open question: no unit preset, ability, button text or number in the code names which unit uses
 * this mode or what it changes, so no unit is offered it on the board; a replay accepts its order
 * without changing the unit.
 */
public class ScanAction extends BaseAction {
	public static final int MARKER = 14;

	public ScanAction(GameBoard game) {
		super(game);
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
		if (order.kind == 8 && order.endX == MARKER) {
			index++;
		}
		return index;
	}
}
