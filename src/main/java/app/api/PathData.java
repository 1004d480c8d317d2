package app.api;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Bet data of one game, as BetInfoPage parses it from the getBetData reply. Field names are slot
 * names; the comments give the reply key each one holds.
 */
public class PathData {
    /** One result list per player column ("Results"), each sorted by payout. */
    public ArrayList<ArrayList<ResultEntry>> entries;
    /** One stake/winner pair per betting session ("Sessions"). */
    public ArrayList<Bounds> items;
    /** The user's coins ("Coins"). */
    public BigDecimal distance;
    /** "GameId". */
    public int count;
    /** "UserId". */
    public int size;
    /** "WinnerIndex". */
    public int index;
    /** Player names ("Players"), in the same column order as entries. */
    public String[] labels;
}
