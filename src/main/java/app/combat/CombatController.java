/*
 * Checks, runs and replays attacks and moves of units on a hex grid. tryActivate is the entry
 * point: a target in range goes through finishCombat, applyCombat and performCombat, which
 * computes damage in both directions with estimateDamage, applies it with exchangeQuantities and
 * records a kind 9 damage entry followed by a kind 2 attack entry; other clicks go to
 * tryMoveOrAttack for moves and boarding. Two cached grids are shared across methods: costMap
 * holds distances from computeReach and pointCosts holds route costs from computeRoute, both one
 * int per cell. selectionDone switches the move checks to the unit's after-attack budget and
 * blocks further attacks. replayAction reads kind 1 and 6 move entries and kind 2 attack entries.
 */
package app.combat;

import android.graphics.Point;
import android.util.Log;

import java.util.ArrayList;

import app.api.ArmyState;
import app.api.CombatUtil;
import app.api.EditableGame;
import app.api.FlankBonus;
import app.api.GameObject;
import app.api.GameRenderer;
import app.api.MapData;
import app.api.MapOverlay;
import app.api.MovableUnit;
import app.api.PathFinder;
import app.api.UnitClass;
import app.api.UnitInstance;
import app.api.LayerGroup;
import app.api.UnitOrder;
import app.api.UnitScoring;
import app.api.UnitStats;
import app.api.UpdateQueue;
import app.screens.GameBoard;

public class CombatController extends BaseAction {
	/**
	 * Terrain values at which a destroyed defender's cell also gets removeUnit; isAttackKind scans
	 * this array linearly.
	 */
	public static final byte[] ATTACK_TYPES = { 5, 7, 8 };
	/**
	 * Distance of each cell from the unit given to computeReach, indexed column + row * width; it
	 * must be filled before performCombat or canAttackInRange reads a target's cell.
	 */
	private int[] costMap;
	/**
	 * Set after an attack by a unit with pointsAfterAttack above 0, and by kind 6 replay entries;
	 * it also changes the score from UnitScoring.computeScore.
	 */
	private boolean selectionDone = false;
	/**
	 * Route costs from computeRoute for the selected unit, indexed row * width + column;
	 * tryMoveOrAttack expects 0 at the unit's own cell.
	 */
	private int[] pointCosts;
	private MovableUnit shownUnit;

	public CombatController(GameBoard gameActivity) {
		super(gameActivity);
	}
	private boolean isAttackKind(int kind) {
		for (int i = 0; i < ATTACK_TYPES.length; i++) {
			if (ATTACK_TYPES[i] == kind)
				return true;
		}
		return false;
	}
	private boolean isAttackTile(int x, int y) {
		return isAttackKind(game.getMapData().terrainAt(x, y));
	}
	/**
	 * Checks a cell without route costs: hp must reach the accuracy entry for the cell's terrain.
	 * Because && binds tighter than ||, a sea unit passes when the target is passable, or when its
	 * own cell is passable and the target lies within maxDistanceToWater.
	 */
	public static boolean canReachTile(MovableUnit c, int x, int y, MapData m, LayerGroup units) {
		UnitStats stats = c.state.getStats();
		int kind = m.terrainAt(x, y);
		boolean eligible = stats.hp >= stats.accuracy[kind];
		if (stats.unitClass == UnitClass.Sea) {
			eligible = eligible && (m.isPassableAt(x, y) || m.isPassableAt(c.getColumn(), c.getRow()) && m.distanceAt(x, y) <= stats.maxDistanceToWater);
		}
		else if (stats.respectControlZone) {
			eligible = eligible && isUnguarded(x, y, c, units);
		}
		return eligible;
	}
	/**
	 * Takes percent off base and truncates: base 30 with percent 25 gives 2250 / 100.0 = 22.5,
	 * returned as 22. A quotient within 0.01 of an integer is rounded first so it cannot truncate
	 * one too low; a negative percent raises the value.
	 */
	protected static int applyPercent(int base, int percent) {
		double pc = (100-percent)*base/100.0d;
		double round = Math.round(pc);
		if (Math.abs(pc-round) < 0.01)
			pc = round;
		return (int) pc;
	}
	/**
	 * c is the defender at every call site and stats are the attacker's. The index is 2 *
	 * attackType.ordinal() plus 1 for distance above 1 or indirect fire, so ordinal 1 at distance
	 * 2 reads entry 3; a null table gives 0.
	 */
	private static byte getTerrainBonus(MovableUnit c,UnitStats stats, int distance) {
		byte[] baseTypes = c.state.getStats().reloadTime;
		
		byte percent = 0;
		if (baseTypes != null) {
			// Three pairs, one per AttackType of the attacker (every Shield table has six entries).
			int offset = 2*stats.attackType.ordinal();
			int x = (distance > 1 || stats.indirect)?1:0;
			percent = baseTypes[offset+x];
			
		}
		return percent;
	}
	/**
	 * Replays one move entry: the unit at the end cell in instance is passed as tc, activators
	 * apply at the target cell, selectionDone is cleared and exactly one entry is consumed.
	 */
	private int applyMoveToken(MovableUnit unit, ArmyState instance,UnitOrder event, int offsetBegin) {
		game.selectUnit(unit);
		GameObject point = game.getRenderer().getMapDrawer().hitTestUnit(event.endX, event.endY, null);
		MovableUnit capturing =(MovableUnit) instance.hitTestUnit(event.endX, event.endY, null);
		// At least one move is granted so the replayed step is not refused for lack of action
		// points.
		if (unit.state.movesLeft <= 0)
			unit.state.movesLeft = 1;
		tryActivate(unit, point, capturing, null);
		game.applyActivators(unit, event.targetX, event.targetY);
		
		game.onCellDestroyed(unit, true);
		selectionDone = false;
		return offsetBegin+1;
	}
	/**
	 * Replays a kind 2 entry: the attacker is looked up in instance at the target cell and the
	 * defender among the game's units at the end cell, skipping the attacker. Without an attacker
	 * the entry is logged and skipped.
	 */
	private int resolveAttack(ArmyState instance,UnitOrder event, ArrayList<?> cache,int offsetBegin) {
		MovableUnit c =(MovableUnit) instance.hitTestUnit(event.targetX, event.targetY, null);
		if (c == null) {
			Log.e("Strategium.R","attacker not found");
			return offsetBegin + 1;
		}
		GameObject point = game.getRenderer().getMapDrawer().hitTestUnit(event.endX, event.endY, null);
		MovableUnit tc =(MovableUnit) game.getUnits().hitTestUnit(event.endX, event.endY, c);
		if (tc == null ) {
			Log.e("Startegium.R","defender not found");
		}
		game.selectUnit(c);
		
		// performCombat writes the kind 9 entry just before the kind 2 entry, so the entry before
		// offsetBegin is read; offsetBegin must therefore be at least 1.
		int pos = offsetBegin-1;
		event = (UnitOrder) cache.get(pos);
		if (event.kind == 9) {
			// walk back to the recorded combat result
			while (pos >=0 && event.kind == 9 && event.targetX != 1) {
				pos--;
				event = (UnitOrder) cache.get(pos);
			}
			// On a kind 9 entry with targetX 1, targetY is the damage to the defender and endY the
			// damage to the attacker, applied without recomputing; event is then cleared so no
			// live combat follows.
			if (event.kind != 9 || event.targetX == 1) {
				exchangeQuantities(c, event.targetY, tc, event.endY);
				if (tc != null && tc.state.health <= 0) {
					game.removeCell(tc);
					if (isAttackTile(tc.getColumn(), tc.getRow())) {
						game.removeUnit(tc.getColumn(), tc.getRow());
					}
				}
				if (c.state.health <= 0) {
					game.removeCell(c);
				}
				
			}
			event = null;
		}
		// With no recorded damage the attack is recomputed live: distances are rebuilt from the
		// attacker, one move is granted and tryActivate gets the defender as ca.
		if (event != null && tc != null) {
			game.getMapData();
			costMap = game.computeReach(c);
			UnitInstance ct = c.state;
			if (ct.movesLeft <= 0)
				ct.movesLeft = 1;
			int ca = ct.health;
			UnitInstance ce = tc.state;
			int cb = ce.health;
			ce.getEffects();
			int u = tc.state.getSubUnitCount();
			selectionDone = false;
			
			
			tryActivate(c, point, null, tc);
			
		}
		
		int l = offsetBegin + 1;
		// Both paths start the turn and consume one entry.
		game.beginTurn();
		return l;
	}
	private int calcDamage(MovableUnit c, MovableUnit tc, MapOverlay gs, int unitDistance) {
		return estimateDamage(game.getUnitByIndex(c.state.owner), c, game.getUnitByIndex(tc.state.owner), tc,  gs, unitDistance);
	}
	public static boolean isUnguarded(int x, int y, MovableUnit c, LayerGroup units) {
		// Even and odd rows use different neighbour tables because the hex rows are offset; each
		// entry pair is a column and row offset.
		int[] coordinates = y % 2 == 0 ? PathFinder.EVEN_ROW_OFFSETS : PathFinder.ODD_ROW_OFFSETS;

		int i = 0;
		boolean exposed = true;
		for (i = 0; i < coordinates.length; i+=2) {
			MovableUnit intruder = (MovableUnit) units.hitTestUnit(coordinates[i]+x, coordinates[i + 1]+y, null);

			// The first neighbour of another owner with hasZoneControl makes the cell guarded;
			// units of the mover's own owner never do.
			if (intruder != null && intruder.state.getStats().hasZoneControl && intruder.state.owner != c.state.owner) {
				exposed = false;
				break;
			}
		}
		return exposed;
	}
	public static double[] packStats(MapOverlay gs) {
		// Packs the five overlay values into an array for CombatUtil.computeDamage; unpackStats
		// writes the array back, so any change made there reaches gs.
		return new double[] { gs.latitude, gs.longitude,gs.minLatitude,gs.maxLatitude, gs.radius };
	}
	public static void unpackStats(MapOverlay gs, double[] stats) {
		gs.latitude = stats[0];
		gs.longitude = stats[1];
		gs.minLatitude = stats[2];
		gs.maxLatitude = stats[3];
		gs.radius = stats[4];
	}
	

	public boolean isReachable(MovableUnit c, int tx, int ty) {
		
		MapData m = game.getMapData();
		return canStrike(c, tx, ty, selectionDone, m);
	}
	public boolean canStrike(MovableUnit c, int tx, int ty,boolean selectionDone, MapData m) {
		UnitStats stats = c.state.getStats();
		// For width 20, the cell at column 3, row 2 reads index 43.
		int mindex = pointCosts[m.width * ty + tx];
		int movePoints = getPower(c);
		// Before selectionDone, the tile cost must fit the unit's power while it has action
		// points; with none, only cost-0 tiles pass. Units not owned by the current player skip
		// that check. After selectionDone, the cost must fit stats.pointsAfterAttack.
		boolean eligible = !selectionDone && (Math.min(c.state.movesLeft, 1) * movePoints >= mindex || c.state.owner != game.getPlayer()) || selectionDone && stats.pointsAfterAttack >= mindex;
		if (stats.unitClass == UnitClass.Sea) {
			eligible = eligible && (m.isPassableAt(tx, ty) || m.isPassableAt(c.getColumn(), c.getRow()) && m.distanceAt(tx, ty) <= stats.maxDistanceToWater);
		}
		else {
			
			// A unit that respects control zones may stop next to an enemy that has one (that is how
			// it gets into melee): the zone only ends its move there, which the path costs hold
			// (PrimaryScoring makes leaving such a cell cost more than any move).
			
		}
		return eligible;
	}
	public boolean canReachPoint(MovableUnit c, GameObject point) {
		return isReachable(c, point.getColumn(), point.getRow());
	}
	/**
	 * losses is the damage to tc and tloss the damage to c. Experience is capped by the victim's
	 * current health: a defender with health 4 taking 10 credits the attacker with 4, while hit
	 * still receives the full 10. A null side gets neither experience nor a hit.
	 */
	protected void exchangeQuantities(MovableUnit c, int losses, MovableUnit tc, int tloss) {
		int ca = tc != null?tc.state.health:0;
		int ta = c != null?c.state.health:0;
		ca = Math.min(ca, losses);
		ta = Math.min(ta, tloss);
		if (c != null && tc != null) {
			
			game.getRenderer().rewardExperience(c, ca, tc);
			game.getRenderer().rewardExperience(tc, ta, c);
		}
		if (tc != null)
			game.hit(tc, losses,c);
		if (c != null)
			game.hit(c, tloss,tc);
	}
	protected void applyCombat(MovableUnit c, MovableUnit tc, MapOverlay gs, boolean writeAction) {
		
		// simulate is always true here, so the kind 2 attack entry is always recorded; writeAction
		// only controls the overlay update.
		performCombat(c, tc, gs, true, writeAction);
	}
	protected void performCombat(MovableUnit u1, MovableUnit u2,
			MapOverlay map, boolean simulate, boolean scriptComposing) {
		MapData m = game.getMapData();
		// The distance read from costMap at the defender's cell picks range and terrain entries
		// for both directions.
		int unitDistance = costMap[u2.getColumn()+u2.getRow()*m.width];
		if (u1.state.health > 0) {
			int dmg1 = calcDamage(u1, u2, map,unitDistance);
			// An attacker with noBackFire takes no counter damage.
			int dmg2 = u1.state.getStats().noBackFire?0:calcDamage(u2, u1,map, unitDistance);
			exchangeQuantities(u1, dmg1, u2, dmg2 );
			UnitOrder evt = new UnitOrder();

			// Damages are narrowed to byte, so values above 127 wrap; this entry is written before
			// the kind 2 entry, which resolveAttack relies on when it looks one entry back.
			evt.kind = 9;
			evt.targetX = 1;
			evt.targetY = (byte) dmg1;
			evt.endY = (byte) dmg2;
			
			game.onPlaceSet(evt);
			if (simulate) {
				
				UnitOrder cellMove = new UnitOrder();
				cellMove.kind = 2;
				cellMove.targetX = (byte) u1.getColumn();
				cellMove.targetY = (byte) u1.getRow();
				cellMove.endX = (byte) u2.getColumn();
				cellMove.endY = (byte) u2.getRow();
				game.onPlaceSet(cellMove);
				
			}
			if (scriptComposing) {
				UnitInstance cs = u1.state;
				// The attacker's cell becomes the overlay anchor, which estimateDamage later reads
				// for the flank bonus.
				map.setAnchor(cs.column, cs.row);
				cs = u2.state;
				map.replacePoints(cs.column, cs.row);
			}			
			// The attacker remembers its target until its move is completed.
			u1.state.lastTarget = indexInArmy(u2);
			
		}
	}
	/**
	 * The unit's position in its army's list, -1 when it is in none.
	 */
	private int indexInArmy(MovableUnit unit) {
		// Matches by identity over the owner's army, with a missing army treated as empty.
		ArmyState army = game.getUnitByIndex(unit.state.owner);
		int count = army != null ? army.objectCount() : 0;
		for (int i = 0; i < count; i++) {
			if (army.getObjectAt(i) == unit) {
				return i;
			}
		}
		return -1;
	}
	protected void endPhase() {
		game.endTurn();
	}
	protected void finishAttackPhase() {
		reset();
		game.cancelModificator();
		game.clearSelection();
	}
	public void relocateUnit(MovableUnit c, MovableUnit ca, MovableUnit moveTo) {
		// The same unit in both roles only starts the turn; otherwise ca is moved toward moveTo.
		// Either way this controller is installed as the modifier.
		if (ca == c)
			game.beginTurn();
		int kind = ca.state.race;
			
		int type = ca.state.type;
		if (ca != c)
			game.onCellMoved(ca, moveTo, kind, type);
		game.setModificator(this);
		
	}
	protected int getMovementCost(ArmyState armyState, MovableUnit c, int unitDistance, UnitStats stats) {
		// Both this and getTerrainCost return CombatUtil.getAttackPower; this one takes the
		// defender's class from the stats passed in.
		int damage = CombatUtil.getAttackPower(c.state, stats.unitClass, unitDistance, armyState);
		return damage;
	}
	protected int[] getCostMap() {
		return costMap;
	}
	protected int getTerrainCost(MovableUnit unit, UnitClass tcls, int distance, ArmyState armyState) {
		return CombatUtil.getAttackPower(unit.state, tcls, distance, armyState);
	}
	public boolean isSelectionDone() {
		return selectionDone;
	}
	protected int getReleaseCount() {
		return 1;
	}
	protected boolean hasNoTargetInRange() {
		MovableUnit active = game.getSelectedUnit();
		// True when the selected unit has no remembered target (-1), or when its own army has no
		// other unit at its cell.
		MovableUnit targetUnit = (MovableUnit) game.getUnitByIndex(active.state.owner).hitTestUnit(active.state.getColumn(), active.state.getRow(), active);
		return !(active.state.lastTarget != -1) || targetUnit == null;
	}
	
	public void resetUnitSelection(MovableUnit unit) {
		game.onCellRemoved(unit);
	}

	public boolean isUndoable(MovableUnit unit) {
		return false;
	}
	public int predictDamage(MovableUnit src, MovableUnit target,
			int ua,int unitDistance) {
		// A missing unit or zero attack power gives 0. Otherwise power plus ua is scaled by the
		// attacker's weight against the target's maximum health, cut by the target's terrain
		// percent, and reduced by the target's modifiers while it is the selected unit with a move
		// pending.
		if (target == null || src == null)
			return 0;
		UnitStats stats = target.state.getStats();
		ArmyState armyState = game.getUnitByIndex(src.state.owner);
		ArmyState targetArmyState = game.getUnitByIndex(target.state.owner);
		int attackPower = getMovementCost(armyState, src, unitDistance, stats);
		if (attackPower == 0)
			return 0;
		int maxHealth = CombatUtil.getMaxHealth(target.state,targetArmyState);
		int damage = CombatUtil.scaleByLevel(attackPower+ua,game.getCellWeight(src.state),maxHealth);
		
			
		
		damage = applyPercent(damage, getTerrainBonus(target, src.state.getStats(),unitDistance));
		if (target == game.getSelectedUnit() && game.isMovePending()) {
			damage -= game.sumModifiers(target.state);
		}
		return damage;
	}
	protected void updateView() {
		// Saves the position only on an EditableGame and only before the attack has been made.
		if (!selectionDone && game instanceof EditableGame) {
			((EditableGame)game).savePosition();
		}
	}
	@Override
	public void execute(int x, int y, int realX, int realY) {
		
		
	}
	public void setCostMap(int[] costMap) {
		this.costMap = costMap;
	}
	public void setPointCosts(int[] pointCosts) {
		this.pointCosts = pointCosts;
	}
	public void setSelectionDone(boolean selectionDone) {
		this.selectionDone = selectionDone;
	}
	/**
	 * The unit whose moves and targets the board shows; the attack distances are taken from its
	 * cell.
	 */
	public void setUnit(MovableUnit unit) {
		shownUnit = unit;
		costMap = unit != null ? game.computeReach(unit) : null;
	}
	/**
	 * True when the unit can attack at least one cell from where it stands.
	 */
	public boolean hasTargets(MovableUnit unit) {
		// The cached costMap is reused only for the shown unit; other units get a fresh
		// computeReach.
		if (unit == null) {
			return false;
		}
		int[] distances = unit == shownUnit && costMap != null ? costMap : game.computeReach(unit);
		MapData m = game.getMapData();
		ArmyState army = game.getUnitByIndex(unit.state.owner);
		for (int i = 0; i < distances.length; i++) {
			// Cell index i maps to column i % width and row i / width: width 20, index 43 is
			// column 3, row 2. The scan stops at the first valid target.
			if (isValidTarget(unit, i % m.width, i / m.width, distances[i], army)) {
				return true;
			}
		}
		return false;
	}
	@Override
	public boolean tryActivate(MovableUnit c, GameObject point, MovableUnit tc, MovableUnit ca) {
		// Branches are tried in order: the unit itself with no pending move cancels the selection;
		// a target in range is attacked unless canSelect refuses it; with no pending move the
		// click becomes a move; during a pending move a given tc is relocated, otherwise the turn
		// starts.
		if (c == 	null)
			return false;
		if (c == tc && !game.isMovePending()) {
			game.clearModificator();
			game.cancelModificator();
			game.clearSelection();
			
			
			return true;
		}
		else if (canAttackInRange(c, ca)) {
			if (!game.canSelect(ca))
				return true;
			prepareAction();
			finishCombat(c, ca);
			onCombatEnd(c, ca);
			return true;
		}
		else if (!game.isMovePending()) {
			
			return tryMoveOrAttack(tc, ca, c.state.race, c.state.type, point);
		}
		else {
			if (tc != null) {
			
				relocateUnit(c, tc, ca);
				game.refreshTurn(false);
				game.cancelModificator();
			}
			else
				game.beginTurn();
			return true;
		}
		
	}
	protected void spendActionPoint(MovableUnit c) {
		// movesLeft is decremented with no floor, so callers check it first.
		c.state.movesLeft--;
		game.clearLayers();
		game.getUpdateQueue().flush();
	}
	@Override
	public int[] computeRoute(MovableUnit gc, MapData m, int owner, int kind, int type) {
		// Keeps the route result as pointCosts for canStrike and tryMoveOrAttack.
		pointCosts = super.computeRoute(gc, m, owner, kind, type);
		return pointCosts;
	}
	@Override
	public int getPower(MovableUnit c) {
		// The score depends on selectionDone, so it yields the after-attack budget once the unit
		// has attacked.
		int score = UnitScoring.computeScore(c, isSelectionDone());
		score = score + CombatUtil.sumMovementBonus(c.state, game.getUnitByIndex(c.state.owner));
		return score;
	}
	@Override
	public boolean canActivate(MovableUnit cell) {
		return false;
	}
	@Override
	public int replayAction(ArrayList<UnitOrder> cache, int offsetBegin,
			ArmyState instance) {
		UnitOrder event = cache.get(offsetBegin);
		if (event.kind == 1 || event.kind == 6) {
			// Kind 6 replays a step taken after an attack, kind 1 one taken before; spawnUnit at
			// the end cell runs before the unit lookup.
			selectionDone = event.kind == 6;
			game.spawnUnit(event.endX, event.endY);
			
			MovableUnit unit = (MovableUnit) instance.hitTestUnit(event.targetX, event.targetY, null);
			// Move entries apply only to units owned by instance.getPlayerId(); otherwise
			// offsetBegin comes back unchanged.
			if (unit != null && unit.state.owner == instance.getPlayerId())
				return applyMoveToken(unit, instance, event, offsetBegin);
			else
				return offsetBegin;
		}
		else if (event.kind == 2) {
			return resolveAttack(instance, event, cache, offsetBegin);
			
		}
		else {
			return offsetBegin;
		}
	}
	public int estimateDamage(ArmyState armyState, MovableUnit c, ArmyState targetArmyState, MovableUnit tc, MapOverlay gs, int unitDistance) {
		int attackPower = getMovementCost(armyState, c, unitDistance, tc.state.getStats());
		int bonus = 0;
		if (attackPower <= 0)
			return 0;
		int maxHealth = CombatUtil.getMaxHealth(tc.state, targetArmyState);
		// The flank bonus applies only to the current player's attacks on a defender inside the
		// overlay, measured from the anchor that performCombat set.
		if (armyState.getPlayerId() == game.getPlayer()) {
			UnitInstance ts = tc.state;
			if (gs.containsPoint(ts.column, ts.row)) {
				Point marked = gs.anchor;
				UnitInstance cs = c.state;
				bonus = FlankBonus.compute(marked.x, marked.y, cs.column, cs.row, ts.column, ts.row);
			}
		}
		double[] stats = packStats(gs);
		int damage = CombatUtil.computeDamage(attackPower + bonus, game.getCellWeight(c.state), maxHealth, tc.state.health, stats);
		unpackStats(gs, stats);
		return applyPercent(damage, getTerrainBonus(tc, c.state.getStats(), unitDistance));
	}
	protected boolean tryMoveOrAttack(MovableUnit tc, MovableUnit ca, int kind, int type, GameObject point) {
		if (point == null)
			return false;
		boolean interactive = game.isInteractive();
		MovableUnit selected = game.getSelectedUnit();
		MapData m = game.getMapData();
		// Cells are indexed row * width + column, so this index also bounds the pointCosts check
		// below.
		int target = point.getRow() * m.width + point.getColumn();
		int origin = selected.getRow() * m.width + selected.getColumn();
		if (!interactive) {
			int[] costs = pointCosts;
			// recompute when the cached costs do not start at the selected unit
			if (costs == null || target >= costs.length || costs[origin] != 0) {
				UnitInstance ss = selected.state;
				pointCosts = computeRoute(selected, m, ss.owner, ss.race, ss.type);
			}
		}
		if (tc == null && ca == null) {
			int power = getPower(selected);
			// Interactive mode skips the cost checks by treating every cost as 0.
			int cost = interactive ? 0 : pointCosts[target];
			if (!interactive && power < cost) {
				Log.e("Strategium", "Not enough points");
				return false;
			}
			if (interactive || canReachPoint(selected, point)) {
				prepareSelection();
				game.moveSelectedTo(point, true, getReleaseCount());
				UpdateQueue queue = game.getUpdateQueue();
				if (queue != null)
					queue.flush();
				return true;
			}
		}
		else if (tc != selected) {
			UnitStats carrier;
			if (tc != null)
				carrier = tc.state.getStats();
			else
				carrier = null;
			UnitStats stats = selected.state.getStats();
			int cost = interactive ? 0 : pointCosts[target];
			// A Marine unit may board a flying carrier while the route cost fits its power and the
			// cargo list, counted as empty when null, is shorter than the carrier's ammoCount.
			if (carrier != null && cost <= getPower(selected) && stats.unitClass == UnitClass.Marine && carrier.flying) {
				ArrayList<?> cargo = tc.state.subUnits;
				if (cargo == null || cargo.size() < carrier.ammoCount) {
					UnitInstance ss = selected.state;
					// Boarding also needs a move left and no remembered target.
					if (ss.movesLeft > 0 && ss.lastTarget == -1) {
						if (!game.canMove(point.getColumn(), point.getRow()))
							return true;
						prepareSelection();
						game.boardAt(point, 1);
						tc.state.getSubUnits().add(selected.state);
						game.destroyCell(selected, true, false);
						game.clearSelection();
						game.getRenderer().redrawCursorLayer();
						game.clearLayers();
						return true;
					}
				}
			}
			// Moving onto a cell held by a unit on another layer is allowed when the mover is not
			// on layer 0 or the occupant is on a negative layer.
			if (tc == null && ca != null && stats.layer != ca.state.getStats().layer && (stats.layer != 0 || ca.state.getStats().layer < 0)
					&& canReachPoint(selected, point)) {
				prepareSelection();
				game.moveSelectedTo(point, true, getReleaseCount());
				game.clearLayers();
			}
			else {
				game.clearModificator();
				game.cancelModificator();
				game.clearSelection();
				if (tc != null && tc.state.movesLeft > 0) {
					game.onCellMoved(tc, ca, kind, type);
				}
			}
			return true;
		}
		// Clicking the selected unit itself, or an empty cell it cannot reach, returns false.
		return false;
	}
	protected void onCombatEnd(MovableUnit c, MovableUnit tc) {
		
	}
	protected void finishCombat(MovableUnit c, MovableUnit ca) {
		MapOverlay gs = game.getGameState();
		boolean requireAction = true;
		// During a pending move no action point is spent; the turn is refreshed and onBegin runs
		// if a move is still pending.
		if (game.isMovePending()) {
			
			requireAction = false;
			game.refreshTurn(false);
			if (game.isMovePending())
				game.onBegin();
			
		}
		
		// A defender already at 0 health is not fought again but is still removed below.
		if (ca.state.health > 0) { 
			applyCombat(c, ca, gs, true);
		}
		if (requireAction)
			spendActionPoint(c);
		if (ca.state.health <= 0) {
			game.removeCell(ca);
			if (isAttackTile(ca.getColumn(), ca.getRow())) {
				game.removeUnit(ca.getColumn(), ca.getRow());
			}
		}
		UnitInstance inst = c.state;
		if (inst.health <= 0) {
			game.removeCell(c);
		}
		else if (inst.getStats().pointsAfterAttack > 0) {
			selectionDone = true;
			game.onTileChanged(c.getColumn(), c.getRow());
			game.onCellMoved(c, null, inst.race, inst.type);
		}
		else {
			finishAttackPhase();
		}
		// Whatever the outcome, the turn is restarted and then ended through endPhase.
		game.beginTurn();
		endPhase();
	}
	protected void prepareAction() {
		if (!game.isMovePending() && hasNoTargetInRange()) {
			updateView();
		}
	}
	protected void prepareSelection() {
		if (hasNoTargetInRange()) {
			updateView();
		}
		MovableUnit c = game.getSelectedUnit();
		if (c != null) {
			UnitInstance cell = c.state;
			// Saved moves replace movesLeft once and are then zeroed.
			if (cell.savedMoves > 0) {
				cell.movesLeft = cell.savedMoves;
				cell.savedMoves = 0;
			}
		}
	}

	public boolean isValidTarget(MovableUnit c, int tx, int ty, int unitDistance,ArmyState instance) {
		LayerGroup units = game.getUnits();
		
		MovableUnit ca = (MovableUnit) units.hitTestUnit(tx, ty, null);
		UnitStats ct = c.state.getStats();
		MovableUnit tc = (MovableUnit) game.getUnits().hitTestUnit(tx, ty, null);
		
		MapData m = game.getMapData();
		
		int t = m.terrainAt(c.column, c.row);
		// A target needs a unit on the cell, a distance within minRange to maxRange, a different
		// owner, positive attack power, and the rule that a tier 2 Marine on terrain 20 cannot
		// attack.
		return tc != null && ct.maxRange >= unitDistance && ct.minRange <= unitDistance && !GameBoard.sameValue(tc.state.owner , c.state.owner) && !(t == 20 && ct.tier == 2&& ct.unitClass == UnitClass.Marine) && CombatUtil.getAttackPower(c.state, tc.state.getStats().unitClass, unitDistance, instance) > 0;
	}
	
	protected boolean canAttackInRange( MovableUnit c, MovableUnit ca) {
		MapData m = game.getMapData();
		int t = m.terrainAt(c.column, c.row);
		// A null ca gives distance 0, but the final check refuses it anyway.
		int distance = ca != null?costMap[ca.getColumn()+ca.getRow()*m.width]:0;
		UnitStats ct = c.state.getStats();
		ArmyState instance = game.getUnitByIndex(c.state.owner);
		
		
		int attackPower = getTerrainCost(c, ca != null?ca.state.getStats().unitClass:UnitClass.Marine, distance,instance);
		// During a pending move a unit without attackAfterMove loses one action point here, so
		// movesLeft 1 gives 0 and the attack is refused.
		int ap = game.isMovePending() && ct != null && !ct.attackAfterMove?c.state.movesLeft-1:c.state.movesLeft;
		boolean interactive = game.isInteractive();
		// Interactive mode skips the range check; a Marine standing on terrain 20 can never attack
		// from there.
		return !selectionDone && ap > 0&& ca != null && (ct.minRange <= distance && distance <= ct.maxRange || interactive) && attackPower > 0 && !(t == 20 && ct.unitClass == UnitClass.Marine);
	}
}
