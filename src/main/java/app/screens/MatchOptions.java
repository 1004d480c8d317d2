package app.screens;

public class MatchOptions {
    public final int id;
    public final Boolean hasAi;
    public final String name;
    public final String mapData;
    public final Boolean canBuy;
    public boolean isLocked;
    public boolean isBought;

    /**
     * isLocked and isBought are unboxed into primitives, so passing null for them throws
     * NullPointerException.
     */
    public MatchOptions(int matchId, Boolean hasAi, String name, String mapData, Boolean canBuy, Boolean isLocked, Boolean isBought) {
        this.id = matchId;
        this.hasAi = hasAi;
        this.name = name;
        this.mapData = mapData;
        this.canBuy = canBuy;
        this.isLocked = isLocked;
        this.isBought = isBought;
    }
}
