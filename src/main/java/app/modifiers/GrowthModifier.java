package app.modifiers;

import app.api.GameRenderer;

/**
 * The growth bonus, a perk GameRenderer.addCapitalMarkers gives every army.
 * <p>
 * Open question: the code names nothing but the name ("growth bonus") and the renderer it is
 * given. Growth is the mutation counter elsewhere (GrowthAction, the renderer's skill icons: 1 to
 * 3 turns towards a mutation, a negative lifetime for a mutant), but no code, preset, ability code
 * or text says which units get a bonus for it or how much. So the perk applies to no unit and adds
 * nothing until its rule is known.
 */
public class GrowthModifier extends InertPerk {

	public GrowthModifier(GameRenderer renderer, String name) {
		super(name);
	}
}
