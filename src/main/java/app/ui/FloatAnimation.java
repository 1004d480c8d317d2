/*
 * Animation that feeds a Sink per-tick increments of a float moving from from to to over the
 * duration; the listener must be set before the second tick.
 */
package app.ui;

import app.api.Sink;

public class FloatAnimation extends Animation {
    private float from, to;
    private float current;
    private Sink listener;

    @Override
    public boolean tick(long now) {
        boolean running = true;
        if (getStartTime() != 0) {
            int duration = getDuration();
            if (now - getStartTime() >= duration) {
                // Clamping makes the steps sum exactly to to minus from: for 0 to 100 over 200 ms,
                // ticks at 0, 50, 150 and 260 ms give 25, 50, then 25.
                now = getStartTime() + duration;
                setFinished(true);
                running = false;
            }
            float diff = to - from;
            // Step since the previous tick, proportional to the elapsed time
            float d = diff * (now - getLastTime()) / duration;
            listener.accept(d);
        }

        super.tick(now);

        return running;
    }

    @Override
    public void onStart() {
        super.onStart();
        current = from;
    }

    public void setTo(float to) {
        this.to = to;
    }

    public void setFrom(float from) {
        this.from = from;
        current = from;
    }

    public void setListener(Sink sink) {
        listener = sink;
    }

}
