/*
 * Drives the app's list screens end to end against the test server: ranking, online players, the
 * war report, the replay library, the arena, the news digest and tournaments. Each test seeds
 * accounts and games on the server, logs in as alice, taps a main-menu entry, and then polls with
 * idleUntil until the list holds the expected number of rows before it reads row texts or taps
 * rows, links and menus. Rows are read by binding a fresh view from the adapter instead of using
 * the ListView's laid-out children, so any position can be inspected at once. Popup lists are
 * reached through the newest popup window, and only while it shows.
 */
package com.online.strategium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;


import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import app.api.GameResourceIds;
import app.api.ResourceIds;
import app.api.ResourceIds2;
import app.screens.BetInfoPage;
import app.screens.ChatScreen;
import app.screens.GameListScreen;
import app.screens.GameSearchScreen;
import app.screens.MainMenuScreen;
import app.screens.MessageScreen;
import app.screens.NewsScreen;
import app.screens.OnlinePlayersScreen;
import app.screens.PlayerPopup;
import app.screens.ProfileScreen;
import app.screens.RankingScreen;
import app.screens.ReplayScreen;
import app.screens.RoundDetailScreen;
import app.screens.RoundListScreen;
import app.screens.TournamentListScreen;

import server.Command;

public class ListsJobTest extends AppTestBase {

    /**
     * 24 players, two pages; player32 beat player31 in a ranked game and leads. The sort popup's
     * item 0 picks a player (those who have played) and the ranking turns to their page.
     */
    @Test
    public void rankingTiersFocusPagingAndPlayerMenu() throws Exception {
        // Twenty-one filler accounts, player10 to player30. Together with player31 and player32,
        // they are enough to fill the 20-row first page the ranking waits for and spill onto a
        // second page.
        for (int i = 10; i < 31; i++) {
            player("player" + i);
        }
        // player31 surrenders the game, so player32 gets the one win that puts it in first place.
        int won = game("player31", "player32");
        server.call(Command.Surrender, "player31", sessions.get("player31"), new JSONObject().put("GameId", won));
        logIn("alice");
        click(ResourceIds2.resourceIdH);
        // Checking the row count as well as the screen type keeps the test from reading the list
        // before the server's reply has filled it.
        idleUntil("the ranking", () -> screen() instanceof RankingScreen && list(ResourceIds2.rankingList).getCount() == 20);
        ListView list = list(ResourceIds2.rankingList);
        // The top row joins rank, login, win percentage and ranked games: rank 1, player32, 100%
        // from one win in one game, and 1 game.
        assertEquals("1 player32 100% 1", rowText(list, 0, ResourceIds2.rankText) + " " + rowText(list, 0, ResourceIds2.loginText)
                + " " + rowText(list, 0, ResourceIds2.winPercentText) + " " + rowText(list, 0, ResourceIds2.rankedGamesText));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(ResourceIds2.verifiedIcon).getVisibility());
        // rankColour takes a zero-based row position. Row 2 has one colour, rows 3 and 9 share
        // another, and row 10 has a third, so both sides of each band boundary are checked.
        assertEquals(0xFF623919, rankColour(2));
        assertEquals(0xFF3C3C3C, rankColour(3));
        assertEquals(0xFF3C3C3C, rankColour(9));
        assertEquals(0xFF4E2E2E, rankColour(10));
        // Page info reads "current / total".
        assertEquals("1 / 2", text(ResourceIds2.pageInfoText));

        // Item 0 of the sort popup opens a second popup of players. Only player31 and player32
        // have played, hence the wait for exactly 2 entries.
        click(ResourceIds2.sortButton);
        clickRow((ListView) popupView(ResourceIds2.popupList), 0);
        idleUntil("the player picker", () -> popupView(ResourceIds2.listItems) != null
                && ((ListView) popupView(ResourceIds2.listItems)).getCount() == 2);
        // After the first picked entry is chosen, the ranking turns to page 2, where player31, the
        // loser, sits at row 3.
        clickRow((ListView) popupView(ResourceIds2.listItems), 0);
        idleUntil("the focused page", () -> text(ResourceIds2.pageInfoText).equals("2 / 2"));
        assertEquals("player31", rowText(list(ResourceIds2.rankingList), 3, ResourceIds2.loginText));

        // On page 1 again, tapping an ordinary row opens a PlayerPopup for that player.
        click(ResourceIds2.prevPageButton);
        idleUntil("the first page", () -> text(ResourceIds2.pageInfoText).equals("1 / 2"));
        clickRow(list(ResourceIds2.rankingList), 1);
        assertTrue(popup() instanceof PlayerPopup);
    }

    @Test
    public void onlinePlayersAreThoseWithALiveSession() throws Exception {
        // The clock reads a one-element array, so the lambda sees later changes. sleeper's session
        // is made at the start time, and the clock then moves ten minutes ahead before bob1 and
        // alice sign in.
        long[] now = {System.currentTimeMillis()};
        server.setClock(() -> now[0]);
        player("sleeper");
        now[0] += 10 * 60 * 1000;
        player("bob1");
        logIn("alice");
        click(ResourceIds2.resourceIdE);
        // Only 2 rows, alice and bob1, show that sleeper's ten-minute-old session no longer
        // counts.
        idleUntil("the online players", () -> screen() instanceof OnlinePlayersScreen && list(ResourceIds2.rankingList).getCount() == 2);
        assertEquals("alice", rowText(list(ResourceIds2.rankingList), 0, ResourceIds2.loginText));
        // This screen reuses the ranking's list id but hides the button control panel and sets its
        // own title text.
        assertEquals(View.INVISIBLE, view(ResourceIds2.buttonControlPanel).getVisibility());
        assertEquals(activity.getString(GameResourceIds.onlinePlayersTitle), ((TextView) view(ResourceIds2.titlePanel).findViewById(ResourceIds2.titleText)).getText().toString());
    }

    @Test
    public void warReportRowsAndMenu() throws Exception {
        // One running game (bob1 against carol) and one ended by dave's surrender. Both appear in
        // the war report, with the running game in row 0 and its id in parentheses at the end of
        // its name.
        int running = game("bob1", "carol");
        int ended = game("dave", "erin");
        server.call(Command.Surrender, "dave", sessions.get("dave"), new JSONObject().put("GameId", ended));
        logIn("alice");
        click(ResourceIds2.resourceIdQ);
        idleUntil("the war report", () -> screen() instanceof GameListScreen && list(ResourceIds2.gameList).getCount() == 2);
        ListView list = list(ResourceIds2.gameList);
        assertTrue(rowText(list, 0, ResourceIds2.gameName).endsWith("(" + running + ")"));

        // The favourite button's reply reloads the row, after which its name starts with a star
        // (U+2605). row() rebinds on each call, so the poll sees the new text.
        row(list, 0).findViewById(ResourceIds2.favoriteButton).performClick();
        idleUntil("the favourite", () -> rowText(list, 0, ResourceIds2.gameName).startsWith("\u2605"));
        menu(row(list, 0), 5);
        idleUntil("the safety info", () -> lastToast() != null && lastToast().contains("bob1"));
        menu(row(list, 0), 4);
        // The clipboard is read straight after menu(), because the copy has already happened
        // within the idle() of its clickRow.
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("screen://replay/" + running));
        menu(row(list, 0), 3);
        idleUntil("the stats dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        menu(row(list, 0), 1);
        idleUntil("the profile", () -> screen() instanceof ProfileScreen);
        // The list is looked up again below instead of reusing the old reference, so the row comes
        // from whatever ListView the screen shows after coming back.
        back(GameListScreen.class);

        // The row's chat and stake buttons each open their own screen, and back returns to the war
        // report after each one.
        row(list(ResourceIds2.gameList), 0).findViewById(ResourceIds2.chatButton).performClick();
        idleUntil("the game's discussion", () -> screen() instanceof ChatScreen);
        back(GameListScreen.class);
        row(list(ResourceIds2.gameList), 0).findViewById(ResourceIds2.stakeButton).performClick();
        idleUntil("the stake page", () -> screen() instanceof BetInfoPage);
        back(GameListScreen.class);
        // Tapping row 1, the ended game, opens its replay.
        clickRow(list(ResourceIds2.gameList), 1);
        idleUntil("the replay", () -> screen() instanceof ReplayScreen);
    }

    @Test
    public void replayLibraryPagesKeepsFiltersAndOpensAReplay() throws Exception {
        // Twelve bob1–carol games and one dave–erin game. Searching "carol" matches the twelve,
        // which gives 10 rows on page 1 and 2 on page 2.
        for (int i = 0; i < 12; i++) {
            game("bob1", "carol");
        }
        game("dave", "erin");
        logIn("alice");
        click(ResourceIds2.resourceIdJ);
        idleUntil("the replay library", () -> screen() instanceof GameSearchScreen);
        type(ResourceIds.searchText, "carol");
        // A page limit beyond int's range is no limit.
        type(ResourceIds.maxField, "99999999999");
        click(ResourceIds.searchButton);
        idleUntil("the first page", () -> list(ResourceIds.listView1).getCount() == 10);
        assertEquals("1 / 2", text(ResourceIds2.pageInfoText));
        click(ResourceIds2.nextPageButton);
        idleUntil("the second page", () -> list(ResourceIds.listView1).getCount() == 2);
        clickRow(list(ResourceIds.listView1), 0);
        idleUntil("the replay", () -> screen() instanceof ReplayScreen);
        // popScreens(1) drops the replay and leaves the library with its results.
        activity.popScreens(1);
        idleUntil("the library again", () -> screen() instanceof GameSearchScreen);
        activity.onBackPressed(); // the first back only clears the results
        // A second back leaves the library for the main menu.
        back(MainMenuScreen.class);
        click(ResourceIds2.resourceIdJ);
        idleUntil("the library once more", () -> screen() instanceof GameSearchScreen);
        // Reopening the library brings back the earlier search text.
        assertEquals("carol", text(ResourceIds.searchText));
    }

    @Test
    public void arenaFromTheMenuAndByItsLinkCommand() throws Exception {
        // Only the first game is marked as arena, so the arena screen has one row, and its message
        // counts "1 arena games" and holds a single link.
        int arena = game("bob1", "carol");
        game("dave", "erin");
        server.setArena(arena, true);
        logIn("alice");
        click(ResourceIds2.resourceLowerO);
        idleUntil("the arena", () -> screen() instanceof MessageScreen && list(ResourceIds.listView1).getCount() == 1);
        assertTrue(text(ResourceIds2.messageText).contains("1 arena games"));
        assertEquals(1, links(ResourceIds2.messageText).length);
        back(MainMenuScreen.class);
        // The "arena" command reaches the same screen as the menu entry and waits for the same
        // single row.
        activity.dispatchCommand("arena");
        idleUntil("the arena by its link", () -> screen() instanceof MessageScreen && list(ResourceIds.listView1).getCount() == 1);
    }

    @Test
    public void digestLinksOpenReplays() throws Exception {
        // erin surrenders, so dave wins and the digest reports "dave won". The digest's first
        // ClickableSpan is invoked directly, with the text view, and opens a replay.
        int ended = game("dave", "erin");
        server.call(Command.Surrender, "erin", sessions.get("erin"), new JSONObject().put("GameId", ended));
        logIn("alice");
        click(ResourceIds2.resourceLowerU);
        idleUntil("the digest", () -> screen() instanceof NewsScreen && text(ResourceIds2.newsText).contains("dave won"));
        links(ResourceIds2.newsText)[0].onClick(view(ResourceIds2.newsText));
        idleUntil("the replay", () -> screen() instanceof ReplayScreen);
    }

    @Test
    public void tournamentsRoundsAndRoundGames() throws Exception {
        player("bob1");
        player("carol");
        // Spring cup has a Final round with one game. Summer cup has a Qualifying round and a
        // description with an HTML link to that Final round.
        int cup = server.addTournament("Spring cup", "Best of three", "");
        int round = server.addTournamentRound(cup, "Final");
        server.addTournamentGame(round, "bob1", "carol", "Crossroads");
        int other = server.addTournament("Summer cup", "", "The <a href=\"screen://tournamentRound/" + round + "\">final</a>");
        server.addTournamentRound(other, "Qualifying");
        logIn("alice");
        click(ResourceIds2.resourceIdO);
        idleUntil("the tournaments", () -> screen() instanceof TournamentListScreen && list(ResourceIds2.resourceIdW3).getCount() == 2);
        // Row 1 is Summer cup: it shows one round, and the link in its summary opens the other
        // cup's Final with its single game.
        clickRow(list(ResourceIds2.resourceIdW3), 1);
        idleUntil("the rounds", () -> screen() instanceof RoundListScreen && list(ResourceIds2.tournamentRoomList).getCount() == 1);
        assertEquals("Summer cup", text(ResourceIds2.tournamentRoomName));
        links(ResourceIds2.tournamentRoomSummary)[0].onClick(view(ResourceIds2.tournamentRoomSummary));
        idleUntil("the final's games by link", () -> screen() instanceof RoundDetailScreen && list(ResourceIds2.gameList).getCount() == 1);
        back(RoundListScreen.class);
        back(TournamentListScreen.class);
        // On the tournament list, this text view holds links to tournaments. Its first link opens
        // a round list with one row, and tapping that row shows the Final's one game.
        idleUntil("the tournaments' links", () -> text(ResourceIds2.resourceLowerS6).contains("Spring cup"));
        links(ResourceIds2.resourceLowerS6)[0].onClick(view(ResourceIds2.resourceLowerS6));
        idleUntil("the cup's rounds by link", () -> screen() instanceof RoundListScreen && list(ResourceIds2.tournamentRoomList).getCount() == 1);
        clickRow(list(ResourceIds2.tournamentRoomList), 0);
        idleUntil("the final's games", () -> screen() instanceof RoundDetailScreen && list(ResourceIds2.gameList).getCount() == 1);
    }

    // ---------------------------------------------------------------- helpers

    private void back(Class<?> to) {
        // Presses back once, then waits until the current screen is an instance of the given
        // class. The wait is labelled with the class's simple name.
        activity.onBackPressed();
        idleUntil("back to " + to.getSimpleName(), () -> to.isInstance(screen()));
    }

    /**
     * Collects every ClickableSpan across the whole text. The cast needs the view's text to be
     * Spanned, and a plain String fails here.
     */
    private ClickableSpan[] links(int id) {
        CharSequence text = ((TextView) view(id)).getText();
        return ((Spanned) text).getSpans(0, text.length(), ClickableSpan.class);
    }

    /**
     * Reads the current text colour of the rank text in a freshly bound row at that position.
     */
    private int rankColour(int row) {
        return ((TextView) row(list(ResourceIds2.rankingList), row).findViewById(ResourceIds2.rankText)).getCurrentTextColor();
    }

    /**
     * Text of one child view, looked up by id in a freshly bound row.
     */
    private String rowText(ListView list, int row, int id) {
        return ((TextView) row(list, row).findViewById(id)).getText().toString();
    }

    /**
     * The result type is inferred from the assignment, so an id for a view that is not a ListView
     * fails with a ClassCastException.
     */
    private ListView list(int id) {
        return activity.findViewById(id);
    }

    /** The row's view as the list shows it (bound afresh). */
    private View row(ListView list, int row) {
        // A null convertView makes the adapter build a new view from its current data, instead of
        // returning a recycled row that may still show old values.
        return list.getAdapter().getView(row, null, list);
    }

    private void clickRow(ListView list, int row) {
        // Passes the freshly bound row and the adapter's item id, as a real tap would. It then
        // idles so the click's handlers and any posted work run before the caller checks.
        list.performItemClick(row(list, row), row, list.getItemIdAtPosition(row));
        idle();
    }

    /** Opens a game row's menu and picks the item at that place. */
    private void menu(View row, int item) {
        // The idle between opening and picking lets the popup show. Without it popupView returns
        // null, and the cast and clickRow fail.
        row.findViewById(ResourceIds2.menuButton).performClick();
        idle();
        clickRow((ListView) popupView(ResourceIds2.popupList), item);
    }

    /** A view in the newest popup window, while it shows. */
    private View popupView(int id) {
        PopupWindow popup = popup();
        // Returns null when there is no popup or it is not showing, so polling conditions can test
        // for null instead of failing.
        return popup == null || !popup.isShowing() ? null : popup.getContentView().findViewById(id);
    }

}
