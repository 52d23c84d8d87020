/*
 * Decides whether text in a resource bundle's locale can be shown, and asks the user only when the
 * locale is Chinese (zh_TW or zh_CN), is not the system locale and has not been confirmed before.
 * Confirmed locales persist across runs as one serialized Vector in a file beside the resource
 * bundles: addLocale reads, appends and rewrites it, and localeAlreadyVerified reads it to check
 * membership. Locales for which the user declines a font download are kept only in memory, so the
 * same session does not ask again.
 */
package com.talrabex.insight.client;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightResourceBundle;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.KeyString;
import com.talrabex.insight.server.ResourceBundleString;
import com.talrabex.insight.server.ValueString;
import com.talrabex.insight.server.io.InsightPkgRemoverOutputStream;
import com.talrabex.insight.server.io.InsightPkgSetterInputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Locale;
import java.util.Vector;

import javax.swing.JOptionPane;

public class LocaleDisplayabilityVerifier {

	/**
	 * File holding the serialized Vector of Locale objects that users have confirmed as legible.
	 */
	static protected String FONTS_FILE_NAME = InsightResourceBundleManager.RESOURCE_BUNDLE_PATH +
									File.separator + "VerifiedLocales.dat";

	/**
	 * Session-only list of declined locales; it is never written to disk.
	 */
	static protected Vector rejectedLocales = new Vector(2);


	public static void addLocale(Locale loc) {
		Vector installedFonts = new Vector();
		try {
			// If the file is missing or unreadable the exception is swallowed and the empty Vector
			// is kept, so the rewrite below replaces a damaged file with one holding only this
			// locale.
			ObjectInputStream in = new InsightPkgSetterInputStream(new FileInputStream(FONTS_FILE_NAME));
			installedFonts =  (Vector)in.readObject();
		} catch (Exception exc) {}

		installedFonts.addElement(loc);

		try {
			// The whole Vector is written back, overwriting the previous file contents.
			ObjectOutputStream out = InsightPkgRemoverOutputStream.getInstance(new FileOutputStream(FONTS_FILE_NAME));

			out.writeObject(installedFonts);
			debugOut("Just added " + loc + " to " + FONTS_FILE_NAME + " file");
		} catch (Exception exc) {
			debugOut("Exception in addLocale(): " + exc);
		}
	}//end addLocale


	/**
	 * Returns false only when an exception is caught; every other path returns true, including
	 * after the user declines.
	 */
	public static boolean isLocaleDisplayable(InsightResourceBundle bundleToTest) {

		try {
			Locale localeToTest = new Locale(bundleToTest.languageCode, bundleToTest.countryCode);

			if (localeToTest == null) {
				return false;
			}

			if (rejectedLocales.contains(localeToTest)) {
				return true;
			}

			if (localeAlreadyVerified(localeToTest)) {
				return true;
			}

			// The user.region property takes precedence over user.country, and the defaults are
			// "US" and "en".
			String countryCode = (System.getProperty("user.region") != null)
									? System.getProperty("user.region")
									: System.getProperty("user.country", "US");

			if (localeToTest.equals(new Locale(System.getProperty("user.language", "en"), countryCode))) {
				return true;
			}

			// Only these two Chinese locales go on to the prompts; every other locale passes
			// without asking.
			if (!localeToTest.equals(new Locale("zh", "TW")) &&
					!localeToTest.equals(new Locale("zh", "CN"))) {
				return true;
			}

			// The test text is the bundle's verification string followed by the language's name in
			// that same language.
			String testText = (bundleToTest.get("T_VERIFICATION_TEST_STRING") +
								localeToTest.getDisplayLanguage(localeToTest));

			String fontUrl = bundleToTest.get("P_FONT_URL");

			// Ask whether the test text in this locale is legible
			int answer = LocaleAwareJDialog.showConfirmDialog(null,
						new ResourceBundleString[] {
									new KeyString("T_IS_TEXT_LEGIBLE"),
									new KeyString("T_SPACE_CHAR"),
									new ValueString(testText) },
						new ResourceBundleString[] {
									new KeyString("T_CONFIRM_NEW_FONT_TITLE_BAR")},
						new ResourceBundleString[][] {
								{new KeyString("T_YES")},
								{new KeyString("T_NO")}},
						LocaleAwareJDialog.PLAIN_MESSAGE);

			// A yes is saved to the file, so localeAlreadyVerified skips this locale on later
			// runs.
			if (answer == JOptionPane.YES_OPTION) {
				addLocale(localeToTest);

				return true;
			}

			// Offer to download a font
			answer = LocaleAwareJDialog.showConfirmDialog(null,
						new ResourceBundleString[] { new KeyString("T_FONT_DOWNLOAD_INSTRUCTIONS") },
						new ResourceBundleString[] { new KeyString("T_FONT_DOWNLOAD_INSTRUCTIONS_TITLE_BAR")},
						new ResourceBundleString[][] {
								{new KeyString("T_YES")},
								{new KeyString("T_NO")}},
						LocaleAwareJDialog.PLAIN_MESSAGE);

			if (answer == JOptionPane.YES_OPTION) {

				if (fontUrl == null || fontUrl.length() == 0) {
					fontUrl = "http://www.example-vendor.example";
				}

				InsightHelper.launchBrowser(fontUrl);
				// The whole JVM exits once the browser has been launched.
				System.exit(0);
			}
			else {
				// Once recorded here, the rejectedLocales check returns true for this locale
				// without showing the dialogs again.
				if (!rejectedLocales.contains(localeToTest)) {
					rejectedLocales.addElement(localeToTest);
				}
			}

			return true;

		} catch (Exception exc) {
			debugOut("Exception in isLocaleDisplayable():\n" + InsightUtilities.getStackTrace(exc));
			return false;
		}
	}//end isLocaleDisplayable


	/**
	 * Reads the file fresh on every call; an unreadable or missing file counts as not verified.
	 */
	protected static boolean localeAlreadyVerified(Locale theLocale) {
		Vector installedFonts = null;

		try {
			ObjectInputStream in = new InsightPkgSetterInputStream(new FileInputStream(FONTS_FILE_NAME));
			installedFonts =  (Vector)in.readObject();
		} catch (Exception exc) {}

		if (installedFonts != null && installedFonts.contains(theLocale)) {
			return true;
		}

		return false;
	}


	/**
	 * Default debugging method.
	 *
	 * @param message  the debugging message to log or display
	 */
	public static void debugOut(String message) {
		debugOut(message, Debug.MEDIUM);
	}

	/**
	 * Default debugging method.
	 *
	 * @param message  the debugging message to log or display
	 * @param debugLevel  one of the debugging levels specified in Debug
	 */
	public static void debugOut(String message, int debugLevel) {
		Debug.debugOut("LDV: " + message, debugLevel);
	}

}//end LocaleDisplayabilityVerifier
