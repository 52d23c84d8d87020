/*
 * Holds a user group: its name, a copied list of member user keys and descriptive metadata. The
 * optional text setters store an empty string as null, and their getters return null as an empty
 * string, so those getters never return null. configureWithFullInfo fills the metadata from a
 * positional list after checking the name, and getFullInfo emits the same layout. getKey builds an
 * identity key from the group name and this class.
 */
package com.talrabex.insight.client.security;

import com.talrabex.insight.client.security.iface.AuthorizationException;
import com.talrabex.insight.client.security.iface.IAuthorizationEntityKey;
import com.talrabex.insight.client.security.iface.IAuthorizationGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ManagedUserGroup implements IAuthorizationGroup
{
		/**
		 * Layout of the seven-element full-info list shared by configureWithFullInfo and
		 * getFullInfo. Unlike ManagedShare, position 3 holds the display name, and the timestamps
		 * move to 5 and 6.
		 */
		public static final int ID_INDEX = 0;
		public static final int NAME_INDEX = 1;
		public static final int CODEKEY_INDEX = 2;
		public static final int DISPLAY_NAME_INDEX = 3;
		public static final int DESCRIPTION_INDEX = 4;
		public static final int CREATED_TIMESTAMP_INDEX = 5;
		public static final int MODIFIED_TIMESTAMP_INDEX = 6;

		private int id;
		private String name;
		private String createdTimestamp;
		private String modifiedTimestamp;
		private String codeKey;
		private String description;
		private String displayName;

		private List userKeys;

		/**
		 * Copies the member list, so the caller's list and the group's list change independently.
		 */
		ManagedUserGroup(String groupName, List userKeys)
		{
				this.name = groupName;
				this.userKeys = (userKeys == null) ? new ArrayList() : new ArrayList(userKeys);
		}


		/**
		 * The key depends only on the group name and this class, not on its members or metadata.
		 */
		public IAuthorizationEntityKey getKey()
		{
				return new ManagedInsightAuthorizationEntityKey(this.name,
																																				managedUserGroupClass ==
																						null ?
																				(managedUserGroupClass =
																					 classForName(
																							 "com.talrabex.insight.client.security.ManagedUserGroup")) :
																				managedUserGroupClass);
		}

		public List getUserKeys()
		{
				return Collections.unmodifiableList(this.userKeys);
		}

		public String toString()
		{
				StringBuffer rc = new StringBuffer("ManagedUserGroup\n");
				rc.append("\tGroupName: ").append(this.name).append("\n");
				rc.append("\tUsers:     ").append(this.userKeys).append("\n");

				return rc.toString();
		}

		public String getName()
		{
				return this.name;
		}

		public String getDisplayName()
		{
				return (this.displayName == null) ? "" : this.displayName;
		}

		public void setDisplayName(String displayName)
		{
				// Stores "" as null, so getDisplayName returns "" either way. For example,
				// setDisplayName("") followed by getFullInfo puts null at index 3.
				this.displayName = ((displayName == null) || displayName.equals("")) ? null : displayName;
		}

		public String getCodeKey()
		{
				return (this.codeKey == null) ? "" : this.codeKey;
		}

		public void setCodeKey(String codeKey)
		{
				this.codeKey = ((codeKey == null) || codeKey.equals("")) ? null : codeKey;
		}

		public String getDescription()
		{
				return (this.description == null) ? "" : this.description;
		}

		public void setDescription(String description)
		{
				this.description = ((description == null) || description.equals("")) ? null : description;
		}

		public String getCreatedTimestamp()
		{
				return (this.createdTimestamp == null) ? "" : this.createdTimestamp;
		}

		public String getModifiedTimestamp()
		{
				return (this.modifiedTimestamp == null) ? "" : this.modifiedTimestamp;
		}

		/**
		 * Assigns the strings directly, without going through the setters. An empty string in the
		 * list is therefore kept as "" rather than null and comes back as "" from getFullInfo. The
		 * name check throws AuthorizationException before any field changes.
		 */
		protected void configureWithFullInfo(List fullInfo)
				throws AuthorizationException
		{
				if(!this.name.equals(fullInfo.get(1)))
						throw new AuthorizationException("Name in configuration info does not match this entity.");

				this.id = ((Integer)fullInfo.get(0)).intValue();
				this.codeKey = (String)fullInfo.get(CODEKEY_INDEX);
				this.displayName = (String)fullInfo.get(DISPLAY_NAME_INDEX);
				this.description = (String)fullInfo.get(DESCRIPTION_INDEX);
				this.createdTimestamp = (String)fullInfo.get(CREATED_TIMESTAMP_INDEX);
				this.modifiedTimestamp = (String)fullInfo.get(MODIFIED_TIMESTAMP_INDEX);
		}

		/**
		 * Strings appear as stored, with null where a setter normalized an empty value, whereas
		 * the getters would report "".
		 */
		protected Object getFullInfo()
		{
				List rc = new ArrayList();

				rc.add(new Integer(this.id));
				rc.add(this.name);
				rc.add(this.codeKey);
				rc.add(this.displayName);
				rc.add(this.description);
				rc.add(this.createdTimestamp);
				rc.add(this.modifiedTimestamp);

				return rc;
		}

		static Class managedUserGroupClass;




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
