/*
 * Transparent dialog that plays an 18-frame sprite animation above a title built from a numbered
 * label. Its confirm button opens the player's own profile scrolled to that number, and its close
 * controls just dismiss it. setup inflates the layout, starts the sprite, fills the title and
 * binds the buttons, and dismiss resets the sprite before closing.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.online.strategium.MainActivity;

import app.api.AppState;
import app.api.LayoutIds;
import app.api.R;
import app.api.ResourceIds;

import app.screens.ProfileScreen;

public class SpriteDialog extends Dialog {

    private MainActivity activity;

    private SpriteAnimationView sprite;

    private View root;

    Thread worker;

    private int count = 0;

    /**
     * Index into labelIds and the profile's scroll target.
     */
    private int position;

    /**
     * Indexed by position; positions 0 to 15 have labels.
     */
    private static final int[] labelIds = new int[] {
            R.string.label0, R.string.label1, R.string.label2, R.string.label3, R.string.label4,
            R.string.label5, R.string.label6, R.string.label7, R.string.label8, R.string.label9,
            R.string.label10, R.string.label11, R.string.label12, R.string.label13, R.string.label14,
            R.string.label15
    };

    public SpriteDialog(MainActivity activity, int position) {
        super(activity, R.style.DialogTheme);

        setup(activity, position);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private void cleanup() {
    }

    private String getLabel(int label) {
        // Out-of-range positions, such as 16 or -1, fall back to the unknown label instead of
        // throwing.
        if (label < labelIds.length && label >= 0)
            return activity.getString(labelIds[label]);
        else
            return activity.getString(R.string.unknownLabel);
    }

    private void bindConfirmButton() {
        ((Button) root.findViewById(R.id.confirmButton)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The dialog closes before the profile screen is pushed.
                dismiss();

                ProfileScreen playerScreen = new ProfileScreen(activity);
                // The profile opens at the same position this dialog described.
                playerScreen.scrollTarget = position;
                // Always the logged-in player's own profile, from AppState.login.
                playerScreen.setPlayerId(AppState.login);
                activity.pushScreen(playerScreen);
            }

        });
    }

    private void bindCloseButtons() {
        root.findViewById(R.id.closeButton).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dismiss();
            }

        });

        // A tap on the dismissArea view closes the dialog, as the close button does.
        root.findViewById(R.id.dismissArea).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dismiss();
            }

        });
    }

    public void setup(MainActivity parentActivity, int position) {
        activity = parentActivity;
        this.position = position;

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        root = inflater.inflate(LayoutIds.spriteDialog, null);

        // Needs root inflated, because the sprite is added into its spriteContainer.
        startSprite();

        TextView textView = (TextView) root.findViewById(R.id.titleText);
        // Appends the label to the title text the layout already holds.
        String str = textView.getText() + getLabel(position);
        textView.setText(str);

        setContentView(root);

        bindCloseButtons();
        bindConfirmButton();
    }

    @Override
    public void dismiss() {
        // Reset before closing; sprite is null only if startSprite did not finish.
        if (sprite != null)
            sprite.reset();

        try {
            // Blocks the calling thread until worker, if set, has ended.
            if (worker != null && worker.isAlive())
                worker.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        cleanup();
        super.dismiss();
    }

    protected void startSprite() {
        SpriteAnimationView sprite = new SpriteAnimationView(activity);
        sprite.loopCount = 3;
        sprite.setSprites(
                ResourceIds.spriteFrame1,
                ResourceIds.spriteFrame2,
                ResourceIds.spriteFrame3,
                ResourceIds.spriteFrame4,
                ResourceIds.spriteFrame5,
                ResourceIds.spriteFrame6,
                ResourceIds.spriteFrame7,
                ResourceIds.spriteFrame8,
                ResourceIds.spriteFrame9,
                ResourceIds.spriteFrame10,
                ResourceIds.spriteFrame11,
                ResourceIds.spriteFrame12,
                ResourceIds.spriteFrame13,
                ResourceIds.spriteFrame14,
                ResourceIds.spriteFrame15,
                ResourceIds.spriteFrame16,
                ResourceIds.spriteFrame17,
                ResourceIds.spriteFrame18
        );

        // Fills the container, which is a RelativeLayout.
        sprite.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));

        ((RelativeLayout) root.findViewById(R.id.spriteContainer)).addView(sprite);

        sprite.start();

        // Stored last, so dismiss sees the sprite only once it has started.
        this.sprite = sprite;
    }

}
