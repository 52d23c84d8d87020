/*
 * Builds a Properties object that names the authentication and authorization handler classes and
 * holds the settings those handlers read. The constructor first stores the default handler names.
 * When input properties are given, it picks a branch by searching the authentication class name
 * for a substring. The Kerberos branch checks the required keys, fills a krb5 template and stores
 * configuration bytes; the simple LDAP branch copies LDAP values, turns the SSL flag into a
 * Boolean and gathers numbered user paths into a map. Any exception in either branch reverts both
 * handler names to the defaults.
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
 * <p>
 * Title: InsightSecuritySettings, simple property subclass
 * </p>
 * <p>
 * Description: Properties object to hold security settings
 * </p>
 */
public class InsightSecuritySettings extends Properties implements Serializable
{
	static final long serialVersionUID = -5107941128025261182L;

	public final static String DEFAULT_AUTHENTICATION_HANDLER = "com.talrabex.insight.client.security.DefaultAuthenticationHandler";
	public final static String DEFAULT_AUTHORIZATION_HANDLER =  "com.talrabex.insight.client.security.DefaultAuthorizationHandler";

	public final static String AUTHEN_HNDLR_KEY 			= "AuthenticationHandler";
	public final static String AUTHOR_HNDLR_KEY				= "AuthorizationHandler";
	public final static String USER_ATTRIBUTE_NAME_KEY 		= "UserAttributeName";
	public final static String BASE_DN_KEY 					= "BaseDN";
	public final static String TARGET_ATTRIBUTE_NAME_KEY 	= "TargetAttributeName";
	public final static String ORG_ATTRIBUTE_NAME_KEY 		= "OrganizationAttributeName";
	public final static String EMAIL_ATTRIBUTE_NAME_KEY 	= "EmailAttributeName";
	public final static String PHONE_ATTRIBUTE_NAME_KEY 	= "PhoneAttributeName";
	public final static String LDAP_URL_KEY					= "LdapURL";

	//these are used for the SimpleLDAPAuthenticationHandler
	public final static String LDAP_USER_PATH_KEY 			= "LdapUserPath";
	public final static String LDAP_USER_ATTRIB_KEY			= "LdapUserAttribute";
	public final static String LDAP_USER_PATH_N_KEY			= "LdapUserPathN";
	public final static String LDAP_LOGIN_SSL_KEY			= "LoginSSL";

	public final static String KERBEROS_CONF_KEY 			= "KerberosConf";
	public final static String KERBEROS_REALM 				= "KerberosRealm";
	public final static String KERBEROS_SERVER 				= "KerberosServer";
	public final static String KERBEROS_TEMPLATE = "Krb5-Template.conf";
	/**
	 * These three macros are the placeholders replaced in the Kerberos template text; the realm
	 * appears twice, as given and in lower case.
	 */
	public final static String KERBEROS_REALM_MACRO 		= "<KERBEROS_REALM>";
	public final static String KERBEROS_REALM_LC_MACRO 		= "<KERBEROS_REALM_LC>";
	public final static String KERBEROS_SERVER_MACRO 		= "<KERBEROS_SERVER>";
	public final static String LOGIN_MODULE_NAME = "Insight";
	public final static String LOGIN_MODULE_CONF_KEY 		= "LoginModuleConf";
	/**
	 * A login configuration entry named by LOGIN_MODULE_NAME that requires the Krb5LoginModule; it
	 * is stored as bytes under LOGIN_MODULE_CONF_KEY.
	 */
	public final static String LOGIN_MODULE_CONF_STR =
		LOGIN_MODULE_NAME + " {\n" +
      	"  com.sun.security.auth.module.Krb5LoginModule required client=TRUE;\n" +
  		"};";

	public static void debugOut(String msg)
	{
		debugOut(msg, 3);
	}

	public static void debugOut(String msg, int debugMsgLevel)
	{
		Debug.debugOut("InsightSecuritySettings: " + msg, debugMsgLevel);
	}

	public InsightSecuritySettings() {
		// With no input properties, only the two default handler names are stored.
		this(null);
	}

	public InsightSecuritySettings(Properties props) {
		// Defaults go in first so both handler keys are set even when props is null; they are
		// overwritten later when props is given.
		put(AUTHEN_HNDLR_KEY, DEFAULT_AUTHENTICATION_HANDLER);
		put(AUTHOR_HNDLR_KEY, DEFAULT_AUTHORIZATION_HANDLER);
		if (props != null) {
			String authentClassName = props.getProperty(AUTHEN_HNDLR_KEY);
			String authorClassName = props.getProperty(AUTHOR_HNDLR_KEY);
			// If either name is missing, both are reset, so a lone custom handler name is not
			// kept.
			if (authentClassName == null || authorClassName == null) {
				//two values must be set
				authentClassName = DEFAULT_AUTHENTICATION_HANDLER;
				authorClassName = DEFAULT_AUTHORIZATION_HANDLER;
			}

			try {
				// Matching is by substring, so a package-qualified class name also matches; a name
				// matching neither branch gets no extra settings, but it is still stored.
				if (authentClassName.indexOf("KerberosAuthenticationHandler") > -1) {

					String userAttributeName = props.getProperty(USER_ATTRIBUTE_NAME_KEY);
					String baseDN = props.getProperty(BASE_DN_KEY);
					String targetAttributeName = props.getProperty(TARGET_ATTRIBUTE_NAME_KEY);
					String LDAP_url = props.getProperty(LDAP_URL_KEY);
					String kerberosRealm = props.getProperty(KERBEROS_REALM);
					String kerberosServer = props.getProperty(KERBEROS_SERVER);

					//these are allowed to have null values
					String orgAttributeName = props.getProperty(ORG_ATTRIBUTE_NAME_KEY, "");
					String emailAttributeName = props.getProperty(EMAIL_ATTRIBUTE_NAME_KEY, "");
					String phoneAttributeName = props.getProperty(PHONE_ATTRIBUTE_NAME_KEY, "");

					//bail if any required values aren't set
					if (userAttributeName == null
							|| baseDN == null
							|| targetAttributeName == null
							|| LDAP_url == null
							|| kerberosRealm == null
							|| kerberosServer == null
							) {
						// The exception carries no message; the catch below logs it and falls back
						// to the default handlers.
						throw new Exception();
					}

					//load krb5.conf settings, filling in the custom kerberos realm and server
					String kerberosConfString = new String(InsightUtilities.importResourceFileBytes(KERBEROS_TEMPLATE));
					String realmCap = kerberosRealm;
					// The lower-case realm fills the LC macro, for example "EXAMPLE.COM" becomes
					// "example.com".
					String realmLow = kerberosRealm.toLowerCase();
					String realmSrv = kerberosServer;
					byte[] kerberosConf = InsightUtilities.replaceSubstrings(
											  kerberosConfString,
											  new String[] {KERBEROS_REALM_MACRO, KERBEROS_REALM_LC_MACRO, KERBEROS_SERVER_MACRO},
											  new String[] {realmCap, realmLow, realmSrv}
											  ).getBytes();
					//use the default login module info
					byte[] loginModuleConf = LOGIN_MODULE_CONF_STR.getBytes();

					// An empty template resource yields an empty byte array here and triggers the
					// fallback.
					if (kerberosConf == null || kerberosConf.length == 0
							|| loginModuleConf == null || loginModuleConf.length == 0) {
						throw new Exception();
					}

					//all data obtained, set the properties
					put(USER_ATTRIBUTE_NAME_KEY, userAttributeName);
					put(BASE_DN_KEY, baseDN);
					put(TARGET_ATTRIBUTE_NAME_KEY, targetAttributeName);
					put(ORG_ATTRIBUTE_NAME_KEY, orgAttributeName);
					put(EMAIL_ATTRIBUTE_NAME_KEY, emailAttributeName);
					put(PHONE_ATTRIBUTE_NAME_KEY, phoneAttributeName);
					put(LDAP_URL_KEY, LDAP_url);
					// These values are byte arrays, not Strings, so getProperty returns null for
					// them and callers must use get.
					put(KERBEROS_CONF_KEY, kerberosConf);
					put(LOGIN_MODULE_CONF_KEY, loginModuleConf);

				} else if (authentClassName.indexOf("SimpleLDAPAuthenticationHandler") > -1) {
					put(LDAP_URL_KEY, props.getProperty(LDAP_URL_KEY, ""));
					put(LDAP_USER_PATH_KEY, props.getProperty(LDAP_USER_PATH_KEY, ""));
					put(LDAP_USER_ATTRIB_KEY, props.getProperty(LDAP_USER_ATTRIB_KEY, ""));
					String logSSL = props.getProperty(LDAP_LOGIN_SSL_KEY);
					// SSL is on only for "1", "true" or "yes", ignoring case for the last two; a
					// missing or other value stores FALSE.
					if (logSSL != null && (logSSL.equals("1") ||
										   logSSL.equalsIgnoreCase("true") ||
										   logSSL.equalsIgnoreCase("yes"))) {
						put(LDAP_LOGIN_SSL_KEY, Boolean.TRUE);
					} else {
						put(LDAP_LOGIN_SSL_KEY, Boolean.FALSE);
					}

					//Set up numbered LdapUserPath properties
					Map userPathMap = new TreeMap();
					// Read back from this object, so it is the input value or "" when the input
					// lacks the key.
					String defaultLdapUserAttribute = getProperty(LDAP_USER_ATTRIB_KEY);
					//Loop through and get user path properties with attribute names
					for (Iterator i=props.keySet().iterator(); i.hasNext(); ) {
						String key = (String) i.next();
						//get Ldap user path properties
						if (key.substring(0, key.length()-1).equals(LDAP_USER_PATH_KEY)) {
							try {
								int pathNumber = Integer.parseInt(key.substring(key.length()-1, key.length()));
								//get ldap user path attribute name if it exists
								String attribName = props.getProperty(LDAP_USER_ATTRIB_KEY + pathNumber, defaultLdapUserAttribute);
								//save String[] in format {user path, attribute name}
								userPathMap.put(key, new String[] {props.getProperty(key, ""), attribName});
							} catch (NumberFormatException nfe) {
								debugOut("Unrecognized LDAP property '" + key + "'.  Skipping.");
							}
						}
					}

					//put found data in these settings
					put(LDAP_USER_PATH_N_KEY, userPathMap);

				}
			} catch (Exception exc){
				// Settings stored before the failure stay in this object; only the handler names
				// revert.
				debugOut("Problem setting authentication settings, use default security handlers:\n" +
									InsightUtilities.getStackTrace(exc));

				//minimal config for DefaultAuthenticationHandler
				authentClassName = DEFAULT_AUTHENTICATION_HANDLER;
				authorClassName = DEFAULT_AUTHORIZATION_HANDLER;
			}

			put(AUTHEN_HNDLR_KEY, authentClassName);
			put(AUTHOR_HNDLR_KEY, authorClassName);
		}

		debugOut("Authentication handler: " + get(AUTHEN_HNDLR_KEY));
		debugOut("Authorization handler: " + get(AUTHOR_HNDLR_KEY));
	}

}
