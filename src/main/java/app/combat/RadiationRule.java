package app.combat;

import java.util.ArrayList;

import app.api.ArmyState;
import app.api.GameObject;
import app.api.Hazard;
import app.api.MovableUnit;
import app.api.UnitOrder;
import app.screens.GameBoard;

/**
 * Decontamination in a replay: a race-2 Bulldozer (type 9) or Condor (type 20) that moves onto a
 * radiated cell clears the radiation there, the rule GameScreen.applyRadiation applies to them at
 * the end of a turn (they take no damage and the effect goes). The replay applies radiation damage
 * and decay per round itself; this rule removes the hazard when such a unit's move reaches it.
 * The move order is left for the other actions, so the move itself is replayed as usual.
 */
public class RadiationRule extends BaseAction {
	public static final int BULLDOZER = 9;
	public static final int CONDOR = 20;

	public RadiationRule(GameBoard game) {
		super(game);
	}

	/**
	 * Replay only: nothing is added to the bar.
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

	public static boolean clearsRadiation(MovableUnit unit) {
		return unit != null && unit.state.race == 2
				&& (unit.state.type == BULLDOZER || unit.state.type == CONDOR);
	}

	@Override
	public int replayAction(ArrayList<UnitOrder> orders, int index, ArmyState army) {
		UnitOrder order = orders.get(index);
		if (order.kind == 1 || order.kind == 6) {
			MovableUnit unit = (MovableUnit) army.hitTestUnit(order.targetX, order.targetY, null);
			if (clearsRadiation(unit)
					&& game.getGameState().findStroke(order.endX, order.endY, Hazard.HazardKind.Radiation) != null) {
				game.removeHazards(order.endX, order.endY, Hazard.HazardKind.Radiation);
			}
		}
		return index;
	}
}
