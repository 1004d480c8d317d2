package app.api;

public class ActionDispatcher implements Sink {

	@Override
	public void accept(Object value) {
		// Throws ClassCastException unless the value is a MessageEnvelope.
		dispatch((MessageEnvelope) value);
	}

	public void dispatch(MessageEnvelope e) {
		GameApi.sendRequest(e.target.build(new Callback()), e.payload, e.callback);
	}

}
