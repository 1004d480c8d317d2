package app.modifiers;

import app.api.MovableUnit;
import app.api.UnitInstance;

/**
 * A cell activator of a board (app.screens.GameBoard.addActivator): a rule that acts on the units
 * it applies to when they stand on, move onto or die on its cells. An activator may be attached
 * to a unit; it then follows that unit (moveTo) and is dropped when the unit is destroyed.
 */
public interface Modifier {
	boolean appliesTo(UnitInstance state);

	/**
	 * Damage taken off an attack on a unit the activator applies to.
	 */
	int getBonus();

	boolean isAttachedTo(MovableUnit unit);

	/**
	 * The unit the activator is attached to now stands on (column, row).
	 */
	void moveTo(int column, int row);

	void apply(MovableUnit unit, boolean instant);

	/**
	 * Called before a unit the activator applies to is removed after being killed.
	 */
	void onKilled(UnitInstance state);
}
