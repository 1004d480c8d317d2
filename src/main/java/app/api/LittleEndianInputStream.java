/*
 * Wraps an input stream to read single bytes, fixed-size byte arrays and four-byte integers in
 * little-endian order, with the low byte first.
 */
package app.api;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class LittleEndianInputStream extends FilterInputStream {
    public LittleEndianInputStream(InputStream n) {
        super(n);
    }
    public byte readByte() throws IOException {
        return (byte) read();
    }
    public byte[] readBytes( int count ) throws IOException {
        byte[] ret = new byte[count];
        read(ret);
        return ret;
    }
    public int readInt() throws IOException {
        // The four bytes are read in stream order, so bytes 01 00 00 00 give 1, and 00 01 00 00
        // give 256.
        return ByteBuffer.wrap(readBytes(4)).order(ByteOrder.LITTLE_ENDIAN).getInt();
    }

}
