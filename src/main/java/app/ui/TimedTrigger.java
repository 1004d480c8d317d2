/*
 * An Animation that runs callbacks at set points in time. Once a start time is set, onHalfway runs
 * once at half the duration and the trigger finishes at the full duration. onFinished runs
 * whenever the finished state changes, and onNotStarted runs on every tick while the start time is
 * 0.
 */
package app.ui;

public class TimedTrigger extends Animation {
    private Runnable onFinished;
    private boolean midpointReached;
    private Runnable onHalfway;
    private Runnable onNotStarted;

    @Override
    public boolean tick(long currentMillis) {
        long startTime = getStartTime();
        if(startTime != 0) {
            int buttonDuration = getDuration();
            // Integer division, so a duration of 1001 puts the midpoint at 500 ms.
            int halfDuration = buttonDuration / 2;
            long elapsed = currentMillis - startTime;
            if (elapsed >= halfDuration && !midpointReached) {
                midpointReached = true;
                if(onHalfway != null) {
                    onHalfway.run();
                }
            }
            if (elapsed >= buttonDuration) {
                setFinished(true);
            }
        }
        else if(onNotStarted != null) {
            onNotStarted.run();
        }
        return super.tick(currentMillis);
    }

    @Override
    protected void setFinished(boolean finished) {
        // The guard runs onFinished only on a change of state, not on every tick after the end. A
        // change back to false also runs it.
        if(isFinished() != finished) {
            super.setFinished(finished);
            if(onFinished != null) {
                onFinished.run();
            }
        }
    }

    public void setOnFinished(Runnable onFinished) {
        this.onFinished = onFinished;
    }

    public void setOnNotStarted(Runnable action) {
        onNotStarted = action;
    }
}
