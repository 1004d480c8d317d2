/*
 * Holds one integer resource id in a mutable static field.
 */
package app.api;

public abstract class ExtraResourceIds {
	public static int resourceId = 2131361802;
}
