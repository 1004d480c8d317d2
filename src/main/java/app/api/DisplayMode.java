/*
 * Lists display modes; Unknown comes first and so has ordinal 0.
 */
package app.api;

public enum DisplayMode {
    Unknown,
    Replay,
    Zoom,
    Touch,
    Textures;
}
