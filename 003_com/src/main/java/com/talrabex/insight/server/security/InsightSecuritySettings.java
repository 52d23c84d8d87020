package com.talrabex.insight.server.security;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUtilities;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

public class InsightSecuritySettings extends Properties implements Serializable{

	/* Holds configuration parameters for the authentication and authorization handlers */

	static final long serialVersionUID = -5107941128025261182L;

	  /**
	* Holds default Authentication Handler class.
	 */
	public static final String DEFAULT_AUTHENTICATION_HANDLER = "com.talrabex.insight.client.security.DefaultAuthenticationHandler";

	  /**
	 * Holds default Authorization Handler class.
	 */
	public static final String DEFAULT_AUTHORIZATION_HANDLER = "com.talrabex.insight.client.security.DefaultAuthorizationHandler";
	
	  /**
	 * Holds "AuthenticationHandler" string.
	 */
	public static final String AUTHEN_HNDLR_KEY = "AuthenticationHandler";

	  /**
	 * Holds "AuthorizationHandler" string.
	 */
	public static final String AUTHOR_HNDLR_KEY = "AuthorizationHandler";

	/** LDAPAuthenticationSearchHandler principal property */
	public static final String LDAP_SECURITY_PRINCIPAL = "LdapSecurityPrincipal";
	
	/** LDAPAuthenticationSearchHandler principal attributes property */
	public static final String LDAP_SECURITY_PRINCIPAL_ATTRIBUTES = "LdapSecurityPrincipalAttributes";
	
	/** LDAPAuthenticationSearchHandler search filter property */
	public static final String LDAP_SEARCH_FILTER = "LdapSearchFilter";
	
	/** LDAPAuthenticationSearchHandler search attributes property */
	public static final String LDAP_SEARCH_ATTRIBUTES = "LdapSearchAttributes";
	
	  /**
	 * Holds "UserAttributeName" string.
	  */
	public static final String USER_ATTRIBUTE_NAME_KEY = "UserAttributeName";

	  /**
	 * Holds "BaseDN" string.
	 */
	public static final String BASE_DN_KEY = "BaseDN";

	  /**
	 * Holds "TargetAttributeName" string.
	 */
	public static final String TARGET_ATTRIBUTE_NAME_KEY = "TargetAttributeName";
	
	  /**
	 * Holds "OrganizationAttributeName" string.
	 */
	public static final String ORG_ATTRIBUTE_NAME_KEY = "OrganizationAttributeName";
	
	  /**
	 * Holds "EmailAttributeName" string.
	 */
	public static final String EMAIL_ATTRIBUTE_NAME_KEY = "EmailAttributeName";

	  /**
	 * Holds "PhoneAttributeName" string.
	 */
	public static final String PHONE_ATTRIBUTE_NAME_KEY = "PhoneAttributeName";

	  /**
	 * Holds "LdapURL" string.
	 */
	public static final String LDAP_URL_KEY = "LdapURL";

	  /**
	 * Holds "LdapUserPath" string.
	 */
	public static final String LDAP_USER_PATH_KEY = "LdapUserPath";

	  /**
	 * Holds "LdapUserAttribute" string.
	 */
	public static final String LDAP_USER_ATTRIB_KEY = "LdapUserAttribute";

	  /**
	 * Holds "LdapUserPathN" string.
	 */
	public static final String LDAP_USER_PATH_N_KEY = "LdapUserPathN";

	  /**
	 * Holds "LoginSSL" string.
	 */
	public static final String LDAP_LOGIN_SSL_KEY = "LoginSSL";

	  /**
	 * Holds "KerberosConf" string.
	 */
	public static final String KERBEROS_CONF_KEY = "KerberosConf";

	  /**
	 * Holds "KerberosRealm" string.
	 */
	public static final String KERBEROS_REALM = "KerberosRealm";

	  /**
	 * Holds "KerberosServer" string.
	 */
	public static final String KERBEROS_SERVER = "KerberosServer";

	  /**
	 * Holds "Krb5-Template.conf" string.
	 */	
	public static final String KERBEROS_TEMPLATE = "Krb5-Template.conf";

	  /**
	 * Holds the Kerberos realm macro for searching in template files.
	 */	
	public static final String KERBEROS_REALM_MACRO = "<KERBEROS_REALM>";

	  /**
	 * Holds the lower case Kerberos realm macro for searching in template files.
	 */	
	public static final String KERBEROS_REALM_LC_MACRO = "<KERBEROS_REALM_LC>";

	  /**
	 * Holds the Kerberos server macro for searching in template files.
	 */	
	public static final String KERBEROS_SERVER_MACRO = "<KERBEROS_SERVER>";

	  /**
	 * Holds name of the Kerberos Authenticator login module.
	 */	
	public static final String LOGIN_MODULE_NAME = "Insight";

	  /**
	 * Holds name of the Kerberos Authenticator login module conf property.
	 */	
	public static final String LOGIN_MODULE_CONF_KEY = "LoginModuleConf";

	   /**
	 * Holds the Kerberos Authenticator login module configuration.
	 */	
	public static final String LOGIN_MODULE_CONF_STR =
		"Insight {\n" +
		"  com.sun.security.auth.module.Krb5LoginModule required client=TRUE;\n" +
		"};";
	
	// Debug output methods ////////////////////////////////////////////////////
	
	  /**
	 * Prints a message to the console, respecting the current debug level.
	  */
	public static void debugOut(String s) {
		debugOut(s, 3);
	}

	 /**
	 * Prints a message to the console, respecting the current debug level.
	 * @param s The debug message
	 * @param level The debug level
	 */
	public static void debugOut(String s, int level) {
		Debug.debugOut("InsightSecuritySettings: " + s, level);
	}
  
	/**
	 * Constructor for the InSight security settings object.  Defaults to the default authentication and autorization handlers.
	 */
	public InsightSecuritySettings() {
		// Passing null keeps only the default handler entries.
		this(null);
	}

	  /**
	 * Constructor for the InSight security settings object based upon a properties object.
	 * @param props A <code>Properties</code> object containing entries for relavent security settings.
	 */
	public InsightSecuritySettings(Properties props) {

	    // start with defaults
	    put(AUTHEN_HNDLR_KEY, DEFAULT_AUTHENTICATION_HANDLER);
	    put(AUTHOR_HNDLR_KEY, DEFAULT_AUTHORIZATION_HANDLER);
		
		if(props != null) {

	      	String authenticationHandler = props.getProperty(AUTHEN_HNDLR_KEY);
	      	String authorizationHandler = props.getProperty(AUTHOR_HNDLR_KEY);
			
		  	// Either handler missing drops both back to the defaults, so a custom authentication
		  	// handler is never paired with the default authorization handler or the other way
		  	// round.
		  	if(authenticationHandler == null || authorizationHandler == null) {
				authenticationHandler = DEFAULT_AUTHENTICATION_HANDLER;
		  		authorizationHandler = DEFAULT_AUTHORIZATION_HANDLER;
		  	}	
			
		  	// now set up the security handlers as appropriate
		  	try {
		  		// Handler choice is by substring match on the class name, so any name containing
		  		// "KerberosAuthenticationHandler" takes this branch; the Kerberos check comes
		  		// before the two LDAP checks.
		  		if(authenticationHandler.indexOf("KerberosAuthenticationHandler") > -1) {

		  			// get kerberos settings
				  	String searchAttrName = props.getProperty(USER_ATTRIBUTE_NAME_KEY);
				  	String baseDN = props.getProperty(BASE_DN_KEY);
				  	String targetAttrName = props.getProperty(TARGET_ATTRIBUTE_NAME_KEY);
				  	String ldapURL = props.getProperty(LDAP_URL_KEY);
				  	String kerberosRealm = props.getProperty(KERBEROS_REALM);
				  	String kerberosServer = props.getProperty(KERBEROS_SERVER);
					
					// Organization, email and phone attribute names are optional and are stored as
					// empty strings when absent, unlike the six settings checked below.
					String organizationAttrName = props.getProperty(ORG_ATTRIBUTE_NAME_KEY, "");
					String emailAttrName = props.getProperty(EMAIL_ATTRIBUTE_NAME_KEY, "");
					String phoneAttrName = props.getProperty(PHONE_ATTRIBUTE_NAME_KEY, "");
					
					// if any of the require for kerberos auth are missing, then use defaults
					if(searchAttrName == null || baseDN == null || targetAttrName == null || 
					   ldapURL == null || kerberosRealm == null || kerberosServer == null) {
						// The exception is thrown only to reach the catch below, which falls back
						// to both default handlers; nothing from this branch has been put yet at
						// this point.
						throw new Exception();
					}
						
					// extract the template Kerberos conf file and replace the fields with instance info
					String krbTemplate = new String(InsightUtilities.importResourceFileBytes(KERBEROS_TEMPLATE));
						
					// do replace in one function call
					String krbConfig =
						InsightUtilities.replaceSubstrings(
							krbTemplate,
							new String[] {KERBEROS_REALM_MACRO, KERBEROS_REALM_LC_MACRO, KERBEROS_SERVER_MACRO},
							new String[] {kerberosRealm, kerberosRealm.toLowerCase(), kerberosServer});

					// get byte arrays versions of kerberos realm config and login module config strings
					byte[]	kerberosBytes		= krbConfig.getBytes();
					// The Kerberos config and login module config are stored as byte arrays rather
					// than strings, so readers must use get() instead of getProperty(), which
					// returns null for non-string values.
					byte[]	loginModuleBytes	= LOGIN_MODULE_CONF_STR.getBytes();
				
					// now check that the byte arrays were created right
					if(kerberosBytes == null || kerberosBytes.length == 0 || 
					   loginModuleBytes == null || loginModuleBytes.length == 0) {
						// Encoding uses the platform default charset.
						throw new Exception();
					}

					// all things looking good, put together the InSight security settings object
				  	put(USER_ATTRIBUTE_NAME_KEY, searchAttrName);
				  	put(BASE_DN_KEY, baseDN);
				  	put(TARGET_ATTRIBUTE_NAME_KEY, targetAttrName);
				  	
				  	put(ORG_ATTRIBUTE_NAME_KEY, organizationAttrName);
				  	put(EMAIL_ATTRIBUTE_NAME_KEY, emailAttrName);
				  	put(PHONE_ATTRIBUTE_NAME_KEY, phoneAttrName);
					
				  	put(LDAP_URL_KEY, ldapURL);
					
				  	// Values put here are byte[] and Boolean objects, not strings, while this
				  	// class extends Properties; storing or listing them as properties only works
				  	// for string entries.
				  	put(KERBEROS_CONF_KEY, kerberosBytes);
				  	put(LOGIN_MODULE_CONF_KEY, loginModuleBytes);
		  		}
			  	else if(authenticationHandler.indexOf("LDAPAuthenticationSearchHandler") > -1) {
					// Throws when BaseDN is missing, which sends control to the catch below and
					// restores the default handlers; settings already put by that method stay in
					// the map.
					prepareLDAPAuthenticationSearchHandlerSetting(props);
				}
			  	else if(authenticationHandler.indexOf("SimpleLDAPAuthenticationHandler") > -1) {
			  		
			  		// Missing LDAP URL, user path and user attribute are stored as empty strings
			  		// rather than left out.
			  		put(LDAP_URL_KEY, props.getProperty(LDAP_URL_KEY, ""));
			  		put(LDAP_USER_PATH_KEY, props.getProperty(LDAP_USER_PATH_KEY, ""));
			  		put(LDAP_USER_ATTRIB_KEY, props.getProperty(LDAP_USER_ATTRIB_KEY, ""));

			  		String loginSSL = props.getProperty(LDAP_LOGIN_SSL_KEY);
			  		// Only "1", "true" or "yes" (case-insensitive for the last two) turn SSL on;
			  		// any other value or a missing key means false.
			  		if(loginSSL != null && (loginSSL.equals("1") || loginSSL.equalsIgnoreCase("true") || loginSSL.equalsIgnoreCase("yes"))) {
			  			put(LDAP_LOGIN_SSL_KEY, Boolean.TRUE);
				  	}
			  		else {
			  			put(LDAP_LOGIN_SSL_KEY, Boolean.FALSE);
				  	}

					// for the additional LdapUserPath# and LdapUserAttribute#...
					String property;
					// TreeMap keeps the extra paths sorted by key, e.g. LdapUserPath1 before
					// LdapUserPath2.
					Map extraLdapPaths = new TreeMap();
					// Reads the value just stored above, so a numbered path with no matching
					// LdapUserAttributeN falls back to the unnumbered attribute, or to an empty
					// string.
					String defaultUserAttrib = getProperty(LDAP_USER_ATTRIB_KEY);
					for(Iterator itr = props.keySet().iterator(); itr.hasNext(); ) {
						property = (String)itr.next();
						// Matches keys one character longer than "LdapUserPath", such as
						// "LdapUserPath2"; so only suffixes 0 to 9 are recognized and
						// "LdapUserPath12" is never picked up. A key with an empty name would
						// throw StringIndexOutOfBoundsException here and reach the outer catch.
						if(property.substring(0, property.length() - 1).equals(LDAP_USER_PATH_KEY)) {
							try {
								// the trailing single digit is the number we need
								int n = Integer.parseInt(property.substring(property.length() - 1, property.length()));
								// store the array of the ldapUserPath# and its LdapUserAttribute# (if present)
								extraLdapPaths.put(property,
														new String[] {props.getProperty(property, ""), // user path
																	  props.getProperty(LDAP_USER_ATTRIB_KEY + n, defaultUserAttrib) });
							}
							catch(NumberFormatException nfe) {
								debugOut("Unrecognized LDAP property '" + property + "'.  Skipping.");
							}
						}
					}

			  		// Stored as a Map of key to {userPath, userAttribute}; empty when no numbered
			  		// paths exist.
			  		put(LDAP_USER_PATH_N_KEY, extraLdapPaths);
			  	}
			}
		  	catch(Exception exc) {
				debugOut("Problem setting authentication settings, use default security handlers:\n" + InsightUtilities.getStackTrace(exc));
				// Both handlers revert together, whatever branch failed.
				authenticationHandler = DEFAULT_AUTHENTICATION_HANDLER;
		  		authorizationHandler = DEFAULT_AUTHORIZATION_HANDLER;
		  	}
		  	
		  	// now set the authen and author handlers
		  	put(AUTHEN_HNDLR_KEY, authenticationHandler);
		  	put(AUTHOR_HNDLR_KEY, authorizationHandler);
	    }
	
	    debugOut("Authentication handler: " + get(AUTHEN_HNDLR_KEY));
	    debugOut("Authorization handler: " + get(AUTHOR_HNDLR_KEY));
	}


	/**
	 * Copies settings for the LDAP search handler; the user attribute defaults to "insightUser",
	 * and only BaseDN is required.
	 */
	protected void prepareLDAPAuthenticationSearchHandlerSetting(Properties props) throws Exception {
		debugOut("prepareLDAPAuthenticationSearchHandlerSetting");		
		String ldapUserAttribute = props.getProperty(LDAP_USER_ATTRIB_KEY, "insightUser");
		String loginSSL = props.getProperty(LDAP_LOGIN_SSL_KEY);
		
		String ldapURL = props.getProperty(LDAP_URL_KEY);
		String baseDN = props.getProperty(BASE_DN_KEY);
	  	String ldapSecurityPrincipal = props.getProperty(LDAP_SECURITY_PRINCIPAL);
	  	String ldapSecurityPrincipalAttributes = props.getProperty(LDAP_SECURITY_PRINCIPAL_ATTRIBUTES);
		
		debugOut("prepareLDAPAuthenticationSearchHandlerSetting: loginSSL = " + loginSSL);
		debugOut("prepareLDAPAuthenticationSearchHandlerSetting: ldapURL = " + ldapURL);
		debugOut("prepareLDAPAuthenticationSearchHandlerSetting: baseDN = " + baseDN);
		debugOut("prepareLDAPAuthenticationSearchHandlerSetting: ldapSecurityPrincipal = " + ldapSecurityPrincipal);
		debugOut("prepareLDAPAuthenticationSearchHandlerSetting: ldapSecurityPrincipalAttributes = " + ldapSecurityPrincipalAttributes);

		if(baseDN == null) {
			throw new Exception("Setting LDAPAuthenticationSearchHandler");
		}
		if(loginSSL != null && (loginSSL.equals("1") || loginSSL.equalsIgnoreCase("true") || loginSSL.equalsIgnoreCase("yes"))) {
			put(LDAP_LOGIN_SSL_KEY, Boolean.TRUE);
		}
		else {
			put(LDAP_LOGIN_SSL_KEY, Boolean.FALSE);
		}
		
		put(LDAP_USER_ATTRIB_KEY, ldapUserAttribute);
		if(ldapURL != null) {
			put(LDAP_URL_KEY, ldapURL);
		}
		put(BASE_DN_KEY, baseDN);
		if(ldapSecurityPrincipal != null) {
			put(LDAP_SECURITY_PRINCIPAL, ldapSecurityPrincipal);
		}
		if(ldapSecurityPrincipalAttributes != null) {
			put(LDAP_SECURITY_PRINCIPAL_ATTRIBUTES, ldapSecurityPrincipalAttributes);
		}
		
		// copy the numbered search filters/attributes until the first missing filter
		int i = 1;
		String ldapSearchFilter = null;
		do {
			ldapSearchFilter = props.getProperty(LDAP_SEARCH_FILTER + "_" + i);
			String ldapSearchAttribute = props.getProperty(LDAP_SEARCH_ATTRIBUTES + "_" + i);
			
			if(ldapSearchFilter == null) {
				break;
			}
			debugOut("prepareLDAPAuthenticationSearchHandlerSetting: ldapSearchFilter_"+i+" = " + ldapSearchFilter);
			debugOut("prepareLDAPAuthenticationSearchHandlerSetting: ldapSearchAttribute_"+i+" = " + ldapSearchAttribute);
			put(LDAP_SEARCH_FILTER + "_" + i, ldapSearchFilter);
			if(ldapSearchAttribute != null) {
				put(LDAP_SEARCH_ATTRIBUTES + "_" + i, ldapSearchAttribute);
			}
			i++;
		} while(ldapSearchFilter != null);
		
		prepareLDAPAuthenticationSearchHandlerPrincipalsSetting(props);
	}

	/**
	 * Copies LdapSecurityPrincipal_1, _2, ... and stops at the first missing number.
	 */
	protected void prepareLDAPAuthenticationSearchHandlerPrincipalsSetting(Properties props) throws Exception {
		// copy the numbered security principals until the first missing one
		int i = 1;
		String ldapSecurityPrincipal = null;
		do {
			ldapSecurityPrincipal = props.getProperty(LDAP_SECURITY_PRINCIPAL + "_" + i);
			
			if(ldapSecurityPrincipal == null) {
				return;
			}
			debugOut("prepareLDAPAuthenticationSearchHandlerPrincipalsSetting: ldapSecurityPrincipal_"+i+" = " + ldapSecurityPrincipal);
			put(LDAP_SECURITY_PRINCIPAL + "_" + i, ldapSecurityPrincipal);
			i++;
		} while(ldapSecurityPrincipal != null);
	}
}
