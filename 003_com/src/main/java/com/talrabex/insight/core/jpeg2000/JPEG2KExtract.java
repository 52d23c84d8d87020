/*
 * Decodes a JPEG 2000 file into a BufferedImage through a decoder built by JPEG2KCodec, can show
 * it in a Swing window, and re-encodes it as JPEG to the output path. The four-argument
 * extractImage runs its steps in a fixed order: open the input, build the decoder with the
 * caller's decode parameters, log those parameters through debugOut, decode, optionally display,
 * then encode. It logs the elapsed seconds of each stage. showHelp prints usage text and ends the
 * JVM, and closing the display window also ends it.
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
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.JFrame;

public class JPEG2KExtract {

	/**
     *  Prints debug information about the decode parameters
     *
     *@param  params The JPEG2KDecodeParam object being used
     */
    public static void debugOut(IJPEG2KDecodeParam params) {
        CoreUtilities.logInfo("----------------------------------------");
        CoreUtilities.logInfo("Debug - params Object: " + params.toString());
        CoreUtilities.logInfo("Debug - Level Reduction Factor: " + params.getLevelReductionFactor());
        CoreUtilities.logInfo("Debug - Region: " + params.getRegion());
        CoreUtilities.logInfo("Debug - Region (float): " + params.getRegionbyFloat());
        CoreUtilities.logInfo("----------------------------------------");
    }


    /**
     *  Prints help information and exits
     */
    public static void showHelp() {
        CoreUtilities.logAlways("\nOrbis Jpeg 2000 extractor\n");
        CoreUtilities.logAlways("The Jpeg2000 extractor normally reads its configuration\n" + "information from a file named InsightJPEG2Compression.dat.\n" + "However, you may override the options specified in that file by\n" + "using the following command line options.");
        CoreUtilities.logAlways("\nUsage:\n   java com.talrabex.insight.core.jpeg2000.JPEG2KExtract\n   -i <input>  -o <output>\n   [-reduce <reduce>]\n   [-int_region <int_region> | -region <region>]");
        CoreUtilities.logAlways("\nOptions:" + "Usage options to come...");

        // Ends the JVM with status 0 right after printing, so callers never get control back.
        System.exit(0);
    }

    /**
     * Same as the four-argument form with display turned off, so no window is opened and no
     * exit-on-close listener is installed.
     */
    public static void extractImage(String input, String output, IJPEG2KDecodeParam params) throws IOException, JPEG2KException {
        extractImage(input, output, params, false);
    }


    public static void extractImage(String input, String output, IJPEG2KDecodeParam params, boolean displayImage) throws IOException, JPEG2KException {
    	long startTime = System.currentTimeMillis();
        // A missing input file fails here with FileNotFoundException, before any decoder is built.
        FileInputStream inputStream = new FileInputStream(input);
        IJPEG2KImageDecoder decoder = JPEG2KCodec.createJPEG2KDecoder(input, params);
        CoreUtilities.logInfo("Debug - Image source: " + input);
        debugOut(params);
        BufferedImage bi = decoder.decodeAsBufferedImage();
        long decodeDoneTime = System.currentTimeMillis();
        // Elapsed milliseconds are divided by 1000.0 to log seconds, e.g. 2500 ms logs 2.5.
        CoreUtilities.logInfo("Time to decode and generate BufferedImage: " + ((decodeDoneTime - startTime) / (double) 1000));
        if (displayImage) {
        	displayImage(bi);
        }
        long displayDoneTime = System.currentTimeMillis();
        // Logged even when display is off, when it covers only the time between the two clock
        // reads.
        CoreUtilities.logInfo("Time to display BufferedImage: " + ((displayDoneTime - decodeDoneTime) / (double) 1000));

        // writing the image
        if (bi != null) {
        	FileOutputStream outputStream = null;
            BufferedOutputStream bOutputStream = null;
            outputStream = new FileOutputStream(output);
            bOutputStream = new BufferedOutputStream(outputStream);

            // quality is 1 - compressionLevel / 100
            int compressionLevel = 15;

            if (compressionLevel < 0) {
                compressionLevel = 0;
            } else if (compressionLevel > 100) {
                compressionLevel = 100;
            }

            // With the level fixed at 15 this gives 1 - 15/100 = 0.85. The clamp above keeps any
            // level within 0..100, so quality stays within 0..1.
            float qualityLevel = 1f - (compressionLevel / (float) 100);

            JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(bOutputStream);
            JPEGEncodeParam encodeParam = encoder.getDefaultJPEGEncodeParam(bi);
            // The second argument of setQuality asks the encoder to keep baseline-compatible
            // quantization tables.
            encodeParam.setQuality(qualityLevel, true);

            // Encode the buffered image to the output file.
            encoder.encode(bi, encodeParam);
            // Releases the image's cached resources once it has been written. Closing the buffered
            // stream then flushes the remaining bytes to the file.
            bi.flush();
            bi = null;
            bOutputStream.close();
            long encodeDoneTime = System.currentTimeMillis();
            CoreUtilities.logInfo("Time to encode and write image: " + ((encodeDoneTime - displayDoneTime) / (double) 1000));
        }
        inputStream.close();
    }

    /**
     * Shows the image in its own frame. setVisible does not block, so the caller goes on to encode
     * while the frame stays open.
     */
    private static void displayImage(BufferedImage image) {
    	ImagePanel3 imagePanel;
    	imagePanel = new ImagePanel3(image);

    	JFrame frame = new JFrame("ImageDisplayer");
    	WindowListener windowListener = new WindowAdapter() {

    		@Override
    		public void windowClosing(WindowEvent e) {
    			// Closing the window ends the whole JVM, even if extractImage is still encoding.
    			System.exit(0);
    		}
    	};

    	frame.addWindowListener(windowListener);
    	frame.getContentPane().add(imagePanel, BorderLayout.CENTER);

    	frame.setSize(new Dimension(image.getWidth(), image.getHeight() + 15));
    	frame.setVisible(true);
    }
}
