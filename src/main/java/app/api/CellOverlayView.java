package app.api;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * The view installs its own LabelLookup as the base painter, so drawOverlay reads markers from
 * that same instance.
 */
public class CellOverlayView extends ShapeLayer {
    private int overlayIndex = 0;
    private LabelLookup overlayPainter;

    public CellOverlayView(Context context, GameRenderer gameRenderer, int i, int i2, int i3) {
        super(context, gameRenderer, i, i2, i3);
        this.overlayPainter = new LabelLookup();
        setPainter(this.overlayPainter);
    }

    @Override
    protected Paint drawOverlay(Canvas canvas, Paint paint, int i) {
        this.overlayPainter.getMarker(i);
        throw null;
    }
}
