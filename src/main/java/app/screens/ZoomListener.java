/*
 * Turns pinch gestures into zoom steps on a Controller and accepts a step only when the resulting
 * scale stays strictly between 0.05 and 1.2. Within a gesture only one step is live: before a new
 * factor is applied, the previous step is undone by its inverse. onScaleEnd multiplies each
 * gesture's last accepted factor into totalScale.
 */
package app.screens;

import android.util.Log;
import android.view.ScaleGestureDetector;

import java.util.Date;

import app.api.Controller;

public class ZoomListener implements ScaleGestureDetector.OnScaleGestureListener {

    private Controller zoomController;
    private float currentScale = 1;
    private float totalScale = 1;
    private Date lastTouch = new Date();
    private Runnable zoomCallback;

    public ZoomListener(Controller zoomController, Runnable zoomCallback) {
        this.zoomController = zoomController;
        this.zoomCallback = zoomCallback;
    }

    // Undoes the last applied step so only the newest factor is in effect
    private void revertScale() {
        if (currentScale != 1)
            zoomController.zoom(1 / currentScale, false);
    }

    public float getTotalScale() {
        return totalScale;
    }

    public Date getLastTouch() {
        return lastTouch;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {

        Log.d("Imperion", "Scaling started");
        try {
            // Each scale event first runs the callback; an exception from it is logged and does
            // not stop the zoom.
            if (this.zoomCallback != null)
                zoomCallback.run();
        } catch (Exception ex) {
            Log.d("Imperion", ex.getMessage());
        }

        // Because onScale returns false, the detector keeps accumulating, so getScaleFactor is
        // measured from the start of the gesture rather than from the previous event.
        float scaleFactor = detector.getScaleFactor();

        // getScale() divided by currentScale is the scale before this gesture's live step. For
        // example, 0.55 / 1.1 * 1.2 = 0.6 is accepted, while 1.0 / 1.0 * 1.25 is rejected and the
        // last accepted step stays in effect.
        if (zoomController.getScale() / currentScale * scaleFactor > 0.05 && zoomController.getScale() / currentScale * scaleFactor < 1.2) {
            this.revertScale();
            currentScale = scaleFactor;

            zoomController.zoom(scaleFactor);

            Log.d("Imperion",
                    "zoom ongoing, scale: " + detector.getScaleFactor()
                            + ", " + zoomController.getScale()
            );

        }

        lastTouch = new Date();
        return false;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Resetting here keeps revertScale from undoing the previous gesture's step.
        currentScale = 1;
        lastTouch = new Date();
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        float scaleFactor = detector.getScaleFactor();

        if (currentScale != scaleFactor && zoomController.getScale() / currentScale * scaleFactor > 0.05 && zoomController.getScale() / currentScale * scaleFactor < 1.2) {
            this.revertScale();
            currentScale = scaleFactor;

            zoomController.zoom(scaleFactor);
            lastTouch = new Date();
        }
        // totalScale is the product of every gesture's last accepted factor; for example, gestures
        // of 1.2 and then 0.5 give 0.6.
        totalScale *= currentScale;
    }
}
