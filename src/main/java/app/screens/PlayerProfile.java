/*
 * Holds one player's profile and statistics, filled from a server JSON object by loadFromJson. The
 * TextureItem methods return fixed values, except getTag, which returns the flag. Missing JSON
 * keys become 0, false or "" through the opt getters. The two date strings are formatted for
 * display, and the achievements object is loaded from its own nested object.
 */
package app.screens;

import android.graphics.Bitmap;

import java.text.ParseException;

import app.api.TextureItem;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlayerProfile implements TextureItem {
    public boolean isVip;
    public boolean isOnline;
    public int id;
    public String login;
    public int won;
    public int lost;
    public int points;
    public int position;
    public int lostRandom;
    public int wonRandom;
    public int wonArena;
    public int lostArena;
    public String sCoins;
    public String totalBets;
    public int wonAgainst;
    public int lostAgainst;
    public String totalWon;
    public int childWins;
    public int queenKills;
    public int currentGamesCount;
    /**
     * Starts as an empty array, but loadFromJson overwrites it with null when "PublicNotes" is
     * missing or not an array.
     */
    public JSONArray publicNotes = new JSONArray();
    public String flag;
    public int mapsWon;
    /**
     * Becomes NaN when "WonPercent" is missing, since optDouble returns NaN by default.
     */
    public double wonPercent;
    public String about;
    public int activeDays;
    public int activeDaysInARow;
    public int oreHarvested;
    public int baseCaptured;
    public int killedUnits;
    public int victoriesInARow;
    public int tournamentGamesWon;
    public int tournamentRecords;
    public String percentCompleted;
    public String firstFight;
    public String lastOnline;
    /**
     * Created once and refilled in place by each loadFromJson call, not replaced.
     */
    public PlayerStats achievements = new PlayerStats();

    @Override
    public String getName() {
        return null;
    }

    @Override
    public String getTag() {
        return flag;
    }

    @Override
    public Bitmap getBitmap() {
        return null;
    }

    @Override
    public boolean isSelected() {
        return false;
    }

    @Override
    public void setBitmap(Bitmap bitmap) {

    }

    @Override
    public boolean isLocked() {
        return false;
    }

    @Override
    public int getCount() {
        return 0;
    }

    public void loadFromJson(JSONObject profileJson) {
        // A null object leaves every field unchanged.
        if (profileJson == null) {
            return;
        }

        id = profileJson.optInt("Id");
        login = profileJson.optString("Login");
        won = profileJson.optInt("Won");
        lost = profileJson.optInt("Lost");
        points = profileJson.optInt("Points");
        position = profileJson.optInt("Position");
        lostRandom = profileJson.optInt("LostRandom");
        wonRandom = profileJson.optInt("WonRandom");
        wonArena = profileJson.optInt("WonArena");
        lostArena = profileJson.optInt("LostArena");
        sCoins = profileJson.optString("SCoins");
        totalBets = profileJson.optString("TotalBets");
        wonAgainst = profileJson.optInt("WonAgainst");
        lostAgainst = profileJson.optInt("LostAgainst");
        isOnline = profileJson.optBoolean("IsOnline");
        totalWon = profileJson.optString("TotalWon");
        childWins = profileJson.optInt("ChildWins");
        queenKills = profileJson.optInt("QueenKills");
        currentGamesCount = profileJson.optInt("CurrentGamesCount");
        isVip = profileJson.optBoolean("IsVip");
        this.publicNotes = profileJson.optJSONArray("PublicNotes");
        flag = profileJson.optString("Flag");
        mapsWon = profileJson.optInt("MapsWon");
        wonPercent = profileJson.optDouble("WonPercent");
        about = profileJson.optString("About");
        activeDays = profileJson.optInt("ActiveDays");
        activeDaysInARow = profileJson.optInt("ActiveDaysInARow");
        oreHarvested = profileJson.optInt("OreHarvested");
        baseCaptured = profileJson.optInt("BaseCaptured");
        killedUnits = profileJson.optInt("KilledUnits");
        victoriesInARow = profileJson.optInt("VictoriesInARow");
        tournamentGamesWon = profileJson.optInt("TournamentGameWon");
        tournamentRecords = profileJson.optInt("TournamentRecords");
        percentCompleted = profileJson.optString("PercentCompleted");

        // optString turns a JSON null into the text "null"; only "about" is normalised back to
        // empty here.
        if ("null".equals(about)) {
            about = "";
        }

        String firstFightString = profileJson.optString("FirstFight");
        try {
            // If the date does not parse, the field keeps its previous value, which is null on a
            // new object.
            firstFight = GlobalChatScreen.formatDate(firstFightString);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        String lastOnlineString = profileJson.optString("LastOnline");
        try {
            lastOnline = GlobalChatScreen.formatDate(lastOnlineString);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Receives null when "Achievements" is missing or not an object.
        achievements.load(profileJson.optJSONObject("Achievements"));
    }
}
