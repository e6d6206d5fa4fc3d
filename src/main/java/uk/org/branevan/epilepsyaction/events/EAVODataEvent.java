/*
 * An event that carries an ArrayList of EAVO records and an EAVOTask under a type string. The
 * constructor fills both public fields.
 */
package uk.org.branevan.epilepsyaction.events;

import com.telrolor.dispatcher.events.SimpleEvent;

import java.util.ArrayList;

import uk.org.branevan.epilepsyaction.model.tasks.EAVOTask;
import uk.org.branevan.epilepsyaction.model.vo.EAVO;

public class EAVODataEvent extends SimpleEvent {

  public ArrayList<EAVO> data;
  public EAVOTask task;
  
  public EAVODataEvent(String type, ArrayList<EAVO> data, EAVOTask task) {
    super(type);
    this.data = data;
    this.task = task;
  }

}
