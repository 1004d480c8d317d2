package app.api;

/**
 * The board as a touch target: a touch is a tap on the board screen at that screen point.
 */
public class BoardTouchTarget implements PointFilter {
    private final Controller board;

    public BoardTouchTarget(Controller board) {
        this.board = board;
    }

    @Override
    public boolean onTouch(float x, float y) {
        return board.onTap(x, y);
    }
}
