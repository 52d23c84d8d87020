package com.talrabex.insight.client.security;

import com.talrabex.insight.client.security.iface.IAuthorizationEntityKey;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

/**
 * Identifies an authorization entity by id plus the kind of entity it keys, and is ordered by
 * presentation name.
 */
public class ManagedInsightAuthorizationEntityKey implements IAuthorizationEntityKey, Serializable, Comparable
{
	static final long serialVersionUID = -216295035304046709L;

	protected String id;
	protected String presentationName;
	/**
	 * Class is not serialized reliably, so only its name is stored; readObject rebuilds it, which
	 * requires the same class to be loadable on the receiving side.
	 */
	protected transient Class keyedClass;
	protected String keyedClassName;
	private String hashString;

	private ManagedInsightAuthorizationEntityKey()
	{
	}
	
	public ManagedInsightAuthorizationEntityKey(String key, Class keyedClass)
	{
		this.id = key;
		this.presentationName = key;
		this.keyedClass = keyedClass;
		this.keyedClassName = keyedClass.getName();
		// hashString must be kept in step with id; hashCode relies on it, which is why
		// setUniqueIdentifier rebuilds it.
		hashString = keyedClassName + "." + id;
	}
	
	public ManagedInsightAuthorizationEntityKey(String key, String keyedClassName) throws ClassNotFoundException
	{
		this(key, Class.forName(keyedClassName));
	}
	
	/**
	 * The Class representation of the entity that this key represents.<br>
	 * This class representation MUST be consistent across different JVMs!
	 *
	 * @return the class this key represents
	 * @see Class.forName()
	 */
	public Class getKeyedClass()
	{
		return keyedClass;
	}
	
	public String getUniqueIdentifier()
	{
		return id;
	}

	public void setPresentationName(String presentName)
	{
		// Changes sort order via compareTo but not equals or hashCode.
		this.presentationName = presentName;
	}

	public String getPresentationName()
	{
		return presentationName;
	}
	
	public void setUniqueIdentifier(String key)
	{
		this.id = key;
		this.hashString = keyedClassName + "." + id;
	}

	public int compareTo(Object obj)
	{
		ManagedInsightAuthorizationEntityKey otherKey = (ManagedInsightAuthorizationEntityKey)obj;

		// Keys of different entity kinds are not comparable and throw rather than returning an
		// ordering.
		if (getKeyedClass() != otherKey.getKeyedClass())
			throw new ClassCastException("Incompatible key types " +
										 getKeyedClass().getName() + " and " + otherKey.getKeyedClass().getName());

		return getPresentationName().compareTo(otherKey.getPresentationName());
	}
	
	public boolean equals(Object obj)
	{
		// Returns false for a null or foreign argument, and for keys of a different
		// keyed class.
		if (!(obj instanceof ManagedInsightAuthorizationEntityKey))
			return false;
		ManagedInsightAuthorizationEntityKey otherKey = (ManagedInsightAuthorizationEntityKey)obj;

		if (getKeyedClass() != otherKey.getKeyedClass())
			return false;

		// Equality uses the id only, while hashCode also includes the class name; this is
		// consistent only because mismatched classes are unequal above.
		return getUniqueIdentifier().equals(((ManagedInsightAuthorizationEntityKey)obj).getUniqueIdentifier());
	}

	public int hashCode()
	{
		return hashString.hashCode();
	}

	protected String getHashString()
	{
		return hashString;
	}

	private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException
	{
		s.defaultReadObject();
		// Restores the transient class from its stored name after default deserialization.
		keyedClass = Class.forName(keyedClassName);
	}
	
	public String toString()
	{
		return presentationName;
	}
}
