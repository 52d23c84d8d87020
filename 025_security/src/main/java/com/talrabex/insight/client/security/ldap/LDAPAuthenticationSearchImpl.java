/*
 * Decides whether a user name and password are accepted by an LDAP server, always starting with a
 * direct Active Directory bind as user@domain, where the domain is derived from the base DN. When
 * search filters are configured, loginWithSearch then runs a chain of SearchAttributes lookups,
 * each feeding values found by the previous step into its own filter, and finally binds with a
 * principal formatted from the last step's values. The configured filter and attribute lists are
 * index-paired, the derived domain name is cached on the instance, and a successful Active
 * Directory bind also sets the activeDirectory field.
 */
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

public class LDAPAuthenticationSearchImpl implements LDAPAuthenticationSearch
{
	/**
	 * Name that SearchAttributes.values treats as the login user name when no search result
	 * supplies it, so a filter argument listing this name is replaced by the name being
	 * authenticated.
	 */
	protected String ldapUserAttribute = "insightUser";
	protected String ldapURL = null;
	protected String baseDN = null;
	protected Boolean loginSSL = null;
	/**
	 * ldapSecurityPrincipal is a MessageFormat pattern, and ldapSecurityPrincipalAttributes is a
	 * comma-separated list of attribute names whose values from the last search fill its {0}, {1}
	 * placeholders in searchWithCredential.
	 */
	protected String ldapSecurityPrincipal = null;
	protected String ldapSecurityPrincipalAttributes = null;
	protected String trustStorePath = null;
	/**
	 * ldapSearchFilters and ldapAttributes are parallel lists: entry i of ldapAttributes names,
	 * comma-separated, the attributes whose values become the arguments of filter i.
	 */
	protected List ldapSearchFilters = null;
	protected List ldapAttributes = null;

	protected Pattern domianNamePattern = null;
	protected boolean activeDirectory = false;

	public LDAPAuthenticationSearchImpl()
	{
		// Captures the first two consecutive dc components of a DN, allowing spaces around the =
		// and the comma; for "ou=staff,dc=example,dc=com" groups 1 and 2 are example and com.
		domianNamePattern = Pattern.compile("dc\\s*=\\s*(\\w+)\\s*,\\s*dc\\s*=\\s*(\\w+)");
	}

	public void setLdapSearchFilters(List filters)
	{
		ldapSearchFilters = filters;
	}

	public List getLdapSearchFilters()
	{
		return ldapSearchFilters;
	}

	public void setLdapSearchAttributes(List attributes)
	{
		ldapAttributes = attributes;
	}

	public List getLdapSearchAttributes()
	{
		return ldapAttributes;
	}

	public void setLdapUserAttribute(String ldapUserAttribute)
	{
		this.ldapUserAttribute = ldapUserAttribute;
	}

	public String getLdapUserAttribute()
	{
		return ldapUserAttribute;
	}

	public String getLdapURL()
	{
		return ldapURL;
	}

	public void setLdapURL(String ldapURL)
	{
		this.ldapURL = ldapURL;
	}

	public String getBaseDN()
	{
		return baseDN;
	}

	public Boolean getLoginSSL()
	{
		return loginSSL;
	}

	public void setLoginSSL(Boolean loginSSL)
	{
		this.loginSSL = loginSSL;
	}

	public void setBaseDN(String baseDN)
	{
		this.baseDN = baseDN;
	}

	public String getLdapSecurityPrincipal()
	{
		return ldapSecurityPrincipal;
	}

	public void setLdapSecurityPrincipal(String ldapSecurityPrincipal)
	{
		this.ldapSecurityPrincipal = ldapSecurityPrincipal;
	}

	public String getLdapSecurityPrincipalAttributes()
	{
		return ldapSecurityPrincipalAttributes;
	}

	public void setLdapSecurityPrincipalAttributes(String ldapSecurityPrincipalAttributes)
	{
		this.ldapSecurityPrincipalAttributes = ldapSecurityPrincipalAttributes;
	}

	public void setTrustStorePath(String path)
	{
		this.trustStorePath = path;
	}

	public String getTrustStorePath()
	{
		return this.trustStorePath;
	}

	/**
	 * Appends a filter and its attribute list together so both lists stay index-aligned; the
	 * attribute is added only if the filter was, and the return value reports whether both were
	 * added.
	 */
	public boolean addFilter(String ldapsearchFilter, String ldapsearchAttribute)
	{
		if (ldapSearchFilters == null)
			ldapSearchFilters = new ArrayList();

		debugOut("addFilter(..): ldapSearchFilter = " + ldapsearchFilter + ", ldapSearchAttribute = " + ldapsearchAttribute);
		boolean add = ldapSearchFilters.add(ldapsearchFilter);
		if (add) {
			if (ldapAttributes == null)
				ldapAttributes = new ArrayList();
			add = ldapAttributes.add(ldapsearchAttribute);
		}
		return add;
	}

	protected boolean addSearchAttributes(List list, String username, String searchFilter, String searchAttributes) {
		return addSearchAttributes(list, new SearchAttributes(
						ldapUserAttribute, username, searchFilter, searchAttributes));
	}

	/**
	 * Builds one SearchAttributes per filter/attribute pair, in order. If there are more filters
	 * than attributes, nothing is added and only an error is logged; attributes beyond the filter
	 * count are ignored, and a pair with either side null is skipped.
	 */
	protected void addFilters(List list, String userName, List ldapSearchFilters, List ldapAttributes) {
		if (ldapSearchFilters == null || ldapAttributes == null)
			return;

		if (ldapSearchFilters.size() > ldapAttributes.size()) {
			debugOut("Error: LDAP Filters / attributes inconsistent", 3);
		} else {
			for (int i = 0; i < ldapSearchFilters.size(); i++) {
				Object obj = ldapSearchFilters.get(i);
				Object obj2 = ldapAttributes.get(i);
				if (obj != null && obj2 != null)
					addSearchAttributes(list, userName, (String)obj, (String)obj2);
			}
		}
	}

	public boolean addSearchAttributes(List list, SearchAttributes searchAttributes) {
		return list.add(searchAttributes);
	}

	public void setActiveDirectory(boolean activeDirectory) {
		this.activeDirectory = activeDirectory;
	}

	public boolean getActiveDirectory() {
		return activeDirectory;
	}

	/**
	 * Returns the final step of the search chain, whose results supply the principal values; the
	 * index is clamped to 0, and populateSearchConditions ensures the list built by
	 * loginWithSearch holds at least one entry.
	 */
	protected SearchAttributes getLastSearchAttributes(List list) {
		int index = list.size() - 1;
		index = index < 0 ? 0 : index;

		debugOut("getLastSearchAttributes(..) index = " + index);
		Object obj = null;
		if (list != null)
			obj = list.get(index);
		debugOut("getLastSearchAttributes(..): obj = " + obj);
		return (obj == null) ? null : (SearchAttributes)obj;
	}

	protected List getSearchAttributesList(List list) {
		return list;
	}

	/**
	 * Opens one context with env and runs each step that has a filter, in list order, over the
	 * whole subtree under baseDN. The filter arguments for step i come from the results of step
	 * i-1, so step 0 can only use the user name or its dn fallback; for example, filter
	 * "(uid={0})" with attribute insightUser becomes (uid=jdoe) for user jdoe. Each step keeps
	 * only its first result.
	 */
	protected void precedingSearches(List searchAttributesList, Hashtable env) throws Exception {
		debugOut("precedingSearches(..)");
		InitialDirContext ctx = null;

		try {
			ctx = new InitialDirContext(env);

			SearchControls ctls = new SearchControls();
			ctls.setSearchScope(SearchControls.SUBTREE_SCOPE);

			// Use searchFilter to search for other information
			for (int i = 0; i < searchAttributesList.size(); i++) {
				SearchAttributes attributes = (SearchAttributes)searchAttributesList.get(i);

				if (attributes.getSearchFilter() != null) {
					Object searchFilterArg = null;

					if (i == 0)
						searchFilterArg = attributes.values(attributes.getSearchAttributes());
					else
						searchFilterArg = ((SearchAttributes)searchAttributesList.get(i - 1)).values(attributes.getSearchAttributes());

					debugOut("precedingSearches(..): LdapSearchFilter_ " + i + " = " + attributes.getSearchFilter());
					NamingEnumeration answer = ctx.search(baseDN, attributes.getSearchFilter(), (Object [])searchFilterArg, ctls);
					attributes.populateAttributeValues(answer, baseDN);
				}
			}
		} finally {
			if (ctx != null)
				ctx.close();
		}
	}

	/**
	 * Performs the final bind that proves the password. The principal pattern is filled with
	 * values from the last search step and set as SECURITY_PRINCIPAL for a non-Active Directory
	 * server, while Active Directory keeps the user@domain principal already in env. Creating the
	 * context is the bind itself, and an AuthenticationException from a wrong password propagates
	 * to loginWithSearch.
	 */
	protected void searchWithCredential(List searchAttributesList, Hashtable env, boolean activeDirectory) throws Exception {
		debugOut("searchWithCredential(..):" + " Security Settings: \n" + "ldapUserAttribute = "
					+ ldapUserAttribute +  ", ldapURL = " + ldapURL
					+ ", loginSSL = " + loginSSL.toString() + ", baseDN = " + baseDN
					+ ", ldapSecurityPrincipal = " + ldapSecurityPrincipal
					+ ", ldapSecurityPrincipalAttributes = " + ldapSecurityPrincipalAttributes);

		// Without a principal pattern no bind can be built. For Active Directory the method
		// returns normally, so the earlier searches count as success; otherwise an
		// AuthenticationException makes loginWithSearch return false.
		if (ldapSecurityPrincipal == null || ldapSecurityPrincipalAttributes == null) {
			debugOut("searchWithCredential(..): ldapSecurityPrincipal or ldapSecurityPrincipalAttributes not specified in the config.");
			if (!activeDirectory)
				throw new AuthenticationException("ldapSecurityPrincipal or ldapSecurityPrincipalAttributes not specified");
			return;
		}

		InitialDirContext ctx = null;
		SearchAttributes attributes = getLastSearchAttributes(searchAttributesList);

		try {
			// For example, pattern "uid={0},ou=people,dc=example,dc=com" with attributes "uid" and
			// a last search that found uid jdoe gives uid=jdoe,ou=people,dc=example,dc=com; names
			// missing from the result resolve through the SearchAttributes fallbacks or to null.
			String principal = MessageFormat.format(ldapSecurityPrincipal, attributes.values(ldapSecurityPrincipalAttributes));
			debugOut("searchWithCredential(..): bound with principal = " + principal);

			if (!activeDirectory)
				env.put(Context.SECURITY_PRINCIPAL, principal);

			ctx = new InitialDirContext(env);
			debugOut("searchWithCredential(..): login sueccessful");
		} catch (AuthenticationException ex) {
			debugOut("Checks the ldapAuthenticationSearch properties of the configuration.", 3);
			throw ex;
		} finally {
			if (ctx != null)
				ctx.close();
		}
	}

	/**
	 * Sets the JVM-wide javax.net.ssl.trustStore property, so it applies to every later SSL
	 * connection in the process, not only this one; a null or empty path leaves the existing
	 * setting in place.
	 */
	protected void checkTrustStorePath() {
		if (trustStorePath != null && trustStorePath.length() > 0)
			System.setProperty("javax.net.ssl.trustStore", trustStorePath);
	}

	/**
	 * Fills the chain from the configured filters; if none produced an entry, a single step with
	 * no filter, holding just the user name, is added so later code always has a last entry.
	 */
	protected void populateSearchConditions(List searchAttributesList, String username) {
		if (ldapSearchFilters != null && ldapSearchFilters.size() > 0)
			addFilters(searchAttributesList, username, ldapSearchFilters, ldapAttributes);

		if (searchAttributesList.size() == 0)
			addSearchAttributes(searchAttributesList, new SearchAttributes(ldapUserAttribute, username));
	}

	/**
	 * Null or empty passwords are rejected before any connection is made. The Active Directory
	 * bind is always tried first: after it succeeds, true is returned at once when no filters are
	 * configured, and otherwise the search chain must also succeed. When the bind fails, only a
	 * configured filter chain can still accept the user.
	 */
	public boolean authenticate(String username, String credentials)
	{
		boolean result = false;
		if (credentials == null || credentials.length() == 0) {
			debugOut("authenticate(..): no password given for user: " + username);
			return result;
		}
		checkTrustStorePath();

		boolean activeDir = loginActiveDirectory(username, credentials);
		if (activeDir) {
			result = (ldapSearchFilters == null || ldapSearchFilters.size() == 0) || loginWithSearch(username, credentials, activeDir);
		} else {
			// Check ldapSearchFilter in the configuration file.
			if (ldapSearchFilters == null || ldapSearchFilters.size() == 0) {
				result = false;
			} else {
				result = loginWithSearch(username, credentials, activeDir);
			}
		}

		return result;
	}

	public static void debugOut(String message)
	{
		System.out.println(message);
	}

	public static void debugOut(String message, int level)
	{
		System.out.println(message);
	}

	// Init Environment set up for OpenLDAP search.
	protected void initEnvForLoginWithSearch(String username, String password, boolean activeDirectory, Hashtable env,
				List searchAttributesList)	{
		// Builds env for both the searches and the bind: SSL when loginSSL is TRUE, the password
		// as credential, and referrals followed. With Active Directory the principal is
		// user@domain; otherwise it is added later by searchWithCredential.
		env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
		if (loginSSL.equals(Boolean.TRUE)) {
			env.put(Context.SECURITY_PROTOCOL, "ssl");
		}
		env.put(Context.PROVIDER_URL, ldapURL);
		if (activeDirectory)
			prepareActiveDirectoryEnv(env, username, password);
		env.put(Context.SECURITY_CREDENTIALS, password);
		env.put(Context.REFERRAL, "follow");
	}

	// Do the search for the OpenLDAP server.
	protected boolean loginWithSearch(String username, String password, boolean activeDirectory)	{
		debugOut("loginWithSearch");
		boolean result = false;
		Hashtable env = new Hashtable();

		ArrayList searchAttributesList = new ArrayList();

		populateSearchConditions(searchAttributesList, username);

		initEnvForLoginWithSearch(username, password, activeDirectory, env, searchAttributesList);

		try {
			// Use searchFilter to search for other information
			precedingSearches(searchAttributesList, env);

			// Use the available search attributes with ldapSecurityPrincipal to bind.
			searchWithCredential(searchAttributesList, env, activeDirectory);

			result = true;
		} catch (Exception ex) {
			System.out.println("LDAPAuthenticationSearchImpl: authenticate(..): Error: message = " + ex.getMessage());
			ex.printStackTrace();
		}

		return result;
	}

	protected void prepareActiveDirectoryEnv(Hashtable env, String username, String password) {
		createDomainName();
		env.put(Context.SECURITY_PRINCIPAL, username + '@' + domainNameForActiveDirectory);
	}

	/**
	 * Derives the domain once per instance under the object's lock and caches it in
	 * domainNameForActiveDirectory, so later calls reuse it even if baseDN changes. A baseDN
	 * without two consecutive dc parts is logged and leaves the cache null.
	 */
	protected void createDomainName() {
		synchronized(this) {
       		if (domainNameForActiveDirectory == null) {
            	if (baseDN == null)
                	System.out.println("Error: baseDN is not specified.");

        		Matcher matcher = domianNamePattern.matcher(baseDN);

        		if (matcher.find()) {
            		if (matcher.group(1) == null || matcher.group(2) == null)
                		System.out.println("Error: incorrect baseDN = " + baseDN);
            		else
                		domainNameForActiveDirectory = matcher.group(1).trim() + '.' + matcher.group(2).trim();
        		} else {
            		System.out.println("Error: incorrect baseDN = " + baseDN);
        		}
        	}
		}

		debugOut("Domain name: " + domainNameForActiveDirectory);
	}

	protected String domainNameForActiveDirectory = null;

	// Do the search for the Active Directory server.
	protected boolean loginActiveDirectory(String username, String password) {
		boolean result = false;
		DirContext _ctx = null;
		Hashtable env = new Hashtable();

		prepareActiveDirectoryEnv(env, username, password);

		env.put(Context.SECURITY_CREDENTIALS, password);

		if (loginSSL.equals(Boolean.TRUE)){
			env.put(Context.SECURITY_PROTOCOL, "ssl");
		}
		env.put(Context.REFERRAL, "follow");

		try {
			_ctx = LdapCtxFactory.getLdapCtxInstance(ldapURL + '/', env);
			activeDirectory = true;
			result = true;
			debugOut("loginActiveDirectory(..): authenticated with Active Directory");
		} catch ( NamingException e ) {
			// ldap server is OpenLDAP.
			System.out.println("Could not bind to Active Directory for user:  " + username);
			System.out.println("Tries to access as OpenLDAP");
		} finally {
			try {
				_ctx.close();
			} catch (Exception ex) {
			}
		}

		return result;
	}
}
