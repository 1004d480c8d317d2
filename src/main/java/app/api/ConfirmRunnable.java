/*
 * Builds the confirmation dialog's title, message and button labels from the screen's activity
 * resources and shows the dialog. The ConfirmCallback it passes keeps a reference back to this
 * runnable, so the answer reaches the same screen and sink.
 */
package app.api;

import app.screens.DialogHelper;

class ConfirmRunnable implements Runnable {
	final GameScreen screen;
	/**
	 * Number substituted into the confirmation message.
	 */
	final int count;
	final Sink callback;

	ConfirmRunnable(GameScreen screen, int count, Sink callback) {
		this.screen = screen;
		this.count = count;
		this.callback = callback;
	}

	@Override
	public void run() {

		String title = screen.getActivity().getString(Strings.confirmTitle);

		// With count 3 the message is the confirmMessage string formatted with 3; a count of zero
		// or less leaves the message empty.
		String message = count > 0 ? screen.getActivity().getString(Strings.confirmMessage, count) : "";

		String nextLabel = screen.getActivity().getString(Strings.nextLabel);
		String cancelLabel = screen.getActivity().getString(Strings.cancelLabel);

		DialogHelper.showColoredDialog(screen.getActivity(), title, message, nextLabel, cancelLabel, new ConfirmCallback(this));
	}
}
