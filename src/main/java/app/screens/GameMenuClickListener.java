/*
 * Opens a game's popup menu when its menu button is tapped. It holds the entry, activity, screen
 * and refresh action that GameMenuCallback later passes to handleMenuAction with the chosen id.
 */
package app.screens;

import android.view.View;

import com.online.strategium.MainActivity;

class GameMenuClickListener implements View.OnClickListener {
    final MainActivity activity;
    final GameEntry entry;
    final BaseScreen screen;
    final Runnable refreshAction;

    GameMenuClickListener(MainActivity activity, GameEntry entry, BaseScreen screen, Runnable refreshAction) {
        this.activity = activity;
        this.entry = entry;
        this.screen = screen;
        this.refreshAction = refreshAction;
    }

    @Override
    public void onClick(View v) {
        GameListScreen.showGameMenu(this.activity, this.entry, v, new GameMenuCallback(this));
    }
}
