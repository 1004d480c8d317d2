package server;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Part of the game server's stand-in (see GameServer): my games, invitations, new games, maps
 * and players: GetCurrentGames, Invite, AcceptInvite, DeclineInvite, StartInvite,
 * GetMaps, GetMap, GetAllPlayers, AddTimeToReserve, DeleteGame, GameInfo, ToggleFavorite,
 * GetAvailableTime.
 */
final class GamesApi {
    private GamesApi() {
    }

    static final int GAMES_PAGE = 10;
    static final int MAPS_PAGE = 10;
    static final int PLAYERS_PAGE = 20;

    static int pageCount(int items, int pageSize) {
        return Math.max(1, (items + pageSize - 1) / pageSize);
    }

    static int clampPage(int page, int count) {
        return Math.max(0, Math.min(page, count - 1));
    }

    static <T> List<T> page(List<T> all, int page, int pageSize) {
        int from = Math.min(all.size(), page * pageSize);
        return all.subList(from, Math.min(all.size(), from + pageSize));
    }

    /**
     * The account's invitations and random requests (on page 0), its active games (those waiting
     * for its move first) and its finished games not dismissed, GAMES_PAGE games a page. With
     * ShowWarReport it also lists other players' games started or finished since its last look
     * (bot games only with ShowWarReportBot, both players at ShowWarReportMinRakning or more).
     * Server notices waiting for the account come as InGameMessages.
     */
    static JSONObject currentGames(World w, World.Account me, JSONObject a) throws JSONException {
        boolean favoritesOnly = a.optBoolean("FavoritesOnly");
        List<World.GameRec> active = new ArrayList<>();
        List<World.GameRec> finished = new ArrayList<>();
        for (World.GameRec g : w.games.values()) {
            int order = g.orderOf(me.id);
            w.checkTime(g);
            if (order < 0 || g.dismissed[order] || favoritesOnly && !me.favorites.contains(g.id)) {
                continue;
            }
            (g.finished ? finished : active).add(g);
        }
        active.sort((x, y) -> {
            boolean mx = x.players[x.toMove] == me.id, my = y.players[y.toMove] == me.id;
            return mx != my ? (mx ? -1 : 1) : Long.compare(y.createdAt, x.createdAt);
        });
        finished.sort((x, y) -> Long.compare(y.endedAt, x.endedAt));
        List<World.GameRec> all = new ArrayList<>(active);
        all.addAll(finished);
        int count = pageCount(all.size(), GAMES_PAGE);
        int page = clampPage(a.optInt("PageIndex"), count);

        JSONObject o = new JSONObject();
        JSONArray invitations = new JSONArray();
        JSONArray requests = new JSONArray();
        if (page == 0) {
            for (World.Invitation inv : w.invitations.values()) {
                if (!inv.players.contains(me.id)) {
                    continue;
                }
                (inv.isRandomRequest() ? requests : invitations).put(Views.invitation(w, inv, me));
            }
        }
        o.put("Invitations", invitations);
        o.put("RandomRequests", requests);
        JSONArray activeJson = new JSONArray();
        JSONArray finishedJson = new JSONArray();
        for (World.GameRec g : page(all, page, GAMES_PAGE)) {
            (g.finished ? finishedJson : activeJson).put(Views.game(w, g, me));
        }
        o.put("ActiveGames", activeJson);
        o.put("FinishedGames", finishedJson);
        o.put("ActiveGamesCount", active.size());
        o.put("FullCount", all.size());
        o.put("PageIndex", page);
        o.put("PageCount", count);
        if (a.optBoolean("ShowWarReport")) {
            boolean bots = a.optBoolean("ShowWarReportBot");
            int minRanking = a.optInt("ShowWarReportMinRakning");
            List<World.GameRec> started = new ArrayList<>();
            List<World.GameRec> ended = new ArrayList<>();
            for (World.GameRec g : w.games.values()) {
                if (g.orderOf(me.id) >= 0 || !ListsApi.reportable(w, g, bots, minRanking)) {
                    continue;
                }
                if (g.createdAt > me.lastGamesCheck && !g.finished) {
                    started.add(g);
                }
                if (g.finished && g.endedAt > me.lastGamesCheck) {
                    ended.add(g);
                }
            }
            o.put("OtherStartedGames", Views.warGames(w, started, me));
            o.put("OtherFinishedGames", Views.warGames(w, ended, me));
        }
        me.lastGamesCheck = w.now();
        if (!me.notices.isEmpty()) {
            JSONArray messages = new JSONArray();
            for (String notice : me.notices) {
                messages.put(new JSONObject().put("Message", notice));
            }
            me.notices.clear();
            o.put("InGameTitle", "News");
            o.put("InGameMessages", messages);
        }
        return o;
    }

    /**
     * createGame's Invite. With IsBot a game against the bot starts at once. A random ranked
     * request (IsRandom and IsRanked) is matched with another player's waiting request, which
     * starts the game, or else waits (at most RandomCount requests per player). Otherwise Player1
     * is invited. Map names a bought map, or "" for one of the creator's active packs.
     */
    static JSONObject invite(World w, World.Account me, JSONObject a) throws JSONException {
        String mapName = a.optString("Map").trim();
        Maps.MapDef map = null;
        if (!mapName.isEmpty()) {
            map = w.map(mapName);
            if (map == null) {
                return GameServer.refused("No map named " + mapName);
            }
            if (!w.owns(me, map)) {
                return GameServer.refused("The map " + map.name + " is in a pack you have not bought");
            }
        }
        String gameName = a.optString("GameName").trim();
        boolean ranked = a.optBoolean("IsRanked");
        boolean random = a.optBoolean("IsRandom");
        if (a.optBoolean("IsBot")) {
            World.Account bot = w.account("Bot");
            World.GameRec g = w.createGame(map != null ? map : w.pickMap(me), me, bot, gameName);
            return new JSONObject().put("GameId", g.id);
        }
        if (random && ranked) {
            for (World.Invitation inv : new ArrayList<>(w.invitations.values())) {
                if (inv.isRandomRequest() && inv.creatorId != me.id && !hasGameBetween(w, inv.creatorId, me.id)) {
                    World.Account first = w.account(inv.creatorId);
                    Maps.MapDef chosen = inv.map != null ? inv.map : map != null ? map : w.pickMap(first);
                    World.GameRec g = w.createGame(chosen, first, me, inv.gameName.isEmpty() ? gameName : inv.gameName);
                    g.ranked = true;
                    g.random = true;
                    w.invitations.remove(inv.id);
                    return new JSONObject().put("GameId", g.id);
                }
            }
            int waiting = 0;
            for (World.Invitation inv : w.invitations.values()) {
                if (inv.isRandomRequest() && inv.creatorId == me.id) {
                    waiting++;
                }
            }
            if (waiting >= me.randomCount) {
                return GameServer.refused("You already wait for " + waiting + " random games (RandomCount " + me.randomCount + ")");
            }
            World.Invitation inv = w.addInvitation(me);
            inv.map = map;
            inv.gameName = gameName;
            inv.ranked = true;
            inv.random = true;
            return new JSONObject().put("InvitationId", inv.id);
        }
        World.Account other = w.account(a.optString("Player1"));
        if (other == null || other.bot) {
            return GameServer.refused("No such player: " + a.optString("Player1"));
        }
        if (other.id == me.id) {
            return GameServer.refused("You cannot invite yourself");
        }
        World.Invitation inv = w.addInvitation(me);
        inv.players.add(other.id);
        inv.accepted.add(false);
        inv.map = map;
        inv.gameName = gameName;
        inv.ranked = ranked;
        inv.random = random;
        return new JSONObject().put("InvitationId", inv.id);
    }

    private static boolean hasGameBetween(World w, int one, int other) {
        for (World.GameRec g : w.games.values()) {
            if (!g.finished && g.random && g.orderOf(one) >= 0 && g.orderOf(other) >= 0) {
                return true;
            }
        }
        return false;
    }

    static JSONObject acceptInvite(World w, World.Account me, JSONObject a) throws JSONException {
        World.Invitation inv = w.invitations.get(a.optInt("InvitationId"));
        if (inv == null || inv.isRandomRequest()) {
            return GameServer.refused("No such invitation");
        }
        int index = inv.players.indexOf(me.id);
        if (index < 0 || inv.creatorId == me.id) {
            return GameServer.refused("The invitation is not for you");
        }
        inv.accepted.set(index, true);
        return new JSONObject().put("Result", true);
    }

    /** Declining (the invited player) or deleting (its creator) removes the invitation. */
    static JSONObject declineInvite(World w, World.Account me, JSONObject a) throws JSONException {
        World.Invitation inv = w.invitations.get(a.optInt("InvitationId"));
        if (inv == null || !inv.players.contains(me.id)) {
            return GameServer.refused("No such invitation");
        }
        w.invitations.remove(inv.id);
        return new JSONObject().put("Result", true);
    }

    /** The creator starts the game once every player has accepted. */
    static JSONObject startInvite(World w, World.Account me, JSONObject a) throws JSONException {
        World.Invitation inv = w.invitations.get(a.optInt("InvitationId"));
        if (inv == null || inv.isRandomRequest() || inv.creatorId != me.id) {
            return GameServer.refused("No such invitation of yours");
        }
        if (!inv.allAccepted()) {
            return GameServer.refused("Not every player has accepted");
        }
        World.Account other = w.account(inv.players.get(1));
        World.GameRec g = w.createGame(inv.map != null ? inv.map : w.pickMap(me), me, other, inv.gameName);
        g.ranked = inv.ranked;
        g.random = inv.random;
        w.invitations.remove(inv.id);
        return new JSONObject().put("GameId", g.id);
    }

    /** Every map, those whose name holds MapName, MAPS_PAGE a page. */
    static JSONObject maps(World w, World.Account me, JSONObject a) throws JSONException {
        String filter = a.optString("MapName", "").trim().toLowerCase();
        List<Maps.MapDef> found = new ArrayList<>();
        for (Maps.MapDef m : w.maps) {
            if (m.name.toLowerCase().contains(filter)) {
                found.add(m);
            }
        }
        int count = pageCount(found.size(), MAPS_PAGE);
        int page = clampPage(a.optInt("Page"), count);
        JSONArray list = new JSONArray();
        for (Maps.MapDef m : page(found, page, MAPS_PAGE)) {
            list.put(Views.mapInfo(w, m, me, a.optBoolean("IncludeMap", true)));
        }
        return new JSONObject().put("Maps", list).put("Page", page).put("PageCount", count);
    }

    static JSONObject map(World w, JSONObject a) throws JSONException {
        Maps.MapDef m = w.map(a.optInt("MapId"));
        return m == null ? GameServer.refused("No such map") : m.toMapJson();
    }

    /**
     * Players (bots left out) whose login holds UserMask, by login, PLAYERS_PAGE a page; the
     * asking player only with IncludeMySelf; with ActiveOnly only those who have played a game.
     */
    static JSONObject allPlayers(World w, World.Account me, JSONObject a) throws JSONException {
        String mask = a.optString("UserMask", "").trim().toLowerCase();
        boolean includeMe = a.optBoolean("IncludeMySelf");
        boolean activeOnly = a.optBoolean("ActiveOnly");
        List<World.Account> found = new ArrayList<>();
        for (World.Account p : w.accounts.values()) {
            if (p.bot || p.id == me.id && !includeMe || !p.login.toLowerCase().contains(mask)) {
                continue;
            }
            if (activeOnly && !hasPlayed(w, p)) {
                continue;
            }
            found.add(p);
        }
        found.sort((x, y) -> x.login.compareToIgnoreCase(y.login));
        int count = pageCount(found.size(), PLAYERS_PAGE);
        int page = clampPage(a.optInt("PageIndex"), count);
        JSONArray list = new JSONArray();
        for (World.Account p : page(found, page, PLAYERS_PAGE)) {
            list.put(new JSONObject().put("Name", p.login).put("Id", p.id).put("Image", p.avatar).put("IsOnline", w.isOnline(p)));
        }
        return new JSONObject().put("Players", list).put("PageIndex", page).put("PageCount", count);
    }

    private static boolean hasPlayed(World w, World.Account p) {
        for (World.GameRec g : w.games.values()) {
            if (g.orderOf(p.id) >= 0) {
                return true;
            }
        }
        return false;
    }

    private static World.GameRec game(World w, JSONObject a) {
        World.GameRec g = w.games.get(a.optInt("GameId"));
        if (g != null) {
            w.checkTime(g);
        }
        return g;
    }

    /** Each player may add TIME_ADD_SECONDS to the reserve TIME_ADDS_PER_GAME times a game. */
    static JSONObject addTime(World w, World.Account me, JSONObject a) throws JSONException {
        World.GameRec g = game(w, a);
        int order = g == null ? -1 : g.orderOf(me.id);
        if (order < 0 || g.finished || g.timeAdds[order] >= World.TIME_ADDS_PER_GAME) {
            int left = order < 0 ? 0 : World.TIME_ADDS_PER_GAME - g.timeAdds[order];
            return new JSONObject().put("TimeResult", 0).put("Left", Math.max(0, left));
        }
        g.timeAdds[order]++;
        g.reserve[order] += World.TIME_ADD_SECONDS;
        return new JSONObject().put("TimeResult", World.TIME_ADD_SECONDS).put("Left", World.TIME_ADDS_PER_GAME - g.timeAdds[order]);
    }

    /** Dismisses a finished game from the player's list: Error 0 on success. */
    static JSONObject deleteGame(World w, World.Account me, JSONObject a) throws JSONException {
        World.GameRec g = game(w, a);
        int order = g == null ? -1 : g.orderOf(me.id);
        if (order < 0) {
            return GameServer.refused("Not your game");
        }
        if (!g.finished) {
            return GameServer.refused("The game is still running");
        }
        g.dismissed[order] = true;
        return new JSONObject().put("Error", 0);
    }

    /**
     * Started, Ended, views; for a player of the game also Me and Enemy: each side's name, money,
     * unit count and losses in this game, and its record over all games (Played, Won, Lost,
     * Drawn, Abandoned = lost on time).
     */
    static JSONObject gameInfo(World w, World.Account me, JSONObject a) throws JSONException {
        World.GameRec g = game(w, a);
        if (g == null) {
            return GameServer.refused("No such game");
        }
        JSONObject o = new JSONObject();
        o.put("Started", Wire.date(g.createdAt));
        o.put("Ended", g.finished ? Wire.date(g.endedAt) : JSONObject.NULL);
        o.put("ViewCount", g.views);
        o.put("UniqueViewCount", g.viewers.size());
        int order = g.orderOf(me.id);
        if (order >= 0) {
            o.put("Me", side(w, g, order));
            o.put("Enemy", side(w, g, 1 - order));
        }
        return o;
    }

    private static JSONObject side(World w, World.GameRec g, int order) throws JSONException {
        World.Account p = w.account(g.players[order]);
        World.ArmyRec army = g.armies[order];
        int[] record = Stats.record(w, p, false);
        int abandoned = 0;
        for (World.GameRec other : Stats.finishedGames(w, p)) {
            if (other.endReason.equals("time") && other.winner != other.orderOf(p.id)) {
                abandoned++;
            }
        }
        JSONObject o = new JSONObject();
        o.put("Name", p.login);
        o.put("Money", army.money);
        o.put("Units", army.units.size());
        o.put("KilledUnits", army.killedUnits);
        o.put("KilledMoney", army.killedMoney);
        o.put("LostUnits", army.lostUnits);
        o.put("LostMoney", army.lostMoney);
        o.put("Played", record[0] + record[1] + record[2]);
        o.put("Won", record[0]);
        o.put("Lost", record[1]);
        o.put("Drawn", record[2]);
        o.put("Abandoned", abandoned);
        return o;
    }

    /** Removing a favourite is free; adding one costs FAVORITE_PRICE coins. */
    static JSONObject toggleFavorite(World w, World.Account me, JSONObject a) throws JSONException {
        World.GameRec g = game(w, a);
        if (g == null) {
            return new JSONObject().put("Success", false);
        }
        if (me.favorites.remove(g.id)) {
            return new JSONObject().put("Success", true).put("IsFavorite", false);
        }
        if (me.coins < World.FAVORITE_PRICE) {
            return new JSONObject().put("Success", false).put("IsFavorite", false);
        }
        me.coins -= World.FAVORITE_PRICE;
        me.favorites.add(g.id);
        return new JSONObject().put("Success", true).put("IsFavorite", true);
    }

    /** Who is to move, and each player's reserve; InsideMove is what is left of the current move. */
    static JSONObject availableTime(World w, JSONObject a) throws JSONException {
        World.GameRec g = game(w, a);
        if (g == null) {
            return GameServer.refused("No such game");
        }
        JSONArray safety = new JSONArray();
        for (int order = 0; order < 2; order++) {
            boolean moving = !g.finished && g.toMove == order;
            safety.put(new JSONObject()
                    .put("Login", w.account(g.players[order]).login)
                    .put("SafetySeconds", g.reserve[order])
                    .put("InsideMove", moving ? g.timeLeftSec(w.now()) : 0));
        }
        String toMove = g.finished ? "" : w.account(g.players[g.toMove]).login;
        return new JSONObject().put("UserToMove", toMove).put("Safety", safety);
    }
}
