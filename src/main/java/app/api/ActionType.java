/*
 * Names the kinds of game action, from plain Move to the bomb and strike variants.
 */
package app.api;

public enum ActionType {
    Move,
    Attack,
    CreateUnit,
    Heal,
    Capture,
    MoveAfterAttack,
    Jump,
    ActivateSpecialMode,
    AdditionalInfo,
    ClusterBomb,
    NuclearBomb,
    ImpulseStrike,
    NuclearBomb2,
    BurningBomb;

}
