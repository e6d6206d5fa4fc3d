/*
 * Support page content stored in Table.T_SUPPORT, adding order, page name, section, title and body
 * columns to the BaseVO fields. A page is shown by its title but identified by its page name.
 */
package uk.org.branevan.epilepsyaction.model.vo;

import java.util.ArrayList;
import java.util.Calendar;

import uk.org.branevan.epilepsyaction.model.constants.Table;

public class SupportPage extends BaseVO implements EAVO {

	public int supportOrder;
	public String pageName;
	public String section;
	public String title;
	public String body;

	@Override
	public String toString() {
		return pageName;
	}

	@Override
	public String getDisplayName() {
		return title;
	}

	@Override
	public Table getTable() {
		return Table.T_SUPPORT;
	}
	
	@Override
	public String getValues() {
		// Five placeholders, one for each column in getNames and each value in toStringArgs, in
		// the same order.
		return super.getValues() + ", ?, ?, ?, ?, ?";
	}
	
	@Override
	public String getNames() {
		return super.getNames() + ", supportOrder, pageName, section, title, body";
	}
	
	@Override
	public ArrayList<String> toStringArgs() {
		ArrayList<String> s = super.toStringArgs();
		s.add(String.valueOf(supportOrder));
		s.add(pageName);
		s.add(section);
		s.add(title);
		s.add(body);
		return s;
	}

	@Override
	public String getSecondaryId() {
		return "pageName";
	}

	/**
	 * Writes the updatedAt field inherited from BaseVO.
	 */
	@Override
	public void setUpdatedAt(Calendar value) {
		updatedAt = value;
	}

}
