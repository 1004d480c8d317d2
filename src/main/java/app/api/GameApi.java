/*
 * Builds JSON commands for the game server and hands each one to a new ServerRequest, passing the
 * caller's Sink, the shared progress dialog or null, the activity and the screen. Most methods
 * share one shape: buildRequest makes the header from a login, a session id and an ApiCommand
 * ordinal, an Arguments object is attached, and the request goes to the "User" path, while two
 * payment-related calls post flat bodies to their own paths. A JSONException while building is
 * printed and reported by calling the callback with null. init must run before any request,
 * because every ServerRequest here receives the static activity and most receive the loadingDialog
 * that init sets. Turn moves are packed into a byte array by sumMoveSizes and writeMoves and sent
 * Base64-encoded, and beginLoading, hideLoading and showMessage share loadingCount and hideAt to
 * decide when the message dialog may close.
 */
package app.api;

import android.app.ProgressDialog;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.online.strategium.MainActivity;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import app.screens.BaseScreen;
import app.screens.MapListScreen;
import app.screens.MatchCounts;
import app.screens.RankingScreen;
import app.ui.DialogUtils;

// Глобальные функции взаимодействия с игровым сервером
public abstract class GameApi {
    /**
     * Sent as the Version field by buildRequest and by login, so every header this class builds
     * carries it; the two payment-path bodies do not include it.
     */
    public static String version="0.4";

    /**
     * Sends ToggleFavorite for one game. Unlike most calls it passes null in place of
     * loadingDialog to ServerRequest, and on a JSONException the callback is invoked only if one
     * was given.
     */
    public static void toggleFavorite(int id, Sink callback, BaseScreen screen) {
        try {
            JSONObject jsonArguments = new JSONObject();
            jsonArguments.put("GameId", id);

            JSONObject json = buildRequest(ApiCommand.ToggleFavorite, AppState.login, AppState.sessionId);
            json.put("Arguments", jsonArguments);
            new ServerRequest(callback, null, activity, screen).sendRequest("User", json);
        } catch (JSONException e) {
            e.printStackTrace();
            if (callback != null) callback.accept(null);
        }
    }

    /**
     * Sends AcceptDraw for the given game with the shared loadingDialog; a null callback is
     * tolerated on the error path because of the explicit check.
     */
    public static void acceptDraw(int gameId, Sink callback, BaseScreen screen) {
        try {
            JSONObject jsonArguments = new JSONObject();
            JSONObject json = buildRequest(ApiCommand.AcceptDraw, AppState.login, AppState.sessionId);
            json.put("Arguments", jsonArguments);

            // Arguments was attached to the header before this field is added; GameId still goes
            // out because org.json's put stores the jsonArguments reference rather than a snapshot
            // of its contents, so keep filling the same object.
            jsonArguments.put("GameId", gameId);
            new ServerRequest(callback, loadingDialog, activity, screen).sendRequest("User", json);
        } catch (JSONException e) {
            e.printStackTrace();
            if (callback != null) callback.accept(null);
        }
    }

    /**
     * Packs a money top-up for one army: Money is read from army.getAttacksThisTurn(), PlayerId
     * from army.getPlayerId(), ToAdd is the caller's amount and Units is whatever
     * GameScreen.encodeUnits returns for that army. army must be non-null; a NullPointerException
     * from it is not a JSONException and so escapes this method.
     */
    public static void addMoney(int gameId, ArmyState army, int toAdd, Sink callback, BaseScreen screen) {
        try {
            JSONObject jsonArguments = new JSONObject();
            JSONObject json = buildRequest(ApiCommand.AddMoney, AppState.login, AppState.sessionId);
            json.put("Arguments", jsonArguments);

            jsonArguments.put("GameId", gameId);
            jsonArguments.put("Money", army.getAttacksThisTurn());
            jsonArguments.put("PlayerId", army.getPlayerId());
            jsonArguments.put("ToAdd", toAdd);
            jsonArguments.put("Units", GameScreen.encodeUnits(army));
            new ServerRequest(callback, loadingDialog, activity, screen).sendRequest("User", json);
        } catch (JSONException e) {
            e.printStackTrace();
            if (callback != null) callback.accept(null);
        }
    }

    /**
     * The String parameter named json is sent verbatim as the Data field, which is why the
     * outgoing request object is called json2; the Id field is taken from data.wins.
     */
    public static void addSubscription(MatchCounts data, String json, Sink callback, BaseScreen screen) {
        try {
            JSONObject jsonArguments = new JSONObject();
            JSONObject json2 = buildRequest(ApiCommand.AddSubscription, AppState.login, AppState.sessionId);
            json2.put("Arguments", jsonArguments);

            jsonArguments.put("Id", data.wins);
            jsonArguments.put("Data", json);
            new ServerRequest(callback, loadingDialog, activity, screen).sendRequest("User", json2);
        } catch (JSONException e) {
            e.printStackTrace();
            if (callback != null) callback.accept(null);
        }
    }

    /**
     * Sends AddTimeToReserve for one game without a progress dialog, since null is passed where
     * most calls pass loadingDialog.
     */
    public static void addTimeToReserve(int id, BaseScreen screen, Sink callback) {
        try {
            JSONObject jsonArguments = new JSONObject();
            JSONObject json = buildRequest(ApiCommand.AddTimeToReserve, AppState.login, AppState.sessionId);
            json.put("Arguments", jsonArguments);
            jsonArguments.put("GameId", id);
            new ServerRequest(callback, null, activity, screen).sendRequest("User", json);
        } catch (JSONException e) {
            e.printStackTrace();
            if (callback != null) callback.accept(null);
        }
    }

    /**
     * Buys a map pack by id; the current AppState.locale is sent alongside PackId.
     */
    public static void buyMapPack(int id, BaseScreen screen, Sink callback) {
        try {
            JSONObject jsonArguments = new JSONObject();
            JSONObject json = buildRequest(ApiCommand.BuyMapPack, AppState.login, AppState.sessionId);
            json.put("Arguments", jsonArguments);
            jsonArguments.put("PackId", id);
            jsonArguments.put("Locale", AppState.locale);
            new ServerRequest(callback, loadingDialog, activity, screen).sendRequest("User", json);
        } catch (JSONException e) {
            e.printStackTrace();
            if (callback != null) callback.accept(null);
        }
    }

    /**
     * Builds a flat body with no Command, SessionId or Version fields and posts it to the
     * YooKassa/CreatePayment path instead of "User". Only AppState.login identifies the user here;
     * amount is sent as a double, so for example 149.0 goes out as a JSON number, not a string.
     */
    public static void createYooKassaPayment(String type, double rublesAmount, int subscriptionItemId,
                                               int scoinsAmount, Sink callback, BaseScreen screen) {
        try {
            JSONObject json = new JSONObject();
            json.put("login", AppState.login);
            json.put("type", type);
            json.put("amount", rublesAmount);
            json.put("subscriptionItemId", subscriptionItemId);
            json.put("scoinsAmount", scoinsAmount);
            new ServerRequest(callback, loadingDialog, activity, screen).sendRequest("YooKassa/CreatePayment", json);
        } catch (JSONException e) {
            e.printStackTrace();
            if (callback != null) callback.accept(null);
        }
    }

    /**
     * Base64 flag 0 is Base64.DEFAULT on Android, so the text is padded and wrapped with line
     * terminators. An empty move list yields a zero-length array and therefore an empty string.
     */
    private static String encodeMoves(ArrayList moves) {
        byte[] encoded = encodeMoveBytes(moves);
        return Base64.encodeToString(encoded, 0);
    }

    /**
     * Sends an already built request to the "User" path and catches every Exception, not only
     * JSONException. callback must be non-null, since the catch calls it without a check.
     */
    public static void sendRequest(ServerRequest request, JSONObject json, Sink callback) {
        try {
            request.sendRequest("User", json);
        } catch (Exception e) {
            e.printStackTrace();
            callback.accept(null);
        }
    }

    /**
     * Asks for the available time of one game, passing loadingDialog.
     */
    public static void getAvailableTime(int id, Sink callback, BaseScreen screen) {
        try {
            JSONObject jsonArguments = new JSONObject();
            JSONObject json = buildRequest(ApiCommand.GetAvailableTime, AppState.login, AppState.sessionId);
            json.put("Arguments", jsonArguments);
            jsonArguments.put("GameId", id);
            new ServerRequest(callback, loadingDialog, activity, screen).sendRequest("User", json);
        } catch (JSONException e) {
            e.printStackTrace();
            if (callback != null) callback.accept(null);
        }
    }

    /**
     * Requests bank data; the only argument is AppState.locale.
     */
    public static void getBankData(Sink callback, BaseScreen screen) {
        try {
            JSONObject jsonArguments = new JSONObject();
            JSONObject json = buildRequest(ApiCommand.GetBankData, AppState.login, AppState.sessionId);
            json.put("Arguments", jsonArguments);
            jsonArguments.put("Locale", AppState.locale);
            new ServerRequest(callback, loadingDialog, activity, screen).sendRequest("User", json);
        } catch (JSONException e) {
            e.printStackTrace();
            if (callback != null) callback.accept(null);
        }
    }

    /**
     * Arguments are filled before the header is built, unlike most methods here. callback must be
     * non-null, because the catch calls it without a null check.
     */
    public static void getChatMessages(int gameId, int pageIndex, boolean isGameDiscussion, int chat, Sink callback, BaseScreen screen) {
        try {
            JSONObject jsonArgs = new JSONObject();
            jsonArgs.put("GameId", gameId);
            jsonArgs.put("Page", pageIndex);
            jsonArgs.put("IsGameDiscussion", isGameDiscussion);
            jsonArgs.put("Chat", chat);
            JSONObject json = buildRequest(ApiCommand.GetChatMessages, AppState.login, AppState.sessionId);
            json.put("Arguments", jsonArgs);
            new ServerRequest(callback, loadingDialog, activity, screen).sendRequest("User", json);
        } catch (JSONException e) {
            e.printStackTrace();
            callback.accept(null);
        }
    }

    /**
     * The caller's callback is passed both as the main callback and, through the wrapper below, as
     * the fifth ServerRequest argument.
     */
    public static void getCurrentWikiVersion(BaseScreen screen, Sink callback) {
        try {
            JSONObject jsonArguments = new JSONObject();
            JSONObject json = buildRequest(ApiCommand.GetCurrentWikiVersion, AppState.login, AppState.sessionId);
            json.put("Arguments", jsonArguments);
            // The wrapper Sink given as the fifth argument casts whatever it receives to
            // MessageEnvelope; anything else raises ClassCastException inside accept.
            new ServerRequest(callback, loadingDialog, activity, screen, new Sink() {
                @Override
                public void accept(Object o) {
                    handle((MessageEnvelope) o);
                }

                // Ignores the message content and signals the caller with null, so on this path
                // the caller learns only that the call finished.
                public void handle(MessageEnvelope message) {
                    if (callback != null)callback.accept(null);
                }
            }).sendRequest("User", json);
        } catch (JSONException e) {
            e.printStackTrace();
            if (callback != null) callback.accept(null);
        }

    }

    /**
     * Sends the GameInfo command, which differs from GetGame used by getGame.
     */
    public static void getGameInfo(int id, Sink callback, BaseScreen screen) {
        try {
            JSONObject jsonArguments = new JSONObject();
            JSONObject json = buildRequest(ApiCommand.GameInfo, AppState.login, AppState.sessionId);
            json.put("Arguments", jsonArguments);
            jsonArguments.put("GameId", id);
            new ServerRequest(callback, loadingDialog, activity, screen).sendRequest("User", json);
        } catch (JSONException e) {
            e.printStackTrace();
            if (callback != null) callback.accept(null);
        }

    }

    /**
     * Fetches one map pack's data; AppState.locale is sent with the pack id.
     */
    public static void getMapPackData(int packId, BaseScreen screen, Sink callback) {
        try {
            JSONObject jsonArguments = new JSONObject();
            JSONObject json = buildRequest(ApiCommand.GetMapPackData, AppState.login, AppState.sessionId);
            json.put("Arguments", jsonArguments);
            jsonArguments.put("PackId", packId);
            jsonArguments.put("Locale", AppState.locale);
            new ServerRequest(callback, loadingDialog, activity, screen).sendRequest("User", json);
        } catch (JSONException e) {
            e.printStackTrace();
            if (callback != null) callback.accept(null);
        }
    }

    /**
     * The screen parameter is typed MapListScreen but is handed to ServerRequest as a BaseScreen
     * like everywhere else; PackId and PageIndex select the page of maps.
     */
    public static void getPackMaps(int packId, int pageIndex, MapListScreen screen, Sink callback) {
        try {
            JSONObject jsonArguments = new JSONObject();
            JSONObject json = buildRequest(ApiCommand.GetPackMaps, AppState.login, AppState.sessionId);
            json.put("Arguments", jsonArguments);
            jsonArguments.put("PackId", packId);
            jsonArguments.put("PageIndex", pageIndex);
            new ServerRequest(callback, loadingDialog, activity, screen).sendRequest("User", json);
        } catch (JSONException e) {
            e.printStackTrace();
            if (callback != null) callback.accept(null);
        }
    }

    /**
     * The login parameter is the user being looked up and goes in Arguments as UserLogin, while
     * the header always carries AppState.login.
     */
    public static void getUserStats(String login, Sink callback, BaseScreen screen) {
        try {
            JSONObject jsonArguments = new JSONObject();
            JSONObject json = buildRequest(ApiCommand.GetUserStats, AppState.login, AppState.sessionId);
            json.put("Arguments", jsonArguments);
            jsonArguments.put("UserLogin", login);
            new ServerRequest(callback, loadingDialog, activity, screen).sendRequest("User", json);
        } catch (JSONException e) {
            e.printStackTrace();
            if (callback != null) callback.accept(null);
        }
    }

    /**
     * Sends two logins, UserLogin and AgainstUserLogin, and passes null instead of loadingDialog,
     * so this request gets no progress dialog from this class.
     */
    public static void getResultsAgainst(String login, String loginPlayer, Sink callback, BaseScreen screen) {
        try {
            JSONObject jsonArguments = new JSONObject();
            JSONObject json = buildRequest(ApiCommand.GetResultsAgainst, AppState.login, AppState.sessionId);
            json.put("Arguments", jsonArguments);
            jsonArguments.put("UserLogin", login);
            jsonArguments.put("AgainstUserLogin", loginPlayer);
            new ServerRequest(callback, null, activity, screen).sendRequest("User", json);
        } catch (JSONException e) {
            e.printStackTrace();
            if (callback != null) callback.accept(null);
        }
    }

    /**
     * Sends GetRoundGames with the round id under the key Id.
     */
    public static void getRoundGames(int id, Sink callback, BaseScreen screen) {
        try {
            JSONObject jsonArguments = new JSONObject();
            JSONObject json = buildRequest(ApiCommand.GetRoundGames, AppState.login, AppState.sessionId);
            json.put("Arguments", jsonArguments);
            jsonArguments.put("Id", id);
            new ServerRequest(callback, loadingDialog, activity, screen).sendRequest("User", json);
        } catch (JSONException e) {
            e.printStackTrace();
            if (callback != null) callback.accept(null);
        }
    }

    /**
     * Computes the exact byte length for encodeMoveBytes by summing one byte plus getOpcode() per
     * order. Example: two orders whose getOpcode() returns 3 and 0 give (1+3) + (1+0) = 5 bytes.
     * Every element must be a UnitOrder, or the cast throws ClassCastException; an empty list
     * gives 0.
     */
    private static int sumMoveSizes(ArrayList moves) {
        int total = 0;
        int count = moves.size();
        for (int i = 0; i < count; i++) {
            UnitOrder order = (UnitOrder) moves.get(i);
            // The extra byte counted per order sits alongside the getOpcode() bytes added on the
            // next line, so an order with getOpcode() of 0 still takes one byte.
            total++;
            total += order.getOpcode();
        }
        return total;
    }

    /**
     * Sends GetTournamentDetails with the tournament id under the key Id.
     */
    public static void getTournamentDetails(int id, Sink callback, BaseScreen screen) {
        try {
            JSONObject jsonArguments = new JSONObject();
            JSONObject json = buildRequest(ApiCommand.GetTournamentDetails, AppState.login, AppState.sessionId);
            json.put("Arguments", jsonArguments);
            jsonArguments.put("Id", id);
            new ServerRequest(callback, loadingDialog, activity, screen).sendRequest("User", json);
        } catch (JSONException e) {
            e.printStackTrace();
            if (callback != null) callback.accept(null);
        }
    }

    /**
     * Requests the tournament list; the Arguments object stays empty.
     */
    public static void getTournaments(Sink callback, BaseScreen screen) {
        try {
            JSONObject jsonArguments = new JSONObject();
            JSONObject json = buildRequest(ApiCommand.GetTournaments, AppState.login, AppState.sessionId);
            json.put("Arguments", jsonArguments);
            new ServerRequest(callback, loadingDialog, activity, screen).sendRequest("User", json);
        } catch (JSONException e) {
            e.printStackTrace();
            if (callback != null) callback.accept(null);
        }
    }

    /**
     * Besides the page index, the filters ShowWarReportBot and ShowWarReportMinRanking come from
     * AppState, so changing those settings changes what this request asks for. callback must be
     * non-null on the error path.
     */
    public static void getWarReport(int pageIndex, Sink callback, BaseScreen screen) {
        try {
            JSONObject data = new JSONObject();
            JSONObject json = buildRequest(ApiCommand.GetWarReport, AppState.login, AppState.sessionId);
            json.put("Arguments", data);
            data.put("PageIndex", pageIndex);
            data.put("ShowWarReportBot", AppState.showWarReportBot);
            data.put("ShowWarReportMinRanking", AppState.showWarReportMinRanking);
            new ServerRequest(callback, loadingDialog, activity, screen).sendRequest("User", json);
        } catch (JSONException e) {
            e.printStackTrace();
            callback.accept(null);
        }
    }

    /**
     * Posts an empty JSON object to the YooKassa/GetCoinPackages path with no header fields; any
     * Exception during the send is printed and reported to the callback as null.
     */
    public static void getCoinPackages(Sink callback, BaseScreen screen) {
        try {
            JSONObject src = new JSONObject();
            new ServerRequest(callback, loadingDialog, activity, screen).sendRequest("YooKassa/GetCoinPackages", src);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) callback.accept(null);
        }
    }

    /**
     * Login and session come from the parameters rather than from AppState. invite must be
     * non-null.
     */
    public static void acceptInvite(String login, UUID sessionId, ItemGroup invite, Sink callback, BaseScreen screen) {
        // InvitationId is read from invite.count.
        try {
            JSONObject jsonArguments = new JSONObject();
            JSONObject json = buildRequest(ApiCommand.AcceptInvite, login, sessionId);
            json.put("Arguments", jsonArguments);

            jsonArguments.put("InvitationId", invite.count);
            new ServerRequest(callback, loadingDialog, activity, screen).sendRequest("User", json);
        } catch (JSONException e) {
            e.printStackTrace();
            callback.accept(null);
        }
    }

    /**
     * Two passes over the same list: sumMoveSizes sizes the array, then writeMoves fills it. The
     * list must not change between the passes, or the size and the written bytes will disagree.
     */
    private static byte[] encodeMoveBytes(ArrayList moves) {
        byte[] encoded = new byte[sumMoveSizes(moves)];
        // The array length assumes each UnitOrder.writeTo advances the position by exactly 1 +
        // getOpcode() bytes; writing more would run past the end of the array, writing less would
        // leave trailing zero bytes in the payload.
        writeMoves(encoded, moves);
        return encoded;
    }

    /**
     * The command sent is Invite, not CreateGame. PlayerCount is always 2 and Player0 is always
     * AppState.login. The login parameter goes out as GameName and isTeam as IsRandom.
     */
    public static void createGame(String mapName, int race1, String inviteLogins, int race2, String login, boolean ranked, boolean isTeam, Sink callback, BaseScreen screen, boolean bot, int botLevel) {
        // Arguments is created outside the try, but all puts are inside it, so any JSONException
        // still reaches the catch and the callback, which must be non-null.
        JSONObject jsonArguments = new JSONObject();
        try {
            JSONObject json = buildRequest(ApiCommand.Invite, AppState.login, AppState.sessionId);
            json.put("Arguments", jsonArguments);
            jsonArguments.put("PlayerCount", 2);
            jsonArguments.put("Player0", AppState.login);
            jsonArguments.put("Player1", inviteLogins);
            jsonArguments.put("Race0", race1);
            jsonArguments.put("Race1", race2);
            jsonArguments.put("Map", mapName);
            jsonArguments.put("GameName", login);
            jsonArguments.put("IsRanked", ranked);
            jsonArguments.put("IsRandom", isTeam);
            jsonArguments.put("IsBot", bot);
            // Difficulty is sent from botLevel even when bot is false.
            jsonArguments.put("Difficulty", botLevel);
            jsonArguments.put("Locale", AppState.locale);
            new ServerRequest(callback, loadingDialog, activity, screen).sendRequest("User", json);
        } catch (JSONException e) {
            e.printStackTrace();
            callback.accept(null);
        }
    }

    /**
     * Counterpart of beginLoading. The count is clamped at zero so extra calls cannot push it
     * negative; once it reaches zero the given dialog is dismissed and then the message dialog is
     * closed, either at once or after the minimum display time recorded in hideAt.
     */
    public static void hideLoading(android.app.ProgressDialog dialog) {
        loadingCount--;
        if (loadingCount < 0) loadingCount = 0;
        if (loadingCount <= 0) {
            try {
                // Any exception from dismiss is swallowed, so a null dialog or one that cannot be
                // dismissed does not stop the message dialog from being handled below.
                dialog.dismiss();
            } catch (Exception e) {}
            // Example: showMessage at 1000 ms sets hideAt to 5000; if loading ends at 2500 ms the
            // delay is 2500 ms and the dismissal is posted; if loading ends at 6000 ms the delay
            // is negative and the dialog closes immediately.
            long delay = hideAt - System.currentTimeMillis();
            if (delay > 0L) {
                // The delayed dismissal is posted to the main looper's Handler, so it runs on the
                // UI thread no matter which thread called hideLoading.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again when the timer fires: if beginLoading was called during
                        // the delay, the count is above zero and the message dialog is left open.
                        if (loadingCount > 0) return;
                        DialogHelper.dismissDialog();
                        hideAt = 0L;
                    }
                }, delay);
            } else {
                DialogHelper.dismissDialog();
                hideAt = 0L;
            }
        }
    }

    /**
     * Common header for every command except login and the YooKassa calls. The command is sent as
     * its ordinal, so the order of ApiCommand is part of the protocol. Most callers pass
     * AppState.sessionId as the session id.
     */
    private static JSONObject buildRequest(ApiCommand command, String login, UUID sessionId) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("Command", command.ordinal());
        json.put("Login", login);
        json.put("SessionId", sessionId);
        json.put("Version", GameApi.version);
        return json;
    }

    /**
     * Raises the counter that hideLoading lowers; hideLoading closes the message dialog only when
     * the count returns to zero, so each beginLoading needs a matching hideLoading for that to
     * happen.
     */
    public static void beginLoading() {
        loadingCount++;
    }

    /**
     * Same shape as acceptInvite: the caller supplies login and session, InvitationId is read from
     * invite.count, and callback must be non-null on the error path.
     */
    public static void declineInvite(String login, UUID sessionId, ItemGroup invite, Sink callback, BaseScreen screen) {
        try {
            JSONObject jsonArguments = new JSONObject();
            JSONObject json = buildRequest(ApiCommand.DeclineInvite, login, sessionId);
            json.put("Arguments", jsonArguments);
            jsonArguments.put("InvitationId", invite.count);
            new ServerRequest(callback, loadingDialog, activity, screen).sendRequest("User", json);
        } catch (JSONException e) {
            e.printStackTrace();
            callback.accept(null);
        }
    }

    /**
     * Amount is passed through as the caller's String, not converted to a number, so its format is
     * decided by the caller.
     */
    public static void placeBet(int gameId, String amount, int playerIndex, Sink callback, BaseScreen screen) {
        try {
            JSONObject jsonArguments = new JSONObject();
            JSONObject json = buildRequest(ApiCommand.PlaceABet, AppState.login, AppState.sessionId);
            json.put("Arguments", jsonArguments);
            jsonArguments.put("GameId", gameId);
            jsonArguments.put("Amount", amount);
            jsonArguments.put("PlayerIndex", playerIndex);
            new ServerRequest(callback, loadingDialog, activity, screen).sendRequest("User", json);
        } catch (JSONException e) {
            e.printStackTrace();
            if (callback != null) callback.accept(null);
        }
    }

    /**
     * The chat type travels under the key ChatType here, while getChatMessages and sendChatMessage
     * use the key Chat.
     */
    public static void removeChatMessage(int id, int chat, BaseScreen screen, Sink callback) {
        try {
            JSONObject args = new JSONObject();
            JSONObject json = buildRequest(ApiCommand.RemoveChatMessage, AppState.login, AppState.sessionId);
            json.put("Arguments", args);
            args.put("MessageId", id);
            args.put("ChatType", chat);
            new ServerRequest(callback, loadingDialog, activity, screen).sendRequest("User", json);
        } catch (JSONException e) {
            e.printStackTrace();
            if (callback != null) callback.accept(null);
        }
    }

    /**
     * Polls the outcome of a bet: requestId is a long and goes out unchanged, and no progress
     * dialog is passed.
     */
    public static void getBetResult(int gameId, long requestId, String amount, Sink callback, BaseScreen screen) {
        try {
            JSONObject jsonArguments = new JSONObject();
            JSONObject json = buildRequest(ApiCommand.GetBetResult, AppState.login, AppState.sessionId);
            json.put("Arguments", jsonArguments);
            jsonArguments.put("GameId", gameId);
            jsonArguments.put("RequestId", requestId);
            jsonArguments.put("Amount", amount);
            new ServerRequest(callback, null, activity, screen).sendRequest("User", json);
        } catch (JSONException e) {
            e.printStackTrace();
            if (callback != null) callback.accept(null);
        }
    }

    /**
     * Takes login and session id from the caller instead of AppState; callback must be non-null on
     * the error path.
     */
    public static void deleteGame(String login, UUID sessionId, int gameId, Sink callback, BaseScreen screen) {
        try {
            JSONObject jsonArguments = new JSONObject();
            JSONObject json = buildRequest(ApiCommand.DeleteGame, login, sessionId);
            json.put("Arguments", jsonArguments);
            jsonArguments.put("GameId", gameId);
            new ServerRequest(callback, loadingDialog, activity, screen).sendRequest("User", json);
        } catch (JSONException e) {
            e.printStackTrace();
            callback.accept(null);
        }
    }

    /**
     * Sends the Recon command for the given game with the shared loadingDialog.
     */
    public static void reconnect(int gameId, Sink callback, BaseScreen screen) {
        try {
            JSONObject jsonArguments = new JSONObject();
            JSONObject json = buildRequest(ApiCommand.Recon, AppState.login, AppState.sessionId);
            json.put("Arguments", jsonArguments);
            jsonArguments.put("GameId", gameId);
            new ServerRequest(callback, loadingDialog, activity, screen).sendRequest("User", json);
        } catch (JSONException e) {
            e.printStackTrace();
            if (callback != null) callback.accept(null);
        }
    }

    /**
     * The moves are encoded before the header is built, so an element that is not a UnitOrder
     * throws ClassCastException here, which the JSONException catch does not handle.
     */
    public static void endTurn(int gameId, ArrayList moves, String login, UUID sessionId, Sink callback, BaseScreen screen) {
        JSONObject jsonArguments = new JSONObject();
        try {
            jsonArguments.put("GameId", gameId);
            // The whole turn goes out as one Base64 string produced by encodeMoves from the byte
            // layout built by sumMoveSizes and writeMoves.
            jsonArguments.put("Moves", encodeMoves(moves));
            JSONObject json = buildRequest(ApiCommand.EndTurn, login, sessionId);
            json.put("Arguments", jsonArguments);
            new ServerRequest(callback, loadingDialog, activity, screen).sendRequest("User", json);
        } catch (JSONException e) {
            e.printStackTrace();
            callback.accept(null);
        }
    }

    /**
     * The header carries AppState.login, while the login being registered goes in Arguments.
     */
    public static void register(BaseScreen screen, String login, String data, String id, Sink callback) {
        try {
            JSONObject jsonArguments = new JSONObject();
            JSONObject json = buildRequest(ApiCommand.Register, AppState.login, AppState.sessionId);
            json.put("Arguments", jsonArguments);
            jsonArguments.put("Login", login);
            jsonArguments.put("Data", data);
            jsonArguments.put("id", id);
            // Build.MANUFACTURER and Build.MODEL are each read in their own try, so if either read
            // throws, the exception message is sent in its place and the request still goes out.
            try {
                jsonArguments.put("Manu", Build.MANUFACTURER);
            } catch (Exception e) {
                jsonArguments.put("Manu", e.getMessage());
            }
            try {
                jsonArguments.put("Model", Build.MODEL);
            } catch (Exception e) {
                jsonArguments.put("Model", e.getMessage());
            }
            new ServerRequest(callback, loadingDialog, activity, screen).sendRequest("User", json);
        } catch (JSONException e) {
            e.printStackTrace();
            if (callback != null) callback.accept(null);
        }
    }

    /**
     * Several values go out under keys that differ from the parameter names: teamLevel as UserId2,
     * gameName as GameId, playerCount as GameState, ranked as Asc, minPlayersBet as MinRank,
     * maxPlayersBet as MaxRank and rankedLevel as RankedState.
     */
    public static void findGames(int userId, int teamLevel, int mapId, boolean onlyFavorites, String gameName,
                                 int playerCount, boolean ranked, int sortBy, boolean showArenaOnly, int pageIndex,
                                 String searchGame, boolean excludeBot, int minPlayersBet, int maxPlayersBet,
                                 int rankedLevel, Sink callback, BaseScreen screen) {
        try {
            JSONObject jsonArgs = new JSONObject();
            jsonArgs.put("UserId", userId);
            jsonArgs.put("UserId2", teamLevel);
            jsonArgs.put("MapId", mapId);
            jsonArgs.put("GameId", gameName);
            jsonArgs.put("OnlyFavorites", onlyFavorites);
            jsonArgs.put("ExcludeBot", excludeBot);
            jsonArgs.put("GameState", playerCount);
            jsonArgs.put("Asc", ranked);
            jsonArgs.put("SortBy", sortBy);
            jsonArgs.put("ArenaOnly", showArenaOnly);
            jsonArgs.put("PageIndex", pageIndex);
            jsonArgs.put("MinRank", minPlayersBet);
            jsonArgs.put("MaxRank", maxPlayersBet);
            jsonArgs.put("RankedState", rankedLevel);
            // SearchId is omitted entirely when searchGame is null or empty, rather than sent as
            // an empty string.
            if (searchGame != null && searchGame.length() > 0) jsonArgs.put("SearchId", searchGame);
            JSONObject json = buildRequest(ApiCommand.FindGames, AppState.login, AppState.sessionId);
            json.put("Arguments", jsonArgs);
            new ServerRequest(callback, loadingDialog, activity, screen).sendRequest("User", json);
        } catch (JSONException e) {
            e.printStackTrace();
            if (callback != null) callback.accept(null);
        }
    }

    /**
     * Sends one chat message with AppState.locale; callback must be non-null, since the catch
     * calls it without a check.
     */
    public static void sendChatMessage(int gameId, String message, boolean isGameDiscussion, int chat, Sink callback, BaseScreen screen) {
        JSONObject jsonArguments = new JSONObject();
        try {
            jsonArguments.put("GameId", gameId);
            jsonArguments.put("Message", message);
            jsonArguments.put("IsGameDiscussion", isGameDiscussion);
            jsonArguments.put("Chat", chat);
            jsonArguments.put("Locale", AppState.locale);
            JSONObject json = buildRequest(ApiCommand.SendChatMessage, AppState.login, AppState.sessionId);
            json.put("Arguments", jsonArguments);
            new ServerRequest(callback, loadingDialog, activity, screen).sendRequest("User", json);
        } catch (JSONException e) {
            e.printStackTrace();
            callback.accept(null);
        }
    }

    /**
     * Keys differ from parameter names: isArena goes out as WithId, showFullList as IncludeMySelf,
     * perPage as UserMask and the boolean named json as ActiveOnly. No progress dialog is passed.
     */
    public static void getAllPlayers(boolean isArena, boolean showFullList, int page, String perPage, boolean json, Sink callback, BaseScreen screen) {
        JSONObject jsonArguments = new JSONObject();
        try {
            JSONObject json2 = buildRequest(ApiCommand.GetAllPlayers, AppState.login, AppState.sessionId);
            json2.put("Arguments", jsonArguments);
            jsonArguments.put("WithId", isArena);
            jsonArguments.put("IncludeMySelf", showFullList);
            jsonArguments.put("PageIndex", page);
            jsonArguments.put("UserMask", perPage);
            jsonArguments.put("ActiveOnly", json);
            new ServerRequest(callback, null, activity, screen).sendRequest("User", json2);
        } catch (JSONException e) {
            e.printStackTrace();
            callback.accept(null);
        }
    }

    /**
     * Fire-and-forget: callback, dialog and screen are all null, and a JSONException is only
     * printed.
     */
    public static void sendFirebaseToken(String token) {
        try {
            JSONObject arguments = new JSONObject();
            JSONObject json = buildRequest(ApiCommand.SendFirebaseToken, AppState.login, AppState.sessionId);
            json.put("Arguments", arguments);
            arguments.put("fbt", token);
            new ServerRequest(null, null, activity, null).sendRequest("User", json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests betting data for one game with the shared loadingDialog.
     */
    public static void getBetData(int gameId, Sink callback, BaseScreen screen) {
        try {
            JSONObject jsonArguments = new JSONObject();
            JSONObject json = buildRequest(ApiCommand.GetBetData, AppState.login, AppState.sessionId);
            json.put("Arguments", jsonArguments);
            jsonArguments.put("GameId", gameId);
            new ServerRequest(callback, loadingDialog, activity, screen).sendRequest("User", json);
        } catch (JSONException e) {
            e.printStackTrace();
            if (callback != null) callback.accept(null);
        }
    }

    /**
     * Writes orders in list order into the buffer sized by sumMoveSizes; each writeTo receives the
     * current offset and returns the next, so the first order starts at 0.
     */
    private static void writeMoves(byte[] buffer, ArrayList moves) {
        int position = 0;
        int count = moves.size();

        for (int i = 0; i < count; i++) {
            // If writeTo returned the same offset it was given, the next order would overwrite
            // this one's bytes.
            position = ((UnitOrder) moves.get(i)).writeTo(buffer, position);
        }
    }

    /**
     * Sends the war-report filters from AppState together with the favorites flag and page index;
     * login and session come from the caller.
     */
    public static void getCurrentGames(String login, UUID sessionId, boolean onlyFavorites, int pageIndex, Sink callback, BaseScreen screen, boolean showProgress) {
        JSONObject jsonArguments = new JSONObject();
        try {
            JSONObject json = buildRequest(ApiCommand.GetCurrentGames, login, sessionId);
            json.put("Arguments", jsonArguments);
            jsonArguments.put("ShowWarReport", AppState.showWarReport);
            jsonArguments.put("ShowWarReportBot", AppState.showWarReportBot);
            jsonArguments.put("ShowWarReportMinRakning", AppState.showWarReportMinRanking);
            jsonArguments.put("FavoritesOnly", onlyFavorites);
            jsonArguments.put("PageIndex", pageIndex);
            // showProgress selects between the shared loadingDialog and null, so background
            // refreshes can run without the dialog.
            new ServerRequest(callback, showProgress ? loadingDialog : null, activity, screen).sendRequest("User", json);
        } catch (JSONException e) {
            e.printStackTrace();
            callback.accept(null);
        }
    }

    /**
     * Sends the user's About text as given.
     */
    public static void setAbout(String about, BaseScreen screen, Sink callback) {
        try {
            JSONObject jsonArguments = new JSONObject();
            JSONObject json = buildRequest(ApiCommand.SetAbout, AppState.login, AppState.sessionId);
            json.put("Arguments", jsonArguments);
            jsonArguments.put("About", about);
            new ServerRequest(callback, loadingDialog, activity, screen).sendRequest("User", json);
        } catch (JSONException e) {
            e.printStackTrace();
            if (callback != null) callback.accept(null);
        }
    }

    /**
     * Requests the digest; the Arguments object stays empty.
     */
    public static void getDigest(Sink callback, BaseScreen screen) {
        try {
            JSONObject jsonArguments = new JSONObject();
            JSONObject json = buildRequest(ApiCommand.GetDigest, AppState.login, AppState.sessionId);
            json.put("Arguments", jsonArguments);
            new ServerRequest(callback, loadingDialog, activity, screen).sendRequest("User", json);
        } catch (JSONException e) {
            e.printStackTrace();
            if (callback != null) callback.accept(null);
        }
    }

    /**
     * Stores the activity and creates the one shared progress dialog that most requests receive;
     * calling it again replaces both.
     */
    public static void init(MainActivity mainActivity) {
        activity = mainActivity;
        loadingDialog = DialogUtils.createProgressDialog(mainActivity);
    }

    /**
     * The showProgress parameter is sent as IsSimulation and does not choose a dialog here; the
     * dialog comes from the progress parameter instead. sinkForErrors is passed to ServerRequest
     * as its fifth argument.
     */
    public static void getGame(String login, UUID sessionId, int gameId, boolean showProgress, ProgressDialog progress, Sink callback, BaseScreen screen, Sink sinkForErrors) {
        try {
            JSONObject jsonArguments = new JSONObject();
            jsonArguments.put("id", gameId);
            jsonArguments.put("IsSimulation", showProgress);
            JSONObject json = buildRequest(ApiCommand.GetGame, login, sessionId);
            json.put("Arguments", jsonArguments);
            // A null progress falls back to the shared loadingDialog, so this method never passes
            // null as the dialog.
            if (progress==null) progress=loadingDialog;
            new ServerRequest(callback, progress, activity, screen,sinkForErrors).sendRequest("User", json);
        } catch (JSONException e) {
            e.printStackTrace();
            callback.accept(null);
        }
    }

    /**
     * A non-empty message is shown and hideAt is set 4000 ms ahead, which makes hideLoading keep
     * it visible at least that long. A null or empty message closes the dialog at once and clears
     * hideAt.
     */
    public static void showMessage(String msg) {
        if (msg != null && !msg.isEmpty()) {
            DialogHelper.showDialog(activity, msg);
            hideAt = System.currentTimeMillis() + 4000L;
            return;
        }
        DialogHelper.dismissDialog();
        hideAt = 0L;
    }

    /**
     * prevRound goes out as Round and fullMap as IncludeMap; login and session come from the
     * caller.
     */
    public static void getLastMoveReplay(String login, UUID sessionId, int prevRound, int gameId, boolean fullMap, Sink callback, BaseScreen screen) {
        try {
            JSONObject jsonArguments = new JSONObject();
            JSONObject json = buildRequest(ApiCommand.LastMoveReplay, login, sessionId);
            json.put("Arguments", jsonArguments);
            jsonArguments.put("GameId", gameId);
            jsonArguments.put("Round", prevRound);
            jsonArguments.put("IncludeMap", fullMap);
            new ServerRequest(callback, loadingDialog, activity, screen).sendRequest("User", json);
        } catch (JSONException e) {
            e.printStackTrace();
            callback.accept(null);
        }
    }

    /**
     * Shows an info dialog through app.screens.DialogHelper with the fixed arguments "Error",
     * "ErrorText" and "OK" and a null final argument.
     */
    public static void showError(String msg) {
        app.screens.DialogHelper.showInfo(activity, "Error", "ErrorText", "OK", null);
    }

    /**
     * Fetches one map by id with caller-supplied login and session; sinkForErrors is passed as the
     * fifth ServerRequest argument.
     */
    public static void getMap(int mapId, String login, UUID sesionId, Sink callback, BaseScreen screen, Sink sinkForErrors) {
        try {
            JSONObject jsonArguments = new JSONObject();
            JSONObject json = buildRequest(ApiCommand.GetMap, login, sesionId);
            json.put("Arguments", jsonArguments);
            jsonArguments.put("MapId", mapId);
            new ServerRequest(callback, loadingDialog, activity, screen,sinkForErrors).sendRequest("User", json);
        } catch (JSONException e) {
            e.printStackTrace();
            callback.accept(null);
        }
    }


    /**
     * Sends the game's freeze log as a string plus the tail of the general log from
     * BitmapUtils.readLogcat. log must be non-null, because log.toString() is called before the
     * send.
     */
    public static void storeFreezeLog(int gameId, JSONObject log, Sink callback, BaseScreen screen) {
        try {
            JSONObject jsonArguments = new JSONObject();
            JSONObject json = buildRequest(ApiCommand.StoreFreezeLog, AppState.login, AppState.sessionId);
            json.put("Arguments", jsonArguments);
            jsonArguments.put("GameId", gameId);
            jsonArguments.put("Log", log.toString());
            String str;
            StringBuilder sb = BitmapUtils.readLogcat();
            // A null result from readLogcat sends an empty GeneralLog rather than omitting the
            // field.
            if (sb==null) str="";
            else {
                int l = sb.length();
                // Keeps only the last 102400 characters (1024 * 100, counted in chars, not bytes).
                // Example: a 150000-char log is cut to substring(47600), its final 102400 chars; a
                // log of exactly 102400 chars is sent whole.
                if (l > (1024 * 100)) {
                    str = sb.substring(l - (1024 * 100));
                } else {
                    str = sb.toString();
                }
            }
            jsonArguments.put("GeneralLog", str);
            new ServerRequest(callback, loadingDialog, activity, screen).sendRequest("User", json);
        } catch (JSONException e) {
            e.printStackTrace();
            if (callback != null) callback.accept(null);
        }
    }

    /**
     * mapName is put as given, and callback must be non-null on the error path.
     */
    public static void getMaps(boolean withId, boolean includeMap, int page, String mapName, Sink callback, BaseScreen screen) {
        try {
            JSONObject jsonArguments = new JSONObject();
            JSONObject json = buildRequest(ApiCommand.GetMaps, AppState.login, AppState.sessionId);
            json.put("Arguments", jsonArguments);
            jsonArguments.put("WithId", withId);
            jsonArguments.put("IncludeMap", includeMap);
            jsonArguments.put("Page", page);
            jsonArguments.put("MapName", mapName);
            new ServerRequest(callback, loadingDialog, activity, screen).sendRequest("User", json);
        } catch (JSONException e) {
            e.printStackTrace();
            callback.accept(null);
        }
    }

    /**
     * The add flag chooses whether the map is put into or taken out of the pack; AppState.locale
     * is sent too.
     */
    public static void toggleMapInPack(int packId, int mapId, boolean add, BaseScreen screen, Sink callback) {
        try {
            JSONObject jsonArguments = new JSONObject();
            JSONObject json = buildRequest(ApiCommand.ToggleMapInPack, AppState.login, AppState.sessionId);
            json.put("Arguments", jsonArguments);
            jsonArguments.put("PackId", packId);
            jsonArguments.put("MapId", mapId);
            jsonArguments.put("Add", add);
            jsonArguments.put("Locale", AppState.locale);
            new ServerRequest(callback, loadingDialog, activity, screen).sendRequest("User", json);
        } catch (JSONException e) {
            e.printStackTrace();
            if (callback != null) callback.accept(null);
        }
    }

    /**
     * Requests one page of the online list; callback must be non-null on the error path.
     */
    public static void getOnlineList(int page, Sink callback, BaseScreen screen) {
        try {
            JSONObject jsonArguments = new JSONObject();
            JSONObject json = buildRequest(ApiCommand.GetOnlineList, AppState.login, AppState.sessionId);
            json.put("Arguments", jsonArguments);
            jsonArguments.put("Page", page);
            new ServerRequest(callback, loadingDialog, activity, screen).sendRequest("User", json);
        } catch (JSONException e) {
            e.printStackTrace();
            callback.accept(null);
        }
    }

    /**
     * active is a boxed Boolean; org.json treats a null value in put as removing the key, so a
     * null active sends the request without an Active field.
     */
    public static void toggleMapPack(int packId, Boolean active, BaseScreen screen, Sink callback) {
        try {
            JSONObject jsonArguments = new JSONObject();
            JSONObject json = buildRequest(ApiCommand.ToggleMapPack, AppState.login, AppState.sessionId);
            json.put("Arguments", jsonArguments);
            jsonArguments.put("PackId", packId);
            jsonArguments.put("Active", active);
            new ServerRequest(callback, loadingDialog, activity, screen).sendRequest("User", json);
        } catch (JSONException e) {
            e.printStackTrace();
            if (callback != null) callback.accept(null);
        }
    }

    /**
     * Arguments are built before the header; sinkForErrors is passed to ServerRequest as its fifth
     * argument.
     */
    public static void getGamePlayers(int gameId, String login, UUID sessionId, Sink callback, BaseScreen screen, Sink sinkForErrors) {
        try {
            JSONObject args = new JSONObject();
            args.put("GameId", gameId);
            JSONObject json = buildRequest(ApiCommand.GetGamePlayers, login, sessionId);
            json.put("Arguments", args);
            new ServerRequest(callback, loadingDialog, activity, screen,sinkForErrors).sendRequest("User", json);
        } catch (JSONException e) {
            e.printStackTrace();
            callback.accept(null);
        }
    }

    /**
     * The request carries only the header fields from buildRequest, with no Arguments key.
     */
    public static void getProfile(Sink callback, BaseScreen screen) {
        try {
            JSONObject jsonArguments = new JSONObject();
            JSONObject json = buildRequest(ApiCommand.GetProfile, AppState.login, AppState.sessionId);
            new ServerRequest(callback, loadingDialog, activity, screen).sendRequest("User", json);
        } catch (JSONException e) {
            e.printStackTrace();
            callback.accept(null);
        }
    }

    /**
     * sortOrder is sent as its ordinal, so RankingScreen.SortOrder's constant order matters too
     * and sortOrder must be non-null. A negative division leaves UserId out; 0 or more is sent as
     * UserId.
     */
    public static void getRankingList(String login, UUID sessionId, int number, RankingScreen.SortOrder sortOrder, int division, Sink callback, BaseScreen screen) {
        try {
            JSONObject jsonArguments = new JSONObject();
            JSONObject json = buildRequest(ApiCommand.GetRankingList, login, sessionId);
            json.put("Arguments", jsonArguments);

            jsonArguments.put("PageIndex", number);
            jsonArguments.put("SortOrder", sortOrder.ordinal());
            if (division >= 0) jsonArguments.put("UserId", division);
            new ServerRequest(callback, loadingDialog, activity, screen).sendRequest("User", json);
        } catch (JSONException e) {
            e.printStackTrace();
            callback.accept(null);
        }
    }

    /**
     * Requests the VIP user list; the Arguments object stays empty.
     */
    public static void getVipUsers(BaseScreen screen, Sink callback) {
        try {
            JSONObject jsonArguments = new JSONObject();
            JSONObject json = buildRequest(ApiCommand.GetVipUsers, AppState.login, AppState.sessionId);
            json.put("Arguments", jsonArguments);
            new ServerRequest(callback, loadingDialog, activity, screen).sendRequest("User", json);
        } catch (JSONException e) {
            e.printStackTrace();
            if (callback != null) callback.accept(null);
        }
    }

    /**
     * The header is filled in here directly rather than through buildRequest, and the session
     * field carries a fixed value in place of AppState.sessionId.
     */
    public static void login(String login, String password, String deviceId, Sink callback, BaseScreen screen) {
        JSONObject json = new JSONObject();
        JSONObject jsonArguments = new JSONObject();
        try {
            json.put("Version", GameApi.version);
            json.put("SessionId", "00000000-0000-0000-0000-000000000000");
            json.put("Login", login);
            json.put("Command", ApiCommand.Login.ordinal());
            jsonArguments.put("id", deviceId);
            try {
                jsonArguments.put("Manu", Build.MANUFACTURER);
            } catch (Exception e) {
                jsonArguments.put("Manu", e.getMessage());
            }
            try {
                jsonArguments.put("Model", Build.MODEL);
            } catch (Exception e) {
                jsonArguments.put("Model", e.getMessage());
            }
            // The password is sent as a plain field of Arguments, as passed by the caller.
            jsonArguments.put("Password", password);
            json.put("Arguments", jsonArguments);
        } catch (JSONException e) {
            e.printStackTrace();
            callback.accept(null);
        }
        new ServerRequest(callback, loadingDialog, activity, screen).sendRequest("User", json);
    }

    /**
     * The caller's object becomes Arguments as is, so its keys must already match what the server
     * expects for SaveProfile.
     */
    public static void saveProfile(JSONObject json, Sink callback, BaseScreen screen) {
        try {
            JSONObject request = buildRequest(ApiCommand.SaveProfile, AppState.login, AppState.sessionId);
            request.put("Arguments", json);
            new ServerRequest(callback, loadingDialog, activity, screen).sendRequest("User", request);
        } catch (JSONException e) {
            e.printStackTrace();
            if (callback != null) callback.accept(null);
        }
    }

    /**
     * Sends only the header, with no Arguments key and no progress dialog.
     */
    public static void tutorialCompleted(String login, UUID sessionId, Sink callback, BaseScreen screen) {
        try {
            JSONObject json = buildRequest(ApiCommand.TutorialCompleted, login, sessionId);
            new ServerRequest(callback, null, activity, screen).sendRequest("User", json);
        } catch (JSONException e) {
            e.printStackTrace();
            if (callback != null) callback.accept(null);
        }
    }

    /**
     * Same shape as acceptInvite and declineInvite, sending StartInvite with InvitationId read
     * from invite.count.
     */
    public static void startInvite(String login, UUID sessionId, ItemGroup invite, Sink callback, BaseScreen screen) {
        try {
            JSONObject jsonArguments = new JSONObject();
            JSONObject json = buildRequest(ApiCommand.StartInvite, login, sessionId);
            json.put("Arguments", jsonArguments);
            jsonArguments.put("InvitationId", invite.count);
            new ServerRequest(callback, loadingDialog, activity, screen).sendRequest("User", json);
        } catch (JSONException e) {
            e.printStackTrace();
            callback.accept(null);
        }
    }

    /**
     * The game id is read from map.featureId; map must be non-null, since a NullPointerException
     * here is not caught.
     */
    public static void surrender(String login, UUID sessionId, MapOverlay map, Sink callback, BaseScreen screen) {
        try {
            JSONObject jsonArguments = new JSONObject();
            JSONObject json = buildRequest(ApiCommand.Surrender, login, sessionId);
            json.put("Arguments", jsonArguments);
            jsonArguments.put("GameId", map.featureId);
            new ServerRequest(callback, loadingDialog, activity, screen).sendRequest("User", json);
        } catch (JSONException e) {
            e.printStackTrace();
            callback.accept(null);
        }
    }

    /**
     * Commands are sent by ordinal, so each constant's position is its wire number: None is 0,
     * Login 1, GetCurrentGames 2. Inserting or reordering a constant shifts every later number,
     * and each constant keeps its slot whether or not this class sends it.
     */
    enum ApiCommand {
        None,
        Login,
        GetCurrentGames,
        CreateGame,
        GetMap,
        GetGamePlayers,
        EndTurn,
        GetGame,
        SendChatMessage,
        GetChatMessages,
        GetAllPlayers,
        GetMaps,
        Invite,
        InvitationList,
        DeclineInvite,
        AcceptInvite,
        StartInvite,
        LastMoveReplay,
        Surrender,
        DeleteGame,
        GetRankingList,
        GetWarReport,
        GetOnlineList,
        GetProfile,
        SaveProfile,
        HasNewGames,
        ToggleFavorite,
        FindGames,
        GetDigest,
        PlaceABet,
        GetBetData,
        GetBetResult,
        GetUserStats,
        GetResultsAgainst,
        AddTimeToReserve,
        Recon,
        GetTournaments,
        GetTournamentDetails,
        GetRoundGames,
        GetAvailableTime,
        AcceptDraw,
        GetBankData,
        AddSubscription,
        GetCurrentWikiVersion,
        Register,
        GameInfo,
        BuyMapPack,
        GetPackMaps,
        ToggleMapPack,
        GetMapPackData,
        ToggleMapInPack,
        StoreFreezeLog,
        AddMoney,
        RemoveChatMessage,
        GetVipUsers,
        SetAbout,
        SendPurchase,
        SendFirebaseToken,
        GetTutorial,
        TutorialCompleted
    }

    /**
     * Raised by beginLoading and lowered by hideLoading, never below zero; the message dialog
     * closes only when it is zero.
     */
    private static int loadingCount;
    /**
     * Earliest time in milliseconds at which hideLoading may close the message dialog, set by
     * showMessage; 0 means no minimum is pending.
     */
    private static long hideAt;
    /**
     * Created once by init and shared by most requests.
     */
    private static android.app.ProgressDialog loadingDialog;
    /**
     * Set by init and passed to every ServerRequest and to the dialog helpers.
     */
    private static MainActivity activity;
}
