package com.talrabex.insight.admin.collserver.fieldstd;

import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.EditableDataObject;
import com.talrabex.insight.admin.IndexedObject;
import com.talrabex.insight.admin.collserver.CollectionServer;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.SimpleDate;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.ImageIcon;

/**
 * This class represents a field standard associated with a collection server.  A field standard holds meta data
 * specific to the field standard, such as a name and various other attributes.  The fields associated with the
 * field standard are modeled by {@link CsFieldStandardField}
 */
public class CsFieldStandard
  extends EditableDataObject
  implements IndexedObject, DatabaseRecord
{
  /** These are the allowed types for a field standard. */
  protected static final int[] standardTypeValues = {1, 2, 3, 4};

  /** These are the option strings listed in the edit component for the standard type. */
  protected static final String[] standardTypeOptions =
  {
    standardTypeValues[0] + " - Catalog Template",
    standardTypeValues[1] + " - Local",
    standardTypeValues[2] + " - Published",
    standardTypeValues[3] + " - Custom"
  };

  /** The ID of this field standard. */
  protected int standardID;

  /** The collection server associated with this field standard. */
  protected CollectionServer collectionServer;

  /**
   * Output the contents of the passed-in String to the debug log at debug level 2.
   * This is just a convenient shorthand for calling <code>debugOut(String, int)</code>.
   *
   * @param s the contents to be printed to the debug log.
   */
  public static void debugOut(String s)
  {
    debugOut(s, Debug.MEDIUM);
  }

  /**
   * Output the contents of the String to the debug log at the passed-in level.
   *
   * @param s the <code>String</code> to be printed to the debug log.
   * @param debugLevel the level which this statement is written at
   */
  public static void debugOut(String s, int debugLevel)
  {
    Debug.debugOut("CsFieldStandard: " + s, debugLevel);
  }

  /** The name of the field standard. */
  protected String standardName = "";

  /** The type of the field standard. */
  protected int type = 1;

  /** The version string of the standard. */
  protected String version = "";

  /** The version info string of the standard. */
  protected String versionInfo = "";

  /** The display ordering of the standard within the collection server's field standard display node. */
  protected int orderPosition = 0;

  /** The description URL of the field standard. */
  protected String descriptionUrl = "";

  /** Whether a thumbnail cache should be created. */
  protected boolean createThumbCache = true;

  /** This value represents whether the associated field standard is acting as a field standard or a mapping standard. */
  protected boolean isMappingStandard = false;

  /** This identifies the DBMS entity of the first collection server field to use as a thumbnail in the client. */
  protected int thumbnail1FieldID = 0;

  /** This identifies the DBMS entity of the second collection server field to use as a thumbnail in the client. */
  protected int thumbnail2FieldID = 0;

  /** This identifies the DBMS entity of the third collection server field to use as a thumbnail in the client. */
  protected int thumbnail3FieldID = 0;

  /** This identifies the DBMS entity of the fourth collection server field to use as a thumbnail in the client. */
  protected int thumbnail4FieldID = 0;

  /** This identifies the DBMS entity reference ID of the first collection server field to use for sorting in the client. */
  protected int sort1FieldID = 0;

  /** This identifies the DBMS entity reference ID of the second collection server field to use for sorting in the client. */
  protected int sort2FieldID = 0;

  /** This identifies the DBMS entity reference ID of the third collection server field to use for sorting in the client. */
  protected int sort3FieldID = 0;

  /** This identifies the DBMS entity reference ID of the fourth collection server field to use for sorting in the client. */
  protected int sort4FieldID = 0;

  /** This identifies the record ID of the field standard that is this entity's parent. */
  protected Integer parentStandardID = null;

  /** This identifies the record ID of the user that is the creator of this entity. */
  protected Integer standardCreatorID = null;

  /** This indicates whether or not the standard is cataloger template or not. */
  protected boolean isTemplate = false;

  /** This indicates whether or not the standard is collection server template or not. */
  protected boolean isPCTemplate = false;

  /** This indicates whether or not this standard is a published standard. */
  protected boolean isPublished = false;

  /** This represents the time stamp when this standard entity was created. */
  protected String createdTimestamp = "";

  /** This indicates whether this entity is currently being committed as a save only. */
  protected boolean saveOnly = false;

  /** The edit panel associated with this data object when editing is done. */
  protected CsFieldStandardEditComponent editComponent = null;

  /** The list of fields for this field standard. */
  protected List standardFields = null;

  /**
   * Constructor for this class.
   *
   * @param standardID the ID of the field standard.
   * @param collectionServer the collection server associated with this field standard.
   */
  public CsFieldStandard(int standardID, CollectionServer collectionServer)
  {
    // The parent ID defaults to this standard's own ID. The full constructor below takes the
    // parent as given, which may be null.
    this.standardID = standardID;
    this.collectionServer = collectionServer;
    this.parentStandardID = new Integer(standardID);
    this.createdTimestamp = new SimpleDate().get();
  }

  /**
   * Constructor for this class.
   *
   * @param collectionServer the collection server associated with this field standard.
   * @param standardID the ID of the field standard.
   * @param name the name of the field standard.
   * @param type the type of the field standard.
   * @param isMappingStandard whether this field standard is a field standard or a mapping standard.
   */
  public CsFieldStandard(CollectionServer collectionServer, int standardID, String name,
      int type, boolean isMappingStandard)
  {
    this.collectionServer = collectionServer;
    this.standardID = standardID;
    this.standardName = name == null ? "" : name;
    this.type = type;
    this.isMappingStandard = isMappingStandard;
    this.parentStandardID = new Integer(standardID);
    this.createdTimestamp = new SimpleDate().get();
  }

  /**
   * Constructor for this class.  This constructor takes in just about all of the attributes of the field standard.
   *
   * @param collectionServer the collection server associated with this field standard.
   * @param standardID the ID of the field standard.
   * @param name the name of the field standard.
   * @param type the type of the field standard.
   * @param isMappingStandard whether this field standard is a field standard or a mapping standard.
   * @param version the version of the standard.
   * @param versionInfo the version information of the standard.
   * @param orderPosition the display order index position.
   * @param descriptionUrl the URL at which a description of the standard can be found.
   * @param createThumbCache whether or not a thumbnail cache should be created
   * @param thumbnailField1 the first field to be used for thumbnail composition.
   * @param thumbnailField2 the second field to be used for thumbnail composition.
   * @param thumbnailField3 the third field to be used for thumbnail composition.
   * @param thumbnailField4 the fourth field to be used for thumbnail composition.
   * @param sortField1ReferenceID the reference id of the first field to be used for sorting.
   * @param sortField2ReferenceID the reference id of the second field to be used for sorting.
   * @param sortField3ReferenceID the reference id of the third field to be used for sorting.
   * @param sortField4ReferenceID the reference id of the fourth field to be used for sorting.
   * @param parentStandardID the record ID of the field standard that is this entity's parent (can be null)
   * @param standardCreatorID the record ID of the user that is the creator of this entity.
   * @param isTemplate whether or not the standard is cataloger template or not.
   * @param isPCTemplate whether or not the standard is collection server template or not.
   * @param isPublished whether or not this standard is a published standard.
   * @param createdTimestamp the creation time stamp; if null, the current time is used.
   */
  public CsFieldStandard(CollectionServer collectionServer, int standardID, String name, int type,
      boolean isMappingStandard, String version, String versionInfo, int orderPosition,
      String descriptionUrl, boolean createThumbCache, int thumbnailField1,int thumbnailField2,
      int thumbnailField3, int thumbnailField4, int sortField1ReferenceID,
      int sortField2ReferenceID, int sortField3ReferenceID, int sortField4ReferenceID,
      Integer parentStandardID, Integer standardCreatorID, boolean isTemplate,
      boolean isPCTemplate, boolean isPublished, String createdTimestamp)
  {
    this.collectionServer = collectionServer;
    this.standardID = standardID;
    this.standardName = name == null ? "" : name;
    this.type = type;
    this.isMappingStandard = isMappingStandard;
    this.version = version == null ? "" : version;
    this.versionInfo = versionInfo == null ? "" : versionInfo;
    this.orderPosition = orderPosition;
    this.descriptionUrl = descriptionUrl == null ? "" : descriptionUrl;
    this.createThumbCache = createThumbCache;
    this.thumbnail1FieldID = thumbnailField1;
    this.thumbnail2FieldID = thumbnailField2;
    this.thumbnail3FieldID = thumbnailField3;
    this.thumbnail4FieldID = thumbnailField4;
    this.sort1FieldID = sortField1ReferenceID;
    this.sort2FieldID = sortField2ReferenceID;
    this.sort3FieldID = sortField3ReferenceID;
    this.sort4FieldID = sortField4ReferenceID;
    this.parentStandardID = parentStandardID;
    this.standardCreatorID = standardCreatorID;
    this.isTemplate = isTemplate;
    this.isPCTemplate = isPCTemplate;
    this.isPublished = isPublished;
    // A null timestamp is replaced by the current time, as the two shorter constructors always do.
    this.createdTimestamp = (createdTimestamp == null ? new SimpleDate().get() : createdTimestamp);
  }

  /**
   * Get the string representation of the standard, which is simply the name of the standard.
   *
   * @return the string representation of the standard, which is simply the name of the standard.
   */
  public String toString()
  {
    return getName();
  }

  /**
   * Get the name of the standard.
   *
   * @return the name of the standard.
   */
  public String getName()
  {
    return standardName;
  }

  /**
   * Get the ID of the standard.
   *
   * @return the ID of the standard.
   */
  public int getStandardID()
  {
    return standardID;
  }

  /**
   * Get if this field standard is a mapping standard or not.
   *
   * @return whether this field standard is a mapping standard or not.
   */
  public boolean isMappingStandard()
  {
    return isMappingStandard;
  }

  /**
   * Get the fields for this field standard
   *
   * @return the fields for this field standard.
   */
  public List getFields()
  {
    return standardFields;
  }

  /**
   * Get the field with the given ID from this field standard.  This returns null if the field cannot be found.
   *
   * @param fieldID the ID of the field to lookup.
   *
   * @return the field with the given ID from this field standard.  Null is returned if the field cannot be found.
   */
  public CsFieldStandardField getField(int fieldID)
  {
    CsFieldStandardField csfsf = null;

    CsFieldStandardField candidate = null;

    // A null field list is treated as empty, so null is returned instead of an exception being
    // thrown.
    for (int i = 0; standardFields != null && i < standardFields.size(); i++)
    {
      candidate = (CsFieldStandardField)standardFields.get(i);

      if (candidate.getFieldID() == fieldID)
      {
        csfsf = candidate;

        break;
      }
    }

    return csfsf;
  }

  /**
   * Add a field to this field standard.
   *
   * @param field the field to be added.
   */
  public void addField(CsFieldStandardField field)
  {
    // The list is created on first add. Duplicates are judged by the field's equals(), and a
    // second add of an equal field is ignored.
    if (standardFields == null)
    {
      this.standardFields = new ArrayList();
    }

    if (!standardFields.contains(field))
    {
      this.standardFields.add(field);
    }
  }

  /**
   * Get the index of this object.  For this class, the index corresponds to the standard ID.
   *
   * @return the index of this object.
   */
  public int getIndex()
  {
    return getStandardID();
  }

  /**
   * Get the edit component that represents this data object.
   *
   * @return the edit panel that represents this data object when editing is done.
   */
  public EditComponent getEditComponent()
  {
    // A new edit component is built on every call and replaces the previous one, so save() and
    // cancel() always act on the most recently built panel.
    editComponent = new CsFieldStandardEditComponent(this);

    editComponent.getStandardNameField().setText(standardName);

    // The type box is disabled for type 4, so a custom standard cannot be switched to another type
    // from here. For other types the box lists only options 0 to 2, so a standard cannot be made
    // custom from it either.
    editComponent.getTypeComboBox().setEnabled(type != 4);
    // The custom type option is only listed for custom standards.
    int lastIndex = (type == 4) ? 3 : 2;
    for (int i = 0; i <= lastIndex; i++)
    {
      editComponent.getTypeComboBox().addItem(standardTypeOptions[i]);
    }

    // A type outside 1 to 4 selects no option in the type box. A type of 4 always matches option
    // 3, which is listed because lastIndex is 3 for that type.
    if (type >= standardTypeValues[0] && type <= standardTypeValues[standardTypeValues.length - 1])
    {
      for (int i = 0; i < standardTypeOptions.length; i++)
      {
        if (type == standardTypeValues[i])
        {
          editComponent.getTypeComboBox().setSelectedItem(standardTypeOptions[i]);
        }
      }
    }

    editComponent.getVersionField().setText(version);
    editComponent.getVersionInfoField().setText(versionInfo);
    editComponent.getDescriptionUrlField().setText(descriptionUrl);
    // A negative order position is shown as blank, matching the "none" value that save() writes
    // back as -1.
    editComponent.getOrderPositionField().setText(orderPosition < 0 ? "" : "" + orderPosition);
    editComponent.getCreateThumbCacheCheckBox().setSelected(createThumbCache);
    editComponent.getPublishedTemplateCheckBox().setSelected(isPublished);

    // Populate the sort and thumbnail combo boxes.
    Vector standards = collectionServer.getFieldStandardFields(this);

    for (int i = 0; i < standards.size(); i++)
    {
      CsFieldStandardField field = (CsFieldStandardField)standards.elementAt(i);

      // Each field is set to display its field display name, so the sort and thumbnail boxes list
      // fields by that name.
      field.toStringFieldDisplayName = true;
      int fieldID = field.fieldID;
      editComponent.getSort1ComboBox().addItem(field);
      editComponent.getSort2ComboBox().addItem(field);
      editComponent.getSort3ComboBox().addItem(field);
      editComponent.getSort4ComboBox().addItem(field);

      // A stored ID of 0, the default, selects a field only when a field's ID is also 0.
      if (sort1FieldID == fieldID)
      {
        editComponent.getSort1ComboBox().setSelectedItem(field);
      }
      if (sort2FieldID == fieldID)
      {
        editComponent.getSort2ComboBox().setSelectedItem(field);
      }
      if (sort3FieldID == fieldID)
      {
        editComponent.getSort3ComboBox().setSelectedItem(field);
      }
      if (sort4FieldID == fieldID)
      {
        editComponent.getSort4ComboBox().setSelectedItem(field);
      }

      editComponent.getThumbnail1ComboBox().addItem(field);
      editComponent.getThumbnail2ComboBox().addItem(field);
      editComponent.getThumbnail3ComboBox().addItem(field);
      editComponent.getThumbnail4ComboBox().addItem(field);

      if (thumbnail1FieldID == fieldID)
      {
        editComponent.getThumbnail1ComboBox().setSelectedItem(field);
      }
      if (thumbnail2FieldID == fieldID)
      {
        editComponent.getThumbnail2ComboBox().setSelectedItem(field);
      }
      if (thumbnail3FieldID == fieldID)
      {
        editComponent.getThumbnail3ComboBox().setSelectedItem(field);
      }
      if (thumbnail4FieldID == fieldID)
      {
        editComponent.getThumbnail4ComboBox().setSelectedItem(field);
      }
    }

    editComponent.getStandardNameField().selectAll();
    editComponent.getStandardNameField().requestFocus();

    return editComponent;
  }

  /**
   * Perform a save to the database.
   * Update all of the fields of the local object from the edit component.
   */
  public void save()
  {
    debugOut("Save...", Debug.HIGH);

    requiresCommit = false;

    // Update all of the fields of the local object from the edit component.
    if (hasChanged(standardName, editComponent.getStandardNameField().getText()))
    {
      standardName = editComponent.getStandardNameField().getText();
    }

    String tempStr = (String)editComponent.getTypeComboBox().getSelectedItem();
    int tempType = type;
    try
    {
      // The type is the number before the first space of the option text, so "3 - Published"
      // parses to 3. If nothing is selected or the text has no space, the exception is swallowed
      // and tempType keeps the current type.
      tempType = Integer.parseInt(tempStr.substring(0, tempStr.indexOf(' ')));
    }
    catch (Exception ex)
    {}
    if (hasChanged(type, tempType))
    {
      type = tempType;
    }
    if (hasChanged(version, editComponent.getVersionField().getText()))
    {
      version = editComponent.getVersionField().getText();
    }
    if (hasChanged(versionInfo, editComponent.getVersionInfoField().getText()))
    {
      versionInfo = editComponent.getVersionInfoField().getText();
    }
    if (hasChanged(descriptionUrl, editComponent.getDescriptionUrlField().getText()))
    {
      descriptionUrl = editComponent.getDescriptionUrlField().getText();
    }

    // A negative order position means no order position; a blank text field stands for it.

    String orderPosStr = editComponent.getOrderPositionField().getText();

    // Order position uses -1 for "none", shown as a blank text field. Clearing a set position or
    // entering one where none was set both force a commit.
    if (orderPosition >= 0)
    {
      // Field already has an order position.  If the order position string is blank, this means that the user
      // wants to clear the order position.

      if (orderPosStr.equals(""))
      {
        requiresCommit = true;

        orderPosition = -1;
      }
      else
      {
        // Otherwise, if this string is different from the current one, then the order pos changed.
        if (hasChanged(orderPosition + "", orderPosStr))
        {
          try
          {
            orderPosition = Integer.parseInt(orderPosStr);
          }
          catch (Exception ex)
          {}
        }
      }
    }
    else
    {
      // Field had no order position.  If the string isn't blank now, then some value
      // has been entered.  This will trigger a commit.

      if (!orderPosStr.equals(""))
      {
        requiresCommit = true;

        // Try to parse it just to be safe.
        try
        {
          // requiresCommit is already true here, so text that fails to parse still commits with
          // orderPosition left at its old negative value.
          orderPosition = Integer.parseInt(orderPosStr);
        }
        catch (Exception ex)
        {}
      }
    }
    if (hasChanged(isPublished, editComponent.getPublishedTemplateCheckBox().isSelected()))
    {
      isPublished = editComponent.getPublishedTemplateCheckBox().isSelected();
    }
    if (hasChanged(createThumbCache, editComponent.getCreateThumbCacheCheckBox().isSelected()))
    {
      createThumbCache = editComponent.getCreateThumbCacheCheckBox().isSelected();
    }

    // A null selection or an item that is not a CsFieldStandardField throws inside the try, and
    // the stored sort ID is kept as it was. The same rule holds for the other three sort boxes and
    // the four thumbnail boxes below.
    try
    {
      int newField = ((CsFieldStandardField)editComponent.getSort1ComboBox().getSelectedItem()).fieldID;

      if (hasChanged(sort1FieldID, newField))
      {
        sort1FieldID = newField;
      }
    }
    catch (Exception ex)
    {}

    try
    {
      int newField = ((CsFieldStandardField)editComponent.getSort2ComboBox().getSelectedItem()).fieldID;

      if (hasChanged(sort2FieldID, newField))
      {
        sort2FieldID = newField;
      }
    }
    catch (Exception ex)
    {}

    try
    {
      int newField = ((CsFieldStandardField)editComponent.getSort3ComboBox().getSelectedItem()).fieldID;

      if (hasChanged(sort3FieldID, newField))
      {
        sort3FieldID = newField;
      }
    }
    catch (Exception ex)
    {}

    try
    {
      int newField = ((CsFieldStandardField)editComponent.getSort4ComboBox().getSelectedItem()).fieldID;

      if (hasChanged(sort4FieldID, newField))
      {
        sort4FieldID = newField;
      }
    }
    catch (Exception ex)
    {}

    try
    {
      int newField = ((CsFieldStandardField)editComponent.getThumbnail1ComboBox().getSelectedItem()).fieldID;

      if (hasChanged(thumbnail1FieldID, newField))
      {
        thumbnail1FieldID = newField;
      }
    }
    catch (Exception ex)
    {}

    try
    {
      int newField = ((CsFieldStandardField)editComponent.getThumbnail2ComboBox().getSelectedItem()).fieldID;

      if (hasChanged(thumbnail2FieldID, newField))
      {
        thumbnail2FieldID = newField;
      }
    }
    catch (Exception ex)
    {}

    try
    {
      int newField = ((CsFieldStandardField)editComponent.getThumbnail3ComboBox().getSelectedItem()).fieldID;

      if (hasChanged(thumbnail3FieldID, newField))
      {
        thumbnail3FieldID = newField;
      }
    }
    catch (Exception ex)
    {}

    try
    {
      int newField = ((CsFieldStandardField)editComponent.getThumbnail4ComboBox().getSelectedItem()).fieldID;

      if (hasChanged(thumbnail4FieldID, newField))
      {
        thumbnail4FieldID = newField;
      }
    }
    catch (Exception ex)
    {}

    // Indicate that the creation of the object has completed.
    creationCompleted = true;

    // saveOnly is true only for the length of commitDataObject, so isSaveOnly() can tell this
    // commit apart from others made while it runs. If commitDataObject throws, saveOnly stays
    // true.
    if (requiresCommit)
    {
      // Mark the commit as save-only while it runs.

      saveOnly = true;

      collectionServer.commitDataObject(this);

      saveOnly = false;
    }
    else
    {
      collectionServer.cancelEdit(this);
    }
  }

  /**
   * Cancel editing of this data object.
   */
  public void cancel()
  {
    debugOut("Cancel...", Debug.HIGH);

    editComponent = null;

    collectionServer.cancelEdit(this);
  }

  /**
   * Get an appropriate string for the title of the edit dialog.
   *
   * @return a string for the title of the window of the edit dialog.
   */
  public String getEditWindowTitle()
  {
    return "Edit Field Standard - " + standardName;
  }

  /**
   * Get the icon used for the edit window.
   *
   * @return the icon image.
   */
  public ImageIcon getEditWindowIcon()
  {
    return IconMaker.createImage("images/collection-server-field-standards-node-icon.gif");
  }

  /**
   * Get a unique identifier of this object.
   *
   * @return a unique String identifier of this object.
   */
  public String getUniqueIdentifier()
  {
    // The identifier is the standard ID as text, so it is unique only as far as standard IDs are.
    return getIndex() + "";
  }

  /**
   * Compares this field standard to the passed object for equality.
   *
   * @param o the object to compare this to for equality.
   *
   * @return true iff the passed object represents a field standard with same ID as this.
   */
  public boolean equals(Object o)
  {
    if (o instanceof CsFieldStandard)
    {
      CsFieldStandard s = (CsFieldStandard)o;

      // Equality depends only on the standard ID, so two objects with different contents but the
      // same ID are equal. Use equalsRecord() to compare contents.
      return (standardID == s.standardID);
    }
    else
    {
      return super.equals(o);
    }
  }

  /**
   * Compares the contents of this <code>DatabaseRecord</code> against another object for equality, and returns
   * true iff the object is the same type as this and all of the compared data members match those of this object.
   *
   * @param dr the <code>DatabaseRecord</code> to be compared to.
   *
   * @return true iff the contents match.
   */
  public boolean equalsRecord(DatabaseRecord dr)
  {
    if (dr instanceof CsFieldStandard)
    {
      CsFieldStandard s = (CsFieldStandard)dr;

      // This comparison leaves out the mapping flag, parent ID, creator ID and the template and
      // published flags, so records differing only in those compare as equal.
      return (standardID == s.standardID &&
        stringsAreEqual(standardName, s.standardName) &&
        type == s.type &&
        stringsAreEqual(version, s.version) &&
        stringsAreEqual(versionInfo, s.versionInfo) &&
        orderPosition == s.orderPosition &&
        stringsAreEqual(descriptionUrl, s.descriptionUrl) &&
        createThumbCache == s.createThumbCache &&
        thumbnail1FieldID == s.thumbnail1FieldID &&
        thumbnail2FieldID == s.thumbnail2FieldID &&
        thumbnail3FieldID == s.thumbnail3FieldID &&
        thumbnail4FieldID == s.thumbnail4FieldID &&
        sort1FieldID == s.sort1FieldID &&
        sort2FieldID == s.sort2FieldID &&
        sort3FieldID == s.sort3FieldID &&
        sort4FieldID == s.sort4FieldID &&
        stringsAreEqual(createdTimestamp, s.createdTimestamp));
    }
    else
    {
      return false;
    }
  }

  /**
   * Sets the display order of this element to the specified value.
   *
   * @param displayOrder the new display order of this element
   */
  public void setDisplayOrder(int displayOrder)
  {
    // No check is made on the value, so a negative value sets the "no order position" state.
    orderPosition = displayOrder;
  }

  /**
   * Returns whether or not this entity is currently being committed as a save only.
   *
   * @return whether or not this entity is currently being committed as a save only
   */
  public boolean isSaveOnly()
  {
    return saveOnly;
  }

  /**
   * Gets the type of this entity.
   *
   * @return the type field
   */
  public int getType()
  {
    return type;
  }

  /**
   * Sets the type of this entity.
   *
   * @param type the value to set the type field
   */
  public void setType(int type)
  {
    // No check is made against standardTypeValues; getEditComponent() selects no type option for a
    // value outside 1 to 4.
    this.type = type;
  }
}
