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
 * Abstract template element class describing any type of browsable field.
 */
public abstract class BaseEntityField extends BaseTemplateElement implements IEntityField, Serializable {
	
	/** Short Text field profile */
	public static final transient IFieldProfile SHORT_TEXT;
	
	/** Long Text field profile */
	public static final transient IFieldProfile LONG_TEXT;
	
	/** Numeric field profile */
	public static final transient IFieldProfile NUMERIC;
	
	/** Date field profile */
	public static final transient IFieldProfile DATE;
	
	/** Unique ID field profile */
	public static final transient IFieldProfile UNIQUE_ID;
	
	
	/** Maximum Length for the field's value column name */
	public static final int MAX_FIELD_VALUE_COLUMN_NAME_LENGTH = 50;
	
    
    /**
     * Maps an Integer standard to a HashSet of that field's mappings; an entry is present only
     * while its set is non-empty.
     */
    protected Map mappingFieldsMap;
	
    // Properties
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
    /**
     * A null value here means the column name falls back to the field name.
     */
    protected String fieldValueColumnName;
    
    
    // Static Initializer
    static {
    	// These shared built-in profiles are created once when the class loads, and
    	// getFieldProfile returns these same instances.
    	SHORT_TEXT = new ShortTextFieldProfile();
    	LONG_TEXT = new LongTextFieldProfile();
    	NUMERIC = new NumericFieldProfile();
    	DATE = new DateFieldProfile();
    	UNIQUE_ID = new UniqueIDFieldProfile();
    }
	
	
	// Constructor
	protected BaseEntityField(BaseTemplate template,
							  int id,
							  IFieldProfile defaultProfile,
							  String name,
							  String displayName) {
		super();
		
        // The mapping map must exist before setFieldProfile or any other step that might reach it
        // during construction.
        mappingFieldsMap = new HashMap(); 
		
		// Set the parent template
		this.template = template;
				
		// Set the internal name of the field
		this.name = name;

		// Set the display name for the field
		this.displayName = displayName;
		
		// Set the id for the field
		this.id = id;

		// Set the field properties according to the default ones 
		// supplied by the subclasses
		setFieldProfile( defaultProfile );
	}
	
	
	/**
	 * Lists the standards that have at least one mapping, in the map's own unspecified order. This
	 * runs without the template structure lock, so it should not overlap with callers that add or
	 * remove mappings.
	 */
	public int[] getStandardsWithMappings() {
		int[] mappings = new int[ mappingFieldsMap.size() ];
		int i = 0;
		for( Iterator it = mappingFieldsMap.keySet().iterator(); it.hasNext(); ) {
			mappings[ i++ ] = ((Integer)it.next()).intValue();
		}
		
		return mappings;
	}
	
	
	/**
	 * Always returns a non-null, sorted, unmodifiable copy, empty when the standard has no
	 * mappings. The mappings must be mutually Comparable for the sort to succeed.
	 */
	public List getFieldMappings(int standard) {
		List mappings = null;
		
		synchronized(getTemplateStructureLock()) {
			Set s =  (Set)mappingFieldsMap.get( new Integer( standard ) );
			s = (s != null ? s : new HashSet());
			
			mappings = new ArrayList( s );
			Collections.sort( mappings );
			mappings = Collections.unmodifiableList( mappings );
		}
		
		return mappings;
	}
	
	
	/**
	 * Returns true only when the mapping was not already present for that standard; adding a
	 * duplicate changes nothing and returns false.
	 */
	public boolean addFieldMapping(int standard, Object mapping) {
		boolean addFlag = false;
		
		synchronized(getTemplateStructureLock()) {
			Integer istandard = new Integer( standard );
			Set s =  (Set)mappingFieldsMap.get( istandard );
			if(s == null) {
				s = new HashSet();
				mappingFieldsMap.put( istandard, s);
			}
		
			if( ! s.contains( mapping ) ) {
				addFlag = s.add( mapping );
			}
		}
		
		return addFlag;
	}
	
	
	/**
	 * Returns true whenever the standard had mappings, even if this particular mapping was absent.
	 * The standard's entry is dropped once its set becomes empty, so getStandardsWithMappings
	 * lists only non-empty standards.
	 */
	public boolean removeFieldMapping(int standard, Object mapping) {
		boolean removeFlag = false;
		
		synchronized( getTemplateStructureLock() ) {
			Integer istandard = new Integer( standard );
			Set s =  (Set)mappingFieldsMap.get( istandard );
			if(s != null) {
				s.remove( mapping );
				if(s.size() == 0) {
					mappingFieldsMap.remove( istandard );
				}
				removeFlag = true;
			}
		}
		
		return removeFlag;
	}
	
	
	/**
	 * Falls back to the internal field name until a column name is set explicitly.
	 */
	public String getFieldValueColumnName() {
		return (fieldValueColumnName == null ? name : fieldValueColumnName);
	}
	

	public void setFieldValueColumnName(String columnName) {
		fieldValueColumnName = columnName;
	}
	
	
	/**
	 * Set field properties to specified class
	 * 
	 * @param fieldProfile the field profile to set
	 */
	public void setFieldProfile(IFieldProfile fieldProfile) {
		// Use short text profile if passed-in profile is null
		fieldProfile = (fieldProfile != null ? fieldProfile : SHORT_TEXT);

		// Set the properties
		isRequired = fieldProfile.isRequired() ;
		// The profile's IntegerRange object is shared by reference with the field, not copied.
		intRange = fieldProfile.getIntegerRange() ;
		repeatedValuesAllowed = fieldProfile.isAllowRepeatingValues() ;
		enforceUniqueValues = fieldProfile.isEnforceUniqueValues();
		fieldType = fieldProfile.getFieldType() ;
		stringType = fieldProfile.getDataDisplayType() ;
		date = fieldProfile.isFuzzyDate() ;
		keywordSearchable = fieldProfile.isKeywordSearchable() ;
		listMode = fieldProfile.getSelectListBehavior() ;
		delimiterType = fieldProfile.getDelimiterType() ;
		dataFieldSearchable = fieldProfile.isDataFieldSearchable() ;
		displayedInData = fieldProfile.isDisplayedInData() ;
		thumbnailOption = fieldProfile.isThumbnailOption() ;
		sortOption = fieldProfile.isSortOption() ;
		valueListAllowed = fieldProfile.isValueListAllowed() ;
		maxValueLength = fieldProfile.getMaxValueLength();		
	}

	/**
	 * Indicates whether the field can be used as a thumbnail field
	 * 
	 * @return Boolean indicating whether the field can be used as a thumbnail
	 * field
	 */
	public boolean isThumbnailOption() {
		return thumbnailOption;
	}
	
	/**
	 * Sets whether or not the field should be able to be used as a thumbnail
	 * field
	 * 
	 * @param thumbnailOption Boolean indiciating whether or not the field
	 * should be able to be used as a thumbnail field
	 */
	public void setThumbnailOption(boolean thumbnailOption) {
		this.thumbnailOption = thumbnailOption;
	}
	
	/**
	 * Get the indicator on whether this field can be used for sorting in
	 * search results
	 * 
	 * @return Indicator of whether the field can be used for sorting in search
	 * results
	 */
	public boolean isSortOption() {
		return sortOption;
	}
	
	/**
	 * Sets whether or not the field can be used for sorting search results 
	 * 
	 * @param sortOption Boolean indiciating whether or not the field can be
	 * used for sorting search results
	 */
	public void setSortOption(boolean sortOption) {
		this.sortOption = sortOption;
	}
	
	/**
	 * Indicates whether the field should be displayed in data
	 * 
	 * @return Boolean indiciating whether the field should be displayed in
	 * data.
	 */
	public boolean isDisplayedInData() {
		return displayedInData;
	}
	
	/**
	 * Sets whether the field should be displayed in data
	 * 
	 * @param displayedInData Boolean indiciating whether the field should be
	 * displayed in data
	 */
	public void setDisplayedInData(boolean displayedInData) {
		this.displayedInData = displayedInData;
	}
	
	/**
	 * Get the indicator on whether this field can be used for searching in
	 * data fields of records
	 * 
	 * @return Indicator of whether the field can be used
	 * for searching in data fields of records
	 */
	public boolean isDataFieldSearchable() {
		return dataFieldSearchable;
	}
	
	/**
	 * Sets whether the field can be used for searching in data fields of
	 * entity records
	 * 
	 * @param sDataFieldSearchable The value to set for the searching in data 
	 * fields option
	 */
	public void setDataFieldSearchable(boolean sDataFieldSearchable) {
		this.dataFieldSearchable = sDataFieldSearchable;
	}
	
	/**
	 * Get the delimiter type for this field
	 * 
	 * @return Delimiter type for directory service delimited fields
	 */
	public int getDelimiterType() {
		return delimiterType;
	}
	
	/**
	 * Sets the delimeter type for this field
	 * 
	 * @param delimiterType The delimiter type for the field
	 */
	public void setDelimiterType(int delimiterType) {
		this.delimiterType = delimiterType;
	}

	public int getSelectListBehavior() {
		return listMode;
	}
	
	public void setSelectListBehavior(int listMode) {
		this.listMode = listMode;
	}

	/**
	 * Returns the field profile that best matches the field.  If there isn't
	 * a matching field profile, then this method will return null.
	 * 
	 * @return the field profile for this field (if available).
	 */
	public IFieldProfile getFieldProfile() {
		// Profiles are tried in this fixed order and the first match wins, so a field that
		// satisfies more than one profile's properties reports the earlier one. Properties outside
		// the profile comparison, such as restriction level, read-only or max value length, never
		// affect the result.
		if(SHORT_TEXT.equals(this)) {
			return SHORT_TEXT;
		} else if(LONG_TEXT.equals(this)) {
			return LONG_TEXT;
		} else if(NUMERIC.equals(this)) {
			return NUMERIC;
		} else if(DATE.equals(this)) {
			return DATE;
		} else if(UNIQUE_ID.equals(this)) {
			return UNIQUE_ID;
		} else {
			return null;
		}
	}
    
    public boolean isAllowRepeatingValues() {
    	return repeatedValuesAllowed;
    }
	
	public void setRestrictionLevel(int restrictionLevel) {
		this.restrictionLevel = restrictionLevel;
	}
	
	public void setReadOnly(boolean readOnly) {
		isReadOnly = readOnly;
	}
	
	public void setRequired(boolean fieldRequired) {
		 isRequired = fieldRequired;
	}
	
	public void setIntegerRange(IntegerRange newIntRange) {
		intRange = newIntRange;
	}
	
	public void setValueListAllowed(boolean allowValueList) {
		valueListAllowed = allowValueList;
	}
	
	public void setMinApprovalToAddValue(int minApprovalToAddValue) {
		this.minApprovalToAddValue = minApprovalToAddValue;
	}
	
	public void setAllowRepeatingValues(boolean allowRepeatingValues) {
		this.repeatedValuesAllowed = allowRepeatingValues;
	}
    
    public void setDisplayInRelatedEntities(boolean displayInRelatedEntities) {
    	this.displayInRelatedEntities = displayInRelatedEntities;
    }
	
	public void setUseUniqueValues(boolean useUniqueValues) {
		this.enforceUniqueValues = useUniqueValues;
	}
	
	public void setMaxValueLength(int maxValueLength) {
		this.maxValueLength = maxValueLength;
	}
	
	public int getRestrictionLevel() {
		return restrictionLevel;
	}
	
	public boolean isReadOnly() {
		return isReadOnly;
	}
	
	public boolean isRequired() {
		return isRequired;
	}
	
	public IntegerRange getIntegerRange() {
		return intRange;
	}
	
	public boolean isValueListAllowed() {
		return valueListAllowed;
	}
	
	public int getMinApprovalToAddValue() {
		return minApprovalToAddValue;
	}
	
	public boolean isUseUniqueValues() {
		return enforceUniqueValues;
	}
    
    public boolean isDisplayInRelatedEntities() {
    	return displayInRelatedEntities;
    }
	
	public int getMaxValueLength() {
		return maxValueLength;
	}

	/**
	 * A field with no range accepts every integer.
	 */
	public boolean isIntegerInRange(int i) {
		if (intRange == null) {
			return true;
		}
		else {
			return intRange.isWithinRange(i) ;
		}
	}
    
    public int getFieldType() {
    	return fieldType;
    }
	
	public String getDescriptionUrl() {
		return descriptionURL;
	}

	public boolean isFuzzyDate() {
		return date;
	}

	public boolean isPickable() {
		return pickable;
	}
    
    public int getDataDisplayType() {
    	return stringType;
    }
    
    public boolean isKeywordSearchable() {
    	return keywordSearchable;
    }
    
    public int getHierarchyMode() {
    	return hierarchyMode;
    }

    public String getHierarchy() {
    	return hierarchyName;
    }
	
	public void setHierarchy(String hierarchyName) {
		this.hierarchyName = hierarchyName;
	}
	
	public void setDescriptionUrl(String descriptionUrl) {
		// A null URL is stored as an empty string, so getDescriptionUrl never returns null once
		// this setter has run.
		this.descriptionURL = (descriptionUrl != null ? descriptionUrl.intern() : "");
	}

	public void setFieldType(int newFieldType) {
		fieldType = newFieldType;
	}
	
	public void setPickable(boolean pickable) {
		this.pickable = pickable;
	}
    
    public void setDataDisplayType(int newStringType) {
    	stringType = newStringType;
    }
	
	public void setFuzzyDate(boolean fuzzyDate) {
		this.date = fuzzyDate;
	}

    public void setKeywordSearchable(boolean searchable) {
        keywordSearchable = searchable;
    }
    
    public void setHierarchyMode(int hierarchyMode) {
    	this.hierarchyMode = hierarchyMode;
    }
    
    public List getChangedValues(ITemplate originalParentTemplate,
								 ITemplate revisedParentTemplate,
								 boolean considerDbDisplayOrder,
								 ITemplateElement originalObject) throws TemplateCompareException
	{
		List changeLst = new ArrayList();
		// The source must be the same concrete class, checked through the class hash codes, and
		// carry the same ID; any other object, including null, raises TemplateCompareException and
		// no comparison is done.
		if(originalObject != null && originalObject.getClass().hashCode() == this.getClass().hashCode() &&
		   originalObject.getID() == getID())
		{
			BaseEntityField rdef = (BaseEntityField)originalObject;
			// The edit records this field against the original; a property change is added only
			// where a value differs, and the edit is kept only if at least one was recorded.
			EntityFieldEdit edit = new EntityFieldEdit(7, rdef, this);
			
			// Check display order
			if(considerDbDisplayOrder)
			{
				if(getDisplayOrder() != rdef.getDbDisplayOrder())
					edit.addChange(0, getDisplayOrder());
			}
			else
			{
				if(getDisplayOrder() != rdef.getDisplayOrder())
					edit.addChange(0, getDisplayOrder());
			}
			
			// Verify the individual atomic fields
			if(!CoreUtilities.isEqual(name, rdef.name))
				edit.addChange(2, name);
				
			if(!CoreUtilities.isEqual(displayName, rdef.displayName))
				edit.addChange(1, displayName);

			if(isRequired != rdef.isRequired)
				edit.addChange(101, isRequired());
			
			// A range change is recorded only when both sides have a range and the bounds differ;
			// adding or removing a range, where one side is null, records nothing.
			if(intRange != null && rdef.intRange != null && (intRange.getMinValue() != rdef.intRange.getMinValue() || intRange.getMaxValue() != rdef.intRange.getMaxValue()))
				edit.addChange(102, intRange);

			if(repeatedValuesAllowed != rdef.repeatedValuesAllowed)
				edit.addChange(103, repeatedValuesAllowed);

			if(enforceUniqueValues != rdef.enforceUniqueValues)
				edit.addChange(104, enforceUniqueValues);

			if(fieldType != rdef.fieldType)
				edit.addChange(105, fieldType);

			if(stringType != rdef.stringType)
				edit.addChange(106, stringType);

			if(keywordSearchable != rdef.keywordSearchable)
				edit.addChange(107, keywordSearchable);

			if(dataFieldSearchable != rdef.dataFieldSearchable)
				edit.addChange(122, dataFieldSearchable);

			if(displayedInData != rdef.displayedInData)
				edit.addChange(108, displayedInData);

			if(listMode != rdef.listMode)
				edit.addChange(109, listMode);
			
			if(delimiterType != rdef.delimiterType)
				edit.addChange(110, delimiterType);
			
			if(thumbnailOption != rdef.thumbnailOption)
				edit.addChange(111, thumbnailOption);
			
			if(sortOption != rdef.sortOption)
				edit.addChange(112, sortOption);

			if(valueListAllowed != rdef.valueListAllowed)
				edit.addChange(113, valueListAllowed);

			if(restrictionLevel != rdef.restrictionLevel)
				edit.addChange(114, restrictionLevel);
			
			if(minApprovalToAddValue != rdef.minApprovalToAddValue)
				edit.addChange(115, minApprovalToAddValue);

            if(date != rdef.date)
                edit.addChange(123, date);
			
			if(displayInRelatedEntities != rdef.displayInRelatedEntities)
				edit.addChange(116, displayInRelatedEntities);
			
			if(pickable != rdef.pickable)
				edit.addChange(117, pickable);
			
			if(hierarchyMode != rdef.hierarchyMode)
				edit.addChange(118, hierarchyMode);
			
			if(tableID != rdef.tableID)
				edit.addChange(120, tableID);

			if(!CoreUtilities.isEqual(descriptionURL, rdef.descriptionURL))
				edit.addChange(8, descriptionURL);

			if(!CoreUtilities.isEqual(hierarchyName, rdef.hierarchyName))
				edit.addChange(119, hierarchyName);

			if(!CoreUtilities.isEqual(fieldValueColumnName, rdef.fieldValueColumnName))
				edit.addChange(121, fieldValueColumnName);

			// Check the mapping fields and the thumb sort fields
			checkMappingFields(rdef, edit);
			checkThumbSortFields(originalParentTemplate, revisedParentTemplate, edit);
			
			if(edit.getPropertyChanges() != null)
				changeLst.add(edit);
				
			// A move to a different parent type is reported as its own separate edit, not as a
			// property change, and only when both sides have a parent type.
			if(parentType != null && rdef.parentType != null && parentType.getID() != rdef.parentType.getID())
				changeLst.add(new EntityFieldEdit(5, rdef, this));
			return changeLst;
		}
		else
			throw new TemplateCompareException("invalid source object");
	}
	
	/**
	 * Finds this field's slot, matched by ID, in the sort and thumbnail arrays of both templates,
	 * where -1 means absent, and records a change when the slot differs. The thumbnail arrays are
	 * indexed with the sort array's length, so each pair is assumed to be the same length.
	 */
	protected void checkThumbSortFields(ITemplate originalParent, ITemplate revisedParent, EntityFieldEdit edit)
	{
		int origi = -1, origs = -1, newi = -1, news = -1;
		BaseEntityField[] osf = originalParent.getSortFields();
		BaseEntityField[] otf = originalParent.getThumbnailFields();
		for(int i = 0; i < osf.length; i++)
		{
			if(osf[i] != null && osf[i].getID() == getID())
				origs = i;
			if(otf[i] != null && otf[i].getID() == getID())
				origi = i;
		}
		
		BaseEntityField[] sf = revisedParent.getSortFields();
		BaseEntityField[] tf = revisedParent.getThumbnailFields();
		for(int i = 0; i < sf.length; i++)
		{
			if(sf[i] != null && sf[i].getID() == getID())
				news = i;
			if(tf[i] != null && tf[i].getID() == getID())
				newi = i;
		}
		
		// The recorded value tells whether the field is used in the first template
		if(origi != newi)
		{
			// The recorded value is whether the field was a thumbnail field in the original
			// template.
			boolean val = origi != -1 ? true : false;
			edit.addChange(124, val);
		}
		if(origs != news)
		{
			// The recorded value is whether the field was a sort field in the original template.
			boolean val = origs != -1 ? true : false;
			edit.addChange(125, val);
		}
	}

    /**
     * Compares the standard-0 mappings of the original with this field's own. A size mismatch
     * records one change and stops; otherwise every original mapping with no case-insensitive
     * match here records a change, and a change may be added more than once.
     */
    protected void checkMappingFields(BaseEntityField rdef, EntityFieldEdit edit)
    {
    	List mappingStrings = rdef.getFieldMappings(0);
    	int firstNum = mappingStrings != null ? mappingStrings.size() : 0;
    	// The map's values are created as HashSets in addFieldMapping, which is what allows this
    	// cast; it reads the set directly, without the template structure lock.
    	HashSet dbMappingStrings = (HashSet)mappingFieldsMap.get(new Integer(0));
    	int secondNum = dbMappingStrings != null ? dbMappingStrings.size() : 0;
    	
    	if(firstNum != secondNum)
    	{
    		edit.addChange(126, true);
    		return;
    	}
    	
    	// Then if we got this far, the sizes were the same, at least one of which could be zero however.
    	// Every mapping without a case-insensitive match records a change.
    	if(firstNum > 0)
    	{
    		Iterator it = mappingStrings.iterator();
    		while(it.hasNext())
    		{
    			String sstrng = it.next().toString();
    			boolean handled = false;
    			Iterator that = dbMappingStrings.iterator();
    			while(that.hasNext())
    			{
    				String dbstrng = that.next().toString();
    				if(sstrng.equalsIgnoreCase(dbstrng))
    				{
    					handled = true;
    				}
    			}
    			if(handled == false)
				{
    				edit.addChange(126, true);
				}
    		}
    	}
    }
    
	/**
	 * A null display name gives a null string here.
	 */
	public String toString() {
		return displayName;
	}

	/**
	 * Inner class that represents the Short Text field profile.
	 */
	private static final class ShortTextFieldProfile extends BaseFieldProfile implements Serializable {
		/**
		 * Create a new ShortTextFieldProfile instance
		 */
		private ShortTextFieldProfile() {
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
		
		/**
		 * Allocate a new instance of this field profile - this is used to
		 * support cloning of profiles using the BaseFieldProfile super class
		 * 
		 * @return a new instance of this field profile
		 */
		protected BaseFieldProfile allocateProfile() {
			return new ShortTextFieldProfile();
		}
	}
	
	/**
	 * Inner class that represents the Long Text field profile.
	 */
	private static final class LongTextFieldProfile extends BaseFieldProfile implements Serializable {
		/**
		 * Create a new LongTextFieldProfile instance
		 */
		private LongTextFieldProfile() {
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

		/**
		 * Allocate a new instance of this field profile - this is used to
		 * support cloning of profiles using the BaseFieldProfile super class
		 * 
		 * @return a new instance of this field profile
		 */
		protected BaseFieldProfile allocateProfile() {
			return new LongTextFieldProfile();
		}
	}
	
	/**
	 * Inner class that represents the Numeric field profile.
	 */
	private static final class NumericFieldProfile extends BaseFieldProfile implements Serializable {
		
		/**
		 * Create a new NumericFieldProfile instance
		 */
		private NumericFieldProfile() {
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
		
		/**
		 * Allocate a new instance of this field profile - this is used to
		 * support cloning of profiles using the BaseFieldProfile super class
		 * 
		 * @return a new instance of this field profile
		 */
		protected BaseFieldProfile allocateProfile() {
			return new NumericFieldProfile();
		}
	}

	/**
	 * Inner class that represents the Date field profile.
	 */
	private static final class DateFieldProfile extends BaseFieldProfile implements Serializable {
		
		/**
		 * Create a new DateFieldProfile instance
		 */
		private DateFieldProfile() {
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
		
		/**
		 * Allocate a new instance of this field profile - this is used to
		 * support cloning of profiles using the BaseFieldProfile super class
		 * 
		 * @return a new instance of this field profile
		 */
		protected BaseFieldProfile allocateProfile() {
			return new DateFieldProfile();
		}
	}
	
	/**
	 * Inner class that represents the Unique ID field profile.
	 */
	private static final class UniqueIDFieldProfile extends BaseFieldProfile implements Serializable {
		/**
		 * Create a new UniqueIDFieldProfile instance
		 */
		private UniqueIDFieldProfile() {
			// This profile's display name is "Required" even though it backs UNIQUE_ID; it is the
			// profile with required and unique values enabled.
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

		/**
		 * Allocate a new instance of this field profile - this is used to
		 * support cloning of profiles using the BaseFieldProfile super class
		 * 
		 * @return a new instance of this field profile
		 */
		protected BaseFieldProfile allocateProfile() {
			return new UniqueIDFieldProfile();
		} 
	}
	
	/**
	 * Abstract class that defines field profile properties and their defaults.
	 */
	private static abstract class BaseFieldProfile implements IFieldProfile, Serializable {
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
		 * Create a new instance of the base field profile
		 * 
		 * @param profileName The profile name for the field profile
		 * @param fieldType The field type for the field profile
		 * @param searchable Boolean indiciating whether or not the field is searchable
		 * @param selectListBehavior The select list behavior of the field
		 * @param thumbnailOption Boolean indiciating whether the field can be used as a thumbnail field
		 * @param sortOption Boolean indiciating whether the field can be used for sorting
		 * @param displayedInData Boolean indiciating whether the field is displayed in data
		 * @param dataDisplayType The type of data display type for the profile
		 * @param delimiterType The delimiter type for the field profile
		 * @param keywordIndexed Boolean indiciating whether the field should be keyword searchable
		 * @param required Boolean indiciating whether the field is required
		 * @param enforceUniqueValues Boolean indiciating whether the field has unique values
		 * @param allowRepeatingValues Boolean indiciating whether the field allows repeating values
		 * @param valueListAllowed Boolean indiciating whether a value list is allowed
		 * @param hierarchy Boolean indiciating whether hierarchies are used for this profile
		 * @param integerRange The integer range to be used for the field profile
		 * @param fuzzyDate Boolean indiciating whether the field should allow fuzzy dates
		 * @param maxValueLength The max string length allowed
		 * @param descriptionUrl The description url to be used for the field profile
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
								   String descriptionUrl) {
			
			// Set the properties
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
		 * Clone this field profile with the specified profile name.
		 * 
		 * @param profileName the profile name to use for the clone.
		 * 
		 * @return a clone of this profile with the specified profile name.
		 */
		public IFieldProfile cloneProfile(String profileName) {
			// Allocate new profile instance
			BaseFieldProfile clonedProfile = allocateProfile();
			// Marks the copy as cloned so isClonedProfile can tell it from the shared built-in
			// instances.
			clonedProfile.cloned = true;

			// Populate new cloned profile with the properties of this profile
			clonedProfile.profileName = profileName;
			clonedProfile.fieldType = this.fieldType;
			clonedProfile.searchable = this.searchable;
			clonedProfile.selectListBehavior = this.selectListBehavior;
			clonedProfile.thumbnailOption = this.thumbnailOption;
			clonedProfile.sortOption = this.sortOption;
			clonedProfile.displayedInData = this.displayedInData;
			clonedProfile.dataDisplayType = this.dataDisplayType; 
			clonedProfile.delimiterType = this.delimiterType; 
			clonedProfile.keywordIndexed = this.keywordIndexed;
			clonedProfile.required = this.required;
			clonedProfile.enforceUniqueValues = this.enforceUniqueValues;
			clonedProfile.allowRepeatingValues = this.allowRepeatingValues;
			clonedProfile.valueListAllowed = this.valueListAllowed;
			clonedProfile.hierarchy = this.hierarchy;
			// The clone shares the same IntegerRange object as its source.
			clonedProfile.integerRange = this.integerRange;
			clonedProfile.fuzzyDate = this.fuzzyDate;
			clonedProfile.maxValueLength = this.maxValueLength;
			clonedProfile.descriptionUrl = this.descriptionUrl;
			
			return clonedProfile;
		}

		/**
		 * Allocate a new instance of this field profile - this allows the
		 * cloneProfile() method to clone an instance of this field profile.
		 * 
		 * @return a new instance of this field profile.
		 */
		protected abstract BaseFieldProfile allocateProfile();
		
		public String getProfileName() {
			return profileName;
		}
		
		public void setProfileName(String profileName) {
			this.profileName = profileName;
		}
		
	    public int getFieldType() {
	    	return fieldType;
	    }
	    
	    public void setFieldType(int fieldType) {
	    	this.fieldType = fieldType;
	    }
	    
	    public boolean isDataFieldSearchable() {
	    	return searchable;
	    }
	    
	    public void setDataFieldSearchable(boolean searchable) {
	    	this.searchable = searchable;
	    }
	    
	    public int getSelectListBehavior() {
	    	return selectListBehavior;
	    }
	    
	    public void setSelectListBehavior(int selectListBehavior) {
	    	this.selectListBehavior = selectListBehavior;
	    }
	    
	    public boolean isThumbnailOption() {
	    	return thumbnailOption;
	    }
	    
	    public void setThumbnailOption(boolean thumbnailOption) {
	    	this.thumbnailOption = thumbnailOption;
	    }
		
		public boolean isUseHierarchy() {
			return hierarchy;
		}
		
		public void setUseHierarchy(boolean useHierarchy) {
			hierarchy = useHierarchy;
		}
	    
	    public boolean isSortOption() {
	    	return sortOption;
	    }
	    
	    public void setSortOption(boolean sortOption) {
	    	this.sortOption = sortOption;
	    }
	    
	    public boolean isDisplayedInData() {
	    	return displayedInData;
	    }
	    
	    public void setDisplayedInData(boolean displayedInData) {
	    	this.displayedInData = displayedInData;
	    }
	    
	    public int getDataDisplayType() {
	    	return dataDisplayType;
	    }
	    
	    public void setDataDisplayType(int dataDisplayType) {
	    	this.dataDisplayType = dataDisplayType;
	    }
	    
	    public int getDelimiterType() {
	    	return delimiterType;
	    }
	    
	    public void setDelimiterType(int delimiterType) {
	    	this.delimiterType = delimiterType;
	    }
	    
	    public boolean isKeywordSearchable() {
	    	return keywordIndexed;
	    }
	    
	    public void setKeywordSearchable(boolean keywordIndexed) {
	    	this.keywordIndexed = keywordIndexed;
	    }
		
		public void setRequired(boolean required) {
			this.required = required;
		}
		
		public boolean isRequired() {
			return required;
		}
		
		public boolean isEnforceUniqueValues() {
			return enforceUniqueValues;
		}
		
		public void setEnforceUniqueValues(boolean enforceUniqueValues) {
			this.enforceUniqueValues = enforceUniqueValues;
		}
		
		public boolean isAllowRepeatingValues() {
			return allowRepeatingValues;
		}
		
		public void setAllowRepeatingValues(boolean allowRepeatingValues) {
			this.allowRepeatingValues = allowRepeatingValues;
		}
		
		public boolean isValueListAllowed() {
			return valueListAllowed;
		}
		
		public void setValueListAllowed(boolean valueListAllowed) {
			this.valueListAllowed = valueListAllowed;
		}
		
		public boolean isIntegerRangeEnforced() {
			return (integerRange != null);
		}
		
		public IntegerRange getIntegerRange() {
			return integerRange;
		}
		
		public void setIntegerRange(IntegerRange integerRange) {
			this.integerRange = integerRange;
		}
		
		public boolean isFuzzyDate() {
			return fuzzyDate;
		}
		
		public void setFuzzyDatesEnabled(boolean fuzzyDate) {
			this.fuzzyDate = fuzzyDate;
		}
		
		public void setMaxValueLength(int maxValueLength) {
			this.maxValueLength = maxValueLength;
		}
		
		public int getMaxValueLength() {
			return maxValueLength;
		}
		
	    public boolean isClonedProfile() {
	    	return cloned;
	    }
	    
		public String getDescriptionUrl() {
			return descriptionUrl;
		}
		
		public void setDescriptionUrl(String descriptionUrl) {
			this.descriptionUrl = descriptionUrl;
		}
		
		/**
		 * Equality is asymmetric: a profile equals an entity field (not another profile) whose
		 * comparable properties match its own, so getFieldProfile can ask a profile whether a
		 * field still fits it. The reverse call on the field does not come back here, so the
		 * relation holds in one direction only.
		 */
		public boolean equals(Object obj) {
			if(obj == null) {
				return false;
			}
			if(this == obj) { 			// compare instance pointers
				return(true);
			}else if (! (obj instanceof BaseEntityField) ) {		// if object is not an entity field
				return(false);
			}
			
			BaseEntityField c = (BaseEntityField)obj;
						
			// this is a list of all properties important to
			// field profile comparisons.  If more properties
			// are needed, they must go here!
			boolean areEqual = true;
			
			areEqual = areEqual && fieldType == c.getFieldType();
			areEqual = areEqual && searchable == c.isDataFieldSearchable();
			areEqual = areEqual && selectListBehavior == c.getSelectListBehavior();
			areEqual = areEqual && thumbnailOption == c.isThumbnailOption();
			areEqual = areEqual && sortOption == c.isSortOption();
			areEqual = areEqual && displayedInData == c.isDisplayedInData();
			areEqual = areEqual && dataDisplayType == c.getDataDisplayType();
			areEqual = areEqual && delimiterType == c.getDelimiterType();
			areEqual = areEqual && keywordIndexed == c.isKeywordSearchable();
			areEqual = areEqual && required == c.isRequired();
			areEqual = areEqual && enforceUniqueValues == c.isUseUniqueValues();
			areEqual = areEqual && allowRepeatingValues == c.isAllowRepeatingValues();
			areEqual = areEqual && valueListAllowed == c.isValueListAllowed();
			// The profile stores only a flag for hierarchy use, while the field stores a name; a
			// null or empty hierarchy name counts as "no hierarchy" when matching against the
			// flag.
			areEqual = areEqual && hierarchy == (c.getHierarchy() != null && !c.getHierarchy().equals(""));
			// Ranges are compared by reference, so a field matches a profile's range only when it
			// holds the very same IntegerRange object, or both are null. Every built-in profile
			// passes null, so a field given any range matches none of them.
			areEqual = areEqual && integerRange == c.getIntegerRange();
			areEqual = areEqual && fuzzyDate == c.isFuzzyDate();
			// The description URL takes part in matching; a field whose URL was set to anything
			// other than the profile's URL resolves to no profile.
			areEqual = areEqual && CoreUtilities.isEqual(descriptionUrl, c.getDescriptionUrl());
			
			return areEqual;
		}
	}
}
