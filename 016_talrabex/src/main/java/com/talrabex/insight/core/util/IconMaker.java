package com.talrabex.insight.core.util;

import java.awt.Image;
import java.awt.Toolkit;
import java.net.URL;

import javax.swing.ImageIcon;

/**
 * IconMaker takes a resource location (relative to the classpath root) and returns an Icon
 *
 */

public class IconMaker {

  /**
   * The single instance serves only as a Class handle for resource lookup.
   */
  protected static IconMaker anInstance = new IconMaker();

  /**
   * Create an ImageIcon from an image resource on the classpath.
   */
  public static ImageIcon createImage(String location)
  {
    ImageIcon anImage = null;

    try {

      // A leading slash makes getResource resolve from the classpath root instead of this class's
      // package.
      if (!location.startsWith("/")) {
        location = "/" + location;
      }

      URL url = anInstance.getClass().getResource(location);

      if (url != null) {
        Image img = Toolkit.getDefaultToolkit().getImage(url);
        anImage = new ImageIcon(img);
      }
      else {
        // A missing resource is logged and null is returned, not thrown to the caller.
        throw new Exception("Cannot find the file: " + location);
      }
    }

    catch (Exception exc) {
      CoreUtilities.logException(exc);
    }

    return anImage;
  }

}
