package com.talrabex.insight.core.util;

import com.talrabex.insight.core.iface.CoreConsts;
import com.talrabex.insight.core.iface.Theme;
import com.talrabex.insight.core.insightwizard.gui.util.ColorPicker;
import com.talrabex.insight.core.theme.ThemeImageCreator;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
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
* Creates theme objects describing a new theme.
*/
public class DefaultTheme implements Serializable, Theme, CoreConsts
{
	/** The file extension for Luna saved theme files. */
	public final static String CMM_THEME_SUFFIX = ".thm";

	/**
	 * Width in pixels of every generated preview and scaled background.
	 */
	public final static int PREVIEW_WIDTH = 803;
	
	/**
	 * Height in pixels paired with PREVIEW_WIDTH.
	 */
	public final static int PREVIEW_HEIGHT = 590;

	/** The name of the theme templates directory */
	public final static transient String THEME_DIR = "Theme-Templates";

	/**
	* The theme table where cached themes are stored.
	*/
	public final static transient Hashtable themeTable = new Hashtable();
	
	/**
	 * Shared by all themes and read each time a ThemeImageCreator is constructed.
	 */
	public static boolean resampleDuringResize = true;

	/**
	 * Saved .thm files are tied to this value. Changing it makes loadTheme fail on them and return
	 * null.
	 */
	static final long serialVersionUID = 4982336553720503637L;
	
	public static void setResampleDuringResize(boolean resample)
	{
		resampleDuringResize = resample;
	}

	/**
	 * Returns a long containing the CRC32 checksum for the given theme background.
	 *
	 * Simply calculates a CRC32 checksum of the raw byte data for that image.
	 */
	public static long calculateThemeCRC(ImageIcon bg_image)
	{
		Image image = bg_image.getImage();

		// Drawing into a TYPE_3BYTE_BGR image puts every source into the same pixel layout, so the
		// checksum depends on pixel colours and not on how the source was encoded. A width or
		// height of zero or less makes this constructor throw.
		BufferedImage bufferedImage =
			new BufferedImage(bg_image.getIconWidth(), bg_image.getIconHeight(), BufferedImage.TYPE_3BYTE_BGR);

		bufferedImage.getGraphics().drawImage(image, 0, 0, null);

		DataBuffer db = bufferedImage.getRaster().getDataBuffer();
		// The cast holds because TYPE_3BYTE_BGR is backed by bytes, 3 per pixel. For example, 803
		// x 590 gives 1,421,310 bytes to checksum.
		byte pixels[] = ((DataBufferByte) db).getData();

		CRC32 crc32 = new CRC32();

		crc32.update(pixels);

		return crc32.getValue();
	}
	
	/** 
	 * Returns a String[] of names (without CMM_THEME_SUFFIX) of the currently available 
	 * themes. Loads up all the Theme Objects in the theme table, caching them.
	 * @param themeTemplateDir The directory from which theme templates are read
	 */
	public static String[] getAvailableThemes(String themeTemplateDir)
	{
		List themes_list = new ArrayList();
		File themes_dir = new File(themeTemplateDir);

		// A missing directory is created and reported as having no themes. No background loading
		// starts.
		if(!themes_dir.exists())
		{
			themes_dir.mkdirs();

			return EMPTY_STRING_ARRAY;
		}
		else
		{
			String[] themes = themes_dir.list(new FilenameFilter()
				{
					@Override
					public boolean accept(File dir, String name)
					{
						return (new File(dir, name)).getName().endsWith(CMM_THEME_SUFFIX);
					}
				}
				);

			for(int i = 0; i < themes.length; i++)
			{
				String string = 
					themes[i].substring(0, themes[i].length() - CMM_THEME_SUFFIX.length());
			}
			
			// Starts loading in the background and returns at once, so the names below come back
			// before the themes are cached.
			checkThemeCache(themeTemplateDir, themes);

			for(int i = 0; i < themes.length; i++)
			{
				themes_list.add(
						themes[i].substring(0, themes[i].length()-CMM_THEME_SUFFIX.length()));
			}

			// The list has as many entries as themes, so toArray writes the stripped names into
			// that same array and returns it.
			return (String[]) themes_list.toArray(themes);
		}
	}
	
	/**
	* This helper method is meant to be used only by the getAvailableThemes(..) method to
	* check the cache for the availability of the themes in the list. If the theme is
	* not found, then it is loaded into the cache. Hence this method is only used as a way
	* to work with the themes by this class.
	*/
	protected static void checkThemeCache(final String themeTemplateDir, final String[] themes)
	{
		Thread t = new Thread("Theme Loader")
		{
			@Override
			public void run()
			{
				try
				{
					// The short delay lets the caller get its names back before loading begins. An
					// interrupt stops the loop, and the remaining themes are then loaded only on
					// demand.
					sleep(100);

					for(int i = 0; i < themes.length; i++)
					{
						getTheme(themeTemplateDir, themes[i]);
					}
				}
				catch(InterruptedException e)
				{
					CoreUtilities.logException("themeloader", e);
				}
			}
		};
		
		t.setPriority(Thread.NORM_PRIORITY);
		t.start();
	}
		
	 /**
	  * Returns a Theme corresponding to the given theme name. Themes are only loaded once and
	  * then a cached copy is returned. If the given theme cannot be loaded, then null
	  * is returned.
	  * @param themeTemplateDir The directory from which theme templates are read
	  */
	public static Theme getTheme(String themeTemplateDir, String theme_name)
	{
		// The check and the put are not one atomic step, so two threads may both load the same
		// theme, and the later put wins. A null result is never cached, so a theme that is missing
		// or unreadable is retried on every call. The key is theme_name exactly as passed, with or
		// without the suffix.
		if(!themeTable.containsKey(theme_name))
		{
			Theme theme = DefaultTheme.loadTheme(themeTemplateDir, theme_name);
			
			if(theme!=null)
			{
				synchronized(themeTable)
				{
					themeTable.put(theme_name, theme);
				}
			}
		}

		return (Theme)themeTable.get(theme_name);
	}
	
	/**
	* This method creates a zip file containing all of the theme images for the given theme in 
	* the theme images directory and then stores it in the theme templates directory (THEME_DIR).
	* @param theme The theme object for which the backing images exist
	* @return the full path to the zip file or null on error
	*/
	public String createThemeImagesZip(Theme theme)
	{
		return createThemeImagesZip(THEME_DIR, theme);
	}
	
	/**
	* This method creates a zip file containing all of the theme images for the given theme in 
	* the theme images directory and then stores it in the given theme templates directory.
	* @param theme_templates_dir The theme template files directory
	* @param theme The theme object for which the backing images exist
	* @return the full path to the zip file or null on error
	*/
	public String createThemeImagesZip(String theme_templates_dir, Theme theme)
	{
		CoreUtilities
			.logInfo("Creating a theme images zip. Theme directory name = " + theme_templates_dir +
					", Theme name = " + theme.getName());

		String zip_file_name = null;
		String dir_name = theme_templates_dir;
		if(!dir_name.endsWith(File.separator))
		{
			dir_name += File.separator;
		}

		String images_dir = getThemeImagesDir(theme_templates_dir, theme, false);

		File images_dir_obj = new File(images_dir);
		// When the images directory does not exist this is null. The loop then throws, the catch
		// logs it, and the method returns null.
		File[] images = images_dir_obj.listFiles();

		FileOutputStream destination = null;
		FileInputStream source = null;

		try
		{
			// Encoding turns the name into a single file name segment, e.g. "My Theme" becomes
			// "My+Theme". getThemeImagesDir uses the same encoding, so the zip and the images
			// directory share a base name.
			zip_file_name = dir_name + URLEncoder.encode(theme.getName(), "UTF-8") + ".zip";
			destination = new FileOutputStream(zip_file_name);
			ZipOutputStream out = new ZipOutputStream(destination);

			byte[] buffer = new byte[1024];

			int count;

			for(int i = 0; i < images.length; i++)
			{
				source = new FileInputStream(images[i]);
				out.putNextEntry(new ZipEntry(images[i].getName()));

				// read returns -1 at end of file. A 1024-byte buffer never gives 0 before that.
				while( (count=source.read(buffer)) > 0 )
				{
					out.write(buffer, 0, count);
				}

				out.closeEntry();
				source.close();
			}

			// Closing the zip stream writes the archive's central directory and also closes
			// destination. The second close in finally does no harm.
			out.close();
		}

		catch(Exception e)
		{
			CoreUtilities.logException(e);
			// Null tells the caller the zip failed. A partly written file may still be left at
			// that path.
			zip_file_name = null;
		}

		finally
		{
			try
			{
				if(destination!=null)
				{
					destination.close();
				}

				if(source!=null)
				{
					source.close();
				}
			}
			
			catch(Exception e)
			{
			}
		}

		return zip_file_name;
	}
	
	/**
	* Gets the directory in which theme images are stored - these images are 
	* system-generated - resized and cropped.
	* @param source_dir The parent directory for the image
	* @param theme The theme object for which the backing images exist
	* @param create_if_missing Whether to create a directory by the given name if it does not exist
	* @return the full path to the directory or null on error
	*/
	public String getThemeImagesDir(String source_dir, Theme theme, boolean create_if_missing)
	{
		String string_dir = source_dir;
		if(!string_dir.endsWith(File.separator))
		{
			string_dir += File.separator;
		}

		// UTF-8 is always supported, so this catch is not reached in practice.
		try
			{ string_dir += URLEncoder.encode(theme.getName(), "UTF-8"); }
		catch(UnsupportedEncodingException e) {}

		File dir_obj = new File(string_dir);

		boolean dir_exists = true;

		if(create_if_missing)
		{
			if(dir_obj.exists() && !dir_obj.isDirectory())
			{
				dir_exists = dir_obj.delete();
			}
			else if(!dir_obj.exists())
			{
				dir_exists = dir_obj.mkdirs();
			}
		}

		// With create_if_missing false the path is returned without checking that it exists.
		return dir_exists? string_dir : null;
	}
	
	/**
	* This method delegates to a ThemeImageCreator to generate the preview file for the theme
	* on disk.
	* @param theme the theme object
	*/
	protected void generateThemePreview(Theme theme)
	{
		generateThemePreview(THEME_DIR, theme);
	}
	
	/**
	* This method delegates to a ThemeImageCreator to generate the preview file for the theme
	* on disk.
	* @param theme_templates_dir The theme template files directory
	* @param theme the theme object
	*/
	protected void generateThemePreview(String theme_templates_dir, Theme theme)
	{
		String tgen_source_dir = theme_templates_dir;
		if(!tgen_source_dir.endsWith(File.separator))
		{
			tgen_source_dir += File.separator;
		}

		ThemeImageCreator tgen = new ThemeImageCreator(resampleDuringResize);

		tgen.setDestinationDir(tgen_source_dir);

		tgen.setBgImage(theme.getBGImageSource());

		tgen.create(PREVIEW_WIDTH, PREVIEW_HEIGHT, false);

		((DefaultTheme)theme).setBackgroundImage(((DefaultTheme)theme).getPreviewDiskImage());
	}
	
	/**
	* This method delegates to a ThemeImageCreator to generate the theme images for the given theme.
	* See ThemeImageCreator docs for details.
	* @param theme the theme object
	*/
	protected void generateThemeImages(Theme theme)
	{
		generateThemeImages(THEME_DIR, theme);
	}
	
	/**
	* This method delegates to a ThemeImageCreator to generate the theme images for the given theme.
	* See ThemeImageCreator docs for details.
	* @param theme_templates_dir The theme template files directory
	* @param theme the theme object
	*/
	protected void generateThemeImages(String theme_templates_dir, Theme theme)
	{
		String tgen_dest_dir = getThemeImagesDir(theme_templates_dir, theme, true);

		ThemeImageCreator tgen = new ThemeImageCreator(resampleDuringResize);

		tgen.setDestinationDir(tgen_dest_dir);

		tgen.setBgImage(theme.getBGImageSource());

		tgen.create(PREVIEW_WIDTH, PREVIEW_HEIGHT);
		
		((DefaultTheme)theme).setFillColor(tgen.getBlendColor());

		((DefaultTheme)theme).setBackgroundImage(theme.getBackgroundImage());
	}
	
	/**
	* This method serializes this Theme object and saves it to the given theme directory.
	* @param theme_templates_dir The theme template files directory
	* @param theme The Theme object to save out.
	*/
	public boolean saveTheme(String theme_templates_dir, String theme_name, Theme theme)
	{
		return saveTheme(theme_templates_dir, theme_name, theme, false);
	}
	
	/**
	* This method saves the theme file to disk, possibly creating a serialized theme file for the
	* given theme in addition to generating other theme images.
	* @param theme The Theme object to save out.
	* @param theme_templates_dir The theme template files directory
	* @param only_images Whether to save out only theme images and no theme file.
	*/
	public boolean saveTheme(String theme_templates_dir, String theme_name, Theme theme, boolean only_images)
	{
		// Creates the templates directory if it is missing. The result is not needed here.
		checkThemeDir(theme_templates_dir);
		
		CoreUtilities
			.logInfo("saving a theme: theme directory name = " + theme_templates_dir +
					", theme name = " + theme.getName());

		if(theme!=null)
		{
			// we always generate the theme images
			generateThemeImages(theme);
			
			// whether we generate a theme file at all is the option
			if(only_images)
			{
				return true;
			}

			if(theme_name == null)
			{
				theme_name = theme.getName();
			}

			if(!theme_name.endsWith(CMM_THEME_SUFFIX))
			{
				theme_name += CMM_THEME_SUFFIX;
			}

			File dir_file = new File(theme_templates_dir);
			File theme_file = new File(dir_file, theme_name);

			FileOutputStream file_output = null;

			try
			{
				file_output = new FileOutputStream(theme_file);
				ObjectOutputStream object_output = new ObjectOutputStream(file_output);

				object_output.writeObject(theme);
				object_output.close();

				file_output.close();
				
				// add to the theme table cache
				DefaultTheme.getTheme(theme_templates_dir, theme.getName());

				// Success is judged only by the file being present after writing.
				return theme_file.exists();
			}

			catch(Exception e)
			{
				CoreUtilities.logInfo("ctm: " + e);
			}

			finally
			{
				try
				{
					if(file_output!=null)
					{
						file_output.close();
					}
				}
				catch(Exception e)
				{
				}
			}
		}

		return false;
	}

	/**
	* This method loads a theme from disk from the given theme directory. This
	* requires that the parent theme directory also has a corresponding images
	* directory in which the backing cropped and sized theme images exist.
	* @param theme_templates_dir The theme template files directory
	* @return a new DefaultTheme created from the given source or null if source
	* 		  was not found or invalid.
	*/
	public static Theme loadTheme(String theme_templates_dir, String theme_name)
	{
		CoreUtilities
			.logInfo("DefaultTheme: loadTheme(..): themeDirName = " + theme_templates_dir);

		Theme theme = null;

		// A missing templates directory is created here, and null is still returned.
		if(checkThemeDir(theme_templates_dir) && (theme_name!=null))
		{
			if(!theme_name.endsWith(CMM_THEME_SUFFIX))
			{
				theme_name += CMM_THEME_SUFFIX;
			}

			File dir_file = new File(theme_templates_dir);
			File theme_file = new File(dir_file, theme_name);

			if(theme_file.exists())
			{
				try
				{
					FileInputStream file_input = new FileInputStream(theme_file);
					ObjectInputStream object_input = new ObjectInputStream(file_input);

					// Transient fields come back as defaults: preview null, custom false,
					// collectionName null. The call below reloads the preview from the images
					// directory and recomputes the CRC.
					theme = (Theme)object_input.readObject();

					object_input.close();
					file_input.close();

					((DefaultTheme) theme).setBackgroundImage(theme.getBackgroundImage());
				}
				catch(Exception e)
				{
					CoreUtilities.logException("Exception in load(): ", e);
				}
			}
			else
			{
				CoreUtilities.logInfo("File is missing: " + theme_name);
			}

			return theme;
		}

		return null;
	}
	
	/**
	* This method verifies whether the theme templates directory exists.
	* @return true if the parent dir of this theme exists, or false if it doesn't
	*         and must be created.
	*/
	private static boolean checkThemeDir(String theme_templates_dir)
	{
		File dir = new File(theme_templates_dir);

		if(!dir.exists())
		{
			dir.mkdirs();

			return false;
		}

		return true;
	}
	
	
	/**
	* The unique theme name.
	*/
	protected String name;

	/**
	* The theme description, displayed when this theme is chosen.
	*/
	protected String description;

	/**
	 * The String representation of where on disk we found the original
	 * image.
	 */
	protected String bgSource;

	/**
	 * The default blend color.
	 */
	protected Color bgBlendColor = ColorPicker.getDEFAULT_COLOR();

	/**
	* Fill color for the theme.
	*/
	protected Color bgFillColor = null;

	/**
	 * The long CRC32 value of the theme.
	 */
	protected long crcValue = 0;

	/**
	 * An Icon containing the preview image of the background.
	 */
	protected transient ImageIcon preview;

	/**
	 * A String that represents the collection that this theme belongs to.
	 */
	protected transient String collectionName;

	/**
	 * Whether this is a custom theme.
	 */
	protected transient boolean custom;
	
	/**
	 * custom is transient, so only themes built through this constructor report true; deserialized
	 * ones report false.
	 */
	public DefaultTheme(String name, String description)
	{
		this.name = name;
		this.description = description;
		this.custom = true;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}
	
	public String getBGImageSource()
	{
		return bgSource;
	}
	
	public ImageIcon getPreviewDiskImage()
	{
		// Forward slashes are accepted as separators on every platform.
		ImageIcon bgImage = new ImageIcon(getPreviewImageFileName().replace(File.separatorChar, '/'));
		// Flushing releases the loaded pixels, so the file is read again when the image is next
		// drawn.
		bgImage.getImage().flush();

		return bgImage;
	}
	
	public ImageIcon getBackgroundImage()
	{
		return getBackgroundImage(THEME_DIR);
	}

	/**
	 * Returns the ImageIcon background image, loading it from the theme images
	 * directory if no preview image has been set yet.
	 */
	public ImageIcon getBackgroundImage(String theme_templates_dir)
	{
		// The preview is built once. Later calls return it whatever directory is passed.
		if(preview==null)
		{
			ImageIcon bgImage =
				new ImageIcon(getBackgroundImageFileName(theme_templates_dir).replace(File.separatorChar, '/'));

			bgImage.getImage().flush();

			setPreviewImage(bgImage);
		}
		
		return preview;
	}
	
	public String getBackgroundImageFileName(String theme_templates_dir)
	{
		return getThemeImagesDir(theme_templates_dir, this, false) + File.separator + "insightbackground.jpg";
	}
	
	public String getPreviewImageFileName()
	{
		return getPreviewImageFileName(THEME_DIR);
	}

	public String getPreviewImageFileName(String theme_templates_dir)
	{
		if(theme_templates_dir!=null)
		{
			if(!theme_templates_dir.endsWith(File.separator))
			{
				theme_templates_dir += File.separator;
			}

			// The file name is appended to the templates directory itself, not to the per-theme
			// images directory.
			theme_templates_dir += "insightbackground.jpg";
		}

		return theme_templates_dir;
	}
	
	public void setBackgroundImage(ImageIcon icon)
	{
		// The CRC is taken from the full-size icon, before it is scaled down.
		setCRC(icon);
		setPreviewImage(icon);
	}
	
	/**
	 * Calculates a CRC32 checksum for the given image, and sets
	 * it as the value associated to this theme.
	 */
	public void setCRC(ImageIcon bgImage)
	{
		this.crcValue = calculateThemeCRC(bgImage);
	}
	
	/**
	 * Sets the preview image for this theme as a scaled version of
	 * the given ImageIcon.
	 */
	public void setPreviewImage(ImageIcon bgPreview)
	{
		setPreviewImage(bgPreview, PREVIEW_WIDTH, PREVIEW_HEIGHT);
	}
	
	/**
	 * Sets the preview image for this theme as a scaled version of
	 * the given ImageIcon.
	 */
	public void setPreviewImage(ImageIcon bgPreview, int tn_width, int tn_height)
	{
		// The image is always scaled to exactly the given size, whatever its aspect ratio.
		preview = new ImageIcon(bgPreview.getImage().getScaledInstance(tn_width, tn_height, Image.SCALE_FAST));

		// Blocks until the scaled image has finished, failed or been aborted. Interrupts are
		// ignored, and the wait goes on.
		while((preview.getImageLoadStatus()!=MediaTracker.COMPLETE) &&
		      (preview.getImageLoadStatus()!=MediaTracker.ERRORED) &&
		      (preview.getImageLoadStatus()!=MediaTracker.ABORTED))
		{
			try
			{
				Thread.sleep(10);
			}
			catch(InterruptedException ie){}
		}
	}
	
	/**
	 * Sets the user selected background image over the default one.
	 */
	public void setBackgroundImage(String bgImage)
	{
		this.bgSource = bgImage;
		// Regenerates the preview on the calling thread, which replaces preview and the CRC.
		generateThemePreview(this);
	}
	
	public ImageIcon getPreviewImage()
	{
		return preview!=null? preview : null;
	}
	
	public Dimension getBackgroundDimension()
	{
		return getBackgroundDimension(THEME_DIR);
	}
	
	public Dimension getBackgroundDimension(String theme_templates_dir)
	{
		ImageIcon image = getBackgroundImage(theme_templates_dir);

		return (image!=null? new Dimension(image.getIconWidth(),image.getIconHeight()) : new Dimension(0, 0));
	}
	
	public boolean isCustom()
	{
		return custom;
	}
	
	public Color getBlendColor()
	{
		return bgBlendColor;
	}
	
	/**
	 * Sets the current blend color to this one and regenerates
	 * the theme preview.
	 */
	public void setBlendColor(Color blend)
	{
		this.bgBlendColor = blend;
		// The new colour takes effect only through the preview regenerated here.
		generateThemePreview(this);
	}
	
	public String getCollectionName()
	{
		return collectionName;
	}
	
	public void setCollectionName(String name)
	{
		this.collectionName = name;
	}
	
	public long getCRCValue()
	{
		return crcValue;
	}
	
	public void setCRCValue(long crcValue)
	{
		this.crcValue = crcValue;
	}
	
	public void setFillColor(Color fill)
	{
		this.bgFillColor = fill;
	}
	
	public Color getFillColor()
	{
		return bgFillColor;
	}
}
