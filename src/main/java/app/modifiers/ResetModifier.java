package app.modifiers;

/**
 * A perk GameRenderer.addPlayerMarkers gives every army right after the map bonus.
 * <p>
 * Open question: it takes no argument, not even a name (so its name is empty), and no code,
 * preset, ability code or text names what it resets or for which units (its neighbour in the
 * combat list, ResetRule, is an open question too). So the perk applies to no unit and adds nothing
 * until its rule is known.
 */
public class ResetModifier extends InertPerk {

	public ResetModifier() {
		super("");
	}
}
