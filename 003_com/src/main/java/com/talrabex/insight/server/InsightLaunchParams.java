package com.talrabex.insight.server;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;

/**
 *  This class is used to pass launch parameters between Insight compoents.
 *  Parameters are saved as named properties and can be obtained and saved
 *  using the property methods.
 *  <br><br>
 *  Since its intended use is to use the proper parameter values for launching
 *  Trinity, it also has 2 special parameter variables, getMediaToLaunch and
 *  getSearchCriteria.  setMediaToLaunch and setSearchCriteria needed to be used
 *  to set the media to launch or the search criteria to launch. 
 */

public class InsightLaunchParams
extends EnhancedProperties
{
    /**
     * Displays a message to the console with the name of the calling class
     * prepended to it.
     */
    public static void debugOut(String message)
    {
        debugOut(message, 2);
    }


    /**
     * Displays a message to the console with the name of the calling class
     * prepended to it.
     */
    public static void debugOut(String message, int debugLevel)
    {
        Debug.debugOut("InsightLaunchParams: " + message, debugLevel);
    }


    /**
     *  Method for testing this class.
     */
    public static void main(String args[])
    {
        Debug.setDebugLevel(Debug.HIGH);

        debugOut(URLDecoder.decode("http://launch-server.example:8080/servlet/deploy/InsightJVA/launch?cid=1&iia=2&gwia=3&ig=Sample+Collection&gwisp=0%7CImageID%7CImageID%7C1%7C3154%3A80450034%7C00%7CImageID%7CImageID%7C1%7C2007%3A80540022%7C00%7CImageID%7CImageID%7C1%7C1483%3A80200032%7C00%7CImageID%7CImageID%7C1%7C1753%3A80450026%7C0&id=3154+2007+1483+1753&ir=80450034+80540022+80200032+80450026&iwas=2"));
    }


    /**
     * Generates the url for loading/running Insight.  The url contains all
     * the parameters (Insight launch parameters) needed by Insight in order
     * to start up or connect to the server properly.
     *
     * @param launchParams     the parameters needed by Insight to load or
     *        connect to the server.
     * @param mediaResolution  the resolution of the media to load into Insight
     *        at startup.
     */
    public static String generateLaunchUrl(InsightLaunchParams launchParams, int mediaResolution)
    {
        // An empty string is returned when launchParams is null or when no collection info and
        // base URL are available.
        StringBuffer launchUrl = new StringBuffer();

        if (launchParams != null)
        {
            try
            {
                // The collection key must be a TrinityCollectionInfo or null. Any other
                // CollectionKey throws ClassCastException here.
                TrinityCollectionInfo tci = (TrinityCollectionInfo)launchParams.getCollectionKey();

                // get the launch url base
                String baseUrl = launchParams.getRemoteLaunchBaseUrl();

                // if there was none included, use the one stored in the collection info
                if (baseUrl == null && tci != null)
                {
                    baseUrl = tci.getRemoteLaunchBaseUrl();
                }

                // if there is none, we're sunk
                if (tci != null && InsightUtilities.isNonEmpty(baseUrl))
                {
                    launchUrl.append(baseUrl);

                    // make sure the parameters are joined to the base url with the proper separator
                    if ((launchUrl.charAt(launchUrl.length() - 1)) != '?')
                    {
                        if (launchUrl.toString().indexOf('?') != -1)
                        {
                            launchUrl.append("&");
                        }
                        else
                        {
                            launchUrl.append("?");
                        }
                    }

                    // If an encoding exception occurs, the catch below returns whatever was
                    // appended before it, so the URL may be partial.
                    launchUrl.append("cid=" + URLEncoder.encode(tci.getTriplet(), "UTF-8"));
                    launchUrl.append("&iia=" + launchParams.getInitialActivity());
                    launchUrl.append("&gwia=" + launchParams.getInitialGwActivity());

                    if (InsightUtilities.isNonEmpty(launchParams.getInitialGroup()))
                    {
                        launchUrl.append("&ig=" + URLEncoder.encode(launchParams.getInitialGroup(), "UTF-8"));
                    }

                    if (InsightUtilities.isNonEmpty(launchParams.getUserServerAddress()))
                    {
                        launchUrl.append("&u=" + URLEncoder.encode(launchParams.getUserServerAddress(), "UTF-8"));
                    }

                    // put the search criteria in
                    StringBuffer searchCriteriaStr = new StringBuffer();

                    if (InsightUtilities.isNonEmpty(launchParams.getSearchCriteria()))
                    {
                        List criteria = launchParams.getSearchCriteria();
                        FieldCriterion fc;
                        KeywordsFieldCriterion keyFc;

                        for (int i = 0; criteria != null && i < criteria.size(); i++)
                        {
                            if (criteria.get(i) instanceof KeywordsFieldCriterion)
                            {
                                keyFc = (KeywordsFieldCriterion)criteria.get(i);

                                if (keyFc.getEquivalence() != null &&
                                        InsightUtilities.isNonEmpty(keyFc.getEquivalence().getSearchValue()))
                                {
                                    // Each criterion is one tuple: operator|field|display
                                    // name|type|value|relationship|, with a trailing pipe. A
                                    // keyword criterion uses KEYWORDS as both names and type 1.
                                    searchCriteriaStr.append(keyFc.getBooleanOperator() + "|"
                                        + "KEYWORDS" + "|"
                                        + "KEYWORDS" + "|"
                                        + 1 + "|"
                                        + keyFc.getEquivalence().getSearchValue() + "|"
                                        + keyFc.getRelationship() + "|");
                                }
                            }
                            // if it's a FieldCriterion, put it directly into the search string
                            else if (criteria.get(i) instanceof FieldCriterion)
                            {
                                fc = (FieldCriterion)criteria.get(i);

                                // only if it's a regular field
                                if (fc.getType() == 0 &&
                                        fc.getFieldMapping() != null &&
                                        fc.getEquivalence() != null &&
                                        InsightUtilities.isNonEmpty(fc.getEquivalence().getSearchValue()))
                                {
                                    searchCriteriaStr.append(fc.getBooleanOperator() + "|"
                                        + fc.getFieldMapping().getFieldName() + "|"
                                        + fc.getFieldMapping().getDisplayName() + "|"
                                        + fc.getFieldMapping().getFieldType() + "|"
                                        + fc.getEquivalence().getSearchValue() + "|"
                                        + fc.getRelationship() + "|");
                                }
                            }
                            // if it's a String, assume keywords
                            else if (criteria.get(i) instanceof String)
                            {
                                // A bare String becomes a keyword criterion with operator 1 and
                                // relationship 0.
                                searchCriteriaStr.append("1|KEYWORDS|KEYWORDS|1|"
                                    + (String)criteria.get(i)
                                    + "|" + 0 + "|");
                            }
                        }
                    }

                    // for the group workspace, add the media to the search criteria
                    if (launchParams.toGroupWorkspace() && InsightUtilities.isNonEmpty(launchParams.getMediaToLaunch()))
                    {
                        ObjectKey objKey;
                        List mediaToLaunch = launchParams.getMediaToLaunch();

                        for (int i = 0; mediaToLaunch != null && i < mediaToLaunch.size(); i++)
                        {
                            if (mediaToLaunch.get(i) instanceof ObjectKey)
                            {
                                objKey = (ObjectKey)mediaToLaunch.get(i);
                                // For the group workspace, each media item becomes an ImageID
                                // criterion whose value is objectID:imageID.
                                searchCriteriaStr.append("0|ImageID|ImageID|1|"
                                    + objKey.getObjectID() + ":" + objKey.getImageID() + "|"
                                    + 0 + "|");
                            }
                        }
                    }

                    // put in the search criteria
                    if (searchCriteriaStr.length() > 0)
                    {
                        // The whole tuple string is URL-encoded once, so its pipes and colons
                        // survive as a single gwisp value.
                        launchUrl.append("&gwisp=" + URLEncoder.encode(searchCriteriaStr.toString(), "UTF-8"));
                    }

                    // for the media workspace, add the media as media params
                    if (launchParams.toMediaWorkspace() && InsightUtilities.isNonEmpty(launchParams.getMediaToLaunch()))
                    {
                        StringBuffer objectIDBuffer = new StringBuffer();
                        StringBuffer mediaIDBuffer = new StringBuffer();
                        ObjectKey objKey;
                        List mediaToLaunch = launchParams.getMediaToLaunch();

                        for (int i = 0; mediaToLaunch != null && i < mediaToLaunch.size(); i++)
                        {
                            if (mediaToLaunch.get(i) instanceof ObjectKey)
                            {
                                objKey = (ObjectKey)mediaToLaunch.get(i);

                                if (objectIDBuffer.length() > 0)
                                {
                                    objectIDBuffer.append("+");
                                }

                                objectIDBuffer.append(objKey.getObjectID());

                                if (mediaIDBuffer.length() > 0)
                                {
                                    mediaIDBuffer.append("+");
                                }

                                mediaIDBuffer.append(objKey.getImageID());
                            }
                        }

                        // The ID lists are joined with '+' and are not URL-encoded, so '+' reads
                        // as a space once decoded. They are written even when no list entry is an
                        // ObjectKey.
                        launchUrl.append("&" + InsightLaunchParams.OBJECT_ID + "=" + objectIDBuffer.toString());
                        launchUrl.append("&" + InsightLaunchParams.MEDIA_ID + "=" + mediaIDBuffer.toString());
                        launchUrl.append("&" + InsightLaunchParams.MEDIA_RESOLUTION + "=" + mediaResolution);
                    }
                }
            }
            catch (UnsupportedEncodingException exc) {}
        }

        String launchUrlStr = launchUrl.toString();
        debugOut("launchUrlStr: " + launchUrlStr);

        return launchUrl.toString();
    }


    // launch parameter names
    public static final String INITIAL_ACTIVITY = "iia";
    public static final String COLLECTION_UNIQUE_ID = "cid";
    public static final String INITIAL_GROUP = "ig";
    public static final String INITIAL_GW_ACTIVITY = "gwia";
    public static final String INITIAL_SEARCH_PARAMS = "gwisp";
    public static final String OBJECT_ID = "id";
    public static final String MEDIA_ID = "ir";
    public static final String MEDIA_X = "iwx";
    public static final String MEDIA_Y = "iwy";
    public static final String MEDIA_RESOLUTION = "iwas";
    public static final String USER_SERVER = "u";

    // the launch parameter names for special types of parameters
    public static final String COLLECTION_KEY = "COLLECTION_KEY";
    public static final String INITIAL_GROUP_ATTRIBS = "INITIAL_GROUP_ATTRIBS";
    public static final String MEDIA_TO_LAUNCH = "MEDIA_TO_LAUNCH";
    public static final String SEARCH_CRITERIA = "SEARCH_CRITERIA";
    public static final String REMOTE_LAUNCH_BASEURL = "REMOTE_LAUNCH_BASEURL";
    public static final String USER_SERVER_ADDRESS = "USER_SERVER_ADDRESS";

    // These are used to tell the startup server which mode to launch up into
    public static final int OPEN_GROUP_WORKSPACE = 0;
    public static final int OPEN_MEDIA_WORKSPACE = 1;
    public static final int OPEN_BOTH = 2;

    // Used to tell the startup activity what to do when it's finished loading
    // media.
    public static final int DO_NOTHING = 0;
    public static final int SHOW_SEARCH_MENU = 1;
    /**
     * showSearchMenu treats CUSTOM_SEARCH as also showing the menu.
     */
    public static final int CUSTOM_SEARCH = 3; // this action includes SHOW_SEARCH_MENU

    // The types of delimiters used to separate fields/rows/etc. in the search criteria string
    public static final String INTER_TUPLE_DELIMS = ";,-";
    public static final String INTRA_TUPLE_DELIMS = ":";
    public static final String PIPE = "|";
    public static final String COLON = ":";

    // The delimiters separating the search criteria tuples
    public static final String SEARCH_CRITERIA_DELIMS = PIPE + "~";

    public static final String OBJECT_INDICATOR_TAG = "ImageID";


    public InsightLaunchParams()
    {
        super(true);
    }


    public int getInitialActivity()
    {
        // A missing activity defaults to the group workspace.
        return getIntegerProperty(INITIAL_ACTIVITY, OPEN_GROUP_WORKSPACE);
    }


    public String getInitialGroup()
    {
        return getProperty(INITIAL_GROUP, null);
    }


    public int getInitialGwActivity()
    {
        return getIntegerProperty(INITIAL_GW_ACTIVITY, DO_NOTHING);
    }


    public CollectionKey getCollectionKey()
    {
        if (get(COLLECTION_KEY) instanceof CollectionKey)
        {
            return (CollectionKey)get(COLLECTION_KEY);
        }

        return null;
    }


    /**
     *  Returns the search criteria List stored by setSearchCriteria.
     *
     *  @return  the search criteria as a List of criterion
     */
    public java.util.List getSearchCriteria()
    {
        if (get(SEARCH_CRITERIA) instanceof java.util.List)
        {
            return (java.util.List)get(SEARCH_CRITERIA);
        }

        return null;
    }


    /**
     *  Returns a list of ObjectKey objects which represent the media to be
     *  launched upon startup.
     * 
     *  @return  the media to be launched upon startup as a List ObjectKeys.
     */
    public java.util.List getMediaToLaunch()
    {
        if (get(MEDIA_TO_LAUNCH) instanceof java.util.List)
        {
            return (java.util.List)get(MEDIA_TO_LAUNCH);
        }

        return null;
    }


    /**
     *  Returns the Url string for launching insight that was saved with this
     *  launch params.
     *
     *  @return  the url used for launching insight that was loaded up with
     *           these launch params.
     */
    public String getRemoteLaunchBaseUrl()
    {
        if (get(REMOTE_LAUNCH_BASEURL) instanceof String)
        {
            return (String)get(REMOTE_LAUNCH_BASEURL);
        }

        return null;
    }


    /**
     *  Returns the user server's address saved with this launch params.
     *
     *  @return  the user server adddress saved with this launch params.
     */
    public String getUserServerAddress()
    {
        if (get(USER_SERVER_ADDRESS) instanceof String)
        {
            return (String)get(USER_SERVER_ADDRESS);
        }

        return null;
    }


    public boolean toGroupWorkspace()
    {
        // OPEN_BOTH makes both toGroupWorkspace and toMediaWorkspace true, so both media sections
        // are written to the URL.
        return (getInitialActivity() == InsightLaunchParams.OPEN_BOTH ||
                getInitialActivity() == InsightLaunchParams.OPEN_GROUP_WORKSPACE);
    }


    public boolean toMediaWorkspace()
    {
        return (getInitialActivity() == InsightLaunchParams.OPEN_BOTH ||
                getInitialActivity() == InsightLaunchParams.OPEN_MEDIA_WORKSPACE);
    }


    public boolean showSearchMenu()
    {
        return (getInitialGwActivity() == InsightLaunchParams.SHOW_SEARCH_MENU ||
                getInitialGwActivity() == InsightLaunchParams.CUSTOM_SEARCH);
    }


    public void setInitialActivity(int initActivity)
    {
        // Integers are stored as strings so getIntegerProperty can read them back.
        setProperty(INITIAL_ACTIVITY, initActivity+"");
    }


    public void setInitialGroup(String group)
    {
        setProperty(INITIAL_GROUP, group);
    }


    public void setInitialGwActivity(int gwia)
    {
        setProperty(INITIAL_GW_ACTIVITY, gwia+"");
    }


    public void setCollectionKey(CollectionKey key)
    {
        // Object-valued entries use put rather than setProperty, and the getters return null when
        // a stored value has the wrong type.
        put(COLLECTION_KEY, key);
    }


    public void setSearchCriteria(java.util.List criteria)
    {
        put(SEARCH_CRITERIA, criteria);
    }


    public void setMediaToLaunch(java.util.List media)
    {
        put(MEDIA_TO_LAUNCH, media);
    }


    public void setRemoteLaunchBaseUrl(String baseUrl)
    {
        put(REMOTE_LAUNCH_BASEURL, baseUrl);
    }


    public void setUserServerAddress(String userServerAddress)
    {
        put(USER_SERVER_ADDRESS, userServerAddress);
    }
}
