package app.api;

/**
 * The encirclement bonus: when a unit attacks the target the previous attack hit, it gets +10 to
 * +40 by the angle between the two attacks as seen from the target: +10 from the side the previous
 * attacker stood on, +20 at 60 degrees, +30 at 120 degrees and +40 (the "bingo bonus") straight
 * from behind. After a ranged attack (the previous attacker was not next to the target) the bonus
 * is always +10. The first attack on a target gets none; callers add this only for a marked target.
 */
public abstract class FlankBonus {
	public static final int STEP = 10;
	private static final double ROW_HEIGHT = Math.sqrt(3) / 2;

	/**
	 * (originX, originY) is where the previous attacker stood, (x, y) the attacker and
	 * (targetX, targetY) the target.
	 */
	public static int compute(int originX, int originY, int x, int y, int targetX, int targetY) {
		if (distance(originX, originY, targetX, targetY) > 1) {
			return STEP;
		}
		double ax = centerX(originX, originY) - centerX(targetX, targetY);
		double ay = (originY - targetY) * ROW_HEIGHT;
		double bx = centerX(x, y) - centerX(targetX, targetY);
		double by = (y - targetY) * ROW_HEIGHT;
		double lengths = Math.sqrt(ax * ax + ay * ay) * Math.sqrt(bx * bx + by * by);
		if (lengths == 0) {
			return STEP;
		}
		double cos = Math.max(-1, Math.min(1, (ax * bx + ay * by) / lengths));
		// Hex directions are 60 degrees apart, so the angle rounds to 0 to 3 steps.
		int steps = (int) Math.round(Math.acos(cos) / (Math.PI / 3));
		return STEP + STEP * steps;
	}

	/**
	 * Even rows sit half a cell to the right of odd rows (PathFinder's neighbour offsets).
	 */
	private static double centerX(int column, int row) {
		return row % 2 == 0 ? column + 0.5 : column;
	}

	/**
	 * Cells between two cells of the hex grid, ignoring terrain.
	 */
	static int distance(int x1, int y1, int x2, int y2) {
		int q1 = x1 - (y1 + (y1 & 1)) / 2;
		int q2 = x2 - (y2 + (y2 & 1)) / 2;
		int dq = q2 - q1;
		int dr = y2 - y1;
		return (Math.abs(dq) + Math.abs(dr) + Math.abs(dq + dr)) / 2;
	}
}
