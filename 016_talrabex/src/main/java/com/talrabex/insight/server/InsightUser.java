package com.talrabex.insight.server;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * This class holds one user's profile and privilege values. It is Serializable, and readObject
 * accepts older streams that lack the name split or the address fields.
 */
public class InsightUser implements Serializable
{
	/**
	 * Changing this value makes streams written by earlier builds fail to load as this class.
	 */
	static final long serialVersionUID = -7950814566139869097L;

	/**
	 * Every admin level above NONE sets the read bit 1, so for example EDIT 3 = 1|2, ADD 5 = 1|4,
	 * DELETE 9 = 1|8 and TASK_MASTER 17 = 1|16. The studio flags 32 and 64 are single bits without
	 * the read bit. A test such as (privs & SERVER_ADMIN_READ) != 0 is therefore true for every
	 * admin level.
	 */
	public static final int
		SERVER_ADMIN_NONE = 0,           // No privs to server admin
		SERVER_ADMIN_READ = 1,           // Read only privs to server admin
		SERVER_ADMIN_EDIT = 3,           // Update privs to server admin
		SERVER_ADMIN_ADD = 5,            // Add privs to server admin
		SERVER_ADMIN_DELETE = 9,         // Delete privs to server admin
		SERVER_ADMIN_TASK_MASTER = 17,   // Task master privs to server admin
		SERVER_STUDIO_AUTHENTICATE = 32, // Authenticates users of the legacy studio client
		SERVER_STUDIO_COLLECTION_DELETE = 64; // Indicates that this user is allowed to delete personal collections


	/** This method concatenates messages with our class name before sending
	 *  them off to Debug.
	 *  @param message The message to print to the logfile.
	 */
	public static void debugOut(String message)
	{
		// Level 2 is the default specificity when the caller gives none.
		debugOut(message, 2);
	}

	/** This method concatenates messages with our class name before sending
	 *  them off to Debug.
	 *  @param message The message to print to the logfile.
	 *  @param specificity The level of specifity that this message must be
	 *                     printed with in order for it to be displayed.
	 */
	public static void debugOut(String message, int specificity)
	{
		Debug.debugOut(("InsightUser: " + message), specificity);
	}

	// Member vars
	protected int userID;      // User ID
	protected String loginName; // User login name
	protected String fullName;  // First and last names
	protected String firstName; // User's first name
	protected String lastName;  // User's last name
	protected String organization;  // User's organization
	protected String email;     // User email
	protected String address;   // User address
	protected String city;      // User city
	protected String state;     // User state
	protected String postalCode;// User postal code
	protected String country;   // User country
	protected String phone;     // User phone number
	protected String createdTimestamp; // The date that the user was created
	/**
	 * This field is not set in the no-argument constructor, so it stays null until setPassword is
	 * called.
	 */
	protected String password; //The password for the user
	protected int    userServerPrivs;	// Indicates what the user is allowed to do within our server admin
	protected int    collectionServerPrivs; // Collection server privileges
	/**
	 * Both key lists start as empty lists in the no-argument constructor, never null.
	 */
	protected List userGroupKeys; //The list of user group keys that this user belongs to
	protected List userShareKeys; //The list of user share keys that this user belongs to
	/**
	  * Constructs an InsightUser object initialized to invalid values.
	  */
	public InsightUser()
	{
		super();

		// Initialize invalid values
		userID = -1;
		// Every string field starts as "" rather than null so the getters and toString never
		// return or print null. The exception is password, which stays null.
		loginName = "";
		fullName = "";
		firstName = "";
		lastName = "";
		organization = "";
		email = "";
		address = "";
		city = "";
		state = "";
		postalCode = "";
		country = "";
		phone = "";
		createdTimestamp = "";
		userServerPrivs = 0;
		collectionServerPrivs = 0;
		userGroupKeys = new ArrayList();
		userShareKeys = new ArrayList();
	}

	/**
	  * Constructs an InsightUser object initialized to the passed values.
	  *
	  * @param userID           User ID
	  * @param loginName        User login name
	  * @param firstName        User's first name
	  * @param lastName         User lastname
	  * @param organization     User's organization
	  * @param email            User email
	  * @param address          User address
	  * @param city             User's city
	  * @param state            User's state
	  * @param postalCode       User postal code
	  * @param country          User's country
	  * @param phone            User's phone
	  * @param createdTimestamp Date the user was registered
	  */
	public InsightUser(
		int userID,
		String loginName,
		String firstName,
		String lastName,
		String organization,
		String email,
		String address,
		String city,
		String state,
		String postalCode,
		String country,
		String phone,
		String createdTimestamp)
	{
		// this() runs first so that every field the argument list leaves out, such as the
		// privileges and key lists, still gets its default value.
		this();

		// Initialize
		setUserID(userID);
		setLoginName(loginName);
		setFirstName(firstName);
		setLastName(lastName);
		// setFirstName and setLastName already rebuild fullName, so this call only recomputes the
		// same value.
		setFullName(createFullName());
		setOrganization(organization);
		setEmail(email);
		setAddress(address);
		setCity(city);
		setState(state);
		setPostalCode(postalCode);
		setCountry(country);
		setPhone(phone);
		setCreatedTimestamp(createdTimestamp);
	}

	//------------------------------
	// Member functions
	//------------------------------
	/**
	  * Sets the user ID.
	  *
	  * @param userID User ID
	  */
	public void setUserID(int userID)
	{
		this.userID = userID;
	}

	/**
	  * Sets the user login name.
	  *
	  * @param loginName User login name
	  */
	public void setLoginName(String loginName)
	{
		// Each setter below turns null into "", which keeps the rule that these fields never hold
		// null.
		this.loginName = (loginName == null) ? "" : loginName;
	}

	/**
	  * Sets the user's full name.
	  *
	  * @param fullName User's full name
	  */
	public void setFullName(String fullName)
	{
		this.fullName = (fullName == null) ? "" : fullName;
	}

	/**
	  * Sets the user's first name.
	  *
	  * @param firstName User's first name
	  */
	public void setFirstName(String firstName)
	{
		this.firstName = (firstName == null) ? "" : firstName;
		// fullName is rebuilt from the current lastName. If lastName has not been set yet, it
		// contributes "" at this point.
		setFullName(createFullName());
	}

	/**
	  * Sets the user's last name.
	  *
	  * @param lastName User's last name
	  */
	public void setLastName(String lastName)
	{
		this.lastName = (lastName == null) ? "" : lastName;
		setFullName(createFullName());
	}

	/**
	  * Sets the user's organization.
	  *
	  * @param organization User's organization
	  */
	public void setOrganization(String organization)
	{
		this.organization = (organization == null) ? "" : organization;
	}

	/**
	  * Sets the user's email address.
	  *
	  * @param email User's email address
	  */
	public void setEmail(String email)
	{
		this.email = (email == null) ? "" : email;
	}

	/**
	  * Sets the user's mailing address.
	  *
	  * @param address User's mailing address
	  */
	public void setAddress(String address)
	{
		this.address = (address == null) ? "" : address;
	}

	/**
	  * Sets the user's city.
	  *
	  * @param city User's city
	  */
	public void setCity(String city)
	{
		this.city = (city == null) ? "" : city;
	}

	/**
	  * Sets the user's state or province.
	  *
	  * @param state User's state or province
	  */
	public void setState(String state)
	{
		this.state = (state == null) ? "" : state;
	}

	/**
	  * Sets the user's postal or zip code.
	  *
	  * @param postalCode User's postal or zip code
	  */
	public void setPostalCode(String postalCode)
	{
		this.postalCode = (postalCode == null) ? "" : postalCode;
	}

	/**
	  * Sets the user's country.
	  *
	  * @param country User's country
	  */
	public void setCountry(String country)
	{
		this.country = (country == null) ? "" : country;
	}

	/**
	  * Sets the user's phone number.
	  *
	  * @param phone User's phone number
	  */
	public void setPhone(String phone)
	{
		this.phone = (phone == null) ? "" : phone;
	}

	/**
	  * Returns the user id for this user. If this is not a valid user,
	  * this function will return -1.
	  *
	  * @return User ID
	  */
	public int getUserID()
	{
		return userID;
	}

	/**
	  * Returns the login name of the user.
	  *
	  * @return User login name
	  */
	public String getLoginName()
	{
		return loginName;
	}

	/**
	  * Returns the full name of the user. Ie, "first last".
	  *
	  * @return User's full names
	  */
	public String getFullName()
	{
		return fullName;
	}

	/**
	  * Returns the user's first name.
	  *
	  * @return User's first name
	  */
	public String getFirstName()
	{
		return firstName;
	}

	/**
	  * Returns the user's last name.
	  *
	  * @return User's last name
	  */
	public String getLastName()
	{
		return lastName;
	}

	/**
	  * Returns the user's organization.
	  *
	  * @return User's organization
	  */
	public String getOrganization()
	{
		return organization;
	}

	/**
	  * Returns the user's email address.
	  *
	  * @return User's email address
	  */
	public String getEmail()
	{
		return email;
	}

	/**
	  * Returns the user's mailing address.
	  *
	  * @return User's mailing address
	  */
	public String getAddress()
	{
		return address;
	}

	/**
	  * Returns the user's city.
	  *
	  * @return User's city
	  */
	public String getCity()
	{
		return city;
	}

	/**
	  * Returns the user's state or province.
	  *
	  * @return User's state or province
	  */
	public String getState()
	{
		return state;
	}

	/**
	  * Returns the user's postal or zip code.
	  *
	  * @return User's postal or zip code
	  */
	public String getPostalCode()
	{
		return postalCode;
	}

	/**
	  * Returns the user's country.
	  *
	  * @return User's country
	  */
	public String getCountry()
	{
		return country;
	}

	/**
	  * Returns the user's phone number.
	  *
	  * @return User's phone number.
	  */
	public String getPhone()
	{
		return phone;
	}

	 //------------------------------
	 // Utility functions
	 //------------------------------
	/**
	  * Generates a full name from the first and last names.
	  *
	  * @return The user's full name
	  */
	private String createFullName()
	{
		// If firstName is empty, only lastName is used, so there is no leading space. For example,
		// "Ann" and "Lee" give "Ann Lee", while "" and "Lee" give "Lee".
		return (InsightUtilities.isNonEmpty(firstName))
			? firstName + " " + lastName
			: lastName;
	}


	 //------------------------------
	 // Overridden Object functions
	 //------------------------------
	/**
	  * Overridden Object.toString() to support debugging.
	  *
	  * @return String to represent the user.
	  */
	public String toString()
	{
		// The password is not included in this output. The text ends with a newline.
		StringBuffer output = new StringBuffer("InsightUser: (");

		output.append(userID).append(", ");
		output.append(loginName).append(", ");
		output.append(fullName).append(", ");
		output.append(organization).append(", ");
		output.append(email).append(", ");
		output.append(address).append(", ");
		output.append(city).append(", ");
		output.append(state).append(", ");
		output.append(postalCode).append(", ");
		output.append(country).append(", ");
		output.append(phone).append(")\n");

		return output.toString();
	}

	/** This InsightUser needs to be able to read non-existent address
	 *  info for backwards compatibility.  So, we'll give it a custom
	 *  readObject method. */
	private void readObject(ObjectInputStream stream)
		throws IOException, ClassNotFoundException
	{
		// Any field that is missing from an older stream is left null by defaultReadObject. The
		// checks below replace those nulls.
		stream.defaultReadObject();

		// A stream without the split names keeps the whole name in lastName, with an empty
		// firstName. That way createFullName would rebuild the same fullName.
		if ((firstName == null) || (lastName == null))
		{
			firstName = "";
			fullName = (fullName == null) ? "" : fullName;
			lastName = fullName;
		}

		// A null city is taken to mean the stream has no address block at all, so address, state,
		// postalCode and country are all reset to "" together.
		if (city == null)
		{
			city = "";
			address = "";
			state = "";
			postalCode = "";
			country = "";
		}
	}

	/**
	  * Returns the date the user was created.
	  *
	  * @return The date the user was created
	  */
	public String getCreatedTimestamp()
	{
		return createdTimestamp;
	}

	/**
	  * Sets the created timestamp for this user.
	  *
	  * @param createdTimestamp The date the user was created
	  */
	public void setCreatedTimestamp(String createdTimestamp)
	{
		// Unlike the other string setters, this one stores null as given.
		this.createdTimestamp = createdTimestamp;
	}

	/**
	 * Gets the password for this user
	 *
	 * @return The User's password
	 */
	public String getPassword()
	{
		return password;
	}
	
	/**
	 * Sets the password for this user
	 *
	 * @param password The password for this user
	 */
	public void setPassword(String password)
	{
		this.password = password;
	}
	
	public int getUserServerPrivs() 
	{
		return userServerPrivs;
	}
	
	public void setUserServerPrivs(int userServerPrivs)
	{
		this.userServerPrivs = userServerPrivs;
	}
	
	public int getCollectionServerPrivs()
	{
		return collectionServerPrivs;
	}
	
	public void setCollectionServerPrivs(int collectionServerPrivs)
	{
		this.collectionServerPrivs = collectionServerPrivs;
	}
}
