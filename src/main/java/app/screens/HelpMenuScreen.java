/*
 * Builds the help menu from its layout and wires six views to navigation. Five of them construct a
 * new screen on each click and push it through the activity, and one hands a fixed web address to
 * whichever app handles a view intent. Nothing is cached, so every visit starts a fresh screen
 * object with no state carried over from an earlier one.
 */
package app.screens;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.online.strategium.MainActivity;

import app.api.LayoutIds;
import app.api.ResourceIds2;

public class HelpMenuScreen extends MainMenuScreen2 {

	public HelpMenuScreen(MainActivity activity) {
		super(activity);
	}

	@Override
	public void display(boolean isInitial) {
		// The layout must be the content view before the lookups below, because findViewById
		// searches the activity's current content and would not find these ids otherwise.
		View inflatedView = activity.inflateLayout(LayoutIds.helpMenuLayout);
		activity.setContentView(inflatedView);

		// Runs the setup inherited from MainMenuScreen2 once the content is in place and before
		// these click handlers are attached.
		this.initViews();

		// Chat
		activity.findViewById(ResourceIds2.resourceLowerR).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openChatScreen();
			}
		});

		// About
		activity.findViewById(ResourceIds2.resourceLowerU).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openAboutScreen();
			}
		});

		// VkPage
		activity.findViewById(ResourceIds2.resourceLowerW).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openVkPage();
			}
		});

		// Shop
		activity.findViewById(ResourceIds2.resourceIdH).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openShopScreen();
			}
		});

		// Tournaments
		activity.findViewById(ResourceIds2.resourceIdO).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openTournamentList();
			}
		});


		// Support
		activity.findViewById(ResourceIds2.resourceLowerO).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openSupportScreen();
			}
		});
	}

	private void openVkPage() {
		// An implicit view intent with a fixed address: the system picks the app that opens it,
		// and it is started outside pushScreen, unlike every other target here.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("https://community.example/game"));

		activity.startActivity(intent);
	}

	private void openChatScreen() {
		// A new screen object is built on every click, so it never keeps state from an earlier
		// visit.
		GlobalChatScreen chatScreen = new GlobalChatScreen(activity);
		activity.pushScreen(chatScreen);
	}

	private void openAboutScreen() {
		NewsScreen infoScreen = new NewsScreen(activity);
		activity.pushScreen(infoScreen);
	}

	/**
	 * These three openers are public, unlike the private ones above, so other code holding this
	 * screen can also call them.
	 */
	public void openSupportScreen() {
		MessageScreen supportScreen = new MessageScreen(activity);
		activity.pushScreen(supportScreen);
	}

	public void openShopScreen() {
		RankingScreen shopScreen = new RankingScreen(activity);
		activity.pushScreen(shopScreen);
	}

	public void openTournamentList() {
		TournamentListScreen listScreen = new TournamentListScreen(activity);
		activity.pushScreen(listScreen);
	}
}
