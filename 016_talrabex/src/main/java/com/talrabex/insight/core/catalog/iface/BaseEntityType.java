/*
 * Models an entity type as a node in a template's type tree. Its ordered element list mixes child
 * types and fields, and each child points back through parentType. Structural reads and changes
 * synchronize on the template's structure lock. addChild attaches or reorders a child and returns
 * 0 or a numeric refusal code. calculateDisplayOrders numbers the tree depth first, and
 * getChangedValues compares this type with an earlier copy to produce edit records.
 */
package com.talrabex.insight.core.catalog.iface;

import com.talrabex.insight.core.catalog.edit.EntityTypeEdit;
import com.talrabex.insight.core.catalog.utils.TemplateCompareException;
import com.talrabex.insight.core.util.CoreUtilities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public abstract class BaseEntityType extends BaseTemplateElement implements Serializable, IEntityType {

	public static final int MAX_ENTITY_ID_COLLUMN_NAME_LENGTH = 50;
	public static final int DEPENDENT_ATTRIBUTE = 0;
	public static final int VOCAB_ATTRIBUTE = 1;

	
	/**
	 * Ordered children, each a BaseEntityType or a BaseEntityField; addChild rejects any other
	 * kind.
	 */
	private List elements;

	protected int fieldGroupType = 2;
	protected int restrictionLevel = 0;
	protected boolean isVocabulary = false;
	protected boolean isDependent = false;
	protected boolean isDupeCheckEnabled = false;
	protected boolean isRefCheckEnabled = false;
	protected int tableID = -1;
	protected String entityIDColumnName;


	/**
	 * The template must be set before any locked method runs, since they all synchronize on its
	 * lock.
	 */
	protected BaseEntityType(BaseTemplate template, int typeID, String name, String displayName) {

		elements = new ArrayList();

		this.template = template;
		this.id = typeID;
		this.name = name;
		this.displayName = displayName;

	}

	public String getEntityIDColumnName() {

		if (entityIDColumnName != null) {

			return entityIDColumnName;
		}

		// Derived as the name cut to 48 characters plus ID, staying within the cap: Order becomes
		// OrderID, and a 60-character name keeps its first 48 characters and ends at 50.
		String entityID = name;

		if (entityID.length() > (MAX_ENTITY_ID_COLLUMN_NAME_LENGTH - 2)) {
			entityID = entityID.substring(0, (MAX_ENTITY_ID_COLLUMN_NAME_LENGTH - 2));
		}

		return new StringBuffer().append(entityID).append("ID").toString();
	}

	public void setEntityIDColumnName(String columnName) {

		entityIDColumnName = columnName;
	}


	public List getElements() {

		synchronized (template.getTemplateStructureLock()) {
			// A read-only view of the live list, not a copy, so it reflects later additions and
			// removals.
			return Collections.unmodifiableList(elements);
		}
	}

	public int getFieldGroupType() {

		return fieldGroupType;
	}

	public void setFieldGroupType(int type) {

		fieldGroupType = type;
	}

	public int getRestrictionLevel() {

		return restrictionLevel;
	}

	public void setRestrictionLevel(int level) {

		restrictionLevel = level;
	}

	public final boolean isVocabulary() {

		synchronized (template.getTemplateStructureLock()) {
			//a vocabulary type holds exactly one element
			return(isVocabulary && elements.size() == 1);
		}
	}

	public final boolean setVocabulary(boolean vocabulary) {

		synchronized (template.getTemplateStructureLock()) {
			// isVocabularyEligible always returns true, so this setter always stores the value and
			// returns true.
			if(isVocabularyEligible()) {
				isVocabulary = vocabulary;
				return true;
			}

			return false;
		}

	}

	public final boolean isDependent() {

		synchronized (template.getTemplateStructureLock()) {
			return isDependent;
		}
	}

	public final boolean setDependent(boolean dependent) {

		synchronized (template.getTemplateStructureLock()) {
			if (isDependentEligible()) {
				isDependent = dependent;
				return true;
			}
			return false;
		}
	}

	/**
	 * Sets the flag with neither the eligibility check nor the lock that setDependent uses.
	 */
	public void setDependentImport(boolean dependent) {

		isDependent = dependent;
	}

	public boolean isDupeCheckEnabled() {

		return isDupeCheckEnabled;
	}

	public void setDupeCheckEnabled(boolean enabled) {

		isDupeCheckEnabled = enabled;
	}

	public boolean isRefCheckEnabled() {

		return isRefCheckEnabled;
	}

	public void setRefCheckEnabled(boolean enabled) {

		isRefCheckEnabled = enabled;
	}


	public final boolean isPrimaryType() {

		synchronized (template.getTemplateStructureLock()) {
			return template.getPrimaryEntityType() == this;
		}
	}

	public final List getRelatedEntityTypes() {

		synchronized (template.getTemplateStructureLock()) {

			// A new list in element order, so callers get a snapshot that later edits do not
			// change.
			List rc = new ArrayList();
			BaseTemplateElement element;

			for(Iterator it = elements.iterator(); it.hasNext(); ) {

				element = (BaseTemplateElement)it.next();
				if(element instanceof BaseEntityType) {
					rc.add(element);
				}
			}

			return Collections.unmodifiableList(rc);
		}
	}

	

	/**
	 * Runs inside addChild's lock. Returns 11 when the template has no primary type, 3 when this
	 * type is a vocabulary, 5 when the incoming type is this type or an ancestor, since linking it
	 * would make the parent chain loop, and 6 when both types are dependent.
	 */
	private final int addRelatedEntityType(int index, BaseEntityType type) {

		if (template.getPrimaryEntityType() == null) {

			return 11;

		} else if(isVocabulary()) {

			return 3;

		} else {

			BaseEntityType parent = this;

			do {
				if(parent == type) {
					return 5;
				}
			}
			while(null != (parent = parent.parentType));

			if(isDependent() && type.isDependent()) {
				return 6;
			}

			if(type.parentType != null && type.parentType == this) {
				type.previousParentType = null;
				// The type is already a child here, so only its position changes. Removing it
				// first shortens the list, so the index is clamped: with a, b, c, moving a to
				// index 3 leaves b, c, and min(3, 2) puts a at the end.
				int currentIndex = elements.indexOf(type);
				if(index != currentIndex) {
					elements.remove(currentIndex);
					elements.add(Math.min(index, elements.size()), type);
				}

				return 0;
			}

			// The old parent is recorded so addChild can take the type out of that parent's list
			// after this insert; until then the type sits in both lists.
			type.previousParentType = type.parentType;
			type.parentType = this;
			elements.add(index, type);
			template.linkedTypes.add(type);

			return 0;
		}
	}

	/**
	 * Same move-or-reparent logic as for child types; the only refusal is 13, when this type is a
	 * vocabulary.
	 */
	private final int addEntityField(int index, BaseEntityField field) {

		if(isVocabulary()) {

			return 13;

		} else {

			if(field.parentType != null && field.parentType == this) {
				field.previousParentType = null;
				int currentIndex = elements.indexOf(field);
				if(index != currentIndex) {
					elements.remove(currentIndex);
					elements.add(Math.min(index, elements.size()), field);
				}

				return 0;
			}

			field.previousParentType = field.parentType;
			field.parentType = this;
			elements.add(index, field);
			template.linkedFields.add(field);

			return 0;
		}
	}


	public final List getEntityFields() {

		synchronized (template.getTemplateStructureLock()) {

			List rc = new ArrayList();
			BaseTemplateElement element;

			for(Iterator it = elements.iterator(); it.hasNext(); ) {

				element = (BaseTemplateElement)it.next();
				if(element instanceof BaseEntityField) {
					rc.add(element);
				}
			}

			return Collections.unmodifiableList(rc);
		}
	}

	/**
	 * Eligible only when this type has a parent, that parent is not dependent and no direct child
	 * type is dependent; a type with no parent is never eligible.
	 */
	public final boolean isDependentEligible() {

		synchronized (template.getTemplateStructureLock()) {

			boolean rc = true;

			if(parentType != null) {

				if(parentType.isDependent) {
					rc = false;
				}

				BaseTemplateElement element;
				for(Iterator it = elements.iterator(); it.hasNext() && rc; ) {
					element = (BaseTemplateElement)it.next();
					if(element instanceof BaseEntityType && ((BaseEntityType)element).isDependent()) {
						rc = false;
					}
				}
			} else {

				rc = false;
			}

			return rc;
		}
	}

	public final boolean isVocabularyEligible() {

		//every type is treated as eligible
		return true;
	}


	public int getTableID() {

		return tableID;
	}

	public void setTableID(int id) {

		tableID = id;
	}


	public final int getSize() {

		synchronized (template.getTemplateStructureLock()) {
			return elements.size();
		}
	}

	/**
	 * index may equal the current size to append, and anything outside 0 to size throws. Other
	 * child kinds get 12. On success the child leaves its previous parent's list, and the
	 * template's display orders are marked out of date.
	 */
	protected final int addChild(int index, BaseTemplateElement child)
	throws IndexOutOfBoundsException {

		synchronized (getTemplateStructureLock()) {

			int rc;

			if(index < 0 || index > getSize()) {

				throw new IndexOutOfBoundsException();

			} else {

				rc = 0;

				if(child instanceof BaseEntityType) {

					rc = addRelatedEntityType(index, (BaseEntityType)child);

				} else if(child instanceof BaseEntityField) {

					rc = addEntityField(index, (BaseEntityField)child);

				} else {

					rc = 12;
				}

				if(rc == 0) {

					if (child.previousParentType != null) {

						child.previousParentType.removeElement(child);

						//if the previous parent was vocab and its changing then
						//it may have wrong isVocabulary value
						if (child.previousParentType.isVocabulary() && !child.previousParentType.isVocabularyEligible()) {
							child.previousParentType.isVocabulary = false;
						}
					}

					template.displayOrdersUpToDate = false;
				}

				return rc;
			}
		}
	}

	protected final void removeElement(BaseTemplateElement element) {

		elements.remove(element);
	}

	/**
	 * Numbers this type and its subtree depth first in steps of 10 and returns the last number
	 * used for the next sibling. Starting from 0: this type gets 10, a field 20, a child type 30
	 * with its field 40, and a later field here 50.
	 */
	protected final int calculateDisplayOrders(int lastUsed) {

		lastUsed += 10;
		setDisplayOrder(lastUsed);

		BaseTemplateElement element;

		for(Iterator it = elements.iterator(); it.hasNext();) {
			element = (BaseTemplateElement)it.next();
			if(element instanceof BaseEntityField) {
				lastUsed += 10;
				element.setDisplayOrder(lastUsed);
			} else {
				lastUsed = ((BaseEntityType)element).calculateDisplayOrders(lastUsed);
			}
		}

		return lastUsed;
	}


	public String toString() {

		// The indent level passes down the tree: each child is given this level before it is
		// appended, and a child type raises it by one for its own lines, so a type at level 1
		// indents 2 spaces.
		toStringIndentLevel++;
		StringBuffer rc = new StringBuffer();
		char[] indent = new char[toStringIndentLevel * 2];
		for(int i = 0; i < indent.length; i++) {
			indent[i] = ' ';
		}
		rc.append(indent);
		if(parentType == null) {
			rc.append(new StringBuffer().append("PRIMARY TYPE (").
			append(name).append(")\n").toString());
		} else {
			rc.append(new StringBuffer().append("CHILD TYPE (").
			append(name).append(" <- ").
			append(parentType.name).append(")\n").toString());
		}

		BaseTemplateElement element;
		for(Iterator it = elements.iterator(); it.hasNext();) {
			element = (BaseTemplateElement)it.next();
			element.toStringIndentLevel = toStringIndentLevel;
			rc.append(element);
		}

		rc.append(indent).append(new StringBuffer().append("END TYPE (").append(name).append(")\n").toString());
		toStringIndentLevel--;

		return rc.toString();
	}


	/**
	 * Writes the flag directly, with no eligibility check or lock. value must be a Boolean, and
	 * other attribute codes are ignored.
	 */
	public void setUnvalidatedAttribute(int attribute, Object value) {

		switch (attribute) {

			case DEPENDENT_ATTRIBUTE: {
				isDependent = ((Boolean)value).booleanValue();
				break;
			}

			case VOCAB_ATTRIBUTE: {
				isVocabulary = ((Boolean)value).booleanValue();
				break;
			}
		}
	}

	public List getChangedValues(ITemplate template, ITemplate oldTemplate, boolean checkDO, ITemplateElement source)
	throws TemplateCompareException
	{
		List retList = new ArrayList();

		//check to see that the source is not null, of the same class and has the same id
		if (source == null || source.getClass().hashCode() != getClass().hashCode() || source.getID() != getID()) {
			throw new TemplateCompareException("invalid source object");
		}

		BaseEntityType sourceType = (BaseEntityType)source;
		// Every property difference goes into this one edit of type 8, each recorded as a property
		// code with this type's current value.
		EntityTypeEdit typeEdit = new EntityTypeEdit(8, sourceType, this);

		// With checkDO the display order is compared against the source's database display order
		// rather than its in-memory one.
		if (checkDO) {

			if (getDisplayOrder() != sourceType.getDbDisplayOrder()) {
				typeEdit.addChange(0, getDisplayOrder());
			}

		} else {

			if (getDisplayOrder() != sourceType.getDisplayOrder()) {
				typeEdit.addChange(0, getDisplayOrder());
			}
		}

		if (!CoreUtilities.isEqual(name, sourceType.name)) {
			typeEdit.addChange(2, name);
		}

		if (!CoreUtilities.isEqual(displayName, sourceType.displayName)) {
			typeEdit.addChange(1, displayName);
		}

		if (fieldGroupType != sourceType.fieldGroupType) {
			typeEdit.addChange(201, fieldGroupType);
		}

		if (restrictionLevel != sourceType.restrictionLevel) {
			typeEdit.addChange(202, restrictionLevel);
		}

		if (isVocabulary != sourceType.isVocabulary) {
			typeEdit.addChange(203, isVocabulary);
		}

		if (isDependent != sourceType.isDependent) {
			typeEdit.addChange(204, isDependent);
		}

		if (isDupeCheckEnabled != sourceType.isDupeCheckEnabled) {
			typeEdit.addChange(205, isDupeCheckEnabled);
		}

		if (isRefCheckEnabled != sourceType.isRefCheckEnabled) {
			typeEdit.addChange(206, isRefCheckEnabled);
		}

		if (tableID != sourceType.tableID) {
			typeEdit.addChange(207, tableID);
		}

		if (!CoreUtilities.isEqual(entityIDColumnName, sourceType.entityIDColumnName)) {
			typeEdit.addChange(208, entityIDColumnName);
		}

		// The change list stays null until the first addChange, so an unchanged type adds nothing
		// here.
		if (typeEdit.getPropertyChanges() != null) {
			retList.add(typeEdit);
		}

		//have they been moved?
		if (parentType != null && ((BaseTemplateElement)source).parentType != null && parentType.getID() != ((BaseTemplateElement)source).parentType.getID()) {
			// Reported as a separate edit of type 6 only when both copies have parents whose IDs
			// differ; a change to or from having no parent is not reported.
			retList.add(new EntityTypeEdit(6, sourceType, this));
		}

		return retList;
	}
}
