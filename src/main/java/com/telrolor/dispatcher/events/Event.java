package com.telrolor.dispatcher.events;

/**
 * Something an EventDispatcher delivers. Listeners are chosen by getType().
 */
public interface Event {
	String getType();
}
