package server;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.function.LongSupplier;

/**
 * Part of the game server's stand-in (see GameServer): everything it keeps, in memory, and the
 * rules that change it (accounts and sessions, games and invitations, chat, coins, packs, bets,
 * tournaments). The command handlers (AccountApi, GamesApi, ...) read and change this state and
 * build their replies from it; GameServer runs them one at a time.
 */
public final class World {
    public static final int START_COINS = 100;
    public static final int START_POINTS = 1000;
    /** Reserve time each player starts a game with (SafetySeconds), 3 days. */
    public static final int START_RESERVE = 3 * 24 * 3600;
    public static final int TIME_ADDS_PER_GAME = 3;
    public static final int TIME_ADD_SECONDS = 12 * 3600;
    /** Prices sent at login: [0] adding a favourite game (coins), [1] the game search limit (0 = none). */
    public static final int FAVORITE_PRICE = 1;
    public static final int SEARCH_LIMIT = 0;

    /** Subscription types (offer Type): 0 VIP, 1 free simulations; 2 nickname and 3 avatar are one-off. */
    public static final int SUB_VIP = 0;
    public static final int SUB_SIMULATION = 1;

    public final List<Maps.MapDef> maps = Maps.shipped();
    public final Map<Integer, Account> accounts = new LinkedHashMap<>();
    public final Map<UUID, Session> sessions = new HashMap<>();
    public final Map<Integer, GameRec> games = new LinkedHashMap<>();
    public final Map<Integer, Invitation> invitations = new LinkedHashMap<>();
    public final Map<Integer, String> rooms = new LinkedHashMap<>();
    public final List<Message> messages = new ArrayList<>();
    public final Map<String, Payment> payments = new LinkedHashMap<>();
    public final Map<Integer, Pack> packs = new LinkedHashMap<>();
    public final Map<Integer, Tournament> tournaments = new LinkedHashMap<>();
    public final Map<Integer, Round> rounds = new LinkedHashMap<>();
    public final Map<String, int[]> searches = new HashMap<>();
    public final Map<String, String> searchKeys = new HashMap<>();
    public final List<Bet> bets = new ArrayList<>();

    public LongSupplier clock = System::currentTimeMillis;
    public long sessionTimeoutMs = 24L * 3600 * 1000;
    public long onlineWindowMs = 5L * 60 * 1000;
    public TurnRules rules = new PlainTurnRules();
    /** Rises whenever a game ends, which is what the digest reports. */
    public int digestVersion = 1;

    private int nextAccountId = 1;
    private int nextGameId = 1;
    private int nextInvitationId = 1;
    private int nextMessageId = 1;
    private int nextPaymentId = 1;
    private int nextTournamentId = 1;
    private int nextRoundId = 1;
    private int nextSearchId = 1;

    public World() {
        rooms.put(1, "General");
        rooms.put(2, "Tournaments");
        rooms.put(3, "Off-topic");
        packs.put(1, new Pack(1, "Classic", 0, false));
        packs.put(2, new Pack(2, "Frontier", 30, false));
        packs.put(3, new Pack(3, "My maps", 50, true));
        for (Maps.MapDef map : maps) {
            packs.get(map.packId).mapIds.add(map.id);
        }
        Account bot = addAccount("Bot", "", true);
        bot.tutorialCompleted = true;
    }

    long now() {
        return clock.getAsLong();
    }

    // ---------------------------------------------------------------- accounts and sessions

    public static final class Account {
        public final int id;
        public String login;
        String password;
        public final boolean bot;
        public boolean moderator;
        public String flag = "";
        public String avatar = "";
        public String about = "";
        public long registeredAt;
        public long lastSeen;
        public int points = START_POINTS;
        public int coins = START_COINS;
        public int pendingPrize;
        public boolean tutorialCompleted;
        public String firebaseToken;
        public String deviceId;
        public String manufacturer;
        public String model;
        public int randomCount = 1;
        public int digestSeen;
        public long lastGamesCheck;
        public final Set<Integer> favorites = new LinkedHashSet<>();
        /** Subscription type to the end of its validity (ms). */
        public final Map<Integer, Long> subscriptions = new HashMap<>();
        public final Set<Integer> boughtPacks = new LinkedHashSet<>();
        public final Set<Integer> activePacks = new LinkedHashSet<>();
        /** The account's own copy of the private pack, once bought. */
        public final List<Integer> privateMaps = new ArrayList<>();
        public final TreeSet<String> activeDays = new TreeSet<>();
        public final ArrayDeque<Integer> achievements = new ArrayDeque<>();
        /** Server notices for the next InGameMessages. */
        public final List<String> notices = new ArrayList<>();
        /** Chat key to the last message id this account has read there. */
        public final Map<String, Integer> lastRead = new HashMap<>();
        public final List<String> freezeLogs = new ArrayList<>();

        Account(int id, String login, String password, boolean bot) {
            this.id = id;
            this.login = login;
            this.password = password;
            this.bot = bot;
        }
    }

    public static final class Session {
        public final UUID id;
        public final int accountId;
        public long lastSeen;

        Session(UUID id, int accountId, long lastSeen) {
            this.id = id;
            this.accountId = accountId;
            this.lastSeen = lastSeen;
        }
    }

    Account addAccount(String login, String password, boolean bot) {
        Account a = new Account(nextAccountId++, login, password, bot);
        a.registeredAt = now();
        a.boughtPacks.add(1);
        a.activePacks.add(1);
        accounts.put(a.id, a);
        return a;
    }

    public Account account(String login) {
        if (login == null) {
            return null;
        }
        for (Account a : accounts.values()) {
            if (a.login.equalsIgnoreCase(login.trim())) {
                return a;
            }
        }
        return null;
    }

    public Account account(int id) {
        return accounts.get(id);
    }

    /** 0 when the login may be registered, else the RegistrationError code (see AccountApi). */
    int checkLogin(String login) {
        if (login == null || login.length() < 4 || login.length() > 20 || !login.matches("[\\p{L}\\p{N}_.\\-]+")) {
            return 2;
        }
        return account(login) != null ? 1 : 0;
    }

    UUID openSession(Account a) {
        UUID id = UUID.randomUUID();
        sessions.put(id, new Session(id, a.id, now()));
        touch(a);
        return id;
    }

    /** The account of a live session whose login matches, or null (unknown or expired). */
    Account sessionAccount(String sessionId, String login) {
        UUID id;
        try {
            id = UUID.fromString(sessionId);
        } catch (RuntimeException e) {
            return null;
        }
        Session s = sessions.get(id);
        if (s == null) {
            return null;
        }
        if (now() - s.lastSeen > sessionTimeoutMs) {
            sessions.remove(id);
            return null;
        }
        Account a = accounts.get(s.accountId);
        if (a == null || login == null || !a.login.equalsIgnoreCase(login.trim())) {
            return null;
        }
        s.lastSeen = now();
        touch(a);
        return a;
    }

    void touch(Account a) {
        a.lastSeen = now();
        a.activeDays.add(Wire.day(a.lastSeen));
    }

    public boolean isOnline(Account a) {
        if (a.bot) {
            return true;
        }
        for (Session s : sessions.values()) {
            if (s.accountId == a.id && now() - s.lastSeen <= onlineWindowMs) {
                return true;
            }
        }
        return false;
    }

    public boolean hasSubscription(Account a, int type) {
        Long until = a.subscriptions.get(type);
        return until != null && until > now();
    }

    public boolean isVip(Account a) {
        return hasSubscription(a, SUB_VIP);
    }

    /** Days active in a row, ending today or yesterday. */
    int activeDaysInARow(Account a) {
        int run = 0;
        long day = now();
        if (!a.activeDays.contains(Wire.day(day))) {
            day -= 24L * 3600 * 1000;
        }
        while (a.activeDays.contains(Wire.day(day))) {
            run++;
            day -= 24L * 3600 * 1000;
        }
        return run;
    }

    // ---------------------------------------------------------------- games

    public static final class ArmyRec {
        public int race = 2;
        public int money;
        public int playerId;
        public final List<byte[]> units = new ArrayList<>();
        public int killedUnits;
        public int killedMoney;
        public int lostUnits;
        public int lostMoney;

        public byte[] unitAt(int x, int y) {
            for (byte[] u : units) {
                if (Wire.u(u[1]) == x && Wire.u(u[2]) == y) {
                    return u;
                }
            }
            return null;
        }

        ArmyRec copy() {
            ArmyRec c = new ArmyRec();
            c.race = race;
            c.money = money;
            c.playerId = playerId;
            for (byte[] u : units) {
                c.units.add(u.clone());
            }
            c.killedUnits = killedUnits;
            c.killedMoney = killedMoney;
            c.lostUnits = lostUnits;
            c.lostMoney = lostMoney;
            return c;
        }
    }

    public static final class GameRec {
        public final int id;
        public String name;
        public final Maps.MapDef map;
        /** Account ids by army order. */
        public final int[] players;
        public boolean ranked;
        public boolean random;
        public boolean arena;
        public boolean tournament;
        public boolean bot;
        public int roundId;
        public int timePerMoveMins = 24 * 60;
        public long createdAt;
        public long endedAt;
        public long turnStartedAt;
        public int round = 1;
        public int toMove;
        public boolean finished;
        /** The winning army's order; -1 while running or for a draw. */
        public int winner = -1;
        public String endReason = "";
        public final ArmyRec[] armies = new ArmyRec[2];
        public final ArmyRec[] startArmies = new ArmyRec[2];
        public final List<byte[]> bases = new ArrayList<>();
        public byte[] startBases;
        /** One Base64 string of move records per player-turn, index (Round-1)*2 + Order. */
        public final List<String> moves = new ArrayList<>();
        public final int[] reserve = {START_RESERVE, START_RESERVE};
        public final int[] timeAdds = new int[2];
        public final boolean[] finalShown = new boolean[2];
        public final boolean[] dismissed = new boolean[2];
        public final boolean[] drawOffered = new boolean[2];
        public final double[] pointsDelta = new double[2];
        public final Set<Integer> viewers = new HashSet<>();
        public int views;

        GameRec(int id, Maps.MapDef map, int[] players) {
            this.id = id;
            this.map = map;
            this.players = players;
        }

        public int orderOf(int accountId) {
            for (int i = 0; i < players.length; i++) {
                if (players[i] == accountId) {
                    return i;
                }
            }
            return -1;
        }

        public byte[] unitAt(int x, int y) {
            for (ArmyRec a : armies) {
                byte[] u = a.unitAt(x, y);
                if (u != null) {
                    return u;
                }
            }
            return null;
        }

        public byte[] baseAt(int x, int y) {
            for (byte[] b : bases) {
                if (Wire.u(b[1]) == x && Wire.u(b[2]) == y) {
                    return b;
                }
            }
            return null;
        }

        /** Seconds left in the current move; negative once the move time is over. */
        int timeLeftSec(long now) {
            return (int) (timePerMoveMins * 60L - (now - turnStartedAt) / 1000);
        }

        String privateChat() {
            return "game:" + id + ":p";
        }

        String discussion() {
            return "game:" + id + ":d";
        }
    }

    public Maps.MapDef map(int id) {
        for (Maps.MapDef m : maps) {
            if (m.id == id) {
                return m;
            }
        }
        return null;
    }

    public Maps.MapDef map(String name) {
        for (Maps.MapDef m : maps) {
            if (m.name.equalsIgnoreCase(name.trim())) {
                return m;
            }
        }
        return null;
    }

    /** Whether the account may play on the map: it has bought a pack holding it. */
    boolean owns(Account a, Maps.MapDef map) {
        if (a.bot) {
            return true;
        }
        for (int packId : a.boughtPacks) {
            if (packMaps(a, packId).contains(map.id)) {
                return true;
            }
        }
        return false;
    }

    /** A map for a game that names none: the first, by game number, of the maps of the active packs of the first player. */
    Maps.MapDef pickMap(Account a) {
        List<Maps.MapDef> candidates = new ArrayList<>();
        for (int packId : a.activePacks) {
            if (!a.boughtPacks.contains(packId)) {
                continue;
            }
            for (int mapId : packMaps(a, packId)) {
                Maps.MapDef m = map(mapId);
                if (m != null && !candidates.contains(m)) {
                    candidates.add(m);
                }
            }
        }
        if (candidates.isEmpty()) {
            candidates.add(maps.get(0));
        }
        return candidates.get((nextGameId - 1) % candidates.size());
    }

    public GameRec createGame(Maps.MapDef map, Account first, Account second, String name) {
        GameRec g = new GameRec(nextGameId++, map, new int[] {first.id, second.id});
        g.name = name == null || name.trim().isEmpty() ? map.name : name.trim();
        g.createdAt = now();
        g.turnStartedAt = g.createdAt;
        for (byte[] b : map.bases) {
            g.bases.add(b.clone());
        }
        g.startBases = Wire.join(g.bases);
        for (int order = 0; order < 2; order++) {
            ArmyRec army = new ArmyRec();
            army.money = map.moneyStart;
            army.playerId = g.players[order];
            army.units.addAll(map.startUnits(order));
            g.armies[order] = army;
            g.startArmies[order] = army.copy();
        }
        g.bot = first.bot || second.bot;
        games.put(g.id, g);
        return g;
    }

    // ---------------------------------------------------------------- turns and game ends

    /**
     * Ends army {@code order}'s turn with these move records: applies them, passes the turn (the
     * next army's turn begins with its captures and income; a bot side passes straight back) and
     * ends the game when the board says so. Returns false when a move did not fit the stored state.
     */
    boolean endTurn(GameRec g, int order, byte[] moveBytes) {
        List<byte[]> moves = Wire.records(moveBytes);
        g.reserve[order] = reserveNow(g, order);
        boolean ok = rules.apply(g, order, moves);
        g.moves.add(Wire.b64(Wire.join(moves)));
        g.drawOffered[1 - order] = false;
        passTurn(g);
        checkBoard(g);
        while (!g.finished && account(g.players[g.toMove]).bot) {
            g.moves.add("");
            passTurn(g);
        }
        return ok;
    }

    private void passTurn(GameRec g) {
        g.toMove = (g.toMove + 1) % 2;
        if (g.toMove == 0) {
            g.round++;
        }
        g.turnStartedAt = now();
        rules.beginTurn(g, g.toMove);
    }

    private void checkBoard(GameRec g) {
        if (g.finished) {
            return;
        }
        boolean lost0 = rules.hasLost(g, 0);
        boolean lost1 = rules.hasLost(g, 1);
        if (lost0 || lost1) {
            finish(g, lost0 && lost1 ? -1 : lost0 ? 1 : 0, "board");
        }
    }

    /** Ends a game whose player to move has run out of move time and reserve. */
    void checkTime(GameRec g) {
        if (g.finished) {
            return;
        }
        int left = g.timeLeftSec(now());
        if (left < 0 && g.reserve[g.toMove] + left <= 0) {
            g.reserve[g.toMove] = 0;
            finish(g, 1 - g.toMove, "time");
        }
    }

    /** Seconds of reserve the player has now: the stored reserve less any overrun of the current move. */
    int reserveNow(GameRec g, int order) {
        int r = g.reserve[order];
        if (!g.finished && g.toMove == order) {
            int left = g.timeLeftSec(now());
            if (left < 0) {
                r = Math.max(0, r + left);
            }
        }
        return r;
    }

    /** Ends the game: winner is an army order, or -1 for a draw. Ratings, bets and notices follow. */
    void finish(GameRec g, int winner, String reason) {
        if (g.finished) {
            return;
        }
        if (!g.finished && g.toMove >= 0) {
            g.reserve[g.toMove] = reserveNow(g, g.toMove);
        }
        g.finished = true;
        g.winner = winner;
        g.endReason = reason;
        g.endedAt = now();
        digestVersion++;
        if (g.ranked && !g.bot) {
            Account a = account(g.players[0]);
            Account b = account(g.players[1]);
            double expected = 1.0 / (1.0 + Math.pow(10, (b.points - a.points) / 400.0));
            double score = winner == 0 ? 1 : winner == 1 ? 0 : 0.5;
            int delta = (int) Math.round(32 * (score - expected));
            a.points += delta;
            b.points -= delta;
            g.pointsDelta[0] = delta;
            g.pointsDelta[1] = -delta;
        }
        for (int order = 0; order < 2; order++) {
            Account a = account(g.players[order]);
            if (order == winner) {
                int wins = wins(a);
                if (wins == 1 || wins == 10 || wins == 50 || wins == 100) {
                    a.achievements.add(0);
                }
            }
        }
        settleBets(g);
    }

    int wins(Account a) {
        int n = 0;
        for (GameRec g : games.values()) {
            if (g.finished && g.winner >= 0 && g.players[g.winner] == a.id) {
                n++;
            }
        }
        return n;
    }

    // ---------------------------------------------------------------- invitations

    public static final class Invitation {
        public final int id;
        public final int creatorId;
        public final List<Integer> players = new ArrayList<>();
        public final List<Boolean> accepted = new ArrayList<>();
        public Maps.MapDef map;
        public String gameName;
        public boolean ranked;
        public boolean random;

        Invitation(int id, int creatorId) {
            this.id = id;
            this.creatorId = creatorId;
        }

        /** A random ranked request waits for any opponent. */
        public boolean isRandomRequest() {
            return random && ranked;
        }

        public boolean allAccepted() {
            return !accepted.contains(false);
        }
    }

    Invitation addInvitation(Account creator) {
        Invitation inv = new Invitation(nextInvitationId++, creator.id);
        inv.players.add(creator.id);
        inv.accepted.add(true);
        invitations.put(inv.id, inv);
        return inv;
    }

    // ---------------------------------------------------------------- chat

    public static final class Message {
        public final int id;
        /** "room:&lt;id&gt;", or "game:&lt;id&gt;:p" (the players' chat), "game:&lt;id&gt;:d" (the discussion). */
        public final String chat;
        public final int authorId;
        public final String text;
        public final long time;

        Message(int id, String chat, int authorId, String text, long time) {
            this.id = id;
            this.chat = chat;
            this.authorId = authorId;
            this.text = text;
            this.time = time;
        }
    }

    Message addMessage(String chat, Account author, String text) {
        Message m = new Message(nextMessageId++, chat, author.id, text, now());
        messages.add(m);
        author.lastRead.put(chat, m.id);
        return m;
    }

    List<Message> chat(String chat) {
        List<Message> result = new ArrayList<>();
        for (Message m : messages) {
            if (m.chat.equals(chat)) {
                result.add(m);
            }
        }
        return result;
    }

    boolean hasUnread(Account a, String chat) {
        int read = a.lastRead.getOrDefault(chat, 0);
        for (Message m : messages) {
            if (m.chat.equals(chat) && m.id > read && m.authorId != a.id) {
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- coins: payments, packs, bets

    public static final class Payment {
        public final String id;
        public final String login;
        public final int coins;
        public final double amount;
        public boolean paid;

        Payment(String id, String login, int coins, double amount) {
            this.id = id;
            this.login = login;
            this.coins = coins;
            this.amount = amount;
        }
    }

    Payment addPayment(String login, int coins, double amount) {
        Payment p = new Payment("p" + nextPaymentId++, login, coins, amount);
        payments.put(p.id, p);
        return p;
    }

    public static final class Pack {
        public final int id;
        public final String name;
        public final int price;
        /** A private pack: each buyer gets an own, editable list of maps. */
        public final boolean isPrivate;
        public final List<Integer> mapIds = new ArrayList<>();

        Pack(int id, String name, int price, boolean isPrivate) {
            this.id = id;
            this.name = name;
            this.price = price;
            this.isPrivate = isPrivate;
        }
    }

    List<Integer> packMaps(Account a, int packId) {
        Pack p = packs.get(packId);
        if (p == null) {
            return new ArrayList<>();
        }
        return p.isPrivate ? a.privateMaps : p.mapIds;
    }

    public static final class Bet {
        public final int gameId;
        public final int accountId;
        /** The army order bet on. */
        public final int side;
        public final int amount;
        /** The betting session: the game's round when the bet was placed. */
        public final int session;

        Bet(int gameId, int accountId, int side, int amount, int session) {
            this.gameId = gameId;
            this.accountId = accountId;
            this.side = side;
            this.amount = amount;
            this.session = session;
        }
    }

    List<Bet> bets(GameRec g) {
        List<Bet> result = new ArrayList<>();
        for (Bet b : bets) {
            if (b.gameId == g.id) {
                result.add(b);
            }
        }
        return result;
    }

    /** Sessions (rounds with bets) of a game, in order. */
    List<Integer> betSessions(GameRec g) {
        TreeSet<Integer> s = new TreeSet<>();
        for (Bet b : bets(g)) {
            s.add(b.session);
        }
        return new ArrayList<>(s);
    }

    /** Total staked in a session on a side. */
    int staked(GameRec g, int session, int side) {
        int total = 0;
        for (Bet b : bets(g)) {
            if (b.session == session && b.side == side) {
                total += b.amount;
            }
        }
        return total;
    }

    /**
     * What a stake on a side pays if that side wins, pari-mutuel per session: the session's whole
     * pool shared by the stakes on the winner. With no stake on the other side it pays the stake back.
     */
    double payout(GameRec g, int session, int side, double stake, double extraOnSide) {
        double mine = staked(g, session, side) + extraOnSide;
        double pool = staked(g, session, 0) + staked(g, session, 1) + extraOnSide;
        return mine <= 0 ? 0 : stake * pool / mine;
    }

    /** What a bet of a finished game gives back: its stake on a draw or when nobody backed the winner. */
    int returned(GameRec g, Bet b) {
        if (g.winner < 0 || staked(g, b.session, g.winner) == 0) {
            return b.amount;
        }
        return b.side == g.winner ? (int) Math.floor(payout(g, b.session, b.side, b.amount, 0)) : 0;
    }

    private void settleBets(GameRec g) {
        for (Bet b : bets(g)) {
            Account a = account(b.accountId);
            int back = returned(g, b);
            a.coins += back;
            if (back > b.amount) {
                a.pendingPrize += back - b.amount;
            }
        }
    }

    // ---------------------------------------------------------------- tournaments

    public static final class Tournament {
        public final int id;
        public final String name;
        public final String rules;
        public final String message;
        public final List<Integer> roundIds = new ArrayList<>();

        Tournament(int id, String name, String rules, String message) {
            this.id = id;
            this.name = name;
            this.rules = rules;
            this.message = message;
        }
    }

    public static final class Round {
        public final int id;
        public final int tournamentId;
        public final String name;

        Round(int id, int tournamentId, String name) {
            this.id = id;
            this.tournamentId = tournamentId;
            this.name = name;
        }
    }

    Tournament addTournament(String name, String rulesText, String message) {
        Tournament t = new Tournament(nextTournamentId++, name, rulesText, message);
        tournaments.put(t.id, t);
        return t;
    }

    Round addRound(Tournament t, String name) {
        Round r = new Round(nextRoundId++, t.id, name);
        rounds.put(r.id, r);
        t.roundIds.add(r.id);
        return r;
    }

    String newSearchId() {
        return "s" + nextSearchId++;
    }
}
