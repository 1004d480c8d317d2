package app.api;

/**
 * A board whose moves can be undone. Actions call savePosition right before they change the
 * position (a move, an attack, a heal, a unit out of its carrier), so undo can go back to it.
 */
public interface EditableGame {
    void savePosition();
}
