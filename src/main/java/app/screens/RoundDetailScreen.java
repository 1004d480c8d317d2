/*
 * Shows the games of one round. It reuses GameListScreen but fetches the games for round.id,
 * passes the reply to applyGames and then runs any pending action. refresh sets the round title
 * after the base refresh, and back navigation is always allowed.
 */
package app.screens;

import com.online.strategium.MainActivity;
import com.online.strategium.Screens.ScreenTitlePanel;

import app.api.GameApi;
import app.api.ResourceIds2;
import app.api.Sink;
import app.api.Strings;

import org.json.JSONObject;

public class RoundDetailScreen extends GameListScreen {
    private RoundItem round;

    public RoundDetailScreen(MainActivity activity, RoundItem round) {
        super(activity);
        this.round = round;
    }

    @Override
    public void refresh() {
        super.refresh();

        ScreenTitlePanel titlePanel = (ScreenTitlePanel) activity.findViewById(ResourceIds2.titlePanel);
        titlePanel.setTitleResource(Strings.roundTitle);
    }

    @Override
    public boolean allowsBack() {
        return true;
    }

    @Override
    protected void loadGames() {

        GameApi.getRoundGames(round.id, new Sink() {

            @Override
            public void accept(Object o) {
                handleResponse((JSONObject) o);
            }

            public void handleResponse(JSONObject json) {
                // Games are applied before the pending action runs, so the action runs against the
                // loaded list.
                applyGames(json);
                runPendingAction();
            }
        }, this);
    }
}
