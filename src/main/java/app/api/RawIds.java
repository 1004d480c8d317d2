package app.api;

/**
 * Raw resource ids used as notification sounds. ResourceIds holds the raw ids (resource0..3 are
 * of type raw): what it declares is inherited from it, and the names it lacks are declared
 * here, each pointing at R.raw.
 */
public abstract class RawIds extends ResourceIds
{
	public static int notificationSound = R.raw.notification_sound;
}
