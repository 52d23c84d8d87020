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
 *	Used to compile desired changes to virtual collection and serialize them for
 *	transport and storage.
 */
public class CollectionBuildingObject implements Serializable, CollectionKey, CollectionBuildingObjectWriter
{
	static final long serialVersionUID = 2144858639492655192L;

	public static final Integer NULL_TYPE = new Integer(0);
	public static final Integer MASTER_TYPE = new Integer(1);
	public static final Integer VIRTUAL_TYPE = new Integer(2);

	/**
	 * Used internally to assist in the retrieval of non existent strings
	 */
	 public static final String[] EMPTY_STRING_ARRAY = new String[0];

	public static final String DEFAULT_LANGUAGE_CODE = "en";
	public static final String DEFAULT_COUNTRY_CODE = "US";

	public static final int PC_PRIV_READ	= 1;
	public static final int PC_PRIV_WRITE	= 2;
	public static final int PC_PRIV_DELETE	= 4;
	public static final int PC_PRIV_EDIT	= PC_PRIV_WRITE|PC_PRIV_READ;

	/**
	 * Reference to the trintiy collection info object when dealing with a pre-exisitng
	 * collection object.
	 */
	private TrinityCollectionInfo tci = null;

	/**
	 * Reference to the TrinityCollectionInfo object for the collection's parent if this
	 * is a VC.
	 */
	private TrinityCollectionInfo collectionParent = null;

	/**
	 * true if this object has been modified since its creation or since the last
	 * time {@link #setPublished()} was called.
	 */
	private boolean modified = false;

	/**
	 * true if {@link #setCollectionName} was called with a valid new value
	 */
	private boolean collectionNameModified = false;

	/**
	 * true if {@link #setFieldStandardTemplateName}, {@link #setThumbnailFields},
	 * {@link #setSortFields} or {@link #setCollectionName} was called with valid new
	 * values.
	 */
	private boolean fieldStandardModified = false;

	/**
	 * true if {@link #setCollectionTheme} was called with a valid new value
	 */
	private boolean themeModified = false;

	/**
	 *	true if {@link #setDescription} was called with a valid new value
	 */
	private boolean collectionDescriptionModified = false;

	/**
	 *	true if {@link #setCollectionCopyright} was called with a valid new value
	 */
	private boolean copyrightModified = false;

	/**
	 *	true if {@link #setCollectionURL} was called with a valid new value
	 */
	private boolean collectionURLModified = false;

	/**
	 *	true if collection change's permission on user group
	 */
	private boolean pcUserGroupEditableModified = false;

	/**
	 *	true if collection changes permission on non user group
	 */
	private boolean pcNonUserGroupEditableModified = false;

	/**
	 * Set to true if a new set of mapped mapping standards are applied to the
	 * virtual collection's data field.
	 */
	private boolean mappingStandardsModified = false;

     /**
     * Name (and id) of the field standard template to use
     * when building the collection's mappings and fields.
     */
	private String fieldStandardTemplateName = null;


   /**
     * Description (and version) of the field standard template
     * when building the collection's mappings and fields.
     */
	private String fieldStandardTemplateDescription = null;

	/**
	 * The base template used to build the collection.
	 */
	protected BaseTemplate collectionTemplate = null;

    /**
     * The list of field element labels available in the collection
     * template.
     */
	private List fieldStandardTemplateFieldList = new ArrayList();

	/**
	 * Display names of the selected thumbnail fields.
	 */
	private List thumbnailFields = new ArrayList();

	/**
	 * Display names of the selected sort fields.
	 */
	private List sortFields = new ArrayList();

	/**
	 * If the collection is renamed during building, store the original name
	 */
	private String originalCollectionName = null;

	/**
	 * The type of object represented by the collection.
	 */
	private EntityType pcEntityType = null;

	/**
	 * Short description associated with the collection.
	 */
	private String shortDescription = null;

	/**
	 * URL associated with collection
	 */
	private String collectionURL = null;

	/**
	 * true if collection is a personal collection
	 */
	private boolean personalCollection = false;

	/**
	 * Name of user group that collection belongs to
	 */
	private String collectionUserGroupName = null;

	/**
	 * Code key of user group that collection belongs to
	 */
	private String collectionUserGroupCodeKey = null;

	/**
	 * The name of the selected theme
	 */
	private String selectedTheme = null;

	/**
	* Master or Virtual
	*/
	private Integer collectionType = MASTER_TYPE;

	/**
	 * Mapped mapping standards to apply to the virtual collection's data fields.
	 */
	private List mappingStandards = null;

	/**
	 * The actual mapping selected for thumbnail fields.  Not all mappings are
	 * shown to user so it is possible for this list to contain null
	 * elements.
	 */
	private List thumbnailFieldMappings = new ArrayList();

	/**
	 * The actual mapping selected for sort fields.  Not all mappings are shown
	 * to user so it is possible for this list to contain null elements.
	 */
	private List sortFieldMappings = new ArrayList();

	// ******************************** CONSTRUCTORS ********************************

	/**
	 *	Constructor
	 */
	public CollectionBuildingObject()
	{
		super();
	}

	/**
	 *	Constructor
	 */
	public CollectionBuildingObject(TrinityCollectionInfo tci,
									String fieldStandardTemplateName)
	{
		super();

		this.tci = tci;
		// A VCID of exactly "NA" marks a master collection; any other value makes this a virtual
		// collection and loads its parent.
		collectionType = (tci.getVCID().equals("NA") ? MASTER_TYPE
													 : VIRTUAL_TYPE);
		if (collectionType.equals(VIRTUAL_TYPE))
			setCollectionParent(tci.getParentTci());

		this.fieldStandardTemplateName = fieldStandardTemplateName;

		// With no thumbnail mappings, four null slots are made for both thumbnails and sorts, but
		// the mapping lists stay empty, so they no longer line up index for index with the
		// display-name lists.
		if (tci.dataFieldMappings == null)
		{
			//* no mappings: fill the 4 thumbnail and 4 sort slots with nulls
			for (int i = 0; i < 4; i++)
			{
				thumbnailFields.add(null);
				sortFields.add(null);
			}
		}
		else
		{
			//* get the information from the dataFieldMappings; a field id of -1
			//* marks a blank slot
			for (Iterator it = tci.dataFieldMappings.iterator(); it.hasNext(); )
			{
				FieldMapping mapping = (FieldMapping)it.next();

				// A field id of -1 still adds a null to both lists, so display names and mappings
				// stay aligned index for index with the stored mappings.
				if (mapping.fieldID == -1)
				{
					thumbnailFields.add(null);
					thumbnailFieldMappings.add(null);
				}
				else
				{
					thumbnailFields.add(mapping.fieldDisplayName);
					thumbnailFieldMappings.add(mapping);
				}
			}

			// Only read when dataFieldMappings is non-null; sortFieldMappings is assumed non-null
			// whenever thumbnail mappings exist.
			Iterator sortIterator = tci.sortFieldMappings.iterator();
			while (sortIterator.hasNext())
			{
				FieldMapping mapping = (FieldMapping)sortIterator.next();

				if (mapping.fieldID == -1)
				{
					sortFields.add(null);
					sortFieldMappings.add(null);
				}
				else
				{
					sortFields.add(mapping.fieldDisplayName);
					sortFieldMappings.add(mapping);
				}
			}
		}
	}

	/**
	 * Does nothing.
	 */
	public void writeCollectionBuildingObject(Object[] arguments) throws CollectionBuildingIOException
	{
	}

	/**
	 *	Test to see if this CBO represents a collection that is
	 *  in creation mode.
	 */
	public boolean isTemporary()
	{
		// A collection counts as temporary until it has been given a unique ID; requires tci to be
		// set.
		return (tci.getUniqueCollectionID() == null);
	}

	/**
	 *	Test to see if this object has been modified since its creation or
	 *	since the last time setPublished was called.
	 */
	public boolean isModified()
	{
		return modified;
	}

	public boolean isCollectionNameModified()
	{
		return collectionNameModified;
	}

	public boolean isThemeModified()
	{
		return themeModified;
	}

	public boolean isCopyrightModified()
	{
		return copyrightModified;
	}

	public boolean isCollectionURLModified()
	{
		return collectionURLModified;
	}

	public boolean isFieldStandardModified()
	{
		return fieldStandardModified;
	}

	public boolean isCollectionDescriptionModified()
	{
		return collectionDescriptionModified;
	}

	public boolean isPCUserGroupEditableModified()
	{
		return pcUserGroupEditableModified;
	}

	public boolean isPCNonUserGroupEditableModified()
	{
		return pcNonUserGroupEditableModified;
	}

	/**
	 *	Resets all of the modified flags to false.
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
	 * Get a TrinityCollectionInfo reference associated with this CBO.
	 */
	public TrinityCollectionInfo getTCI()
	{
		return tci;
	}

	/**
	 * Associate a TrinityCollectionInfo reference with this CBO.
	 */
	public void setTCI(TrinityCollectionInfo tci)
	{
		this.tci = tci;
	}

	/**
	 *	Get the Unique ID of the collection.
	 */
	public Integer getUniqueCollectionID()
	{
		return tci.getUniqueCollectionID();
	}

	/**
	 * Set the Unique ID of the collection.
	 */
	public void setUniqueCollectionID(Integer uniqueCollectionID)
	{
		tci.setUniqueCollectionID(uniqueCollectionID);
	}

	/**
	 * Get institution ID
	 */
	public String getInstitutionID()
	{
		return tci.getInstitutionID();
	}

	/**
	 * Get collection name.
	 */
	public String getCollectionName()
	{
		String toReturn = tci.getCollectionName();

		return (toReturn == null ? "" : toReturn);
	}

	/**
	 *	Modify the collection name that will be associated with the
	 *	published collection.
	 *
	 *	@param	collectionName Name associated with the collection.
	  */
	public boolean setCollectionName(String collectionName)
	{
		// Returns false without marking anything when the name is null or unchanged, so callers
		// can use the result to tell if a change happened.
		if (collectionName == null ||
			collectionName.equals(tci.getCollectionName()))
		{
			return false;
		}

		//* store the original name if this is the first time the name has been
		//* changed (since the object was created or last published).
		if (!collectionNameModified)
		{
			collectionNameModified = true;

			originalCollectionName = tci.getCollectionName();

			//* mark field standard for re-apply
			fieldStandardModified = true;
		}

		tci.setCollectionName(collectionName);

		modified = true;

		return true;
	}

	/**
	 * Set the institution ID
	 */
	public boolean setInstitutionID(String institutionID)
	{
		if (institutionID == null || institutionID.equals(tci.getInstitutionID()))
			return false;

		tci.setInstitutionID(institutionID);
		modified = true;
		return true;
	}

	/**
	 * Get collection ID.
	 */
	public String getCollectionID()
	{
		String toReturn = tci.getCollectionID();

		return (toReturn == null ? "" : toReturn);
	}

	/**
	 * Set the collection ID
	 */
	public boolean setCollectionID(int collectionID)
	{
		// Zero and negative ids are rejected; the id is stored as its decimal string, for example
		// 42 becomes "42".
		if (collectionID <= 0)
			return false;

		String cid = new Integer(collectionID).toString();

		if (cid.equals(tci.getCollectionID()))
			return false;

		tci.setCollectionID(new Integer(collectionID).toString());
		modified = true;
		return true;
	}

	/**
	 *	Get the virtual collection id of the collection associated
	 *	with this collection.
	 */
	public String getVCID()
	{
		return tci.getVCID();
	}

	/**
	 * Set then virtual collection ID
	 */
	public boolean setVCID(String vcID)
	{
		if (vcID == null || vcID.equals(tci.getVCID()))
			return false;

		tci.setVCID(vcID);
		modified = true;
		return true;
	}

	/**
	* Get the name of the field standard the collection will be
	* built  with.
	*/
	public String getFieldStandardTemplateName()
	{
		return (fieldStandardTemplateName == null ? ""
												  : fieldStandardTemplateName);
	}

	/**
	 *	Set the field standard template name to use when building
	 *	the collection
	 */
	public boolean setFieldStandardTemplateName(String fieldStandardTemplateName)
	{
		if (fieldStandardTemplateName == null ||
			fieldStandardTemplateName.equals(this.fieldStandardTemplateName))
		{
			return false;
		}

		this.fieldStandardTemplateName = fieldStandardTemplateName;
		modified = true;
		fieldStandardModified = true;

		return true;
	}

	public String getFieldStandardTemplateDescription()
	{
		return (fieldStandardTemplateDescription == null ? ""
														 : fieldStandardTemplateDescription);
	}

	public void setFieldStandardTemplateDescription(String desc)
	{
		// Always marks the object modified, even when the description is unchanged or null.
		modified = true;
		fieldStandardTemplateDescription = desc;
	}

	/**
	 * Get the list of field elements to use when drawing thumbnail field
	 * mappings.
	 */
	public List getFieldStandardTemplateFieldList()
	{
		return fieldStandardTemplateFieldList;
	}

	/**
	 * Set the list of field elements to use when drawing thumbnail field
	 * mappings.
	 */
	public void setFieldStandardTemplateFieldList(List fieldElements)
	{
		this.fieldStandardTemplateFieldList = fieldElements;
	}

	/**
	* Get the list of thumbnail data fields.
	*/
	public List getThumbnailFields()
	{
		return thumbnailFields;
	}

	/**
	 *	Get the actual mappings selected for the thumbnail fields.  Not all
	 *	mappings are displayed to the user, so this data is stored alongside
	 *	the more user friendly {@link #getThumbnailFields}.  Most calling
	 *	methods will not find this usefulb/c they only keep track of the
	 *	labelsor display names of the fields.  A good example of when this
	 *	information would be useful is when deciding if a display name
	 *	corresponds to a deleted field mapping.
	 */
	public List getThumbnailFieldMappings()
	{
		return thumbnailFieldMappings;
	}

	/**
	* Set the list of thumbnail data fields.
	* @param thumbnailFields the list of new thumb Field mappings
	* @return true if these fields differ from the current ones
	*/
	public boolean setThumbnailFields(List thumbnailFields)
	{
		// Exactly four slots are required; any other size is rejected without marking changes.
		if (thumbnailFields == null || thumbnailFields.size() != 4)
			return false;

		// The new list is kept by reference, not copied, so later changes by the caller show
		// through here.
		if (!fieldsModified(this.thumbnailFields, thumbnailFields))
			return false;

		this.thumbnailFields = thumbnailFields;
		modified = true;
		fieldStandardModified = true;
		return true;
	}

	/**
	* Get the list of sort  data fields.
	*/
	public List getSortFields()
	{
		return sortFields;
	}

	/**
	 *	Get the actual mappings selected for the sort fields.  Not all
	 *	mappings are displayed to the user, so this data is stored alongside
	 *	the more user friendly {@link #getSortFields}.  Most calling methods
	 *  will not find this useful b/c they only keep track of the labels or
	 *  display names of the fields.  A good example of when this information
	 *  would be useful is when deciding if a display name corresponds to a
	 *  deleted field mapping.
	 */
	public List getSortFieldMappings()
	{
		return sortFieldMappings;
	}

	/**
	 * Set the list of sort data fields.
	 */
	public boolean setSortFields(List sortFields)
	{
		if (sortFields == null || sortFields.size() != 4)
			return false;

		if (!fieldsModified(this.sortFields, sortFields))
			return false;

		this.sortFields = sortFields;
		modified = true;
		fieldStandardModified = true;
		return true;
	}

	/**
	 * Get the BaseTemplate associated with this collection.
	 */
	public BaseTemplate getCollectionTemplate()
	{
		return collectionTemplate;
	}

	/**
	 * Set the BaseTemplate to use for this collection.
	 */
	public void setCollectionTemplate(BaseTemplate collectionTemplate)
	{
		this.collectionTemplate = collectionTemplate;
	}

	/**
	 * Get the short description for a collection.
	 */
	public String getDescription()
	{
		// A local description set here takes priority over the one in the collection info.
		return (shortDescription != null ? shortDescription
										 : tci.getShortDescription());
	}

	/**
	 * Set the short description for a collection.
	 */
	public boolean setDescription(String description)
	{
		// Compares against the effective description, so setting the value already shown from the
		// collection info does nothing.
		if (description == null || description.equals(getDescription()))
			return false;

		shortDescription = description;
		tci.setShortDescription(description);

		modified = true;
		collectionDescriptionModified = true;
		return true;
	}

	/**
	 * Get the EntityType of the collection.
	 */
	public EntityType getEntityType()
	{
		return pcEntityType;
	}

	/**
	 * Set the EntityType related to the collection.
	 */
	public void setEntityType(EntityType type)
	{
		pcEntityType = type;
	}

	/**
	 * Get the key string of the associated collection info.
	 */
	public String toKeyString()
	{
		return tci.toKeyString();
	}

	/**
	 * Does nothing.
	 */
	public void moveToTransient()
	{
	}

	/**
	 * Does nothing.
	 */
	public void restoreFromTransient()
	{
	}

	// ********** General utility methods **********

	/**
	 * Compare a list of saved fields with those from a new save event.
	 */
	private boolean fieldsModified(List currentList, List newList)
	{
		// Lists compare element by element with nulls allowed, for example [a, null] and [a, null]
		// are equal, while [a, null] and [a, b] differ.
		if (currentList.size() != newList.size())
			return true;

		for (int i = 0; i < currentList.size(); i++)
		{
			Object currentField = currentList.get(i);
			Object newField = newList.get(i);

			if (currentField == null)
				if (newField != null)
					return true;
				else
					continue;

			if (newField == null)
				return true;

			if (!currentField.equals(newField))
				return true;
		}

		return false;
	}

	/**
	 * Get CollectionCopyright
	 */
	public String getCollectionCopyright()
	{
		return getTCI().getCopyrightStatement();
	}

	/**
	 * Set CollectionCopyright
	 */
	public boolean setCollectionCopyright(String collectionCopyright)
	{
	   	if (collectionCopyright == null || collectionCopyright.equals(getTCI().getCopyrightStatement()))
	    		return false;

		getTCI().setCopyrightStatement(collectionCopyright);
		copyrightModified = true;
		modified = true;
		return true;
	}

	/**
	 * Get collection URL
	 */
	public String getCollectionURL()
	{
		return (collectionURL != null ? collectionURL : tci.getLongDescriptionURL());
	}

	/**
	 * Set collection URL
	 */
	public boolean setCollectionURL(String collectionURL)
	{
		// Compares only with the locally set URL, so a value equal to the collection info's URL
		// still counts as a change the first time.
		if (collectionURL == null || collectionURL.equals(this.collectionURL))
			return false;

		this.collectionURL = collectionURL;
		collectionURLModified = true;
		modified = true;

		return true;
	}

	/**
	 * Get permision on personal collection for memebers of userGroup
	 */
	public boolean getPCUserGroupEditable()
	{
		int privs = getTCI().getPcUsrGrpMemberPrivs();

		// Editable means both the read and write bits are set; a value of 3 is editable, while 1
		// or 2 is not.
		return (privs & PC_PRIV_EDIT) == PC_PRIV_EDIT;
	}

	/**
	 * Set permision on personal collection for memebers of userGroup
	 */
	public boolean setPCUserGroupEditable(boolean canEdit)
	{
		int currentPrivs = getTCI().getPcUsrGrpMemberPrivs();

		// When the wanted state already holds, nothing is written or flagged; the return value is
		// always the requested state.
		if (canEdit == ((currentPrivs & PC_PRIV_EDIT) == PC_PRIV_EDIT))
			return canEdit;

		// Granting edit adds read and write to the present bits; revoking sets the privileges to
		// read only, which also clears any delete bit.
		getTCI().setPcUsrGrpMemberPrivs((canEdit ? currentPrivs | PC_PRIV_EDIT
												 : PC_PRIV_READ));
		pcUserGroupEditableModified = true;
		modified = true;

		return canEdit;
	}

	/**
	 *	Set whether non-PC members in the PC users' user group can read
	 *	the personal collection
	 */
	public boolean setUserGroupReadable(boolean canEdit)
	{
		// Only the read bit is changed; the other bits are kept, and the change is flagged even if
		// the bit was already in that state.
		int currentPrivs = getTCI().getPcUsrGrpMemberPrivs();

		if (canEdit)
			currentPrivs |= PC_PRIV_READ;
		else
			currentPrivs &= ~PC_PRIV_READ;

		getTCI().setPcUsrGrpMemberPrivs(currentPrivs);
		modified = true;
		pcUserGroupEditableModified = true;

		return canEdit;
	}

	/**
	 * Return whether non-PC members in the PC users' user group can read
	 * the personal collection
	 */
	public boolean getUserGroupReadable()
	{
		int privs = getTCI().getPcUsrGrpMemberPrivs();
		return (privs & PC_PRIV_READ) == PC_PRIV_READ;
	}

	/**
	 *	Set whether non-PC members in the PC users' user group can add, edit,
	 *	delete or rearrange items in the collection
	 */
	public boolean setUserGroupWritable(boolean canWrite)
	{
		// Only the write bit is changed, so write can be set without read, which
		// getPCUserGroupEditable will then report as not editable.
		int currentPrivs = getTCI().getPcUsrGrpMemberPrivs();

		if (canWrite)
			currentPrivs |= PC_PRIV_WRITE;
		else
			currentPrivs &= ~PC_PRIV_WRITE;

		getTCI().setPcUsrGrpMemberPrivs(currentPrivs);
		pcUserGroupEditableModified = true;
		modified = true;

		return canWrite;
	}

	/**
	 * Return whether non-PC members in the PC users' user group can add,
	 * edit, delete or rearrange items in the collection
	 */
	public boolean getUserGroupWritable()
	{
		int privs = getTCI().getPcUsrGrpMemberPrivs();
		return (privs & PC_PRIV_WRITE) == PC_PRIV_WRITE;
	}

	/**
	 * Set the whether the public group can read the collection
	 */
	public boolean setPCPublicReadable(boolean canEdit)
	{
		// Same bit handling as the user group setters, but applied to the privileges of
		// non-members.
		int currentPrivs = getTCI().getPcNonUsrGrpMemberPrivs();

		if (canEdit)
			currentPrivs |= PC_PRIV_READ;
		else
			currentPrivs &= ~PC_PRIV_READ;

		getTCI().setPcNonUsrGrpMemberPrivs(currentPrivs);
		modified = true;
		pcNonUserGroupEditableModified = true;

		return canEdit;
	}

	/**
	 * Get the whether the public group can read the collection
	 */
	public boolean getPCPublicReadable()
	{
		int privs = getTCI().getPcNonUsrGrpMemberPrivs();
		return (privs & PC_PRIV_READ) == PC_PRIV_READ;
	}

	/**
	 * Set permision on collection for non-members of userGroup
	 */
	public boolean setPCPublicWritable(boolean canWrite)
	{
		int currentPrivs = getTCI().getPcNonUsrGrpMemberPrivs();

		if (canWrite)
			currentPrivs |= PC_PRIV_WRITE;
		else
			currentPrivs &= ~PC_PRIV_WRITE;

		getTCI().setPcNonUsrGrpMemberPrivs(currentPrivs);
		pcNonUserGroupEditableModified = true;
		modified = true;

		return canWrite;
	}

	/**
	 * Get permision on collection for non-members of userGroup
	 */
	public boolean getPCPublicWritable()
	{
		int privs = getTCI().getPcNonUsrGrpMemberPrivs();
		return (privs & PC_PRIV_WRITE) == PC_PRIV_WRITE;
	}


	/**
	* Get CollectionType (Master, Virtual)
	*/
	public Integer getCollectionType()
	{
	  	return collectionType;
	}

	/**
	* Set CollectionType (Master, Virtual)
	*/
	public void setCollectionType(Integer collectionType)
	{
	    	this.collectionType = collectionType;
	}

	/**
	 * Get CollectionTheme
	 */
	public String getCollectionTheme()
	{
		return selectedTheme;
	}

	/**
	 * Set CollectionTheme
	 */
	public void setCollectionTheme(String selectedTheme)
	{
		// Always marks a theme change, even when the same theme or null is passed.
		modified = true;
		themeModified = true;
		this.selectedTheme = selectedTheme;
	}

	/**
	* Get Personal Collection
	*/
	public boolean isPersonalCollection()
	{
	  	return personalCollection;
	}

	/**
	* Set Personal Collection
	*/
	public void setPersonalCollection(boolean personalCollection)
	{
		this.personalCollection = personalCollection;
	}

	/**
	* Get Collection User Group Code Key
	*/
	public String getCollectionUserGroupCodeKey()
	{
	  	return collectionUserGroupCodeKey;
	}

	/**
	* Set Collection User Group Code Key
	*/
	public void setCollectionUserGroupCodeKey(String collectionUserGroupCodeKey)
	{
	    	this.collectionUserGroupCodeKey = collectionUserGroupCodeKey;
	}

	/**
	* Get Collection User Group Name
	*/
	public String getCollectionUserGroupName()
	{
		return collectionUserGroupName;
	}

	/**
	* Set Collection User Group Name
	*/
	public void setCollectionUserGroupName(String collectionUserGroupName)
	{
		this.collectionUserGroupName = collectionUserGroupName;
	}

	/**
	 * Set instance of collection template to use during building
	 */
	public void setTemplate(BaseTemplate baseTemplate, String template) throws InsightWizardException
	{
		//* apply the template and rebuild the field list
		this.setCollectionTemplate(baseTemplate);
		// A null template clears the name to "", which counts as a change only if a name was set
		// before.
		this.setFieldStandardTemplateName(baseTemplate == null ? "" : baseTemplate.getTemplateName());
		this.setFieldStandardTemplateDescription(baseTemplate == null ? "" : baseTemplate.getVersionInfo());
		// Clearing the field list makes the getFieldList call rebuild it from the new template.
		this.setFieldStandardTemplateFieldList(null);
		this.getFieldList();

		//* reset the thumbnails and sorts to the template's defaults (all null
		//* if the template was set to null).
		List defaultThumbs = new ArrayList();
		List defaultSorts = new ArrayList();

		// Four default slots are filled from the template's own thumbnail and sort fields, padded
		// with nulls; with no template all four slots are null, so the old selections are cleared.
		if (baseTemplate != null)
		{
			for (int i = 0; i < 4; i++)
			{
				List thumbnailOptions = Arrays.asList(baseTemplate.getThumbnailFields());
				List sortOptions = Arrays.asList(baseTemplate.getSortFields());

				if (i < thumbnailOptions.size())
				{
					BaseEntityField thumb = (BaseEntityField)thumbnailOptions.get(i);
					defaultThumbs.add((thumb != null ? thumb.getDisplayName() : null));
				}
				else
				{
					defaultThumbs.add(null);
				}

				if (i < sortOptions.size())
				{
					BaseEntityField sort = (BaseEntityField)sortOptions.get(i);
					defaultSorts.add((sort != null ? sort.getDisplayName() : null));
				}
				else
				{
					defaultSorts.add(null);
				}
			}
		}
		else
		{
			for (int i = 0; i < 4; i++)
			{
				defaultThumbs.add(null);
				defaultSorts.add(null);
			}
		}

		this.setThumbnailFields(defaultThumbs);
		this.setSortFields(defaultSorts);
	}

	/**
	 * Get a list of the field labels that are possible mappings for this field
	 * standard.
	 */
	public List getFieldList()
	{
		// The list is built lazily and kept; it is rebuilt only after being set back to null.
		if (this.getFieldStandardTemplateFieldList() == null)
		{
			List fieldElements = new ArrayList();

			if (getCollectionTemplate() != null)
			{
				try
				{
					try
					{
						List templateFields = getCollectionTemplate().getLinkedFieldList();
						for (Iterator it = templateFields.iterator(); it.hasNext(); )
						{
							BaseEntityField dataField = (BaseEntityField)it.next();
							IFieldProfile profile = dataField.getFieldProfile();

							// Each entry is the display name followed by the profile name in
							// brackets, or "(Custom)" when the field has no profile, for example
							// "Title (Custom)".
							StringBuffer sb = new StringBuffer(dataField.getDisplayName()).append(' ');
							if (profile == null)
								sb.append("(Custom)");
							else
								sb.append("(" + profile.getProfileName() + ")");

							fieldElements.add(sb.toString());
						}
					}
					catch (ClassCastException e)
					{
						throw new InsightWizardException(e);
					}
				}
				catch (InsightWizardException exc)
				{
					CoreUtilities.logException(exc);
				}
			}


			// Stored even when empty or partial, so a failed build is not tried again on later
			// calls.
			setFieldStandardTemplateFieldList(fieldElements);
		}

		return getFieldStandardTemplateFieldList();
	}

	/**
	 * The list of field names associated with the current template.
	 */
	public String[] getFieldNames()
	{
		// Returns the shared empty array when there is no template, and an array with trailing
		// nulls if a cast fails part way.
		String[] fieldArray = EMPTY_STRING_ARRAY;

		if (getCollectionTemplate() != null)
		{
			try
			{
				try
				{
					List templateFields = new ArrayList(getCollectionTemplate().getLinkedFields());
					fieldArray = new String[templateFields.size()];

					int index = 0;
					for (Iterator it = templateFields.iterator(); it.hasNext(); )
					{
						BaseEntityField dataField = (BaseEntityField)it.next();
						fieldArray[index] = dataField.getDisplayName();
						index++;
					}
				}
				catch (ClassCastException e)
				{
					throw new InsightWizardException(e);
				}
			}
			catch (InsightWizardException exc)
			{
				CoreUtilities.logException(exc);
			}
		}

		return fieldArray;
	}

	/**
	 * The list of searchable fields associated with the current template,
	 * sorted by display name.
	 */
	public BaseEntityField[] getSearchableFields()
	{
		BaseEntityField[] fieldArray = new BaseEntityField[0];

		if (getCollectionTemplate() != null)
		{
			try
			{
				try
				{
					List newList = new ArrayList();
					List templateFields = new ArrayList(getCollectionTemplate().getLinkedFields());

					int index = 0;
					for (Iterator it = templateFields.iterator(); it.hasNext(); )
					{
						BaseEntityField dataField = (BaseEntityField)it.next();
						// Only searchable fields are kept; the results are then ordered by display
						// name, which compares strings with case counting.
						if (dataField.isDataFieldSearchable())
							newList.add(dataField);
						index++;
					}

					//* re sort the data fields
					Collections.sort(newList, new Comparator()
							{
								public int compare(Object o1, Object o2)
								{
									return ((BaseEntityField)o1).getDisplayName().compareTo(((BaseEntityField)o2).getDisplayName());
								}
							});
						// If a cast fails, the empty array is returned, not a partial list.
						fieldArray = (BaseEntityField[])newList.toArray(fieldArray);
				}
				catch (ClassCastException e)
				{
					throw new InsightWizardException(e);
				}
			}
			catch (InsightWizardException exc)
			{
				CoreUtilities.logException(exc);
			}
		}

		return fieldArray;
	}

	/**
	 * The list of fields associated with the current template, sorted by
	 * display name.
	 */
	public BaseEntityField[] getFields()
	{
		BaseEntityField[] fieldArray = new BaseEntityField[0];

		if (getCollectionTemplate() != null)
		{
			try
			{
				try
				{
					List newList = new ArrayList();
					List templateFields = new ArrayList(getCollectionTemplate().getLinkedFields());

					int index = 0;
					for (Iterator it = templateFields.iterator(); it.hasNext(); )
					{
						BaseEntityField dataField = (BaseEntityField)it.next();
						newList.add(dataField);
						index++;
					}

					//* re sort the data fields
					Collections.sort(newList, new Comparator()
						{
							public int compare(Object o1, Object o2)
							{
								return ((BaseEntityField)o1).getDisplayName().compareTo(((BaseEntityField)o2).getDisplayName());
							}
						});
						fieldArray = (BaseEntityField[])newList.toArray(fieldArray);
				}
				catch (ClassCastException e)
				{
					throw new InsightWizardException(e);
				}
			}
			catch (InsightWizardException exc)
			{
				CoreUtilities.logException(exc);
			}
		}

		return fieldArray;
	}

	/**
	 * Get the list of mapping standards that have been specified for application
	 * to the virtual collection.  The mapping standards are listed in order of
	 * precendence.
	 */
	public List getMappingStandards()
	{
		return mappingStandards;
	}

	/**
	 * Set the mapping standards that should be used to map fields from the virtual
	 * collection's data field to master template level fields.
	 */
	public void setMappingStandards(List mappingStandards)
	{
		// Setting null marks a change only if a list was there before, and once set the flag stays
		// true until setPublished, even if the old list is restored.
		if (mappingStandards == null)
			mappingStandardsModified |= (this.mappingStandards != null);
		else if (!mappingStandards.equals(this.mappingStandards))
			mappingStandardsModified = true;

		// The overall modified flag is only ever raised here, never cleared.
		modified |= mappingStandardsModified;
		this.mappingStandards = mappingStandards;
	}

	/**
	 * Return the state of the mapping standards.
	 * @return True if the mapping standards were modified.
	 */
	public boolean isMappingStandardsModified()
	{
		return mappingStandardsModified;
	}

	/**
	 * Return the parent TrinityCollectionInfo for the collection if any.
	 */
	public TrinityCollectionInfo getCollectionParent()
	{
		return collectionParent;
	}

	/**
	 * Associate a parent TrinityCollectionInfo with the collection if any.
	 */
	public void setCollectionParent(TrinityCollectionInfo collectionParent)
	{
		this.collectionParent = collectionParent;
	}
}
