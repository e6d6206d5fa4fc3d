package com.telrolor.dispatcher.events;

public class SimpleEvent implements Event {

	private String type;

	/**
	 * Constructor
	 * 
	 * @param type
	 *            The type of event.
	 */
	public SimpleEvent(String type) {
		this.type = type;
	}

	@Override
	public String getType() {
		return type;
	}
}
