/*
 * Decodes drawable resources into bitmaps and keeps each one in a process-wide table keyed by
 * resource id, so a later load of the same id returns the same object without decoding again. load
 * is the immutable shortcut into loadBitmap, and put lets other code seed the table directly.
 */
package app.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.Hashtable;

public abstract class BitmapCache 
{

  private static Hashtable<Integer,Bitmap> cache = new Hashtable<>();

  public static void put(int id, Bitmap image)
  {
	// The first bitmap stored for an id wins; a later put with the same id is ignored rather than
	// replacing it.
	if (!cache.containsKey(id))
	{
	  cache.put(id, image);
	}

  }
 
  public static Bitmap load(Context ctx, int resourceId) 
  {
	return loadBitmap(ctx, resourceId, false);
  }

  public static Bitmap loadBitmap(Context ctx, int resourceId, boolean mutableBitmap)
  {
	// A hit returns the stored bitmap whatever mutableBitmap asks for, because the key is the id
	// alone.
	if (cache.containsKey(resourceId))
	{
	  return cache.get(resourceId);
	}

	BitmapFactory.Options options = new BitmapFactory.Options();
	// Decodes at the resource's own pixel size instead of scaling it for the screen density.
	options.inScaled = false; 
	// Enable the bitmaps to be purgeable.
	options.inPurgeable = true;
	options.inInputShareable = true;
	options.inMutable = mutableBitmap;
	try
	{
	  Bitmap bitmap = BitmapFactory.decodeResource(ctx.getResources(), resourceId, options);
	  put(resourceId, bitmap);
	  return bitmap;
	}
	catch (Exception e)
	{
	  e.printStackTrace();
	}

	// Reached only when decodeResource throws; after the stack trace is printed, the failure
	// becomes an unchecked exception naming the id, and nothing is cached.
	throw new RuntimeException("Couldn't load bitmap from resource: " + resourceId);
  }
  
}
