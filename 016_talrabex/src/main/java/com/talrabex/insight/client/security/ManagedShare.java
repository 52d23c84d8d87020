/*
 * Holds a share: its name, a list of user authorization keys, and metadata (numeric id, code key,
 * owner id and two timestamps). configureWithFullInfo loads that metadata from a positional list
 * laid out by the *_INDEX constants, after checking that the name at position 1 matches.
 * getFullInfo writes the same layout back out, so the two round-trip. getKey derives an identity
 * key from the share name and this class.
 */
package com.talrabex.insight.client.security;

import com.talrabex.insight.client.security.iface.AuthorizationException;
import com.talrabex.insight.client.security.iface.IAuthorizationEntityKey;
import com.talrabex.insight.client.security.iface.IShare;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ManagedShare implements IShare
{
		/**
		 * Positions in the six-element full-info list read by configureWithFullInfo and written by
		 * getFullInfo. For example, the owner id sits at 3 and the created timestamp at 4, and
		 * both methods must keep that order.
		 */
		public static final int ID_INDEX = 0;
		public static final int NAME_INDEX = 1;
		public static final int CODEKEY_INDEX = 2;
		public static final int OWNER_ID_INDEX = 3;
		public static final int CREATED_TIMESTAMP_INDEX = 4;
		public static final int MODIFIED_TIMESTAMP_INDEX = 5;

		private int id;
		private String name;
		private String legacyCodeKey;
		private int ownderId;
		private String createdTimestamp;
		private String modifiedTimestamp;

		private List userKeys;


		private ManagedShare() { }

		ManagedShare(String shareName, List userKeys)
		{
				this.name = shareName;
				// Copies the list so later changes to the caller's list do not reach this share;
				// setShareAuthorizationKeys, by contrast, keeps the list it is given.
				this.userKeys = (userKeys == null) ? new ArrayList() : new ArrayList(userKeys);
		}


		public IAuthorizationEntityKey getKey()
		{
				return new ManagedInsightAuthorizationEntityKey(this.name,
																																				managedShareClass == null ?
																				(managedShareClass =
																					 classForName("com.talrabex.insight.client.security.ManagedShare")) :
																				managedShareClass);
		}

		public List getShareAuthorizationKeys()
		{
				return Collections.unmodifiableList(this.userKeys);
		}

		void setShareAuthorizationKeys(List keys)
		{
				this.userKeys = (keys == null) ? new ArrayList() : keys;
		}

		public String getShareName()
		{
				return this.name;
		}

		public String toString()
		{
				StringBuffer rc = new StringBuffer("ManagedShare\n");
				rc.append("\tShareName: ").append(this.name).append("\n");
				rc.append("\tUsers:     ").append(this.userKeys).append("\n");

				return rc.toString();
		}

		/**
		 * Null until configureWithFullInfo has run; both timestamp getters return the stored value
		 * unchanged.
		 */
		public String getCreatedTimestamp()
		{
				return this.createdTimestamp;
		}

		public String getModifiedTimestamp()
		{
				return this.modifiedTimestamp;
		}

		/**
		 * A mismatched name throws AuthorizationException before any field changes. A short list
		 * or a wrong element type instead throws IndexOutOfBoundsException or ClassCastException
		 * partway through, leaving the fields assigned before it already set.
		 */
		protected void configureWithFullInfo(List fullInfo)
				throws AuthorizationException
		{
				if(!this.name.equals(fullInfo.get(1)))
						throw new AuthorizationException("Name in configuration info does not match this entity.");

				this.id = ((Integer)fullInfo.get(0)).intValue();
				this.ownderId = ((Integer)fullInfo.get(OWNER_ID_INDEX)).intValue();
				this.legacyCodeKey = (String)fullInfo.get(CODEKEY_INDEX);
				this.createdTimestamp = (String)fullInfo.get(CREATED_TIMESTAMP_INDEX);
				this.modifiedTimestamp = (String)fullInfo.get(MODIFIED_TIMESTAMP_INDEX);
		}

		/**
		 * Before configureWithFullInfo runs, the list holds 0 for both ids and null for the code
		 * key and timestamps.
		 */
		protected Object getFullInfo()
		{
				List rc = new ArrayList();

				rc.add(new Integer(this.id));
				rc.add(this.name);
				rc.add(this.legacyCodeKey);
				rc.add(new Integer(this.ownderId));
				rc.add(this.createdTimestamp);
				rc.add(this.modifiedTimestamp);

				return rc;
		}

		static Class managedShareClass;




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
