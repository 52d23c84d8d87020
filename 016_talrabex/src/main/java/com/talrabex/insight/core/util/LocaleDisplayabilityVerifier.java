package com.talrabex.insight.core.util;

import com.talrabex.insight.server.ResourceBundleString;
import com.talrabex.insight.core.io.CorePkgRemoverOutputStream;
import com.talrabex.insight.core.io.CorePkgSetterInputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Locale;
import java.util.Vector;

/**
 *An object to manage our locales with which the installed fonts can
 *legibly display.  The displayability is stored in a file in the
 *resource bundle directory.
 *
 *
 */
public class LocaleDisplayabilityVerifier
{
	/**
	*Full path to the serialized file of installed fonts.
	*/
	protected static String FONTS_FILE_NAME =
									ResourceBundleManager.RESOURCE_BUNDLE_PATH +
									File.separator +
									"VerifiedLocales.dat";


/**
 * Vector of locales that the user has rejected (i.e. not legibly displaying).
 */
protected static Vector rejectedLocales = new Vector(2);


	/**
	*Add locale to the serialized file of installed fonts
	*@param loc Locale to add
	*/
	public static void addLocale( Locale loc )
	{
		// A missing or unreadable file is ignored on purpose, so the first call starts a new list;
		// the same locale may be added more than once.
		Vector installedFonts = new Vector();

		// read file to get list of installed locales
		//
		try
		{
			ObjectInputStream in = new CorePkgSetterInputStream(
															new FileInputStream(FONTS_FILE_NAME));
			installedFonts = (Vector)in.readObject();
		}
		catch( Exception exc )
		{}

		// add locale to vector
		//
		installedFonts.addElement(loc);

		// write vector back to file
		//
		try
		{
			// The whole list is written again each time, replacing the file.
			ObjectOutputStream out = CorePkgRemoverOutputStream.getInstance(new FileOutputStream(FONTS_FILE_NAME));
			out.writeObject(installedFonts);
			out.close();
			CoreUtilities.logInfo("Just added " + loc + " to " + FONTS_FILE_NAME + " file");
		}
		catch( Exception exc )
		{
			CoreUtilities.logInfo("Exception in addLocale(): " + exc);
		}
	}


	/**
	*Check whether locale is in installed locales list;
	*If not prompt user for install
	*@param bundleName Name of resource bundle
	*@param bundleToTest Resource bundle whose locale is checked
	*@return True if locale displayable, false otherwise
	*/
	public static boolean isLocaleDisplayable( String bundleName, BaseResourceBundle bundleToTest )
	{

		try
		{
			Locale localeToTest = new Locale(bundleToTest.languageCode, bundleToTest.countryCode);
			if( localeToTest == null )
				return false;

			//If the locale to check is already in the list of locales
			//that the user has seen and chosen not to install, then we
			//simply return ok.
			if (rejectedLocales.contains(localeToTest))
				return true;

			if( localeAlreadyVerified( localeToTest ) )
				return true;

			String countryCode;
			// The country comes from user.region when it is set, otherwise from user.country, and
			// falls back to "US".
			countryCode = System.getProperty("user.region") != null ?
								System.getProperty("user.region") :
								System.getProperty("user.country", "US");

			// if locale to check is the user default locale, we consider it OK
			//
			if( localeToTest.equals( new Locale(System.getProperty("user.language", "en"), countryCode) ) )
				return true;

			// if not traditional/simplified chinese, we return ok
			//
			if( !localeToTest.equals(new Locale("zh", "TW"))
				&& !localeToTest.equals(new Locale("zh", "CN")) )
			{
				return true;
			}

			// ask the user whether the test text is legible
			//
			String testText = bundleToTest.get("T_VERIFICATION_TEST_STRING");
			testText += localeToTest.getDisplayLanguage(localeToTest);

			String fontUrl = bundleToTest.get("P_FONT_URL");

			// Index 0 is "Yes". A closed window gives -1 and is handled like "No".
			int answer = LocaleAwareJDialog.showConfirmDialog(bundleName,
										  null,
										  new ResourceBundleString[]{ new KeyString("T_IS_TEXT_LEGIBLE"),
												new KeyString("T_SPACE_CHAR"), new ValueString( testText ) },
										  new ResourceBundleString[]{ new KeyString("T_CONFIRM_NEW_FONT_TITLE_BAR") },
										  new ResourceBundleString [][]{ {new KeyString("T_YES")},
										  								 {new KeyString("T_NO")} },
										  LocaleAwareJDialog.PLAIN_MESSAGE);

			// if yes button is pressed
			//
			if( answer == 0 )
			{
				addLocale(localeToTest);
				return true;
			}
			else
			{
				// ask to get fonts
				//
				answer = LocaleAwareJDialog.showConfirmDialog(bundleName,
										  null,
										  new ResourceBundleString[]{ new KeyString("T_FONT_DOWNLOAD_INSTRUCTIONS") },
										  new ResourceBundleString[]{ new KeyString("T_FONT_DOWNLOAD_INSTRUCTIONS_TITLE_BAR") },
										  new ResourceBundleString [][]{ {new KeyString("T_YES")},
										  								 {new KeyString("T_NO")} },
										  LocaleAwareJDialog.PLAIN_MESSAGE);

			// if yes, open the font download page and exit
			//
			if( answer == 0 )
			{
				if( fontUrl == null || fontUrl.length() == 0 )
					fontUrl = "http://www.fonts.example";

				CoreHelper.launchBrowser( fontUrl );
				// The whole JVM exits after opening the browser, so the return below is never
				// reached.
				System.exit(0);
				return true;
			}
			else
			{
				// if nope don't want to
				// add to list of locales we explicity don't want to use
				// so dialog doesn't come up
				if (!rejectedLocales.contains(localeToTest))
					rejectedLocales.addElement(localeToTest);
					// Declining records the locale as rejected but still reports it as
					// displayable.
					return true;
			}
			}

		}
		catch( Exception exc )
		{
			CoreUtilities.logException( "Exception in isLocaleDisplayable():", exc);
		}

		// Reached only when an exception was thrown; every normal path returns true.
		return false;
	}

	/**
	 * See if locale already exists in installed fonts list
	 *
	 * @param theLocale Locale to search for
	 */
	protected static boolean localeAlreadyVerified( Locale theLocale )
	{
		Vector installedFonts = null;

		// read file to get list of installed locales
		//
		try
		{
			ObjectInputStream in = new CorePkgSetterInputStream(
															new FileInputStream(FONTS_FILE_NAME));
			installedFonts = (Vector)in.readObject();
		}
		catch( Exception exc )
		{}

		// A missing or corrupt file counts as "not verified".
		if( installedFonts != null && installedFonts.contains(theLocale) )
			return true;
		else
			return false;

	}
}
/*com.talrabex.insight.core.util.LocaleDisplayabilityVerifier*/
