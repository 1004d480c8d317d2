package server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Part of the game server's stand-in (see GameServer): lists: GetRankingList,
 * GetOnlineList, GetWarReport, FindGames, GetDigest, GetTournaments, GetTournamentDetails,
 * GetRoundGames.
 */
final class ListsApi {
    private ListsApi() {
    }

    static final int RANKING_PAGE = 20;
    static final int REPORT_PAGE = 10;

    /** A game the war report shows: bot games only when asked, and both players at minRanking or more. */
    static boolean reportable(World w, World.GameRec g, boolean bots, int minRanking) {
        if (g.bot && !bots) {
            return false;
        }
        for (int id : g.players) {
            World.Account p = w.account(id);
            if (!p.bot && p.points < minRanking) {
                return false;
            }
        }
        return true;
    }

    private static List<World.Account> humans(World w) {
        List<World.Account> list = new ArrayList<>();
        for (World.Account a : w.accounts.values()) {
            if (!a.bot) {
                list.add(a);
            }
        }
        return list;
    }

    private static int gamesOf(World w, World.Account a, boolean finishedOnly) {
        int n = 0;
        for (World.GameRec g : w.games.values()) {
            if (g.orderOf(a.id) >= 0 && (g.finished || !finishedOnly)) {
                n++;
            }
        }
        return n;
    }

    private static double winPercent(World w, World.Account a) {
        int[] r = Stats.record(w, a, true);
        int n = r[0] + r[1] + r[2];
        return n == 0 ? 0 : (double) r[0] / n;
    }

    /**
     * SortOrder (RankingScreen.SortOrder): 0 points, 1 ranked win share, 2 finished games, 3 coins,
     * 4 all games, 5 last online, 6 flag, 7 login, 8 registration (oldest first). Position is the
     * standing by points. With UserId the page holding that player is sent.
     */
    static JSONObject ranking(World w, JSONObject a) throws JSONException {
        List<World.Account> list = humans(w);
        Comparator<World.Account> byPoints = (x, y) -> x.points != y.points ? Integer.compare(y.points, x.points) : Integer.compare(x.id, y.id);
        Comparator<World.Account> order;
        switch (a.optInt("SortOrder")) {
            case 1: order = Comparator.comparingDouble((World.Account x) -> -winPercent(w, x)); break;
            case 2: order = Comparator.comparingInt((World.Account x) -> -gamesOf(w, x, true)); break;
            case 3: order = Comparator.comparingInt((World.Account x) -> -x.coins); break;
            case 4: order = Comparator.comparingInt((World.Account x) -> -gamesOf(w, x, false)); break;
            case 5: order = Comparator.comparingLong((World.Account x) -> -x.lastSeen); break;
            case 6: order = Comparator.comparing((World.Account x) -> x.flag); break;
            case 7: order = Comparator.comparing((World.Account x) -> x.login.toLowerCase()); break;
            case 8: order = Comparator.comparingLong((World.Account x) -> x.registeredAt); break;
            default: order = byPoints; break;
        }
        list.sort(order.thenComparing(byPoints));
        int count = GamesApi.pageCount(list.size(), RANKING_PAGE);
        int page = a.optInt("PageIndex");
        if (a.has("UserId")) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).id == a.optInt("UserId")) {
                    page = i / RANKING_PAGE;
                }
            }
        }
        page = GamesApi.clampPage(page, count);
        JSONArray rows = new JSONArray();
        for (World.Account p : GamesApi.page(list, page, RANKING_PAGE)) {
            rows.put(row(w, p));
        }
        return new JSONObject().put("RankingList", rows).put("PageIndex", page).put("PageCount", count).put("PageSize", RANKING_PAGE);
    }

    private static JSONObject row(World w, World.Account p) throws JSONException {
        int position = Stats.position(w, p);
        int[] r = Stats.record(w, p, true);
        // The client reads Position zero-based (it shows Position + 1).
        return Views.rankingRow(w, p, position - 1, position == 1 && r[0] + r[1] + r[2] > 0);
    }

    /** Players with a live session (seen within the online window), by login. */
    static JSONObject online(World w, JSONObject a) throws JSONException {
        List<World.Account> list = new ArrayList<>();
        for (World.Account p : humans(w)) {
            if (w.isOnline(p)) {
                list.add(p);
            }
        }
        list.sort((x, y) -> x.login.compareToIgnoreCase(y.login));
        int count = GamesApi.pageCount(list.size(), RANKING_PAGE);
        int page = GamesApi.clampPage(a.optInt("Page"), count);
        JSONArray rows = new JSONArray();
        for (World.Account p : GamesApi.page(list, page, RANKING_PAGE)) {
            rows.put(row(w, p));
        }
        return new JSONObject().put("OnlineList", rows).put("PageIndex", page).put("PageCount", count).put("PageSize", RANKING_PAGE);
    }

    /** Started games (newest first), then finished ones (latest first), REPORT_PAGE a page. */
    private static JSONObject report(World w, World.Account me, List<World.GameRec> games, int requested) throws JSONException {
        List<World.GameRec> started = new ArrayList<>();
        List<World.GameRec> ended = new ArrayList<>();
        for (World.GameRec g : games) {
            w.checkTime(g);
            (g.finished ? ended : started).add(g);
        }
        started.sort((x, y) -> Long.compare(y.createdAt, x.createdAt));
        ended.sort((x, y) -> Long.compare(y.endedAt, x.endedAt));
        List<World.GameRec> all = new ArrayList<>(started);
        all.addAll(ended);
        int count = GamesApi.pageCount(all.size(), REPORT_PAGE);
        int page = GamesApi.clampPage(requested, count);
        List<World.GameRec> pageStarted = new ArrayList<>();
        List<World.GameRec> pageEnded = new ArrayList<>();
        for (World.GameRec g : GamesApi.page(all, page, REPORT_PAGE)) {
            (g.finished ? pageEnded : pageStarted).add(g);
        }
        return new JSONObject()
                .put("OtherStartedGames", Views.warGames(w, pageStarted, me))
                .put("OtherFinishedGames", Views.warGames(w, pageEnded, me))
                .put("PageIndex", page)
                .put("PageCount", count);
    }

    /** Other players' games. */
    static JSONObject warReport(World w, World.Account me, JSONObject a) throws JSONException {
        boolean bots = a.optBoolean("ShowWarReportBot");
        int minRanking = a.optInt("ShowWarReportMinRanking");
        List<World.GameRec> games = new ArrayList<>();
        for (World.GameRec g : w.games.values()) {
            if (g.orderOf(me.id) < 0 && reportable(w, g, bots, minRanking)) {
                games.add(g);
            }
        }
        return report(w, me, games, a.optInt("PageIndex"));
    }

    /**
     * The replay library. Filters: UserId, UserId2 (players in the game; -1 none), MapId (-1 none),
     * GameId (a game id, or text in the game's name or a player's login), OnlyFavorites,
     * ExcludeBot, Asc (games still running only), SortBy (0 any, 1 ranked, 2 friendly, 3 random,
     * 4 tournament, 5 arena), ArenaOnly, MinRank/MaxRank (both players' points), RankedState
     * (0 any, 1 both players in the top 10, 2 both in the top 50, 3 others). GameState sorts:
     * 0 newest first, 1 oldest first, 2 most viewed, 3 most rounds. A SearchId names a search
     * kept with its results; the same filters with it page through the same results.
     */
    static JSONObject findGames(World w, World.Account me, JSONObject a) throws JSONException {
        String key = searchKey(a);
        String searchId = a.optString("SearchId", "");
        int[] ids = searchId.isEmpty() || !key.equals(w.searchKeys.get(searchId)) ? null : w.searches.get(searchId);
        if (ids == null) {
            List<World.GameRec> found = new ArrayList<>();
            for (World.GameRec g : w.games.values()) {
                w.checkTime(g);
                if (matches(w, me, g, a)) {
                    found.add(g);
                }
            }
            switch (a.optInt("GameState")) {
                case 1: found.sort(Comparator.comparingLong(g -> g.createdAt)); break;
                case 2: found.sort((x, y) -> Integer.compare(y.views, x.views)); break;
                case 3: found.sort((x, y) -> Integer.compare(y.round, x.round)); break;
                default: found.sort((x, y) -> Long.compare(y.createdAt, x.createdAt)); break;
            }
            ids = new int[found.size()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = found.get(i).id;
            }
            searchId = w.newSearchId();
            w.searches.put(searchId, ids);
            w.searchKeys.put(searchId, key);
        }
        int count = GamesApi.pageCount(ids.length, REPORT_PAGE);
        int page = GamesApi.clampPage(a.optInt("PageIndex"), count);
        List<World.GameRec> shown = new ArrayList<>();
        for (int i = page * REPORT_PAGE; i < Math.min(ids.length, (page + 1) * REPORT_PAGE); i++) {
            shown.add(w.games.get(ids[i]));
        }
        JSONObject o = new JSONObject();
        o.put("Success", true);
        o.put("Games", Views.warGames(w, shown, me));
        o.put("SearchId", searchId);
        o.put("PageIndex", page);
        o.put("PageCount", count);
        if (a.optBoolean("ArenaOnly")) {
            o.put("ArenaMessage", arenaMessage(w));
        }
        return o;
    }

    private static String searchKey(JSONObject a) {
        StringBuilder sb = new StringBuilder();
        for (String k : new String[] {"UserId", "UserId2", "MapId", "GameId", "OnlyFavorites", "ExcludeBot", "GameState",
                "Asc", "SortBy", "ArenaOnly", "MinRank", "MaxRank", "RankedState"}) {
            sb.append(k).append('=').append(a.opt(k)).append(';');
        }
        return sb.toString();
    }

    private static boolean matches(World w, World.Account me, World.GameRec g, JSONObject a) {
        int user = a.optInt("UserId", -1);
        int user2 = a.optInt("UserId2", -1);
        if (user > 0 && g.orderOf(user) < 0 || user2 > 0 && g.orderOf(user2) < 0) {
            return false;
        }
        int mapId = a.optInt("MapId", -1);
        if (mapId > 0 && g.map.id != mapId) {
            return false;
        }
        String text = a.optString("GameId", "").trim();
        if (!text.isEmpty()) {
            boolean hit = text.equals(Integer.toString(g.id)) || g.name.toLowerCase().contains(text.toLowerCase());
            for (int id : g.players) {
                hit |= w.account(id).login.toLowerCase().contains(text.toLowerCase());
            }
            if (!hit) {
                return false;
            }
        }
        if (a.optBoolean("OnlyFavorites") && !me.favorites.contains(g.id)) {
            return false;
        }
        if (a.optBoolean("ExcludeBot") && g.bot || a.optBoolean("Asc") && g.finished) {
            return false;
        }
        switch (a.optInt("SortBy")) {
            case 1: if (!g.ranked) return false; break;
            case 2: if (g.ranked || g.random || g.tournament || g.arena) return false; break;
            case 3: if (!g.random) return false; break;
            case 4: if (!g.tournament) return false; break;
            case 5: if (!g.arena) return false; break;
            default: break;
        }
        if (a.optBoolean("ArenaOnly") && !g.arena) {
            return false;
        }
        int min = a.optInt("MinRank", 0);
        int max = a.optInt("MaxRank", Integer.MAX_VALUE);
        int level = a.optInt("RankedState");
        for (int id : g.players) {
            World.Account p = w.account(id);
            if (p.bot) {
                continue;
            }
            if (p.points < min || p.points > max) {
                return false;
            }
            int position = Stats.position(w, p);
            if (level == 1 && position > 10 || level == 2 && position > 50 || level == 3 && position <= 50) {
                return false;
            }
        }
        return true;
    }

    private static String arenaMessage(World w) {
        int running = 0;
        for (World.GameRec g : w.games.values()) {
            if (g.arena && !g.finished) {
                running++;
            }
        }
        return "<b>Arena</b><br/>" + running + " arena games are being played. "
                + "Watch them here; the rules are in the <a href=\"wiki://arena\">wiki</a>.";
    }

    /** The digest: the latest results and the leaders, with replay links. NewDigest turns off once read. */
    static JSONObject digest(World w, World.Account me) throws JSONException {
        StringBuilder text = new StringBuilder("<b>Latest results</b><br/>");
        List<World.GameRec> ended = new ArrayList<>();
        for (World.GameRec g : w.games.values()) {
            if (g.finished) {
                ended.add(g);
            }
        }
        ended.sort((x, y) -> Long.compare(y.endedAt, x.endedAt));
        if (ended.isEmpty()) {
            text.append("No games have ended yet.<br/>");
        }
        for (World.GameRec g : ended.subList(0, Math.min(5, ended.size()))) {
            String one = Wire.html(w.account(g.players[0]).login);
            String two = Wire.html(w.account(g.players[1]).login);
            String result = g.winner < 0 ? "draw" : Wire.html(w.account(g.players[g.winner]).login) + " won";
            text.append(one).append(" vs ").append(two).append(" on ").append(Wire.html(g.map.name)).append(": ")
                    .append(result).append(" (<a href=\"screen://replay/").append(g.id).append("\">replay</a>)<br/>");
        }
        text.append("<b>Leaders</b><br/>");
        List<World.Account> list = humans(w);
        list.sort((x, y) -> x.points != y.points ? Integer.compare(y.points, x.points) : Integer.compare(x.id, y.id));
        for (int i = 0; i < Math.min(3, list.size()); i++) {
            text.append(i + 1).append(". ").append(Wire.html(list.get(i).login)).append(" (").append(list.get(i).points).append(")<br/>");
        }
        me.digestSeen = w.digestVersion;
        return new JSONObject().put("Text", text.toString());
    }

    /** Each tournament with its standings (wins in its games) as Results; the Message links to each. */
    static JSONObject tournaments(World w) throws JSONException {
        JSONArray list = new JSONArray();
        for (World.Tournament t : w.tournaments.values()) {
            Map<String, Integer> wins = new LinkedHashMap<>();
            for (World.GameRec g : w.games.values()) {
                World.Round r = w.rounds.get(g.roundId);
                if (!g.tournament || r == null || r.tournamentId != t.id) {
                    continue;
                }
                for (int id : g.players) {
                    wins.putIfAbsent(w.account(id).login, 0);
                }
                if (g.finished && g.winner >= 0) {
                    wins.merge(w.account(g.players[g.winner]).login, 1, Integer::sum);
                }
            }
            List<Map.Entry<String, Integer>> standings = new ArrayList<>(wins.entrySet());
            standings.sort((x, y) -> Integer.compare(y.getValue(), x.getValue()));
            StringBuilder results = new StringBuilder();
            for (Map.Entry<String, Integer> e : standings) {
                results.append(Wire.html(e.getKey())).append(": ").append(e.getValue()).append("<br/>");
            }
            list.put(new JSONObject().put("Id", t.id).put("Name", t.name).put("Results", results.toString())
                    .put("Rules", t.rules).put("Message", t.message));
        }
        StringBuilder message = new StringBuilder(w.tournaments.isEmpty() ? "No tournaments are being held." : "Tournaments:");
        for (World.Tournament t : w.tournaments.values()) {
            message.append(" <a href=\"screen://tournament/").append(t.id).append("\">").append(Wire.html(t.name)).append("</a>");
        }
        return new JSONObject().put("Tournaments", list).put("Message", message.toString());
    }

    static JSONObject tournamentDetails(World w, JSONObject a) throws JSONException {
        World.Tournament t = w.tournaments.get(a.optInt("Id"));
        if (t == null) {
            return GameServer.refused("No such tournament");
        }
        JSONArray rounds = new JSONArray();
        for (int id : t.roundIds) {
            rounds.put(new JSONObject().put("Id", id).put("Name", w.rounds.get(id).name));
        }
        return new JSONObject().put("Rounds", rounds).put("Name", t.name).put("Rules", t.rules).put("Message", t.message);
    }

    static JSONObject roundGames(World w, World.Account me, JSONObject a) throws JSONException {
        int roundId = a.optInt("Id");
        if (!w.rounds.containsKey(roundId)) {
            return GameServer.refused("No such round");
        }
        List<World.GameRec> games = new ArrayList<>();
        for (World.GameRec g : w.games.values()) {
            if (g.tournament && g.roundId == roundId) {
                games.add(g);
            }
        }
        return report(w, me, games, a.optInt("PageIndex"));
    }
}
