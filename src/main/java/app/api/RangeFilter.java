/*
 * A UnitPredicate that accepts objects whose type id lies in an adjustable range and that also
 * pass an optional inner predicate.
 */
package app.api;

public class RangeFilter implements UnitPredicate {
    private UnitPredicate inner;
    private int minValue;
    private int maxValue;

    public RangeFilter(int min, int max, UnitPredicate innerFilter) {
        this.minValue = min;
        this.maxValue = max;
        this.inner = innerFilter;
    }

    @Override
    public boolean matches(GameObject object) {
        // Bounds are inclusive: with min 2 and max 5, ids 2 through 5 pass and 6 fails. A null
        // inner adds no condition, and the inner check runs only after the range passes.
        int v = object.getTypeId();
        return v <= this.maxValue && v >= this.minValue && (this.inner == null || this.inner.matches(object));
    }

    public void setMaxValue(int max) {
        this.maxValue = max;
    }

    public void setMinValue(int min) {
        this.minValue = min;
    }
}
