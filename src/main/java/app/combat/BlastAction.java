/*
 * Performs a blast around the selected unit and can replay it from the order log. execute queues a
 * turn-timer entry. That entry installs this object as the game modifier and calls tryActivate.
 * tryActivate records a kind 8 order with endX 15 at the unit's cell, then applyBlastPattern sets
 * the unit's cooldown, marks radiation on its cell and the cells in the row-parity offset table,
 * and spends one move. replayAction recognises the same kind and endX pair and runs
 * applyBlastPattern again on the unit found at the recorded cell.
 */
package app.combat;

import java.util.ArrayList;

import app.api.ArmyState;
import app.api.GameObject;
import app.api.GameResourceIds;
import app.api.MovableUnit;
import app.api.PathFinder;
import app.api.UnitInstance;
import app.api.UnitOrder;
import app.screens.GameBoard;

public class BlastAction extends BaseAction {
    public BlastAction(GameBoard scene) {
        super(scene);
    }

    public String getLabel() {
        return game.getActivity().getString(GameResourceIds.action_blast);
    }


    @Override
    public void execute(int x, int y, int energyCost, int influenceCost) {
        // The work is deferred through the turn timer under this action's label, so nothing
        // changes on the board until that entry runs.
        game.getTurnTimer().addItem(getLabel(), new Runnable() {
            @Override
            public void run() {
                game.setModificator(BlastAction.this);
                MovableUnit sel = game.getSelectedUnit();
                tryActivate(sel, null, null, null);
                game.endAction();
            }
        });
    }


    @Override
    public boolean tryActivate(MovableUnit sel, GameObject cell, MovableUnit target, MovableUnit dummy) {
        // A pending move first goes through beginTurn, so the blast order is recorded after it.
        if (game.isMovePending()) {
            game.beginTurn();
        }
        // Kind 8 together with endX 15 is the exact pair that replayAction matches. The column and
        // row are cast to byte, so values above 127 would wrap.
        UnitOrder order = new UnitOrder();
        order.targetX = (byte) sel.column;
        order.targetY = (byte) sel.row;
        order.kind = 8;
        order.endX = 15;
        game.onPlaceSet(order);
        applyBlastPattern(sel);
        game.cancelModificator();
        game.clearSelection();
        return true;
    }

    @Override
    public boolean canActivate(MovableUnit u) {
        // The unit needs race 2, type 17, at least one move left, zero cooldown, and terrain other
        // than 20 or 21. hitTestUnit excludes u itself, so the last test fails when any other unit
        // shares its state cell.
        if (u == null) return false;
        UnitInstance s = u.state;
        int maze = game.getMapData().terrainAt(u.column, u.row);
        MovableUnit u2 = (MovableUnit) (game.getUnits().hitTestUnit(u.state.column, u.state.row, u));
        return s.race == 2
                && s.type == 17
                && u.state.movesLeft > 0
                && u.state.cooldown == 0
                && maze != 21
                && maze != 20
                && u2 == null;
    }

    @Override
    public int replayAction(ArrayList list, int i, ArmyState army) {
        // When the entry at i is not this blast order, i comes back unchanged. Otherwise it comes
        // back as i + 1.
        UnitOrder order = (UnitOrder) list.get(i);
        if (order.kind == 8
                && order.endX == 15
                ) {
            MovableUnit u = (MovableUnit) army.hitTestUnit(order.targetX, order.targetY, null);
            applyBlastPattern(u);
            i++;
        }
        return i;
    }

    public void applyBlastPattern(MovableUnit u) {
        u.state.cooldown = 10;
        // neighbour offsets differ between even and odd rows
        int[] pattern = u.row % 2 == 0
                ? PathFinder.EVEN_ROW_OFFSETS
                : PathFinder.ODD_ROW_OFFSETS;

        // The radiation amount grows with the number of units: with 4 units, rad is 20. The offset
        // table is read as (dx, dy) pairs, which is why i steps by 2.
        int rad = game.getUnits().size() * 5;
        game.markRadiation(u.column, u.row, rad);
        for (int i = 0; i < pattern.length; i += 2) {
            int x = u.column + pattern[i], y = u.row + pattern[i + 1];
            game.markRadiation(x, y, rad);
        }
        UnitInstance u2 = u.state;
        // The decrement happens only when movesLeft is positive, so it never goes below zero.
        if (u2.movesLeft > 0) {
            u2.movesLeft--;
        }
    }

}
