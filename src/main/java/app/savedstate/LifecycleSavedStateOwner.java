package app.savedstate;

import androidx.lifecycle.n_2;

/**
 * Represents an object which is both lifecycle owner and saved state owner.
 */
public interface LifecycleSavedStateOwner extends n_2 {

  /**
   * Returns the saved state registry that belongs to this owner.
   */
  androidx.savedstate.a_2 getSavedStateRegistry();
}
