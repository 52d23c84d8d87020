package com.talrabex.insight.client.security;

/**
 * A security callback handler that hands on a user name and password given
 * to it beforehand (from a logon panel, a settings file or a request), with
 * no prompt.
 */
public class DefaultCallbackHandler
	implements com.talrabex.insight.client.security.iface.SecurityCallbackHandler, SecurityCallbackHandler
{
	/** The user name handed on, may be null */
	protected String username;

	/** The password handed on, may be null */
	protected String password;

	/**
	 * Constructor.
	 *
	 * @param username	the user name
	 * @param password	the password
	 */
	public DefaultCallbackHandler(String username, String password)
	{
		// Kept as given, null included; the getters hand them on and the user is never asked.
		this.username = username;
		this.password = password;
	}

	public String getUsername()
	{
		return username;
	}

	public String getPassword()
	{
		return password;
	}
}
