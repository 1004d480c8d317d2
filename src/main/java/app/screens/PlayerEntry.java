/*
 * Plain holder that pairs a player's name with a numeric player id.
 */
package app.screens;

public class PlayerEntry {
	
	public String name;
	public int playerId;
}
