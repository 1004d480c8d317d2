package app.api;

import app.combat.CombatController;

/**
 * PathFinder's second cost function, the zone of control: what it costs to leave a cell. A unit
 * that respects control zones (RespectControlZone) and stands next to an enemy unit that has one
 * (HasZoneControl) cannot go on, so its move ends on entering such a cell. PathFinder skips this
 * cost for the start cell, so a unit may always leave the cell it starts from.
 */
public class PrimaryScoring implements CostFunction {
	private LayerGroup units;

	public PrimaryScoring(LayerGroup units, MapData map) {
		this.units = units;
	}

	@Override
	public int evaluate(Target target, int x, int y) {
		MovableUnit unit = (MovableUnit) target;
		if (units == null || !unit.state.getStats().respectControlZone) {
			return 0;
		}
		return CombatController.isUnguarded(x, y, unit, units) ? 0 : UnitScoring.BLOCKED;
	}
}
