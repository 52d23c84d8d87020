package com.talrabex.insight.client.security.ldap;

import com.sun.jndi.ldap.LdapCtxFactory;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.naming.AuthenticationException;
import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.ldap.Rdn;

/**
 * This class implements the authentication with LDAP. The process of
 * authentication can have one or more searches in LDAP until authentication
 * is determined by `successful' binding to LDAP with the username and the
 * password, or it cannot verify the validity of user.
 *
 **/
 
public class LDAPAuthenticationSearchImpl implements LDAPAuthenticationSearch {
    /** User Attribute for search. this is usually "insightUser" */
	protected String ldapUserAttribute = "insightUser";

    /** LDAP URL for search. This need not be SSL */
	protected String ldapURL = null;

    /** Base dn for `tree' for search. */
	protected String baseDN = null;

    /** SSL Flag for the connection. Activates SSL connection when it is TRUE */
	protected Boolean loginSSL = null;       // set to TRUE when SSL connection

    /** LDAP Security settings. Attribute values will be substituted for `{0}',
     *  `{1}', `{2}' ....     */
	protected String ldapSecurityPrincipal = null;
    /** LDAP Security settings. Attribute values will be substituted for `{0}',
     *  `{1}', `{2}' ....     */
	protected String ldapSecurityPrincipalAttributes = null;

    /** Trust Store Path which contains the path to the `cacert' which has
        identified the X.509 certificate of LDAP for SSL. */
	protected String trustStorePath = null;

    /** LDAP Security settings. When ldapSecurityPrincipalList is not null or
        have element(s), it is tried before ldapSearch */
	protected List ldapSecurityPrincipalList = null;
    /** LDAP Search filter, which will contain element(s) corresponding to
     * those of ldapAttributes */
	protected List ldapSearchFilters = null;
    /** LDAP Search attributes. One of the attributes in the entry determined
     *  by the ldapSearchFilter(s), which should be corresponding to each
     *  related filter */
	protected List ldapAttributes = null;

    /** Pattern for domain name conversion for Active Directory */
	protected Pattern domianNamePattern = null;
    /** Set to TRUE after a successful authentication with Active Directory */
    protected boolean activeDirectory = false;

    /**
     * Constructs LDAPAuthenticationSearchImpl object. */
	public LDAPAuthenticationSearchImpl () {
		// Collects the value of every "dc=" or "o=" component of a DN for the Active Directory
		// domain name. Matching is case-sensitive, so only lowercase "dc" and "o" keys match. For
		// example, "ou=people,dc=example,dc=com" yields "example" and then "com".
		domianNamePattern = Pattern.compile("\\s*(dc|o)\\s*=\\s*([a-zA-Z0-9\\-.]+)");
	}

    /**
     * Returns security principal list in LDAP. */
	public List getLdapSecurityPrincipalList () {
		return ldapSecurityPrincipalList;
	}

    /**
     * Sets security principal list.
     * @param sList list of security principals */
	public void setLdapSecurityPrincipalList (List sList) {
		ldapSecurityPrincipalList = sList;
	}

    /**
     * Sets search filter list.
     * @param fList list of search filters */
	public void setLdapSearchFilters (List fList) {
		ldapSearchFilters = fList;
	}

    /**
     * Returns search filter list.
     * @return list of search filters */
	public List getLdapSearchFilters () {
		return ldapSearchFilters;
	}

    /**
     * Sets search attribute list. The attributes correspond to search
     * filters of the same index.
     * @param aList list of search attributes */
	public void setLdapSearchAttributes (List aList) {
		ldapAttributes = aList;
	}

    /**
     * Returns search attribute list. The attributes correspond to search
     * filters of the same index.
     * @return list of search attribute */
	public List getLdapSearchAttributes () {
		return ldapAttributes;
	}

    /**
     * Sets user attribute */
	public void setLdapUserAttribute (String ua) {
		ldapUserAttribute = ua;
	}

    /**
     * Returns user attribute */
	public String getLdapUserAttribute () {
		return ldapUserAttribute;
	}

    /**
     * Returns LDAP URL */
	public String getLdapURL () {
		return ldapURL;
	}

    /**
     * Sets LDAP URL */
	public void setLdapURL (String url) {
		ldapURL = url;
	}

    /**
     * Returns base DN */
	public String getBaseDN () {
		return baseDN;
	}

    /**
     * Returns TRUE if SSL is used */
	public Boolean getLoginSSL () {
		return loginSSL;
	}

    /**
     * Sets SSL flag */
	public void setLoginSSL (Boolean ssl) {
		loginSSL = ssl;
	}

    /**
     * Sets baseDN */
	public void setBaseDN (String dn) {
		baseDN = dn;
	}

    /**
     * Returns LDAP principal */
	public String getLdapSecurityPrincipal () {
		return ldapSecurityPrincipal;
	}

    /**
     * Sets LDAP security principal */
	public void setLdapSecurityPrincipal (String lsp) {
		ldapSecurityPrincipal = lsp;
	}

    /**
     * Returns LDAP security principal attributes */
	public String getLdapSecurityPrincipalAttributes () {
		return ldapSecurityPrincipalAttributes;
	}

    /**
     * Sets LDAP security principal attributes */
	public void setLdapSecurityPrincipalAttributes (String lspas) {
		ldapSecurityPrincipalAttributes = lspas;
	}

    /**
     * Sets trust store path which contains the `cacerts' as the X.509 certificate
     * chain object. */
	public void setTrustStorePath (String p) {
		trustStorePath = p;
	}

    /**
     * Returns trust store path which contains the `cacerts' as the X.509
     * certificate chain object. */
	public String getTrustStorePath () {
		return trustStorePath;
	}

    /**
     * Adds search conditions.
     * @param ldapSearchFilter LDAP search filter
     * @param ldapSearchAttribute LDAP search attribute corresponding to the filter
     * @return TRUE if added successfully */
	public boolean addFilter (String ldapSearchFilter, String ldapSearchAttribute) {
		// Filters and attributes are kept index-aligned: the attribute is added only when the
		// filter was added, so entry i of one list pairs with entry i of the other.
		boolean result = false;

		if (ldapSearchFilters == null) {
			ldapSearchFilters = new ArrayList ();
        }

		debugOut ("addFilter(..): ldapSearchFilter = "+ldapSearchFilter
					+", ldapSearchAttribute = "+ldapSearchAttribute);

		result = ldapSearchFilters.add (ldapSearchFilter);

		if (result) {
			if (ldapAttributes == null) {
				ldapAttributes = new ArrayList ();
            }

			result = ldapAttributes.add (ldapSearchAttribute);
		}

		return result;
	}


    /**
     * Adds SearchAttributes object to the protected list object.
     * @param searchAttributesList list of search condition used to add the new
     *                             new SearchAttributes object.
     * @param username username
     * @param ldapSearchFilter search filter
     * @param ldapSearchAttribute search attribute.
     * @return TRUE if succesfully added */
    protected boolean addSearchAttributes
        (List searchAttributesList, String username,
                    String ldapSearchFilter, String ldapSearchAttribute)
    {
		// The user attribute and username go into every entry, so each search can substitute the
		// username.
		SearchAttributes searchAttributes =
							new SearchAttributes (ldapUserAttribute, username,
											ldapSearchFilter, ldapSearchAttribute);
		boolean result = addSearchAttributes (searchAttributesList, searchAttributes);

		return result;
	}


    /**
     * Adds filters into the protected field, by constructing SearchAttributes objects.
     * @param searchAttributesList list of search condition used to add the new
     *                             new SearchAttributes object.
     * @param username username
     * @param ldapSearchFilterList To be added list of search filters
     * @param ldapSearchAttributeList To be added list of respective search attributes
     * */
	protected void addFilters
        (List searchAttributesList, String username,
						List ldapSearchFilterList, List ldapSearchAttributeList)
	{
		if (ldapSearchFilterList != null && ldapSearchAttributeList != null) {
			// More filters than attributes is rejected as a whole and nothing is added. Extra
			// attributes beyond the filter count are ignored.
			if (ldapSearchFilterList.size() >  ldapSearchAttributeList.size()) {
				debugOut ("Error: LDAP Filters / attributes inconsistent", 3);
            } else {
				for (int i = 0; i < ldapSearchFilterList.size(); i ++) {
					Object filter = ldapSearchFilterList.get(i);
					Object attr = ldapSearchAttributeList.get(i);

					// A pair with a null filter or attribute is skipped, so later entries shift
					// down one index in searchAttributesList.
					if (filter != null && attr != null) {
						addSearchAttributes (searchAttributesList, username,
										(String)filter, (String)attr);
                    }
                }
            }
        }
	}


    /**
     * Adds SearchAttributes object to the protected list object.
     * @param searchAttributesList list of search condition used to add the new
     *                             new SearchAttributes object.
     * @param sas SearchAttributes object to be added
     * @return TRUE if succesfully added */
	public boolean addSearchAttributes
                            (List searchAttributesList, SearchAttributes sas)
	{
		return searchAttributesList.add (sas);
	}

    /**
     * Sets Active Directory flag. Set TRUE enables Active Directory authentication.
     * @param ad When TRUE, authentication with Active Directory is set.
     */
	public void setActiveDirectory (boolean ad) {
        activeDirectory = ad;
    }

    /**
     * Returns Active Directory flag. TRUE if Active Directory authentication
     * is set
     * @return TRUE if acive directory is set */
	public boolean getActiveDirectory () {
        return activeDirectory;
    }

    /**
     * Returns the second to last SearchAttributes in the list, or the first
     * one when the list has fewer than two elements.
     * @param searchAttributesList list of SearchAttributes
     * @return the selected SearchAttributes in the list. */
	protected SearchAttributes getLastSearchAttributes (List searchAttributesList) {
		// Picks the second to last entry, or entry 0 for shorter lists. A list of 3 gives index 1,
		// and a list of 1 gives index 0. An empty list makes get(0) throw
		// IndexOutOfBoundsException.
		int index = searchAttributesList.size() - 2;
        index = index < 0 ? 0 : index;
		debugOut ("getLastSearchAttributes(..) index = "+index);
		Object obj = null;

		if (searchAttributesList != null) {
			obj = searchAttributesList.get (index);
        }

		debugOut ("getLastSearchAttributes(..): obj = "+obj);

		return obj == null ? null : (SearchAttributes) obj;
	}

    /**
     * Returns the list of SearchAttributes
     * @param searchAttributesList list of SearchAttributes
     * @return the given searchAttributesList. This is implemented to be overridden
     *         by the derived classes. */

	protected List getSearchAttributesList (List searchAttributesList) {
		return searchAttributesList;
	}

    /**
     * Performs searching in LDAP until it finds the user along searchAttributesList.
     * @param searchAttributesList list of SearchAttributes
     * @param initialEnv initial parameters for searching
     * @exception java.lang.Exception raises the exception from the processes */
	protected void precedingSearches (List searchAttributesList, Hashtable initialEnv)
        throws java.lang.Exception
	{
		debugOut ("precedingSearches(..)");
		InitialDirContext ctx = null;

		try {
			// One connection serves every search in the list and is closed in the finally block,
			// even when a search throws.
			ctx = new InitialDirContext (initialEnv);

			SearchControls sc = new SearchControls();
			sc.setSearchScope(SearchControls.SUBTREE_SCOPE);

			// this loop searches LDAP with SearchAttributes in the searchAttributesList
			// then finds user's attribute value of the attribute for next search. 
			// This causes to search users under groups.
			for (int i = 0; i < searchAttributesList.size(); i ++) {
				SearchAttributes searchAttributes = 
					(SearchAttributes) searchAttributesList.get (i);

				if (searchAttributes.getSearchFilter() != null) {
					Object[] attributeValueObjects = null;

					if (i == 0) {
						attributeValueObjects = 	// usually insightUser Attribute
							searchAttributes.values (searchAttributes.getSearchAttributes()); 
					} else {
						SearchAttributes previousSearchA = 
							(SearchAttributes)searchAttributesList.get (i-1);

						// will be used for the next search
						attributeValueObjects = previousSearchA.values 
										(searchAttributes.getSearchAttributes());
					}

					debugOut ("precedingSearches(..): LdapSearchFilter_ "+i+" = "
							+searchAttributes.getSearchFilter());

					// JNDI substitutes the filter arguments into "{0}", "{1}" … of the filter and
					// escapes them as filter values.
					NamingEnumeration answer = ctx.search (baseDN, 
										searchAttributes.getSearchFilter(), 
										attributeValueObjects, sc);

					// Stores the results in this entry so the next iteration and
					// searchWithCredential can read them.
					searchAttributes.populateAttributeValues (answer, baseDN);
				}
			}
		} finally {
			if (ctx != null) {
				ctx.close();
            }
        }
	}

    /**
     * Tries to authenticate with credential in LDAP, after searching in LDAP
     * by the searchAttributesList
     * @param searchAttributesList list of SearchAttributes for searching
     * @param env parameters for LDAP access
     * @param activeDirectory to be used when authentication for MS Active Directory.
     * @exception java.lang.Exception raises the exception from the processes
     */
	protected void searchWithCredential
        (List searchAttributesList, Hashtable env, boolean activeDirectory)
        throws java.lang.Exception
	{
		debugOut ("searchWithCredential(..): Security Settings: \n"
				+"ldapUserAttribute = "+ldapUserAttribute
				+", ldapURL = "+ldapURL
				+", loginSSL = "+loginSSL
				+", baseDN = "+baseDN
				+", ldapSecurityPrincipal = "+ldapSecurityPrincipal
				+", ldapSecurityPrincipalAttributes = "+ldapSecurityPrincipalAttributes);

		// When either setting is null no bind happens here, and loginWithSearch still reports
		// success once the preceding searches have completed.
		if (ldapSecurityPrincipal != null
			&& ldapSecurityPrincipalAttributes != null)
		{
			InitialDirContext ctx = null;
			SearchAttributes searchAttributes = 
					getLastSearchAttributes (searchAttributesList);

			try {
				// The principal template gets its "{n}" placeholders from the attribute values
				// found by the searches, taken from the entry chosen by getLastSearchAttributes.
				String principalStr = MessageFormat.format (ldapSecurityPrincipal, 
								searchAttributes.values(ldapSecurityPrincipalAttributes));
				debugOut 
				("searchWithCredential(..): bound with principal = "+principalStr);

				// In Active Directory mode the principal stays "username@domain", as set by
				// prepareActiveDirectoryEnv.
				if (!activeDirectory) {
					env.put (Context.SECURITY_PRINCIPAL, principalStr);
				}
				// Creating the context performs the bind. A wrong password throws
				// AuthenticationException, which is rethrown so loginWithSearch returns false.
				ctx = new InitialDirContext (env);
				debugOut ("searchWithCredential(..): login sueccessful");
			}
			catch (AuthenticationException ae) {
				debugOut ("Checks the ldapAuthenticationSearch properties of the configuration.", 3);
				throw ae;
			}
			finally {
				if (ctx != null) {
					ctx.close();
                }
			}
		} else {
			debugOut 
			("searchWithCredential(..): ldapSecurityPrincipal or "
			+"ldapSecurityPrincipalAttributes not specified in the config.");
		}
	}

    /**
     * Login to LDAP with the given principal.
     * @param initialEnv parameters for LDAP access
     * @param principal principal used for LDAP login
     * @param username username substituted into the principal
     * @param dn receives the principal used when the login succeeds
     * @return TRUE if the login succeeded
     */
	protected boolean loginWithPrincipal (Hashtable initialEnv, String principal,
													String username, StringBuffer dn)
	{
		boolean valid = false;
		InitialDirContext ctx = null;
		// The username is escaped as an RDN value, so characters like ',' or '+' cannot change the
		// structure of the formatted DN.
		String principalStr = MessageFormat.format (principal,
				username == null ? null : Rdn.escapeValue (username));

		try {
			debugOut ("searchWithCredential(..): bound with principal = "+principalStr);
			// The same env is reused for every principal in the list, so each attempt overwrites
			// the previous principal.
			initialEnv.put (Context.SECURITY_PRINCIPAL, principalStr);
			ctx = new InitialDirContext (initialEnv);

			// The DN is appended only after a successful bind. The caller stops at the first
			// success, so it is appended at most once.
			if (dn != null) {
				dn.append (principalStr);
            }
			
			valid = true;
			debugOut ("loginWithPrincipal(..): login sueccessful");
		}
		catch (Exception e) {
			debugOut 
			("loginWithPrincipal(..): could not login with: "+principalStr, 3);
		}
		finally {
			try {
				if (ctx != null) {
					ctx.close();
                }
			} catch (Exception e) {
            }
		}

		return valid;
	}

    /**
     * Tries to login with each principal in the principal list.
     * @param username username used for login
     * @param password password used for login
     * @param dn receives the principal used when the login succeeds
     * @return TRUE if username and password are correctly given.
     */
	protected boolean loginWithPrincipalList 
                                (String username, String password, StringBuffer dn)
	{
		boolean valid = false;
		// An empty password would make an LDAP simple bind unauthenticated, so the bind could
		// succeed without checking the user. It is rejected before any connection is made.
		if (password == null || password.length() == 0) {
			return false;
		}
		Hashtable initialEnv = new Hashtable ();
		initEnvForLogin (username, password, false, initialEnv);
			
		// Principals are tried in list order and the first that binds wins. Null entries are
		// skipped.
		for (int i = 0; i < ldapSecurityPrincipalList.size(); i ++) {
			Object obj = ldapSecurityPrincipalList.get (i);			

			if (obj != null) {				
				valid = loginWithPrincipal 
					(initialEnv, obj.toString(), username, dn);

				if (valid) {
					return valid;
                }
			}
		}

		return valid;
	}

    /**
     * Sets System property when trustStorePath is set */
	protected void checkTrustStorePath () {
		if (trustStorePath != null && trustStorePath.length() > 0) {
			// This is a JVM-wide property, so it affects every SSL connection in the process, not
			// only LDAP.
			System.setProperty ("javax.net.ssl.trustStore", trustStorePath);
        }
	}

    /**
     * Populates search conditions out of the LDAP search filter list and attributes.
     * @param searchAttributesList the list to ne populated
     * @param username username for authentication
     */
	protected void populateSearchConditions (List searchAttributesList, String username) {
		if (ldapSearchFilters != null && ldapSearchFilters.size() > 0) {
			//  search filters for SearchAttributes
			addFilters (searchAttributesList, username, 
							ldapSearchFilters, ldapAttributes);
		}

		if (searchAttributesList.size() == 0) {
			//SearchAttributes for final authentication
			SearchAttributes searchAttributes = new SearchAttributes 
									(ldapUserAttribute, username);

			addSearchAttributes (searchAttributesList, searchAttributes);
		}
	}
	
    /**
     * Uses LDAP to verify whether the given pair of username and password is correct.
     * The flow of tha authentication is implemented in this method: Active
     * Directory is tried first, then the principal list, then the search filters.
	 * @param username username for authentication
     * @param password password for authentication
     * @param dn receives the principal used when the principal list login succeeds
     * @return TRUE if the pair is correct.
     */
    public boolean authenticate (String username, String password, StringBuffer dn) {
		boolean valid = false;
		checkTrustStorePath ();
		
        // Active Directory is always tried first. On success it also sets the activeDirectory
        // field, which stays true afterwards.
        boolean validWindowsLogin = loginActiveDirectory (username, password);

        if (validWindowsLogin) {
            // After an Active Directory login with no search filters, the bind alone decides the
            // result. With filters, the searches also have to succeed, running with the Active
            // Directory principal.
            if (ldapSearchFilters == null || ldapSearchFilters.size() == 0) {
                valid = true;
            } else {
                valid = loginWithSearch (username, password, validWindowsLogin);
            }
        } else if (ldapSecurityPrincipalList != null
                        && ldapSecurityPrincipalList.size() > 0)
        {
            // Only this path fills dn. The other paths leave it untouched.
            valid = loginWithPrincipalList 
                (username, password, dn);
        } else if (ldapSearchFilters != null && ldapSearchFilters.size() != 0) {
            valid = loginWithSearch (username, password, validWindowsLogin);
        } else {
            valid = false;
        }

		return valid;
	}

    /**
     * For debug. You can set a breakpoint here to see debug messages */
	public static void debugOut (String s) {
		// Both overloads print to standard output. The level argument has no effect.
		System.out.println (s);
	}
    /**
     * For debug. You can set a breakpoint here to see debug messages */
	public static void debugOut (String s, int level) {
		System.out.println (s);
	}

    /**
     * Initializes jndi parameters for login.
     * @param username person who has the password for authentication
     * @param password password for authentication
     * @param activeDirectory to be used when the authentication for Active Directory
     * @param initialEnv HashTable for JNDI parameter.*/
	protected void initEnvForLogin (String username, String password,
							boolean activeDirectory, Hashtable initialEnv)
	{
		initialEnv.put(Context.INITIAL_CONTEXT_FACTORY, 
						"com.sun.jndi.ldap.LdapCtxFactory");

		// Only Boolean.TRUE enables SSL. Null or FALSE leaves the connection plain.
		if (Boolean.TRUE.equals(loginSSL)) {
			initialEnv.put(Context.SECURITY_PROTOCOL, "ssl");
		}

		initialEnv.put(Context.PROVIDER_URL, ldapURL);

		// Only Active Directory mode sets a principal here. In the other modes the principal is
		// added later by searchWithCredential or loginWithPrincipal.
		if (activeDirectory) {
            prepareActiveDirectoryEnv (initialEnv, username, password);
        }

		initialEnv.put (Context.SECURITY_CREDENTIALS, password);
		// Referrals returned by the server are chased, so a search can continue on another server
		// with the same credentials.
		initialEnv.put (Context.REFERRAL, "follow");
	}

	/**
	 * Runs the configured search chain and then binds as the principal derived from the results.
	 * Any exception from either step makes the login invalid.
	 */
	protected boolean loginWithSearch 
		(String username, String password, boolean activeDirectory)
	{
		debugOut ("loginWithSearch");
		boolean valid = false;
		// An empty password is rejected for the same reason as in loginWithPrincipalList.
		if (password == null || password.length() == 0) {
			return false;
		}
		Hashtable initialEnv = new Hashtable ();
		List searchAttributesList = new ArrayList ();
		populateSearchConditions (searchAttributesList, username);		
		// initialEnv is mutated later by searchWithCredential, which puts the bind principal into
		// it.
		initEnvForLogin (username, password, activeDirectory, initialEnv);
		
		try {
			
			precedingSearches (searchAttributesList, initialEnv);
			searchWithCredential (searchAttributesList, initialEnv,
													activeDirectory);		
			valid = true;
		} catch (Exception e) {
			System.out.println ("LDAPAuthenticationSearchImpl: "
								+"authenticate(..): Error: message = "+e.getMessage());
			e.printStackTrace();
		}	

		return valid;
	}


    /**
     * Prepares parameters for Active Directory access
     * @param props property parameters for MS Active Directory access
     * @param username username who use the password for authentication
     * @param password password for authentication */
	protected void prepareActiveDirectoryEnv (Hashtable props,
												String username, String password) 
	{
		createDomainName ();
		String principalName = username+'@'+domainNameForActiveDirectory;
		props.put (Context.SECURITY_PRINCIPAL, principalName);
	}


    /**
     * Creates the domain name used for Active Directory access if it has not
     * been created. */
	protected void createDomainName () {
		// The domain name is built once and cached. Later changes to baseDN are not reflected.
		synchronized (this) {
			if (domainNameForActiveDirectory == null) {
				if (baseDN == null) {
					System.out.println ("Error: baseDN is not specified.");
					return;
				}
				
				Matcher m = domianNamePattern.matcher (baseDN);

				while (m.find()) {
					if (m.group(1) != null && m.group(2) != null) { 
						// Components are joined with '.' in the order they appear in baseDN.
						if (domainNameForActiveDirectory != null 
										&& domainNameForActiveDirectory.length() > 0)
						{
							domainNameForActiveDirectory 
									= domainNameForActiveDirectory
									+'.'+m.group(2).trim();
						} else {
							domainNameForActiveDirectory = m.group(2).trim();
						}
					} else {
						System.out.println ("Error: incorrect baseDN = "+baseDN);
					}
				}
			}
		}
		debugOut ("Domain name: "+domainNameForActiveDirectory);				
	}

    /**
     * Domain name used for Active Directory login. */
	protected String domainNameForActiveDirectory = null;


	protected boolean loginActiveDirectory (String username, String password) {
		boolean valid = false;
		Hashtable props = new Hashtable ();
		// Runs before the empty-input check, so the domain name is computed even when the method
		// returns false right away.
		prepareActiveDirectoryEnv (props, username, password);
		
		// An empty password would make the bind unauthenticated, so empty input is rejected before
		// any connection.
		if (username == null || username.length() == 0
			|| password == null || password.length() == 0)
		{
			return false;
		}

		props.put (Context.SECURITY_CREDENTIALS, password);

		if (Boolean.TRUE.equals(loginSSL)) {
			props.put(Context.SECURITY_PROTOCOL, "ssl");
		}

		props.put (Context.REFERRAL, "follow");

		DirContext context = null;
		try {
            // The bind happens when the context is created. Failure throws NamingException, and
            // authenticate then falls back to the principal list or the search filters.
            context = LdapCtxFactory.getLdapCtxInstance (ldapURL+'/', props);
			activeDirectory = true;
			valid = true;

			debugOut ("loginActiveDirectory(..): authenticated with Active Directory");
		} catch(NamingException e) {
			System.out.println ("Could not bind to Active Directory for user:  "
																+username);
			System.out.println ("Tries to access as OpenLDAP");
		} finally {
			// When the bind failed, context is still null; this catch also absorbs the exception
			// that close then raises.
			try {
				context.close ();
			} catch (Exception e) {
			}
		}

		return valid;
	}
}
