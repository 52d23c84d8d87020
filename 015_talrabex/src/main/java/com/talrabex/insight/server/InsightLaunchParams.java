package com.talrabex.insight.server;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;

/**
 * Class that contains all parameters used to launch Insight from an external source.
 */

public class InsightLaunchParams extends EnhancedProperties {

	// keys used to build and parse launch URLs
	///////////////////////////////////////////////////////////////////////////////////////////////

	public static final String INITIAL_ACTIVITY = "iia";  // int
	public static final String COLLECTION_UNIQUE_ID = "cid";  // String (triplet)
	public static final String INITIAL_GROUP = "ig";  // String
	public static final String INITIAL_GW_ACTIVITY = "gwia";  // int
	public static final String INITIAL_SEARCH_PARAMS = "gwisp";  // String (delimited search params)
	public static final String OBJECT_ID = "id";  // String (objectID + objectID + objectID...)
	public static final String MEDIA_ID = "ir";  // String (imageID + imageID + imageID...)
	public static final String MEDIA_X = "iwx";
	public static final String MEDIA_Y = "iwy";
	public static final String MEDIA_RESOLUTION = "iwas";  // int
	public static final String USER_SERVER = "u";  // String (URL)


	// constants used internally to store objects in the properties map
	///////////////////////////////////////////////////////////////////////////////////////////////

	public static final String COLLECTION_KEY = "COLLECTION_KEY";  // CollectionKey instance
	public static final String INITIAL_GROUP_ATTRIBS = "INITIAL_GROUP_ATTRIBS";
	public static final String MEDIA_TO_LAUNCH = "MEDIA_TO_LAUNCH";  // List of objectKeys
	public static final String SEARCH_CRITERIA = "SEARCH_CRITERIA";  // List of FieldCriteria
	public static final String REMOTE_LAUNCH_BASEURL = "REMOTE_LAUNCH_BASEURL";
	public static final String USER_SERVER_ADDRESS = "USER_SERVER_ADDRESS";

	// constants for initial activity types
	///////////////////////////////////////////////////////////////////////////////////////////////

	public static final int OPEN_GROUP_WORKSPACE = 0;
	public static final int OPEN_MEDIA_WORKSPACE = 1;
	public static final int OPEN_BOTH = 2;

	// constants for additional group workspace activities
	///////////////////////////////////////////////////////////////////////////////////////////////

	public static final int DO_NOTHING = 0;
	public static final int SHOW_SEARCH_MENU = 1;
	public static final int CUSTOM_SEARCH = 3;

	// work values for string parsing/building
	///////////////////////////////////////////////////////////////////////////////////////////////
	
	public static final String INTER_TUPLE_DELIMS = ";,-";
	public static final String INTRA_TUPLE_DELIMS = ":";
	public static final String PIPE = "|";
	public static final String COLON = ":";

	public static final String SEARCH_CRITERIA_DELIMS = PIPE + "~";
	
	public static final String OBJECT_INDICATOR_TAG = "ImageID";

	///////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Utility method for printing error messages to the logfile. Sends a relevant marker string to 
	 * Debug.debugOut(String).
	 *
	 * @param msg The debug message to print.
	 */
	public static void debugOut(String msg) {
		
		debugOut(msg, 2);
	}

	///////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Utility method for printing error messages to the logfile. Sends a relevant marker string to 
	 * Debug.debugOut(String) and the given debug level call.
	 *
	 * @param msg The debug message to print.
	 * @param dbgLvl The debug level to route the given message to.
	 */
	public static void debugOut(String msg, int dbgLvl) {

		Debug.debugOut("InsightLaunchParams: " + msg, dbgLvl);
	}

	//
	//////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Used for testing: prints a decoded sample launch URL.
	 */
	public static void main(String[] args) {

		Debug.setDebugLevel(Debug.HIGH);

		debugOut(URLDecoder.decode("http://insight.example:8080/servlet/deploy/InsightJVA/launch?cid=1&iia=2&gwia=3&ig=Sample+Gallery&gwisp=0%7CImageID%7CImageID%7C1%7C3154%3A80450034%7C00%7CImageID%7CImageID%7C1%7C2007%3A80540022%7C00%7CImageID%7CImageID%7C1%7C1483%3A80200032%7C00%7CImageID%7CImageID%7C1%7C1753%3A80450026%7C0&id=3154+2007+1483+1753&ir=80450034+80540022+80200032+80450026&iwas=2"));
	}

	/**
	 * Builds a launch URL string using the given InsightLaunchParams and returns as a String.
	 */
	static public String generateLaunchUrl(InsightLaunchParams lp, int mediaResolution) {

		StringBuffer launchUrl = new StringBuffer();

		try {
			if (lp != null) {
				// The cast assumes any collection key set here is a TrinityCollectionInfo; another
				// CollectionKey type throws ClassCastException, which the
				// UnsupportedEncodingException catch does not handle.
				TrinityCollectionInfo cKey = (TrinityCollectionInfo)lp.getCollectionKey();
				String baseUrl = lp.getRemoteLaunchBaseUrl();

				// An explicitly set base URL wins; the collection key's own base URL is only a
				// fallback.
				if (baseUrl == null && cKey != null) {
					baseUrl = cKey.getRemoteLaunchBaseUrl();
				}

				// Without both a collection key and a non-empty base URL nothing is appended and
				// an empty string is returned.
				if (cKey != null && InsightUtilities.isNonEmpty(baseUrl)) {
					launchUrl.append(baseUrl);

					// The base URL may already carry a query string, so parameters are joined with
					// "&" when a '?' is present, with "?" otherwise, and nothing is added when it
					// already ends in '?'.
					if (launchUrl.charAt(launchUrl.length() - 1) != '?') {
						if (launchUrl.toString().indexOf('?') != -1) {
							launchUrl.append("&");
						}
						else {
							launchUrl.append("?");
						}
					}

					// add the InsightCollectionKey triplet first
					launchUrl.append(InsightLaunchParams.COLLECTION_UNIQUE_ID + "=" + 
							URLEncoder.encode(cKey.getTriplet(), "UTF-8"));

					// Both activity values are always written, even at their defaults (0 and 0),
					// so the receiver never has to assume defaults.
					launchUrl.append("&" + InsightLaunchParams.INITIAL_ACTIVITY + "=" +
							lp.getInitialActivity());
					launchUrl.append("&" + InsightLaunchParams.INITIAL_GW_ACTIVITY + "=" +
							lp.getInitialGwActivity());

					if (InsightUtilities.isNonEmpty(lp.getInitialGroup())) {
						launchUrl.append("&" + InsightLaunchParams.INITIAL_GROUP + "=" +
								URLEncoder.encode(lp.getInitialGroup(), "UTF-8"));
					}

					if (InsightUtilities.isNonEmpty(lp.getUserServerAddress())) {
						launchUrl.append("&" + InsightLaunchParams.USER_SERVER + "=" +
								URLEncoder.encode(lp.getUserServerAddress(), "UTF-8"));
					}

					// build the search params string
					//////////////////////////////////////////////////////////////////////////////

					StringBuffer searchStrBuf = new StringBuffer();

					// Each criterion contributes six pipe-terminated fields: boolean operator,
					// name, display name, type, search value, relationship. A keyword "cat" with
					// operator 1 and relationship 0 gives "1|KEYWORDS|KEYWORDS|1|cat|0|".
					if (InsightUtilities.isNonEmpty(lp.getSearchCriteria())) {
						List filCrit = lp.getSearchCriteria();

						for (int i = 0; filCrit != null && i < filCrit.size(); i++) {
							// KeywordsFieldCriterion is tested before FieldCriterion so a keyword
							// criterion takes this branch even if it is also a FieldCriterion.
							if (filCrit.get(i) instanceof KeywordsFieldCriterion) {
								KeywordsFieldCriterion critic = (KeywordsFieldCriterion)filCrit.get(i);		

								if (critic.getEquivalence() != null && 
										InsightUtilities.isNonEmpty(critic.getEquivalence().getSearchValue())) {

									// build a string like: "booleanop|KEYWORDS|KEYWORDS|1|theValue|relationship|"
									searchStrBuf.append(critic.getBooleanOperator() + PIPE + 
											"KEYWORDS" + PIPE +                     // name
											"KEYWORDS" + PIPE +                     // display name
											1 + PIPE +                              // fkPair (so 1)
											critic.getEquivalence().getSearchValue() + PIPE + // search value
											critic.getRelationship() + PIPE);                            // most likely 0, but passed anyway
								}
							}
							else if (filCrit.get(i) instanceof FieldCriterion) {
								FieldCriterion critic = (FieldCriterion)filCrit.get(i);		

								// only want literal field criteria; NOT sub or conj criteria
								if (critic.getType() == 0) {
									if (critic.getFieldMapping() != null && 
											critic.getEquivalence() != null &&
											InsightUtilities.isNonEmpty(critic.getEquivalence().getSearchValue())) {

										// build a string like: "booleanop|name|displayName|fkPair|theValue|critType|"
										searchStrBuf.append(critic.getBooleanOperator() + PIPE + 
												critic.getFieldMapping().getFieldName() + PIPE +
												critic.getFieldMapping().getDisplayName() + PIPE +
												critic.getFieldMapping().getFieldType() + PIPE +
												critic.getEquivalence().getSearchValue() + PIPE + 
												critic.getRelationship() + PIPE);
									}
								}
							}
							else if (filCrit.get(i) instanceof String) {

								// build a string like: "1|KEYWORDS|KEYWORDS|1|theValue|0|"
								searchStrBuf.append("1" + PIPE + 
										"KEYWORDS" + PIPE +       // name
										"KEYWORDS" + PIPE +       // display name
										1 + PIPE +                // type (so 1)
										(String)filCrit.get(i) + PIPE +    // search value
										"0" + PIPE);                       // most likely 0, but passed anyway
							}
						}
					}

					// For the group workspace, media are added to the same search string as
					// "ImageID" entries whose value is objectID:imageID, e.g.
					// "0|ImageID|ImageID|1|3154:80450034|0|". Entries that are not ObjectKey are
					// skipped.
					if (lp.toGroupWorkspace() && InsightUtilities.isNonEmpty(lp.getMediaToLaunch())) {
						List objKeys = lp.getMediaToLaunch();

						for (int i = 0; objKeys != null && i < objKeys.size(); i++) {
							if (objKeys.get(i) instanceof ObjectKey) {
								ObjectKey objKey = (ObjectKey)objKeys.get(i);

								// build a string like: "0|ImageID|ImageID|1|objectID:imageID|0|"
								searchStrBuf.append("0" + PIPE + 
										InsightLaunchParams.OBJECT_INDICATOR_TAG + PIPE +          // name
										InsightLaunchParams.OBJECT_INDICATOR_TAG + PIPE +          // display name
										1 + PIPE +                      // type (so 1)
										objKey.getObjectID() + COLON +  // search value
										objKey.getImageID() + PIPE + 
										"0" + PIPE);                    // most likely 0, but passed anyway
							}
						}
					}

					// The whole search string is URL-encoded once, so the pipes and colons travel
					// as %7C and %3A; the parameter is left out when no criterion or media
					// produced output.
					if (searchStrBuf.length() > 0) {
						launchUrl.append("&" + InsightLaunchParams.INITIAL_SEARCH_PARAMS + "=" +
								URLEncoder.encode(searchStrBuf.toString(), "UTF-8"));
					}

					// For the media workspace, object and image IDs go in two parallel "+"-joined
					// lists, e.g. id=3154+2007 and ir=80450034+80540022; their positions must stay
					// aligned. These values are not URL-encoded.
					if (lp.toMediaWorkspace() && InsightUtilities.isNonEmpty(lp.getMediaToLaunch())) {

						StringBuffer objIDs = new StringBuffer();
						StringBuffer objImageIDs = new StringBuffer();

						List objKeys = lp.getMediaToLaunch();
						for (int i = 0; objKeys != null && i < objKeys.size(); i++) {
							if (objKeys.get(i) instanceof ObjectKey) {
								ObjectKey objKey = (ObjectKey)objKeys.get(i);

								if (objIDs.length() > 0) {
									objIDs.append("+");
								}
								objIDs.append(objKey.getObjectID());

								if (objImageIDs.length() > 0) {
									objImageIDs.append("+");
								}
								objImageIDs.append(objKey.getImageID());
							}
						}

						launchUrl.append("&" + InsightLaunchParams.OBJECT_ID + "=" + objIDs.toString());
						launchUrl.append("&" + InsightLaunchParams.MEDIA_ID + "=" + objImageIDs.toString());

						// The resolution comes from the argument, not from the MEDIA_RESOLUTION
						// property.
						launchUrl.append("&" + InsightLaunchParams.MEDIA_RESOLUTION + "=" + mediaResolution);		
					}
				}
			}
		}
		catch (UnsupportedEncodingException uee) {
			// shouldn't ever happen
		}

		String launchUrlStr = launchUrl.toString();

		debugOut("launchUrlStr: " + launchUrlStr);

		// Returns the same text that was logged; on encoding failure whatever was built so far is
		// returned.
		return(launchUrl.toString());
	}

	/**
	 * Default constructor.
	 */
	public InsightLaunchParams() {
		
		// Passes true to EnhancedProperties; launch values are stored as string properties,
		// objects under the internal keys via put.
		super(true);
	}

	/**
	 * Gets the replacement view state. This method will match one of the following constants:
	 * OPEN_GROUP_WORKSPACE, OPEN_MEDIA_WORKSPACE or OPEN_BOTH. 
	 * 
	 * @return int matching one of three replacement view state constants
	 */
	public int getInitialActivity() {

		// Defaults to OPEN_GROUP_WORKSPACE (0) when unset.
		return(getIntegerProperty(INITIAL_ACTIVITY, OPEN_GROUP_WORKSPACE));
	}
	
	/**
	 * Gets the name of the work group to be created (or retrieved, if it already exists). Default is
	 * null.
	 * 
	 * @return String name of a work group
	 */
	public String getInitialGroup() {

		return(getProperty(INITIAL_GROUP, null));
	}

	/**
	 * Gets the initial group workspace action. This method will match one of the following 
	 * constants: DO_NOTHING, SHOW_SEARCH_MENU or CUSTOM_SEARCH. 
	 * 
	 * @return int matching one of three group workspace activity constants
	 */
	public int getInitialGwActivity() {

		return(getIntegerProperty(INITIAL_GW_ACTIVITY, DO_NOTHING));
	}

	/**
	 * Convenience method for getting the initial CollectionKey from the Map.
	 */
	public CollectionKey getCollectionKey() {

		// Returns null when the stored value is missing or not a CollectionKey, rather than
		// throwing.
		if (get(COLLECTION_KEY) instanceof CollectionKey) {
			return((CollectionKey)get(COLLECTION_KEY));
		}
		else {
			return(null);
		}
	}

	/**
	 * Convenience method for getting the list of FieldCriteria from the Map.
	 */
	public List getSearchCriteria() {

		if (get(SEARCH_CRITERIA) instanceof List) {
			return((List)get(SEARCH_CRITERIA));
		}
		else {
			return(null);
		}
	}

	/**
	 * Convenience method for getting the list of ObjectKeys from the Map.
	 */
	public List getMediaToLaunch() {

		if (get(MEDIA_TO_LAUNCH) instanceof List) {
			return((List)get(MEDIA_TO_LAUNCH));
		}
		else {
			return(null);
		}
	}

	/**
	 * Convenience method for getting the remote launch base URL from the Properties.
	 */
    public String getRemoteLaunchBaseUrl() {
		
		if (get(REMOTE_LAUNCH_BASEURL) instanceof String) {
			return((String)get(REMOTE_LAUNCH_BASEURL));
		}
		else {
			return(null);
		}
	}

	/**
	 * Convenience method for getting the user server address from the Map.
	 */
	public String getUserServerAddress() {

		if (get(USER_SERVER_ADDRESS) instanceof String) {
			return((String)get(USER_SERVER_ADDRESS));
		}
		else {
			return(null);
		}
	}

	/**
	 * Determines whether an replacement view type was passed down that indicates the initial
	 * view should be Group Workspace.  Returns true if the initial activity is OPEN_GROUP_WORKSPACE
	 * or OPEN_BOTH, returning false otherwise.
	 */
	public boolean toGroupWorkspace() {

		// Unset activity counts as the group workspace, since the default is OPEN_GROUP_WORKSPACE.
		return(getInitialActivity() == OPEN_BOTH || getInitialActivity() == OPEN_GROUP_WORKSPACE);
	}

	/**
	 * Determines whether an replacement view type was passed down that indicates the initial
	 * view should be Media Workspace. Returns true if the initial activity is OPEN_MEDIA_WORKSPACE
	 * or OPEN_BOTH, returning false otherwise.
	 */
	public boolean toMediaWorkspace() {

		return(getInitialActivity() == OPEN_BOTH || getInitialActivity() == OPEN_MEDIA_WORKSPACE);
	}

	/**
	 * Indicates that the initial activity constant is set either to SHOW_SEARCH_MENU or CUSTOM_SEARCH.
	 */
	public boolean showSearchMenu() {

		// CUSTOM_SEARCH (3) also shows the search menu; value 2 is not one of the defined
		// activities.
		return(getInitialGwActivity() == SHOW_SEARCH_MENU || getInitialGwActivity() == CUSTOM_SEARCH);
	}

	/**
	 * Method to set the replacement view to take place upon launching Insight.  The value of <i>view</i>
	 * must be one of the constants InsightLaunchParams.OPEN_GROUP_WORKSPACE,   
	 * InsightLaunchParams.OPEN_MEDIA_WORKSPACE, or InsightLaunchParams.OPEN_BOTH.
	 * 
	 * @param view one of three replacement view state constants
	 */
	public void setInitialActivity(int view) {

		// Stored as a decimal string so getIntegerProperty can parse it back.
		setProperty(INITIAL_ACTIVITY, view + "");
	}

	/**
	 * Sets the name of the work group to be created (or retrieved, if it already exists). Default is
	 * null.
	 * 
	 * @param s String containing the desired name of a work group
	 */
	public void setInitialGroup(String s) {

		setProperty(INITIAL_GROUP, s);
	}
	
	/**
	 * Sets the initial group workspace action. The value of <i>activity</i> must be one of the 
	 * following constants: DO_NOTHING, SHOW_SEARCH_MENU or CUSTOM_SEARCH. 
	 * 
	 * @param activity int matching one of three group workspace activity constants
	 */
	public void setInitialGwActivity(int activity) {

		setProperty(INITIAL_GW_ACTIVITY, activity + "");
	}

	/**
	 * Sets the CollectionKey object into the Map.
	 */
	public void setCollectionKey(CollectionKey cKey) {

		put(COLLECTION_KEY, cKey);
	}

	/**
	 * Sets the List of FieldCriteria into the Map.
	 */
	public void setSearchCriteria(List criteria) {

		put(SEARCH_CRITERIA, criteria);
	}

	/**
	 * Sets the List of ObjectKeys into the Map.
	 */
	public void setMediaToLaunch(List mediaToLaunch) {

		put(MEDIA_TO_LAUNCH, mediaToLaunch);
	}

	/**
	 * Sets the remote launch base URL into the Properties.
	 */
    public void setRemoteLaunchBaseUrl(String baseUrl) {
		
		put(REMOTE_LAUNCH_BASEURL, baseUrl);
	}

	/**
	 * Sets the user server address into the Map.
	 */
	public void setUserServerAddress(String userServer) {

		put(USER_SERVER_ADDRESS, userServer);
	}

}
