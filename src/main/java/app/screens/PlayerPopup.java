/*
 * Shows a floating action menu for a chat message's author. The constructor inflates the layout
 * once and wires the close button. Each show call fills the title and avatar, places the popup,
 * and rebinds the menu buttons to that message's data. Each action dismisses the popup and then
 * opens a screen through the activity, passes a mention string to the ImageCallback, copies text,
 * or, for moderators, removes an entry through the IndexRemover. hideViews and showAllViews toggle
 * menu entries between calls.
 */
package app.screens;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.online.strategium.MainActivity;

import app.api.BitmapUtils;
import app.api.AppState;
import app.api.GameResourceIds;
import app.api.LayoutIds;
import app.api.ViewIds;

public class PlayerPopup extends PopupWindow {

    View contentView;
    View closeButton;

    private ImageCallback listener;
    private MainActivity activity;
    /**
     * Receives the message's level as the index to remove when a moderator deletes the message.
     */
    private IndexRemover list;

    public PlayerPopup(ImageCallback listener, MainActivity activity,
                       IndexRemover list) {
        super(activity);
        this.listener = listener;
        this.activity = activity;
        this.list = list;

        contentView = LayoutInflater.from(activity).inflate(LayoutIds.playerPopup,
                null);
        setContentView(contentView);

        closeButton = contentView.findViewById(ViewIds.popupClose);

        TextView title = (TextView) contentView.findViewById(ViewIds.popupTitle);

        // Width is 302 density-independent pixels converted to pixels, for example 604 px on a
        // screen with density 2.0.
        setWidth((int) (302 * activity.getResources().getDisplayMetrics().density));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        setFocusable(true);

        // A non-null background lets a PopupWindow close on outside touches on older Android
        // versions; the empty BitmapDrawable itself draws nothing.
        setBackgroundDrawable(new BitmapDrawable());

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayerPopup.this.dismiss();
            }
        });
    }

    /**
     * Hides the given menu entries and skips ids that are not in the layout; the hidden state
     * lasts until showAllViews or a later visibility change.
     */
    public void hideViews(int... ids)
    {
        for (int id : ids)
        {
            View view = contentView.findViewById(id);
            if(view!=null)
                view.setVisibility(View.GONE);
        }
    }

    /**
     * All message fields are read into final locals first so the click listeners below capture
     * this message's values. The listeners set here replace those from the previous call. Because
     * the gravity is Gravity.CENTER, x and y are offsets from the centre of the screen.
     */
    public void show(ChatMessage message, Bitmap avatar, int x, int y) {
        final String userName = message.getUserName();
        final String text = message.getTrimmedText();
        final int rank = message.getRank();
        final String userId = message.getUserId();
        final boolean own = message.isOwn();
        final int level = message.getLevel();

        TextView title = (TextView) contentView
                .findViewById(ViewIds.popupTitle);
        title.setTypeface(Typeface.createFromAsset(activity.getAssets(),
                "fonts/PFDinTextCondPro-Medium.ttf"));
        title.setText(userName);

        ImageView avatarView = (ImageView) contentView
                .findViewById(ViewIds.popupAvatar);
        avatarView.setImageBitmap(avatar);

        showAtLocation(contentView, Gravity.CENTER, x, y);

        // Starts a new game against this author. The setup screen is pushed first and only then
        // given the selected player, built from the name, the rank, the isOwn flag as isOnline and
        // the user id as image.
        contentView.findViewById(ViewIds.popupNewGame).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        PlayerPopup.this.dismiss();
                        GameSetupScreen screen = new GameSetupScreen(
                                activity);
                        UserProfile profile = new UserProfile(userName, rank);
                        profile.isOnline = own;
                        profile.image = userId;
                        activity.pushScreen(screen);
                        screen.setSelectedPlayer(profile);
                    }
                });

        contentView.findViewById(ViewIds.popupMention).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        PlayerPopup.this.dismiss();
                        // Hands the author's name followed by a comma and a space, for example
                        // "Player1, ", to the callback as a mention prefix.
                        listener.onImageEncoded(userName + ", ");
                    }
                });

        contentView.findViewById(ViewIds.popupProfile).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        PlayerPopup.this.dismiss();
                        ProfileScreen screen = new ProfileScreen(activity);
                        // The profile screen is addressed by user name here, not by the user id.
                        screen.setPlayerId(userName);
                        activity.pushScreen(screen);
                    }
                });

        contentView.findViewById(ViewIds.popupCopyText).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        PlayerPopup.this.dismiss();
                        BitmapUtils.copyToClipboard(text, activity);
                        BitmapUtils.showToast(activity.getString(GameResourceIds.textCopied), activity);
                    }
                });
        contentView.findViewById(ViewIds.popupSearchGames).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        PlayerPopup.this.dismiss();
                        GameSearchScreen screen = new GameSearchScreen(
                                activity);
                        activity.pushScreen(screen);
                        // After the screen is pushed, the search is filtered by this author's rank
                        // and name, the second filter is reset to -1 with empty text, and the
                        // search text is cleared.
                        screen.setFirstLabel(rank, userName);
                        screen.setSecondFilter(-1, "");
                        screen.clearSearchText();
                    }
                });
        // Only for moderators is the delete entry made visible and wired; for everyone else it
        // keeps its visibility from the layout or from earlier calls.
        if (AppState.isModerator) {
            View deleteButton = contentView.findViewById(ViewIds.popupDelete);
            deleteButton.setVisibility(View.VISIBLE);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PlayerPopup.this.dismiss();
                    list.remove(level);
                }
            });
        }

        contentView.findViewById(ViewIds.popupBank).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Unlike the other actions, the bank and settings screens are constructed
                        // before the popup is dismissed.
                        BankScreen screen = new BankScreen(activity);
                        PlayerPopup.this.dismiss();
                        activity.pushScreen(screen);
                    }
                });

        contentView.findViewById(ViewIds.popupSettings).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        SettingsScreen screen = new SettingsScreen(activity);
                        PlayerPopup.this.dismiss();
                        activity.pushScreen(screen);
                    }
                });
    }

    /**
     * Makes every menu child visible again except the delete entry, whose visibility is left to
     * the moderator check in show and to hideViews.
     */
    public void showAllViews() {

        final LinearLayout menu = (LinearLayout) contentView.findViewById(ViewIds.popupMenu);
        int count = menu.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = menu.getChildAt(i);
            if (child.getId() != ViewIds.popupDelete)
                child.setVisibility(View.VISIBLE);
        }
    }
}
