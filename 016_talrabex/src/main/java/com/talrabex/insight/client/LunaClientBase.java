package com.talrabex.insight.client;

import com.talrabex.insight.server.EnhancedProperties;
import com.talrabex.insight.server.InsightUser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;

/**
 * Holds client-wide static state: the user server address, the current user, and the SPS override
 * settings that rewrite image URLs to local media. The state is shared by every caller, and no
 * method here synchronizes on it.
 */
public abstract class LunaClientBase implements InsightCore
{
	/**
	* Address of the user server
	*/
    public static String USER_SERVER_ADDRESS = "127.0.0.1";
    
    /**
    * List of user server addresses
    */
    public static List USER_SERVER_ADDRESS_LIST = new Vector(0);
    
    /**
    * Current user logged in
    */
    public static InsightUser INSIGHT_USER = null;

	/**
	* Controls whether image URLs are redirected to local media. Off by default.
	*/

	protected static boolean SPS_OVERRIDE_MODE = false;

	/**
	* Default override substitution boundary string
	*/
	protected static String SPS_OVERRIDE_BOUNDARY = "<SERVER_SPS>";

	/**
	* Compiled pattern for matching the boundary when not in override mode (the boundary is
	* just stripped - the remainder is retained)
	*/
	private static Pattern SPS_NO_OVERRIDE_PATTERN = Pattern.compile(SPS_OVERRIDE_BOUNDARY);

	/**
	* Compiled pattern for matching override strings: all characters up to and including
	* the boundary are replaced by the override value.
	*/
	private static Pattern SPS_OVERRIDE_PATTERN = Pattern.compile("^.*" + SPS_OVERRIDE_BOUNDARY);

	/**
	* Compiled pattern matching the suffix of override strings (stripped off after substitution):
	* '&', a name, '=' and anything up to the end.
	*/
	private static Pattern SPS_SUFFIX_PATTERN = Pattern.compile("&.+=.*$");

	/**
	* String holding SPS override value
	*/
	protected static String SPS_OVERRIDE_VALUE = "";

	/**
	* Prompts user for override value
	*/
	public static String promptForInitialOverrideValue()
	{
		String drivePath = null;
		File theFile = null;
		// Saved so the finally block can restore it. The system look and feel applies only while
		// the chooser is shown.
		LookAndFeel oldLnf = UIManager.getLookAndFeel();

		try
		{
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());		// use system look and feel for the chooser

			JFrame frame = new JFrame(); // dummy frame to parent the file dialog to
			JFileChooser chooser = new JFileChooser();
			String selectPrompt =
				InsightConstants.USE_RESOURCE_BUNDLE
					? InsightResourceBundleManager.getInstance().getResourceString("T_SELECT_LOCAL_MEDIA_PATH", null, null, "Select Drive Path to Media...")
					: "Select Drive Path to Media...";

			String ok =
				InsightConstants.USE_RESOURCE_BUNDLE
					? InsightResourceBundleManager.getInstance().getResourceString("T_OK", null, null, "OK")
					: "OK";

			chooser.setDialogTitle(selectPrompt);
			chooser.setDialogType(JFileChooser.OPEN_DIALOG);
			chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			chooser.setApproveButtonText(ok);

			int retval = chooser.showDialog(frame, null);

			if (retval == JFileChooser.APPROVE_OPTION)
				theFile = chooser.getSelectedFile();

			if (theFile != null)
			{
				try
				{
					// Yields a file: URL string, for example "file:/D:/media/", which becomes the
					// override value inserted into image URLs.
					drivePath = theFile.toURI().toURL().toString();
				}
				catch (IOException e)
				{
					// ignored
				}
			}
		}
		catch (Exception e)
		{
			// ignored
		}
		finally
		{
			try
			{
				UIManager.setLookAndFeel(oldLnf);
			}
			catch (Exception e)
			{
				// ignored
			}
		}

		// Null when the dialog is cancelled or anything fails.
		return drivePath;
	}

	/**
	* Sets client-wide override config attributes from SPS configuration file.
	*/
	public static void configureSPSOverride(String propsFile, boolean askForInitialValue)
	{
		EnhancedProperties props = new EnhancedProperties();
		FileInputStream fis = null;
		FileWriter fw = null;

		try
		{
			fis = new FileInputStream(propsFile);
			props.load(fis);
			fis.close();
			setSPSOverrideMode(props.getBooleanProperty("SPSOverrideMode", SPS_OVERRIDE_MODE));
			// The boundary is compiled as a regex, so metacharacters in it act as pattern syntax,
			// not literal text.
			setSPSOverrideBoundary(props.getProperty("SPSOverrideBoundary", SPS_OVERRIDE_BOUNDARY));
			// A null value here means none is configured. In override mode it triggers the prompt
			// below or is replaced by an empty string, so evaluateImageURL never passes null to
			// replaceFirst.
			setSPSOverrideValue(props.getProperty("SPSOverrideValue"));

			// PROMPT USER FOR VALUE ONLY IF IN OVERRIDE MODE AND NO VALUE IS CONFIGURED

			if ((SPS_OVERRIDE_MODE) && (SPS_OVERRIDE_VALUE == null))
			{
				if (askForInitialValue)
				{
					SPS_OVERRIDE_VALUE = promptForInitialOverrideValue();

					if (SPS_OVERRIDE_VALUE != null)
					{
						// APPEND THE CHOSEN VALUE TO THE CONFIG FILE
						fw = new FileWriter(propsFile, true);
						String nl = null;
						try
						{
							nl = System.getProperty("line.separator");
						}
						catch (Exception e)
						{
							nl = "\n";
						}

						fw.write(nl + nl + "# Path to root directory of local media files" + nl +
								 "SPSOverrideValue = " + SPS_OVERRIDE_VALUE + nl);
						fw.flush();
					}
					else
						SPS_OVERRIDE_VALUE = "";
				}
				else
					SPS_OVERRIDE_VALUE = "";
			}
		}
		catch (IOException ioexc)
		{
			// Inability to read config will throw IOException -- be silent on this
		}
		finally
		{
			try
			{
				if (fis != null)
					fis.close();
				if (fw != null)
					fw.close();
			}
			catch (Exception e)
			{
				// ignored
			}
		}
	}

	/**
	* Returns true if override mode is on and the URL is a file URL.
	*/
	public static boolean isSPSOverrideMode(URL url)
	{
		// The url must be non-null.
		return (SPS_OVERRIDE_MODE && url.toString().startsWith("file:"));
	}


	/**
	* Turns override mode on or off.
	*/
	public static void setSPSOverrideMode(boolean mode)
	{
		SPS_OVERRIDE_MODE = mode;
	}

	/**
	* Sets SPS_OVERRIDE_VALUE, the substitution for the part of the path up to the boundary
	*/
	public static void setSPSOverrideValue(String value)
	{
		SPS_OVERRIDE_VALUE = value;
	}

	/**
	* Sets the boundary string and recompiles the regex patterns that use it.
	*/
	public static void setSPSOverrideBoundary(String boundary)
	{
		SPS_OVERRIDE_BOUNDARY = boundary;
		// Both patterns must be rebuilt together, or they would disagree with the boundary.
		SPS_OVERRIDE_PATTERN = Pattern.compile("^.*" + SPS_OVERRIDE_BOUNDARY);
		SPS_NO_OVERRIDE_PATTERN = Pattern.compile(SPS_OVERRIDE_BOUNDARY);
	}

	/**
	* Evaluates Image URL.
	*
	* In override mode, everything up to and including SPS_OVERRIDE_BOUNDARY (<SERVER_SPS> by default)
	* is replaced by the override value, and if a replacement happened, a trailing "&name=value..."
	* suffix is stripped.  Otherwise only the boundary string itself is removed.
	*
	* @param imageURL The original image URL.
	*
	* @return The evaluated URL, or imageURL if the result is not a valid URL.
	*/
	public static URL evaluateImageURL(URL imageURL)
	{
		String rc = null;
		String imageString = imageURL.toString();

		// Special logic to handle override
		if (SPS_OVERRIDE_MODE)
		{
			// ONE - substitute the local drive reference for everything up to the boundary
			rc = SPS_OVERRIDE_PATTERN.matcher(imageString).replaceFirst(java.util.regex.Matcher.quoteReplacement(SPS_OVERRIDE_VALUE));

			// TWO - if a substitution happened, strip the argument suffix
			if (!imageString.equals(rc))
				rc = SPS_SUFFIX_PATTERN.matcher(rc).replaceFirst("");
		}

		else // ONLY STRIP THE BOUNDARY STRING
		{
			rc = SPS_NO_OVERRIDE_PATTERN.matcher(imageURL.toString()).replaceFirst("");
		}

		try
		{
			return new URL(rc);
		}
		catch(MalformedURLException exc)
		{
			// For example, an empty override value leaves "img/a.jpg" with no protocol, so the
			// original URL is returned.
			return imageURL;
		}
	}
}
