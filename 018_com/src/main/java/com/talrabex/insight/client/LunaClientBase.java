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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;

/**
 * Abstract client base implementing InsightCore. Holds the server
 * address and user, and the handling of SPS URL overriding.
 */
public abstract class LunaClientBase implements InsightCore
{
  /**
   * Storage for the server address.
   */ 
    public static String USER_SERVER_ADDRESS = "127.0.0.1";
    
    /**
     * Holds the list of server addresses
     */
    public static List USER_SERVER_ADDRESS_LIST = new Vector(0);

    /**
     * Holds the InsightUser object
     */
    public static InsightUser INSIGHT_USER = null;

    /** Used to enable/disable the overriding of SPS URLs */
	protected static boolean SPS_OVERRIDE_MODE = false;
	
	/** 
	 * Used as a boundary marker to tell the client viewer where the SPS information is 
	 *   located within an SPS URL.
	 *   <p><strong> 
	 *    NB - In override mode everything to the left of the boundary marker,
	 *    up to and including the marker, is replaced by the override value;
	 *    otherwise only the marker itself is removed.
	 *	</strong>
	 */
	protected static String SPS_OVERRIDE_BOUNDARY = "<SERVER_SPS>";

	/** Pattern corresponding to SPS_OVERRIDE_BOUNDARY */
	private static Pattern SPS_NO_OVERRIDE_PATTERN = 
							Pattern.compile(SPS_OVERRIDE_BOUNDARY);

	/** 
	 * Pattern corresponding to SPS_OVERRIDE_BOUNDARY that 
	 * throws away everything up to and including it.
	 */
	private static Pattern SPS_OVERRIDE_PATTERN = 
							Pattern.compile("^.*" + SPS_OVERRIDE_BOUNDARY);
	
	/** Pattern that removes the '&filename=blah' on the end of URLs */
	private static Pattern SPS_SUFFIX_PATTERN = Pattern.compile("&.+=.*$");

	
	/**
	 * This string will initially be blank. It needs to be set during
	 * the start-up process.
	 *
	 * @see #setSPSOverrideValue(String)
	 */
	protected static String SPS_OVERRIDE_VALUE = "";

	/** Prompts the user for the path to their local media */
    public static String promptForInitialOverrideValue()
    {
		String resultURL = null;
		File resultFile = null;
		// The system look and feel is used only for the chooser and is restored in finally, even
		// on failure.
		LookAndFeel savedPLAF = UIManager.getLookAndFeel();

		try
		{
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			JFrame dialogBox = new JFrame();

			JFileChooser fileChooser = new JFileChooser();
			String localDirChoiceTitle = 
				InsightConstants.USE_RESOURCE_BUNDLE ? 
					InsightResourceBundleManager.getInstance().getResourceString(
					  "T_SELECT_LOCAL_MEDIA_PATH", null, null,
					  "Select Drive Path to Media...") 
			  	: "Select Drive Path to Media...";
			String okText = 
				InsightConstants.USE_RESOURCE_BUNDLE ? 
					InsightResourceBundleManager.getInstance().getResourceString( 
					  "T_OK", null, null, "OK" ) 
				: "OK";

			fileChooser.setDialogTitle( localDirChoiceTitle );
			fileChooser.setDialogType( JFileChooser.OPEN_DIALOG );
			fileChooser.setFileSelectionMode( JFileChooser.DIRECTORIES_ONLY );
			fileChooser.setApproveButtonText( okText );
			
			if ( fileChooser.showDialog(dialogBox, null) == JFileChooser.APPROVE_OPTION )
				resultFile =  fileChooser.getSelectedFile();
			
			if (resultFile != null)
				try { resultURL = resultFile.toURI().toURL().toString(); } 
				catch (IOException e){};
				
		} 
		catch(Exception ex1) { }
		finally { try{ UIManager.setLookAndFeel(savedPLAF);} catch(Exception ex3){} }
	
		// Null when the user cancels or anything fails.
		return resultURL;
	}

	/**
	 * Reads the SPS override settings from the props file.
	 *
     * @param overridePropsFileName The props file
	 * @param prompt boolean value that indicates whether to
	 * prompt for the local override path when override mode is on
	 * and SPSOverrideValue is not set in the props. The chosen path
	 * is appended to the props file.
	 */
	public static void configureSPSOverride(String overridePropsFileName, 
											boolean prompt)
	{
		EnhancedProperties props =  new EnhancedProperties();
		FileInputStream fis = null;
		FileWriter fw = null;

		try 
		{
		    fis = new FileInputStream(overridePropsFileName);
            // If the file is missing or unreadable, the IOException skips all settings and the
            // current static values stay in place.
            props.load(fis);
			fis.close();

			setSPSOverrideMode(
				props.getBooleanProperty("SPSOverrideMode", SPS_OVERRIDE_MODE));
            
            setSPSOverrideBoundary(props.getProperty("SPSOverrideBoundary", SPS_OVERRIDE_BOUNDARY));
            
			// A missing key sets the value to null, which is what triggers the prompt below.
			setSPSOverrideValue(props.getProperty("SPSOverrideValue"));
        
			// No override value in the props:
			// prompt the user for it and store it in the props file.
			if (SPS_OVERRIDE_MODE && (SPS_OVERRIDE_VALUE == null))
			{
				if (prompt)
				{
					SPS_OVERRIDE_VALUE = promptForInitialOverrideValue();

					if (SPS_OVERRIDE_VALUE != null)
					{
						// Opened in append mode, so the existing props stay and only the new key
						// is added at the end.
						fw = new FileWriter(overridePropsFileName, true);

						String lineSeparator = null;
						try{lineSeparator = System.getProperty("line.separator");}
						catch(Exception ex){lineSeparator="\n";}

						fw.write(lineSeparator + lineSeparator +
						   "# Path to root directory of local media files" + lineSeparator +
						   "SPSOverrideValue = " + SPS_OVERRIDE_VALUE + lineSeparator);
						fw.flush();
					}
					else
						SPS_OVERRIDE_VALUE = "";
				}
				else // SPS_OVERRIDE_VALUE is not set, but we're not prompting
					SPS_OVERRIDE_VALUE = "";
			}
		} 		
		catch (IOException x) 
		{
    	}
		finally
    	{
			try
			{
				if (fis != null) fis.close();
				if (fw != null) fw.close();
			}			
			catch(Exception ex) {}
    	}       
	}

	/** 
	 * @return true if SPS override is enabled and the URL starts with [file:]. 
	 */
	public static boolean isSPSOverrideMode(URL url)
	{
		boolean result = false;
		if ( SPS_OVERRIDE_MODE && url.toString().startsWith("file:") )
			result = true;

		return result;
	}

	/** Sets whether SPS override is enabled or not. */
	public static void setSPSOverrideMode(boolean b)
	{
	    SPS_OVERRIDE_MODE = b;
	}
	/**
	 * Sets the override value that will replace <strong>all</strong>
	 * protocol identifiers up to and including the boundary marker.
	 *
	 * @param overrideValue the base directory to fetch files from 
	 * @see #SPS_OVERRIDE_VALUE
	 */
	public static void setSPSOverrideValue(String overrideValue)
	{
		SPS_OVERRIDE_VALUE = overrideValue;
	}

	/**
	 * Sets the override boundary.
	 *
	 * @param boundary the new boundary value that separates the
	 * protocol identifier from the SPS info.
	 * @see #SPS_OVERRIDE_BOUNDARY
	 */
	public static void setSPSOverrideBoundary(String boundary)
	{
		// The boundary is compiled as a regular expression, so metacharacters in it are not
		// matched literally.
		SPS_OVERRIDE_BOUNDARY = boundary;
		SPS_OVERRIDE_PATTERN = 
				Pattern.compile("^.*" + SPS_OVERRIDE_BOUNDARY);
		SPS_NO_OVERRIDE_PATTERN = Pattern.compile(SPS_OVERRIDE_BOUNDARY);
	}

    /** 
     * Checks if SPS overriding is on or not. If it is <i>on</i> (as determined
     * by <code>SPS_OVERRIDE_MODE</code>), then it replaces the preceding part
	 * of a URL string (up to and including the override boundary marker
	 * <code>SPS_OVERRIDE_BOUNDARY</code>) with the initilaized 
	 * <code>SPS_OVERRIDE_VALUE</code> string and, if anything was replaced,
	 * drops a trailing '&amp;name=value' part. Otherwise only the boundary
	 * marker is removed. If the result is not a valid URL, the given URL
	 * is returned.
	 * <p>
	 * Example: [http://media.example:80/&lt;SERVER_SPS&gt;images/a.gif&amp;size=1]
	 * 		--&gt; [file:C:/images/a.gif] with an override value of [file:C:/]
	 */
	public static URL evaluateImageURL(URL url)
	{
		String result = null;
		
		final String originalValue = url.toString();

		if ( SPS_OVERRIDE_MODE )
		{			
			// the override value is put in literally, "$" and "\" included
			result = SPS_OVERRIDE_PATTERN.matcher(originalValue).replaceFirst(Matcher.quoteReplacement(SPS_OVERRIDE_VALUE));

			// strip the trailing '&name=value' part from an overridden URL
			if ( !originalValue.equals(result) )
				result = SPS_SUFFIX_PATTERN.matcher(result).replaceFirst("");

		}
		else 
		{
			// only remove the boundary marker
			result = SPS_NO_OVERRIDE_PATTERN.matcher(url.toString()).replaceFirst("");
		}
		
		// A result that is not a valid URL, such as an empty override value, falls back to the
		// given URL.
		try { return new URL(result); } catch (MalformedURLException ex) { return url; }
	}
}
