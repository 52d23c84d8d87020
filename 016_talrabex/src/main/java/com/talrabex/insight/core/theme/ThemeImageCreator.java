/*
 * Builds a themed background image and, optionally, a set of browser frame images, and writes them
 * as JPEG files into a destination directory. Callers set a background image, colours, optional
 * gradient images and a label through the setters, then call create. create stacks the background
 * and gradients as layers, lets the layer manager combine them, and draws the look-and-feel icon
 * over the result at the requested size. A colour sampled near the bottom-right corner of that
 * composite becomes blendColor, which is used for the border and as padding in the browser crops.
 * The layer set and the manager persist in the object between calls.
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
  //#################################################################################
  //############################# Constants and Globals ################################
  //#################################################################################

  protected static float defaultAlpha = 0.95f;
  /**
   * Set to true whenever a layer is added, and back to false once updateImage hands the layers to
   * the manager.
   */
  private boolean mPerformUpdateAtNextPass = false;

  //********************************************************************************
  //******************************* Theme Image Layers *******************************
  //********************************************************************************

  //ti:Background
  private ImagePlus bgImage  = null; // background image, e.g. institution photo image
  /**
   * When true, create blends the background layer at alpha 0.30 with no custom colours; otherwise
   * it uses bkgdColor and alpha 0.60.
   */
  private boolean bgImgTrueColor = false;
  /**
   * Passed as the custom colour of each layer that create adds; when null, those layers get only
   * an alpha value.
   */
  private Color bkgdColor = null;
  /**
   * When non-null, this is drawn in white at (400, 100) before the browser crops are cut, so it
   * also appears in those images.
   */
  private String	cnString = null;  // institute name (inserted into the main backgound layer)

  //ti:Gradient 2
  private ImagePlus gradiantBlend = null;

  //ti:Gradient 1
  private ImagePlus gradiantFill = null;

  //ti:Insight L & F
  private ImagePlus insightLNF = null;
  /**
   * The raw icon that create draws over the composite; it stays null if loading fails in the
   * constructor, where the error is only logged.
   */
  private Image insightLNFImage = null;

  /**
   * Created once, from the first layer ever added; after that, later layers reach it only through
   * updateImage.
   */
  private ThemeImageLayerManager mIM = null;
  /**
   * Raw sorted set of ThemeImageLayer objects, ordered by the layers' own comparison; it is
   * rebuilt every time a layer is added.
   */
  private SortedSet mThemeImageLayers = null;

  /**
   * Set by create from the sampled composite pixel; it is null until create has run or
   * setBlendColor is called.
   */
  private Color blendColor = null;
  /**
   * Joined directly to output file names, so it must end with a separator; the empty default
   * writes into the working directory.
   */
  private String destinationDir = "";

  /**
   * Forwarded to openImageResized when the background is loaded from a path.
   */
  private boolean resampleDuringResize = true;

  //#################################################################################
  //#################################################################################
  //#################################################################################




  //#################################################################################
  //############################# Constructors ######################################
  //#################################################################################

  //=================================================================================
  //=============================== ThemeImageCreator(boolean)
  //=================================================================================
  public ThemeImageCreator (boolean resampleDuringResize)
  {
    // Stored before the icon load so that setBgImage(String) can use it even if the icon fails to
    // load.
    this.resampleDuringResize = resampleDuringResize;
    try
    {
      //Insight Look & Feel Image
      CoreUtilities.getIcon("images/theme-insight-icon.gif").getImage();
      // The icon is kept raw, for the blend in create, and also wrapped as an ImagePlus through
      // setInsightLNF.
      insightLNFImage = CoreUtilities.getIcon("images/theme-insight-icon.gif").getImage();

      setInsightLNF(new ImagePlus("",  //image name
                                  insightLNFImage));  //image
    }
    catch(Exception e)
    {
      // A failure here is only logged, which leaves the creator usable but without an overlay
      // image.
      CoreUtilities.logError("Exception occured: " + e);
    }
  } // END ThemeImageCreator(boolean)


  //=================================================================================
  //=============================== ThemeImageCreator()
  //=================================================================================
  public ThemeImageCreator()
  {
    // Defaults to resampling enabled.
    this(true);
  } // END ThemeImageCreator()

  //=================================================================================
  //=============================== addThemeImageLayer(ImagePlus)
  //=================================================================================
  private void addThemeImageLayer(ImagePlus layerImage) {
    // Uses the current bkgdColor and the shared static defaultAlpha, so changing defaultAlpha
    // affects every instance.
    addThemeImageLayer(layerImage, bkgdColor, defaultAlpha);
  }

  //=================================================================================
  //=============================== addThemeImageLayer(ImagePlus, float)
  //=================================================================================
  private void addThemeImageLayer(ImagePlus layerImage, float alpha) {
    // A null colour means the layer gets alpha only, and its custom colours are left unset.
    addThemeImageLayer(layerImage, null, alpha);
  }

  //=================================================================================
  //=============================== addThemeImageLayer(ImagePlus,Color)
  //=================================================================================
  private void addThemeImageLayer(ImagePlus layerImage, Color bkgdColor) {
    addThemeImageLayer(layerImage, bkgdColor, defaultAlpha);
  }

  //=================================================================================
  //=============================== addThemeImageLayer(ImagePlus, Color, float)
  //=================================================================================
  private void addThemeImageLayer(ImagePlus layerImage, Color bkgdColor, float alpha)
  {
    // Wraps the image as a layer and applies either alpha alone or alpha plus a two-colour scheme:
    // bkgdColor as colour 1 and a fixed light grey (210, 210, 210) as colour 2.
    ThemeImageLayer layer = new ThemeImageLayer(layerImage);

    if (bkgdColor == null) {
      layer.setAlpha(alpha);
    }

    if (bkgdColor != null) {
      layer.setUseCustomColors(true);
      layer.setColor1(bkgdColor);
      layer.setColor2(new Color (210,210,210)); /// change that to a default color
      layer.setAlpha(alpha);
    }

    //Resort
    TreeSet tmp = new TreeSet();
    Iterator it = null;

    // The first layer starts a fresh set; each later addition rebuilds the set from the existing
    // layers before inserting the new one.
    if (mThemeImageLayers == null) {
      mThemeImageLayers = tmp;
    } else {
      it = mThemeImageLayers.iterator();

      while (it.hasNext()) {
        // Each existing layer is replaced by the value incrementOrder returns, and the new TreeSet
        // sorts them again, so where the new layer lands depends on the layers' ordering after
        // this shift.
        tmp.add( ((ThemeImageLayer) it.next()).incrementOrder());
      }

      mThemeImageLayers = tmp;
    }

    // If the new layer compares equal to one already in the set, TreeSet keeps the existing one
    // and this add has no effect.
    mThemeImageLayers.add(layer);

    //Reset ImageLayer Manager
    if (mIM == null) {
      // Only the very first layer seeds the manager; nothing here replaces the manager when later
      // layers arrive.
      mIM = new ThemeImageLayerManager(layer);
    }

    mPerformUpdateAtNextPass = true;
  }


  //=================================================================================
  //=============================== makeBrowserBackground(ImagePlus, Color)
  //=================================================================================
  // Create all the background images for the browser
  private void makeBrowserBackground(ImagePlus ip, Color bgcolor)
  {
    // The horizontal strip icon is inserted at y 120 of the top banner, the same row as the
    // horizontal divider that create draws.
    ImagePlus ip2 = new ImagePlus("", CoreUtilities.getIcon("images/theme-browser-horz.gif").getImage());
    // Each crop is padded to its full size with bgcolor, so with an 803 x 590 source the 2048 x
    // 135 banner holds image data up to x 802 and flat bgcolor from x 803 onward.
    ImageProcessor ip3 = ThemeImageUtilities.crop(ip, 0, 0, 2048, 135, bgcolor);
    ip3.insert(ip2.getProcessor(), 0, 120);

    try {
      ThemeImageUtilities.writeImage(ip3, getDestinationDir() + "gwtop_bg.jpg");
      // Left menu strip, 75 pixels wide from y 135 down, padded with bgcolor wherever the source
      // ends.
      ThemeImageUtilities.writeImage(ThemeImageUtilities.crop(ip, 0, 135, 75, 2048, bgcolor), getDestinationDir() + "menu_bg.jpg");

      ImagePlus ip4 = new ImagePlus("", CoreUtilities.getIcon("images/theme-browser-vert.gif").getImage());

      // Two variants of the group panel are cut at x offsets 281 and 300, with the vertical strip
      // icon inserted at x 33 and x 14 respectively.
      ip3 = ThemeImageUtilities.crop(ip, 281, 135, 241, 2048, bgcolor);
      ip3.insert(ip4.getProcessor(), 33, 0);
      ThemeImageUtilities.writeImage(ip3, getDestinationDir() + "groupleft_bg_ns.jpg");

      ip3 = ThemeImageUtilities.crop(ip, 300, 135, 245, 2048, bgcolor);
      ip3.insert(ip4.getProcessor(), 14, 0);
      ThemeImageUtilities.writeImage(ip3, getDestinationDir() + "groupleft_bg.jpg");

      ThemeImageUtilities.writeImage(ThemeImageUtilities.crop(ip, 0, 800, 2048, 135, bgcolor), getDestinationDir() + "gwbottom_bg.jpg");
      ThemeImageUtilities.writeImage(ThemeImageUtilities.crop(ip, 0, 800, 135, 2048, bgcolor), getDestinationDir() + "groupright_bg.jpg");

    } catch(IOException e) {e.printStackTrace();}
  }


    //=================================================================================
  //=============================== create(int, int)
  //=================================================================================
  public boolean create(int bImgWidth, int bImgHeight)
  {
    boolean status = create(bImgWidth, bImgHeight, true);

    return status;
  }


  //=================================================================================
  //=============================== create(int, int, boolean)
  //=================================================================================
  public boolean create(int bImgWidth, int bImgHeight, boolean createBrowserImages)
  {
    // The main background defaults to the file name insightbackground.jpg.
    return create(bImgWidth, bImgHeight, "insightbackground.jpg", createBrowserImages);
  } // END create(int, int, boolean)


  //=================================================================================
  //=============================== create(int, int, String, boolean)
  //=================================================================================
  public boolean create(int bImgWidth, int bImgHeight, String backgroundImageName, boolean createBrowserImages)
  {
    // Builds the result in order: choose or layer the base image, overlay the icon at the
    // requested size, sample blendColor, draw text, borders and dividers, and finally write the
    // files.
    ImagePlus ip; // Combined image

    //No gradients specified
    if (getGradiantFill() == null && getGradiantBlend() == null) {
      // With neither gradient set, the background image is used as is, so on this path a
      // background must already have been set.
      ip = getBgImage(); // Use the raw image
    } else {

      //Add a layer for the background image
      if (getBgImage() != null)
      {
      	//If true color image then use less alpha
        if (isBgImgTrueColor())
        {
          // Layers are added in the order background, fill, blend; each addition reorders the
          // existing layers before inserting the new one.
          addThemeImageLayer(getBgImage(), 0.30f);
        }
        else
        {
        	//default bg image insertion
          addThemeImageLayer(getBgImage(), bkgdColor, 0.60f);
        }
      }

      //gradient fill
      if (getGradiantFill() != null) {
        // Gradients always get bkgdColor as their custom colour and alpha 0.95.
        addThemeImageLayer(getGradiantFill(), bkgdColor, ( isBgImgTrueColor() ? 0.95f :  0.95f));
      }

      //gradiant blend
      if (getGradiantBlend() != null) {
        addThemeImageLayer(getGradiantBlend(), bkgdColor, (isBgImgTrueColor() ? 0.95f :  0.95f));
      }

      // Hands the accumulated layers to the manager, which produces the combined image read on the
      // next line; layers added by earlier create calls are still in the set.
      updateImage();
      ip = getMIM().getIP();
    }

		//Blend with insight L&F
		ThemeImageTransparentBlend ti = new ThemeImageTransparentBlend(ip.getImage(), insightLNFImage, bImgWidth, bImgHeight);

		//Write background image
    BufferedImage bi = ti.bImg;

    // Samples the pixel 10 in from the bottom-right corner, e.g. (793, 580) for an 803 x 590
    // output; getRGB returns packed ARGB, and new Color(int) keeps only the RGB part.
    int blendPixel = bi.getRGB((bi.getWidth()-10), (bi.getHeight()-10));
    CoreUtilities.logInfo("Blend Pixel Value = " + blendPixel);
    blendColor = new Color(blendPixel);

    // Recreate ImagePlus
    ip = new ImagePlus("BrowserBackground", bi);

    if (cnString != null) {    	
      ip.setColor(Color.WHITE);
      ip.getProcessor().setFont(new Font("Arial", Font.BOLD, 20));
      ip.getProcessor().setAntialiasedText(true); // makes text more pretty
      ip.getProcessor().drawString(cnString, 400, 100);
    }

    // Create border for browser
    ip.getProcessor().setColor(blendColor);
    // Both borders have a fixed length of 803 from the origin, independent of bImgWidth and
    // bImgHeight.
    ip.getProcessor().drawLine(0, 0, 0, 803); // Side border
    ip.getProcessor().drawLine(0, 0, 803, 0); // Upper border

    //Inter Border Dividers
    ip.getProcessor().setColor(new Color(134, 134, 134));
    // Divider positions are fixed pixel coordinates and are not scaled to the requested size.
    ip.getProcessor().drawLine(314, 0, 314, 308); // left / right vertical dividier

    // Drawn at y 120, the same row where makeBrowserBackground inserts its horizontal strip.
    ip.getProcessor().drawLine(0, 120, 803, 120);  // Horizontal divider

    if (createBrowserImages)
    {
      // Runs before the main image is written and after the text and lines are drawn, so the
      // label, borders and dividers appear in the browser crops.
      makeBrowserBackground(ip, blendColor);
    }

    //write the main background image
    if (bi != null) {

      try
  		{
    		// The fixed level 15 passes the clamp unchanged and gives quality 1.0 - 15 / 100 =
    		// 0.85, the same as the two-argument writeImage.
    		int compressionLevel = 15;// default compression level
  			if (compressionLevel < 0) {
  				compressionLevel = 0;
  			} else if (compressionLevel > 100) {
  				compressionLevel = 100;
  			}
  			float qualityLevel = 1.0f - ((float)compressionLevel / 100.0f );
  		  CoreUtilities.logInfo("ThemeImageCreator(..): ip width = " + ip.getWidth() + ", height = " + ip.getHeight());
        // The main image is written to destinationDir followed by the given file name.
        ThemeImageUtilities.writeImage(ip.getProcessor(), getDestinationDir() + backgroundImageName, qualityLevel);
  		}
  		catch(IOException e) {e.printStackTrace(); return false;}
    }

    // Returns false when the main background write fails; browser image write errors are only printed.
    return true;
  }

  //#################################################################################
  //#################################################################################
  //#################################################################################




  //#################################################################################
  //############################# Getters and Setters ###############################
  //#################################################################################


  //=============================== getBgImage()                   ------------------
  //=================================================================================
  public ImagePlus getBgImage() {
    return bgImage;
  }


  //=============================== getBkgdColor()                   ------------------
  //=================================================================================
  public Color getBkgdColor() {
    return bkgdColor;
  }


  //=============================== getCnString()                   ------------------
  //=================================================================================
  public String getCnString() {
    return cnString;
  }


  //=============================== getGradiantBlend()                   ------------------
  //=================================================================================
  public ImagePlus getGradiantBlend() {
    return gradiantBlend;
  } // END  getGradiantBlend()


  //=============================== getGradiantFill()                   ------------------
  //=================================================================================
  public ImagePlus getGradiantFill() {
    return gradiantFill;
  } // END  getGradiantFill()


  //=============================== getInsightLNF()                   ------------------
  //=================================================================================
  public ImagePlus getInsightLNF() {
    return insightLNF;
  } // END  getInsightLNF()


  //=============================== getMIM()                   ------------------
  //=================================================================================
   public ThemeImageLayerManager getMIM() {
    // May be null until create has added at least one layer or a manager has been set through
    // setMIM.
    return mIM;
 }


  //=============================== getMThemeImageLayers()                   ------------------
  //=================================================================================
  public SortedSet getMThemeImageLayers() {
    // Returns the field itself, so changes made by the caller affect later layer additions.
    return mThemeImageLayers;
  }


  //=============================== getBlendColor                   ------------------
  //=================================================================================
  public Color getBlendColor() {
    return blendColor;
  }


  //=============================== getDestinationDir()                   ------------------
  //=================================================================================
  public String getDestinationDir()
  {
    return destinationDir;
  }


  //=============================== setDestinationDir()                   ------------------
  //=================================================================================
  public void setDestinationDir(String destinationDir)
  {
    // A null argument throws NullPointerException here; e.g. with "/" as the separator, "./output"
    // becomes "./output/" and "./output/" is kept as is.
    if (!destinationDir.endsWith(File.separator))
    {
      destinationDir = (destinationDir + File.separator);
    }

    this.destinationDir = destinationDir;
  }  // END setDestinationDir


  //=============================== isBgImgTrueColor()                   ------------------
  //=================================================================================
  public boolean isBgImgTrueColor() {
    return bgImgTrueColor;
  }


  //=============================== setBgImage()                   ------------------
  //=================================================================================
  public void setBgImage(String bgImage) {
    // Creating image and croping images
    ImagePlus bgImg = ThemeImageUtilities.openImageResized(bgImage, resampleDuringResize);
    // The image is resized to width 803 (height at least 590), then only its top-left 803 x 590
    // region, the default output size, is kept.
    ImageProcessor bgIp = ThemeImageUtilities.crop(bgImg,  0, 0, 803, 590);
    this.bgImage = new ImagePlus(null, bgIp);
  }


  //=============================== setBgImage()                   ------------------
  // Can also be used to specify an ImagePlus
  //=================================================================================
  public void setBgImage(ImagePlus bgImage) {
    // Stored as given, without the resize and crop that the path overload applies.
    this.bgImage = bgImage;
  }


  //=============================== setBgImgTrueColor()                   ------------------
  //=================================================================================
  public void setBgImgTrueColor(boolean bgImgTrueColor) {
    this.bgImgTrueColor = bgImgTrueColor;
  }


   //=============================== setBkgdColor()                   ------------------
  //=================================================================================
  public void setBkgdColor(Color bkgdColor) {
    this.bkgdColor = bkgdColor;
  }


  //=============================== setCnString()                   ------------------
  //=================================================================================
  public void setCnString(String cnString) {
    this.cnString = cnString;
  }


   //=============================== setGradiantBlend()                   ------------------
  //=================================================================================
  public void setGradiantBlend(ImagePlus gradiantBlend) {
    this.gradiantBlend = gradiantBlend;
  }


  //=============================== setGradiantFill()                   ------------------
  //=================================================================================
  public void setGradiantFill(ImagePlus gradiantFill) {
    this.gradiantFill = gradiantFill;
  }

  //=============================== setInsightLNF() ------------------
  //=================================================================================
  public void setInsightLNF(ImagePlus insightIcon) {
      insightLNF = insightIcon;
  }

  //=============================== setBlendColor(Color) ------------------
  //=================================================================================
  public void setBlendColor(Color blendColor) {
    this.blendColor = blendColor;
  }


  //=============================== setMIM(ThemeImageLayerManager)                   ------------------
  //=================================================================================
   public void setMIM(ThemeImageLayerManager mim) {
    // Replaces the manager used by updateImage and create; while this is non-null,
    // addThemeImageLayer does not create a new one.
    mIM = mim;
  }


  //=============================== setMThemeImageLayers(SortedSet)                   ------------------
  //=================================================================================
  public void setMThemeImageLayers(SortedSet ThemeImageLayers) {
    // Later layer additions rebuild from this set, and updateImage passes it to the manager.
    mThemeImageLayers = ThemeImageLayers;
  }

  //#################################################################################
  //#################################################################################
  //#################################################################################


  //#################################################################################
  //######################### Utility/Misc Methods ##################################
  //#################################################################################

  //=============================== updateImage()                   ------------------
  //=================================================================================
  private void updateImage()
  {
    // Without a manager nothing is combined, and the pending-update flag stays set.
    if (mIM != null)
    {
      mIM.updateThemeImageLayers(mThemeImageLayers);
      mPerformUpdateAtNextPass = false;
    }
  } // END updateImage()


  //=============================== main(String[])                   ------------------
  //=================================================================================
  public static void main(String[] args)
  {
    String selectedImage = "bkimg2.jpg";
    Color walkerColor = new Color (100,136,206);
    String definedName = "Northfield Collection";

     // With any argument present, the dialog is skipped and the built-in file name is used; the
     // argument values themselves are not read.
     if (args.length == 0)
     {
       JFrame parent = new JFrame();
       FileDialog fileDialog = new FileDialog(parent, "Select an image..");
       fileDialog.setMode(FileDialog.LOAD);
       fileDialog.show();

       // Directory and file name are joined directly; if the dialog is cancelled, both are null
       // and the result is the string "nullnull".
       selectedImage = fileDialog.getDirectory() + fileDialog.getFile();
    }

    try {
			long x = System.currentTimeMillis();


			ThemeImageCreator ibc = new ThemeImageCreator();
			// Output goes to ./output/, relative to the working directory.
			ibc.setDestinationDir("./output/");
			ibc.setBgImage(selectedImage);
			// Uses the default output name and also writes the browser images.
			ibc.create(803,590);


			ibc.getBlendColor().getRed();
      ibc.getBlendColor().getGreen();
      ibc.getBlendColor().getBlue();

			long y = System.currentTimeMillis();
			// Elapsed milliseconds divided by 1000.0, so 2500 ms is logged as 2.5.
			CoreUtilities.logInfo("Processing Time:" + ((y-x)/1000.0));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		} // END try-catch

		// Exits the JVM whether or not processing succeeded.
		System.exit(0);
  }

}
