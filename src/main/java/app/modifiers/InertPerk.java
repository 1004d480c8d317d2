package app.modifiers;

import app.api.Target;
import app.api.UnitInstance;
import app.api.UnitStats2;

/**
 * A perk whose rule the code does not give (GrowthModifier, ShieldModifier, ResetModifier): it
 * carries its name, applies to no unit and adds nothing until its rule is known.
 */
abstract class InertPerk implements UnitStats2 {
	private final String name;

	InertPerk(String name) {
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
	 * The rule is unknown, so no unit gets the perk.
	 */
	@Override
	public boolean isAvailable(UnitInstance state) {
		return false;
	}
}
