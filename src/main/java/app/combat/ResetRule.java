package app.combat;

import java.util.ArrayList;

import app.api.ArmyState;
import app.api.GameObject;
import app.api.MovableUnit;
import app.api.UnitOrder;
import app.screens.GameBoard;

/**
 * The action between the self-removal (StrikeSkill, special mode 11) and the type-11 move
 * (MoveAbility) in the board's list.
 * <p>
 * Open question: unlike its neighbours it has no special-mode code (11 and 12 are both taken), and
 * no unit preset, ability, button text, order kind or number in the code names what it does. No
 * unit is offered it on the board and a replay passes every order on.
 */
public class ResetRule extends BaseAction {

	public ResetRule(GameBoard game) {
		super(game);
	}

	/**
	 * No unit offers it, so nothing is added to the bar.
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
		return index;
	}
}
