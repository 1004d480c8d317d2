/*
 * Runs a scripted tutorial match against a bot in a local game built from a JSON config. display
 * builds the game, map and base and unit records, creates a GameScreen, and installs a MoveGuard
 * whose checks all go through onPlayerAction. Each accepted input leads to advanceTutorial on a
 * later main-thread message, which settles the selected unit's move and shows the next step
 * through the TutorialOverlay. Ending the turn also runs advanceRound. When the script runs out,
 * showExitPrompt records completion and leads back to the parent screen.
 */
package app.tutorial;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.online.strategium.MainActivity;

import java.util.ArrayList;
import java.util.List;

import app.api.ArmyState;
import app.api.GameApi;
import app.api.AppState;
import app.api.GameObject;
import app.api.GameResourceIds;
import app.api.GameScreen;
import app.api.GameState;
import app.api.LayerGroup;
import app.api.MapCell;
import app.api.MapOverlay;
import app.api.MovableUnit;
import app.api.PlayerMapView;
import app.api.ResourceIds2;
import app.api.Sink;

import app.screens.BaseScreen;
import app.screens.DialogHelper;
import app.screens.PlayerListItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TutorialScreen extends BaseScreen {
    private final JSONObject config;
    private final BaseScreen parentScreen;
    private GameScreen game;
    private TutorialScript script;
    private TutorialOverlay overlay;
    /**
     * Maps a round number, as a string key, to an array of bot moves; advanceRound reads it.
     */
    private JSONObject botActions;
    /**
     * Starts at 1, goes into the game JSON's Round, and is incremented by advanceRound.
     */
    private int round = 1;
    /**
     * Set to false by showExitPrompt, after which onPlayerAction refuses every input.
     */
    private boolean interactive = true;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set when an attackUnit action is accepted and cleared by the next updateTurnState, which
     * settles the move by its own rule in that case.
     */
    private volatile boolean attackPending = false;

    public TutorialScreen(MainActivity activity, JSONObject config, BaseScreen parentScreen) {
        super(activity);
        this.config = config;
        this.parentScreen = parentScreen;
    }

    /**
     * Prefers the view with id resourceIdLowerW4 when it is a FrameLayout; otherwise searches the
     * decor view. If neither gives a frame, overlay stays null and every later overlay call is
     * skipped.
     */
    private void attachOverlay() {
        FrameLayout root = null;
        View ruleContainer = activity.findViewById(ResourceIds2.resourceIdLowerW4);
        if (ruleContainer instanceof FrameLayout) {
            root = (FrameLayout) ruleContainer;
        } else {
            root = findRootFrame(activity.getWindow().getDecorView());
        }
        if (root != null) {
            overlay = new TutorialOverlay(activity, root);
        } else {
            Log.w("TutorialGameScreen", "Could not find root layout for tutorial overlay");
        }
    }

    /**
     * updateTurnState must run before showCurrentStep, because the step it checks is the one the
     * script has already moved on to.
     */
    private void advanceTutorial() {
        if (!script.isActive()) {
            showExitPrompt();
            return;
        }
        updateTurnState();
        showCurrentStep();
    }

    private void showStep(TutorialStep step) {
        if (game == null) {
            return;
        }
        // Clears the previous step's marks before drawing; highlightCells alone only adds marks.
        game.clearHighlights();
        highlightCells(step);
    }

    private void highlightCells(TutorialStep step) {
        if (game == null || step == null) {
            return;
        }
        if (step.cells != null) {
            for (int[] cell : step.cells) {
                // The optional third value picks the mark: {4, 5, 1} is marked with color 1, while
                // {4, 5} or {4, 5, 0} gets color 3. Each cell is passed in its own one-element
                // list.
                int color = cell.length > 2 && cell[2] == 1 ? 1 : 3;
                List<int[]> cellList = new ArrayList<int[]>();
                cellList.add(new int[]{cell[0], cell[1]});
                game.markCells(cellList, color);
            }
        }
        if (step.extraCells != null && !step.extraCells.isEmpty()) {
            game.markCells(step.extraCells, 3);
        }
    }

    private void updateTurnState() {
        // An attack accepted on the previous input: the move is force-completed unless the new
        // step is moveUnit or confirmMove, and in either case the usual selection rules below are
        // skipped.
        if (attackPending) {
            attackPending = false;
            if (game != null && game.getSelectedUnit() != null) {
                TutorialStep step = script.currentStep();
                if (step == null || (!"moveUnit".equals(step.action) && !"confirmMove".equals(step.action))) {
                    game.forceCompleteMove();
                }
                return;
            }
            return;
        }
        if (game != null && game.getSelectedUnit() != null) {
            TutorialStep step = script.currentStep();
            if (step == null) {
                return;
            }
            boolean keepSelection = "confirmMove".equals(step.action) || "activateGun".equals(step.action)
                    || "attack".equals(step.action) || "capture".equals(step.action);
            if (keepSelection) {
                return;
            }
            // A move the unit made is settled past the guard, which would refuse the "stay" the
            // step does not ask for. A button step acts on the selected unit (getOut, lucyKiss,
            // the bombs), so it keeps the selection; after any other step's move the unit is
            // deselected.
            if ("pressButton".equals(step.action)) {
                game.forceCompleteMove(false);
            } else {
                game.forceCompleteMove();
            }
        }
    }

    /**
     * Any type other than bunker or port, including a missing one, encodes as 0.
     */
    private static byte unitTypeCode(String type) {
        if ("bunker".equals(type)) {
            return 1;
        }
        if ("port".equals(type)) {
            return 2;
        }
        return 0;
    }

    /**
     * Builds the list entry the GameScreen is created with: the player and the bot as entries in
     * tags, each with score 2, and one MapCell per config base. Row and column are stored as
     * bytes, so each must fit in a byte. The owner defaults to -1 when absent.
     */
    private MapOverlay createGameData() {
        MapOverlay data = new MapOverlay();
        data.featureId = -1;
        data.featureName = "Tutorial";
        data.mapId = -1;
        data.colorIndex = 1;
        data.pageCount = AppState.userId;
        data.zoomLevel = 999999;
        data.columnCount = 999999;
        data.latitude = 0.0;
        data.longitude = 0.0;
        data.minLatitude = 0.0;
        data.maxLatitude = 0.0;
        data.radius = 0.0;
        data.shapes = new ArrayList<MapCell>();
        data.state = GameState.InProgress;
        data.createdTime = System.currentTimeMillis();
        PlayerListItem player = new PlayerListItem();
        player.name = AppState.login;
        player.rankedGames = AppState.userId;
        player.playerId = 0;
        player.score = 2;
        data.tags.add(player);
        PlayerListItem bot = new PlayerListItem();
        bot.name = "Tutorial Bot";
        bot.rankedGames = -1;
        bot.playerId = 1;
        bot.score = 2;
        data.tags.add(bot);
        JSONArray bases = this.config.optJSONArray("bases");
        if (bases != null) {
            for (int i = 0; i < bases.length(); ++i) {
                JSONObject base = bases.optJSONObject(i);
                if (base == null) continue;
                MapCell cell = new MapCell();
                cell.row = (byte)base.optInt("row");
                cell.column = (byte)base.optInt("col");
                cell.variant = (byte)base.optInt("owner", -1);
                data.shapes.add(cell);
            }
        }
        return data;
    }

    /**
     * Builds the game, map and units JSON passed to loadGame. The player gets order 0 and id
     * AppState.userId; the bot gets order 1 and id -1.
     */
    private JSONObject buildGameJson() throws JSONException {
        JSONObject root = new JSONObject();
        JSONObject game = new JSONObject();
        game.put("GameId", -1);
        game.put("Name", "Tutorial");
        game.put("MapId", -1);
        // Reflects the current round, so JSON built after advanceRound would carry the later
        // value.
        game.put("Round", this.round);
        game.put("UserToMoveId", AppState.userId);
        game.put("TimePerMoveMins", 999999);
        game.put("TimeLeftSec", 999999);
        game.put("S0", 0);
        game.put("S1", 0);
        game.put("S2", 0);
        game.put("S3", 0);
        game.put("S4", 0);
        game.put("HasUnreadMessages", false);
        game.put("OpponentName", "Tutorial Bot");
        game.put("Status", 0);
        JSONArray full = new JSONArray();
        JSONObject p0 = new JSONObject();
        p0.put("Order", 0);
        p0.put("Name", AppState.login);
        p0.put("Id", AppState.userId);
        p0.put("Race", 2);
        p0.put("Ranking", 1500);
        p0.put("IsOnline", true);
        p0.put("IsVip", false);
        p0.put("Status", 0);
        full.put(p0);
        JSONObject p1 = new JSONObject();
        p1.put("Order", 1);
        p1.put("Name", "Tutorial Bot");
        p1.put("Id", -1);
        p1.put("Race", 2);
        p1.put("Ranking", 1500);
        p1.put("IsOnline", true);
        p1.put("IsVip", false);
        p1.put("Status", 0);
        full.put(p1);
        game.put("OpponentsFull", full);
        JSONArray bases = this.config.optJSONArray("bases");
        // Bases is added only when the config has a non-empty bases array.
        if (bases != null && bases.length() > 0) {
            game.put("Bases", this.encodeBases(bases));
        }
        root.put("game", game);
        JSONObject mapJson = this.config.optJSONObject("map");
        // Without a map object in the config, the result has no map key at all.
        if (mapJson != null) {
            JSONObject map = new JSONObject();
            map.put("MapId", -1);
            map.put("Width", mapJson.optInt("width"));
            map.put("Height", mapJson.optInt("height"));
            map.put("PlayerCount", 2);
            // Missing money values default to 100 at start and 5 per base.
            map.put("MoneyStart", mapJson.optInt("moneyStart", 100));
            map.put("MoneyPerBase", mapJson.optInt("moneyPerBase", 5));
            map.put("MapData", mapJson.optString("mapData"));
            byte[] emptyUnits = new byte[]{};
            // InitialUnits is an encoded empty array; the starting units go in the separate units
            // object.
            map.put("InitialUnits", Base64.encodeToString(emptyUnits, 0));
            map.put("ThemeId", 0);
            map.put("Name", "Tutorial");
            root.put("map", map);
        }
        root.put("units", this.buildUnitsJson());
        return root;
    }

    private JSONObject buildUnitsJson() throws JSONException {
        JSONObject units = new JSONObject();
        JSONObject p0 = new JSONObject();
        p0.put("Race", 2);
        // The player's money repeats the map's moneyStart with the same default of 100; the bot
        // always gets 100.
        p0.put("Money", this.config.optJSONObject("map") != null
                ? this.config.optJSONObject("map").optInt("moneyStart", 100) : 100);
        p0.put("Order", 0);
        p0.put("PlayerId", AppState.userId);
        p0.put("Name", AppState.login);
        p0.put("Units", this.encodeUnits(this.config.optJSONArray("playerUnits")));
        p0.put("KilledUnits", 0);
        p0.put("KilledMoney", 0);
        p0.put("LostUnits", 0);
        p0.put("LostMoney", 0);
        p0.put("HasUnreadMessages", false);
        // The keys "0" and "1" match each side's Order.
        units.put("0", p0);
        JSONObject p1 = new JSONObject();
        p1.put("Race", 2);
        p1.put("Money", 100);
        p1.put("Order", 1);
        p1.put("PlayerId", -1);
        p1.put("Name", "Tutorial Bot");
        p1.put("Units", this.encodeUnits(this.config.optJSONArray("enemyUnits")));
        p1.put("KilledUnits", 0);
        p1.put("KilledMoney", 0);
        p1.put("LostUnits", 0);
        p1.put("LostMoney", 0);
        p1.put("HasUnreadMessages", false);
        units.put("1", p1);
        return units;
    }

    // 6-byte records: marker, col, row, owner (255 = none), type, reserved
    private String encodeBases(JSONArray bases) {
        if (bases == null || bases.length() == 0) {
            byte[] empty = new byte[]{};
            return Base64.encodeToString(empty, 0);
        }
        // The buffer is sized for every entry, but null entries are skipped and only the first
        // offset bytes are encoded. For example, three bases with one null give an 18-byte buffer
        // and 12 encoded bytes.
        byte[] buf = new byte[bases.length() * 6];
        int offset = 0;
        for (int i = 0; i < bases.length(); ++i) {
            JSONObject base = bases.optJSONObject(i);
            if (base == null) continue;
            // Base64 flag 0 is Base64.DEFAULT.
            buf[offset] = 5;
            buf[offset + 1] = (byte)base.optInt("col");
            buf[offset + 2] = (byte)base.optInt("row");
            int owner = base.optInt("owner", -1);
            buf[offset + 3] = (byte)(owner == -1 ? 255 : owner);
            buf[offset + 4] = TutorialScreen.unitTypeCode(base.optString("type"));
            buf[offset + 5] = 0;
            offset += 6;
        }
        return Base64.encodeToString(buf, 0, offset, 0);
    }

    // 9-byte records: marker, col, row, unit type, health, four reserved bytes
    private String encodeUnits(JSONArray units) {
        if (units == null || units.length() == 0) {
            byte[] empty = new byte[]{};
            return Base64.encodeToString(empty, 0);
        }
        // Sized like encodeBases, nine bytes per entry, and trimmed to offset the same way.
        byte[] buf = new byte[units.length() * 9];
        int offset = 0;
        for (int i = 0; i < units.length(); ++i) {
            JSONObject unit = units.optJSONObject(i);
            if (unit == null) continue;
            buf[offset] = 8;
            buf[offset + 1] = (byte)unit.optInt("col");
            buf[offset + 2] = (byte)unit.optInt("row");
            buf[offset + 3] = (byte)unit.optInt("unitType");
            // Health defaults to 100 when the unit gives none.
            buf[offset + 4] = (byte)unit.optInt("health", 100);
            buf[offset + 5] = 0;
            buf[offset + 6] = 0;
            buf[offset + 7] = 0;
            buf[offset + 8] = 0;
            offset += 9;
        }
        return Base64.encodeToString(buf, 0, offset, 0);
    }

    /**
     * Only logs the move. It returns early when either row is negative (columns are not checked),
     * when there is no game, or when getCellAt, which takes column before row, finds nothing at
     * the source.
     */
    private void logBotMove(JSONObject move) {
        int fromRow = move.optInt("unitRow", -1);
        int fromCol = move.optInt("unitCol", -1);
        int toRow = move.optInt("moveToRow", -1);
        int toCol = move.optInt("moveToCol", -1);
        if (fromRow < 0 || toRow < 0) {
            return;
        }
        if (this.game == null) {
            return;
        }
        if (this.game.getCellAt(fromCol, fromRow) == null) {
            return;
        }
        Log.i("TutorialGameScreen", "Bot move: (" + fromRow + "," + fromCol + ") -> (" + toRow + "," + toCol + ")");
    }

    private void exitTutorial() {
        // Pops this screen, then pushes the parent, so the parent is shown again.
        this.activity.popScreen();
        this.activity.pushScreen(this.parentScreen);
    }

    // Hands hidden bases that hold one of the player's objects over to the player.
    private void applyBotBases() {
        if (this.game == null) {
            return;
        }
        MapOverlay gameData = this.game.getGameState();
        if (gameData == null || gameData.shapes == null) {
            return;
        }
        // The current player index serves three purposes here: the child index into the units
        // tree, the new base owner, and the site index.
        int playerId = this.game.getCurrentPlayerIndex();
        ArmyState market = (ArmyState)this.game.getUnits().getChild(playerId);
        int n = gameData.shapes.size();
        boolean changed = false;
        for (int i = 0; i < n; ++i) {
            GameObject obj;
            MapCell shape = (MapCell)gameData.shapes.get(i);
            // A shape is handed over only when it is hidden and the current army has an object on
            // its column and row; that object is destroyed and removed from the cell.
            if (!shape.hidden || (obj = market.hitTestUnit(shape.column, shape.row, null)) == null) continue;
            shape.variant = (byte)playerId;
            shape.hidden = false;
            this.game.destroyCell((MovableUnit)obj, true, false);
            this.game.removeUnit(shape.column, shape.row);
            changed = true;
        }
        // After any handover, every player map view is reset and given the full shape list with
        // its own index, then one redraw is requested.
        if (changed) {
            LayerGroup hub = this.game.getRenderer().getPlayers();
            int mapCount = hub.size();
            for (int m = 0; m < mapCount; ++m) {
                PlayerMapView cursor = (PlayerMapView)hub.getChild(m);
                cursor.reset();
                cursor.setSites(gameData.shapes, m);
            }
            this.game.requestRedraw();
        }
    }

    /**
     * Depth-first search that tries children from last to first, and returns the first FrameLayout
     * whose id is not android.R.id.content. It descends into the content frame without returning
     * it.
     */
    private FrameLayout findRootFrame(View view) {
        if (view instanceof FrameLayout && view.getId() != android.R.id.content) {
            return (FrameLayout)view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup)view;
            for (int i = group.getChildCount() - 1; i >= 0; --i) {
                FrameLayout found = this.findRootFrame(group.getChildAt(i));
                if (found == null) continue;
                return found;
            }
        }
        return null;
    }

    /**
     * Returning true lets the game go ahead with the input and false blocks it. With no script or
     * no current step, everything is allowed. Once the tutorial is finished, or while a step waits
     * for its continue button, everything is blocked.
     */
    private boolean onPlayerAction(String action, int row, int col, String button) {
        if (this.script == null) {
            return true;
        }
        if (!this.interactive) {
            return false;
        }
        final TutorialStep step = this.script.currentStep();
        if (step == null) {
            return true;
        }
        if (step.isWaitingForContinue()) {
            return false;
        }
        // Selecting a unit is let through, without touching the script, when the hint expects a
        // move or an attack, since that unit must be selected first.
        if ("selectUnit".equals(action) && step.hint != null && ("moveToCell".equals(step.hint.action) || "attackUnit".equals(step.hint.action))) {
            return true;
        }
        if (this.script.applyAction(action, row, col, button)) {
            if ("attackUnit".equals(action)) {
                this.attackPending = true;
            }
            // Advancing is posted to a later main-thread message, so the step changes only after
            // the guard call has returned.
            this.handler.post(new Runnable(){

                @Override
                public void run() {
                    TutorialScreen.this.advanceTutorial();
                }
            });
            return true;
        }
        // On a rejected input, the step's text and cell marks are shown again. The currentStep
        // check skips this if the step has changed before the post runs.
        this.handler.post(new Runnable(){

            @Override
            public void run() {
                if (TutorialScreen.this.overlay != null && TutorialScreen.this.script.currentStep() == step) {
                    TutorialScreen.this.overlay.showMessage(step.getText(AppState.locale));
                    TutorialScreen.this.showStep(step);
                }
            }
        });
        return false;
    }

    private void showExitPrompt() {
        // Turning off interactive input first means nothing the player does can change the script
        // while the final prompt is up.
        this.interactive = false;
        if (this.overlay != null) {
            this.overlay.stopPulse();
        }
        AppState.tutorialCompleted = true;
        AppState.saveToActivity(this.activity);
        // The completion call's response is ignored; the completion flag has already been saved
        // locally.
        GameApi.tutorialCompleted(AppState.login, AppState.sessionId, new Sink(){

            @Override
            public void accept(Object resp) {
            }
        }, this);
        if (this.overlay != null) {
            // Shows the current step's text if the script still has one, otherwise the generic
            // finished text.
            String text = this.script.currentStep() != null ? this.script.currentStep().getText(AppState.locale) : this.activity.getString(GameResourceIds.tutorialFinishedText);
            this.overlay.show(text, this.activity.getString(GameResourceIds.tutorialFinishButton), new Runnable(){

                @Override
                public void run() {
                    TutorialScreen.this.exitTutorial();
                }
            }, null);
        } else {
            // With no overlay there is nothing to tap, so the exit happens at once.
            this.exitTutorial();
        }
    }

    private void showCurrentStep() {
        if (this.overlay == null || this.script == null) {
            return;
        }
        TutorialStep step = this.script.currentStep();
        if (step == null) {
            this.showExitPrompt();
            return;
        }
        String text = step.getText(AppState.locale);
        if (step.isWaitingForContinue()) {
            // A step that waits for continue replaces the message with a prompt whose button
            // finishes the step.
            this.overlay.showEndTurnPrompt(text, new Runnable(){

                @Override
                public void run() {
                    // Continue is the step's expected input: it completes the step first.
                    TutorialScreen.this.script.applyAction("tapAnywhere", -1, -1, null);
                    TutorialScreen.this.advanceTutorial();
                }
            });
        } else {
            this.overlay.showMessage(text);
        }
        this.showStep(step);
        // Called on every step, so a step without the endTurn target also stops the previous
        // pulse.
        this.overlay.highlightTarget(step.target);
        this.updateButtonStates(step);
    }

    private void updateButtonStates(TutorialStep step) {
        // The end-turn button is enabled only when the step's action is endTurn or its hint names
        // the endTurn button. For example, a moveToCell step with no hint button leaves it
        // disabled.
        boolean endTurn = "endTurn".equals(step.action) || step.hint != null && "endTurn".equals(step.hint.button);
        // These nine views are disabled on every step, and nothing here enables them again.
        int[] disableIds = new int[]{ResourceIds2.resourceIdLowerD1, ResourceIds2.resourceIdLowerF1, ResourceIds2.resourceIdZ0, ResourceIds2.resourceIdH0, ResourceIds2.resourceIdS0, ResourceIds2.resourceIdLowerM0, ResourceIds2.resourceIdLowerZ0, ResourceIds2.resourceIdC0, ResourceIds2.resourceIdV7};
        for (int id : disableIds) {
            View btn = this.activity.findViewById(id);
            if (btn == null) continue;
            btn.setEnabled(false);
        }
        View endTurnBtn = this.activity.findViewById(ResourceIds2.resourceIdLowerL0);
        if (endTurnBtn != null) {
            endTurnBtn.setEnabled(endTurn);
        }
    }

    @Override
    public void display(boolean active) {
        try {
            // Returning to an existing game only resumes it and reattaches the overlay; the script
            // and round keep their state.
            if (active && this.game != null) {
                this.game.onResume();
                this.game.display(true);
                this.activity.runOnUiThread(new Runnable(){

                    @Override
                    public void run() {
                        TutorialScreen.this.attachOverlay();
                        TutorialScreen.this.showCurrentStep();
                    }
                });
                return;
            }
            // The first display builds everything from the config. The script, bot actions and
            // game JSON are created before the GameScreen that uses them.
            this.script = new TutorialScript(this.config.optJSONArray("steps"));
            this.botActions = this.config.optJSONObject("botActions");
            JSONObject gameJson = this.buildGameJson();
            MapOverlay gameData = this.createGameData();
            ArrayList<MapOverlay> games = new ArrayList<MapOverlay>();
            games.add(gameData);
            this.game = new GameScreen(this.activity, gameData, games, false, AppState.userId, null, 0);
            this.game.setGameData(gameJson);
            // Each guard check is turned into a script action name with the unit's row and column.
            // Turn end and other buttons become pressButton with the button's name.
            this.game.setGuard(new GameScreen.MoveGuard(){

                @Override
                public boolean allowsSelect(MovableUnit unit) {
                    return TutorialScreen.this.onPlayerAction("selectUnit", unit.row, unit.column, null);
                }

                @Override
                public boolean allowsUnit(MovableUnit unit) {
                    return TutorialScreen.this.onPlayerAction("attackUnit", unit.row, unit.column, null);
                }

                @Override
                public boolean allowsCell(int row, int col) {
                    return TutorialScreen.this.onPlayerAction("moveToCell", row, col, null);
                }

                @Override
                public boolean allowsTurnEnd() {
                    // advanceRound runs right here, before the advanceTutorial that onPlayerAction
                    // posted. This means the round count, base handover and finishTurn all happen
                    // before the next step is shown.
                    boolean ok = TutorialScreen.this.onPlayerAction("pressButton", -1, -1, "endTurn");
                    if (ok) {
                        TutorialScreen.this.advanceRound();
                    }
                    return ok;
                }

                @Override
                public boolean allowsAction(String button) {
                    return TutorialScreen.this.onPlayerAction("pressButton", -1, -1, button);
                }
            });
            // On each game update, the current step's cell marks are drawn again.
            this.game.setOnUpdate(new Runnable(){

                @Override
                public void run() {
                    TutorialStep step = TutorialScreen.this.script.currentStep();
                    if (step != null) {
                        TutorialScreen.this.highlightCells(step);
                    }
                }
            });
            this.game.display(false);
            // The overlay needs the activity's views, so it is attached and filled on the UI
            // thread.
            this.activity.runOnUiThread(new Runnable(){

                @Override
                public void run() {
                    TutorialScreen.this.attachOverlay();
                    TutorialScreen.this.showCurrentStep();
                }
            });
        }
        catch (Exception e) {
            Log.e("TutorialGameScreen", "Error activating tutorial", e);
            // display runs before showScreen pushes this screen, so the exit is posted: it pops
            // the tutorial itself once it is on top of the stack.
            this.handler.post(new Runnable(){

                @Override
                public void run() {
                    TutorialScreen.this.exitTutorial();
                }
            });
        }
    }

    @Override
    public void onPause() {
        if (this.game != null) {
            this.game.onPause();
        }
    }

    @Override
    public void onResume() {
        if (this.game != null) {
            this.game.onResume();
        }
    }

    @Override
    public boolean isBusy() {
        // Always reports busy and asks first; the tutorial exits only when the dialog returns
        // true.
        DialogHelper.showColoredDialog(this.activity, this.activity.getString(GameResourceIds.tutorialExitTitle), this.activity.getString(GameResourceIds.tutorialExitMessage), this.activity.getString(GameResourceIds.tutorialExitConfirm), this.activity.getString(GameResourceIds.tutorialExitCancel), new Sink(){

            @Override
            public void accept(Object ok) {
                if (((Boolean)ok).booleanValue()) {
                    TutorialScreen.this.exitTutorial();
                }
            }
        });
        return true;
    }

    public void advanceRound() {
        // The round is incremented before the bot moves are looked up, so round - 1 is the round
        // just ended. For example, going from round 1 to 2 reads the moves under the key "1".
        ++this.round;
        this.applyBotBases();
        if (this.botActions != null) {
            JSONArray moves = this.botActions.optJSONArray(String.valueOf(this.round - 1));
            if (moves != null) {
                for (int i = 0; i < moves.length(); ++i) {
                    JSONObject move = moves.optJSONObject(i);
                    if (move == null) continue;
                    this.logBotMove(move);
                }
            }
        }
        // finishTurn runs last, after bases are handed over and the bot moves are logged.
        if (this.game != null) {
            this.game.finishTurn();
        }
    }
}
