/*
 * Keeps a collection's display and layout settings as string key/value pairs, keyed by the
 * constant names below. setAllFromProxy pulls each of those keys, except UNIQUE_COLLECTION_ID,
 * from a BrowserInsightTrinityProxy through the two set overloads. Those overloads store the
 * proxy's value or a fallback through setConfigurationValue. Callers then read settings back with
 * getConfigurationValue.
 */
package com.talrabex.insight.browser.wrappers;

import com.talrabex.insight.server.backend.BrowserInsightTrinityProxy;

import java.util.Hashtable;

public class BrowserInsightCollectionConfiguration
{
	/**
	 * Each constant's text is the key asked of the proxy and also the key used in the local table.
	 */
	public static final String COLLECTION_NAME = "CollectionName";
	public static final String BACKGROUND_PROGRESS_ON = "BrowserBGProgressOn";
	public static final String BACKGROUND_PROGRESS_OFF = "BrowserBGProgressOff";
	public static final String BACKGROUND_LOADING = "BrowserBGLoading";
	public static final String BACKGROUND_LEFT = "BrowserBGGroupLeft";
	public static final String BACKGROUND_LEFT_NS = "BrowserBGGroupLeftNS";
	public static final String BACKGROUND_LEFT_HTML = "BrowserBGGroupLeftHTML";
	public static final String BACKGROUND_RIGHT = "BrowserBGGroupRight";
	public static final String BACKGROUND_TOP = "BrowserBGGWTop";
	public static final String BACKGROUND_BOTTOM = "BrowserBGGWBottom";
	public static final String BACKGROUND_MENU = "BrowserBGMenu";
	public static final String INITIAL_ACTIVITY = "InitialActivity";
	public static final String INITIAL_GROUP_OPEN = "InitialGroupOpen";
	public static final String DISPLAY_ARTIST_STORIES = "DisplayArtistStories";
	public static final String DEFAULT_VIEW_RESOLUTION = "DefaultViewResolution";
	public static final String DEFAULT_SORT_FIELD_1 = "DefaultSortField1";
	public static final String DEFAULT_SORT_FIELD_2 = "DefaultSortField2";
	public static final String DEFAULT_SORT_FIELD_3 = "DefaultSortField3";
	public static final String DEFAULT_SORT_FIELD_4 = "DefaultSortField4";
	public static final String THUMBNAIL_DATA_FIELD_1 = "ThumbnailDataField1";
	public static final String THUMBNAIL_DATA_FIELD_2 = "ThumbnailDataField2";
	public static final String THUMBNAIL_DATA_FIELD_3 = "ThumbnailDataField3";
	public static final String THUMBNAIL_DATA_FIELD_4 = "ThumbnailDataField4";
	public static final String TOP_INSET = "GroupTopInset";
	public static final String LEFT_INSET = "GroupLeftInset";
	public static final String SPACING_H = "GroupSpacingH";
	public static final String SPACING_V = "GroupSpacingV";
	public static final String RTL_IMAGE = "BrowserRTLImage";
	public static final String RTL_URL = "BrowserRTLURL";
	public static final String SECURITY = "BrowserSecurity";
	public static final String COPYRIGHT_STATEMENT = "CopyrightStatement";
	public static final String UNIQUE_COLLECTION_ID = "UniqueCollectionID";

    /**
     * Maps constant key strings to String values; setConfigurationValue turns null values into
     * empty strings because a Hashtable rejects null values.
     */
    protected Hashtable collectionConfig;
    
    public BrowserInsightCollectionConfiguration()
    {
        collectionConfig = new Hashtable();
    }
    
    public String getConfigurationValue(String key)
    {
        String value = "";
        
        // Hashtable.get throws NullPointerException on a null key, so a null key skips the lookup
        // and returns the empty string.
        if(key != null)
        {
            // A key that was never stored gives null here, not the empty string.
            value = (String)collectionConfig.get(key);
        }
        
        return value;
    }
    
    public void setConfigurationValue(String key, String value)
    {
        // Storing "" instead of null keeps Hashtable.put from throwing; a null key would still
        // throw there.
        if(value == null)
        {
            value = "";
        }
        
        collectionConfig.put(key, value);
    }
    
    /**
     * The four inset and spacing keys fall back to "10" and every other key falls back to the
     * empty string, so after this call each listed key holds a non-null string.
     */
    public void setAllFromProxy(BrowserInsightTrinityProxy aProxy)
    {
        set(aProxy, COLLECTION_NAME);
        set(aProxy, BACKGROUND_PROGRESS_ON);
        set(aProxy, BACKGROUND_PROGRESS_OFF);
        set(aProxy, BACKGROUND_LOADING);
        set(aProxy, BACKGROUND_LEFT);
        set(aProxy, BACKGROUND_LEFT_NS);
        set(aProxy, BACKGROUND_LEFT_HTML);
        set(aProxy, BACKGROUND_RIGHT);
        set(aProxy, BACKGROUND_TOP);
        set(aProxy, BACKGROUND_BOTTOM);
        set(aProxy, BACKGROUND_MENU);
        set(aProxy, INITIAL_ACTIVITY);
        set(aProxy, INITIAL_GROUP_OPEN);
        set(aProxy, DISPLAY_ARTIST_STORIES);
        set(aProxy, DEFAULT_VIEW_RESOLUTION);
        set(aProxy, DEFAULT_SORT_FIELD_1);
        set(aProxy, DEFAULT_SORT_FIELD_2);
        set(aProxy, DEFAULT_SORT_FIELD_3);
        set(aProxy, DEFAULT_SORT_FIELD_4);
        set(aProxy, THUMBNAIL_DATA_FIELD_1);
        set(aProxy, THUMBNAIL_DATA_FIELD_2);
        set(aProxy, THUMBNAIL_DATA_FIELD_3);
        set(aProxy, THUMBNAIL_DATA_FIELD_4);
        set(aProxy, TOP_INSET, "10");
        set(aProxy, LEFT_INSET, "10");
        set(aProxy, SPACING_H, "10");
        set(aProxy, SPACING_V, "10");
        set(aProxy, RTL_IMAGE);
        set(aProxy, RTL_URL);
        set(aProxy, SECURITY);
        set(aProxy, COPYRIGHT_STATEMENT);
    }	

    /**
     * Convenience form whose fallback is the empty string.
     */
    protected void set(BrowserInsightTrinityProxy aProxy, String field)
    {
        set(aProxy, field, "");
    }
    
    protected void set(BrowserInsightTrinityProxy aProxy, String field, String defaultValue)
    { 
        String tmp = aProxy.getCollectionConfigurationValue(field);
        // The null test must come before equals to avoid a NullPointerException. An empty string
        // counts as missing, so a proxy returning "" for GroupTopInset stores "10".
        if(tmp != null && !tmp.equals("")) 
        { 
            setConfigurationValue(field, tmp); 
        } 
        else 
        {
            setConfigurationValue(field, defaultValue); 
        }
    }
}
