/*
 * Base animation whose tick records the first and latest frame times and reports whether it is
 * still running; subclasses end it through setFinished, which fires the end listener.
 */
package app.ui;

public abstract class Animation {
    private long startTime;
    private long lastTime;
    private boolean finished;
    private int duration;
    private Runnable endListener, startListener;

    /**
     * Sets the flag directly, so unlike setFinished it never runs the end listener.
     */
    public void finish() {
        finished = true;
    }

    public int getDuration() {
        return duration;
    }

    protected long getStartTime() {
        return startTime;
    }

    protected long getLastTime() {
        return lastTime;
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean tick(long now) {
        // A zero start time marks the first tick, so the start listener runs once and the start
        // time is fixed there.
        if (startTime == 0) {
            if (startListener != null)
                startListener.run();

            startTime = now;
        }

        lastTime = now;

        return !finished;
    }

    public void onStart() {

    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    protected void setFinished(boolean finished) {
        if (this.finished != finished) {
            this.finished = finished;
            if (this.finished && endListener != null)
                endListener.run();
        }
    }

    public void setEndListener(Runnable endListener) {
        this.endListener = endListener;
    }

    public void setStartListener(Runnable startListener) {
        this.startListener = startListener;
    }
}
