/*
 * Outcome of a game: still being played, lost or won.
 */
package app.api;

public enum GameState {

	InProgress, Lost, Won
}
