/*
 * Decodes a JPEG 2000 file through JPEG2KCodec with caller-supplied decode parameters, shows the
 * result in a Swing window, then writes it out again as a JPEG file. extractImage drives the whole
 * path and logs the elapsed seconds for the decode, display and encode stages. debugOut and
 * displayImage are its helpers, while showHelp prints usage text and ends the JVM.
 */
package com.talrabex.insight.core.jpeg2000;

import com.talrabex.insight.core.util.CoreUtilities;
import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGEncodeParam;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.JFrame;

/**
 * <p>Extracts a desired rectangular region of a JPEG 2000 compressed image,
 * displays it and writes it out as a JPEG file.</p>
 */
public class JPEG2KExtract
{
	/**
	 * Logs the whole parameter object, then its level reduction factor and both the integer and
	 * fractional region strings, between separator lines.
	 */
	public static void debugOut(IJPEG2KDecodeParam params)
	{
		CoreUtilities.logInfo("----------------------------------------");
		CoreUtilities.logInfo("Debug - params Object: " +  params.toString());
		CoreUtilities.logInfo("Debug - Level Reduction Factor: " + params.getLevelReductionFactor());
		CoreUtilities.logInfo("Debug - Region: " + params.getRegion());
		CoreUtilities.logInfo("Debug - Region (float): " + params.getRegionbyFloat());
		CoreUtilities.logInfo("----------------------------------------");
	}
	public static void showHelp()
	{
		CoreUtilities.logAlways("\nLuna Jpeg 2000 extractor\n");
		CoreUtilities.logAlways("The Jpeg2000 extractor normally reads its configuration" +
			"\ninformation from a file named InsightJPEG2Compression.dat.\n" +
			"However, you may override the options specified in that file by\n" +
			"using the following command line options.");

		CoreUtilities.logAlways("\nUsage:\n" +
			"   java com.talrabex.insight.core.jpeg2000.JPEG2KExtract\n" +
			"   -i <input>  -o <output>\n   [-reduce <reduce>]\n" +
			"   [-int_region <int_region> | -region <region>]");
	
	    CoreUtilities.logAlways("\nOptions:" + "Usage options to come...");
		// Exit status 0 ends the JVM here, so a caller of showHelp never regains control.
		System.exit(0);		// exit the application
	}

	/**
	 * The stages run in the order decode, display, encode. Each timestamp is subtracted from the
	 * previous one and divided by 1000.0, so 1250 ms logs as 1.25. The JPEG is written only when
	 * the decoder returned an image.
	 */
	public static void extractImage(String input, String output, IJPEG2KDecodeParam params) throws IOException, JPEG2KException
	{
		long startTime = System.currentTimeMillis();
		FileInputStream inputStream = new FileInputStream(input);
		IJPEG2KImageDecoder decoder = JPEG2KCodec.createJPEG2KDecoder(input, params);
		CoreUtilities.logInfo("Debug - Image source: " + input);
		debugOut(params);
		BufferedImage bi = decoder.decodeAsBufferedImage();
		long decodeTime = System.currentTimeMillis();
		CoreUtilities.logInfo("Time to decode and generate BufferedImage: " + ((decodeTime - startTime)/1000.0));
		displayImage(bi);
		long displayTime = System.currentTimeMillis();
		CoreUtilities.logInfo("Time to display BufferedImage: " + ((displayTime - decodeTime)/1000.0));
		if (bi != null) 
		{ 
			FileOutputStream outputStream = null;
			BufferedOutputStream bOutputStream = null; 
			outputStream = new FileOutputStream(output);
			bOutputStream = new BufferedOutputStream(outputStream);
			
			// Fixed compression level on a 0 to 100 scale; the clamp keeps any changed value
			// inside that range before it becomes a quality.
			int compressionLevel = 15;
			if ( compressionLevel < 0) compressionLevel = 0; 
			else if (compressionLevel >100) compressionLevel = 100;
			// Quality falls as compression rises: 15 gives 1.0 - 0.15 = 0.85, 0 gives 1.0 and 100
			// gives 0.0.
			float qualityLevel = 1.0f - ((float) compressionLevel/100.0f);
			JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(bOutputStream);
			JPEGEncodeParam encodeParam = encoder.getDefaultJPEGEncodeParam(bi);
			// Passing true forces baseline-compatible quantization tables for the chosen quality.
			encodeParam.setQuality(qualityLevel, true);
			encoder.encode(bi, encodeParam);
			
			bi.flush(); 
			bi = null;
			// Closing the buffered stream flushes its buffer and closes the underlying
			// FileOutputStream, so the JPEG file is complete only after this call.
			bOutputStream.close();
			long encodeTime = System.currentTimeMillis();
			CoreUtilities.logInfo("Time to encode and write image: " + ((encodeTime - displayTime)/1000.0));
			
		}
		inputStream.close();
	}

	private static void displayImage(BufferedImage image)
	{
	    ImagePanel3 imagePanel = new ImagePanel3(image);
		JFrame frame = new JFrame("ImageDisplayer");
		frame.addWindowListener(
			new WindowAdapter()
			{
				// Closing the window ends the whole JVM, so the process keeps running after
				// extractImage returns until the user closes it.
				public void windowClosing(WindowEvent e) { System.exit(0); }
			}
		);
		
		frame.getContentPane().add(imagePanel, BorderLayout.CENTER);
		// The window is sized to the image, with 15 extra pixels of height.
		frame.setSize(new Dimension(image.getWidth(), image.getHeight() + 15));
		frame.setVisible(true);
	}

}
