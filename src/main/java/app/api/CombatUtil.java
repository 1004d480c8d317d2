/*
 * Static combat arithmetic over a unit's stats and its army's skills. getActiveSkills reduces the
 * army's action list to the skills available to the unit. The three sum methods each add up one
 * value of those skills: attack, defence (getRange) and movement (getDefense). getAttackPower and
 * getMaxHealth combine a base stat with these sums and clamp at zero. scaleByLevel scales a value
 * by the level gap between two sides.
 */
package app.api;

import java.util.ArrayList;
import java.util.TreeSet;

public abstract class CombatUtil {
    /**
     * Passes borderColor as the attacker level, fillColor as the base value and value as the
     * defender level to scaleByLevel.
     */
    public static int computeDamage(int borderColor, int fillColor, int value, int extra, double[] levels) {
        int size = scaleByLevel(borderColor, fillColor, value);
        return size;
    }

    /**
     * Walks the army's actions in list order and keeps each skill available to the unit, using
     * getCost as the skill's id.
     */
    public static ArrayList getActiveSkills(UnitInstance unit, ArmyState army) {
        ArrayList actions = army.getActions();
        TreeSet seen = new TreeSet();
        ArrayList active = new ArrayList();
        int a = 0;

        // Skills sharing a non-zero id are counted only once.
        for(int i = actions.size(); a < i; ++a) {
            UnitStats2 skill = (UnitStats2)actions.get(a);
            int id = skill.getCost();
            // An unavailable skill is dropped before its id is recorded, so a later available
            // skill with the same id can still be kept.
            if((id != 0 && seen.contains(id)) || !skill.isAvailable(unit)) {
                continue;
            }

            active.add(skill);
            seen.add(id);
        }

        return active;
    }

    public static int getAttackPower(UnitInstance unit, UnitClass target, int distance, ArmyState army) {

        UnitStats stats = unit.getStats();
        // Range limits are inclusive: with minRange 1 and maxRange 3, distances 1 to 3 get a
        // value, while 0 or 4 return 0.
        if(distance < stats.minRange || distance > stats.maxRange) {

            return 0;
        }

        int base = CombatUtil.getArmorByType(unit, target);
        int bonus = CombatUtil.sumAttackBonus(unit, army);
        // A zero or negative base means no attack against this class, whatever the bonus.
        // Otherwise bonuses can lower the result but not below 0, so base 5 with bonus -8 gives 0.
        if(base > 0) {
            return Math.max(base + bonus, 0);
        }

        return 0;
    }

    /**
     * Adds getAttack of each skill that getActiveSkills returns for this unit.
     */
    public static int sumAttackBonus(UnitInstance unit, ArmyState army) {
        ArrayList skills = CombatUtil.getActiveSkills(unit, army);
        int total = 0;
        int i = 0;

        for(int a = skills.size(); i < a; ++i) {
            UnitStats2 skill = (UnitStats2) skills.get(i);
            if(skill.isAvailable(unit)) {
                total += skill.getAttack(unit);
            }
        }

        return total;
    }

    /**
     * Sums getRange of the active skills; getMaxHealth adds this to the base defence.
     */
    public static int sumDefenseBonus(UnitInstance unit, ArmyState army) {
        ArrayList skills = CombatUtil.getActiveSkills(unit, army);
        int total = 0;
        int i = 0;

        for(int a = skills.size(); i < a; ++i) {
            UnitStats2 skill = (UnitStats2) skills.get(i);
            if(skill.isAvailable(unit)) {
                total += skill.getRange(unit);
            }
        }

        return total;
    }

    /**
     * Base attack of the unit against a target class, taken straight from its stats with no skills
     * applied.
     */
    public static int getArmorByType(UnitInstance unit, UnitClass target) {
        UnitStats stats = unit.getStats();

        switch(target) {
            case Marine: {
                return stats.productionTime;
            }

            case Heavy: {
                return stats.evasion;
            }

            case Air: {
                return stats.visibility;
            }

            case Sea: {
                return stats.armor;
            }

            // Any other class (Light) falls back to the light attack.
            default: {
                return stats.speed;
            }
        }

    }

    /**
     * The base is the stat price plus the bonus from sumDefenseBonus, floored at 0.
     */
    public static int getMaxHealth(UnitInstance unit, ArmyState army) {
        return Math.max(unit.getStats().price + CombatUtil.sumDefenseBonus(unit, army), 0);
    }

    /**
     * Adds getDefense of each active skill, under the same duplicate-id rule as the other sums.
     */
    public static int sumMovementBonus(UnitInstance unit, ArmyState army) {
        ArrayList skills = CombatUtil.getActiveSkills(unit, army);
        int total = 0;
        int i = 0;

        for(int a = skills.size(); i < a; ++i) {
            UnitStats2 skill = (UnitStats2) skills.get(i);
            if(skill.isAvailable(unit)) {
                total += skill.getDefense(unit);
            }
        }

        return total;
    }

    // Each level of difference moves the percentage by 0.5 around 50, clamped to 0..100.
    public static int scaleByLevel(int attackerLevel, int baseValue, int defenderLevel) {
        // Example: attacker level 10 and defender 4 give 6 * 0.5 + 50 = 53 percent, so a base of
        // 200 becomes 106. A gap of -120 gives -10, which is clamped to 0.
        double percent = (((double) (attackerLevel - defenderLevel))) * 0.5 + 50.0;
        if(percent < 0) {
            percent = 0;
        }
        else if(percent > 100) {
            percent = 100;
        }

        // The cast truncates, so a base of 15 at 53 percent gives 7, not 8.
        return (int) (((double) baseValue)* percent / 100);
    }
}
