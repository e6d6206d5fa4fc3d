/*
 * Declares accessors for sync metadata: an object id, deleted and created-here flags, a sync
 * status and an update time. getSecondaryId is also declared, and MedicineType answers it with a
 * column name.
 */
package uk.org.branevan.epilepsyaction.model.vo;

import java.util.Calendar;

public interface ParseVO {
  public String getObjectId();
  public void setObjectId(String objectId);
  public boolean getDeleted();
  public void setDeleted(boolean deleted);
  public boolean getCreatedHere();
  public void setCreatedHere(boolean createdHere);
  public int getSyncStatus();
  public void setSyncStatus(int syncStatus);
  public Calendar getUpdatedAt();
  public void setUpdatedAt(Calendar updatedAt);
  public String getSecondaryId();
}
