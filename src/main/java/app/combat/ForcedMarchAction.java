/*
 * Forced march gives a unit one extra move and puts it on cooldown. performOn raises movesLeft by
 * one, clears per-turn stats, increases stats.kind, sets cooldown to 3 and records a kind 8, endX
 * 0 order at the selected unit's cell. When the animation is cleared, finishEffect handles a
 * pending order of that kind: it resets the unit's state, takes one move back, sets cooldown to 0
 * and passes the order to completeMove. replayAction re-runs performOn for a recorded order.
 */
package app.combat;

import java.util.ArrayList;

import app.api.ArmyState;
import app.api.GameObject;
import app.api.GameResourceIds;
import app.api.MovableUnit;
import app.api.UnitInstance;
import app.api.UnitOrder;
import app.api.UnitStats;
import app.screens.GameBoard;

public class ForcedMarchAction extends UnitAction {

	public ForcedMarchAction(GameBoard game) {
		super(game);
	}

	@Override
	public void clearAnimation() {
		MovableUnit unit = game.getSelectedUnit();
		if (unit != null) {
			finishIfAt(unit);
			finishEffect(unit);
		}
	}

	@Override
	public String getTitle() {
		return game.getActivity().getString(GameResourceIds.forcedMarch);
	}

	@Override
	protected void performOn(MovableUnit unit, MovableUnit selected) {
		super.performOn(unit, selected);
		// The fields are cleared on the object returned by cloneStats, and kind is raised by one
		// on that same object.
		UnitStats stats = unit.state.cloneStats();
		stats.hasMoved = false;
		stats.shotsFired = 0;
		stats.counterBonus = 0;
		stats.armorBonus = 0;
		stats.attackBonus = 0;
		stats.shieldBonus = 0;
		stats.kind++;
		UnitInstance instance = unit.state;
		instance.movesLeft++;
		instance.lastTarget = -1;
		stats.repairRate = 0;
		instance.cooldown = 3;
		game.onCellMoved(unit, null, instance.race, instance.type);
		// The recorded cell is the one of the game's selected unit, which need not be the unit
		// passed in.
		GameObject selectedUnit = game.getSelectedUnit();
		UnitOrder order = new UnitOrder();
		order.targetX = (byte)selectedUnit.getColumn();
		order.targetY = (byte)selectedUnit.getRow();
		order.endX = 0;
		order.kind = 8;
		game.onPlaceSet(order);
	}

	@Override
	public boolean canActivate(MovableUnit unit) {
		if (unit == null) { return false; }
		// terrain 21 does not allow a forced march
		return unit.state.getStats().hasAbility(UnitStats.Ability.ForcedMarch) && unit.state.cooldown == 0
			&& game.allowsMultiSelect() && !game.isMovePending() && unit.state.movesLeft > 0 && unit.state.cooldown == 0
				&& game.getMapData().terrainAt(unit.column, unit.row) != 21;
	}

	void finishEffect(MovableUnit unit) {
		UnitOrder event = game.getPendingEvent();
		// Acts only on a pending kind 8 order with endX 0; the event is fetched again when it is
		// handed to completeMove.
		if (event != null && event.kind == 8 && event.endX == 0) {
			unit.state.reset();
			game.onTurnEnd();
			UnitInstance instance = unit.state;
			instance.movesLeft--;
			instance.cooldown = 0;
			game.clearSelection();
			completeMove(unit, game.getPendingEvent());
			game.resetModificator(true);
		}
	}

	@Override
	public int replayAction(ArrayList<UnitOrder> events, int pos, ArmyState army) {
		UnitOrder event = events.get(pos);
		// Any other event is left for another action and pos is returned unchanged.
		if (event.kind == 8 && event.endX == 0) {
			MovableUnit unit = (MovableUnit)army.hitTestUnit(event.targetX, event.targetY, null);
			performOn(unit, null);
			pos++;
		}
		return pos;
	}

	@Override
	protected void prepareSelection() {
		super.prepareSelection();
	}
}
