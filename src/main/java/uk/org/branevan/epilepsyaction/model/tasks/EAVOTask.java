/*
 * Common contract for the app's data tasks: they expose their parameters and a completion event
 * name, manage event listeners, and release resources through destroy.
 */
package uk.org.branevan.epilepsyaction.model.tasks;

import com.telrolor.dispatcher.events.EventListener;

import uk.org.branevan.epilepsyaction.model.vo.EAVOTaskParams;

public interface EAVOTask {

    EAVOTaskParams getParams();
    
    String getEventName();

    void addListener(String type, EventListener listener);

    void removeListener(String type, EventListener listener);

    void destroy();
}
