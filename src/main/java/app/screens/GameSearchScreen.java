/*
 * Runs a game search form. The filters are two players, a map, two checkboxes, a text field, three
 * spinners, an online toggle and optional min and max page bounds. Small getters read them, and
 * requestSearch passes them all to GameApi.findGames. display inflates the layout, looks up the
 * views, wires the panel, pickers, list and buttons, then restores the filters from AppState, and
 * onPause saves them back. Each response refills the results list shared with the adapter and
 * stores a SearchId for later page requests. It also clears initialLoad, which controls the
 * loading view and what the back button does.
 */
package app.screens;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import app.api.ArrayIds;
import app.api.BitmapUtils;
import app.api.DrawableIds;
import app.api.GameApi;
import app.api.AppState;
import app.api.LayoutIds;
import app.api.ResourceIds;
import app.api.SearchMode;
import app.api.Sink;
import app.api.StringIds;

import com.online.strategium.MainActivity;
import com.online.strategium.Screens.ScreenRefreshBackPanel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Search screen for games. Its filters are restored from AppState in onActivate and written back
 * in onLeave.
 */
public class GameSearchScreen extends BaseScreen {

	// Used for accessing the selected information for searching
	private MapInfo selectedFilter;
	/**
	 * The chosen first player, or null for no player filter, in which case getFirstId sends -1.
	 */
	private UserProfile selectedFirst;
	private UserProfile selectedSecond;
	
	// User controls we access in methods
	private TextView typeLabel;
	private TextView firstLabel;
	private TextView secondLabel;
	private CheckBox includeCheck;
	private CheckBox flagCheck;
	private EditText searchText;
	private Spinner typeSpinner;
	private Spinner sortSpinner;
	private Spinner levelSpinner;
	private ToggleButton onlineToggle;
	private EditText minField;
	private EditText maxField;
	private View loadingView;

	/**
	 * The list the result adapter wraps. The search callback changes it in place, so the adapter
	 * shows new rows after notifyDataSetChanged and never needs rebuilding.
	 */
	private ArrayList results;
	private ArrayAdapter resultAdapter;
	
	/**
	 * Set only from a picker's dismiss path; display shows that popup again and then sets this
	 * back to null.
	 */
	private PlayerPickerPopup firstPicker;
	private PlayerPickerPopup secondPicker;
	
	/**
	 * Null until a successful response containing games supplies SearchId; every later findGames
	 * call sends the stored value.
	 */
	private String searchId;
	/**
	 * True until a response is applied; while true the loading view is visible and isBusy defers
	 * to the base class.
	 */
	private boolean initialLoad = true;

	public GameSearchScreen(MainActivity activity) {
		super(activity);
		this.results = new ArrayList();
		
		ArrayList<MapInfo> mainFilters = new ArrayList<MapInfo>();
		MapInfo allMapFilter = new MapInfo(activity.getString(StringIds.all_maps), -1, null);
		mainFilters.addAll(Arrays.asList(allMapFilter));
	}
	
	/**
	 * A null map means no map filter: the label shows the "filtered" string and
	 * getSelectedFilterId returns -1.
	 */
	private void setSelectedFilter(MapInfo map) {
		this.selectedFilter = map;
		String name = map != null ? map.name : activity.getString(StringIds.filtered);
		this.typeLabel.setText(name);
	}
	
	private void setFirstSelection(UserProfile player) {
		this.selectedFirst = player;
		String name = player != null ? player.name : activity.getString(StringIds.first_player);
		this.firstLabel.setText(name);
	}
	
	private void setSecondSelection(UserProfile player) {
		this.selectedSecond = player;
		String name = player != null ? player.name : activity.getString(StringIds.second_player);
		this.secondLabel.setText(name);
	}
	
	private void setupPanelListeners() {
		// Back pops this screen only when isBusy returns false. Refresh searches again with the
		// pager's current page.
		ScreenRefreshBackPanel panel = (ScreenRefreshBackPanel) activity.findViewById(ResourceIds.screenPanel);
		panel.setBackClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!isBusy()) 
					activity.popScreens(1);
			}
		});
		
		panel.setRefreshListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				requestSearch();
			}
		});
	}

	private void showHelpPage() {
		try {
			BitmapUtils.setViewBackground(activity, ResourceIds.helpView, DrawableIds.help_page);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Must run after display has found the views and set up the spinners. Each control reads the
	 * same AppState field that saveSettings writes for it, so its value survives a pause and
	 * redisplay.
	 */
	private void restoreSettings() {
		// A saved id of -1 restores as no player, because setFirstLabel builds a profile only when
		// the id is above 0.
		setFirstLabel(AppState.replayFilterUserId, AppState.replayFilterUserName);
		setSecondLabel(AppState.replayFilterUserId2, AppState.replayFilterUserName2);
		setSecondFilter(AppState.replayFilterMapId, AppState.replayFilterMapName);
		
		includeCheck.setChecked(AppState.replayFilterFavorites);
		searchText.setText(AppState.replayFilterGameId);
		sortSpinner.setSelection(AppState.replayFilterGameState, false);
		levelSpinner.setSelection(AppState.replayFilterRankedState, false);
		onlineToggle.setChecked(AppState.replayFilterSortOrder);
		typeSpinner.setSelection(AppState.replayFilterSortColumn);
	}
	
	/**
	 * A missing player or map is stored as id -1 with a null name, which restoreSettings reads
	 * back as no selection. The values are then written out through AppState.saveToActivity.
	 */
	private void saveSettings() {
		if (selectedFirst != null) {
			AppState.replayFilterUserId = selectedFirst.id;
			AppState.replayFilterUserName = selectedFirst.name;
		} else {
			AppState.replayFilterUserId = -1;
			AppState.replayFilterUserName = null;
		}
		
		if (selectedSecond != null) {
			AppState.replayFilterUserId2 = selectedSecond.id;
			AppState.replayFilterUserName2 = selectedSecond.name;
		} else {
			AppState.replayFilterUserId2 = -1;
			AppState.replayFilterUserName2 = null;
		}
		
		if (selectedFilter != null) {
			AppState.replayFilterMapId = selectedFilter.id;
			AppState.replayFilterMapName = selectedFilter.name;
		} else {
			AppState.replayFilterMapId = -1;
			AppState.replayFilterMapName = null;
		}
		
		AppState.replayFilterFavorites = includeCheck.isChecked();
		// Stored as the raw text, so a blank field becomes an empty string, not null.
		AppState.replayFilterGameId = searchText.getText().toString();
		AppState.replayFilterGameState = sortSpinner.getSelectedItemPosition();
		AppState.replayFilterRankedState = levelSpinner.getSelectedItemPosition();
		AppState.replayFilterSortOrder = onlineToggle.isChecked();
		AppState.replayFilterSortColumn = typeSpinner.getSelectedItemPosition();
		
		AppState.saveToActivity(activity);
	}
	
	private void clearResults() {
		resultAdapter.clear();
	}
	
	/**
	 * Reads the page from the pager widget, which the search button and page changes keep current.
	 */
	private int currentPageIndex() {
		return this.pager.getPageIndex();
	}
	
	private String getSearchId() {
		return searchId;
	}
	
	protected void setLoadingVisibility(int visibility) {
		loadingView.setVisibility(visibility);
	}
	
	protected void setupFirstPicker() {
		View firstSelectButton = activity.findViewById(ResourceIds.selFirst);
		if (firstSelectButton != null) {
			firstSelectButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each click makes a new popup; the outcome is decided only when it is
					// dismissed.
					final PlayerPickerPopup popup = new PlayerPickerPopup(activity, GameSearchScreen.this, false);
					PopupWindow.OnDismissListener listener = new PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
							// When the popup is not confirmed, its selected player, possibly null,
							// becomes the first filter; otherwise the popup is kept in firstPicker
							// so display can show it again.
							if (!popup.isConfirmed()) {
								setFirstSelection(popup.getSelectedPlayer());
							} else
								firstPicker = popup;
						}
					};
					popup.setOnDismissListener(listener);
					popup.setFriendsOnly(true);
					popup.showAt(0, 0);
				}
			});
		}
	}
	
	protected void setupSecondPicker() {
		View secondSelectButton = activity.findViewById(ResourceIds.selSecond);
		if (secondSelectButton != null) {
			secondSelectButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final PlayerPickerPopup popup = new PlayerPickerPopup(activity, GameSearchScreen.this, false);
					PopupWindow.OnDismissListener listener = new PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
							// Same rule as the first picker, applied to the second player label
							// and secondPicker.
							if (!popup.isConfirmed()) {
								setSecondSelection(popup.getSelectedPlayer());
							} else
								secondPicker = popup;
						}
					};
					popup.setOnDismissListener(listener);
					popup.setFriendsOnly(true);
					popup.showAt(0, 0);
				}
			});
		}
	}
	
	@Override
	public void display(boolean resume) {
		// The layout must be set first, because every findViewById below looks in the new content
		// view.
		activity.setContentView(getLayoutId());

		setupPanelListeners();
		setupPaging();

		showHelpPage();
		
		typeLabel = (TextView) activity.findViewById(ResourceIds.labType);
		firstLabel = (TextView) activity.findViewById(ResourceIds.labFirst);
		secondLabel = (TextView) activity.findViewById(ResourceIds.labSecond);
		includeCheck = (CheckBox) activity.findViewById(ResourceIds.checkBox1);
		flagCheck = (CheckBox) activity.findViewById(ResourceIds.checkBox2);
		searchText = (EditText) activity.findViewById(ResourceIds.searchText);
		loadingView = activity.findViewById(ResourceIds.spinner);
		onlineToggle = (ToggleButton) activity.findViewById(ResourceIds.toggleOnline);
		minField = (EditText) activity.findViewById(ResourceIds.minField);
		maxField = (EditText) activity.findViewById(ResourceIds.maxField);
		// The adapter wraps the shared results list; its Runnable reruns the search with the
		// current filters.
		resultAdapter = GameListScreen.createAdapter(activity, results, this, new Runnable() {
			@Override
			public void run() {
				requestSearch();
			}
		});
		
		View searchButton = activity.findViewById(ResourceIds.searchButton);
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new search resets both the field and the pager to page 0 so changed filters
				// start from the first page.
				GameSearchScreen.this.pageIndex = 0;
				GameSearchScreen.this.pager.setPageIndex(0);
				requestSearch();
			}
		});

		// Done before the spinners are set up; it only touches its own label.
		updateTimeLimitLabel();

		typeSpinner = (Spinner) activity.findViewById(ResourceIds.typeSpinner);
	    String[] typeItems = activity.getResources().getStringArray(ArrayIds.getGame_type_search_items);
	    GameSetupScreen.setupSpinner(typeSpinner, typeItems, activity, LayoutIds.spinner_item, LayoutIds.spinner_field);
	    
	    sortSpinner = (Spinner) activity.findViewById(ResourceIds.sortSpinner);
	    String[] sortItems = activity.getResources().getStringArray(ArrayIds.getGame_sort_items);
	    GameSetupScreen.setupSpinner(sortSpinner, sortItems, activity, LayoutIds.spinner_item, LayoutIds.spinner_field);
	    
	    levelSpinner = (Spinner) activity.findViewById(ResourceIds.rankSpinner);
	    String[] levelItems = activity.getResources().getStringArray(ArrayIds.getGame_level_items);
	    GameSetupScreen.setupSpinner(levelSpinner, levelItems, activity, LayoutIds.spinner_item, LayoutIds.spinner_field);
	    
		ListView listView = (ListView) activity.findViewById(ResourceIds.listView1);
		listView.setAdapter(resultAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Opening a row asks for the game's replay; on response the callback pushes a
				// ReplayScreen built from the returned JSON.
				GameListScreen.GameItem item = (GameListScreen.GameItem) resultAdapter.getItem(position);
				int gameId = item.gameId;
				
				BaseScreen previousScreen = activity.getCurrentScreen();
				Sink listener = new Sink() {	
					@Override
					public void accept(Object object) {
						handleReplay((JSONObject) object);
					}
					public void handleReplay(JSONObject json) {
						ReplayScreen screen = new ReplayScreen(activity, json, true);
						activity.showScreen(screen, true);
					}
				};
				GameApi.getLastMoveReplay(AppState.login, AppState.sessionId, -1, gameId, true, listener, previousScreen);
			}
		});
		
		View filterButton = activity.findViewById(ResourceIds.selButton);
		filterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final MapListPopup popup = new MapListPopup(activity, GameSearchScreen.this);
				PopupWindow.OnDismissListener listener = new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						MapInfo selectedMap = popup.getSelectedMap();
						setSelectedFilter(selectedMap);
					}
				};
				popup.setOnDismissListener(listener);
				popup.showAtPosition(0, 0);
			}
		});
		
		setupFirstPicker();
		setupSecondPicker();
		updateLoadingView();
		
		// Runs after the spinners have their items, since setSelection needs an adapter with
		// enough entries.
		restoreSettings();
		
		// The layout is new on every display, so paging info from an earlier search is copied onto
		// the new pager when a page count exists.
		if (pageCount > 0) {
			pager.setPageInfo(pageIndex, pageCount);
		}
		
		// Reopen the first player picker if it was left open
		if (firstPicker != null) {
			firstPicker.showAt(0, 0);
			// Cleared so a reopened picker is shown only once.
			firstPicker = null;
		}
	}
	
	/**
	 * All filter getters are read when the call is made, so later control changes don't affect a
	 * request already sent.
	 */
	void requestSearch() {
		Sink listener = new Sink() {
			@Override
			public void accept(Object object) {
				handleResponse((JSONObject) object);
			}
			public void handleResponse(JSONObject json) {
				try {
					// A null response means the request itself failed. After the toast, control
					// still falls through to paging and the adapter update.
					if (json == null) {
						String message = activity.getString(StringIds.search_error);
						BitmapUtils.showToast(message, activity);
					} else {
						// A false Success shows a toast and returns early. initialLoad stays
						// unchanged, and neither paging nor the pending action runs.
						if (json.optBoolean("Success")) {
							// A missing "Games" key, or one whose text is "null", empties the
							// results without changing searchId.
							if (json.has("Games") && !"null".equals(json.get("Games").toString())) {
								// Games are parsed into a temporary list first, so a JSONException
								// leaves the earlier results in place.
								ArrayList<GameListScreen.GameItem> items = new ArrayList<GameListScreen.GameItem>();
								GameListScreen.parseGames(activity, items, json.getJSONArray("Games"));
								
								results.clear();
								results.addAll(items);
								
								parseSearchId(json);
							} else
								results.clear();
						} else {
							String message = activity.getString(StringIds.search_failed);
							BitmapUtils.showToast(message, activity);
							return;
						}
					}
					
					applyPaging(json);
					resultAdapter.notifyDataSetChanged();
					// Clearing the flag hides the loading view and makes the next back press reset
					// the screen.
					initialLoad = false;
					updateLoadingView();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The pending action runs only if allowsBack is true, including after a
				// JSONException was caught.
				if (allowsBack())
					runPendingAction();
			}
		};
		GameApi.findGames(getFirstId(),
				getSecondId(),
				getSelectedFilterId(),
				isIncludeChecked(),
				getSearchText(),
				getSortIndex(),
				isOnlineOnly(),
				getTypeIndex(),
				isOfflineMode(),
				currentPageIndex(),
				getSearchId(),
				isIncludeFlagged(),
				getMinPages(),
				getMaxPages(),
				getLevelIndex(),
				listener,
				this);
	}
	
	@Override
	public void onPause() {
		saveSettings();
	}
	
	@Override
	public void onResume() {

	}
	
	/**
	 * After results have loaded, the first back press clears them, shows the loading view, hides
	 * the pager and returns true so the screen stays. For example, results shown, back pressed:
	 * the form is reset and initialLoad is true again. The next press reaches super.isBusy and can
	 * pop the screen.
	 */
	@Override
	public boolean isBusy() {
		if (!initialLoad) {
			initialLoad = true;
			clearResults();
			updateLoadingView();
			pager.setVisibility(View.INVISIBLE);
			return true;
		}
		return super.isBusy();
	}
	
	@Override
	protected void onPageChanged() {
		// Each page change runs a fresh search for the new page index.
		requestSearch();
	}
	
	public void clearSearchText() {
		searchText.setText("");
	}
	
	/**
	 * A negative index clears the map filter and shows the "filtered" string; otherwise a MapInfo
	 * is rebuilt from the saved id and name.
	 */
	public void setSecondFilter(int index, String mapName) {
		if (index < 0) {
			typeLabel.setText(StringIds.filtered);
			this.selectedFilter = null;
		} else {
			typeLabel.setText(mapName);
			this.selectedFilter = new MapInfo(mapName, index, null);
		}
	}
	
	/**
	 * Does nothing before display has found the label. An empty or null name shows the default
	 * "first player" text.
	 */
	public void setFirstLabel(int id, String userName) {
		if (firstLabel != null) {
			if (userName != null && userName.length() > 0)
				firstLabel.setText(userName);
			else 
				firstLabel.setText(StringIds.first_player);
			// Only a positive id counts as a player, so both 0 and -1 leave no first-player
			// filter.
			this.selectedFirst = id > 0 ? new UserProfile(userName, id) : null;
		}
	}
	
	public void setSecondLabel(int id, String userName) {
		if (secondLabel != null) {
			if (userName != null && userName.length() > 0)
				secondLabel.setText(userName);
			else 
				secondLabel.setText(StringIds.second_player);
			this.selectedSecond = id > 0 ? new UserProfile(userName, id) : null;
		}
	}
	
	void parseSearchId(JSONObject search) {
		// optString gives an empty string when SearchId is absent, so searchId becomes "" rather
		// than null.
		this.searchId = search.optString("SearchId");
	}
	
	boolean isOfflineMode() {
		// Fixed at false in this class; it fills the offline argument of findGames.
		return false;
	}
	
	boolean isOnlineOnly() {
		return this.onlineToggle.isChecked();
	}
	
	boolean isIncludeFlagged() {
		// Without a flag checkbox in the layout, flagged games are always included.
		if (this.flagCheck != null) 
			return this.flagCheck.isChecked();
		else
			return true;
	}
	
	String getSearchText() {
		return searchText.getText().toString();
	}
	
	int getSortIndex() {
		return sortSpinner.getSelectedItemPosition();
	}
	
	protected int getLayoutId() {
		return LayoutIds.game_search_1;
	}
	
	int getSelectedFilterId() {
		if (selectedFilter != null)
			return selectedFilter.id;
		return -1;
	}
	
	int getMaxPages() {
		// With no max field, or an empty one, the upper bound is Integer.MAX_VALUE, meaning no
		// limit. Text that is not an int, or lies outside int range, is treated as empty.
		if (maxField == null)
			return Integer.MAX_VALUE;
		
		String max = maxField.getText().toString();
		try {
			// For example, "250" gives 250, "" gives Integer.MAX_VALUE, and "3000000000" throws
			// NumberFormatException and also gives Integer.MAX_VALUE.
			return max.length() > 0 ? Integer.parseInt(max) : Integer.MAX_VALUE;
		} catch (NumberFormatException e) {
			return Integer.MAX_VALUE;
		}
	}
	
	int getMinPages() {
		// With no min field, or an empty one, the lower bound is 0. Non-numeric text is treated as
		// empty, as it is for the max field.
		if (minField == null)
			return 0;
		
		String min = minField.getText().toString();
		try {
			return min.length() > 0 ? Integer.parseInt(min) : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}
	
	boolean isIncludeChecked() {
		return includeCheck.isChecked();
	}
	
	int getLevelIndex() {
		// Falls back to index 0 when the layout has no level spinner.
		return levelSpinner != null ? levelSpinner.getSelectedItemPosition() : 0;
	}
	
	int getTypeIndex() {
		return typeSpinner.getSelectedItemPosition();
	}
	
	int getFirstId() {
		return selectedFirst != null ? this.selectedFirst.id : -1;
	}
	
	int getSecondId() {
		return selectedSecond != null ? this.selectedSecond.id : -1;
	}
	
	void updateLoadingView() {
		// While the first response is pending the loading view shows; afterwards it is removed
		// from layout with GONE.
		if (initialLoad) 
			setLoadingVisibility(View.VISIBLE);
		else
			setLoadingVisibility(View.GONE);
	}
	
	protected void updateTimeLimitLabel() {
		// The limit is the prices entry at GameSearch's ordinal. Zero hides the label, and any
		// other value is formatted into the time_limit string.
		float timeLimit = AppState.prices[SearchMode.GameSearch.ordinal()];
		TextView text = (TextView) activity.findViewById(ResourceIds.textView2);
		if (text != null) {
			if (timeLimit != 0) {
				String message = activity.getString(StringIds.time_limit, timeLimit);
				text.setText(message);
				text.setVisibility(View.VISIBLE);
			} else
				text.setVisibility(View.GONE);
		}
	}
}
