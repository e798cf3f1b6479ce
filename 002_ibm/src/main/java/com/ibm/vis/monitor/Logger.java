package com.ibm.vis.monitor;

/**
 * Routes log messages to the registered listeners.
 */
public interface Logger
{
	/**
	 * Name of the timestamp parameter that is always added to log entries.
	 */
	String TIMESTAMP_KEY="timestamp";

	/**
	 * Registers a listener for engine log messages.
	 * @param listener a listener to add
	 */
	Logger addListener(LogListener listener);

	/**
	 * Removes the listener if registered; removing an unknown listener is a no-op. Returns this
	 * logger for chaining.
	 */
	Logger removeListener(LogListener listener);

}
