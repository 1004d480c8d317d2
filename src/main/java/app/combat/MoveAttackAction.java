/*
 * Resolves a strike around a chosen cell. A cost map is built outward from that cell, and if the
 * acting unit is within its max range, every unit on a cell costing at most getThreshold is
 * fought. Each fight's experience gain is measured against a saved baseline, which is then
 * restored. The best gain is credited to the unit before its state is reset with a cooldown of 3.
 * tryActivate records a kind-14 order, plays a progress animation, and marks the fought units'
 * cells through AssaultAction.revealTiles.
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

public class MoveAttackAction extends UnitAction {
    public MoveAttackAction(GameBoard gameBoard) {
        super(gameBoard);
    }

    @Override
    public boolean isValidTarget(MovableUnit unit, int x, int y, int range, ArmyState armyState) {
        UnitStats stats = unit.state.getStats();
        return range <= stats.maxRange && range >= stats.minRange;
    }

    /**
     * The range bonus plus the summed defense bonus from CombatUtil; for example, range 1 with a
     * defense bonus of 10 gives 80 + 10 = 90.
     */
    @Override
    protected int getMovementCost(ArmyState armyState, MovableUnit unit, int range, UnitStats stats) {
        return this.getRangeBonus(range) + CombatUtil.sumDefenseBonus(unit.state, armyState);
    }

    /**
     * Returns true on every path, including when the unit is beyond maxRange from the centre and
     * nothing happens after the cost map is stored.
     */
    @Override
    public boolean tryActivate(MovableUnit unit, GameObject source, MovableUnit other, MovableUnit target) {
        ArrayList attackers = new ArrayList();
        if (source != null) {
            this.game.getPendingEvent();
            MapData mapData = this.game.getMapData();
            int[] costMap = PathFinder.findPath(source.column, source.row, mapData.width, mapData.height, mapData.mapData, null, new FilteredCostRule(mapData), null);
            this.setCostMap(costMap);
            // costMap is indexed by column + row × width, giving the step distance from the centre
            // to the unit.
            if (costMap[unit.column + unit.row * mapData.width] > unit.state.getStats().maxRange) {
                return true;
            }

            UnitInstance unitInstance = unit.state;
            // The baseline is read before any fight; applyTargets measures each gain from it and
            // then restores it.
            int level = unitInstance.experience;
            int effects = unitInstance.getEffects();
            int health = unitInstance.getStats().upkeep;
            this.game.refreshTurn(false);
            unit.state.cloneStats().minRange = 0;
            recordAction(unit, source);
            this.playMoveAnimation(source);
            // The cost map itself is passed as the offsets argument of applyTargets, starting from
            // a best gain of 0, so the credited value is never negative.
            int maxStrength = applyTargets(unit, attackers, mapData, costMap, unitInstance, 0, level, effects, health);
            this.game.getRenderer().addExperience(unit.state, maxStrength, false);
            unit.state.reset();
            unit.state.cooldown = 3;
            this.game.clearSelection();
            this.game.resetModificator(true);
            AssaultAction.revealTiles(attackers, this.game.getGameState());
            this.game.getGameState().setAnchor(-2, -2);
            unit.state.reset();
            return true;
        } else {
            this.game.onCellMoved(unit, target, unit.state.race, unit.state.type);
            return true;
        }
    }

    /**
     * Queues the order with the unit's cell as the target, the centre as the end and kind 14.
     */
    public void recordAction(MovableUnit unit, GameObject source) {
        UnitOrder placeSet = new UnitOrder();
        placeSet.targetX = (byte) unit.state.column;
        placeSet.targetY = (byte) unit.state.row;
        placeSet.endX = (byte) source.column;
        placeSet.endY = (byte) source.row;
        placeSet.kind = 14;
        this.game.onPlaceSet(placeSet);
    }

    /**
     * Available only while the current modificator is a BombAbility.
     */
    @Override
    public boolean canActivate(MovableUnit unit) {
        return unit != null && this.game.getModificator() instanceof BombAbility;
    }

    @Override
    public boolean needsConfirm() {
        return false;
    }

    /**
     * Consumes one kind-8 order whose endX is 17 and reruns tryActivate. The unit comes from
     * targetX/targetY and the centre is the map drawer's object at endX/endY. Other orders leave
     * the index as is.
     */
    @Override
    public int replayAction(ArrayList orders, int index, ArmyState armyState) {
        UnitOrder placeSet = (UnitOrder) orders.get(index);
        if (placeSet.kind == 8 && placeSet.endX == 17) {
            tryActivate((MovableUnit) armyState.hitTestUnit(placeSet.targetX, placeSet.targetY, null), this.game.getRenderer().getMapDrawer().hitTestUnit(placeSet.endX, placeSet.endY, null), null, null);
            ++index;
        }

        return index;
    }

    /**
     * Scans every cell of the cost map: index i maps to column i % width and row i / width (width
     * 20 and i 43 give 3, 2). A unit on any cell costing no more than getThreshold is fought, with
     * no canAttackInRange check. Returns the larger of maxStrength and each gain, where a gain is
     * the effects increase × health × 100 + the experience increase.
     */
    public int applyTargets(MovableUnit unit, ArrayList<MovableUnit> attackers, MapData mapData, int[] offsets, UnitInstance currentState, int maxStrength, int level, int effects, int health) {
        MovableUnit targetUnit;
        int newStrength;
        for (int i = 0; i < offsets.length; ++i) {
            int costIndex = offsets[i];
            int threshold = this.getThreshold();
            if (costIndex <= threshold) {
                targetUnit = (MovableUnit) this.game.getUnits().hitTestUnit(i % mapData.width, i / mapData.width, unit);
                if (targetUnit != null) {
                    advanceUnit(unit, targetUnit, false);
                    attackers.add(targetUnit);
                    newStrength = (currentState.getEffects() - effects) * health * 100 + currentState.experience - level;
                    maxStrength = Math.max(maxStrength, newStrength);
                    currentState.setLevel(effects);
                    currentState.experience = level;
                }
            }
        }

        return maxStrength;
    }

    /**
     * Uses the same range test as isValidTarget, read from the stored cost map at column + row ×
     * width, so setCostMap must have run first.
     */
    @Override
    protected boolean canAttackInRange(MovableUnit unit, MovableUnit target) {
        int index = target.column + target.row * this.game.getMapData().width;
        int distance = this.getCostMap()[index];
        UnitStats stats = unit.state.getStats();
        return distance <= stats.maxRange && distance >= stats.minRange;
    }

    /**
     * Cost 0 gives 120, cost 1 gives 80 and anything else gives 0.
     */
    protected int getRangeBonus(int cost) {
        switch (cost) {
            case 0:
                return 120;
            case 1:
                return 80;
            default:
                return 0;
        }
    }

    /**
     * Cells costing 0 or 1 from the centre are hit; subclasses can override this.
     */
    protected int getThreshold() {
        return 1;
    }

    @Override
    public String getTitle() {
        return this.game.getActivity().getString(GameResourceIds.moveAttackTitle);
    }

    @Override
    public int getPower(MovableUnit unit) {
        return 0;
    }

    /**
     * Skips null and the acting unit. A target at zero health or below is animated with
     * animateCell(target, 750).
     */
    private void advanceUnit(MovableUnit unit, MovableUnit target, boolean ignoreArmor) {
        if (target != null && target != unit) {
            performCombat(unit, target, this.game.getGameState(), false, ignoreArmor);
            if (target.state.health <= 0) {
                this.game.animateCell(target, 750);
            }

        }
    }

    /**
     * A pending kind-8 order with endX 17 ends the turn.
     */
    @Override
    public void clearAnimation() {
        super.clearAnimation();
        UnitOrder placeSet = this.game.getPendingEvent();
        if (placeSet != null && placeSet.kind == 8 && placeSet.endX == 17) {
            this.game.onTurnEnd();
        }

    }

    /**
     * Plays the same progress animation as AssaultAction.playAssaultAnimation but counts to 23;
     * nothing happens without the status icon layer.
     */
    private void playMoveAnimation(final GameObject tile) {
        final app.api.GameBoard board = this.game.getRenderer().getStatusIconLayer();
        if (board == null) {
            return;
        } else {
            FloatAnimation animator = new FloatAnimation();
            animator.setDuration(1500);
            animator.setFrom(0.0F);
            animator.setTo(23.0F);
            animator.setEndListener(new Runnable() {
                public void run() {
                    board.createUnit(tile.column, tile.row, 0);
                }
            });
            animator.setListener(new Sink() {
                float lastRound = -1.0F;
                float accumulated = 0.0F;
                GameObject cachedTile = null;

                GameObject getTile() {
                    if (this.cachedTile == null) {
                        this.cachedTile = board.hitTestUnit(tile.column, tile.row, null);
                    }

                    return this.cachedTile;
                }

                @Override
                public void accept(Object value) {
                    this.step((Float) value);
                }

                // Progress is pushed only when the rounded running sum rises, so each whole step
                // is sent once.
                public void step(Float delta) {
                    this.accumulated += delta;
                    int round = Math.round(this.accumulated);
                    if (this.lastRound < (float) round) {
                        this.lastRound = (float) round;

                        try {
                            board.setProgress(this.getTile(), round);
                            board.setVisible(true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
            });
            animator.setStartListener(new Runnable() {
                public void run() {
                    board.onTap(tile.column, tile.row);
                }
            });
            this.game.getAnimator().add(animator);
        }
    }
}
