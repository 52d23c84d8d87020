/*
 * Authorizes a user already logged in through Kerberos by running an LDAP search under that user's
 * JAAS subject, then asks the user server for the collections that match the LDAP group profiles.
 * getCollections passes the login context's subject to Subject.doAs with this object as the
 * action. run and performJndiOperation therefore execute with those credentials and leave their
 * results in the userName, userGroupProfiles, insightUser and ldapException fields, which
 * getCollections reads once doAs returns. getInsightUser returns the user filled during that
 * search, so it is meaningful only after getCollections. Most management methods return false,
 * null or an empty list; only adding a collection to a group and adding a user group contact the
 * user server.
 */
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

/**
 * This class provides an implementation of the IAuthorizationHandler
 * interface that is intended to work in harmony with a Kerberos
 * authentication handler.  The KerberosAuthenticationHandler
 * will perform the Kerberos login, and the LDAPAuthorizationHandler
 * will use the Kerberos authenticated credentials with LDAP to
 * retrieve the user's group profiles and contact details.
 */
public class LDAPAuthorizationHandler implements IAuthorizationHandler, PrivilegedAction
{
	/**
	 * Logs at alert level 2; every call in this class uses this one-argument form.
	 */
	public static void debugOut(String s) { debugOut(s, 2); }
	public static void debugOut(String s, int alertLevel)
	{
		// The class-name prefix lets these messages be told apart in the shared Debug output.
		Debug.debugOut("LDAPAuthorizationHandler: " + s, alertLevel);
	}

	/**
	 * Set from the first principal of the subject during the LDAP search, then used both in the
	 * search filter and as the user name sent to the user server.
	 */
	protected String userName = "";
	/**
	 * Value of the configured TargetAttributeName on the matching LDAP entry; if it is null or
	 * empty after the search, getCollections refuses authorization.
	 */
	protected String userGroupProfiles = "";
	/**
	 * Filled with email, organization, phone and names during the LDAP search and handed out by
	 * getInsightUser.
	 */
	protected InsightUser insightUser = new InsightUser();
	/**
	 * Kept in a field because run, the PrivilegedAction entry point, takes no arguments and must
	 * still reach the subject.
	 */
	protected LoginContext lc = null;
	/**
	 * Carries a connection failure out of the LDAP search, since run cannot throw checked
	 * exceptions; getCollections rethrows it when no profiles were found.
	 */
	protected Exception ldapException = null;
	
	/**
	 * Provides authorization for the user whose name was obtained through
	 * the login, using the same login credentials for LDAP inquiries.
	 *
	 * @param authHandler 			- the KerberosAuthenticationHandler
	 * @param isForSharedData		- true to retrieve the MEDE collections
 	 * 
	 * @throws AuthorizationException if authorization failed
	 * @throws SecurityServerConnectionException if connection failed (e.g. network failure, GSSAPI error)
	 */
	public List getCollections(IAuthenticationHandler authHandler,
							   boolean isForSharedData)
		throws AuthorizationException, SecurityServerConnectionException
	{
		// Only a Kerberos handler supplies the LoginContext whose credentials the GSSAPI bind
		// needs, so any other handler is rejected.
		if (!(authHandler instanceof KerberosAuthenticationHandler))
		{
			throw new AuthorizationException();
		}
		lc = ((KerberosAuthenticationHandler) authHandler).getLoginContext();

		// Runs run() with the Kerberos subject attached to the access-control context, which the
		// GSSAPI LDAP bind draws its ticket from; results come back through fields, not the return
		// value.
		Subject.doAs(lc.getSubject(), this);
		
		debugOut("User group profiles: " + userGroupProfiles);

		// An empty profile string means no entry was found, the target attribute was missing, or
		// the directory could not be reached; only the last case is reported as a connection
		// error.
		if ((userGroupProfiles == null) || (userGroupProfiles.length() == 0))
		{
			if (ldapException != null && ldapException instanceof SecurityServerConnectionException)
			{
				throw (SecurityServerConnectionException) ldapException;
			}
			throw new AuthorizationException();
		}
		else
		{
			List cols = new Vector();
			InsightUserClient client =
				new InsightUserClient(InsightUserManager.USER_SERVER_ADDRESS);

			// The user server is queried with the user name and the raw profile string from LDAP;
			// isForSharedData chooses which of the two lookups runs.
			if (client.isConnectionGood())
			{
				if (isForSharedData)
				{
					cols = client.getMedeCollectionsByUserGroups(userName, userGroupProfiles);
				}
				else
				{
					cols = client.getCollectionsByUserGroups(userName, userGroupProfiles);
				}
					client.closeConnection();
			}
			else
			{
				// An unreachable user server is reported as a connection failure rather than as a
				// denial.
				throw new SecurityServerConnectionException(false, true);
			}

			debugOut("Received " + cols.size() + " collection(s).");

			//Make sure we have at least one collection with permissions
			if ((cols == null) || (cols.size() < 1))
			{
				// An empty collection list counts as a denial, so a user who has group profiles
				// but no collections is not authorized.
				throw new AuthorizationException();
			}
			return cols;
		}
	}

	/**
	 * Called by Subject.doAs inside getCollections; returns null because the results are left in
	 * fields.
	 */
	public Object run()
	{
		performJndiOperation();
		return null;
	}

	private void performJndiOperation()
	{
		// Reads the configuration, builds the search filter from the subject's principal, and
		// searches the directory over a GSSAPI-bound connection.
		Subject subject = lc.getSubject();
		Set s = subject.getPrincipals();

		// The attribute names, base DN and server URL all come from the shared login properties; a
		// missing property gives null here.
		Properties props = InsightUserManager.LOGIN_PROPS;

		String searchAttrName = props.getProperty("UserAttributeName");
		String baseDN = props.getProperty("BaseDN");
		String targetAttrName = props.getProperty("TargetAttributeName");
		String orgAttrName = props.getProperty("OrganizationAttributeName");
		String eMailAttrName = props.getProperty("EmailAttributeName");
		String phoneAttrName = props.getProperty("PhoneAttributeName");
		String ldapURL = props.getProperty("LdapURL");

		debugOut("searchAttrName " + searchAttrName);
		debugOut("baseDN " + baseDN);
		debugOut("targetAttrName " + targetAttrName);
		debugOut("ldapURL " + ldapURL);
		debugOut("orgAttrName " + orgAttrName);
		debugOut("emailAttrName " + eMailAttrName);
		debugOut("phoneAttrName " + phoneAttrName);

		Iterator i = s.iterator();
		// Only the first principal is used; if the subject has none, userName keeps its previous
		// value, which is empty on a fresh handler.
		if(i.hasNext())
		{
			Principal p = (Principal)i.next();

			userName = p.getName();
		}
		// Example: with UserAttributeName uid and principal a*b(c, the filter becomes
		// (uid=a\2ab\28c), so the name cannot add wildcards or grouping to the query.
		String filter = "(" + searchAttrName + "=" + escapeFilterValue(userName) + ")";

		debugOut("Filter " + filter);

		// Environment for the JDK's LDAP provider: the configured URL and SASL GSSAPI, so the bind
		// uses the current subject's Kerberos ticket instead of a password.
		Hashtable env = new Hashtable(11);
		env.put(Context.INITIAL_CONTEXT_FACTORY,
			"com.sun.jndi.ldap.LdapCtxFactory");
		env.put(Context.PROVIDER_URL, ldapURL);
		env.put(Context.SECURITY_AUTHENTICATION, "GSSAPI");
        // Asks the SASL layer to also have the LDAP server authenticate itself to the client.
        env.put("javax.security.sasl.server.authentication", "true");

		try
		{
			// The bind happens when the context is created, so connection and credential failures
			// surface here and reach the outer catch blocks.
			DirContext ctx = new InitialDirContext(env);

			SearchControls ctls = new SearchControls();
                        // Subtree scope searches the base DN and every entry below it.
                        ctls.setSearchScope(SearchControls.SUBTREE_SCOPE);
			NamingEnumeration answer =
				ctx.search(baseDN, filter, ctls);

			try
			{
				// Only the first matching entry is read; any further matches are ignored.
				if (answer.hasMore())
				{
					SearchResult result = (SearchResult) answer.next();
					Attributes attrs = result.getAttributes();

					try
					{
						// The target attribute is required: if it is absent, attr is null, the
						// exception that follows skips every contact field below, and
						// userGroupProfiles keeps its previous value.
						Attribute attr = attrs.get(targetAttrName);
						// Only the first value is taken, so a multi-valued group attribute
						// contributes a single value.
						String attrValue = (String) (attr.get(0));
						userGroupProfiles = attrValue;
						// Email, organization and phone are optional; each missing one is stored
						// as an empty string instead of failing the lookup.
						attr = attrs.get(eMailAttrName);
						String priorAttrValue = "";
						//Use if to accomodate missing email or organization empty strings
						if (attr != null) priorAttrValue = (String) (attr.get(0));
						insightUser.setEmail(priorAttrValue);
						attr = attrs.get(orgAttrName);
						priorAttrValue = "";
						if (attr != null) priorAttrValue = (String) (attr.get(0));
						insightUser.setOrganization(priorAttrValue);
						attr = attrs.get(phoneAttrName);
						priorAttrValue = "";
						if (attr != null) priorAttrValue = (String) (attr.get(0));
						insightUser.setPhone(priorAttrValue);
						// Both the last name and the login name are set to the principal name,
						// because no name attributes are read from the entry.
						insightUser.setLastName(userName);
						insightUser.setLoginName(userName);
						debugOut(insightUser.toString());
					}
					catch (Exception e)
					{
						//Target Attribute that was configured was not found in LDAP
						debugOut("Exception, the TargetAttributeName " + "\"" + targetAttrName +
							"\"" + " was not found or configured incorrectly: " +
							InsightUtilities.getStackTrace(e));
					}
				}
			}
			catch (Exception e)
			{
				//Search for user name failed
				debugOut("Exception, the search filter " + "\"" + filter + "\"" +
					" did not find the user, or the UserAttributeName or baseDN may not have been configured correctly: " +
					InsightUtilities.getStackTrace(e));
			}
			// Reached whether or not the entry was read, since errors while reading results are
			// caught by the inner handlers.
			ctx.close();
		}
		catch (CommunicationException ce) //This exception must be caught first!
		{
			// Only a communication failure is recorded for getCollections to rethrow; other naming
			// errors are just logged and end as an authorization failure.
			debugOut("Communication exception:\n" + InsightUtilities.getStackTrace(ce));
			ldapException = new SecurityServerConnectionException(false, true);
		}
		catch (NamingException e)
		{
			debugOut("Naming exception:\n" + InsightUtilities.getStackTrace(e));
		}
	}

	// Escapes the characters that have a special meaning in an LDAP search filter
	private static String escapeFilterValue(String value)
	{
		// A null value passes through unchanged.
		if (value == null)
		{
			return null;
		}
		// Each filter metacharacter (backslash, asterisk, both parentheses, NUL) becomes a
		// backslash followed by its two-digit hex code; every other character is copied as is.
		StringBuffer escaped = new StringBuffer();
		for (int j = 0; j < value.length(); j++)
		{
			char c = value.charAt(j);
			switch (c)
			{
				case '\\': escaped.append("\\5c"); break;
				case '*': escaped.append("\\2a"); break;
				case '(': escaped.append("\\28"); break;
				case ')': escaped.append("\\29"); break;
				case '\0': escaped.append("\\00"); break;
				default: escaped.append(c);
			}
		}
		return escaped.toString();
	}
	
	/**
	 * Returns a user (entity whose access rights are governed by this authorization
	 * handler after the user has been authorized by the authentication
	 * handler.  The email, telephone and organization elements of the returned
	 * entity are supported.
	 *
	 * @param authHandler					- the Authentication Handler
	 *
	 * @return a user representing the logged-in user.
	 *
	 * @throws SecurityServerConnectionException if a connection to a security server failed.
	 */
	public com.talrabex.insight.server.InsightUser getInsightUser(SecurityCallbackHandler handler,
															  IAuthenticationHandler authHandler)
		throws SecurityServerConnectionException
	{
		// Returns the user filled by the last LDAP search; the arguments are not used, so before
		// getCollections this holds only the contents of a freshly constructed InsightUser.
		return insightUser;
	}

    // ---------------------- MOST MANAGEMENT ITEMS ARE NOT SUPPORTED BY THIS HANDLER ------------------------------

	public boolean supportsManagement(SecurityCallbackHandler authHandler)
		throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
	{
		// Reports that this handler offers no user, group or share management to callers.
		return false;
	}

	public List getUserKeys(IAuthenticationHandler authHandler, SecurityCallbackHandler callbackHandler)
		throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
	{
		// No user listing is available here; callers receive null rather than an empty list.
		return null;
	}
	
	public IUser getUser(IAuthenticationHandler authHandler, SecurityCallbackHandler callbackHandler, IAuthorizationEntityKey key)
		throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
	{
		return null;
	}

	public void saveUser(IAuthenticationHandler authHandler, SecurityCallbackHandler callbackHandler, IUser user)
		throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
	{
		//does nothing!!!
	}
	
	public List getGroupKeys(IAuthenticationHandler authHandler, SecurityCallbackHandler callbackHandler)
		throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
	{
		return null;
	}
	
	public IAuthorizationGroup getGroup(IAuthenticationHandler authHandler, SecurityCallbackHandler callbackHandler, IAuthorizationEntityKey key)
		throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
	{
		return null;
	}

	public void saveGroup(IAuthenticationHandler authHandler, SecurityCallbackHandler callbackHandler, IAuthorizationGroup group)
		throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
	{
		//does nothing!!!
	}
	
	public List getShareKeys(IAuthenticationHandler authHandler, SecurityCallbackHandler callbackHandler)
		throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
	{
		return null;
	}

	public IShare getShare(IAuthenticationHandler authHandler, SecurityCallbackHandler callbackHandler, IAuthorizationEntityKey key)
		throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
	{
		return null;
	}

	public void saveShare(IAuthenticationHandler authHandler, SecurityCallbackHandler callbackHandler, IShare share)
		throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
	{
		//does nothing!!!
	}

	public List getShareSubfolderList(IAuthenticationHandler authHandler, SecurityCallbackHandler callbackHandler,
									  IAuthorizationEntityKey shareKey, ShareFolder folder)
		throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
	{
		// Unlike the other listing methods in this class, this one returns an empty list rather
		// than null.
		return new ArrayList();
	}

	public boolean addFolderToShare(IAuthenticationHandler authHandler, SecurityCallbackHandler callbackHandler,
									IAuthorizationEntityKey fromShareKey, IAuthorizationEntityKey toShareKey,
									ShareFolder sourceFolder, String newName, boolean setNewDuplicatesFolderTitle)
		throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
	{
		return false;
	}

	public boolean removeFolderFromShare(IAuthenticationHandler authHandler, SecurityCallbackHandler callbackHandler,
										 IAuthorizationEntityKey shareKey, ShareFolder folder,
										 boolean setNewDuplicatesFolderTitle)
		throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
	{
		return false;
	}

	public boolean linkKeys(IAuthenticationHandler authHandler, SecurityCallbackHandler callbackHandler, IAuthorizationEntityKey key, IAuthorizationEntityKey targetKey, Object o)
		throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
	{
		return false;
	}

	public boolean unlinkKeys(IAuthenticationHandler authHandler, SecurityCallbackHandler callbackHandler, IAuthorizationEntityKey key, IAuthorizationEntityKey targetKey)
		throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
	{
		return false;
	}
	
	public boolean setUserShareRights(IAuthenticationHandler authHandler, SecurityCallbackHandler callbackHandler, IShareAuthorizationKey shareAuthKey)
		throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
	{
		return false;
	}
	
	public boolean addCollectionToGroup(IAuthenticationHandler authHandler, SecurityCallbackHandler callbackHandler,
                           CollectionKey colKey, String colName, int colType,
						   IAuthorizationEntityKey groupKey)
		throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
	{
		// Declared outside the try so that the finally block can close whatever connection was
		// opened, even when the connection check fails or the server call throws.
		InsightUserClient client = null;

		try
		{
			client = new InsightUserClient(InsightUserManager.USER_SERVER_ADDRESS);

			if (client.isConnectionGood())
			{
				// The collection key is wrapped before it is sent, and the group is identified by
				// its unique identifier string.
				CollectionKeyWrapper wrapper = CollectionKeyWrapper.createCollectionKeyWrapper(colKey);
				return client.addCollectionToGroup(wrapper, colName, colType,
																  groupKey.getUniqueIdentifier());

			}
			else
            {
				throw new SecurityServerConnectionException(false, true);
			}
		}
		finally
		{
			if (client != null)
			{
				client.closeConnection();
			}
		}
	}
	
	public boolean addUserToGroup(IAuthenticationHandler authHandler, SecurityCallbackHandler callbackHandler, IAuthorizationEntityKey key, IAuthorizationEntityKey targetKey)
		throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
	{
		return false;
	}
	
	public boolean removeUserFromGroup(IAuthenticationHandler authHandler, SecurityCallbackHandler callbackHandler, IAuthorizationEntityKey key, IAuthorizationEntityKey targetKey)
		throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
	{
		return false;
	}

	public boolean removeUserFromShare(IAuthenticationHandler authHandler, SecurityCallbackHandler callbackHandler, IAuthorizationEntityKey key, IAuthorizationEntityKey targetKey)
		throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
	{
		return false;
	}

	public boolean addUserToShare(IAuthenticationHandler authHandler, SecurityCallbackHandler callbackHandler, IAuthorizationEntityKey key, IAuthorizationEntityKey targetKey, boolean privR, boolean privW, boolean privS)
		throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
	{
		return false;
	}

	public IAuthorizationEntityKey addUser(IAuthenticationHandler authHandler, SecurityCallbackHandler callbackHandler, String userName)
		throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
	{
		return null;
	}

	public boolean removeUser(IAuthenticationHandler authHandler, SecurityCallbackHandler callbackHandler, IAuthorizationEntityKey key)
		throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
	{
		return false;
	}
	
	public IAuthorizationEntityKey addUserGroup(IAuthenticationHandler authHandler, SecurityCallbackHandler callbackHandler, String groupName, String groupDescription)
		throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
	{
		// Group data goes to the server as a two-element list, name first and description second.
		List arrayData = new ArrayList();
		arrayData.add(groupName);
		arrayData.add(groupDescription);

		// entity type 1: user group
		if (addAuthorizationEntity(1, arrayData))
		{
			// The returned key uses the group name as its identifier and ManagedUserGroup as its
			// keyed class.
			return new ManagedInsightAuthorizationEntityKey(groupName,  ManagedUserGroup.class);
		}
		else
		{
			// A false answer from the server becomes an AuthorizationException; a connection
			// failure arrives instead as SecurityServerConnectionException from
			// addAuthorizationEntity.
			throw new AuthorizationException("Unable to add user group.");
		}
	}

	/**
	 * Opens a user-server connection for a single call and closes it in the finally block, whether
	 * the call returns or throws.
	 */
	private boolean addAuthorizationEntity(int entityType, Object entityData) throws SecurityServerConnectionException
	{
		InsightUserClient client = null;

		try
		{
			client = new InsightUserClient(InsightUserManager.USER_SERVER_ADDRESS);

			if (client.isConnectionGood())
			{
				return client.addAuthorizationEntity(entityType, entityData);
			}
			else
			{
				throw new SecurityServerConnectionException(false, true);
			}
		}
		finally
		{
			if (client != null)
			{
				client.closeConnection();
			}
		}
	}

	public boolean removeUserGroup(IAuthenticationHandler authHandler, SecurityCallbackHandler callbackHandler, IAuthorizationEntityKey key)
		throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
	{
		return false;
	}

	public IAuthorizationEntityKey addShare(IAuthenticationHandler authHandler, SecurityCallbackHandler callbackHandler, String shareName)
		throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
	{
		return null;
	}

	public boolean removeShare(IAuthenticationHandler authHandler, SecurityCallbackHandler callbackHandler, IAuthorizationEntityKey key)
		throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
	{
		return false;
	}
}
