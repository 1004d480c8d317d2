/*
 * A composite layer that forwards each layer call to its children in insertion order. Hit tests
 * return the first child's non-null result, so earlier children take priority. onTap reaches every
 * child and always reports -1. isEmpty is true only when no child holds anything, and a group with
 * no children counts as empty. Children are owned by the caller until clear, which resets them
 * before dropping them.
 */
package app.api;

import java.util.ArrayList;

public class LayerGroup implements SelectableLayer {
	/**
	 * Holds SelectableLayer instances in a raw list; each method casts on read.
	 */
	private ArrayList children = new ArrayList();

	public LayerGroup(SelectableLayer[] parts) {
		for (int i = 0; i < parts.length; i++) {
			children.add(parts[i]);
		}
	}

	@Override
	public void reset() {
		for (int i = 0, size = children.size(); i < size; i++) {
			((SelectableLayer) children.get(i)).reset();
		}
	}

	public void addChildren(SelectableLayer[] parts) {
		for (SelectableLayer part : parts) {
			children.add(part);
		}
	}

	@Override
	public void setVisible(boolean b) {
		for (int i = 0, size = children.size(); i < size; i++) {
			((SelectableLayer) children.get(i)).setVisible(b);
		}
	}

	@Override
	public void removeUnit(GameObject o) {
		for (int i = 0, size = children.size(); i < size; i++) {
			((SelectableLayer) children.get(i)).removeUnit(o);
		}
	}

	@Override
	public void draw(float[] matrix) {
		for (Object child : children) {
			((SelectableLayer) child).draw(matrix);
		}
	}

	@Override
	public void releaseGl() {
		for (Object child : children) {
			((Layer) child).releaseGl();
		}
	}

	@Override
	public void drawTransformed(float[] v, float[] p) {
		for (int i = 0, count = children.size(); i < count; i++) {
			SelectableLayer layer = (SelectableLayer) children
					.get(i);
			layer.drawTransformed(v, p);
		}
	}

	@Override
	public void invalidatePending() {
		for (int i = 0, size = children.size(); i < size; i++) {
			((SelectableLayer) children.get(i)).invalidatePending();
		}
	}

	@Override
	public void update() {
		for (int i = 0, size = children.size(); i < size; i++) {
			((SelectableLayer) children.get(i)).update();
		}
	}

	@Override
	public GameObject hitTest(float x, float y) {
		GameObject obj = null;

		for (int i = 0, size = children.size(); i < size; i++) {
			// The loop stops at the first child that returns a hit, so later children are not
			// queried.
			if (obj != null) break;
			obj = ((SelectableLayer) children.get(i)).hitTest(x, y);
		}

		return obj;
	}

	@Override
	public void moveBy(float dx, float dy) {
		for (int i = 0, size = children.size(); i < size; i++) {
			((SelectableLayer) children.get(i)).moveBy(dx, dy);
		}
	}

	@Override
	public void activate() {
		for (int i = 0, size = children.size(); i < size; i++) {
			((SelectableLayer) children.get(i)).activate();
		}
	}

	@Override
	public int onTap(int x, int y) {
		for (int i = 0, size = children.size(); i < size; i++) {
			((SelectableLayer) children.get(i)).onTap(x, y);
		}
		// The per-child removed indexes are discarded.
		return -1;
	}

	@Override
	public boolean isEmpty() {
		for (int i = 0, size = children.size(); i < size; i++) {
			if (!((SelectableLayer) children.get(i)).isEmpty()) {
				return false;
			}
		}
		// Also reached when the group has no children.
		return true;
	}

	@Override
	public GameObject hitTestUnit(float x, float y, MovableUnit ignore) {
		GameObject obj = null;

		for (int i = 0, size = children.size(); i < size; i++) {
			if (obj != null) break;
			obj = ((SelectableLayer) children.get(i)).hitTestUnit(x, y, ignore);
		}

		return obj;
	}

	public void clear() {
		clearChildren(true);
	}

	/**
	 * With cleanup false the children are only dropped, not reset, so the caller keeps them
	 * usable.
	 */
	public void clearChildren(boolean cleanup) {
		if (cleanup) {
			for (Object child : children) {
				((SelectableLayer) child).reset();
			}
		}
		children.clear();
	}

	/**
	 * An index outside 0..size()-1 throws IndexOutOfBoundsException.
	 */
	public SelectableLayer getChild(int index) {
		return (SelectableLayer) children.get(index);
	}

	public int size() {
		return children.size();
	}
}
