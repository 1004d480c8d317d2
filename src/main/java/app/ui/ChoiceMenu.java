/*
 * Android list-backed screen that shows either a flat list of label/callback choices or a
 * two-level game menu of groups and items, both through one ArrayAdapter of Pairs. The list view
 * and adapter are built on the UI thread after construction, and every change to them is posted
 * there, while the open and openGroup state is set on the calling thread. show swaps this adapter
 * into the list and remembers the one it covered. fillEntries fills it with groups or the open
 * group's items, and close clears it and restores the covered adapter.
 */
package app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.online.strategium.MainActivity;
import com.online.strategium.UI.BaseScreen;

import java.util.ArrayList;
import java.util.HashMap;

import app.api.GameRenderer;
import app.api.GameScreen;
import app.api.LayoutIds;
import app.api.PointMapper;
import app.api.R;

/**
 * Each row is a Button. A tap runs the choice callback, marks the controller's bar for a rebuild
 * (enabled), then asks for a frame, which rebuilds it.
 */
public class ChoiceMenu extends BaseScreen {
    private Typeface typeface;
    private boolean enabled = true;
    private GameScreen controller;
    private ListView listView;
    private MainActivity activity;
    private Runnable refresher;
    private ArrayAdapter adapter;
    /**
     * The game menu: groups shown first, each either a plain entry (its own action) or a list of
     * items opened by a tap. Icons are shown left of an entry's text.
     */
    private final ArrayList groups = new ArrayList();
    private final HashMap icons = new HashMap();
    private int openGroup = -1;
    private boolean open;
    private Runnable onClose;
    private ListAdapter covered;

    public ChoiceMenu(MainActivity activity, GameScreen controller, GameRenderer renderer, PointMapper p) {
        super(activity, controller, renderer, p);
        this.activity = activity;

        typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/digital_display_tfb.ttf");

        // Posted, so listView and adapter stay null until the UI thread runs it; show checks
        // listView for that case.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                createList();
            }

        });

        this.controller = controller;
    }

    /**
     * Treats the value as dp: with a display density of 2.0, 16 becomes 32 pixels.
     */
    public static float dpToPixels(Context context, float spValue) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, spValue, metrics);
    }

    private void createList() {
        listView = (ListView) activity.findViewById(R.id.choiceList);

        adapter = new ArrayAdapter(activity, LayoutIds.choiceItem) {

            @Override
            public View getView(int position, final View convertView, final ViewGroup parent) {
                Button v = (Button) super.getView(position, convertView, parent);
                // Each item is a Pair of label and Runnable; the label is shown and the Runnable
                // runs on tap.
                final Pair item = (Pair) getItem(position);
                v.setText((CharSequence) item.first);

                v.setTypeface(activity.getBoldCondensedTypeface());
                // Icons are keyed by the Pair itself, so only entries added through addEntry with
                // an icon show one.
                Bitmap icon = (Bitmap) icons.get(item);
                v.setCompoundDrawablesWithIntrinsicBounds(icon != null ? new BitmapDrawable(activity.getResources(), icon) : null,
                        null, null, null);

                v.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        Runnable callback = (Runnable) item.second;
                        callback.run();
                        controller.getTurnTimer().setEnabled(true);
                        controller.requestRedraw();
                    }

                });

                return v;
            }

        };

        listView.setAdapter(adapter);
    }

    public void addItem(final String label, final Runnable choice) {
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Runs on the UI thread because the adapter and its notifyDataSetChanged must be
                // touched there.
                adapter.add(new Pair(label, choice));
                refresh();
            }

        });
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void clearItems() {
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                adapter.clear();
                refresh();
            }

        });
    }

    /**
     * Runs the notify on the calling thread, so callers must already be on the UI thread, as every
     * caller here is through runOnUiThread or a tap.
     */
    public void refresh() {
        if (refresher == null)
            refresher = new Runnable() {

                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }

            };
        refresher.run();
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Adds a group to the game menu and returns its index. A group given an action is a plain
     * entry; otherwise a tap opens its items.
     */
    public int addGroup(int title, Runnable action, Bitmap icon) {
        MenuGroup group = new MenuGroup(activity.getString(title), action, icon);
        groups.add(group);
        // The returned index is the group argument addItem expects; indices follow insertion order
        // starting at 0.
        return groups.size() - 1;
    }

    public void addItem(int title, Runnable action, int group, Bitmap icon) {
        ((MenuGroup) groups.get(group)).items.add(new Object[]{activity.getString(title), action, icon});
    }

    /**
     * Opens the game menu at its groups. The list shows the menu until it closes, then what it
     * showed before.
     */
    public void show() {
        // State changes at once on the calling thread, while the list swap waits for the UI
        // thread.
        open = true;
        openGroup = -1;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (listView == null) {
                    return;
                }
                // Only a foreign adapter is saved, so calling show while already open does not
                // lose the adapter to restore.
                if (listView.getAdapter() != adapter) {
                    covered = listView.getAdapter();
                    listView.setAdapter(adapter);
                }
                fillEntries();
            }
        });
    }

    public boolean isOpen() {
        return open;
    }

    public void toggle() {
        if (open) {
            close();
        } else {
            show();
        }
    }

    /**
     * From a group's items back to the groups; from the groups the menu closes.
     */
    public void back() {
        if (openGroup >= 0) {
            openGroup = -1;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    fillEntries();
                }
            });
        } else {
            close();
        }
    }

    public void setOnClose(Runnable onClose) {
        this.onClose = onClose;
    }

    private void close() {
        // Returns early when already closed, so onClose runs once per open.
        if (!open) {
            return;
        }
        open = false;
        openGroup = -1;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (adapter != null) {
                    adapter.clear();
                    icons.clear();
                }
                // covered is restored only if show saved one.
                if (listView != null && covered != null) {
                    listView.setAdapter(covered);
                }
                covered = null;
            }
        });
        // onClose runs right away on the calling thread, possibly before the posted restore has
        // run.
        Runnable callback = onClose;
        if (callback != null) {
            callback.run();
        }
    }

    /**
     * Runs on the UI thread: the groups, or the items of the open group.
     */
    private void fillEntries() {
        adapter.clear();
        icons.clear();
        // openGroup below 0 means the group level is shown.
        if (openGroup < 0) {
            for (int i = 0; i < groups.size(); i++) {
                final MenuGroup group = (MenuGroup) groups.get(i);
                final int index = i;
                addEntry(group.title, group.icon, new Runnable() {
                    @Override
                    public void run() {
                        // close runs first, so the menu is already shut and its adapter restored
                        // when the action runs; from the UI thread, runOnUiThread runs the posted
                        // work at once, so an action may reopen the menu.
                        if (group.action != null) {
                            close();
                            group.action.run();
                        } else {
                            // A group without an action opens its items by setting openGroup and
                            // refilling in place.
                            openGroup = index;
                            fillEntries();
                        }
                    }
                });
            }
        } else {
            ArrayList items = ((MenuGroup) groups.get(openGroup)).items;
            for (int i = 0; i < items.size(); i++) {
                final Object[] item = (Object[]) items.get(i);
                addEntry((String) item[0], (Bitmap) item[2], new Runnable() {
                    @Override
                    public void run() {
                        // Same close-then-run order as plain group entries.
                        close();
                        ((Runnable) item[1]).run();
                    }
                });
            }
        }
        refresh();
    }

    private void addEntry(String label, Bitmap icon, Runnable action) {
        // The icon lookup in getView uses this same Pair object as its key.
        Pair entry = new Pair(label, action);
        if (icon != null) {
            icons.put(entry, icon);
        }
        adapter.add(entry);
    }

    /**
     * While the game menu is open it takes the taps, so the board does not react to them.
     */
    @Override
    public boolean onTouch(float x, float y) {
        return open;
    }

    /**
     * The menu is a list of views; nothing is drawn on the board.
     */
    @Override
    public void drawTransformed(float[] v, float[] p) {
    }

    private static class MenuGroup {
        final String title;
        final Runnable action;
        final Bitmap icon;
        /**
         * Filled only through addItem(int, Runnable, int, Bitmap); not shown when action is set.
         */
        final ArrayList items = new ArrayList();

        MenuGroup(String title, Runnable action, Bitmap icon) {
            this.title = title;
            this.action = action;
            this.icon = icon;
        }
    }

}
