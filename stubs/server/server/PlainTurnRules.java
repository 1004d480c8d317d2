package server;

import java.util.List;

import app.api.AppState;
import app.api.PathFinder;
import app.api.UnitStats;

/**
 * Part of the game server's stand-in (see GameServer): the client's rules for the move records,
 * with the numbers of the client's unit roster. Move, MoveAfterAttack and Jump move the unit;
 * CreateUnit puts a new full-health unit of type toX on an own base (level 3 on a bunker) and
 * charges its price; Capture marks the base the unit stands on as being captured, and at the
 * army's next turn a unit of it still there takes the base and leaves the board; Heal adds the
 * unit's HealingSpeed, times the HealingBonus of each own neighbour and three times on terrain 4,
 * 17 or 18, up to 100; an Attack takes the damage and counter damage of the combat result recorded
 * before it (AdditionalInfo 1) off both units' health, and a unit at 0 is gone. The special
 * actions are stored for the replay but change nothing here. An army earns the owned bases times
 * the map's MoneyPerBase as its turn begins. An army has lost when its Overlord (type 7) is gone,
 * or when it has neither units nor bases.
 */
public class PlainTurnRules implements TurnRules {
    private final int[] prices;

    public PlainTurnRules() {
        this(null);
    }

    /** prices[type] is what building a unit of that type costs; null takes the roster's prices. */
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
                    UnitStats[] roster = AppState.factionPresets[army.race].units;
                    int price = prices != null && tx < prices.length ? prices[tx] : tx < roster.length ? roster[tx].cost : 0;
                    if (base == null || Wire.owner(base) != order || game.unitAt(fx, fy) != null || army.money < price) {
                        ok = false;
                    } else {
                        army.money -= price;
                        army.units.add(Wire.unit(fx, fy, tx, 100, base[4] == 1 ? 3 : 0));
                    }
                    break;
                }
                case 5: { // Capture: the base the unit stands on is being captured (the record names its cell only)
                    byte[] base = game.baseAt(fx, fy);
                    if (base == null || army.unitAt(fx, fy) == null) {
                        ok = false;
                    } else {
                        base[5] = 1;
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
                    byte[] unit = army.unitAt(fx, fy);
                    if (unit == null) {
                        ok = false;
                        break;
                    }
                    UnitStats[] roster = AppState.factionPresets[army.race].units;
                    int heal = roster[Wire.u(unit[3])].repairRate;
                    int[] offsets = fy % 2 == 0 ? PathFinder.EVEN_ROW_OFFSETS : PathFinder.ODD_ROW_OFFSETS;
                    for (int i = 0; i < offsets.length; i += 2) {
                        byte[] next = army.unitAt(fx + offsets[i], fy + offsets[i + 1]);
                        heal *= next == null ? 1 : roster[Wire.u(next[3])].healingBonus;
                    }
                    int terrain = game.map.terrain[fy * game.map.width + fx];
                    heal *= terrain == 4 || terrain == 17 || terrain == 18 ? 3 : 1;
                    unit[4] = (byte) Math.min(100, Wire.u(unit[4]) + heal);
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
    public void beginTurn(World.GameRec game, int order) {
        World.ArmyRec army = game.armies[order];
        for (byte[] base : game.bases) {
            byte[] unit = army.unitAt(Wire.u(base[1]), Wire.u(base[2]));
            if (base[5] != 0 && unit != null) {
                base[3] = (byte) order;
                base[5] = 0;
                army.units.remove(unit);
            }
        }
        int owned = 0;
        for (byte[] base : game.bases) {
            if (Wire.owner(base) == order && base[4] == 0) {
                owned++;
            }
        }
        army.money += owned * game.map.moneyPerBase;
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
