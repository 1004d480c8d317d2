/*
 * Keeps one player's side of the game on top of GameBoard: the player's counters, listeners fired
 * when some of them change, and a list of UnitStats2 modifiers linked to units. Units arrive
 * either in bulk through loadUnits, which decodes Base64 unit records under the board lock and can
 * then apply per-unit flags and JSON stats by board index, or one at a time through addUnit, which
 * stamps owner and race and passes the unit to the placement sink. For race 2, both paths add
 * modifiers or register a SpecialUnit by unit type, and removing a unit drops the modifiers that
 * can target it.
 */
package app.api;

import android.content.Context;
import android.util.Base64;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.units.BaseUnit;
import app.units.SpecialUnit;

public class ArmyState extends GameBoard {
    /*
     * What the counters hold: label = the player's name, phase = the race (getRace), active =
     * unread in-game messages (hasUnreadMessages), movesPerTurn = the player id (getPlayerId),
     * attacksThisTurn = the cash (the "Money" key), energy = killed money, attackRange = killed
     * units, money = lost money, population = lost units, cooldownTurns = the player's colour.
     */
    private String label;
    private int phase;
    private boolean active;
    private int movesPerTurn;
    private int attackRange;
    private int money;
    private int energy;
    private int population;
    private int attacksThisTurn;
    private int cooldownTurns;
    /**
     * Controller given at construction; spawnSpecialUnit registers each type-17 SpecialUnit with
     * it through addActivator.
     */
    private Controller factory;
    /**
     * Modifier objects: addModifier fills it, removeActionsFor and clearActions empty it, and
     * getActions hands out this same list, not a copy.
     */
    private ArrayList actions = new ArrayList();
    /**
     * Any listener may stay null; every notify path here checks for null before calling it.
     */
    private Listener moneyListener;
    private Listener populationListener;
    private Listener energyListener;
    private Listener attackRangeListener;
    private Listener activeListener;
    /**
     * Receives each unit added through addUnit after owner and race are set; units from loadUnits
     * are not passed to it.
     */
    private Sink placementListener;

    public ArmyState(Context context, GameRenderer gameRenderer, int i, int i2, int i3, Controller gameView) {
        super(context, gameRenderer, i, i2, i3);
        this.factory = gameView;
    }

    /**
     * Acts only in phase 2. Picks extra action objects by typeId; 17 instead registers a
     * SpecialUnit with the board, and unknown ids add nothing.
     */
    private void spawnSpecialUnit(MovableUnit movableUnit) {
        BaseUnit baseUnit;
        if (getRace() != 2) {
            return;
        }

        int typeId = movableUnit.state.type;
        // Types 20, 13 and 14 each add one Marine-class BaseUnit built from the unit's state;
        // apart from the name they differ only in the ninth argument.
        if (typeId == 20) {
            baseUnit = new BaseUnit("Кондор", 1, 2, movableUnit.state, 20, 20, getRenderer().getMapData(), UnitClass.Marine, 7, 0);
        } else if (typeId == 17) {
            // Type 17 adds no modifier: the SpecialUnit goes to the controller and the method
            // returns before the null check below.
            GameRenderer gameRenderer = getRenderer();
            SpecialUnit specialUnit = new SpecialUnit(gameRenderer.getMapData(), movableUnit, 1, gameRenderer, this.factory);
            this.factory.addActivator(specialUnit);
            return;
        } else if (typeId == 12) {
            // Type 12 is the only case that adds two modifiers: an Air-class BaseUnit right away
            // and an Any-class BuildableUnit at the end.
            BaseUnit bu = new BaseUnit("РЛС", 1, 5, movableUnit.state, 25, 0, getRenderer().getMapData(), UnitClass.Air, 5, 0);
            addModifier(bu);
            baseUnit = new BuildableUnit("РЛС", 1, 5, movableUnit.state, 20, 0, getRenderer().getMapData(), UnitClass.Any, 5, 0);
        } else if (typeId == 13) {
            baseUnit = new BaseUnit("Хантер", 1, 2, movableUnit.state, 20, 20, getRenderer().getMapData(), UnitClass.Marine, 3, 0);
        } else if (typeId != 14) {
            baseUnit = null;
        } else {
            baseUnit = new BaseUnit("Егерь", 1, 2, movableUnit.state, 20, 20, getRenderer().getMapData(), UnitClass.Marine, 4, 0);
        }
        if (baseUnit != null) {
            addModifier(baseUnit);
        }
    }

    /**
     * Turns a comma-separated list into bytes, e.g. "3,-1,7" gives {3, -1, 7}; null or empty input
     * gives null, and an empty item, a space or a number outside -128..127 throws
     * NumberFormatException.
     */
    private byte[] parseByteArray(String csv) {
        if (csv == null || csv.length() == 0) {
            return null;
        }
        String[] parts = csv.split(",");
        byte[] values = new byte[parts.length];
        for (int i = 0; i < values.length; i++) {
            values[i] = Byte.parseByte(parts[i]);
        }
        return values;
    }

    /**
     * Copies one JSON record into the given stats object key by key; the key, not the field name,
     * decides each value. Missing keys give 0, false or an empty string, so absent lists come back
     * null from the parsers, while a missing LearningSpeed gives NaN from optDouble.
     */
    private void readUnitStats(JSONObject json, UnitStats unitStats) {
        unitStats.upkeep = json.optInt("LearningPrice");
        unitStats.naval = json.optBoolean("CanCreate");
        unitStats.nuclearPlantPenalty = json.optInt("NuclearPlantPenalty");
        unitStats.attackTargets = json.optInt("CreateAt");
        // Byte casts keep only the low eight bits, so a stored 200 reads back as -56.
        unitStats.initialMutationRounds = (byte) json.optInt("InitialMutationRounds");
        unitStats.pointsAfterAttack = json.optInt("PointsAfterAttack");
        unitStats.tier = (byte) json.optInt("Race");
        unitStats.count = json.optInt("Unit");
        unitStats.hp = json.optInt("MovementPoints");
        unitStats.kind = json.optInt("MovesPerTurn");
        unitStats.attackPower = parseIntArray(json.optString("AttackModifiers"));
        unitStats.defensePower = parseIntArray(json.optString("DefenceModifiers"));
        unitStats.accuracy = parseByteArray(json.optString("MovementByTerrain"));
        unitStats.speed = json.optInt("LightAttack");
        unitStats.evasion = json.optInt("HeavyAttack");
        unitStats.visibility = json.optInt("AirAttack");
        unitStats.armor = json.optInt("SeaAttack");
        unitStats.price = json.optInt("Defence");
        // The number picks a UnitClass by declaration order: a missing key gives the first
        // constant, and a number past the last constant throws ArrayIndexOutOfBoundsException.
        unitStats.unitClass = UnitClass.values()[json.optInt("UnitType")];
        unitStats.minRange = json.optInt("MinAttackRange");
        unitStats.maxRange = json.optInt("MaxAttackRange");
        unitStats.repairRate = (byte) json.optInt("HealingSpeed");
        unitStats.displayName = json.optString("Name");
        unitStats.cost = json.optInt("Price");
        unitStats.healingBonus = (byte) json.optInt("HealingBonus");
        unitStats.abilityMask = json.optInt("Abilities");
        unitStats.productionTime = json.optInt("MarineAttack");
        unitStats.cooldown = json.optInt("Cooldown");
        unitStats.damageMultiplier = (float) json.optDouble("LearningSpeed");
        unitStats.attackAfterMove = json.optBoolean("AttackAfterMove");
        unitStats.maxDistanceToWater = json.optInt("MaxDistanceToWater");
        unitStats.priority = json.optInt("OilMoney");
        unitStats.ammoCount = json.optInt("PassengersAllowed");
        unitStats.flying = json.optBoolean("CanCarryMarines");
        unitStats.noBackFire = json.optBoolean("NoBackFire");
        unitStats.canAttackPriceless = json.optBoolean("CanAttackPriceless");
        unitStats.reloadTime = parseByteArray(json.optString("Shield"));
        // Same ordinal lookup: 0 or a missing key gives Marine, 1 Weapon, 2 Bomb, and any other
        // number throws.
        unitStats.attackType = AttackType.values()[json.optInt("AttackType")];
        unitStats.indirect = json.optBoolean("IsAlwaysDistant");
        unitStats.hasZoneControl = json.optBoolean("HasZoneControl");
        unitStats.canCounterAttack = json.optBoolean("CanCounterAttack");
        unitStats.respectControlZone = json.optBoolean("RespectControlZone");
        unitStats.preferredCells = parseByteArray(json.optString("PreferredCells"));
        unitStats.layer = (byte) json.optInt("Layer");
        unitStats.always100 = json.optBoolean("Always100");
        unitStats.counterDamage = parseByteArray(json.optString("RadiationModifier"));
        unitStats.extraTargets = json.optInt("Capturable");
        unitStats.nuclearDumpPenalty = (byte) json.optInt("NuclearDumpPenalty");
    }

    /**
     * Integer version of parseByteArray: "5,10" gives {5, 10}, null or empty gives null, and a
     * malformed item throws NumberFormatException.
     */
    private int[] parseIntArray(String csv) {
        if (csv == null || csv.length() == 0) {
            return null;
        }
        String[] parts = csv.split(",");
        int[] values = new int[parts.length];
        for (int i = 0; i < values.length; i++) {
            values[i] = Integer.parseInt(parts[i]);
        }
        return values;
    }

    /**
     * Each record is read twice from the same offset: a scratch UnitInstance supplies column, row
     * and type, then the created unit's state rereads it and returns the next record's offset.
     */
    private void loadUnitsFromBytes(byte[] bytes) {
        // Offset into the decoded buffer; each pass must move it forward, because the loop stops
        // only once it reaches bytes.length.
        int i = 0;
        while (i < bytes.length) {
            UnitInstance unitInstance = new UnitInstance();
            // The reader gets the current race and player id, so it sees whatever setRace and
            // setPlayerId last stored.
            unitInstance.readFrom(bytes, i, this.phase, this.movesPerTurn);
            // createUnit, not addUnit, so loaded units skip initializeUnit: owner and race keep
            // their decoded values and the placement sink is not called.
            MovableUnit movableUnit = (MovableUnit) createUnit(unitInstance.column, unitInstance.row, unitInstance.type);
            i = movableUnit.state.readFrom(bytes, i, this.phase, this.movesPerTurn);
            spawnSpecialUnit(movableUnit);
        }
    }

    private void removeActionsFor(MovableUnit movableUnit) {
        if (movableUnit == null) return;
        // Removing shifts later entries left, so size and i both step back to recheck the same
        // index; with [A, B, C] where A and B match, B is checked at index 0 after A goes.
        int size = actions.size();
        for (int i = 0; i < size; i++) {
            if (((UnitStats2) actions.get(i)).canTarget(movableUnit.state)) {
                actions.remove(i);
                size--;
                i--;
            }
        }
    }

    /**
     * Unlike setCooldownTurns, setAttacksThisTurn, setRace and setPlayerId, this setter fires its
     * listener.
     */
    public void setAttackRange(int i) {
        this.attackRange = i;
        notifyAttackRangeChanged();
    }

    public void setAttackRangeListener(Listener listener) {
        this.attackRangeListener = listener;
    }

    public void setCooldownTurns(int i) {
        this.cooldownTurns = i;
    }

    /**
     * The listener fires on every call, even when the amount is unchanged.
     */
    public void setMoney(int i) {
        this.money = i;
        if (this.moneyListener != null) {
            moneyListener.onEvent(this, i);
        }
    }

    public void setPopulation(int i) {
        this.population = i;
        if (this.populationListener != null) {
            populationListener.onEvent(this, i);
        }
    }

    public void setAttacksThisTurn(int i) {
        this.attacksThisTurn = i;
    }

    public void setRace(int i) {
        this.phase = i;
    }

    public void setPlacementListener(Sink sink) {
        this.placementListener = sink;
    }

    public void setPlayerId(int i) {
        this.movesPerTurn = i;
    }

    @Override
    public void setLabel(String label) {
        this.label = label;
    }

    public void loadUnits(String encodedUnits, JSONArray enabledFlags, JSONArray statsArray) {
        if (encodedUnits == null) {
            return;
        } 
        // Flag 0 is Base64.DEFAULT; malformed input makes decode throw IllegalArgumentException
        // before the lock is taken.
        byte[] bytes = Base64.decode(encodedUnits, 0);
        // Loading and the per-index updates run under the board lock, so code that also locks on
        // it never sees a half-loaded board.
        synchronized (lock) {
            loadUnitsFromBytes(bytes);
            boolean hasStats = true;
            boolean hasFlags = enabledFlags != null;
            if (statsArray == null) {
                hasStats = false;
            }
            if (hasFlags || hasStats) {
                // Flags decide the count when present, so with both arrays, stats entries past the
                // flags' length are ignored. Index i means the i-th board object, counted from 0
                // across all objects and not only the ones just loaded, so neither array may be
                // longer than the object count.
                int length = hasFlags ? enabledFlags.length() : statsArray.length();
                for (int i = 0; i < length; i++) {
                    MovableUnit movableUnit = (MovableUnit) getObjectAt(i);
                    if (hasFlags) {
                        // Missing or non-boolean entries give false.
                        movableUnit.state.gotInside = enabledFlags.optBoolean(i);
                    }
                    if (hasStats) {
                        JSONObject statsJson = statsArray.optJSONObject(i);
                        if (statsJson != null) {
                            // Stats are written into the object cloneStats returns; a null entry
                            // leaves that unit's stats alone.
                            readUnitStats(statsJson, movableUnit.state.cloneStats());
                        }
                    }
                }
            }
        }
    }

    /**
     * Null arguments are dropped here rather than stored.
     */
    public void addModifier(UnitStats2 unitStats2) {
        if (unitStats2 != null) {
            actions.add(unitStats2);
        }
    }

    /**
     * Special-unit handling runs first; owner (the player id) and race are set before the
     * placement listener sees the unit.
     */
    public void initializeUnit(MovableUnit movableUnit) {
        spawnSpecialUnit(movableUnit);
        // The player id overwrites any owner the unit already had, and race is taken from phase.
        movableUnit.state.owner = movesPerTurn;
        movableUnit.state.race = phase;
        if (placementListener != null) {
            placementListener.accept(movableUnit);
        }
    }

    public void clearActions() {
        actions.clear();
    }

    @Override
    public void removeUnit(GameObject movableUnit) {
        // The argument must be a MovableUnit; the cast runs only after the board removal has
        // happened.
        super.removeUnit(movableUnit);
        removeActionsFor((MovableUnit) movableUnit);
    }

    public boolean hasUnreadMessages() {
        return active;
    }

    public int getEnergy() {
        return energy;
    }

    public int getAttackRange() {
        return attackRange;
    }

    public int getMoney() {
        return money;
    }

    public int getPopulation() {
        return population;
    }

    public ArrayList getActions() {
        return actions;
    }

    public int getAttacksThisTurn() {
        return attacksThisTurn;
    }

    public String getLabel() {
        return label;
    }

    public int getRace() {
        return phase;
    }

    public int getPlayerId() {
        return movesPerTurn;
    }

    /**
     * Can also be called on its own to resend the current energy without changing it.
     */
    public void notifyEnergyChanged() {
        if (energyListener != null) {
            energyListener.onEvent(this, energy);
        }
    }

    @Override
    public GameObject createUnit(int i, int i2, int i3) {
        // Narrows the board's result; the cast throws ClassCastException if the board returns any
        // other type.
        return (MovableUnit) super.createUnit(i, i2, i3);
    }

    public void notifyAttackRangeChanged() {
        if (attackRangeListener != null) {
            attackRangeListener.onEvent(this, attackRange);
        }
    }

    @Override
    public GameObject addUnit(int i, int i2, int i3, int i4) {
        MovableUnit movableUnit = (MovableUnit) super.addUnit(i, i2, i3, i4);
        // Units added one at a time get full setup here, unlike units from loadUnits.
        initializeUnit(movableUnit);
        return movableUnit;
    }

    public void setUnitPosition(GameObject movableUnit, int i, int i2) {
        // Moves the board object, then mirrors column and row into the unit state so both hold the
        // same cell.
        super.setPosition(i, i2, movableUnit);
        MovableUnit mu = (MovableUnit) movableUnit;
        mu.state.column = i;
        mu.state.row = i2;
    }

    @Override
    protected GameObject createUnitInstance(float x, float y, int i, int i2, int i3) {
        // Board objects built by this hook are MovableUnit, which the casts throughout this class
        // rely on.
        return new MovableUnit(x, y, i, i2, i3);
    }

    public void removeUnitsOfType(int i) {
        // Walks from the end so removing an object does not shift the indices still to visit; each
        // removal also drops that unit's modifiers through removeUnit.
        for (int i2 = objectCount() - 1; i2 >= 0; i2--) {
            GameObject movableUnit = getObjectAt(i2);
            if (movableUnit.getTypeId() == i) {
                removeUnit(movableUnit);
            }
        }
    }

    public void resetMoves() {
        int i;
        int loopLimit = objectCount();
        // Every board object must be a MovableUnit; the counter advances by one per pass through
        // i. Example: effectTurns 0 with kind 3 restores 3 moves.
        for (int i2 = 0; i2 < loopLimit; i2 = i + 1) {
            MovableUnit movableUnit = (MovableUnit) getObjectAt(i2);
            UnitStats unitStats = movableUnit.state.getStats();
            // Any nonzero effectTurns leaves 0 moves; otherwise the unit's own stats
            // moves per turn (kind) apply, not the board's.
            movableUnit.state.movesLeft = movableUnit.state.effectTurns == 0 ? unitStats.kind : 0;
            i = i2;
        }
    }

    public void setUnreadMessages(boolean active) {
        // Like setMoney, this notifies even when the flag is unchanged.
        this.active = active;
        if (this.activeListener != null) {
            activeListener.onEvent(this, active);
        }
    }

    public void setEnergy(int i) {
        this.energy = i;
        notifyEnergyChanged();
    }

    public void setEnergyListener(Listener listener) {
        this.energyListener = listener;
    }
}
