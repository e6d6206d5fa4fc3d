/*
 * Checks EventDispatcher's delivery rules using listeners that append "name:type" to the shared
 * heard list, so each test compares one string holding every call in order. JUnit builds a new
 * instance for each test, so each test gets a new dispatcher and an empty list.
 */
package com.telrolor.dispatcher.events;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;

import org.junit.Test;

/**
 * The rules every task, screen and the navigation rely on.
 */
public class EventDispatcherTest {
	private final EventDispatcher dispatcher = new EventDispatcher();
	private final ArrayList<String> heard = new ArrayList<String>();

	private EventListener record(final String name) {
		return new EventListener() {
			@Override
			public void onEvent(Event event) {
				heard.add(name + ":" + event.getType());
			}
		};
	}

	@Test
	public void deliversInOrderOnlyToTheEventsTypeAndOnceForARepeatedAdd() {
		EventListener a = record("a");
		dispatcher.addListener("done", a);
		// Adding the same listener twice for one type must still call it only once.
		dispatcher.addListener("done", a);
		dispatcher.addListener("done", record("b"));
		dispatcher.addListener("other", record("c"));

		dispatcher.dispatchEvent(new SimpleEvent("done"));

		assertEquals("[a:done, b:done]", heard.toString());
	}

	@Test
	public void aListenerRemovingItselfOrDisposingMidDispatchLetsTheDispatchFinish() {
		dispatcher.addListener("done", new EventListener() {
			@Override
			public void onEvent(Event event) {
				// Removing itself and disposing during delivery must not stop "second" from being
				// called in this same dispatch. The later dispatch then reaches no one.
				dispatcher.removeListener("done", this);
				dispatcher.dispose();
				heard.add("first");
			}
		});
		dispatcher.addListener("done", record("second"));

		dispatcher.dispatchEvent(new SimpleEvent("done"));
		dispatcher.dispatchEvent(new SimpleEvent("done"));
		// Removing a null listener and disposing a second time must not throw.
		dispatcher.removeListener("done", null);
		dispatcher.dispose();

		assertEquals("[first, second:done]", heard.toString());
	}
}
