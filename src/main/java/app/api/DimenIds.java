/*
 * Holds dimension resource ids in public static, non-final int fields: literal slot values first,
 * then named fields copied from the generated R.dimen class at class initialization.
 */
package app.api;

public abstract class DimenIds {
    public static int dimenSlot01 = 0x7f070058;
    public static int dimenSlot02 = 0x7f07005c;
    /**
     * Decimal and hex literals are both plain int ids; the notation changes nothing.
     */
    public static int dimenSlot03 = 2131165278;
    public static int dimenSlot04 = 2131165283;
    public static int dimenSlot05 = 0x7f07007f;
    public static int dimenSlot06 = 2131165416;
    public static int dimenSlot07 = 0x7f0700eb;
    public static int dimenSlot08 = 0x7f0700f2;
    public static int dimenSlot09 = 2131165444;

    /**
     * The dimension ids the code reads by name, as generated in R.dimen.
     */
    public static int cellHeight = R.dimen.bet_cell_height;
    public static int cellMargin = R.dimen.bet_cell_margin;
    public static int headerTextSize = R.dimen.profile_header_text_size;
    public static int inGameMessageTextSize = R.dimen.in_game_message_text_size;
    public static int menuPanelOffset = R.dimen.menu_panel_offset;
    public static int menuToggleOffset = R.dimen.menu_toggle_offset;
    public static int subheaderTextSize = R.dimen.profile_subheader_text_size;
    public static int valueTextSize = R.dimen.bet_value_text_size;
}
