package app.api;

/**
 * Per-type unit rules. Cost and name are fixed; attack, range, defense and availability depend on
 * a unit instance.
 */
public interface UnitStats2 {

	/**
	 * Cost of a given unit
	 * 
	 * @return cost value
	 */
	public int getCost();

	/**
	 * Computes attack based on a given unit state
	 * 
	 * @param state
	 *            unit state
	 * @return attack value
	 */
	public int getAttack(UnitInstance state);

	/**
	 * Computes range based on a given unit state
	 * 
	 * @param state
	 *            unit state
	 * @return range value
	 */
	public int getRange(UnitInstance state);

	/**
	 * Computes defense based on a given unit state
	 * 
	 * @param state
	 *            unit state
	 * @return defense value
	 */
	public int getDefense(UnitInstance state);

	/**
	 * Checks if an enemy unit represented by {@code info} can be targeted.
	 * 
	 * @param info
	 *            an enemy unit to verify
	 * @return true if enemy unit can be attacked, false otherwise
	 */
	public boolean canTarget(Target info);

	/**
	 * Unit name
	 * 
	 * @return string name
	 */
	public String getName();

	/**
	 * Checks if the unit specified by {@code state} is available.
	 * 
	 * @param state
	 *            unit that needs to be checked
	 * @return true if available, false otherwise
	 */
	public boolean isAvailable(UnitInstance state);
}
