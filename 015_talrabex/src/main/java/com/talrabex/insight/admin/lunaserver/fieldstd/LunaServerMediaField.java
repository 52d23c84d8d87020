/*
 * Holds the settings of one media field of a Luna server collection, filled in through one of the
 * constructors and then only read through getters. Identity works three ways: equals and
 * equalsRecord compare the stored settings, compareTo orders by standard id then field name as
 * text, and getIndex reports the field id. toString gives the display name, so a table cell
 * holding the object shows that name.
 */
package com.talrabex.insight.admin.lunaserver.fieldstd;

import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.EditableDataObject;
import com.talrabex.insight.admin.IndexedObject;
import com.talrabex.insight.admin.lunaserver.LunaServer;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ImageIcon;

public class LunaServerMediaField extends EditableDataObject
  implements IndexedObject, DatabaseRecord, Comparable, ActionListener
{
  /**
   * Server the field was loaded from; set by the constructors, returned by getServer and left out
   * of every comparison.
   */
  protected LunaServer server;
  protected LunaServerMediaFieldRelation mediaFieldRelation;
  

  public static void debugOut(String s)
  {
    debugOut(s, Debug.MEDIUM);
  }


  public static void debugOut(String s, int level)
  {
    Debug.debugOut("LunaServerMediaField: " + s, level);
  }


  /**
   * These defaults stay in place for whatever a shorter constructor does not set; for example the
   * four-argument constructor leaves the institution id empty and both collection ids at -1.
   */
  protected String institutionId = "";
  protected int uniqueCollectionId = -1;
  protected int collectionId = -1;
  protected String standardId = "" ; // ids separated by "~"
  protected int fieldID = -1;
  protected String displayName = "";
  protected String fieldName = "";

  protected String w4Type = "";
  protected int fieldtype = -1;
  protected int dateField = 0;
  protected int previewField = 0;
  protected int previewFieldSort = -1; 
  protected int summaryDescriptionField = 0;
  protected int summaryDescriptionFieldSort = -1;	
  protected String standardField = "";
  protected String displayTitleField = "";
  protected int standardFieldId = -1;
  protected int displayOrder = -1;
  protected int sortable = 0;
  protected int defaultCollectionSort = -1;

  protected int selectListSetting = 1;
  protected boolean toStringFieldDisplayName = false;
  
  /** Holds the collectionFields that map the standard field against it.
   */
  protected Vector collectionFields = new Vector();
  
  
  public LunaServerMediaField(LunaServer server, LunaServerMediaFieldStandard standard, int id)
  {
  }
  
  
  /**
   * Builds a field from an already joined standard id; the display name starts as a copy of the
   * field name, and the institution and collection ids keep their defaults.
   */
  public LunaServerMediaField(
    LunaServer server,
	String sID,
	int fieldID,
	String fieldName)
  {
	this.server = server;
	this.standardId = sID;
	this.fieldID = fieldID;
	this.fieldName = fieldName;
	this.displayName = fieldName;
  }
  
  
  public LunaServerMediaField(
    LunaServer server,
	String institutionId,
	int uID,
	int collectionId,
	int fieldID,
	String displayName,
    String fieldName)
  {
    this.server = server;
    this.institutionId = institutionId;
    this.uniqueCollectionId = uID;
    this.collectionId = collectionId;
    // Joins the ids as institution, collection, then unique id; institution "A", uID 9 and
    // collection 5 give "A~5~9".
    this.standardId = institutionId + "~" + collectionId + "~" + uID;
    this.fieldID = fieldID;
    this.fieldName = fieldName;
    this.displayName = displayName;
  }
  
  
  public LunaServerMediaField(
    LunaServer server,
	String institutionId,
	int uID,
	int collectionId,
	int fieldID,
	String displayName,
    String fieldName,
    String w4Type,
    int fieldtype,
    int dateField,
    int previewField,
    int previewFieldSort, 
    int summaryDescriptionField,
    int summaryDescriptionFieldSort,	
    String standardField,
    String displayTitleField,
    int standardFieldId,
    int displayOrder,
    int sortable,
    int defaultCollectionSort)
  {
	this.server = server;
	this.institutionId = institutionId;
	this.uniqueCollectionId = uID;
	this.collectionId = collectionId;
	// Here the unique id comes before the collection id: institution "A", uID 9 and collection 5
	// give "A~9~5".
	this.standardId =  institutionId + "~" + uID + "~" + collectionId;
	this.fieldID = fieldID;
	this.displayName = displayName;
	this.fieldName = fieldName;
	this.w4Type = w4Type;
	this.fieldtype = fieldtype;
	this.dateField = dateField;
	this.previewField = previewField;
	this.previewFieldSort = previewFieldSort;
	this.summaryDescriptionField = summaryDescriptionField;
	this.summaryDescriptionFieldSort = summaryDescriptionFieldSort;
	this.standardField = standardField;
	this.displayTitleField = displayTitleField;
	this.standardFieldId = standardFieldId;
	this.displayOrder = displayOrder;
	this.sortable = sortable;
	this.defaultCollectionSort = defaultCollectionSort;
  }
  
  public LunaServer getServer()
  {
	return server;	
  }
  
  
  public String getInstitutionId()
  {
	return this.institutionId;		
  } 
  
  
  public int getUniqueCollectionId()
  {
	return uniqueCollectionId;	
  } 
  
  
  public int getCollectionId()
  {
	return this.collectionId; 	
  }
  
  
  public String getStandardId()
  {
	return standardId;	
  }
  
  
  public int getFieldId()
  {
	return this.fieldID; 	
  }
  
  
  public String getDisplayName()
  {
	return this.displayName;	
  }
  
  
  public String getFieldName()
  {
	return this.fieldName; 	
  }
  
  
  public String getW4Type()
  {
	return w4Type; 	
  }
  
  
  public int getFieldtype()
  {
	return fieldtype;	
  }
  
  
  public int getDateField() 
  {
	return dateField;	
  }
  
  
  public int getPreviewField() 
  {
	return previewField;	
  }
  
  
  public int getPreviewFieldSort() 
  {
	return previewFieldSort;	
  }
  
  
  public int getSummaryDescriptionField()
  {
	return summaryDescriptionField;	
  }
  
  
  public int getSummaryDescriptionFieldSort()
  {
	return summaryDescriptionFieldSort;	
  }
  
  
  public String getStandardField()
  {
	return standardField;	
  }
  
  
  public String getDisplayTitleField()
  {
	return displayTitleField; 	
  }
  
  
  public int getStandardFieldId()
  {
	return standardFieldId;	
  }
  
  
  public int getDisplayOrder()
  {
	return displayOrder; 	
  }
  
  
  public int getSortable() 
  {
	return sortable;	
  }
  
  
  public int getDefaultCollectionSort()
  {
	return defaultCollectionSort;	
  }
  
  
  /**
   * Shows the display name, which is what a JTable cell renders when the cell value is this
   * object.
   */
  public String toString()
  {
	return getDisplayName();  
  }
  
  
  /**
   * The field id serves as the index, so two fields of different collections that share a field id
   * share an index.
   */
  public int getIndex()
  {
    return getFieldId();
  }
  
  
  public EditComponent getEditComponent() { return null; }
  public void save() { debugOut("Save.", Debug.HIGH); }
  public void actionPerformed(ActionEvent e) {}
  public void cancel() { debugOut("Cancel...", Debug.HIGH); }
  public String getEditWindowTitle() { return "Edit - " + getFieldName(); }
  
  
  public ImageIcon getEditWindowIcon() 
  {
	return IconMaker.createImage(
	  "images/collection-server-field-standards-node-icon.gif");
  }

  /**
   * Standard id and display name joined by " : ", e.g. "A~9~5 : Title".
   */
  public String getUniqueIdentifier()
  {
	return getStandardId() + " : " + getDisplayName();
  }
  
  
  /**
   * Any DatabaseRecord goes to equalsRecord, which answers false unless it is also a
   * LunaServerMediaField; other objects fall back to the superclass test.
   */
  public boolean equals(Object obj)
  {
	if(obj instanceof DatabaseRecord) {
	  return equalsRecord((DatabaseRecord)obj);
	}
	return super.equals(obj);
  }
  
  
  /**
   * Throws ClassCastException when other is not a LunaServerMediaField. Ordering is by text, so
   * numbers inside the standard id sort digit by digit: "A~10~5" comes before "A~9~5" because '1'
   * is less than '9'.
   */
  public int compareTo(Object other)
  {
    return getComparableValue().compareTo(((LunaServerMediaField)other).getComparableValue());
  }


  /**
   * Prefixes keep the standard id and field name apart; standard id "A~9~5" with field "title"
   * gives "StandID-A~9~5:FieldName-title".
   */
  public String getComparableValue()
  {
    return "StandID-" + getStandardId() + ":FieldName-" + getFieldName();
  }
  
  
  /**
   * Compares the ids and every display and sort setting one by one, stopping at the first
   * difference. The institution id goes through stringsAreEqual, but the other strings are
   * compared with equals on this object's value, so they must not be null here. The standard id
   * text, server and collectionFields are not compared.
   */
  public boolean equalsRecord(DatabaseRecord obj)
  {
	if(obj instanceof LunaServerMediaField) {
	  LunaServerMediaField temp = (LunaServerMediaField)obj;
      return (stringsAreEqual(getInstitutionId(), temp.getInstitutionId()) &&
              getUniqueCollectionId() == temp.getUniqueCollectionId() &&
              getCollectionId() == temp.getCollectionId() &&
              getFieldId() == temp.getFieldId() &&
              getDisplayName().equals(temp.getDisplayName()) &&
              getFieldName().equals(temp.getFieldName()) &&
              getW4Type().equals(temp.getW4Type()) &&
              getFieldtype() == temp.getFieldtype() &&
              getDateField() == temp.getDateField() &&
              getPreviewField() == temp.getPreviewField() &&
              getPreviewFieldSort() == temp.getPreviewFieldSort() &&
              getSummaryDescriptionField() == temp.getSummaryDescriptionField() &&
              getSummaryDescriptionFieldSort() == temp.getSummaryDescriptionFieldSort() &&
              getStandardField().equals(temp.getStandardField()) &&
              getDisplayTitleField().equals(temp.getDisplayTitleField()) &&
              getStandardFieldId() == temp.getStandardFieldId() &&
              getDisplayOrder() == temp.getDisplayOrder() &&
              getSortable() == temp.getSortable() &&
              getDefaultCollectionSort() == temp.getDefaultCollectionSort());
	}
	return false;
  }
  
  
}
