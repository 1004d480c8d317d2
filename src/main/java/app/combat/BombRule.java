package app.combat;

import app.screens.GameBoard;

/**
 * The special-mode order kind 8 with endX 18. The codes of the special modes follow the order of
 * the actions in the board's list (17 the burning bomb's arming, 19 the trap), and 18 is the one
 * code between them that no action records; this action stands between them in the list.
 * <p>
 * Open question: no unit preset, ability, button text or number in the code names which unit uses
 * this mode or what it changes (see UnclaimedModeAction).
 */
public class BombRule extends UnclaimedModeAction {
	public static final int MARKER = 18;

	public BombRule(GameBoard game) {
		super(game, MARKER);
	}
}
