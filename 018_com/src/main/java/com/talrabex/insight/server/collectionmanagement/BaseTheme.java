package com.talrabex.insight.server.collectionmanagement;

import java.util.Hashtable;

/**
 * Base class used to store theme data.
 *
 */
public class BaseTheme extends Hashtable implements Theme
{
	static final long serialVersionUID = 6695375493600517122L;

	/**
	 * String to pre-append to absolute theme keys to prevent collision.
	 *
	 */
	protected static final String PREFIX = "theme.";

	/**
	 * Constant representing the name of the theme.
	 *
	 */
	protected static final String THEME_NAME = "theme.name";

	/**
	 * Constant representing the description of the theme.
	 *
	 */
	protected static final String THEME_DESC = "theme.desc";

	/**
	 * Constant depicting whether the theme can be adjusted.
	 *
	 */
	protected static final String THEME_EDITABLE = "theme.editable";

	/**
	 * Constant representing the background image associated with this theme.
	 *
	 */
	protected static final String THEME_BK_IMAGE = "theme.bkimage";

	/**
	 * The constructor fills the map through the setters, so a null or blank name leaves no name
	 * entry and a null or blank description leaves no description entry.
	 */
	public BaseTheme(boolean isEditable, String name, String desc)
	{
		super();

		setName(name);
		setDescription(desc);
		setEditable(isEditable);
	}

	public void setName(String name)
	{
		// A null or blank name is ignored and the previous name is kept, unlike description and
		// background image, which are removed.
		if (name != null && !name.trim().equals(""))
			put(THEME_NAME, name);
	}

	public String getName()
	{
		return (String)get(THEME_NAME);
	}

	public void setEditable(boolean editable)
	{
		put(THEME_EDITABLE, (editable ? Boolean.TRUE : Boolean.FALSE));
	}

	public boolean isEditable()
	{
		// Throws NullPointerException if the editable entry has been removed from the map, since
		// the constructor is the only place that is sure to store it.
		return ((Boolean)get(THEME_EDITABLE)).booleanValue();
	}

	public void setDescription(String desc)
	{
		if (desc != null && !desc.trim().equals(""))
			put(THEME_DESC, desc);
		else
			remove(THEME_DESC);
	}

	public String getDescription()
	{
		return (String)get(THEME_DESC);
	}

	public void setBackgroundImage(String imageUrl)
	{
		if (imageUrl != null && !imageUrl.trim().equals(""))
			put(THEME_BK_IMAGE, imageUrl);
		else
			remove(THEME_BK_IMAGE);
	}

	public String getBackgroundImage()
	{
		return (String)get(THEME_BK_IMAGE);
	}
}
