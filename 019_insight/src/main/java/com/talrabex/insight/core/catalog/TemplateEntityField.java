package com.talrabex.insight.core.catalog;

import com.talrabex.insight.core.catalog.iface.BaseEntityField;
import com.talrabex.insight.core.catalog.iface.BaseTemplate;
import com.talrabex.insight.core.catalog.iface.BaseTemplateElement;
import com.talrabex.insight.core.catalog.iface.IFieldProfile;

import java.io.Serializable;

/**
 * TemplateEntityField is the concrete implementation of {@link BaseEntityField} needed for
 * template construction. It extends upon BaseEntityField by adding an attribute nameFromDisplayName that indicates
 * whether the field name is derived from the display name.
 * 
 *
 */
public class TemplateEntityField extends BaseEntityField implements Serializable
{
    /* ============================= Private instance members ============================ */  
    
    /**
     * Flag to indicate whether the name of the entity field is derived from the display name.
     */
    private boolean nameFromDisplayName = false;

    /* ============================= Constructors ============================ */
    
    /**
     * Basic constructor.
     * 
     * @param template The template to which this field belongs
     * @param fieldProfile The field profile for this field
     * @param id The field id
     * @param name The field name
     * @param dispName The field display name
     */
    private TemplateEntityField(CatalogTemplate template, IFieldProfile fieldProfile, int id, String name, String dispName)
    {
        super(template, id, fieldProfile, name, dispName);
    }
    
    /* ============================= Public Methods ============================ */

    /**
     * Factory method for creating new entity fields. Returns null if any problems occur in creation.
     * 
     * @param template The template to which this field will belong
     * @param fieldProfile The {@link IFieldProfile} for this field
     * @param name The field name
     * @param displayName The field display name
     * @return The new field, or null if any problems occur in creation
     */
    public static TemplateEntityField createTemplateEntityField(CatalogTemplate template, IFieldProfile fieldProfile, String name, String displayName)
    {
        return createTemplateEntityField(template, fieldProfile, -1, name, displayName);
    }

    /**
     * Factory method for creating new entity fields. Returns null if any problems occur in creation.
     * 
     * @param template The template to which this field will belong
     * @param fieldProfile The {@link IFieldProfile} for this field
     * @param id The field id
     * @param name The field name
     * @param displayName The field display name
     * @return The new field, or null if any problems occur in creation
     */
    public static TemplateEntityField createTemplateEntityField(CatalogTemplate template, IFieldProfile fieldProfile, int id, 
                                                                String name, String displayName)
    {
        // Null or empty names are rejected before construction, so a field never exists with a
        // blank name or display name.
        if( template == null || name == null || name.equals("") || displayName == null || displayName.equals("") )
        {
            return null;
        }

        TemplateEntityField newField = new TemplateEntityField(template, fieldProfile, id, name, displayName);

        // The duplicate check and the add must run under the template structure lock. Otherwise
        // two threads could both pass contains and add equal fields.
        synchronized( newField.getTemplateStructureLock() ) 
        {
            // Duplicates are decided by the collection's equality check. When one is found the new
            // field is not registered and null is returned.
            if( newField.getTemplateFields().contains( newField ) )
            {
                return null;
            }
            newField.getTemplateFields().add(newField);
            return newField;
        }
    }

    /**
     * Same as {@link #createTemplateEntityField(CatalogTemplate, IFieldProfile, String, String)} but creates the name
     * of the field by cleaning the display name, ie. replacing spaces with underscores.  The
     * {@link #nameFromDisplayName} flag is set to true if successful in order to shadow the name with the display name.
     * 
     * @param template The template to which this field will belong
     * @param fieldProfile The {@link IFieldProfile} for this field
     * @param displayName The field display name
     * @return The new field, or null if any problems occur in creation
     */
    public static TemplateEntityField createTemplateEntityfield(CatalogTemplate template, IFieldProfile fieldProfile, String displayName)
    {
        TemplateEntityField field = createTemplateEntityField(template, fieldProfile, -1, 
                                                             calculateNameFromDisplayName(displayName), displayName);

        if( field != null )
        {
            field.nameFromDisplayName = true;
        }
        else  // Error!
        {
            return null;
        }

        return field;
    }

    /**
     * Cleans the display name.
     * 
     * @param displayName The name to clean
     * @return The 'cleaned' version of the given name
     */
    static private String calculateNameFromDisplayName(String displayName) 
    {
        // A null displayName throws here, before the null check in the factory is reached.
        StringBuffer name = new StringBuffer(displayName);

        int spaceIdx = 0;
        while( spaceIdx != -1 )
        {
            // The search restarts at the last replaced index, which now holds '_', so each space
            // is visited once. For example, "Date Created" becomes "Date_Created". Only the space
            // character is replaced, not tabs or other whitespace.
            spaceIdx = name.indexOf(" ", spaceIdx);
            if( spaceIdx != -1 )
            {
                name.setCharAt(spaceIdx, '_');
            }
        }
        return name.toString();
    }

    /**
     * In addition to the work performed by the super method, if the {@link #nameFromDisplayName} flag is set, the given
     * name will result in modifying the field's name in keeping with the "cleaned" 
     * {@link #calculateNameFromDisplayName(String)} version of the name.
     * 
     * @param displayName The new display name of the field
     * @return true if rename was successful, false otherwise
     */
    public boolean setDisplayName(String displayName) 
    {
        // The display name is trimmed only for this comparison with the current name. The cleaned
        // name and the super call use the untrimmed text.
        if( displayName.trim().equals( name ) )
        {
            return true;
        }

        if(nameFromDisplayName)
        {
            String newName = calculateNameFromDisplayName( displayName );
            // The derived name must stay unique in the template. The rename is refused before the
            // display name changes, so nothing is partly updated.
            if(template.getEntityFieldByName( newName ) != null)
            {
                return false;
            }
            if(super.setDisplayName( displayName ))
            {
                // The field is removed under its old name and added back under the new one. This
                // keeps name-keyed or hashed collections consistent, so the order must stay
                // remove, rename, add.
                template.getTemplateFields().remove(this);
                template.getLinkedFields().remove(this);
                this.name = newName;
                template.getTemplateFields().add(this);
                template.getLinkedFields().add(this);
                return true;
            }
            else
            {
                return false;
            }
        }
        else
        {
            return super.setDisplayName( displayName );
        }
    }    

	/**
     * Creates a copy of a template entity field in the provided template.
     * @param template Template to receive a copy of the field
     * @param incPrimaryTypeName If true, the copy keeps this field's name; otherwise its name is derived from the display name
     * @return The newly copied template entity field
     */
	public BaseTemplateElement copyInto(BaseTemplate template, boolean incPrimaryTypeName)
	{
		// No parent is given, so the copied field is left unattached to any entity type.
		return copyInto(template, (TemplateEntityType) null, incPrimaryTypeName);
	}
     
	/**
     * Creates a copy of a template entity field in the template.
     * @param template Template to receive a copy of the field
     * @param parentType Template entity type, to be set as the new parent
     * @param incPrimaryTypeName If true, the copy keeps this field's name; otherwise its name is derived from the display name
     * @return the newly copied template entity field, or null if unable
     */         
    public BaseTemplateElement copyInto(BaseTemplate template, TemplateEntityType parentType, boolean incPrimaryTypeName)
    {
    	CatalogTemplate dstTemplate = (CatalogTemplate) template;
    	// When names are derived from display names, the copy's name may differ from the source's.
    	// Two source fields with different names but the same display name would then collide, and
    	// the copy returns null.
    	TemplateEntityField newEnityField = incPrimaryTypeName ? // keep the name, or derive it from the display name
    										createTemplateEntityField(dstTemplate, this.getFieldProfile(), this.getName(), this.getDisplayName())
    										: createTemplateEntityfield(dstTemplate, this.getFieldProfile(), this.getDisplayName());
    	
    	if (newEnityField == null)
    	{
    		return null;
    	}
    	
    	// A nonzero result from setParentEntityType counts as failure. The field created above
    	// stays registered in the destination template.
    	if (parentType != null && newEnityField.setParentEntityType(parentType) != 0)
    	{
    		return null;
    	}

    	// Every property below is copied from this field to the new one. Any new field property
    	// must be added here or copies will lose it.
    	newEnityField.setAllowRepeatingValues(this.isAllowRepeatingValues());
    	newEnityField.setDataDisplayType(this.getDataDisplayType());
    	newEnityField.setDataFieldSearchable(this.isDataFieldSearchable());
    	newEnityField.setDelimiterType(this.getDelimiterType());
    	newEnityField.setDescriptionUrl(this.getDescriptionUrl());
    	newEnityField.setDisplayedInData(this.isDisplayedInData());
    	newEnityField.setDisplayInRelatedEntities(this.isDisplayInRelatedEntities());
    	newEnityField.setFieldType(this.getFieldType());
    	newEnityField.setFuzzyDate(this.isFuzzyDate());
    	newEnityField.setHierarchy(this.getHierarchy());
    	newEnityField.setHierarchyMode(this.getHierarchyMode());
        newEnityField.setIntegerRange(this.getIntegerRange());
        newEnityField.setKeywordSearchable(this.isKeywordSearchable());
    	newEnityField.setMaxValueLength(this.getMaxValueLength());
    	newEnityField.setMinApprovalToAddValue(this.getMinApprovalToAddValue());
    	newEnityField.setPickable(this.isPickable());
    	newEnityField.setRequired(this.isRequired());
    	newEnityField.setReadOnly(this.isReadOnly());
    	newEnityField.setRestrictionLevel(this.getRestrictionLevel());
        newEnityField.setSelectListBehavior(this.getSelectListBehavior());
    	newEnityField.setSortOption(this.isSortOption());
    	newEnityField.setThumbnailOption(this.isThumbnailOption());
    	newEnityField.setUseUniqueValues(this.isUseUniqueValues());
    	newEnityField.setValueListAllowed(this.isValueListAllowed());
    	
    	return newEnityField;
    }	
}
