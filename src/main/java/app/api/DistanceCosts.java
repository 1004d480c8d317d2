package app.api;

/**
 * One per cell, so PathFinder gives the distance in cells (the attack band). Void cells (terrain
 * 10) are not crossed.
 */
public class DistanceCosts implements CostFunction {
	private MapData map;

	public DistanceCosts(MapData map) {
		this.map = map;
	}

	@Override
	public int evaluate(Target target, int x, int y) {
		return map.terrainAt(x, y) == UnitScoring.VOID_TERRAIN ? UnitScoring.BLOCKED : 1;
	}
}
