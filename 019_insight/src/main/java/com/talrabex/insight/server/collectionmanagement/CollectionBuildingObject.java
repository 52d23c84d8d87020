/*
 * Holds the editable state from which a catalog collection is assembled. It wraps a
 * TrinityCollectionInfo that most setters write through to, and adds a chosen field standard
 * template, slot lists of thumbnail and sort field names, and personal-collection settings. Each
 * change-detecting setter acts only on a non-null value that differs from the current one; it then
 * raises the general modified flag and a per-area flag and returns true. A writer reads those
 * flags and calls setPublished to clear them. setTemplate resets the template, its cached field
 * list and the slots in one pass, and three methods derive display data from the template's linked
 * fields.
 */
package com.talrabex.insight.server.collectionmanagement;

import com.talrabex.insight.core.catalog.iface.BaseEntityField;
import com.talrabex.insight.core.catalog.iface.BaseTemplate;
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
 *	Used to store all information necessary to assemble a catalog. Ultimately,
 * 	a trinity collection is assembled from an instance of this object.
 */
public class CollectionBuildingObject implements Serializable, CollectionKey, CollectionBuildingObjectWriter {

	static final long serialVersionUID = 2144858639492655192L;

	/**
	 * Collection kind codes. New objects start as MASTER_TYPE, and setCollectionType stores any
	 * Integer without checking it against these.
	 */
	public static final Integer NULL_TYPE   = new Integer(0);
	public static final Integer MASTER_TYPE = new Integer(1);
	public static final Integer VIRTUAL_TYPE = new Integer(2);

	public static final String[] EMPTY_STRING_ARRAY	= new String[0];
	public static final String DEFAULT_LANGUAGE_CODE = "en";
	public static final String DEFAULT_COUNTRY_CODE	= "US";

	// bit-wise permissions
	public static final int PC_PRIV_READ	= 1;
	/**
	 * PC_PRIV_EDIT is the mask 3 (read 1 | write 2). getPCUserGroupEditable needs both bits, so a
	 * privilege value of 1 or 2 alone reads as not editable, while 7, which adds delete, reads as
	 * editable.
	 */
	public static final int PC_PRIV_WRITE	= 2;
	public static final int PC_PRIV_DELETE	= 4;
	public static final int PC_PRIV_EDIT	= PC_PRIV_READ | PC_PRIV_WRITE;

	/**
	 * Most getters and setters go through this object, so it must be set before they are called;
	 * the no-argument constructor leaves it null until setTCI.
	 */
	private TrinityCollectionInfo tci			= null;			// master object that describes the collection
	/**
	 * Set by every change-detecting setter and cleared only by setPublished; the flags below
	 * record which area changed.
	 */
	private boolean	modified					= false;
	private boolean collectionNameModified		= false;
	private boolean fieldStandardModified		= false;
	private boolean themeModified				= false;
	private boolean collectionDescriptionModified= false;
	private boolean copyrightModified			= false;
	private boolean collectionURLModified		= false;
	private boolean pcUserGroupEditableModified	= false;

	private String fieldStandardTemplateName		= null;
	private String fieldStandardTemplateDescription	= null;
	protected BaseTemplate collectionTemplate		= null;

	/**
	 * Cache of display strings built by getFieldList; null means the next getFieldList call
	 * rebuilds it from the collection template.
	 */
	private List fieldStandardTemplateFieldList	= new ArrayList();
	/**
	 * Field display names by slot, with null marking an unused slot; setThumbnailFields and
	 * setSortFields accept only lists of exactly four.
	 */
	private List thumbnailFields				= new ArrayList();
	private List sortFields						= new ArrayList();

	// Personal Collection properties
	private String originalCollectionName		= null;
	private EntityType pcEntityType				= null;
	private String shortDescription				= null;
	/**
	 * Local override for the URL. getCollectionURL falls back to the collection info's long
	 * description URL while this is null, and setCollectionURL writes only here, not to the
	 * collection info.
	 */
	private String collectionURL				= null;
	private boolean personalCollection 			= false;
	private String collectionUserGroupName 		= null;
	private String collectionUserGroupCodeKey	= null;
	private String selectedTheme				= null;
	private Integer collectionType				= MASTER_TYPE;

	public CollectionBuildingObject() {
	}

	/**
	 * Copies the mapped field names into the thumbnail and sort slots in mapping order, storing
	 * null for any mapping whose fieldID is -1. When dataFieldMappings is null, four null slots
	 * are made for each list instead, and sortFieldMappings is not read.
	 */
	public CollectionBuildingObject(TrinityCollectionInfo aTCI, String aFieldStdName) {
		tci							= aTCI;
		fieldStandardTemplateName	= aFieldStdName;

		// make lists with empty entries if none passed in.
		if (aTCI.dataFieldMappings == null) {
			// make some default null entries for thumbnail fields and set null.
			for (int i = 0; i < 4; i++) {
				thumbnailFields.add(null);
				sortFields.add(null);
			}
		}
		else {
			for (Iterator iter = aTCI.dataFieldMappings.iterator(); iter.hasNext();) {
				FieldMapping fm = (FieldMapping)iter.next();
				if (fm.fieldID == -1) {
					thumbnailFields.add(null);
				}
				else {
					thumbnailFields.add(fm.getFieldName());
				}
			}
			for (Iterator iter = aTCI.sortFieldMappings.iterator(); iter.hasNext();) {
				FieldMapping fm = (FieldMapping)iter.next();
				if (fm.fieldID == -1)
					sortFields.add(null);
				else
					sortFields.add(fm.getFieldName());
			}
		}
	}


	/**
	 * Used for implementation of CollectionBuildingObjectWriter interface.
	 */
	public void writeCollectionBuildingObject(Object[] args) throws CollectionBuildingIOException {
	}


	/**
	 * A collection counts as temporary until the collection info has a unique collection ID.
	 */
	public boolean isTemporary() {
		return tci.getUniqueCollectionID() == null;
	}

	// used by client
	public boolean isModified() {
		return modified;
	}

	// used in client
	public boolean isCollectionNameModified() {
		return collectionNameModified;
	}

	public boolean isThemeModified() {
		return themeModified;
	}

	public boolean isCopyrightModified() {
		return copyrightModified;
	}

	public boolean isCollectionURLModified() {
		return collectionURLModified;
	}
	// end of client-only code

	// used by writer
	public boolean isFieldStandardModified() {
		return fieldStandardModified;
	}

	// used by writer
	public boolean isCollectionDescriptionModified() {
		return collectionDescriptionModified;
	}

	/**
	 * Reports whether the user group editable setting changed since the last setPublished, not the
	 * setting itself, which getPCUserGroupEditable returns.
	 */
	public boolean isPCUserGroupEditableEnabled() {
		return pcUserGroupEditableModified;
	}

	// allows writer to reset to false in order to write only once after entity save
	public void setPublished() {
		// Only the flags are cleared; the values and originalCollectionName stay as they are.
		modified						= false;
		collectionNameModified			= false;
		fieldStandardModified			= false;
		themeModified					= false;
		collectionDescriptionModified	= false;
		collectionURLModified			= false;
		copyrightModified				= false;
		pcUserGroupEditableModified		= false;
	}

	public TrinityCollectionInfo getTCI() {
		return tci;
	}

	public void setTCI(TrinityCollectionInfo aTCI) {
		tci = aTCI;
	}

	public Integer getUniqueCollectionID() {
		return tci.getUniqueCollectionID();
	}

	public void setUniqueCollectionID(Integer anID) {
		tci.setUniqueCollectionID(anID);
	}

	/**
	 * Never returns null: a missing name comes back as an empty string.
	 */
	public String getCollectionName() {
		String name = tci.getCollectionName();
		return (name == null) ? "" : name;
	}

	/**
	 * On the first change since setPublished, the name held before is saved in
	 * originalCollectionName and the field standard is also marked modified; later renames keep
	 * that first saved name. For example, renaming A to B and then to C leaves
	 * originalCollectionName as A.
	 */
	public boolean setCollectionName(String aName) {
		if (aName != null && !aName.equals(tci.getCollectionName())) {
			if (!collectionNameModified) {
				collectionNameModified = true;
				// See CollectionBuildingResourceIO.writeCollectionNames() before even looking
				// at this code.
				originalCollectionName = tci.getCollectionName();
				fieldStandardModified = true;
			}
			tci.setCollectionName(aName);
			modified = true;
			return true;
		}
		else
			return false;
	}

	public String getInstitutionID() {
		return tci.getInstitutionID();
	}

	public boolean setInstitutionID(String anInstitutionID) {
		if (anInstitutionID != null && !anInstitutionID.equals(tci.getInstitutionID())) {
			tci.setInstitutionID(anInstitutionID);
			modified = true;
			return true;
		}
		else
			return false;
	}

	public String getCollectionID() {
		String id = tci.getCollectionID();
		return (id == null) ? "" : id;
	}

	/**
	 * Only positive IDs are accepted. The int is compared and stored as its decimal string, so 42
	 * becomes "42", and 0 or a negative value returns false with no change.
	 */
	public boolean setCollectionID(int anID) {
		if (anID > 0 && !new Integer(anID).toString().equals(tci.getCollectionID())) {
			tci.setCollectionID(new Integer(anID).toString());
			modified = true;
			return true;
		}
		else
			return false;
	}

	// virtual id generated by insight for accessing catalog
	public String getVCID() {
		return tci.getVCID();
	}

	// virtual id generated by insight for accessing catalog
	public boolean setVCID(String aVCID) {
		if (aVCID != null && !aVCID.equals(tci.getVCID())) {
			tci.setVCID(aVCID);
			modified = true;
			return true;
		}
		else
			return false;
	}

	public String getFieldStandardTemplateName() {
		return (fieldStandardTemplateName == null) ? "" : fieldStandardTemplateName;
	}

	/**
	 * A template name change marks both the general and the field standard flags.
	 */
	public boolean setFieldStandardTemplateName(String aName) {
		if (aName != null && !aName.equals(fieldStandardTemplateName)) {
			fieldStandardTemplateName	= aName;
			modified					= true;
			fieldStandardModified		= true;
			return true;
		}
		else
			return false;
	}

	public String getFieldStandardTemplateDescription() {
		return (fieldStandardTemplateDescription == null) ? "" : fieldStandardTemplateDescription;
	}

	/**
	 * Unlike the other setters, this always marks the object modified, even for a null or
	 * unchanged description, and sets no specific flag.
	 */
	public void setFieldStandardTemplateDescription(String aDesc) {
		modified						= true;
		fieldStandardTemplateDescription= aDesc;
	}

	public List getFieldStandardTemplateFieldList() {
		return fieldStandardTemplateFieldList;
	}

	/**
	 * Passing null drops the cache so the next getFieldList call rebuilds it from the collection
	 * template.
	 */
	public void setFieldStandardTemplateFieldList(List aList) {
		fieldStandardTemplateFieldList	= aList;
	}

	public List getThumbnailFields() {
		return thumbnailFields;
	}

	/**
	 * Rejects null or any list whose size is not four. The list is kept by reference, and only
	 * when fieldsModified finds a difference; it then sets both the general and field standard
	 * flags.
	 */
	public boolean setThumbnailFields(List thumbFieldList) {
		if (thumbFieldList == null || thumbFieldList.size() != 4)
			return false;
			
		if (fieldsModified(thumbnailFields, thumbFieldList)) {
			thumbnailFields = thumbFieldList;
			modified		= true;
			fieldStandardModified = true;
			return true;
		}	
		else
			return false;
	}

	public List getSortFields() {
		return sortFields;
	}

	/**
	 * Same rules as setThumbnailFields: exactly four slots, kept by reference only when a slot
	 * differs.
	 */
	public boolean setSortFields(List aList) {
		if (aList == null || aList.size() != 4)
			return false;

		if (fieldsModified(sortFields, aList)) {
			sortFields			= aList;
			modified			= true;
			fieldStandardModified	= true;
			return true;
		}
		else
			return false;
	}

	public BaseTemplate getCollectionTemplate() {
		return collectionTemplate;
	}

	public void setCollectionTemplate(BaseTemplate aTemplate) {
		collectionTemplate = aTemplate;
	}

	// falls back to the collection info's short description until one is set here
	public String getDescription() {
		// Returns the local description once one is set, otherwise the collection info's short
		// description.
		return shortDescription != null ? shortDescription : tci.getShortDescription();
	}

	/**
	 * Compares against getDescription, so the fallback value counts as the current one. A change
	 * is stored both locally and in the collection info.
	 */
	public boolean setDescription(String aDescription) {
		if (aDescription != null && !aDescription.equals(getDescription())) {

			shortDescription = aDescription;
			tci.setShortDescription(aDescription);
			modified = true;
			collectionDescriptionModified = true;
			return true;

		}
		return false;
	}

	public EntityType getEntityType() {
		return pcEntityType;
	}

	public void setEntityType(EntityType aType) {
		pcEntityType = aType;
	}

	public String toKeyString() {
		return tci.toKeyString();
	}


	public void moveToTransient() {
	}

	public void restoreFromTransient() {
	}


	/**
	 * Lists count as unchanged only when they are the same size and each slot is null in both or
	 * equal by equals. Example: old [a, null] against new [a, null] gives false; against [null, a]
	 * it gives true at index 0.
	 */
	private boolean fieldsModified(List oldList, List newList) {
		if (oldList.size() != newList.size())
			return true;

		for (int i = 0; i < oldList.size(); i++) {
			Object oldItem = oldList.get(i);
			Object newItem	= newList.get(i);
			if (oldItem == null) {
				if (newItem != null)
					return true;
			} 
			else {
				if (newItem == null)
					return true;
				else if (!oldItem.equals(newItem))
					return true;
			}
		}

		return false;
	}

	public String getCollectionCopyright(){
		return getTCI().getCopyrightStatement();
	}

	public boolean setCollectionCopyright(String copyright) {
		if (copyright != null && !copyright.equals(getTCI().getCopyrightStatement())) {
			getTCI().setCopyrightStatement(copyright);
			copyrightModified = true;
			modified = true;
			return true;
		}
		return false;
	}

	public String getCollectionURL() {
		return collectionURL != null ? collectionURL : tci.getLongDescriptionURL();
	}

	public boolean setCollectionURL(String collectionURL) {
		if (collectionURL != null && !collectionURL.equals(this.collectionURL)) {
			this.collectionURL = collectionURL;
			collectionURLModified = true;
			modified = true;
			return true;
		}
		return false;
	}

	public boolean getPCUserGroupEditable() {
		return (getTCI().getPcUsrGrpMemberPrivs() & PC_PRIV_EDIT) == PC_PRIV_EDIT;
	}

	/**
	 * When the requested setting differs from what the current privileges show, the whole
	 * privilege value is replaced by 3 (edit) or 1 (read only), so any other bit such as delete is
	 * dropped, and true is returned.
	 */
	public boolean setPCUserGroupEditable(boolean pcUserGroupEditable) {
		if (pcUserGroupEditable != ((getTCI().getPcUsrGrpMemberPrivs() & PC_PRIV_EDIT) == PC_PRIV_EDIT)){
			// only specify the privs if they have changed
			int privs = pcUserGroupEditable ? CollectionBuildingObject.PC_PRIV_EDIT : CollectionBuildingObject.PC_PRIV_READ;
			getTCI().setPcUsrGrpMemberPrivs(privs);
			pcUserGroupEditableModified = true;
			modified = true;
			return true;
		}
		return pcUserGroupEditable;
	}


	public Integer getCollectionType() {
		return collectionType;
	}

	public void setCollectionType(Integer collectionType) {
		this.collectionType = collectionType;
	}

	public String getCollectionTheme() {
		return selectedTheme;
	}

	/**
	 * Always marks the theme as modified, even when the same name or null is passed.
	 */
	public void setCollectionTheme(String templateName) {
		modified = true;
		themeModified = true;
		selectedTheme = templateName;
	}

	public boolean isPersonalCollection() {
		return personalCollection;
	}

	public void setPersonalCollection(boolean personalCollection) {
		this.personalCollection = personalCollection;
	}

	public String getCollectionUserGroupCodeKey() {
		return collectionUserGroupCodeKey;
	}

	public void setCollectionUserGroupCodeKey(String colinUserGroupCodeKey) {
		this.collectionUserGroupCodeKey = colinUserGroupCodeKey;
	}

	public String getCollectionUserGroupName() {
		return collectionUserGroupName;
	}

	public void setCollectionUserGroupName(String colinUserGroupName) {
		this.collectionUserGroupName = colinUserGroupName;
	}

	/**
	 * Sets the template object, template name, template description, and assigns the thumbnail
	 * and sort fields.  If a null template is passed in, everything is cleared out.
	 * NOTE: you shouldn't really use any of the setter methods if you intend to use this method.
	 *
	 * @param aTemplate		template object.
	 * @param desc			not used.
	 */
	public void setTemplate(BaseTemplate aTemplate, String desc) throws InsightWizardException {
		// A null template sets the name and description to empty strings. The field list is reset
		// to null before getFieldList is called, because getFieldList builds only when the cache
		// is null; this order rebuilds the field strings for the new template at once.
		setCollectionTemplate(aTemplate);												// collection template
		setFieldStandardTemplateName((aTemplate == null) ? "" : aTemplate.getTemplateName());			// template name std
		setFieldStandardTemplateDescription((aTemplate== null) ? "" : aTemplate.getVersionInfo());				// template description
		setFieldStandardTemplateFieldList(null);
		getFieldList();

		// we don't pass 'null' in here... we want to have null's inside, not be null to start
		// with.
		List thumbs = new ArrayList();
		List sorts	= new ArrayList();
		if (aTemplate != null) {
			for (int i = 0; i < 4; i++) {
				java.util.List thumbOptFields = Arrays.asList(aTemplate.getThumbnailFields());
				java.util.List sortOptFields = Arrays.asList(aTemplate.getSortFields());
				// thumb fields
				if (i < thumbOptFields.size()) {
					BaseEntityField thumb = (BaseEntityField)thumbOptFields.get(i);
					thumbs.add((thumb != null) ? thumb.getDisplayName() : null);
				}
				else {
					thumbs.add(null);
				}
				// sort fields
				if (i < sortOptFields.size()) {
					BaseEntityField sort = (BaseEntityField)sortOptFields.get(i);
					sorts.add((sort != null) ? sort.getDisplayName() : null);
				}
				else
					sorts.add(null);
			}
		}
		else {
			for (int i = 0; i < 4; i++) {
				thumbs.add(null);
				sorts.add(null);
			}
		}

		// These setters replace the lists and raise flags only when some slot differs from the
		// current one.
		setThumbnailFields(thumbs);
		setSortFields(sorts);
	}


	/**
	 * Returns a stringified field list for the currently set catalog template. If the field list
	 * is null, it is built and set first. Otherwise, simply return the field list.
	 *
	 * @return a list of fields including the field name and field type
	 */
	public List getFieldList() {
		// Builds once and caches the result. With no template, or after a cast failure, a list is
		// still cached: empty, or holding the entries built before the failure. Later calls return
		// it until the cache is reset to null.
		if (getFieldStandardTemplateFieldList() == null) {
			List fieldList = new ArrayList();
			if (getCollectionTemplate() != null) {
				try {
					try {
						// Build a list of field values that look like, e.g.:
						// Short Description (Short Text)
						List baseFields = new ArrayList(getCollectionTemplate().getLinkedFields());
						for (Iterator i = baseFields.iterator(); i.hasNext();) {
							BaseEntityField bef	= (BaseEntityField)i.next();
							StringBuffer item	= new StringBuffer(bef.getDisplayName());

							item.append(' ');
							// Text fields with display type 0 or 2 are labelled short and any
							// other display type long, as in "Title (Short Text)". A field type
							// other than 1, 2 or 3 gets no label, leaving the name and a trailing
							// space.
							switch (bef.getFieldType()) {
								case 1:		// text
									int type = bef.getDataDisplayType();
									item.append(((type == 0) || (type == 2))
													? "(Short Text)" : "(Long Text)");
									break;
								case 2:		// numeric
									item.append("(Numeric)");
									break;
								case 3:		// date
									item.append("(Date)");
									break;
							}

							fieldList.add(item.toString());
						}
					}
					catch (ClassCastException cce) {
						// Wrapping the cast failure lets the outer catch log it and carry on with
						// what was built.
						throw new InsightWizardException(cce);
					}
				}
				catch (InsightWizardException iwe) {
					CoreUtilities.logException(iwe);
				}
			}
			setFieldStandardTemplateFieldList(fieldList);
		}

		return getFieldStandardTemplateFieldList();
	}

	/**
	 * Build a String[] list of field names
	 */
	public String[] getFieldNames() {
		// Returns the shared empty array when there is no template. Names follow the linked
		// fields' iteration order, unsorted and uncached. After a cast failure the full-size array
		// comes back with null in the slots not yet filled.
		String[] fields = EMPTY_STRING_ARRAY;
		if (getCollectionTemplate() != null) {
			try {
				try {
					List baseFields = new ArrayList(getCollectionTemplate().getLinkedFields());
					fields = new String[baseFields.size()];
					int i = 0;
					for (Iterator iter = baseFields.iterator(); iter.hasNext();)
						fields[i++] = ((BaseEntityField)iter.next()).getDisplayName();
				}
				catch (ClassCastException cce) {
					throw new InsightWizardException(cce);
				}
			}
			catch (InsightWizardException iwe) {
				CoreUtilities.logException(iwe);
			}
		}
		return fields;
	}


	/**
	 *	Returns a sorted list of BaseEntityFields that are searchable.
	 *
	 *	@return		the sorted list of entity fields.
	 */
	public BaseEntityField[] getSearchableFields() {
		BaseEntityField[] fields = new BaseEntityField[0];
		if (getCollectionTemplate() != null) {
			try {
				try {
					List fldList = new ArrayList();

					// Get the list of BaseEntityField.
					List baseFields = new ArrayList(getCollectionTemplate().getLinkedFields());

					int i = 0;
					for (Iterator iter = baseFields.iterator(); iter.hasNext();) {
						BaseEntityField baseField = (BaseEntityField)iter.next();
						// Only fields reporting isDataFieldSearchable are kept.
						if (baseField.isDataFieldSearchable())
							fldList.add(baseField);
						i++;
					}

					// Sort the field list by name.
					Collections.sort(fldList,
										new Comparator()
										{
											// Orders by String.compareTo on display names, which
											// compares character codes, so uppercase names sort
											// before lowercase ones.
											public int compare(Object bf1, Object bf2) {
												return ((BaseEntityField)bf1).getDisplayName().
																compareTo(((BaseEntityField)bf2).getDisplayName());
											}
										});
					// Because the passed array is empty, toArray returns a new array sized to the
					// searchable fields.
					fields = (BaseEntityField[])fldList.toArray(fields);
				}
				catch (ClassCastException cce) {
					throw new InsightWizardException(cce);
				}
			}
			catch (InsightWizardException iwe) {
				CoreUtilities.logException(iwe);
			}
		}
		return fields;
	}



}
