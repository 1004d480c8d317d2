/*
 * Holds one leaderboard row, built either from explicit values or from a server JSON object, and
 * exposes it through TextureItem. getTag gives the flag, getName the login, getCount the points,
 * isSelected the VIP flag and isLocked the online flag. The avatar arrives as a base64 string and
 * is decoded into a bitmap on first request, then cached.
 */
package app.screens;

import android.graphics.Bitmap;

import app.api.BitmapUtils;
import app.api.TextureItem;

import org.json.JSONObject;

public class LeaderboardPlayer implements TextureItem {
    /**
     * The Boolean arguments are unboxed by isSelected and isLocked, so vip and isOnline need to be
     * non-null before either of those is called.
     */
    LeaderboardPlayer(String login, int points, String flag, String avatarUrl,
                          Boolean vip, Boolean champion, int rankedGames, double wonPercent, int position,
                          int playerId, Boolean isOnline) {
        this.login = login;
        this.points = points;
        this.flag = flag;
        this.avatarUrl = avatarUrl;
        this.vip = vip;
        this.champion = champion;
        this.rankedGames = rankedGames;
        this.wonPercent = wonPercent;
        this.position = position;
        this.playerId = playerId;
        online = isOnline;
    }

    int playerId;
    String login;
    int points;
    String avatarUrl;
    Bitmap avatarBitmap;
    Boolean online;
    Boolean vip;
    Boolean champion;
    int rankedGames;
    double wonPercent;
    int position;
    String flag;

    @Override
    public String getTag() {
        return flag;
    }

    @Override
    public Bitmap getBitmap() {
        // Decodes at most once: a cached or externally set bitmap takes precedence, and an empty
        // avatar string, which optString gives for a missing key, leaves the result null.
        if (avatarBitmap == null && avatarUrl != null && avatarUrl.length() > 0)
            avatarBitmap = BitmapUtils.decodeBase64Image(avatarUrl, true);

        return avatarBitmap;
    }

    @Override
    public boolean isSelected() {
        return vip;
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        avatarBitmap = bitmap;
    }

    @Override
    public boolean isLocked() {
        return online;
    }

    @Override
    public int getCount() {
        return points;
    }

    @Override
    public String getName() {
        return login;
    }

    @Override
    public String toString() {
        return login + " - " + points;
    }

    /**
     * Missing keys fall back to the org.json opt defaults: an empty string, 0, false, and NaN for
     * WonPercent.
     */
    LeaderboardPlayer(JSONObject obj) {
        login = obj.optString("Login");
        points = obj.optInt("Points");
        flag = obj.optString("Flag");
        avatarUrl = obj.optString("Avatar");
        vip = obj.optBoolean("IsVip");
        champion = obj.optBoolean("IsChamp");
        rankedGames = obj.optInt("RankedGames");
        wonPercent = obj.optDouble("WonPercent");
        position = obj.optInt("Position");
        playerId = obj.optInt("Id");
        online = obj.optBoolean("IsOnline");
    }
}
