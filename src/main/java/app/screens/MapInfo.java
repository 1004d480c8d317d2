package app.screens;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Plain holder of map settings; fields stay at Java defaults when built from a null JSON object.
 */
public class MapInfo {
    public String Name;
    public int Id;
    public String MapData;
    public int Width;
    public int Height;
    public int MoneyPerBase;
    public int MoneyStart;
    public int TotalBattles;
    public JSONArray Victories;
    public boolean IsRandom;
    public String InitialBases;
    public String InitialUnits;
    public int ParentPack;
    public boolean IsBought;

    public MapInfo(String name, int id, String mapData) {
        Name = name;
        Id = id;
        MapData = mapData;
    }

    /**
     * Joins victory entries with " / ", e.g. ["A", "B"] gives "A / B" and an empty array gives "".
     * Requires Victories to be non-null.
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
     * Keys missing from the JSON give "", 0 or false, and Victories becomes null.
     */
    public MapInfo(JSONObject jsonObject) {
        if (jsonObject != null) {
            Name = jsonObject.optString("Name");
            Id = jsonObject.optInt("Id");
            MapData = jsonObject.optString("MapData");
            Width = jsonObject.optInt("Width");
            Height = jsonObject.optInt("Height");
            MoneyPerBase = jsonObject.optInt("MoneyPerBase");
            MoneyStart = jsonObject.optInt("MoneyStart");
            TotalBattles = jsonObject.optInt("TotalBattles");
            Victories = jsonObject.optJSONArray("Victories");
            IsRandom = jsonObject.optBoolean("IsRandom");
            InitialBases = jsonObject.optString("InitialBases");
            InitialUnits = jsonObject.optString("InitialUnits");
            ParentPack = jsonObject.optInt("ParentPack");
            IsBought = jsonObject.optBoolean("IsBought");
            if (InitialBases == "null")
                InitialBases = null;
            if (InitialUnits == "null")
                InitialUnits = null;
        }
    }
}
