package app.api;

import app.screens.DialogHelper;

/**
 * Builds and shows the confirmation dialog. The answer goes to ConfirmCallback.
 */
class ConfirmRunnable implements Runnable {
	final GameScreen screen;
	final int count;
	final Sink callback;

	ConfirmRunnable(GameScreen screen, int count, Sink callback) {
		this.screen = screen;
		this.count = count;
		this.callback = callback;
	}

	@Override
	public void run() {

		String title = screen.activity.getString(Strings.confirmTitle);

		// A count of zero or less leaves the message empty instead of formatting the count into
		// it.
		String message = count > 0 ? screen.activity.getString(Strings.confirmMessage, count) : "";

		String nextLabel = screen.activity.getString(Strings.nextLabel);
		String cancelLabel = screen.activity.getString(Strings.cancelLabel);

		DialogHelper.showColoredDialog(screen.activity, title, message, nextLabel, cancelLabel, new ConfirmCallback(this));
	}
}
