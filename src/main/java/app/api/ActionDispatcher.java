package app.api;

public class ActionDispatcher implements Sink {

	@Override
	public void accept(Object value) {
		// Throws ClassCastException unless the value is a MessageEnvelope.
		dispatch((MessageEnvelope) value);
	}

	/**
	 * Sends the failed request once more. Should that fail too, ShowSettingsHandler shows the notice
	 * and goes back to the games list.
	 */
	public void dispatch(MessageEnvelope e) {
		GameApi.sendRequest(e.target.withListener(new ShowSettingsHandler()), e.payload, e.callback);
	}

}
