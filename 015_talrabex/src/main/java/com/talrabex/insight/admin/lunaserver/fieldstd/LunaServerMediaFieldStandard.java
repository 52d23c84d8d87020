/*
 * Represents a named field standard on a Luna server and the media fields that belong to it. The
 * list of fields is created on the first addField call, so getFields returns null until then, and
 * getField walks it for the first field whose standard id and field name both match. Equality
 * mirrors the relation class: equals compares the standard id only, equalsRecord also the name.
 */
package com.talrabex.insight.admin.lunaserver.fieldstd;

import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.EditableDataObject;
import com.talrabex.insight.admin.IndexedObject;
import com.talrabex.insight.admin.lunaserver.LunaServer;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;

public class LunaServerMediaFieldStandard extends EditableDataObject
  implements IndexedObject, DatabaseRecord
{

  protected String standardId;
  protected LunaServer lunaServer;


  public static void debugOut(String s)
  {
    debugOut(s, Debug.MEDIUM);
  }


  public static void debugOut(String s, int level)
  {
    Debug.debugOut("LunaServerMediaFieldStandard: " + s, level);
  }

  /** Display name */
  protected String standardName = "";
  

  /**
   * Null until the first addField; every reader has to allow for that.
   */
  protected List standardFields = null; //list of LunaServerMediaField's


  public LunaServerMediaFieldStandard(String id, LunaServer server ) 
  { 
	standardId =  id;
	lunaServer = server;
  }


  public LunaServerMediaFieldStandard(
	LunaServer server,
	String std, 
    String name 
  )
  {
	lunaServer = server;
	standardId = std;
    // Null names become "" so getName and equalsRecord get a string.
    standardName = name == null ? "" : name;
  }


  public String toString() { return getName(); }


  public String getName() { return standardName; }
   
  
  public String getStandardID() { return standardId; }
  
  
  public List getFields() { return standardFields; }

  /**
   * uID is matched against each field's standard id and fid against its field name; the loop
   * condition also covers a null list, and the result is null when nothing matches.
   */
  public LunaServerMediaField getField(String uID, String fid)
  {
	LunaServerMediaField rv = null, temp = null;
	for(int i = 0; standardFields != null && i < standardFields.size();i++)
    {
      temp = (LunaServerMediaField)standardFields.get(i);
      if(stringsAreEqual(temp.getStandardId(), uID) && 
		stringsAreEqual(temp.getFieldName(), fid)) {
        rv = temp;break;
      }
    }
    return rv;
  }
  
  
  public void addField(LunaServerMediaField field) { 
	if(standardFields == null) {
	  standardFields = new ArrayList();
	}
	// contains uses LunaServerMediaField.equals, so a field is skipped only when every compared
	// setting matches one already held; two fields that differ in, say, display order are both
	// kept.
	if(!standardFields.contains(field)) {
	  standardFields.add(field);
	} 
  }
  
  
  public int getIndex() { return -1; }
  public EditComponent getEditComponent() { return null; }
  public void save() {}
  public void cancel() { debugOut("Cancel...", Debug.HIGH); }
  
  
  public String getEditWindowTitle()
  {
    return "Edit Field Standard - " + standardName; 
  }
  
  
  public ImageIcon getEditWindowIcon()
  {
    return IconMaker.createImage(
      "images/collection-server-field-standards-node-icon.gif");
  }


  /**
   * getIndex returns -1 here, so every standard reports "-1".
   */
  public String getUniqueIdentifier()
  {
    return getIndex() + "";
  }


  public boolean equals(Object obj)
  {
    boolean retVal = false;
    if(obj instanceof LunaServerMediaFieldStandard) {
      LunaServerMediaFieldStandard temp = (LunaServerMediaFieldStandard)obj;
      retVal = (stringsAreEqual(standardId, temp.standardId)); 
    } else {
      retVal = super.equals(obj);
    }
    return retVal;
  }


  public boolean equalsRecord(DatabaseRecord obj)
  {
    if(obj instanceof LunaServerMediaFieldStandard) {
      LunaServerMediaFieldStandard temp = (LunaServerMediaFieldStandard)obj;
      return ( stringsAreEqual(standardId, temp.standardId) &&
        stringsAreEqual(standardName, temp.standardName));
    }
    return false;
  }
}
