package app.api;

/**
 * Receives a value sent by another component.
 * 
 */
public interface Sink {
	/**
	 * Implementations here cast data to one fixed type and throw on any other.
	 */
	void accept(Object data);
}
