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
 * Static helpers for cropping, opening, resizing and JPEG writing of ImageJ images.
 */
public class ThemeImageUtilities
{
    private static final int DEFAULT_COMPRESSION_LEVEL = 15;

    /*return a croped ImageProcessor*/
    public static ImageProcessor crop(ImagePlus ip, int x, int y, int w, int h)
    {
        ImageProcessor imp = ip.getProcessor();

        imp.setRoi(x, y, w, h);

        return(imp.crop());
    }

    /**
     * Copies the crop onto a w by h canvas prefilled with bgcolor, so parts of the region outside
     * the source come out in that color instead of shrinking the result. Example: cropping at y
     * 135 with h 2048 from a 590-high image leaves rows below 455 in bgcolor.
     */
    public static ImageProcessor crop(ImagePlus ip, int x, int y, int w, int h, Color bgcolor)
    {
        ImageProcessor imp = crop(ip, x, y, w, h);

        imp.setColor(bgcolor);

        ImageProcessor imp2 = new ColorProcessor(w, h);

        imp2.setColor(bgcolor);
        imp2.setRoi(0, 0, w, h);

        imp2.fill();
        imp2.crop();
        imp2.insert(imp, 0, 0);
        new ImagePlus("a - " + w + " - " + h, imp2);

        return(imp2);
    }

    public static ImagePlus open(String file)
    {
        return(new ImagePlus(file));
    }

    /**
     * Tries ImageJ first, then JAI; the JAI path fills in file info when it has none. Any JAI
     * failure, including an empty result array, becomes an IOException.
     */
    public static ImagePlus openImageJ(String input) throws IOException
    {
        ImagePlus imp = null;
        Opener o = new Opener();

        imp = o.openImage(input);

        if(imp == null)
        {
            CoreUtilities.logInfo("Attempting to use JAI to open the file, ImagePlus Failed");
            try
            {
                File f = new File(input);
                ImagePlus[] imp2 = JAIReader.read(f);
                imp = imp2[0];

                if(imp.getOriginalFileInfo() == null)
                {
                    FileInfo info = imp.getFileInfo();
                    info.directory = f.getParent();
                    info.fileName = f.getName();
                    imp.setFileInfo(info);
                }

            }
            catch(Exception e)
            {
                throw(new IOException("Could not open the image as ImagePlus or in JAI"));
            }
        }

        if(imp == null)
        {
            throw(new IOException("Could not open the image as ImagePlus"));
        }

        return(imp);
    }

    /** Opens a given image as a resized ImagePlus.  The image is
        opened with ImageJ, falling back to JAI if ImageJ cannot
        read it.  It is scaled to a width of 803 pixels keeping its
        aspect ratio, then stretched to a height of 590 pixels if it
        is shorter than that.
        @param sourcePath the path to the image you want to resize
        @param resampleDuringResize only reported in the log; interpolation is always used

        @return the resized ImagePlus, or null if the image could not be loaded.
    */
    public static ImagePlus openImageResized(String sourcePath, boolean resampleDuringResize)
    {
        ImagePlus source = null;
        BufferedImage bImage = null;
        int sourceWidth = -1;
        int sourceHeight = -1;

        //
        // First, load the source image.
        //

        try
        {
            source = openImageJ(sourcePath);

            if(source == null)
            {
                CoreUtilities.logError("Unable to load source image: " + sourcePath);

                return(null);
            }

            ImageProcessor ip = source.getProcessor();

            sourceWidth = ip.getWidth();
            sourceHeight = ip.getHeight();
            ip = null;
        }
        catch(Exception exc)
        {
            CoreUtilities.logError("Caught exception while loading source image: " + exc);

            if(source != null)
            {
                source.flush();
                source = null;
            }

            return(null);
        }

        // Example: a 1606 by 1000 source gives ratio 0.5, so 803 by 500, then it is stretched to
        // 803 by 590. A zero width would give an infinite ratio.
        float ratio = (803.0f / sourceWidth);

        ImageProcessor ip = source.getProcessor();

        if(resampleDuringResize == true)
        {
            CoreUtilities.logInfo("Smoothing is enabled, but will not be applied");
        }
        else
        {
            CoreUtilities.logInfo("Smoothing is disabled");
        }

        ip.setInterpolate(true);
        ip = ip.resize(Math.round(ip.getWidth() * ratio), Math.round(ip.getHeight() * ratio));

        if(ip.getHeight() < 590)
        {
            ip.setInterpolate(true);
            ip = ip.resize(ip.getWidth(), 590);
        }

        int destWidth = ip.getWidth();
        int destHeight = ip.getHeight();

        CoreUtilities.logInfo("***openImageResized(): destwidth=" + destWidth + " destHeight=" + destHeight);

        // Replaces the processor in the loaded ImagePlus, so the returned object is the source
        // with new pixels.
        source.setProcessor(null, ip);

        return(source);
    }

    /**
     * Saves the given ImageProcessor as a JPEG to the give file.  Note, if the file
     * already exists then it will be overwritten without warning.
     *
     * @param ip The ImageProcessor instance to be written.
     * @param fname The file to be overwritten, or created
     * @throws IOException Thrown if the image can't be written.
     */
    public static void writeImage(ImageProcessor ip, String fname) throws IOException
    {
        int compressionLevel = DEFAULT_COMPRESSION_LEVEL;
        if(compressionLevel < 0)
        {
            compressionLevel = 0;
        }
        else if(compressionLevel > 100)
        {
            compressionLevel = 100;
        }
        // 15 becomes quality 0.85; the clamp keeps the value between 0 and 1.
        float qualityLevel = 1 - ((float)compressionLevel / 100);
        writeImage(ip, fname, qualityLevel);
    }

    public static void writeImage(ImageProcessor ip, String fname, float jpgQuality) throws IOException
    {
        try
        {
            FileOutputStream out = new FileOutputStream(fname);
            BufferedOutputStream bout = new BufferedOutputStream(out);

            // The image is drawn into an opaque RGB buffer, so the encoder gets no alpha channel.
            BufferedImage bi = new BufferedImage(ip.getWidth(), ip.getHeight(), BufferedImage.TYPE_INT_RGB);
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
        catch(FileNotFoundException e)
        {
            // Errors are printed and then rethrown so callers still see them; on an exception the
            // stream is not closed.
            e.printStackTrace();
            throw(e);
        }
        catch(ImageFormatException e)
        {
            e.printStackTrace();
            throw(e);
        }
        catch(IOException e)
        {
            e.printStackTrace();
            throw(e);
        }
    }
}
