/*
 * Heals the selected unit in place. Its health rises by a production value capped at
 * GameRenderer.defaultHealth, one move is spent, and a kind 4 order at its cell is recorded.
 * Production starts from the unit's repairRate, is multiplied by the healingBonus of each unit of
 * board found on the neighbouring cells, and is tripled on terrains 4, 17 and 18. execute and
 * replayAction set the board and health-label fields before tryActivate runs, so play and replay
 * share one path.
 */
package app.combat;

import java.util.ArrayList;

import app.api.ArmyState;
import app.api.GameObject;
import app.api.GameResourceIds;
import app.api.GameRenderer;
import app.api.MapData;
import app.api.MovableUnit;
import app.api.PathFinder;
import app.api.ShapeLayer;
import app.api.UnitInstance;
import app.api.UnitOrder;
import app.api.EditableGame;
import app.api.LayerGroup;
import app.screens.GameBoard;
import app.ui.ChoiceMenu;

public class ResourceAction extends BaseAction {

	/**
	 * Health label layer that is redrawn after healing; it may be null.
	 */
	private ShapeLayer tracker;
	private ArmyState board;

	public ResourceAction(GameBoard game) {
		super(game);
	}

	private int getProduction(MovableUnit unit) {
		return computeProduction(unit, board, game.getMapData());
	}

	/**
	 * Row parity picks the offset table, which is read as (column, row) delta pairs. For example,
	 * repairRate 2 with two neighbours of healingBonus 2 and 3 on terrain 17 gives 2*2*3*3 = 36. A
	 * single neighbour with healingBonus 0 brings the result to 0.
	 */
	public static int computeProduction(MovableUnit src, ArmyState board, MapData map) {
		int level = src.state.getStats().repairRate;
		int[] offsets = src.state.row % 2 == 0? PathFinder.EVEN_ROW_OFFSETS: PathFinder.ODD_ROW_OFFSETS;
		for (int i = 0; i < offsets.length; i += 2) {
			UnitInstance instance = src.state;
			MovableUnit adjacentUnit = (MovableUnit)board.hitTestUnit(instance.column + offsets[i],
				instance.row + offsets[i + 1], null);
			if (adjacentUnit != null) {
				int multiplier = adjacentUnit.state.getStats().healingBonus;
				level *= multiplier;
			}
		}
		UnitInstance instance = src.state;
		int terrain = map.terrainAt(instance.column, instance.row);
		if (terrain == 4 || terrain == 18 || terrain == 17) {
			level *= 3;
		}
		return level;
	}

	/**
	 * The argument is not read, so every unit has the same cap.
	 */
	public static int getMaxQuantity(UnitInstance unit) {
		return GameRenderer.defaultHealth;
	}

	@Override
	public void execute(int manhattanDistance, int targetX, int targetY, int targetIndex) {
		ChoiceMenu menu = game.getTurnTimer();
		if (menu != null) {
			menu.addItem(getTitle(), new Runnable() {
				@Override
				public void run() {
					// As in replay: the neighbours that multiply the healing are the unit's own
					// army's, and its health label is redrawn.
					setBoard(game.getUnitByIndex(game.getSelectedUnit().state.owner));
					setTracker(game.getRenderer().getHealthDrawer());
					tryActivate(game.getSelectedUnit(), null, null, null);
				}
			});
		}
	}

	@Override
	public boolean tryActivate(MovableUnit selected, GameObject target, MovableUnit opponent, MovableUnit furthest) {
		if (selected == null) { return false; }
		if (game instanceof EditableGame) {
			((EditableGame)game).savePosition();
		}
		UnitInstance instance = selected.state;
		// The move is spent before healing. When movesLeft reaches zero, the unit is cancelled
		// after the order is recorded.
		instance.movesLeft--;
		// Reads the board field, which execute and replayAction set before calling this.
		instance.health += getProduction(selected);
		instance.health = Math.min(instance.health, getMaxQuantity(selected.state));
		// The tracker is set by execute and replay. Without it, no health label is refreshed.
		if (tracker != null) {
			tracker.onTap(selected.getColumn(), selected.getRow());
			tracker.createUnit(selected.getColumn(), selected.getRow(), selected.state.health);
		}
		UnitOrder event = new UnitOrder();
		event.targetX = (byte)selected.getColumn();
		event.targetY = (byte)selected.getRow();
		event.kind = 4;
		game.onPlaceSet(event);
		if (selected.state.movesLeft <= 0) {
			game.onCellCancelled(selected);
		}
		game.endAction();
		return true;
	}

	@Override
	public boolean canActivate(MovableUnit selected) {
		if (selected == null) { return false; }
		LayerGroup units = game.getUnits();
		UnitInstance instance = selected.state;
		// Looks for another unit on the same cell; the unit itself is excluded from the hit test.
		MovableUnit opponent = (MovableUnit)units.hitTestUnit(instance.column, instance.row, selected);
		BaseAction action = game.getModificator();
		// another ability in progress blocks collecting resources
		boolean aMenu = false;
		if (action != null) {
			aMenu |= action instanceof BombAbility;
			aMenu |= action instanceof CannonAbility;
			aMenu |= action instanceof MoveAttackAction;
			aMenu |= action instanceof NuclearBombAction;
			aMenu |= action instanceof RaidAbility;
			aMenu |= action instanceof DropBombAction;
			aMenu |= action instanceof BombAction;
			aMenu |= action instanceof ScoutAbility;
			aMenu |= action instanceof StrikeAction;
			aMenu |= action instanceof BuildAbility;
			aMenu |= action instanceof LauncherAbility;
			aMenu |= action instanceof AssaultAction;
		}
		// Healing also needs multi-select, no pending move, health below the cap, a move left, a
		// positive repairRate, a unit that is not exhausted, no other unit on its cell and none of
		// the listed abilities active.
		return game.allowsMultiSelect() && !game.isMovePending()
			&& instance.health < getMaxQuantity(instance) && instance.movesLeft > 0
				&& instance.getStats().repairRate > 0 && !selected.state.exhausted
					&& opponent == null && !aMenu;
	}

	@Override
	public int replayAction(ArrayList<UnitOrder> events, int pos, ArmyState army) {
		UnitOrder event = events.get(pos);
		// Any kind 4 event is consumed. board is set to the replayed army, so neighbours are
		// looked up there.
		if (event.kind == 4) {
			MovableUnit selected = (MovableUnit)army.hitTestUnit(event.targetX, event.targetY, null);
			setBoard(army);
			setTracker(game.getRenderer().getHealthDrawer());
			tryActivate(selected, null, null, null);
			pos++;
		}
		return pos;
	}

	public void setTracker(ShapeLayer tracker) {
		this.tracker = tracker;
	}

	public void setBoard(ArmyState board) {
		this.board = board;
	}

	public String getTitle() {
		return game.getActivity().getString(GameResourceIds.healActionTitle);
	}
}
