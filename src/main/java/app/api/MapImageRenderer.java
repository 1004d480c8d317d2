/*
 * Draws a hexagonal map preview into a bitmap no larger than the screen. renderMap fits the tile
 * size to the display, then paints terrain cells, base overlays and unit overlays, in that order,
 * through drawTile. drawTile finds a cell's sheet in the shared tileCache and turns row and column
 * into a hex position. loadTiles fills tileCache once with eight sheets in a fixed order: two
 * terrain, two base and four unit sheets. The overlay sheet numbers depend on that order.
 */
package app.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.DisplayMetrics;

import app.screens.CurrentGamesScreen;
import com.online.strategium.MainActivity;
import codec.ByteCodec;
import codec.CodecException;

import java.util.ArrayList;

public abstract class MapImageRenderer {
	/**
	 * Sheets are addressed by position; findTileIndex counts their cells as one continuous
	 * sequence.
	 */
	private static ArrayList tileCache = new ArrayList();

	private static int defaultScale = 2;
	
	/**
	 * Renders the map cells, bases and units into a bitmap that fits the screen.
	 */
	public static Bitmap renderMap(MainActivity activity, String b64map, int mapWidth, int mapHeight, int tileSize, String b64bases, String b64units) {
		loadTiles(activity);
		
		// Tiles are loaded before the size check, so the cache is filled even when the input is
		// rejected.
		if (mapWidth <= 0 || mapHeight <= 0 || tileSize <= 0) return null;
		
		// Example: a 20 x 10 map with 64px tiles needs 20 * 64 + 32 = 1312 by 640 * 3 / 4 + 16 =
		// 496 pixels.
		int bitmapHeight = computeHeight(mapHeight, tileSize);
		int bitmapWidth = computeWidth(mapWidth, tileSize);
	
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		int metricsX = metrics.widthPixels;
		int metricsY = metrics.heightPixels;
		
		// bitmap can not be bigger than the screen
		if (bitmapWidth > metricsX) {
			// Solves width = mapWidth * t + t / 2 for t. A 20-column map on a 1080px-wide screen
			// gets 1080 / 20.5 = 52, giving a width of 1066px.
			tileSize = (int) (metricsX / (mapWidth + 0.5));
			bitmapHeight = computeHeight(mapHeight, tileSize);
			bitmapWidth = computeWidth(mapWidth, tileSize); 
		}
		
		if (bitmapHeight > metricsY) {
			// Solves height = mapHeight * t * 0.75 + t / 4 for t. Shrinking the tile here only
			// narrows the map further, so the width limit still holds.
			tileSize = (int) (metricsY / (mapHeight * 0.75 + 0.25));
			bitmapHeight = computeHeight(mapHeight, tileSize);
			bitmapWidth = computeWidth(mapWidth, tileSize);
		}
		
		// Half a tile of left padding keeps odd rows, which are shifted left by half a tile,
		// inside the bitmap.
		int tileOffset = tileSize / 2;

		Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_4444);

		try {
			byte[] b_cells = ByteCodec.decode(b64map);
			byte[] b_units = null;
			if (b64units != null) b_units = ByteCodec.decode(b64units);
			
			// When the cell count does not match the dimensions, nothing is drawn and a blank
			// bitmap is returned. A decoding error also returns the bitmap as drawn so far.
			if (b_cells.length == mapWidth * mapHeight) {
				Canvas canvas = new Canvas(bitmap);
				
				drawBaseTiles(mapWidth, mapHeight, tileSize, bitmap, tileOffset, b_cells, canvas);
				
				drawOverlayEntries(mapWidth, mapHeight, tileSize, bitmap, tileOffset, b64bases, canvas, 2);
				
				drawOverlays(mapWidth, mapHeight, tileSize, bitmap, tileOffset, b64units, canvas, 4);
			}
		} catch (CodecException e) {
			e.printStackTrace();
		}
		
		return bitmap;
	}

	public static void addTile(Bitmap bitmap, int w, int h) {
		TileSheet tile = new TileSheet();
		tile.columns = w;
		tile.rows = h;
		tile.bitmap = bitmap;
		tileCache.add(tile);
	}

	private static void loadTiles(MainActivity activity) {
		if (!hasTiles()) {
			addTile(BitmapFactory.decodeResource(activity.getResources(), R.drawable.map_terrain_1), 4, 4);
			addTile(BitmapFactory.decodeResource(activity.getResources(), R.drawable.map_terrain_2), 4, 4);
			addTile(BitmapFactory.decodeResource(activity.getResources(), R.drawable.map_bases_1), 2, 2);
			addTile(BitmapFactory.decodeResource(activity.getResources(), R.drawable.map_bases_2), 2, 2);
			addTile(BitmapFactory.decodeResource(activity.getResources(), R.drawable.map_units_1), 4, 4);
			addTile(BitmapFactory.decodeResource(activity.getResources(), R.drawable.map_units_2), 4, 4);
			addTile(BitmapFactory.decodeResource(activity.getResources(), R.drawable.map_units_3), 4, 4);
			addTile(BitmapFactory.decodeResource(activity.getResources(), R.drawable.map_units_4), 4, 4);
		}
	}
	
	/**
	 * Draws each base whose variant is below 100 from the sheets starting at cellOffset + variant.
	 * With cellOffset 2, variant 0 starts at the first base sheet and variant 1 at the second.
	 */
	private static void drawOverlayEntries(int mapWidth, int mapHeight,
			int tileSize, Bitmap bitmap, int tileOffset, String b64bases,
			Canvas canvas, int cellOffset) {
		ArrayList bases = CurrentGamesScreen.parseBases(b64bases);
		int baseCount = bases.size();
		for(int i =0; i< baseCount; i++) {
			MapCell cell = (MapCell)bases.get(i);
			byte mapX = cell.column;
			byte mapY = cell.row;
			byte index = cell.siteType;
			byte tile = cell.variant;
			if (tile < 100) {
				drawTile(tileSize, bitmap, tileOffset, canvas, mapY, mapX, index, cellOffset + tile);
			}
		}
	}

	/**
	 * Cells are stored row by row, so b_cells[y * mapWidth + x]; each one is numbered from the
	 * terrain sheets starting at sheet 0.
	 */
	public static void drawBaseTiles(int mapWidth, int mapHeight,
			int tileSize, Bitmap bitmap, int tileOffset,
			byte[] b_cells, Canvas canvas) {
		int count = 0;
		for(int y = 0; y <mapHeight; y++) {
			for(int x = 0; x < mapWidth; x++) {
				byte cell = b_cells[count++];
				drawTile(tileSize, bitmap, tileOffset, canvas, y, x, cell, 0);
			}
		}
	}

	/**
	 * Turns a cell number, counted from sheet cellOffset, into a source square on a sheet, and a
	 * map position into a destination square. Rows are measured upward from the bitmap's bottom
	 * edge. Example with 64px tiles, row 1 column 2: x = 2 * 64 - 32 + 32 = 128, and the tile's
	 * bottom edge lies 48px above the bottom of the bitmap.
	 */
	public static void drawTile(int tileSize, Bitmap bitmap, int tileOffset, Canvas canvas, int y, int x, byte cell, int cellOffset) {
		int sheetIndex =  findTileIndex(cell, cellOffset);
		cell = remainingOffset(cell, cellOffset, sheetIndex);
		TileSheet sheet = (TileSheet)tileCache.get(sheetIndex);
		int tileColumns = sheet.columns;
		
		int cellIndex = cell;
		int tile = sheet.cellSize();
		int tile_x = (cellIndex % tileColumns) * tile;
		int tile_y = (cellIndex / tileColumns) * tile;
		Rect src = new Rect(tile_x, tile_y, tile_x + tile - 1, tile_y + tile - 1);

		int dst_x = (int) computeOffsetX(x, y, tileSize);
		dst_x += tileOffset;
		int dst_y = bitmap.getHeight() - (int) computeOffsetY(x, y, tileSize);
		Rect dst = new Rect(dst_x, dst_y - tileSize +1, dst_x + tileSize - 1, dst_y);
		canvas.drawBitmap(sheet.bitmap, src, dst, null);
	}
	
	/**
	 * Unit overlays use two sheets per effects value, starting at cellOffset + effects * 2:
	 * effects 0 starts at sheet 4 and effects 1 at sheet 6. The unit type is the cell number
	 * counted from that sheet.
	 */
	private static void drawOverlays(int mapWidth, int mapHeight, int tileSize, Bitmap bitmap, int tileOffset,
			String b64units, Canvas canvas, int cellOffset) {
		ArrayList markers = parseOverlays(b64units);
		int markerCount = markers.size();
		for(int i =0; i< markerCount; i++) {
			UnitInstance marker = (UnitInstance)markers.get(i);
	                int tileX = marker.column;
			int tileY = marker.row;
			byte index = (byte) marker.type;
			int tile = marker.getEffects();
			if (tile < 100) {
				drawTile(tileSize, bitmap, tileOffset, canvas, tileY, tileX, index, cellOffset + tile * 2);
			}
		}
	}

	/**
	 * Hex rows overlap by a quarter tile: each row adds three quarters of a tile, and a final
	 * quarter completes the last row.
	 */
	private static int computeHeight(int mapHeight, int tileSize) {
		return (mapHeight * tileSize) * 3 / 4 + tileSize / 4;
	}
	
	private static int computeWidth(int mapWidth, int tileSize) {
		// add 1/2-tile to the map width
		return mapWidth * tileSize + tileSize / 2;
	}

	/**
	 * Odd rows are shifted left by half a tile; Math.abs makes negative odd rows shift as well.
	 */
	protected static float computeOffsetX(int x, int y, int tileSize) {
		float dst_x = x * tileSize;
		if (Math.abs(y) % 2 == 1) {
			dst_x -= tileSize * 0.5;
		}
                return dst_x;
	}
	
	protected static float computeOffsetY(int x, int y, int tileSize) {
		float dst_y = y * 0.75f * tileSize;
		return dst_y;
	}

	/**
	 * Adds up cell counts from firstSheet onward until the running total exceeds cell. Example:
	 * terrain cell 20 gives 16 after sheet 0 and 32 after sheet 1, so sheet 1 is chosen. Falls
	 * back to sheet 0 when cell lies past every sheet.
	 */
	private static int findTileIndex(byte cell, int firstSheet) {
		int count = tileCache.size();
		int totalCells = 0;
		for(int i = firstSheet; i < count; i++) {
			totalCells += ((TileSheet)tileCache.get(i)).cellCount();
			if (totalCells > cell) return i;
		}
		return 0;
	}
	
	/**
	 * Subtracts the cells of the sheets skipped over. In the example above, 20 - 16 = 4, which is
	 * the first cell of the second row on a 4-column sheet.
	 */
	private static byte remainingOffset(byte cell, int startSheet, int sheetIndex) {
		for(int i = startSheet; i < sheetIndex; i++) {
			TileSheet tile = (TileSheet)tileCache.get(i);
			cell -= tile.cellCount();
		}
		return cell;
	}

	private static class TileSheet {
		public Bitmap bitmap;
		public int columns;
		public int rows;

		public int cellCount() {
			return columns * rows;
		}
		
		/**
		 * Assumes square cells and takes the side from the height.
		 */
		public int cellSize() {
			return bitmap.getHeight() / rows;
		}
	}

	public static boolean hasTiles() {
		return tileCache.size() != 0;
	}

	/**
	 * Returns an empty list for null or the text "null". Otherwise it reads records until the
	 * bytes run out, with each readFrom returning the offset of the next record. On a codec error,
	 * the records read so far are kept.
	 */
	private static ArrayList parseOverlays(String b64units) {
		ArrayList units = new ArrayList();
		if (b64units != null && !"null".equals(b64units)) {
			try {
			        byte[] bytes = ByteCodec.decode(b64units);
				int offset = 0;
				while(offset < bytes.length) {
					UnitInstance unit = new UnitInstance();
					offset = unit.readFrom(bytes, offset, 2, 0);
					units.add(unit);
                                }
			} catch (CodecException e) {
				e.printStackTrace();
			}
		}
		return units;
	}	
}
