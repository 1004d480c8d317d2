/*
 * Zero-argument function whose invoke always returns null; its single INSTANCE is the default
 * factory for LazyHolder's composition local.
 */
package app.core;

import kotlin.jvm.internal.Lambda;

import java.util.Set;

final class NullSetSupplier extends Lambda implements kotlin.jvm.functions.Function0 {
  public static final NullSetSupplier INSTANCE = new NullSetSupplier();

  NullSetSupplier() {
    super(0);
  }

  @Override
  public final Set invoke() {
    return null;
  }
}
