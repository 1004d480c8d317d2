package app.screens;

import com.online.strategium.MainActivity;

import app.api.AppState;

/**
 * Builds the screens the quote page (MainMenuScreen2) opens from its four buttons. The main menu
 * and the game setup screen are the activity's own instances; profile and stats are new screens.
 */
public class ScreenFactory {
    private final MainActivity activity;

    public ScreenFactory(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * The main menu hub.
     */
    public BaseScreen createMenuScreen() {
        return activity.getMainMenu();
    }

    /**
     * The create-game screen, where a game against the bot is set up.
     */
    public BaseScreen createSkirmishScreen() {
        return activity.getMainMenu().getPrimaryScreen();
    }

    /**
     * The logged-in player's own profile.
     */
    public BaseScreen createProfileScreen() {
        ProfileScreen screen = new ProfileScreen(activity);
        screen.setPlayerId(AppState.login);
        return screen;
    }

    /**
     * The players' ranking.
     */
    public BaseScreen createStatsScreen() {
        return new RankingScreen(activity);
    }
}
