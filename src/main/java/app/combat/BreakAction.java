/*
 * Runs an adjacent attack that weakens an enemy instead of predicting damage for it. applyCombat
 * acts only when the target's cost-map value is 1. It then sets the pattern-break effect on the
 * target, records two orders, and drops markers on the target cell. The first order is kind 9 with
 * targetX 2 and the target's cell. The second is kind 8 with endX 8 and the attacker's cell.
 * replayAction consumes that pair in the same order. endAction ends the turn only when the pending
 * event is the kind 8, endX 8 order.
 */
package app.combat;

import java.util.ArrayList;

import app.api.ArmyState;
import app.api.GameObject;
import app.api.GameResourceIds;
import app.api.MapData;
import app.api.MapOverlay;
import app.api.MovableUnit;
import app.api.ShotKind;
import app.api.UnitClass;
import app.api.UnitInstance;
import app.api.UnitOrder;
import app.api.UnitStats;
import app.screens.GameBoard;

public class BreakAction extends UnitAction {

    public BreakAction(GameBoard game) {
        super(game);
    }

    @Override
    public String getTitle() {
        return game.getActivity().getString(GameResourceIds.action_break);
    }

    @Override
    protected int getTerrainCost(MovableUnit mi, UnitClass unitClass, int maze, ArmyState enemyUnits) {
        return 1;
    }

    @Override
    protected void applyCombat(MovableUnit myUnit, MovableUnit target, MapOverlay s, boolean server) {
        MapData map = game.getMapData();
        // The cost map is row-major, indexed as column + row * width. A value of 1 means the
        // target is one step away.
        if (getCostMap()[target.getColumn() + target.getRow() * map.width] == 1) {
            markPatternBreak(target);
            UnitOrder order = new UnitOrder();
            order.kind = 9;
            order.targetX = 2;
            order.targetY = 0;
            order.endX = (byte) target.column;
            order.endY = (byte) target.row;
            game.onPlaceSet(order);
            UnitOrder order2 = new UnitOrder();
            order2.targetX = (byte) myUnit.getColumn();
            order2.targetY = (byte) myUnit.getRow();
            order2.endX = 8;
            order2.kind = 8;
            game.onPlaceSet(order2);

            // Adds a type 1 marker on the overlay layer and a type 2 marker on the renderer's
            // selection at the target cell.
            game.getOverlayLayer().createUnit(target.column, target.row, 1);
            game.getRenderer().getSelection().createUnit(target.column, target.row, 2);
        }
    }

    /**
     * Overwrites the target's effect level (50), defence bonus (-20), effect duration (2 turns)
     * and shot kind. It does not stack these with earlier values.
     */
    private void markPatternBreak(MovableUnit u) {
        UnitInstance s = u.state;
        s.setEffectLevel((byte) 50);
        s.setDefenseBonus((byte) -20);
        s.effectTurns = 2;
        s.shotKind = ShotKind.PatternBreak;
    }

    @Override
    protected boolean canAttackInRange(MovableUnit u, MovableUnit target) {
        return super.canAttackInRange(u, target)
                && target.state.getStats().upkeep != 0;
    }

    @Override
    public int predictDamage(MovableUnit u, MovableUnit target, int defLevel, int defenderPower) {
        return -1;
    }

    @Override
    public boolean tryActivate(final MovableUnit sel, GameObject cell, final MovableUnit t, MovableUnit u2) {
        return super.tryActivate(sel, cell, t, u2);
    }

    @Override
    public void clearAnimation() {
        // Nothing happens unless a unit is selected. When one is, finishIfAt runs before
        // endAction.
        MovableUnit u = game.getSelectedUnit();
        if(null!=u)        {
            finishIfAt(u);
            endAction(u);
        }
    }

    @Override
    protected void performOn(MovableUnit u, MovableUnit target) {
        // The moved and canAttack flags are set on the stats returned by cloneStats. The cooldown
        // of 5 is set on the state itself before executeAt runs.
        super.performOn(u, target);
        UnitStats stats = u.state.cloneStats();
        stats.moved = true;
        stats.canAttack = false;
        u.state.cooldown = 5;
        executeAt(u, target);
    }

    @Override
    public boolean canActivate(MovableUnit u) {
        // The unit needs race 2, type 1 or 22, at least one move left, zero cooldown, and must not
        // be disabled. No move may be pending, and the unit must not stand on terrain 21.
        if (u == null) return false;
        return u.state.race == 2
                && (u.state.type == 1 || u.state.type == 22)
                && u.state.movesLeft > 0
                && u.state.cooldown == 0
                && !u.state.disabled
                && !game.isMovePending()
                && game.getMapData().terrainAt(u.column, u.row) != 21;
    }

    void endAction(MovableUnit unit) {
        // The pending event is read before the unit's state is reset. The turn ends, selection
        // clears and the modifier resets only when that event is the kind 8, endX 8 order written
        // by applyCombat.
        UnitOrder order = game.getPendingEvent();
        unit.state.reset();
        unit.state.cooldown = 0;
        if (order != null && order.kind == 8 && order.endX == 8) {
            game.onTurnEnd();
            game.clearSelection();
            game.resetModificator(true);
        }
    }

    @Override
    public int replayAction(ArrayList list, int i, ArmyState army) {
        MovableUnit u1;
        MovableUnit u2;
        byte tx, ty;
        UnitOrder order = (UnitOrder) list.get(i);
        if (order.kind == 9
                && order.targetX == 2
                ) {
            tx = order.endX;
            ty = order.endY;
            i++;
            order = (UnitOrder) list.get(i);
        } else {
            tx = ty = -1;
        }
        if (order.kind == 8
                && order.endX == 8
                ) {
            u1 = (MovableUnit) army.hitTestUnit(order.targetX, order.targetY, null);
            u2 = (MovableUnit) game.getUnits().hitTestUnit(tx, ty, null);
            performOn(u1, null);
            markPatternBreak(u2);
            i++;
        }
        return i;
    }

    @Override
    public boolean isValidTarget(MovableUnit u, int x, int y, int tileVal, ArmyState army) {
        // A valid target must be a unit exactly one step away (tileVal 1) with positive upkeep and
        // a different owner, compared through GameBoard.sameValue.
        MovableUnit target = (MovableUnit) game.getUnits().hitTestUnit(x, y, null);
        return target != null
                && tileVal == 1
                && target.state.getStats().upkeep > 0
                && !GameBoard.sameValue(u.state.owner, target.state.owner);
    }

}
