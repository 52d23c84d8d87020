package com.talrabex.insight.client.security;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.security.InsightSecuritySettings;

import java.util.List;
import java.util.Properties;

/**
 * <code>InsightLoginManager</code> is responsible for instantiating the security classes used by
 * Insight, which are <code>AuthenticationHandler</code> and <code>AuthorizationHandler</code>. The
 * <code>configure</code> method is used, passing in the apporpritate properties file to configure
 * the manager, then <code>getInstance</code> is called to create the
 * <code>InsightLoginManager</code>. If any errors occur if configureing a security implemenation,
 * <code>configureAsDefault</code> is called, which configures the uses Insight's default user
 * server authenticataion and authorization classes.
 *
 * <p>The configuration of the security imlemenation used by <code>InsightLoginManager</code> is
 * determined by the <code>AuthenticationHandler</code> and <code>AuthorizationHandler</code>
 * security properties.
 */
public class InsightLoginManager {
    /** singleton instance */
    protected static InsightLoginManager instance = null;

    /** properties file specifieing security properites */
    protected static InsightSecuritySettings LOGIN_PROPS = null;

    /** writes the module configuration used for security classes to the filesystem */
    protected static String LOGIN_MOD_CONFIG_FILENAME = InsightUtilities.getUserDirFilepath("login_module_config.conf");

    /** writes the krb configuration used for security classes to the filesystem */
    protected static String KRB_CONFIG_FILENAME = InsightUtilities.getUserDirFilepath("krb_config.conf");

    /** Configure the login manager and read the properties from the settings passed in */
    public static void configure(InsightSecuritySettings loginProps) {
        // set the login properties
        LOGIN_PROPS = loginProps;

        //set necessary properties in VM for authentication
        try {
            // The Kerberos setup is chosen only by the class name suffix. Any other handler skips
            // writing config files.
            String authenticationName =  LOGIN_PROPS.getProperty("AuthenticationHandler");
            if (authenticationName != null && authenticationName.endsWith("KerberosAuthenticationHandler")) {
                // Both config blobs must be stored as byte arrays in the settings. A missing or
                // wrong-typed entry throws, which is caught below and falls back to the default
                // handlers.
                InsightUtilities.exportFileBytes(LOGIN_MOD_CONFIG_FILENAME, (byte[])LOGIN_PROPS.get("LoginModuleConf"));
                InsightUtilities.exportFileBytes(KRB_CONFIG_FILENAME, (byte[])LOGIN_PROPS.get("KerberosConf"));
                // These system properties point the JAAS and Kerberos runtime at the files just
                // written. They must be set before any LoginContext is created.
                System.setProperty("java.security.krb5.conf", KRB_CONFIG_FILENAME);
                System.setProperty("java.security.auth.login.config", LOGIN_MOD_CONFIG_FILENAME);
            }
        }
        catch(Exception e) {
            // a problem occured setting security handlers
            debugOut("WARNING: Failed to load security handlers (defaulting to plain handlers):\n" +
                    InsightUtilities.getStackTrace(e));

            // default to plain handlers
            getInstance().configureAsDefault();
        }
        catch(Error e) {
            // failed in loading classes, defaulting to default handlers
            debugOut("WARNING: Failed to load security handlers (defaulting to plain handlers):\n" +
                    InsightUtilities.getStackTrace(e));
            
            // default to plain handlers
            getInstance().configureAsDefault();
        }
    }

    /** Use this method to get singleton instance to create an authenticated and authorizated user */
    public static InsightLoginManager getInstance() {
        // Lazy creation uses whatever LOGIN_PROPS holds at the time. If configure has not run yet,
        // the props are null, the constructor's lookup throws, and the instance falls back to the
        // default handlers. The check is not synchronized.
        if(instance == null) {
            instance = new InsightLoginManager(LOGIN_PROPS);
        }

        return instance;
    }

    public static void debugOut(String s) { debugOut(s, 2); }

    public static void debugOut(String s, int level) {
        Debug.debugOut("InsightLoginManager: " + s, level);
    }

    /** AuthenticationHandler class used to authenticate clients */
    protected AuthenticationHandler authenticationHandler = null;

    /** AuthorizationHandler class used to authorize clients */
    protected AuthorizationHandler authorizationHandler = null;

    /** security properties used */
    protected Properties securityProperties = null;

    /** Create a new InsightLoginManager
     * @param login_properties the security properties that configure the <code>AuthenticationHandler</code>
     *  and <code>AuthorizationHandler</code> classes
     */
    public InsightLoginManager(Properties login_properties) {
        String authenticationHandlerName;
        String authorizationHandlerName;

        // set up authentication and authorization handlers from properties
        try {
            debugOut("Setting security handlers.");
            // get security properties
            Properties props = login_properties;

            // A missing property gives null. Class.forName(null) then throws, which leads to the
            // default handler fallback.
            authenticationHandlerName = props.getProperty("AuthenticationHandler");
            authorizationHandlerName = props.getProperty("AuthorizationHandler");

            debugOut("Loading AuthenticationHandler: " + authenticationHandlerName);
            // The class needs a public no-argument constructor. A wrong type causes a
            // ClassCastException, which is also caught.
            authenticationHandler = (AuthenticationHandler)Class.forName(authenticationHandlerName).newInstance();

            debugOut("Loading AuthorizationHandler: " + authorizationHandlerName);
            authorizationHandler = (AuthorizationHandler)Class.forName(authorizationHandlerName).newInstance();
        }
        catch(Exception e) {
            // a problem occured setting security handlers, defaulting to plain handlers
            debugOut("WARNING: Failed to load security handlers (defaulting to plain handlers):\n" +
                    InsightUtilities.getStackTrace(e));

            // default to plain handlers
            authenticationHandler = new DefaultAuthenticationHandler();
            // Both handlers are replaced together. The default authorization handler only accepts
            // the default authentication handler.
            authorizationHandler = new DefaultAuthorizationHandler();
        }
        catch(Error e) {
            // failed in loading classes, defaulting to plain handlers
            debugOut("WARNING: Failed to load security handlers (defaulting to plain handlers):\n" +
                    InsightUtilities.getStackTrace(e));

            // default to plain handlers
            authenticationHandler = new DefaultAuthenticationHandler();
            // Errors such as NoClassDefFoundError are caught too, so a missing optional library
            // never stops startup.
            authorizationHandler = new DefaultAuthorizationHandler();
        }

        debugOut("AuthenticationHandler class: " + authenticationHandler.getClass());
        debugOut("AuthorizationHandler class: " + authorizationHandler.getClass());
    }

    /** authenticate the user and get the list of collections the user is authorized for */
    public List getCollections(SecurityCallbackHandler scb) throws AuthenticationException, AuthorizationException,
                SecurityServerConnectionException {
        // Authentication must come first. The authorization handler reads state, such as
        // credentials or the login context, left by the authenticate call.
        authenticationHandler.authenticate(scb);
        return authorizationHandler.getCollections(authenticationHandler);
    }

    /** Get the <code>AuthenticationHandler</code> being used for authenticating users in this <code>InsightLoginManager</code>. */
    public AuthenticationHandler getAuthenticationHandler() {
        return authenticationHandler;
    }

    /** Get the <code>AuthorizationHandler</code> being used for authorizing users in this <code>InsightLoginManager</code>. */
    public AuthorizationHandler getAuthorizationHandler() {
        return authorizationHandler;
    }

    /**
     * Configure <code>InsightLoginManager</code> to use the default user server authoriation and
     * authentication classes
     */
    public void configureAsDefault() {
        // Replacing the handlers affects later logins that go through this shared instance.
        authenticationHandler = new DefaultAuthenticationHandler();
        authorizationHandler = new DefaultAuthorizationHandler();
    }
}
