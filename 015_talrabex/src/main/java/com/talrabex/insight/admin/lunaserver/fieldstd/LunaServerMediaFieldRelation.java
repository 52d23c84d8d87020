/*
 * Represents one relation from a source field standard, kept as text, to a destination standard id
 * and field name on a Luna server. Equality works at two depths: equals matches on the source
 * standard id alone, while equalsRecord also requires the source field name, destination id and
 * destination field name to match.
 */
package com.talrabex.insight.admin.lunaserver.fieldstd;

import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.EditableDataObject;
import com.talrabex.insight.admin.IndexedObject;
import com.talrabex.insight.admin.lunaserver.LunaServer;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;

import javax.swing.ImageIcon;

public class LunaServerMediaFieldRelation extends EditableDataObject
  implements IndexedObject, DatabaseRecord
{

  /**
   * Source standard id as text; getName, the edit window title and both equality tests are built
   * on it.
   */
  protected String sourceStandardId;
  protected LunaServer lunaServer;


  public static void debugOut(String s)
  {
    debugOut(s, Debug.MEDIUM);
  }


  public static void debugOut(String s, int level)
  {
    Debug.debugOut("LunaServerMediaFieldRelation: " + s, level);
  }


  protected String sourceFieldName = "";
  /**
   * Left at 0 by the int-and-server constructor, which sets only the source id and the server.
   */
  protected int destStandardId = 0;
  protected String destFieldName = "";


  /**
   * Uses the id, as text, for the source standard id.
   */
  public LunaServerMediaFieldRelation(int id, LunaServer server) 
  { 
	// For example id 42 becomes "42", so this relation equals any other whose source standard id
	// is the text "42".
	sourceStandardId = Integer.toString(id);
	lunaServer = server;
  }


  public LunaServerMediaFieldRelation(
    LunaServer server,   
    String sourceStandardId,
    int destinationId,
    String destinationFieldName
    )
  {
    lunaServer = server;
    // Null source id and destination field name are stored as "", so getName and the equality
    // tests get a string from this constructor.
    this.sourceStandardId = sourceStandardId == null ? "" : sourceStandardId;
    this.destStandardId = destinationId;
    this.destFieldName = destinationFieldName == null ? "" : destinationFieldName;

  }


  public String toString() { return getName(); }
 
  
  
  /**
   * Joins the source standard id and the source field name with ':', source id first.
   */
  public String getName() 
  { 
    return sourceStandardId + ":" + sourceFieldName ;
  }
  
  
  public int getDestStandardId() {
    return destStandardId;
  }
  
  
  public String getSourceStandardId() {
    return sourceStandardId;
  }
  
  
  public String getDestFieldName() { 
    return destFieldName; 
  }
  
  
  public LunaServerMediaField getField(int fid) { return null; }
  
  
  public void addField(LunaServerMediaField field) {}
  
  
  public int getIndex() { return 0;}
  public EditComponent getEditComponent() { return null; }
  public void save() {}
  public void cancel() { debugOut("Cancel...", Debug.HIGH); }
  
  
  public String getEditWindowTitle()
  {
    return "Edit Field Standard Relation - " + sourceStandardId; 
  }
  
  
  public ImageIcon getEditWindowIcon()
  {
    return IconMaker.createImage(
      "images/collection-server-field-standards-node-icon.gif");
  }


  /**
   * Built from getIndex, which returns 0 for this class, so the identifier is "0".
   */
  public String getUniqueIdentifier()
  {
    return getIndex() + "";
  }


  public boolean equals(Object obj)
  {
    boolean retVal = false;
    if(obj instanceof LunaServerMediaFieldRelation) {
      LunaServerMediaFieldRelation temp = (LunaServerMediaFieldRelation)obj;
      retVal = stringsAreEqual(sourceStandardId, temp.sourceStandardId); 
    } else {
      retVal = super.equals(obj);
    }
    return retVal;
  }


  /**
   * Compares all four stored values; the server is left out.
   */
  public boolean equalsRecord(DatabaseRecord obj)
  {
    if(obj instanceof LunaServerMediaFieldRelation) {
      LunaServerMediaFieldRelation temp = (LunaServerMediaFieldRelation)obj;
      return ( stringsAreEqual(sourceStandardId, temp.sourceStandardId) &&
        stringsAreEqual(sourceFieldName, temp.sourceFieldName) &&
        (destStandardId == temp.destStandardId) &&
        stringsAreEqual(destFieldName, temp.destFieldName));
    }
    return false;
  }
}
