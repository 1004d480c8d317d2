package app.api;

/**
 * String ids of the chat, game search, photo upload and unit info screens. GameResourceIds is
 * the holder of string ids: what it declares is inherited from it, and the names it lacks are
 * declared here, each pointing at R.string.
 */
public abstract class StringIds extends GameResourceIds
{
	public static int all_maps = R.string.all_maps;
	public static int bonusLabel = R.string.bonusLabel;
	public static int effectBonusFormat = R.string.effectBonusFormat;
	public static int effectPenaltyFormat = R.string.effectPenaltyFormat;
	public static int experienceLabel = R.string.experienceLabel;
	public static int filtered = R.string.filtered;
	public static int first_player = R.string.first_player;
	public static int global_chat_description = R.string.global_chat_description;
	public static int info = R.string.info;
	public static int match_count_format = R.string.match_count_format;
	public static int noExperienceLabel = R.string.noExperienceLabel;
	public static int noExperienceValue = R.string.noExperienceValue;
	public static int penaltyLabel = R.string.penaltyLabel;
	public static int photo_accepted = R.string.photo_accepted;
	public static int photo_read_error = R.string.photo_read_error;
	public static int photo_rejected = R.string.photo_rejected;
	public static int radiationFormat = R.string.radiationFormat;
	public static int remove_failed = R.string.remove_failed;
	public static int search_error = R.string.search_error;
	public static int search_failed = R.string.search_failed;
	public static int second_player = R.string.second_player;
	public static int select_photo_first = R.string.select_photo_first;
	public static int time_limit = R.string.time_limit;
	public static int today = R.string.today;
	public static int unitStatsFormat = R.string.unitStatsFormat;
	public static int yesterday = R.string.yesterday;
}
