/*
 * Converts an android Matrix, whose nine values come row by row, into the 4x4 column-major layout
 * that MatrixTransformKt reads, in place in the given array.
 */
package matrix;

import android.graphics.Matrix;

import kotlin.jvm.internal.Intrinsics;

public abstract class MatrixKt {
    /** Copies a 3x3 android Matrix into a 4x4 column-major float array. */
    public static final void setFrom(float[] values, Matrix matrix) {
        Intrinsics.checkNotNullParameter(values, "$this$setFrom");
        Intrinsics.checkNotNullParameter(matrix, "matrix");
        // getValues fills values[0..8], so the array first serves as scratch space. All nine
        // entries are copied to locals before any slot is overwritten, and the array needs at
        // least 16 slots.
        matrix.getValues(values);
        float scaleX = values[0];
        float skewX = values[1];
        float transX = values[2];
        float skewY = values[3];
        float scaleY = values[4];
        float transY = values[5];
        float persp0 = values[6];
        float persp1 = values[7];
        float persp2 = values[8];
        // The 3x3 x/y/w rows map onto 4x4 rows 0, 1 and 3, with z left as identity (values[10] =
        // 1). Translation lands in column 3 at indexes 12 and 13, and the perspective row in
        // indexes 3, 7 and 15.
        values[0] = scaleX;
        values[1] = skewY;
        values[2] = 0.0f;
        values[3] = persp0;
        values[4] = skewX;
        values[5] = scaleY;
        values[6] = 0.0f;
        values[7] = persp1;
        values[8] = 0.0f;
        values[9] = 0.0f;
        values[10] = 1.0f;
        values[11] = 0.0f;
        values[12] = transX;
        values[13] = transY;
        values[14] = 0.0f;
        values[15] = persp2;
    }
}
