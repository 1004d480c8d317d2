/*
 * Builds a tutorial panel, inflated into a given FrameLayout, that holds a message, a primary
 * button and a secondary button. It drives the panel in three modes: show with one or two buttons,
 * showMessage with text only, and showEndTurnPrompt with a continue button. highlightTarget pulses
 * the alpha of one activity view until stopPulse cancels the animation and restores full opacity.
 * highlightedView and pulseAnimator carry that state between the two calls. Each show method makes
 * the overlay visible.
 */
package app.tutorial;

import android.animation.ObjectAnimator;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.online.strategium.MainActivity;

import app.api.GameResourceIds;
import app.api.LayoutIds;
import app.api.ResourceIds2;

public class TutorialOverlay {
    private final MainActivity activity;
    private final View overlayView;
    private final TextView messageView;
    private final TextView primaryButton;
    private final TextView secondaryButton;
    private View highlightedView;
    private ObjectAnimator pulseAnimator;

    public TutorialOverlay(MainActivity activity, FrameLayout root) {
        this.activity = activity;
        // Inflated with attachToRoot false so the layout params come from root, then added as the
        // last child, which draws it above the root's earlier children.
        this.overlayView = activity.getLayoutInflater().inflate(LayoutIds.tutorialOverlay, root, false);
        root.addView(this.overlayView);
        this.messageView = (TextView)this.overlayView.findViewById(ResourceIds2.resourceIdLowerG8);
        this.primaryButton = (TextView)this.overlayView.findViewById(ResourceIds2.resourceIdLowerH8);
        this.secondaryButton = (TextView)this.overlayView.findViewById(ResourceIds2.resourceIdLowerF8);
    }

    /**
     * Does nothing when no pulse runs; otherwise cancels it and resets the target's alpha to 1,
     * since cancel leaves the view at whatever alpha the animation had reached.
     */
    public void stopPulse() {
        if (this.pulseAnimator != null) {
            this.pulseAnimator.cancel();
            this.pulseAnimator = null;
        }
        if (this.highlightedView != null) {
            this.highlightedView.setAlpha(1.0f);
            this.highlightedView = null;
        }
    }

    public void highlightTarget(final String target) {
        // Any earlier pulse is stopped first, so at most one view pulses at a time.
        this.stopPulse();
        if (target == null) {
            return;
        }
        // Only the target name "endTurn" maps to a view id; any other name, a null target, or an
        // id the activity cannot find leaves nothing highlighted.
        int targetId = "endTurn".equals(target) ? ResourceIds2.resourceIdLowerL0 : 0;
        if (targetId == 0) {
            return;
        }
        final View targetView = this.activity.findViewById(targetId);
        if (targetView == null) {
            return;
        }
        this.highlightedView = targetView;
        // Alpha runs from 1 to 0.2 over 600 ms, repeats forever (-1 is ValueAnimator.INFINITE) and
        // reverses each pass (2 is REVERSE), so one fade out and back takes 1200 ms.
        this.pulseAnimator = ObjectAnimator.ofFloat(targetView, "alpha", new float[]{1.0f, 0.2f});
        this.pulseAnimator.setDuration(600L);
        this.pulseAnimator.setRepeatCount(-1);
        this.pulseAnimator.setRepeatMode(2);
        this.pulseAnimator.start();
    }

    /**
     * The secondary button shows only when onSecondary is given.
     */
    public void show(String text, String primaryText, final Runnable onPrimary, final Runnable onSecondary) {
        this.messageView.setText(text);
        this.primaryButton.setText(primaryText);
        this.primaryButton.setVisibility(View.VISIBLE);
        // The listener is replaced on every call, so only the latest onPrimary runs; a null
        // onPrimary leaves a visible button that does nothing when tapped.
        this.primaryButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                if (onPrimary != null) {
                    onPrimary.run();
                }
            }
        });
        if (onSecondary != null) {
            this.secondaryButton.setText(this.activity.getString(GameResourceIds.tutorialSecondaryButton));
            this.secondaryButton.setVisibility(View.VISIBLE);
            this.secondaryButton.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    onSecondary.run();
                }
            });
        } else {
            this.secondaryButton.setVisibility(View.GONE);
        }
        this.overlayView.setVisibility(View.VISIBLE);
    }

    /**
     * Text only: the primary button is hidden, and the secondary button keeps whatever visibility
     * the previous call gave it.
     */
    public void showMessage(String text) {
        this.messageView.setText(text);
        this.primaryButton.setVisibility(View.GONE);
        this.overlayView.setVisibility(View.VISIBLE);
    }

    /**
     * Same as show with a single button, except that the continue label comes from resources and
     * the secondary button is always hidden.
     */
    public void showEndTurnPrompt(String text, final Runnable onEndTurn) {
        this.messageView.setText(text);
        this.primaryButton.setText(this.activity.getString(GameResourceIds.tutorialContinueButton));
        this.primaryButton.setVisibility(View.VISIBLE);
        this.primaryButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                if (onEndTurn != null) {
                    onEndTurn.run();
                }
            }
        });
        this.secondaryButton.setVisibility(View.GONE);
        this.overlayView.setVisibility(View.VISIBLE);
    }
}
