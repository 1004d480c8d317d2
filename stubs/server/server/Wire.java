package server;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Part of the game server's stand-in (see GameServer): the value encodings of the client's
 * protocol (notes/protocol.md §1.4, §3). The client sends Base64 with line breaks
 * (Base64.DEFAULT), so reading is MIME-tolerant; what the server sends is plain RFC 4648 with
 * padding. Dates go out as "yyyy-MM-dd HH:mm:ss" in UTC.
 */
final class Wire {
    private Wire() {
    }

    static String b64(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes == null ? new byte[0] : bytes);
    }

    /** Decodes client Base64 (line breaks allowed); null or "null" gives an empty array. */
    static byte[] unb64(String text) {
        if (text == null || text.equals("null")) {
            return new byte[0];
        }
        return Base64.getMimeDecoder().decode(text);
    }

    static String date(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    static String day(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    /**
     * Splits a buffer of length-prefixed records (units §3.4, bases §3.2, moves §3.5): each record
     * is its length byte plus that many bytes. A record running past the end is an error.
     */
    static List<byte[]> records(byte[] buffer) {
        List<byte[]> result = new ArrayList<>();
        int pos = 0;
        while (pos < buffer.length) {
            int length = buffer[pos] & 0xFF;
            if (length == 0 || pos + length > buffer.length - 1) {
                throw new IllegalArgumentException("Bad record length " + length + " at " + pos);
            }
            byte[] record = new byte[length + 1];
            System.arraycopy(buffer, pos, record, 0, length + 1);
            result.add(record);
            pos += length + 1;
        }
        return result;
    }

    static byte[] join(List<byte[]> records) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] record : records) {
            out.write(record, 0, record.length);
        }
        return out.toByteArray();
    }

    /** A bare unit record as the client writes it: [9,x,y,type,hp,level,xpLo,xpHi,facing,0]. */
    static byte[] unit(int x, int y, int type, int health, int level) {
        return new byte[] {9, (byte) x, (byte) y, (byte) type, (byte) health, (byte) level, 0, 0, 0, 0};
    }

    /** A base record: [5,column,row,owner (0xFF neutral),site type,0]. */
    static byte[] base(int column, int row, int owner, int siteType) {
        return new byte[] {5, (byte) column, (byte) row, (byte) (owner < 0 ? 0xFF : owner), (byte) siteType, 0};
    }

    static int u(byte b) {
        return b & 0xFF;
    }

    /** A base's owner: the army index, or -1 for neutral (0xFF). */
    static int owner(byte[] baseRecord) {
        int owner = u(baseRecord[3]);
        return owner == 0xFF ? -1 : owner;
    }

    static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
