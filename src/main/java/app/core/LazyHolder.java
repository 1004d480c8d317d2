/*
 * Holds one static composition local whose default factory is NullSetSupplier, so a read with no
 * provider above it yields null.
 */
package app.core;

import androidx.compose.runtime.CompositionLocalKt;
import androidx.compose.runtime.ProvidableCompositionLocal;

public abstract class LazyHolder {

  private static final ProvidableCompositionLocal getCachedSet = CompositionLocalKt.staticCompositionLocalOf(NullSetSupplier.INSTANCE);

  public static final ProvidableCompositionLocal getGetCachedSet() {
    return getCachedSet;
  }

}
