package codec;

import android.util.Base64;

/**
 * Stand-in for the Base64 codec that ships with Play licensing (not served by any registry):
 * the app calls it under this name for map data and avatar uploads. It hands the work to
 * android.util.Base64.
 */
public class ByteCodec {
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String text) throws CodecException {
        try {
            return Base64.decode(text, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new CodecException(e.getMessage());
        }
    }
}
