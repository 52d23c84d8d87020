package com.talrabex.las.insight.entity;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.inscribe.ContextSensitiveHelpManager;
import com.talrabex.insight.inscribe.DateValidator;
import com.talrabex.insight.inscribe.MedeEntityLockException;
import com.talrabex.insight.inscribe.MedePreferences;
import com.talrabex.insight.inscribe.MedeResources;
import com.talrabex.insight.inscribe.editor.DataEditorWindow;
import com.talrabex.insight.inscribe.entitymediamap.MapRecord;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.Field;
import com.talrabex.insight.server.FieldMapping;
import com.talrabex.insight.server.GroupInformation;
import com.talrabex.insight.server.ImageFile;
import com.talrabex.insight.server.InsightSmartClient;
import com.talrabex.insight.server.InsightSmartClientResults;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.MutableInteger;
import com.talrabex.insight.server.SimpleDate;
import com.talrabex.insight.server.TrinityCollectionInfo;
import com.talrabex.insight.server.VirtualCollectionInfo;
import com.talrabex.insight.server.inscribe.Entity;
import com.talrabex.insight.server.inscribe.EntityChange;
import com.talrabex.insight.server.inscribe.EntityChangeList;
import com.talrabex.insight.server.inscribe.EntityField;
import com.talrabex.insight.server.inscribe.EntityFieldChange;
import com.talrabex.insight.server.inscribe.EntityFieldValue;
import com.talrabex.insight.server.inscribe.EntityKey;
import com.talrabex.insight.server.inscribe.EntityKeyWrapper;
import com.talrabex.insight.server.inscribe.EntityLock;
import com.talrabex.insight.server.inscribe.EntityMapChange;
import com.talrabex.insight.server.inscribe.EntityMediaMapChange;
import com.talrabex.insight.server.inscribe.EntityRelationship;
import com.talrabex.insight.server.inscribe.EntitySearchQuery;
import com.talrabex.insight.server.inscribe.MediaSearchQuery;
import com.talrabex.insight.server.inscribe.EntitySearchResult;
import com.talrabex.insight.server.inscribe.EntityType;
import com.talrabex.insight.server.inscribe.EntityTypeKey;
import com.talrabex.insight.server.inscribe.MedePrivileges;
import com.talrabex.insight.server.inscribe.MedeSmartClient;
import com.talrabex.insight.server.inscribe.MediaSearchResult;
import com.talrabex.insight.server.xml.GatewayResultsProgressListener;
import com.talrabex.las.LASException;
import com.talrabex.las.util.ExceptionUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A class that manages interactions with a Luna entity collection.  This class is guaranteed to return
 * identical Entity objects for the identical EntityKey objects. A note about terminology: an "entity" in Luna is not an
 * "entity" in the computer sense. It's closer to an object oriented record. An entity in Luna consists of a record of an entity type,
 * and all of the entity's child records.
 */
public class LASEntityManager {

        /** logger */
        protected final Log logger = LogFactory.getLog(getClass());

	protected MedePrivileges privileges = null;  // passed in constructor
	protected TrinityCollectionInfo medeCollection = null;  // passed in constructor
        protected LASResultProgressListener resultProgressListener = null;
        protected int resultLengthPerRequest = 50;

	// entity field mappings
	protected List entityTypes;
	protected List entityTypeRelationships;
	protected List fields;

 	protected Map entityRecordCache;  // stores the Entity objects that have already been obtained from the collection

	protected Map entityIntraLockTable;

	/**
	 * Prints debug output at debug level 2.
	 *
	 * @param str String to be output
	 */
	public static void debugOut(String str)
	{
		debugOut(str, Debug.MEDIUM);
	}

	/**
	 * Prints debug output at the specified level.
	 *
	 * @param str String to be output
	 * @param level int indicating the severity of the message
	 */
	public static void debugOut(String str, int level)
	{
		Debug.debugOut("LASEntityManager: " + str, level);
	}

	public static EntityMediaMapChange convertToEntityMediaMapChange(MapRecord mrec)
	{
		if(mrec != null)
		{
			// Object A must be an EntityKey and object B a MediaSearchResult, or these casts throw
			// ClassCastException.
			int entityTypeID = ((EntityKey)mrec.getObjectA()).getEntityTypeID();
			long entityID = ((EntityKey)mrec.getObjectA()).getEntityID();
			long mediaID = ((MediaSearchResult)mrec.getObjectB()).getMediaID();
			// Mapping type 0 becomes change type 1 and mapping type 1 becomes change type 2. Any
			// other mapping type leaves the change type at 0.
			int changeType = EntityChange.CHANGE_TYPE_UNKNOWN;
			if(mrec.getMappingType() == MapRecord.TYPE_MAPPED)
				changeType = EntityChange.CHANGE_TYPE_NEW;
			else if(mrec.getMappingType() == MapRecord.TYPE_UNMAPPED)
				changeType = EntityChange.CHANGE_TYPE_DELETED;

			// Every new change gets a temporary change ID, so many changes can be built locally
			// before the server assigns real IDs.
			return new EntityMediaMapChange(EntityChange.getNextTempChangeID(), changeType,
			1, -1, false, false,
			entityTypeID, entityID, -1, new SimpleDate(), mediaID);

		} else  return null;
	}

	/**
	 * Creates a new EntityFieldChange for the given EntityKey and field ID.
	 *
	 * @param changeType integer representing a valid change to the entity field
	 * @param key EntityKey representing the entity field to be changed
	 * @param fieldID integer
	 * @param valueChange String representing the new value of the entity field change
	 *
	 * @return a newly created EntityFieldChange object representing the new field value
	 */
	public static EntityFieldChange createNewFieldChange(int changeType, EntityKey key, int fieldID, String valueChange) {

		return new EntityFieldChange(EntityChange.getNextTempChangeID(), changeType, 1,
			-1, false, false, key.getEntityTypeID(), key.getEntityID(), -1,
			new SimpleDate(), fieldID, valueChange);
	}

	/**
	 * Sorts a list of entity fields.
	 *
	 * @param eFields list of EntityField objects
	 */
	public static void sortEntityFields(List eFields) {

		EntityField.sortEntityFields(eFields);
	}

	/**
	 * Sorts a list of EntityFieldValues.
	 * @param eFieldValues a List of EntityFieldValue objects
	 */
	public static void sortEntityFieldValues(List eFieldValues) {

		EntityFieldValue.sortEntityFieldValues(eFieldValues);
	}


	/**
	 * Constructor.
	 *
	 * @param entityTypes List of EntityType objects that configure a collection
	 * @param entityTypeRelationships List of EntityRelationship objects
	 * @param fields List of Field objects
	 * @param theprivileges MedePrivileges for current user
	 * @param theMedeCollection TrinityCollectionInfo
	 */
	public LASEntityManager(List entityTypes, List entityTypeRelationships, List fields, MedePrivileges theprivileges, TrinityCollectionInfo theMedeCollection)
	{
		this.entityTypes = entityTypes;
		this.entityTypeRelationships = entityTypeRelationships;
		this.fields = fields;

		entityRecordCache = new TreeMap();
		entityIntraLockTable = new TreeMap();

		this.privileges = theprivileges;
		this.medeCollection = theMedeCollection;
                this.resultProgressListener = new LASResultProgressListener();

		setEntityTypeFields();
	}

	/**
	 * Initializes the field references in each EntityType object contained in the list of entity
	 * types.
	 */
	protected void setEntityTypeFields() {

		for (int i=0; entityTypes != null && i<entityTypes.size(); i++) {

			EntityType type = (EntityType) entityTypes.get(i);
			if (type != null) {

				List entityFields = type.getEntityFields();

				// iterate over and initialize each EntityField for the EntityType
				for (int j=0; entityFields != null && j<entityFields.size(); j++) {

					EntityField entityField = (EntityField) entityFields.get(j);

					// initialize the Field reference in the EntityField
					entityField.setField(getField(entityField.getFieldID()));

					// set the ReadOnly attribute for the field
					int restrictionLevel = entityField.getRestrictionLevel();
					// A restriction level of 0 or less never makes a field read-only. Above 0, the
					// field is read-only when the user's approval level is lower; for example,
					// level 3 with approval 2 gives read-only.
					if (restrictionLevel > 0)
						entityField.setReadOnly((privileges.getApprovalLevel() < restrictionLevel)?true:false);
					else
						entityField.setReadOnly(false);
				}
			}
		}
	}

	/**
	 * Gets the EntityField for the given entity and field ID's.
	 *
	 * @param entityTypeID integer
	 * @param fieldID integer
	 *
	 * @return the EntityField corresponding to the given entityTypeID and fieldID
	 */
	public EntityField getEntityField(int entityTypeID, int fieldID) {

		return getEntityField(getEntityType(entityTypeID), fieldID);
	}

	/**
	 * Gets the EntityField for the given EntityType and field ID.
	 *
	 * @param type EntityType
	 * @param fieldID integer
	 *
	 * @return the EntityField corresponding to the given entityType and fieldID
	 */
	public EntityField getEntityField(EntityType type, int fieldID) {

		if (type != null) {

			List entityFields = type.getEntityFields();

			for (int j=0; entityFields != null && j<entityFields.size(); j++) {

				EntityField eField = (EntityField) entityFields.get(j);
				if (eField.getFieldID() == fieldID) {

					return eField;
				}
			}
		}
		return null;
	}

	/**
	 * Retrieves all of the entity field mappings for the given entity type, sorted.
	 *
	 * @param entityTypeID integer
	 *
	 * @return sorted list of entity fields for the specified type
	 */
	public List getOrderedEntityFieldsDeep(int entityTypeID) {

		return getOrderedEntityFieldsDeep(getEntityType(entityTypeID));
	}

	/**
	 * Retrieves all of the entity field mappings for the given entity type, sorted.
	 *
	 * @param entityType EntityType
	 *
	 * @return sorted list of entity fields for the specified type
	 */
	public List getOrderedEntityFieldsDeep(EntityType entityType) {

		List orderedFields = new Vector(0);

			// if entity type is available
		if (entityType != null) {

			// The list returned by getEntityFieldsDeep is sorted in place, so this sort also
			// reorders that list for any other caller sharing it.
			orderedFields = entityType.getEntityFieldsDeep();

			// sort fields
			sortEntityFields(orderedFields);
		}

		return orderedFields;
	}

	/**
	 *	Retrieves all of the entity field mappings for the given entity type, including entity fields
	 *	directly mapped to its related entity types. The mappings are sorted.
	 *
	 * @param entityTypeID integer
	 *
	 * @return sorted list of entity fields for the specified type
	 */
	public List getOrderedEntityFieldsOneLevelDeep(int entityTypeID) {

		return getOrderedEntityFieldsOneLevelDeep(getEntityType(entityTypeID));
	}

	/**
	 *	Retrieves all of the entity field mappings for the given entity type, including entity fields
	 *	directly assigned to the entity's related entity types.
	 *
	 * @param entityType EntityType
	 *
	 * @return sorted list of entity fields for the specified entity type
	 */
	public List getOrderedEntityFieldsOneLevelDeep(EntityType entityType) {

		List orderedFields = new Vector(0);

		// if entity type is available
		if (entityType != null) {

			// get entity fields of this entity type
			orderedFields = entityType.getEntityFieldsCopy();

			// if there are no fields, initialize an empty vector
			if (orderedFields == null) orderedFields = new Vector(0);

			// get related entity types and existing fields of those entity types
			List relEntityTypes = entityType.getRelatedEntityTypes();

			// iterate over each related entity type
			for (int i=0; relEntityTypes != null && i<relEntityTypes.size(); i++) {

				List eFields = ((EntityType) relEntityTypes.get(i)).getEntityFields();

				// add fields to the field list
				if (eFields != null)
					orderedFields.addAll(eFields);
			}

			// sort fields
			sortEntityFields(orderedFields);
		}

		return orderedFields;
	}

        /**
         * As getOrderedEntityFieldsOneLevelDeep(int entityTypeID) but
         * inserts the related entity type entries inline with the field entries
         * based on sort values.
         *
         * @param entityTypeID The id of the entityType
         * @return List A list of Fields and EntityTypes
         */
        public List getOrderedFieldsAndEntityTypes(int entityTypeID)
        {
          List toReturn = new Vector();

          List orderedFields = getOrderedEntityFieldsOneLevelDeep( entityTypeID );

          // Keep track of the entity type field that we have added
          Vector relatedEntityTypeIDs = new Vector();

          if( orderedFields != null )
          {
              for( int i = 0; i < orderedFields.size(); i++ )
              {
                  EntityField field = (EntityField)orderedFields.get( i );
                  int fieldEntityTypeID = field.getEntityTypeID();

                  // if the field is not a direct field of the entity type,
                  // add the entity in place of the first related field
                  if( fieldEntityTypeID == entityTypeID )
                  {
                      toReturn.add( field );
                      continue;
                  }

                  // IDs are tracked as strings, so contains compares by value. For example, type 7
                  // is stored as "7". A related type is inserted once, at the position of its
                  // first field in sort order.
                  if( ! relatedEntityTypeIDs.contains( fieldEntityTypeID + "" ) )
                  {
                      toReturn.add( getEntityType( fieldEntityTypeID ) );
                      relatedEntityTypeIDs.addElement( fieldEntityTypeID+"" );
                  }
              }
          }

          return toReturn;
        }

	/**
	 *	Retrieves the EntityField objects for the given entity type, with the fields of related
	 *	entity types placed where their entity type appears.
	 *
	 * @param entityType EntityType
	 *
	 * @return list of entity fields for the specified entity type
	 */
	public List getOrderedEntityFieldsGrouped(EntityType entityType)
	{
		return getOrderedEntityFieldsGrouped(entityType.getEntityTypeID());
	}

	/**
	 *	Retrieves EntityField objects in order for the given entity type.
	 *	This method "de-groups" grouped fields: the fields of related entity types are placed
	 *	where their entity type appears, and each field is only listed once.
	 *
	 * @param entityTypeID integer
	 *
	 * @return list of entity fields for the specified entity type
	 */
	public List getOrderedEntityFieldsGrouped(int entityTypeID) {

		List orderedFields = new Vector();
		List orderedItems = getOrderedFieldsAndEntityTypes(entityTypeID);
		if (orderedItems == null) orderedItems = new Vector();
		Vector addedFieldIDs = new Vector();

		// put the entity fields/entity types in order
		for (int i=0; i<orderedItems.size(); i++) {

			// if value is an EntityField
			if (orderedItems.get(i) instanceof EntityField) {

				EntityField eField = (EntityField) orderedItems.get(i);

				// if field hasn't been added already, add it to the list
				if (!addedFieldIDs.contains(eField.getFieldID()+"")) {
					addedFieldIDs.add(eField.getFieldID()+"");
					orderedFields.add(eField);
				}
			}
			// if value is an EntityType, get ordered fields for the
			// entity type and add them to the list
			else if (orderedItems.get(i) instanceof EntityType) {

				// Recursing into a related type pulls in that type's own related types too. A
				// relationship cycle between types would recurse without end.
				List orderedRelatedFields = getOrderedEntityFieldsGrouped((EntityType) orderedItems.get(i));

				// for each field, add it to the list if it wasn't already added
				for (int j=0; j<orderedRelatedFields.size(); j++) {

					EntityField eField = (EntityField) orderedRelatedFields.get(j);
					if (!addedFieldIDs.contains(eField.getFieldID()+"")) {

						addedFieldIDs.add(eField.getFieldID()+"");
						orderedFields.add(eField);
					}
				}
			}
		}
		return orderedFields;
	}

	/**
	 *	Retrieves the related EntityType objects for the given entity type, in the order their
	 *	first field appears in the sorted field list.
	 *
	 * @param entityTypeID integer
	 *
	 * @return list of related EntityType objects for the specified entity type
	 */
	public List getOrderedEntityTypes(int entityTypeID) {

		List toReturn = new Vector();

		List orderedFields = getOrderedEntityFieldsOneLevelDeep(entityTypeID);

		// Keep track of the entity type field that we have added
		List relatedEntityTypeIDs = new Vector(0);

		if (orderedFields != null)
                {
 		  for (int i=0; i<orderedFields.size(); i++)
		  {
			EntityField field = (EntityField) orderedFields.get(i);
			int fieldEntityTypeID = field.getEntityTypeID();

			 // if the field is not a direct field of the entity type,
			 // add the entity in place of the first related field
			 if (fieldEntityTypeID != entityTypeID &&
			  !relatedEntityTypeIDs.contains(fieldEntityTypeID+"")) {
				relatedEntityTypeIDs.add(fieldEntityTypeID+"");
				toReturn.add(getEntityType(fieldEntityTypeID));
			}
		   }
	   }
           return toReturn;
	}
	/**
	 *	Determines if the user passes the approval level to add values for the entity field.
	 *
	 * @param entityField EntityField
	 *
	 * @return true if the user can add values for the field, otherwise false
	 */
	public boolean isMinApprovaltoAddValue(EntityField entityField) {

		return privileges.getApprovalLevel() >= entityField.getMinApprovalToAddValue();
	}
	/**
	 *	Determines if the value is, or should be, in the value list for the given entity and field
	 *	ID's. The returned value depends on if the field is controlled by a value list and if
	 *	the user can create values.
	 *
	 * @param entityTypeID integer
	 * @param fieldID integer
	 * @param value String
	 *
	 * @return true if the value is valid for the text field, otherwise false
	 */
	public boolean isValueInValueList(int entityTypeID, int fieldID, String value) {

		return isValueInValueList(getEntityType(entityTypeID), fieldID, value);
	}

	/**
	 *	Determines if the value is, or should be, in the value list for the given
	 *	EntityTypeKey and field ID. The returned value depends on if the field
	 *	is controlled by a value list and if the user can create values.
	 *
	 * @param entityTypeKey EntityTypeKey
	 * @param fieldID integer
	 * @param value String
	 *
	 * @return true if the value is valid for the text field, otherwise false
	 */
	public boolean isValueInValueList(EntityTypeKey entityTypeKey, int fieldID, String value) {

		boolean valueExists = false;

		if (entityTypeKey != null) {

			// Returns false when the connection fails, which counts the value as not in the list.
			MedeSmartClient msc = new MedeSmartClient(medeCollection);

			// validate the value to see if it is or should be in the value list
			if (msc.areConnectionsGood())
				valueExists = msc.isValueInValueList(entityTypeKey, fieldID, value);
			msc.closeConnections();
		}

		return valueExists;
	}

	/**
	 * Gets the Field object for the given field ID.
	 *
	 * @param fieldID integer
	 *
	 * @return field corresponding to the given fieldID
	 */
	public Field getField(int fieldID) {

		// iterate over the field mappings for a match on the field ID
		for (int i=0; fields!=null && i<fields.size(); i++)
			if (((Field) fields.get(i)).fieldID == fieldID)
				return (Field) fields.get(i);

		return null;
	}

	/**
	 * Gets an EntityType object for the given entity type ID.
	 *
	 * @param typeID integer
	 *
	 * @return entity type for the given entity type ID
	 */
	public EntityType getEntityType(int typeID) {

		// iterate over the entity type mappings for a match on the entity type ID
		for (int i=0; entityTypes!=null && i<entityTypes.size(); i++) {

			if (((EntityType) entityTypes.get(i)).getEntityTypeID() == typeID)
				return (EntityType) entityTypes.get(i);
		}
		return null;
	}

	/**
	 *	Gets an EntityType object corresponding to the given name.
	 *
	 * @param name String
	 *
	 * @return entity type for the given entity type name
	 */
	public EntityType getEntityType(String name) {

		// iterate over the entity types of this object for a match on the name
		for (int i=0; name != null && entityTypes != null && i<entityTypes.size(); i++) {

			EntityType aType = (EntityType) entityTypes.get(i);

			// Names are matched without regard to case, and the first match in list order wins.
			if (aType.getName() != null && aType.getName().equalsIgnoreCase(name))
				return aType;
		}

		return null;
	}

	/**
	 *	Gets a List of EntityType objects.
	 *
	 * @return List of EntityType objects
	 */
	public List getEntityTypes() { return entityTypes; }

	/**
	 *	Gets the primary entity type from the list of all entity types.
	 *
	 * @return primary entity type
	 */
	public EntityType getPrimaryEntityType() {

		EntityType primaryType = null;
		for (int i=0; entityTypes!=null && i<entityTypes.size(); i++) {

			EntityType type = (EntityType) entityTypes.get(i);
			// Returns the first type marked primary. Any later primary types are ignored.
			if (type.isPrimaryType()) {
				primaryType = type;
				break;
			}
		}

		return primaryType;
	}

	/**
	 *	Gets all entity types at the user's approval level.
	 *
	 * @return List of EntityType objects the user can access
	 */
	public List getAccessibleEntityTypes() {

		List accessible = new Vector(0);
		for (int i=0; entityTypes!=null && i<entityTypes.size(); i++) {

			EntityType type = (EntityType) entityTypes.get(i);
			// A type is accessible when the user's approval level is at least its restriction
			// level, the same rule as isEntityTypeAccessible.
			if (privileges.getApprovalLevel() >= type.getRestrictionLevel())
				accessible.add(type);
		}

		return accessible;
	}

	/**
	 *	Gets all entity types for which related media can be published.
	 *
	 * @return List of EntityType objects for publishable media
	 */
	public List getAccessibleMediaPublishedEntityTypes() {

		List mediaPublishedTypes = new Vector(0);

		List accessibleTypes = getAccessibleEntityTypes();

		// get primary entity type
		EntityType primaryEntityType = getPrimaryEntityType();

		for (int i=0; accessibleTypes != null && i<accessibleTypes.size(); i++) {

			EntityType type = (EntityType) accessibleTypes.get(i);

			// if the entity type is the primary type, add it
			if (type.isPrimaryType())
				mediaPublishedTypes.add(type);

			// else check if the entity type's related media is published
			else {

				// Only relationships from the primary type are checked. When there is no primary
				// type, every non-primary type is left out.
				EntityRelationship relationship = getEntityRelationship(primaryEntityType, type);
				if (relationship != null && relationship.getPublishRelatedMedia())
					mediaPublishedTypes.add(type);
			}
		}

		return mediaPublishedTypes;
	}

	/**
	 * Determines if the given EntityType is accessible.  An EntityType is considered accessible if the user's
	 * approval level is greater than or equal to the EntityType's restriction level.
	 *
	 * @param type EntityType
	 */
	public boolean isEntityTypeAccessible(EntityType type) {

		if (type != null)
			return privileges.getApprovalLevel() >= type.getRestrictionLevel();
		else
			return false;
        }

	/**
	 * Returns a list of the related entity types excluding vocabularies.
	 *
	 *	@param relatedEntityTypes List of EntityType objects
         *	@return filtered list of EntityType objects
	 */
	public Vector getNonVocabRelatedEntityTypes(List relatedEntityTypes) {

		Vector entityTypes = new Vector();

		// iterate over the related entity types
		if (relatedEntityTypes != null && relatedEntityTypes.size() > 0) {

			for (int i=0; i<relatedEntityTypes.size(); i++) {

				EntityType relatedEntityType = (EntityType) relatedEntityTypes.get(i);

				if (!relatedEntityType.isVocabulary())
					entityTypes.add(relatedEntityType);
			}
		}
		return entityTypes;
	}

	/**
	 * Returns a list of the related vocabularies.
	 *
	 *	@param relatedEntityTypes List of EntityType objects
         *	@return filtered list of EntityType objects
	 */
	public Vector getVocabRelatedEntityTypes(List relatedEntityTypes) {

		Vector entityTypes = new Vector();

		// iterate over the related entity types
		if (relatedEntityTypes != null && relatedEntityTypes.size() > 0) {

			for (int i=0; i<relatedEntityTypes.size(); i++) {

				EntityType relatedEntityType = (EntityType) relatedEntityTypes.get(i);

				if (relatedEntityType.isVocabulary())
					entityTypes.add(relatedEntityType);
			}
		}
		return entityTypes;
	}

	/**
	 *	Gets the EntityRelationship corresponding to the given entity types.
	 *
	 * @param entityType EntityType
	 * @param relEntityType EntityType
	 *
	 * @return EntityRelationship mapping between the given entities
	 */
	public EntityRelationship getEntityRelationship(EntityType entityType, EntityType relEntityType) {

		// get entity relationship for the entity types
		if (entityType != null && relEntityType != null)
			return getEntityRelationship(entityType.getEntityTypeID(), relEntityType.getEntityTypeID());
		else
			return null;
	}

	/**
	 *	Gets the EntityRelationship corresponding to the given entity types' ID's.
	 *
	 * @param entityTypeID integer
	 * @param relEntityTypeID integer
	 *
	 * @return EntityRelationship mapping between the given entities
	 */
	public EntityRelationship getEntityRelationship(int entityTypeID, int relEntityTypeID) {

		// iterate over the relationships for a pair matching the given entity types' ID's
		for (int i=0; entityTypeRelationships != null && i<entityTypeRelationships.size(); i++) {

			EntityRelationship er = (EntityRelationship) entityTypeRelationships.get(i);
			// Relationships are directional: (A, B) does not match a relationship stored as (B,
			// A).
			if (er.getEntityTypeID() == entityTypeID && er.getRelEntityTypeID() == relEntityTypeID)
				return er;
		}

		return null;
	}

	/**
	 *	Gets the number of related entity instances allowed for a given entity
	 *
	 * @param entityType EntityType
	 * @param relEntityType EntityType
	 *
	 * @return number of related entity instances allowed for a given entity
	 */
	public int getRelatedEntityInstancesAllowed(EntityType entityType, EntityType relEntityType) {

		// get entity relationship for the entity types
		if (entityType != null && relEntityType != null)
			return getRelatedEntityInstancesAllowed(entityType.getEntityTypeID(), relEntityType.getEntityTypeID());
		else
			return -1;
	}

	/**
	 *	Gets the number of related entity instances allowed for a given entity
	 *
	 * @param entityTypeID integer
	 * @param relEntityTypeID integer
	 *
	 * @return number of related entity instances allowed for a given entity
	 */
	public int getRelatedEntityInstancesAllowed(int entityTypeID, int relEntityTypeID) {

		// -1 means no relationship was found.
		int allowed = -1;
		EntityRelationship relationship =
			getEntityRelationship(entityTypeID, relEntityTypeID);

		if (relationship != null)
			allowed = relationship.getRelatedEntityInstancesAllowed();

		return allowed;
	}

	/**
	 * Gets a List of the cached Entity objects that have no parent entities.
	 *
	 * @return List of top level entities
	 */
	public List getTopLevelEntities() {

		List topLevelEntities = new Vector(0);

		// if the entity object cache is not Null
		if (entityRecordCache != null) {

			Iterator itr = entityRecordCache.values().iterator();

			// iterate over the entity objects and add each one that has no parent entities to the list
			while (itr != null && itr.hasNext()) {

				Entity entity = (Entity) itr.next();
				// A cached entity with a null or empty parent list counts as top level.
				if (entity.getParentEntities() == null || entity.getParentEntities().size() == 0)
					topLevelEntities.add(entity);
			}
		}
		return topLevelEntities;
	}

	/**
	 *	Gets the Entity search results for all records matching the given query.  The results are
	 *	obtained in pages of resultLengthPerRequest records per call, and the media files of each
	 *	result are then restricted to the media published in the collection.
	 *
	 * @param entitySearchQuery EntitySearchQuery
	 *
	 * @return Vector of EntitySearchResult objects that contains media records
	 * @throws LASException
	 */
	public Vector<EntitySearchResult> getAllMediaRecords(EntitySearchQuery entitySearchQuery)
                throws LASException
	{
                logger.debug("getAllMediaRecords(..)");

		Vector<EntitySearchResult> allRecords = new Vector<EntitySearchResult>();

		// collection connection obj
		MedeSmartClient msc = new MedeSmartClient(medeCollection);

		Object[] results = null;
		int startIndex = 0;

                // Pages through the whole result set: each pass asks for resultLengthPerRequest
                // records starting at startIndex, and the loop ends only when a call returns null
                // or an empty array. With the default of 50, a query matching 120 records takes
                // calls at 0, 50 and 100 (getting 50, 50 and 20), then a fourth call at 120 that
                // returns nothing and stops the loop.
                do {
                    results = msc.getEntitySearchResults(entitySearchQuery, startIndex, resultLengthPerRequest, true, false, resultProgressListener, resultProgressListener);

                    if (results != null && results.length>0) {
      			// The offset moves by the number of records actually returned, not by the
      			// requested page size, so a short page still leaves the next request starting
      			// right after the last record received.
      			startIndex += (results != null)?results.length:0;

      			for (int i=0; i<results.length; i++)
      				allRecords.add((EntitySearchResult) results[i]);

                        logger.info("Obtained "+results.length+" records. Total number of records is: "+allRecords.size());
                    }

                } while (results != null && results.length>0);

		// The connection is closed only after the loop finishes. If a call throws inside the loop,
		// this line is skipped.
		msc.closeConnections();

                logger.info("Finished obtaining all the records. Total number of records is: "+allRecords.size());

                // get embedded thumbnail media IDs; false -- doesn't contain values
                Map thumbnailMap = createThumbnailMap(false);

                // Records come back in the same order and count as fetched. Only their media file
                // lists get filtered, and a record with no published media is still returned, now
                // with an empty list.
		return extractValidMediaRecords(allRecords, thumbnailMap);
	}

	/**
	 *	Gets the Entity search results for all authority records matching the given query, in
	 *	pages of resultLengthPerRequest records, without their media.
	 *
	 * @param entitySearchQuery EntitySearchQuery of an authority entity type
	 *
	 * @return Vector of EntitySearchResult objects
	 * @throws LASException
	 */
	public Vector<EntitySearchResult> getAllAuthorityRecords(EntitySearchQuery entitySearchQuery)
                throws LASException
	{
		Vector<EntitySearchResult> allRecords = new Vector<EntitySearchResult>();
		MedeSmartClient msc = new MedeSmartClient(medeCollection);
		Object[] results = null;
		int startIndex = 0;
		try {
			do {
				results = msc.getEntitySearchResults(entitySearchQuery, startIndex, resultLengthPerRequest, false, false, resultProgressListener, resultProgressListener);
				if (results != null && results.length > 0) {
					startIndex += results.length;
					for (int i = 0; i < results.length; i++)
						allRecords.add((EntitySearchResult) results[i]);
				}
			} while (results != null && results.length > 0);
		} finally {
			msc.closeConnections();
		}
		logger.info("Obtained all the authority records. Total number of records is: " + allRecords.size());
		return allRecords;
	}

	/**
	 *	Gets all the media matching the given media query (orphaned media), in pages of
	 *	resultLengthPerRequest.
	 *
	 * @param mediaSearchQuery MediaSearchQuery
	 *
	 * @return Vector of MediaSearchResult objects
	 */
	public Vector<MediaSearchResult> getAllMediaRecords(MediaSearchQuery mediaSearchQuery)
	{
		Vector<MediaSearchResult> allMedia = new Vector<MediaSearchResult>();
		MedeSmartClient msc = new MedeSmartClient(medeCollection);
		MediaSearchResult[] results = null;
		int startIndex = 0;
		try {
			do {
				results = msc.getMediaSearchResults(mediaSearchQuery, startIndex, resultLengthPerRequest, null, resultProgressListener, resultProgressListener);
				if (results != null && results.length > 0) {
					startIndex += results.length;
					for (int i = 0; i < results.length; i++)
						allMedia.add(results[i]);
				}
			} while (results != null && results.length > 0);
		} finally {
			msc.closeConnections();
		}
		logger.info("Obtained all the media. Total number of media is: " + allMedia.size());
		return allMedia;
	}

	/**
	 *	Gets a List of the Entity objects for the given EntityKey objects.  This method
	 *	first checks the entity cache, and if an object for a specific key is not available,
	 *	then the object is gathered from the collection.  All of the missing entity records
	 *	are gathered at the same time to minimize the number of network calls.  Gathered
	 *	entities are added to the entity cache.
	 *
	 * @param entityKeys List of EntityKey objects
	 *
	 * @return List of Entity objects
	 */
	public synchronized List getEntities(List entityKeys) {

		List entities = new Vector((entityKeys==null)?0:entityKeys.size());

		// check cache to see if entity records for these keys are available,
		// and if not, add them to the list to gather
		List entityKeysToGather = new Vector(0);
		for (int i=0; entityKeys != null && i<entityKeys.size(); i++) {

			EntityKey key = (EntityKey) entityKeys.get(i);

			// Looks up the cache by the key string, not the EntityKey object, so wrapper keys and
			// other EntityKey objects for the same entity hit the same entry.
			Entity entity = (Entity) entityRecordCache.get(key.getEntityKeyString());

			if (entity == null)
				entityKeysToGather.add(key);

			else
				entities.add(entity);
		}

		// if there are entity keys yet to collect...
		if (entityKeysToGather != null && entityKeysToGather.size() > 0) {

			List gatheredEntities = null;

			// get entity records from collection connection object
			MedeSmartClient msc = new MedeSmartClient(medeCollection);
			// When the connection is not good, gatheredEntities stays null, and uncached keys are
			// silently left out of the result.
			if (msc.areConnectionsGood())
				gatheredEntities = msc.getEntities(entityKeysToGather);

			msc.closeConnections();

			for (int i=0; gatheredEntities != null && i<gatheredEntities.size(); i++) {
				Entity entity = (Entity) gatheredEntities.get(i);

				// add object to the cache
				addEntityToCache(entity);

				// add entity to list of entities
				entities.add(entity);
			}
		}

		return entities;
	}

	/**
	 *	Gets the Entity object for the given entity type ID and entity ID.  If no record is found
	 *	for the given criteria, the method returns Null.
	 *
	 * @param entityTypeID integer
	 * @param entityID long
	 *
	 * @return Entity object that matches search criteria
	 */
	public Entity getEntity(int entityTypeID, long entityID) {

		return getEntity(new EntityKeyWrapper(entityTypeID, entityID, medeCollection));
	}

	/**
	 * Gets the Entity object for the given EntityKey object.  If no record is found for the given
	 * entity key, the method returns Null.
	 *
	 * @param entityKey EntityKey
	 *
	 * @return Entity object that matches the given EntityKey object
	 */
	public Entity getEntity(EntityKey entityKey) {

		Entity entityInCache = null;

		if (entityKey != null) {

			List entityKeys = new Vector(1);
			entityKeys.add(entityKey);

			List entities = getEntities(entityKeys);

			// get first entity in the list
			// since list was based on a single entity key
			// if an entity object was found it will be in the
			// only index of the list
			if (entities != null && entities.size() > 0)
				entityInCache = (Entity) entities.get(0);
		}

		return entityInCache;
	}

	/**
	 * Removes this entity from the entity record cache.
	 */
	public synchronized void replaceEntity(Entity entity) {

		if (entity != null)
			entityRecordCache.remove(entity.getEntityKeyString());
	}


	/**
	 *	Gets an Entity object for the given EntityTypeKey, field ID and field value.  If no record is
	 *	found for the given criteria, the method returns Null.
	 *
	 * @param entityTypeKey EntityTypeKey
	 * @param fieldID integer
	 * @param value String
	 * @param outResultCnt MutableInteger
	 *
	 * @return Entity that matches search criteria
	 */
	public synchronized Entity getEntityByFieldValue(EntityTypeKey entityTypeKey, int fieldID,
								String value, MutableInteger outResultCnt) {
		Entity entity = null;

		if (entityTypeKey != null) {

			MedeSmartClient msc = new MedeSmartClient(medeCollection);

			// get entity
			if (msc.areConnectionsGood()) {
				entity = msc.getEntityByFieldValue(entityTypeKey, fieldID, value);

				// The record count is read from the same client that ran the query, so it must be
				// set before that client is closed.
				if (outResultCnt != null)
					outResultCnt.setValue(msc.getRecordCount());
			}
			msc.closeConnections();

			if (entity != null) {
				// The cached instance is returned instead of the fetched copy whenever one exists,
				// so callers always see the shared object for a given key.
				Entity entityInCache = (Entity) entityRecordCache.get(entity.getEntityKeyString());
				if (entityInCache == null)
					addEntityToCache(entity);
				else
					entity = entityInCache;
			}
		}
		return entity;
	}

	/**
	 *	Gets a List of Entity objects for the given EntityTypeKey and field ID and field value.
	 *
	 * @param entityTypeKey EntityTypeKey
	 * @param fieldID integer
	 * @param value String
	 * @param start integer
	 * @param length integer
	 * @param outResultCnt MutableInteger
	 *
	 * @return List of Entity objects that match search criteria
	 */
	public synchronized List getEntitiesByFieldValue(EntityTypeKey entityTypeKey, int fieldID,
								String value, int start, int length, MutableInteger outResultCnt) {
		List entities = null;

		if (entityTypeKey != null) {

			MedeSmartClient msc = new MedeSmartClient(medeCollection);

			// get entities
			if (msc.areConnectionsGood()) {
				entities = msc.getEntitiesByFieldValue(entityTypeKey, fieldID, value, start, length);

				if (outResultCnt != null)
					outResultCnt.setValue(msc.getRecordCount());
			}
			msc.closeConnections();

			for (int i=0; entities != null && i<entities.size(); i++) {

				Entity entity = (Entity) entities.get(i);
				Entity entityInCache = (Entity) entityRecordCache.get(entity.getEntityKeyString());
				if (entityInCache == null)
					addEntityToCache(entity);
				else
					entities.set(i, entityInCache);
			}
		}

		return entities;
	}

	/**
	 *	Gets a new Entity object with the given entity type and a temporary entity ID.
	 *	This method does not save the entity and does not add it to the entity cache.
	 *
	 * @param entityTypeID integer
	 *
	 * @return new Entity object
	 */
	public Entity getNewEntity(int entityTypeID) {

		return getNewEntity(getEntityType(entityTypeID));
	}

	/**
	 *	Gets a new Entity object with the given entity type and a temporary entity ID.
	 *	This method does not save the entity and does not add it to the entity cache.
	 *
	 * @param type EntityType
	 *
	 * @return new Entity object
	 */
	public Entity getNewEntity(EntityType type) {

		Entity newEntity = null;

		// if entity type is available
		if (type != null) {

			// create a new Entity
			newEntity = new Entity(type.getEntityTypeID(), Entity.getNextTempEntityID());

			newEntity.setCollectionKey(type);

			// set the related entity dependencies for the entity
			setEntityDependencies(newEntity);
		}
		return newEntity;
	}

	/**
	 *	Checks the collection to see if a duplicate of the updated entity of the change list
	 *	already exists in the collection.
	 *
	 * @param changeList EntityChangeList
	 *
	 * @return true if duplicates of the updated entity were found
	 */
	public boolean isDuplicateEntity(EntityChangeList changeList)
	{
            if (changeList != null) {
		// get reference to entity that is to be saved
		Entity updatedEntity = changeList.getUpdatedEntityCopy();

		// set the entity dependencies for checking all of the fields on the entity
		setEntityDependenciesDeep(updatedEntity);

                List dupes = getKeysOfDuplicateEntities(updatedEntity);
                return dupes != null&& dupes.size() > 0 ? true: false;
            }
            else
		return false;
	}

	/**
	 * Checks the collection for entities that are duplicates of the given entity.
	 *
	 * @param entity Entity
	 *
	 * @return List of keys of entities that are duplicates to the given entity
	 */
	public List getKeysOfDuplicateEntities(Entity entity) {

		List entityDupes = new Vector(0);

		if (entity != null)  {

			MedeSmartClient msc = new MedeSmartClient(medeCollection);

			// get duplicate entities for the given entity
			if (msc.areConnectionsGood())
				entityDupes = msc.getKeysOfDuplicateEntities(entity);
			msc.closeConnections();
		}

		return entityDupes;

	}

	/**
	 * Gets the caption field values for a specified EntityKey.
	 *
	 * @param key EntityKey
	 *
	 * @return List of caption fields for the given EntityKey
	 */
	public List getEntityCaptions(EntityKey key) {

	    // create new vector to store entity captions
	    List captions = new Vector(0);

	    // if key is not null
	    if (key != null) {

		// if caption fields are available
		Entity entity = getEntity(key);
		if (entity != null) {
		    List captionFields = MedePreferences.getInstance().
			getEntityPreferencesCaptionFields(key.getEntityTypeID());

		    // One caption is produced per configured caption field, with an empty string where the
		    // entity has no value, so captions stay aligned with the fields.
		    if (InsightUtilities.isNonEmpty(captionFields))  {

			// for each caption field
			for (int i=0; i<captionFields.size(); i++) {

			    // get the field value for the field, if one is available
			    EntityFieldValue fValue =
				entity.getFieldValue(((EntityField)captionFields.get(i)).getFieldID());
			    if (fValue != null)
				captions.add(fValue.getValue());
			    else
				captions.add("");
			}
		    }
		}
	    }
	    return captions;
	}

	/**
	 *	This method adds the given Entity and all of its related Entity objects to the cache.  If an
	 *	object with the same entity key is already in the cache, references to the given entity in its
	 *	parent and related entities are replaced with the cached object.
	 *
	 * @param entity Entity
	 */
	protected synchronized void addEntityToCache(Entity entity) {

		// if entity is not null...
		if (entity != null) {

			// check to see if an entity with the same key is in the cache
			Entity entityInCache = (Entity) entityRecordCache.get(entity.getEntityKeyString());

			// if no matching entity is found in the cache, add entity to the cache
			// get related entity dependencies for the entity
			if (entityInCache == null) {
				// A new entity goes into the cache before its dependencies are set and before its
				// related entities are added recursively. Because it is already stored, a cycle
				// back to this entity goes to the else branch instead of recursing without end.
				entityRecordCache.put(entity.getEntityKeyString(), entity);

				// set the related entity dependencies for the entity
				setEntityDependencies(entity);
			}

			// if there is an entity with the same key in the cache, resolve this duplicate
			// by updating the relationships with the version that is already in use
			else {
				// replace references to entity with entityInCache in parent entity objects
				List parentEntities = entity.getParentEntities();
				for (int i=0; parentEntities != null && i<parentEntities.size(); i++) {

					Entity parentEntity = (Entity) parentEntities.get(i);
					parentEntity.replaceEntity(entity, entityInCache);
				}

				// replace references to entity with entityInCache in related entities
				// objects for entity.
				List relEntities = entity.getRelatedEntities();
				for (int i=0; relEntities != null && i<relEntities.size(); i++) {

					Entity relEntity = (Entity) relEntities.get(i);
					relEntity.replaceEntity(entity, entityInCache);
				}

			}

			// add the related entities of the entity to the cache
			List relatedEntities = entity.getRelatedEntities();
			for (int i=0; relatedEntities != null && i<relatedEntities.size(); i++)
				addEntityToCache((Entity) relatedEntities.get(i));
		}
	}

	/**
	 * Sets the entity dependencies for an entity: its entity type, a field value for each entity
	 * field of the type, and the field references of its field values.
	 *
	 * @param entity Entity
	 */
	protected void setEntityDependencies(Entity entity) {

		// if the entity is not Null...
		if (entity != null) {

			EntityType type = getEntityType(entity.getEntityTypeID());

			// the type may be Null
			entity.setEntityType(type);

			List fields = null;

			if (type != null) {
				fields = type.getEntityFields();

				// add entity field values for each entity field of the
				// entity's entity type
				for (int i=0; fields != null && i<fields.size(); i++) {

					// The true argument presumably creates a missing field value at position i, so
					// the entity ends up with a value slot for every field of its type.
					entity.getFieldValue(((EntityField) fields.get(i)).getFieldID(), i, true);
				}
			}

			// for each field value of the entity, set the reference to the related field
			List fieldValues = entity.getFieldValues();
			for (int i=0; fieldValues != null && i<fieldValues.size(); i++) {

				EntityFieldValue fieldValue = (EntityFieldValue) fieldValues.get(i);
				fieldValue.setField(getField(fieldValue.getFieldID()));
			}

			// Values are sorted only after every value has its Field reference set below.
			entity.sortFieldValues();
		}
	}

	/**
	 * Sets all of the entity dependencies for an entity and its related entities.
	 *
	 * @param entity Entity
	 */
	protected void setEntityDependenciesDeep(Entity entity){

		if (entity != null) {

			// Sets this entity's dependencies first and then recurses into related entities. There
			// is no guard against visiting the same entity twice, so related-entity cycles are not
			// handled.
			setEntityDependencies(entity);

			List relEntities = entity.getRelatedEntities();
			for (int i=0; relEntities != null && i<relEntities.size(); i++)
				setEntityDependenciesDeep((Entity) relEntities.get(i));
		}
	}

	/**
	 * Determines if the value for an entity field is valid given the given parameters.
 	 *
 	 * @param entityTypeID integer
	 * @param fieldID integer
	 * @param value String
	 * @param checkRequired boolean
	 * @param errorMessage StringBuffer
	 * @param validateAllControlledFields boolean
	 *
	 * @return true if the value is valid for the entity field, otherwise false
	 */
	public boolean isEntityFieldValueValid(int entityTypeID, int fieldID, String value,
			boolean checkRequired, StringBuffer errorMessage, boolean validateAllControlledFields) {

		// get entity field for the given entity type ID and field ID
		EntityField entityField = getEntityField(entityTypeID, fieldID);

		// A null value, an unknown entity field or an unlinked Field always makes the value
		// invalid.
		if (entityField != null && entityField.getField() != null && value != null)
		{
			// if the maximum field length is exceeded...
			if (entityField.getMaxValueLength() > -1 && value.length() > entityField.getMaxValueLength()) {

				// The order of these arguments must match the placeholders in the too-long
				// message: actual length, field name, maximum length.
				String[] errorData = {new Integer(value.length()).toString(), entityField.getField().getFieldDisplayName(), new Integer(entityField.getMaxValueLength()).toString()};

                                if(errorMessage != null)
	   				errorMessage.append(MedeResources.get(MedeResources.ENTITY_EDITOR_DATA_TOO_LONG, errorData));

				return false;
			}

			// if the field is required and the value is empty..
			if (checkRequired && entityField.isRequired() && value.length() == 0) {

                                if(errorMessage != null)
	   				errorMessage.append(MedeResources.get(MedeResources.ENTITY_EDITOR_REQURIED_ERROR_WARNING, entityField.getField().getFieldDisplayName()));

				return false;
			}

			// if the field is a number but not a number...
			if (entityField.getField().getFieldType() == Field.TYPE_INTEGER && value.length() > 0) {

				try {

					// A non-numeric string throws NumberFormatException here and lands in the same
					// catch block as an out-of-range value.
					long longValue = Long.parseLong(value);
					if(longValue >= Integer.MIN_VALUE && longValue <= Integer.MAX_VALUE)
					{
						if (!entityField.isIntegerInRange(Integer.parseInt(value)))
							throw new Exception();
					}
					else
					{
						if (!entityField.isLongInRange(longValue))
							throw new Exception();
					}

				} catch (Exception exc) {

					// The catch cannot tell a bad format from an out-of-range value. If the field
					// has an integer range, the out-of-range message is reported even for
					// non-numeric input.
					if (entityField.getIntegerRange() != null) {

						int min = entityField.getIntegerRange().getMinValue();
						int max = entityField.getIntegerRange().getMaxValue();

						String replace[] = {entityField.getField().getFieldDisplayName(),min+"",max+""};

                                                if(errorMessage != null)
                                                    errorMessage.append(MedeResources.get(MedeResources.ENTITY_EDITOR_OUT_OF_RANGE_ERROR_TITLE, replace));
                                        }
                                        else
                                        {
                                                if(errorMessage != null)
                                                    errorMessage.append(MedeResources.get(MedeResources.ENTITY_EDITOR_NOT_A_NUMBER_TITLE, entityField.getField().getFieldDisplayName()));
					}

					return false;
				}
			}

			// if the user cannot add a value and the value is not in the value list...
			if (!isMinApprovaltoAddValue(entityField) && value.length() > 0 &&
			    (validateAllControlledFields || entityField.isAlwaysValidateNewValue()) &&
				!isValueInValueList(entityTypeID, fieldID, value))
			{
				if(errorMessage != null)
					errorMessage.append(MedeResources.get(MedeResources.ENTITY_EDITOR_VALUE_NOT_IN_LIST, entityField.getField().getFieldDisplayName()));

				return false;
			}

			// if the field is a date but the value is not valid
			if (entityField.getField().isDate() && value.length() > 0) {

				// is the date valid?
				String validDate = DateValidator.isDateValid(value, 2);
				// DateValidator reports success with this specific resource key, and any other
				// return value is taken as an error.
				if (!validDate.equals(MedeResources.ENTITY_EDITOR_VALID_DATE)) {

					if(errorMessage != null)
					{
						errorMessage.append(MedeResources.get(MedeResources.ENTITY_EDITOR_NOT_VALID_DATE,
												entityField.getField().getFieldDisplayName()));
						errorMessage.append(MedeResources.get(MedeResources.ENTITY_EDITOR_NOT_VALID_DATE_FORMAT_MORE_INFO,
								new String[]{ContextSensitiveHelpManager.DATE_FIELD_VALIDATION_HELP,
	    								     ContextSensitiveHelpManager.DATE_FIELD_VALIDATION_HELP}));
					}

					return false;
				}
			}
		}
		else
			return false;

		return true;
	}

	/**
	 * Locks an entity for the given EntityKey.  Temporary entities are not locked.
	 *
	 * @param key EntityKey
	 *
	 * @throws MedeEntityLockException if the key could not be locked
	 */
	public synchronized void lockEntity(EntityKey key)
			throws MedeEntityLockException
	{

		EntityLock lock = null;

		// Temporary entities are never locked on the server, so for them lock stays null and the
		// check below throws.
		if (key != null && !Entity.isTempEntityID(key.getEntityID())) {

			MedeSmartClient msc = new MedeSmartClient(medeCollection);

			// get an entity lock
			if (msc.areConnectionsGood())
				lock = msc.getEntityLock(key);

			msc.closeConnections();
		}

		// Only lock status 1 counts as success. The exception carries the lock, or null when no
		// connection was made.
		if(lock == null || lock.getLockStatus() != EntityLock.LOCK_SUCCEEDED)
			throw new MedeEntityLockException(lock);
	}

	/**
	 * Unlocks an entity for the given EntityKey.  Temporary entities are not unlocked.
	 *
	 * @param key EntityKey
	 *
	 * @return true if the key was unlocked, otherwise false
	 */
	public synchronized boolean unlockEntity(EntityKey key) {

		boolean unlocked = false;

		if (key != null && !Entity.isTempEntityID(key.getEntityID())) {

			MedeSmartClient msc = new MedeSmartClient(medeCollection);

			// release the entity lock
			if (msc.areConnectionsGood())
				unlocked = msc.unlockEntity(key);

			msc.closeConnections();
		}

		return unlocked;
	}

	/**
	 *	Deletes this entity from the actual collection and marks it as deleted.
	 *	Deletion is immediate.
	 */
	public synchronized boolean deleteEntity(Entity entityToDelete) {
		boolean succeeded = false;

		MedeSmartClient msc = new MedeSmartClient(medeCollection);

		// delete entity
		if (msc.areConnectionsGood()) {
			succeeded = msc.deleteEntity(entityToDelete, true);
		}

		msc.closeConnections();

		// The deleted status is set only after the server deletes the record. The cache entry is
		// left in place.
		if (succeeded) {

			// mark status as deleted
			entityToDelete.setEntityStatus(Entity.STATUS_DELETED);
		}

		return succeeded;
	}

	/**
	 *	Saves the given entity and all of its changes to disk.
	 *	Also updates the entity of the change list when the save succeeds.
	 */
	public synchronized boolean saveEntity(EntityChangeList tracker)
	{

		boolean saved = false;

		// The returned list is not used; the call is kept only in case it has an effect on the
		// tracker.
		tracker.getEntityChanges();

		MedeSmartClient msc = new MedeSmartClient(medeCollection);

		// save entity
		if (msc.areConnectionsGood())
                {
			saved = msc.saveEntity(tracker);
		}
		msc.closeConnections();

		// The local entity is updated only after the server confirms the save, so a failed save
		// leaves it as it was.
		if (saved)
			tracker.updateEntity();

		return saved;
	}

	/**
	 *	Saves the given {@link EntityChange} to the collection, and optionally verifies the lock
	 *	before saving if the <code>verifyEntityLock</code> is true.
	 *
	 * 	@param entityChange EntityChange
	 *	@param verifyEntityLock boolean
	 *	@return boolean of save status
	 */
	public synchronized boolean saveEntityChange(EntityChange entityChange,
                                                     boolean verifyEntityLock)
	{
		if (entityChange != null) {

			List changes = new Vector(1);
			changes.add(entityChange);

			return saveEntityChanges(changes, verifyEntityLock);
		}

		return false;
	}

	/**
	 *	Saves the given list of  EntityChanges to the collection, and optionally verifies the entity lock
	 *	before saving if the <code>verifyEntityLock</code> is true.
	 *
	 * 	@param entityChanges List of EntityChanges
	 *	@param verifyEntityLock boolean
	 *	@return boolean of save status
	 */
	public synchronized boolean saveEntityChanges(List entityChanges,
                                                      boolean verifyEntityLock)
	{
		boolean saved = false;

		MedeSmartClient msc = new MedeSmartClient(medeCollection);

		if (msc.areConnectionsGood())
			saved = msc.saveEntityChanges(entityChanges, verifyEntityLock,
                                                      medeCollection);
		msc.closeConnections();

		return saved;
	}

	/**
	 *	This method returns whether the field of the given entity field has a hierarchy mode defined.
	 *
	 * @return true if the field's hierarchy mode is not HIERARCHY_MODE_NONE
	 */
	public boolean hasHierarchyAssociation(EntityField pEntityField) {

		Field field = pEntityField.getField();

		// Assumes the entity field has a linked Field.
		return field.hierarchyMode != Field.HIERARCHY_MODE_NONE;
	}

	/**
	 * This method returns TRUE if the user has permission to add values to the hierarchy of the given
	 * entity field, and FALSE if the user does not have permission to do so.
	 */
	public boolean hasHierarchyAdditionPermission(EntityField pEntityField) {

		// get the user's approval level
		int userLevel = privileges.getApprovalLevel();

		return (userLevel >= pEntityField.getMinApprovalToAddValue());
	}


	/**
	 *	Determines if the given EntityField is already in the change list.
	 *
	 * 	@return boolean
	 */
	public boolean isEntityFieldInChangeList(EntityField pField, EntityChangeList pChangeList) {

		// look for a field change with the same field ID
		List entityChanges = pChangeList.getEntityChanges();
		EntityChange oneEntityChange = null;
		int changeFieldID = 0, checkFieldID =
			pField.getFieldID();

		for (int i=0; i<entityChanges.size(); i++) {

			oneEntityChange = (EntityChange) entityChanges.get(i);
			if (oneEntityChange instanceof EntityFieldChange ) {
				changeFieldID =
					((EntityFieldChange) oneEntityChange).getFieldID();
				if (changeFieldID == checkFieldID) {

					return true;
				}
			}
		}

		return false;
	}

	/**
	 *	This method imports an entire list of entities into a Collection.
	 */
	public boolean importEntities(List entityList) {
		boolean succeeded = false;

		if (entityList != null && entityList.size() > 0) {

			for(int i=0; i<entityList.size(); i++)
				((Entity)entityList.get(i)).setCollectionKey(medeCollection);

			MedeSmartClient msc = new MedeSmartClient(medeCollection);

			// import entitylist
			if (msc.areConnectionsGood())
				succeeded = (null != msc.importEntities(entityList));
			msc.closeConnections();
		}

		return succeeded;
	}

	/**
	 *	Gets all of the users that have submitted entity changes for approval.  The users returned
	 *	will match the change status, the change category, and whether or not to include the
	 *	editors ID.
	 *
	 * @param changeStatus integer
	 * @param changeCategory integer
	 * @param approvalMode integer
	 * @param includeEditorID boolean
	 *
	 * @return list of the users found to match the above criteria
	 */
	public List getEntityChangeUsers(int changeStatus, int changeCategory, int approvalMode, boolean includeEditorID) {

		List categories = new Vector(1);
		categories.add(new Integer(changeCategory));
		return getEntityChangeUsers(changeStatus, categories, approvalMode, includeEditorID);
	}


	/**
	 *	Gets all of the users that have submitted entity changes for approval.  The users returned
	 *	will match the change status, the change categories, and whether or not to include the
	 *	editors ID.
	 *
	 * @param changeStatus integer
	 * @param changeCategories Vector of integers
	 * @param approvalMode integer
	 * @param includeEditorID boolean
	 *
	 * @return list of the users found to match the above criteria
	 */
	public List getEntityChangeUsers(int changeStatus, List changeCategories, int approvalMode, boolean includeEditorID) {

                List users = new Vector(0);

		MedeSmartClient msc = new MedeSmartClient(medeCollection);

		// get entity change users
		if (msc.areConnectionsGood())
			users = msc.getEntityChangeUsers(changeStatus, changeCategories,
                                                         approvalMode, includeEditorID);

		msc.closeConnections();

		return users;
	}

	/**
	 *	Gets all of the corresponding change lists for the given EntityTypeKey
	 *
	 * @param typeKey EntityTypeKey
	 * @param userID integer
	 * @param changeStatus integer
	 * @param changeCategories Vector of integers
	 * @param approvalMode integer
	 * @param includeEditorID boolean
	 *
	 * @return List of EntityChangeList objects matching the search criteria
	 */
	public List getEntityChangeLists(EntityTypeKey typeKey, int userID, int changeStatus,
                                         List changeCategories, int approvalMode, boolean includeEditorID) {
		List changeLists = new Vector(0);

		MedeSmartClient msc = new MedeSmartClient(medeCollection);

		// get entity change lists
		if (msc.areConnectionsGood())
			changeLists = msc.getEntityChangeLists(typeKey, userID, changeStatus,
                                                               changeCategories, approvalMode, includeEditorID);

		msc.closeConnections();

		// update the entity dependencies for the change lists
		for (int i=0; changeLists != null && i<changeLists.size(); i++) {

			EntityChangeList ecl = (EntityChangeList) changeLists.get(i);

			// set the dependencies of the change list's referenced entity
			setEntityDependencies(ecl.getEntity());

			// set the dependencies of the related entity of each map change
			List changes = ecl.getEntityChanges();
			for (int j=0; changes != null && j<changes.size(); j++)
				if (changes.get(j) instanceof EntityMapChange)
					setEntityDependencies(((EntityMapChange) changes.get(j)).getRelatedEntity());
		}
		return changeLists;
	}

	/**
	 *	Approves the changes for the given EntityTypeKey, specifically for the user ID and change categories.
	 *
	 * @param entityTypeKey EntityTypeKey
	 * @param userID integer
	 * @param changeCategories Vector of integers
	 *
	 * @return boolean for success of approval
	 */
	public synchronized boolean approveEntityChanges(EntityTypeKey
                                                          entityTypeKey, int userID,
                                                         List changeCategories) {
		boolean succeeded = false;

		MedeSmartClient msc = new MedeSmartClient(medeCollection);

		// approve entity
		if (msc.areConnectionsGood()) {
			succeeded = msc.approveEntityChanges(true, entityTypeKey,
                                                             userID, changeCategories, null);
		}

		msc.closeConnections();

		return succeeded;
	}

	/**
	 *	Approves the changes for the given EntityKey, specifically for the user ID and change categories.
	 *
	 * @param entityKey EntityKey
	 * @param userID integer
	 * @param changeCategories Vector of integers
	 *
	 * @return boolean for success of approval
	 */
	public synchronized boolean approveEntityChanges(EntityKey entityKey, int
                                                         userID, List changeCategories)
	{
		boolean succeeded = false;

		MedeSmartClient msc = new MedeSmartClient(medeCollection);

		// approve entity
		if (msc.areConnectionsGood()) {
			succeeded = msc.approveEntityChanges(true, entityKey, userID,
                                                             changeCategories, null);
		}

		msc.closeConnections();

		return succeeded;
	}

	/**
	 *	Approves all changes in the collection, specifically for the user and change categories.
	 *
	 * @param userID integer
	 * @param changeCategories Vector of integers
	 *
	 * @return boolean for success of approval
	 */
	public synchronized boolean approveEntityChanges(int userID, List changeCategories)
	{
		boolean succeeded = false;

		MedeSmartClient msc = new MedeSmartClient(medeCollection);

		// approve entity
		if (msc.areConnectionsGood()) {
			succeeded = msc.approveEntityChanges(true, medeCollection, userID,
                                                             changeCategories, null);
		}

		msc.closeConnections();

		return succeeded;
	}

	/**
	 *	Approves the changes specified by the IDs in the changeIDs list.
	 *
	 * @param changeIDs List of long Object ID's
	 *
	 * @return boolean for success of approval
	 */
	public synchronized boolean approveEntityChanges(List changeIDs) {
		boolean succeeded = false;

		MedeSmartClient msc = new MedeSmartClient(medeCollection);

		// approve entity
		if (msc.areConnectionsGood()) {
			// A user ID of -1 with null categories means the changes are selected by the change
			// IDs only.
			succeeded = msc.approveEntityChanges(true, medeCollection, -1, null, changeIDs);
		}

		msc.closeConnections();

		return succeeded;

	}

	/**
	 *	Rejects the changes in the change lists specifically for the given EntityTypeKey, user and
	 *	change categories.
	 *
	 * @param entityTypeKey EntityTypeKey
	 * @param userID integer
	 * @param changeCategories Vector of integers
	 *
	 * @return boolean for success of rejection
	 */
	public synchronized boolean rejectEntityChanges(EntityTypeKey
                                                        entityTypeKey, int userID, List changeCategories) {
		boolean succeeded = false;

		MedeSmartClient msc = new MedeSmartClient(medeCollection);

		// reject entity
		if (msc.areConnectionsGood()) {
			// This is the same server call as approval; false selects rejection.
			succeeded = msc.approveEntityChanges(false, entityTypeKey, userID, changeCategories, null);
		}

		msc.closeConnections();

		return succeeded;
	}

	/**
	 *	Rejects the changes in the change lists specifically for the given EntityKey, user and
	 *	change categories.
	 *
	 * @param entityKey EntityKey
	 * @param userID integer
	 * @param changeCategories Vector of integers
	 *
	 * @return boolean for success of rejection
	 */
	public synchronized boolean rejectEntityChanges(EntityKey entityKey, int
                                                        userID, List changeCategories) {
		boolean succeeded = false;

		MedeSmartClient msc = new MedeSmartClient(medeCollection);

		// reject entity
		if (msc.areConnectionsGood()) {
			succeeded = msc.approveEntityChanges(false, entityKey, userID,
                                                             changeCategories, null);
		}

		msc.closeConnections();

		return succeeded;
	}

	/**
	 *
	 *	Rejects all changes in the change lists specifically for the given user and change categories.
	 *
	 * @param userID integer
	 * @param changeCategories Vector of integers
	 *
	 * @return boolean for success of rejection
	 */
	public synchronized boolean rejectEntityChanges(int userID, List changeCategories)
	{
		boolean succeeded = false;

		MedeSmartClient msc = new MedeSmartClient(medeCollection);

		// reject entity
		if (msc.areConnectionsGood()) {
			succeeded = msc.approveEntityChanges(false,
                                medeCollection, userID, changeCategories, null);
		}

		msc.closeConnections();

		return succeeded;
	}

	/**
	 *	Rejects the changes in the change lists specified by the IDs in the changeIDs list.
	 *
	 * @param changeIDs List of Long Object ID's
	 *
	 * @return boolean for success of rejection
	 */
	public synchronized boolean rejectEntityChanges(List changeIDs) {

		boolean succeeded = false;

		MedeSmartClient msc = new MedeSmartClient(medeCollection);

		// reject entity
		if (msc.areConnectionsGood()) {
			succeeded = msc.approveEntityChanges(false, medeCollection, -1, null, changeIDs);
		}

		msc.closeConnections();

		return succeeded;
	}

	/**
	 *	Cancels the changes specified by the IDs in the changeIDs list.
	 *
	 * @param changeIDs List of Long Object ID's
	 *
	 * @return boolean for success of cancellation
	 */
	public synchronized boolean cancelEntityChanges(List changeIDs) {

		boolean succeeded = false;

		MedeSmartClient msc = new MedeSmartClient(medeCollection);

		// cancel changes
		if (msc.areConnectionsGood()) {
			succeeded = msc.cancelEntityChanges(medeCollection, changeIDs);
		}

		msc.closeConnections();

		return succeeded;
	}

	/**
	 *	Removes the rejected entity changes specified by the IDs in the changeIDs list.
	 *
	 * @param changeIDs List of Long Object ID's
	 *
	 * @return boolean for success of removal
	 */
	public synchronized boolean removeRejectedEntityChanges(List changeIDs) {

		boolean succeeded = false;

		MedeSmartClient msc = new MedeSmartClient(medeCollection);

		// remove rejected changes
		if (msc.areConnectionsGood()) {

			succeeded = msc.removeRejectedEntityChanges(medeCollection, changeIDs);
		}

		msc.closeConnections();

		return succeeded;
	}

	/**
	 *
	 *	Removes rejected entity changes for the user and change categories
	 *
	 * @param userID integer
	 * @param changeCategories Vector of integers
	 *
	 * @return boolean for success of removal
	 */
	public synchronized boolean removeRejectedEntityChanges(int userID, List changeCategories) {

		boolean succeeded = false;

		MedeSmartClient msc = new MedeSmartClient(medeCollection);

		// remove rejected changes
		if (msc.areConnectionsGood()) {

			succeeded = msc.removeRejectedEntityChanges(medeCollection, userID, changeCategories);
		}

		msc.closeConnections();

		return succeeded;

	}

	public String displayEntityTypes()
	{
		StringBuffer buffer = new StringBuffer();

		// iterate over the entity type mappings
		for (int i=0; entityTypes!=null && i<entityTypes.size(); i++)
			EntityType.displayEntityType((EntityType) entityTypes.get(i), buffer, 0);

		return buffer.toString();
	}

	/**
	 * Get EntityFieldList::
	 *
	 * @return a list of EntityField objects
	 */
	public List getEntityFieldList()
	{
		List list = new ArrayList();

		// iterate over the entity types
		for (int i = 0; entityTypes != null && i < entityTypes.size(); i++)
		{
			EntityType entityType = (EntityType) entityTypes.get(i);
			List entityFields = entityType.getEntityFields();
			// extract EntityField objects
			for (int j = 0; entityFields != null && j < entityFields.size(); j++)
			{
				 EntityField entityField = (EntityField) entityFields.get(j);
				 list.add( entityField );
			}
		}
		return list;
	}

	/**
	 * Get FieldList::
	 *
	 * @return a list of Field objects
	 */
	public List getFieldList()
	{
		List list = new ArrayList();

		// iterate over the entity types
		for (int i = 0; entityTypes != null && i < entityTypes.size(); i++)
		{
			EntityType entityType = (EntityType) entityTypes.get(i);
			List entityFields = entityType.getEntityFields();
			// extract Field objects
			for (int j = 0; entityFields != null && j < entityFields.size(); j++)
			{
				 EntityField entityField = (EntityField) entityFields.get(j);
				 Field field = entityField.getField();
				 list.add( field );
			}
		}
		return list;
	}

	/**
	 * Get EntityFieldNameList::
	 *
	 * @return an ordered (sorted) String list of the entity's field's display names
	 */
	public List getEntityFieldNameList()
	{
		List list = new ArrayList();

		// iterate over the entity types
		for (int i = 0; entityTypes != null && i < entityTypes.size(); i++)
		{
			EntityType entityType = (EntityType) entityTypes.get(i);
			List entityFields = entityType.getEntityFields();
			// extract field display names
			for (int j = 0; entityFields != null && j < entityFields.size(); j++)
			{
				 EntityField entityField = (EntityField) entityFields.get(j);
				 // Throws NullPointerException when an entity field has no linked Field.
				 String name = entityField.getField().fieldDisplayName;
				 list.add( name );
			}
		}
		// The names are sorted alphabetically, not by each field's sort order.
		Collections.sort(list);
		return list;
	}


	/**
	 *	Gets an intra-window lock on an entity for the given window.  The first window registered
	 *	for an entity key holds the lock; other windows wait behind it.
	 *	This method is called by DataEditorWindow.
	 *
	 * @param window DataEditorWindow
	 * @param entity EntityKey
	 *
	 * @return true if the window holds the lock
	 */
	public synchronized boolean getEntityIntraLock(DataEditorWindow window, EntityKey entity) {


		// Loads the entity through the cache before locking; the returned value is not used.
		// Locking assumes entity is not null, since the next call reads its key string.
		getEntity(entity);
		Vector wins = null;

		// The lock table maps each entity key string to a queue of windows. Whichever window is at
		// index 0 holds the lock, and the rest wait in arrival order.
		wins = (Vector)entityIntraLockTable.get(entity.getEntityKeyString());
		if (wins == null) { //that key not yet in the table
			wins = new Vector();
                        entityIntraLockTable.put(entity.getEntityKeyString(), wins);
			wins.add(window); //if not in table, then *this* window has the lock

		} else { //the key was already in the table, so see who is where...

			// Before deciding who holds the lock, closed windows at the head of the queue are
			// removed, so a closed window cannot keep the lock forever.
			wins = verifyWindowIntraLock(wins, entity);

		}

		boolean lockObtained = false;
		// indexOf relies on equals. A window that is already queued keeps its place instead of
		// being added a second time.
		int windowPos = wins.indexOf(window);
		if (windowPos == 0) {

			lockObtained = true;

		} else if (windowPos > 0) { //this window is in the list, but not at 0; so someone else has the lock

			lockObtained = false;

		} else { //this window isn't in the list, so put it in for consideration

			debugOut("adding a WINDOW!!! " + window.hashCode());
			wins.add(window);
			// The window is at index 0 only if the queue was empty after the closed-window
			// cleanup; otherwise it waits at the tail.
			if (wins.indexOf(window) == 0) //ie, it's the first one
				lockObtained = true;
			else
				lockObtained = false;
		}
		return lockObtained;
	}

	/**
	 *	Releases an intra-window lock for an entity record by the given window.  This method is
	 *	called by DataEditorWindow.  Unless bForceUnlock is true, the lock is kept while the
	 *	entity is still current in the window's editor or table view.
	 *
	 * @param window DataEditorWindow
	 * @param entity EntityKey
	 * @param bForceUnlock boolean
	 */
	public void unlockEntityIntraLock(DataEditorWindow window, EntityKey entity, boolean bForceUnlock) {

		if (entity != null) {

			Vector wins = (Vector)entityIntraLockTable.get(entity.getEntityKeyString());

			if (wins != null) {

				// Only the head of the queue holds the lock. A window that is merely waiting is
				// removed without notifying anyone, because the holder does not change.
				if (wins.size() > 0 && wins.firstElement().equals(window)) {

					// Without a forced unlock, the holder keeps the lock while its editor view or
					// table view still shows this entity. Releasing it at that point would let
					// another window edit the record it is displaying.
					if (!bForceUnlock) {

						if ((window.getEditorView().getCurrentEntity() != null &&
						     window.getEditorView().getCurrentEntity().equals(entity)) ||
						    (window.getTableView().getCurrentEntity() != null &&
						     window.getTableView().getCurrentEntity().equals(entity))) {

							return;
						}
					}

					// The holder leaves the queue here. The new head, if there is one, is told to
					// refresh so that it takes over editing with current data.
					wins.remove(window); // this window is the lock holder

					// An empty queue is removed from the table, so the table only ever holds keys
					// that at least one window is queued on.
					if (wins.size() < 1)
						entityIntraLockTable.remove(entity.getEntityKeyString());
					else
						((DataEditorWindow)wins.firstElement()).refreshCurrentEntity(entity.getEntityKeyString());

				} else // not the lock holder, so just remove it
					wins.remove(window);
			}
		}
	}

	/**
	 *	Verifies that the lock-holding window in the list is still open.  Closed windows at the
	 *	head of the list are removed, and the next open window is refreshed with the entity.
	 *
	 * @param windows Vector
	 * @param currentEntity EntityKey
	 *
	 * @return Vector of windows
	 */
	public Vector verifyWindowIntraLock(Vector windows, EntityKey currentEntity) {

		if (windows != null && windows.size() > 0) {


			// Only the head window is checked. Closed windows further back in the queue stay there
			// until they reach the head or are cleared.
			DataEditorWindow window = ((DataEditorWindow)windows.firstElement());

			if (window.isClosed()) { //this window is closed...remove it!

				windows.remove(window);
				if (windows.size() > 0) {

					DataEditorWindow nextWindow = (DataEditorWindow)windows.firstElement();
					if (!nextWindow.isClosed()) {

						nextWindow.refreshCurrentEntity(currentEntity.getEntityKeyString());

					} else { // next window is closed too...keep looking ahead
						// Recurses while the new head is also closed. Each call removes one
						// window, so this ends at an open head or an empty queue.
						windows = verifyWindowIntraLock(windows, currentEntity);}
				}
			}
		}

		return windows;
	}

	/**
	 *	Clears all intra-window locks held or awaited by the given window.  When the window
	 *	held a lock, the next waiting window is refreshed with the entity.
	 *
	 * @param window DataEditorWindow
	 */
	public void clearAllIntraLocks(DataEditorWindow window) {

                // Assumes keySet is not null, because the iterator is used without a check. For a
                // TreeMap that always holds.
                Set entityKeys = entityIntraLockTable.keySet();
                java.util.Iterator entityKeyIterator = null;
                if(entityKeys != null)
                    entityKeyIterator = entityKeys.iterator();

                while(entityKeyIterator.hasNext())
                {
                    String entityKeyString = (String)entityKeyIterator.next();
                    Vector windows = (Vector)entityIntraLockTable.get(entityKeyString);
     		    windows.iterator();

                    // Each window appears in a queue at most once, so the loop stops after the
                    // first match and the index is never advanced past a removed element.
                    for (int k=0; windows != null && k<windows.size(); k++) {
			if (window == windows.get(k)) {

				windows.remove(window);

				if (windows.size() < 1)
				{
					// The key is removed through the iterator rather than the map, so iterating
					// over the key set continues without a ConcurrentModificationException.
					entityKeyIterator.remove();
					break;
				}
				else
				{
					((DataEditorWindow)windows.firstElement()).refreshCurrentEntity(entityKeyString);
					break;
				}
			}
                    }

                }
	}

	/**
	 *	Gets the window that holds the intra-window lock on an entity.  Called by DataEditorWindow.
	 *
	 * @param entity EntityKey
	 *
	 * @return DataEditorWindow for given entity
	 */
	public DataEditorWindow getLockedWindow(EntityKey entity) {

		DataEditorWindow instance = null;

		if (entity != null) {

			Vector windows = (Vector)entityIntraLockTable.get(entity.getEntityKeyString());

			// Assumes the stored queue is never empty. Empty queues are removed everywhere this
			// class shrinks one, and firstElement would throw on an empty queue.
			if (windows != null)
				instance = (DataEditorWindow)windows.firstElement();
		}

		return instance;
	}

	/**
	 *	Gets the EntitySearchResult for the given EntityKey and EntitySearchQuery.
	 *
	 * @param entityKey EntityKey
	 * @param esq EntitySearchQuery
	 *
	 * @return EntitySearchResult for the given EntityKey and EntitySearchQuery
	 */
	public EntitySearchResult getEntitySearchResult(EntityKey entityKey, EntitySearchQuery esq) {

		// get search results from server
		MedeSmartClient msc = new MedeSmartClient(medeCollection);
		// Unlike the other server calls, this one runs without checking the connection first.
		EntitySearchResult result = msc.getEntitySearchResult(entityKey, esq);
		msc.closeConnections();

		return result;
	}

	public int getReferencedEntityCount(Entity pEntity) {

		debugOut("in getReferencedEntityCount().");

		int count = 0;
		MedeSmartClient msc = new MedeSmartClient(medeCollection);
		if (msc.areConnectionsGood()) {
			count = msc.getReferencedEntityCount(pEntity);
		}
		msc.closeConnections();

		return count;
	}

	public TrinityCollectionInfo getMedeCollection() {

		return medeCollection;
	}

        public void setResultLengthPerRequest(int theResultLengthPerRequest) {
            resultLengthPerRequest = theResultLengthPerRequest;
        }

        public int getResultLengthPerRequest() {
            return resultLengthPerRequest;
        }

        /**
         * Obtains all active media IDs. Resulting map can contain the original Insight result objects
         * or Boolean true values for each media ID (depending on the method
         * parameters)
         * @param retainAllResultsValues true indicates that the map will reference
         * the original Insight result objects; false indicates that the map will reference
         * simple Boolean objects, which uses less memory.
         * @return Map with key/value for each media ID value.
         * @throws LASException on an error
         */
        public Map createThumbnailMap(boolean retainAllResultsValues) throws LASException {
                // Keys are image IDs written with Long.toString, so lookups must use that same
                // string form. Looking up with a Long key would never match.
                Map map = new HashMap();

		// setup the InsightSmartClient

		InsightSmartClient isc = new InsightSmartClient(medeCollection);

		// get the collection config info

		TrinityCollectionInfo tci = isc.getConfigurationInfo(medeCollection, getStandardName(medeCollection));
		// The configuration must be applied before the group lookup and the thumbnail calls that
		// use tci.
		CollectionConfiguration.configureCollection(tci);

                // get the group info

		GroupInformation groupInfo = isc.getGroupInfo(tci.getInitialGroupOpen(), tci);
		// Stops with an LASException when the group cannot be found, since every step below
		// depends on groupInfo.
		if(groupInfo == null) {
			ExceptionUtil.throwLASException("error.could-not-obtain-group-info");
                }
		groupInfo.setTci(tci);

		//setup getThumbnails() args

                FieldMapping[] informationFields = CollectionConfiguration.THUMBNAIL_DATA_FIELDS.clone();
		FieldMapping[] sortFields = CollectionConfiguration.DEFAULT_SORT_FIELDS;
                Vector criteriaVector = new Vector();
                Vector resultsListenerVector = new Vector();

		GatewayResultsProgressListener rpl = new GatewayResultsProgressListener(groupInfo);
		resultsListenerVector.add(rpl);

		// get all the thumbnails

		int startIndex = 0;
		// This local page size shadows the resultLengthPerRequest field, so
		// setResultLengthPerRequest has no effect on thumbnail paging. Each call asks for up to
		// 10240 thumbnails.
		int resultLengthPerRequest = 10240;

		InsightSmartClientResults[] results = null;

                // Same paging pattern as getAllMediaRecords: the offset moves by the returned
                // count, and the loop stops on the first null or empty page.
                do {
                    // get a group/page of thumbnail results
                    results = isc.getThumbnails(startIndex, resultLengthPerRequest,
                                                medeCollection.getUserName(),
                                                informationFields, sortFields, criteriaVector,
                                                true, 0, resultsListenerVector);
                    // if there are results...
                    if (results != null && results.length>0) {

      			startIndex += (results != null)?results.length:0;

      			for (int i=0; i<results.length; i++)
                        {
                            // Null slots inside a page are skipped but still counted in the offset
                            // above, so the paging stays aligned with the server's positions.
                            if(results[i] != null)
                            {
                                InsightSmartClientResults result = results[i];
                                // If two results share an image ID, the later one replaces the
                                // earlier one, so the map holds one entry per image ID.
                                if(retainAllResultsValues)
                                    map.put(Long.toString(result.getImageID()), results[i]);
                                else
                                    map.put(Long.toString(result.getImageID()), new Boolean(true)); // low memory footprint

                                logger.debug("getThumbnailMap(): for thumbnailMap imageID = "+result.getImageID());
                            }
                        }
                    }

                } while (results != null && results.length>0);

                return map;
        }

        /**
         * Returns "CDWA" when tci is null or its VC ID is "NA". Otherwise the name is taken from
         * the parent of the first collection in the virtual collection reference.
         */
        protected String getStandardName(TrinityCollectionInfo tci) {

            String standardName = "CDWA";

            if(tci != null)
            {
                String vcId = tci.getVCID();
                if(!"NA".equals(vcId))
                {
                    VirtualCollectionInfo vciRef = tci.getVCIReference();
                    List<TrinityCollectionInfo> collections = vciRef.getCollections();
                    TrinityCollectionInfo c = null;
                    // When the virtual collection has no collections, c stays null, and the next
                    // line then throws a NullPointerException.
                    if(collections != null && collections.size() > 0)
                        c = collections.get(0);
                    TrinityCollectionInfo pTci = c.getParentTci();
                    standardName = pTci.getCollectionName();
                }
            }

            return standardName;
        }

        /**
         * Filters each record's media files in place against the thumbnail map, matching on the
         * image ID as a decimal string. For example, image 42 is kept only if the key "42" is
         * present. Null entries in allRecords are skipped, and so are null media entries.
         */
        protected Vector<EntitySearchResult> extractValidMediaRecords(Vector<EntitySearchResult> allRecords, Map thumbnailMap) {

            Vector<EntitySearchResult> validMediaRecords = new Vector<EntitySearchResult>();

            for(Iterator it = allRecords.iterator(); it.hasNext();) {

                Object obj = it.next();
                if(obj != null) {

                    EntitySearchResult result = (EntitySearchResult)obj;
                    List list = result.getMediaFiles();

                    List newMediaList = new Vector();

                    // A record whose media list is null keeps it null. A record whose list is
                    // non-null gets a fresh list that holds only the published files, which may be
                    // empty.
                    if(list != null) {
                        for(Iterator mediaIterator = list.iterator(); mediaIterator.hasNext();) {

                            Object mediaObj = mediaIterator.next();
                            if(mediaObj != null) {

                                ImageFile imageFile = (ImageFile)mediaObj;
                                long imageID = imageFile.getImageID();
                                boolean published = thumbnailMap.containsKey(Long.toString(imageID));

                                if(published)
                                {
                                    newMediaList.add(imageFile);
                                    logger.debug("extractValidMediaRecords(): adding valid media record: imageID = "+imageFile.getImageID()+", url = "+imageFile.URL);
                                }
                            }
                        }

                        result.setMediaFiles(newMediaList);
                    }

                    validMediaRecords.add(result);
                }
            }

            return validMediaRecords;
        }

        /**
         * Unlike extractValidMediaRecords, this edits the result's media list in place through the
         * iterator and returns null when no media remains. A null media list also gives null.
         */
        protected EntitySearchResult validateEntityResultAsMediaRecord(EntitySearchResult result, Map thumbnailMap) {

            List list = result.getMediaFiles();

            if(list != null) {

                for(Iterator it = list.iterator(); it.hasNext();) {

                    Object obj = it.next();
                    if(obj != null) {

                        ImageFile imageFile = (ImageFile)obj;
                        long imageID = imageFile.getImageID();

                        boolean published = thumbnailMap.containsKey(Long.toString(imageID));

                        if(!published)
                        {
                            it.remove();
                        }
                    }
                }

                // An emptied list means none of the result's media is published, so the whole
                // result is rejected rather than returned with no media.
                if(list.size() == 0)
                    result = null;
            }
            else
                result = null;

            logger.debug("validateEntityResultAsMediaRecord(): validated image file list: "+list+" validated result: "+result);

            return result;
        }
}
