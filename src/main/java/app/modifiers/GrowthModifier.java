package app.modifiers;

import app.api.GameRenderer;
import app.api.Target;
import app.api.UnitInstance;
import app.api.UnitStats2;

/**
 * The growth bonus, a perk GameRenderer.addCapitalMarkers gives every army.
 * <p>
 * Open question: the code names nothing but the name ("growth bonus") and the renderer it is
 * given. Growth is the mutation counter elsewhere (GrowthAction, the renderer's skill icons: 1 to
 * 3 turns towards a mutation, a negative lifetime for a mutant), but no code, preset, ability code
 * or text says which units get a bonus for it or how much. So the perk applies to no unit and adds
 * nothing until its rule is known.
 */
public class GrowthModifier implements UnitStats2 {
	private final GameRenderer renderer;
	private final String name;

	public GrowthModifier(GameRenderer renderer, String name) {
		this.renderer = renderer;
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
