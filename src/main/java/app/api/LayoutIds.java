/*
 * Holds layout resource ids as public static int fields that callers pass to inflation;
 * DialogHelper, for one, inflates messageBanner for its banner. Two kinds of field sit side by
 * side: the numbered fields and messageBanner hold integer literals written into the class, while
 * the named fields below read the generated R.layout constants when the class initialises. None of
 * the fields is final, so any code may reassign one at run time and later readers see the new id.
 */
package app.api;

public abstract class LayoutIds
{

	/**
	 * Literal ids are valid only while they match the resource table built with the app; unlike
	 * the R.layout fields below, they do not follow a change to the resources.
	 */
	public static int layout28 = 2131492892;
	public static int layout29 = 2131492893;
	public static int layout30 = 2131492894;
	public static int layout31 = 2131492895;
	public static int layout32 = 2131492896;
	public static int layout33 = 2131492897;
	public static int layout34 = 2131492898;

	public static int layout36 = 2131492900;
	public static int layout37 = 2131492901;
	public static int layout38 = 2131492902;
	public static int layout39 = 2131492903;
	public static int layout40 = 2131492904;
	public static int layout41 = 2131492905;
	public static int layout42 = 2131492906;
	public static int layout43 = 2131492907;
	public static int layout44 = 2131492908;
	public static int layout45 = 2131492909;

	public static int layout47 = 2131492911;
	public static int layout48 = 2131492912;
	public static int layout49 = 2131492913;
	public static int layout50 = 2131492914;

	public static int layout52 = 2131492916;
	public static int layout53 = 2131492917;
	public static int layout54 = 2131492918;

	public static int layout56 = 2131492920;
	public static int layout57 = 2131492921;

	public static int layout58 = 2131492922;

	public static int layout60 = 2131492924;
	public static int layout61 = 2131492925;
	public static int layout62 = 2131492926;
	public static int layout63 = 2131492927;

	public static int layout65 = 2131492929;

	public static int layout68 = 2131492932;
	public static int layout69 = 2131492933;
	public static int layout70 = 2131492934;
	public static int layout71 = 2131492935;

	public static int layout73 = 2131492937;

	public static int layout75 = 2131492939;

	public static int layout77 = 2131492941;
	public static int layout78 = 2131492942;
	public static int layout79 = 2131492943;
	public static int layout80 = 2131492944;
	public static int layout81 = 2131492945;

	public static int layout99 = 2131492963;
	public static int layout100 = 2131492964;
	public static int layout101 = 2131492965;
	public static int layout102 = 2131492966;
	public static int layout103 = 2131492967;
	public static int layout104 = 2131492968;

	public static int layout107 = 2131492971;
	public static int layout108 = 2131492972;
	public static int layout109 = 2131492973;
	public static int layout110 = 2131492974;

	public static int layout114 = 2131492978;
	public static int layout115 = 2131492979;
	public static int layout116 = 2131492980;
	public static int layout117 = 2131492981;
	public static int layout118 = 2131492982;
	public static int layout119 = 2131492983;
	public static int layout120 = 2131492984;
	public static int layout121 = 2131492985;
	public static int layout122 = 2131492986;

	/**
	 * DialogHelper.showDialog inflates this id and looks up ViewIds.messageBannerText inside it,
	 * so the layout must contain that view.
	 */
	public static int messageBanner = 2131492988;
	public static int layout125 = 2131492989;
	public static int layout126 = 2131492990;
	public static int layout127 = 2131492991;
	public static int layout128 = 2131492992;
	public static int layout129 = 2131492993;
	public static int layout130 = 2131492994;
	public static int layout131 = 2131492995;
	public static int layout132 = 2131492996;
	public static int layout133 = 2131492997;
	public static int layout134 = 2131492998;
	public static int layout135 = 2131492999;
	public static int layout136 = 2131493000;
	public static int layout137 = 2131493001;
	public static int layout138 = 2131493002;
	public static int layout139 = 2131493003;

	/**
	 * Layouts by name. R.layout names are the file names, which aapt allows in lower case only.
	 * Names that stand for the same layout share one file: the spinner items and dropdown rows, the
	 * chat rows (flag_item, which FlagListAdapter inflates), the popup menu rows, and GameListScreen's
	 * rows (game_row_layout, which its adapter inflates).
	 */
	public static int backButtonLayout = R.layout.back_button_layout;
	/**
	 * Because these fields are not final they are not constant expressions, so they cannot serve
	 * as case labels in a switch; compare them with if statements instead.
	 */
	public static int bankScreen = R.layout.bank_screen;
	public static int betInfoLayout = R.layout.bet_info_layout;
	public static int buttonLayout = R.layout.button_layout;
	public static int chat = R.layout.chat;
	/**
	 * chatItemLayout, chat_item and flagItem all read R.layout.flag_item, so a change to that file
	 * shows up wherever any of the three is inflated.
	 */
	public static int chatItemLayout = R.layout.flag_item;
	public static int chatLayout = R.layout.chat_layout;
	public static int chat_item = R.layout.flag_item;
	public static int choiceItem = R.layout.choice_item;
	public static int codeEntry = R.layout.code_entry;
	public static int dialogConfirm = R.layout.dialog_confirm;
	public static int dialogInfo = R.layout.dialog_info;
	public static int dialogLayout = R.layout.dialog_layout;
	public static int dialogPlain = R.layout.dialog_plain;
	public static int flagItem = R.layout.flag_item;
	public static int gameItemLayout = R.layout.game_item_layout;
	public static int gameListLayout = R.layout.game_list_layout;
	/**
	 * gameRowLayout and listItemLayout both read R.layout.game_row_layout.
	 */
	public static int gameRowLayout = R.layout.game_row_layout;
	public static int game_search_1 = R.layout.game_search_1;
	public static int helpMenuLayout = R.layout.help_menu_layout;
	public static int inGameMessageDivider = R.layout.in_game_message_divider;
	public static int inGameMessageItem = R.layout.in_game_message_item;
	public static int inGameMessages = R.layout.in_game_messages;
	public static int invitationItemLayout = R.layout.invitation_item_layout;
	public static int layoutBigImage = R.layout.layout_big_image;
	public static int layoutGameSetup = R.layout.layout_game_setup;
	public static int layoutImageText = R.layout.layout_image_text;
	public static int layoutLargeText = R.layout.layout_large_text;
	public static int layoutMediumText = R.layout.layout_medium_text;
	public static int layoutSmallText = R.layout.layout_small_text;
	/**
	 * layoutSpinnerDropdown, spinnerDropdown, spinnerDropdownLayout and spinner_field all name
	 * spinner_dropdown, and layoutSpinnerItem, spinnerItem, spinnerItemLayout and spinner_item all
	 * name spinner_item.
	 */
	public static int layoutSpinnerDropdown = R.layout.spinner_dropdown;
	public static int layoutSpinnerItem = R.layout.spinner_item;
	public static int listItemLayout = R.layout.game_row_layout;
	/**
	 * list_item_3 and menuItemLayout both name menu_item_layout.
	 */
	public static int list_item_3 = R.layout.menu_item_layout;
	public static int login = R.layout.login;
	public static int mainMenu = R.layout.main_menu;
	public static int mainMenuLayout = R.layout.main_menu_layout;
	public static int mapDetailsDialog = R.layout.map_details_dialog;
	public static int mapItemLayout = R.layout.map_item_layout;
	public static int mapListItem = R.layout.map_list_item;
	public static int mapListLayout = R.layout.map_list_layout;
	public static int mapPackRow = R.layout.map_pack_row;
	public static int mapPopup = R.layout.map_popup;
	public static int menuItemLayout = R.layout.menu_item_layout;
	public static int messageLayout = R.layout.message_layout;
	public static int news = R.layout.news;
	public static int nickname = R.layout.nickname;
	public static int offerRow = R.layout.offer_row;
	public static int pagingControl = R.layout.paging_control;
	public static int photo_upload = R.layout.photo_upload;
	public static int playerItemLayout = R.layout.player_item_layout;
	public static int playerPickerLayout = R.layout.player_picker_layout;
	public static int playerPopup = R.layout.player_popup;
	public static int popupLayout = R.layout.popup_layout;
	public static int previewLayout = R.layout.preview_layout;
	public static int profileLayout = R.layout.profile_layout;
	public static int rankingLayout = R.layout.ranking_layout;
	public static int rankingRowLayout = R.layout.ranking_row_layout;
	public static int refreshBackPanel = R.layout.refresh_back_panel;
	public static int registerLayout = R.layout.register_layout;
	public static int replayLayout = R.layout.replay_layout;
	public static int resultDefeat = R.layout.result_defeat;
	public static int resultVictory = R.layout.result_victory;
	public static int roundList = R.layout.round_list;
	public static int settings = R.layout.settings;
	public static int spinnerDropdown = R.layout.spinner_dropdown;
	public static int spinnerDropdownLayout = R.layout.spinner_dropdown;
	public static int spinnerItem = R.layout.spinner_item;
	public static int spinnerItemLayout = R.layout.spinner_item;
	public static int spinner_field = R.layout.spinner_dropdown;
	public static int spinner_item = R.layout.spinner_item;
	public static int splashDialog = R.layout.splash_dialog;
	public static int spriteDialog = R.layout.sprite_dialog;
	public static int statRow = R.layout.stat_row;
	public static int subscriptionRow = R.layout.subscription_row;
	public static int tableLayout = R.layout.table_layout;
	public static int titlePanel = R.layout.title_panel;
	public static int tournamentListLayout = R.layout.tournament_list_layout;
	public static int tutorialOverlay = R.layout.tutorial_overlay;
	public static int wiki = R.layout.wiki;
}
