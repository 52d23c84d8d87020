package com.talrabex.insight.core.util;

import com.talrabex.insight.core.iface.CoreConsts;
import com.talrabex.insight.core.iface.Theme;
import com.talrabex.insight.core.insightwizard.gui.util.ColorPicker;
import com.talrabex.insight.core.theme.ThemeImageCreator;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.ImageIcon;

/**
 * DefaultTheme
 *
 */
public class DefaultTheme implements java.io.Serializable, Theme, CoreConsts
{
  public static final String CMM_THEME_SUFFIX = ".thm";

  public static final int PREVIEW_WIDTH = 803;

  public static final int PREVIEW_HEIGHT = 590;

  public static final transient String THEME_DIR = "Theme-Templates";

  public static final transient Hashtable themeTable = new Hashtable();

  public static boolean resampleDuringResize = true;

  static final long serialVersionUID = 4982336553720503637L;

  protected String name;

  protected String description;

  protected String bgSource;

  public static void setResampleDuringResize(boolean value) {
    resampleDuringResize = value;
  }

  /** Calculate a CRC for the theme  ImageIcon. */
  public static long calculateThemeCRC(ImageIcon imageIcon)
  {
    int width = imageIcon.getIconWidth();
    int height = imageIcon.getIconHeight();
    Image img = imageIcon.getImage();
    // TYPE_3BYTE_BGR guarantees the raster is backed by a DataBufferByte, so the cast below holds.
    // Example: a 10x4 icon gives a 120-byte buffer to checksum.
    BufferedImage bImg = new BufferedImage(width, height,BufferedImage.TYPE_3BYTE_BGR);
    Graphics g = bImg.getGraphics();
    // Drawing into a fresh buffer makes the CRC depend only on the pixels, not on how the source
    // image is stored.
    g.drawImage(img, 0,0,null);
    byte[] buffer = ((DataBufferByte)bImg.getRaster().getDataBuffer()).getData();
    CRC32 checksum = new CRC32();
    checksum.update(buffer);
    return checksum.getValue();
  }

  /**
   * Gets an array of strings which define the names of the
   * locally stored themes, by looking in the theme directory.
   */
  public static String[] getAvailableThemes(String themeDirName)
  {
    List themeList = new ArrayList();
    File themeDir = new File(themeDirName);

    // A missing directory is created and reported as empty without listing it, so the first call
    // on a new install returns no themes.
    if (!themeDir.exists()) {
      themeDir.mkdirs();
      return CoreConsts.EMPTY_STRING_ARRAY;
    }
    String[] themes =
        themeDir.list(new FilenameFilter() {
      public boolean accept(File dir, String file) {
        File f = new File(dir, file);
        return f.getName().endsWith(CMM_THEME_SUFFIX);
      }
    });
    // This loop discards its substring results, so the array still holds the full file names with
    // the suffix when handed to the cache loader.
    for (int ix = 0; ix < themes.length; ix++) {
      themes[ix].substring(0, themes[ix].length() - CMM_THEME_SUFFIX.length());
    }
    // Starts the background preload before the names are stripped; loadTheme re-adds the suffix
    // only when it is missing, so either form loads the same file.
    checkThemeCache(themeDirName, themes);
    for (int ix = 0; ix < themes.length; ix++) {
      String themeName = themes[ix].substring(0, themes[ix].length() - CMM_THEME_SUFFIX.length());
      themeList.add(themeName);
    }
    // Passing the listed array lets toArray reuse it when the list fits, which it always does
    // because both have the same length.
    return (String[]) themeList.toArray(themes);
  }

  /** This method will load the theme into the theme table. **/
  /** The idea is to eliminate the delay on initial theme load*/
  protected static void checkThemeCache(final String themeDirName, final String[] themeName) {
    // Preloading on a separate thread lets the caller return at once while each theme is read into
    // themeTable.
    Thread x = new Thread("Theme Loader") {
      public void run() {
        try {
          // The short pause lets the caller finish before the disk reads begin.
          sleep(100);
          for (int ix=0; ix < themeName.length; ix++) {
            DefaultTheme.getTheme(themeDirName, themeName[ix]);
          }
        }
        catch (InterruptedException e) {
          CoreUtilities.logException("themeloader", e);
        }
      }
    };
    x.setPriority(Thread.NORM_PRIORITY);
    x.start();
  }

  /**
   * Gets the theme with the given name.
   * If it is not cached yet, the Theme is loaded from a file.
   */
  public static Theme getTheme(String themeDirName, String name) {
    // The check and the later put are not under one lock, so two threads may both load the same
    // theme; the later put wins.
    if (!themeTable.containsKey(name)) {
      Theme theme = loadTheme(themeDirName, name);
      if (theme != null)
        synchronized (themeTable) {
          themeTable.put(name, theme);
        }
    }
    // Returns null when the theme file could not be loaded, because nothing is put in the table
    // then.
    return (Theme) themeTable.get(name);
  }

  /**
   * Creates a zip file of all the background images in the theme.
   * Retruns the path of the zip file. This method relies on theme's
   * background images being available in the application's theme
   * directory. If, for any reason, these images aren't available,
   * this method cannot be relied upon.
   */
  public String createThemeImagesZip(Theme theme){
     return createThemeImagesZip(THEME_DIR, theme);
  }

  /**
   * Creates a zip file of all the background images in the theme.
   * Retruns the path of the zip file. This method relies on theme's
   * background images being available in the application's theme
   * directory. If, for any reason, these images aren't available,
   * this method cannot be relied upon. 
   */
  public String createThemeImagesZip(String themeImagesDir, Theme theme){
    CoreUtilities.logInfo("Creating a theme images zip. Theme directory name = "+themeImagesDir+", Theme name = "+theme.getName() );
    String rc = null;

    // get the sundry directories setup
    String zipDir = themeImagesDir;

    if (!zipDir.endsWith(File.separator)) {
      zipDir += File.separator;
    }

    // get the theme's background images directory
    File imageDir = new File(getThemeImagesDir(themeImagesDir, theme, false));
    // listFiles returns null when the images directory is missing, and the loop below then throws;
    // the catch logs it and the method returns null.
    File[] imageFiles = imageDir.listFiles();
    FileOutputStream fos = null;
    FileInputStream in   = null;

    try{
      // create the zip file in the theme directory
      String zipName = zipDir + URLEncoder.encode(theme.getName(), "UTF-8") + ".zip";
      final int BUFF_SIZE = 1024;

      fos = new FileOutputStream(zipName);
      ZipOutputStream out = new ZipOutputStream(fos);
      byte[] buf = new byte[BUFF_SIZE];

      // round up a ZipEntry for each of the background images
      for (int i = 0; i < imageFiles.length; i++) {
        in = new FileInputStream(imageFiles[i]);
        out.putNextEntry(new ZipEntry(imageFiles[i].getName()));

        int len;
        while ((len = in.read(buf)) > 0) {
          out.write(buf, 0, len);
        }

        // Each entry is closed before the next putNextEntry, as ZipOutputStream requires.
        out.closeEntry();
        in.close();
      }

      out.close();
      // rc stays null on any failure, so callers can tell a missing zip from a written one.
      rc = zipName;
    }catch(Exception exc){
      CoreUtilities.logException(exc);
    }finally{
      // make sure to clean up all the streams
      try{
        if(fos != null){
          fos.close();
        }

        // Only the last opened input stream is closed here; earlier ones were closed inside the
        // loop.
        if(in != null){
          in.close();
        }
      }catch(Exception exc){
        ; // don't care at this point
      }
    }

    return rc;
  }

  /** Get the directory to save the theme's images to. **/
  public String getThemeImagesDir( String themeImagesDir, Theme theme,
                                      boolean create){
    if (!themeImagesDir.endsWith(File.separator)) {
      themeImagesDir += File.separator;
    }

    try{
      // When encoding fails the name is not appended, and the base directory is used instead.
      themeImagesDir += URLEncoder.encode(theme.getName(), "UTF-8");
    }catch(UnsupportedEncodingException exc){
      ; // if UTF-8 encoding is not supported - we have more problems then the thme path
    }

    boolean goodDir = true;
    File imagesDir = new File(themeImagesDir);

    if(create){
      // A plain file with the directory's name is deleted, but nothing then creates the directory,
      // so the path is returned even though no directory exists yet.
      if(imagesDir.exists() && !imagesDir.isDirectory()){
        goodDir = imagesDir.delete();
      }else if(!imagesDir.exists()){
        goodDir = imagesDir.mkdirs();
      }
    }

    // Null is returned only when create is true and the delete or mkdirs call failed.
    return (goodDir ? themeImagesDir : null);
  }

  /**
   * Generate the theme's preview image.
   * This image is sized to fit the Graphics object tht it will be displayed on
   */
  protected void generateThemePreview(Theme theme){
    generateThemePreview(THEME_DIR, theme);
  }

  /**
   * Generate the theme's preview image.
   * This image is sized to fit the Graphics object tht it will be displayed on
   * If the theme image directory is different than that used by the rest of the
   * application - use this signature to make sure that images will be properly
   * found.
   */
  protected void generateThemePreview(String themeImagesDir, Theme theme){
    // get the theme images directory
    String previewImageDir = themeImagesDir;

    if (!previewImageDir.endsWith(File.separator)) {
      previewImageDir += File.separator;
    }

    ThemeImageCreator processor = new ThemeImageCreator(resampleDuringResize);
    processor.setDestinationDir(previewImageDir);
    processor.setBgImage(theme.getBGImageSource());
    // The false argument separates the preview run from the full image run in generateThemeImages,
    // which calls create without it.
    processor.create(PREVIEW_WIDTH, PREVIEW_HEIGHT, false);
    ((DefaultTheme)theme).setBackgroundImage(((DefaultTheme)theme).getPreviewDiskImage());
  }
  // END generateThemePreview

  /**
   * Generate the theme's images.
   * This process sizes the background image and creates
   * an image for active link text (it applys the fill color)
   */
  protected void generateThemeImages(Theme theme){  
    generateThemeImages(THEME_DIR, theme);
  }

  /**
   * Generate the theme's images.
   * This process sizes the background image and creates
   * an image for active link text (it applys the fill color)
   * If the theme image directory is different than that used by the rest of the
   * application - use this signature to make sure that images will be properly
   * found.
   */
  protected void generateThemeImages(String themeImagesDir, Theme theme){
    // get the theme images directory
    String themeImagesDirName = getThemeImagesDir(themeImagesDir, theme, true);

    ThemeImageCreator processor = new ThemeImageCreator(resampleDuringResize);
    processor.setDestinationDir(themeImagesDirName);
    processor.setBgImage(theme.getBGImageSource());        
    // The blend color worked out by the processor becomes the theme's fill color.
    processor.create(PREVIEW_WIDTH, PREVIEW_HEIGHT);
    ((DefaultTheme)theme).setFillColor(processor.getBlendColor());
    ((DefaultTheme)theme).setBackgroundImage(theme.getBackgroundImage()); 
  }
  // END generateThemeImages

  /** Save the theme a file. **/
  public boolean saveTheme(String themeImagesDir, String name, Theme theme) {
    return saveTheme(themeImagesDir, name, theme, false);
  }
 

  /** Save the theme a file. **/
  public boolean saveTheme(String themeImagesDir, String name,
                                            Theme theme, boolean imageOnly)
  {
    // Creates the directory when it is missing; the result is ignored because the save goes on
    // either way.
    checkThemeDir(themeImagesDir);
    // theme.getName() is called before the null check below, so a null theme throws here.
    CoreUtilities.logInfo("saving a theme: theme directory name = "+themeImagesDir+", theme name = "+theme.getName());
    if (theme != null) {


      // get the theme images and create the necessary image files
      generateThemeImages(themeImagesDir, theme);


      if (imageOnly) {
        return true;
      }
      if (name == null) name = theme.getName();
      // The suffix is added only once, so names given with or without ".thm" map to the same file.
      if (!name.endsWith(CMM_THEME_SUFFIX)) {
        name += CMM_THEME_SUFFIX;
      }
      File directory = new File(themeImagesDir);
      File themeFile = new File(directory, name);
      FileOutputStream fos = null;
      try {
        fos = new FileOutputStream(themeFile);
        ObjectOutputStream oos = new ObjectOutputStream(fos);
        oos.writeObject(theme);
        oos.close();
        fos.close();

        // Now load it into memory
        getTheme(themeImagesDir, theme.getName());
        return themeFile.exists();
      }
      catch (Exception exc) {
        CoreUtilities.logInfo("ctm: "+ exc);
      }
      finally {
        try {
          if (fos != null)
            fos.close();
        }catch (Exception exc1) {}
      }
    }
    return false;
  }
  // END saveTheme

  /** Load a theme from a file. **/
  public static Theme loadTheme(String themeDirName, String name) {
    CoreUtilities.logInfo("DefaultTheme: loadTheme(..): themeDirName = "+themeDirName);
    Theme toReturn = null;
    // A missing directory is created and yields null, since it can hold no theme file.
    if (checkThemeDir(themeDirName)) {
      if (name == null)
        return null;
      if (!name.endsWith(CMM_THEME_SUFFIX)) {
        name += CMM_THEME_SUFFIX;
      }
      File themeDir = new File(themeDirName);
      File themeFile = new File(themeDir, name);
      if (themeFile.exists()) {
        FileInputStream fis = null;
        try {
          fis = new FileInputStream(themeFile);
          ObjectInputStream ois = new ObjectInputStream(fis);
          toReturn = (Theme) ois.readObject();
          ois.close();
          fis.close();

          ((DefaultTheme)toReturn).setBackgroundImage( toReturn.getBackgroundImage() );
        }
        catch (Exception exc) {
          CoreUtilities.logException("Exception in load(): ", exc);
        }
      }
      else {
        CoreUtilities.logInfo("File is missing: " +name);
      }
    }

    else {
      toReturn = null;
    }
    return toReturn;
  }

  private static boolean checkThemeDir(String themeDirName) {
    File directory = new File(themeDirName);
    if (!directory.exists()) {
      directory.mkdirs();
      return false;
    }
    return true;
  }

  // the blending color for PNG images
  protected Color bgBlendColor = ColorPicker.getDEFAULT_COLOR();

  // the 'fill' color used for scrollbars, etc
  protected Color bgFillColor = null;

  /** A CRC value for the  toolbar background. **/
  protected long crcValue = 0;

  /** The image to display in the theme panel **/
  protected transient ImageIcon preview;

  protected transient String collectionName;

  protected transient boolean custom;

  /**
   * Only this constructor sets custom; it is transient, so a deserialized theme reads false.
   */
  public DefaultTheme(String name, String description) {
    this.name = name;
    this.description = description;
    custom = true;
  }





  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  /** Gets the source of the backgound image. **/
  public String getBGImageSource() {
    return bgSource;
  }


  /** Returns the preview image from disk (if it exists). **/
  public ImageIcon getPreviewDiskImage() {
    // Backslashes become forward slashes, which ImageIcon accepts on every platform.
    ImageIcon rc = new ImageIcon(getPreviewImageFileName().replace(File.separatorChar, '/'));
    // Flushing drops any cached copy so a preview just rewritten on disk is read again.
    rc.getImage().flush();  // flushing buffer to release old version (if any) of preview image
    return rc;
  }


  /** Gets the toolbar background image. **/
  public ImageIcon getBackgroundImage() {
    return getBackgroundImage(THEME_DIR);
  }


  /** Gets the toolbar background image with respect to the given dir. **/
  public ImageIcon getBackgroundImage(String themeDirName) {
    // preview is transient and cached, so after deserialization it is rebuilt from disk once, on
    // first use.
    if (preview == null) {
      ImageIcon rc = new ImageIcon(getBackgroundImageFileName(themeDirName).replace(File.separatorChar,'/'));
      rc.getImage().flush();  // flushing buffer to release old version (if any) of preview image
      setPreviewImage(rc);
    }
    return preview;
  }



  /** Gets the filename of the theme's background image (in the theme's dir). **/
  public String getBackgroundImageFileName(String themeDirName) {
    return getThemeImagesDir(themeDirName, this, false)+File.separator+"insightbackground.jpg";
  }



  /** Gets the preview image file name. **/
  public String getPreviewImageFileName()
   {return getPreviewImageFileName(THEME_DIR);}



  /** Gets the preview image file name with respect to the given theme dir. **/
  public String getPreviewImageFileName(String themeDirName) {
    // A null directory gives a null file name.
    String rc = themeDirName;
    if (themeDirName != null) {
      if (!themeDirName.endsWith(File.separator)) {
        rc += File.separator;
      }
      rc += "insightbackground.jpg";
    }
    return rc;
  }



  /** Sets the background image. **/
  public void setBackgroundImage(ImageIcon background) {
    setCRC(background);
    setPreviewImage(background);
  }



  /** Get a theme's crc and store it **/
  public void setCRC(ImageIcon imageIcon) {
    crcValue = calculateThemeCRC(imageIcon);
  }



  /**
   * Sets the preview image.
   * Resizes the image for use in the theme dialog as a
   * preview image
   * @param background the full sized background image
   */
  public void setPreviewImage(ImageIcon background) {
    setPreviewImage(background, PREVIEW_WIDTH, PREVIEW_HEIGHT);
  }



  /**
   * Sets the preview image.
   * Resizes the image for use in the theme dialog as a
   * preview image
   * @param background the full sized background image
   */
  public void setPreviewImage(ImageIcon background, int previewWidth, int previewHeight)
  {
    // SCALE_FAST favours speed over quality; the scaled image loads asynchronously.
    preview = new ImageIcon(background.getImage().getScaledInstance(previewWidth,
                                                                    previewHeight,
                                                                    Image.SCALE_FAST));

    // wait until the image has been loaded
    while(   (preview.getImageLoadStatus() != MediaTracker.COMPLETE)
          && (preview.getImageLoadStatus() != MediaTracker.ERRORED)) {
      try{
        Thread.sleep(10);
      }catch(InterruptedException exc){
        ;
      }
    }
  }
  // END setPreviewImage



  /** Get a preview of the background image **/
  public ImageIcon getPreviewImage() {
    return preview != null ? preview : null;
  }



  /** Sets the backgound image (as a path). **/
  public void setBackgroundImage(String imagePath) {
    bgSource = imagePath;
    // Changing the source regenerates the preview right away.
    generateThemePreview(this);
  }



  /** Gets the dimension of the background image. **/
  public Dimension getBackgroundDimension() {
    return getBackgroundDimension(THEME_DIR);
  }



  /** Gets the dimension of the background image from the given theme dir. **/
  public Dimension getBackgroundDimension(String themeDirName) {
    ImageIcon background = getBackgroundImage(themeDirName);
    return (background != null ? new Dimension(background.getIconWidth(),
                                               background.getIconHeight()) :
                                 new Dimension(0, 0));
  }



  /**
   * Determines whether this is a user-created
   * theme or not
   */
  public boolean isCustom() {
    return custom;
  }



  /** Get the dominant blend color. **/
  public Color getBlendColor() {
    return bgBlendColor;
  }



  /** Set the dominant blend color. **/
  public void setBlendColor(Color color) {
    bgBlendColor = color;
    // Only the preview is regenerated here; the theme images on disk stay as they were until
    // generateThemeImages runs.
    generateThemePreview(this);
  }



  /** Get the collection name **/
  public String getCollectionName() {
    return collectionName;
  }



  /** Set the collection name **/
  public void setCollectionName(String name) {
    collectionName = name;
  }



  /** Get the Theme's crc. **/
  public long getCRCValue() {
    return crcValue;
  }



  /** Set the Theme's crc. **/
  public void setCRCValue(long value) {
    crcValue = value;
  }



  /** Set the fill color. **/
  public void setFillColor(Color color) {
    bgFillColor = color;
  }



  /** Gets the fill color. **/
  public Color getFillColor() {
    return bgFillColor;
  }
}
