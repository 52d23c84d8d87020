/*
 * Represents one link between an entity type and a field, along with its join, table, column
 * names, restriction and validation settings. getEditComponent fills a new Swing edit component
 * from the collection server's entity types, fields, tables and joins, and keeps that component in
 * a field. save then reads every value back from that component, so getEditComponent must run
 * before save. At the end, save either commits the object through the collection server or cancels
 * the edit. The entity type ID and field ID together form the key used by equals and the unique
 * identifiers.
 */
package com.talrabex.insight.admin.collserver.inscribe;

import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.EditableDataObject;
import com.talrabex.insight.admin.IndexedObject;
import com.talrabex.insight.admin.collserver.CollectionServer;
import com.talrabex.insight.admin.collserver.CollectionServerConnector;
import com.talrabex.insight.admin.collserver.field.CollectionServerField;
import com.talrabex.insight.admin.collserver.join.CcJoinRecord;
import com.talrabex.insight.admin.collserver.table.CcTableRecord;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;

import java.util.Vector;

import javax.swing.ImageIcon;

public class CcMedeEntityField extends EditableDataObject implements IndexedObject, DatabaseRecord
{
	/**
	 * Supplies the entity types, fields, tables and joins shown in the combo boxes, and receives
	 * the commit or cancel when editing ends.
	 */
	protected CollectionServer collectionServer;

	protected int entityTypeID;
	// Foreign Key
	protected int fieldID;
	// Foreign Key
	protected int joinID;
	// Foreign Key
	protected int fieldTableID;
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
	 * The original IDs are captured only by the full constructor, so the short constructor leaves
	 * them at 0 and getOriginalUniqueIdentifier returns "0-0" for such objects.
	 */
	protected int originalEntityTypeID;
	protected int originalFieldID;

	/**
	 * Replaced on every getEditComponent call, cleared by cancel and read throughout save.
	 */
	protected CcMedeEntityFieldEditComponent editComponent = null;

	/**
	 * Null string arguments are stored as "", so the text fields and the stringsAreEqual checks in
	 * equalsRecord receive non-null values for these columns.
	 */
	public CcMedeEntityField(CollectionServer collectionServer, int entityTypeID, int fieldID, int joinID, int fieldTableID, String fieldValueColumnName, String preferredValueColumnName, int restrictionLevel, boolean isRequired, String integerRange, boolean valueListAllowed, int minApprLevelToAdd, boolean repeatedValuesAllowed, boolean displayInRelatedEntities, boolean alwaysValidateNewValues, String hierarchyIDColumnName, String hierarchyNodeIDColumnName)
	{
		this.collectionServer = collectionServer;
		this.entityTypeID = entityTypeID;
		this.originalEntityTypeID = entityTypeID;
		this.fieldID = fieldID;
		this.originalFieldID = fieldID;
		this.joinID = joinID;
		this.fieldTableID = fieldTableID;
		this.restrictionLevel = restrictionLevel;
		this.isRequired = isRequired;
		this.valueListAllowed = valueListAllowed;
		this.minApprovalToAddValue = minApprLevelToAdd;
		this.repeatedValuesAllowed = repeatedValuesAllowed;
		this.fieldValueColumnName = fieldValueColumnName != null ? fieldValueColumnName : "";
		this.preferredValueColumnName = preferredValueColumnName != null ? preferredValueColumnName : "";
		this.integerRange = integerRange != null ? integerRange : "";
		this.displayInRelatedEntities = displayInRelatedEntities;
		this.alwaysValidateNewValues = alwaysValidateNewValues;
		this.hierarchyIDColumnName = hierarchyIDColumnName != null ? hierarchyIDColumnName : "";
		this.hierarchyNodeIDColumnName = hierarchyNodeIDColumnName != null ? hierarchyNodeIDColumnName : "";
	}

	/**
	 * Sets only the key and the server. The string fields stay null, and the other fields keep
	 * their initializers: for example restrictionLevel is 0 and displayInRelatedEntities is true.
	 */
	public CcMedeEntityField(int entityTypeID, int fieldID, CollectionServer collectionServer)
	{
		this.collectionServer = collectionServer;
		this.entityTypeID = entityTypeID;
		this.fieldID = fieldID;
	}

	/**
	 * Shows the field value column name, which is null for objects built with the short
	 * constructor.
	 */
	public String toString()
	{
		return getName();
	}

	public String getName()
	{
		return fieldValueColumnName;
	}

	/**
	 * The index is the field ID alone, so the same field under two entity types gives the same
	 * index.
	 */
	public int getIndex()
	{
		return fieldID;
	}

	/**
	 * Each combo item is written as "id - name", for example "7 - Orders". save recovers the ID
	 * from the text before the first space. A box gets a selection here only when an item's ID
	 * matches the stored value; otherwise it keeps its default selection.
	 */
	public EditComponent getEditComponent()
	{
		editComponent = new CcMedeEntityFieldEditComponent();

		Vector medeEntityTypes = collectionServer.getMedeEntityTypes();
		for(int i = 0; i < medeEntityTypes.size(); i++)
		{
			int id = ((CcMedeEntityType)medeEntityTypes.elementAt(i)).getIndex();
			String name = ((CcMedeEntityType)medeEntityTypes.elementAt(i)).getName();
			String displayString = id + " - " + name;

			editComponent.getEntityTypeComboBox().addItem(displayString);

			if(entityTypeID == id)
			{
				editComponent.getEntityTypeComboBox().setSelectedItem(displayString);
			}
		}

		Vector fields = collectionServer.getFields();
		for(int i = 0; i < fields.size(); i++)
		{
			int id = ((CollectionServerField)fields.elementAt(i)).getFieldId();
			String displayString = id + " - " + ((CollectionServerField)fields.elementAt(i)).getDisplayName();

			editComponent.getFieldComboBox().addItem(displayString);

			if(fieldID == id)
			{
				editComponent.getFieldComboBox().setSelectedItem(displayString);
			}
		}

		Vector tables = collectionServer.getTableRecords();
		for(int i = 0; i < tables.size(); i++)
		{
			int id = ((CcTableRecord)tables.elementAt(i)).getIndex();
			String name = ((CcTableRecord)tables.elementAt(i)).getTableName();
			String displayString = id + " - " + name;

			editComponent.getFieldTableComboBox().addItem(displayString);

			if(fieldTableID == id)
			{
				editComponent.getFieldTableComboBox().setSelectedItem(displayString);
			}
		}

		editComponent.getFieldColumnNameField().setText(fieldValueColumnName);
		editComponent.getPreferredValueColumnNameField().setText(preferredValueColumnName);

		// "None" has no space, so in save indexOf returns -1, substring throws, and the catch sets
		// the join ID to 0.
		editComponent.getJoinComboBox().addItem("None");
		// The table list is passed to each join before its short display string is requested.
		Vector joins = ((CollectionServerConnector)collectionServer.getServerConnector()).getJoinRecords(2);
		for(int i = 0; i < joins.size(); i++)
		{
			CcJoinRecord join = (CcJoinRecord)joins.elementAt(i);
			join.setTables(tables);
			int joinID = join.getIndex();
			String displayString = join.getShortDisplayString();
			String comboBoxString = joinID + " - " + displayString;

			editComponent.getJoinComboBox().addItem(comboBoxString);

			// this.joinID is needed because the loop's local joinID hides the field.
			if(this.joinID == joinID)
			{
				editComponent.getJoinComboBox().setSelectedItem(comboBoxString);
			}
		}

		editComponent.getRestrictionLevelField().setText(restrictionLevel + "");
		editComponent.getRequiredCheckBox().setSelected(isRequired);
		editComponent.getIntegerRangeField().setText(integerRange);
		editComponent.getValueListAllowedCheckBox().setSelected(valueListAllowed);
		editComponent.getMinApprovalNewValuesField().setText(minApprovalToAddValue + "");
		editComponent.getRepeatValuesAllowedCheckBox().setSelected(repeatedValuesAllowed);
		// Selecting the whole restriction level text means that typing in the focused field
		// replaces the old value.
		editComponent.getRestrictionLevelField().selectAll();
		editComponent.getRestrictionLevelField().requestFocus();
		editComponent.getDisplayInRelatedEntitiesCheckBox().setSelected(displayInRelatedEntities);
		editComponent.getAlwaysValidateNewValuesCheckBox().setSelected(alwaysValidateNewValues);
		editComponent.getHierarchyIDColumnNameField().setText(hierarchyIDColumnName);
		editComponent.getHierarchyNodeIDColumnNameField().setText(hierarchyNodeIDColumnName);

		return editComponent;
	}

	public void save()
	{
		debugOut("Save...", 3);
		// Cleared at the start so that a flag left from an earlier save cannot force a commit. It
		// is read again at the end to choose between commit and cancel.
		requiresCommit = false;

		// For "12 - Name", indexOf(' ') is 2 and the parsed ID is 12. A null selection or text
		// without a space throws, and the current ID is kept.
		String entityTypeIDString = (String)editComponent.getEntityTypeComboBox().getSelectedItem();
		int tmpEntityTypeID = entityTypeID;
		try
		{
			tmpEntityTypeID = Integer.parseInt(entityTypeIDString.substring(0, entityTypeIDString.indexOf(' ')));
		}
		catch(Exception e) { }
		// The IDs are compared in their string forms.
		if(hasChanged(entityTypeID + "", tmpEntityTypeID + ""))
		{
			entityTypeID = tmpEntityTypeID;
		}

		String fieldIDString = (String)editComponent.getFieldComboBox().getSelectedItem();
		int tmpFieldID = fieldID;
		try
		{
			tmpFieldID = Integer.parseInt(fieldIDString.substring(0, fieldIDString.indexOf(' ')));
		}
		catch(Exception e) { }
		if(hasChanged(fieldID + "", tmpFieldID + ""))
		{
			fieldID = tmpFieldID;
		}

		String fieldTableIDString = (String)editComponent.getFieldTableComboBox().getSelectedItem();
		int tmpFieldTableID = fieldTableID;
		try
		{
			tmpFieldTableID = Integer.parseInt(fieldTableIDString.substring(0, fieldTableIDString.indexOf(' ')));
		}
		catch(Exception e) { }
		if(hasChanged(fieldTableID + "", tmpFieldTableID + ""))
		{
			fieldTableID = tmpFieldTableID;
		}

		String joinIDString = (String)editComponent.getJoinComboBox().getSelectedItem();
		int tmpJoinID = joinID;
		try
		{
			tmpJoinID = Integer.parseInt(joinIDString.substring(0, joinIDString.indexOf(' ')));
		}
		catch(Exception e)
		{
			// Unlike the other ID parses, a failure here sets 0 instead of keeping the current
			// join, which is how "None" is saved.
			tmpJoinID = 0;
		}
		if(hasChanged(joinID + "", tmpJoinID + ""))
		{
			joinID = tmpJoinID;
		}

		// A null text is turned into "" to match the constructor's rule for column names.
		String fieldValueColumnNameString = editComponent.getFieldColumnNameField().getText();
		if(fieldValueColumnNameString == null)
		{
			fieldValueColumnNameString = "";
		}
		if(hasChanged(fieldValueColumnName, fieldValueColumnNameString))
		{
			fieldValueColumnName = fieldValueColumnNameString;
		}

		String preferredValueColumnNameString = editComponent.getPreferredValueColumnNameField().getText();
		if(preferredValueColumnNameString == null)
		{
			preferredValueColumnNameString = "";
		}
		if(hasChanged(preferredValueColumnName, preferredValueColumnNameString))
		{
			preferredValueColumnName = preferredValueColumnNameString;
		}

		try
		{
			// Text that is not a number, such as "abc", throws from parseInt before hasChanged
			// runs, so restrictionLevel stays as it was.
			if(hasChanged(restrictionLevel, Integer.parseInt(editComponent.getRestrictionLevelField().getText())))
			{
				restrictionLevel = Integer.parseInt(editComponent.getRestrictionLevelField().getText());
			}
		}
		catch(Exception e) { }

		if(hasChanged(isRequired, editComponent.getRequiredCheckBox().isSelected()))
		{
			isRequired = editComponent.getRequiredCheckBox().isSelected();
		}

		// The range text is stored exactly as typed, with no null check or parsing.
		if(hasChanged(integerRange, editComponent.getIntegerRangeField().getText()))
		{
			integerRange = editComponent.getIntegerRangeField().getText();
		}

		if(hasChanged(valueListAllowed, editComponent.getValueListAllowedCheckBox().isSelected()))
		{
			valueListAllowed = editComponent.getValueListAllowedCheckBox().isSelected();
		}

		try
		{
			// Follows the same rule as restriction level: text that is not a number leaves
			// minApprovalToAddValue unchanged.
			if(hasChanged(minApprovalToAddValue, Integer.parseInt(editComponent.getMinApprovalNewValuesField().getText())))
			{
				minApprovalToAddValue = Integer.parseInt(editComponent.getMinApprovalNewValuesField().getText());
			}
		}
		catch(Exception e) { }

		if(hasChanged(repeatedValuesAllowed, editComponent.getRepeatValuesAllowedCheckBox().isSelected()))
		{
			repeatedValuesAllowed = editComponent.getRepeatValuesAllowedCheckBox().isSelected();
		}

		if(hasChanged(displayInRelatedEntities, editComponent.getDisplayInRelatedEntitiesCheckBox().isSelected()))
		{
			displayInRelatedEntities = editComponent.getDisplayInRelatedEntitiesCheckBox().isSelected();
		}

		if(hasChanged(alwaysValidateNewValues, editComponent.getAlwaysValidateNewValuesCheckBox().isSelected()))
		{
			alwaysValidateNewValues = editComponent.getAlwaysValidateNewValuesCheckBox().isSelected();
		}

		// The hierarchy column names follow the same null-to-"" rule as the other column names.
		String hierarchyIDColumnNameString = editComponent.getHierarchyIDColumnNameField().getText();
		if(hierarchyIDColumnNameString == null)
		{
			hierarchyIDColumnNameString = "";
		}
		if(hasChanged(hierarchyIDColumnName, hierarchyIDColumnNameString))
		{
			hierarchyIDColumnName = hierarchyIDColumnNameString;
		}

		String hierarchyNodeIDColumnNameString = editComponent.getHierarchyNodeIDColumnNameField().getText();
		if(hierarchyNodeIDColumnNameString == null)
		{
			hierarchyNodeIDColumnNameString = "";
		}
		if(hasChanged(hierarchyNodeIDColumnName, hierarchyNodeIDColumnNameString))
		{
			hierarchyNodeIDColumnName = hierarchyNodeIDColumnNameString;
		}


		// creationCompleted is set whether or not anything changed, before the commit or cancel is
		// chosen.
		creationCompleted = true;
		if(requiresCommit)
		{
			collectionServer.commitDataObject(this);
		}
		else
		{
			collectionServer.cancelEdit(this);
		}
	}

	/**
	 * Drops the edit component and tells the server the edit was cancelled, without reading any
	 * values.
	 */
	public void cancel()
	{
		debugOut("Cancel...", 3);
		editComponent = null;
		collectionServer.cancelEdit(this);
	}

	public String getEditWindowTitle()
	{
		// Uses the field value column name, so an object built with the short constructor shows
		// "null" in the title.
		return "Edit Record Field - " + getName();
	}

	public ImageIcon getEditWindowIcon()
	{
		return IconMaker.createImage("images/collection-server-connection-pools-node-icon.gif");
	}

	/**
	 * The key is the entity type ID and field ID joined by a hyphen, for example "3-15". It
	 * changes as soon as save alters either ID.
	 */
	public String getUniqueIdentifier()
	{
		return entityTypeID + "-" + fieldID;
	}

	/**
	 * Gives the key as it was at construction, so it differs from getUniqueIdentifier after save
	 * changes the entity type or field.
	 */
	public String getOriginalUniqueIdentifier()
	{
		return originalEntityTypeID + "-" + originalFieldID;
	}

	/**
	 * Compares only the two key IDs, so two records that differ only in their settings are equal.
	 * Objects of other types fall back to the superclass comparison.
	 */
	public boolean equals(Object object)
	{
		if(!(object instanceof CcMedeEntityField))
		{
			return super.equals(object);
		}

		CcMedeEntityField mef = (CcMedeEntityField)object;

		return entityTypeID == mef.entityTypeID &&
			fieldID == mef.fieldID;
	}

	/**
	 * Compares every stored setting but not the original IDs or the server, so an object can be
	 * equal to another under equals and still differ here.
	 */
	public boolean equalsRecord(DatabaseRecord object)
	{
		if(!(object instanceof CcMedeEntityField))
		{
			return false;
		}

		CcMedeEntityField mef = (CcMedeEntityField)object;

		return entityTypeID == mef.entityTypeID &&
			fieldID == mef.fieldID &&
			joinID == mef.joinID &&
			fieldTableID == mef.fieldTableID &&
			stringsAreEqual(fieldValueColumnName, mef.fieldValueColumnName) &&
			stringsAreEqual(preferredValueColumnName, mef.preferredValueColumnName) &&
			restrictionLevel == mef.restrictionLevel &&
			isRequired == mef.isRequired &&
			stringsAreEqual(integerRange, mef.integerRange) &&
			valueListAllowed == mef.valueListAllowed &&
			minApprovalToAddValue == mef.minApprovalToAddValue &&
			repeatedValuesAllowed == mef.repeatedValuesAllowed &&
			displayInRelatedEntities == mef.displayInRelatedEntities &&
			alwaysValidateNewValues == mef.alwaysValidateNewValues &&
			stringsAreEqual(hierarchyIDColumnName, mef.hierarchyIDColumnName) &&
			stringsAreEqual(hierarchyNodeIDColumnName, mef.hierarchyNodeIDColumnName);
	}

	/**
	 * Logs at level 2 by default.
	 */
	public static void debugOut(String msg)
	{
		debugOut(msg, 2);
	}

	public static void debugOut(String msg, int level)
	{
		// Each message is prefixed with the class name before it goes to the shared debug output.
		Debug.debugOut("CcMedeEntityField: " + msg, level);
	}
}
