/*
 * Keeps a collection's browser settings as string key/value pairs in one Hashtable shared by all
 * methods. setAllFromProxy asks the proxy for each built-in key through the two set helpers, and
 * each helper stores the proxy value or a default. Values read back through getConfigurationValue
 * are strings, and a stored value is never null because setConfigurationValue turns null into an
 * empty string.
 */
package com.talrabex.insight.browser.wrappers;

import com.talrabex.insight.server.backend.BrowserInsightTrinityProxy;

import java.util.Hashtable;

/**
 * Encapsulates information about BrowserInsight's configuration.  This configuration corresponds to
 * the Insight collection in which the BrowserInsight methods are called.
 *
 * @see com.talrabex.insight.server.backend.BrowserInsightTrinityProxy
 */
public class BrowserInsightCollectionConfiguration
{
	// browser collection properties
	public static final String COLLECTION_NAME					= "CollectionName";

	/**
	 * These key strings serve as both the proxy lookup names and the Hashtable keys, so renaming
	 * one changes what the proxy is asked for.
	 */
	public static final String BACKGROUND_PROGRESS_ON			= "BrowserBGProgressOn";
	public static final String BACKGROUND_PROGRESS_OFF			= "BrowserBGProgressOff";
	public static final String BACKGROUND_LOADING				= "BrowserBGLoading";
	public static final String BACKGROUND_LEFT					= "BrowserBGGroupLeft";
	public static final String BACKGROUND_LEFT_NS				= "BrowserBGGroupLeftNS";
	public static final String BACKGROUND_LEFT_HTML				= "BrowserBGGroupLeftHTML";
	public static final String BACKGROUND_RIGHT					= "BrowserBGGroupRight";
	public static final String BACKGROUND_TOP					= "BrowserBGGWTop";
	public static final String BACKGROUND_BOTTOM				= "BrowserBGGWBottom";
	public static final String BACKGROUND_MENU					= "BrowserBGMenu";

	public static final String INITIAL_ACTIVITY					= "InitialActivity";
	public static final String INITIAL_GROUP_OPEN				= "InitialGroupOpen";
	public static final String DISPLAY_ARTIST_STORIES			= "DisplayArtistStories";
	public static final String DEFAULT_VIEW_RESOLUTION			= "DefaultViewResolution";
	
	public static final String DEFAULT_SORT_FIELD_1				= "DefaultSortField1";
	public static final String DEFAULT_SORT_FIELD_2				= "DefaultSortField2";
	public static final String DEFAULT_SORT_FIELD_3				= "DefaultSortField3";
	public static final String DEFAULT_SORT_FIELD_4				= "DefaultSortField4";
	public static final String THUMBNAIL_DATA_FIELD_1			= "ThumbnailDataField1";
	public static final String THUMBNAIL_DATA_FIELD_2			= "ThumbnailDataField2";
	public static final String THUMBNAIL_DATA_FIELD_3			= "ThumbnailDataField3";
	public static final String THUMBNAIL_DATA_FIELD_4			= "ThumbnailDataField4";

	/**
	 * The inset and spacing keys are the only ones that setAllFromProxy gives a non-empty default,
	 * "10", when the proxy has no value.
	 */
	public static final String TOP_INSET						= "GroupTopInset";
	public static final String LEFT_INSET						= "GroupLeftInset";
	public static final String SPACING_H						= "GroupSpacingH";
	public static final String SPACING_V						= "GroupSpacingV";

	public static final String RTL_IMAGE						= "BrowserRTLImage";
	public static final String RTL_URL							= "BrowserRTLURL";
	public static final String SECURITY							= "BrowserSecurity";
	public static final String COPYRIGHT_STATEMENT				= "CopyrightStatement";

	/** A <code>Hashtable</code> of the collection configuration. */
    protected Hashtable collectionConfig = new Hashtable();

    /**
     * Default constructor.
     */
    public BrowserInsightCollectionConfiguration()
    { }

	/**
	 * Returns the configuration value for the specified key.
	 */
	public String getConfigurationValue( String key )
	{
		// The empty string is returned only for a null key; the guard avoids Hashtable.get, which
		// throws NullPointerException on a null key.
		String configValue = "";

		if ( key != null )
			configValue = (String)collectionConfig.get( key );

		// A non-null key that was never stored yields null here, not an empty string.
		return configValue;
	}

	/**
	 * Stores the configuration value for the specified key.
	 */
	public void setConfigurationValue( String key, String value )
	{
		// Hashtable rejects null values with NullPointerException, so null is stored as an empty
		// string; a null key would still throw on put.
		if ( value == null )
			value = "";

		collectionConfig.put( key, value );
	}


	/**
	 * Fills in the built-in collection properties from the passed BrowserInsightTrinityProxy.
	 *
	 * @param proxy A BrowserInsightTrinityProxy object.
	 */
	public void setAllFromProxy( BrowserInsightTrinityProxy proxy )
	{
		set( proxy, COLLECTION_NAME );
		set( proxy, BACKGROUND_PROGRESS_ON );
		set( proxy, BACKGROUND_PROGRESS_OFF );
		set( proxy, BACKGROUND_LOADING );
		set( proxy, BACKGROUND_LEFT );
		set( proxy, BACKGROUND_LEFT_NS );
		set( proxy, BACKGROUND_LEFT_HTML );
		set( proxy, BACKGROUND_RIGHT );
		set( proxy, BACKGROUND_TOP );
		set( proxy, BACKGROUND_BOTTOM );
		set( proxy, BACKGROUND_MENU );
		set( proxy, INITIAL_ACTIVITY );
		set( proxy, INITIAL_GROUP_OPEN );
		set( proxy, DISPLAY_ARTIST_STORIES );
		
		set( proxy, DEFAULT_VIEW_RESOLUTION );
		set( proxy, DEFAULT_SORT_FIELD_1 );
		set( proxy, DEFAULT_SORT_FIELD_2 );
		set( proxy, DEFAULT_SORT_FIELD_3 );
		set( proxy, DEFAULT_SORT_FIELD_4 );
		set( proxy, THUMBNAIL_DATA_FIELD_1 );
		set( proxy, THUMBNAIL_DATA_FIELD_2 );
		set( proxy, THUMBNAIL_DATA_FIELD_3 );
		set( proxy, THUMBNAIL_DATA_FIELD_4 );

		set( proxy, TOP_INSET, "10" );
		set( proxy, LEFT_INSET, "10" );
		set( proxy, SPACING_H, "10" );
		set( proxy, SPACING_V, "10" );

		set( proxy, RTL_IMAGE );
		set( proxy, RTL_URL );
		set( proxy, SECURITY );
		set( proxy, COPYRIGHT_STATEMENT );
	}


	/**
	 * Uses an empty string as the fallback, so every key read this way is present in the table
	 * after setAllFromProxy.
	 */
	protected void set( BrowserInsightTrinityProxy proxy, String key )
	{
		set( proxy, key, "" );
	}


	/**
	 * Copies one key from the proxy into this table, using defaultValue when the proxy gives
	 * nothing usable.
	 */
	protected void set( BrowserInsightTrinityProxy proxy, String key, String defaultValue )
	{
		String value = proxy.getCollectionConfigurationValue( key );
		// Null and empty proxy values are treated alike: if the proxy returns "" for GroupTopInset
		// with default "10", then "10" is stored.
		if ( value != null && !value.equals( "" ) )
			setConfigurationValue( key, value );
		else
			setConfigurationValue( key, defaultValue );
	}
}
