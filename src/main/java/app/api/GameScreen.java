package app.api;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.online.strategium.MainActivity;
import com.online.strategium.UI.UnitInfoPanel;

import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.combat.BaseAction;
import app.combat.UndoSkill;
import app.combat.CombatController;
import app.combat.ResourceAction;
import app.modifiers.AttackModifier;
import app.screens.ZoomListener;
import app.screens.ChatScreen;
import app.screens.CurrentGamesScreen;
import app.screens.DialogHelper;
import app.screens.MainMenuScreen;
import app.screens.ReplayScreen;
import app.screens.SettingsScreen;
import app.screens.TouchHandler;
import app.screens.WikiScreen;
import app.ui.AnimationRunner;
import app.ui.DialogUtils;
import app.ui.ChoiceMenu;
import app.ui.HudTouchTarget;
import app.ui.ScreenEffects;

public class GameScreen extends app.screens.GameBoard implements Controller, EditableGame {
    /**
     * Maps each GL texture id to a text naming its source. loadTexture adds entries,
     * releaseTexture removes them, and logTextures prints them. The map is static, so it is shared
     * by every screen; put and remove run inside a lock on the map.
     */
    private static final HashMap textureOwners = new HashMap<>();
    public static final int[] ALT_PLAYER_COLORS = {-17920, -774358};
    /**
     * parseUnits reads this array by army position, so it has entries for army positions 0 and 1
     * only. ALT_PLAYER_COLORS holds the same two values in the opposite order.
     */
    public static final int[] PLAYER_COLORS = {-774358, -17920};
    /**
     * Set from the HasNewMessages flag in parseGameData and cleared by openMessages. When true, it
     * chooses the "new" background for the messages buttons, ahead of hasMessages.
     */
    private boolean hasNewMessages;
    private boolean hasMessages;
    /**
     * The last game JSON kept for reuse. While it is set, loadGame parses it again instead of
     * calling the server. setGameData sets it, a simulation load keeps it, a live load clears it,
     * and storeUnitsInCache writes the current units and effects into it.
     */
    private JSONObject pendingGameData;
    /**
     * The info panel while it is shown, or null. Its tag is a Pair of the unit and the cell it
     * shows. While it is non-null, updateButtons leaves the button bars hidden, and isBusy removes
     * it before anything else.
     */
    private View openPanel;
    /**
     * Set before the live endTurn request and cleared in its response. While it is true, a second
     * live endTurn call does nothing, so only one end-turn request is in flight at a time.
     */
    private boolean endTurnInProgress;
    /**
     * A restriction set through setGuard. While it is non-null, selection, target cells, commands,
     * builds and turn ends each ask it first, canRestorePosition returns false, and isAutoTurnEnd
     * returns true.
     */
    private MoveGuard guard;
    private Runnable onUpdate;
    private int abilityLevel;
    private GLSurfaceView glView;
    private LayerGroup armies;
    private BoardView buildMenu;
    private ChoiceMenu abilityBar;
    private ChoiceMenu gameMenu;
    private ScaleGestureDetector gestureDetector;
    private EglConfigChooser eglChooser;
    private MapData mapData;
    /**
     * Index in armies of the army this screen acts for. parseUnits sets it to the army whose
     * player id equals getPlayer(). The live endTurn response and startSimulation advance it by
     * one, wrapping at the army count.
     */
    private int currentPlayerIndex;
    private ZoomListener zoomGestureListener;
    private TouchHandler touchListener;
    /**
     * Per-cell costs from computeReach, stored row by row (index = row * width + column).
     * showAttackTargets fills it, and getPendingMoveCost reads the entry at the pending move's end
     * cell.
     */
    private int[] moveCosts;
    /**
     * True from moveSelectedTo until refreshTurn commits the move by taking one from movesLeft.
     * Undo, restorePosition, parseGameData, endTurn and clearPendingMove also reset it. While it
     * is true, markSelection leaves the selection layer unchanged.
     */
    private boolean movePending;
    /**
     * Built in parseUnits from the freshly loaded armies and map. showMoveRange passes this field
     * and mapAnalyzerB to PathFinder.findPath as its two cost functions.
     */
    private CostFunction mapAnalyzerA;
    private CostFunction mapAnalyzerB;
    private ProgressDialog progressDialog;
    private Listener zoomListener;
    private GameRenderer renderer;
    private UnitInfoPanel hud;
    /**
     * Set by createRefreshThread to call updateTimer. The refresh thread runs it roughly every
     * thirty seconds.
     */
    private Runnable refreshTask;
    private boolean simulationFree;
    private Thread refreshThread;
    /**
     * Ends the refresh loop. onPause and the live endTurn set it, display clears it, and
     * updateTimer stops asking for redraws while it is true.
     */
    private boolean stopped;
    /**
     * Off while an ability's animation must not be interrupted by the periodic redraw.
     */
    private boolean autoRefresh = true;
    private AnimationRunner animator;
    private TouchChain touchChain;
    /**
     * True only while onTap is handing a tap to the touch chain. If a target in the chain calls
     * onTap again, that call skips the chain and runs the board handling, so the dispatch cannot
     * loop.
     */
    private boolean chainDispatch;
    /**
     * checkIdleUnits sets it to false before it hands the decision to ConfirmRunnable.
     */
    boolean confirmed;
    /**
     * A text log of the player's actions, written only outside simulations. When the end-turn
     * response contains NeedLog, its dump is sent with GameApi.storeFreezeLog. It is cleared when
     * the turn ends or is reset.
     */
    private ActionLog actionLog = new ActionLog();
    /**
     * Rebuilt on each display as an identity matrix scaled by 0.5 on x and y.
     */
    private float[] scaleMatrix = new float[16];
    private boolean useEglChooser = true;
    /**
     * The UnitOrders of this turn, in the order they were made. onPlaceSet appends to it, undo and
     * onTurnEnd drop its tail, and the live endTurn sends the whole list. getPendingEvent returns
     * its last entry.
     */
    private ArrayList moveHistory = new ArrayList<>();
    /**
     * Objects that get a tap before the board does, asked in the order they were added.
     * handleOverlayTap stops at the first one that accepts. display clears the list, and
     * createBuildMenu and createMenu add to it again.
     */
    private ArrayList overlays = new ArrayList<>();
    private ArrayList touchHandlers = new ArrayList<>();
    /**
     * onTap handles board taps only when both this flag and mapLoaded are true. reload clears both
     * flags, so taps made during a reload are ignored.
     */
    private boolean unitsLoaded = false;
    private boolean mapLoaded = false;
    private ScreenEffects screenEffects = new ScreenEffects(this);
    /**
     * Held by setSelectedUnit while it changes the selection, and by refreshAbilities while it
     * walks the modificators. The two never run over each other.
     */
    private final Object selectionLock = new Object();
    /**
     * The starting snapshot handed to the constructor: a clone of the game and the units JSON. A
     * simulation screen restores its board from this snapshot in parseGameData. It is reset when a
     * turn ends or a simulation is reset.
     */
    private UnitInfo originalPosition = new UnitInfo();
    /**
     * A stack of UnitInfo snapshots. savePosition pushes one, restoreLastPosition pops the newest,
     * and resetTurn and endTurn empty the stack.
     */
    private ArrayList savedPositions = new ArrayList<>();
    private boolean simulation;
    private MapOverlay game;
    private ArrayList games;
    /**
     * How many simulation screens deep this screen is; 0 on a live screen. The exit-simulation
     * button pops this many screens, and getSimulationTitle shows the number.
     */
    private int simulationTurn;

    /**
     * In a live game, the passed game is swapped for the entry of games with the same featureId.
     * findGameIndex returns -1 when there is none, and get(-1) would then throw, so games must
     * contain that game.
     */
    public GameScreen(MainActivity activity, MapOverlay game, ArrayList games, boolean simulation, int playerId,
            JSONObject units, int simulationTurn) {
        super(activity, playerId);
        this.simulation = simulation;
        this.game = game;
        this.games = games;
        this.simulationTurn = simulationTurn;
        if (!simulation) {
            this.game = (MapOverlay) games.get(findGameIndex());
        }
        (originalPosition = new UnitInfo()).unit = this.game.clone();
        originalPosition.json = units;
    }

    /**
     * Handles a tap on a building site, and only on the local player's turn. The site must be a
     * Base, Port1, Port2 or Bunker owned by the current army, and no unit may stand on it. A
     * second tap on the site whose build menu onTap just closed only marks the cell and clears the
     * HUD. Otherwise the build menu opens. Returns true when the tap was used.
     */
    private boolean handleCellTap(float x, float y, Point anchor) {
        if (allowsMultiSelect()) {
            GameObject cell = renderer.getMapDrawer().hitTest(x, y);
            if (cell == null) {
                return false;
            }
            int column = cell.getColumn();
            int row = cell.getRow();
            MapCell site = findCellAt(column, row);
            // && binds tighter than ||, so the builtCount < 1 limit applies only to Bunker sites.
            // Bases and ports can be used for building again within a turn.
            if (site != null && (site.siteType == PlayerMapView.SiteType.Base.ordinal()
                    || site.siteType == PlayerMapView.SiteType.Port1.ordinal()
                    || site.siteType == PlayerMapView.SiteType.Port2.ordinal()
                    || site.siteType == PlayerMapView.SiteType.Bunker.ordinal() && site.builtCount < 1)
                    && armies.hitTestUnit(column, row, null) == null && currentPlayerIndex == site.variant) {
                // A guard that refuses "buildMenu" still swallows the tap (returns true), so the
                // tap does not fall through to other handling.
                if (guard != null && !acceptsCommand("buildMenu")) {
                    return true;
                }
                // anchor is the cell whose build menu onTap closed just before this call. A tap on
                // that same cell closes the menu instead of opening it again.
                if (anchor != null && anchor.x == column && anchor.y == row) {
                    getRenderer().getSelection().onTap(column, row);
                    showUnitInfo(null);
                } else {
                    createUnit(column, row, PlayerMapView.SiteType.values()[site.siteType]);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Loads one bitmap through BitmapCache for each image resource id of the current army, in the
     * same order. The result becomes the build menu's item images.
     */
    private ArrayList createUnitItems() {
        ArmyState army = (ArmyState) armies.getChild(currentPlayerIndex);
        ArrayList images = army.getImages();
        ArrayList items = new ArrayList<>();
        int race = army.getRace();
        int size = images.size();
        for (int i = 0; i < size; i++) {
            items.add(BitmapCache.load(activity, ((Integer) images.get(i)).intValue()));
        }
        return items;
    }

    /**
     * Creates and shows the dialog on the UI thread, and only then hands it to callback, so the
     * load that the callback starts runs with the dialog already visible. onFrameDone or a load
     * error dismisses it.
     */
    private void showProgressDialog(Sink callback) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameScreen.this.progressDialog = GameScreen.this.createProgressDialog();
                GameScreen.this.progressDialog.show();
                if (callback != null) {
                    callback.accept(GameScreen.this.progressDialog);
                }
            }
        });
    }

    /**
     * Handles selection, moves and abilities for a tap, using the cell at the tapped point, any
     * current-army unit on it (ownUnit), the first enemy unit on it, and the current selection.
     * Taps with no selection pick up an own unit, unless the guard forbids it. With an active
     * ability and a selection, the ability decides. A pending move plus a tap on a unit calls
     * beginTurn. When none of these handle the tap, the selection is dropped and the cell is
     * marked or an attack marker is removed. Returns false for an unhandled tap or a tap off the
     * map.
     */
    private boolean handleSelectionTap(float x, float y) {
        GameObject cell = renderer.getMapDrawer().hitTest(x, y);
        GameObject marker = getRenderer().getSelection().hitTest(x, y);
        boolean handled = true;
        boolean result = false;
        // True when the tap lands on an attack-target marker of the selection layer (frame 1, from
        // targetMarkerType).
        boolean onMarker = marker != null && marker.getTypeId() == targetMarkerType();
        if (cell != null) {
            if (armies != null) {
                MovableUnit ownUnit = findOwnUnitAt(cell);
                MovableUnit enemyUnit = findEnemyUnitAt(cell);
                int race = ((ArmyState) armies.getChild(currentPlayerIndex)).getRace();
                // On another player's turn each tap first drops the selection, so the code below
                // always starts with nothing selected.
                if (!allowsMultiSelect()) {
                    selectUnit(null);
                }
                // selectedCell is read twice, here and below, before this branch can change it.
                GameObject previous = selectedCell;
                int previousKind;
                if (previous != null) {
                    previousKind = previous.getTypeId();
                } else {
                    previousKind = 0;
                }
                MovableUnit selected = selectedCell;
                if (selected == null && ownUnit != null) {
                    MoveGuard currentGuard = guard;
                    // The guard can refuse selecting this unit; the tap is then still counted as
                    // handled and does nothing.
                    if (currentGuard == null || currentGuard.allowsSelect(ownUnit)) {
                        onCellMoved(ownUnit, enemyUnit, race, previousKind);
                        clearTargets();
                    }
                } else {
                    BaseAction ability = activeModificator;
                    if (ability != null && selected != null) {
                        // With a guard set, a tap on the selected unit itself while no move is
                        // pending skips the ability. handled stays true, so the tap is swallowed.
                        if (guard == null || ownUnit != selected || movePending) {
                            handled = ability.tryActivate(selected, cell, ownUnit, enemyUnit);
                        }
                    } else if (movePending && (ownUnit == selected || ownUnit != null)) {
                        beginTurn();
                    } else {
                        handled = false;
                    }
                }
                if (!handled) {
                    clearPath();
                    selectUnit(null);
                    // An enemy under the finger is selected and shown through onCellMoved, unless
                    // the tap was on an attack marker.
                    if (enemyUnit != null && !onMarker) {
                        onCellMoved(ownUnit, enemyUnit, race, previousKind);
                    }
                    // A tap on an attack marker that nothing handled removes just that marker, and
                    // the selection is then dropped.
                    if (onMarker) {
                        getRenderer().getSelection().removeUnit(marker);
                        selectUnit(null);
                    } else {
                        markSelection(cell);
                        showUnitInfo(ownUnit == null ? enemyUnit : ownUnit);
                    }
                }
                // result is false when the tap was not handled, or when armies is not yet set.
                // onTap then passes the tap on to handleCellTap.
                result = handled;
            }
            // The move and pattern layers are rebuilt and a frame is requested for every tap on a
            // cell, whether or not it was handled.
            refreshMoveLayer();
            updatePatternLayers();
            glView.requestRender();
        }
        return result;
    }

    /**
     * Applies the end-of-turn rules for a simulated step, then asks the server for the next army's
     * income; the next simulation screen is pushed from that response. For a live game that is no
     * longer InProgress, only the per-turn unit flags and the next-turn state are reset, and no
     * screen is pushed. The order below matters: pending actions run before healing and mutation,
     * radiation and terrain damage land before effects decay, and sites are captured for the next
     * army at nextIndex, not for the current one.
     */
    private void finishSimulatedTurn(MapOverlay next, int nextIndex) {
        if (!simulation && game.state != GameState.InProgress) {
            resetUnitStates();
            clearGotInside();
            next.prepareNextTurn();
            next.anchor = null;
            return;
        }
        runPendingActions();
        healPassengers();
        applyMutations();
        // Called between the mutation step and the damage steps. The two steps after it hurt the
        // current army, not the next one.
        renderer.advanceTurn();
        ArmyState army = (ArmyState) armies.getChild(currentPlayerIndex);
        applyRadiation(next, army);
        applyNuclearPlants(army, mapData);
        applyNuclearDumps(army);
        tickEffects(next);
        // The capture uses the incoming army, so its units standing on hidden sites claim them
        // before its income is counted.
        captureSites(next, (byte) nextIndex);
        stopAnimations();
        resetSiteCounters(next);
        tickUnitTimers((ArmyState) armies.getChild(currentPlayerIndex));
        // This step is asynchronous and comes last. startSimulation runs from its response, so the
        // next screen appears only after the server answers.
        collectIncome(next, nextIndex);
    }

    /**
     * Offers the tap to each overlay in the order they were added, using screen coordinates; the
     * first that accepts ends the search. createBuildMenu runs before createMenu, so the build
     * menu is asked before the game menu.
     */
    private boolean handleOverlayTap(float worldX, float worldY, float screenX, float screenY) {
        int size = overlays.size();
        for (int i = 0; i < size; i++) {
            if (((PointFilter) overlays.get(i)).onTouch(screenX, screenY)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Writes the state of every unit, in army order, into one buffer sized by encodedSize. Each
     * write returns the offset for the next unit. Flag 0 is Base64.DEFAULT, whose output can
     * contain line breaks.
     */
    public static String encodeUnits(ArmyState army) {
        byte[] buffer = new byte[encodedSize(army)];
        int count = army.objectCount();
        int offset = 0;
        for (int i = 0; i < count; i++) {
            offset = ((MovableUnit) army.getObjectAt(i)).state.write(buffer, offset);
        }
        return Base64.encodeToString(buffer, 0);
    }

    /**
     * Sends GameApi.acceptDraw for this game with no result callback.
     */
    private void offerDraw() {
        GameApi.acceptDraw(game.featureId, null, this);
    }

    /**
     * Builds the players object that parseUnits and parseArmy read back, keyed "0", "1" and so on
     * by army position. Several server keys come from getters with other names (Money from
     * getAttacksThisTurn, KilledUnits from getAttackRange, KilledMoney from getEnergy, LostUnits
     * from getPopulation, LostMoney from getMoney). parseArmy uses the matching setters, so both
     * sides must change together. Status is always 0.
     */
    public static JSONObject serializeArmies(int gameId, LayerGroup armies) {
        JSONObject result = new JSONObject();
        int count = armies.size();
        for (int i = 0; i < count; i++) {
            ArmyState army = (ArmyState) armies.getChild(i);
            JSONObject data = new JSONObject();
            String units = encodeUnits(army);
            try {
                data.put("Money", army.getAttacksThisTurn());
                data.put("KilledUnits", army.getAttackRange());
                data.put("GameId", gameId);
                data.put("Race", army.getRace());
                data.put("Order", i);
                data.put("Name", army.getLabel());
                data.put("Status", 0);
                data.put("LostMoney", army.getMoney());
                data.put("KilledMoney", army.getEnergy());
                data.put("Units", units);
                data.put("HasUnreadMessages", army.hasUnreadMessages());
                data.put("LostUnits", army.getPopulation());
                data.put("PlayerId", army.getPlayerId());
                data.put("GotInside", serializeGotInside(army));
                data.put("Chars", serializeStats(army));
                // An army goes into the result only when all of its puts succeed. A JSONException
                // leaves out only that army.
                result.put(Integer.toString(i), data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Returns true to continue at once when the setting is off. Otherwise it counts units with
     * moves left and leaves the decision to ConfirmRunnable on the UI thread.
     */
    private boolean checkIdleUnits(Sink callback) {
        // With the confirm setting off, this returns true and endTurn goes ahead at once.
        if (!AppState.endMoveConfirm) {
            return true;
        }
        confirmed = false;
        ArmyState army = getCurrentArmy();
        int count = army.objectCount();
        int idle = 0;
        for (int i = 0; i < count; i++) {
            // A unit counts as idle when it still has moves; units with zero or fewer moves left
            // are not counted.
            if (((MovableUnit) army.getObjectAt(i)).state.movesLeft > 0) {
                idle++;
            }
        }
        // The count goes to ConfirmRunnable on the UI thread, and false tells endTurn to stop for
        // now.
        activity.runOnUiThread(new ConfirmRunnable(this, idle, callback));
        return false;
    }

    /**
     * Loads the map JSON into mapData, creating it on first use and reusing it afterwards. If
     * parsing fails, mapData becomes null and the renderer is handed null. mapLoaded is set to
     * true only on success. Ports are linked only when a map exists and the game has at least one
     * Port1 or Port2 site.
     */
    private void parseMap(JSONObject object) {
        try {
            if (mapData == null) {
                mapData = new MapData();
            }
            mapData.load(object);
            mapLoaded = true;
            Log.i("Strategium", "LoadMap parsed");
        } catch (JSONException e) {
            mapData = null;
            e.printStackTrace();
        }
        renderer.setMapData(mapData);
        Log.i("Strategium", "LoadMap Succeeded");
        if (mapData != null && hasPorts()) {
            mapData.linkPorts();
        }
    }

    /**
     * Opens the replay at a turn computed from the game. For a game in progress: turn =
     * (colorIndex - 1) * armyCount + order - armyCount, one less when the turn player is not the
     * local player. For example, colorIndex 3, two armies and order 1 give 2 * 2 + 1 - 2 = 3, or 2
     * if it is another player's turn. A finished game uses -1. openReplay jumps to turn + 1.
     */
    private void showReplay() {
        MapOverlay info = game;
        int turn;
        if (info.state == GameState.InProgress) {
            int order = renderer.indexOfPlayer(info.pageCount);
            turn = (game.colorIndex - 1) * getUnits().size() + order - getUnits().size();
            if (game.pageCount != getPlayer()) {
                turn--;
            }
        } else {
            turn = -1;
        }
        openReplay(turn);
    }

    /**
     * Rebuilds the armies from a players object keyed by army position ("0", "1", ...); each key
     * must be below the number of entries. The army of the local player sets currentPlayerIndex,
     * gets its moves reset and takes the unread-messages flag. Only then are the turn advanced,
     * the two cost functions rebuilt for the new armies and map, and the touch listener attached,
     * so no tap reaches the board before units exist.
     */
    private void parseUnits(JSONObject object) {
        Iterator<String> keys = object.keys();
        ArmyState[] loadedArmies = takeUnits(object.length());
        Log.v("Strategium", "parsing units");
        armies = renderer.getArmies();
        while (keys.hasNext()) {
            String key = keys.next();
            int index = Integer.parseInt(key);
            try {
                JSONObject data = object.getJSONObject(key);
                // A JSONException here skips the rest of this army, and later keys are still
                // parsed.
                parseArmy(loadedArmies[index], data, activity);
                if (loadedArmies[index].getPlayerId() == getPlayer()) {
                    currentPlayerIndex = index;
                    loadedArmies[index].resetMoves();
                    loadedArmies[index].setUnreadMessages(data.getBoolean("HasUnreadMessages"));
                }
                applyUnit(loadedArmies[index], false);
                // Each army gets the value of PLAYER_COLORS at its position through
                // setCooldownTurns.
                loadedArmies[index].setCooldownTurns(PLAYER_COLORS[index]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        renderer.advanceTurn();
        onUnitsChanged();
        // These use the armies and mapData of this load, so parseMap has to run before parseUnits.
        mapAnalyzerA = new UnitScoring(armies, mapData);
        mapAnalyzerB = new PrimaryScoring(armies, mapData);
        unitsLoaded = true;
        glView.setOnTouchListener(touchListener);
        glView.requestRender();
        Log.v("Strategium", "Units loaded");
    }

    /**
     * Fills the info panel: turn player, turn time plus reserve, extra time, money, kills, losses,
     * and the help and close buttons, then the unit and cell sections. Turn time is
     * game.columnCount with negative values shown as 0. Kills and losses each show two army values
     * through money_units_format. Tapping the close button or the background calls isBusy, which
     * removes this panel.
     */
    private void fillInfoPanel(View view, MovableUnit unit, GameObject cell) {
        ArmyState army = getCurrentArmy();
        Typeface titleFont = activity.getHaginCapsTypeface();
        Typeface textFont = activity.getRobotoTypeface();
        BitmapUtils.applyTypeface(titleFont, view, R.id.info_title_label, R.id.info_subtitle_label, R.id.help_button,
                R.id.cell_help_button, R.id.unit_help_button, R.id.info_close_button);
        TextView playerText = (TextView) view.findViewById(R.id.turn_player_text);
        playerText.setText(getTurnPlayerName());
        playerText.setTypeface(textFont);
        TextView timeText = (TextView) view.findViewById(R.id.turn_time_text);
        int timeLeft = Math.max(game.columnCount, 0);
        MapOverlay info = game;
        // Before the check below, extra time is the game's sortOrder after adjustTime. When
        // another player is on turn, it is replaced by the first entry of rawJson, or 0 when
        // rawJson is missing.
        int extraTime = CurrentGamesScreen.adjustTime(info.sortOrder, info);
        timeText.setText(CurrentGamesScreen.formatTime(timeLeft) + " + " + CurrentGamesScreen.formatTime(extraTime));
        timeText.setTypeface(textFont);
        TextView extraTimeText = (TextView) view.findViewById(R.id.extra_time_text);
        MapOverlay current = game;
        if (current.pageCount != AppState.userId) {
            JSONArray extraTimes = current.rawJson;
            extraTime = CurrentGamesScreen.adjustTime(extraTimes != null ? extraTimes.optInt(0) : 0, game);
        }
        extraTimeText.setText(CurrentGamesScreen.formatTime(extraTime));
        extraTimeText.setTypeface(textFont);
        TextView moneyText = (TextView) view.findViewById(R.id.money_text);
        // The money shown is getAttacksThisTurn, the value saved as "Money" in serializeArmies.
        moneyText.setText(Integer.toString(army.getAttacksThisTurn()));
        moneyText.setTypeface(textFont);
        TextView killsText = (TextView) view.findViewById(R.id.kills_text);
        killsText.setText(activity.getString(R.string.money_units_format, Integer.valueOf(army.getEnergy()),
                Integer.valueOf(army.getAttackRange())));
        killsText.setTypeface(textFont);
        TextView lossesText = (TextView) view.findViewById(R.id.losses_text);
        lossesText.setText(activity.getString(R.string.money_units_format, Integer.valueOf(army.getMoney()),
                Integer.valueOf(army.getPopulation())));
        lossesText.setTypeface(textFont);
        view.findViewById(R.id.cell_help_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GameScreen.this.openCellWiki(cell);
            }
        });
        View unitHelpButton = view.findViewById(R.id.unit_help_button);
        if (unit != null) {
            unitHelpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GameScreen.this.openUnitWiki(unit);
                }
            });
        } else {
            // With no unit the unit help button is hidden, because its listener would have no unit
            // to open.
            unitHelpButton.setVisibility(View.GONE);
        }
        view.findViewById(R.id.help_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GameScreen.this.openWiki("content");
            }
        });
        view.findViewById(R.id.info_close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the panel open, isBusy removes it and shows the HUD again; its return value
                // is not needed here.
                GameScreen.this.isBusy();
            }
        });
        view.findViewById(R.id.info_background).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GameScreen.this.isBusy();
            }
        });
        BitmapUtils.applyTypeface(activity.getRobotoTypeface(), view, R.id.turn_player_label, R.id.turn_time_label,
                R.id.extra_time_label, R.id.money_label, R.id.kills_label, R.id.losses_label);
        fillUnitInfo(view, unit);
        fillCellInfo(view, cell);
    }

    /**
     * Exactly one bar is shown: simulation, own turn, or waiting.
     */
    private void updateButtons() {
        // While the info panel is open, hideButtons has made the bars invisible and they stay so.
        // isBusy calls this again after it removes the panel.
        if (openPanel != null) {
            return;
        }
        View myTurnBar = activity.findViewById(R.id.my_turn_bar);
        View waitingBar = activity.findViewById(R.id.waiting_bar);
        View simulationBar = activity.findViewById(R.id.simulation_bar);
        // allowsMultiSelect is true only on the local player's turn in a game still in progress.
        boolean myTurn = allowsMultiSelect();
        boolean inSimulation = simulation;
        int myTurnVisibility = View.VISIBLE;
        int waitingVisibility = View.GONE;
        int simulationVisibility;
        if (inSimulation) {
            simulationVisibility = View.VISIBLE;
            myTurnVisibility = View.GONE;
        } else if (myTurn) {
            simulationVisibility = View.GONE;
        } else {
            simulationVisibility = View.GONE;
            myTurnVisibility = View.GONE;
            waitingVisibility = View.VISIBLE;
        }
        myTurnBar.setVisibility(myTurnVisibility);
        waitingBar.setVisibility(waitingVisibility);
        simulationBar.setVisibility(simulationVisibility);
    }

    /**
     * Starts a simulated next turn. A pending move is committed first and a snapshot is saved,
     * then the game is cloned for the next step and the next army index wraps (index 1 of 2 gives
     * 0). From a live screen while another player is on turn, the next screen is pushed at once,
     * with no end-of-turn rules and no income. In every other case finishSimulatedTurn runs first.
     */
    private void simulateTurn() {
        if (movePending) {
            refreshTurn(true);
        }
        savePosition();
        MapOverlay next = game.clone();
        int nextIndex = (currentPlayerIndex + 1) % armies.size();
        if (simulationTurn <= 0 && game.pageCount != AppState.userId) {
            startSimulation(next, nextIndex);
            return;
        }
        finishSimulatedTurn(next, nextIndex);
    }

    /**
     * Returns the first index in games whose featureId equals the game's, or -1 when none does;
     * the loop stops at the first match.
     */
    private int findGameIndex() {
        int size = games.size();
        int index = -1;
        for (int i = 0; i < size && index < 0; i++) {
            if (((MapOverlay) games.get(i)).featureId == game.featureId) {
                index = i;
            }
        }
        return index;
    }

    /**
     * Every id must exist in the current content view, because the result of findViewById is used
     * without a null check.
     */
    private void setClickListener(View.OnClickListener listener, int... ids) {
        for (int id : ids) {
            activity.findViewById(id).setOnClickListener(listener);
        }
    }

    /**
     * Searches the other armies in order and returns the first unit found on the cell, or null.
     * Armies whose player id matches the current army's by sameValue are skipped, so only other
     * players' units count as enemies.
     */
    private MovableUnit findEnemyUnitAt(GameObject cell) {
        ArmyState own = (ArmyState) armies.getChild(currentPlayerIndex);
        int row = cell.getRow();
        int column = cell.getColumn();
        int count = armies.size();
        GameObject found = null;
        for (int i = 0; i < count && found == null; i++) {
            if (i != currentPlayerIndex) {
                ArmyState other = (ArmyState) armies.getChild(i);
                if (!app.screens.GameBoard.sameValue(own.getPlayerId(), other.getPlayerId())) {
                    found = other.hitTestUnit(column, row, null);
                }
            }
        }
        return (MovableUnit) found;
    }

    /**
     * Builds, but does not start, a loop that sleeps 500 ms at a time and runs updateTimer once
     * the counter passes 60. The first run comes after 61 sleeps (about 30.5 s), and later ones
     * every 60 sleeps (30 s). An interrupt ends the loop through the outer catch, other exceptions
     * from the sleep are ignored, and stopped is checked once per sleep.
     */
    private void createRefreshThread() {
        refreshTask = new Runnable() {
            @Override
            public void run() {
                GameScreen.this.updateTimer();
            }
        };
        refreshThread = new Thread() {
            @Override
            public void run() {
                try {
                    int ticks = 0;
                    while (!GameScreen.this.stopped) {
                        if (ticks > 60) {
                            GameScreen.this.refreshTask.run();
                            ticks = 0;
                        }
                        ticks++;
                        try {
                            Thread.sleep(500L);
                        } catch (InterruptedException e) {
                            throw e;
                        } catch (Exception e) {}
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Asks for confirmation and, only on yes, sends the surrender request; the response is not
     * used. No does nothing.
     */
    private void confirmSurrender() {
        DialogHelper.showCounterDialog(activity, R.string.surrender_title, R.string.surrender_message, R.string.yes, R.string.no,
                new Sink() {
                    @Override
                    public void accept(Object result) {
                        handle((Boolean) result);
                    }

                    public void handle(Boolean confirmed) {
                        if (confirmed) {
                            GameApi.surrender(AppState.login, AppState.sessionId, GameScreen.this.game,
                                    new Sink() {
                                        @Override
                                        public void accept(Object result) {
                                            handle((JSONObject) result);
                                        }

                                        public void handle(JSONObject object) {}
                                    }, GameScreen.this);
                        }
                    }
                });
    }

    /**
     * Returns the current army's unit on the cell, or null; units of other armies are not seen.
     */
    private MovableUnit findOwnUnitAt(GameObject cell) {
        return (MovableUnit) ((ArmyState) armies.getChild(currentPlayerIndex)).hitTestUnit(cell.getColumn(), cell.getRow(), null);
    }

    private void bindOptionsButton() {
        activity.findViewById(R.id.options_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GameScreen.this.gameMenu.toggle();
            }
        });
    }

    /**
     * Scans the whole selection layer and returns the last object with frame 0, so a later mark
     * wins over an earlier one. Returns null when there is none.
     */
    public GameObject getSelectedTile() {
        GameBoard layer = getRenderer().getSelection();
        int count = layer.objectCount();
        GameObject found = null;
        for (int i = 0; i < count; i++) {
            GameObject item = layer.getObjectAt(i);
            if (item.getTypeId() == 0) {
                found = item;
            }
        }
        return found;
    }

    private void bindMenuButtons(int... ids) {
        setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GameScreen.this.openMenu();
            }
        }, ids);
    }

    /**
     * Switches the coordinate grid on or off. A frame is requested only when the surface exists,
     * because rendering is on demand.
     */
    private void toggleGrid() {
        GameRenderer board = getRenderer();
        if (board.isCoordinatesShown()) {
            board.hideCoordinates();
        } else {
            board.showCoordinates();
        }
        GLSurfaceView view = glView;
        if (view != null) {
            view.requestRender();
        }
    }

    /**
     * Joins signed byte values with commas, for example {1, -2, 3} gives "1,-2,3". A null array
     * gives null, and an empty one gives "".
     */
    private static String joinBytes(byte[] values) {
        if (values == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        int length = values.length;
        for (int i = 0; i < length; i++) {
            if (i > 0) {
                builder.append(',');
            }
            builder.append(values[i]);
        }
        return builder.toString();
    }

    /**
     * Binds simulateTurn to every given button and logs the start. The free background is applied
     * only when the user is VIP or the game reports SimulationFree. parseGameData calls this again
     * once SimulationFree is known.
     */
    private void bindSimulateButtons(int... ids) {
        setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GameScreen.this.actionLog.add("Simulation started");
                GameScreen.this.simulateTurn();
            }
        }, ids);
        if (AppState.isVip || simulationFree) {
            for (int id : ids) {
                View view = activity.findViewById(id);
                if (view != null) {
                    view.setBackgroundResource(R.drawable.simulate_free);
                }
            }
        }
    }

    /**
     * If the last order in the history has kind 8 and its endX is one of SpecialActions.CODES,
     * onTurnEnd removes it, so endTurn does not send it. An empty history is left alone.
     */
    private void dropSpecialMove() {
        int size = moveHistory.size();
        if (size != 0) {
            ArrayList list = moveHistory;
            size--;
            UnitOrder last = (UnitOrder) list.get(size);
            if (last.kind == 8 && isSpecialAction(last.endX)) {
                onTurnEnd();
            }
        }
    }

    /**
     * Joins int values with commas, for example {5, 0, -1} gives "5,0,-1". Unlike joinBytes it has
     * no null check, so values must not be null.
     */
    private static String joinInts(int[] values) {
        StringBuilder builder = new StringBuilder();
        int length = values.length;
        for (int i = 0; i < length; i++) {
            if (i > 0) {
                builder.append(',');
            }
            builder.append(values[i]);
        }
        return builder.toString();
    }

    /**
     * Creates the GLES 2.0 surface, with the EGL chooser when useEglChooser is set, and installs
     * the renderer. Render mode 0 is RENDERMODE_WHEN_DIRTY, so each change has to call
     * requestRender. The gesture detector needs the zoomGestureListener that display creates
     * before calling this. The surface goes in at index 0 of the inflated layout, below the
     * layout's buttons. bindButtons runs after setContentView, because it looks up views in the
     * new content.
     */
    private void prepareSurface() {
        Log.i("Strategium", "Prepare Surface started");
        (glView = new GLSurfaceView(activity)).setEGLContextClientVersion(2);
        if (useEglChooser) {
            glView.setEGLConfigChooser(eglChooser = new EglConfigChooser());
        }
        renderer.setConfigChooser(eglChooser);
        glView.setRenderer(renderer);
        glView.setRenderMode(0);
        gestureDetector = new ScaleGestureDetector(activity, zoomGestureListener);
        glView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return false;
            }
        });
        touchListener = new TouchHandler(this, gestureDetector);
        overlays.remove(buildMenu);
        ViewGroup root = (FrameLayout) activity.getLayoutInflater().inflate(R.layout.game_screen, null);
        root.addView(glView, 0);
        activity.setContentView(root);
        bindButtons();
    }

    /**
     * Builds one entry per unit in army order: JSON null for a unit without its own stats, else
     * statsToJson of its stats. The positions line up with the unit order used by encodeUnits.
     */
    private static JSONArray serializeStats(ArmyState army) {
        JSONArray array = new JSONArray();
        int count = army.objectCount();
        for (int i = 0; i < count; i++) {
            UnitInstance state = ((MovableUnit) army.getObjectAt(i)).state;
            if (!state.hasOwnStats()) {
                array.put(null);
            } else {
                array.put(statsToJson(state.getStats()));
            }
        }
        return array;
    }

    /**
     * Binds undo to every given button. It restores the newest snapshot only when
     * canRestorePosition allows; undoLastMove is not used here. The log entry is skipped in
     * simulations.
     */
    private void bindUndoButtons(int... ids) {
        setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!GameScreen.this.simulation) {
                    GameScreen.this.actionLog.add("Move Undo");
                }
                if (GameScreen.this.canRestorePosition()) {
                    GameScreen.this.restoreLastPosition();
                }
            }
        }, ids);
    }

    /**
     * Builds the set of site types whose bit is set in the mask, with bit n standing for ordinal
     * n. For example, mask 5 (binary 101) gives the types with ordinals 0 and 2.
     */
    public static EnumSet siteTypesFromMask(long mask) {
        EnumSet set = EnumSet.noneOf(PlayerMapView.SiteType.class);
        PlayerMapView.SiteType[] types = PlayerMapView.SiteType.values();
        for (int i = 0; i < types.length; i++) {
            PlayerMapView.SiteType type = types[i];
            long bit = 1 << type.ordinal();
            if ((mask & bit) == bit) {
                set.add(type);
            }
        }
        return set;
    }

    /**
     * Binds reset to every given button: the action log is cleared, then resetTurn drops all
     * snapshots and reloads the game with a progress dialog.
     */
    private void bindResetButtons(int... ids) {
        setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GameScreen.this.actionLog.clear();
                GameScreen.this.resetTurn();
            }
        }, ids);
    }

    /**
     * Runs only once the HUD exists. It shows the time at once and starts the refresh loop, but
     * only if no loop thread exists yet.
     */
    private void startTimer() {
        if (hud != null) {
            updateTimer();
            if (refreshThread == null) {
                createRefreshThread();
                refreshThread.start();
            }
        }
    }

    /**
     * Logs each recorded texture id with its source, writing "Unknown" when the source is null.
     */
    public static void logTextures() {
        for (Integer id : (Set<Integer>) textureOwners.keySet()) {
            String source = (String) textureOwners.get(id);
            if (source == null) {
                source = "Unknown";
            }
            Log.i("Strategium.Texture", Integer.toString(id.intValue()) + " - created by " + source);
        }
    }

    /**
     * Shows the remaining turn time in the HUD and redraws if the renderer is animating. Elapsed
     * seconds are counted from game.createdTime, and turn time left is columnCount minus elapsed,
     * never below 0; for example, columnCount 300 with 120 s elapsed shows 180. On the local
     * player's own turn, once turn time reaches 0 it switches to the reserve, sortOrder - elapsed
     * + columnCount, in the second colour; for example, sortOrder 600, elapsed 400 and columnCount
     * 300 give 500.
     */
    private void updateTimer() {
        long now = System.currentTimeMillis();
        MapOverlay info = game;
        long elapsed = (now - info.createdTime) / 1000L;
        int left = Math.max(0, (int) (info.columnCount - elapsed));
        int color;
        if (left == 0 && getTurnPlayerId() == AppState.userId) {
            MapOverlay current = game;
            left = Math.max(0, (int) (current.sortOrder - elapsed + current.columnCount));
            color = -1385015;
        } else {
            color = -6301383;
        }
        hud.setTimer(left, color);
        // No redraw is asked while an ability has turned autoRefresh off, or after the screen has
        // stopped.
        if (autoRefresh && renderer.isAnimating() && !stopped) {
            requestRedraw();
        }
    }

    /**
     * The player id of the army at currentPlayerIndex.
     */
    private int getCurrentPlayerId() {
        return ((ArmyState) armies.getChild(currentPlayerIndex)).getPlayerId();
    }

    /**
     * Runs the race-2 mutation rules on the current army only.
     */
    private void applyMutations() {
        mutateUnits(mapData, (ArmyState) armies.getChild(currentPlayerIndex));
    }

    /**
     * Shows in the HUD the money of the local player's army, found by player id; in a simulation
     * this can differ from the army at currentPlayerIndex. Nothing happens before the armies and
     * HUD exist.
     */
    private void updateMoney() {
        if (getUnits() != null && hud != null) {
            int money = getMyMoney();
            hud.setMoney(money);
        }
    }

    /**
     * Returns 0 unless the unit belongs to the army on turn, the game has an anchor point, and the
     * target cell lies inside the game area. In that case FlankBonus.compute works from the
     * anchor, the unit's cell and the target cell.
     */
    private int flankingBonus(MovableUnit unit, int x, int y) {
        if (unit.state.owner == getCurrentPlayerId()) {
            MapOverlay info = game;
            if (info.anchor != null && info.containsPoint(x, y)) {
                Point origin = game.anchor;
                return FlankBonus.compute(origin.x, origin.y, unit.column, unit.row, x, y);
            }
        }
        return 0;
    }

    /**
     * Each unit with a positive nuclearDumpPenalty that stands on terrain code 14 loses that
     * percentage of its current health, rounded down. For example, penalty 20 and health 80 give
     * 80 - 16 = 64.
     */
    private void applyNuclearDumps(ArmyState army) {
        int count = army.objectCount();
        for (int i = 0; i < count; i++) {
            UnitInstance state = ((MovableUnit) army.getObjectAt(i)).state;
            byte penalty = state.getStats().nuclearDumpPenalty;
            if (penalty > 0 && mapData.terrainAt(state.column, state.row) == 14) {
                int health = state.health;
                state.health = health - (byte) (penalty * health / 100);
            }
        }
    }

    /**
     * With pendingGameData present, it is parsed synchronously and onLoaded runs at once.
     * Otherwise the game is fetched; a simulation answer without "map" shows a toast and pops this
     * screen without calling onLoaded. After a successful fetch, a simulation keeps the answer, so
     * a later restart reparses it instead of fetching again, and a live game drops it.
     */
    private void loadGame(ProgressDialog dialog, Runnable onLoaded) {
        if (pendingGameData != null) {
            Log.v("Strategium", "Parsing received data instead of reloading");
            parseGameData(pendingGameData);
            if (onLoaded != null) {
                onLoaded.run();
            }
            return;
        }
        Log.v("Strategium", "Getting game from network " + Integer.toString(game.featureId));
        GameApi.getGame(AppState.login, AppState.sessionId, game.featureId, simulation, dialog, new Sink() {
            @Override
            public void accept(Object result) {
                handle((JSONObject) result);
            }

            public void handle(JSONObject object) {
                if (GameScreen.this.simulation && !object.has("map")) {
                    Log.v("Strategium", "Simulation failed, going back");
                    BitmapUtils.showToast(GameScreen.this.activity.getString(R.string.simulation_failed),
                            GameScreen.this.activity);
                    GameScreen.this.activity.popScreens(1);
                    return;
                }
                Log.v("Strategium", "Parsing game data");
                GameScreen.this.parseGameData(object);
                if (GameScreen.this.simulation) {
                    GameScreen.this.pendingGameData = object;
                } else {
                    GameScreen.this.pendingGameData = null;
                }
                Runnable runnable = onLoaded;
                if (runnable != null) {
                    runnable.run();
                }
            }
        }, this, new ShowSettingsHandler());
    }

    /**
     * Works like applyNuclearDumps, but uses nuclearPlantPenalty on terrain code 19. For example,
     * penalty 10 and health 50 give 50 - 5 = 45.
     */
    private void applyNuclearPlants(ArmyState army, MapData map) {
        int count = army.objectCount();
        for (int i = 0; i < count; i++) {
            UnitInstance state = ((MovableUnit) army.getObjectAt(i)).state;
            int penalty = state.getStats().nuclearPlantPenalty;
            if (penalty > 0 && map.terrainAt(state.column, state.row) == 19) {
                int health = state.health;
                state.health = health - (byte) (penalty * health / 100);
            }
        }
    }

    /**
     * Saves the view settings, then requests the last-move replay. The ReplayScreen is told to
     * jump to round turn + 1 and is shown when the answer arrives.
     */
    private void openReplay(int turn) {
        stopRenderer();
        GameApi.getLastMoveReplay(AppState.login, AppState.sessionId, -1, game.featureId, true, new Sink() {
            @Override
            public void accept(Object result) {
                handle((JSONObject) result);
            }

            public void handle(JSONObject object) {
                ReplayScreen replay = new ReplayScreen(GameScreen.this.activity, object, false);
                replay.queueRoundJump(turn + 1);
                GameScreen.this.activity.showScreen(replay, true);
            }
        }, this);
    }

    /**
     * Builds one gotInside flag per unit, in the same unit order as the other serialized arrays.
     */
    private static JSONArray serializeGotInside(ArmyState army) {
        JSONArray array = new JSONArray();
        int count = army.objectCount();
        for (int i = 0; i < count; i++) {
            array.put(((MovableUnit) army.getObjectAt(i)).state.gotInside);
        }
        return array;
    }

    /**
     * For each radiation hazard with one of this army's units on its cell, the unit gets hit with
     * the negated fourth counterDamage value. A race-2 unit of type 9 or 20 takes no damage;
     * instead the hazard is removed, and the index and size step back so the next hazard is not
     * skipped.
     */
    private void applyRadiation(MapOverlay info, ArmyState army) {
        ArrayList list = info.strokes;
        if (list != null) {
            int size = list.size();
            for (int i = 0; i < size; i++) {
                Hazard effect = (Hazard) info.strokes.get(i);
                if (effect.kind == Hazard.HazardKind.Radiation) {
                    MovableUnit unit = (MovableUnit) army.hitTestUnit(effect.column, effect.row, null);
                    if (unit != null) {
                        UnitInstance state = unit.state;
                        if (state.race == 2) {
                            int kind = state.type;
                            if (kind == 9 || kind == 20) {
                                info.strokes.remove(i);
                                i--;
                                size--;
                                continue;
                            }
                        }
                        hit(unit, -state.getStats().counterDamage[3], null);
                    }
                }
            }
        }
    }

    /**
     * Counts each unit's recoveryTurns down by one, never below 0. It also counts effectTurns
     * down; when they reach 0, the effect level goes back to 100.
     */
    private void tickUnitTimers(ArmyState army) {
        int count = army.objectCount();
        for (int i = 0; i < count; i++) {
            UnitInstance state = ((MovableUnit) army.getObjectAt(i)).state;
            int recovery = state.recoveryTurns;
            if (recovery > 0) {
                recovery--;
                state.recoveryTurns = recovery;
            }
            int turns = state.effectTurns;
            if (turns > 0) {
                turns--;
                // The decremented value is stored and then tested. A unit with effectTurns 1
                // reaches 0 here and gets its level reset in the same turn.
                if ((state.effectTurns = (byte) turns) == 0) {
                    state.setEffectLevel((byte) 100);
                    state.setEffectTurns((byte) 0);
                } else if (state.shotKind == ShotKind.LastShot) {
                    UnitStats stats = state.cloneStats();
                    stats.productionTime = 0;
                    stats.speed = 0;
                    stats.evasion = 0;
                    stats.visibility = 0;
                    stats.armor = 0;
                    stats.price = 0;
                }
            }
        }
    }

    /**
     * Takes one from every hazard's radius and removes a hazard once it reaches 0 or less. The
     * index and size step back after a removal, so the next hazard is not skipped. For example, a
     * hazard with radius 1 is removed in this tick.
     */
    private void tickEffects(MapOverlay info) {
        ArrayList list = info.strokes;
        if (list != null) {
            int size = list.size();
            for (int i = 0; i < size; i++) {
                ((Hazard) list.get(i)).radius--;
                if (((Hazard) list.get(i)).radius <= 0) {
                    list.remove(i);
                    size--;
                    i--;
                }
            }
        }
    }

    /**
     * Rebinding sets the chat and message backgrounds of both the own-turn and the waiting bar
     * from the current flags.
     */
    private void refreshMessageButtons() {
        bindMessageButtons(R.id.chat_button, R.id.messages_button);
        bindMessageButtons(R.id.waiting_chat_button, R.id.waiting_messages_button);
    }

    /**
     * Reads the money of the army that belongs to the local player, whatever army is on turn.
     */
    private int getMyMoney() {
        int index = renderer.indexOfPlayer(getPlayer());
        return ((ArmyState) armies.getChild(index)).getAttacksThisTurn();
    }

    /**
     * The keys are copied to an array first, because releaseTexture removes entries from the map
     * while this loop walks them.
     */
    public static void releaseTextures() {
        Object[] ids = textureOwners.keySet().toArray();
        for (Object id : ids) {
            releaseTexture((Integer) id);
        }
    }

    /**
     * Adds moneyPerBase for each Base site owned by the given army position. For example, three
     * such bases at 50 each give 150; ports and bunkers add nothing.
     */
    public static int baseIncome(MapOverlay info, MapData map, int playerIndex) {
        int base = PlayerMapView.SiteType.Base.ordinal();
        int size = info.shapes.size();
        int total = 0;
        for (int i = 0; i < size; i++) {
            MapCell site = (MapCell) info.shapes.get(i);
            if (site.variant == playerIndex && site.siteType == base) {
                total += map.moneyPerBase;
            }
        }
        return total;
    }

    /**
     * Id 0 is ignored; loadTexture never records it. For a known id the source is logged and the
     * entry is removed inside the lock.
     */
    public static void releaseTexture(int id) {
        if (id != 0) {
            HashMap owners = textureOwners;
            if (owners.containsKey(id)) {
                synchronized (owners) {
                    AppState.logIfEnabled("Strategium", "Texture source was " + (String) owners.get(id), DisplayMode.Textures);
                    owners.remove(Integer.valueOf(id));
                    return;
                }
            }
        }
    }

    /**
     * Fills the first menu group. Chat appears only when an army's label equals the login name.
     * Surrender and draw appear only outside simulations, and are the only items here that carry
     * the icon.
     */
    private void addMenuItems(Bitmap icon) {
        int group = gameMenu.addGroup(R.string.game_menu, null, null);
        if (hasPlayerNamed(armies, AppState.login)) {
            gameMenu.addItem(R.string.chat, new Runnable() {
                @Override
                public void run() {
                    GameScreen.this.openChat();
                }
            }, group, null);
        }
        gameMenu.addItem(R.string.messages, new Runnable() {
            @Override
            public void run() {
                GameScreen.this.openMessages();
            }
        }, group, null);
        gameMenu.addItem(R.string.reset_turn, new Runnable() {
            @Override
            public void run() {
                GameScreen.this.resetTurn();
            }
        }, group, null);
        gameMenu.addItem(R.string.end_turn_next, new Runnable() {
            @Override
            public void run() {
                GameScreen.this.endTurnAndNext();
            }
        }, group, null);
        gameMenu.addItem(R.string.end_turn, new Runnable() {
            @Override
            public void run() {
                GameScreen.this.endTurnAndRefresh();
            }
        }, group, null);
        gameMenu.addItem(R.string.replay, new Runnable() {
            @Override
            public void run() {
                GameScreen.this.showReplay();
            }
        }, group, null);
        gameMenu.addItem(R.string.info, new Runnable() {
            @Override
            public void run() {
                GameScreen.this.showSelectedInfo();
            }
        }, group, null);
        gameMenu.addItem(R.string.grid, new Runnable() {
            @Override
            public void run() {
                GameScreen.this.toggleGrid();
            }
        }, group, null);
        if (!simulation) {
            gameMenu.addItem(R.string.surrender, new Runnable() {
                @Override
                public void run() {
                    GameScreen.this.confirmSurrender();
                }
            }, group, icon);
            gameMenu.addItem(R.string.draw, new Runnable() {
                @Override
                public void run() {
                    GameScreen.this.offerDraw();
                }
            }, group, icon);
        }
    }

    /**
     * Scans every cell with terrain code 15 and adds the priority stat (saved as "OilMoney") of
     * the given army's unit on it. For example, two such cells held by units with priority 10 and
     * 20 give 30. Empty cells add nothing.
     */
    public static int oilIncome(MapOverlay info, LayerGroup armies, MapData map, int playerIndex) {
        GameBoard army = (ArmyState) armies.getChild(playerIndex);
        int total = 0;
        for (int row = 0; row < map.height; row++) {
            for (int column = 0; column < map.width; column++) {
                if (map.terrainAt(column, row) == 15) {
                    MovableUnit unit = (MovableUnit) army.hitTestUnit(column, row, null);
                    if (unit != null) {
                        total += unit.state.getStats().priority;
                    }
                }
            }
        }
        return total;
    }

    /**
     * Tears the board down, then loads it again. Both loaded flags are cleared, so taps are
     * ignored until the new units arrive. Drawing is switched off, and renderer resources and
     * texture records are released. The load then runs at once, or only after a progress dialog is
     * showing. onLoaded refreshes the button bars after parsing.
     */
    private void reload(boolean withDialog) {
        clearEffects();
        unitsLoaded = false;
        mapLoaded = false;
        selectedCell = null;
        renderer.setDrawEnabled(false);
        overlays.remove(buildMenu);
        initActivators();
        stopAnimations();
        renderer.releaseAll();
        logTextures();
        releaseTextures();
        Runnable onLoaded = new Runnable() {
            @Override
            public void run() {
                GameScreen.this.updateButtons();
            }
        };
        if (withDialog) {
            showProgressDialog(new Sink() {
                @Override
                public void accept(Object result) {
                    handle((ProgressDialog) result);
                }

                public void handle(ProgressDialog dialog) {
                    GameScreen.this.loadGame(dialog, onLoaded);
                }
            });
            return;
        }
        loadGame(null, onLoaded);
    }

    /**
     * Income is baseIncome plus oilIncome for the given army. The server adds it and answers with
     * NewMoney, which becomes that army's money; only then does startSimulation push the next
     * screen.
     */
    private void collectIncome(MapOverlay info, int playerIndex) {
        ArmyState army = (ArmyState) armies.getChild(playerIndex);
        int income = baseIncome(info, mapData, playerIndex) + oilIncome(info, armies, mapData, playerIndex);
        GameApi.addMoney(info.featureId, army, income, new Sink() {
            @Override
            public void accept(Object result) {
                handle((JSONObject) result);
            }

            public void handle(JSONObject object) {
                army.setAttacksThisTurn(object.optInt("NewMoney"));
                GameScreen.this.startSimulation(info, playerIndex);
            }
        }, this);
    }

    /**
     * In a live game this is the player id stored in the game. In a simulation it steps back
     * simulationTurn armies from the current index, wrapping below 0. For example, with two
     * armies, index 0 and simulationTurn 3, the index goes -3, -1, 1, and army 1's player is
     * returned. There must be at least one army, or the loop never ends.
     */
    private int getTurnPlayerId() {
        if (!simulation) {
            return game.pageCount;
        }
        int count = getUnits().size();
        int index;
        for (index = getCurrentPlayerIndex() - simulationTurn; index < 0; index += count) {}
        int wrapped = index % count;
        return ((ArmyState) getUnits().getChild(wrapped)).getPlayerId();
    }

    /**
     * Opens the radial build menu on a site cell. The background depends on the site type: port
     * for either port, bunker, otherwise base. A unit preset is offered when it may be built at
     * this site type, canAfford passes, and its cost on the cell's terrain (accuracy, saved as
     * MovementByTerrain) is at most its hp (saved as MovementPoints). The two passes over the
     * presets apply the same test: the first counts the offers, the second places them.
     */
    private void createUnit(int column, int row, PlayerMapView.SiteType type) {
        PlayerMapView.SiteType port1 = PlayerMapView.SiteType.Port1;
        int bunker = 1;
        int i = 0;
        int port = type != port1 && type != PlayerMapView.SiteType.Port2 ? 0 : 1;
        if (type != PlayerMapView.SiteType.Bunker) {
            bunker = 0;
        }
        int background = R.drawable.build_base;
        if (port != 0) {
            background = R.drawable.build_port;
        } else if (bunker != 0) {
            background = R.drawable.build_bunker;
        }
        buildMenu.setSelectedType(background);
        renderer.getSelection().onTap(column, row);
        closeBuildMenu();
        int race = ((ArmyState) armies.getChild(currentPlayerIndex)).getRace();
        int length = AppState.factionPresets[race].units.length;
        MapData map = mapData;
        // Terrain is read row by row, at index width * row + column.
        byte terrain = map.mapData[map.width * row + column];
        int available = 0;
        for (int j = 0; j < length; j++) {
            UnitStats stats = AppState.factionPresets[race].units[j];
            byte cost = stats.accuracy[terrain];
            if (canBuildAt(stats.attackTargets, type) && canAfford(stats) && cost <= stats.hp) {
                available++;
            }
        }
        if (available > 0) {
            // The ring has at least six slots, so two offers still sit on a six-slot ring, while
            // eight offers get eight slots. With no offers the slot count is left unchanged.
            int slots = available < 6 ? 6 : available;
            ((OrbitPlacer) buildMenu.getShapeFactory()).setSegments(slots);
        }
        for (; i < length; i++) {
            UnitStats stats = AppState.factionPresets[race].units[i];
            byte cost = stats.accuracy[terrain];
            if (canBuildAt(stats.attackTargets, type) && canAfford(stats) && cost <= stats.hp) {
                // Copied so the Runnable holds the value of this pass; the guard checks the
                // command "createUnit_" + index before a unit is placed.
                int unitIndex = i;
                buildMenu.placeBuilding(column, row, i, new Runnable() {
                    @Override
                    public void run() {
                        if (!GameScreen.this.acceptsCommand("createUnit_" + unitIndex)) {
                            return;
                        }
                        GameScreen.this.placeUnit(column, row, unitIndex);
                        GameScreen.this.closeBuildMenu();
                        GameScreen.this.getRenderer().getSelection().onTap(column, row);
                        GameScreen.this.showUnitInfo(null);
                        GameScreen.this.glView.requestRender();
                    }
                });
            }
        }
        glView.requestRender();
    }

    /**
     * Requests the game's player statistics. An answer with a "Me" object shows ten numbers
     * (played, drawn, won, lost and abandoned for the player and then the enemy) in a dialog; any
     * other answer shows a toast.
     */
    private void showStats() {
        GameApi.getGameInfo(getGameState().featureId, new Sink() {
            @Override
            public void accept(Object result) {
                handle((JSONObject) result);
            }

            public void handle(JSONObject object) {
                if (object != null && object.has("Me")) {
                    BattleStats mine = new BattleStats(object.optJSONObject("Me"));
                    BattleStats enemy = new BattleStats(object.optJSONObject("Enemy"));
                    String text = GameScreen.this.activity.getString(R.string.stats_format,
                            Integer.valueOf(mine.played), Integer.valueOf(mine.drawn), Integer.valueOf(mine.won),
                            Integer.valueOf(mine.lost), Integer.valueOf(mine.abandoned),
                            Integer.valueOf(enemy.played), Integer.valueOf(enemy.drawn), Integer.valueOf(enemy.won),
                            Integer.valueOf(enemy.lost), Integer.valueOf(enemy.abandoned));
                    String title = GameScreen.this.activity.getString(R.string.stats_title);
                    DialogHelper.showInfo(GameScreen.this.activity, title, text, GameScreen.this.activity.getString(android.R.string.ok), null);
                    return;
                }
                Toast.makeText(GameScreen.this.activity, R.string.stats_unavailable, Toast.LENGTH_LONG).show();
            }
        }, this);
    }

    /**
     * When the build menu has items, returns the cell it was opened on and clears it; otherwise
     * returns null. onTap passes the returned cell on to handleCellTap.
     */
    private Point closeBuildMenu() {
        GameBoard layer = buildMenu;
        if (layer != null && layer.objectCount() > 0) {
            Point anchor = new Point();
            anchor.set(buildMenu.getCursorX(), buildMenu.getCursorY());
            buildMenu.reset();
            return anchor;
        }
        return null;
    }

    /**
     * A TimeResult of 0 means nothing was added. Otherwise the amount is added to extraTimes[0],
     * and on this player's turn also to game.sortOrder.
     */
    private void requestExtraTime() {
        // The guard is not consulted here; this callback has no failure branch beyond TimeResult
        // 0.
        GameApi.addTimeToReserve(getGameState().featureId, this, new Sink() {
            @Override
            public void accept(Object result) {
                handle((JSONObject) result);
            }

            public void handle(JSONObject object) {
                int added = object.optInt("TimeResult");
                int left = object.optInt("Left");
                if (added == 0) {
                    Toast.makeText(GameScreen.this.activity, R.string.extra_time_unavailable, Toast.LENGTH_LONG).show();
                    return;
                }
                // The stored reserve grows by the added amount. For example, a stored 600 with 300
                // added becomes 900, which is written back to rawJson.
                int total = GameScreen.this.getGameState().rawJson.optInt(0) + added;
                try {
                    GameScreen.this.game.rawJson.put(0, total);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Only on this player's own turn does the new total also become game.sortOrder,
                // which updateTimer uses for the running reserve.
                if (GameScreen.this.game.pageCount == GameScreen.this.getPlayer()) {
                    GameScreen.this.game.sortOrder = total;
                    total = CurrentGamesScreen.adjustTime(total, GameScreen.this.game);
                }
                String formatted = CurrentGamesScreen.formatTime(total);
                String text = GameScreen.this.activity.getString(R.string.extra_time_added, Integer.valueOf(left),
                        formatted);
                Toast.makeText(GameScreen.this.activity, text, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Marks the current army's units that have no moves left and no running effect on shotLayer
     * with frame 0. The selected unit is left unmarked while its selection is done and it still
     * has pointsAfterAttack. Units under an effect get frame 1 on patternLayer instead. Nothing is
     * cleared first, so callers such as refreshBoard clear the layers before this runs. The method
     * does nothing until shotLayer exists.
     */
    private void refreshMoveLayer() {
        if (shotLayer == null) {
            return;
        }
        GameBoard army = (ArmyState) armies.getChild(currentPlayerIndex);
        renderer.getSelection();
        int count = army.objectCount();
        for (int i = 0; i < count; i++) {
            MovableUnit unit = (MovableUnit) army.getObjectAt(i);
            UnitInstance state = unit.state;
            if (state.movesLeft <= 0 && state.effectTurns == 0
                    && (unit != selectedCell || !defaultModificator.isSelectionDone() || unit.state.getStats().pointsAfterAttack <= 0)) {
                GameBoard layer = shotLayer;
                UnitInstance current = unit.state;
                layer.createUnit(current.column, current.row, 0);
            } else {
                UnitInstance current = unit.state;
                if (current.effectTurns > 0) {
                    GameBoard layer = patternLayer;
                    if (layer != null) {
                        layer.createUnit(current.column, current.row, 1);
                    }
                }
            }
        }
        updatePatternLayers();
    }

    /**
     * Calls resetTurn on the state of every unit in every army.
     */
    private void resetUnitStates() {
        int count = armies.size();
        for (int i = 0; i < count; i++) {
            GameBoard army = (ArmyState) armies.getChild(i);
            int size = army.objectCount();
            for (int j = 0; j < size; j++) {
                ((MovableUnit) army.getObjectAt(j)).state.resetTurn();
            }
        }
    }

    /**
     * Binds every button of the three bars. It is called from prepareSurface after the layout
     * becomes the content view.
     */
    private void bindButtons() {
        bindMessageButtons(R.id.chat_button, R.id.messages_button);
        activity.findViewById(R.id.replay_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GameScreen.this.actionLog.add("Show replay");
                GameScreen.this.showReplay();
            }
        });
        activity.findViewById(R.id.end_turn_next_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GameScreen.this.endTurnAndNext();
            }
        });
        activity.findViewById(R.id.end_turn_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GameScreen.this.endTurnAndRefresh();
            }
        });
        bindRefreshButtons();
        bindBackButtons();
        bindMenuButtons(R.id.menu_button, R.id.waiting_menu_button, R.id.simulation_menu_button);
        bindSimulateButtons(R.id.simulate_button, R.id.waiting_simulate_button, R.id.simulation_simulate_button);
        bindResetButtons(R.id.reset_button, R.id.simulation_reset_button);
        bindUndoButtons(R.id.undo_button, R.id.simulation_undo_button);
        bindHints();
        bindOptionsButton();
    }

    /**
     * Compares each army's label with name and returns true on the first exact, case-sensitive
     * match.
     */
    public static boolean hasPlayerNamed(LayerGroup armies, String name) {
        int count = armies.size();
        for (int i = 0; i < count; i++) {
            if (((ArmyState) armies.getChild(i)).getLabel().equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The messages background follows a priority: new messages, then some messages, then none. The
     * chat background follows the unread flag of the local player's army.
     */
    private void bindMessageButtons(int chatId, int messagesId) {
        int messagesBackground = hasNewMessages ? R.drawable.messages_new
                : hasMessages ? R.drawable.messages_some : R.drawable.messages_none;
        View messagesButton = activity.findViewById(messagesId);
        messagesButton.setBackgroundResource(messagesBackground);
        messagesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GameScreen.this.openMessages();
            }
        });
        int chatBackground = hasUnreadMessages() ? R.drawable.chat_unread : R.drawable.chat_read;
        View chatButton = activity.findViewById(chatId);
        chatButton.setBackgroundResource(chatBackground);
        chatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GameScreen.this.openChat();
            }
        });
    }

    /**
     * Returns true if any site of the game is a Port1 or Port2; parseMap uses this to decide
     * whether to link ports.
     */
    private boolean hasPorts() {
        int size = game.shapes.size();
        for (int i = 0; i < size; i++) {
            MapCell site = (MapCell) game.shapes.get(i);
            if (site.siteType == PlayerMapView.SiteType.Port1.ordinal() || site.siteType == PlayerMapView.SiteType.Port2.ordinal()) {
                return true;
            }
        }
        return false;
    }

    /**
     * When a panel is open, a new panel is built from the unit and cell held in the open panel's
     * tag, so the values shown follow the restored board. The bars stay hidden.
     */
    private void restoreInfoPanel(UnitInfo snapshot) {
        View panel = openPanel;
        if (panel != null) {
            Pair tag = (Pair) panel.getTag();
            showInfoPanel((MovableUnit) tag.first, (GameObject) tag.second);
            hideButtons();
        }
    }

    private void bindRefreshButtons() {
        activity.findViewById(R.id.refresh_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!GameScreen.this.simulation) {
                    GameScreen.this.actionLog.add("Refresh");
                }
                GameScreen.this.restart(false);
            }
        });
        activity.findViewById(R.id.enemy_replay_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GameScreen.this.actionLog.add("Show enemy replay");
                GameScreen.this.showReplay();
            }
        });
        bindMessageButtons(R.id.waiting_chat_button, R.id.waiting_messages_button);
    }

    /**
     * Heals each carried unit of the current army by its repairRate, capped at
     * ResourceAction.getMaxQuantity. For example, health 70, repairRate 20 and a maximum of 80
     * give 80. Passengers whose gotInside flag is set are left out.
     */
    private void healPassengers() {
        GameBoard army = (ArmyState) armies.getChild(currentPlayerIndex);
        int count = army.objectCount();
        for (int i = 0; i < count; i++) {
            MovableUnit unit = (MovableUnit) army.getObjectAt(i);
            if (unit.state.hasSubUnits()) {
                int size = unit.state.getSubUnits().size();
                for (int j = 0; j < size; j++) {
                    UnitInstance passenger = (UnitInstance) unit.state.getSubUnits().get(j);
                    if (!passenger.gotInside) {
                        passenger.health = (byte) Math.min(ResourceAction.getMaxQuantity(passenger),
                                passenger.health + passenger.getStats().repairRate);
                    }
                }
            }
        }
    }

    /**
     * Replaces the history with the orders in the snapshot; a snapshot without a list leaves the
     * history empty.
     */
    private void restoreMoves(UnitInfo snapshot) {
        moveHistory.clear();
        ArrayList moves = snapshot.list;
        if (moves != null) {
            moveHistory.addAll(moves);
        }
    }

    private void bindHints() {
        bindHint(R.string.simulate, R.id.simulate_button, R.id.waiting_simulate_button, R.id.simulation_simulate_button);
        bindHint(R.string.end_turn, R.id.end_turn_button);
        bindHint(R.string.end_turn_next, R.id.end_turn_next_button);
        bindHint(R.string.reset_turn, R.id.reset_button, R.id.simulation_reset_button);
        bindHint(R.string.undo, R.id.undo_button, R.id.simulation_undo_button);
        bindHint(R.string.replay, R.id.replay_button);
        bindHint(R.string.menu, R.id.menu_button, R.id.waiting_menu_button, R.id.simulation_menu_button);
        bindHint(R.string.chat, R.id.chat_button, R.id.waiting_chat_button);
        bindHint(R.string.messages, R.id.messages_button, R.id.waiting_messages_button);
    }

    /**
     * Runs each current-army unit's queued actions until none remain. Each runNext call must use
     * up an entry, or the while loop never ends.
     */
    private void runPendingActions() {
        GameBoard army = (ArmyState) armies.getChild(currentPlayerIndex);
        int count = army.objectCount();
        for (int i = 0; i < count; i++) {
            MovableUnit unit = (MovableUnit) army.getObjectAt(i);
            while (pendingActions.hasPending(unit)) {
                pendingActions.runNext(unit, null, null, null);
            }
        }
    }

    /**
     * snapshot.path holds movesLeft per unit position. The current army must have no more units
     * than entries in path, or the array read fails.
     */
    private void restoreMovesLeft(UnitInfo snapshot) {
        if (snapshot.path != null) {
            int index = getCurrentPlayerIndex();
            GameBoard army = (ArmyState) armies.getChild(index);
            int count = army.objectCount();
            for (int i = 0; i < count; i++) {
                ((MovableUnit) army.getObjectAt(i)).state.movesLeft = snapshot.path[i];
            }
        }
    }

    /**
     * Exit simulation pops simulationTurn screens, back to the live game. The previous-step button
     * pops only this screen.
     */
    private void bindBackButtons() {
        activity.findViewById(R.id.exit_simulation_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GameScreen.this.activity.popScreens(GameScreen.this.simulationTurn);
            }
        });
        activity.findViewById(R.id.previous_step_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GameScreen.this.activity.popScreens(1);
            }
        });
    }

    private void hideButtons() {
        View myTurnBar = activity.findViewById(R.id.my_turn_bar);
        View waitingBar = activity.findViewById(R.id.waiting_bar);
        View simulationBar = activity.findViewById(R.id.simulation_bar);
        // INVISIBLE keeps the bars' space in the layout.
        myTurnBar.setVisibility(View.INVISIBLE);
        waitingBar.setVisibility(View.INVISIBLE);
        simulationBar.setVisibility(View.INVISIBLE);
    }

    /**
     * A long press on any given button shows the hint text as a short toast. Ids with no view in
     * the layout are skipped.
     */
    private void bindHint(int text, int... ids) {
        View.OnLongClickListener listener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Toast.makeText(GameScreen.this.activity, text, Toast.LENGTH_SHORT).show();
                return true;
            }
        };
        for (int id : ids) {
            View view = activity.findViewById(id);
            if (view != null) {
                view.setOnLongClickListener(listener);
            }
        }
    }

    /**
     * Runs only for a unit whose selection is not yet done and that has no running effect. It
     * computes reach costs, gives them to the active or default modificator, clears the old
     * badges, and previews every cell that the modificator accepts as a target. The loop keeps one
     * running index, row by row, matching the layout of moveCosts.
     */
    private void showAttackTargets(MovableUnit unit, int fromX, int fromY) {
        if (unit != null && !defaultModificator.isSelectionDone() && unit.state.effectTurns <= 0) {
            moveCosts = computeReach(unit);
            ArmyState owner = (ArmyState) renderer.getArmies().getChild(renderer.indexOfPlayer(unit.state.owner));
            CombatController controller = getActiveOrDefaultModificator();
            controller.setCostMap(moveCosts);
            unit.state.getStats();
            renderer.clearBadgeLabels();
            int index = 0;
            for (int row = 0; row < mapData.height; row++) {
                int column = 0;
                while (column < mapData.width) {
                    int cost = moveCosts[index];
                    if (controller.isValidTarget(unit, column, row, cost, owner)) {
                        showAttackPreview(unit, column, row, cost, fromX, fromY);
                    }
                    column++;
                    index++;
                }
            }
        }
    }

    private void notifyUpdate() {
        Runnable runnable = onUpdate;
        if (runnable != null) {
            runnable.run();
        }
    }

    /**
     * Building needs the preset's naval flag (saved as "CanCreate"), a price above 0, and at least
     * that much money in the current army. For example, money 100 covers price 80 but not 120.
     */
    private boolean canAfford(UnitStats stats) {
        int money = ((ArmyState) armies.getChild(currentPlayerIndex)).getAttacksThisTurn();
        int price = stats.cost;
        int enough = money >= price ? 1 : 0;
        return stats.naval && price > 0 && enough != 0;
    }

    /**
     * Marks the cell with the target frame and, if a unit stands there, shows badges for the
     * predicted damage and counter damage. Damage is the modificator's prediction plus the
     * modifierBonus sum. Badges are drawn only when both numbers are 0 or more.
     */
    private void showAttackPreview(MovableUnit unit, int x, int y, int cost, int fromX, int fromY) {
        renderer.getSelection().createUnit(x, y, 1);
        int flank = flankingBonus(unit, x, y);
        CombatController controller = getActiveOrDefaultModificator();
        MovableUnit target = (MovableUnit) armies.hitTestUnit(x, y, null);
        if (target != null) {
            int bonus = modifierBonus(unit, target, fromX, fromY);
            int damage = controller.predictDamage(unit, target, flank, cost) + bonus;
            UnitInstance targetState = target.state;
            int health = targetState.health;
            int noCounter = 0;
            int counter;
            // For the counter prediction, the target's health is lowered by the bonus and then put
            // back. For example, health 50 and bonus 10 predict the counter at 40 and restore 50.
            // A bonus at or above the target's health predicts no counter at all.
            if (bonus < health) {
                targetState.health = health - bonus;
                // There is also no counter when the attacker has noBackFire or the target cannot
                // counterattack.
                counter = !unit.state.getStats().noBackFire && target.state.getStats().canCounterAttack
                        ? controller.predictDamage(target, unit, 0, cost) : noCounter;
                target.state.health += bonus;
            } else {
                counter = 0;
            }
            int targetIndex = renderer.indexOfPlayer(target.state.owner);
            if (damage >= 0 && counter >= 0) {
                renderer.updateBadges(target.getColumn(), target.getRow(), targetIndex, damage,
                        currentPlayerIndex, counter);
            }
        }
    }

    /**
     * Maps UnitStats fields to the server's key names, many of which differ (for example
     * MovementPoints from hp, Shield from reloadTime, OilMoney from priority). Array fields are
     * joined with commas. On a JSONException the keys added so far are returned.
     */
    private static JSONObject statsToJson(UnitStats stats) {
        JSONObject object = new JSONObject();
        try {
            object.put("LearningPrice", stats.upkeep);
            object.put("CanCreate", stats.naval);
            object.put("NuclearPlantPenalty", stats.nuclearPlantPenalty);
            object.put("CreateAt", stats.attackTargets);
            object.put("InitialMutationRounds", stats.initialMutationRounds);
            object.put("PointsAfterAttack", stats.pointsAfterAttack);
            object.put("Race", stats.tier);
            object.put("Unit", stats.count);
            object.put("MovementPoints", stats.hp);
            object.put("MovesPerTurn", stats.kind);
            object.put("AttackModifiers", joinInts(stats.attackPower));
            object.put("DefenceModifiers", joinInts(stats.defensePower));
            object.put("MovementByTerrain", joinBytes(stats.accuracy));
            object.put("LightAttack", stats.speed);
            object.put("HeavyAttack", stats.evasion);
            object.put("AirAttack", stats.visibility);
            object.put("SeaAttack", stats.armor);
            object.put("Defence", stats.price);
            object.put("UnitType", stats.unitClass.ordinal());
            object.put("MinAttackRange", stats.minRange);
            object.put("MaxAttackRange", stats.maxRange);
            object.put("HealingSpeed", stats.repairRate);
            object.put("Name", stats.displayName);
            object.put("Price", stats.cost);
            object.put("HealingBonus", stats.healingBonus);
            object.put("Abilities", stats.abilityMask);
            object.put("MarineAttack", stats.productionTime);
            object.put("Cooldown", stats.cooldown);
            object.put("LearningSpeed", stats.damageMultiplier);
            object.put("AttackAfterMove", stats.attackAfterMove);
            object.put("MaxDistanceToWater", stats.maxDistanceToWater);
            object.put("OilMoney", stats.priority);
            object.put("PassengersAllowed", stats.ammoCount);
            object.put("CanCarryMarines", stats.flying);
            object.put("NoBackFire", stats.noBackFire);
            object.put("CanAttackPriceless", stats.canAttackPriceless);
            object.put("Shield", joinBytes(stats.reloadTime));
            object.put("AttackType", stats.attackType.ordinal());
            object.put("IsAlwaysDistant", stats.indirect);
            object.put("HasZoneControl", stats.hasZoneControl);
            object.put("CanCounterAttack", stats.canCounterAttack);
            object.put("RespectControlZone", stats.respectControlZone);
            object.put("PreferredCells", joinBytes(stats.preferredCells));
            object.put("Layer", stats.layer);
            object.put("Always100", stats.always100);
            object.put("RadiationModifier", joinBytes(stats.counterDamage));
            object.put("Capturable", stats.extraTargets);
            object.put("NuclearDumpPenalty", stats.nuclearDumpPenalty);
            return object;
        } catch (JSONException e) {
            e.printStackTrace();
            return object;
        }
    }

    /**
     * While a move is pending the selection layer is left untouched. Otherwise every mark is set
     * to frame 0, and this cell gets a frame-0 mark.
     */
    private void markSelection(GameObject cell) {
        if (!movePending) {
            renderer.getSelection().setAllStates(0);
            renderer.getSelection().createUnit(cell.getColumn(), cell.getRow(), 0);
        }
    }

    /**
     * The cell's type id indexes terrain_names. When a radiation hazard lies on the cell, its
     * radius is appended through radiation_format. A null cell leaves the text unchanged.
     */
    private void fillCellInfo(View view, GameObject cell) {
        if (cell != null) {
            TextView cellText = (TextView) view.findViewById(R.id.cell_name_text);
            String name = activity.getResources().getStringArray(R.array.terrain_names)[cell.getTypeId()];
            Hazard effect = getGameState().findStroke(cell.column, cell.row, Hazard.HazardKind.Radiation);
            cellText.setText(effect != null
                    ? name + " + " + activity.getString(R.string.radiation_format, Byte.valueOf(effect.radius)) : name);
        }
    }

    /**
     * Makes a ListView as tall as all its rows together with the dividers; for example, three 40
     * px rows with 2 px dividers give 124. makeMeasureSpec with mode 0 (UNSPECIFIED) returns the
     * plain width, so 0 means the list has no width yet and nothing is done. fillPerkList retries
     * after the next layout. Each row is measured with AT_MOST the list width and no height limit.
     */
    public static void fitListHeight(ListView list) {
        Adapter adapter = list.getAdapter();
        if (adapter != null) {
            int widthSpec = View.MeasureSpec.makeMeasureSpec(list.getWidth(), 0);
            if (widthSpec != 0) {
                View item = null;
                int height = 0;
                for (int i = 0; i < adapter.getCount(); i++) {
                    item = adapter.getView(i, item, list);
                    if (i == 0) {
                        item.setLayoutParams(new ViewGroup.LayoutParams(widthSpec, -2));
                    }
                    item.measure(View.MeasureSpec.makeMeasureSpec(widthSpec, Integer.MIN_VALUE),
                            View.MeasureSpec.makeMeasureSpec(0, 0));
                    height += item.getMeasuredHeight();
                }
                ViewGroup.LayoutParams layoutParams = list.getLayoutParams();
                layoutParams.height = height + list.getDividerHeight() * (adapter.getCount() - 1);
                list.setLayoutParams(layoutParams);
                list.requestLayout();
                return;
            }
        }
    }

    /**
     * A hidden site with a unit of the given army on it becomes that army's site and is shown. The
     * army's onTap is then called on that cell.
     */
    private void captureSites(MapOverlay info, byte playerIndex) {
        GameBoard army = (ArmyState) armies.getChild(playerIndex);
        int size = info.shapes.size();
        for (int i = 0; i < size; i++) {
            MapCell site = (MapCell) info.shapes.get(i);
            if (site.hidden && army.hitTestUnit(site.column, site.row, null) != null) {
                site.variant = playerIndex;
                site.hidden = false;
                army.onTap(site.column, site.row);
            }
        }
    }

    /**
     * Creates the ability bar on the renderer's UI mapper; refreshAbilities fills it.
     */
    private void createAbilityBar() {
        GameRenderer current;
        abilityBar = new ChoiceMenu(activity, this, current = renderer, current.getUiMapper());
    }

    /**
     * Applies the mutation rules, and only to armies of race 2. On terrain code 19, race-2 units
     * of type 0, 3 and 22 gain one mutation point per turn, and type 1 gains two. At 4 points each
     * is replaced in place: type 0 by 17 (mutation -5), type 3 by 21 (-13), type 1 by 22, and type
     * 22 by 23 (-9). Each replacement has health 100. A type-0 unit takes four turns on the
     * terrain, 0 to 4, and its new type-17 unit moves to the next army.
     */
    private void mutateUnits(MapData map, ArmyState army) {
        if (army.getRace() == 2) {
            int count = army.objectCount();
            for (int i = 0; i < count; i++) {
                MovableUnit unit = (MovableUnit) army.getObjectAt(i);
                UnitInstance state = unit.state;
                int onPlant;
                if (map.terrainAt(state.column, state.row) == 19) {
                    onPlant = 1;
                } else {
                    onPlant = 0;
                }
                int race = state.race;
                if (race == 2 && state.type == 0 && onPlant != 0) {
                    if (++state.mutation == 4) {
                        army.removeUnit(unit);
                        // addUnit at index i puts the new unit in the old unit's place, so the
                        // army keeps its order.
                        MovableUnit mutated = (MovableUnit) army.addUnit(state.column, state.row, 17, i);
                        UnitInstance mutatedState = mutated.state;
                        mutatedState.health = 100;
                        mutatedState.mutation = -5;
                        mutatedState.progress = 0;
                        mutatedState.recoveryTurns = 0;
                        int nextIndex = (getRenderer().indexOfPlayer(army.getPlayerId()) + 1) % armies.size();
                        // The mutant moves with its state kept to the army after this one, so this
                        // army loses a unit and the loop steps back one place.
                        transferUnit((ArmyState) armies.getChild(nextIndex), true, mutated);
                        i--;
                        count--;
                    }
                } else if (race == 2 && state.type == 3 && onPlant != 0) {
                    if (++state.mutation == 4) {
                        army.removeUnit(unit);
                        UnitInstance mutatedState = ((MovableUnit) army.addUnit(state.column, state.row, 21, i)).state;
                        mutatedState.health = 100;
                        mutatedState.mutation = -13;
                        mutatedState.progress = 0;
                        mutatedState.recoveryTurns = 0;
                    }
                } else if (race == 2 && state.type == 1 && onPlant != 0) {
                    if ((state.mutation += 2) == 4) {
                        army.removeUnit(unit);
                        UnitInstance mutatedState = ((MovableUnit) army.addUnit(state.column, state.row, 22, i)).state;
                        mutatedState.health = 100;
                        mutatedState.progress = 0;
                        mutatedState.recoveryTurns = 0;
                    }
                } else if (race == 2 && state.type == 22 && onPlant != 0) {
                    if (++state.mutation == 4) {
                        army.removeUnit(unit);
                        UnitInstance mutatedState = ((MovableUnit) army.addUnit(state.column, state.row, 23, i)).state;
                        mutatedState.health = 100;
                        mutatedState.progress = 0;
                        mutatedState.recoveryTurns = 0;
                        mutatedState.mutation = -9;
                    }
                } else if (tickMutation(state, new Sink() {
                    @Override
                    public void accept(Object result) {
                        handle((UnitInstance) result);
                    }

                    public void handle(UnitInstance expired) {
                        army.onTap(expired.column, expired.row);
                    }
                })) {
                    i--;
                    count--;
                }
                // Carried units tick the same way; an expired one is removed from the carrier's
                // list, and the inner loop steps back one place.
                if (state.hasSubUnits()) {
                    int size = state.subUnits.size();
                    for (int j = 0; j < size; j++) {
                        if (tickMutation((UnitInstance) state.subUnits.get(j), new Sink() {
                            @Override
                            public void accept(Object result) {
                                handle((UnitInstance) result);
                            }

                            public void handle(UnitInstance expired) {
                                state.subUnits.remove(expired);
                            }
                        })) {
                            j--;
                            size--;
                        }
                    }
                }
            }
        }
    }

    /**
     * Sets builtCount to 0 on every site, so each bunker can be used for building once again next
     * turn.
     */
    private void resetSiteCounters(MapOverlay info) {
        int size = info.shapes.size();
        for (int i = 0; i < size; i++) {
            ((MapCell) info.shapes.get(i)).builtCount = 0;
        }
    }

    /**
     * Run through the Runnable given to GameRenderer in display. The build menu is created before
     * the UI, so it is asked before the game menu in handleOverlayTap. The pending-action queue is
     * then pointed at the current army and the renderer's icon layer.
     */
    private void initializeDrawers() {
        Log.i("Strategium", "initializeDrawers Started");
        initLayers();
        createBuildMenu();
        createUi();
        pendingActions.setArmy((ArmyState) armies.getChild(currentPlayerIndex));
        pendingActions.setEffectLayer(renderer.getIconLayer());
        refreshMoveLayer();
        updatePatternLayers();
        Log.i("Strategium", "initializeDrawers Finished");
    }

    /**
     * Each unit takes countBytes plus one byte in the buffer; encodeUnits expects this total.
     */
    private static int encodedSize(ArmyState army) {
        int count = army.objectCount();
        int total = 0;
        for (int i = 0; i < count; i++) {
            total += ((MovableUnit) army.getObjectAt(i)).state.countBytes() + 1;
        }
        return total;
    }

    /**
     * Clears the gotInside flag of every unit in every army.
     */
    private void clearGotInside() {
        int count = armies.size();
        for (int i = 0; i < count; i++) {
            GameBoard army = (ArmyState) armies.getChild(i);
            int size = army.objectCount();
            for (int j = 0; j < size; j++) {
                ((MovableUnit) army.getObjectAt(j)).state.gotInside = false;
            }
        }
    }

    /**
     * Builds the game menu: the first group from addMenuItems, a turn group (stats and extra time
     * only outside simulations, plus simulate), and groups for settings, help, the games list and
     * the main menu. It is drawn by the renderer and added as an overlay.
     */
    private void createMenu() {
        GameRenderer current;
        gameMenu = new ChoiceMenu(activity, this, current = renderer, current.getUiMapper());
        Bitmap icon = BitmapCache.load(activity, R.drawable.menu_icon);
        addMenuItems(icon);
        int group = gameMenu.addGroup(R.string.turn_menu, null, null);
        if (!simulation) {
            gameMenu.addItem(R.string.stats, new Runnable() {
                @Override
                public void run() {
                    GameScreen.this.showStats();
                }
            }, group, icon);
            gameMenu.addItem(R.string.extra_time, new Runnable() {
                @Override
                public void run() {
                    GameScreen.this.requestExtraTime();
                }
            }, group, icon);
        }
        gameMenu.addItem(R.string.simulate, new Runnable() {
            @Override
            public void run() {
                GameScreen.this.simulateTurn();
            }
        }, group, icon);
        gameMenu.addGroup(R.string.settings, new Runnable() {
            @Override
            public void run() {
                SettingsScreen settings = new SettingsScreen(GameScreen.this.activity);
                GameScreen.this.activity.pushScreen(settings);
            }
        }, null);
        gameMenu.addGroup(R.string.help, new Runnable() {
            @Override
            public void run() {
                GameScreen.this.openWiki("content");
            }
        }, null);
        gameMenu.addGroup(R.string.games, new Runnable() {
            @Override
            public void run() {
                GameScreen.this.activity.popToScreen(CurrentGamesScreen.class);
            }
        }, null);
        gameMenu.addGroup(R.string.main_menu, new Runnable() {
            @Override
            public void run() {
                GameScreen.this.activity.popToScreen(MainMenuScreen.class);
            }
        }, null);
        renderer.addRenderable(gameMenu);
        addOverlay(gameMenu);
    }

    /**
     * Shows the first five values of reloadTime (saved as "Shield"). A unit without that array
     * shows zeros.
     */
    private void fillShield(View view, MovableUnit unit) {
        byte[] shield = unit.state.getStats().reloadTime;
        if (shield == null) {
            shield = new byte[]{0, 0, 0, 0, 0, 0};
        }
        Typeface typeface = activity.getRobotoTypeface();
        TextView lightText = (TextView) view.findViewById(R.id.shield_light_text);
        lightText.setText(Integer.toString(shield[0]));
        lightText.setTypeface(typeface);
        TextView heavyText = (TextView) view.findViewById(R.id.shield_heavy_text);
        heavyText.setText(Integer.toString(shield[1]));
        heavyText.setTypeface(typeface);
        TextView airText = (TextView) view.findViewById(R.id.shield_air_text);
        airText.setText(Integer.toString(shield[2]));
        airText.setTypeface(typeface);
        TextView seaText = (TextView) view.findViewById(R.id.shield_sea_text);
        seaText.setText(Integer.toString(shield[3]));
        seaText.setTypeface(typeface);
        TextView marineText = (TextView) view.findViewById(R.id.shield_marine_text);
        marineText.setText(Integer.toString(shield[4]));
        marineText.setTypeface(typeface);
    }

    /**
     * Used when the game data has no "map". It fetches the map, parses it, and then starts
     * loadUnits. mapLoaded is then set from whether mapData exists, while the units load
     * asynchronously.
     */
    private void loadMap() {
        Log.i("Strategium", "LoadMap Started");
        GameApi.getMap(game.mapId, AppState.login, AppState.sessionId, new Sink() {
            @Override
            public void accept(Object result) {
                handle((JSONObject) result);
            }

            public void handle(JSONObject object) {
                GameScreen.this.parseMap(object);
                GameScreen.this.loadUnits();
                GameScreen.this.mapLoaded = GameScreen.this.mapData != null;
                Log.i("Strategium", "LoadMap Finished");
            }
        }, this, new ShowSettingsHandler());
    }

    /**
     * Builds the HUD and a touch chain in which the HUD is asked before the board. The timer
     * starts here because startTimer needs the HUD.
     */
    private void createHud() {
        BoardTouchTarget boardTarget = new BoardTouchTarget(this);
        GameRenderer current;
        UnitInfoPanel panel = hud = new UnitInfoPanel(activity, this, current = renderer, current.getUiMapper());
        HudTouchTarget hudTarget = new HudTouchTarget(panel);
        TouchChain chain = new TouchChain();
        chain.add(hudTarget);
        chain.add(boardTarget);
        setTouchChain(chain);
        renderer.addRenderable(hud);
        startTimer();
    }

    /**
     * Fetches the players object and hands it to parseUnits; this is the path used when the map
     * came from loadMap.
     */
    private void loadUnits() {
        Log.i("Strategium", "Loading Units");
        GameApi.getGamePlayers(game.featureId, AppState.login, AppState.sessionId, new Sink() {
            @Override
            public void accept(Object result) {
                handle((JSONObject) result);
            }

            public void handle(JSONObject object) {
                GameScreen.this.parseUnits(object);
            }
        }, this, new ShowSettingsHandler());
    }

    /**
     * Clones each order, so later edits to the live history do not change the snapshot. A null
     * list gives an empty copy.
     */
    private ArrayList copyMoves(ArrayList moves) {
        int i = 0;
        int size;
        if (moves != null) {
            size = moves.size();
        } else {
            size = 0;
        }
        ArrayList copy = new ArrayList<>(size);
        if (moves != null) {
            for (; i < size; i++) {
                copy.add(((UnitOrder) moves.get(i)).clone());
            }
        }
        return copy;
    }

    /**
     * The HUD comes first, because createHud starts the timer and installs the touch chain; the
     * menu and ability bar come after.
     */
    private void createUi() {
        createHud();
        createMenu();
        createAbilityBar();
        onUnitsChanged();
    }

    /**
     * Loads one army from its players entry. Race, Money, Order, PlayerId, Name and the stat keys
     * are required and throw when missing; Units may be null; GotInside and Chars are optional.
     * Texture names come from race and order: for example, race 1 and order 0 give
     * units_race1_turn0_0 and units_race1_turn0_1. getIdentifier returns 0 when no such drawable
     * exists.
     */
    public static void parseArmy(ArmyState army, JSONObject object, MainActivity activity) throws JSONException {
        int race = object.getInt("Race");
        int money = object.getInt("Money");
        int order = object.getInt("Order");
        int playerId = object.getInt("PlayerId");
        String units = object.isNull("Units") ? null : object.getString("Units");
        JSONArray gotInside = object.optJSONArray("GotInside");
        JSONArray stats = object.optJSONArray("Chars");
        String prefix = "units_race" + race + "_turn" + order + "_";
        String firstName = prefix + "0";
        String secondName = prefix + "1";
        int firstImage = activity.getResources().getIdentifier(firstName, "drawable", activity.getPackageName());
        int secondImage = activity.getResources().getIdentifier(secondName, "drawable", activity.getPackageName());
        army.setLabel(object.getString("Name"));
        army.setAttackRange(object.getInt("KilledUnits"));
        army.setEnergy(object.getInt("KilledMoney"));
        army.setPopulation(object.getInt("LostUnits"));
        army.setMoney(object.getInt("LostMoney"));
        ArrayList images = army.getImages();
        // Textures are replaced only when the first image is not already listed, so parsing the
        // same army again keeps its textures.
        if (!images.contains(firstImage)) {
            images.clear();
            army.addTexture(firstImage);
            army.addTexture(secondImage);
        }
        army.setRace(race);
        army.setPlayerId(playerId);
        army.reset();
        // The units are loaded after reset, and money is set after that.
        army.loadUnits(units, gotInside, stats);
        army.setAttacksThisTurn(money);
        army.setAtlasGrid(4, 4);
    }

    /**
     * Creates the radial build menu at 0.7 scale, with a 4x4 texture atlas and the map drawer's
     * matrix, so it lines up with the map. It reads the current army's images, so the armies must
     * already be loaded.
     */
    private void createBuildMenu() {
        buildMenu = renderer.newUnitSprite(33987, 3, 0, false);
        ScaleFactory layout = new ScaleFactory(0.7F, 0.7F, activity, renderer.getCameraMapper(), buildMenu.getMatrix());
        OrbitPlacer radialMenu = new OrbitPlacer(layout, buildMenu);
        radialMenu.setRadius(1.0F);
        radialMenu.setAngle(2.6179938779914944);
        buildMenu.setSelectedType(R.drawable.build_base);
        buildMenu.setShapeFactory(radialMenu);
        buildMenu.setAtlasGrid(4, 4);
        buildMenu.getMatrix().copyMatrixFrom(renderer.getMapDrawer().getMatrix());
        renderer.addRenderable(buildMenu);
        addOverlay(buildMenu);
        ArrayList items = createUnitItems();
        buildMenu.setBitmaps(items);
    }

    /**
     * Shows five attack values from the stats, under the fields that statsToJson saves as
     * MarineAttack, LightAttack, HeavyAttack, AirAttack and SeaAttack.
     */
    private void fillAttacks(View view, MovableUnit unit) {
        UnitStats stats = unit.state.getStats();
        Typeface typeface = activity.getRobotoTypeface();
        TextView marineText = (TextView) view.findViewById(R.id.marine_attack_text);
        marineText.setText(Integer.toString(stats.productionTime));
        marineText.setTypeface(typeface);
        TextView lightText = (TextView) view.findViewById(R.id.light_attack_text);
        lightText.setText(Integer.toString(stats.speed));
        lightText.setTypeface(typeface);
        TextView heavyText = (TextView) view.findViewById(R.id.heavy_attack_text);
        heavyText.setText(Integer.toString(stats.evasion));
        heavyText.setTypeface(typeface);
        TextView airText = (TextView) view.findViewById(R.id.air_attack_text);
        airText.setText(Integer.toString(stats.visibility));
        airText.setTypeface(typeface);
        TextView seaText = (TextView) view.findViewById(R.id.sea_attack_text);
        seaText.setText(Integer.toString(stats.armor));
        seaText.setTypeface(typeface);
        BitmapUtils.applyTypeface(typeface, view, R.id.marine_attack_label, R.id.light_attack_label,
                R.id.heavy_attack_label, R.id.air_attack_label, R.id.sea_attack_label);
    }

    /**
     * Puts the board back to a snapshot. The game is cloned from the snapshot, so the snapshot can
     * be used again. Selection, pending move, ability bar, effects and activators are reset. The
     * armies are rebuilt from the snapshot JSON, then the history and movesLeft, the modificator,
     * the info panel and the board layers are restored.
     */
    private void restorePosition(UnitInfo snapshot) {
        game = snapshot.unit.clone();
        selectedCell = null;
        movePending = false;
        ChoiceMenu bar = abilityBar;
        if (bar != null) {
            bar.clearItems();
        }
        clearEffects();
        initActivators();
        getRenderer().setOverlay(game);
        setCounterValue(snapshot.count);
        // The army has to be rebuilt from the snapshot before restoreMoves and restoreMovesLeft
        // work on it.
        parseUnits(snapshot.json);
        restoreMoves(snapshot);
        // Matches snapshot entries by position. The army rebuilt from snapshot.json must
        // therefore have its units in the order they had when captured.
        restoreMovesLeft(snapshot);
        resetModificator(true);
        restoreInfoPanel(snapshot);
        refreshBoard();
        closeBuildMenu();
        String terrain = snapshot.label;
        if (terrain != null) {
            // The terrain bytes captured in the snapshot replace the current ones before
            // fillMapTiles, so the tiles are redrawn from the restored terrain.
            mapData.mapData = Base64.decode(terrain, 0);
        }
        getRenderer().fillMapTiles();
        getRenderer().resetRenderables();
        requestRedraw();
    }

    /**
     * Returns true when code is one of SpecialActions.CODES.
     */
    private boolean isSpecialAction(int code) {
        int length = SpecialActions.CODES.length;
        for (int i = 0; i < length; i++) {
            if (SpecialActions.CODES[i] == code) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shows the attack perks and their total in the given text colour.
     */
    private void fillAttackPerks(View view, MovableUnit unit) {
        fillPerkList((TextView) view.findViewById(R.id.attack_perks_total),
                (ListView) view.findViewById(R.id.attack_perks_list), unit, new PerkValue() {
                    @Override
                    public int valueOf(UnitStats2 perk, MovableUnit target) {
                        return perk.getAttack(target.state);
                    }
                }, -553388);
    }

    /**
     * Captures everything restorePosition reads. That is a game clone, the serialized armies,
     * cloned orders, the counter, the terrain as Base64, and the movesLeft of each current-army
     * unit in army order. The position is the selected unit's cell, or else the selected tile, or
     * stays unset.
     */
    private void capturePosition(UnitInfo snapshot) {
        snapshot.unit = game.clone();
        snapshot.json = serializeArmies(game.featureId, getUnits());
        snapshot.list = copyMoves(moveHistory);
        snapshot.count = getCounter();
        byte[] cells = mapData.mapData;
        int i = 0;
        snapshot.label = Base64.encodeToString(cells, 0);
        if (selectedCell != null) {
            GameObject selected;
            snapshot.position = new Point((selected = selectedCell).column, selected.row);
        } else {
            GameObject cell = getSelectedTile();
            if (cell != null) {
                snapshot.position = new Point(cell.column, cell.row);
            }
        }
        int index = getCurrentPlayerIndex();
        GameBoard army = (ArmyState) armies.getChild(index);
        snapshot.path = new int[army.objectCount()];
        int count = army.objectCount();
        for (; i < count; i++) {
            MovableUnit unit = (MovableUnit) army.getObjectAt(i);
            snapshot.path[i] = unit.state.movesLeft;
        }
    }

    /**
     * Linear search; an empty array gives false.
     */
    public static boolean contains(byte[] values, byte value) {
        for (byte item : values) {
            if (item == value) {
                return true;
            }
        }
        return false;
    }

    /**
     * Loads one bitmap per resource id, in the same order.
     */
    public static ArrayList loadBitmaps(Context context, ArrayList resources, boolean unused) {
        ArrayList bitmaps = new ArrayList<>();
        int size = resources.size();
        for (int i = 0; i < size; i++) {
            bitmaps.add(BitmapCache.load(context, ((Integer) resources.get(i)).intValue()));
        }
        return bitmaps;
    }

    /**
     * Fills a perk list for the unit's owner army: each perk available for the unit's state is
     * added, and its value is added to the total. Values above 0 get a "+": 5 shows as "+5", -3 as
     * "-3", 0 as "0". A missing list view does nothing. The height is fitted now and once more
     * after the next layout, whose listener then removes itself.
     */
    private void fillPerkList(TextView totalText, ListView listView, MovableUnit unit, PerkValue value, int color) {
        if (listView == null) {
            return;
        }
        ArrayAdapter adapter = new ArrayAdapter(activity, R.layout.perk_item, R.id.perk_value_text) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View itemView = super.getView(position, convertView, parent);
                UnitStats2 item = (UnitStats2) getItem(position);
                TextView valueText = (TextView) itemView.findViewById(R.id.perk_value_text);
                valueText.setTextColor(color);
                valueText.setTypeface(GameScreen.this.activity.getRobotoTypeface());
                int amount = value.valueOf(item, unit);
                valueText.setText((amount > 0 ? "+" : "") + Integer.toString(amount));
                TextView nameText = (TextView) itemView.findViewById(R.id.perk_name_text);
                nameText.setTypeface(GameScreen.this.activity.getRobotoTypeface());
                nameText.setText(item.getName());
                return itemView;
            }
        };
        listView.setAdapter(adapter);
        ArrayList perks = getUnitByIndex(unit.state.owner).getActions();
        int size = perks.size();
        int total = 0;
        int i = 0;
        while (i < size) {
            Object item = perks.get(i);
            i++;
            UnitStats2 perk = (UnitStats2) item;
            if (perk.isAvailable(unit.state)) {
                adapter.add(perk);
                total += value.valueOf(perk, unit);
            }
        }
        totalText.setText(Integer.toString(total));
        adapter.notifyDataSetChanged();
        fitListHeight(listView);
        listView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                GameScreen.fitListHeight(listView);
                listView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * Only saves the renderer's view settings; rendering itself goes on.
     */
    private void stopRenderer() {
        GameRenderer current = renderer;
        if (current != null) {
            current.saveViewSettings();
        }
    }

    /**
     * Runs before the selection changes. A selected unit with preferredCells is destroyed if its
     * cell's terrain is not in that list, or if another unit shares its cell. It is not
     * deselected, and notify is passed as true.
     */
    private void checkSelectedUnitCell() {
        MovableUnit selected = selectedCell;
        if (selected != null) {
            byte[] preferred = selected.state.getStats().preferredCells;
            if (preferred != null) {
                MapData map = mapData;
                GameObject position = selectedCell;
                // hitTestUnit is given the unit itself as the one to skip, so only a second unit
                // on the cell counts.
                if (!contains(preferred, (byte) map.terrainAt(position.column, position.row))) {
                    destroyCell(selectedCell, false, true);
                    return;
                }
                LayerGroup all = armies;
                MovableUnit unit = selectedCell;
                if (all.hitTestUnit(unit.column, unit.row, unit) != null) {
                    destroyCell(selectedCell, false, true);
                }
            }
        }
    }

    /**
     * Loads the resource's bitmap and uploads it as a texture with a source description. On any
     * exception the error is logged and 0 is returned.
     */
    public static int loadTexture(Context context, int resource) {
        int texture = 0;
        try {
            texture = loadTexture(BitmapCache.load(context, resource),
                    String.format("From resource %d (%s)", Integer.valueOf(resource),
                    context.getResources().getResourceEntryName(resource)), true);
            AppState.logIfEnabled("Strategium",
                    String.format("Texture %d loaded for resource %d (%s)", Integer.valueOf(texture),
                    Integer.valueOf(resource), context.getResources().getResourceEntryName(resource)),
                    DisplayMode.Textures);
            return texture;
        } catch (Exception e) {
            Throwable error = e;
            String message = error.getMessage();
            Log.e("Strategium", "loadTexture: " + (message == null ? "NULL" : message));
            Log.e("Startegium", "Message type: " + error.getClass().getName());
            error.printStackTrace();
            return texture;
        }
    }

    private void fillDefencePerks(View view, MovableUnit unit) {
        fillPerkList((TextView) view.findViewById(R.id.defence_perks_total),
                (ListView) view.findViewById(R.id.defence_perks_list), unit, new PerkValue() {
                    @Override
                    public int valueOf(UnitStats2 perk, MovableUnit target) {
                        return perk.getDefense(target.state);
                    }
                }, -7355281);
    }

    /**
     * Both answers pop this screen; the choice is not read.
     */
    private void showLoadError() {
        DialogHelper.showCounterDialog(activity, R.string.load_error_title, R.string.load_error_message, R.string.yes, R.string.no, new Sink() {
            @Override
            public void accept(Object result) {
                handle((Boolean) result);
            }

            public void handle(Boolean confirmed) {
                GameScreen.this.activity.popScreens(1);
            }
        });
    }

    /**
     * Uploads without marking the texture as loaded from a resource.
     */
    public static int loadTexture(Bitmap bitmap, String source) {
        return loadTexture(bitmap, source, false);
    }

    /**
     * Fills the unit section, or hides it when there is no unit. The marine row shows only for
     * units with the flying stat (saved as "CanCarryMarines"). The mutation and recovery rows show
     * only when those counters are non-zero. Passengers show as the carried count against
     * ammoCount (saved as "PassengersAllowed").
     */
    private void fillUnitInfo(View view, MovableUnit unit) {
        View section = view.findViewById(R.id.unit_section);
        if (unit != null) {
            section.setVisibility(View.VISIBLE);
            UnitStats stats = unit.state.getStats();
            String description = DialogUtils.getUnitName(activity, stats);
            ((TextView) view.findViewById(R.id.unit_description_text)).setText(description);
            fillAttacks(view, unit);
            fillAttackPerks(view, unit);
            String range = UnitInfoPanel.getRangeText(unit);
            ((TextView) view.findViewById(R.id.unit_range_text)).setText(range);
            fillDefencePerks(view, unit);
            ((TextView) view.findViewById(R.id.unit_health_text)).setText(Integer.toString(unit.state.health));
            ((TextView) view.findViewById(R.id.unit_recovery_text)).setText(Integer.toString(unit.state.recoveryTurns));
            ((TextView) view.findViewById(R.id.unit_passengers_text))
                    .setText(activity.getString(R.string.passengers_format, Integer.valueOf(unit.state.getSubUnitCount()),
                            Integer.valueOf(stats.ammoCount)));
            fillShield(view, unit);
            ((TextView) view.findViewById(R.id.unit_cargo_text)).setText(Integer.toString(unit.state.getSubUnitCount()));
            BitmapUtils.applyTypeface(activity.getRobotoTypeface(), view, R.id.unit_title_label, R.id.cell_label,
                    R.id.cell_name_text, R.id.unit_description_text, R.id.range_title_label, R.id.range_label,
                    R.id.unit_range_text, R.id.shield_title_label, R.id.shield_light_label, R.id.shield_heavy_label,
                    R.id.shield_air_label, R.id.shield_sea_label, R.id.shield_marine_label, R.id.recovery_label,
                    R.id.unit_recovery_text, R.id.health_label, R.id.unit_health_text, R.id.passengers_label,
                    R.id.unit_passengers_text, R.id.cargo_label, R.id.unit_cargo_text, R.id.perks_title_label,
                    R.id.attack_perks_label, R.id.attack_perks_total, R.id.defence_perks_label,
                    R.id.defence_perks_total);
            if (!stats.flying) {
                view.findViewById(R.id.marines_row).setVisibility(View.GONE);
            }
            if (unit.state.mutation == 0) {
                view.findViewById(R.id.mutation_row).setVisibility(View.GONE);
            }
            if (unit.state.recoveryTurns == 0) {
                view.findViewById(R.id.recovery_row).setVisibility(View.GONE);
            }
            return;
        }
        section.setVisibility(View.GONE);
    }

    // Mutated units count their lifetime upwards; once it reaches zero the unit expires.
    private static boolean tickMutation(UnitInstance state, Sink onExpired) {
        int kind = state.type;
        // Only types 17, 21 and 23 tick. For example, a unit at -5 reaches 0 on its fifth tick,
        // and the onExpired callback then runs and true is returned.
        if (kind != 17 && kind != 21 && kind != 23 || ++state.mutation < 0) {
            return false;
        }
        onExpired.accept(state);
        return true;
    }

    /**
     * Builds a unit from the build menu and records it as a UnitOrder of kind 3, with the cell in
     * targetX/targetY and the preset index in endX. A snapshot is saved first, so undo returns to
     * before the build. The site must exist at the cell, because it is used without a null check.
     */
    private void placeUnit(int x, int y, int unitIndex) {
        savePosition();
        MovableUnit unit = renderer.createUnit(x, y, unitIndex);
        MapCell site = findCellAt(x, y);
        UnitOrder move = new UnitOrder();
        move.kind = 3;
        move.targetX = (byte) x;
        move.endX = (byte) unitIndex;
        move.targetY = (byte) y;
        onPlaceSet(move);
        // A bunker-built unit starts at level 3 with a full turn of moves (the stat saved as
        // "MovesPerTurn"). The bunker's builtCount goes up, so handleCellTap does not offer it
        // again this turn.
        if (site.siteType == PlayerMapView.SiteType.Bunker.ordinal()) {
            unit.state.setLevel(3);
            renderer.getSelection().createUnit(x, y, 3);
            UnitInstance state = unit.state;
            state.movesLeft = state.getStats().kind;
            site.builtCount++;
        } else {
            // Units built at any other site get the frame-0 mark on shotLayer, the same mark
            // refreshMoveLayer gives units without moves.
            shotLayer.createUnit(x, y, 0);
        }
        UnitInstance state = unit.state;
        // The mutation counter starts from the preset's initialMutationRounds.
        state.mutation = state.getStats().initialMutationRounds;
    }

    /**
     * Creates a GL texture with linear filtering and edge clamping, uploads the bitmap, and
     * records the id with its source. GL calls must run on a thread with a current GL context. A
     * recycled bitmap is only logged. An id of 0 logs glGetError and throws a RuntimeException, so
     * 0 is never recorded.
     */
    public static int loadTexture(Bitmap bitmap, String source, boolean fromResource) {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        int texture = textures[0];
        if (texture != 0) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            if (bitmap.isRecycled()) {
                Log.e("Strategium", "Bitmap was recycled " + (source == null ? "" : source));
            }
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
            if (source != null) {
                AppState.logIfEnabled("Strategium",
                        "Loading texture from bitmap for " + source + "(" + Integer.toString(textures[0]) + ")",
                        DisplayMode.Textures);
            }
        }
        if (textures[0] == 0) {
            Log.e("Strategium", "Error code" + GLES20.glGetError());
            throw new RuntimeException("Error loading texture.");
        }
        HashMap owners = textureOwners;
        synchronized (owners) {
            owners.put(textures[0], source);
        }
        return textures[0];
    }

    private void onUnitsChanged() {}

    @Override
    public MainActivity getActivity() {
        return activity;
    }

    /**
     * Moves the viewport by a world-space delta; a frame is requested only when render is true.
     */
    public void moveCamera(float dx, float dy, boolean render) {
        renderer.moveViewport(dx, dy);
        if (render) {
            glView.requestRender();
        }
    }

    /**
     * When a touch chain is set and no dispatch is running, the tap goes only to the chain.
     * Otherwise, once map and units are loaded, overlays get it first, then the selection logic,
     * then the site logic. The build menu is closed on every such tap, and its cell goes to
     * handleCellTap as the anchor.
     */
    @Override
    public boolean onTap(float x, float y) {
        if (touchChain != null && !chainDispatch) {
            chainDispatch = true;
            try {
                return touchChain.onTouch(x, y);
            } finally {
                chainDispatch = false;
            }
        }
        if (mapLoaded && unitsLoaded) {
            // Overlays get screen coordinates; the board handlers get world coordinates.
            PointF world = renderer.mapPoint(x, y);
            boolean handled = handleOverlayTap(world.x, world.y, x, y);
            Point anchor = closeBuildMenu();
            if (!handled) {
                handled = handleSelectionTap(world.x, world.y);
            }
            return !handled ? handleCellTap(world.x, world.y, anchor) : handled;
        }
        return false;
    }

    /**
     * Opens the wiki page for the terrain code at the cell, for example "cells/cell_3" for terrain
     * 3.
     */
    public void openCellWiki(GameObject cell) {
        openWiki("cells/cell_" + mapData.terrainAt(cell.column, cell.row));
    }

    /**
     * With a selected unit, shows it with its map cell. Otherwise it uses the selected tile's cell
     * and any unit of any army on it. With nothing selected, both are null, and the panel hides
     * its unit section and leaves the cell text unchanged.
     */
    public void showSelectedInfo() {
        MovableUnit unit = selectedCell;
        GameObject cell = null;
        if (unit != null) {
            cell = getRenderer().getMapDrawer().hitTestUnit(selectedCell.getColumn(), selectedCell.getRow(), null);
        } else {
            GameObject marker = getSelectedTile();
            if (marker != null) {
                cell = getRenderer().getMapDrawer().hitTestUnit(marker.getColumn(), marker.getRow(), null);
                unit = (MovableUnit) getUnits().hitTestUnit(marker.getColumn(), marker.getRow(), null);
            }
        }
        showInfoPanel(unit, cell);
    }

    /**
     * A snapshot is saved before the wiki opens, so the board can be restored on return.
     */
    public void openWiki(String page) {
        savePosition();
        WikiScreen wiki = new WikiScreen(activity);
        wiki.setStartPage(page);
        activity.pushScreen(wiki);
    }

    /**
     * Inflates and fills the panel, adds it to the container, and stores the unit and cell in its
     * tag for restoreInfoPanel. The HUD and bars are then hidden. isBusy removes the panel again.
     */
    void showInfoPanel(MovableUnit unit, GameObject cell) {
        fillInfoPanel(openPanel = activity.getLayoutInflater().inflate(R.layout.info_panel, null), unit, cell);
        ((FrameLayout) activity.findViewById(R.id.info_container)).addView(openPanel);
        openPanel.setTag(new Pair(unit, cell));
        UnitInfoPanel panel = hud;
        if (panel != null) {
            panel.hide();
        }
        hideButtons();
    }

    @Override
    public MovableUnit getSelectedUnit() {
        return selectedCell;
    }

    public void openUnitWiki(MovableUnit unit) {
        // The wiki path is built from the unit's race and type id, for example
        // "units/race_2/unit_17".
        openWiki("units/race_" + unit.state.race + "/unit_" + unit.getTypeId());
    }

    /**
     * Clears the new-messages flag and pushes the message screen on the UI thread, with its footer
     * hidden.
     */
    void openMessages() {
        ChatScreen chat = new ChatScreen(activity, true);
        chat.setPeerId(game.featureId);
        hasNewMessages = false;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameScreen.this.activity.pushScreen(chat);
                chat.setFooterVisibility(0, false);
            }
        });
    }

    /**
     * Commits a pending move first. If the last move's unit is boarding and shares its cell with
     * another current-army unit, no snapshot is taken. Otherwise the board is captured and pushed
     * onto savedPositions.
     */
    @Override
    public void savePosition() {
        if (isMovePending()) {
            refreshTurn(true);
        }
        MovableUnit unit = getMovingUnit();
        if (unit != null) {
            ArmyState army = getCurrentArmy();
            UnitInstance state = unit.state;
            MovableUnit other = (MovableUnit) army.hitTestUnit(state.column, state.row, unit);
            if (unit.state.boarding && other != null) {
                return;
            }
        }
        UnitInfo snapshot = new UnitInfo();
        capturePosition(snapshot);
        savedPositions.add(snapshot);
    }

    /**
     * Chooses the game state and then the units. A live game takes the newest snapshot's game when
     * one exists, or parses "game". A simulation takes a clone of originalPosition. With "map"
     * present, the units come from the newest snapshot, else originalPosition, else "units".
     * Without a map, loadMap takes over. Any failure dismisses the dialog and offers the
     * load-error dialog. The message buttons are refreshed in every case.
     */
    void parseGameData(JSONObject object) {
        try {
            movePending = false;
            moveHistory.clear();
            long now = System.currentTimeMillis();
            if (!simulation) {
                actionLog.add("parseGameData for non simulation");
                if (canRestorePosition()) {
                    actionLog.add("parseGameData canRestorePosition");
                    ArrayList saved = savedPositions;
                    // The snapshot's game is used directly here; restoreLastPosition below
                    // replaces it with a clone of the same snapshot.
                    game = ((UnitInfo) saved.get(saved.size() - 1)).unit;
                } else {
                    actionLog.add("parseGameData parsing game object");
                    game = CurrentGamesScreen.parseGame(object.getJSONObject("game"), now);
                }
            } else {
                Log.v("Strategium", "Cloning from original position for simulation");
                game = originalPosition.unit.clone();
                GameRenderer board = getRenderer();
                if (board != null) {
                    board.setOverlay(game);
                }
            }
            hasMessages = object.optBoolean("HasMessages", false);
            hasNewMessages = object.optBoolean("HasNewMessages", false);
            simulationFree = object.optBoolean("SimulationFree", false);
            // Bound again because simulationFree has just been read, and it decides the button
            // background.
            bindSimulateButtons(R.id.simulate_button, R.id.waiting_simulate_button, R.id.simulation_simulate_button);
            renderer.setOverlay(game);
            if (object.has("map")) {
                Log.v("Strategium", "Parsing map");
                parseMap(object.getJSONObject("map"));
                if (canRestorePosition()) {
                    Log.v("Strategium", "Restoring from saved position");
                    actionLog.add("Restoring from saved position");
                    restoreLastPosition();
                } else if (originalPosition.json != null) {
                    Log.v("Strategium", "Restoring units from original position");
                    actionLog.add("Restoring from original position");
                    restorePosition(originalPosition);
                } else if (object.has("units")) {
                    Log.v("Strategium", "Parsing units from received data");
                    actionLog.add("Parsing from received data");
                    parseUnits(object.getJSONObject("units"));
                }
                // The timer starts only on the path with a map; with loadMap, createHud starts it.
                startTimer();
            } else {
                actionLog.add("No map = no units = no saved position");
                Log.v("Strategium", "No map, no units nor saved position, load it in an old way");
                loadMap();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Dialog dialog = progressDialog;
            if (dialog != null) {
                dialog.dismiss();
            }
            showLoadError();
        } catch (Exception e) {
            Dialog dialog = progressDialog;
            if (dialog != null) {
                dialog.dismiss();
            }
            showLoadError();
        }
        refreshMessageButtons();
    }

    /**
     * Hides the HUD and bars while the menu is open; on close the HUD comes back and the bars are
     * recomputed.
     */
    public void openMenu() {
        UnitInfoPanel panel = hud;
        if (panel != null) {
            panel.hide();
        }
        hideButtons();
        gameMenu.show();
        gameMenu.setOnClose(new Runnable() {
            @Override
            public void run() {
                if (GameScreen.this.hud != null) {
                    GameScreen.this.hud.show();
                }
                GameScreen.this.updateButtons();
            }
        });
    }

    @Override
    public void onCellChanged(MovableUnit unit, GameObject cell) {
        showInfoPanel(unit, cell);
    }

    /**
     * Ends the turn, asking about idle units first, then restarts this screen without a dialog.
     * The next game id is not used.
     */
    void endTurnAndRefresh() {
        endTurn(new Sink() {
            @Override
            public void accept(Object result) {
                handle((Integer) result);
            }

            public void handle(Integer nextGameId) {
                GameScreen.this.restart(false);
            }
        }, true);
    }

    @Override
    public void refresh() {
        // Rebuilds the whole screen without a progress dialog.
        display(false);
    }

    /**
     * With confirm set, idle units are checked first; a false result stops here and the decision
     * moves to the confirmation. A guard that allows a turn end finishes the turn locally: no
     * server call, the same army keeps the turn, and its moves are reset. A guard that refuses
     * does nothing. Outside a simulation, the live path sends moveHistory only if no end-turn
     * request is already in flight.
     */
    public void endTurn(Sink callback, boolean confirm) {
        if (!confirm || checkIdleUnits(callback)) {
            MoveGuard currentGuard = guard;
            if (currentGuard != null) {
                if (currentGuard.allowsTurnEnd()) {
                    // A pending move goes through beginTurn; with no pending move, a trailing
                    // special action is dropped from the history before it is sent.
                    if (movePending) {
                        beginTurn();
                    } else {
                        dropSpecialMove();
                    }
                    runPendingActions();
                    savedPositions.clear();
                    originalPosition.reset();
                    moveHistory.clear();
                    actionLog.clear();
                    movePending = false;
                    ((ArmyState) armies.getChild(currentPlayerIndex)).resetMoves();
                    renderer.getSelection().reset();
                    clearLayers();
                    onUnitsChanged();
                    glView.requestRender();
                    return;
                }
            } else {
                // In a simulation, the end turn is passed to the live screen found simulationTurn
                // screens back, without confirmation. That is posted to the UI thread; nothing
                // more is done on this screen.
                if (simulation) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            GameScreen.this.activity.popScreens(GameScreen.this.simulationTurn);
                            ((GameScreen) GameScreen.this.activity.getCurrentScreen()).endTurn(callback, false);
                        }
                    });
                    return;
                }
                if (!endTurnInProgress) {
                    endTurnInProgress = true;
                    if (movePending) {
                        beginTurn();
                    } else {
                        dropSpecialMove();
                    }
                    runPendingActions();
                    savedPositions.clear();
                    originalPosition.reset();
                    // The refresh loop ends and its thread is forgotten, so startTimer starts a
                    // new one after the next load.
                    stopRenderer();
                    stopped = true;
                    refreshThread = null;
                    GameApi.endTurn(game.featureId, moveHistory, AppState.login, AppState.sessionId, new Sink() {
                        @Override
                        public void accept(Object result) {
                            handle((JSONObject) result);
                        }

                        public void handle(JSONObject object) {
                            GameScreen.this.endTurnInProgress = false;
                            // With NeedLog in the answer, the action log is dumped to the server
                            // first. That request's answer is only logged.
                            if (object.has("NeedLog")) {
                                GameApi.storeFreezeLog(GameScreen.this.game.featureId, GameScreen.this.actionLog.dump(),
                                        new Sink() {
                                            @Override
                                            public void accept(Object result) {
                                                handle((JSONObject) result);
                                            }

                                            public void handle(JSONObject response) {
                                                Log.e("Strategium", Boolean.toString(response.has("Success")));
                                            }
                                        }, GameScreen.this);
                            }
                            GameScreen screen = GameScreen.this;
                            // The turn moves to the next army locally, and the game's turn player
                            // becomes that army's player.
                            screen.currentPlayerIndex = (screen.currentPlayerIndex + 1) % GameScreen.this.armies.size();
                            ArmyState next = (ArmyState) GameScreen.this.armies.getChild(GameScreen.this.currentPlayerIndex);
                            GameScreen.this.game.pageCount = next.getPlayerId();
                            GameScreen.this.moveHistory.clear();
                            GameScreen.this.actionLog.clear();
                            GameScreen.this.renderer.getSelection().reset();
                            GameScreen.this.clearLayers();
                            GameScreen.this.updatePatternLayers();
                            // The callback receives NextGameId, or 0 when the answer has none.
                            int nextGameId = object.optInt("NextGameId", 0);
                            Log.v("Strategium", "EndTurn finished, nextGameId = " + Integer.toString(nextGameId));
                            Sink listener = callback;
                            if (listener != null) {
                                listener.accept(nextGameId);
                            }
                            GameScreen.this.onUnitsChanged();
                        }
                    }, this);
                    return;
                }
            }
        }
    }

    /**
     * Resets per-turn unit flags and prepares the game state for the next turn. The armies are
     * serialized as they stand, and the result becomes the new screen's starting units. The turn
     * player becomes the next army's player. The new screen is one simulationTurn deeper. This
     * screen's currentPlayerIndex is advanced before the push.
     */
    public void startSimulation(MapOverlay info, int nextIndex) {
        resetUnitStates();
        clearGotInside();
        info.prepareNextTurn();
        info.anchor = null;
        JSONObject units = serializeArmies(info.featureId, getUnits());
        int playerId = info.pageCount = ((ArmyState) armies.getChild(nextIndex)).getPlayerId();
        GameScreen next = new GameScreen(activity, info, games, true, playerId, units, simulationTurn + 1);
        currentPlayerIndex = (currentPlayerIndex + 1) % armies.size();
        activity.pushScreen(next);
    }

    /**
     * Builds the screen from scratch. The zoom listener must exist before prepareSurface creates
     * the gesture detector, and the renderer gets initializeDrawers to run once it is ready. A map
     * from an earlier load is handed over at once. Any exception is logged and the screen stays as
     * far as it got.
     */
    @Override
    public void display(boolean withDialog) {
        try {
            stopped = false;
            autoRefresh = true;
            Log.i("Strategium", "GameScreen Activate Started");
            overlays.clear();
            touchHandlers.clear();
            zoomGestureListener = new ZoomListener(this, new Runnable() {
                @Override
                public void run() {
                    GameScreen.this.touchListener.reset();
                }
            });
            Matrix.setIdentityM(scaleMatrix, 0);
            Matrix.scaleM(scaleMatrix, 0, 0.5F, 0.5F, 1.0F);
            GameRenderer created = renderer = new GameRenderer(this, game, useEglChooser, eglChooser, new Runnable() {
                @Override
                public void run() {
                    GameScreen.this.initializeDrawers();
                }
            }, null);
            MapData map = mapData;
            if (map != null) {
                created.setMapData(map);
            }
            renderer.setActive(true);
            initModificators();
            prepareSurface();
            initActivators();
            reload(withDialog);
            return;
        } catch (Exception e) {
            e.printStackTrace();
            String message = e.getMessage();
            Log.e("Strategium", message == null ? "NULL" : message);
            return;
        }
    }

    /**
     * Shades the cells the unit cannot reach or target. Without an ability, the range comes from
     * UnitScoring.computeScore, or 0 while an effect runs, and costs come from PathFinder with the
     * two cost functions; the costs are also stored in the default modificator. With an ability,
     * its power and route are used, and the layers are cleared first. Cells with terrain code 10
     * are never shaded.
     */
    public void showMoveRange(MovableUnit unit) {
        if (unit == null) {
            return;
        }
        UnitInstance state = unit.state;
        int race = state.race;
        int kind = state.type;
        int owner = state.owner;
        BaseAction ability = activeModificator;
        int range;
        int[] costs;
        if (ability == null) {
            range = UnitScoring.computeScore(unit, defaultModificator.isSelectionDone());
            if (unit.state.effectTurns > 0) {
                range = 0;
            }
            byte column = (byte) unit.getColumn();
            byte row = (byte) unit.getRow();
            MapData map = mapData;
            costs = PathFinder.findPath(column, row, map.width, map.height, map.mapData, unit, mapAnalyzerA,
                    mapAnalyzerB);
            defaultModificator.setPointCosts(costs);
        } else {
            range = ability.getPower(unit);
            costs = activeModificator.computeRoute(unit, mapData, owner, race, kind);
            clearLayers();
        }
        UnitStats stats = unit.state.getStats();
        // A unit with zero range and minRange above 1 that still has moves, or that belongs to a
        // player not on turn, gets its firing ring shown instead. Cells closer than minRange or
        // farther than maxRange by plain distance are shaded. For example, minRange 2 and maxRange
        // 3 leave cells at distance 2 and 3 clear.
        if (range == 0 && stats.minRange > 1) {
            UnitInstance current = unit.state;
            if (current.movesLeft > 0 || current.owner != game.pageCount) {
                byte column = (byte) unit.getColumn();
                byte row = (byte) unit.getRow();
                MapData map = mapData;
                int[] distances = PathFinder.findPath(column, row, map.width, map.height, map.mapData, unit,
                        new DistanceCosts(map), null);
                int index = 0;
                for (int y = 0; y < mapData.height; y++) {
                    int x = 0;
                    while (true) {
                        MapData board = mapData;
                        if (x >= board.width) {
                            break;
                        }
                        if (board.mapData[index] != 10) {
                            int maxRange = stats.maxRange;
                            int distance = distances[index];
                            if (maxRange < distance || stats.minRange > distance) {
                                shotLayer.createUnit(x, y, 0);
                            }
                        }
                        x++;
                        index++;
                    }
                }
                updatePatternLayers();
                return;
            }
        }
        CombatController controller = getActiveOrDefaultModificator();
        int index = 0;
        for (int y = 0; y < mapData.height; y++) {
            int x = 0;
            while (true) {
                MapData map = mapData;
                if (x >= map.width) {
                    break;
                }
                if (map.mapData[index] != 10) {
                    // A reachable cell gets frame 2 only when the unit has preferredCells and the
                    // cell's terrain is not among them, or a unit stands there. A cell beyond
                    // range gets frame 0.
                    if (range >= costs[index] && controller.isReachable(unit, x, y)) {
                        byte[] preferred = stats.preferredCells;
                        if (preferred != null && (!contains(preferred, mapData.mapData[index])
                                || armies.hitTestUnit(x, y, null) != null)) {
                            shotLayer.createUnit(x, y, 2);
                        }
                    } else {
                        shotLayer.createUnit(x, y, 0);
                    }
                }
                x++;
                index++;
            }
        }
        updatePatternLayers();
    }

    /**
     * Ends the turn, asking about idle units first, then goes by the next game id. A non-zero id
     * of another game loads that game and restarts. An id of 0 restarts this game. The same game's
     * id returns to page 0 of the games list.
     */
    void endTurnAndNext() {
        endTurn(new Sink() {
            @Override
            public void accept(Object result) {
                handle((Integer) result);
            }

            public void handle(Integer nextGameId) {
                Log.v("Strategium", "Loading next game = " + Integer.toString(nextGameId.intValue()));
                int value = nextGameId;
                int sameGame = 1;
                int noGame;
                // game.featureId is overwritten before loadGame so the request fetches the next game.
                if (value == 0) {
                    noGame = 1;
                } else {
                    noGame = 0;
                }
                if (nextGameId.intValue() != GameScreen.this.game.featureId) {
                    sameGame = 0;
                }
                if (noGame == 0 && sameGame == 0) {
                    GameScreen.this.game.featureId = nextGameId;
                    GameScreen.this.loadGame(null, new Runnable() {
                        @Override
                        public void run() {
                            GameScreen.this.restart(false);
                        }
                    });
                    return;
                }
                if (noGame != 0) {
                    GameScreen.this.restart(false);
                    return;
                }
                if (sameGame != 0) {
                    GameScreen.this.activity.popToScreen(CurrentGamesScreen.class);
                    ((CurrentGamesScreen) GameScreen.this.activity.getCurrentScreen()).goToPage(0);
                }
            }
        }, true);
    }

    /**
     * Sums the bonus of every cell activator that applies to the attacker. For example, two that
     * apply with bonuses 2 and 3 give 5; none gives 0.
     */
    public int modifierBonus(MovableUnit attacker, MovableUnit target, int fromX, int fromY) {
        List modifiers = getCellActivators();
        int size = modifiers.size();
        int total = 0;
        for (int i = 0; i < size; i++) {
            AttackModifier modifier = (AttackModifier) modifiers.get(i);
            if (modifier.appliesTo(attacker)) {
                total += modifier.bonus(fromX, fromY, target);
            }
        }
        return total;
    }

    /**
     * Called every frame from onFrameDone, but it works only while the bar is enabled. It clears
     * the bar, and on the local player's turn with a unit selected, calls execute on each
     * modificator the current army can afford and that can activate on the selection. The bar is
     * then disabled until moveSelectedTo, refreshTurn or updateStatus enables it again.
     */
    public void refreshAbilities() {
        ChoiceMenu bar = abilityBar;
        if (bar == null) {
            return;
        }
        synchronized (bar) {
            if (abilityBar.isEnabled()) {
                abilityBar.clearItems();
                if (selectedCell == null || !allowsMultiSelect()) {
                    // This return leaves the bar enabled, so the next frame clears it again.
                    return;
                }
                synchronized (selectionLock) {
                    int size = modificators.size();
                    for (int i = 0; i < size; i++) {
                        BaseAction ability = (BaseAction) modificators.get(i);
                        int index = getCurrentPlayerIndex();
                        if (((ArmyState) renderer.getArmies().getChild(index)).getAttacksThisTurn() >= ability.getCost()
                                && ability.canActivate(selectedCell)) {
                            int level = abilityLevel;
                            GameObject selected = selectedCell;
                            ability.execute(0, level, selected.column, selected.row);
                        }
                    }
                }
            }
            abilityBar.setEnabled(false);
            return;
        }
    }

    /**
     * Pauses the surface, stops effects and the refresh loop, and waits up to a second for the
     * loop thread. The thread field is cleared, so startTimer starts a new loop later. Before
     * display has created a renderer, nothing is done.
     */
    @Override
    public void onPause() {
        if (renderer != null) {
            stopRenderer();
            glView.onPause();
            renderer.saveViewSettings();
            screenEffects.stop();
            stopped = true;
            try {
                Thread thread = refreshThread;
                if (thread != null) {
                    thread.join(1000L);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                return;
            } finally {
                refreshThread = null;
            }
            return;
        }
    }

    /**
     * The renderer and the surface must already exist, so display has to have run.
     */
    @Override
    public void onResume() {
        renderer.setActive(true);
        glView.onResume();
    }

    /**
     * Writes the current units into pendingGameData, so the next loadGame reparses them instead of
     * the server's. When effects exist and the data has a "game" object, they are stored as
     * TerrainEffects. For example, a hazard at column 4, row 7, radius 2 with kind ordinal 1
     * becomes the bytes 4, 7, 2, 1, 0, 0, 0. Flag 2 is Base64.NO_WRAP.
     */
    public void storeUnitsInCache() {
        JSONObject data = pendingGameData;
        if (data != null && armies != null) {
            try {
                data.put("units", serializeArmies(game.featureId, getUnits()));
                ArrayList effects = game.strokes;
                if (effects != null && !effects.isEmpty()) {
                    JSONObject gameObject = pendingGameData.optJSONObject("game");
                    if (gameObject != null) {
                        // Seven bytes per effect: column, row, turns and the kind as a little-endian int.
                        byte[] bytes = new byte[game.strokes.size() * 7];
                        ArrayList list = game.strokes;
                        int size = list.size();
                        int offset = 0;
                        int i = 0;
                        while (i < size) {
                            Object item = list.get(i);
                            i++;
                            Hazard effect = (Hazard) item;
                            bytes[offset] = effect.column;
                            bytes[offset + 1] = effect.row;
                            bytes[offset + 2] = effect.radius;
                            int ordinal = effect.kind.ordinal();
                            bytes[offset + 3] = (byte) (ordinal & 0xff);
                            bytes[offset + 4] = (byte) (ordinal >> 8 & 0xff);
                            int last = offset + 6;
                            bytes[offset + 5] = (byte) (ordinal >> 16 & 0xff);
                            offset += 7;
                            bytes[last] = (byte) (ordinal >> 24 & 0xff);
                        }
                        gameObject.put("TerrainEffects", Base64.encodeToString(bytes, 0, offset, 2));
                        return;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void openChat() {
        ChatScreen chat = new ChatScreen(activity, false);
        chat.setPeerId(game.featureId);
        activity.pushScreen(chat);
        chat.setFooterVisibility(0, false);
    }

    /**
     * True only when the local player is on turn and the game is in progress.
     */
    @Override
    public boolean allowsMultiSelect() {
        return game.pageCount == getPlayer() && game.state == GameState.InProgress;
    }

    /**
     * Returns true when it closed something: one level of an open menu (showing HUD and bars once
     * the menu is fully closed), or the info panel. Returns false when nothing was open.
     */
    @Override
    public boolean isBusy() {
        ChoiceMenu menu = gameMenu;
        if (menu != null && menu.isOpen()) {
            gameMenu.back();
            if (!gameMenu.isOpen()) {
                hud.show();
                updateButtons();
            }
            return true;
        }
        if (openPanel != null) {
            ViewGroup container = (FrameLayout) activity.findViewById(R.id.info_container);
            if (container != null) {
                container.removeView(openPanel);
            }
            openPanel = null;
            UnitInfoPanel panel = hud;
            if (panel != null) {
                panel.show();
            }
            updateButtons();
            return true;
        }
        return false;
    }

    /**
     * Works only without a guard. A pending move is undone through the renderer and removed from
     * the history unless the renderer already removed it; a kind-6 move re-selects its unit with
     * selection done. Without a pending move, the newest snapshot is restored when one exists.
     */
    public void undoLastMove() {
        if (guard == null) {
            if (movePending) {
                if (!simulation) {
                    actionLog.add("undoLastMove");
                }
                int size = moveHistory.size();
                ArrayList list = moveHistory;
                int last = size - 1;
                UnitOrder move = (UnitOrder) list.get(last);
                MovableUnit unit = renderer.undoMove(move);
                activeModificator.reset();
                resetModificator(true);
                if (moveHistory.size() == size) {
                    moveHistory.remove(last);
                }
                movePending = false;
                onTileChanged(move.endX, move.endY);
                renderer.getSelection().reset();
                if (move.kind == 6) {
                    selectUnit(unit);
                    getActiveOrDefaultModificator().setSelectionDone(true);
                    UnitInstance state = unit.state;
                    onCellMoved(unit, null, state.race, state.type);
                } else {
                    selectUnit(null);
                    showUnitInfo(null);
                }
                glView.requestRender();
                // This test is true when exactly one entry left the history and another is still
                // below it; size - 2 is then the index of that earlier entry.
                if (size > 1 && last == moveHistory.size()) {
                    ArrayList history = moveHistory;
                    size -= 2;
                    UnitOrder previous = (UnitOrder) history.get(size);
                    if (previous.kind == 8) {
                        byte code = previous.endX;
                        // A kind-8 entry with code 4 before the undone move is dropped too.
                        if (code == 4) {
                            moveHistory.remove(size);
                            return;
                        }
                        // With code 5, the unit is taken off the board, and its state goes back
                        // into the carrier at targetX/targetY. It goes in at slot endY, or at the
                        // end when the passenger list is shorter. The kind-8 entry is dropped.
                        if (code == 5) {
                            armies.removeUnit(unit);
                            MovableUnit carrier = (MovableUnit) armies.hitTestUnit(previous.targetX, previous.targetY, null);
                            byte slot = previous.endY;
                            ArrayList passengers = carrier.state.getSubUnits();
                            if (passengers.size() > slot) {
                                passengers.add(previous.endY, unit.state);
                            } else {
                                passengers.add(unit.state);
                            }
                            moveHistory.remove(size);
                            return;
                        }
                    }
                }
            } else if (canRestorePosition()) {
                restoreLastPosition();
            }
        }
    }

    @Override
    public boolean isAutoTurnEnd() {
        // Any guard turns on automatic turn ending.
        return guard != null;
    }

    /**
     * Snapshots are dropped, so the reload parses the server's game or, in a simulation, the
     * starting snapshot, instead of the newest snapshot.
     */
    void resetTurn() {
        clearTargets();
        savedPositions.clear();
        restart(true);
    }

    @Override
    public boolean canSelect(MovableUnit unit) {
        MoveGuard currentGuard = guard;
        if (currentGuard != null) {
            return currentGuard.allowsUnit(unit);
        }
        return true;
    }

    @Override
    public boolean acceptsCommand(String action) {
        MoveGuard currentGuard = guard;
        if (currentGuard != null) {
            return currentGuard.allowsAction(action);
        }
        return true;
    }

    public ArmyState getCurrentArmy() {
        return (ArmyState) getUnits().getChild(currentPlayerIndex);
    }

    @Override
    public boolean canMove(int second, int first) {
        MoveGuard currentGuard = guard;
        if (currentGuard != null) {
            // The guard receives this method's parameters in reverse order.
            return currentGuard.allowsCell(first, second);
        }
        return true;
    }

    /**
     * Clears the layers first, because refreshMoveLayer only adds marks; then it updates money and
     * re-enables the ability bar.
     */
    public void refreshBoard() {
        clearLayers();
        refreshMoveLayer();
        updatePatternLayers();
        getRenderer().getSelection().reset();
        updateStatus();
    }

    /**
     * Records a move from the selected unit's cell to target. Its kind is 6 when the selection is
     * done, else the given type.
     */
    public void recordMove(GameObject target, int type) {
        UnitOrder move = new UnitOrder();
        move.targetX = (byte) selectedCell.getColumn();
        move.targetY = (byte) selectedCell.getRow();
        move.endX = (byte) target.getColumn();
        move.endY = (byte) target.getRow();
        move.kind = (byte) (getActiveOrDefaultModificator().isSelectionDone() ? 6 : type);
        onPlaceSet(move);
        if (!simulation) {
            actionLog.addMove(move);
        }
    }

    /**
     * A guard that refuses the target cell stops the move before anything is recorded. The start
     * cell is kept for modifierBonus. After the move, the mark at the target appears only when the
     * unit has at most one move left; refreshTurn takes that move away later.
     */
    @Override
    public void moveSelectedTo(GameObject target, boolean record, int type) {
        MoveGuard currentGuard = guard;
        if (currentGuard != null && !currentGuard.allowsCell(target.getRow(), target.getColumn())) {
            return;
        }
        if (record) {
            recordMove(target, type);
        }
        GameRenderer board = getRenderer();
        GameObject selected = selectedCell;
        int fromX = selected.column;
        int fromY = selected.row;
        super.moveSelectedTo(target, record, type);
        movePending = true;
        // Where the unit now stands decides its choices (stay, capture...): the bar is rebuilt.
        abilityBar.setEnabled(true);
        board.getSelection().reset();
        if (selectedCell.state.movesLeft <= 1) {
            board.getSelection().createUnit(target.getColumn(), target.getRow(), 0);
        }
        UnitInstance state = selectedCell.state;
        // movesLeft is not yet lowered here, so a value of 1 means this was the last move. Without
        // attackAfterMove, the badges are cleared instead of showing targets.
        if (state.movesLeft - 1 <= 0 && !state.getStats().attackAfterMove) {
            renderer.clearBadgeLabels();
        } else {
            showAttackTargets(selectedCell, fromX, fromY);
        }
        showUnitInfo(selectedCell);
        notifyUpdate();
    }

    /**
     * Every order passes through here, so the history and, outside simulations, the action log
     * both get it.
     */
    @Override
    public void onPlaceSet(UnitOrder move) {
        if (!simulation) {
            actionLog.addMove(move);
        }
        moveHistory.add(move);
    }

    @Override
    protected void initModificators() {
        Log.i("Strategium", "Prepare Abilities started");
        // Adds UndoSkill after the base modificators, so it is last in the ability loop.
        super.initModificators();
        modificators.add(new UndoSkill(this));
        // The default modificator handles the taps until an ability is chosen.
        resetModificator(true);
    }

    /**
     * Looks up the army of AppState.userId; a user with no army here gives false.
     */
    public boolean hasUnreadMessages() {
        int index = renderer.indexOfPlayer(AppState.userId);
        if (index >= 0) {
            return ((ArmyState) armies.getChild(index)).hasUnreadMessages();
        }
        return false;
    }

    /**
     * Searches the selection layer from the top and returns the last-added target marker, or null.
     */
    public GameObject findTargetMarker() {
        GameBoard layer = getRenderer().getSelection();
        for (int i = layer.objectCount() - 1; i >= 0; i--) {
            GameObject item = layer.getObjectAt(i);
            if (item.getTypeId() == targetMarkerType()) {
                return item;
            }
        }
        return null;
    }

    /**
     * Removes the last history entry, if any; dropSpecialMove uses it to drop a trailing special
     * action.
     */
    @Override
    public void onTurnEnd() {
        if (!simulation) {
            actionLog.add("removeLastMove");
        }
        int size = moveHistory.size();
        if (size > 0) {
            ArrayList list = moveHistory;
            size--;
            list.remove(size);
        }
    }

    public float[] getViewMatrix() {
        return renderer.getViewMatrix();
    }

    public void addOverlay(PointFilter target) {
        overlays.add(target);
    }

    /**
     * Returns the first gesture handler, in the order added, that contains the point, or null.
     */
    public GestureHandler findGestureHandler(float x, float y) {
        int size = touchHandlers.size();
        for (int i = 0; i < size; i++) {
            GestureHandler handler = (GestureHandler) touchHandlers.get(i);
            if (handler.contains(x, y)) {
                return handler;
            }
        }
        return null;
    }

    @Override
    public boolean isMovePending() {
        return movePending;
    }

    /**
     * The selection is dropped only when the destroyed unit is the selected one and deselect is
     * true.
     */
    @Override
    public void destroyCell(MovableUnit unit, boolean deselect, boolean notify) {
        if (unit == selectedCell && deselect) {
            selectUnit(null);
        }
        super.destroyCell(unit, deselect, notify);
    }

    /**
     * Posted to the UI thread: animations stop, bunker counters reset, effects clear, the screen
     * pauses, and the whole screen is rebuilt.
     */
    void restart(boolean withDialog) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameScreen.this.stopAnimations();
                GameScreen screen = GameScreen.this;
                screen.resetSiteCounters(screen.game);
                GameScreen.this.clearEffects();
                GameScreen.this.onPause();
                GameScreen.this.display(withDialog);
            }
        });
    }

    public String getSimulationTitle() {
        if (simulation) {
            return activity.getString(R.string.simulation_title, Integer.valueOf(simulationTurn));
        }
        return null;
    }

    public void removeOverlay(PointFilter target) {
        overlays.remove(target);
    }

    /**
     * Returns the label of the army whose player is on turn, or "" when none matches or the armies
     * are not loaded.
     */
    public String getTurnPlayerName() {
        LayerGroup all = armies;
        if (all != null) {
            int count = all.size();
            for (int i = 0; i < count; i++) {
                ArmyState army = (ArmyState) armies.getChild(i);
                if (army.getPlayerId() == game.pageCount) {
                    return army.getLabel();
                }
            }
        }
        return "";
    }

    @Override
    public MapData getMapData() {
        return mapData;
    }

    public void clearPendingMove() {
        movePending = false;
    }

    @Override
    public GameRenderer getRenderer() {
        return renderer;
    }

    /**
     * Returns the simulation to its start of turn. History, log, pending move and snapshots are
     * cleared. Every unit's turn state and gotInside flag are reset. The current army gets its
     * moves and timers updated, activators are rebuilt, each army is applied to the board again,
     * and the layers are cleared.
     */
    public void resetSimulation() {
        moveHistory.clear();
        actionLog.clear();
        movePending = false;
        savedPositions.clear();
        originalPosition.reset();
        stopAnimations();
        int count = armies.size();
        for (int i = 0; i < count; i++) {
            GameBoard army = (ArmyState) armies.getChild(i);
            int size = army.objectCount();
            for (int j = 0; j < size; j++) {
                MovableUnit unit = (MovableUnit) army.getObjectAt(j);
                unit.state.resetTurn();
                unit.state.gotInside = false;
            }
        }
        ArmyState current = (ArmyState) armies.getChild(currentPlayerIndex);
        current.resetMoves();
        tickUnitTimers(current);
        initActivators();
        int total = armies.size();
        for (int i = 0; i < total; i++) {
            applyUnit((ArmyState) armies.getChild(i), false);
        }
        clearLayers();
        renderer.getSelection().reset();
        glView.requestRender();
    }

    /**
     * Runs after each frame: the first frame after a load dismisses the progress dialog, then
     * money and abilities are refreshed.
     */
    @Override
    public void onFrameDone() {
        Dialog dialog = progressDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
        updateMoney();
        refreshAbilities();
    }

    @Override
    public int getCurrentPlayerIndex() {
        return currentPlayerIndex;
    }

    /**
     * A different unit is selected only after the old selection's cell has been checked. Selecting
     * null when nothing is selected refreshes the board and HUD instead.
     */
    @Override
    public void selectUnit(MovableUnit unit) {
        MovableUnit current = selectedCell;
        if (current != unit) {
            checkSelectedUnitCell();
            setSelectedUnit(unit);
            return;
        }
        if (current == null) {
            refreshBoard();
            showUnitInfo(selectedCell);
        }
    }

    /**
     * Any active ability is reset, then the newest snapshot is restored and popped. The stack must
     * not be empty; callers check canRestorePosition first.
     */
    public void restoreLastPosition() {
        if (!simulation) {
            actionLog.add("Restoring position");
        }
        BaseAction ability = getModificator();
        if (ability != null) {
            ability.reset();
        }
        int last = savedPositions.size() - 1;
        restorePosition((UnitInfo) savedPositions.get(last));
        savedPositions.remove(last);
    }

    /**
     * Both screen points are mapped to world space, with the vertical delta subtracted; the camera
     * moves by the difference and a frame is requested.
     */
    @Override
    public void onScroll(float x, float y, float dx, float dy) {
        PointF start = renderer.mapPoint(x, y);
        PointF end = renderer.mapPoint(x + dx, y - dy);
        moveCamera(end.x - start.x, end.y - start.y, true);
    }

    /**
     * Commits the pending move. The last history entry that is not kind 9 is found, and the unit
     * is looked up at targetX/targetY for kind 8, else at endX/endY. With no such unit the pending
     * flag is just cleared. Under a guard, terrain codes 20 and 21 need "activate" and other cells
     * need "stay"; a refusal leaves the move pending.
     */
    @Override
    public void refreshTurn(boolean refresh) {
        int size = moveHistory.size();
        if (size == 0) {
            movePending = false;
            return;
        }
        if (movePending) {
            UnitOrder move;
            do {
                if (size <= 0) {
                    move = null;
                    break;
                }
                size--;
                move = (UnitOrder) moveHistory.get(size);
            } while (move.kind == 9);
            byte x;
            byte y;
            if (move.kind == 8) {
                x = move.targetX;
                y = move.targetY;
            } else {
                x = move.endX;
                y = move.endY;
            }
            MovableUnit unit = (MovableUnit) ((ArmyState) armies.getChild(currentPlayerIndex)).hitTestUnit(x, y, null);
            if (unit == null) {
                movePending = false;
                return;
            }
            if (guard != null) {
                int terrain = getMapData().terrainAt(x, y);
                if (!acceptsCommand(terrain != 20 && terrain != 21 ? "stay" : "activate")) {
                    return;
                }
            }
            UnitInstance state = unit.state;
            // Committing costs one move. Reaching 0 marks the cell on shotLayer, so a unit with 1
            // move left is marked here.
            int left = --state.movesLeft;
            state.lastTarget = -1;
            if (left <= 0) {
                shotLayer.createUnit(move.endX, move.endY, 0);
            }
            movePending = false;
            if (refresh) {
                clearTargets();
                selectUnit(null);
                renderer.getSelection().reset();
                showUnitInfo(selectedCell);
            }
            // Kind-1 orders also trigger the activators at their target cell.
            if (move.kind == 1) {
                applyActivators(unit, move.targetX, move.targetY);
            }
            onCellDestroyed(unit, true);
            abilityBar.setEnabled(true);
            glView.requestRender();
            return;
        }
    }

    /**
     * Selects the tapped own unit, or shows the enemy, and prepares its targets. A unit counts as
     * exhausted when it has no moves and either no pointsAfterAttack or an unfinished selection.
     * An exhausted own unit does not become the modificator's unit. Nothing happens before the
     * units are loaded.
     */
    @Override
    public void onCellMoved(MovableUnit unit, MovableUnit enemy, int race, int kind) {
        if (!unitsLoaded) {
            return;
        }
        GameBoard selection = getRenderer().getSelection();
        if (selection != null) {
            selection.reset();
        }
        GameBoard attackLayer = getOverlayLayer();
        if (attackLayer != null) {
            attackLayer.reset();
        }
        MovableUnit selected = selectedCell;
        int exhausted = 0;
        // A change of unit, or an enemy-only tap, starts a fresh selection and clears old targets.
        if (unit != selected || unit == null && enemy != null) {
            defaultModificator.setSelectionDone(false);
            clearTargets();
        }
        CombatController controller = getActiveOrDefaultModificator();
        if (unit != null) {
            UnitInstance state = unit.state;
            if (state.movesLeft <= 0 && (state.getStats().pointsAfterAttack == 0 || !controller.isSelectionDone())) {
                exhausted = 1;
            }
        }
        selectUnit(unit);
        MovableUnit shown;
        if (unit != null) {
            shown = unit;
        } else {
            shown = enemy;
        }
        if (unit == null || exhausted == 0) {
            controller.setUnit(shown);
        }
        if (shown != null) {
            // Targets are shown for a fresh, not exhausted selection, for an enemy-only tap, or
            // when the modificator already has targets for the unit.
            if (!defaultModificator.isSelectionDone() && exhausted == 0 || unit == null && enemy != null || controller.hasTargets(unit)) {
                showAttackTargets(shown, shown.column, shown.row);
            }
            markSelection(shown);
        }
        showUnitInfo(shown);
        notifyUpdate();
    }

    @Override
    public void zoom(float factor) {
        zoom(factor, true);
    }

    /**
     * True when the mask has the bit of this site type, as built by siteTypesFromMask.
     */
    public boolean canBuildAt(long mask, PlayerMapView.SiteType type) {
        return siteTypesFromMask(mask).contains(type);
    }

    /**
     * The layers are rebuilt; if the removed unit was selected, the selection is dropped as well.
     */
    @Override
    public void onCellRemoved(MovableUnit unit) {
        clearLayers();
        refreshMoveLayer();
        if (unit == selectedCell) {
            selectUnit(null);
            renderer.getSelection().reset();
        }
        notifyUpdate();
    }

    /**
     * False under any guard, or with no snapshot.
     */
    public boolean canRestorePosition() {
        if (guard != null) {
            return false;
        }
        return savedPositions.size() > 0;
    }

    /**
     * Each int array holds the row first and then the column; entries shorter than two are
     * skipped. A frame is requested once after all marks are added.
     */
    public void markCells(List cells, int state) {
        GameRenderer current = renderer;
        if (current != null && cells != null) {
            ArmyState layer = current.getSelection();
            if (layer != null) {
                for (int[] cell : (List<int[]>) cells) {
                    if (cell.length >= 2) {
                        layer.createUnit(cell[1], cell[0], state);
                    }
                }
                GLSurfaceView view = glView;
                if (view != null) {
                    view.requestRender();
                }
            }
        }
    }

    @Override
    public Date getStartDate() {
        return zoomGestureListener.getLastTouch();
    }

    /**
     * loadGame parses this object instead of fetching the game.
     */
    public void setGameData(JSONObject object) {
        pendingGameData = object;
    }

    /**
     * Scales the view, tells the zoom listener if one is set, and redraws when asked.
     */
    @Override
    public void zoom(float factor, boolean render) {
        renderer.scaleView(factor);
        Listener listener = zoomListener;
        if (listener != null) {
            listener.onEvent(this, factor);
        }
        if (render) {
            requestRedraw();
        }
    }

    /**
     * The selection changes under selectionLock, so it cannot overlap refreshAbilities' loop; the
     * board is then refreshed.
     */
    public void setSelectedUnit(MovableUnit unit) {
        synchronized (selectionLock) {
            super.selectUnit(unit);
        }
        refreshBoard();
    }

    public boolean isLoaded() {
        return unitsLoaded;
    }

    @Override
    public ChoiceMenu getTurnTimer() {
        return abilityBar;
    }

    public void clearHighlights() {
        GameRenderer current = renderer;
        if (current != null) {
            GameBoard layer = current.getSelection();
            if (layer != null) {
                layer.reset();
            }
            GLSurfaceView view = glView;
            if (view != null) {
                view.requestRender();
            }
        }
    }

    public void setOnUpdate(Runnable runnable) {
        onUpdate = runnable;
    }

    public ScreenEffects getEffects() {
        return screenEffects;
    }

    public void setGuard(MoveGuard moveGuard) {
        guard = moveGuard;
    }

    @Override
    public void requestRedraw() {
        glView.requestRender();
    }

    @Override
    public MapOverlay getGameState() {
        return game;
    }

    public void forceCompleteMove() {
        forceCompleteMove(true);
    }

    /**
     * The guard is lifted only for this commit, so its "stay" and "activate" checks are skipped,
     * and it is put back afterwards.
     */
    public void forceCompleteMove(boolean refresh) {
        MoveGuard saved = guard;
        guard = null;
        refreshTurn(refresh);
        guard = saved;
    }

    /**
     * For the selected unit with a move pending, adds back the cost of that move from moveCosts.
     * For example, 2 moves left and a pending cost of 1 give 3. selectedCell must be set whenever
     * a move is pending.
     */
    public int getMovesLeft(UnitInstance state) {
        if (isMovePending() && state == selectedCell.state) {
            int pending = getPendingMoveCost(state);
            return state.getMovesLeft() + pending;
        }
        return state.getMovesLeft();
    }

    /**
     * The last order in the history, or null when the history is empty.
     */
    @Override
    public UnitOrder getPendingEvent() {
        int size = moveHistory.size();
        if (size > 0) {
            ArrayList list = moveHistory;
            size--;
            return (UnitOrder) list.get(size);
        }
        return null;
    }

    /**
     * A spinner dialog (style 0 is STYLE_SPINNER) that the user cannot cancel. It stays until
     * onFrameDone or a load error dismisses it.
     */
    public ProgressDialog createProgressDialog() {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setTitle(activity.getString(R.string.loading_title));
        dialog.setMessage(activity.getString(R.string.loading_message));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setProgressStyle(0);
        dialog.setIndeterminate(true);
        return dialog;
    }

    // ---------------------------------------------------------------- board glue

    /**
     * The frame of the selection layer that marks an attack target (showAttackPreview draws it).
     */
    private int targetMarkerType() {
        return 1;
    }

    /**
     * Removes the attack target marks and the damage badges of the last preview.
     */
    private void clearTargets() {
        GameBoard selection = renderer.getSelection();
        // Walks backwards so removing an item does not skip the next one.
        for (int i = selection.objectCount() - 1; i >= 0; i--) {
            GameObject item = selection.getObjectAt(i);
            if (item.getTypeId() == targetMarkerType()) {
                selection.removeUnit(item);
            }
        }
        renderer.clearBadgeLabels();
    }

    /**
     * Removes the highlighted path.
     */
    private void clearPath() {
        renderer.clearHighlights();
    }

    /**
     * Shows the unit in the HUD, or the selected cell or nothing for null.
     */
    private void showUnitInfo(MovableUnit unit) {
        UnitInfoPanel panel = hud;
        if (panel != null) {
            panel.showSelection(unit);
        }
    }

    /**
     * Finishes every running animation at once.
     */
    private void stopAnimations() {
        screenEffects.stop();
    }

    /**
     * Removes what the effect layer shows (explosions, queued actions) before the board is built
     * again.
     */
    private void clearEffects() {
        GameRenderer current = renderer;
        // The effect layer is made on the map drawer; before the first map there is nothing to clear.
        if (current != null && current.getMapDrawer() != null) {
            current.getIconLayer().reset();
        }
    }

    /**
     * The money shown and the ability bar follow the board's state.
     */
    private void updateStatus() {
        updateMoney();
        ChoiceMenu bar = abilityBar;
        if (bar != null) {
            bar.setEnabled(true);
        }
    }

    /**
     * Moves the unit to the end of another army. With keepState the unit keeps its state (health,
     * level, counters) and only changes owner and race.
     */
    private void transferUnit(ArmyState target, boolean keepState, MovableUnit unit) {
        // The source army is found by the old owner before the owner changes. With keepState, the
        // new object takes over the original state object; without it, the new unit keeps the
        // state addUnit gave it.
        ArmyState source = getUnitByIndex(unit.state.owner);
        UnitInstance state = unit.state;
        MovableUnit moved = (MovableUnit) target.addUnit(state.column, state.row, state.type, target.objectCount());
        if (keepState) {
            moved.state = state;
            state.owner = target.getPlayerId();
            state.race = target.getRace();
        }
        source.removeUnit(unit);
    }

    private void setTouchChain(TouchChain chain) {
        touchChain = chain;
    }

    /**
     * The unit that made the last move of the history (kind 1, 6 or 7), looked up at its end cell.
     */
    private MovableUnit getMovingUnit() {
        UnitOrder move = getPendingEvent();
        // Only kinds 1, 6 and 7 count; the unit is looked up in the current army at the order's
        // end cell.
        if (move == null || (move.kind != 1 && move.kind != 6 && move.kind != 7)) {
            return null;
        }
        return (MovableUnit) getCurrentArmy().hitTestUnit(move.endX, move.endY, null);
    }

    /**
     * The cost of the pending move: the distance of its end cell in the unit's move costs.
     */
    private int getPendingMoveCost(UnitInstance state) {
        UnitOrder move = getPendingEvent();
        if (move == null) {
            return 0;
        }
        // The cost is read row by row; for example, endX 5, endY 3 and width 20 read index 65.
        return moveCosts[move.endY * mapData.width + move.endX];
    }


    public void setAutoRefresh(boolean enabled) {
        autoRefresh = enabled;
    }

    @Override
    public AnimationRunner getAnimator() {
        // The runner is created on first use and kept afterwards.
        if (animator == null) {
            animator = new AnimationRunner(this);
        }
        return animator;
    }

    /**
     * A finger went down; the tap, drag or pinch that follows acts on the board.
     */
    @Override
    public void onPress(float x, float y) {
    }

    /**
     * Ends the round on this device, without a server (the tutorial): the end-of-turn rules of a
     * simulated turn run for the army on turn, it collects its income and gets its moves back. The
     * turn stays with the same army, and endTurn is not called again.
     */
    public void finishTurn() {
        // The rules run in the same order as in finishSimulatedTurn, but sites are captured for
        // the current army. The income is added on the device without a server call.
        ArmyState army = getCurrentArmy();
        runPendingActions();
        healPassengers();
        applyMutations();
        applyRadiation(game, army);
        applyNuclearPlants(army, mapData);
        applyNuclearDumps(army);
        tickEffects(game);
        captureSites(game, (byte) currentPlayerIndex);
        resetSiteCounters(game);
        tickUnitTimers(army);
        // For example, two bases at 50 and an oil cell held by a unit with priority 10 add 110 to
        // the army's money.
        int income = baseIncome(game, mapData, currentPlayerIndex) + oilIncome(game, armies, mapData, currentPlayerIndex);
        army.setAttacksThisTurn(army.getAttacksThisTurn() + income);
        // The unit flags are reset only after the rules above have read them.
        resetUnitStates();
        clearGotInside();
        army.resetMoves();
        game.prepareNextTurn();
        game.anchor = null;
        refreshBoard();
        requestRedraw();
    }

    /**
     * The checks a set guard applies; with no guard, every check passes. allowsCell gets the row
     * first from moveSelectedTo, and canMove passes its second parameter first.
     */
    public interface MoveGuard {
        boolean allowsSelect(MovableUnit unit);

        boolean allowsUnit(MovableUnit unit);

        boolean allowsCell(int first, int second);

        boolean allowsTurnEnd();

        boolean allowsAction(String action);
    }

    /**
     * Gives a perk's value for a unit; fillPerkList uses it both for each row and for the total.
     */
    private interface PerkValue {
        int valueOf(UnitStats2 perk, MovableUnit unit);
    }
}
