package server;

import java.util.List;

/**
 * Part of the game server's stand-in (see GameServer): the rules the move records carry by
 * themselves. Move, MoveAfterAttack and Jump move the unit; CreateUnit puts a new full-health
 * unit of type toX on an own base (level 3 on a bunker) and charges its price when a price table
 * was given; Capture gives the base the unit stands on to its army; an Attack takes the damage
 * and counter damage of the combat result recorded before it (AdditionalInfo 1) off both units'
 * health, and a unit at 0 is gone. Heal and the special actions are stored for the replay but
 * change nothing here (their numbers are the client's unit stats). Income is the owned bases times the map's MoneyPerBase. An army has lost when its
 * Overlord (type 7) is gone, or when it has neither units nor bases.
 */
public class PlainTurnRules implements TurnRules {
    private final int[] prices;

    public PlainTurnRules() {
        this(null);
    }

    /** prices[type] is what building a unit of that type costs; null charges nothing. */
    public PlainTurnRules(int[] prices) {
        this.prices = prices;
    }

    @Override
    public boolean apply(World.GameRec game, int order, List<byte[]> moves) {
        boolean ok = true;
        World.ArmyRec army = game.armies[order];
        int[] hit = null;
        for (byte[] m : moves) {
            if (m.length < 6) {
                ok = false;
                continue;
            }
            int fx = Wire.u(m[1]), fy = Wire.u(m[2]), type = Wire.u(m[3]), tx = Wire.u(m[4]), ty = Wire.u(m[5]);
            switch (type) {
                case 1: // Move
                case 6: // MoveAfterAttack
                case 7: { // Jump
                    byte[] unit = army.unitAt(fx, fy);
                    if (unit == null || game.unitAt(tx, ty) != null) {
                        ok = false;
                    } else {
                        unit[1] = (byte) tx;
                        unit[2] = (byte) ty;
                    }
                    break;
                }
                case 3: { // CreateUnit: toX is the unit type
                    byte[] base = game.baseAt(fx, fy);
                    int price = prices != null && tx < prices.length ? prices[tx] : 0;
                    if (base == null || Wire.owner(base) != order || game.unitAt(fx, fy) != null || army.money < price) {
                        ok = false;
                    } else {
                        army.money -= price;
                        army.units.add(Wire.unit(fx, fy, tx, 100, base[4] == 1 ? 3 : 0));
                    }
                    break;
                }
                case 5: { // Capture: the unit takes the base it stands on (the record names its cell only)
                    byte[] base = game.baseAt(fx, fy);
                    if (base == null || army.unitAt(fx, fy) == null) {
                        ok = false;
                    } else {
                        base[3] = (byte) order;
                    }
                    break;
                }
                case 9: // AdditionalInfo: with fromX 1, the next attack's damage (fromY) and counter damage (toY)
                    if (fx == 1) {
                        hit = new int[] {fy, ty};
                    }
                    break;
                case 2: { // Attack: the damage the client computed comes in the record before it
                    byte[] attacker = army.unitAt(fx, fy);
                    World.ArmyRec enemy = game.armies[1 - order];
                    byte[] target = enemy.unitAt(tx, ty);
                    if (attacker == null || target == null) {
                        ok = false;
                    } else if (hit != null) {
                        damage(enemy, target, hit[0], army);
                        damage(army, attacker, hit[1], enemy);
                    }
                    hit = null;
                    break;
                }
                case 4: { // Heal
                    if (army.unitAt(fx, fy) == null) {
                        ok = false;
                    }
                    break;
                }
                default:
                    break;
            }
        }
        return ok;
    }

    /** Takes the damage off the unit's health; at 0 the unit is gone, a kill for the other army (its price when known). */
    private void damage(World.ArmyRec owner, byte[] unit, int amount, World.ArmyRec other) {
        int health = Wire.u(unit[4]) - amount;
        unit[4] = (byte) Math.max(health, 0);
        if (health > 0) {
            return;
        }
        int type = Wire.u(unit[3]);
        int price = prices != null && type < prices.length ? prices[type] : 0;
        owner.units.remove(unit);
        owner.lostUnits++;
        owner.lostMoney += price;
        other.killedUnits++;
        other.killedMoney += price;
    }

    @Override
    public int income(World.GameRec game, int order) {
        int owned = 0;
        for (byte[] base : game.bases) {
            if (Wire.owner(base) == order && base[4] == 0) {
                owned++;
            }
        }
        return owned * game.map.moneyPerBase;
    }

    @Override
    public boolean hasLost(World.GameRec game, int order) {
        World.ArmyRec army = game.armies[order];
        boolean hadOverlord = false;
        for (byte[] u : game.startArmies[order].units) {
            hadOverlord |= Wire.u(u[3]) == Maps.OVERLORD;
        }
        boolean hasOverlord = false;
        for (byte[] u : army.units) {
            hasOverlord |= Wire.u(u[3]) == Maps.OVERLORD;
        }
        if (hadOverlord && !hasOverlord) {
            return true;
        }
        boolean hasBase = false;
        for (byte[] base : game.bases) {
            hasBase |= Wire.owner(base) == order;
        }
        return army.units.isEmpty() && !hasBase;
    }
}
