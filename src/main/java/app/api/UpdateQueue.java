package app.api;

/**
 * The actions the units of one army have queued for later in the turn, which the board runs at
 * the end of the turn (runNext) and flushes after each change. No code queues an action, so the
 * queue stays empty: no unit has one pending, runNext runs nothing and flush has nothing to drop
 * or to mark on the effect layer.
 */
public class UpdateQueue {

    public void setArmy(ArmyState army) {
    }

    public void setEffectLayer(GameBoard effectLayer) {
    }

    public boolean hasPending(MovableUnit unit) {
        return false;
    }

    /**
     * Runs the unit's oldest queued action; false, as nothing is queued.
     */
    public boolean runNext(MovableUnit unit, GameObject point, MovableUnit own, MovableUnit enemy) {
        return false;
    }

    public void flush() {
    }
}
