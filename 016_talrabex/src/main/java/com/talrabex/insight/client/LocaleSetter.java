/*
 * Keeps static locale state for the client: the current locale, which starts as the JVM default,
 * and LANGUAGES, the Locale list obtained from the user server. obtainUserServerLanguages has to
 * run first so that getLocaleNames and setCurrentLocale(int) see a filled list. Both of those use
 * the same vector, so an index chosen from the returned names selects the matching Locale.
 */
package com.talrabex.insight.client;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightResourceBundle;
import com.talrabex.insight.server.InsightUserClient;

import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;

public class LocaleSetter {

	public static boolean IS_INTERNATIONAL = false;

	private static Locale currentLocale;
	private static String userLanguage;
	private static Vector LANGUAGES;

	static {
		LANGUAGES = new Vector();
		currentLocale = Locale.getDefault();
		userLanguage = System.getProperty("user.language");
	}


	/**
	 * Returns the display names of the available languages.
	 * @return Object[]
	 */
	public static Object[] getLocaleNames() {
		// The array keeps LANGUAGES order, which is what lets setCurrentLocale(int) take an index
		// from this list.
		String[] toReturn = new String[LANGUAGES.size()];

		for (int i = 0; i < LANGUAGES.size(); i++) {
			Locale l = (Locale)LANGUAGES.elementAt(i);
			toReturn[i] = getDisplayLanguage(l);
		}
		return toReturn;
	}


	public static String getDisplayLanguage(Locale l) {
		String toReturn = "";
		try {
			// The Chinese variants get an encoding suffix; zh_TW under an English default locale
			// gives "Chinese Big5".
			if (l.equals(Locale.TRADITIONAL_CHINESE)) {
				toReturn = l.getDisplayLanguage() + " Big5";
			}
			else if (l.equals(Locale.SIMPLIFIED_CHINESE)) {
				toReturn = l.getDisplayLanguage() + " GB2312";
			}
			else {
				toReturn = l.getDisplayLanguage();
			}
		}
		catch (Exception exc) {
			// Any exception from the lookup yields an empty name.
			toReturn = "";
		}
		return toReturn;
	}


	/**
	 * Method obtainUserServerLanguages.
	 */
	public static void obtainUserServerLanguages() {
		obtainUserServerLanguages(null);
	}

	/**
	 * Method obtainUserServerLanguages.
	 * @param iuc
	 */
	public static void obtainUserServerLanguages(InsightUserClient iuc) {

		boolean iucCreated = false;

		// A client created here is closed at the end, while a client passed in by the caller is
		// left open.
		if (iuc == null) {
			iuc = new InsightUserClient(LunaClientBase.USER_SERVER_ADDRESS);
			iucCreated = true;
		}

		if (iuc.isConnectionGood()) {
			// The server's vector replaces the previous list.
			LANGUAGES = iuc.getAvailableCollectionsLanguages();

			debugOut("Received " + LANGUAGES.size() + " available collection languages.", Debug.HIGH);

			for (Enumeration e = LANGUAGES.elements(); e.hasMoreElements();) {
				debugOut("The user server contains collections with these locales: " + e.nextElement(), Debug.HIGH);
			}
		}
		else {
			// Without a server connection, fall back to a local bundle for the current locale;
			// if there is none, resource bundles are turned off.
			InsightResourceBundle irb = InsightResourceBundleManager.getInstance().load(getCurrentLocale().getLanguage(), getCurrentLocale().getCountry());

			// Both branches empty the list; a missing local bundle also turns resource bundles off
			// globally.
			if (irb != null) {
				LANGUAGES = new Vector();
			}
			else {
				// Components built after this call skip all bundle lookups, because their
				// constructors test this flag.
				InsightConstants.USE_RESOURCE_BUNDLE = false;
				LANGUAGES = new Vector();
			}
		}

		if (iucCreated) {
			iuc.closeConnection();
		}

	}

	public static void setCurrentLocale(int i) {
		// Vector.elementAt throws ArrayIndexOutOfBoundsException when i is outside the current
		// list.
		currentLocale = (Locale)LANGUAGES.elementAt(i);
	}

	/**
	 * The new locale is not checked against LANGUAGES.
	 */
	public static Locale setCurrentLocale(String localeValue, String region) {
		currentLocale = new Locale(localeValue, region);
		return currentLocale;
	}

	/**
	 * Returns the currentLocale.
	 * @return Locale
	 */

	public static Locale getCurrentLocale() {
		return currentLocale;
	}





	//---------------------------------------------------------------------------------------------
	// COMMON METHODS
	//---------------------------------------------------------------------------------------------

	/**
	 *  Default debugging method.
	 */
	public static void debugOut(String message) {
		debugOut(message, Debug.MEDIUM);
	}


	/**
	 *  Default debugging method.
	 */
	public static void debugOut(String message, int debugLevel) {
		Debug.debugOut("LocaleSetter: " + message, debugLevel);
	}

}//end LocaleSetter class
