package app.combat;

import java.util.ArrayList;

import app.api.ActionType;
import app.api.ArmyState;
import app.api.GameObject;
import app.api.MovableUnit;
import app.api.UnitOrder;
import app.screens.GameBoard;

/**
 * The impulse strike, order kind 12 (ActionType.ImpulseStrike), the one strike kind between the
 * nuclear bomb (kind 11, DropBombAction) and the second nuclear bomb (kind 13, StrikeAction) that
 * no other action replays. Like those strikes it is recorded as the attacker's cell (targetX,
 * targetY) and the struck cell (endX, endY), followed by one kind 9 hit record (targetX 4) per unit
 * hit: targetY is the damage, endX and endY the hit unit's cell.
 * <p>
 * Open question: no unit preset, ability, button text or number in the code names who fires it or
 * how its damage is computed, so no unit is offered it on the board; a replay applies the recorded
 * hits.
 */
public class ChainShotRule extends BaseAction {
	public static final int IMPULSE_STRIKE = ActionType.ImpulseStrike.ordinal() + 1;

	public ChainShotRule(GameBoard game) {
		super(game);
	}

	/**
	 * No unit offers the strike, so nothing is added to the bar.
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
		if (order.kind != IMPULSE_STRIKE) {
			return index;
		}
		MovableUnit attacker = (MovableUnit) army.hitTestUnit(order.targetX, order.targetY, null);
		GameObject cell = game.getRenderer().getMapDrawer().hitTestUnit(order.endX, order.endY, null);
		if (cell != null && game.isAnimationEnabled()) {
			AssaultAction.playAssaultAnimation(game, cell);
		}
		index++;
		// The hit records that follow the strike.
		while (index < orders.size()) {
			UnitOrder hit = orders.get(index);
			if (hit.kind != 9) {
				break;
			}
			if (hit.targetX == 4) {
				MovableUnit unit = game.getCellAt(hit.endX, hit.endY);
				if (unit != null) {
					game.damage(unit, hit.targetY, attacker, true);
				}
			}
			index++;
		}
		return index;
	}
}
