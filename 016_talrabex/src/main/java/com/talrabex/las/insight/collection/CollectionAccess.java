package com.talrabex.las.insight.collection;

import com.talrabex.insight.client.ConnectionMonitor;
import com.talrabex.insight.client.GroupSessionUnavailableException;
import com.talrabex.insight.client.InvalidTransmissionException;
import com.talrabex.insight.client.collectionmanagement.CollectionBuildingManager;
import com.talrabex.insight.client.security.DefaultCallbackHandler;
import com.talrabex.insight.client.security.LASInsightUserManager;
import com.talrabex.insight.client.security.LDAPAuthorizationHandler;
import com.talrabex.insight.inscribe.InsightMede;
import com.talrabex.insight.inscribe.MedeEnabledException;
import com.talrabex.insight.inscribe.MedeException;
import com.talrabex.insight.inscribe.MedeResources;
import com.talrabex.insight.server.InsightSmartClient;
import com.talrabex.insight.server.InsightUser;
import com.talrabex.insight.server.InsightUserClient;
import com.talrabex.insight.server.InsightVersion;
import com.talrabex.insight.server.TrinityCollectionInfo;
import com.talrabex.insight.server.VirtualCollectionInfo;
import com.talrabex.insight.server.collectionmanagement.CollectionBuildingIOException;
import com.talrabex.insight.server.collectionmanagement.CollectionBuildingObject;
import com.talrabex.insight.server.inscribe.MedePrivileges;
import com.talrabex.insight.server.inscribe.MedeSmartClient;
import com.talrabex.insight.server.security.InsightSecuritySettings;
import com.talrabex.insight.server.usergroup.CollectionUserGroupKey;
import com.talrabex.insight.server.usergroup.UserGroupShell;
import com.talrabex.las.LASException;
import com.talrabex.las.insight.entity.EntityAccess;
import com.talrabex.las.insight.entity.LASEntityManager;
import com.talrabex.las.util.ExceptionUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class is designed to handle multiple Trinity collections requested for a single request.
 *
 */
public class CollectionAccess implements Serializable
{
    /**
     * serialVersionUID
     */
    public static final long serialVersionUID = 805;
    
    protected final Log logger = LogFactory.getLog(getClass());
    
    /**
     * Insight user authenticated by the LASInsightUserManager.
     */
    protected InsightUser insightUser = null;
    
    /**
     * Insight user manager id.
     */
    protected String insightUsername = null;
    
    /**
     * Password of the Insight user.
     */
    protected String insightPassword = null;
  
    /**
     * User server address.
     */
    protected String userServerAddress = null;
    
    /**
     * True if the login was successful.
     */
    protected boolean loginSuccessful = false;
    
    /**
     * The connection monitor used to monitor licensing connections for collections.
     */
    protected ConnectionMonitor connectionMonitor = null;
    
    /**
     * True if user group sessions were started.
     */
    protected boolean userGroupSessionsStarted = false;
    
    /**
     * User group shells.
     */
    protected UserGroupShell[] userGroupShells;
    
    /**
     * The user group shells as a vector.
     */
    protected Vector userGroupShellsVector;
    
    /**
     * True if previous session ended.
     */
    protected boolean isPreviousSessionEnded = false;

    /**
     * The MEDE privileges of the user.
     */
    protected MedePrivileges privileges = null;
    
    /**
     * An instance of MEDE TrinityCollectionInfo
     */
    protected TrinityCollectionInfo MEDE_COLLECTION = null;
    
    /**
     * The user collections.
     */
    protected Vector userCollections = null;
    
    /**
     * The array of all Trinity collections selected by the user.
     */
    protected Vector selectedCollections = null;
    
    /**
     * The map of user collections as key value pairs.
     */
    protected HashMap userCollecttionMap = null;
    
    /**
     * The LASInsightUserManager handles user authentication.
     */
    protected LASInsightUserManager um = null;
    
    /**
     * True if all of the user collections were selected.
     */
    protected boolean isAllUserCollectionsSelected = false;
    
    /**
     * Number of login attempts.
     */
    protected int numberofLoginRetry = 1;
    
    /**
     * The MEDE collection short description.
     */
    protected String shortDescription = null;

    /**
     * The MEDE collection long description URL.
     */
    protected String longDescriptionURL = null;
    
    /**
     * The default image URL for video data.
     */
    protected String urlForVideoDefaultImage = null;
    
    /**
     * The default image URL for audio data.
     */
    protected String urlForAudioDefaultImage = null;
    
    /**
     * The default image URL for misc data.
     */
    protected String urlForMiscDefaultImage = null;
    
    /**
     * The default image URL. Don't use if urlForVideoDefaultImage, urlForAudioDefaultImage, urlForMiscDefaultImage are set.
     */
    protected String urlForDefaultImage = null;
    
	/**
	 * Number of attempts made by createEntityManagerInstance; zero or less makes it rethrow a null
	 * exception.
	 */
	protected int numberOfRetry = 10;

    /**
     * Simple initialization.
     */
    public CollectionAccess()
    {
        // Starts empty so that creating an entity manager without a selection raises the
        // no-collection error.
        this.selectedCollections = new Vector();
    }
    
    /**
     * Logs in to the user server and authenticates the user.
     * @param address
     * @param username
     * @param password
     * @throws LASException
     */
    public void loginUserManager(String address, String username, String password) throws LASException
    {
        setUserServerAddress(address);
        setInsightUsername(username);
        setInsightPassword(password);
        authenticateUser();
    }
    
    /**
     * Authenticates a user with the user server.
     * @throws LASException
     */
    public void authenticateUser() throws LASException
    {
        int loginTimes = 0;
        InsightUserClient iuc = null;
        try
        {
            // Retries only while no collections are found or the connection is bad;
            // numberofLoginRetry defaults to 1, so one attempt is made.
            while(!this.loginSuccessful && loginTimes < this.numberofLoginRetry)
            {
                loginTimes ++;
                // A new client is made on each pass, but finally closes only the last one.
                iuc = new InsightUserClient(this.userServerAddress);
                if(!iuc.isConnectionGood())
                {
                    this.loginSuccessful = false;
                    continue;
                }
                InsightSecuritySettings securtyProps = iuc.getInsightSecuritySettings();
        
                um = LASInsightUserManager.createInstance(this.userServerAddress, securtyProps);
                this.userCollections = (Vector)um.getMedeCollections(new DefaultCallbackHandler(insightUsername, insightPassword));
                Iterator it = this.userCollections.iterator();
                while (it.hasNext())
                {
                    TrinityCollectionInfo tci = (TrinityCollectionInfo) it.next();
                    // Only user-server collections are kept; if none remain, the login counts as
                    // failed.
                    if(!tci.isUserServerCollectionType())
                    {
                        it.remove();
                    }
                }
                createUserCollectionMap();
                logger.debug("Received " + userCollections.size() + " available collections.");
        
                // An account with no usable collections is treated as a failed login.
                loginSuccessful = (userCollections.size() > 0);
                logger.debug("isLoginSuccessful " + loginSuccessful);
            }
        }
        catch (Exception e)
        {
            // Any error in the loop, including a null collection list, ends in the same login
            // error with no retry.
            ExceptionUtil.throwLASException("error.insight-user-login");
        }
        finally
        {
            if (iuc != null)
            {
                iuc.closeConnection();
            }
        }
        
        if (loginSuccessful)
        {
            try
            {
                this.insightUser = um.getInsightUser(new DefaultCallbackHandler(insightUsername, insightPassword));
            }
            catch (Exception e)
            {
                ExceptionUtil.throwLASException("error.insight-user-login");
            }
            
            // Reached with loginSuccessful true; a null user turns it back to false without
            // throwing.
            loginSuccessful = (this.insightUser != null);
        }
        else
        {
            // Thrown when every attempt got a bad connection or no collections.
            ExceptionUtil.throwLASException("error.insight-user-login");
        }
    }

    /**
     * Creates an event entity manager.
     * @return The event entity manager.
     * @throws Exception
     */
    public LASEntityManager createEntityManager() throws Exception
    {
        LASEntityManager lasEntityManager = null;
        synchronized(lock) {
        	lasEntityManager = createEntityManagerInstance();
        }
    	return lasEntityManager;
    }
    
    protected LASEntityManager createEntityManagerInstance() throws Exception
    {
        LASEntityManager lasEntityManager = null;
		boolean serverValid = false;
		// Retried until the server answers validly; the last exception is rethrown.
		Exception e = null;
        // Each pass rebuilds the selection, reopens connections and restarts sessions; a value of
        // zero or less skips the loop, so serverValid stays false and e stays null.
        for (int i = 0; !serverValid && i < numberOfRetry; i++) {
        	// Selecting all copies userCollections, so that reordering the selection leaves the
        	// indices in userCollecttionMap valid.
        	if ( isAllUserCollectionsSelected )
            {
                selectedCollections = new Vector(userCollections);
            }
            else if ( selectedCollections.size() == 0 )
            {
            	// Throws out of the loop at once; an empty selection is never retried.
            	ExceptionUtil.throwLASException("error.no-collection-selected");
            }
            
            MedeSmartClient msc = openConnections();
            try
            {   	
            	if(! msc.isMedeEnabled() )
            	{
            		logger.debug("createEntityManager(): msc is not mede-enabled.");
            	}
            	// Sessions must exist before collection info is downloaded and privileges are
            	// read, since this step also fills each collection's userGroupShells.
            	startUserGroupSessions();
                downloadCollectionInfo(msc);
                this.privileges = getMedePrivileges(msc);
                lasEntityManager = createEntityManager(msc);
                serverValid = true;
            }
            catch (MedeEnabledException meexc)
            {
            	String name = "SERVER UNKNOWN";
            	if(this.selectedCollections != null && this.selectedCollections.size() > 0)
            	{
            		name = ((TrinityCollectionInfo)this.selectedCollections.get(0)).getCollectionName();
            	}
				e = meexc;
            }
            catch (MedeException mexc)
            {
                // A MEDE failure ends every started session, so the next pass starts them all
                // again from scratch.
                endAllUserGroupSessions();
				e = mexc; 
            }
            catch (GroupSessionUnavailableException gsuexc)
            {
                // The message built here is discarded; only the exception is kept for the final
                // rethrow.
                createGroupSessionUnavailableMessage(gsuexc.getFailedSessions());
				e = gsuexc;
            }
			// A broken session is ended so that the next attempt reopens it.
            catch (InvalidTransmissionException ite) {
	            	e = ite;
                    endAllUserGroupSessions();            	
	        }
            catch (Exception exc)
            {
            	e = exc;
            }
            finally
            {
                if(msc != null)
                {
                    msc.closeConnections();
                }
            }
			
			if (!serverValid) {
				System.out.println("DEBUG: message e = " + ((e != null)? e.getMessage() : "") + ", MEDE connection: will try again"); 
        	}
        	
		}
        // After the loop e holds the exception from the last failed attempt; earlier failures are
        // only printed. If numberOfRetry is zero or less, e is null here.
        if (!serverValid) {
        	throw e;
        }
        // Ends the user group sessions of all collections except the selected ones.
        endUserGroupSessionsExclude(this.selectedCollections);
        // Index 0 is the collection added most recently, because addSelectedCollection always
        // inserts at the front.
        this.MEDE_COLLECTION = (TrinityCollectionInfo)selectedCollections.get(0);
        //get the commit privileges.
        if(InsightVersion.compareVersions(new InsightVersion(5, 10, 0), MEDE_COLLECTION.getServerVersion(), 8))
        {
        	MedeSmartClient msc = new MedeSmartClient(this.MEDE_COLLECTION);
        	
        	if(msc.areConnectionsGood())
        	{
        		msc.getCommitApprovalLevels(privileges);
        		populateDescriptionData(msc);
        	}
        	msc.closeConnections();
        }

        logger.debug("selectedCollections size = " + selectedCollections.size());
        return lasEntityManager;
    }
    
    /**
     * Builds an error message with a list of the sessions that failed.
     * 
     * @param failedSessions - the vector of sessions.
     * @return The error message string.
     */
    public static String createGroupSessionUnavailableMessage(Vector failedSessions)
    {
        // Expects at least one entry; with an empty vector the text still ends in the singular
        // "has" clause.
        String message = "Collection" + InsightMede.pluralize(failedSessions.size()) + " :";
        
        for (int i = 0; i < failedSessions.size(); i++) 
        {
            TrinityCollectionInfo tci = (TrinityCollectionInfo) failedSessions.elementAt(i);
            message += "\n - ";
            message += tci.getCollectionName();
        }
        
        message += "\n";
        
        // Two or more sessions take the plural verb, one takes the singular.
        if (failedSessions.size() > 1)
        {
            message += "have no available user connections for this license.";
        } 
        else 
        {
            message += "has no available user connections for this license.";
        }
        
        return message;
        
    }
    
    /**
     * End user group sessions protecting the exceptions list.
     * @param protectedCollections - the collections whose sessions are kept.
     */
    protected void endUserGroupSessionsExclude(Vector protectedCollections)
    {
    	// Does nothing until sessions have been started and a monitor exists; collections are
    	// flattened so virtual collections protect their members.
    	if (this.connectionMonitor != null && userGroupSessionsStarted)
    	{
    		Vector flatList = VirtualCollectionInfo.flattenCollectionList(protectedCollections);
    		connectionMonitor.endGroupSessionsExclude(flatList);
    	}
    }
    
    /**
     * If user group sessions were started, ends all user group sessions.
     */
    protected void endAllUserGroupSessions()
    {
        if (this.connectionMonitor != null && userGroupSessionsStarted)
        {
            this.connectionMonitor.endAllGroupSessions();
			// Cleared so that startUserGroupSessions starts sessions for every selected collection
			// instead of only the new ones.
			userGroupSessionsStarted = false;
        }
    }
    
    /**
     * Retrieves the MedePrivileges for the selected collection.
     * @param msc - the MEDE connection to the collection.
     * @return A MedePrivileges object.
     * @throws MedeException
     */
    protected MedePrivileges getMedePrivileges(MedeSmartClient msc) throws MedeException
    {
        MedePrivileges privileges = msc.getMedePrivileges(this.insightUser);

        // A null result is turned into a MedeException so the retry loop ends the sessions and
        // tries again.
        if (privileges == null) 
        {
            throw new MedeException(MedeResources.MEDE_PRIVILEGES_NOT_FOUND);
        } 

        return privileges;
        
    }
    
    /**
     * After verifying that data was sent from MEDE successfully, creates new a LASEntityManager and returns it.
     * @param msc - the user selected MedeSmartClient.
     * @return - A new LASEntityManager or null.
     * @throws MedeException
     */
    public LASEntityManager createEntityManager(MedeSmartClient msc) throws MedeException
    {
        LASEntityManager lasEntityManager = null;
        // Returns null when the connection is down; the caller still sets serverValid, so a null
        // manager can be returned.
        if (msc != null && msc.areConnectionsGood())
        {   
            List entityTypes = msc.getEntityTypes();
            List entityTypeRelationships = msc.getEntityTypeRelationships();
            List fields = msc.getFieldList();
            
            if (entityTypes == null || entityTypes.size() == 0)
            {
                throw new MedeException(MedeResources.MEDE_ENTITY_TYPES_NOT_FOUND);
            }
    
            // An empty relationship list is accepted, unlike empty entity types or fields.
            if (entityTypeRelationships == null)
            {
                throw new MedeException(MedeResources.MEDE_ENTITY_TYPE_RELATIONSHIPS_NOT_FOUND);
            }
            
            if (fields == null || fields.size() == 0)
            {
                throw new MedeException(MedeResources.MEDE_FIELDS_NOT_FOUND);
            }

            // Built against the front of the selection, the same collection later stored as
            // MEDE_COLLECTION.
            lasEntityManager = new LASEntityManager(entityTypes, entityTypeRelationships, fields, this.privileges, (TrinityCollectionInfo)this.selectedCollections.get(0));  
        }
        
        return lasEntityManager;
    }
    
    /**
     * Starts the MEDE connection.
     * @return the MedeSmartClient.
     */
    protected MedeSmartClient openConnections()
    {
        MedeSmartClient msc = null;
        msc = new MedeSmartClient(selectedCollections);
        // The client is returned even when closed, so the caller's isMedeEnabled and later calls
        // run on a closed client.
        if (!msc.areConnectionsGood())
        {
            msc.closeConnections();
        }
        return msc;
    }
    
    /**
     * Starts user group sessions.
     * @throws GroupSessionUnavailableException
     */
    protected void startUserGroupSessions() throws GroupSessionUnavailableException
    {
        // Virtual collections are flattened so that sessions are tracked per member collection.
        Vector flatSelectedCollections = VirtualCollectionInfo.flattenCollectionList(selectedCollections);
    	Vector newCollections = null;
    	// Once sessions are running, only collections the monitor does not already track are
    	// started.
    	if (this.connectionMonitor != null && userGroupSessionsStarted)
        {
            newCollections = findDifference(flatSelectedCollections, connectionMonitor.getCurrentSessions());
        }
    	else
    	{
    	    newCollections = flatSelectedCollections;
    	}
    	MedeSmartClient msc = new MedeSmartClient(newCollections);

    	// Never set to true within this class, so this branch runs only if a subclass sets the
    	// flag.
    	if(this.isPreviousSessionEnded)
    	{
    	    logger.debug("Ending previous user group sessions.");
    	    msc.endSession();
    	    this.isPreviousSessionEnded = false;
    	}
    	

    	Vector startedSessions = msc.startSessions();
    	msc.closeConnections();
    
        // set user group(s) and profile ID for the started sessions and find the timeout minutes. 
        if(!startedSessions.isEmpty())
        {
            InsightUserClient iuc = new InsightUserClient(this.userServerAddress);
            
            int timeoutMinutes = -1;
            for(int i=0; i< startedSessions.size(); i++)
            {
                 TrinityCollectionInfo tci = (TrinityCollectionInfo)startedSessions.elementAt(i);
                 
                 // Each started session carries its own profile ID from the session results.
                 tci.setProfileID(tci.sessionResults.profileID);
                 
                 // Shells already set from an earlier round are kept, so the user server is
                 // queried only once per collection.
                 if(tci.userGroupShells == null)
                 {
                	 
                     Vector groupList = null;
                     if(tci.isPersonalCollection())
                     {
                    	 // set userGroupShells if LDAPAuthorizationHandler is used
                         if (um.getAuthorizationHandler() instanceof LDAPAuthorizationHandler) {
                        	 // For LDAP authorization the static share list is used; null becomes
                        	 // an empty list so the copy below gets a zero-length array.
                        	 groupList = (Vector) InsightUserClient.USER_SHARES_STATIC;
                        	 if (groupList == null) {
                        		 groupList = new Vector();
                        	 }
                         } else {
                    		 groupList = iuc.getLegacyUserGroupList(this.insightUser.getUserID());
                         }
                     }
                     else
                     {
                         groupList = iuc.getLegacyUserGroupList(tci.getUserGroupProfileID());
                     }
                     
                     tci.userGroupShells = new UserGroupShell[groupList.size()];
                     groupList.copyInto(tci.userGroupShells);               
                     // The enclosing virtual collection shares the same array so both see the same
                     // groups.
                     if(tci.getVCIReference() != null)
                     {
                         tci.getVCIReference().userGroupShells = tci.userGroupShells;
                     }
                 }
                 
                // Keeps the smallest timeout of all started sessions; for example 30, 15 and 20
                // minutes give 15.
                if(timeoutMinutes == -1)
                {
                    timeoutMinutes = tci.sessionResults.timeoutMinutes;
                }
                else if(tci.sessionResults.timeoutMinutes < timeoutMinutes)
                {
                    timeoutMinutes = tci.sessionResults.timeoutMinutes;
                }
            }
           
            iuc.closeConnection();
           
            // Create the connection monitor and start the thread if no previous connections were started.
            // else we just add the new collections to the existing connection monitor.
            if(timeoutMinutes >= 0)
            {
                if ( this.connectionMonitor == null )
                {
                    // The first call creates and starts the monitor thread; later calls add to the
                    // same monitor.
                    this.connectionMonitor = new ConnectionMonitor(timeoutMinutes, startedSessions);
                    connectionMonitor.start();
                }
                else
                {
                    connectionMonitor.addNewCollections(startedSessions);
                }
            }
            
            userGroupSessionsStarted = true;
        }
       
        // Throw an exception if not all collections were connected.
        if (startedSessions.size() != newCollections.size())
        {
            Vector failedSessions = InsightMede.findDifference(newCollections, startedSessions);

            GroupSessionUnavailableException gsuexc = new GroupSessionUnavailableException("User group session not available.");
            gsuexc.setFailedSessions(failedSessions);
            throw gsuexc;
        }
        
        // Reached only when every new session started; needs each selected collection to have
        // non-null shells.
        assembleUserGroupShells();

    }

    /**
     * Merges the groups of all selected collections into one list with no duplicates; a group
     * found in several collections keeps write or delete only if every collection grants it.
     */
    protected void assembleUserGroupShells()
    {
        this.userGroupShellsVector = new Vector();
        
        for(int i = 0; i < selectedCollections.size(); i++)
        {
            TrinityCollectionInfo tci = (TrinityCollectionInfo)selectedCollections.elementAt(i);

            for(int j = 0; j < tci.userGroupShells.length; j++)
            {
                int index = userGroupShellsVector.indexOf(tci.userGroupShells[j]);
                if(index > -1)
                {
                    UserGroupShell ugs = (UserGroupShell)userGroupShellsVector.elementAt(index);
                    //if privs for one group differ between two collections then use the lesser of the privs.
                    if(!tci.userGroupShells[j].isWritePriv())
                    {
                        ugs.setWritePriv(false);
                    }
                    if(!tci.userGroupShells[j].isDeletePriv())
                    {
                        ugs.setDeletePriv(false);
                    }
                }
                else
                {
                    // A clone is stored so that lowering privileges never changes a collection's
                    // own shell.
                    userGroupShellsVector.addElement(tci.userGroupShells[j].clone());
                }
            }
        }
        
        userGroupShells = new UserGroupShell[userGroupShellsVector.size()];
        userGroupShellsVector.copyInto(userGroupShells);
    }
    
    /**
     * Downloads the configuration information. Does nothing if already downloaded.
     * @param isc
     * @throws InvalidTransmissionException
     */
    protected void downloadCollectionInfo(InsightSmartClient isc) throws InvalidTransmissionException
    {
        for(int i = 0; i < selectedCollections.size(); i++)
        {
            // Works on the copy held in userCollections; a selected collection missing there gives
            // null and ends in InvalidTransmissionException.
            TrinityCollectionInfo info = findCollection(userCollections, (TrinityCollectionInfo)selectedCollections.get(i));

            List flattenedInfo = VirtualCollectionInfo.flattenSingleInfo(info);

            for (int j = 0; j < flattenedInfo.size(); j++)
            {
                TrinityCollectionInfo tci = (TrinityCollectionInfo)flattenedInfo.get(j);

                String commonStandard = isc.getCommonStandard();

                // Incomplete info is downloaded in full; complete info is only refreshed against
                // the common standard.
                if(!tci.isInfoComplete())
                {
                    tci = isc.getConfigurationInfo(tci, commonStandard);       
                }
                else
                {
                    isc.updateConfigurationInfo(tci, commonStandard);
                }
                
                if(info instanceof VirtualCollectionInfo)
                {
                     ((VirtualCollectionInfo)info).replaceCollection(tci);
                }
                else
                {
                     // For a plain collection the flattened list holds the info itself, so the
                     // result replaces it directly.
                     info = tci;
                }
            }
            
            if(info != null && info instanceof VirtualCollectionInfo)
            {
                ((VirtualCollectionInfo)info).combineCollectionConfig();
                ((VirtualCollectionInfo)info).setMinimumAgreedPrivileges();
            }
               
            // Throwing here makes the retry loop end all sessions before the next attempt.
            if(info == null || !info.isInfoComplete())
               throw new InvalidTransmissionException();


            // Both lists get the new object so that later lookups by index and by equality see the
            // same info.
            replaceCollection(this.userCollections, info);
            replaceCollection(this.selectedCollections, info);
        }
    }
    
    /**
     * Gets the available standard preferences of the MEDE collection.
     * @return  Vector of the standard preferences
     */
    public Vector getStandardPreferences()
    {
    	InsightSmartClient isc = new InsightSmartClient(this.MEDE_COLLECTION);
    	return isc.getStandardPreferences(this.MEDE_COLLECTION); 
    }

    /**
     * Searches for a TrinityCollectionInfo in a list of collections and returns it if found, otherwise
     * returns null.
     * @param collections the List to search.
     * @param tci the TrinityCollectionInfo to find.
     * @return if found, the matching TrinityCollectionInfo, otherwise null.
     */
    public  static TrinityCollectionInfo findCollection(List collections, TrinityCollectionInfo tci)
    {
        // A null list counts as not found.
        int index = collections == null ? -1 : collections.indexOf(tci);
        
        if (index > -1)
        {
        	return (TrinityCollectionInfo) collections.get(index);
        }

        return null;
    }
    
    /**
     * Returns the differnce between two Vectors in a new Vector.
     * @param v1 the Vector whose elements are collected.
     * @param v2 the Vector whose elements are left out.
     * @return a newly constructed Vector with the elements of v1 that are not in v2.
     */
    public static Vector findDifference(Vector v1, Vector v2)
    {
        Vector difference = new Vector();
        
        // Uses equals through contains; duplicates in v1 that are missing from v2 are all kept.
        for ( int i = 0; i < v1.size(); i++ )
        {
            if ( ! v2.contains(v1.elementAt(i)) )
            {
                difference.addElement(v1.elementAt(i));
            }
        }
        
        return difference;
    }
    
    /**
     * Replaces an occurence of a TrinityCollectionInfo in a list of collections.
     * @param collections the List to locate the element.
     * @param info the TrinityCollectionInfo to insert into the list.
     */
    public static void replaceCollection(List collections, TrinityCollectionInfo info)
    {
        // Does nothing if the list is null or holds no equal element, so info is never added, only
        // swapped in.
        int position = collections == null ? -1 : collections.indexOf(info);

        if (position > -1)
        {
        	TrinityCollectionInfo tci = (TrinityCollectionInfo) collections.get(position);
        	// Session results, group shells and description data are carried over because the
        	// freshly downloaded info lacks them.
        	info.sessionResults = tci.sessionResults;
        	info.userGroupShells = tci.userGroupShells;
        	if (tci.isDescriptionDataDefined())
        	{
        		info.setShortDescription(tci.getShortDescription());
        		info.setLongDescriptionURL(tci.getLongDescriptionURL());
        		info.setDescriptionDataDefined();
        	}
        	collections.set(position, info);
        }
    }

    /**
     * Create HashMap for the user collections based on institution_id, content_collection_id and vc_id. 
     */
    protected void createUserCollectionMap()
    {
    	this.userCollecttionMap = new HashMap();
    	for(int index = 0; index < this.userCollections.size(); index++)
    	{
    		TrinityCollectionInfo tci = (TrinityCollectionInfo)this.userCollections.get(index);
    		// The key joins institution, collection and VC IDs with "&"; for example "12&345&0".
    		String keyStr = tci.getInstitutionID() + "&" + tci.getCollectionID() + "&" + tci.getVCID();
    		// On duplicate keys the first index wins.
    		if(this.userCollecttionMap.get(keyStr) == null)
    		{
    			this.userCollecttionMap.put(keyStr, Integer.valueOf(index));
    		}
    	}
    	logger.debug("createUserCollectionMap: userCollecttionMap.size(): " + this.userCollecttionMap.size());
    }

    /**
     * Determine if a collection exists based on institution_id, content_collection_id and vc_id.
     * @param institutionId
     * @param collectionId
     * @param vcId
     * @return
     */
    public boolean hasCollection(String institutionId, long collectionId, String vcId)
    {
    	// Throws NullPointerException if called before a successful login built the map.
    	Object obj = this.userCollecttionMap.get(institutionId + "&" + collectionId + "&" + vcId);
    	return obj != null;
    }
    
    /**
     * 
     * @return insightUsername
     */
    public String getInsightUsername() {
        return insightUsername;
    }
    
    /**
     * Sets the insightUsername.
     * @param u
     */
    public void setInsightUsername(String u) {
    	this.insightUsername = u;
    }
    
    /**
     * 
     * @return insightPassword
     */    
    public String getInsightPassword() {
        return insightPassword;
    }
    
    /**
     * Sets the insightPassword.
     * @param p
     */
    public void setInsightPassword(String p) {
    	this.insightPassword = p;
    }
    
    /**
     * 
     * @return userServerAddress
     */
    public String getuserServerAddress() {
        return userServerAddress;
    }//end method getuserServerAddress
    
    /**
     * Sets the userServerAddress.
     * @param address
     */
    public void setUserServerAddress(String address) {
    	this.userServerAddress = address;
    }

    /**
     * 
     * @return loginSuccessful
     */
    public boolean isLoginSuccessful() {
        return loginSuccessful;
    }

    /**
     * 
     * @return an array of TrinityCollectionInfo selectedCollections.
     */
    public Vector getSelectedCollections() {
	    return this.selectedCollections;
	}
    
    /**
     * 
     * @return an array of User's TrinityCollectionInfo
     */
    public Vector getUserCollections() {
	    return this.userCollections;
	}
    
    /**
     * Sets the selectedCollection.
     * @param institutionId
     * @param collectionId
     * @param vcId
     * @throws LASException 
     */
    public void addSelectedCollection(String institutionId, String collectionId, String vcId) throws LASException
    {
    	String keyStr = institutionId + "&" + collectionId + "&" + vcId;
    	this.addSelectedCollection(keyStr);
    }

    /**
     * Sets the selectedCollection.
     * @param keyStr
     * @throws LASException 
     */
    public void addSelectedCollection(String keyStr) throws LASException
    {
    	//Make the blocks synchronized so that we can still load and reuse the mede collection in multi-user environment.
        synchronized(this)
        {
        	Integer index = (Integer)this.userCollecttionMap.get(keyStr);
        	if(index != null)
        	{
        		TrinityCollectionInfo tci = this.getUserCollection(index.intValue());
        		// A collection chosen again is moved to the front instead of added twice.
        		if(this.selectedCollections.contains(tci))
        		{
        			selectedCollections.remove(tci);
        		}
        		selectedCollections.add(0, tci);
        		logger.debug("setSelectedCollection added a selected collection with key: " + keyStr);
        	}
        	else
        	{
        		logger.debug("setSelectedCollection: could not add a selected collection with key: " + keyStr + ". Check institution id, collection id and vc id.");
        		ExceptionUtil.throwLASException("error.can-not-add-selected-collection", "key: " + keyStr);
        	}
        }
    }
    
    /**
     * Gets the TrinityCollectionInfo at index from the user collections
     * @param index
     * @return
     */
    public TrinityCollectionInfo getUserCollection(int index)
    {
    	TrinityCollectionInfo tci = null;
        if (userCollections != null)
        {
        	// An index out of range throws instead of returning null.
        	Object obj = userCollections.get(index);
        	if(obj != null)
        	{
        		tci = (TrinityCollectionInfo)obj;
        	}
        }
    	return tci;
    }
    
    /**
     * Gets the TrinityCollectionInfo at index from the selected collections
     * @param index
     * @return
     */
    public TrinityCollectionInfo getSelectedCollection(int index)
    {
    	TrinityCollectionInfo tci = null;
        
    	//Make the blocks synchronized so that we can still load and reuse the mede collection in multi-user environment.
        synchronized(this)
        {
	        if(selectedCollections != null)
	        {
	        	Object obj = selectedCollections.get(index);
	        	if(obj != null)
	        	{
	        		tci = (TrinityCollectionInfo)obj;
	        	}
	        }
        }
    	return tci;
    }
    
    /**
     * 
     * @return isAllUserCollectionsSelected
     */
    public boolean isAllUserCollectionsSelected() {
        return isAllUserCollectionsSelected;
    }
    
    /**
     * Sets the isAllUserCollectionsSelected.
     * @param b
     */
    public void setAllUserCollectionsSelected(boolean b) {
        isAllUserCollectionsSelected = b;
    }
    
    /**
     * Creates an EntityAccess object.
     * @return EntityAccess
     * @throws Exception 
     */
    public EntityAccess createEntityAccess() throws Exception
    {
        EntityAccess eAccess = null;
    	LASEntityManager entityManager = null;
        entityManager = this.createEntityManager();
        
        eAccess = new EntityAccess(entityManager);
        return eAccess;
    }
    
    /**
     * Returns the sps records of the selected collection, read from its collection server.
     * @return the SpsRecord objects of the collection.
     */
    public Vector getSpsRecords()
    {
        Vector spsRecords = new Vector();
        MedeSmartClient msc = openConnections();
        try {
            List records = msc.getSpsRecords(getSelectedCollection(0));
            if (records != null) {
                spsRecords.addAll(records);
            }
        } finally {
            msc.closeConnections();
        }
        return spsRecords;
    }

    /**
     * Create a CollectionBuildingObject based on the download implementation in CollectionBuildingManager.
     * @param institutionId
     * @param collectionId
     * @param vcId
     * @return
     * @throws CollectionBuildingIOException
     */
    public CollectionBuildingObject createCollectionBuildingObject(String institutionId, String collectionId, String vcId)
    throws CollectionBuildingIOException
    {
    	CollectionBuildingObject collectionBuildingObject = null;
    	String keyStr = institutionId + "&" + collectionId + "&" + vcId;
    	Integer index = (Integer)this.userCollecttionMap.get(keyStr);
    	if(index != null)
    	{
    		TrinityCollectionInfo tci = this.getUserCollection(index.intValue());
    		// Returns null when the key is unknown.
    		CollectionBuildingManager manager = CollectionBuildingManager.getInstance(tci.getServerAddress(), tci.getServerPort());
    		collectionBuildingObject = manager.getCollectionBuildingObject(tci, this.insightUser);
    	}

    	 return collectionBuildingObject;
    }
    
    /**
     * Gets the collection profile key list based on the TrinityCollectionInfo.
     * @param tci The TrinityCollectionInfo.
     * @return The collection profile key list.
     */
    public List getCollectionProfileKeyList(TrinityCollectionInfo tci)
    {
        List profileKeyList = null;
        InsightSmartClient isc = new InsightSmartClient(tci);
        if(isc.isConnectionGood(tci))
        {
        	profileKeyList = isc.getCollectionProfileKeyList(tci.getUserCollection());
        	isc.closeConnections();
        }

    	 return profileKeyList;
    }
    
    /**
     * Gets the collection user group key list based on the TrinityCollectionInfo.
     * @param tci The TrinityCollectionInfo.
     * @return The collection user group key list.
     */
    public List getCollectionUserGroupKeyList(TrinityCollectionInfo tci)
    {
        List profileKeyList = null;
        InsightSmartClient isc = new InsightSmartClient(tci);
        if(isc.isConnectionGood(tci))
        {
        	profileKeyList = isc.getCollectionUserGroupKeyList(tci.getUserCollection());
        	isc.closeConnections();
        }

    	 return profileKeyList;
    }

    /**
     * Gets a list of user groups.
     * @return The list of user groups.
     */
    public List getUserGroupList()
    {
        List userGroupList = null;
        InsightUserClient iuc = new InsightUserClient(this.userServerAddress);
        userGroupList = iuc.getUserGroupKeyList();
        iuc.close();
        return userGroupList;
    }

    /**
     * Gets a list of user group names.
     * @return The list of user group names.
     */
    public List getUserGroupNames()
    {
        List groupNames = new ArrayList();
        List keyList = getCollectionUserGroupKeyList(this.MEDE_COLLECTION);
        if(keyList != null)
        {
        	Iterator iterator = keyList.iterator();
        	while (iterator.hasNext())
        	{
        		Object obj = iterator.next();
        		if(obj != null)
        		{
        			CollectionUserGroupKey userGroupKey = (CollectionUserGroupKey)obj;
        			groupNames.add(userGroupKey.getName());
        		}
        	}
        }
        
        return groupNames;
    }

    /**
     * Get the user group key based on the group name.
     * @param groupName The user group name.
     * @return The CollectionUserGroupKey.
     */
    public CollectionUserGroupKey getCollectionUserGroupKey(String groupName)
    {
    	CollectionUserGroupKey collectionUserGroupKey = null;
        List keyList = getCollectionUserGroupKeyList(this.MEDE_COLLECTION);
        if(keyList != null)
        {
        	Iterator iterator = keyList.iterator();
        	while (iterator.hasNext())
        	{
        		Object obj = iterator.next();
        		if(obj != null)
        		{
        			CollectionUserGroupKey userGroupKey = (CollectionUserGroupKey)obj;
        			// The last group with a matching name wins; a null groupName throws.
        			if(groupName.equals(userGroupKey.getName()))
        			{
        				collectionUserGroupKey = userGroupKey;
        			}
        		}
        	}
        }
        
        return collectionUserGroupKey;
    }

    /**
     * 
     * @return MEDE_COLLECTION
     */
    public TrinityCollectionInfo getMedeCollection() {
        return MEDE_COLLECTION;
    }
    
    /**
     * 
     * @return shortDescription
     */
    public String getShortDescription() {
        return shortDescription;
    }

    /**
     * 
     * @return longDescriptionURL
     */
    public String getLongDescriptionURL() {
        return longDescriptionURL;
    }
    
    /**
     * Populates shortDescription and longDescriptionURL from description data from the database.
     * @param msc A MedeSmartClient.
     */
    protected void populateDescriptionData(MedeSmartClient msc)
    {
        if (msc != null)
        {
            Vector descriptionData = msc.getDescriptionData(MEDE_COLLECTION);
            if (descriptionData != null)
            {
                // Requires at least two entries when not null: short description first, then long
                // description URL.
                Object obj = descriptionData.get(0);
                if ((obj != null) && (obj != null))
                {
                    this.shortDescription = obj.toString();
                }

                obj = descriptionData.get(1);
                if (obj != null)
                {
                    this.longDescriptionURL = obj.toString();
                }
            }
        }
    }
    
    /**
     * 
     * @return urlForAudioDefaultImage
     */
    public String getUrlForAudioDefaultImage(){
    	return urlForAudioDefaultImage;
    }
    
    /**
     * 
     * @return urlForDefaultImage
     */
    public String getUrlForDefaultImage(){
    	return urlForDefaultImage;
    }
    
    /**
     * 
     * @return urlForMiscDefaultImage
     */
    public String getUrlForMiscDefaultImage(){
    	return urlForMiscDefaultImage;
    }
    
    /**
     * 
     * @return urlForVideoDefaultImage
     */
    public String getUrlForVideoDefaultImage(){
    	return urlForVideoDefaultImage;
    }
    
    /**
     * Sets urlForAudioDefaultImage.
     * @param s
     */
    public void setUrlForAudioDefaultImage(String s){
    	urlForAudioDefaultImage = s;
    }
    
    /**
     * Sets urlForDefaultImage.
     * @param s
     */
    public void setUrlForDefaultImage(String s){
    	urlForDefaultImage = s;
    }
    
    /**
     * Sets urlForMiscDefaultImage.
     * @param s
     */
    public void setUrlForMiscDefaultImage(String s){
    	urlForMiscDefaultImage = s;
    }
    
    /**
     * Sets urlForVideoDefaultImage.
     * @param s
     */
    public void setUrlForVideoDefaultImage(String s){
    	urlForVideoDefaultImage = s;
    }
    
    /**
     * @return true if current user can manage other user's (Insight users) information.
     * 		   Provides this public functionality because the insightUser instance is protected
     */
    public boolean userCanManageUsers()
    {
      try { 
        // Bit 0x20 (32) must be set and the user manager must support authorization management; a
        // null user or manager falls into the catch and returns false.
        if ((insightUser.getUserServerPrivs() & 0x20) == 32 &&  um.supportsAuthorizationManagement(null))  
        {
          return true;
        }
      }
      catch (Exception exc) {
    	  // if we could not ascertain privileges for any reason
    	  // then can not edit then
      }
      return false;
    }
    
   
    public int getNumberOfRetry() {
		return numberOfRetry;
	}

	public void setNumberOfRetry(int num){
		this.numberOfRetry = num;
	}

	/**
	 * Shared by every instance, so entity manager creation is serialized across all sessions in
	 * the JVM, not just per object.
	 */
	private static Object lock = new Object();
}
