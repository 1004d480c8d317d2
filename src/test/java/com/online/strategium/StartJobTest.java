/*
 * Drives MainActivity under Robolectric through start-up, login, registration, language switching,
 * the main menu and its drawers, settings, the back key, session expiry and an orientation change.
 * Each test prepares accounts or saved preferences, starts the app or logs in, and then acts
 * through clicks and typing. It waits with idleUntil wherever a server reply or an animation
 * finishes later. opens walks a list of button and screen pairs from one home screen. prefs reads
 * the same "MainActivity" preference file the app writes, so tests can seed it before start and
 * check what settings saved.
 */
package com.online.strategium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.api.AppState;
import app.api.ResourceIds2;
import app.api.ViewIds;
import app.screens.BankScreen;
import app.screens.GlobalChatScreen;
import app.screens.CurrentGamesScreen;
import app.screens.GameListScreen;
import app.screens.GameSearchScreen;
import app.screens.GameSetupScreen;
import app.screens.HelpMenuScreen;
import app.screens.LoginScreen;
import app.screens.MainMenuPage;
import app.screens.MainMenuScreen;
import app.screens.MainMenuScreen2;
import app.screens.MessageScreen;
import app.screens.NewsScreen;
import app.screens.OnlinePlayersScreen;
import app.screens.ProfileScreen;
import app.screens.RankingScreen;
import app.screens.RegisterScreen;
import app.screens.SettingsScreen;
import app.screens.TitleScreen;
import app.screens.TournamentListScreen;
import app.screens.WikiScreen;

import server.Command;

/** The start, login and register, language, the main menu hub and settings. */
public class StartJobTest extends AppTestBase {

    @Test
    public void startShowsTheLoginScreenWhileTheLicenceIsRefused() {
        startApp();
        assertTrue(activity.getCurrentScreen() instanceof LoginScreen);
        assertTrue(view(ResourceIds2.loginLogin).isShown());
        // The stand-in refuses; the code only notes it and blocks nothing.
        assertFalse(activity.licenseResponded);
        // licenseChecking is false, so the check has already ended, even though it never got a
        // positive response.
        assertFalse(activity.licenseChecking);
        assertTrue(activity.showLicenseDialog);
        // showLicenseDialog is set, yet no dialog exists at this point; the flag alone does not
        // open one during start.
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void registerChecksOnTheDeviceThenOnTheServer() {
        account("taken", "secret1");
        startApp();
        click(ResourceIds2.loginRegister);
        type(ResourceIds2.loginText, "taken");
        type(ResourceIds2.passwordEdit, "secret1");
        type(ResourceIds2.passwordRepeatEdit, "secret2");
        // The checks run in a fixed order: agreement, matching passwords, password length, login
        // length, then the server. Each later step fixes only the field that failed, so each new
        // toast also proves that the earlier checks passed.
        click(ResourceIds2.registerButton);
        assertEquals("Сначала примите пользовательское соглашение.", lastToast());
        click(ResourceIds2.agreementCheckBox);
        click(ResourceIds2.registerButton);
        assertEquals("Пароли не совпадают.", lastToast());
        // The two passwords match but have four characters, so the length check fails where the
        // seven characters of "secret1" pass.
        type(ResourceIds2.passwordEdit, "abcd");
        type(ResourceIds2.passwordRepeatEdit, "abcd");
        click(ResourceIds2.registerButton);
        assertEquals("Пароль слишком короткий.", lastToast());
        type(ResourceIds2.loginText, " ab ");
        type(ResourceIds2.passwordEdit, "secret1");
        type(ResourceIds2.passwordRepeatEdit, "secret1");
        click(ResourceIds2.registerButton);
        assertEquals("Логин слишком короткий.", lastToast());
        type(ResourceIds2.loginText, "taken");
        click(ResourceIds2.registerButton);
        // The taken-login refusal comes from the server after a request, so it is awaited rather
        // than asserted. The register screen stays open.
        idleUntil("the server's refusal", () -> "Этот логин уже занят.".equals(lastToast()));
        assertTrue(activity.getCurrentScreen() instanceof RegisterScreen);
    }

    @Test
    public void aWrongPasswordKeepsTheLoginScreen() {
        account("carol", "secret1");
        startApp();
        type(ResourceIds2.loginLoginName, "carol");
        type(ResourceIds2.loginPassword, "wrong1");
        click(ResourceIds2.loginLogin);
        // The wait ends once the app has cleared the login after the server refuses it. The typed
        // name must still be in the field afterwards.
        idleUntil("the refusal", () -> "".equals(AppState.login));
        assertTrue(activity.getCurrentScreen() instanceof LoginScreen);
        assertEquals("carol", text(ResourceIds2.loginLoginName));
    }

    @Test
    public void savedLoginLogsInAtStartAndOpensTheStartScreen() {
        account("dave", "secret1");
        // commit writes synchronously, so the saved login, password and start screen are on disk
        // before startApp reads them.
        prefs().edit()
                .putString("Login", "dave").putString("Password", "secret1")
                .putInt("StartScreen", AppState.Screen.GameList.ordinal()).commit();
        AppState.isHintEnabled = true; // as a new process has it
        startApp();
        // The stored GameList ordinal makes an automatic login open CurrentGamesScreen.
        idleUntil("my games", () -> activity.getCurrentScreen() instanceof CurrentGamesScreen);
        assertEquals("dave", AppState.login);
    }

    @Test
    public void languageSwitchOnTheLoginScreen() {
        startApp();
        assertEquals("ru", locale());
        assertEquals("Войти", text(ResourceIds2.loginLogin));
        MainActivity before = activity;
        click(ResourceIds2.loginLanguage);
        // Switching language replaces the activity. The wait is for the controller to hold a new
        // instance, and the test's activity field is then pointed at it so that view and text read
        // the new window.
        idleUntil("the new activity", () -> controller.get() != before);
        activity = controller.get();
        assertEquals("en", locale());
        assertEquals("Log in", text(ResourceIds2.loginLogin));
        assertTrue(((ToggleButton) view(ResourceIds2.loginLanguage)).isChecked());
        // The chosen language is kept under "Locale", so a later start uses it.
        assertEquals("en", prefs().getString("Locale", null));
    }

    @Test
    public void mainMenuHub() {
        logIn("erin");
        assertEquals("v.1.0", text(ResourceIds2.resourceLowerT8));
        // Pairs alternate a button id and the screen it must open. Two different buttons,
        // resourceIdG and resourceIdL, both lead to SettingsScreen.
        opens(MainMenuScreen.class,
                ResourceIds2.resourceIdM, GameSetupScreen.class, ResourceIds2.resourceLowerT, CurrentGamesScreen.class,
                ResourceIds2.resourceLowerY, GlobalChatScreen.class, ResourceIds2.resourceIdH, RankingScreen.class,
                ResourceIds2.resourceIdQ, GameListScreen.class, ResourceIds2.resourceIdE, OnlinePlayersScreen.class,
                ResourceIds2.resourceLowerP, BankScreen.class, ResourceIds2.resourceIdG, SettingsScreen.class,
                ResourceIds2.resourceIdL, SettingsScreen.class, ResourceIds2.resourceIdJ, GameSearchScreen.class,
                ResourceIds2.resourceLowerO, MessageScreen.class, ResourceIds2.resourceLowerU, NewsScreen.class,
                ResourceIds2.resourceIdO, TournamentListScreen.class, ResourceIds2.resourceIdR, WikiScreen.class,
                ResourceIds2.resourceIdN, ProfileScreen.class, ResourceIds2.resourceIdA, TitleScreen.class,
                ResourceIds2.resourceIdX, MainMenuScreen2.class, ResourceIds2.resourceIdB, MainMenuPage.class,
                ResourceIds2.resourceLowerS, HelpMenuScreen.class);
    }

    @Test
    public void mainMenuDrawerAndLanguage() {
        logIn("fred");
        View drawer = view(ResourceIds2.resourceLowerC5);
        click(ResourceIds2.resourceLowerA5);
        // The item is hidden as soon as the click happens, before the slide animation runs.
        assertEquals(View.INVISIBLE, view(ResourceIds2.resourceIdY7).getVisibility());
        // One second of main-looper time lets the drawer's slide finish before its offset is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(drawer.getTranslationX() < 0);
        click(ResourceIds2.resourceLowerA5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The second click slides the drawer back to an offset of exactly zero, and the hidden
        // item shows again.
        assertEquals(0f, drawer.getTranslationX(), 0f);
        assertEquals(View.VISIBLE, view(ResourceIds2.resourceIdY7).getVisibility());

        click(ResourceIds2.resourceIdY7);
        idle();
        assertEquals("en", locale());
        // This item switches to English in place: the menu stays the current screen.
        assertTrue(activity.getCurrentScreen() instanceof MainMenuScreen);
    }

    /** The slide-out of the panel that most screens carry (here the settings'): the menu's targets. */
    @Test
    public void screenPanelDrawer() {
        logIn("fran");
        click(ResourceIds2.resourceIdL);
        click(ResourceIds2.menuToggle);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After the toggle and one second of animation, the panel sits above its resting place,
        // shown by a negative Y offset.
        assertTrue(view(ResourceIds2.menuPanel).getTranslationY() < 0);
        opens(SettingsScreen.class,
                ResourceIds2.createGameButton, GameSetupScreen.class, ResourceIds2.currentGamesButton, CurrentGamesScreen.class,
                ResourceIds2.globalChatButton, GlobalChatScreen.class, ResourceIds2.rankingButton, RankingScreen.class,
                ResourceIds2.warReportButton, GameListScreen.class, ResourceIds2.onlinePlayersButton, OnlinePlayersScreen.class,
                ResourceIds2.bankButton, BankScreen.class, ResourceIds2.replayLibraryButton, GameSearchScreen.class,
                ResourceIds2.arenaButton, MessageScreen.class, ResourceIds2.digestButton, NewsScreen.class,
                ResourceIds2.tournamentsButton, TournamentListScreen.class, ResourceIds2.wikiButton, WikiScreen.class,
                ResourceIds2.profileButton, ProfileScreen.class, ResourceIds2.titleScreenButton, TitleScreen.class);
        Object settings = activity.getCurrentScreen();
        click(ResourceIds2.profileEditorButton);
        // The profile editor opens a second SettingsScreen instance, not the one already shown;
        // the identity check tells the two apart.
        assertTrue(activity.getCurrentScreen() instanceof SettingsScreen && activity.getCurrentScreen() != settings);
    }

    @Test
    public void quotePageAndItsFactory() {
        logIn("gina");
        click(ResourceIds2.resourceIdX);
        assertFalse(text(ResourceIds2.quoteText).isEmpty());
        // The footer must begin with a dash and a space.
        assertTrue(text(ResourceIds2.quoteFooterText).startsWith("— "));
        opens(MainMenuScreen2.class, ResourceIds2.menuButton, MainMenuScreen.class, ResourceIds2.skirmishButton, GameSetupScreen.class,
                ResourceIds2.profileButton, ProfileScreen.class, ResourceIds2.statsButton, RankingScreen.class);
        click(ResourceIds2.backButton);
        // Back from the quote page goes to MainMenuScreen, not to MainMenuScreen2, where opens
        // left the test.
        idleUntil("the menu", () -> activity.getCurrentScreen() instanceof MainMenuScreen);
    }

    @Test
    public void helpMenu() {
        logIn("hank");
        click(ResourceIds2.resourceLowerS);
        opens(HelpMenuScreen.class, ResourceIds2.resourceLowerR, GlobalChatScreen.class, ResourceIds2.resourceLowerU, NewsScreen.class,
                ResourceIds2.resourceIdH, RankingScreen.class, ResourceIds2.resourceIdO, TournamentListScreen.class,
                ResourceIds2.resourceLowerO, MessageScreen.class);
        click(ResourceIds2.resourceLowerW);
        // This button starts an external view intent. getNextStartedActivity reads it without
        // launching anything.
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://community.example/game", page.getDataString());
    }

    @Test
    public void extraMenuListsVipUsers() throws Exception {
        String session = account("vera", "secret1");
        // AddSubscription with Id 1 makes vera a VIP. She is a different account from ivan, who
        // opens the list.
        server.call(Command.AddSubscription, "vera", session, new JSONObject().put("Id", 1));
        logIn("ivan");
        click(ResourceIds2.resourceIdB);
        click(ResourceIds2.usersButton);
        idleUntil("the VIP list", () -> dialogWith(ResourceIds2.usersDialogText) != null);
        Dialog dialog = dialogWith(ResourceIds2.usersDialogText);
        assertEquals("VIP-игроки", text(dialog, ResourceIds2.dialogTitle));
        // The list writes one name per line, each ending in a newline, so the one VIP gives her
        // name plus a trailing newline.
        assertEquals("vera\n", text(dialog, ResourceIds2.usersDialogText));
        dialog.findViewById(ResourceIds2.dialogDismissButton).performClick();
        // With the VIP dialog dismissed, the default dialog button opens a dialog with its own
        // title, which the next line checks.
        click(ResourceIds2.defaultDialogButton);
        assertEquals("О Strategium", text(dialogWith(ResourceIds2.dialogTitle), ResourceIds2.dialogTitle));
        opens(MainMenuPage.class, ResourceIds2.wikiButton, WikiScreen.class, ResourceIds2.menuStylerButton, GameListScreen.class,
                ResourceIds2.profileButton, ProfileScreen.class, ResourceIds2.settingsButton, SettingsScreen.class);
    }

    @Test
    public void settingsLoadEditSaveAndTakeEffect() throws Exception {
        logIn("jane");
        // The same player set it earlier from another device.
        server.call(Command.SaveProfile, "jane", AppState.sessionId.toString(), new JSONObject().put("RandomCount", "3"));
        click(ResourceIds2.resourceIdL);
        idleUntil("the profile", () -> activity.getCurrentScreen() instanceof SettingsScreen
                && text(ViewIds.randomCountInput).equals("3"));
        assertTrue(((CheckBox) view(ViewIds.newGamesNotifyCheck)).isChecked());
        // An emptied number field saves nothing, and the screen stays.
        type(ViewIds.notificationFrequencyInput, "");
        click(ResourceIds2.refreshButton);
        // The emptied number field blocks the save, so the screen does not return to the menu.
        assertTrue(activity.getCurrentScreen() instanceof SettingsScreen);
        type(ViewIds.notificationFrequencyInput, "2");
        type(ViewIds.randomCountInput, "5");
        ((Spinner) view(ViewIds.orientationSpinner)).setSelection(1);
        ((Spinner) view(ViewIds.startScreenSpinner)).setSelection(AppState.Screen.GlobalChat.ordinal());
        // Each click flips a checkbox. The notify box started checked, so one click turns it off,
        // and the saved value becomes false.
        click(ViewIds.newGamesNotifyCheck);
        click(ViewIds.notificationSoundCheck);
        click(ViewIds.avoidCutoutCheck);
        click(ResourceIds2.refreshButton);
        idleUntil("the menu", () -> activity.getCurrentScreen() instanceof MainMenuScreen);
        // The server now holds the typed random count of 5, so the save went through the server.
        assertEquals(5, server.world().account("jane").randomCount);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals(2, activity.getWindow().getAttributes().layoutInDisplayCutoutMode);
        assertEquals(AppState.Screen.GlobalChat.ordinal(), prefs().getInt("StartScreen", -1));
        // Each getBoolean default is the opposite of the expected value, so the assertion fails if
        // the setting was never written.
        assertFalse(prefs().getBoolean("NotifyAboutNewGames", true));
        assertFalse(prefs().getBoolean("PlayNotificationSound", true));
        assertTrue(prefs().getBoolean("AvoidDisplayCutout", false));
    }

    @Test
    public void backKeyOnEachScreen() {
        startApp();
        click(ResourceIds2.loginRegister);
        back();
        assertTrue(activity.getCurrentScreen() instanceof LoginScreen);
        account("kate", "secret1");
        type(ResourceIds2.loginLoginName, "kate");
        type(ResourceIds2.loginPassword, "secret1");
        click(ResourceIds2.loginLogin);
        idleUntil("the main menu", () -> activity.getCurrentScreen() instanceof MainMenuScreen);
        int[] menus = {ResourceIds2.resourceIdX, ResourceIds2.resourceIdB, ResourceIds2.resourceLowerS, ResourceIds2.resourceIdL};
        for (int id : menus) {
            // The menu's views must exist again after each back before the next button can be
            // clicked.
            idleUntil("the menu", () -> activity.findViewById(ResourceIds2.resourceIdM) != null);
            click(id);
            assertFalse(activity.getCurrentScreen() instanceof MainMenuScreen);
            back();
            assertTrue(activity.getCurrentScreen() instanceof MainMenuScreen);
        }
        back();
        // Back from the main menu returns to login, and back from login finishes the activity.
        assertTrue(activity.getCurrentScreen() instanceof LoginScreen);
        back();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anExpiredSessionReturnsToLogin() {
        logIn("liam");
        // The session expires on the server only, so the app learns of it from its next request:
        // the profile load behind the settings button.
        server.expireSessions("liam");
        click(ResourceIds2.resourceIdL);
        idleUntil("the login screen", () -> activity.getCurrentScreen() instanceof LoginScreen);
        idleUntil("the dialog", () -> dialogWith(ResourceIds2.messageText) != null);
        // The expiry message is shown in a dialog over the login screen.
        assertEquals("Сеанс истёк. Войдите снова.",
                text(dialogWith(ResourceIds2.messageText), ResourceIds2.messageText));
    }

    @Test
    public void orientationChangeRedisplaysTheScreen() {
        logIn("mike");
        View before = view(ResourceIds2.resourceIdM);
        // The device turns: the display becomes landscape, and only the orientation and screen
        // size change, which the manifest says the activity handles itself.
        RuntimeEnvironment.setQualifiers("+land");
        // The flags name only orientation and screen size, so the activity handles the change
        // itself instead of being recreated.
        controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration(),
                RuntimeEnvironment.getApplication().getResources().getDisplayMetrics(),
                ActivityInfo.CONFIG_ORIENTATION | ActivityInfo.CONFIG_SCREEN_SIZE);
        idle();
        // The same activity instance remains, still on the main menu.
        assertTrue(controller.get() == activity && activity.getCurrentScreen() instanceof MainMenuScreen);
        View after = view(ResourceIds2.resourceIdM);
        // The menu's views are rebuilt for the new orientation, so the view found before is no
        // longer the shown one.
        assertNotSame(before, after);
        click(ResourceIds2.resourceIdL);
        // Settings still load from the server after the turn, showing the value of 1 that the
        // account holds.
        idleUntil("the settings", () -> activity.getCurrentScreen() instanceof SettingsScreen
                && text(ViewIds.randomCountInput).equals("1"));
    }

    /** Clicks each button of the screen home, waits for the screen it opens, and pops back to home. */
    private void opens(Class<?> home, Object... buttonsAndScreens) {
        // The varargs alternate an Integer button id and a Class screen, so the index moves by
        // two. An odd-length list fails on the missing screen.
        for (int i = 0; i < buttonsAndScreens.length; i += 2) {
            Class<?> target = (Class<?>) buttonsAndScreens[i + 1];
            // Waiting for home before each click lets the previous popToScreen settle.
            idleUntil(home.getSimpleName(), () -> activity.getCurrentScreen().getClass() == home);
            click((Integer) buttonsAndScreens[i]);
            // The comparison is on the exact class, so a subclass of the target does not satisfy
            // it.
            idleUntil(target.getSimpleName(), () -> activity.getCurrentScreen().getClass() == target);
            if (target == WikiScreen.class) {
                // The wiki's download shows its page when it ends, whichever screen is current then.
                idleUntil("the wiki page", () -> activity.findViewById(ViewIds.wikiContainer) != null);
            }
            // Popping returns to the existing home screen rather than pushing a new one.
            activity.popToScreen(home);
        }
        // The final wait leaves the caller on home, with the last pop complete.
        idleUntil(home.getSimpleName(), () -> activity.getCurrentScreen().getClass() == home);
    }

    private void back() {
        // idle runs the work posted by the back press before the caller checks the current screen.
        activity.onBackPressed();
        idle();
    }

    private String locale() {
        // Only the first locale's language code counts, for example "ru" or "en".
        return activity.getResources().getConfiguration().getLocales().get(0).getLanguage();
    }

    private static SharedPreferences prefs() {
        // This is the same preference file the app uses for Login, Password, StartScreen, Locale
        // and the settings flags.
        return RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", Context.MODE_PRIVATE);
    }

    private static String text(Dialog dialog, int id) {
        // The view is cast to TextView; an id missing from the dialog fails here with an
        // exception.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
