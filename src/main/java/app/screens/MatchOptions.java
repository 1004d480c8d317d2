package app.screens;

public class MatchOptions {
    public final int id;
    public final Boolean allowsAlignment;
    public final String objectives;
    public final String description;
    public final Boolean isLocked;
    public boolean hasEpic;
    public boolean isBought;

    /**
     * hasEpic and isBought are unboxed into primitives, so passing null for them throws
     * NullPointerException.
     */
    public MatchOptions(int matchId, Boolean allowsAlignment, String objectives, String description, Boolean isLocked, Boolean hasEpic, Boolean isBought) {
        this.id = matchId;
        this.allowsAlignment = allowsAlignment;
        this.objectives = objectives;
        this.description = description;
        this.isLocked = isLocked;
        this.hasEpic = hasEpic;
        this.isBought = isBought;
    }
}
