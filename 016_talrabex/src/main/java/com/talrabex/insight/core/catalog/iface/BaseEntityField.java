/*
 * Holds the editable settings of one catalog template field. setFieldProfile copies a profile's
 * values into the field. getFieldProfile maps the current settings back to one of five built-in
 * profiles by asking each profile, in a fixed order, whether it equals this field. Field mappings
 * are kept as a map from standard ID to a set of mappings; the get, add and remove methods work on
 * it while holding the template structure lock. getChangedValues compares the field with its
 * counterpart from the previous template and gathers the differences into an EntityFieldEdit, with
 * checkMappingFields and checkThumbSortFields adding mapping and sort/thumbnail position changes
 * to that same edit. The nested profile classes hold the default settings and can be cloned under
 * a new name.
 */
package com.talrabex.insight.core.catalog.iface;

import com.talrabex.insight.core.catalog.edit.EntityFieldEdit;
import com.talrabex.insight.core.catalog.utils.TemplateCompareException;
import com.talrabex.insight.core.util.CoreUtilities;
import com.talrabex.insight.core.util.IntegerRange;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A default implementation of the IEntityField interface.
 */
public abstract class BaseEntityField extends BaseTemplateElement
  implements IEntityField, Serializable
{
  /**
   * Used for short-text fields
   */
  public static final transient IFieldProfile SHORT_TEXT = new ShortTextFieldProfile();

  /**
   * Used for long-text fields  
   */
  public static final transient IFieldProfile LONG_TEXT = new LongTextFieldProfile();

  /**
   * Used for number fields
   */
  public static final transient IFieldProfile NUMERIC = new NumericFieldProfile();

  /**
   * Used for date fields
   */
  public static final transient IFieldProfile DATE = new DateFieldProfile();

  /**
   * Used for unique ID fields
   */
  public static final transient IFieldProfile UNIQUE_ID = new UniqueIDFieldProfile();

  /**
   * Maximum length of a field value column name.
   */
  public static final int MAX_FIELD_VALUE_COLUMN_NAME_LENGTH = 50;

  //************************ Field Mapping Variables **************************//
  /**
   * Sets of field mappings associated to the template field by the standard
   * identifier.
   */
  protected Map mappingFieldsMap;

  //************************ IEntityField fields ***************************//
  /**
   * Indicates the required nature of the field for the Template.
   */
  protected boolean isRequired;

  /**
   * If not null, enforces an integer range for this field.
   */
  protected IntegerRange intRange;

  /**
   * If true, multiple instances of this field may exist for a single entity.
   */
  protected boolean repeatedValuesAllowed;

  /**
   * If true, enforces only unique values.
   */
  protected boolean enforceUniqueValues;

  /**
   * Indicates what type of data this field holds.
   */
  protected int fieldType;

  /**
   * Indicates how the data of this field is displayed.
   */
  protected int stringType;

  /**
   * Indicates whether this field holds fuzzy dates.
   */
  protected boolean date;

  /**
   * Determines whether the data field is searchable by the keyword string.
   */
  protected boolean keywordSearchable;

  /**
   * Determines whether the data field is searchable by field name/value combinations.
   */
  protected boolean dataFieldSearchable;

  /**
   * Indicates whether the data of this field should be displayed in the data view.
   */
  protected boolean displayedInData;

  /**
   * Select-list behavior of this field.
   */
  protected int listMode;

  /**
   * Indicates what character (if any) that values are delimited by for this
   * field.
   */
  protected int delimiterType;

  /**
   * Indicates whether this field is associated with the thumbnail fields for
   * the entity template.
   */
  protected boolean thumbnailOption;

  /**
   * Indicates whether this field is is associated with the sort fields for the
   * entity template.
   */
  protected boolean sortOption;

  /**
   * Copied from the profile's isValueListAllowed by setFieldProfile. It is true for the
   * short-text, numeric and date profiles and false for long-text and unique-ID.
   */
  protected boolean valueListAllowed;

  /**
   * Copied from the profile by setFieldProfile: 255 for short text, 3000 for long text, 4 for
   * numeric and 100 for date and unique ID. Profile equality never compares it, so changing it
   * does not change what getFieldProfile returns.
   */
  protected int maxValueLength;

  /**
   * This field and every field through tableID are never touched by setFieldProfile. Applying a
   * new profile therefore leaves their current values in place.
   */
  protected boolean isReadOnly = false;
  protected int restrictionLevel = 0;
  protected int minApprovalToAddValue = 0;
  protected boolean displayInRelatedEntities = true;
  /**
   * Starts as the empty string, and setDescriptionUrl turns null into the empty string, so this
   * stays non-null unless a subclass assigns it directly. Every built-in profile has an empty
   * description URL, so a new field matches a profile on this property.
   */
  protected String descriptionURL = "";
  protected boolean pickable = false;
  protected int hierarchyMode = 0;
  /**
   * Null means no hierarchy. Profile equality treats both null and the empty string as "no
   * hierarchy", so either value matches a profile whose hierarchy flag is false.
   */
  protected String hierarchyName = null;
  /**
   * Defaults to -1. No method shown here sets it, but getChangedValues still reports a difference
   * from the previous template's value.
   */
  protected int tableID = -1;

  /**
   * The name of the field value column (if any) in the Catalog tables for this field.
   */
  protected String fieldValueColumnName;

  /**
   * Stores the inherited template, name, display name and ID, then applies the profile. A null
   * profile falls back to SHORT_TEXT, so every field starts with a full set of profile-derived
   * settings.
   */
  protected BaseEntityField(
    BaseTemplate template, int id, IFieldProfile profile, String name, String displayName)
  {
    // Created first so the mapping methods never meet a null map, even when they run during
    // construction through a subclass.
    mappingFieldsMap = new HashMap();

    this.template = template;
    this.name = name;
    this.displayName = displayName;
    this.id = id;

    setFieldProfile(profile);
  }

  public int[] getStandardsWithMappings()
  {
    int rc[] = new int[mappingFieldsMap.size()];
    int i = 0;
    for(Iterator it = mappingFieldsMap.keySet().iterator(); it.hasNext(); )
    {
      // Keys are always Integer, because addFieldMapping only ever inserts Integer-wrapped
      // standard IDs. The array follows HashMap iteration order, so callers must not rely on any
      // ordering.
      rc[i++] = ((Integer) it.next()).intValue();
    }
    return rc;
  }

  /**
   * Returns a sorted, unmodifiable snapshot of the mappings for one standard. The copy is built
   * under the template structure lock, so later adds or removes do not affect a list already
   * returned.
   */
  public List getFieldMappings(int mappingStandardID)
  {
    synchronized(getTemplateStructureLock())
    {
      Set mappings = (Set) mappingFieldsMap.get(new Integer(mappingStandardID));
      if(mappings == null)
      {
        // An unknown standard gives an empty set, so the caller gets an empty list rather than
        // null.
        mappings = new HashSet();
      }
      List rc = new ArrayList(mappings);
      // Sorting needs the mappings of one standard to be mutually Comparable. Otherwise
      // Collections.sort throws ClassCastException.
      Collections.sort(rc);
      return (List) Collections.unmodifiableList(rc);
    }
  }

  /**
   * Returns true only when the mapping was newly added. A mapping already present for that
   * standard, judged by its equals and hashCode, returns false and leaves the set unchanged.
   */
  public boolean addFieldMapping(int mappingStandardID, Object fieldMapping)
  {
    synchronized(getTemplateStructureLock())
    {
      Integer mappingFieldsKey = new Integer(mappingStandardID);
      Set mappingsInStandard = (Set) mappingFieldsMap.get(mappingFieldsKey);
      if(mappingsInStandard == null)
      {
        // The set for a standard is created on first use. Because a mapping is always added
        // straight after, no empty set is left behind by this path.
        mappingsInStandard = new HashSet();
        mappingFieldsMap.put(mappingFieldsKey, mappingsInStandard);
      }

      if(!mappingsInStandard.contains(fieldMapping))
      {
        return mappingsInStandard.add(fieldMapping);
      }
      else
      {
        return false;
      }
    }
  }

  /**
   * Returns true whenever the standard has a set, even if the given mapping was not in it. It
   * returns false only when the standard has no mappings at all.
   */
  public boolean removeFieldMapping(int mappingStandardID, Object fieldMapping)
  {
    synchronized(getTemplateStructureLock())
    {
      Integer mappingFieldsKey = new Integer(mappingStandardID);
      Set mappingsInStandard = (Set) mappingFieldsMap.get(mappingFieldsKey);
      if(mappingsInStandard != null)
      {
        mappingsInStandard.remove(fieldMapping);
        // Dropping the emptied set keeps the invariant that every key in mappingFieldsMap has at
        // least one mapping. This is what lets getStandardsWithMappings list only standards that
        // really have mappings.
        if(mappingsInStandard.size() == 0)
        {
          mappingFieldsMap.remove(mappingFieldsKey);
        }
        return true;
      }
      else
      {
        return false;
      }
    }
  }

  /**
   * Get the name of the field value column in the Catalog tables for this field.
   */
  public String getFieldValueColumnName()
  {
    // Without an explicit column name the field's own name serves as the column name.
    // getChangedValues compares the raw field, not this getter.
    return (fieldValueColumnName == null) ? name : fieldValueColumnName;
  }

  /**
   * Set the name of the field value column used in the Catalog tables for this field.
   */
  public void setFieldValueColumnName(String columnName)
  {
    fieldValueColumnName = columnName;
  }

  //**** IEntityField Interface Methods ***//

  /**
   * Sets the current field profile for this field. If profile is null sets to
   * SHORT_TEXT.
   */
  public void setFieldProfile(IFieldProfile profile)
  {
    // The profile is read only during this call; afterwards the field's settings and the profile
    // are independent copies of the values.
    if(profile == null)
    {
      profile = SHORT_TEXT;
    }
    // Overwrites the sixteen profile-backed settings. The profile's isDataFieldSearchable feeds
    // dataFieldSearchable and its isKeywordSearchable feeds keywordSearchable. The profile's
    // hierarchy flag and description URL are not copied.
    isRequired = profile.isRequired();
    intRange = profile.getIntegerRange();
    repeatedValuesAllowed = profile.isAllowRepeatingValues();
    enforceUniqueValues = profile.isEnforceUniqueValues();
    fieldType = profile.getFieldType();
    stringType = profile.getDataDisplayType();
    date = profile.isFuzzyDate();
    keywordSearchable = profile.isKeywordSearchable();
    listMode = profile.getSelectListBehavior();
    delimiterType = profile.getDelimiterType();
    dataFieldSearchable = profile.isDataFieldSearchable();
    displayedInData = profile.isDisplayedInData();
    thumbnailOption = profile.isThumbnailOption();
    sortOption = profile.isSortOption();
    valueListAllowed = profile.isValueListAllowed();
    maxValueLength = profile.getMaxValueLength();
  }

  /**
   * See IEntityField for details.
   */
  public boolean isThumbnailOption()
  {
    return thumbnailOption;
  }

  /**
   * See IEntityField for details.
   */
  public void setThumbnailOption(boolean option)
  {
    thumbnailOption = option;
  }

  /**
   * See IEntityField for details.
   */
  public boolean isSortOption()
  {
    return sortOption;
  }

  /**
   * See IEntityField for details.
   */
  public void setSortOption(boolean option)
  {
    sortOption = option;
  }

  /**
   * See IEntityField for details.
   */
  public boolean isDisplayedInData()
  {
    return displayedInData;
  }

  /**
   * See IEntityField for details.
   */
  public void setDisplayedInData(boolean display)
  {
    displayedInData = display;
  }

  /**
   * See IEntityField for details.
   */
  public boolean isDataFieldSearchable()
  {
    return dataFieldSearchable;
  }

  /**
   * See IEntityField for details.
   */
  public void setDataFieldSearchable(boolean searchable)
  {
    dataFieldSearchable = searchable;
  }

  /**
   * See IEntityField for details.
   */
  public int getDelimiterType()
  {
    return delimiterType;
  }

  /**
   * See IEntityField for details.
   */
  public void setDelimiterType(int type)
  {
    delimiterType = type;
  }

  /**
   * See IEntityField for details.
   */
  public int getSelectListBehavior()
  {
    return listMode;
  }

  /**
   * See IEntityField for details.
   */
  public void setSelectListBehavior(int mode)
  {
    listMode = mode;
  }

  /**
   * Gets the matching default field profile for the current settings, or null
   * if none matches.
   */
  public IFieldProfile getFieldProfile()
  {
    // Each built-in profile's equals accepts a BaseEntityField and compares its own settings with
    // this field's getters. The first match in this order wins. Short text and date differ only in
    // the fuzzy-date flag (and in maximum length, which is not compared), so a field is reported
    // as DATE only when fuzzy dates are on.
    if(SHORT_TEXT.equals(this))
    {
      return SHORT_TEXT;
    }
    else if(LONG_TEXT.equals(this))
    {
      return LONG_TEXT;
    }
    else if(NUMERIC.equals(this))
    {
      return NUMERIC;
    }
    else if(DATE.equals(this))
    {
      return DATE;
    }
    else if(UNIQUE_ID.equals(this))
    {
      return UNIQUE_ID;
    }
    else
    {
      // Any setting that matches no profile gives null. For example, setting any integer range
      // fails every profile, since all five have a null range and ranges are compared by
      // reference.
      return null;
    }
  }

  /**
   * See IEntityField for details.
   */
  public boolean isAllowRepeatingValues()
  {
    return repeatedValuesAllowed;
  }

  public void setRestrictionLevel(int level)
  {
    restrictionLevel = level;
  }

  public void setReadOnly(boolean readOnly)
  {
    isReadOnly = readOnly;
  }

  public void setRequired(boolean required)
  {
    isRequired = required;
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
    repeatedValuesAllowed = allowed;
  }

  public void setDisplayInRelatedEntities(boolean display)
  {
    displayInRelatedEntities = display;
  }

  /**
   * Writes the same flag that isUseUniqueValues reads and that profile equality compares with
   * enforceUniqueValues.
   */
  public void setUseUniqueValues(boolean always)
  {
    enforceUniqueValues = always;
  }

  public void setMaxValueLength(int length)
  {
    maxValueLength = length;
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

  /**
   * With no range configured every value is accepted; otherwise the IntegerRange decides.
   */
  public boolean isIntegerInRange(int intValue)
  {
    if(intRange == null)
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
    hierarchyName = name;
  }

  public void setDescriptionUrl(String url)
  {
    // Interned so that fields sharing a description URL share one String instance.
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

  public void setKeywordSearchable(boolean src)
  {
    keywordSearchable = src;
  }

  public void setHierarchyMode(int mode)
  {
    hierarchyMode = mode;
  }

  /**
   * Compares this field to the same field of the previous Template and returns
   * the detected changes as EntityFieldEdit objects. The source object is
   * expected to be the field from the previous Template.
   */
  public List getChangedValues(ITemplate template, ITemplate oldTemplate, boolean checkDO, ITemplateElement source)
    throws TemplateCompareException
  {
    List retList = new ArrayList();

    // The source must be non-null, of the same runtime class (compared through the Class objects'
    // hash codes) and have the same ID. Anything else throws TemplateCompareException, which also
    // makes the cast below safe.
    if(source == null || source.getClass().hashCode() != this.getClass().hashCode() || source.getID() != this.getID())
    {
      throw new TemplateCompareException("invalid source object");
    }
    BaseEntityField sourceField = (BaseEntityField) source;
    // See if we have changed any fields.
    EntityFieldEdit fieldEdit =
      new EntityFieldEdit(7, sourceField, this);
    // When checkDO is true the current display order is compared with the source's database
    // display order, not its in-memory one. In either case the new display order is what gets
    // recorded.
    if(checkDO)
    {
      if(this.getDisplayOrder() != sourceField.getDbDisplayOrder())
      {
        fieldEdit.addChange(0, this.getDisplayOrder());
      }
    }
    else
    {
      if(this.getDisplayOrder() != sourceField.getDisplayOrder())
      {
        fieldEdit.addChange(0, this.getDisplayOrder());
      }
    }
    if(!CoreUtilities.isEqual(name, sourceField.name))
    {
      fieldEdit.addChange(2, name);
    }

    if(!CoreUtilities.isEqual(displayName, sourceField.displayName))
    {
      fieldEdit.addChange(1, displayName);
    }

    // Each block below compares one setting with the previous field and records this field's new
    // value when they differ. A change from false to true in required records true.
    if(isRequired != sourceField.isRequired)
    {
      fieldEdit.addChange(
        101, isRequired());
    }

    // A range change is reported when a range is added or removed, or when both sides have a range
    // and their bounds differ.
    if((intRange == null) != (sourceField.intRange == null)
      || (intRange != null && sourceField.intRange != null
        && (intRange.getMinValue() != sourceField.intRange.getMinValue()
          || intRange.getMaxValue() != sourceField.intRange.getMaxValue())))
    {
      fieldEdit.addChange(IEntityFieldEdit.EDIT_INTRANGE, intRange);
    }

    if(repeatedValuesAllowed != sourceField.repeatedValuesAllowed)
    {
      fieldEdit.addChange(IEntityFieldEdit.EDIT_REPEAT_VALUES, repeatedValuesAllowed);
    }

    if(enforceUniqueValues != sourceField.enforceUniqueValues)
    {
      fieldEdit.addChange(IEntityFieldEdit.EDIT_ENFORCE_UNIQUE, enforceUniqueValues);
    }

    if(fieldType != sourceField.fieldType)
    {
      fieldEdit.addChange(IEntityFieldEdit.EDIT_FIELD_TYPE, fieldType);
    }

    if(stringType != sourceField.stringType)
    {
      fieldEdit.addChange(IEntityFieldEdit.EDIT_DATA_DISPLAY_TYPE, stringType);
    }

    if(keywordSearchable != sourceField.keywordSearchable)
    {
      fieldEdit.addChange(IEntityFieldEdit.EDIT_IS_KEYWORD_SEARCHABLE, keywordSearchable);
    }

    if(dataFieldSearchable != sourceField.dataFieldSearchable)
    {
      fieldEdit.addChange(IEntityFieldEdit.EDIT_IS_DATA_FIELD_SEARCHABLE, dataFieldSearchable);
    }

    if(displayedInData != sourceField.displayedInData)
    {
      fieldEdit.addChange(IEntityFieldEdit.EDIT_DISPLAY_DATA, displayedInData);
    }

    if(listMode != sourceField.listMode)
    {
      fieldEdit.addChange(IEntityFieldEdit.EDIT_SELECT_LIST_BEHAVIOR, listMode);
    }

    if(delimiterType != sourceField.delimiterType)
    {
      fieldEdit.addChange(IEntityFieldEdit.EDIT_DELIM_TYPE, delimiterType);
    }

    if(thumbnailOption != sourceField.thumbnailOption)
    {
      fieldEdit.addChange(IEntityFieldEdit.EDIT_IS_THUMBNAIL, thumbnailOption);
    }

    if(sortOption != sourceField.sortOption)
    {
      fieldEdit.addChange(IEntityFieldEdit.EDIT_IS_SORT, sortOption);
    }

    if(valueListAllowed != sourceField.valueListAllowed)
    {
      fieldEdit.addChange(IEntityFieldEdit.EDIT_VALUE_LIST_ALLOWED, valueListAllowed);
    }

    if(restrictionLevel != sourceField.restrictionLevel)
    {
      fieldEdit.addChange(IEntityFieldEdit.EDIT_RESTRICTION_LEVEL, restrictionLevel);
    }

    if(minApprovalToAddValue != sourceField.minApprovalToAddValue)
    {
      fieldEdit.addChange(IEntityFieldEdit.EDIT_MIN_APPROVAL, minApprovalToAddValue);
    }

    if(date != sourceField.date)
    {
      fieldEdit.addChange(IEntityFieldEdit.EDIT_IS_FUZZY_DATE, date);
    }

    if(displayInRelatedEntities != sourceField.displayInRelatedEntities)
    {
      fieldEdit.addChange(IEntityFieldEdit.EDIT_DISPLAY_IN_RELATED, displayInRelatedEntities);
    }

    if(pickable != sourceField.pickable)
    {
      fieldEdit.addChange(IEntityFieldEdit.EDIT_PICKABLE, pickable);
    }
    if(hierarchyMode != sourceField.hierarchyMode)
    {
      fieldEdit.addChange(IEntityFieldEdit.EDIT_HIERARCHY_MODE, hierarchyMode);
    }

    if(tableID != sourceField.tableID)
    {
      fieldEdit.addChange(IEntityFieldEdit.EDIT_TABLE_ID, tableID);
    }

    if(!CoreUtilities.isEqual(descriptionURL, sourceField.descriptionURL))
    {
      fieldEdit.addChange(ITemplateEdit.EDIT_DESCRIPTION_URL, descriptionURL);
    }
    if(!CoreUtilities.isEqual(hierarchyName, sourceField.hierarchyName))
    {
      fieldEdit.addChange(IEntityFieldEdit.EDIT_HIERARCHY_NAME, hierarchyName);
    }
    // The raw column name is compared. A null column name and one set explicitly to the field's
    // name count as different even though getFieldValueColumnName returns the same text for both.
    if(!CoreUtilities.isEqual(fieldValueColumnName, sourceField.fieldValueColumnName))
    {
      fieldEdit.addChange(IEntityFieldEdit.EDIT_COLUMN_NAME, fieldValueColumnName);
    }

    // Both helpers add to the same edit before the emptiness check below, so a mapping or
    // sort/thumbnail change alone is enough for the edit to be returned.
    checkMappingFields(sourceField, fieldEdit);
    checkThumbSortFields(template,oldTemplate,fieldEdit);


    // The property edit is returned only when getPropertyChanges gives something non-null. The
    // result list can hold zero, one or two edits.
    if(fieldEdit.getPropertyChanges() != null)
    {
      retList.add(fieldEdit);
    }

    // A parent-type change is reported only when both sides have a parent type and their IDs
    // differ. Gaining or losing a parent type is not reported here.
    if(parentType != null && sourceField.parentType != null &&
        parentType.getID() != sourceField.parentType.getID())
    {
      // We have changed the field type we are attached to.
      retList.add(new EntityFieldEdit(5,
        sourceField,this));
    }

    return retList;
  }

  /**
   * Finds this field's slot, by ID, in each template's sort and thumbnail arrays, with -1 meaning
   * absent, and records a change whenever a slot differs. The recorded value is whether the field
   * is now present.
   */
  protected void checkThumbSortFields(ITemplate template, ITemplate sourceTemplate, EntityFieldEdit fieldEdit)
  {
    int oldThumb = -1;
    int newThumb = -1;
    int oldSort = -1;
    int newSort = -1;
    BaseEntityField[] sorts = sourceTemplate.getSortFields();
    BaseEntityField[] thumbs = sourceTemplate.getThumbnailFields();
    for(int ix = 0;ix < sorts.length;ix++)
    {
      if(sorts[ix] != null && sorts[ix].getID() == getID())
      {
        oldSort = ix;
      }
      // The thumbnail array is indexed with the sort array's length, so the thumbnail array must
      // be at least as long or this throws ArrayIndexOutOfBoundsException. If the ID appears more
      // than once, the last slot wins.
      if(thumbs[ix] != null && thumbs[ix].getID() == getID())
      {
        oldThumb = ix;
      }
    }


    sorts = template.getSortFields();
    thumbs = template.getThumbnailFields();
    for(int ix = 0;ix < sorts.length;ix++)
    {
      if(sorts[ix] != null && sorts[ix].getID() == getID())
      {
        newSort = ix;
      }
      if(thumbs[ix] != null && thumbs[ix].getID() == getID())
      {
        newThumb = ix;
      }
    }
    // Moving the field changes its slot as well. For example, old sort slot 0 and new sort slot 2
    // records a sort change with true, and old slot 1 and new -1 records false.
    if(oldThumb != newThumb)
    {
      fieldEdit.addChange(IEntityFieldEdit.EDIT_THUMBFIELD_CHANGE, (newThumb != -1));
    }
    if(oldSort != newSort)
    {
      fieldEdit.addChange(IEntityFieldEdit.EDIT_SORTFIELD_CHANGE, (newSort != -1));
    }


  }

  /**
   * Compares only mapping standard 0. The old side comes from the source's sorted snapshot and
   * this side from the raw set in mappingFieldsMap.
   */
  protected void checkMappingFields(BaseEntityField sourceField,
                                    EntityFieldEdit fieldEdit)
  {

    List sourceFieldList = sourceField.getFieldMappings(0);
    HashSet editField = (HashSet) mappingFieldsMap.get(new Integer(0));
    int sizeSource = 0, sizeEdit = 0;

    if(sourceFieldList != null)
    {
      sizeSource = sourceFieldList.size();
    }
    if(editField != null)
    {
      sizeEdit = editField.size();
    }

    // A size mismatch, including zero mappings on one side and some on the other, records a
    // mapping change without comparing contents.
    if(sizeSource == sizeEdit)
    {
      if(sizeSource > 0)
      {
        for(Iterator mappingsIt = sourceFieldList.iterator(); mappingsIt.hasNext(); )
        {
          Object fieldMappingObject = mappingsIt.next();
          //Get values from the Field mapping
          String fieldName = fieldMappingObject.toString();
          boolean found = false;
          // Equal sizes are compared by toString text, ignoring case. Source "A","b" against this
          // field's "a","B" counts as unchanged, while "A" against "C" is a change.
          for(Iterator editMappingIt = editField.iterator(); editMappingIt.hasNext(); )
          {
            Object editFieldMappingObject = editMappingIt.next();
            String editFieldName = editFieldMappingObject.toString();
            if(fieldName.equalsIgnoreCase(editFieldName))
            {
              found = true;
            }
          }

          // The change is added once for each unmatched source mapping, so several mismatches add
          // it several times.
          if(!found)
          {
            fieldEdit.addChange(
              126, true);

          }
        }

      }
    }
    else
    {
      fieldEdit.addChange(
        126, true);
    }

  }


  /**
   * Uses the display name, so lists and messages that print the field show that name.
   */
  public String toString()
  {
    return displayName;
  }

  /**
   * The default profile applied when setFieldProfile gets null. It differs from the long-text
   * profile in select-list behavior and data display type (2 against 1), in allowing value lists
   * and in a 255-character maximum.
   */
  private static final class ShortTextFieldProfile
    extends BaseFieldProfile
    implements Serializable
  {
    private ShortTextFieldProfile()
    {
      super("Short Text",
            1,
            true,
            2,
            true,
            true,
            true,
            2,
            1,
            true,
            false,
            false,
            false,
            true,
            false,
            null,
            false,
            255,
            "");
    }

    protected BaseFieldProfile allocateProfile()
    {
      return new ShortTextFieldProfile();
    }
  }

  /**
   * Same as short text except select-list behavior 1, data display type 1, no value lists and a
   * 3000-character maximum.
   */
  private static final class LongTextFieldProfile
    extends BaseFieldProfile
    implements Serializable
  {
    private LongTextFieldProfile()
    {
      super("Long Text",
            1,
            true,
            1,
            true,
            true,
            true,
            1,
            1,
            true,
            false,
            false,
            false,
            false,
            false,
            null,
            false,
            3000,
            "");
    }

    protected BaseFieldProfile allocateProfile()
    {
      return new LongTextFieldProfile();
    }
  }

  /**
   * Same as short text except field type 2 and a maximum value length of 4.
   */
  private static final class NumericFieldProfile
    extends BaseFieldProfile
    implements Serializable
  {
    private NumericFieldProfile()
    {
      super("Numeric",
            2,
            true,
            2,
            true,
            true,
            true,
            2,
            1,
            true,
            false,
            false,
            false,
            true,
            false,
            null,
            false,
            4,
            "");
    }

    protected BaseFieldProfile allocateProfile()
    {
      return new NumericFieldProfile();
    }
  }

  /**
   * The only profile with fuzzy dates enabled. Otherwise it matches short text apart from a
   * 100-character maximum.
   */
  private static final class DateFieldProfile
    extends BaseFieldProfile
    implements Serializable
  {
    private DateFieldProfile()
    {
      super("Date",
            1,
            true,
            2,
            true,
            true,
            true,
            2,
            1,
            true,
            false,
            false,
            false,
            true,
            false,
            null,
            true,
            100,
            "");
    }

    protected BaseFieldProfile allocateProfile()
    {
      return new DateFieldProfile();
    }
  }

  /**
   * The only profile with both required and unique values turned on. Value lists are off and the
   * maximum length is 100.
   */
  private static final class UniqueIDFieldProfile
    extends BaseFieldProfile
    implements Serializable
  {
    private UniqueIDFieldProfile()
    {
      super("Required",
            1,
            true,
            2,
            true,
            true,
            true,
            2,
            1,
            true,
            true,
            true,
            false,
            false,
            false,
            null,
            false,
            100,
            "");
    }

    protected BaseFieldProfile allocateProfile()
    {
      return new UniqueIDFieldProfile();
    }
  }

  /**
   * Holds one set of default field settings. allocateProfile lets cloneProfile produce an instance
   * of the concrete subclass, and equals compares the settings against a BaseEntityField rather
   * than against another profile.
   */
  private static abstract class BaseFieldProfile
      implements IFieldProfile, Serializable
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

    /**
     * Determines whether the profile has been cloned or is one of the original
     * default profiles.
     */
    private boolean cloned;

    /**
     * Arguments are positional and must follow this parameter order. The subclasses pass nineteen
     * values each, so a misplaced boolean silently changes a different setting.
     */
    private BaseFieldProfile(String profileName,
                             int fieldType,
                             boolean searchable,
                             int selectListBehavior,
                             boolean thumbnailOption,
                             boolean sortOption,
                             boolean displayedInData,
                             int dataDisplayType,
                             int delimiterType,
                             boolean keywordIndexed,
                             boolean required,
                             boolean enforceUniqueValues,
                             boolean allowRepeatingValues,
                             boolean valueListAllowed,
                             boolean hierarchy,
                             IntegerRange integerRange,
                             boolean fuzzyDate,
                             int maxValueLength,
                             String descriptionUrl)
    {
      this.profileName = profileName;
      this.fieldType = fieldType;
      this.searchable = searchable;
      this.selectListBehavior = selectListBehavior;
      this.thumbnailOption = thumbnailOption;
      this.sortOption = sortOption;
      this.displayedInData = displayedInData;
      this.dataDisplayType = dataDisplayType;
      this.delimiterType = delimiterType;
      this.keywordIndexed = keywordIndexed;
      this.required = required;
      this.enforceUniqueValues = enforceUniqueValues;
      this.allowRepeatingValues = allowRepeatingValues;
      this.valueListAllowed = valueListAllowed;
      this.hierarchy = hierarchy;
      this.integerRange = integerRange;
      this.fuzzyDate = fuzzyDate;
      this.maxValueLength = maxValueLength;
      this.descriptionUrl = descriptionUrl;
    }

    /**
     * Builds a fresh instance of the same concrete profile, marks it as cloned and gives it the
     * new name, then copies every other setting. Later setter calls on the clone do not alter the
     * original.
     */
    public IFieldProfile cloneProfile(String newName)
    {
      BaseFieldProfile profile = allocateProfile();
      profile.cloned = true;
      profile.profileName = newName;
      profile.fieldType = fieldType;
      profile.searchable = searchable;
      profile.selectListBehavior = selectListBehavior;
      profile.thumbnailOption = thumbnailOption;
      profile.sortOption = sortOption;
      profile.displayedInData = displayedInData;
      profile.dataDisplayType = dataDisplayType;
      profile.delimiterType = delimiterType;
      profile.keywordIndexed = keywordIndexed;
      profile.required = required;
      profile.enforceUniqueValues = enforceUniqueValues;
      profile.allowRepeatingValues = allowRepeatingValues;
      profile.valueListAllowed = valueListAllowed;
      profile.hierarchy = hierarchy;
      // The range is copied by reference, so the clone and the original share one IntegerRange
      // object. That also keeps the reference-based range comparison in equals matching for both.
      profile.integerRange = integerRange;
      profile.fuzzyDate = fuzzyDate;
      profile.maxValueLength = maxValueLength;
      profile.descriptionUrl = descriptionUrl;
      return profile;
    }

    /**
     * Allocates a new instance of this profile.
     *
     * @return a fresh instance of this profile
     */
    protected abstract BaseFieldProfile allocateProfile();

    public String getProfileName()
    {
      return profileName;
    }

    public void setProfileName(String name)
    {
      profileName = name;
    }

    public int getFieldType()
    {
      return fieldType;
    }

    public void setFieldType(int type)
    {
      fieldType = type;
    }

    public boolean isDataFieldSearchable()
    {
      return searchable;
    }

    public void setDataFieldSearchable(boolean searchable)
    {
      this.searchable = searchable;
    }

    public int getSelectListBehavior()
    {
      return selectListBehavior;
    }

    public void setSelectListBehavior(int listBehavior)
    {
      this.selectListBehavior = listBehavior;
    }

    public boolean isThumbnailOption()
    {
      return thumbnailOption;
    }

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

    public void setDisplayedInData(boolean inData)
    {
      this.displayedInData = inData;
    }

    public int getDataDisplayType()
    {
      return dataDisplayType;
    }

    public void setDataDisplayType(int displayType)
    {
      this.dataDisplayType = displayType;
    }

    public int getDelimiterType()
    {
      return delimiterType;
    }

    public void setDelimiterType(int type)
    {
      this.delimiterType = type;
    }

    public boolean isKeywordSearchable()
    {
      return keywordIndexed;
    }

    public void setKeywordSearchable(boolean searchable)
    {
      this.keywordIndexed = searchable;
    }

    public void setRequired(boolean required)
    {
      this.required = required;
    }

    public boolean isRequired()
    {
      return required;
    }

    public boolean isEnforceUniqueValues()
    {
      return enforceUniqueValues;
    }

    public void setEnforceUniqueValues(boolean unique)
    {
      this.enforceUniqueValues = unique;
    }

    public boolean isAllowRepeatingValues()
    {
      return allowRepeatingValues;
    }

    public void setAllowRepeatingValues(boolean repeating)
    {
      this.allowRepeatingValues = repeating;
    }

    public boolean isValueListAllowed()
    {
      return valueListAllowed;
    }

    public void setValueListAllowed(boolean valueListAllowed)
    {
      this.valueListAllowed = valueListAllowed;
    }

    /**
     * True exactly when a range object is set. The built-in profiles all pass null, so none
     * enforce a range.
     */
    public boolean isIntegerRangeEnforced()
    {
      return (integerRange != null);
    }

    public IntegerRange getIntegerRange()
    {
      return integerRange;
    }

    public void setIntegerRange(IntegerRange range)
    {
      this.integerRange = range;
    }

    public boolean isFuzzyDate()
    {
      return fuzzyDate;
    }

    public void setFuzzyDatesEnabled(boolean fuzzyEnabled)
    {
      fuzzyDate = fuzzyEnabled;
    }

    public void setMaxValueLength(int maxLength)
    {
      maxValueLength = maxLength;
    }

    public int getMaxValueLength()
    {
      return maxValueLength;
    }

    public boolean isClonedProfile()
    {
      return cloned;
    }

    public String getDescriptionUrl()
    {
      return descriptionUrl;
    }

    public void setDescriptionUrl(String descriptionUrl)
    {
      this.descriptionUrl = descriptionUrl;
    }

    public boolean equals(Object comp)
    {
      if(comp == null) return false;
      if(this == comp)return true;
      // Only fields are accepted. Another profile, even one with identical settings, compares
      // unequal unless it is this very instance.
      if(!(comp instanceof BaseEntityField)) return false;
      BaseEntityField aField = (BaseEntityField)comp;
      // Compares every setting except the profile name, the maximum value length and the cloned
      // flag. The range is compared by reference, and the hierarchy flag is matched against
      // whether the field has a non-empty hierarchy name; for example, a flag of false matches a
      // name that is null or the empty string.
      return (   (fieldType == aField.getFieldType())
          && (searchable == aField.isDataFieldSearchable())
          && (selectListBehavior == aField.getSelectListBehavior())
          && (thumbnailOption == aField.isThumbnailOption())
          && (sortOption == aField.isSortOption())
          && (displayedInData == aField.isDisplayedInData())
          && (dataDisplayType == aField.getDataDisplayType())
          && (delimiterType == aField.getDelimiterType())
          && (keywordIndexed == aField.isKeywordSearchable())
          && (required == aField.isRequired())
          && (enforceUniqueValues == aField.isUseUniqueValues())
          && (allowRepeatingValues == aField.isAllowRepeatingValues())
          && (valueListAllowed == aField.isValueListAllowed())
          && (hierarchy == (aField.getHierarchy()!=null && !aField.getHierarchy().equals("")))
          && (integerRange == aField.getIntegerRange())
          && (fuzzyDate == aField.isFuzzyDate())
          && CoreUtilities.isEqual(descriptionUrl, aField.getDescriptionUrl()));
    }
  }
}
