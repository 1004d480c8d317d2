package app.core;

import m.e_2;
import m.m_2;

public abstract class LazyHolder {

  /**
   * Created once when the class loads; every caller of the getter shares this same instance.
   */
  private static final m_2 getCachedSet = e_2.c(NullSetSupplier.INSTANCE);

  public static final m_2 getGetCachedSet() {
    return getCachedSet;
  }

}
