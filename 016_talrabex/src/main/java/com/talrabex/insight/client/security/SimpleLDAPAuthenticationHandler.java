/*
 * Authenticates a user by attempting an LDAP simple bind through JNDI, using a distinguished name
 * built from configured settings. authenticate copies the credentials from the callback handler
 * into inherited fields, and SimpleLDAPAuthorizationHandler later reads the username back through
 * getUsername. Any failure throws AuthenticationException. authenticateUsingSimpleLDAP tries the
 * configured user path first, then each alternative path in the LdapUserPathN map, and succeeds on
 * the first bind the server accepts.
 */
package com.talrabex.insight.client.security;

import com.talrabex.insight.client.security.iface.AuthenticationException;
import com.talrabex.insight.client.security.iface.IAuthenticationHandler;
import com.talrabex.insight.client.security.iface.SecurityCallbackHandler;
import com.talrabex.insight.client.security.iface.SecurityServerConnectionException;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.security.InsightSecuritySettings;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.ldap.Rdn;

public class SimpleLDAPAuthenticationHandler extends DefaultAuthenticationHandler implements
				IAuthenticationHandler
{
		public SimpleLDAPAuthenticationHandler() { }

		public static void debugOut(String msg) { debugOut(msg, Debug.MEDIUM); }

		public static void debugOut(String msg, int debugLevel)
		{
				Debug.debugOut("SimpleLDAPAuthenticationHandler: " + msg, debugLevel);
		}

		public void authenticate(SecurityCallbackHandler fileCallbackHandler)
						throws AuthenticationException, SecurityServerConnectionException
		{
				// The fields are set before any check, so they hold the attempted credentials even
				// when authentication then fails.
				username = fileCallbackHandler.getUsername();
				password = fileCallbackHandler.getPassword();

				debugOut("Check " + username);

				// Binds only when both values are non-empty. A simple bind with an empty password
				// is an unauthenticated bind, which LDAP servers may answer with success. When
				// skipped, isAuthenticated is false.
				isAuthenticated = false;
				if((username.length() > 0) && (password.length() > 0))
				{
						isAuthenticated = authenticateUsingSimpleLDAP(username, password);
				}

				debugOut("authenticate " + isAuthenticated);
				if(!isAuthenticated)
				{
						throw new AuthenticationException();
				}
		}

		protected boolean authenticateUsingSimpleLDAP(String username,
				String password)
		{
				DirContext ctx = null;
				try
				{
						debugOut("in authenticateSimpleLDAP()");
						// Settings are read from a static shared on InsightUserManager, so every
						// attempt uses the same configuration.
						InsightSecuritySettings loginProps = InsightUserManager.LOGIN_PROPS;
						Hashtable authEnv = new Hashtable();
						authEnv.put(Context.INITIAL_CONTEXT_FACTORY,
												"com.sun.jndi.ldap.LdapCtxFactory");
						authEnv.put(Context.SECURITY_AUTHENTICATION, "simple");
						authEnv.put(Context.PROVIDER_URL , loginProps.getProperty("LdapURL"));
						// escape the user name so it cannot alter the structure of the bind DN
						String escapedUsername = Rdn.escapeValue(username);
						// Example: attribute uid, path ou=people and username a,b give "uid =
						// a\,b, ou=people", where escaping keeps the comma inside the value.
						String principal = loginProps.getProperty("LdapUserAttribute") + " = " + escapedUsername + ", " +
																		loginProps.getProperty("LdapUserPath");
						authEnv.put(Context.SECURITY_PRINCIPAL, principal);
						authEnv.put(Context.SECURITY_CREDENTIALS, password);
						// Expects LoginSSL to be stored as a Boolean; when it is true, the
						// connection is made over SSL, otherwise no protocol is set.
						if (((Boolean)loginProps.get("LoginSSL")).equals(Boolean.TRUE))
						{
								authEnv.put(Context.SECURITY_PROTOCOL, "ssl");
						}
						debugOut("URL: " + loginProps.getProperty("LdapURL", ""));
						debugOut("principal: " + principal);
						debugOut("protocol: " + authEnv.get(Context.SECURITY_PROTOCOL));
						try {
								// Building the context performs the bind, so reaching the return
								// means the server accepted the credentials. Passing a copy leaves
								// authEnv as it is for the fallback attempts.
								ctx = new InitialDirContext(new Hashtable(authEnv));
								return true;
						} catch (NamingException nexc) {
								// Each map value is a two-element array holding the path and then
								// the attribute. Entries with a null or empty path are skipped,
								// and the map's iteration order decides which path is tried first.
								Map userPathNs = (Map)loginProps.get("LdapUserPathN");
								if (userPathNs != null) {
										String[] tmpSet;
										Iterator iter = userPathNs.keySet().iterator();
										String userPath, userAttribute;
										while (iter.hasNext()) {
												tmpSet = (String[])userPathNs.get(iter.next());
												userPath = tmpSet[0];
												userAttribute = tmpSet[1];
												if ((userPath != null) && !userPath.equals("")) {
														Hashtable env = new Hashtable(authEnv);
														principal = userAttribute + " = " + escapedUsername + ", " +
																												userPath;
														env.put(Context.SECURITY_PRINCIPAL, principal);
														try {
																ctx = new InitialDirContext(env);
																return true;
														} catch (NamingException nexc2) {
																// A failed alternative only moves on to the next
																// entry; if all fail, the logged exception is the
																// one from the first bind.
																continue;
														}
												}
										}
								}
								debugOut("NamingException in " +
											 "authenticateUsingSimpleLDAP():\n " +
											 InsightUtilities.getStackTrace(nexc));
								return false;
						}
				}
				finally
				{
						// Runs after the return value has been chosen and closes the context of
						// whichever bind succeeded; an error while closing is only logged and does
						// not change the result.
						try
						{
								if (ctx != null)
								{
										ctx.close();
								}
						} catch (NamingException nexc)
						{
								debugOut("exception closing DirContext during LDAP authentication." +
											InsightUtilities.getStackTrace(nexc));
						}
				}
		}

}
