package com.talrabex.insight.client.security;

import com.talrabex.insight.client.security.iface.AuthenticationException;
import com.talrabex.insight.client.security.iface.AuthorizationException;
import com.talrabex.insight.client.security.iface.IAuthenticationHandler;
import com.talrabex.insight.client.security.iface.IAuthorizationEntityKey;
import com.talrabex.insight.client.security.iface.IAuthorizationGroup;
import com.talrabex.insight.client.security.iface.IAuthorizationHandler;
import com.talrabex.insight.client.security.iface.IShare;
import com.talrabex.insight.client.security.iface.IShareAuthorizationKey;
import com.talrabex.insight.client.security.iface.IUser;
import com.talrabex.insight.client.security.iface.SecurityCallbackHandler;
import com.talrabex.insight.client.security.iface.SecurityServerConnectionException;
import com.talrabex.insight.server.CollectionKey;
import com.talrabex.insight.server.CollectionKeyWrapper;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUser;
import com.talrabex.insight.server.InsightUserClient;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.usergroup.ShareFolder;

import java.security.Principal;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import javax.naming.CommunicationException;
import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.security.auth.Subject;
import javax.security.auth.login.LoginContext;

public class LDAPAuthorizationHandler extends Object implements IAuthorizationHandler, PrivilegedAction
{
    /** Username associated with the passed in subject */
    protected String userName = "";

    /** String list of groups the given user is in. */
    protected String userGroupProfiles = "";

    /** InsightUser object to be populated with information */
    protected InsightUser insightUser = new InsightUser();

    /** LoginContext to use to get Subject variable. */
    protected LoginContext lc = null;

    /** If there was an Exception thrown doing ldap operations associated with this login,
     *  the exception will be stored here. */
    protected Exception ldapException = null;

    /** Creates a new instance of the LDAPAuthorizationHandler. */
    public LDAPAuthorizationHandler()
    {
    }

    /** Debug out method for this object. */
    public static void debugOut(String msg)
    {
        debugOut(msg, Debug.MEDIUM);
    }

    /** Debug out method for this object. */
    public static void debugOut(String msg, int debugLevel)
    {
        Debug.debugOut(("LDAPAuthorizationHandler: " + msg), debugLevel);
    }


    /////////////////////////////////////////////////////////////////////////////
    //                   IAuthorizationHandler IMPLEMENTATION                  //
    /////////////////////////////////////////////////////////////////////////////

    /**
     *  Returns a list of the collections the user has access to, looked up by
     *  the user group profiles found in the ldap directory.
     *
     *  @param  authHandler - IAuthenticatonHandler that contains the LoginContext
     *          and Subject variables that were used to perform the JNDI operations
     *          to get user information from the ldap server.
     *  @param  medeOnly - boolean denoting whether to get only the mede collections
     *          this user has access to.
     *
     *
     *  @throws AuthorizationException - If no authorized collections were found.
     *  @throws SecurityServerConnectionException - The authorization handler could
     *                not connect to the server to verify this user's access to
     *                collections.
     */
    public List getCollections(IAuthenticationHandler authHandler, boolean medeOnly)
                        throws AuthorizationException, SecurityServerConnectionException
    {
        // Only the Kerberos handler carries the LoginContext whose Subject the directory lookup
        // runs under. Any other handler type is refused outright.
        if (!(authHandler instanceof KerberosAuthenticationHandler))
        {
            throw new AuthorizationException();
        }
        KerberosAuthenticationHandler kerbAuthHandler = (KerberosAuthenticationHandler) authHandler;

        lc = kerbAuthHandler.getLoginContext();

        // Execute the "run" in that Subject's context.  This effectively sets the roles/auths
        // for the current thread
        Subject.doAs(lc.getSubject(), this);

        // Now that user group profiles have been obtained from JNDI operations above, use them
        // to get collections.
        //
        debugOut("User group profiles: " + userGroupProfiles);
        // The user server is contacted only when the directory returned a non-empty group profile
        // string. That string is passed through unchanged as the group selector.
        if ((userGroupProfiles != null) && (userGroupProfiles.length() != 0))
        {
            List collections = new Vector();

            InsightUserClient iuc = new InsightUserClient(InsightUserManager.USER_SERVER_ADDRESS);
            if (iuc.isConnectionGood())
            {
                if (medeOnly)
                {
                    collections = iuc.getMedeCollectionsByUserGroups(userName, userGroupProfiles);
                }
                else
                {
                    collections = iuc.getCollectionsByUserGroups(userName, userGroupProfiles);
                }

                // The connection is closed on the normal path only. If a lookup call above throws,
                // this line is skipped.
                iuc.closeConnection();

                debugOut("Received " + collections.size() + " collection(s).");

                // An empty list from the server is treated as "not authorized", not as a valid
                // empty result.
                if ((collections == null) || (collections.size() < 1))
                {
                    throw new AuthorizationException();
                }

                return collections;
            }
            else
            {
                // Reached when a client was built but reported no usable connection.
                throw new SecurityServerConnectionException(false, true);
            }
        }
        else
        {
            // An empty profile string is ambiguous: the user may have no groups, or the directory
            // may be unreachable. Only a CommunicationException recorded by the lookup is rethrown
            // as a connection failure. Every other case, including a NamingException that was only
            // logged, becomes an AuthorizationException.
            if ((ldapException != null) && (ldapException instanceof SecurityServerConnectionException))
            {
                throw (SecurityServerConnectionException) ldapException;
            }
            else
            {
                throw new AuthorizationException();
            }
        }
    }

    /** Needed for PrivilegedAction interface. */
    public Object run()
    {
        performJndiOperation();
        return null;
    }

    /** Does the JNDI operation for looking up all the attributes of this user. */
    private void performJndiOperation()
    {
        // The handler keeps state in instance fields, so a single instance serves one login at a
        // time. This method relies on lc having been set by getCollections before the privileged
        // action runs.
        Subject subject = lc.getSubject();

        // The first Principal in the Subject is taken as the user name.
        Set principles = subject.getPrincipals();

        Properties props = InsightUserManager.LOGIN_PROPS;

        String searchAttrName = props.getProperty("UserAttributeName");
        String baseDN = props.getProperty("BaseDN");
        String targetAttrName = props.getProperty("TargetAttributeName");
        String orgAttrName = props.getProperty("OrganizationAttributeName");
        String emailAttrName = props.getProperty("EmailAttributeName");
        String phoneAttrName = props.getProperty("PhoneAttributeName");
        String ldapURL = props.getProperty("LdapURL");

        debugOut("searchAttrName " + searchAttrName);
        debugOut("baseDN " + baseDN);
        debugOut("targetAttrName " + targetAttrName);
        debugOut("ldapURL " + ldapURL);
        debugOut("orgAttrName " + orgAttrName);
        debugOut("emailAttrName " + emailAttrName);
        debugOut("phoneAttrName " + phoneAttrName);


        // Only the first principal returned by the Set's iterator is used. With several
        // principals, which one is first depends on the Set's iteration order.
        Iterator it = principles.iterator();
        if (it.hasNext())
        {
            Principal userPrinciple = (Principal) it.next();
            userName = userPrinciple.getName();
        }

        // The user name is escaped before it goes into the filter, so a name such as "a*b" matches
        // only that literal value and cannot widen the search. With no principal in the Subject,
        // userName keeps its initial empty value and the filter becomes "(attr=)".
        String filter = "(" + searchAttrName + "=" + escapeFilterValue(userName) + ")";

        debugOut("Filter " + filter);

        // Set up environment for creating initial context
        Hashtable env = new Hashtable(11);
        // These keys select the JDK's LDAP provider and point it at the configured directory URL.
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        env.put(Context.PROVIDER_URL, ldapURL);

        // Use GSSAPI SASL mech with Java GSS for Kerberos support
        env.put(Context.SECURITY_AUTHENTICATION, "GSSAPI");

        // Request that the server authenticate itself as well
        env.put("javax.security.sasl.server.authentication", "true");

        // A CommunicationException is recorded in ldapException so getCollections can report it as
        // a connection failure. Other NamingExceptions are only logged, leaving userGroupProfiles
        // empty.
        try
        {
            // Get initial context
            DirContext ctx = new InitialDirContext(env);

            SearchControls sc = new SearchControls();
            // The search covers the whole subtree below baseDN, not just its direct children.
            sc.setSearchScope(SearchControls.SUBTREE_SCOPE);

            // Do the search
            NamingEnumeration answer = ctx.search(baseDN, filter, sc);

            try
            {
                // Only the first search result is read. Any further matches for the same filter
                // are ignored.
                if (answer.hasMore())
                {
                    SearchResult sr = (SearchResult) answer.next();
                    Attributes attrs = sr.getAttributes();

                    try
                    {
                        Attribute attr = attrs.get(targetAttrName);
                        // Only the first value of the target attribute is kept. If that attribute
                        // is absent, attr is null and the resulting exception is caught below,
                        // leaving userGroupProfiles empty.
                        userGroupProfiles = (String) attr.get(0);

                        Attribute email = attrs.get(emailAttrName);
                        Attribute org = attrs.get(orgAttrName);
                        Attribute phone = attrs.get(phoneAttrName);

                        // Check for null in case the attributes are not present in the directory.  It is currently
                        // required to populate them, but if they're not there, they will get out as empty Strings.

                        insightUser.setEmail((email == null) ? "" : (String) email.get(0));
                        // A missing organization or phone attribute becomes an empty string. Only
                        // the first value of each attribute is used.
                        insightUser.setOrganization((org == null) ? "" : (String) org.get(0));
                        insightUser.setPhone((phone == null) ? "" : (String) phone.get(0));
                        // The directory supplies no separate last name here, so the login name
                        // fills both fields.
                        insightUser.setLastName(userName);
                        insightUser.setLoginName(userName);

						debugOut(insightUser.toString());
                    }
                    catch (Exception e)
                    {
                        // Errors while reading attributes are logged and swallowed. Attributes
                        // assigned before the failure keep their values.
                        debugOut("Exception, the TargetAttributeName \"" + targetAttrName
                                + "\" was not found or configured incorrectly: "
                                + InsightUtilities.getStackTrace(e));
                    }
                }
            }
            catch (Exception e)
            {
                // A failure while iterating the search results is logged and swallowed, and the
                // context is still closed below.
                debugOut("Exception, the search filter \"" + filter
                            + "\" did not find the user, or the UserAttributeName or baseDN"
                            + " may not have been configured correctly: " + InsightUtilities.getStackTrace(e));
            }

            // If search() itself throws, this close is skipped and the exception goes to the outer
            // catch blocks.
            ctx.close();
        }
        catch (CommunicationException ce)
        {
            debugOut("Communication exception:\n" + InsightUtilities.getStackTrace(ce));
            ldapException = new SecurityServerConnectionException(false, true);
        }
        catch (NamingException e)
        {
            debugOut("Naming exception:\n" + InsightUtilities.getStackTrace(e));
        }
    }

    /** Escapes characters that have a special meaning in an LDAP search filter value. */
    private static String escapeFilterValue(String value)
    {
        if (value == null)
        {
            return null;
        }

        StringBuffer escaped = new StringBuffer();
        for (int i = 0; i < value.length(); i++)
        {
            char c = value.charAt(i);
            switch (c)
            {
                case '\\':
                    escaped.append("\\5c");
                    break;
                case '*':
                    escaped.append("\\2a");
                    break;
                case '(':
                    escaped.append("\\28");
                    break;
                case ')':
                    escaped.append("\\29");
                    break;
                case '\0':
                    escaped.append("\\00");
                    break;
                default:
                    escaped.append(c);
            }
        }
        return escaped.toString();
    }


    public InsightUser getInsightUser(SecurityCallbackHandler callbackHandler,
                                      IAuthenticationHandler authHandler)
                                      throws SecurityServerConnectionException
    {
        // Returns whatever the last getCollections call filled in. Before any lookup it is an
        // empty InsightUser, and both arguments are ignored.
        return insightUser;
    }


    /**
     * @return true if the AuthorizationHandler can support user management.
     */
    public boolean supportsManagement(SecurityCallbackHandler callbackHandler)
                                throws AuthenticationException, AuthorizationException,
                                       SecurityServerConnectionException
    {
        // This handler reports that it does not support user management.
        return false;
    }

    /**
     * A List of IAuthorizationEntityKeys that corresponds to the entities available
     */
    public List getUserKeys(IAuthenticationHandler authHandler,
                            SecurityCallbackHandler callbackHandler)
							throws AuthenticationException,
							       AuthorizationException,
	           				       SecurityServerConnectionException
	{
		return null;
	}

	/**
     * Return the entity keyed by the IAuthorizationEntityKey
     *
     * @param  key An IAuthorizationEntityKey used to key the entity returned
     *
     * @return the IAuthorizationEntity keyed by the IAuthorizationEntityKey
     *
     * @see IAuthorizationEntity
     * @see IAuthorizationEntityKey
     */
    public IUser getUser(IAuthenticationHandler authHandler,
                         SecurityCallbackHandler callbackHandler,
                         IAuthorizationEntityKey key)
						 throws AuthenticationException,
						        AuthorizationException,
						        SecurityServerConnectionException
   	{
		return null;
	}

	/**
     * Save/write/persist the state of the AuthorizationEntity back to the Insight Security System
     *
     * @param  user IAuthorizationEntity to be saved by the Insight Security System
     *
     * @see IAuthorizationEntity
     */
    public void saveUser(IAuthenticationHandler authHandler,
	                     SecurityCallbackHandler callbackHandler, IUser user)
						 throws AuthenticationException,
						        AuthorizationException,
						        SecurityServerConnectionException
	{}

	/**
     * A List of IAuthorizationEntityKeys that corresponds to the entities available
     */
	public List getGroupKeys(IAuthenticationHandler authHandler, SecurityCallbackHandler callbackHandler)
							 throws AuthenticationException,
							        AuthorizationException,
							        SecurityServerConnectionException
	{
        return null;
	}

	/**
     * Return the entity keyed by the IAuthorizationEntityKey
     *
     * @param  key An IAuthorizationEntityKey used to key the entity returned
     *
     * @return the IAuthorizationEntity keyed by the IAuthorizationEntityKey
     *
     * @see IAuthorizationEntity
     * @see IAuthorizationEntityKey
     */
    public IAuthorizationGroup getGroup(IAuthenticationHandler authHandler,
                                               SecurityCallbackHandler callbackHandler,
	                                           IAuthorizationEntityKey key)
										   throws AuthenticationException,
										          AuthorizationException,
									              SecurityServerConnectionException
	{
		return null;
	}

	/**
     * Save/write/persist the state of the AuthorizationEntity back to the Insight Security System
     *
     * @param  Group IAuthorizationGroup to be saved by the Insight Security System
     *
     * @see IAuthorizationEntity
     */
    public void saveGroup(IAuthenticationHandler authHandler,
	                          SecurityCallbackHandler callbackHandler, IAuthorizationGroup Group)
						  throws AuthenticationException,
						         AuthorizationException,
						         SecurityServerConnectionException
	{}

	/**
     * A List of IAuthorizationEntityKeys that are Insight Shares or those of a similar ilk.
     */
    public List getShareKeys(IAuthenticationHandler authHandler,
                                    SecurityCallbackHandler callbackHandler)
									throws AuthenticationException,
									       AuthorizationException,
									       SecurityServerConnectionException
	{
		return null;
	}

  /**
     * Return the Share keyed by the IAuthorizationEntityKey
     *
     * @param  key - An IAuthorizationEntityKey used to key the entity returned
     *
     * @return the IAuthorizationEntity keyed by the IAuthorizationEntityKey
     *
     * @see IAuthorizationEntity
     * @see IAuthorizationEntityKey
     */
    public IShare getShare(IAuthenticationHandler authHandler,
                                  SecurityCallbackHandler callbackHandler,
                                  IAuthorizationEntityKey key)
								  throws AuthenticationException, 
								         AuthorizationException,
								         SecurityServerConnectionException
	{
		return null;
	}

/**
     * Save/write/persist the state of the AuthorizationEntity back to the Insight Security System
     *
     * @param  authHandler - AuthenticationHandler
     * @param  callbackHandler - SecurityCallbackHandler
     * @param  share - IShare to be saved by the Insight Security System
     *
     * @throws AuthenticationException - if the user does not have the proper authorization to perform the action.
     * @throws AuthorizationException - if the user does not have the proper authorization to perform the action.
     * @throws SecurityServerConnectionException - if it fails to connect to the server.
     *
     * @see IAuthorizationHandler
     */
     public void saveShare(IAuthenticationHandler authHandler,
	                         SecurityCallbackHandler callbackHandler, IShare share)
							 throws AuthenticationException, 
							        AuthorizationException,
							        SecurityServerConnectionException
	{}

/**
 * This method will return a list of folders contained in the sharefolder.
 *
 * @param authHandler - AuthenticationHandler
 * @param callbackHandler - SecurityCallbackHandler
 * @param shareKey - this is the shareKey object that is being queried.
 * @param parentFolder share folder, the sub-folders are contained in.
 *
 * @return A list of ShareFolders
    * @throws AuthenticationException - if the user does not have the proper authorization to perform the action. 
    * @throws AuthorizationException - if the user does not have the proper authorization to perform the action. 
    * @throws SecurityServerConnectionException if it fails to connect to the server.
 */
    public List getShareSubfolderList(IAuthenticationHandler authHandler,
	                                  SecurityCallbackHandler callbackHandler,
                                      IAuthorizationEntityKey shareKey,
									              ShareFolder parentFolder)
								                throws AuthenticationException, 
									                    AuthorizationException,
   										                SecurityServerConnectionException
{
    // Always returns a new, empty, modifiable list rather than null.
    return new ArrayList();
}

  /**
    * This method will add a folder to a share.
    *
    * @param authHandler - AuthenticationHandler
    * @param callbackHandler - SecurityCallbackHandler
    * @param shareKey - share to modify
    * @param userKey - user this folder is for
    * @param parentFolder - the parent folder this one is contained in
    * @param folderName - name of the new folder
    * @param isPrivate - whether the folder is private
    *
    * @return boolean success or failure.
    *
    * @throws AuthenticationException not authorized.
    * @throws AuthorizationException not authorized.
    * @throws SecurityServerConnectionException if it fails to connect to the server.
    */
  public boolean addFolderToShare(
        IAuthenticationHandler authHandler,
        SecurityCallbackHandler callbackHandler,
        IAuthorizationEntityKey shareKey,
        IAuthorizationEntityKey userKey,
        ShareFolder parentFolder,
        String folderName,
        boolean isPrivate)
    throws AuthenticationException, AuthorizationException,
                SecurityServerConnectionException
  {
     return false;
  }

  /**
    * This method will remove a folder from a share.
    *
    * @param authHandler - AuthenticationHandler
    * @param callbackHandler - SecurityCallbackHandler
    * @param shareKey - share to modify
    * @param folderId - the folder to remove
    * @param removeChildren - if true, folders with children will be removed
    *
    * @return boolean success or failure.
    *
    * @throws AuthenticationException not authorized.
    * @throws AuthorizationException not authorized.
    * @throws SecurityServerConnectionException if it fails to connect to the server.
    */
  public boolean
      removeFolderFromShare(
            IAuthenticationHandler authHandler,
            SecurityCallbackHandler callbackHandler,
            IAuthorizationEntityKey shareKey,
            ShareFolder folderId,
            boolean removeChildren)
    throws AuthenticationException, AuthorizationException,
                SecurityServerConnectionException
  {
    return false;
  }




////////////////////////////////////////////////////////////////////
	/**
     * Use this method to link two IAuthorizationEntities.  The relationship of
     * IAuthorizationEntityKey1 "to" or contained by IAuthorizationEntityKey2
     *
     * @param aKey1 - IAuthorizationEntityKey for the first IAuthorizationEntity.  For membership or permission
     *                the the Principal, an IAuthorizationUserKey e.i. a User or Group.
     * @param aKey2 - IAuthorizationEntityKey for the second IAuthorizationEntity.  For membership or permission
     *                the the Container, an Insight Group or Share.
     *
     *
     * @throws AuthenticationException - if the user does not have the proper authorization to perform the action.
     * @throws AuthorizationException - if the user does not have the proper authorization to perform the action.
     * @throws SecurityServerConnectionException - if it fails to connect to the server.
     *
     *
     * @see IAuthorizationEntity
     * @see IAuthorizationEntityKey
     */
     public boolean linkKeys(IAuthenticationHandler authHandler,
	                         SecurityCallbackHandler callbackHandler,
                             IAuthorizationEntityKey aKey1,
                             IAuthorizationEntityKey aKey2,
                             Object objectUpdate)
							 throws AuthenticationException, 
							        AuthorizationException,
							        SecurityServerConnectionException
	{
		return false;
	}

	/**
     * Use this method to unlink two IAuthorizationEntities.  The relationship of
     * IAuthorizationEntityKey1 "from" or contained by IAuthorizationEntityKey2
     *
     * @param aKey1 - IAuthorizationEntityKey for the first IAuthorizationEntity.  For membership or permission
     *                the the Principal, an IAuthorizationUserKey e.i. a User or Group.
     * @param aKey2 - IAuthorizationEntityKey for the second IAuthorizationEntity.  For membership or permission
     *                the the Container, an Insight Group or Share.
     *
     *
     * @throws AuthenticationException - if the user does not have the proper authorization to perform the action.
     * @throws AuthorizationException - if the user does not have the proper authorization to perform the action.
     * @throws SecurityServerConnectionException - if it fails to connect to the server.
     *
     *
     * @see IAuthorizationEntity
     * @see IAuthorizationEntityKey
     */
     public boolean unlinkKeys(IAuthenticationHandler authHandler,
	                           SecurityCallbackHandler callbackHandler,
                               IAuthorizationEntityKey aKey1,
                               IAuthorizationEntityKey aKey2)
							   throws AuthenticationException, 
							          AuthorizationException,
							          SecurityServerConnectionException
	{
		return false;
	}

	/**
     * @return true if the AuthorizationHandler can support user right modification for user/insight groups.
     */
    public boolean setUserShareRights(IAuthenticationHandler authHandler,
	                                  SecurityCallbackHandler callbackHandler,
                                      IShareAuthorizationKey aShareAuthKey)
									  throws AuthenticationException,
									         AuthorizationException,
	           								 SecurityServerConnectionException
	{
		return false;
	}
////////////////////////////////////////////////////////////////////

////////////////////////////////////////////////////////////////////
// user management API
	 /**
     * Add a new CollectionKey to an IAuthorizationGroup, creating and populating
     * an IAuthorizationGroupCollection if required.
     *
     * @param  collectionKey CollectionKey to add to the group
     *
     * @return true if the CollectionKey is successfully added
     *
     * @throws AuthenticationException - if the user does not have the proper authorization to perform the action.
     * @throws AuthorizationException - if the user does not have the proper authorization to perform the action.
     * @throws SecurityServerConnectionException - if it fails to connect to the server.
     **/
     public boolean addCollectionToGroup(IAuthenticationHandler authHandler,
	                                     SecurityCallbackHandler callbackHandler,
                                         CollectionKey collectionKey, String hostName,
                                         int hostPort, IAuthorizationEntityKey AGrpKey)
										 throws AuthenticationException, 
										        AuthorizationException,
										        SecurityServerConnectionException
	{
        // The connection is closed in finally on every path, including when addCollectionToGroup
        // throws.
        InsightUserClient iuc = null;

		try
        {
    		iuc = new InsightUserClient(InsightUserManager.USER_SERVER_ADDRESS);
			if (iuc.isConnectionGood())
			{
                CollectionKeyWrapper w = CollectionKeyWrapper.createCollectionKeyWrapper(collectionKey);

                // Returns the server's answer directly. The finally block still closes the
                // connection before the value reaches the caller.
                return iuc.addCollectionToGroup(w, hostName, hostPort, AGrpKey.getUniqueIdentifier());
            }
		}
		finally
        {
			if (iuc != null)
            {
		    	iuc.closeConnection();
            }
        }

		// Reached only when the connection check failed, because the success path has already
		// returned.
		throw new SecurityServerConnectionException(false, true);
	}

    /**
     * Add a member user to an IAuthorizationGroup.
     *
     * @param userkey IAuthorizationEntityKey that represents a user
     *
     * @return true if the IAuthorizationUser is successfully added
     *
     * @throws AuthenticationException - if the user does not have the proper authorization to perform the action.
     * @throws AuthorizationException - if the user does not have the proper authorization to perform the action.
     * @throws SecurityServerConnectionException - if it fails to connect to the server.
     **/
    public boolean addUserToGroup(IAuthenticationHandler authHandler, 
								  SecurityCallbackHandler callbackHandler,
								  IAuthorizationEntityKey userkey,
								  IAuthorizationEntityKey grpKey)
								  throws AuthenticationException,
								         AuthorizationException,
								         SecurityServerConnectionException
	{
		return false;
	}

      /**
     * Remove a member user from an IAuthorizationGroup.
     *
     * @param userKey IAuthorizationEntityKey that represents a user
     *
     * @return true if the IAuthorizationUser is successfully removed
     *
     * @throws AuthenticationException - if the user does not have the proper authorization to perform the action.
     * @throws AuthorizationException - if the user does not have the proper authorization to perform the action.
     * @throws SecurityServerConnectionException - if it fails to connect to the server.
     **/
    public boolean removeUserFromGroup(IAuthenticationHandler authHandler, 
									   SecurityCallbackHandler callbackHandler,
									   IAuthorizationEntityKey userKey,
									   IAuthorizationEntityKey grpKey)
									   throws AuthenticationException,
									          AuthorizationException,
									          SecurityServerConnectionException
	{
		return false;
	}

        /**
     * Remove a member user from a share.
     *
     * @param userKey IAuthorizationEntityKey that represents a user
     *
     * @return true if the IAuthorizationUser is successfully removed
     *
     * @throws AuthenticationException - if the user does not have the proper authorization to perform the action.
     * @throws AuthorizationException - if the user does not have the proper authorization to perform the action.
     * @throws SecurityServerConnectionException - if it fails to connect to the server.
     **/
    public boolean removeUserFromShare(IAuthenticationHandler authHandler, 
									   SecurityCallbackHandler callbackHandler,
									   IAuthorizationEntityKey userKey,
									   IAuthorizationEntityKey grpKey)
									   throws AuthenticationException,
									          AuthorizationException,
									          SecurityServerConnectionException
	{
		return false;
	}


        /**
     * Add a member user to an IAuthorizationShare.
     *
     * @param userkey IAuthorizationEntityKey that represents a user
     *
     * @return true if the IAuthorizationUser is successfully added
     *
     * @throws AuthenticationException - if the user does not have the proper authorization to perform the action.
     * @throws AuthorizationException - if the user does not have the proper authorization to perform the action.
     * @throws SecurityServerConnectionException - if it fails to connect to the server.
     **/
    public boolean addUserToShare(IAuthenticationHandler authHandler, 
								  SecurityCallbackHandler callbackHandler,
								  IAuthorizationEntityKey userkey,
                                  IAuthorizationEntityKey grpKey,
                                  boolean allowWrite, 
                                  boolean allowDelete, 
                                  boolean allowCreateFolder)
								  throws AuthenticationException,
								         AuthorizationException,
										 SecurityServerConnectionException
	{
		return false;
	}

  /**
    * This method will create a user; you must have a begin context completed.
    *
    * @param userName the user name of the user.
    * @return IAuthorizationEntityKey created user or null on failure.
    * @throws AuthenticationException - if the user does not have the proper authorization to perform the action.
    * @throws AuthorizationException - if the user does not have the proper authorization to perform the action.
    * @throws SecurityServerConnectionException - if it fails to connect to the server.
    */
	public IAuthorizationEntityKey addUser(IAuthenticationHandler authHandler, SecurityCallbackHandler callbackHandler, String userName)
												throws AuthenticationException,
												 	   AuthorizationException,
											   		   SecurityServerConnectionException
	{
		return null;
	}
   
  /**
    * This method will delete a user.
    * @param key a key to the thing to delete.
    * @return boolean success or failure.
    * @throws AuthenticationException - if the user does not have the proper authorization to perform the action.
    * @throws AuthorizationException - if the user does not have the proper authorization to perform the action.
    * @throws SecurityServerConnectionException - if it fails to connect to the server.
    */
  public boolean removeUser(IAuthenticationHandler authHandler, SecurityCallbackHandler callbackHandler, IAuthorizationEntityKey key)
                                                    throws AuthenticationException,
                                                       AuthorizationException,
                                                         SecurityServerConnectionException
  {
    return false;
  }

	/**
    * This method will create a user group on the user server.
    *
    * @param group the name of the group.
    * @param groupType the code key of the group.
    * @return IAuthorizationEntityKey of the created group.
    * @throws AuthenticationException - if the user does not have the proper authorization to perform the action.
    * @throws AuthorizationException - if the group could not be added.
    * @throws SecurityServerConnectionException - if it fails to connect to the server.
    */
	public IAuthorizationEntityKey addUserGroup(IAuthenticationHandler authHandler, SecurityCallbackHandler callbackHandler, String group, String groupType)
            throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
    {
        List params  = new ArrayList();

        params.add(group);
        params.add(groupType);

        // entity type 1 is a user group
        if (addAuthorizationEntity(1, params))
        {
			// The Class for ManagedUserGroup is resolved on first use and cached in the static
			// field. The key uses the group name as both its identifier and its presentation name.
			return new ManagedInsightAuthorizationEntityKey(group, (managedUserGroupClass == null) ?
                    (managedUserGroupClass = loadClassByName("com.talrabex.insight.client.security.ManagedUserGroup")) :
						managedUserGroupClass);
        }
        else
        {
		    // A false result from the server is reported as an authorization failure, not as a
		    // connection failure.
		    throw new AuthorizationException("Unable to add user group.");
        }
    }

     private boolean addAuthorizationEntity(int type, Object data)
        throws SecurityServerConnectionException
     {
        InsightUserClient iuc = null;
        try
        {
     	   // The same open, check, close pattern as addCollectionToGroup: the connection is always
     	   // closed in finally.
     	   iuc = new InsightUserClient(InsightUserManager.USER_SERVER_ADDRESS);
           if(iuc.isConnectionGood())
           {
               return iuc.addAuthorizationEntity(type, data);
           }
        }
        finally
        {
           if(iuc != null)
                iuc.closeConnection();
        }

        // Reached only when the connection check failed.
        throw new SecurityServerConnectionException(false, true);
     }

   /**
     * @param key a real key to an group.
     * @return boolean success or failure. 
     * @throws AuthenticationException - if the user does not have the proper authorization to perform the action.
     * @throws AuthorizationException - if the user does not have the proper authorization to perform the action.
     * @throws SecurityServerConnectionException - if it fails to connect to the server.
     */
   public boolean removeUserGroup(IAuthenticationHandler authHandler, SecurityCallbackHandler callbackHandler, IAuthorizationEntityKey key)
														throws AuthenticationException,
															   AuthorizationException,
															   SecurityServerConnectionException
   {
		return false;
   }

   /**
     * @param shareName name of the new share. 
     * @return Authorization key.
     * @throws AuthenticationException - if the user does not have the proper authorization to perform the action.
     * @throws AuthorizationException - if the user does not have the proper authorization to perform the action.
     * @throws SecurityServerConnectionException - if it fails to connect to the server.
	 */
	public IAuthorizationEntityKey addShare(IAuthenticationHandler authHandler, SecurityCallbackHandler callbackHandler, String shareName)
        throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
	{
		return null;
	}

    /**
		* This method will remove a share.
		*
		* @param key the key to the share.
        * @return boolean success or failure.
		*
		* @throws AuthenticationException - if the user does not have the proper authorization to perform the action.
		* @throws AuthorizationException - if the user does not have the proper authorization to perform the action.
        * @throws SecurityServerConnectionException - if it fails to connect to the server.
        */
	public boolean removeShare(IAuthenticationHandler authHandler, SecurityCallbackHandler callbackHandler, IAuthorizationEntityKey key)
						throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
  {
		return false;
  }

	////////////////////////////////////////////////////////////////////
// utility methods.
	static Class loadClassByName(String name)
	{
		try
		{
			// ClassNotFoundException is rethrown as NoClassDefFoundError with the original
			// exception as its cause. Callers therefore see an unchecked error instead of a
			// checked exception.
			return Class.forName(name);
		}
		catch (ClassNotFoundException e)
		{
			throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(e);
		}
	}

/////////////////////////////////////////////////////////////////
//  Class variables

	static Class managedUserGroupClass;


    /////////////////////////////////////////////////////////////////////////////////
    //                     END I_FACE METHODS                                      //
    /////////////////////////////////////////////////////////////////////////////////
}
