package app.api;

/**
 * Menu resource ids. Each value must match the id the build assigns.
 */
public abstract class MenuLayouts
{
	public static int menu0 = 2131558400;
	public static int menu1 = 2131558401;
	public static int menu2 = 2131558402;

	/**
	 * Menus by name; R.menu names are the lower-case file names.
	 */
	public static int finishedMenu = R.menu.finished_menu;
	public static int inProgressMenu = R.menu.in_progress_menu;
	public static int optionsMenu = R.menu.options_menu;
}
