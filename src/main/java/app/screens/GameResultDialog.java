/*
 * Shows the end-of-game dialog, either as a victory or as a defeat / not-over notice, and builds a
 * coloured sentence from the player, opponent, map, round and rank values. The constructor
 * inflates the layout through initLayout and registers refreshRunnable as a configuration listener
 * on the activity. populate must then be called to fill the views, and it keeps its arguments in
 * fields. On a configuration change the runnable re-inflates the layout and replays populate with
 * those stored values. dismiss unregisters the listener before closing, so the activity stops
 * refreshing a closed dialog.
 */
package app.screens;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.online.strategium.MainActivity;

import app.api.LayoutIds;
import app.api.LayoutResourceIds;
import app.api.ResourceIds;
import app.api.ResourceIds2;
import app.api.ServerRequest;

// Result type 4 is a victory, 3 a game that is not over yet; anything else is shown as a defeat.
public class GameResultDialog extends Dialog {
    private MainActivity activity;
    private int resultType;
    private View contentView;
    /**
     * Registered with the activity on construction and removed in dismiss; the same instance must
     * be passed to both calls for removal to match.
     */
    private Runnable refreshRunnable;

    /**
     * The last values given to populate, kept so refreshRunnable can rebuild the text after
     * re-inflation.
     */
    private String login;
    private String opponentLogin;
    private String round;
    private String rank;
    private String mapName;
    private int gameCode;

    public GameResultDialog(final MainActivity activity, int resultType) {
        super(activity, LayoutResourceIds.resultDialogTheme);
        initLayout(activity, resultType);

        refreshRunnable = new Runnable() {
            @Override
            public void run() {
                // Re-inflating replaces contentView, so every view lookup and listener must be
                // redone, which populate does.
                initLayout(GameResultDialog.this.activity, GameResultDialog.this.resultType);
                populate(login, opponentLogin, round, rank,
                        gameCode, mapName);
            }
        };
        this.activity.addConfigurationListener(refreshRunnable);
    }

    /**
     * Looks up a string resource by name rather than by id. The prefix is "victory_" only for type
     * 4; types 3 and others share "defeat_". For example, type 4 with key "the_end" resolves
     * "victory_the_end". A name with no resource gives identifier 0, which getString rejects with
     * an exception.
     */
    private String getResultString(int resultType, String key) {
        String namePrefix = resultType == 4 ? "victory_" : "defeat_";
        Context context = getContext();
        return context.getString(context.getResources().getIdentifier(namePrefix + key, "string", context.getPackageName()));
    }

    private void fillResultText(String login, String opponentLogin, String round, String rank, String mapName) {
        TextView resultText = (TextView) contentView.findViewById(ResourceIds2.resultText);

        Context context = getContext();

        // The six template fragments alternate with the five values in the final sentence; the
        // concatenation below and the span calls must keep the same order.
        String beforeLogin1 = getResultString(resultType, "before_login1");
        String beforeLogin2 = getResultString(resultType, "before_login2");
        String beforeMapName = getResultString(resultType, "before_map_name");
        String beforeRound = getResultString(resultType, "before_round");
        String beforeRank = getResultString(resultType, "before_rank");
        String theEnd = getResultString(resultType, "the_end");

        String text = beforeLogin1 + login + beforeLogin2 + opponentLogin +
                beforeMapName + mapName + beforeRound + round + beforeRank + rank + theEnd;

        SpannableString s = new SpannableString(text);

        // c1 colours the template fragments and c2 the inserted values, each picked by whether the
        // result is a victory.
        int positive = 0xFFCDA348;
        int negative = 0xFFC6C7C7;
        int c1 = resultType == 4 ? positive : negative;
        int c2 = resultType == 4 ? 0xFFEADF93 : 0xFFFFFFFF;
        // p walks through the text: each applySpan call covers exactly one fragment and returns
        // where the next begins. For example, if beforeLogin1 is 4 characters and login is "bob",
        // the spans cover 0–4 and 4–7.
        int p = 0;
        p = applySpan(s, p, beforeLogin1, new ForegroundColorSpan(c1));
        p = applySpan(s, p, login, new ForegroundColorSpan(c2));
        p = applySpan(s, p, beforeLogin2, new ForegroundColorSpan(c1));
        p = applySpan(s, p, opponentLogin, new ForegroundColorSpan(c2));
        p = applySpan(s, p, beforeMapName, new ForegroundColorSpan(c1));
        p = applySpan(s, p, mapName, new ForegroundColorSpan(c2));
        p = applySpan(s, p, beforeRound, new ForegroundColorSpan(c1));
        p = applySpan(s, p, round, new ForegroundColorSpan(c2));
        p = applySpan(s, p, beforeRank, new ForegroundColorSpan(c1));
        p = applySpan(s, p, rank, new ForegroundColorSpan(c2));
        p = applySpan(s, p, theEnd, new ForegroundColorSpan(c1));

        resultText.setText(s, TextView.BufferType.SPANNABLE);
    }

    private void setupButtons(final int gameCode) {
        // One listener is shared by both buttons. It only restyles the text on press and release.
        // Returning false leaves the event unconsumed, so the click listeners still fire.
        View.OnTouchListener buttonTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Button button = (Button) v;
                // CANCEL is handled with UP so a press that slides off the button still restores
                // the normal style.
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    button.setTextColor(0xFFA0A8B4);
                    button.setShadowLayer(0, 0, 0, 0);
                }
                else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    button.setTextColor(0xFFFFFFFF);
                    button.setShadowLayer(10, 3, 3, 0xFFFF0000);
                }
                return false;
            }
        };

        View button = contentView.findViewById(ResourceIds2.chatButton);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first also removes the configuration listener before the dialog's
                // screen is replaced.
                dismiss();
                ChatScreen chatScreen = new ChatScreen(activity, true);
                // The chat is opened with the game code as its peer id, so it targets this game's
                // conversation.
                chatScreen.setPeerId(gameCode);
                activity.pushScreen(chatScreen);
                chatScreen.setFooterVisibility(View.VISIBLE, false);
            }
        });
        button.setOnTouchListener(buttonTouchListener);

        button = contentView.findViewById(ResourceIds2.currentGamesButton);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Returns to an existing CurrentGamesScreen on the activity's stack instead of
                // pushing a new one.
                activity.popToScreen(CurrentGamesScreen.class);
            }
        });
        button.setOnTouchListener(buttonTouchListener);
    }

    /**
     * Marks the range [position, position + substring.length()) and returns its end, so successive
     * calls tile the text with no gaps.
     */
    public int applySpan(Spannable text, int position, String substring, CharacterStyle what) {
        int end = position + substring.length();
        text.setSpan(what, position, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return end;
    }

    /**
     * Picks the victory layout only for type 4, so the not-over case (3) uses the defeat layout
     * and is adapted later by applyWarning. The view is inflated with no parent, then installed as
     * the whole dialog content.
     */
    public void initLayout(MainActivity activity, int resultType) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(resultType == 4 ? LayoutIds.resultVictory : LayoutIds.resultDefeat, null);

        this.resultType = resultType;
        this.activity = activity;

        setContentView(contentView);
    }

    /**
     * Only for type 3: replaces the icon, title and comment of the defeat layout with the not-over
     * variants. The strings resolve through the "defeat_" prefix, for example "defeat_warnotover".
     */
    public void applyWarning() {
        if (resultType == 3) {
            ImageView icon = (ImageView) contentView.findViewById(ResourceIds2.resultIcon);
            icon.setImageResource(ResourceIds.warNotOverImage);
            Context context = getContext();
            TextView text = (TextView) contentView.findViewById(ResourceIds2.resultTitle);
            text.setText(getResultString(resultType, "warnotover"));
            text.setTextColor(0xFFC6C7C7);
            TextView comment = (TextView) contentView.findViewById(ResourceIds2.resultComment);
            comment.setText(getResultString(resultType, "comment"));
        }
    }

    /**
     * Only a victory keeps the header, upper-cased and filled with a gradient sized by the
     * header's current height. Every other type hides it.
     */
    private void styleHeader(Typeface typeface) {
        TextView header = (TextView) contentView.findViewById(ResourceIds2.resultHeader);
        header.setTypeface(typeface);

        if (resultType == 4) {
            SpannableString s = new SpannableString(header.getText().toString().toUpperCase());
            s.setSpan(new ServerRequest.GradientSpan(0xFFEADF93, 0xFFCDA348, header.getHeight()), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            header.setText(s, TextView.BufferType.SPANNABLE);
            header.setTypeface(typeface);
        }
        else {
            header.setVisibility(View.GONE);
        }
    }

    public void populate(String login, String opponentLogin, String round, String rank, int gameCode, String mapName) {
        // Runs before the fields are stored; it depends only on resultType, which initLayout has
        // already set.
        applyWarning();

        this.login = login;
        this.opponentLogin = opponentLogin;
        this.round = round;
        this.rank = rank;
        this.gameCode = gameCode;
        this.mapName = mapName;

        styleHeader(activity.getHaginCapsTypeface());
        fillResultText(login, opponentLogin, round, rank, mapName);
        setupButtons(gameCode);
    }

    @Override
    public void dismiss() {
        // Unregistering here covers every close path that goes through dismiss, including both
        // buttons.
        activity.removeConfigurationListener(refreshRunnable);
        super.dismiss();
    }
}
