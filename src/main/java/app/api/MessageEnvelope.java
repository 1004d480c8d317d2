/*
 * Plain holder for a request: a JSON payload, the sink to call back, and the ServerRequest whose
 * activity ShowSettingsHandler reads.
 */
package app.api;

import org.json.JSONObject;

public class MessageEnvelope
{
	public JSONObject payload;
	public Sink callback;
	public ServerRequest target;
}
