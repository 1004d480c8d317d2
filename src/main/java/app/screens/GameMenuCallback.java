/*
 * Receives the id picked from a game's popup menu and forwards it to
 * GameListScreen.handleMenuAction, together with the listener's entry, activity, screen and
 * refresh action.
 */
package app.screens;

import app.api.Sink;

class GameMenuCallback implements Sink {
    final GameMenuClickListener outer;

    GameMenuCallback(GameMenuClickListener outer) {
        this.outer = outer;
    }

    @Override
    public void accept(Object o) {
        handleMenuChoice((Integer) o);
    }

    public void handleMenuChoice(Integer itemId) {
        int actionId = itemId.intValue();
        GameListScreen.handleMenuAction(actionId, this.outer.entry, this.outer.activity, this.outer.screen, this.outer.refreshAction);
    }
}
