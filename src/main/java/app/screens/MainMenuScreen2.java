/*
 * Shows the main menu: inflates its layout, sets a quote font, shows a random quote split into
 * text and footer, and wires the buttons to push other screens or pop this one. A background
 * thread steps through four image frames and posts each change to the UI thread. The shared stop
 * flag and the thread reference let onPause stop the thread and let restartAnimation replace it,
 * so initViews and onResume can both start the animation without leaving two threads running.
 */
package app.screens;

import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.online.strategium.MainActivity;

import java.util.Random;

import app.api.AttrIds;
import app.api.LayoutIds;
import app.api.ResourceIds;
import app.api.ResourceIds2;

public class MainMenuScreen2 extends BaseScreen {
	/**
	 * At most one animation thread is kept; the old one is stopped and joined before this
	 * reference is cleared or replaced.
	 */
	private Thread animThread;

	private int[] imageFrames = { ResourceIds.animFrame1, ResourceIds.animFrame2, ResourceIds.animFrame3, ResourceIds.animFrame4 };
	public int frameIndex = 0;
	/**
	 * Volatile because the UI thread writes it and the animation loop reads it.
	 */
	private volatile boolean stopRequested = false;
	/**
	 * Milliseconds slept before each frame change.
	 */
	private int frameDelay = 200;

	private  ImageView imageView;

	public MainMenuScreen2(MainActivity mainActivity) {
		super(mainActivity);
	}

	private void restartAnimation() {
		// The flag plus the interrupt end the loop at once, even mid-sleep; the join keeps two
		// threads from stepping frameIndex together.
		stopRequested = true;
		if (animThread != null) {
			animThread.interrupt();
			try {
				animThread.join();
			} catch (InterruptedException ignored) {}
			animThread = null;
		}
		// Cleared only after the join, so the old thread cannot see false and keep running.
		stopRequested = false;
		// Cycles the animation frames on a background thread, updating the image on the UI thread
		animThread = new Thread(new Runnable() {
			@Override
			public void run() {
				while (!stopRequested) {
					try {
						Thread.sleep(frameDelay);
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
						stopRequested = true;
						return;
					}
					// Wraps around: with four frames, index 3 becomes (3 + 1) % 4 = 0.
					frameIndex = (frameIndex + 1) % imageFrames.length;
					final int frame = imageFrames[frameIndex];
					// Views may only be touched on the UI thread, so the frame id is copied into a
					// final local for the posted runnable.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							imageView.setImageResource(frame);
						}
					});
				}
			}
		});
		animThread.start();
	}

	@Override
	public void display(boolean forced) {
		View mainView = activity.inflateLayout(LayoutIds.mainMenu);
		activity.setContentView(mainView);
		// Runs after setContentView because initViews looks up views in the newly set layout.
		initViews();

		View.OnClickListener menuBtnOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.pushScreen(activity.getScreenFactory().createMenuScreen());
			}
		};

		View.OnClickListener menuBtnOnClickListenerSkirmish = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.pushScreen(activity.getScreenFactory().createSkirmishScreen());
			}
		};

		View.OnClickListener menuBtnOnClickListenerProfile = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.pushScreen(activity.getScreenFactory().createProfileScreen());
			}
		};

		View.OnClickListener menuBtnOnClickListenerStats = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.pushScreen(activity.getScreenFactory().createStatsScreen());
			}
		};

		activity.findViewById(ResourceIds2.menuButton).setOnClickListener(menuBtnOnClickListener);
		activity.findViewById(ResourceIds2.skirmishButton).setOnClickListener(menuBtnOnClickListenerSkirmish);
		activity.findViewById(ResourceIds2.profileButton).setOnClickListener(menuBtnOnClickListenerProfile);
		activity.findViewById(ResourceIds2.statsButton).setOnClickListener(menuBtnOnClickListenerStats);
	}

	@Override
	public void onPause() {
		// Same shutdown as in restartAnimation; no thread runs again until onResume.
		stopRequested = true;
		if (animThread != null) {
			animThread.interrupt();
			try {
				animThread.join();
			} catch (InterruptedException ignored) {}
			animThread = null;
		}
	}

	@Override
	public void onResume() {
		restartAnimation();
	}

	public void initViews() {
		Typeface structuralFont = Typeface.createFromAsset(activity.getAssets(), "fonts/Strategema.ttf");

		View.OnClickListener backOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.popScreens(1);
			}
		};

		((TextView)activity.findViewById(ResourceIds2.quoteText)).setTypeface(structuralFont);
		((TextView)activity.findViewById(ResourceIds2.quoteFooterText)).setTypeface(structuralFont);

		activity.findViewById(ResourceIds2.backButton).setOnClickListener(backOnClickListener);

		imageView = (ImageView)activity.findViewById(ResourceIds2.animationImage);
		TextView textView1 = ((TextView) activity.findViewById(ResourceIds2.quoteText));


		String[] quotes = activity.getResources().getStringArray(AttrIds.quotes);
		// The quotes array must not be empty, since Random.nextInt(0) throws.
		String quote = quotes[new Random().nextInt(quotes.length)];
		// The footer is the text after the last newline; the quote is the text before it
		int index = quote.lastIndexOf(10);
		String footer = quote.substring(index + 1);
		quote = quote.substring(0, index - 1);

		textView1.setText(quote);
		( ((TextView)activity.findViewById(ResourceIds2.quoteFooterText))).setText(footer);

		// Starting here as well is harmless, because a later onResume stops this thread before
		// making a new one.
		restartAnimation();
	}
}
