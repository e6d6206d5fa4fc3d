/*
 * Pairs the key EAVOComparator sorts by with the header text EAVOListAdapter shows for that group.
 */
package uk.org.branevan.epilepsyaction.adapters;

public class EAVOListSection {
	public String displayField;
	public String sortField;
	
	public EAVOListSection(String sort, String display) {
		sortField = sort;
		displayField = display;
	}

}
