/*
 * Represents one entity type node in a template tree: its own settings plus an ordered list of
 * children that are either nested entity types or entity fields. Reads and structural changes
 * synchronize on the owning template's structure lock. Adding or moving a child goes through
 * addChild, which returns 0 on success or a numeric code when the move is refused.
 * calculateDisplayOrders numbers the tree depth-first, and getChangedValues compares this type
 * with an earlier copy to build edit records for changed properties and a changed parent.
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

/**
 * An Abstract implementation of the IEntityType interface
 *
 */

public abstract class BaseEntityType
	extends BaseTemplateElement
	implements Serializable, IEntityType
{
	protected int fieldGroupType;
	protected int restrictionLevel;
	protected boolean isVocabulary;
	protected boolean isDependent;
	protected boolean isDupeCheckEnabled;
	protected boolean isRefCheckEnabled;
	protected int tableID;
	protected String entityIDColumnName;

	public static final int MAX_ENTITY_ID_COLLUMN_NAME_LENGTH = 50;


	/**
	 * The entity ID column name is left null, so getEntityIDColumnName derives it from the type
	 * name until one is set explicitly.
	 */
	protected BaseEntityType(BaseTemplate template, int typeID, String name, String displayName)
	{
		fieldGroupType = 2;
		restrictionLevel = 0;
		isVocabulary = false;
		isDependent = false;
		isDupeCheckEnabled = false;
		isRefCheckEnabled = false;
		tableID = -1;
		this.template = template;
		id = typeID;
		this.name = name;
		this.displayName = displayName;
	}

	public String getEntityIDColumnName()
	{
		// An explicitly set column name wins; otherwise the name is cut to 48 characters so that
		// appending ID stays within 50, e.g. a 60-character name keeps its first 48 characters and
		// becomes 50 long with the suffix.
		if (entityIDColumnName != null)
			return entityIDColumnName;
		String entityID = name;
		if (entityID.length() > MAX_ENTITY_ID_COLLUMN_NAME_LENGTH - 2)
			entityID = entityID.substring(0, MAX_ENTITY_ID_COLLUMN_NAME_LENGTH - 2);
		return entityID + "ID";
	}

	public void setEntityIDColumnName(String columnName)
	{
		entityIDColumnName = columnName;
	}

	public List getElements()
	{
		List list;
		synchronized (template.getTemplateStructureLock())
		{
			// The result is a read-only view of the live list, so it reflects later changes; the
			// lock covers only creating the wrapper.
			list = Collections.unmodifiableList(elements);
		}
		return list;
	}

	public int getFieldGroupType()
	{
		return fieldGroupType;
	}

	public void setFieldGroupType(int type)
	{
		fieldGroupType = type;
	}

	public int getRestrictionLevel()
	{
		return restrictionLevel;
	}

	public void setRestrictionLevel(int level)
	{
		restrictionLevel = level;
	}

	public final boolean isVocabulary()
	{
		boolean vocabulary;
		synchronized (template.getTemplateStructureLock())
		{
			// The type counts as a vocabulary only while the flag is set and it has exactly one
			// child, so with zero or two children this returns false even though the flag stays
			// set.
			vocabulary = isVocabulary && elements.size() == 1;
		}
		return vocabulary;
	}

	public final boolean setVocabulary(boolean vocabulary)
	{
		synchronized (template.getTemplateStructureLock())
		{
			// isVocabularyEligible returns true, so this branch is the one taken and the call
			// returns true.
			if (isVocabularyEligible())
			{
				isVocabulary = vocabulary;
				return true;
			} else
			{
				return false;
			}
		}
	}

	public final boolean isDependent()
	{
		boolean dependent;
		synchronized (template.getTemplateStructureLock())
		{
			dependent = isDependent;
		}
		return dependent;
	}

	public final boolean setDependent(boolean dependent)
	{
		synchronized (template.getTemplateStructureLock())
		{
			// The flag changes only when isDependentEligible allows it; otherwise it is left as is
			// and false is returned.
			if (isDependentEligible())
			{
				isDependent = dependent;
				return true;
			} else
			{
				return false;
			}
		}
	}

	/**
	 * Sets the flag directly, without the lock or the eligibility check that setDependent applies.
	 */
	public void setDependentImport(boolean dependent)
	{
		isDependent = dependent;
	}

	public boolean isDupeCheckEnabled()
	{
		return isDupeCheckEnabled;
	}

	public void setDupeCheckEnabled(boolean enabled)
	{
		isDupeCheckEnabled = enabled;
	}

	public boolean isRefCheckEnabled()
	{
		return isRefCheckEnabled;
	}

	public void setRefCheckEnabled(boolean enabled)
	{
		isRefCheckEnabled = enabled;
	}

	public final boolean isPrimaryType()
	{
		boolean primary;
		synchronized (template.getTemplateStructureLock())
		{
			primary = template.getPrimaryEntityType() == this;
		}
		return primary;
	}

	public final List getRelatedEntityTypes()
	{
		List list;
		synchronized (template.getTemplateStructureLock())
		{
			List rc = new ArrayList();
			for (Iterator it = elements.iterator(); it.hasNext();)
			{
				BaseTemplateElement element = (BaseTemplateElement) it.next();
				if (element instanceof BaseEntityType)
					rc.add(element);
			}

			list = Collections.unmodifiableList(rc);
		}
		return list;
	}

	/**
	 * Called from addChild while the structure lock is held. Returns 0 on success, 11 when the
	 * template has no primary type, 3 when this type is a vocabulary, 5 when the new type is this
	 * type or one of its ancestors, and 6 when both are dependent.
	 */
	private final int addRelatedEntityType(int index, BaseEntityType type)
	{
		if (template.getPrimaryEntityType() == null)
			return 11;
		if (isVocabulary())
			return 3;
		// a type may not be added beneath itself or any of its descendants
		BaseEntityType parent = this;
		do
		{
			if (parent == type)
				return 5;
		} while (null != (parent = parent.parentType));
		if (isDependent() && type.isDependent())
			return 6;
		// Already a child here, so only its position changes; previousParentType is cleared so
		// addChild does not detach it from this same list. The element is removed before
		// reinserting, so the index is clamped: moving from 0 to 3 in a list of 3 leaves size 2
		// and inserts at 2, the end.
		if (type.parentType != null && type.parentType == this)
		{
			type.previousParentType = null;
			int currentIndex = elements.indexOf(type);
			if (index != currentIndex)
			{
				elements.remove(currentIndex);
				elements.add(Math.min(index, elements.size()), type);
			}
		} else
		{
			// Moving in from another parent: the old parent is kept in previousParentType so
			// addChild can detach the type from it after this insertion succeeds.
			type.previousParentType = type.parentType;
			type.parentType = this;
			elements.add(index, type);
			template.linkedTypes.add(type);
		}
		return 0;
	}

	/**
	 * Same placement rules as for types, but the only refusal is 13, when this type is a
	 * vocabulary.
	 */
	private final int addEntityField(int index, BaseEntityField field)
	{
		if (isVocabulary())
			return 13;
		if (field.parentType != null && field.parentType == this)
		{
			field.previousParentType = null;
			int currentIndex = elements.indexOf(field);
			if (index != currentIndex)
			{
				elements.remove(currentIndex);
				elements.add(Math.min(index, elements.size()), field);
			}
		} else
		{
			field.previousParentType = field.parentType;
			field.parentType = this;
			elements.add(index, field);
			template.linkedFields.add(field);
		}
		return 0;
	}

	public final List getEntityFields()
	{
		List list;
		synchronized (template.getTemplateStructureLock())
		{
			List rc = new ArrayList();
			for (Iterator it = elements.iterator(); it.hasNext();)
			{
				BaseTemplateElement element = (BaseTemplateElement) it.next();
				if (element instanceof BaseEntityField)
					rc.add(element);
			}

			list = Collections.unmodifiableList(rc);
		}
		return list;
	}

	/**
	 * A primary type, one with no parent, is never eligible. A child type is eligible only if its
	 * parent is not dependent and none of its direct child types is dependent.
	 */
	public final boolean isDependentEligible()
	{
		boolean eligible;
		synchronized (template.getTemplateStructureLock())
		{
			boolean rc = true;
			if (parentType != null)
			{
				if (parentType.isDependent)
					rc = false;
				for (Iterator it = elements.iterator(); it.hasNext() && rc;)
				{
					BaseTemplateElement element = (BaseTemplateElement) it.next();
					if ((element instanceof BaseEntityType) && ((BaseEntityType) element).isDependent())
						rc = false;
				}

			} else
			{
				rc = false;
			}
			eligible = rc;
		}
		return eligible;
	}

	/**
	 * Returns true in every case, so setVocabulary always accepts, and the vocabulary reset in
	 * addChild never fires.
	 */
	public final boolean isVocabularyEligible()
	{
		return true;
	}

	public int getTableID()
	{
		return tableID;
	}

	public void setTableID(int id)
	{
		tableID = id;
	}

	public final int getSize()
	{
		int size;
		synchronized (template.getTemplateStructureLock())
		{
			size = elements.size();
		}
		return size;
	}

	/**
	 * The index may equal the current size, which appends; anything outside 0..size throws.
	 * Children that are neither types nor fields are refused with 12. Only on success is the child
	 * detached from its previous parent and the template's display orders marked out of date.
	 */
	protected final int addChild(int index, BaseTemplateElement child)
		throws IndexOutOfBoundsException
	{
		int i;
		synchronized (getTemplateStructureLock())
		{
			if (index < 0 || index > getSize())
				throw new IndexOutOfBoundsException();
			int rc = 0;
			if (child instanceof BaseEntityType)
				rc = addRelatedEntityType(index, (BaseEntityType) child);
			else
			if (child instanceof BaseEntityField)
				rc = addEntityField(index, (BaseEntityField) child);
			else
				rc = 12;
			if (rc == 0)
			{
				if (child.previousParentType != null)
				{
					child.previousParentType.removeElement(child);
					if (child.previousParentType.isVocabulary() && !child.previousParentType.isVocabularyEligible())
						child.previousParentType.isVocabulary = false;
				}
				template.displayOrdersUpToDate = false;
			}
			i = rc;
		}
		return i;
	}

	/**
	 * Removes the first element equal to the given one; addChild calls this on a former parent
	 * after the child has been placed under its new one.
	 */
	protected final void removeElement(BaseTemplateElement element)
	{
		elements.remove(element);
	}

	/**
	 * Numbers the tree depth-first in steps of 10 and returns the last number used. This type
	 * takes the next number, each field takes one after it, and each nested type recurses.
	 * Starting from 0, a type with a field and a child type that holds one field gives 10, 20, 30
	 * and 40, and returns 40.
	 */
	protected final int calculateDisplayOrders(int lastUsed)
	{
		lastUsed += 10;
		setDisplayOrder(lastUsed);
		for (Iterator it = elements.iterator(); it.hasNext();)
		{
			BaseTemplateElement element = (BaseTemplateElement) it.next();
			if (element instanceof BaseEntityField)
			{
				lastUsed += 10;
				element.setDisplayOrder(lastUsed);
			} else
			{
				lastUsed = ((BaseEntityType) element).calculateDisplayOrders(lastUsed);
			}
		}

		return lastUsed;
	}

	/**
	 * The indent grows two spaces per nesting level: the level is raised on entry, copied into
	 * each child before the child's text is appended, and lowered again on exit.
	 */
	public String toString()
	{
		toStringIndentLevel++;
		StringBuffer rc = new StringBuffer();
		char indent[] = new char[toStringIndentLevel * 2];
		for (int i = 0; i < indent.length; i++)
			indent[i] = ' ';

		rc.append(indent);
		if (parentType == null)
			rc.append((new StringBuilder()).append("PRIMARY TYPE (").append(name).append(")\n").toString());
		else
			rc.append((new StringBuilder()).append("CHILD TYPE (").append(name).append(" <- ").append(parentType.name).append(")\n").toString());
		for (Iterator it = elements.iterator(); it.hasNext();)
		{
			BaseTemplateElement element = (BaseTemplateElement) it.next();
			element.toStringIndentLevel = toStringIndentLevel;
			rc.append(element);
		}

		rc.append(indent).append((new StringBuilder()).append("END TYPE (").append(name).append(")\n").toString());
		toStringIndentLevel--;
		return rc.toString();
	}

	/**
	 * Sets a flag without eligibility checks or locking. Attribute 0 sets isDependent and 1 sets
	 * isVocabulary; the value must be a Boolean, and any other attribute id is ignored.
	 */
	public void setUnvalidatedAttribute(int attribute, Object value)
	{
		switch (attribute)
		{
		case 0:
			isDependent =  ((Boolean) value).booleanValue();
			break;

		case 1:
			isVocabulary =  ((Boolean)value).booleanValue();
			break;
		}
	}

	/**
	 * The source must be of the same class, compared by class hash code, and have the same ID, or
	 * TemplateCompareException is thrown. Each property that differs adds a change with its
	 * numeric property id and this object's value. The type-8 edit is returned only if at least
	 * one property differs.
	 */
	public List getChangedValues(ITemplate template, ITemplate oldTemplate, boolean checkDO,
			ITemplateElement source)
		throws TemplateCompareException
	{
		List retList = new ArrayList();
		if (source == null || source.getClass().hashCode() != getClass().hashCode()
				|| source.getID() != getID())
			throw new TemplateCompareException((new StringBuilder()).append("invalid source object").toString());
		BaseEntityType sourceType = (BaseEntityType) source;
		EntityTypeEdit typeEdit = new EntityTypeEdit(8, sourceType, this);
		// With checkDO, the current display order is compared with the source's database display
		// order instead of its in-memory display order.
		if (checkDO)
		{
			if (getDisplayOrder() != sourceType.getDbDisplayOrder())
				typeEdit.addChange(0, getDisplayOrder());
		} else
		if (getDisplayOrder() != sourceType.getDisplayOrder())
			typeEdit.addChange(0, getDisplayOrder());
		if (!CoreUtilities.isEqual(name, sourceType.name))
			typeEdit.addChange(2, name);
		if (!CoreUtilities.isEqual(displayName, sourceType.displayName))
			typeEdit.addChange(1, displayName);
		if (fieldGroupType != sourceType.fieldGroupType)
			typeEdit.addChange(201, fieldGroupType);
		if (restrictionLevel != sourceType.restrictionLevel)
			typeEdit.addChange(202, restrictionLevel);
		if (isVocabulary != sourceType.isVocabulary)
			typeEdit.addChange(203, isVocabulary);
		if (isDependent != sourceType.isDependent)
			typeEdit.addChange(204, isDependent);
		if (isDupeCheckEnabled != sourceType.isDupeCheckEnabled)
			typeEdit.addChange(205, isDupeCheckEnabled);
		if (isRefCheckEnabled != sourceType.isRefCheckEnabled)
			typeEdit.addChange(206, isRefCheckEnabled);
		if (tableID != sourceType.tableID)
			typeEdit.addChange(207, tableID);
		if (!CoreUtilities.isEqual(entityIDColumnName, sourceType.entityIDColumnName))
			typeEdit.addChange(208, entityIDColumnName);
		if (typeEdit.getPropertyChanges() != null)
			retList.add(typeEdit);
		// A parent change is reported as a separate type-6 edit only when both sides have a
		// parent, so a move to or from the top level adds nothing here.
		if (parentType != null && ((BaseTemplateElement) source).parentType != null && parentType.getID() != ((BaseTemplateElement) source).parentType.getID())
			retList.add(new EntityTypeEdit(6, sourceType, this));
		return retList;
	}

	public static final int DEPENDENT_ATTRIBUTE = 0;
	public static final int VOCAB_ATTRIBUTE = 1;
	/**
	 * Child types and fields in display order; addChild changes this list while holding the
	 * structure lock.
	 */
	private List elements = new ArrayList();
}
