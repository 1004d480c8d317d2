/*
 * Hosts every screen of the game client in one activity, keeping a back stack of screens, a FIFO
 * queue of screens asked for while a switch is not allowed, and a queue of dialogs that each newly
 * shown screen can open. onCreate loads preferences into AppState, builds and wires the login,
 * menu, games, setup and chat screens, shows the login screen, and then starts the Play licensing
 * check. Text commands such as "bank" or "tournament/42" are split on "/" and routed to handlers
 * that open matching screens. Window insets, display cutout padding, system bar hiding and locale
 * are reapplied on resume, focus and configuration changes.
 */
package com.online.strategium;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import com.google.android.vending.licensing.LicenseChecker;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Stack;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;

import app.api.AppState;
import app.api.DisplayCutoutHelper;
import app.api.GameApi;
import app.api.MenuLayouts;
import app.api.PushRegistrar;
import app.api.SettingsLoader;
import app.api.Sink;

import app.screens.ActivityResultListener;
import app.screens.BankScreen;
import app.screens.BaseScreen;
import app.screens.GlobalChatScreen;
import app.screens.CurrentGamesScreen;
import app.screens.DialogProvider;
import app.screens.GameSetupScreen;
import app.screens.LoginScreen;
import app.screens.MainMenuScreen;
import app.screens.MessageScreen;
import app.screens.ReplayScreen;
import app.screens.RoomInfo;
import app.screens.RoundDetailScreen;
import app.screens.RoundItem;
import app.screens.RoundListScreen;
import app.screens.ScreenFactory;

import org.json.JSONObject;

public class MainActivity extends ComponentActivity {
    static {
        System.loadLibrary("gdx");
    }

    private static final byte[] obfuscationSalt = {
        0, 0, 0, 0,
        0, 0, 0, 0,
        0, 0, 0, 0,
        0, 0, 0, 0,
        0, 0, 0, 0
    };

    /**
     * Set only by startLicenseCheck and the LicenseListener callbacks; nothing in this class reads
     * these three flags.
     */
    boolean licenseChecking;
    boolean licenseResponded;
    boolean showLicenseDialog;

    private Typeface boldCondensedTypeface;
    private Typeface condensedTypeface;
    private GlobalChatScreen overlay;
    private CurrentGamesScreen gameView;
    private LoginScreen homeScreen;
    private MainMenuScreen mainMenu;
    private ScreenFactory screenFactory;
    private Typeface regularTypeface;
    private Typeface robotoTypeface;
    private Typeface robotoMediumTypeface;
    private Typeface haginCapsTypeface;
    private BaseScreen currentScreen;
    private GameSetupScreen sidePanel;
    private PushRegistrar gameData;
    private String deviceId;
    private int lastOrientation;

    private LicenseChecker licenseChecker;
    private LicenseCheckerCallback licenseCallback;
    private Handler handler;

    /**
     * Only one listener at a time; setResultListener replaces any earlier one.
     */
    private ActivityResultListener resultListener;
    /**
     * Starts false, so a showScreen call made while a screen is showing is queued until the first
     * showScreen has finished; after that it stays true.
     */
    private boolean transitioning;

    /**
     * Run by onUserInteraction on every touch or key while set.
     */
    private Runnable touchCallback;

    /**
     * Back stack of BaseScreen objects, top being the screen last pushed; popping it empty
     * finishes the activity.
     */
    private Stack screenStack = new Stack();
    private ArrayList pendingScreens = new ArrayList();
    /**
     * Maps the first "/" segment of a command to the Sink that handles the whole split array.
     */
    private Dictionary commandHandlers = new Hashtable();
    /**
     * Dialogs wait here until a shown screen runs the pending action set in showScreen, which
     * opens the oldest one.
     */
    private ArrayDeque pendingDialogs = new ArrayDeque();
    private ArrayList configurationListeners = new ArrayList();

    /**
     * Registered at construction because activity result launchers must be registered before the
     * activity is started; the grant result is not acted on.
     */
    private final ActivityResultLauncher permissionLauncher =
        registerForActivityResult(new ActivityResultContracts.RequestPermission(), (granted) -> granted.getClass());

    private void requestNotificationPermission() {
        // Runtime permission for posting notifications exists only from API 33, so older devices
        // skip the request.
        if (Build.VERSION.SDK_INT >= 33) {
            if (ContextCompat.checkSelfPermission(this, "android.permission.POST_NOTIFICATIONS") != 0) {
                this.permissionLauncher.launch("android.permission.POST_NOTIFICATIONS");
            }
        }
    }

    /**
     * Guards against registering the handlers twice if this runs again on the same instance.
     */
    private void initCommandsIfEmpty() {
        if (this.commandHandlers.size() == 0) {
            registerCommands();
        }
    }

    private void registerCommands() {
        // Handles "replay/<id>": asks GameApi for the last-move replay of game id, then pushes a
        // ReplayScreen built from the JSON reply.
        this.commandHandlers.put("replay", new Sink() {
            @Override
            public void accept(Object payload) {
                handle((String[]) payload);
            }

            public void handle(String[] payload) {
                // Requires a numeric second segment; "replay" alone or "replay/x" throws here.
                int id = Integer.parseInt(payload[1]);
                GameApi.getLastMoveReplay(AppState.login, AppState.sessionId, -1, id, true, new Sink() {
                    @Override
                    public void accept(Object response) {
                        handle((JSONObject) response);
                    }

                    public void handle(JSONObject response) {
                        ReplayScreen replay = new ReplayScreen(MainActivity.this, response, true);
                        MainActivity.this.showScreen(replay, true);
                    }
                }, MainActivity.this.getCurrentScreen());
            }
        });
        // Handles "bank" and ignores any further segments.
        this.commandHandlers.put("bank", new Sink() {
            @Override
            public void accept(Object payload) {
                handle((String[]) payload);
            }

            public void handle(String[] payload) {
                BankScreen bank = new BankScreen(MainActivity.this);
                MainActivity.this.pushScreen(bank);
            }
        });
        // Handles "arena" by opening a MessageScreen.
        this.commandHandlers.put("arena", new Sink() {
            @Override
            public void accept(Object payload) {
                handle((String[]) payload);
            }

            public void handle(String[] payload) {
                MessageScreen screen = new MessageScreen(MainActivity.this);
                MainActivity.this.pushScreen(screen);
            }
        });
        // Handles "tournament/<id>", for example "tournament/42" opens the round list of room 42.
        this.commandHandlers.put("tournament", new Sink() {
            @Override
            public void accept(Object payload) {
                handle((String[]) payload);
            }

            public void handle(String[] payload) {
                RoomInfo info = new RoomInfo();
                info.id = Integer.parseInt(payload[1]);
                RoundListScreen screen = new RoundListScreen(MainActivity.this, info);
                MainActivity.this.pushScreen(screen);
            }
        });
        // Handles "tournamentRound/<id>" by opening the detail screen of that round.
        this.commandHandlers.put("tournamentRound", new Sink() {
            @Override
            public void accept(Object payload) {
                handle((String[]) payload);
            }

            public void handle(String[] payload) {
                RoundItem round = new RoundItem();
                round.id = Integer.parseInt(payload[1]);
                RoundDetailScreen detail = new RoundDetailScreen(MainActivity.this, round);
                MainActivity.this.pushScreen(detail);
            }
        });
    }

    /**
     * Resets the dialog flag before asking the checker, so a stale result does not carry over into
     * the new check; the Re-Check button also calls this.
     */
    private void startLicenseCheck() {
        this.showLicenseDialog = false;
        this.licenseChecking = true;
        this.licenseChecker.checkAccess(this.licenseCallback);
    }

    /**
     * Each callback returns at once if the activity is finishing, so no state is touched after
     * finish; otherwise it ends the checking phase and records the outcome in the three flags.
     */
    private class LicenseListener implements LicenseCheckerCallback {
        @Override
        public void allow(int reason) {
            if (MainActivity.this.isFinishing()) {
                return;
            }
            Log.i("License", "Accepted!");
            MainActivity.this.licenseResponded = true;
            MainActivity.this.licenseChecking = false;
            MainActivity.this.showLicenseDialog = true;
        }

        @Override
        public void applicationError(int reason) {
            if (MainActivity.this.isFinishing()) {
                return;
            }
            MainActivity.this.licenseResponded = true;
            MainActivity.this.licenseChecking = false;
            MainActivity.this.showLicenseDialog = false;
        }

        @Override
        public void dontAllow(int reason) {
            if (MainActivity.this.isFinishing()) {
                return;
            }
            Log.i("License", "Denied!");
            Log.i("License", "Reason for denial: " + reason);
            MainActivity.this.licenseResponded = false;
            MainActivity.this.licenseChecking = false;
            MainActivity.this.showLicenseDialog = true;
        }
    }

    /**
     * From API 30 hides both system bar kinds through the insets controller and lets a swipe bring
     * them back for a moment; earlier versions use the legacy visibility flags.
     */
    private void hideSystemUi() {
        if (Build.VERSION.SDK_INT >= 30) {
            WindowInsetsController insetsController = getWindow().getInsetsController();
            if (insetsController != null) {
                insetsController.hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
                insetsController.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            }
            // Content fits inside the system windows only when AppState asks to avoid the display
            // cutout.
            getWindow().setDecorFitsSystemWindows(AppState.avoidDisplayCutout);
        } else {
            // 5894: immersive sticky fullscreen with hidden navigation
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(5894);
            // Reapplies the flags whenever bit 4 of the reported visibility is cleared, so the
            // bars are hidden again after the system shows them.
            decorView.setOnSystemUiVisibilityChangeListener((visibility) -> {
                if ((visibility & 4) == 0) {
                    decorView.setSystemUiVisibility(5894);
                }
            });
        }
        // Runs on every API level; applyWindowInsets itself does nothing below API 28.
        applyWindowInsets();
    }

    /**
     * Returns null when the package lookup throws, so GameApi.version can be null.
     */
    private String getAppVersion() {
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            return packageInfo.versionName;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Logs the Android ID, then builds the checker with a ServerManagedPolicy whose stored data is
     * bound to the package name and that ID, and starts a check at once.
     */
    private void initLicensing() {
        String droidId = Settings.Secure.getString(getContentResolver(), "android_id");
        Log.i("Device Id", droidId);
        this.handler = new Handler();
        this.licenseCallback = new LicenseListener();
        this.licenseChecker = new LicenseChecker(
            this,
            new ServerManagedPolicy(this, new AESObfuscator(obfuscationSalt, getPackageName(), droidId)),
            "YOUR_BASE64_LICENSE_PUBLIC_KEY");
        startLicenseCheck();
    }

    private void loadDeviceId() {
        String droidId = Settings.Secure.getString(getContentResolver(), "android_id");
        // Falls back to the hardware serial when the secure setting is missing or empty.
        if (droidId == null || droidId.length() == 0) {
            droidId = Build.SERIAL;
        }
        this.deviceId = droidId;
    }

    private void setupFullscreen() {
        // Must run before any content view is set, which holds because onCreate calls this before
        // the first screen is shown.
        requestWindowFeature(1);
        getWindow().setFlags(1024, 1024);
    }

    /**
     * The dialog opens only when a later shown screen runs its pending action, one dialog per run.
     */
    public void enqueueDialog(DialogProvider dialog) {
        this.pendingDialogs.add(dialog);
    }

    /**
     * Applies the cutout mode chosen by AppState.avoidDisplayCutout and installs a listener that
     * pads the decor view by the cutout's safe insets, or by zero when not avoiding it or when
     * there is no cutout.
     */
    public void applyWindowInsets() {
        if (Build.VERSION.SDK_INT >= 28) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            int cutoutMode = AppState.avoidDisplayCutout ? 2 : 1;
            DisplayCutoutHelper.setCutoutMode(lp, cutoutMode);
            getWindow().setAttributes(lp);
            View decorView = getWindow().getDecorView();
            decorView.setBackgroundColor(AppState.avoidDisplayCutout ? -16777216 : 0);
            // The listener reads AppState each time insets arrive, so a changed setting takes
            // effect on the next inset pass.
            decorView.setOnApplyWindowInsetsListener((view, insets) -> {
                if (AppState.avoidDisplayCutout && Build.VERSION.SDK_INT >= 28) {
                    DisplayCutout cutout = insets.getDisplayCutout();
                    if (cutout != null) {
                        view.setPadding(cutout.getSafeInsetLeft(), cutout.getSafeInsetTop(), cutout.getSafeInsetRight(), cutout.getSafeInsetBottom());
                    } else {
                        view.setPadding(0, 0, 0, 0);
                    }
                } else {
                    view.setPadding(0, 0, 0, 0);
                }
                return insets;
            });
            // Forces an inset pass now so the new padding applies without waiting for a layout
            // change.
            decorView.requestApplyInsets();
        }
    }

    public void addConfigurationListener(Runnable listener) {
        this.configurationListeners.add(listener);
    }

    /**
     * Does nothing before onCreate has built the games screen.
     */
    public void refreshGameView() {
        if (this.gameView != null) {
            this.gameView.clearGames();
        }
    }

    public void removeConfigurationListener(Runnable listener) {
        this.configurationListeners.remove(listener);
    }

    /**
     * Lazy: loads the ID on first call if onCreate has not already done so.
     */
    public String getAppDeviceId() {
        if (this.deviceId == null) {
            loadDeviceId();
        }
        return this.deviceId;
    }

    /**
     * The Roboto getters and this one load their font from assets on first use and reuse it after;
     * the two condensed faces are null until onCreate.
     */
    public Typeface getHaginCapsTypeface() {
        if (this.haginCapsTypeface == null) {
            this.haginCapsTypeface = Typeface.createFromAsset(getAssets(), "fonts/HaginCapsMedium.ttf");
        }
        return this.haginCapsTypeface;
    }

    public LoginScreen getHomeScreen() {
        return this.homeScreen;
    }

    public MainMenuScreen getMainMenu() {
        return this.mainMenu;
    }

    /**
     * Created on first use; it builds the screens the quote page opens.
     */
    public ScreenFactory getScreenFactory() {
        if (this.screenFactory == null) {
            this.screenFactory = new ScreenFactory(this);
        }
        return this.screenFactory;
    }

    /**
     * Returns the screen just below the top of the back stack, or null with fewer than two
     * entries; for a stack of login, menu, bank it returns menu.
     */
    public BaseScreen getPreviousScreen() {
        int size = this.screenStack.size();
        if (size < 2) {
            return null;
        }
        return (BaseScreen) this.screenStack.elementAt(size - 2);
    }

    public Typeface getRobotoTypeface() {
        if (this.robotoTypeface == null) {
            this.robotoTypeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
        }
        return this.robotoTypeface;
    }

    public Typeface getCondensedTypeface() {
        return this.condensedTypeface;
    }

    public Typeface getBoldCondensedTypeface() {
        return this.boldCondensedTypeface;
    }

    public Typeface getRobotoMediumTypeface() {
        if (this.robotoMediumTypeface == null) {
            this.robotoMediumTypeface = Typeface.createFromAsset(getAssets(), "fonts/RobotoMedium.ttf");
        }
        return this.robotoMediumTypeface;
    }

    public BaseScreen getCurrentScreen() {
        return this.currentScreen;
    }

    /**
     * Runs on the UI thread: pauses the current screen, pops numScreens entries, then shows the
     * new top without pushing it again, or finishes when the stack is empty. Popping more entries
     * than the stack holds throws EmptyStackException.
     */
    public void popScreens(final int numScreens) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (numScreens <= 0) {
                    return;
                }
                currentScreen.onPause();
                for (int i = 0; i < numScreens; i++) {
                    screenStack.pop();
                }
                if (screenStack.empty()) {
                    finish();
                    return;
                }
                showScreen((BaseScreen) screenStack.peek(), false);
            }
        });
    }

    /**
     * Matches by exact class, not by subclass. Pops entries until the top is of screenClass and
     * shows it without pushing; if none matches the stack is emptied and the activity finishes.
     */
    public void popToScreen(final Class screenClass) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (currentScreen.getClass() == screenClass) {
                    return;
                }
                currentScreen.onPause();
                while (screenStack.size() > 0) {
                    BaseScreen screen = (BaseScreen) screenStack.peek();
                    if (screen.getClass() == screenClass) {
                        showScreen(screen, false);
                        return;
                    }
                    screenStack.pop();
                }
                finish();
            }
        });
    }

    /**
     * Splits on "/" and passes the whole array to the handler keyed by the first segment; unknown
     * keys are ignored. split never returns null or an empty array here, so the guard does not
     * trigger.
     */
    public void dispatchCommand(String command) {
        String[] parts = command.split("/");
        if (parts == null || parts.length <= 0) {
            return;
        }
        String key = parts[0];
        Sink sink = (Sink) this.commandHandlers.get(key);
        if (sink != null) {
            sink.accept(parts);
        }
    }

    /**
     * Loads preferences before the context exists so AppState.locale is known, then wraps the base
     * context in a configuration with that locale, so resources resolve in the chosen language
     * from the first lookup.
     */
    protected void attachBaseContext(Context newBase) {
        new SettingsLoader().loadPreferencesFrom(newBase);
        Locale locale = new Locale(AppState.locale);
        Locale.setDefault(locale);
        Configuration config = new Configuration(newBase.getResources().getConfiguration());
        config.setLocale(locale);
        Context newContext = newBase.createConfigurationContext(config);
        super.attachBaseContext(newContext);
    }

    public void hideKeyboard(EditText view) {
        InputMethodManager imm = (InputMethodManager) getSystemService("input_method");
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Inflates without a parent. If the display is physically wider than tall while the
     * configuration still reports portrait, the configuration is first rewritten to landscape with
     * width and height swapped, so layout resources are picked for the real shape.
     */
    public View inflateLayout(int layoutResId) {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        boolean isLandscape = metrics.widthPixels > metrics.heightPixels;
        boolean isOrientationLandscape = getResources().getConfiguration().orientation == 2;
        if (isLandscape && !isOrientationLandscape) {
            Configuration cfg = getResources().getConfiguration();
            Configuration newCfg = new Configuration(cfg);
            newCfg.orientation = 2;
            int width = newCfg.screenWidthDp;
            int height = newCfg.screenHeightDp;
            // For example screenWidthDp 400 and screenHeightDp 800 become 800 and 400.
            newCfg.screenWidthDp = Math.max(width, height);
            newCfg.screenHeightDp = Math.min(width, height);
            getResources().updateConfiguration(newCfg, getResources().getDisplayMetrics());
            LayoutInflater inflater = getLayoutInflater();
            return inflater.inflate(layoutResId, (ViewGroup) null);
        }
        LayoutInflater inflater = getLayoutInflater();
        return inflater.inflate(layoutResId, (ViewGroup) null);
    }

    public void refreshSystemUi() {
        hideSystemUi();
    }

    /**
     * Clears only when the given callback is the one installed, so an older owner cannot remove a
     * newer callback.
     */
    public void clearTouchCallback(Runnable callback) {
        if (this.touchCallback == callback) {
            this.touchCallback = null;
        }
    }

    /**
     * Removes the top entry without pausing or showing anything; unlike popScreens it does not
     * change currentScreen.
     */
    public void popScreen() {
        this.screenStack.pop();
    }

    public void setResultListener(ActivityResultListener listener) {
        this.resultListener = listener;
    }

    public void setTouchCallback(Runnable callback) {
        this.touchCallback = callback;
    }

    public void showKeyboard(EditText view) {
        InputMethodManager imm = (InputMethodManager) getSystemService("input_method");
        imm.showSoftInput(view, 1);
    }

    /**
     * Updates both the base context and the application resources to AppState.locale, then
     * redisplays the current screen so its texts reload.
     */
    public void applyLocale() {
        Locale locale = new Locale(AppState.locale);
        Locale.setDefault(locale);

        Resources resources = getBaseContext().getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());

        Resources applicationResources = getApplicationContext().getResources();
        Configuration applicationConfiguration = new Configuration(applicationResources.getConfiguration());
        applicationConfiguration.setLocale(locale);
        applicationResources.updateConfiguration(applicationConfiguration, applicationResources.getDisplayMetrics());

        if (!this.screenStack.empty()) {
            getCurrentScreen().display(false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (this.resultListener != null) {
            this.resultListener.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the current screen reports busy; otherwise one screen is popped,
        // which finishes the activity from the last one.
        if (!this.currentScreen.isBusy()) {
            popScreens(1);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        // Only a real orientation change redisplays the current screen and notifies the
        // configuration listeners, in the order they were added.
        if (configuration.orientation != this.lastOrientation) {
            this.lastOrientation = configuration.orientation;
            if (this.currentScreen != null) {
                this.currentScreen.onPause();
                this.currentScreen.display(true);
                ArrayList listeners = this.configurationListeners;
                int size = listeners.size();
                for (int i = 0; i < size; i++) {
                    Runnable listener = (Runnable) listeners.get(i);
                    if (listener != null) {
                        listener.run();
                    }
                }
            }
        }
        super.onConfigurationChanged(configuration);
        // Runs after super on every configuration change, so AppState.locale is put back in the
        // resources.
        applyLocale();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These three faces are loaded eagerly; other Roboto faces load on first use through their
        // getters.
        this.condensedTypeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Condensed.ttf");
        this.boldCondensedTypeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-BoldCondensed.ttf");
        this.regularTypeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
        this.gameData = new PushRegistrar();
        loadDeviceId();
        requestNotificationPermission();
        GameApi.init(this);
        this.homeScreen = new LoginScreen(this, this.gameData);
        this.mainMenu = new MainMenuScreen(this);
        this.gameView = new CurrentGamesScreen(this);
        this.sidePanel = new GameSetupScreen(this);
        this.overlay = new GlobalChatScreen(this);
        // Screens are wired to each other before the first one is shown.
        this.homeScreen.setScreens(this.mainMenu, this.homeScreen);
        this.mainMenu.setMainScreens(this.sidePanel, this.gameView);
        this.mainMenu.setGlobalChatScreen(this.overlay);
        setupFullscreen();
        // Preferences must be in AppState before the inset, locale and orientation steps below,
        // since each reads AppState.
        new SettingsLoader().loadPreferences(this);
        applyWindowInsets();
        applyLocale();
        setRequestedOrientation(AppState.screenOrientation);
        GameApi.version = getAppVersion();
        // currentScreen is still null here, so the login screen is shown and pushed immediately
        // rather than queued.
        showScreen(this.homeScreen, true);
        initLicensing();
        this.lastOrientation = getResources().getConfiguration().orientation;
        initCommandsIfEmpty();
        hideSystemUi();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Modal licence dialog: Buy opens the store page and finishes, Exit finishes, Re-Check
        // starts a new check; it cannot be cancelled, and any key press finishes the activity.
        Dialog result = new AlertDialog.Builder(this).setTitle("UNLICENSED APPLICATION DIALOG TITLE").setMessage("This application is not licensed, please buy it from the play store.").setPositiveButton("Buy", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent marketIntent = new Intent("android.intent.action.VIEW", Uri.parse("http://market.android.com/details?id=" + MainActivity.this.getPackageName()));
                MainActivity.this.startActivity(marketIntent);
                MainActivity.this.finish();
            }
        }).setNegativeButton("Exit", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                MainActivity.this.finish();
            }
        }).setNeutralButton("Re-Check", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                MainActivity.this.startLicenseCheck();
            }
        }).setCancelable(false).setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                Log.i("License", "Key Listener");
                MainActivity.this.finish();
                return true;
            }
        }).create();
        return result;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(MenuLayouts.optionsMenu, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the checker's resources; it is null only if onCreate did not reach
        // initLicensing.
        if (this.licenseChecker != null) {
            this.licenseChecker.onDestroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (this.currentScreen != null) {
            this.currentScreen.onPause();
        }
        // Hints are turned back on whenever the activity leaves the foreground; onResume turns
        // them off again unless the login screen is current.
        AppState.isHintEnabled = true;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        applyLocale();
        if (this.currentScreen != null) {
            if (!(this.currentScreen instanceof LoginScreen)) {
                AppState.isHintEnabled = false;
            }
            this.currentScreen.onResume();
        }
        hideSystemUi();
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        if (this.touchCallback != null) {
            this.touchCallback.run();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            hideSystemUi();
        }
    }

    /**
     * Same as showScreen with pushing on, so the new screen can be popped back from.
     */
    public void pushScreen(BaseScreen screen) {
        showScreen(screen, true);
    }

    /**
     * Does nothing for the screen already current. Pauses the old screen, makes the new one
     * current, refreshes it and pushes it when asked, then takes the oldest queued screen, if any,
     * and shows it the same way, so queued screens appear in request order.
     */
    public void showScreen(final BaseScreen screen, boolean pushToStack) {
        if (screen == this.currentScreen) {
            return;
        }
        if (this.currentScreen != null && !this.transitioning) {
            this.pendingScreens.add(screen);
            return;
        }
        if (this.currentScreen != null) {
            this.currentScreen.onPause();
        }
        this.currentScreen = screen;
        this.transitioning = false;
        restartNotificationService();
        startNotificationService();
        // The action opens at most one queued dialog each time it runs.
        screen.setPendingAction(new Runnable() {
            @Override
            public void run() {
                if (pendingDialogs.size() > 0) {
                    ((DialogProvider) pendingDialogs.pollFirst()).getDialog().show();
                }
            }
        });
        screen.refresh();
        // Screens that report allowsBack false run the pending action at once, opening the next
        // queued dialog immediately.
        if (!screen.allowsBack()) {
            screen.runPendingAction();
        }
        this.transitioning = true;
        if (pushToStack) {
            this.screenStack.push(screen);
        }
        if (this.pendingScreens.size() > 0) {
            BaseScreen pending = (BaseScreen) this.pendingScreens.get(0);
            this.pendingScreens.remove(0);
            pushScreen(pending);
        }
        // Posted to the UI thread because queued screens and handlers can reach this from other
        // threads.
        runOnUiThread(() -> hideSystemUi());
    }

    public void startNotificationService() {
        // Does nothing unless at least one kind of notification is enabled; the bundle carries
        // login, polling frequency, enabled kinds and the sound flag.
        if (!AppState.notifyAboutNewGames && !AppState.notifyAboutInGameMessages) {
            return;
        }
        Intent service = new Intent(this, StrategiumNotificationService.class);
        Bundle bundle = new Bundle();
        bundle.putString("Login", AppState.login);
        bundle.putInt("Frequency", AppState.notificationFrequency);
        bundle.putBoolean("NotifyGames", AppState.notifyAboutNewGames);
        bundle.putBoolean("NotifyVoice", AppState.notifyAboutInGameMessages);
        bundle.putBoolean("PlaySound", AppState.playNotificationSound);
        service.putExtras(bundle);
        PendingIntent.getService(this, 0, service, PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Stops any running notification service first, then builds a pending intent with the same
     * extras as startNotificationService except the sound flag.
     */
    public void restartNotificationService() {
        stopService(new Intent(this, StrategiumNotificationService.class));
        Intent service = new Intent(this, StrategiumNotificationService.class);
        Bundle bundle = new Bundle();
        bundle.putString("Login", AppState.login);
        bundle.putInt("Frequency", AppState.notificationFrequency);
        bundle.putBoolean("NotifyGames", AppState.notifyAboutNewGames);
        bundle.putBoolean("NotifyVoice", AppState.notifyAboutInGameMessages);
        service.putExtras(bundle);
        PendingIntent.getService(this, 0, service, PendingIntent.FLAG_IMMUTABLE);
    }
}
