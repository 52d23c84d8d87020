/*
 * Checks a user name and password against LDAP through an LDAPAuthenticationSearchImpl that the
 * constructor fills from the shared login settings. On each attempt it rescans the numbered
 * principal entries. While none exist, it loads the numbered search filters once and then
 * delegates the check to the search object. The settings object captured at construction is reused
 * by both scans.
 */
package com.talrabex.insight.client.security;

import com.talrabex.insight.client.security.ldap.LDAPAuthenticationSearchImpl;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.security.InsightSecuritySettings;
import com.sun.net.ssl.internal.ssl.Provider;

import java.security.Security;
import java.util.ArrayList;
import java.util.List;

/*
	Authenticates against an LDAP server using the login settings.
	Numbered principals are read from LdapSecurityPrincipal_1, LdapSecurityPrincipal_2, ...
	If none are configured, numbered search filters are read from
	LdapSearchFilter_n / LdapSearchAttributes_n instead.
*/
public class LDAPAuthenticationSearchHandler extends SimpleLDAPAuthenticationHandler
{

	protected List searchAttributesList = new ArrayList();
	protected LDAPAuthenticationSearchImpl ldapAuthenticationSearch = null;
	protected InsightSecuritySettings securitySettings = null;
	private boolean searchFiltersLoaded = false;
	static
	{
		// Registers the SunJSSE provider on 1.3 JVMs when it is missing.
		String jvmVersion = System.getProperty("java.version");
		if (jvmVersion != null && jvmVersion.length() > 0 && jvmVersion.startsWith("1.3"))
		{
			if ( Security.getProvider("SunJSSE") == null )
				Security.addProvider(new Provider());
		}
	}

	/**
	 * Reads the settings once from InsightUserManager.getLoginProps. The single-valued entries are
	 * copied into the search object here, while the settings reference is kept for the numbered
	 * scans.
	 */
	public LDAPAuthenticationSearchHandler()
	{
		ldapAuthenticationSearch = new LDAPAuthenticationSearchImpl();
		securitySettings = InsightUserManager.getLoginProps();
		ldapAuthenticationSearch.setLdapUserAttribute((String)securitySettings.getProperty("LdapUserAttribute"));
		ldapAuthenticationSearch.setLdapURL((String)securitySettings.getProperty("LdapURL"));
		ldapAuthenticationSearch.setBaseDN((String)securitySettings.getProperty("BaseDN"));
		// LoginSSL is fetched with get and cast to Boolean because getProperty returns null for
		// values that are not strings.
		ldapAuthenticationSearch.setLoginSSL((Boolean)securitySettings.get("LoginSSL"));
		ldapAuthenticationSearch.setLdapSecurityPrincipal((String)securitySettings.getProperty("LdapSecurityPrincipal"));

		ldapAuthenticationSearch.setLdapSecurityPrincipalAttributes((String)securitySettings.getProperty("LdapSecurityPrincipalAttributes"));
	}

	protected void createSecurityPrincipalList(InsightSecuritySettings securitySettings)
		throws Exception
	{
		boolean				endOfPrincipals		= false;
		int					count				= 1;
		List				list				= new ArrayList();
		String				dapSecurityPrincipal	= null;

		// Scanning stops at the first missing index, so a gap ends the list: with _1 and _3 set,
		// only _1 is collected.
		while (endOfPrincipals == false)
		{
			dapSecurityPrincipal = (String)securitySettings.getProperty("LdapSecurityPrincipal_" + count);
			debugOut("LdapSecurityPrincipal_" + count + " = " + dapSecurityPrincipal);

			if (dapSecurityPrincipal == null)
				endOfPrincipals = true;
			else
				list.add(dapSecurityPrincipal);

			count++;
		}

		// An empty scan leaves any previously set principal list in place.
		if (list.size() > 0)
			ldapAuthenticationSearch.setLdapSecurityPrincipalList(list);
	}


	protected void createSearchAttributeList(InsightSecuritySettings securitySettings)
		throws Exception
	{
		boolean		endOfFilters	= false;
		int			count			= 1;
		String		ldapSearchFilter = null;

		while (endOfFilters == false)
		{
			ldapSearchFilter = (String)securitySettings.getProperty("LdapSearchFilter_" + count);
			debugOut("LdapSearchFilter_" + count + " = " + ldapSearchFilter);

			if (ldapSearchFilter == null)
				endOfFilters = true;
			else
			{
				// The matching attribute entry may be absent, in which case null is passed along
				// with the filter.
				String ldapSearchAttribute = (String)securitySettings.getProperty("LdapSearchAttributes_" + count);
				ldapAuthenticationSearch.addFilter(ldapSearchFilter, ldapSearchAttribute);
			}

			count++;
		}
	}


	/**
	 * Rebuilds principals on every authentication attempt; filters are read once and used only
	 * when no numbered principals exist.
	 */
	protected boolean authenticateUsingSimpleLDAP(String username, String password)
	{
		try
		{
			// A failure in either scan is printed and authentication still runs with whatever was
			// already set. searchFiltersLoaded then stays false, so the filters are read again on
			// the next attempt.
			createSecurityPrincipalList(securitySettings);
			List list = ldapAuthenticationSearch.getLdapSecurityPrincipalList();
			if ((list == null || list.size() == 0) && !searchFiltersLoaded)
			{
				createSearchAttributeList(securitySettings);
				searchFiltersLoaded = true;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return ldapAuthenticationSearch.authenticate(username, password, null);
	}



	/**
	 * Default level is 2, and every message gets the class-name prefix.
	 */
	public static void debugOut(String s) { debugOut(s, 2); }
	public static void debugOut(String s, int level)
	{
		Debug.debugOut("LDAPAuthenticationSearchHandler: " + s, level);
	}
}
