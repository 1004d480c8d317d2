package app.api;

import static org.junit.Assert.assertEquals;

import android.util.Base64;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Income inputs held by the model: every base pays the map's MoneyPerBase, and a unit on an oil
 * field pays its OilMoney (the tutorial: Guardian 4, Artillery 3, Hunter 1, Militiaman none).
 */
@RunWith(RobolectricTestRunner.class)
public class IncomeRulesTest {

    @Test
    public void basesPayTheMapRateAndUnitsOnOilPayTheirOilMoney() throws Exception {
        JSONObject json = new JSONObject();
        json.put("MapId", 3);
        json.put("Width", 2);
        json.put("Height", 1);
        json.put("PlayerCount", 2);
        json.put("MoneyStart", 500);
        json.put("MoneyPerBase", 5);
        json.put("MapData", Base64.encodeToString(new byte[] { 15, 0 }, 0));
        json.put("InitialUnits", "");
        MapData map = new MapData();
        map.load(json);
        assertEquals(5, map.moneyPerBase);
        assertEquals(500, map.startMoney);
        assertEquals(15, map.terrainAt(0, 0));

        UnitStats[] roster = AppState.factionPresets[ModelBoards.RACE].units;
        assertEquals(4, roster[ModelBoards.GUARDIAN].priority);
        assertEquals(3, roster[ModelBoards.ARTILLERY].priority);
        assertEquals(1, roster[ModelBoards.HUNTER].priority);
        assertEquals(0, roster[ModelBoards.MILITIA].priority);
    }
}
