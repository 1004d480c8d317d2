/*
 * Reuses the ranking screen's layout, list and adapter to show the players currently online.
 * display runs the parent setup, hides the button control panel and sets its own title.
 * loadRanking fetches the online list and replaces the shared items, then applies paging from the
 * same response.
 */
package app.screens;

import android.view.View;

import com.online.strategium.MainActivity;
import com.online.strategium.Screens.ScreenTitlePanel;

import java.util.ArrayList;

import app.api.GameApi;
import app.api.GameResourceIds;
import app.api.ResourceIds2;
import app.api.Sink;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlinePlayersScreen extends RankingScreen {

    public OnlinePlayersScreen(MainActivity activity) {
        super(activity);
    }

    private void setupTitlePanel() {
        ScreenTitlePanel titlePanel = (ScreenTitlePanel) activity.findViewById(ResourceIds2.titlePanel);
        titlePanel.setTitleFromResource(GameResourceIds.onlinePlayersTitle, false);
    }

    private void hideLoadingView() {
        // Hides the button control panel but keeps its space in the layout.
        activity.findViewById(ResourceIds2.buttonControlPanel).setVisibility(View.INVISIBLE);
    }

    @Override
    public void display(boolean animated) {
        super.display(animated);
        hideLoadingView();
        setupTitlePanel();
    }

    @Override
    public void loadRanking(UserProfile profile) {
        // Frees the bitmaps of the current rows before the list is reloaded.
        recycleBitmaps();

        // Always requests page 0 and ignores the profile argument.
        GameApi.getOnlineList(0, new Sink() {
            @Override
            public void accept(Object response) {
                parseOnlinePlayers((JSONObject) response);
            }

            public void parseOnlinePlayers(JSONObject response) {
                if (!response.has("OnlineList")) {
                    // A response without the list leaves the current rows and the paging as they
                    // are.
                    return;
                }

                try {
                    JSONArray players = response.getJSONArray("OnlineList");

                    // Rows are parsed into a separate list first, so a JSONException leaves the
                    // old rows intact instead of a half-filled list.
                    ArrayList<LeaderboardPlayer> newItems = new ArrayList<>();
                    int count = players.length();
                    for (int i = 0; i < count; i++) {
                        JSONObject playerJson = players.getJSONObject(i);
                        LeaderboardPlayer profile = new LeaderboardPlayer(playerJson);
                        newItems.add(profile);
                    }

                    items.clear();
                    items.addAll(newItems);
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Runs even after a parse failure, so the paging can change while the rows stay
                // old.
                applyPaging(response);
            }
        }, this);
    }
}
