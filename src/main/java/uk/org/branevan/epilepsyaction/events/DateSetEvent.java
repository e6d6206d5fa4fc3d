/*
 * An event that carries a Date along with its type string, for listeners to read.
 */
package uk.org.branevan.epilepsyaction.events;

import com.telrolor.dispatcher.events.SimpleEvent;

import java.util.Date;

public class DateSetEvent extends SimpleEvent {
  public Date date;
  
  public DateSetEvent(String type, Date date) {
    super(type);
    this.date = date;

  }

}
