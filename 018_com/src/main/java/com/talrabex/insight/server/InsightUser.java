package com.talrabex.insight.server;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * <code>InsightUser</code> represents an Insight user.  It holds the user's login name, name parts,
 * contact details and server privilege flags.
 */

public class InsightUser implements Serializable
{
	//### Statics
	static final long serialVersionUID = -7950814566139869097L;

	//### Server privilege flags.  Each admin privilege includes SERVER_ADMIN_READ.
	public final static int SERVER_ADMIN_NONE = 0x00000000;
	public final static int SERVER_ADMIN_READ = 0x00000001;
	/**
	 * Every admin flag ORs in SERVER_ADMIN_READ, so a test like (privs & SERVER_ADMIN_EDIT) != 0
	 * also passes when only read is set; test the full value with (privs & FLAG) == FLAG.
	 */
	public final static int SERVER_ADMIN_EDIT = SERVER_ADMIN_READ | 0x00000002;
	public final static int SERVER_ADMIN_ADD = SERVER_ADMIN_READ | 0x00000004;
	public final static int SERVER_ADMIN_DELETE = SERVER_ADMIN_READ | 0x00000008;
	public final static int SERVER_ADMIN_TASK_MASTER = SERVER_ADMIN_READ | 0x00000010;

	/**
	 * Studio flags start above the admin bits (0x20 and up) and carry no read bit, so they can
	 * share one int with the admin flags without overlap.
	 */
	public final static int SERVER_STUDIO_AUTHENTICATE = 0x00000020;
	public final static int SERVER_STUDIO_COLLECTION_DELETE = 0x00000040;
	/**
	 * Same bit as SERVER_STUDIO_COLLECTION_DELETE; granting either one grants both.
	 */
	public final static int SERVER_STUDIO_CATLG_TEMPLATE_DELETE = SERVER_STUDIO_COLLECTION_DELETE;

	//######################################
	//### Debug ############################
	//######################################

	public static void debugOut (String s) { debugOut(s, Debug.MEDIUM); }
	public static void debugOut (String s, int threshold) { Debug.debugOut("InsightUser: " + s, threshold);  }




	//######################################
	//### Members ##########################
	//######################################

	//### DB fields
	protected int userID = -1;
	/**
	 * Text fields start as "" and the setters map null to "", so getters return "" for unset
	 * fields (createdTimestamp and password excepted).
	 */
	protected String loginName = "";

	protected String fullName = "";
	protected String firstName = "";
	protected String lastName = "";

	protected String organization = "";
	protected String email = "";
	protected String address = "";
	protected String city = "";
	protected String state = "";
	protected String postalCode = "";
	protected String country = "";
	protected String phone = "";
	protected String createdTimestamp = "";

	protected int userServerPrivs = SERVER_ADMIN_NONE;
	protected int collectionServerPrivs = SERVER_ADMIN_NONE;
	
	/**
	 * Unlike the other strings, password has no "" default and no null guard in its setter, so it
	 * can be null.
	 */
	protected String password;

	/**
	 * Raw lists with no typed element; the shown code never reads or writes them after
	 * construction.
	 */
	protected List userGroupKeys = new ArrayList();
	protected List userShareKeys = new ArrayList();

	//######################################
	//### Constructors #####################
	//######################################

	/**
	 * Creates a new empty InsightUser.
	 */
	public InsightUser () { }

	/**
	 * Creates a new InsightUser with initial values to populate the user fields.
	 */
	public InsightUser (int userID, String loginName, String firstName, String lastName,
						String organization, String email, String address, String city,
						String state, String postalCode, String country, String phone,
						String createdTimestamp)
	{
		setUserID(userID);
		setLoginName(loginName);

		setFirstName(firstName);
		setLastName(lastName);
		// Redundant after the two setters above, which already rebuild fullName each time; kept
		// harmless since the result is the same.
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


	//######################################
	//### Mutators/Accessors ###############
	//######################################

	/**
	 * Sets the user ID for this user.
	 */
	public void setUserID (int id) { userID = id; }

	/**
	 * Sets the login name for this user.
	 */
	public void setLoginName (String name) { loginName = (name == null ? "" : name); }

	/**
	 * Sets the user's full name.
	 */
	public void setFullName (String name) { fullName = (name == null ? "" : name); }

	/**
	 * Sets the user first name.  Also calls setFullName() with the new value.
	 */
	public void setFirstName (String name) { firstName = (name == null ? "" : name); setFullName(createFullName()); }

	/**
	 * Sets the user last name.  Also calls setFullName() with the new value.
	 */
	public void setLastName (String name) { lastName = (name == null ? "" : name); setFullName(createFullName()); }

	/**
	 * Sets the user organization.
	 */
	public void setOrganization (String org) { organization = (org == null ? "" : org); }

	/**
	 * Sets the user's email.
	 */
	public void setEmail (String email) { this.email = (email == null ? "" : email); }

	/**
	 * Sets the user's address.
	 */
	public void setAddress (String address) { this.address = (address == null ? "" : address); }

	/**
	 * Sets the user's city.
	 */
	public void setCity (String city) { this.city = (city == null ? "" : city); }

	/**
	 * Sets the user's state.
	 */
	public void setState (String state) { this.state = (state == null ? "" : state); }

	/**
	 * Sets the user's postal code.
	 */
	public void setPostalCode (String code) { postalCode = (code == null ? "" : code); }

	/**
	 * Sets the user's country.
	 */
	public void setCountry (String country) { this.country = (country == null ? "" : country); }

	/**
	 * Sets the user's phone.
	 */
	public void setPhone (String phone) { this.phone = (phone == null ? "" : phone); }

	/**
	 * Gets the user's id.
	 */
	public int getUserID () { return userID; }

	/**
	 * Gets the user's login name.
	 */
	public String getLoginName () { return loginName; }

	/**
	 * Gets the user's full name.
	 */
	public String getFullName () { return fullName; }

	/**
	 * Gets the user's first name.
	 */
	public String getFirstName () { return firstName; }

	/**
	 * Gets the user's last name.
	 */
	public String getLastName () { return lastName; }

	/**
	 * Gets the user's organization.
	 */
	public String getOrganization () { return organization; }

	/**
	 * Gets the user's email.
	 */
	public String getEmail () { return email; }

	/**
	 * Gets the user's address.
	 */
	public String getAddress () { return address; }

	/**
	 * Gets the user's city.
	 */
	public String getCity () { return city; }

	/**
	 * Gets the user's state.
	 */
	public String getState () { return state; }

	/**
	 * Gets the user's postal code.
	 */
	public String getPostalCode () { return postalCode; }

	/**
	 * Gets the user's country.
	 */
	public String getCountry () { return country; }

	/**
	 * Gets the users phone.
	 */
	public String getPhone () { return phone; }

	
	/**
	 * Creates the full name from the first and last names if the first is available,
	 *  otherwise just returns the last name as the full name.
	 */
	private String createFullName ()
	{
		// An empty or null first name gives just the last name, so no leading space appears.
		if (InsightUtilities.isNonEmpty(firstName))
		{
			StringBuffer aBuf = new StringBuffer();
			// Example: "Ada" and "Lovelace" give "Ada Lovelace"; "Ada" with an empty last name
			// gives "Ada " with a trailing space.
			aBuf.append(firstName).append(" ").append(lastName);

			return aBuf.toString();
		}
		else
		{ return lastName; }
	}


	//######################################
	//### toString  ########################
	//######################################

	public String toString ()
	{
		// Single-line dump that ends with a newline; password, privileges and timestamp are left
		// out.
		StringBuffer aBuf = new StringBuffer("InsightUser: (");

		aBuf.append(userID).append(", ");

		aBuf.append(loginName).append(", ");

		aBuf.append(fullName).append(", ");

		aBuf.append(organization).append(", ");

		aBuf.append(email).append(", ").append(address).append(", ").append(city).append(", ").append(state).append(", ");

		aBuf.append(postalCode).append(", ").append(country).append(", ").append(phone).append(")\n");

		return aBuf.toString();
	}
	
	//######################################
	//### ObjectInput calls ################
	//######################################

    /**
     * Custom deserialization so that older user objects are updated to support the
     *  firstname/lastname fields.
     */
    private void readObject (ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        // Fields missing from the stream stay null after this call rather than taking their
        // initializers, so the blocks below restore "" defaults.
        in.defaultReadObject();

		//### If the new fields are empty, then fill them with the old name info, for backwards
		//### compatibility.
		if (firstName == null || lastName == null)
		{
			firstName = "";
			if (fullName == null) { fullName = ""; }
			// Streams with no first/last fields put the whole old full name into lastName;
			// fullName itself is kept.
			lastName = fullName;
		}

		//### For backwards compatibility.  If city is null we know that the rest are going to be
		//### null and we want to fill them with "".
		if (city == null)
		{
			// Only city is tested; it stands for the whole address group that was added together.
			city = "";
			address = "";
			state = "";
			postalCode = "";
			country = "";
		}
	}

	/**
	 * Returns the value as set; the setter below does not turn null into "".
	 */
	public String getCreatedTimestamp() {
		return createdTimestamp;
	}

	public void setCreatedTimestamp(String createdTimestamp) {
		this.createdTimestamp = createdTimestamp;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public int getUserServerPrivs() {
		return userServerPrivs;
	}

	/**
	 * Takes any bit mix of the SERVER_ flags as given; no check that admin bits include read.
	 */
	public void setUserServerPrivs(int userServerPrivs) {
		this.userServerPrivs = userServerPrivs;
	}

	public int getCollectionServerPrivs() {
		return collectionServerPrivs;
	}

	public void setCollectionServerPrivs(int collectionServerPrivs) {
		this.collectionServerPrivs = collectionServerPrivs;
	}
	
}
