package com.talrabex.insight.admin.userserver.usergroup;

import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.EditableDataObject;
import com.talrabex.insight.admin.IndexedObject;
import com.talrabex.insight.admin.ListItemSelector;
import com.talrabex.insight.admin.userserver.UserServer;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.SimpleDate;

import java.util.Vector;

import javax.swing.ImageIcon;

/**
 *  Represents a user in a User Server share as an EditableDataObject. When save()/cancel() are called, this object
 * decides whether to commit the changes or cancel the edit. This object holds all of the information for a user,
 * including the authentication groups the user is assigned to.
 * 
 * @see EditComponent
 * @see EditableDataObject
 */
public class UserServerUser extends EditableDataObject implements IndexedObject, DatabaseRecord, Comparable
{
	/** The user's id. */
	protected int userID;

	/** The user server that contains the user. */
	protected UserServer userServer;

	/** The user's username. */
	protected String username = "";

	/** The user's password. */
	protected String password = "";

	/** The user's organization. */
	protected String organization = "";

	/** The user's e-mail. */
	protected String email = "";

	/** The user's phone number. */
	protected String phone = "";

	/** The user's address. */
	protected String address = "";

	/** The user's city. */
	protected String city = "";

	/** The user's state. */
	protected String state = "";

	/** The user's postal code. */
	protected String postalCode = "";

	/** The user's country. */
	protected String country = "";

	/** The user's first name. */
	protected String firstName = "";

	/** The user's last name. */
	protected String lastName = "";

	/** The timestamp indicating when the user was created. */
	protected String createdTimestamp = "";

	/** List of authentication groups to which this user is currently assigned. */
	protected Vector authGroups = new Vector();

	/** List of ShareInUser instances representing this User's Shares */
	protected Vector shares = new Vector();

	/** The edit component for this user. */
	protected UserServerUserEditComponent editComponent = null;

	/** The item selector for the authentication group selection list. */
	protected ListItemSelector itemSelector = null;

	/**
	 * Creates a UserServerUser representing the user with the information provided.
	 * 
	 * @param userServer
	 *            The server that contains the user.
	 * @param userID
	 *            The user's id.
	 * @param username
	 *            The user's username.
	 * @param password
	 *            The user's password.
	 * @param organization
	 *            The user's organization.
	 * @param email
	 *            The user's email.
	 * @param phone
	 *            The user's phone number.
	 * @param address
	 *            The user's mailing address.
	 * @param city
	 *            The user's city.
	 * @param state
	 *            The user's state.
	 * @param postalCode
	 *            The user's postal code.
	 * @param country
	 *            The user's country.
	 * @param firstName
	 *            The user's first name.
	 * @param lastName
	 *            The user's last name.
	 * @param createdTimestamp
	 *            The timestamp indicating when the user was created.
	 */
	public UserServerUser(UserServer userServer, int userID, String username, String password, String organization,
			String email, String phone, String address, String city, String state, String postalCode, String country,
			String firstName, String lastName, String createdTimestamp)
	{
		this.userServer = userServer;
		this.userID = userID;
		this.username = username == null ? "" : username;
		this.password = password == null ? "" : password;
		this.organization = organization == null ? "" : organization;
		this.email = email == null ? "" : email;
		this.phone = phone == null ? "" : phone;
		this.address = address == null ? "" : address;
		this.city = city == null ? "" : city;
		this.state = state == null ? "" : state;
		this.postalCode = postalCode == null ? "" : postalCode;
		this.country = country == null ? "" : country;
		this.firstName = firstName == null ? "" : firstName;
		this.lastName = lastName == null ? "" : lastName;
		// A null timestamp is replaced with the current time rather than an empty string, so a new
		// user always gets a creation time.
		this.createdTimestamp = createdTimestamp == null ? (new SimpleDate()).get() : createdTimestamp;
	}

	/**
	 * Creates an empty user with the current time as its creation timestamp.
	 * 
	 * @param userID
	 *            The user's id.
	 * @param userServer
	 *            The server that contains the user.
	 */
	public UserServerUser(int userID, UserServer userServer)
	{
		this.userID = userID;
		this.userServer = userServer;
		// The other text fields keep their "" defaults, so no field of a new user is null.
		createdTimestamp = (new SimpleDate()).get();
	}

	/**
	 * Adds an id for an authentication group to which the user is assigned.
	 * 
	 * @param authenticationGroupID
	 *            The id of the authentication group.
	 */
	public void addAuthenticationGroupIndex(int authenticationGroupID)
	{
		// Group ids are stored as Integer objects, so contains compares values and a repeated id
		// is added only once.
		Integer integerToAdd = new Integer(authenticationGroupID);
		if (!authGroups.contains(integerToAdd))
			authGroups.add(integerToAdd);
	}

	/**
	 * Add a ShareInUser for this User
	 * 
	 * @param shareInUser
	 *            the ShareInUser object to add
	 */
	public void addShareInUser(ShareInUser shareInUser)
	{
		// Duplicates are judged by ShareInUser.equals, i.e. by share id, so a second entry for the
		// same share is dropped even when its privileges differ.
		if (!shares.contains(shareInUser))
			shares.add(shareInUser);
	}

	/**
	 * @see IndexedObject#getName
	 * 
	 * @return The name that should appear in the tree.
	 */
	public String toString()
	{
		return getName();
	}

	/**
	 * @see IndexedObject#getName
	 * 
	 * @return The name that should appear in the tree.
	 */
	public String getName()
	{
		return username;
	}

	/**
	 * @see IndexedObject#getIndex
	 * 
	 * @return The index (id) of the user.
	 */
	public int getIndex()
	{
		return userID;
	}

	/**
	 * Gets the user id.
	 * 
	 * @return the user's id.
	 */
	public int getUserId()
	{
		return userID;
	}

	/**
	 * @see EditableDataObject#getEditComponent
	 * 
	 * @return the panel that holds the GUI components that allow this data object to be edited.
	 */
	public EditComponent getEditComponent()
	{
		// A new panel is built on every call, and the object keeps only the latest one. save()
		// reads from that panel, so it must follow this call.
		editComponent = new UserServerUserEditComponent();

		editComponent.getUsernameField().setText(username);
		editComponent.getPasswordField().setText(password);
		editComponent.getOrganizationField().setText(organization);
		editComponent.getEmailField().setText(email);
		editComponent.getPhoneField().setText(phone);
		editComponent.getAddressField().setText(address);
		editComponent.getFirstNameField().setText(firstName);
		editComponent.getLastNameField().setText(lastName);
		editComponent.getCityField().setText(city);
		editComponent.getStateField().setText(state);
		editComponent.getPostalCodeField().setText(postalCode);
		editComponent.getCountryField().setText(country);

		editComponent.getUsernameField().selectAll();

		itemSelector = new ListItemSelector("Available Authentication Groups", "Assigned Authentication Groups",
				userServer.getUserGroups(), authGroups);
		editComponent.getAuthenticationGroupsSelectionPanel().add(itemSelector);

		return editComponent;
	}

	/**
	 * Saves the changes made to a user.
	 */
	public void save()
	{
		debugOut("Save...", Debug.HIGH);

		// Cleared here so that the hasChanged checks below decide whether anything has to be
		// committed.
		requiresCommit = false;

		if (hasChanged(username, editComponent.getUsernameField().getText()))
		{
			username = editComponent.getUsernameField().getText();
		}

		if (hasChanged(password, editComponent.getPasswordField().getText()))
		{
			password = editComponent.getPasswordField().getText();
		}

		if (hasChanged(organization, editComponent.getOrganizationField().getText()))
		{
			organization = editComponent.getOrganizationField().getText();
		}

		if (hasChanged(email, editComponent.getEmailField().getText()))
		{
			email = editComponent.getEmailField().getText();
		}

		if (hasChanged(phone, editComponent.getPhoneField().getText()))
		{
			phone = editComponent.getPhoneField().getText();
		}

		if (hasChanged(address, editComponent.getAddressField().getText()))
		{
			address = editComponent.getAddressField().getText();
		}

		if (hasChanged(firstName, editComponent.getFirstNameField().getText()))
		{
			firstName = editComponent.getFirstNameField().getText();
		}

		if (hasChanged(lastName, editComponent.getLastNameField().getText()))
		{
			lastName = editComponent.getLastNameField().getText();
		}

		if (hasChanged(city, editComponent.getCityField().getText()))
		{
			city = editComponent.getCityField().getText();
		}

		if (hasChanged(state, editComponent.getStateField().getText()))
		{
			state = editComponent.getStateField().getText();
		}

		if (hasChanged(postalCode, editComponent.getPostalCodeField().getText()))
		{
			postalCode = editComponent.getPostalCodeField().getText();
		}

		if (hasChanged(country, editComponent.getCountryField().getText()))
		{
			country = editComponent.getCountryField().getText();
		}

		// Compares the group ids against the selector's chosen indices. When they differ, the
		// vector is replaced, not merged.
		if (hasChanged(authGroups, itemSelector.getChosenItemIndices()))
		{
			authGroups = itemSelector.getChosenItemIndices();
		}

		// Set before the commit or cancel so the server sees the object as fully created either
		// way.
		creationCompleted = true;

		if (requiresCommit)
		{
			userServer.commitDataObject(this);
		}
		else
		{
			// With nothing changed, the edit is cancelled rather than committed, which avoids a
			// write to the server.
			userServer.cancelEdit(this);
		}
	}

	/**
	 * Cancels the changes made to a user.
	 */
	public void cancel()
	{
		debugOut("Cancel...", Debug.HIGH);

		// Dropping the panel means save() must not be called again until getEditComponent builds a
		// new one.
		editComponent = null;

		userServer.cancelEdit(this);
	}

	/**
	 * @see EditableDataObject#getEditWindowTitle
	 * 
	 * @return The title to use for this object in MDIEditWindows and associated menus.
	 */
	public String getEditWindowTitle()
	{
		return "Edit User - " + username;
	}

	/**
	 * @see EditableDataObject#getEditWindowIcon
	 * 
	 * @return The icon to use for this object in MDIEditWindows and associated menus.
	 */
	public ImageIcon getEditWindowIcon()
	{
		return IconMaker.createImage("images/user-server-users-node-icon.gif");
	}

	/**
	 * gets the index as a string value.
	 * 
	 * @return string value of index
	 */
	public String getUniqueIdentifier()
	{
		return getIndex() + "";
	}

	/**
	 * Returns true if the specified object is a UserServerUser and it has the same userID as this user.
	 * 
	 * @param anObject
	 *            The object to be compared against this user.
	 * 
	 * @return true if the object is a UserServerUser having the same userID as this user; otherwise, false.
	 */
	public boolean equals(Object anObject)
	{
		if (anObject instanceof UserServerUser)
		{
			UserServerUser user = (UserServerUser) anObject;
			// Identity rests on userID alone. equalsRecord below compares every stored field.
			return userID == user.userID;
		}
		else
			return super.equals(anObject);
	}

	/**
	 * Returns true if the users stored in the two UserServerUsers are the same.
	 * 
	 * @param record
	 *            The DatabaseRecord to compare with
	 * 
	 * @return true if the users stored in the two UserServerUsers are the same; otherwise false.
	 */
	public boolean equalsRecord(DatabaseRecord record)
	{
		if (record instanceof UserServerUser)
		{
			UserServerUser user = (UserServerUser) record;
			return (userID == user.userID && stringsAreEqual(username, user.username)
					&& stringsAreEqual(password, user.password) && stringsAreEqual(organization, user.organization)
					&& stringsAreEqual(email, user.email) && stringsAreEqual(phone, user.phone)
					&& stringsAreEqual(address, user.address) && stringsAreEqual(firstName, user.firstName)
					&& stringsAreEqual(lastName, user.lastName) && stringsAreEqual(city, user.city)
					&& stringsAreEqual(state, user.state) && stringsAreEqual(postalCode, user.postalCode)
					&& stringsAreEqual(country, user.country)
					&& stringsAreEqual(createdTimestamp, user.createdTimestamp)
					&& authGroups.containsAll(user.authGroups) && user.authGroups.containsAll(authGroups));
		}
		else
			return false;
	}

	/**
	 * Prints a debug message to the log file, indicating it's from the UserServerUser class.
	 * 
	 * @param message
	 *            The debug message to write to the log.
	 */
	public static void debugOut(String message)
	{
		debugOut(message, Debug.MEDIUM);
	}

	/**
	 * Prints a debug message to the log file, indicating it's from the UserServerUser class.
	 * 
	 * @param message
	 *            The debug message to write to the log.
	 * @param debugLevel
	 *            The debug level (from the Debug class) of this debug message.
	 */
	public static void debugOut(String message, int debugLevel)
	{
		Debug.debugOut("UserServerUser: " + message, debugLevel);
	}

	/**
	 * Compares users by username.
	 * 
	 * @param obj
	 *            The object to compare.
	 * 
	 * @return < 0 if this is less than obj, 0 if they are equal, > 0 if this is greater than obj.
	 */
	public int compareTo(Object obj)
	{
		// Sorts by username only, case-sensitive. Two users with the same name compare as 0 even
		// though equals, which uses ids, finds them different.
		return username.compareTo(((UserServerUser) obj).username);
	}
}
