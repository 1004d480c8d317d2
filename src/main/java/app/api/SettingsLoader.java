/*
 * Copies stored user settings into the static fields of AppState. The two loaders differ only in
 * where the preferences come from, and both finish in applyPreferences.
 */
package app.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class SettingsLoader {
	public void loadPreferences(Activity activity) {
		SharedPreferences prefs = activity.getPreferences(Context.MODE_PRIVATE);
		applyPreferences(prefs);
	}

	/**
	 * Reads the file named MainActivity. That is the file getPreferences uses for an activity
	 * whose local class name is MainActivity, so code holding only a Context can load the same
	 * settings.
	 */
	public void loadPreferencesFrom(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("MainActivity", Context.MODE_PRIVATE);
		applyPreferences(prefs);
	}

	/**
	 * Every key has a default. A fresh install gets sound and notifications on, a notification
	 * frequency of 15, replay filters cleared with -1 ids, locale ru and chat 1. Key strings must
	 * match the ones used when saving; changing one here makes the stored value unreachable.
	 */
	public void applyPreferences(SharedPreferences prefs) {
		AppState.login = prefs.getString("Login", "");
		AppState.password = prefs.getString("Password", "");
		AppState.endMoveConfirm = prefs.getBoolean("EndMoveConfirm", true);
		AppState.notifyAboutNewGames = prefs.getBoolean("NotifyAboutNewGames", true);
		AppState.notifyAboutInGameMessages = prefs.getBoolean("NotifyAboutInGameMessages", true);
		AppState.notificationFrequency = prefs.getInt("NotificationFrequency", 15);
		AppState.playNotificationSound = prefs.getBoolean("PlayNotificationSound", true);
		AppState.gameSound = prefs.getBoolean("GameSound", true);
		AppState.showWarReport = prefs.getBoolean("ShowWarReport", false);
		AppState.showWarReportBot = prefs.getBoolean("ShowWarReportBot", false);
		AppState.showWarReportMinRanking = prefs.getInt("ShowWarReportMinRanking", 0);
		AppState.wikiVersion = prefs.getInt("WikiVersion", 0);
		
		AppState.replayFilterUserId = prefs.getInt("ReplayFilterUserId", -1);
		AppState.replayFilterUserId2 = prefs.getInt("ReplayFilterUserId2", -1);
		AppState.replayFilterUserName = prefs.getString("ReplayFilterUserName", "");
		AppState.replayFilterUserName2 = prefs.getString("ReplayFilterUserName2", "");
		AppState.replayFilterMapId = prefs.getInt("ReplayFilterMapId", -1);
		AppState.replayFilterMapName = prefs.getString("ReplayFilterMapName", "");
		AppState.replayFilterFavorites = prefs.getBoolean("ReplayFilterFavorites", false);
		AppState.replayFilterGameId = prefs.getString("ReplayFilterGameId", "");
		AppState.replayFilterGameState = prefs.getInt("ReplayFilterGameState", 0); 
		AppState.replayFilterRankedState = prefs.getInt("ReplayFilterRankedState", 0); 

		AppState.showTips = prefs.getBoolean("ShowTips", true);
		AppState.lastShownTipIndices = prefs.getString("LastShownTipIndices", "");
		
		AppState.replayFilterSortOrder = prefs.getBoolean("ReplayFilterSortOrder", false);
		AppState.replayFilterSortColumn = prefs.getInt("ReplayFilterSortColumn", 0);
		AppState.isLeftBottomPanelHidden = prefs.getBoolean("IsLeftBottonPanelHidden", false);
		AppState.locale = prefs.getString("Locale", "ru");
		AppState.chatId = prefs.getInt("ChatId", 1);
		int start = prefs.getInt("StartScreen", 0);
		// The stored value is an enum ordinal. Reordering AppState.Screen changes its meaning,
		// and a value out of range throws.
		AppState.startScreen = AppState.Screen.values()[start];
		AppState.screenOrientation = prefs.getInt("ScreenOrientation", 4);
		AppState.tutorialCompleted = prefs.getBoolean("TutorialCompleted", false);
		AppState.avoidDisplayCutout = prefs.getBoolean("AvoidDisplayCutout", false);
		// The three server addresses default to the current AppState values, so without a stored
		// value each keeps what AppState already holds.
		AppState.apiServerUrl = prefs.getString("ApiServerUrl", AppState.apiServerUrl);
		AppState.flagsDownloadUrl = prefs.getString("FlagsDownloadUrl", AppState.flagsDownloadUrl);
		AppState.wikiDownloadUrl = prefs.getString("WikiDownloadUrl", AppState.wikiDownloadUrl);
	}
}
