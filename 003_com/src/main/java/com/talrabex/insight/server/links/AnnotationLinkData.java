package com.talrabex.insight.server.links;

import com.talrabex.insight.server.CollectionKey;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.FontDescriptor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.io.IOException;
import java.io.ObjectInputStream;

/**
 * <p>This class contains the data for annotation Links.
 *
 */
public class AnnotationLinkData
	extends LinkData
{
	/**
	 * Fixed so stored serialized forms stay readable; changing it breaks reading them.
	 */
	static final long serialVersionUID = 3759201476295945383L;
	/**
	 * Values for displayMode. setDisplayMode does not check its argument against them.
	 */
	public static final int ICON = 0;
	public static final int IMMEDIATE = 1;
	/**
	 * Defaults to "", but setText and the text constructor store whatever they are given, null
	 * included.
	 */
	private String text = "";
	private FontDescriptor fd = null;
	private java.awt.Dimension windowSize = null;
	private java.awt.Dimension windowDistance = null;
	private int displayMode = ICON;
	/**
	 * Filled only when reading older serialized forms. readObject converts it into fd and then
	 * clears it.
	 */
	private java.awt.Font font = null;


	/**
	 * Init constructor for AnnotationLinkData with an CollectionKey, an object id, and an image id.
	 *
	 * @param	key		The CollectionKey of an object on this Link.
	 * @param	oid		The object id of the object on this Link (assume it has only has one image.).
	 * @param	imgid	The object's image id of the image on this Link.
	 */
	public AnnotationLinkData(CollectionKey key, long oid, long imgid)
	{
		super(key, oid, imgid);
	}



	/**
	 * Init AnnotationLinkData with an CollectionKey, an object id, an image id,
	 * a region, a color, a text and a font.
	 *
	 * @param	key		The CollectionKey of an object on this Link.
	 * @param	oid		The object id of the object on this Link (assume it has only has one image.).
	 * @param	imgid	The object's image id of the image on this Link.
	 * @param	r		A region in an image effected by the Link.
	 * @param	c		The color used with this region.
	 * @param	text	Annotation text.
	 * @param	font	Annotation font.
	 */
	public AnnotationLinkData(
		CollectionKey key, long oid, long imgid, Rectangle r, Color c, String text, Font font)
	{
		super(key, oid, imgid, r, c);
		this.text = text;
		// A null font leaves fd null.
		setFont(font);
	}



	/**
	 * Init AnnotationLinkData with an CollectionKey, an object id, an image id and
	 * a region.
	 *
	 * @param	key		The CollectionKey of an object on this Link.
	 * @param	oid		The object id of the object on this Link (assume it has only has one image.).
	 * @param	imgid	The object's image id of the image on this Link.
	 * @param	r		A region in an image effected by the Link.
	 */
	public AnnotationLinkData(CollectionKey key, long oid, long imgid, Rectangle r)
	{
		super(key, oid, imgid, r);
	}



	/**
	 * Copy constructor of AnnotationLinkData with an existing AnnotationLinkData object.
	 *
	 * @param	objFrom		AnnotationLinkData object to be copied from
	 */
	public AnnotationLinkData(AnnotationLinkData objFrom)
	{
		// Authorship info is deep-copied, but fd and both Dimension objects are shared by
		// reference, so changing one through either object changes both.
		super(
			objFrom, objFrom.getObjectID(), objFrom.getImageID(), objFrom.getRegion(),
			objFrom.getColor(), objFrom.getSaveLocation(), objFrom.getGroupName(),
			objFrom.getGroupCodeKey(), new LinkAuthorshipInfo(objFrom.getAuthorshipInfo()));

		text = objFrom.getText();
		fd = objFrom.getFontDescriptor();
		windowSize = objFrom.getTextWndSize();
		windowDistance = objFrom.getTextWndDistance();
		displayMode = objFrom.getDisplayMode();
	}



	/**
	 * Sets the Annotation text on beginning of this annotation link save.
	 *
	 * @param	text	the annotation text.
	 */
	public void setText(String text)
	{
		this.text = text;
	}



	/**
	 * Sets the annotation font descriptor.
	 *
	 * @param	fd	the annotation font descriptor.
	 */
	public void setFontDescriptor(FontDescriptor fd)
	{
		this.fd = fd;
	}



	/**
	 * Sets the annotation text window size.
	 *
	 * @param	size	The size of the text window.
	 */
	public void setTextWndSize(Dimension size)
	{
		windowSize = size;
	}



	/**
	 * Sets the annotation text window distance.
	 *
	 * @param	distance	The actual distance of the text window.
	 */
	public void setTextWndDistance(Dimension distance)
	{
		windowDistance = distance;
	}



	/**
	 * Sets the display mode, ICON/IMMEDIATE, of the annotation link.
	 *
	 * @param	mode	The display mode of the annotation link.
	 */
	public void setDisplayMode(int mode)
	{
		displayMode = mode;
	}



	/**
	 * Gets the annotation text.
	 *
	 * @return	The annotation text on this link.
	 */
	public String getText()
	{
		return text;
	}



	/**
	 * Gets the annotation font descriptor.
	 *
	 * @return	The annotation font descriptor of this link.
	 */
	public FontDescriptor getFontDescriptor()
	{
		return fd;
	}



	/**
	 * Gets the annotation text window size.
	 *
	 * @return	The size of the annotation text window.
	 */
	public Dimension getTextWndSize()
	{
		return windowSize;
	}



	/**
	 * Gets the annotation text window distance.
	 *
	 * @return	The distance of the annotation text window.
	 */
	public Dimension getTextWndDistance()
	{
		return windowDistance;
	}



	/**
	 * Gets the display mode, ICON/IMMEDIATE, of the annotation link.
	 *
	 * @return	The display mode of the annotation link.
	 */
	public int getDisplayMode()
	{
		return displayMode;
	}



	/**
	 * Sets the font variable stored inside of this annotation link.  If the value
	 * passed in is not null, the arguement is used to create a new FontDescriptor
	 * object, and set the fd member variable.
	 *
	 * @param	font	The font to set this annotation link's font member variable to.
	 */
	public void setFont(Font font)
	{
		// if the values passed in is not null, so create a new FontDescriptor
		// object, and set the fd member to this value
		if (font != null)
		{
			// A null font keeps the current fd rather than clearing it.
			fd = new FontDescriptor(font);
		}
	}



	/**
	 * Returns the Font stored in an AnnotationLinkData object.  The data is returned from
	 * the FontDescriptor member variable fd, or null if fd has not been set.
	 *
	 * @return	The Font which describes the Font of the Text for this AnnotationLinkData object.
	 */
	public Font getFont()
	{
		// if the fd member is not null, so pull the font out of it and return
		if (fd != null)
		{
			// Built from the descriptor each time it is called.
			return fd.getFont();
		}

		// fd was null, so don't do anything, and return null
		return null;
	}




	/**
	 * Custom deserialization hook.  This method will only be called implicitly by
	 * the Java Object Serialization framework, so side effects can be handled
	 * just after the deserialization occurs.
	 *
	 * @param	ois	The ObjectInputStream which will be used to reconstruct the new
	 *				AnnotationLinkData object.
	 *
	 * @throws	ClassNotFoundException	If the class of a serialized object is not found
     * @throws	IOException				If I/O Errors occurs during a read operation
     */
	private void readObject(java.io.ObjectInputStream ois)
		throws java.io.IOException, ClassNotFoundException
	{
		// reconstruct the object completely from its serialized form
		ois.defaultReadObject();

		/* Older serialized forms store a Font object, so we need to create a new
		* FontDescriptor from this font.  Catch any Exceptions which may occur, and
		* just let our old Font object die.
		*/
		if ((fd == null) && (font != null))
		{
			// An fd already present in the stream takes precedence over the old font. If
			// conversion fails, fd stays null.
			try
			{
				fd = new FontDescriptor(font);
			}
			catch (Exception e) {}
		}

		// have this member variable point to null for garbage collection
		font = null;
	}



	/**
	 * <p>Prints message, with string 'AnnotationLinkData: ',
	 * in front of it, to the common Debug.debugOut
	 * function.</p>
	 *
	 * @param message message to print
	 */
	public static void debugOut(String message)
	{
		// Always logs at level 2.
		Debug.debugOut("AnnotationLinkData: " + message, 2);
	}
}
