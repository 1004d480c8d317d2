package app.api;

/**
 * Drawable ids of the game search help page and the game HUD toggles. ResourceIds is the
 * holder of drawable ids: what it declares is inherited from it, and the names it lacks are
 * declared here, each pointing at R.drawable.
 */
public abstract class DrawableIds extends ResourceIds
{
	public static int help_page = R.drawable.help_page;
	public static int panelToggleClosed = R.drawable.panel_toggle_closed;
	public static int panelToggleOpen = R.drawable.panel_toggle_open;
	public static int scrollHintIdle = R.drawable.scroll_hint_idle;
	public static int scrollHintScrolling = R.drawable.scroll_hint_scrolling;
	public static int sidePanelToggleClosed = R.drawable.side_panel_toggle_closed;
	public static int sidePanelToggleOpen = R.drawable.side_panel_toggle_open;
}
