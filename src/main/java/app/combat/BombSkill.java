/*
 * Runs a blast action for one unit, either live or by replaying recorded orders. performOn records
 * a kind 8, endX 20 marker, gives the unit a cloned stat set with the Bomb attack type, and starts
 * the attack. finishCombat then calls executeBombStrike with no orders. That call records a kind 2
 * order, hits the units near the target, updates both armies' counters and removes the attacker.
 * replayAction rebuilds the same chain from the order list and hands the list on, so
 * processMoveSteps applies the recorded hits instead of fighting again.
 */
package app.combat;

import java.util.ArrayList;

import app.api.ArmyState;
import app.api.AttackType;
import app.api.GameResourceIds;
import app.api.MapData;
import app.api.MovableUnit;
import app.api.UnitInstance;
import app.api.UnitOrder;
import app.api.UnitStats;
import app.screens.GameBoard;

public class BombSkill extends UnitAction {
    public BombSkill(GameBoard game) {
        super(game);
    }

    /**
     * Applies one blast hit and returns the next order index. With a list, it skips kind 9 orders
     * until one with targetX 4 whose endX and endY equal the target's cell. It applies that
     * order's targetY through game.hit and returns the index just past it. Without a list, it runs
     * live combat and animates the cell for 750 when health falls to 0 or below; the index comes
     * back unchanged. A null target or the attacker itself is ignored.
     */
    private int processMoveSteps(MovableUnit attacker, MovableUnit target, ArrayList<UnitOrder> orders, int index) {
        if (target != null && target != attacker) {
            if (orders != null) {
                UnitOrder order = orders.get(index);
                int size = orders.size();
                // Skip recorded filler orders up to the hit order for this target
                while (index < size && (order.kind == 9 && (order.targetX != 4 || order.endX != target.column || order.endY != target.row))) {
                    index++;
                    order = orders.get(index);
                }
                game.hit(target, order.targetY, target);
                index++;
                return index;
            }
            performCombat(attacker, target, game.getGameState(), false, false);
            if (target.state.health <= 0) {
                game.animateCell(target, 750);
                return index;
            }
        }

        return index;
    }

    /**
     * finishIfAt runs first, then finishBombTurn returns the unit to idle and ends the turn if
     * this blast's marker is pending.
     */
    public void clearAnimation() {
        MovableUnit selected = game.getSelectedUnit();
        if (selected != null) {
            finishIfAt(selected);
            finishBombTurn(selected);
        }
    }

    public void reset() {
        super.reset();
        game.endAction();
    }

    public String getTitle() {
        return game.getActivity().getString(GameResourceIds.bombSkillTitle);
    }

    /**
     * The marker is recorded first, and replayAction looks for exactly this kind 8, endX 20 pair
     * at the unit's cell. actionState 5 makes canActivate refuse the unit until finishBombTurn
     * sets it back to 0.
     */
    protected void performOn(MovableUnit unit, MovableUnit target) {
        super.performOn(unit, target);
        UnitOrder order = new UnitOrder();
        order.targetX = (byte) unit.getColumn();
        order.targetY = (byte) unit.getRow();
        order.endX = 20;
        order.kind = 8;
        game.onPlaceSet(order);
        UnitStats stats = unit.state.cloneStats();
        stats.canAct = true;
        stats.hp = 34;
        stats.attackType = AttackType.Bomb;
        unit.state.actionState = 5;
        executeAt(unit, target);
    }

    /**
     * Only a live, idle unit of race 2 and type 23 qualifies, and never while a move is pending.
     */
    public boolean canActivate(MovableUnit unit) {
        if (unit == null) {
            return false;
        }
        UnitInstance instance = unit.state;
        return (instance.race == 2 && (instance.type == 23 && instance.health > 0 && instance.actionState == 0 && !game.isMovePending()));
    }

    /**
     * orders is null on the live path, where a kind 2 order from attacker to target cell is
     * recorded for later replay. On replay, the list and index go to processMoveSteps. The reach
     * map from the target is also stored as the cost map, indexed column + row * width.
     */
    protected int executeBombStrike(MovableUnit attacker, MovableUnit target, ArrayList<UnitOrder> orders, int index) {
        if (game.isMovePending()) {
            game.refreshTurn(false);
        }
        int[] reach = game.computeReach(target);
        setCostMap(reach);
        UnitStats stats = attacker.state.getStats();
        stats.minRange = 0;
        stats.maxRange = 2;
        MapData mapData = game.getMapData();
        UnitInstance instance = attacker.state;
        int experience = instance.experience;
        int originalEffect = instance.getEffects();
        int energyGain = instance.getStats().upkeep;

        if (orders == null) {
            UnitOrder order = new UnitOrder();
            order.kind = 2;
            order.targetX = (byte) instance.column;
            order.targetY = (byte) instance.row;
            order.endX = (byte) target.state.column;
            order.endY = (byte) target.state.row;
            game.onPlaceSet(order);
        }

        ArrayList<MovableUnit> hitUnits = new ArrayList();
        int maxExperience = 0;
        // Hit every unit within blast reach; the attacker's level and experience are restored after each hit
        for (int i1 = 0, n = reach.length; i1 < n; i1++) {
            // Only cells with reach cost 0 or 1 are hit; with width 10, index 23 is column 3, row
            // 2.
            if (reach[i1] > 1) {
                continue;
            }

            int x = i1 % mapData.width;
            int y = i1 / mapData.width;
            MovableUnit enemy = (MovableUnit) game.getUnits().hitTestUnit((float) x, (float) y, attacker);
            if (enemy != null) {
                index = processMoveSteps(attacker, enemy, orders, index);
                hitUnits.add(enemy);
                // Gain from this hit is effect levels gained times upkeep times 100, plus
                // experience gained. Going from level 2 to 3 with upkeep 5 and experience 40 to 60
                // gives 1*5*100 + 20 = 520.
                int exp = (instance.getEffects() - originalEffect) * energyGain * 100 + instance.experience - experience;
                if (exp > maxExperience) {
                    maxExperience = exp;
                }
                instance.setLevel(originalEffect);
                instance.experience = experience;
            }
        }
        // The attacker's army gains 1 population and money equal to upkeep. The target owner's
        // army gains 1 attack range and the same energy.
        ArmyState attackerArmy = game.getUnitByIndex(attacker.state.owner);
        int population = attackerArmy.getPopulation() + 1;
        attackerArmy.setPopulation(population);
        int money = attackerArmy.getMoney() + energyGain;
        attackerArmy.setMoney(money);

        ArmyState defenderArmy = game.getUnitByIndex(target.state.owner);
        defenderArmy.setAttackRange(defenderArmy.getAttackRange() + 1);
        defenderArmy.setEnergy(defenderArmy.getEnergy() + energyGain);

        // After all hits: the turn refreshes, tiles are revealed for every hit unit, the anchor
        // moves to -2,-2, the selection clears and the attacker leaves the board.
        game.refreshTurn(true);
        game.resetModificator(true);
        AssaultAction.revealTiles(hitUnits, game.getGameState());
        game.getGameState().setAnchor(-2, -2);
        game.clearSelection();
        game.removeCell(attacker);
        return index;
    }

    /**
     * Replays a marker at index; any other order returns index unchanged. After performOn, it
     * expects an optional kind 1 order at the unit's cell (stepped past by the cursor), any kind 9
     * orders, then a kind 2 order whose end cell names the target. If this chain breaks, no strike
     * is applied.
     */
    public int replayAction(ArrayList<UnitOrder> orders, int index, ArmyState armyA) {
        UnitOrder order = orders.get(index);
        ListStepper cursor = game.getCursor();
        if (order.kind == 8 && order.endX == 20) {
            MovableUnit unit = (MovableUnit) armyA.hitTestUnit((float) order.targetX, (float) order.targetY, null);
            performOn(unit, null);
            int cursorPos = index + 1;
            order = orders.get(cursorPos);
            if (order.kind == 1 && order.targetX == unit.state.column && order.targetY == unit.state.row) {
                cursorPos = cursor.step(orders, cursorPos);
                order = orders.get(cursorPos);
                while (order.kind == 9) {
                    if (cursorPos >= orders.size() - 1) break;
                    cursorPos++;
                    order = orders.get(cursorPos);
                }
                if (order.kind == 2 && order.targetX == unit.state.column && order.targetY == unit.state.row) {
                    MovableUnit target = game.getCellAt(order.endX, order.endY);
                    // cursorPos + 1 is the first recorded hit order after the kind 2 order.
                    int nextPos = executeBombStrike(unit, target, orders, cursorPos + 1);
                    return nextPos;
                }
            }
            index = cursorPos;
        }
        return index;
    }

    /**
     * The unit is reset to idle either way; turn end, selection clear and modificator reset happen
     * only for this skill's marker.
     */
    void finishBombTurn(MovableUnit unit) {
        UnitOrder order = game.getPendingEvent();
        unit.state.reset();
        unit.state.actionState = 0;
        if (order != null && order.kind == 8 && order.endX == 20) {
            game.onTurnEnd();
            game.clearSelection();
            game.resetModificator(true);
        }
    }

    protected void finishCombat(MovableUnit attacker, MovableUnit target) {
        executeBombStrike(attacker, target, null, -1);
    }
}
