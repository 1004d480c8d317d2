package app.api;

/**
 * PathFinder's first cost function: what it costs a unit to enter a cell. The cost is the unit's
 * move cost for the cell's terrain (MovementByTerrain, kept in UnitStats.accuracy). Terrain 10,
 * cells the unit's table rates 100 or more, and cells held by an enemy unit on the same layer are
 * blocked. A unit may cross an enemy cell only on another layer, and a layer-0 unit only over a
 * negative layer (the rule of CombatController.tryMoveOrAttack).
 */
public class UnitScoring implements CostFunction {
	/**
	 * Cost of a blocked cell: more than any unit's move points, small enough that sums of a few
	 * blocked cells cannot overflow.
	 */
	public static final int BLOCKED = 1000;
	public static final int VOID_TERRAIN = 10;
	public static final int IMPASSABLE = 100;

	private LayerGroup units;
	private MapData map;

	public UnitScoring(LayerGroup units, MapData map) {
		this.units = units;
		this.map = map;
	}

	/**
	 * The move points of one move: MovementPoints, or PointsAfterAttack once the unit has attacked
	 * and moves again.
	 */
	public static int computeScore(MovableUnit unit, boolean afterAttack) {
		UnitStats stats = unit.state.getStats();
		int points = afterAttack ? stats.pointsAfterAttack : stats.hp;
		return Math.max(points, 0);
	}

	@Override
	public int evaluate(Target target, int x, int y) {
		return getCost(target, x, y);
	}

	public int getCost(Target target, int x, int y) {
		return getMoveCost((MovableUnit) target, x, y);
	}

	public int getMoveCost(MovableUnit unit, int x, int y) {
		int terrain = map.terrainAt(x, y);
		if (terrain < 0 || terrain == VOID_TERRAIN) {
			return BLOCKED;
		}
		UnitStats stats = unit.state.getStats();
		byte[] costs = stats.accuracy;
		if (costs == null || terrain >= costs.length) {
			return BLOCKED;
		}
		int cost = costs[terrain];
		if (cost < 0 || cost >= IMPASSABLE) {
			return BLOCKED;
		}
		if (isHeldByEnemy(unit, stats, x, y)) {
			return BLOCKED;
		}
		return cost;
	}

	private boolean isHeldByEnemy(MovableUnit unit, UnitStats stats, int x, int y) {
		if (units == null) {
			return false;
		}
		MovableUnit other = (MovableUnit) units.hitTestUnit(x, y, unit);
		if (other == null || other.state.owner == unit.state.owner) {
			return false;
		}
		int mine = stats.layer;
		int theirs = other.state.getStats().layer;
		return mine == theirs || (mine == 0 && theirs >= 0);
	}
}
