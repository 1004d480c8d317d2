/*
 * Transparent full-window dialog that plays a frame animation, then hides its overlay, plays a
 * sound and slides down before dismissing itself. setup builds the content and schedules
 * everything: once the view's background AnimationDrawable has run for its total duration, a
 * delayed callback on handler starts the exit sequence. The end of the slide calls dismiss.
 */
package app.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.online.strategium.MainActivity;

import app.api.AppState;
import app.api.LayoutIds;
import app.api.R;
import app.api.ResourceIds;

public class SplashDialog extends Dialog {

    private MainActivity activity;

    private ImageView animationView;

    private int frameIndex = 0;

    private int[] frameIds = new int[] {
            ResourceIds.splashFrame1, ResourceIds.splashFrame2, ResourceIds.splashFrame3, ResourceIds.splashFrame4,
            ResourceIds.splashFrame5, ResourceIds.splashFrame6, ResourceIds.splashFrame7, ResourceIds.splashFrame8,
            ResourceIds.splashFrame9, ResourceIds.splashFrame10, ResourceIds.splashFrame11, ResourceIds.splashFrame12,
            ResourceIds.splashFrame13
    };

    Thread worker;

    private boolean dismissing;

    /**
     * Created with the constructing thread's Looper, which runs the delayed exit sequence.
     */
    private Handler handler = new Handler();

    private Drawable[] frames;

    public SplashDialog(MainActivity activity, String versionName) {

        super(activity, R.style.DialogTheme);

        setup(activity, versionName);

        // Clears the window background so only the inflated layout is visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private void clearFrames() {
        frames = null;
    }

    private void hideView() {
        final View v = findViewById(R.id.splashOverlay);
        // Posted to the view, so the visibility change runs on the UI thread.
        v.post(new Runnable() {
            @Override
            public void run() {
                v.setVisibility(View.INVISIBLE);
            }
        });
    }

    private void playSound() {
        // Silent when game sound is off in AppState.
        if (!AppState.gameSound)
            return;

        try {
            MediaPlayer mp = MediaPlayer.create(activity, R.raw.splash);
            // The player frees itself once playback completes.
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }

            });

            mp.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void animateOut() {
        animationView.post(new Runnable() {

            @Override
            public void run() {
                DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
                float height = metrics.heightPixels;
                final View decorView = SplashDialog.this.getWindow().getDecorView();

                // Slides the whole window down by two thirds of the screen height over one second,
                // for example 1280 px on a 1920 px screen.
                ObjectAnimator animator = ObjectAnimator.ofFloat(decorView, "translationY", 0.0f, height * 2 / 3);
                animator.setDuration(1000);
                animator.addListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationCancel(Animator arg0) {

                    }

                    @Override
                    public void onAnimationEnd(Animator arg0) {
                        decorView.setVisibility(View.GONE);
                        // Dismissing from the end callback closes the dialog only after the slide
                        // completes.
                        SplashDialog.this.dismiss();
                    }

                    @Override
                    public void onAnimationRepeat(Animator arg0) {

                    }

                    @Override
                    public void onAnimationStart(Animator arg0) {

                    }

                });

                animator.start();
            }

        });
    }

    @Override
    public void dismiss() {
        dismissing = true;
        try {
            // Blocks the caller until worker ends; when reached from the slide's end callback,
            // this runs on the UI thread.
            if (worker != null && worker.isAlive())
                worker.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        clearFrames();
        super.dismiss();
    }

    public void setup(MainActivity parentActivity, String goal) {
        LayoutInflater inflater = (LayoutInflater) parentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(LayoutIds.splashDialog, null);
        animationView = (ImageView) v.findViewById(R.id.splashImage);
        animationView.post(new Runnable() {

            @Override
            public void run() {
                // The layout must give splashImage an animation-list background, or this cast
                // throws ClassCastException.
                AnimationDrawable animation = (AnimationDrawable) animationView.getBackground();
                // Total length of all frames, used as the delay before the exit sequence.
                int duration = DialogUtils.getTotalDuration(animation);
                animation.start();
                // Once the frame animation has played, hide, play the sound and slide out
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        hideView();
                        playSound();
                        animateOut();
                    }

                }, duration);
            }

        });
        // Assigned after the post; activity is read only inside the delayed exit callbacks.
        activity = parentActivity;

        // goal is the version name from the constructor, formatted into the loading label.
        String label = activity.getString(R.string.loadingFormat, goal);
        ((TextView) v.findViewById(R.id.titleText)).setText(label);

        setContentView(v);
    }

}
