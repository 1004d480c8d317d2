/*
 * Map cell position with variant, site type and a hidden flag, read from a length-prefixed byte
 * record. It compares as a Target by position and site type, and clone gives a shallow copy.
 */
package app.api;

public class MapCell implements Target, Cloneable {
    public boolean hidden;
    public int builtCount;
    public byte column;
    public byte row;
    public byte variant;
    public byte siteType;

    @Override
    public int getColumn() {
        return this.column;
    }

    @Override
    public int getRow() {
        return this.row;
    }

    /**
     * Cells match when column, row and site type match; variant and hidden are ignored, and only
     * MapCell targets can match.
     */
    @Override
    public boolean matches(Target target) {
        if (target == null) {
            return false;
        }
        if (target == this) {
            return true;
        }
        return (target instanceof MapCell) && target.getColumn() == getColumn() && target.getRow() == getRow() && ((MapCell) target).siteType == this.siteType;
    }

    @Override
    public MapCell clone() {
        try {
            return (MapCell) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
    }

    public int getLayer() {
        return this.siteType;
    }

    public byte getMinDataLength() {
        return (byte) 5;
    }

    /**
     * The first byte is the record length, which must be at least getMinDataLength() or a
     * RuntimeException is thrown; five fields follow, and any extra bytes are skipped. Example: at
     * offset 0, [7, 3, 4, 0, 2, 1, x, y] gives column 3, row 4, site type 2, hidden true, and
     * returns 8.
     */
    public int readHeader(byte[] data, int i) {
        int i2 = i + 1;
        byte b = data[i];
        if (b < getMinDataLength()) {
            throw new RuntimeException();
        }
        int i3 = i2 + b;
        this.column = data[i2];
        this.row = data[i2 + 1];
        this.variant = data[i2 + 2];
        this.siteType = data[i2 + 3];
        this.hidden = data[i2 + 4] != 0;
        return i3;
    }

    public void hide() {
        this.hidden = true;
    }

    public void show() {
        this.hidden = false;
    }
}
