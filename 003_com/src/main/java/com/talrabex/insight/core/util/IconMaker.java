package com.talrabex.insight.core.util;

import java.awt.Image;
import java.awt.Toolkit;
import java.net.URL;

import javax.swing.ImageIcon;

/**
* Creates an ImageIcon from a path to an image.
*/
public class IconMaker
{

	/**
	 * One instance exists only to provide a Class for resource lookup.
	 */
	protected static IconMaker anInstance = new IconMaker();

	public static ImageIcon createImage(String location)
	{
		ImageIcon anImage = null;

		try
		{
			// prefix with a slash
			if (!location.startsWith("/"))
				location = "/" + location;

			URL url = anInstance.getClass().getResource (location);

			if (url == null)
				throw new Exception("Cannot find the file: " + location);

			Image img = Toolkit.getDefaultToolkit().getImage(url);
			anImage = new ImageIcon(img);
		}
		catch (Exception exc)
		{
			CoreUtilities.logException(exc);
		}

		// Null means the resource was not found or could not be read; the cause is logged.
		return anImage;
	}
}// end of IconMaker
