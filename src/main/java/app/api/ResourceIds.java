package app.api;

/**
 * Resource ids. Each value must match the id the build assigns.
 */
public abstract class ResourceIds
{
	public static int resource0 = 2131623936;
	public static int resource2 = 2131623938;
	public static int resource3 = 2131623939;
}
