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
 * This class is the abstract class for all templates contained within the
 * Insight Manager.
 *
 */


public abstract class BaseTemplate implements Serializable, ITemplate
{
	/** The ITemplate instance's ID. */
	protected int templateID;

	/** The ITemplate instance's name. */
	protected String templateName;

	/** The ITemplate instance's version. */
	protected String version = null;

	/** The ITemplate instance's version information. */
	protected String versionInfo = null;

	/** A valid url describing the ITemplate instance's description */
	protected String descriptionURL = null;

	/** The ID of the user who owns this ITemplate. */
	protected int creatorID;

	/** A boolean indicating whether or not the ITemplate is published. */
	protected boolean isPublished;

	/** A boolean indicating whether or not this instance is a personal collection template, or not. */
	protected boolean isPersonalCollectionTemplate;

	/**
	 * A boolean indicating whether or not this template has been modified since it
	 * was last saved.
	 */
	protected transient boolean isModified = false;

	/** The date this instance was created.  This could be null. */
	protected Date createdDate;

	/** The primary entity type of this instance (can be null). */
	private BaseEntityType entityType = null;

	/** whether or not the display orders are up to date. */
	boolean displayOrdersUpToDate = false;

	/** The lock for synchronizing access to the interactive structure of this ITemplate. */
	private transient Object TEMPLATE_STRUCTURE_LOCK = new Object();

	/** A set containing all of this ITemplate instance's ITemplateType's. */
	protected final Set templateTypes = new HashSet();

	/** A set containing all of this ITemplate instance's ITemplateField's. */
	protected final Set templateFields = new HashSet();

	/** The sets of this ITemplate instance's linked types and linked fields. */
	protected final Set linkedTypes = new HashSet();
	protected final Set linkedFields = new HashSet();

	/**
	 * Fields used for displaying the search results as thumbnails and if
	 * available sorted by user choice.
	 */
	protected BaseEntityField[] thumbFields = null;
	protected BaseEntityField[] sortFields = null;

	/**
	 * whether or not this ITemplate is a new ITemplate defined in this ITemplate
	 * editing session.
	 */
	protected transient boolean isNewTemplate = false;

	/**
	 * Creates a template with the given id and name.
	 * @param templateID This template's id.
	 * @param templateName This template's name.
	 */
	protected BaseTemplate(int templateID, String templateName){
		this.templateID = templateID;
		this.templateName = templateName;
	}

///////////
///////// METHODS DEFINED IN ITemplate INTERFACE
///////////

	/**
	 * Gets the id associated with this template.
	 * @return This template's id.
	 */
	public int getTemplateID(){ return templateID; }

	/**
	 * Sets the id associated with this template.
	 * @param id This template's id.
	 */
	public void setTemplateID(int id){ templateID = id; }

	/**
	 * Gets the name associated with this template.
	 * @return name This template's name.
	 */
	public String getTemplateName(){ return templateName; }

	/**
	 * Sets the name associated with this template.
	 * @param templateName This template's name.
	 */
	public void setTemplateName(String templateName){ this.templateName = templateName; }

	/**
	 * Determines whether or not this template is a new ITemplate defined in this
	 * session of the ITemplate editing code.
	 * @return true if this is a new template, or false if not.
	 */
	public boolean isNewTemplate(){ return isNewTemplate; }

	/**
	 * Sets whether or not this template is a new ITemplate defined in this
	 * session of the ITemplate editing code.
	 * @param isNewTemplate true if this is a new template, or false if not.
	 */
	public void setNewTemplate(boolean isNewTemplate){
		this.isNewTemplate = isNewTemplate;
	}

	/**
	 * Determines whether or not this template has been modified since it was last
	 * saved.
	 * @return true if this is a modifed template, or false if not.
	 */
	public boolean isModified(){ return isModified; }

	/**
	 * Sets whether or not this template has been modified since it was last saved.
	 * @param isModified true if this is a modifed template, or false if not.
	 */
	public void setModified(boolean isModified){ this.isModified = isModified; }

	/**
	 * Gets the version of this ITemplate.
	 * @return A String containing the version of this ITemplate.
	 */
	public String getVersion(){ return version; }

	/**
	 * Sets the version of this ITemplate.
	 * @param version A String containing the version of this ITemplate.
	 */
	public void setVersion(String version){ this.version = version; }

	/**
	 * Gets the version information for this ITemplate.
	 * @return A String containing any version information for this ITemplate.
	 */
	public String getVersionInfo(){ return (versionInfo==null) ? "" : versionInfo; }

	/**
	 * Sets the version information for this ITemplate.
	 * @param info A String containing any version information for this ITemplate.
	 */
	public void setVersionInfo(String info){ versionInfo = info; }

	/**
	 * Gets the url containing this ITemplate's descriptive information.
	 * @return A String containing this ITemplate's descriptive information url.
	 */
	public String getDescriptionURL(){ return (descriptionURL==null) ? "" : descriptionURL; }

	/**
	 * Sets the url containing this ITemplate's descriptive information.
	 * @param url A String containing this ITemplate's descriptive information url.
	 */
	public void setDescriptionURL(String url){ descriptionURL = url; }

	/**
	 * Gets the id of the template creator (owner) for this template.
	 * @return The template creator's id.
	 */
	public int getCreatorID(){ return creatorID; }

	/**
	 * Sets the id of the template creator (owner) for this template.
	 * @param id The template creator's id.
	 */
	public void setCreatorID(int id){ creatorID = id; }

	/**
	 * Gets the published state of this template.
	 * @return This template's published state.
	 */
	public boolean isPublished(){ return isPublished; }

	/**
	 * Sets the published state of this template.
	 * @param publish This template's published state.
	 */
	public void setPublished(boolean publish){ isPublished = publish; }

	/**
	 * Gets the created date for this template.
	 * @return This template's created date, can be null.
	 */
	public Date getCreatedDate(){ return createdDate; }

	/**
	 * Sets the created date for this template.
	 * @param createdDate This template's created date, can be null.
	 */
	public void setCreatedDate(Date createdDate){ this.createdDate = createdDate; }

	/**
	 * Determines whether or not this ITemplate instance is temporary or not.  A
	 * template is temporary when its ID is -1.
	 * @return Wether or not this ITemplate instance is temporary or not.
	 */
	public boolean isTemporary(){ return (templateID == -1); }

	/**
	 * Sets whether or not this ITemplate instance is a special personal collection template or not.
	 * This method doesn't actually cause this to occur, but is rather a hint to what personal collection
	 * templates look like.
	 * @param personal A boolean flag indicating if this template is special personal collection template.
	 */
	public void setPersonalCollectionTemplate(boolean personal){
		isPersonalCollectionTemplate = personal;
	}

	/**
	 * Gets whether or not this ITemplate instance is a special personal collection template or not.
	 * @return Wether or not this ITemplate instance is a special personal collection template or not.
	 */
	public boolean isPersonalCollectionTemplate(){ return isPersonalCollectionTemplate; }

	/**
	 * Gets the primary entity type for this ITemplate.  There can be only one
	 * primary entity type in a ITemplate.
	 * @return The primary entity type for this ITemplate, or null if there is none.
	 */
	public final BaseEntityType getPrimaryEntityType(){ return entityType; }

	/**
	 * Sets the primary entity type for this ITemplate.  There can be only one
	 * primary entity type in a ITemplate.  An entity type can be a primary entity type
	 * only if it is not a child (dependent) of another entity type, and if it
	 * belongs to the ITemplate this method is invoked upon.
	 * @param type A valid entity type, which isn't dependent upon another entity type for this template for it's
	 * existance, to set as the primary entity type for this entity type.
	 * @return 0 on success, 1 if type is not valid, or 2 if the primary entity type is already set.
	 */
	public final int setPrimaryEntityType(BaseEntityType type){
		if (entityType != null) return 2;
		else if ((type == null) || (type.template != this) || type.isDependent()) return 1;
		else{
			synchronized (getTemplateStructureLock()) {
				entityType = type;
				linkedTypes.add(entityType);
				return 0;
			}
		}
	}

	/**
	 * Gets this ITemplate's lock to be used to lock access to this ITemplate's
	 * interactive structure.
	 * @return An Object instance to lock object access of.
	 */
	final Object getTemplateStructureLock(){ return TEMPLATE_STRUCTURE_LOCK; }

	/**
	 * Gets a set containing all of this ITemplate instance's valid ITemplateType's.
	 * @return This ITemplate Instance's valid ITemplateType's.
	 */
	public final Set getTemplateTypes(){
		synchronized (getTemplateStructureLock()) {
			return templateTypes;
		}
	}

	/**
	 * Gets a set containing all of this ITemplate instance's valid ITemplateField's.
	 * @return This ITemplate Instance's valid ITemplateField's.
	 */
	public final Set getTemplateFields(){
		synchronized (getTemplateStructureLock()) {
			return templateFields;
		}
	}

	/**
	 * Calculates the display orders.  Normally this is only
	 * calculated when the list of fields is retrieved, but can
	 * be called directly as well.
	 */
	public final void calculateDisplayOrders(){
		if (!displayOrdersUpToDate) {
			// Throws NullPointerException when no primary entity type has been set; callers must
			// set one through setPrimaryEntityType first. The flag is only ever set to true here,
			// so a structural change has to reset it elsewhere or the cached display orders go
			// stale.
			entityType.calculateDisplayOrders(0);
			displayOrdersUpToDate = true;
		}
	}
	/**
	 * Gets a set containing all of this ITemplate instance's linked ITemplateType's.
	 * @return This ITemplate Instance's linked ITemplateType's.
	 */
	public final Set getLinkedTypes(){
		synchronized (getTemplateStructureLock()) {
			return linkedTypes;
		}
	}

	/**
	 * Gets a set containing all of this ITemplate instance's linked fields.
	 * @return This ITemplate Instance's linked fields.
	 */
	public final Set getLinkedFields(){
		synchronized (getTemplateStructureLock()) {
			return linkedFields;
		}
	}

	/**
	 * Gets a list containing all of the ITemplateField's for this ITemplate instance,
	 * in the order of the entity type hierarchy.
	 * @return This ITemplate Instance's ITemplateField's.
	 */
	public List getLinkedFieldList(){
		synchronized (getTemplateStructureLock()) {

			// update display orders.
			if (!displayOrdersUpToDate) calculateDisplayOrders();

			List rc = new ArrayList();
			// Fields are collected in element order per type, recursing into child types where
			// they appear, so the result follows the hierarchy rather than display order.
			getLinkedFieldList(rc, entityType);

			return Collections.unmodifiableList(rc);
		}
	}

	/**
	 * Gets a list containing all of the ITemplateField's and child entity types for this ITemplate instance,
	 * sorted by display order.
	 * @return This ITemplate Instance's ITemplateField's and child entity types.
	 */
	public List getLinkedElementList() {
		synchronized(getTemplateStructureLock()) {
			List rc = new ArrayList();
            // Walks the tree depth-first from the primary type, so types and fields nested under
            // child types are included; a null primary type throws NullPointerException from the
            // recursive walk.
            getLinkedEntityList(rc, entityType);
            Collections.sort(rc, new Comparator() {
            	public int compare(Object o1, Object o2) {
            		BaseTemplateElement element1 = (BaseTemplateElement) o1;
            		BaseTemplateElement element2 = (BaseTemplateElement) o2;

            		// Subtraction is safe while display orders stay small, as -1 or non-negative
            		// ints; values near Integer.MIN_VALUE or MAX_VALUE would overflow and invert
            		// the order. Each getDisplayOrder call also triggers calculateDisplayOrders,
            		// which is a no-op once the cache flag is true.
            		return element1.getDisplayOrder() - element2.getDisplayOrder();
            	}

            	public boolean equals(Object obj) {
            		return obj.hashCode() == this.hashCode();
            	}
            });

            return Collections.unmodifiableList(rc);
		}
	}

	// adds all of type's field's and it's subtype's field's to rc.
	private void getLinkedFieldList(List rc, BaseEntityType type) {
		Iterator it = type.getElements().iterator();
		BaseTemplateElement element;
		while (it.hasNext()) {
			if ((element=(BaseTemplateElement)it.next()) instanceof BaseEntityField) {
				rc.add(element);
			}

			else {
				// Every non-field element is cast to BaseEntityType; a third kind of element would
				// raise ClassCastException here.
				getLinkedFieldList(rc, (BaseEntityType)element);
			}
		}
	}

	// adds all of type's elements and it's subtype's elements to rc.
	private void getLinkedEntityList(List rc, BaseEntityType type) {
		Iterator it = type.getElements().iterator();
		BaseTemplateElement element;
		while(it.hasNext()) {
			rc.add(element = (BaseTemplateElement)it.next());
			if (element instanceof BaseEntityType) {
				getLinkedEntityList(rc, (BaseEntityType)element);
			}
		}
	}

	/**
	 * Gets a set containing all of this ITemplate instance's valid ITemplateElement's.
	 * @return This ITemplate Instance's valid ITemplateElement's.
	 */
	public final Set getLinkedElements(){
		synchronized (getTemplateStructureLock()) {
			Set rc = new HashSet(linkedTypes);
			rc.addAll(linkedFields);

			return rc;
		}
	}

	/**
	 * Removes an ITemplateElement from this ITemplate instance.  If element is
	 * not for this type of ITemplate, or is the primary entity type, or is an entity
	 * type that still has children, then this will return false.
	 * @param element The ITemplateElement to remove.
	 * @return True if element is removed or false if it could not be removed.
	 */
	public final boolean removeElement(BaseTemplateElement element){
		// Only the template's class is compared, not the instance, so an element of a different
		// template of the same class passes this check.
		if (!element.template.getClass().equals(getClass())) return false;
		else{
			synchronized (getTemplateStructureLock()) {
				// check to see if we can remove...
				if (element instanceof BaseEntityType) {
					// The primary type and any type that still holds children are kept, so removal
					// never orphans elements or leaves the template without its root.
					if (((BaseEntityType)element).isPrimaryType() || ((BaseEntityType)element).getSize() > 0)
						return false;
				}

                // remove ...
				boolean linked = false;
				// Only elements attached to a parent are in the linked sets, which is why linked
				// removal depends on parentType; unattached elements are dropped from the template
				// sets alone.
				if (element.parentType != null) {
					linked = true;
					element.parentType.removeElement(element);
				}
				if (element instanceof BaseEntityType) {
					if (linked) linkedTypes.remove(element);
					templateTypes.remove(element);
				}
				else // must be a field
					if (element instanceof BaseEntityField) {
						if (linked) {
							linkedFields.remove(element);
							// remove usage in thumbFields and sortFields.
							if (thumbFields != null) for (int i=0; i<thumbFields.length; i++) if (thumbFields[i] != null && thumbFields[i].equals(element)) thumbFields[i] = null;
							if (sortFields != null) for (int i=0; i<sortFields.length; i++) if (sortFields[i] != null && sortFields[i].equals(element)) sortFields[i] = null;
						}
						templateFields.remove(element);
					}
				// success.
				return true;
			}
		}
	}

	/**
	 * The lock is transient, so without recreating it here a deserialized template would have a
	 * null lock and every synchronized block would throw NullPointerException.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException{
		// deserialize object.
		in.defaultReadObject();

		// reinitialize non-final transient variables.
		TEMPLATE_STRUCTURE_LOCK = new Object();
	}

	/**
	 * Returns a multi-line String representation of this ITemplate object.
	 * @return A String representation of this ITemplate object.
	 */
	public String toString() {
		StringBuffer rc = new StringBuffer("TEMPLATE ("+templateName+")");

		// append entity hierarchy
		if (entityType != null) rc.append("\n"+entityType);
		else rc.append("\n*** NO ENTITY TYPES ***\n");
		rc.append("END TEMPLATE ("+templateName+")\n");

		return rc.toString();
	}

	/**
	 * Gets a Set of IEntityField's whose thumbnail option value is true.
	 * @return A set of all IEntityField's with a thumbnail option value of true.
	 */
	public Set getThumbnailOptionEntityFields(){
		Set rc;
		synchronized (getTemplateStructureLock()) {
			rc = new HashSet();
			for (Iterator iter=linkedFields.iterator(); iter.hasNext();) {
				BaseEntityField field = (BaseEntityField)iter.next();
				if (field.isThumbnailOption()) rc.add(field);
			}
		}

		return rc;
	}

	/**
	 * Gets a Set of IEntityField's whose sort option value is true.
	 * @return A set of all IEntityField's with a sort option value of true.
	 */
	public Set getSortOptionEntityFields(){
		Set rc;
		synchronized (getTemplateStructureLock()) {
			rc = new HashSet();
			for (Iterator iter=linkedFields.iterator(); iter.hasNext();) {
				BaseEntityField field = (BaseEntityField)iter.next();
				if (field.isSortOption()) rc.add(field);
			}
		}

		return rc;
	}

	/**
	 * Finds a field of this entity by name.  Nulls are legal values.
	 *
	 * @param name The name of the entity field to find, nulls ok.
	 * @return BaseEntityField, or null if field wasn't found.
	 */
	public BaseEntityField getEntityFieldByName(String name){
		for (Iterator iter=templateFields.iterator(); iter.hasNext();) {
			BaseEntityField field = (BaseEntityField) iter.next();
			// A null name is matched without error, since equals on the stored name returns false
			// for null; a field whose own name is null throws NullPointerException instead.
			if (field.getName().equals(name)) return field;
		}
		return null;
	}

	/**
	 * Finds a field of this entity by display name.  Nulls are legal values.
	 *
	 * @param displayName The display name of the entity field to find, nulls ok.
	 * @return BaseEntityField, or null if field wasn't found.
	 */
	public BaseEntityField getEntityFieldByDisplayName(String displayName) {
		for (Iterator iter=templateFields.iterator(); iter.hasNext();) {
			BaseEntityField field = (BaseEntityField) iter.next();
			if (field.getDisplayName().equals(displayName)) return field;
		}
		return null;
	}

	/**
	 * Finds the entity type of this entity by name.  Nulls are legal values.
	 *
	 * @param name The name of the entity type to find, nulls ok.
	 * @return BaseEntityType, or null if type wasn't found.
	 */
	public BaseEntityType getEntityTypeByName(String name){
		for (Iterator iter=templateTypes.iterator(); iter.hasNext();) {
			BaseEntityType type = (BaseEntityType)iter.next();
			if (type.getName().equals(name)) return type;
		}
		return null;
	}

	/**
	 * Finds the entity type of this entity by display name.  Nulls are legal values.
	 *
	 * @param displayName The display name of the entity type to find, nulls ok.
	 * @return BaseEntityType, or null if type wasn't found.
	 */
	public BaseEntityType getEntityTypeByDisplayName(String displayName){
		for (Iterator iter=templateTypes.iterator(); iter.hasNext();) {
			BaseEntityType type = (BaseEntityType)iter.next();
			if (type.getDisplayName().equals(displayName)) return type;
		}
		return null;
	}
	/**
	 * Finds the entity type of this entity by ID.
	 *
	 * @param id The ID of the entity type to find.
	 * @return BaseEntityType, or null if type wasn't found.
	 */
	public BaseEntityType getEntityTypeByID(int id){
		for (Iterator iter=templateTypes.iterator(); iter.hasNext();) {
			BaseEntityType type = (BaseEntityType)iter.next();
			if (type.getID()==id) return type;
		}
		return null;
	}
	/**
	 * Finds a linked field of this entity by name.
	 *
	 * @param name The name of the field to find.
	 * @return BaseEntityField, or null if field wasn't found.
	 */
	public BaseEntityField getLinkedEntityFieldByName(String name){
		for (Iterator iter=linkedFields.iterator(); iter.hasNext();) {
			BaseEntityField field = (BaseEntityField) iter.next();
			if (field.getName().equals(name)) return field;
		}
		return null;
	}

	/**
	 * Finds a linked field of this entity by display name.  Nulls are legal values.
	 *
	 * @param displayName The display name of the field to find.
	 * @return BaseEntityField, or null if field wasn't found.
	 */
	public BaseEntityField getLinkedEntityFieldByDisplayName(String displayName) {
		for (Iterator iter=linkedFields.iterator(); iter.hasNext();) {
			BaseEntityField field = (BaseEntityField) iter.next();
			if (field.getDisplayName().equals(displayName)) return field;
		}
		return null;
	}
	/**
	 * Finds the linked entity field of this entity by entity field ID.
	 *
	 * @param id The entity field ID of the field to find.
	 * @return BaseEntityField, or null if field wasn't found.
	 */
	public BaseEntityField getEntityFieldByID(int id){
		// Despite the general name, only linked fields are searched, so a field not attached to
		// any parent is not found by ID.
		Set s = linkedFields;
		for (Iterator iter=s.iterator(); iter.hasNext();) {
			BaseEntityField field = (BaseEntityField) iter.next();
			if (field.getID() == id) return field;
		}
		return null;
	}

	/**
	 * Returns the thumbnail fields set by setThumbnailFields(BaseEntityField[]),
	 * or, if none are set, up to four default thumbnail option fields ordered by
	 * display name.
	 */
	public BaseEntityField[] getThumbnailFields(){
		synchronized (getTemplateStructureLock()) {
			if (thumbFields != null) return thumbFields;
			else return getDefaultFields(true);
		}
	}

	/**
	 * Returns the sort fields set by setSortFields(BaseEntityField[]),
	 * or, if none are set, up to four default sort option fields ordered by
	 * display name.
	 */
	public BaseEntityField[] getSortFields(){
		synchronized (getTemplateStructureLock()) {
			if (sortFields != null) {
				return sortFields;
			} else {
				return getDefaultFields(false);
			}
		}
	}

	// returns default thumbnail of sort option fields.
	private BaseEntityField[] getDefaultFields(boolean getThumbs){
		// Fields with equal display names compare as 0, so the TreeSet keeps only one of them; a
		// duplicate display name can hide a thumbnail or sort option field from the defaults.
		Comparator comp = new Comparator(){
			public int compare(Object o1, Object o2){ return ((BaseEntityField)o1).getDisplayName().compareTo(((BaseEntityField)o2).getDisplayName()); }
		};
		SortedSet fields = new TreeSet(comp);
		fields.addAll(linkedFields);
		// Always four slots; when fewer than four options exist the tail stays null, e.g. two sort
		// options give [a, b, null, null].
		BaseEntityField rc[] = new BaseEntityField[4];
		int i=0;
		for (Iterator iter = fields.iterator(); iter.hasNext() && i < rc.length; ) {
			BaseEntityField field = (BaseEntityField)iter.next();
			// Binds as (getThumbs && thumb) || (!getThumbs && sort), selecting by whichever option
			// kind was requested.
			if (getThumbs && field.isThumbnailOption() || !getThumbs && field.isSortOption()) rc[i++] = field;
		}

		return rc;
	}

	/**
	 * Set the fields used for displaying the thumbnails on the search results page.
	 * The array must be 4 elements long; null entries are allowed.  Passing null
	 * clears the fields so the defaults are used.
	 */
	public void setThumbnailFields(BaseEntityField[] fields) throws IllegalArgumentException{
		synchronized (getTemplateStructureLock()) {
			if (fields == null) {
				thumbFields = null;
				return;
			}
			// The length of four matches the fixed-size default array and the slot-nulling in
			// removeElement.
			if (fields.length != 4) throw new IllegalArgumentException("fields argument must be 4 elements long");
			else{
				// verify which fields are valid thumbnail options.
				for (int i=0; i<fields.length; i++) if (fields[i] != null){
					if (!fields[i].isThumbnailOption()) throw new IllegalArgumentException("fields["+i+"] not thumbnail option.");
					else if (!linkedFields.contains(fields[i])) throw new IllegalArgumentException("fields["+i+"] not a linked field in this template");
				}
				// find corrisponding fields
				thumbFields = new BaseEntityField[4];
				for (int i=0; i<fields.length; i++)
					thumbFields[i] = fields[i];
			}
		}
	}

	/**
	 * Set the fields used for sorting the thumbnails on the search results page.
	 * The array must be 4 elements long; null entries are allowed.  Passing null
	 * clears the fields so the defaults are used.
	 */
	public void setSortFields(BaseEntityField[] fields) throws IllegalArgumentException{
		synchronized (getTemplateStructureLock()) {
			if (fields == null) {
				sortFields = null;
				return;
			}
			if (fields.length != 4) throw new IllegalArgumentException("fields argument must be 4 elements long");
			else{
				// verify which fields are valid sort options.
				linkedFields.toArray();
				for (int i=0; i<fields.length; i++) if (fields[i] != null){
					if (!fields[i].isSortOption()) throw new IllegalArgumentException("fields["+i+"] not sort option.");
					else if (!linkedFields.contains(fields[i])) throw new IllegalArgumentException("fields["+i+"] not a linked field in this template");
				}
				// find corrisponding fields
				sortFields = new BaseEntityField[4];
				for (int i=0; i<fields.length; i++)
					sortFields[i] = fields[i];
			}
		}
	}

	/**
	 * Returns a List of ITemplateEdit's detailing what fields or types have changed in and what
	 * their new values are. A ITemplateEdit could specify a deletion occured if it was
	 * in the source object, but not in this object.
	 *
	 * @param source An instance of this ITemplate to compare this object with.
	 * @param checkDO Passed on to each element's comparison.
	 * @return A List of ITemplateEdit's defining the property changes between objects.
	 * @throws TemplateCompareException if source is an invalid ITemplate.
	 */
	public List getChangedValues(ITemplate source, boolean checkDO) throws TemplateCompareException {
		List retList = new ArrayList();
		// Classes are compared by the hash code of their Class objects, and IDs must match, so
		// only a copy of this same template can be diffed.
		if ((source == null) || !(source.getClass().hashCode() == this.getClass().hashCode()) || (source.getTemplateID() != this.getTemplateID()))
			throw new TemplateCompareException("invalid source object");
		else{
			BaseTemplate sourceTemplate = (BaseTemplate)source;
			// The numeric codes passed to the edit classes and to addChange are interpreted by
			// those edit classes, so they must stay in step with them.
			ITemplateEdit templateEdit = new CatalogEdit(ITemplateEdit.TEMPLATE_PROPERTY_CHANGE, sourceTemplate, this);
			// get entity type changes.
			BaseEntityType sourceEntity = sourceTemplate.getPrimaryEntityType();
			BaseEntityType targetEntity = this.entityType;
			EntityTypeEdit typeEdit = new EntityTypeEdit(ITemplateEdit.ENTITY_PROPERTY_CHANGE, sourceEntity, targetEntity);
			// Both templates must have a primary entity type here, otherwise this throws
			// NullPointerException.
			if (!CoreUtilities.isEqual(targetEntity.getName(), sourceEntity.getName())) {
				typeEdit.addChange(ITemplateEdit.EDIT_NAME, targetEntity.getName());
			}
			if (!CoreUtilities.isEqual(targetEntity.getDisplayName(), sourceEntity.getDisplayName())) {
				typeEdit.addChange(ITemplateEdit.EDIT_DISPLAY_NAME, targetEntity.getDisplayName());
			}
			if (targetEntity.getFieldGroupType() != sourceEntity.getFieldGroupType()) {
				typeEdit.addChange(IEntityTypeEdit.EDIT_FIELDGROUP_TYPE, targetEntity.getFieldGroupType());
			}

			// An edit joins the result only when it recorded at least one change, judged by a
			// non-null property-change list.
			if (typeEdit.getPropertyChanges() != null) retList.add(typeEdit);

		// get template changes.
			if (!CoreUtilities.isEqual(this.templateName, sourceTemplate.templateName)) {
				templateEdit.addChange(1, this.templateName);
			}
			if (!CoreUtilities.isEqual(this.version, sourceTemplate.version)) {
				templateEdit.addChange(3, this.version);
			}
			if (!CoreUtilities.isEqual(this.versionInfo, sourceTemplate.versionInfo)) {
				templateEdit.addChange(4, this.versionInfo);
			}
			if (!CoreUtilities.isEqual(this.descriptionURL, sourceTemplate.descriptionURL)) {
				templateEdit.addChange(8, this.descriptionURL);
			}
			if (this.isPublished != sourceTemplate.isPublished) {
				templateEdit.addChange(5, this.isPublished);
			}
			if (this.isPersonalCollectionTemplate != sourceTemplate.isPersonalCollectionTemplate) {
				templateEdit.addChange(6, this.isPersonalCollectionTemplate);
			}
			if (this.creatorID != sourceTemplate.creatorID) {
				templateEdit.addChange(7, this.creatorID);
			}
			if (templateEdit.getPropertyChanges() != null) retList.add(templateEdit);

			// check type/field changes.
			List itemList = new ArrayList(this.getLinkedElementList());
			List oldItems = new ArrayList(sourceTemplate.getLinkedElementList());
			BaseTemplateElement element;
			Iterator itemIter;

			// Check equals so changes are found in element.getChangedValues().
			for (itemIter = itemList.iterator(); itemIter.hasNext(); ) {
				element = (BaseTemplateElement)itemIter.next();

				// added item...
				if (element.getID() == -1) {
					if (element instanceof BaseEntityField)
						templateEdit = new EntityFieldEdit(
								4, null,
								(BaseEntityField)element);
					else {
						templateEdit = new EntityTypeEdit(
								3, null,
								(BaseEntityType)element);
					}
					retList.add(templateEdit);
				}

				else {
					// changed item...
					BaseTemplateElement sourceElement = null;
					if (element instanceof BaseEntityField) sourceElement = sourceTemplate.getEntityFieldByID(element.getID());
					else sourceElement = sourceTemplate.getEntityTypeByID(element.getID());
					retList.addAll(element.getChangedValues(this, sourceTemplate, checkDO, sourceElement));
					// Removing the matched source element leaves only the deleted ones in
					// oldItems; the removal uses element equality, which is by class and name, so
					// a rename still matches on the source object itself.
					oldItems.remove(sourceElement);
				}
			}
			// any fields/types left in oldItems have been deleted..
			for (itemIter = oldItems.iterator(); itemIter.hasNext(); ) {
				element = (BaseTemplateElement)itemIter.next();
				if (element instanceof BaseEntityField)
					templateEdit = new EntityFieldEdit(
							1, null,
							(BaseEntityField)element);
				else {
					templateEdit = new EntityTypeEdit(
							2, null,
							(BaseEntityType)element);
				}
				retList.add(templateEdit);
			}
			itemList.clear();
			oldItems.clear();
			return retList;
		}
	}
}
