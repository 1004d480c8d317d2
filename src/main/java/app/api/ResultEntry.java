package app.api;

import java.math.BigDecimal;

/**
 * One row of a bet result table: a bettor's name with the stake placed and the payout won.
 */
public class ResultEntry {
    public final BigDecimal stake;
    public final BigDecimal payout;
    public final String name;

    public ResultEntry(BigDecimal stake, BigDecimal payout, String name) {
        this.stake = stake;
        this.payout = payout;
        this.name = name;
    }
}
