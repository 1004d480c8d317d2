package app.api;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the player did in the current turn, sent to the server when it asks for the log of a frozen
 * game (GameApi.storeFreezeLog).
 */
public class ActionLog {
	private final ArrayList<String> entries = new ArrayList<String>();

	public void add(String text) {
		entries.add(text);
	}

	public void addMove(UnitOrder move) {
		entries.add(move.toString());
	}

	public void clear() {
		entries.clear();
	}

	/**
	 * {"Entries": [...]} in the order they were added.
	 */
	public JSONObject dump() {
		JSONObject log = new JSONObject();
		try {
			log.put("Entries", new JSONArray(entries));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return log;
	}
}
