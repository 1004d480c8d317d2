package app.links;

/**
 * Receives the target of a link the user tapped in formatted text (see app.text.TextMarkup).
 */
public interface LinkListener {
    /**
     * Called with the link's href exactly as written in the markup, e.g. "wiki://content",
     * "screen://replay/42" or "https://...".
     */
    void onLinkClicked(String link);
}
