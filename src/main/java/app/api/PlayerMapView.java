/*
 * A board layer that shows map sites as layered cell shapes, each tagged with ownerId. setSites
 * activates the layer, then creates one shape for each cell whose variant equals restore and links
 * the cell data to it. A null list leaves the layer untouched.
 */
package app.api;

import android.content.Context;

import java.util.List;

public class PlayerMapView extends GameBoard {

	public int ownerId;
	private MapData map;

	public PlayerMapView(Context context,
			GameRenderer renderer,
			int vSize,
			int hSize,
			int offset,
			MapData map,
			int ownerId) {
		super(context, renderer, vSize, hSize, offset);
		this.map = map;
		this.ownerId = ownerId;
	}

	public void setSites(List cells, int restore) {
		if (cells == null)
			return;
		activate();
		int count = cells.size();
		for (int i = 0; i < count; i++) {
			MapCell data = (MapCell) cells.get(i);
			if (data.variant == restore) {
				LayeredCellShape cell = (LayeredCellShape) createUnit(
						data.column,
						data.row,
						data.siteType);
				cell.cellData = data;
			}
		}
	}

	@Override
	public void drawTransformed(float[] v, float[] p) {
		super.drawTransformed(v, p);
	}

	@Override
	protected GameObject createUnitInstance(float x, float y, int row, int col, int layer) {
		LayeredCellShape tile = new LayeredCellShape(
				x,
				y,
				row,
				col,
				layer);
		tile.stepsLeft = ownerId;
		return tile;
	}

	/**
	 * Site kinds, in declaration order.
	 */
	public static enum SiteType {
		Base,
		Bunker,
		Port1,
		Port2
	}

}
