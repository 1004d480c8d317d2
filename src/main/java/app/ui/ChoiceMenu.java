package app.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.online.strategium.MainActivity;

import app.api.GameRenderer;
import app.api.GameScreen;
import app.api.LayoutIds;
import app.api.PointMapper;
import app.api.R;

/**
 * Each row is a Button. A tap runs the choice callback, marks the controller's bar for a rebuild
 * (enabled), then asks for a frame, which rebuilds it.
 */
public class ChoiceMenu {
    private Typeface typeface;
    private boolean enabled = true;
    private GameScreen controller;
    private ListView listView;
    private MainActivity activity;
    private Runnable refresher;
    private ArrayAdapter adapter;

    public ChoiceMenu(MainActivity activity, GameScreen controller, GameRenderer renderer, PointMapper p) {
        this.activity = activity;

        typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/digital_display_tfb.ttf");

        // The list is created on the UI thread, so adapter stays null until this runs. addItem and
        // clearItems post to the same thread, so they run after it.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                createList();
            }

        });

        this.controller = controller;
    }

    /**
     * Converts dp to pixels; 10 at density 2.0 gives 20.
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
                // Items are Pair(label, Runnable). The second element must be a Runnable, or the
                // click fails.
                final Pair item = (Pair) getItem(position);
                v.setText((CharSequence) item.first);

                v.setTypeface(activity.getBoldCondensedTypeface());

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
     * Touches the adapter, so callers must be on the UI thread; addItem and clearItems call it
     * from there. The Runnable is created once and reused.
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

}
