package app.api;

import app.modifiers.Modifier;

// shared with the board engine: the host of a board (app.screens.GameBoard, ReplayScreen). Only
// the members the model calls are declared here; the game screen task declares the rest.
public interface GameView {
	MapData getMapData();

	/**
	 * Registers a cell activator (a terrain rule or a special unit's area) with the board.
	 */
	void addActivator(Modifier modifier);
}
