/*
 * Checks an Integer against optional rules, skipping each rule left null.
 */
package uk.org.branevan.epilepsyaction.model.validation;

public class NumericValidator implements Validator {

	public Integer value;
	public Integer greaterThan;
	public Integer lessThan;
	public Integer isNot;
	public Integer is;

	@Override
	public Boolean validate() {
		// Bounds are strict: greaterThan 0 with lessThan 10 accepts only 1 to 9.
		if((this.greaterThan == null || this.value > this.greaterThan) 
				&& (this.lessThan == null || this.value < this.lessThan) 
				&& (this.isNot == null || !this.value.equals(this.isNot)) 
				&& (this.is == null || this.value.equals(this.is))) {
			
			return true;
		}
		
		return false;
	}

}
