/*
 * Reuses bitmaps by exact size: callers hand finished bitmaps to release, and obtain takes back
 * the first pooled one whose width and height match, wiping it to transparent through a shared
 * canvas before returning it. When none matches, obtain allocates a new ARGB_8888 bitmap. The same
 * canvas is exposed to callers and stays attached to whichever bitmap was last cleared.
 */
package app.api;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;

import java.util.ArrayList;

public abstract class BitmapPool
{
 
  private static ArrayList<Bitmap> pool = new ArrayList<Bitmap>();
  private static Canvas scratchCanvas = new Canvas();

  public static void release(Bitmap bitmap)
  {
    // Recycled bitmaps and ones already pooled are skipped, so the pool never holds a duplicate
    // that obtain could hand out twice.
    if (!pool.contains(bitmap) && !bitmap.isRecycled())
      pool.add(bitmap);
  }

  public static Bitmap obtain(int w, int h)
  {
    Bitmap bitmap = findReusable(w, h);
    if (bitmap == null)
    {
      bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    }
    else
    {
      // A reused bitmap still holds its old pixels; CLEAR mode sets every pixel to zero rather
      // than blending transparent over them.
      scratchCanvas.setBitmap(bitmap);
      scratchCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
    }
    return bitmap;
  }

  public static Bitmap findReusable(int w, int h)
  {
    int size = pool.size();
    for (int i = 0; i < size; i++)
    {
      Bitmap bmp = pool.get(i);
      // Only an exact match counts: with pooled bitmaps of 64x64 and 128x128, findReusable(128,
      // 128) removes and returns the second, while findReusable(100, 100) returns null and leaves
      // the pool unchanged.
      if (bmp.getWidth() == w && bmp.getHeight() == h)
      {
        // Removing here means a bitmap belongs to one caller at a time until it is released again.
        pool.remove(i);
        return bmp;
      }
    }
    return null;
  }

  public static Canvas getScratchCanvas()
  {
    return scratchCanvas;
  }
}
