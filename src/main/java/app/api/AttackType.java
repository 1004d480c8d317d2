package app.api;

/**
 * The AttackType stats value is read as an ordinal, so declaration order matters.
 */
public enum AttackType {
    Marine,
    Weapon,
    Bomb;

}
