/*
 * Holds economy figures read from JSON; optInt leaves a field 0 when its key is missing or not
 * numeric.
 */
package app.api;

import org.json.JSONObject;

public class EconomyStats {
	public int money;
	public int unitsPrice;
	public int totalIncome;
	public int currentIncome;
	public int actionForMoneyPrice;

	public EconomyStats(JSONObject jo) {
		money = jo.optInt("Money");
		unitsPrice = jo.optInt("UnitsPrice");
		totalIncome = jo.optInt("TotalIncome");
		currentIncome = jo.optInt("CurrentIncome");
		actionForMoneyPrice = jo.optInt("ActionForMoneyPrice");
	}
}
