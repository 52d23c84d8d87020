package com.talrabex.insight.client.pcm;

import com.talrabex.insight.client.ExtensionFileFilter;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.collectionmanagement.BaseTheme;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Class manages the storage of PCM themes.</p>
 * The methods interface to the OS creating a theme file.
 * The BaseTheme never sees the file.<br>
 * <br>
 * -All theme files are stored locally with <code>.thm</code>
 * 	extensions in the <br>
 * 	<code>[USER.HOME]/SelmeVia/Theme-Files/</code> directory. The theme directory must
 * 	already exist.<br>
 * <br>
 * <b>Title:</b>			ThemeManager<br>
 * <b>Description:</b>		Manages the locations and accessing of theme files.<br>
 * <p>
 */
public class ThemeManager
{
	/** The location of the files storing all the system's themes. */
	public static final String THEME_DIRECTORY =
		InsightUtilities.getUserHomeDirFilepath("Theme-Files", "SelmeVia");

	/** The suffix used by theme files. */
    public static final String THEME_SUFFIX = ".thm";

	/**
	 * Contructs a BaseTheme object with the passed name.<br>
	 * <b>Note:</b> the returned object is not actually a file on the system.
	 * This object will be stored to a file at the first call to save.
	 *
	 * @param themeName	The name of the returned theme.
	 *
	 * @return A BaseTheme object.
	 */
    public static BaseTheme getInstance(String themeName)
	{	return new BaseTheme(false, themeName, "");		}

	/**
	 * Editable themes always get the name "custom"; pass false for a fixed theme.
	 */
	public static BaseTheme getInstance(boolean editable)
	{	return new BaseTheme(editable, "custom", "");	}

	/**
	 * Lists all the available theme files in the THEME_DIRECTORY directory.
	 *
	 * The listed themes will end in the <code>THEME_SUFFIX</code>.
	 *
	 * @return	A string array of all the theme file names.
	 *		Null on error.
	 */
	public static String[] listAvailableThemes()
	{
		File templateFilePath = new File (THEME_DIRECTORY);
		// The filter is given the suffix without its leading dot. The result is null when the
		// directory is missing or cannot be read.
		return templateFilePath.list (new ExtensionFileFilter
										  (THEME_SUFFIX.substring(1)));
	}

	/**
	 * Saves the incoming BaseTheme object to a [BaseTheme.name]THEME_SUFFIX
	 * file in THEME_DIRECTORY.
	 *
	 * @param baseTheme An instance of a BaseTheme object .
	 *
	 * @throws IOException if there is an error saving the BaseTheme object.
	 */
	public static void saveThemeObject(BaseTheme baseTheme)
		throws IOException
	{
		File templateFilePath = new File (THEME_DIRECTORY);
		// The file name comes from the theme name, so a name with path parts is refused by
		// resolveThemeFile instead of being written elsewhere.
		File outputFile = resolveThemeFile (templateFilePath, baseTheme.getName() + THEME_SUFFIX);
		FileOutputStream out = new FileOutputStream (outputFile);
		ObjectOutputStream s = new ObjectOutputStream (out);
		s.writeObject (baseTheme);
		s.flush();
		// Closing the object stream also closes the file stream; if writeObject throws, neither is
		// closed here.
		s.close();
	}

	/**
	 * reads a theme file stored in the THEME_DIRECTORY directory.
	 *
	 * All theme files must end with the THEME_SUFFIX. All theme files are
	 * stored in the THEME_DIRECTORY directory.
	 *
	 * @param baseTheme Name of the BaseTheme to return. If the baseTheme param does not
	 *					end in THEME_SUFFIX, then the THEME_SUFFIX is automatically added
	 *					to the name before reading.
	 *
	 * @return The BaseTheme read from the file.
	 *
	 * @throws IOException if there is an error reading the BaseTheme.
	 * @throws ClassNotFoundException if the class of the stored object cannot be found.
	 */
	public static BaseTheme readThemeObject(String baseTheme)
		throws IOException, ClassNotFoundException
	{
		File templateFilePath = new File (THEME_DIRECTORY);
		if (!baseTheme.endsWith(THEME_SUFFIX))
		{
			baseTheme = baseTheme + THEME_SUFFIX;
		}

		// Appends the suffix only when it is missing, so "a" and "a.thm" read the same file.
		File inputFile = resolveThemeFile (templateFilePath, baseTheme);
		FileInputStream inp = new FileInputStream (inputFile);
		ObjectInputStream s = new ObjectInputStream (inp);
		// The cast fails with ClassCastException if the file holds some other serialized object.
		BaseTheme theme = (BaseTheme) s.readObject();
		s.close();
		return theme;
	}

	private static File resolveThemeFile(File themeDir, String fileName)
		throws IOException
	{
		File file = new File (themeDir, fileName);
		// Compares canonical paths so ".." parts and links are resolved before the check. The
		// separator is added so a sibling such as "Theme-Files2" does not match as a prefix.
		String base = themeDir.getCanonicalPath();
		if (!base.endsWith(File.separator))
			base = base + File.separator;
		if (!file.getCanonicalPath().startsWith(base))
			throw new IOException ("Theme file is outside the theme directory: " + fileName);
		return file;
	}

    /**
     * Writes ten themes, then lists and reads them back. listAvailableThemes returns null when the
     * directory is missing, and the loop would then throw.
     */
    public static void main(String[] args)
		throws Throwable
    {
		for (int ix = 0; ix < 10; ix++)
		{
			BaseTheme theme = ThemeManager.getInstance("Theme " + ix);
			theme.setBackgroundImage("images/" + theme.getName() + ".jpg");
			ThemeManager.saveThemeObject(theme);
		}

		String[] themes = ThemeManager.listAvailableThemes();
		for (int ix = 0; ix < themes.length; ix++)
		{
			BaseTheme theme = ThemeManager.readThemeObject(themes[ix]);
			System.out.println("theme[" + ix + "]: " + theme.getName() +
								" bk: " + theme.getBackgroundImage());
		}
	}
}
