package app.units;

import app.api.DistanceCosts;
import app.api.MapData;
import app.api.PathFinder;
import app.api.Target;
import app.api.UnitClass;
import app.api.UnitInstance;
import app.api.UnitStats2;

/**
 * The aura of a unit (the source): while it lives, every unit of the target class (Any for all)
 * that stands minRange to maxRange cells from it gets the attack, defence and move bonuses. The
 * army holding the perk counts it for its own units, so a special unit gives bonuses to its own
 * army (ArmyState) and penalties to the others (UnitEventHandler); a perk is dropped when its
 * source leaves the army (canTarget). The skill id groups perks: of the perks sharing a non-zero
 * id only the first available one counts (CombatUtil.getActiveSkills). Distances are counted in
 * cells over the map, void cells excluded, like the attack band.
 */
public class BaseUnit implements UnitStats2 {
	private final String name;
	private final int minRange;
	private final int maxRange;
	private final UnitInstance source;
	private final int attack;
	private final int defence;
	private final MapData map;
	private final UnitClass targetClass;
	private final int skillId;
	private final int movement;
	private int[] distances;
	private int distancesColumn = -1;
	private int distancesRow = -1;

	public BaseUnit(String name, int minRange, int maxRange, UnitInstance source, int attack, int defence,
			MapData map, UnitClass targetClass, int skillId, int movement) {
		this.name = name;
		this.minRange = minRange;
		this.maxRange = maxRange;
		this.source = source;
		this.attack = attack;
		this.defence = defence;
		this.map = map;
		this.targetClass = targetClass;
		this.skillId = skillId;
		this.movement = movement;
	}

	/**
	 * The skill id.
	 */
	@Override
	public int getCost() {
		return skillId;
	}

	@Override
	public int getAttack(UnitInstance state) {
		return attack;
	}

	/**
	 * The defence bonus (CombatUtil adds it to the defence).
	 */
	@Override
	public int getRange(UnitInstance state) {
		return defence;
	}

	/**
	 * The move points bonus (CombatUtil adds it to the move points).
	 */
	@Override
	public int getDefense(UnitInstance state) {
		return movement;
	}

	/**
	 * True for the source unit, so the perk goes when its source is removed.
	 */
	@Override
	public boolean canTarget(Target info) {
		return source.matches(info);
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public boolean isAvailable(UnitInstance state) {
		if (state == null || source.health <= 0) {
			return false;
		}
		if (targetClass != UnitClass.Any && state.getStats().unitClass != targetClass) {
			return false;
		}
		int distance = distanceTo(state.column, state.row);
		return distance >= minRange && distance <= maxRange;
	}

	private int distanceTo(int column, int row) {
		if (column < 0 || row < 0 || column >= map.width || row >= map.height) {
			return Integer.MAX_VALUE;
		}
		if (source.column < 0 || source.row < 0 || source.column >= map.width || source.row >= map.height) {
			return Integer.MAX_VALUE;
		}
		// The source moves, so the distances are counted again when its cell has changed.
		if (distances == null || distancesColumn != source.column || distancesRow != source.row) {
			distances = PathFinder.findPath(source.column, source.row, map.width, map.height, map.mapData, null,
					new DistanceCosts(map), null);
			distancesColumn = source.column;
			distancesRow = source.row;
		}
		return distances[column + row * map.width];
	}
}
