package com.telrolor.dispatcher.events;

public interface EventListener {
	void onEvent(Event event);
}
