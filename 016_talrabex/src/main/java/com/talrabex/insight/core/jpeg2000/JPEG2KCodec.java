package com.talrabex.insight.core.jpeg2000;

import com.talrabex.insight.core.util.CoreConstants;
import com.talrabex.insight.core.util.CoreUtilities;
import com.talrabex.insight.server.EnhancedProperties;

import ij.ImagePlus;
import ij.io.FileInfo;
import ij.io.Opener;
import ij.process.ImageProcessor;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import net.sf.ij.jaiio.JAIReader;

/**
 * <p>Title: JPEG2KCodec </p>
 * <p/>
 * <p>Description: Static entry point for JPEG2000 encoding and decoding. Loads the configuration, the Kakadu
 * libraries and creates the Kakadu based encoders and decoders. </p>
 */

public class JPEG2KCodec
{

	private static EnhancedProperties properties = null;

	//--------------------------------------------------------------------------
	//-- Private default constructor -- so this class can't be instantiated
	//--------------------------------------------------------------------------

	private JPEG2KCodec()
	{
	}

	//--------------------------------------------------------------------------
	//-- Public static methods
	//--------------------------------------------------------------------------

	/*
	 * This method debug the current memory usage with an identifying message
	 */
	public static void debugMemory(String message)
	{
		// Reports used heap, total minus free, in decimal megabytes (divided by 1,000,000 rather
		// than 1,048,576).
		CoreUtilities.logInfo("Memory Usage: " + message + " = " + (
			(Runtime.getRuntime().totalMemory() -
				Runtime.getRuntime().freeMemory()) / 1000000L) +
			"Mb");

	}

	/**
	 * Configures the JPEG2KCodec.
	 */

	public static void configure()
	{
		String propsFile = "InsightJPEG2Compression.dat";
		configure(propsFile);
	}

	public static void configure(String propsFilename)
	{

		properties = loadProperties(propsFilename);
		// Native libraries are loaded only off Mac OS X; on Mac OS X only the properties are read.
		if (!CoreConstants.EXECUTING_ON_MAC_OS_X)
		{
			CoreUtilities.logInfo(
				"KDU Information: kdu_v45R.dll and kdu_jni.jar need to be in java.library.path: " +
				System.getProperty("java.library.path"));
			// Failure to load (an UnsatisfiedLinkError) is only logged, so later encoder or
			// decoder creation is where a missing library shows up.
			try
			{
				System.loadLibrary("kdu_v45R");
				System.loadLibrary("kdu_jni");
			}
			catch (Throwable e)
			{
				CoreUtilities.logError("Unable to load libraries: kdu_v45R and kdu_jni");

			}
		}
	}

	protected static EnhancedProperties loadProperties(String propsFilename)
	{
		// Open the properties file.
		EnhancedProperties toReturn = new EnhancedProperties();
		// A missing or unreadable file is not fatal: the empty properties object is returned, and
		// callers fall back to their built-in defaults.
		try
		{
			CoreUtilities.logInfo(
				"propsfile: " + propsFilename);
			FileInputStream fis = new FileInputStream(propsFilename);
			toReturn.load(fis);
			// The stream is closed only on success; if load throws, it is left for the garbage
			// collector.
			fis.close();
		}
		catch (IOException ioexc)
		{
			CoreUtilities.logError(
				"Using default properties since could not find a configuration file: " +
				propsFilename);
		}

		return toReturn;

	}

	/**
	 * This will return the license file path to be used.
	 *
	 * @param installationPath String
	 * @return String
	 */
	protected static String getLicenseFilePath(String installationPath)
	{

		// When configure has not run, properties is null and the path falls back to License-Files
		// under the installation path; the same fallback is used when the key LicenseFilePath is
		// absent.
		return properties != null ?
			properties.getProperty(
				"LicenseFilePath",
				CoreUtilities.concatFilepath(
					installationPath,
					"License-Files")) :

			CoreUtilities.concatFilepath(
				installationPath,
				"License-Files");

	}

	/**
	 * Open the image using an ImagePlus and report its size as an empty java.awt.BufferedImage
	 *
	 * @param input - Path to the image
	 * @throws IOException
	 * @return BufferedImage
	 */
	public static BufferedImage openImageAsBufferedImage(String input) throws
		IOException
	{

		ImagePlus imp = openImageJ(input);
		ImageProcessor ip = imp.getProcessor();
		// Only the dimensions are carried over; the pixels are not copied
		BufferedImage bi = new BufferedImage(ip.getWidth(), ip.getHeight(), BufferedImage.TYPE_INT_RGB);

		// The source image is flushed right away because only its width and height are needed.
		imp.flush();
		imp = null;
		ip = null;

		return bi;
	}

	/**
	 * This uses ImageJ to read the image file. It falls back to JAI if ImageJ fails.
	 *
	 * @param input - Path to the Image
	 * @throws IOException
	 * @return ImagePlus
	 */
	public static ImagePlus openImageJ(String input) throws IOException
	{
		Opener o = new Opener();
		ImagePlus imp = o.openImage(input);

		if (imp == null)
		{
			CoreUtilities.logInfo("Attempting to use JAI to open the file, ImagePlus Failed");
			try
			{
				File f = new File(input);
				ImagePlus[] imp2 = JAIReader.read(f);

				// Only the first image returned by JAI is used; an empty array throws, which the
				// catch below reports as an IOException.
				imp = imp2[0];

				// Images read through JAI may have no original file info, so the directory and
				// name are filled in from the input path for code that reads them later.
				if (imp.getOriginalFileInfo() == null)
				{
					FileInfo info = imp.getFileInfo();
					info.directory = f.getParent();
					info.fileName = f.getName();
					imp.setFileInfo(info);
				}
			}
			catch (Exception e)
			{
				throw new IOException("Could not open the image as ImagePlus or in JAI");
			}
		}

		// Only reached with a null ImagePlus if JAI returned a null first element without
		// throwing.
		if (imp == null)
		{
			throw new IOException("Could not open the image as ImagePlus");
		}

		return imp;

	}

	/**
	 * Open the image using an ImagePlus and draw it into a 24 bit BGR java.awt.BufferedImage using a Graphics
	 * object.
	 *
	 * @param input - Path to the image
	 * @throws IOException
	 * @return BufferedImage
	 */
	public static BufferedImage openImageAsComplexBufferedImage(String input) throws IOException
	{
		ImagePlus imp = openImageJ(input);

		ImageProcessor ip = imp.getProcessor();

		int width = ip.getWidth();
		int height = ip.getHeight();

		// The AWT image is taken before the ImagePlus is flushed; width and height are saved first
		// for the same reason.
		Image img = ip.createImage();

		imp.flush();
		imp = null;
		ip = null;

		debugMemory("Before BufferedImage + Graphic Creation");
		BufferedImage bImg = new BufferedImage(width, height,
			BufferedImage.TYPE_3BYTE_BGR);
		Graphics g = bImg.getGraphics();
		g.drawImage(img, 0, 0, null);

		debugMemory("After Image + BufferedImage + Graphic Creation");

		// Release the intermediate image and graphics before requesting a GC
		img.flush();
		img = null;

		g.dispose();
		g = null;

		// The GC request follows releasing the intermediate image and graphics, so that memory can
		// be reclaimed before the caller goes on to encode.
		System.gc();

		return bImg;
	}

	/**
	 * Create an image decoder for decoding an image using the given image decoding plugin.
	 *
	 * @param sourceFile String -- Path to the image file to be decoded.
	 */

	public static IJPEG2KImageDecoder createJPEG2KDecoder(String sourceFile)
	{
		return new JPEG2KImageDecoderKDU(sourceFile);
	}

	public static IJPEG2KImageDecoder createJPEG2KDecoder(String sourceFile,
		IJPEG2KDecodeParam jdp)
	{
		return new JPEG2KImageDecoderKDU(sourceFile, jdp);
	}

	/*
	 * Create an image encoder
	 *
	 */
	public static IJPEG2KImageEncoder createJPEG2KEncoder(String destPath)
	{
		return new JPEG2KImageEncoderKDU(destPath);
	}

	/*
	 * Create an image encoder
	 *
	 */
	public static IJPEG2KImageEncoder createJPEG2KEncoder(String destPath, IJPEG2KEncodeParam jep)
	{
		return new JPEG2KImageEncoderKDU(destPath, jep);
	}

	/**
	 * Returns the default JPEG2KEncode Parameters with resolutions set
	 *
	 * @param bi BufferedImage
	 * @return IJPEG2KEncodeParam
	 */
	public static IJPEG2KEncodeParam getDefaultJPEG2KEncodeParam(BufferedImage bi) {
		// Layers, slope and other settings come from the loaded properties; only the decomposition
		// levels are derived from the image size.
		JPEG2KEncodeParam jep = new JPEG2KEncodeParam(properties);
		jep.setLevels(determineResolution(bi.getWidth(), bi.getHeight()));
		return jep;
	}

	/**
	 * Loads the given image and determines its default resolution
	 *
	 * @param sourcePath String
	 */
	public static IJPEG2KEncodeParam getDefaultJPEG2KEncodeParam(String sourcePath)
		throws IOException {
		// Only the dimensions of the opened image are used, which is why the pixel-free
		// BufferedImage is enough here.
		BufferedImage bi = openImageAsBufferedImage(sourcePath);
		IJPEG2KEncodeParam jep = getDefaultJPEG2KEncodeParam(bi);
		bi.flush();
		bi = null;
		return jep;
	}

	public static IJPEG2KEncodeParam getDefaultJPEG2KEncodeParam()
	{
		return new JPEG2KEncodeParam(properties);
	}

	public static IJPEG2KDecodeParam getDefaultJPEG2KDecodeParam()
	{
		return new JPEG2KDecodeParam(properties);
	}

	/**
	 * Determines the number of decomposition levels to be used for compressing a JPEG2000 image.
	 * The larger dimension is halved until it falls below 96 pixels; each halving adds one level.
	 *
	 * @param width - normal image width
	 * @param height - normal image height
	 *
	 * @return int
	 */
	protected static int determineResolution(int width, int height)
	{
		int h = height;
		int w = width;
		// Only the larger of the two dimensions decides the level count; the smaller one is
		// ignored.
		int x = h > w ? h : w;
		int m = 96;
		int r = 0; // resolution to use

		// A zero or negative larger dimension is logged as an error and yields 0 levels rather
		// than throwing.
		if (x > 0)
		{
			// Each pass halves the larger side and records the pass count, so the result is the
			// number of halvings needed to bring it below 96. Example: 1000 goes to 500, 250, 125,
			// 62, giving 4 levels; 95 gives 0 levels.
			for (int i = 1; x >= m; i++)
			{
				x = x / 2;
				r = i;
			}
		}
		else
		{
			CoreUtilities.logError("determineResolution received incorrect criteria: width=" +
				width + " height=" + height);
		}

		return r;
	}

}
