package app.api;

import android.view.WindowManager;

public class DisplayCutoutHelper {
    /**
     * Sets how the window is laid out around a display cutout (API 28+): 1 short edges, 2 never.
     */
    public static void setCutoutMode(WindowManager.LayoutParams lp, int mode) {
        lp.layoutInDisplayCutoutMode = mode;
    }
}
