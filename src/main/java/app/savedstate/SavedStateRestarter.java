/*
 * Gives a lifecycle-and-saved-state owner its own new SavedStateRegistry. Callers build it through
 * create, which goes through Companion and rejects a null owner. attach must run while the
 * lifecycle is still INITIALIZED; performRestore runs attach itself if needed and then restores
 * only before STARTED. saveState can later write the registry's contents into an outgoing bundle.
 * restartScheduled is the only mutable state, and it is never reset to false.
 */
package app.savedstate;

import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.savedstate.Recreator;

/**
 * Attaches a saved state registry to the owner's lifecycle and restores or saves its state.
 */
public final class SavedStateRestarter {

  public static final Companion Companion = new Companion(null);

  private final LifecycleSavedStateOwner owner;
  private boolean restartScheduled;
  private final androidx.savedstate.SavedStateRegistry registry;

  /**
   * The marker argument is ignored; Companion.create passes null here, and the call just delegates
   * to the private constructor.
   */
  public SavedStateRestarter(LifecycleSavedStateOwner owner, kotlin.jvm.internal.DefaultConstructorMarker marker) {
    this(owner);
  }

  private SavedStateRestarter(LifecycleSavedStateOwner owner) {
    this.owner = owner;
    this.registry = new androidx.savedstate.SavedStateRegistry();
  }

  public static final SavedStateRestarter create(LifecycleSavedStateOwner owner) {
    return Companion.create(owner);
  }

  public final androidx.savedstate.SavedStateRegistry getRegistry() {
    return registry;
  }

  /**
   * Only allowed while owner.getLifecycle() is still INITIALIZED. It adds a Recreator, binds the registry and
   * records the attach so that performRestore does not repeat it.
   */
  public final void attach() {
    Lifecycle lifecycle;
    if ((lifecycle = owner.getLifecycle()).getCurrentState() != Lifecycle.State.INITIALIZED) {
      throw new IllegalStateException(
          "Restarter must be created only during owner's initialization stage");
    }
    lifecycle.addObserver(new Recreator(owner));
    registry.performAttach$savedstate_release(lifecycle);
    restartScheduled = true;
  }

  public final void performRestore(Bundle savedState) {
    Lifecycle lifecycle;
    if (restartScheduled == false) {
      attach();
    }
    // "^ true" negates the check, so a restore proceeds in INITIALIZED or CREATED and throws in
    // STARTED or RESUMED.
    if ((lifecycle = owner.getLifecycle()).getCurrentState().isAtLeast(Lifecycle.State.STARTED) ^ true) {
      registry.performRestore$savedstate_release(savedState);
    } else {
      throw new IllegalStateException(("performRestore cannot be called when owner is "
          + lifecycle.getCurrentState()).toString());
    }
  }

  public final void saveState(Bundle outBundle) {
    // A null outBundle throws here, before the registry is touched.
    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(outBundle, "outBundle");
    registry.performSave(outBundle);
  }

  public static final class Companion {

    public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
      this();
    }

    private Companion() {
    }

    public final SavedStateRestarter create(LifecycleSavedStateOwner owner) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(owner, "owner");
      return new SavedStateRestarter(owner, null);
    }

  }

}
