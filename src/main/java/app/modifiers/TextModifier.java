package app.modifiers;

import app.api.MapData;
import app.api.Target;
import app.api.UnitInstance;
import app.api.UnitStats;
import app.api.UnitStats2;

/**
 * The map bonus, a perk every army holds (GameRenderer.addPlayerMarkers): a unit gets the attack
 * and defence bonus its type has for the terrain it stands on, from the AttackModifiers and
 * DefenceModifiers of its unit record (UnitStats.attackPower / defensePower, one entry per
 * terrain). For example infantry in a forest, on a mountain, in a mine or in a bunker gets +20 or
 * more to attack and defence, and heavy units get penalties there (tutorial step 5).
 */
public class TextModifier implements UnitStats2 {
	private final MapData map;
	private final String name;

	public TextModifier(MapData map, String name) {
		this.map = map;
		this.name = name;
	}

	/**
	 * No skill id: the map bonus counts alongside every other perk.
	 */
	@Override
	public int getCost() {
		return 0;
	}

	@Override
	public int getAttack(UnitInstance state) {
		return bonusAt(state.getStats().attackPower, state);
	}

	/**
	 * The defence bonus (CombatUtil adds it to the defence).
	 */
	@Override
	public int getRange(UnitInstance state) {
		return bonusAt(state.getStats().defensePower, state);
	}

	/**
	 * The terrain gives no move points.
	 */
	@Override
	public int getDefense(UnitInstance state) {
		return 0;
	}

	/**
	 * The bonus belongs to the map, not to a unit, so removing a unit never drops it.
	 */
	@Override
	public boolean canTarget(Target info) {
		return false;
	}

	@Override
	public String getName() {
		return name;
	}

	/**
	 * Only where the terrain changes the unit's attack or defence, so a plain cell lists no
	 * "+0" map bonus.
	 */
	@Override
	public boolean isAvailable(UnitInstance state) {
		if (state == null || map == null) {
			return false;
		}
		UnitStats stats = state.getStats();
		return bonusAt(stats.attackPower, state) != 0 || bonusAt(stats.defensePower, state) != 0;
	}

	private int bonusAt(int[] byTerrain, UnitInstance state) {
		if (byTerrain == null || state.column < 0 || state.row < 0 || state.column >= map.width
				|| state.row >= map.height) {
			return 0;
		}
		int terrain = map.terrainAt(state.column, state.row);
		if (terrain < 0 || terrain >= byTerrain.length) {
			return 0;
		}
		return byTerrain[terrain];
	}
}
