/*
 * Loads a replay JSON into a ReplayPlayer and a GameBoard. loadReplay parses map data first,
 * because parseReplayData hands replayUI.map to the renderer. It then reads the "Game" state, one
 * army per "StartUnits<i>" key, and the Base64 move lists under "NewMoves". After that it rewinds
 * playback and resets money. A JSONException is printed and stops only the step that threw it; the
 * work done before it stays applied.
 */
package app.screens;

import android.util.Base64;

import java.util.ArrayList;

import app.api.ArmyState;
import app.api.DisplayMode;
import app.api.AppState;
import app.api.GameRenderer;
import app.api.GameScreen;
import app.api.LayerGroup;
import app.api.MapData;
import app.api.MapOverlay;
import app.api.UnitOrder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ReplayLoader {

  /**
   * Sets every army's attacks-this-turn (its money) to the map's start money, replacing any earlier
   * value.
   */
  protected static void resetUnitStats(GameBoard ui) {
    LayerGroup statuses = ui.getUnits();
    int statusesCount = statuses.size();
    for (int i = 0; i < statusesCount; i++) {
      ArmyState curStatus = (ArmyState) statuses.getChild(i);
      // Start money comes from the board's map data, ui.getMapData(), not from replayUI.map.
      curStatus.setAttacksThisTurn(ui.getMapData().startMoney);
    }
  }

  public static void loadReplay(JSONObject content, ReplayPlayer replayUI, GameBoard ui) {
    parseMapData(content, replayUI);
    parseReplayData(content, "Game", true, "StartUnits", replayUI, ui);
    // setMoveIndex(0) can call nextTurn when turn 0 has no moves, which adds income to an army.
    // resetUnitStats runs afterwards and overwrites that money with the start money.
    replayUI.setTurnIndex(0);
    replayUI.setMoveIndex(0);
    resetUnitStats(ui);
  }

  private static MapOverlay parseGameState(JSONObject response, String statePrefix, boolean areNormalPlayersFirst) throws JSONException {
    JSONObject gameInfo = response.getJSONObject(statePrefix);
    MapOverlay game = CurrentGamesScreen.parseGame(gameInfo, System.currentTimeMillis());
    if (areNormalPlayersFirst) {
      // Only when areNormalPlayersFirst is true do the bases parsed from the "StartBases" string
      // replace game.shapes.
      game.shapes = CurrentGamesScreen.parseBases(response.getString("StartBases"));
    }
    return game;
  }

  private static void parseMapData(JSONObject response, ReplayPlayer replayUI) {
    if (response.has("MapData")) {
      // replayUI.map is assigned before load, so a JSONException leaves a partly loaded MapData in
      // place. Without a "MapData" key, the previous map stays.
      MapData mapData = replayUI.map = new MapData();
      try {
        mapData.load(response.optJSONObject("MapData"));
      } catch (JSONException exception) {
        exception.printStackTrace();
      }
    }
  }

  private static ArrayList decodeMoves(String encodedNewMoves) {
    byte[] objects = Base64.decode(encodedNewMoves, Base64.DEFAULT);
    ArrayList moves = new ArrayList();
    // readFrom returns the offset just past the order it read, and the loop runs until that offset
    // reaches the byte count.
    for (int move = 0; move < objects.length; ) {
      UnitOrder me = new UnitOrder();
      move = me.readFrom(objects, move);
      moves.add(me);
    }
    return moves;
  }

  private static void parseMoveLists(JSONArray allMovesList, ReplayPlayer replayUI) {
    // The list of turns is rebuilt on each call, with index i meaning turn i. An entry whose
    // getString fails is skipped, which shifts every later turn down by one.
    replayUI.replays = new ArrayList();
    int movesLength = allMovesList.length();
    for (int i = 0; i < movesLength; i++) {
      try {
        String moves = allMovesList.getString(i);
        replayUI.replays.add(decodeMoves(moves));
      } catch (JSONException exception) {
        exception.printStackTrace();
      }
    }
  }

  private static void loadUnit(JSONObject response, String unitsPrefix, int playerIndex, ArmyState curStatus, GameBoard ui)
      throws JSONException {
    // The key is the prefix plus the player index, for example "StartUnits0" for player 0.
    JSONObject jsonObject = response.getJSONObject(unitsPrefix + playerIndex);
    GameScreen.parseArmy(curStatus, jsonObject, ui.getActivity());
    ui.applyUnit(curStatus, false);
  }

  private static void parseReplayData(JSONObject response, String gamePrefix, boolean areNormalPlayersFirst, String unitsPrefix, ReplayPlayer replayUI, GameBoard ui) {
    try {
      AppState.logIfEnabled("Strategium", "Parsing replay data started", DisplayMode.Replay);
      MapOverlay game = replayUI.game = parseGameState(response, gamePrefix, areNormalPlayersFirst);
      GameRenderer renderer = ui.getRenderer();
      renderer.setOverlay(game);
      renderer.setMapData(replayUI.map);
      ui.initActivators();
      ui.takeUnits(2);
      LayerGroup statuses = replayUI.getState();
      // Armies load while "StartUnits"+i exists, so the keys must run 0, 1, 2 without a gap; the
      // first missing index ends the loop.
      for (int i = 0; response.has(unitsPrefix + i); i++) {
        ArmyState curStatus = (ArmyState) statuses.getChild(i);
        curStatus.setCooldownTurns(GameScreen.ALT_PLAYER_COLORS[i]);
        loadUnit(response, unitsPrefix, i, curStatus, ui);
      }
      if (areNormalPlayersFirst) {
        JSONArray newMoves = response.getJSONArray("NewMoves");
        parseMoveLists(newMoves, replayUI);
      }
      AppState.logIfEnabled("Strategium", "Parsing replay data finished", DisplayMode.Replay);
    } catch (JSONException exception) {
      exception.printStackTrace();
    }
  }

}
