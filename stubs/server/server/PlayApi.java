package server;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Part of the game server's stand-in (see GameServer): playing a game and its replay:
 * GetGame, GetGamePlayers, EndTurn, AddMoney, Surrender, AcceptDraw, StoreFreezeLog,
 * LastMoveReplay. A reply about a game that has ended carries Error 4 (victory) or 3 (defeat)
 * with the result's fields, once per player (IsFinalScreenShown after that).
 */
final class PlayApi {
    private PlayApi() {
    }

    private static World.GameRec game(World w, int id) {
        World.GameRec g = w.games.get(id);
        if (g != null) {
            w.checkTime(g);
        }
        return g;
    }

    /** Adds the game-over fields for army {@code order} unless that player has seen them. */
    private static void addResult(World w, JSONObject o, World.GameRec g, int order) throws JSONException {
        if (order < 0 || !g.finished || g.finalShown[order]) {
            return;
        }
        g.finalShown[order] = true;
        if (g.winner < 0) {
            return;
        }
        o.put("Error", g.winner == order ? 4 : 3);
        o.put("Points", g.pointsDelta[order]);
        o.put("Round", Integer.toString(g.round));
        o.put("Opponents", new JSONArray().put(w.account(g.players[0]).login).put(w.account(g.players[1]).login));
        o.put("GameId", g.id);
        o.put("MapName", g.map.name);
    }

    static JSONObject getGame(World w, World.Account me, JSONObject a) throws JSONException {
        World.GameRec g = game(w, a.optInt("id"));
        if (g == null) {
            return GameServer.refused("No such game");
        }
        int order = g.orderOf(me.id);
        JSONObject o = new JSONObject();
        o.put("game", Views.game(w, g, me));
        o.put("map", g.map.toMapJson());
        o.put("units", Views.armies(w, g, g.armies, me));
        o.put("HasMessages", order >= 0 && !w.chat(g.privateChat()).isEmpty());
        o.put("HasNewMessages", order >= 0 && w.hasUnread(me, g.privateChat()));
        o.put("SimulationFree", w.hasSubscription(me, World.SUB_SIMULATION));
        addResult(w, o, g, order);
        return o;
    }

    static JSONObject gamePlayers(World w, World.Account me, JSONObject a) throws JSONException {
        World.GameRec g = game(w, a.optInt("GameId"));
        if (g == null) {
            return GameServer.refused("No such game");
        }
        return Views.armies(w, g, g.armies, me);
    }

    /**
     * Applies the moves of the player to move and passes the turn (a bot passes straight back).
     * NextGameId is another running game waiting for this player's move (0 for none); NeedLog
     * asks for the freeze log when a move did not fit the stored game.
     */
    static JSONObject endTurn(World w, World.Account me, JSONObject a) throws JSONException {
        World.GameRec g = game(w, a.optInt("GameId"));
        int order = g == null ? -1 : g.orderOf(me.id);
        if (order < 0) {
            return GameServer.refused("Not your game");
        }
        JSONObject o = new JSONObject();
        if (g.finished) {
            addResult(w, o, g, order);
            return o.has("Error") ? o : GameServer.refused("The game is over");
        }
        if (g.toMove != order) {
            return new JSONObject().put("Error", 2).put("ErrorMessage", "It is not your turn");
        }
        byte[] moves;
        try {
            moves = Wire.unb64(a.optString("Moves", ""));
            Wire.records(moves);
        } catch (IllegalArgumentException e) {
            return new JSONObject().put("Error", 5).put("ErrorMessage", "Unreadable moves: " + e.getMessage());
        }
        boolean ok = w.endTurn(g, order, moves);
        int next = 0;
        for (World.GameRec other : w.games.values()) {
            if (other != g && !other.finished && other.players[other.toMove] == me.id) {
                next = other.id;
                break;
            }
        }
        o.put("NextGameId", next);
        if (!ok) {
            o.put("NeedLog", true);
        }
        addResult(w, o, g, order);
        return o;
    }

    /** The simulation's income: the army's money plus what it adds; the game itself is unchanged. */
    static JSONObject addMoney(World w, World.Account me, JSONObject a) throws JSONException {
        World.GameRec g = game(w, a.optInt("GameId"));
        if (g == null || g.orderOf(me.id) < 0) {
            return GameServer.refused("Not your game");
        }
        return new JSONObject().put("NewMoney", a.optInt("Money") + a.optInt("ToAdd"));
    }

    static JSONObject surrender(World w, World.Account me, JSONObject a) throws JSONException {
        World.GameRec g = game(w, a.optInt("GameId"));
        int order = g == null ? -1 : g.orderOf(me.id);
        if (order < 0) {
            return GameServer.refused("Not your game");
        }
        JSONObject o = new JSONObject();
        if (!g.finished) {
            w.finish(g, 1 - order, "surrender");
            notice(w, g, 1 - order, Wire.html(me.login) + " surrendered in " + Wire.html(g.name) + ".");
        }
        addResult(w, o, g, order);
        return o;
    }

    /** Offers a draw; when the other player has offered one too, the game ends drawn. A bot never offers. */
    static JSONObject acceptDraw(World w, World.Account me, JSONObject a) throws JSONException {
        World.GameRec g = game(w, a.optInt("GameId"));
        int order = g == null ? -1 : g.orderOf(me.id);
        if (order < 0 || g.finished) {
            return GameServer.refused("No running game of yours");
        }
        g.drawOffered[order] = true;
        if (g.drawOffered[1 - order]) {
            w.finish(g, -1, "draw");
            notice(w, g, 1 - order, Wire.html(me.login) + " accepted the draw in " + Wire.html(g.name) + ".");
            return new JSONObject().put("Draw", true);
        }
        notice(w, g, 1 - order, Wire.html(me.login) + " offers a draw in " + Wire.html(g.name) + ".");
        return new JSONObject().put("Draw", false);
    }

    private static void notice(World w, World.GameRec g, int order, String text) {
        World.Account a = w.account(g.players[order]);
        if (!a.bot) {
            a.notices.add(text);
        }
    }

    static JSONObject storeFreezeLog(World w, World.Account me, JSONObject a) throws JSONException {
        me.freezeLogs.add("game " + a.optInt("GameId") + "\n" + a.optString("Log") + "\n" + a.optString("GeneralLog"));
        return new JSONObject().put("Success", true);
    }

    /** The game from its start: the map, the starting bases and armies, and every player-turn's moves. */
    static JSONObject replay(World w, World.Account me, JSONObject a) throws JSONException {
        World.GameRec g = game(w, a.optInt("GameId"));
        if (g == null) {
            return GameServer.refused("No such game");
        }
        if (g.orderOf(me.id) < 0) {
            g.views++;
            g.viewers.add(me.id);
        }
        JSONObject o = new JSONObject();
        o.put("Game", Views.game(w, g, me));
        o.put("StartBases", Wire.b64(g.startBases));
        if (a.optBoolean("IncludeMap", true)) {
            o.put("MapData", g.map.toMapJson());
        }
        for (int i = 0; i < g.startArmies.length; i++) {
            o.put("StartUnits" + i, Views.army(w, g, g.startArmies[i], i, null));
        }
        JSONArray moves = new JSONArray();
        List<String> stored = g.moves;
        for (String m : stored) {
            moves.put(m);
        }
        o.put("NewMoves", moves);
        o.put("HasMessages", !w.chat(g.discussion()).isEmpty());
        o.put("HasNewMessages", w.hasUnread(me, g.discussion()));
        return o;
    }
}
