package com.talrabex.insight.server.util.metadata;

/**
 * Holds the key, name, type and value of a tag; each kind of metadata
 * (<code>Exif</code>, <code>Iptc</code>, <code>Xmp</code>) names its information type.
 */
public abstract class AbstractTag implements Tag
{
	/**
	 * All four fields stay null until set, and the key and the tag name are each set by their own
	 * setter.
	 */
	protected String key = null;
	protected String tagName = null;
	protected String type = null;
	protected String value = null;

	public abstract String getInformationType();

	public String getKey()
	{
		return key;
	}

	public void setKey(String key)
	{
		this.key = key;
	}

	public String getTagName()
	{
		return tagName;
	}

	public void setTagName(String tagName)
	{
		this.tagName = tagName;
	}

	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public String getValue()
	{
		return value;
	}

	public void setValue(String value)
	{
		this.value = value;
	}

	public String toString()
	{
		// A null key or value prints as "null", for example "null = 5".
		return key + " = " + value;
	}
}
