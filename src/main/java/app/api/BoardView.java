/*
 * A game-board layer that places callback shapes at grid cells and blinks a touched shape before
 * running that shape's callback. onTouch maps the point and hit-tests under a lock, then queues a
 * timed trigger on the controller's animator. A selected type id drives a texture that
 * prepareTexture loads lazily. drawTransformed uses that texture to draw an indicator rectangle at
 * the last placed cell before the normal board draw. pendingRefresh and resourceId carry the
 * texture state between setSelectedType, prepareTexture, update and releaseGl.
 */
package app.api;

import android.content.Context;
import android.graphics.PointF;

import java.util.ArrayList;

import app.ui.TimedTrigger;

public class BoardView
		extends GameBoard
		implements PointFilter {
	private ArrayList overlays;
	private int resourceId;
	/**
	 * True once a texture for selectedType has been loaded into resourceId; false makes the next
	 * prepareTexture load it again.
	 */
	private boolean pendingRefresh;
	private Context context;
	/**
	 * Reused by every onTouch call for the mapped point, which is one reason the mapping runs
	 * under lock.
	 */
	private PointF tmpPoint = new PointF();
	private PointMapper input;
	private RectShapeFactory indicator;
	private float[] rgba = new float[4];
	private Controller listener;
	private int selectedType;
	private Object lock = new Object();

	private int cursorX, cursorY;

	public BoardView(Context context,
			GameRenderer renderer,
			int vSize,
			int hSize,
			int offset,
			PointMapper mapper,
			Controller controller) {
		super(context, renderer, vSize, hSize, offset);
		overlays = new ArrayList();
		this.context = context;
		this.input = mapper;
		// the layer is screen-fixed exactly when it is placed through the UI mapper
		setMapper(mapper);
		this.listener = controller;
	}

	/**
	 * Releases the loaded texture only when one is marked loaded and has a nonzero id, then zeroes
	 * both so it is not released twice.
	 */
	private void clearPending() {
		if (pendingRefresh && resourceId != 0) {
			GameScreen.releaseTexture(resourceId);
			resourceId = 0;
			pendingRefresh = false;
		}
	}

	public GameObject placeBuilding(int column, int row, int layer, Runnable op) {
		// Requires createUnit to yield a CallbackShape for this layer, or the cast throws
		// ClassCastException.
		CallbackShape next = (CallbackShape) createUnit(column, row, layer);
		next.setCallback(op);
		// The last placed cell is where drawTransformed puts the indicator.
		cursorX = column;
		cursorY = row;
		return next;
	}

	public int getCursorX() {
		return cursorX;
	}

	@Override
	public boolean onTouch(float x, float y) {
		final CallbackShape next;
		synchronized (lock) {
			// Converts the touch point into layer coordinates through the current model matrix
			// before hit-testing.
			input.mapPointInto(x, y, getModelMatrix(), tmpPoint);
			next = (CallbackShape) hitTest(tmpPoint.x, tmpPoint.y);
			if (next != null) {
				// The original type id is captured so the finish step can restore it after the
				// blink shows type id + 1.
				final int layer = next.getTypeId();
				TimedTrigger task = new TimedTrigger();
				task.setOnNotStarted(new Runnable() {
					@Override
					public void run() {
						next.setTypeId(layer + 1);
						setVisible(true);
						listener.requestRedraw();
					}
				});
				task.setDuration(100); // short blink
				task.setOnFinished(new Runnable() {
					@Override
					public void run() {
						next.setTypeId(layer);
						setVisible(true);
						listener.requestRedraw();
						// The callback runs only after the shape is restored, so it sees the
						// original type id.
						next.runCallback();
					}
				});
				// hand the task to the controller to run it
				listener.getAnimator().add(task);
			}
		}
		// Reports whether any shape was under the point; a miss queues no task.
		return next != null;
	}

	public int getCursorY() {
		return cursorY;
	}

	public void setSelectedType(int type) {
		// Selecting the same type again does nothing, so the current texture and indicator are
		// kept.
		if (type != selectedType) {
			clearPending();
			selectedType = type;
			pendingRefresh = false; // trigger reload of texture on draw
			// A new indicator factory is built for each type change, bound to the current matrix
			// and input mapper.
			indicator = new RectShapeFactory(4, 4, false, getMatrix(), input);
			setVisible(true);
		}
	}

	@Override
	public void releaseGl() {
		// The board's own GL resources are released first, then the selected-type texture.
		super.releaseGl();
		clearPending();
	}

	@Override
	public void drawTransformed(float[] v, float[] p) {
		prepareTexture();
		// The indicator is drawn only when the board has objects and a selected-type texture is
		// loaded and bound.
		if (objectCount() > 0 && pendingRefresh && resourceId != 0) {
			getRenderer().bindTexture(getTextureUnit(), resourceId, getSampler());
			overlays.clear();
			float x = toWorldX(cursorX, cursorY);
			float y = toWorldY(cursorX, cursorY);

			int sx = getScaleX();
			int sy = getScaleY();
			// The texture is treated as a single atlas cell for the indicator, and the board's
			// grid scale is put back afterwards.
			setAtlasGrid(1, 1);
			GameObject ind = indicator.createShape(
					x - 0.8125f, y - 2.0859375f, 0, 0, 0);
			overlays.add(ind);
			getMatrix().draw(v, p, overlays, true, null, getDrawMode());
			setAtlasGrid(sx, sy);
		}
		super.drawTransformed(v, p);
		// Marking the layer visible again after each draw keeps it rebuilding on every frame while
		// the indicator is shown.
		if (objectCount() > 0 && pendingRefresh && resourceId != 0) {
			setVisible(true);
		}
	}

	@Override
	public void update() {
		super.update();
		// Clearing the flag without releasing makes the next prepareTexture load the selected
		// texture again.
		pendingRefresh = false;
	}

	@Override
	protected void prepareTexture() {
		super.prepareTexture();
		// A zero selectedType means no texture is loaded.
		if (selectedType != 0 && !pendingRefresh) {
			resourceId = GameScreen.loadTexture(context, selectedType);
			pendingRefresh = true;
		}
	}

}
