/*
 * Mutable holder for a player's win, loss, draw and streak counts.
 */
package app.screens;

public class MatchCounts {
    public int wins;
    public int losses;
    public int draws;
    public int streak;
}
