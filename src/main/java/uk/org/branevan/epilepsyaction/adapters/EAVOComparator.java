/*
 * Orders items by the sortField string of their list section, ascending unless sortDescending is
 * true, in which case compare swaps the operands to reverse the order.
 */
package uk.org.branevan.epilepsyaction.adapters;

import java.util.Comparator;

import uk.org.branevan.epilepsyaction.model.vo.EAVO;

public class EAVOComparator implements Comparator<EAVO> {
	/**
	 * Unboxed in compare, so it must not be null.
	 */
	public Boolean sortDescending;

	public EAVOComparator() {
		sortDescending = false;
	}
	
	public EAVOComparator(Boolean sortDesc) {
		sortDescending = sortDesc;
	}
	
	@Override
	public int compare(EAVO o1, EAVO o2) {
		if(sortDescending) {
			return o2.getListSection().sortField.compareTo(o1.getListSection().sortField);
		}
		return o1.getListSection().sortField.compareTo(o2.getListSection().sortField);
	}
}
