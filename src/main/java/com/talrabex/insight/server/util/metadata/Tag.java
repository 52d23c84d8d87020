package com.talrabex.insight.server.util.metadata;

/**
 * One metadata tag read from a media file: its key
 * (<code>&lt;informationType&gt;.&lt;groupName&gt;.&lt;tagName&gt;</code>), tag name,
 * value type and value.
 *
 * @see AbstractTag
 */
public interface Tag
{
	/** The kind of metadata the tag belongs to, e.g. "EXIF". */
	public String getInformationType();

	/**
	 * The full dotted key, while the tag name is held on its own through setTagName.
	 */
	public String getKey();

	public void setKey(String key);

	public String getTagName();

	public void setTagName(String tagName);

	public String getType();

	public void setType(String type);

	public String getValue();

	public void setValue(String value);
}
