/*
 * Read-only view of one game: id, name, result state, active flag and an untyped list of entries.
 */
package app.screens;

import java.util.ArrayList;

import app.api.GameState;

public interface GameEntry {
	ArrayList getEntries();

	int getId();
	
	GameState getResult();

	String getName();

	boolean isActive();
}
