package com.talrabex.insight.server.links;

import com.talrabex.insight.server.CollectionKey;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.core.util.FontDescriptor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.io.IOException;
import java.io.ObjectInputStream;

/**
* A class representing the properties of an annotation Link object.
*/

public class AnnotationLinkData extends LinkData
{
	/**
	 * Fixed so previously serialized links stay readable. Changing it breaks deserialization of
	 * stored instances through a plain ObjectInputStream.
	 */
	static final long serialVersionUID = 3759201476295945383L;
	/** The representation of the annotation as an icon. */
	public static final int ICON = 0;
	/** The representation of the annotation as text. */
	public static final int IMMEDIATE = 1;

	private String text = "";
	private FontDescriptor fd = null;
	private Dimension windowSize = null;
	private Dimension windowDistance = null;
	/**
	 * Expected to be ICON or IMMEDIATE. setDisplayMode does not check the value.
	 */
	private int displayMode = ICON;

	// Temporary variable used for backward compatibility
	private Font font = null;

	/**
	* Constructs an AnnotationLinkData object, which is a perfect store for the
	* data the server needs for populating a marker object on the client side.
	*/
	public AnnotationLinkData(CollectionKey key, long objectID, long imageID)
	{
		super(key, objectID, imageID);
	}

	/**
	* Constructs an AnnotationLinkData object, which is a perfect store for the
	* data the server needs for populating a marker object on the client side.
	*/
	public AnnotationLinkData(CollectionKey key, long objectID, long imageID, Rectangle region, Color color, String text, Font font)
	{
		super(key, objectID, imageID, region, color);
		this.text = text;
		setFont(font);
	}

	/**
	* Constructs an AnnotationLinkData object, which is a perfect store for the
	* data the server needs for populating a marker object on the client side.
	*/
	public AnnotationLinkData(CollectionKey key, long objectID, long imageID, Rectangle region)
	{
		super(key, objectID, imageID, region);
	}

	/**
	* Copy constructor for an AnnotationLinkData object.
	*/
	public AnnotationLinkData(AnnotationLinkData data)
	{
		super(	data,
				data.getObjectID(),
				data.getImageID(),
				data.getRegion(),
				data.getColor(),
				data.getSaveLocation(),
				data.getGroupName(),
				data.getGroupCodeKey(),
				new LinkAuthorshipInfo(data.getAuthorshipInfo()));

		// Locally store specific attributes of the AnnotationLinkData object.
		text = data.getText();
		// Authorship gets a new LinkAuthorshipInfo, but fd and both Dimension objects are shared
		// with the source, so mutating one of those Dimensions changes both links.
		fd = data.getFontDescriptor();
		windowSize = data.getTextWndSize();
		windowDistance = data.getTextWndDistance();
		displayMode = data.getDisplayMode();
	}

	/**
	* Sets the annotation text.
	*/
	public void setText(String text)
	{
		this.text = text;
	}

	/**
	* Sets the annotation font descriptor
	*/
	public void setFontDescriptor(FontDescriptor fd)
	{
		this.fd = fd;
	}

	/**
	* Sets the annotation text window size.
	*/
	public void setTextWndSize(Dimension size)
	{
		windowSize = size;
	}

	/**
	* Sets the annotation text window distance from the view's center.
	*/
	public void setTextWndDistance(Dimension distance)
	{
		windowDistance = distance;
	}

	/**
	* Sets the annotation text window display mode.
	*/
	public void setDisplayMode(int mode)
	{
		displayMode = mode;
	}

	/**
	* Returns the annotation text.
	*/
	public String getText()
	{
		return text;
	}

	/**
	* Gets the annotation font descriptor
	*/
	public FontDescriptor getFontDescriptor()
	{
		return fd;
	}

	/**
	* Gets the annotation text window size.
	*/
	public Dimension getTextWndSize()
	{
		return windowSize;
	}

	/**
	* Gets the annotation text window distance from the view's center.
	*/
	public Dimension getTextWndDistance()
	{
		return windowDistance;
	}

	/**
	* Gets the annotation text window display mode.
	*/
	public int getDisplayMode()
	{
		return displayMode;
	}

	/**
	* Sets the font of the annotation text.
	*/
	public void setFont(Font font)
	{
		// A null font leaves the current descriptor in place. Use setFontDescriptor(null) to clear
		// it.
		if(font != null)
			fd = new FontDescriptor(font);
	}

	/**
	* Returns a representation of the text font, or null if undefined.
	*/
	public Font getFont()
	{
		if(fd != null)
			return fd.getFont();
		return null;
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
		// Older streams carry a Font instead of a FontDescriptor. It is converted once and font is
		// cleared, so later writes store only fd. A failed conversion leaves fd null.
		in.defaultReadObject();
		if(fd == null && font != null)
		{
			try
			{
				fd = new FontDescriptor(font);
			}
			catch (Exception exc) { }
		}
		font = null;
    }

	public static void debugOut(String s)
	{
		Debug.debugOut("AnnotationLinkData: " + s, Debug.MEDIUM);
	}

}
