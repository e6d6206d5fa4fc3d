/*
 * Checks a String against optional length and equality rules; a null value always fails.
 */
package uk.org.branevan.epilepsyaction.model.validation;

public class StringValidator implements Validator {

	public Boolean canBeEmpty = true;
	public Integer maxLength;
	public Integer minLength;
	public String value;
	public String is;
	public String isNot;

	@Override
	public Boolean validate() {
		if(this.value == null) return false;
		
		int l = this.value.length();
		
		// An empty value passes only when canBeEmpty is true. Length bounds are inclusive, so
		// minLength 2 with maxLength 5 accepts lengths 2 to 5.
		if(((l > 0 || this.canBeEmpty)) 
		&& (this.maxLength == null || l <= this.maxLength) 
		&& (this.minLength == null || l >= this.minLength) 
		&& (this.is == null || this.value.equals(this.is)) 
		&& (this.isNot == null || !this.value.equals(this.isNot))) {
			
			return true;
		}
		
		return false;
	}

}
