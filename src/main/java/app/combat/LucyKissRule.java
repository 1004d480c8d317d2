package app.combat;

import java.util.ArrayList;

import app.api.ArmyState;
import app.api.GameResourceIds;
import app.api.MovableUnit;
import app.api.UnitOrder;
import app.api.UnitStats;
import app.screens.GameBoard;

/**
 * Lucy's Kiss, the ability of the race-2 Artillery: for 10 ore the unit may attack after it moved
 * this turn (AttackAfterMove), so it can move and then fire from range. The tutorial button is
 * "lucyKiss" (steps 50 to 53). Its order is kind 8 with endX 2, recorded at the unit's cell.
 */
public class LucyKissRule extends UnitAction {
	/**
	 * The ore the kiss costs; the bar offers it only with that much money.
	 */
	public static final int COST = 10;
	/**
	 * The endX of its kind 8 order.
	 */
	public static final int MARKER = 2;

	public LucyKissRule(GameBoard game) {
		super(game);
	}

	/**
	 * The button checks the guard, pays the cost and applies the kiss to the selected unit. Replay
	 * applies it through performOn and pays nothing.
	 */
	@Override
	public void execute(int column, int row, int targetColumn, int targetRow) {
		game.getTurnTimer().addItem(getTitle(), new Runnable() {
			@Override
			public void run() {
				press();
			}
		});
	}

	/**
	 * What the button does: unless the guard refuses "lucyKiss", the kiss becomes the modificator
	 * and is applied to the selected unit, which pays for it.
	 */
	void press() {
		if (!game.acceptsCommand("lucyKiss")) {
			return;
		}
		game.setModificator(this);
		MovableUnit selected = game.getSelectedUnit();
		if (selected != null && canActivate(selected)) {
			game.addEnergy(-COST);
		}
		tryActivate(selected, null, null, null);
		game.endAction();
	}

	/**
	 * Cancelled before the unit did anything else: the order is dropped, the unit can no longer
	 * attack after moving and the cost is paid back.
	 */
	@Override
	public void clearAnimation() {
		MovableUnit unit = game.getSelectedUnit();
		if (unit != null) {
			finishIfAt(unit);
			UnitOrder event = game.getPendingEvent();
			if (event != null && event.kind == 8 && event.endX == MARKER) {
				game.onTurnEnd();
				unit.state.getStats().attackAfterMove = false;
				game.addEnergy(COST);
				game.clearSelection();
				game.resetModificator(true);
			}
		}
	}

	@Override
	public String getTitle() {
		return game.getActivity().getString(GameResourceIds.lucyKiss);
	}

	@Override
	public int getCost() {
		return COST;
	}

	@Override
	protected void performOn(MovableUnit unit, MovableUnit target) {
		super.performOn(unit, target);
		UnitStats stats = unit.state.cloneStats();
		stats.attackAfterMove = true;
		UnitOrder order = new UnitOrder();
		order.targetX = (byte) unit.getColumn();
		order.targetY = (byte) unit.getRow();
		order.endX = MARKER;
		order.kind = 8;
		game.onPlaceSet(order);
	}

	/**
	 * A unit with the ability that still has a move, cannot yet attack after moving and has no
	 * move pending.
	 */
	@Override
	public boolean canActivate(MovableUnit unit) {
		if (unit == null) {
			return false;
		}
		UnitStats stats = unit.state.getStats();
		return stats.hasAbility(UnitStats.Ability.LucyKiss) && !stats.attackAfterMove
				&& unit.state.movesLeft > 0 && unit.state.actionState == 0
				&& game.allowsMultiSelect() && !game.isMovePending();
	}

	@Override
	public int replayAction(ArrayList<UnitOrder> events, int pos, ArmyState army) {
		UnitOrder event = events.get(pos);
		if (event.kind == 8 && event.endX == MARKER) {
			MovableUnit unit = (MovableUnit) army.hitTestUnit(event.targetX, event.targetY, null);
			if (unit != null) {
				performOn(unit, null);
			}
			pos++;
		}
		return pos;
	}
}
