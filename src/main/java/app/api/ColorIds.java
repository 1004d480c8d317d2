/*
 * Holds color resource ids as public static, non-final int fields: the slot fields carry fixed
 * literal values, while the named fields copy generated R.color ids when the class initializes.
 * Since nothing is final, any code can reassign a field and later readers see the last stored
 * value.
 */
package app.api;

public abstract class ColorIds {

    /**
     * Literal ids rather than R.color references; they match a resource only if the generated
     * table assigns the same number.
     */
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

    /**
     * The color ids the code reads by name, as generated in R.color.
     */
    public static int columnTitle = R.color.column_title;
    public static int entryText = R.color.entry_text;
    public static int finishedBar1 = R.color.finished_bar1;
    public static int finishedBar2 = R.color.finished_bar2;
    public static int finishedCenter = R.color.finished_center;
    public static int finishedNameColor = R.color.finished_name;
    public static int finishedSeparator = R.color.finished_separator;
    public static int finishedStatusColor = R.color.finished_status;
    public static int finishedText = R.color.finished_text;
    public static int finishedTitle = R.color.finished_title;
    public static int headerText = R.color.header_text;
    public static int headerTextColor = R.color.profile_header_text;
    public static int highlightText = R.color.highlight_text;
    public static int roundListText = R.color.round_list_text;
    public static int rowText = R.color.row_text;
    public static int rowTextColor = R.color.profile_row_text;


}
