package app.api;

import java.util.ArrayList;
import java.util.HashMap;

import app.combat.BaseAction;

/**
 * The actions the units of one army have queued for later in the turn, in order per unit. The
 * cells of units with a queued action are marked on the effect layer. A board flushes the queue
 * after each change (a move, a spent action): entries of units that left the army are dropped and
 * the marks follow the units to their cells. At the end of the turn the board runs what is left,
 * one action at a time (runNext), each as a tap with no point on its unit.
 */
public class UpdateQueue {
    private final HashMap<MovableUnit, ArrayList<BaseAction>> queued = new HashMap<MovableUnit, ArrayList<BaseAction>>();
    private final ArrayList<int[]> marks = new ArrayList<int[]>();
    private ArmyState army;
    private GameBoard effectLayer;

    public void setArmy(ArmyState army) {
        this.army = army;
    }

    public void setEffectLayer(GameBoard effectLayer) {
        this.effectLayer = effectLayer;
    }

    public boolean hasPending(MovableUnit unit) {
        ArrayList<BaseAction> actions = queued.get(unit);
        return actions != null && !actions.isEmpty();
    }

    /**
     * Takes the unit's oldest queued action off the queue and runs it on the unit. Returns what
     * the action returned, or false when nothing was queued.
     */
    public boolean runNext(MovableUnit unit, GameObject point, MovableUnit own, MovableUnit enemy) {
        ArrayList<BaseAction> actions = queued.get(unit);
        if (actions == null || actions.isEmpty()) {
            return false;
        }
        BaseAction action = actions.remove(0);
        if (actions.isEmpty()) {
            queued.remove(unit);
        }
        boolean handled = action.tryActivate(unit, point, own, enemy);
        flush();
        return handled;
    }

    public void flush() {
        ArrayList<MovableUnit> units = new ArrayList<MovableUnit>(queued.keySet());
        for (int i = 0; i < units.size(); i++) {
            MovableUnit unit = units.get(i);
            if (!isInArmy(unit)) {
                queued.remove(unit);
            }
        }
        if (effectLayer != null) {
            // Only the queue's own marks are moved; the layer's other objects stay.
            for (int i = 0; i < marks.size(); i++) {
                effectLayer.onTap(marks.get(i)[0], marks.get(i)[1]);
            }
            marks.clear();
            for (MovableUnit unit : queued.keySet()) {
                effectLayer.createUnit(unit.getColumn(), unit.getRow(), 0);
                marks.add(new int[]{unit.getColumn(), unit.getRow()});
            }
        }
    }

    private boolean isInArmy(MovableUnit unit) {
        if (army == null) {
            return false;
        }
        int count = army.objectCount();
        for (int i = 0; i < count; i++) {
            if (army.getObjectAt(i) == unit) {
                return true;
            }
        }
        return false;
    }
}
