/*
 * An item with a bitmap, name, tag, count and lock and selection state.
 */
package app.api;

import android.graphics.Bitmap;

public interface TextureItem {
   int getCount();

   Bitmap getBitmap();

   boolean isLocked();

   boolean isSelected();

   void setBitmap(Bitmap bmp);

   String getName();

   String getTag();
}
