/*
 * Cloneable record of one hazard area: centre column and row, radius, and kind. The stream
 * constructor reads three bytes and then an int in that order; an IOException leaves the unread
 * fields at their defaults, and a kind number other than 0 throws.
 */
package app.api;

import java.io.IOException;

public class Hazard implements Cloneable {
    public byte radius;
    public byte column;
    public byte row;
    public HazardKind kind;

    @Override
    public Hazard clone() {
        try {
            return (Hazard) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
    }

    public enum HazardKind {
        Radiation;
    }

    public Hazard() {
    }

    public Hazard(LittleEndianInputStream binaryReader) {

        try {
            this.column = binaryReader.readByte();
            this.row = binaryReader.readByte();
            this.radius = binaryReader.readByte();
            this.kind = HazardKind.values()[binaryReader.readInt()];

        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
