package com.talrabex.insight.core.catalog.iface;

import com.talrabex.insight.core.catalog.edit.CatalogEdit;
import com.talrabex.insight.core.catalog.edit.EntityFieldEdit;
import com.talrabex.insight.core.catalog.edit.EntityTypeEdit;
import com.talrabex.insight.core.catalog.utils.TemplateCompareException;
import com.talrabex.insight.core.util.CoreUtilities;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 *	This class is the basis for a &quot;Template&quot; in the Pro-Tools Meta-data Component model.
 *	<p/>
 *	Templates contain EntityTypes and EntityFields and maintain which of these elements are
 *	linked.  They also maintain a list of the unique elements that have been added at any
 *	time to this template.
 *	<p/>
 * 	@see BaseEntityType
 * 	@see BaseEntityField
 *	<p/>
 */
public abstract class BaseTemplate implements Serializable, ITemplate
{

	/**
	 * Constructor that sets the template ID and name.
	 *
	 * @param templateID the template ID.
	 * @param templateName the template name.
	 */
	protected BaseTemplate(int templateID, String templateName)
	{
		this.templateID = templateID;
		this.templateName = templateName;
	}


	/**
	 * Returns the templateID assigned to this Template
	 *
	 * @return the unique Template ID for this Template.
	 */
	public int getTemplateID()
	{
		return templateID;
	}


	public void setTemplateID(int id)
	{
		templateID = id;
	}

	/**
	 * Returns the templatename.
	 *
	 * @return the templatename.
	 */
	public String getTemplateName()
{
		return templateName;
	}


	public void setTemplateName(String templateName)
	{
		this.templateName = templateName;
	}


	public boolean isNewTemplate()
	{
		return isNewTemplate;
	}


	public void setNewTemplate(boolean isNewTemplate)
	{
		this.isNewTemplate = isNewTemplate;
	}




	public boolean isModified()
	{
		return isModified;
	}


	public void setModified(boolean isModified)
	{
		this.isModified = isModified;
	}


	public String getVersion()
	{
		return version;
	}


	public void setVersion(String templateVersion)
	{
		version = templateVersion;
	}


	public String getVersionInfo()
	{
		return (versionInfo == null ? "" : versionInfo);
	}


	public void setVersionInfo(String info)
	{
		versionInfo = info;
	}


	public String getDescriptionURL()
	{
		return (descriptionURL == null ? "" : descriptionURL);
	}


	public void setDescriptionURL(String url)
	{
		descriptionURL = url;
	}

	/**
	 * Returns the user creator of this Template.
	 *
	 * @return the user creator of this Template.
	 */
	public int getCreatorID()
	{
		return creatorID;
	}


	public void setCreatorID(int id)
	{
		creatorID = id;
	}


	/**
	 * Returns whether this Template is published or not.
	 *
	 * @return whether this Template is published or not.
	 */
	public boolean isPublished()
	{
		return isPublished;
	}


	public void setPublished(boolean publish)
	{
		isPublished = publish;
	}


  	/**
	 * Returns the date created of this Template.
	 *
	 * @return the date created of this Template.
	 */
	public java.util.Date getCreatedDate()
	{
		return createdDate;
	}


	public void setCreatedDate(Date createdDate)
	{
		this.createdDate = createdDate;
	}


  	/**
	 * Returns whether this Template is temporary.
	 *
	 * @return whether this Template is temporary.
	 */
	public boolean isTemporary()
	{
		// An ID of -1 marks a template not yet stored in the database.
		return (templateID == -1);
	}


	/**
	 * Set the template as a personal collection template.
	 *
	 * @param personal whether this template is a personal collection template.
	 */
	public void setPersonalCollectionTemplate(boolean personal)
	{
		isPersonalCollectionTemplate = personal;
	}


	/**
	 * Returns whether this template is a personal collection template.
	 *
	 * @return whether this template is a personal collection template.
	 */
	public boolean isPersonalCollectionTemplate()
	{
		return isPersonalCollectionTemplate;
	}


	/**
	 * Gets the primary EntityType for this Template.
	 * <p/>
	 * Returns &quot;null&quot; if nothing has been set.
	 *
	 * @return the primary EntityType for this Template, or &quot;null&quot;.
	 */
	public final BaseEntityType getPrimaryEntityType()
	{
		return entityType;
	}


	/**
	 *	Sets the primary entity type for this Template.
	 *	<p/>
	 * 	@return 0 on success, 2 if a primary entity type is already set, or 1 if the argument
	 *			is NULL, belongs to another Template, or is dependent.
	 */
	public final int setPrimaryEntityType(BaseEntityType type)
	{
		// Once a primary type is set it cannot be replaced, and 2 is returned before the argument
		// is even checked.
		if (entityType != null)
			return 2;
		if (type == null || type.template != this || type.isDependent())
			return 1;

		synchronized (TEMPLATE_STRUCTURE_LOCK)
		{
			entityType = type;
			// The primary type always counts as linked, because it is the root of the display
			// tree.
			linkedTypes.add(entityType);
		}

		return 0;
	}


	final Object getTemplateStructureLock()
	{
		return TEMPLATE_STRUCTURE_LOCK;
	}




	/**
	 *	Returns the set of all EntityTypes present in this Template, INCLUDING unused
	 *	EntityTypes.
	 */
	public final Set getTemplateTypes()
	{
		// The live set is returned, not a copy, so callers that change or iterate it should hold
		// the structure lock.
		synchronized (TEMPLATE_STRUCTURE_LOCK)
		{
			return templateTypes;
		}
	}


	/**
	 *	Returns the set of all EntityFields present in this Template, INCLUDING unused
	 *	EntityFields.
	 */
	public final Set getTemplateFields()
	{
		synchronized (TEMPLATE_STRUCTURE_LOCK)
		{
			return templateFields;
		}
	}


	/**
	 * Recalculates the display orders of all elements, starting at the primary entity type,
	 * if they are not up to date.
	 */
	public final void calculateDisplayOrders()
	{
		// This walks the tree from the primary type, which must already be set or a
		// NullPointerException results.
		if(!displayOrdersUpToDate)
		{
			entityType.calculateDisplayOrders(0);
			displayOrdersUpToDate = true;
		}
	}


	/**
	 *	Returns the set of all linked EntityTypes present in the Template.  This
	 *	does not include unused EntityTypes.
	 */
	public final Set getLinkedTypes()
	{
		synchronized (TEMPLATE_STRUCTURE_LOCK)
		{
			return linkedTypes;
		}
	}


	/**
	 *	Returns the set of all linked EntityFields present in the Template.  This
	 *	does not include unused EntityFields.
	 */
	public final Set getLinkedFields()
	{
		synchronized (TEMPLATE_STRUCTURE_LOCK)
		{
			return linkedFields;
		}
	}


	/**
	 * Returns an unmodifiable list of all the linked fields in this template, in the order
	 * of the entity type tree.
	 *
	 * @return a list of the linked fields.
	 */
	public List getLinkedFieldList()
	{
		synchronized (TEMPLATE_STRUCTURE_LOCK)
		{
			// Display orders are brought up to date first so the tree walk sees the current
			// element positions.
			if(!displayOrdersUpToDate)
				calculateDisplayOrders();

			List rc = new ArrayList();

			getLinkedFieldList(rc, entityType);

			return Collections.unmodifiableList(rc);
		}
	}




	public List getLinkedElementList()
	{
		synchronized (TEMPLATE_STRUCTURE_LOCK)
		{
			List rc = new ArrayList();

			getLinkedEntityList(rc, entityType);

			// The elements are sorted by display order; subtracting the two orders is safe because
			// display orders are small non-negative counts or -1.
			Collections.sort(rc, new Comparator()
			{
				public int compare(Object o1, Object o2)
				{
					BaseTemplateElement element1 = (BaseTemplateElement) o1;
					BaseTemplateElement element2 = (BaseTemplateElement) o2;

					return (element1.getDisplayOrder() - element2.getDisplayOrder());
				}


				public boolean equals(Object obj)
				{
					return (obj.hashCode() == hashCode());
				}
			});

			return Collections.unmodifiableList(rc);
		}
	}


	/**
	 * This is a depth-first walk that adds fields in tree order and descends into nested types
	 * without adding the types themselves.
	 */
	private void getLinkedFieldList(List rc, BaseEntityType type)
	{
		for (Iterator it = type.getElements().iterator(); it.hasNext(); )
		{
			BaseTemplateElement element = (BaseTemplateElement)it.next();
			if(element instanceof BaseEntityField)
			{
				rc.add(element);
			}
			else
				getLinkedFieldList(rc, (BaseEntityType)element);
		}
	}



	/**
	 * This is a depth-first walk that adds each type before its children, so the result holds both
	 * types and fields.
	 */
	private void getLinkedEntityList(List rc, BaseEntityType type)
	{
		for (Iterator it = type.getElements().iterator(); it.hasNext(); )
		{
			BaseTemplateElement element = (BaseTemplateElement)it.next();
			rc.add(element);

			if(element instanceof BaseEntityType)
			{
				getLinkedEntityList(rc, (BaseEntityType) element);
			}
		}
	}


	/**
	 *	Returns a new set of all linked EntityFields and EntityTypes present in the
	 *	Template.  This does not include unused ITemplateElement objects.
	 */
	public final Set getLinkedElements()
	{
		synchronized (TEMPLATE_STRUCTURE_LOCK)
		{
			// Create a new Set that unifies the linked type and fields
			Set rc = new HashSet(linkedTypes);
			rc.addAll(linkedFields);

			return rc;
		}
	}


	/**
	 *	Removes an EntityType or EntityField from the Template, unlinking it from its parent first.
	 *	<p/>
	 *	@param		element 	The element to remove from the Template
	 *	@return		Whether the element was removed.  This fails if the element is from another
	 *				kind of Template, or is the primary type or a type that still has children.
	 */
	public final boolean removeElement(BaseTemplateElement element)
	{
		// Elements belonging to another kind of template are rejected before the lock is taken.
		if (!element.template.getClass().equals(this.getClass()))
				return false;

		synchronized (TEMPLATE_STRUCTURE_LOCK)
		{
			// The primary type and any type that still has children cannot be removed, since that
			// would leave orphaned descendants in the tree.
			if(element instanceof BaseEntityType &&
				(((BaseEntityType)element).isPrimaryType() || ((BaseEntityType)element).getSize() > 0 ))
			{
				return false;
			}
			// Remove from model Set, or zero out array item.

			boolean linked = false;
			// An element with no parent was never linked, so it is only dropped from the
			// template-wide sets.
			if(element.parentType != null)
			{
					linked = true;
					element.parentType.removeElement(element);
			}

			if(element instanceof BaseEntityType)
			{
					if(linked)
						linkedTypes.remove(element);
					templateTypes.remove(element);
			}
			else if(element instanceof BaseEntityField)
			{
					if(linked)
					{
							linkedFields.remove(element);

							// A removed linked field is blanked out of any thumbnail or sort slot
							// it held, so those arrays never refer to a field outside the
							// template.
							if(thumbFields != null)
							{
								for(int i=0; i<thumbFields.length; i++)
								{
										if(thumbFields[i] != null && thumbFields[i].equals(element))
												thumbFields[i] = null;
								}
							}
							if(sortFields != null)
							{
								for(int i=0; i<sortFields.length; i++)
								{
										if(sortFields[i] != null && sortFields[i].equals(element))
												sortFields[i] = null;
								}
							}
					}
					templateFields.remove(element);
			}


		}
		return true;
	}


	/**
	 * The structure lock is transient and must be recreated when deserializing.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		// The lock is transient, so it is null after default deserialization and must be recreated
		// before any synchronized method runs.
		in.defaultReadObject();

		// Need to assign a value to the transient field for
		// synchronization purposes
		TEMPLATE_STRUCTURE_LOCK = new Object();
	}



	/**
	 * Returns a string representation of this template and its primary entity type.
	 *
	 * <p>
	 * @return the formatted string.
	 */
	public String toString()
	{
		StringBuffer rc = new StringBuffer("TEMPLATE ("+templateName+")");

		if ( entityType != null)
		{
			rc.append("\n" + entityType );
		}
		else
		{
			rc.append("\n*** NO ENTITY TYPES ***\n" );
		}

		rc.append("END TEMPLATE ("+templateName+")\n");

		return rc.toString();
	}

	/**
	 *	Returns a set of linked entityFields that can be chosen as thumbnail fields.
	 */
	public Set getThumbnailOptionEntityFields()
	{
		synchronized (TEMPLATE_STRUCTURE_LOCK)
		{
			Set rc = new HashSet();

			for (Iterator it = linkedFields.iterator(); it.hasNext(); )
			{
				BaseEntityField field = (BaseEntityField)it.next();

				if(field.isThumbnailOption())
					rc.add(field);
			}

			return rc;
		}
	}


	/**
	 *	Returns a set of entityFields that can be chosen for sort order.
	 */
	public Set getSortOptionEntityFields()
	{
		synchronized (TEMPLATE_STRUCTURE_LOCK)
		{
			Set rc = new HashSet();

			for (Iterator it = linkedFields.iterator(); it.hasNext(); )
			{
				BaseEntityField field = (BaseEntityField)it.next();

				if(field.isSortOption())
					rc.add(field);
			}

			return rc;
		}
	}




	public BaseEntityField getEntityFieldByName(String name)
	{
		for(Iterator it = templateFields.iterator(); it.hasNext(); )
		{
			BaseEntityField field = (BaseEntityField)it.next();
			if (field.getName().equals(name))
				return field;
		}
		return null;
	}


	public BaseEntityField getEntityFieldByDisplayName(String displayName)
	{
		for(Iterator it = templateFields.iterator(); it.hasNext(); )
		{
			BaseEntityField field = (BaseEntityField)it.next();
			if (field.getDisplayName().equals(displayName))
				return field;
		}
		return null;
	}


	public BaseEntityType getEntityTypeByName(String name)
	{
		for(Iterator it = templateTypes.iterator(); it.hasNext(); )
		{
			BaseEntityType type = (BaseEntityType)it.next();
			if (type.getName().equals(name))
				return type;
		}
		return null;
	}


	public BaseEntityType getEntityTypeByDisplayName(String displayName)
	{
		for(Iterator it = templateTypes.iterator(); it.hasNext(); )
		{
			BaseEntityType type = (BaseEntityType)it.next();
			if (type.getDisplayName().equals(displayName))
				return type;
		}
		return null;
	}

	public BaseEntityType getEntityTypeByID(int id)
	{
		for(Iterator it = templateTypes.iterator(); it.hasNext(); )
		{
			BaseEntityType type = (BaseEntityType)it.next();
			if (type.getID() == id)
				return type;
		}
		return null;
	}


	public BaseEntityField getLinkedEntityFieldByName(String name)
	{
		for(Iterator it = linkedFields.iterator(); it.hasNext(); )
		{
			BaseEntityField field = (BaseEntityField)it.next();
			if (field.getName().equals(name))
				return field;
		}
		return null;
	}

	public BaseEntityField getLinkedEntityFieldByDisplayName(String displayName)
	{
		for(Iterator it = linkedFields.iterator(); it.hasNext(); )
		{
			BaseEntityField field = (BaseEntityField)it.next();
			if (field.getDisplayName().equals(displayName))
				return field;
		}
		return null;
	}

	public BaseEntityField getEntityFieldByID(int id)
	{
		for(Iterator it = linkedFields.iterator(); it.hasNext(); )
		{
			BaseEntityField field = (BaseEntityField)it.next();
			if (field.getID() == id)
				return field;
		}
		return null;
	}

	public BaseEntityField[] getThumbnailFields()
	{
		synchronized (TEMPLATE_STRUCTURE_LOCK)
		{
			// A null array means the caller chose the defaults, which are recomputed on every call
			// from the current linked fields.
			if(thumbFields != null)
				return thumbFields;
			else
				return getDefaultFields(true);
		}
	}


	public BaseEntityField[] getSortFields()
	{
		synchronized (TEMPLATE_STRUCTURE_LOCK)
		{
			if(sortFields != null)
				return sortFields;
			else
				return getDefaultFields(false);
		}
	}


	private BaseEntityField[] getDefaultFields(boolean getThumbs)
	{
		Comparator comp = new Comparator()
		{
			public int compare(Object o1, Object o2)
			{
				return (((BaseEntityField) o1).getDisplayName().compareTo(((BaseEntityField) o2).getDisplayName()));
			}
		};
		// The TreeSet compares only display names, so linked fields sharing a display name
		// collapse to one, and any null display name throws.
		SortedSet fields = new TreeSet(comp); // display name alphanumeric sort of the available fields

		fields.addAll(linkedFields);

		// The default selection always has four slots; with fewer than four eligible fields the
		// remaining slots stay null.
		BaseEntityField rc[] = new BaseEntityField[4];

		int i = 0;
		// Fields are taken in ascending display-name order and the loop stops once all four slots
		// are filled.
		for(Iterator it = fields.iterator(); it.hasNext() && (i<rc.length); )
		{
			BaseEntityField field = (BaseEntityField)it.next();
			if ( (getThumbs && field.isThumbnailOption()) || ((!getThumbs) && field.isSortOption()))
				rc[i++] = field;
		}

		return rc;
	}

	public void setThumbnailFields(BaseEntityField fields[]) throws IllegalArgumentException
	{
		synchronized (TEMPLATE_STRUCTURE_LOCK)
		{
			//the user chose the default field assignment
			if(fields ==null)
			{
				thumbFields = null; //now getThumbnailFields will return defaults
				return;
			}

			// Exactly four entries are required; null entries are allowed and mean an empty slot.
			if(fields.length != 4)
			{
					throw new IllegalArgumentException("fields argument must be 4 elements long");
			}

			//need to compare it against the available fields
			for(int i=0; i<fields.length; i++)
			{
				if(fields[i] != null)
				{
					if(!fields[i].isThumbnailOption())
					{
						throw new IllegalArgumentException("fields["+i+"] not thumbnail option.");
					}
					else if(!linkedFields.contains(fields[i]))
					{
						throw new IllegalArgumentException("fields["+i+"] not a linked field in this template");
					}
				}
			}


			// The entries are copied into a fresh array, so later changes to the caller's array do
			// not affect the stored selection.
			thumbFields = new BaseEntityField[4];
			for(int i=0; i<fields.length; i++)
			{
				thumbFields[i] = fields[i];
			}
		}
	}


	public void setSortFields(BaseEntityField fields[]) throws IllegalArgumentException
	{
		synchronized (TEMPLATE_STRUCTURE_LOCK)
		{
			//the user chose the default field assignment
			if(fields ==null)
			{
				sortFields = null; //now getSortFields will return defaults
				return;
			}

			if(fields.length != 4)
			{
					throw new IllegalArgumentException("fields argument must be 4 elements long");
			}

			linkedFields.toArray();

			//need to compare it against the available fields
			for(int i=0; i<fields.length; i++)
			{
				if(fields[i] != null)
				{
					if(!fields[i].isSortOption())
					{
						throw new IllegalArgumentException("fields["+i+"] not sort option.");
					}
					else if(!linkedFields.contains(fields[i]))
					{
							throw new IllegalArgumentException("fields["+i+"] not a linked field in this template");
					}
				}
			}


			// The entries are copied into a fresh array, so later changes to the caller's array do
			// not affect the stored selection.
			sortFields = new BaseEntityField[4];
			for(int i=0; i<fields.length; i++)
			{
				sortFields[i] = fields[i];
			}

		}
	}

    public List getChangedValues(ITemplate source, boolean checkDO) throws TemplateCompareException
	{
		ITemplateEdit templateEdit;
		List retList = new ArrayList();

		// The source must be the same concrete class with the same template ID; otherwise element
		// IDs could not be matched between the two templates.
		if (source == null || (source.getClass().hashCode() != this.getClass().hashCode()) || source.getTemplateID() != this.getTemplateID())
			throw new TemplateCompareException("invalid source object");

		BaseTemplate sourceTemplate = (BaseTemplate) source;
		templateEdit = new CatalogEdit(ITemplateEdit.TEMPLATE_PROPERTY_CHANGE, sourceTemplate, this);

		// First add the master entity types
		BaseEntityType sourceEntity = sourceTemplate.getPrimaryEntityType();
		BaseEntityType targetEntity = entityType;
		EntityTypeEdit typeEdit = new EntityTypeEdit(ITemplateEdit.ENTITY_PROPERTY_CHANGE, sourceEntity, targetEntity);

		// Only the primary entity types are compared here, and both must be set or the calls on
		// them throw a NullPointerException.
		if (!CoreUtilities.isEqual(targetEntity.getName(), sourceEntity.getName()))
			typeEdit.addChange(ITemplateEdit.EDIT_NAME, targetEntity.getName());
		if (!CoreUtilities.isEqual(targetEntity.getDisplayName(), sourceEntity.getDisplayName()))
			typeEdit.addChange(ITemplateEdit.EDIT_DISPLAY_NAME, targetEntity.getDisplayName());
		if (targetEntity.getFieldGroupType() != sourceEntity.getFieldGroupType())
			typeEdit.addChange(IEntityTypeEdit.EDIT_FIELDGROUP_TYPE, targetEntity.getFieldGroupType());

		// An edit is added to the result only when at least one property change was recorded on
		// it.
		if (typeEdit.getPropertyChanges() != null)
			retList.add(typeEdit);
		if (!CoreUtilities.isEqual(templateName, sourceTemplate.templateName))
			templateEdit.addChange(1, templateName);
		if (!CoreUtilities.isEqual(version, sourceTemplate.version))
			templateEdit.addChange(ITemplateEdit.EDIT_VERSION, version);
		if (!CoreUtilities.isEqual(versionInfo, sourceTemplate.versionInfo))
			templateEdit.addChange(ITemplateEdit.EDIT_VERSION_INFO, versionInfo);
		if (!CoreUtilities.isEqual(descriptionURL, sourceTemplate.descriptionURL))
			templateEdit.addChange(ITemplateEdit.EDIT_DESCRIPTION_URL, descriptionURL);

		if (isPublished != sourceTemplate.isPublished)
			templateEdit.addChange(ITemplateEdit.EDIT_PUBLISHED, isPublished);
		if (isPersonalCollectionTemplate != sourceTemplate.isPersonalCollectionTemplate)
			templateEdit.addChange(ITemplateEdit.EDIT_IS_PCCOLLECTION, isPersonalCollectionTemplate);
		if (creatorID != sourceTemplate.creatorID)
			templateEdit.addChange(ITemplateEdit.EDIT_CREATORID, creatorID);
		if (templateEdit.getPropertyChanges() != null)
			retList.add(templateEdit);

		// returns the list based on display order
		List itemList = new ArrayList(getLinkedElementList());
		List oldItems = new ArrayList(sourceTemplate.getLinkedElementList());

		for (Iterator itemIter = itemList.iterator(); itemIter.hasNext(); )
		{
			BaseTemplateElement element = (BaseTemplateElement) itemIter.next();
			// An ID of -1 marks an element never stored in the catalog database, so it has no
			// counterpart in the source and is reported as new.
			if (element.getID() == -1)
			{
				// new element
				if (element instanceof BaseEntityField)
					templateEdit = new EntityFieldEdit(ITemplateEdit.FIELD_ADD, null, (BaseEntityField) element);
				else
					templateEdit = new EntityTypeEdit(ITemplateEdit.ENTITY_ADD, null, (BaseEntityType) element);
				retList.add(templateEdit);
			}
			else
			{
				BaseTemplateElement sourceElement = null;
				if (element instanceof BaseEntityField)
					sourceElement = sourceTemplate.getEntityFieldByID(element.getID());
				else
					sourceElement = sourceTemplate.getEntityTypeByID(element.getID());

				retList.addAll(element.getChangedValues(this, sourceTemplate, checkDO, sourceElement));
				// Each matched source element is removed here, so whatever is left in oldItems
				// after the loop exists only in the source and is reported as deleted.
				oldItems.remove(sourceElement);
			}
		}

		// elements left over only exist in the source and were deleted
		for (Iterator itemIter = oldItems.iterator(); itemIter.hasNext(); )
		{
			BaseTemplateElement element = (BaseTemplateElement) itemIter.next();

			if (element instanceof BaseEntityField)
				templateEdit = new EntityFieldEdit(ITemplateEdit.FIELD_DELETE, null, (BaseEntityField) element);
			else
				templateEdit = new EntityTypeEdit(ITemplateEdit.ENTITY_DELETE, null, (BaseEntityType) element);
			retList.add(templateEdit);
		}

		itemList.clear();
		oldItems.clear();

		return retList;
	}

	/**
	 * Fix reserved names if used in template fields
	 * template fields cannot use reservedFieldNames
	 * @return whether any field was renamed
	 */
	public boolean fixReservedFields()
	{
		// The suffix counter only advances on a successful rename, so renamed fields get _1, _2
		// and so on in the order of reservedFieldNames; for example, two reserved names in use
		// become name_1 and name_2.
		int i=1;
		for (String name : reservedFieldNames) 
		{
			BaseEntityField field = getEntityFieldByName(name);
			if (field!=null)
			{
				if (field.fixFieldName(name+"_"+i))
				{
					i++;					
				}
			}
		}
		// isModified is overwritten on every call, so it is cleared when no field was renamed,
		// even if it was set before.
		if (i>1)
		{
			isModified = true;
		}
		else 
		{
			isModified = false;
		}
		return isModified();
	}

	/** Field names the published records use themselves, so template fields may not take them. */
	public static final List<String> reservedFieldNames = Arrays.asList(new String[] {
		"id", "mediaCollectionId", "mediaType", "uri", "referenceMediaId", "simpleSearchField", "defaultDateField" });

	protected   int templateID;
	protected String templateName;
	protected String version      = null;
	protected String versionInfo  = null;
	protected String descriptionURL = null;
	protected int creatorID;
	protected boolean isPublished;
	protected boolean isPersonalCollectionTemplate;

	protected transient boolean isModified = false;

	/**
	 * The date that this template was created.
	 *
	 * @serial
	 */
	protected Date createdDate;

	private BaseEntityType entityType = null;
	boolean displayOrdersUpToDate = false;

	/**
	 * Every change to the type and field sets and to the primary type is guarded by this lock;
	 * elements reach it through getTemplateStructureLock.
	 */
	private transient Object TEMPLATE_STRUCTURE_LOCK = new Object();

	protected final Set templateTypes = new HashSet();
	protected final Set templateFields = new HashSet();

	protected final Set linkedTypes = new HashSet();
	protected final Set linkedFields = new HashSet();


	// store fields that will be displayed in thumbnails and default sort order
	protected BaseEntityField thumbFields[] = null;
	protected BaseEntityField sortFields[] = null;

	protected transient boolean isNewTemplate = false;
}
