/*
 * Strikes the units on the zero-cost tiles of a cost map built from a chosen cell, and only while
 * a BombAction is the active modifier. tryActivate checks the attacker against its own maxRange
 * and records a kind 13 order. It then animates, fights each unit on a cost 0 tile, credits the
 * largest experience gain, and marks radiation on one tile. Finally it sets a cooldown of 3, takes
 * away the remaining moves, and clears selection and modifier. replayAction runs tryActivate again
 * from the recorded cells.
 */
package app.combat;

import java.util.ArrayList;

import app.api.ArmyState;
import app.api.BoardView;
import app.api.CombatUtil;
import app.api.FilteredCostRule;
import app.api.GameObject;
import app.api.GameResourceIds;
import app.api.MapData;
import app.api.MovableUnit;
import app.api.PathFinder;
import app.api.Sink;
import app.api.UnitInstance;
import app.api.UnitOrder;
import app.api.UnitStats;
import app.screens.GameBoard;
import app.ui.FloatAnimation;

public class StrikeAction extends UnitAction {

    public StrikeAction(GameBoard game) {
        super(game);
    }

    @Override
    public String getTitle() {
        return game.getActivity().getString(GameResourceIds.action_strike);
    }

    @Override
    public boolean needsConfirm() {
        return false;
    }


    @Override
    protected boolean canAttackInRange(MovableUnit u, MovableUnit target) {
        // Reads the target's value from the row-major cost map and accepts it only within the
        // attacker's inclusive range minRange to maxRange.
        int cost = getCostMap()[target.column + target.row * game.getMapData().width];
        UnitStats stats = u.state.getStats();
        return cost <= stats.maxRange && cost >= stats.minRange;
    }

    @Override
    public int getPower(MovableUnit u) {
        return 0;
    }

    @Override
    public boolean canActivate(MovableUnit u) {
        // Availability depends only on a BombAction being the current modifier.
        return u != null && game.getModificator() instanceof BombAction;
    }

    @Override
    public int replayAction(ArrayList list, int i, ArmyState army) {
        UnitOrder order = (UnitOrder) list.get(i);
        // In a kind 13 entry, targetX and targetY locate the attacker and endX and endY the struck
        // map cell. Replay calls tryActivate with these, so the whole live sequence runs again.
        if (order.kind == 13) {
            MovableUnit u = (MovableUnit) army.hitTestUnit(order.targetX, order.targetY, null);
            tryActivate(u, game.getRenderer().getMapDrawer().hitTestUnit(order.endX, order.endY, null), null, null);
            i++;
        }
        return i;
    }

    @Override
    public boolean isValidTarget(MovableUnit u, int x, int y, int cost, ArmyState army) {
        UnitStats stats = u.state.getStats();
        return cost <= stats.maxRange
                && cost >= stats.minRange;
    }


    @Override
    public boolean tryActivate(final MovableUnit sel, GameObject cell, MovableUnit ti, MovableUnit dummy) {
        MovableUnit u;
        ArrayList<MovableUnit> affectedUnits = new ArrayList();

        // Without a cell, the selection is only reported. Every path in this method returns true.
        if (cell == null) {
            game.onCellMoved(sel, dummy, sel.state.race, sel.state.type);
            return true;
        }
        MapData mapData = game.getMapData();
        final int[] costMap = PathFinder.findPath(cell.column, cell.row, mapData.width, mapData.height, mapData.mapData, null, new FilteredCostRule(mapData), null);
        setCostMap(costMap);
        // The attacker's cost from the struck cell must not exceed its own maxRange. With maxRange
        // 3 and cost 4, the method returns before recording anything.
        if (costMap[sel.column + sel.row * mapData.width] > sel.state.getStats().maxRange) {
            return true;
        }

        UnitInstance instance = sel.state;
        // These values are captured before combat so each target's gain can be measured from the
        // same baseline.
        final int oldExp = instance.experience;
        final int oldLevel = instance.getEffects();
        UnitStats stats = instance.getStats();
        final int oldPower = stats.upkeep;
        game.refreshTurn(false);
        instance.cloneStats().minRange = 0;
        final UnitOrder order = new UnitOrder();
        order.targetX = (byte) instance.column;
        order.targetY = (byte) instance.row;
        order.endX = (byte) cell.column;
        order.endY = (byte) cell.row;
        order.kind = 13;
        game.onPlaceSet(order);
        game.incrementCounter();
        playMoveAnimation(cell);

        int i = 0, cost, profit = 0;
        for (int c : costMap) {
            // Only tiles whose cost is exactly 0 are struck. x and y come from the row-major
            // index, as with width 10 and i = 23, which gives (3, 2).
            if (c == 0) {
                int y = i / mapData.width;
                int x = i % mapData.width;
                u = (MovableUnit) game.getUnits().hitTestUnit(x, y, sel);
                if (u != null) {
                    stepUnit(sel, u, false);
                    affectedUnits.add(u);
                    // Each target's gain is (level change × old upkeep × 100) + experience change.
                    // Level and experience are restored afterwards, so profit holds the largest
                    // single gain.
                    cost = (instance.getEffects() - oldLevel) * oldPower * 100
                            + instance.experience - oldExp;
                    profit = Math.max(profit, cost);
                    instance.setLevel(oldLevel);
                    instance.experience = oldExp;
                }
            }
            i++;
        }
        placeFirstFreeTile(mapData, costMap);
        game.getRenderer().addExperience(sel.state, profit, false);
        sel.state.reset();
        UnitInstance st = sel.state;
        // movesLeft drops to 0 only when it was positive, so a negative value is left as it is.
        st.cooldown = 3;
        if (st.movesLeft > 0) {
            st.movesLeft = 0;
        }
        game.clearSelection();
        game.resetModificator(true);
        AssaultAction.revealTiles(affectedUnits, game.getGameState());
        game.getGameState().setAnchor(-2, -2);
        return true;
    }

    @Override
    protected int getMovementCost(ArmyState army, MovableUnit u, int cost, UnitStats stats) {
        // Only cost 0 earns the 170 terrain bonus. The attack bonus from CombatUtil is added in
        // every case.
        return getTerrainBonus(cost)+CombatUtil.sumAttackBonus(u.state, army);
    }

    private int getTerrainBonus(int cost) {
        switch (cost) {
            case 0:
                return 170;
            default:
                return 0;
        }
    }

    @Override
    public void clearAnimation() {
        super.clearAnimation();
        UnitOrder order = game.getPendingEvent();
        // The turn ends only when the pending event is a kind 8 order with endX 16.
        if (order != null
                && order.kind == 8
                && order.endX == 16
                ) {
            game.onTurnEnd();
        }
    }

    // Marks only the first tile of the cost map that has zero cost.
    public void placeFirstFreeTile(MapData map, int[] costMap) {
        int i = 0;
        // The amount is the unit count times 5, for example 30 for 6 units. When no tile has cost
        // 0, nothing is marked.
        int rad = game.getUnits().size() * 5;
        for (int value : costMap) {
            if (value == 0) {
                int y = i / map.width;
                int x = i % map.width;
                game.markRadiation(x, y, rad);
                return;
            }
            i++;
        }
    }

    private void stepUnit(MovableUnit unit, MovableUnit target, boolean defend) {
        // Skips a null target and the attacker itself. A target whose health drops to zero or
        // below gets a 750 animation call.
        if (target == null || target == unit) return;
        performCombat(unit, target, game.getGameState(), false, defend);
        if(target.state.health <= 0) {
            game.animateCell(target, 750);
        }
    }

    /**
     * Plays a 1500-long animation from 0 to 23 on the status icon layer, with a tap at start and a
     * marker created at the end. Progress is pushed only when the rounded running total rises, and
     * if that layer is null nothing is animated.
     */
    private void playMoveAnimation(final GameObject cell) {
        final app.api.GameBoard board = game.getRenderer().getStatusIconLayer();
        if (board == null) return;
        FloatAnimation anim = new FloatAnimation();
        anim.setDuration(1500);
        anim.setFrom(0);
        anim.setTo(23);
        anim.setEndListener(new Runnable() {
            @Override
            public void run() {
                board.createUnit(cell.column, cell.row, 0);
            }
        });
        anim.setListener(new Sink() {

            float total = 0, lastRounded = -1;
            GameObject cachedCell = null;

            GameObject getCell() {
                if (cachedCell == null)
                    cachedCell = board.hitTestUnit(cell.column, cell.row, null);
                return cachedCell;
            }

            public void advance(Float delta) {
                total += delta;
                int val = Math.round(total);
                if(lastRounded >= val) {
                    return ;
                }
                lastRounded = val;
                // An exception while setting progress is printed and swallowed, so later frames
                // still run.
                try {
                    board.setProgress(getCell(), val);
                    board.setVisible(true);
                } catch (Exception ignored) {ignored.printStackTrace();}
            }

            @Override
            public void accept(Object value) {
                advance((Float) value);
            }
        });
        anim.setStartListener(new Runnable() {
            @Override
            public void run() {
                board.onTap(cell.column, cell.row);
            }
        });
        game.getAnimator().add(anim);
    }
}
