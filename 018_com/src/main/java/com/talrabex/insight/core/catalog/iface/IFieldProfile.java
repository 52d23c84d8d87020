/*
 * Describes how a field's values are typed, stored, displayed, searched and checked, as pairs of
 * getters and setters over int codes, booleans and an IntegerRange. The int properties take the
 * constant groups declared first. ImportExportConsts declares a DOM_ENUMERATION string spelled
 * like each of these constants, so templates written as XML name these codes by text, and the two
 * sets must be kept in step. A profile can also make a copy of itself under a given profile name.
 */
package com.talrabex.insight.core.catalog.iface;

import com.talrabex.insight.core.util.IntegerRange;

public interface IFieldProfile {

	/**
	 * Codes for getFieldType and setFieldType, starting at 1.
	 */
	public static final int TYPE_STRING = 1;
    public static final int TYPE_INTEGER = 2;
    
    /**
     * This group starts at 0, so an int left at its Java default of 0 reads as NO_LIST_ALL. The
     * same holds for EXPANDABLE_SHORT_STRING and HIERARCHY_MODE_NONE below, while the field type
     * and delimiter codes start at 1.
     */
    public static final int NO_LIST_ALL = 0;
    public static final int LIST_ALL = 1;
    public static final int LIST_ALL_AUTO = 2;
    
        
    /**
     * Declared in the order 0, 1, 2, so LONG_STRING sits between the two short-string codes rather
     * than after them.
     */
    public final static int EXPANDABLE_SHORT_STRING = 0;
    public final static int LONG_STRING = 1;
    public final static int NONEXPANDABLE_SHORT_STRING = 2;
    
    /**
     * Four delimiter codes, 1 to 4, read and written through getDelimiterType and
     * setDelimiterType.
     */
    public final static int DELIMITER_TYPE_MULTI_FIELD_NAME = 1;
    public final static int DELIMITER_TYPE_SINGLE_FIELD_NAME = 2;
    public final static int DELIMITER_TYPE_COMMA = 3;
    public final static int DELIMITER_TYPE_SEMI_COLON = 4;
    
    /**
     * Hierarchy modes run from 0 (NONE) to 3 (INSCRIBE_ONLY).
     */
    public final static int HIERARCHY_MODE_NONE = 0;
    public final static int HIERARCHY_MODE_CURRENT_ONLY = 1;
    public final static int HIERARCHY_MODE_INCLUDE_CHILDREN = 2;
    public final static int HIERARCHY_MODE_INSCRIBE_ONLY = 3;
    
    
    public String getProfileName();
    public void setProfileName(String name);
    public String getDescriptionUrl();
    public void setDescriptionUrl(String name);
    public int getFieldType();
    public void setFieldType(int type);
    public boolean isDataFieldSearchable();
    public void setDataFieldSearchable(boolean searchable);
    public int getSelectListBehavior();
    public void setSelectListBehavior(int behavior);
    public boolean isThumbnailOption();
    public void setThumbnailOption(boolean isThumbnail);
    public boolean isSortOption();
    public void setSortOption(boolean sortable);
    public boolean isDisplayedInData();
    public void setDisplayedInData(boolean displayed);
    public int getDataDisplayType();
    public void setDataDisplayType(int type);
    public int getDelimiterType();
    public void setDelimiterType(int type);
    public boolean isKeywordSearchable();
    public void setKeywordSearchable(boolean searchable);
    public boolean isRequired();
    public void setRequired(boolean required);
    public boolean isEnforceUniqueValues();
    public void setEnforceUniqueValues(boolean enforceUnique);
    public boolean isAllowRepeatingValues();
    public void setAllowRepeatingValues(boolean allowRepeating);
    public boolean isValueListAllowed();
    public void setValueListAllowed(boolean allowed);
    /**
     * The range is passed as one IntegerRange object rather than as separate bounds.
     * ImportExportConsts declares an integer_range element with min_value and max_value attributes
     * for it.
     */
    public IntegerRange getIntegerRange();
    public void setIntegerRange(IntegerRange range);
    public boolean isFuzzyDate();
    public void setFuzzyDatesEnabled(boolean enabled);
    public int getMaxValueLength();
    public void setMaxValueLength(int maxLength);
    public boolean isClonedProfile();
    /**
     * Returns a new IFieldProfile and takes the name the copy should carry, so the source
     * profile's name is not reused.
     */
    public IFieldProfile cloneProfile(String profileName);
}
