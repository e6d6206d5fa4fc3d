/*
 * Contract for a check that reports whether its held value passes.
 */
package uk.org.branevan.epilepsyaction.model.validation;

public interface Validator {

	public Boolean validate();
}
