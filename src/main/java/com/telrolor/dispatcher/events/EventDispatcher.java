package com.telrolor.dispatcher.events;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Delivers events synchronously, on the caller's thread, to the listeners added for the event's
 * type, in the order they were added. A listener may remove itself or dispose the dispatcher while
 * an event is being delivered.
 */
public class EventDispatcher {

	private HashMap<String, ArrayList<EventListener>> listeners = new HashMap<String, ArrayList<EventListener>>();

	/**
	 * Adding the same listener for the same type again has no effect.
	 */
	public void addListener(String type, EventListener listener) {
		ArrayList<EventListener> list = listeners.get(type);
		if (list == null) {
			list = new ArrayList<EventListener>();
			listeners.put(type, list);
		}
		if (!list.contains(listener)) {
			list.add(listener);
		}
	}

	/**
	 * Removing a listener that was never added, or null, does nothing.
	 */
	public void removeListener(String type, EventListener listener) {
		ArrayList<EventListener> list = listeners.get(type);
		if (list != null) {
			list.remove(listener);
			if (list.isEmpty()) {
				listeners.remove(type);
			}
		}
	}

	public void dispatchEvent(Event event) {
		ArrayList<EventListener> list = listeners.get(event.getType());
		if (list == null) {
			return;
		}
		// A copy, so listeners can change the registrations while this loop runs.
		for (EventListener listener : new ArrayList<EventListener>(list)) {
			listener.onEvent(event);
		}
	}

	/**
	 * Removes every listener. The dispatcher stays usable, so calling this twice is harmless.
	 */
	public void dispose() {
		listeners.clear();
	}
}
