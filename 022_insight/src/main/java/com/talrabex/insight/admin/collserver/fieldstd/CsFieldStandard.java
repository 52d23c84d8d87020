/*
 * Models one field standard of a collection server for the admin tree. It holds the standard's
 * settings, fills an edit form from them, and writes the form's values back. getEditComponent
 * builds a CsFieldStandardEditComponent from the stored values and from the server's list of
 * standard fields. save reads that same component back, so getEditComponent must run on this
 * object before save. save copies only the values that hasChanged reports as different, then
 * either commits through the collection server with saveOnly set or cancels the edit. equals
 * compares standardID alone, while equalsRecord compares the stored settings one by one.
 */
package com.talrabex.insight.admin.collserver.fieldstd;

import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.EditableDataObject;
import com.talrabex.insight.admin.IndexedObject;
import com.talrabex.insight.admin.collserver.CollectionServer;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.ImageIcon;

/**
 * This object represents the field standard in the Collection Server tree. Field
 * Standards contain field standard children.
 */

public class CsFieldStandard extends EditableDataObject implements IndexedObject, DatabaseRecord {
  /** Debug statement at level 2.  Debug statement will be prepended with the string CsFieldStandard.*/
  public static void debugOut(String message) {
    // Uses level 2 when no level is given.
    debugOut(message, 2);
  }

  /** Debug statement at the given level.  Debug statement will be prepended with the string CsFieldStandard.*/
  public static void debugOut(String message, int debugLevel) {
    // Every message gets the class-name prefix before it goes to the shared Debug output.
    Debug.debugOut("CsFieldStandard: " + message, debugLevel);
  }

  /**
   * The values must be consecutive and start at element 0, because getEditComponent finds an
   * option by type - standardTypeValues[0]; for example, type 3 gives index 2, which is "3 -
   * Published".
   */
  protected static final int[] standardTypeValues = new int[] {
    1,2,3
  };

  /**
   * Each label starts with its number followed by a space, and save reads the type back from the
   * text before the first space, so any new label must keep that prefix.
   */
  protected static final String[] standardTypeOptions = new String[] {
    standardTypeValues[0] + " - Collection",
    standardTypeValues[1] + " - Local",
    standardTypeValues[2] + " - Published"
  };

  protected int standardID;
  protected String standardName = "";
  /**
   * A new standard defaults to the first type value, 1.
   */
  protected int type = standardTypeValues[0];
  protected String version = "";
  protected String versionInfo = "";
  protected int orderPosition = 0;
  protected String descriptionUrl = "";
  protected boolean enabled = true;
  protected boolean createThumbCache = true;
  protected boolean isMappingStandard = false;
  /**
   * The thumbnail and sort slots hold field IDs of standard fields, with 0 as the default.
   * getEditComponent selects a combo entry only when a listed field has exactly this ID.
   */
  protected int thumbnail1FieldID = 0;
  protected int thumbnail2FieldID = 0;
  protected int thumbnail3FieldID = 0;
  protected int thumbnail4FieldID = 0;
  protected int sort1FieldID = 0;
  protected int sort2FieldID = 0;
  protected int sort3FieldID = 0;
  protected int sort4FieldID = 0;

  /**
   * This is true only while save is inside commitDataObject, and isSaveOnly exposes it to the
   * commit code.
   */
  protected boolean saveOnly = false;

  /**
   * A new component replaces this on each getEditComponent call, and cancel clears it. save reads
   * from it without a null check.
   */
  protected CsFieldStandardEditComponent editComponent = null;
  protected CollectionServer collectionServer;
  /**
   * This stays null until the first addField, and getFields returns it as it is.
   */
  protected List standardFields = null;


  /**
   * Sets only the ID and server, and every other setting keeps its field default.
   */
  public CsFieldStandard(int standardID, CollectionServer collectionServer) {
    this.standardID = standardID;
    this.collectionServer = collectionServer;
  }

  public CsFieldStandard(CollectionServer collectionServer, int standardID, String standardName, int type,
      boolean isMappingStandard) {
    this.collectionServer = collectionServer;
    this.standardID = standardID;
    // A null name is stored as an empty string, so getName, toString and the edit title always get
    // a string.
    this.standardName = (standardName == null) ? "" : standardName;
    this.type = type;
    this.isMappingStandard = isMappingStandard;
  }

  public CsFieldStandard(CollectionServer collectionServer, int standardID, String standardName, int type,
      boolean isMappingStandard, String version, String versionInfo, int orderPosition, String descriptionUrl,
      boolean enabled, boolean createThumbCache, int thumbnail1FieldID, int thumbnail2FieldID, int thumbnail3FieldID,
      int thumbnail4FieldID, int sort1FieldID, int sort2FieldID, int sort3FieldID, int sort4FieldID) {
    this.collectionServer = collectionServer;
    this.standardID = standardID;
    this.standardName = (standardName == null) ? "" : standardName;
    this.type = type;
    this.isMappingStandard = isMappingStandard;
    // The optional text settings get the same null-to-empty handling as the name.
    this.version = (version == null) ? "" : version;
    this.versionInfo = (versionInfo == null) ? "" : versionInfo;
    this.orderPosition = orderPosition;
    this.descriptionUrl = (descriptionUrl == null) ? "" : descriptionUrl;
    this.enabled = enabled;
    this.createThumbCache = createThumbCache;
    this.thumbnail1FieldID = thumbnail1FieldID;
    this.thumbnail2FieldID = thumbnail2FieldID;
    this.thumbnail3FieldID = thumbnail3FieldID;
    this.thumbnail4FieldID = thumbnail4FieldID;
    this.sort1FieldID = sort1FieldID;
    this.sort2FieldID = sort2FieldID;
    this.sort3FieldID = sort3FieldID;
    this.sort4FieldID = sort4FieldID;
  }

  public String toString() {
    return getName();
  }

  public String getName() {
    return standardName;
  }

  public int getStandardID() {
    return standardID;
  }

  public boolean isMappingStandard() {
    return isMappingStandard;
  }

  public List getFields() {
    return standardFields;
  }

  /**
   * Searches in list order and returns the first field whose ID matches. It returns null when no
   * field matches or when no field has been added yet.
   */
  public CsFieldStandardField getField(int fieldID) {
    //search for and return the field with the appropriate id
    if (standardFields != null) {
      for (int i = 0; i < standardFields.size(); i++) {
        CsFieldStandardField field = (CsFieldStandardField)standardFields.get(i);
        if (field.getFieldID() == fieldID) {
          return field;
        }
      }
    }

    return null;
  }

  public void addField(CsFieldStandardField field) {
    if (standardFields == null) standardFields = new ArrayList();
    // A field that contains reports as already present is not added a second time.
    if (!standardFields.contains(field)) standardFields.add(field);
  }

  /**
   * The index is the standard ID, so getUniqueIdentifier is the ID as text.
   */
  public int getIndex() {
    return getStandardID();
  }

  public EditComponent getEditComponent() {
    // A fresh component each time means the type list and the eight field combos are filled once,
    // not appended to an earlier form.
    editComponent = new CsFieldStandardEditComponent(this);
    editComponent.getStandardNameField().setText(standardName);

    for (int i = 0; i < standardTypeOptions.length; i++) editComponent.getTypeComboBox().addItem(standardTypeOptions[i]);
    // A type outside the range 1 to 3 selects no option here, so the combo keeps its current
    // selection.
    if (((type >= standardTypeValues[0]) && (type <= standardTypeValues[standardTypeValues.length - 1]))) {
      editComponent.getTypeComboBox().setSelectedItem(standardTypeOptions[type - standardTypeValues[0]]);
    }

    editComponent.getVersionField().setText(version);
    editComponent.getVersionInfoField().setText(versionInfo);
    editComponent.getDescriptionUrlField().setText(descriptionUrl);
    // The order position is shown as text, and save parses it back.
    editComponent.getOrderPositionField().setText("" + orderPosition);
    editComponent.getEnabledCheckBox().setSelected(enabled);
    editComponent.getCreateThumbCacheCheckBox().setSelected(createThumbCache);

    // The choices come from the collection server's list for this standard, not from
    // standardFields. Each field goes into all four sort combos and all four thumbnail combos, and
    // the display flag is set before the field is added.
    Vector fieldStandardFields = collectionServer.getFieldStandardFields(this);
    for (int i = 0; i < fieldStandardFields.size(); i++) {
      CsFieldStandardField field = (CsFieldStandardField)fieldStandardFields.elementAt(i);
      field.toStringFieldDisplayName = true;
      int fieldID = field.fieldID;

      editComponent.getSort1ComboBox().addItem(field);
      editComponent.getSort2ComboBox().addItem(field);
      editComponent.getSort3ComboBox().addItem(field);
      editComponent.getSort4ComboBox().addItem(field);

      // A slot whose stored ID matches none of the listed fields gets no selection from this loop.
      if (sort1FieldID == fieldID) editComponent.getSort1ComboBox().setSelectedItem(field);
      if (sort2FieldID == fieldID) editComponent.getSort2ComboBox().setSelectedItem(field);
      if (sort3FieldID == fieldID) editComponent.getSort3ComboBox().setSelectedItem(field);
      if (sort4FieldID == fieldID) editComponent.getSort4ComboBox().setSelectedItem(field);

      editComponent.getThumbnail1ComboBox().addItem(field);
      editComponent.getThumbnail2ComboBox().addItem(field);
      editComponent.getThumbnail3ComboBox().addItem(field);
      editComponent.getThumbnail4ComboBox().addItem(field);

      if (thumbnail1FieldID == fieldID) editComponent.getThumbnail1ComboBox().setSelectedItem(field);
      if (thumbnail2FieldID == fieldID) editComponent.getThumbnail2ComboBox().setSelectedItem(field);
      if (thumbnail3FieldID == fieldID) editComponent.getThumbnail3ComboBox().setSelectedItem(field);
      if (thumbnail4FieldID == fieldID) editComponent.getThumbnail4ComboBox().setSelectedItem(field);
    }

    // Puts focus on the name with its text selected, ready to be overwritten.
    editComponent.getStandardNameField().selectAll();
    editComponent.getStandardNameField().requestFocus();

    return editComponent;
  }

  public void save() {
    debugOut("Save...", 3);

    // The flag is cleared first, so a commit below happens only if it is set again while this call
    // compares values.
    requiresCommit = false;

    if (hasChanged(standardName, editComponent.getStandardNameField().getText()))
      standardName = editComponent.getStandardNameField().getText();

    // Reads the number from the label; for example, "2 - Local" gives substring(0, 1) = "2", which
    // is 2. If nothing is selected or the label has no space, the exception is swallowed and the
    // current type is kept.
    String typeString = (String)editComponent.getTypeComboBox().getSelectedItem();
    int standardType = type;

    try { standardType = Integer.parseInt(typeString.substring(0, typeString.indexOf(' '))); }
    catch (Exception e) { }

    if (hasChanged(type, standardType)) type = standardType;
    if (hasChanged(version, editComponent.getVersionField().getText())) version = editComponent.getVersionField().getText();
    if (hasChanged(versionInfo, editComponent.getVersionInfoField().getText())) versionInfo = editComponent.getVersionInfoField().getText();
    if (hasChanged(descriptionUrl, editComponent.getDescriptionUrlField().getText())) descriptionUrl = editComponent.getDescriptionUrlField().getText();
    // The comparison is on text, so "5" against a stored 5 changes nothing. Text that is not a
    // number leaves orderPosition as it was.
    if (hasChanged("" + orderPosition, editComponent.getOrderPositionField().getText())) {
      try { orderPosition = Integer.parseInt(editComponent.getOrderPositionField().getText()); }
      catch (Exception e) { }
    }
    if (hasChanged(enabled, editComponent.getEnabledCheckBox().isSelected())) enabled = editComponent.getEnabledCheckBox().isSelected();
    if (hasChanged(createThumbCache, editComponent.getCreateThumbCacheCheckBox().isSelected())) createThumbCache = editComponent.getCreateThumbCacheCheckBox().isSelected();

    // Each slot has its own try block. If a combo has no selection, the null dereference is
    // caught, and that slot keeps its old ID without stopping the other slots.
    int selfieldID;
    try {
      selfieldID = ((CsFieldStandardField)editComponent.getSort1ComboBox().getSelectedItem()).fieldID;
      if (hasChanged(sort1FieldID, selfieldID)) sort1FieldID = selfieldID;
    }
    catch (Exception e) { }
    try {
      selfieldID = ((CsFieldStandardField)editComponent.getSort2ComboBox().getSelectedItem()).fieldID;
      if (hasChanged(sort2FieldID, selfieldID)) sort2FieldID = selfieldID;
    }
    catch (Exception e) { }
    try {
      selfieldID = ((CsFieldStandardField)editComponent.getSort3ComboBox().getSelectedItem()).fieldID;
      if (hasChanged(sort3FieldID, selfieldID)) sort3FieldID = selfieldID;
    }
    catch (Exception e) { }
    try {
      selfieldID = ((CsFieldStandardField)editComponent.getSort4ComboBox().getSelectedItem()).fieldID;
      if (hasChanged(sort4FieldID, selfieldID)) sort4FieldID = selfieldID;
    }
    catch (Exception e) { }

    // The thumbnail slots follow the same pattern as the sort slots.
    try {
      selfieldID = ((CsFieldStandardField)editComponent.getThumbnail1ComboBox().getSelectedItem()).fieldID;
      if (hasChanged(thumbnail1FieldID, selfieldID)) thumbnail1FieldID = selfieldID;
    }
    catch (Exception e) { }
    try {
      selfieldID = ((CsFieldStandardField)editComponent.getThumbnail2ComboBox().getSelectedItem()).fieldID;
      if (hasChanged(thumbnail2FieldID, selfieldID)) thumbnail2FieldID = selfieldID;
    }
    catch (Exception e) { }
    try {
      selfieldID = ((CsFieldStandardField)editComponent.getThumbnail3ComboBox().getSelectedItem()).fieldID;
      if (hasChanged(thumbnail3FieldID, selfieldID)) thumbnail3FieldID = selfieldID;
    }
    catch (Exception e) { }
    try {
      selfieldID = ((CsFieldStandardField)editComponent.getThumbnail4ComboBox().getSelectedItem()).fieldID;
      if (hasChanged(thumbnail4FieldID, selfieldID)) thumbnail4FieldID = selfieldID;
    }
    catch (Exception e) { }

    // This is marked before either path, so both the commit and the cancel see the object as
    // completed.
    creationCompleted = true;
    if (requiresCommit) {
      // saveOnly is set only around the commit call, so isSaveOnly returns true only while that
      // call runs.
      saveOnly = true;
      collectionServer.commitDataObject(this);
      saveOnly = false;
    }
    else {
      // With no detected change, the edit ends the same way as cancel, apart from the debug
      // message and the cleared component.
      collectionServer.cancelEdit(this);
    }
  }

  public void cancel() {
    debugOut("Cancel...", 3);
    // After this, save needs a new getEditComponent call before it can read the form.
    editComponent = null;
    collectionServer.cancelEdit(this);
  }

  public String getEditWindowTitle() {
    return "Edit Field Standard - " + standardName;
  }

  public ImageIcon getEditWindowIcon() {
    return IconMaker.createImage("images/collection-server-field-standards-node-icon.gif");
  }

  public String getUniqueIdentifier() {
    return getIndex() + "";
  }

  /**
   * Two standards with the same ID are equal even if their other settings differ. Any other object
   * type goes to the inherited comparison.
   */
  public boolean equals(Object o) {
    if (o instanceof CsFieldStandard) {
      return standardID == ((CsFieldStandard)o).standardID;
    }
    else return super.equals(o);
  }

  /**
   * Compares the ID and each setting the edit form handles, plus the thumbnail and sort slots. It
   * returns false for any record that is not a CsFieldStandard.
   */
  public boolean equalsRecord(DatabaseRecord record) {
    if (record instanceof CsFieldStandard) {
      CsFieldStandard cfs = (CsFieldStandard)record;
      return (standardID == cfs.standardID)
              && (stringsAreEqual(standardName, cfs.standardName))
              && (type == cfs.type)
              && (stringsAreEqual(version, cfs.version))
              && (stringsAreEqual(versionInfo, cfs.versionInfo))
              && (orderPosition == cfs.orderPosition)
              && (stringsAreEqual(descriptionUrl, cfs.descriptionUrl))
              && (enabled == cfs.enabled)
              && (createThumbCache == cfs.createThumbCache)
              && (thumbnail1FieldID == cfs.thumbnail1FieldID)
              && (thumbnail2FieldID == cfs.thumbnail2FieldID)
              && (thumbnail3FieldID == cfs.thumbnail3FieldID)
              && (thumbnail4FieldID == cfs.thumbnail4FieldID)
              && (sort1FieldID == cfs.sort1FieldID)
              && (sort2FieldID == cfs.sort2FieldID)
              && (sort3FieldID == cfs.sort3FieldID)
              && (sort4FieldID == cfs.sort4FieldID);
    }

    return false;
  }

  public void setDisplayOrder(int val) {
    // Sets the position directly, without going through the edit form or its change checks.
    this.orderPosition = val;
  }

  public boolean isSaveOnly() {
    return saveOnly;
  }
}
