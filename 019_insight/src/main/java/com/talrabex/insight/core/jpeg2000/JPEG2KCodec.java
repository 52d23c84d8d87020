package com.talrabex.insight.core.jpeg2000;

import com.talrabex.insight.core.util.CoreConstants;
import com.talrabex.insight.core.util.CoreUtilities;
import com.talrabex.insight.core.util.EnhancedProperties;

import ij.ImagePlus;
import ij.io.Opener;
import ij.process.ImageProcessor;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import net.sf.ij.jaiio.JAIReader;

public class JPEG2KCodec
{
	/**
	 * The properties for this JPEG 2000 codec.
	 */
	private static EnhancedProperties properties = null;

	// This is a static helper class - there is no reason to instantiate.
	private JPEG2KCodec()
	{}

	/**
	 * Debugging utility to display the memory allocation.
	 * @param label - label to display
	 */
	public static void debugMemory(String label)
	{
		// A snapshot of heap in use, so the figure is only approximate.
		long totalMem = Runtime.getRuntime().totalMemory();
		long freeMem = Runtime.getRuntime().freeMemory();
		// Divides by 1000000, not 1048576, so the value is decimal megabytes; 52,000,000 bytes in
		// use logs as 52.
		long memUsed = (totalMem - freeMem) / 1000000L;

		CoreUtilities.logInfo("Memory Usage: " + label + " = " + memUsed + "Mb");
	}

	/**
	 * Configures this JPEG 2000 codec from a default configuration file.
	 */
	public static void configure()
	{
        // A relative name, so it is resolved against the working directory.
        configure("InsightJPEG2Compression.dat");
	}

	/**
	 * Configures this JPEG 2000 codec.
	 *
	 * @param configFile The configuration file to use.
	 */
	public static void configure(String configFile)
    {
	    // Get the properties from the configuration file.
		properties = loadProperties(configFile);

		// Attempt to load the KDU libraries based on the platform.
        if (!CoreConstants.EXECUTING_ON_MAC_OS_X)
        {
            // The load order matters: kdu_v42R comes before kdu_jni, which needs it.
            try
            {
                System.loadLibrary("kdu_v42R");
                System.loadLibrary("kdu_jni");
            }
            catch (Throwable e)
            {
                // Throwable is caught because a failed load raises UnsatisfiedLinkError; configure
                // still returns normally, and the failure shows up later when KDU is used.
                CoreUtilities.logError("Unable to load libraries: kdu_v42R and kdu_jni");
            }
        }
    }
 
	/**
	 * Loads the properties from the specified config file name.
	 *
	 * @param configFile The configuration file to use.
	 */
	protected static EnhancedProperties loadProperties(String configFile)
	{
		EnhancedProperties tmpProps = new EnhancedProperties();
		
		try
		{
		    CoreUtilities.logInfo("propsfile: " + configFile);
		    
            // The stream is not closed if load throws, since close is inside the try.
            FileInputStream in = new FileInputStream(configFile);
            tmpProps.load(in);
            in.close();
        }
        catch (IOException ioe)
        {
			// A missing or unreadable file leaves tmpProps empty, so callers always get a non-null
			// object.
			CoreUtilities.logError("Using default properties since could not find a configuration file: " + configFile);
        }

		return tmpProps;
	}

	/**
	 * Gets the license file path based on the specified classpath base.
	 *
	 * @param classPathBase The base of the classpath to use as the default location of the license file.
	 *
	 * @return The path to the license file.
	 */
	protected static String getLicenseFilePath(String classPathBase)
	{
		// Until configure has run, properties is null and the default License-Files folder under
		// classPathBase is used.
		return(properties != null ? properties.getProperty("LicenseFilePath", CoreUtilities.concatFilepath(classPathBase, "License-Files")) : CoreUtilities.concatFilepath(classPathBase, "License-Files"));
	}

	/**
	 * Reads an image from the specified image path into a 
	 * java.awt.image.BufferedImage object.
	 *
	 * @param imagePath The path to the image to open.
	 *
	 * @return The java.awt.image.BufferedImage read.
	 *
	 * @throws IOException If there is a problem opening the image.
	 */
	public static BufferedImage openImageAsBufferedImage(String imagePath) throws IOException
	{
		// Open and read the image as an ImageJ ImagePlus first.
		ImagePlus imp = openImageJ(imagePath);
		// Only the width and height are taken from the processor; the new image gets TYPE_INT_RGB
		// and none of the source pixels.
		ImageProcessor imp_ip = imp.getProcessor();

		// Convert it to a java.awt.image BufferedImage.
 		BufferedImage img = new BufferedImage(imp_ip.getWidth(), imp_ip.getHeight(),BufferedImage.TYPE_INT_RGB);
 		imp.flush();

 		// Return the image.
		imp = null;
		imp_ip = null;

		return(img);
	}

	/**
	 * Reads in an image and returns an ImageJ ImagePlus object.
	 *
	 * @param imagePath The path to the image to open.
	 *
	 * @return The ImageJ ImagePlus.
	 *
	 * @throws IOException If there is a problem opening the image.
	 */
	public static ImagePlus openImageJ(String imagePath) throws IOException
	{
		Opener opener = new Opener();
		// ImageJ returns null rather than throwing on a format it cannot open, which is what
		// triggers the JAI attempt.
		ImagePlus img = opener.openImage(imagePath);

		if (img == null)
		{
			CoreUtilities.logInfo("Attempting to use JAI to open the file, ImagePlus Failed");
		    try
		    {
				// Only the first image is used when JAI returns several; an empty result throws
				// and becomes the IOException below.
				img = JAIReader.read(new File(imagePath))[0];
		    }
		    catch (Exception e)
		    {
		        throw new IOException("Could not open the image as ImagePlus or in JAI");
		    }
		}

		// Was the image opened successfully?
		if (img == null)
		{
			throw new IOException("Could not open the image as ImagePlus");
		}

		return (img);
	}

    /**
	 * Converts an image read by ImageJ into a BufferedImage object by
	 * drawing the ImageJ AWT image into it.
	 *
	 * @param imagePath The path to the image to open.
	 *
	 * @return The BufferedImage object.
	 *
	 * @throws IOException If there is a problem opening the image.
	 */
	public static BufferedImage openImageAsComplexBufferedImage(String imagePath) throws IOException
	{
		// Open and read the image.
		ImagePlus imp = null;

		imp = openImageJ(imagePath);

		ImageProcessor imp_ip = imp.getProcessor();
		int width = imp_ip.getWidth();
		int height = imp_ip.getHeight();
		// The AWT image is created before flush, because flush releases the pixel data that
		// createImage needs.
		Image imp_awtImg = imp_ip.createImage();
 		imp.flush();

		imp = null;
		imp_ip = null;

 		// Set up a buffered image and draw the image into it.
		BufferedImage bi = null;
		Graphics big = null;
		debugMemory("Before BufferedImage + Graphic Creation");
 		// TYPE_3BYTE_BGR drops any alpha channel of the source.
 		bi = new BufferedImage(width, height, BufferedImage.TYPE_3BYTE_BGR);
		big = bi.getGraphics();
		big.drawImage(imp_awtImg, 0, 0, null);
		debugMemory("After Image + BufferedImage + Graphic Creation");
		imp_awtImg.flush();

 		imp_awtImg = null;
 		big.dispose();
 		big = null;
 		// Explicit collection after the large temporary images are released, to lower peak memory
 		// before encoding.
 		System.gc();

 		return(bi);
	}

	/**
	 * Creates a new JPEG 2000 image decoder for the specified image.
	 *
	 * @param imagePath The path to the image for which to get the default JPEG 2000 parameters.
	 *
	 * @return The newly created JPEG 2000 image decoder.
	 */
	public static IJPEG2KImageDecoder createJPEG2KDecoder(String imagePath)
	{
		return new JPEG2KImageDecoderKDU(imagePath);
	}

	/**
	 * Creates a new JPEG 2000 image decoder for the specified image with the specified decoding parameters.
	 *
	 * @param imagePath The path to the image for which to get the default JPEG 2000 parameters.
	 * @param jpeg2KDecParam The JPEG 2000 decoding parameters.
	 *
	 * @return The newly created JPEG 2000 image decoder.
	 */
	public static IJPEG2KImageDecoder createJPEG2KDecoder(String imagePath, IJPEG2KDecodeParam jpeg2KDecParam)
	{
		return new JPEG2KImageDecoderKDU(imagePath, jpeg2KDecParam);
	}

	/**
	 * Creates a new JPEG 2000 image encoder for the specified image.
	 *
	 * @param imagePath The path to the image for which to get the default JPEG 2000 parameters.
	 *
	 * @return The newly created JPEG 2000 image encoder.
	 */
	public static IJPEG2KImageEncoder createJPEG2KEncoder(String imagePath)
	{
		return new JPEG2KImageEncoderKDU(imagePath);
	}

	/**
	 * Creates a new JPEG 2000 image encoder for the specified image with the
	 * specified encoding parameters.
	 *
	 * @param imagePath The path to the image for which to get the default JPEG 2000 parameters.
	 * @param jpeg2KEncParam The JPEG 2000 encoding parameters.
	 *
	 * @return The newly created JPEG 2000 image encoder.
	 */
	public static IJPEG2KImageEncoder createJPEG2KEncoder(String imagePath, IJPEG2KEncodeParam jpeg2KEncParam)
	{
		return new JPEG2KImageEncoderKDU(imagePath, jpeg2KEncParam);
	}

	/**
	 * Gets the default JPEG 2000 encode parameters for the specified image.
	 *
	 * @return The default JPEG 2000 encode parameters for the specified image.
	 */
	public static IJPEG2KEncodeParam getDefaultJPEG2KEncodeParam(BufferedImage img)
	{
		JPEG2KEncodeParam jpeg2KEncParam = new JPEG2KEncodeParam(properties);
        // Levels come from the larger dimension; the other parameters come from the configured
        // properties.
        jpeg2KEncParam.setLevels(determineResolution(img.getWidth(), img.getHeight()));

		return jpeg2KEncParam;
	}

	/**
	 * Gets the default JPEG 2000 encode parameters for the specified image.
	 *
	 * @param imagePath The path to the image for which to get the default JPEG 2000 parameters.
	 *
	 * @return The default JPEG 2000 encode parameters for the specified image.
	 *
	 * @throws IOException If there is a problem reading the image.
	 */
	public static IJPEG2KEncodeParam getDefaultJPEG2KEncodeParam(String imagePath) throws IOException, IOException
	{
		BufferedImage img = openImageAsBufferedImage(imagePath);
		IJPEG2KEncodeParam jpeg2KEncParam = getDefaultJPEG2KEncodeParam(img);
		// Only the size was needed, so the image is released right away.
		img.flush();
		img = null;

		return jpeg2KEncParam;
	}

	/**
	 * Gets the default JPEG 2000 encode parameters.
	 *
	 * @return The default JPEG 2000 encode parameters.
	 */
	public static IJPEG2KEncodeParam getDefaultJPEG2KEncodeParam()
	{
		JPEG2KEncodeParam jpeg2KEncParam = new JPEG2KEncodeParam(properties);
		return jpeg2KEncParam;
	}

	/**
	 * Gets the default JPEG 2000 decode parameters.
	 *
	 * @return The default JPEG 2000 decode parameters.
	 */
	public static IJPEG2KDecodeParam getDefaultJPEG2KDecodeParam()
	{
		JPEG2KDecodeParam jpeg2KDecParam = new JPEG2KDecodeParam(properties);
		return jpeg2KDecParam;
	}

    /**
     * Helper method to determine the resolution (number of levels) used in
     * a compressed JPEG 2000 file based on the image width and height.
     *
     * @param   width       The width of the image.
     * @param   height      The height of the image.
     *
     * @return  The resolution (number of levels) used in a compressed JPEG 2000 file.
     */
	protected static int determineResolution(int width, int height)
	{
        // Start from the larger image dimension.
        int imageMax = (height > width ? height : width);
        // The loop adds levels until the larger side falls below 96 pixels. For example, 1000
        // gives 1000, 500, 250 and 125 as values of at least 96, so the result is 4 levels; any
        // value of 1 to 95 gives 0.
        int minResolution = 96;
        int resolution = 0;

        // Non-positive dimensions are logged and yield zero levels.
        if (imageMax > 0)
        {
            // Add one level for each halving until the dimension drops below the minimum.
            for (int i = 1; imageMax >= minResolution; i++)
            {
                resolution = i;
                imageMax /= 2;
            }
        }
        else
        {
            // Zero or negative dimensions are logged and return 0 levels rather than throwing.
            CoreUtilities.logError("determineResolution received incorrect criteria: width=" + width + " height=" + height);
        }

        return(resolution);
	}
}
