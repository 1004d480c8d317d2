package app.api;

/**
 * Layout resource ids. The fields are public and not final, so any code can reassign them. Every
 * value must equal the id the build gives the matching layout. Inflating a stale id loads a
 * different layout or throws.
 */
public abstract class LayoutIds
{

	/**
	 * Each value is 2131492864 plus the number in the field name. For example, layout28 =
	 * 2131492864 + 28, so a gap in the names is a gap in the ids.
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

	/**
	 * No fields exist for numbers 82 to 98, so the ids jump from 2131492945 to 2131492963.
	 */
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
	 * Follows the same rule at number 124. DialogHelper inflates it for the bottom message banner.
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
	 * Layouts by name, as generated in R.layout.
	 */
	public static int backButtonLayout = R.layout.backButtonLayout;
	public static int bankScreen = R.layout.bankScreen;
	public static int betInfoLayout = R.layout.betInfoLayout;
	public static int buttonLayout = R.layout.buttonLayout;
	public static int chat = R.layout.chat;
	public static int chatItemLayout = R.layout.chatItemLayout;
	public static int chatLayout = R.layout.chatLayout;
	public static int chat_item = R.layout.chat_item;
	public static int choiceItem = R.layout.choiceItem;
	public static int codeEntry = R.layout.codeEntry;
	public static int dialogConfirm = R.layout.dialogConfirm;
	public static int dialogInfo = R.layout.dialogInfo;
	public static int dialogLayout = R.layout.dialogLayout;
	public static int dialogPlain = R.layout.dialogPlain;
	public static int flagItem = R.layout.flagItem;
	public static int gameItemLayout = R.layout.gameItemLayout;
	public static int gameListLayout = R.layout.gameListLayout;
	public static int gameRowLayout = R.layout.gameRowLayout;
	public static int game_search_1 = R.layout.game_search_1;
	public static int helpMenuLayout = R.layout.helpMenuLayout;
	public static int inGameMessageDivider = R.layout.inGameMessageDivider;
	public static int inGameMessageItem = R.layout.inGameMessageItem;
	public static int inGameMessages = R.layout.inGameMessages;
	public static int invitationItemLayout = R.layout.invitationItemLayout;
	public static int layoutBigImage = R.layout.layoutBigImage;
	public static int layoutGameSetup = R.layout.layoutGameSetup;
	public static int layoutImageText = R.layout.layoutImageText;
	public static int layoutLargeText = R.layout.layoutLargeText;
	public static int layoutMediumText = R.layout.layoutMediumText;
	public static int layoutSmallText = R.layout.layoutSmallText;
	public static int layoutSpinnerDropdown = R.layout.layoutSpinnerDropdown;
	public static int layoutSpinnerItem = R.layout.layoutSpinnerItem;
	public static int listItemLayout = R.layout.listItemLayout;
	public static int list_item_3 = R.layout.list_item_3;
	public static int login = R.layout.login;
	public static int mainMenu = R.layout.mainMenu;
	public static int mainMenuLayout = R.layout.mainMenuLayout;
	public static int mapDetailsDialog = R.layout.mapDetailsDialog;
	public static int mapItemLayout = R.layout.mapItemLayout;
	public static int mapListItem = R.layout.mapListItem;
	public static int mapListLayout = R.layout.mapListLayout;
	public static int mapPackRow = R.layout.mapPackRow;
	public static int mapPopup = R.layout.mapPopup;
	public static int menuItemLayout = R.layout.menuItemLayout;
	public static int messageLayout = R.layout.messageLayout;
	public static int news = R.layout.news;
	public static int nickname = R.layout.nickname;
	public static int offerRow = R.layout.offerRow;
	public static int pagingControl = R.layout.pagingControl;
	public static int photo_upload = R.layout.photo_upload;
	public static int playerItemLayout = R.layout.playerItemLayout;
	public static int playerPickerLayout = R.layout.playerPickerLayout;
	public static int playerPopup = R.layout.playerPopup;
	public static int popupLayout = R.layout.popupLayout;
	public static int previewLayout = R.layout.previewLayout;
	public static int profileLayout = R.layout.profileLayout;
	public static int rankingLayout = R.layout.rankingLayout;
	public static int rankingRowLayout = R.layout.rankingRowLayout;
	public static int refreshBackPanel = R.layout.refreshBackPanel;
	public static int registerLayout = R.layout.registerLayout;
	public static int replayLayout = R.layout.replayLayout;
	public static int resultDefeat = R.layout.resultDefeat;
	public static int resultVictory = R.layout.resultVictory;
	public static int roundList = R.layout.roundList;
	public static int settings = R.layout.settings;
	public static int spinnerDropdown = R.layout.spinnerDropdown;
	public static int spinnerDropdownLayout = R.layout.spinnerDropdownLayout;
	public static int spinnerItem = R.layout.spinnerItem;
	public static int spinnerItemLayout = R.layout.spinnerItemLayout;
	public static int spinner_field = R.layout.spinner_field;
	public static int spinner_item = R.layout.spinner_item;
	public static int splashDialog = R.layout.splashDialog;
	public static int spriteDialog = R.layout.spriteDialog;
	public static int statRow = R.layout.statRow;
	public static int subscriptionRow = R.layout.subscriptionRow;
	public static int tableLayout = R.layout.tableLayout;
	public static int titlePanel = R.layout.titlePanel;
	public static int tournamentListLayout = R.layout.tournamentListLayout;
	public static int tutorialOverlay = R.layout.tutorialOverlay;
	public static int wiki = R.layout.wiki;
}
