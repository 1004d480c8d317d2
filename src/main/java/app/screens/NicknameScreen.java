/*
 * Lets the user choose a new name and submits it through GameApi.addSubscription together with the
 * MatchCounts given to the constructor. The button label is built from callback.losses, so a null
 * callback fails in display. A true Result stores the name as the login and pops the screen;
 * otherwise a toast shows the nicknameTaken string.
 */
package app.screens;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.online.strategium.MainActivity;

import app.api.GameApi;
import app.api.AppState;
import app.api.LayoutIds;
import app.api.ResourceIds2;
import app.api.Sink;
import app.api.Strings;

import org.json.JSONObject;

public class NicknameScreen extends BaseScreen {

    private MatchCounts callback;
    private TextView nameView;

    public NicknameScreen(MainActivity activity, MatchCounts callback) {
        super(activity);
        this.callback = callback;
    }

    @Override
    public void display(boolean clearStack) {
        activity.setContentView(LayoutIds.nickname);

        TextView loginView = (TextView) activity.findViewById(ResourceIds2.nicknameTitle);
        loginView.setText(activity.getString(Strings.nicknameTitle, AppState.login));

        nameView = (TextView) activity.findViewById(ResourceIds2.nicknameInput);
        Button continueButton = (Button) activity.findViewById(ResourceIds2.nicknameConfirm);
        continueButton.setText(activity.getString(Strings.nicknameButton, callback.losses));
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String name = nameView.getText().toString();
                // Only an empty string is rejected. The text is not trimmed, so a name of spaces
                // is sent unchanged.
                if (name.length() > 0) {

                    GameApi.addSubscription(callback, name.toString(), new Sink() {

                        @Override
                        public void accept(Object o) {
                            handleResponse((JSONObject) o);
                        }

                        public void handleResponse(JSONObject json) {
                            // A missing Result counts as false, so the failure toast is shown and
                            // the screen stays open.
                            boolean registered = json.optBoolean("Result");
                            Toast.makeText(activity, registered ? Strings.nicknameSaved : Strings.nicknameTaken, Toast.LENGTH_LONG).show();
                            if (registered) {
                                // The accepted name replaces AppState.login and is persisted
                                // before the screen is popped.
                                AppState.login = name;
                                AppState.saveToActivity(activity);
                                activity.popScreens(1);
                            }
                        }

                    }, NicknameScreen.this);
                } else {
                    Toast.makeText(activity, Strings.nicknameEmpty, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }
}
