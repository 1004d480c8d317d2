/*
 * Holds a player's name, id, image string and online flag. It is built either from name and id
 * alone or from a JSON object, where missing keys give "", 0 or false.
 */
package app.screens;

import org.json.JSONObject;

public class UserProfile {
    public String name;
    public String image;
    public int id;
    public boolean isOnline;

    public UserProfile(String name, int id) {
        this.name = name;
        this.id = id;
    }

    public UserProfile(JSONObject jsonObject) {
        name = jsonObject.optString("Name");
        id = jsonObject.optInt("Id");
        image = jsonObject.optString("Image");
        isOnline = jsonObject.optBoolean("IsOnline");
    }
}
