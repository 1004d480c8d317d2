/*
 * Sink that takes a MatchCounts payload and passes it to a new NicknameScreen, which is then
 * pushed on the activity; any other payload type fails the cast with ClassCastException.
 */
package app.screens;

import com.online.strategium.MainActivity;

import app.api.Sink;

public class ProfileLoadHandler implements Sink {
    private MainActivity activity;
    public ProfileLoadHandler(MainActivity activityRef) {
        activity = activityRef;
    }

    @Override
    public void accept(Object payload) {
        MatchCounts counts = (MatchCounts) payload;
        openMatchDialog(counts);
    }

    public void openMatchDialog(MatchCounts counts) {
        NicknameScreen nicknameScreen = new NicknameScreen(activity, counts);
        activity.pushScreen(nicknameScreen);
    }
}
