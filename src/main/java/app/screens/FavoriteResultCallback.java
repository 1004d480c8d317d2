/*
 * Applies the server's reply to a favorite toggle. If Success is false or missing, it shows the
 * generic error toast and changes nothing. On success it copies IsFavorite into the row's GameItem
 * and repaints the button from it. A null reply is ignored.
 */
package app.screens;

import org.json.JSONObject;

import app.api.BitmapUtils;
import app.api.GameResourceIds;
import app.api.ResourceIds;
import app.api.Sink;

class FavoriteResultCallback implements Sink {
    final FavoriteClickListener outer;

    FavoriteResultCallback(FavoriteClickListener outer) {
        this.outer = outer;
    }

    @Override
    public void accept(Object o) {
        handleFavoriteResponse((JSONObject) o);
    }

    public void handleFavoriteResponse(JSONObject json) {
        if (json != null) {
            boolean success = json.optBoolean("Success");
            if (!success) {
                BitmapUtils.showToast(this.outer.activity.getString(GameResourceIds.errorMessage), this.outer.activity);
                return;
            }
            boolean isFavorite = json.optBoolean("IsFavorite");
            this.outer.item.favorite = isFavorite;
            this.outer.button.setBackgroundResource(isFavorite ? ResourceIds.favoriteOn : ResourceIds.favoriteOff);
        }
    }
}
