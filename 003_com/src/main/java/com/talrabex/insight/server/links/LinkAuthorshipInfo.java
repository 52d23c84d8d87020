package com.talrabex.insight.server.links;

import com.talrabex.insight.server.Debug;

import java.io.Serializable;

/**
 * <p>This class contains the authorship information of a Link.
 *
 */
public class LinkAuthorshipInfo implements java.io.Serializable
{
	/**
	 * Fixed so stored serialized forms stay readable; changing it breaks reading them.
	 */
	static final long serialVersionUID = 4451964235994218250L;
	protected String author;
	protected String subject;
	protected String category;
	protected String org;
	protected String email;
	protected String username;
	protected long dateStamp;


	/**
	 * Constructor for LinkAuthorshipInfo.
	 */
	public LinkAuthorshipInfo()
	{
		author 		 = "";
		subject 	 = "";
		category 	 = "";
		org 		 = "";
		email 		 = "";
		username 	 = "";
		// Defaults to the creation time in milliseconds since the epoch.
		dateStamp 	 = System.currentTimeMillis();
	}



	/**
	 * Constructor for LinkAuthorshipInfo with specific values to set.
	 */
	public LinkAuthorshipInfo(
		String a, String s, String c, String o, String e, String u, long ds
		)
	{
		// Arguments are stored as given; null strings are replaced by "" only when the matching
		// getter is called.
		author 		 = a;
		subject 	 = s;
		category 	 = c;
		org 		 = o;
		email 		 = e;
		username 	 = u;
		dateStamp 	 = ds;
	}



	/**
	 * Copy constructor of LinkAuthorshipInfo with an existing LinkAuthorshipInfo object.
	 *
	 * @param	objFrom		LinkAuthorshipInfo object to be copied from
	 */
	public LinkAuthorshipInfo(LinkAuthorshipInfo objFrom)
	{
		// Copies through the getters, so null fields become "" in the copy and, because the
		// getters write back, in the source as well.
		author		= objFrom.getAuthor();
		subject		= objFrom.getSubject();
		category	= objFrom.getCategory();
		org			= objFrom.getOrganization();
		email		= objFrom.getEmail();
		username	= objFrom.getUsername();
		dateStamp	= objFrom.getDateStamp();
	}



	/**
	 * Sets the author name for this LinkAuthorshipInfo
	 *
	 * @param name The author name
	 */
	public void setAuthor(String name)
	{
		author = name;
	}



	/**
	 * Sets the subject name for this LinkAuthorshipInfo
	 *
	 * @param name The subject name
	 */
	public void setSubject(String name)
	{
		subject = name;
	}



	/**
	 * Sets the category name for this LinkAuthorshipInfo
	 *
	 * @param name The category name
	 */
	public void setCategory(String name)
	{
		category = name;
	}



	/**
	 * Sets the organization for this LinkAuthorshipInfo
	 *
	 * @param name The organization name
	 */
	public void setOrganization(String name)
	{
		org = name;
	}



	/**
	 * Sets the email for this LinkAuthorshipInfo
	 *
	 * @param name The email name
	 */
	public void setEmail(String name)
	{
		email = name;
	}



	/**
	 * Sets the user name for this LinkAuthorshipInfo
	 *
	 * @param name The user name
	 */
	public void setUsername(String name)
	{
		username = name;
	}



	/**
	 * Sets the date stamp when this LinkAuthorshipInfo was first created
	 *
	 * @param stamp The date stamp of creation
	 */
	public void setDateStamp(long stamp)
	{
		dateStamp = stamp;
	}



	/**
	 * Gets the name of the author in this LinkAuthorshipInfo
	 *
	 * @return The author name
	 */
	public String getAuthor()
	{
		// never return null
		if(author == null) author = "";
		// The string getters store "" in place of null, so they change the object, including
		// fields left null by deserialization.
		return author;
	}



	/**
	 * Gets the subject in this LinkAuthorshipInfo
	 *
	 * @return The subject name
	 */
	public String getSubject()
	{
		// never return null
		if(subject == null) subject = "";
		return subject;
	}



	/**
	 * Gets the category in this LinkAuthorshipInfo
	 *
	 * @return The category name
	 */
	public String getCategory()
	{
		// never return null
		if(category == null) category = "";
		return category;
	}



	/**
	 * Gets the organization in this LinkAuthorshipInfo
	 *
	 * @return The organization name
	 */
	public String getOrganization()
	{
		// never return null
		if(org == null) org = "";
		return org;
	}



	/**
	 * Gets the email name in this LinkAuthorshipInfo
	 *
	 * @return The email name
	 */
	public String getEmail()
	{
		// never return null
		if(email == null) email = "";
		return email;
	}



	/**
	 * Gets the username in this LinkAuthorshipInfo
	 *
	 * @return The username
	 */
	public String getUsername()
	{
		// never return null
		if(username == null) username = "";
		return username;
	}



	/**
	 * Gets the sate stamp when this LinkAuthorshipInfo was first created
	 *
	 * @return The date stamp when this LinkAuthorshipInfo was first created
	 */
	public long getDateStamp()
	{
		return dateStamp;
	}




	/**
	 * <p>Overloaded version of debugOut method, using the default
	 * debug level.
	 *
	 * @param message message to print
	 */
	public static void debugOut(String message)
	{
		debugOut(message, 3);
	}


	/**
	 * <p>Prints message, with string 'LinkAuthorshipInfo: ',
	 * in front of it to the
	 * common Debug.debugOut function.</p>
	 *
	 * @param message message to print
	 * @param debugLevel level of message importance
	 */
	public static void debugOut(String message, int debugLevel)
	{
		Debug.debugOut("LinkAuthorshipInfo: " + message, debugLevel);
	}
}
