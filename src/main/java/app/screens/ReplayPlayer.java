/*
 * Tracks playback through a replay. replays holds one list of UnitOrder per turn, and turnIndex
 * with moveIndex point at the current move. setMoveIndex moves on to the next turn once the
 * current one is exhausted. nextTurn notifies the turn listeners and then adds the new current
 * player's income to that player's ArmyState. The army state comes from the ValueSupplier given to
 * setState, which must be set before any turn advances. The listener list is guarded by this
 * object's lock, and notifications iterate over a snapshot copy.
 */
package app.screens;

import android.util.Log;

import java.util.ArrayList;

import app.api.ArmyState;
import app.api.GameScreen;
import app.api.GameState;
import app.api.LayerGroup;
import app.api.MapData;
import app.api.MapOverlay;
import app.api.UnitOrder;

public class ReplayPlayer {

  private int moveIndex;
  MapOverlay game;
  ArrayList replays;
  MapData map;
  private ValueSupplier stateProvider;
  private ArrayList turnListeners;
  private int turnIndex;

  public ReplayPlayer() {
    this.turnListeners = new ArrayList();
  }

  /**
   * Income is baseIncome plus oilIncome for the player of the current turnIndex. It is added to
   * that army's attacks-this-turn count, which serves as its money.
   */
  private void applyTurnProgress() {
    LayerGroup state = (LayerGroup) stateProvider.get();
    int playerIndex = getPlayerIndex();
    int income = (GameScreen.baseIncome(game, map, playerIndex) + GameScreen
        .oilIncome(game, state, map, playerIndex));
    ArmyState curState = (ArmyState) state.getChild(playerIndex);
    curState.setAttacksThisTurn(curState.getAttacksThisTurn() + income);
  }

  /**
   * The listeners are called outside this object's lock: they take the controller's lock
   * (isBusy), which ReplayScreen.onPause holds while stopPlayback removes listeners here.
   */
  private void notifyTurnPlayed() {
    Object[] listeners;
    synchronized (this) {
      // Copying the list under the lock means a callback that removes a listener does not disturb
      // this iteration.
      listeners = turnListeners.toArray();
    }
    int size = listeners.length;
    for (int i = 0; i < size; i++) {
      ((ProgressListener) listeners[i]).onStep(turnIndex);
    }
  }

  public synchronized void addTurnListener(ProgressListener progressListener) {
    this.turnListeners.add(progressListener);
    Log.i("Strategium", "turnPlayedHandlers = " + turnListeners.size());
  }

  public void dispatchTurnEnd() {
    Object[] listeners;
    synchronized (this) {
      listeners = turnListeners.toArray();
    }
    // onStart runs in reverse order of registration, so the listener added last is called first.
    for (int i = listeners.length - 1; i >= 0; i--) {
      ((ProgressListener) listeners[i]).onStart();
    }
  }

  public int getMoveIndex() {
    return moveIndex;
  }

  public int getPlayerIndex() {
    // Players take turns in rotation; with 2 armies, turns 0, 1, 2, 3 map to players 0, 1, 0, 1. A
    // null state throws.
    return turnIndex % getState().size();
  }

  public int getTurnIndex() {
    return turnIndex;
  }

  public ArrayList getCurrentTurn() {
    if (turnIndex < replays.size()) {
      return (ArrayList) replays.get(turnIndex);
    }
    return null;
  }

  public MapOverlay getGame() {
    return game;
  }

  public MapData getMap() {
    return map;
  }

  public UnitOrder getCurrentMove() {
    // Nothing is bounds-checked here, so call this only while hasNextMove is true.
    return (UnitOrder) ((ArrayList) replays.get(turnIndex)).get(moveIndex);
  }

  LayerGroup getState() {
    if (stateProvider != null) {
      return (LayerGroup) stateProvider.get();
    }
    return null;
  }

  public int getTurnCount() {
    return replays.size();
  }

  public PlayerListItem getWinner() {
    for (int i = 0; i < game.tags.size(); i++) {
      PlayerListItem mpeList = (PlayerListItem) game.tags.get(i);
      // Returns the first tag whose deck is Won, or null when none has won.
      if (mpeList.deck == GameState.Won) {
        return mpeList;
      }
    }
    return null;
  }

  public boolean hasNextMove() {
    return replays != null && hasNextTurn() && moveIndex < ((ArrayList) replays.get(turnIndex))
        .size();
  }

  public boolean hasNextTurn() {
    ArrayList arrayList = replays;
    return arrayList != null && turnIndex < arrayList.size();
  }

  public synchronized void removeTurnListener(ProgressListener progressListener) {
    turnListeners.remove(progressListener);
  }

  public void setMoveIndex(int completedMovesInTurn) {
    moveIndex = completedMovesInTurn;
    // Once moveIndex reaches the turn's size (for example 3 in a turn of 3 moves), playback moves
    // to the next turn at move 0. Exhausting the last turn leaves turnIndex equal to
    // replays.size().
    if (!hasNextMove() && hasNextTurn()) {
      nextTurn();
    }
  }

  public void setTurnIndex(int turnNumber) {
    turnIndex = turnNumber;
  }

  public void setState(ValueSupplier valueSupplier) {
    stateProvider = valueSupplier;
  }

  public synchronized void replaceTurnListener(ProgressListener progressListener) {
    // Clearing first leaves exactly one listener, whatever was registered before.
    turnListeners.clear();
    turnListeners.add(progressListener);
  }

  public void nextTurn() {
    moveIndex = 0;
    turnIndex++;
    // Listeners are notified before applyTurnProgress, so they see the new turnIndex but the army
    // money from before the income is added.
    if(turnListeners != null && turnListeners.size() > 0) {
      notifyTurnPlayed();
    }
    applyTurnProgress();
  }
}
