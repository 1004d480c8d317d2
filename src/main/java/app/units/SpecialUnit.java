package app.units;

import app.api.DistanceCosts;
import app.api.GameRenderer;
import app.api.Controller;
import app.api.MapData;
import app.api.MovableUnit;
import app.api.PathFinder;
import app.api.UnitInstance;
import app.modifiers.AttackModifier;

/**
 * The area of a race-2 mutant (unit type 17), registered with the board as a cell activator
 * (ArmyState.spawnSpecialUnit). It is attached to the mutant: it follows it (moveTo) and the board
 * drops it when the mutant is destroyed. It applies to the other units that stand within radius
 * cells of the mutant, counted over the map like the attack band, while the mutant lives.
 * <p>
 * Open question: no code, text or order names what the area does to those units (the enemy side of
 * the mutant is the UnitEventHandler perk, -10 move points for air units next to it). The activator
 * therefore only marks the units it reached (UnitInstance.addTarget), gives no damage reduction
 * and does nothing when one of them dies; the renderer and the board are not needed for that.
 */
public class SpecialUnit implements AttackModifier {
	private final MapData map;
	private final MovableUnit unit;
	private final int radius;
	private int column;
	private int row;

	public SpecialUnit(MapData map, MovableUnit unit, int radius, GameRenderer renderer, Controller view) {
		this.map = map;
		this.unit = unit;
		this.radius = radius;
		this.column = unit.state.column;
		this.row = unit.state.row;
	}

	@Override
	public boolean appliesTo(UnitInstance state) {
		if (state == null || state == unit.state || unit.state.health <= 0) {
			return false;
		}
		if (state.column < 0 || state.row < 0 || state.column >= map.width || state.row >= map.height) {
			return false;
		}
		if (column < 0 || row < 0 || column >= map.width || row >= map.height) {
			return false;
		}
		int[] distances = PathFinder.findPath(column, row, map.width, map.height, map.mapData, null,
				new DistanceCosts(map), null);
		return distances[state.column + state.row * map.width] <= radius;
	}

	/**
	 * No code names an attack bonus of the area either.
	 */
	@Override
	public boolean appliesTo(MovableUnit attacker) {
		return false;
	}

	@Override
	public int bonus(int fromX, int fromY, MovableUnit target) {
		return 0;
	}

	@Override
	public int getBonus() {
		return 0;
	}

	@Override
	public boolean isAttachedTo(MovableUnit other) {
		return other == unit;
	}

	@Override
	public void moveTo(int column, int row) {
		this.column = column;
		this.row = row;
	}

	@Override
	public void apply(MovableUnit other, boolean instant) {
		other.state.addTarget(this);
	}

	@Override
	public void onKilled(UnitInstance state) {
	}
}
