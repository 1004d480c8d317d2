/*
 * A popup that lists players page by page, filtered by the search box text, friendsOnly and
 * rankedOnly. showAt resets the confirmed flag, shows the popup centred and loads page 0 or the
 * current page. Each reply replaces the rows and takes the page index and count from the server.
 * Tapping a row stores it as the selected player, while tapping the row's inner clicker opens that
 * player's profile and sets confirmed. Both taps dismiss the popup, so callers read
 * getSelectedPlayer or isConfirmed from their dismiss listener.
 */
package app.screens;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.online.strategium.MainActivity;

import java.util.ArrayList;

import app.api.BitmapUtils;
import app.api.GameApi;
import app.api.LayoutIds;
import app.api.ResourceIds;
import app.api.ResourceIds2;
import app.api.Sink;
import app.ui.ChoiceMenu;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayerPickerPopup extends PopupWindow {


    /**
     * Both close views get the same dismiss listener; this field ends up holding the background
     * view.
     */
    View closeButton;

    /**
     * Read on each load; set it before showAt for it to take effect on the first page.
     */
    private boolean friendsOnly;

    private MainActivity activity;

    View rootView;
    private ListView listView;
    protected ArrayAdapter adapter;
    /**
     * Stays null unless a row is tapped. It is not cleared between showings.
     */
    private UserProfile selectedPlayer;
    /**
     * True only when the row's profile clicker was used. showAt resets it to false.
     */
    private boolean confirmed;
    /**
     * Zero-based. Reply values overwrite both fields, so the prev and next checks use the server's
     * view of the paging.
     */
    private int pageIndex;
    private int pageCount;
    /**
     * Assigned after setupList and setupPaging. Their listeners only read it on later clicks, and
     * by then it is set.
     */
    private final EditText searchBox;

    private BaseScreen parentScreen;

    private boolean rankedOnly;

    public PlayerPickerPopup(final MainActivity activity, BaseScreen parentScreen, boolean rankedOnly) {
        super(activity);

        this.activity = activity;
        this.parentScreen = parentScreen;
        this.rankedOnly = rankedOnly;

        // Must run first, because every findViewById below searches rootView.
        inflateLayout(activity);

        closeButton =  rootView.findViewById(ResourceIds2.buttonClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopup();
            }
        });

        closeButton =  rootView.findViewById(ResourceIds2.closeBackground);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopup();
            }
        });

        // The WRAP_CONTENT layout mode takes the place of the explicit 1x1 size given below, so
        // the popup is measured to its content.
        setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(1);
        setWidth(1);
        setOutsideTouchable(true);
        setFocusable(true);

        // A background drawable together with setOutsideTouchable lets a touch outside the popup
        // dismiss it.
        setBackgroundDrawable(new BitmapDrawable());


        setupList();

        setupPaging();


        searchBox = (EditText) rootView.findViewById(ResourceIds2.editSearch);

        View buttonSearch = rootView.findViewById(ResourceIds2.buttonSearch);

        buttonSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new search starts again from the first page and the top of the list.
                listView.setSelection(0);
                pageIndex = 0;
                loadPlayers();
            }
        });

    }


    private void setupList() {

        ArrayList listRowSpinners = new ArrayList();
        ChoiceMenu.dpToPixels(activity, 16);

        adapter = new ArrayAdapter(activity, android.R.layout.simple_spinner_item, listRowSpinners) {

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                return getView(position, convertView, parent);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Each call inflates a new row and ignores convertView.
                View view = inflater.inflate(LayoutIds.playerItemLayout, parent, false);

                final UserProfile item = (UserProfile) getItem(position);

                TextView textName = (TextView) view.findViewById(ResourceIds2.textPlayerName);
                textName.setText(item.name);

                final ImageView imageAvatar = (ImageView) view.findViewById(ResourceIds2.imageAvatar);
                imageAvatar.setTag(item);

                Bitmap bitmap;
                // Images of ten characters or fewer are treated as missing, and a random avatar is
                // generated instead of decoding them.
                if (item.image == null || item.image.length() <= 10)
                    bitmap = GlobalChatScreen.createRandomAvatar(activity);
                else
                    bitmap = BitmapUtils.decodeBase64Image(item.image, false);

                imageAvatar.setImageBitmap(bitmap);


                final View viewListClicker = view.findViewById(ResourceIds2.listClicker);

                viewListClicker.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        ProfileScreen screen = new ProfileScreen(activity);
                        screen.setPlayerId(item.name);

                        // confirmed is set before dismiss, so a dismiss listener can tell this
                        // path from a plain row tap.
                        confirmed = true;
                        dismiss();

                        activity.pushScreen(screen);
                    }
                });

                ImageView imageOnline = (ImageView) view.findViewById(ResourceIds2.imageOnline);
                imageOnline.setImageResource(item.isOnline ? ResourceIds.iconOnline : ResourceIds.iconOffline);

                return view;
            }
        };

        listView = (ListView) rootView.findViewById(ResourceIds2.listItems);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {

                // The player is stored before dismiss, so the dismiss listener can already read
                // it.
                selectedPlayer = (UserProfile) adapter.getItem(position);
                dismiss();
            }
        });

    }

    private void setupPaging() {


        View buttonPrev = rootView.findViewById(ResourceIds2.buttonPrevPage);
        buttonPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Prev stops at page 0, and next stops at pageCount - 1. With three pages only
                // indexes 0 to 2 are reachable, and with zero pages next never moves.
                if (pageIndex > 0) {
                    pageIndex--;
                    loadPlayers();
                }
            }
        });

        View buttonNext = rootView.findViewById(ResourceIds2.buttonNextPage);
        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pageIndex < pageCount - 1) {
                    pageIndex++;
                    loadPlayers();
                }
            }
        });


    }


    private void loadPlayers() {

        // The search text is read at request time, so paging keeps whatever the box holds now, not
        // the text of the last search.
        GameApi.getAllPlayers(true, isFriendsOnly(), pageIndex, searchBox.getText().toString(), rankedOnly, new Sink() {
            @Override
            public void accept(Object o) {
                handle((JSONObject) o);
            }

            public void handle(JSONObject response) {
                try {

                    JSONArray players = response.getJSONArray("Players");

                    int count = players.length();

                    adapter.clear();

                    for (int i = 0; i < count; i++) {
                        JSONObject object = players.getJSONObject(i);
                        UserProfile item = new UserProfile(object);
                        adapter.add(item);
                    }

                    adapter.notifyDataSetChanged();
                    listView.setSelectionAfterHeaderView();

                    updatePageLabel(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }, parentScreen);
    }

    private void updatePageLabel(JSONObject response) {
        pageIndex = response.optInt("PageIndex");
        pageCount = response.optInt("PageCount");

        TextView textPage = (TextView) rootView.findViewById(ResourceIds2.textPage);
        // Shows the page one-based, for example index 0 of 3 as "1 / 3".
        textPage.setText(Integer.toString(pageIndex + 1) + " / " + pageCount);
    }

    public void dismissPopup() {

        dismiss();
    }


    public void inflateLayout(MainActivity activity) {

        LayoutInflater inflater = LayoutInflater.from(activity);

        rootView = inflater.inflate(LayoutIds.playerPickerLayout, null);
        setContentView(rootView);


    }


    public UserProfile getSelectedPlayer() {
        return selectedPlayer;
    }

    public boolean isConfirmed() {
        return confirmed;
    }


    public boolean isFriendsOnly() {
        return friendsOnly;
    }

    public void setFriendsOnly(boolean friendsOnly) {
        this.friendsOnly = friendsOnly;

    }

    public void showAt(int x, int y) {
        // Cleared on every showing, so a value from an earlier showing does not carry over.
        confirmed = false;
        showAtLocation(rootView, Gravity.CENTER, x, y);
        loadPlayers();
    }
}
