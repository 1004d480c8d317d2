package app.api;

/**
 * Raw resource ids of the in-game sounds. ResourceIds holds the raw ids (resource0..3 are of
 * type raw): what it declares is inherited from it, and the names it lacks are declared here,
 * each pointing at R.raw.
 */
public abstract class SoundIds extends ResourceIds
{
	public static int inGameMessage = R.raw.in_game_message;
}
