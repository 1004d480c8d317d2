/*
 * Base for the unit abilities offered from the turn menu. A subclass decides in canActivate
 * whether the selected unit may use it and runs it in tryActivate, usually recording a UnitOrder
 * through the game. replayAction applies a recorded order and returns the position of the next
 * event. The base builds two cost functions on first use and shares them across every computeRoute
 * call. completeMove finishes an order of kind 8 with endX 5 by destroying the moved unit's cell
 * and putting its state back into the sub-unit list of the unit on that cell.
 */
package app.combat;

import java.util.ArrayList;

import app.api.ArmyState;
import app.api.CostFunction;
import app.api.GameObject;
import app.api.MapData;
import app.api.MovableUnit;
import app.api.PathFinder;
import app.api.PrimaryScoring;
import app.api.UnitInstance;
import app.api.UnitOrder;
import app.api.UnitScoring;
import app.screens.GameBoard;
import app.ui.ChoiceMenu;

public abstract class BaseAction {
	protected GameBoard game;
	private CostFunction primaryPainter;
	private CostFunction secondaryPainter;

	public BaseAction(GameBoard game) {
		this.game = game;
	}

	/**
	 * Re-enables the turn menu when the game returns one; a null menu is skipped.
	 */
	public void clearAnimation() {
		ChoiceMenu menu = game.getTurnTimer();
		if (menu != null) {
			menu.setEnabled(true);
		}
	}

	public void reset() {
	}

	protected CostFunction createPrimaryCache() {
		return new PrimaryScoring(game.getUnits(), game.getMapData());
	}

	protected CostFunction createSecondaryCache() {
		return new UnitScoring(game.getUnits(), game.getMapData());
	}

	/**
	 * Created on the first request and reused afterwards; createPrimaryCache is the hook a
	 * subclass can override to supply another cost function.
	 */
	public CostFunction primaryCache() {
		if (primaryPainter == null) {
			primaryPainter = createPrimaryCache();
		}
		return primaryPainter;
	}

	public CostFunction secondaryCache() {
		if (secondaryPainter == null) {
			secondaryPainter = createSecondaryCache();
		}
		return secondaryPainter;
	}

	/**
	 * The search starts from the unit's column and row, narrowed to bytes, and covers the whole
	 * map grid. The secondary cost function is passed before the primary one, and the distance and
	 * target arguments are not passed to the search.
	 */
	public int[] computeRoute(MovableUnit selected, MapData map, int manhattanDistance, int targetX, int targetY) {
		return PathFinder.findPath((byte)selected.getColumn(), (byte)selected.getRow(), map.width, map.height, map.mapData, selected, secondaryCache(), primaryCache());
	}

	public abstract void execute(int manhattanDistance, int targetX, int targetY, int targetIndex);

	public abstract boolean canActivate(MovableUnit selected);

	public abstract boolean tryActivate(MovableUnit selected, GameObject target, MovableUnit opponent, MovableUnit furthest);

	public abstract int replayAction(ArrayList<UnitOrder> events, int pos, ArmyState army);

	public int getPower(MovableUnit unit) {
		return 0;
	}

	public int getCost() {
		return 0;
	}

	void completeMove(MovableUnit unit, UnitOrder event) {
		// Acts only on a kind 8 order with endX 5 whose target cell is the unit's own cell and
		// that holds another unit.
		if (event != null && event.kind == 8) {
			if (event.endX == 5 && unit.column == event.targetX && unit.row == event.targetY) {
				MovableUnit op = (MovableUnit)game.getUnits().hitTestUnit(event.targetX, event.targetY, unit);
				if (op != null) {
					game.destroyCell(unit, true, false);
					game.selectUnit(null);
					// put the unit back into the sub-units of the unit on its cell
					if (!op.state.hasSubUnits() || !op.state.getSubUnits().contains(unit.state)) {
						ArrayList<UnitInstance> subUnits = op.state.getSubUnits();
						subUnits.add(event.endY, unit.state);
					}
					game.onTurnEnd();
				}
			}
		}
	}

}
