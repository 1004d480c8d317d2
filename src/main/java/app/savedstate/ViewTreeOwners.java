/*
 * Stores a LifecycleSavedStateOwner on a view as a keyed tag under TagIds.viewTreeOwnerTagKey; a
 * null view throws before the tag is set.
 */
package app.savedstate;

import android.view.View;

import kotlin.jvm.internal.Intrinsics;

public abstract class ViewTreeOwners {


  public static final void setViewTreeOwner(View view, LifecycleSavedStateOwner owner) {
    Intrinsics.checkNotNullParameter(view, "<this>");
    view.setTag(TagIds.viewTreeOwnerTagKey, owner);
  }
}
