/*
 * Shows the games and invitations of the user named by AppState.login in a paged list, and acts on
 * them through GameApi. loadGames sends a request whose JSON reply the parse methods turn into
 * MapOverlay rows for games and ItemGroup rows for invitations and random requests. These rows are
 * held in the items list that backs the ArrayAdapter built in the constructor. The adapter's
 * getView hands each row to createGameView or createInvitationView, whose bind helpers fill the
 * row and attach buttons; many button responses end in refreshGames, which sends the same request
 * again. Paging state is split between the currentPage and pageCount2 fields and the
 * PagingControl, and the page sent to the server is read from the control. display must run before
 * any load, because the response handler uses the list view, count label and paging control that
 * display looks up.
 */
package app.screens;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.online.strategium.MainActivity;
import com.online.strategium.Screens.PagingControl;
import com.online.strategium.Screens.ScreenRefreshBackPanel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;

import app.api.BitmapUtils;
import app.api.ColorIds;
import app.api.GameApi;
import app.api.AppState;
import app.api.GameResourceIds;
import app.api.GameScreen;
import app.api.GameState;
import app.api.ItemGroup;
import app.api.LayoutIds;
import app.api.MapCell;
import app.api.MapOverlay;
import app.api.MenuLayouts;
import app.api.ResourceIds;
import app.api.ResourceIds2;
import app.api.SearchMode;
import app.api.SelectableItem;
import app.api.Sink;
import app.api.TextureItem;
import app.api.WeightedPicker;
import app.ui.ChoiceMenu;
import app.ui.FlagListAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The static helpers below take the activity and views as parameters and touch no instance fields,
 * apart from the shared static bitmapCache; the instance methods read and change items, adapter
 * and the paging fields.
 */
public class CurrentGamesScreen extends BaseScreen {
    /**
     * Created once in the constructor over the items list, so adding to or clearing items changes
     * what the list shows after notifyDataSetChanged.
     */
    private ArrayAdapter adapter;
    /**
     * PageCount from the last response, stored by applyPaging; it stays 0 until a response
     * arrives, which is why display restores the paging control only when it is positive.
     */
    private int pageCount2;
    /**
     * Page index as last set by the page buttons, goToPage or applyPaging; goToPage compares
     * against it to skip reloading the page already shown.
     */
    private int currentPage;
    private ListView listView;
    /**
     * The game-menu popup from the latest showGameMenu call; isBusy closes it if it is still
     * showing.
     */
    private PopupWindow popupWindow;
    private Bitmap defaultBitmap;
    private PagingControl pagingControl;
    private Typeface regularFont;
    private Typeface boldFont;
    /**
     * Set in display and written by updateGamesCount after each response, so loading before
     * display has run would fail here.
     */
    private TextView countLabel;

    @Override
    public void display(boolean firstTime) {
        // Any exception during setup is printed and swallowed, so a failure partway leaves the
        // later listeners unset and skips the first load.
        try {
            // The hint flag is cleared only when this list is the configured start screen.
            if (AppState.isHintEnabled &&
                    AppState.startScreen == AppState.Screen.GameList) {
                AppState.isHintEnabled = false;
            }
            activity.setContentView(LayoutIds.gameListLayout);
            countLabel = (TextView) activity.findViewById(ResourceIds2.gamesCount);
            // Shows the count format filled with 0 and 0 until a response supplies
            // ActiveGamesCount and FullCount.
            String str = activity.getString(GameResourceIds.gamesCountFormat, 0, 0);
            countLabel.setText(str);

            Typeface tfMedium = Typeface.createFromAsset(activity.getAssets(), "fonts/PFDinTextCondPro-Medium.ttf");
            countLabel.setTypeface(tfMedium);
            ListView list1 = (ListView) activity.findViewById(ResourceIds2.gamesList);
            // The adapter already exists from the constructor, so a re-display reattaches it with
            // whatever items it still holds.
            list1.setAdapter(adapter);
            list1.setBackgroundColor(0xff000000);

            // Rows are told apart by their runtime type: MapOverlay opens the game, ItemGroup
            // opens the invitation's map preview, and any other type is ignored.
            list1.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(android.widget.AdapterView<?> parent, View view, int i, long id) {
                    Log.i("Strategium.CurGamesScr", "Item clicked " + Integer.toString(i));
                    // The parent's adapter is the one set just above, so position i indexes
                    // straight into items.
                    ArrayAdapter adapter1 = (ArrayAdapter) parent.getAdapter();
                    Object obj = adapter1.getItem(i);
                    Log.i("Strategium.CurGamesScr", obj.getClass().getName());
                    if (obj instanceof MapOverlay) {
                        openGame((MapOverlay) obj);
                    } else if (obj instanceof ItemGroup) {
                        openInvitation((ItemGroup) obj);
                    }
                }

                // Only a map with positive width and height gets a preview; otherwise a tap on an
                // invitation does nothing. The size argument is twice the 16 dp value, so 32 dp
                // converted to pixels and truncated to int.
                private void openInvitation(ItemGroup obj) {
                    int gameDialog = (int) ChoiceMenu.dpToPixels(activity, 16.0f);
                    MapInfo mapInfo = obj.source;
                    boolean hasPreview = mapInfo != null && mapInfo.height > 0 && mapInfo.width > 0;
                    if (hasPreview) {
                        MapListScreen.showMapPreview(activity, mapInfo, gameDialog * 2);
                    }
                }

                // The game screen receives the chosen game plus every MapOverlay currently listed,
                // in list order, with invitations left out by getGameItems. A random message is
                // shown before the screen is pushed.
                private void openGame(MapOverlay obj) {
                    ArrayList gamez = getGameItems();
                    GameApi.showMessage(WeightedPicker.pickRandomName(activity));
                    GameScreen gameDialog1 = new GameScreen(activity, obj, gamez, false, AppState.userId, null, 0);
                    activity.pushScreen(gameDialog1);
                }
            });
            // Kept so the response handler in loadGames can scroll back to the first row.
            listView = list1;
            ScreenRefreshBackPanel panel = (ScreenRefreshBackPanel) activity.findViewById(ResourceIds2.refreshBackPanel);
            panel.setRefreshListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clearing first makes items empty, so the loadGames call reports listEmpty as
                    // true to GameApi.
                    items.clear();
                    refreshGames();
                }
            });
            panel.setBackClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activity.popScreens(1);
                }
            });
            pagingControl = (PagingControl) activity.findViewById(ResourceIds2.pagingControl);
            // Moves forward only while the index is below the last page. For example, with index 1
            // of 3 pages, 1 < 2 goes to page 2; at index 2 the test 2 < 2 fails and nothing
            // happens.
            pagingControl.setNextPageClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int pageIndex = pagingControl.getPageIndex();
                    if (pageIndex < pagingControl.getPageCount() - 1) {
                        pagingControl.setPageIndex(pageIndex + 1);
                        // The control is updated before loading because loadGames reads the page
                        // index from the control, not from currentPage.
                        currentPage = pageIndex + 1;
                        items.clear();
                        // Passing true makes the response handler scroll the list back to its
                        // first row.
                        loadGames(true);
                    }
                }
            });
            pagingControl.setPrevPageClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int pageIndex = pagingControl.getPageIndex();
                    // Index 0 is the first page, so the back button does nothing there.
                    if (pageIndex > 0) {
                        pagingControl.setPageIndex(pageIndex - 1);
                        currentPage = pageIndex - 1;
                        items.clear();
                        loadGames(true);
                    }
                }
            });
            // A tap on the header image opens the title screen on top of this one.
            View imageView = activity.findViewById(ResourceIds2.headerImage);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ImageView imageView = (ImageView) view;
                    TitleScreen dialog = new TitleScreen(activity);
                    activity.pushScreen(dialog);
                }
            });
            // Restores the page info from an earlier response when the screen is shown again;
            // before any response pageCount2 is 0 and the control keeps its own state.
            if (pageCount2 > 0) {
                pagingControl.setPageInfo(currentPage, pageCount2);
            }
            refreshGames();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onPause() {

    }

    /**
     * The clipboard gets an HTML anchor whose target embeds the game id and whose text is "Game: "
     * followed by the id, then a toast confirms the copy.
     */
    public void openReplay(int gameId) {
        BitmapUtils.copyToClipboard("<a href=\"screen://replay/" + gameId + "\">Game: " + gameId + "</a>", activity);
        BitmapUtils.showToast(activity.getString(GameResourceIds.replayCopiedMessage), activity);
    }

    /**
     * The given name is passed to ProfileScreen as the player id.
     */
    public void openMessageScreen(String name) {
        ProfileScreen dialog = new ProfileScreen(activity);
        dialog.setPlayerId(name);
        activity.pushScreen(dialog);
    }

    @Override
    public void onResume() {

    }

    /**
     * Missing keys read as 0 through optInt, so a reply without paging puts the control on the
     * first page with a count of 0.
     */
    @Override
    public void applyPaging(JSONObject response) {
        currentPage = response.optInt("PageIndex");
        pageCount2 = response.optInt("PageCount");
        pagingControl.setPageInfo(currentPage, pageCount2);
    }

    @Override
    public boolean allowsBack() {
        return true;
    }

    /**
     * Has the side effect of closing an open game menu before the base class decides whether the
     * screen is busy.
     */
    @Override
    public boolean isBusy() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        return super.isBusy();
    }

    /**
     * Copies only MapOverlay rows, keeping their order, so invitations and random requests are
     * left out of the list passed to the game screen.
     */
    private ArrayList getGameItems() {
        ArrayList list = new ArrayList();
        int count = items.size();
        for (int i = 0; i < count; i++) {
            Object item = items.get(i);
            if (item instanceof MapOverlay) {
                list.add((MapOverlay) item);
            }
        }
        return list;
    }

    /**
     * The source string is whatever AppState.apiUrl holds, decoded as a base64 image;
     * bindPlayerAvatars uses the result for an invitation with no player array.
     */
    public Bitmap getDefaultBitmap() {
        if (defaultBitmap == null && AppState.apiUrl != null) {
            // Decoded once and kept. While AppState.apiUrl is null, or the decode returns null,
            // each call tries again.
            defaultBitmap = BitmapUtils.decodeBase64Image(AppState.apiUrl, false);
        }
        return defaultBitmap;
    }

    /**
     * Appends one MapOverlay per entry of FinishedGames, all stamped with the same timeAdded. A
     * null reply or a missing key adds nothing; a JSON error stops the loop but keeps the games
     * already appended.
     */
    protected void parseFinishedGames(JSONObject resp, ArrayList finishedItems, long timeAdded) {

        try {
            if (resp != null && resp.has("FinishedGames")) {
                JSONArray fGames = resp.getJSONArray("FinishedGames");
                int numgames = fGames.length();
                for (int i = 0; i < numgames; i++) {
                    JSONObject itemObj = fGames.getJSONObject(i);
                    MapOverlay item = this.parseGame(itemObj, timeAdded);
                    finishedItems.add(item);
                }
            }
        } catch (JSONException ex) {
            Log.e("Parsing error", ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * parseInvitation throws on a missing required key, so one bad invitation stops the loop and
     * the entries after it are not added, while earlier ones stay.
     */
    protected void parseInvitations(JSONObject jobj, ArrayList items) {

        try {
            if (jobj != null && jobj.has("Invitations")) {
                JSONArray invites = jobj.getJSONArray("Invitations");
                int inviteCount = invites.length();
                for (int i = 0; i < inviteCount; i++) {
                    JSONObject invite = invites.getJSONObject(i);
                    ItemGroup item = this.parseInvitation(invite);
                    items.add(item);
                }
            }
        } catch (JSONException ex) {
            Log.e("Parsing error", ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Random requests go through the same parseInvitation, so they become ItemGroup rows that the
     * list cannot tell apart from invitations by type.
     */
    protected void parseRandomRequests(JSONObject jobj, ArrayList items) {

        try {
            if (jobj != null && jobj.has("RandomRequests")) {
                JSONArray invites = jobj.getJSONArray("RandomRequests");
                int inviteCount = invites.length();
                for (int i = 0; i < inviteCount; i++) {
                    JSONObject invite = invites.getJSONObject(i);
                    ItemGroup item = this.parseInvitation(invite);
                    items.add(item);
                }
            }
        } catch (JSONException ex) {
            Log.e("Parsing error", ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Returns true for each handled id and false for ids it does not handle. The profile items
     * need at least two entries in the game's opponent list, the first for one item and the second
     * for the other.
     */
    public boolean onGameMenuItem(int itemId, GameEntry item) {

        if (itemId == ResourceIds2.menuAddTime) {
            applyTimeBonus(item);
            return true;
        } else if (itemId == ResourceIds2.menuFirstProfile) {
            openMessageScreen(((PlayerListItem) item.getEntries().get(0)).name);
            return true;
        } else if (itemId == ResourceIds2.menuSecondProfile) {
            openMessageScreen(((PlayerListItem) item.getEntries().get(1)).name);
            return true;
        } else if (itemId == ResourceIds2.menuCopyReplay) {
            openReplay(item.getId());
            return true;
        } else if (itemId == ResourceIds2.menuDismiss) {
            // The cast holds for rows built by createGameView, because its menu handler passes the
            // MapOverlay it was bound to.
            dismissFinishedGame((MapOverlay) item);
            return true;
        } else if (itemId == ResourceIds2.menuStats) {
            showGameStats(item, activity, this);
            return true;
        } else if (itemId == ResourceIds2.menuFavorite) {
            // A successful toggle reloads the page so the star prefix in bindGameTitle follows the
            // new state.
            requestGameAction(item, this, new Sink() {
                @Override
                public void accept(Object x) {
                    handleResponse((JSONObject) x);
                }

                public void handleResponse(JSONObject p1) {
                    // A missing Success key reads as false, so the error toast is also shown for a
                    // reply without that key.
                    boolean success = p1.optBoolean("Success");
                    if (!success) {
                        int res = GameResourceIds.toggleFavoriteError;
                        String message = activity.getString(res);
                        BitmapUtils.showToast(message, activity);
                    } else {
                        refreshGames();
                    }
                }
            });
        }
        return false;
    }

    /**
     * The adapter was built over items, so clearing it empties items as well.
     */
    public void clearGames() {
        if (adapter != null) {
            adapter.clear();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Reloads the page the paging control shows, without scrolling the list back to the top.
     */
    public void refreshGames() {
        loadGames(false);
    }

    public void loadGames(final boolean firstTime) {

        // Measured before the request is sent; the refresh and page buttons clear items first,
        // which makes it true for them.
        boolean listEmpty = items.size() == 0;
        // Base time for the timing logs; the first log is in seconds, for example 250,000,000 ns
        // logs 0.25, and the later logs show raw nanoseconds since this point.
        final long start = System.nanoTime();
        // The page sent is the paging control's index, so the control must be set before this
        // call.
        GameApi.getCurrentGames(AppState.login, AppState.sessionId, false, currentPageIndex(), new Sink() {
            @Override
            public void accept(Object resp) {
                handleResponse((JSONObject) resp);
            }

            public void handleResponse(JSONObject jresp) {
                try {
                    Log.d("Strategium", "Request time: " + ((double) (System.nanoTime() - start)) / 1000000000.0);
                    // The whole list is rebuilt from the reply. Sections are added in a fixed
                    // order: invitations, random requests, active games, then finished games. That
                    // order is the order of rows on screen.
                    items.clear();
                    parseInvitations(jresp, items);
                    Log.d("Strategium", "ParseInvites: " + (System.nanoTime() - start));
                    parseRandomRequests(jresp, items);
                    long activeTime = System.nanoTime();
                    Log.d("Strategium", "ParseRandomRequests: " + (activeTime - start));
                    // The time taken here becomes createdTime of every active game, and the later
                    // finishedTime that of every finished game.
                    parseActiveGames(jresp, items, activeTime);
                    long finishedTime = System.nanoTime();
                    Log.d("Strategium", "ParseCurrentGames: " + (finishedTime - start));
                    parseFinishedGames(jresp, items, finishedTime);
                    Log.d("Strategium", "ParseFinishedGames: " + (System.nanoTime() - start));
                    // The report dialog is shown only when AppState.showWarReport is set and the
                    // reply lists other games.
                    if (AppState.showWarReport) {
                        showOtherGames(jresp);
                    }
                    // Notified once after all sections are parsed, so the list redraws with the
                    // complete set of rows.
                    adapter.notifyDataSetChanged();
                    if (firstTime) {
                        listView.setSelection(0);
                    }
                    updateGamesCount(jresp.optInt("ActiveGamesCount"),
                            jresp.optInt("FullCount"));
                    // Runs after the rows are in place and stores PageIndex and PageCount for
                    // later re-displays.
                    applyPaging(jresp);
                    Log.d("Strategium", "UpdateGamesCountLabel: " + (System.nanoTime() - start));
                    runPendingAction();
                    Log.d("Strategium", "runAfterActivate: " + (System.nanoTime() - start));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, this, listEmpty);
    }

    /**
     * Does nothing for the page already shown; otherwise both the field and the control change,
     * because the request reads the control.
     */
    public void goToPage(int i) {
        if (currentPage == i) return;
        currentPage = i;
        pagingControl.setPageIndex(i);
        refreshGames();
    }

    private void updateGamesCount(int activeGamesCount, int fullCount) {
        String fmt = activity.getString(GameResourceIds.gamesCountFormat, activeGamesCount, fullCount);
        countLabel.setText(fmt);
    }

    // A non-positive time left is added to the given seconds; a positive one leaves them as they are.
    public static int adjustTime(int seconds, MapOverlay item) {
        // The result is never negative. For example, 900 seconds with TimeLeftSec -120 gives 780,
        // with TimeLeftSec 60 stays 900, and 100 with TimeLeftSec -300 gives max(0, -200) = 0.
        int timeLeft = item.columnCount;
        return Math.max(0, timeLeft <= 0 ? seconds + timeLeft : seconds);
    }

    /**
     * The row is removed locally only when the reply has an Error value of 0, and the page is then
     * reloaded; a reply without Error, or with another value, leaves the list unchanged.
     */
    private void dismissFinishedGame(final MapOverlay item) {
        GameApi.deleteGame(AppState.login, AppState.sessionId, item.featureId, new Sink() {
            @Override
            public void accept(Object x) {
                handleResponse((JSONObject) x);
            }

            public void handleResponse(JSONObject resp) {
                try {
                    if (resp != null && resp.has("Error")) {
                        Log.d("Strategium.ResultErrorC", resp.getString("Error"));
                        int err = resp.getInt("Error");
                        if (err == 0) {
                            items.remove(item);
                            adapter.notifyDataSetChanged();
                            refreshGames();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, this);
    }

    private Button getStubButton(MapOverlay item, View root) {
        return null;
    }

    /**
     * Shows the accept and decline buttons for an invitation sent by another player and hides the
     * right avatar frame, status icon and lock icon of the row.
     */
    private void bindInvitationButtons(View root, final ItemGroup parent) {
        View panel = root.findViewById(ResourceIds2.invitationButtons);
        panel.setVisibility(View.VISIBLE);
        View rightFrame = root.findViewById(ResourceIds2.rightAvatarFrame);
        rightFrame.setVisibility(View.INVISIBLE);
        View status = root.findViewById(ResourceIds2.statusIcon);
        status.setVisibility(View.GONE);
        View lock = root.findViewById(ResourceIds2.lockIcon);
        lock.setVisibility(View.GONE);
        View playBtn = root.findViewById(ResourceIds2.acceptButton);
        playBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Marks the local player's entry with height 1, the value isPlayerAccepted and
                // allPlayersAccepted read as accepted, and redraws at once before the server
                // replies. Names are compared ignoring case and only the first match changes.
                int subItemCount = parent.subItems.length;
                for (int i = 0; i < subItemCount; i++) {
                    if (parent.subItems[i].name.equalsIgnoreCase(AppState.login)) {
                        parent.subItems[i].height = 1;
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }

                GameApi.acceptInvite(AppState.login, AppState.sessionId, parent, new Sink() {
                    @Override
                    public void accept(Object x) {
                        handleResponse((JSONObject) x);
                    }

                    public void handleResponse(JSONObject resp) {
                        // A reply that has an Error key shows its ErrorMessage; any other reply
                        // reloads the page.
                        if (resp != null && resp.has("Error")) {
                            String msg = resp.optString("ErrorMessage");
                            GameApi.showError(msg);
                        } else {
                            refreshGames();
                        }
                    }
                }, CurrentGamesScreen.this);
            }
        });

        View declineBtn = root.findViewById(ResourceIds2.declineButton);
        declineBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GameApi.declineInvite(AppState.login, AppState.sessionId, parent, new Sink() {
                    @Override
                    public void accept(Object x) {
                        handleResponse((JSONObject) x);
                    }

                    public void handleResponse(JSONObject resp) {
                        if (resp != null && resp.has("Error")) {
                            String msg = resp.optString("ErrorMessage");
                            GameApi.showError(msg);
                        } else {
                            refreshGames();
                        }
                    }
                }, CurrentGamesScreen.this);
            }
        });
    }


    /**
     * The icon depends on whether pageCount, parsed from UserToMoveId, equals AppState.userId. In
     * a Lost game that match shows the loss icon, otherwise the win icon; bindWonIcon uses the
     * opposite choice.
     */
    private void bindLostIcon(MapOverlay item, View root) {
        View wonIcon = root.findViewById(ResourceIds2.turnIcon);
        wonIcon.setVisibility(View.INVISIBLE);
        ImageView lostIcon = (ImageView) root.findViewById(ResourceIds2.resultIcon);
        lostIcon.setVisibility(View.VISIBLE);
        lostIcon.setImageResource(item.pageCount == AppState.userId ? ResourceIds.resultLoss : ResourceIds.resultWin);
    }

    private void bindWonIcon(MapOverlay item, View root) {
        View wonIcon = root.findViewById(ResourceIds2.turnIcon);
        wonIcon.setVisibility(View.INVISIBLE);
        ImageView medalIcon = (ImageView) root.findViewById(ResourceIds2.resultIcon);
        medalIcon.setVisibility(View.VISIBLE);
        medalIcon.setImageResource(item.pageCount == AppState.userId ? ResourceIds.resultWin : ResourceIds.resultLoss);
    }

    /**
     * Makes the waitingIndicator view of the row visible.
     */
    private void showPlayButton(View root) {
        View button = root.findViewById(ResourceIds2.waitingIndicator);
        button.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the final round number from colorIndex, which parseGame fills from Round, together
     * with its caption and frame.
     */
    private void bindWonMarks(MapOverlay item, View root) {
        TextView label = (TextView) root.findViewById(ResourceIds2.finalRoundNumber);
        label.setText(Integer.toString(item.colorIndex));
        label.setVisibility(View.VISIBLE);
        View flag1 = root.findViewById(ResourceIds2.roundCaption);
        flag1.setVisibility(View.VISIBLE);
        View flag2 = root.findViewById(ResourceIds2.finalRoundFrame);
        flag2.setVisibility(View.VISIBLE);
    }

    /**
     * Decodes the base64 text and reads MapCell headers one after another; each readHeader must
     * return the offset after the header it read, and the loop ends when that offset reaches the
     * buffer length. Null, or an empty string that decodes to zero bytes, gives an empty list.
     */
    public static ArrayList parseBases(String encodedBases) {
        ArrayList bases = new ArrayList();
        if (encodedBases != null && encodedBases != "null") {
            byte[] buffer = Base64.decode(encodedBases, 0);
            int nextPos = 0;
            for (; nextPos < buffer.length; ) {
                MapCell base = new MapCell();
                nextPos = base.readHeader(buffer, nextPos);
                bases.add(base);
            }
        }
        return bases;
    }

    /**
     * Searches the cached bitmaps by value, so it tests whether a bitmap was created by
     * loadAvatar's random-avatar path, not whether a name is cached.
     */
    public static boolean isCached(Bitmap bitmap) {
        return bitmapCache.containsValue(bitmap);
    }

    /**
     * Copies server keys into MapOverlay fields whose names do not match the keys. Required keys
     * are read with get methods, and their JSONException is caught here, so a game missing one is
     * still returned with only the fields set before that key.
     */
    public static MapOverlay parseGame(JSONObject src, long timeAdded) {
        MapOverlay game = new MapOverlay();
        try {
            game.featureId = src.getInt("GameId");
            game.zoomLevel = src.getInt("TimePerMoveMins");
            game.featureName = src.getString("Name");
            // TimeLeftSec is optional and defaults to 0; adjustTime reads it from columnCount.
            game.columnCount = src.optInt("TimeLeftSec", 0);
            game.mapId = src.getInt("MapId");
            // The id of the player to move; the icon, turn and time code compares it with
            // AppState.userId and with each opponent's Id.
            game.pageCount = src.getInt("UserToMoveId");
            game.latitude = src.getDouble("S0");
            game.longitude = src.getDouble("S1");
            game.minLatitude = src.getDouble("S2");
            game.maxLatitude = src.getDouble("S3");
            game.radius = src.getDouble("S4");
            game.anchor = null;
            game.clearPoints();
            game.colorIndex = src.getInt("Round");
            // Flag mapping: IsRanked to hidden, IsRandom to locked, IsArena to selected,
            // IsTournament to editable, IsFrozen to dirty, IsStakeable to visible and IsFavorite
            // to active. Each flag defaults to false when missing.
            game.hidden = src.optBoolean("IsRanked", false);
            game.locked = src.optBoolean("IsRandom", false);
            game.selected = src.optBoolean("IsArena", false);
            game.editable = src.optBoolean("IsTournament", false);
            game.dirty = src.optBoolean("IsFrozen", false);
            game.visible = src.optBoolean("IsStakeable", false);
            game.active = src.optBoolean("IsFavorite", false);
            game.createdTime = timeAdded;
            // The SafetySeconds array is kept as JSON; applyTimeBonus reads and rewrites its
            // element 0.
            game.rawJson = src.optJSONArray("SafetySeconds");
            game.pinned = src.optBoolean("IsFinalScreenShown");
            // The literal text null from the server means no bases, and shapes is then not
            // assigned.
            if (src.has("Bases")) {
                String bases = src.getString("Bases");
                if (!bases.equals("null")) {
                    game.shapes = parseBases(bases);
                }
            }
            if (src.has("TerrainEffects")) {
                String skins = src.getString("TerrainEffects");
                if (!skins.equals("null")) {
                    game.encodedStrokes = src.getString("TerrainEffects");
                    game.decodeStrokes();
                }
            }
            // HasUnreadMessages drives the game chat button, while the two global-message flags
            // drive the global chat button.
            if (src.has("HasUnreadMessages")) {
                game.archived = src.getBoolean("HasUnreadMessages");
            }
            game.collapsed = src.optBoolean("HasUnreadGlobalMessages");
            game.highlighted = src.optBoolean("HasGlobalMessages");
            if (src.has("OpponentName")) {
                game.description = src.getString("OpponentName");
            }
            if (src.has("Status")) {
                // Status is an index into GameState's constants; an index outside them throws
                // ArrayIndexOutOfBoundsException, which the JSONException handler here does not
                // catch.
                int status = src.getInt("Status");
                game.state = GameState.values()[status];
            }
            // The nested object's SafetySeconds goes to sortOrder, defaulting to 0 when missing.
            if (src.has("UserToMove") && src.getString("UserToMove") != "null") {
                JSONObject userInfo = src.getJSONObject("UserToMove");
                game.sortOrder = userInfo.optInt("SafetySeconds", 0);
            }
            // Opponents are appended to game.tags; a JSON error inside ends parsing with the
            // opponents read so far kept.
            parseOpponentsFull(src, game.tags);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return game;
    }

    static void parseOpponent(ArrayList opponents, JSONObject src) {
        PlayerListItem opponent = new PlayerListItem();
        // PlayerListItem fields do not match the keys: Order is playerId, Race is score, Id is
        // rankedGames, TimeLeft is title and SafetyTime is avatarPath. Every key is optional.
        // Missing text becomes "", and a missing Image gives no bitmap.
        opponent.playerId = src.optInt("Order");
        opponent.online = src.optBoolean("IsOnline");
        opponent.flag = src.optString("Flag");
        opponent.name = src.optString("Name");
        opponent.score = src.optInt("Race");
        opponent.rank = src.optInt("Ranking");
        opponent.rankedGames = src.optInt("Id");
        opponent.title = src.optString("TimeLeft");
        opponent.avatarPath = src.optString("SafetyTime");
        opponent.avatar = decodeImage(src.optString("Image"));
        opponent.vip = src.optBoolean("IsVip");
        // A missing Status reads as 0 and so picks the first GameState constant.
        opponent.deck = GameState.values()[src.optInt("Status")];
        opponents.add(opponent);
    }

    /**
     * Adds nothing when OpponentsFull is missing or is the literal text null.
     */
    static void parseOpponentsFull(JSONObject src, ArrayList opponents) throws JSONException {
        if (src.has("OpponentsFull") && !src.optString("OpponentsFull").equals("null")) {
            JSONArray entries = src.getJSONArray("OpponentsFull");
            int count = entries.length();
            for (int i = 0; i < count; i++) {
                parseOpponent(opponents, entries.getJSONObject(i));
            }
        }
    }

    /**
     * An empty or null string gives null without decoding; bytes that are not an image also give
     * null from BitmapFactory, while text that is not valid base64 makes Base64.decode throw
     * IllegalArgumentException.
     */
    private static Bitmap decodeImage(String base64) {
        if (base64 != null && base64.length() > 0) {
            byte[] rawData = Base64.decode(base64, 0);
            return BitmapFactory.decodeByteArray(rawData, 0, rawData.length);
        }
        return null;
    }

    /**
     * Mapping: InvitedBy to title, MapName to description, GameName to tag, Id to count, IsRanked
     * to rank and IsRandom to enabled. A MapId of null text becomes -1 in sortOrder. Any missing
     * required key throws to the caller.
     */
    private ItemGroup parseInvitation(JSONObject src) throws JSONException {
        ItemGroup invite = new ItemGroup();
        invite.title = src.getString("InvitedBy");
        String mapId = src.optString("MapId");
        invite.sortOrder = mapId.equals("null") ? -1 : src.getInt("MapId");
        invite.description = src.getString("MapName");
        // When Players is the text null, subItems is not assigned, and the view code skips the
        // per-player parts for a null array.
        if (src.getString("Players") != "null") {
            JSONArray players = src.getJSONArray("Players");
            invite.subItems = parsePlayers(players);
        }
        invite.tag = src.getString("GameName");
        invite.count = src.getInt("Id");
        invite.rank = src.getBoolean("IsRanked");
        invite.enabled = src.getBoolean("IsRandom");
        // Map is optional, so the MapInfo constructor may receive null; openInvitation checks the
        // result's size before previewing.
        MapInfo mapInfo = new MapInfo(src.optJSONObject("Map"));
        invite.source = mapInfo;
        return invite;
    }

    /**
     * Per player: Login to name, Race to width, Status to height, IsVip to selected, IsOnline to
     * enabled, Flag to subtitle and Ranking to priority. Image alone is optional, and a missing
     * required key throws out of the whole array.
     */
    private SelectableItem[] parsePlayers(JSONArray src) throws JSONException {
        int playerCount = src.length();
        SelectableItem[] players = new SelectableItem[playerCount];
        for (int i = 0; i < playerCount; i++) {
            SelectableItem player = new SelectableItem();
            JSONObject json = src.getJSONObject(i);
            player.name = json.getString("Login");
            player.width = json.getInt("Race");
            player.height = json.getInt("Status");
            player.selected = json.getBoolean("IsVip");
            player.enabled = json.getBoolean("IsOnline");
            player.subtitle = json.getString("Flag");
            player.priority = json.getInt("Ranking");
            Bitmap bitmap = decodeImage(json.optString("Image"));
            player.setBitmap(bitmap);
            players[i] = player;
        }
        return players;
    }

    /**
     * Builds a report of started games followed by finished games and shows it in a dialog only
     * when some text was produced, with the header text inserted in front.
     */
    private void showOtherGames(JSONObject root) {
        StringBuilder text = new StringBuilder();
        try {
            if (root.has("OtherStartedGames") && root.getString("OtherStartedGames") != "null") {
                JSONArray gameArray = root.getJSONArray("OtherStartedGames");
                appendGameLines(text, gameArray, GameResourceIds.otherStartedFormat);
            }
            if (root.has("OtherFinishedGames") && root.getString("OtherFinishedGames") != "null") {
                JSONArray gameArray = root.getJSONArray("OtherFinishedGames");
                appendGameLines(text, gameArray, GameResourceIds.otherFinishedFormat);
            }
            int n = text.length();
            if (n > 0) {
                int headerId = GameResourceIds.otherGamesHeader;
                String headerText = activity.getString(headerId);
                text.insert(0, headerText);
                String report = text.toString();
                int titleId = GameResourceIds.otherGamesTitle;
                String title = activity.getString(titleId);
                showAlert(report, title, activity);
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Adds one line break before a section only when text already holds something; lines within
     * one array are appended with no separator added here. The format receives winner, loser, map,
     * rank difference, rounds and player to move in that order.
     */
    private void appendGameLines(StringBuilder text, JSONArray gameArray, int formatId) throws JSONException {
        String fmt = activity.getString(formatId);
        if (text.length() > 0) text.append('\n');
        int numGames = gameArray.length();
        for (int j = 0; j < numGames; j++) {
            JSONObject otherGame = gameArray.getJSONObject(j);
            String map2 = otherGame.optString("Map");
            JSONArray opponents = otherGame.getJSONArray("Opponents");
            String winner = otherGame.optString("Winner");
            String diff = otherGame.optString("RankDiff");
            int rounds = otherGame.optInt("Rounds", 0);
            String playerToMove = otherGame.optString("PlayerToMove");
            // With opponents A and B and Winner B, the loser is A; when Winner is empty or null
            // text, A becomes the winner and B the loser.
            if (winner.equals("null") || winner.length() == 0) {
                winner = opponents.getString(0);
            }
            String loser = winner.equals(opponents.getString(0)) ?
                    opponents.getString(1) : opponents.getString(0);
            String line = String.format(fmt, winner, loser, map2, diff, rounds, playerToMove);
            text.append(line);
        }
    }

    /**
     * Reads the control rather than currentPage, so requests follow whatever the control shows.
     */
    private int currentPageIndex() {
        return pagingControl.getPageIndex();
    }

    /**
     * The unread background takes precedence over the read one, and with neither flag the layout's
     * default stays. A tap opens the global chat for this game's id.
     */
    private void bindGlobalMessageButton(MapOverlay entry, View root) {
        View chatButton = root.findViewById(ResourceIds2.globalChatButton);
        if (entry.collapsed) {
            chatButton.setBackgroundResource(ResourceIds.globalChatUnread);
        } else if (entry.highlighted) {
            chatButton.setBackgroundResource(ResourceIds.globalChatRead);
        }
        final MapOverlay game = entry;
        chatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatScreen screen = new ChatScreen(activity, true);
                screen.setPeerId(game.featureId);
                activity.pushScreen(screen);
                screen.setFooterVisibility(0, false);
            }
        });
    }

    /**
     * Inflates a new row on each call, without reusing an older view. When subItems is set,
     * indices 0 and 1 are read, so the array needs at least two players; the race icons use 0 and
     * 1 as the player index.
     */
    private View createInvitationView(final ItemGroup item, ViewGroup view) {

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View root = inflater.inflate(LayoutIds.invitationItemLayout, view, false);
        bindMapName(item, root);
        bindStatusText(item, root);
        bindPlayerNames(item, root);
        bindInvitationMode(item, root);
        SelectableItem[] subItems = item.subItems;
        if (subItems != null) {
            Runnable update = new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            };
            loadAvatarImage(subItems[0], root, ResourceIds2.leftFlag, activity, update);
            Runnable update2 = new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            };
            loadAvatarImage(subItems[1], root, ResourceIds2.rightFlag, activity, update2);
            bindPointsText(activity, subItems[0], root, ResourceIds2.leftPoints);
            bindPointsText(activity, subItems[1], root, ResourceIds2.rightPoints);
            bindRaceIcon(activity, subItems[0].width, 0, root, ResourceIds2.leftRace, "left");
            bindRaceIcon(activity, subItems[1].width, 1, root, ResourceIds2.rightRace, "right");
        }
        bindPlayerAvatars(item, root);
        View declineBtn = root.findViewById(ResourceIds2.deleteInviteButton);
        declineBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The invitation is removed locally whatever the reply holds, and the page is then
                // reloaded.
                GameApi.declineInvite(AppState.login, AppState.sessionId, item, new Sink() {
                    @Override
                    public void accept(Object x) {
                        handleResponse((JSONObject) x);
                    }

                    public void handleResponse(JSONObject resp) {
                        items.remove(item);
                        adapter.notifyDataSetChanged();
                        refreshGames();
                    }
                }, CurrentGamesScreen.this);
            }
        });
        View playBtn = root.findViewById(ResourceIds2.startGameButton);
        playBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any reply reloads the page, so the row changes only by what the server then
                // returns.
                GameApi.startInvite(AppState.login, AppState.sessionId, item, new Sink() {
                    @Override
                    public void accept(Object x) {
                        handleResponse((JSONObject) x);
                    }

                    public void handleResponse(JSONObject resp) {
                        refreshGames();
                    }
                }, CurrentGamesScreen.this);
            }
        });
        View editBtn = root.findViewById(ResourceIds2.editButton);
        // The edit button never shows in an invitation row.
        editBtn.setVisibility(View.INVISIBLE);
        return root;
    }

    /**
     * Inflates a new row and binds style, title, mode, round, chat and stake buttons, status
     * icons, the menu and both players. Any exception is printed and the partly bound row, or null
     * if inflation failed, is returned.
     */
    private View createGameView(final MapOverlay item, ViewGroup list) {

        LayoutInflater inflater;
        View root = null;
        try {
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            root = inflater.inflate(LayoutIds.gameItemLayout, list, false);
            styleFinishedRow(activity, item, root);
            bindGameTitle(item, root);
            bindModeLabel(item, root);
            bindRoundNumber(item, root);
            applyRegularFont(root);
            bindFavoriteButton(item, root);
            bindGlobalMessageButton(item, root);
            bindInfoButton(item, root);
            ImageView statusIcon = (ImageView) root.findViewById(ResourceIds2.statusIcon);
            View wonIcon = root.findViewById(ResourceIds2.statusFrame);
            getStubButton(item, root);
            bindStatusIcons(item, statusIcon, wonIcon, root);
            View menuButton = root.findViewById(ResourceIds2.menuButton);
            final MapOverlay game = item;
            menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup hands the chosen menu id to this sink, which passes it on with the
                    // row's game.
                    Sink handler = new Sink() {
                        @Override
                        public void accept(Object x) {
                            handleMenuChoice((Integer) x);
                        }

                        public void handleMenuChoice(Integer p1) {
                            onGameMenuItem(p1, game);
                        }
                    };
                    showGameMenu(game, v, handler);
                }
            });
            bindLeftPlayer(root, item);
            bindRightPlayer(root, item);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return root;
    }

    /**
     * The stake button shows only for a game with IsStakeable set and opens the bet page for its
     * id.
     */
    private void bindInfoButton(MapOverlay item, View root) {
        View infoBtn = root.findViewById(ResourceIds2.stakeButton);
        if (!item.visible) {
            infoBtn.setVisibility(View.INVISIBLE);
        } else {
            infoBtn.setVisibility(View.VISIBLE);
            final MapOverlay entry = item;
            infoBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BetInfoPage screen = new BetInfoPage(activity);
                    screen.setGameId(entry.featureId);
                    activity.pushScreen(screen);
                }
            });
        }
    }

    /**
     * Binds the row's chat button: the unread background is set only when HasUnreadMessages was
     * true, and a tap opens the game chat for this game's id.
     */
    private void bindFavoriteButton(MapOverlay item, View root) {
        View chatBtn = root.findViewById(ResourceIds2.chatButton);
        if (item.archived) {
            chatBtn.setBackgroundResource(ResourceIds.chatUnread);
        }
        final MapOverlay game = item;
        chatBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatScreen chatScreen = new ChatScreen(activity, false);
                chatScreen.setPeerId(game.featureId);
                activity.pushScreen(chatScreen);
                chatScreen.setFooterVisibility(0, false);
            }
        });
    }

    /**
     * A frozen game shows the frozen icon and skips the state checks. Won and Lost hide both
     * layout icons and show the result icon and final round marks instead.
     */
    private void bindStatusIcons(MapOverlay item, ImageView statusIcon, View wonIcon, View root) {
        if (item.dirty) {
            statusIcon.setImageResource(ResourceIds.frozenIcon);
            statusIcon.setVisibility(View.VISIBLE);
        } else {
            switch (item.state) {
                case InProgress: {
                    // An in-progress game keeps the layout's icons only when pageCount equals
                    // AppState.userId.
                    if (item.pageCount != AppState.userId) {
                        statusIcon.setVisibility(View.INVISIBLE);
                        wonIcon.setVisibility(View.INVISIBLE);
                    }
                    break;
                }
                case Won: {
                    statusIcon.setVisibility(View.INVISIBLE);
                    wonIcon.setVisibility(View.INVISIBLE);
                    bindWonIcon(item, root);
                    bindWonMarks(item, root);
                    break;
                }
                case Lost: {
                    statusIcon.setVisibility(View.INVISIBLE);
                    wonIcon.setVisibility(View.INVISIBLE);
                    bindLostIcon(item, root);
                    bindWonMarks(item, root);
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Chooses the status text. Random ranked invitations show the play indicator. One sent by
     * someone else shows the play indicator if the local player accepted, or the accept and
     * decline buttons if not. One sent by the local player shows the start button when everyone
     * accepted, else the play indicator.
     */
    private void bindStatusText(ItemGroup item, View parent) {

        boolean waiting = !item.title.equalsIgnoreCase(AppState.login);
        String descr;
        if (item.enabled && item.rank) {
            descr = activity.getString(GameResourceIds.randomRankedStatus);
            showPlayButton(parent);
        } else if (waiting) {
            if (isPlayerAccepted(item, AppState.login)) {
                descr = activity.getString(GameResourceIds.acceptedStatus);
                showPlayButton(parent);
            } else {
                descr = activity.getString(GameResourceIds.waitingForAcceptance);
                bindInvitationButtons(parent, item);
            }
        } else if (allPlayersAccepted(item.subItems)) {
            descr = activity.getString(GameResourceIds.allAcceptedStatus);
            showDismissButton(parent);
        } else {
            descr = activity.getString(GameResourceIds.waitingStatus);
            showPlayButton(parent);
        }
        TextView statusText = (TextView) parent.findViewById(ResourceIds2.invitationStatus);
        statusText.setText(descr);
        Typeface tf = activity.getBoldCondensedTypeface();
        statusText.setTypeface(tf);
    }

    private void showDismissButton(View list) {
        View border = list.findViewById(ResourceIds2.startGameButton);
        border.setVisibility(View.VISIBLE);
    }

    /**
     * A player counts as accepted only with height 1; an empty array gives true.
     */
    private boolean allPlayersAccepted(SelectableItem[] players) {
        int playerCount = players.length;
        for (int i = 0; i < playerCount; i++)
            if (players[i].height != 1) return false;
        return true;
    }

    /**
     * Uses the first player whose name matches ignoring case; if no name matches, the result is
     * false.
     */
    private boolean isPlayerAccepted(ItemGroup item, String name) {
        int numplayers = item.subItems.length;
        for (int i = 0; i < numplayers; i++) {
            if (item.subItems[i].name.equalsIgnoreCase(name)) {
                boolean f = item.subItems[i].height == 1;
                return f;
            }
        }
        return false;
    }

    /**
     * A random ranked invitation shows only the inviter on the left and null text on the right;
     * other invitations show the first two players, so subItems must hold at least two.
     */
    private void bindPlayerNames(ItemGroup item, View list) {
        String firstPlayer = item.enabled && item.rank ? item.title : item.subItems[0].name;
        String secondPlayer = item.enabled && item.rank ? null : item.subItems[1].name;
        TextView player2View = (TextView) list.findViewById(ResourceIds2.leftName);
        player2View.setText(firstPlayer);
        TextView player3View = (TextView) list.findViewById(ResourceIds2.rightName);
        player3View.setText(secondPlayer);
    }

    /**
     * Same pattern as the finished games: entries are appended in order, and a JSON error keeps
     * those already added.
     */
    private void parseActiveGames(JSONObject resp, ArrayList items, long timeAdded) {

        try {
            if (resp != null && resp.has("ActiveGames")) {
                JSONArray games = resp.getJSONArray("ActiveGames");
                int totalGames = games.length();
                for (int ig = 0; ig < totalGames; ig++) {
                    JSONObject gameObj = games.getJSONObject(ig);
                    MapOverlay gameItem = this.parseGame(gameObj, timeAdded);
                    items.add(gameItem);
                }
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * An empty or null-text map name shows the unknown-map text; label and name are joined by a
     * colon with no space.
     */
    private void bindMapName(ItemGroup item, View root) {
        TextView mapNameView = (TextView) root.findViewById(ResourceIds2.titleText);
        String str = item.description.equals("null") || item.description.length() == 0 ? activity.getString(GameResourceIds.unknownMap) : item.description;
        mapNameView.setText(activity.getString(GameResourceIds.mapLabel) + ":" + str);
        mapNameView.setTypeface(regularFont);
    }

    /**
     * Favorites get a star and a space in front of the name, and finished games get the finished
     * title colour.
     */
    private TextView bindGameTitle(MapOverlay item, View root) {
        TextView nameView = (TextView) root.findViewById(ResourceIds2.titleText);
        String mapName = item.featureName;
        String name = item.active ? "\u2605 " + mapName : mapName;
        nameView.setText(name);
        nameView.setTypeface(regularFont);
        if (item.state != GameState.InProgress) {
            nameView.setTextColor(activity.getResources().getColor(ColorIds.finishedTitle));
        }
        return nameView;
    }

    /**
     * Applies the regular font to the round caption; the number itself is styled in
     * bindRoundNumber.
     */
    private void applyRegularFont(View root) {
        TextView roundNumber = (TextView) root.findViewById(ResourceIds2.roundCaption);
        Typeface baseFont = regularFont;
        roundNumber.setTypeface(baseFont);
    }

    private void bindRoundNumber(MapOverlay item, View root) {
        TextView roundNumber = (TextView) root.findViewById(ResourceIds2.roundNumber);
        roundNumber.setText(Integer.toString(item.colorIndex));
        Typeface baseFont = regularFont;
        roundNumber.setTypeface(baseFont);
    }

    /**
     * Only one mode is shown, checked in the order arena, tournament, random, ranked, normal; a
     * ranked random game, for example, shows the random label.
     */
    private void bindModeLabel(MapOverlay item, View root) {
        TextView modeLabel = (TextView) root.findViewById(ResourceIds2.modeLabel);
        modeLabel.setVisibility(View.VISIBLE);
        if (item.getResult() != GameState.InProgress) {
            modeLabel.setTextColor(activity.getResources().getColor(ColorIds.finishedText));
        }

        if (item.selected) {
            int resId = GameResourceIds.arenaMode;
            modeLabel.setText(resId);
        } else if (item.editable) {
            int resId1 = GameResourceIds.tournamentMode;
            modeLabel.setText(resId1);
        } else if (item.locked) {
            int resId2 = GameResourceIds.randomMode;
            modeLabel.setText(resId2);
        } else if (item.hidden) {
            int resId3 = GameResourceIds.rankedMode;
            modeLabel.setText(resId3);
        } else {
            int resId4 = GameResourceIds.normalMode;
            modeLabel.setText(resId4);
        }
    }

    /**
     * Invitations check random before ranked, so a random ranked invitation shows the random
     * label.
     */
    private void bindInvitationMode(ItemGroup item, View root) {
        TextView typeLabel = (TextView) root.findViewById(ResourceIds2.modeLabel);
        typeLabel.setVisibility(View.VISIBLE);
        if (item.enabled) {
            int resId = GameResourceIds.randomMode;
            typeLabel.setText(resId);
        } else if (item.rank) {
            int resId1 = GameResourceIds.rankedMode;
            typeLabel.setText(resId1);
        } else {
            int resId2 = GameResourceIds.normalMode;
            typeLabel.setText(resId2);
        }
    }

    /**
     * Scans for the opponent whose Id equals pageCount, the player to move. With opponents A (Id
     * 5) and B (Id 9) and pageCount 9, B goes left. If no Id matches, the last opponent scanned is
     * used.
     */
    private void bindLeftPlayer(View root, MapOverlay item) {
        PlayerListItem leftOpponent = null;
        int opponentCount = item.tags.size();
        for (int i = 0; i < opponentCount; i++) {
            leftOpponent = (PlayerListItem) item.tags.get(i);
            if (leftOpponent.rankedGames == item.pageCount) {
                break;
            }
        }
        if (leftOpponent == null && item.tags != null) {
            leftOpponent = (PlayerListItem) item.tags.get(0);
        }
        // The turn label stays visible only for games in progress.
        boolean inProgress = item.state == GameState.InProgress;
        bindTurnLabel(root, inProgress, leftOpponent);
        bindRaceIcon(activity, leftOpponent.score, leftOpponent.playerId, root, ResourceIds2.leftRace, "left");
        bindOpponentName(leftOpponent.name, root, ResourceIds2.leftName, item, ResourceIds2.leftNamePanel);
        bindHeaderText(activity, leftOpponent.avatarPath, root, ResourceIds2.leftSafetyTime);
        bindPlayerRank(activity, leftOpponent, root, ResourceIds2.leftPoints, item);
        setBackgroundByStatus(leftOpponent, root, ResourceIds2.leftAvatarFrame, ResourceIds.leftFrame, ResourceIds.leftFrameLocked, ResourceIds.leftFrameSelected, ResourceIds.leftFrameSelectedLocked);
        Runnable update = new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        };
        loadAvatarImage(leftOpponent, root, ResourceIds2.leftFlag, activity, update);
        loadPlayerAvatar(leftOpponent, root, ResourceIds2.leftAvatar, activity);
    }

    /**
     * Takes the first opponent whose Id differs from pageCount, so in the example with A (Id 5), B
     * (Id 9) and pageCount 9 it is A. If every Id matches, the last one scanned is used.
     */
    private void bindRightPlayer(View root, MapOverlay item) {
        PlayerListItem rightOpponent = null;
        int opponentCount = item.tags.size();
        for (int i = 0; i < opponentCount; i++) {
            rightOpponent = (PlayerListItem) item.tags.get(i);
            if (rightOpponent.rankedGames != item.pageCount) break;
        }
        bindRaceIcon(activity, rightOpponent.score, rightOpponent.playerId, root, ResourceIds2.rightRace, "right");
        bindOpponentName(rightOpponent.name, root, ResourceIds2.rightName, item, ResourceIds2.rightNamePanel);
        bindHeaderText(activity, rightOpponent.avatarPath, root, ResourceIds2.rightSafetyTime);
        bindPlayerRank(activity, rightOpponent, root, ResourceIds2.rightPoints, item);
        setBackgroundByStatus(rightOpponent, root, ResourceIds2.rightAvatarFrame, ResourceIds.rightFrame, ResourceIds.rightFrameLocked, ResourceIds.rightFrameSelected, ResourceIds.rightFrameSelectedLocked);
        Runnable update = new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        };
        loadAvatarImage(rightOpponent, root, ResourceIds2.rightFlag, activity, update);
        loadPlayerAvatar(rightOpponent, root, ResourceIds2.rightAvatar, activity);
    }

    /**
     * In a Won game the local player's name is white on the winner panel and the other name is
     * black on the finished panel; Lost swaps them. Other states keep the layout colours. Names
     * are compared with equals, so case matters here.
     */
    private void bindOpponentName(final String name, View root, int nameId, final MapOverlay item, int panelId) {
        TextView nameView = (TextView) root.findViewById(nameId);
        nameView.setText(name);
        nameView.setTypeface(boldFont);
        View panel = root.findViewById(panelId);
        boolean isPlayer = name.equals(AppState.login);
        int textColor = 0;
        GameState state = item.state;
        if (state == GameState.Won) {
            textColor = isPlayer ? 0xFFFFFFFF : 0xFF000000;
            panel.setBackgroundResource(isPlayer ? ResourceIds.winnerPanel : ResourceIds.finishedPanel);
        } else if (state == GameState.Lost) {
            textColor = isPlayer ? 0xFF000000 : 0xFFFFFFFF;
            panel.setBackgroundResource(isPlayer ? ResourceIds.finishedPanel : ResourceIds.winnerPanel);
        }
        if (textColor != 0) {
            nameView.setTextColor(textColor);
        }
    }

    /**
     * The second player's status picks the frame for both the right and the extra avatar frame.
     */
    private void bindPlayerAvatars(ItemGroup item, View list) {
        SelectableItem[] subItems = item.subItems;
        if (subItems != null) {
            loadPlayerAvatar(subItems[0], list, ResourceIds2.leftAvatar, activity);
            loadPlayerAvatar(subItems[1], list, ResourceIds2.rightAvatar, activity);
            setBackgroundByStatus(subItems[0], list, ResourceIds2.leftAvatarFrame, ResourceIds.leftFrame, ResourceIds.leftFrameLocked, ResourceIds.leftFrameSelected, ResourceIds.leftFrameSelectedLocked);
            setBackgroundByStatus(subItems[1], list, ResourceIds2.rightAvatarFrame, ResourceIds.rightFrame, ResourceIds.rightFrameLocked, ResourceIds.rightFrameSelected, ResourceIds.rightFrameSelectedLocked);
            setBackgroundByStatus(subItems[1], list, ResourceIds2.extraAvatarFrame, ResourceIds.rightFrame, ResourceIds.rightFrameLocked, ResourceIds.rightFrameSelected, ResourceIds.rightFrameSelectedLocked);
        } else {
            // Without a player array, the local login is shown with the default bitmap, and the
            // frame flag comes from AppState.isVip.
            Bitmap bitmap = getDefaultBitmap();
            boolean offlineMode = AppState.isVip;
            loadAvatar(AppState.login, bitmap, offlineMode, list, ResourceIds2.leftAvatar, activity);
        }
    }

    // Picks one of four frame drawables from the player's selected and locked flags.
    static void setBackgroundByStatus(TextureItem player, View root, int drawableId, int resId, int freezedTurn, int availableTo, int arenaTurn) {
        // Selected and locked picks arenaTurn; selected only keeps availableTo; locked only picks
        // freezedTurn; neither picks resId.
        View avatar = root.findViewById(drawableId);
        if (player.isSelected()) {
            if (player.isLocked()) {
                availableTo = arenaTurn;
            }
        } else {
            availableTo = player.isLocked() ? freezedTurn : resId;
        }
        avatar.setBackgroundResource(availableTo);
    }

    /**
     * Only a positive count is written; zero or less leaves the layout's text and font.
     */
    private static TextView bindPointsText(MainActivity activity, TextureItem item, View root, int resId) {
        TextView rankText = (TextView) root.findViewById(resId);
        if (item.getCount() > 0) {
            rankText.setText(Integer.toString(item.getCount()));
            Typeface tfCond = activity.getCondensedTypeface();
            rankText.setTypeface(tfCond);
        }
        return rankText;
    }

    /**
     * A TimeResult of 0 shows the no-time toast and changes nothing. Otherwise the bonus is added
     * to element 0 of the SafetySeconds array, so 600 stored plus a bonus of 300 gives 900, and
     * the toast shows Left and the formatted total.
     */
    private void applyTimeBonus(final GameEntry entry) {
        final MapOverlay item = (MapOverlay) entry;
        GameApi.addTimeToReserve(item.featureId, this, new Sink() {
            @Override
            public void accept(Object x) {
                handleResponse((JSONObject) x);
            }

            public void handleResponse(JSONObject resp) {
                int bonus = resp.optInt("TimeResult");
                int seconds = resp.optInt("Left");
                if (bonus == 0) {
                    Toast.makeText(activity, GameResourceIds.noTimeAvailable, Toast.LENGTH_LONG).show();
                } else {
                    int newTime = item.rawJson.optInt(0) + bonus;
                    try {
                        item.rawJson.put(0, newTime);
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                    // When pageCount equals AppState.userId, the new total also goes to
                    // sortOrder, and the shown time is reduced by any non-positive TimeLeftSec.
                    // For example, 900 with TimeLeftSec -120 shows formatTime(780), which is
                    // "00:13".
                    if (item.pageCount == AppState.userId) {
                        item.sortOrder = newTime;
                        newTime = adjustTime(newTime, item);
                    }
                    String timeText = formatTime(newTime);
                    int templateId = GameResourceIds.timeAddedFormat;
                    String template = activity.getString(templateId, seconds, timeText);
                    Toast.makeText(activity, template, Toast.LENGTH_LONG).show();
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Field initializers run before the constructor body, so this list exists when the constructor
     * builds the adapter over it.
     */
    private ArrayList items = new ArrayList();
    /**
     * Maps a player name to a random avatar. It is shared by all instances, and the code here only
     * adds entries, so each name keeps the same avatar for as long as the class stays loaded.
     */
    private static Hashtable bitmapCache = new Hashtable();
    public static Calendar calendar = Calendar.getInstance();

    /**
     * Drops leftover seconds and does not cap hours: 3725 gives "01:02" and 90000 gives "25:00".
     */
    public static String formatTime(int totalSeconds) {
        int hours = totalSeconds / 3600;
        int minutes = totalSeconds % 3600 / 60;
        return String.format("%02d:%02d", hours, minutes);
    }

    /**
     * Loads both fonts from assets once per screen and builds the adapter that turns items into
     * rows.
     */
    public CurrentGamesScreen(final MainActivity activity) {
        super(activity);
        regularFont = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Condensed.ttf");
        boldFont = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-BoldCondensed.ttf");

        adapter = new ArrayAdapter(activity, LayoutIds.gameItemLayout, items) {
            // Games and invitations share the list but use different row layouts.
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Each call builds a new row instead of reusing convertView; an item of any other
                // type yields null.
                Object item = getItem(position);
                if (item instanceof MapOverlay) {
                    return createGameView((MapOverlay) item, parent);
                } else if (item instanceof ItemGroup) {
                    return createInvitationView((ItemGroup) item, parent);
                }
                return null;
            }
        };

    }

    /**
     * Writes text into the given view with the condensed font; the callers in this class pass the
     * opponent's avatarPath, filled from SafetyTime.
     */
    static void bindHeaderText(MainActivity activity, String text, View list, int textViewId) {
        TextView headerView = (TextView) list.findViewById(textViewId);
        headerView.setText(text);
        headerView.setTypeface(activity.getCondensedTypeface());
    }

    /**
     * Both arrays must be at least as long as the menu, since entry i of each array receives item
     * i's title and id.
     */
    static void fillMenuItems(Menu menu, String[] texts, int[] ids) {
        int count = menu.size();
        for (int i = 0; i < count; i++) {
            MenuItem item = menu.getItem(i);
            CharSequence title = item.getTitle();
            String text = title.toString();
            texts[i] = text;
            int id = item.getItemId();
            ids[i] = id;
        }

    }

    /**
     * Won and Lost games get the finished menu, every other state the in-progress one. The two
     * profile titles read the first two opponents, so at least two are required.
     */
    static PopupMenu createGameMenu(GameEntry item, View anchor, MainActivity activity) {
        PopupMenu menu = new PopupMenu(activity, anchor);
        int menuLayout = item.getResult() != GameState.Lost && item.getResult() != GameState.Won ? MenuLayouts.inProgressMenu : MenuLayouts.finishedMenu;
        menu.getMenuInflater().inflate(menuLayout, menu.getMenu());
        ArrayList opponents = item.getEntries();
        GameListScreen.setMenuTitles(activity, menu, ((PlayerListItem) opponents.get(0)).name, ((PlayerListItem) opponents.get(1)).name);
        MenuItem toggle = menu.getMenu().findItem(ResourceIds2.menuFavorite);
        if (item.isActive()) {
            int on = GameResourceIds.removeFavorite;
            toggle.setTitle(on);
        } else {
            int off = GameResourceIds.addFavorite;
            // The add-favorite text is a format string that takes this float from
            // AppState.prices at the AddFavoriteGame position.
            float threshold = AppState.prices[SearchMode.AddFavoriteGame.ordinal()];
            String addText = activity.getString(off, threshold);
            toggle.setTitle(addText);
        }
        return menu;
    }

    /**
     * The PopupMenu is used only to inflate the menu resource; its titles and ids are copied into
     * parallel arrays, and the titles are shown in a ListView inside a PopupWindow.
     */
    private void showGameMenu(final GameEntry item, View anchor, final Sink handler) {
        PopupMenu menu = createGameMenu(item, anchor, activity);
        popupWindow = createPopupWindow(anchor, activity);
        Menu regMenu = menu.getMenu();
        String[] texts = new String[regMenu.size()];
        final int[] idValues = new int[regMenu.size()];
        fillMenuItems(regMenu, texts, idValues);
        ListView listView = findPopupListView(popupWindow);
        ArrayAdapter gameMenuAdapter = new ArrayAdapter(activity, LayoutIds.menuItemLayout, texts);
        listView.setAdapter(gameMenuAdapter);
        listView.setDivider(new ColorDrawable(0xFF312C28));
        listView.setDividerHeight(1);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                // The popup closes before the action runs, so an action that opens another screen
                // or dialog does not stay under it.
                popupWindow.dismiss();
                // Positions in the popup list match indices in idValues because both come from the
                // same loop in fillMenuItems.
                Integer itemId = idValues[position];
                handler.accept(itemId);
            }
        });
        popupWindow.showAsDropDown(anchor);
    }

    static PopupWindow createPopupWindow(View root, MainActivity activity) {
        PopupWindow window = new PopupWindow(activity);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(LayoutIds.popupLayout, null);
        window.setContentView(view);
        // WRAP_CONTENT layout modes replace the absolute height and width set on the next two
        // lines, so the popup takes its content's size.
        window.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setHeight(1);
        window.setWidth(100);
        window.setOutsideTouchable(true);
        window.setFocusable(true);
        return window;
    }

    static ListView findPopupListView(PopupWindow popup) {
        View listView = popup.getContentView().findViewById(ResourceIds2.popupList);
        return (ListView) listView;
    }

    /**
     * Stores the bitmap shown back on the player, so later binds reuse it without looking up the
     * cache.
     */
    static void loadPlayerAvatar(TextureItem player, View root, int resId, MainActivity activity) {
        Bitmap bitmap = loadAvatar(player.getName(), player.getBitmap(), player.isSelected(), root, resId, activity);
        player.setBitmap(bitmap);
    }

    /**
     * With no bitmap given, a random avatar is created the first time a name is seen and reused
     * for that name later. The name must not be null then, since Hashtable rejects null keys. A
     * true flag picks the selected avatar frame.
     */
    static Bitmap loadAvatar(String name, Bitmap bitmap, boolean isOffline, View root, int resId, MainActivity activity) {
        ImageView avatarView = (ImageView) root.findViewById(resId);
        if (bitmap == null) {
            if (!bitmapCache.containsKey(name)) {
                bitmap = GlobalChatScreen.createRandomAvatar(activity);
                bitmapCache.put(name, bitmap);
            } else {
                bitmap = (Bitmap) bitmapCache.get(name);
            }
        }
        avatarView.setImageBitmap(bitmap);
        if (isOffline) {
            avatarView.setBackgroundResource(ResourceIds.avatarFrameSelected);
        } else {
            avatarView.setBackgroundResource(ResourceIds.avatarFrame);
        }
        return bitmap;
    }

    /**
     * Loads the flag for the player's tag into the view; the callers here pass a completion that
     * redraws the list.
     */
    static void loadAvatarImage(TextureItem player, View root, int imageResId, MainActivity activity, Runnable completion) {
        ImageView avatarView = (ImageView) root.findViewById(imageResId);
        String tag = player.getTag();
        FlagListAdapter.loadFlag(activity, avatarView, tag, completion);
    }

    /**
     * Finished rows get the finished background, panels and bar, centre and separator colours;
     * rows for games in progress keep the layout's styling.
     */
    static void styleFinishedRow(MainActivity activity, GameEntry item, View root) {
        if (item.getResult() != GameState.InProgress) {
            root.setBackgroundResource(ResourceIds.finishedRowBackground);
            root.findViewById(ResourceIds2.leftPanel).setBackgroundResource(ResourceIds.finishedPanel);
            root.findViewById(ResourceIds2.rightPanel).setBackgroundResource(ResourceIds.finishedPanel);
            Resources res = activity.getResources();
            int barColor1 = res.getColor(ColorIds.finishedBar1);
            int barColor2 = res.getColor(ColorIds.finishedBar2);
            int panelColor = res.getColor(ColorIds.finishedCenter);
            int roundColor = res.getColor(ColorIds.finishedSeparator);
            root.findViewById(ResourceIds2.leftBar1).setBackgroundColor(barColor1);
            root.findViewById(ResourceIds2.leftBar2).setBackgroundColor(barColor2);
            root.findViewById(ResourceIds2.rightBar1).setBackgroundColor(barColor1);
            root.findViewById(ResourceIds2.rightBar2).setBackgroundColor(barColor2);
            root.findViewById(ResourceIds2.centerPanel).setBackgroundColor(panelColor);
            root.findViewById(ResourceIds2.separator1).setBackgroundColor(roundColor);
            root.findViewById(ResourceIds2.separator2).setBackgroundColor(roundColor);
        }
    }

    /**
     * Looks up a drawable by name. For example, race 2, player index 1 and side left give
     * game_item_left_race_2_1. A name with no drawable gives id 0, and a background resource of 0
     * removes the background.
     */
    static void bindRaceIcon(MainActivity activity, int race, int playerId, View root, int resId, String side) {
        ImageView raceView = (ImageView) root.findViewById(resId);
        String resName = "game_item_" + side + "_race_" + race + "_" + playerId;
        Resources resources = activity.getResources();
        String packageName = activity.getPackageName();
        int index = resources.getIdentifier(resName, "drawable", packageName);
        raceView.setBackgroundResource(index);
    }

    /**
     * The text comes from the opponent's title, parsed from TimeLeft. Text starting with 00 or 01,
     * such as 00:45 or 01:10, turns red, while 02:00 keeps its colour.
     */
    static void bindTurnLabel(View root, boolean visible, PlayerListItem player) {
        TextView turnLabel = (TextView) root.findViewById(ResourceIds2.timeLeftLabel);
        if (player != null && player.title != null) {
            String text = player.title;
            turnLabel.setText(text);
        }
        if (!visible) {
            turnLabel.setVisibility(View.INVISIBLE);
        }
        if (player != null && player.title != null) {
            if (player.title.startsWith("00") || player.title.startsWith("01")) {
                turnLabel.setTextColor(0xFFFF3030);
            }
        }
    }

    /**
     * Sends a favorite toggle for the game's id and passes the reply to the given handler.
     */
    static void requestGameAction(GameEntry item, BaseScreen screen, Sink handler) {
        GameApi.toggleFavorite(item.getId(), handler, screen);
    }

    static void showGameStats(GameEntry item, MainActivity activity, BaseScreen screen) {

        final GameEntry game = item;

        GameApi.getGameInfo(item.getId(), new Sink() {
            @Override
            public void accept(Object o) {
                handleResponse((JSONObject) o);
            }

            // optString returns empty text for a missing Ended key, so the dash placeholder
            // appears only when Ended is JSON null or the text null.
            public void handleResponse(JSONObject response) {
                String endTime = response.optString("Ended");
                if (endTime == null || endTime.equals("null")) {
                    endTime = " - ";
                }
                String msg = activity.getString(GameResourceIds.gameStatsFormat, game.getName(),
                        response.optString("Started"),
                        endTime,
                        response.optString("ViewCount"),
                        response.optString("UniqueViewCount"));
                int titleId = GameResourceIds.statsTitle;
                String title = activity.getString(titleId);
                DialogHelper.showTextDialog(activity, msg, title, null);
            }
        }, screen);
    }

    /**
     * Writes the rank through bindPointsText and, for a finished game, uses the finished text
     * colour.
     */
    static void bindPlayerRank(MainActivity activity, PlayerListItem entry, View root, int rankResId, GameEntry item) {
        TextView rankText = bindPointsText(activity, entry, root, rankResId);
        if (item.getResult() != GameState.InProgress) {
            rankText.setTextColor(activity.getResources().getColor(ColorIds.finishedText));
        }
    }

    static void showAlert(String message, String title, MainActivity activity) {

        // The OK button's listener does nothing itself; an AlertDialog closes on its own when one
        // of its buttons is pressed.
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setTitle(title).setMessage(message).setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });
        dialog.create().show();
    }
}
