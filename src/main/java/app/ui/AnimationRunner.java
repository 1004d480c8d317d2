/*
 * Runs animations on one background thread. While any are queued, it ticks each with the current
 * millisecond time, drops those that report done, and calls the host's onFrameDone after every
 * pass. With none left, it sets idle and waits on lock until add queues one and notifies. Both
 * monitors are always taken animations first, then lock.
 */
package app.ui;

import java.util.ArrayList;

import app.api.Controller;

public class AnimationRunner {
    private ArrayList animations = new ArrayList();

    private boolean stopped;
    private Controller host;
    private Object lock = new Object();
    private Thread thread;
    /**
     * Guarded by lock; true makes the thread wait, false wakes it.
     */
    private boolean idle = true;
    private boolean animated = true;

    public AnimationRunner(Controller host) {
        this.host = host;
        createThread();
        thread.start();
    }

    private void createThread() {
        thread = new Thread(new Runnable() {

            private void runAnimations() {
                while (animations.size() > 0) {
                    long now = System.nanoTime() / 1000000;

                    synchronized (animations) {
                        for (int i = 0; i < animations.size(); i++) {
                            Animation animation = (Animation) animations.get(i);
                            if (animated) {
                                if (!animation.tick(now)) {
                                    // After a removal, i-- keeps the loop on the element that
                                    // moved into slot i.
                                    if (animations.size() > i)
                                        animations.remove(i);
                                    i--;
                                }
                            } else {
                                // Animations disabled: complete at once
                                animation.setFinished(true);
                                if (animations.size() > i)
                                    animations.remove(i);
                                i--;
                            }

                        }
                    }

                    host.onFrameDone();
                }

                // Rechecked under both locks, so an animation added after the loop ended keeps
                // idle false instead of being missed.
                synchronized (animations) {
                    synchronized (lock) {
                        if (animations.isEmpty())
                            idle = true;
                    }
                }
            }

            @Override
            public void run() {
                while (!stopped) {
                    runAnimations();
                    // Sleep until a new animation is added
                    synchronized (lock) {
                        while (idle)
                            try {
                                lock.wait();
                            } catch (InterruptedException e) {

                            }
                    }
                }
            }

        });
    }

    public void add(Animation animation) {
        synchronized (animations) {
            // onStart runs before the animation is visible to the thread, so FloatAnimation has
            // its start value set before its first tick.
            animation.onStart();
            animations.add(animation);
            synchronized (lock) {
                idle = false;
                lock.notifyAll();
            }
        }
    }

    public void setAnimated(boolean animated) {
        this.animated = animated;
    }

    public void finishAll() {
        synchronized (animations) {
            // finish sets only the flag, so end listeners of the cleared animations do not run.
            for (Object animation : animations) {
                ((Animation) animation).finish();
            }
            animations.clear();
        }
    }

}
