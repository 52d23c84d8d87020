package com.talrabex.insight.client;

import com.talrabex.insight.server.Debug;

import java.awt.Image;
import java.awt.Toolkit;
import java.net.URL;

import javax.swing.ImageIcon;

/**
 * <b>Insight Client Base Class.</b> <BR>
 * <P>
 *
 * Class used to make ImageIcons from image resources.
 * <P>
 */
public class IconMaker
{
	// Variables

	/**
	 * Hidden static instance of IconMaker.
	 */
	protected static IconMaker anInstance = new IconMaker();


	// Methods

	/**
	 * Print a (debugging) message to standard output.
         * Defaults to conditional output level 2.
         *
	 * @param _message Actual message to print to standard output.
	 */
	public static void debugOut(String _message)
	{
	    	debugOut(_message, Debug.MEDIUM);
	}

	/**
	 * Print a (debugging) message to standard output.
         * Writes message if <code>_level</code> is less than or equal
         * to Insight's global setting.
         *
	 * @param _message Actual message to print to standard output.
         * @param _level Conditional output debugging level.
	 */
	public static void debugOut(String _message, int _level)
	{
	        Debug.debugOut("IconMaker: " + _message, _level);
	}

        /**
         * Creates an ImageIcon from the given image path string.
         *
         * @param _path A String path (file type candidate) of an image.  Can be absolute or relative.
         * @return A new image icon based on the file loaded from <code>_path</code>
         */
        public static ImageIcon createImage(String _path)
        {
            ImageIcon mImage = null;
            try
            {
                //resource lookup needs an absolute path
                if(!_path.startsWith("/"))
                    _path = "/" + _path;

                // A fixed instance gives a Class for resource lookup from a static method.
                Class theClass = anInstance.getClass();

		// Returns null when no resource matches the path.
		URL imageURL = theClass.getResource(_path);

		// getImage loads the image lazily, so a bad image may not fail here.
		Image newImage = Toolkit.getDefaultToolkit().getImage(imageURL);
		// Any Throwable is logged and null returned, so callers must handle a null icon; a null
		// _path also ends here.
		mImage = new ImageIcon(newImage);
            }
            catch(Throwable t)
            {
                debugOut("Exception creating image: " + _path);
            }
            return mImage;
	}
}
