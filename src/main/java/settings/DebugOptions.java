package settings;

/**
 * Debug switches of the board. Nothing in the app sets them (there is no settings screen or
 * preference for them), so they stay off unless a developer or a test sets them.
 */
public class DebugOptions {
	/**
	 * Shows each unit's creation serial (UnitInstance.serial) in the level labels instead of its
	 * level; the renderer then rebuilds those labels every frame.
	 */
	public static boolean showSerials = false;
}
