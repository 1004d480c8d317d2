package app.modifiers;

import app.api.ArmyState;
import app.api.DistanceCosts;
import app.api.GameRenderer;
import app.api.LayerGroup;
import app.api.MapCell;
import app.api.MapData;
import app.api.PathFinder;
import app.api.Target;
import app.api.UnitInstance;
import app.api.UnitStats2;

/**
 * The bunker bonus: a captured bunker buffs its owner's units near it and weakens the other
 * players' units there (tutorial step 35). GameRenderer.addBunkerMarkers gives one instance per
 * bunker site to every army, so each army counts it for its own units. The site's variant is the
 * owner's army index (as in GameScreen.baseIncome); a bunker owned by no army slot gives nothing.
 * Distances are counted in cells over the map from the site, void cells excluded, like BaseUnit's.
 * <p>
 * The code names no amounts for the bunker: the owner's units get +20 attack and defence, the
 * value of every unit aura (Hunter, Jaeger, Condor), and the others -10 attack and defence, the
 * value of the one enemy penalty the code has (the enemy worker).
 */
public class BunkerModifier implements UnitStats2 {
	public static final int ALLY_ATTACK = 20;
	public static final int ALLY_DEFENCE = 20;
	public static final int ENEMY_ATTACK = -10;
	public static final int ENEMY_DEFENCE = -10;

	private final GameRenderer renderer;
	private final String name;
	private final int minRange;
	private final int maxRange;
	private final MapCell site;
	private final MapData map;
	private final int skillId;
	private int[] distances;

	public BunkerModifier(GameRenderer renderer, String name, int minRange, int maxRange, MapCell site,
			MapData map, int skillId) {
		this.renderer = renderer;
		this.name = name;
		this.minRange = minRange;
		this.maxRange = maxRange;
		this.site = site;
		this.map = map;
		this.skillId = skillId;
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
		return isOwners(state) ? ALLY_ATTACK : ENEMY_ATTACK;
	}

	/**
	 * The defence bonus (CombatUtil adds it to the defence).
	 */
	@Override
	public int getRange(UnitInstance state) {
		return isOwners(state) ? ALLY_DEFENCE : ENEMY_DEFENCE;
	}

	/**
	 * The bunker gives no move points.
	 */
	@Override
	public int getDefense(UnitInstance state) {
		return 0;
	}

	/**
	 * The perk belongs to its site, which is never a unit, so removing a unit never drops it.
	 */
	@Override
	public boolean canTarget(Target info) {
		return false;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public boolean isAvailable(UnitInstance state) {
		if (state == null || ownerId() == null) {
			return false;
		}
		int distance = distanceTo(state.column, state.row);
		return distance >= minRange && distance <= maxRange;
	}

	/**
	 * The player id of the army that owns the bunker, or null while no army slot owns it.
	 */
	private Integer ownerId() {
		LayerGroup armies = renderer.getArmies();
		if (armies == null || site.variant < 0 || site.variant >= armies.size()) {
			return null;
		}
		return ((ArmyState) armies.getChild(site.variant)).getPlayerId();
	}

	private boolean isOwners(UnitInstance state) {
		Integer owner = ownerId();
		return owner != null && state.owner == owner;
	}

	private int distanceTo(int column, int row) {
		if (column < 0 || row < 0 || column >= map.width || row >= map.height) {
			return Integer.MAX_VALUE;
		}
		if (site.column < 0 || site.row < 0 || site.column >= map.width || site.row >= map.height) {
			return Integer.MAX_VALUE;
		}
		// The site never moves, so the distances are counted once.
		if (distances == null) {
			distances = PathFinder.findPath(site.column, site.row, map.width, map.height, map.mapData, null,
					new DistanceCosts(map), null);
		}
		return distances[column + row * map.width];
	}
}
