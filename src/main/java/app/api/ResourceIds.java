package app.api;

/**
 * Resource ids. Each value must match the id the build assigns.
 */
public abstract class ResourceIds
{
	public static int resource0 = 2131623936;
	public static int resource2 = 2131623938;
	public static int resource3 = 2131623939;

	/**
	 * View ids of the chat and game search screens, as generated in R.id.
	 */
	public static int btnPrevPage = R.id.btnPrevPage;
	public static int btnSend = R.id.btnSend;
	public static int checkBox1 = R.id.checkBox1;
	public static int checkBox2 = R.id.checkBox2;
	public static int helpView = R.id.helpView;
	public static int labFirst = R.id.labFirst;
	public static int labSecond = R.id.labSecond;
	public static int labType = R.id.labType;
	public static int listView1 = R.id.listView1;
	public static int maxField = R.id.maxField;
	public static int messageList = R.id.messageList;
	public static int minField = R.id.minField;
	public static int rankSpinner = R.id.rankSpinner;
	public static int screenPanel = R.id.screenPanel;
	public static int searchButton = R.id.searchButton;
	public static int searchText = R.id.searchText;
	public static int selButton = R.id.selButton;
	public static int selFirst = R.id.selFirst;
	public static int selSecond = R.id.selSecond;
	public static int sortSpinner = R.id.sortSpinner;
	public static int spinner = R.id.spinner;
	public static int textView2 = R.id.textView2;
	public static int titlePanel = R.id.titlePanel;
	public static int toggleOnline = R.id.toggleOnline;
	public static int topicButton = R.id.topicButton;
	public static int typeSpinner = R.id.typeSpinner;
}
