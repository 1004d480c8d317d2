/*
 * Gives units that have the Arrow ability, still have moves and an actionState of 0 a one-shot
 * action, and replays that action from a recorded order list. execute hands a Runnable to the turn
 * timer under this mode's title; when it runs, it installs this mode as the modifier, clears
 * initialized and calls tryActivate on the selected unit. The prepareAction and prepareSelection
 * hooks send a kind 8, endX 4 order at the selected unit's cell once per activation. performOn
 * rewrites the unit's stats and sets its actionState, replayAction applies the same order from a
 * list, and clearAnimation ends the turn while such an order is pending.
 */
package app.combat;

import java.util.ArrayList;

import app.api.ArmyState;
import app.api.CostFunction;
import app.api.GameObject;
import app.api.GameResourceIds;
import app.api.HexMovementCostCalculator;
import app.api.MovableUnit;
import app.api.UnitInstance;
import app.api.UnitOrder;
import app.api.UnitStats;
import app.screens.GameBoard;

public class ArrowMode extends UnitAction {
	/**
	 * Set by queueSetupAction so the setup order is sent at most once, even when both prepare
	 * hooks fire; execute clears it before each activation.
	 */
	private boolean initialized;
	
	
	
	public ArrowMode(GameBoard gameActivity) {
		super(gameActivity);
		
	}
	/**
	 * The cell comes from the selected unit and is narrowed to byte, so columns or rows above 127
	 * wrap to negative values in the order.
	 */
	private void queueSetupAction() {
		if (!initialized) {
			GameObject tile = game.getSelectedUnit();
			
			UnitOrder cellMove = new UnitOrder();
			cellMove.targetX = (byte) tile.getColumn();
			cellMove.targetY = (byte) tile.getRow();
			cellMove.endX = 4;
			
			cellMove.kind = 8;
			game.onPlaceSet(cellMove);
			initialized = true;
		}
	}
	@Override
	public void execute(int x, int y, int realX, int realY) {
		// Nothing below runs until the turn timer invokes the Runnable.
		game.getTurnTimer().addItem(getTitle(), new Runnable() {
			@Override
			public void run() {
				game.setModificator(ArrowMode.this);
				
				MovableUnit selected = game.getSelectedUnit();
				initialized = false;
				// No point or target is given, so the action depends only on the selected unit.
				ArrowMode.this.tryActivate(selected, null, null,null);
				game.endAction();
			}
		});
		
		
	}
	@Override
	public void clearAnimation() {
		super.clearAnimation();
		UnitOrder evt = game.getPendingEvent();
		// A pending kind 8 order with endX 4 ends the turn once the animation has been cleared.
		if (evt != null && evt.kind == 8 && evt.endX == 4) {
			game.onTurnEnd();
		}
	}

	@Override
	protected CostFunction createSecondaryCache() {
		return new HexMovementCostCalculator(game.getUnits(), game.getMapData());
	}
	@Override
	public String getTitle() {
		return game.getActivity().getString(GameResourceIds.ARROW_MODE_TITLE);
	}
	@Override
	protected void performOn(MovableUnit c, MovableUnit tc) {
		super.performOn(c, tc);
		UnitInstance cs = c.state;
		// hp is set to the fixed value 27 and pointsAfterAttack to 0, while the other five fields
		// are each raised by 20.
		UnitStats stats = cs.cloneStats();
		stats.hp = 27;
		stats.pointsAfterAttack = 0;
		stats.productionTime+=20;
		stats.evasion+=20;
		stats.armor+=20;
		stats.speed+=20;
		stats.visibility+=20;
		
		// Any nonzero value makes canActivate refuse this unit afterwards, because it requires
		// actionState to be 0.
		cs.actionState = 3;
		game.onCellMoved(c, tc, cs.race, cs.type);
		
		game.notifyListener(c);
	}

	@Override
	public boolean canActivate(MovableUnit cell) {
		if (cell == null)
			return false;
		UnitStats stats = cell.state.getStats();
		UnitInstance inst = cell.state;
		// All four conditions must hold, so a unit that performOn has already set to actionState 3
		// is refused.
		return stats.hasAbility(UnitStats.Ability.Arrow) && inst.movesLeft > 0 && inst.actionState == 0 && !game.isMovePending();
	}
	
	@Override
	public int replayAction(ArrayList<UnitOrder> cache, int offsetBegin,
			ArmyState instance) {
		
		// Only the entry at offsetBegin is read: a kind 8, endX 4 entry is applied to the unit at
		// its target cell with no target, and replay continues at the next entry through the
		// superclass. Any other entry returns offsetBegin unchanged.
		UnitOrder event = cache.get(offsetBegin);
		if (event.kind == 8) {
			if (event.endX == 4) {
				MovableUnit u = (MovableUnit) instance.hitTestUnit(event.targetX, event.targetY, null);
				performOn(u, null);
				return super.replayAction(cache, offsetBegin+1, instance);
			}
			else {
				return offsetBegin;
			}
		}
		else {
			return offsetBegin;
		}
		
		
	}
	@Override
	protected void prepareAction() {
		
		queueSetupAction();
	}
	@Override
	protected void prepareSelection() {
		super.prepareSelection();
		// The superclass step runs before the setup order is queued.
		queueSetupAction();
	}
}
