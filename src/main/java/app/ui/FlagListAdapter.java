/*
 * Chat message list adapter that builds each row: user name, marked-up message text with clickable
 * links, date, avatar, speech bubble, country flag and pin. Flags come from PNG files unpacked
 * from a zip that, once extracted, is not downloaded again in the process; all instances share
 * this through static state. loadFlag reads flags through a static bitmap cache, and when a file
 * is missing it starts the download and refreshes the list once it finishes. Taps on a row or its
 * text open a code entry screen, and taps on the avatar open a player popup.
 */
package app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.online.strategium.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import app.api.BitmapUtils;
import app.api.AppState;
import app.api.LayoutIds;
import app.api.MapDownloadTask;
import app.api.R;
import app.api.ResourceIds;

import app.screens.ChatMessage;
import app.screens.GlobalChatScreen;
import app.screens.CodeEntryScreen;
import app.screens.IntListener;
import app.screens.LinkHandler;
import app.screens.PlayerPopup;

import app.text.TextMarkup;
import app.links.LinkListener;

public class FlagListAdapter extends ArrayAdapter {

    /**
     * Avatars keyed by user name, supplied by the caller and read in getView.
     */
    private HashMap bitmaps;

    /**
     * True while a download or extraction is running, so repeated loadFlag calls start only one.
     */
    private static boolean downloading;

    /**
     * Set after a successful extraction; afterwards a missing flag file no longer triggers a
     * download.
     */
    private static boolean downloaded;

    /**
     * Keyed by flag name; also holds null when a file failed to decode, so that file is not
     * decoded again.
     */
    private static HashMap bitmapCache = new HashMap();

    private final LinkListener linkResolver;

    private LayoutInflater inflater;

    private PlayerPopup listener;

    public FlagListAdapter(Context context, int textViewResourceId, PlayerPopup listener, HashMap bitmaps,
                           ArrayList messages) {
        super(context, textViewResourceId, messages);

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.listener = listener;

        this.bitmaps = bitmaps;

        linkResolver = new LinkHandler((MainActivity) context);
    }

    private static void downloadFlags(final Context context, final Runnable onDone) {
        if (downloading)
            return;

        downloading = true;

        Runnable afterDownload = new Runnable() {

            @Override
            public void run() {
                try {
                    // An extraction failure skips downloaded and onDone, but finally still clears
                    // downloading, so a later call can retry.
                    extractFlags(context);
                    downloaded = true;
                    if (onDone != null)
                        onDone.run();
                } finally {
                    downloading = false;
                }
            }

        };

        // If the task runs the second Runnable, downloading is cleared without marking downloaded,
        // so a later loadFlag may start again.
        MapDownloadTask task = new MapDownloadTask(context, afterDownload, new Runnable() {

            @Override
            public void run() {
                downloading = false;
            }

        }, false);
        // The folder and file name given here match the path getZipPath builds for extraction.
        task.execute(

                AppState.flagsDownloadUrl,
                getFlagsDir(context), "flags.zip"

        );
    }

    private static String getZipPath(Context context) {
        return getFlagsDir(context) + "/flags.zip";
    }

    private static String getFlagsDir(Context context) {
        return context.getFilesDir() + "/Flags";
    }

    public static void loadFlag(Context context, ImageView flagView, String avatarUrl, Runnable onDone) {
        Bitmap flag = null;

        if (bitmapCache.containsKey(avatarUrl))
            flag = (Bitmap) bitmapCache.get(avatarUrl);
        else {
            // Empty names and the literal text "null" mean no flag; nothing is loaded or
            // downloaded.
            if (avatarUrl == null || avatarUrl.length() == 0 || "null".equals(avatarUrl))
                return;

            File file = new File(getFlagsDir(context) + "/" + avatarUrl + ".png");

            // Returns without setting the view; onDone, run after extraction, lets the caller
            // rebuild its rows and try again.
            if (!file.exists()) {
                if (!downloaded)
                    downloadFlags(context, onDone);
                return;
            }

            flag = BitmapFactory.decodeFile(file.getAbsolutePath());
            bitmapCache.put(avatarUrl, flag);
        }

        if (flag != null)
            flagView.setImageBitmap(flag);
    }

    private static void extractFlags(Context context) {
        BitmapUtils.unzip(getFlagsDir(context), getZipPath(context));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Each call inflates a new row, so no image or listener from an earlier row carries over,
        // which the pin logic below relies on.
        View v = inflater.inflate(LayoutIds.flagItem, parent, false);

        v.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                MainActivity activity = (MainActivity) getContext();
                // The current screen must implement IntListener, or this cast throws
                // ClassCastException.
                IntListener listener = (IntListener) activity.getCurrentScreen();

                CodeEntryScreen screen = new CodeEntryScreen(activity, false);

                screen.setListener(listener);

                activity.pushScreen(screen);

            }

        });

        final ChatMessage message = (ChatMessage) getItem(position);

        TextView typeView;

        typeView = (TextView) v.findViewById(R.id.userName);
        typeView.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/PFDinTextCondPro-Medium.ttf"));
        typeView.setText(message.getUserName());

        if (message.isRead()) {
            // Read messages get an orange name; unread ones keep the layout's colour.
            typeView.setTextColor(Color.rgb(255, 156, 0));
        }

        typeView = (TextView) v.findViewById(R.id.messageText);
        typeView.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/PFDinTextCondPro-Regular.ttf"));
        typeView.setLinksClickable(true);
        typeView.setMovementMethod(LinkMovementMethod.getInstance());
        // Links in the text are resolved through LinkHandler, and LinkMovementMethod lets them
        // take taps.
        typeView.setText(TextMarkup.format(message.getText(), linkResolver));
        typeView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // A tap on a link leaves the link selected; the link alone acts on it.
                if (((TextView) view).hasSelection())
                    return;

                MainActivity activity = (MainActivity) getContext();
                // The text opens the global chat's composer, so only the global chat acts on it.
                if (!(activity.getCurrentScreen() instanceof GlobalChatScreen))
                    return;
                GlobalChatScreen screen = (GlobalChatScreen) activity.getCurrentScreen();

                CodeEntryScreen codeEntry = new CodeEntryScreen(activity, false);

                codeEntry.setListener(screen);

                activity.pushScreen(codeEntry);
            }

        });

        typeView = (TextView) v.findViewById(R.id.dateText);
        Typeface typeface = Typeface
                .createFromAsset(getContext().getAssets(), "fonts/PFDinTextPro-Regular.ttf");
        typeView.setTypeface(typeface);
        typeView.getPaint().setAntiAlias(true);
        message.getDate();
        typeView.setText(message.getFormattedDate());

        ImageView avatarView = (ImageView) v.findViewById(R.id.avatar);

        Bitmap avatar = null;
        if (bitmaps.containsKey(message.getUserName())) {
            avatar = (Bitmap) bitmaps.get(message.getUserName());
        }
        if (avatar != null) {
            avatarView.setImageBitmap(avatar);
        } else {
            avatarView.setImageResource(ResourceIds.defaultAvatar);
        }

        // Final copy for the listener; it may be null when the user has no avatar, even though the
        // default image is shown.
        final Bitmap batchAvatar = avatar;

        avatarView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (listener == null)
                    return;

                if (message.getUserName().equals(AppState.login)) {
                    // showAllViews first undoes hides left by an earlier show of the same popup,
                    // before hiding the views for this case.
                    listener.showAllViews();
                    listener.hideViews(R.id.popupHiddenForSelf);
                } else {
                    listener.showAllViews();
                    listener.hideViews(R.id.popupHiddenForOthers, R.id.popupAlsoHiddenForOthers);
                }

                listener.show(message, batchAvatar, 0, 0);
            }

        });

        ImageView flagBack = (ImageView) v.findViewById(R.id.bubbleImage);
        flagBack.setImageResource(message.isMine() ? ResourceIds.bubbleMine : ResourceIds.bubbleOther);

        ImageView flagView = (ImageView) v.findViewById(R.id.flagImage);

        String avatarUrl = message.getAvatarUrl();
        // After a download, notifyDataSetChanged rebuilds the rows, and this call then finds the
        // extracted file.
        loadFlag(getContext(), flagView, avatarUrl, new Runnable() {

            @Override
            public void run() {
                FlagListAdapter.this.notifyDataSetChanged();
            }

        });

        ImageView iv = (ImageView) v.findViewById(R.id.pinImage);
        // Only pinned rows set an image; fresh inflation leaves the others at the layout default.
        if (message.isPinned())
            iv.setImageResource(ResourceIds.pinnedIcon);

        return v;
    }

}
