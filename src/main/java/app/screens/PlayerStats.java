/*
 * Holds a player's statistic counters, each paired with a JSON array of prices, for example wins
 * with winPrices and queenKills with queenKillPrices. load fills them from one server reply. Every
 * int comes from optInt, which gives 0 for a missing or non-numeric key. Every array comes from
 * optJSONArray, which gives null for a missing or non-array key. A null reply resets only part of
 * the state.
 */
package app.screens;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlayerStats {

  public JSONArray winPrices;
  public int wins;
  public JSONArray mapPrices;
  public int maps;
  public JSONArray arenaPrices;
  public int arena;
  public JSONArray childWinPrices;
  public int childWins;
  public JSONArray queenKillPrices;
  public int queenKills;
  public int totalMoneyWon;
  public int totalMoneyLost;
  public JSONArray totalMoneyWonPrices;
  public JSONArray totalMoneyLostPrices;
  public int activeDays;
  public int activeDaysInARow;
  public int oreHarvested;
  public int baseCaptured;
  public int killedUnits;
  public int victoriesInARow;
  public JSONArray activeDaysPrices;
  public JSONArray activeDaysInARowPrices;
  public JSONArray oreHarvestedPrices;
  public JSONArray baseCapturedPrices;
  public JSONArray killedUnitsPrices;
  public JSONArray victoryInARowPrices;
  public int tournamentGameWins;
  public int tournamentRecords;
  public int percentCompleted;
  public JSONArray tournamentGameWinPrices;
  public JSONArray tournamentRecordPrices;
  public JSONArray percentCompletedPrices;

  public void load(JSONObject answer) {
    // A null answer zeroes only wins, maps, arena, queenKills and childWins; the other counters
    // and all price arrays keep their earlier values.
    if (answer == null) {
      wins = 0;
      maps = 0;
      arena = 0;
      queenKills = 0;
      childWins = 0;
      return;
    }
    wins = answer.optInt("Wins");
    maps = answer.optInt("Maps");
    arena = answer.optInt("Arena");
    // Some keys differ from the field names: "ChildWin" fills childWins and "TournamentGameWin"
    // fills tournamentGameWins.
    childWins = answer.optInt("ChildWin");
    queenKills = answer.optInt("QueenKills");
    totalMoneyWon = answer.optInt("TotalMoneyWon");
    totalMoneyLost = answer.optInt("TotalMoneyLost");
    activeDays = answer.optInt("ActiveDays");
    activeDaysInARow = answer.optInt("ActiveDaysInARow");
    oreHarvested = answer.optInt("OreHarvested");
    baseCaptured = answer.optInt("BaseCaptured");
    killedUnits = answer.optInt("KilledUnits");
    victoriesInARow = answer.optInt("VictoriesInARow");
    tournamentGameWins = answer.optInt("TournamentGameWin");
    tournamentRecords = answer.optInt("TournamentRecords");
    percentCompleted = answer.optInt("PercentCompleted");
    // A missing price array key sets the field to null, replacing any array kept from an earlier
    // load.
    winPrices = answer.optJSONArray("WinPrices");
    mapPrices = answer.optJSONArray("MapPrices");
    arenaPrices = answer.optJSONArray("ArenaPrices");
    childWinPrices = answer.optJSONArray("ChildWinPrices");
    queenKillPrices = answer.optJSONArray("QueenKillPrices");
    totalMoneyWonPrices = answer.optJSONArray("TotalMoneyWonPrices");
    totalMoneyLostPrices = answer.optJSONArray("TotalMoneyLostPrices");
    activeDaysPrices = answer.optJSONArray("ActiveDaysPrices");
    activeDaysInARowPrices = answer.optJSONArray("ActiveDaysInARowPrices");
    oreHarvestedPrices = answer.optJSONArray("OreHarvestedPrices");
    baseCapturedPrices = answer.optJSONArray("BaseCapturedPrices");
    killedUnitsPrices = answer.optJSONArray("KilledUnitsPrices");
    victoryInARowPrices = answer.optJSONArray("VictoryInARowPrices");
    tournamentGameWinPrices = answer.optJSONArray("TournamentGameWinPrices");
    tournamentRecordPrices = answer.optJSONArray("TournamentRecordPrices");
    percentCompletedPrices = answer.optJSONArray("PercentCompletedPrices");
  }


}
