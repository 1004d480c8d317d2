/*
 * Sink that takes a MatchCounts value and pushes a PhotoUploadPage for it onto the stored
 * activity's screens. An argument of any other type fails the cast.
 */
package app.screens;

import com.online.strategium.MainActivity;

import app.api.Sink;

public class ShowDialogListener implements Sink {

    private MainActivity activity;


    public ShowDialogListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void accept(Object session) {
        showDialog((MatchCounts) session);
    }

    public void showDialog(MatchCounts session) {
        PhotoUploadPage page = new PhotoUploadPage(activity, session);
        activity.pushScreen(page);
    }
}
