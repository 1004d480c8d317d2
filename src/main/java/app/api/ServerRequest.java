/*
 * Posts a JSON body to the game server and turns the reply into UI actions and a callback.
 * sendRequest shows a progress dialog when called on the main thread and queues a Volley request
 * on one process-wide queue. Success and failure both go to handleResponse, except that a set
 * listener takes over failures. handleResponse hides the dialog, acts on an Error code, opens
 * in-game messages and queues achievement dialogs. It then passes the JSON to the callback only
 * while the expected screen is current. GradientSpan is a separate text style.
 */
package app.api;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.Looper;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.util.Log;

import app.screens.BaseScreen;
import app.screens.DialogHelper;
import app.screens.DialogProvider;
import app.screens.GameResultDialog;
import app.screens.InGameMessagesScreen;
import app.screens.LoginScreen;
import app.ui.SpriteDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import com.online.strategium.MainActivity;

import java.nio.charset.Charset;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerRequest implements Cloneable {
    /**
     * Screen that must still be current for the callback to run; null means any screen.
     */
    private final BaseScreen expectedScreen;
    private ProgressDialog progressDialog;
    /**
     * Created once from the application context and shared by every instance.
     */
    private static RequestQueue sharedQueue;
    private RequestQueue requestQueue;
    private MainActivity activity;
    /**
     * True only when showProgress actually showed the dialog, so handleResponse hides only what
     * was shown.
     */
    private boolean dialogShown;
    private Sink callback;
    /**
     * When set, receives failed requests wrapped in a MessageEnvelope in place of the normal error
     * handling.
     */
    private Sink listener;

    public ServerRequest(Sink callback, ProgressDialog progressDialog, Context context, BaseScreen expectedScreen) {
        this(callback, progressDialog, context, expectedScreen, null);
    }

    /**
     * Returns the first name that does not equal the current login, ignoring case. Returns
     * "Unknown" when the array is null or holds only that login.
     */
    private String pickOpponentName(JSONArray names) {
        if (names != null) {
            for (int i1 = 0; i1 < names.length(); i1++) {
                String opponentName = names.optString(i1);
                if (!opponentName.equalsIgnoreCase(AppState.login)) {
                    return opponentName;
                }
            }

        }

        return "Unknown";
    }

    /**
     * Returning false stops handleResponse before any further handling, which happens only when
     * there is no MainActivity. Every code, including unknown ones, returns true, so in-game
     * messages and the callback still follow.
     */
    private boolean handleErrorCode(int errorCode, String errorMessage, JSONObject responseJson) {

        if (activity == null) {
            return false;
        }

        switch (errorCode) {
            // Session expired: return to the login screen, then show the reason.
            case 1: {
                activity.popToScreen(LoginScreen.class);
                DialogHelper.showIntDialog(activity, Strings.sessionExpiredMessage, Strings.errorTitle, null);
                return true;
            }

            // Codes 2 and 5 show the same dialog; a missing message leaves only the fixed prefix.
            case 2: {
                String errorText = errorMessage == null ? "" : errorMessage;
                DialogHelper.showTextDialog(activity, "Server rejected your move: " + errorText, activity.getString(Strings.errorTitle), null);
                return true;
            }

            // Codes 3 and 4 both lead to the game result dialog, with the code passed on.
            case 3: {
                showGameOver(responseJson, errorCode);
                return true;
            }

            case 4: {
                showGameOver(responseJson, errorCode);
                return true;
            }

            case 5: {
                String errorText2 = errorMessage == null ? "" : errorMessage;
                DialogHelper.showTextDialog(activity, "Server rejected your move: " + errorText2, activity.getString(Strings.errorTitle), null);
                return true;
            }

            default: {
                return true;
            }

        }
    }

    private void showResultDialog(String login, String opponent, String round, String winner, int resultCode, String gameName, int sound) {
        GameResultDialog dialog = new GameResultDialog(activity, sound);
        dialog.populate(login, opponent, round, winner, resultCode, gameName);
        dialog.show();
    }

    private void showGameOver(JSONObject response, int resultCode) {
        // Points are rounded to two decimals: 3.14159 becomes 314.159, rounds to 314, then becomes
        // 3.14. A missing field gives 0.0.
        double points = Math.round(100*response.optDouble("Points", 0)) / 100d;
        String roundNumber = response.optString("Round", "0");
        String loser = pickOpponentName(response.optJSONArray("Opponents"));
        JSONObject gameObj = response.optJSONObject("game");
        int gameId = response.optInt("GameId", 0);
        // Without a game object the final screen counts as not shown, so the dialog appears.
        boolean isFinal = gameObj != null ? gameObj.optBoolean("IsFinalScreenShown") : false;
        String round = response.optString("MapName");

          if(!isFinal) {
              showResultDialog(AppState.login, loser, roundNumber, Double.toString(points), gameId, round, resultCode);
          }

    }

    /**
     * Returns a shallow copy that shares the queue, dialog, callback and activity but has its own
     * listener. The original keeps its listener.
     */
    public ServerRequest withListener(Sink listener) {
        Object obj = null;
        try {
            obj = super.clone();
            ((ServerRequest) obj).listener = listener;
        }
        catch(CloneNotSupportedException e) {
            e.printStackTrace();
        }

        return (ServerRequest)obj;
    }

    public RequestQueue sendRequest(String endpoint, JSONObject payload) {
        this.showProgress();

        try {
            final String apiUrl = AppState.apiServerUrl + endpoint;
            // Method 1 is Volley's POST.
            Request request = new JsonObjectRequest(1, apiUrl, payload, new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    this.handleJson(((JSONObject) response));
                }

                public void handleJson(JSONObject json) {
                    ServerRequest.this.handleResponse(json);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // The listener receives this request, its payload and its callback, and
                    // handles the failure itself. handleResponse is not run, so hiding the
                    // progress dialog and showing the error toast are left to the listener.
                    if(ServerRequest.this.listener != null) {
                        MessageEnvelope msg = new MessageEnvelope();
                        msg.target = ServerRequest.this;
                        msg.payload = payload;
                        msg.callback = ServerRequest.this.callback;
                        ServerRequest.this.listener.accept(msg);
                        return;
                    }

                    // The server's error body, decoded as UTF-8, is logged when present; otherwise
                    // the network time and the error message are logged.
                    if(error.networkResponse != null && error.networkResponse.data != null) {
                        Log.d("Strategium", new String(error.networkResponse.data, Charset.forName("utf-8")));
                    } else {
                        Log.d("Strategium", "Error, network response is null");
                        Log.d("Strategium", "Network time is " + error.getNetworkTimeMs());
                        String errorMsg = error.getMessage();
                        if(errorMsg != null) {
                            Log.d("Strategium", errorMsg);
                        }
                    }

                    // null tells handleResponse that the request failed.
                    ServerRequest.this.handleResponse(null);
                }
            });
            // A 15 second timeout, up to 2 retries, and a backoff multiplier of 1, so the timeout
            // does not grow between retries.
            request.setRetryPolicy(new DefaultRetryPolicy(15000, 2, 1f));
            this.requestQueue.add(request);
        }
        catch(Exception ex) {
        }

        // An exception while building the request is swallowed, and the shared queue is returned
        // in either case.
        return this.requestQueue;
    }

    public MainActivity getActivity() {
        return this.activity;
    }

    protected void handleResponse(JSONObject json) {
        // Pairs with showProgress: the dialog is hidden only if this request showed it.
        if(this.progressDialog != null && this.dialogShown) {
            GameApi.hideLoading(this.progressDialog);
        }

        if(json != null) {
            try {
                String errorMessage = json.has("ErrorMessage") ? json.getString("ErrorMessage") : null;

                if(json.has("Error")) {
                    // Error handling runs before anything else. A JSON parse failure here is
                    // printed, and processing continues.
                    if(!this.handleErrorCode(json.getInt("Error"), errorMessage, json)) {
                        return;
                    }
                }
            }
            catch(JSONException ex) {
                ex.printStackTrace();
            }
        }

        if(json != null) {
            // The messages screen receives the full JSON and this request's callback.
            if(json.has("InGameMessages")) {
                try {
                    InGameMessagesScreen messagesScreen = new InGameMessagesScreen(this.activity);
                    messagesScreen.setCallback(this.callback);
                    messagesScreen.setData(json);
                    this.activity.pushScreen(messagesScreen);
                }
                catch(Exception ex) {
                    Log.e("Strategium", "InGameMessages");
                    ex.printStackTrace();
                }
            }

            if(json.has("AchievementNotification") && this.activity != null) {
                this.activity.enqueueDialog(new DialogProvider() {
                    @Override
                    public Dialog getDialog() {
                        // The dialog is built only when getDialog is called, reading
                        // AchievementIndex from the notification at that time.
                        JSONObject notification = json.optJSONObject("AchievementNotification");
                        return new SpriteDialog(ServerRequest.this.activity, notification.optInt("AchievementIndex"));
                    }
                });
            }
        }

        // A null reply means the request failed: only a toast is shown and the callback is not
        // run.
        if(json == null) {
            if(this.activity != null) {
                BitmapUtils.showToast(this.activity.getString(Strings.networkErrorMessage), this.activity);
            }
        }
        // Results are delivered only while the expected screen (if any) is current.
        else if(this.callback != null && (this.expectedScreen != null
                && this.activity.getCurrentScreen() == this.expectedScreen
                || this.expectedScreen == null)) {
            try {
                this.callback.accept(json);
            }
            catch(Exception ex) {
                Log.e("Strategium", "Network execution result");
                ex.printStackTrace();
            }
        }
    }

    protected void showProgress() {
        // The dialog is shown only on the main thread. Elsewhere nothing is shown and dialogShown
        // stays false.
        if(this.progressDialog != null && Looper.getMainLooper().getThread() == Thread.currentThread()) {
            this.progressDialog.show();
            GameApi.beginLoading();
            this.dialogShown = true;
        }
    }

    /**
     * onSuccess receives the reply JSON. The context is kept as the activity only when it is a
     * MainActivity; otherwise activity stays null and replies that carry an Error field are
     * dropped.
     */
    public ServerRequest(Sink onSuccess, ProgressDialog dialog, Context context, BaseScreen expected, Sink listener) {
        super();
        this.callback = onSuccess;
        this.progressDialog = dialog;
        this.listener = listener;

        if(context instanceof MainActivity) {
            this.activity = ((MainActivity)context);
        }

        this.expectedScreen = expected;
        this.requestQueue = getSharedQueue(context);

    }

    /**
     * Synchronized so that concurrent first calls build only one queue. Using the application
     * context keeps the queue from holding an activity.
     */
    private static synchronized RequestQueue getSharedQueue(Context context) {
        if (sharedQueue == null) {
            sharedQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return sharedQueue;
    }

    /**
     * Text style that fills characters with a vertical linear gradient from startColor at y 0 to
     * endColor at y equal to height.
     */
    public static class GradientSpan extends CharacterStyle {
        private int endColor;
        private int height;
        private int startColor;

        public GradientSpan(int startColor, int endColor, int height) {
            super();
            this.startColor = startColor;
            this.endColor = endColor;
            // Heights below 50 are raised to 50, so a height of 20 draws the gradient over 50
            // pixels.
            this.height = Math.max(height, 50);
        }

        @Override
        public CharacterStyle getUnderlying() {
            return this;
        }

        @Override
        public void updateDrawState(TextPaint paint) {
            // A new shader is built on each call, and MIRROR repeats the gradient back and forth
            // beyond height.
            paint.setShader(new LinearGradient(0f, 0f, 0f, (float) this.height, this.startColor, this.endColor, Shader.TileMode.MIRROR));
        }
    }

}
