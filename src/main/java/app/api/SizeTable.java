/*
 * Holds one shared public array of three sizes, 10, 11 and 15, filled once at class load.
 */
package app.api;

public abstract class SizeTable {
    public static final int[] sizes;

    static {
        int[] sizeArray = new int[3];
        sizeArray[0] = 10;
        sizeArray[1] = 11;
        sizeArray[2] = 15;
        sizes = sizeArray;

    }
}
