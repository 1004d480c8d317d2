package app.api;

import org.json.JSONObject;

/**
 * A player's record in the game info (the "Me" and "Enemy" objects): games played, drawn, won, lost
 * and abandoned. A null object gives all zeros.
 */
public class BattleStats {
	public int played;
	public int drawn;
	public int won;
	public int lost;
	public int abandoned;

	public BattleStats(JSONObject json) {
		if (json == null) {
			return;
		}
		played = json.optInt("Played");
		drawn = json.optInt("Drawn");
		won = json.optInt("Won");
		lost = json.optInt("Lost");
		abandoned = json.optInt("Abandoned");
	}
}
