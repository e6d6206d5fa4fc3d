/*
 * Base value object for the app's stored rows. It holds the shared sync fields (deleted flag, sync
 * status, update time, created-here flag, remote objectId) and the local id. It also supplies the
 * column list, the placeholder list and the argument list for those fields. Subclasses append
 * their own columns to getNames and getValues, and their own values to toStringArgs, in the same
 * order so the three stay aligned. getDisplayName and getTable throw unless a subclass overrides
 * them.
 */
package uk.org.branevan.epilepsyaction.model.vo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import uk.org.branevan.epilepsyaction.R;
import uk.org.branevan.epilepsyaction.adapters.EAVOListSection;
import uk.org.branevan.epilepsyaction.model.constants.Table;

public class BaseVO implements EAVO, ParseVO{
	/**
	 * Column order here must match the order in which toStringArgs adds values. The id column
	 * leads only when id is above 0.
	 */
	final static String NAMES = "id, deleted, syncStatus, updatedAt, createdHere, objectId";
	final static String NAMES_NO_ID = "deleted, syncStatus, updatedAt, createdHere, objectId";
	final static String VALUES = "?, ?, ?, ?, ?, ?";
	final static String VALUES_NO_ID = "?, ?, ?, ?, ?";
	
	public Boolean createdHere = true;
	public Boolean deleted = false;
	public int syncStatus = 0;
	public Calendar updatedAt = Calendar.getInstance();

	public String objectId;
	
	// Only ids greater than 0 are written to the table
	public int id = -1;

	public String getDisplayName(){
		throw new RuntimeException("You must override this method");
	}
	
	public int getPromptId(){
		return R.string.enter_value;
	}
	
	public String getSubtitle(){
		return "";
	}
	
	/**
	 * Groups an item by the upper-cased first character of its display name. A null or empty name,
	 * or a first character outside A to Z, goes into the "@" section. For example "épilepsy"
	 * upper-cases to "É", which is above 'Z', so it lands under "@". On a subclass without its own
	 * getDisplayName this throws.
	 */
	public EAVOListSection getListSection(){
		
		String sec = getDisplayName();
		
		if(sec == null || sec.equals("")){
			sec = "@";
		}
		
		String firstChar = sec.substring(0, 1).toUpperCase(Locale.getDefault());
		
        if(firstChar.charAt(0) > 'Z' || firstChar.charAt(0) < 'A'){
            firstChar = "@";
        }

		return new EAVOListSection(firstChar, firstChar);
	}

	/**
	 * Placeholders follow the same id rule as getNames, so the count of "?" matches the columns.
	 */
	public String getValues(){
		if(id > 0){
			return VALUES;
		}
		else{
			return VALUES_NO_ID;
		}
	}

	public Table getTable(){
		throw new RuntimeException("You must override this method");
	}
	
	public String getNames(){
		if(id > 0){
			return NAMES;
		}
		else{
			return NAMES_NO_ID;
		}
	}

	
	public void setObjectId(String value){
		objectId = value;
	}
	
	public String getObjectId(){
		return objectId;
	}
	
	public void setDeleted(boolean value){
		deleted = value;
	}
	
	public boolean getDeleted(){
		return deleted;
	}
	
	public void setCreatedHere(boolean value){
		createdHere = value;
	}
	
	public boolean getCreatedHere(){
		return createdHere;
	}
	
	public void setSyncStatus(int value){
		syncStatus = value;
	}
	
	public int getSyncStatus(){
		return syncStatus;
	}
	
	public void setUpdatedAt(Calendar value){
		updatedAt = value;
	}
	
	public Calendar getUpdatedAt(){
		return updatedAt;
	}
	
	public String getSecondaryId(){
		return "";
	}
	
	public int getId(){
		return id;
	}
	
	/**
	 * When both sides have a non-null objectId, only those decide, even if the local ids differ.
	 * If either objectId is null, the local ids decide. Anything that is not an EAVO is never
	 * equal.
	 */
	@Override
	public boolean equals(Object o){
		boolean result = false;
		
		if (o instanceof EAVO){
			// Prefer the objectId when both sides have one, otherwise compare ids
			if(o instanceof ParseVO){
				String objID = ((ParseVO)o).getObjectId();
				String thisObjID = getObjectId();
				
				if(objID != null && thisObjID != null)
					return objID.equals(thisObjID);
			}
			result = ((EAVO)o).getId() == getId();
		}
		return result;
	}
	
	/**
	 * this works differently to equals - when comparing within tables
	 * so this should be used when comparing with data not externally
	 * retrieved where objectId will not be useful.
	 */
	public boolean match(EAVO eavo){
		return eavo.getId() == getId();
	}
	
	/**
	 * Quoted where clause on the local id: id 7 gives id='7'.
	 */
	public String getDeleteQuery(){
		return "id='" + id + "'";
	}
	
	public boolean hasRelations(){
		return false;
	}
	
	public ArrayList<String> toStringArgs(){
		ArrayList<String> args = new ArrayList<String>();

		// By default add common fields.
		// If id is greater than 0, put the ID in at the start.
		if (id > 0) {
			args.add(String.valueOf(id));
		}

		args.add(deleted ? "1" : "0");
		args.add(String.valueOf(syncStatus));
		// updatedAt is written as epoch milliseconds.
		args.add(String.valueOf(updatedAt.getTimeInMillis()));
		args.add(createdHere ? "1" : "0");
		// objectId can still be null, in which case the list holds a null entry in that position.
		args.add(objectId);

		return args;
	}
}
