/*
 * Round-trips the game's binary records: unit instances through write and readFrom, including a
 * passenger and level and effect changes, orders, a site header, and hazard strokes decoded from
 * Base64. A last test loads a unit through ArmyState.loadUnits from a Base64 record, a flag array
 * and a characteristics object, and checks which stats field each key fills. The unit helper at
 * the end gives every instance race 2 and owner 7.
 */
package app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The binary records of units, orders, sites and hazards are read back as written, and the
 * server's unit record fills the fields its keys name.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordsTest {

    @Test
    public void unitRecordsAreReadBackAsWritten() {
        UnitInstance unit = unit(3, 4, ModelBoards.ARTILLERY, 80);
        unit.setLevel(3);
        unit.experience = 528;
        unit.facing = 2;
        unit.getSubUnits().add(unit(3, 4, ModelBoards.MILITIA, 50));
        unit.setEffectTurns((byte) 2);
        unit.shotKind = ShotKind.PatternBreak;
        unit.setEffectLevel((byte) 50);
        unit.setDefenseBonus((byte) -20);
        // Writing at offset 1 shows that offsets are honoured; the returned end lies one byte past
        // offset plus countBytes.
        byte[] data = new byte[64];
        int end = unit.write(data, 1);
        assertEquals(1 + unit.countBytes() + 1, end);

        UnitInstance read = new UnitInstance();
        // readFrom takes the race and owner from its caller and must return the same end offset,
        // so it consumes exactly the bytes written.
        assertEquals(end, read.readFrom(data, 1, ModelBoards.RACE, 7));
        assertEquals(3, read.column);
        assertEquals(4, read.row);
        assertEquals(ModelBoards.ARTILLERY, read.type);
        assertEquals(80, read.health);
        assertEquals(3, read.getEffects());
        assertEquals(528, read.experience);
        assertEquals(2, read.facing);
        assertEquals(7, read.owner);
        assertEquals(ModelBoards.RACE, read.race);
        assertEquals(1, read.getSubUnitCount());
        UnitInstance passenger = (UnitInstance) read.getSubUnits().get(0);
        assertEquals(50, passenger.health);
        assertEquals(7, passenger.owner);
        assertEquals(2, read.effectTurns);
        assertEquals(ShotKind.PatternBreak, read.shotKind);
        // Level 3 adds 15 to the attacks and 6 to the defence; the effect level halves the
        // attacks and the defence bonus takes 20 off the defence.
        assertEquals((140 + 15) / 2, read.getStats().productionTime);
        assertEquals(100 + 6 - 20, read.getStats().price);
        // A level gained after those changes builds on the stats they rebuilt.
        unit.setLevel(4);
        // On the written unit the level bonus is added after the halving, 70 + 20 = 90, rather
        // than (140 + 20) / 2 = 80.
        assertEquals(140 / 2 + 20, unit.getStats().productionTime);

        // Setting the record's first byte to 3 makes it claim fewer bytes than the base fields
        // need, so readFrom must throw IllegalArgumentException.
        data[1] = 3;
        try {
            new UnitInstance().readFrom(data, 1, ModelBoards.RACE, 7);
            fail("a record shorter than its base fields is refused");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void ordersSitesAndHazardsAreReadBack() throws Exception {
        UnitOrder order = new UnitOrder();
        order.targetX = 1;
        order.targetY = 2;
        order.kind = 6;
        order.endX = 3;
        order.endY = 4;
        byte[] data = new byte[6];
        // Both writeTo and readFrom return the end offset, here 6 for an order at offset 0.
        assertEquals(6, order.writeTo(data, 0));
        UnitOrder read = new UnitOrder();
        assertEquals(6, read.readFrom(data, 0));
        assertEquals(1, read.targetX);
        assertEquals(2, read.targetY);
        assertEquals(6, read.kind);
        assertEquals(3, read.endX);
        assertEquals(4, read.endY);
        // Order kind 6 prints with the MoveAfterAttack name.
        assertTrue(read.toString().startsWith("MoveAfterAttack"));

        MapCell site = new MapCell();
        // readHeader returns the offset after the eight header bytes; the checks below cover every
        // field it is expected to fill.
        assertEquals(8, site.readHeader(new byte[] { 7, 5, 2, 1, (byte) PlayerMapView.SiteType.Port1.ordinal(), 1, 0, 0 }, 0));
        assertEquals(5, site.column);
        assertEquals(2, site.row);
        assertEquals(1, site.variant);
        assertEquals(PlayerMapView.SiteType.Port1.ordinal(), site.getLayer());
        assertTrue(site.hidden);
        // A clone must match the site it came from.
        assertTrue(site.matches(site.clone()));

        MapOverlay game = new MapOverlay();
        game.encodedStrokes = Base64.encodeToString(new byte[] { 4, 6, 3, 0, 0, 0, 0, 2, 1, 5, 0, 0, 0, 0 }, 0);
        // decodeStrokes fills strokes from the Base64 text; findStroke then looks a hazard up by
        // cell and kind.
        game.decodeStrokes();
        assertEquals(2, game.strokes.size());
        Hazard hazard = game.findStroke(2, 1, Hazard.HazardKind.Radiation);
        assertEquals(5, hazard.radius);
        assertEquals(3, ((Hazard) game.strokes.get(0)).radius);
    }

    @Test
    public void serverUnitRecordsFillTheFieldsTheirKeysName() throws Exception {
        UnitInstance unit = unit(2, 1, ModelBoards.MILITIA, 90);
        // write emits one byte past countBytes, so the buffer leaves room for it and exactly
        // countBytes + 1 bytes are encoded.
        byte[] data = new byte[unit.countBytes() + 2];
        unit.write(data, 0);
        JSONObject chars = new JSONObject();
        chars.put("Price", 77);
        chars.put("Defence", 33);
        chars.put("MovementPoints", 21);
        chars.put("MovesPerTurn", 2);
        chars.put("OilMoney", 4);
        chars.put("MarineAttack", 11);
        chars.put("SeaAttack", 12);
        chars.put("MinAttackRange", 2);
        chars.put("MaxAttackRange", 4);
        chars.put("PointsAfterAttack", 9);
        chars.put("CanCreate", false);
        chars.put("CreateAt", 1 << PlayerMapView.SiteType.Port2.ordinal());
        chars.put("MovementByTerrain", "5,7,100");
        chars.put("LearningPrice", 6);
        ArmyState army = ModelBoards.army(7);
        // One flag entry and one characteristics object go with the single unit in the record; the
        // flag comes back as gotInside.
        army.loadUnits(Base64.encodeToString(data, 0, unit.countBytes() + 1, 0), new JSONArray("[true]"),
                new JSONArray().put(chars));

        MovableUnit loaded = (MovableUnit) army.getObjectAt(0);
        assertEquals(7, loaded.state.owner);
        assertEquals(ModelBoards.RACE, loaded.state.race);
        assertEquals(2, loaded.state.column);
        assertEquals(90, loaded.state.health);
        assertTrue(loaded.state.gotInside);
        UnitStats stats = loaded.state.getStats();
        // Keys fill fields of other names: Price goes to cost, Defence to price, MovementPoints to
        // hp, MovesPerTurn to kind, OilMoney to priority, MarineAttack to productionTime,
        // SeaAttack to armor, and CreateAt to attackTargets.
        assertEquals(77, stats.cost);
        assertEquals(33, stats.price);
        assertEquals(21, stats.hp);
        assertEquals(2, stats.kind);
        assertEquals(4, stats.priority);
        assertEquals(11, stats.productionTime);
        assertEquals(12, stats.armor);
        assertEquals(2, stats.minRange);
        assertEquals(4, stats.maxRange);
        assertEquals(9, stats.pointsAfterAttack);
        assertFalse(stats.naval);
        assertEquals(1 << PlayerMapView.SiteType.Port2.ordinal(), stats.attackTargets);
        // MovementByTerrain is split on commas, so its third value, 100, lands at index 2.
        assertEquals(100, stats.accuracy[2]);
        assertEquals(6, stats.getLevelExperience());
        army.resetMoves();
        // resetMoves takes movesLeft from MovesPerTurn, 2 here.
        assertEquals(2, loaded.state.movesLeft);
        // The race preset still reports cost 5 for the militia after loading, while the loaded
        // unit's stats show 77.
        assertEquals(5, AppState.factionPresets[ModelBoards.RACE].units[ModelBoards.MILITIA].cost);
    }

    /**
     * Sets race and owner along with the given cell, type and health; other fields keep their
     * defaults.
     */
    private static UnitInstance unit(int column, int row, int type, int health) {
        UnitInstance unit = new UnitInstance();
        unit.race = ModelBoards.RACE;
        unit.owner = 7;
        unit.column = column;
        unit.row = row;
        unit.type = type;
        unit.health = health;
        return unit;
    }
}
