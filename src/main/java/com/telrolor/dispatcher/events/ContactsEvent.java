package com.telrolor.dispatcher.events;

public class ContactsEvent extends SimpleEvent {
	
	public String[] contacts;

	/**
	 * Constructor
	 * 
	 * @param type
	 *            The type of event.
	 * @param contacts
	 *            The contacts carried by the event
	 */
	public ContactsEvent(String type, String[] contacts) {
		super(type);
		// Stored as given, not copied, so the caller's later changes show through.
		this.contacts = contacts;
	}
}
