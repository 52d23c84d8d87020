/*
 * An entity key that also points at a target key and carries three privilege flags for write,
 * delete and create. The target must identify a ManagedInsightUser or a ManagedShare. equals and
 * hashCode combine the base key with the target, so the same name aimed at different targets gives
 * distinct keys. Both methods dereference the target, so setTarget must run before either is used.
 */
package com.talrabex.insight.client.security;

import com.talrabex.insight.client.security.iface.IAuthorizationEntityKey;
import com.talrabex.insight.client.security.iface.IShareAuthorizationKey;

public class ShareAuthorizationKey extends ManagedInsightAuthorizationEntityKey implements IShareAuthorizationKey
{
		private boolean writePriv;
		private boolean deletePriv;
		private boolean createPriv;

		private IAuthorizationEntityKey targetKey;

		public ShareAuthorizationKey(String name, Class type) { super(name, type); }

		ShareAuthorizationKey(String id, String typeName)
				throws ClassNotFoundException
		{
				super(id, typeName);
		}

		/**
		 * Compares Class objects by identity and rejects any other keyed class. For example, a
		 * ManagedUserGroup key throws IllegalArgumentException with its class in the message, and
		 * the previous target is kept.
		 */
		public void setTarget(IAuthorizationEntityKey targetKey)
				throws IllegalArgumentException
		{
				if((targetKey.getKeyedClass() != (managedInsightUserClass == null ?
																						(managedInsightUserClass =
																			 classForName("com.talrabex.insight.client.security.ManagedInsightUser")) :
																				managedInsightUserClass)) &&

					 ((targetKey.getKeyedClass()) != (managedShareClass == null ?
																							(managedShareClass =
																				classForName("com.talrabex.insight.client.security.ManagedShare")) :
																					managedShareClass)))
						throw new IllegalArgumentException(new StringBuffer().append("target key's class invalid: ").
																																					append(targetKey.getKeyedClass()).
																																					toString());

				this.targetKey = targetKey;
		}

		public IAuthorizationEntityKey getTarget()
		{
				return this.targetKey;
		}

		public boolean isWrite()
		{
				return this.writePriv;
		}

		public void setWrite(boolean writePriv)
		{
				this.writePriv = writePriv;
		}

		public boolean isDelete()
		{
				return this.deletePriv;
		}

		public void setDelete(boolean deletePriv)
		{
				this.deletePriv = deletePriv;
		}

		public boolean isCreate()
		{
				return this.createPriv;
		}

		public void setCreate(boolean createPriv)
		{
				this.createPriv = createPriv;
		}

		/**
		 * The target is compared only after the base comparison succeeds. The privilege flags are
		 * ignored, so two keys that differ only in flags are equal.
		 */
		public boolean equals(Object o)
		{
				if(super.equals(o))
						return this.targetKey.equals(((ShareAuthorizationKey)o).getTarget());
				return false;
		}

		/**
		 * Hashes the base key's hash string followed by the target's. The target is cast to
		 * ManagedInsightAuthorizationEntityKey, so it must be of that type. Like equals, it uses
		 * name and target but not the flags.
		 */
		public int hashCode()
		{
				return new StringBuffer().append("").append(getHashString()).
						append(((ManagedInsightAuthorizationEntityKey)this.targetKey).getHashString()).toString().hashCode();
		}

		/**
		 * Class caches filled on first use by setTarget, each through its own lookup.
		 */
		static Class managedInsightUserClass;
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
