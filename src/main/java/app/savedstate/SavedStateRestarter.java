package app.savedstate;

import android.os.Bundle;

import androidx.lifecycle.h_2;
import androidx.savedstate.Recreator;

/**
 * Attaches a saved state registry to the owner's lifecycle and restores or saves its state.
 */
public final class SavedStateRestarter {

  public static final Companion Companion = new Companion(null);

  private final LifecycleSavedStateOwner owner;
  private boolean restartScheduled;
  private final androidx.savedstate.a_2 registry;

  /**
   * The marker is never read; it only selects this overload.
   */
  public SavedStateRestarter(LifecycleSavedStateOwner owner, f4.e_2 marker) {
    this(owner);
  }

  private SavedStateRestarter(LifecycleSavedStateOwner owner) {
    this.owner = owner;
    this.registry = new androidx.savedstate.a_2();
  }

  public static final SavedStateRestarter create(LifecycleSavedStateOwner owner) {
    return Companion.create(owner);
  }

  public final androidx.savedstate.a_2 getRegistry() {
    return registry;
  }

  /**
   * Only allowed while owner.g() is still INITIALIZED. It adds a Recreator, binds the registry and
   * records the attach so that performRestore does not repeat it.
   */
  public final void attach() {
    h_2 lifecycle;
    if ((lifecycle = owner.g()).b() != h_2.b_2.INITIALIZED) {
      throw new IllegalStateException(
          "Restarter must be created only during owner's initialization stage");
    }
    lifecycle.a(new Recreator(owner));
    registry.e(lifecycle);
    restartScheduled = true;
  }

  public final void performRestore(Bundle savedState) {
    h_2 lifecycle;
    // Attach here when the owner has not called attach itself.
    if (restartScheduled == false) {
      attach();
    }
    // Restore runs only when the state check against STARTED is false. Otherwise it throws and
    // names the current state.
    if ((lifecycle = owner.g()).b().b(h_2.b_2.STARTED) ^ true) {
      registry.f(savedState);
    } else {
      throw new IllegalStateException(("performRestore cannot be called when owner is "
          + lifecycle.b()).toString());
    }
  }

  public final void saveState(Bundle outBundle) {
    f4.h_2.e(outBundle, "outBundle");
    registry.g(outBundle);
  }

  public static final class Companion {

    /**
     * The marker is never read; it only selects this overload.
     */
    public Companion(f4.e_2 marker) {
      this();
    }

    private Companion() {
    }

    public final SavedStateRestarter create(LifecycleSavedStateOwner owner) {
      f4.h_2.e(owner, "owner");
      return new SavedStateRestarter(owner, null);
    }

  }

}
