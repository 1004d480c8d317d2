/*
 * Settings screen that copies AppState fields into check boxes, text inputs and two spinners on
 * display, and requests the server profile to fill the RandomCount input. The panel's refresh
 * button writes everything back. Saving sends the profile to the server asynchronously while
 * applying the local values at once: it persists them, updates orientation and system UI, and
 * restarts the notification service. Two flags coordinate the two halves so that the screen is
 * popped when the later of them finishes.
 */
package app.screens;

import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.online.strategium.MainActivity;
import com.online.strategium.Screens.ScreenRefreshBackPanel;

import app.api.AttrIds;
import app.api.BitmapUtils;
import app.api.GameApi;
import app.api.AppState;
import app.api.GameResourceIds;
import app.api.LayoutIds;
import app.api.ResourceIds;
import app.api.Sink;
import app.api.ViewIds;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits the local AppState plus the server profile's RandomCount. The screen closes only after
 * both the local save and the server reply are done.
 */
public class SettingsScreen extends BaseScreen {
    /**
     * Spinner position i maps to orientations[i] in both directions, when the stored value is
     * selected and when the choice is saved, so the orientationNames string array has to list its
     * entries in this same order.
     */
    private static final Integer[] orientations = new Integer[]{
            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE,
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,
            ActivityInfo.SCREEN_ORIENTATION_SENSOR};
    private EditText randomCountInput;
    private Spinner orientationSpinner;
    private Spinner themeSpinner;
    private CheckBox sound;
    private CheckBox music;
    private CheckBox tutorial;
    private CheckBox vibration;
    private CheckBox shadows;
    private EditText scrollSpeed;
    private EditText limit;
    private CheckBox notifications;
    private CheckBox autoSave;
    private CheckBox highlight;
    private CheckBox hints;
    private JSONObject profile;
    // The screen closes once both the local settings and the server profile are saved
    private boolean saveRequested;
    /**
     * Set by the server reply to saveProfile, and reset together with saveRequested in display, so
     * a redisplayed screen waits for a new reply.
     */
    private boolean saveDone;

    public SettingsScreen(MainActivity activity) {
        super(activity);
    }

    /**
     * Returns index of o in list a, or -1 if a does not contain the element.
     * More formally, returns the lowest index i such that (o==null ? get(i)==null : o.equals(get(i))),
     * or -1 if there is no such index.
     */
    public static int indexOf(Object o, Object[] a) {
        for (int i = 0; i < a.length; i++) {
            if ((a[i] == null && o == null) || (a[i] != null && a[i].equals(o)))
                return i;
        }
        return -1;
    }

    private void setupOrientation() {
        orientationSpinner = (Spinner) activity.findViewById(ViewIds.orientationSpinner);
        orientationSpinner.setPromptId(GameResourceIds.orientationPrompt);

        String[] items = activity.getResources().getStringArray(AttrIds.orientationNames);
        GameSetupScreen.setupSpinner(orientationSpinner, items, activity, LayoutIds.spinnerItem, LayoutIds.spinnerDropdown);

        selectOrientation(AppState.screenOrientation);

        // Tapping anywhere on the row opens the spinner's dropdown, so the whole row acts as the
        // control.
        activity.findViewById(ViewIds.orientationRow).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        orientationSpinner.performClick();
                    }
                });
    }

    private void setupTheme() {
        themeSpinner = (Spinner) activity.findViewById(ViewIds.startScreenSpinner);

        String[] items = activity.getResources().getStringArray(AttrIds.startScreenNames);
        GameSetupScreen.setupSpinner(themeSpinner, items, activity, LayoutIds.spinnerItem, LayoutIds.spinnerDropdown);

        // Spinner positions serve as AppState.Screen ordinals here and as indexes into values()
        // when saving, so startScreenNames must follow the enum's declaration order.
        selectTheme(AppState.startScreen);

        activity.findViewById(ViewIds.startScreenRow).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        themeSpinner.performClick();
                    }
                });
    }

    private void saveSettings() {
        // profile is set only once the getProfile reply yields a Profile object, so a save before
        // that returns without saving anything, locally or on the server.
        if (profile == null) {
            return;
        }
        int frequency;
        int minRanking;
        // Both numeric inputs must parse before anything is saved. An empty or non-numeric
        // frequency or minimum ranking ends the save silently and leaves AppState and the server
        // profile unchanged.
        try {
            frequency = Integer.parseInt(limit.getText().toString());
            minRanking = Integer.parseInt(scrollSpeed.getText().toString());
        } catch (NumberFormatException ex) {
            return;
        }
        try {
            // RandomCount is sent with the current content of its input field; every other key of
            // profile goes back as the server returned it.
            profile.put("RandomCount", randomCountInput.getText());

            GameApi.saveProfile(profile, new Sink() {
                @Override
                public void accept(Object item) {
                    handleResponse((JSONObject) item);
                }

                public void handleResponse(JSONObject result) {
                    // The reply marks the server half done and closes the screen only if the local
                    // half has already finished; otherwise the saveRequested check further down
                    // closes it.
                    saveDone = true;
                    if (saveRequested) {
                        activity.popScreens(1);
                    }
                }

            }, SettingsScreen.this);

            // Local values are applied right after the request starts, without waiting for the
            // reply. Each check box is written back to the AppState field it was loaded from in
            // display.
            AppState.endMoveConfirm = sound.isChecked();
            AppState.notifyAboutNewGames = music.isChecked();
            AppState.notifyAboutInGameMessages = tutorial.isChecked();
            AppState.notificationFrequency = frequency;
            AppState.playNotificationSound = notifications.isChecked();
            AppState.gameSound = autoSave.isChecked();
            // Frequency is clamped to at least 1 after parsing, so an input of 0 or -5 is stored
            // as 1, while the text field keeps the typed value.
            if (AppState.notificationFrequency < 1) {
                AppState.notificationFrequency = 1;
            }
            AppState.showWarReport = vibration.isChecked();
            AppState.showWarReportBot = shadows.isChecked();
            AppState.showWarReportMinRanking = minRanking;
            // Spinner positions index straight into these arrays, so each spinner must have no
            // more items than the array it indexes.
            AppState.screenOrientation = orientations[orientationSpinner.getSelectedItemPosition()];
            AppState.startScreen = AppState.Screen.values()[themeSpinner.getSelectedItemPosition()];
            AppState.avoidDisplayCutout = highlight.isChecked();
            AppState.showTips = hints.isChecked();

            // Persists the updated AppState; the calls that follow apply orientation, system UI
            // and notifications to the running activity.
            AppState.saveToActivity(activity);

            activity.setRequestedOrientation(AppState.screenOrientation);
            activity.refreshSystemUi();

            // The notification service is restarted every time and started again only when at
            // least one of the two notification flags is set; the non-short-circuit | evaluates
            // both booleans and gives the same result as ||.
            activity.restartNotificationService();
            if (AppState.notifyAboutNewGames | AppState.notifyAboutInGameMessages) {
                activity.startNotificationService();
            }

            // Marks the local half done. If the server reply came first, the screen closes here,
            // so whichever half finishes second pops it.
            saveRequested = true;
            if (saveDone) {
                activity.popScreens(1);
            }

        } catch (JSONException ex) {
            ex.printStackTrace();
            return;
        }
    }

    private void selectOrientation(int orientation) {
        int index = indexOf(orientation, orientations);
        orientationSpinner.setSelection(index);
    }

    private void selectTheme(AppState.Screen screen) {
        themeSpinner.setSelection(screen.ordinal());
    }

    /**
     * getInt throws when RandomCount is missing or not numeric; the caller catches that, which
     * leaves profile set but the input unfilled.
     */
    private void loadProfile() throws JSONException {
        ((EditText) activity.findViewById(ViewIds.randomCountInput)).setText(Integer.toString(profile.getInt("RandomCount")));
    }

    @Override
    public void display(boolean loadedFromStorage) {

        // Both flags are reset on every display so that state from an earlier save cannot close
        // the screen early.
        saveRequested = false;
        saveDone = false;

        // The layout has to be set before the findViewById calls below, because every view is
        // looked up in the newly inflated content.
        activity.setContentView(LayoutIds.settings);

        ScreenRefreshBackPanel panel;

        setupOrientation();
        setupTheme();

        final View view = activity.findViewById(ViewIds.settingsRoot);

        BitmapUtils.applyTypeface(activity.getBoldCondensedTypeface(), view,
                ViewIds.titleGeneral, ViewIds.titleNotifications, ViewIds.titleWarReports);
        BitmapUtils.applyTypeface(activity.getCondensedTypeface(), view,
                ViewIds.labelOrientation, ViewIds.labelStartScreen, ViewIds.labelRandomCount,
                ViewIds.labelEndMoveConfirm, ViewIds.labelNewGames, ViewIds.labelInGameMessages, ViewIds.labelFrequency,
                ViewIds.labelNotificationSound, ViewIds.labelGameSound, ViewIds.labelWarReport,
                ViewIds.labelWarReportBot, ViewIds.labelMinRanking, ViewIds.labelTips);

        randomCountInput = (EditText) activity.findViewById(ViewIds.randomCountInput);

        // Back closes the screen without saving, while refresh runs saveSettings, which closes the
        // screen only after both halves complete.
        panel = (ScreenRefreshBackPanel) activity.findViewById(ViewIds.refreshBackPanel);
        panel.setBackClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.popScreens(1);
                    }
                });

        panel.setRefreshListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSettings();
            }
        });

        final View top = panel.findViewById(ViewIds.panelHeader);
        if (top != null) {
            top.setBackgroundResource(ResourceIds.settingsHeaderBackground);
        }

        // Each control is loaded from the AppState field that saveSettings later writes it back
        // to. For example, sound holds endMoveConfirm and scrollSpeed holds
        // showWarReportMinRanking.
        sound = (CheckBox) activity.findViewById(ViewIds.endMoveConfirmCheck);
        sound.setChecked(AppState.endMoveConfirm);
        music = (CheckBox) activity.findViewById(ViewIds.newGamesNotifyCheck);
        music.setChecked(AppState.notifyAboutNewGames);
        tutorial = (CheckBox) activity.findViewById(ViewIds.inGameMessagesNotifyCheck);
        tutorial.setChecked(AppState.notifyAboutInGameMessages);
        vibration = (CheckBox) activity.findViewById(ViewIds.warReportCheck);
        vibration.setChecked(AppState.showWarReport);
        shadows = (CheckBox) activity.findViewById(ViewIds.warReportBotCheck);
        shadows.setChecked(AppState.showWarReportBot);
        scrollSpeed = (EditText) activity.findViewById(ViewIds.warReportMinRankingInput);
        scrollSpeed.setText(Integer.toString(AppState.showWarReportMinRanking));
        limit = (EditText) activity.findViewById(ViewIds.notificationFrequencyInput);
        limit.setText(Integer.toString(AppState.notificationFrequency));
        notifications = (CheckBox) activity.findViewById(ViewIds.notificationSoundCheck);
        notifications.setChecked(AppState.playNotificationSound);
        autoSave = (CheckBox) activity.findViewById(ViewIds.gameSoundCheck);
        autoSave.setChecked(AppState.gameSound);
        highlight = (CheckBox) activity.findViewById(ViewIds.avoidCutoutCheck);
        highlight.setChecked(AppState.avoidDisplayCutout);
        hints = (CheckBox) activity.findViewById(ViewIds.showTipsCheck);
        hints.setChecked(AppState.showTips);

        // The profile reply fills RandomCount and then runs any pending action, even when parsing
        // threw a JSONException.
        GameApi.getProfile(
                new Sink() {
                    @Override
                    public void accept(Object item) {
                        handleResponse((JSONObject) item);
                    }

                    public void handleResponse(JSONObject result) {
                        try {
                            profile = result
                                    .getJSONObject("Profile");
                            loadProfile();
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }

                        runPendingAction();
                    }
                }, this);
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public boolean allowsBack() {
        return true;
    }

}
