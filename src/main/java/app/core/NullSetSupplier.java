package app.core;

import f4.i_2;

import java.util.Set;

final class NullSetSupplier extends i_2 implements e4.a_2 {
  public static final NullSetSupplier INSTANCE = new NullSetSupplier();

  NullSetSupplier() {
    super(0);
  }

  /**
   * Always yields null, so anything using this supplier must accept a null set.
   */
  @Override
  public final Set c() {
    return null;
  }
}
