/*
 * Robolectric tests that drive the app's chat screens against the test server held in the server
 * field. Each test seeds data through server.call with a player's entry from sessions, logs a
 * player in and moves through screens by clicking views. It then waits with idleUntil until the
 * shown screen class and the message list's row count match, before asserting on rows or dialogs.
 * Rows are read from views the message list's adapter builds fresh, while touches go to the list's
 * attached children so that the text's real layout places the finger. The helpers share the
 * activity, server and sessions fields, and sounds or forgetFlags must run before the action whose
 * effects they are meant to observe.
 */
package com.online.strategium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import app.api.AppState;
import app.api.MapOverlay;
import app.api.R;
import app.api.ResourceIds;
import app.api.ResourceIds2;
import app.api.ViewIds;
import app.screens.BankScreen;
import app.screens.ChatScreen;
import app.screens.GlobalChatScreen;
import app.screens.CodeEntryScreen;
import app.screens.CurrentGamesScreen;
import app.screens.GameListScreen;
import app.screens.GameSetupScreen;
import app.screens.InGameMessagesScreen;
import app.screens.MessageScreen;
import app.screens.ProfileScreen;
import app.screens.ReplayScreen;
import app.screens.RoundDetailScreen;
import app.screens.RoundListScreen;
import app.screens.WikiScreen;
import app.ui.FlagListAdapter;
import app.ui.SplashDialog;
import app.ui.SpriteDialog;

import server.Command;

/** Native graphics: a finger's touch finds a link's characters where the text's real layout puts them. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatJobTest extends AppTestBase {

    @Test
    public void globalChatShowsARoomAndSwitchesRooms() throws Exception {
        say("carol", 1, "hello all");
        // The bold tags are expected to be rendered, so the row in room 3 later reads plain "off
        // topic".
        say("carol", 3, "<b>off</b> topic");
        // openChat waits for exactly one row, so room 1 opens by default and room 3's message is
        // not in it.
        openChat("alice", 1);
        View row = row(0);
        assertEquals("carol", text(row, R.id.userName));
        assertEquals("hello all", text(row, R.id.messageText));
        assertNotNull(((ImageView) row.findViewById(R.id.avatar)).getDrawable());
        assertEquals("General", text(ResourceIds2.titleText));

        click(ResourceIds.topicButton);
        // Position 2 of the topic popup switches to the room titled "Off-topic"; the row check
        // waits for that title first.
        pick(2);
        idleUntil("the other room", () -> "Off-topic".equals(text(ResourceIds2.titleText)));
        assertEquals("off topic", text(row(0), R.id.messageText));
        click(ResourceIds.topicButton);
        // Position 3 opens an alert dialog rather than another room.
        pick(3);
        assertEquals("Инфо", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void olderPagesStopAtTheFirstAndRefreshReturnsToTheLatest() throws Exception {
        // Twenty-five messages, while the chat's first page shows 20: m6 to m25, with m25 last at
        // row 19.
        for (int i = 1; i <= 25; i++) {
            say("carol", 1, "m" + i);
        }
        openChat("alice", 20);
        assertEquals("m25", text(row(19), R.id.messageText));
        click(ResourceIds.btnPrevPage);
        // The older page holds only the five messages left, m1 to m5.
        idleUntil("the older page", () -> messages().getCount() == 5);
        assertEquals("m1", text(row(0), R.id.messageText));
        // The item object is kept so the next click can be seen to reload: a new object at
        // position 0 while the count stays 5 shows that paging stops at the first page instead of
        // going empty.
        Object shown = messages().getItemAtPosition(0);
        click(ResourceIds.btnPrevPage);
        idleUntil("the first page again", () -> messages().getItemAtPosition(0) != shown);
        assertEquals(5, messages().getCount());
        // The refresh button is looked up inside screenPanel, not in the whole activity.
        view(ResourceIds.screenPanel).findViewById(ResourceIds2.refreshButton).performClick();
        idleUntil("the latest page", () -> messages().getCount() == 20);
    }

    @Test
    public void composerKeepsTheDraftAndSends() throws Exception {
        openChat("alice", 0);
        // With no messages yet, send opens CodeEntryScreen as the text editor.
        click(ResourceIds.btnSend);
        assertTrue(screen() instanceof CodeEntryScreen);
        type(ResourceIds2.codeEntryInput, "draft");
        // Backing out sends nothing, but the typed text must be offered again on the next send.
        click(ResourceIds2.codeEntryBack);
        idleUntil("the chat", () -> screen() instanceof GlobalChatScreen);
        click(ResourceIds.btnSend);
        assertEquals("draft", text(ResourceIds2.codeEntryInput));
        type(ResourceIds2.codeEntryInput, "draft sent");
        click(ResourceIds2.codeEntrySubmit);
        idleUntil("the chat with the message", () -> screen() instanceof GlobalChatScreen
                && messages().getCount() == 1);
        assertEquals("draft sent", text(row(0), R.id.messageText));
        // Offset 2 is the third character of "draft sent"; a touch on plain message text opens the
        // composer again.
        tap(0, 2);
        assertTrue(screen() instanceof CodeEntryScreen);
    }

    @Test
    public void playerMenuOffersWhatFitsTheAuthor() throws Exception {
        say("carol", 1, "hi");
        logIn("alice");
        // Alice posts after Carol, so her own message is row 1.
        say("alice", 1, "hey");
        click(ResourceIds2.resourceLowerY);
        idleUntil("the chat page", () -> screen() instanceof GlobalChatScreen && messages().getCount() == 2);
        View own = avatarMenu(1).getContentView();
        // Her own menu offers the bank but not a new game; Carol's menu hides the bank.
        assertTrue(own.findViewById(ViewIds.popupBank).isShown());
        assertFalse(own.findViewById(ViewIds.popupNewGame).isShown());
        View carols = avatarMenu(0).getContentView();
        assertFalse(carols.findViewById(ViewIds.popupBank).isShown());
        // Mention prefills the composer with the author's name and a comma.
        carols.findViewById(ViewIds.popupMention).performClick();
        idle();
        assertEquals("carol, ", text(ResourceIds2.codeEntryInput));
        click(ResourceIds2.codeEntryBack);
        idleUntil("the chat", () -> screen() instanceof GlobalChatScreen && messages().getCount() == 2);
        // A new game from Carol's menu opens game setup with Carol already chosen.
        avatarMenu(0).getContentView().findViewById(ViewIds.popupNewGame).performClick();
        idleUntil("the new game", () -> screen() instanceof GameSetupScreen);
        assertEquals("carol", text(ResourceIds2.playerLabel));
    }

    @Test
    public void moderatorDeletesAMessage() throws Exception {
        say("carol", 1, "spam");
        say("carol", 1, "fine");
        player("alice");
        // The moderator flag is set before the login.
        server.setModerator("alice", true);
        logInAs("alice");
        click(ResourceIds2.resourceLowerY);
        idleUntil("the chat page", () -> screen() instanceof GlobalChatScreen && messages().getCount() == 2);
        PopupWindow popup = avatarMenu(0);
        popup.getContentView().findViewById(ViewIds.popupDelete).performClick();
        idleUntil("the message removed", () -> messages().getCount() == 1);
        assertEquals("fine", text(row(0), R.id.messageText));
        // Carol's own request shows that the server dropped the message, not just the list.
        JSONObject page = server.call(Command.GetChatMessages, "carol", sessions.get("carol"), new JSONObject().put("Chat", 1));
        assertEquals(1, page.getJSONArray("Messages").length());
    }

    @Test
    public void gameChatFromAGameRowShowsAndSends() throws Exception {
        player("carol");
        logIn("alice");
        int id = game("alice", "carol");
        // IsGameDiscussion false posts into the game's own chat, which both players see.
        server.call(Command.SendChatMessage, "carol", sessions.get("carol"), new JSONObject()
                .put("GameId", id).put("Message", "good luck").put("IsGameDiscussion", false));
        click(ResourceIds2.resourceLowerT);
        // gameRow must find a MapOverlay entry; until then the list may be missing or hold other
        // items.
        idleUntil("my games", () -> screen() instanceof CurrentGamesScreen && gameRow() >= 0);
        ListView games = view(ResourceIds2.gamesList);
        // The chat button is found in a row view the adapter builds, not in a laid-out child.
        games.getAdapter().getView(gameRow(), null, games).findViewById(ResourceIds2.chatButton).performClick();
        idleUntil("the game chat", () -> screen() instanceof ChatScreen && messages().getCount() == 1);
        type(ResourceIds2.messageInput, "thanks");
        click(ResourceIds2.sendButton);
        idleUntil("the sent message", () -> messages().getCount() == 2);
        assertEquals("thanks", text(row(1), R.id.messageText));
        // A sent message clears the input.
        assertEquals("", text(ResourceIds2.messageInput));
        // Unlike the global chat, touching a message here leaves the game chat open.
        tap(0, 2);
        assertTrue(screen() instanceof ChatScreen);
        JSONObject room = server.call(Command.GetChatMessages, "carol", sessions.get("carol"), new JSONObject().put("Chat", AppState.chatId));
        assertEquals(0, room.getJSONArray("Messages").length());
    }

    @Test
    public void warReportChatShowsTheDiscussionAndOpensTheReplay() throws Exception {
        // Alice plays no part in this game, so she reaches its chat only through the war report.
        int id = game("bob1", "carol");
        // IsGameDiscussion true posts to the game's discussion, which the war report's chat shows.
        server.call(Command.SendChatMessage, "carol", sessions.get("carol"), new JSONObject()
                .put("GameId", id).put("Message", "watch this").put("IsGameDiscussion", true));
        logIn("alice");
        click(ResourceIds2.resourceIdQ);
        idleUntil("the war report", () -> screen() instanceof GameListScreen
                && ((ListView) view(ResourceIds2.gameList)).getCount() == 1);
        ListView games = view(ResourceIds2.gameList);
        games.getAdapter().getView(0, null, games).findViewById(ResourceIds2.chatButton).performClick();
        idleUntil("the discussion", () -> screen() instanceof ChatScreen && messages().getCount() == 1);
        assertEquals("watch this", text(row(0), R.id.messageText));
        // The chat for a discussion offers a replay of the game.
        click(ResourceIds2.replayButton);
        idleUntil("the replay", () -> screen() instanceof ReplayScreen);
    }

    @Test
    public void screenLinksInChatTextOpenTheirScreens() throws Exception {
        int id = game("bob1", "carol");
        int cup = server.addTournament("Cup", "rules", "");
        int round = server.addTournamentRound(cup, "Final");
        // Five links in text order: bank, arena, tournament, round and replay; link(i) sorts spans
        // by start, so index i follows this order.
        say("carol", 1, "<a href=\"screen://bank\">bank</a> <a href=\"screen://arena\">arena</a>"
                + " <a href=\"screen://tournament/" + cup + "\">cup</a> <a href=\"screen://tournamentRound/" + round
                + "\">final</a> <a href=\"screen://replay/" + id + "\">replay</a>");
        openChat("alice", 1);
        // The arena link is expected to open MessageScreen.
        Class<?>[] targets = {BankScreen.class, MessageScreen.class, RoundListScreen.class, RoundDetailScreen.class};
        for (int i = 0; i < targets.length; i++) {
            Class<?> target = targets[i];
            link(i);
            idleUntil(target.getSimpleName(), () -> target.isInstance(screen()));
            // Back returns to the chat so that the next link can be tapped in the same row.
            activity.onBackPressed();
            idleUntil("the chat", () -> screen() instanceof GlobalChatScreen);
        }
        // The replay link is checked last because the test does not come back from it.
        link(4);
        idleUntil("the replay", () -> screen() instanceof ReplayScreen);
    }

    @Test
    public void wikiLinksOpenTheWikiAndWebLinksTheBrowser() throws Exception {
        say("carol", 1, "<a href=\"https://example.org/rules\">rules</a> <a href=\"wiki://units\">units</a>");
        openChat("alice", 1);
        link(0);
        // Robolectric records the started browser intent instead of launching anything.
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.org/rules", browser.getDataString());
        link(1);
        idleUntil("the wiki", () -> screen() instanceof WikiScreen);
    }

    @Test
    public void aFlagIsDownloadedAndShown() throws Exception {
        // Static flag state from earlier tests would make the download skip or land in another
        // files folder.
        forgetFlags();
        player("carol");
        server.call(Command.SendChatMessage, "carol", sessions.get("carol"), new JSONObject()
                .put("GameId", 0).put("Message", "ciao").put("Chat", 1).put("Locale", "it"));
        openChat("alice", 1);
        idleUntil("the flag", () -> ((ImageView) row(0).findViewById(R.id.flagImage)).getDrawable() != null);
        assertTrue(new File(activity.getFilesDir(), "Flags/it.png").exists());
    }

    @Test
    public void serverNoticesComeAsInGameMessages() throws Exception {
        player("carol");
        logIn("alice");
        int id = game("alice", "carol");
        // Registered before the draw offer so that the player for the notice sound is captured.
        List<ShadowMediaPlayer> players = sounds();
        // Carol's draw request reaches Alice as a notice that begins "carol offers a draw".
        server.call(Command.AcceptDraw, "carol", sessions.get("carol"), new JSONObject().put("GameId", id));
        // The pending notice shows InGameMessagesScreen before the list of games.
        click(ResourceIds2.resourceLowerT);
        idleUntil("the notices", () -> screen() instanceof InGameMessagesScreen);
        assertEquals("News", text(ResourceIds2.inGameTitle));
        LinearLayout notices = view(ResourceIds2.inGameMessageContainer);
        assertTrue(text(notices.getChildAt(0), ResourceIds2.inGameMessageText).startsWith("carol offers a draw"));
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        click(ResourceIds2.inGameMessagesClose);
        idleUntil("my games", () -> screen() instanceof CurrentGamesScreen && gameRow() >= 0);
    }

    @Test
    public void aFirstWinQueuesTheAchievementDialog() throws Exception {
        player("carol");
        logIn("alice");
        // The requests that follow a login are answered before the win, so the chat's reply carries it.
        idleUntil("the push token", () -> server.firebaseToken("alice") != null);
        int id = game("alice", "carol");
        // Carol's surrender gives Alice her first win.
        server.call(Command.Surrender, "carol", sessions.get("carol"), new JSONObject().put("GameId", id));
        click(ResourceIds2.resourceLowerY);
        idleUntil("the achievement", () -> ShadowDialog.getLatestDialog() instanceof SpriteDialog);
        assertEquals("Новое достижение: Победы", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.titleText)).getText().toString());
        // Confirming the achievement opens the own profile, scrolled down to it.
        clickInDialog("the achievement", R.id.confirmButton);
        idleUntil("the own profile, scrolled to the achievement", () -> screen() instanceof ProfileScreen
                && activity.findViewById(ResourceIds2.profileScroll) != null
                && activity.findViewById(ResourceIds2.profileScroll).getScrollY() > 0);
        assertEquals(View.VISIBLE, view(ResourceIds2.ownProfilePanel).getVisibility());
    }

    @Test
    public void aWonBetShowsThePrizeSplashAtLogin() throws Exception {
        int id = game("bob1", "carol");
        player("alice");
        player("dave");
        // Alice and Dave each bet 10 on opposite sides; Alice's prize of 10 is checked in the
        // splash title.
        bet("alice", id, 0, 10);
        bet("dave", id, 1, 10);
        server.call(Command.Surrender, "carol", sessions.get("carol"), new JSONObject().put("GameId", id));
        logInAs("alice");
        idleUntil("the prize splash", () -> ShadowDialog.getLatestDialog() instanceof SplashDialog
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog splash = ShadowDialog.getLatestDialog();
        assertEquals("Вы выиграли монет: 10!", ((TextView) splash.findViewById(R.id.titleText)).getText().toString());
        // Collected only now, so the first player created from here on should be the splash sound.
        List<ShadowMediaPlayer> sounds = sounds();
        // Five seconds of main looper time let the splash close by itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(splash.isShowing());
        assertEquals(R.raw.splash, sounds.get(0).getSourceResId());
    }

    /**
     * The count must match the messages in the default room exactly, or the wait never ends.
     */
    private void openChat(String login, int count) {
        logIn(login);
        click(ResourceIds2.resourceLowerY);
        idleUntil("the chat page", () -> screen() instanceof GlobalChatScreen
                && messages().getCount() == count);
    }

    /**
     * The avatar is clicked in a freshly built row view, and after idling the base class's popup()
     * is expected to return the menu it opened.
     */
    private PopupWindow avatarMenu(int i) {
        row(i).findViewById(R.id.avatar).performClick();
        idle();
        return popup();
    }

    /** Picks an entry of the popup list that is showing. */
    private void pick(int position) {
        ListView list = popup().getContentView().findViewById(ResourceIds2.popupList);
        // A freshly built view for the position is passed, and the position doubles as the item
        // id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    private ListView messages() {
        return activity.findViewById(ResourceIds.messageList);
    }

    private View row(int i) {
        ListView list = messages();
        // A new view is built each call: it reflects the adapter's current data but is not the
        // attached child, so touches must use tap instead.
        return list.getAdapter().getView(i, null, list);
    }

    private static String text(View row, int id) {
        // Trimmed, because rendered markup may leave surrounding whitespace.
        return ((TextView) row.findViewById(id)).getText().toString().trim();
    }

    private JSONObject say(String login, int room, String text) throws JSONException {
        // The first message from an unknown login creates that player and its session.
        if (!sessions.containsKey(login)) {
            player(login);
        }
        // GameId 0 with a Chat number posts to a global room; the locale is fixed to "de".
        return server.call(Command.SendChatMessage, login, sessions.get(login), new JSONObject()
                .put("GameId", 0).put("Message", text).put("Chat", room).put("Locale", "de"));
    }

    /** The players of the sounds the app makes from now on (the host plays none by itself). */
    private static List<ShadowMediaPlayer> sounds() {
        // ShadowMediaPlayer keeps these hooks statically, so they apply to every player made after
        // this call.
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Each media source reports a 500 ms duration with no preparation delay, so any sound the
        // app sets can be prepared and started.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        // Shadows are added in creation order, so index 0 is the first sound made after the call.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        return players;
    }

    /**
     * The flag cache and the download-running and downloaded marks are the app process's own: a test
     * starts them as a fresh process would (another test's download may have been cut off with its
     * server, or have ended in another test's files folder).
     */
    private static void forgetFlags() throws ReflectiveOperationException {
        // The three fields are static: null is passed as the receiver and the fields are opened
        // for reflection first.
        Field downloading = FlagListAdapter.class.getDeclaredField("downloading");
        downloading.setAccessible(true);
        downloading.setBoolean(null, false);
        Field downloaded = FlagListAdapter.class.getDeclaredField("downloaded");
        downloaded.setAccessible(true);
        downloaded.setBoolean(null, false);
        Field cache = FlagListAdapter.class.getDeclaredField("bitmapCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Taps the i-th link of the first message. */
    private void link(int i) {
        CharSequence text = ((TextView) row(0).findViewById(R.id.messageText)).getText();
        // Every clickable span of the message, whatever its URL scheme.
        ClickableSpan[] links = ((Spanned) text).getSpans(0, text.length(), ClickableSpan.class);
        // getSpans need not return spans in text order, so they are sorted by start offset.
        Arrays.sort(links, Comparator.comparingInt(span -> ((Spanned) text).getSpanStart(span)));
        // Taps the middle character of the link: a span from 4 to 10 gives offset 7, which stays
        // inside the link for spans of one character or more.
        tap(0, (((Spanned) text).getSpanStart(links[i]) + ((Spanned) text).getSpanEnd(links[i])) / 2);
    }

    /** Touches the text of the shown message row at its character at offset, as a finger does: down, then up. */
    private void tap(int row, int offset) {
        // Children exist only for shown rows, so the list position is shifted by the first visible
        // position; a row scrolled out of view has no child.
        TextView text = messages().getChildAt(row - messages().getFirstVisiblePosition()).findViewById(R.id.messageText);
        Layout layout = text.getLayout();
        int line = layout.getLineForOffset(offset);
        // Midway between this character's left edge and the next one's gives its centre; the
        // padding turns layout coordinates into view coordinates.
        float x = text.getTotalPaddingLeft() + (layout.getPrimaryHorizontal(offset) + layout.getPrimaryHorizontal(offset + 1)) / 2;
        // The vertical centre of the line holding the character, likewise moved by the top
        // padding.
        float y = text.getTotalPaddingTop() + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f;
        long now = SystemClock.uptimeMillis();
        // Down then up at the same point and time makes a tap, which a link's movement method
        // handles on the up event.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
            text.dispatchTouchEvent(event);
            // Obtained events are pooled, so each one is recycled once it has been dispatched.
            event.recycle();
        }
        idle();
    }

    private int gameRow() {
        ListView list = activity.findViewById(ResourceIds2.gamesList);
        // The null check inside the loop condition returns -1 while the games list is not shown
        // yet.
        for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof MapOverlay) {
                return i;
            }
        }
        return -1;
    }

    private void bet(String login, int gameId, int side, int amount) throws JSONException {
        // The amount is sent as a string and the side as PlayerIndex.
        server.call(Command.PlaceABet, login, sessions.get(login), new JSONObject()
                .put("GameId", gameId).put("Amount", String.valueOf(amount)).put("PlayerIndex", side));
    }
}
