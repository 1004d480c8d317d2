package app.api;

/**
 * Fixed color resource ids; they must match the built resource table and change only with it.
 */
public abstract class ColorIds {

    public static int colorSlot08= 0x7f060059;
    public static int colorSlot09= 0x7f060065;
    public static int colorSlot10= 0x7f060094;
    public static int colorSlot11= 0x7f06009f;
    public static int colorSlot12= 0x7f0600a0;
    public static int colorSlot13= 0x7f0600a1;

    public static int colorSlot01= 0x7f060033;
    public static int colorSlot02= 0x7f06004c;
    public static int colorSlot03= 0x7f060052;
    public static int colorSlot04= 0x7f060054;
    public static int colorSlot05= 0x7f060056;
    public static int colorSlot06= 0x7f060057;
    public static int colorSlot07= 0x7f060058;


}
