/*
 * CardOutAction installs this with the carrier and the released card's slot. reset removes that
 * slot from the carrier's sub-units when the index is in range and points the renderer's cursor at
 * the carrier. With no move pending, tryActivate passes the request to the inherited
 * move-or-attack. The override of tryMoveOrAttack removes the selected unit when it stays on its
 * cell after a successful result, and otherwise cancels the modificator.
 */
package app.combat;

import java.util.ArrayList;

import app.api.GameObject;
import app.api.MovableUnit;
import app.api.UnitInstance;
import app.api.UnitOrder;
import app.screens.GameBoard;

public class UndoAction extends CombatController {

	private MovableUnit unit;
	private int index;

	public UndoAction(GameBoard game, MovableUnit unit, int index) {
		super(game);
		this.unit = unit;
		this.index = index;
	}

	@Override
	public void execute(int manhattanDistance, int targetX, int targetY, int targetIndex) {
	}

	@Override
	public boolean tryActivate(MovableUnit selected, GameObject target, MovableUnit opponent, MovableUnit furthest) {
		if (selected == null) { return false; }
		if (!game.isMovePending()) {
			UnitInstance instance = selected.state;
			return tryMoveOrAttack(opponent, furthest, instance.race, instance.type, target);
		}
		// While a move is pending, the turn begins; when an opponent is given, its move is
		// reported and this becomes the modificator again.
		game.beginTurn();
		if (opponent != null) {
			UnitInstance instance = opponent.state;
			game.onCellMoved(opponent, furthest, instance.race, instance.type);
			game.setModificator(this);
		}
		return true;
	}

	@Override
	public void clearAnimation() {
		super.clearAnimation();
		UnitOrder event = game.getPendingEvent();
		MovableUnit selected = game.getSelectedUnit();
		// For a pending kind 8, endX 5 order, the selected unit's cell is destroyed and the turn
		// ends.
		if (event != null && event.kind == 8 && event.endX == 5) {
			game.destroyCell(selected, true, false);
			game.selectUnit(null);
			game.onTurnEnd();
		}
	}

	@Override
	public void reset() {
		ArrayList<UnitInstance> subUnits = unit.state.getSubUnits();
		// An index outside the list leaves it unchanged.
		if (index >= 0 && index < subUnits.size()) {
			subUnits.remove(index);
			game.getRenderer().setCursorTarget(unit);
		}
	}

	@Override
	public boolean canActivate(MovableUnit selected) {
		return false;
	}

	@Override
	protected boolean tryMoveOrAttack(final MovableUnit opponent, final MovableUnit furthest, int source, int opponentPhase, GameObject target) {
		GameObject selected = game.getSelectedUnit();
		if (selected == null) { return false; }
		int col = selected.column;
		int row = selected.row;
		boolean result = super.tryMoveOrAttack(opponent, furthest, source, opponentPhase, target);
		if (result) {
			// a unit that did not leave its cell is removed
			if (selected.column == col & selected.row == row) {
				game.getUnits().removeUnit(selected);
			} else {
				game.cancelModificator();
			}
		}
		return result;
	}

}
