/*
 * Resolves an area assault centred on a chosen cell. A movement-cost map is built outward from
 * that cell, and if the acting unit is within two steps of it, the unit fights the unit on the
 * cell and then each unit on the neighbouring cells. Only targets of class Marine that lie within
 * the unit's range on that map are engaged. tryActivate records a kind-10 order, which
 * replayAction later feeds back into tryActivate, and it starts a progress animation on the status
 * icon layer. The unit is credited with the best experience gain from any single fight, measured
 * against a saved baseline. The static revealTiles is also used by MoveAttackAction.
 */
package app.combat;

import java.util.ArrayList;

import app.api.ArmyState;
import app.api.BoardView;
import app.api.FilteredCostRule;
import app.api.GameObject;
import app.api.GameResourceIds;
import app.api.MapData;
import app.api.MapOverlay;
import app.api.MovableUnit;
import app.api.PathFinder;
import app.api.Sink;
import app.api.UnitClass;
import app.api.UnitInstance;
import app.api.UnitOrder;
import app.api.UnitStats;
import app.screens.GameBoard;
import app.ui.FloatAnimation;

public class AssaultAction extends UnitAction {
    public AssaultAction(GameBoard gameBoard) {
        super(gameBoard);
    }

    /**
     * Accepts a target only when the given range lies in the inclusive band minRange..maxRange of
     * the unit's stats; the position and army state are not consulted.
     */
    @Override
    public boolean isValidTarget(MovableUnit unit, int x, int y, int range, ArmyState armyState) {
        UnitStats stats = unit.state.getStats();
        return range <= stats.maxRange && range >= stats.minRange;
    }

    /**
     * With a source cell, this runs the whole assault, and it still returns true when the unit is
     * too far away to act. Without a source, it only reports the move through onCellMoved. It
     * returns true in every case.
     */
    @Override
    public boolean tryActivate(MovableUnit unit, GameObject source, MovableUnit other, MovableUnit target) {
        MovableUnit victim = target;
        if (source != null) {
            MapData mapData = this.game.getMapData();
            // Costs are measured outward from the source cell, so costMap[column + row * width] is
            // the step distance from the assault centre to that cell. canAttackInRange reads this
            // same map after setCostMap stores it.
            int[] costMap = PathFinder.findPath(source.column, source.row, mapData.width, mapData.height, mapData.mapData, null, new FilteredCostRule(mapData), null);
            this.setCostMap(costMap);
            ArrayList<MovableUnit> attackers = new ArrayList();
            int distance = costMap[unit.column + unit.row * mapData.width];
            UnitInstance unitInstance = unit.state;
            // Experience and effects are saved before any fight. Each fight's gain is measured
            // against them, and they are then written back, so every target is scored from the
            // same starting point.
            int level = unitInstance.experience;
            int effects = unitInstance.getEffects();
            int health = unitInstance.getStats().upkeep;
            // Beyond two steps from the centre, nothing is recorded, animated or fought, although
            // the new cost map has already been stored.
            if (distance > 2) {
                return true;
            }

            this.game.refreshTurn(false);
            // neighbour offsets of a hex cell depend on the row parity
            int[] offsets;
            if (source.row % 2 == 0) {
                offsets = PathFinder.EVEN_ROW_OFFSETS;
            } else {
                offsets = PathFinder.ODD_ROW_OFFSETS;
            }
            UnitStats selectedState = unitInstance.cloneStats();
            selectedState.maxRange = 3;
            selectedState.minRange = 0;
            // The order stores the unit's cell as the target and the assault centre as the end,
            // with kind 10; replayAction decodes exactly this layout.
            UnitOrder placeSet = new UnitOrder();
            placeSet.targetX = (byte) unit.state.column;
            placeSet.targetY = (byte) unit.state.row;
            placeSet.endX = (byte) source.column;
            placeSet.endY = (byte) source.row;
            placeSet.kind = 10;
            this.game.onPlaceSet(placeSet);
            AssaultAction.playAssaultAnimation(this.game, source);
            // Without an explicit target, the unit standing on the centre cell becomes the first
            // victim; the acting unit is passed to hitTestUnit.
            if (target == null) {
                victim = (MovableUnit) this.game.getUnits().hitTestUnit(source.column, source.row, unit);
            }
            if (victim != null && canAttackInRange(unit, victim)) {
                relocateUnit(unit, victim, false);
                attackers.add(victim);
            }
            // The gain is the effects increase × upkeep × 100 + the experience increase, floored
            // at 0. Example: effects 2→3, upkeep 4 and experience 10→15 give 1×4×100+5 = 405.
            int maxStrength = Math.max(0, (unitInstance.getEffects() - effects) * health * 100 + unitInstance.experience - level);
            unitInstance.setLevel(effects);
            unitInstance.experience = level;

            // Offsets come in (dx, dy) pairs, hence the step of 2. Each neighbouring unit that
            // passes canAttackInRange is fought and scored like the victim, keeping the largest
            // gain.
            for (int i = 0; i < offsets.length; i += 2) {
                int xx = source.column + offsets[i];
                int yy = source.row + offsets[i + 1];
                MovableUnit neighbour = (MovableUnit) this.game.getUnits().hitTestUnit(xx, yy, unit);
                if (neighbour != null && canAttackInRange(unit, neighbour)) {
                    relocateUnit(unit, neighbour, false);
                    attackers.add(neighbour);
                    maxStrength = Math.max(maxStrength, (unitInstance.getEffects() - effects) * health * 100 + unitInstance.experience - level);
                    unitInstance.setLevel(effects);
                    unitInstance.experience = level;
                }
            }

            // Only the best single gain is credited. The unit's state is then reset with a
            // cooldown of 3, MoveAbility modificators are removed and the selection is marked
            // done.
            this.game.getRenderer().addExperience(unit.state, maxStrength, false);
            unit.state.reset();
            unit.state.cooldown = 3;
            this.game.removeModificatorsOfType(MoveAbility.class);
            this.game.getActiveOrDefaultModificator().setSelectionDone(true);
            this.game.onCellMoved(this.game.getSelectedUnit(), null, unit.state.race, unit.state.type);
            // The overlay ends up marking exactly the cells of the units that were fought.
            revealTiles(attackers, this.game.getGameState());
            this.game.getGameState().setAnchor(-2, -2);
            return true;
        } else {
            this.game.onCellMoved(unit, target, unit.state.race, unit.state.type);
            return true;
        }
    }

    /**
     * Clears the overlay's points and then adds one point per attacker at its column and row; an
     * empty list just leaves the overlay cleared.
     */
    static void revealTiles(ArrayList<MovableUnit> attackers, MapOverlay mapOverlay) {
        mapOverlay.clearPoints();

        for (int i = 0; i < attackers.size(); i++) {
            GameObject attacker = attackers.get(i);
            mapOverlay.addPoint(attacker.column, attacker.row);
        }
    }

    /**
     * After the base cleanup, a pending kind-8 order whose endX is 12 ends the turn.
     */
    @Override
    public void clearAnimation() {
        super.clearAnimation();
        UnitOrder placeSet = this.game.getPendingEvent();
        if (placeSet != null && placeSet.kind == 8 && placeSet.endX == 12) {
            this.game.onTurnEnd();
        }

    }

    /**
     * Runs performCombat unless the target is null or is the acting unit itself. A target left at
     * zero health or below is animated with animateCell(target, 750).
     */
    private void relocateUnit(MovableUnit unit, MovableUnit target, boolean ignoreArmor) {
        if (target != null && target != unit) {
            performCombat(unit, target, this.game.getGameState(), false, ignoreArmor);
            if (target.state.health <= 0) {
                this.game.animateCell(target, 750);
            }

        }
    }

    @Override
    public boolean needsConfirm() {
        return false;
    }

    @Override
    public String getTitle() {
        return this.game.getActivity().getString(GameResourceIds.assaultTitle);
    }

    @Override
    public int getPower(MovableUnit unit) {
        return 0;
    }

    /**
     * Available only while the board's current modificator is a BuildAbility.
     */
    @Override
    public boolean canActivate(MovableUnit unit) {
        return unit != null && this.game.getModificator() instanceof BuildAbility;
    }

    /**
     * Consumes one kind-10 order. It finds the acting unit at targetX/targetY in armyState, takes
     * the centre object from the map drawer and the unit on it at endX/endY, and reruns
     * tryActivate. Any other order leaves the index unchanged.
     */
    @Override
    public int replayAction(ArrayList orders, int index, ArmyState armyState) {
        UnitOrder placeSet = (UnitOrder) orders.get(index);
        if (placeSet.kind == 10) {
            MovableUnit unit = (MovableUnit) armyState.hitTestUnit(placeSet.targetX, placeSet.targetY, null);
            tryActivate(unit, this.game.getRenderer().getMapDrawer().hitTestUnit(placeSet.endX, placeSet.endY, null), (MovableUnit) this.game.getUnits().hitTestUnit(placeSet.endX, placeSet.endY, unit), null);
            ++index;
        }

        return index;
    }

    /**
     * Animates a value from 0 to 15 over a duration of 1500 on the status icon layer. The start
     * taps the cell, each rounded step updates the cell's progress, and the end calls createUnit
     * there with 0. Nothing happens when that layer is absent.
     */
    public static void playAssaultAnimation(final GameBoard game, final GameObject cell) {
        final app.api.GameBoard mapView = game.getRenderer().getStatusIconLayer();
        if (mapView == null) {
            return;
        } else {
            FloatAnimation animator = new FloatAnimation();
            animator.setDuration(1500);
            animator.setFrom(0.0F);
            animator.setTo(15.0F);
            animator.setEndListener(new Runnable() {
                public void run() {
                    mapView.createUnit(cell.column, cell.row, 0);
                }
            });

            animator.setListener(new Sink() {
                float lastRound = -1.0F;
                float accumulated = 0.0F;
                GameObject cachedTile = null;

                // Looks the tile up once, on first use, and reuses it for later steps.
                GameObject getTile() {
                    if (cachedTile == null) {
                        this.cachedTile = mapView.hitTestUnit(cell.column, cell.row, null);
                    }

                    return cachedTile;
                }

                @Override
                public void accept(Object value) {
                    this.step((Float) value);
                }

                // Sums the incoming values and pushes progress only when the rounded sum rises
                // above the last value sent; lastRound starts at -1, so 0 is sent too. Example:
                // 0.4 then 0.3 sums to 0.7, which rounds to 1 and is sent; a further 0.2 gives
                // 0.9, still 1, so nothing is sent.
                public void step(Float delta) {
                    accumulated += delta;
                    int round = Math.round(accumulated);
                    if (lastRound < (float) round) {
                        lastRound = (float) round;

                        try {
                            mapView.setProgress(this.getTile(), round);
                            mapView.setVisible(true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
            });

            animator.setStartListener(new Runnable() {
                public void run() {
                    mapView.onTap(cell.column, cell.row);
                }
            });

            game.getAnimator().add(animator);
        }
    }

    /**
     * Reads the stored cost map at column + row × width (width 20, column 3, row 2 gives index
     * 43). The distance must lie within the unit's range and the target must be of class Marine,
     * so setCostMap must have run first.
     */
    @Override
    protected boolean canAttackInRange(MovableUnit unit, MovableUnit target) {
        int index = target.column + target.row * this.game.getMapData().width;
        int distance = this.getCostMap()[index];
        UnitStats stats = unit.state.getStats();
        return distance <= stats.maxRange && distance >= stats.minRange && target.state.getStats().unitClass == UnitClass.Marine;
    }
}
