/*
 * Contract for task parameters: each one supplies an event string.
 */
package uk.org.branevan.epilepsyaction.model.vo;

public interface EAVOTaskParams {
	public String getEvent();
}
