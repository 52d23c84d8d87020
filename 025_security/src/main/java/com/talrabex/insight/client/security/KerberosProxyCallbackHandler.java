package com.talrabex.insight.client.security;

import com.talrabex.insight.client.security.iface.SecurityCallbackHandler;
import com.talrabex.insight.server.Debug;

import java.io.IOException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

/**
 * <p>Title: KerberosProxyCallbackHandler</p>
 * <p>Description: Provides Username/Password by delegating the data
 * retrieval to an embedded insight security callback object, exposed
 * as a java CallbackHandler to the java security framework
 */

public class KerberosProxyCallbackHandler implements CallbackHandler
{

    public static void debugOut(String outStr) {
        debugOut(outStr, 2);
    }

    public static void debugOut(String outStr, int levelSetting) {
        Debug.debugOut("KerberosProxyCallbackHandler: " + outStr, levelSetting);
    }

    /**
     * Must be set through setDefaultCallBackHandler before the login module calls handle.
     */
    protected SecurityCallbackHandler defaultHandler = null;

    /**
     * Supplies the username and password requested by the login module.
     */
     
    public void handle (Callback[] callbacks) throws IOException, UnsupportedCallbackException {
        String username;
        String password;

        // Callbacks are answered in array order. Any type other than name or password throws
        // UnsupportedCallbackException, even after earlier entries were already filled in.
        for (int i = 0; i < callbacks.length; i++) {

            // provide the requested username info
            if (callbacks[i] instanceof NameCallback) {
                NameCallback nc = (NameCallback) callbacks[i];

                // set the username upon request
                username = defaultHandler.getUsername();
                nc.setName(username);
            }
            // provide the request password string
            else if (callbacks[i] instanceof PasswordCallback) {
                PasswordCallback pc = (PasswordCallback) callbacks[i];

                // get the pw
                password = defaultHandler.getPassword();

                // put the pw into a char[]
                char pw[] = new char[password.length()];
                // Copies every character; for example, a password of length 6 fills pw[0] through
                // pw[5].
                password.getChars(0, pw.length,pw,0);
                pc.setPassword(pw);
            }
            // Any other callback type is not supported
            else {
                throw new UnsupportedCallbackException(callbacks[i]);
            }
        }
    }

    /**
     * Set the default handler used to retrieve the username and
     * password credentials for this authentication method
     * @param callbackHandler The default handler used to retrieve username/password
     *  credentials.
     */

    public void setDefaultCallBackHandler(SecurityCallbackHandler callbackHandler) {
        defaultHandler = callbackHandler;
    }
}
