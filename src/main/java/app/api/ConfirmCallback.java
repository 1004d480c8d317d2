/*
 * Receives the Boolean answer from the confirmation dialog and writes it to the owning screen's
 * confirmed flag; a yes also ends the turn with the owner's callback.
 */
package app.api;

class ConfirmCallback implements Sink {
	ConfirmCallback(ConfirmRunnable owner) {
		this.owner = owner;
	}

	final ConfirmRunnable owner;

	@Override
	public void accept(Object v) {
		handleConfirm((Boolean) v);
	}

	public void handleConfirm(Boolean answer) {
		if (answer) {
			owner.screen.confirmed = true;
			owner.screen.endTurn(owner.callback, false);
		} else
			owner.screen.confirmed = false;

	}
}
