/*
 * Supplies a text label for an integer index.
 */
package app.api;

public interface LabelProvider {
	public String getLabel(int index);
}
