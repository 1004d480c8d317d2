/*
 * Mutable list entry for a player, filled through its public fields and shown through TextureItem.
 * getCount reports the rank rather than the score, isSelected reports the online flag and isLocked
 * reports the VIP flag.
 */
package app.screens;

import android.graphics.Bitmap;

import app.api.GameState;
import app.api.TextureItem;

public class PlayerListItem implements TextureItem {

    public int rank;
    public String name;
    public String title;
    public int score;
    public String avatarPath;
    public Bitmap avatar;
    public String flag;
    public int rankedGames;
    public int playerId;
    public GameState deck;
    public boolean online;
    public boolean vip;

    @Override
    public String getTag() {
        return flag;
    }

    @Override
    public Bitmap getBitmap() {
        // No decoding happens here; avatar stays null until setBitmap or a direct field assignment
        // fills it.
        return avatar;
    }

    @Override
    public boolean isSelected() {
        return online;
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        avatar = bitmap;
    }

    @Override
    public boolean isLocked() {
        return vip;
    }

    @Override
    public int getCount() {
        return rank;
    }

    @Override
    public String getName() {
        return name;
    }
}
