/*
 * Holds attribute and array resource ids as public static int fields of an abstract class that is
 * used only through its statics. The slot fields carry literal numbers, and the named fields copy
 * ids from the generated R.array class when the class initializes. None of the fields is final, so
 * each use is an ordinary runtime read and any code may overwrite a value.
 */
package app.api;

public abstract class AttrIds {

    /**
     * Literal ids, not links to R; they point at a resource only while the generated table still
     * assigns these same numbers. Source order differs from slot numbering, which changes no
     * value.
     */
    public static int  attrSlot27= 0x7f03001a;
    public static int  attrSlot28= 0x7f03001b;
    public static int  attrSlot29= 0x7f03001c;
    public static int  attrSlot30= 0x7f03001d;
    public static int  attrSlot31= 0x7f03001f;
    public static int  attrSlot32= 0x7f030020;

    /**
     * A second run of literal slots, kept apart from the first only by layout.
     */
    public static int  attrSlot01= 0x7f030000;

    public static int  attrSlot02= 0x7f030001;
    public static int  attrSlot03= 0x7f030002;
    public static int  attrSlot04= 0x7f030003;
    public static int  attrSlot05= 0x7f030004;
    public static int  attrSlot06= 0x7f030005;
    public static int  attrSlot07= 0x7f030006;
    public static int  attrSlot08= 0x7f030007;
    public static int  attrSlot09= 0x7f030008;
    public static int  attrSlot10= 0x7f030009;
    public static int  attrSlot11= 0x7f03000a;
    public static int  attrSlot12= 0x7f03000b;
    public static int  attrSlot13= 0x7f03000c;
    public static int  attrSlot14= 0x7f03000d;
    public static int  attrSlot15= 0x7f03000e;
    public static int  attrSlot16= 0x7f03000f;
    public static int  attrSlot17= 0x7f030010;
    public static int  attrSlot18= 0x7f030011;
    public static int  attrSlot19= 0x7f030012;
    public static int  attrSlot20= 0x7f030013;
    public static int  attrSlot21= 0x7f030014;
    public static int  attrSlot22= 0x7f030015;
    public static int  attrSlot23= 0x7f030016;
    public static int  attrSlot24= 0x7f030017;
    public static int  attrSlot25= 0x7f030018;
    public static int  attrSlot26= 0x7f030019;

    /**
     * The array ids the code reads by name, as generated in R.array.
     */
    public static int activeDaysInARowTiers = R.array.active_days_in_a_row_tiers;
    /**
     * R resolves to app.api.R, since it is unqualified and no import brings in another R.
     */
    public static int activeDaysTiers = R.array.active_days_tiers;
    public static int arenaTiers = R.array.arena_tiers;
    public static int baseCapturedTiers = R.array.base_captured_tiers;
    public static int betResultMessages = R.array.bet_result_messages;
    public static int buyPackResults = R.array.buy_pack_results;
    public static int childWinsTiers = R.array.child_wins_tiers;
    public static int gameTypes = R.array.game_types;
    public static int killedUnitsTiers = R.array.killed_units_tiers;
    public static int mapsTiers = R.array.maps_tiers;
    public static int offerTypeNames = R.array.offer_type_names;
    public static int oreHarvestedTiers = R.array.ore_harvested_tiers;
    public static int orientationNames = R.array.orientation_names;
    public static int percentCompletedTiers = R.array.percent_completed_tiers;
    public static int queenKillsTiers = R.array.queen_kills_tiers;
    public static int quotes = R.array.quotes;
    public static int registrationErrors = R.array.registration_errors;
    public static int sideNames = R.array.side_names;
    public static int startScreenNames = R.array.start_screen_names;
    public static int subscriptionTypeNames = R.array.subscription_type_names;
    public static int terrainNames = R.array.terrain_names;
    public static int totalMoneyLostTiers = R.array.total_money_lost_tiers;
    public static int totalMoneyWonTiers = R.array.total_money_won_tiers;
    public static int tournamentGameWinsTiers = R.array.tournament_game_wins_tiers;
    public static int tournamentRecordsTiers = R.array.tournament_records_tiers;
    public static int victoriesInARowTiers = R.array.victories_in_a_row_tiers;
    public static int winsTiers = R.array.wins_tiers;
}
