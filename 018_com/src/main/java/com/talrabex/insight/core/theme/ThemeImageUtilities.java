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

/**
 * This class contains utility functions for opening, cropping, resizing
 * and writing images
 */
public class ThemeImageUtilities {

    /**
     * Crops the specified image using the coordinates (x, y, Width, Height)
     * 
     * @param imp The ImagePlus object to crop
     * @param x The x coordinate of the upper-left corner of the crop rectangle
     * @param y The y coordinate of the upper-left corner of the crop rectangle
     * @param width The width of the cropped image
     * @param height The height of the cropped image
     * @return An ImageProcessor object reflecting the cropped image
     */
    public static ImageProcessor crop(final ImagePlus imp, final int x, final int y, final int width, final int height)
    {
        // The processor returned by the ImagePlus is cropped in place of a copy, so its ROI is
        // left set after the call.
        ImageProcessor ips = imp.getProcessor();
        
        // Go crop 'er.
        ips.setRoi(x, y, width, height);
        return ips.crop();
    }
    
    
    /**
     * Crops the specified image using the coordinates (x, y, Width, Height)
     * If the resulting size of the cropped image is smaller than the specified
     * width and height values (for example if the selection lies partially 
     * outside the bounds of the original image), areas out of the bounds of the
     * image will be set to the specified fill color.
     * 
     * @param imp The ImagePlus object to crop
     * @param x The x coordinate of the upper-left corner of the crop rectangle
     * @param y The y coordinate of the upper-left corner of the crop rectangle
     * @param width The width of the cropped image
     * @param height The height of the cropped image
     * @param foreground The color of the foreground
     * @return An ImageProcessor object reflecting the cropped image
     */
    public static ImageProcessor crop(final ImagePlus imp, final int x,
            final int y, final int width, final int height, final Color foreground)
    {
        // The crop may come back smaller than width by height when the rectangle leaves the image
        // bounds; the filled canvas below pads it to the full size.
        ImageProcessor ips = crop(imp, x, y, width, height);
        ips.setColor(foreground);
        ImageProcessor newIps = new ColorProcessor(width, height);
        newIps.setColor(foreground);
        newIps.setRoi(0, 0, width, height);
        // The whole canvas is filled with the given colour first, so any area the inserted crop
        // does not cover keeps that colour.
        newIps.fill();
        newIps.crop();
        // The cropped pixels go at the top-left of the canvas, so padding only ever appears on the
        // right and bottom edges.
        newIps.insert(ips, 0, 0);            
        ImagePlus newImp = new ImagePlus ("a - " + width + " - " + height, newIps);
        return newIps;
    }

    /**
     * Opens an image given a String path to the image.
     * 
     * @param path The String path to the image
     * @return The ImagePlus object representing the path to the image
     */
    public static ImagePlus open(String path)
    {
        return new ImagePlus(path);
    }
                
    /**
     * Returns the ImageJ version of the given image.  
     * ImageJ's Opener is tried first.  If it cannot open the file, the file
     * is read through JAI, and when the result has no original FileInfo,
     * its FileInfo is given the file's directory and filename.
     * 
     * @param path the full filename of the file to open
     * @return the ImageJ version of the file
     * @throws IOException if the image cannot be opened
     */
    public static ImagePlus openImageJ(final String path) throws IOException
    {
        ImagePlus imp;

        // Try ImageJ's Opener first.
        Opener opener = new Opener();
        
        // ImageJ's Opener returns null when it cannot read the file, which is what triggers the
        // JAI fallback.
        imp = opener.openImage(path);
        
        if (imp == null)
        {
            // Fall back to JAI.
        	CoreUtilities.logInfo("Attempting to use JAI to open the file, ImagePlus Failed");
            try {
            	File file = new File (path);
            	// Only the first image read by JAI is used; an empty result makes this line throw,
            	// which the catch turns into an IOException.
            	imp  = JAIReader.read(file)[0];

                // A JAI-read image may carry no original file info, so the file's directory and
                // name are set here so later code can still find its source.
                if (imp.getOriginalFileInfo() == null)
                {
                    FileInfo fi = imp.getFileInfo();
                    fi.directory = file.getParent();
                    fi.fileName = file.getName();
                    imp.setFileInfo(fi);
                }
            } catch (Exception ex) {
                // Any failure in the fallback, including a null result, becomes one IOException
                // and the cause is dropped.
                throw new IOException("Could not open the image as ImagePlus or in JAI");
            }
        }
        
        // This check is for a null left by the fallback path; an Opener result that is not null
        // passes straight through.
        if (imp == null)
        {
            throw new IOException("Could not open the image as ImagePlus");
        }

        return imp;
    }    
    
    
    /**
     * Loads the given source image file and resizes it for normal theme
     * stretching: the width is scaled to 803 pixels, and the height is
     * stretched to at least 590 pixels.
     *     
     * @param sourceImage A string representing the source image's file name
     *               (path optional).
     * @param smooth A boolean that is only logged; no smoothing is applied.
     * 
     * @return ImagePlus the imageplus object with the image loaded into,
     *               or null if the image could not be loaded.
     */
    public static ImagePlus openImageResized(String sourceImage, boolean smooth)
    {
        ImagePlus imp = null;
        ImageProcessor sourceIPS = null;
        int sourceWidth = -1;
        int sourceHeight = -1;

        // Attempt to load the source image into ImagePlus.
        try
        {
            imp = openImageJ(sourceImage);
            
            // openImageJ throws rather than returning null, so failures usually arrive through the
            // catch below.
            if (imp == null)
            {
                // We've failed to load the source image.
                CoreUtilities.logError("Unable to load source image: " + sourceImage);
                
                // No point going further.
                return null;
            }
            
            sourceIPS = imp.getProcessor();
            sourceWidth = sourceIPS.getWidth();
            sourceHeight = sourceIPS.getHeight();
            
            // Only the dimensions are kept; the local reference is dropped because the processor
            // is fetched again after the try.
            sourceIPS = null;
            
        } catch (Exception e) {
        	CoreUtilities.logError("Caught exception while loading source image: " + e);
            if (imp != null)
            {
                imp.flush();
                imp = null;
            }
            return null;
        }

        // Scale so that the width fits the mask.
        float destWidth = 803.0f;
        // The scale comes from the width alone, so the aspect ratio is kept: a 1606 by 1000 source
        // becomes 803 by 500.
        float scal =  destWidth / sourceWidth;
        
        ImageProcessor ips = imp.getProcessor();
        if (!smooth)
        {
            CoreUtilities.logInfo("Smoothing is disabled");
        }
        else
        {
        	CoreUtilities.logInfo("Smoothing is enabled, but will not be applied");        	
        }
        
        // Interpolation is always switched on, whatever the smooth flag says.
        ips.setInterpolate(true);
        
        ImageProcessor ipd = ips.resize(Math.round(ips.getWidth() * scal), Math.round(ips.getHeight() * scal));  
        // check for height (mask)               
        if (ipd.getHeight() < 590)
        {
        	ipd.setInterpolate(true);
        	ipd = ipd.resize(ipd.getWidth(), 590);
        }
        
        int dstWidth =  ipd.getWidth();
        int dstHeight = ipd.getHeight();

        CoreUtilities.logInfo("***openImageResized(): destwidth=" + dstWidth + " destHeight=" + dstHeight);
        // The resized processor replaces the image's pixels, so the returned ImagePlus is the same
        // object that was loaded, now resized.
        imp.setProcessor(null, ipd);
                
        return imp;
    }

    
    /**
     * Write the given image out as a file at the given filename.
     * Uses default compression.
     * 
     * @param ips
     * @param filename
     * @throws IOException
     */
    public static void writeImage(final ImageProcessor ips, 
    		final String filename) throws IOException
    {
    	int compression = 15;
    	// default to 15% compression
		if(compression < 0)	compression = 0;
		else if(compression > 100) compression = 100;
		// 15 percent compression becomes a quality of 0.85 for the JPEG encoder.
		float quality = 1.0f - (float)compression/100.0f;    	
    	
    	// use the other guy
    	writeImage (ips, filename, quality);
    }
    
    
    /**
     * Write the given image out as a JPEG file at the given filename.
     * @param ips
     * @param filename
     * @param quality
     * @throws IOException
     */
    public static void writeImage(final ImageProcessor ips, 
    		final String filename, final float quality) throws IOException
    {
        FileOutputStream out = null;
        BufferedOutputStream bout = null;

        try
        {
            out = new FileOutputStream(filename);
            bout = new BufferedOutputStream(out);            
                                    
            // JPEGImageEncoder only takes buffered images.
            BufferedImage bi = new BufferedImage(ips.getWidth(), ips.getHeight(), BufferedImage.TYPE_INT_RGB);
            Graphics g = bi.createGraphics();
            g.drawImage(ips.createImage(), 0, 0, null);
            g.dispose();

            JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(bout);
            JPEGEncodeParam param = encoder.getDefaultJPEGEncodeParam(bi);
            param.setQuality(quality, true);
            encoder.encode(bi, param);

            // The stream is closed only on success; every error is printed and then rethrown to
            // the caller.
            bout.flush();
            bout.close();            
        }
        catch(FileNotFoundException e)
        {
            e.printStackTrace();
            throw e;
        }
        catch(ImageFormatException e)
        {
            e.printStackTrace();
            throw e;
        }
        catch(IOException e)
        {
            e.printStackTrace();
            throw e;
        }
    }
}
