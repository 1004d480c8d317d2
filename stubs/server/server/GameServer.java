package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.LongSupplier;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the game server (game-api.example and the download hosts downloads.example and
 * files.example), which can't be had. A plain HTTP server on a free loopback port (JDK
 * HttpServer, org.json) that speaks the client's protocol as the code sends it
 * (notes/protocol.md): every command is POST /api/User with {Command ordinal, Login, SessionId,
 * Version, Arguments}, answered with HTTP 200 and a JSON object built from the state it keeps in
 * memory (World); the billing endpoints POST /api/YooKassa/GetCoinPackages and
 * /api/YooKassa/CreatePayment; and GET /downloads/flags.zip and /files/wiki.zip.
 *
 * A test (or the start command) starts it, points the app's address settings at it (the keys of
 * addressSettings(), kept in the app's preferences file "MainActivity") and drives the app.
 * Billing answers unpaid: a payment only gets a confirmation address on this machine, and its
 * coins are credited only when a test calls markPaymentPaid. The other test-only calls are
 * administrative acts a real server's staff would do (moderators, tournaments, session expiry).
 */
public final class GameServer {
    private final World world = new World();
    private final Downloads downloads = new Downloads();
    private HttpServer http;
    private ExecutorService executor;

    private final AtomicInteger answered = new AtomicInteger();

    /** Binds 127.0.0.1 on a free port and starts serving. */
    public synchronized GameServer start() throws IOException {
        if (http != null) {
            return this;
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/api/", this::serveApi);
        http.createContext("/downloads/flags.zip", ex -> serveFile(ex, "application/zip", () -> downloads.flagsZip(accountFlags())));
        http.createContext("/files/wiki.zip", ex -> serveFile(ex, "application/zip", downloads::wikiZip));
        http.createContext("/pay/", this::servePaymentPage);
        // One thread: requests are answered in the order they arrive, as the client sends them.
        executor = Executors.newFixedThreadPool(1, r -> {
            Thread t = new Thread(r, "game-server-stand-in");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.start();
        return this;
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            executor.shutdownNow();
            http = null;
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** http://127.0.0.1:&lt;port&gt;/ */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** What the app puts the endpoint after ("User", "YooKassa/..."). */
    public String apiUrl() {
        return baseUrl() + "api/";
    }

    public String flagsUrl() {
        return baseUrl() + "downloads/flags.zip";
    }

    public String wikiUrl() {
        return baseUrl() + "files/wiki.zip";
    }

    /**
     * The app's address settings (AppState.apiServerUrl, flagsDownloadUrl, wikiDownloadUrl) by
     * their preference keys, pointing at this server: put them into the "MainActivity"
     * preferences before the activity starts, or assign the AppState fields.
     */
    public Map<String, String> addressSettings() {
        Map<String, String> settings = new LinkedHashMap<>();
        settings.put("ApiServerUrl", apiUrl());
        settings.put("FlagsDownloadUrl", flagsUrl());
        settings.put("WikiDownloadUrl", wikiUrl());
        return settings;
    }

    // ---------------------------------------------------------------- calls for tests

    /** The state itself, for reading in tests. Change it only through the calls below or the protocol. */
    public World world() {
        return world;
    }

    /**
     * Builds an envelope and answers it exactly as POST /api/User would, in process (a test acting
     * as another player). Returns null where HTTP would answer 400 (an unknown command).
     */
    public JSONObject call(Command command, String login, String sessionId, JSONObject arguments) {
        try {
            JSONObject envelope = new JSONObject();
            envelope.put("Command", command.ordinal());
            envelope.put("Login", login);
            envelope.put("SessionId", sessionId);
            envelope.put("Version", "test");
            if (arguments != null) {
                envelope.put("Arguments", arguments);
            }
            return dispatch(envelope);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The billing service's word that a payment went through: its coins go to its account. */
    public boolean markPaymentPaid(String paymentId) {
        synchronized (world) {
            World.Payment p = world.payments.get(paymentId);
            if (p == null || p.paid) {
                return false;
            }
            World.Account a = world.account(p.login);
            if (a == null) {
                return false;
            }
            p.paid = true;
            a.coins += p.coins;
            return true;
        }
    }

    /** The newest payment created for a login, or null. */
    public String lastPaymentId(String login) {
        synchronized (world) {
            String last = null;
            for (World.Payment p : world.payments.values()) {
                if (p.login.equalsIgnoreCase(login)) {
                    last = p.id;
                }
            }
            return last;
        }
    }

    public void setModerator(String login, boolean moderator) {
        synchronized (world) {
            world.account(login).moderator = moderator;
        }
    }

    /** Ends every session of the login, as the server's session timeout would. */
    public void expireSessions(String login) {
        synchronized (world) {
            World.Account a = world.account(login);
            world.sessions.values().removeIf(s -> a != null && s.accountId == a.id);
        }
    }

    /** The push token the account sent with SendFirebaseToken, or null. */
    public String firebaseToken(String login) {
        synchronized (world) {
            World.Account a = world.account(login);
            return a == null ? null : a.firebaseToken;
        }
    }

    /** The time source for sessions, move timers and dates (milliseconds). */
    public void setClock(LongSupplier clock) {
        synchronized (world) {
            world.clock = clock;
        }
    }

    public void setTurnRules(TurnRules rules) {
        synchronized (world) {
            world.rules = rules;
        }
    }

    /** Organises a tournament; returns its id. */
    public int addTournament(String name, String rules, String message) {
        synchronized (world) {
            return world.addTournament(name, rules, message).id;
        }
    }

    /** Adds a round to a tournament; returns the round's id. */
    public int addTournamentRound(int tournamentId, String name) {
        synchronized (world) {
            return world.addRound(world.tournaments.get(tournamentId), name).id;
        }
    }

    /** Pairs two players in a round: a ranked tournament game on the named map; returns its id. */
    public int addTournamentGame(int roundId, String login0, String login1, String mapName) {
        synchronized (world) {
            World.GameRec g = world.createGame(world.map(mapName), world.account(login0), world.account(login1), null);
            g.tournament = true;
            g.ranked = true;
            g.roundId = roundId;
            return g.id;
        }
    }

    /** Marks a game as an arena game (the arena's organisers pick them). */
    public void setArena(int gameId, boolean arena) {
        synchronized (world) {
            world.games.get(gameId).arena = arena;
        }
    }

    // ---------------------------------------------------------------- transport

    private List<String> accountFlags() {
        synchronized (world) {
            List<String> flags = new ArrayList<>();
            for (World.Account a : world.accounts.values()) {
                flags.add(a.flag);
            }
            return flags;
        }
    }

    private void serveApi(HttpExchange ex) throws IOException {
        try {
            if (!"POST".equals(ex.getRequestMethod())) {
                send(ex, 405, "text/plain", "POST only".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            JSONObject json;
            try {
                json = new JSONObject(body);
            } catch (JSONException e) {
                send(ex, 400, "text/plain", ("Not a JSON object: " + e.getMessage()).getBytes(StandardCharsets.UTF_8));
                return;
            }
            String path = ex.getRequestURI().getPath();
            JSONObject reply;
            switch (path) {
                case "/api/User":
                    reply = dispatch(json);
                    break;
                case "/api/YooKassa/GetCoinPackages":
                    synchronized (world) {
                        reply = ShopApi.coinPackages();
                    }
                    break;
                case "/api/YooKassa/CreatePayment":
                    synchronized (world) {
                        reply = ShopApi.createPayment(world, json, baseUrl());
                    }
                    break;
                default:
                    send(ex, 404, "text/plain", "No such endpoint".getBytes(StandardCharsets.UTF_8));
                    return;
            }
            if (reply == null) {
                send(ex, 400, "text/plain", ("Unknown command " + json.opt("Command")).getBytes(StandardCharsets.UTF_8));
                return;
            }
            send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException | JSONException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private interface Content {
        byte[] get() throws IOException;
    }

    private void serveFile(HttpExchange ex, String type, Content content) throws IOException {
        if (!"GET".equals(ex.getRequestMethod())) {
            send(ex, 405, "text/plain", "GET only".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(ex, 200, type, content.get());
    }

    private void servePaymentPage(HttpExchange ex) throws IOException {
        String id = ex.getRequestURI().getPath().substring("/pay/".length());
        World.Payment p;
        synchronized (world) {
            p = world.payments.get(id);
        }
        if (p == null) {
            send(ex, 404, "text/plain", "No such payment".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String page = "<html><body><p>Payment " + p.id + ": " + p.coins + " coins for " + p.amount + " RUB, "
                + (p.paid ? "paid" : "awaiting confirmation") + ".</p></body></html>";
        send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        return in.readAllBytes();
    }

    private void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
        ex.close();
        answered.incrementAndGet();
    }

    /** How many HTTP requests have been answered so far. */
    public int answered() {
        return answered.get();
    }

    // ---------------------------------------------------------------- dispatch

    private JSONObject dispatch(JSONObject envelope) throws JSONException {
        synchronized (world) {
            Command command = Command.of(envelope.optInt("Command", -1));
            JSONObject args = envelope.optJSONObject("Arguments");
            if (args == null) {
                args = new JSONObject();
            }
            if (command == Command.Login) {
                return AccountApi.login(world, envelope, args);
            }
            if (command == Command.Register) {
                return AccountApi.register(world, args);
            }
            if (command == null || !handles(command)) {
                return null;
            }
            World.Account me = world.sessionAccount(envelope.optString("SessionId"), envelope.optString("Login", null));
            if (me == null) {
                return new JSONObject().put("Error", 1).put("ErrorMessage", "Session expired");
            }
            String locale = args.optString("Locale", "");
            if (me.flag.isEmpty() && locale.matches("[a-z]{2}")) {
                me.flag = locale;
            }
            JSONObject reply = handle(command, me, args);
            // GetGamePlayers' reply is the armies by number and may hold no other key.
            if (reply != null && !me.achievements.isEmpty() && !reply.has("Error") && command != Command.GetGamePlayers) {
                reply.put("AchievementNotification", new JSONObject().put("AchievementIndex", me.achievements.poll()));
            }
            return reply;
        }
    }

    private static boolean handles(Command c) {
        switch (c) {
            case None:
            case CreateGame:
            case InvitationList:
            case HasNewGames:
            case Recon:
            case SendPurchase:
            case GetTutorial:
                return false;
            default:
                return true;
        }
    }

    private JSONObject handle(Command c, World.Account me, JSONObject a) throws JSONException {
        World w = world;
        switch (c) {
            // account, settings
            case GetProfile: return AccountApi.getProfile(me);
            case SaveProfile: return AccountApi.saveProfile(me, a);
            case TutorialCompleted: return AccountApi.tutorialCompleted(me);
            case SendFirebaseToken: return AccountApi.sendFirebaseToken(me, a);
            case GetVipUsers: return AccountApi.vipUsers(w);
            case SetAbout: return AccountApi.setAbout(w, me, a);
            case GetUserStats: return AccountApi.userStats(w, me, a);
            case GetResultsAgainst: return AccountApi.resultsAgainst(w, a);
            case GetCurrentWikiVersion: return AccountApi.wikiVersion(downloads);
            // games, invitations, maps, players
            case GetCurrentGames: return GamesApi.currentGames(w, me, a);
            case Invite: return GamesApi.invite(w, me, a);
            case AcceptInvite: return GamesApi.acceptInvite(w, me, a);
            case DeclineInvite: return GamesApi.declineInvite(w, me, a);
            case StartInvite: return GamesApi.startInvite(w, me, a);
            case GetMaps: return GamesApi.maps(w, me, a);
            case GetMap: return GamesApi.map(w, a);
            case GetAllPlayers: return GamesApi.allPlayers(w, me, a);
            case AddTimeToReserve: return GamesApi.addTime(w, me, a);
            case DeleteGame: return GamesApi.deleteGame(w, me, a);
            case GameInfo: return GamesApi.gameInfo(w, me, a);
            case ToggleFavorite: return GamesApi.toggleFavorite(w, me, a);
            case GetAvailableTime: return GamesApi.availableTime(w, a);
            // chat
            case SendChatMessage: return ChatApi.send(w, me, a);
            case GetChatMessages: return ChatApi.messages(w, me, a);
            case RemoveChatMessage: return ChatApi.remove(w, me, a);
            // lists
            case GetRankingList: return ListsApi.ranking(w, a);
            case GetOnlineList: return ListsApi.online(w, a);
            case GetWarReport: return ListsApi.warReport(w, me, a);
            case FindGames: return ListsApi.findGames(w, me, a);
            case GetDigest: return ListsApi.digest(w, me);
            case GetTournaments: return ListsApi.tournaments(w);
            case GetTournamentDetails: return ListsApi.tournamentDetails(w, a);
            case GetRoundGames: return ListsApi.roundGames(w, me, a);
            // bank, packs, bets
            case GetBankData: return ShopApi.bankData(w, me);
            case AddSubscription: return ShopApi.addSubscription(w, me, a);
            case GetMapPackData: return ShopApi.packData(w, me, a);
            case GetPackMaps: return ShopApi.packMaps(w, me, a);
            case ToggleMapPack: return ShopApi.togglePack(w, me, a);
            case BuyMapPack: return ShopApi.buyPack(w, me, a);
            case ToggleMapInPack: return ShopApi.toggleMapInPack(w, me, a);
            case GetBetData: return ShopApi.betData(w, me, a);
            case GetBetResult: return ShopApi.betResult(w, a);
            case PlaceABet: return ShopApi.placeBet(w, me, a);
            // playing, replays
            case GetGame: return PlayApi.getGame(w, me, a);
            case GetGamePlayers: return PlayApi.gamePlayers(w, me, a);
            case EndTurn: return PlayApi.endTurn(w, me, a);
            case AddMoney: return PlayApi.addMoney(w, me, a);
            case Surrender: return PlayApi.surrender(w, me, a);
            case AcceptDraw: return PlayApi.acceptDraw(w, me, a);
            case StoreFreezeLog: return PlayApi.storeFreezeLog(w, me, a);
            case LastMoveReplay: return PlayApi.replay(w, me, a);
            default: return null;
        }
    }

    /** A reply for a request the state refuses: Error 6 (no code of ServerRequest's own) with the reason. */
    static JSONObject refused(String why) throws JSONException {
        return new JSONObject().put("Error", 6).put("ErrorMessage", why);
    }
}
