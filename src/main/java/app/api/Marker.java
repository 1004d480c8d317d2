package app.api;

/**
 * One entry of a LabelLookup: the text shown for an id, and the colour it is drawn in (0 keeps
 * the layer's text colour).
 */
public class Marker {
    public String label;
    public int color;
}
