/*
 * A board shape that carries a UnitInstance recording its cell and unit type. Matching is decided
 * by that state rather than by the shape itself.
 */
package app.api;

public class MovableUnit extends RectShape implements Target {
	public UnitInstance state;

	/**
	 * type is the unit type id, stored as the state's type.
	 */
	public MovableUnit(float x, float y, int column, int row, int type) {
		super(x, y, column, row, type);
		state = new UnitInstance();
		state.column = column;
		state.row = row;
		state.type = type;
	}

	@Override
	public boolean matches(Target obj) {
		// Two units match when their states match, a bare UnitInstance is asked directly, and
		// anything else matches only itself.
		if (obj instanceof MovableUnit) {
			return ((MovableUnit) obj).state.matches(state);
		}
		else if (obj instanceof UnitInstance) {
			return obj.matches(state);
		}
		return obj == this;
	}
}
