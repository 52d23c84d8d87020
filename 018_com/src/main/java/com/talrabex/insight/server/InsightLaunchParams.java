/*
 * Holds the settings for an Insight launch in a property map and turns them into a launch URL.
 * Simple values such as the activity codes and the group are stored as string properties under
 * short keys that double as URL parameter names. Objects such as the collection key, criteria and
 * media lists, base URL and user server address go in through put under long uppercase keys.
 * generateLaunchUrl reads everything back through the getters and appends cid, iia, gwia, optional
 * ig and u, a pipe-delimited gwisp string, and, for the media workspace, id/ir/iwas.
 */
package com.talrabex.insight.server;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;

/**
 * Class which encapsulates all of the parameters that can be sent to Insight at launch time.
 * These parameters do not necessarily have to come from a URL.
 */
public class InsightLaunchParams extends EnhancedProperties
{
    /**
     * Debug out with a default debug level of 2
     */
    static public void debugOut(String message)
    {
        debugOut(message, Debug.MEDIUM);
    }

    /**
     * Debug out
     */
    static public void debugOut(String message, int level)
    {
        Debug.debugOut("InsightLaunchParams: " + message, level);
    }

	static public void main(String args[])
	{
        Debug.setDebugLevel(Debug.HIGH);

		String launchParams = "http://insight.example:8080/servlet/deploy/InsightJVA/launch?" +
		         "cid=1&iia=2&gwia=3&ig=Example+Gallery&gwisp=0%7CImageID%7CImageID%7C1%7C3154%3A80450034%7C00%7C" +
		         "ImageID%7CImageID%7C1%7C2007%3A80540022%7C00%7CImageID%7CImageID%7C1%7C1483%3A80200032%7C00%7CImage" +
		         "ID%7CImageID%7C1%7C1753%3A80450026%7C0&id=3154+2007+1483+1753&ir=80450034+80540022+80200032+80450026&iwas=2";
		
		// Decoding turns %7C into '|' and '+' into spaces, so the logged sample shows the gwisp
		// tuples in the same pipe-delimited form that generateLaunchUrl builds before encoding.
		launchParams = URLDecoder.decode(launchParams);
		debugOut(launchParams);
	}	
    
    /**
     * Returns an empty string when launchParams is null, when the collection key is not a
     * TrinityCollectionInfo, or when no usable base URL exists. An UnsupportedEncodingException is
     * swallowed, and whatever was already appended is returned.
     */
    static public String generateLaunchUrl(InsightLaunchParams launchParams, int mediaResolution){
        StringBuffer launchUrl = new StringBuffer();

        if (launchParams != null) {
            try {
				// A CollectionKey of another type is treated as absent, giving an empty result.
				CollectionKey collectionKey = launchParams.getCollectionKey();
				TrinityCollectionInfo tci = (collectionKey instanceof TrinityCollectionInfo) ? (TrinityCollectionInfo) collectionKey : null;
				
				// The base URL set on the params wins, and the collection's URL is used only when
				// that value is null. A stored empty string blocks the fallback and then fails the
				// isNonEmpty test, giving an empty result.
				String baseUrl = launchParams.getRemoteLaunchBaseUrl();
                if(baseUrl == null && tci != null){
                    baseUrl = tci.getRemoteLaunchBaseUrl();
                }
                
                if ((tci != null) && InsightUtilities.isNonEmpty(baseUrl)) {
                    launchUrl.append(baseUrl);
                    if(launchUrl.charAt(launchUrl.length() - 1) != '?'){
                        if(launchUrl.toString().indexOf('?') != -1)
                            launchUrl.append("&");
                        else
                            launchUrl.append("?");
                    }
                    launchUrl.append("cid=" + URLEncoder.encode(tci.getTriplet(), "UTF-8"));
                    // iia and gwia are always written as plain integers, 0 when the property is
                    // unset.
                    launchUrl.append("&iia=" + launchParams.getInitialActivity());
                    launchUrl.append("&gwia=" + launchParams.getInitialGwActivity());
                    if(InsightUtilities.isNonEmpty(launchParams.getInitialGroup()))
                        launchUrl.append("&ig=" + URLEncoder.encode(launchParams.getInitialGroup(), "UTF-8"));
                    if(InsightUtilities.isNonEmpty(launchParams.getUserServerAddress()))
                        launchUrl.append("&u=" + URLEncoder.encode(launchParams.getUserServerAddress(), "UTF-8"));

                    // Each kept criterion adds six pipe-terminated fields: boolean operator, field
                    // name, display name, field type, search value and relationship. The
                    // KeywordsFieldCriterion test comes first, so an object matching both types
                    // gets the KEYWORDS layout. Criteria with an empty search value, a non-basic
                    // type or no field mapping are dropped silently. Other object types are also
                    // dropped silently.
                    StringBuffer searchCriteriaStr = new StringBuffer();
                    if(InsightUtilities.isNonEmpty(launchParams.getSearchCriteria())){
                        List criteria = launchParams.getSearchCriteria();
                        for(int i = 0; (criteria != null) && (i < criteria.size()); i++){
                            if (criteria.get(i) instanceof KeywordsFieldCriterion)
                            {                     
                                KeywordsFieldCriterion keyFc = (KeywordsFieldCriterion)criteria.get(i);
                                if ((keyFc.getEquivalence() != null && (InsightUtilities.isNonEmpty(keyFc.getEquivalence().getSearchValue()))))
                                {
                                    String dataType = "KEYWORDS";
                                    searchCriteriaStr.append(keyFc.getBooleanOperator() + "|" + dataType  + "|" + dataType + "|1|" + keyFc.getEquivalence().getSearchValue() + "|" + keyFc.getRelationship() + "|");
                                }
                            }
                            else if(criteria.get(i) instanceof FieldCriterion){
                                FieldCriterion fc = (FieldCriterion)criteria.get(i);
                                if((fc.getType() == FieldCriterion.BASIC_FC)
                                        && (fc.getFieldMapping() != null) && (fc.getEquivalence() != null)
                                        && (InsightUtilities.isNonEmpty(fc.getEquivalence().getSearchValue()))){
                                    searchCriteriaStr.append(fc.getBooleanOperator() + "|" + fc.getFieldMapping().getFieldName() + "|" + fc.getFieldMapping().getDisplayName()
                                            + "|" + fc.getFieldMapping().getFieldType() + "|" + fc.getEquivalence().getSearchValue()
                                            + "|" + fc.getRelationship() + "|");
                                }
                            }
                            else if(criteria.get(i) instanceof String){
    							// Plain strings are treated as keyword searches
                                searchCriteriaStr.append("1|KEYWORDS|KEYWORDS|1|" + (String)criteria.get(i) + "|" + 0 + "|");
                            }
                        }
                    }
                    
                    // Media for the group workspace shares the criteria buffer, so gwisp carries
                    // both. An ObjectKey with object 3154 and image 80450034 becomes
                    // "0|ImageID|ImageID|1|3154:80450034|0|". Entries that are not ObjectKey are
                    // skipped.
                    if (launchParams.toGroupWorkspace() && InsightUtilities.isNonEmpty(launchParams.getMediaToLaunch()))
                    {
                        List mediaToLaunch = launchParams.getMediaToLaunch();
                        for(int i = 0; (mediaToLaunch != null) && (i < mediaToLaunch.size()); i++){
                            if(mediaToLaunch.get(i) instanceof ObjectKey){
                                ObjectKey objKey = (ObjectKey)mediaToLaunch.get(i);
                                searchCriteriaStr.append("0|" + InsightLaunchParams.OBJECT_INDICATOR_TAG + "|" + InsightLaunchParams.OBJECT_INDICATOR_TAG + "|1|" + objKey.getObjectID()
                                    + ":" + objKey.getImageID() + "|" + 0 + "|");
                            }
                        }
                    }
                    // gwisp is left out when nothing was collected. The whole string is encoded
                    // once, so every '|' travels as %7C.
                    if(searchCriteriaStr.length() > 0){
                        launchUrl.append("&gwisp=" + URLEncoder.encode(searchCriteriaStr.toString(), "UTF-8"));
                    }
                    
                    // id and ir are '+'-joined in list order, so position n in both names the same
                    // key. Keys (3154,80450034) and (2007,80540022) give
                    // id=3154+2007&ir=80450034+80540022. These lists are not URL-encoded, so the
                    // '+' decodes as a space on the receiving side, as in main's sample. When
                    // initial activity is OPEN_BOTH, the media appears both here and in gwisp. If
                    // the list holds no ObjectKey, id= and ir= are still appended empty.
                    if (launchParams.toMediaWorkspace() && InsightUtilities.isNonEmpty(launchParams.getMediaToLaunch())){
                        StringBuffer objectIDBuffer = new StringBuffer();
                        StringBuffer mediaIDBuffer = new StringBuffer();
                        List mediaToLaunch = launchParams.getMediaToLaunch();
                        for(int i = 0; (mediaToLaunch != null) && (i < mediaToLaunch.size()); i++){
                            if(mediaToLaunch.get(i) instanceof ObjectKey){
                                ObjectKey objKey = (ObjectKey)mediaToLaunch.get(i);
                                if(objectIDBuffer.length() > 0)
                                    objectIDBuffer.append("+");
                                objectIDBuffer.append(objKey.getObjectID());
                                if(mediaIDBuffer.length() > 0)
                                    mediaIDBuffer.append("+");
                                mediaIDBuffer.append(objKey.getImageID());
                            }
                        }
                        launchUrl.append("&id=" + objectIDBuffer.toString());
                        launchUrl.append("&ir=" + mediaIDBuffer.toString());
                        launchUrl.append("&iwas=" + mediaResolution);
                    }
                }
            } catch (UnsupportedEncodingException exc) {
            }            
        }
		String launchUrlStr = launchUrl.toString();
		debugOut("launchUrlStr: " + launchUrlStr);
        return(launchUrl.toString());
    }

	/**
	 * These short keys serve both as property names for the simple values and as the parameter
	 * names written into the URL.
	 */
	static public final String INITIAL_ACTIVITY 	= "iia";
	static public final String COLLECTION_UNIQUE_ID = "cid";
	static public final String INITIAL_GROUP 		= "ig";
	static public final String INITIAL_GW_ACTIVITY 	= "gwia";
	static public final String INITIAL_SEARCH_PARAMS = "gwisp";

	static public final String OBJECT_ID 			= "id";
    static public final String MEDIA_ID             = "ir";
	static public final String MEDIA_X				= "iwx";
	static public final String MEDIA_Y 				= "iwy";
    static public final String MEDIA_RESOLUTION     = "iwas";

    static public final String USER_SERVER          = "u";

    /**
     * These keys hold objects stored with put. generateLaunchUrl reads them through the getters
     * and never writes the keys themselves into the URL.
     */
    static public final String COLLECTION_KEY		= "COLLECTION_KEY";
	static public final String INITIAL_GROUP_ATTRIBS = "INITIAL_GROUP_ATTRIBS";
	static public final String MEDIA_TO_LAUNCH 		= "MEDIA_TO_LAUNCH";
	static public final String SEARCH_CRITERIA 		= "SEARCH_CRITERIA";
    static public final String REMOTE_LAUNCH_BASEURL = "REMOTE_LAUNCH_BASEURL";
    static public final String USER_SERVER_ADDRESS  = "USER_SERVER_ADDRESS";

	//Legal values for initial activity
	static public final int OPEN_GROUP_WORKSPACE 	= 0;
	static public final int OPEN_MEDIA_WORKSPACE 	= 1;
	/**
	 * With OPEN_BOTH, toGroupWorkspace and toMediaWorkspace both return true.
	 */
	static public final int OPEN_BOTH 				= 2;

	//Legal values for initial group workspace activity
	static public final int DO_NOTHING 				= 0;
	static public final int SHOW_SEARCH_MENU		= 1;
	/**
	 * showSearchMenu treats both SHOW_SEARCH_MENU and CUSTOM_SEARCH as showing the menu.
	 */
	static public final int CUSTOM_SEARCH 			= 3;

    static public final String INTER_TUPLE_DELIMS = ";,-";
    static public final String INTRA_TUPLE_DELIMS = ":";
    /**
     * The pipe matches the field separator that generateLaunchUrl writes literally into gwisp
     * tuples.
     */
    static public final String PIPE               = "|";
    static public final String COLON              = ":";
    static public final String SEARCH_CRITERIA_DELIMS = PIPE + "~";
	static public final String OBJECT_INDICATOR_TAG = "ImageID";

	public InsightLaunchParams()
	{
		super(true);
	}

	public int getInitialActivity()
	{
		// With the default of 0, an unset activity reads as OPEN_GROUP_WORKSPACE, so
		// toGroupWorkspace is true.
		return(getIntegerProperty(INITIAL_ACTIVITY, 0));
	}

	public String getInitialGroup()
	{
		return(getProperty(INITIAL_GROUP, null));
	}

	public int getInitialGwActivity()
	{
		// Unset reads as DO_NOTHING, so showSearchMenu returns false.
		return(getIntegerProperty(INITIAL_GW_ACTIVITY, 0));
	}

	public CollectionKey getCollectionKey()
	{
		// When the stored object has another type, this and the other object getters return null
		// rather than failing on a cast.
		if (get(COLLECTION_KEY) instanceof CollectionKey)
		{
			return((CollectionKey) get(COLLECTION_KEY));
		}
		
		return(null);
	}

	public List getSearchCriteria()
	{
		if (get(SEARCH_CRITERIA) instanceof List)
		{
			return((List) get(SEARCH_CRITERIA));
		}
		
		return(null);
	}

	public List getMediaToLaunch()
	{
		if (get(MEDIA_TO_LAUNCH) instanceof List)
		{
			return((List) get(MEDIA_TO_LAUNCH));
		}
		
		return(null);
	}

    public String getRemoteLaunchBaseUrl(){
        if(get(REMOTE_LAUNCH_BASEURL) instanceof String){
            return((String)get(REMOTE_LAUNCH_BASEURL));
        }
        return null;
    }

    public String getUserServerAddress(){
        if(get(USER_SERVER_ADDRESS) instanceof String){
            return((String)get(USER_SERVER_ADDRESS));
        }
        return null;
    }

    public boolean toGroupWorkspace(){
        // Calls getInitialActivity twice. Any value outside the three defined codes makes both
        // this and toMediaWorkspace false, which drops all media from the URL.
        return(getInitialActivity() == OPEN_BOTH || getInitialActivity() == OPEN_GROUP_WORKSPACE);
    }

    public boolean toMediaWorkspace(){
        return(getInitialActivity() == OPEN_BOTH || getInitialActivity() == OPEN_MEDIA_WORKSPACE);
    }

    public boolean showSearchMenu(){
        return(getInitialGwActivity() == SHOW_SEARCH_MENU || getInitialGwActivity() == CUSTOM_SEARCH);
    }

    public void setInitialActivity(int initActivity){
        // Integers are stored as decimal strings so getIntegerProperty can read them back through
        // the same key.
        setProperty(INITIAL_ACTIVITY, initActivity + "");
    }

    public void setInitialGroup(String group){
        // The group is URL-encoded only when the URL is built, so it is stored raw here.
        setProperty(INITIAL_GROUP, group);
    }

    public void setInitialGwActivity(int gwia){
        setProperty(INITIAL_GW_ACTIVITY, gwia + "");
    }

    public void setCollectionKey(CollectionKey key){
        // Only a TrinityCollectionInfo key lets generateLaunchUrl produce output; other
        // CollectionKey types give an empty URL.
        put(COLLECTION_KEY, key);
    }

    public void setSearchCriteria(List criteria){
        // The list may mix String, KeywordsFieldCriterion and FieldCriterion entries. Each kind is
        // formatted separately when gwisp is built.
        put(SEARCH_CRITERIA, criteria);
    }

    public void setMediaToLaunch(List media){
        // Only ObjectKey entries in this list reach the URL. Their order sets the order of the
        // gwisp tuples and the id/ir lists.
        put(MEDIA_TO_LAUNCH, media);
    }

    public void setRemoteLaunchBaseUrl(String baseUrl){
        // Setting null lets the collection's base URL be used instead. Setting an empty string
        // suppresses the URL entirely.
        put(REMOTE_LAUNCH_BASEURL, baseUrl);
    }

    public void setUserServerAddress(String userServerAddress)
	{
        // When present and non-empty, this is written as the encoded u parameter.
        put(USER_SERVER_ADDRESS, userServerAddress);
    }
}
