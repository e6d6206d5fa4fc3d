/*
 * Holds one news item with title, content, link, guid and date, implementing EAVO directly rather
 * than through BaseVO. The id column is sent only when id is positive, so getNames, getValues and
 * toStringArgs all branch on id > 0 together. Items are told apart by guid for equals and match,
 * not by id.
 */
package uk.org.branevan.epilepsyaction.model.vo;

import java.util.ArrayList;
import java.util.Calendar;

import uk.org.branevan.epilepsyaction.adapters.EAVOListSection;
import uk.org.branevan.epilepsyaction.model.constants.Table;
import uk.org.branevan.epilepsyaction.utils.DateUtils;

public class News implements EAVO {
  public int id;
  public String title;
  public String content;
  public String url;
  public String guid;
  public Calendar date;
  private Calendar updatedAt;
  
  @Override
  public String toString() { return title; }
  
  @Override
  public String getDisplayName() {
    return title;
  }

  @Override
  public Table getTable() {
    return Table.T_NEWS;
  }

  @Override
  public String getValues() {
    // With id 0 there are five placeholders and no id column; with id 7, the id goes first of six.
    return id > 0 ? "?, ?, ?, ?, ?, ?" : "?, ?, ?, ?, ?";
  }

  @Override
  public String getNames() {
    return id > 0 ? "id, date, title, content, url, guid" : "date, title, content, url, guid";
  }

  @Override
  public ArrayList<String> toStringArgs() {
    ArrayList<String> args = new ArrayList<String>();
    if(id > 0) {
      args.add(String.valueOf(id));
    }
    
    args.add(date != null ? String.valueOf(date.getTimeInMillis()) : "0");
    args.add(title);
    args.add(content);
    args.add(url);
    args.add(guid);
    
    return args;
  }

  @Override
  public String getSubtitle() { return content; }
  
  @Override
  public EAVOListSection getListSection() {
    // The section key is the date's milliseconds and the title is its month and year, so date must
    // be set.
    String d = String.valueOf(date.getTime().getTime());
    return new EAVOListSection(d, DateUtils.getMonthAndYear(date, -1));
  }
  

  @Override
  public int getPromptId() { return 0; }
  
  @Override
  public int getId() {
    return id;
  }

  @Override
  public String getDeleteQuery() {
    return "id='" + id + "'";
  }

  @Override
  public boolean equals(Object o) {
    if(!(o instanceof News)) {
      return false;
    }
    
    News item = (News)o;
    // Two items with the same guid are equal whatever their ids; the argument's guid must be set.
    return item.guid.equals(guid);
  }
  
  @Override
  public boolean match(EAVO eavo) {
    return eavo.equals(this);
  }
  
  @Override
  public Calendar getUpdatedAt() {
    return updatedAt;
  }

  @Override
  public void setUpdatedAt(Calendar cal) {
    updatedAt = cal;
  }
  
  @Override
  public boolean hasRelations() { return false; }
}
