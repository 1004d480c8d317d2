package app.api;

/**
 * PathFinder's second cost function, the zone of control: what it costs to leave a cell. A unit
 * that respects control zones (RespectControlZone) and stands next to an enemy unit that has one
 * (HasZoneControl) cannot go on, so its move ends on entering such a cell. PathFinder skips this
 * cost for the start cell, so a unit may always leave the cell it starts from.
 */
public class PrimaryScoring implements CostFunction {
	private LayerGroup units;
	private MapData map;

	public PrimaryScoring(LayerGroup units, MapData map) {
		this.units = units;
		this.map = map;
	}

	@Override
	public int evaluate(Target target, int x, int y) {
		MovableUnit unit = (MovableUnit) target;
		if (units == null || !unit.state.getStats().respectControlZone) {
			return 0;
		}
		int[] offsets = y % 2 == 0 ? PathFinder.EVEN_ROW_OFFSETS : PathFinder.ODD_ROW_OFFSETS;
		for (int i = 0; i < offsets.length; i += 2) {
			int nx = x + offsets[i];
			int ny = y + offsets[i + 1];
			if (nx < 0 || ny < 0 || nx >= map.width || ny >= map.height) {
				continue;
			}
			MovableUnit other = (MovableUnit) units.hitTestUnit(nx, ny, unit);
			if (other != null && other.state.owner != unit.state.owner && other.state.getStats().hasZoneControl) {
				return UnitScoring.BLOCKED;
			}
		}
		return 0;
	}
}
