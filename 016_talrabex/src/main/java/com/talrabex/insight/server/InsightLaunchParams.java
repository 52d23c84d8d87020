/*
 * Holds launch settings as properties and builds the query string of a launch URL from them.
 * Integer settings are stored as strings under short parameter names, while the collection key,
 * search criteria list, media list, base URL and user server address are stored as objects. The
 * getters return those objects only when the stored value has the expected type. generateLaunchUrl
 * reads the getters in a fixed order: it picks a base URL and appends the collection and activity
 * parameters. It then joins the search criteria and, for group workspace launches, the media
 * entries into one pipe-delimited string, and for media workspace launches it adds '+'-joined
 * object and image ID lists. main decodes a sample launch URL and writes it to the debug output.
 */
package com.talrabex.insight.server;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;

public class InsightLaunchParams extends EnhancedProperties
{
	/**
	 * The setters for activity, group activity and group use these short names as property keys,
	 * and generateLaunchUrl uses them as the query parameter names.
	 */
	public static final String INITIAL_ACTIVITY				= "iia";
	public static final String COLLECTION_UNIQUE_ID			= "cid";
	public static final String INITIAL_GROUP				= "ig";
	public static final String INITIAL_GW_ACTIVITY			= "gwia";
	public static final String INITIAL_SEARCH_PARAMS		= "gwisp";
	public static final String OBJECT_ID					= "id";

	public static final String MEDIA_ID						= "ir";
	public static final String MEDIA_X						= "iwx";
	public static final String MEDIA_Y						= "iwy";
	public static final String MEDIA_RESOLUTION				= "iwas";
	public static final String USER_SERVER					= "u";

	/**
	 * Keys for values stored with put rather than setProperty; none of them is written to the URL
	 * under its own name.
	 */
	public static final String COLLECTION_KEY				= "COLLECTION_KEY";
	public static final String INITIAL_GROUP_ATTRIBS		= "INITIAL_GROUP_ATTRIBS";
	public static final String MEDIA_TO_LAUNCH				= "MEDIA_TO_LAUNCH";
	public static final String SEARCH_CRITERIA				= "SEARCH_CRITERIA";
	public static final String REMOTE_LAUNCH_BASEURL		= "REMOTE_LAUNCH_BASEURL";
	public static final String USER_SERVER_ADDRESS			= "USER_SERVER_ADDRESS";

	/**
	 * Values for the initial activity; OPEN_BOTH makes both toGroupWorkspace and toMediaWorkspace
	 * true.
	 */
	public static final int OPEN_GROUP_WORKSPACE			= 0;
	public static final int OPEN_MEDIA_WORKSPACE			= 1;
	public static final int OPEN_BOTH						= 2;

	/**
	 * Values for the initial group workspace activity; showSearchMenu returns true for
	 * SHOW_SEARCH_MENU and CUSTOM_SEARCH and false for any other value.
	 */
	public static final int DO_NOTHING						= 0;
	public static final int SHOW_SEARCH_MENU				= 1;
	public static final int CUSTOM_SEARCH					= 3;

	public static final String INTER_TUPLE_DELIMS			= ";,-";
	public static final String INTRA_TUPLE_DELIMS			= ":";
	/**
	 * PIPE ends every field of a search tuple, and COLON joins an object ID to its image ID inside
	 * a media tuple.
	 */
	public static final String PIPE							= "|";
	public static final String COLON						= ":";

	public static final String SEARCH_CRITERIA_DELIMS		= "|~";
	/**
	 * Used as both the field name and the display name of each media tuple written for the group
	 * workspace.
	 */
	public static final String OBJECT_INDICATOR_TAG		= "ImageID";

	public static void debugOut(String msg) { debugOut(msg, 2); }
	public static void debugOut(String msg, int level) { Debug.debugOut("InsightLaunchParams: " + msg, level); }

	public static void main(String[] args)
	{
		Debug.setDebugLevel(Debug.HIGH);

		String targetStr = "http://launch.host.example:8080/servlet/deploy/InsightJVA/launch?";
		targetStr += "cid=1&iia=2&gwia=3&";
		targetStr += "ig=Sample+Collection&";
		targetStr += "gwisp=0%7CImageID%7CImageID%7C1%7C3154%3A80450034%7C00%7CImageID%7CImageID%7C1%7C2007%3A80540022%7C00%7CImageID%7CImageID%7C1%7C1483%3A80200032%7C00%7CImageID%7CImageID%7C1%7C1753%3A80450026%7C0&";
		targetStr += "id=3154+2007+1483+1753&";
		targetStr += "ir=80450034+80540022+80200032+80450026&";
		targetStr += "iwas=2";

		// The one-argument decode uses the platform default charset, turning '+' into spaces and
		// resolving %XX escapes, so the logged string is readable.
		targetStr = URLDecoder.decode(targetStr);
		debugOut(targetStr);
	}

	/**
	 * Returns an empty string when launchParams is null, when there is no collection key, or when
	 * no non-empty base URL can be found. UTF-8 is a charset every Java platform must support, so
	 * the catch block is not expected to run.
	 */
	public static String generateLaunchUrl(InsightLaunchParams launchParams, int mediaResolution)
	{
		StringBuffer launchUrlBuf = new StringBuffer();
		TrinityCollectionInfo collectionKey;
		List launchMedia;
		List searchFieldCriterion;

		try
		{
			if (launchParams != null)
			{
				collectionKey = (TrinityCollectionInfo)launchParams.getCollectionKey();
				// A base URL set on the params takes priority; only when it is null and a
				// collection key exists does the collection's own base URL apply.
				String baseUrl = (launchParams.getRemoteLaunchBaseUrl() != null || collectionKey == null) ? launchParams.getRemoteLaunchBaseUrl() : collectionKey.getRemoteLaunchBaseUrl();

				if ((collectionKey != null) && InsightUtilities.isNonEmpty(baseUrl))
				{
					launchUrlBuf.append(baseUrl);

					if (launchUrlBuf.charAt(launchUrlBuf.length() - 1) != '?')
					{
						if (launchUrlBuf.toString().indexOf('?') != -1)
							launchUrlBuf.append('&');
						else  // no question marks yet
							launchUrlBuf.append('?');
					}

					// The collection triplet is URL-encoded, while the two activity integers are
					// appended raw and read as 0 when never set.
					launchUrlBuf.append(COLLECTION_UNIQUE_ID + "=" + URLEncoder.encode(collectionKey.getTriplet(), "UTF-8"));
					launchUrlBuf.append("&" + INITIAL_ACTIVITY + "=" + launchParams.getInitialActivity());
					launchUrlBuf.append("&" + INITIAL_GW_ACTIVITY + "=" + launchParams.getInitialGwActivity());

					if (InsightUtilities.isNonEmpty(launchParams.getInitialGroup()))
						launchUrlBuf.append("&" + INITIAL_GROUP + "=" + URLEncoder.encode(launchParams.getInitialGroup(), "UTF-8"));

					if (InsightUtilities.isNonEmpty(launchParams.getUserServerAddress()))
						launchUrlBuf.append("&" + USER_SERVER + "=" + URLEncoder.encode(launchParams.getUserServerAddress(), "UTF-8"));

					// Every tuple has six fields, each followed by PIPE, so tuples are
					// concatenated with no extra separator between them.
					StringBuffer launchParamsBuf = new StringBuffer();

					if (InsightUtilities.isNonEmpty(launchParams.getSearchCriteria()))
					{
						searchFieldCriterion = launchParams.getSearchCriteria();

						// Entries that are not one of the three handled types are skipped. A plain
						// String "cats" becomes "1|KEYWORDS|KEYWORDS|1|cats|0|".
						for (int i = 0; ((searchFieldCriterion != null) && (i < searchFieldCriterion.size())); i ++)
						{
							if (searchFieldCriterion.get(i) instanceof KeywordsFieldCriterion)
							{
								KeywordsFieldCriterion keywordCriteria = (KeywordsFieldCriterion)searchFieldCriterion.get(i);

								// A keyword criterion with no equivalence or an empty search value
								// adds nothing.
								if ((keywordCriteria.getEquivalence() != null) && (InsightUtilities.isNonEmpty(keywordCriteria.getEquivalence().getSearchValue())))
								{
									// operator|field name|display name|field type|value|relationship|
									launchParamsBuf.append(
										keywordCriteria.getBooleanOperator() + PIPE +
										"KEYWORDS" + PIPE +
										"KEYWORDS" + PIPE +
										1 + PIPE +
										keywordCriteria.getEquivalence().getSearchValue() + PIPE +
										keywordCriteria.getRelationship() + PIPE);
								}
							}
							else if (searchFieldCriterion.get(i) instanceof FieldCriterion)
							{
								FieldCriterion fieldCriteria = (FieldCriterion)searchFieldCriterion.get(i);

								// only append plain search criteria that have a field mapping and a search value
								if ((fieldCriteria.getType() == 0) &&
										(fieldCriteria.getFieldMapping() != null) && (fieldCriteria.getEquivalence() != null) &&
										(InsightUtilities.isNonEmpty(fieldCriteria.getEquivalence().getSearchValue())))
								{
									launchParamsBuf.append(
										fieldCriteria.getBooleanOperator() + PIPE +
										fieldCriteria.getFieldMapping().getFieldName() + PIPE +
										fieldCriteria.getFieldMapping().getDisplayName() + PIPE +
										fieldCriteria.getFieldMapping().getFieldType() + PIPE +
										fieldCriteria.getEquivalence().getSearchValue() + PIPE +
										fieldCriteria.getRelationship() + PIPE);
								}
							}
							else if (searchFieldCriterion.get(i) instanceof String)
							{
								// plain strings are treated as keyword searches
								launchParamsBuf.append(
									"1" + PIPE +
									"KEYWORDS" + PIPE +
									"KEYWORDS" + PIPE +
									1 + PIPE +
									(String)searchFieldCriterion.get(i) + PIPE +
									0 + PIPE);
							}
						}
					}

					// Each ObjectKey in the media list becomes a tuple; object 12 with image 34
					// gives "0|ImageID|ImageID|1|12:34|0|". Entries of other types are skipped.
					if (launchParams.toGroupWorkspace() && InsightUtilities.isNonEmpty(launchParams.getMediaToLaunch()))
					{
						launchMedia = launchParams.getMediaToLaunch();

						for (int i = 0; ((launchMedia != null) && (i < launchMedia.size())); i ++)
						{
							if (launchMedia.get(i) instanceof ObjectKey)
							{
								ObjectKey objKey = (ObjectKey)launchMedia.get(i);
								launchParamsBuf.append(
									"0" + PIPE + OBJECT_INDICATOR_TAG + PIPE + OBJECT_INDICATOR_TAG + PIPE + 1 + PIPE +
									objKey.getObjectID() + COLON + objKey.getImageID() + PIPE +
									0 + PIPE);
							}
						}
					}

					// The parameter is written only when at least one tuple was built. The whole
					// string is URL-encoded, so its pipes and colons travel as escapes.
					if (launchParamsBuf.length() > 0)
						launchUrlBuf.append("&" + INITIAL_SEARCH_PARAMS + "=" + URLEncoder.encode(launchParamsBuf.toString(), "UTF-8"));

					// With OPEN_BOTH this block runs in addition to the group tuples above. Keys
					// (12,34) and (56,78) with resolution 2 add "&id=12+56&ir=34+78&iwas=2". The
					// IDs are not URL-encoded, and id and ir are still written, empty, when the
					// list holds no ObjectKey.
					if (launchParams.toMediaWorkspace() && InsightUtilities.isNonEmpty(launchParams.getMediaToLaunch()))
					{
						StringBuffer objIDs = new StringBuffer();
						StringBuffer imageIDs = new StringBuffer();
						launchMedia = launchParams.getMediaToLaunch();

						for (int i = 0; ((launchMedia != null) && (i < launchMedia.size())); i ++)
						{
							if (launchMedia.get(i) instanceof ObjectKey)
							{
								ObjectKey objKey = (ObjectKey)launchMedia.get(i);

								if (objIDs.length() > 0) objIDs.append('+');
								objIDs.append(objKey.getObjectID());

								if (imageIDs.length() > 0) imageIDs.append('+');
								imageIDs.append(objKey.getImageID());
							}
						}

						launchUrlBuf.append("&" + OBJECT_ID + "=" + objIDs.toString());
						launchUrlBuf.append("&" + MEDIA_ID + "=" + imageIDs.toString());

						launchUrlBuf.append("&" + MEDIA_RESOLUTION + "=" + mediaResolution);
					}
				}
			}
		}
		catch (UnsupportedEncodingException e) {}

		String launchUrlStr = launchUrlBuf.toString();
		debugOut("launchUrlStr: " + launchUrlStr);

		return launchUrlBuf.toString();
	}

	public InsightLaunchParams()
		{ super(true); }

	/**
	 * If the value was never set, this defaults to OPEN_GROUP_WORKSPACE, so an unset params object
	 * opens only the group workspace.
	 */
	public int getInitialActivity()
		{ return(getIntegerProperty(INITIAL_ACTIVITY, OPEN_GROUP_WORKSPACE)); }

	public String getInitialGroup()
		{ return(getProperty(INITIAL_GROUP, null)); }

	public int getInitialGwActivity()
		{ return(getIntegerProperty(INITIAL_GW_ACTIVITY, DO_NOTHING)); }

	/**
	 * This getter and the ones below it return null both when nothing is stored and when the
	 * stored value has another type, so a mistyped put reads back as absent.
	 */
	public CollectionKey getCollectionKey()
	{
		if (get(COLLECTION_KEY) instanceof CollectionKey)
			return((CollectionKey)get(COLLECTION_KEY));
		else
			return(null);
	}

	public List getSearchCriteria()
	{
		if (get(SEARCH_CRITERIA) instanceof List)
			return((List)get(SEARCH_CRITERIA));
		else
			return(null);
	}

	public List getMediaToLaunch()
	{
		if (get(MEDIA_TO_LAUNCH) instanceof List)
			return((List)get(MEDIA_TO_LAUNCH));
		else
			return(null);
	}

	public String getRemoteLaunchBaseUrl()
	{
		if (get(REMOTE_LAUNCH_BASEURL) instanceof String)
			return((String)get(REMOTE_LAUNCH_BASEURL));
		else
			return(null);
	}

	public String getUserServerAddress()
	{
		if (get(USER_SERVER_ADDRESS) instanceof String)
			return((String)get(USER_SERVER_ADDRESS));
		else
			return(null);
	}

	/**
	 * Both tests call getInitialActivity, so each reflects the current property value rather than
	 * a cached one.
	 */
	public boolean toGroupWorkspace()
		{ return((getInitialActivity() == OPEN_BOTH) || (getInitialActivity() == OPEN_GROUP_WORKSPACE)); }

	public boolean toMediaWorkspace()
		{ return((getInitialActivity() == OPEN_BOTH) || (getInitialActivity() == OPEN_MEDIA_WORKSPACE)); }

	public boolean showSearchMenu()
		{ return((getInitialGwActivity() == SHOW_SEARCH_MENU) || (getInitialGwActivity() == CUSTOM_SEARCH)); }

	/**
	 * Stores the int as its decimal string so that getIntegerProperty can parse it back.
	 */
	public void setInitialActivity(int initialActivity)
		{ setProperty(INITIAL_ACTIVITY, initialActivity + ""); }

	public void setInitialGroup(String groupName)
		{ setProperty(INITIAL_GROUP, groupName); }

	public void setInitialGwActivity(int initialGwActivity)
		{ setProperty(INITIAL_GW_ACTIVITY, initialGwActivity + ""); }

	/**
	 * The object setters use put, bypassing the string-only setProperty, and the typed getters
	 * read the values back.
	 */
	public void setCollectionKey(CollectionKey collectionKey)
		{ put(COLLECTION_KEY, collectionKey); }

	public void setSearchCriteria(List fieldCriterion)
		{ put(SEARCH_CRITERIA, fieldCriterion); }

	public void setMediaToLaunch(List mediaToLaunch)
		{ put(MEDIA_TO_LAUNCH, mediaToLaunch); }

	public void setRemoteLaunchBaseUrl(String remoteBaseUrlStr)
		{ put(REMOTE_LAUNCH_BASEURL, remoteBaseUrlStr); }

	public void setUserServerAddress(String userServerAddress)
		{ put(USER_SERVER_ADDRESS, userServerAddress); }
}
