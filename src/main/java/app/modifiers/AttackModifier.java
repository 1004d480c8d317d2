package app.modifiers;

import app.api.MovableUnit;

/**
 * A cell activator that adds damage to the attacks of the units it applies to
 * (GameScreen.modifierBonus).
 */
public interface AttackModifier extends Modifier {
	boolean appliesTo(MovableUnit attacker);

	/**
	 * Extra damage dealt to target by an attacker that attacks from (fromX, fromY).
	 */
	int bonus(int fromX, int fromY, MovableUnit target);
}
