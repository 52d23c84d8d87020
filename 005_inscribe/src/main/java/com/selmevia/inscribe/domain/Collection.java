/*
 * Holds the settings of one media collection as a serializable, JAXB-mapped bean whose name,
 * description and template carry Bean Validation constraints. Sps entries sit in a map under keys
 * built by Sps.constructSpsKey, so addSps and the getSps and getSpsUrl lookups must build keys the
 * same way, while getSpsUrlByKey and getSpsByKey take a ready-made key. Display, search-pane,
 * metadata-source and purchase settings are plain fields. The image analysis label and landmark
 * facets exist only as marker entries inside the what and where field lists. copyTo carries most
 * of this state onto another instance by handing over references, and the repository path joins
 * the base path with the identifier's string form.
 */
package com.selmevia.inscribe.domain;

import com.selmevia.inscribe.domain.jaxb.SpsMapAdapter;
import com.selmevia.insight.core.domain.MediaCollection;
import com.talrabex.insight.server.ImageFile;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.validation.constraints.Pattern;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.apache.commons.lang.StringUtils;
import org.hibernate.validator.constraints.Length;
import org.hibernate.validator.constraints.NotEmpty;

@XmlRootElement(name = "collection")
public class Collection implements Serializable {
	private static final long serialVersionUID = -3592454836057761990L;
	
	/**
	 * Used by getCollectionIdString, getRepositoryPath, isDefault and toString, which all
	 * dereference it directly, so it must be set before any of them is called.
	 */
	private LunaCollectionId id;
	
	/**
	 * The name must be 1 to 255 characters, and the pattern requires a leading non-digit: "2020
	 * Photos" fails while "Photos 2020" passes. Under Bean Validation a null value passes both
	 * constraints.
	 */
	@Length(min = 1, max = 255, message = "Collection name must be between 1 and 255 characters long.")
	@Pattern(regexp = "^\\D(.)*", message = "Collecton name must not begin with a number.")
	private String collectionName;

	/**
	 * Stays null until addSps or setSpsMap supplies a map, which is why each Sps lookup checks for
	 * null first and returns null.
	 */
	private Map<String, Sps> spsMap;

	/**
	 * The unique collection id that isDefault compares against; any identifier whose unique id is
	 * 0 counts as the default collection.
	 */
	public static final int DEFAULT_COLLECTION_ID = 0;
	public static final String DEFAULT_LUNA_COLLECTION_ID = "DEFAULT~0~0";
	public static final LunaCollectionId DEFAULT_LCID = new LunaCollectionId(
			DEFAULT_LUNA_COLLECTION_ID);

	/**
	 * Joined with the label or landmark suffix to form the marker entries "IA_label" and
	 * "IA_landmark", which the facet methods search for in whatFields and whereFields.
	 */
	private static final String IMAGE_ANALYSIS_PREFIX = "IA_";
	private static final String IMAGE_ANALYSIS_LABEL = "label";
	private static final String IMAGE_ANALYSIS_LANDMARK = "landmark";

	/**
	 * Starts empty, but the two id-and-name constructors store null for a null or empty argument,
	 * and only null makes getRepositoryPath return null. The no-argument and MediaCollection
	 * constructors keep the empty string.
	 */
	private String repositoryBasePath = "";

	/**
	 * A minimum of 0 allows an empty description, so only the 4000-character upper bound can fail.
	 */
	@Length(min = 0, max = 4000, message = "Collection description must be less than 4000 characters.")
	private String shortDescription = "";

	private String collectionType = "";

	private String headerGraphicUrl = "";

	private Integer defaultGroupId = 0;

	private Boolean useAsDefault = false;

	private String theme = "";

	private String canonicalServerAddress = "";
	
    /**
     * The empty default fails NotEmpty, so validation passes only after a template name has been
     * set.
     */
    @NotEmpty(message = "You must select a template.")
	private String templateName = "";

    private List<String> thumbFields = new ArrayList<String>();

    private List<String> sortFields = new ArrayList<String>();
    private List<String> relatedItemFields = new ArrayList<String>();
    private List<String> dateFields = new ArrayList<String>();

    /**
     * Starts as null rather than the empty string most text fields use, so callers must handle
     * null.
     */
    private String defaultDateField = null;

    private HashMap<String, ArrayList<String>> oaiFieldMap = new HashMap<String, ArrayList<String>>();

    private String buyButtonBaseUrl;

    private Map<String, String> buyButtonParamMap = new HashMap<String, String>();

    private String buyButtonCustomText;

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
    
    private Boolean isShared = false;

    private List<String> summaryFields = new ArrayList<String>();
    private List<String> whatFields = new ArrayList<String>();
    private List<String> whenFields = new ArrayList<String>();
    private List<String> whereFields = new ArrayList<String>();
    private List<String> whoFields = new ArrayList<String>();

    /**
     * A LinkedHashMap keeps entries in the order they were put when iterated.
     */
    private LinkedHashMap<String, String> facetFieldMap = new LinkedHashMap<String, String>();

    private String titleField = "";

    private String primaryFacetField = "";

    private List<String> alphasortedFacetFields = new ArrayList<String>();
    
    /**
     * Null means cloud storage is off; isCloudEnabled tests nothing but this field for null.
     */
    private CloudStorageProperty cloudStorageProperty = null;


	/**
	 * Constructs a default collection
	 */
	public Collection() {
	}

	/**
	 * A null or empty base path is normalised to null, so getRepositoryPath will return null for
	 * this instance until the path is set again.
	 */
	public Collection(LunaCollectionId lunaCollectionId, String collName,
			String repositoryBasePath) {
		this.id = lunaCollectionId;
		this.collectionName = collName;
		if ((repositoryBasePath != null) && (repositoryBasePath.length() != 0)) {
			this.repositoryBasePath = repositoryBasePath;
		} else {
			this.repositoryBasePath = null;
		}

	}

	/**
	 * Creates a Collection with the given collection id, institution id,
	 * uniqueCollectionId and name; vcId is not used.
	 */
	public Collection(String collId, String instId, int uniqueCollectionId, String vcId,
			String collName, String repositoryBasePath) {
		// The LunaCollectionId constructor takes the institution id first, then the collection id,
		// which is the reverse of this constructor's parameter order.
		this.id = new LunaCollectionId(instId, collId, uniqueCollectionId);
		this.collectionName = collName;
		if ((repositoryBasePath != null) && (repositoryBasePath.length() != 0)) {
			this.repositoryBasePath = repositoryBasePath;
		} else {
			this.repositoryBasePath = null;
		}
	}
	
	/**
	 * Takes only the three identifier parts and the name from the MediaCollection. Every other
	 * field keeps its declared default, including the empty repository base path.
	 */
	public Collection(MediaCollection lunaCollection) {
		this.id = new LunaCollectionId(lunaCollection.getInstitutionId(),
					  lunaCollection.getCollectionId(), 
					  lunaCollection.getUniqueCollectionId());
		this.collectionName = lunaCollection.getCollectionName();
	}

	/**
	 * Serialised under the element name lunaCollectionId rather than the property name id.
	 */
	@XmlElement(name="lunaCollectionId")
	public LunaCollectionId getId() {
		return id;
	}

	public void setId(LunaCollectionId id) {
		this.id = id;
	}

	public String getCollectionName() {
		return collectionName;
	}

	public void setCollectionName(String collectionName) {
		this.collectionName = collectionName;
	}

	/**
	 * JAXB reads and writes this map through SpsMapAdapter rather than mapping it directly.
	 */
	@XmlJavaTypeAdapter(SpsMapAdapter.class)
	public Map<String, Sps> getSpsMap() {
		return spsMap;
	}

	public void setSpsMap(Map<String, Sps> spsMap) {
		this.spsMap = spsMap;
	}

	/**
	 * Creates the map on first use and files the entry under the key built from its number,
	 * format, media type and resolution size. A later Sps with the same four values replaces the
	 * earlier one.
	 */
	public void addSps(Sps sps) {
		if (spsMap == null) {
			spsMap = new HashMap<String, Sps>();
		}

		spsMap.put(
				Sps.constructSpsKey(sps.getSpsNum(), sps.getFormat(),
						sps.getMediaType(), sps.getResolutionSize()), sps);
	}

	/**
	 * Builds its key with the same Sps.constructSpsKey call as addSps, so a lookup finds an entry
	 * only when all four values match. Returns null when no map exists or nothing matches.
	 */
	public Sps getSps(int spsNum, String format, int mediaType, int resSize) {
		if (spsMap == null) {
			return null;
		}

		return spsMap.get(Sps.constructSpsKey(spsNum, format, mediaType,
				resSize));
	}

	/*
	 * For media type 7 with a resolution size below 3, the SPS is looked up
	 * as a JPEG of media type 1 instead of the given format and media type.
	 */
	public String getSpsUrl(int spsNum, String format, int mediaType,
			int resSize) {
		if (spsMap == null) {
			return null;
		}

		Sps sps = null;

		// Example: MEDIA_TYPE_BOOK with resSize 2 looks up "JPEG" with MEDIA_TYPE_IMAGE. The same
		// media type with resSize 3 or more uses the caller's format and media type unchanged.
		if ((mediaType == ImageFile.MEDIA_TYPE_BOOK) && (resSize < 3)) {
			sps = getSps(spsNum, "JPEG", ImageFile.MEDIA_TYPE_IMAGE, resSize);
		} else {
			sps = getSps(spsNum, format, mediaType, resSize);
		}

		if (sps != null) {
			return sps.getUrl();
		} else {
			return null;
		}
	}

	/**
	 * Unlike getSpsByKey, this normalises the key before the lookup and returns only the entry's
	 * URL.
	 */
	public String getSpsUrlByKey(String spsKey) {

		if ((spsMap == null) || (spsKey == null)) {
			return null;
		}
		// A key whose first character is not a digit gets "1-" prepended, so "abc" is looked up as
		// "1-abc" while "2-abc" is used as given.
		if (!StringUtils.isNumeric(spsKey.substring(0, 1))) {
			spsKey = "1-" + spsKey;
		}
		Sps sps = spsMap.get(spsKey);

		if (sps != null) {
			return sps.getUrl();
		} else {
			return null;
		}
	}

	/**
	 * Looks the key up exactly as given, with no "1-" prefix. Returns null for a null map, a null
	 * key or a missing entry.
	 */
	public Sps getSpsByKey(String spsKey) {

		if ((spsMap == null) || (spsKey == null)) {
			return null;
		}

		Sps sps = spsMap.get(spsKey);

		if (sps != null) {
			return sps;
		} else {
			return null;
		}
	}

	/**
	 * Adds the marker only when it is absent, so repeated calls leave a single entry in
	 * whatFields.
	 */
	public void addLabelFacet() {
		if (!isLabelFacetEnabled())
			whatFields.add(IMAGE_ANALYSIS_PREFIX + IMAGE_ANALYSIS_LABEL);
	}

	/**
	 * List.remove drops only the first match, which is enough because addLabelFacet never adds a
	 * second copy.
	 */
	public void removeLabelFacet() {
		if (isLabelFacetEnabled())
			whatFields.remove(IMAGE_ANALYSIS_PREFIX + IMAGE_ANALYSIS_LABEL);
	}

	/**
	 * Derived from whatFields rather than from imageAnalysisEnabled, so replacing the list through
	 * setWhatFields also changes this result.
	 */
	public boolean isLabelFacetEnabled() {
		return whatFields.contains(IMAGE_ANALYSIS_PREFIX + IMAGE_ANALYSIS_LABEL);
	}

	/**
	 * Same guard as addLabelFacet, but the marker goes into whereFields.
	 */
	public void addLandmarkFacet() {
		if (!isLandmarkFacetEnabled())
			whereFields.add(IMAGE_ANALYSIS_PREFIX + IMAGE_ANALYSIS_LANDMARK);
	}

	public void removeLandmarkFacet() {
		if (isLandmarkFacetEnabled())
			whereFields.remove(IMAGE_ANALYSIS_PREFIX + IMAGE_ANALYSIS_LANDMARK);
	}

	/**
	 * Derived from whereFields, so setWhereFields changes this result as well.
	 */
	public boolean isLandmarkFacetEnabled() {
		return whereFields.contains(IMAGE_ANALYSIS_PREFIX + IMAGE_ANALYSIS_LANDMARK);
	}

	/**
	 * Returns the identifier's toString form, which getRepositoryPath uses as the last path
	 * segment.
	 */
	public String getCollectionIdString() {
		return id.toString();
	}

	public String getRepositoryBasePath() {
		return repositoryBasePath;
	}

	public void setRepositoryBasePath(String repositoryBasePath) {
		this.repositoryBasePath = repositoryBasePath;
	}

	/**
	 * Example: base path "/data/repo" and an identifier string "abc" give "/data/repo/abc" where
	 * the separator is "/". The empty-string default yields a path that starts with the separator.
	 */
	public String getRepositoryPath() {
		if (repositoryBasePath != null) {
			return repositoryBasePath + File.separator
					+ getCollectionIdString();
		} else {
			return null;
		}
	}

	/**
	 * Only the unique collection id is compared; the institution and collection parts of the
	 * identifier play no part.
	 */
	public boolean isDefault() {
		if (id.getUniqueCollectionId() == DEFAULT_COLLECTION_ID)
			return true;
		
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

    public void setRelatedItemFields(List<String> relatedItemFields) {
        this.relatedItemFields = relatedItemFields;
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
     * Overwrites the target's settings with this instance's values. Lists, maps and the cloud
     * storage property are passed by reference, so afterwards both instances share them and a
     * change made through either one is seen by the other. The target's id and repository base
     * path are left unchanged.
     */
    public void copyTo(Collection c) {
        c.setBuyButtonParamMap(getBuyButtonParamMap());
        c.setOaiFieldMap(getOaiFieldMap());
        c.setTemplateName(getTemplateName());
        c.setBuyButtonBaseUrl(getBuyButtonBaseUrl());
        c.setBuyButtonCustomText(getBuyButtonCustomText());
        c.setCanonicalServerAddress(getCanonicalServerAddress());
        c.setCollectionName(getCollectionName());
        c.setCollectionType(getCollectionType());
        c.setHeaderGraphicUrl(getHeaderGraphicUrl());
        c.setShortDescription(getShortDescription());
        c.setSortFields(getSortFields());
        c.setSummaryFields(getSummaryFields());
        c.setTheme(getTheme());
        c.setDefaultGroupId(getDefaultGroupId());
        c.setUseAsDefault(getUseAsDefault());
        c.setThumbFields(getThumbFields());
        c.setRelatedItemFields(getRelatedItemFields());

        // Search pane config
        c.setTitleField(getTitleField());
        // A null primary facet field is skipped, so the target keeps its own value in that case.
        if (getPrimaryFacetField() != null)
            c.setPrimaryFacetField(getPrimaryFacetField());
        // The date fields list is shared by reference like the other field lists, and a null
        // default date field is copied as null.
        c.setDateFields(getDateFields());
        c.setDefaultDateField(getDefaultDateField());
        c.setWhatFields(getWhatFields());
        c.setWhenFields(getWhenFields());
        c.setWhereFields(getWhereFields());
        c.setWhoFields(getWhoFields());
        c.setFacetFieldMap(getFacetFieldMap());
        c.setAlphasortedFacetFields(getAlphasortedFacetFields());

        // Source config fields
        c.setIsExifDisplayed(getIsExifDisplayed());
        c.setIsExifSearchable(getIsExifSearchable());
        c.setIsIptcDisplayed(getIsIptcDisplayed());
        c.setIsIptcSearchable(getIsIptcSearchable());
        c.setIsUserDefinedFieldsDisplayed(getIsUserDefinedFieldsDisplayed());
        c.setIsUserDefinedFieldsSearchable(getIsUserDefinedFieldsSearchable());
        c.setIsXmpDisplayed(getIsXmpDisplayed());
        c.setIsXmpSearchable(getIsXmpSearchable());
        
        // Image analysis
        c.setImageAnalysisEnabled(getImageAnalysisEnabled());

        // Upload-source and shared flags are copied as the same Boolean values, including null if
        // a setter stored null.
        c.setIsUploadSource(getIsUploadSource());
        c.setIsShared(getIsShared());
        
        // A null map leaves the target's existing Sps map in place rather than clearing it.
        if( getSpsMap() != null )
        	c.setSpsMap(getSpsMap());
        // Image analysis facets are added to the target's field lists
        if (isLabelFacetEnabled())
        	c.addLabelFacet();
        // Runs after setWhereFields, so the check and the add both operate on the list the two
        // instances now share.
        if (isLandmarkFacetEnabled())
        	c.addLandmarkFacet();
        
        // Copied even when null, so the target then reports the same isCloudEnabled result as this
        // instance.
        c.setCloudStorageProperty(getCloudStorageProperty());
    }

    @Override
    public String toString() {
        // Example: an instance named "Maps" gives "Collection[" plus the id string plus "]Maps",
        // with no space before the name.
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
        return useAsDefault;
    }
    
	public Boolean getImageAnalysisEnabled() {
		return imageAnalysisEnabled;
	}

	public void setImageAnalysisEnabled(Boolean imageAnalysisEnabled) {
		this.imageAnalysisEnabled = imageAnalysisEnabled;
	}
	
	public Boolean getIsUploadSource() {
		return isUploadSource;
	}

	public void setIsUploadSource(Boolean isUploadSource) {
		this.isUploadSource = isUploadSource;
	}
	

	public CloudStorageProperty getCloudStorageProperty() {
		return cloudStorageProperty;
	}

	public void setCloudStorageProperty(CloudStorageProperty cloudStorageProperty) {
		this.cloudStorageProperty = cloudStorageProperty;
	}

	public boolean isCloudEnabled() {
		return (cloudStorageProperty != null);
	}

	public List<String> getDateFields() {
		return dateFields;
	}

	public void setDateFields(List<String> dateFields) {
		this.dateFields = dateFields;
	}

	public String getDefaultDateField() {
		return defaultDateField;
	}

	public void setDefaultDateField(String defaultDateField) {
		this.defaultDateField = defaultDateField;
	}

	public Boolean getIsShared() {
		return isShared;
	}

	public void setIsShared(Boolean isShared) {
		this.isShared = isShared;
	}
	
	public LinkedHashMap<String, String> getFacetFieldMap() {
		return facetFieldMap;
	}

	public void setFacetFieldMap(LinkedHashMap<String, String> facetFieldMap) {
		this.facetFieldMap = facetFieldMap;
	}

	public String getPrimaryFacetField() {
		return primaryFacetField;
	}

	public void setPrimaryFacetField(String primaryFacetField) {
		this.primaryFacetField = primaryFacetField;
	}

	public List<String> getAlphasortedFacetFields() {
		return alphasortedFacetFields;
	}

	public void setAlphasortedFacetFields(List<String> alphasortedFacetFields) {
		this.alphasortedFacetFields = alphasortedFacetFields;
	}
	
	/**
	 * Creates the list if a setter left it null and adds the name only when absent. The list
	 * therefore holds each display name once, in first-added order.
	 */
	public void addAlphasortedFacetFields(String displayName) {
		if (alphasortedFacetFields == null)
			alphasortedFacetFields = new ArrayList<String>();
		
		if (!alphasortedFacetFields.contains(displayName))
			alphasortedFacetFields.add(displayName);
	}
}
