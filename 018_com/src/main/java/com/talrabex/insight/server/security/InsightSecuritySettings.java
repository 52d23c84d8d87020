package com.talrabex.insight.server.security;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUtilities;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
* <p> This class contains the security settings needed to perform authentication or authorization.
*
* <p> Settings are mostly Strings; Kerberos configuration settings are byte arrays, the SSL flag
* is a Boolean and the multiple LDAP user paths are stored as a Map.
*/

public class InsightSecuritySettings extends Properties implements Serializable
{
	/**
	 * Fixed serial version UID, so serialized settings stay compatible while the class's fields
	 * are unchanged.
	 */
	static final long serialVersionUID = -5107941128025261182L;

	/**
	 * <p> Default settings for authentication and authorization.
	 */

	public static final String DEFAULT_AUTHENTICATION_HANDLER = "com.talrabex.insight.client.security.DefaultAuthenticationHandler";
	public static final String DEFAULT_AUTHORIZATION_HANDLER = "com.talrabex.insight.client.security.DefaultAuthorizationHandler";

	/**
	* <p> Insight security setting keys: Authentication and Authorization Handlers
	*/

	public static final String AUTHEN_HNDLR_KEY = "AuthenticationHandler";
	public static final String AUTHOR_HNDLR_KEY = "AuthorizationHandler";

	/**
	* <p> Insight security setting keys: LDAP search handler
	*/

	public static final String LDAP_SECURITY_PRINCIPAL = "LdapSecurityPrincipal";
	public static final String LDAP_SECURITY_PRINCIPAL_ATTRIBUTES = "LdapSecurityPrincipalAttributes";

	public static final String LDAP_SEARCH_FILTER = "LdapSearchFilter";
	public static final String LDAP_SEARCH_ATTRIBUTES = "LdapSearchAttributes";


	/**
	* <p> Insight security setting keys: LDAP attributes and base DN
	*/

	public static final String USER_ATTRIBUTE_NAME_KEY="UserAttributeName";
	public static final String BASE_DN_KEY = "BaseDN";
	public static final String TARGET_ATTRIBUTE_NAME_KEY = "TargetAttributeName";
	public static final String ORG_ATTRIBUTE_NAME_KEY = "OrganizationAttributeName";
	public static final String EMAIL_ATTRIBUTE_NAME_KEY = "EmailAttributeName";
	public static final String PHONE_ATTRIBUTE_NAME_KEY = "PhoneAttributeName";


	/**
	* <p> Insight security setting keys: LDAP connection and user paths
	*/

	public static final String LDAP_URL_KEY = "LdapURL";
	public static final String LDAP_USER_PATH_KEY = "LdapUserPath";
	public static final String LDAP_USER_ATTRIB_KEY = "LdapUserAttribute";
	public static final String LDAP_USER_PATH_N_KEY = "LdapUserPathN";
	public static final String LDAP_LOGIN_SSL_KEY = "LoginSSL";

	/**
	* <p> Insight security setting keys: Kerberos only
	*/

	public static final String KERBEROS_CONF_KEY = "KerberosConf";
    public static final String KERBEROS_REALM = "KerberosRealm";
    public static final String KERBEROS_SERVER = "KerberosServer";

	/**
	* <p> Kerberos config template resource name
	*/

    public static final String KERBEROS_TEMPLATE = "Krb5-Template.conf";

	/**
	* <p> Kerberos realm macro, must appear in kerberos template
	*/

    public static final String KERBEROS_REALM_MACRO = "<KERBEROS_REALM>";

	/**
	* <p> Kerberos lowercase realm macro, must appear in kerberos template
	*/

    public static final String KERBEROS_REALM_LC_MACRO = "<KERBEROS_REALM_LC>";

	/**
	* <p> Kerberos realm KDC server macro entry, must appear in kerberos template
	*/

    public static final String KERBEROS_SERVER_MACRO = "<KERBEROS_SERVER>";

	/**
	* <p> Kerberos login module name
	*/

    public static final String LOGIN_MODULE_NAME = "Insight";

	/**
	* <p> Kerberos login module conf storage key value
	*/

    public static final String LOGIN_MODULE_CONF_KEY = "LoginModuleConf";

	/**
	* <p> Kerberos login module conf string contents
	*/

    public static final String LOGIN_MODULE_CONF_STR =
	LOGIN_MODULE_NAME + " {\n" +
	"  com.sun.security.auth.module.Krb5LoginModule required client=TRUE;\n" +
	"};";


	/**
	 * Logs at level 3. Use the two-argument form for any other level.
	 */
	public static void debugOut(String msg)
	{
		debugOut(msg, Debug.HIGH);
	}

	/**
	* <p> Convenience method, allows child classes to dump a message through
	* this parent class's Debug.
	*
	* @param msg the debug message to be logged
	*/

	public static void debugOut(String msg, int level)
	{
		// The class-name prefix lets these lines be told apart from other Debug output.
		Debug.debugOut("InsightSecuritySettings: " + msg, level);
	}


	/**
	* <p> Default constructor.
	*/


	public InsightSecuritySettings()
	{
		// With null properties the constructor only stores the default handlers.
		this(null);
	}


	/**
	* <p> Construct a new security configuration object from the given security configuration
	* properties. Falls back to the default handlers if the settings are incomplete.
	*
	* @param settingFileProps a Properties set representing the property file with Insight
	* security configuration values
	*/

	public InsightSecuritySettings(Properties settingFileProps)
	{
		// Start from the defaults, so the handler keys always hold a value even when no properties
		// are given.
		String authHandler = DEFAULT_AUTHENTICATION_HANDLER;
		String authzHandler = DEFAULT_AUTHORIZATION_HANDLER;

		// Stored before any parsing, so a null settingFileProps still leaves both default handler
		// names in place.
		put(AUTHEN_HNDLR_KEY, authHandler);
		put(AUTHOR_HNDLR_KEY, authzHandler);

		if(settingFileProps != null)
		{
			// Read as a pair: both handlers must be configured, otherwise both fall back to the
			// defaults.
			authHandler = settingFileProps.getProperty(AUTHEN_HNDLR_KEY);
			authzHandler = settingFileProps.getProperty(AUTHOR_HNDLR_KEY);

			// A half-configured pair is never kept. With one handler missing, both are replaced by
			// the defaults.
			if( (authHandler == null) || (authzHandler == null) )
			{
				authHandler = DEFAULT_AUTHENTICATION_HANDLER;
				authzHandler = DEFAULT_AUTHORIZATION_HANDLER;
			}

			try
			{
				// The handler is chosen by substring match, so any class name containing this text
				// takes the Kerberos branch.
				if(authHandler.indexOf("KerberosAuthenticationHandler") > -1)
				{
					String userAttr = settingFileProps.getProperty(USER_ATTRIBUTE_NAME_KEY);
					String baseDn = settingFileProps.getProperty(BASE_DN_KEY);
					String targetAttr = settingFileProps.getProperty(TARGET_ATTRIBUTE_NAME_KEY);
					String ldapUrl = settingFileProps.getProperty(LDAP_URL_KEY);
					String kerbRealm = settingFileProps.getProperty(KERBEROS_REALM);
					String kerbServer = settingFileProps.getProperty(KERBEROS_SERVER);
					// Organization, email and phone attributes are optional and default to empty
					// strings. The six values above are required.
					String orgAttr = settingFileProps.getProperty(ORG_ATTRIBUTE_NAME_KEY, "");
					String emailAttr = settingFileProps.getProperty(EMAIL_ATTRIBUTE_NAME_KEY, "");
					String phoneAttr = settingFileProps.getProperty(PHONE_ATTRIBUTE_NAME_KEY, "");

					// Any missing required value aborts the branch. The catch below then resets
					// both handlers to the defaults.
					if( (userAttr == null) || (baseDn == null) || (targetAttr == null) ||
						(ldapUrl == null) || (kerbRealm == null) || (kerbServer == null) )
					{
						throw new Exception();
					}

					// Load the Kerberos template file and fill in its macros:

					byte[] template =
						InsightUtilities.importResourceFileBytes(KERBEROS_TEMPLATE);

					// Convert to a string so that the macros can be replaced easily;
					// it is converted back to a byte array afterwards

					String templateConfStr = new String(template);

					// Fills the lowercase realm macro. For example, realm EXAMPLE.COM becomes
					// example.com.
					String kerbLoweredRealm = kerbRealm.toLowerCase();

					// Replace the macros with the configured values:

					templateConfStr =
						InsightUtilities.replaceSubstrings(templateConfStr,
							new String[] {KERBEROS_REALM_MACRO,
								KERBEROS_REALM_LC_MACRO,
								KERBEROS_SERVER_MACRO },
							new String[] {kerbRealm,
								kerbLoweredRealm,
								kerbServer });

					// Back to bytes:

					template = templateConfStr.getBytes();

					// Stored as bytes, like the filled Kerberos template, rather than as a String.
					byte[] loginModuleConf = LOGIN_MODULE_CONF_STR.getBytes();

					// Test to be sure everything was set correctly:

					if( (template == null) || (template.length == 0) ||
						(loginModuleConf == null) || (loginModuleConf.length == 0) )
					{
						throw new Exception();
					}

					// Store the settings for Kerberos authentication:

					put(USER_ATTRIBUTE_NAME_KEY, userAttr);
					put(BASE_DN_KEY, baseDn);
					put(TARGET_ATTRIBUTE_NAME_KEY, targetAttr);
					put(ORG_ATTRIBUTE_NAME_KEY, orgAttr);
					put(EMAIL_ATTRIBUTE_NAME_KEY, emailAttr);
					put(PHONE_ATTRIBUTE_NAME_KEY, phoneAttr);
					put(LDAP_URL_KEY, ldapUrl);
					// Stored as a byte array, not a String, so read it with get() rather than
					// getProperty().
					put(KERBEROS_CONF_KEY, template);
					put(LOGIN_MODULE_CONF_KEY, loginModuleConf);
				}
				else if(authHandler.indexOf("LDAPAuthenticationSearchHandler") > -1)
				{
					// Throws if BaseDN is missing, which sends the constructor to the default
					// handlers.
					prepareLDAPAuthenticationSearchHandlerSetting(settingFileProps);
				}
				else if (authHandler.indexOf("SimpleLDAPAuthenticationHandler") > -1)
				{
					// A missing value is stored as an empty string, so these keys are always
					// present for this handler.
					put(LDAP_URL_KEY, settingFileProps.getProperty(LDAP_URL_KEY, ""));
					put(LDAP_USER_PATH_KEY, settingFileProps.getProperty(LDAP_USER_PATH_KEY, ""));
					put(LDAP_USER_ATTRIB_KEY, settingFileProps.getProperty(LDAP_USER_ATTRIB_KEY, ""));

					String sslValue = settingFileProps.getProperty(LDAP_LOGIN_SSL_KEY);
					// Only "1", "true" or "yes" (case-insensitive) turn SSL on. Any other value,
					// or none, stores Boolean.FALSE.
					if (sslValue != null && (sslValue.equals("1") || sslValue.equalsIgnoreCase("true") || sslValue.equalsIgnoreCase("yes")))
						put(LDAP_LOGIN_SSL_KEY, Boolean.TRUE);
					else
						put(LDAP_LOGIN_SSL_KEY, Boolean.FALSE);

					// Populate our list if we have multiple LDAP paths:
					// LDAP_USER_PATH_KEY holds the first set of configs.

					Map pathMap = new TreeMap();   // Sorted by key
					// Read back from this object, not from the file. It is the fallback attribute
					// for numbered paths that have no attribute of their own.
					String lastAttribName = getProperty(LDAP_USER_ATTRIB_KEY);

					for (Iterator it = settingFileProps.keySet().iterator(); it.hasNext();) {

						// Properties keys are assumed to be Strings here. A non-String key fails
						// the cast and the catch restores the default handlers.
						String property = (String) it.next();
						// Drops the last character, so only a single trailing digit is recognized.
						// "LdapUserPath3" matches, but "LdapUserPath12" does not.
						String propSans = property.substring(0, (property.length() - 1));

						if (propSans.equals(LDAP_USER_PATH_KEY)) {

							//copy the ldapUserPathX value into the new map.
							//Its an array: we have to create the ldapUserAttributeX entry.

							try {

								// Keys like "LdapUserPathN" match the prefix but have a non-digit
								// suffix, so they are logged and skipped here.
								int suffix = Integer.parseInt(property.substring(property.length() - 1, property.length()));

								String thisPath = settingFileProps.getProperty(property, "");
								// Pairs LdapUserPathK with LdapUserAttributeK, falling back to the
								// base LdapUserAttribute value.
								String thisAttrib = settingFileProps.getProperty(LDAP_USER_ATTRIB_KEY + suffix, lastAttribName);

								// The map value is a two-element array {path, attribute}. The
								// TreeMap orders entries by key, so LdapUserPath1 comes before
								// LdapUserPath2.
								pathMap.put(property, new String[] {thisPath, thisAttrib});
							}
							catch (NumberFormatException nfx) {

								debugOut("Unrecognized LDAP property '" + property + "'.  Skipping.");
								continue;
							}
						}
					}

					// Stored as a Map even when empty, so every numbered path is reached through
					// this single key.
					put(LDAP_USER_PATH_N_KEY, pathMap);
				}
			}
			catch (Exception x)
			{
				// Any failure above discards the configured handlers. Keys already put by a branch
				// may remain.
				debugOut("Problem setting authentication settings, use default security handlers:\n" +
					InsightUtilities.getStackTrace(x));
				authHandler = DEFAULT_AUTHENTICATION_HANDLER;
				authzHandler = DEFAULT_AUTHORIZATION_HANDLER;
			}

			// Written after the try, so the stored handlers are either the configured pair or the
			// default pair.
			put(AUTHEN_HNDLR_KEY, authHandler);
			put(AUTHOR_HNDLR_KEY, authzHandler);
		}

		debugOut("Authentication handler: " + get(AUTHEN_HNDLR_KEY));
		debugOut("Authorization handler: " + get(AUTHOR_HNDLR_KEY));
	}

	/**
	 * Copies the search-handler settings. Throws when BaseDN is missing; the user attribute
	 * defaults to "insightUser".
	 */
	protected void prepareLDAPAuthenticationSearchHandlerSetting(Properties settingFileProps) throws Exception
	{
	    debugOut("prepareLDAPAuthenticationSearchHandlerSetting");

	    String userAttribute = settingFileProps.getProperty(LDAP_USER_ATTRIB_KEY, "insightUser");
	    String sslValue = settingFileProps.getProperty(LDAP_LOGIN_SSL_KEY);
	    String ldapURL = settingFileProps.getProperty(LDAP_URL_KEY);
	    String baseDN = settingFileProps.getProperty(BASE_DN_KEY);
	    String ldapSecurityPrincipal = settingFileProps.getProperty(LDAP_SECURITY_PRINCIPAL);
	    String ldapSecurityPrincipalAttributes = settingFileProps.getProperty(LDAP_SECURITY_PRINCIPAL_ATTRIBUTES);

		debugOut("prepareLDAPAuthenticationSearchHandlerSetting: loginSSL = " + sslValue);
		debugOut("prepareLDAPAuthenticationSearchHandlerSetting: ldapURL = " + ldapURL);
		debugOut("prepareLDAPAuthenticationSearchHandlerSetting: baseDN = " + baseDN);
		debugOut("prepareLDAPAuthenticationSearchHandlerSetting: ldapSecurityPrincipal = " + ldapSecurityPrincipal);
		debugOut("prepareLDAPAuthenticationSearchHandlerSetting: ldapSecurityPrincipalAttributes = " + ldapSecurityPrincipalAttributes);

		if (baseDN == null)
			throw new Exception("Setting LDAPAuthenticationSearchHandler");

		// Same SSL rule as the simple LDAP handler: only "1", "true" or "yes" enable it.
		if (sslValue != null && (sslValue.equals("1") || sslValue.equalsIgnoreCase("true") || sslValue.equalsIgnoreCase("yes")))
			put(LDAP_LOGIN_SSL_KEY, Boolean.TRUE);
		else
			put(LDAP_LOGIN_SSL_KEY, Boolean.FALSE);
			

		put(LDAP_USER_ATTRIB_KEY, userAttribute);
		// Unlike the simple handler, ldapURL is stored as read, with no empty-string default; a
		// missing URL is left out.
		if (ldapURL != null)
			put(LDAP_URL_KEY, ldapURL);
		put(BASE_DN_KEY, baseDN);
	    
	    if (ldapSecurityPrincipal != null)
	        put(LDAP_SECURITY_PRINCIPAL, ldapSecurityPrincipal);
	    
	    if (ldapSecurityPrincipalAttributes != null)
	        put(LDAP_SECURITY_PRINCIPAL_ATTRIBUTES, ldapSecurityPrincipalAttributes);


		String ldapSearchFilter = null;
		String ldapSearchAttributes = null;
		// Numbered entries start at 1 and must be consecutive. Scanning stops at the first missing
		// filter, so _1, _2, _4 loads only _1 and _2.
		int i = 1;
		do {
			ldapSearchFilter = settingFileProps.getProperty(LDAP_SEARCH_FILTER + "_" + i);
			ldapSearchAttributes = settingFileProps.getProperty(LDAP_SEARCH_ATTRIBUTES + "_" + i);

			if (ldapSearchFilter != null) {
				debugOut("prepareLDAPAuthenticationSearchHandlerSetting: ldapSearchFilter_" + i + " = " + ldapSearchFilter);
				debugOut("prepareLDAPAuthenticationSearchHandlerSetting: ldapSearchAttribute_" + i + " = " + ldapSearchAttributes);

				put(LDAP_SEARCH_FILTER + "_" + i, ldapSearchFilter);
				// The attributes for an index may be absent. Only the filter decides whether an
				// index is present.
				if (ldapSearchAttributes != null)
					put(LDAP_SEARCH_ATTRIBUTES + "_" + i, ldapSearchAttributes);
				i++;
			}
		} while (ldapSearchFilter != null);

		prepareLDAPAuthenticationSearchHandlerPrincipalsSetting(settingFileProps);
	}

	/**
	 * Copies LdapSecurityPrincipal_1, _2, ... until the first gap, using the same numbering rule
	 * as the search filters.
	 */
	protected void prepareLDAPAuthenticationSearchHandlerPrincipalsSetting(Properties settingFileProps) throws Exception
	{
		String ldapSecurityPrincipal = null;
		int i = 1;
		do {
			ldapSecurityPrincipal = settingFileProps.getProperty(LDAP_SECURITY_PRINCIPAL + "_" + i);

			if (ldapSecurityPrincipal != null) {
				debugOut("prepareLDAPAuthenticationSearchHandlerPrincipalsSetting: ldapSecurityPrincipal_" + i + " = " + ldapSecurityPrincipal);

				put(LDAP_SECURITY_PRINCIPAL + "_" + i, ldapSecurityPrincipal);
				i++;
			}
		} while (ldapSecurityPrincipal != null);
	}

}
