/*
 * Each test logs a new account into the app, opens a screen through its buttons and checks both
 * what the views show and what the test server's world holds, so a purchase is proved on both
 * sides. Accounts start with 100 coins, and prices show up as differences, such as the nickname
 * taking all 100 and the avatar 20. Games are made and ended directly on the server through game
 * and Surrender calls, then the app is refreshed or reopened to see them. The helpers wait with
 * idleUntil because replies arrive on other threads, and they find views by id, by text or inside
 * popups and dialogs.
 */
package com.online.strategium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import javax.imageio.ImageIO;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import app.api.AppState;
import app.api.GameResourceIds;
import app.api.ResourceIds;
import app.api.ResourceIds2;
import app.api.ViewIds;
import app.screens.BankScreen;
import app.screens.BetInfoPage;
import app.screens.GameListScreen;
import app.screens.GameSetupScreen;
import app.screens.MapListScreen;
import app.screens.NicknameScreen;
import app.screens.PhotoUploadPage;
import app.screens.PlayerPopup;
import app.screens.ProfileScreen;
import app.screens.UserProfile;

import server.Command;

/** Profile, bank, the nickname and avatar offers, map packs and bets. */
public class BankJobTest extends AppTestBase {

    @Test
    public void ownProfileShowsStatsAchievementsTheRecordAgainstAPickedPlayerAndKeepsTheAbout() throws Exception {
        // The other side surrenders in finishedGame, so this account has won one ranked game and
        // lost none, hence 1 / 0 and 100%.
        logIn("carol");
        finishedGame("carol", "dave");
        openProfile();
        assertEquals("1 / 0", text(ResourceIds2.wonLostText));
        assertEquals("100%", text(ResourceIds2.winPercentText));
        assertEquals("100 монет", text(ResourceIds2.coinsText));
        // Stat rows are found by their visible text, and iconOf reads which drawable resource the
        // row's icon came from: achieved for the one-win tier, not achieved for the ten-win tier.
        View firstWinTier = findText("1 победа / 5 SCN");
        assertEquals(ResourceIds.achievedIcon, iconOf(firstWinTier));
        assertEquals(ResourceIds.notAchievedIcon, iconOf(findText("10 побед / 10 SCN")));
        // The reply has no amount lost, so that header shows none rather than the amount won.
        findText(activity.getString(GameResourceIds.totalMoneyLostTitle));

        click(ResourceIds2.opponentAvatarButton);
        ListView players = pickerList();
        // position looks the row up by name because the picker also lists the user, so the other
        // account's index is not fixed.
        players.performItemClick(null, position(players, "dave"), 0);
        idleUntil("the record against dave", () -> view(ResourceIds2.againstText).getVisibility() == View.VISIBLE);
        assertEquals("dave", text(ResourceIds2.opponentNameText));
        assertEquals("1 / 0", text(ResourceIds2.againstText));

        // The about text is cut to 500 characters for a player who isn't a VIP.
        click(ResourceIds2.editAboutButton);
        // The first click on the edit button opens the editor and the second saves; 520 characters
        // go in, and 500 come back both in the field and on the server.
        type(ResourceIds2.aboutEdit, "x".repeat(520));
        click(ResourceIds2.editAboutButton);
        assertEquals(500, text(ResourceIds2.aboutEdit).length());
        idleUntil("the saved about", () -> server.world().account("carol").about.length() == 500);

        click(ResourceIds2.avatarImage);
        assertTrue(popup() instanceof PlayerPopup);
        click(ResourceIds2.bankButton);
        idleUntil("the bank", () -> activity.getCurrentScreen() instanceof BankScreen);
    }

    @Test
    public void anotherPlayersProfileShowsTheirRecordAgainstMeWithoutTheOwnPanel() throws Exception {
        logIn("carol");
        finishedGame("carol", "dave");
        openProfile();
        click(ResourceIds2.opponentAvatarButton);
        ListView players = pickerList();
        // getView builds a fresh row from the adapter, and clicking its listClicker opens that
        // player's profile, whereas performItemClick in the test above picks them as the opponent.
        players.getAdapter().getView(position(players, "dave"), null, players).findViewById(ResourceIds2.listClicker).performClick();
        idleUntil("dave's profile", () -> activity.findViewById(ResourceIds2.nicknameText) != null
                && "dave".equals(text(ResourceIds2.nicknameText))
                && view(ResourceIds2.againstText).getVisibility() == View.VISIBLE);
        // Seen from the loser's profile the same game reads 0 / 1, with the viewing user shown as
        // the opponent.
        assertEquals("0 / 1", text(ResourceIds2.againstText));
        assertEquals("carol", text(ResourceIds2.opponentNameText));
        assertEquals(View.GONE, view(ResourceIds2.ownProfilePanel).getVisibility());
        assertEquals(View.INVISIBLE, view(ResourceIds2.editAboutButton).getVisibility());
    }

    @Test
    public void bankBuysOffersWithCoinsOnlyAndCoinsComeOnlyFromAPaidPayment() {
        logIn("carol");
        openBank();
        assertEquals("100", text(ResourceIds2.coinsText));
        // Offer 0 takes 50 of the 100 coins and adds one VIP subscription row.
        buyOffer(0, "Покупка завершена.");
        idleUntil("the subscription", () -> list(ResourceIds2.subscriptionsList).getChildCount() == 1);
        assertEquals("50", text(ResourceIds2.coinsText));
        assertTrue(rowText(list(ResourceIds2.subscriptionsList)).startsWith("VIP-статус: действует до "));
        // Offer 1 is refused with 50 coins left, and the server balance stays at 50, so a failed
        // purchase takes nothing.
        buyOffer(1, "Покупка не удалась.");
        assertEquals(50, server.world().account("carol").coins);

        idleUntil("the coin packages", () -> list(ResourceIds2.coinPackagesList).getChildCount() == 3);
        assertEquals("100 монет за 99 руб.", ((TextView) list(ResourceIds2.coinPackagesList).getChildAt(0)).getText().toString());
        // Choosing a coin package only opens the server's payment page; the balance changes only
        // after markPaymentPaid and a refresh, 50 + 100 = 150.
        list(ResourceIds2.coinPackagesList).getChildAt(0).performClick();
        Intent payment = started(Intent.ACTION_VIEW);
        assertEquals(server.baseUrl() + "pay/" + server.lastPaymentId("carol"), payment.getDataString());
        assertEquals(50, server.world().account("carol").coins);
        server.markPaymentPaid(server.lastPaymentId("carol"));
        click(ResourceIds2.refreshButton);
        idleUntil("the paid coins", () -> "150".equals(text(ResourceIds2.coinsText)));
    }

    @Test
    public void nicknameOfferRenamesThePlayer() {
        logIn("carol");
        openBank();
        // Offer 3 is the nickname change; it costs all 100 coins, and afterwards the server knows
        // the account by its new login.
        list(ResourceIds2.offersList).getChildAt(3).findViewById(ResourceIds2.buyButton).performClick();
        idleUntil("the nickname screen", () -> activity.getCurrentScreen() instanceof NicknameScreen);
        assertEquals("Сменить за 100 монет", text(ResourceIds2.nicknameConfirm));
        type(ResourceIds2.nicknameInput, "carla");
        click(ResourceIds2.nicknameConfirm);
        idleUntil("the bank again", () -> activity.getCurrentScreen() instanceof BankScreen
                && "0".equals(text(ResourceIds2.coinsText)));
        assertEquals("Новый ник сохранён.", lastToast());
        assertEquals("carla", AppState.login);
        assertNotNull(server.world().account("carla"));
    }

    @Test
    public void avatarOfferSendsAPickedImageOfAtMost200Kb() throws Exception {
        logIn("carol");
        openBank();
        list(ResourceIds2.offersList).getChildAt(4).findViewById(ResourceIds2.buyButton).performClick();
        idleUntil("the photo page", () -> activity.getCurrentScreen() instanceof PhotoUploadPage);
        File big = File.createTempFile("big", ".png");
        // 210 KB is over the 200 KB limit, so the page keeps no photo and asks for one on submit.
        Files.write(big.toPath(), new byte[210 * 1024]);
        pick(big);
        click(ViewIds.submit);
        assertEquals("Сначала выберите фото.", lastToast());

        File small = File.createTempFile("small", ".png");
        // A real 8 x 8 PNG is small enough; the server stores its bytes as Base64 and charges 20
        // coins, 100 - 20 = 80.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", small);
        pick(small);
        assertNotNull(((ImageView) view(ViewIds.selected_photo)).getDrawable());
        click(ViewIds.submit);
        idleUntil("the bank again", () -> activity.getCurrentScreen() instanceof BankScreen);
        assertEquals(Base64.getEncoder().encodeToString(Files.readAllBytes(small.toPath())),
                server.world().account("carol").avatar);
        assertEquals(80, server.world().account("carol").coins);
    }

    @Test
    public void mapPacksToggleBuyAndOpenWhereMapsAreAddedPreviewedPagedAndRemoved() {
        logIn("carol");
        openBank();
        // Classic is the only active pack, and the last active pack stays active.
        View classic = list(ResourceIds2.mapPacksList).getChildAt(0);
        classic.findViewById(ResourceIds2.activeCheck).performClick();
        idleUntil("the refusal", () -> "Не удалось переключить набор карт.".equals(lastToast()));
        assertTrue(((android.widget.CheckBox) classic.findViewById(ResourceIds2.activeCheck)).isChecked());

        list(ResourceIds2.mapPacksList).getChildAt(1).findViewById(ResourceIds2.buyButton).performClick();
        // Cancel in the bought-pack dialog stays on the bank, where that pack's active check box
        // becomes visible; OK in the next dialog opens the pack's screen instead.
        clickInDialog("the bought pack", ResourceIds2.cancelButton);
        idleUntil("Frontier bought", () -> list(ResourceIds2.mapPacksList).getChildAt(1)
                .findViewById(ResourceIds2.activeCheck).getVisibility() == View.VISIBLE);
        list(ResourceIds2.mapPacksList).getChildAt(2).findViewById(ResourceIds2.buyButton).performClick();
        clickInDialog("the bought pack", ResourceIds2.okButton);
        idleUntil("the pack screen", () -> activity.getCurrentScreen() instanceof MapListScreen);
        assertEquals("My maps", text(ResourceIds2.textTitle));
        // The pack at row 1 costs 30, as the map picker test shows, so the pack at row 2 cost 100
        // - 30 - 20 = 50.
        assertEquals(20, server.world().account("carol").coins);

        for (int i = 0; i < 3; i++) {
            // shown is a copy the lambda can capture while i changes; each pick adds one private
            // map on the server.
            int shown = i;
            click(ResourceIds2.buttonAction);
            ListView maps = popupList(ResourceIds2.mapListView);
            maps.performItemClick(null, i, 0);
            idleUntil("the added map", () -> server.world().account("carol").privateMaps.size() == shown + 1);
        }
        // Three maps make two pages, two rows and then one, and the label counts pages from 1.
        idleUntil("two pages", () -> mapRows().getCount() == 2 && "1 / 2".equals(text(ResourceIds2.pageInfoText)));
        View row = mapRows().getAdapter().getView(0, null, mapRows());
        assertEquals("Crossroads", ((TextView) row.findViewById(ResourceIds2.textMapHeader)).getText().toString());
        // The row's image is a BitmapDrawable, so a drawn map preview was set on it.
        assertTrue(((ImageView) row.findViewById(ResourceIds2.imageMap)).getDrawable() instanceof BitmapDrawable);
        row.findViewById(ResourceIds2.buttonPreview).performClick();
        Dialog preview = ShadowDialog.getLatestDialog();
        assertEquals("Crossroads", ((TextView) preview.findViewById(ResourceIds2.textMapName)).getText().toString());
        preview.findViewById(ResourceIds2.buttonClose).performClick();

        click(ResourceIds2.nextPageButton);
        idleUntil("the second page", () -> mapRows().getCount() == 1);
        // On the second page the row's action button removes the map, leaving 2 on the server.
        mapRows().getAdapter().getView(0, null, mapRows()).findViewById(ResourceIds2.buttonAction).performClick();
        idleUntil("the removed map", () -> server.world().account("carol").privateMaps.size() == 2);
    }

    @Test
    public void aPackOfAMapNotBoughtIsBoughtOnItsScreenFromTheMapPicker() {
        logIn("carol");
        click(ResourceIds2.resourceIdM);
        idleUntil("the game setup", () -> activity.getCurrentScreen() instanceof GameSetupScreen);
        click(ResourceIds2.mapButton);
        ListView maps = popupList(ResourceIds2.mapListView);
        // Row 2 of the map picker belongs to a pack not yet bought; its buy button opens that
        // pack's map list, where the action button offers the pack for 30.
        maps.getAdapter().getView(2, null, maps).findViewById(ResourceIds2.buyButton).performClick();
        idleUntil("the pack's maps", () -> activity.getCurrentScreen() instanceof MapListScreen
                && "Frontier".equals(text(ResourceIds2.textTitle)) && mapRows().getCount() == 1);
        assertEquals("Купить (30)", text(ResourceIds2.buttonAction));
        click(ResourceIds2.buttonAction);
        // Cancel in the bought-pack dialog here returns to game setup, with 100 - 30 = 70 coins
        // left.
        clickInDialog("the bought pack", ResourceIds2.cancelButton);
        idleUntil("the game setup again", () -> activity.getCurrentScreen() instanceof GameSetupScreen);
        assertEquals(70, server.world().account("carol").coins);
    }

    /** The bets' tables measure text (CheckInfoTextView), which needs Robolectric's native graphics, as in Start. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void betShowsThePotentialWinOfTheLatestAmountPlacesItAndShowsTheResults() throws Exception {
        int game = game("dave", "erin");
        // A second account bets 30 on player index 1 through the server, so the results table has
        // a second row and the pool holds more than this user's stake.
        server.call(Command.PlaceABet, "finn", account("finn", "secret1"), new JSONObject()
                .put("GameId", game).put("Amount", "30").put("PlayerIndex", 1));
        logIn("carol");
        openBet();
        assertEquals("100", text(ViewIds.coinsText));
        // Only the reply to the latest amount is shown.
        type(ViewIds.amountInput, "20");
        // Each amount sends its own request; the sleep keeps the two apart, and the extra 300 ms
        // below gives the reply for 20 time to arrive, so the check proves that reply was dropped
        // and the text is for 10.
        SystemClock.sleep(5);
        type(ViewIds.amountInput, "10");
        idleUntil("the potential win", () -> view(ViewIds.potentialWinText).getVisibility() == View.VISIBLE);
        long end = System.nanoTime() + 300_000_000L;
        idleUntil("the other reply", () -> System.nanoTime() > end);
        assertEquals("Возможный выигрыш: 40.00", text(ViewIds.potentialWinText));
        click(ViewIds.betButton);
        idleUntil("the war report", () -> activity.getCurrentScreen() instanceof GameListScreen);
        assertEquals("Ставка принята.", lastToast());

        server.call(Command.Surrender, "erin", sessions.get("erin"), new JSONObject().put("GameId", game));
        click(ResourceIds2.refreshButton);
        openBet();
        assertEquals(View.GONE, view(ViewIds.betPanel).getVisibility());
        // rowTexts walks the results table depth-first, skipping dot leaders, so each cell is one
        // entry ending in a bar.
        assertEquals("Итоги|Имя|Ставка|Выплата|carol|10.00|40.00|finn|30.00|0.00|", rowTexts(view(ViewIds.pagesLayout)));
        // 100 - 10 staked + 40 paid out = 130, while the losing bet of 30 pays 0.
        assertEquals(130, server.world().account("carol").coins);
    }

    // ------------------------------------------------------------------ helpers

    private void openProfile() {
        click(ResourceIds2.resourceIdN);
        idleUntil("the profile", () -> activity.getCurrentScreen() instanceof ProfileScreen
                && activity.findViewById(ResourceIds2.nicknameText) != null);
    }

    private void openBank() {
        click(ResourceIds2.resourceLowerP);
        // The bank counts as open only once its map pack list has rows, because the tests click
        // into those rows at once.
        idleUntil("the bank", () -> activity.getCurrentScreen() instanceof BankScreen
                && activity.findViewById(ResourceIds2.mapPacksList) != null
                && list(ResourceIds2.mapPacksList).getChildCount() > 0);
    }

    /** Opens the bets of the war report's first game. */
    private void openBet() {
        // After a bet the app is already on the game list, which the test's refresh has reloaded,
        // so that click is skipped.
        if (!(activity.getCurrentScreen() instanceof GameListScreen)) {
            click(ResourceIds2.resourceIdQ);
        }
        idleUntil("the war report", () -> activity.getCurrentScreen() instanceof GameListScreen
                && this.<ListView>view(ResourceIds2.gameList).getCount() > 0);
        ListView games = view(ResourceIds2.gameList);
        // Again a fresh row from the adapter; its stake button opens the bets of the first game in
        // the list.
        games.getAdapter().getView(0, null, games).findViewById(ResourceIds2.stakeButton).performClick();
        idleUntil("the bets", () -> activity.getCurrentScreen() instanceof BetInfoPage
                && !text(ViewIds.coinsText).isEmpty());
    }

    private void buyOffer(int index, String toast) {
        list(ResourceIds2.offersList).getChildAt(index).findViewById(ResourceIds2.buyButton).performClick();
        // A purchase shows its toast before the bank reloads, and waiting for the five offers
        // again keeps the next lookup from reading a half-filled list.
        idleUntil(toast, () -> toast.equals(lastToast()));
        idleUntil("the reloaded bank", () -> list(ResourceIds2.offersList).getChildCount() == 5);
    }

    /** Answers the photo page's image request with the file, as a picker would. */
    private void pick(File file) {
        click(ViewIds.pick_photo);
        // The picked file comes back as a file URI through the activity result, the way a system
        // picker answers.
        Intent request = started(Intent.ACTION_GET_CONTENT);
        assertEquals("image/*", request.getType());
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
    }

    /** The next activity the app started with the action (the app asks for permissions at its start). */
    private Intent started(String action) {
        // The array carries the found intent out of the lambda; started intents with other actions
        // are drained and dropped.
        Intent[] found = new Intent[1];
        idleUntil(action, () -> {
            Intent next = shadowOf(activity).getNextStartedActivity();
            while (next != null && !action.equals(next.getAction())) {
                next = shadowOf(activity).getNextStartedActivity();
            }
            found[0] = next;
            return next != null;
        });
        return found[0];
    }

    /** A ranked game between the two that the second loses. */
    private void finishedGame(String login, String other) throws JSONException {
        int id = game(login, other);
        server.call(Command.Surrender, other, sessions.get(other), new JSONObject().put("GameId", id));
    }

    private ListView pickerList() {
        return popupList(ResourceIds2.listItems);
    }

    private ListView popupList(int id) {
        idleUntil("the popup list", () -> {
            PopupWindow popup = popup();
            // The popup may not exist yet or may still be empty, so both are part of the wait.
            ListView list = popup == null ? null : popup.getContentView().findViewById(id);
            return list != null && list.getCount() > 0;
        });
        return popup().getContentView().findViewById(id);
    }

    /** The picker's row of the player (the picker also lists the user). */
    private static int position(ListView players, String login) {
        for (int i = 0; i < players.getCount(); i++) {
            if (((UserProfile) players.getItemAtPosition(i)).name.equals(login)) {
                return i;
            }
        }
        // Failing here names the missing login instead of passing a bad index to performItemClick.
        throw new AssertionError("no row for " + login);
    }

    private ListView mapRows() {
        return view(ResourceIds2.listItems);
    }

    private ViewGroup list(int id) {
        return view(id);
    }

    private View findText(String text) {
        View found = find(activity.getWindow().getDecorView(), text);
        assertNotNull("no view shows " + text, found);
        return found;
    }

    /**
     * Searches depth-first and returns the first view, in child order, whose whole text equals the
     * given text.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The achievement icon of a stat row holding the text view. */
    private static int iconOf(View rowText) {
        View icon = ((View) rowText.getParent()).findViewById(ResourceIds2.rowIcon);
        // The shadow remembers which resource the background drawable was made from, and that id
        // is what the tests compare.
        return shadowOf(icon.getBackground()).getCreatedFromResId();
    }

    private static String rowText(ViewGroup list) {
        // Reads only the first row's label.
        return ((TextView) list.getChildAt(0).findViewById(ResourceIds2.rowLabel)).getText().toString();
    }

    /** The texts of the text views below v, each followed by '|'. */
    private static String rowTexts(View v) {
        StringBuilder out = new StringBuilder();
        texts(v, out);
        return out.toString();
    }

    /**
     * The pattern also matches empty text, so blank views add nothing along with runs of spaces
     * and dots.
     */
    private static void texts(View v, StringBuilder out) {
        // Leaders (dots) between the cells are left out.
        if (v instanceof TextView && !((TextView) v).getText().toString().matches("[ .]*")) {
            out.append(((TextView) v).getText()).append('|');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
