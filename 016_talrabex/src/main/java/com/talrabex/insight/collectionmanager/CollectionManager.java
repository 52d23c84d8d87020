/*
 * Startup code for a standalone collection-management client. main reads a configuration file from
 * the working directory into global static settings, checks licenses, applies command-line
 * overrides and then constructs the single instance. The constructor runs the rest of the flow in
 * a fixed order: splash screen, a logon loop against the user server, then a selection loop. That
 * loop opens collection-server clients, starts user group sessions, downloads configuration and
 * checks privileges before a wizard opens. State passes through shared statics here and in
 * CollectionConfiguration and InsightConstants: USER_SERVER_ADDRESS, SELECTED_COLLECTIONS,
 * USER_COLLECTIONS, INSIGHT_USER and tci. The remaining client-base hooks return fixed values or
 * do nothing.
 */
package com.talrabex.insight.collectionmanager;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.ConnectionMonitor;
import com.talrabex.insight.client.GroupSessionUnavailableException;
import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.client.InvalidTransmissionException;
import com.talrabex.insight.client.LunaClientBase;
import com.talrabex.insight.client.Thumbnail;
import com.talrabex.insight.client.collectionmanagement.CollectionManagementCommandNode;
import com.talrabex.insight.client.collectionmanagement.CollectionManagementSettings;
import com.talrabex.insight.client.groupworkspace.GroupWorkspace;
import com.talrabex.insight.client.lunametal.LunaMetalLookAndFeel;
import com.talrabex.insight.client.media.MediaViewer;
import com.talrabex.insight.client.mediaworkspace.MediaWorkspace;
import com.talrabex.insight.client.pcm.PersonalCollectionsUIConfiguration;
import com.talrabex.insight.client.security.DefaultCallbackHandler;
import com.talrabex.insight.client.security.InsightUserManager;
import com.talrabex.insight.client.security.LDAPAuthorizationHandler;
import com.talrabex.insight.client.security.iface.InsightSecurityException;
import com.talrabex.insight.client.security.iface.SecurityServerConnectionException;
import com.talrabex.insight.collectionmanager.util.CollectionTheme;
import com.talrabex.insight.core.iface.ResourceLoader;
import com.talrabex.insight.core.iface.ResourceLoaderFactory;
import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.UIManager;
import com.talrabex.insight.core.license.InsightLicenseClientManager;
import com.talrabex.insight.core.util.BaseResourceBundle;
import com.talrabex.insight.core.util.CommandLineParser;
import com.talrabex.insight.core.util.CoreUtilities;
import com.talrabex.insight.core.util.DefaultTheme;
import com.talrabex.insight.core.util.ResourceBundleManager;
import com.talrabex.insight.inscribe.MedeEnabledException;
import com.talrabex.insight.inscribe.MedeException;
import com.talrabex.insight.server.CollectionKey;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.EnhancedProperties;
import com.talrabex.insight.server.InsightSmartClient;
import com.talrabex.insight.server.InsightUserClient;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.InsightVersion;
import com.talrabex.insight.server.TrinityCollectionInfo;
import com.talrabex.insight.server.VirtualCollectionInfo;
import com.talrabex.insight.server.inscribe.MedePrivileges;
import com.talrabex.insight.server.inscribe.MedeSmartClient;
import com.talrabex.insight.server.links.LinkData;
import com.talrabex.insight.server.security.InsightSecuritySettings;
import com.talrabex.insight.server.usergroup.UserGroupShell;
import com.talrabex.insight.server.util.metadata.tool.MetadataToolFactory;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;
import java.util.MissingResourceException;
import java.util.Vector;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.Keymap;
import javax.swing.text.TextAction;

/**
 *  A standalone application that allows the caller to acquire a server connection.
**/

public class CollectionManager extends LunaClientBase implements CollectionConstants {

	/////////////////////////
	//// Constants

	/**
	 *  Our custom exception class for handling errors where we don't have a collection server
	 *   object to get connection errors from directly.
	**/
	private static class ConnectionException extends RuntimeException {
		ConnectionException(String msg) { super(msg); }
	}

	/////////////////////////
	//// Debugging

	/**
	 *  Display a message to the debug stream.
	 *  Adds a string identifying the calling program.
	**/

	public static void
	debugOut(String text) { debugOut(text, Debug.MEDIUM); }

	/**
	 *  Display a message to the debug stream.
	 *  Adds a string identifying the calling program.
	**/

	public static void debugOut(String msg, int level) {

		if (msg == null) msg = "null";
		// Every line gets the "cmm: " prefix so this client's output can be picked out of the
		// shared debug stream; the one-argument overload logs at Debug.MEDIUM.
		Debug.debugOut("cmm: " + msg, level);
	}

	/////////////////////////
	//// Variables

	public static BaseResourceBundle bundle = null;

	/**
	*  This command line option assures that any previous group session gets terminated.
	*  This is useful for debugging when the program exits abnormally w/o ending a group
	*  session and causes subsequent runs to get stuck in a 'unavailable' state.
	**/
	public static boolean END_PREVIOUS_SESSION = false;

	/**
	 * The collection the wizard opens. selectCollection sets it from the launch command, or else
	 * from the first entry of SELECTED_COLLECTIONS, and the constructor reads it afterwards.
	 */
	public static TrinityCollectionInfo tci = null;
	/**
	 * Assigned only on the normal selection path through getMedePrivileges; when a launch command
	 * is used it stays null.
	 */
	public static MedePrivileges PRIVILEGES = null;

	/**
	 * Static, so the anonymous settings object created lazily in getCollectionManagementSettings
	 * is shared by every caller for the life of the JVM.
	 */
	public static CollectionManagementSettings STUDIO_SETTINGS = null;

	/**
	 * main exits with status 0 when this is false after the license check.
	 */
	public static boolean LICENSED_STUDIO_CLIENT = false;
	/**
	 * Unlike the client license, a false value here only logs a notice and startup continues.
	 */
	public static boolean LICENSED_JP2K_ENCODER = false;

	/**
	 * Built in main from licenseFilePath; setLicenseManager can replace it afterwards.
	 */
	public static InsightLicenseClientManager licenseManager = null;

	/**
	 * A relative path, so it resolves against the working directory; it is used when
	 * LicenseFilePath is absent from the properties.
	 */
	public static final String DEFAULT_LICENSE_FILE_PATH = "License-Files";

	/**
	 * The default for the WarnJPEG2KLicense property, passed to the encoder-license check as its
	 * warn flag.
	 */
	public static final boolean DEFAULT_WARN_JPEG2000_LICENSE = true;

	public static String licenseFilePath = DEFAULT_LICENSE_FILE_PATH;

	/**
	 * When this is null, getActiveFrame returns null, showWaitCursor only touches the splash, and
	 * both exit methods end the group sessions and terminate the JVM.
	 */
	protected CollectionManagementWizard theMediaWorkspace;

	/**
	 * The startup order matters. The properties come first because every later step reads them.
	 * The resource loader factory must exist before any bundle lookup. The user server address
	 * check comes before the command line is parsed, so -u can only replace an address the file
	 * already supplied.
	 */
	public static void
	main(String args[]) throws InsightWizardException {

		// Printed to stdout directly, so it appears whatever the debug level is.
		System.out.println ("\nInsight Studio v6.0 ("
			+ RELEASE_NAME + ") starting.  Use -h for help.");

		Debug.setDebugLevel(2);

		// An Apple-specific AWT property, set before any window exists so the first frame picks it
		// up.
		System.setProperty("apple.awt.showGrowBox", "true");

		//// Read in the Defaults.
		EnhancedProperties props = loadProperties();

		// The factory looks up InsightConstants.main each time a loader is requested, so it only
		// works once the constructor has run and it follows any user server address entered at
		// logon.
		ResourceBundleManager.setResourceLoaderFactory(new ResourceLoaderFactory() { 

			public ResourceLoader getResourceLoader() {

				// Each request opens a new user-server client at the address current at that
				// moment.
				return new InsightUserClient(InsightConstants.main.getUserServerAddress()); 
			}
		});

		// The UI resource manager loads on its own thread while the rest of startup continues.
		startUIMapLoader();

        // load the list of available 'out of the box' themes up front
        DefaultTheme.getAvailableThemes("Theme-Templates");

		// Set before any Swing component is created, because the Mac keymaps installed with it
		// bind to the keymaps the look and feel installs.
		setLookAndFeel();
		displayMachineInformation();
		// This may terminate the JVM when the detected Java level is below the minimum.
		detectJavaVersion();

		// Default collection and user name
		CollectionConfiguration.DEFAULT_COLLECTION_TO_OPEN = 
		    props.getProperty("DefaultCollectionToOpen");

		// Both the name and the password must be present for authenticateUser to skip the logon
		// dialog on its first pass.
		CollectionConfiguration.DEFAULT_USER_NAME =
		    props.getProperty("DefaultUserName");
		CollectionConfiguration.DEFAULT_USER_PASSWORD =
		    props.getProperty("DefaultUserPassword");

		// set the output stream for large data transfers
		MedeSmartClient.setUsingPackageRemoverOutputStream(
		    !props.getBooleanProperty("WirelessCompatibilityMode", false));
		// Both clients get the same negated flag: WirelessCompatibilityMode=true turns the
		// package-remover stream off, and the default false leaves it on.
		InsightUserClient.setUsingPackageRemoverOutputStream(
		    !props.getBooleanProperty("WirelessCompatibilityMode", false));
		//// Check the licenses

		licenseFilePath = props.getProperty("LicenseFilePath",
			DEFAULT_LICENSE_FILE_PATH);

		// The license path may be relative, for example the default folder name, which resolves
		// against the working directory.
		licenseManager = new InsightLicenseClientManager(licenseFilePath);

		// The client license must be checked before the encoder license is consulted or any server
		// is contacted.
		LICENSED_STUDIO_CLIENT = licenseManager.checkInsightStudioClientLicense();

		boolean warnJPEG2KLicense = props.getBooleanProperty("WarnJPEG2KLicense",
		    DEFAULT_WARN_JPEG2000_LICENSE);

		// The warn flag from the properties decides whether the encoder check may warn; a missing
		// encoder license only disables JPEG2000 output.
		LICENSED_JP2K_ENCODER = licenseManager.checkInsightJp2kEncoderLicense(
		    warnJPEG2KLicense);

		// An unlicensed run stops here, before any server is contacted.
		if (!LICENSED_STUDIO_CLIENT) { // If we are not licensed, exit now...
			CoreUtilities.logInfo(" ATTENTION: Unable to locate valid Insight Studio License");
			System.exit(0);
		}
		if (!LICENSED_JP2K_ENCODER) {
			CoreUtilities.logInfo(" No Jpeg2000 Files will be generated during image processing.");
		}



		try { CollectionConfiguration.DEBUG_TEXT_OUTPUT = Integer.parseInt(props.getProperty("DebugLevel")); }
		catch (NumberFormatException e) {}

		Debug.setDebugLevel(CollectionConfiguration.DEBUG_TEXT_OUTPUT);
		
		// Set up the user server address
		
		InsightUserClient.IS_3_1_USER_SERVER =
		    props.getBooleanProperty("IsUserServer_v3_1", false);
		// The full list of user server addresses from the enumerated UserServerAddress properties;
		// USER_SERVER_ADDRESS itself was already set from UserServerAddress1 in loadProperties.
		USER_SERVER_ADDRESS_LIST = InsightUtilities.
		    getEnumeratedPropertyValues(props, "UserServerAddress");		
			
		// collection data dir override property
		if (props.getProperty("CollectionDataDirectory", "").trim().length() > 1) {
			// The guard needs more than one character after trimming, so a blank value or a
			// one-character value such as "." leaves the built-in data path unchanged.
			InsightConstants.COLLECTION_DATA_PATH = props.getProperty("CollectionDataDirectory", "").trim();
		}
		
		// thumbnail image quality resample mode
		InsightConstants.RESAMPLE_DURING_RESIZE =
		    props.getBooleanProperty("ResampleDuringResizeMode", InsightConstants.RESAMPLE_DURING_RESIZE);
		// The theme code gets the same resample flag so thumbnails and theme images are resized
		// the same way.
		DefaultTheme.setResampleDuringResize(InsightConstants.RESAMPLE_DURING_RESIZE);

		// home dir override property
		if (props.getProperty("HomeDir", "").trim().length() > 1) {
			// The same more-than-one-character rule applies; a failed override is only logged at
			// Debug.HIGH and startup continues with the default home directory.
			if (!InsightUtilities.
			    setUserHomeDir(props.getProperty("HomeDir", "").trim()))
			{
				debugOut("*** Failed to set User Home Directory to "+
					     props.getProperty("HomeDir", "").trim(), Debug.HIGH);
			}
		}

		// temp dir override property
		if (props.getProperty("TmpDir", "").trim().length() > 1) {
			// As with HomeDir, a rejected temp directory is logged and the default stays in
			// effect.
			if (!InsightUtilities.
			    setTmpDir(props.getProperty("TmpDir", "").trim()))
			{
				debugOut("*** Failed to set Temp Directory to "+
					     props.getProperty("TmpDir", "").trim(), Debug.HIGH);
			}
		}

		// proxy params
		if (props.getProperty("socksProxyPort", "").trim().length() > 1 &&
			props.getProperty("socksProxyHost", "").trim().length() > 1)
		{
			// SOCKS settings are applied only when both host and port pass the length check;
			// trimmed values are stored, while the echo below prints the raw ones.
			System.setProperty("socksProxyPort", props.getProperty("socksProxyPort").trim());
			System.setProperty("socksProxyHost", props.getProperty("socksProxyHost").trim());
			System.out.println("Setting socksProxyPort '"+
				props.getProperty("socksProxyPort")+"' and socksProxyHost '"+
				props.getProperty("socksProxyHost")+"'");
		}
		// The HTTP proxy likewise needs both host and port, each longer than one character, before
		// either system property is set.
		if (props.getProperty("http.proxyHost", "").trim().length() > 1 &&
			props.getProperty("http.proxyPort", "").trim().length() > 1)
		{
			System.setProperty("http.proxyHost", props.getProperty("http.proxyHost").trim());
			System.setProperty("http.proxyPort", props.getProperty("http.proxyPort").trim());
			System.out.println("Setting http.proxyPort '"+
				props.getProperty("http.proxyPort")+"' and http.proxyHost '"+
				props.getProperty("http.proxyHost") + "'");
		}
		// The nonProxyHosts pattern list is copied through trimmed, so the JVM's networking layer
		// bypasses the proxy for those hosts.
		if (props.getProperty("http.nonProxyHosts", "").trim().length() > 1) {
			System.setProperty("http.nonProxyHosts", props.getProperty("http.nonProxyHosts").trim());
			System.out.println("Setting http.nonProxyHosts '"+
				props.getProperty("http.nonProxyHosts")+"'");
		}

		// misc file extensions property
		if (props.getProperty("MiscFileExtensionList", "").trim().length() > 1) {
			// The list is split on commas and each piece trimmed, so " tif, psd ,raw" becomes
			// {"tif","psd","raw"}; an inner empty entry, as in "a,,b", stays as an empty string.
			String[] miscParts = props.getProperty("MiscFileExtensionList", "").split(",");
			for (int i = 0; i < miscParts.length; i++) miscParts[i] = miscParts[i].trim();
			InsightConstants.MISC_FILE_EXTS = miscParts;
		}
		// Make sure All the LAS urls are trimmed of anytrailing or leading whitespace
		InsightConstants.LAS_LOGIN_URL = props.getProperty("LasLoginURL", "http://www.vendor.example").trim();
		// Each of the three URLs falls back to the same default when its property is absent, and
		// trimming removes stray whitespace picked up from the properties file.
		InsightConstants.LAS_SCHEDULE_URL = props.getProperty("LasScheduleURL", "http://www.vendor.example").trim();
		InsightConstants.LAS_THEME_UPLOAD_URL = props.getProperty("LasThemeUploadURL", "http://www.vendor.example").trim();						
			
		
		
		
		// USER_SERVER_ADDRESS is null here only when UserServerAddress1 is missing, and the client
		// cannot log on without it.
		if (USER_SERVER_ADDRESS == null) {
			System.out.println("CollectionManager: Cannot run without user server specified in InsightStudio.dat");
			System.exit(-1);
		}

		// Parsed after all property handling, so -d and -u override the file and -e is ready
		// before sessions start.
		processCommandLine(args);

		// configure the metadata tools before instantiating CollectionManager
		MetadataToolFactory.setProperties(props);

		// The constructor runs the whole logon and selection flow; main returns once it finishes.
		new CollectionManager();
	}


	/**
	 * The thread is not a daemon, so the JVM stays up until the load ends; the one-millisecond
	 * sleep lets main go on first, and the printed time covers only the getResourceManager call.
	 */
	private static void startUIMapLoader() {

		Thread uiMapLoaderThread = new Thread("UIMapLoader") {
			public void run() {
				try {
					sleep(1);
					long start = System.currentTimeMillis();

					UIManager.getResourceManager();

					System.out.println("uimgr load time: " + (System.currentTimeMillis() - start) + " ms.");
				}
				catch (InterruptedException ex) {
					// Only sleep can raise InterruptedException, and it is logged with the load
					// skipped.
					CoreUtilities.logException("", ex);
				}
			}
		};
		// Set explicitly so the loader runs at normal priority whatever priority the starting
		// thread has.
		uiMapLoaderThread.setPriority(Thread.NORM_PRIORITY);
		uiMapLoaderThread.start();
	}


	/**
	 * Recognises -d/--debug (integer), -u/--userserver (string) and -e/--endsessions (boolean). A
	 * malformed option prints the stack trace and exits with status 1; leftover arguments are
	 * ignored.
	 */
	public static void
	processCommandLine(String argv[]) {

		try {
			CommandLineParser p = new CommandLineParser();

			CommandLineParser.Option debugOption = p.addIntegerOption('d', "debug");
			CommandLineParser.Option forceSingleUserOption = p.addStringOption('u', "userserver");
			CommandLineParser.Option endGroupSession = p.addBooleanOption('e', "endsessions");

			p.parse(argv);

			// getOptionValue returns null for an option not given, so the level from the
			// properties stays in effect.
			Integer i = (Integer) p.getOptionValue(debugOption);
			if (i != null) Debug.setDebugLevel(i.intValue());

			String s = (String) p.getOptionValue(forceSingleUserOption);
			// Replaces the address read from UserServerAddress1 for every later connection,
			// including the logon.
			if (s != null) USER_SERVER_ADDRESS = s;

			Boolean b = (Boolean) p.getOptionValue(endGroupSession);

			// Consumed once by startUserGroupSessions, which ends the old sessions and then clears
			// the flag.
			if (b != null) END_PREVIOUS_SESSION = b.booleanValue();

			// The remaining arguments are fetched but the result is discarded.
			p.getRemainingArgs();
		}
		catch (CommandLineParser.OptionException e) {
			e.printStackTrace();
			System.exit(1);
		}
	}


	/**
	 * A failure is only logged and the default Swing look and feel stays; because both calls share
	 * one try, the Mac keymaps are skipped too if setLookAndFeel throws.
	 */
	public static void
	setLookAndFeel() {

		debugOut("Setting the look and feel.");

		try {
			LunaMetalLookAndFeel.setLookAndFeel();
			enableMacKeymaps();
		}

		catch (Exception e)  { debugOut("Error installing look and feel: " + InsightUtilities.getStackTrace(e)); }
	}


	/**
	 * Runs only on macOS. The keymap a freshly made text component reports is the named keymap the
	 * look and feel installs for that component type, so bindings added here reach every later
	 * instance. Each of the four types gets select-all, cut, copy and paste on the menu shortcut
	 * key.
	 */
	public static void
	enableMacKeymaps() {

		try {
			if (InsightConstants.EXECUTING_ON_MACINTOSH) {

				debugOut("handling COMMAND (apple) key on OS X", Debug.HIGH);

				// Add the apple keyboard shortcuts (select all, cut, copy, paste)
				// to the keymaps of the text components.

				// JTextArea
				Keymap km = new JTextArea().getKeymap();
				Toolkit tk = Toolkit.getDefaultToolkit();
				// getMenuShortcutKeyMask is the Command key on macOS; false makes each binding
				// fire on key press, not release.
				KeyStroke cutStroke = KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_X, tk.getMenuShortcutKeyMask(), false);
				KeyStroke selectAllStroke = KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_A, tk.getMenuShortcutKeyMask(), false);
				KeyStroke copyStroke = KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_C, tk.getMenuShortcutKeyMask(), false);
				KeyStroke pasteStroke = KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_V, tk.getMenuShortcutKeyMask(), false);
				// DefaultEditorKit offers public cut, copy and paste actions but no public
				// select-all action class, so select-all is an inline TextAction acting on the
				// focused text component.
				km.addActionForKeyStroke(selectAllStroke, new
					TextAction("SelectAll") {
						public void actionPerformed(ActionEvent e) {
							getTextComponent(e).selectAll();
						}
					}
				);
				km.addActionForKeyStroke(cutStroke, new DefaultEditorKit.CutAction());
				km.addActionForKeyStroke(copyStroke, new DefaultEditorKit.CopyAction());
				km.addActionForKeyStroke(pasteStroke, new DefaultEditorKit.PasteAction());

				// JTextField
				km = new JTextField().getKeymap();
				// JTextField has its own keymap, separate from JTextArea's, so the same four
				// strokes are bound again.
				cutStroke = KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_X, tk.getMenuShortcutKeyMask(), false);
				selectAllStroke = KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_A, tk.getMenuShortcutKeyMask(), false);
				copyStroke = KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_C, tk.getMenuShortcutKeyMask(), false);
				pasteStroke = KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_V, tk.getMenuShortcutKeyMask(), false);
				km.addActionForKeyStroke(selectAllStroke, new
					TextAction("SelectAll") {
						public void actionPerformed(ActionEvent e) {
							getTextComponent(e).selectAll();
						}
					}
				);
				km.addActionForKeyStroke(cutStroke, new DefaultEditorKit.CutAction());
				km.addActionForKeyStroke(copyStroke, new DefaultEditorKit.CopyAction());
				km.addActionForKeyStroke(pasteStroke, new DefaultEditorKit.PasteAction());

				// JEditorPane
				km = new JEditorPane().getKeymap();
				// JEditorPane gets its own copy of the four bindings.
				cutStroke = KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_X, tk.getMenuShortcutKeyMask(), false);
				selectAllStroke = KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_A, tk.getMenuShortcutKeyMask(), false);
				copyStroke = KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_C, tk.getMenuShortcutKeyMask(), false);
				pasteStroke = KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_V, tk.getMenuShortcutKeyMask(), false);
				km.addActionForKeyStroke(selectAllStroke, new
					TextAction("SelectAll") {
						public void actionPerformed(ActionEvent e) {
							getTextComponent(e).selectAll();
						}
					}
				);
				km.addActionForKeyStroke(cutStroke, new DefaultEditorKit.CutAction());
				km.addActionForKeyStroke(copyStroke, new DefaultEditorKit.CopyAction());
				km.addActionForKeyStroke(pasteStroke, new DefaultEditorKit.PasteAction());

				// JTextPane
				km = new JTextPane().getKeymap();
				// JTextPane gets the same four bindings as well.
				cutStroke = KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_X, tk.getMenuShortcutKeyMask(), false);
				selectAllStroke = KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_A, tk.getMenuShortcutKeyMask(), false);
				copyStroke = KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_C, tk.getMenuShortcutKeyMask(), false);
				pasteStroke = KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_V, tk.getMenuShortcutKeyMask(), false);
				km.addActionForKeyStroke(selectAllStroke, new
					TextAction("SelectAll") {
						public void actionPerformed(ActionEvent e) {
							getTextComponent(e).selectAll();
						}
					}
				);
				km.addActionForKeyStroke(cutStroke, new DefaultEditorKit.CutAction());
				km.addActionForKeyStroke(copyStroke, new DefaultEditorKit.CopyAction());
				km.addActionForKeyStroke(pasteStroke, new DefaultEditorKit.PasteAction());
			}
		} catch (Exception e) {
			// Any failure while binding only loses the shortcuts; startup goes on.
			debugOut("Exception mapping MAC keys:\n" + InsightUtilities.getStackTrace(e));
		}
	}


	public static void
	displayMachineInformation() {

		// Logged once at startup to help match debug logs to a platform.
		debugOut("Operating on: "+ System.getProperty("os.name") +
		         " " + System.getProperty("os.version") +
		         " (" + System.getProperty("os.arch") + ")");
	}


	public static void
	detectJavaVersion() {

		debugOut("Java version: " + System.getProperty("java.version") +
		         ", " + System.getProperty("java.vendor"));

		// A missing version maps to 116, below the 140 minimum, so the JVM check below exits with -1
		// instead of continuing.
		String javaVersion = System.getProperty("java.version");
		// An empty string is handled the same as a missing property.
		if (javaVersion != null && javaVersion.length() > 0) {
			// Matched by prefix: "1.4.2_19" gives 140, "1.6.0_45" gives 160, and "1.8.0_292" or
			// "17.0.2" match no branch and also give 160.
			if      (javaVersion.startsWith("1.1.6")) InsightConstants.JVM_VERSION = 116;
			else if (javaVersion.startsWith("1.1.8")) InsightConstants.JVM_VERSION = 118;
			else if (javaVersion.startsWith("1.2"))   InsightConstants.JVM_VERSION = 120;
			else if (javaVersion.startsWith("1.3"))   InsightConstants.JVM_VERSION = 130;
			else if (javaVersion.startsWith("1.4"))   InsightConstants.JVM_VERSION = 140;
			else if (javaVersion.startsWith("1.5"))   InsightConstants.JVM_VERSION = 150;
			else if (javaVersion.startsWith("1.6"))   InsightConstants.JVM_VERSION = 160;

			// a newer Java (1.7 and up, 9, 17...) does what 1.6 does
			else InsightConstants.JVM_VERSION = 160;
		}

		// defaulting to lowest version
		else InsightConstants.JVM_VERSION = 116;

		// 140 is the minimum, so "1.3.1" (130) prints the diagnostics and exits with -1, while 140
		// and above continue.
		if (InsightConstants.JVM_VERSION < 140) {
			System.out.println("InsightConstants.JVM_VERSION = " + InsightConstants.JVM_VERSION);
			System.out.println("InsightConstants.JVM_1_4_0 = 140");

			System.out.println("CollectionManager: unsupported JVM version detected, requires 1.4 or above");
			System.exit(-1);
		}

		// Logged only when the check passes, recording the level the rest of the client reads.
		debugOut("Setting JVM_VERSION to: " + InsightConstants.JVM_VERSION, Debug.HIGH);
	}


	/**
	 *  Load Insight Studio configuration properties.
	**/

	protected static EnhancedProperties
	loadProperties() {

		// The configuration file is read from the working directory only. Any IOException, whether
		// a missing file, a failed getCanonicalPath or a read error, logs and exits with status 0.
		EnhancedProperties props = new EnhancedProperties();

		try {
			File fi;
			fi = new File("InsightStudio.dat");
			debugOut("props: " + fi.getCanonicalPath() + " exists: " + fi.exists());

			debugOut("Configuration file: InsightStudio.dat");
			FileInputStream fis = new FileInputStream("InsightStudio.dat");
			props.load(fis);
			fis.close();
		}

		catch (IOException e) {
			debugOut("Cannot read configuration file!");
			debugOut("Terminating due to configuration file problems.");
			System.exit(0);
		}

		// Set up the user server address

		USER_SERVER_ADDRESS = props.getProperty("UserServerAddress1");

		// On return USER_SERVER_ADDRESS holds UserServerAddress1, or null when that key is absent,
		// which main treats as fatal.
		return props;
	}


	/**
	 * Gives the English plural suffix: 1 yields "" and 0 or 3 yield "s".
	 */
	public static String
	pluralize(int items) { return (items == 1) ? "" : "s"; }


	/**
	 * A linear scan that returns the first entry whose name matches exactly, or null for a null
	 * list or no match; name must not be null because equals is called on it.
	 */
	public static TrinityCollectionInfo
	findCollection(List collections, String name) {

		for (int i = 0; collections != null && i < collections.size(); i++) {
			TrinityCollectionInfo ci = (TrinityCollectionInfo) collections.get(i);
			if (name.equals(ci.getCollectionName())) return ci;
		}
		return null;
	}


	/**
	 * Matching goes through indexOf and thus TrinityCollectionInfo.equals. The result is the
	 * list's own instance, not the argument, which is how downloadCollectionInfo gets the master
	 * copy.
	 */
	public static TrinityCollectionInfo
	findCollection(List collections, TrinityCollectionInfo selectedCollection) {

		int index = (collections == null) ? -1 : collections.indexOf(selectedCollection);
		return (index > -1) ? (TrinityCollectionInfo) collections.get(index) : null;
	}


	/**
	 * Before swapping the new object into the matching slot, the old entry's session results, user
	 * group shells and any description data are copied onto it, so data gathered earlier survives
	 * the replacement. No match means no change.
	 */
	public static void
	replaceCollection(List collections, TrinityCollectionInfo selectedCollection) {

		int index = (collections == null) ? -1 : collections.indexOf(selectedCollection);
		if (index > -1) {
			TrinityCollectionInfo current = (TrinityCollectionInfo) collections.get(index);
			selectedCollection.sessionResults = current.sessionResults;
			selectedCollection.userGroupShells = current.userGroupShells;
			// The description is copied only when the old entry has one, so an empty old entry
			// cannot overwrite the new object's own description.
			if (current.isDescriptionDataDefined()) {
				selectedCollection.setShortDescription(current.getShortDescription());
				selectedCollection.setLongDescriptionURL(current.getLongDescriptionURL());
				selectedCollection.setDescriptionDataDefined();
			}
			// The new object takes the old one's slot, so list order and size stay the same.
			collections.set(index, selectedCollection);
		}
	}


	/**
	 * failedSessions must be non-null while successfulSessions may be null. Example: failures A
	 * and B with success C give "...collection servers : - A - B Available collection: - C Open
	 * the available collection?".
	 */
	public static String
	createServerContactFailedMessage(Vector failedSessions, Vector successfulSessions) {

		String msg = "Insight Studio is unable to contact collection server" +
		    pluralize(failedSessions.size()) + " :";
		for (int i = 0; i < failedSessions.size(); i++) {
			TrinityCollectionInfo tci = (TrinityCollectionInfo) failedSessions.elementAt(i);
			msg += ("\n - " + tci.getCollectionName());
		}
		if (successfulSessions != null && successfulSessions.size() > 0) {
			msg += ("\nAvailable collection" + pluralize(successfulSessions.size()) + ":");
			for (int i = 0; i < successfulSessions.size(); i++) {
				TrinityCollectionInfo tci = (TrinityCollectionInfo)
					successfulSessions.elementAt(i);
				msg += ("\n - " + tci.getCollectionName());
			}
			msg += "\nOpen the available collection" + pluralize(successfulSessions.size()) + "?";
		}
		else {
			// With no reachable collection the message asks the user to retry later, using "them"
			// for several failures and "it" for one.
			msg += "\nPlease try " + (failedSessions.size() > 1 ? "them" : "it") + " again at a later time.";
		}
		return msg;
	}


	/**
	 * Example: one failed collection X gives "Collection : - X" followed by "has no available user
	 * connections for this license."; two or more take "Collections" and "have".
	 */
	public static String
	createGroupSessionUnavailableMessage(Vector failedSessions) {

		String msg = "Collection" + pluralize(failedSessions.size()) + " :";
		for (int i = 0; i < failedSessions.size(); i++) {
			TrinityCollectionInfo tci = (TrinityCollectionInfo) failedSessions.elementAt(i);
			msg += "\n - " + tci.getCollectionName();
		}
		msg += "\n";
		if (failedSessions.size() > 1) msg += "have no available user connections for this license.";
		else msg += "has no available user connections for this license.";

		return msg;
	}


	public static void
	showMessage(Component parent, String caption, String msg) {

		// Every message shown through this helper uses the warning icon.
		UIManager.showMessageDialog(parent, caption, msg, JOptionPane.WARNING_MESSAGE);
	}


	public static void
	showNoSessionsAvailableMessage(Component parent, String msg) {

		// 2 is the value of JOptionPane.WARNING_MESSAGE, so this shows the same icon as
		// showMessage.
		UIManager.
		showMessageDialog(parent, "Collection Server Access Denied", msg, 2);
	}


	/**
	 * The bundle loads lazily on first use and reloads after authenticateUser resets it. Keys are
	 * looked up with a "T_" prefix and macro references resolved; a missing key returns the key
	 * itself, which startSplashScreen relies on.
	 */
	public static String
	getDisplayResource(String key) {

		if (bundle == null)
			bundle = PersonalCollectionsUIConfiguration.
			    getBaseResourceBundle("CMM", "CMMWizard", true);

		String value = null;
		try { value = UIManager.getResourceManager().
		         resolveMacroReferences(bundle.getString("T_"+key)); }
		catch (MissingResourceException ex) {}

		return (value == null) ? key : value;
	}


	/**
	 *  Return the InsightStudio themes that were given to users
	 */
	public static String[]
	getAvailableThemes() {
		// Reads the same "Theme-Templates" folder main scans at startup, but through
		// CollectionTheme rather than DefaultTheme.
		return CollectionTheme.getAvailableThemes("Theme-Templates");
	}

	/////////////////////////
	//// Variables

	protected String insightUsername = "";
	/**
	 * Filled by authenticateUser from the defaults or the logon dialog; the username is checked
	 * again per collection server in authenticateWithStudio, and the password is kept in memory
	 * and returned by getInsightPassword.
	 */
	protected String insightPassword = "";

	/**
	 * Both are rebuilt by assembleUserGroupShells after every successful session start: the vector
	 * holds the merged shells and the array copies it.
	 */
	protected UserGroupShell[] userGroupShells;
	protected Vector userGroupShellsVector;

	/**
	 * Created in startSplashScreen and set to null by endSplashScreen; showWaitCursor checks for
	 * null because it can run outside that window of time.
	 */
	private CollectionManagerSplash splash;
	/**
	 * Created by the first session start that yields a timeout and reused for later batches, so
	 * sessions from earlier selection passes stay tracked.
	 */
	private ConnectionMonitor connectionMonitor = null;

	/**
	 * Set once a start produces sessions and cleared by endAllUserGroupSessions; while it is
	 * false, the next start begins every selected session instead of only the missing ones.
	 */
	private boolean userGroupSessionsStarted = false;
	/**
	 * Makes sure the configured default collection is tried at most once, so a failing default
	 * falls through to the selection dialog without looping.
	 */
	private boolean defaultCollectionAttempted = false;

	/**
	 * Assigned only after a fully successful logon, so getInsightLoginManager returns null until
	 * then.
	 */
	private InsightUserManager userManager = null;

	/**
	 * Set by getDesiredCollections when the splash returns a command node and not cleared in this
	 * class, so later passes take the single-collection path.
	 */
	private CollectionManagementCommandNode launchCommand = null;

	/////////////////////////
	//// Methods

	/**
	 *  Constructor
	**/

	public CollectionManager() throws InsightWizardException {

		// Must come first: the resource loader factory installed in main reads the user server
		// address through InsightConstants.main.
		InsightConstants.main = this;
		// These flags turn off media and link features for the whole client before any workspace
		// code runs.
		InsightConstants.USE_RESOURCE_BUNDLE = true;
		InsightConstants.MULTI_VIEWS_ENABLED = false;
		InsightConstants.MULTI_PAGE_DOCUMENTS_ENABLED = false;
		InsightConstants.AUDIO_ENABLED = false;
		InsightConstants.VIDEO_ENABLED = false;
		InsightConstants.QTVR_ENABLED = false;
		InsightConstants.LINKS_ENABLED = false;
		InsightConstants.MEASUREMENT_SCALING_ENABLED = false;

		// The order is fixed: authentication must set INSIGHT_USER and the username before
		// selectCollection checks privileges. Any Throwable is logged and the constructor returns
		// normally, with endSplashScreen skipped.
		try {
			startSplashScreen();
			// The wait cursor covers splash initialisation, and it is cleared before the logon
			// dialog needs input.
			showWaitCursor(true);

			splash.completeInit();
			showWaitCursor(false);
			//Start Logon sequence
			authenticateUser();
			// Returns only once a selection has succeeded, since its loop retries until done.
			selectCollection();

			// Without a launch command, open the collection editor
			// for the selected collection.
			if (launchCommand == null) {
				// With no launch command the editor panels open on tci; a wizard failure is
				// printed and the splash still closes.
				try {
					CollectionManagementWizard.getCollectionManagementWizard(tci,
					"com/talrabex/insight/collectionmanager/panels/cmmedit", true);
				}
				catch (InsightWizardException ex) { ex.printStackTrace(); }
			}

			// Closes the splash and drops the reference; showWaitCursor copes with the null that
			// follows.
			endSplashScreen();

		} 
		catch (Throwable t) { CoreUtilities.logException("cmm", t); }
	}


	protected void
	startSplashScreen() {

		String prodName = getDisplayResource("PRODUCT");
		// getDisplayResource echoes the key when the bundle lacks it, so getting "PRODUCT" back
		// means no name was found and a built-in title is used.
		if (prodName.equals("PRODUCT")) prodName = "Insight Studio";

		// The leading space is added to the product name before it reaches the splash.
		splash = new CollectionManagerSplash(
			CMM_SPLASH_ICON, CMM_SPLASH_COLLECTION_ICON, CMM_ICON, " " + prodName, RELEASE_NAME);
	}


	protected void
	endSplashScreen() {

		// Calling this twice would fail on the null reference, so it must run only once per
		// splash.
		splash.close();
		splash = null;
	}


	/**
	 * Loops until a logon succeeds. The first pass uses the configured default credentials if both
	 * exist; every failure sets askForLogin so later passes use the dialog. On success
	 * INSIGHT_USER, userManager and the credentials are set.
	 */
	protected void
	authenticateUser() {

		boolean goodLogin = false;
		boolean askForLogin = false;
		InsightUserClient insightUserClient = null;

		while (!goodLogin) {
			// Finding default values for user name and password
			if (!askForLogin &&
				CollectionConfiguration.DEFAULT_USER_NAME != null &&
				CollectionConfiguration.DEFAULT_USER_PASSWORD != null)
			{
				insightUsername = CollectionConfiguration.DEFAULT_USER_NAME;
				insightPassword = CollectionConfiguration.DEFAULT_USER_PASSWORD;
			}

			else {
				// showLogonDialog and waitForName block this thread until the user submits the
				// dialog.
				splash.showLogonDialog();
				splash.waitForName();
				insightUsername = splash.getName();
				insightPassword = splash.getPassword();
				String tmpUserServerAddress = splash.getUserServerAddress();
				// A changed or first user server address replaces the global one, and resetting
				// the bundle forces getDisplayResource to reload it through the new server.
				if (USER_SERVER_ADDRESS == null ||
					!USER_SERVER_ADDRESS.equals(tmpUserServerAddress))
				{
					// use newly entered user server
					USER_SERVER_ADDRESS = tmpUserServerAddress;
					this.bundle = null;
				}
			}

			// The status line is set before any network call so the user sees progress while it
			// blocks.
			splash.updateTitle(getDisplayResource("LOGON_AUTHENTICATING_MESSAGE"));

			if (insightUserClient != null) insightUserClient.closeConnection();
			// A new client is made for each attempt, so an address entered in the dialog takes
			// effect on this pass; the finally block closes it again.
			insightUserClient = new InsightUserClient(USER_SERVER_ADDRESS);
			try {
				InsightUserManager im = null;
				// An unreachable server leaves goodLogin false, so the failure branch below sets
				// askForLogin and the next pass shows the dialog.
				if (!insightUserClient.isConnectionGood()) {
					goodLogin = false;
					UIManager.showMessageDialog(splash.splashWindow,
						"Sorry, The Insight user server could not be contacted.\n" +
						"Please try again later.",
						"Insight User Server Offline", JOptionPane.WARNING_MESSAGE);
				}
				else {
					// check if user server is 5.6.x
					InsightVersion minUserVer = new InsightVersion(5, 60, 0);
					// The version is compared to 5.60.0 with the same arguments
					// authenticateWithStudio uses for collection servers.
					InsightVersion userVer = insightUserClient.getServerVersion();
					// A user server below version 5.60.0 goes back to the top of the loop;
					// askForLogin is set, so the logon dialog is shown instead of retrying the
					// defaults. The finally block still closes this connection.
					if (!InsightVersion.compareVersions(userVer, minUserVer, 7)) {
						showMessage(splash.splashWindow,
							getDisplayResource("NOT_SUPPORTED_TITLE"),
							getDisplayResource("NOT_SUPPORTED_MESSAGE"));
						askForLogin = true;
						continue;
					}

					// setup the InsightUserManager
					InsightSecuritySettings iss = insightUserClient.getInsightSecuritySettings();
					// The user manager singleton must be configured with this server's security
					// settings before getInstance is called.
					InsightUserManager.configure(USER_SERVER_ADDRESS, iss);
					im = InsightUserManager.getInstance();

					// now authorize user and attempt to retrieve collections
					try {
						// Credentials travel through a callback handler, and the result is cast to
						// Vector because other code indexes USER_COLLECTIONS as one.
						CollectionConfiguration.USER_COLLECTIONS = (Vector)
		              im.getCollections(new DefaultCallbackHandler(insightUsername, insightPassword));
						debugOut("Received " +
		              CollectionConfiguration.USER_COLLECTIONS.size() + " available collections.", Debug.HIGH);
						// Zero available collections counts as a failed logon even if the
						// credentials were accepted; for example 0 collections makes goodLogin
						// false and the dialog is shown again.
						goodLogin = (CollectionConfiguration.USER_COLLECTIONS.size() > 0);
						debugOut("goodLogin set to " + goodLogin, Debug.HIGH);
					}
					catch (InsightSecurityException ise) {
						// If the manager reports the user as authenticated despite the exception,
						// the logon still counts as good and USER_COLLECTIONS keeps whatever value
						// it held before.
						if (!im.isAuthenticated())
							debugOut("Caught InsightSecurityException: " + InsightUtilities.getStackTrace(ise));
						else // user authentication was a success
							goodLogin = true;
					}
				}
				// if we have a successful login, get the Insight User
				if (goodLogin) {
					// The user record is fetched only after collections were listed or
					// authentication was confirmed.
					splash.updateTitle(getDisplayResource("DOWNLOADING_INSIGHT_USER"));
					try {
						// A connection failure is only logged, and the null check below then
						// decides the result.
						INSIGHT_USER = im.getInsightUser(
		                new DefaultCallbackHandler(insightUsername, insightPassword));
					}
					catch (SecurityServerConnectionException e) {
						debugOut("Caught SecurityServerConnectionException: " + InsightUtilities.getStackTrace(e));
					}
					// A logon without a user record counts as failed and goes back to the dialog.
					goodLogin = (INSIGHT_USER != null);
					// The user server sends no password; the LAS login and the XML data import take
					// the one given here from the user.
					if (goodLogin)
						INSIGHT_USER.setPassword(insightPassword);
				}
				// report the status of this attempt
				if (goodLogin) {
					// The manager is kept only on success, and the status line is cleared for the
					// selection stage.
					this.userManager = im;
					splash.updateTitle("");
				}
				else {
					// Every failure path sets askForLogin, so default credentials are tried only
					// on the first pass.
					splash.updateTitle(getDisplayResource("LOGON_FAIL_MESSAGE"));
					askForLogin = true;
					continue;
				}
			}
			finally {insightUserClient.closeConnection();}
		}
		return;
	}


	/**
	 * Repeats until a selection passes every check. Each failure type clears SELECTED_COLLECTIONS
	 * and shows a message before asking again, and every pass closes its client. At the end,
	 * sessions for collections no longer selected are ended.
	 */
	protected void
	selectCollection() {

		boolean done = false;
		while (!done) {
			// get user selection from splash...
			showWaitCursor(false);
			// The normal cursor is shown while the user chooses, and the wait cursor while the
			// server work runs.
			MedeSmartClient medeClient = queryCollectionChoiceFromSplash();
			showWaitCursor(true);
			try {
				// double check...
				if (! medeClient.isMedeEnabled()) throw new MedeEnabledException();

				// A launch command skips group sessions, configuration download and privilege
				// checks, and opens a wizard for its one collection straight away.
				if (launchCommand != null) {
					TrinityCollectionInfo aTci = launchCommand.getTrinityCollectionInfo();
					String launchText = getDisplayResource("LAUNCH_INSIGHT_STUDIO");
					splash.updateTitle(launchText==null ? "Launching Insight Studio" : launchText);

					tci = aTci;
					try {
						// Command 2 opens the cmmwizard panels and command 1 the cmmcatalog
						// panels; any other value opens nothing but still ends the loop.
						if (launchCommand.getCommand()==2) {
							CollectionManagementWizard.getCollectionManagementWizard(tci,
							"com/talrabex/insight/collectionmanager/panels/cmmwizard", false);
						}
						else if (launchCommand.getCommand()==1) {
							CollectionManagementWizard.getCollectionManagementWizard(tci,
							"com/talrabex/insight/collectionmanager/panels/cmmcatalog", false);
						}
					}
					catch (InsightWizardException ex) { ex.printStackTrace(); }

					// Cleanup
					medeClient.closeConnections();

					done = true;
				} else {
					// establish user group sessions
					splash.updateTitle(getDisplayResource("STARTING_USER_GROUP_SESSIONS"));
					// Throws GroupSessionUnavailableException when some sessions cannot start,
					// which skips the download and privilege steps below.
					startUserGroupSessions();

					// download collection information
					downloadCollectionInfo(medeClient);

					// attempt to get the medePrivileges
					PRIVILEGES = getMedePrivileges(medeClient);

					// use the first of the selected collections
					tci = (TrinityCollectionInfo) CollectionConfiguration.SELECTED_COLLECTIONS.get(0);

					// Reached only after sessions, the download and the privilege check all
					// succeed; tci is the first selected collection, which after the download is
					// the fully configured copy.
					done = true;
				}
			}
			catch (MedeEnabledException ex) {
				// The message names the first selected collection, or a fixed placeholder when
				// nothing is selected.
				String collName = "SERVER UNKNOWN";
				if (CollectionConfiguration.SELECTED_COLLECTIONS != null &&
					CollectionConfiguration.SELECTED_COLLECTIONS.size() > 0) {
					collName = ((TrinityCollectionInfo) CollectionConfiguration.
					    SELECTED_COLLECTIONS.get(0)).getCollectionName();
				}

				// The localized text is a template filled with the collection name.
				showMessage(splash.splashWindow,
					getDisplayResource("MEDE_EXCEPTION_TITLE"),
					ResourceBundleManager.get(
					getDisplayResource("MEDE_DISABLED_MESSAGE"), collName));
				// The selection is cleared so the next pass asks the user again.
				CollectionConfiguration.SELECTED_COLLECTIONS = null;
				done = false;
			}
			catch (MedeException ex) {
				// All started sessions, including those from this pass, are ended before the error
				// is shown, because the selection is dropped.
				splash.updateTitle(getDisplayResource("ENDING_USER_GROUP_SESSIONS"));
				endAllUserGroupSessions();
				showMessage(splash.splashWindow,
					getDisplayResource("MEDE_EXCEPTION_TITLE"), ex.toString());
				CollectionConfiguration.SELECTED_COLLECTIONS = null;
				done = false;
			}
			catch (GroupSessionUnavailableException ex) {
				// Sessions that did start are left running and tracked by the monitor; on the next
				// pass only the missing ones are started.
				showNoSessionsAvailableMessage(splash.splashWindow,
				    createGroupSessionUnavailableMessage(ex.getFailedSessions()));
				CollectionConfiguration.SELECTED_COLLECTIONS = null;
				done = false;
			}
			catch (InvalidTransmissionException ex) {
				// The configuration download failed, so every session is ended before the warning
				// and the new selection.
				splash.updateTitle(getDisplayResource("ENDING_USER_GROUP_SESSIONS"));
				endAllUserGroupSessions();
				UIManager.showMessageDialog(splash.splashWindow,
					getDisplayResource("COLLECTION_SERVER_INVALID_MESSAGE"),
					getDisplayResource("COLLECTION_SERVER_INVALID_TITLE_BAR"), JOptionPane.WARNING_MESSAGE);
				CollectionConfiguration.SELECTED_COLLECTIONS = null;
				done = false;
			}
			// Each pass closes its client whether it succeeded or failed.
			medeClient.closeConnections();
		}
		// Ends every monitored session except the final selection's, which releases sessions
		// started in earlier passes for collections the user later dropped.
		endUserGroupSessionsExclude(CollectionConfiguration.SELECTED_COLLECTIONS);
		return;
	}


	/**
	 *  Operates the CollectionManagerSplash class and allows the user
	 *  to select collections.
	**/
	protected MedeSmartClient
	queryCollectionChoiceFromSplash() {

		// The returned client belongs to the caller, which closes it. On the default-collection
		// path it is built from SELECTED_COLLECTIONS; on the dialog path it comes from whichever
		// branch last made one.
		boolean getCollectionList = true;
		MedeSmartClient medeClient = null;

		// check for a default set of collections to open...
		if (!defaultCollectionAttempted && CollectionConfiguration.DEFAULT_COLLECTION_TO_OPEN != null) {
			debugOut("Finding default collection", Debug.HIGH);
			// The lookup is by name in the logon list; a null or non-matching list leaves
			// getCollectionList true, so the dialog is shown.
			TrinityCollectionInfo tci = findCollection(
			    CollectionConfiguration.USER_COLLECTIONS,
			    CollectionConfiguration.DEFAULT_COLLECTION_TO_OPEN);

			if (tci != null) {
				CollectionConfiguration.SELECTED_COLLECTIONS = new Vector();
				CollectionConfiguration.SELECTED_COLLECTIONS.addElement(tci);
				getCollectionList = false;
			}
			// Check to make sure we can connect
			if (!getCollectionList) {
				// The default collection must both connect and pass the version and permission
				// checks; otherwise its client is closed and the dialog takes over.
				medeClient = new MedeSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS);
				if (!medeClient.areConnectionsGood() || !authenticateWithStudio(medeClient)) {
					// if we can't, put up the UI and let the
					// user select hopefully better
					// collections...
					getCollectionList = true;
					medeClient.closeConnections();
				}
 			}
			// Marked even when the default failed, so it is never tried again in this run.
			defaultCollectionAttempted = true;
		}

		if (getCollectionList) {
			boolean goodConnection = false;

			// Repeats the dialog until a selection yields working connections that pass
			// authenticateWithStudio.
			while (!goodConnection) {
				// Get the desired collections...
				Vector desiredCollections = getDesiredCollections();
				// A launch command leaves SELECTED_COLLECTIONS as it was; a plain selection
				// replaces it, possibly with null.
				if (launchCommand==null) {
					CollectionConfiguration.SELECTED_COLLECTIONS = desiredCollections;
				}

				if (launchCommand != null) {
					// the user picked an action for a single collection,
					// so only that collection needs to be checked
					boolean connectionError = false;
					{
						TrinityCollectionInfo tci = launchCommand.getTrinityCollectionInfo();
						// Only the command's collection is connected.
						medeClient = new MedeSmartClient(tci);

						if (!medeClient.areConnectionsGood()) connectionError = true;
						else {
							// A failed version or permission check leaves goodConnection false, so
							// the dialog shows again after the message.
							if (authenticateWithStudio(medeClient)) goodConnection = true;
						}
					}

					if (connectionError) {
						String launchText = getDisplayResource("COLLECTION_SERVERS_NOT_FOUND");
						// The status line reports the missing server, and the loop returns to the
						// dialog.
						splash.updateTitle(launchText==null ? "Collection server not available." : launchText);
						goodConnection = false;
					}
				} else {
					// The user hit 'ok'...
					if (CollectionConfiguration.SELECTED_COLLECTIONS != null) {
						// The inner loop only repeats after the user agrees to drop unreachable
						// servers; a null selection skips it and reopens the dialog.
						boolean tryAgain = true;

						while (tryAgain) {
							// recreate the server abstraction with the desired selections
							medeClient = new MedeSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS);

							// Every selected server must answer before the version and permission
							// checks run.
							if (medeClient.areConnectionsGood()) {
								// parse for studio
								if (authenticateWithStudio(medeClient)) {
									// Either result ends the inner loop; a failed check then sends
									// the user back to the dialog.
									goodConnection = true;
									tryAgain = false;
								}
								else tryAgain = false;
							}

							else { // Connections are not good
								// The client reports which collections connected and which did
								// not.
								Vector failedConnections = medeClient.getFailedConnections();
								Vector successfulConnections = medeClient.getSuccessfulConnections();

								// With partial success the user may continue with the reachable
								// collections; answering no or closing the dialog returns to the
								// selection dialog.
								if (successfulConnections.size() > 0) {
									// user clicked OK, but some collections failed
									String msg = createServerContactFailedMessage(failedConnections, successfulConnections);
									int i = UIManager.showConfirmDialog(splash.splashWindow,
										"Servers Not Responding", msg, JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);

									// yes / ok
									boolean tryAvailable = (i == JOptionPane.YES_OPTION);
									tryAgain = tryAvailable;
									if (tryAvailable) {
										// remove failures from selected collections and try again
										Vector temp = CollectionConfiguration.SELECTED_COLLECTIONS;
										// Example: selection A, B, C with B failing becomes A, C.
										// The splash is synced to match, and a new client is built
										// on the next inner pass.
										CollectionConfiguration.SELECTED_COLLECTIONS = new Vector();
										for (int j = 0; j < temp.size(); j++) {
											TrinityCollectionInfo tci = (TrinityCollectionInfo) temp.elementAt(j);
											if (!failedConnections.contains(tci))
												CollectionConfiguration.SELECTED_COLLECTIONS.addElement(tci);
										}
										splash.syncSelections(CollectionConfiguration.SELECTED_COLLECTIONS);
									}
								}
								else { // successfulConnections.size() == 0
									// With no server reachable only a notice is shown, and the
									// selection dialog opens again.
									String msg = createServerContactFailedMessage(
									    failedConnections, successfulConnections);
									UIManager.showConfirmDialog(splash.splashWindow,
									    msg, "Servers Not Responding", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE);
									tryAgain = false;
									goodConnection = false;
								}
							}
						}
					}
				}
			}
		}
		// May still be null if no branch created a client, for example when getDesiredCollections
		// returned null.
		return medeClient;
	}


	/*
	 *  If we are authenticated, set collections privs
	 */
	public boolean
	authenticateWithStudio(MedeSmartClient medeClient) {

		// Two checks run before privileges are taken: the server must be at least version 5.60.0,
		// and it must accept this username. INSIGHT_USER must already be set by authenticateUser.
		InsightVersion minCollVer = new InsightVersion(5, 60, 0);
		InsightVersion collVer = medeClient.getServerVersion();

		// check if collection server is 5.6.x
		if (!InsightVersion.compareVersions(collVer, minCollVer, 7)) {
			// The message template takes the minimum and actual versions; an unknown actual
			// version shows as an empty string.
			showMessage(splash.splashWindow,
				getDisplayResource("NOT_SUPPORTED_TITLE"),
				ResourceBundleManager.get(
				getDisplayResource("NOT_SUPPORTED_COLLECTION_VERSION"),
				new String[] {minCollVer.toString(), collVer==null ? "" : collVer.toString()}));
			return false;
		}

		if (!medeClient.authenticateStudioUser(insightUsername)) {
			showMessage(splash.splashWindow,
				getDisplayResource("NOT_ALLOWED_TITLE"),
				getDisplayResource("NOT_ALLOWED_MESSAGE"));

			return false;
		}

		// On success the server's privileges are stored on the shared user object for later code.
		INSIGHT_USER.setCollectionServerPrivs(medeClient.getCollectionServerPrivs());
		return true;
	}


	/*
	 *  If we have a select command, return this selection from getDesired
	 */
	protected Vector
	getDesiredCollections() {

		Vector collectionList = null;
		// Both calls block until the user closes the dialog.
		splash.showCollectionSelectionDialog();

		// A non-null result is a launch request only when it is a command node, and then the list
		// holds just its collection; any other non-null object makes this return null. A null
		// result means a plain selection, read from the splash.
		Object o = splash.waitForSelection();
		if (o != null) {
			if (o instanceof CollectionManagementCommandNode) {
				this.launchCommand = (CollectionManagementCommandNode)o;
				collectionList = new Vector();
				collectionList.add(launchCommand.getTrinityCollectionInfo());
			}
		}
		else {
			debugOut("Collection selection made.", Debug.HIGH);
			collectionList = splash.getCollections();
		}
		return collectionList;
	}


	protected void
	startUserGroupSessions() throws GroupSessionUnavailableException {

		// Virtual collections are flattened into member entries, because sessions exist per
		// member.
		Vector flattenedList = VirtualCollectionInfo.
		    flattenCollectionList(CollectionConfiguration.SELECTED_COLLECTIONS);

		Vector collSessions = null;
		// On the first start every entry is started; later, findDifference leaves only those the
		// monitor does not already track, for example [A,B,C] minus [A] is [B,C].
		if (connectionMonitor == null || !userGroupSessionsStarted)
			collSessions = flattenedList;
		else // Find out which ones need to be started
			collSessions = findDifference(flattenedList, connectionMonitor.getCurrentSessions());

		MedeSmartClient medeClient = new MedeSmartClient(collSessions);
		// The -e option ends old sessions once, before new ones start, and is then cleared.
		if (END_PREVIOUS_SESSION) {
			debugOut("Ending previous user group sessions.");
			medeClient.endSession();
			END_PREVIOUS_SESSION = false;
		}
		// Only collections whose session started come back, and the client is closed at once.
		Vector collGroupInfo = medeClient.startSessions();
		medeClient.closeConnections();

		if (!collGroupInfo.isEmpty()) {
			InsightUserClient uc = new InsightUserClient(USER_SERVER_ADDRESS);

			// -1 means no timeout seen yet.
			int minTimeoutMinutes = -1;
			for (int i = 0; i < collGroupInfo.size(); i++) {
				TrinityCollectionInfo tci = (TrinityCollectionInfo) collGroupInfo.elementAt(i);
				tci.setProfileID(tci.sessionResults.profileID);

				// Shells are fetched only for entries without them, so collections reused from
				// earlier passes skip the user-server call.
				if (tci.userGroupShells == null) {
					Vector shells = null;
					// A personal collection takes its groups from the static share list under LDAP
					// authorization, or an empty list if that is null, or else from the user's own
					// ID. Other collections use their group profile ID.
					if (tci.isPersonalCollection()) {
						// handle LDAP personal collections usergroups
						if (InsightUserManager.getInstance().getAuthorizationHandler() instanceof LDAPAuthorizationHandler) {
							shells = (Vector) InsightUserClient.USER_SHARES_STATIC;
							if (shells == null) shells = new Vector();
						} else {
							shells = uc.getLegacyUserGroupList(INSIGHT_USER.getUserID());
						}
					}
					else shells = uc.getLegacyUserGroupList(tci.getUserGroupProfileID());

					tci.userGroupShells = new UserGroupShell[shells.size()];
					shells.copyInto(tci.userGroupShells);

					// In the case of a virtual collection
					// associate the info collection userGroupShells with
					// the returned collections userGroupShells
					if (tci.getVCIReference() != null)
						tci.getVCIReference().userGroupShells =
						    tci.userGroupShells;
				}

				// The monitor uses the smallest timeout in the batch: 30, 15 and 45 minutes give
				// 15.
				if (minTimeoutMinutes == -1)
					minTimeoutMinutes = tci.sessionResults.timeoutMinutes;
				else if (tci.sessionResults.timeoutMinutes < minTimeoutMinutes)
					minTimeoutMinutes = tci.sessionResults.timeoutMinutes;
			}

			// The user-server client is needed only for the shell lookups above.
			uc.closeConnection();

			// The first batch creates and starts the monitor with that timeout; later batches are
			// handed to the existing monitor.
			if (minTimeoutMinutes >= 0) {
				if (connectionMonitor == null) {
					connectionMonitor = new ConnectionMonitor(minTimeoutMinutes, collGroupInfo);
					connectionMonitor.start();
				}
				else connectionMonitor.addNewCollections(collGroupInfo);
			}
			userGroupSessionsStarted = true;
		}

		// Example: 3 requested, 2 started gives a 1-element failure list. The 2 started are
		// already with the monitor when the exception is thrown.
		if (collGroupInfo.size() != collSessions.size()) {
			Vector failedSessions = findDifference(collSessions, collGroupInfo);
			GroupSessionUnavailableException ex = new
			    GroupSessionUnavailableException("User group session not available.");
			ex.setFailedSessions(failedSessions);
			throw ex;
		}

		// The shells are merged only once every requested session is running.
		assembleUserGroupShells();
	}


	protected void
	endUserGroupSessionsExclude(Vector selectedColls) {

		// Does nothing before any session has started; otherwise the selection is flattened so
		// members of virtual collections are spared.
		if (connectionMonitor != null && userGroupSessionsStarted) {
			Vector flattenedList = VirtualCollectionInfo.flattenCollectionList(selectedColls);
			connectionMonitor.endGroupSessionsExclude(flattenedList);
		}
	}


	protected void
	endAllUserGroupSessions() {

		// Clearing the flag makes the next startUserGroupSessions start every selected session
		// again.
		if (connectionMonitor != null && userGroupSessionsStarted) {
			connectionMonitor.endAllGroupSessions();
			userGroupSessionsStarted = false;
		}
	}


	protected MedePrivileges
	getMedePrivileges(MedeSmartClient medeClient) throws MedeException {

		// Three conditions fail with a localized MedeException: no privileges record, a user ID
		// below 1, or an approval level below 0. For example, ID 0 fails with
		// MEDE_USER_ID_NOT_FOUND, and selectCollection then ends all sessions.
		MedePrivileges med = medeClient.getMedePrivileges(INSIGHT_USER);
		if (med == null) throw new MedeException(
		    getDisplayResource("MEDE_PRIVILEGES_NOT_FOUND"));
		else if (med.getMedeUserID() < 1) throw new MedeException(
		    getDisplayResource("MEDE_USER_ID_NOT_FOUND"));
		else if (med.getApprovalLevel() < 0) throw new MedeException(
		    getDisplayResource("MEDE_APPROVAL_LEVEL_NOT_FOUND"));

		return med;
	}


	protected void
	downloadCollectionInfo(InsightSmartClient collClient) throws InvalidTransmissionException {

		if (splash != null) {
			// The splash may already be gone when this runs, hence the null check.
			splash.updateTitle(getDisplayResource("DOWLOADING_COLLECTION_INFO"));
		}
		// loop through the selected collections and complete the
		// configuration info for each collection and the
		// corresponding collections
		for (int i = 0; i < CollectionConfiguration.SELECTED_COLLECTIONS.size(); i++) {

			// The master copy comes from the logon list by equality, so data gathered earlier,
			// such as shells and session results, is reused.
			TrinityCollectionInfo tci = findCollection(CollectionConfiguration.USER_COLLECTIONS,
				(TrinityCollectionInfo) CollectionConfiguration.SELECTED_COLLECTIONS.get(i));
			List flattenedCollections = VirtualCollectionInfo.flattenSingleInfo(tci);

			TrinityCollectionInfo currentTci = null;
			for (int j = 0; j < flattenedCollections.size(); j++) {
				currentTci = (TrinityCollectionInfo) flattenedCollections.get(j);
				// The common standard is requested again for every member entry before its
				// configuration is fetched or updated.
				String commonStandard = collClient.getCommonStandard();

				// An incomplete entry is replaced by the server's full copy; a complete one is
				// updated in place.
				if (!currentTci.isInfoComplete())
					currentTci = collClient.getConfigurationInfo(currentTci, commonStandard);
				else collClient.updateConfigurationInfo(currentTci, commonStandard);

				// A virtual collection swaps the member in place; a plain collection becomes the
				// returned copy.
				if (tci instanceof VirtualCollectionInfo)
					((VirtualCollectionInfo) tci).
					    replaceCollection(currentTci);
				else tci = currentTci;
			}
			// With all members loaded, the virtual collection combines their configuration and
			// keeps only the privileges they share.
			if (tci != null && tci instanceof VirtualCollectionInfo) {
				((VirtualCollectionInfo) tci).combineCollectionConfig();
				((VirtualCollectionInfo) tci).setMinimumAgreedPrivileges();
			}

			// A missing or still incomplete result raises InvalidTransmissionException, and
			// selectCollection ends all sessions.
			if (tci == null || !tci.isInfoComplete())
				throw new InvalidTransmissionException();

			// This plugs the selected collection back into the master
			// list (since all of the data has been downloaded in addition
			// to the original listing)...
			replaceCollection(CollectionConfiguration.USER_COLLECTIONS, tci);
			// Both lists get the same object, so the selection and the master list stay in step.
			replaceCollection(CollectionConfiguration.SELECTED_COLLECTIONS, tci);
		}
	}


	public JFrame
	getActiveFrame() {

		try {
			// Null whenever there is no workspace or its window cannot be fetched.
			return theMediaWorkspace == null ? null : theMediaWorkspace.getMainWizardWindow();
		}
		catch (InsightWizardException ex) { return null; }
	}


	/**
	 * This client never creates a media workspace.
	 */
	public MediaWorkspace
	getMediaWorkspace() { return null; }


	public boolean canEditLinks() { return false; }

	/**
	 * The cursor is set on the splash frame and the workspace window, whichever exist; errors
	 * fetching the window are ignored.
	 */
	public void showWaitCursor(boolean value) {

		if (splash != null) {
			if (value)
				splash.getFrame().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			else
				splash.getFrame().setCursor(Cursor.getDefaultCursor());
		}

		if (theMediaWorkspace != null) {
			try {
				if (value)
					theMediaWorkspace.getMainWizardWindow().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				else
					theMediaWorkspace.getMainWizardWindow().setCursor(Cursor.getDefaultCursor());
			} catch(InsightWizardException wi) {
			}
		}
	}


	/**
	 * These client-base hooks report fixed answers: no help menu, no workspace, and no server
	 * editing or collection features in this client.
	 */
	public void helpMenu() {}

	public boolean createMediaWorkspace() { return false; }

	public boolean serverSupportsObjectEditing() { return false; }

	public boolean serverSupportsCollectionConfiguration(InsightSmartClient server) { return false; }

	public boolean isUcbServer() { return false; }

	public boolean serverSupportsFuzzyDates() { return false; }

	public boolean serverSupportsUcbLexiconTrees() { return false; }

	public boolean serverSupportsJtips() { return false; }

	/**
	 * Ends the group sessions before exiting, but only when no workspace exists; otherwise the
	 * call has no effect.
	 */
	public void exitProgram() {

		// Without a media workspace, end the group sessions and exit.
		if (this.theMediaWorkspace == null) {
			this.endAllUserGroupSessions();
			System.out.println("CollectionManager: Exiting.");
			System.exit(0);
		}
	}


	/**
	 * Same rule as exitProgram, for exits started from the splash.
	 */
	public void exitProgramFromSplash() {

		// Without a media workspace, end the group sessions and exit.
		if (this.theMediaWorkspace == null) {
			this.endAllUserGroupSessions();
			System.out.println("CollectionManager: Exiting.");
			System.exit(0);
		}
	}


	/**
	 * Keeps the elements of base that are not in ref, by equals, in base order, with duplicates
	 * kept. Example: [A,B,C] minus [B] gives [A,C]. Neither vector may be null.
	 */
	public static Vector
	findDifference(Vector base, Vector ref) {

		Vector diff = new Vector();

		for (int i = 0; i < base.size(); i++)
			if (!ref.contains(base.elementAt(i))) diff.addElement(base.elementAt(i));

		return diff;
	}


	/**
	 * Each selected collection must already have its userGroupShells array, which
	 * startUserGroupSessions provides.
	 */
	protected void
	assembleUserGroupShells() {

		/*
		** Do the following:
		** 1. Iterate through all of teh selected collections.
		** 2. Loop through user group shells.
		** 3. If shell exists in userGroupShellsVector, 'and' write and delete privs,
		**     else add a copy of the shell.
		*/

		userGroupShellsVector = new Vector();
		for (int i = 0; i < CollectionConfiguration.SELECTED_COLLECTIONS.size(); i++) {
			TrinityCollectionInfo tci =
			    (TrinityCollectionInfo) CollectionConfiguration.SELECTED_COLLECTIONS.elementAt(i);

			for (int j = 0; j < tci.userGroupShells.length; j++) {
				// Shells are matched by equals, so the same group in two collections merges into
				// one entry.
				int usgIndex = userGroupShellsVector.indexOf(tci.userGroupShells[j]);

				if (usgIndex > -1) {
					//if userGroupShell exists, 'and' the priviledges.
					UserGroupShell vecUsg = (UserGroupShell) userGroupShellsVector.elementAt(usgIndex);

					// Privileges combine with AND: a group writable in one collection but not in
					// another ends up not writable.
					if (!tci.userGroupShells[j].isWritePriv())
						vecUsg.setWritePriv(false);
					if (!tci.userGroupShells[j].isDeletePriv())
						vecUsg.setDeletePriv(false);
				}
				else {
					//add it if it didn't already exist.
					UserGroupShell clonedShell = (UserGroupShell) tci.userGroupShells[j].clone();
					// A clone is stored so the AND merging never changes the collection's own
					// shell.
					userGroupShellsVector.addElement(clonedShell);
				}
			}
		}

		// The array copy is made after merging, so it has one entry per distinct group.
		userGroupShells = new UserGroupShell[userGroupShellsVector.size()];
		userGroupShellsVector.copyInto(userGroupShells);
	}


	/**
	 * Group workspace, link and URL hooks do nothing here, and the shell getters return null
	 * instead of the merged fields.
	 */
	public GroupWorkspace getGroupWorkspace() { return null; }

	public void goToGroupWorkspace() {}

	public boolean launchCollection(TrinityCollectionInfo selectedItem) { return false; }

	public void showResourceBundleLoadFailureMessage(String bundleName, String defaultBundleName) {}

	public void repaintApplication() {}

	public void uploadLocalLinks() {}

	public UserGroupShell getUserGroupShell(String name, String id) { return null; }

	public UserGroupShell[] getUserGroupShells() { return null; }

	public Vector getUserGroupShellsVector() { return null; }

	public Vector getLinks(CollectionKey collectionKey, long collectionMediaID) { return null; }

	public void generateInsightUrl(MediaViewer chooseViewer) {}

	public void generateInsightUrl(Thumbnail chooseSingleSelThumb) {}

	/**
	 * The address used by the resource loader factory and every user-server connection made after
	 * logon.
	 */
	public String getUserServerAddress() { return USER_SERVER_ADDRESS; }

	public String getInsightUsername() { return insightUsername; }

	/**
	 * Returns the password entered at logon, in plain text.
	 */
	public String getInsightPassword() { return insightPassword; }

	public boolean saveLink(LinkData link) { return false; }

	public boolean deleteLink(LinkData link) { return false; }

	/**
	 * Null until authenticateUser completes a logon.
	 */
	public InsightUserManager getInsightLoginManager() { return userManager; }

	/**
	 * Created lazily once. It stores one directory and ignores the first argument, so setting "/x"
	 * under key "a" makes a get under key "b" return "/x" too.
	 */
	public CollectionManagementSettings
	getCollectionManagementSettings() {

		if (STUDIO_SETTINGS == null) {
			STUDIO_SETTINGS = new CollectionManagementSettings() {

				String collectionManagementDirectory = null;

				public void setCollectionManagementDirectory(
					String trackbackToCollectionSettings,
					String collectionManagementDirectory) {

					this.collectionManagementDirectory = collectionManagementDirectory;
				}

				public String
				getCollectionManagementDirectory(String trackbackToCollectionSettings) {

					return collectionManagementDirectory;
				}
			};
		}
		return STUDIO_SETTINGS;
	}

	/**
	 * Settings are kept only in memory; this save does nothing.
	 */
	public void saveCollectionManagementSettings() {}

	public void goToMediaWorkspace() {}

	/**
	 * Returns whatever main created or setLicenseManager last stored.
	 */
	public static InsightLicenseClientManager
	getLicenseManager() { return licenseManager; }

	public static void
	setLicenseManager(InsightLicenseClientManager licenseManager) {

		// Replaces the shared manager for every later caller of getLicenseManager.
		CollectionManager.licenseManager = licenseManager;
	}
}
