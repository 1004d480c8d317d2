package app.modifiers;

import app.api.Target;
import app.api.UnitInstance;
import app.api.UnitStats2;

/**
 * The special bonus, a perk GameRenderer.addSpecialMarkers gives every race-2 army.
 * <p>
 * Open question: the code names nothing but the name ("special bonus") and the race. The perk has
 * no source unit, range, unit class or amount, no unit preset or ability code names a shield perk,
 * and no text describes it; the unit's Shield table (UnitStats.reloadTime) is a percent per
 * attacker class that CombatController already applies and a perk cannot express. So the perk
 * applies to no unit and adds nothing until its rule is known.
 */
public class ShieldModifier implements UnitStats2 {
	private final String name;

	public ShieldModifier(String name) {
		this.name = name;
	}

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

	@Override
	public String getName() {
		return name;
	}

	/**
	 * The rule is unknown (see the class comment), so no unit gets the perk.
	 */
	@Override
	public boolean isAvailable(UnitInstance state) {
		return false;
	}
}
