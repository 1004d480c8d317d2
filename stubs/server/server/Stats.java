package server;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Part of the game server's stand-in (see GameServer): a player's statistics, counted from the
 * games and bets the World keeps (GetUserStats, GetResultsAgainst, the ranking's columns).
 */
final class Stats {
    private Stats() {
    }

    /**
     * Achievement tiers, the counts the app's tier labels name (arrays.xml, *_tiers). Achievements
     * sends each as the bits of the tiers reached (bit i for tier i), as ProfileScreen reads them.
     */
    static final int[] WIN_STEPS = {1, 10, 50, 100, 500};
    static final int[] MAP_STEPS = {5, 10, 25, 50, 100};
    static final int[] ARENA_STEPS = {5, 25, 100, 250, 500};
    static final int[] CHILD_STEPS = {1, 10, 50, 100, 250};
    static final int[] QUEEN_STEPS = {1, 10, 50, 100, 250};
    static final int[] MONEY_STEPS = {1000, 10000, 50000, 100000, 500000};
    static final int[] DAY_STEPS = {7, 30, 100, 365, 1000};
    static final int[] ROW_STEPS = {3, 7, 30, 100, 365};
    static final int[] ORE_STEPS = {100, 1000, 10000, 50000, 100000};
    static final int[] BASE_STEPS = {10, 50, 100, 500, 1000};
    static final int[] KILL_STEPS = {100, 500, 1000, 5000, 10000};
    static final int[] STREAK_STEPS = {3, 5, 10, 20, 50};
    static final int[] TOURNAMENT_STEPS = {1, 10, 50, 100, 250};
    static final int[] RECORD_STEPS = {1, 5, 10, 25, 50};
    static final int[] PERCENT_STEPS = {25, 50, 75, 90, 100};
    /** What each tier is worth in coins, sent as the *Prices arrays ("tier / price SCN"). */
    static final int[] TIER_PRICES = {5, 10, 25, 50, 100};

    static List<World.GameRec> finishedGames(World w, World.Account a) {
        List<World.GameRec> result = new ArrayList<>();
        for (World.GameRec g : w.games.values()) {
            if (g.finished && g.orderOf(a.id) >= 0) {
                result.add(g);
            }
        }
        return result;
    }

    /** [won, lost, drawn] over finished games (ranked ones only when asked). */
    static int[] record(World w, World.Account a, boolean rankedOnly) {
        int[] r = new int[3];
        for (World.GameRec g : finishedGames(w, a)) {
            if (rankedOnly && !g.ranked) {
                continue;
            }
            int order = g.orderOf(a.id);
            r[g.winner < 0 ? 2 : g.winner == order ? 0 : 1]++;
        }
        return r;
    }

    /** [won, lost] of a against b. */
    static int[] against(World w, World.Account a, World.Account b) {
        int[] r = new int[2];
        for (World.GameRec g : finishedGames(w, a)) {
            int other = g.orderOf(b.id);
            if (other < 0 || b.id == a.id || g.winner < 0) {
                continue;
            }
            r[g.winner == other ? 1 : 0]++;
        }
        return r;
    }

    static int streak(World w, World.Account a) {
        List<World.GameRec> games = finishedGames(w, a);
        games.sort((x, y) -> Long.compare(y.endedAt, x.endedAt));
        int run = 0;
        for (World.GameRec g : games) {
            if (g.winner != g.orderOf(a.id)) {
                break;
            }
            run++;
        }
        return run;
    }

    static int position(World w, World.Account a) {
        int position = 1;
        for (World.Account other : w.accounts.values()) {
            if (!other.bot && other.id != a.id && (other.points > a.points || other.points == a.points && other.id < a.id)) {
                position++;
            }
        }
        return position;
    }

    private static JSONArray steps(int[] steps) {
        JSONArray a = new JSONArray();
        for (int s : steps) {
            a.put(s);
        }
        return a;
    }

    /** The tiers reached, bit i for tier i. */
    static int tiers(int value, int[] steps) {
        int bits = 0;
        for (int i = 0; i < steps.length; i++) {
            if (value >= steps[i]) {
                bits |= 1 << i;
            }
        }
        return bits;
    }

    private static int reached(int value, int[] steps) {
        int n = 0;
        for (int s : steps) {
            if (value >= s) {
                n++;
            }
        }
        return n;
    }

    /** The reply of GetUserStats for {@code subject}, as {@code viewer} sees it. */
    static JSONObject userStats(World w, World.Account subject, World.Account viewer) throws JSONException {
        int[] all = record(w, subject, false);
        int wonRandom = 0, lostRandom = 0, wonArena = 0, lostArena = 0, queenKills = 0, tournamentWins = 0, killed = 0, captured = 0;
        Set<Integer> mapsWon = new HashSet<>();
        long firstFight = 0;
        for (World.GameRec g : w.games.values()) {
            int order = g.orderOf(subject.id);
            if (order < 0) {
                continue;
            }
            if (firstFight == 0 || g.createdAt < firstFight) {
                firstFight = g.createdAt;
            }
            killed += g.armies[order].killedUnits;
            for (int turn = order; turn < g.moves.size(); turn += 2) {
                for (byte[] m : Wire.records(Wire.unb64(g.moves.get(turn)))) {
                    if (m.length > 3 && m[3] == 5) {
                        captured++;
                    }
                }
            }
            if (!g.finished || g.winner < 0) {
                continue;
            }
            boolean won = g.winner == order;
            if (g.random) {
                if (won) wonRandom++; else lostRandom++;
            }
            if (g.arena) {
                if (won) wonArena++; else lostArena++;
            }
            if (won) {
                mapsWon.add(g.map.id);
                if (g.endReason.equals("board")) queenKills++;
                if (g.tournament) tournamentWins++;
            }
        }
        int totalBets = 0, moneyWon = 0, moneyLost = 0;
        for (World.Bet b : w.bets) {
            if (b.accountId != subject.id) {
                continue;
            }
            totalBets++;
            World.GameRec g = w.games.get(b.gameId);
            if (g.finished && g.winner >= 0 && w.staked(g, b.session, g.winner) > 0) {
                if (b.side == g.winner) {
                    moneyWon += (int) Math.floor(w.payout(g, b.session, b.side, b.amount, 0)) - b.amount;
                } else {
                    moneyLost += b.amount;
                }
            }
        }
        int current = 0;
        for (World.GameRec g : w.games.values()) {
            if (!g.finished && g.orderOf(subject.id) >= 0) {
                current++;
            }
        }
        int decided = all[0] + all[1];
        int activeDays = subject.activeDays.size();
        int inARow = w.activeDaysInARow(subject);
        int streak = streak(w, subject);

        int[][] progress = {
            {all[0], WIN_STEPS.length, reached(all[0], WIN_STEPS)},
            {mapsWon.size(), MAP_STEPS.length, reached(mapsWon.size(), MAP_STEPS)},
            {wonArena, ARENA_STEPS.length, reached(wonArena, ARENA_STEPS)},
            {queenKills, QUEEN_STEPS.length, reached(queenKills, QUEEN_STEPS)},
            {moneyWon, MONEY_STEPS.length, reached(moneyWon, MONEY_STEPS)},
            {activeDays, DAY_STEPS.length, reached(activeDays, DAY_STEPS)},
            {inARow, ROW_STEPS.length, reached(inARow, ROW_STEPS)},
            {captured, BASE_STEPS.length, reached(captured, BASE_STEPS)},
            {killed, KILL_STEPS.length, reached(killed, KILL_STEPS)},
            {streak, STREAK_STEPS.length, reached(streak, STREAK_STEPS)},
            {tournamentWins, TOURNAMENT_STEPS.length, reached(tournamentWins, TOURNAMENT_STEPS)},
        };
        int total = 0, done = 0;
        for (int[] p : progress) {
            total += p[1];
            done += p[2];
        }
        int percent = total == 0 ? 0 : 100 * done / total;

        JSONObject ach = new JSONObject();
        JSONArray prices = steps(TIER_PRICES);
        ach.put("Wins", tiers(all[0], WIN_STEPS)).put("WinPrices", prices);
        ach.put("Maps", tiers(mapsWon.size(), MAP_STEPS)).put("MapPrices", prices);
        ach.put("Arena", tiers(wonArena, ARENA_STEPS)).put("ArenaPrices", prices);
        ach.put("ChildWin", 0).put("ChildWinPrices", prices);
        ach.put("QueenKills", tiers(queenKills, QUEEN_STEPS)).put("QueenKillPrices", prices);
        ach.put("TotalMoneyWon", tiers(moneyWon, MONEY_STEPS)).put("TotalMoneyWonPrices", prices);
        ach.put("TotalMoneyLost", tiers(moneyLost, MONEY_STEPS)).put("TotalMoneyLostPrices", prices);
        ach.put("ActiveDays", tiers(activeDays, DAY_STEPS)).put("ActiveDaysPrices", prices);
        ach.put("ActiveDaysInARow", tiers(inARow, ROW_STEPS)).put("ActiveDaysInARowPrices", prices);
        ach.put("OreHarvested", 0).put("OreHarvestedPrices", prices);
        ach.put("BaseCaptured", tiers(captured, BASE_STEPS)).put("BaseCapturedPrices", prices);
        ach.put("KilledUnits", tiers(killed, KILL_STEPS)).put("KilledUnitsPrices", prices);
        ach.put("VictoriesInARow", tiers(streak, STREAK_STEPS)).put("VictoryInARowPrices", prices);
        ach.put("TournamentGameWin", tiers(tournamentWins, TOURNAMENT_STEPS)).put("TournamentGameWinPrices", prices);
        ach.put("TournamentRecords", 0).put("TournamentRecordPrices", prices);
        ach.put("PercentCompleted", tiers(percent, PERCENT_STEPS)).put("PercentCompletedPrices", prices);

        JSONObject s = new JSONObject();
        s.put("Id", subject.id);
        s.put("Login", subject.login);
        s.put("Won", all[0]);
        s.put("Lost", all[1]);
        s.put("Points", subject.points);
        s.put("Position", position(w, subject));
        s.put("LostRandom", lostRandom);
        s.put("WonRandom", wonRandom);
        s.put("WonArena", wonArena);
        s.put("LostArena", lostArena);
        s.put("SCoins", viewer.id == subject.id ? Integer.toString(subject.coins) : "");
        s.put("TotalBets", Integer.toString(totalBets));
        int[] vs = against(w, subject, viewer);
        s.put("WonAgainst", vs[0]);
        s.put("LostAgainst", vs[1]);
        s.put("IsOnline", w.isOnline(subject));
        s.put("TotalWon", Integer.toString(moneyWon));
        s.put("ChildWins", 0);
        s.put("QueenKills", queenKills);
        s.put("CurrentGamesCount", current);
        s.put("IsVip", w.isVip(subject));
        s.put("PublicNotes", notes(w, subject));
        s.put("Flag", subject.flag);
        s.put("MapsWon", mapsWon.size());
        // A share of 1 (ProfileScreen shows it times 100).
        s.put("WonPercent", decided == 0 ? 0.0 : Math.round(1000.0 * all[0] / decided) / 1000.0);
        s.put("About", subject.about);
        s.put("ActiveDays", activeDays);
        s.put("ActiveDaysInARow", inARow);
        s.put("OreHarvested", 0);
        s.put("BaseCaptured", captured);
        s.put("KilledUnits", killed);
        s.put("VictoriesInARow", streak);
        s.put("TournamentGameWon", tournamentWins);
        s.put("TournamentRecords", 0);
        s.put("PercentCompleted", Integer.toString(percent));
        s.put("FirstFight", firstFight == 0 ? JSONObject.NULL : Wire.date(firstFight));
        s.put("LastOnline", Wire.date(subject.lastSeen));
        s.put("Achievements", ach);
        return new JSONObject().put("Stats", s).put("Avatar", subject.avatar);
    }

    /** The public history: the last ten finished games, newest first, with replay links. */
    private static JSONArray notes(World w, World.Account a) throws JSONException {
        List<World.GameRec> games = finishedGames(w, a);
        games.sort((x, y) -> Long.compare(y.endedAt, x.endedAt));
        JSONArray notes = new JSONArray();
        for (World.GameRec g : games.subList(0, Math.min(10, games.size()))) {
            int order = g.orderOf(a.id);
            String other = Wire.html(w.account(g.players[1 - order]).login);
            String result = g.winner < 0 ? "Draw with " : g.winner == order ? "Won against " : "Lost to ";
            String text = Wire.day(g.endedAt) + ": " + result + other + " on " + Wire.html(g.map.name)
                    + " (<a href=\"screen://replay/" + g.id + "\">replay</a>)";
            notes.put(new JSONObject().put("Text", text));
        }
        return notes;
    }
}
