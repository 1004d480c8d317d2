package app.identity;

import app.model.Identifier;

/**
 * Exposes an identifier of this object and a lookup that takes a flag.
 */
public interface Identifiable {

    /** Identifier of this object. */
    Identifier getId();

    /**
     * Looks up an identifier; the result depends on {@code includeUnlocks}.
     */
    Identifier lookup(boolean includeUnlocks);
}
