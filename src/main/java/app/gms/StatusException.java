package app.gms;

import com.google.android.gms.common.api.Status;

public class StatusException extends Exception {
	protected final Status status;
	
	public StatusException(Status status) {
		// The message is g(), then ": ", then i(), with an empty string when i() is null.
		super(status.g()+": "+(status.i() != null ? status.i() : ""));
		this.status = status;
	}
	
	public Status getStatus() {
		return status;
	}
}
