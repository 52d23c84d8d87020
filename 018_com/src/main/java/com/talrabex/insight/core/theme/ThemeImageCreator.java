package com.talrabex.insight.core.theme;

import com.talrabex.insight.core.util.CoreUtilities;

import ij.ImagePlus;
import ij.process.ImageProcessor;

import java.awt.Color;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.JFrame;

/**
 * ThemeImageCreator generates the background image of Insight's theme.
 */

public class ThemeImageCreator implements ThemeImageConstants
{
    protected static float defaultAlpha = 0.95f; // The default alpha for a layer
    private boolean mPerformUpdateAtNextPass = false; // upate flag

    private ImagePlus bgImage    = null; // image to be used for the background
    private boolean bgImgTrueColor = false; // is true color?

    private Color bkgdColor      = null; // color for backdrop behind transparent gradiants and any white space in bgImage
    private String cnString      = null; // A string to place at the top of the completed image for debugging

    private ImagePlus gradiantBlend = null; // contains a grad image to occupy the 120px top and 305px of the left of the image
    private ImagePlus gradiantFill = null; // contains a grad image to occupy the space in the gradientBlend

    private ImagePlus insightLNF = null;    // image holding the insight specific interface elements
    private Image insightLNFImage = null;    // image holding the insight specific interface elements

    private ThemeImageLayerManager mIM = null;  // Image Layer Manager
    private SortedSet mThemeImageLayers = null; // list of ThemeImageLayers to be managed

    private Color blendColor = null; // the blendcolor to create a transition on the left of the browser

    private String destinationDir = ""; // destination directory for the resulting image

    private boolean resampleDuringResize = true;	// Use a smoother, but slower resize method

    /**
     * Creates and initializes a new ThemeImageCreator object
     */
    public ThemeImageCreator(boolean resampleDuringResize)
    {
        this.resampleDuringResize = resampleDuringResize;
        try
        {
            //Construct an image to hold the insight specific interface elements
            CoreUtilities.getIcon(THEME_ICON_IMAGE).getImage();
            insightLNFImage = CoreUtilities.getIcon(THEME_ICON_IMAGE).getImage();
            setInsightLNF(new ImagePlus("", insightLNFImage));
        }
        catch(Exception e)
        {
            CoreUtilities.logError("Exception occured: " + e);
        }
    }

    /**
     * Creates and initializes a new ThemeImageCreator object
     */
    public ThemeImageCreator()
    {
        this(true);
    }

    /**
     * adds a single bgImage for inclusion in the final composite image
     */
    private void addThemeImageLayer(ImagePlus im)
    {
        addThemeImageLayer(im, bkgdColor, defaultAlpha);
    }

    /**
     * adds a single bgImage for inclusion in the final composite image using a specified alpha
     */
    private void addThemeImageLayer(ImagePlus im, float alpha)
    {
        addThemeImageLayer(im, null, alpha);
    }

    /**
     * adds a single bgImage for inclusion in the final composite image using a specified backGroundColor
     */
    private void addThemeImageLayer(ImagePlus im, Color backGroundColor)
    {
        addThemeImageLayer(im, backGroundColor, defaultAlpha);
    }

    /**
     * adds a single bgImage for inclusion in the final composite image using a specified backGroundColor and alpha
     */
    private void addThemeImageLayer(ImagePlus im, Color backGroundColor, float alpha)
    {
        ThemeImageLayer layer = new ThemeImageLayer(im);
        // Without a background color the layer keeps its default monochrome colors and only takes
        // the alpha. With one, it gets a two-color map from that color to light grey.
        if(backGroundColor == null)
            layer.setAlpha(alpha);
        if(backGroundColor != null)
        {
            // colorFill alpha
            layer.setUseCustomColors(true);
            layer.setColor1(backGroundColor);
            layer.setColor2(new Color(210, 210, 210));
            layer.setAlpha(alpha);
        }
        // remove existing sorted layers and add them in as order+1
        SortedSet tmpThemeImageLayers = new TreeSet();
        ThemeImageLayer oldLayer = null;
        if(mThemeImageLayers == null)
            mThemeImageLayers = tmpThemeImageLayers;
        else
        {
            for (Iterator i = mThemeImageLayers.iterator(); i.hasNext();)
            {
                oldLayer = (ThemeImageLayer) i.next();
                // incrementOrder changes the existing layer in place and returns it, so the layers
                // held by mIM see the new orders too.
                tmpThemeImageLayers.add(oldLayer.incrementOrder());
            }

            mThemeImageLayers = tmpThemeImageLayers;
        }

        mThemeImageLayers.add(layer);

        // start a new image layer model
        if(mIM == null)
        {
            mIM = new ThemeImageLayerManager(layer);
        }

        mPerformUpdateAtNextPass = true;
    }

    /**
     * Creates the browser background images
     */
    private void makeBrowserBackground(ImagePlus bImg, Color blend)
    {
        // construct an image to blend with the background at the top of the page
        ImagePlus topLineImage = new ImagePlus("", CoreUtilities.getIcon(THEME_BROWSER_H_IMAGE).getImage());
        // The 2048 sizes are larger than the theme, so the crop runs past the image edge and is
        // filled with the blend color. The top strip is 135 px tall, and its line image goes in at
        // y = 120.
        ImageProcessor ip3d3 = ThemeImageUtilities.crop(bImg, 0, 0, 2048, 135, blend);

        ip3d3.insert(topLineImage.getProcessor(), 0, 120);

        // takes a blendcolor bg image and makes the browser background images from it
        try
        {
            // top bgImage
            ThemeImageUtilities.writeImage(ip3d3, getDestinationDir() + ThemeImageConstants.BROWSER_TOP);

            // menu bgImage
            ThemeImageUtilities.writeImage(ThemeImageUtilities.crop(bImg, 0, 135, 75, 2048, blend), getDestinationDir() + ThemeImageConstants.BROWSER_MENU);

            // left noscroll bgImage
            // construct an image to blend with the background at the left of the page
            ImagePlus vertLineImage = new ImagePlus("", CoreUtilities.getIcon(THEME_BROWSER_V_IMAGE).getImage());
            // The left strips start at y = 135 so that they join under the top strip.
            ImageProcessor ip3 = ThemeImageUtilities.crop(bImg, 281, 135, 241, 2048, blend);

            ip3.insert(vertLineImage.getProcessor(), 33, 0);
            ThemeImageUtilities.writeImage(ip3, getDestinationDir() + ThemeImageConstants.BROWSER_LEFT_NS);

            // left bgImage
            ImageProcessor ip4 = ThemeImageUtilities.crop(bImg, 300, 135, 245, 2048, blend);

            ip4.insert(vertLineImage.getProcessor(), 14, 0);
            ThemeImageUtilities.writeImage(ip4, getDestinationDir() + ThemeImageConstants.BROWSER_LEFT);

            // bottom bgImage
            ImageProcessor ip5 = ThemeImageUtilities.crop(bImg, 0, 800, 2048, 135, blend);

            ThemeImageUtilities.writeImage(ip5, getDestinationDir() + ThemeImageConstants.BROWSER_BOTTOM);
            ThemeImageUtilities.writeImage(ThemeImageUtilities.crop(bImg, 0, 800, 135, 2048, blend), getDestinationDir() + ThemeImageConstants.BROWSER_RIGHT);
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Creates a final composite bgImage with the given width and height
     */
    public boolean create(int finalImageWidth, int finalImageHeight)
    {
        return create(finalImageWidth, finalImageHeight, true);
    }
    public boolean create(int finalImageWidth, int finalImageHeight, boolean createBrowserBackgrounds)
    {
        return create(finalImageWidth, finalImageHeight, JVA_BACKGROUND, createBrowserBackgrounds);
    }

    /**
     * Builds a final composite bgImage with the given width and height
     */
    public boolean create(int finalImageWidth, int finalImageHeight, String destFileName, boolean createBrowserBackgrounds)
    {
        ImagePlus mainImagePlus = null;

        // The layered path runs when either gradient is set. Layers added by an earlier call stay
        // in the set, because nothing here clears mThemeImageLayers.
        if(getGradiantFill() != null || getGradiantBlend() != null) // Constuct theme image
        {
            if(getBgImage() != null)
            {
                // A true-color background is added without custom colors at 0.3 alpha. Otherwise
                // it is tinted with bkgdColor at 0.6.
                if(isBgImgTrueColor())
                    addThemeImageLayer(getBgImage(), .3f);
                else
                    addThemeImageLayer(getBgImage(), bkgdColor, .6f);
            }
            if(getGradiantFill() != null)
                addThemeImageLayer(getGradiantFill(), bkgdColor, 0.95f);
            if(getGradiantBlend() != null)
                addThemeImageLayer(getGradiantBlend(), bkgdColor, 0.95f);

            updateImage();

            mainImagePlus = getMIM().getIP();
        }
        else
        {
            mainImagePlus = getBgImage();
        }


        ThemeImageTransparentBlend tImg = new ThemeImageTransparentBlend(mainImagePlus.getImage(),insightLNFImage, finalImageWidth, finalImageHeight);
        BufferedImage bImg = tImg.bImg;

        // The blend color is sampled 10 px in from the bottom-right corner of the blended image.
        // It is then used for the border lines and the browser strips.
        int blendPixel = bImg.getRGB((bImg.getWidth() - 10), (bImg.getHeight() - 10));

        CoreUtilities.logInfo("Blend Pixel Value = " + blendPixel);

        blendColor = new Color(blendPixel);

        ImagePlus currentImage = new ImagePlus("BrowserBackground", bImg);

        if(cnString != null)
        {
            // used to debug for determining if the final image's original size is correct
            int x = 400;
            int y = 100;
            currentImage.setColor(Color.WHITE);
            currentImage.getProcessor().setFont(new Font("Arial", Font.BOLD, 20));
            currentImage.getProcessor().setAntialiasedText(true);
            currentImage.getProcessor().drawString(cnString, x, y);
        }

        ImageProcessor tmpIP = currentImage.getProcessor();

        //add borders to the image
        tmpIP.setColor(blendColor);
        // Border and divider lines are drawn onto the processor after any debug text, so they stay
        // on top of it. The grey divider lines sit at x = 314 and y = 120.
        tmpIP.drawLine(0, 0, 0, 803);
        tmpIP.drawLine(0, 0, 803, 0);
        tmpIP.setColor(new Color(134, 134, 134));
        tmpIP.drawLine(314, 0, 314, 308);
        tmpIP.drawLine(0, 120, 803, 120);

        if(createBrowserBackgrounds)
            makeBrowserBackground(currentImage, blendColor);

        // write out the final image

        if(bImg != null)
        {
            try
            {
                // The level is clamped to 0..100 and turned into a JPEG quality, e.g. 15 -> 1 -
                // 15/100 = 0.85.
                int cmpresLevel = THEME_COMPRESSION_LEVEL;

                if(cmpresLevel < 0)
                    cmpresLevel = 0;
                else if(cmpresLevel > 100)
                    cmpresLevel = 100;

                float quality = 1 - (float)cmpresLevel / 100.0f;

                CoreUtilities.logInfo("ThemeImageCreator(..): ip width = " + currentImage.getWidth() + ", height = " +  currentImage.getHeight());
               ThemeImageUtilities.writeImage(currentImage.getProcessor(), getDestinationDir() + destFileName, quality);

            }
            catch(IOException e)
            {
                e.printStackTrace();
                return false;
            }
        }

        // False when the main image write fails; browser image write failures are only printed.
        return true;
    }

    // methods to allow for setting the color and alpha of each background layer

    /**
     * Gets the bgImage for this instance
     */
    public ImagePlus getBgImage()
    {
        return bgImage;
    }

    public Color getBkgdColor()
    {
        return bkgdColor;
    }

    public String getCnString()
    {
        return cnString;
    }

    public ImagePlus getGradiantBlend()
    {
        return gradiantBlend;
    }

    public ImagePlus getGradiantFill()
    {
        return gradiantFill;
    }

    public ImagePlus getInsightLNF()
    {
        return insightLNF;
    }

    public ThemeImageLayerManager getMIM()
    {
        return mIM;
    }

    public SortedSet getMThemeImageLayers()
    {
        return mThemeImageLayers;
    }

    public Color getBlendColor()
    {
        return blendColor;
    }

    public String getDestinationDir()
    {
        return destinationDir;
    }

    public void setDestinationDir(String destinationDir)
    {
        // A separator is appended when missing, so names can be concatenated directly. A null
        // argument throws here.
        if(destinationDir.endsWith(File.separator) != true)
            destinationDir = destinationDir + File.separator;

        this.destinationDir = destinationDir;
    }

    public boolean isBgImgTrueColor()
    {
        return bgImgTrueColor;
    }

    /**
     * Sets the bgImage for this instance
     */
    public void setBgImage(String bgImage)
    {
        // The image is resized on load, then cropped to THEME_WIDTH x THEME_HEIGHT (803 x 590).
        ImagePlus tmpImp = ThemeImageUtilities.openImageResized(bgImage, resampleDuringResize);

        //crop to the final image size
        ImageProcessor tmpIP = ThemeImageUtilities.crop(tmpImp, 0, 0, THEME_WIDTH, THEME_HEIGHT);

        this.bgImage = new ImagePlus(null, tmpIP);
    }

    /**
     * Sets the bgImage for this instance
     */
    public void setBgImage(ImagePlus bgImage)
    {
        this.bgImage = bgImage;
    }

    /**
     * Sets whether the bgImage is true color
     */
    public void setBgImgTrueColor(boolean bgImgTrueColor)
    {
        this.bgImgTrueColor = bgImgTrueColor;
    }

    /**
     * Sets the bkgdColor for backdrop behind transparent gradiants and any white space in bgImage
     */
    public void setBkgdColor(Color bkgdColor)
    {
        this.bkgdColor = bkgdColor;
    }

    /**
     * Sets a string to place at the top of the completed image for debugging
     */
    public void setCnString(String cnString)
    {
        this.cnString = cnString;
    }

    /**
     * Sets a image to occupy the 120px top and 305px of the left of the complete image
     */
    public void setGradiantBlend(ImagePlus gradiantBlend)
    {
        this.gradiantBlend = gradiantBlend;
    }

    /**
     * Sets a image to occupy space not covered by the gradiantBlend
     */
    public void setGradiantFill(ImagePlus gradiantFill)
    {
        this.gradiantFill = gradiantFill;
    }

    /**
     * Sets the image holding interface specific information
     */
    public void setInsightLNF(ImagePlus insightLNF)
    {
        this.insightLNF = insightLNF;
    }

    public void setBlendColor(Color blendColor)
    {
        this.blendColor = blendColor;
    }

    /**
     * Sets the mIM for this instance
     */
    public void setMIM(ThemeImageLayerManager mIM)
    {
        this.mIM = mIM;
    }

    /**
     * Sets the mThemeImageLayers for this instance
     */
    public void setMThemeImageLayers(SortedSet mThemeImageLayers)
    {
        this.mThemeImageLayers = mThemeImageLayers;
    }


    /////////////////////////////////
    /////
    /////  Helper functions
    /////


    /**
     * updates the overlay with the supplied model
     */
    private void updateImage()
    {
        // Update the image
        if(mIM != null)
        {
            mIM.updateThemeImageLayers(mThemeImageLayers);
            mPerformUpdateAtNextPass = false;
        }
    }

    public static void main(String args[])
    {

        String bgImageName = "bkimg2.jpg";
        Color bkColor1 = new Color(100, 136, 206);
        String cnString = "Sample Gallery";

        // With no arguments a file dialog picks the background image. Any argument skips the
        // dialog, and the default name is used.
        if(args.length == 0)
        {
            JFrame frame = new JFrame();
            FileDialog finder = new FileDialog(frame, "Select an image..");

            finder.setMode(FileDialog.LOAD);
            finder.show();
            bgImageName = finder.getDirectory() + finder.getFile();
        }

        try
        {
            long startTime = System.currentTimeMillis();

            ThemeImageCreator dt = new ThemeImageCreator();

            dt.setDestinationDir("./output/");
            dt.setBgImage(bgImageName);
            dt.create(ThemeImageConstants.THEME_WIDTH, ThemeImageConstants.THEME_HEIGHT);

            int red = dt.getBlendColor().getRed();
            int green = dt.getBlendColor().getGreen();
            int blue = dt.getBlendColor().getBlue();

            long endTime = System.currentTimeMillis();
            long diffTime = endTime - startTime;

            CoreUtilities.logInfo("Processing Time:" + (double)diffTime / 1000);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        // Exits explicitly so the frame created for the dialog does not keep the JVM alive.
        System.exit(0);
    } // end main

}
