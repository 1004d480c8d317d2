/*
 * Forwards listener events to the UnitInfoPanel given at construction, which shows the item as the
 * selection.
 */
package app.ui;

import com.online.strategium.UI.UnitInfoPanel;

import app.api.Listener;
import app.api.MovableUnit;

public class ScreenActionAdapter implements Listener {
    private UnitInfoPanel owner;

    public ScreenActionAdapter(UnitInfoPanel o) {
        owner = o;
    }

    @Override
    public void onEvent(Object source, Object item) {
        // An item that is not a MovableUnit throws ClassCastException here.
        MovableUnit movableUnit = (MovableUnit) item;
        dispatch(source, movableUnit);
    }

    public void dispatch(Object source, MovableUnit item) {
        owner.showSelection(item);
    }
}
