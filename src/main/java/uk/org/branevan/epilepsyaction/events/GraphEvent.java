/*
 * An event that passes an achartengine AbstractChart under its type string. It declares Event
 * directly as well as extending SimpleEvent.
 */
package uk.org.branevan.epilepsyaction.events;

import com.telrolor.dispatcher.events.Event;
import com.telrolor.dispatcher.events.SimpleEvent;

import org.achartengine.chart.AbstractChart;

public class GraphEvent extends SimpleEvent implements Event {
  
  public AbstractChart chart;

  public GraphEvent(String type, AbstractChart chart) {
    super(type);
    this.chart = chart;
  }


}
