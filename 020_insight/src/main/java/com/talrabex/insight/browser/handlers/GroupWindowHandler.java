/*
 * Serves the group-window command. It reads paging, search and group parameters from the request
 * or the session. On a new-group request it closes the open group, saving a modified type 1 group
 * to the user manager, and then opens a temporary group from the stored image group file. It then
 * runs a thumbnail query on a Trinity proxy configured for the collection. handleGroupWindow walks
 * the proxy's result list twice: first to collect one page of image IDs and fetch their URLs and
 * dimensions in one batch, then to build image wrappers that are delivered to
 * jsp-group-window.jsp. Open-group state carries across requests through session keys such as
 * session-open-group-info, session-search-string and session-group-modified.
 */
package com.talrabex.insight.browser.handlers;

import com.talrabex.insight.browser.core.BrowserInsightApplication;
import com.talrabex.insight.browser.core.BrowserInsightConstants;
import com.talrabex.insight.browser.core.BrowserInsightHelper;
import com.talrabex.insight.browser.core.BrowserInsightInfrastructure;
import com.talrabex.insight.browser.wrappers.BrowserInsightGroupWorkspaceWrapper;
import com.talrabex.insight.browser.wrappers.BrowserInsightImageObjectWrapper;
import com.talrabex.insight.server.Field;
import com.talrabex.insight.server.FieldCriterion;
import com.talrabex.insight.server.GroupInformation;
import com.talrabex.insight.server.ImageFile;
import com.talrabex.insight.server.ImageGroupFile;
import com.talrabex.insight.server.ImageInGroup;
import com.talrabex.insight.server.InsightUserClient;
import com.talrabex.insight.server.ObjectIndicatorFieldCriterion;
import com.talrabex.insight.server.StringCriterionValue;
import com.talrabex.insight.server.TrinityCollectionInfo;
import com.talrabex.insight.server.backend.BrowserInsightTrinityProxy;
import com.talrabex.insight.server.usergroup.UserGroupShell;
import com.techempower.ComponentLog;
import com.techempower.gemini.BasicHandler;
import com.techempower.gemini.Context;
import com.techempower.gemini.Dispatcher;
import com.techempower.gemini.GeminiApplication;

import java.awt.Dimension;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 *<p>Description: BrowserInsight Group Window Handler.  Handles the
 * group mode.</p>
 *
 */
public class GroupWindowHandler extends BasicHandler implements BrowserInsightConstants
{

    /**
     * Code under which the constructor obtains this handler's log.
     */
    public static final String COMPONENT_CODE = "hGWi";
    /**
     * The application and infrastructure are cast from the GeminiApplication given to the
     * constructor. The infrastructure supplies the server version, the user manager address and
     * the image directory used by handleGroupWindow.
     */
    public BrowserInsightApplication application;
    public ComponentLog log;
    public BrowserInsightInfrastructure inf;

    //
    // Member variables.
    //
    protected int mintServerVersion;

    //
    // Server security state. Default to insecure.
    //
    protected String mstrSecurity = "1";


    /**
     * Instantiates the handler.
     */
    public GroupWindowHandler(GeminiApplication application)
    {
        super();

        // Get our application, an instance of the BrowserInsightApplication
        // class, and the Insight Infrastructure component.
        //
        this.application = (BrowserInsightApplication)application;
        log = application.getLog(COMPONENT_CODE);

        // The cast throws ClassCastException if the application's infrastructure is not a
        // BrowserInsightInfrastructure.
        this.inf = (BrowserInsightInfrastructure)application.getInfrastructure();
        // The server version is read once here. Every request this instance handles uses the
        // cached value to choose the query calls (version 3 and above versus older) and to decide
        // whether the cursor is set before gathering items.
        mintServerVersion = inf.getServerVersion();
    }  


    /**
     * Get a short description of this Handler.
     *
     * @return a short description of this Handler.
     */
    public String getDescription()
    {
        return "BrowserInsight Group Window Handler";
    }


    /**
     * Accept requests that are handled by this handler.
     */
    public boolean acceptRequest(Dispatcher dispatcher, Context context, String command)
    {

        //
        // Switch depending on the command.
        //
        if (command.equalsIgnoreCase("group-window"))
        {
            // Only group-window, compared ignoring case, is accepted. handleRequest repeats the
            // same check before dispatching.
            log.debug("Accepting command: " + command, 0);
            return handleRequest(dispatcher, context, command);
        }

        // Return false if this handler is not going to process the request.
        //
        return (false);
    }


    /**
     * Handle requests.
     */
    public boolean handleRequest(Dispatcher dispatcher, Context context, String command)
    {

        //
        // Switch depending on the command.
        //
        if (command.equalsIgnoreCase("group-window"))
        {
            // The result of handleGroupWindow, which is the result of including the JSP, becomes
            // this handler's answer to the dispatcher.
            return(handleGroupWindow(dispatcher, context)); 
        } 

        //
        // Output an error message if the command wasn't recognized.
        //
        else
        {
            log.debug("handleRequest returned false processing [" + command + "]");
        }

        //
        // Default to returning false.
        //
        return (false);
    }

    /**
    * Handle the GROUP WINDOW.
    */
    protected boolean handleGroupWindow(Dispatcher dispatcher, Context context)
    {
        // Get the server security state from the session
        //
        mstrSecurity = (String)context.getSessionValue("session-security");

        // Declare/Initialize procedure variables
        //

        //
        // Request variables are declared here.
        //
        String collectionID = context.getRequestValue("cid");
        // These optional parameters default to the empty string, so later equals calls on them,
        // such as newgroup, do not meet null. cid, sortfields, fieldlist, grouptype, folder, ckey
        // and language are read without a default.
        String groupName = context.getRequestValue("groupname", "");
        String startValue = context.getRequestValue("start", "");
        String maxValue = context.getRequestValue("max", "");
        String query = context.getRequestValue("searchstr", "");
        String newGroup  = context.getRequestValue("newgroup", "");
        String paging = context.getRequestValue("paging", "");
        String sortFields = context.getRequestValue("sortfields");
        String fieldNamesList = context.getRequestValue("fieldlist");
        String groupTypeString = context.getRequestValue("grouptype");
        String groupShare = context.getRequestValue("folder");
        String groupCodeKey = context.getRequestValue("ckey");
        String language = context.getRequestValue("language");
        
        if (language == null)
        { // Get it from the session 
            
            // A request without a language parameter falls back to the session's value. The chosen
            // language is written back to the session at the end of the request.
            language = (String)context.getSessionValue("session-language");
        } 

        // folderid is read through getParameter and parsed with tryCatchParseInt, like the other
        // numeric parameters below.
        int groupFolderID = BrowserInsightHelper.tryCatchParseInt(context.getParameter("folderid"));

        //
        // Other variables used by the function.
        //
        BrowserInsightTrinityProxy trinity = null;
        int i;
        String fields, fieldType, fieldDisplayName, relationship;  
        boolean keywordOnlySearch = true;     

        // Get a configured Trinity proxy for this collection.
        //
        trinity = BrowserInsightHelper.getAndConfigureTrinityProxy(context, collectionID); 

        // The session map of available collections must hold an entry for cid. Without one, tci is
        // null and the getters that follow throw.
        Map theTCIMap = (Map)context.getSessionValue("session-collections-available");
        TrinityCollectionInfo tci = (TrinityCollectionInfo)theTCIMap.get(collectionID);

        int profileNum = tci.getProfileID();
        String tciCollectionID = tci.getCollectionID();
        // Integer.parseInt needs the collection's own ID to be numeric and throws
        // NumberFormatException otherwise. The parsed value is passed to every query call as the
        // session collection number.
        int sessionCollNum = Integer.parseInt(tciCollectionID);
        String institutionID = tci.getInstitutionID();
        String vcid = tci.getVCID();

        // The user collection number is used only for the getURLsAndDimensions call.
        int collNum = tci.getUserCollection(); 

        // start and max are the first and last record positions of the requested page, both
        // inclusive. For start 10 and max 19, the count given to the version 3 query is 19 - 10 +
        // 1 = 10.
        int recordWindowStartVal = BrowserInsightHelper.tryCatchParseInt(startValue);
        int recordWindowEndVal = BrowserInsightHelper.tryCatchParseInt(maxValue);
        int groupTypeID = BrowserInsightHelper.tryCatchParseInt(groupTypeString);
        // cid parsed as an int; it is passed only to beginBrowserThumbnailQuery.
        int nonZeroCollectionID = BrowserInsightHelper.tryCatchParseInt(collectionID);

        String clientIP = context.getClientIP();

        boolean pagingFlag = false;

        // On a paging request the search string and group name come from the session, so the page
        // repeats the first request's search even if this request carries other values. pagingFlag
        // is passed to the version 3 query calls.
        if ((paging != null) && (paging.equals("true")))
        {
            query = (String)context.getSessionValue("session-search-string");
            groupName = (String)context.getSessionValue("session-open-group-name");
            pagingFlag = true;
        } 
        else
        {

            // A non-paging request stores its search, group name, group type, folder ID and share
            // name. Later paging requests read the search and group name back from here.
            context.putSessionValue("session-search-string", query);
            context.putSessionValue("session-open-group-name", groupName);
            context.putSessionValue("session-open-group-type", groupTypeString);
            context.putSessionValue("session-open-folder-id", new Integer(groupFolderID));
            context.putSessionValue("session-open-share-name", groupShare);
        }

        // Both lists are split on commas, and the casts rely on the helper returning an ArrayList.
        ArrayList sortFieldNames = (ArrayList)BrowserInsightHelper.constructTokenizedCollection(sortFields, ",");
        ArrayList fieldNames = (ArrayList)BrowserInsightHelper.constructTokenizedCollection(fieldNamesList, ",");
        String [] fieldNamesArray = BrowserInsightHelper.convertAndCastToStringArray(fieldNames);

        // The sort falls back first to the first display field and then to Title. With sortfields
        // empty and fieldlist Artist,Date the sort is on Artist; with both empty it is on Title.
        if (sortFieldNames.isEmpty() && !fieldNames.isEmpty())
        {
            sortFieldNames.add(0, fieldNames.get(0));
        }
        else if (sortFieldNames.isEmpty())
        {
            sortFieldNames.add(0, "Title");  // The Title Field should always be present.
        }

        // Sort fields are set on the proxy before any query begins, so they apply to whichever
        // query call runs below.
        trinity.setSortFields(BrowserInsightHelper.convertAndCastToStringArray(sortFieldNames));

        // Only newgroup=true closes the currently open group and, for group type 1, opens a new
        // temporary group. Otherwise the group recorded in session-open-group-info, or looked up
        // by name, is used.
        if (newGroup.equals("true"))
        {
            // Close the users prior group
            //
            InsightUserClient userManager = null; 

            // Nothing is closed or saved when the proxy reports no open group.
            if (trinity.isOpen())
            {
                // Only type 1 groups are written back. The stored info list holds the
                // ImageGroupFile at index 0, the GroupInformation at index 1 and the
                // UserGroupShell at index 2, in the order it is built further down.
                if (groupTypeID == 1)
                {
                    List openGroupInfo  = (List)context.getSessionValue("session-open-group-info");
                    Boolean modified    = (Boolean)context.getSessionValue("session-group-modified");

                    if (openGroupInfo != null)
                    {
                        // A save happens only when the session flag is the Boolean.TRUE instance
                        // itself; a null flag means nothing is written.
                        if (modified == Boolean.TRUE) // Has modified group
                        {
                            // A client created here is reused below if a temporary group is then
                            // opened, and is closed there.
                            userManager = new InsightUserClient(inf.getInsightUserAddress());
                            if (userManager.isConnectionGood())
                            {
                                log.debug("Writing to image group file.");

                                // Get/Set the objects necessary to write the object
                                //
                                ImageGroupFile imgGrp = (ImageGroupFile)openGroupInfo.get(0);
                                GroupInformation gi   = (GroupInformation)openGroupInfo.get(1);
                                UserGroupShell shell  = (UserGroupShell)openGroupInfo.get(2);

                                if ( (imgGrp != null) && (gi != null) && (shell != null) )
                                {
                                    // The image list is taken from the proxy's open group, not
                                    // from the stored file, so the group's current contents
                                    // replace the file's list before saving.
                                    Vector imagesInGroup = trinity.getImagesInGroup(gi);

                                    if (imagesInGroup != null)
                                    {
                                        imgGrp.setImagesInGroup(imagesInGroup);

                                        // The save uses the shell's name, code key and delete
                                        // privilege, together with the folder ID parsed from this
                                        // request's folderid parameter.
                                        if (userManager.saveImageGroupFile(shell.getName(),
                                                shell.getCodeKey(),
                                                groupFolderID,
                                                imgGrp,
                                                shell.isDeletePriv()))
                                        {
                                            log.debug("Saved image file.");
                                        }
                                        else
                                        { 
                                            log.debug("Failed to save image file.");
                                        }
                                    }
                                    else // Problem w/Trinity or the group is zero. 
                                    { 
                                        log.debug("Problem communicating with collection database.");
                                    }
                                } 
                                else
                                {
                                    log.debug("Lost needed information to save this image group file.");
                                } 
                            }
                            else
                            {
                                log.debug("Can't save image group file.  No connection to user manager.");
                            }

                            // The modified flag is cleared whether the save succeeded, failed or
                            // could not be attempted.
                            context.putSessionValue("session-group-modified",  Boolean.FALSE);
                        } 
                    } 
                    else
                    { 
                        log.debug("Can't close ImageGroupFile, lost reference to it.");
                    } 
                }

                // The proxy's group is closed whatever the group type, once the type 1 save step
                // has run.
                trinity.closeGroup();
            }

            // The stored group info is cleared before any new group is opened. If opening fails
            // below, the group ID is later looked up by name instead.
            context.putSessionValue("session-open-group-info", null);

            // For a temp group, retrieve its image group file from the
            // user manager and open the group on the Trinity server.
            //
            if (groupTypeID == 1)
            {
                // userManager is already set here only when a modified temporary group was just
                // saved.
                if (userManager == null)
                {
                    userManager = new InsightUserClient(inf.getInsightUserAddress());
                }

                if (userManager.isConnectionGood())
                {
                    ImageGroupFile imgGrp;

                    // The file is fetched by the share name, code key, folder ID and group name
                    // from this request.
                    imgGrp = userManager.getImageGroupFile(groupShare, groupCodeKey, groupFolderID, groupName);

                    if (imgGrp == null)
                    {
                        log.debug("Received no ImageGroupFile for " + groupName);
                    } 
                    else
                    {
                        log.debug("Got ImageGroupFile for " + groupName);

                        List imagesInGroupList = imgGrp.getImagesInGroup();
                        Vector imagesInGroup = new Vector();

                        // Only images from this collection are added to the
                        // group; if any are left out, the group is shown read-only.
                        //
                        boolean shouldBeReadOnly = true;

                        // collectionKeysAgree decides for each image whether it is kept. For a
                        // file holding images from two collections, only the ones keyed to this
                        // collection are passed to the proxy.
                        for (i = 0; i < imagesInGroupList.size(); i++)
                        {
                            ImageInGroup img = (ImageInGroup)imagesInGroupList.get(i);

                            if (collectionKeysAgree(img, tciCollectionID, institutionID, vcid))
                            {
                                imagesInGroup.addElement(img);
                            }
                            else
                            {
                                shouldBeReadOnly = false;
                            }
                        }

                        // An empty filtered list is only logged; openGroup is still called with
                        // it.
                        if (imagesInGroup.size() == 0)
                        {
                            log.debug("No ImagesInGroup in mapped collection id " + tciCollectionID);
                        }

                        if (!shouldBeReadOnly)
                        {
                            context.putDelivery("delivery-read-only", Boolean.TRUE);
                        }

                        // The temporary group is created on the server from the filtered images,
                        // keyed by the collection's unique ID and VCID.
                        GroupInformation gi = trinity.openGroup(tci.getUniqueCollectionID(), imagesInGroup, tci.getVCID());

                        if (gi != null)
                        {
                            gi.setTci(tci);

                            // Store the ImageGroupFile and the group information. 
                            //
                            List imageGroupFileAndInfo = new ArrayList();
                            imageGroupFileAndInfo.add(imgGrp);
                            imageGroupFileAndInfo.add(gi);
                            
                            // Add the temp group shell for this group. 
                            //
                            UserGroupShell shell = new UserGroupShell(gi.getGroupID(), -1, groupShare, groupCodeKey, true, true, true);                  

                            // session-groups holds an Object[] whose element 1 is a map keyed by
                            // UserGroupShell. The new shell serves only as the argument to equals,
                            // and the matching instance from the session is the one stored at
                            // index 2.
                            Map sessionShells = (Map)(((Object[])context.getSessionValue("session-groups"))[1]);

                            boolean found = false;

                            Iterator iter = sessionShells.keySet().iterator();
                            while (iter.hasNext())
                            {
                                UserGroupShell tmp = (UserGroupShell)iter.next();

                                if (tmp.equals(shell))
                                {
                                    imageGroupFileAndInfo.add(tmp);
                                    found = true;
                                    break;
                                }
                            }

                            if (!found)
                            {
                                log.debug("Lost the UserGroupShell for this ImageGroupFile.");
                            }

                            // Put is up into the session so we
                            // can use the group information
                            // later. 
                            //
                            context.putSessionValue("session-open-group-info", imageGroupFileAndInfo);
                        }
                        else
                        {
                            log.debug("openGroup returned null.  Problem creating temporary group in collection database.");
                        }
                    }
                } // If we have a connection to insight user.
                else
                {
                    log.debug("Could not connect to User Manager");
                }

                // The connection is closed whether or not it was good and whether or not a group
                // was opened.
                userManager.closeConnection();

            }  // If we are opening a temp group...

        } // If this is a new group... 

        // Compose Search Query
        //
        // Compute the group id.
        //
        int usersGroupID = 0;

        // The group ID comes from the group info stored in the session, or else from the proxy by
        // collection unique ID, group name and VCID.
        List ourGroupAndInfo = (List)context.getSessionValue("session-open-group-info");

        if (ourGroupAndInfo != null)
        {
            GroupInformation gi = (GroupInformation)ourGroupAndInfo.get(1);
            usersGroupID = gi.getGroupID();
        }
        else
        {
            usersGroupID = trinity.getGroupID(tci.getUniqueCollectionID(), groupName, tci.getVCID());
        }

        int queryStatus;
        ArrayList criteria = new ArrayList();

        if ((query != null) && !(query.equals("")))
        { 
            int g = 0;

            // The search string is a flat list of '|'-separated tokens read six at a time:
            // operator code, field name, display name, field type, value and relationship code.
            // For example, 1|Title|Title|2|rose|3 gives one criterion on Title with value rose. A
            // token count that is not a multiple of six makes get run past the end and throw.
            ArrayList values = (ArrayList)BrowserInsightHelper.constructTokenizedCollection(query, "|");
            for (i = 0; i < values.size(); i+=6)
            {
                String logRel = (String)values.get(i);  // Boolean operator code
                fields = (String)values.get(i+1);
                fieldDisplayName = (String)values.get(i+2);
                fieldType = (String)values.get(i+3);
                String value = (String)values.get(i+4);
                relationship = (String)values.get(i+5); // Relationship code
                    
                // A row whose field and display name are both KEYWORDS adds its non-blank value as
                // a plain string. Any other row makes this a field search.
                if ( fields.equals("KEYWORDS") && fieldDisplayName.equals("KEYWORDS") ) 
                {
                    if ((value != null) && !(value.trim().equals("")))
                    {
                        criteria.add(value);
                    }
                }
                else // Construct the criterion and add it.
                {
                    keywordOnlySearch = false;
                    Field queryField = new Field();
                    queryField.fieldName = fields;

                    int fieldTypeInt = BrowserInsightHelper.tryCatchParseInt(fieldType);
                    queryField.fieldType = fieldTypeInt;
                    queryField.fieldDisplayName = fieldDisplayName;

                    StringCriterionValue scv = new StringCriterionValue();
                    scv.setWithDisplayValue(value);

                    // An ImageID row's value must hold an object ID and an image ID split by a
                    // colon, so 42:7 gives object ID 42 and image ID 7. A value without a colon
                    // makes substring throw. These rows carry no operator or relationship code.
                    if (fields.equals("ImageID"))
                    {
                        String id = value.substring(0, value.indexOf(":"));
                        String ImageID = value.substring(value.indexOf(":")+1, value.length());
                        
                        ObjectIndicatorFieldCriterion crit = new ObjectIndicatorFieldCriterion(); 

                        crit.setField(queryField);
                        crit.setObjectID(BrowserInsightHelper.tryCatchParseLong(id));
                        crit.setImageID(BrowserInsightHelper.tryCatchParseLong(ImageID));
                        crit.setEquivalence(scv);
                        
                        criteria.add(crit);
                    } 
                    else // Not the ImageIdentifierField.
                    {
                        FieldCriterion crit = new FieldCriterion();               
                        // Other fields take their boolean operator and relationship as integer
                        // codes from the row.
                        int logRelInt = BrowserInsightHelper.tryCatchParseInt(logRel);
                        crit.booleanOperator = logRelInt;

                        crit.setField(queryField);

                        int intRelationship = BrowserInsightHelper.tryCatchParseInt(relationship);

                        crit.relationship = intRelationship;
                        crit.setEquivalence(scv);

                        criteria.add(crit);
                    }
                }
            } // We looped over all the query criterias

            // In a mixed search, keyword strings stay in criteria beside the criterion objects,
            // and the whole list goes to the field query as Object[].
            if (!keywordOnlySearch)
            {
                // Choose the query call by server version
                //
                if (mintServerVersion >= 3)
                {
                    queryStatus = trinity.beginBrowserThumbnailQuery(false,
                            nonZeroCollectionID,
                            pagingFlag,
                            false,
                            usersGroupID,
                            fieldNamesArray,
                            BrowserInsightHelper.convertAndCastToObjectArray(criteria),
                            profileNum,
                            sessionCollNum,
                            recordWindowStartVal,
                            (recordWindowEndVal - recordWindowStartVal + 1),
                            (clientIP == null ? "" : clientIP),
                            tci);
                }
                else
                {
                    queryStatus = trinity.beginThumbnailQuery(usersGroupID,
                            fieldNamesArray,
                            BrowserInsightHelper.convertAndCastToObjectArray(criteria),
                            profileNum,
                            sessionCollNum,
                            (clientIP == null ? "" : clientIP),
                            tci);
                }
            }
            else
            {
                // A search whose rows are all keywords, even all blank ones, takes the free-text
                // form with criteria as String[]. That is the fourth argument true on version 3
                // and above, or beginFreeTextThumbnailQuery otherwise.
                if (mintServerVersion >= 3)
                {
                    queryStatus = trinity.beginBrowserThumbnailQuery(false,
                            nonZeroCollectionID,
                            pagingFlag,
                            true,
                            usersGroupID,
                            fieldNamesArray,
                            BrowserInsightHelper.convertAndCastToStringArray(criteria),
                            profileNum,
                            sessionCollNum,
                            recordWindowStartVal,
                            (recordWindowEndVal - recordWindowStartVal + 1),
                            (clientIP == null ? "" : clientIP),
                            tci);
                }
                else
                {
                    queryStatus = trinity.beginFreeTextThumbnailQuery(usersGroupID,
                            fieldNamesArray,
                            BrowserInsightHelper.convertAndCastToStringArray(criteria),
                            profileNum,
                            sessionCollNum,
                            (clientIP == null ? "" : clientIP),
                            tci);
                }
            }

            // Any status other than -1 puts a localized error script into the delivery. Processing
            // still continues with whatever the proxy holds.
            if (queryStatus != -1)
            {
                context.putDelivery("delivery-javascript-code", BrowserInsightHelper.getErrorLocaleAware("ERROR_STARTING_THUMBNAIL_QUERY", 1));
            }
        } 
        else // Empty search, but lets validate the other params.
        {
            if (mintServerVersion >= 3)
            {
                // With no search, the first argument is true only for group type 3, and criteria
                // is the empty list.
                queryStatus = trinity.beginBrowserThumbnailQuery((groupTypeID == 3),
                        nonZeroCollectionID,
                        pagingFlag,
                        false,
                        usersGroupID,
                        fieldNamesArray,
                        BrowserInsightHelper.convertAndCastToObjectArray(criteria),
                        profileNum,
                        sessionCollNum,
                        recordWindowStartVal,
                        (recordWindowEndVal - recordWindowStartVal + 1),
                        (clientIP == null ? "" : clientIP),
                        tci);
            }
            else
            {
                queryStatus = trinity.beginThumbnailQuery(usersGroupID, fieldNamesArray, profileNum, sessionCollNum, (clientIP == null ? "" : clientIP), tci);
            }

            if (queryStatus != -1)
            {
                context.putDelivery("delivery-javascript-code", BrowserInsightHelper.getErrorLocaleAware("ERROR_STARTING_THUMBNAIL_QUERY", 1));
            }
        }

        // Create the group workspace wrapper delivered to the JSP.
        //
        BrowserInsightGroupWorkspaceWrapper groupWorkspace = new BrowserInsightGroupWorkspaceWrapper();

        // Both counts are read before the item loops because the second loop lowers them for every
        // skipped multi-page or multi-view item.
        int rc = trinity.getRecordCount();

        // Get the image count of the group from Trinity.
        //
        int imageCount = trinity.getImageCountOfGroup(usersGroupID);

        // Set the Cursor.
        //
        if (mintServerVersion != 3)
        {
            // On every server version except 3 the cursor is set here. The fresh wrapper's cursor
            // chooses between rewinding to the first item and moving to the requested start. Any
            // moveTo result other than -1 delivers an error script.
            if (groupWorkspace.getCursor() == 0)
            {
                trinity.firstItem();
            } 
            else
            {
                if (trinity.moveTo(recordWindowStartVal) != -1)
                {
                    context.putDelivery("delivery-javascript-code",
                        BrowserInsightHelper.getErrorLocaleAware("ERROR_GETTING_GROUP_ITEMS", 2));
                }
            }
        } 

        // Gather the thumbnails for the requested page.
        //
        ArrayList list = new ArrayList();
        String title = null, artist = null,
               date = null, category= null, imageID = null;

        // To ensure that we're only getting the images on the 
        // selected page, we will gather the image ids. Multi-page
        // and multi-view items are skipped.
        //
        List internalImageIDList = new ArrayList();
        Object [] responseArray;


        int ii = 0; 
        // The first pass collects at most max - start + 1 IDs of single-page, single-view items
        // from the current position, e.g. 10 IDs for start 10 and max 19. Skipped items do not
        // count toward that limit.
        while (!trinity.endOfList() && (ii <= (recordWindowEndVal - recordWindowStartVal)) )
        {
            if (!trinity.isMultipage() && !trinity.isMultiview())
            {
                // Load the slot
                //
                internalImageIDList.add(trinity.getImageID());
                ii++;
                trinity.nextItem();
            }                   
            else
            {
                trinity.nextItem();
            }
        }

        // The IDs go to the server in one batch, and the response array is read with the same
        // index ii as this array.
        String [] internalImageIDs = (String [])internalImageIDList.toArray(new String[internalImageIDList.size()]);

        // For each ImageID we get back an Object[] with:
        // 0 - Display URL
        // 1 - MimeType
        // 2 - java.awt.Dimension
        // 6 - Target URL

        responseArray = trinity.getURLsAndDimensions(internalImageIDs, profileNum, collNum);

        // A missing session security value is treated as "1", the value that routes image paths
        // through image-retrieve below.
        if (mstrSecurity == null)
        {   
            // Default it to unsecure.
            //
            mstrSecurity = "1";
        }

        // Reset our ii counter to zero.
        //
        ii = 0;

        // The second pass rewinds to the first item and runs while the start position has not
        // passed max. Each item examined raises recordWindowStartVal, which ends up as the
        // workspace cursor.
        trinity.firstItem();
        while (!trinity.endOfList() && (recordWindowStartVal <= recordWindowEndVal))
        {
            // Multi-page and multi-view items are skipped and taken off the counts.
            //
            if (trinity.isMultipage() || trinity.isMultiview())
            {
                // Each skipped item uses up one slot of the window and is taken off both counts. A
                // page with two multi-view items therefore shows two fewer images and reports
                // counts lowered by 2.
                recordWindowStartVal++;
                rc--;
                imageCount--;
                trinity.nextItem();
                continue;
            }                   

            // The loop stops once every collected ID has been used, even if the window still has
            // slots left.
            if (ii >= internalImageIDs.length)
            {
                break;
            }

            imageID = internalImageIDs[ii];

            // Each entry is an Object[] laid out as listed above; index 6 is read only for
            // non-image media.
            Object responseObject[] = (Object [])responseArray[ii]; 

            BrowserInsightImageObjectWrapper currentImage = new BrowserInsightImageObjectWrapper();
        
            currentImage.setObjectID(trinity.getObjectID());

            currentImage.setImageID(imageID);

            int height = 0, width = 0;
            String fileURL; // URL or Path...

            // The MIME type at index 1 is mapped to a general format. Audio, video, QTVR and MISC
            // items show a fixed 96 by 96 placeholder from the infrastructure's image directory
            // instead of a thumbnail.
            String generalFormat = ImageFile.getGeneralFormatString((String)responseObject[1]);
            Dimension d = (Dimension)responseObject[2];

            if (generalFormat.equals("AUDIO"))
            {
                fileURL = inf.getImageDirectory() + "audio-thumbnail.gif";
                height = 96;
                width = 96;
                currentImage.setMediaType("Audio");
            }
            else if (generalFormat.equals("VIDEO"))
            {
                fileURL = inf.getImageDirectory() + "video-thumbnail.gif";
                height = 96; 
                width = 96;
                currentImage.setMediaType("Video");
            }
            else if (generalFormat.equals("QTVR"))
            {
                fileURL = inf.getImageDirectory() + "qtvr-thumbnail.gif";
                height = 96; 
                width = 96;
                currentImage.setMediaType("QTVR");
            }
            else if (generalFormat.equals("MISC"))
            {
                fileURL = inf.getImageDirectory() + "misc-thumbnail.gif";
                height = 96; 
                width = 96;
                currentImage.setMediaType("MISC");
            }
            else
            {
                // Images use the display URL at index 0 unchanged unless the security value is
                // "1".
                fileURL = (String)responseObject[0];

                if (mstrSecurity.equals("1"))
                {  
                    // Not graphically secure

                    // Encode the image file path
                    //
                    String str = fileURL;

                    // The path is passed through xorEncrypt with the context and URL-encoded as
                    // UTF-8, so '/' and other special characters survive as a parameter. It is
                    // then wrapped in an image-retrieve command URL with the collection and
                    // language.
                    fileURL = BrowserInsightHelper.xorEncrypt(str, context);

                    try
                    {
                        // encode the result to protect special characters, "/", etc.
                        //
                        fileURL = URLEncoder.encode(fileURL, "UTF-8");
                    }
                    catch (UnsupportedEncodingException uee)
                    {
                        // Keep the unencoded value.
                        //
                    }

                    // The thumbnail is requested at resolution 0.
                    //
                    fileURL = context.getServletCmdURL("image-retrieve&resolution=0&cid=" + collectionID + "&" + "image" + "=" + fileURL + "&" + "language" + "=" + language);
                }

                currentImage.setMediaType("Image");

                // A missing Dimension gives a size of 0 by 0.
                height = (d == null ? 0 : (int)d.getHeight());
                width = (d == null ? 0 : (int)d.getWidth());
            }

            String mediaType = currentImage.getMediaType();
            
            // Only the four non-image media types get a target URL, taken from index 6.
            if (mediaType.equals("Audio") || mediaType.equals("Video") || mediaType.equals("QTVR") || mediaType.equals("MISC"))
            {
                currentImage.setMediaTargetURL((String)responseObject[6]);
            } 

            currentImage.setUrl(fileURL);
            currentImage.setType((String)responseObject[1]);

            currentImage.setHeight(height);
            currentImage.setWidth(width);

            // Text columns 0 to 3 of the current item are read, in order, as title, artist, date
            // and category.
            title = trinity.getText(0);
            artist = trinity.getText(1);
            date = trinity.getText(2);
            category = trinity.getText(3);

            // Clean up title, artist, category, and date(to avoid NULL in JS error)
            //
            title = (title == null ? "" : title);
            artist = (artist == null ? "" : artist);
            date = (date == null ? "" : date);
            category = (category == null ? "" : category);

            currentImage.setTitle(title);
            currentImage.setArtist(artist);
            currentImage.setDate(date);
            currentImage.setCategory(category);
        
            // Items with image ID "0" or object ID 0 are left out of the list but still advance
            // the window and the response index.
            if ( !currentImage.getImageID().equals("0") && currentImage.getObjectID() != 0L)
            {
                // Add this image to the list of ImageInfoObjects.
                //
                list.add(currentImage);
            }
            
            recordWindowStartVal++;
            ii++;
            trinity.nextItem();
        }  // The ending of the loop.

        // The workspace gets the position after the last item examined, and the counts already
        // lowered for skipped items.
        groupWorkspace.setCursor(recordWindowStartVal);
        groupWorkspace.setRecordCount(rc);
        groupWorkspace.setImageCount(imageCount);
        groupWorkspace.setGroupID(usersGroupID);

        // Add everything to the context for consumption
        //
        context.putDelivery("delivery-search-criteria", (Object)query);
        // These deliveries, together with any read-only flag and error script set earlier,
        // accompany the include of jsp-group-window.jsp, whose result this method returns.
        context.putDelivery("delivery-group-workspace-wrapper", (Object)groupWorkspace);
        context.putDelivery("delivery-list", (Object)list);
        context.putDelivery("delivery-collection-id", (Object)collectionID);
        context.putDelivery("delivery-language", (Object)language);

        context.putSessionValue("session-language", language);
        context.putSessionValue("session-open-group-list", list);   // the page the group window shows, for its print page

        return (context.includeJSP("jsp-group-window.jsp"));

    }
 
    /**
        Compare collection-level keys 
    */
    private boolean collectionKeysAgree(ImageInGroup img, String ourCollId, String ourInstId, String ourVcid) 
    {
        // The VCID must match exactly, while the collection and institution IDs match ignoring
        // case. A null key on the image gives false, so images without all three keys are never
        // kept.
        String imgCollId = img.getCollectionID();
        String imgInstId = img.getInstitutionID();
        String imgVcid = img.getVCID();

        if ( (imgVcid != null) && (imgVcid.equals(ourVcid)) && (imgCollId != null) && (imgCollId.equalsIgnoreCase(ourCollId)) && (imgInstId != null) && (imgInstId.equalsIgnoreCase(ourInstId)) )
        {
            return( true );
        }

        return(false); 
    } 
}
