/*
 * Exercises the My games screen and the game setup screen with its map and player pickers. Tests
 * create games and invitations directly on the server, often through me(), which calls with
 * alice's own session so the app sees changes it did not make itself. They then open My games and
 * wait until the adapter holds an expected number of rows. Rows are compared as strings built by
 * texts(), which joins the visible TextViews of a freshly bound row with '|'. Row menus and
 * pickers are driven through the popup window's list, and dialogs through the latest dialog
 * ShadowDialog reports.
 */
package com.online.strategium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import app.api.AppState;
import app.api.ResourceIds;
import app.api.ResourceIds2;
import app.screens.CurrentGamesScreen;
import app.screens.GameSetupScreen;
import app.screens.ProfileScreen;
import app.screens.TitleScreen;

import server.Command;

public class MyGamesJobTest extends AppTestBase {

    /** Page 1: an invitation, a random request and ten running games; page 2 the finished one. */
    @Test
    public void myGamesGroupsCountAndPages() throws Exception {
        // Setup: carol invites alice, alice asks for a random ranked opponent, and eleven bot
        // games bot0 to bot10 follow. Surrendering game id 1 ends bot0, which page 2 then shows.
        logIn("alice");
        invite("carol", account("carol", "secret1"), "alice", "");
        me(Command.Invite, new JSONObject().put("IsRandom", true).put("IsRanked", true));
        for (int i = 0; i < 11; i++) {
            me(Command.Invite, new JSONObject().put("IsBot", true).put("GameName", "bot" + i));
        }
        me(Command.Surrender, new JSONObject().put("GameId", 1));
        // The 12 rows on page 1 are the invitation, the random request and ten running games. The
        // count reads 10 active out of 11 games.
        openMyGames(12);
        assertEquals("Активных партий: 10 из 11", text(ResourceIds2.gamesCount));
        assertEquals("1 / 2", text(ResourceIds2.pageInfoText));
        assertTrue(rowText(0).contains("Вас пригласили: примите или отклоните."));
        assertTrue(rowText(1).contains("Поиск случайного соперника для рейтинговой игры"));
        assertTrue(rowText(2).startsWith("Дружеская|bot"));

        click(ResourceIds2.nextPageButton);
        idleUntil("page 2", () -> text(ResourceIds2.pageInfoText).equals("2 / 2"));
        assertTrue(rowText(0).startsWith("Дружеская|bot0|"));
        // A new bot game is made on the server without the app knowing. Only the refresh button
        // brings it in, raising the count to 11 of 12, with two rows on page 2.
        me(Command.Invite, new JSONObject().put("IsBot", true).put("GameName", "new"));
        click(ResourceIds2.refreshButton);
        idleUntil("the refreshed count", () -> text(ResourceIds2.gamesCount).equals("Активных партий: 11 из 12"));
        assertEquals(2, rows());
    }

    @Test
    public void invitationsAcceptDeclineDeleteStartAndPreview() throws Exception {
        logIn("alice");
        String carol = account("carol", "secret1");
        // carol's two invitations come before and after alice's own invite to carol: the first
        // with the Crossroads map, the last without a map.
        invite("carol", carol, "alice", "Crossroads");
        me(Command.Invite, new JSONObject().put("Player1", "carol").put("GameName", "mine"));
        invite("carol", carol, "alice", "");
        openMyGames(3);
        // Tapping the Crossroads invitation row opens its map preview dialog.
        list().performItemClick(row(0), 0, 0);
        idleUntil("the map preview", () -> dialogText().equals("Crossroads|X|"));
        ShadowDialog.getLatestDialog().dismiss();

        // Accepting keeps 3 rows, so reloaded tells the reload apart by the changed identity of
        // the last item, not by the count.
        reloaded("accepted", 3, () -> click(row(0), ResourceIds2.acceptButton));
        assertTrue(rowText(0).contains("Вы приняли приглашение."));
        assertEquals(View.GONE, row(0).findViewById(ResourceIds2.invitationButtons).getVisibility());
        // Declining row 2 leaves 2 rows, and deleting row 0 leaves only alice's own invite, still
        // waiting for carol.
        reloaded("declined", 2, () -> click(row(2), ResourceIds2.declineButton));
        reloaded("deleted", 1, () -> click(row(0), ResourceIds2.deleteInviteButton));
        assertTrue(rowText(0).contains("Ожидание, пока остальные игроки примут приглашение."));

        // carol accepts invitation 2, alice's invite, directly on the server.
        server.call(Command.AcceptInvite, "carol", carol, new JSONObject().put("InvitationId", 2));
        // Back to the menu and into My games again, which loads the list anew.
        activity.onBackPressed();
        // The wait only needs the screen to leave My games. The next openMyGames then taps the
        // menu entry.
        idleUntil("the main menu", () -> !(activity.getCurrentScreen() instanceof CurrentGamesScreen));
        openMyGames(1);
        idleUntil("all accepted", () -> rows() == 1 && rowText(0).contains("Все игроки приняли приглашение."));
        // Once everyone has accepted, starting the game turns the row into a running friendly game
        // named "mine".
        click(row(0), ResourceIds2.startGameButton);
        idleUntil("the started game", () -> rows() == 1 && rowText(0).startsWith("Дружеская|mine|"));
    }

    @Test
    public void gameRowMenu() throws Exception {
        logIn("alice");
        // Game 1 ("running") stays running, and game 2 ("over") is ended by surrender, so row 0 is
        // the running game.
        me(Command.Invite, new JSONObject().put("IsBot", true).put("GameName", "running"));
        me(Command.Invite, new JSONObject().put("IsBot", true).put("GameName", "over"));
        me(Command.Surrender, new JSONObject().put("GameId", 2));
        openMyGames(2);
        // menu() matches entries by prefix, so full titles such as the favourite entry with its
        // coin cost also work.
        menu(0, "Добавить время");
        idleUntil("the time toast", () -> "Время добавлено (осталось: 2). Сейчас: 84:00".equals(lastToast()));
        menu(0, "Копировать ссылку");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied link is an HTML anchor to the running game's replay, id 1.
        assertEquals("<a href=\"screen://replay/1\">Game: 1</a>", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        menu(0, "Статистика");
        idleUntil("the statistics", () -> dialogText().startsWith("Партия: running\nНачало: "));
        // A running game has no end time ("Конец:  - ") and, so far, zero views.
        assertTrue(dialogText().endsWith("\nКонец:  - \nПросмотров: 0 (уникальных: 0)|Статистика партии|"));
        ShadowDialog.getLatestDialog().dismiss();
        menu(0, "Добавить в избранное (монет: 1)");
        idleUntil("the star", () -> rows() == 2 && rowText(0).startsWith("Дружеская|\u2605 running|"));

        // Hiding the finished game in row 1 drops it from the list, and row 0's menu then offers
        // the bot's profile.
        menu(1, "Скрыть");
        idleUntil("dismissed", () -> rows() == 1);
        menu(0, "Профиль игрока Bot");
        idleUntil("the profile", () -> activity.getCurrentScreen() instanceof ProfileScreen);
    }

    @Test
    public void favouriteGamesFromTheHeaderImage() throws Exception {
        logIn("alice");
        me(Command.Invite, new JSONObject().put("IsBot", true).put("GameName", "kept"));
        me(Command.Invite, new JSONObject().put("IsBot", true).put("GameName", "other"));
        // Only game 1, "kept", is made a favourite, directly on the server.
        me(Command.ToggleFavorite, new JSONObject().put("GameId", 1));
        openMyGames(2);
        click(ResourceIds2.headerImage);
        idleUntil("the favourites", () -> activity.getCurrentScreen() instanceof TitleScreen);
        ListView games = activity.findViewById(ResourceIds.listView1);
        idleUntil("one favourite", () -> games.getCount() == 1);
        // The favourites row shows the star, the map name Crossroads and the id 1, not the game
        // name.
        assertTrue(texts(games.getAdapter().getView(0, null, games)).startsWith("\u2605 Crossroads (1)|"));
    }

    @Test
    public void createABotGameWithNameAndSide() throws Exception {
        logIn("alice");
        click(ResourceIds2.resourceIdM);
        idleUntil("the setup", () -> activity.getCurrentScreen() instanceof GameSetupScreen);
        ((Spinner) view(ResourceIds2.typeSpinner)).setSelection(2);
        idle();
        // A friendly game needs an opponent: without one the tap does nothing.
        click(ResourceIds2.startButton);
        idle();
        assertTrue(activity.getCurrentScreen() instanceof GameSetupScreen);

        // Ticking bot hides the player button, so the game no longer needs a picked opponent.
        click(ResourceIds2.botCheck);
        assertEquals(View.GONE, view(ResourceIds2.playerButton).getVisibility());
        ((Spinner) view(ResourceIds2.sideSpinner)).setSelection(1);
        type(ResourceIds2.nameInput, "duel");
        click(ResourceIds2.startButton);
        // Starting the game goes to My games, where the single row is the friendly game "duel"
        // with Bot as the other player.
        openedMyGames(1);
        assertTrue(rowText(0).startsWith("Дружеская|duel|"));
        assertTrue(rowText(0).contains("|Bot|"));
    }

    @Test
    public void mapPickerSearchesPreviewsAndPicks() throws Exception {
        logIn("alice");
        click(ResourceIds2.resourceIdM);
        idleUntil("the setup", () -> activity.getCurrentScreen() instanceof GameSetupScreen);
        click(ResourceIds2.mapButton);
        View picker = popup().getContentView();
        ListView maps = picker.findViewById(ResourceIds2.mapListView);
        // The picker starts with 3 maps on one page, and the search for "oil" narrows them to one.
        idleUntil("the maps", () -> maps.getCount() == 3);
        assertEquals("1 / 1", ((TextView) picker.findViewById(ResourceIds2.pageIndicator)).getText().toString());
        ((TextView) picker.findViewById(ResourceIds2.searchField)).setText("oil");
        picker.findViewById(ResourceIds2.searchButton).performClick();
        idleUntil("the found map", () -> maps.getCount() == 1);
        View row = maps.getAdapter().getView(0, null, maps);
        // Oil Fields is in a pack alice has not bought.
        assertEquals("Oil Fields|12 x 9|20|600|0|0 / 0|фиксированная|Купить|", texts(row));
        // The preview overlay on the row opens a dialog, while tapping the row itself picks the
        // map for the setup's map label.
        row.findViewById(ResourceIds2.mapPreviewOverlay).performClick();
        idleUntil("the preview", () -> dialogText().equals("Oil Fields|X|"));
        ShadowDialog.getLatestDialog().dismiss();
        maps.performItemClick(row, 0, 0);
        idle();
        assertEquals("Oil Fields", text(ResourceIds2.mapLabel));
    }

    @Test
    public void playerPickerPagesSearchesPicksAndOpensProfiles() throws Exception {
        // Twenty-one accounts, playera to playeru. The picker shows 20 of them on page 1 and 1 on
        // page 2.
        for (int i = 0; i < 21; i++) {
            account("player" + (char) ('a' + i), "secret1");
        }
        logIn("alice");
        click(ResourceIds2.resourceIdM);
        idleUntil("the setup", () -> activity.getCurrentScreen() instanceof GameSetupScreen);
        click(ResourceIds2.playerButton);
        View picker = popup().getContentView();
        ListView players = picker.findViewById(ResourceIds2.listItems);
        idleUntil("the players", () -> players.getCount() == 20);
        picker.findViewById(ResourceIds2.buttonNextPage).performClick();
        idleUntil("page 2", () -> players.getCount() == 1);
        assertEquals("2 / 2", ((TextView) picker.findViewById(ResourceIds2.textPage)).getText().toString());
        ((TextView) picker.findViewById(ResourceIds2.editSearch)).setText("playerk");
        picker.findViewById(ResourceIds2.buttonSearch).performClick();
        idleUntil("the found player", () -> players.getCount() == 1
                && texts(players.getAdapter().getView(0, null, players)).equals("playerk|"));
        players.performItemClick(null, 0, 0);
        idle();
        assertEquals("playerk", text(ResourceIds2.playerLabel));

        // Reopening the picker starts again at the 20-row first page. Row 3's click area opens
        // that player's profile instead of picking them.
        click(ResourceIds2.playerButton);
        ListView again = popup().getContentView().findViewById(ResourceIds2.listItems);
        idleUntil("the players", () -> again.getCount() == 20);
        again.getAdapter().getView(3, null, again).findViewById(ResourceIds2.listClicker).performClick();
        idleUntil("the profile", () -> activity.getCurrentScreen() instanceof ProfileScreen);
    }

    private void openMyGames(int count) {
        // Taps the main-menu entry that opens My games, then waits for the screen and the expected
        // row count.
        click(ResourceIds2.resourceLowerT);
        openedMyGames(count);
    }

    private void openedMyGames(int count) {
        // The count comes from rows(), the adapter's count, so it is right as soon as the data
        // changes.
        idleUntil("my games", () -> activity.getCurrentScreen() instanceof CurrentGamesScreen
                && rows() == count);
    }

    /** Opens the row's menu and picks the entry whose title starts with the text. */
    private void menu(int position, String title) {
        // Opens the row's popup menu and scans its entries by the toString of each item. The first
        // entry whose text starts with the title is clicked, and an AssertionError naming the
        // title is thrown if none matches. popup() is used without a null check, so the menu must
        // be showing after the idle in click.
        click(row(position), ResourceIds2.menuButton);
        ListView entries = popup().getContentView().findViewById(ResourceIds2.popupList);
        for (int i = 0; i < entries.getCount(); i++) {
            if (entries.getItemAtPosition(i).toString().startsWith(title)) {
                entries.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no menu entry " + title);
    }

    /** Does the action and waits until its reload has replaced the rows (replies may come out of order). */
    private void reloaded(String what, int count, Runnable action) {
        // Remembers the current last item before the action, so the list must not be empty. It
        // then waits until the count matches and the item at count − 1 is a different object. An
        // out-of-order reply that restores an older list of the same length does not end the wait
        // early, because the test waits for an item object different from the remembered one.
        Object last = list().getAdapter().getItem(rows() - 1);
        action.run();
        idleUntil(what, () -> rows() == count && list().getAdapter().getItem(count - 1) != last);
    }

    private ListView list() {
        return activity.findViewById(ResourceIds2.gamesList);
    }

    /** The rows the list holds (the list view itself counts again only at its next layout). */
    private int rows() {
        return list().getAdapter().getCount();
    }

    private View row(int position) {
        // A null convertView makes the adapter build a new row from its current data.
        return list().getAdapter().getView(position, null, list());
    }

    private void click(View row, int id) {
        // Clicks a child view of a row found by id, then idles so the click's work runs.
        row.findViewById(id).performClick();
        idle();
    }

    private String rowText(int position) {
        return texts(row(position));
    }

    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns an empty string when there is no dialog or it is hidden, so equals and
        // startsWith checks can be polled without a null check.
        return dialog != null && dialog.isShowing() ? texts(dialog.getWindow().getDecorView()) : "";
    }

    /** The texts of the visible text views, in layout order, each followed by '|'. */
    private static String texts(View v) {
        // A view that is INVISIBLE or GONE adds nothing, and its children are skipped too. For
        // example, an accepted invitation's GONE button group leaves out the button labels.
        if (v.getVisibility() != View.VISIBLE) {
            return "";
        }
        StringBuilder out = new StringBuilder();
        // Buttons are TextViews, so their labels appear too (for example "Купить|"). The walk is
        // depth-first, with each view's own text before its children's.
        if (v instanceof TextView) {
            out.append(((TextView) v).getText()).append('|');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out.toString();
    }

    /** A call of the logged-in player's own session, as from another of alice's devices. */
    private JSONObject me(Command command, JSONObject arguments) {
        // Uses AppState.login and AppState.sessionId, so it can be called only after logIn has set
        // them.
        return server.call(command, AppState.login, AppState.sessionId.toString(), arguments);
    }

    private void invite(String login, String session, String other, String map) throws JSONException {
        // The login's session invites other as Player1 on the given map. An empty map string is
        // passed on as it is.
        server.call(Command.Invite, login, session, new JSONObject().put("Player1", other).put("Map", map));
    }
}
