package app.api;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Income: every base a player owns pays the map's MoneyPerBase, and each of the player's units on
 * an oil field (terrain 15) pays its OilMoney (the tutorial: Guardian 4, Artillery 3, Militiaman
 * none).
 */
@RunWith(RobolectricTestRunner.class)
public class IncomeRulesTest {

    @Test
    public void basesPayTheMapRateAndUnitsOnOilPayTheirOilMoney() {
        MapData map = ModelBoards.plainMap(4, 1);
        map.moneyPerBase = 5;
        map.mapData[0] = 15;
        map.mapData[1] = 15;
        map.mapData[2] = 15;
        ArmyState own = ModelBoards.army(1);
        ArmyState enemy = ModelBoards.army(2);
        ModelBoards.place(own, 0, 0, ModelBoards.GUARDIAN);
        ModelBoards.place(own, 1, 0, ModelBoards.MILITIA);
        ModelBoards.place(own, 3, 0, ModelBoards.ARTILLERY);
        ModelBoards.place(enemy, 2, 0, ModelBoards.ARTILLERY);
        LayerGroup armies = new LayerGroup(new SelectableLayer[] { own, enemy });
        MapOverlay game = new MapOverlay();
        game.shapes = new ArrayList();
        for (int owner : new int[] { 0, 0, 1 }) {
            MapCell site = new MapCell();
            site.siteType = (byte) PlayerMapView.SiteType.Base.ordinal();
            site.variant = (byte) owner;
            game.shapes.add(site);
        }

        assertEquals(10, GameScreen.baseIncome(game, map, 0));
        // The artillery stands off the oil, and a militiaman pays nothing.
        assertEquals(4, GameScreen.oilIncome(game, armies, map, 0));
        assertEquals(3, GameScreen.oilIncome(game, armies, map, 1));
    }
}
