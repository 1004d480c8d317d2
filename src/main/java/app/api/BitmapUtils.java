/*
 * Static helpers used by the app's screens. They decode bitmaps, either cropped to the display or
 * into pooled bitmaps, and print unit numbers onto a sprite sheet. They also read streams and
 * logcat, extract a zip into a folder, delete folders recursively, and handle small view, toast
 * and clipboard tasks. Most methods stand alone: setViewBackground sizes a view to the bitmap from
 * decodeScaledResource, and getNumberedBitmap labels its copy through drawCellNumbers. The shared
 * state is the tileBitmaps table and the scratch canvas from BitmapPool, which is locked while
 * drawing.
 */
package app.api;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import app.screens.ChatMessage;
import com.online.strategium.MainActivity;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public abstract class BitmapUtils {
	/**
	 * Raw Hashtable: keys are boxed resource ids and values are the labelled Bitmap copies.
	 */
	private static Hashtable tileBitmaps = new Hashtable();
	
	/**
	 * Loads the sheet and draws the unit numbers onto a mutable copy, so the loaded bitmap stays
	 * unmarked, then stores that copy under resId. The grid is fixed at 4 columns by 4 rows, which
	 * matches the 16 units per upgrade level that drawCellNumbers walks.
	 */
	public static Bitmap getNumberedBitmap(MainActivity activity, int resId, int presetIndex, int upgradeLevel) {
		if (!tileBitmaps.contains(resId)) {
			Bitmap bitmap = BitmapCache.loadBitmap(activity, resId, false);
			Bitmap tile = bitmap.copy(bitmap.getConfig(), true);
			drawCellNumbers(tile, presetIndex, 4, 4, upgradeLevel);
			tileBitmaps.put(resId, tile);
			return tile;			
		} else {
			return (Bitmap)tileBitmaps.get(resId);
		}
	}
		
	/**
	 * Reads only the bounds first, so no pixels are allocated, and decodes the whole resource when
	 * it fits the display in both dimensions. A larger image is cut to a region: the top rows up
	 * to the display height (held in width) and a horizontally centred span at most the display
	 * width (held in margin). Example: a 1200x800 image on a 1080x1920 display gives x = (1200 -
	 * 1080) / 2 = 60 and the region 60,0 to 1140,800.
	 */
	public static Bitmap decodeScaledResource(MainActivity activity, int resId) throws IOException {
		Resources resources = activity.getResources();
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(resources, resId, options);
		
		DisplayMetrics metrics = resources.getDisplayMetrics();
		int maxWidth = metrics.widthPixels;
		int maxHeight = metrics.heightPixels;
		int imageHeight = options.outHeight;
		int imageWidth =  options.outWidth;		
		
		if (imageWidth <= maxWidth && imageHeight <= maxHeight) {
			return BitmapFactory.decodeResource(activity.getResources(), resId);
		}
		
		int width = Math.min(maxHeight, imageHeight);
		int margin = Math.min(maxWidth, imageWidth);
		int x = Math.max(0, (imageWidth - maxWidth) / 2);
		
		// The nested finally blocks free the decoder and close the stream even when decodeRegion
		// throws.
		InputStream input = activity.getResources().openRawResource(resId);
		try {
		
			Rect rect = new Rect(x , 0, x + margin, width);
				
			BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(input, false);
			try {
				return decoder.decodeRegion(rect, null);
			} finally {
				decoder.recycle();
			}
		} finally {
			input.close();
		}
	}

	public static Bitmap decodeBytes(byte[] array) {
		return BitmapFactory.decodeByteArray(array, 0, array.length);
	}

	public static void copyToClipboard(String text, MainActivity activity) {
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = ClipData.newPlainText("Strategium", text);
		clipboard.setPrimaryClip(clip);
	}
		
	/**
	 * Deletes depth-first, clearing a directory's contents before the directory itself, because
	 * File.delete does not remove a non-empty directory. listFiles returns null for a plain file
	 * or an unreadable directory; then only dir.delete() runs, so passing a file deletes just that
	 * file.
	 */
	public static void deleteRecursively(File dir) {
		File[] files = dir.listFiles();
		if (files != null) {
		    for (File file : files) {
		        if (file.isDirectory()) {
		            deleteRecursively(file);
		        } else {
		        	file.delete();
		        }
		    }
		}
		dir.delete();
	}
		
	public static void deleteFolder(String folder) {
		deleteRecursively(new File(folder));
	}

	/**
	 * Labels grid cells with units[i].count for the units of one upgrade level. It starts at
	 * upgradeLevel * 16 and stops after 16 units or at the end of the preset's unit array,
	 * whichever comes first. A level past the end of the array draws nothing.
	 */
	private static void drawCellNumbers(Bitmap bitmap, int presetIndex, int columns, int rows, int upgradeLevel) {		
		final UnitStats[] units = AppState.factionPresets[presetIndex].units;
		int w = bitmap.getWidth() / columns;
		int h = bitmap.getHeight() / rows;
		
		int unitIndex = upgradeLevel * 16; 
		int endIndex = unitIndex + 16; 
		while (unitIndex < units.length) {
			int unitId = units[unitIndex].count;
			int index = unitIndex - (upgradeLevel * 16); 
			// The label is centred horizontally in its cell and set 80% of the way down. Example
			// with 64x64 cells: index 5 gives x = (5 % 4) * 64 + 32 = 96 and y = (5 / 4) * 64 + 51
			// = 115.
			int x = (index % columns) * w + w / 2;
			int y = (index / columns) * h + h * 8 / 10;
			
			// Draw on the shared scratch canvas
			Canvas canvas = BitmapPool.getScratchCanvas();
			// The scratch canvas is shared and setBitmap retargets it, so the lock stops other
			// users from switching its target or drawing into this bitmap mid-label.
			synchronized (canvas) {
				canvas.setBitmap(bitmap);
				
				// Draw text border
				Paint p = new Paint();
				p.setTextSize(20);
				p.setTextAlign(Paint.Align.CENTER);
				p.setColor(0xff171517);
				p.setStyle(Paint.Style.STROKE);
				p.setStrokeWidth(3f);
				// The dark 3px stroke goes down first and the white bold fill on top of it, which
				// leaves an outline around the digits.
				canvas.drawText(Integer.toString(unitId), x, y, p);
							
				// Draw text 
				Paint p1 = new Paint();
				p1.setTextSize(20);
				p1.setColor(0xffffffff);
				p1.setTextAlign(Paint.Align.CENTER);
				p1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				canvas.drawText(Integer.toString(unitId), x, y, p1);
				
				// The increment and the endIndex check sit inside the loop, so the loop ends at
				// whichever limit comes first: endIndex or the array length.
				unitIndex++;
				if (unitIndex == endIndex) break;
			}
		}
	}
	
	/**
	 * Reads to end of stream in 1 KB chunks. A positive limit makes it return null once more than
	 * limit bytes are buffered; zero or a negative limit means no cap. Example: with limit 1500 it
	 * returns null after the second chunk, when 2048 bytes are held. The caller still owns the
	 * stream and must close it.
	 */
	public static byte[] readStream(InputStream is, int limit) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        int nRead;
        byte[] data = new byte[1024];

        while ((nRead = is.read(data)) != -1) {
          buffer.write(data, 0, nRead);
          if (limit > 0 && buffer.size() > limit) return null;
        }
        return buffer.toByteArray();
	}

	/**
	 * Runs logcat -d, which dumps the current log and exits, and joins the lines with no
	 * separators between them. Returns null if the command cannot be started or read.
	 */
	public static StringBuilder readLogcat() {
		try {
			Process process = Runtime.getRuntime().exec("logcat -d");
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));

			StringBuilder log = new StringBuilder();
			String line;
			while ((line = bufferedReader.readLine()) != null) {
				log.append(line);
			}
			return log;
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Removes every ChatMessage whose level matches; a non-ChatMessage element makes the cast
	 * throw. Walking from the end keeps the indices of unvisited items stable as elements are
	 * removed, and the adapter is notified after each removal.
	 */
	public static void removeMatching(ArrayList items, int level, ArrayAdapter adapter) {
		for(int i = items.size() - 1; i >= 0; i--) {
			ChatMessage message = (ChatMessage)items.get(i);
			if (message.getLevel() == level) {
				items.remove(i);
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Ids that container does not hold are skipped.
	 */
	public static void applyTypeface(Typeface typeface, View container , int... ids) {
		for(int id : ids) {
			TextView textView = (TextView) container.findViewById(id);
			if (textView != null) textView.setTypeface(typeface);
		}
	}

	/**
	 * Inflates the custom toast layout, puts message in its text view and shows it centred for the
	 * long duration. The inflated layout replaces the default toast view.
	 */
	public static void showToast(String message, MainActivity activity) {
		LayoutInflater inflater = activity.getLayoutInflater();
		View layout = inflater.inflate(R.layout.toast_layout, null);			

		TextView text = (TextView) layout.findViewById(R.id.toast_text);
		text.setText(message);

		Toast toast = Toast.makeText(activity.getApplicationContext(), message, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setView(layout);
		toast.show();
	}

	/**
	 * With scale true, the bounds are read first and a pooled bitmap of exactly that size is
	 * passed as inBitmap, so decoding reuses its memory. It returns null when the bytes yield no
	 * valid dimensions. inScaled false and inSampleSize 1 keep the output the same size as the
	 * bounds, and the reuse relies on that. Base64.decode throws IllegalArgumentException on
	 * malformed text.
	 */
	public static Bitmap decodeBase64Image(String byteImage, boolean scale) {
		byte[] byteArray = Base64.decode(byteImage, Base64.DEFAULT);
		if (scale) {
			BitmapFactory.Options o = new BitmapFactory.Options();
			// First decode with inJustDecodeBounds=true to check dimensions
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(byteArray , 0, byteArray .length, o);

			int imageHeight = o.outHeight;
			int imageWidth =  o.outWidth;

			if (imageWidth <= 0 || imageHeight <= 0) return null;

			try {
				Bitmap bitmap = BitmapPool.obtain(imageWidth, imageHeight);
				o.inJustDecodeBounds = false;
				o.inBitmap = bitmap;
				o.inScaled = false;
				o.inSampleSize = 1;
				bitmap = BitmapFactory.decodeByteArray(byteArray , 0, byteArray .length, o);
				return bitmap;
			} catch(Exception e) {
				Log.e("Strategium", e.getMessage());
				e.printStackTrace();
				// The exception is logged and then rethrown, so callers still see the failure.
				throw e;
			}
		} else {
			return BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
		}
	}

	/**
	 * Extracts zipFile into targetPath, creating the target and any missing parent folders.
	 * Returns true once every entry has been read and false on any exception; files already
	 * written before a failure are left in place.
	 */
	public static boolean unzip(String targetPath, String zipFile) {		
		File destinationPath = new File(targetPath);
		if (!destinationPath.exists()) {
			destinationPath.mkdirs();
		}
		ZipInputStream zipInputStream = null;
		String destinationFile;
		ZipEntry zipEntry;
		int foldersCount = 0;
		int filesCount = 0;
		try {
			InputStream inputStream = new FileInputStream(zipFile);
			zipInputStream = new ZipInputStream(new BufferedInputStream(inputStream));
			byte[] buffer = new byte[1024];
			int count;
			
			while ((zipEntry = zipInputStream.getNextEntry()) != null) {
				String zpath = zipEntry.getName();
				// skip entries that would land outside the target folder
				if (!new File(targetPath + "/" + zpath).getCanonicalPath().startsWith(destinationPath.getCanonicalPath() + File.separator)) {
					continue;
				}
				if(zipEntry.isDirectory()) {
					(new File(targetPath + "/" + zpath)).mkdirs();
					foldersCount++;
				} else {
					destinationFile = targetPath + "/" + zpath;
					
					File file = new File(destinationFile);
					File folder = file.getParentFile();
					if (!folder.exists()) {
						if (!folder.mkdirs()) {
							Log.i("Strategium", "Failed to create folder " + folder.getAbsolutePath());
						}
					}
					FileOutputStream fileOutputStream = new FileOutputStream(destinationFile);
					try {
						// read returns -1 at the end of the current entry, not of the archive, so
						// each file gets exactly its own bytes.
						while ((count = zipInputStream.read(buffer)) != -1) {
							fileOutputStream.write(buffer, 0, count);
						}
					} finally {
						fileOutputStream.close();
					}
					zipInputStream.closeEntry();
					filesCount++;
				}
			}
			zipInputStream.close();
		} catch (IOException e) {
			Log.e("Strategium", "Unzipping failed");
			Log.e("Strategium", "Folder counter " + foldersCount);
			Log.e("Strategium", "File counter " + filesCount);
			e.printStackTrace();
			return false;
		} catch(Exception e) {
			Log.e("Strategium", "Unzipping failed");
			Log.e("Strategium", "Folder counter " + foldersCount);
			Log.e("Strategium", "File counter " + filesCount);
			e.printStackTrace();
			return false;
		} finally {
			// This close also runs when an exception skipped the close inside the try, so the
			// archive file is always released.
			if (zipInputStream != null) {
				try {
					zipInputStream.close();
				} catch (IOException ignored) {
				}
			}
		}
		Log.i("Strategium", "Folder counter " + foldersCount);
		Log.i("Strategium", "File counter " + filesCount);
		return true;
	}

	/**
	 * Sizes the view to the bitmap's pixel dimensions before setting it as the background, so the
	 * image is drawn unstretched. Does nothing if the activity has no view with that id.
	 */
	public static void setViewBackground(MainActivity activity, int id, int resourceId) throws IOException {
		View view = activity.findViewById(id);
		if(view == null) return;
		ViewGroup.LayoutParams layout = view.getLayoutParams();
		
		Bitmap bitmap = BitmapUtils.decodeScaledResource(activity, resourceId);
		layout.width = bitmap.getWidth();
		layout.height = bitmap.getHeight(); 
		view.setLayoutParams(layout);
		
		Resources resources = activity.getResources();
		BitmapDrawable bg = new BitmapDrawable(resources, bitmap);
		view.setBackground(bg);
	}
}
