/*
 * Holds a map parsed from JSON, with the tile codes stored row by row at index x + y * width.
 * linkPorts fills a per-tile distance table by running a PathFinder search from each non-fixed
 * tile and keeping the lowest cost to any passable tile. distanceAt reads that table. load must
 * run before the other methods, because they all index mapData.
 */
package app.api;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

public class MapData {
	public byte[] mapData;
	public byte[] initialUnits;
	public int mapId;
	public int width;
	public int height;
	public int playerCount;
	public int startMoney;
	public int moneyPerBase;
	public int themeId;
	public String name;
	private int[] distances;

	private int minimumCost(int[] costs) {
		// Stays Integer.MAX_VALUE when no passable tile exists or none was reached, since
		// PathFinder leaves unreached cells at that value.
		int minDistance = Integer.MAX_VALUE;
		int size = width * height;
		for (int i = 0; i < size; i++) {
			if (!isPassable(i)) {
				continue;
			}

			int value = costs[i];
			if (minDistance > value) {
				minDistance = value;
			}
		}
		return minDistance;
	}

	/**
	 * Must list the same tiles as the fixed-distance check in linkPorts, which adds only
	 * tile 10.
	 */
	private boolean isPassable(int index) {
		byte tile = mapData[index];
		// The passable tile codes are compared as stored; a code outside this set is not passable.
		return tile == 7
				|| tile == 8
				|| tile == 11
				|| tile == 12
				|| tile == 17
				|| tile == 18;
	}

	public int[] linkPorts() {
		distances = new int[width * height];
		int current = 0;
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++, current++) {
				byte tile = mapData[current];
				// these tiles get a fixed distance instead of a search
				if (tile == 10 ||
						tile == 8 ||
						tile == 7 ||
						tile == 12 ||
						tile == 11 ||
						tile == 18 ||
						tile == 17) {
					// Tile 10 gets the largest int; the passable codes are already passable, so
					// their distance is 0.
					if (tile == 10) {
						distances[current] = Integer.MAX_VALUE;
					}
					else {
						distances[current] = 0;
					}
					continue;
				}

				// Costs are computed from (x, y) to every cell under FilteredCostRule, and the
				// cheapest passable cell becomes this tile's distance.
				int[] costs = PathFinder.findPath(x, y, width, height, mapData,
						null, new FilteredCostRule(this), null);
				distances[current] = minimumCost(costs);
			}
		}
		return distances;
	}

	public int terrainAt(int x, int y) {
		int index = x + y * width;
		// Only the flat index is range-checked, so an x past the row end reads the next row: with
		// width 10, (12, 0) reads index 12, which is (2, 1).
		if (index < 0 || index >= mapData.length) return -1;
		return mapData[index];
	}

	/**
	 * Returns 0 before linkPorts has run.
	 */
	public int distanceAt(int x, int y) {
		// No bounds check here: a coordinate outside the map throws
		// ArrayIndexOutOfBoundsException.
		if (distances != null)
			return distances[x + y * width];
		return 0;
	}

	public boolean isPassableAt(int x, int y) {
		return isPassable(x + y * width);
	}

	public void load(JSONObject map) throws JSONException {
		mapId = map.getInt("MapId");
		width = map.getInt("Width");
		height = map.getInt("Height");
		playerCount = map.getInt("PlayerCount");
		startMoney = map.getInt("MoneyStart");
		moneyPerBase = map.getInt("MoneyPerBase");
		// Missing required keys throw JSONException, possibly after some fields have already been
		// set.
		mapData = Base64.decode(map.getString("MapData"), Base64.DEFAULT);
		initialUnits = Base64.decode(map.getString("InitialUnits"),
				Base64.DEFAULT);
		// isNull is also true for an absent key, so a missing ThemeId or Name keeps the previous
		// value.
		if (!map.isNull("ThemeId")) {
			themeId = map.getInt("ThemeId");
		}
		if (!map.isNull("Name")) {
			name = map.getString("Name");
		}
	}

	public void setTerrain(int x, int y, byte data) {
		int index = x + y * width;
		// Out-of-range indexes are ignored silently; the same row wrap as terrainAt applies.
		if (index < 0 || index >= mapData.length) return;
		mapData[index] = data;
	}
}
