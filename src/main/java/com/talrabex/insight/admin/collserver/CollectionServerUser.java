package com.talrabex.insight.admin.collserver;

/**
 * A user of a collection server, as read from its IRUSERS table. It is offered as a
 * personal collection's owner, and shows its login name.
 */
public class CollectionServerUser
{
	/** The user's id. */
	protected int userId;

	/** The user's login name. */
	protected String name = "";

	protected String organization = "";
	protected String email = "";
	protected String phone = "";
	protected String address = "";
	protected String city = "";
	protected String state = "";
	protected String postalCode = "";
	protected String country = "";
	protected String firstName = "";
	protected String lastName = "";

	/** The timestamp indicating when the user was created. */
	protected String createdTimestamp = "";

	/**
	 * Creates a CollectionServerUser from the values of one IRUSERS row.
	 */
	public CollectionServerUser(int userId, String name, String organization, String email, String phone,
			String address, String city, String state, String postalCode, String country,
			String firstName, String lastName, String createdTimestamp)
	{
		this.userId = userId;
		// Only name is changed from null to "", because toString hands it to the owner combo box.
		this.name = (name == null) ? "" : name;
		// The other values are stored as given, so a null here replaces the field's "" default.
		this.organization = organization;
		this.email = email;
		this.phone = phone;
		this.address = address;
		this.city = city;
		this.state = state;
		this.postalCode = postalCode;
		this.country = country;
		this.firstName = firstName;
		this.lastName = lastName;
		this.createdTimestamp = createdTimestamp;
	}

	/**
	 * @return the user's id
	 */
	public int getUserId()
	{
		return userId;
	}

	/**
	 * @return the user's login name
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * @return the login name, as shown in the owner combo box
	 */
	public String toString()
	{
		return name;
	}
}
