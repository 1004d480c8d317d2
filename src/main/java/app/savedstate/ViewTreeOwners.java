package app.savedstate;

import android.view.View;

import f4.h_2;

public abstract class ViewTreeOwners {


  /**
   * Stores the owner under viewTreeOwnerTagKey; a second call replaces the earlier owner.
   */
  public static final void setViewTreeOwner(View view, LifecycleSavedStateOwner owner) {
    h_2.e(view, "<this>");
    view.setTag(TagIds.viewTreeOwnerTagKey, owner);
  }
}
