/*
 * Maps an (x, y) pair through a float matrix to a PointF; one variant also takes a result point.
 */
package app.api;

import android.graphics.PointF;

public interface PointMapper {

    PointF mapPoint(Float x, Float y, float[] matrix);

    PointF mapPointInto(Float x, Float y, float[] matrix, PointF result);
}
