/*
 * Shows the server's news digest as formatted text with clickable links. display installs the
 * layout, wires refresh (reload the text) and back (pop one screen), and loads the text. Each load
 * formats the "Text" field with TextMarkup, clears the new-digest flag and runs any pending
 * action.
 */
package app.screens;

import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.online.strategium.MainActivity;
import com.online.strategium.Screens.ScreenRefreshBackPanel;

import app.api.GameApi;
import app.api.AppState;
import app.api.LayoutIds;
import app.api.ResourceIds2;
import app.api.Sink;

import org.json.JSONObject;

import app.text.TextMarkup;

public class NewsScreen extends BaseScreen {
    private TextView textView;

    public NewsScreen(MainActivity activity) {
        super(activity);
    }

    @Override
    public void display(boolean animated) {
        activity.setContentView(LayoutIds.news);

        // Looked up after every setContentView, since that call replaces the whole view tree.
        textView = (TextView) activity.findViewById(ResourceIds2.newsText);
        ScreenRefreshBackPanel refreshBackPanel = (ScreenRefreshBackPanel) activity.findViewById(ResourceIds2.refreshBackPanel);
        refreshBackPanel.setRefreshListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadText();
            }
        });
        refreshBackPanel.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.popScreens(1);
            }
        });

        loadText();
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public boolean allowsBack() {
        return true;
    }

    public void loadText() {
        GameApi.getDigest(new Sink() {
            @Override
            public void accept(Object response) {
                parseText((JSONObject) response);
            }

            public void parseText(JSONObject response) {
                // A missing "Text" field yields an empty string and so an empty page.
                String markup = response.optString("Text");
                // A new LinkHandler is built per load; it routes wiki, web and screen links.
                textView.setText(TextMarkup.format(markup, new LinkHandler(activity)));
                // Without LinkMovementMethod, the link spans would render but would not respond to
                // taps.
                textView.setMovementMethod(LinkMovementMethod.getInstance());
                // The new-digest flag is cleared before runPendingAction, so that action sees the
                // digest read.
                AppState.hasNewDigest = false;
                runPendingAction();
            }
        }, this);
    }
}
