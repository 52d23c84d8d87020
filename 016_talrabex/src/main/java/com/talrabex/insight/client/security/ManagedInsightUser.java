/*
 * Wraps an InsightUser record and adds two lists of authorization keys: the groups the user
 * belongs to and the shares attached to the user. Every profile getter and setter passes straight
 * through to the wrapped record. The package-private constructor and setters turn a null list into
 * an empty ArrayList. The public getters return unmodifiable views over those same lists. getKey
 * builds an identity key from the login name and this class, looking the Class up by name once and
 * caching it in a static field.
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
		/**
		 * Fixed serialization id; changing it makes previously serialized instances fail to
		 * deserialize with InvalidClassException.
		 */
		static final long serialVersionUID = -6955855963860028513L;

		/**
		 * Every profile accessor, toString, getKey and getFullInfo dereference this record, so it
		 * must be non-null for any of them to work.
		 */
		private InsightUser insightUser;
		private List groupKeys;
		private List shareKeys;

		private ManagedInsightUser() { }

		/**
		 * The given lists are kept as they are, not copied, so a caller that still holds one can
		 * change this user's keys through it; null becomes a fresh empty list.
		 */
		ManagedInsightUser(InsightUser user, List groupKeys, List shareKeys)
		{
				this.insightUser = user;
				this.groupKeys = (groupKeys == null) ? new ArrayList() : groupKeys;
				this.shareKeys = (shareKeys == null) ? new ArrayList() : shareKeys;
		}

		/**
		 * The name comes from the wrapped record's login name, so changing it through setLoginName
		 * changes later keys. The class lookup runs only while the cached field is null, and
		 * classForName turns a missing class into NoClassDefFoundError.
		 */
		public IAuthorizationEntityKey getKey()
		{
				return new ManagedInsightAuthorizationEntityKey(insightUser.getLoginName(),
																																				managedInsightUserClass ==
																						null ?
																				(managedInsightUserClass =
																					 classForName(
																							 "com.talrabex.insight.client.security.ManagedInsightUser")) :
																				managedInsightUserClass);
		}

		/**
		 * Returns a live view, not a snapshot. A later setAuthorizationGroupKeys swaps in a new
		 * list, but a view taken before that still shows the old list.
		 */
		public List getAuthorizationGroupKeys()
		{
				return Collections.unmodifiableList(groupKeys);
		}

		void setAuthorizationGroupKeys(List keys)
		{
				this.groupKeys = (keys == null) ? new ArrayList() : keys;
		}

		public List getShareAuthorizationKeys()
		{
				return Collections.unmodifiableList(shareKeys);
		}

		/**
		 * Skips a key already present by equals, so adding the same key twice leaves one entry.
		 * The list changes in place, which also affects any list the caller passed to the
		 * constructor and any view handed out earlier.
		 */
		void addShareAuthorizationKey(IAuthorizationEntityKey key)
		{
				if(!shareKeys.contains(key))
						shareKeys.add(key);
		}

		/**
		 * Replaces the list reference rather than copying the elements; views returned earlier
		 * keep pointing at the old list.
		 */
		void setShareAuthorizationKeys(List keys)
		{
				this.shareKeys = (keys == null) ? new ArrayList() : keys;

		}

		public void setUserID(int userID)
		{
				this.insightUser.setUserID(userID);
		}

		public void setLoginName(String loginName)
		{
				this.insightUser.setLoginName(loginName);
		}

		public void setFullName(String fullName)
		{
				this.insightUser.setFullName(fullName);
		}

		public void setFirstName(String firstName)
		{
				this.insightUser.setFirstName(firstName);
		}

		public void setLastName(String lastName)
		{
				this.insightUser.setLastName(lastName);
		}

		public void setOrganization(String org)
		{
				this.insightUser.setOrganization(org);
		}

		public void setEmail(String email)
		{
				this.insightUser.setEmail(email);
		}

		public void setAddress(String address)
		{
				this.insightUser.setAddress(address);
		}

		public void setCity(String city)
		{
				this.insightUser.setCity(city);
		}

		public void setState(String state)
		{
				this.insightUser.setState(state);
		}

		public void setPostalCode(String postalCode)
		{
				this.insightUser.setPostalCode(postalCode);
		}

		public void setCountry(String country)
		{
				this.insightUser.setCountry(country);
		}

		public void setPhone(String phone)
		{
				this.insightUser.setPhone(phone);
		}

		public void setPassword(String password)
		{
				this.insightUser.setPassword(password);
		}

		public int getUserID()
		{
				return this.insightUser.getUserID();
		}

		public String getLoginName()
		{
				return this.insightUser.getLoginName();
		}

		public String getFullName()
		{
				return this.insightUser.getFullName();
		}

		public String getFirstName()
		{
				return this.insightUser.getFirstName();
		}

		public String getLastName()
		{
				return this.insightUser.getLastName();
		}

		public String getOrganization()
		{
				return this.insightUser.getOrganization();
		}

		public String getEmail()
		{
				return this.insightUser.getEmail();
		}

		public String getAddress()
		{
				return this.insightUser.getAddress();
		}

		public String getCity()
		{
				return this.insightUser.getCity();
		}

		public String getState()
		{
				return this.insightUser.getState();
		}

		public String getPostalCode()
		{
				return this.insightUser.getPostalCode();
		}

		public String getCountry()
		{
				return this.insightUser.getCountry();
		}

		public String getPhone()
		{
				return this.insightUser.getPhone();
		}

		public String getPassword()
		{
				return this.insightUser.getPassword();
		}

		/**
		 * Shows the id, the address fields, organization, email and both key lists, each list
		 * printed by its own toString; full name and password are left out.
		 */
		public String toString()
		{
				StringBuffer rc = new StringBuffer("ManagedInsightUser (id = ").append(this.insightUser.getUserID()).
						append(")\n");
				rc.append("\tUserName:   ").append(this.insightUser.getLoginName()).append("\n");
				rc.append("\tFirstName:  ").append(this.insightUser.getFirstName()).append("\n");
				rc.append("\tLastName:   ").append(this.insightUser.getLastName()).append("\n");
				rc.append("\tAddress:    ").append(this.insightUser.getAddress()).append("\n");
				rc.append("\tCity:       ").append(this.insightUser.getCity()).append("\n");
				rc.append("\tState:      ").append(this.insightUser.getState()).append("\n");
				rc.append("\tPostalCode: ").append(this.insightUser.getPostalCode()).append("\n");
				rc.append("\tCountry:    ").append(this.insightUser.getCountry()).append("\n");
				rc.append("\tPhone:      ").append(this.insightUser.getPhone()).append("\n");
				rc.append("\tOrg:        ").append(this.insightUser.getOrganization()).append("\n");
				rc.append("\tEmail:      ").append(this.insightUser.getEmail()).append("\n");
				rc.append("\tUserGroups: ").append(groupKeys).append("\n");
				rc.append("\tUserShares: ").append(shareKeys).append("\n");

				return rc.toString();
		}

		/**
		 * Returns the wrapped record itself, so changes made through the result also show up in
		 * this user.
		 */
		protected Object getFullInfo()
		{
				return this.insightUser;
		}

		/**
		 * Class cache shared by all instances and filled on first use by getKey; if two threads
		 * run the unsynchronized check at once, both may simply do the lookup.
		 */
		static Class managedInsightUserClass;




	/**
	 * Wraps the checked ClassNotFoundException in an unchecked NoClassDefFoundError with the
	 * original as its cause, so the lookup can sit inside an expression with no try block.
	 */
	static Class classForName(String s)
	{
		try
		{
			return Class.forName(s);
		}
		catch(ClassNotFoundException classnotfoundexception)
		{
			throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(classnotfoundexception);
		}
	}
}
