/*
 * Holds one map's description: name, id, map data, size, money settings, battle count, victory
 * list, flags and initial bases and units. It is built either from name, id and data alone or from
 * a JSON object. describeVictories joins the victory array into a single display string.
 */
package app.screens;

import org.json.JSONArray;
import org.json.JSONObject;

public class MapInfo {
    public String name;
    public int id;
    public String mapData;
    public int width;
    public int height;
    public int moneyPerBase;
    public int moneyStart;
    public int totalBattles;
    public JSONArray Victories;
    public boolean isRandom;
    public String initialBases;
    public String initialUnits;
    public int parentPack;
    public boolean isBought;

    public MapInfo(String name, int id, String mapData) {
        this.name = name;
        this.id = id;
        this.mapData = mapData;
    }

    /**
     * Joins the Victories entries with " / ". For example, ["A", "B", "C"] gives "A / B / C" and
     * an empty array gives "". It needs Victories to be set, as the two-argument constructor
     * leaves it null.
     */
    public String describeVictories() {
        StringBuilder sb = new StringBuilder();
        int count = this.Victories.length();
        for (int i = 0; i < count; i++) {
            if (i != 0)
                sb.append(" / ");
            sb.append(this.Victories.optString(i));
        }
        return sb.toString();
    }

    /**
     * A null object leaves every field at its default. Missing keys give "" from optString, 0 from
     * optInt, false from optBoolean and null from optJSONArray.
     */
    public MapInfo(JSONObject jsonObject) {
        if (jsonObject != null) {
            name = jsonObject.optString("Name");
            id = jsonObject.optInt("Id");
            mapData = jsonObject.optString("MapData");
            width = jsonObject.optInt("Width");
            height = jsonObject.optInt("Height");
            moneyPerBase = jsonObject.optInt("MoneyPerBase");
            moneyStart = jsonObject.optInt("MoneyStart");
            totalBattles = jsonObject.optInt("TotalBattles");
            Victories = jsonObject.optJSONArray("Victories");
            isRandom = jsonObject.optBoolean("IsRandom");
            initialBases = jsonObject.optString("InitialBases");
            initialUnits = jsonObject.optString("InitialUnits");
            parentPack = jsonObject.optInt("ParentPack");
            isBought = jsonObject.optBoolean("IsBought");
            if (initialBases == "null")
                initialBases = null;
            if (initialUnits == "null")
                initialUnits = null;
        }
    }
}
