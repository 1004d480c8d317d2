/*
 * Lets a unit release one of the units it carries (its sub-units) onto its own cell. execute adds
 * a menu entry, and tryActivate then builds an overlay sprite that places one card per carried
 * unit around the carrier. renderCards draws that sprite's texture as a grid of 128-pixel tiles,
 * four per row. Tapping a card records a kind 8, endX 5 order that holds the card's list index in
 * endY, spawns the unit with spawnCard and installs an UndoAction for that slot. replayAction
 * applies the same order by removing the sub-unit at that index and spawning it.
 */
package app.combat;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import java.util.ArrayList;

import app.api.ArmyState;
import app.api.BitmapPool;
import app.api.BoardView;
import app.api.EditableGame;
import app.api.GameObject;
import app.api.GameRenderer;
import app.api.GameResourceIds;
import app.api.GameScreen;
import app.api.MovableUnit;
import app.api.OrbitPlacer;
import app.api.ResourceIds;
import app.api.ScaleFactory;
import app.api.UnitInstance;
import app.api.UnitOrder;
import app.api.UnitStats;
import app.screens.GameBoard;
import app.ui.DialogUtils;

public class CardOutAction extends BaseAction {

	/**
	 * Non-null while the card picker is shown. tryActivate uses it to choose between opening and
	 * cancelling, and clearAnimation releases it and sets it back to null.
	 */
	private BoardView overlay;

	public CardOutAction(GameBoard game) {
		super(game);
	}

	/**
	 * Copies rows src_rc.top through src_rc.bottom inclusive, each width() + 1 pixels wide. dstY moves
	 * down one row per source row.
	 */
	private void copyRegion(Bitmap src, Bitmap dst, Rect src_rc, int dstX, int dstY) {
		// For the 0..127 tile rects built in renderCards this is 128 pixels, exactly one tile row.
		int[] pixels = new int[src_rc.width() + 1];
		for (int y = src_rc.top; y <= src_rc.bottom; y++) {
			src.getPixels(pixels, 0, pixels.length, src_rc.left, y, pixels.length, 1);
			dst.setPixels(pixels, 0, pixels.length, dstX, dstY++, pixels.length, 1);
		}
	}

	/**
	 * The 512 by 512 target holds 16 tiles of 128 pixels, four per row.
	 */
	private Bitmap renderCards(ArrayList<UnitInstance> cards) {
		Bitmap bitmap = BitmapPool.obtain(512, 512);
		int index = game.getCurrentPlayerIndex();
		ArmyState army = (ArmyState)game.getUnits().getChild(index);
		ArrayList<Integer> resources = army.getImages();
		boolean cardImages = true;
		ArrayList<Bitmap> images = GameScreen.loadBitmaps(game.getActivity(), resources, cardImages);
		Canvas canvas = BitmapPool.getScratchCanvas();
		// The scratch canvas is shared, so it stays locked while its target bitmap is swapped and
		// drawn on.
		synchronized(canvas) {
			canvas.setBitmap(bitmap);
			new Paint();
			int pos = 0;
			for (UnitInstance unit: cards) {
				// The type picks the source sheet (type / 16) and a tile on that sheet's 4 by 4
				// grid. Type 37, for example, gives sheet 2, tile column 1 and row 1, so the
				// source rect starts at (128, 128).
				int spriteOrd = unit.type / 16;
				int cellX = unit.type % 16 % 4;
				int cellY = unit.type % 16 / 4;
				int px = cellX * 128;
				int py = cellY * 128;
				// The destination follows the card's place in the list: the sixth card (pos 5)
				// lands at (128, 128).
				int x = pos % 4 * 128;
				int y = pos / 4 * 128;
				Rect src_rc = new Rect(px, py, px + 127, py + 127);
				new Rect(x, y, x + 127, y + 127);
				Bitmap src = images.get(spriteOrd);
				copyRegion(src, bitmap, src_rc, x, y);
				String label = Integer.toString(unit.health);
				// Health is drawn centred near the bottom of the tile; the effects count is drawn
				// near the left edge, and only when it is positive.
				DialogUtils.drawOutlinedText(canvas, label, x + 64, y + 110, 18, Typeface.DEFAULT_BOLD, Color.WHITE,
					Paint.Align.CENTER, true, 0xFF171517, false, 0);
				int effects = unit.getEffects();
				if (effects > 0) {
					label = Integer.toString(effects);
					DialogUtils.drawOutlinedText(canvas, label, x + 18, y + 80, 18, Typeface.DEFAULT, Color.WHITE,
						Paint.Align.CENTER, true, 0xFF171517, false, 0);
				}
				pos++;
			}
		}
		return bitmap;
	}

	@Override
	public void execute(int manhattanDistance, int targetX, int targetY, int targetIndex) {
		// The work is deferred to the menu item. When the item is chosen it makes this action the
		// current modificator, opens or cancels the picker for the selected unit, and ends the
		// action.
		Runnable mediator = new Runnable() {
			@Override
			public void run() {
				game.setModificator(CardOutAction.this);
				MovableUnit unit = game.getSelectedUnit();
				tryActivate(unit, null, null, null);
				game.endAction();
			}
		};
		game.getTurnTimer().addItem(getTitle(), mediator);
	}

	@Override
	public boolean tryActivate(final MovableUnit unit, GameObject target, MovableUnit opponent, MovableUnit furthest) {
		// Refuses when the game rejects the "getOut" command or when an opponent is given.
		if (!game.acceptsCommand("getOut")) {
			return false;
		}
		if (opponent != null) {
			return false;
		}
		// The first call opens the picker; a call while the overlay exists cancels the modificator
		// instead.
		if (overlay == null) {
			ArrayList<UnitInstance> cards = unit.state.getSubUnits();
			GameRenderer renderer = game.getRenderer();
			int style = 0;
			overlay = renderer.newUnitSprite(0x84C3, 3, style, false);
			ScaleFactory factory = new ScaleFactory(1f, 1f, game.getActivity(), renderer.getCameraMapper(), overlay.getMatrix());
			OrbitPlacer placer = new OrbitPlacer(factory, overlay);
			placer.setRadius(1f);
			placer.setAngle(2.6179938779914944);
			overlay.setSelectedType(ResourceIds.resLowerZ);
			overlay.setShapeFactory(placer);
			overlay.setAtlasGrid(4, 4);
			overlay.getMatrix().copyMatrixFrom(renderer.getMapDrawer().getMatrix());
			renderer.addRenderable(overlay);
			((GameScreen)game).addOverlay(overlay);
			Bitmap atlas = renderCards(cards);
			overlay.setBitmap(atlas);
			int pos = 0;
			for (final UnitInstance card: cards) {
				// The list position is captured on each pass, so the tap handler and the
				// UndoAction both refer to this card's slot.
				final int slot = pos;
				overlay.placeBuilding(unit.column, unit.row, pos, new Runnable() {
					private int index = slot;
					@Override
					public void run() {
						if (game instanceof EditableGame) {
							((EditableGame)game).savePosition();
						}
						int playerIndex = game.getCurrentPlayerIndex();
						ArmyState board = (ArmyState)game.getUnits().getChild(playerIndex);
						// The order carries the carrier's cell and the card index; replayAction
						// and BaseAction.completeMove read these same fields.
						UnitOrder event = new UnitOrder();
						GameObject selected = unit;
						event.targetX = (byte)selected.column;
						event.targetY = (byte)selected.row;
						event.kind = 8;
						event.endX = 5;
						event.endY = (byte)index;
						game.onPlaceSet(event);
						// Arrow -1 is passed here, while replay passes 0. clearAnimation then
						// removes the picker before the move is reported to the game.
						MovableUnit moved = spawnCard(board, unit, card, -1);
						clearAnimation();
						game.onCellMoved(moved, null, board.getRace(), card.type);
						// The UndoAction keeps the carrier and the slot, so its reset can remove
						// that entry from the carrier's sub-unit list.
						game.setModificator(new UndoAction(game, unit, slot));
						game.endAction();
					}
				});
				pos++;
			}
		} else {
			game.cancelModificator();
		}
		return true;
	}

	@Override
	public void clearAnimation() {
		// Tears down only the picker; unlike the base version, it does not touch the turn menu.
		if (overlay != null) {
			GameRenderer renderer = game.getRenderer();
			renderer.removeRenderable(overlay);
			((GameScreen)game).removeOverlay(overlay);
			overlay.releaseGl();
			overlay.reset();
			overlay = null;
		}
	}

	@Override
	public void reset() {
		clearAnimation();
	}

	@Override
	public int getPower(MovableUnit unit) {
		return unit.state.getStats().hp;
	}

	@Override
	public boolean canActivate(MovableUnit selected) {
		// Needs a positive ammoCount, at least one carried unit, multi-select allowed and no move
		// pending.
		if (selected == null) { return false; }
		int slots = selected.state.getStats().ammoCount;
		if (slots <= 0) { return false; }
		ArrayList<UnitInstance> cards = selected.state.subUnits;
		return cards != null && cards.size() > 0 && game.allowsMultiSelect() && !game.isMovePending();
	}

	@Override
	public int replayAction(ArrayList<UnitOrder> events, int pos, ArmyState army) {
		UnitOrder event = events.get(pos);
		// Only a kind 8 order with endX 5 is consumed; any other event returns pos unchanged.
		if (event.kind == 8 && event.endX == 5) {
			int subtype = event.endY;
			MovableUnit unit = (MovableUnit)army.hitTestUnit(event.targetX, event.targetY, null);
			// endY indexes the carrier's sub-units. The entry is taken out of the list before the
			// unit is spawned, so the index must be valid.
			UnitInstance instance = (UnitInstance)unit.state.subUnits.get(subtype);
			unit.state.subUnits.remove(subtype);
			game.getRenderer().clearHighlights();
			spawnCard(army, unit, instance, 0);
			pos++;
		}
		return pos;
	}

	/**
	 * Creates a unit of the card's type on the carrier's cell and copies the card's health,
	 * cooldown, slot, tag and effects level into it. The new unit gets one move, the board's race
	 * and owner, and the spawned flag. Its bonus fields are then zeroed on the stats returned by
	 * cloneStats.
	 */
	public MovableUnit spawnCard(ArmyState board, MovableUnit src, UnitInstance card, int arrow) {
		MovableUnit unit = (MovableUnit)board.addUnit(src.column, src.row, card.type, arrow);
		unit.state.health = card.health;
		unit.state.cooldown = card.cooldown;
		unit.state.movesLeft = 1;
		unit.state.race = board.getRace();
		unit.state.owner = board.getPlayerId();
		unit.state.spawned = true;
		unit.state.setLevel(card.getEffects());
		unit.state.slot = card.slot;
		unit.state.tag = card.tag;
		UnitStats stats = unit.state.cloneStats();
		stats.counterBonus = 0;
		stats.armorBonus = 0;
		stats.attackBonus = 0;
		stats.shotsFired = 0;
		stats.shieldBonus = 0;
		return unit;
	}

	public String getTitle() {
		return game.getActivity().getString(GameResourceIds.cardOut);
	}

}
