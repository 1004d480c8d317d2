/*
 * Reads tip names and weights from the AttrIds.attrSlot28 and attrSlot27 resource arrays, removes
 * indices listed in the comma-separated AppState.lastShownTipIndices, and draws one of the rest
 * with chance proportional to its weight. The chosen index is appended to that list, which keeps
 * at most the fifteen latest picks, and AppState is saved through the activity before the name is
 * returned. When every index is recent, the list is emptied and all tips become eligible again.
 */
package app.api;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * Picks a tip name by weight while avoiding the recently shown indices stored in AppState.
 */
public abstract class WeightedPicker {

	private static final Random random = new Random();

	private static Set<Integer> parseIdSet(String csv) {
		Set<Integer> set = new HashSet<>();
		// Null or empty text gives an empty set; entries that are not integers are skipped rather
		// than failing the parse.
		if (csv == null || csv.isEmpty())
			return set;
		for (String s : csv.split(",")) {
			try {
				set.add(Integer.parseInt(s.trim()));
			} catch (NumberFormatException ignored) {
			}
		}
		return set;
	}

	public static String pickRandomName(Activity activity) {
		if (activity == null)
			return null;

		// Returning here, before the list is read, means nothing is recorded or saved while tips
		// are off.
		if (AppState.showTips == false)
			return null;

		String[] names = activity.getResources().getStringArray(AttrIds.attrSlot28);
		int[] weights = activity.getResources().getIntArray(AttrIds.attrSlot27);
		if (names.length == 0)
			return null;

		Set<Integer> recent = parseIdSet(AppState.lastShownTipIndices);

		List<Integer> pool = new ArrayList<>(names.length);
		for (int i = 0; i < names.length; i++) {
			if (!recent.contains(i))
				pool.add(i);
		}

		// Happens once every index is recent, for example with 10 tips whose indices are all among
		// the remembered 15; the stored list is reset so recordRecent starts over from this pick.
		if (pool.isEmpty()) {
			recent.clear();
			AppState.lastShownTipIndices = "";
			for (int i = 0; i < names.length; i++)
				pool.add(i);
		}

		int picked = weightedPick(pool, weights);
		recordRecent(picked);
		AppState.saveToActivity(activity);

		return names[picked];
	}

	private static int weightedPick(List<Integer> pool, int[] weights) {
		long totalWeight = 0;
		for (int idx : pool) {
			// A tip with no weight entry, or a weight of zero or less, counts as weight 1, so it
			// can still be picked.
			int w = idx < weights.length ? weights[idx] : 1;
			if (w <= 0)
				w = 1;
			totalWeight += w;
		}

		// With pool [0, 2] and weights [3, 5, 2], the total is 3 + 2 = 5 and roll is 0 to 4: rolls
		// 0, 1 and 2 return 0, rolls 3 and 4 return 2.
		long roll = (long) (random.nextDouble() * totalWeight);
		long cumulative = 0;
		for (int idx : pool) {
			int w = idx < weights.length ? weights[idx] : 1;
			if (w <= 0)
				w = 1;
			cumulative += w;
			if (roll < cumulative)
				return idx;
		}
		// Reached only if no cumulative bound exceeded the roll; pool is never empty here because
		// pickRandomName refills it first.
		return pool.get(pool.size() - 1);
	}

	private static void recordRecent(int index) {
		List<Integer> list = new ArrayList<>();
		if (AppState.lastShownTipIndices != null && !AppState.lastShownTipIndices.isEmpty()) {
			for (String s : AppState.lastShownTipIndices.split(",")) {
				try {
					list.add(Integer.parseInt(s.trim()));
				} catch (NumberFormatException ignored) {
				}
			}
		}
		// The Integer cast makes this remove by value, not by position, so a repeated pick moves
		// to the end: 1,4,7 with pick 4 becomes 1,7,4.
		list.remove((Integer) index);
		list.add(index);
		// Drops the oldest entries first, so at most 15 indices are remembered.
		while (list.size() > 15)
			list.remove(0);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.size(); i++) {
			if (i > 0)
				sb.append(',');
			sb.append(list.get(i));
		}
		AppState.lastShownTipIndices = sb.toString();
	}
}
