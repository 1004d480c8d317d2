/*
 * A ShapeLayer built from the same arguments, whose onLayoutChanged hook has an empty body.
 */
package app.api;

import android.content.Context;

public class FlatLayer extends ShapeLayer {
    public FlatLayer(Context context, GameRenderer host, int width, int height, int levels) {
        super(context, host, width, height, levels);

    }

    @Override
    protected void onLayoutChanged() {
    }
}
