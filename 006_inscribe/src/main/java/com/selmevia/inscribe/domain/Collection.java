/*
 * Holds one collection's settings: identity, display and template options, field lists for
 * thumbnails, sorting, summaries and what, when, where and who groupings, metadata display and
 * search flags, buy button and OAI mappings, and Sps entries keyed by Sps.constructSpsKey. It is a
 * JAXB root element and carries validation rules on its name and template. URL lookups go through
 * the Sps map, with a fallback for one media type. Image analysis facets live as marker entries in
 * the what and where lists. copyTo moves settings onto another instance by reference.
 */
package com.selmevia.inscribe.domain;

import com.selmevia.inscribe.domain.jaxb.SpsMapAdapter;
import com.selmevia.insight.core.domain.MediaCollection;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.validation.constraints.Pattern;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.apache.commons.lang.StringUtils;
import org.hibernate.validator.constraints.Length;
import org.hibernate.validator.constraints.NotEmpty;

@XmlRootElement(name="collection")
public class Collection implements Serializable
{

    /**
     * The no-argument constructor leaves this null, and getCollectionIdString, getRepositoryPath,
     * isDefault and toString all dereference it, so it must be set before any of them is called.
     */
    private LunaCollectionId id;
    /**
     * Names of 1 to 255 characters pass when the first character is not a digit: "Maps 1900"
     * matches ^\D(.)* but "1900 Maps" fails on its leading 1.
     */
    @Length(min=1, max=255, message="Collection name must be between 1 and 255 characters long.")
    @Pattern(regexp="^\\D(.)*", message="Collecton name must not begin with a number.")
    private String collectionName;
    /**
     * Stays null until addSps or setSpsMap is called; the lookup methods check for null and return
     * null instead of failing.
     */
    private Map<String,Sps> spsMap;

    /**
     * isDefault compares the id's unique collection id with this value.
     */
    public static final int DEFAULT_COLLECTION_ID = 0;
    public static final String DEFAULT_LUNA_COLLECTION_ID = "DEFAULT~0~0";
    public static final LunaCollectionId DEFAULT_LCID = new LunaCollectionId(DEFAULT_LUNA_COLLECTION_ID); 
    
    /**
     * These three are joined to form the facet markers IA_label and IA_landmark, which are stored
     * as plain entries in whatFields and whereFields.
     */
    private static final String IMAGE_ANALYSIS_PREFIX = "IA_";
    private static final String IMAGE_ANALYSIS_LABEL = "label";
    private static final String IMAGE_ANALYSIS_LANDMARK = "landmark";
    
    /**
     * Starts empty here, but the three-argument and six-argument constructors store null for null
     * or empty input, and a null base makes getRepositoryPath return null.
     */
    private String repositoryBasePath = "";
    private String shortDescription = "";
    private String collectionType = "";
    private String headerGraphicUrl = "";
    private Integer defaultGroupId = 0;
    private Boolean useAsDefault = false;
    private String theme = "";
    private String canonicalServerAddress = "";

    /**
     * The empty default fails this check, so a collection validated without a template name is
     * rejected.
     */
    @NotEmpty(message="You must select a template.")
    private String templateName = "";
    
    private List<String> thumbFields = new ArrayList<String>();
    private List<String> sortFields = new ArrayList<String>();
    private List<String> relatedItemFields = new ArrayList<String>();
    
    private List<String> dateFields = new ArrayList<String>();
    /**
     * Unlike the other text settings, this one starts null rather than empty.
     */
    private String defaultDateField = null;
    
    // OAI Field map
    private HashMap<String,ArrayList<String>> oaiFieldMap = new HashMap<String,ArrayList<String>>();
    //end OAI
   
    // Buy button
    private String buyButtonBaseUrl;
    private Map<String, String> buyButtonParamMap = new HashMap<String, String>();
    private String buyButtonCustomText;

    /**
     * These boxed flags start false, but their setters accept null, and using a null result from a
     * getter in a boolean expression throws NullPointerException on unboxing.
     */
    private Boolean isUserDefinedFieldsDisplayed = false;
    private Boolean isUserDefinedFieldsSearchable = false;
    private Boolean isExifDisplayed = false;
    private Boolean isExifSearchable = false;
    private Boolean isIptcDisplayed = false;
    private Boolean isIptcSearchable = false;
    private Boolean isXmpDisplayed = false;
    private Boolean isXmpSearchable = false;
    private Boolean imageAnalysisEnabled = false;
    private Boolean isUploadSource = false;
    
    private List<String> summaryFields = new ArrayList<String>();
    private List<String> whatFields = new ArrayList<String>();
    private List<String> whenFields = new ArrayList<String>();
    private List<String> whereFields = new ArrayList<String>();
    private List<String> whoFields = new ArrayList<String>();

    private String titleField = "";
    
    /**
     * Null means cloud storage is off; isCloudEnabled checks only whether this reference is set.
     */
    private CloudStorageProperty cloudStorageProperty = null;

    public Collection( ) {	
    }

    public Collection( LunaCollectionId lunaCollectionId, String collName, String repositoryBasePath ) {
        this.id = lunaCollectionId;
        this.collectionName = collName;
        if ( repositoryBasePath == null || repositoryBasePath.length() == 0) {
            this.repositoryBasePath = null;
        } else {
            this.repositoryBasePath = repositoryBasePath;
        }
    }
    
    public Collection( String collId, String instId, int uniqueCollectionId, String vcId, String collName, String repositoryBasePath ) {
        this.id = new LunaCollectionId(instId, collId, uniqueCollectionId);
        this.collectionName = collName;
        if ( repositoryBasePath == null || repositoryBasePath.length() == 0) {
            this.repositoryBasePath = null;
        } else {
            this.repositoryBasePath = repositoryBasePath;
        }
    } 
    
    // Create an Inscribe collection object from a Media Collection object 
    public Collection (MediaCollection mediaCollection) {
        // repositoryBasePath keeps its empty default here, so getRepositoryPath gives the
        // separator followed by the id string.
        this.id = new LunaCollectionId(mediaCollection.getInstitutionId(), mediaCollection.getCollectionId(), mediaCollection.getUniqueCollectionId());
        this.collectionName = mediaCollection.getCollectionName();
    }

    /**
     * The XML shows this element as lunaCollectionId instead of id.
     */
    @XmlElement(name="lunaCollectionId")
    public LunaCollectionId getId() {
        return id;
    }
    public void setId( LunaCollectionId id ) {
        this.id = id;
    }

    public String getCollectionName() {
        return collectionName;
    }
    public void setCollectionName( String name ) {
        this.collectionName = name;
    }

    /**
     * The map is marshalled to and from XML through SpsMapAdapter, not through the default map
     * handling.
     */
    @XmlJavaTypeAdapter(SpsMapAdapter.class)
    public Map<String,Sps> getSpsMap() {
        return spsMap;
    }

    public void setSpsMap( Map<String,Sps> spsMap ) {
        this.spsMap = spsMap;
    } 

    /**
     * Creates the map on first use; an Sps whose built key equals an existing key replaces that
     * entry.
     */
    public void addSps( Sps sps ) {
    	if (spsMap == null) {
    		spsMap = new HashMap<String, Sps>();
    	}
        spsMap.put( Sps.constructSpsKey( sps.getSpsNum(), sps.getFormat(), sps.getMediaType(), sps.getResolutionSize() ),
        		sps );
    }
    /**
     * Returns null when there is no map or when no entry has the key built from these four values.
     */
    public Sps getSps( int spsNum, String format, int mediaType, int resSize ) {
    	if (spsMap == null) return null;
        return spsMap.get( Sps.constructSpsKey( spsNum, format, mediaType, resSize ));
    }
    public String getSpsUrl( int spsNum, String format, int mediaType, int resSize ) {
    	  Sps sps = null;
    	  if (spsMap != null) {
    		  // For example, getSpsUrl(2, anyFormat, 7, 1) looks up getSps(2, "JPEG", 1, 1), while
    		  // a resSize of 3 or more, or any other media type, uses the arguments as given.
    		  if ( mediaType == 7 && resSize < 3 ) { //media type 7 uses the JPEG derivative for the smaller sizes
    			  sps = getSps(spsNum, "JPEG", 1, resSize); 
    		  } else {    			  
    			  sps = getSps(spsNum,  format,  mediaType,  resSize);
    		  }      	  
    	  
    	  	  if (sps != null) {
    	             return sps.getUrl();
    	  	  }
    	  }
        return null;
    }
    /**
     * A key whose first character is not a digit gets "1-" in front, so "abc" is looked up as
     * "1-abc" and "3-abc" stays as it is; an empty key makes substring throw
     * StringIndexOutOfBoundsException.
     */
    public String getSpsUrlByKey( String spsKey ) {
    	if (spsMap != null && spsKey != null) {
    		if (!StringUtils.isNumeric(spsKey.substring(0, 1)))
    			spsKey = "1-"+spsKey;
    	    Sps sps = spsMap.get(spsKey);  	    

    	    if (sps != null) {
    	        return sps.getUrl();
    	    }
    	}
       return null;
    }
    
    /**
     * Unlike getSpsUrlByKey, this adds no prefix, so the key must be given in full; it returns
     * null for a null key, a missing map or an absent entry.
     */
    public Sps getSpsByKey( String spsKey ) {
    	Sps sps = null;
    	if (spsMap != null && spsKey != null) { 		    	    
    	    sps = spsMap.get(spsKey);    	    
    	    if (sps != null) {
    	        return sps;
    	    }
    	}
        return null;
    }
       
    // See if we need to add a label_facet to the list of What Fields
    public void addLabelFacet() {
    	// The contains check keeps the marker from being added twice.
    	if (!isLabelFacetEnabled()) {
    	    whatFields.add(IMAGE_ANALYSIS_PREFIX + IMAGE_ANALYSIS_LABEL);
    	}
    }
    
    // See if we need to remove a label_facet from the list of What Fields
    public void removeLabelFacet() {
    	if (isLabelFacetEnabled()) { //If this field is enabled then remove it
    	    // List.remove drops only the first occurrence, so a list passed to setWhatFields that
    	    // holds the marker twice still has one left.
    	    whatFields.remove(IMAGE_ANALYSIS_PREFIX + IMAGE_ANALYSIS_LABEL);
    	}
    }

    
    // Check whether the label_facet is in the list of What Fields
    public boolean isLabelFacetEnabled() {
    	// Throws NullPointerException if setWhatFields was given null, and so do the add and
    	// remove methods that call it.
    	return whatFields.contains(IMAGE_ANALYSIS_PREFIX + IMAGE_ANALYSIS_LABEL);
    }
    
    // See if we need to add a landmark_facet to the list of Where Fields
    public void addLandmarkFacet() {
    	if (!isLandmarkFacetEnabled()) {
    	    // As with the label facet, the check above keeps whereFields free of a duplicate
    	    // marker.
    	    whereFields.add(IMAGE_ANALYSIS_PREFIX + IMAGE_ANALYSIS_LANDMARK);
    	}
    }
    
    // See if we need to remove a landmark_facet from the list of Where Fields
    public void removeLandmarkFacet() {
    	if (isLandmarkFacetEnabled()) { //If this field is enabled then remove it
    	    whereFields.remove(IMAGE_ANALYSIS_PREFIX + IMAGE_ANALYSIS_LANDMARK);
    	}
    }
    
    // Check whether the landmark_facet is in the list of Where Fields
    public boolean isLandmarkFacetEnabled() {
    	return whereFields.contains(IMAGE_ANALYSIS_PREFIX + IMAGE_ANALYSIS_LANDMARK);
    }
        
    public String getCollectionIdString() {
        return id.toString();
    }
    
    public String getRepositoryBasePath() {
        return this.repositoryBasePath;
    }
    
    public void setRepositoryBasePath( String basePath ) {
        this.repositoryBasePath = basePath;
    }
    
    /**
     * For example, on a system whose separator is /, the base /data gives /data/ followed by the
     * id string, and a null base gives null.
     */
    public String getRepositoryPath() {
        if (this.repositoryBasePath != null) {
            return this.repositoryBasePath + File.separator + getCollectionIdString();
        } else {
            return null;
        }
    }
    
    /**
     * True only when the unique collection id is 0, whatever the institution and collection parts
     * of the id hold.
     */
    public boolean isDefault() {
        if (id.getUniqueCollectionId() == DEFAULT_COLLECTION_ID) {
            return true;
        }
        return false;
    }
    
    public String getShortDescription() {
        return shortDescription;
    }
    
    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }
    
    public String getCollectionType() {
        return collectionType;
    }
    
    public void setCollectionType(String collectionType) {
        this.collectionType = collectionType;
    }
    
    public String getHeaderGraphicUrl() {
        return headerGraphicUrl;
    }
    
    public void setHeaderGraphicUrl(String headerGraphicUrl) {
        this.headerGraphicUrl = headerGraphicUrl;
    }
    
    public String getTheme() {
        return theme;
    }
    
    public void setTheme(String theme) {
        this.theme = theme;
    }

    public String getCanonicalServerAddress() {
        return canonicalServerAddress;
    }

    public void setCanonicalServerAddress(String canonicalServerAddress) {
        this.canonicalServerAddress = canonicalServerAddress;
    }

    /**
     * The getters return the live lists and maps, so a caller that adds to the result changes this
     * collection directly.
     */
    public List<String> getThumbFields() {
        return thumbFields;
    }
    
    public void setThumbFields(List<String> thumbFields) {
        this.thumbFields = thumbFields;
    }
    
    public List<String> getSortFields() {
        return sortFields;
    }
    
    public void setSortFields(List<String> sortFields) {
        this.sortFields = sortFields;
    }
    
    public List<String> getRelatedItemFields() {
		return relatedItemFields;
	}
    
    public void setRelatedItemFields(List<String> relatedItemsFields) {
        this.relatedItemFields = relatedItemsFields;
    }

    public HashMap<String, ArrayList<String>> getOaiFieldMap() {
        return oaiFieldMap;
    }
    
    public void setOaiFieldMap(HashMap<String, ArrayList<String>> oaiFieldMap) {
        this.oaiFieldMap = oaiFieldMap;
    }

    public String getBuyButtonBaseUrl() {
        return buyButtonBaseUrl;
    }
    
    public void setBuyButtonBaseUrl(String buyButtonBaseUrl) {
        this.buyButtonBaseUrl = buyButtonBaseUrl;
    }
    
    public Map<String, String> getBuyButtonParamMap() {
        return buyButtonParamMap;
    }
    
    public void setBuyButtonParamMap(Map<String, String> buyButtonParamMap) {
        this.buyButtonParamMap = buyButtonParamMap;
    }
    
    public Boolean getIsUserDefinedFieldsDisplayed() {
        return isUserDefinedFieldsDisplayed;
    }
    
    public void setIsUserDefinedFieldsDisplayed(Boolean isUserDefinedFieldsDisplayed) {
        this.isUserDefinedFieldsDisplayed = isUserDefinedFieldsDisplayed;
    }

    public Boolean getIsUserDefinedFieldsSearchable() {
        return isUserDefinedFieldsSearchable;
    }

    public void setIsUserDefinedFieldsSearchable(Boolean isUserDefinedFieldsSearchable) {
        this.isUserDefinedFieldsSearchable = isUserDefinedFieldsSearchable;
    }

    public Boolean getIsExifDisplayed() {
        return isExifDisplayed;
    }
    
    public void setIsExifDisplayed(Boolean isExifDisplayed) {
        this.isExifDisplayed = isExifDisplayed;
    }

    public Boolean getIsExifSearchable() {
        return isExifSearchable;
    }
    
    public void setIsExifSearchable(Boolean isExifSearchable) {
        this.isExifSearchable = isExifSearchable;
    }

    public Boolean getIsIptcDisplayed() {
        return isIptcDisplayed;
    }
    
    public void setIsIptcDisplayed(Boolean isIptcDisplayed) {
        this.isIptcDisplayed = isIptcDisplayed;
    }

    public Boolean getIsIptcSearchable() {
        return isIptcSearchable;
    }

    public void setIsIptcSearchable(Boolean isIptcSearchable) {
        this.isIptcSearchable = isIptcSearchable;
    }

    public Boolean getIsXmpDisplayed() {
        return isXmpDisplayed;
    }

    public void setIsXmpDisplayed(Boolean isXmpDisplayed) {
        this.isXmpDisplayed = isXmpDisplayed;
    }

    public Boolean getIsXmpSearchable() {
        return isXmpSearchable;
    }

    public void setIsXmpSearchable(Boolean isXmpSearchable) {
        this.isXmpSearchable = isXmpSearchable;
    }

    public List<String> getSummaryFields() {
        return summaryFields;
    }
    
    public void setSummaryFields(List<String> summaryFields) {
        this.summaryFields = summaryFields;
    }
    
    public String getTitleField() {
        return titleField;
    }
    
    public void setTitleField(String titleField) {
        this.titleField = titleField;
    }
    
    public List<String> getWhatFields() {
        return whatFields;
    }
    
    public void setWhatFields(List<String> whatFields) {
        this.whatFields = whatFields;
    }
    
    public List<String> getWhenFields() {
        return whenFields;
    }
    
    public void setWhenFields(List<String> whenFields) {
        this.whenFields = whenFields;
    }
    
    public List<String> getWhereFields() {
        return whereFields;
    }
    
    public void setWhereFields(List<String> whereFields) {
        this.whereFields = whereFields;
    }
    
    public List<String> getWhoFields() {
        return whoFields;
    }
    
    public void setWhoFields(List<String> whoFields) {
        this.whoFields = whoFields;
    }

    public String getTemplateName() {
        return templateName;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }
    
    public String getBuyButtonCustomText() {
        return buyButtonCustomText;
    }
    
    public void setBuyButtonCustomText(String buyButtonCustomText) {
        this.buyButtonCustomText = buyButtonCustomText;
    }

	/**
	 * Each list, map and nested object is passed by reference, so a later change through either
	 * collection shows in both. The id and repositoryBasePath are not copied, and the target keeps
	 * its own spsMap when this one has none.
	 */
	public void copyTo(Collection c) {
		c.setBuyButtonParamMap(this.getBuyButtonParamMap());
		c.setOaiFieldMap(this.getOaiFieldMap());
		c.setTemplateName(this.getTemplateName());
		c.setBuyButtonBaseUrl(this.getBuyButtonBaseUrl());
		c.setBuyButtonCustomText(this.getBuyButtonCustomText());
		c.setCanonicalServerAddress(this.getCanonicalServerAddress());
		c.setCollectionName(this.getCollectionName());
		c.setCollectionType(this.getCollectionType());
		c.setHeaderGraphicUrl(this.getHeaderGraphicUrl());
		c.setShortDescription(this.getShortDescription());
		c.setSortFields(this.getSortFields());
		c.setSummaryFields(this.getSummaryFields());
		c.setTheme(this.getTheme());
		c.setDefaultGroupId(this.getDefaultGroupId());
		c.setUseAsDefault(this.getUseAsDefault());
		c.setThumbFields(this.getThumbFields());
		c.setRelatedItemFields(this.getRelatedItemFields());
		c.setTitleField(this.getTitleField());
		c.setDateFields(this.getDateFields());
		c.setDefaultDateField(this.getDefaultDateField());
		c.setWhatFields(this.getWhatFields());
		c.setWhenFields(this.getWhenFields());
		c.setWhereFields(this.getWhereFields());
		c.setWhoFields(this.getWhoFields());
		c.setIsExifDisplayed(this.getIsExifDisplayed());
		c.setIsExifSearchable(this.getIsExifSearchable());
		c.setIsIptcDisplayed(this.getIsIptcDisplayed());
		c.setIsIptcSearchable(this.getIsIptcSearchable());
		c.setIsUserDefinedFieldsDisplayed(this.getIsUserDefinedFieldsDisplayed());
		c.setIsUserDefinedFieldsSearchable(this.getIsUserDefinedFieldsSearchable());
		c.setIsXmpDisplayed(this.getIsXmpDisplayed());
		c.setIsXmpSearchable(this.getIsXmpSearchable());
		c.setImageAnalysisEnabled(this.getImageAnalysisEnabled());
		c.setIsUploadSource(this.getIsUploadSource());
		if (this.getSpsMap() != null) {
			c.setSpsMap(this.getSpsMap());
		}
		// c already holds this object's whatFields and whereFields lists from the calls above, so
		// these checks find the markers present and add nothing.
		if (this.isLabelFacetEnabled()) {
			c.addLabelFacet();
		}
		if (this.isLandmarkFacetEnabled()) {
			c.addLandmarkFacet();
		}
		c.setCloudStorageProperty(this.getCloudStorageProperty());
	}

	public String toString() {
    	// Gives Collection[ plus the id string and ], followed by the name with no separator
    	// between them.
    	return "Collection[" + this.getId().toString() + "]" + this.getCollectionName();
    }

	public void setDefaultGroupId(Integer defaultGroupId) {
		this.defaultGroupId = defaultGroupId;
	}

	public void setUseAsDefault(Boolean useAsDefault) {
		this.useAsDefault = useAsDefault;
	}

	public Integer getDefaultGroupId() {
		return defaultGroupId;
	}

	public Boolean getUseAsDefault() {
		return this.useAsDefault;
	}	
	
	/**
	 * @return the imageAnalysisEnabled
	 */
	public Boolean getImageAnalysisEnabled() {
		return imageAnalysisEnabled;
	}

	/**
	 * @param imageAnalysisEnabled the imageAnalysisEnabled to set
	 */
	public void setImageAnalysisEnabled(Boolean imageAnalysisEnabled) {
		this.imageAnalysisEnabled = imageAnalysisEnabled;
	}

	/**
	 * @return the isUploadSource
	 */
	public Boolean getIsUploadSource() {
		return isUploadSource;
	}

	/**
	 * @param isUploadSource the isUploadSource to set
	 */
	public void setIsUploadSource(Boolean isUploadSource) {
		this.isUploadSource = isUploadSource;
	}

	/**
	 * @return the cloudStorageProperty
	 */
	public CloudStorageProperty getCloudStorageProperty() {
		return cloudStorageProperty;
	}

	/**
	 * @param cloudStorageProperty the cloudStorageProperty to set
	 */
	public void setCloudStorageProperty(CloudStorageProperty cloudStorageProperty) {
		this.cloudStorageProperty = cloudStorageProperty;
	}

	public boolean isCloudEnabled() {
		// copyTo passes this reference to the target, so the target's answer matches the source's.
		return cloudStorageProperty != null;
	}

	/**
	 * @return the dateFields
	 */
	public List<String> getDateFields() {
		return dateFields;
	}

	/**
	 * @param dateFields the dateFields to set
	 */
	public void setDateFields(List<String> dateFields) {
		this.dateFields = dateFields;
	}

	public String getDefaultDateField() {
		return defaultDateField;
	}

	public void setDefaultDateField(String defaultDateField) {
		this.defaultDateField = defaultDateField;
	}
	
}
