/*
 * Builds a themed background JPEG and a set of browser-slice JPEGs from a background image,
 * optional gradient images and a fixed icon. When a gradient fill or blend is set, create stacks
 * the background and the gradients as ThemeImageLayer entries in mThemeImageLayers and lets the
 * ThemeImageLayerManager held in mIM render them; otherwise the background image is used
 * unchanged. The result is composited with the icon by ThemeImageTransparentBlend, a blend colour
 * is sampled near its lower-right corner, and lines and optional text are drawn. The image is then
 * cut into strips and written under destinationDir. The setters are read by create, so they must
 * be called before it.
 */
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

public class ThemeImageCreator implements ThemeImageConstants
{
    /**
     * Alpha used by the overloads of addThemeImageLayer that take no alpha; create passes its own
     * alphas instead.
     */
    protected static float defaultAlpha = 0.95f;

    private boolean mPerformUpdateAtNextPass = false;

    private ImagePlus bgImage = null;
    private boolean bgImgTrueColor = false;
    private Color bkgdColor = null;
    private String cnString = null;
    private ImagePlus gradiantBlend = null;
    private ImagePlus gradiantFill = null;
    private ImagePlus insightLNF = null;
    private Image insightLNFImage = null;
    /**
     * Built from the first layer ever added and kept after that; updateImage hands it the whole
     * layer set on each pass.
     */
    private ThemeImageLayerManager mIM = null;
    private SortedSet mThemeImageLayers = null;

    private Color blendColor = null;
    private String destinationDir = "";
    private boolean resampleDuringResize = true;

    /**
     * Loads the icon that create composites over every background; a load failure is only logged,
     * which leaves insightLNFImage null for create.
     */
    public ThemeImageCreator(boolean resampleDuringResize)
    {
        this.resampleDuringResize = resampleDuringResize;

        try
        {
            CoreUtilities.getIcon("images/theme-insight-icon.gif").getImage();
            insightLNFImage = CoreUtilities.getIcon("images/theme-insight-icon.gif").getImage();
            setInsightLNF(new ImagePlus("", insightLNFImage));
        }
        catch(Exception e)
        {
            CoreUtilities.logError("Exception occured: " + e);
        }
    }

    public ThemeImageCreator()
    {
        this(true);
    }

    private void addThemeImageLayer(ImagePlus image)
    {
        addThemeImageLayer(image, bkgdColor, defaultAlpha);
    }

    private void addThemeImageLayer(ImagePlus image, float alpha)
    {
        addThemeImageLayer(image, null, alpha);
    }

    private void addThemeImageLayer(ImagePlus image, Color bkgdColor)
    {
        addThemeImageLayer(image, bkgdColor, defaultAlpha);
    }

    /**
     * With no colour the layer only gets the alpha; with a colour it also uses custom colours,
     * blending from that colour to a fixed light grey (210, 210, 210).
     */
    private void addThemeImageLayer(ImagePlus image, Color bkgdColor, float alpha)
    {
        ThemeImageLayer layer = new ThemeImageLayer(image);

        if(bkgdColor == null)
        {
            layer.setAlpha(alpha);
        }

        if(bkgdColor != null)
        {
            layer.setUseCustomColors(true);
            layer.setColor1(bkgdColor);
            layer.setColor2(new Color(210, 210, 210));
            layer.setAlpha(alpha);
        }

        // The set is rebuilt from the result of incrementOrder() on each existing layer, so the
        // order of the set depends on how ThemeImageLayer compares after that call. Layers only
        // accumulate here, so calling create twice adds the same images again unless
        // setMThemeImageLayers replaces the set.
        TreeSet tmp = new java.util.TreeSet();
        Iterator it = null;

        if(mThemeImageLayers == null)
        {
            mThemeImageLayers = tmp;
        }
        else
        {
            it = mThemeImageLayers.iterator();
            while(it.hasNext())
            {
                tmp.add((((ThemeImageLayer) it.next()).incrementOrder()));
            }
            mThemeImageLayers = tmp;
        }
        mThemeImageLayers.add(layer);

        // Only the first layer ever added seeds the manager; later layers reach it through
        // updateImage.
        if(mIM == null)
        {
            mIM = new ThemeImageLayerManager(layer);
        }

        mPerformUpdateAtNextPass = true;
    }

    /**
     * Cuts fixed regions from the composed image and writes one JPEG per region. crop pads with
     * bgcolor, so any part of a region that lies outside the source keeps that colour. For
     * example, the 2048-wide top strip taken from an 803-wide image is bgcolor from x = 803
     * onward.
     */
    private void makeBrowserBackground(ImagePlus ip, Color bgcolor)
    {
        ImagePlus hip = new ImagePlus("", CoreUtilities.getIcon("images/theme-browser-horz.gif").getImage());
        ImagePlus vip;
        ImageProcessor imp2;

        imp2 = ThemeImageUtilities.crop(ip, 0, 0, 2048, 135, bgcolor);
        // The horizontal strip goes at y = 120, the same row as the grey separator that create
        // draws.
        imp2.insert(hip.getProcessor(), 0, 120);

        // An IOException is only printed, and the files after the failing one are not written.
        try
        {
            ThemeImageUtilities.writeImage(imp2, getDestinationDir() + "gwtop_bg.jpg");

            ThemeImageUtilities.writeImage(ThemeImageUtilities.crop(ip, 0, 135, 75, 2048, bgcolor), getDestinationDir() + "menu_bg.jpg");

            vip = new ImagePlus("", CoreUtilities.getIcon("images/theme-browser-vert.gif").getImage());

            /*Group left (ns)*/
            imp2 = ThemeImageUtilities.crop(ip, 281, 135, 241, 2048, bgcolor);
            // 281 + 33 = 314, so the vertical strip lands on the same source column as the
            // separator line that create draws at x = 314.
            imp2.insert(vip.getProcessor(), 33, 0);
            ThemeImageUtilities.writeImage(imp2, getDestinationDir() + "groupleft_bg_ns.jpg");

            /*Group left*/
            imp2 = ThemeImageUtilities.crop(ip, 300, 135, 245, 2048, bgcolor);
            // 300 + 14 = 314 again, with the crop starting 19 pixels further right than the one
            // above.
            imp2.insert(vip.getProcessor(), 14, 0);
            ThemeImageUtilities.writeImage(imp2, getDestinationDir() + "groupleft_bg.jpg");

            ThemeImageUtilities.writeImage(ThemeImageUtilities.crop(ip, 0, 800, 2048, 135, bgcolor), getDestinationDir() + "gwbottom_bg.jpg");

            ThemeImageUtilities.writeImage(ThemeImageUtilities.crop(ip, 0, 800, 135, 2048, bgcolor), getDestinationDir() + "groupright_bg.jpg");
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
    }

    public boolean create(int bImgWidth, int bImgHeight)
    {
        boolean status = create(bImgWidth, bImgHeight, true);
        return status;
    }

    public boolean create(int bImgWidth, int bImgHeight, boolean createBrowserImages)
    {
        return create(bImgWidth, bImgHeight, "insightbackground.jpg", createBrowserImages);
    }

    /**
     * The layered path runs only when a gradient is set; otherwise the background image must
     * already be set, because its image is read directly.
     */
    public boolean create(int bImgWidth, int bImgHeight, String backgroundImageName, boolean createBrowserImages)
    {
        ImagePlus ip;

        if(getGradiantFill() != null || getGradiantBlend() != null)
        {
            if(getBgImage() != null)
            {
                // A true-colour background is added at alpha 0.3 with no custom colours. Otherwise
                // it is tinted with bkgdColor at 0.6, and with a null bkgdColor it only takes the
                // alpha.
                if(isBgImgTrueColor() == true)
                {
                    addThemeImageLayer(getBgImage(), 0.3f);
                }
                else
                {
                    addThemeImageLayer(getBgImage(), bkgdColor, 0.6f);
                }
            }

            if(getGradiantFill() != null)
            {
                addThemeImageLayer(getGradiantFill(), bkgdColor, 0.95f);
            }
            if(getGradiantBlend() != null)
            {
                addThemeImageLayer(getGradiantBlend(), bkgdColor, 0.95f);
            }

            // Pushes the layer set to mIM before its rendered image is read.
            updateImage();
            ip = getMIM().getIP();
        }
        else
        {
            ip = getBgImage();
        }

        // Composites the icon over the image into a new bImgWidth by bImgHeight canvas.
        ThemeImageTransparentBlend ti = new ThemeImageTransparentBlend(ip.getImage(), insightLNFImage, bImgWidth, bImgHeight);
        BufferedImage bi = ti.bImg;

        // For an 803 by 590 canvas this samples pixel (793, 580). new Color(int) keeps only the
        // RGB bits of the packed value.
        int blendPixel = bi.getRGB((int)bi.getWidth() - 10, (int)bi.getHeight() - 10);

        CoreUtilities.logInfo("Blend Pixel Value = " + blendPixel);
        blendColor = new Color(blendPixel);

        ip = new ImagePlus("BrowserBackground", bi);

        if(cnString != null)
        {
            ip.setColor(Color.WHITE);
            ip.getProcessor().setFont(new java.awt.Font("Arial", java.awt.Font.BOLD, 20));
            ip.getProcessor().setAntialiasedText(true);
            // The text is drawn at (400, 100), above the horizontal separator at y = 120.
            ip.getProcessor().drawString(cnString, 400, 100);
        }
        /*draw left line */
        ip.getProcessor().setColor(blendColor);
        // Both border lines run to 803, which matches the 803 by 590 canvas used by main.
        ip.getProcessor().drawLine(0, 0, 0, 803);
        /*draw top line */
        ip.getProcessor().drawLine(0, 0, 803, 0);
        
        /* draw vertical separator line */
        ip.getProcessor().setColor(new Color(134, 134, 134));
        ip.getProcessor().drawLine(314, 0, 314, 308);

        /* draw horizontal separator line */
        ip.getProcessor().drawLine(0, 120, 803, 120);
        
        // The slices are cut after the lines and text are drawn, so they include them.
        if(createBrowserImages == true)
        {
            makeBrowserBackground(ip, blendColor);
        }

        if(bi != null)
        {
            try
            {
                // The level is fixed at 15, so the quality is 1 - 15/100 = 0.85.
                int compressionLevel = 15;
                if(compressionLevel < 0)
                {
                    compressionLevel = 0;
                }
                else if(compressionLevel > 100)
                {
                    compressionLevel = 100;
                }

                float qualityLevel = 1 - ((float)compressionLevel / 100);
                CoreUtilities.logInfo("ThemeImageCreator(..): ip width = " + ip.getWidth() + ", height = " + ip.getHeight()); 
                ThemeImageUtilities.writeImage(ip.getProcessor(), getDestinationDir() + backgroundImageName, qualityLevel);
            }
            catch(IOException e)
            {
                e.printStackTrace();
            }
        }

        // Returns true whenever it returns normally; write failures are only printed.
        return(true);
    }

    public ImagePlus getBgImage()
    {
        return(bgImage);
    }

    public Color getBkgdColor()
    {
        return(bkgdColor);
    }

    public String getCnString()
    {
        return(cnString);
    }

    public ImagePlus getGradiantBlend()
    {
        return(gradiantBlend);
    }

    public ImagePlus getGradiantFill()
    {
        return(gradiantFill);
    }

    public ImagePlus getInsightLNF()
    {
        return(insightLNF);
    }

    public ThemeImageLayerManager getMIM()
    {
        return(mIM);
    }

    public SortedSet getMThemeImageLayers()
    {
        return(mThemeImageLayers);
    }

    public Color getBlendColor()
    {
        return(blendColor);
    }

    public String getDestinationDir()
    {
        return(destinationDir);
    }

    /**
     * Appends the platform separator when it is missing, so file names can be joined directly; for
     * example "out" becomes "out/" where the separator is "/". A null argument throws. The initial
     * "" writes into the working directory.
     */
    public void setDestinationDir(String destinationDir)
    {
        if(destinationDir.endsWith(File.separator) == false)
        {
            destinationDir = destinationDir + File.separator;
        }

        this.destinationDir = destinationDir;
    }

    public boolean isBgImgTrueColor()
    {
        return(this.bgImgTrueColor);
    }

    /**
     * Scales the image to 803 pixels wide (and at least 590 high), then keeps the top-left 803 by
     * 590 region.
     */
    public void setBgImage(String selectedImage)
    {
        ImagePlus bgImg = ThemeImageUtilities.openImageResized(selectedImage, resampleDuringResize);

        ImageProcessor bgIp = ThemeImageUtilities.crop(bgImg, 0, 0, 803, 590);

        bgImage = new ImagePlus(null, bgIp);
    }

    public void setBgImage(ImagePlus bgImage)
    {
        this.bgImage = bgImage;
    }

    public void setBgImgTrueColor(boolean bgimgtruecolor)
    {
        bgImgTrueColor = bgimgtruecolor;
    }

    public void setBkgdColor(Color bkgdColor)
    {
        this.bkgdColor = bkgdColor;
    }

    public void setCnString(String cnString)
    {
        this.cnString = cnString;
    }

    public void setGradiantBlend(ImagePlus gradiantBlend)
    {
        this.gradiantBlend = gradiantBlend;
    }

    public void setGradiantFill(ImagePlus gradiantFill)
    {
        this.gradiantFill = gradiantFill;
    }

    public void setInsightLNF(ImagePlus insightIcon)
    {
        insightLNF = insightIcon;
    }

    public void setBlendColor(Color blendColor)
    {
        this.blendColor = blendColor;
    }

    public void setMIM(ThemeImageLayerManager mim)
    {
        mIM = mim;
    }

    public void setMThemeImageLayers(SortedSet ThemeImageLayers)
    {
        mThemeImageLayers = ThemeImageLayers;
    }

    /**
     * Does nothing until a layer has created mIM.
     */
    private void updateImage()
    {
        if(mIM != null)
        {
            mIM.updateThemeImageLayers(mThemeImageLayers);
            mPerformUpdateAtNextPass = false;
        }
    }

    /**
     * With no arguments the user picks a file; with any arguments the fixed name is used. The
     * result is written under ./output/.
     */
    public static void main(String args[])
    {
        String selectedImage = "bkimg2.jpg";
        Color bColor = new Color(100, 136, 206);
        String definedName = "Northfield Collection";

        if(args.length == 0)
        {
            JFrame parent = new JFrame();

            FileDialog fileDialog = new FileDialog(parent, "Select an image..");
            fileDialog.setMode(FileDialog.LOAD);
            fileDialog.show();
            selectedImage = fileDialog.getDirectory() + fileDialog.getFile();
        }
        try
        {
            long x = System.currentTimeMillis();

            ThemeImageCreator ibc = new ThemeImageCreator();

            ibc.setDestinationDir("./output/");

            ibc.setBgImage(selectedImage);

            ibc.create(803, 590);


            int r = ibc.getBlendColor().getRed();
            int g = ibc.getBlendColor().getGreen();
            int b = ibc.getBlendColor().getBlue();
            long y = System.currentTimeMillis();
            CoreUtilities.logInfo("Processing Time:" + ((double)(y - x) / 1000.0));
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        // Exits explicitly because the frame and dialog start AWT threads that would otherwise
        // keep the JVM running.
        System.exit(0);
    }
}
