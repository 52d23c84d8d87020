/*
 * Models an entity type of a schema: its IDs, names, display order, backing table and flags, the
 * fields it owns, the related entity types nested under it, and the collection it belongs to.
 * convertCatalogTemplateEntityType builds the whole tree from catalog interfaces by recursing into
 * related types, and displayEntityType prints it back as an indented outline. The lookup methods
 * search the direct fields by ID or name, and getEntityFieldsDeep walks the full tree. equals
 * treats two types with the same type ID as the same, which also drives the duplicate check when
 * related types are added.
 */
package com.talrabex.insight.server.inscribe;

import com.talrabex.insight.core.catalog.iface.IEntityField;
import com.talrabex.insight.core.catalog.iface.IEntityType;
import com.talrabex.insight.server.CollectionKey;
import com.talrabex.insight.server.CollectionKeyWrapper;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.Field;
import com.talrabex.insight.server.indexer.TrinityTable;

import java.io.Serializable;
import java.util.List;
import java.util.Vector;

/**
 * This class represents an entity type in an Inscribe schema.
 */

public class EntityType
    implements Serializable, EntityTypeKey
{
	static final long serialVersionUID = -463591820411264537L;
    /**
     * Defaults to Debug.MEDIUM; each message is prefixed with the class name.
     */
    public static void debugOut(String msg)
    {
        debugOut(msg, Debug.MEDIUM);
    }


    public static void debugOut(String msg, int level)
    {
        Debug.debugOut("EntityType: " + msg, level);
    }


    /**
     * Converts depth-first. Every related type is converted with the same collection key and
     * attached before this type's own fields are converted, and each field gets the new EntityType
     * as its parent. A related type whose type ID is already attached is dropped by
     * addRelatedEntityType.
     */
    public static EntityType convertCatalogTemplateEntityType(CollectionKey collectionKey, IEntityType entityType)
    {
        EntityType rv = new EntityType(entityType.getID(), entityType.getName(), entityType.getDisplayName(), 
                                        entityType.getDisplayOrder(), entityType.getTableID(), 
                                        entityType.getEntityIDColumnName(), entityType.getRestrictionLevel(),
                                        entityType.isVocabulary(), entityType.isDependent(), 
                                        entityType.isDupeCheckEnabled(), entityType.isRefCheckEnabled());
        
        rv.setCollectionKey(collectionKey);
        rv.setPrimaryType(entityType.isPrimaryType());
    
        for (IEntityType relEntityType : (List<IEntityType>)entityType.getRelatedEntityTypes())
        {
            rv.addRelatedEntityType(convertCatalogTemplateEntityType(collectionKey, relEntityType));    
        } 
     
        for (IEntityField entityField : (List<IEntityField>)entityType.getEntityFields())
        {
            rv.addEntityField(EntityField.convertCatalogTemplateEntityField(rv, entityField)); 
        }
        
        return rv;
    }


    public static String displayEntityType(EntityType et)
    {
        StringBuffer buf = new StringBuffer();
        displayEntityType(et, buf, 0);
        
        return buf.toString();    
    }
    
    
    /**
     * Each line starts with a newline and one tab per level; a type's fields sit one tab deeper
     * than the type, and related types recurse one level down. For a level-1 type shown as Work
     * with field 5 named Title, this appends a newline, a tab and Work, then a newline, two tabs
     * and 5-Title.
     */
    public static void displayEntityType(EntityType et, StringBuffer buf, int level)
    {    
        String prefix = "";
        
        for (int i = 0; i < level; i++)
        {
            prefix = prefix + "\t";   
        }
        
        // toString returns the display name, so the outline shows display names rather than
        // internal names.
        buf.append("\n" + prefix + et.toString());

        String prefix_pt = prefix + "\t";
        List entityFields = et.getEntityFields();
        
        for (int i = 0; entityFields != null && i < entityFields.size(); i++)
        {
            EntityField ef = (EntityField)entityFields.get(i);
            buf.append("\n" + prefix_pt + ef.getFieldID() + "-" + ef.getField().fieldDisplayName);
        }
        
        List relETs = et.getRelatedEntityTypes();
        
        for (int i = 0; relETs != null && i < relETs.size(); i++)
        {
            displayEntityType((EntityType)relETs.get(i), buf, level + 1);
        }
    }


    protected int entityTypeID;
    protected String name;
    protected String displayName;
    protected int displayOrder = -1;
    protected String entityIDColumnName;
    protected int entityTableID;
    /**
     * Transient: null after deserialization until setTable is called again, while entityTableID
     * survives.
     */
    protected transient TrinityTable entityTable;
    /**
     * Private and assigned only here, so the getters hand out these same live lists.
     */
    private List relEntityTypes = new Vector(1);
    private List entityFields = new Vector(1);
    protected int restrictionLevel = -1;
    protected boolean isVocabulary = false;
    protected boolean isDependent = false;
    protected boolean isDupeCheckEnabled = false;
    protected boolean isRefCheckEnabled = false;
    protected boolean primaryType = false;
    
    /**
     * Empty until setCollectionKey supplies the collection this type belongs to; toKeyString reads
     * them.
     */
    protected String institutionID = "";
    protected String collectionID = "";
    protected String vcID = "";

    /**
     * Constructor without table ID and entity ID column name.
     */

    public EntityType(int typeID, String name, String displayName, int dispOrder, 
            int restrictionLevel, boolean isVocab, boolean isDependent, boolean isDupeCheckEnabled, boolean isRefCheckEnabled)
    {
        // Fills in table ID -1 and an empty ID column name for types built without table details.
        this(typeID, name, displayName, dispOrder, -1, "", restrictionLevel, isVocab, isDependent, isDupeCheckEnabled, isRefCheckEnabled);
    }


    /**
     * Constructor with all properties.
     */
    public EntityType(int typeID, String name, String displayName, int dispOrder, int tableID, String idColName, 
            int restrictionLevel, boolean isVocab, boolean isDependent, boolean isDupeCheckEnabled, boolean isRefCheckEnabled)
    {
        this.entityTypeID 		= typeID;
        this.name 				= name;
        this.displayName 		= displayName;
        this.displayOrder 		= dispOrder;
        this.entityTableID 		= tableID;
        this.entityIDColumnName = idColName;
        this.restrictionLevel 	= restrictionLevel;
        this.isVocabulary 		= isVocab;
        this.isDependent		= isDependent;
        this.isDupeCheckEnabled = isDupeCheckEnabled;
        this.isRefCheckEnabled	= isRefCheckEnabled;
    }


    public void setTable(TrinityTable table)
    {
        this.entityTable = table;
    }
    
    
    public void setPrimaryType(boolean isPrimaryType)
    {
    	primaryType = isPrimaryType;
    }
    
    
    /**
     * Duplicates are found through equals, so a second type with the same type ID is not added;
     * the argument is returned either way.
     */
    public EntityType addRelatedEntityType(EntityType entityType)
    {
    	if (entityType != null && !relEntityTypes.contains(entityType))
    	{
    		relEntityTypes.add(entityType);
    	}

    	return entityType;
    }


    /**
     * Skips null and any field the list already holds by the field's equals, and returns the
     * argument either way.
     */
    public EntityField addEntityField(EntityField entityField)
    {
    	if (entityField != null && !entityFields.contains(entityField))
    	{
    		entityFields.add(entityField);
    	}

    	return entityField;
    }


    public int getTypeID()
    {
        return entityTypeID;
    }


    public int getRestrictionLevel()
    {
        return restrictionLevel;
    }

    public boolean isVocabulary()
    {
        return isVocabulary;
    }

    public boolean isDependent()
    {
        return isDependent;
    }
    
    public boolean isDupeCheckEnabled()
    {
        return isDupeCheckEnabled;
    }
    
    public boolean isRefCheckEnabled()
    {
        return isRefCheckEnabled;
    }

    public int getTableID()
    {
        return entityTableID;
    }


    public boolean isPrimaryType()
    {
    	return primaryType;
    }
    
    
    public TrinityTable getTable()
    {
        return entityTable;
    }


    public String getName()
    {
        return name;
    }


    public String getDisplayName()
    {
        return displayName;
    }


    public int getDisplayOrder()
    {
        return displayOrder;
    }


    public String getEntityIDColumnName()
    {
        return entityIDColumnName;
    }


    /**
     * Returns the live list, so a caller's changes alter this type.
     */
    public List getRelatedEntityTypes()
    {
        return relEntityTypes;
    }
    
    
    /**
     * A shallow copy: the list itself can be changed freely, but the EntityType objects inside are
     * shared.
     */
    public List getRelatedEntityTypesCopy()
    {
    	if (relEntityTypes != null)
    	{
    		return new Vector(relEntityTypes);
    	}
    	
    	return null;
    }


    public List getEntityFields()
    {
        return entityFields;
    }


    public List getEntityFieldsCopy()
    {
    	if (entityFields != null)
    	{
    		return new Vector(entityFields);
    	}
    	
    	return null;
    }
    
    
    /**
     * Returns the first field with a matching field ID, skipping null entries, or null when none
     * matches.
     */
    public EntityField getEntityField(int fieldID)
    {
    	for (int i = 0; entityFields != null && i < entityFields.size(); i++)
    	{
    		EntityField ef = (EntityField)entityFields.get(i);

    		if (ef != null && ef.getFieldID() == fieldID)
    		{
    			return ef;
    		}
    	}
    	
    	return null;
    }


    /**
     * Matches field names ignoring case and returns the first hit. A null name yields null, and
     * entries with a missing Field or an unnamed field never match.
     */
    public EntityField getEntityField(String fieldName)
    {
    	for (int i = 0; fieldName != null && entityFields != null && i < entityFields.size(); i++)
    	{
    		EntityField ef = (EntityField)entityFields.get(i);

    		if ((ef != null) && (ef.getField() != null) && (ef.getField().fieldName != null) && ef.getField().fieldName.equalsIgnoreCase(fieldName))
    		{
    			return ef;
    		}
    	}

    	return null;
    }
    

    public Field getField(String fieldName)
    {
    	EntityField ef = getEntityField(fieldName);
    	
    	if (ef != null)
    	{
    		return ef.getField();
    	}

    	return null;
    }

    
    public List getEntityFieldsDeep()
    {
    	List rv = new Vector();
    	getEntityFieldsDeep(rv);
    	
    	return rv;
    }


    /**
     * Appends depth-first to the caller's list: this type's fields, then each related type's
     * fields in order, with no duplicate removal. With a null list nothing is collected, though
     * the walk still visits every related type.
     */
    public void getEntityFieldsDeep(List entityFieldsDeep)
    {
    	if (entityFieldsDeep != null && entityFields != null)
    	{
    		entityFieldsDeep.addAll(entityFields);
    	}

    	for (int i = 0; relEntityTypes != null && i < relEntityTypes.size(); i++)
    	{
    		((EntityType)relEntityTypes.get(i)).getEntityFieldsDeep(entityFieldsDeep);
    	}
    }
    

    /**
     * Among EntityTypes only the type ID counts; names, fields and collection are ignored.
     * Anything that is not an EntityType is never equal.
     */
    public boolean equals(Object additionalType)
    {
        if (additionalType instanceof EntityType)
        {
        	EntityType et = (EntityType)additionalType;
        	
            return this.getTypeID() == et.getTypeID();
        }

        return (this == additionalType);
    }


    public String toString()
    {
        return getDisplayName();
    }
    
    
	public int getEntityTypeID()
	{
		return entityTypeID;
	}

	
	/**
	 * Appends the type ID to the collection key string; for example, type 7 adds -[ETID:7] after
	 * whatever toKeyString returns.
	 */
	public String getEntityTypeKeyString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append(toKeyString());
		sb.append("-[ETID:").append(getEntityTypeID()).append("]");
		
		return sb.toString();
	}
	
    
    public String getInstitutionID()
    {
    	return institutionID;
    }
    
    
    public String getCollectionID()
    {
    	return collectionID;
    }
    
    
    public String getVCID()
    {
    	return vcID;
    }
    
    
    public String toKeyString()
    {
    	return CollectionKeyWrapper.toKeyString(this);
    }


    /**
     * A null key leaves the previous identifiers unchanged.
     */
    public void setCollectionKey(CollectionKey collectionKey)
    {
    	if (collectionKey != null)
    	{
    		institutionID = collectionKey.getInstitutionID();
    		collectionID = collectionKey.getCollectionID();
    		vcID = collectionKey.getVCID();	
    	}
    }
}
