package app.screens;

import android.content.Intent;
import android.net.Uri;

import com.online.strategium.MainActivity;

import app.links.LinkListener;

public class LinkHandler implements LinkListener {
    private MainActivity activity;

    public LinkHandler(MainActivity activity) {
        this.activity = activity;
    }

    private void openExternal(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        activity.startActivity(intent);
    }

    @Override
    public void onLinkClicked(final String link) {
        // The callback may arrive off the UI thread; screen and activity changes must run on it.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (link.startsWith("wiki://")) {
                    openWikiPage(link);
                }
                else if (link.startsWith("http://") || link.startsWith("https://")) {
                    openExternal(link);
                }
                else if (link.startsWith("screen://")) {
                    activity.dispatchCommand(link.substring(9));
                }
            }
        });
    }

    public void openWikiPage(String link) {
        WikiScreen screen = new WikiScreen(activity);
        screen.setStartPage(link.substring(7));
        activity.pushScreen(screen);
    }
}
