/*
 * Models one field of an entity type in a catalog template as a record that an admin form can edit
 * and the template's server can store. getEditComponent builds a new form, fills its entity-type
 * combo box with "index - name" items from the server and copies every attribute into a widget.
 * save reads those widgets back, updating each attribute that hasChanged reports as different,
 * then either commits the object through the server or cancels the edit, depending on
 * requiresCommit. save reads editComponent, so getEditComponent must run first. The key ids
 * captured at construction keep naming the stored row after the key is edited.
 */
package com.talrabex.insight.admin.collserver.inscribe;

import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.EditableDataObject;
import com.talrabex.insight.admin.IndexedObject;
import com.talrabex.insight.admin.catalog.CatalogTemplate;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;

import java.util.Vector;

import javax.swing.ImageIcon;

public class CcMedeEntityField extends EditableDataObject implements
    IndexedObject, DatabaseRecord {
    protected CatalogTemplate catalogTemplate;

    protected int entityTypeID;

    protected int fieldID;

    protected int joinID;

    /**
     * Stays -1 when the short constructor is used, since only the full constructor assigns it; it
     * takes no part in save or equalsRecord.
     */
    protected int fieldTableID = -1;

    protected String fieldValueColumnName;

    protected String preferredValueColumnName;

    protected int restrictionLevel = 0;

    protected boolean isRequired = false;

    protected String integerRange = "";

    protected boolean valueListAllowed = false;

    protected int minApprovalToAddValue = 0;

    protected boolean repeatedValuesAllowed = false;

    protected boolean displayInRelatedEntities = true;

    protected boolean alwaysValidateNewValues = false;

    protected String hierarchyIDColumnName;

    protected String hierarchyNodeIDColumnName;

    /**
     * Assigned only by the full constructor, so an object built with the short constructor reports
     * an original identifier of "0-0".
     */
    protected int originalEntityTypeID;

    protected int originalFieldID;

    /**
     * Null until getEditComponent runs and set back to null by cancel; save dereferences it
     * without a check.
     */
    protected CcMedeEntityFieldEditComponent editComponent = null;

    public CcMedeEntityField(CatalogTemplate theTemplate, int entityTypeID,
        int fieldID, int joinID, int fieldTableID,
        String fieldValueColumnName, String preferredValueColumnName,
        int restrictionLevel, boolean isRequired, String integerRange,
        boolean valueListAllowed, int minApprovalToAddValue,
        boolean repeatedValuesAllowed, boolean displayInRelatedEntities,
        boolean alwaysValidateNewValues, String hierarchyIDColumnName,
        String hierarchyNodeIDColumnName) {

        // The full constructor records the key twice, as the editable ids and as the original ids,
        // so the key can be compared before and after an edit.
        catalogTemplate = theTemplate;
        this.entityTypeID = entityTypeID;
        originalEntityTypeID = entityTypeID;
        this.fieldID = fieldID;
        originalFieldID = fieldID;
        this.joinID = joinID;
        this.fieldTableID = fieldTableID;
        this.restrictionLevel = restrictionLevel;
        this.isRequired = isRequired;
        this.valueListAllowed = valueListAllowed;
        this.minApprovalToAddValue = minApprovalToAddValue;
        this.repeatedValuesAllowed = repeatedValuesAllowed;
        // Null column names and range become "", so getName, the form's text fields and
        // stringsAreEqual see empty text rather than null.
        this.fieldValueColumnName = (fieldValueColumnName == null) ? ""
            : fieldValueColumnName;
        this.preferredValueColumnName = (preferredValueColumnName == null) ? ""
            : preferredValueColumnName;
        this.integerRange = (integerRange == null) ? "" : integerRange;
        this.displayInRelatedEntities = displayInRelatedEntities;
        this.alwaysValidateNewValues = alwaysValidateNewValues;
        this.hierarchyIDColumnName = (hierarchyIDColumnName == null) ? ""
            : hierarchyIDColumnName;
        this.hierarchyNodeIDColumnName = (hierarchyNodeIDColumnName == null) ? ""
            : hierarchyNodeIDColumnName;

    }

    /**
     * Sets only the template and key; the string attributes stay null, joinID and the original ids
     * stay 0, and the other fields keep their declared defaults.
     */
    public CcMedeEntityField(int entityTypeID, int fieldID,
        CatalogTemplate theTemplate) {
        catalogTemplate = theTemplate;
        this.entityTypeID = entityTypeID;
        this.fieldID = fieldID;
    }

    public CatalogTemplate getTemplate() {
        return catalogTemplate;
    }

    public String toString() {
        return getName();
    }

    /**
     * The column name doubles as the display name used by toString and the edit window title.
     */
    public String getName() {
        return fieldValueColumnName;
    }

    /**
     * The index is the field id alone, so fields of different entity types may share an index.
     */
    public int getIndex() {
        return fieldID;
    }

    public EditComponent getEditComponent() {

        // Each call builds a new form and replaces any earlier one, so save always reads the most
        // recently built form.
        this.editComponent = new CcMedeEntityFieldEditComponent();

        Vector types = catalogTemplate.getServer().getMedeEntityTypes(
            catalogTemplate.getTemplateID());
        // Each item is "index - name", for example index 7 named Person gives "7 - Person"; the
        // item is selected when its index equals entityTypeID, and if none matches the combo box
        // keeps its own default selection.
        for (int i = 0; i < types.size(); i++) {
            int index = ( (CcMedeEntityType) types.elementAt(i)).getIndex();
            String name = ( (CcMedeEntityType) types.elementAt(i)).getName();
            String combo = index + " - " + name;
            editComponent.getEntityTypeComboBox().addItem(combo);
            if (entityTypeID == index) {
                editComponent.getEntityTypeComboBox().setSelectedItem(combo);
            }
        }

        editComponent.getFieldColumnNameField().setText(fieldValueColumnName);
        editComponent.getPreferredValueColumnNameField().setText(
            preferredValueColumnName);
        // Numbers are shown as text and parsed back in save, where text that fails to parse leaves
        // the stored value unchanged.
        editComponent.getRestrictionLevelField().setText("" + restrictionLevel);
        editComponent.getRequiredCheckBox().setSelected(isRequired);
        editComponent.getIntegerRangeField().setText(integerRange);
        editComponent.getValueListAllowedCheckBox().setSelected(
            valueListAllowed);
        editComponent.getMinApprovalNewValuesField().setText(
            minApprovalToAddValue + "");
        editComponent.getRepeatValuesAllowedCheckBox().setSelected(
            repeatedValuesAllowed);
        // Places the cursor on the restriction level with its text selected, so typing replaces
        // the current value.
        editComponent.getRestrictionLevelField().selectAll();
        editComponent.getRestrictionLevelField().requestFocus();
        editComponent.getDisplayInRelatedEntitiesCheckBox().setSelected(
            displayInRelatedEntities);
        editComponent.getAlwaysValidateNewValuesCheckBox().setSelected(
            alwaysValidateNewValues);
        editComponent.getHierarchyIDColumnNameField().setText(
            hierarchyIDColumnName);
        editComponent.getHierarchyNodeIDColumnNameField().setText(
            hierarchyNodeIDColumnName);

        return editComponent;
    }

    public void save() {
        debugOut("Save...", Debug.HIGH);
        requiresCommit = false;

        // The entity type id is read back from the digits before the first space, so "7 - Person"
        // yields substring "7" and id 7.
        String etype = (String) editComponent.getEntityTypeComboBox().getSelectedItem();
        int etypeSeek = this.entityTypeID;
        // A null selection, text without a space or a non-numeric prefix throws; the exception is
        // swallowed and etypeSeek keeps the current id, so the entity type is left as it was.
        try {
            etypeSeek = Integer.parseInt(etype.substring(0, etype.indexOf(' ')));
        }
        catch (Exception e) {
        }
        // Compared as strings so the String form of hasChanged can be used for an int.
        if (hasChanged("" + this.entityTypeID, "" + etypeSeek)) {
            entityTypeID = etypeSeek;
        }

        String cname = editComponent.getFieldColumnNameField().getText();
        // Empty text is used for null to match how the constructor stores missing column names.
        if (cname == null) {
            cname = "";
        }
        if (hasChanged(fieldValueColumnName, cname)) {
            fieldValueColumnName = cname;
        }

        String pvcname = editComponent.getPreferredValueColumnNameField().
            getText();
        if (pvcname == null) {
            pvcname = "";
        }
        if (hasChanged(preferredValueColumnName, pvcname)) {
            preferredValueColumnName = pvcname;
        }

        // Non-numeric text throws before hasChanged runs, so the restriction level is left
        // unchanged and the error is silently dropped.
        try {
            if (hasChanged(restrictionLevel, Integer.parseInt(editComponent.
                getRestrictionLevelField().getText()))) {
                restrictionLevel = Integer.parseInt(editComponent.
                    getRestrictionLevelField().getText());
            }
        }
        catch (Exception e) {}

        if (hasChanged(isRequired, editComponent.getRequiredCheckBox().isSelected())) {
            isRequired = editComponent.getRequiredCheckBox().isSelected();
        }

        // Unlike the column name fields, the range text is taken without a null check.
        if (hasChanged(integerRange, editComponent.getIntegerRangeField().getText())) {
            integerRange = editComponent.getIntegerRangeField().getText();
        }

        if (hasChanged(valueListAllowed, editComponent.getValueListAllowedCheckBox().isSelected())) {
            valueListAllowed = editComponent.getValueListAllowedCheckBox().isSelected();
        }

        try {
            if (hasChanged(minApprovalToAddValue, Integer.parseInt(
                editComponent.
                getMinApprovalNewValuesField().getText()))) {
                minApprovalToAddValue = Integer.parseInt(
                    editComponent.getMinApprovalNewValuesField().getText());
            }
        }
        catch (Exception e) {}

        if (hasChanged(repeatedValuesAllowed, editComponent.
                       getRepeatValuesAllowedCheckBox().isSelected())) {
            repeatedValuesAllowed = editComponent.
                getRepeatValuesAllowedCheckBox().isSelected();
        }

        if (hasChanged(displayInRelatedEntities, editComponent.
                       getDisplayInRelatedEntitiesCheckBox().isSelected())) {
            displayInRelatedEntities = editComponent.
                getDisplayInRelatedEntitiesCheckBox().isSelected();
        }

        if (hasChanged(alwaysValidateNewValues, editComponent.
                       getAlwaysValidateNewValuesCheckBox().isSelected())) {
            alwaysValidateNewValues = editComponent.
                getAlwaysValidateNewValuesCheckBox().isSelected();
        }

        String hidcolname = editComponent.getHierarchyIDColumnNameField().
            getText();
        if (hidcolname == null) {
            hidcolname = "";
        }
        if (hasChanged(hierarchyIDColumnName, hidcolname)) {
            hierarchyIDColumnName = hidcolname;
        }

        String hnodecolname = editComponent.getHierarchyNodeIDColumnNameField().
            getText();
        if (hnodecolname == null) {
            hnodecolname = "";
        }
        if (hasChanged(hierarchyNodeIDColumnName, hnodecolname)) {
            hierarchyNodeIDColumnName = hnodecolname;
        }

        // Marked completed before the commit or cancel call, so the server sees a finished object
        // either way.
        creationCompleted = true;
        // A commit goes to the server only when requiresCommit is set after all comparisons;
        // otherwise the edit is handed back through cancelEdit.
        if (requiresCommit) {
            catalogTemplate.getServer().commitDataObject(this);
        }
        else {
            catalogTemplate.getServer().cancelEdit(this);
        }
    }

    /**
     * Drops the form and ends the edit on the server without copying any widget values into the
     * attributes.
     */
    public void cancel() {
        debugOut("Cancel...", Debug.HIGH);
        editComponent = null;
        catalogTemplate.getServer().cancelEdit(this);
    }

    public String getEditWindowTitle() {
        return "Edit Record Field - " + getName();
    }

    public ImageIcon getEditWindowIcon() {
        return IconMaker.createImage(
            "images/collection-server-connection-pools-node-icon.gif");
    }

    /**
     * The key is entity type id and field id joined by a dash; for entity type 3 and field 12 it
     * is "3-12", and after save moves the field to entity type 7 it becomes "7-12" while the
     * original identifier stays "3-12".
     */
    public String getUniqueIdentifier() {
        return entityTypeID + "-" + fieldID;
    }

    public String getOriginalUniqueIdentifier() {
        return originalEntityTypeID + "-" + originalFieldID;
    }

    /**
     * Two fields are equal when their entity type id and field id match, whatever their other
     * attributes; objects of other types fall back to the superclass comparison.
     */
    public boolean equals(Object otherObj) {
        if (otherObj instanceof CcMedeEntityField) {
            CcMedeEntityField otherInstance = (CcMedeEntityField) otherObj;
            return this.entityTypeID == otherInstance.entityTypeID
                && this.fieldID == otherInstance.fieldID;
        }
        return super.equals(otherObj);
    }

    /**
     * Compares every stored attribute except fieldTableID and the original ids, so two objects
     * with the same key but different settings are equal yet not equal records; any other record
     * type gives false.
     */
    public boolean equalsRecord(DatabaseRecord otherObj) {
        if (otherObj instanceof CcMedeEntityField) {
            CcMedeEntityField otherInstance = (CcMedeEntityField) otherObj;
            return this.entityTypeID == otherInstance.entityTypeID
                && this.fieldID == otherInstance.fieldID

                && this.joinID == otherInstance.joinID

                && stringsAreEqual(this.fieldValueColumnName,
                                   otherInstance.fieldValueColumnName)

                && stringsAreEqual(this.preferredValueColumnName,
                                   otherInstance.preferredValueColumnName)

                && this.restrictionLevel == otherInstance.restrictionLevel
                && this.isRequired == otherInstance.isRequired

                && stringsAreEqual(this.integerRange,
                                   otherInstance.integerRange)

                && this.valueListAllowed == otherInstance.valueListAllowed
                && this.minApprovalToAddValue ==
                otherInstance.minApprovalToAddValue
                && this.repeatedValuesAllowed ==
                otherInstance.repeatedValuesAllowed
                && this.displayInRelatedEntities ==
                otherInstance.displayInRelatedEntities
                && this.alwaysValidateNewValues ==
                otherInstance.alwaysValidateNewValues

                && stringsAreEqual(this.hierarchyIDColumnName,
                                   otherInstance.hierarchyIDColumnName)

                && stringsAreEqual(this.hierarchyNodeIDColumnName,
                                   otherInstance.hierarchyNodeIDColumnName);
        }
        return false;
    }

    /**
     * Logs at medium level; both overloads prefix the message with the class name.
     */
    public static void debugOut(String s) {
        debugOut(s, Debug.MEDIUM);
    }

    public static void debugOut(String s, int level) {
        Debug.debugOut("CcMedeEntityField: " + s, level);
    }

}
