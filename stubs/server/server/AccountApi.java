package server;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Part of the game server's stand-in (see GameServer): accounts, sessions and settings:
 * Register, Login, GetProfile, SaveProfile, TutorialCompleted, SendFirebaseToken, GetVipUsers,
 * SetAbout, GetUserStats, GetResultsAgainst, GetCurrentWikiVersion.
 */
final class AccountApi {
    private AccountApi() {
    }

    /** Login's answer to a wrong login or password: the all-zero session. */
    static final String NO_SESSION = "00000000-0000-0000-0000-000000000000";

    /**
     * RegistrationError codes (indexes into the client's registrationErrors): 1 the login is
     * taken, 2 the login is not 4 to 20 letters, digits, '_', '.' or '-', 0 (the client's
     * general failure) a password shorter than 5 characters, which the client checks first.
     */
    static JSONObject register(World w, JSONObject a) throws JSONException {
        String login = a.optString("Login").trim();
        String password = a.optString("Data");
        int code = w.checkLogin(login);
        if (code == 0 && password.length() < 5) {
            return new JSONObject().put("RegistrationError", 0);
        }
        if (code != 0) {
            return new JSONObject().put("RegistrationError", code);
        }
        World.Account account = w.addAccount(login, password, false);
        device(account, a);
        return loginReply(w, account, w.openSession(account));
    }

    static JSONObject login(World w, JSONObject envelope, JSONObject a) throws JSONException {
        String login = envelope.optString("Login").trim();
        World.Account account = w.account(login);
        if (account == null || account.bot || !account.password.equals(a.optString("Password"))) {
            return new JSONObject().put("SessionId", NO_SESSION).put("Login", login).put("UserId", 0);
        }
        device(account, a);
        return loginReply(w, account, w.openSession(account));
    }

    private static void device(World.Account account, JSONObject a) {
        account.deviceId = a.optString("id", null);
        account.manufacturer = a.optString("Manu", null);
        account.model = a.optString("Model", null);
    }

    /** Bet winnings since the last login come as PrizeMoney, once. */
    private static JSONObject loginReply(World w, World.Account account, UUID session) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("SessionId", session.toString());
        o.put("Login", account.login);
        o.put("UserId", account.id);
        o.put("NewDigest", account.digestSeen < w.digestVersion);
        o.put("IsVip", w.isVip(account));
        o.put("Prices", new JSONArray().put(World.FAVORITE_PRICE).put(World.SEARCH_LIMIT));
        o.put("IsModerator", account.moderator);
        o.put("TutorialCompleted", account.tutorialCompleted);
        if (account.pendingPrize > 0) {
            o.put("PrizeMoney", Integer.toString(account.pendingPrize));
            account.pendingPrize = 0;
        }
        return o;
    }

    /** RandomCount: how many random games the player may be waiting for at once. */
    static JSONObject getProfile(World.Account me) throws JSONException {
        return new JSONObject().put("Profile", new JSONObject().put("RandomCount", me.randomCount));
    }

    static JSONObject saveProfile(World.Account me, JSONObject profile) throws JSONException {
        String text = profile.optString("RandomCount").trim();
        try {
            int count = Integer.parseInt(text);
            if (count < 0 || count > 20) {
                return GameServer.refused("RandomCount must be 0 to 20");
            }
            me.randomCount = count;
        } catch (NumberFormatException e) {
            return GameServer.refused("RandomCount is not a number: " + text);
        }
        return new JSONObject().put("Result", true);
    }

    static JSONObject tutorialCompleted(World.Account me) throws JSONException {
        me.tutorialCompleted = true;
        return new JSONObject().put("Result", true);
    }

    static JSONObject sendFirebaseToken(World.Account me, JSONObject a) throws JSONException {
        me.firebaseToken = a.optString("fbt", null);
        return new JSONObject().put("Result", true);
    }

    static JSONObject vipUsers(World w) throws JSONException {
        JSONArray users = new JSONArray();
        for (World.Account a : w.accounts.values()) {
            if (w.isVip(a)) {
                users.put(a.login);
            }
        }
        return new JSONObject().put("Users", users);
    }

    /** The about text: at most 1100 characters for a VIP, 500 otherwise. */
    static JSONObject setAbout(World w, World.Account me, JSONObject a) throws JSONException {
        String about = a.optString("About");
        int limit = w.isVip(me) ? 1100 : 500;
        if (about.length() > limit) {
            // Kept as the profile's editor shows it after saving: cut to the limit.
            about = about.substring(0, limit);
        }
        me.about = about;
        return new JSONObject().put("Result", true);
    }

    static JSONObject userStats(World w, World.Account me, JSONObject a) throws JSONException {
        World.Account subject = w.account(a.optString("UserLogin"));
        if (subject == null) {
            return GameServer.refused("No such player");
        }
        return Stats.userStats(w, subject, me);
    }

    static JSONObject resultsAgainst(World w, JSONObject a) throws JSONException {
        World.Account one = w.account(a.optString("UserLogin"));
        World.Account other = w.account(a.optString("AgainstUserLogin"));
        if (one == null || other == null) {
            return GameServer.refused("No such player");
        }
        int[] r = Stats.against(w, one, other);
        return new JSONObject().put("WonAgainst", r[0]).put("LostAgainst", r[1]);
    }

    static JSONObject wikiVersion(Downloads downloads) throws JSONException {
        return new JSONObject().put("Version", downloads.wikiVersion());
    }
}
