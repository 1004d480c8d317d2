/*
 * Handles a tap on a game row's favorite button by asking GameApi.toggleFavorite to flip that
 * game's flag. The reply goes to a FavoriteResultCallback, which reads the item and button kept
 * here.
 */
package app.screens;

import android.view.View;
import android.widget.Button;

import com.online.strategium.MainActivity;

import app.api.GameApi;

class FavoriteClickListener implements View.OnClickListener {
    final GameListScreen.GameItem item;
    final MainActivity activity;
    final Button button;
    final BaseScreen screen;

    FavoriteClickListener(GameListScreen.GameItem item, MainActivity activity, Button button, BaseScreen screen) {
        this.item = item;
        this.activity = activity;
        this.button = button;
        this.screen = screen;
    }

    @Override
    public void onClick(View v) {
        GameApi.toggleFavorite(this.item.gameId, new FavoriteResultCallback(this), this.screen);
    }
}
