/*
 * Static image helpers for the theme code: cropping a region, cropping onto a colour-filled canvas
 * of exact size, loading through ImageJ with a JAI fallback, loading with a resize, and writing
 * JPEG files. The padded crop builds on the plain crop, openImageResized loads through openImageJ,
 * and the two-argument writeImage computes a quality and delegates to the three-argument one.
 */
package com.talrabex.insight.core.theme;

import com.talrabex.insight.core.util.CoreUtilities;
import com.sun.image.codec.jpeg.ImageFormatException;
import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGEncodeParam;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import ij.ImagePlus;
import ij.io.FileInfo;
import ij.io.Opener;
import ij.process.ColorProcessor;
import ij.process.ImageProcessor;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import net.sf.ij.jaiio.JAIReader;

public class ThemeImageUtilities {

	public static ImageProcessor crop(ImagePlus ip, int x, int y, int w, int h) {
		ImageProcessor imp = ip.getProcessor();
		// The ROI is set on the image's own processor, so it remains set there after the call.
		imp.setRoi(x, y, w, h); // Set the new region of Interest
		return imp.crop(); // Will "crop" the image the ROI dimensions
	}

	public static ImageProcessor crop(ImagePlus ip, int x, int y, int w, int h, Color bgcolor) {
		ImageProcessor imp = crop(ip, x, y, w, h);

		imp.setColor(bgcolor);
		// The result always has exactly w x h pixels: it is filled with bgcolor first and the
		// cropped region is pasted at its top-left, so any area the source does not cover keeps
		// bgcolor.
		ImageProcessor result = new ColorProcessor(w, h);

		result.setColor(bgcolor);
		result.setRoi(0, 0, w, h);
		result.fill();
		result.crop();

		result.insert(imp, 0, 0);

		new ImagePlus(("a - " + w + " - " + h), result);

		return result;
	}

	public static ImagePlus open(String file) {
		return new ImagePlus(file);
	}

	public static ImagePlus openImageJ(String input) throws IOException {
		Opener o = new Opener();
		// Opener returns null for files it cannot read, which sends control to the JAI path.
		ImagePlus imp = o.openImage(input);

		// Fall back to JAI when ImageJ cannot open the file
		if (imp == null) {
			CoreUtilities.logInfo("Attempting to use JAI to open the file, ImagePlus Failed");

			// Try JAI Reader
			try {
				File f = new File(input);
				ImagePlus[] images = JAIReader.read(f);
				// Only the first image is used; an empty result throws inside the try and turns
				// into the IOException below.
				imp = images[0];

				// Records the directory and file name when JAI left no original file info.
				if (imp.getOriginalFileInfo() == null) {
					FileInfo info = imp.getFileInfo();
					info.directory = f.getParent();
					info.fileName = f.getName();
					imp.setFileInfo(info);
				}
			} catch (Exception e) {throw new IOException("Could not open the image as ImagePlus or in JAI");}
		}

		if (imp == null) throw new IOException("Could not open the image as ImagePlus");

		return imp;
	}



	public static ImagePlus openImageResized(String sourcePath, boolean resampleDuringResize)
  {
    ImagePlus source = null;
    BufferedImage bImage = null;
    int sourceWidth = -1;
    int sourceHeight = -1;

    //Load source image
    try
    {
      source = openImageJ(sourcePath);

			if (source == null)
			{
				CoreUtilities.logError("Unable to load source image: " + sourcePath);
        return null;
      }

      ImageProcessor ip = source.getProcessor();
      sourceWidth = ip.getWidth();
      sourceHeight = ip.getHeight();
      ip = null;
    }
    catch (Exception exc)
    {
      CoreUtilities.logError("Caught exception while loading source image: " + exc);

      if (source != null)
      {
        source.flush();
        source = null;
      }

      // Every load failure is logged and returns null, so callers must handle a null result.
      return null;
    }

		// Calculate scale factor for WIDTH
		float ratio = 803f / sourceWidth;

		// Get ImageProcessor for source image
		ImageProcessor ip = source.getProcessor();

		if (resampleDuringResize)
		{
			CoreUtilities.logInfo("Smoothing is enabled, but will not be applied");
		}
		else
		{
			CoreUtilities.logInfo("Smoothing is disabled");
		}

		// Resize Image
		ip.setInterpolate(true);
		// Both sides are scaled by 803 / source width, e.g. 1606 x 1200 becomes 803 x 600.
		ip = ip.resize(Math.round(ip.getWidth() * ratio), Math.round(ip.getHeight() * ratio));

		// Adjust if the image height is too small!
		if (ip.getHeight() < 590) {
			ip.setInterpolate(true);
			// Only the height is stretched, to 590, when scaling leaves it short; e.g. 1606 x 1000
			// scales to 803 x 500 and then becomes 803 x 590.
			ip = ip.resize(ip.getWidth(), 590);
		}

		int destWidth = ip.getWidth();
		int destHeight = ip.getHeight();

    CoreUtilities.logInfo("***openImageResized(): destwidth=" + destWidth + " destHeight=" + destHeight);

		// The resized processor is swapped into the loaded ImagePlus, and that same object is
		// returned.
		source.setProcessor(null, ip);

		return source;
	}


    //=================================================================================
  //=============================== writeImage(ImageProcessor, String) ------------------
  //=================================================================================
  public static void writeImage(ImageProcessor ip, String fname) throws IOException
  {
    // Higher compressionLevel = lower image quality
    int compressionLevel = 15;// JPEG compression level

    if (compressionLevel < 0) {
      compressionLevel = 0;
    } else if (compressionLevel > 100) {
      compressionLevel = 100;
    }
        // JPEG quality level, float from 0 -> 1
    float	qualityLevel = 1.0f - ((float)compressionLevel / 100.0f );

    // The fixed level 15 gives quality 0.85.
    writeImage(ip, fname, qualityLevel);
  }


    //=================================================================================
  //=============================== writeImage(ImageProcessor, String, float) ------------------
  //=================================================================================
  public static void writeImage(ImageProcessor ip, String fname, float jpgQuality) throws IOException
  {
    try {
      FileOutputStream out = new FileOutputStream(fname);
      BufferedOutputStream bout = new BufferedOutputStream(out);

      // JPEGImageEncoder works on a BufferedImage
      BufferedImage bi = new BufferedImage(ip.getWidth(), ip.getHeight(), BufferedImage.TYPE_INT_RGB);

      // The processor is rendered into a TYPE_INT_RGB image because the encoder takes a
      // BufferedImage.
      Graphics g = bi.createGraphics();

      g.drawImage(ip.createImage(), 0, 0, null);
      g.dispose();

      JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(bout);
      JPEGEncodeParam param = encoder.getDefaultJPEGEncodeParam(bi);
      param.setQuality(jpgQuality, true);
      encoder.encode(bi, param);
      bout.flush();
      bout.close();
    }
    catch(FileNotFoundException e) {
      e.printStackTrace();
      // Each failure is printed and then rethrown, so callers still receive the exception.
      throw e;
    }
    catch(ImageFormatException e) {
      e.printStackTrace();
      throw e;
    } catch(IOException e) {
      e.printStackTrace();
      throw e;
    } // END catch (IOException)
  } // END writeImage(ImageProcessor, String, float)
}
