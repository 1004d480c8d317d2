package app.combat;

import app.screens.GameBoard;

/**
 * The special-mode order kind 8 with endX 14. The codes of the special modes follow the order of
 * the actions in the board's list (13 the nuclear bomb, 15 the blast), and 14 is the one code
 * between them that no action records; this action stands between them in the list, next to the
 * impulse strike (ChainShotRule) whose order kind no other action replays.
 * <p>
 * Open question: no unit preset, ability, button text or number in the code names which unit uses
 * this mode or what it changes (see UnclaimedModeAction).
 */
public class ScanAction extends UnclaimedModeAction {
	public static final int MARKER = 14;

	public ScanAction(GameBoard game) {
		super(game, MARKER);
	}
}
