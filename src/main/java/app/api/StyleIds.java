package app.api;

/**
 * Style ids. LayoutResourceIds is the holder of style ids: what it declares is inherited from
 * it, and the names it lacks are declared here, each pointing at R.style.
 */
public abstract class StyleIds extends LayoutResourceIds
{
	public static int messageBannerTheme = R.style.MessageBannerTheme;
}
