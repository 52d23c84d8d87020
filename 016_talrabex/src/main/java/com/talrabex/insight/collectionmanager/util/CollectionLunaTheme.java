package com.talrabex.insight.collectionmanager.util;

import com.talrabex.insight.core.iface.Theme;
import com.talrabex.insight.core.theme.ThemeImageCreator;
import com.talrabex.insight.core.util.CoreUtilities;
import com.talrabex.insight.core.util.DefaultTheme;

import java.awt.Dimension;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import javax.swing.ImageIcon;

public class CollectionLunaTheme extends CollectionTheme {
	/**
	 * Fixed serial ID so that serialized themes stay compatible when the class changes.
	 */
	static final long serialVersionUID = 3931011786481580975L;

	/**
	 * Constant theme dir used to store Luna theme templates
	 */
	public static String LUNA_THEME_DIR = "LUNA-Theme-Templates";


	public CollectionLunaTheme(String name, String xmlFile){
		super(name, xmlFile);
	}

	/**
	 * Returns the preferred dimensions for the background preview image
	 * @return Dimension object
	 */
 	public Dimension getBackgroundDimension() {
 	    return getBackgroundDimension(LUNA_THEME_DIR);
 	}

 	/**
 	 * Returns the absolute path to the background image file
 	 * @return String path of background image
 	 */
 	public String getBackgroundImageFileName(String themeDirPath){
 		return getThemeImagesDir(themeDirPath, this, false) + File.separator + "lunabackground.jpg";
 	}

  	 /**
 	 * Returns the actual background image as a imageIon
 	 * @return ImageIcon
 	 */
 	public ImageIcon getBackgroundImage() {
 	    return getBackgroundImage(LUNA_THEME_DIR);
 	}

 	/**
 	 * Returns the absolute path to temporarily store template images
 	 * @return String path of images dir
 	 */
 	public String getThemeImagesDir(com.talrabex.insight.core.iface.Theme editTheme, boolean showBackgroundImages) {
 	    return super.getThemeImagesDir(LUNA_THEME_DIR, editTheme, showBackgroundImages);
 	}

 	/**
 	 * Creates a zip file containing all images used by the theme.
 	 * @param editTheme the Theme to get images from.
 	 * @return String, the full path and filename of the zipped up images.
 	 */
    public String createThemeImagesZip(com.talrabex.insight.core.iface.Theme editTheme) {
        return createThemeImagesZip(LUNA_THEME_DIR, editTheme);
    }

 	/**
 	 * Returns the path to the theme preview image
 	 * @return String path to theme preview image
 	 */
 	public String getPreviewImageFileName()
    {
        return getPreviewImageFileName(LUNA_THEME_DIR);
    }

    protected void generateThemePreview(Theme editTheme)
    {
        generateThemePreview(LUNA_THEME_DIR, editTheme);
    }

    public void setPreviewImage(ImageIcon previewImage)
    {
        // Preview is scaled to 754 by 65 pixels for Luna themes.
        setPreviewImage(previewImage, 754, 65);
    }

    /**
     * Sets up the creator but never calls it to produce images; only the background file is
     * copied.
     */
    protected void generateThemeImages(com.talrabex.insight.core.iface.Theme editTheme)
    {
		String dest = getThemeImagesDir(editTheme, true);
		
		ThemeImageCreator creator =
			new ThemeImageCreator(DefaultTheme.resampleDuringResize);
		creator.setDestinationDir(dest);
		creator.setBgImage(editTheme.getBGImageSource());
		//Copy file
		try {
			// A failed copy is only printed, and the background image is still set on the theme
			// below.
			copyImageFileToLunaThemeDir(editTheme);
		} catch (Exception e) {
			e.printStackTrace();
		}
		((DefaultTheme)editTheme).setBackgroundImage(editTheme.getBackgroundImage());
    }
    
	/**
	 * This method copies the image file from user selected file path to
	 * LUNA-Theme-templates directory
	 * @param editTheme
	 * @throws Exception
	 */
	protected void copyImageFileToLunaThemeDir(Theme editTheme) throws Exception {
		String source = editTheme.getBGImageSource();
		// Target is LUNA-Theme-Templates/<theme name>/lunabackground.jpg; the theme folder must
		// already exist or FileOutputStream throws.
		String dest = LUNA_THEME_DIR + System.getProperty("file.separator") + editTheme.getName() + System.getProperty("file.separator") + "lunabackground.jpg";
		
		FileInputStream fis = null;
		BufferedInputStream bis = null;
		FileOutputStream fos = null;
		BufferedOutputStream bos = null;

		try {
			fis = new FileInputStream(new File(source));
			bis = new BufferedInputStream(fis);
			fos = new FileOutputStream(new File(dest));
			bos = new BufferedOutputStream(fos);

			// Copies in 1 KB chunks; only the first i bytes of each read are written.
			byte[] buf = new byte[1024];
			int i = 0;
			CoreUtilities.logInfo("Start coping file from " + source + " to " + dest);
			while ((i = bis.read(buf)) != -1) {
				bos.write(buf, 0, i);
			}
		} finally {
			// Closes the buffered stream first so its pending bytes are flushed before the
			// underlying file closes. If one close throws, the closes after it are skipped.
			if (bos != null) bos.close();
			if (fos != null) fos.close();
			if (bis != null) bis.close();
			if (fis != null) fis.close();
		}
	}

    
} // end class CollectionLunaTheme
