package app.api;

import android.graphics.Point;

/**
 * Dijkstra search over a hexagonal grid computing the movement cost from a
 * start cell to every other cell.
 */
public abstract class PathFinder {
	/**
	 * Pairs of x,y offsets to the six hex neighbours. Rows are staggered, so odd and even rows
	 * need different x offsets.
	 */
	public static final int[] ODD_ROW_OFFSETS = new int[] { -1, 0, 1, 0, -1, 1, 0,
			1, -1, -1, 0, -1 };
	public static final int[] EVEN_ROW_OFFSETS = new int[] { -1, 0, 1, 0, 0, 1, 1,
			1, 0, -1, 1, -1 };

	/**
	 * Full search with no end cell: every cell gets its cost, and unreachable cells stay at
	 * MAX_VALUE.
	 */
	public static int[] findPath(int x, int y, int width, int height,
			byte[] map, Target inst, CostFunction eval, CostFunction eval2) {
		return computeCosts(x, y, width, height, map, inst, eval, eval2, null);
	}

	public static int[] computeCosts(int x, int y, int width, int height,
			byte[] map, Target inst, CostFunction eval, CostFunction eval2, Point end) {
		int size = width * height;
		int[] moves = new int[size];
		boolean[] done = new boolean[size];

		for (int i = 0; i < size; i++) {
			moves[i] = Integer.MAX_VALUE;
		}
		// The start cell costs 0, so it is settled first.
		moves[x + y * width] = 0;

		// When end is null, endPos is never read because the loop condition short-circuits.
		int endPos = end == null ? 0 : end.x + end.y * width;

		// stop when no cell is left or the end cell has been settled
		while (relaxNeighbors(moves, width, height, eval, eval2, inst,
				map, done) && (end == null || !done[endPos])) {
		}

		return moves;
	}

	/**
	 * Cells still at MAX_VALUE are never picked, so a search stops once only unreachable cells
	 * remain. The linear scan makes each search quadratic in cell count.
	 */
	private static int nearestUnvisited(int[] moves, boolean[] done) {
		int minVal = Integer.MAX_VALUE;
		int index = -1;
		for (int i = 0; i < moves.length; i++) {
			if (!done[i]) {
				int val = moves[i];
				if (val < minVal) {
					minVal = val;
					index = i;
				}
			}
		}
		return index;
	}

	private static boolean relaxNeighbors(int[] moves,
			int width,
			int height,
			CostFunction eval,
			CostFunction eval2,
			Target inst, byte[] map, boolean[] done) {
		// find closest unvisited cell
		int current = nearestUnvisited(moves, done);
		if (current < 0) {
			return false;
		}

		int value = moves[current];
		// Decodes the flat index; for example, width 10 and index 23 give x 3, y 2.
		int y = current / width;
		int x = current % width;

		int[] neighbor = y % 2 == 0 ? EVEN_ROW_OFFSETS : ODD_ROW_OFFSETS;

		// interpret changes in neighbor array as pairs of x and y offsets
		int length = neighbor.length;
		for (int i = 0; i < length; i += 2) {
			int x1 = x + neighbor[i];
			int y1 = y + neighbor[i + 1];

			if (x1 < 0 || y1 < 0 || x1 >= width || y1 >= height) {
				continue;
			}

			int index = x1 + y1 * width;
			if (done[index]) {
				continue;
			}
			// get cost of entering next cell
			int v = eval.evaluate(inst, x1, y1) + value;

			// add the cost of the current cell from the second evaluator
			if (value != 0 && eval2 != null) {
				// Skipped for the start cell, whose value is 0.
				v += eval2.evaluate(inst, x, y);
			}

			int vOld = moves[index];
			if (v < vOld || vOld < 0) {
				moves[index] = v;
			}
		}

		done[current] = true;
		return true;
	}

}
