/*
 * Replays recorded turns: play, fastForward, stepForward and resumePlayback set state to Playing
 * and submit a loop to a single-thread executor. That loop plays each move of the session's
 * current turn with frame delays, and calls nextTurn when a turn's moves run out. Per-turn board
 * updates run in the turn listener installed by registerListener, which ticks the player who just
 * moved and then hands the board to the next one. A FastForwardTask listener can ride along to
 * stop at a target round. busyCount, guarded by the instance lock, switches rendering and
 * animation off while fast-forwarding or stopping, and sleeps and redraws are skipped while it is
 * nonzero.
 */
package app.screens;

import android.util.Log;

import app.api.ArmyState;
import app.api.GameObject;
import app.api.Hazard;
import app.api.LayerGroup;
import app.api.MapCell;
import app.api.MapData;
import app.api.MapOverlay;
import app.api.MovableUnit;
import app.api.UnitInstance;
import app.api.UnitOrder;
import app.combat.ResourceAction;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Plays back recorded turns on a background executor and applies the
 * per-turn board updates between players.
 */
public class ReplayController {

	/**
	 * Playing is the only state in which the playback loop keeps going; Terminating marks a stop
	 * in progress, which stopPlayback settles as Paused or Finished depending on whether moves or
	 * turns remain.
	 */
	public enum PlayState {Paused, Finished, Playing, Terminating}
	
	/**
	 * One-shot turn listener: each construction takes one busy count, which is released when it
	 * stops or on onStart, so playback runs without drawing or sleeping until the target round.
	 */
	private class FastForwardTask implements ProgressListener {

		/**
		 * Round number from onStep at which the task stops; it also stops earlier once the session
		 * has no next turn.
		 */
		private int stopAfterRound;
		/**
		 * When true, normal playback resumes right after the task stops.
		 */
		private boolean resumeAfter;

        public FastForwardTask(int stopAfterRound) {
            this(stopAfterRound, false);
        }

		public FastForwardTask(int stopAfterRound, boolean deferResume ) {
			this.stopAfterRound = stopAfterRound;
            this.resumeAfter = deferResume;
            // Drawing stays off from here until releaseBusy brings busyCount back to zero.
            acquireBusyCleanup();
        }

		/**
		 * Shows the player who just moved: with 2 players and turn index 5, it shows round 5/2+1 =
		 * 3 and player (5-1)%2 = 0.
		 */
		private void advanceToNext() {
			int totalSteps = session.getTurnIndex();
			int numOfPlayers = board.getUnits().size();
			int roundIndex = totalSteps / numOfPlayers;
			int currentPlayer = (totalSteps - 1) % numOfPlayers;
			board.showStatus(roundIndex + 1, currentPlayer);
			board.updatePlayerScores();
		}

		@Override
		public void onStart() {
			// A start event ends the task before its target; it detaches and gives back its busy
			// count so drawing can resume.
			session.removeTurnListener(this);
			releaseBusy();
		}

		@Override
		public void onStep(int round) {
			Log.d("Strategium", "FastToMove: " + round + " stopAfter = " + stopAfterRound );
			// Keeps skipping while the target lies ahead and turns remain: with stopAfterRound 7,
			// rounds up to 6 pass through.
			if(stopAfterRound > round && session.hasNextTurn()) {
				return;
			}
			// Paused if anything is left to play, Finished otherwise; since the playback loop
			// tests for Playing, this stops it at its next check.
			state = (session.hasNextMove() || session.hasNextTurn()) ? PlayState.Paused : PlayState.Finished;
			session.removeTurnListener(this);
			// The busy count is given back before the redraw so refreshIfIdle can draw if nothing
			// else holds it.
			releaseBusy();
			Log.d("Strategium", "Stopping at round: " + round + " stopAfter = " + stopAfterRound );
			advanceToNext();
			refreshIfIdle();
			// Drops the selection's unit of the board's base type and spawns at the first move of
			// the new current turn whose kind is not 9.
			removeAndPlayNext();
			// resumePlayback acts only from Paused, so a finished replay stays finished.
			if( resumeAfter ) {
				resumePlayback();
			}
		}

	}

	/**
	 * Milliseconds per frame sleep; setFrameDelay ignores negative values and accepts zero.
	 */
	private int frameDelay = 500;
	private PlayState state;
	/**
	 * One worker keeps moves strictly in order; stopPlayback nulls it after shutdown and
	 * getExecutor builds a new one when needed.
	 */
	private ExecutorService executor = Executors.newSingleThreadExecutor();
	private final ReplayPlayer session;
	private final ReplayScreen board;
	/**
	 * Nesting count of busy phases; rendering and animation are off while it is above zero.
	 */
	private int busyCount;

	public ReplayController(ReplayPlayer session, ReplayScreen board) {
		this.session = session;
		this.board = board;
		this.state = PlayState.Paused;
		registerListener();
	}

	/*
	 * ================================================================
	 * Public lifecycle API
	 * ================================================================
	 */

	public void play(int round) {
		// With deferResume false, playback stays Paused or Finished after reaching the round.
		fastForward(round, false);
	}

	public PlayState getState() {
		return state;
	}

	/**
	 * Read under the same lock as acquireBusyCleanup and releaseBusy, since playback on the
	 * executor thread changes and reads the count too.
	 */
	public synchronized boolean isBusy() {
		return busyCount > 0;
	}

	/*
	 * ================================================================
	 * Playback helpers
	 * ================================================================
	 */

	public void setFrameDelay(int ms) {
		if (ms >= 0) {
			frameDelay = ms;
		}
	}

	public void setState(PlayState state) {
		this.state = state;
	}

	/*
	 * ================================================================
	 * Turn advancement
	 * ================================================================
	 */

	public void fastForward(int targetRound, boolean deferResume) {
		// Rounds of 0 or less are ignored. Stopping a running playback first ends in Paused or
		// Finished, so only one loop runs, carrying the new task.
		if (targetRound > 0) {

			if (state == PlayState.Playing) {
				stopPlayback();
			}

			if (state == PlayState.Paused || state == PlayState.Finished) {
				FastForwardTask fastForwardTask = new FastForwardTask(targetRound, deferResume);
				session.addTurnListener(fastForwardTask);
				state = PlayState.Playing;
				startPlaybackThread();
			}
		}
	}

	/**
	 * Synchronized with clearExecutor so a stop and a restart on different threads agree on one
	 * executor.
	 */
	private synchronized ExecutorService getExecutor() {
		if (executor == null) {
			executor = Executors.newSingleThreadExecutor();
		}
		return executor;
	}

	private MapOverlay getRoundState() {
		return session.getGame();
	}

	public void stepForward() {
		// Ignored while a fast-forward or a stop holds the busy count.
		if (!isBusy()) {
			if (this.state == PlayState.Playing) {
				stopPlayback();
			}

			if (state == PlayState.Paused) {
				// The target round is the current turn index, so onStep stops once its round
				// reaches that value or no turn remains.
				int nextTurn = session.getTurnIndex();
				FastForwardTask fastForwardTask = new FastForwardTask(nextTurn);
				session.addTurnListener(fastForwardTask);
				state = PlayState.Playing;
				startPlaybackThread();
			}
		}
	}

	/**
	 * Each hazard loses one radius per turn; at zero or below it goes to removeRadiation, and i
	 * and n step back, treating it as gone from strokes, so the hazard that shifts into slot i is
	 * still visited.
	 */
	private void expireEvents(MapOverlay round) {
		ArrayList<Hazard> circles = round.strokes;
		if (circles != null) {
			for (int i = 0, n = circles.size(); i < n; i++) {
				Hazard ev = circles.get(i);
				if (--ev.radius <= 0) {
					board.removeRadiation(ev);
					n--;
					i--;
				}
			}
		}
	}

	private void notifyListeners(ArmyState layer) {
		// Each activator acts on the army's units it applies to.
		board.applyUnit(layer, false);
	}

	/**
	 * Redraws are skipped during busy phases, while rendering is switched off.
	 */
	private void refreshIfIdle() {
		if (!isBusy()) {
			board.requestRedraw();
		}
	}

	/**
	 * Puts a unit of type to on the same cell with the old owner and mutation set to counter, then
	 * removes the old unit; tickUnitStates counts on that removal when it steps its index back.
	 */
	private void transformUnit(MovableUnit unit, UnitInstance u, int to, byte counter) {
		MovableUnit newUnit = board.getRenderer().createUnit(unit.column, unit.row, to);
		UnitInstance v = newUnit.state;
		v.mutation = counter;
		v.owner = u.owner;
		board.removeCell(unit);
	}

	private void tickUnitStates(ArmyState layer) {
		// Only armies of race 2 change units here.
		if (layer.getRace() == 2) {
			int size = layer.objectCount();
			for (int i = 0; i < size; i++) {
				MovableUnit tile = (MovableUnit) layer.getObjectAt(i);
				UnitInstance u = tile.state;
				boolean onSpecialTerrain = session.getMap().terrainAt(u.column, u.row) == 19;
				int stage = u.race;
				// Stage-2 types 0, 3 and 22 on terrain 19 gain one point per turn and transform at
				// exactly 4, so four turns from 0. Type 1 gains two, reaching 4 in two turns from
				// 0 but skipping past it from an odd start.
				if (stage == 2 && u.type == 0 && onSpecialTerrain) {
					if (++u.mutation != 4) {
						continue;
					}
					transformUnit(tile, u, 17, (byte) -5);
				} else if (stage == 2 && u.type == 3 && onSpecialTerrain) {
					if (++u.mutation != 4) {
						continue;
					}
					transformUnit(tile, u, 21, (byte) -13);
				} else if (u.type == 1 && onSpecialTerrain) {
					if ((u.mutation += 2) != 4) {
						continue;
					}
					transformUnit(tile, u, 22, (byte) 0);
				} else if (stage == 2 && u.type == 22 && onSpecialTerrain) {
					if (++u.mutation != 4) {
						continue;
					}
					transformUnit(tile, u, 23, (byte) -9);
				} else {
					// Any other unit with a negative counter counts up by one each turn and is
					// removed when it reaches 0: a counter of -5 removes it on the fifth tick.
					if (u.mutation >= 0) {
						continue;
					}
					u.mutation++;
					if (u.mutation < 0) {
						continue;
					}
					board.removeCell(tile);
				}
				// The unit was removed from this layer, so revisit the same index
				i--;
				size--;
			}
		}
	}

	/**
	 * Runs over every army: positive cooldowns drop by one, any unit at zero or below is reset and
	 * reported destroyed to the board, and per-turn flags are cleared for all units.
	 */
	private void updateUnitCooldowns() {
		LayerGroup layers = board.getUnits();
		int size = layers.size();
		for (int i = 0; i < size; i++) {
			ArmyState layer = (ArmyState) layers.getChild(i);
			for (int j = 0; j < layer.objectCount(); j++) {
				MovableUnit tile = (MovableUnit) layer.getObjectAt(j);
				UnitInstance u = tile.state;
				if (u.cooldown > 0) {
					u.cooldown--;
				}
				if (u.cooldown <= 0) {
					u.reset();
					board.onCellDestroyed(tile, false);
				}
				u.resetTurn();
				u.gotInside = false;
			}
		}
	}

	public void registerListener() {
		session.replaceTurnListener(new ProgressListener() {
			@Override
			public void onStart() {
				// On start the listener detaches itself; turn updates return only after
				// registerListener runs again, as stopPlayback does after a forced stop.
				session.removeTurnListener(this);
			}

			@Override
			public void onStep(int round) {
				int totalSteps = session.getTurnIndex();
				int numPlayers = board.getUnits().size();

				// With 3 players and turn index 4, this gives round 2, current player 1 and
				// previous player 0. It needs at least one army and a turn index of at least 1,
				// since (0-1)%n is -1 in Java.
				int roundIndex = totalSteps / numPlayers;
				int currentPlayer = totalSteps % numPlayers;
				int prevPlayer = (totalSteps - 1) % numPlayers;

				LayerGroup group = board.getUnits();
				ArmyState prevLayer = (ArmyState) group.getChild(prevPlayer);
				ArmyState currentLayer = (ArmyState) group.getChild(currentPlayer);

				board.showStatus(roundIndex + 1, prevPlayer);
				updateUnitCooldowns();

				MapOverlay roundState = getRoundState();
				// Radiation is applied before expireEvents shrinks the hazards, so a hazard still
				// does damage on its last turn.
				applyRadiation(prevLayer, roundState);
				applyDecay(prevLayer);
				expireEvents(roundState);
				tickUnitStates(prevLayer);
				applyHealing(prevLayer);

				regenerateUnits(prevLayer);
				notifyListeners(prevLayer);
				decayUnits(prevLayer);

				// Then the next player becomes the acting one, claims hidden cells under its units
				// and is applied to the board.
				board.setOverride(currentLayer.getPlayerId());
				board.setFrame(currentPlayer);
				claimTiles(currentPlayer, currentLayer);
				board.applyUnit(currentLayer, false);

				if (!session.hasNextTurn() && !session.hasNextMove()) {
					board.showMessage();
					board.showPlayButton();
				}
			}

		});
	}

	private void regenerateUnits(ArmyState layer) {
		int size = layer.objectCount();
		for (int i = 0; i < size; i++) {
			MovableUnit tile = (MovableUnit) layer.getObjectAt(i);
			UnitInstance u = tile.state;
			if (u.hasSubUnits()) {
				regenerateNeighbors(u);
			}
		}
	}

	private void regenerateNeighbors(UnitInstance u) {
		ArrayList<UnitInstance> sub = u.getSubUnits();
		int size = u.getSubUnitCount();
		for (int i = 0; i < size; i++) {
			UnitInstance t = sub.get(i);
			// Sub-units flagged gotInside are skipped; the others gain repairRate, capped at the
			// maximum: health 8, rate 5 and maximum 10 give 10.
			if (!t.gotInside
					&& t.health < ResourceAction.getMaxQuantity(t)) {
				t.health = (byte) Math.min(
						ResourceAction.getMaxQuantity(t),
						t.health + t.getStats().repairRate);
			}
		}
	}

	public void removeAndPlayNext() {
		removeUnit();
		playFirstMove();
	}

	public void resumePlayback() {
		if (state == PlayState.Paused) {
			state = PlayState.Playing;
			startPlaybackThread();
		}
	}

	/**
	 * Plays the current move of the current turn and advances the move index.
	 */
	private void playNextMove() {
		try {
			// A playback thread interrupted by stopPlayback plays no further move.
			if (Thread.interrupted()) throw new InterruptedException();
			UnitOrder move = session.getCurrentMove();
			ArrayList<UnitOrder> turn = session.getCurrentTurn();

			int layer = session.getPlayerIndex();
			int currentMove = session.getMoveIndex();
			board.setFrame(layer);

			// Moves of kind 9 spawn nothing and get no sleep before dispatch.
			if (move.kind != 9 && !isBusy()) {
				board.spawnUnit(move.targetX, move.targetY);
			}

			refreshIfIdle();

			if (move.kind != 9) {
				sleepFrame();
			}
			if (Thread.interrupted()) throw new InterruptedException();

			// dispatchEvent returns the next move index; an unchanged index means nothing was
			// played, so it is bumped by one and the same move cannot repeat forever.
			int nextMove = board.dispatchEvent(turn, currentMove, layer);
			if (nextMove == currentMove) {
				if (move.kind != 9) {
					Log.w("Strategium.Replay", "Move was not played: " + (int) move.kind + "( " + nextMove + " )");
				}
				nextMove++;
			}

			board.getOverlayLayer().reset();
			board.updatePatternLayers();

			refreshIfIdle();
			board.updatePlayerScores();
			sleepFrame();
			// An interrupt seen before dispatchEvent leaves the move index unchanged; once the move is
			// dispatched the index always advances, so a resumed replay never plays it twice.
			session.setMoveIndex(nextMove);

		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	private void playFirstMove() {
		ArrayList<UnitOrder> turn = session.getCurrentTurn();
		if (turn != null && turn.size() > 0) {
			int size = turn.size();
			for (int i = 0; i < size; i++) {
				UnitOrder move = turn.get(i);
				if (move.kind != 9) {
					byte x = move.targetX;
					byte y = move.targetY;
					board.spawnUnit(x, y);
					break;
				}
			}
		}
	}

	/**
	 * Removes only the first object in the renderer's selection whose type id equals the board's
	 * base value; returning at once also keeps the loop from reading past the shrunken layer.
	 */
	private void removeUnit() {
		int id = board.getBaseValue();
		ArmyState layer = board.getRenderer().getSelection();
		int size = layer.objectCount();
		for (int i = 0; i < size; i++) {
			GameObject unit = layer.getObjectAt(i);
			if (unit.getTypeId() == id) {
				layer.removeUnit(unit);
				return;
			}
		}
	}

	private void sleepFrame() {
		try {
			// No sleep while busy, so fast-forwarding runs at full speed.
			if (!isBusy()){
				Thread.sleep(frameDelay);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
			// Sets the interrupt flag again so playNextMove's check after the sleep drops the
			// move.
			Thread.currentThread().interrupt();
		}
	}

	private void startPlaybackThread() {
		Runnable r = new Runnable() {
			@Override
			public void run() {

				syncBoardPosition();
				// The loop ends when turns run out or state leaves Playing; a turn with no moves
				// left is advanced with nextTurn.
				while (session.hasNextTurn() && state == PlayState.Playing) {
					if (!session.hasNextMove()) {
						session.nextTurn();
					} else {
						while (session.hasNextMove() && state == PlayState.Playing) {
							playNextMove();
							refreshIfIdle();
							sleepFrame();
						}
					}
				}
				// Only a natural end sets Finished; a state already changed by a stop or a
				// fast-forward is kept.
				if (state == PlayState.Playing) {
					state = PlayState.Finished;
				}
				Log.d("Strategium", "Replay finished " + state);
			}
		};
		getExecutor().submit(r);
	}

	public void syncBoardPosition() {
		int totalSteps = session.getTurnIndex();
		int numOfPlayers = board.getUnits().size();
		int roundIndex = totalSteps / numOfPlayers;
		// Uses turn+1, unlike the listeners' turn-1: turn index 4 with 3 players shows round 2 and
		// player 2.
		int currentPlayer = (totalSteps + 1) % numOfPlayers;
		board.showStatus(roundIndex + 1, currentPlayer);
	}

	private void applyHealing(ArmyState layer) {
		int size = layer.objectCount();
		for (int i = 0; i < size; i++) {
			MovableUnit tile = (MovableUnit) layer.getObjectAt(i);
			UnitInstance u = tile.state;
			// Heals power times 5 each turn: power 3 heals 15.
			int heal = u.getStats().getPower() * 5;
			board.getRenderer().healUnit(u, heal, true);
		}
	}

	public void decayUnits(ArmyState layer) {
		int size = layer.objectCount();
		for (int i = 0; i < size; i++) {
			MovableUnit tile = (MovableUnit) layer.getObjectAt(i);
			UnitInstance u = tile.state;
			u.clearTargets();
		}
	}

	private void applyDecay(ArmyState layer) {
		MapData level = session.getMap();
		int size = layer.objectCount();
		for (int i = 0; i < size; i++) {
			MovableUnit tile = (MovableUnit) layer.getObjectAt(i);
			UnitInstance u = tile.state;
			int decay = u.getStats().nuclearPlantPenalty;
			if (decay > 0 && level.terrainAt(u.column, u.row) == 19) {
				// Takes decay percent of current health with integer division: decay 10 at health
				// 55 takes 5.
				u.health -= (decay * u.health) / 100;
			}
		}
	}

	private void applyRadiation(ArmyState layer, MapOverlay roundState) {
		ArrayList<Hazard> events = roundState.strokes;
		if (events != null) {
			for (int i = 0, n = events.size(); i < n; i++) {
				Hazard hz = events.get(i);
				if (hz.kind == Hazard.HazardKind.Radiation) {
					// Only a unit of this army on the hazard's cell is hit, with its own
					// counterDamage entry 3 negated.
					MovableUnit unit = (MovableUnit) layer.hitTestUnit(
							hz.column, hz.row, null);
					if (unit != null) {
						board.getRenderer().applyDamage(unit, -unit.state.getStats().counterDamage[3], null);
					}
				}
			}
		}
	}

	/**
	 * Hidden cells under a unit of this army are revealed with the player index as variant, that
	 * unit is destroyed and removed, and player views are reset once if any cell changed.
	 */
	private void claimTiles(int playerId, ArmyState armyLayer) {
		// Get all shapes
		MapOverlay shapes = session.getGame();
		ArrayList<MapCell> list = shapes.shapes;
		if (list != null && list.size() > 0) {
			int repainted = 0;
			int lim = list.size();
			for (int i = 0; i < lim; i++) {
				MapCell shape = list.get(i);
				if (shape.hidden) {
					MovableUnit unit = (MovableUnit) armyLayer.hitTestUnit(shape.column, shape.row, null);
					if (unit != null) {
						shape.variant = (byte) playerId;
						shape.hidden = false;
						board.destroyCell(unit, true, false);
						board.removeUnit(shape.column, shape.row);
						repainted = 1;
					}
				}
			}

			if (repainted == 1) {
				board.resetPlayerViews();
			}
		}
	}

	private synchronized void clearExecutor() {
		executor = null;
	}

	synchronized void releaseBusy() {
		// Never drops below zero; reaching zero turns rendering and animation back on.
		if (busyCount > 0) {
			busyCount--;
		}
		if (busyCount == 0) {
			board.getRenderer().setActive(true);
			board.getAnimator().setAnimated(true);
		}
	}

	public void stopPlayback() {
		if (state == PlayState.Playing) {
			state = PlayState.Terminating;
			// Holding a busy count makes the playback thread skip its sleeps, so it reaches its
			// state check sooner.
			acquireBusyCleanup();

			ExecutorService executor = getExecutor();
			executor.shutdown();
			boolean forced = false;

			try {
				// Waits up to 500 ms for the loop to end; if it is still running, shutdownNow
				// interrupts it, which playNextMove treats as a stop.
				executor.awaitTermination(500, TimeUnit.MILLISECONDS);
				if (!executor.isTerminated()) {
					forced = true;
					executor.shutdownNow();
				}

			} catch (InterruptedException e) {
				e.printStackTrace();

			} finally {
				clearExecutor();
				state = !session.hasNextMove() && !session.hasNextTurn() ? PlayState.Finished : PlayState.Paused;
				// After a forced stop the session's turn end is dispatched and the turn listener
				// is installed again.
				if (forced) {
					session.dispatchTurnEnd();
					registerListener();
				}
				releaseBusy();
				refreshIfIdle();
			}
		}
	}

	synchronized void acquireBusyCleanup() {
		busyCount++;
		board.getRenderer().setActive(false);
		board.getAnimator().setAnimated(false);
	}

	/**
	 * The army moves next: it becomes the board's acting player, as at the start of its turn in
	 * the turn listener.
	 */
	public void setActivePlayer(ArmyState layer) {
		LayerGroup group = board.getUnits();
		// Armies are matched by identity, and the index found becomes the board's frame.
		for (int i = 0; i < group.size(); i++) {
			if (group.getChild(i) == layer) {
				board.setOverride(layer.getPlayerId());
				board.setFrame(i);
			}
		}
	}
}
