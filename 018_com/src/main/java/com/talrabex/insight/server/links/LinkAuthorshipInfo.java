package com.talrabex.insight.server.links;

import com.talrabex.insight.server.Debug;

import java.io.Serializable;

/**
* A class used for storing information about the author of link data.
*/

public class LinkAuthorshipInfo implements Serializable
{
	/**
	 * Fixed so stored instances keep deserializing after compatible field changes.
	 */
	static final long serialVersionUID = 4451964235994218250L;

	/** The name of the link author. */
	protected String author = null;
	/** The subject of the link. */
	protected String subject = null;
	/** The category the link belongs to. */
	protected String category = null;
	/** The organization the link author belongs to. */
	protected String org = null;
	/** The author's email address. */
	protected String email = null;
	/** The username associated with this link data. */
	protected String username = null;
	/** This is the time stamp. */
	protected long dateStamp = 0;

	/**
	* Constructs a LinkAuthorshipInfo object, and initializes the authorship properties - all attributes are initialized to the empty string; with the exception of the
	* <code>datestamp</code>, which is assigned the current time (retrieved by using {@link System#currentTimeMillis()}).
	*/
	public LinkAuthorshipInfo()
	{
		// Defaults are empty strings and the current time in milliseconds, so a new object starts
		// with no null field.
		author = "";
		subject = "";
		category = "";
		org = "";
		email = "";
		username = "";
		dateStamp = System.currentTimeMillis();
	}

	/**
	* Constructs a LinkAuthorshipInfo object, and initializes the authorship properties to the specified values.
	* <p>
	* If any of the properties are set to <code>null</code>, then the <code>''</code>'empty' String constant is used (this applies to all String attributes).
	* <p>
	* The <code>datestamp</code> needs to be specified, and will need to be a valid number representing a time in milliseconds that has elapsed since January 1, 1970.
	*
	* @param author The author of the link information.
	* @param subject The subject of the link information.
	* @param category The category that the link information belongs to.
	* @param org The organization that the author belongs to.
	* @param email The email address of the author.
	* @param username The login name of the author.
	* @param dateStamp The time value in milliseconds for when the link information was created.
	*/
	public LinkAuthorshipInfo(String author, String subject, String category, String org, String email, String username, long dateStamp)
	{
		// Values are stored as given, null included. The getters replace a null with "" when it is
		// first read.
		this.author = author;
		this.subject = subject;
		this.category = category;
		this.org = org;
		this.email = email;
		this.username = username;
		this.dateStamp = dateStamp;
	}

	/**
	* A basic copy constructor that performs a deep copy of the specified LinkAuthorshipInfo object.
	*/
	public LinkAuthorshipInfo(LinkAuthorshipInfo info)
	{
		// Reads through the getters, so any null field becomes "" in the copy and, as a side
		// effect, in info as well. Strings are immutable, so sharing them is as good as copying. A
		// null info throws NullPointerException.
		author		= info.getAuthor();
		subject		= info.getSubject();
		category	= info.getCategory();
		org			= info.getOrganization();
		email		= info.getEmail();
		username	= info.getUsername();
		dateStamp	= info.getDateStamp();
	}

	/**
	* Sets the <code>author</code> attribute to the specified String.
	* <p>
	* If <code>author</code> is <code>null</code>, then the <code>''</code>'empty' String constant is used. Note that whether or not this String is <code>empty</code> or <code>null</code>,
	* this has no effect on the functionality of the object.
	*
	* @param author The author of the link information.
	*/
	public void setAuthor(String author)
	{
		// Null is stored as given, despite the wording above. getAuthor turns it into "" on the
		// next read.
		this.author = author;
	}

	/**
	* Sets the <code>subject</code> attribute to the specified String.
	* <p>
	* If <code>subject</code> is <code>null</code>, then the <code>''</code>'empty' String constant is used. Note that whether or not this String is <code>empty</code> or <code>null</code>,
	* this has no effect on the functionality of the object.
	*
	* @param subject The subject of the link information.
	*/
	public void setSubject(String subject)
	{
		// Null is kept until getSubject reads it.
		this.subject = subject;
	}

	/**
	* Sets the <code>category</code> attribute to the specified String.
	* <p>
	* If <code>category</code> is <code>null</code>, then the <code>''</code>'empty' String constant is used. Note that whether or not this String is <code>empty</code> or <code>null</code>,
	* this has no effect on the functionality of the object.
	*
	* @param category The category that the link information belongs to.
	*/
	public void setCategory(String category)
	{
		// Null is kept until getCategory reads it.
		this.category = category;
	}

	/**
	* Sets the <code>organization</code> attribute to the specified String.
	* <p>
	* If <code>org</code> is <code>null</code>, then the <code>''</code>'empty' String constant is used. Note that whether or not this String is <code>empty</code> or <code>null</code>,
	* this has no effect on the functionality of the object.
	*
	* @param org The organization that the author belongs to.
	*/
	public void setOrganization(String org)
	{
		// Null is kept until getOrganization reads it.
		this.org = org;
	}

	/**
	* Sets the <code>email</code> attribute to the specified String.
	* <p>
	* If <code>email</code> is <code>null</code>, then the <code>''</code>'empty' String constant is used. Note that whether or not this String is <code>empty</code> or <code>null</code>,
	* this has no effect on the functionality of the object.
	*
	* @param email The email address of the author.
	*/
	public void setEmail(String email)
	{
		// Null is kept until getEmail reads it.
		this.email = email;
	}

	/**
	* Sets the <code>username</code> attribute to the specified String.
	* <p>
	* If <code>username</code> is <code>null</code>, then the <code>''</code>'empty' String constant is used. Note that whether or not this String is <code>empty</code> or <code>null</code>,
	* this has no effect on the functionality of the object.
	*
	* @param name The login name of the author.
	*/
	public void setUsername(String name)
	{
		// Null is kept until getUsername reads it.
		this.username = name;
	}

	/**
	* Sets the <code>date stamp</code> attribute to the specified value.
	*
	* @param stamp The time value in milliseconds for when the link information was created.
	*/
	public void setDateStamp(long stamp)
	{
		this.dateStamp = stamp;
	}

	/**
	* Gets the name of the link author.
	*/
	public String getAuthor()
	{
		// Normalizes lazily by rewriting the field itself. A field never read this way is still
		// serialized as null.
		if (author == null)
			author = "";

		return author;
	}

	/**
	* Gets the subject of the link.
	*/
	public String getSubject()
	{
		if (subject == null)
			subject = "";

		return subject;
	}

	/**
	* Gets the category name the link belongs to.
	*/
	public String getCategory()
	{
		if (category == null)
			category = "";

		return category;
	}

	/**
	* Gets the name of the organization the link author belongs to.
	*/
	public String getOrganization()
	{
		if (org == null)
			org = "";

		return org;
	}

	/**
	* Gets the email address of the link author.
	*/
	public String getEmail()
	{
		if (email == null)
			email = "";

		return email;
	}

	/**
	* The name of the username associated with this link data.
	*/
	public String getUsername()
	{
		if (username == null)
			username = "";

		return username;
	}

	/**
	* Gets the time in milliseconds that have elapsed since January 1, 1970.
	*/
	public long getDateStamp()
	{
		return dateStamp;
	}

	/**
	* Debug output method.
	*/
	public static void debugOut(String s)
	{
		debugOut(s, Debug.HIGH);
	}

	/**
	* Debug output method.
	*/
	public static void debugOut(String s, int level)
	{
		Debug.debugOut("LinkAuthorshipInfo: " + s, level);
	}
}
