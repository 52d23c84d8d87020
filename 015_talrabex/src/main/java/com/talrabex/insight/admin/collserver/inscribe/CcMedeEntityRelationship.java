/*
 * Models one row of ISENTITYRELATIONSHIPS, which links an entity type id to a related entity type
 * id and carries a join id, a source map table id, a related-entities count and a publish flag.
 * getEditComponent builds a form whose combo boxes list "id - name" entries, drawn from the
 * template's entity types and from the connector's field handler tables. save later parses the ids
 * back out of the selected entries, so it depends on getEditComponent having been called first.
 * save then hands the object to the server either to commit or to cancel the edit. The ids given
 * at construction are kept apart, so the stored row can still be found after the key ids are
 * edited.
 */
package com.talrabex.insight.admin.collserver.inscribe;

import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.EditableDataObject;
import com.talrabex.insight.admin.IndexedObject;
import com.talrabex.insight.admin.catalog.CatalogTemplate;
import com.talrabex.insight.admin.collserver.CollectionServerConnector;
import com.talrabex.insight.admin.collserver.field.CollectionServerFieldRecordHandler;
import com.talrabex.insight.admin.collserver.field.CollectionServerFieldTableInfo;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;

import java.util.Vector;

import javax.swing.ImageIcon;

// An instance of this class represents a row from the
// ISENTITYRELATIONSHIPS table
public class CcMedeEntityRelationship
    extends EditableDataObject implements IndexedObject, DatabaseRecord
{

	/**
	 * The pair entityTypeID and relEntityTypeID forms the record's key, and save may change either
	 * of them.
	 */
	protected int entityTypeID;
	protected int relEntityTypeID;

	protected int joinID = 0;
	protected int sourceMapTableID = 0;

	protected boolean publishRelatedMedia = false;
	protected int relatedEntitiesAllowed = 0;

	protected CatalogTemplate catalogTemplate;
	protected CollectionServerConnector serverConnector;

	protected int originalEntityTypeID;  // used to locate the correct DB record
	protected int originalRelEntityTypeID;  // used to locate the correct DB record
	/**
	 * Set by getEditComponent and read by save; cancel sets it back to null.
	 */
	protected CcMedeEntityRelationshipEditComponent editComponent = null;

	/**
	 * This is a display label only; it is never written by the record handler and is not compared
	 * by equals or equalsRecord.
	 */
	private String entityTypeName;


	// Main constructor method
    public CcMedeEntityRelationship(CollectionServerConnector serverConnector,
									CatalogTemplate catalogTemplate,
									int entityTypeID, int relEntityTypeID,
									int joinID, int sourceMapTableID,
									int relatedEntitiesAllowed,
									boolean publishRelatedMedia)
	{
		this.serverConnector = serverConnector;
		this.catalogTemplate = catalogTemplate;

		this.entityTypeID = entityTypeID;
		this.relEntityTypeID = relEntityTypeID;
		// These copies of the starting key are left untouched by save, so a later lookup or delete
		// can still target the row as it was stored.
		originalEntityTypeID = entityTypeID;
		originalRelEntityTypeID = relEntityTypeID;

		this.joinID = joinID;
		this.sourceMapTableID = sourceMapTableID;

		this.relatedEntitiesAllowed = relatedEntitiesAllowed;
		this.publishRelatedMedia = publishRelatedMedia;
	}


	// Constructor that leaves the join, source map table and
	// related media settings at their defaults
	public CcMedeEntityRelationship(CollectionServerConnector serverConnector,
									int entityTypeID, int relEntityTypeID,
									CatalogTemplate catalogTemplate)
	{
		this.serverConnector = serverConnector;
		this.catalogTemplate = catalogTemplate;

		this.entityTypeID = entityTypeID;
		this.relEntityTypeID = relEntityTypeID;
		originalEntityTypeID = entityTypeID;
		originalRelEntityTypeID = relEntityTypeID;
	}


	public CatalogTemplate getTemplate() {
		return catalogTemplate;
	}


	public void setEntityTypeName(String entityTypeName) {
		this.entityTypeName = entityTypeName;
	}


	// Shows the entity type name when set, otherwise the name
    public String toString() {
		return entityTypeName != null ? entityTypeName : getName();
	}


	public String getName() {
		// Returns only the entity type id as text, so 12 gives "12"; the related id does not
		// appear.
		return entityTypeID + "";
    }


	// Method returns the DataObject's unique IndexedObject identifier
	public int getIndex() {
		// Several relationships that share an entity type therefore return the same index.
		return entityTypeID;
	}


	// Creates and returns our custom EditComponent which is
	// responsible for showing this object's attributes to the
	// user. After creating it, we populate it with data from
	// this object.
	public EditComponent getEditComponent() {
		// Each call builds a fresh component and replaces any earlier one, so save reads whichever
		// form was built last.
		editComponent = new CcMedeEntityRelationshipEditComponent();

		Vector entityTypes = catalogTemplate.getServer().getMedeEntityTypes(
													catalogTemplate.getTemplateID());

		for (int i=0; i < entityTypes.size(); i++) {

			int index = ((CcMedeEntityType)entityTypes.elementAt(i)).getIndex();
			String name = ((CcMedeEntityType)entityTypes.elementAt(i)).getName();
			// An entry reads as the id, a space, a dash, a space and the name, so 12 and "Artist"
			// give "12 - Artist"; save relies on the id ending at the first space.
			String fullName = index +" - "+ name;

			editComponent.getEntityTypeComboBox().addItem(fullName);
			// The entry whose id matches the current value is preselected; when no id matches, no
			// explicit selection is made here.
			if (entityTypeID == index) {
				editComponent.getEntityTypeComboBox().setSelectedItem(fullName);
			}

			editComponent.getRelEntityTypeComboBox().addItem(""+ fullName);
			if (relEntityTypeID == index) {
				editComponent.getRelEntityTypeComboBox().setSelectedItem(""+ fullName);
			}
		}

		// The "None" entry holds no space, so save cannot parse an id from it.
		editComponent.getJoinComboBox().addItem("None");
		Vector tableNames = serverConnector.fieldHandler.getTableNames();
		// Join choices come only from the inscribe join type, while the source map table list
		// below uses every table name.
		Vector joinTables = serverConnector.fieldHandler.getJoinNames(CollectionServerFieldRecordHandler.JOIN_TYPE_INSCRIBE);

		for (int i=0; i < joinTables.size(); i++) {

			CollectionServerFieldTableInfo tableInfo =
									(CollectionServerFieldTableInfo)joinTables.elementAt(i);

			int id = tableInfo.getTableId();
			String name = tableInfo.getName();
			String fullName = id +" - "+ name;

			editComponent.getJoinComboBox().addItem(fullName);
			if (joinID == id) {
				editComponent.getJoinComboBox().setSelectedItem(fullName);
			}
		}

		editComponent.getSourceMapTableComboBox().addItem("None");
		for (int i=0; i < tableNames.size(); i++) {

			int id = ((CollectionServerFieldTableInfo)tableNames.elementAt(i)).getTableId();
			String name = ((CollectionServerFieldTableInfo)tableNames.elementAt(i)).getName();
			String fullName = id +" - "+ name;

			editComponent.getSourceMapTableComboBox().addItem(fullName);
			if (sourceMapTableID == id) {
				editComponent.getSourceMapTableComboBox().setSelectedItem(fullName);
			}
		}

		editComponent.getPublishRelatedMediaCheckBox().setSelected(publishRelatedMedia);
		// The count is shown as plain text, so save must parse it back and keeps the old value if
		// the text is not a number.
		editComponent.getRelatedEntitiesAllowedField().setText(relatedEntitiesAllowed +"");

		return editComponent;
	}


	// Reads the edited values back from the EditComponent and
	// commits them if anything has changed.
	public void save() {

		debugOut("Save...", Debug.HIGH);
		// The flag is cleared before any comparison, and the branch at the end commits only if it
		// has been set again by the time it is reached.
		requiresCommit = false;

		// A zero join id is replaced by the next join id from the collection server connector
		// before the form's selection is compared.
		if (joinID == 0) {
			joinID = catalogTemplate.getServer().getCollectionServerConnector().getNextJoinID();
		}

		// A zero source map table id is likewise replaced by the next valid table record id.
		if (sourceMapTableID == 0) {
			sourceMapTableID = catalogTemplate.getServer().getCollectionServerConnector().
																getNextValidTableRecordID();
		}

		// check for changes to EntityTypeID
		String entityType = (String)editComponent.getEntityTypeComboBox().getSelectedItem();
		int newEntityTypeID = entityTypeID;
		try {
			// For example, "12 - Artist" gives substring(0, 2) = "12" and so 12; an entry with no
			// space or a null selection throws, and the current id is kept.
			newEntityTypeID = Integer.parseInt(entityType.substring(0, entityType.indexOf(' ')));
		} catch (Exception e) {}
		if (hasChanged(entityTypeID +"", newEntityTypeID +"")) {
			entityTypeID = newEntityTypeID;
		}

		// check for changes to RelEntityTypeID
		String relEntityType = (String)editComponent.getRelEntityTypeComboBox().getSelectedItem();
		int newRelEntityTypeID = relEntityTypeID;
		try {
			newRelEntityTypeID = Integer.parseInt(relEntityType.substring(0,
																		relEntityType.indexOf(' ')));
		} catch (Exception e) {}
		if (hasChanged(relEntityTypeID +"", newRelEntityTypeID +"")) {
			relEntityTypeID = newRelEntityTypeID;
		}

		// check for changes to JoinID
		String join = (String)editComponent.getJoinComboBox().getSelectedItem();
		int newJoinID = joinID;
		try {
			// Here a parse failure, such as the "None" entry whose indexOf is -1, yields 0 instead
			// of keeping the current id.
			newJoinID = Integer.parseInt(join.substring(0, join.indexOf(' ')));
		} catch (Exception e) {
			newJoinID = 0;
		}
		if (hasChanged(joinID +"", newJoinID +"")) {
			joinID = newJoinID;
		}

		// check for changes to SourceMapTableID
		String sourceMapTable = (String)editComponent.getSourceMapTableComboBox().getSelectedItem();
		int newSourceMapTableID = sourceMapTableID;
		try {
			newSourceMapTableID = Integer.parseInt(sourceMapTable.substring(0,
																sourceMapTable.indexOf(' ')));
		} catch (Exception e) {
			newSourceMapTableID = 0;
		}
		if (hasChanged(sourceMapTableID +"", newSourceMapTableID +"")) {
			sourceMapTableID = newSourceMapTableID;
		}

		// check for changes to PublishRelatedMedia
		if (hasChanged(publishRelatedMedia, editComponent.getPublishRelatedMediaCheckBox().
																						isSelected())) {
			publishRelatedMedia = editComponent.getPublishRelatedMediaCheckBox().isSelected();
		}

		// check for changes to RelatedEntitiesAllowed
		try {
			// Text that is not a number throws NumberFormatException before hasChanged is called,
			// so the stored count stays as it was.
			if (hasChanged(relatedEntitiesAllowed, Integer.parseInt(editComponent.
										getRelatedEntitiesAllowedField().getText()))) {
				relatedEntitiesAllowed = Integer.parseInt(editComponent.
												getRelatedEntitiesAllowedField().getText());
			}
		} catch (Exception e) {}


		creationCompleted = true;

		// Committing hands this object to the server; otherwise the edit is cancelled, so a save
		// with no detected change writes nothing.
		if (requiresCommit) {
			catalogTemplate.getServer().commitDataObject(this);
		} else {
			catalogTemplate.getServer().cancelEdit(this);
		}
	}


	// Discards the EditComponent and cancels the edit.
	public void cancel() {

		debugOut("Cancel...", Debug.HIGH);

		// Dropping the form means save must not run again until getEditComponent has built a new
		// one.
		editComponent = null;
		catalogTemplate.getServer().cancelEdit(this);
	}


	public String getEditWindowTitle() {
		return "Edit Record Relationship";
	}


	public ImageIcon getEditWindowIcon() {
		return IconMaker.createImage("images/collection-server-connection-pools-node-icon.gif");
	}


	public String getUniqueIdentifier() {
		// Built from the current ids, so entity 3 related to 7 gives "3-7".
		return entityTypeID +"-"+ relEntityTypeID;
	}


	public String getOriginalUniqueIdentifier() {
		// Uses the ids from construction, so after save changes 3-7 to 3-9 this still returns
		// "3-7".
		return originalEntityTypeID +"-"+ originalRelEntityTypeID;
	}


	// Two relationships are equal when their entity type ids match
    public boolean equals(Object other) {
		if (other instanceof CcMedeEntityRelationship) {
			CcMedeEntityRelationship otherER = (CcMedeEntityRelationship)other;
			return (entityTypeID == otherER.entityTypeID &&
									relEntityTypeID == otherER.relEntityTypeID);
		} else {
			return super.equals(other);
		}
    }


	// Method returns true if all of the objects fields match otherObject's fields
	public boolean equalsRecord(DatabaseRecord otherObject) {

		if (otherObject instanceof CcMedeEntityRelationship) {

			CcMedeEntityRelationship otherER = (CcMedeEntityRelationship)otherObject;
			// Unlike equals, this also compares the join, source map table, count and publish
			// flag; the entity type name is not included.
			return (entityTypeID == otherER.entityTypeID &&
					relEntityTypeID == otherER.relEntityTypeID &&
					joinID == otherER.joinID &&
					sourceMapTableID == otherER.sourceMapTableID &&
					relatedEntitiesAllowed == otherER.relatedEntitiesAllowed &&
					publishRelatedMedia == otherER.publishRelatedMedia);

		} else {

			return false;
		}
	}


    public static void debugOut(String message) {
        debugOut(message, Debug.MEDIUM);
    }


    public static void debugOut(String message, int level) {
        // Each message is prefixed with the class name before it is passed on at the given level.
        Debug.debugOut("CcMedeEntityRelationship: "+ message, level);
	}

}
