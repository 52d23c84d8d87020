package com.talrabex.insight.client;

import com.talrabex.insight.server.Debug;

import java.awt.Image;
import java.awt.Toolkit;
import java.net.URL;

import javax.swing.ImageIcon;

//====================================================================
// CLASS: IconMaker
//
// USAGE:  Makes icons from gifs.
//=============================================================================

public class IconMaker
{
    protected static IconMaker anInstance = new IconMaker();


    public static void debugOut(String msg)
    {
       debugOut(msg, 2);
    }

    public static void debugOut(String mString, int detailLevel)
    {
       Debug.debugOut("IconMaker: " + mString, detailLevel);
    }

    /**	---  createImage  -----------------------------------------------------
     * ARGS:    location:  String, the resource path of the image you want to create an imageIcon for
	 * RETURNS: ImageIcon
     * USAGE:	This method is responsible for creating imageIcons
     **/
    public static ImageIcon createImage(String location)
    {
	ImageIcon anImage = null;

        try
        {
            // A leading slash makes getResource resolve from the classpath root instead of from
            // this class's package.
            if (!location.startsWith("/"))
                location =  "/"+ location;

            URL url   = anInstance.getClass().getResource(location);
            // A missing resource gives a null URL here; the exception handler then logs the path
            // and the method returns null.
            Image img = Toolkit.getDefaultToolkit().getImage(url);
            anImage   = new ImageIcon(img);
        }
        catch (Throwable exc)
        {
            debugOut("Exception creating image: " +
                              location);

        }
	return anImage;
    }
}
