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
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.ldap.Rdn;

/**
 * The implementation of LDAP authentication by searching condition
 * entries. The search conditions are defined as lists of filters and
 * attributes. The added search conditions are performed before the
 * user authentication with user entered password. User entered password
 * will be used for the last authentication. 
 */
public class LDAPAuthenticationSearchImpl implements LDAPAuthenticationSearch
{
	protected String ldapUserAttribute = "insightUser"; // LDAP attribute -- change to your needs
	protected String ldapURL = null; 
	protected String baseDN = null;
	protected Boolean loginSSL = null;
	protected String ldapSecurityPrincipal = null;
	protected String ldapSecurityPrincipalAttributes = null;
	protected String trustStorePath = null; // null if the default SSL cert is used otherwise the path
	protected List ldapSecurityPrincipalList = null;
	protected List ldapSearchFilters = null;
	protected List ldapAttributes = null;
	protected Pattern domianNamePattern = null;
	protected boolean activeDirectory = false;

	/**
	 * Create a new LDAPAuthenticationSearchImpl.
	 */
	public LDAPAuthenticationSearchImpl() {
		// Matches a dc or o key with optional spaces around '='. The captured value may contain
		// letters, digits, '-' and '.'.
		domianNamePattern = Pattern.compile("\\s*(dc|o)\\s*=\\s*([a-zA-Z0-9\\-.]+)");
	}

	/**
	 * Return the list of security principal list. 
	 * @return the security principal list
	 */
	public List getLdapSecurityPrincipalList() {
		return ldapSecurityPrincipalList;
	}

	/**
	 * Can set the list of security principal manually from configuration file.
	 * @param sList
	 */
	public void setLdapSecurityPrincipalList(List sList) {
		ldapSecurityPrincipalList = sList;
	}

	/**
	 * Can set the list of search conditions manually from configuration file.
	 * @param fList the list of search conditions
	 */
	public void setLdapSearchFilters(List fList) {
		ldapSearchFilters = fList;		
	}

	/**
	 * Returns the list of LDAP search filters.
	 * @return the list of LDAP search filters.
	 */
	public List getLdapSearchFilters() {
		return ldapSearchFilters;
	}
	
	/**
	 * Set the list of LDAP search attributes.
	 * @param aList the list of LDAP search attributes.
	 */
	public void setLdapSearchAttributes(List aList) {
		ldapAttributes = aList;
	}		
	
	/**
	 * Returns the list of LDAP search attributes.
	 * @return the list of LDAP search attributes.
	 */
	public List getLdapSearchAttributes() {
		return ldapAttributes;
	}

	/**
	 * Sets the LDAP user attribute. It must be an attribute on LDAP entries.
	 * (e.g. uid, cn, sAMAccountName (for Active Directory))
	 * @param ua
	 */
	public void setLdapUserAttribute(String ua) {
		ldapUserAttribute = ua;
	}

	/**
	 * Returns the LDAP user attribute.
	 * @return the LDAP user attribute
	 */
	public String getLdapUserAttribute() {
		return ldapUserAttribute;
	}

	/**
	 * Returns the LDAP URL.
	 * @return the LDAP URL
	 */
	public String getLdapURL() {
		return ldapURL;
	}

	/**
	 * Set the LDAP URL.
	 * @param url
	 */
	public void setLdapURL(String url) {
		ldapURL = url;
	}

	/**
	 * Returns the base DN. (e.g. ou=people,dc=my-domain,dc=com)
	 * @return the base DN.
	 */
	public String getBaseDN() {
		return baseDN;
	}

	/**
	 * Return the flag of LDAP SSL access
	 * @return the flag of LDAP SSL access
	 */
	public Boolean getLoginSSL() {
		return loginSSL;
	}

	/**
	 * Set the LDAP SSL access flag.
	 * @param ssl the LDAP SSL access flag.
	 */
	public void setLoginSSL(Boolean ssl) {
		loginSSL = ssl;
	}

	/**
	 * Set the base DN. (e.g. ou=people,dc=my-domain,dc=com)
	 * @param dn
	 */
	public void setBaseDN(String dn) {
		baseDN = dn;
	}

	/**
	 * Returns the security principal. (e.g.
	 * uid={0},ou=people,dc=my-domain,dc=com - "{0}" is substituted
	 * with a value that specified by ldapUserAttribute 
	 * @return the security principal.
	 */
	public String getLdapSecurityPrincipal() {
		return ldapSecurityPrincipal;
	}

	/**
	 * Set security principal. The value of following property will
	 * be substituted "{0}" with ldapUserAttribute value.
	 * (e.g. uid={0},ou=people,dc=my-domain,dc=com)
	 * @param lsp
	 */
	public void setLdapSecurityPrincipal(String lsp) {
		ldapSecurityPrincipal = lsp;
	}

	/**
	 * Returns the security principal attributes. (e.g. sAMAccountName,userPrincipalName)
	 * 
	 * @return the security principal attributes. (e.g. sAMAccountName,userPrincipalName,cn)
	 */
	public String getLdapSecurityPrincipalAttributes() {
		return ldapSecurityPrincipalAttributes;
	}

	/**
	 * Sets the security principal attributes. These attribute values are substituted with
	 * {0}, {1}, {2}, ... placeholders in the security principal value,
	 * (e.g. "sAMAccountName,userPrincipalName,cn").
	 * @param lspas
	 */
	public void setLdapSecurityPrincipalAttributes(String lspas) {
		ldapSecurityPrincipalAttributes = lspas;
	}
	
	/**
	 * Sets the trust SSL certificate file path.
	 * @param p
	 */
	public void setTrustStorePath(String p) {
		trustStorePath = p;
	}

	/**
	 * Returns trust store certificate file path.
	 * @return trust store certificate file path
	 */
	public String getTrustStorePath() {
		return trustStorePath;
	}

	/**
	 * Add the search filter. This filter condition is performed
	 * before the authentication with user entered password. The result
	 * of search is used as the dynamic value of search filter if
	 * it is a parent.
	 * 
	 * @param ldapSearchFilter
	 * @param ldapSearchAttribute
	 */
	public boolean addFilter(String ldapSearchFilter, String ldapSearchAttribute) {
		boolean result = false;
		
		// Both lists are created on the first add, so filters can be added without calling the
		// setters first.
		if (ldapSearchFilters == null)
			ldapSearchFilters = new ArrayList();
		debugOut("addFilter(..): ldapSearchFilter = " + ldapSearchFilter + ", ldapSearchAttribute = " + ldapSearchAttribute);
		// Filters and attributes are kept as parallel lists. The attribute is added only if its
		// filter was added, which keeps the indexes aligned.
		result = ldapSearchFilters.add(ldapSearchFilter);
		if (result) {
			if (ldapAttributes == null)
				ldapAttributes = new ArrayList();
			result = ldapAttributes.add(ldapSearchAttribute);
		}
		return result;
	}

	/**
	 * Create a list of SearchAttributes with the parameters and add it to the list.
	 * The list keeps the search filter / attribute condition to be performed before
	 * the authentication.
	 * 
	 * @param searchAttributesList the list of SearchAttributes
	 * @param username User entered username
	 * @param ldapSearchFilter LDAP search filter
	 * @param ldapSearchAttribute LDAP search attribute
	 * @return true if the search attributes created with the parameters are added in searchAttributesList successfully
	 */
	protected boolean addSearchAttributes(List searchAttributesList, String username, String ldapSearchFilter, String ldapSearchAttribute) {
		// Each condition carries the configured user attribute and the entered username along with
		// its filter and attribute.
		SearchAttributes searchAttributes = new SearchAttributes(ldapUserAttribute, username, ldapSearchFilter, ldapSearchAttribute);
		boolean result = addSearchAttributes(searchAttributesList, searchAttributes);
		return result;
	}

	/**
	 * Create the search conditions from the provided search filters and add them to
	 * the list.
	 * 
	 * @param searchAttributesList List of SearchAttributes
	 * @param username The username entered at the login dialog
	 * @param ldapSearchFilterList List of LDAP search filters
	 * @param ldapSearchAttributeList List of LDAP search attributes
	 */
	protected void addFilters(List searchAttributesList, String username, List ldapSearchFilterList, List ldapSearchAttributeList) {
		if (ldapSearchFilterList != null && ldapSearchAttributeList != null) {
			// More filters than attributes rejects the whole set, and populateSearchConditions
			// then falls back to a single default entry. Extra attributes beyond the filter count
			// are ignored.
			if (ldapSearchFilterList.size() > ldapSearchAttributeList.size()) {
				debugOut("Error: LDAP Filters / attributes inconsistent", 3);
			}
			else {
				for (int i = 0; i < ldapSearchFilterList.size(); i++) {
					Object filter = ldapSearchFilterList.get(i);
					Object attr = ldapSearchAttributeList.get(i);
					// Pairs with a null filter or attribute are skipped. The later entries then
					// shift down, so the previous-entry chaining follows the list as built, not
					// the configured index.
					if (filter != null && attr != null) {
						addSearchAttributes(searchAttributesList, username, (String)filter, (String)attr);
					}
				}
			}
		}
	}

	/**
	 * Add the search attribute object to the list
	 * @param searchAttributesList the list holding search attributes
	 * @param sas the search attribute object to be added to the list
	 * @return true if the search attribute object is added to the list successfully
	 */
	public boolean addSearchAttributes(List searchAttributesList, SearchAttributes sas) {
		return searchAttributesList.add(sas);
	}

	/**
	 * Set credentials are used for accessing Active Directory.
	 * @param ad true if it is accessed as Active Directory
	 */
	public void setActiveDirectory(boolean ad) {
		activeDirectory = ad;
	}

	/**
	 * Return the flag either Active Directory or not.
	 * @return true if it is accessed as Active Directory
	 */
	public boolean getActiveDirectory() {
		return activeDirectory;
	}

	/**
	 * Retrieves search attributes object in the searchAttributesList
	 * at the last but 1 position that is the last search filter
	 * @param searchAttributesList The list of search filters
	 * @return the last search filter or null
	 */
	protected SearchAttributes getLastSearchAttributes(List searchAttributesList) {
		// Picks the second-to-last entry, clamped at 0. For example, a size of 3 gives index 1,
		// and a size of 1 or 2 gives index 0. The last entry holds the same attribute keys as this
		// one, so its values fill the principal in order.
		int index = searchAttributesList.size() - 2; // last but 1
		index = (index < 0 ? 0 : index);
		debugOut("getLastSearchAttributes(..) index = " + index);
		Object obj = null;
		if (searchAttributesList != null) {
			obj = searchAttributesList.get(index);
		}
		debugOut("getLastSearchAttributes(..): obj = " + obj);
		return (obj == null ? null : (SearchAttributes)obj);
	}

	/**
	 * Returns the SearchAttributes list after superior and last
	 * SearchAttributes object are processed
	 * @param searchAttributesList the SearchAttributes list that is a return value
	 * @return the SearchAttributes list
	 */
	protected List getSearchAttributesList(List searchAttributesList) {
		return searchAttributesList;
	}

	/**
	 * The list of SearchAttributes contains search filter conditions for authentication.
	 * The list is iterated through and perform searches to retrieve attribute values.
	 * This search does not use user entered password for authentication however will use
	 * e.g. "Authenticated Users" group for the authentication in order to perform
	 * LDAP searches.
	 * 
	 * The attribute values found by preceding search are used for succeeding searches
	 * 
	 * @param searchAttributesList
	 * @param initialEnv
	 * @throws Exception
	 */
	protected void precedingSearches(List searchAttributesList, Hashtable initialEnv) throws Exception {
		debugOut("precedingSearches(..)");
		InitialDirContext ctx = null;

		try {
			// One context, bound with initialEnv, serves every search in the list and is closed in
			// the finally block.
			ctx = new InitialDirContext(initialEnv);			
			SearchControls sc = new SearchControls();
			// Subtree scope searches baseDN and every entry below it.
			sc.setSearchScope(SearchControls.SUBTREE_SCOPE);
			// For each search conditions get user entered username or
			// as a parent use the previous result of attributes.
			for (int i = 0; i < searchAttributesList.size(); i++) {
				SearchAttributes searchAttributes = (SearchAttributes)searchAttributesList.get(i);
				if (searchAttributes.getSearchFilter() != null) {

					// Each search filter parentheses contain parameters (arguments) to be substituted for {0}, {1}, {2}, ...
					// (see MessageFormat doc)
					// For the first search, the values of attributes specified by "searchAttributes.searchAttribute" are
					// set to the parameters in filter. The attributes values should be the user entered
					// username so far e.g. "cn".
					// For succeeding searches, the values of attributes previously obtained by the search
					// are used as the parameters in search filter.
					Object[] attributeValueObjects = null;
					// The first search fills its filter arguments from its own values, which start
					// from the entered username. Each later search reads the values found by the
					// entry before it, keyed by its own search attributes.
					if (i == 0) {
						attributeValueObjects = searchAttributes.values(searchAttributes.getSearchAttributes());
					}
					else {
						SearchAttributes previousSearchAttributes = (SearchAttributes)searchAttributesList.get(i - 1);
						attributeValueObjects = previousSearchAttributes.values(searchAttributes.getSearchAttributes());
					}
					debugOut("precedingSearches(..): LdapSearchFilter_ " + i + " = " + searchAttributes.getSearchFilter());
					// The values go in as filter arguments rather than being spliced into the
					// filter text, so the JNDI provider encodes them before filling {0}, {1}, ...
					// in the filter.
					NamingEnumeration answer = ctx.search(baseDN, searchAttributes.getSearchFilter(), attributeValueObjects, sc);
					// Results are stored back into this entry so that the next iteration, and
					// getLastSearchAttributes, can read them.
					searchAttributes.populateAttributeValues(answer, baseDN);
				}
			}
			
		} finally {
			if (ctx != null)
				ctx.close();
		}
	}

	/**
	 * The last search attributes will be used as values of ldapSecurityPrincipalAttributes
	 * to be substituted to {0}, {1}, {2}, ... in ldapSecurityPrincipal.
	 * getLastSearchAttributes(..) returns the last but 1 SearchAttributes, which
	 * contains the same attribute keys as the last one queried, so the values are
	 * retrieved in the order.
	 * 
	 * @param searchAttributesList The list of search conditions including search filters and search attributes
	 * @param env Environment property entries for LDAP login that contains user entered password
	 * @param activeDirectory Flag if it is accessed as Active Directory
	 * @throws Exception to the caller if it fails to login with the search conditions
	 */
	protected void searchWithCredential(List searchAttributesList, Hashtable env, boolean activeDirectory) throws Exception {
		debugOut("searchWithCredential(..): Security Settings: \n"
					+ "ldapUserAttribute = " + ldapUserAttribute + ", "
					+ "ldapURL = " + ldapURL + ", "
					+ "loginSSL = " + loginSSL.toString() + ", "
					+ "baseDN = " + baseDN + ", "
					+ "ldapSecurityPrincipal = " + ldapSecurityPrincipal + ", "
					+ "ldapSecurityPrincipalAttributes = " + ldapSecurityPrincipalAttributes);
		if (ldapSecurityPrincipal != null && ldapSecurityPrincipalAttributes != null) {
			InitialDirContext ctx = null;
			SearchAttributes searchAttributes = getLastSearchAttributes(searchAttributesList);
			
			try {
				// The comma-separated ldapSecurityPrincipalAttributes are resolved against the
				// stored search results and fill {0}, {1}, ... in ldapSecurityPrincipal, in the
				// listed order.
				String principalStr = MessageFormat.format(ldapSecurityPrincipal, searchAttributes.values(ldapSecurityPrincipalAttributes));
				debugOut("searchWithCredential(..): bound with principal = " + principalStr);
				// For Active Directory, the principal was already set to user@domain in
				// initEnvForLogin, so it is not overwritten here.
				if (!activeDirectory) {
					env.put(Context.SECURITY_PRINCIPAL, principalStr);
				}

				ctx = new InitialDirContext(env);
				debugOut("searchWithCredential(..): login sueccessful");
			}
			catch (AuthenticationException ae) {
				debugOut("Checks the ldapAuthenticationSearch properties of the configuration.", 3);
				// This is rethrown so loginWithSearch sees the failure. Other exceptions also
				// propagate from this method.
				throw ae;
			}
			finally {
				if (ctx != null)
					ctx.close();
			}
		}
		else {
			debugOut("searchWithCredential(..): ldapSecurityPrincipal or ldapSecurityPrincipalAttributes not specified in the config.");
		}
	}

	/**
	 * Authenticate with the security principal and user entered password
	 * specified in the initialEnv. The security principal is derived by
	 * the provided security principal with username
	 * @param initialEnv LDAP initial environment property including user entered password
	 * @param principal Security principal
	 * @param username username entered at the login dialog
	 * @return true if the authentication is succeeded
	 */
	protected boolean loginWithPrincipal(Hashtable initialEnv, String principal, String username, StringBuffer dn) {
		boolean valid = false;
		InitialDirContext ctx = null;
		// Rdn.escapeValue escapes DN special characters in the username, so "a,b" becomes "a\,b"
		// and cannot add RDNs to the principal.
		String principalStr = MessageFormat.format(principal, Rdn.escapeValue(username));
		
		try {
			debugOut("searchWithCredential(..): bound with principal = " + principalStr);

			initialEnv.put(Context.SECURITY_PRINCIPAL, principalStr);
			ctx = new InitialDirContext(initialEnv);
			// Appended only after the bind succeeded, since the constructor throws on failure. The
			// caller stops at the first success, so at most one principal is appended per call.
			if (dn != null)
				dn.append(principalStr);
			valid = true;
			debugOut("loginWithPrincipal(..): login sueccessful");
		}
		catch (Exception e) {
			debugOut("loginWithPrincipal(..): could not login with: " + principalStr, 3);
		}
		finally {
			try {
				if (ctx != null)
					ctx.close();
			}
			catch (Exception e) {}
		}
		return valid;
	}

	/**
	 * Try authenticating with the security principals in the list.
	 * @param username username entered at the login dialog
	 * @param password password entered at the login dialog
	 * @return true if the authentication is succeeded with a security principal.
	 */
	protected boolean loginWithPrincipalList(String username, String password, StringBuffer dn) {
		boolean valid = false;
		Hashtable initialEnv = new Hashtable();

		// Initial environment properties are set up
		// includes determining if login is via SSL or not
		initEnvForLogin(username, password, false, initialEnv);
		// Iterate through the list of security principals
		// format the principal with the entered username (e.g. uid={0},ou=people,dc=my_domain,dc=org)
		// and attempt to log in with this principal name and entered password
		for (int i = 0; i < ldapSecurityPrincipalList.size(); i++) {
			Object obj = ldapSecurityPrincipalList.get(i);
			if (obj != null) {

				// The same initialEnv is reused for every attempt. loginWithPrincipal overwrites
				// SECURITY_PRINCIPAL each time, so no reset is needed between tries.
				valid = loginWithPrincipal(initialEnv, obj.toString(), username, dn); // format principal and authenticate
				if (valid)
					break;
			}
		}
		
		return valid;
	}

	/**
	 * Do the set up for using trust certificate file
	 */
	protected void checkTrustStorePath() {

		if (trustStorePath != null && trustStorePath.length() > 0) {
			// Setting this system property is JVM-wide and affects every later SSL connection in
			// the process, not only LDAP.
			System.setProperty("javax.net.ssl.trustStore", trustStorePath);
		}
	}
		
	/**
	 * Create a list of search conditions, SearchAttributes class instances,
	 * based on the configured ldapSearchFilters and populate SearchAttributes with username
	 * If there is no specified as ldapSearchFilters, create one SearchAttributes
	 * instance.
	 * @param searchAttributesList the list of search conditions
	 * @param username username entered at the login dialog
	 */
	protected void populateSearchConditions(List searchAttributesList, String username) {
		if (ldapSearchFilters != null && ldapSearchFilters.size() > 0) {
			// Add the search filters to the search filters list
			addFilters(searchAttributesList, username, ldapSearchFilters, ldapAttributes);
		}

		// Also covers the case where every configured pair was rejected or skipped, so the search
		// list is never empty afterwards.
		if (searchAttributesList.size() == 0) { // Create one instance if no configured filters
			SearchAttributes searchAttributes = new SearchAttributes(ldapUserAttribute, username);
			addSearchAttributes(searchAttributesList, searchAttributes);
		}
	}

	/**
	 * The entry point called by the security mechanism to authorize users
	 * @param username User entered username
	 * @param password User entered password
	 * @param dn 
	 * @return true if the username is authorized successfully
	 */
	public boolean authenticate(String username, String password, StringBuffer dn) {
		boolean valid = false;

		// A simple bind with an empty password is an unauthenticated bind
		if (username == null || password == null || password.length() == 0) {
			return valid;
		}

		// Sets the default SSL cert, if it is specified.
		checkTrustStorePath();

		// Check Active Directory first.
		boolean validWindowsLogin = loginActiveDirectory(username, password);
		if (validWindowsLogin) {
			// If ldapSearchFilters are not configured, this LDAP bind DN
			// is the final result.
			if (ldapSearchFilters == null || ldapSearchFilters.size() == 0) {
				valid = true;
			}
			else {
				// Passes true, so the later bind keeps the user@domain principal instead of the
				// formatted one.
				valid = loginWithSearch(username, password, validWindowsLogin);
			}
		}
		else {
			// A configured principal list takes precedence over search filters. The filters are
			// not used on this path.
			if (ldapSecurityPrincipalList != null && ldapSecurityPrincipalList.size() > 0) { // Check ldapSecurityPrincipalList first, if exists
				valid = loginWithPrincipalList(username, password, dn);
			}
			else if (ldapSearchFilters == null || ldapSearchFilters.size() == 0) { // No ldapSecurityPrincipal / List specified and no search filters
				valid = false;
			}
			else {
				valid = loginWithSearch(username, password, validWindowsLogin);
			}
		}
		
		return valid;
	}
		
	/**
	 * Prints messages with no severity on System.out
	 * @param s the string of message
	 */
	public static void debugOut(String s) {
		System.out.println(s);
	}
	
	/**
	 * Prints messages on System.out; the level is ignored
	 * @param s the string of message
	 * @param level message level
	 */
	public static void debugOut(String s, int level) {
		System.out.println(s);
	}

	/**
	 * Initialize the environmental properties for opening LDAP connection
	 * @param username User entered username
	 * @param password User entered password
	 * @param activeDirectory Flag if it is accessed as Active Directory
	 * @param initialEnv Environmental properties object
	 */
	protected void initEnvForLogin(String username, String password, boolean activeDirectory, Hashtable initialEnv) {
		initialEnv.put(Context.INITIAL_CONTEXT_FACTORY,
					   com.sun.jndi.ldap.LdapCtxFactory.class.getName());
		// Requires loginSSL to be set. Only Boolean.TRUE turns on the "ssl" protocol, and FALSE
		// leaves the connection plain.
		if (loginSSL.equals(Boolean.TRUE)) {
			initialEnv.put(Context.SECURITY_PROTOCOL, "ssl");
		}

		initialEnv.put(Context.PROVIDER_URL, ldapURL);
		// In case of Active Directory, bind DN in Context.SECURITY_PRINCIPAL
		// form must be handled. The calling method is responsible for setting up.
		if (activeDirectory) {
			prepareActiveDirectoryEnv(initialEnv, username, password);
		}
		initialEnv.put(Context.SECURITY_CREDENTIALS, password);
		// Referrals are chased automatically rather than surfacing as a ReferralException.
		initialEnv.put(Context.REFERRAL, "follow");
	}

	/**
	 * Execute LDAP search condition queries and authorize with
	 * security principal attribute values and user entered
	 * password.
	 * 
	 * @param username User entered user name
	 * @param password User entered password
	 * @param activeDirectory true if it is accessed as Active Directory
	 * @return true if it is authorized successfully
	 */
	protected boolean loginWithSearch(String username, String password, boolean activeDirectory) {
		debugOut("loginWithSearch");
		boolean valid = false;
		Hashtable initialEnv = new Hashtable();
		List searchAttributesList = new ArrayList();
		
		// Create Search attributes with the search condition set up:
		populateSearchConditions(searchAttributesList, username);

		// Set up the environment for accessing LDAP
		initEnvForLogin(username, password, activeDirectory, initialEnv);

		try {
			// Perform searches by preceding search filter conditions
			// first and get the attribute values to be substituted to
			// the last/bind search filter. The last search with attributes
			// are used as bind with a security principal DN as the final
			// authorization.
			precedingSearches(searchAttributesList, initialEnv);
			// searchWithCredential(..) causes an exception if it does not success
			searchWithCredential(searchAttributesList, initialEnv, activeDirectory);
			// Reached only when neither call threw. Any exception from the searches or the bind
			// leaves valid false.
			valid = true;
		}
		catch (Exception e) {
			System.out.println("LDAPAuthenticationSearchImpl: authenticate(..): Error: message = " + e.getMessage());
			e.printStackTrace();
		}

		return valid;
	}

	/**
	 * Create an Active Directory DN for Active Directory authentication
	 * @param props The mutated object that includes all LDAP related properties
	 * @param username User entered username
	 * @param password User entered password
	 */
	protected void prepareActiveDirectoryEnv(Hashtable props, String username, String password) {
		createDomainName();
		// Assumes Microsoft Active Directory
		String principalName = username + '@' + domainNameForActiveDirectory;
		props.put(Context.SECURITY_PRINCIPAL, principalName);			
	}

	/**
	 * Retrieves Domain name from configured base DN
	 *
	 */
	protected void createDomainName() {
		synchronized (this) {
			// The domain is computed once per instance under the lock. Later changes to baseDN are
			// not reflected.
			if (domainNameForActiveDirectory == null) {
				if (baseDN == null) {
					System.out.println("Error: baseDN is not specified.");
				}
				// For example, "ou=people,dc=my-domain,dc=com" gives "my-domain.com". The ou part
				// does not match, and "dc" and "o" match only in lowercase.
				Matcher m = domianNamePattern.matcher(baseDN);
				while (m.find()) {
					if (m.group(1) != null && m.group(2) != null) {
						if (domainNameForActiveDirectory != null && domainNameForActiveDirectory.length() > 0) {
							domainNameForActiveDirectory = domainNameForActiveDirectory + '.' + m.group(2).trim();
						}
						else {
							domainNameForActiveDirectory = m.group(2).trim();
						}
					}
					else {
						System.out.println("Error: incorrect baseDN = " + baseDN);
					}
				}
			}
		}
		debugOut("Domain name: " + domainNameForActiveDirectory);
	}

	/**
	 * The domain name that is retrieved or created from the baseDN.
	 */
	protected String domainNameForActiveDirectory = null;

	/**
	 * Accesses to the property dn="dc=xxxx,dc=yyyy,dc=zzzz" and set the value dc value
	 * in foo.xxxx.yyyy.zzzz domain to access as Windows Active Directory.
	 * 
	 * @param username The user entered name
	 * @param password The user entered password
	 * @return true if the login is successful.
	 */
	protected boolean loginActiveDirectory(String username, String password) {
	    boolean valid = false;
	    DirContext context = null;
	    Hashtable props = new Hashtable();
			
		prepareActiveDirectoryEnv(props, username, password);
		props.put(Context.SECURITY_CREDENTIALS, password);

	    if (loginSSL.equals(Boolean.TRUE)) {
			props.put(Context.SECURITY_PROTOCOL, "ssl");
	    }
	    props.put(Context.REFERRAL, "follow");

	    try {
			// The '/' makes the URL end with an empty DN path. The bind itself uses the principal
			// and credentials from props.
			context = LdapCtxFactory.getLdapCtxInstance(ldapURL + '/', props);
			activeDirectory = true;
			valid = true;
			debugOut("loginActiveDirectory(..): authenticated with Active Directory");
	    }
		catch (javax.naming.NamingException ne) {
			System.out.println("Could not bind to Active Directory for user: " + " " + username);
			System.out.println("Tries to access as OpenLDAP");
		}
		finally {
			try {
				context.close();
			}
			catch (Exception e) {}
		}
	    return valid;
	}
}
