/*
 * Answers JAAS login callbacks by filling name and password callbacks with credentials taken from
 * a SecurityCallbackHandler. setDefaultCallBackHandler must supply that source before the login
 * system calls handle, which reads it once per matching callback.
 */
package com.talrabex.insight.client.security;

import com.talrabex.insight.client.security.iface.SecurityCallbackHandler;
import com.talrabex.insight.server.Debug;

import java.io.IOException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

public class KerberosProxyCallbackHandler implements CallbackHandler {
public KerberosProxyCallbackHandler() {
	super();
}
public static void debugOut(String message) {
	debugOut(message, Debug.MEDIUM);
}
public static void debugOut(String message, int priority) {
	Debug.debugOut("KerberosProxyCallbackHandler: " + message, priority);
}
    /**
     * Stays null until setDefaultCallBackHandler runs, and handle dereferences it for every name
     * or password callback.
     */
    protected SecurityCallbackHandler defaultHandler = null;
	/** 
	 * Base for Insight CallbackHandlers handling..
	 * use the CallbackHandler passed to be able to supply proper names / passwords to the java login system
	 */
	public void handle(Callback[] callbacks)
	     throws IOException, UnsupportedCallbackException
	{
		// Callbacks are filled in array order, so those before an unsupported one are already set
		// when the exception stops the loop.
		for (int i = 0; i < callbacks.length; i++) {
		    if (callbacks[i] instanceof NameCallback) {
		        NameCallback nc = (NameCallback)callbacks[i];
				nc.setName(defaultHandler.getUsername());
		    }
		    else if (callbacks[i] instanceof PasswordCallback) {
		        PasswordCallback pc = (PasswordCallback)callbacks[i];
		        String pword = defaultHandler.getPassword();
		        // The password string is copied into a char array of equal length, for example
		        // "abc" giving three chars.
		        char [] password = new char[pword.length()];
		        pword.getChars(0, password.length, password, 0);
		        pc.setPassword(password);
		        }
		    else {
		        // Any callback other than a name or password request is rejected.
		        throw new UnsupportedCallbackException(callbacks[i]);
		    }
		}
	}
	/** 
	 * sets the handler that supplies names / passwords to the java login system
	 */
	public void setDefaultCallBackHandler(SecurityCallbackHandler callbackHandler)
	{
		defaultHandler = callbackHandler;
	}
}
