/*
 * Shows one page of the leaderboard in a list and lets the user page through it, change the sort
 * order or pick a player to scroll to. display builds the view, wires the back, refresh, paging,
 * title and sort controls, then calls reloadPage, which runs loadRanking with no player.
 * loadRanking releases row avatars, asks GameApi for page pageIndex2 in sortOrder, and on a reply
 * swaps the parsed LeaderboardPlayer rows into items, refreshes the adapter and scrolls, then
 * applyPaging copies the page fields back from the reply. The adapter's getView draws each row
 * from items, tiering colors and backgrounds by the server position.
 */
package app.screens;

import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.online.strategium.MainActivity;
import com.online.strategium.Screens.PagingControl;
import com.online.strategium.Screens.ScreenRefreshBackPanel;
import com.online.strategium.Screens.ScreenTitlePanel;

import java.util.ArrayList;
import java.util.Date;

import app.api.AppState;
import app.api.BitmapPool;
import app.api.GameApi;
import app.api.GameResourceIds;
import app.api.LayoutIds;
import app.api.ResourceIds;
import app.api.ResourceIds2;
import app.api.Sink;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RankingScreen extends BaseScreen {

    public RankingScreen(MainActivity activity) {
        super(activity);

        // Rows use the ranking row layout. Each row shows the data of one LeaderboardPlayer from
        // items.
        adapter = new ArrayAdapter(activity, LayoutIds.rankingRowLayout, ResourceIds2.loginText, items) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // ArrayAdapter inflates or reuses the row layout and puts the item's toString text
                // into loginText; the lines below then overwrite the row's fields.
                View v = super.getView(position, convertView, parent);
                // A row whose root is a plain TextView has none of the child views used below, so
                // it only gets white text.
                if (v instanceof TextView) {
                    ((TextView) v).setTextColor(0xFFFFFFFF);
                    return v;
                }
                // The cast holds because loadRanking fills items only with LeaderboardPlayer
                // objects.
                LeaderboardPlayer player = (LeaderboardPlayer) getItem(position);
                TextView scoreTextView = ((TextView) v.findViewById(ResourceIds2.scoreText));
                scoreTextView.setText(Integer.toString(player.points));
                scoreTextView.setTypeface(RankingScreen.this.activity.getCondensedTypeface());

                TextView loginTextView = ((TextView) v.findViewById(ResourceIds2.loginText));
                loginTextView.setText(player.login);
                loginTextView.setTypeface(RankingScreen.this.activity.getBoldCondensedTypeface());

                // Offset of the page's first row, e.g. page 2 with pageSize 20 gives 40; both
                // values come from the last reply through applyPaging.
                int itemRank = pageIndex2 * pageSize;
                bindRank(position, v, itemRank, player);

                // The callback passed here redraws the list through notifyDataSetChanged, so rows
                // are bound again.
                CurrentGamesScreen.loadAvatarImage(player, v, ResourceIds2.avatarImage, RankingScreen.this.activity, new Runnable() {
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }});
                CurrentGamesScreen.loadPlayerAvatar(player, v, ResourceIds2.playerAvatar, RankingScreen.this.activity);

                CurrentGamesScreen.setBackgroundByStatus(player, v, ResourceIds2.statusBackground,
                        ResourceIds.statusDrawableFirst,
                        ResourceIds.statusDrawableSecond,
                        ResourceIds.statusDrawableThird,
                        ResourceIds.statusDrawableFourth);
                bindStats(player, v);
                // The tiers follow the zero-based server position, so they match bindRank's shown
                // rank: position 2 is rank 3 and still top tier, position 9 is rank 10 and second
                // tier.
                applyRowBackground(player.position, v);
                setVerifiedVisibility(player.position, v, player);

                return v;
            }
        };
    }

    /**
     * champion is a Boolean object, so booleanValue needs it non-null; INVISIBLE keeps the icon's
     * space, so rows line up whether or not it shows.
     */
    public void setVerifiedVisibility(int itemRank, View v, LeaderboardPlayer item) {
        View verifiedImageView = v.findViewById(ResourceIds2.verifiedIcon);
        verifiedImageView.setVisibility(item.champion.booleanValue() ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Zero-based page index, sent with each request and then overwritten by the reply's PageIndex;
     * the paging buttons change it before reloading.
     */
    private int pageIndex2;
    /**
     * Page count from the last reply; next-page stops at pageCount3 - 1.
     */
    private int pageCount3;
    private int pageSize;

    private ListView listView;
    private PagingControl pagingControl;
    /**
     * Backing list of the adapter; loadRanking replaces its contents, and the row click handler
     * reads it by list position.
     */
    protected ArrayList items = new ArrayList();
    protected ArrayAdapter adapter;

    /**
     * The order matters: handleSortSelection maps menu item n to values()[n - 1], and
     * createPopupMenu adds the sort labels in this same order after the pick-player item, e.g.
     * item 3 gives PublicRecords.
     */
    public enum SortOrder {
        Rank,
        WinPercent,
        PublicRecords,
        Coins,
        Battles,
        LastOnline,
        Flag,
        Alphabet,
        Age
    }

    /**
     * Sent with every request and kept across page changes and refreshes; only the sort menu
     * changes it.
     */
    private SortOrder sortOrder = SortOrder.Rank;
    /**
     * A picker that was confirmed on dismissal; display shows it again on the next visit and then
     * clears it.
     */
    private PlayerPickerPopup pendingPopup;

    public void loadRanking(UserProfile player) {
        // Avatars of the current rows are released before those rows are replaced.
        recycleBitmaps();

        // The id is both sent with the request and matched against each returned row; with no
        // player it is -1.
        int playerId2 = (player != null) ? player.id : -1 ;

        GameApi.getRankingList(AppState.login, AppState.sessionId, pageIndex2, sortOrder, playerId2, new Sink() {

            public void accept(Object data) {
                handleResponse((JSONObject)data);
            }

            public void handleResponse(JSONObject resultMessage) {

                // A null reply or one without RankingList changes nothing: list, paging fields and
                // pending action stay as they were.
                if (resultMessage != null && resultMessage.has("RankingList")) {
                    try {
                        JSONArray rankingList = resultMessage.getJSONArray("RankingList");
                        ArrayList playerProfileList = new ArrayList();
                        int count = rankingList.length();
                        int pickIndex = 0;
                        // getString, getInt, getBoolean and getDouble throw JSONException on a
                        // missing key, which aborts the whole parse, so items keep the old page;
                        // IsOnline uses optBoolean and is false when absent.
                        for (int i = 0; i < count; ++i) {
                            JSONObject jsonObject3 = rankingList.getJSONObject(i);
                            LeaderboardPlayer player = new LeaderboardPlayer(
                                    jsonObject3.getString("Login"),
                                    jsonObject3.getInt("Points"),
                                    jsonObject3.getString("Flag"),
                                    jsonObject3.getString("Avatar"),
                                    jsonObject3.getBoolean("IsVip"),
                                    jsonObject3.getBoolean("IsChamp"),
                                    jsonObject3.getInt("RankedGames"),
                                    jsonObject3.getDouble("WonPercent"),
                                    jsonObject3.getInt("Position"),
                                    jsonObject3.getInt("Id"),
                                    jsonObject3.optBoolean("IsOnline"));
                            playerProfileList.add(player);
                            // The last matching row wins; with no match pickIndex stays 0, the top
                            // of the page.
                            if(player.playerId == playerId2) {
                                pickIndex = i;
                            }
                        }
                        // The rows are swapped only after the whole page parsed, so the list never
                        // shows half a page.
                        items.clear();
                        items.addAll(playerProfileList);
                        adapter.notifyDataSetChanged();
                        // Jumping to the top first makes the smooth scroll start at row 0, e.g. a
                        // picked player at index 12 scrolls down from row 0 to row 12.
                        listView.setSelection(0);
                        listView.smoothScrollToPosition(pickIndex);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // This runs outside the try, so the page fields update from the reply even
                    // when the rows failed to parse.
                    applyPaging(resultMessage);
                    runPendingAction();
                }
            }}, this);
    }

    /**
     * The shown rank is the zero-based server position plus one: position 0 shows 1, position 9
     * shows 10, position 50 shows 51. Ranks 1–3, 4–10, 11–50 and above 50 each get their own ARGB
     * text color.
     */
    public void bindRank(int position, View v, int itemRank, LeaderboardPlayer item) {
        TextView rankTV = (TextView) v.findViewById(ResourceIds2.rankText);
        int r = item.position + 1;
        rankTV.setText(Integer.toString(r));
        rankTV.setTypeface(this.activity.getBoldCondensedTypeface());
        if(r <= 3) {
            rankTV.setTextColor(0xFF623919);
        } else if(r <= 10) {
            rankTV.setTextColor(0xFF3C3C3C);
        } else if(r <= 50) {
            rankTV.setTextColor(0xFF4E2E2E);
        } else {
            rankTV.setTextColor(0xFFC6BFBA);
        }
    }

    public void setupBackPanel() {
        // Back leaves this screen by popping one screen; refresh requests the current page again
        // with the current sort and no picked player.
        ScreenRefreshBackPanel backPanel = (ScreenRefreshBackPanel) this.activity.findViewById(ResourceIds2.refreshBackPanel);
        backPanel.setBackClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                activity.popScreens(1);
            }});
        backPanel.setRefreshListener(new View.OnClickListener() {
            public void onClick(View v) {
                reloadPage();
            }});
    }

    @Override
    public void applyPaging(JSONObject resultMessage) {
        // optInt gives 0 for a missing key, so a reply without PageCount disables both paging
        // buttons until a later reply.
        pageIndex2 = resultMessage.optInt("PageIndex");
        pageCount3 = resultMessage.optInt("PageCount");
        pageSize = resultMessage.optInt("PageSize");
        pagingControl.setPageInfo(pageIndex2, pageCount3);
    }

    public void setupRankingPaging() {
        pagingControl = (PagingControl) activity.findViewById(ResourceIds2.pagingControl);
        pagingControl.setNextPageClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // With pageCount3 of 5 the pages are 0 to 4; the index changes before reloadPage
                // so the request asks for the new page.
                if(pageIndex2 < pageCount3 - 1) {
                    pageIndex2 += 1;
                    reloadPage();
                }
            }});
        pagingControl.setPrevPageClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(pageIndex2 > 0) {
                    pageIndex2 -= 1;
                    reloadPage();
                }
            }});
    }

    @Override
    public void display(boolean pop) {
        // The layout must be set before any findViewById; the reply handler in loadRanking uses
        // listView and pagingControl, so they are wired here before reloadPage.
        activity.setContentView(LayoutIds.rankingLayout);
        listView = (ListView) activity.findViewById(ResourceIds2.rankingList);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                LeaderboardPlayer player = (LeaderboardPlayer) items.get(position);
                PlayerPopup popup = new PlayerPopup(null, activity, null);
                popup.hideViews(ResourceIds2.popupHiddenOptionFirst,
                        ResourceIds2.popupHiddenOptionSecond,
                        ResourceIds2.popupHiddenOptionThird);
                // Other players' rows hide the own-player options; the user's own row hides the
                // other-player option.
                if(!player.login.equals(AppState.login)) {
                    popup.hideViews(ResourceIds2.popupOwnOptionFirst,
                            ResourceIds2.popupOwnOptionSecond);
                } else {
                    popup.hideViews(ResourceIds2.popupOtherPlayerOption);
                }
                popup.setWindowLayoutMode(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
                popup.setHeight(1);
                popup.setWidth(1);
                // The popup's show takes a ChatMessage, so one is built from the row's fields with
                // the current time and empty text.
                popup.show(new ChatMessage(
                        player.login,
                        player.isLocked(),
                        player.flag,
                        new Date(),
                        "",
                        player.avatarUrl,
                        player.vip,
                        false,
                        player.playerId,
                        -1), player.avatarBitmap, 0, 0);
            }
        });
        listView.setAdapter(adapter);

        setupBackPanel();
        setupRankingPaging();
        setupTitlePanel();
        setupSortButton();

        // Runs on each display, so returning to the screen refetches the kept page and sort order.
        reloadPage();

        // A picker confirmed on an earlier visit is shown once more here and then dropped.
        if(pendingPopup != null) {
            pendingPopup.showAt(0, 0);
            pendingPopup = null;
        }
    }

    private void setupSortButton() {
        Button sortButton = (Button) activity.findViewById(ResourceIds2.sortButton);
        sortButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                showSortMenu(v, new Sink() {

                    public void accept(Object data) {
                        handleSortSelection((Integer) data);
                    }

                    // item 0 opens the player picker, the others map to the sort orders in turn
                    public void handleSortSelection(Integer which) {
                        if(which > 0) {
                            // E.g. item 1 gives values()[0], Rank; a new order starts again at
                            // page 0.
                            sortOrder = SortOrder.values()[which - 1];
                            pageIndex2 = 0;
                            reloadPage();
                        } else {
                            showSortPopup();
                        }
                    }});
            }});
    }

    private void setupTitlePanel() {
        ScreenTitlePanel titlePanel = (ScreenTitlePanel) activity.findViewById(ResourceIds2.titlePanel);
        titlePanel.setTitleFromResource(GameResourceIds.rankingTitle, false);
        titlePanel.hideIcon();
    }

    /**
     * Item 0 is the player picker; handleSortSelection expects the sort labels to follow in
     * SortOrder order, so adding or moving an item here shifts every sort choice.
     */
    private PopupMenu createPopupMenu(View v) {
        PopupMenu popup = new PopupMenu(activity, v);
        Menu menu = popup.getMenu();
        menu.add(GameResourceIds.sortMenuPickPlayer);
        menu.add(GameResourceIds.sortByRank);
        menu.add(GameResourceIds.sortByWinPercent);
        menu.add(GameResourceIds.sortByPublicRecords);
        menu.add(GameResourceIds.sortByCoins);
        menu.add(GameResourceIds.sortByBattles);
        menu.add(GameResourceIds.sortByLastOnline);
        menu.add(GameResourceIds.sortByFlag);
        menu.add(GameResourceIds.sortByAlphabet);
        menu.add(GameResourceIds.sortByAge);
        return popup;
    }

    private void showSortMenu(View v, Sink callback) {
        GlobalChatScreen.showPopupMenu(v, callback, createPopupMenu(v), activity);
    }

    /**
     * Shows a friends-only player picker. If it was confirmed on dismissal, it is kept in
     * pendingPopup for the next display; otherwise the ranking reloads around the selected player,
     * and loadRanking treats null as no player.
     */
    private void showSortPopup() {
        final PlayerPickerPopup popup = new PlayerPickerPopup(activity, this, true);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                if(popup.isConfirmed()) {
                    pendingPopup = popup;
                } else {
                    loadRanking(popup.getSelectedPlayer());
                }
            }});
        popup.setFriendsOnly(true);
        popup.showAt(0, 0);
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public boolean allowsBack() {
        return true;
    }

    /**
     * Bitmaps that CurrentGamesScreen.isCached reports are left alone; the others go back to
     * BitmapPool and the field is nulled so a later pass does not release them twice.
     */
    protected void recycleBitmaps() {
        if(adapter != null && adapter.getCount() > 0) {
            for(int i = 0; i < adapter.getCount(); ++i) {
                LeaderboardPlayer item = (LeaderboardPlayer) adapter.getItem(i);
                if(item.avatarBitmap != null && !CurrentGamesScreen.isCached(item.avatarBitmap)) {
                    BitmapPool.release(item.avatarBitmap);
                    item.avatarBitmap = null;
                }
            }
        }
    }

    /**
     * Keeps the current page and sort order and picks no player.
     */
    public void reloadPage() {
        loadRanking(null);
    }

    /**
     * wonPercent is a fraction: 0.573 becomes 57.3, rounds to 57 and shows as "57%". The null
     * checks let row layouts without these views pass through.
     */
    public void bindStats(LeaderboardPlayer profile, View v) {
        TextView winPercentTV = (TextView) v.findViewById(ResourceIds2.winPercentText);
        if (winPercentTV != null) {
            winPercentTV.setText(Integer.toString((int) Math.round(profile.wonPercent * 100.0d)) + "%");
            winPercentTV.setTypeface(this.activity.getCondensedTypeface());
        }
        TextView gamesTV = (TextView) v.findViewById(ResourceIds2.rankedGamesText);
        if (gamesTV != null) {
            gamesTV.setText(Integer.toString(profile.rankedGames));
            gamesTV.setTypeface(this.activity.getCondensedTypeface());
        }
    }

    /**
     * Tiers by zero-based server position: 0–2 top three, 3–9 top ten, 10–49 top fifty, 50 and up
     * the rest; e.g. position 10 is in the top-fifty tier.
     */
    public void applyRowBackground(int itemPosition, View v) {
        View avatarFrame = v.findViewById(ResourceIds2.avatarFrame);
        if(itemPosition <= 2) {
            v.setBackgroundResource(ResourceIds.rowBackgroundTop3);
            avatarFrame.setBackgroundResource(ResourceIds.avatarFrameTop3);
        } else if(itemPosition > 2 && itemPosition < 10) {
            v.setBackgroundResource(ResourceIds.rowBackgroundTop10);
            avatarFrame.setBackgroundResource(ResourceIds.avatarFrameTop10);
        } else if(itemPosition >= 10 && itemPosition < 50) {
            v.setBackgroundResource(ResourceIds.rowBackgroundTop50);
            avatarFrame.setBackgroundResource(ResourceIds.avatarFrameTop50);
        } else if(itemPosition >= 50) {
            v.setBackgroundResource(ResourceIds.rowBackgroundRest);
            avatarFrame.setBackgroundResource(ResourceIds.avatarFrameRest);
        }
    }

}
