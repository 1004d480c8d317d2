/*
 * Gives units of race 2 and type 11 that have moves left an action that never strikes, needs no
 * confirmation, and has no selection reset or animation clearing. When the superclass tryActivate
 * succeeds with a point, this mode cancels itself, marks the combat controller underneath as done
 * with its selection, and sends the unit through onCellMoved again.
 */
package app.combat;

import app.api.GameObject;
import app.api.GameResourceIds;
import app.api.MapData;
import app.api.MovableUnit;
import app.api.UnitInstance;
import app.screens.GameBoard;

public class SpecialUnitMode extends UnitAction {

	public SpecialUnitMode(GameBoard gameActivity) {
		super(gameActivity);
		
	}
	@Override
	public boolean canStrike(MovableUnit c, int tx, int ty,boolean selectionDone, MapData m) {
		return false;
	}
	@Override
	public void resetUnitSelection(MovableUnit unit) {
		
	}
	@Override
	public boolean tryActivate(MovableUnit c, GameObject point, MovableUnit tc, MovableUnit ca) {
		boolean flag = super.tryActivate(c, point, tc, ca);
		if (flag && point != null) {
			game.cancelModificator();
			// The modifier left after cancelModificator must be a CombatController, or this cast
			// throws ClassCastException.
			CombatController controller2 = (CombatController) game.getModificator();
			controller2.setSelectionDone(true);
			// With selectionDone set, the controller's later move checks use the unit's
			// after-attack budget.
			game.onCellMoved(c, null, c.state.race, c.state.type);
		}
		return flag;
	}
	@Override
	public void clearAnimation() {
		
	}
	@Override
	public boolean needsConfirm() {
		return false;
	}
	@Override
	public String getTitle() {
		return game.getActivity().getString(GameResourceIds.SPECIAL_MODE_TITLE);
	}
	@Override
	public boolean canActivate(MovableUnit cell) {
		if (cell == null)
			return false;
		UnitInstance inst = cell.state;
		return inst.race == 2 && inst.type == 11 && inst.movesLeft > 0;
	}
}
