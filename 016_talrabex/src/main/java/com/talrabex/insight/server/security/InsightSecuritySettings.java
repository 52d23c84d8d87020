/*
 * Builds a Properties map of security settings from optional input properties. The constructor
 * first stores the default authentication and authorization handler class names. If the input
 * names both handlers, it then adds settings for the chosen authenticator. A Kerberos
 * authenticator needs six properties and gets a filled krb5 template plus a login module
 * configuration, both stored as byte arrays. A simple LDAP authenticator gets string settings, a
 * Boolean SSL flag and a sorted map of numbered user paths. Any exception in either branch resets
 * both handlers to the defaults.
 */
package com.talrabex.insight.server.security;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUtilities;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * A strongly typed class to store the security settings for the authentication and authorization handlers.
 *
 */
public class InsightSecuritySettings extends Properties implements Serializable
{
	static final long serialVersionUID = -5107941128025261182L;

	public static final String DEFAULT_AUTHENTICATION_HANDLER = "com.talrabex.insight.client.security.DefaultAuthenticationHandler";
	public static final String DEFAULT_AUTHORIZATION_HANDLER = "com.talrabex.insight.client.security.DefaultAuthorizationHandler";

	public static final String AUTHEN_HNDLR_KEY 					= "AuthenticationHandler";
	public static final String AUTHOR_HNDLR_KEY 					= "AuthorizationHandler";
	public static final String USER_ATTRIBUTE_NAME_KEY		= "UserAttributeName";
	public static final String BASE_DN_KEY 								= "BaseDN";
	public static final String TARGET_ATTRIBUTE_NAME_KEY 	= "TargetAttributeName";
	public static final String ORG_ATTRIBUTE_NAME_KEY 		= "OrganizationAttributeName";
	public static final String EMAIL_ATTRIBUTE_NAME_KEY 		= "EmailAttributeName";
	public static final String PHONE_ATTRIBUTE_NAME_KEY 		= "PhoneAttributeName";
	public static final String LDAP_URL_KEY 	    				= "LdapURL";
	public static final String LDAP_USER_PATH_KEY         = "LdapUserPath";
	public static final String LDAP_USER_ATTRIB_KEY       = "LdapUserAttribute";
	/**
	 * Names the entry holding the map of numbered paths, and is skipped as a path key itself
	 * because its last character "N" fails the number parse.
	 */
	public static final String LDAP_USER_PATH_N_KEY       = "LdapUserPathN";
	public static final String LDAP_LOGIN_SSL_KEY     		= "LoginSSL";
	public static final String KERBEROS_CONF_KEY 					= "KerberosConf";
	public static final String KERBEROS_REALM 						= "KerberosRealm";
	public static final String KERBEROS_SERVER 						= "KerberosServer";
	/**
	 * Resource name of the krb5 configuration template whose three macros below are replaced with
	 * the realm, lowercase realm and server.
	 */
	public static final String KERBEROS_TEMPLATE					= "Krb5-Template.conf";
	public static final String KERBEROS_REALM_MACRO				= "<KERBEROS_REALM>";
	public static final String KERBEROS_REALM_LC_MACRO		= "<KERBEROS_REALM_LC>";
	public static final String KERBEROS_SERVER_MACRO			= "<KERBEROS_SERVER>";
	public static final String LOGIN_MODULE_NAME					= "Insight";
	public static final String LOGIN_MODULE_CONF_KEY			= "LoginModuleConf";
	/**
	 * Login configuration text with one entry named "Insight" that requires the Kerberos login
	 * module; the constructor stores it as bytes under LOGIN_MODULE_CONF_KEY.
	 */
	public static final String LOGIN_MODULE_CONF_STR = LOGIN_MODULE_NAME + " {\n" +
														 						 				  "  com.sun.security.auth.module.Krb5LoginModule required client=TRUE;\n" +
														 						 				  "};";

	public static void debugOut(String msg)
	{
		// Single-argument calls log on channel 3.
		debugOut(msg, 3);
	}
	public static void debugOut(String msg, int chan)
	{
		Debug.debugOut("InsightSecuritySettings: " + msg, chan);
	}

	/**
	 *	Default sets the Authentication and Authorization handlers. 
	 */
	public InsightSecuritySettings()
	{
		// A null input leaves only the two default handler entries in the map.
		this(null);
	}

	/**
	 * Sets the Authentication and Authorization handlers and their associated settings, based on the passed in
	 * properties.
	 *
	 * @param settings - A set of Properties that detail the setting values.
	 */
	public InsightSecuritySettings(Properties settings)
	{
		// initialize authenticator and authorizer's to default handlers
		put(AUTHEN_HNDLR_KEY, DEFAULT_AUTHENTICATION_HANDLER);
		// These defaults are stored first so the map holds handler entries even when settings is
		// null.
		put(AUTHOR_HNDLR_KEY, DEFAULT_AUTHORIZATION_HANDLER);

		if(settings != null)
		{
			String authenticator = settings.getProperty(AUTHEN_HNDLR_KEY);
			String authorizer = settings.getProperty(AUTHOR_HNDLR_KEY);

			// if either is null, set to defaults, as setting one without the other is invalid
			if((authenticator == null) || (authorizer == null))
			{
				// Both are reset together, so a lone custom handler is never paired with a default
				// one.
				authenticator = DEFAULT_AUTHENTICATION_HANDLER;
				authorizer = DEFAULT_AUTHORIZATION_HANDLER;
			}

			try
			{
				// Matching is by substring, so any class name containing this text selects the
				// Kerberos branch.
				if(authenticator.indexOf("KerberosAuthenticationHandler") > -1)
				{
					String userAttributeName = settings.getProperty(USER_ATTRIBUTE_NAME_KEY);
					String bmDN = settings.getProperty(BASE_DN_KEY);
					String targetAttributeName = settings.getProperty(TARGET_ATTRIBUTE_NAME_KEY);
					String ldapUrl = settings.getProperty(LDAP_URL_KEY);

					String kerberosRealm = settings.getProperty(KERBEROS_REALM);
					String kerberosServer = settings.getProperty(KERBEROS_SERVER);

					// Optional attributes, empty if not present.
					String organizationAttrName = settings.getProperty(ORG_ATTRIBUTE_NAME_KEY, "");
					String emailAttrName = settings.getProperty(EMAIL_ATTRIBUTE_NAME_KEY, "");
					String phoneAttrName = settings.getProperty(PHONE_ATTRIBUTE_NAME_KEY, "");

					// The throw goes to the catch below, which falls back to the default handlers;
					// nothing from this branch has been stored yet.
					if((userAttributeName == null) || (bmDN == null) || (targetAttributeName == null)
						|| (ldapUrl == null) || (kerberosRealm == null) || (kerberosServer == null))
						throw new Exception();

					// replace macro values in krb5.conf template file.
					String kerbTemplate = new String(InsightUtilities.importResourceFileBytes(KERBEROS_TEMPLATE));
					// For example, realm EXAMPLE.COM also yields example.com for the lowercase
					// macro.
					String kerbRealmLC = kerberosRealm.toLowerCase();
					String[] macroArray = {KERBEROS_REALM_MACRO, KERBEROS_REALM_LC_MACRO, KERBEROS_SERVER_MACRO};
					String[] replaceArray = {kerberosRealm, kerbRealmLC, kerberosServer};
					String krb5Conf = InsightUtilities.replaceSubstrings(kerbTemplate, macroArray, replaceArray);
					// getBytes uses the platform default charset.
					byte[] kerberosConfBytes = krb5Conf.getBytes();

					byte[] loginModuleConfBytes = LOGIN_MODULE_CONF_STR.getBytes();

					if( (kerberosConfBytes == null) || (kerberosConfBytes.length == 0) ||
						(loginModuleConfBytes == null) || (loginModuleConfBytes.length == 0))
						throw new Exception();

					put(USER_ATTRIBUTE_NAME_KEY, userAttributeName);
					put(BASE_DN_KEY, bmDN);
					put(TARGET_ATTRIBUTE_NAME_KEY, targetAttributeName);
					put(ORG_ATTRIBUTE_NAME_KEY, organizationAttrName);
					put(EMAIL_ATTRIBUTE_NAME_KEY, emailAttrName);
					put(PHONE_ATTRIBUTE_NAME_KEY, phoneAttrName);
					put(LDAP_URL_KEY, ldapUrl);
					put(KERBEROS_CONF_KEY, kerberosConfBytes);
					put(LOGIN_MODULE_CONF_KEY, loginModuleConfBytes);
				}
				else if(authenticator.indexOf("SimpleLDAPAuthenticationHandler") > -1)
				{
					// Missing LDAP values are stored as empty strings.
					put(LDAP_URL_KEY, settings.getProperty(LDAP_URL_KEY, ""));
					put(LDAP_USER_PATH_KEY, settings.getProperty(LDAP_USER_PATH_KEY, ""));
					put(LDAP_USER_ATTRIB_KEY, settings.getProperty(LDAP_USER_ATTRIB_KEY, ""));

					String loginSSL = settings.getProperty(LDAP_LOGIN_SSL_KEY);
					// "1", "TRUE" or "Yes" give Boolean.TRUE; any other value, such as "on", or no
					// value gives Boolean.FALSE.
					if( (loginSSL != null) && (loginSSL.equals("1") || loginSSL.equalsIgnoreCase("true")
						|| loginSSL.equalsIgnoreCase("yes")))
						put(LDAP_LOGIN_SSL_KEY, Boolean.TRUE);
					else
						put(LDAP_LOGIN_SSL_KEY, Boolean.FALSE);

					// A TreeMap keeps entries sorted by key, so LdapUserPath1 comes before
					// LdapUserPath2.
					Map ldapPaths = new TreeMap();
					String defLdapUserAttr = getProperty(LDAP_USER_ATTRIB_KEY);

					for(Iterator iter = settings.keySet().iterator(); iter.hasNext();)
					{
						String key = (String) iter.next();
						// Only the last character is treated as the index. For example,
						// "LdapUserPath3" matches with index 3, while "LdapUserPathX" matches the
						// prefix, fails the parse and is skipped.
						if(key.substring(0, key.length() - 1).equals(LDAP_USER_PATH_KEY))
						{
							try
							{
								int idx = Integer.parseInt(key.substring(key.length() - 1, key.length()));
								String val = settings.getProperty(key, "");
								String[] ldapPathAndAttr = new String[2];
								ldapPathAndAttr[0] = val;
								// Uses a per-path attribute such as "LdapUserAttribute3" if
								// present, otherwise the default user attribute.
								ldapPathAndAttr[1] = settings.getProperty(LDAP_USER_ATTRIB_KEY + idx, defLdapUserAttr);
								// Keyed by the full property name; the value is the pair [path,
								// attribute].
								ldapPaths.put(key, ldapPathAndAttr);
							}
							catch(NumberFormatException neXcp)
							{
								debugOut("Unrecognized LDAP property '" + key + "'.  Skipping.");
							}
						}
 					}

					// The value is a Map, not a String, so getProperty returns null for this key
					// and callers must use get.
					put(LDAP_USER_PATH_N_KEY, ldapPaths);
				}
			}
			catch(Exception x)
			{
				debugOut("Problem setting authentication settings, use default security handlers:\n"
															+ InsightUtilities.getStackTrace(x));
				// Values put before the failure stay in the map; only the handler choice reverts.
				authenticator = DEFAULT_AUTHENTICATION_HANDLER;
				authorizer = DEFAULT_AUTHORIZATION_HANDLER;
			}
			// Written after the try so the final choice replaces the defaults seeded at the start.
			put(AUTHEN_HNDLR_KEY, authenticator);
			put(AUTHOR_HNDLR_KEY, authorizer);
		}
 

debugOut("Authentication handler: " + get(AUTHEN_HNDLR_KEY));
debugOut("Authorization handler: " + get(AUTHOR_HNDLR_KEY));

	}
}
