package server;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Part of the game server's stand-in (see GameServer): the record shapes the client parses
 * (notes/protocol.md §2.1), built from the World's state as one account sees it.
 */
final class Views {
    private Views() {
    }

    static String hhmm(int seconds) {
        seconds = Math.max(0, seconds);
        return String.format("%02d:%02d", seconds / 3600, seconds % 3600 / 60);
    }

    /** GameState ordinal of army {@code order}: 0 in progress, 1 lost (also a draw), 2 won. */
    static int status(World.GameRec g, int order) {
        if (!g.finished || order < 0) {
            return 0;
        }
        return g.winner == order ? 2 : 1;
    }

    /** The Game record (CurrentGamesScreen.parseGame) as {@code me} sees it. */
    static JSONObject game(World w, World.GameRec g, World.Account me) throws JSONException {
        w.checkTime(g);
        int mine = me == null ? -1 : g.orderOf(me.id);
        long now = w.now();
        JSONObject o = new JSONObject();
        o.put("GameId", g.id);
        o.put("TimePerMoveMins", g.timePerMoveMins);
        o.put("Name", g.name);
        o.put("TimeLeftSec", g.finished ? 0 : g.timeLeftSec(now));
        o.put("MapId", g.map.id);
        int toMoveId;
        if (!g.finished) {
            toMoveId = g.players[g.toMove];
        } else if (mine >= 0) {
            toMoveId = me.id;
        } else {
            toMoveId = g.players[g.winner >= 0 ? g.winner : 0];
        }
        o.put("UserToMoveId", toMoveId);
        for (int i = 0; i < 5; i++) {
            o.put("S" + i, 0);
        }
        o.put("Round", g.round);
        o.put("IsRanked", g.ranked);
        o.put("IsRandom", g.random);
        o.put("IsArena", g.arena);
        o.put("IsTournament", g.tournament);
        o.put("IsFrozen", false);
        o.put("IsStakeable", stakeable(g));
        o.put("IsFavorite", me != null && me.favorites.contains(g.id));
        JSONArray safety = new JSONArray();
        int first = mine >= 0 ? mine : 0;
        safety.put(g.reserve[first]);
        safety.put(g.reserve[1 - first]);
        o.put("SafetySeconds", safety);
        o.put("IsFinalScreenShown", mine < 0 || g.finalShown[mine]);
        o.put("Bases", Wire.b64(Wire.join(g.bases)));
        o.put("TerrainEffects", JSONObject.NULL);
        if (me != null) {
            o.put("HasUnreadMessages", mine >= 0 && w.hasUnread(me, g.privateChat()));
            o.put("HasUnreadGlobalMessages", w.hasUnread(me, g.discussion()));
        }
        o.put("HasGlobalMessages", !w.chat(g.discussion()).isEmpty());
        o.put("OpponentName", mine >= 0 ? w.account(g.players[1 - mine]).login : "");
        o.put("Status", status(g, mine));
        if (!g.finished) {
            o.put("UserToMove", new JSONObject().put("SafetySeconds", g.reserve[g.toMove]));
        }
        o.put("OpponentsFull", opponents(w, g));
        return o;
    }

    /** Games open to bets (ranked, between people); a finished one still shows its bets' results. */
    static boolean stakeable(World.GameRec g) {
        return g.ranked && !g.bot;
    }

    static JSONArray opponents(World w, World.GameRec g) throws JSONException {
        JSONArray list = new JSONArray();
        for (int order = 0; order < 2; order++) {
            World.Account a = w.account(g.players[order]);
            JSONObject p = new JSONObject();
            p.put("Order", order);
            p.put("IsOnline", w.isOnline(a));
            p.put("Flag", a.flag);
            p.put("Name", a.login);
            p.put("Race", g.armies[order].race);
            p.put("Ranking", a.points);
            p.put("Id", a.id);
            p.put("TimeLeft", !g.finished && g.toMove == order ? hhmm(g.timeLeftSec(w.now())) : "");
            p.put("SafetyTime", hhmm(w.reserveNow(g, order)));
            p.put("Image", a.avatar);
            p.put("IsVip", w.isVip(a));
            p.put("Status", status(g, order));
            list.put(p);
        }
        return list;
    }

    /** An Army (GameScreen.parseArmy); {@code reader} gets HasUnreadMessages for their own army. */
    static JSONObject army(World w, World.GameRec g, World.ArmyRec army, int order, World.Account reader) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("Race", army.race);
        o.put("Money", army.money);
        o.put("Order", order);
        o.put("PlayerId", army.playerId);
        o.put("Units", Wire.b64(Wire.join(army.units)));
        o.put("Name", w.account(army.playerId).login);
        o.put("KilledUnits", army.killedUnits);
        o.put("KilledMoney", army.killedMoney);
        o.put("LostUnits", army.lostUnits);
        o.put("LostMoney", army.lostMoney);
        o.put("HasUnreadMessages", reader != null && reader.id == army.playerId && w.hasUnread(reader, g.privateChat()));
        o.put("Status", status(g, order));
        o.put("GameId", g.id);
        return o;
    }

    /** {"0":Army,"1":Army}: numeric keys only. */
    static JSONObject armies(World w, World.GameRec g, World.ArmyRec[] armies, World.Account reader) throws JSONException {
        JSONObject o = new JSONObject();
        for (int order = 0; order < armies.length; order++) {
            o.put(Integer.toString(order), army(w, g, armies[order], order, reader));
        }
        return o;
    }

    /** A war-report row (GameListScreen.parseGames). */
    static JSONObject warGame(World w, World.GameRec g, World.Account me) throws JSONException {
        w.checkTime(g);
        JSONObject o = new JSONObject();
        o.put("Map", g.map.name);
        JSONArray names = new JSONArray();
        for (int id : g.players) {
            names.put(w.account(id).login);
        }
        o.put("Opponents", names);
        o.put("Winner", g.finished && g.winner >= 0 ? w.account(g.players[g.winner]).login : JSONObject.NULL);
        o.put("RankDiff", g.ranked && g.finished ? Integer.toString((int) Math.abs(g.pointsDelta[0])) : "");
        o.put("UtcWhen", Wire.date(g.finished ? g.endedAt : g.createdAt));
        o.put("GameId", g.id);
        o.put("Rounds", g.round);
        o.put("IsFavorite", me != null && me.favorites.contains(g.id));
        // A finished game's row shows its winner's result on the left, where PlayerToMove goes.
        o.put("PlayerToMove", w.account(g.players[g.finished ? Math.max(g.winner, 0) : g.toMove]).login);
        o.put("HasNewMessages", me != null && w.hasUnread(me, g.discussion()));
        o.put("HasMessages", !w.chat(g.discussion()).isEmpty());
        o.put("Views", g.views);
        o.put("UniqueViews", g.viewers.size());
        o.put("IsArena", g.arena);
        o.put("IsStakeable", stakeable(g));
        o.put("IsTournament", g.tournament);
        o.put("IsRandom", g.random);
        o.put("IsRanked", g.ranked);
        o.put("IsFrozen", false);
        o.put("OpponentsFull", opponents(w, g));
        return o;
    }

    static JSONArray warGames(World w, List<World.GameRec> games, World.Account me) throws JSONException {
        JSONArray list = new JSONArray();
        for (World.GameRec g : games) {
            list.put(warGame(w, g, me));
        }
        return list;
    }

    /** An Invitation (CurrentGamesScreen.parseInvitation). */
    static JSONObject invitation(World w, World.Invitation inv, World.Account me) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("InvitedBy", w.account(inv.creatorId).login);
        o.put("MapId", inv.map == null ? JSONObject.NULL : (Object) inv.map.id);
        o.put("MapName", inv.map == null ? "" : inv.map.name);
        JSONArray players = new JSONArray();
        for (int i = 0; i < inv.players.size(); i++) {
            World.Account a = w.account(inv.players.get(i));
            JSONObject p = new JSONObject();
            p.put("Login", a.login);
            p.put("Race", 2);
            p.put("Status", inv.accepted.get(i) ? 1 : 0);
            p.put("IsVip", w.isVip(a));
            p.put("IsOnline", w.isOnline(a));
            p.put("Flag", a.flag);
            p.put("Ranking", a.points);
            p.put("Image", a.avatar);
            players.put(p);
        }
        // A random request's row shows only its author, and takes a players array as two slots.
        o.put("Players", inv.isRandomRequest() ? JSONObject.NULL : players);
        o.put("GameName", inv.gameName);
        o.put("Id", inv.id);
        o.put("IsRanked", inv.ranked);
        o.put("IsRandom", inv.random);
        if (inv.map != null) {
            o.put("Map", mapInfo(w, inv.map, me, true));
        }
        return o;
    }

    /** A MapInfo (screens/MapInfo). */
    static JSONObject mapInfo(World w, Maps.MapDef m, World.Account me, boolean includeMap) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("Name", m.name);
        o.put("Id", m.id);
        if (includeMap) {
            o.put("MapData", Wire.b64(m.terrain));
            o.put("InitialBases", Wire.b64(Wire.join(m.bases)));
            o.put("InitialUnits", Wire.b64(Wire.join(m.initialUnits)));
        }
        o.put("Width", m.width);
        o.put("Height", m.height);
        o.put("MoneyPerBase", m.moneyPerBase);
        o.put("MoneyStart", m.moneyStart);
        int battles = 0;
        int[] victories = new int[2];
        for (World.GameRec g : w.games.values()) {
            if (g.map == m && g.finished) {
                battles++;
                if (g.winner >= 0) {
                    victories[g.winner]++;
                }
            }
        }
        o.put("TotalBattles", battles);
        o.put("Victories", new JSONArray().put(Integer.toString(victories[0])).put(Integer.toString(victories[1])));
        o.put("IsRandom", false);
        o.put("ParentPack", m.packId);
        o.put("IsBought", me != null && w.owns(me, m));
        return o;
    }

    /** A Pack (BankScreen.parsePack) as {@code me} sees it. */
    static JSONObject pack(World.Pack p, World.Account me) throws JSONException {
        boolean bought = me.boughtPacks.contains(p.id);
        JSONObject o = new JSONObject();
        o.put("Id", p.id);
        o.put("Name", p.name);
        o.put("Price", p.price);
        o.put("IsBought", bought);
        o.put("CanBuy", !bought);
        o.put("IsActive", bought && me.activePacks.contains(p.id));
        o.put("IsPrivate", bought && p.isPrivate);
        return o;
    }

    /** A ranking row (RankingScreen, LeaderboardPlayer). */
    static JSONObject rankingRow(World w, World.Account a, int position, boolean champion) throws JSONException {
        int[] record = Stats.record(w, a, true);
        int ranked = record[0] + record[1] + record[2];
        JSONObject o = new JSONObject();
        o.put("Login", a.login);
        o.put("Points", a.points);
        o.put("Flag", a.flag);
        o.put("Avatar", a.avatar);
        o.put("IsVip", w.isVip(a));
        o.put("IsChamp", champion);
        o.put("RankedGames", ranked);
        // A share of 1 (RankingScreen.bindStats shows it times 100).
        o.put("WonPercent", ranked == 0 ? 0.0 : Math.round(1000.0 * record[0] / ranked) / 1000.0);
        o.put("Position", position);
        o.put("Id", a.id);
        o.put("IsOnline", w.isOnline(a));
        return o;
    }
}
