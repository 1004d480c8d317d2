/*
 * Builds the main menu: display inflates the menu layout, makes it the content view and wires each
 * button to push a new screen or open a dialog. The users button asks GameApi for VIP users and
 * appends the names, one per line, to a message dialog's text. The tutorial button is optional, so
 * display returns early when the layout lacks it. A null tutorial level config leaves the menu in
 * place.
 */
package app.screens;

import android.view.View;
import android.widget.TextView;

import com.online.strategium.MainActivity;

import app.api.GameApi;
import app.api.AppState;
import app.api.GameResourceIds;
import app.api.LayoutIds;
import app.api.ResourceIds2;
import app.api.Sink;
import app.tutorial.TutorialLevel;
import app.tutorial.TutorialScreen;
import app.ui.DialogUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainMenuPage extends MainMenuScreen2 {

    public MainMenuPage(MainActivity activity) {
      super(activity);
    }

    private void loadUsersList() {
      // The reply reaches accept as an Object and is cast to JSONObject, so any other type would
      // throw ClassCastException.
      GameApi.getVipUsers(activity.getCurrentScreen(), new Sink() {
        @Override
        public void accept(Object value) {
          showUsers((JSONObject) value);
        }

        public void showUsers(JSONObject args) {
          // A null reply, or one without "Users", shows no dialog at all.
          if (args == null || !args.has("Users")) {
            return;
          }
          // The dialog is shown before the text view is looked up, so a missing view leaves the
          // dialog on screen with only its title and message resources.
          TextView textView = (TextView) DialogUtils.showMessageDialog(activity,
              GameResourceIds.usersDialogTitle, GameResourceIds.usersDialogMessage)
              .findViewById(ResourceIds2.usersDialogText);
          if (textView != null) {
            StringBuilder users = new StringBuilder();
            JSONArray usersList = args.optJSONArray("Users");
            for (int i = 0; i < usersList.length(); i++) {
              users.append(usersList.optString(i));
              users.append("\n");
            }
            String message = users.toString();
            // The names are appended after the existing text; for example, text "X" with users
            // ["a","b"] becomes "Xa\nb\n".
            String oldText = textView.getText().toString();
            textView.setText(oldText + message);
          }
        }
      });
    }

    @Override
    public void display(boolean restart) {
      View screen = activity.inflateLayout(LayoutIds.mainMenu);
      activity.setContentView(screen);
      initViews();
      activity.findViewById(ResourceIds2.wikiButton).setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          WikiScreen screen = new WikiScreen(activity);
          // The wiki screen always opens at its "content" page.
          screen.setStartPage("content");
          activity.pushScreen(screen);
        }
      });
      activity.findViewById(ResourceIds2.usersButton).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          loadUsersList();
        }
      });
      activity.findViewById(ResourceIds2.defaultDialogButton).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          DialogUtils.showDefaultDialog(activity);
        }
      });
      activity.findViewById(ResourceIds2.menuStylerButton).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          GameListScreen menuStyler = new GameListScreen(activity);
          activity.pushScreen(menuStyler);
        }
      });
      activity.findViewById(ResourceIds2.profileButton).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          ProfileScreen profileScreen = new ProfileScreen(activity);
          // The profile shown is always the logged-in player's, taken from AppState.login.
          profileScreen.setPlayerId(AppState.login);
          activity.pushScreen(profileScreen);
        }
      });
      activity.findViewById(ResourceIds2.settingsButton).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          SettingsScreen settings = new SettingsScreen(activity);
          activity.pushScreen(settings);
        }
      });
      // Every listener above is set before this lookup, so an early return here only skips the
      // tutorial button.
      View tutorial = activity.findViewById(ResourceIds2.tutorialButton);
      if (tutorial == null) {
        return;
      }
      tutorial.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          JSONObject config = TutorialLevel.buildLevel();
          if (config != null) {
            // The menu page itself is handed to the tutorial screen alongside the level config.
            activity.pushScreen(new TutorialScreen(activity, config, MainMenuPage.this));
          }
        }
      });
    }
}
