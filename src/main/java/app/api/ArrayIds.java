package app.api;

/**
 * Array ids of the game search filters. AttrIds is the holder of array ids: what it declares
 * is inherited from it, and the names it lacks are declared here, each pointing at R.array.
 */
public abstract class ArrayIds extends AttrIds
{
	public static int getGame_level_items = R.array.game_level_items;
	public static int getGame_sort_items = R.array.game_sort_items;
	public static int getGame_type_search_items = R.array.game_type_search_items;
}
