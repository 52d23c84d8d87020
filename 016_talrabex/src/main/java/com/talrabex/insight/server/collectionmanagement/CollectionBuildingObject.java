package com.talrabex.insight.server.collectionmanagement;

import com.talrabex.insight.core.catalog.iface.BaseEntityField;
import com.talrabex.insight.core.catalog.iface.BaseTemplate;
import com.talrabex.insight.core.catalog.iface.IFieldProfile;
import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.util.CoreUtilities;
import com.talrabex.insight.server.CollectionKey;
import com.talrabex.insight.server.FieldMapping;
import com.talrabex.insight.server.TrinityCollectionInfo;
import com.talrabex.insight.server.inscribe.EntityType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * This class is intended to be a class for storing information assoicated with a collection.  This will allow it to be used in different contexts and helps decouple things a bit.
 */
public class CollectionBuildingObject implements Serializable, CollectionKey, CollectionBuildingObjectWriter
{
    static final long serialVersionUID = 2144858639492655192L;

    public static final Integer NULL_TYPE = new Integer(0);
    public static final Integer MASTER_TYPE = new Integer(1);
    public static final Integer VIRTUAL_TYPE = new Integer(2);

    public static final String EMPTY_STRING_ARRAY[] = new String[0];
    
    public static final String DEFAULT_LANGUAGE_CODE = "en";
    public static final String DEFAULT_COUNTRY_CODE = "US";
    
    public static final int PC_PRIV_READ = 0x01;
    public static final int PC_PRIV_WRITE = 0x02;
    public static final int PC_PRIV_DELETE = 0x04;
    public static final int PC_PRIV_EDIT = (PC_PRIV_READ | PC_PRIV_WRITE);

    
    
    //Fields
    private TrinityCollectionInfo tci = null;
    
    private TrinityCollectionInfo collectionParent = null;
    
    private boolean modified = false;
    private boolean collectionNameModified = false;
    private boolean fieldStandardModified = false;
    private boolean themeModified = false;
    private boolean collectionDescriptionModified = false;
    private boolean copyrightModified = false;
    private boolean collectionURLModified = false;
    private boolean pcUserGroupEditableModified = false;
    private boolean pcNonUserGroupEditableModified = false;
    private boolean mappingStandardsModified = false;
    
    private String fieldStandardTemplateName = null;

    private String fieldStandardTemplateDescription = null;

    protected BaseTemplate  collectionTemplate = null;

    private List fieldStandardTemplateFieldList = new ArrayList();
    
    private List thumbnailFields = new ArrayList();
    private List sortFields = new ArrayList();
    
    private String originalCollectionName = null;
    
    private EntityType pcEntityType = null;
    
    private String shortDescription = null;
    private String collectionURL = null;
    
    private boolean personalCollection = false;
    
    private String collectionUserGroupName = null;
    private String collectionUserGroupCodeKey = null;
    
    private String selectedTheme = null;
    
    private Integer collectionType = MASTER_TYPE;
    
    private List mappingStandards = null;
    
    private List thumbnailFieldMappings = new ArrayList();
    private List sortFieldMappings = new ArrayList();
    
    
    /**
     * Constructor.
     */
    public CollectionBuildingObject()
    {
        
    }


    /**
     * Constructor that creates a new CollectionBuildingObject from an existing TrinityCollectionInfo object.
     * 
     * @param tci The TrinityCollectionInfo to base this CollectionBuildingObject off of.
     * @param fieldStandard The name of the field standard used in the collection.
     */
    public CollectionBuildingObject(TrinityCollectionInfo tci, String fieldStandard)
    {
        this.tci = tci;
        
        // A VCID of "NA" marks a master collection; any other value makes this a virtual
        // collection with a parent.
        collectionType = (tci.getVCID().equals("NA") ? MASTER_TYPE : VIRTUAL_TYPE);
        
        if(collectionType.equals(VIRTUAL_TYPE))
        	setCollectionParent(tci.getParentTci());
        
        fieldStandardTemplateName = fieldStandard;
        
        // With no stored mappings, four empty slots are made so the lists match the four-entry
        // size that setThumbnailFields and setSortFields require; the mapping lists stay empty.
        if(tci.dataFieldMappings == null)
        {
            for(int i=0; i<4; i++)
            {
                thumbnailFields.add(null);
                sortFields.add(null);
            }    
        }
        else
        {
            for(Iterator iter = tci.dataFieldMappings.iterator(); iter.hasNext(); )
            {
                FieldMapping fm = (FieldMapping)iter.next();
                // A fieldID of -1 is an unused slot; null is kept in its place so slot positions
                // stay aligned between the name and mapping lists.
                if(fm.fieldID == -1)
                {
                    thumbnailFields.add(null);
                    thumbnailFieldMappings.add(null);
                }
                else
                {
                    thumbnailFields.add(fm.fieldDisplayName);
                    thumbnailFieldMappings.add(fm);
                }
    
            }
    
            // This assumes sortFieldMappings is non-null whenever dataFieldMappings is.
            for(Iterator iter = tci.sortFieldMappings.iterator(); iter.hasNext(); )
            {
                FieldMapping fm = (FieldMapping)iter.next();
    
                if(fm.fieldID == -1)
                {
                    sortFields.add(null);
                    sortFieldMappings.add(null);
                }
                else
                {
                    sortFields.add(fm.fieldDisplayName);
                    sortFieldMappings.add(fm);    
                }
            }   
        }
    }
    
    
    /**
     * Does nothing.
     */
    public void writeCollectionBuildingObject(Object[] paramArray) throws CollectionBuildingIOException
    {
    }


    /**
     * Method to determine if the CollectionBuildingObject represents a collection this is either new or just a sudo-collection.
     * 
     * @return false if the collection exists in metadata.  True otherwise.
     */
    public boolean isTemporary()
    {
        // Throws if no TrinityCollectionInfo has been set, as do all the methods that read tci.
        return (tci.getUniqueCollectionID() == null);
    }


    /**
     * Method to get the state of the collection.  This is true when the collection has been modified from its original state, or has been changed and not yet published.
     * 
     * @return True if the collection has not been published after being modified since its initial creation.
     */
    public boolean isModified()
    {
        return modified;
    }


    /**
     * Method to get the state of the collection name.  This is true when the collection name has been modified from it's own state, or has been changed and not yet published.
     * 
     * @return True if the collection name has not been published after being modified since it's initial creation.
     */
    public boolean isCollectionNameModified()
    {
        return collectionNameModified;
    }
    

    /**
     * Method to get the state of the theme.  This is true when the collection theme has been modified from it's own state, or has been changed and not yet published.
     * 
     * @return True if the collection theme has not been published after being modified since it's initial creation.
     */
    public boolean isThemeModified()
    {
        return themeModified;
    }


    /**
     * Method to get the state of the copyright statement.  This is true when the copyright statement has been modified from it's own state, or has been changed and not yet published.
     * 
     * @return True if the collection copyright statement has not been published after being modified since it's initial creation.
     */
    public boolean isCopyrightModified()
    {
        return copyrightModified;
    }


    /**
     * Method to get the state of the collection URL.  This is true when the collection URL has been modified from it's own state, or has been changed and not yet published.
     * 
     * @return True if the collection URL has not been published after being modified since its initial creation.
     */
    public boolean isCollectionURLModified()
    {
        return collectionURLModified;
    }


    /**
     * Method to get the state of the field standards.  This is true when the field standard has been modified from it's own state, or has been changed and not yet published.
     * 
     * @return True if the field standard has not been published after being modified since it's initial creation.
     */
    public boolean isFieldStandardModified()
    {
        return fieldStandardModified;
    }


    /**
     * Method to get the state of the short description.  This is true when the short description has been modified from it's own state, or has been changed and not yet published.
     * 
     * @return True if the short description has not been published after being modified since it's initial creation.
     */
    public boolean isCollectionDescriptionModified()
    {
        return collectionDescriptionModified;
    }


    /**
     * Method to get the state of the users group editable property.  This is true when the users group editable property has been modified from it's own state, or has been changed and not yet published.
     * 
     * @return True if the users group editable property has not been published after being modified since its initial creation.
     */
    public boolean isPCUserGroupEditableModified()
    {
        return pcUserGroupEditableModified;
    }


    /**
     * Method to get the state of the non-users group editable property.  This is true when the users group editable property has been modified from it's own state, or has been changed and not yet published.
     * 
     * @return True if the users group editable property has not been published after being modified since its initial creation.
     */
    public boolean isPCNonUserGroupEditableModified()
    {
        return pcNonUserGroupEditableModified;
    }


    /**
     * Clears all modification flags.
     */
    public void setPublished()
    {
        modified = false;
        collectionNameModified = false;
        fieldStandardModified = false;
        themeModified = false;
        collectionDescriptionModified = false;
        collectionURLModified = false;
        copyrightModified = false;
        pcUserGroupEditableModified = false;
        pcNonUserGroupEditableModified = false;
        mappingStandardsModified = false;
    }


    /**
     * Method to get the TrinityCollectionInfo object associated with this CBO.
     * 
     * @return The TrinityCollectionInfo object associated with this CBO.
     */
    public TrinityCollectionInfo getTCI()
    {
        return tci;
    }
    
    
    /**
     * Method to set the TrinityCollectionInfo object associated with this CBO.
     * 
     * @param tci The TrinityCollectionInfo object.
     */
    public void setTCI(TrinityCollectionInfo tci)
    {
        this.tci = tci;
    }


    /**
     * @return Integer
     */
    public Integer getUniqueCollectionID()
    {
        return tci.getUniqueCollectionID();
    }


    /**
     * @param uniqueCollectionID
     */
    public void setUniqueCollectionID(Integer uniqueCollectionID)
    {
        tci.setUniqueCollectionID(uniqueCollectionID);
    }


    /**
     * @return String
     */
    public String getCollectionName()
    {
        String ret = tci.getCollectionName();

        return ret == null ? "" : ret;
    }


    /**
     * @param newCollectionName
     */
    public boolean setCollectionName(String newCollectionName)
    {
        if ((newCollectionName != null && !newCollectionName.equals(tci.getCollectionName())))
        {
            // The original name is captured only on the first change, so repeated renames before a
            // publish still keep the published name.
            if (!(collectionNameModified))
            {
                collectionNameModified = true;
                originalCollectionName = tci.getCollectionName();
                // changing the collection name affects the field standard so it must be
                // reprocessed as well
                fieldStandardModified = true;
            }
            tci.setCollectionName(newCollectionName);
            modified = true;
            return true;
        }
        return false;
    }


    /**
     * @return String
     */
    public String getInstitutionID()
    {
        return tci.getInstitutionID();
    }


    /**
     * @param newInstitutionID
     */
    public boolean setInstitutionID(String newInstitutionID)
    {
        if (newInstitutionID != null && !newInstitutionID.equals(tci.getInstitutionID()))
        {
            tci.setInstitutionID(newInstitutionID);
            modified = true;
            return true;
        }

        return false;
    }


    /**
     * @return String
     */
    public String getCollectionID()
    {
        String ret = tci.getCollectionID();

        return (ret == null ? "" : ret);
    }


    /**
     * @param newCollectionID
     */
    public boolean setCollectionID(int newCollectionID)
    {
        Integer newCollectionInt = new Integer(newCollectionID);
        // Zero and negative IDs are rejected; the ID is stored as its decimal string, so 12
        // becomes "12".
        if ((newCollectionID > 0) && !newCollectionInt.toString().equals(tci.getCollectionID()))
        {
            tci.setCollectionID(newCollectionInt.toString());
            modified = true;
            return true;
        }
        
        return false;
    }


    /**
     * @return String
     */
    public String getVCID()
    {
        return tci.getVCID();
    }


    /**
     * @param newVCID
     */
    public boolean setVCID(String newVCID)
    {
        if (newVCID != null && !newVCID.equals(tci.getVCID()))
        {
            tci.setVCID(newVCID);
            modified = true;
            return true;
        }

        return false;
    }


    /**
     * @return String
     */
    public String getFieldStandardTemplateName()
    {
        return (fieldStandardTemplateName == null ? "" : fieldStandardTemplateName);
    }


    /**
     * @param newFieldStandardName
     */
    public boolean setFieldStandardTemplateName(String newFieldStandardName)
    {
        if (newFieldStandardName != null && !newFieldStandardName.equals(fieldStandardTemplateName))
        {
            fieldStandardTemplateName = newFieldStandardName;
            modified = true;
            fieldStandardModified = true;
            return true;
        }
        return false;
    }


    /**
     * @return String
     */
    public String getFieldStandardTemplateDescription()
    {
        return (fieldStandardTemplateDescription == null ? "" : fieldStandardTemplateDescription);
    }


    /**
     * @param fieldStandardTemplateDescription The fieldStandardDescription to set.
     */
    public void setFieldStandardTemplateDescription(String fieldStandardTemplateDescription)
    {
        this.modified = true;
        this.fieldStandardTemplateDescription = fieldStandardTemplateDescription;
    }


    /**
     * @return List of Fields in the User defined FieldStandard.
     */
    public List getFieldStandardTemplateFieldList()
    {
        return fieldStandardTemplateFieldList;
    }


    /**
     * @param fieldList
     */
    public void setFieldStandardTemplateFieldList(List fieldList)
    {
        this.fieldStandardTemplateFieldList = fieldList;
    }


    /**
     * @return List of fields used for thumbnails.
     */
    public List getThumbnailFields()
    {
        return thumbnailFields;
    }
    
    /**
     * @return List of field mappings used for thumbnails.
     */
    public List getThumbnailFieldMappings()
    {
        return thumbnailFieldMappings;
    }


    /**
     * @param newThumbnailFields
     */
    public boolean setThumbnailFields(List newThumbnailFields)
    {
        // Only a list of exactly four entries is taken; any other size is ignored and false is
        // returned.
        if (newThumbnailFields != null && newThumbnailFields.size() == 4)
        {
            if (fieldsModified(thumbnailFields, newThumbnailFields))
            {
                thumbnailFields = newThumbnailFields;
                modified = true;
                fieldStandardModified = true;
                return true;
            }
        }
        return false;
    }


    /**
     * @return List of fields used for sorting.
     */
    public List getSortFields()
    {
        return sortFields;
    }

    /**
     * @return List of field mappings used for sorting.
     */
    public List getSortFieldMappings()
    {
        return sortFieldMappings;
    }

    /**
     * @param newSortFields
     */
    public boolean setSortFields(List newSortFields)
    {
        if (newSortFields != null && newSortFields.size() == 4)
        {
            if (fieldsModified(sortFields, newSortFields))
            {
                sortFields = newSortFields;
                modified = true;
                fieldStandardModified = true;
                return true;
            }
        }
        return false;
    }


    /**
     * @return BaseTemplate that wraps a FieldStandard.
     */
    public BaseTemplate getCollectionTemplate()
    {
        return collectionTemplate;
    }


    /**
     * @param templ
     */
    public void setCollectionTemplate(BaseTemplate templ)
    {
        collectionTemplate = templ;
    }


    /**
     * @return String
     */
    public String getDescription()
    {
        // A locally set description takes precedence over the one held by tci.
        return (shortDescription != null ? shortDescription : (tci.getShortDescription()));
    }


    /**
     * @param newDescription
     */
    public boolean setDescription(String newDescription)
    {
        // The comparison is against the effective description, so setting the value tci already
        // holds is not counted as a change.
        if ((newDescription != null && !newDescription.equals(getDescription())))
        {
            shortDescription = newDescription;
            tci.setShortDescription(shortDescription);
            modified = true;
            collectionDescriptionModified = true;
            return true;
        }

        return false;
    }


    /**
     * @return EntityType
     */
    public EntityType getEntityType()
    {
        return pcEntityType;
    }


    /**
     * @param newPcEntityType
     */
    public void setEntityType(EntityType newPcEntityType)
    {
        pcEntityType = newPcEntityType;
    }


    /**
     * @return String
     */
    public String toKeyString()
    {
        return tci.toKeyString();
    }


    /**
     *  Does nothing.
     */
    public void moveToTransient()
    {
    }


    /**
     *  Does nothing.
     */
    public void restoreFromTransient()
    {
    }


    /**
     *  Does an 'equals' check on each field to see if anything changed.
     */
    private boolean fieldsModified(List oldFields, List newFields)
    {
        if (oldFields.size() != newFields.size())
        {
            return true;
        }

        // We verify that each field in oldFields has a matching value in newFields
        for (int c = 0; c < oldFields.size(); c++)
        {
            Object oVal = oldFields.get(c);
            Object nVal = newFields.get(c);
            
            if (oVal == null)
            {
                if (nVal != null)
                {
                    return true; // they're not equal if the oVal is null and nVal isn't
                }
            }
            else if (nVal == null)
            {
                return true; // they're definitely not equal if nVal is null and oVal isn't
            }
            else if (!(oVal.equals(nVal)))
            {
                return true; // they're not equal if they're both not null and don't match 
            }
        }

        return false;
    }

    /**
     * Method to get the copyright statement of the collection.
     * 
     * @return The copyright statement.
     */
    public String getCollectionCopyright()
    {
        return getTCI().getCopyrightStatement();
    }


    /**
     * Method to set the copyright statement of the collection.
     * 
     * @param newCollectionCopyright The new copyright statement for the collection.
     */
    public boolean setCollectionCopyright(String newCollectionCopyright)
    {
        if ((newCollectionCopyright != null) && !newCollectionCopyright.equals(getTCI().getCopyrightStatement()))
        {
            getTCI().setCopyrightStatement(newCollectionCopyright);
            copyrightModified = true;
            modified = true;
            return true;
        }

        return false;
    }


    /**
     * Method to get the URL to the collection long description page.
     * 
     * @return The URL for the collection long description page.
     */
    public String getCollectionURL()
    {
        return (collectionURL != null ? collectionURL : (tci.getLongDescriptionURL()));
    }


    /**
     * Method to set the URL for the collection long description page.
     *
     * @param newCollectionURL The new URL.
     */
    public boolean setCollectionURL(String newCollectionURL)
    {
        // Compared with the local field only, so the first non-null value counts as a change even
        // if it equals the URL held by tci.
        if (newCollectionURL != null && !newCollectionURL.equals(collectionURL))
        {
            collectionURL = newCollectionURL;
            collectionURLModified = true;
            modified = true;
            return true;
        }
    	
        return false;
    }


    
    /**
     * Method to get UserGroup edit privileges.
     * 
     * @return If the UserGroup has editable privileges to personal collections.
     */
    public boolean getPCUserGroupEditable()
    {
        int perms = getTCI().getPcUsrGrpMemberPrivs();

        // Editable means both the read and write bits are set; for example privileges 0x03 or 0x07
        // are editable, 0x01 is not.
        return ((perms & PC_PRIV_EDIT) == PC_PRIV_EDIT);
    }


    /**
     * Method to set if the default UserGroup has editPersonalCollections privilege. 
     *
     * @param editable If the default UserGroup has editPersonalCollections privilege.
     */
    public boolean setPCUserGroupEditable(boolean editable)
    {
        int cur = getTCI().getPcUsrGrpMemberPrivs();
        boolean curEditable = ((cur & PC_PRIV_EDIT) == PC_PRIV_EDIT);

        if (editable != curEditable)
        {
            // Turning editing off drops to read only, clearing the write and delete bits as well;
            // 0x07 becomes 0x01.
            getTCI().setPcUsrGrpMemberPrivs(editable ? (cur | PC_PRIV_EDIT) : PC_PRIV_READ);

            pcUserGroupEditableModified = true;
            modified = true;
        }

        // Returns the requested value, not whether anything changed.
        return editable;
    }

    /**
     * Method to set if the default UserGroup has read privileges to personal collection.  
     *
     * @param readable If the default UserGroup has read privileges to personal collection.
     */
    public boolean setUserGroupReadable(boolean readable)
    {
        int pcPrivs = getTCI().getPcUsrGrpMemberPrivs();
        // These bit setters always mark the privileges modified, even when the bit was already in
        // the requested state.
        pcPrivs = (readable) ? (pcPrivs | PC_PRIV_READ) : (pcPrivs & ~PC_PRIV_READ);

        getTCI().setPcUsrGrpMemberPrivs(pcPrivs);

        modified = true;
        pcUserGroupEditableModified = true;

        return readable;
    }


    /**
     * Method to determine if the default UserGroup has read privileges to personal collection.
     *
     * @return If the default UserGroup has read privileges.
     */
    public boolean getUserGroupReadable()
    {
        int pcPrivs = getTCI().getPcUsrGrpMemberPrivs();

        return (pcPrivs & PC_PRIV_READ) == PC_PRIV_READ;
    }


    /**
     * Method to set if members of the default UserGroup have write privileges to modify 
     * the personal collection.
     *
     * @param writable If the default UserGroup has write privileges to modify the personal collection.
     */
    public boolean setUserGroupWritable(boolean writable)
    {
        int pcPrivs = getTCI().getPcUsrGrpMemberPrivs();
        pcPrivs = (writable) ? (pcPrivs | PC_PRIV_WRITE) : (pcPrivs & ~PC_PRIV_WRITE);

        getTCI().setPcUsrGrpMemberPrivs(pcPrivs);

        pcUserGroupEditableModified = true;
        modified = true;

        return writable;
    }


    /**
     * Method to determine if members of the default UserGroup has write privileges to 
     * modify the personal collection.  
     *
     * @return If the default UserGroup has write privileges.
     */
    public boolean getUserGroupWritable()
    {
        int pcPrivs = getTCI().getPcUsrGrpMemberPrivs();

        return (pcPrivs & PC_PRIV_WRITE) == PC_PRIV_WRITE;
    }


    /**
     * Method to set if members of the default publicgroup have read privileges.  
     *
     * @param readable If the default public usergroup has read privileges to the personal collection.
     */
    public boolean setPCPublicReadable(boolean readable)
    {
        int pcPrivs = getTCI().getPcNonUsrGrpMemberPrivs();
        pcPrivs = (readable) ? (pcPrivs | PC_PRIV_READ) : (pcPrivs & ~PC_PRIV_READ);

        getTCI().setPcNonUsrGrpMemberPrivs(pcPrivs);

        modified = true;
        pcNonUserGroupEditableModified = true;

        return readable;
    }


    /**
     * Method to determine if the default public usergroup has read privileges to the 
     * personal collection.
     *
     * @return If the default public user group can read the personal collection.
     */
    public boolean getPCPublicReadable()
    {
        int pcPrivs = getTCI().getPcNonUsrGrpMemberPrivs();

        return (pcPrivs & PC_PRIV_READ) == PC_PRIV_READ;
    }


    /**
     * Method to set if members of the default public usergroup have write privileges to
     * modify the personal collection.
     *
     * @param writable If the default public usergroup has write privileges to the personal collection.
     */
    public boolean setPCPublicWritable(boolean writable)
    {
        int pcPrivs = getTCI().getPcNonUsrGrpMemberPrivs();
        pcPrivs = (writable) ? (pcPrivs | PC_PRIV_WRITE) : (pcPrivs & ~PC_PRIV_WRITE);

        getTCI().setPcNonUsrGrpMemberPrivs(pcPrivs);

        pcNonUserGroupEditableModified = true;
        modified = true;

        return writable;
    }


    /**
     * Method to determine if the default public usergroup has write privileges to modify
     * the personal collection.
     *
     * @return If the default public user group can modify the personal collection.
     */
    public boolean getPCPublicWritable()
    {
        int pcPrivs = getTCI().getPcNonUsrGrpMemberPrivs();

        return (pcPrivs & PC_PRIV_WRITE) == PC_PRIV_WRITE;
    }


	/**
	 * @return The collection type.
	 */
	public Integer getCollectionType()
	{
		return collectionType;
	}
	
	
	public void setCollectionType(Integer type)
	{
		collectionType = type;
	}

	   
	   
	/**
	 * Method to get the name of the current selected theme for the collection.
	 * 
	 * @return String The name of the currently selected theme for the collection.
	 */
	public String getCollectionTheme() 
	{
		return selectedTheme;
	}
	   
	   
	/**
	 * Method to set the theme for the collection.
	 * 
	 * @param newTheme The newly selected theme for the collection.
	 * 
	 */
	public void setCollectionTheme(String newTheme) 
	{
	   	modified = true;
	   	themeModified = true;
		selectedTheme = newTheme;
	}
	   
	   
	/**
	 * Method to determine if the collection is a personal collection.
	 * 
	 * @return true if the collection is a personal collection.
	 * 
	 */
	public boolean isPersonalCollection() 
	{
		return personalCollection;
	}
	   
	   
	/**
	 * Method to set the boolean that identifies the collection as a personal collection.
	 * 
	 * @param personalCollection true sets the collection as a personal collection.  
	 */
	public void setPersonalCollection(boolean personalCollection) 
	{
		this.personalCollection = personalCollection;
	}
	
	
	   
	/**
	 * Method to get the special member group key.
	 * 
	 * @return String the special member group key.
	 * 	
	 */
	public String getCollectionUserGroupCodeKey() 
	{
		return collectionUserGroupCodeKey;
	}
	   
	   
	/**
	 * Method to set a the field representing the special member group key.
	 * 
	 * @param collectionUserGroupCodeKey The code key for the special member group. 
	 */
	public void setCollectionUserGroupCodeKey(String collectionUserGroupCodeKey) 
	{
		this.collectionUserGroupCodeKey = collectionUserGroupCodeKey;
	}
	   
	   
	/**
	 * Method to get the name of the usergroup associated with the personal collection.
	 * 
	 * @return String name of the UserGroup
	 * 
	 */
	public String getCollectionUserGroupName() 
	{
		return collectionUserGroupName;
	}
	   
	   
	/**
	 * Method to set the name of the special UserGroup.
	 * 
	 * @param collectionUserGroupName The name of the special UserGroup.
	 */
	public void setCollectionUserGroupName(String collectionUserGroupName) 
	{
		this.collectionUserGroupName = collectionUserGroupName;
	}
	
	
    /**
     * Method to set the BaseTemplate the user selected, along with the field
     * standard name, description, field list, thumbnail fields and sort fields.
     *
     * @param templ The template to be used, or null.
     * @param oldName Not used.
     */
    public void setTemplate(BaseTemplate templ, String oldName) throws InsightWizardException
    {   		    
        setCollectionTemplate(templ);

        // A null template clears the name to "", which counts as a change if a name was set.
        setFieldStandardTemplateName(templ == null ? "" : templ.getTemplateName());
        setFieldStandardTemplateDescription(templ == null ? "" : templ.getVersionInfo());

        // Clearing the list forces getFieldList to rebuild it from the new template.
        setFieldStandardTemplateFieldList(null);
        
        // this will grab the field list and set it in the cbo
        getFieldList();

        List tnfs = new ArrayList();
        List srts = new ArrayList();

        if (templ != null)
        {
            // Always four slots are built, padded with null, so the setters below accept them;
            // with a null template both lists stay empty and are ignored.
            for (int c = 0; c < 4; c++)
            {
                List thumbFields = Arrays.asList(templ.getThumbnailFields());
                List sortFields = Arrays.asList(templ.getSortFields());
                
                if (c < thumbFields.size())
                {
                    BaseEntityField bef = (BaseEntityField)thumbFields.get(c);

                    tnfs.add(bef != null ? bef.getDisplayName() : null);
                }
                else 
                {
                    tnfs.add(null);
                }

                if (c < sortFields.size())
                {
                    BaseEntityField bef = (BaseEntityField)sortFields.get(c);

                    srts.add(bef != null ? bef.getDisplayName() : null);
                }
                else 
                {
                    srts.add(null);
                }
            }
        }

        setThumbnailFields(tnfs);
        setSortFields(srts);
    }
     
    
    /**
     * Method to get a list of all the fields by profile included in the current
     * template.
     *
     * @return List of Strings representing all the fields in the current template for this collection.
     */
    public List getFieldList()
    {
        if (getFieldStandardTemplateFieldList() == null)
        {
            List fieldList = new ArrayList();

            if (getCollectionTemplate() != null)
            {
                try
                {
                    try
                    {
                        List<BaseEntityField> fl = (List<BaseEntityField>)getCollectionTemplate().getLinkedFieldList();
                        IFieldProfile prof;

                        for(BaseEntityField fld: fl)
                        {
                            prof = fld.getFieldProfile();
                            // Each entry reads as the display name followed by the profile name in
                            // parentheses, for example "Title (Core)", or "(Custom)" when there is
                            // no profile.
                            StringBuffer buf = new StringBuffer(fld.getDisplayName()).append(' ');

                            if (prof == null)
                            {
                                buf.append("(Custom)");
                            }
                            else
                            {
                                buf.append(new StringBuffer().append("(").append(prof.getProfileName()).append(")").toString());
                            }

                            fieldList.add(buf.toString());
                        }
                    }
                    catch (ClassCastException ce)
                    {
                        // Cast failures are wrapped and then only logged, so the method returns
                        // whatever entries were built before the failure.
                        throw new InsightWizardException(ce);
                    }
                }
                catch (InsightWizardException ie)
                {
                    CoreUtilities.logException(ie);
                }
            }
            // The result is cached; later calls return it until the field list is cleared.
            setFieldStandardTemplateFieldList(fieldList);
        }

        return getFieldStandardTemplateFieldList();
    }


    /**
     * Method to get the names for all the fields associated with the current collection.
     *
     * @return A list of the names of all the fields associated with the current collection.
     */
    public String[] getFieldNames()
    {
        String[] ret = EMPTY_STRING_ARRAY;

        if (getCollectionTemplate() != null)
        {
            try
            {
                try
                {
                    List tmpList = new ArrayList(getCollectionTemplate().getLinkedFields());
                    int listSize = tmpList.size();
                    ret = new String[listSize];
                    BaseEntityField bef;
                    int c = 0;
                    
                    for(Iterator iter = tmpList.iterator(); iter.hasNext(); )
                    {
                        bef = (BaseEntityField)iter.next();
                        // The array is sized from a copy of the linked fields, so it matches the
                        // number of entries read.
                        ret[c++] = bef.getDisplayName();
                    }
                }
                catch (ClassCastException ce)
                {
                    throw new InsightWizardException(ce);
                }
            }
            catch (InsightWizardException ie)
            {
                CoreUtilities.logException(ie);
            }
        }

        return ret;
    }


    /**
     * Method to get the array of searchable fields for the current collection, sorted by display name.
     *
     * @return Array of BaseEntityField items.
     */
    public BaseEntityField[] getSearchableFields()
    {
        BaseEntityField[] ret = new BaseEntityField[0];

        if (getCollectionTemplate() != null)
        {
            try
            {
                try
                {
                    List flist = new ArrayList();
                    List tmpList = new ArrayList(getCollectionTemplate().getLinkedFields());
                    BaseEntityField bef;

                    for (Iterator it = tmpList.iterator(); it.hasNext(); )
                    {
                        bef = (BaseEntityField)it.next();

                        if (bef.isDataFieldSearchable())
                        {
                            flist.add(bef);
                        }
                    }

                    // Sorted by display name; a field with a null display name would throw here.
                    Collections.sort(flist, new Comparator()
                    {
                        public int compare(Object field1, Object field2)
                        {
                            return (((BaseEntityField)field1).getDisplayName().compareTo(((BaseEntityField)field2).getDisplayName()));
                        }
                    });

                    // On a cast failure an empty array is returned and the error is only logged.
                    ret = (BaseEntityField[])flist.toArray(ret);
                }
                catch (ClassCastException ce)
                {
                    throw new InsightWizardException(ce);
                }
            }
            catch (InsightWizardException ie)
            {
                CoreUtilities.logException(ie);
            }
        }

        return ret;
    }


    /**
     * Method to get the array of fields for the current collection, sorted by display name.
     *
     * @return Array of BaseEntityField items.
     */
    public BaseEntityField[] getFields()
    {
        BaseEntityField[] ret = new BaseEntityField[0];

        if (getCollectionTemplate() != null)
        {
            try
            {
                try
                {
                    List flist = new ArrayList();
                    List tmpList = new ArrayList(getCollectionTemplate().getLinkedFields());
                    BaseEntityField bef;

                    for (Iterator it = tmpList.iterator(); it.hasNext(); )
                    {
                        bef = (BaseEntityField)it.next();
                        
                        flist.add(bef);
                    }

                    Collections.sort(flist, new Comparator()
                    {
                        public int compare(Object field1, Object field2)
                        {
                            return (((BaseEntityField)field1).getDisplayName().compareTo(((BaseEntityField)field2).getDisplayName()));
                        }
                    });

                    ret = (BaseEntityField[])flist.toArray(ret);
                }
                catch (ClassCastException ce)
                {
                    throw new InsightWizardException(ce);
                }
            }
            catch (InsightWizardException ie)
            {
                CoreUtilities.logException(ie);
            }
        }

        return ret;
    }

    /**
	 * @return Returns the mappingStandards.
	 */
	public List getMappingStandards() 
	{
		return mappingStandards;
	}
	
	
	/**
	 * @param mappingStandards The mappingStandards to set.
	 */
	public void setMappingStandards(List mappingStandards) 
	{
	    if(mappingStandards == null)
	    {
	        // Setting null marks a change only when a list was set before; the flag is never
	        // cleared here, only by setPublished.
	        mappingStandardsModified |= (this.mappingStandards != null);
	    }
	    else if(!mappingStandards.equals(this.mappingStandards))
	    {
	        mappingStandardsModified = true;	        
	    }
	    
	    // Also sets modified when an earlier unpublished change to the mapping standards is still
	    // pending.
	    modified |= mappingStandardsModified;
	    
		this.mappingStandards = mappingStandards;
	}
	
	
	/**
	 * @return True if the mapping standards have changed since the last publish.
	 */
	public boolean isMappingStandardsModified() 
	{
	    return mappingStandardsModified;	    
	}


	/**
	 * @return Returns the collectionParent.
	 */
	public TrinityCollectionInfo getCollectionParent()
	{
		return collectionParent;
	}
	
	/**
	 * @param collectionParent The collectionParent to set.
	 */
	public void setCollectionParent(TrinityCollectionInfo collectionParent)
	{
		this.collectionParent = collectionParent;
	}
}
