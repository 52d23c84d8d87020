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
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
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
* The basic implementation of Theme. Also handles the loading and saving of
* templates.
* <p>
*/
public class DefaultTheme
	implements Serializable, Theme, CoreConsts
{
	//filename suffix for customized themes
	public static final String CMM_THEME_SUFFIX = ".thm";

	//default preview image dimensions
	public static final int PREVIEW_WIDTH = 803;
	public static final int PREVIEW_HEIGHT = 590;

	//directory wherein to read and write theme objects
	public static final transient String THEME_DIR = "Theme-Templates";

	//cache themes
	public static final transient Hashtable themeTable =
		new Hashtable();

	//flag to alter background image when resizing is taking place
	public static boolean resampleDuringResize = true;

	//whether background images get resampled while resizing
	public static void setResampleDuringResize(boolean resample)
	{
		// A static flag, so it applies to every theme created after the change, not just one
		// instance; it is read when a ThemeImageCreator is built.
		resampleDuringResize = resample;
	}

	/**
	 * Fixed stream version; changing it makes every stored .thm file fail to deserialize with
	 * InvalidClassException.
	 */
	static final long serialVersionUID = 4982336553720503637L;

	/**
	* The theme's name.
	* @serial
	*/
	protected String name;

	/**
	* Theme description.
	* @serial
	*/
	protected String description;

	/**
	* The theme's background image full path or URL.
	* @serial
	*/
	protected String bgSource;

	/*
	 * Calculate an ID value based upon the pixel values of this image.
	 */
	public static long calculateThemeCRC(ImageIcon imageIcon)
	{
		//get width and height for image
		int width = imageIcon.getIconWidth();
	  // Width and height come from the icon; an icon that has not loaded yet reports -1, and the
	  // BufferedImage constructor below rejects a non-positive size with IllegalArgumentException.
	  int height = imageIcon.getIconHeight();

	  //get image object
	  Image img = imageIcon.getImage();

	  //create/load image as a buffered image
	  BufferedImage bImg = new BufferedImage(width, height, BufferedImage.TYPE_3BYTE_BGR);
	  // The image is redrawn into a 3-byte BGR buffer so the checksum depends only on pixel
	  // colors, not on the source's own pixel layout; a 2x2 image yields 12 bytes.
	  Graphics g = bImg.getGraphics();
	  g.drawImage(img,0,0,null);

	  //get pixel data from image
	  byte[] buffer = ((DataBufferByte)bImg.getRaster().getDataBuffer()).getData();

	  //update CRC with pixel byte data
	  CRC32 checksum = new CRC32();
	  // The CRC covers every pixel byte, so two images with identical pixels get the same value
	  // whatever file they came from.
	  checksum.update(buffer);

	  //return generated CRC
	  return checksum.getValue();
	}

	/**
	* Retrieve list of available themes. Also starts loading them into the
	* theme cache in the background.
	* @return available templates
	*/
	public static String[] getAvailableThemes(String themeDir)
	{
		// get list of theme file names
		List themeList = new ArrayList();
		File themeDirObj = new File(themeDir);

		// A missing directory is created and reported as empty rather than listed, so the first
		// call on a new setup returns no names.
		if (!themeDirObj.exists())
		{
			themeDirObj.mkdirs();
			return EMPTY_STRING_ARRAY;
		}

		String [] themes =
			themeDirObj.list(
				new FilenameFilter()
				{
					public boolean accept(File dir, String str)
					{
						File checkFile = new File(dir, str);
						return checkFile.getName().endsWith(CMM_THEME_SUFFIX);
					}
				}
			);

	    // remove suffix
	    for (int i=0; i < themes.length; i++)
	    {
			// The result is discarded, so this loop leaves the array unchanged; the cache loader
			// below therefore receives names that still carry the suffix.
			themes[i].substring (0, themes[i].length() - CMM_THEME_SUFFIX.length());
	    }

	    // load themes into the cache
	    checkThemeCache(themeDir, themes);

	    // return names without the suffix
	    for (int i = 0; i < themes.length; i++)
	    {
	    	String themeName = themes[i].substring(0, themes[i].length() - CMM_THEME_SUFFIX.length());
	    	themeList.add(themeName);
	    }

	    // Passing the original array lets toArray reuse it when sizes match, which they always do
	    // here, so the returned array is the same object with its entries replaced.
	    return (String[])(String[])themeList.toArray(themes);
	}

	/**
	* Quietly load all the themes on a separate thread.
	*/
	protected static void checkThemeCache(final String themeDirName, final String [] themeName)
	{
		// Loading runs on a separate thread so listing returns at once; the themes fill the shared
		// cache as they are read.
		Thread loader = new Thread("Theme Loader")
		{
			public void run()
			{
				try
				{
					// short delay before loading
					sleep(100);
				    // Names arrive with the suffix still attached; loadTheme only appends it when
				    // missing, so these load, but they are cached under the suffixed name.
				    for (int i = 0; i < themeName.length; i++)
					{
					    getTheme(themeDirName, themeName[i]);
					}
				}
				catch (InterruptedException e)
				{
					CoreUtilities.logException("themeloader", e);
				}
			}
		};

		loader.setPriority (Thread.NORM_PRIORITY);
		loader.start();
	}

	/**
	* Retrieve a theme based on its template name.
	* @param name the template name
	* @return a theme object identified by the name
	*/
	public static Theme getTheme(String themeDirName, String name)
	{
		Theme rc = null;

		// The check and the put are not done under one lock, so two threads can both load the same
		// theme; the later put wins.
		if (!themeTable.containsKey(name))
		{
			rc = (Theme)loadTheme(themeDirName, name);

			if (rc != null)
			{
				synchronized (themeTable)
				{
					themeTable.put(name, rc);
				}
			}
		}

		// Returns null when the load failed, since nothing was stored under this name.
		return (Theme)themeTable.get(name);
	}

	/**
	 * Create a zip file containing all the theme images needed for the specified theme.
	 * Return name of the zip file containing the theme images.
	 */
	public String createThemeImagesZip ( Theme theme )
	{
		return ( createThemeImagesZip ( THEME_DIR, theme ) );
	}

	/**
	 * Create a zip file containing all the theme images needed for the specified theme.
	 * Return name of the zip file containing the theme images.
	 * @param themeDirName Name of the top level theme directory
	 * @param theme The theme to zip
	 */
	public String createThemeImagesZip ( String themeDirName, Theme theme )
	{
		CoreUtilities.logInfo ( "Creating a theme images zip. Theme directory name = " +
			themeDirName + ", Theme name = " + theme.getName() );
	    String rc = null;
		String zipDir = themeDirName;

		// A trailing separator is added only when missing, so "dir" and "dir/" build the same zip
		// path.
		if ( !zipDir.endsWith ( File.separator ) )
				zipDir = zipDir + File.separator;

		// get list of theme image files
		File imageDir = new File ( getThemeImagesDir ( themeDirName, theme, false ) );
		// listFiles returns null when the images directory does not exist; the loop below then
		// throws and the method returns null after logging.
		File [] imageFiles = imageDir.listFiles ();

		FileOutputStream fos = null;
		FileInputStream in = null;

		try
		{
			// The zip is named after the URL-encoded theme name, the same encoding
			// getThemeImagesDir uses, so "My Theme" becomes "My+Theme.zip".
			String zipName = zipDir + URLEncoder.encode ( theme.getName(), "UTF-8" ) + ".zip";
			fos = new FileOutputStream (zipName);
			ZipOutputStream out = new ZipOutputStream (fos);
			byte[] buf = new byte[1024];

			for (int i = 0; i < imageFiles.length; i++)
			{
				// open theme image file
				in = new FileInputStream (imageFiles[i]);

				// add zip entry to output stream
				out.putNextEntry (new ZipEntry(imageFiles[i].getName()));

				// Transfer bytes from the file to the ZIP file
				int len;
				// A read of 0 or -1 ends the copy of this entry.
				while ((len = in.read(buf)) > 0)
					out.write(buf, 0, len);

				// Complete the entry
				out.closeEntry();
				in.close();
			}

			// close zip output stream
			out.close();
			// rc is set only after the stream closes without error, so a null return means the zip
			// may be missing or partial.
			rc = zipName;
		}
		catch ( Exception exc )
		{
			CoreUtilities.logException ( exc );
		}
		finally
		{
			try
			{
				// fos is closed even if out already closed it; closing twice is harmless here and
				// catches the case where writing failed part way.
				if (fos != null)
					fos.close();
				if (in != null)
					in.close();
			}
			catch (Exception e)
			{
				/* we tried...*/
			}
		}

		return ( rc );
	}

	/**
	 * Return the name of the directory where the theme images are stored.
	 * @param themeImagesDir The top level theme directory
	 * @param theme The theme
	 * @param create If true, then create the directory if it does not exist
	 */
	public String getThemeImagesDir ( String themeImagesDir, Theme theme, boolean create )
	{
		// Names are URL-encoded so characters that are invalid in a file name, such as '/', cannot
		// create extra path levels.
		if (!themeImagesDir.endsWith(File.separator))
			themeImagesDir = themeImagesDir + File.separator;

		try
		{
			// URL-encode the name so non-ASCII characters are encoded
			themeImagesDir = themeImagesDir + URLEncoder.encode ( theme.getName(), "UTF-8" );
		}
		catch ( UnsupportedEncodingException exc )
		{
			// UTF-8 is always supported
		}

		boolean goodDir = true;

		// create directory to store file(s)
		File imagesDir = new File(themeImagesDir);

		if ( create )
		{
			// A plain file sitting at the directory path is deleted, but no directory is made in
			// its place in this call.
			if ( imagesDir.exists() && !imagesDir.isDirectory() )
			{
				goodDir = imagesDir.delete();
			}
			else if ( !imagesDir.exists() )
			{
				goodDir = imagesDir.mkdirs();
			}
		}

		// Null is returned only when create was requested and the delete or mkdirs failed; without
		// create the path is always returned, existing or not.
		if ( goodDir )
			return ( themeImagesDir );
		else
			return ( null );
	}

	/**
	* Generates the preview thumnail for a theme and places it's image on disk
	* @param theme the theme to produce so background for
	*/
	protected void generateThemePreview(Theme theme)
	{
		generateThemePreview(THEME_DIR, theme);
	}

	/**
	* Generates the preview thumnail for a theme and places it's image on disk
	* @param theme the theme to produce so background for
	*/
	protected void generateThemePreview(String themeDirName, Theme theme)
	{
		String previewImageDir = themeDirName;

		if (!previewImageDir.endsWith(File.separator))
			previewImageDir = previewImageDir + File.separator;

		// render the preview image
		ThemeImageCreator processor = new ThemeImageCreator ( resampleDuringResize );
		// The preview is written straight into the top level theme directory, not the per-theme
		// folder used by generateThemeImages.
		processor.setDestinationDir ( previewImageDir );
		processor.setBgImage ( theme.getBGImageSource() );
		// The extra false argument distinguishes a preview-only render from the full render in
		// generateThemeImages.
		processor.create ( PREVIEW_WIDTH, PREVIEW_HEIGHT, false );

		//change background with new image
		((DefaultTheme)theme).setBackgroundImage (((DefaultTheme)theme).getPreviewDiskImage());
	}

	/**
	* Generates the preview thumnail and background for a theme and places its image on disk
	* @param theme the theme to produce the background for
	*/
	protected void generateThemeImages(Theme theme)
	{
		generateThemeImages(THEME_DIR, theme);
	}

	/**
	* Generates the preview thumnail and background for a theme and places its image on disk
	* @param theme the theme to produce the background for
	*/
	protected void generateThemeImages(String themeDirName, Theme theme)
	{
		// May return null if the folder cannot be made, which is then passed on as the
		// destination.
		String themeImagesDir = getThemeImagesDir(themeDirName, theme, true);

		// get fill color for blending image.
		ThemeImageCreator processor = new ThemeImageCreator ( resampleDuringResize );
		processor.setDestinationDir ( themeImagesDir );
		processor.setBgImage ( theme.getBGImageSource() );
		// The full render also computes the blend color that is copied to the theme as its fill
		// color below.
		processor.create ( PREVIEW_WIDTH, PREVIEW_HEIGHT );

		//change background with new image
		((DefaultTheme)theme).setFillColor ( processor.getBlendColor() );
		((DefaultTheme)theme).setBackgroundImage(theme.getBackgroundImage());
	}

	/**
	* Save a theme using its name into the given directory.
	* @param theme the theme to save
	* @return true on success
	*/
	public boolean saveTheme(String themeDirName, String name, Theme theme)
	{
		return ( saveTheme (  themeDirName,  name,  theme, false ) );
	}

	/**
	* Save a theme using its (template's) name.
	* @param theme the theme to save
	* @param imageOnly whether to only save this theme's image or save the
	* theme object itself
	* @return true on success
	*/
	public boolean saveTheme (String themeDirName, String name, Theme theme, boolean imageOnly)
	{
		// The directory is created here if absent, so the write below has somewhere to go.
		checkThemeDir(themeDirName);
		CoreUtilities.logInfo ( "saving a theme: theme directory name = " +
			themeDirName + ", theme name = " + (theme != null ? theme.getName() : null) );

		if (theme != null)
		{
			//save image to repository
			generateThemeImages (theme);

			// Images are generated before this check, so an image-only save still rewrites the
			// files on disk.
			if (imageOnly)
			{
				//only generate images and return
				return true;
			}

			// save theme as an object.
			if (name == null)
				name = theme.getName();

			// The suffix is appended only when missing, so "a" and "a.thm" name the same file.
			if (!name.endsWith (CMM_THEME_SUFFIX))
				name += CMM_THEME_SUFFIX;

			File directory = new File(themeDirName);
			File themeFile = new File(directory, name);

			FileOutputStream fos = null;

			try
			{
				// create file on disk
				fos = new FileOutputStream (themeFile);

				// delegate to writeObject method to write this class
				ObjectOutputStream oos = new ObjectOutputStream (fos);
				oos.writeObject (theme);

				//close file stream
				oos.close();
				fos.close();

				// Refreshes the cache only if the name is not already present; a theme cached
				// earlier keeps its old copy.
				getTheme(themeDirName, theme.getName());

				// return true if file was properly created.
				return (themeFile.exists());
			}
			catch (Exception exc)
			{
				CoreUtilities.logInfo ("ctm: " + exc);
			}
			finally
			{
				try
				{
					if (fos != null)
						fos.close();
				}
				catch (Exception e)
				{
					/* we tried...*/
				}
			}
		}

		return (false);
	}

	/**
	* Load a theme object and then its image from user's repository
	*/
	public static Theme loadTheme(String themeDirName, String name)
	{
		// Returns null for a missing directory (created as a side effect), a null name, a missing
		// file or any read failure.
		CoreUtilities.logInfo ( "DefaultTheme: loadTheme(..): themeDirName = " + themeDirName  );
		Theme toReturn = null;

		if (checkThemeDir(themeDirName)==false || name == null)
		{
			return null;
		}

		//load into a theme object
		if (!name.endsWith (CMM_THEME_SUFFIX))
			name += CMM_THEME_SUFFIX;

		File themeDirObj = new File(themeDirName);
		File themeFile = new File(themeDirObj, name);
		FileInputStream fis = null;

		if (themeFile.exists())
		{
			ObjectInputStream ois = null;

			try
			{
				// open file on disk
				fis = new FileInputStream (themeFile);

				// delegate to readObject method to read this class
				ois = new ObjectInputStream (fis)
				{
					// Only classes passing isThemeContentClass may be read; any other class in the
					// file aborts the load with InvalidClassException.
					protected Class resolveClass (ObjectStreamClass desc)
						throws IOException, ClassNotFoundException
					{
						Class cls = super.resolveClass (desc);
						if (!isThemeContentClass (cls))
							throw new InvalidClassException (desc.getName(), "not a theme class");
						return cls;
					}
				};
				toReturn = (Theme)ois.readObject();

				//close file stream
				ois.close();
				fis.close();

				//recheck background image
				((DefaultTheme)toReturn).setBackgroundImage(toReturn.getBackgroundImage());
			}
			catch (Exception exc)
			{
				CoreUtilities.logException ("Exception in load(): ", exc);
			}

		}
		else
		{
			CoreUtilities.logInfo ("File is missing: " + name);
		}

		return ( toReturn );
	}

	// classes that may appear in a stored theme file
	private static boolean isThemeContentClass(Class cls)
	{
		// Arrays are judged by their element type, so String[][] is allowed just as String is.
		while (cls.isArray())
			cls = cls.getComponentType();
		if (cls.isPrimitive() || Theme.class.isAssignableFrom(cls))
			return true;
		String className = cls.getName();
		// Accepts anything in the java packages or this application's own packages, plus
		// primitives and Theme types.
		return className.startsWith("java.") || className.startsWith("com.talrabex.insight.");
	}

	// check themplate folder is available
	private static boolean checkThemeDir(String themeDirName)
	{
		// if theme directory is not created, create new one
		File directory = new File(themeDirName);

		// Reports false when the directory had to be created, since a new directory holds no
		// themes.
		if (!directory.exists())
		{
			directory.mkdirs();
			return false;
		}

		return true;
	}
	///////////////////////////////////////////////
	// THEME INSTANCE VARIABLES AND METHODS
	//////////////////////////////////////////////

	/**
	* The theme's fill color for resampling.
	*/
	protected Color bgBlendColor = ColorPicker.getDEFAULT_COLOR();

	/**
	* The theme's center color. Used for filling in the image when resized.
	*/
	protected Color bgFillColor = null;

	/**
	* A checksum value attached to the background image
	*/
	protected long crcValue = 0;

	/**
	* The theme's background image. Needed after loading template.
	*/
	protected transient ImageIcon preview;

	/**
	* This must be reset to null at a load()
	*/
	protected transient String collectionName;

	/**
	* Flag to detect whether this template was customized by a user
	*/
	protected transient boolean custom;

	/**
	* Creates a custom theme with the given name and description.
	*/
	public DefaultTheme(String name, String description)
	{
		this.name = name;
		this.description = description;
		// Themes built with this constructor are marked custom; custom is transient, so a loaded
		// theme reads back as false.
		custom = true;
	}

	/**
	* Retrieve the theme's name
	* @return the theme's name
	*/
	public String getName()
	{
		return this.name;
	}

	/**
	 *  Sets the Name attribute of the DefaultTheme object
	 */
	public void setName(String name)
	{
		this.name = name;
	}

	/**
	* Retrieve the theme's description
	* @return the theme's description
	*/
	public String getDescription()
	{
		return this.description;
	}

	/**
	* Set the description
	*/
	public void setDescription(String description)
	{
		this.description = description;
	}

	/**
	* Retrieve the theme's background's source.
	* @return the theme's background's source which is a full path to a file
	*/
	public String getBGImageSource()
	{
		return this.bgSource;
	}

	/**
	* Retrieve the theme's preview object.
	* @return ImageIcon the theme's preview
	*/
	public ImageIcon getPreviewDiskImage()
	{
		// use forward slashes in the path
		ImageIcon rc = new ImageIcon (getPreviewImageFileName().replace(File.separatorChar, '/'));
		// Flushing drops any cached copy of the file so a freshly rendered image on disk is read
		// again.
		rc.getImage().flush();
		return rc;
	}

	/**
	* Retrieve the theme's background image object.
	* @return ImageIcon the theme's background
	*/
	public ImageIcon getBackgroundImage()
	{
		return getBackgroundImage(THEME_DIR);
	}
	/**
	* Retrieve the theme's background image object.
	* @param themeImagesDir The name of the top level theme directory
	* @return ImageIcon the theme's background image
	*/
	public ImageIcon getBackgroundImage(String themeImagesDir)
	{
		// The image is read once and kept; a later render to disk is seen only after preview is
		// replaced.
		if (preview == null)
		{
			// use forward slashes in the path
			ImageIcon rc = new ImageIcon (getBackgroundImageFileName ( themeImagesDir ).replace(File.separatorChar, '/'));
			rc.getImage().flush();
			setPreviewImage (rc);
		}

   		return preview;
	}

	/**
	* Retrieve the theme's background image source.
	* @param themeImagesDir The name of the top level theme directory
	* @return String the theme's background image source
	*/
	public String getBackgroundImageFileName ( String themeImagesDir )
	{
		// Unlike getPreviewImageFileName, this path sits in the per-theme folder under the
		// URL-encoded name.
		return ( getThemeImagesDir ( themeImagesDir, this, false ) + File.separator + "insightbackground.jpg" );
	}

	/**
	* Retrieve the theme's preview image file name using default theme dir.
	* @return String the theme's preview image file name
	*/
	public String getPreviewImageFileName()
	{
		return ( getPreviewImageFileName ( THEME_DIR ) );
	}

	/**
	* Retrieve the theme's preview image file name based on passed in directory.
	* @param themeImagesDir Name of the top level theme directory
	* @return String the theme's preview image file name
	*/
	public String getPreviewImageFileName ( String themeImagesDir )
	{
		String rc = themeImagesDir;
		// A null directory yields null instead of a bogus path.
		if ( themeImagesDir != null )
		{
			if (!themeImagesDir.endsWith ( File.separator ))
				rc = rc + File.separator;
			rc += "insightbackground.jpg";
		}
		return ( rc );
	}

	/**
	 *  Sets the BackgroundImage attribute of the DefaultTheme object
	 */
	public void setBackgroundImage(ImageIcon b)
	{
		//compute checksum value
		setCRC(b);

		//set preview image
		setPreviewImage(b);
	}
	/**
	 *  Set the theme's CRC value of the specified image.
	 *
	 *  @param imageIcon The image to calculate an ID value for
	 */
	public void setCRC ( ImageIcon imageIcon )
	{
		crcValue = calculateThemeCRC(imageIcon);
	}
	/**
	* Set the theme's background image preview as well.
	* @param b an ImageIcon of background
	*/
	public void setPreviewImage(ImageIcon b)
	{
		setPreviewImage (b, PREVIEW_WIDTH, PREVIEW_HEIGHT);
	}
	public void setPreviewImage(ImageIcon b, int previewWidth, int previewHeight)
	{
		// scale properly
		preview = new ImageIcon(b.getImage().getScaledInstance(previewWidth,previewHeight,Image.SCALE_FAST));

		// wait until the scaled image has finished loading
		while (preview.getImageLoadStatus() != MediaTracker.COMPLETE
			&& preview.getImageLoadStatus() != MediaTracker.ERRORED
			&& preview.getImageLoadStatus() != MediaTracker.ABORTED)
		{
			try
			{
				Thread.sleep(10);
			}
			catch (InterruptedException ie)
			{
			}
		}
	}

	/**
	* Retrieve the theme's background image preview.
	* @return an ImageIcon of the background's preview
	*/
	public ImageIcon getPreviewImage()
	{
		// Returns null until a background has been loaded or set.
		return preview != null ? preview : null;
	}

	/**
	* Set the theme's background with the passed path or URL. Does not verify
	* whether theme is valid or can be displayed.
	* @param imagePath the new image's source; a URL of a path to the image
	*/
	public void setBackgroundImage(String imagePath)
	{
		this.bgSource = imagePath;
		// Setting the source renders a new preview right away, which also replaces the stored
		// image and its CRC.
		generateThemePreview(this);
	}

	/**
	 *  Gets the BackgroundDimension attribute of the DefaultTheme object
	 *
	 * @return    The BackgroundDimension value
	 */
	public Dimension getBackgroundDimension()
	{
		return getBackgroundDimension(THEME_DIR);
	}

	/**
	 *  Gets the BackgroundDimension attribute of the DefaultTheme object
	 *
	 * @return    The BackgroundDimension value
	 */
	public Dimension getBackgroundDimension(String themeImagesDir)
	{
		Dimension dimension = null;
		ImageIcon background = getBackgroundImage ( themeImagesDir );
		if ( background != null )
			dimension = new Dimension ( background.getIconWidth(), background.getIconHeight() );
		else
			dimension = new Dimension ( 0, 0 );
		return dimension;
	}

	/**
	* Retrieve whether this theme has been customized by a user
	* @return true if this theme is a custom theme
	*/
	public boolean isCustom()
	{
		return this.custom;
	}

	/**
	* Retrieve the theme's blend color.
	* @return Color the theme's blend color
	*/
	public Color getBlendColor()
	{
		return bgBlendColor;
	}

	/**
	* Set the image's blend color based on a Color
	* @param color an RGB color passed by the user
	*/
	public void setBlendColor(Color color)
	{
		bgBlendColor = color;

		// regenerate preview
		generateThemePreview(this);
	}

	/**
	* Retrieve the template's collection
	*/
	public String getCollectionName()
	{
		return collectionName;
	}

	/**
	* Set the theme's collection name
	*/
	public void setCollectionName(String name)
	{
		collectionName = name;
	}

	/**
	 *  Gets the CRCValue attribute of the DefaultTheme object
	 */
	public long getCRCValue()
	{
		return crcValue;
	}

	/**
	 *  Sets the CRCValue attribute of the DefaultTheme object
	 */
	public void setCRCValue(long value)
	{
		crcValue = value;
	}

	/**
	 *  Sets the FillColor attribute of the DefaultTheme object
	 *
	 * @param  color  The new FillColor value
	 */
	public void setFillColor(Color color)
	{
		bgFillColor = color;
	}

	/**
	 *  Gets the FillColor attribute of the DefaultTheme object
	 *
	 * @return    The FillColor value
	 */
	public Color getFillColor()
	{
		return bgFillColor;
	}
}// end of DefaultTheme
