/*
 * Works on 4x4 column-major float arrays, such as those filled by MatrixKt.setFrom, where element
 * (row r, column c) sits at index c*4 + r. It maps a packed 2D offset through the matrix with a
 * perspective divide, resets to identity, and applies a translation in place. translateDefault is
 * a wrapper where chosen coordinates become zero.
 */
package matrix;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import geometry.Offset;
import androidx.compose.ui.geometry.OffsetKt;

public abstract class MatrixTransformKt {
    public static final Companion Companion = new Companion(null);

    public static final long transformPoint(float[] values, long offset) {
        Intrinsics.checkNotNullParameter(values, "arg0");
        // Both getters throw IllegalStateException for an unspecified offset, so no point is
        // produced for it.
        float dx = Offset.getDx(offset);
        float dy = Offset.getDy(offset);
        // w is row 3 applied to (dx, dy, 0, 1); z is taken as 0, so column 2 is never read.
        float w = values[3] * dx + values[7] * dy + values[15];
        float inverseW = 0.0f;
        // When w is 0, inverseW stays 0, and with finite entries the result is (0, 0) rather than
        // a division by zero.
        if (w != 0.0f) {
            inverseW = 1.0f / w;
        }
        // Example: an identity matrix with values[12] = 5 and values[13] = 7 maps (1, 2) with w =
        // 1 to (6, 9).
        return OffsetKt.Offset((values[0] * dx + values[4] * dy + values[12]) * inverseW, inverseW * (values[1] * dx + values[5] * dy + values[13]));
    }

    public static final void setIdentity(float[] values) {
        Intrinsics.checkNotNullParameter(values, "arg0");
        // Writes 1 at indexes 0, 5, 10 and 15 and 0 elsewhere; the diagonal is the same in
        // row-major and column-major order.
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                int index = (i * 4) + j;
                values[index] = i == j ? 1.0f : 0.0f;
            }
        }
    }

    public static final void translate(float[] values, float x, float y, float z) {
        Intrinsics.checkNotNullParameter(values, "arg0");
        // Computes M·(x, y, z, 1), which is the matrix multiplied on the right by a translation.
        // Only column 3 changes; for an identity matrix, translate(2, 3, 0) sets values[12] = 2
        // and values[13] = 3.
        float tx = (values[0] * x) + (values[4] * y) + (values[8] * z) + values[12];
        float ty = (values[1] * x) + (values[5] * y) + (values[9] * z) + values[13];
        float tz = (values[2] * x) + (values[6] * y) + (values[10] * z) + values[14];
        float tw = (values[3] * x) + (values[7] * y) + (values[11] * z) + values[15];
        values[12] = tx;
        values[13] = ty;
        values[14] = tz;
        values[15] = tw;
    }

    /** Calls translate with 0 for every coordinate whose bit is set in the mask. */
    public static void translateDefault(float[] values, float x, float y, float z, int mask, Object marker) {
        // Example: mask 6 keeps x and passes 0 for y and z; mask 0 passes all three unchanged.
        translate(values, (mask & 1) != 0 ? 0.0f : x, (mask & 2) != 0 ? 0.0f : y, (mask & 4) != 0 ? 0.0f : z);
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }
    }
}
