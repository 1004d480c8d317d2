package app.savedstate;

import androidx.savedstate.SavedStateRegistryOwner;

/**
 * Represents an object which is both lifecycle owner and saved state owner.
 */
public interface LifecycleSavedStateOwner extends SavedStateRegistryOwner {

  /**
   * Returns the saved state registry that belongs to this owner.
   */
  androidx.savedstate.SavedStateRegistry getSavedStateRegistry();
}
