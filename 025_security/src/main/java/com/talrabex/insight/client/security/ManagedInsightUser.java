/*
 * Wraps an InsightUser as an IUser, forwarding every profile getter and setter to it and adding
 * lists of group and share authorization keys. Its key is built from the wrapped user's login
 * name, so changing the login name changes the key. The package-private constructor and setters
 * let same-package code fill the key lists, while outside callers get only read-only views of
 * them.
 */
package com.talrabex.insight.client.security;

import com.talrabex.insight.client.security.iface.IAuthorizationEntityKey;
import com.talrabex.insight.client.security.iface.IUser;
import com.talrabex.insight.server.InsightUser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ManagedInsightUser implements Serializable, IUser
{
	static final long serialVersionUID = -6955855963860028513L;
	
	/**
	 * Holds all profile data; the getters and setters read and write it directly, so changes also
	 * show in the object that getFullInfo returns.
	 */
	private InsightUser insightUser;
	/**
	 * Null lists passed to the constructor or setters are replaced by empty ArrayLists.
	 */
	private List groupKeys;
	private List shareKeys;
	
	/**
	 * Leaves every field null; only code inside this class can call it.
	 */
	private ManagedInsightUser()
	{
	}

	ManagedInsightUser(InsightUser aUser, List myGroupKeys, List myShareKeys)
	{
		insightUser = aUser;
		// Non-null lists are kept as given, not copied, so later changes made by the caller show
		// through here.
		groupKeys = myGroupKeys == null ? new ArrayList() : myGroupKeys;
		shareKeys = myShareKeys == null ? new ArrayList() : myShareKeys;
	}
	
	public IAuthorizationEntityKey getKey()
	{
		// A new key is built on each call; two calls give equal keys with equal hash codes,
		// because key equality compares the keyed class and the identifier.
		return new ManagedInsightAuthorizationEntityKey(insightUser.getLoginName(), ManagedInsightUser.class);
	}

	public List getAuthorizationGroupKeys()
	{
		// Callers cannot change the returned view, but it reflects later changes made through the
		// package-private methods or through the caller's own list.
		return Collections.unmodifiableList(groupKeys);
	}

	void setAuthorizationGroupKeys(List myGroupKeys)
	{
		groupKeys = myGroupKeys == null ? new ArrayList() : myGroupKeys;
	}

	public List getShareAuthorizationKeys()
	{
		return Collections.unmodifiableList(shareKeys);
	}

	void addShareAuthorizationKey(IAuthorizationEntityKey aKey)
	{
		// A key already present by equals is skipped, so repeated adds leave a single entry.
		if (!shareKeys.contains(aKey))
			shareKeys.add(aKey);
	}

	void setShareAuthorizationKeys(List myShareKeys)
	{
		shareKeys = myShareKeys == null ? new ArrayList() : myShareKeys;
	}
	
	public void setUserID(int id)
	{
		// Each setter writes straight through to the wrapped InsightUser, with no checks of its
		// own.
		insightUser.setUserID(id);
	}

	public void setLoginName(String aName)
	{
		insightUser.setLoginName(aName);
	}

	public void setFullName(String aName)
	{
		insightUser.setFullName(aName);
	}

	public void setFirstName(String aName)
	{
		insightUser.setFirstName(aName);
	}

	public void setLastName(String aName)
	{
		insightUser.setLastName(aName);
	}

	public void setOrganization(String anOrganization)
	{
		insightUser.setOrganization(anOrganization);
	}

	public void setEmail(String anEmail)
	{
		insightUser.setEmail(anEmail);
	}

	public void setAddress(String anAddress)
	{
		insightUser.setAddress(anAddress);
	}

	public void setCity(String aCity)
	{
		insightUser.setCity(aCity);
	}

	public void setState(String aState)
	{
		insightUser.setState(aState);
	}

	public void setPostalCode(String aPostalCode)
	{
		insightUser.setPostalCode(aPostalCode);
	}

	public void setCountry(String aCountry)
	{
		insightUser.setCountry(aCountry);
	}

	public void setPhone(String aPhone)
	{
		insightUser.setPhone(aPhone);
	}

	public void setPassword(String aPassword)
	{
		insightUser.setPassword(aPassword);
	}

	public int getUserID()
	{
		return insightUser.getUserID();
	}

	public String getLoginName()
	{
		return insightUser.getLoginName();
	}

	public String getFullName()
	{
		return insightUser.getFullName();
	}

	public String getFirstName()
	{
		return insightUser.getFirstName();
	}

	public String getLastName()
	{
		return insightUser.getLastName();
	}

	public String getOrganization()
	{
		return insightUser.getOrganization();
	}

	public String getEmail()
	{
		return insightUser.getEmail();
	}

	public String getAddress()
	{
		return insightUser.getAddress();
	}

	public String getCity()
	{
		return insightUser.getCity();
	}

	public String getState()
	{
		return insightUser.getState();
	}

	public String getPostalCode()
	{
		return insightUser.getPostalCode();
	}

	public String getCountry()
	{
		return insightUser.getCountry();
	}

	public String getPhone()
	{
		return insightUser.getPhone();
	}

	public String getPassword()
	{
		return insightUser.getPassword();
	}
	
	public String toString()
	{
		// The summary prints both key lists through their toString, which for
		// ManagedInsightAuthorizationEntityKey elements shows each presentation name; the password
		// and full name are not included.
		StringBuffer ret = new StringBuffer("ManagedInsightUser (id = ").append(insightUser.getUserID()).append(")\n");

				ret.append("\tUserName:   ").append(insightUser.getLoginName()).append("\n")
				.append("\tFirstName:  ").append(insightUser.getFirstName()).append("\n")
				.append("\tLastName:   ").append(insightUser.getLastName()).append("\n")
				.append("\tAddress:    ").append(insightUser.getAddress()).append("\n")
				.append("\tCity:       ").append(insightUser.getCity()).append("\n")
				.append("\tState:      ").append(insightUser.getState()).append("\n")
				.append("\tPostalCode: ").append(insightUser.getPostalCode()).append("\n")
				.append("\tCountry:    ").append(insightUser.getCountry()).append("\n")
				.append("\tPhone:      ").append(insightUser.getPhone()).append("\n")
				.append("\tOrg:        ").append(insightUser.getOrganization()).append("\n")
				.append("\tEmail:      ").append(insightUser.getEmail()).append("\n")
				.append("\tUserGroups: ").append(groupKeys).append("\n")
				.append("\tUserShares: ").append(shareKeys).append("\n");
		
		return ret.toString();
	}
	
	protected Object getFullInfo()
	{
		// Returns the wrapped InsightUser itself, so changes made to it alter this user as well.
		return insightUser;
	}
}
