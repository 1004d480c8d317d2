/*
 * Shows a tournament room's header texts and a list of its rounds fetched from the server. display
 * builds the layout and an ArrayAdapter of RoundItem entries, fills the header from the RoomInfo,
 * then requests the tournament details for room.id. A reply containing rounds replaces the list
 * contents. Tapping a row opens a RoundDetailScreen for that round.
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

import app.api.ColorIds;
import app.api.GameApi;
import app.api.LayoutIds;
import app.api.ResourceIds2;
import app.api.Sink;
import app.text.TextMarkup;

import org.json.JSONArray;
import org.json.JSONObject;

public class RoundListScreen extends BaseScreen {

    private ArrayAdapter adapter;
    RoomInfo room;

    public RoundListScreen(MainActivity activity, RoomInfo room) {
        super(activity);
        this.room = room;
    }

    @Override
    public void display(boolean clearStack) {
        activity.setContentView(LayoutIds.roundList);

        // The subclass only recolours each row; the row text comes from RoundItem.toString, which
        // is the round name.
        adapter = new ArrayAdapter(activity, android.R.layout.simple_list_item_1) {
            @Override
            public View getView(int i, View view, ViewGroup viewGroup) {
                view = super.getView(i, view, viewGroup);
                if (view instanceof TextView) {
                    // The colour is looked up again on every getView call.
                    int color = activity.getResources().getColor(ColorIds.roundListText);
                    ((TextView)view).setTextColor(color);
                }
                return view;
            }
        };

        TextView textName = (TextView) activity.findViewById(ResourceIds2.tournamentRoomName);
        textName.setText(room.name);
        textName.setTypeface(activity.getHaginCapsTypeface());

        TextView textNote = (TextView) activity.findViewById(ResourceIds2.tournamentRoomNote);
        textNote.setText(room.note);
        // The note and footer are filled in but kept hidden.
        textNote.setVisibility(View.GONE);

        TextView textSummary = (TextView) activity.findViewById(ResourceIds2.tournamentRoomSummary);
        // The description is markup rendered with a LinkHandler; the movement method makes its
        // links clickable.
        textSummary.setText(TextMarkup.format(room.description, new LinkHandler(activity)));
        textSummary.setMovementMethod(LinkMovementMethod.getInstance());
        textSummary.setTypeface(activity.getHaginCapsTypeface());

        TextView textFooter = (TextView) activity.findViewById(ResourceIds2.tournamentRoomFooter);
        textFooter.setText(room.footer);
        textFooter.setVisibility(View.GONE);

        ListView listView = (ListView) activity.findViewById(ResourceIds2.tournamentRoomList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                // Only RoundItem objects are ever added to the adapter, so this cast holds.
                BaseScreen screen = new RoundDetailScreen(activity, (RoundItem)adapter.getItem(position));
                activity.pushScreen(screen);
            }
        });

        GameApi.getTournamentDetails(room.id, new Sink() {
            @Override
            public void accept(Object o) {
                handleResponse((JSONObject) o);
            }

            public void handleResponse(JSONObject json) {
                // A reply without "Rounds" leaves the current list unchanged and does not run the
                // pending action.
                if (json.has("Rounds")) {
                    // Cleared first, so a repeated reply replaces the rows instead of duplicating
                    // them.
                    adapter.clear();

                    JSONArray array = json.optJSONArray("Rounds");
                    int n = array.length();
                    for (int i = 0; i < n; i++) {
                        JSONObject obj = array.optJSONObject(i);

                        // This local shadows the room field but holds a RoundItem. A missing Id
                        // becomes 0 and a missing Name becomes an empty string.
                        RoundItem room = new RoundItem();
                        room.id = obj.optInt("Id");
                        room.name = obj.optString("Name");
                        adapter.add(room);
                    }
                    adapter.notifyDataSetChanged();
                    // The pending action runs only after the list has been filled.
                    runPendingAction();
                }
            }
        }, this);
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public boolean allowsBack() {
        return true;
    }
}
