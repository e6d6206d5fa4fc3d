/*
 * Copies values between local value objects, database cursor rows and Parse remote objects, and
 * tracks when each table was last synced. Each ParserItem names a public field on the value
 * object, a column, a remote key and the local and remote types. Reflection reads and writes those
 * fields. A relation is kept locally as rows of a link table that pair the owner's local id with
 * the related object's local id. Remotely it is a ParseRelation or a pointer. Several methods run
 * blocking Parse queries and local task queries, and they return only after those complete.
 */
package uk.org.branevan.epilepsyaction.model.parsers;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseRelation;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import uk.org.branevan.epilepsyaction.EAApplication;
import uk.org.branevan.epilepsyaction.model.SharedPreferenceHelper;
import uk.org.branevan.epilepsyaction.model.constants.DBC;
import uk.org.branevan.epilepsyaction.model.constants.Table;
import uk.org.branevan.epilepsyaction.model.tasks.GetEAVOTask;
import uk.org.branevan.epilepsyaction.model.tasks.TaskFactory;
import uk.org.branevan.epilepsyaction.model.tasks.UpdateEAVOTask;
import uk.org.branevan.epilepsyaction.model.vo.EAVO;
import uk.org.branevan.epilepsyaction.model.vo.ParseVO;
import uk.org.branevan.epilepsyaction.utils.DateUtils;

public class ParserHelper {
  
  /**
   * Shared-preference key prefix; the table id is appended, so each table stores its own last sync
   * time.
   */
  public static String SYNC_TIME_KEY = "syncTimeKey";
  /**
   * One global preference key, read as a number of hours by canSync.
   */
  public static String SYNC_INTERVAL_KEY = "syncIntervalKey";
  public static String SYNC_ACTIVE_KEY = "syncActiveKey";
  
  public static void setFromCursor(EAVO eavo, ParserItem[] items, Cursor c) {
    
    if(eavo == null) {
      Log.d("ParserHelper", "given null eavo");
    }
    
    for(ParserItem item : items) {
      // -1 means the index has not been looked up yet. The index found is cached in the item, so
      // later calls with the same items reuse it and assume the same column layout.
      if(item.columnIndex == -1) {
        item.columnIndex = c.getColumnIndex(item.dbName);
      }
      
      switch(item.localType) {
        case BOOLEAN:
          // Only a stored 1 reads as true; 0 or any other integer gives false.
          boolean b = (c.getInt(item.columnIndex) == 1);
          setField(eavo, item.localName, b);
          break;
        
        case INT: 
          int i = c.getInt(item.columnIndex);
          setField(eavo, item.localName, i);
          break;
          
        case FLOAT:
          float f = c.getFloat(item.columnIndex);
          setField(eavo, item.localName, f);
          break;
          
        case STRING: 
          String s = c.getString(item.columnIndex);
          // A null column leaves the field with the value it already had.
          if(s != null) {
            setField(eavo, item.localName, s);
          }
          break;
          
        case DATE:
          String dateString = c.getString(item.columnIndex);
          
          if(dateString != null) {
            Calendar cal = DateUtils.parseDate(dateString);
            setField(eavo, item.localName, cal);
          }
          break;
      }
    }
  }
    
  /**
   * Updates the local object from the remote one and counts whether any field changed. It returns
   * the stored copy after a save, or null when nothing changed or either argument is null. The
   * cast below needs the object to be a ParseVO.
   */
  public static EAVO setEAVOFromParseItems(EAVO eavo, ParseObject po, ParserItem[] items) {
    
    Boolean hasUpdated = false;
    
    if(eavo == null || po == null) {
      Log.d("ParserHelper", "given null eavo or po " + eavo + " " + po);
      return null;
    }
    
    ParseVO peavo = (ParseVO) eavo;
    peavo.setObjectId(po.getObjectId());
    
    // If object not saved and has realtions then save it to generate id
    if(eavo.getId() == -1 && eavo.hasRelations()) {
      // Link rows store the owner's local id, so a new object must be saved before its relations
      // are handled.
      eavo = saveEAVO(eavo);
      hasUpdated = true;
    }
        
    for(ParserItem item : items) {
      
      // An item counts as a relation if either its remote or its local side says so.
      if(item.remoteType == ParserType.RELATION || (item.localType == ParserType.RELATION)) {
        Boolean hasUpdate = handleParseRelation(eavo, po, item);
        if(hasUpdate) {
          hasUpdated = hasUpdate;
        }
      }
      else {
      
        Field field = getField(eavo, item.localName);
        if(field == null)
          continue;
          
        Object currentValue = getFieldValue(eavo, field, item.localName);
        
        // A NULL remote type marks a field with no remote counterpart, so it is never overwritten
        // from remote.
        if(item.remoteType == ParserType.NULL) {
          continue;
        }
        
        // The objectId and updatedAt come from the ParseObject's own metadata, not from a stored
        // key.
        if(item.localName == DBC.OBJECT_ID) {
          if(currentValue == null || !currentValue.equals(po.getObjectId())) {
            setField(eavo, item.localName, po.getObjectId());
            hasUpdated = true;
          }
          continue;
        }
        
        if(item.localName == DBC.UPDATED_AT) {
          Calendar cal = DateUtils.calendarFromDate(po.getUpdatedAt());  
          if(currentValue == null || !currentValue.equals(cal)) {
            setField(eavo, item.localName, cal);
            hasUpdated = true;
          }
          continue;
        }
                
        switch(item.localType) {
          case BOOLEAN:
            // The remote value may be a Boolean or an Integer. An Integer above zero maps to true,
            // so 2 gives true and 0 gives false.
            Object bVal = po.get(item.remoteName);
            if(bVal != null) {
              if(currentValue == null || !currentValue.equals(bVal)) {
                if(bVal instanceof Boolean)
                  setField(eavo, item.localName, (Boolean)bVal);
                else if(bVal instanceof Integer)
                  setField(eavo, item.localName, ((Integer)bVal).intValue() > 0);
                hasUpdated = true;
              }
            }
            break;
          case INT:
            Object iVal = po.get(item.remoteName);
            if(iVal != null) {
              if(currentValue == null || !currentValue.equals(iVal)) {
                setField(eavo, item.localName, iVal);
                hasUpdated = true;
              }
            }
            break;
          case FLOAT:
            Object fObj = po.get(item.remoteName);
            if(fObj != null) {
              // The value is converted through its text, so a remote Double 2.5 or Integer 3
              // becomes 2.5f or 3.0f before being compared with the current Float.
              Float fVal = Float.valueOf(String.valueOf(fObj));
              if(currentValue == null || !currentValue.equals(fVal)) {
                setField(eavo, item.localName, fVal);
                hasUpdated = true;
              }
            }
            break;          
          case STRING:
            String sVal = po.getString(item.remoteName);
            if(sVal != null) {
              if(currentValue == null || !currentValue.equals(sVal)) {
                setField(eavo, item.localName, sVal);
                hasUpdated = true;
              }
            }
            break;
            
          case DATE:
            Date date = po.getDate(item.remoteName);
            if(date != null) {
              Calendar cal = DateUtils.calendarFromDate(date);
              if(currentValue == null || !currentValue.equals(cal)) {
                setField(eavo, item.localName, cal);
                hasUpdated = true;
              }
            }
            break;
          case POINTER:
            // A pointer change is set directly on the field and does not by itself mark the object
            // for saving.
            handleParsePointer(eavo, field, po, item);
            break;
          }
        }
      }
    
    // Only a changed object is saved, with sync off. Its stored copy is returned.
    if(hasUpdated) {
      eavo = saveEAVO(eavo);
    }
    else {
      eavo = null;
    }
    return eavo;
  }
  
  /**
   * Calls update on the given eavo without syncing.
   * @return the updated eavo or null
   */
  private static EAVO saveEAVO(EAVO eavo) {
    // Saving object will generate id;
    Table table = eavo.getTable();
    // Sync is turned off so that a save caused by remote data does not push the same data back.
    UpdateEAVOTask updateEAVO = TaskFactory.updateEAVOForTable(eavo, table, null);
    updateEAVO.params.sync = false;
    updateEAVO.updateEAVOs();
    
    ArrayList<EAVO> nEAVOs = updateEAVO.getEAVOs();
    
    EAVO nEAVO = null;
    // The stored copy is matched by equals. If nothing matches, null is returned.
    for(EAVO e : nEAVOs) {
      if(e.equals(eavo)) {
        nEAVO = e;
        break;
      }
    }
    return nEAVO;
  }
  
  /**
   * Takes a one to many relation from parse and populates it locally.
   * @return true if new links were added
   */
  private static Boolean handleParseRelation(EAVO eavo, ParseObject po, ParserItem item) {
		
    Boolean hasUpdated = false;
    
    List<ParseObject> pos;
    
    // A RELATION remote type runs a blocking query for all related objects. An empty result means
    // there is nothing to link. (getRelation on a pointer field would replace the pointer.)
    if(item.remoteType == ParserType.RELATION) {
      try {
        pos = po.getRelation(item.remoteName).getQuery().find();
      }
      catch (ParseException e) {
        Log.e("ParserHelper", e.getMessage());
        return false;
      }
      if(pos.size() == 0)
        return false;
    }
    else {
      // A local relation backed by a remote pointer fetches the single referenced object and
      // treats it as a one-element list.
      pos = new ArrayList<ParseObject>();
      ParseObject pointer = po.getParseObject(item.remoteName);
      
      if(pointer == null)
        return false;
      
      ParseQuery query = new ParseQuery(pointer.getClassName());
      ParseObject queryPO;
      try {
        queryPO = query.get(pointer.getObjectId());
      }
      catch (ParseException e) {
        Log.e("ParserHelper", e.getMessage());
        return false;
      }
      pos.add(queryPO);
    }
    
    // The link table id is the item's dbName, and the related table id is the local name with its
    // first letter upper-cased ("symptom" gives "Symptom"). The link column is the owner class's
    // simple name with its first letter lower-cased ("Seizure" gives "seizure").
    Table linkTable = Table.getTableById(item.dbName);
    Table relationTable = Table.getTableById(upperCaseFirst(item.localName));
    String linkField = lowerCaseFirst(eavo.getClass().getSimpleName());

    // Link objects by local id refereanced by dbName
    ArrayList<EAVO> links;
    
    // An unsaved object (id -1) has no links yet. Deleted links are fetched too, so a link deleted
    // locally is not recreated here.
    if(eavo.getId() > -1) {
      String params = TaskFactory.getWhere(eavo.getId(), linkField);
      GetEAVOTask getLinks = TaskFactory.getEAVO(linkTable, null, params);
      getLinks.params.getDeleted = true;
      links = getLinks.getEAVOs();
    }
    else {
      links = new ArrayList<EAVO>();
    }
    
    ArrayList<EAVO> itemsToAdd = new ArrayList<EAVO>();
    
    for(ParseObject rpo : pos) {
      
      // Each remote object is matched to its local copy by objectId. Only the first match is used,
      // and an object with no local copy gets no link.
      String rParams = TaskFactory.getWhere(rpo.getObjectId(), "objectId");
      ArrayList<EAVO> relations = TaskFactory.getEAVO(relationTable, null, rParams).getEAVOs();
      Boolean hasLink = false;
      
      // A link holds the local id of the related object.
      for(EAVO link : links) {
        if(relations.size() > 0 && checkFieldValue(link, item.localName, relations.get(0).getId())) {
          hasLink = true;
          break;
        }
      }
      
      if(!hasLink) {
        if(relations.size() > 0) {
          // A new link row is built from the link table's parser and holds both local ids.
          EAVO pvo = linkTable.parser.create();
          setField(pvo, item.localName, relations.get(0).getId());
          setField(pvo, linkField, eavo.getId());
          itemsToAdd.add(pvo);
        }
      }
    }
    
    // All new link rows are written in one update call.
    if(itemsToAdd.size() > 0) {
      hasUpdated = true;
      TaskFactory.updateAndGetEAVO(itemsToAdd, linkTable, null, null).updateEAVOs();
    }
    
    return hasUpdated;
  }
  
  /**
   * Gets a field with using reflection
   * @return the field
   */
  private static Field getField(EAVO eavo, String fieldName) {
    // Class.getField finds only public fields, including inherited ones. A field that is missing
    // or not public gives null, and callers skip that item.
    Field field;
    try {
      field = eavo.getClass().getField(fieldName);
    }
    catch (NoSuchFieldException e) {
      Log.e(eavo.getClass().getSimpleName(), "Could not access " + fieldName);
      field = null;
    }
    return field;
  }
  
  /**
   * Gets a field value with using reflection
   * @return the field value
   */
  private static Object getFieldValue(EAVO eavo, Field field, String fieldName) {
    
    Object currentValue =  null;
   
    try {
      currentValue = field.get(eavo);
    }
    catch (IllegalAccessException e) {
      Log.e(eavo.getClass().getSimpleName(), "Could not get '" + fieldName);
    }
    
    return currentValue;
  }
   
  /**
   * Sets the value for the given field
   * @param target value to set
   */
  private static void setField(EAVO eavo, String fieldName, Object target) {
    
    Field field;
    
    try {
      // The field is looked up again here because this method is also called on link rows and new
      // objects, not only on the object whose field was already found.
      field = eavo.getClass().getField(fieldName);
    }
    catch (NoSuchFieldException e) {
      Log.e(eavo.getClass().getSimpleName(), "Could not get " + fieldName);
      return;
    }
    
    try {
      field.set(eavo, target);
    }
    catch (IllegalAccessException e) {
      Log.e(eavo.getClass().getSimpleName(), "Could not access " + fieldName);
    }
  }
  
  /**
   * Returns false when the field is missing or cannot be read. Otherwise both values are compared
   * as strings, so a null field compares as "null".
   */
  private static Boolean checkFieldValue(EAVO eavo, String fieldName, Object target) {
    
    Field field;
    
    try {
      field = eavo.getClass().getField(fieldName);
    }
    catch (NoSuchFieldException e) {
      Log.e(eavo.getClass().getSimpleName(), "Could not get " + fieldName);
      return false;
    }
    
    Boolean b;
    
    try {
      // Compared as text, since link columns may be long and ids int.
      b = String.valueOf(field.get(eavo)).equals(String.valueOf(target));
    }
    catch (IllegalAccessException e) {
      Log.e(eavo.getClass().getSimpleName(), "Could not access " + fieldName);
      b = false;
    }
    
    return b;
  }
  
  /**
   * Changes only the first character. It expects a non-empty string, because it indexes c[0].
   */
  private static String lowerCaseFirst(String string) {
    char[] c = string.toCharArray();
    c[0] = Character.toLowerCase(c[0]);
    return new String(c);
  }
  
  private static String upperCaseFirst(String string) {
    char[] c = string.toCharArray();
    c[0] = Character.toUpperCase(c[0]);
    return new String(c);
  }
  
  /**
   * Replaces the local pointer field when the remote pointer names a different object. The new
   * value is the local copy of that object if one is stored, otherwise one parsed from the fetched
   * remote object.
   */
  protected static void handleParsePointer(EAVO eavo, Field field,
      ParseObject po, ParserItem item) {
    
    ParseVO pvo = null;
    try {
      pvo = (ParseVO) field.get(eavo);
    }
    catch (IllegalAccessException e) {
      Log.e("ParserHelper", e.getMessage());
    }
    
    ParseObject subPOKey = po.getParseObject(item.remoteName);
    
    // The referenced object is only fetched when the remote pointer is set and the local one is
    // unset or names a different objectId.
    if(subPOKey != null && (pvo == null || !subPOKey.getObjectId().equals(pvo.getObjectId()))) {
      
      // The pointer carries only a class name and objectId, so the full object is fetched by id.
      ParseQuery query = new ParseQuery(subPOKey.getClassName());
      ParseObject subPO = null;
      
      try {
        subPO = query.get(subPOKey.getObjectId());
      }
      catch (ParseException e) {
        Log.e("ParserHelper", e.getMessage());
      }
      
      if(subPO != null) {
        
        // The local table is found by the remote class name, so table ids must match Parse class
        // names.
        Table table = Table.getTableById(subPOKey.getClassName());
        GetEAVOTask getSubEAVOTask = TaskFactory.getEAVOForTable(table, null);
        getSubEAVOTask.params.additionalParams = TaskFactory.getWhere(subPOKey.getObjectId(), "objectId");
        ArrayList<EAVO> eavos = getSubEAVOTask.getEAVOs();
        
        EAVO subEAVO;
        if(eavos.size() == 0) {
          // With no local copy, the object is parsed from the fetched ParseObject but not saved
          // here.
          subEAVO = table.parser.parseFromParseObject(subPO);
        }
        else {
          subEAVO = eavos.get(0);
        }
        
        try {
          field.set(eavo, subEAVO);
        }
        catch (IllegalAccessException e) {
          Log.e("ParserHelper", e.getMessage());
        }
      }
    }
  }
  
  /**
   * The reverse of setEAVOFromParseItems: it writes local field values into the ParseObject. It
   * returns true if any key or relation was changed, and the caller is left to save the
   * ParseObject.
   */
  public static Boolean setParseObjectFromEAVOItems(EAVO eavo, ParseObject po, ParserItem[] items) {
    
    Boolean hasUpdated = false;
    
    for(ParserItem item : items) {
      
      if(item.localType == ParserType.RELATION) {
        Boolean relationUpdated = false;
        
        // A POINTER remote type with a local relation stores a single pointer instead of a
        // ParseRelation.
        if(item.remoteType == ParserType.POINTER) {
          relationUpdated = putPointerRelationToRemote(item, eavo, po);
        }
        else {
          relationUpdated = putRelationToRemote(item, eavo, po);
        }
        
        hasUpdated = (relationUpdated) ? true : hasUpdated;
        continue;
      }
            
      Field field = getField(eavo, item.localName);
      
      if(field == null)
        continue;
      
      Object value = getFieldValue(eavo, field, item.localName);
      
      // Null local values are skipped, so they never clear a remote key.
      if(value == null)
        continue;
      
      Boolean updated = putLocalToRemote(item, value, po);
      
      // The new remote value is read only for the debug log.
      Object newValue = po.get(item.remoteName);
      
      if(updated) {
        hasUpdated = true;
        if(EAApplication.DEBUG_SYNC)
          Log.d("ParserHelper", eavo.getClass().getSimpleName()+" updated " + item.remoteName + " from " + value + " to " + newValue);
      }
    }
    
    return hasUpdated;
  }
  
  private static Boolean putRelationToRemote(ParserItem item, EAVO eavo, ParseObject po) {
    
    /**
     * Get Links
     */
    String linkID = item.dbName; // id of link table
    Table linkTable = Table.getTableById(linkID);
    
    // Only this object's links; the link column is named as in handleParseRelation.
    GetEAVOTask getLinks = TaskFactory.getEAVO(linkTable, null, TaskFactory.getWhere(eavo.getId(), lowerCaseFirst(eavo.getClass().getSimpleName())));
    // Deleted link rows are included, so the objects they name are still added to the relation.
    getLinks.params.getDeleted = true;
    ArrayList<EAVO> links = getLinks.getEAVOs();
    
    // The check comes after the link query, and with a NULL remote type nothing remote is touched.
    if(item.remoteType == ParserType.NULL) {
      return false;
    }
    
    /**
     * Get Linked EAVOs
     */
    String eavoID = upperCaseFirst(item.localName);  // id of lunked table
    Table eavoTable = Table.getTableById(eavoID);
    
    ParseRelation pr = po.getRelation(item.remoteName);
    
    ArrayList<String> ids = new ArrayList<String>();

    for(EAVO link : links) {
      Field field = getField(link, item.localName);
      
      if(field == null)
        continue;
      
      // The related ids are collected as text for the id "in" query that follows.
      String id = String.valueOf(getFieldValue(link, field, item.localName));
      if(id != null) {
        ids.add(id);
      }
    }
    
    ArrayList<EAVO> eavos = new ArrayList<EAVO>();
    if(ids.size() > 0) {
      String params = TaskFactory.getWhere(ids.toArray(new String[0]), "id");
      eavos = TaskFactory.getEAVO(eavoTable, null, params).getEAVOs();
    }
    
    // Every other stored object of the related table is removed from the relation and the linked
    // ones are added, so the relation mirrors the local links. (The SDK fails on an add of an
    // object removed just before.)
    removeRelations(eavoTable, pr, upperCaseFirst(item.localName), eavos);
    
    for(EAVO rEAVO : eavos) {
      // Each linked object is converted to a ParseObject by its own table's parser before it is
      // added.
      ParseObject rpo = rEAVO.getTable().parser.toParseObject((ParseVO) rEAVO);
      pr.add(rpo);
    }
    
    // Returns true whenever any linked object exists, even if the relation already held all of
    // them.
    return (eavos.size() > 0) ? true : false;
    
  }
  
  /**
   * Writes only the first link row's related object as a pointer. It returns false when there are
   * no links, no field, or no stored related object.
   */
  private static Boolean putPointerRelationToRemote(ParserItem item, EAVO eavo, ParseObject po) {
    
    /**
     * Get Links
     */
    if(item.remoteType == ParserType.NULL) {
      return false;
    }
    
    String linkID = item.dbName; // id of link table
    Table linkTable = Table.getTableById(linkID);
    
    GetEAVOTask getLinks = TaskFactory.getEAVO(linkTable, null, TaskFactory.getWhere(eavo.getId(), lowerCaseFirst(eavo.getClass().getSimpleName())));
    getLinks.params.getDeleted = true;
    ArrayList<EAVO> links = getLinks.getEAVOs();

    if(links.size() == 0)
      return false;
    
    EAVO link = links.get(0);
    
    Field field = getField(link, item.localName);
    
    if(field == null)
      return false;
    
    String linkId = String.valueOf(getFieldValue(link, field, item.localName));
    
    /**
     * Get Linked EAVO
     */
    String eavoID = upperCaseFirst(item.localName);  // id of lunked table
    Table table = Table.getTableById(eavoID);
    
    String params = TaskFactory.getWhere(linkId, "id");
    
    ArrayList<EAVO> pointers = TaskFactory.getEAVO(table, null, params).getEAVOs();
    
    if(pointers.size() == 0)
      return false;
    
    ParseVO pvo = (ParseVO) pointers.get(0);
    // The pointer is built from the local class's simple name and the objectId alone, with no
    // fetch.
    ParseObject spo = new ParseObject(pvo.getClass().getSimpleName());
    spo.setObjectId(pvo.getObjectId());
    po.put(item.remoteName, spo);

    return true;
  }
    
  /**
   * Loads every stored object of the table and removes each from the relation, except those in
   * keep (matched by equals).
   */
  public static void removeRelations(Table table, ParseRelation relation, String className, ArrayList<EAVO> keep) {
    GetEAVOTask getEAVO = TaskFactory.getEAVOForTable(table, null);
    ArrayList<EAVO> eavos = getEAVO.getEAVOs();
    for(EAVO eavo : eavos) {
      // Remove each stored remote object from the relation, except those kept
      if(!(eavo instanceof ParseVO) || keep.contains(eavo))
        continue;
      
      ParseVO pvo = (ParseVO) eavo;
      String objId = pvo.getObjectId();
          
      // Objects with no objectId were never uploaded, so there is nothing remote to remove.
      if(objId == null || objId.equals(""))
        continue;
         
      // A bare object with just the class name and objectId is enough for the relation to identify
      // the remote object.
      ParseObject po = new ParseObject(className);
      po.setObjectId(objId);
      relation.remove(po);
    }
  }
  
  /**
   * The order of checks decides the conversion: objectId first, then any Calendar, booleans,
   * pointers, INT, FLOAT, and finally a plain equals comparison. Each branch returns true only if
   * it changed the ParseObject.
   */
  public static Boolean putLocalToRemote(ParserItem item, Object value, ParseObject po) {
    
    Boolean hasUpdated = false;
    
    if(value == null) {
      return false;
    }
    
    if(item.remoteType == ParserType.NULL) {
      return false;
    }

    if(item.localName == DBC.OBJECT_ID) {
      String remote = po.getObjectId();
      if(remote == null || !remote.equals(value)) {
        po.setObjectId((String) value);
        hasUpdated = true;
      }
      return hasUpdated;
    }
    
    // Any Calendar value is stored as a Date, whatever the item's types.
    if(value instanceof Calendar) {
      
      Date date = po.getDate(item.remoteName);
      
      Date lDate = ((Calendar) value).getTime();

      if(date == null || !date.equals(lDate)) {
        po.put(item.remoteName, lDate);
        hasUpdated = true;
      }
      return hasUpdated;
    }
    
    if(item.localType == ParserType.BOOLEAN) {
      if(item.remoteType == ParserType.BOOLEAN) {
        Object bool = po.get(item.remoteName);
        if(bool == null || bool != value) {
          po.put(item.remoteName, value);
          hasUpdated = true;
        }
      }
      else if(item.remoteType == ParserType.INT) {
        // ParseObject.getInt reads a missing key as 0, so a false value against a missing key
        // writes nothing.
        int rInt = po.getInt(item.remoteName);
        // A boolean is sent as 1 or 0 when the remote column is an integer.
        int i = ((Boolean) value) ? 1 : 0;
        if(rInt != i) {
          po.put(item.remoteName, i);
          hasUpdated = true;
        }
      }
      return hasUpdated;
    }
    
    if(item.localType == ParserType.POINTER) {
      EAVO subPVO = (EAVO) value;
      ParseObject subPO = subPVO.getTable().parser.toParseObject((ParseVO) subPVO);
      po.put(item.remoteName, subPO);
      return hasUpdated;
    }
    
    if(item.remoteType == ParserType.INT) {
      int rInt = po.getInt(item.remoteName);
      // Both sides are compared as int, with the local value parsed from its text, so a Long 5
      // matches a remote 5.
      if(rInt != Integer.valueOf(String.valueOf(value)))  {
        po.put(item.remoteName, value);
        hasUpdated = true;
      }
      return hasUpdated;
    }
    
    if(item.remoteType == ParserType.FLOAT) {
      Object val = po.get(item.remoteName);
      // A missing remote value reads as -1f, so any local value other than -1 is written.
      float rf = (val != null) ? Float.valueOf(String.valueOf(val)) : -1f;

      if(rf != Float.valueOf(String.valueOf(value))) {
        po.put(item.remoteName, value);
        hasUpdated = true;
      }
      return hasUpdated;
    }
    
    // TODO Check if string
    
    Object remote = po.get(item.remoteName);
    if(remote == null || !remote.equals(value)) {
      po.put(item.remoteName, value);
      hasUpdated = true;
    }
    return hasUpdated;
  }
  
  public static Calendar getLastSyncTimeForTable(String tableId) {
    // A missing entry becomes "0", so a table that was never synced reports the epoch and canSync
    // sees a very large offset.
    String syncString = SharedPreferenceHelper.getString(SYNC_TIME_KEY + tableId, "");
    Calendar syncTime = Calendar.getInstance();
    syncString = (syncString.equals("")) ? "0" : syncString;
    syncTime.setTimeInMillis(Long.parseLong(syncString));
    return syncTime;
  }
  
  public static void setLastSyncTimeForTable(String tableId) {
    // Generate sync time
    Calendar syncTime = Calendar.getInstance();
    // The current time is stored as milliseconds in text, the form that getLastSyncTimeForTable
    // parses.
    String syncTimeString = String.valueOf(syncTime.getTimeInMillis());
    // Store sync time
    SharedPreferenceHelper.storeString(SYNC_TIME_KEY + tableId, syncTimeString);
  }
  
  public static boolean canSync(String tableId) {
    
    // The default synctime
    int syncInterval = SharedPreferenceHelper.getInt(SYNC_INTERVAL_KEY, 12);
    // The interval is in hours and defaults to 12, which gives 12 * 3,600,000 = 43,200,000 ms.
    long syncMillis = syncInterval * 60 * 60 * 1000; // h * m * s * ms
    boolean canSync = false;
    
    if(isOnline()) { 
      
      Calendar lastSyncTime = getLastSyncTimeForTable(tableId);
      Calendar now = Calendar.getInstance();
      long offset = now.getTimeInMillis() - lastSyncTime.getTimeInMillis();
      
      if(EAApplication.DEBUG_SYNC)
        Log.d("ParserHelper", "Checking can sync for " +
            tableId +
            " last: " + lastSyncTime.getTimeInMillis() +
            " now: " + now.getTimeInMillis() +
            " offset: " + offset + 
            " result: " + (offset > syncMillis));
      
      // The interval must be strictly exceeded. Offline always gives false, whatever the time
      // since the last sync.
      if(offset > syncMillis)
        canSync = true;
    }

    return canSync; 
  }
  
  public static boolean isOnline() {
    ConnectivityManager cm =
        (ConnectivityManager)EAApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo netInfo = cm.getActiveNetworkInfo();
    // A connection that is still being set up counts as online.
    if (netInfo != null && netInfo.isConnectedOrConnecting()) {
        return true;
    }
    return false;
  }
}
