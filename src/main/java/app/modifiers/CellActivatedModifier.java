package app.modifiers;

import app.api.MovableUnit;
import app.api.UnitClass;
import app.api.UnitInstance;
import app.api.UnitStats;
import app.screens.GameBoard;

/**
 * The rules of the activation cells. Terrain 20 is the gun hex: an infantry unit that stands on it
 * and is activated mans the cannon. It then fires at 2 to 5 cells with 100 against every class, and
 * it cannot move while it mans the gun (tutorial steps 44 to 49). The unit stops counting as
 * infantry, which cannot attack from terrain 20.
 * <p>
 * Terrain 21 also asks for "activate" instead of "stay", but no code or text names what it does,
 * so this activator leaves units on it alone.
 */
public class CellActivatedModifier implements AttackModifier {
	public static final int GUN_TERRAIN = 20;
	public static final int GUN_MIN_RANGE = 2;
	public static final int GUN_MAX_RANGE = 5;
	public static final int GUN_ATTACK = 100;

	private final GameBoard game;

	public CellActivatedModifier(GameBoard game) {
		this.game = game;
	}

	/**
	 * An infantry unit on the gun hex. Once it mans the gun it is no longer infantry, so the rule
	 * is applied once per unit.
	 */
	@Override
	public boolean appliesTo(UnitInstance state) {
		if (state == null || game.getMapData() == null) {
			return false;
		}
		return game.getMapData().terrainAt(state.column, state.row) == GUN_TERRAIN
				&& state.getStats().unitClass == UnitClass.Marine;
	}

	/**
	 * The gun's attack is in the manning unit's stats (apply); the cell adds nothing to attacks.
	 */
	@Override
	public boolean appliesTo(MovableUnit attacker) {
		return false;
	}

	@Override
	public int bonus(int fromX, int fromY, MovableUnit target) {
		return 0;
	}

	/**
	 * The gun gives no protection against attacks.
	 */
	@Override
	public int getBonus() {
		return 0;
	}

	/**
	 * The rule belongs to the cells, not to a unit.
	 */
	@Override
	public boolean isAttachedTo(MovableUnit unit) {
		return false;
	}

	/**
	 * Never called: the activator is attached to no unit, so it never follows one.
	 */
	@Override
	public void moveTo(int column, int row) {
	}

	@Override
	public void apply(MovableUnit unit, boolean instant) {
		UnitStats stats = unit.state.cloneStats();
		stats.unitClass = UnitClass.Heavy;
		stats.minRange = GUN_MIN_RANGE;
		stats.maxRange = GUN_MAX_RANGE;
		stats.productionTime = GUN_ATTACK;
		stats.speed = GUN_ATTACK;
		stats.evasion = GUN_ATTACK;
		stats.visibility = GUN_ATTACK;
		stats.armor = GUN_ATTACK;
		// Manning the gun: no move points, before or after an attack.
		stats.hp = 0;
		stats.pointsAfterAttack = 0;
		unit.state.addTarget(this);
		// Manning the gun takes the unit's move, not its shot: the gun fires in the round it is
		// manned (tutorial steps 47 and 48).
		if (unit.state.movesLeft < 1) {
			unit.state.movesLeft = 1;
		}
	}

	/**
	 * The gun's stats belong to the killed unit and go with it; the cell stays a gun hex.
	 */
	@Override
	public void onKilled(UnitInstance state) {
	}
}
