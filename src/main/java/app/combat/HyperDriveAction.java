/*
 * Hyper drive is offered from a menu entry to a unit that still has its full move count (movesLeft
 * equal to stats.kind), has no cooldown and has the ability. prepareSelection records a kind 8,
 * endX 3 order at the selected unit's cell. performOn clears per-turn stats, sets hp to 33 on the
 * cloned stats and cooldown to 3, then calls executeAt. clearAnimation ends the turn while such an
 * order is pending, and replayAction re-runs performOn for it.
 */
package app.combat;

import java.util.ArrayList;

import app.api.ArmyState;
import app.api.GameObject;
import app.api.GameResourceIds;
import app.api.MovableUnit;
import app.api.UnitOrder;
import app.api.UnitStats;
import app.screens.GameBoard;

public class HyperDriveAction extends UnitAction {
	public HyperDriveAction(GameBoard game) {
		super(game);
	}

	@Override
	public void execute(int manhattanDistance, int targetX, int targetY, int targetIndex) {
		// Choosing the menu item makes this the modificator, activates it for the selected unit
		// and ends the action.
		Runnable mediator = new Runnable() {
			@Override
			public void run() {
				game.setModificator(HyperDriveAction.this);
				MovableUnit unit = game.getSelectedUnit();
				tryActivate(unit, null, null, null);
				game.endAction();
			}
		};
		game.getTurnTimer().addItem(getTitle(), mediator);
	}

	@Override
	public void clearAnimation() {
		super.clearAnimation();
		UnitOrder event = game.getPendingEvent();
		// The turn ends only if the pending order is this action's kind 8, endX 3 order.
		if (event != null && event.kind == 8 && event.endX == 3) {
			game.onTurnEnd();
		}
	}

	@Override
	public String getTitle() {
		return game.getActivity().getString(GameResourceIds.hyperDrive);
	}

	@Override
	protected void performOn(MovableUnit unit, MovableUnit selected) {
		super.performOn(unit, selected);
		UnitStats stats = unit.state.cloneStats();
		stats.hasMoved = false;
		stats.shotsFired = 0;
		stats.counterBonus = 0;
		stats.armorBonus = 0;
		stats.attackBonus = 0;
		stats.shieldBonus = 0;
		unit.state.lastTarget = -1;
		stats.repairRate = 0;
		stats.hp = 33;
		unit.state.cooldown = 3;
		executeAt(unit, selected);
	}

	@Override
	public boolean canActivate(MovableUnit unit) {
		if (unit == null) { return false; }
		return unit.state.getStats().hasAbility(UnitStats.Ability.HyperDrive) && game.allowsMultiSelect()
			&& !game.isMovePending() && unit.state.movesLeft == unit.state.getStats().kind
				&& unit.state.cooldown == 0;
	}

	@Override
	public int replayAction(ArrayList<UnitOrder> events, int pos, ArmyState army) {
		UnitOrder event = events.get(pos);
		// Other events return pos unchanged.
		if (event.kind == 8 && event.endX == 3) {
			MovableUnit unit = (MovableUnit)army.hitTestUnit(event.targetX, event.targetY, null);
			performOn(unit, null);
			pos++;
		}
		return pos;
	}

	@Override
	protected void prepareSelection() {
		super.prepareSelection();
		GameObject selected = game.getSelectedUnit();
		UnitOrder event = new UnitOrder();
		event.targetX = (byte)selected.getColumn();
		event.targetY = (byte)selected.getRow();
		event.endX = 3;
		event.kind = 8;
		game.onPlaceSet(event);
	}
}
