package app.api;

/**
 * String ids of the server request dialogs, the tutorial offer, the end-of-turn confirmation
 * and the nickname screen. GameResourceIds is the holder of string ids: what it declares is
 * inherited from it, and the names it lacks are declared here, each pointing at R.string.
 */
public abstract class Strings extends GameResourceIds
{
	public static int cancelLabel = R.string.cancelLabel;
	public static int confirmMessage = R.string.confirmMessage;
	public static int confirmTitle = R.string.confirmTitle;
	public static int errorTitle = R.string.errorTitle;
	public static int networkErrorMessage = R.string.networkErrorMessage;
	public static int nextLabel = R.string.nextLabel;
	public static int nicknameButton = R.string.nicknameButton;
	public static int nicknameEmpty = R.string.nicknameEmpty;
	public static int nicknameSaved = R.string.nicknameSaved;
	public static int nicknameTaken = R.string.nicknameTaken;
	public static int nicknameTitle = R.string.nicknameTitle;
	public static int noticeMessage = R.string.noticeMessage;
	public static int noticeTitle = R.string.noticeTitle;
	public static int offlineCancel = R.string.offlineCancel;
	public static int offlineConfirm = R.string.offlineConfirm;
	public static int offlineMessage = R.string.offlineMessage;
	public static int offlineTitle = R.string.offlineTitle;
	public static int roundTitle = R.string.roundTitle;
	public static int sessionExpiredMessage = R.string.sessionExpiredMessage;
}
