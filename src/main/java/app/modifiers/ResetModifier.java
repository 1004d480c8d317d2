package app.modifiers;

import app.api.Target;
import app.api.UnitInstance;
import app.api.UnitStats2;

/**
 * A perk GameRenderer.addPlayerMarkers gives every army right after the map bonus.
 * <p>
 * Open question: it takes no argument, not even a name, and no code, preset, ability code or text
 * names what it resets or for which units (its neighbour in the combat list, ResetRule, is an open
 * question too). So the perk applies to no unit and adds nothing until its rule is known.
 */
public class ResetModifier implements UnitStats2 {

	/**
	 * No skill id.
	 */
	@Override
	public int getCost() {
		return 0;
	}

	@Override
	public int getAttack(UnitInstance state) {
		return 0;
	}

	@Override
	public int getRange(UnitInstance state) {
		return 0;
	}

	@Override
	public int getDefense(UnitInstance state) {
		return 0;
	}

	/**
	 * Bound to no unit, so removing a unit never drops it.
	 */
	@Override
	public boolean canTarget(Target info) {
		return false;
	}

	/**
	 * The code gives it no name.
	 */
	@Override
	public String getName() {
		return "";
	}

	/**
	 * The rule is unknown (see the class comment), so no unit gets the perk.
	 */
	@Override
	public boolean isAvailable(UnitInstance state) {
		return false;
	}
}
