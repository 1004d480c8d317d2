/*
 * Plays back a recorded game on an OpenGL board with pause, step, speed, previous-round, restart,
 * chat and retry controls. display creates the renderer, gesture listener and EGL config chooser
 * on its first call and reuses them on later calls, puts a GLSurfaceView under the replay layout,
 * wires the buttons and loads the screen JSON into a ReplayPlayer driven by a ReplayController.
 * Each playback step goes through the cursor set in the constructor, which hands the event list to
 * dispatchEvent and then redraws. Work that must happen between frames is queued by postPending or
 * queueRoundJump and drained by onFrameDone, and score, status and banner views are updated on the
 * UI thread.
 */
package app.screens;

import android.graphics.Paint;
import android.graphics.PointF;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.api.AppState;
import app.api.ArmyState;
import app.api.CellOverlayView;
import app.api.DisplayMode;
import app.api.EglConfigChooser;
import app.api.Controller;
import app.api.GameObject;
import app.api.GameRenderer;
import app.api.GameResourceIds;
import app.api.GameScreen;
import app.api.MapOverlay;
import app.api.MovableUnit;
import app.api.LayerGroup;
import app.api.LayoutIds;
import app.api.MapData;
import app.api.PlayerMapView;
import app.api.PointFilter;
import app.api.ResourceIds;
import app.api.ResourceIds2;
import app.api.RectShapeFactory;
import app.combat.BaseAction;
import app.combat.GrowthAction;
import app.combat.ListStepper;
import app.combat.RadiationRule;
import app.ui.AnimationRunner;

import com.online.strategium.MainActivity;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

public class ReplayScreen extends GameBoard implements Controller {
   /**
    * Replay JSON given at construction; it is read for the message flags and loaded again on every
    * restart.
    */
   private final JSONObject screenData;
   private GLSurfaceView glView;
   private GameRenderer renderer;
   /**
    * Set from the saved constructor flag; while true, display queues a fast-forward to the last
    * turn, and that task clears it.
    */
   private boolean pendingSetup;
   /**
    * Non-null once display has run, which is how later display calls know to reuse the renderer
    * and loaded replay.
    */
   private EglConfigChooser configChooser;
   private ZoomListener gestureListener;
   private TouchHandler touchListener;
   // Playback frame delay; 512 is normal speed, each halving doubles it.
   private int zoom;
   /**
    * When true, the chooser is given to both the GL view and the renderer.
    */
   private boolean useConfigChooser;
   /**
    * PointFilter targets that hitTest asks in list order; the first one that accepts the touch
    * ends the search.
    */
   private ArrayList touchTargets;
   private Object touchLock;
   /**
    * Runnables run first-in first-out by onFrameDone and removed after they run.
    */
   private ArrayList pendingTasks;
   private AnimationRunner stateSaver;
   /**
    * Translucent text sprite built by refreshOverlay and moved to the overlay anchor's cell by
    * updateZoomLabel.
    */
   private CellOverlayView infoText;
   /**
    * Anchor for the info sprite; onPause sets it to null, so updateZoomLabel then leaves the
    * sprite where it is.
    */
   private GameObject overlay;
   private TextView speedLabel;
   private View playPauseButton;
   private int selectedPlayer;
   /**
    * Play state recorded at the last pause; it starts as Paused, and playback resumes only when it
    * is Playing.
    */
   private ReplayController.PlayState savedState;
   private ReplayPlayer replayPlayer;
   private ReplayController replayController;
   /**
    * Set through setFrame and read back as the current player index, which dispatchEvent uses to
    * choose the army.
    */
   private int frame;
   /**
    * These two flags choose the message button background; opening chat or retry clears
    * hasNewMessages.
    */
   private boolean hasMessages;
   private boolean hasNewMessages;
   private boolean dialogOpen;
   /**
    * Held by the step and previous-round handlers and by onResume, so these never overlap.
    */
   private Object pauseLock;

   /**
    * Only sets defaults and installs the playback cursor; the views, renderer and replay data are
    * created later by display.
    */
   public ReplayScreen(MainActivity activity, JSONObject data, boolean saved) {
      super(activity, AppState.userId);
      this.zoom = 512;
      this.useConfigChooser = true;
      this.touchTargets = new ArrayList();
      this.pauseLock = new Object();
      this.stateSaver = new AnimationRunner(this);
      this.selectedPlayer = -1;
      this.touchLock = new Object();
      this.pendingTasks = new ArrayList();
      this.savedState = ReplayController.PlayState.Paused;
      this.setEnabled(true);
      this.screenData = data;
      this.pendingSetup = saved;
      // Each step the cursor takes is dispatched for the player at the current frame and redrawn;
      // the returned index is where the next step begins.
      this.setCursor(new ListStepper() {
         public int step(ArrayList items, int index) {
            index = ReplayScreen.this.dispatchEvent(items, index, ReplayScreen.this.getCurrentPlayerIndex());
            ReplayScreen.this.requestRedraw();
            return index;
         }
      });
   }

   /**
    * Creates the controller on first use, so callers reached before display still get one.
    */
   private ReplayController getController() {
      if (this.replayController == null) {
         this.createController();
      }

      return this.replayController;
   }

   /**
    * The count is taken before the loop and each pass takes the front task, so tasks added while
    * the loop runs wait for the next call. For example, with two queued tasks where the first
    * queues a third, two run now and one stays. After each task the score names, player scores and
    * board position are refreshed.
    */
   public void onFrameDone() {
      if (this.pendingTasks.size() > 0) {
         for(int i = this.pendingTasks.size(); i > 0; --i) {
            Runnable task = (Runnable)this.pendingTasks.get(0);
            task.run();
            this.postScoreUpdate();
            this.updatePlayerScores();
            this.replayController.syncBoardPosition();
            this.pendingTasks.remove(0);
         }
      }

   }

   /**
    * The supplier gives the player the live unit layers instead of a snapshot. Once the JSON is
    * loaded, onUserTap pauses playback if needed and shows the play button.
    */
   private void initReplayData() {
      this.replayPlayer = new ReplayPlayer();
      this.replayPlayer.setState(new ValueSupplier() {
         public LayerGroup get() {
            return ReplayScreen.this.getUnits();
         }
      });
      ReplayLoader.loadReplay(this.screenData, this.replayPlayer, this);
      this.onUserTap();
   }

   /**
    * The step is taken under pauseLock, so it cannot interleave with a previous-round jump or with
    * onResume.
    */
   private void setupPlayButton() {
      this.activity.findViewById(ResourceIds2.stepButton).setOnClickListener(new View.OnClickListener() {
         public void onClick(View v) {
            synchronized(ReplayScreen.this.pauseLock) {
               ReplayScreen.this.replayController.stepForward();
            }
         }
      });
   }

   /**
    * Pauses playback and opens a new GameScreen that continues from the replay's current game,
    * with the armies serialized and pageCount set to the player id of the army at the replay's
    * player index. The screen is pushed on the UI thread.
    */
   private void setupRetryButton() {
      this.activity.findViewById(ResourceIds2.retryButton).setOnClickListener(new View.OnClickListener() {
         public void onClick(View v) {
            ReplayScreen.this.onUserTap();
            ArrayList states = new ArrayList();
            MapOverlay state = ReplayScreen.this.replayPlayer.getGame();
            states.add(state);
            JSONObject players = GameScreen.serializeArmies(state.featureId, ReplayScreen.this.getUnits());
            int playerIndex = ReplayScreen.this.replayPlayer.getPlayerIndex();
            ArmyState movement = (ArmyState)ReplayScreen.this.getUnits().getChild(playerIndex);
            state.pageCount = movement.getPlayerId();
            final GameScreen gameScreen = new GameScreen(ReplayScreen.this.activity, state, states, true, state.pageCount, players, 1);
            ReplayScreen.this.dialogOpen = true;
            ReplayScreen.this.hasNewMessages = false;
            ReplayScreen.this.activity.runOnUiThread(new Runnable() {
               public void run() {
                  ReplayScreen.this.activity.pushScreen(gameScreen);
               }
            });
         }
      });
   }

   private void setupHook() {
   }

   private void createController() {
      this.replayController = new ReplayController(this.replayPlayer, this);
   }

   /**
    * Sets every army's attacks-this-turn value to the map's startMoney.
    */
   private void resetPlayers() {
      LayerGroup units = this.getUnits();

      for(int i = 0; i < units.size(); ++i) {
         ArmyState cnt = (ArmyState)units.getChild(i);
         cnt.setAttacksThisTurn(this.getMapData().startMoney);
      }

   }

   /**
    * Resets each player view in the renderer and gives it the overlay shapes for its own index.
    */
   void resetPlayerViews() {
      LayerGroup units = this.renderer.getPlayers();
      MapOverlay state = this.renderer.getOverlay();

      for(int i = 0; i < units.size(); ++i) {
         PlayerMapView army = (PlayerMapView)units.getChild(i);
         army.reset();
         army.setSites(state.shapes, i);
      }

   }

   /**
    * Builds a new GLSurfaceView with an OpenGL ES 2 context on each call. The touch listener is
    * created here but attached only once the renderer is ready, or in display's restored branch.
    */
   private void setupGlView(boolean recreate) {
      this.glView = new GLSurfaceView(this.activity);
      this.glView.setEGLContextClientVersion(2);
      this.glView.setKeepScreenOn(true);
      if (this.useConfigChooser) {
         this.glView.setEGLConfigChooser(this.configChooser);
      }

      this.glView.setRenderer(this.renderer);
      // Render mode 0 is RENDERMODE_WHEN_DIRTY, so a frame is drawn only when requestRedraw calls
      // requestRender.
      this.glView.setRenderMode(0);
      // Setting a listener makes the view clickable; the click itself does nothing.
      this.glView.setOnClickListener(new View.OnClickListener() {
         public void onClick(View v) {
         }
      });
      ScaleGestureDetector mScaleDetector = new ScaleGestureDetector(this.activity, this.gestureListener);
      this.touchListener = new TouchHandler(this, mScaleDetector);
      ViewGroup val = (FrameLayout)this.activity.getLayoutInflater().inflate(LayoutIds.replayLayout, null);
      // Index 0 puts the GL view beneath the layout's buttons and labels.
      val.addView(this.glView, 0);
      this.activity.setContentView(val);
   }

   /**
    * Taps are ignored while the controller is busy; otherwise the screen point is mapped through
    * the camera and model matrix before targets are tried.
    */
   public boolean onTap(float screenX, float screenY) {
      if (this.replayController.isBusy()) {
         return false;
      } else {
         PointF point = this.renderer.getCameraMapper().mapPoint(screenX, screenY, this.renderer.getModelMatrix());
         return this.hitTest(point.x, point.y, screenX, screenY);
      }
   }

   // Offers the touch at screen coordinates to each registered target until one handles it.
   private boolean hitTest(float worldX, float worldY, float screenX, float screenY) {
      ArrayList targets = this.touchTargets;
      int size = targets.size();

      for(int i = 0; i < size; ++i) {
         PointFilter filter = (PointFilter)targets.get(i);
         // touchLock is held only during each target's onTouch call, not for the whole loop.
         synchronized(this.touchLock) {
            if (filter.onTouch(screenX, screenY)) {
               return true;
            }
         }
      }

      return false;
   }

   /**
    * Returns the time of the gesture listener's last touch.
    */
   public Date getStartDate() {
      return this.gestureListener.getLastTouch();
   }

   /**
    * Animations are turned off while the controller is busy.
    */
   public boolean isAnimationEnabled() {
      return !this.replayController.isBusy();
   }

   public MovableUnit getTimeline() {
      return this.getSelectedUnit();
   }

   protected int getBaseValue() {
      return 3;
   }

   /**
    * Any exception is printed and logged, leaving the screen as far as setup had got.
    */
   public void display(boolean refresh) {
      try {
         // On later calls the existing renderer, chooser and listener are kept, so the loaded
         // replay and camera carry over.
         boolean restored = this.configChooser != null;
         AppState.logIfEnabled("Strategium", "ReplayScreen Activation started", DisplayMode.Replay);
         if (!restored) {
            this.gestureListener = new ZoomListener(this, null);
         }

         if (!restored) {
            this.configChooser = new EglConfigChooser();
            // The renderer gets two callbacks: the first attaches the overlay, layers and touch
            // handling, and the second restores view settings and resumes playback if it was
            // playing at pause.
            this.renderer = new GameRenderer(this, null, this.useConfigChooser, this.configChooser, new Runnable() {
               public void run() {
                  ReplayScreen.this.onRendererReady();
               }
            }, new Runnable() {
               public void run() {
                  ReplayScreen.this.renderer.loadViewSettings();
                  if (ReplayScreen.this.savedState == ReplayController.PlayState.Playing) {
                     ReplayScreen.this.replayController.resumePlayback();
                  }

               }
            });
         }

         this.setupGlView(restored);
         // The message flags are read before the message button picks its background.
         if (!restored) {
            this.hasNewMessages = this.screenData.optBoolean("HasNewMessages", false);
            this.hasMessages = this.screenData.optBoolean("HasMessages", false);
         }
         // Views are looked up again here because setupGlView has just set a new content view.
         this.setupViews();
         this.initModificators();
         this.setupHook();
         // On a first call the replay is loaded; on later calls the renderer is pointed back at
         // the existing game and map and the touch listener is attached again.
         if (!restored) {
            this.initReplayData();
         } else {
            this.renderer.setOverlay(this.replayPlayer.getGame());
            this.renderer.setMapData(this.replayPlayer.getMap());
            this.glView.setOnTouchListener(this.touchListener);
            this.updateScores();
            this.updatePlayerScores();
            this.replayController.syncBoardPosition();
         }

         this.renderer.setRedrawRequested(true);
         this.renderer.advanceTurn();
         // A new controller is made on every display, replacing any earlier one for the same
         // player.
         this.createController();
         this.requestRedraw();
         // Queued here and run by onFrameDone. It fast-forwards to the last turn once, then clears
         // the flag.
         if (this.pendingSetup) {
            this.postPending(new Runnable() {
               public void run() {
                  ReplayScreen.this.resetPlayers();
                  ReplayScreen.this.replayController.fastForward(ReplayScreen.this.replayPlayer.getTurnCount(), true);
                  ReplayScreen.this.pendingSetup = false;
               }
            });
         }

         AppState.logIfEnabled("Strategium", "ReplayScreen Activation finished", DisplayMode.Replay);
      } catch (Exception ex) {
         ex.printStackTrace();
         Log.e("Strategium", ex.getMessage());
      }

   }

   public GameRenderer getRenderer() {
      return this.renderer;
   }

   /**
    * The state is recorded and playback stopped while holding the controller's monitor, so the
    * recorded state matches the stop. View settings are saved only when both renderer and
    * controller exist.
    */
   public void onPause() {
      if (this.replayController != null) {
         synchronized(this.replayController) {
            this.savedState = this.getController().getState();
            this.getController().stopPlayback();
         }
      }

      if (this.renderer != null && this.replayController != null) {
         this.renderer.saveViewSettings();
      }

      this.overlay = null;
      this.glView.onPause();
      this.stateSaver.finishAll();
   }

   public AnimationRunner getAnimator() {
      return this.stateSaver;
   }

   public void onResume() {
      // Holding pauseLock keeps step and previous-round taps out while playback resumes. notifyAll
      // wakes any thread waiting on this lock. Playback resumes only if it was playing at pause.
      synchronized(this.pauseLock) {
         if (this.savedState == ReplayController.PlayState.Playing) {
            this.getController().resumePlayback();
         }
         this.pauseLock.notifyAll();
         this.renderer.setRedrawRequested(true);
         this.glView.onResume();
      }
   }

   public boolean isRunning() {
      return true;
   }

   /**
    * The task runs at the next onFrameDone, after which scores and the board position are
    * refreshed.
    */
   public void postPending(Runnable r) {
      this.pendingTasks.add(r);
   }

   private void setupViews() {
      this.initViews();
      this.speedLabel = (TextView)this.activity.findViewById(ResourceIds2.speedText);
      this.speedLabel.setTypeface(this.activity.getBoldCondensedTypeface());
   }

   /**
    * Touch handling is attached only here, so touches before the renderer is ready reach no
    * listener.
    */
   private void onRendererReady() {
      this.refreshOverlay();
      this.initLayers();
      this.glView.setOnTouchListener(this.touchListener);
      this.updatePlayerScores();
   }

   /**
    * Pauses playback, then pops one screen.
    */
   private void setupMenuButton() {
      this.activity.findViewById(ResourceIds2.menuButton).setOnClickListener(new View.OnClickListener() {
         public void onClick(View v) {
            ReplayScreen.this.onUserTap();
            ReplayScreen.this.activity.popScreens(1);
         }
      });
   }

   private void setupMessageButton() {
      View messageButton = this.activity.findViewById(ResourceIds2.messagesButton);
      // New messages take priority over read ones; for example, with both flags true the
      // new-messages background is shown.
      messageButton.setBackgroundResource(this.hasNewMessages ? ResourceIds.messagesNewBackground : (this.hasMessages ? ResourceIds.messagesReadBackground : ResourceIds.messagesEmptyBackground));
      messageButton.setOnClickListener(new View.OnClickListener() {
         public void onClick(View v) {
            ReplayScreen.this.onUserTap();
            final ChatScreen dPage = new ChatScreen(ReplayScreen.this.activity, true);
            dPage.setPeerId(ReplayScreen.this.replayPlayer.getGame().featureId);
            ReplayScreen.this.dialogOpen = true;
            ReplayScreen.this.hasNewMessages = false;
            ReplayScreen.this.activity.runOnUiThread(new Runnable() {
               public void run() {
                  ReplayScreen.this.activity.pushScreen(dPage);
                  dPage.setFooterVisibility(0, true);
               }
            });
         }
      });
   }

   /**
    * Halves the frame delay down to 16 and then wraps back to 512, giving speeds 1x, 2x, 4x, 8x,
    * 16x, 32x, then 1x again.
    */
   private void setupZoomButton() {
      this.activity.findViewById(ResourceIds2.speedButton).setOnClickListener(new View.OnClickListener() {
         public void onClick(View v) {
            if (ReplayScreen.this.zoom > 16) {
               ReplayScreen.this.zoom /= 2;
            } else {
               ReplayScreen.this.zoom = 512;
            }

            ReplayScreen.this.updateZoomLabel();
            ReplayScreen.this.replayController.setFrameDelay(ReplayScreen.this.zoom);
         }
      });
   }

   /**
    * Reloads the replay from the start without the full reset, then plays it up to one round
    * before the current one; for example, at turn 5 it replays to turn 4. The restart runs between
    * acquireBusyCleanup and releaseBusy, so the redraws and score updates it triggers are skipped
    * until play takes over.
    */
   private void setupPrevRoundButton() {
      this.activity.findViewById(ResourceIds2.prevRoundButton).setOnClickListener(new View.OnClickListener() {
         public void onClick(View v) {
            synchronized(ReplayScreen.this.pauseLock) {
               AppState.logIfEnabled("Strategium", "Prev round button pressed", DisplayMode.Replay);
               if (!ReplayScreen.this.replayController.isBusy()) {
                  ReplayScreen.this.onUserTap();
                  int round = ReplayScreen.this.replayPlayer.getTurnIndex();
                  ReplayScreen.this.replayController.acquireBusyCleanup();
                  ReplayScreen.this.restartReplay(false);
                  ReplayScreen.this.replayController.releaseBusy();
                  ReplayScreen.this.replayController.play(round - 1);
                  AppState.logIfEnabled("Strategium", "Prev round button processed", DisplayMode.Replay);
               }
            }
         }
      });
   }

   /**
    * Pauses playback and restarts with a full reset of scores, status and armies.
    */
   private void setupRestartButton() {
      this.activity.findViewById(ResourceIds2.restartButton).setOnClickListener(new View.OnClickListener() {
         public void onClick(View v) {
            ReplayScreen.this.onUserTap();
            ReplayScreen.this.restartReplay(true);
         }
      });
   }

   /**
    * At first the button only pauses; showPlayButton and resumeReplay then switch its listener
    * between resume and pause.
    */
   private void setupResumeListener() {
      this.playPauseButton = this.activity.findViewById(ResourceIds2.playPauseButton);
      this.playPauseButton.setOnClickListener(new View.OnClickListener() {
         public void onClick(View v) {
            ReplayScreen.this.onUserTap();
         }
      });
   }

   /**
    * A missing controller counts as paused.
    */
   private boolean isPaused() {
      return this.replayController == null || this.replayController.getState() == ReplayController.PlayState.Paused;
   }

   /**
    * Every control tap goes through here; it stops running playback and, in both cases, shows the
    * play button.
    */
   private void onUserTap() {
      if (!this.isPaused()) {
         AppState.logIfEnabled("Strategium", "pauseReplay", DisplayMode.Replay);
         this.getController().stopPlayback();
         this.showPlayButton();
      } else {
         this.showPlayButton();
      }

   }

   /**
    * On the UI thread, switches the button to the play background and makes its click call
    * resumeReplay. Exceptions, for example from a button not yet looked up, are printed and
    * ignored.
    */
   void showPlayButton() {
      this.activity.runOnUiThread(new Runnable() {
         public void run() {
            try {
               ReplayScreen.this.playPauseButton.setBackgroundResource(ResourceIds.playButtonBackground);
               ReplayScreen.this.playPauseButton.setOnClickListener(new View.OnClickListener() {
                  public void onClick(View v) {
                     ReplayScreen.this.resumeReplay();
                  }
               });
            } catch (Exception ex) {
               ex.printStackTrace();
            }

         }
      });
   }

   /**
    * Writes the speed as 512 divided by the delay; for example, a delay of 128 shows "4.0x", and
    * normal speed shows no label. A redraw is requested only when the controller is not busy.
    */
   private void updateZoomLabel() {
      if (this.overlay != null) {
         // The info text stands at the anchor's cell.
         this.infoText.reset();
         this.infoText.createUnit(this.overlay.getColumn(), this.overlay.getRow(), 0);
      }

      if (this.zoom != 512) {
         this.speedLabel.setText("" + (float)512 / (float)this.zoom + "x");
      } else {
         this.speedLabel.setText("");
      }

      if (!this.replayController.isBusy()) {
         this.requestRedraw();
      }

   }

   private void initViews() {
      this.setupZoomButton();
      this.setupPlayButton();
      this.setupResumeListener();
      this.setupPrevRoundButton();
      this.setupRestartButton();
      this.setupMenuButton();
      this.setupMessageButton();
      this.setupRetryButton();
   }

   public void refreshTurn(boolean cnt) {
   }

   /**
    * Clears the highlighted cells; the replay's cursor marker stays.
    */
   public void clearHighlights() {
      this.renderer.clearHighlights();
   }

   /**
    * A finger went down. The replay board takes no selection, so only the tap, drag and pinch that
    * follow act on it.
    */
   public void onPress(float x, float y) {
   }

   /**
    * Reuses the info sprite while the renderer still holds it and builds a new one otherwise, for
    * example after the renderer was recreated. In both cases an update of the player names is then
    * queued.
    */
   private void refreshOverlay() {
      if (this.infoText != null && this.renderer.containsRenderable(this.infoText)) {
         this.infoText.reset();
      } else {
         this.infoText = this.renderer.newAnimSprite(33987, 3, 0, true);
         this.infoText.setVisible(true);
         this.infoText.setTextColor(-1);
         this.infoText.setOutlineColor(0);
         this.infoText.setOffset(1, 1);
         this.infoText.setTextSize(10);
         this.infoText.setTextAlign(Paint.Align.LEFT);
         this.infoText.setPadding(16);
         this.infoText.setShapeFactory(new RectShapeFactory(128.0F, -128.0F, true, this.infoText.getMatrix(), this.renderer.getUiMapper()));
         this.infoText.setBackgroundColor(-35205);
         this.infoText.setAlpha(55);
         this.infoText.getPaint().setTypeface(this.renderer.getHealthDrawer().getPaint().getTypeface());
         this.renderer.addRenderable(this.infoText);
      }

      this.postScoreUpdate();
   }

   /**
    * Writes the names of armies 0 and 1, with crossed colours: the first name uses
    * ALT_PLAYER_COLORS[1] and the second uses [0].
    */
   private void updateScores() {
      LayerGroup units = this.getUnits();
      if (units != null) {
         ArmyState army = (ArmyState)units.getChild(0);
         TextView cnt = (TextView)this.activity.findViewById(ResourceIds2.firstPlayerName);
         if (cnt != null) {
            cnt.setText(army.getLabel());
            cnt.setTextColor(GameScreen.ALT_PLAYER_COLORS[1]);
            army = (ArmyState)units.getChild(1);
            cnt = (TextView)this.activity.findViewById(ResourceIds2.secondPlayerName);
            cnt.setText(army.getLabel());
            cnt.setTextColor(GameScreen.ALT_PLAYER_COLORS[0]);
         }
      }

   }

   /**
    * Skipped while the controller is busy; otherwise it shows v in the colour at index.
    */
   public void showStatus(final int v, final int index) {
      if (!this.replayController.isBusy()) {
         this.activity.runOnUiThread(new Runnable() {
            public void run() {
               TextView cnt = (TextView)ReplayScreen.this.activity.findViewById(ResourceIds2.statusText);
               if (cnt != null) {
                  cnt.setText(Integer.toString(v));
                  cnt.setTextColor(GameScreen.ALT_PLAYER_COLORS[index]);
               }

            }
         });
      }
   }

   private void updatePlayerScore(int index) {
      if (!this.replayController.isBusy()) {
         // Index 0 writes the first score view and index 1 the second; each shows that army's
         // energy.
         int[] ids = new int[]{ResourceIds2.firstPlayerScore, ResourceIds2.secondPlayerScore};
         TextView cnt = (TextView)this.activity.findViewById(ids[index]);
         if (cnt != null) {
            ArmyState army = (ArmyState)this.getUnits().getChild(index);
            cnt.setText(Integer.toString(army.getEnergy()));
            cnt.setTextColor(GameScreen.ALT_PLAYER_COLORS[index]);
         }

      }
   }

   /**
    * Does nothing until a controller exists or while it is busy, and queues the per-army updates
    * on the UI thread.
    */
   void updatePlayerScores() {
      if (this.replayController != null && !this.getController().isBusy()) {
         this.activity.runOnUiThread(new Runnable() {
            public void run() {
               LayerGroup units = ReplayScreen.this.getUnits();
               int cnt = units.size();

               for(int i = 0; i < cnt; ++i) {
                  ReplayScreen.this.updatePlayerScore(i);
               }

            }
         });
      }

   }

   /**
    * The winner banner is shown only when the player reports a winner.
    */
   void showMessage() {
      final PlayerListItem player = this.replayPlayer.getWinner();
      if (player != null) {
         this.activity.runOnUiThread(new Runnable() {
            public void run() {
               TextView cnt = (TextView)ReplayScreen.this.activity.findViewById(ResourceIds2.winnerText);
               if (cnt != null) {
                  cnt.setText(ReplayScreen.this.activity.getString(GameResourceIds.opponentWon, new Object[]{player.name}));
                  cnt.setVisibility(View.VISIBLE);
               }

            }
         });
      }

   }

   private void postScoreUpdate() {
      this.activity.runOnUiThread(new Runnable() {
         public void run() {
            ReplayScreen.this.updateScores();
         }
      });
   }

   /**
    * A finished replay is restarted first, which sets it to Paused, so the paused branch below
    * then starts it. Otherwise it resumes only when paused and switches the button back to pause.
    */
   private void resumeReplay() {
      // A replay played to its end plays again from the start.
      if (this.replayController.getState() == ReplayController.PlayState.Finished) {
         this.restartReplay(true);
      }

      if (this.isPaused()) {
         AppState.logIfEnabled("Strategium", "resumeReplay", DisplayMode.Replay);
         if (this.playPauseButton != null) {
            this.playPauseButton.setBackgroundResource(ResourceIds.pauseButtonBackground);
            this.playPauseButton.setOnClickListener(new View.OnClickListener() {
               public void onClick(View v) {
                  ReplayScreen.this.onUserTap();
               }
            });
         }

         this.getController().resumePlayback();
      }

   }

   public void setFrame(int turnIndex) {
      this.frame = turnIndex;
   }

   public int getCurrentPlayerIndex() {
      return this.frame;
   }

   private void hideBanner() {
      this.activity.runOnUiThread(new Runnable() {
         public void run() {
            TextView cnt = (TextView)ReplayScreen.this.activity.findViewById(ResourceIds2.winnerText);
            if (cnt != null) {
               // INVISIBLE hides the banner but keeps its space.
               cnt.setVisibility(View.INVISIBLE);
            }

         }
      });
   }

   /**
    * After the base spawn, the pattern layers are rebuilt so the new unit is drawn.
    */
   public void spawnUnit(byte choice, byte money) {
      super.spawnUnit(choice, money);
      this.updatePatternLayers();
   }

   public void zoom(float scale) {
      this.zoom(scale, true);
   }

   /**
    * When save is false the view is scaled without a redraw, leaving the next frame to show it.
    */
   public void zoom(float scale, boolean save) {
      this.renderer.scaleView(scale);
      if (save) {
         this.requestRedraw();
      }

   }

   /**
    * The growth and radiation actions are added after the base ones, so dispatchEvent offers each
    * event to them last.
    */
   protected void initModificators() {
      super.initModificators();
      this.modificators.add(new GrowthAction(this));
      this.modificators.add(new RadiationRule(this));
   }

   // Lets each modificator try the event in turn; the default one handles it if none advanced the index.
   int dispatchEvent(ArrayList events, int index, int playerId) {
      ArmyState army = (ArmyState)this.renderer.getArmies().getChild(playerId);
      int result = index;

      for(int i = 0; i < this.modificators.size(); ++i) {
         BaseAction mod = (BaseAction)this.modificators.get(i);
         // An unchanged index means this action declined. For example, at index 4, if the first
         // action returns 4 and the second returns 6, the loop stops and 6 is returned.
         result = mod.replayAction(events, index, army);
         if (result != index) {
            break;
         }
      }

      if (result == index) {
         result = this.defaultModificator.replayAction(events, index, army);
      }

      return result;
   }

   /**
    * Uses the same queue as postPending, so a jump runs in order with the other queued tasks.
    */
   public void queueRoundJump(final int round) {
      // Deferred until the next onFrameDone call.
      this.pendingTasks.add(new Runnable() {
         public void run() {
            ReplayScreen.this.replayController.fastForward(round, true);
         }
      });
   }

   // Reloads the replay from its start and clears the board state.
   public void restartReplay(boolean fullReset) {
      ReplayLoader.loadReplay(this.screenData, this.replayPlayer, this);
      // The controller is paused before the renderer state is cleared, so the cleared board is not
      // redrawn by a running playback.
      this.replayController.setState(ReplayController.PlayState.Paused);
      this.getRenderer().resetState();
      this.replayController.setActivePlayer((ArmyState)this.getUnits().getChild(0));
      if (fullReset) {
         this.updatePlayerScores();
         this.showStatus(1, 1);
         this.resetPlayers();
      }

      // The first army's player id becomes the override and the frame goes back to 0, so playback
      // starts again with player 0.
      this.setOverride(((ArmyState)this.getUnits().getChild(0)).getPlayerId());
      this.setFrame(0);
      // Clears every board layer: player views, highlights, selection, tiles, icons and site
      // markers. The winner banner is then hidden.
      this.resetPlayerViews();
      this.getRenderer().clearHighlights();
      this.getRenderer().clearSelection();
      this.getRenderer().getHighlightLayer().reset();
      this.getRenderer().fillMapTiles();
      this.getRenderer().getIconLayer().reset();
      this.getRenderer().getSiteMarkerLayer().reset();
      this.hideBanner();
   }

   public MapData getMapData() {
      return this.renderer.getMapData();
   }

   public void panBy(float dx, float dy, boolean save) {
      this.renderer.moveViewport(dx, dy);
      if (save) {
         this.requestRedraw();
      }

   }

   /**
    * Divides the drag by 80 times the total pinch scale; for example, a 160-pixel drag at scale 2
    * pans by 1 unit, so zooming in slows panning.
    */
   public void onScroll(float x, float y, float dx, float dy) {
      this.panBy((float)((double)dx / (80.0D * (double)this.gestureListener.getTotalScale())), (float)((double)dy / (80.0D * (double)this.gestureListener.getTotalScale())), true);
   }

   /**
    * No frame is requested while the controller is busy. Exceptions, for example from a GL view
    * not yet created, are printed and ignored.
    */
   public void requestRedraw() {
      if (!this.replayController.isBusy()) {
         try {
            this.glView.requestRender();
         } catch (Exception ex) {
            ex.printStackTrace();
         }
      }

   }

   /**
    * The replay board has no selectable objects.
    */
   public GameObject findObjectAt(float x, float y) {
      return null;
   }

   public MainActivity getActivity() {
      return this.activity;
   }

   public MapOverlay getGameState() {
      return this.renderer.getOverlay();
   }
}
