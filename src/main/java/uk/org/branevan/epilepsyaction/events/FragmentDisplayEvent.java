/*
 * An event for displaying a fragment, typed by DISPLAY, that carries the fragment tag, a title id
 * and a back-stack flag. addToBackStack is a boxed Boolean, so it may be null.
 */
package uk.org.branevan.epilepsyaction.events;

import com.telrolor.dispatcher.events.SimpleEvent;

public class FragmentDisplayEvent extends SimpleEvent {
  public static String DISPLAY = "uk.org.branevan.epilepsyaction.events.FragmentDisplayEvent.display";
  
  public String tag;
  public int titleId;
  public Boolean addToBackStack;

  public FragmentDisplayEvent(String type, String tag, int titleId, Boolean addToBackStack) {
    super(type);
    this.tag = tag;
    this.titleId = titleId;
    this.addToBackStack = addToBackStack;
  }
}
