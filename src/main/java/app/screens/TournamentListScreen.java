/*
 * Lists tournaments fetched through GameApi.getTournaments and opens a round list for the tapped
 * one. display sets the layout, installs an adapter whose rows use one of the app's text colors
 * and binds the header panel. It then calls loadTournaments, which fills the adapter from the Sink
 * callback and afterwards runs any pending action. The header's refresh button calls
 * loadTournaments again, which replaces the list.
 */
package app.screens;

import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.online.strategium.MainActivity;
import com.online.strategium.Screens.PagingControl;
import com.online.strategium.Screens.ScreenRefreshBackPanel;

import app.api.ColorIds;
import app.api.GameApi;
import app.api.LayoutIds;
import app.api.ResourceIds2;
import app.api.Sink;
import app.text.TextMarkup;

import org.json.JSONArray;
import org.json.JSONObject;

public class TournamentListScreen extends BaseScreen {

	private ArrayAdapter tournamentAdapter;

	private PagingControl pagingControl;

	public TournamentListScreen(MainActivity activity) {
		super(activity);
	}

	/* lifecycle methods */

	@Override
	public void display(boolean isInitial) {
		final int layoutId = LayoutIds.tournamentListLayout;

		activity.setContentView(layoutId);

		// simple_list_item_1 rows are TextViews showing each item's toString(); getView only
		// recolors them.
		tournamentAdapter = new ArrayAdapter(activity,
				android.R.layout.simple_list_item_1) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);

				if (view instanceof TextView) {
					int color = activity.getResources().getColor(ColorIds.colorSlot10);
					((TextView)view).setTextColor(color);
				}
				return view;
			}
		};

		ListView gamesListView = ((ListView) activity.findViewById(ResourceIds2.resourceIdW3));
		gamesListView.setAdapter(tournamentAdapter);

		gamesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The cast to RoomInfo holds because loadTournaments adds nothing else to this
				// adapter.
				RoomInfo room = (RoomInfo) tournamentAdapter.getItem(position);

				RoundListScreen roundListScreen = new RoundListScreen(activity, room);
				activity.pushScreen(roundListScreen);
			}
		});

		setupHeaderPanel();
		setupTournamentPaging();

		// The request is sent after the adapter and layout exist, because the callback writes into
		// the adapter and into a text view of this layout.
		loadTournaments();
	}

	@Override
	public void onPause() { }

	@Override
	public void onResume() { }

	@Override
	public boolean allowsBack() {
		return true;
	}

	/* exposed methods */

	public void loadTournaments() {
		GameApi.getTournaments(new Sink() {
			@Override
			public void accept(Object obj) {
				JSONObject json = (JSONObject)obj;
				handleResponse(json);
			}

			public void handleResponse(JSONObject json) {
				// A response without a Tournaments key leaves the list and message untouched,
				// though the pending action still runs.
				if (json.has("Tournaments")) {
					JSONArray rooms = json.optJSONArray("Tournaments");

					// Clearing first makes a refresh replace the rows rather than append to them.
					tournamentAdapter.clear();

					for (int i = 0, length = rooms.length(); i < length; i++) {
						JSONObject json2 = rooms.optJSONObject(i);
						RoomInfo roomInfo = new RoomInfo();

						// Results, Rules and Message map to footer, note and description; missing
						// fields fall back to 0 from optInt and the empty string from optString.
						roomInfo.id = json2.optInt("Id");
						roomInfo.name = json2.optString("Name");
						roomInfo.footer = json2.optString("Results");
						roomInfo.note = json2.optString("Rules");
						roomInfo.description = json2.optString("Message");

						tournamentAdapter.add(roomInfo);
					}

					tournamentAdapter.notifyDataSetChanged();

					TextView tv = (TextView)activity.findViewById(ResourceIds2.resourceLowerS6);
					String message = json.optString("Message");

					LinkHandler linkHandler = new LinkHandler(activity);
					tv.setTypeface(activity.getHaginCapsTypeface());
					// The top-level Message is formatted with a LinkHandler for its links, and
					// LinkMovementMethod makes those link spans respond to taps.
					tv.setText(TextMarkup.format(message, linkHandler));

					tv.setMovementMethod(LinkMovementMethod.getInstance());
				}

				// Runs after the list is filled, so a pending action sees the loaded tournaments.
				runPendingAction();
			}
		}, this);
	}

	/* exposed methods */

	public void setupHeaderPanel() {
		ScreenRefreshBackPanel panel = (ScreenRefreshBackPanel)activity.findViewById(ResourceIds2.resourceLowerK);

		panel.setBackClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back pops just this one screen.
				activity.popScreens(1);
			}
		});

		panel.setRefreshListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadTournaments();
			}
		});
	}

	public void setupTournamentPaging() {
		pagingControl = (PagingControl)activity.findViewById(ResourceIds2.resourceIdA4);

		pagingControl.setNextPageClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

		pagingControl.setPrevPageClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
	}
}
