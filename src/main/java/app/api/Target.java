package app.api;

/**
 * Something that stands on one cell of the board: a unit (UnitInstance, MovableUnit) or a site
 * (MapCell). Cost functions and perks receive it as an opaque handle.
 */
public interface Target {
	int getColumn();

	int getRow();

	/**
	 * True when other stands for the same thing as this one.
	 */
	boolean matches(Target other);
}
