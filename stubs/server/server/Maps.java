package server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Part of the game server's stand-in (see GameServer): the small maps it ships, built in code.
 * Terrain is one byte per cell, row-major (notes/protocol.md §3.1); the ids used are those the
 * tutorial map uses: 0 plain, 1 forest, 5 mine (a Base site), 6 bunker (a Bunker site), 7 port
 * (a Port site), 8 water, 15 oil. Bases are §3.2 records, and the map's InitialUnits are §3.4
 * records whose level byte names the owning army (0 or 1), as the map previews read them.
 * Unit types are race 2's roster: 0 the militiaman, 7 the Overlord.
 */
final class Maps {
    static final int MARINE = 0;
    static final int OVERLORD = 7;

    /** One shipped map. */
    static final class MapDef {
        final int id;
        final String name;
        final int packId;
        final int width;
        final int height;
        final int moneyStart;
        final int moneyPerBase;
        final int themeId;
        final byte[] terrain;
        final List<byte[]> bases = new ArrayList<>();
        /** Unit records with the owner in the level byte. */
        final List<byte[]> initialUnits = new ArrayList<>();

        MapDef(int id, String name, int packId, int moneyStart, int moneyPerBase, int themeId, String... rows) {
            this.id = id;
            this.name = name;
            this.packId = packId;
            this.moneyStart = moneyStart;
            this.moneyPerBase = moneyPerBase;
            this.themeId = themeId;
            this.height = rows.length;
            this.width = rows[0].length();
            this.terrain = new byte[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    terrain[y * width + x] = terrainId(rows[y].charAt(x));
                }
            }
        }

        private static byte terrainId(char c) {
            switch (c) {
                case 'f': return 1;
                case 'b': return 5;
                case 'k': return 6;
                case 'p': return 7;
                case 'w': return 8;
                case 'o': return 15;
                default: return 0;
            }
        }

        MapDef base(int column, int row, int owner) {
            int t = terrain[row * width + column];
            int site = t == 6 ? 1 : t == 7 ? 2 : 0;
            bases.add(Wire.base(column, row, owner, site));
            return this;
        }

        MapDef unit(int column, int row, int type, int owner) {
            initialUnits.add(Wire.unit(column, row, type, 100, owner));
            return this;
        }

        int playerCount() {
            return 2;
        }

        /** The army's starting units: the map's units of that owner, at level 0. */
        List<byte[]> startUnits(int order) {
            List<byte[]> result = new ArrayList<>();
            for (byte[] u : initialUnits) {
                if (u[5] == order) {
                    byte[] copy = u.clone();
                    copy[5] = 0;
                    result.add(copy);
                }
            }
            return result;
        }

        /** The Map object (MapData.load): GetMap's reply, GetGame's "map", the replay's MapData. */
        JSONObject toMapJson() throws JSONException {
            JSONObject map = new JSONObject();
            map.put("MapId", id);
            map.put("Width", width);
            map.put("Height", height);
            map.put("PlayerCount", playerCount());
            map.put("MoneyStart", moneyStart);
            map.put("MoneyPerBase", moneyPerBase);
            map.put("MapData", Wire.b64(terrain));
            map.put("InitialUnits", Wire.b64(Wire.join(initialUnits)));
            map.put("ThemeId", themeId);
            map.put("Name", name);
            return map;
        }
    }

    static List<MapDef> shipped() {
        List<MapDef> maps = new ArrayList<>();
        maps.add(new MapDef(1, "Crossroads", 1, 500, 25, 0,
                "b.f.....",
                ".....b..",
                "...o....",
                "....f...",
                "..b.....",
                ".......b")
                .base(0, 0, 0).base(7, 5, 1).base(5, 1, -1).base(2, 4, -1)
                .unit(1, 0, OVERLORD, 0).unit(0, 1, MARINE, 0)
                .unit(6, 5, OVERLORD, 1).unit(7, 4, MARINE, 1));
        maps.add(new MapDef(2, "Twin Rivers", 1, 500, 20, 0,
                "..f..w....",
                "b....w..f.",
                "..o.......",
                "....pw..b.",
                ".b...w....",
                "..........",
                ".f...w..o.",
                ".....w...b")
                .base(0, 1, 0).base(9, 7, 1).base(8, 3, -1).base(1, 4, -1).base(4, 3, -1)
                .unit(1, 1, OVERLORD, 0).unit(0, 2, MARINE, 0)
                .unit(8, 7, OVERLORD, 1).unit(9, 6, MARINE, 1));
        maps.add(new MapDef(3, "Oil Fields", 2, 600, 20, 0,
                "b...f.......",
                "..o.....o...",
                ".....k......",
                "..f.....f...",
                "...o..b..o..",
                "...f.....f..",
                "......k.....",
                "...o.....o..",
                ".......f...b")
                .base(0, 0, 0).base(11, 8, 1).base(5, 2, -1).base(6, 4, -1).base(6, 6, -1)
                .unit(1, 0, OVERLORD, 0).unit(0, 1, MARINE, 0)
                .unit(10, 8, OVERLORD, 1).unit(11, 7, MARINE, 1));
        return Collections.unmodifiableList(maps);
    }

    private Maps() {
    }
}
