/*
 * Replaces a unit of race 2 and type 9 that stands on terrain 0 or 2 with a unit of type 15 on the
 * same cell. The new unit keeps health, effects level, race and owner, and is left with no moves.
 * tryActivate first records a kind 8, endX 10 order at the unit's cell, then swaps the unit in its
 * owner's army and clears the selection. replayAction makes the same swap in the replayed army for
 * such an order.
 */
package app.combat;

import java.util.ArrayList;

import app.api.ArmyState;
import app.api.GameObject;
import app.api.GameResourceIds;
import app.api.MapData;
import app.api.MovableUnit;
import app.api.UnitInstance;
import app.api.UnitOrder;
import app.screens.GameBoard;

public class TeleportAction extends BaseAction {
	public TeleportAction(GameBoard game) {
		super(game);
	}

	/**
	 * The old unit is removed before its replacement is created on the same cell; its state is
	 * then read through the local reference.
	 */
	private void copyState(MovableUnit src, ArmyState board) {
		board.removeUnit(src);
		UnitInstance instance = src.state;
		MovableUnit unit = (MovableUnit) board.createUnit(src.column, src.row, 15);
		unit.state.health = instance.health;
		unit.state.setLevel(instance.getEffects());
		unit.state.race = instance.race;
		unit.state.movesLeft = 0;
		unit.state.owner = instance.owner;
	}

	@Override
	public void execute(int manhattanDistance, int targetX, int targetY, int targetIndex) {
		Runnable mediator = new Runnable() {
			@Override
			public void run() {
				game.setModificator(TeleportAction.this);
				MovableUnit unit = game.getSelectedUnit();
				tryActivate(unit, null, null, null);
				game.endAction();
			}
		};
		game.getTurnTimer().addItem(getTitle(), mediator);
	}

	@Override
	public boolean tryActivate(MovableUnit selected, GameObject target, MovableUnit opponent, MovableUnit furthest) {
		// canActivate is checked here too, so a direct call with an unfit unit returns false and
		// records nothing.
		if (selected == null || !canActivate(selected)) {
			return false;
		}
		UnitOrder event = new UnitOrder();
		event.targetX = (byte)selected.column;
		event.targetY = (byte)selected.row;
		event.endX = 10;
		event.kind = 8;
		game.onPlaceSet(event);
		// The swap happens in the army of the unit's owner, not necessarily the current player's.
		int n = selected.state.owner;
		ArmyState army = game.getUnitByIndex(n);
		copyState(selected, army);
		game.clearSelection();
		game.cancelModificator();
		return true;
	}

	@Override
	public boolean canActivate(MovableUnit selected) {
		if (selected == null) { return false; }
		MapData map = game.getMapData();
		int terrain = map.terrainAt(selected.getColumn(), selected.getRow());
		UnitInstance instance = selected.state;
		return instance.race == 2 && instance.type == 9
			&& game.allowsMultiSelect() && !game.isMovePending() && instance.movesLeft > 0
				&& (terrain == 2 || terrain == 0);
	}

	@Override
	public int replayAction(ArrayList<UnitOrder> events, int pos, ArmyState army) {
		UnitOrder event = events.get(pos);
		// Other events return pos unchanged.
		if (event.kind == 8 && event.endX == 10) {
			MovableUnit unit = (MovableUnit)army.hitTestUnit(event.targetX, event.targetY, null);
			copyState(unit, army);
			pos++;
		}
		return pos;
	}

	public String getTitle() {
		return game.getActivity().getString(GameResourceIds.teleport);
	}

}
