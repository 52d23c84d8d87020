package com.talrabex.insight.server.util.metadata;

/**
 *	The Iptc class identifies  the tags that are contained in this class
 *	that can be read from an image are IPTC tags.
 */
public class Iptc extends AbstractTag {

	/**
	 * Returned by getInformationType for every tag built from an Iptc line or an "Iptc." key.
	 */
	public static final String IPTC = "IPTC";
	/**
	 * The constants below are only tag name strings; nothing in this class reads or checks them
	 * against parsed tag names.
	 */
	public static final String OBJECT_TYPE = "ObjectType";
	public static final String OBJECT_ATTRIBUTE = "ObjectAttribute";
	public static final String OBJECT_NAME = "ObjectName";
	public static final String SUBJECT = "Subject";
	public static final String CATEGORY = "Category";
	public static final String KEYWORDS = "Keywords";
	public static final String LOCATION_NAME = "LocationName";
	public static final String REFERENCE_NUMBER = "ReferenceNumber";
	public static final String BYLINE = "Byline";
	public static final String BYLINE_TITLE = "BylineTitle";
	public static final String COUNTRY_NAME = "CountryName";
	public static final String HEADLINE = "Headline";
	public static final String CREDIT = "Credit";
	public static final String SOURCE = "Source";
	public static final String COPYRIGHT = "Copyright";
	public static final String CAPTION = "Caption";
	public static final String IMAGE_TYPE = "ImageType";
	public static final String IMAGE_ORIENTATION = "ImageOrientation";

	/**
	 * Constant IPTC information type.
	 */
	@Override
	public String getInformationType() {
		return IPTC;
	}
}
