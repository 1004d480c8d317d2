/*
 * Holds the app's process-wide settings in static fields, saves a chosen subset of them to
 * SharedPreferences, and builds fixed faction rosters when the class loads. The static block fills
 * factionPresets with three rosters: two single-unit factions and a main faction.
 * createMainFaction builds the main faction by calling twenty-four unit builders in a fixed order;
 * each builder stamps its position in the list into count before adding itself. saveToActivity
 * resolves the activity's private preferences and passes them to saveSettings, which wipes the
 * store and rewrites every saved key in one commit. logIfEnabled filters Log.i calls by looking
 * the given mode up in enabledLogTags through indexOf.
 */
package app.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Process-wide settings held in static fields. The class is abstract and has only static members,
 * so it is never instantiated. saveSettings writes only part of these fields. sessionId, apiUrl,
 * hasNewDigest, isModerator, isVip, isHintEnabled, userId, enabledLogTags and
 * prices are not written there and live in memory only.
 */
public abstract class AppState {
    /**
     * Saved under "Login", and the next field under "Password". putString with a null value
     * removes the key, so a null here leaves no entry at all after a save.
     */
    public static String login;
    public static String password;
    /**
     * Never written by saveSettings, so it is null in every fresh process until some code assigns
     * it.
     */
    public static UUID sessionId;
    public static String apiUrl;
    /**
     * Saved under "Locale". While it is null the key is dropped on save, because putString(null)
     * removes the key.
     */
    public static String locale;
    public static boolean tutorialCompleted;
    public static boolean avoidDisplayCutout;
    public static boolean hasNewDigest;
    public static boolean endMoveConfirm;
    public static boolean notifyAboutNewGames;
    public static boolean notifyAboutInGameMessages;
    /**
     * Starts at 15 in each new process. saveSettings stores whatever value this field holds at the
     * moment of the call, as an int under "NotificationFrequency".
     */
    public static int notificationFrequency = 15;
    public static boolean playNotificationSound = true;
    public static boolean gameSound = true;
    public static boolean showWarReport;
    public static boolean showWarReportBot;
    /**
     * An int threshold saved under "ShowWarReportMinRanking" next to the two war-report flags
     * above.
     */
    public static int showWarReportMinRanking;
    /**
     * Saved as an int under "WikiVersion". Nothing in this class changes it after load.
     */
    public static int wikiVersion;
    public static boolean isModerator;
    /**
     * The explicit false equals the default for a boolean field. Like isModerator, it is not
     * saved.
     */
    public static boolean isVip = false;
    public static boolean showTips = true;
    /**
     * Saved as a plain string under "LastShownTipIndices". Whatever format it carries is decided
     * by the code that writes it, not here.
     */
    public static String lastShownTipIndices = "";
    /**
     * Saved as a raw int under "ScreenOrientation". This class gives the value no meaning of its
     * own.
     */
    public static int screenOrientation;
    /**
     * This field and the next eleven replay filter fields are all saved by saveSettings. Each uses
     * a key equal to the field name with its first letter capitalized, so renaming a key loses the
     * stored value.
     */
    public static int replayFilterUserId;
    public static int replayFilterUserId2;
    public static String replayFilterUserName;
    public static String replayFilterUserName2;
    public static int replayFilterMapId;
    public static int replayFilterGameState;
    public static int replayFilterRankedState;
    public static String replayFilterMapName;
    public static boolean replayFilterFavorites;
    public static String replayFilterGameId;
    public static boolean replayFilterSortOrder;
    public static int replayFilterSortColumn;
    /**
     * Saved under the key "IsLeftBottonPanelHidden", so code that reads it back has to use that
     * exact spelling, not the field name.
     */
    public static boolean isLeftBottomPanelHidden;
    /**
     * Saved as an int under "ChatId".
     */
    public static int chatId;
    /**
     * Starts true and is not saved, so it returns to true in each new process.
     */
    public static boolean isHintEnabled = true;
    /**
     * Server addresses, kept with the other settings. The game API's base (the endpoint name is
     * appended) and the two download files; a stand-in server on this machine is reached by
     * pointing them at it.
     */
    public static String apiServerUrl = "https://game-api.example/api/";
    /**
     * saveSettings writes this field, the one above it and the one below it, so the addresses they
     * hold at save time are the ones that end up stored.
     */
    public static String flagsDownloadUrl = "https://downloads.example/flags.zip";
    public static String wikiDownloadUrl = "https://files.example/wiki.zip";

    /**
     * The static block fills this with three rosters. Index 0 and index 1 each hold a one-unit
     * faction, and index 2 holds the main faction with 24 units. The array is shared, so replacing
     * one of its elements affects every reader.
     */
    public static UnitRoster[] factionPresets;
    /**
     * Not saved. It holds whatever was last assigned in this process.
     */
    public static int userId;
    /**
     * The logged-in player's own flag name, taken from the own profile. A sent chat message falls
     * back to it when the reply carries no "Flag". Kept in memory only.
     */
    public static String defaultFlag;

    static {
        // Static initializers run in textual order. When this line runs, enabledLogTags, prices
        // and emptyText further down are still null. The builder methods read none of them, and a
        // builder that called logIfEnabled here would reach indexOf with a null array.
        factionPresets = new UnitRoster[]{createFaction0(), createFaction1(), createMainFaction()};
    }

    private static UnitRoster createFaction1() {
        // Builds the second single-unit roster. Its unit copies createFaction0's unit except for
        // tier (1 instead of 0), hp (7 instead of 10), visibility (3 instead of 0), price (6
        // instead of 5) and the display name.
        UnitRoster preset = new UnitRoster();
        preset.setName("Псиборги");
        // units is a fresh one-element array. unitType, set on the next line, is that same
        // element, so the assignments below fill the roster's only unit in place.
        preset.units = new UnitStats[] { new UnitStats() };
        UnitStats unitType = preset.units[0];
        unitType.kind = 1;
        // count 0 matches the rule the main faction follows, where count equals the unit's index
        // in units. Here the only index is 0.
        unitType.count = 0;
        unitType.tier = 1;
        unitType.cost = 100;
        unitType.hp = 7;
        //attack power
        unitType.attackPower = new int[] { 0, 2, -1, 2, 0, 2 };
        //defense power
        unitType.defensePower = new int[] { 0, 3, -1, 4, 0, 2 };
        //accuracy
        unitType.accuracy = new byte[] { 3, 4, 5, 6, 3, 4 };
        unitType.speed = 6;
        unitType.evasion = 3;
        unitType.visibility = 3;
        unitType.armor = 2;
        unitType.price = 6;
        unitType.unitClass = UnitClass.Light;
        unitType.displayName = "НашМех";
        // abilityMask holds one bit per UnitStats.Ability constant, at that constant's ordinal.
        // Only the Capture bit is set. Reordering the Ability constants changes which ability a
        // stored mask refers to.
        unitType.abilityMask = 1 << UnitStats.Ability.Capture.ordinal();
        return preset;
    }

    /**
     * Null until assigned. saveSettings stores its ordinal and writes 0 when it is null.
     */
    public static Screen startScreen;

    /**
     * Saved by ordinal, so the declared order is part of the stored format. Login is 0, Primary 1,
     * GameList 2 and GlobalChat 3. Inserting or reordering constants maps previously saved ints to
     * different screens.
     */
    public enum Screen {
        Login,
        Primary,
        GameList,
        GlobalChat
    }

    /**
     * logIfEnabled reads this array on every call, so assigning a different array takes effect on
     * the next call. By default only DisplayMode.Replay is logged.
     */
    public static DisplayMode[] enabledLogTags = { DisplayMode.Replay };

    /**
     * A one-element array. Writing prices[0] changes the value for every holder of this
     * array reference, while assigning a new array does not reach them.
     */
    public static float[] prices = new float[] { 0.2f };

    public static void saveToActivity(Activity activity) {
        // getPreferences returns a store private to this activity and named after its class.
        // Saving from two different activity classes therefore writes to two separate files.
        SharedPreferences settings = activity.getPreferences(Context.MODE_PRIVATE);
        saveSettings(settings);
    }

    public static void saveSettings(SharedPreferences settings) {
        // Writes a full snapshot. The editor's clear() wipes every existing key when the edit is
        // applied, and then each saved field is put again. A key that is not put below is
        // therefore erased on every save, even if it was stored earlier.
        SharedPreferences.Editor editor = settings.edit();
        // Android applies an editor's clear() before its puts no matter where clear() is called,
        // so the puts below always survive the wipe.
        editor.clear();
        // The constant 1 is written on every save and marks the key layout below. A reader can
        // tell this layout apart by checking it.
        editor.putInt("Version", 1);
        editor.putString("Login", login);
        editor.putString("Password", password);
        editor.putBoolean("EndMoveConfirm", endMoveConfirm);
        editor.putBoolean("NotifyAboutNewGames", notifyAboutNewGames);
        editor.putBoolean("NotifyAboutInGameMessages", notifyAboutInGameMessages);
        editor.putInt("NotificationFrequency", notificationFrequency);
        editor.putBoolean("PlayNotificationSound", playNotificationSound);
        editor.putBoolean("GameSound", gameSound);
        editor.putBoolean("ShowWarReport", showWarReport);
        editor.putBoolean("ShowWarReportBot", showWarReportBot);
        editor.putInt("ShowWarReportMinRanking", showWarReportMinRanking);
        editor.putInt("WikiVersion", wikiVersion);
        editor.putInt("ReplayFilterUserId", replayFilterUserId);
        editor.putInt("ReplayFilterUserId2", replayFilterUserId2);
        editor.putString("ReplayFilterUserName", replayFilterUserName);
        editor.putString("ReplayFilterUserName2", replayFilterUserName2);
        editor.putInt("ReplayFilterMapId", replayFilterMapId);
        editor.putString("ReplayFilterMapName", replayFilterMapName);
        editor.putBoolean("ReplayFilterFavorites", replayFilterFavorites);
        editor.putString("ReplayFilterGameId", replayFilterGameId);
        editor.putInt("ReplayFilterGameState", replayFilterGameState);
        editor.putInt("ReplayFilterRankedState", replayFilterRankedState);
        // AppState.showTips and a bare field name refer to the same static field. The prefix
        // changes nothing.
        editor.putBoolean("ShowTips", AppState.showTips);
        editor.putString("LastShownTipIndices", AppState.lastShownTipIndices);
        editor.putBoolean("ReplayFilterSortOrder", replayFilterSortOrder);
        editor.putInt("ReplayFilterSortColumn", AppState.replayFilterSortColumn);
        editor.putBoolean("IsLeftBottonPanelHidden", isLeftBottomPanelHidden);
        editor.putInt("ScreenOrientation", screenOrientation);
        editor.putString("Locale", locale);
        editor.putInt("ChatId", chatId);
        // Saves the ordinal, so GameList becomes 2. A null startScreen becomes 0, which maps back
        // to Login.
        editor.putInt("StartScreen", startScreen != null ? startScreen.ordinal() : 0);
        editor.putBoolean("TutorialCompleted", tutorialCompleted);
        editor.putBoolean("AvoidDisplayCutout", avoidDisplayCutout);
        // The keys can go in any order, since one commit applies them all together.
        editor.putString("ApiServerUrl", apiServerUrl);
        editor.putString("FlagsDownloadUrl", flagsDownloadUrl);
        editor.putString("WikiDownloadUrl", wikiDownloadUrl);
        // commit applies the whole batch atomically and writes it to disk synchronously, blocking
        // the calling thread until it finishes. Avoid calling it on a thread that must not stall.
        editor.commit();
    }

    public static int indexOf(Object key, Object[] a) {
        // Linear search that returns the first index whose element equals key, or -1 if there is
        // none. Tracing: indexOf(DisplayMode.Replay, {Replay}) returns 0, and indexOf(null,
        // {Replay, null}) returns 1. A null array throws NullPointerException at a.length.
        for (int i = 0; i < a.length; i++) {
            // The first test calls the element's equals, so a non-null element never matches a
            // null key. The second test lets a null key find a null slot. Both together treat null
            // as equal only to null.
            if ((a[i] != null && a[i].equals(key)) || (key == null && a[i] == null)) {
                return i;
            }
        }
        return -1;
    }

    public static void logIfEnabled(String tag, String text, DisplayMode mode) {
        // Logs at info level only when mode is found in enabledLogTags. With the default array,
        // every mode except Replay is dropped silently. The caller has already built text, so
        // filtering saves only the Log call itself.
        if (indexOf(mode, enabledLogTags) >= 0) {
            Log.i(tag, text);
        }
    }

    //region Unit Presets

    private static void addUnitPreset1(ArrayList<UnitStats> list) {
        // Each unit builder follows the same pattern: create a UnitStats, set count to the current
        // list size, fill the fields, then append. Any field not assigned keeps whatever UnitStats
        // gives it by default.
        UnitStats stats = new UnitStats();
        stats.kind = 1;
        // list.size() is read before add, so count equals the index this unit gets in units.
        // createMainFaction calls this builder 17th, so its count is 16.
        stats.count = list.size();
        stats.tier = 2;
        stats.cost = 23;
        stats.hp = 10;

        stats.pointsAfterAttack = 0;

        //attack power
        stats.attackPower = new int[] {
                0, -10, 0, 100, -10, -10, 100, -10, -10, 100, 100, 100, -20, -30, -10, -10, 0, -10, -10, 100, 100, 100
        };
        //defense power
        stats.defensePower = new int[] {
                0, -35, 0, 100, 0, -20, 100, -20, -20, 100, 100, 100, -30, -40, -10, -20, 0, 0, 0, 100, 100, 100
        };
        //accuracy
        stats.accuracy = new byte[] { 6, 9, 6, 100, 6, 7, 100, 7, 7, 100, 100, 100, 10, 6, 9, 7, 6, 6, 6, 100, 100, 100 };
        // counterDamage has four entries here and the reload table below has six, while the three
        // tables above have 22. Keep these lengths in step with the other presets.
        stats.counterDamage = new byte[] { -4, -10, -10, -20  };
        stats.reloadTime = new byte[] { 0, 60, 0, 60, 60, 60 };
        stats.productionTime = 0;
        stats.speed = 20;
        stats.evasion = 0;
        stats.visibility = 20;
        // Byte arrays in these builders accept only constants from -128 to 127, and a literal
        // outside that range fails to compile. The int fields set here have no such limit.
        stats.armor = 160;
        stats.price = 50;
        stats.upkeep = 10;
        stats.unitClass = UnitClass.Heavy;
        stats.displayName = "Рельсотрон";
        stats.damageMultiplier = 1f;
        // minRange 3 with maxRange 7 keeps the minimum no larger than the maximum, as every preset
        // here that sets both does.
        stats.minRange = 3;
        stats.maxRange = 7;
        list.add(stats);
    }

    private static void addUnitPreset2(ArrayList<UnitStats> list) {
        // Sixth call in createMainFaction, so count is 5. attackAfterMove is set false explicitly,
        // and the ability mask carries only the LucyKiss bit.
        UnitStats stats = new UnitStats();
        stats.kind = 1;
        stats.count = list.size();
        stats.tier = 2;
        stats.cost = 25;
        stats.hp = 15;

        stats.pointsAfterAttack = 0;
        //attack power
        stats.attackPower = new int[] {
                0, -10, 0, 10, -10, -10, 100, -10, -10, 100, 100, 100, -20, -30, -10, -10, 0, -10, -10, -10, 100, 100
        };
        //defense power
        stats.defensePower = new int[] {
                0, -35, 0, 10, 0, -20, 100, -20, -20, 100, 100, 100, -30, -40, -10, -20, 0, 0, 0, -10, 100, 100
        };
        //accuracy
        stats.accuracy = new byte[] { 5, 10, 6, 10, 5, 7, 100, 7, 7, 100, 100, 100, 10, 5, 9, 7, 5, 5, 5, 10, 100, 100 };
        stats.counterDamage = new byte[] { -5, -10, -10, -20 };
        stats.productionTime = 140;
        stats.speed = 140;
        stats.evasion = 120;
        stats.visibility = 100;
        stats.armor = 120;
        stats.price = 100;
        stats.unitClass = UnitClass.Heavy;
        stats.displayName = "Артиллерия";
        stats.attackAfterMove = false;
        // The range runs from 2 to 4 inclusive of both bounds as stored. This class does not
        // interpret them beyond that.
        stats.minRange = 2;
        stats.maxRange = 4;
        stats.priority = 3;
        stats.upkeep = 20;
        stats.abilityMask = 1 << UnitStats.Ability.LucyKiss.ordinal();
        stats.reloadTime = new byte[] { 20, 20, 20, 20, 20, 20 };
        stats.repairRate = 10;
        stats.damageMultiplier = 2.5f;
        list.add(stats);
    }

    private static UnitStats addUnitPreset3(ArrayList<UnitStats> list) {
        // Third call, so count is 2. This builder also returns the same UnitStats it appended, so
        // a caller could adjust that object and the change would show in the roster.
        UnitStats stats = new UnitStats();
        stats.kind = 2;
        stats.count = list.size();
        stats.tier = 2;
        stats.cost = 12;
        stats.hp = 21;

        //attack power
        stats.attackPower = new int[] {
                0, -5, 0, 10, 0, 0, 100, 0, 0, 100, 100, 100, -10, -20, -10, 0, 0, 0, 0, -10, 100, 100
        };
        //defense power
        stats.defensePower = new int[] {
                0, -10, 0, 10, 0, 0, 100, 0, 0, 100, 100, 100, -20, -30, -30, 0, 0, 0, 0, -30, 100, 100
        };
        //accuracy
        stats.accuracy = new byte[] { 5, 8, 6, 7, 5, 7, 100, 7, 7, 100, 100, 100, 10, 5, 9, 7, 5, 5, 5, 10, 100, 100 };
        stats.counterDamage = new byte[] { -5, -15, -15, -30 };
        stats.productionTime = 110;
        stats.speed = 50;
        stats.evasion = 50;
        stats.visibility = 40;
        stats.armor = 40;
        stats.price = 65;
        stats.damageMultiplier = 1.5f;
        // supplyRange is set to 5 here. The unit built by addUnitPreset18, index 0, uses 10.
        stats.supplyRange = 5;
        stats.unitClass = UnitClass.Light;
        stats.displayName = "Сталкер";
        // Only the Turbo bit is set. 1 << ordinal puts a single bit at Turbo's position in
        // UnitStats.Ability.
        stats.abilityMask = 1 << UnitStats.Ability.Turbo.ordinal();
        stats.reloadTime = new byte[] { 50, 50, 20, 20, 20, 20 };
        stats.priority = 1;
        stats.repairRate = 20;
        list.add(stats);
        return stats;
    }

    private static void addUnitPreset4(ArrayList<UnitStats> list) {
        // Tenth call, so count is 9. Its counterDamage is all zeros, and fields such as reloadTime
        // and damageMultiplier are left at their defaults.
        UnitStats stats = new UnitStats();
        stats.kind = 1;
        stats.count = list.size();
        stats.tier = 2;
        stats.cost = 6;
        stats.hp = 15;

        stats.pointsAfterAttack = 0;
        //attack power
        stats.attackPower = new int[] {
                0, -10, 0, -100, -10, -10, 100, -10, -10, 100, 100, 100, -20, -30, -10, -10, 0, -10, -10, -10, 100, 100
        };
        //defense power
        stats.defensePower = new int[] {
                0, -35, 0, -100, 0, -20, 100, -20, -20, 100, 100, 100, -30, -40, -10, -20, 0, 0, 0, -10, 100, 100
        };
        //accuracy
        stats.accuracy = new byte[] { 5, 10, 6, 100, 5, 7, 100, 7, 7, 100, 100, 100, 10, 5, 9, 7, 5, 5, 5, 10, 100, 100 };
        stats.counterDamage = new byte[] { 0, 0, 0, 0  };
        stats.productionTime = 20;
        stats.speed = 10;
        stats.evasion = 10;
        stats.visibility = 0;
        stats.armor = 0;
        stats.price = 120;
        stats.upkeep = 10;
        stats.unitClass = UnitClass.Heavy;
        stats.displayName = "Бульдозер";
        stats.repairRate = 0;
        list.add(stats);
    }

    private static void addUnitPreset5(ArrayList<UnitStats> list) {
        // 21st call, so count is 20. It combines flying with ammoCount 5 and a fixed range of
        // exactly one, since minRange and maxRange are both 1.
        UnitStats stats = new UnitStats();
        stats.kind = 1;
        stats.count = list.size();
        stats.tier = 2;
        stats.cost = 24;
        stats.hp = 25;

        stats.pointsAfterAttack = 0;
        //attack power
        stats.attackPower = new int[] {
                0, 0, 0, 10, 0, 0, 100, 0, 0, 0, 100, 0, 0, -30, 0, 0, 0, 0, 0, 0, 100, 100
        };
        //defense power
        stats.defensePower = new int[] { 0, 0, 0, 0, 0, 0, 100, 0, 0, -10, 100, 0, 0, -40, 0, 0, 0, 0, 0, 0, 100, 100  };
        //accuracy
        stats.accuracy = new byte[] { 5, 5, 5, 6, 6, 6, 100, 6, 6, 5, 100, 5, 5, 6, 5, 6, 6, 6, 6, 7, 100, 100 };
        stats.counterDamage = new byte[] { 0, 0, 0, 0 };
        stats.reloadTime = new byte[] { 30, 30, 30, 30, 30, 30 };
        stats.productionTime = 120;
        stats.speed = 90;
        stats.evasion = 80;
        stats.visibility = 130;
        stats.armor = 100;
        stats.price = 120;
        stats.upkeep = 10;
        stats.unitClass = UnitClass.Air;
        stats.displayName = "\"Кондор\"";
        stats.damageMultiplier = 3.5f;
        stats.minRange = 1;
        stats.maxRange = 1;
        stats.priority = 2;
        stats.flying = true;
        stats.ammoCount = 5;
        // attackTargets is a bit set over PlayerMapView.SiteType ordinals. If Port1 has ordinal p
        // and Port2 has ordinal q, the value is 2^p + 2^q. Adding distinct single bits gives the
        // same result as OR; using the same constant twice would carry into the next bit instead.
        stats.attackTargets = (1 << PlayerMapView.SiteType.Port1.ordinal()) + (1 << PlayerMapView.SiteType.Port2.ordinal());
        list.add(stats);
    }

    private static void addUnitPreset6(ArrayList<UnitStats> list) {
        // Eleventh call, so count is 10. maxRange is set to 5 while minRange is left at its
        // default.
        UnitStats stats = new UnitStats();
        stats.kind = 1;
        stats.count = list.size();
        stats.tier = 2;
        stats.cost = 35;
        stats.hp = 25;

        stats.pointsAfterAttack = 0;
        //attack power
        stats.attackPower = new int[] {
                -100, -100, -100, -100, -10, -10, 100, -100, -10, 100, 100, 0, -100, -100, -100, -100, -100, -100, -10, -100, 100, 100
        };
        //defense power
        stats.defensePower = new int[] {
                -100, -100, -100, -100, 0, -20, 100, -100, -20, 100, 100, 0, -100, -100, -100, -100, -100, -100, -10, -100, 100, 100
        };
        //accuracy
        stats.accuracy = new byte[] {
                100, 100, 100, 100, 100, 100, 100, 100, 7, 100, 100, 5, 100, 100, 100, 100, 100, 100, 5, 100, 100, 100
        };
        stats.counterDamage = new byte[] { -5, -10, -10, -20 };
        stats.reloadTime = new byte[] { 30, 40, 30, 60, 40, 40 };
        stats.productionTime = 150;
        stats.speed = 130;
        stats.evasion = 120;
        stats.visibility = 50;
        stats.armor = 120;
        stats.price = 130;
        stats.upkeep = 50;
        stats.maxRange = 5;
        stats.unitClass = UnitClass.Sea;
        stats.displayName = "Крейсер";
        stats.damageMultiplier = 1.1f;
        stats.attackTargets = (1 << PlayerMapView.SiteType.Port1.ordinal()) + (1 << PlayerMapView.SiteType.Port2.ordinal());
        list.add(stats);
    }

    private static void addUnitPreset7(ArrayList<UnitStats> list) {
        // Twelfth call, so count is 11. It is the only preset here that sets preferredCells,
        // hidden, noBackFire and canDive.
        UnitStats stats = new UnitStats();
        stats.kind = 1;
        stats.count = list.size();
        stats.tier = 2;
        stats.cost = 60;
        stats.hp = 35;

        stats.pointsAfterAttack = 15;
        //attack power
        stats.attackPower = new int[] {
                0, 0, 0, 10, 0, 0, 0, 0, 0, 0, 100, 0, 0, 0, 0, 0, 0, 0, 0, 0, 100, 100
        };
        //defense power
        stats.defensePower = new int[] {
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 100, 0, 0, 0, 0, 0, 0, 0, 0, 0, 100, 100
        };
        //accuracy
        stats.accuracy = new byte[] { 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 100, 5, 5, 5, 5, 5, 5, 5, 5, 5, 100, 100 };
        stats.counterDamage = new byte[] { 0, -10, -10, -20 };
        stats.productionTime = 150;
        stats.speed = 100;
        stats.evasion = 120;
        stats.visibility = 50;
        stats.armor = 120;
        stats.price = 80;
        stats.upkeep = 10;
        stats.unitClass = UnitClass.Air;
        stats.displayName = "Штурмовик";
        stats.damageMultiplier = 1.1f;
        stats.attackTargets = (1 << PlayerMapView.SiteType.Port1.ordinal()) + (1 << PlayerMapView.SiteType.Port2.ordinal());
        stats.maxRange = 2;
        stats.respectControlZone = false;

        // preferredCells holds eight byte values. The same range limit as the other byte arrays
        // applies to each entry.
        stats.preferredCells = new byte[] { 0, 2, 5, 8, 7, 4, 17, 18 };
        stats.reloadTime = new byte[] { 0, 0, 0, 0, 50, 50 };
        stats.hidden = true;
        stats.fireRate = 1;
        stats.noBackFire = true;
        stats.canDive = true;
        list.add(stats);
    }

    private static void addUnitPreset8(ArrayList<UnitStats> list) {
        // 22nd call, so count is 21. kind is 2 here, like addUnitPreset3 and addUnitPreset16.
        // Unlike most presets, its counterDamage values are zero or positive.
        UnitStats stats = new UnitStats();
        stats.kind = 2;
        stats.count = list.size();
        stats.tier = 2;
        stats.cost = 22;
        stats.hp = 9;

        stats.pointsAfterAttack = 0;
        //attack power
        stats.attackPower = new int[] {
                0, -10, 0, -100, -10, -10, 100, -10, -10, 100, 100, 100, 100, -30, -10, -10, 0, -10, -10, 0, 100, 100
        };
        //defense power
        stats.defensePower = new int[] {
                0, -35, 0, -100, 0, -20, 100, -20, -20, 100, 100, 100, 100, -40, -10, -20, 0, 0, 0, 0, 100, 100
        };
        //accuracy
        stats.accuracy = new byte[] { 5, 9, 6, 100, 5, 7, 100, 7, 7, 100, 100, 100, 100, 5, 9, 7, 5, 5, 5, 9, 100, 100 };
        stats.counterDamage = new byte[] { 5, 10, 10, 0  };
        stats.reloadTime = new byte[] { 70, 50, 50, 50, 50, 50 };
        stats.productionTime = 120;
        stats.speed = 120;
        stats.evasion = 120;
        stats.visibility = 80;
        stats.armor = 120;
        stats.price = 170;
        stats.upkeep = 20;
        stats.unitClass = UnitClass.Heavy;
        stats.displayName = "Выжигатель";
        stats.damageMultiplier = 1.5f;
        stats.minRange = 1;
        stats.maxRange = 1;
        stats.naval = false;
        // attackType is set to Weapon here. Marine presets use AttackType.Marine instead, and
        // presets that never assign it keep the UnitStats default.
        stats.attackType = AttackType.Weapon;
        stats.priority = 4;
        list.add(stats);
    }

    private static UnitStats addUnitPreset9(ArrayList<UnitStats> list) {
        // 24th and last call, so count is 23, the highest index in the main faction.
        UnitStats stats = new UnitStats();
        stats.kind = 1;
        stats.count = list.size();
        stats.tier = 2;
        stats.cost = 30;
        stats.hp = 29;

        stats.pointsAfterAttack = 24;
        //attack power
        stats.attackPower = new int[] {
                0, 0, 0, 10, 0, 0, 30, 0, 0, 0, 100, 0, 0, -30, 10, 0, 0, 0, 0, 10, 100, 100
        };
        //defense power
        stats.defensePower = new int[] {
                0, 0, 0, 0, 0, 0, 30, 0, 0, -10, 100, 0, 0, -40, 10, 0, 0, 0, 0, 10, 100, 100
        };
        //accuracy
        stats.accuracy = new byte[] { 5, 5, 5, 6, 6, 6, 6, 6, 6, 5, 100, 5, 5, 6, 5, 6, 6, 6, 6, 10, 100, 100 };
        stats.counterDamage = new byte[] { 0, 20, 20, 0 };
        stats.productionTime = 77;
        stats.speed = 77;
        stats.evasion = 77;
        stats.visibility = 77;
        stats.armor = 77;
        stats.price = 77;
        stats.unitClass = UnitClass.Air;
        stats.displayName = "Летун";
        stats.upkeep = 100;
        // The int literal 7 widens to 7.0f for the float field, just as 2f or 1.5f elsewhere set
        // it directly.
        stats.damageMultiplier = 7;
        stats.attackType = AttackType.Weapon;
        stats.attackRadius = 2;
        // Only the Bunker bit is set, so the mask equals 2 raised to Bunker's ordinal.
        stats.attackTargets = (1 << PlayerMapView.SiteType.Bunker.ordinal());
        // The only preset that assigns initialMutationRounds, with a negative value.
        stats.initialMutationRounds = -9;
        list.add(stats);
        return stats;
    }

    private static void addUnitPreset10(ArrayList<UnitStats> list) {
        // Sixteenth call, so count is 15. It sets hp and every movement and combat stat after it
        // to 0, while still costing 6 with a price of 140.
        UnitStats stats = new UnitStats();
        stats.kind = 1;
        stats.count = list.size();
        stats.tier = 2;
        stats.cost = 6;
        stats.hp = 0;

        stats.pointsAfterAttack = 0;
        //attack power
        stats.attackPower = new int[] {
                0, -10, 0, -100, -10, -10, 100, -10, -10, 100, 100, 100, -20, -30, -10, -10, 0, -10, -10, -10, 100, 100
        };
        //defense power
        stats.defensePower = new int[] {
                0, -35, 0, -100, 0, -20, 100, -20, -20, 100, 100, 100, -30, -40, -10, -20, 0, 0, 0, -10, 100, 100
        };
        //accuracy
        stats.accuracy = new byte[] { 5, 10, 6, 100, 5, 7, 100, 7, 7, 100, 100, 100, 10, 5, 9, 7, 5, 5, 5, 10, 100, 100 };
        stats.counterDamage = new byte[] { 0, 0, 0, 0  };
        stats.productionTime = 0;
        stats.speed = 0;
        stats.evasion = 0;
        stats.visibility = 0;
        stats.armor = 0;
        stats.price = 140;
        stats.upkeep = 10;
        stats.unitClass = UnitClass.Heavy;
        stats.canFly = false;
        stats.naval = false;
        stats.displayName = "Бульдозер";
        stats.repairRate = 0;
        list.add(stats);
    }

    private static UnitStats addUnitPreset11(ArrayList<UnitStats> list) {
        // Second call, so count is 1. It is a Marine unit with AttackType.Marine, Capture ability
        // and price 0.
        UnitStats stats = new UnitStats();
        stats.kind = 1;
        stats.count = list.size();
        stats.tier = 2;
        stats.cost = 9;
        stats.hp = 14;
        // In this table, unlike most presets, the -100 entries sit at positions 10 and 11, where
        // the other tables typically hold 100.
        stats.attackPower = new int[] {
                0, 20, 10, 35, 10, 30, 40, 20, 20, 25, -100, -100, 0, 0, 10, 20, 0, 20, 20, 20, 0, 0
        };
        stats.defensePower = new int[] {
                0, 20, 10, 45, 20, 30, 50, 20, 20, 40, -100, -100, 0, 0, 10, 20, 0, 20, 20, 20, 50, 50
        };
        stats.accuracy = new byte[] { 5, 7, 8, 5, 5, 6, 7, 6, 6, 10, 100, 100, 10, 5, 9, 6, 5, 5, 5, 10, 10, 10 };
        stats.counterDamage = new byte[] { 0, 0, 0, 0 };
        stats.productionTime = 5;
        stats.speed = 5;
        stats.evasion = 60;
        stats.visibility = 10;
        stats.armor = 10;
        stats.price = 0;
        stats.unitClass = UnitClass.Marine;
        stats.displayName = "Видящий";
        stats.attackRadius = 2;
        stats.upkeep = 20;
        stats.damageMultiplier = 2.0f;
        stats.abilityMask = 1 << UnitStats.Ability.Capture.ordinal();
        stats.attackType = AttackType.Marine;
        stats.attackTargets = (1 << PlayerMapView.SiteType.Base.ordinal()) + (1 << PlayerMapView.SiteType.Bunker.ordinal());
        // extraTargets sets four SiteType bits (Base, Bunker, Port1 and Port2), a superset of the
        // two attackTargets bits on the line above.
        stats.extraTargets = (1 << PlayerMapView.SiteType.Base.ordinal()) + (1 << PlayerMapView.SiteType.Bunker.ordinal()) + (1 << PlayerMapView.SiteType.Port1.ordinal()) + (1 << PlayerMapView.SiteType.Port2.ordinal());
        list.add(stats);
        return stats;
    }

    private static UnitStats addUnitPreset12(ArrayList<UnitStats> list) {
        // Fifth call, so count is 4. pointsAfterAttack is 15 here, as in addUnitPreset7, where
        // most presets set it to 0.
        UnitStats stats = new UnitStats();
        stats.kind = 1;
        stats.count = list.size();
        stats.tier = 2;
        stats.cost = 24;
        stats.hp = 20;
        stats.pointsAfterAttack = 15;
        stats.attackPower = new int[] {
                0, 0, 0, 10, 0, 0, 100, 0, 0, 0, 100, 0, 0, -30, -10, 0, 0, 0, 0, -10, 100, 100
        };
        stats.defensePower = new int[] {
                0, 0, 0, 0, 0, 0, 100, 0, 0, -10, 100, 0, 0, -40, -10, 0, 0, 0, 0, -25, 100, 100
        };
        stats.accuracy = new byte[] { 5, 5, 5, 6, 6, 6, 100, 6, 6, 5, 100, 5, 5, 6, 5, 6, 6, 6, 6, 7, 100, 100 };
        stats.counterDamage = new byte[] { -5, -10, -10, -20 };
        stats.productionTime = 110;
        stats.speed = 80;
        stats.evasion = 70;
        stats.visibility = 100;
        stats.armor = 120;
        stats.price = 100;
        stats.damageMultiplier = 1.2f;
        stats.unitClass = UnitClass.Air;
        stats.displayName = "Вертолет \"Гроза\"";
        stats.priority = 2;
        // Two distinct ability bits are summed. With Arrow at ordinal a and HyperDrive at ordinal
        // h, the mask is 2^a + 2^h.
        stats.abilityMask = (1 << UnitStats.Ability.Arrow.ordinal()) + (1 << UnitStats.Ability.HyperDrive.ordinal());
        stats.reloadTime = new byte[] { 30, 30, 30, 30, 30, 30 };
        stats.repairRate = 20;
        list.add(stats);
        return stats;
    }

    private static UnitStats addUnitPreset13(ArrayList<UnitStats> list) {
        // Fourteenth call, so count is 13. It pairs flying with three rounds of ammunition and
        // leaves the range at default values.
        UnitStats stats = new UnitStats();
        stats.kind = 1;
        stats.count = list.size();
        stats.tier = 2;
        stats.cost = 12;
        stats.hp = 35;
        stats.attackPower = new int[] {
                0, -10, 0, -100, -10, -10, 100, -10, -10, 100, 100, 100, -10, -30, -10, -10, 0, -10, -10, -10, 100, 100
        };
        stats.defensePower = new int[] {
                0, -20, 0, -100, 0, -20, 100, -20, -20, 100, 100, 100, -10, -40, -10, -20, 0, 0, 0, -10, 100, 100
        };
        stats.accuracy = new byte[] { 5, 8, 5, 100, 5, 7, 100, 7, 7, 100, 100, 100, 7, 5, 7, 7, 5, 5, 5, 10, 100, 100 };
        stats.counterDamage = new byte[] { -5, -15, -15, -20  };
        stats.productionTime = 110;
        stats.speed = 30;
        stats.evasion = 30;
        stats.visibility = 30;
        stats.armor = 30;
        stats.price = 70;
        stats.unitClass = UnitClass.Heavy;
        stats.upkeep = 20;
        stats.displayName = "Хантер";
        stats.ammoCount = 3;
        stats.flying = true;
        stats.damageMultiplier = 1.3f;
        stats.priority = 1;
        stats.repairRate = 10;
        list.add(stats);
        return stats;
    }

    private static UnitStats addUnitPreset14(ArrayList<UnitStats> list) {
        // Fourth call, so count is 3. It is the only preset here that uses the Jump ability, and
        // it sets jumpRange to 5 to go with it.
        UnitStats stats = new UnitStats();
        stats.kind = 1;
        stats.count = list.size();
        stats.tier = 2;
        stats.cost = 22;
        stats.hp = 24;
        stats.attackPower = new int[] {
                0, -10, 0, -100, -10, -10, 100, -10, -10, 100, 100, 100, -20, -30, -10, -10, 0, -10, -10, -10, 100, 100
        };
        stats.defensePower = new int[] {
                0, -35, 0, -100, 0, -20, 100, -20, -20, 100, 100, 100, -30, -40, -10, -20, 0, 0, 0, -10, 100, 100
        };
        stats.accuracy = new byte[] { 5, 10, 6, 100, 5, 7, 100, 7, 7, 100, 100, 100, 10, 5, 9, 7, 5, 5, 5, 10, 100, 100 };
        stats.counterDamage = new byte[] { -5, -5, -5, -5 };
        stats.productionTime = 120;
        stats.speed = 110;
        stats.evasion = 110;
        stats.visibility = 10;
        stats.armor = 100;
        stats.price = 120;
        stats.unitClass = UnitClass.Heavy;
        stats.upkeep = 20;
        stats.displayName = "Джампер";
        stats.jumpRange = 5;
        stats.priority = 2;
        stats.abilityMask = 1 << UnitStats.Ability.Jump.ordinal();
        // The six reload entries differ from one another here: 90, 50, 60 and then 30 three times.
        stats.reloadTime = new byte[] { 90, 50, 60, 30, 30, 30 };
        stats.repairRate = 10;
        stats.damageMultiplier = 2.5f;
        list.add(stats);
        return stats;
    }

    private static void addUnitPreset15(ArrayList<UnitStats> list) {
        // Eighth call, so count is 7. cost is 0, and maxCargo 80 matches addUnitPreset20.
        UnitStats stats = new UnitStats();
        stats.kind = 1;
        stats.count = list.size();
        stats.tier = 2;
        stats.cost = 0;
        stats.hp = 5;
        stats.pointsAfterAttack = 0;
        stats.attackPower = new int[] {
                0, 0, 0, 10, 0, 0, 100, 0, 0, 0, 100, 0, 0, 0, 0, 0, 0, 0, 0, -10, 100, 100
        };
        stats.defensePower = new int[] {
                0, 0, 0, 0, 0, 0, 100, 0, 0, 0, 100, 0, 0, 0, 0, 0, 0, 0, 0, -10, 100, 100
        };
        stats.accuracy = new byte[] { 5, 5, 5, 5, 5, 5, 100, 5, 5, 5, 100, 5, 5, 5, 5, 5, 5, 5, 5, 5, 100, 100 };
        stats.counterDamage = new byte[] { 0, -5, -5, -10 };
        stats.productionTime = 100;
        stats.speed = 100;
        stats.evasion = 100;
        stats.visibility = 100;
        stats.armor = 100;
        stats.price = 140;
        stats.upkeep = 20;
        stats.unitClass = UnitClass.Heavy;
        stats.displayName = "Владыка";
        stats.damageMultiplier = 2f;
        stats.priority = 0;
        stats.reloadTime = new byte[] { 20, 50, 20, 50, 50, 50 };
        stats.maxCargo = 80;
        stats.naval = false;
        list.add(stats);
    }

    private static void addUnitPreset16(ArrayList<UnitStats> list) {
        // Ninth call, so count is 8. It is a Sea unit with kind 2, extraLevel 1, flying set and
        // three rounds of ammunition.
        UnitStats stats = new UnitStats();
        stats.kind = 2;
        stats.count = list.size();
        stats.tier = 2;
        stats.cost = 15;
        stats.hp = 21;
        stats.pointsAfterAttack = 0;
        stats.attackPower = new int[] {
                -10, -10, -10, 100, 100, 100, 100, -10, -10, 100, 100, 0, 0, 100, -10, 100, 100, -10, -10, 100, 100, 100
        };
        stats.defensePower = new int[] {
                -10, -10, -10, 100, 100, 100, 100, -10, -10, 100, 100, 0, 0, 100, -10, 100, 100, -10, -10, 100, 100, 100
        };
        stats.accuracy = new byte[] { 10, 15, 10, 100, 100, 100, 100, 7, 7, 100, 100, 6, 5, 100, 10, 100, 100, 5, 5, 100, 100, 100 };
        stats.counterDamage = new byte[] { -5, -10, -10, -30  };
        stats.productionTime = 100;
        stats.speed = 50;
        stats.evasion = 40;
        stats.visibility = 50;
        stats.armor = 60;
        stats.price = 65;
        stats.upkeep = 10;
        stats.maxRange = 2;
        stats.unitClass = UnitClass.Sea;
        stats.displayName = "Катер";
        stats.damageMultiplier = 1.1f;
        stats.attackTargets = (1 << PlayerMapView.SiteType.Port1.ordinal()) + (1 << PlayerMapView.SiteType.Port2.ordinal());
        stats.extraLevel = 1;
        stats.flying = true;
        stats.ammoCount = 3;
        list.add(stats);
    }

    private static UnitStats addUnitPreset17(ArrayList<UnitStats> list) {
        // Fifteenth call, so count is 14. It shares its tables with addUnitPreset13, except for
        // counterDamage.
        UnitStats stats = new UnitStats();
        stats.kind = 1;
        stats.count = list.size();
        stats.tier = 2;
        stats.cost = 17;
        stats.hp = 25;
        stats.attackPower = new int[] {
                0, -10, 0, -100, -10, -10, 100, -10, -10, 100, 100, 100, -10, -30, -10, -10, 0, -10, -10, -10, 100, 100
        };
        stats.defensePower = new int[] {
                0, -20, 0, -100, 0, -20, 100, -20, -20, 100, 100, 100, -10, -40, -10, -20, 0, 0, 0, -10, 100, 100
        };
        stats.accuracy = new byte[] { 5, 8, 5, 100, 5, 7, 100, 7, 7, 100, 100, 100, 7, 5, 7, 7, 5, 5, 5, 10, 100, 100 };
        stats.counterDamage = new byte[] { -5, -10, -10, -5  };
        stats.productionTime = 140;
        stats.speed = 10;
        stats.evasion = 10;
        stats.visibility = 10;
        stats.armor = 10;
        stats.price = 120;
        stats.unitClass = UnitClass.Heavy;
        stats.upkeep = 30;
        stats.displayName = "Егерь";
        stats.maxRange = 2;
        stats.priority = 2;
        stats.flying = true;
        stats.ammoCount = 5;
        stats.repairRate = 10;
        list.add(stats);
        return stats;
    }

    private static UnitStats addUnitPreset18(ArrayList<UnitStats> list) {
        // First call in createMainFaction, so count is 0 and this unit sits at units[0].
        UnitStats stats = new UnitStats();
        stats.kind = 1;
        stats.count = list.size();
        stats.tier = 2;
        stats.cost = 5;
        stats.hp = 16;
        stats.attackPower = new int[] {
                0, 20, -10, 35, 10, 30, 30, 20, 20, 25, -100, -100, -20, -20, -10, 20, 0, 20, 20, 20, 0, 0
        };
        stats.defensePower = new int[] {
                0, 20, -20, 45, 20, 30, 40, 20, 20, 40, -100, -100, -30, -20, -30, 20, 0, 20, 20, 20, 40, 40
        };
        stats.accuracy = new byte[] { 5, 7, 8, 5, 5, 6, 7, 6, 6, 10, 100, 100, 10, 5, 9, 6, 5, 5, 5, 10, 10, 10 };
        stats.counterDamage = new byte[] { -5, -20, -20, -40 };
        stats.productionTime = 50;
        stats.speed = 40;
        stats.evasion = 20;
        stats.visibility = 30;
        stats.armor = 30;
        stats.price = 50;
        stats.supplyRange = 10;
        stats.unitClass = UnitClass.Marine;
        stats.displayName = "Ополченец";
        // The Capture and ForcedMarch bits are summed as distinct single bits, giving 2^c + 2^f
        // for their ordinals c and f.
        stats.abilityMask = (1 << UnitStats.Ability.Capture.ordinal()) + (1 << UnitStats.Ability.ForcedMarch.ordinal());
        stats.attackType = AttackType.Marine;
        stats.attackTargets = (1 << PlayerMapView.SiteType.Base.ordinal()) + (1 << PlayerMapView.SiteType.Bunker.ordinal());
        // extraTargets here covers Base, Port1 and Port2 but not Bunker, while attackTargets on
        // the line above covers Base and Bunker.
        stats.extraTargets = (1 << PlayerMapView.SiteType.Base.ordinal()) + (1 << PlayerMapView.SiteType.Port1.ordinal()) + (1 << PlayerMapView.SiteType.Port2.ordinal());
        list.add(stats);
        return stats;
    }

    private static void addUnitPreset19(ArrayList<UnitStats> list) {
        // Eighteenth call, so count is 17. upkeep is 100, the same as addUnitPreset9 and the
        // highest in this list.
        UnitStats stats = new UnitStats();
        stats.kind = 1;
        stats.count = list.size();
        stats.tier = 2;
        stats.cost = 5;
        stats.hp = 25;
        stats.pointsAfterAttack = 0;
        stats.attackPower = new int[] {
                0, 20, -10, 35, 10, 30, 30, 20, 20, 25, 100, 100, -20, -20, 10, 20, 0, 20, 20, 30, 0, 0
        };
        stats.defensePower = new int[] {
                0, 20, -20, 45, 20, 30, 40, 20, 20, 40, 100, 100, -30, -20, 30, 20, 0, 20, 20, 30, 40, 40
        };
        stats.accuracy = new byte[] { 5, 7, 8, 5, 5, 6, 7, 6, 6, 10, 100, 100, 10, 5, 9, 6, 5, 5, 5, 10, 10, 10 };
        stats.counterDamage = new byte[] { 0, 0, 0, 0 };
        stats.productionTime = 100;
        stats.speed = 80;
        stats.evasion = 70;
        stats.visibility = 80;
        stats.armor = 80;
        stats.price = 90;
        stats.upkeep = 100;
        stats.unitClass = UnitClass.Marine;
        stats.displayName = "Мутант";
        stats.damageMultiplier = 2.0f;
        stats.minRange = 1;
        stats.maxRange = 1;
        stats.naval = false;
        stats.attackType = AttackType.Marine;
        list.add(stats);
    }

    private static void addUnitPreset20(ArrayList<UnitStats> list) {
        // Seventh call, so count is 6. cost is 0, and damageMultiplier is assigned the int 1,
        // which widens to 1.0f.
        UnitStats stats = new UnitStats();
        stats.kind = 1;
        stats.count = list.size();
        stats.tier = 2;
        stats.cost = 0;
        stats.hp = 35;
        stats.pointsAfterAttack = 10;
        stats.attackPower = new int[] {
                0, 0, 0, 10, 0, 0, 100, 0, 0, 0, 100, 0, 0, -30, 0, 0, 0, 0, 0, -10, 100, 100
        };
        stats.defensePower = new int[] {
                0, -10, 0, 0, 0, -10, 100, -10, -10, -10, 100, 0, 0, -40, -10, -10, 0, 0, 0, -25, 100, 100
        };
        stats.accuracy = new byte[] { 5, 5, 5, 6, 6, 6, 100, 6, 6, 5, 100, 5, 5, 6, 5, 6, 6, 6, 6, 7, 100, 100 };
        stats.counterDamage = new byte[] { -5, -5, -5, -10  };
        stats.productionTime = 140;
        stats.speed = 130;
        stats.evasion = 120;
        stats.visibility = 120;
        stats.armor = 120;
        stats.price = 150;
        stats.upkeep = 20;
        stats.unitClass = UnitClass.Heavy;
        stats.displayName = "Страж";
        stats.damageMultiplier = 1;
        stats.maxCargo = 80;
        stats.naval = false;
        stats.priority = 4;
        stats.reloadTime = new byte[] { 20, 50, 20, 50, 50, 50 };
        stats.repairRate = 20;
        list.add(stats);
    }

    private static void addUnitPreset21(ArrayList<UnitStats> list) {
        // Thirteenth call, so count is 12. productionTime, speed, evasion, visibility and armor
        // are all 0, and fireRate is set to 0.
        UnitStats stats = new UnitStats();
        stats.kind = 1;
        stats.count = list.size();
        stats.tier = 2;
        stats.cost = 25;
        stats.hp = 25;
        stats.pointsAfterAttack = 0;
        stats.attackPower = new int[] {
                0, 0, 0, 10, 0, 0, 0, 0, 0, 0, 100, 0, 0, 0, 0, 0, 0, 0, 0, 0, 100, 100
        };
        stats.defensePower = new int[] {
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 100, 0, 0, 0, 0, 0, 0, 0, 0, 0, 100, 100
        };
        stats.accuracy = new byte[] { 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 100, 5, 5, 5, 5, 5, 5, 5, 5, 5, 100, 100 };
        stats.counterDamage = new byte[] { 0, -10, -10, -30  };
        stats.productionTime = 0;
        stats.speed = 0;
        stats.evasion = 0;
        stats.visibility = 0;
        stats.armor = 0;
        stats.price = 90;
        stats.upkeep = 10;
        stats.unitClass = UnitClass.Air;
        stats.displayName = "РЛС";
        stats.damageMultiplier = 1.1f;
        stats.attackTargets = (1 << PlayerMapView.SiteType.Port1.ordinal()) + (1 << PlayerMapView.SiteType.Port2.ordinal());
        stats.respectControlZone = false;
        stats.fireRate = 0;
        list.add(stats);
    }

    private static UnitStats addUnitPreset22(ArrayList<UnitStats> list) {
        // 23rd call, so count is 22. Its three tables match addUnitPreset11's, while its
        // attackTargets keeps only the Bunker bit.
        UnitStats stats = new UnitStats();
        stats.kind = 1;
        stats.count = list.size();
        stats.tier = 2;
        stats.cost = 20;
        stats.hp = 19;
        stats.attackPower = new int[] {
                0, 20, 10, 35, 10, 30, 40, 20, 20, 25, -100, -100, 0, 0, 10, 20, 0, 20, 20, 20, 0, 0
        };
        stats.defensePower = new int[] {
                0, 20, 10, 45, 20, 30, 50, 20, 20, 40, -100, -100, 0, 0, 10, 20, 0, 20, 20, 20, 50, 50
        };
        stats.accuracy = new byte[] { 5, 7, 8, 5, 5, 6, 7, 6, 6, 10, 100, 100, 10, 5, 9, 6, 5, 5, 5, 10, 10, 10 };
        stats.counterDamage = new byte[] { 0, 0, 0, 0 };
        stats.productionTime = 60;
        stats.speed = 50;
        stats.evasion = 80;
        stats.visibility = 40;
        stats.armor = 40;
        stats.price = 20;
        stats.unitClass = UnitClass.Marine;
        stats.displayName = "Садху";
        stats.attackRadius = 2;
        stats.upkeep = 20;
        stats.damageMultiplier = 2.0f;
        stats.abilityMask = 1 << UnitStats.Ability.Capture.ordinal();
        stats.attackType = AttackType.Marine;
        stats.attackTargets = (1 << PlayerMapView.SiteType.Bunker.ordinal());
        stats.extraTargets = (1 << PlayerMapView.SiteType.Base.ordinal()) + (1 << PlayerMapView.SiteType.Bunker.ordinal()) + (1 << PlayerMapView.SiteType.Port1.ordinal()) + (1 << PlayerMapView.SiteType.Port2.ordinal());
        list.add(stats);
        return stats;
    }

    private static void addUnitPreset23(ArrayList<UnitStats> list) {
        // Twentieth call, so count is 19. evasion is 1, and the reload table is set before most
        // scalar stats, which has no effect because every assignment here is independent.
        UnitStats stats = new UnitStats();
        stats.kind = 1;
        stats.count = list.size();
        stats.tier = 2;
        stats.cost = 12;
        stats.hp = 24;
        stats.pointsAfterAttack = 0;
        stats.attackPower = new int[] {
                0, 0, 0, 10, 0, 0, 100, 0, 0, 0, 100, 0, 0, -30, -10, 0, 0, 0, 0, -10, 100, 100
        };
        stats.defensePower = new int[] {
                0, 0, 0, 0, 0, 0, 100, 0, 0, -10, 100, 0, 0, -40, -30, 0, 0, 0, 0, -30, 100, 100
        };
        stats.accuracy = new byte[] { 5, 5, 5, 6, 6, 6, 100, 6, 6, 5, 100, 5, 5, 6, 5, 6, 6, 6, 6, 10, 100, 100 };
        stats.counterDamage = new byte[] { -5, -15, -15, -30 };
        stats.repairRate = 20;
        stats.supplyRange = 5;
        stats.reloadTime = new byte[] { 20, 20, 10, 40, 20, 20 };
        stats.productionTime = 90;
        stats.speed = 50;
        stats.evasion = 1;
        stats.visibility = 60;
        stats.armor = 40;
        stats.price = 60;
        stats.upkeep = 10;
        stats.unitClass = UnitClass.Air;
        stats.displayName = "Беспилотник \"Удар\"";
        stats.damageMultiplier = 3.5f;
        stats.minRange = 1;
        stats.maxRange = 2;
        stats.attackTargets = (1 << PlayerMapView.SiteType.Port1.ordinal()) + (1 << PlayerMapView.SiteType.Port2.ordinal());
        stats.priority = 1;
        list.add(stats);
    }

    private static void addUnitPreset24(ArrayList<UnitStats> list) {
        // Nineteenth call, so count is 18. It is a Sea unit with visibility 0 and a range of 1 to
        // 3.
        UnitStats stats = new UnitStats();
        stats.kind = 1;
        stats.count = list.size();
        stats.tier = 2;
        stats.cost = 50;
        stats.hp = 10;
        stats.pointsAfterAttack = 0;
        stats.attackPower = new int[] {
                -100, -100, -100, -100, -100, -100, -100, -100, -10, -100, 100, 0, -100, -100, -100, -100, -100, -100, -10, -100, -100, -100
        };
        stats.defensePower = new int[] {
                -100, -100, -100, -100, -100, -100, -100, -100, -50, -100, 100, 0, -100, -100, -100, -100, -100, -100, -50, -100, -100, -100
        };
        stats.accuracy = new byte[] {
                100, 100, 100, 100, 100, 100, 100, 100, 5, 100, 100, 5, 100, 100, 100, 100, 100, 100, 5, 100, 100, 100
        };
        stats.counterDamage = new byte[] { 0, 0, 0, 0  };
        stats.reloadTime = new byte[] { 0, 90, 0, 90, 90, 90 };
        stats.productionTime = 100;
        stats.speed = 100;
        stats.evasion = 100;
        stats.visibility = 0;
        stats.armor = 100;
        stats.price = 110;
        stats.upkeep = 20;
        stats.unitClass = UnitClass.Sea;
        stats.displayName = "Подлодка \"Скат\"";
        stats.damageMultiplier = 1.1f;
        stats.minRange = 1;
        stats.maxRange = 3;
        stats.attackTargets = (1 << PlayerMapView.SiteType.Port1.ordinal()) + (1 << PlayerMapView.SiteType.Port2.ordinal());
        list.add(stats);
    }

    //endregion
    private static UnitRoster createFaction0() {
        // Builds the first single-unit roster. Its six-entry tables match createFaction1's, and
        // the two differ in the scalar stats listed there.
        UnitRoster preset = new UnitRoster();
        preset.setName("Некромонгеры");
        preset.units = new UnitStats[] { new UnitStats() };
        UnitStats unitType = preset.units[0];
        unitType.kind = 1;
        unitType.count = 0;
        unitType.tier = 0;
        unitType.cost = 100;
        unitType.hp = 10;
        //attack power
        unitType.attackPower = new int[] { 0, 2, -1, 2, 0, 2 };
        //defense power
        unitType.defensePower = new int[] { 0, 3, -1, 4, 0, 2 };
        //accuracy
        unitType.accuracy = new byte[] { 3, 4, 5, 6, 3, 4 };
        unitType.speed = 6;
        unitType.evasion = 3;
        unitType.visibility = 0;
        unitType.armor = 2;
        unitType.price = 5;
        unitType.unitClass = UnitClass.Light;
        unitType.abilityMask = 1 << UnitStats.Ability.Capture.ordinal();
        // preset.units[0] is the same object as unitType, so this sets the name on the roster's
        // only unit.
        preset.units[0].displayName = "Некромонгер";
        return preset;
    }

    public static String emptyText = "";

    private static UnitRoster createMainFaction() {
        // Builds the main roster from 24 builder calls. Each builder stamps count from the list
        // size, so the order of these calls alone decides every unit's count and array index.
        // Inserting a call shifts the count of every later unit by one.
        UnitRoster preset = new UnitRoster();
        preset.setName("Атланты");
        ArrayList<UnitStats> list = new ArrayList<>();
        addUnitPreset18(list);
        addUnitPreset11(list);
        addUnitPreset3(list);
        addUnitPreset14(list);
        addUnitPreset12(list);
        addUnitPreset2(list);
        addUnitPreset20(list);
        addUnitPreset15(list);
        addUnitPreset16(list);
        addUnitPreset4(list);
        addUnitPreset6(list);
        addUnitPreset7(list);
        addUnitPreset21(list);
        addUnitPreset13(list);
        addUnitPreset17(list);
        addUnitPreset10(list);
        addUnitPreset1(list);
        addUnitPreset19(list);
        addUnitPreset24(list);
        addUnitPreset23(list);
        addUnitPreset5(list);
        addUnitPreset8(list);
        addUnitPreset22(list);
        addUnitPreset9(list);
        // toArray with an array of exactly list.size() fills and returns that array. units
        // therefore has 24 entries in call order, with units[i].count equal to i.
        preset.units = list.toArray(new UnitStats[list.size()]);
        return preset;
    }
}
