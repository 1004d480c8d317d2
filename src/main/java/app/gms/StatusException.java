package app.gms;

import com.google.android.gms.common.api.Status;

public class StatusException extends Exception {
	protected final Status status;
	
	public StatusException(Status status) {
		// The message is getStatusCode(), then ": ", then getStatusMessage(), with an empty string when it is null.
		super(status.getStatusCode()+": "+(status.getStatusMessage() != null ? status.getStatusMessage() : ""));
		this.status = status;
	}
	
	public Status getStatus() {
		return status;
	}
}
