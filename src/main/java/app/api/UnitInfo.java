/*
 * A mutable holder for unit details. reset nulls every reference field except label, and leaves
 * count unchanged.
 */
package app.api;

import android.graphics.Point;

import java.util.ArrayList;

import org.json.JSONObject;

public class UnitInfo {
	public JSONObject json;
	public ArrayList list;
	public MapOverlay unit;
	public int[] path;
	public int count;
	public String label;
	public Point position;

	public void reset() {
		json = null;
		list = null;
		unit = null;
		path = null;
		position = null;
	}
}
