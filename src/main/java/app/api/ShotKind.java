/*
 * Shot kinds; Unknown comes first and so has ordinal 0.
 */
package app.api;

public enum ShotKind {
    Unknown,
    PatternBreak,
    LastShot
}
