package com.talrabex.insight.server.collectionmanagement;

/**
 * A collection theme as the collection building objects keep it: a name, a
 * description, whether it may be edited, and the URL of its background image.
 *
 * @see BaseTheme
 */
public interface Theme
{
	public String getName();

	public String getDescription();

	public boolean isEditable();

	/**
	 * This is the URL as a string, not the image data.
	 */
	public String getBackgroundImage();
}
