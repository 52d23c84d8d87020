/*
 * Holds the application's settings as one bean that other code fills through setters and add
 * methods and reads back through getters. Flags, numbers and single strings are plain fields whose
 * defaults are set where they are declared. Every collection field starts as an empty instance,
 * either in its declaration or in the constructor, so the add methods can write at once without
 * null checks. The indexed add methods grow their vectors on demand, so entries can arrive in any
 * order and still land at the position given. Getters return the stored collections themselves, so
 * a caller that changes a returned list, map or vector changes this configuration too.
 */
package com.selmevia.insight.core.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.lang.StringUtils;

/**
 * Implements Serializable so an instance can be written and read as a whole; every field is a
 * primitive, a String or a standard collection of Strings, all of which serialize by default.
 */
public class ApplicationConfiguration implements Serializable {
    
    protected boolean adsEnabled = false;
    protected boolean sslEnabled = false;
    
    protected boolean rssEnabled = false;
    protected boolean alternateSearchEnabled = false;
    
    protected boolean registrationEnabled = false;

    /**
     * Plain switch read through isPublicContentDistributor; nothing in this class ties it to the
     * distribution URLs or recipient map below.
     */
    protected boolean publicContentDistributor = false;
    /**
     * Starts null here and is replaced by an empty ArrayList in the constructor;
     * addContentDistributionUrl appends in call order and keeps duplicates.
     */
    protected List<String> contentDistributionUrls = null;
    /**
     * Keyed by institution id, so each institution holds at most one guid and a later add for the
     * same id replaces the earlier guid.
     */
    protected Map<String, String> mapInstitutionIdToGuid = null;
    protected String maintenanceGuid;
    protected String fetchExternalPublicContentGuid;
    protected String publishDistributedContentGuid;
    /**
     * Like the institution map, one value per collection id, and a repeated id overwrites the
     * earlier field name.
     */
    protected Map<String, String> mapCollectionIdToUniqueFieldName = null;
    
    protected String buyLinkBaseUrl = null;
    /**
     * These three maps are created at declaration rather than in the constructor, so they are
     * never null unless a setter passes null.
     */
    protected Map<String, String> metaKeywords = new HashMap<String, String>();
    protected Map<String, String> metaDescription = new HashMap<String, String>();
    protected Map<String, String> thumbnailFacetLabel = new HashMap<String, String>();
    /**
     * Each of the Vector fields that follow is filled by position through its indexed add method,
     * and positions that were never written hold null.
     */
    protected Vector<String> buyLinkParamName = null;
    protected Vector<String> buyLinkParamSrcField = null;
    protected Vector<String> buyLinkCollectionId = null;
    
    protected Vector<String> buyButtonCustomText = null;
    protected Vector<String> buyButtonCollectionId = null;
    protected Vector<String> buyButtonBaseUrl = null;
    
    protected String oaiRepositoryName = null;
    protected String oaiRepositoryAdminEmail = null;
    /**
     * The only String field with a non-null default; setOaiAdditionalIdentifiers replaces it
     * outright.
     */
    protected String oaiAdditionalIdentifiers = "detailView";
    protected Vector<String> oaiOrderedStandardName = null;
    protected Vector<String> oaiOrderedDCField = null;	
    protected Vector<String> oaiOrderedStandardFields = null;	

    
    /**
     * Both delays are in milliseconds: the show delay defaults to 0 and the hide delay to 3000,
     * which is three seconds.
     */
    protected int linkSearchShowDelayMilliSec = 0;
    protected int linkSearchHideDelayMilliSec = 3000;
    protected boolean linkSearchEnabled = true;
    protected String linkSearchExcludedFields = null;
    
    protected boolean analyticsEnabled = false;
    protected boolean validateRequestBeforeExport = false;
    protected boolean validateExportByIP = false;
    /**
     * validateExportSize and validateExportInterval are only stored and returned here; their units
     * are not set by this class.
     */
    protected int validateExportSize = 5;
	protected int validateExportInterval = 60;
	protected String recaptchaPublicKey = null;
	protected String recaptchaPrivateKey = null;
	/**
	 * Defaults to 3 and is only stored here; the counting of failed attempts happens elsewhere.
	 */
	protected int recaptchaAllowedFailedAttempts = 3;
	
	protected String georeferencerBaseUrl = null;
	protected String georeferencerIdField = null;
    
    protected String thumbnailDisplay = null;
    
    protected String hashTags = null;
    protected String twitterHandle = null;
    
    /**
     * Gives each list, map and vector not created at its declaration a fresh empty instance, so
     * the add methods below never have to create their target first.
     */
    public ApplicationConfiguration() {
        contentDistributionUrls = new ArrayList<String>();
        mapInstitutionIdToGuid = new HashMap<String, String>();
        mapCollectionIdToUniqueFieldName = new HashMap<String, String>();
        buyLinkParamName = new Vector<String>();
        buyLinkParamSrcField = new Vector<String>();
        buyLinkCollectionId = new Vector<String>();
        buyButtonCustomText = new Vector<String>();
        buyButtonCollectionId = new Vector<String>();
        buyButtonBaseUrl = new Vector<String>(); 
        oaiOrderedStandardName = new Vector<String>();
        oaiOrderedDCField = new Vector<String>();
        oaiOrderedStandardFields = new Vector<String>();
        
    }
    
    public boolean isRegistrationEnabled() {
        return registrationEnabled;
    }

    public void setRegistrationEnabled(boolean registrationEnabled) {
        this.registrationEnabled = registrationEnabled;
    }

    public boolean isAdsEnabled() {
        return adsEnabled;
    }

    public void setAdsEnabled(boolean adsEnabled) {
        this.adsEnabled = adsEnabled;
    }

    public boolean isSslEnabled() {
        return sslEnabled;
    }

    public void setSslEnabled(boolean sslEnabled) {
        this.sslEnabled = sslEnabled;
    }
    
    public boolean isRssEnabled() {
        return rssEnabled;
    }

    public void setRssEnabled(boolean rssEnabled) {
        this.rssEnabled = rssEnabled;
    }

    public boolean isAlternateSearchEnabled() {
        return alternateSearchEnabled;
    }

    public void setAlternateSearchEnabled(boolean alternateSearchEnabled) {
        this.alternateSearchEnabled = alternateSearchEnabled;
    }

    public boolean isLinkSearchEnabled() {
        return linkSearchEnabled;
    }

    public void setLinkSearchEnabled(boolean linkSearchEnabled) {
        this.linkSearchEnabled = linkSearchEnabled;
    }

    public List<String> getContentDistributionUrls() {
        return contentDistributionUrls;
    }

    /**
     * Replaces the list object, so later calls to addContentDistributionUrl append to the list
     * passed here, including a list the caller still holds.
     */
    public void setContentDistributionUrls(List<String> contentDistributionUrls) {
        this.contentDistributionUrls = contentDistributionUrls;
    }
    
    /**
     * Only null is skipped; an empty string is added, and a URL already present is added again
     * because the backing list allows duplicates.
     */
    public void addContentDistributionUrl(String url) {
        if (url != null) {
            this.contentDistributionUrls.add(url);
        }
    }
    
    /**
     * StringUtils.isNotEmpty rejects both null and the empty string, so a pair with either part
     * missing is dropped silently rather than raising an error.
     */
    public void addPublicContentRecipient(String institutionId, String guid) {
        if (StringUtils.isNotEmpty(institutionId) 
                && StringUtils.isNotEmpty(guid)) {
            
            mapInstitutionIdToGuid.put(institutionId, guid);
        }
    }
    
    /**
     * Returns the same map object as getMapInstitutionIdToGuid, but as a raw Map, so callers lose
     * the String-to-String typing.
     */
    public Map getPublicContentRecipients() {
        return mapInstitutionIdToGuid;
    }
    
    /**
     * True only when both arguments are non-empty and the stored guid for that institution equals
     * the given one. With the map {"A" -> "g1"}: ("A", "g1") gives true, ("A", "g2") gives false,
     * ("B", "g1") gives false, and ("", "g1") gives false.
     */
    public boolean isKnowPublicContentRecipient(String institutionId, String guid) {
        boolean knowRecipient = false;
        
        if (StringUtils.isNotEmpty(institutionId) 
                && StringUtils.isNotEmpty(guid)
                && mapInstitutionIdToGuid.containsKey(institutionId)
                && StringUtils.equals(mapInstitutionIdToGuid.get(institutionId), guid)) {
            
            knowRecipient = true; 
        }
        
                
        return knowRecipient;
    }

    public Map<String, String> getMapInstitutionIdToGuid() {
        return mapInstitutionIdToGuid;
    }

    /**
     * After this call addPublicContentRecipient writes into the given map instead of the one made
     * by the constructor.
     */
    public void setMapInstitutionIdToGuid(Map<String, String> mapInstitutionIdToGuid) {
        this.mapInstitutionIdToGuid = mapInstitutionIdToGuid;
    }

    public void setMaintenanceGuid(String maintenanceGuid) {
        this.maintenanceGuid = maintenanceGuid;
    }

    public String getMaintenanceGuid() {
        return maintenanceGuid;
    }

    public String getFetchExternalPublicContentGuid() {
        return fetchExternalPublicContentGuid;
    }

    public String getPublishDistributedContentGuid() {
        return publishDistributedContentGuid;
    }

    public void setPublishDistributedContentGuid(String publishDistributedContentGuid) {
        this.publishDistributedContentGuid = publishDistributedContentGuid;
    }

    public void setFetchExternalPublicContentGuid(String fetchExternalPublicContentGuid) {
        this.fetchExternalPublicContentGuid = fetchExternalPublicContentGuid;
    }

    public boolean isPublicContentDistributor() {
        return publicContentDistributor;
    }

    public void setPublicContentDistributor(boolean publicContentDistributor) {
        this.publicContentDistributor = publicContentDistributor;
    }
    
    public Map<String, String> getMapCollectionIdToUniqueFieldName() {
        return mapCollectionIdToUniqueFieldName;
    }
    
    /**
     * Same rule as addPublicContentRecipient: both strings must be non-empty, otherwise nothing is
     * stored.
     */
    public void addCollectionIdToUniqueFieldNameMap(String collectionId, String fieldDisplayName) {
        if (StringUtils.isNotEmpty(collectionId)
                && StringUtils.isNotEmpty(fieldDisplayName)) {
            mapCollectionIdToUniqueFieldName.put(collectionId, fieldDisplayName);
        }
    }

    public void setMapCollectionIdToUniqueFieldName(
                    Map<String, String> mapCollectionIdToUniqueFieldName) {
        this.mapCollectionIdToUniqueFieldName = mapCollectionIdToUniqueFieldName;
    }

    public void setBuyLinkBaseUrl(String buyLinkBaseUrl) {
        this.buyLinkBaseUrl = buyLinkBaseUrl;
    }

    public String getBuyLinkBaseUrl() {
        return buyLinkBaseUrl;
    }
    
    public Vector<String> getBuyLinkParamName() {
        return buyLinkParamName;
    }

    public void setBuyLinkParamName(Vector<String> buyLinkParameName) {
        this.buyLinkParamName = buyLinkParameName;
    }

    /**
     * Stores the name at a fixed position, growing the vector when needed. With an empty vector
     * and index 2, setSize(3) pads slots 0 and 1 with null and the name goes into slot 2. An index
     * below the current size overwrites that slot without shrinking the vector. A negative index
     * or an empty or null name leaves the vector unchanged.
     */
    public void addBuyLinkParamName(int index, String buyLinkParamName) {
        if (index >= 0 && StringUtils.isNotEmpty(buyLinkParamName)) {
                    
            // The vector must be grown first because Vector.set throws
            // ArrayIndexOutOfBoundsException for an index at or beyond size().
            if (this.buyLinkParamName.size() <= index) {
                this.buyLinkParamName.setSize(index + 1);
            }
        
            this.buyLinkParamName.set(index,  buyLinkParamName);
        }
    }

    public Vector<String> getBuyLinkParamSrcField() {
        return buyLinkParamSrcField;
    }

    public void setBuyLinkParamSrcField(Vector<String> buyLinkParamSrcField) {
        this.buyLinkParamSrcField = buyLinkParamSrcField;
    }
    
    /**
     * Follows the same grow-then-set rule as addBuyLinkParamName, with the same skip for a
     * negative index or an empty value.
     */
    public void addBuyLinkParamSrcField(int index, String buyLinkParamSrcField) {
        if (index >= 0 && StringUtils.isNotEmpty(buyLinkParamSrcField)) {
            
            if (this.buyLinkParamSrcField.size() <= index) {
                this.buyLinkParamSrcField.setSize(index + 1);
            }

            this.buyLinkParamSrcField.set(index, buyLinkParamSrcField);
        }
    }

    public Vector<String> getBuyLinkCollectionId() {
        return buyLinkCollectionId;
    }

    public void setBuyLinkCollectionId(Vector<String> buyLinkCollectionId) {
        this.buyLinkCollectionId = buyLinkCollectionId;
    }

    /**
     * Same positional pattern; a collection id given at index n sits at slot n, whatever order the
     * calls come in.
     */
    public void addBuyLinkCollectionId(int index, String buyLinkCollectionId) {
        if (index >= 0 && StringUtils.isNotEmpty(buyLinkCollectionId)) {
            
            if (this.buyLinkCollectionId.size() <= index) {
                this.buyLinkCollectionId.setSize(index + 1);
            }

            this.buyLinkCollectionId.set(index, buyLinkCollectionId);
        }
    }

    public void setOaiRepositoryName(String oaiRepositoryName) {
        this.oaiRepositoryName = oaiRepositoryName;
    }

    public String getOaiRepositoryName() {
        return oaiRepositoryName;
    }

    public void setOaiRepositoryAdminEmail(String oaiRepositoryAdminEmail) {
        this.oaiRepositoryAdminEmail = oaiRepositoryAdminEmail;
    }

    public String getOaiRepositoryAdminEmail() {
        return oaiRepositoryAdminEmail;
    }

    public void setOaiAdditionalIdentifiers(String oaiAdditionalIdentifiers) {
        this.oaiAdditionalIdentifiers = oaiAdditionalIdentifiers;
    }

    public String getOaiAdditionalIdentifiers() {
        return oaiAdditionalIdentifiers;
    }

    public void setLinkSearchShowDelayMilliSec(int linkSearchShowDelayMilliSec) {
        this.linkSearchShowDelayMilliSec = linkSearchShowDelayMilliSec;
    }

    public int getLinkSearchShowDelayMilliSec() {
        return linkSearchShowDelayMilliSec;
    }

    public void setLinkSearchHideDelayMilliSec(int linkSearchHideDelayMilliSec) {
        this.linkSearchHideDelayMilliSec = linkSearchHideDelayMilliSec;
    }

    public int getLinkSearchHideDelayMilliSec() {
        return linkSearchHideDelayMilliSec;
    }

    /**
     * Removes every single quote before storing, so "'title','date'" is kept as "title,date".
     */
    public void setLinkSearchExcludedFields(String linkSearchExcludedFields) {
        this.linkSearchExcludedFields = linkSearchExcludedFields.replace("'", "");
    }

    public String getLinkSearchExcludedFields() {
        return linkSearchExcludedFields;
    }

    public boolean isValidateRequestBeforeExport() {
        return validateRequestBeforeExport;
    }
    
    /**
     * Each of these single-key getters does a plain HashMap lookup and returns null when the key
     * is absent.
     */
    public String getMetaDescription(String key) {
    	return metaDescription.get(key);
    }
    public String getMetaKeywords(String key) {
    	return metaKeywords.get(key);
    }
    public String getThumbnailFacetLabel(String key) {
    	return thumbnailFacetLabel.get(key);
    }
    
    /**
     * Returns the live maps, so entries a caller puts into them are seen by the keyed getters
     * above.
     */
    public Map<String, String> getMetaDescription() {
    	return metaDescription;
    }
    public Map<String, String> getMetaKeywords() {
    	return metaKeywords;
    }
    public Map<String, String> getThumbnailFacetLabel() {
    	return thumbnailFacetLabel;
    }
    
    public void setMetaKeywords(Map<String, String> metaKeywords) {
    	this.metaKeywords = metaKeywords;
    }
    public void setMetaDescription(Map<String, String> metaDescription) {
    	this.metaDescription = metaDescription;
    }
    
    /**
     * Unlike the indexed add methods, these three put methods do no emptiness check, and a
     * repeated key replaces the old value.
     */
    public void addThumbnailFacetLabel(String key, String value) {
    	this.thumbnailFacetLabel.put(key, value);
    }
    
    public void addMetaKeywords(String key, String value) {
    	this.metaKeywords.put(key, value);
    }
    
    public void addMetaDescription(String key, String value) {
    	this.metaDescription.put(key, value);
    }
    
    public void setThumbnailFacetLabel(Map<String, String> thumbnailFacetLabel) {
    	this.thumbnailFacetLabel = thumbnailFacetLabel;
    }

    public void setValidateRequestBeforeExport(boolean validateRequestBeforeExport) {
        this.validateRequestBeforeExport = validateRequestBeforeExport;
    }

	public void setAnalyticsEnabled(boolean analyticsEnabled) {
		this.analyticsEnabled = analyticsEnabled;
	}
	
	public boolean getAnalyticsEnabled() {
		return this.analyticsEnabled;
	}

	/**
	 * validateExportSize defaults to 5 and validateExportInterval to 60; neither setter checks the
	 * range of the value it receives.
	 */
	public int getValidateExportSize() {
		return validateExportSize;
	}

	public void setValidateExportSize(int validateExportSize) {
		this.validateExportSize = validateExportSize;
	}

	public int getValidateExportInterval() {
		return validateExportInterval;
	}

	public void setValidateExportInterval(int validateExportInterval) {
		this.validateExportInterval = validateExportInterval;
	}

	public boolean isValidateExportByIP() {
		return validateExportByIP;
	}

	public void setValidateExportByIP(boolean validateExportByIP) {
		this.validateExportByIP = validateExportByIP;
	}

	public String getRecaptchaPublicKey() {
		return recaptchaPublicKey;
	}

	public void setRecaptchaPublicKey(String recaptchaPublicKey) {
		this.recaptchaPublicKey = recaptchaPublicKey;
	}

	public String getRecaptchaPrivateKey() {
		return recaptchaPrivateKey;
	}

	public void setRecaptchaPrivateKey(String recaptchaPrivateKey) {
		this.recaptchaPrivateKey = recaptchaPrivateKey;
	}

	/**
	 * Defaults to 3; any int, including zero or a negative number, is stored as given.
	 */
	public int getRecaptchaAllowedFailedAttempts() {
		return recaptchaAllowedFailedAttempts;
	}

	public void setRecaptchaAllowedFailedAttempts(int recaptchaAllowedFailedAttempts) {
		this.recaptchaAllowedFailedAttempts = recaptchaAllowedFailedAttempts;
	}

	public Vector<String> getOaiOrderedStandardName() {
		return oaiOrderedStandardName;
	}

	public void setOaiOrderedStandardName(Vector<String> oaiOrderedStandardName) {
		this.oaiOrderedStandardName = oaiOrderedStandardName;
	}

	/**
	 * Same grow-then-set pattern as the buy link adders: index 4 on a vector of size 2 calls
	 * setSize(5), leaving slots 2 and 3 null.
	 */
	public void addOaiOrderedStandardName(int index, String oaiOrderedStandardName) {
		

	        if (index >= 0 && StringUtils.isNotEmpty(oaiOrderedStandardName)) {
	            
	            if (this.oaiOrderedStandardName.size() <= index) {
	                this.oaiOrderedStandardName.setSize(index + 1);
	            }
	            this.oaiOrderedStandardName.set(index, oaiOrderedStandardName);
	        }
	}

	public Vector<String> getOaiOrderedDCField() {
		return oaiOrderedDCField;
	}

	public void setOaiOrderedDCField(Vector<String> oaiOrderedDCField) {
		this.oaiOrderedDCField = oaiOrderedDCField;
	}

	/**
	 * Same positional rule: a negative index or an empty field name is ignored, and any other
	 * index gets exactly that slot.
	 */
	public void addOaiOrderedDCField(int index, String oaiOrderedDCField) {
        if (index >= 0 && StringUtils.isNotEmpty(oaiOrderedDCField)) {

            if (this.oaiOrderedDCField.size() <= index) {
                this.oaiOrderedDCField.setSize(index + 1);
        }

        this.oaiOrderedDCField.set(index, oaiOrderedDCField);
    }
}

	public Vector<String> getOaiOrderedStandardFields() {
		return oaiOrderedStandardFields;
	}

	public void setOaiOrderedStandardFields(Vector<String> oaiOrderedStandardFields) {
		this.oaiOrderedStandardFields = oaiOrderedStandardFields;
	}

	/**
	 * Positional add with the same padding and overwrite behaviour as addOaiOrderedStandardName.
	 */
	public void addOaiOrderedStandardFields(int index, String oaiOrderedStandardFields) {
        if (index >= 0 && StringUtils.isNotEmpty(oaiOrderedStandardFields)) {

            if (this.oaiOrderedStandardFields.size() <= index) {
                this.oaiOrderedStandardFields.setSize(index + 1);
        }

        this.oaiOrderedStandardFields.set(index, oaiOrderedStandardFields);
    }	
	}

	
	/**
	 * Grows buyButtonCustomText to index + 1 when it is too short, then sets the text at that
	 * index; an empty or null text is not stored.
	 */
	public void addBuyButtonCustomText(int index, String buyButtonCustomText) {
		if (index >= 0 && StringUtils.isNotEmpty(buyButtonCustomText)) {
				        
				    if (this.buyButtonCustomText.size() <= index) {
				        this.buyButtonCustomText.setSize(index + 1);
				    }
				
				    this.buyButtonCustomText.set(index,  buyButtonCustomText);
		}
	}


	public Vector<String> getBuyButtonCustomText() {
		return buyButtonCustomText;
	}


	public void setBuyButtonCustomText(Vector<String> buyButtonCustomText) {
		this.buyButtonCustomText = buyButtonCustomText;
	}


	public Vector<String> getBuyButtonCollectionId() {
		return buyButtonCollectionId;
	}


	public void setBuyButtonCollectionId(Vector<String> buyButtonCollectionId) {
		this.buyButtonCollectionId = buyButtonCollectionId;
	}
	
	
	/**
	 * Same grow-then-set pattern; a later call with the same index overwrites the earlier
	 * collection id.
	 */
	public void addBuyButtonCollectionId(int index, String buyButtonCollectionId) {
        if (index >= 0 && StringUtils.isNotEmpty(buyButtonCollectionId)) {
            
            if (this.buyButtonCollectionId.size() <= index) {
                this.buyButtonCollectionId.setSize(index + 1);
            }

            this.buyButtonCollectionId.set(index, buyButtonCollectionId);
        }
    }


	public String getGeoreferencerBaseUrl() {
		return georeferencerBaseUrl;
	}


	public void setGeoreferencerBaseUrl(String georeferencerBaseUrl) {
		this.georeferencerBaseUrl = georeferencerBaseUrl;
	}


	public String getGeoreferencerIdField() {
		return georeferencerIdField;
	}


	public void setGeoreferencerIdField(String georeferencerIdField) {
		this.georeferencerIdField = georeferencerIdField;
	}


	/**
	 * Adds to the buyButtonBaseUrl vector using the same padding rule as the other indexed adders,
	 * although its name ends in a plural.
	 */
	public void addBuyButtonBaseUrls(int index, String buyButtonBaseUrl) {
		if (index >= 0 && StringUtils.isNotEmpty(buyButtonBaseUrl)) {
	        
		    if (this.buyButtonBaseUrl.size() <= index) {
		        this.buyButtonBaseUrl.setSize(index + 1);
		    }
		
		    this.buyButtonBaseUrl.set(index,  buyButtonBaseUrl);
		}
		
	}


	public Vector<String> getBuyButtonBaseUrl() {
		return buyButtonBaseUrl;
	}


	public void setBuyButtonBaseUrl(Vector<String> buyButtonBaseUrl) {
		this.buyButtonBaseUrl = buyButtonBaseUrl;
	}


	public String getThumbnailDisplay() {
		return thumbnailDisplay;
	}


	public void setThumbnailDisplay(String thumbnailDisplay) {
		this.thumbnailDisplay = thumbnailDisplay;
	}


	public String getHashTags() {
		return hashTags;
	}


	public void setHashTags(String hashTags) {
		this.hashTags = hashTags;
	}


	public String getTwitterHandle() {
		return twitterHandle;
	}


	public void setTwitterHandle(String twitterHandle) {
		this.twitterHandle = twitterHandle;
	}


	/**
	 * Deserializing requires this number to match the one in the stream, so changing it makes
	 * instances written earlier fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 7L;

	
}
