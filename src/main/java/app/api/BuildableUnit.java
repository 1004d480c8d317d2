/*
 * A unit type that is available only when the base rules allow it and the state's stats count is
 * above 1.
 */
package app.api;

import app.units.BaseUnit;

public class BuildableUnit extends BaseUnit {

	public BuildableUnit(String name, int hp, int layer, UnitInstance state,
			int attack, int movement, MapData map, UnitClass unitType, int moves, int cost) {
		super(name, hp, layer, state, attack, movement, map, unitType, moves, cost);
	}

	@Override
	public boolean isAvailable(UnitInstance state) {
		// For example, a count of 1 makes the unit unavailable even if BaseUnit allows it.
		return super.isAvailable(state) && state.getStats().count > 1;
	}
}
