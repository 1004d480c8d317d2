/*
 * Handles a MessageEnvelope by showing a notice dialog on the target's activity and, once the
 * dialog answers, returning that activity to the CurrentGamesScreen.
 */
package app.api;

import app.screens.CurrentGamesScreen;
import app.screens.DialogHelper;
import com.online.strategium.MainActivity;

class ShowSettingsHandler implements Sink
{
	@Override
	public void accept(Object value)
	{
		handleRequest((MessageEnvelope) value);
	}

	public void handleRequest(MessageEnvelope request)
	{
		// Held final so the anonymous sink below can use it when the dialog answers, after this
		// method has returned.
		final MainActivity activity = request.target.getActivity();
		DialogHelper.showIntDialog(activity, Strings.noticeTitle, Strings.noticeMessage, new Sink()
		{
			@Override
			public void accept(Object value)
			{
				handleConfirm((Boolean) value);
			}

			public void handleConfirm(Boolean result)
			{
				// The Boolean result is not checked, so either answer pops back to
				// CurrentGamesScreen.
				activity.popToScreen(CurrentGamesScreen.class);
			}
		});
	}
}
