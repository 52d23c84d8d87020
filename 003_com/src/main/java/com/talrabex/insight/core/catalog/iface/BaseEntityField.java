package com.talrabex.insight.core.catalog.iface;

import com.talrabex.insight.core.catalog.edit.EntityFieldEdit;
import com.talrabex.insight.core.catalog.utils.TemplateCompareException;
import com.talrabex.insight.core.util.CoreUtilities;
import com.talrabex.insight.core.util.IntegerRange;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Base entity field definition.
 */
public abstract class BaseEntityField extends BaseTemplateElement
implements IEntityField, java.io.Serializable
{
	protected Map mappingFieldsMap = new HashMap();
	protected boolean isRequired;
	protected IntegerRange intRange;
	protected boolean repeatedValuesAllowed;
	protected boolean enforceUniqueValues;
	protected int fieldType;
	protected int stringType;
	protected boolean date;
	protected boolean keywordSearchable;
	protected boolean dataFieldSearchable;
	protected boolean displayedInData;
	protected int listMode;
	protected int delimiterType;
	protected boolean thumbnailOption;
	protected boolean sortOption;
	protected boolean valueListAllowed;
	protected int maxValueLength;
	protected boolean isReadOnly = false;
	protected int restrictionLevel = 0;
	protected int minApprovalToAddValue = 0;
	protected boolean displayInRelatedEntities = true;
	protected String descriptionURL = "";
	protected boolean pickable = false;
	protected int hierarchyMode = 0;
	protected String hierarchyName = null;
	protected int tableID = -1;
	protected String fieldValueColumnName;

	/**
	 * Public transient defined field profiles
	 */
	public static final transient IFieldProfile SHORT_TEXT = new ShortTextFieldProfile();
	public static final transient IFieldProfile LONG_TEXT  = new LongTextFieldProfile();
	public static final transient IFieldProfile NUMERIC    = new NumericFieldProfile();
	public static final transient IFieldProfile DATE       = new DateFieldProfile();
	public static final transient IFieldProfile UNIQUE_ID  = new UniqueIDFieldProfile();

	/**
	 * Max allowable field value column name length.
	 */
	public static final int MAX_FIELD_VALUE_COLUMN_NAME_LENGTH = 50;

	/**
	 * Construct a BaseEntityField instance.
	 */
	protected BaseEntityField(BaseTemplate template, int id, IFieldProfile profile, String name, String displayName)
	{
		this.template = template;
		this.name     = name;
		this.displayName = displayName;
		this.id        = id;
		setFieldProfile(profile);
	}

	public int[] getStandardsWithMappings()
	{
		// The array follows the HashMap key order, so the order of standards is not defined. This
		// method does not take the template structure lock, unlike the mapping methods below.
		int[] standards = new int[mappingFieldsMap.size()];

		int i = 0;
		for (Iterator it = mappingFieldsMap.keySet().iterator(); it.hasNext(); )
		{
			standards[i++] = ((Integer)it.next()).intValue();
		}
		return standards;
	}

	public List getFieldMappings(int mappingStandardID)
	{
		synchronized (getTemplateStructureLock())
		{
			// A missing standard gives an empty list, never null. Callers get a sorted,
			// unmodifiable copy, so changing it does not touch mappingFieldsMap. The sort needs
			// mutually Comparable mapping objects and fails with ClassCastException otherwise.
			Set mappings = (Set)mappingFieldsMap.get(new Integer(mappingStandardID));

			 // no error, we'll just return an empty List
			if (mappings == null)
			{
				mappings = new HashSet();
			}

			 // return a sorted, read-only copy of the mappings
			List sortedMappings = new ArrayList(mappings);
			Collections.sort(sortedMappings);
			return Collections.unmodifiableList(sortedMappings);
		}
	}

	public boolean addFieldMapping(int mappingStandardID, Object fieldMapping)
	{
		synchronized (getTemplateStructureLock())
		{
			Integer mappingFieldsKey = new Integer(mappingStandardID);

			Set mappingsInStandard = (Set)mappingFieldsMap.get(mappingFieldsKey);
			if (mappingsInStandard == null)
			{
				mappingsInStandard = new HashSet();
				mappingFieldsMap.put(mappingFieldsKey, mappingsInStandard);
			}
			// The contains check only decides whether add runs. A duplicate mapping returns false
			// and leaves the set unchanged, but the set for the standard is still created and kept
			// in the map.
			if (!mappingsInStandard.contains(fieldMapping))
			{
				return mappingsInStandard.add(fieldMapping);
			}
			return false;
		}
	}

	public boolean removeFieldMapping(int mappingStandardID, Object fieldMapping)
	{
		synchronized (getTemplateStructureLock())
		{
			Integer mappingFieldsKey = new Integer(mappingStandardID);

			Set mappingsInStandard = (Set)mappingFieldsMap.get(mappingFieldsKey);
			if (mappingsInStandard != null)
			{
				// This returns true whenever the standard exists, even if the mapping was not in
				// its set. An emptied set is removed so that getStandardsWithMappings lists only
				// standards that have mappings.
				mappingsInStandard.remove(fieldMapping);

				if (mappingsInStandard.size() == 0)
				{
					mappingFieldsMap.remove(mappingFieldsKey);
				}
				return true;
			}
			return false;
		}
	}

	/**
	 * Get the name of the field value column.  Falls back to the field name
	 * when no column name has been set.
	 *
	 * @return The field value column name
	 */
	public String getFieldValueColumnName()
	{
		// A null column name means "use the field name", so renaming the field also changes the
		// column name. The length limit in MAX_FIELD_VALUE_COLUMN_NAME_LENGTH is not checked here.
		return (this.fieldValueColumnName == null) ? name : fieldValueColumnName;
	}

	/**
	 * Set the name of the field value column.  Callers should set it to null
	 * to use the field name instead.
	 */
	public void setFieldValueColumnName(String fieldValueColumnName)
	{
		this.fieldValueColumnName = fieldValueColumnName;
	}

	/**
	 * Set the field profile to be used for the entity field.
	 */
	public void setFieldProfile(IFieldProfile profile)
	{
		// A null profile falls back to SHORT_TEXT, so every field starts from a complete set of
		// settings. The profile's hierarchy flag and description URL are not copied, so those
		// field settings keep whatever value they had before.
		if (profile == null)
		{
			profile = SHORT_TEXT;
		}
		this.isRequired            = profile.isRequired();
		this.intRange              = profile.getIntegerRange();
		this.repeatedValuesAllowed = profile.isAllowRepeatingValues();
		this.enforceUniqueValues   = profile.isEnforceUniqueValues();
		this.fieldType             = profile.getFieldType();
		this.stringType            = profile.getDataDisplayType();
		this.date                  = profile.isFuzzyDate();
		this.keywordSearchable     = profile.isKeywordSearchable();
		this.listMode              = profile.getSelectListBehavior();
		this.delimiterType         = profile.getDelimiterType();
		this.dataFieldSearchable   = profile.isDataFieldSearchable();
		this.displayedInData       = profile.isDisplayedInData();
		this.thumbnailOption       = profile.isThumbnailOption();
		this.sortOption            = profile.isSortOption();
		this.valueListAllowed      = profile.isValueListAllowed();
		this.maxValueLength        = profile.getMaxValueLength();
	}

	public boolean isThumbnailOption()
	{
		return thumbnailOption;
	}

	public void setThumbnailOption(boolean option)
	{
		this.thumbnailOption = option;
	}

	public boolean isSortOption()
	{
		return sortOption;
	}

	public void setSortOption(boolean option)
	{
		this.sortOption = option;
	}

	public boolean isDisplayedInData()
	{
		return displayedInData;
	}

	public void setDisplayedInData(boolean display)
	{
		this.displayedInData = display;
	}

	public boolean isDataFieldSearchable()
	{
		return dataFieldSearchable;
	}

	public void setDataFieldSearchable(boolean searchable)
	{
		this.dataFieldSearchable = searchable;
	}

	public int getDelimiterType()
	{
		return delimiterType;
	}

	public void setDelimiterType(int type)
	{
		this.delimiterType = type;
	}

	public int getSelectListBehavior()
	{
		return listMode;
	}

	public void setSelectListBehavior(int mode)
	{
		this.listMode = mode;
	}

	/**
	 * Get the defined IFieldProfile matching this field's settings, or null
	 * if none matches.
	 */
	public IFieldProfile getFieldProfile()
	{
		// This calls equals on the profile with the field as the argument, because
		// BaseFieldProfile.equals only accepts a BaseEntityField. The order of the checks matters:
		// the first profile whose settings match wins. Changing any compared setting after
		// setFieldProfile can make this return null.
		if (SHORT_TEXT.equals(this))
		{
			return SHORT_TEXT;
		}
		if (LONG_TEXT.equals(this))
		{
			return LONG_TEXT;
		}
		if (NUMERIC.equals(this))
		{
			return NUMERIC;
		}
		if (DATE.equals(this))
		{
			return DATE;
		}
		if (UNIQUE_ID.equals(this))
		{
			return UNIQUE_ID;
		}
		return null;
	}

	public boolean isAllowRepeatingValues()
	{
		return repeatedValuesAllowed;
	}

	public void setRestrictionLevel(int level)
	{
		this.restrictionLevel = level;
	}

	public void setReadOnly(boolean readOnly)
	{
		this.isReadOnly = readOnly;
	}

	public void setRequired(boolean required)
	{
		this.isRequired = required;
	}

	public void setIntegerRange(IntegerRange intRange)
	{
		this.intRange = intRange;
	}

	public void setValueListAllowed(boolean allowed)
	{
		valueListAllowed = allowed;
	}

	public void setMinApprovalToAddValue(int level)
	{
		minApprovalToAddValue = level;
	}

	public void setAllowRepeatingValues(boolean allowed)
	{
		this.repeatedValuesAllowed = allowed;
	}

	public void setDisplayInRelatedEntities(boolean display)
	{
		this.displayInRelatedEntities = display;
	}

	public void setUseUniqueValues(boolean always)
	{
		this.enforceUniqueValues = always;
	}

	public void setMaxValueLength(int length)
	{
		this.maxValueLength = length;
	}

	public int getRestrictionLevel()
	{
		return restrictionLevel;
	}

	public boolean isReadOnly()
	{
		return isReadOnly;
	}

	public boolean isRequired()
	{
		return isRequired;
	}

	public IntegerRange getIntegerRange()
	{
		return intRange;
	}

	public boolean isValueListAllowed()
	{
		return valueListAllowed;
	}

	public int getMinApprovalToAddValue()
	{
		return minApprovalToAddValue;
	}

	public boolean isUseUniqueValues()
	{
		return enforceUniqueValues;
	}

	public boolean isDisplayInRelatedEntities()
	{
		return displayInRelatedEntities;
	}

	public int getMaxValueLength()
	{
		return maxValueLength;
	}

	public boolean isIntegerInRange(int intValue)
	{
		if (intRange == null)
		{
			return true;
		}
		else
		{
			return intRange.isWithinRange(intValue);
		}
	}

	public int getFieldType()
	{
		return fieldType;
	}

	public String getDescriptionUrl()
	{
		return descriptionURL;
	}

	public boolean isFuzzyDate()
	{
		return date;
	}

	public boolean isPickable()
	{
		return pickable;
	}

	public int getDataDisplayType()
	{
		return stringType;
	}

	public boolean isKeywordSearchable()
	{
		return keywordSearchable;
	}

	public int getHierarchyMode()
	{
		return hierarchyMode;
	}

	public String getHierarchy()
	{
		return hierarchyName;
	}

	public void setHierarchy(String name)
	{
		this.hierarchyName = name;
	}

	public void setDescriptionUrl(String url)
	{
		// Null is stored as "" so that getDescriptionUrl never returns null and the compare in
		// getChangedValues treats null and empty the same.
		descriptionURL = (url == null) ? "" : url.intern();
	}

	public void setFieldType(int type)
	{
		fieldType = type;
	}

	public void setPickable(boolean pickable)
	{
		this.pickable = pickable;
	}

	public void setDataDisplayType(int type)
	{
		stringType = type;
	}

	public void setFuzzyDate(boolean date)
	{
		this.date = date;
	}

	public void setKeywordSearchable(boolean searchable)
	{
		keywordSearchable = searchable;
	}

	public void setHierarchyMode(int mode)
	{
		hierarchyMode = mode;
	}

	public List getChangedValues(ITemplate template, ITemplate oldTemplate, boolean checkDO, ITemplateElement source) throws TemplateCompareException
	{
		List retList = new ArrayList();
		// The source must be of the same runtime class, checked through Class.hashCode, and must
		// have the same ID as this field. Otherwise the compare is rejected before any cast.
		if ((source == null)||(source.getClass().hashCode() != this.getClass().hashCode()) || source.getID() != getID())
		{
			throw new TemplateCompareException("invalid source object");
		}
		BaseEntityField sourceField = (BaseEntityField)source;
		EntityFieldEdit fieldEdit = new EntityFieldEdit(ITemplateEdit.FIELD_PROPERTY_CHANGE, sourceField, this);
		if (checkDO)
		{
			// With checkDO set, the current display order is compared against the source's
			// database display order instead of its in-memory one.
			if (getDisplayOrder() != sourceField.getDbDisplayOrder())
			{
				fieldEdit.addChange(ITemplateEdit.EDIT_DISPLAY_ORDER, getDisplayOrder());
			}
		}
		else
		{
			if (getDisplayOrder() != sourceField.getDisplayOrder())
			{
				fieldEdit.addChange(ITemplateEdit.EDIT_DISPLAY_ORDER, getDisplayOrder());
			}

		}
		if (!CoreUtilities.isEqual(this.name, sourceField.name))
		{
			fieldEdit.addChange(ITemplateEdit.EDIT_NAME, this.name);
		}
		if (!CoreUtilities.isEqual(this.displayName, sourceField.displayName))
		{
			fieldEdit.addChange(ITemplateEdit.EDIT_DISPLAY_NAME, this.displayName);
		}
		if (isRequired != sourceField.isRequired)
		{
			fieldEdit.addChange(IEntityFieldEdit.EDIT_IS_REQUIRED, isRequired());
		}
		// When both ranges are non-null, their bounds are compared. Going from null to a range, or
		// from a range to null, is also reported as a change.
		if ((intRange != null) && (sourceField.intRange != null))
		{
			if ((intRange.getMinValue() != sourceField.intRange.getMinValue()) || (intRange.getMaxValue() != sourceField.intRange.getMaxValue()))
			{
				fieldEdit.addChange(IEntityFieldEdit.EDIT_INTRANGE, intRange);
			}
		}
		else if (intRange != sourceField.intRange)
		{
			fieldEdit.addChange(IEntityFieldEdit.EDIT_INTRANGE, intRange);
		}
		if (repeatedValuesAllowed != sourceField.repeatedValuesAllowed)
		{
			fieldEdit.addChange(IEntityFieldEdit.EDIT_REPEAT_VALUES, repeatedValuesAllowed);
		}
		if (enforceUniqueValues != sourceField.enforceUniqueValues)
		{
			fieldEdit.addChange(IEntityFieldEdit.EDIT_ENFORCE_UNIQUE, enforceUniqueValues);
		}
		if (fieldType != sourceField.fieldType)
		{
			fieldEdit.addChange(IEntityFieldEdit.EDIT_FIELD_TYPE, fieldType);
		}
		if (stringType != sourceField.stringType)
		{
			fieldEdit.addChange(IEntityFieldEdit.EDIT_DATA_DISPLAY_TYPE, stringType);
		}
		if (keywordSearchable != sourceField.keywordSearchable)
		{
			fieldEdit.addChange(IEntityFieldEdit.EDIT_IS_KEYWORD_SEARCHABLE, keywordSearchable);
		}
		if (dataFieldSearchable != sourceField.dataFieldSearchable)
		{
			fieldEdit.addChange(IEntityFieldEdit.EDIT_IS_DATA_FIELD_SEARCHABLE, dataFieldSearchable);
		}
		if (displayedInData != sourceField.displayedInData)
		{
			fieldEdit.addChange(IEntityFieldEdit.EDIT_DISPLAY_DATA, displayedInData);
		}
		if (listMode != sourceField.listMode)
		{
			fieldEdit.addChange(IEntityFieldEdit.EDIT_SELECT_LIST_BEHAVIOR, listMode);
		}
		if (delimiterType != sourceField.delimiterType)
		{
			fieldEdit.addChange(IEntityFieldEdit.EDIT_DELIM_TYPE, delimiterType);
		}
		if (thumbnailOption != sourceField.thumbnailOption)
		{
			fieldEdit.addChange(IEntityFieldEdit.EDIT_IS_THUMBNAIL, thumbnailOption);
		}
		if (sortOption != sourceField.sortOption)
		{
			fieldEdit.addChange(IEntityFieldEdit.EDIT_IS_SORT, sortOption);
		}
		if (valueListAllowed != sourceField.valueListAllowed)
		{
			fieldEdit.addChange(IEntityFieldEdit.EDIT_VALUE_LIST_ALLOWED, valueListAllowed);
		}
		if (restrictionLevel != sourceField.restrictionLevel)
		{
			fieldEdit.addChange(IEntityFieldEdit.EDIT_RESTRICTION_LEVEL, restrictionLevel);
		}
		if (minApprovalToAddValue != sourceField.minApprovalToAddValue)
		{
			fieldEdit.addChange(IEntityFieldEdit.EDIT_MIN_APPROVAL, minApprovalToAddValue);
		}
		if (date != sourceField.date)
		{
			fieldEdit.addChange(IEntityFieldEdit.EDIT_IS_FUZZY_DATE, date);
		}
		if (displayInRelatedEntities != sourceField.displayInRelatedEntities)
		{
			fieldEdit.addChange(IEntityFieldEdit.EDIT_DISPLAY_IN_RELATED, displayInRelatedEntities);
		}
		if (pickable != sourceField.pickable)
		{
			fieldEdit.addChange(IEntityFieldEdit.EDIT_PICKABLE, pickable);
		}
		if (hierarchyMode != sourceField.hierarchyMode)
		{
			fieldEdit.addChange(IEntityFieldEdit.EDIT_HIERARCHY_MODE, hierarchyMode);
		}
		if (tableID != sourceField.tableID)
		{
			fieldEdit.addChange(IEntityFieldEdit.EDIT_TABLE_ID, tableID);
		}

		if (!CoreUtilities.isEqual(descriptionURL, sourceField.descriptionURL))
		{
			fieldEdit.addChange(ITemplateEdit.EDIT_DESCRIPTION_URL, descriptionURL);
		}
		if (!CoreUtilities.isEqual(hierarchyName, sourceField.hierarchyName))
		{
			fieldEdit.addChange(IEntityFieldEdit.EDIT_HIERARCHY_NAME, hierarchyName);
		}
		if (!CoreUtilities.isEqual(fieldValueColumnName, sourceField.fieldValueColumnName))
		{
			fieldEdit.addChange(IEntityFieldEdit.EDIT_COLUMN_NAME, fieldValueColumnName);
		}

		checkMappingFields(sourceField, fieldEdit);
		checkThumbSortFields(template, oldTemplate, fieldEdit);
		// The edit is added only if at least one property change was recorded. A parent type
		// change is reported as a separate edit, and only when both parents are non-null.
		if (fieldEdit.getPropertyChanges() != null)
		{
			retList.add(fieldEdit);
		}
		if ((parentType != null)&&(sourceField.parentType != null)&&(parentType.getID() != sourceField.parentType.getID()))
		{
			retList.add(new EntityFieldEdit(ITemplateEdit.FIELD_MOVE, sourceField, this));
		}
		return retList;
	}
	protected void checkThumbSortFields(ITemplate template, ITemplate sourceTemplate, EntityFieldEdit fieldEdit)
	{
		int oldThumb = -1, newThumb = -1, oldSort = -1, newSort = -1;
		// Sorts and thumbs are both walked with the length of the sort array, so the thumbnail
		// array must be at least as long. Each position is the index of this field's ID, or -1 if
		// it is absent. If the ID occurs more than once, the last index wins.
		BaseEntityField[] sorts = sourceTemplate.getSortFields();
		BaseEntityField[] thumbs = sourceTemplate.getThumbnailFields();
		for (int ix = 0; ix < sorts.length; ix++)
		{
			if ((sorts[ix] != null)&&(sorts[ix].getID() == getID()))
			{
				oldSort = ix;
			}
			if ((thumbs[ix] != null)&&(thumbs[ix].getID() == getID()))
			{
				oldThumb = ix;
			}
		}
		sorts = template.getSortFields();
		thumbs = template.getThumbnailFields();
		for (int ix = 0; ix < sorts.length; ix++)
		{
			if ((sorts[ix] != null)&&(sorts[ix].getID() == getID()))
			{
				newSort = ix;
			}
			if ((thumbs[ix] != null)&&(thumbs[ix].getID() == getID()))
			{
				newThumb = ix;
			}
		}
		// Both a move to another slot and an add or removal count as a change. The recorded value
		// only says whether the field is still present, for example 2 to 0 gives true, and 1 to -1
		// gives false.
		if (oldThumb != newThumb)
		{
			fieldEdit.addChange(IEntityFieldEdit.EDIT_THUMBFIELD_CHANGE, (newThumb != -1));
		}
		if (oldSort != newSort)
		{
			fieldEdit.addChange(IEntityFieldEdit.EDIT_SORTFIELD_CHANGE, (newSort != -1));
		}
	}
	protected void checkMappingFields(BaseEntityField sourceField, EntityFieldEdit fieldEdit)
	{
			// Only mapping standard 0 is compared. The source side is read through
			// getFieldMappings, which takes the lock, while this side reads the raw set without
			// the lock.
			List sourceFieldList = sourceField.getFieldMappings(0);
			HashSet editField = ((HashSet)mappingFieldsMap.get(new Integer(0)));
			int sizeSource = 0;
			int sizeEdit = 0;
			if (sourceFieldList != null)
			{
				sizeSource = sourceFieldList.size();
			}
			if (editField != null)
			{
				sizeEdit = editField.size();
			}
			// Sizes that differ are one change. When the sizes are equal, each source mapping must
			// match some edit mapping by toString, ignoring case. A change is added once for every
			// source mapping that is missing, so it can be recorded more than once.
			if (sizeSource == sizeEdit)
			{
				if (sizeSource > 0)
				{
					Iterator mappingsIt = sourceFieldList.iterator();
					while (mappingsIt.hasNext()) // for each mapping in source
					{
						Object fieldMappingObject = mappingsIt.next();
						String fieldName = fieldMappingObject.toString();
						boolean found = false;
						Iterator editMappingIt = editField.iterator();
						while (editMappingIt.hasNext()) // for each mapping in editable
						{
							Object editFieldMappingObject = editMappingIt.next();
							String editFieldName = editFieldMappingObject.toString();
							if (fieldName.equalsIgnoreCase(editFieldName))
							{
								found = true; // make sure all source mappings are in edit field
							}
						}
						if (!found) // a source mapping is missing from the edit field
						{
							fieldEdit.addChange(IEntityFieldEdit.EDIT_FIELD_MAPPING, true);
						}
					}
				}
			}
			else
			{
				fieldEdit.addChange(IEntityFieldEdit.EDIT_FIELD_MAPPING, true);
			}
	}

	/**
	 * Returns the display name of the field.
	 */
	public String toString()
	{
		return displayName;
	}

	/**
	 * Defined short text field profile.
	 */
	private static final class ShortTextFieldProfile extends BaseFieldProfile
	implements java.io.Serializable
	{
		private ShortTextFieldProfile()
		{
			// These positional arguments follow the BaseFieldProfile constructor order: name,
			// fieldType, searchable, selectListBehavior, thumbnail, sort, displayedInData,
			// dataDisplayType, delimiterType, keywordIndexed, required, unique, repeating,
			// valueList, hierarchy, range, fuzzyDate, maxValueLength, descriptionUrl.
			super("Short Text", 1, true, 2,
				true, true, true, 2, 1,
				true, false, false, false, true, false, null, false,
				255, "");
		}

		protected BaseFieldProfile allocateProfile()
		{
			return new ShortTextFieldProfile();
		}
	}

	/**
	 * Defined long text field profile.
	 */
	private static final class LongTextFieldProfile extends BaseFieldProfile
	implements java.io.Serializable
	{
		private LongTextFieldProfile()
		{
			super("Long Text", 1, true, 1,
				true, true, true, 1, 1,
				true, false, false, false, false, false, null, false,
				3000, "");
		}

		protected BaseFieldProfile allocateProfile()
		{
			return new LongTextFieldProfile();
		}
	}

	/**
	 * Defined numeric field profile.
	 */
	private static final class NumericFieldProfile extends BaseFieldProfile
	implements java.io.Serializable
	{
		private NumericFieldProfile()
		{
			super("Numeric", 2, true, 2,
				true, true, true, 2, 1,
				true, false, false, false, true, false, null, false,
				4, "");
		}

		protected BaseFieldProfile allocateProfile()
		{
			return new NumericFieldProfile();
		}
	}

	/**
	 * Defined date field profile.
	 */
	private static final class DateFieldProfile extends BaseFieldProfile
	implements java.io.Serializable
	{
		private DateFieldProfile()
		{
			super("Date", 1, true, 2,
				true, true, true, 2, 1,
				true, false, false, false, true, false, null, true,
				100, "");
		}

		protected BaseFieldProfile allocateProfile()
		{
			return new DateFieldProfile();
		}
	}

	/**
	 * Defined unique id field profile.
	 */
	private static final class UniqueIDFieldProfile extends BaseFieldProfile
	implements java.io.Serializable
	{
		private UniqueIDFieldProfile()
		{
			// This is the only defined profile that is required and enforces unique values. Its
			// profile name is "Required".
			super("Required", 1, true, 2,
				true, true, true, 2, 1,
				true, true, true, false, false, false, null, false,
				100, "");
		}

		protected BaseFieldProfile allocateProfile()
		{
			return new UniqueIDFieldProfile();
		}
	}

	/**
	 * Base field profile.  Defines a basic template field and its properties.
	 */
	private static abstract class BaseFieldProfile
	implements IFieldProfile, java.io.Serializable
	{
		private String profileName;
		private String descriptionUrl;
		private int fieldType;
		private boolean searchable;
		private int selectListBehavior;
		private boolean thumbnailOption;
		private boolean sortOption;
		private boolean displayedInData;
		private int dataDisplayType;
		private int delimiterType;
		private boolean keywordIndexed;
		private boolean required;
		private boolean enforceUniqueValues;
		private boolean allowRepeatingValues;
		private boolean hierarchy;
		private IntegerRange integerRange;
		private boolean fuzzyDate;
		private boolean valueListAllowed;
		private int maxValueLength;
		private boolean cloned;

		/**
		 * Construct a BaseFieldProfile instance.
		 */
		private BaseFieldProfile(String profileName, int fieldType, boolean searchable, int selectListBehavior,
			boolean thumbnailOption, boolean sortOption, boolean displayedInData, int dataDisplayType, int delimiterType,
			boolean keywordIndexed, boolean required, boolean enforceUniqueValues, boolean allowRepeatingValues,
			boolean valueListAllowed, boolean hierarchy, IntegerRange integerRange, boolean fuzzyDate,
			int maxValueLength, String descriptionUrl)
		{
			this.profileName            = profileName;
			this.fieldType              = fieldType;
			this.searchable             = searchable;
			this.selectListBehavior     = selectListBehavior;
			this.thumbnailOption        = thumbnailOption;
			this.sortOption             = sortOption;
			this.displayedInData        = displayedInData;
			this.dataDisplayType        = dataDisplayType;
			this.delimiterType          = delimiterType;
			this.keywordIndexed         = keywordIndexed;
			this.required               = required;
			this.enforceUniqueValues    = enforceUniqueValues;
			this.allowRepeatingValues   = allowRepeatingValues;
			this.valueListAllowed       = valueListAllowed;
			this.hierarchy              = hierarchy;
			this.integerRange           = integerRange;
			this.fuzzyDate              = fuzzyDate;
			this.maxValueLength         = maxValueLength;
			this.descriptionUrl         = descriptionUrl;
		}

		/**
		 * Allocate an exact instance of the self object.
		 */
		protected abstract BaseFieldProfile allocateProfile();

		/**
		 * Make a clone of this field profile.
		 */
		public IFieldProfile cloneProfile(String newName)
		{
			// The copy is built through allocateProfile, so it keeps the concrete subclass. It is
			// marked as cloned. integerRange is shared with this profile rather than copied.
			BaseFieldProfile profile = allocateProfile();
			profile.cloned              = true;
			profile.profileName         = newName;
			profile.fieldType           = this.fieldType;
			profile.searchable          = this.searchable;
			profile.selectListBehavior  = this.selectListBehavior;
			profile.thumbnailOption     = this.thumbnailOption;
			profile.sortOption          = this.sortOption;
			profile.displayedInData     = this.displayedInData;
			profile.dataDisplayType     = this.dataDisplayType;
			profile.delimiterType       = this.delimiterType;
			profile.keywordIndexed      = this.keywordIndexed;
			profile.required            = this.required;
			profile.enforceUniqueValues = this.enforceUniqueValues;
			profile.allowRepeatingValues= this.allowRepeatingValues;
			profile.valueListAllowed    = this.valueListAllowed;
			profile.hierarchy           = this.hierarchy;
			profile.integerRange        = this.integerRange;
			profile.fuzzyDate           = this.fuzzyDate;
			profile.maxValueLength      = this.maxValueLength;
			profile.descriptionUrl      = this.descriptionUrl;
			return profile;

		}

		/**
		 * Gets the name of this profile.
		 */
		public String getProfileName()
		{
			return profileName;
		}

		/**
		 * Sets the name of this profile.
		 */
		public void setProfileName(String name)
		{
			this.profileName = name;

		}

		/**
		 * Get the field type constant for this profile.
		 */
		public int getFieldType()
		{
			return fieldType;
		}

		/**
		 * Sets the field type constant for this profile.
		 */
		public void setFieldType(int type)
		{
			this.fieldType = type;

		}

		/**
		 * Specify whether the field data is searchable as free form data.
		 */
		public boolean isDataFieldSearchable()
		{
			return searchable;
		}

		/**
		 * Sets whether the field data is searchable as free form data.
		 */
		public void setDataFieldSearchable(boolean searchable)
		{
			this.searchable = searchable;

		}

		/**
		 * Get the select list behavior mode constant for this profile.
		 */
		public int getSelectListBehavior()
		{
			return selectListBehavior;
		}

		/**
		 * Sets the select list behavior mode constant for this profile.
		 */
		public void setSelectListBehavior(int listBehavior)
		{
			this.selectListBehavior = listBehavior;

		}

		/**
		 * Specify whether thumbnails are supported for the field data.
		 */
		public boolean isThumbnailOption()
		{
			return thumbnailOption;
		}

		/**
		 * Sets whether thumbnails are supported for the field data.
		 */
		public void setThumbnailOption(boolean isThumbnail)
		{
			this.thumbnailOption = isThumbnail;

		}

		public boolean isUseHierarchy()
		{
			return hierarchy;
		}

		public void setUseHierarchy(boolean useHierarchy)
		{
			this.hierarchy = useHierarchy;
		}

		/**
		 * Specify whether sorting is supported for the field data.
		 */
		public boolean isSortOption()
		{
			return sortOption;
		}

		/**
		 * Sets whether sorting is supported for the field data.
		 */
		public void setSortOption(boolean option)
		{
			this.sortOption = option;

		}

		/**
		 * Specify whether the field is displayed in data.
		 */
		public boolean isDisplayedInData()
		{
			return displayedInData;
		}

		/**
		 * Sets whether the field is displayed in data.
		 */
		public void setDisplayedInData(boolean inData)
		{
			this.displayedInData = inData;

		}

		/**
		 * Get the data display type constant for this profile.
		 */
		public int getDataDisplayType()
		{
			return dataDisplayType;
		}

		/**
		 * Sets the data display type constant for this profile.
		 */
		public void setDataDisplayType(int displayType)
		{
			this.dataDisplayType = displayType;

		}

		/**
		 * Get the delimiter type constant for this profile.
		 */
		public int getDelimiterType()
		{
			return delimiterType;
		}

		/**
		 * Sets the delimiter type constant for this profile.
		 */
		public void setDelimiterType(int type)
		{
			this.delimiterType = type;

		}

		/**
		 * Specify whether the field data is searchable as keywords.
		 */
		public boolean isKeywordSearchable()
		{
			return keywordIndexed;
		}

		/**
		 * Sets whether the field data is searchable as keywords.
		 */
		public void setKeywordSearchable(boolean searchable)
		{
			this.keywordIndexed = searchable;

		}

		/**
		 * Sets whether the field is required to have a value before the record is considered valid.
		 * @param required          required status of the field.
		 */
		public void setRequired(boolean required)
		{
			this.required = required;
		}

		/**
		 * Specify whether the field is required to have a value before the record is considered valid.
		 * @return true             required
		 */
		public boolean isRequired()
		{
			return required;
		}

		/**
		 * Specify whether the field is enforcing unique values among field values.
		 */
		public boolean isEnforceUniqueValues()
		{
			return enforceUniqueValues;
		}

		/**
		 * Sets whether the field is enforcing unique values among field values.
		 */
		public void setEnforceUniqueValues(boolean unique)
		{
			enforceUniqueValues = unique;

		}

		/**
		 * Specify whether this field allows repeating values.
		 */
		public boolean isAllowRepeatingValues()
		{
			return allowRepeatingValues;
		}

		/**
		 * Sets whether this field allows repeating values.
		 */
		public void setAllowRepeatingValues(boolean repeating)
		{
			allowRepeatingValues = repeating;

		}

		/**
		 * Specify whether this profile allows the value list editor to be displayed with the values.
		 * @return true if the value list editor can be used, false otherwise.
		 */
		public boolean isValueListAllowed()
		{
			return valueListAllowed;
		}

		/**
		 * Specify whether this profile allows the value list editor to be displayed with the values.
		 * @param valueListAllowed true to allow the value list editor, false otherwise.
		 */
		public void setValueListAllowed(boolean valueListAllowed)
		{
			this.valueListAllowed = valueListAllowed;
		}

		/**
		 * Specify whether or not the IntegerRange is enforced.
		 *
		 * @return Whether or not the IntegerRange is enforced.
		 */
		public boolean isIntegerRangeEnforced()
		{
			return (integerRange != null);
		}

		/**
		 * Returns the IntegerRange associated with the Profile.
		 *
		 * @return The IntegerRange or null if the range should not be enforced.
		 */
		public IntegerRange getIntegerRange()
		{
			return integerRange;
		}

		/**
		 * Sets the IntegerRange for the Profile.
		 */
		public void setIntegerRange(IntegerRange range)
		{
			this.integerRange = range;

		}

		/**
		 * Specify whether this profile uses fuzzy dates.
		 */
		public boolean isFuzzyDate()
		{
			return fuzzyDate;
		}

		/**
		 * Sets whether this profile uses fuzzy dates.
		 */
		public void setFuzzyDatesEnabled(boolean fuzzyEnabled)
		{
			fuzzyDate = fuzzyEnabled;

		}

		/**
		 * Set the maximum allowable string field value length.
		 *
		 * @param maxLength Integer number of characters
		 */
		public void setMaxValueLength(int maxLength)
		{
			maxValueLength = maxLength;
		}

		/**
		 * Get the maximum allowable string field value length.
		 *
		 * @return Integer number of characters
		 */
		public int getMaxValueLength()
		{
			return maxValueLength;
		}

		/**
		 * Specify whether this profile was cloned from a defined profile.
		 */
		public boolean isClonedProfile()
		{
			return cloned;
		}

		/**
		 * Get the URL associated with any help information for the field.
		 */
		public String getDescriptionUrl()
		{
			return descriptionUrl;
		}

		/**
		 * Sets the URL to associate with any help information for the field.
		 */
		public void setDescriptionUrl(String descriptionUrl)
		{
			this.descriptionUrl = descriptionUrl;
		}

		/**
		 * Evaluate the specified BaseEntityField to see if its settings match
		 * this IFieldProfile.
		 * @return  true if the two are equal, false otherwise.
		 */
		public boolean equals(Object comp)
		{
			if (comp == null)
				return false;

			if (this == comp)
				return true;

			if (!(comp instanceof BaseEntityField))
				return false;
			// The comparison reads the field through its getters, so a subclass that overrides a
			// getter changes whether a profile matches. maxValueLength, profileName and cloned are
			// not compared, so profiles that differ only in those still match.
			BaseEntityField aField = (BaseEntityField)comp;

			// Compare all of the fields
			return this.fieldType == aField.getFieldType()
				&& this.searchable == aField.isDataFieldSearchable()
				&& this.selectListBehavior == aField.getSelectListBehavior()
				&& this.thumbnailOption == aField.isThumbnailOption()
				&& this.sortOption == aField.isSortOption()
				&& this.displayedInData == aField.isDisplayedInData()
				&& this.dataDisplayType == aField.getDataDisplayType()
				&& this.delimiterType == aField.getDelimiterType()
				&& this.keywordIndexed == aField.isKeywordSearchable()
				&& this.required == aField.isRequired()
				&& this.enforceUniqueValues == aField.isUseUniqueValues()
				&& this.allowRepeatingValues == aField.isAllowRepeatingValues()
				&& this.valueListAllowed == aField.isValueListAllowed()
				&& this.hierarchy == (aField.getHierarchy() != null && !aField.getHierarchy().equals(""))
				&& this.integerRange == aField.getIntegerRange()
				&& this.fuzzyDate == aField.isFuzzyDate()
				&& CoreUtilities.isEqual(this.descriptionUrl, aField.getDescriptionUrl());
		}
	}

	/**
	 * Check to see if this field is one of the reserved field names and then perform the fix.
	 * The check is based on the current field name.
	 * @param newName   new field name
	 * @return true if the name was fixed, false otherwise.
	 */
	public boolean fixFieldName(String newName)
	{
		boolean fixed = false;
		// The check uses the current name. newName is taken as given and is not checked against
		// the reserved names.
		if (BaseTemplate.reservedFieldNames.contains(this.name))
		{
			this.name = newName;
			fixed = true;
		}
		return fixed;
	}
}
