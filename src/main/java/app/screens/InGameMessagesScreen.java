/*
 * Shows a list of server-supplied in-game messages under a title, then plays a notification sound.
 * setData must be called before display, which reads the "InGameMessages" array and the
 * "InGameTitle" string from that object. Each message is markup rendered through TextMarkup with
 * clickable links and is followed by a divider row. Closing pops the screen and then hands the
 * same data object to the optional callback.
 */
package app.screens;

import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.online.strategium.MainActivity;

import app.api.DimenIds;
import app.api.AppState;
import app.api.LayoutIds;
import app.api.ResourceIds2;
import app.api.Sink;
import app.api.SoundIds;
import app.text.TextMarkup;

import org.json.JSONArray;
import org.json.JSONObject;

public class InGameMessagesScreen extends BaseScreen {

    private JSONObject data;
    private Sink callback;


    public InGameMessagesScreen(MainActivity activity) {
        super(activity);
    }

    /**
     * Adds nothing when the array is missing or empty. The inflater, link handler, typeface and
     * text size are created once and shared by every row.
     */
    private void addMessages(LinearLayout container) {
        JSONArray array = data.optJSONArray("InGameMessages");
        if (array != null && array.length() > 0) {
            LayoutInflater inflater = activity.getLayoutInflater();
            LinkHandler linkHandler = new LinkHandler(activity);
            Typeface typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Condensed.ttf");
            float textSize = activity.getResources().getDimension(DimenIds.inGameMessageTextSize);
            int n = array.length();
            for (int i = 0; i < n; i++) {
                // optJSONObject returns null for an entry that is not an object, and the next line
                // would then throw.
                JSONObject obj = array.optJSONObject(i);
                String html = obj.optString("Message");

                // Inflated without a parent, so layout_ attributes on the item's root element are
                // not applied.
                View row = inflater.inflate(LayoutIds.inGameMessageItem, null);
                TextView messageView = (TextView) row.findViewById(ResourceIds2.inGameMessageText);
                messageView.setText(TextMarkup.format(html, linkHandler));
                messageView.setLinksClickable(true);
                // Fixed opaque ARGB colour. The size is set in pixels because getDimension already
                // returns pixels.
                messageView.setTextColor(0xffffe99b);
                messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                messageView.setTypeface(typeface);
                messageView.setMovementMethod(LinkMovementMethod.getInstance());
                container.addView(row);

                View divider = inflater.inflate(LayoutIds.inGameMessageDivider, null);
                container.addView(divider);
            }
        }
    }

    /**
     * Plays only when AppState.gameSound is on. Each call creates its own MediaPlayer, which
     * releases itself on completion.
     */
    private void playSound() {
        if (AppState.gameSound) {
            final MediaPlayer mp = MediaPlayer.create(activity, SoundIds.inGameMessage);
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    mp.release();
                }
            });
            mp.start();
        }
    }

    @Override
    public void display(boolean clearStack) {
        activity.setContentView(LayoutIds.inGameMessages);

        addMessages((LinearLayout) activity.findViewById(ResourceIds2.inGameMessageContainer));

        TextView textTitle = (TextView) activity.findViewById(ResourceIds2.inGameTitle);
        textTitle.setText(data.optString("InGameTitle"));
        textTitle.setTypeface(Typeface.createFromAsset(
                activity.getAssets(), "fonts/HaginCapsMedium.ttf"));

        activity.findViewById(ResourceIds2.inGameMessagesClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pops the screen before invoking the callback; a null callback is simply skipped.
                activity.popScreens(1);
                if (callback != null) {
                    callback.accept(data);
                }
            }
        });

        playSound();
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    public void setCallback(Sink callback) {
        this.callback = callback;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }
}
