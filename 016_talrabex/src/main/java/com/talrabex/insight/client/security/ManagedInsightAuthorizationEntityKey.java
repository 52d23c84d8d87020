/*
 * Identifies one authorization entity by a string id plus the class of entity it keys, and a
 * separate display name. Equality and hashing use the keyed class and the id, while sorting uses
 * the display name only. The class reference is rebuilt from its stored name when the key is
 * deserialized.
 */
package com.talrabex.insight.client.security;

import com.talrabex.insight.client.security.iface.IAuthorizationEntityKey;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

public class ManagedInsightAuthorizationEntityKey implements IAuthorizationEntityKey, Serializable, Comparable
{
	static final long serialVersionUID = -216295035304046709L;

	protected String id;
	protected String keyedClassName;
	protected String presentationName;

	private String hashString;

	/**
	 * Transient, so serialization does not write it; readObject restores it from keyedClassName.
	 */
	protected transient Class keyedClass;


	private ManagedInsightAuthorizationEntityKey()
	{}

	public ManagedInsightAuthorizationEntityKey(String aIdentifier, Class aWeakClassReference)
	{
		id = aIdentifier;
		presentationName = aIdentifier;
		keyedClass = aWeakClassReference;
		keyedClassName = keyedClass.getName();

		// For a keyed class named a.B and id "admins", hashString is "a.B.admins". Keys equal by
		// class and id therefore hash alike.
		hashString = keyedClassName + "." + id;
	}

	public ManagedInsightAuthorizationEntityKey(String aIdentifier, String aWeakClassReference)
		throws ClassNotFoundException
	{
		this(aIdentifier, Class.forName(aWeakClassReference));
	}


	public Class getKeyedClass()
		{ return keyedClass; }

	public String getUniqueIdentifier()
		{ return id; }

	public void setPresentationName(String aPresentationName)
		{ presentationName = aPresentationName; }

	public String getPresentationName()
		{ return presentationName; }

	public void setUniqueIdentifier(String identifier)
	{
		id = identifier;
		// Recomputed so hashCode keeps matching the new id. A key changed this way while held in a
		// hash-based collection will no longer be found there.
		hashString = keyedClassName + "." + id;
	}


	public int compareTo(Object key)
    {
        ManagedInsightAuthorizationEntityKey mKey = (ManagedInsightAuthorizationEntityKey) key;

        // Comparison is by presentation name, so keys with the same name but different ids compare
        // as 0. A non-key argument fails earlier, at the cast.
        if (this.getKeyedClass() != mKey.getKeyedClass())
        {
            throw new ClassCastException("Incompatible key types " + this.getKeyedClass().getName() +
                                            " and " + mKey.getKeyedClass().getName());
        }

        return getPresentationName().compareTo(mKey.getPresentationName());
    }

    public boolean equals(Object key)
    {
        // A null or non-key argument, or a key for another keyed class, is not equal to this key.
        if (!(key instanceof ManagedInsightAuthorizationEntityKey))
        {
            return false;
        }
        ManagedInsightAuthorizationEntityKey mKey = (ManagedInsightAuthorizationEntityKey) key;

        if (this.getKeyedClass() != mKey.getKeyedClass())
        {
            return false;
        }

		return (this.getUniqueIdentifier()).equals(((ManagedInsightAuthorizationEntityKey) key).getUniqueIdentifier());
    }

	public int hashCode()
		{ return (hashString).hashCode(); }

	protected String getHashString()
		{ return hashString; }

    private void readObject(ObjectInputStream in)
        throws IOException, ClassNotFoundException
    {
        in.defaultReadObject();
        // The keyed class must be loadable here, or deserialization fails with
        // ClassNotFoundException.
        keyedClass = Class.forName(keyedClassName);
    }

	public String toString()
		{ return presentationName; }
}
