package app.modifiers;

/**
 * The special bonus, a perk GameRenderer.addSpecialMarkers gives every race-2 army.
 * <p>
 * Open question: the code names nothing but the name ("special bonus") and the race. The perk has
 * no source unit, range, unit class or amount, no unit preset or ability code names a shield perk,
 * and no text describes it; the unit's Shield table (UnitStats.reloadTime) is a percent per
 * attacker class that CombatController already applies and a perk cannot express. So the perk
 * applies to no unit and adds nothing until its rule is known.
 */
public class ShieldModifier extends InertPerk {

	public ShieldModifier(String name) {
		super(name);
	}
}
