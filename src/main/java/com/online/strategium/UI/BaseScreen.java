package com.online.strategium.UI;

import android.app.Activity;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.Iterator;

import app.api.AppState;
import app.api.CallbackShape;
import app.api.DisplayMode;
import app.api.GameRenderer;
import app.api.GameScreen;
import app.api.Layer;
import app.api.MeshBatch;
import app.api.PointFilter;
import app.api.PointMapper;

/**
 * Base for game screens. Touches are hit-tested against buttons, and most Layer methods do
 * nothing.
 */
public abstract class BaseScreen implements Layer, PointFilter {

    /**
     * Maps screen touch points into model coordinates.
     */
    private PointMapper touchHandler;

    /**
     * A list of all the touch-able buttons on this screen
     */
    private ArrayList buttons = new ArrayList();

    /**
     * Actions on this screen that are pending
     */
    private ArrayList pendingActions = new ArrayList();

    private ArrayList queuedActions = new ArrayList();

    private PointF touchPoint = new PointF();

    private Activity activity;

    private GameScreen host;

    private MeshBatch renderer;

    private int mode;

    private boolean inputEnabled = true;

    /**
     * Base class for game screens.
     *
     * @param parent
     * @param host
     * @param renderer
     * @param touchHandler
     */
    public BaseScreen(Activity parent, GameScreen host,
                             GameRenderer renderer, PointMapper touchHandler) {
        this.host = host;

        // Only the renderer's mesh batch and mode are kept.
        this.renderer = renderer.createMatrixHolder();

        this.mode = renderer.getTextureLocation();

        this.touchHandler = touchHandler;

        this.activity = parent;

    }

    @Override
    public void moveBy(float x, float y){}

    @Override
    public boolean isEmpty()
    {
        // Always reports empty.
        return true;
    }


    @Override
    public boolean onTouch(float x, float y){

        // While input is disabled, every touch returns false without mapping the point.
        if (inputEnabled == false) return false;

        // Translate the touch point into the renderer's model coordinates
        this.getTouchHandler().mapPointInto(x, y, this.getRenderer().getModelMatrix(), touchPoint);

        if (this.buttons != null)
        {
            // The first button in list order that contains the point runs its callback, and later
            // buttons are not checked. Each entry must be a CallbackShape or the cast throws.
            for (Object btn : buttons)
            {

                CallbackShape btn1 = (CallbackShape) btn;

                if (btn1.hitTest(touchPoint.x, touchPoint.y))
                {

                    AppState.logIfEnabled("Strategium.Touch", "Button found", DisplayMode.Touch);

                    btn1.runCallback();

                    return true;
                }
            }
        }

        // False when no button contains the mapped point.
        return false;
    }

    @Override
    public void setVisible(boolean visible){}

    /**
     * Frees the mesh batch's GL buffers; subclasses free their textures too.
     */
    @Override
    public void releaseGl(){
        renderer.release();
    }

    @Override
    public void draw(float[] matrix){}

    /**
     * Order: pending actions are handled first, then both action lists are cleared, and only then
     * is the mesh batch released.
     */
    @Override
    public void reset(){
        invalidatePending();
        // Clear any pending queues or task lists
        drainPending();
        pendingActions.clear();
        queuedActions.clear();
        renderer.release();
    }

    @Override
    public synchronized void invalidatePending()
    {
        Iterator elements = pendingActions.iterator();

        // Pending actions are Runnables waiting for the GL thread; invalidated ones never run.
        while (elements.hasNext())
        {
            elements.next();
            elements.remove();
        }
    }

    @Override
    public synchronized void update(){
        if (pendingCount() > 0) {
            ((Runnable) pendingActions.remove(0)).run();
        }
    }

    public synchronized void drainPending()
    {
        while (pendingActions.size() > 0) {
            ((Runnable) pendingActions.remove(0)).run();
        }
    }

    protected Activity getActivity()
    {
        return this.activity;
    }

    protected MeshBatch getRenderer()
    {
        return renderer;
    }

    protected PointMapper getTouchHandler()
    {
        return touchHandler;
    }

    protected GameScreen getHost()
    {
        return host;
    }

    /**
     * Counts only pendingActions. queuedActions is not included.
     */
    public int pendingCount()
    {
        return pendingActions.size();
    }



}
