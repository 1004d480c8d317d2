/*
 * Unit categories, passed as the unitType argument when constructing units such as BuildableUnit.
 */
package app.api;

public enum UnitClass {
	Marine,
	Light,
	Heavy,
	Air,
	Sea,
	Any
}
