/*
 * Logs a user in with stored or typed credentials and routes to the game, error or tutorial
 * screen. display fills the fields from AppState, wires the register, language and Enter-key
 * handlers, and may start a login automatically. attemptLogin sends the request, and its response
 * either pushes the error screen or goes to completeLogin, which copies the profile into AppState,
 * restarts notifications, queues a prize dialog if one is present and then calls confirmThenRun.
 * setScreens must supply the game and error screens before a response arrives, since both are
 * pushed without null checks.
 */
package app.screens;

import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.online.strategium.MainActivity;

import java.util.Locale;
import java.util.UUID;

import app.api.GameApi;
import app.api.AppState;
import app.api.LayoutIds;
import app.api.PushRegistrar;
import app.api.ResourceIds2;
import app.api.Sink;
import app.api.Strings;
import app.api.WeightedPicker;
import app.tutorial.TutorialLevel;
import app.tutorial.TutorialScreen;
import app.ui.SplashDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginScreen extends BaseScreen {

    private boolean requestPending;
    private final PushRegistrar firebase;
    private BaseScreen gameScreen;
    private BaseScreen errorScreen;

    public LoginScreen(MainActivity activity, PushRegistrar firebase) {
        super(activity);

        // Fails fast at construction, because completeLogin calls fetchFcmToken on this object
        // after every successful login.
        if (firebase == null) throw new NullPointerException("firebaseService");
        this.firebase = firebase;
    }

    private void bindControls() {

        prepareViews();

        Button button = (Button) activity.findViewById(ResourceIds2.loginLogin);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });
    }

    /**
     * Returns null when the key is absent. Each element is read as a string and parsed, so a
     * non-numeric entry throws NumberFormatException.
     */
    private static float[] parseFloatArray(JSONObject json, String key) {
        JSONArray array = json.optJSONArray(key);
        if (array != null) {
            float[] result = new float[array.length()];
            int n = array.length();
            for (int i = 0; i < n; i++) {
                result[i] = Float.parseFloat(array.optString(i));
            }
            return result;
        }
        return null;
    }

    /**
     * If the tutorial is already completed, the action runs at once. Otherwise a confirm dialog is
     * shown. Accepting pushes a TutorialScreen that leads on to the next screen, and falls back to
     * the action only when no level could be built. Declining marks the tutorial completed locally
     * and on the server, then runs the action without waiting for the server's reply.
     */
    private void confirmThenRun(final MainActivity activity, final Runnable action, final BaseScreen target) {
        if (AppState.tutorialCompleted) {
            if (action != null) {
                action.run();
            }
            return;
        }
        DialogHelper.showColoredDialog(activity, activity.getString(Strings.offlineTitle), activity.getString(Strings.offlineMessage), activity.getString(Strings.offlineConfirm), activity.getString(Strings.offlineCancel), new Sink() {
            @Override
            public void accept(Object o) {
                handleResponse((Boolean) o);
            }

            public void handleResponse(Boolean ok) {
                if (ok) {
                    JSONObject data = TutorialLevel.buildLevel();
                    if (data != null) {
                        // target takes precedence over the field; completeLogin passes its own
                        // gameScreen argument here.
                        BaseScreen next = target != null ? target : gameScreen;
                        activity.pushScreen(new TutorialScreen(activity, data, next));
                        return;
                    }
                    if (action != null) action.run();
                } else {
                    // Saved locally before the server call, so the local flag is set even if that
                    // request fails.
                    AppState.tutorialCompleted = true;
                    AppState.saveToActivity(activity);
                    GameApi.tutorialCompleted(AppState.login, AppState.sessionId, new Sink() {
                        @Override
                        public void accept(Object o) {
                            handleResponse((JSONObject) o);
                        }

                        public void handleResponse(JSONObject json) {
                        }
                    }, LoginScreen.this);
                    if (action != null) action.run();
                }
            }
        });
    }

    private void switchLanguage(ToggleButton button) {
        // Checked means "en" and unchecked means "ru". The choice is stored and persisted before
        // the configuration is updated and the activity is recreated.
        final String locale = button.isChecked() ? "en" : "ru";
        AppState.locale = locale;
        AppState.saveToActivity(activity);

        Locale myLocale = new Locale(locale);
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        activity.getResources().updateConfiguration(config,
                activity.getResources().getDisplayMetrics());
        activity.recreate();
    }

    @Override
    public void display(boolean clearStack) {

        activity.setContentView(LayoutIds.login);

        Typeface typeface = Typeface.createFromAsset(
                activity.getAssets(), "fonts/PFDinTextCondPro-Medium.ttf");
        ((TextView) activity.findViewById(ResourceIds2.loginServiceTitle)).setTypeface(typeface);

        EditText textLogin = (EditText) activity.findViewById(ResourceIds2.loginLoginName);
        EditText textPassword = (EditText) activity.findViewById(ResourceIds2.loginPassword);

        // Pre-fills the last saved login and password.
        textLogin.setText(AppState.login);
        textPassword.setText(AppState.password);

        activity.findViewById(ResourceIds2.loginRegister).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BaseScreen screen = new RegisterScreen(activity);
                activity.pushScreen(screen);
            }
        });

        ToggleButton languageSwitch = (ToggleButton) activity.findViewById(ResourceIds2.loginLanguage);
        if (languageSwitch != null) {
            languageSwitch.setChecked("en".equals(AppState.locale));
            languageSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switchLanguage((ToggleButton) view);
                }
            });
        }

        textPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_NULL
                        && event != null
                        && event.getAction() == KeyEvent.KEYCODE_ENTER) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });

        textPassword.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Starts a login on the key-down of Enter or D-pad center. Returning true consumes
                // the key.
                if (event.getAction() == KeyEvent.ACTION_DOWN
                        && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                        || keyCode == KeyEvent.KEYCODE_ENTER)) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });

        bindControls();

        // Logs in automatically only when the hint flag is set, the start screen is not Login, and
        // no request is pending. Otherwise the flag is cleared, so later displays do not log in
        // automatically.
        if (AppState.isHintEnabled && AppState.startScreen != AppState.Screen.Login) {
            if (!requestPending) {
                attemptLogin();
            }
        } else {
            AppState.isHintEnabled = false;
        }
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public boolean isBusy() {
        // Side effect: every busy check sets the flag again, which lets the next display start an
        // automatic login.
        AppState.isHintEnabled = true;
        return super.isBusy();
    }

    public void prepareViews() {
    }

    public void attemptLogin() {
        // Set before the request and cleared first thing in the response handler, including when
        // the response is null.
        requestPending = true;

        EditText textLogin = (EditText) activity.findViewById(ResourceIds2.loginLoginName);
        EditText textPassword = (EditText) activity.findViewById(ResourceIds2.loginPassword);

        final String login = textLogin.getText().toString().trim();
        final String password = textPassword.getText().toString();

        activity.hideKeyboard(textLogin);
        activity.hideKeyboard(textPassword);

        final String deviceId = activity.getAppDeviceId();

        // Shows a randomly picked message while the login request runs.
        GameApi.showMessage(WeightedPicker.pickRandomName(activity));
        GameApi.login(login, password, deviceId, new Sink() {

            @Override
            public void accept(Object o) {
                handleResponse((JSONObject) o);
            }

            public void handleResponse(JSONObject item) {

                requestPending = false;

                if (item != null) {
                    try {
                        // getString throws JSONException when SessionId is missing, and
                        // UUID.fromString throws IllegalArgumentException on a malformed value;
                        // both lead to the error screen.
                        final UUID sessionId = UUID.fromString(item.getString("SessionId"));
                        // An all-zero session id means the login was rejected
                        if (sessionId.getLeastSignificantBits() == 0 &&
                                sessionId.getMostSignificantBits() == 0) {
                            // Clears the stored login name but leaves the saved password
                            // untouched.
                            AppState.login = "";
                            activity.pushScreen(errorScreen);
                        } else {
                            // The runnable pushes the game screen. gameScreen is passed with it so
                            // confirmThenRun can route through the tutorial first.
                            completeLogin(item, sessionId, password, activity, new Runnable() {
                                @Override
                                public void run() {
                                    activity.pushScreen(gameScreen);
                                }
                            }, gameScreen);
                        }
                    } catch (JSONException e) {
                        activity.pushScreen(errorScreen);
                        e.printStackTrace();
                    } catch (IllegalArgumentException e) {
                        activity.pushScreen(errorScreen);
                        e.printStackTrace();
                    }

                } else {
                    activity.pushScreen(errorScreen);
                }
            }
        }, this);
    }

    /**
     * Login and UserId are required, since getString and getInt throw when they are missing. The
     * optional flags default to false and Prices to null. Everything is persisted before the
     * notification service is restarted.
     */
    public void completeLogin(JSONObject item, UUID sessionId, String password, final MainActivity activity, Runnable runnable, BaseScreen gameScreen) throws JSONException {
        AppState.login = item.getString("Login");
        AppState.sessionId = sessionId;
        AppState.password = password;
        AppState.userId = item.getInt("UserId");
        AppState.hasNewDigest = item.optBoolean("NewDigest");
        AppState.isVip = item.optBoolean("IsVip");
        AppState.prices = parseFloatArray(item, "Prices");
        AppState.isModerator = item.optBoolean("IsModerator");
        AppState.tutorialCompleted = item.optBoolean("TutorialCompleted", false);
        AppState.saveToActivity(activity);

        activity.restartNotificationService();
        activity.startNotificationService();

        // Both branches call confirmThenRun; the only difference is that a prize dialog is queued
        // first, with its text captured in a final local for the provider.
        if (item.has("PrizeMoney")) {
            final String s = item.optString("PrizeMoney");

            activity.enqueueDialog(new DialogProvider() {

                @Override
                public Dialog getDialog() {
                    return new SplashDialog(activity, s);
                }
            });

            confirmThenRun(activity, runnable, gameScreen);
        } else {
            confirmThenRun(activity, runnable, gameScreen);
        }

        // Runs after confirmThenRun returns, whichever branch it took.
        firebase.fetchFcmToken();
        activity.refreshGameView();
    }

    public void setScreens(BaseScreen gameScreen, BaseScreen errorScreen) {
        this.gameScreen = gameScreen;
        this.errorScreen = errorScreen;
    }
}
