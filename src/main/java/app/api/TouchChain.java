package app.api;

import java.util.ArrayList;

/**
 * Touch targets tried in the order they were added; the first that handles a touch ends it.
 */
public class TouchChain implements PointFilter {
    private final ArrayList<PointFilter> targets = new ArrayList<PointFilter>();

    public void add(PointFilter target) {
        targets.add(target);
    }

    @Override
    public boolean onTouch(float x, float y) {
        for (int i = 0, size = targets.size(); i < size; i++) {
            if (targets.get(i).onTouch(x, y)) {
                return true;
            }
        }
        return false;
    }
}
