/*
 * Rectangle shape that carries an optional Runnable; runCallback runs it at once on the calling
 * thread when one is set and does nothing otherwise.
 */
package app.api;

import android.content.Context;

public class CallbackShape extends RectShape {
    private Runnable callback;

    public CallbackShape(Context context, float x, float y, int column, int row, int kind) {
        super(x, y, column, row, kind);
    }

    public void runCallback() {
        if (this.callback != null) {
            this.callback.run();
        }
    }

    public void setCallback(Runnable runnable) {
        this.callback = runnable;
    }
}
