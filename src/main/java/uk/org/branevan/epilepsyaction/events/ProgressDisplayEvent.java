/*
 * An event for showing or dismissing a progress display, typed by DISPLAY or DISMISS. The
 * one-argument constructor leaves title and message null, so that form carries only the type.
 */
package uk.org.branevan.epilepsyaction.events;

import com.telrolor.dispatcher.events.SimpleEvent;

public class ProgressDisplayEvent extends SimpleEvent {
  public static String DISPLAY = "uk.org.branevan.epilepsyaction.events.ProgressDisplayEvent.display";
  public static String DISMISS = "uk.org.branevan.epilepsyaction.events.ProgressDisplayEvent.dismiss";
  
  public String title;
  public String message;

  public ProgressDisplayEvent(String type, String title, String message) {
    super(type);
    this.title = title;
    this.message = message;
  }
  
  
  public ProgressDisplayEvent(String type) {
    super(type);
  }
}
