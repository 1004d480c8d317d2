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
        setFormatter(this.overlayPainter);
    }

    /**
     * The label of value i is the text of marker i, drawn in the marker's colour; without a
     * marker the base paint is used.
     */
    @Override
    protected Paint drawOverlay(Canvas canvas, Paint paint, int i) {
        Marker marker = this.overlayPainter.getMarker(i);
        if (marker == null || marker.color == 0) {
            return paint;
        }
        Paint markerPaint = new Paint(paint);
        markerPaint.setColor(marker.color);
        return markerPaint;
    }
}
