package app.api;

import android.content.Context;

public class CallbackShape extends RectShape {
    private Runnable callback;

    public CallbackShape(Context context, float x, float y, int i, int i2, int i3) {
        super(x, y, i, i2, i3);
    }

    /**
     * Does nothing until a callback is set; setCallback(null) disables it again.
     */
    public void runCallback() {
        if (this.callback != null) {
            this.callback.run();
        }
    }

    public void setCallback(Runnable runnable) {
        this.callback = runnable;
    }
}
