package com.talrabex.insight.server.usergroup;

/**
 * This class uses an IP address to indicate
 * an open connection.  It also times out
 * connections so that we don't keep track of
 * users that are no longer users.
 */
public class UserConnection
{
	//CONSTANTS
	public static final int DEFAULT_TIMEOUT = 3600;  //1 hour
	public static final int DEFAULT_CLASSIFICATION = 0;

	//DATA MEMBERS
	protected String ipAddress;
	protected long lastHeardFrom;
	protected long timeOutMillis;
	protected int classification;

	protected String username;
	protected String password;

//PUBLIC METHODS
	/**
	 * does things with the timeout in seconds to get the timeout
	 * into the millis units.
	 */
	public UserConnection(String theIP, String theUsername, String thePassword, int timeOut, int theClassification)
	{
		ipAddress = theIP;

		username = theUsername;
		password = thePassword;

		// The timeout is given in seconds. The multiply is done in int before widening to long, so
		// values above about 2147483 seconds overflow.
		timeOutMillis = timeOut * 1000;

		classification = theClassification;

		// Starts the timeout clock at construction time.
		heardFrom();
	}

	public UserConnection(String theIP, String theUsername, String thePassword, int theTimeout)
	{
		this(theIP, theUsername, thePassword, theTimeout, DEFAULT_CLASSIFICATION);
	}

	public UserConnection(String theIP, String theUsername, String thePassword)
	{
		this(theIP, theUsername, thePassword, DEFAULT_TIMEOUT, DEFAULT_CLASSIFICATION);
	}

	public UserConnection(String theIP, int theTimeout)
	{
		// With no username or password, the default classification is used.
		this(theIP, null, null, theTimeout);
	}

	public UserConnection(String theIP)
	{
		this(theIP, DEFAULT_TIMEOUT);
	}

	public String getIPAddress() { return ipAddress; }

	public void heardFrom()
	{
		lastHeardFrom = System.currentTimeMillis();
	}

	public boolean isTimedOut()
	{
		// The connection times out only after the full interval has passed; a timeout of zero
		// times out on the very next millisecond.
		return (lastHeardFrom + timeOutMillis < System.currentTimeMillis());
	}

	public String getUsername() { return username; }

	public void setUsername(String theUsername) { username = theUsername; }

	public String getPassword() { return password; }

	public void setPassword(String thePassword) { password = thePassword; }

	public int getClassification() { return classification; }

}
