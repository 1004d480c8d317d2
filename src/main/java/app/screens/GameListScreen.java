/*
 * Shows a paged list of other players' started and finished games, fetched with
 * GameApi.getWarReport, and lets each row open a replay, chat, stake page, favorite toggle or game
 * menu. loadGames fetches the current page, and applyGames parses both arrays into GameItem
 * objects and swaps them into the games list in place, because the adapter built in the
 * constructor wraps that same list. The adapter's getView inflates a row and binds its labels,
 * icons and buttons from one GameItem. A menu tap goes from GameMenuClickListener to showGameMenu,
 * then through GameMenuCallback into handleMenuAction, which dispatches on the chosen item id.
 */
package app.screens;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.Menu;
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

import com.online.strategium.MainActivity;
import com.online.strategium.Screens.ScreenRefreshBackPanel;

import java.util.ArrayList;

import app.api.AppState;
import app.api.ColorIds;
import app.api.BitmapUtils;
import app.api.GameApi;
import app.api.GameResourceIds;
import app.api.GameState;
import app.api.LayoutIds;
import app.api.ResourceIds;
import app.api.ResourceIds2;
import app.api.Sink;
import app.api.ToastHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameListScreen extends BaseScreen {
    /**
     * Looked up again on every display, since setContentView replaces the whole view tree.
     */
    private ListView listView;
    /**
     * The adapter keeps a reference to this exact list, so it must be cleared and refilled, never
     * replaced by a new list object.
     */
    private ArrayList<GameItem> games = new ArrayList<>();
    /**
     * Built once in the constructor over games and raw-typed, so getItem results are cast back to
     * GameItem.
     */
    private ArrayAdapter adapter;

    public GameListScreen(MainActivity mainActivity) {
        super(mainActivity);
        // The Runnable becomes the row menu's refresh action, so a confirmed game action reloads
        // the current page.
        adapter = createAdapter(mainActivity, games, this,
            new Runnable() {
                @Override
                public void run() {
                    loadGames();
                }
            });
    }

    /**
     * Called after the row is bound. It shows the favorite button, paints it from
     * gameItem.favorite and attaches a FavoriteClickListener that keeps the button so the server
     * reply can repaint it.
     */
    private static void bindFavoriteButton(View root, final GameItem gameItem, final MainActivity activity, final BaseScreen screen) {
        final Button btnFav = (Button) root.findViewById(ResourceIds2.favoriteButton);
        btnFav.setVisibility(View.VISIBLE);
        btnFav.setBackgroundResource(gameItem.favorite ? ResourceIds.favoriteOn : ResourceIds.favoriteOff);
        btnFav.setOnClickListener(new FavoriteClickListener(gameItem, activity, btnFav, screen));
    }

    /**
     * Appends one GameItem per element of arr to dest, so calling it twice on the same dest
     * concatenates both arrays in order. Every field except Opponents is optional and falls back
     * to 0, false or an empty string. A missing Opponents array throws JSONException, which stops
     * the whole parse.
     */
    static void parseGames(MainActivity activity, ArrayList<GameItem> dest, JSONArray arr) throws JSONException {
        int len = arr.length();
        for (int i = 0; i < len; i++) {
            JSONObject obj = arr.getJSONObject(i);
            String map = obj.optString("Map");
            JSONArray opponents = obj.getJSONArray("Opponents");
            String winner = obj.optString("Winner");
            String rank = obj.optString("RankDiff");
            String when = obj.optString("UtcWhen");
            int gameId = obj.optInt("GameId", 0);
            int rounds = obj.optInt("Rounds", 0);
            boolean isFavorite = obj.optBoolean("IsFavorite", false);
            String toMove = obj.optString("PlayerToMove", "");
            boolean hasNewMsg = obj.optBoolean("HasNewMessages", false);
            boolean hasMessages = obj.optBoolean("HasMessages", false);
            int views = obj.optInt("Views", 0);
            int uniqueViews = obj.optInt("UniqueViews", 0);
            boolean isArena = obj.optBoolean("IsArena", false);
            boolean isStakeable = obj.optBoolean("IsStakeable", false);
            boolean isTournament = obj.optBoolean("IsTournament", false);
            boolean isRandom = obj.optBoolean("IsRandom", false);
            boolean isRanked = obj.optBoolean("IsRanked", false);
            boolean isFrozen = obj.optBoolean("IsFrozen", false);
            // Filled by CurrentGamesScreen.parseOpponentsFull. Row binding, menus and getResult
            // read this list, while the raw opponents array is only read by GameItem.toString.
            ArrayList playersFull = new ArrayList();
            CurrentGamesScreen.parseOpponentsFull(obj, playersFull);
            // Argument order must match the GameItem constructor: ranked comes before random here,
            // as it does there.
            dest.add(new GameItem(activity, map, opponents, winner, rank, when, gameId, rounds, isFavorite, toMove, hasNewMsg, hasMessages,
                    views, uniqueViews, isArena, isStakeable, isTournament, isRanked, isRandom, isFrozen, playersFull));
        }
    }

    /**
     * Builds the list adapter. items is shown in order, screen is handed to API calls and menus,
     * and onReload is passed to each row's menu as its refresh action.
     */
    static ArrayAdapter createAdapter(final MainActivity activity, ArrayList<GameItem> items, final BaseScreen screen, final Runnable onReload) {
        return new ArrayAdapter(activity, LayoutIds.listItemLayout, items) {

            // Binds the left half of a row. Unlike the right half, it also sets the turn label
            // from item.noWinner and this player.
            private void bindLeftPlayer(GameItem item, View row, PlayerListItem player, MainActivity activity) {
                CurrentGamesScreen.bindTurnLabel(row, item.noWinner, player);
                CurrentGamesScreen.bindRaceIcon(activity, player.score, player.playerId, row, ResourceIds2.leftRaceIcon, "left");
                bindPlayerName(activity, player.name, row, ResourceIds2.leftPlayerName, player, ResourceIds2.leftPlayerStatus);
                CurrentGamesScreen.bindHeaderText(activity, player.avatarPath, row, ResourceIds2.leftHeaderText);
                CurrentGamesScreen.bindPlayerRank(activity, player, row, ResourceIds2.leftPlayerRank, item);
                CurrentGamesScreen.setBackgroundByStatus(player, row, ResourceIds2.leftPlayerBackground,
                        ResourceIds.leftBackgroundPrimary, ResourceIds.leftBackgroundSecondary, ResourceIds.leftBackgroundTertiary, ResourceIds.leftBackgroundQuaternary);
                // When the avatar loader runs this callback, notifyDataSetChanged makes the list
                // rebuild its visible rows.
                CurrentGamesScreen.loadAvatarImage(player, row, ResourceIds2.leftAvatarImage, activity, new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                    }
                });
                CurrentGamesScreen.loadPlayerAvatar(player, row, ResourceIds2.leftPlayerAvatar, activity);
            }

            // Same bindings as bindLeftPlayer with the right-side view and background ids, but
            // without the turn label.
            private void bindRightPlayer(GameItem item, View row, PlayerListItem player, MainActivity activity) {
                CurrentGamesScreen.bindRaceIcon(activity, player.score, player.playerId, row, ResourceIds2.rightRaceIcon, "right");
                bindPlayerName(activity, player.name, row, ResourceIds2.rightPlayerName, player, ResourceIds2.rightPlayerStatus);
                CurrentGamesScreen.bindHeaderText(activity, player.avatarPath, row, ResourceIds2.rightHeaderText);
                CurrentGamesScreen.bindPlayerRank(activity, player, row, ResourceIds2.rightPlayerRank, item);
                CurrentGamesScreen.setBackgroundByStatus(player, row, ResourceIds2.rightPlayerBackground,
                        ResourceIds.rightBackgroundPrimary, ResourceIds.rightBackgroundSecondary, ResourceIds.rightBackgroundTertiary, ResourceIds.rightBackgroundQuaternary);
                CurrentGamesScreen.loadAvatarImage(player, row, ResourceIds2.rightAvatarImage, activity, new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                    }
                });
                CurrentGamesScreen.loadPlayerAvatar(player, row, ResourceIds2.rightPlayerAvatar, activity);
            }

            // The left player is the one matching playerToMove and is also the one whose result
            // icon is shown. If nobody matches, the first two players fill left and right.
            private void bindRow(View row, GameItem item, MainActivity activity) {
                PlayerListItem left = findLeftOpponent(item);
                PlayerListItem right = findRightOpponent(item);
                // Example: players [A, B] with playerToMove "B" give left B and right A. With
                // playerToMove "" findLeftOpponent gives null, so this fallback sets left A and
                // right B. The fallback only applies when there are at least two players.
                if (left == null && item.players.size() > 1) {
                    left = item.players.get(0);
                    right = item.players.get(1);
                }
                CurrentGamesScreen.styleFinishedRow(activity, item, row);
                bindGameName(activity, item, row);
                bindRoundsLabel(activity, item, row);
                bindStatusLabel(activity, item, row);
                bindTurnMarker(activity, item, row);
                hideFavoriteButton(item, row);
                bindChatButton(activity, item, row);
                bindStakeButton(activity, item, row);
                bindFrozenIcon(activity, item, row);
                // Draws nothing unless noWinner is false.
                bindFinishedInfo(activity, item, row, left);
                bindLeftPlayer(item, row, left, activity);
                bindRightPlayer(item, row, right, activity);
            }

            // The player whose turn it is goes on the left.
            private PlayerListItem findLeftOpponent(GameItem item) {
                int count = item.players.size();
                for (int i = 0; i < count; i++) {
                    PlayerListItem opp = item.players.get(i);
                    if (opp.name.equals(item.playerToMove)) {
                        return opp;
                    }
                }
                return null;
            }

            // Returns the first player whose name differs from playerToMove. With playerToMove "",
            // every name differs, so the first player lands here and findLeftOpponent returns null.
            private PlayerListItem findRightOpponent(GameItem item) {
                int count = item.players.size();
                for (int i = 0; i < count; i++) {
                    PlayerListItem opp = item.players.get(i);
                    if (!opp.name.equals(item.playerToMove)) {
                        return opp;
                    }
                }
                return null;
            }

            // Shows the round count in the finished-game text and makes the turn and finished
            // markers visible. It is reached only through bindFinishedInfo, so only for rows whose
            // noWinner is false.
            private void bindMoveCount(GameItem item, View row) {
                TextView roundsText = (TextView) row.findViewById(ResourceIds2.finishedRoundsText);
                roundsText.setText(Integer.toString(item.rounds));
                roundsText.setVisibility(View.VISIBLE);
                row.findViewById(ResourceIds2.turnMarker).setVisibility(View.VISIBLE);
                row.findViewById(ResourceIds2.finishedMarker).setVisibility(View.VISIBLE);
            }

            private void bindStatusLabel(MainActivity activity, GameItem item, View row) {
                TextView label = (TextView) row.findViewById(ResourceIds2.statusLabel);
                label.setVisibility(View.VISIBLE);
                // getResult reads the first player's deck, and any value other than InProgress
                // switches the label to the finished color.
                if (item.getResult() != GameState.InProgress) {
                    label.setTextColor(activity.getResources().getColor(ColorIds.finishedStatusColor));
                }
                // The first true flag wins, in the order arena, tournament, random, ranked, and a
                // game with none of them is labelled friendly. For example, arena and ranked both
                // true shows the arena label.
                if (item.arena) {
                    label.setText(GameResourceIds.labelArena);
                } else if (item.tournament) {
                    label.setText(GameResourceIds.labelTournament);
                } else if (item.random) {
                    label.setText(GameResourceIds.labelRandom);
                } else if (item.ranked) {
                    label.setText(GameResourceIds.labelRanked);
                } else {
                    label.setText(GameResourceIds.labelFriendly);
                }
            }

            // Sets the name in the bold condensed typeface and colors the status view from the
            // player's deck. Any other deck state leaves both the status background and the text
            // color as they were.
            private void bindPlayerName(MainActivity activity, String name, View row, int nameViewId, PlayerListItem player, int statusViewId) {
                TextView nameView = (TextView) row.findViewById(nameViewId);
                nameView.setText(name);
                nameView.setTypeface(activity.getBoldCondensedTypeface());
                View statusView = row.findViewById(statusViewId);
                name.equals(AppState.login);
                // Zero means no color was chosen, so the name keeps its current text color unless
                // the deck is Won (white, on the won background) or Lost (black, on the lost
                // background).
                int textColor = 0;
                if (player.deck == GameState.Won) {
                    statusView.setBackgroundResource(ResourceIds.nameWonBackground);
                    textColor = 0xFFFFFFFF;
                } else if (player.deck == GameState.Lost) {
                    statusView.setBackgroundResource(ResourceIds.nameLostBackground);
                    textColor = 0xFF000000;
                }
                if (textColor != 0) {
                    nameView.setTextColor(textColor);
                }
            }

            // Hides the placeholder and shows the result icon in its place. Any deck other than
            // Won, InProgress included, gets the lost icon.
            private void bindResultIcon(PlayerListItem player, View row) {
                row.findViewById(ResourceIds2.resultPlaceholder).setVisibility(View.INVISIBLE);
                ImageView resultIcon = (ImageView) row.findViewById(ResourceIds2.resultIcon);
                resultIcon.setVisibility(View.VISIBLE);
                resultIcon.setImageResource(player.deck == GameState.Won ? ResourceIds.resultWonIcon : ResourceIds.resultLostIcon);
            }

            private void hideFavoriteButton(GameItem item, View row) {
                row.findViewById(ResourceIds2.favoriteButton).setVisibility(View.GONE);
            }

            // Makes the turn marker visible only when noWinner is false; otherwise its visibility
            // is left unchanged.
            private void bindTurnMarker(MainActivity activity, GameItem item, View row) {
                if (!item.noWinner) {
                    TextView turnMarker = (TextView) row.findViewById(ResourceIds2.turnMarker);
                    turnMarker.setTypeface(activity.getCondensedTypeface());
                    turnMarker.setVisibility(View.VISIBLE);
                }
            }

            // Example: map "M" and id 7 display as "M (7)", or as "★ M (7)" for a favorite.
            private void bindGameName(MainActivity activity, GameItem item, View row) {
                TextView nameView = (TextView) row.findViewById(ResourceIds2.gameName);
                String displayName = item.getName();
                if (item.favorite) {
                    displayName = "\u2605 " + displayName;
                }
                nameView.setText(displayName);
                nameView.setTypeface(activity.getCondensedTypeface());
                // The finished-name color is applied only when noWinner is false.
                if (!item.noWinner) {
                    nameView.setTextColor(activity.getResources().getColor(ColorIds.finishedNameColor));
                }
            }

            // The placeholder is set invisible in both branches, so only the frozen icon's
            // visibility depends on item.frozen.
            private void bindFrozenIcon(MainActivity activity, GameItem item, View row) {
                ImageView frozenIcon = (ImageView) row.findViewById(ResourceIds2.frozenIcon);
                View placeholder = row.findViewById(ResourceIds2.frozenPlaceholder);
                if (item.frozen) {
                    frozenIcon.setImageResource(ResourceIds.frozenIcon);
                    frozenIcon.setVisibility(View.VISIBLE);
                    placeholder.setVisibility(View.INVISIBLE);
                } else {
                    frozenIcon.setVisibility(View.INVISIBLE);
                    placeholder.setVisibility(View.INVISIBLE);
                }
            }

            private void bindChatButton(MainActivity activity, GameItem item, View row) {
                View chatButton = row.findViewById(ResourceIds2.chatButton);
                // New messages take precedence over old ones. With neither flag set, the button
                // keeps its existing background.
                if (item.hasNewMessages) {
                    chatButton.setBackgroundResource(ResourceIds.chatNewMessages);
                } else if (item.hasMessages) {
                    chatButton.setBackgroundResource(ResourceIds.chatHasMessages);
                }
                // Opens a ChatScreen keyed by this game's id. The footer is hidden only after the
                // screen has been pushed.
                chatButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ChatScreen screen = new ChatScreen(activity, true);
                        screen.setPeerId(item.gameId);
                        activity.pushScreen(screen);
                        screen.setFooterVisibility(0, false);
                    }
                });
            }

            // Writes item.rounds in the condensed typeface.
            private void bindRoundsLabel(MainActivity activity, GameItem item, View row) {
                TextView rankText = (TextView) row.findViewById(ResourceIds2.roundsText);
                rankText.setText(Integer.toString(item.rounds));
                rankText.setTypeface(activity.getCondensedTypeface());
            }

            private void bindStakeButton(MainActivity activity, GameItem item, View row) {
                View stakeBtn = row.findViewById(ResourceIds2.stakeButton);
                // INVISIBLE rather than GONE keeps the button's space, so rows line up whether or
                // not a game is stakeable.
                if (!item.stakeable) {
                    stakeBtn.setVisibility(View.INVISIBLE);
                } else {
                    stakeBtn.setVisibility(View.VISIBLE);
                    // Opens a BetInfoPage for this game's id.
                    stakeBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            BetInfoPage betPage = new BetInfoPage(activity);
                            betPage.setGameId(item.gameId);
                            activity.pushScreen(betPage);
                        }
                    });
                }
            }

            private void bindFinishedInfo(MainActivity activity, GameItem item, View row, PlayerListItem player) {
                if (!item.noWinner) {
                    bindResultIcon(player, row);
                    bindMoveCount(item, row);
                }
            }

            // Inflates a new row from gameRowLayout on each call and binds it from the item at
            // pos.
            @Override
            public View getView(int pos, View convertView, ViewGroup parent) {
                View row = ((LayoutInflater) activity.getSystemService("layout_inflater"))
                        .inflate(LayoutIds.gameRowLayout, parent, false);
                GameItem item = (GameItem) getItem(pos);
                // If the inflated root is a plain TextView, it is only colored white and returned,
                // with none of the bindings below.
                if (row instanceof TextView) {
                    ((TextView) row).setTextColor(0xFFFFFFFF);
                    return row;
                }
                bindRow(row, item, activity);
                bindMenuButton(row, item, activity, screen, onReload);
                // Must run after bindRow: bindRow's hideFavoriteButton sets the button GONE, and
                // this call makes it VISIBLE again.
                bindFavoriteButton(row, item, activity, screen);
                return row;
            }
        };
    }

    // A negative in-move time is taken off the remaining safety time.
    private static String formatMoveTime(Context context, JSONObject obj) {
        // Fills safetyInfoFormat with the entry's login, the elapsed time and the remaining time,
        // both formatted by CurrentGamesScreen.formatTime.
        String login = obj.optString("Login");
        int secondsLeft = obj.optInt("SafetySeconds");
        int elapsedSeconds = obj.optInt("InsideMove");
        // Example: SafetySeconds 120 and InsideMove -30 give elapsed 0 and remaining 90.
        if (elapsedSeconds < 0) {
            secondsLeft += elapsedSeconds;
            elapsedSeconds = 0;
        }
        String elapsed = CurrentGamesScreen.formatTime(elapsedSeconds);
        String remaining = CurrentGamesScreen.formatTime(secondsLeft);
        return context.getString(GameResourceIds.safetyInfoFormat, new Object[]{login, elapsed, remaining});
    }

    /**
     * Each tap goes through GameMenuClickListener, which carries the entry, screen and refresh
     * action on to handleMenuAction.
     */
    private static void bindMenuButton(View row, GameEntry gameEntry, MainActivity activity, BaseScreen screen, Runnable refreshAction) {
        View menuBtn = row.findViewById(ResourceIds2.menuButton);
        menuBtn.setOnClickListener(new GameMenuClickListener(activity, gameEntry, screen, refreshAction));
    }

    /**
     * Performs the action for actionId and returns true when the id matches one of the handled
     * menu items, false otherwise.
     */
    public static boolean handleMenuAction(int actionId, GameEntry gameEntry, MainActivity activity, BaseScreen screen, Runnable refreshAction) {
        if (actionId == ResourceIds2.menuSafetyInfo) {
            // Requests the game's available time and shows a timed toast. The toast starts with
            // the userToMoveFormat text naming the user to move, followed by the formatMoveTime
            // text of each Safety entry, appended in array order.
            GameApi.getAvailableTime(gameEntry.getId(), new Sink() {
                @Override
                public void accept(Object o) {
                    showSafetyInfo((JSONObject) o);
                }

                public void showSafetyInfo(JSONObject json) {
                    String currentPlayer = json.optString("UserToMove");
                    JSONArray safetyList = json.optJSONArray("Safety");
                    String message = activity.getString(GameResourceIds.userToMoveFormat, new Object[]{currentPlayer});
                    int count = safetyList.length();
                    for (int i = 0; i < count; i++) {
                        JSONObject entry = safetyList.optJSONObject(i);
                        message = message + formatMoveTime(activity, entry);
                    }
                    ToastHelper.showTimedToast(activity, message, 5000L);
                }
            }, screen);
            return true;
        }
        // The two profile items open the first and second entries of getEntries by name, so the
        // second needs at least two players.
        if (actionId == ResourceIds2.menuFirstPlayerProfile) {
            ProfileScreen profileScreen = new ProfileScreen(activity);
            profileScreen.setPlayerId(((PlayerListItem) gameEntry.getEntries().get(0)).name);
            activity.pushScreen(profileScreen);
            return true;
        }
        if (actionId == ResourceIds2.menuSecondPlayerProfile) {
            ProfileScreen profileScreen2 = new ProfileScreen(activity);
            profileScreen2.setPlayerId(((PlayerListItem) gameEntry.getEntries().get(1)).name);
            activity.pushScreen(profileScreen2);
            return true;
        }
        // Copies an HTML anchor whose target and text both carry the game id, then confirms with a
        // toast.
        if (actionId == ResourceIds2.menuCopyLink) {
            BitmapUtils.copyToClipboard("<a href=\"screen://replay/" + gameEntry.getId() + "\">Game: " + gameEntry.getId() + "</a>", activity);
            BitmapUtils.showToast(activity.getString(GameResourceIds.linkLabelGame), activity);
            return true;
        }
        // Delegates to confirmGameAction, which runs refreshAction only when the server reports
        // success.
        if (actionId == ResourceIds2.menuGameAction) {
            confirmGameAction(gameEntry, activity, screen, refreshAction);
            return true;
        }
        if (actionId == ResourceIds2.menuGameStats) {
            CurrentGamesScreen.showGameStats(gameEntry, activity, screen);
            return true;
        }
        return false;
    }

    private static void removeMenuItem(PopupMenu popup, int itemId) {
        popup.getMenu().removeItem(itemId);
    }

    /**
     * Binds the back and refresh buttons of the panel in the activity's current layout, so it must
     * run after setContentView in display. Back pops one screen, and refresh reloads the current
     * page.
     */
    private void setupPanelListeners() {
        ScreenRefreshBackPanel panel = (ScreenRefreshBackPanel) activity.findViewById(ResourceIds2.refreshBackPanel);
        panel.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.popScreens(1);
            }
        });
        panel.setRefreshListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadGames();
            }
        });
    }

    /**
     * Builds the game's PopupMenu only as a source of items and removes the two own-game entries.
     * The remaining titles are then shown in a ListView inside a separate PopupWindow anchored to
     * anchorView.
     */
    static void showGameMenu(final MainActivity activity, GameEntry gameEntry, View anchorView, final Sink sink) {
        final PopupMenu popup = CurrentGamesScreen.createGameMenu(gameEntry, anchorView, activity);
        removeMenuItem(popup, ResourceIds2.menuOwnGamePrimary);
        removeMenuItem(popup, ResourceIds2.menuOwnGameSecondary);
        PopupWindow popupWindow = CurrentGamesScreen.createPopupWindow(anchorView, activity);
        Menu menu = popup.getMenu();
        // labels and ids are parallel arrays sized after the removals, so a list position picks
        // both the title shown and the id sent.
        String[] labels = new String[menu.size()];
        int[] ids = new int[menu.size()];
        CurrentGamesScreen.fillMenuItems(menu, labels, ids);
        ListView listView = CurrentGamesScreen.findPopupListView(popupWindow);
        listView.setAdapter(new ArrayAdapter(activity, LayoutIds.menuItemLayout, labels));
        // One-pixel divider in a fixed color.
        listView.setDivider(new ColorDrawable(-13554648));
        listView.setDividerHeight(1);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                popupWindow.dismiss();
                // The popup is dismissed before the chosen id is passed on, autoboxed to the
                // Integer that GameMenuCallback casts back.
                sink.accept(ids[position]);
            }
        });
        popupWindow.showAsDropDown(anchorView);
    }

    /**
     * Sends the game action through CurrentGamesScreen.requestGameAction. A reply with Success
     * true runs onDone; anything else shows the generic error toast.
     */
    public static void confirmGameAction(GameEntry gameEntry, final MainActivity activity, BaseScreen screen, final Runnable onDone) {
        CurrentGamesScreen.requestGameAction(gameEntry, screen, new Sink() {
            @Override
            public void accept(Object o) {
                handleResult((JSONObject) o);
            }

            public void handleResult(JSONObject json) {
                boolean success = json.optBoolean("Success");
                if (!success) {
                    BitmapUtils.showToast(activity.getString(GameResourceIds.errorMessage), activity);
                } else {
                    onDone.run();
                }
            }
        });
    }

    /**
     * Titles both profile items with menuTitleFormat, filled with the given player names.
     */
    public static void setMenuTitles(MainActivity activity, PopupMenu popup, String player1, String player2) {
        String title1 = activity.getString(GameResourceIds.menuTitleFormat, new Object[]{player1});
        String title2 = activity.getString(GameResourceIds.menuTitleFormat, new Object[]{player2});
        popup.getMenu().findItem(ResourceIds2.menuFirstPlayerProfile).setTitle(title1);
        popup.getMenu().findItem(ResourceIds2.menuSecondPlayerProfile).setTitle(title2);
    }

    @Override
    public void display(boolean restored) {
        // setContentView replaces the view tree, so the panel listeners, paging and list adapter
        // are attached again after it on every display.
        activity.setContentView(LayoutIds.gameListLayout);
        setupPanelListeners();
        setupPaging();
        listView = (ListView) activity.findViewById(ResourceIds2.gameList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                int gameId = ((GameItem) adapter.getItem(position)).gameId;
                BaseScreen screen = activity.getCurrentScreen();
                // Fetches the last-move replay for the tapped game using this user's login and
                // session, with -1 and true as fixed arguments, then shows a ReplayScreen built
                // from the reply.
                GameApi.getLastMoveReplay(AppState.login, AppState.sessionId, -1, gameId, true, new Sink() {
                    @Override
                    public void accept(Object o) {
                        showReplay((JSONObject) o);
                    }

                    public void showReplay(JSONObject json) {
                        ReplayScreen replayScreen = new ReplayScreen(activity, json, true);
                        activity.showScreen(replayScreen, true);
                    }
                }, screen);
            }
        });
        pager.setPageInfo(pageIndex, pageCount);
        // Only an empty list triggers a fetch, so returning to this screen reuses the games
        // already loaded. The refresh button and page changes reload explicitly.
        if (games.size() == 0) {
            loadGames();
        }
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

    /**
     * Any page change reloads from the server for the new page index.
     */
    @Override
    protected void onPageChanged() {
        loadGames();
    }

    /**
     * Requests the page given by pager.getPageIndex. applyGames updates the list before
     * runPendingAction runs.
     */
    protected void loadGames() {
        GameApi.getWarReport(pager.getPageIndex(), new Sink() {
            @Override
            public void accept(Object o) {
                handleResponse((JSONObject) o);
            }

            public void handleResponse(JSONObject json) {
                applyGames(json);
                runPendingAction();
            }
        }, this);
    }

    /**
     * Rebuilds the list from a war-report reply, parsing started games first and then finished
     * ones into a temporary list. That list replaces games only after both arrays parse, so a
     * JSONException leaves the old rows and skips the redraw. A null reply empties the list.
     */
    protected void applyGames(JSONObject json) {
        try {
            if (json != null) {
                ChatMessage.resetCalendar();
                ArrayList newGames = new ArrayList();
                if (json.has("OtherStartedGames") && json.getString("OtherStartedGames") != "null") {
                    JSONArray startedGames = json.getJSONArray("OtherStartedGames");
                    parseGames(activity, newGames, startedGames);
                }
                if (json.has("OtherFinishedGames") && json.getString("OtherFinishedGames") != "null") {
                    JSONArray finishedGames = json.getJSONArray("OtherFinishedGames");
                    parseGames(activity, newGames, finishedGames);
                }
                // Clear plus addAll keep the list object that the adapter wraps.
                games.clear();
                games.addAll(newGames);
                // Paging is applied only for a non-null reply.
                applyPaging(json);
            } else {
                games.clear();
            }
            adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * One list row. It holds the display fields parsed from the server, plus players, the full
     * player entries that binding and menus read.
     */
    static class GameItem implements GameEntry {
        /**
         * Set once in the constructor from winner. Rows use it to decide whether the result icon,
         * move count, turn marker and finished name color are drawn.
         */
        public final boolean noWinner;
        public ArrayList<PlayerListItem> players;
        String map;
        JSONArray opponents;
        String winner;
        String rankDiff;
        String utcWhen;
        public int gameId;
        int rounds;
        public boolean favorite;
        private MainActivity activity;
        private String playerToMove;
        public boolean hasNewMessages;
        public boolean hasMessages;
        public int views;
        public int uniqueViews;
        private boolean arena;
        public boolean stakeable;
        public boolean tournament;
        private final boolean ranked;
        private final boolean random;
        private final boolean frozen;

        public GameItem(MainActivity activity, String map, JSONArray opponents, String winner, String rankDiff,
                        String utcWhen, int gameId, int rounds, boolean favorite, String playerToMove, boolean hasNewMessages, boolean hasMessages,
                        int views, int uniqueViews, boolean arena, boolean stakeable, boolean tournament, boolean ranked,
                        boolean random, boolean frozen, ArrayList<PlayerListItem> players) {
            this.players = new ArrayList();
            this.map = map;
            this.opponents = opponents;
            this.winner = winner;
            this.rankDiff = rankDiff;
            this.utcWhen = utcWhen;
            this.gameId = gameId;
            this.rounds = rounds;
            this.favorite = favorite;
            this.activity = activity;
            this.playerToMove = playerToMove;
            this.hasNewMessages = hasNewMessages;
            this.hasMessages = hasMessages;
            this.views = views;
            this.uniqueViews = uniqueViews;
            this.arena = arena;
            this.stakeable = stakeable;
            this.tournament = tournament;
            this.ranked = ranked;
            this.random = random;
            this.frozen = frozen;
            this.noWinner = winner == null || winner == "null";
            this.players = players;
        }

        @Override
        public ArrayList getEntries() {
            return this.players;
        }

        @Override
        public boolean isActive() {
            // isActive reports the favorite flag.
            return favorite;
        }

        @Override
        public GameState getResult() {
            // Reads the first player's deck, so it needs a non-empty players list.
            return this.players.get(0).deck;
        }

        @Override
        public int getId() {
            return this.gameId;
        }

        @Override
        public String getName() {
            return this.map + " (" + this.gameId + ")";
        }

        /**
         * Builds a one-line summary of the game. Any exception, such as a missing opponent or a
         * null winner, is swallowed and yields an empty string.
         */
        @Override
        public String toString() {
            String title = "";
            try {
                String resultText = this.winner;
                String loser;
                String opponentName;
                // The loser is the first opponent unless the winner equals it, in which case it is
                // the second.
                if (this.winner.equals(this.opponents.getString(0))) {
                    loser = this.opponents.getString(1);
                } else {
                    loser = this.opponents.getString(0);
                }
                // With a real winner, the result format gets winner, loser, map, rank difference
                // and rounds. Otherwise the alternate format gets the first opponent, the loser
                // value, map, rank difference, rounds and the player to move.
                if (!this.winner.equals("null") && this.winner != null && this.winner.length() != 0) {
                    opponentName = String.format(this.activity.getString(GameResourceIds.gameTitleFormat), new Object[]{resultText, loser, this.map, this.rankDiff, Integer.valueOf(this.rounds)});
                } else {
                    String player1 = this.opponents.getString(0);
                    opponentName = String.format(this.activity.getString(GameResourceIds.gameTitleFormatAlt), new Object[]{player1, loser, this.map, this.rankDiff, Integer.valueOf(this.rounds), this.playerToMove});
                }
                String resultText2 = opponentName;
                // A single trailing newline from the format string is dropped before the date and
                // id are appended.
                if (resultText2.endsWith("\n")) {
                    resultText2 = resultText2.substring(0, resultText2.length() - 1);
                }
                // Tournament replaces the arena suffix when both are set, and with neither the
                // suffix is empty. Example: text T, date D, id 7 and tournament give "T (D, #7, "
                // followed by the tournament label and ")".
                String suffix = this.arena ? ", " + this.activity.getResources().getString(GameResourceIds.labelArenaShort) : "";
                if (this.tournament) {
                    suffix = ", " + this.activity.getResources().getString(GameResourceIds.labelTournament);
                }
                title = resultText2 + " (" + GlobalChatScreen.formatDate(this.utcWhen) + ", #" + this.gameId + suffix + ")";
            } catch (Exception e) {
            }
            return title;
        }
    }
}
