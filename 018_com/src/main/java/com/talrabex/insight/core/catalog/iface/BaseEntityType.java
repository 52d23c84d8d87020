/*
 * Models an entity type in a template tree: an ordered list of child elements, each either a field
 * or a nested entity type, plus flags for vocabulary, dependency, duplicate checks and reference
 * checks. Most reads and all structural changes synchronize on the owning template's structure
 * lock. addChild routes a new element to addRelatedEntityType or addEntityField, which apply the
 * tree rules and return numeric error codes; after a success it detaches the element from its
 * previous parent. calculateDisplayOrders numbers the subtree depth-first, and getChangedValues
 * compares this type with an earlier copy to produce EntityTypeEdit records.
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

public abstract class BaseEntityType extends BaseTemplateElement implements Serializable, IEntityType{
    /**
     * getEntityIDColumnName keeps derived names within this length by cutting the type name to 48
     * characters before adding the two-character "ID" suffix.
     */
    public static final int MAX_ENTITY_ID_COLLUMN_NAME_LENGTH = 50;

    // Types of Attributes
	public static final int DEPENDENT_ATTRIBUTE = 0;
	public static final int VOCAB_ATTRIBUTE = 1;

	/**
	 * Ordered children, mixing BaseEntityField and BaseEntityType entries. In this class only
	 * addRelatedEntityType, addEntityField and removeElement change it.
	 */
	private List elements = new ArrayList();
	protected int fieldGroupType = 2;
	protected int restrictionLevel = 0;
	protected boolean isVocabulary = false;
	protected boolean isDependent = false;

	protected boolean isDupeCheckEnabled = false;
	protected boolean isRefCheckEnabled = false;

	protected int tableID = -1;
	/**
	 * When null, getEntityIDColumnName derives the column name from the type name instead.
	 */
	protected String entityIDColumnName;

	public String getEntityIDColumnName()
	{
		if (entityIDColumnName != null)
		{
			return entityIDColumnName;
		}
		else
		{
			// Derived form: "Customer" gives "CustomerID"; a 60-character name is cut to its first
			// 48 characters, giving a 50-character result. This path needs name to be non-null.
			String ecn = name;
			if (ecn.length() > MAX_ENTITY_ID_COLLUMN_NAME_LENGTH - 2)
			{
				ecn = ecn.substring(0, MAX_ENTITY_ID_COLLUMN_NAME_LENGTH - 2);
			}
			return ecn+"ID";

		}
	}

	public void setEntityIDColumnName(String entityIDColumnName)
	{
		this.entityIDColumnName = entityIDColumnName;
	}

	protected BaseEntityType(BaseTemplate template, int id, String name, String displayName)
	{
		super();
		this.template = template;
		this.id = id;
		this.name = name;
		this.displayName = displayName;
	}

	public List getElements()
	{
		synchronized(template.getTemplateStructureLock())
		{
			// The view is read-only but backed by the live list, so it shows later additions; the
			// lock covers only creating the view, not later iteration.
			return Collections.unmodifiableList(elements);
		}
	}

	public int getFieldGroupType()
	{
		return fieldGroupType;
	}

	public void setFieldGroupType(int fieldGroupType)
	{
		this.fieldGroupType = fieldGroupType;
	}

	public int getRestrictionLevel()
	{
		return restrictionLevel;
	}

	public void setRestrictionLevel(int restrictionLevel)
	{
		this.restrictionLevel = restrictionLevel;
	}

	public final boolean isVocabulary()
	{
		synchronized(template.getTemplateStructureLock())
		{
			// The flag alone is not enough: a type reports as vocabulary only when it also has
			// exactly one child, so with zero or several children this returns false.
			return (isVocabulary && elements.size() == 1) ? true : false;
		}
	}

	public final boolean setVocabulary(boolean isVocabulary)
	{
		boolean b = false;
		synchronized(template.getTemplateStructureLock())
		{
			// Because isVocabularyEligible returns true, the new value is always stored and the
			// method returns true.
			if (isVocabularyEligible())
			{
				this.isVocabulary = isVocabulary;
				b = true;
			}
		}
		return b;
	}

	public final boolean isDependent()
	{
		synchronized(template.getTemplateStructureLock())
		{
			return isDependent;
		}
	}

	public final boolean setDependent(boolean isDependent)
	{
		boolean b = false;
		synchronized(template.getTemplateStructureLock())
		{
			// Unlike the vocabulary setter, the change is refused and false returned when
			// isDependentEligible fails, as it does for a type without a parent.
			if (isDependentEligible())
			{
				this.isDependent = isDependent;
				b = true;
			}
		}
		return b;
	}

	/**
	 * This will override all dependency checks and setup.
	 * Assumptions are that the data is valid and true.
	 * Don't put this in the IEntityType interface.
	 */
	public void setDependentImport(boolean isDependent)
	{
		this.isDependent = isDependent;
	}

	/**
	 * Returns whether duplicate checking is enabled for this type
	 * @returns true if duplicate checking is enabled for this type
	 */
	public boolean isDupeCheckEnabled()
	{
		return isDupeCheckEnabled;
	}

	/**
	 * Sets whether duplicate checking is enabled for this type
	 * 
	 * @param isDupeCheckEnabled whether duplicate checking is enabled for this
	 *            type
	 */
	public void setDupeCheckEnabled(boolean isDupeCheckEnabled)
	{
		this.isDupeCheckEnabled = isDupeCheckEnabled;
	}

	/**
	 * Returns whether referential integrity is enabled for this type
	 * @returns true if referential integrity is enabled for this type
	 */
	public boolean isRefCheckEnabled()
	{
		return isRefCheckEnabled;
	}

	/**
	 * Sets whether referential integrity checking is enabled for this type
	 * 
	 * @param isRefCheckEnabled whether referential integrity checking is
	 *            enabled for this type
	 */
	public void setRefCheckEnabled(boolean isRefCheckEnabled)
	{
		this.isRefCheckEnabled = isRefCheckEnabled;

	}

	public final boolean isPrimaryType()
	{
		synchronized(template.getTemplateStructureLock())
		{
			// Identity comparison: true only when this very object is the template's primary type.
			return (template.getPrimaryEntityType() == this) ? true : false;
		}
	}

	public final List getRelatedEntityTypes()
	{
		synchronized(template.getTemplateStructureLock())
		{
			List relatedTypes = new ArrayList();
			Iterator iterator = elements.iterator();
			while(iterator.hasNext())
			{
				BaseTemplateElement element = (BaseTemplateElement)iterator.next();
				if (element instanceof BaseEntityType)
				{
					relatedTypes.add(element);
				}
			}
			return Collections.unmodifiableList(relatedTypes);
		}
	}

	/**
	 * Returns 0 on success or an error code: 11 when the template has no primary type, 3 when this
	 * type is a vocabulary, 5 when the candidate is this type or an ancestor, 6 when both types
	 * are dependent. It runs under the lock taken by addChild.
	 */
	private final int addRelatedEntityType(int elementIndex, BaseEntityType entityType)
	{
		BaseTemplate template = this.template;
		if (template.getPrimaryEntityType() == null)
		{
			return 11;
		}

        if (isVocabulary())
        {
        	return 3;
        }

		// refuse to create a parent loop
		BaseEntityType typePathNode = this;
		// Walks from this type up the parentType chain; finding the candidate anywhere on that
		// path means adding it would form a cycle. Example: with A over B over C, adding A under C
		// returns 5.
		do
		{
			if (typePathNode == entityType)
			{
				return 5;
			}
		} while ((typePathNode = typePathNode.parentType) != null);

		if (isDependent() && entityType.isDependent())
		{
			return 6;
		}

		// Re-adding an existing child only repositions it. previousParentType is cleared so
		// addChild skips the detach step, which would otherwise remove the child from this same
		// list.
		if ((entityType.parentType != null) && (entityType.parentType == this))
		{
			entityType.previousParentType = null;
			int idx = elements.indexOf(entityType);
			if (elementIndex != idx)
			{
				// The removal happens before the insertion, so elementIndex counts positions in
				// the list with the child taken out; an index past its end appends.
				elements.remove(idx);
				elements.add(Math.min(elementIndex, elements.size()), entityType);
			}
		}
		else
		{
			// A new child remembers its old parent so addChild can remove it from there after
			// success. It is inserted at elementIndex and recorded in the template's linkedTypes.
			entityType.previousParentType = entityType.parentType;
			entityType.parentType = this;
			elements.add(elementIndex, entityType);
			template.linkedTypes.add(entityType);
		}

		return 0;
	}

	/**
	 * Follows the same flow as addRelatedEntityType for fields; the only rule is that a vocabulary
	 * type rejects fields, returning 13.
	 */
	private final int addEntityField(int elementIndex, BaseEntityField entityField)
	{
		if (isVocabulary())
		{
			return 13;
		}

		if ((entityField.parentType != null) && (entityField.parentType == this))
		{
			entityField.previousParentType = null;
			int idx = elements.indexOf(entityField);
			if (elementIndex != idx)
			{
				// Example: with children [f0, f1, f2], moving f0 to index 3 removes it first,
				// leaving [f1, f2]; the index clamps to 2 and f0 ends last.
				elements.remove(idx);
				elements.add(Math.min(elementIndex, elements.size()), entityField);
			}
		}
		else
		{
			entityField.previousParentType = entityField.parentType;
			entityField.parentType = this;
			elements.add(elementIndex, entityField);
			template.linkedFields.add(entityField);
		}
		return 0;
	}

	public final List getEntityFields()
	{
		synchronized(template.getTemplateStructureLock())
		{
			List entityFields = new ArrayList();
			Iterator iterator = elements.iterator();
			while(iterator.hasNext())
			{
				BaseTemplateElement element = (BaseTemplateElement)iterator.next();
				if (element instanceof BaseEntityField)
				{
					entityFields.add(element);
				}
			}
			return Collections.unmodifiableList(entityFields);
		}
	}

	public final boolean isDependentEligible()
	{
		synchronized(template.getTemplateStructureLock())
		{
			boolean isEligible = true;

			// A type with no parent is never eligible. Otherwise it qualifies only when its parent
			// is not dependent and none of its direct child types is dependent.
			if (parentType != null)
			{
				if (parentType.isDependent)
	     		{
					isEligible = false;
				}
				Iterator iterator = elements.iterator();
				while(iterator.hasNext() && isEligible)
				{
					BaseTemplateElement element = (BaseTemplateElement)iterator.next();
					if ((element instanceof BaseEntityType) && ((BaseEntityType)element).isDependent())
					{
						isEligible = false;
					}
				}
			}
			else
			{
				isEligible = false;
			}

			return isEligible;
		}
	}

	public final boolean isVocabularyEligible()
	{
		return true;
	}
	/** @return the table ID of this type, -1 if it has not been set */
	public int getTableID(){
		return tableID;
	}

	public void setTableID(int tableID){
		this.tableID = tableID;
	}

	public final int getSize()
	{
		synchronized(template.getTemplateStructureLock())
		{
			return elements.size();
		}
	}

	/**
	 * idx may equal the current size to append; anything outside 0..size throws
	 * IndexOutOfBoundsException. A non-zero result is a helper's error code, or 12 when the
	 * element is neither a field nor a type.
	 */
	protected final int addChild(int idx, BaseTemplateElement element) throws IndexOutOfBoundsException
	{
		// Java monitors are reentrant, so the nested synchronized calls made through getSize and
		// isVocabulary under the same lock do not block.
		synchronized(getTemplateStructureLock())
		{
			if ((idx < 0) || (idx > getSize()))
			{
				throw new IndexOutOfBoundsException();
			}

			int errorCode = 0;
			if (element instanceof BaseEntityType)
			{
				errorCode = addRelatedEntityType(idx, (BaseEntityType)element);
			}
			else if (element instanceof BaseEntityField)
			{
				errorCode = addEntityField(idx, (BaseEntityField)element);
			}
			else // Invalid entry!
			{
				errorCode = 12;
			}

			if (errorCode == 0)
			{
				// Detaching happens only after the add succeeded, so a rejected element stays with
				// its old parent.
				if (element.previousParentType != null)
				{
					element.previousParentType.removeElement(element);

					if (element.previousParentType.isVocabulary() && (! element.previousParentType.isVocabularyEligible()) )
					{
						element.previousParentType.isVocabulary = false;
					}
				}
				// Any successful add, including a pure reorder, clears the template's
				// displayOrdersUpToDate flag.
				template.displayOrdersUpToDate = false;
			}
			return errorCode;
		}
	}

	protected final void removeElement(BaseTemplateElement element)
	{
		elements.remove(element);
	}

	/**
	 * Numbers this type and its subtree depth-first in steps of 10 and returns the last number
	 * used, so the caller continues from it. Example: starting at 0, this type gets 10, field f1
	 * gets 20, a nested type then gets 30 and its field 40, and a trailing field f2 gets 50; the
	 * method returns 50.
	 */
	protected final int calculateDisplayOrders(int displayOrder)
	{
		displayOrder += 10;
		setDisplayOrder(displayOrder);

		Iterator iterator = elements.iterator();
		BaseTemplateElement element;
		while(iterator.hasNext())
		{
			element = (BaseTemplateElement)iterator.next();
			if (element instanceof BaseEntityField)
			{
				displayOrder += 10;
				element.setDisplayOrder(displayOrder);
			}
			else /* (element instanceof BaseEntityType) */
			{
				// Any non-field child is cast to BaseEntityType, which holds because addChild
				// admits only these two kinds.
				displayOrder = ((BaseEntityType)element).calculateDisplayOrders(displayOrder);
			}
		}
		return displayOrder;
	}

	public String toString()
	{
		// The level is raised for this call and restored at the end; each level adds two spaces of
		// indent, so a type at level 1 prints its header and END line two spaces in.
		toStringIndentLevel++;

		StringBuffer buff = new StringBuffer();
		char indentArr[] = new char[toStringIndentLevel*2];
		for (int i = 0; i < indentArr.length; i++)
		{
			indentArr[i] = ' ';
		}
		buff.append(indentArr);

		if (parentType == null)
		{
			buff.append("PRIMARY TYPE (").append(name).append(")" + "\n");
		}
		else
		{
			buff.append("CHILD TYPE (").append(name)
				.append(" <- ").append(parentType.name)
				.append(")" + "\n");
		}

		Iterator iter = elements.iterator();
		BaseTemplateElement element;
		while(iter.hasNext())
		{
			element = (BaseTemplateElement)iter.next();
			// Children take this type's level; a nested type raises it again, so its own lines
			// indent two spaces further.
			element.toStringIndentLevel = toStringIndentLevel;
			buff.append(element);
		}

		buff.append(indentArr).append("END TYPE (").append(name).append(")" + "\n");

		toStringIndentLevel--;
		return buff.toString();
	}

	/**
	 * Sets an attribute directly, without validation.
	 */
	public void setUnvalidatedAttribute(int attributeType, Object attributeValue)
	{
		// Stores the value with no eligibility checks and no lock. An unknown attributeType is
		// ignored, and a non-Boolean value throws ClassCastException.
		switch (attributeType)
		{
		    case DEPENDENT_ATTRIBUTE:
		        isDependent = ( (Boolean) attributeValue).booleanValue();
		        break;
		    case VOCAB_ATTRIBUTE:
		        isVocabulary = ( (Boolean) attributeValue).booleanValue();
		        break;
		}
	}

	/**
	 * Compares this entity type with the given source element and lists the differences.
	 */
	public List getChangedValues(ITemplate t1, ITemplate t2, boolean useDbDisplayOrder, ITemplateElement sourceObject) throws TemplateCompareException
	{
		List changes = new ArrayList();

		// sourceObject is the earlier copy (t1) and this is the newer one (t2). A null source, a
		// different class (compared by class hashCode) or a different ID throws
		// TemplateCompareException.
		if ((sourceObject == null) ||
			(sourceObject.getClass().hashCode() != getClass().hashCode()) ||
			(sourceObject.getID() != getID()))
		{
			throw new TemplateCompareException("invalid source object");
		}

		BaseEntityType t1Type = (BaseEntityType)sourceObject;
		BaseEntityType t2Type = this;

		// Every property difference collects into this one edit, and each change records this (t2)
		// type's value under a numeric property ID.
		EntityTypeEdit edit = new EntityTypeEdit(8, t1Type, t2Type);

		// Display order
		if (useDbDisplayOrder)
		{
			// With useDbDisplayOrder the current order is compared with the source's database
			// display order instead of its in-memory one.
			if (t2Type.getDisplayOrder() != t1Type.getDbDisplayOrder())
			{
				edit.addChange(0, t2Type.getDisplayOrder());
			}
		}
		else
		{
			if (t2Type.getDisplayOrder() != t1Type.getDisplayOrder())
			{
				edit.addChange(0, t2Type.getDisplayOrder());
			}
		}

		// Name
		if (!CoreUtilities.isEqual(name, t1Type.name))
		{
			edit.addChange(2, name);
		}

		// Display name
		if (!CoreUtilities.isEqual(displayName, t1Type.displayName))
		{
			edit.addChange(1, displayName);
		}

		// Field Group Type
		if (fieldGroupType != t1Type.fieldGroupType)
		{
			edit.addChange(201, fieldGroupType);
		}

		// Restriction level
		if (restrictionLevel != t1Type.restrictionLevel)
		{
			edit.addChange(202, restrictionLevel);
		}

		// Is Vocabulary
		if (isVocabulary != t1Type.isVocabulary)
		{
			edit.addChange(203, isVocabulary);
		}

		// Is Dependent
		if (isDependent != t1Type.isDependent)
		{
			edit.addChange(204, isDependent);
		}

		// Is Dupe Check Enabled
		if (isDupeCheckEnabled != t1Type.isDupeCheckEnabled)
		{
			edit.addChange(205,
				           isDupeCheckEnabled);
		}

		// Is ref Check Enabled
		if (isRefCheckEnabled != t1Type.isRefCheckEnabled)
		{
			edit.addChange(206,
				           isRefCheckEnabled);
		}

		// Table Id
		if (tableID != t1Type.tableID)
		{
			edit.addChange(207,
				           tableID);
		}

		// Entity ID column name
		if (!CoreUtilities.isEqual(entityIDColumnName, t1Type.entityIDColumnName))
		{
			edit.addChange(208,
				           entityIDColumnName);
		}

		// Add the edit object if it has property changes
		if (edit.getPropertyChanges() != null)
		{
			changes.add(edit);
		}

		// check to see if parent has been updated
		if ((this.parentType != null) && (((BaseTemplateElement)sourceObject).parentType != null) )
		{
			if (this.parentType.getID() != ((BaseTemplateElement)sourceObject).parentType.getID())
			{
				edit = new EntityTypeEdit(6, t1Type, t2Type);
				changes.add(edit);
			}
		}

		return changes;
	}
}
