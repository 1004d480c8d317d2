/*
 * Reads offsets packed into one long: dx's float bits sit in the high 32 bits and dy's in the low
 * 32. For example, Offset(1f, 2f) stores the bits of 1f above those of 2f, and getDx returns 1f.
 * Both getters throw when given the UNSPECIFIED pattern.
 */
package geometry;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class Offset {
    public static final Companion Companion = new Companion(null);
    private static final long ZERO = androidx.compose.ui.geometry.OffsetKt.Offset(0.0f, 0.0f);
    private static final long INFINITE = androidx.compose.ui.geometry.OffsetKt.Offset(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY);
    /**
     * Kept as a packed long so it can be compared with ==; comparing NaN floats would never match.
     */
    private static final long UNSPECIFIED = androidx.compose.ui.geometry.OffsetKt.Offset(Float.NaN, Float.NaN);

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }
    }

    public static long pack(long value) {
        return value;
    }

    public static final float getDx(long value) {
        // Only this exact NaN bit pattern is rejected; any other long is decoded.
        if (value != UNSPECIFIED) {
            // Shifting right by 32 moves dx's bits into the low half, and the int cast drops
            // everything above them.
            return Float.intBitsToFloat((int) (value >> 32));
        }
        throw new IllegalStateException("Offset is unspecified".toString());
    }

    public static final float getDy(long value) {
        if (value != UNSPECIFIED) {
            // The mask keeps only the low 32 bits, which hold dy.
            return Float.intBitsToFloat((int) (value & 4294967295L));
        }
        throw new IllegalStateException("Offset is unspecified".toString());
    }
}
