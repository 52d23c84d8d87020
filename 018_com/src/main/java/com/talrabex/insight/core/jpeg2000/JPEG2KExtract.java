/*
 * Converts a JPEG 2000 file into an ordinary JPEG file and can show the decoded picture on screen.
 * extractImage drives the steps in order: it gets a decoder from JPEG2KCodec for the input name
 * and the given decode parameters, decodes it to a BufferedImage, and optionally hands that image
 * to a Swing window. It then encodes the image with the com.sun JPEG codec and writes it to the
 * output file. Each stage logs its elapsed time, and showHelp prints command-line usage.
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
import java.io.OutputStream;

import javax.swing.JFrame;

public class JPEG2KExtract 
{
   /**
    * Logs the reduction level and both region strings of the parameters; either region may be
    * null, and string concatenation prints that as "null".
    */
   public static void debugOut( IJPEG2KDecodeParam params ) {
      CoreUtilities.logInfo("----------------------------------------");
      CoreUtilities.logInfo("Debug - params Object: " + params.toString() );
      CoreUtilities.logInfo("Debug - Level Reduction Factor: " + params.getLevelReductionFactor() );
      CoreUtilities.logInfo("Debug - Region: " + params.getRegion() ); 
      CoreUtilities.logInfo("Debug - Region (float): " + params.getRegionbyFloat() ); 
      CoreUtilities.logInfo("----------------------------------------");
   }
   
   /**
    * Prints usage text and then ends the whole JVM with status 0, so any code after a call to this
    * never runs.
    */
   public static void showHelp() {
      CoreUtilities.logAlways("\nLuna Jpeg 2000 extractor\n");
      CoreUtilities.logAlways("The Jpeg2000 extractor normally reads its configuration\n" +
                              "information from a file named InsightJPEG2Compression.dat.\n" +
                              "However, you may override the options specified in that file by\n" +
                              "using the following command line options."
                              );
      
      CoreUtilities.logAlways("\nUsage:\n" +
                              "   java com.talrabex.insight.core.jpeg2000.JPEG2KExtract\n" +
                              "   -i <input>  -o <output>\n" +
                              "   [-reduce <reduce>]\n" +
                              "   [-int_region <int_region> | -region <region>]"
                              );
      
      CoreUtilities.logAlways("\nOptions:" +
                              "Usage options to come..."
                              );
      
      System.exit(0);
   }
   
   /**
    * Convenience form that never opens a display window.
    */
   public static void extractImage( String inputFilename,
                                   String outputFilename,
                                   IJPEG2KDecodeParam params
   ) throws IOException, JPEG2KException
   {
      extractImage(inputFilename, outputFilename, params, false);
   }
    
   
   public static void extractImage( String inputFilename,
                                   String outputFilename,
                                   IJPEG2KDecodeParam params, 
                                   boolean showImage
   ) throws IOException, JPEG2KException
   {
      // Timestamps in milliseconds; each log line divides a difference by 1000.0 to give seconds,
      // so 2500 ms is logged as 2.5.
      long jpegBeginTime = System.currentTimeMillis();

      FileInputStream src = new FileInputStream( inputFilename );
      IJPEG2KImageDecoder decoder = JPEG2KCodec.createJPEG2KDecoder( inputFilename, params );
      CoreUtilities.logInfo("Debug - Image source: " + inputFilename );
      debugOut( params );
      BufferedImage image = decoder.decodeAsBufferedImage();
      
      long jpegRenderEndTime = System.currentTimeMillis();
      CoreUtilities.logInfo("Time to decode and generate BufferedImage: " + ((jpegRenderEndTime - jpegBeginTime) / 1000.0));
      
      // Display happens before encoding; setVisible returns at once, so encoding proceeds while
      // the window is open, and closing that window exits the JVM.
      if( showImage == true ) {
         displayImage(image);
      }
      long jpegDisplayEndTime = System.currentTimeMillis();
      CoreUtilities.logInfo("Time to display BufferedImage: " + ((jpegDisplayEndTime - jpegRenderEndTime) / 1000.0));

      // A null image from the decoder means no output file is created at all.
      if( image != null ) {
         OutputStream fout = null;
         OutputStream bout = null;
         fout = new FileOutputStream( outputFilename );
         // Quality is clamped to 0..100 and turned into the encoder's 0..1 scale inverted: 15
         // gives 1.0 - 0.15 = 0.85.
         int quality = 15;
         bout = new BufferedOutputStream(fout);
         if (quality < 0) {
            quality = 0;
         } else if (quality > 100) {
            quality = 100;
         }
         
         float qVal = 1.0f - ((float)quality / 100.0f);
         JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(bout);
         JPEGEncodeParam jparam = encoder.getDefaultJPEGEncodeParam(image);
         // The second argument forces baseline-compatible quantization tables for the chosen
         // quality.
         jparam.setQuality(qVal, true);
         encoder.encode( image, jparam );
         // Releases the image's cached resources once it has been written.
         image.flush();
         image = null;
         bout.close();
         long jpegEncodeAndWriteTime = System.currentTimeMillis();
         CoreUtilities.logInfo("Time to encode and write image: " + ((jpegEncodeAndWriteTime - jpegDisplayEndTime) / 1000.0));
      }
      src.close();
   }

   
   /**
    * The frame is made 15 pixels taller than the image, and closing it terminates the program
    * rather than just hiding the frame.
    */
   private static void displayImage(BufferedImage image) {
      ImagePanel3 ip = new ImagePanel3(image);
      JFrame frame = new JFrame("ImageDisplayer");
      frame.addWindowListener(new WindowAdapter() {
         public void windowClosing(WindowEvent e) {System.exit(0);}
      });
      frame.getContentPane().add(ip, BorderLayout.CENTER);
      frame.setSize(new Dimension(image.getWidth(), image.getHeight()+15));
      frame.setVisible(true);      
   }

}
