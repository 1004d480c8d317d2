/*
 * Drops an area bomb centred on a chosen map cell, and only while a NuclearBombAction is the
 * active modifier. execute queues a timer entry that installs a fresh DropBombAction and reports
 * the selected unit. tryActivate builds a cost map outward from the target cell and requires the
 * attacker to be within cost 2. It records a kind 11 order, animates the drop, and fights every
 * unit on a tile of cost below 3. It then grants the single largest experience gain, marks
 * radiation on those tiles, sets a cooldown and spends 40 energy. replayAction rebuilds the effect
 * from the kind 11 order and the kind 9 damage entries after it.
 */
package app.combat;

import java.util.ArrayList;

import app.api.ArmyState;
import app.api.BoardView;
import app.api.CombatUtil;
import app.api.FilteredCostRule;
import app.api.GameObject;
import app.api.GameResourceIds;
import app.api.GameScreen;
import app.api.MapData;
import app.api.MovableUnit;
import app.api.PathFinder;
import app.api.Sink;
import app.api.UnitClass;
import app.api.UnitInstance;
import app.api.UnitOrder;
import app.api.UnitStats;
import app.screens.GameBoard;
import app.ui.FloatAnimation;

public class DropBombAction extends UnitAction {

    public DropBombAction(GameBoard game) {
        super(game);
    }

    @Override
    public String getTitle() {
        return game.getActivity().getString(GameResourceIds.action_drop_bomb);
    }

    @Override
    public boolean needsConfirm() {
        return false;
    }

    @Override
    public void execute(int x, int y, int energyCost, int influenceCost) {
        game.getTurnTimer().addItem(getTitle(), new Runnable() {
            @Override
            public void run() {
                // The queued entry does nothing unless the game accepts the "dropBomb" command.
                // Auto refresh is switched off only when the board is a GameScreen.
                if (game.acceptsCommand("dropBomb")) {
                    if(game instanceof GameScreen){
                        ((GameScreen)game).setAutoRefresh(false);
                    }
                    game.setModificator(new DropBombAction(game));
                    MovableUnit sel = game.getSelectedUnit();
                    if (sel != null) {
                        game.onCellMoved(sel, null, sel.state.race, sel.state.type);
                    }
                }
            }
        });
    }

    @Override
    public int getPower(MovableUnit u) {
        return 0;
    }

    @Override
    public boolean canActivate(MovableUnit u) {
        // Activation depends on which modifier is active, not on the unit's own stats.
        return u != null && game.getModificator() instanceof NuclearBombAction;
    }

    @Override
    public int replayAction(ArrayList list, int i, ArmyState army) {
        UnitOrder order = (UnitOrder) list.get(i);
        // In a kind 11 entry, targetX and targetY hold the attacker's cell, and endX and endY hold
        // the bomb cell. Each following kind 9 entry with targetX 4 carries the damage in targetY,
        // kept in tx, and the victim's column and row in endX and endY, kept in ty and type. Other
        // kind 9 entries are skipped. The loop stops at the first entry of another kind or at the
        // end of the list.
        if (order.kind == 11) {
            MovableUnit u = (MovableUnit) army.hitTestUnit(order.targetX, order.targetY, null), u2;
            GameObject gc = game.getRenderer().getMapDrawer().hitTestUnit(order.endX, order.endY, null);
            playMoveAnimation(gc);
            i++;
            order = i < list.size() ? (UnitOrder) list.get(i) : null;
            while (order != null && order.kind == 9) {
                if (order.targetX == 4) {
                    byte tx = order.targetY, ty = order.endX, type = order.endY;
                    u2 = (MovableUnit) game.getUnits().hitTestUnit(ty, type, u);
                    game.damage(u2, tx, u, true);
                }
                i++;
                if (i >= list.size()) {
                    break;
                }
                order = (UnitOrder) list.get(i);
            }
            MapData map = game.getMapData();
            // Rebuilds the cost map from the bomb cell with the same rule as the live path, so the
            // same tiles of cost below 3 receive radiation.
            markBlockedTiles(map, PathFinder.findPath(gc.column, gc.row, map.width, map.height, map.mapData, null, new FilteredCostRule(map), null));
        }
        return i;
    }

    @Override
    public boolean isValidTarget(MovableUnit u, int x, int y, int cost, ArmyState army) {
        // Accepts any cost within the inclusive range minRange to maxRange.
        UnitStats stats = u.state.getStats();
        return cost <= stats.maxRange && cost >= stats.minRange;
    }

    @Override
    protected boolean canAttackInRange(MovableUnit u, MovableUnit target) {
        // Besides the range test, the target must be of the Marine class.
        int cost = getCostMap()[target.column + target.row * game.getMapData().width];
        UnitStats stats = u.state.getStats();
        return cost <= stats.maxRange && cost >= stats.minRange
                && target.state.getStats().unitClass == UnitClass.Marine;
    }


    @Override
    public boolean tryActivate(final MovableUnit sel, GameObject cell, MovableUnit t, MovableUnit u2) {
        MovableUnit u;
        ArrayList<MovableUnit> affectedUnits = new ArrayList();

        // Without a cell, the selection is only reported. Every path in this method returns true.
        if (cell == null) {
            game.onCellMoved(sel, u2, sel.state.race, sel.state.type);
            return true;
        }
        if (game.acceptsCommand("dropBomb") == false) {
            return true;
        }
        MapData mapData = game.getMapData();
        final int[] costMap = PathFinder.findPath(cell.column, cell.row, mapData.width, mapData.height, mapData.mapData, null, new FilteredCostRule(mapData), null);
        setCostMap(costMap);
        // The attacker must be at most cost 2 from the bomb cell. At cost 3, the method returns
        // before recording or changing anything.
        if (costMap[sel.column + sel.row * mapData.width] > 2) {
            return true;
        }

        UnitInstance instance = sel.state;
        // Experience, effect level and upkeep are captured before any combat, so each target's
        // gain is measured from the same baseline.
        final int oldExp = instance.experience;
        final int oldLevel = instance.getEffects();
        UnitStats stats = instance.getStats();
        final int oldPower = stats.upkeep;
        game.refreshTurn(false);
        stats = instance.cloneStats();
        stats.maxRange = 4;
        stats.minRange = 0;
        final UnitOrder order = new UnitOrder();
        order.targetX = (byte) instance.column;
        order.targetY = (byte) instance.row;
        order.endX = (byte) cell.column;
        order.endY = (byte) cell.row;
        order.kind = 11;
        game.onPlaceSet(order);
        game.incrementCounter();
        playMoveAnimation(cell);
        int i = 0, cost, profit = 0;
        // i walks the cost map in row-major order. With width 10, index 23 gives x = 3 and y = 2.
        for (int c : costMap) {
            if (c < 3) {
                int y = i / mapData.width;
                int x = i % mapData.width;
                u = (MovableUnit) game.getUnits().hitTestUnit(x, y, sel);
                if (u != null) {
                    stepUnit(sel, u, false);
                    affectedUnits.add(u);
                    // The gain is (effect level change × old upkeep × 100) + experience change.
                    // For example, +1 level with upkeep 3 and +20 experience gives 320. Level and
                    // experience are then restored, so profit is the largest single gain, not a
                    // sum.
                    cost = (instance.getEffects() - oldLevel) * oldPower * 100
                            + instance.experience - oldExp;
                    profit = Math.max(profit, cost);
                    instance.setLevel(oldLevel);
                    instance.experience = oldExp;
                }
            }
            i++;
        }
        markBlockedTiles(mapData, costMap);
        // The best gain is credited once, and only then is the unit's state reset.
        game.getRenderer().addExperience(sel.state, profit, false);
        sel.state.reset();
        UnitInstance st = sel.state;
        // After the attack, the unit gets a cooldown of 5 and 40 energy is spent. MoveAbility
        // modifiers are removed, and the active modifier is marked done before the selection is
        // reported.
        st.cooldown = 5;
        game.addEnergy(-40);
        game.removeModificatorsOfType(MoveAbility.class);
        game.getActiveOrDefaultModificator().setSelectionDone(true);
        game.onCellMoved(game.getSelectedUnit(), null, st.race, st.type);
        AssaultAction.revealTiles(affectedUnits, game.getGameState());
        game.getGameState().setAnchor(-2, -2);
        return true;
    }

    @Override
    protected int getMovementCost(ArmyState army, MovableUnit u, int cost, UnitStats stats) {
        // The terrain bonus falls with distance from the centre: cost 0 gives 200, 1 gives 100, 2
        // gives 50, and anything further gives 0. The attack bonus from CombatUtil is added to it.
        return getTerrainBonus(cost)+CombatUtil.sumAttackBonus(u.state, army);
    }

    private int getTerrainBonus(int cost) {
        switch (cost) {
            case 0:
                return 200;
            case 1:
                return 100;
            case 2:
                return 50;
            default:
                return 0;
        }
    }

    @Override
    public void clearAnimation() {
        super.clearAnimation();
        // The turn ends only when the pending event is a kind 8 order with endX 13.
        UnitOrder order = game.getPendingEvent();
        if (order != null
                && order.kind == 8
                && order.endX == 13
                ) {
            game.onTurnEnd();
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
     * Runs a 1500-long animation from 0 to 23 on the status icon layer. It taps the cell at start,
     * updates progress while running, and creates a marker at the cell at the end. If that layer
     * is null, nothing is animated.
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

            // Deltas are summed, and progress is pushed only when the rounded total rises. For
            // example, 0.3 then 0.3 gives 0.6, which rounds to 1 and is pushed. A later total of
            // 0.9 still rounds to 1 and is skipped.
            float total = 0, lastRounded = -1;
            GameObject cachedCell = null;

            // The board cell is looked up on first use and reused for every later frame.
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
                // An exception while setting progress is printed and swallowed, so the animation
                // keeps running.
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

    public void markBlockedTiles(MapData map, int[] blockedSet) {
        int i = 0;
        // Every tile with cost below 3 gets the same radiation amount. With 6 units, that amount
        // is 30.
        int rad = game.getUnits().size() * 5;
        for (int value : blockedSet) {
            if (value < 3) {
                int y = i / map.width;
                int x = i % map.width;
                game.markRadiation(x, y, rad);
            }
            i++;
        }
    }
}
