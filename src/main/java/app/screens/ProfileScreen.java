/*
 * Loads one player's stats through GameApi.getUserStats and, when the reply arrives, rebuilds the
 * profile screen from it: header values, an avatar menu, an editable about text, a head-to-head
 * record against another player, public history notes and a long column of achievement tiers.
 * History and achievement rows are built in code as one chain of RelativeLayout views, each placed
 * below the previous view by id, with nextViewId supplying the ids. setPlayerId must run before
 * display(), because loading and rendering read playerId without a null check. scrollTarget picks
 * the achievement section to scroll to once layout is done and is reset to -1 after each render. A
 * player picker that closes confirmed is kept in popup, and display() shows it again once.
 */
package app.screens;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.Html;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.online.strategium.MainActivity;
import com.online.strategium.Screens.ScreenRefreshBackPanel;

import java.io.IOException;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import app.api.AttrIds;
import app.api.BitmapUtils;
import app.api.ColorIds;
import app.api.DimenIds;
import app.api.GameApi;
import app.api.AppState;
import app.api.GameResourceIds;
import app.api.LayoutIds;
import app.api.ResourceIds;
import app.api.ResourceIds2;
import app.api.Sink;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProfileScreen extends BaseScreen {
    /**
     * Login of the player shown. It is compared with AppState.login to choose own-profile or
     * other-player behavior.
     */
    private String playerId;
    /**
     * Profile from the last render. The avatar menu and the opponent picker read it, and the about
     * editor writes edited text back into it.
     */
    private PlayerProfile profile;
    /**
     * Picker that was dismissed with confirmation. display() shows it again once and then clears
     * it.
     */
    private PlayerPickerPopup popup;
    /**
     * Index of the achievement section to scroll to after layout: 0 is the top of the stats, 1 the
     * end of the wins section, and so on. -1 matches no step in populateStats.
     */
    public int scrollTarget = -1;
    /**
     * While true, display() does nothing. setPlayerId clears it.
     */
    private boolean paused;
    /**
     * Shared by all instances. It is the source of ids for views built at runtime, so that
     * RelativeLayout BELOW rules can refer to them.
     */
    private static final AtomicInteger idCounter = new AtomicInteger(1);

    /**
     * Puts a touch listener on the profile scroll view. Touches inside the editor's on-screen
     * bounds are handed to the editor and consumed by returning true. Touches elsewhere return
     * false, so the scroll view handles them as usual.
     */
    private void attachTouchPassthrough(EditText editText) {
        this.activity.findViewById(ResourceIds2.profileScroll).setOnTouchListener(new View.OnTouchListener() {
            @Override // android.view.View.OnTouchListener
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int[] iArr = new int[2];
                editText.getLocationOnScreen(iArr);
                // The bounds use screen coordinates from getLocationOnScreen to match getRawX and
                // getRawY, which are also relative to the screen.
                RectF rectF = new RectF(iArr[0], iArr[1], iArr[0] + editText.getWidth(), iArr[1] + editText.getHeight());
                if (!rectF.contains(motionEvent.getRawX(), motionEvent.getRawY())) {
                    return false;
                }
                editText.getParent().requestDisallowInterceptTouchEvent(false);
                editText.onTouchEvent(motionEvent);
                return true;
            }
        });
    }

    @Override // app.screens.BaseScreen
    public boolean allowsBack() {
        return true;
    }

    @Override // app.screens.BaseScreen
    public void onPause() {
    }

    @Override // app.screens.BaseScreen
    public void onResume() {
    }

    public ProfileScreen(MainActivity mainActivity) {
        super(mainActivity);
    }

    /**
     * IOException from the helper is left to the callers: onLoaded and display() both log it and
     * carry on.
     */
    protected void setBackgroundImage() throws IOException {
        BitmapUtils.setViewBackground(this.activity, ResourceIds2.backgroundImage, ResourceIds.profileBackground);
    }

    /**
     * Asks for playerId's stats and, on the reply, rebuilds the whole screen. The content view is
     * set again, so every listener and runtime-built row below is created fresh on each load,
     * including a load started by the refresh button.
     */
    public void loadProfile() {
        GameApi.getUserStats(this.playerId, new Sink() {
            @Override // app.api.Sink
            public void accept(Object payload) {
                onLoaded((JSONObject) payload);
            }

            public void onLoaded(JSONObject stats) {
                // With no stats the screen pops itself. runPendingAction runs on both paths.
                if (stats != null) {
                    // Replacing the content view drops the rows added by earlier loads, so a
                    // refresh does not stack duplicate sections.
                    ProfileScreen.this.activity.setContentView(LayoutIds.profileLayout);
                    try {
                        ProfileScreen.this.setBackgroundImage();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    ProfileScreen profileScreen = ProfileScreen.this;
                    profileScreen.styleView(profileScreen.activity.getWindow().getDecorView().getRootView());
                    // Refresh repeats the whole load; back pops this one screen.
                    ScreenRefreshBackPanel backPanel = (ScreenRefreshBackPanel) ProfileScreen.this.activity.findViewById(ResourceIds2.refreshBackPanel);
                    backPanel.setRefreshListener(new View.OnClickListener() {
                        @Override // android.view.View.OnClickListener
                        public void onClick(View view) {
                            ProfileScreen.this.loadProfile();
                        }
                    });
                    backPanel.setBackClickListener(new View.OnClickListener() {
                        @Override // android.view.View.OnClickListener
                        public void onClick(View view) {
                            ProfileScreen.this.activity.popScreens(1);
                        }
                    });
                    // The local profile is parsed from the "Stats" object. showProfile stores it
                    // in the profile field, which the avatar click listener reads later.
                    final PlayerProfile profile = new PlayerProfile();
                    profile.loadFromJson(stats.optJSONObject("Stats"));
                    ProfileScreen.this.showProfile(profile);
                    // optString gives an empty string when "Avatar" is missing, so the length
                    // check below is what picks the no-avatar path.
                    final String avatarData = stats.optString("Avatar");
                    final ImageView avatarView = (ImageView) ProfileScreen.this.activity.findViewById(ResourceIds2.avatarImage);
                    Bitmap bitmap;
                    if (avatarData != null && avatarData.length() > 0) {
                        bitmap = BitmapUtils.decodeBase64Image(avatarData, false);
                        avatarView.setImageBitmap(bitmap);
                    } else {
                        bitmap = null;
                    }
                    // Copied into a final local so that the click listener can capture it. It is
                    // null when no avatar was sent.
                    final Bitmap avatar = bitmap;
                    avatarView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Profile, challenge, message and block items are always hidden. On
                            // the viewer's own profile the report item is hidden as well; on other
                            // profiles the change-avatar and remove-avatar items are hidden
                            // instead.
                            PlayerPopup menu = new PlayerPopup(null, ProfileScreen.this.activity, null);
                            menu.hideViews(ResourceIds2.menuProfile, ResourceIds2.menuChallenge, ResourceIds2.menuMessage, ResourceIds2.menuBlock);
                            if (ProfileScreen.this.playerId.equals(AppState.login)) {
                                menu.hideViews(ResourceIds2.menuReportAvatar);
                            } else {
                                menu.hideViews(ResourceIds2.menuChangeAvatar, ResourceIds2.menuRemoveAvatar);
                            }

                            // -2 is ViewGroup.LayoutParams.WRAP_CONTENT for both width and height.
                            menu.setWindowLayoutMode(-2, -2);
                            menu.setHeight(1);
                            menu.setWidth(1);

                            // The menu takes the player's data as a ChatMessage, so one is built
                            // from the stored profile, the current time, empty text and the raw
                            // avatar string.
                            ChatMessage message = new ChatMessage(
                                    ProfileScreen.this.profile.login,
                                    ProfileScreen.this.profile.isOnline,
                                    ProfileScreen.this.profile.flag,
                                    new Date(),
                                    "",
                                    avatarData,
                                    ProfileScreen.this.profile.isVip,
                                    false,
                                    ProfileScreen.this.profile.id,
                                    -1);
                            menu.show(message, avatar, 0, 0);
                        }
                    });
                    // VIP players get a framed avatar background; other players keep the layout's
                    // background.
                    if (profile.isVip) {
                        avatarView.setBackgroundResource(ResourceIds.vipAvatarFrame);
                    }
                } else {
                    ProfileScreen.this.activity.popScreens(1);
                }
                ProfileScreen.this.runPendingAction();
            }
        }, this);
    }

    /**
     * Clearing paused here lets the next display() load this player.
     */
    public void setPlayerId(String str) {
        this.playerId = str;
        this.paused = false;
    }

    /**
     * Gives the profile header the activity's bold condensed typeface. The helper is handed the
     * root view and the header id.
     */
    private void styleView(View view) {
        BitmapUtils.applyTypeface(this.activity.getBoldCondensedTypeface(), view, ResourceIds2.profileHeader);
    }

    /**
     * Adds a history header below the given view, then one text row per public note, each placed
     * under the previous one. With no notes, one placeholder row is added instead. Returns the
     * last view added, so the stats chain continues below it. Example: two notes give the header,
     * row A under the header and row B under A, and B is returned.
     */
    private View addHistoryRows(PlayerProfile playerProfile, View view) {
        Resources res = this.activity.getResources();
        int mainColor = res.getColor(ColorIds.headerTextColor);
        int subColor = res.getColor(ColorIds.rowTextColor);
        LayoutInflater inflater = this.activity.getLayoutInflater();
        RelativeLayout layout = (RelativeLayout) this.activity.findViewById(ResourceIds2.contentLayout);
        View anchor = view;
        anchor = this.addSimpleHeader(layout, anchor, GameResourceIds.historyHeader, mainColor, false);
        for (int index = 0; index < playerProfile.publicNotes.length(); ++index) {
            View row = inflater.inflate(LayoutIds.statRow, null, false);
            TextView label = (TextView) row.findViewById(ResourceIds2.rowText);
            label.setTextColor(subColor);
            JSONObject note = playerProfile.publicNotes.optJSONObject(index);
            // Note text is parsed as HTML, so tags in "Text" become styling rather than literal
            // characters.
            label.setText(Html.fromHtml(note.optString("Text")));
            // History rows show text only.
            row.findViewById(ResourceIds2.rowMarker).setVisibility(View.GONE);
            row.findViewById(ResourceIds2.rowIcon).setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -2);
            // Rule 3 is RelativeLayout.BELOW the anchor's id and rule 14 is CENTER_HORIZONTAL,
            // with -1 meaning TRUE. The anchor therefore needs a real id, which is why every added
            // view takes one from nextViewId.
            params.addRule(3, anchor.getId());
            params.addRule(14, -1);
            row.setLayoutParams(params);
            // The id must be set before the next row names it in its own BELOW rule.
            row.setId(nextViewId());
            layout.addView(row);
            anchor = row;
        }
        // The placeholder keeps the layout's default text color, unlike note rows.
        if (playerProfile.publicNotes.length() == 0) {
            View row = inflater.inflate(LayoutIds.statRow, null, false);
            TextView label = (TextView) row.findViewById(ResourceIds2.rowText);
            label.setText(GameResourceIds.noHistoryText);
            row.findViewById(ResourceIds2.rowMarker).setVisibility(View.GONE);
            row.findViewById(ResourceIds2.rowIcon).setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -2);
            params.addRule(3, anchor.getId());
            params.addRule(14, -1);
            row.setLayoutParams(params);
            row.setId(nextViewId());
            layout.addView(row);
            anchor = row;
        }
        return anchor;
    }

    // Scrolls to the anchor once layout is done if this section is the requested one.
    private int scrollOnLayout(final View anchor, int step, int target) {
        // Returns step + 1 whether or not it matches, so callers carry the counter through every
        // section. Example: target 2 matches on the third call, whose anchor is the last row of
        // the maps section.
        if (step == target) {
            final ScrollView scroll = (ScrollView) this.activity.findViewById(ResourceIds2.profileScroll);
            scroll.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override // android.view.ViewTreeObserver.OnGlobalLayoutListener
                public void onGlobalLayout() {
                    // Removed on the first callback so the scroll happens once. It runs after
                    // layout because a new view's getBottom is still 0 before that.
                    scroll.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    scroll.scrollTo(0, anchor.getBottom());
                }
            });
        }
        return step + 1;
    }

    /**
     * Achievement section with the count in its title and no subheader.
     */
    private View addStatRow(RelativeLayout layout, View anchor, int resId, int arrowRes, JSONArray values, int labelRes, int value) {
        return this.buildStatRows(layout, anchor, resId, arrowRes, values, labelRes, Integer.toString(value), 0);
    }

    /**
     * Same as addStatRow, with a subheader added under the title.
     */
    private View addStatRowWithHeader(RelativeLayout layout, View anchor, int resId, int arrowRes, JSONArray values, int labelRes, int value, int headerRes) {
        return this.buildStatRows(layout, anchor, resId, arrowRes, values, labelRes, Integer.toString(value), headerRes);
    }

    // Hands out view ids, wrapping before they reach the range reserved for generated resources.
    public static int nextViewId() {
        int current, next;
        // Compare-and-set loop: if another thread moves the counter between get and set, the set
        // fails and the loop retries, so two callers never receive the same value before a wrap.
        // Example: a counter at 16777215 returns 16777215 and resets to 1.
        do {
            current = idCounter.get();
            next = current + 1;
            if (next > 16777215) {
                next = 1;
            }
        } while (!idCounter.compareAndSet(current, next));
        return current;
    }

    /**
     * Adds one achievement section: a large title under a divider, with value in parentheses
     * unless value is null, then a subheader when headerRes > 0, then one row per string in the
     * resId array. Each row shows its label, the matching entry of values and an achieved or
     * not-achieved icon. Returns the last row as the next anchor.
     */
    private View buildStatRows(RelativeLayout layout, View anchor, int resId, int arrowRes, JSONArray values, int labelRes, String value, int headerRes) {
        Resources res = this.activity.getResources();
        // The row count comes from this string array. values is indexed in step with it, and
        // optString gives an empty string for indexes past its end.
        String[] labels = res.getStringArray(resId);
        DisplayMetrics metrics = res.getDisplayMetrics();
        float arrowSize = TypedValue.applyDimension(1, 10.0f, metrics);
        DisplayMetrics metrics2 = res.getDisplayMetrics();
        float textSize = TypedValue.applyDimension(1, 12.0f, metrics2);
        int mainColor = res.getColor(ColorIds.rowTextColor);
        int subColor = res.getColor(ColorIds.headerTextColor);
        LayoutInflater inflater = this.activity.getLayoutInflater();
        float offset = this.activity.getResources().getDimension(DimenIds.subheaderTextSize);
        View anchorView = this.addHeader(layout, anchor, labelRes, subColor, value, true, true);
        if (headerRes > 0) {
            anchorView = this.addHeader(layout, anchorView, headerRes, subColor, null, false, false);
        }
        // Each bit of arrowRes tells whether the matching tier is reached.
        int bit = 1;
        for (int rowIndex = 0; rowIndex < labels.length; ++rowIndex) {
            View row = inflater.inflate(LayoutIds.statRow, null, false);
            TextView label = (TextView) row.findViewById(ResourceIds2.rowText);
            // Example: label "A" with value entry 50 reads "A / 50 SCN".
            String text = labels[rowIndex] + " / " + values.optString(rowIndex) + " SCN";
            label.setText(text);
            label.setTextColor(mainColor);
            int arrowResId;
            // Example: arrowRes 5 (binary 101) marks rows 0 and 2 achieved and row 1 not achieved.
            if ((arrowRes & bit) != 0) {
                arrowResId = ResourceIds.achievedIcon;
            } else {
                arrowResId = ResourceIds.notAchievedIcon;
            }
            row.findViewById(ResourceIds2.rowIcon).setBackgroundResource(arrowResId);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -2);
            params.addRule(3, anchorView.getId());
            params.addRule(14, -1);
            row.setLayoutParams(params);
            row.setId(nextViewId());
            layout.addView(row);
            anchorView = row;
            bit <<= 1;
        }
        return anchorView;
    }

    /**
     * Adds a 20dp empty square under the anchor, leaving room below the last section.
     */
    private View addSpacer(RelativeLayout layout, View anchor) {
        // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so the 20 scales with screen density.
        int size = (int) TypedValue.applyDimension(1, 20.0f, this.activity.getResources().getDisplayMetrics());
        View spacer = new View(this.activity);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
        params.addRule(3, anchor.getId());
        params.addRule(14, -1);
        spacer.setId(nextViewId());
        layout.addView(spacer, params);
        return spacer;
    }

    /**
     * Optionally adds a full-width divider with 20dp margins, then a centered TextView below it,
     * or below anchor when there is no divider. Large headers use the larger text size and a 20dp
     * top margin. A non-null suffix is appended as " (suffix)", so title Wins with suffix 12 reads
     * "Wins (12)". Returns the text view.
     */
    private View addHeader(RelativeLayout layout, View anchor, int textRes, int color, String suffix, boolean withDivider, boolean large) {
        int margin = (int) TypedValue.applyDimension(1, 20.0f, this.activity.getResources().getDisplayMetrics());
        int dividerHeight = (int) TypedValue.applyDimension(1, 6.0f, this.activity.getResources().getDisplayMetrics());
        if (withDivider) {
            View divider = new View(this.activity);
            // -1 is MATCH_PARENT, so the divider spans the width inside its margins.
            RelativeLayout.LayoutParams dividerParams = new RelativeLayout.LayoutParams(-1, dividerHeight);
            dividerParams.addRule(3, anchor.getId());
            dividerParams.addRule(14, -1);
            dividerParams.setMargins(margin, margin, margin, margin);
            divider.setBackgroundResource(ResourceIds.separatorLine);
            divider.setId(nextViewId());
            layout.addView(divider, dividerParams);
            anchor = divider;
        }
        TextView header = new TextView(this.activity);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -2);
        params.addRule(3, anchor.getId());
        params.addRule(14, -1);
        params.setMargins(0, large ? margin : 0, 0, 0);
        header.setTextColor(color);
        // Unit 0 is COMPLEX_UNIT_PX, which matches getDimension, whose result is already in
        // pixels.
        header.setTextSize(0, large ? this.activity.getResources().getDimension(DimenIds.headerTextSize) : this.activity.getResources().getDimension(DimenIds.subheaderTextSize));
        header.setText(textRes);
        if (suffix != null) {
            header.setText(header.getText() + " (" + suffix + ")");
        }
        header.setId(nextViewId());
        // Gravity 1 is CENTER_HORIZONTAL.
        header.setGravity(1);
        layout.addView(header, params);
        return header;
    }

    private View addSimpleHeader(RelativeLayout layout, View anchor, int textRes, int color, boolean withDivider) {
        return this.addHeader(layout, anchor, textRes, color, null, withDivider, false);
    }

    /**
     * Adds the 16 achievement sections in a fixed order, each one anchored under the previous.
     * scrollOnLayout runs once before the first section and once after each of the next 15, giving
     * steps 0 to 15. Reordering the sections changes which section a given scrollTarget reaches.
     */
    private void populateStats(PlayerProfile playerProfile, View view, int scrollTarget) {
        RelativeLayout layout = (RelativeLayout) this.activity.findViewById(ResourceIds2.contentLayout);
        int step = 0;
        View anchor = view;
        step = this.scrollOnLayout(anchor, step, scrollTarget);
        anchor = this.addStatRowWithHeader(layout, anchor, AttrIds.winsTiers, playerProfile.achievements.wins, playerProfile.achievements.winPrices, GameResourceIds.winsTitle, playerProfile.wonRandom, GameResourceIds.statsHeader);
        step = this.scrollOnLayout(anchor, step, scrollTarget);
        anchor = this.addStatRow(layout, anchor, AttrIds.mapsTiers, playerProfile.achievements.maps, playerProfile.achievements.mapPrices, GameResourceIds.mapsTitle, playerProfile.mapsWon);
        step = this.scrollOnLayout(anchor, step, scrollTarget);
        anchor = this.addStatRow(layout, anchor, AttrIds.arenaTiers, playerProfile.achievements.arena, playerProfile.achievements.arenaPrices, GameResourceIds.arenaTitle, playerProfile.wonArena);
        step = this.scrollOnLayout(anchor, step, scrollTarget);
        anchor = this.addStatRow(layout, anchor, AttrIds.childWinsTiers, playerProfile.achievements.childWins, playerProfile.achievements.childWinPrices, GameResourceIds.childWinsTitle, playerProfile.childWins);
        step = this.scrollOnLayout(anchor, step, scrollTarget);
        anchor = this.addStatRow(layout, anchor, AttrIds.queenKillsTiers, playerProfile.achievements.queenKills, playerProfile.achievements.queenKillPrices, GameResourceIds.queenKillsTitle, playerProfile.queenKills);
        step = this.scrollOnLayout(anchor, step, scrollTarget);
        // Money and percentage values are strings already, so they go straight to buildStatRows.
        anchor = this.buildStatRows(layout, anchor, AttrIds.totalMoneyWonTiers, playerProfile.achievements.totalMoneyWon, playerProfile.achievements.totalMoneyWonPrices, GameResourceIds.totalMoneyWonTitle, playerProfile.totalWon, 0);
        step = this.scrollOnLayout(anchor, step, scrollTarget);
        // The profile reply carries no amount lost, so this header shows none.
        anchor = this.buildStatRows(layout, anchor, AttrIds.totalMoneyLostTiers, playerProfile.achievements.totalMoneyLost, playerProfile.achievements.totalMoneyLostPrices, GameResourceIds.totalMoneyLostTitle, null, 0);
        step = this.scrollOnLayout(anchor, step, scrollTarget);
        anchor = this.addStatRow(layout, anchor, AttrIds.activeDaysTiers, playerProfile.achievements.activeDays, playerProfile.achievements.activeDaysPrices, GameResourceIds.activeDaysTitle, playerProfile.activeDays);
        step = this.scrollOnLayout(anchor, step, scrollTarget);
        anchor = this.addStatRow(layout, anchor, AttrIds.activeDaysInARowTiers, playerProfile.achievements.activeDaysInARow, playerProfile.achievements.activeDaysInARowPrices, GameResourceIds.activeDaysInARowTitle, playerProfile.activeDaysInARow);
        step = this.scrollOnLayout(anchor, step, scrollTarget);
        anchor = this.addStatRow(layout, anchor, AttrIds.oreHarvestedTiers, playerProfile.achievements.oreHarvested, playerProfile.achievements.oreHarvestedPrices, GameResourceIds.oreHarvestedTitle, playerProfile.oreHarvested);
        step = this.scrollOnLayout(anchor, step, scrollTarget);
        anchor = this.addStatRow(layout, anchor, AttrIds.baseCapturedTiers, playerProfile.achievements.baseCaptured, playerProfile.achievements.baseCapturedPrices, GameResourceIds.baseCapturedTitle, playerProfile.baseCaptured);
        step = this.scrollOnLayout(anchor, step, scrollTarget);
        anchor = this.addStatRow(layout, anchor, AttrIds.killedUnitsTiers, playerProfile.achievements.killedUnits, playerProfile.achievements.killedUnitsPrices, GameResourceIds.killedUnitsTitle, playerProfile.killedUnits);
        step = this.scrollOnLayout(anchor, step, scrollTarget);
        anchor = this.addStatRow(layout, anchor, AttrIds.victoriesInARowTiers, playerProfile.achievements.victoriesInARow, playerProfile.achievements.victoryInARowPrices, GameResourceIds.victoriesInARowTitle, playerProfile.victoriesInARow);
        step = this.scrollOnLayout(anchor, step, scrollTarget);
        anchor = this.addStatRow(layout, anchor, AttrIds.tournamentGameWinsTiers, playerProfile.achievements.tournamentGameWins, playerProfile.achievements.tournamentGameWinPrices, GameResourceIds.tournamentGameWinsTitle, playerProfile.tournamentGamesWon);
        step = this.scrollOnLayout(anchor, step, scrollTarget);
        anchor = this.addStatRow(layout, anchor, AttrIds.tournamentRecordsTiers, playerProfile.achievements.tournamentRecords, playerProfile.achievements.tournamentRecordPrices, GameResourceIds.tournamentRecordsTitle, playerProfile.tournamentRecords);
        step = this.scrollOnLayout(anchor, step, scrollTarget);
        anchor = this.buildStatRows(layout, anchor, AttrIds.percentCompletedTiers, playerProfile.achievements.percentCompleted, playerProfile.achievements.percentCompletedPrices, GameResourceIds.percentCompletedTitle, playerProfile.percentCompleted, 0);
        // The spacer closes the column after the last section.
        this.addSpacer(layout, anchor);
    }

    /**
     * Shows viewerLogin's record against opponentLogin. With an opponent, it requests the results
     * and shows them when the reply comes; a null reply leaves the line as it was. With no
     * opponent, the line is hidden. Name and avatar are set at once, before any reply.
     */
    private void updateOpponent(String viewerLogin, String opponentLogin, String avatarBase64) {
        if (opponentLogin != null && opponentLogin.length() > 0) {
            GameApi.getResultsAgainst(viewerLogin, opponentLogin, new Sink() {
                @Override // app.api.Sink
                public void accept(Object payload) {
                    onResults((JSONObject) payload);
                }

                public void onResults(JSONObject results) {
                    if (results != null) {
                        // optInt gives 0 for a missing key, so a reply without these fields shows
                        // 0 and 0, and the line becomes visible.
                        int wins = results.optInt("WonAgainst");
                        int losses = results.optInt("LostAgainst");
                        ProfileScreen.this.showRecord(wins, losses);
                    }
                }
            }, this);
        } else {
            this.showRecord(-1, -1);
        }
        TextView nameText = (TextView) this.activity.findViewById(ResourceIds2.opponentNameText);
        nameText.setText(opponentLogin);
        ImageButton avatarButton = (ImageButton) this.activity.findViewById(ResourceIds2.opponentAvatarButton);
        // An empty or null avatar string falls back to the default avatar resource.
        if (avatarBase64 != null && avatarBase64.length() > 0) {
            Bitmap bitmap = BitmapUtils.decodeBase64Image(avatarBase64, false);
            avatarButton.setBackground(new BitmapDrawable(this.activity.getResources(), bitmap));
        } else {
            avatarButton.setBackgroundResource(ResourceIds.defaultAvatar);
        }
    }

    /**
     * Configures the existing about EditText rather than creating a new one. It caps the length at
     * 1100 characters when canAutoExpand is true (callers pass isVip) and at 500 otherwise.
     * setFilters replaces any earlier filter, so repeated calls do not stack limits.
     */
    private EditText createNameEditor(String name, boolean canAutoExpand) {
        EditText editor = (EditText) this.activity.findViewById(ResourceIds2.aboutEdit);
        int maxLimit = canAutoExpand ? 1100 : 500;
        InputFilter[] filters = new InputFilter[]{new InputFilter.LengthFilter(maxLimit)};
        editor.setFilters(filters);
        editor.setText(name);
        // Posted because getLineCount returns 0 until the new text has been laid out.
        editor.post(new Runnable() {
            @Override
            public void run() {
                ProfileScreen.this.updateExpandVisibility(editor);
            }
        });
        return editor;
    }

    /**
     * Fills the layout that loadProfile has just set from profile, wires every button, builds the
     * history and stats rows and starts the opponent lookup for other players.
     */
    private void showProfile(PlayerProfile profile) {
        this.profile = profile;
        // The own profile's flag is kept for the messages this player sends.
        if (this.playerId.equalsIgnoreCase(AppState.login)) {
            AppState.defaultFlag = profile.flag;
        }
        TextView nicknameText = (TextView) this.activity.findViewById(ResourceIds2.nicknameText);
        nicknameText.setText(profile.login);
        nicknameText.setTypeface(Typeface.DEFAULT_BOLD);
        TextView vipIcon = (TextView) this.activity.findViewById(ResourceIds2.vipLabel);
        vipIcon.setVisibility(profile.isVip ? View.VISIBLE : View.GONE);

        ((TextView) this.activity.findViewById(ResourceIds2.positionText)).setText(Integer.toString(profile.position));
        ((TextView) this.activity.findViewById(ResourceIds2.pointsText)).setText(Integer.toString(profile.points));

        TextView winsText = (TextView) this.activity.findViewById(ResourceIds2.wonLostText);
        // Each won/lost line formats two ints with the same formatPair string.
        winsText.setText(this.activity.getString(GameResourceIds.formatPair, profile.won, profile.lost));
        TextView rankedText = (TextView) this.activity.findViewById(ResourceIds2.randomWonLostText);
        rankedText.setText(this.activity.getString(GameResourceIds.formatPair, profile.wonRandom, profile.lostRandom));
        TextView arenaText = (TextView) this.activity.findViewById(ResourceIds2.arenaWonLostText);
        arenaText.setText(this.activity.getString(GameResourceIds.formatPair, profile.wonArena, profile.lostArena));

        ((TextView) this.activity.findViewById(ResourceIds2.coinsText)).setText(profile.sCoins + " " + this.activity.getString(GameResourceIds.unitLabel));
        ((TextView) this.activity.findViewById(ResourceIds2.totalBetsText)).setText(profile.totalBets);

        ((TextView) this.activity.findViewById(ResourceIds2.firstFightText)).setText(profile.firstFight);

        ((TextView) this.activity.findViewById(ResourceIds2.lastOnlineText)).setText(profile.isOnline ? this.activity.getString(GameResourceIds.onlineText) : profile.lastOnline);

        ((TextView) this.activity.findViewById(ResourceIds2.againstText)).setText(this.activity.getString(GameResourceIds.formatPair, profile.wonAgainst, profile.lostAgainst));

        ((TextView) this.activity.findViewById(ResourceIds2.totalWonText)).setText(profile.totalWon);
        ((TextView) this.activity.findViewById(ResourceIds2.childWinsText)).setText(Integer.toString(profile.childWins));
        ((TextView) this.activity.findViewById(ResourceIds2.queenKillsText)).setText(Integer.toString(profile.queenKills));
        ((TextView) this.activity.findViewById(ResourceIds2.currentGamesText)).setText(Integer.toString(profile.currentGamesCount));

        TextView pctText = (TextView) this.activity.findViewById(ResourceIds2.winPercentText);
        // wonPercent is treated as a fraction: 0.456 times 100 rounds to 46, shown as "46%".
        pctText.setText(Integer.toString((int) Math.round(profile.wonPercent * 100.0D)) + "%");

        // The editor is configured and given the touch pass-through only when there is about text.
        if (this.profile.about != null && this.profile.about.length() > 0) {
            final EditText editor = this.createNameEditor(this.profile.about, this.profile.isVip);
            // While read-only (not focusable), a tap collapses the editor back to 3 lines and
            // checks the expand button again.
            editor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!editor.isFocusable()) {
                        editor.setMaxLines(3);
                        ProfileScreen.this.updateExpandVisibility(editor);
                    }
                }
            });
            this.attachTouchPassthrough(editor);
        }
        // Expand sets the line limit to the full line count, hides itself and removes the scroll
        // view's touch listener, so touches are no longer forwarded to the editor.
        this.activity.findViewById(ResourceIds2.expandAboutButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditText editText = (EditText) ProfileScreen.this.activity.findViewById(ResourceIds2.aboutEdit);
                editText.setMaxLines(editText.getLineCount());
                view.setVisibility(View.GONE);
                ProfileScreen.this.activity.findViewById(ResourceIds2.profileScroll).setOnTouchListener(null);
            }
        });
        final View opponentButton = this.activity.findViewById(ResourceIds2.opponentAvatarButton);
        // Opens a friends-only picker. When it closes without confirmation, the chosen friend
        // becomes the opponent; with no choice, the opponent is reset to placeholder text, a
        // hidden record and the default avatar. A picker that closes confirmed is stored in popup
        // for display() to show again.
        opponentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final PlayerPickerPopup picker = new PlayerPickerPopup(ProfileScreen.this.activity, ProfileScreen.this, false);
                picker.setFriendsOnly(true);
                picker.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        if (!picker.isConfirmed()) {
                            UserProfile selected = picker.getSelectedPlayer();
                            String avatar = null;
                            String name = selected != null ? selected.name : "";
                            // An image string of "null" in any case counts as no avatar, the same
                            // as an empty one.
                            if (selected != null && selected.image.length() > 0 && !selected.image.equalsIgnoreCase("null")) {
                                avatar = selected.image;
                            }
                            if (selected != null) {
                                ProfileScreen.this.updateOpponent(ProfileScreen.this.profile.login, name, avatar);
                            } else {
                                ((TextView) ProfileScreen.this.activity.findViewById(ResourceIds2.opponentNameText)).setText(GameResourceIds.noOpponentText);
                                ProfileScreen.this.showRecord(-1, -1);
                                opponentButton.setBackgroundResource(ResourceIds.defaultAvatar);
                            }
                        } else {
                            ProfileScreen.this.popup = picker;
                        }
                    }
                });
                picker.showAt(0, 0);
            }
        });
        final Button aboutToggleButton = (Button) this.activity.findViewById(ResourceIds2.editAboutButton);
        // Focusability is the edit-mode flag. The first tap makes the editor focusable with up to
        // 10 lines and gives the button its save look. The next tap stores the text in
        // profile.about, sends it with GameApi.setAbout, restores 3 lines and the edit look, hides
        // the keyboard and attaches the pass-through again.
        aboutToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final EditText editText = (EditText) ProfileScreen.this.activity.findViewById(ResourceIds2.aboutEdit);
                if (!editText.isFocusable()) {
                    aboutToggleButton.setBackgroundResource(ResourceIds.saveButtonBackground);
                    ProfileScreen.this.activity.findViewById(ResourceIds2.expandAboutButton).setVisibility(View.GONE);
                    editText.setFocusableInTouchMode(true);
                    editText.setFocusable(true);
                    editText.requestFocus();
                    editText.setMaxLines(10);
                    // 131073 is TYPE_CLASS_TEXT with TYPE_TEXT_FLAG_MULTI_LINE.
                    editText.setInputType(131073);
                    return;
                }
                editText.setFocusable(false);
                ProfileScreen.this.profile.about = editText.getText().toString();
                GameApi.setAbout(ProfileScreen.this.profile.about, ProfileScreen.this, null);
                aboutToggleButton.setBackgroundResource(ResourceIds.editButtonBackground);
                editText.setMaxLines(3);
                ProfileScreen profileScreen = ProfileScreen.this;
                // Runs the editor setup again, which resets the length limit and text and checks
                // the expand button after layout.
                profileScreen.createNameEditor(profileScreen.profile.about, ProfileScreen.this.profile.isVip);
                ProfileScreen.this.activity.hideKeyboard(editText);
                // 655361 adds TYPE_TEXT_FLAG_NO_SUGGESTIONS to the multi-line text type.
                editText.setInputType(655361);
                ProfileScreen.this.attachTouchPassthrough(editText);
            }
        });
        // The head-to-head line starts hidden; updateOpponent may show it later.
        this.showRecord(-1, -1);
        View bankTrigger = this.activity.findViewById(ResourceIds2.bankButton);
        bankTrigger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BankScreen screen = new BankScreen(ProfileScreen.this.activity);
                ProfileScreen.this.activity.pushScreen(screen);
            }
        });
        // The bank row opens the same screen as the bank button.
        this.activity.findViewById(ResourceIds2.bankRow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BankScreen screen = new BankScreen(ProfileScreen.this.activity);
                ProfileScreen.this.activity.pushScreen(screen);
            }
        });
        // On another player's profile, editing is hidden but keeps its space, while bank and the
        // own-profile panel are removed.
        if (!this.playerId.equalsIgnoreCase(AppState.login)) {
            aboutToggleButton.setVisibility(View.INVISIBLE);
            bankTrigger.setVisibility(View.GONE);
            this.activity.findViewById(ResourceIds2.ownProfilePanel).setVisibility(View.GONE);
        }
        CurrentGamesScreen.loadAvatarImage(profile, this.activity.findViewById(ResourceIds2.contentLayout), ResourceIds2.avatarSlot, this.activity, null);
        // History rows start under the profile header, and the stats start under the last history
        // row.
        View historyAnchor = this.activity.findViewById(ResourceIds2.profileHeader);
        View statsAnchor = this.addHistoryRows(profile, historyAnchor);
        this.populateStats(profile, statsAnchor, this.scrollTarget);
        // On another player's profile, their record against the signed-in login is requested.
        if (!this.playerId.equals(AppState.login)) {
            this.updateOpponent(this.playerId, AppState.login, AppState.apiUrl);
        }
        // Reset after use, so a later refresh or display does not scroll again unless a new target
        // is set.
        this.scrollTarget = -1;
    }

    /**
     * Sets the record text and shows it only when wins >= 0. Callers pass -1, -1 to hide it.
     */
    private void showRecord(int wins, int losses) {
        ((TextView) this.activity.findViewById(ResourceIds2.againstText)).setText(this.activity.getString(GameResourceIds.formatPair, wins, losses));
        int visibility = wins >= 0 ? View.VISIBLE : View.GONE;
        this.activity.findViewById(ResourceIds2.againstText).setVisibility(visibility);
    }

    private void updateExpandVisibility(EditText editText) {
        // More than 3 lines means the collapsed editor cuts off text, so the expand button is
        // shown.
        int visibility = editText.getLineCount() > 3 ? View.VISIBLE : View.GONE;
        this.activity.findViewById(ResourceIds2.expandAboutButton).setVisibility(visibility);
    }

    /**
     * The visible flag is ignored. Unless paused, it resets the background and starts a reload,
     * and the reply rebuilds the screen later. A confirmed picker is shown straight away and
     * cleared, so the next display does not show it again.
     */
    @Override
    public void display(boolean visible) {
        if (!this.paused) {
            try {
                this.setBackgroundImage();
            } catch (IOException e) {
                e.printStackTrace();
            }
            this.loadProfile();
            if (this.popup != null) {
                this.popup.showAt(0, 0);
                this.popup = null;
            }
        }
    }
}
