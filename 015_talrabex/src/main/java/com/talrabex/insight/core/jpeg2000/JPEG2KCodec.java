package com.talrabex.insight.core.jpeg2000;

import com.talrabex.insight.core.util.CoreConstants;
import com.talrabex.insight.core.util.CoreUtilities;
import com.talrabex.insight.core.util.EnhancedProperties;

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

public class JPEG2KCodec 
{
//	constructor
	private JPEG2KCodec() {}
	
	
	static public void debugMemory(String msg) 
	{
		// Divided by 10^6, so the figure is in decimal megabytes.
		long usedMem =  (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / 1000000;
		CoreUtilities.logInfo("Memory Usage: " + msg + " = "+usedMem+"Mb");
	}



	static private EnhancedProperties properties = null;
	
	static public void configure() 
	{
		configure("InsightJPEG2Compression.dat");
	}
	
	static public void configure(final String propsFile) 
	{
		properties = loadProperties(propsFile);
		// The native libraries are never loaded on Mac OS X. Their load failure surfaces as
		// UnsatisfiedLinkError, which is an Error and is not caught by catch(Exception).
		if (!CoreConstants.EXECUTING_ON_MAC_OS_X)
		{
			try{
				System.loadLibrary("kdu_v45R");
				System.loadLibrary("kdu_jni");
				
			}catch (Exception e){
				CoreUtilities.logError("Unable to load libraries: kdu_v45R and kdu_jni");
			}
		}
	}

	/** 
	 * Reads in the properties file; returns empty properties if it cannot be read.
	 */
	protected static EnhancedProperties loadProperties(final String propsFile) 
	{
		final EnhancedProperties props = new EnhancedProperties();
		try 
		{
			CoreUtilities.logInfo("propsfile: "+propsFile);
			// If load throws, the stream is not closed. Whatever was read before the failure stays
			// in the returned properties.
			final FileInputStream in = new FileInputStream(propsFile);
			props.load(in);
			in.close();
		} catch (IOException e) 
		{
			CoreUtilities.logError("Using default properties since could not find a configuration file: "+propsFile);
		}
		return props;
	}
	
	
	protected static String getLicenseFilePath(final String propsDirectory) 
	{
		// Before configure runs, properties is null and the default License-Files folder under
		// propsDirectory is used.
		return properties != null ? properties.getProperty("LicenseFilePath",CoreUtilities.concatFilepath(propsDirectory, "License-Files"))
								  : CoreUtilities.concatFilepath(propsDirectory, "License-Files");
	}

	/**
	 * Opens an image with ImageJ and returns a BufferedImage of type TYPE_INT_RGB with the
	 * same dimensions.  No pixels are copied into it.
	 *
	 * The ImagePlus is flushed before returning.
	 */
	public static BufferedImage openImageAsBufferedImage(String filename) throws IOException 
	{
		// Have ImageJ open the image
		ImagePlus ip = openImageJ(filename);

		// Create an empty BufferedImage with the image's dimensions
		ImageProcessor ijIP = ip.getProcessor(); 
		// The image is created blank. Only its width and height reflect the file.
		BufferedImage bImg = new BufferedImage(ijIP.getWidth(), ijIP.getHeight(), BufferedImage.TYPE_INT_RGB);

		ip.flush();
		ijIP = null;
		ip = null;
		
		return bImg;
	}

	
	public static ImagePlus openImageJ(String filename) throws IOException 
	{
		final Opener opener = new Opener();
		ImagePlus ip = opener.openImage(filename);
		
		if(ip == null){
			CoreUtilities.logInfo("Attempting to use JAI to open the file, ImagePlus Failed");
			try {
				File file    = new File(filename);
				// JAIReader may return several images; only the first is used. Any failure,
				// including an empty array, becomes an IOException.
				ip = JAIReader.read(file)[0];
				// Without original file info, the directory and name are filled in from the path,
				// so later code can locate the source file.
				if(ip.getOriginalFileInfo() ==null){
					FileInfo fi = ip.getFileInfo();
					fi.directory = file.getParent();
					fi.fileName = file.getName();
					ip.setFileInfo(fi);
				}
			} catch (Exception ee) {
				throw new IOException("Could not open the image as ImagePlus or in JAI");
			}
		}
		
		if (ip == null) {
			throw new IOException("Could not open the image as ImagePlus");
		}
		return ip;
	}

	
	/**
	 * Opens an image with ImageJ and draws it into a new BufferedImage through its Graphics,
	 * so that the pixels are kept.
	 *
	 * The BufferedImage generated is of type TYPE_3BYTE_BGR.
	 *
	 * @throws IOException
	 */
	public static BufferedImage openImageAsComplexBufferedImage(String filename) throws IOException 
	{
		// Have ImageJ open the image
		ImagePlus ip = openImageJ(filename);

		// Let the ImageJ processor create an AWT image that is drawn into the BufferedImage
		ImageProcessor ijIP = ip.getProcessor();

		final int w = ijIP.getWidth();
		final int h = ijIP.getHeight();

		// The AWT image is taken before the flush, and the width and height are copied out
		// beforehand.
		Image image = ijIP.createImage();
		ip.flush();
		ip = null;
		ijIP = null;

		debugMemory("Before BufferedImage + Graphic Creation");
		// A 3-byte BGR image keeps colour but drops alpha.
		BufferedImage buf_image = new BufferedImage(w, h, BufferedImage.TYPE_3BYTE_BGR);
		Graphics g = buf_image.getGraphics();
		g.drawImage(image, 0, 0, null);
		debugMemory("After Image + BufferedImage + Graphic Creation");
		
		image.flush();
		image = null;
		g.dispose();
		g = null;
		
		// An explicit GC request follows, to free the large intermediate images sooner.
		System.gc();
		
		
		return buf_image;
	}
	
	
	
	/**
	 * Create a JPEG2K Decoder.
	 */
	public static IJPEG2KImageDecoder createJPEG2KDecoder(String filename) 
	{
		return new JPEG2KImageDecoderKDU(filename);
	}

	
	/**
	 * Create a configured JPEG2K decoder with the given decoding params.
	 */
	public static IJPEG2KImageDecoder createJPEG2KDecoder(String filename, IJPEG2KDecodeParam decodeParam) 
	{
		return new JPEG2KImageDecoderKDU(filename, decodeParam);
	}

	
	/**
	 * Create a JPEG2K encoder for the given file.
	 */
	public static IJPEG2KImageEncoder createJPEG2KEncoder(String filename) 
	{
		return new JPEG2KImageEncoderKDU(filename);
	}
	
	
	/**
	 * Create an image encoder with setting defined by the encodeParam.
	 */
	public static IJPEG2KImageEncoder createJPEG2KEncoder(String filename, IJPEG2KEncodeParam encodeParam)
	{
		return new JPEG2KImageEncoderKDU(filename, encodeParam);
	}
	
	
	/** Retrieve JPEG2 default parameters for an image, with the levels set from its size.
	 */
	public static IJPEG2KEncodeParam getDefaultJPEG2KEncodeParam(BufferedImage img) 
	{
		// If configure has not run, properties is null here.
		JPEG2KEncodeParam p = new JPEG2KEncodeParam(properties);
		int resolution = determineResolution(img.getWidth(), img.getHeight());
		p.setLevels(resolution);
		return p;
	}

	
	/** Retrieve JPEG2 default parameters for an image file.
	 * @throws IOException
	 */
	public static IJPEG2KEncodeParam getDefaultJPEG2KEncodeParam(String filename) throws IOException, IOException 
	{
		// Only the dimensions are needed, so the blank-image open is enough here.
		BufferedImage img = JPEG2KCodec.openImageAsBufferedImage(filename);
		IJPEG2KEncodeParam ep = getDefaultJPEG2KEncodeParam(img);
		img.flush();
		img = null;
		return ep;
	}
	
	
	/** Retrieve JPEG2 default parameters from the properties.
	 */
	public static IJPEG2KEncodeParam getDefaultJPEG2KEncodeParam() 
	{
		JPEG2KEncodeParam p = new JPEG2KEncodeParam(properties);
		return p;
	}
	
	
	/**
	 * Create decoding params that will configure the decoder based on hwo it is configure in 
	 * the properties file.
	 */
	public static IJPEG2KDecodeParam getDefaultJPEG2KDecodeParam() 
	{
		JPEG2KDecodeParam p = new JPEG2KDecodeParam(properties);
		return p;
	}

	
	/**
	 * Determines the resolution level from the longer side of the image: the number of times it
	 * can be halved while it is still at least 96 pixels.
	 *
	 * If the longer side is not positive an error is logged and 0 is returned.
	 *
	 * @param pixelWidth Actual Pixel Width
	 * @param pixelHeight Actual Pixel Height
	 * @return Resolution Level
	 */
	static protected int determineResolution(int pixelWidth, int pixelHeight) 
	{
		int pixels = pixelHeight > pixelWidth ? pixelHeight : pixelWidth;
		int threshold = 96; // 96 is 1" @ 96 dpi
		int resLevel = 0;
		if(pixels > 0){
			// Starting at 1 gives a level equal to the number of halvings. For example, 400 pixels
			// gives 400, 200 and 100 at or above 96, then 50, so the level is 3.
			int i = 1; // start with 1 to make math work correctly
			while (pixels >= threshold) {
				pixels = pixels / 2;
				resLevel = i;
				i++;
			}
		}else{
			// Both sides zero or negative yields level 0, with only an error logged.
			CoreUtilities.logError("determineResolution received incorrect criteria: width="+pixelWidth+" height="+pixelHeight);
		}
		
		return resLevel;
	}
	
}
