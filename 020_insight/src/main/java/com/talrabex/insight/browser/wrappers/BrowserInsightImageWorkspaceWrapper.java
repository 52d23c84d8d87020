package com.talrabex.insight.browser.wrappers;

/**
 * Encapsulates an image in the BrowserInsight Image workspace.  Basically a struct with methods
 * for access.
 */
public class BrowserInsightImageWorkspaceWrapper
{
	/**
	 * Field selectors are matched with equals against these digit strings. Passing an int
	 * converted any other way, such as "01", matches none of them.
	 */
	public static final String FIELD_1 = "1";
	public static final String FIELD_2 = "2";
	public static final String FIELD_3 = "3";
	public static final String FIELD_4 = "4";

	/**
	 * Every field here starts as null, unlike the search criteria wrapper, whose fields start as
	 * "".
	 */
	protected String imageID = null;
	protected String objectID = null;
	protected String[] objectInfo = null;
	protected String title = null;

	protected String activeSize = null;
	protected String imageUrl = null;

	/**
	 * Coordinates are kept as the strings given, and no number parsing or range check is done
	 * here.
	 */
	protected String locationX = null;
	protected String locationY = null;

	protected String dataField1 = null;
	protected String dataField2 = null;
	protected String dataField3 = null;
	protected String dataField4 = null;

	protected String thumbnailDataField1 = null;
	protected String thumbnailDataField2 = null;
	protected String thumbnailDataField3 = null;
	protected String thumbnailDataField4 = null;

	protected String thumbnailDataField1DisplayName = null;
    protected String thumbnailDataField2DisplayName = null;
    protected String thumbnailDataField3DisplayName = null;
    protected String thumbnailDataField4DisplayName = null;


	protected BrowserInsightCollectionConfiguration collectionConfig = null;

	/**
	 * Default constructor.
	 */
	public BrowserInsightImageWorkspaceWrapper()
	{ }


	/**
	 * Returns the image ID.
	 */
	public String getImageID()
	{
		return imageID;
	}

	/**
	 * Returns the object ID.
	 */
	public String getObjectID()
	{
		return objectID;
	}

	/**
	 * Returns the object info.  This is the sort values for this image.
	 */
	public String[] getObjectInfo()
	{
		return objectInfo;
	}

	/**
	 * Returns the title of this image.
	 */
	public String getTitle()
	{
		return title;
	}

	/**
	 * Returns the active image size.
	 */
	public String getActiveSize()
	{
		return activeSize;
	}

	/**
	 * Returns the URL used to retrieve this image.
	 */
	public String getImageUrl()
	{
		return imageUrl;
	}

	/**
	 * Returns x coordinate value of this image.
	 */
	public String getLocationX()
	{
		return locationX;
	}

	/**
	 * Returns y coordinate value of this image.
	 */
	public String getLocationY()
	{
		return locationY;
	}


	/**
	 * These methods return data fields 1-4 for this image.
	 */
	public String getDataField( String number )
	{
		// A null number throws a NullPointerException. A number outside 1-4 returns "", while a
		// valid number whose field was never set returns null.
		if( number.equals( FIELD_1 ) )
			return dataField1;
		else if( number.equals( FIELD_2 ) )
			return dataField2;
		else if( number.equals( FIELD_3 ) )
			return dataField3;
		else if( number.equals( FIELD_4 ) )
			return dataField4;
		else
			return "";
	}

	/**
	 * This uses the same selector rules as getDataField: "" for an unknown number, null for an
	 * unset field.
	 */
	public String getThumbnailDataField( String number )
	{
		if( number.equals( FIELD_1 ) )
			return thumbnailDataField1;
		else if( number.equals( FIELD_2 ) )
			return thumbnailDataField2;
		else if( number.equals( FIELD_3 ) )
			return thumbnailDataField3;
		else if( number.equals( FIELD_4 ) )
			return thumbnailDataField4;
		else
			return "";
	}

	/**
	 * This uses the same selector rules as getDataField. The display names are held apart from the
	 * thumbnail values, so both must be set.
	 */
	public String getThumbnailDisplayName( String number )
	{
		if( number.equals( FIELD_1 ) )
			return thumbnailDataField1DisplayName;
		else if( number.equals( FIELD_2 ) )
			return thumbnailDataField2DisplayName;
		else if( number.equals( FIELD_3 ) )
			return thumbnailDataField3DisplayName;
		else if( number.equals( FIELD_4 ) )
			return thumbnailDataField4DisplayName;
		else
			return "";
	}


	/**
	 * Returns the BrowserInsightCollectionConfiguration object that describes the current Trinity collection.
	 */
	public BrowserInsightCollectionConfiguration getCollectionConfiguration()
	{
		return collectionConfig;
	}

	/**
	 * Sets the image ID.
	 */
	public void setImageID( String Id )
	{
		imageID = Id;
	}

	/**
	 * Sets the object ID.
	 */
	public void setObjectID( String Id )
	{
		objectID = Id;
	}

	/**
	 * Sets the object info.
	 */
	public void setObjectInfo( String[] objInfo )
	{
		// The array is kept as passed rather than copied. Later changes to it by the caller show
		// through getObjectInfo.
		objectInfo = objInfo;
	}

	/**
	 * Sets the title of this image.
	 */
	public void setTitle( String title )
	{
		this.title = title;
	}

	/**
	 * Sets the active size of this image.
	 */
	public void setActiveSize( String activeSize )
	{
		this.activeSize = activeSize;
	}

	/**
	 * Sets the URL used to retrieve this image.
	 */
	public void setImageUrl( String imageUrl )
	{
		this.imageUrl = imageUrl;
	}
	/**
	 * Sets the location X value for this image.
	 */
	public void setLocationX( String locX )
	{
		this.locationX = locX;
	}
	/**
	 * Sets the location Y value of this image.
	 */
	public void setLocationY( String locY )
	{
		this.locationY = locY;
	}

	/**
	 * These methods correspond to each of the get methods for data fields 1-4.
	 */
	public void setDataField( String number, String value )
	{
		// A number outside 1-4 is ignored without error, and a null number throws a
		// NullPointerException.
		if( number.equals( FIELD_1 ) )
			dataField1 = value;
		else if( number.equals( FIELD_2 ) )
			dataField2 = value;
		else if( number.equals( FIELD_3 ) )
			dataField3 = value;
		else if( number.equals( FIELD_4 ) )
			dataField4 = value;
	}

	public void setThumbnailDataField( String number, String value )
	{
		if( number.equals( FIELD_1 ) )
			thumbnailDataField1 = value;
		else if( number.equals( FIELD_2 ) )
			thumbnailDataField2 = value;
		else if( number.equals( FIELD_3 ) )
			thumbnailDataField3 = value;
		else if( number.equals( FIELD_4 ) )
			thumbnailDataField4 = value;
	}

	public void setThumbnailDisplayName( String number, String value )
	{
		if( number.equals( FIELD_1 ) )
			thumbnailDataField1DisplayName = value;
		else if( number.equals( FIELD_2 ) )
			thumbnailDataField2DisplayName = value;
		else if( number.equals( FIELD_3 ) )
			thumbnailDataField3DisplayName = value;
		else if( number.equals( FIELD_4 ) )
			thumbnailDataField4DisplayName = value;
	}

	/**
	 * Sets the BrowserInsightCollectionConfiguration object of this object.
	 */
	public void setCollectionConfiguration( BrowserInsightCollectionConfiguration cc )
	{
		collectionConfig = cc;
	}

}
