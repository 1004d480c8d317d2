package app.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class SettingsLoader {
	public void loadPreferences(Activity activity) {
		// getPreferences names the file after the activity class, so this reads the same file as
		// loadPreferencesFrom when called from MainActivity.
		SharedPreferences prefs = activity.getPreferences(Context.MODE_PRIVATE);
		applyPreferences(prefs);
	}

	public void loadPreferencesFrom(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("MainActivity", Context.MODE_PRIVATE);
		applyPreferences(prefs);
	}

	public void applyPreferences(SharedPreferences prefs) {
		// Keys must match the stored keys exactly as written, including "IsLeftBottonPanelHidden".
		GameConfig.login = prefs.getString("Login", "");
		GameConfig.password = prefs.getString("Password", "");
		GameConfig.endMoveConfirm = prefs.getBoolean("EndMoveConfirm", true);
		GameConfig.notifyAboutNewGames = prefs.getBoolean("NotifyAboutNewGames", true);
		GameConfig.notifyAboutInGameMessages = prefs.getBoolean("NotifyAboutInGameMessages", true);
		GameConfig.notificationFrequency = prefs.getInt("NotificationFrequency", 15);
		GameConfig.playNotificationSound = prefs.getBoolean("PlayNotificationSound", true);
		GameConfig.gameSound = prefs.getBoolean("GameSound", true);
		GameConfig.showWarReport = prefs.getBoolean("ShowWarReport", false);
		GameConfig.showWarReportBot = prefs.getBoolean("ShowWarReportBot", false);
		GameConfig.showWarReportMinRanking = prefs.getInt("ShowWarReportMinRanking", 0);
		GameConfig.wikiVersion = prefs.getInt("WikiVersion", 0);
		
		GameConfig.replayFilterUserId = prefs.getInt("ReplayFilterUserId", -1);
		GameConfig.replayFilterUserId2 = prefs.getInt("ReplayFilterUserId2", -1);
		GameConfig.replayFilterUserName = prefs.getString("ReplayFilterUserName", "");
		GameConfig.replayFilterUserName2 = prefs.getString("ReplayFilterUserName2", "");
		GameConfig.replayFilterMapId = prefs.getInt("ReplayFilterMapId", -1);
		GameConfig.replayFilterMapName = prefs.getString("ReplayFilterMapName", "");
		GameConfig.replayFilterFavorites = prefs.getBoolean("ReplayFilterFavorites", false);
		GameConfig.replayFilterGameId = prefs.getString("ReplayFilterGameId", "");
		GameConfig.replayFilterGameState = prefs.getInt("ReplayFilterGameState", 0); 
		GameConfig.replayFilterRankedState = prefs.getInt("ReplayFilterRankedState", 0); 

		GameConfig.showTips = prefs.getBoolean("ShowTips", true);
		GameConfig.lastShownTipIndices = prefs.getString("LastShownTipIndices", "");
		
		GameConfig.replayFilterSortOrder = prefs.getBoolean("ReplayFilterSortOrder", false);
		GameConfig.replayFilterSortColumn = prefs.getInt("ReplayFilterSortColumn", 0);
		GameConfig.isLeftBottomPanelHidden = prefs.getBoolean("IsLeftBottonPanelHidden", false);
		GameConfig.locale = prefs.getString("Locale", "ru");
		GameConfig.chatId = prefs.getInt("ChatId", 1);
		int start = prefs.getInt("StartScreen", 0);
		// The stored value is an enum ordinal. Reordering GameConfig.Screen changes its meaning,
		// and a value out of range throws.
		GameConfig.startScreen = GameConfig.Screen.values()[start];
		GameConfig.screenOrientation = prefs.getInt("ScreenOrientation", 4);
		GameConfig.tutorialCompleted = prefs.getBoolean("TutorialCompleted", false);
		GameConfig.avoidDisplayCutout = prefs.getBoolean("AvoidDisplayCutout", false);
	}
}
