/*
 * Starts and runs the Inscribe desktop client. main reads Inscribe.dat into static settings and
 * system properties, checks the license and the command line, and then the constructor runs a
 * fixed sequence: splash screen, QuickTime detection, login, collection selection and workspace
 * launch. Login and collection choice are retry loops driven by the splash dialogs. Collection
 * choice also starts user group sessions, refreshes collection configuration, and loads privileges
 * and entity definitions before the splash closes. Results live in shared static state
 * (CollectionConfiguration lists, MEDE_COLLECTION, PRIVILEGES, INSIGHT_USER), and a
 * ConnectionMonitor tracks started sessions until exitProgram ends them.
 */
package com.talrabex.insight.inscribe;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.CommandTimer;
import com.talrabex.insight.client.ConnectionMonitor;
import com.talrabex.insight.client.GroupSessionUnavailableException;
import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.client.InvalidTransmissionException;
import com.talrabex.insight.client.LunaClientBase;
import com.talrabex.insight.client.Thumbnail;
import com.talrabex.insight.client.WinQTRegistryChecker;
import com.talrabex.insight.client.collectionmanagement.CollectionManagementSettings;
import com.talrabex.insight.client.groupworkspace.GroupWorkspace;
import com.talrabex.insight.client.media.ImageCache;
import com.talrabex.insight.client.media.MediaLoadManager;
import com.talrabex.insight.client.media.MediaViewer;
import com.talrabex.insight.client.mediaworkspace.MediaWorkspace;
import com.talrabex.insight.client.security.DefaultCallbackHandler;
import com.talrabex.insight.client.security.InsightUserManager;
import com.talrabex.insight.client.security.LDAPAuthorizationHandler;
import com.talrabex.insight.client.security.iface.InsightSecurityException;
import com.talrabex.insight.client.security.iface.SecurityServerConnectionException;
import com.talrabex.insight.core.license.InsightLicenseClientManager;
import com.talrabex.insight.inscribe.editor.DataEditorWindow;
import com.talrabex.insight.inscribe.entitymediamap.MediaThumbnailLoadManager;
import com.talrabex.insight.inscribe.medemetal.MedeMetalLookAndFeel;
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

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.JTextComponent;
import javax.swing.text.Keymap;
import javax.swing.text.TextAction;

import quicktime.QTSession;

/**
 * Application entry point and client controller: it extends the shared client base, holds the
 * login and selection results, and listens for workspace commands.
 */
public class InsightMede
	extends LunaClientBase
	implements ActionListener
{
	/**
	 * Set by the -endsessions option; startUserGroupSessions reads it and resets it, so earlier
	 * sessions are ended only on the first session start.
	 */
	public static boolean END_PREVIOUS_SESSION = false;

	/**
	 * First collection of the final selection, assigned at the end of selectCollection; null until
	 * then, which emptyCriteriaEnabled checks.
	 */
	public static TrinityCollectionInfo MEDE_COLLECTION = null;

	/**
	 * The logged-in user's privileges for the selected collection, validated in getMedePrivileges;
	 * commit approval levels are added to this object after selection.
	 */
	public static MedePrivileges PRIVILEGES = null;

	/**
	 * Result of the license check in main; the program exits when it is false.
	 */
	public static boolean LICENSED_INSCRIBE_CLIENT = false;
	public static InsightLicenseClientManager licenseManager = null;
	public final static String DEFAULT_LICENSE_FILE_PATH = "License-Files";
	/**
	 * Replaced in main by the LicenseFilePath setting, falling back to the default folder name
	 * when the setting is absent.
	 */
	public static String licenseFilePath = DEFAULT_LICENSE_FILE_PATH;

	public static void debugOut(String s)
		{ debugOut(s, 2); }

	/**
	 * Every message gets the class prefix; the single-argument form logs at level 2.
	 */
	public static void debugOut(String s, int level)
		{ Debug.debugOut("InsightMede: " + s, level); }

	/**
	 * Created once by createMediaWorkspace; null during startup, which the workspace accessors
	 * allow for.
	 */
	protected MedeWorkspace theMediaWorkspace;

	/**
	 * Filled by authenticateUser from the configured defaults or the logon dialog; empty strings
	 * until then.
	 */
	protected String insightUsername = "";
	protected String insightPassword = "";

	/**
	 * Merged groups built by assembleUserGroupShells; the array and the vector hold the same
	 * elements.
	 */
	protected UserGroupShell[] userGroupShells;
	protected Vector userGroupShellsVector;

	/**
	 * Exists from startSplashScreen until endSplashScreen sets it to null.
	 */
	private MedeSplash splash;

	/**
	 * Created on the first successful session start; it tracks sessions across selection retries.
	 */
	private ConnectionMonitor connectionMonitor = null;

	/**
	 * True once any session has started; both end methods act only while it is true.
	 */
	private boolean userGroupSessionsStarted = false;

	/**
	 * Makes sure the configured default collection is tried at most once per run.
	 */
	private boolean defaultCollectionAttempted = false;

	/**
	 * Setup runs in a fixed order: look and feel, cache and diagnostics first, then Inscribe.dat
	 * values, directories, proxy settings, stream mode and the license check. A valid license and
	 * a user server address are both required. Command-line options are applied just before the
	 * client is constructed.
	 */
	public static void main(String[] args)
	{
		System.out.println("\nInscribe (" + MedeConstants.RELEASE_NAME + ") starting.  Use -h for help.");
		System.setProperty("apple.awt.showGrowBox", "true");

		setLookAndFeel();
		setupImageCache();
		displayMachineInformation();
		detectJavaVersion();

		EnhancedProperties properties = loadProperties();

		CollectionConfiguration.DEFAULT_COLLECTION_TO_OPEN = properties.getProperty("DefaultCollectionToOpen");
		CollectionConfiguration.DEFAULT_USER_NAME = properties.getProperty("DefaultUserName");
		CollectionConfiguration.DEFAULT_USER_PASSWORD = properties.getProperty("DefaultUserPassword");

		try
		{
			// Integer.parseInt throws NumberFormatException on a missing (null) or non-numeric
			// DebugLevel, so in either case the previous DEBUG_TEXT_OUTPUT stays in place.
			CollectionConfiguration.DEBUG_TEXT_OUTPUT = Integer.parseInt(properties.getProperty("DebugLevel"));
		}
		catch(NumberFormatException nfexc){}

		Debug.setDebugLevel(CollectionConfiguration.DEBUG_TEXT_OUTPUT);

		InsightUserClient.IS_3_1_USER_SERVER = properties.getBooleanProperty("IsUserServer_v3_1", false);

		USER_SERVER_ADDRESS_LIST = InsightUtilities.getEnumeratedPropertyValues(properties, "UserServerAddress");

		InsightConstants.USE_EXTERNAL_MULTIMEDIA_VIEWER =
			properties.getBooleanProperty(
				"UseExternalMultiMediaViewer",
				InsightConstants.USE_EXTERNAL_MULTIMEDIA_VIEWER);

		// A value is applied only when it is longer than one character after trimming, so an empty
		// or one-character HomeDir is ignored. A directory that cannot be set is only logged at
		// level 3, and startup continues.
		if (properties.getProperty("HomeDir", "").trim().length() > 1)
		{
			if (!InsightUtilities.setUserHomeDir(properties.getProperty("HomeDir","").trim()))
				debugOut("*** Failed to set User Home Directory to " +
						  properties.getProperty("HomeDir","").trim(), 3);
		}
		if (properties.getProperty("TmpDir", "").trim().length() > 1)
			if (!InsightUtilities.setTmpDir(properties.getProperty("TmpDir","").trim()))
				debugOut("*** Failed to set Temp Directory to " +
						  properties.getProperty("TmpDir","").trim(), 3);
		// Proxy values become JVM system properties only when both host and port are present; a
		// host without a port, or the reverse, is ignored.
		if (properties.getProperty("socksProxyPort", "").trim().length() > 1 &&
			properties.getProperty("socksProxyHost", "").trim().length() > 1)
		{
			System.setProperty("socksProxyPort", properties.getProperty("socksProxyPort").trim());
			System.setProperty("socksProxyHost", properties.getProperty("socksProxyHost").trim());
			System.out.println("Setting socksProxyPort '" + properties.getProperty("socksProxyPort") +
				"' and socksProxyHost '" + properties.getProperty("socksProxyHost") + "'");
		}
		if (properties.getProperty("http.proxyHost", "").trim().length() > 1 &&
			properties.getProperty("http.proxyPort", "").trim().length() > 1)
		{
			System.setProperty("http.proxyHost", properties.getProperty("http.proxyHost").trim());
			System.setProperty("http.proxyPort", properties.getProperty("http.proxyPort").trim());
			System.out.println("Setting http.proxyPort '" + properties.getProperty("http.proxyPort") +
				"' and http.proxyHost '" + properties.getProperty("http.proxyHost") + "'");
		}
		// Also needs more than one character after trimming before it is copied into the system
		// properties.
		if (properties.getProperty("http.nonProxyHosts", "").trim().length() > 1)
		{
			System.setProperty("http.nonProxyHosts", properties.getProperty("http.nonProxyHosts").trim());
			System.out.println("Setting http.nonProxyHosts '" + properties.getProperty("http.nonProxyHosts") + "'");
		}

		// The flag is inverted and defaults to false, so both clients use the package remover
		// stream unless WirelessCompatibilityMode is true.
		MedeSmartClient.setUsingPackageRemoverOutputStream(
			!properties.getBooleanProperty("WirelessCompatibilityMode", false));
		InsightUserClient.setUsingPackageRemoverOutputStream(
			!properties.getBooleanProperty("WirelessCompatibilityMode", false));

		licenseFilePath = properties.getProperty("LicenseFilePath", DEFAULT_LICENSE_FILE_PATH);
		licenseManager = new InsightLicenseClientManager(licenseFilePath);
		LICENSED_INSCRIBE_CLIENT = licenseManager.checkInscribeClientLicense();

		// When no valid client license is found, the program exits with status 0 before any window
		// appears.
		if(!LICENSED_INSCRIBE_CLIENT)
		{
			System.out.println("ATTENTION: Unable to locate valid Inscribe License");
			System.exit(0);
		}

		// Checked before the command line is parsed, so the address must already be set at this
		// point; a null address stops the program with status -1.
		if (USER_SERVER_ADDRESS == null)
		{
			System.out.println("InsightMede: Cannot run without user server specified in Insight.dat.");
			System.exit(-1);
		}

		// Applied after the properties, so a -d value overrides the DebugLevel setting read above.
		processCommandLine(args);
		new InsightMede();
	}

	/**
	 * Scans args from left to right. An option that takes a value consumes the next entry, and
	 * unrecognised entries are skipped. Example: {"-d", "3", "-endsessions"} sets the debug level
	 * to 3 and sets END_PREVIOUS_SESSION.
	 */
	public static void processCommandLine(String[] args)
	{
		int argPosition;

		if (args.length >= 1)
		{
			for (argPosition = 0; argPosition < args.length; argPosition++)
			{
				if (args[argPosition].equals("-d"))
				{
					if (args.length > argPosition + 1 && args[argPosition + 1] != null)
					{
						argPosition++;
						try
						{
							// A non-numeric value is still consumed, but the debug level stays
							// unchanged.
							int debugMode = Integer.parseInt(args[argPosition]);
							Debug.setDebugLevel(debugMode);
							System.out.println(
								"InsightMede: Setting debug level to " + Debug.LEVELS[Debug.getDebugLevel()] + ".");
						}
						catch (NumberFormatException nfexc)
						{}
					}
				}
				else if (args[argPosition].equals("-u"))
				{
					if (args.length > argPosition + 1 && args[argPosition + 1] != null)
					{
						argPosition++; // increment the pointer
						USER_SERVER_ADDRESS = args[argPosition];
					}
				}
				else if (args[argPosition].equals("-p"))
				{
					// -p consumes its value so that value is not read as another option; nothing
					// else is done with it.
					if (args.length > argPosition + 1 && args[argPosition + 1] != null)
					{
						argPosition++; // increment the pointer
					}
				}
				else if (args[argPosition].equals("-endsessions"))
				{
					END_PREVIOUS_SESSION = true;
				}
			}
		}
	}

	/**
	 * Installs the custom Metal look and feel and then the Mac keymaps. An exception from either
	 * is logged, and startup goes on with whatever was installed. Both calls sit in one try, so a
	 * look-and-feel failure also skips the keymap bindings.
	 */
	public static void setLookAndFeel()
	{
		debugOut("Setting the look and feel.");

		try
		{
			MedeMetalLookAndFeel.setLookAndFeel();
			enableMacKeymaps();
		}
		catch(Exception exc)
		{
			debugOut("Error installing look and feel: " + InsightUtilities.getStackTrace(exc));
		}
	}

	/**
	 * On Mac only, binds Command-A, X, C and V to select all, cut, copy and paste for four kinds
	 * of Swing text component. Each block creates a throwaway component just to reach its keymap.
	 * The basic Swing text UIs share one named keymap per component kind, so bindings added here
	 * reach every component of that kind. The look and feel must be installed first, which
	 * setLookAndFeel does by calling this method second.
	 */
	public static void enableMacKeymaps()
	{
		try
		{
			if (InsightConstants.EXECUTING_ON_MACINTOSH)
			{
				debugOut("handling COMMAND (apple) key on OS X", 3);
				JTextArea dTextArea = new JTextArea();
				Keymap dTextAreaMap = dTextArea.getKeymap();
				// getMenuShortcutKeyMask returns the platform's menu accelerator modifier, which
				// on Mac is the Command key rather than Control.
				final KeyStroke cutStrokeA = KeyStroke.getKeyStroke(KeyEvent.VK_X, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(),false);
				final KeyStroke allStrokeA = KeyStroke.getKeyStroke(KeyEvent.VK_A, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(),false);
				final KeyStroke copyStrokeA = KeyStroke.getKeyStroke(KeyEvent.VK_C, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(),false);
				final KeyStroke pasteStrokeA = KeyStroke.getKeyStroke(KeyEvent.VK_V, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(),false);

				// DefaultEditorKit has public Cut, Copy and Paste action classes but none for
				// select all. This inline TextAction finds the target text component from the
				// event and selects its whole content.
				dTextAreaMap.addActionForKeyStroke(allStrokeA, new TextAction("SelectAll")
					{
						public void actionPerformed(ActionEvent evt)
						{
							JTextComponent c = getTextComponent(evt);
							c.selectAll();
						}
					});
				dTextAreaMap.addActionForKeyStroke(cutStrokeA, new DefaultEditorKit.CutAction());
				dTextAreaMap.addActionForKeyStroke(copyStrokeA, new DefaultEditorKit.CopyAction());
				dTextAreaMap.addActionForKeyStroke(pasteStrokeA, new DefaultEditorKit.PasteAction());

				JTextField dTextField = new JTextField();
				Keymap dTextFieldMap = dTextField.getKeymap();
				final KeyStroke cutStrokeF = KeyStroke.getKeyStroke(KeyEvent.VK_X, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(),false);
				final KeyStroke allStrokeF = KeyStroke.getKeyStroke(KeyEvent.VK_A, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(),false);
				final KeyStroke copyStrokeF = KeyStroke.getKeyStroke(KeyEvent.VK_C, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(),false);
				final KeyStroke pasteStrokeF = KeyStroke.getKeyStroke(KeyEvent.VK_V, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(),false);

				dTextFieldMap.addActionForKeyStroke(allStrokeF, new TextAction("SelectAll")
					{
						public void actionPerformed(ActionEvent evt)
						{
							JTextComponent c = getTextComponent(evt);
							c.selectAll();
						}
					});
				dTextFieldMap.addActionForKeyStroke(cutStrokeF, new DefaultEditorKit.CutAction());
				dTextFieldMap.addActionForKeyStroke(copyStrokeF, new DefaultEditorKit.CopyAction());
				dTextFieldMap.addActionForKeyStroke(pasteStrokeF, new DefaultEditorKit.PasteAction());

				JEditorPane dEditorPane = new JEditorPane();
				Keymap dEditorPaneMap = dEditorPane.getKeymap();
				final KeyStroke cutStrokeEP = KeyStroke.getKeyStroke(KeyEvent.VK_X, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(),false);
				final KeyStroke allStrokeEP = KeyStroke.getKeyStroke(KeyEvent.VK_A, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(),false);
				final KeyStroke copyStrokeEP = KeyStroke.getKeyStroke(KeyEvent.VK_C, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(),false);
				final KeyStroke pasteStrokeEP = KeyStroke.getKeyStroke(KeyEvent.VK_V, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(),false);

				dEditorPaneMap.addActionForKeyStroke(allStrokeEP, new TextAction("SelectAll")
					{
						public void actionPerformed(ActionEvent evt)
						{
							JTextComponent c = getTextComponent(evt);
							c.selectAll();
						}
					});
				dEditorPaneMap.addActionForKeyStroke(cutStrokeEP, new DefaultEditorKit.CutAction());
				dEditorPaneMap.addActionForKeyStroke(copyStrokeEP, new DefaultEditorKit.CopyAction());
				dEditorPaneMap.addActionForKeyStroke(pasteStrokeEP, new DefaultEditorKit.PasteAction());

				JTextPane dTextPane = new JTextPane();
				Keymap dTextPaneMap = dTextPane.getKeymap();
				final KeyStroke cutStrokeL = KeyStroke.getKeyStroke(KeyEvent.VK_X, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(),false);
				final KeyStroke allStrokeL = KeyStroke.getKeyStroke(KeyEvent.VK_A, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(),false);
				final KeyStroke copyStrokeL = KeyStroke.getKeyStroke(KeyEvent.VK_C, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(),false);
				final KeyStroke pasteStrokeL = KeyStroke.getKeyStroke(KeyEvent.VK_V, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(),false);

				dTextPaneMap.addActionForKeyStroke(allStrokeL, new TextAction("SelectAll")
					{
						public void actionPerformed(ActionEvent evt)
						{
							JTextComponent c = getTextComponent(evt);
							c.selectAll();
						}
					});
				dTextPaneMap.addActionForKeyStroke(cutStrokeL, new DefaultEditorKit.CutAction());
				dTextPaneMap.addActionForKeyStroke(copyStrokeL, new DefaultEditorKit.CopyAction());
				dTextPaneMap.addActionForKeyStroke(pasteStrokeL, new DefaultEditorKit.PasteAction());
			}
		}
		catch(Exception exc)
		{
			debugOut("Exception mapping MAC keys:\n" + InsightUtilities.getStackTrace(exc));
		}
	}

	/**
	 * Points the image cache and the media load manager at the same temp directory path, so the
	 * two share one on-disk location; exitProgram later clears the image cache.
	 */
	public static void setupImageCache()
	{
		debugOut("Setting up image cache.");
		ImageCache.setCacheDirectory(
			InsightUtilities.getTempDirFilepath("Insight-Cache", "SelmeVia"));

		MediaLoadManager.setCacheDirectory(
			InsightUtilities.getTempDirFilepath("Insight-Cache", "SelmeVia"));
	}

	public static void displayMachineInformation()
	{
		debugOut(
			"Operating on: "
				+ System.getProperty("os.name")
				+ " "
				+ System.getProperty("os.version")
				+ " ("
				+ System.getProperty("os.arch")
				+ ")");
	}

	/**
	 * Logs the JVM, then maps java.version to a numeric code by prefix: "1.4.2_05" gives 140 and
	 * "1.3.1" gives 130. A version matching none of the listed prefixes, such as "1.5.0", falls to
	 * the last branch and gets 116. A null or empty property leaves JVM_VERSION untouched.
	 */
	public static void detectJavaVersion()
	{
		debugOut(
			"Java version: "
				+ System.getProperty("java.version")
				+ ", "
				+ System.getProperty("java.vendor"));

		String jvmVersion = System.getProperty("java.version");
		if (jvmVersion != null && jvmVersion.length() > 0)
		{
			if (jvmVersion.startsWith("1.1.6"))
				InsightConstants.JVM_VERSION = 116;
			else if (jvmVersion.startsWith("1.1.8"))
				InsightConstants.JVM_VERSION = 118;
			else if (jvmVersion.startsWith("1.2"))
				InsightConstants.JVM_VERSION = 120;
			else if (jvmVersion.startsWith("1.3"))
				InsightConstants.JVM_VERSION = 130;
			else if (jvmVersion.startsWith("1.4"))
				InsightConstants.JVM_VERSION = 140;
			else
				InsightConstants.JVM_VERSION = 116;
		}

		debugOut(
			"Setting JVM_VERSION to: "
				+ InsightConstants.JVM_VERSION,
			3);
	}

	/**
	 * Reads Inscribe.dat from the current working directory. Any IOException, including a missing
	 * file, ends the program with status 0, so callers only get a result after the load finished
	 * without error.
	 */
	protected static EnhancedProperties loadProperties()
	{
		String propsFile = "Inscribe.dat";
		EnhancedProperties toReturn = new EnhancedProperties();

		try
		{
			debugOut("Configuration file: " + propsFile + ".");

			FileInputStream fis = new FileInputStream(propsFile);
			toReturn.load(fis);
			fis.close();
		}
		catch (IOException ioexc)
		{
			debugOut("Cannot read configuration file!");
			debugOut("Terminating due to configuration file problems.");
			System.exit(0);
		}

		return toReturn;
	}

	/**
	 * Returns the plural suffix for a count: 1 gives "", while 0 or 2 give "s".
	 */
	public static String pluralize(int i)
		{ return (i == 1 ? "" : "s"); }

	/**
	 * Linear, case-sensitive search that returns the first collection whose name equals
	 * collectionName; a null list or no match gives null.
	 */
	public static TrinityCollectionInfo findCollection(
		List collections,
		String collectionName)
	{
		for (int i = 0; collections != null && i < collections.size(); i++)
		{
			TrinityCollectionInfo info =
				(TrinityCollectionInfo) collections.get(i);

			if (collectionName.equals(info.getCollectionName()))
				return info;
		}

		return null;
	}

	/**
	 * Looks up tci with List.indexOf, so matching uses TrinityCollectionInfo.equals. It returns
	 * the element stored in the list, which can be a different object from the argument. A null
	 * list or no match gives null.
	 */
	public static TrinityCollectionInfo findCollection(
		List collections,
		TrinityCollectionInfo tci)
	{
		int index = (collections == null ? -1 : collections.indexOf(tci));

		if (index > -1)
			return (TrinityCollectionInfo) collections.get(index);
		else
			return null;
	}

	/**
	 * Replaces the stored entry equal to info with info itself. First it copies the stored entry's
	 * session results, user group shells and, when defined, its description data onto info, so
	 * state attached earlier, for example by startUserGroupSessions, is kept. Does nothing when
	 * the list is null or has no equal entry.
	 */
	public static void replaceCollection(
		List collections,
		TrinityCollectionInfo info)
	{
		int position = (collections == null ? -1 : collections.indexOf(info));

		if (position > -1)
		{
			TrinityCollectionInfo tci =
				(TrinityCollectionInfo) collections.get(position);

			info.sessionResults = tci.sessionResults;
			info.userGroupShells = tci.userGroupShells;

			if (tci.isDescriptionDataDefined())
			{
				info.setShortDescription(tci.getShortDescription());
				info.setLongDescriptionURL(tci.getLongDescriptionURL());
				info.setDescriptionDataDefined();
			}

			collections.set(position, info);
		}
	}

	/**
	 * Builds the text for the failed-contact dialog. Example: failed A and B, successful C gives
	 * "...collection servers :\n - A\n - B\nAvailable collection:\n - C\nOpen the available
	 * collection?". When there are no successes (null or empty), the text instead ends with a
	 * try-later line that uses "it" or "them". failedConnections must not be null.
	 */
	public static String createServerContactFailedMessage(
		Vector failedConnections,
		Vector successfulConnections)
	{
		String message =
			"inscribe is unable to contact collection server"
				+ pluralize(failedConnections.size())
				+ " :";

		for (int i = 0; i < failedConnections.size(); i++)
		{
			TrinityCollectionInfo tci =
				(TrinityCollectionInfo) failedConnections.elementAt(i);

			message += "\n - " + tci.getCollectionName();
		}

		if (successfulConnections != null && successfulConnections.size() > 0)
		{
			message +=
				"\nAvailable collection"
					+ pluralize(successfulConnections.size())
					+ ":";

			for (int i = 0; i < successfulConnections.size(); i++)
			{
				TrinityCollectionInfo tci =
					(TrinityCollectionInfo) successfulConnections.elementAt(i);

				message += "\n - " + tci.getCollectionName();
			}

			message +=
				"\nOpen the available collection"
					+ pluralize(successfulConnections.size())
					+ "?";
		}
		else
			message +=
				"\nPlease try "
					+ (failedConnections.size() > 1 ? "them" : "it")
					+ " again at a later time.";

		return message;
	}

	/**
	 * Lists the collections whose sessions could not start and picks "has" or "have" by count.
	 * Example: one failed collection A gives "Collection :\n - A\nhas no available user
	 * connections for this license."
	 */
	public static String createGroupSessionUnavailableMessage(
		Vector failedSessions)
	{
		String message =
			"Collection" + pluralize(failedSessions.size()) + " :";

		for (int i = 0; i < failedSessions.size(); i++)
		{
			TrinityCollectionInfo tci = (TrinityCollectionInfo)failedSessions.elementAt(i);

			 message += "\n - ";
			message += tci.getCollectionName();
		}

		message += "\n";

		if (failedSessions.size() > 1)
			message += "have no available user connections for this license.";
		else
			message += "has no available user connections for this license.";

		return message;
	}

	public static void showMessage(
		Component parentComponent,
		String title,
		String message)
	{
		JOptionPane.showMessageDialog(
			parentComponent,
			message,
			title,
			JOptionPane.WARNING_MESSAGE);
	}

	/**
	 * Shows an informational dialog with only an OK button; despite the name, no choice is
	 * returned to the caller.
	 */
	public static void showConfirmMessage(
		Component parentComponent,
		String title,
		String message)
	{
		JOptionPane.showMessageDialog(
			parentComponent,
			message,
			title,
			JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * Warning with a fixed title, used by selectCollection when user group sessions could not be
	 * started.
	 */
	public static void showNoSessionsAvailableMessage(
		Component parentComponent,
		String message)
	{
		JOptionPane.showMessageDialog(
			parentComponent,
			message,
			"Collection Server Access Denied",
			JOptionPane.WARNING_MESSAGE);
	}

	/**
	 * True only after a collection has been chosen and the version comparison of its server
	 * against 5.50.10 passes; before selection it returns false.
	 */
	public static boolean emptyCriteriaEnabled()
	{
		return (MEDE_COLLECTION != null &&
				InsightVersion.compareVersions(
					MEDE_COLLECTION.getServerVersion(), new InsightVersion(5, 50, 10),
					7));
	}

	/**
	 * Runs startup in order and blocks until each step succeeds. The splash must exist before
	 * authenticateUser and selectCollection, which drive its dialogs. Both of those loops return
	 * only after a good login and a valid collection. The splash closes before the workspace
	 * opens.
	 */
	public InsightMede()
	{
		// These feature switches are static and shared by the whole client, so they are set before
		// any later step reads them.
		InsightConstants.USE_RESOURCE_BUNDLE = false;

		InsightConstants.MULTI_VIEWS_ENABLED = false;
		InsightConstants.MULTI_PAGE_DOCUMENTS_ENABLED = false;

		InsightConstants.AUDIO_ENABLED = true;
		InsightConstants.VIDEO_ENABLED = true;
		InsightConstants.QTVR_ENABLED = true;
		InsightConstants.MISC_ENABLED = true;

		InsightConstants.LINKS_ENABLED = false;
		InsightConstants.MEASUREMENT_SCALING_ENABLED = false;

		// Registers this object as the client-wide main instance before any dialog or workspace is
		// created.
		InsightConstants.main = this;

		startSplashScreen();
		checkQuickTime();
		configureSPSOverride(InsightUtilities.getUserDirFilepath("Inscribe.dat"), true);
		authenticateUser();
		selectCollection();
		endSplashScreen();

	        // EntityManager was configured by createEntityManager during selectCollection, so its
	        // types can be listed here.
	        debugOut("Entity Types Structure:" + EntityManager.getInstance().displayEntityTypes());

		goToMediaWorkspace();

		// Restoring the saved default window layout is queued on the Swing event thread, so it
		// runs after goToMediaWorkspace has activated the workspace. When no default layout is
		// saved, nothing changes.
		Runnable r = new Runnable()
			{
				public void run()
				{
					WindowPrefsManager windowPrefsManager = WindowPrefsManager.getInstance();
					WindowLayout defaultWindowLayout = windowPrefsManager.getDefaultWindowLayout();

					if(defaultWindowLayout != null)
						windowPrefsManager.loadWindowLayout(theMediaWorkspace, defaultWindowLayout);
				}
			};

		SwingUtilities.invokeLater(r);
	}

	/**
	 * Finds the QuickTime for Java archive, adds it to the system class loader at runtime, and
	 * opens a short QuickTime session only to record the installed version. On Windows the path
	 * and install flags come from the registry checker. On Mac a fixed system path is used and
	 * QuickTime is assumed installed. On any other platform the path stays null and nothing is
	 * loaded.
	 */
	public void checkQuickTime()
	{
		String qtpath = null;
		// A failure in the registry check, including a linkage error, is caught and logged; qtpath
		// keeps whatever was set before the failure.
		if (InsightConstants.EXECUTING_ON_WINDOWS)
		{
			try
			{
				WinQTRegistryChecker qtinfo = new WinQTRegistryChecker();
				qtpath = qtinfo.getPath();
				InsightConstants.QUICKTIME_EXTERNAL_INSTALLED = qtinfo.isQTInstalled();
				debugOut("QuickTime Installed? " + InsightConstants.QUICKTIME_EXTERNAL_INSTALLED, 3);
				InsightConstants.QUICKTIME_INSTALLDIR = qtinfo.getQTInstallDir();
				debugOut("QuickTime InstallDir: " + InsightConstants.QUICKTIME_INSTALLDIR, 3);
			}
			catch (Throwable e)
			{
				debugOut("error executing windows registry check: [" + e.toString() + "]");
			}
		}
		else if (InsightConstants.EXECUTING_ON_MACINTOSH)
		{
			debugOut("Looking For Quicktime for Java on OS X Machine", 3);
			qtpath = "/System/Library/Java/Extensions/QTJava.zip";
			InsightConstants.QUICKTIME_EXTERNAL_INSTALLED = true;
		}
		if (qtpath != null)
		{
			try
			{
				// A path that does not point to an existing file is only logged, and no QuickTime
				// flag beyond the install check changes.
				File file = new File(qtpath);
				if (!file.exists())
					{ debugOut("QuickTime for Java is Not Installed", 3); }
				else
				{
					debugOut("Quicktime For Java is installed", 3);
					URL url = file.toURL();
					// The cast requires the system class loader to be a URLClassLoader. addURL is
					// protected, so it is reached through reflection, made accessible and invoked
					// to append the archive before QTSession is first used.
					URLClassLoader sysloader = (URLClassLoader)ClassLoader.getSystemClassLoader();
					Class sysclass = URLClassLoader.class;

					// add the QuickTime for Java archive to the system class path
					Method method = sysclass.getDeclaredMethod("addURL", new Class[]
						{ URL.class });

					method.setAccessible(true);
					Object[] objectParms = new Object[]{url};
					method.invoke(sysloader, objectParms);

					// Set before the session is opened, so it stays true even if opening QuickTime
					// below fails.
					InsightConstants.QUICKTIME_FORJAVA_INSTALLED = true;
					// Any installed security manager is removed for the rest of the process before
					// QuickTime is opened.
					if(System.getSecurityManager() != null)
						System.setSecurityManager(null);
					QTSession.open();
					// Major and minor versions are joined as text and parsed, so major 7 and minor
					// 1 give 7.1; a minor of 10 also parses as 7.1.
					String qtVersion  = new String(QTSession.getQTMajorVersion() + "." + QTSession.getQTMinorVersion());
					QTSession.close();
					InsightConstants.QUICKTIME_VERSION = Double.valueOf(qtVersion);
					debugOut("QuickTime Version: " + InsightConstants.QUICKTIME_VERSION, 3);
					debugOut("Quicktime For Java libraries have been loaded", 3);
				}
			}
			catch (Throwable t)
				{ t.printStackTrace(); }
		}
		else
			{ debugOut("QuickTime For Java is not installed or cannot be located", 3); }
	}

	/**
	 * The splash window hosts the logon and collection dialogs used by authenticateUser and
	 * selectCollection, and its title shows progress messages.
	 */
	protected void startSplashScreen()
	{
		splash =
			new MedeSplash(
				MedeConstants.MEDE_SPLASH_ICON,
				MedeConstants.INSCRIBE_ICON,
				"Inscribe",
				MedeConstants.RELEASE_NAME);
	}

	/**
	 * After this call splash is null. createEntityManager and downloadCollectionInfo check for
	 * null before updating the title; authenticateUser and selectCollection do not check, so they
	 * must run earlier.
	 */
	protected void endSplashScreen()
	{
		splash.close();
		splash = null;
	}

	/**
	 * Downloads entity types, their relationships and fields, updating the splash title before
	 * each request, then checks all three and passes them to EntityManager.configure. Types and
	 * fields must be non-null and non-empty; relationships only need to be non-null, so an empty
	 * relationship list is accepted. When msc is null or its connections are bad, the method
	 * returns without configuring anything or throwing.
	 */
	public void createEntityManager(MedeSmartClient msc) throws MedeException
	{
	if (msc != null && msc.areConnectionsGood())
	{
		if (splash != null)
			splash.updateTitle(MedeResources.DOWNLOADING_ENTITY_TYPES);

		List entityTypes = msc.getEntityTypes();

		if (splash != null)
			splash.updateTitle(MedeResources.DOWNLOADING_ENTITY_TYPE_RELATIONSHIPS);

		List entityTypeRelationships = msc.getEntityTypeRelationships();

		if (splash != null)
			splash.updateTitle(MedeResources.DOWNLOADING_FIELDS);

		List fields = msc.getFieldList();

		// The checks run only after all three downloads, so a failure still costs the full round
		// of requests.
		if (entityTypes == null || entityTypes.size() == 0)
			throw new MedeException(MedeResources.MEDE_ENTITY_TYPES_NOT_FOUND);

		if (entityTypeRelationships == null)
			throw new MedeException(MedeResources.MEDE_ENTITY_TYPE_RELATIONSHIPS_NOT_FOUND);

		if (fields == null || fields.size() == 0)
			throw new MedeException(MedeResources.MEDE_FIELDS_NOT_FOUND);

		EntityManager.configure(entityTypes, entityTypeRelationships, fields);
	}
	}

	/* Loop waits around until user can authenticate or cancels.
	   If a default user name and password are supplied in the configuration file,
	   they are used the first time only.  They are not used if a failure
	   occurs.
	*/
	protected void authenticateUser()
	{
		boolean defaultLoginFailed = false;
		boolean goodLogin = false;

		while (goodLogin == false)
		{
			// Default credentials are used only if both DefaultUserName and DefaultUserPassword
			// were in Inscribe.dat; if either is missing, the logon dialog appears even on the
			// first pass.
			if( ! defaultLoginFailed &&
				(CollectionConfiguration.DEFAULT_USER_NAME != null &&
				 CollectionConfiguration.DEFAULT_USER_PASSWORD != null) )
			{
				insightUsername = CollectionConfiguration.DEFAULT_USER_NAME;
				insightPassword = CollectionConfiguration.DEFAULT_USER_PASSWORD;
			}
			else
			{
				// Blocks until the user submits the dialog; the user server address entered there
				// replaces the configured one for this pass and later ones.
				splash.showLogonDialog();
				splash.waitForName();

				insightUsername = splash.getName();
				insightPassword = splash.getPassword();
				USER_SERVER_ADDRESS = splash.getUserServerAddress();
			}

			splash.updateTitle(MedeResources.LOGON_AUTHENTICATING_MESSAGE);

			// A new user server connection is opened on each pass and closed at the bottom of the
			// loop, whatever the outcome.
			InsightUserClient iuc = new InsightUserClient(USER_SERVER_ADDRESS);
			InsightUserManager ilm = null;

			if (iuc.isConnectionGood() == false)
			{
				goodLogin = false;
				JOptionPane.showMessageDialog(
					splash.splashWindow,
					"Sorry, The Insight user server could not be contacted.\nPlease try again later.",
					"Insight User Server Offline",
					JOptionPane.WARNING_MESSAGE);
			}
			else
			{
				// InsightUserManager is configured again from the server's security settings on
				// every pass before its shared instance is used.
				InsightSecuritySettings securtyProps = iuc.getInsightSecuritySettings();
				InsightUserManager.configure(USER_SERVER_ADDRESS, securtyProps);
				ilm = InsightUserManager.getInstance();
				// If getMedeCollections throws InsightSecurityException, the catch below only logs
				// it: goodLogin stays false and USER_COLLECTIONS keeps its previous value.
				try
				{
					// Only collections of the user server type are kept; the rest are removed
					// through the iterator, which avoids a ConcurrentModificationException. If no
					// collections remain, the login counts as failed.
					Vector userCollections = (Vector) ilm.getMedeCollections(new DefaultCallbackHandler(insightUsername, insightPassword));
					Iterator it = userCollections.iterator();
					while(it.hasNext())
					{
						TrinityCollectionInfo tci = (TrinityCollectionInfo) it.next();
						if(tci.isUserServerCollectionType() == false)
							it.remove();
					}
					CollectionConfiguration.USER_COLLECTIONS = userCollections;
					debugOut(
							"Received " + CollectionConfiguration.USER_COLLECTIONS.size()
								+ " available collections.",
							3);

					goodLogin = CollectionConfiguration.USER_COLLECTIONS.size() > 0;
					debugOut("goodLogin set to " + goodLogin, 3);

				}
				catch(InsightSecurityException e)
				{
					//FIXME: Put display to user here
					debugOut("Caught InsightSecurityException: " + InsightUtilities.getStackTrace(e));
				}
			}

			if(goodLogin)
			{
				splash.updateTitle(MedeResources.DOWNLOADING_INSIGHT_USER);
				try
				{
					// ilm is non-null here, because goodLogin can only be true on the branch that
					// set it. If a connection exception is logged, the check below decides from
					// whatever INSIGHT_USER already holds.
					INSIGHT_USER = ilm.getInsightUser(new DefaultCallbackHandler(insightUsername, insightPassword));
				} catch (SecurityServerConnectionException e) {
					//FIXME: Put display to user here
					debugOut("Caught SecurityServerConnectionException: " + InsightUtilities.getStackTrace(e));
				}
				goodLogin = INSIGHT_USER != null;
			}

			if (goodLogin)
			{
				splash.updateTitle("");
			}
			else
			{
				splash.updateTitle(MedeResources.LOGON_FAIL_MESSAGE);
				// Any failure, from an offline server to a missing user, sends later passes to the
				// logon dialog.
				defaultLoginFailed = true;
			}

			iuc.closeConnection();
		}
	}

	/**
	 * Repeats choose-and-validate until one selection passes every step: Mede must be enabled,
	 * sessions must start, configuration must download completely, privileges must be valid and
	 * entity definitions must load. Each failure shows a dialog and loops back to the choice.
	 * Afterwards, sessions for collections outside the final selection are ended, the first
	 * selected collection becomes MEDE_COLLECTION, and commit approval levels are loaded when the
	 * version check allows.
	 */
	protected void selectCollection()
	{
		boolean serverValid = false;

		while (serverValid == false)
		{
			MedeSmartClient msc = queryCollectionChoiceFromSplash();
			CollectionConfiguration.CURRENT_SELECTED_INDICES = splash.getSelectedCollectionIndices();

			try
			{
				// Thrown before any session starts in this pass, so its catch has no sessions to
				// end.
				if(!msc.isMedeEnabled())
					throw new MedeEnabledException();

				splash.updateTitle(MedeResources.STARTING_USER_GROUP_SESSIONS);
				// Sessions must start before downloadCollectionInfo, whose replaceCollection
				// copies the session results and group shells onto the refreshed collection
				// objects.
				startUserGroupSessions();
				downloadCollectionInfo(msc);

				// Assigned before entity loading, so if createEntityManager then throws,
				// PRIVILEGES holds this selection's privileges until the next pass replaces them.
				PRIVILEGES = getMedePrivileges(msc);
				createEntityManager(msc);
				serverValid = true;
			}
			catch(MedeEnabledException meexc)
			{
				// The message names the first selected collection, or a placeholder when nothing
				// is selected.
				String name = "SERVER UNKNOWN";
				if(CollectionConfiguration.SELECTED_COLLECTIONS != null &&
				   CollectionConfiguration.SELECTED_COLLECTIONS.size() > 0)
				{
					name = ((TrinityCollectionInfo)CollectionConfiguration.SELECTED_COLLECTIONS.get(0)).getCollectionName();
				}
				showMessage(splash.splashWindow,
					MedeResources.MEDE_EXCEPTION_TITLE, MedeResources.get(MedeResources.MEDE_DISABLED_MESSAGE, name));
			}
			catch (MedeException mexc)
			{
				// Ends every started session and clears the started flag, so the next pass starts
				// sessions for its whole selection again.
				splash.updateTitle(MedeResources.ENDING_USER_GROUP_SESSIONS);
				endAllUserGroupSessions();
				showMessage(
					splash.splashWindow,
					MedeResources.MEDE_EXCEPTION_TITLE,
					mexc.toString());
			}
			catch (GroupSessionUnavailableException gsuexc)
			{
				// Sessions that did start stay open. When a connection monitor exists, the next
				// startUserGroupSessions call starts only collections it does not already hold.
				String message =
					createGroupSessionUnavailableMessage(
						gsuexc.getFailedSessions());
				showNoSessionsAvailableMessage(splash.splashWindow, message);
			}
			catch (InvalidTransmissionException ite)
			{
				splash.updateTitle(MedeResources.ENDING_USER_GROUP_SESSIONS);
				endAllUserGroupSessions();
				JOptionPane.showMessageDialog(
					splash.splashWindow,
					MedeResources.COLLECTION_SERVER_INVALID_MESSAGE,
					MedeResources.COLLECTION_SERVER_INVALID_TITLE_BAR,
					JOptionPane.WARNING_MESSAGE);
			}

			// Closed after every pass, success or failure; later steps open their own clients.
			msc.closeConnections();
		}

		// Ends sessions left over from earlier passes for collections outside the final selection;
		// virtual collections are flattened so their members are kept.
		endUserGroupSessionsExclude(
			CollectionConfiguration.SELECTED_COLLECTIONS);

		//Set the target Collection
		MEDE_COLLECTION = (TrinityCollectionInfo) CollectionConfiguration.SELECTED_COLLECTIONS.get(0);

		// Get commit approval settings
		if(InsightVersion.compareVersions(new InsightVersion(5, 10, 0), MEDE_COLLECTION.getServerVersion(),
				8))
		{
			// The approval levels are written into the PRIVILEGES object; if the connection is bad
			// they are skipped without an error.
			MedeSmartClient msc = new MedeSmartClient(MEDE_COLLECTION);
			if(msc.areConnectionsGood())
			{
				msc.getCommitApprovalLevels(PRIVILEGES);
			}
			msc.closeConnections();
		}
	}

	/**
	 * Returns a smart client whose connections are all good. The configured default collection is
	 * tried once per run, without a dialog. If it is unknown or unreachable, and on every later
	 * call, the user picks from the splash until every picked server responds, possibly after
	 * dropping the ones that failed.
	 */
	protected MedeSmartClient queryCollectionChoiceFromSplash()
	{
		boolean enableUserSelection = true;
		MedeSmartClient msc = null;
		if (!defaultCollectionAttempted &&
				CollectionConfiguration.DEFAULT_COLLECTION_TO_OPEN != null)
		{
			debugOut("Finding default collection", 3);
			TrinityCollectionInfo defaultTCI = findCollection(
					CollectionConfiguration.USER_COLLECTIONS,
					CollectionConfiguration.DEFAULT_COLLECTION_TO_OPEN);

			if(defaultTCI != null)
			{
				CollectionConfiguration.SELECTED_COLLECTIONS = new Vector();
				CollectionConfiguration.SELECTED_COLLECTIONS.addElement(defaultTCI);
				enableUserSelection = false;
			}

			// A default that cannot connect has its client closed and falls back to the user
			// selection below.
			if (!enableUserSelection)
			{
				msc = new MedeSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS);
				if(!msc.areConnectionsGood())
				{
					enableUserSelection = true;
					msc.closeConnections();
				}
			}

			// Set whether or not the default worked, so any retry after a later validation failure
			// always goes to the dialog.
			defaultCollectionAttempted = true;
		}

		if (enableUserSelection)
		{	// loop here until we have a good collection
			boolean goodCollection = false;
			while (!goodCollection)
			{
				CollectionConfiguration.SELECTED_COLLECTIONS = getDesiredCollections();

				// A null selection from the dialog leaves goodCollection false, so the dialog is
				// shown again.
				if (CollectionConfiguration.SELECTED_COLLECTIONS != null)
				{
					boolean keepTrying = true;
					while (keepTrying)
					{
						msc = new MedeSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS);

						if (!msc.areConnectionsGood())
						{
							Vector failedConnections = msc.getFailedConnections();
							Vector successfulConnections = msc.getSuccessfulConnections();

							// Partial failure: the user may go on with the servers that answered.
							// Example: A, B and C picked with B down; Yes narrows the selection to
							// A and C and retries with a new client, while No returns to the
							// selection dialog.
							if (successfulConnections.size() > 0)
							{
								String message = createServerContactFailedMessage(failedConnections, successfulConnections);
								int choice = JOptionPane.showConfirmDialog(splash.splashWindow, message, "Servers Not Responding", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
								// YES_OPTION and OK_OPTION share the value 0 in JOptionPane;
								// closing the dialog returns CLOSED_OPTION, which is treated like
								// No.
								if (choice != JOptionPane.YES_OPTION && choice != JOptionPane.OK_OPTION)
								{
									keepTrying = false;
								}
								// OK was pressed, just go with the good connections.
								if (choice == JOptionPane.YES_OPTION || choice == JOptionPane.OK_OPTION)
								{
									Vector originalCollectionSelections = CollectionConfiguration.SELECTED_COLLECTIONS;
									CollectionConfiguration.SELECTED_COLLECTIONS = new Vector();

									for (int i = 0; i < originalCollectionSelections.size(); i++)
									{
										TrinityCollectionInfo tci = (TrinityCollectionInfo)originalCollectionSelections.elementAt(i);

										if (!failedConnections.contains(tci))
											CollectionConfiguration.SELECTED_COLLECTIONS.addElement(tci);
									}

									// Keeps the splash's visible selection in step with the
									// narrowed list.
									splash.syncSelections(CollectionConfiguration.SELECTED_COLLECTIONS);
								}
							}
							else
							{
								// No server answered; after this message is dismissed, the
								// selection dialog opens again.
								String message = createServerContactFailedMessage(failedConnections, successfulConnections);
								JOptionPane.showConfirmDialog(splash.splashWindow, message, "Servers Not Responding", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE);
								keepTrying = false;
							}
						}
						else
						{
							goodCollection = true;
							keepTrying = false;
						}
					}
				}
			}
		}

		return msc;
	}

	/**
	 * Blocks until the user confirms a choice on the splash, then returns its collections, which
	 * may be null.
	 */
	protected Vector getDesiredCollections()
	{
		splash.showCollectionSelectionDialog();
		splash.waitForSelection();
		debugOut("Collection selection made.", 3);
		return splash.getCollections();
	}

	/**
	 * Starts user group sessions for the selected collections, with virtual collections flattened
	 * into their members. When sessions already run under a monitor, only collections it does not
	 * hold are started, so a retry does not open duplicates. Each started collection gets its
	 * profile ID and, if missing, its group shells, and the smallest timeout configures the
	 * monitor. Collections that fail are reported through GroupSessionUnavailableException; only
	 * on full success are the shells merged.
	 */
	protected void startUserGroupSessions()
		throws GroupSessionUnavailableException
	{
		// get a Vector of just TrinityCollectionInfo objects without any virtual collections
		Vector flatSelectedCollections = VirtualCollectionInfo.flattenCollectionList(CollectionConfiguration.SELECTED_COLLECTIONS);

		Vector newCollections = null;
		if (connectionMonitor != null && userGroupSessionsStarted)
			newCollections = findDifference(flatSelectedCollections,
													  connectionMonitor.getCurrentSessions());
		else
			newCollections = flatSelectedCollections;

		MedeSmartClient msc = new MedeSmartClient(newCollections);

		// With -endsessions, the servers are asked to end earlier sessions on the first call only,
		// because the flag is cleared afterwards.
		if (END_PREVIOUS_SESSION)
		{
			debugOut("Ending previous user group sessions.");
			msc.endSession();
			END_PREVIOUS_SESSION = false;
		}

		// Returns the collections whose sessions started, each with sessionResults filled in.
		Vector startedSessions = msc.startSessions();

		// The smart client is closed at once; when a timeout is known, the started sessions are
		// passed to the connection monitor below.
		msc.closeConnections();

		if (!startedSessions.isEmpty())
		{
			InsightUserClient iuc = new InsightUserClient(USER_SERVER_ADDRESS);
			// -1 means no timeout seen yet, and the loop keeps the smallest value: timeouts of 30,
			// 20 and 45 minutes give 20.
			int timeoutMinutes = -1;
			for (int i = 0; i < startedSessions.size(); i++)
			{
				// get our tci obj that now has sessionResults obj bound to it
				TrinityCollectionInfo tci = (TrinityCollectionInfo)
												startedSessions.elementAt(i);
				tci.setProfileID(tci.sessionResults.profileID);

				// get legacy user's group list if needed
				if (tci.userGroupShells == null)
				{
					Vector groupList = null;

					// if personal collection, use current user's id to get usergroups
					if (tci.isPersonalCollection())
					{
						// A personal collection under an LDAP authorization handler uses the
						// shares held statically by InsightUserClient, or an empty list when there
						// are none. Other personal collections fetch the legacy group list by the
						// current user's ID, and shared collections fetch it by their group
						// profile ID.
						if(InsightUserManager.getInstance().getAuthorizationHandler()
								instanceof LDAPAuthorizationHandler)
						{
							// Get the user shares from the static variable
							groupList = (Vector)
								(InsightUserClient.USER_SHARES_STATIC);
							if(groupList == null)
							{
								groupList = new Vector();
							}
						}
						else
						{
							groupList = iuc.getLegacyUserGroupList(INSIGHT_USER.getUserID());
						}
					}
					else
						groupList = iuc.getLegacyUserGroupList(tci.getUserGroupProfileID());

					tci.userGroupShells = new UserGroupShell[groupList.size()];
					groupList.copyInto(tci.userGroupShells);

					// A collection inside a virtual collection shares the same shell array with
					// it, so both see the same groups.
					if(tci.getVCIReference() != null)
					{
						tci.getVCIReference().userGroupShells = tci.userGroupShells;
					}
				}

				// find our smallest timeout value
				if (timeoutMinutes == -1)
					timeoutMinutes = tci.sessionResults.timeoutMinutes;
				else if (tci.sessionResults.timeoutMinutes < timeoutMinutes)
					timeoutMinutes = tci.sessionResults.timeoutMinutes;
			}

			iuc.closeConnection();

			// The monitor is created and started on the first call with a usable timeout; later
			// calls add their started collections to the existing monitor.
			if (timeoutMinutes >= 0)
			{
				if (connectionMonitor == null)
				{
					connectionMonitor =
						new ConnectionMonitor(timeoutMinutes, startedSessions);

					connectionMonitor.start();
				}
				else
					connectionMonitor.addNewCollections(startedSessions);
			}

			// Set whenever any session starts, even if no monitor was created; the end methods
			// still act only when both are present.
			userGroupSessionsStarted = true;
		}

		// Any collection missing from startedSessions is reported, and the exception is thrown
		// before the group shells are merged.
		if (startedSessions.size() != newCollections.size())
		{
			Vector failedSessions =
			findDifference(newCollections, startedSessions);
			GroupSessionUnavailableException gsuexc =
				new GroupSessionUnavailableException(
					"User group session not available.");
			gsuexc.setFailedSessions(failedSessions);

			throw gsuexc;
		}

		// iterate through the usergroupshells and add them to the usergroupshell array
		assembleUserGroupShells();

	}

	/**
	 * Ends monitored sessions except those of protectedCollections, which are flattened so members
	 * of virtual collections are kept. Does nothing before any session has started.
	 */
	protected void endUserGroupSessionsExclude(Vector protectedCollections)
	{
		if (connectionMonitor != null && userGroupSessionsStarted)
		{
			Vector flatList = VirtualCollectionInfo.flattenCollectionList(protectedCollections);

			connectionMonitor.endGroupSessionsExclude(flatList);
		}
	}

	/**
	 * Ends every monitored session and resets userGroupSessionsStarted, so the next
	 * startUserGroupSessions treats the whole selection as new.
	 */
	protected void endAllUserGroupSessions()
	{
		if (connectionMonitor != null && userGroupSessionsStarted)
		{
			connectionMonitor.endAllGroupSessions();
			userGroupSessionsStarted = false;
		}
	}
	
	/**
	 * Fetches the user's privileges for the chosen collection and rejects unusable ones: null, a
	 * user ID below 1, or a negative approval level. Example: a user ID of 0 raises
	 * MEDE_USER_ID_NOT_FOUND.
	 */
	protected MedePrivileges getMedePrivileges(MedeSmartClient msc)
		throws MedeException
	{
		MedePrivileges privileges = msc.getMedePrivileges(INSIGHT_USER);

		if (privileges == null)
			throw new MedeException(MedeResources.MEDE_PRIVILEGES_NOT_FOUND);
		else if (privileges.getMedeUserID() < 1)
			throw new MedeException(MedeResources.MEDE_USER_ID_NOT_FOUND);
		else if (privileges.getApprovalLevel() < 0)
			throw new MedeException(MedeResources.MEDE_APPROVAL_LEVEL_NOT_FOUND);

		return privileges;
	}

	/**
	 * For each selected collection, loads the configuration of each member, or of the collection
	 * itself: it is fetched when incomplete and updated in place otherwise. The refreshed object
	 * then replaces the matching entry in both collection lists through replaceCollection, which
	 * carries over session data. A null or still incomplete result raises
	 * InvalidTransmissionException, and the remaining collections are skipped.
	 */
	protected void downloadCollectionInfo(InsightSmartClient isc)
		throws InvalidTransmissionException
	{
		if(splash != null)
			splash.updateTitle(MedeResources.DOWLOADING_COLLECTION_INFO);

		for (int i = 0;
				 i < CollectionConfiguration.SELECTED_COLLECTIONS.size();
				 i++)
		{
			// The entry comes from USER_COLLECTIONS rather than from the selection, so the work is
			// done on the object held in the user's full list.
			TrinityCollectionInfo info =
				findCollection(
					CollectionConfiguration.USER_COLLECTIONS,
					(TrinityCollectionInfo) CollectionConfiguration.SELECTED_COLLECTIONS.get(i));

			// get a Vector of all collections possibly contained within a VirtualCollectionInfo
			// if info is a TCI, this method will return a Vector with just the TCI
			List flattenedInfo = VirtualCollectionInfo.flattenSingleInfo(info);

			for (int j = 0; j < flattenedInfo.size(); j++)
			{
				TrinityCollectionInfo tci = (TrinityCollectionInfo) flattenedInfo.get(j);

				if (!tci.isInfoComplete())
				{
					// getConfigurationInfo returns an object that takes the place of the
					// incomplete one in the virtual collection or as info below.
					tci = isc.getConfigurationInfo(tci, "");
				}
				else
				{
					// update configuration info
					isc.updateConfigurationInfo(tci, "");
				}

				// info may be a TCI or a VCI, the method call is the same
				if (info instanceof VirtualCollectionInfo)
					((VirtualCollectionInfo)info).replaceCollection(tci);
				else
					// info is only a TCI... this is the base case
					info = tci;
			}

			// The members' configuration must be combined before the minimum privileges agreed
			// across them are computed.
			if (info != null && info instanceof VirtualCollectionInfo)
			{
				// first combine the virtual collection config data
				((VirtualCollectionInfo) info).combineCollectionConfig();
				// then set overall priv
				((VirtualCollectionInfo) info).setMinimumAgreedPrivileges();
			}

			if (info == null || info.isInfoComplete() == false)
				throw new InvalidTransmissionException();
			else
			{
				// Both lists end up holding the same refreshed object, so SELECTED_COLLECTIONS
				// entries carry the session results and group shells needed later.
				replaceCollection(CollectionConfiguration.USER_COLLECTIONS, info);
				replaceCollection(CollectionConfiguration.SELECTED_COLLECTIONS, info);
			}
		}
	}

	/**
	 * Returns the workspace frame, or null before the workspace exists.
	 */
	public JFrame getActiveFrame()
	{
		if (theMediaWorkspace == null)
			return null;
		else
			return theMediaWorkspace.getFrame();
	}

	public MediaWorkspace getMediaWorkspace()
	{
		return theMediaWorkspace;
	}

	public boolean canEditLinks()
	{
		return false;
	}

	/**
	 * Has no effect until the workspace exists.
	 */
	public void showWaitCursor(boolean show)
	{
		if (theMediaWorkspace != null)
		{
			if (show)
				theMediaWorkspace.getFrame().setCursor(
					Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			else
				theMediaWorkspace.getFrame().setCursor(
					Cursor.getDefaultCursor());
		}
	}

	public void helpMenu()
	{
	}

	/**
	 * Creates the workspace at most once and returns true only on the call that created it.
	 */
	public boolean createMediaWorkspace()
	{
		if (theMediaWorkspace == null)
		{
			theMediaWorkspace = new MedeWorkspace(this);
			return true;
		}

		return false;
	}

	/**
	 * Reuses the existing workspace when there is one, then activates it.
	 */
	public void goToMediaWorkspace()
	{
		createMediaWorkspace();
		theMediaWorkspace.activate();
		// Since canEditLinks returns false, this always disables the button, whatever
		// LINKS_ENABLED holds.
		theMediaWorkspace.getControlPanel().getEditLinksButton().setEnabled(
			InsightConstants.LINKS_ENABLED && canEditLinks());
	}

	/**
	 * All server capability queries return false for this client.
	 */
	public boolean serverSupportsObjectEditing()
		{ return false; }

	public boolean serverSupportsCollectionConfiguration(InsightSmartClient isc)
		{ return false; }

	public boolean isUcbServer()
		{ return false; }

	public boolean serverSupportsFuzzyDates()
		{ return false; }

	public boolean serverSupportsUcbLexiconTrees()
		{ return false; }

	public boolean serverSupportsJtips()
		{ return false; }

	/**
	 * workspaceClosing may refuse, and then nothing happens and the program keeps running.
	 * Otherwise sessions end first; then media players, the thumbnail loader and the image cache
	 * are shut down, preferences are saved with the current auto selection setting, and the JVM
	 * exits with status 0.
	 */
	public void exitProgram()
	{
		if (theMediaWorkspace == null || theMediaWorkspace.workspaceClosing())
		{
			endAllUserGroupSessions();

			if (theMediaWorkspace != null)
				theMediaWorkspace.closeAllMediaPlayers();

			debugOut("Stopping media thumbnail load manager.");
			MediaThumbnailLoadManager.stopLoadManager();
			debugOut("Clearing image cache.");
			ImageCache.clearCache();

			MedePreferences medePreferences = MedePreferences.getInstance();
			medePreferences.setAutoSelectionViewSetting(DataEditorWindow.AUTO_SELECTION_SCREEN);
			MedePreferences.saveMedePreferences(medePreferences);

			System.out.println("InsightMede: Exiting.");
			System.exit(0);
		}
	}

	/**
	 * Shorter exit that only ends user group sessions, without closing media, clearing caches or
	 * saving preferences.
	 */
	public void exitProgramFromSplash()
	{
		if (theMediaWorkspace == null || theMediaWorkspace.workspaceClosing())
		{
			endAllUserGroupSessions();

			System.out.println("InsightMede: Exiting.");
			System.exit(0);
		}
	}

	/**
	 * Returns the elements of v1 that v2 does not contain, compared with equals and kept in v1's
	 * order; duplicates in v1 stay. Example: [A, B, C] minus [B] gives [A, C]. Neither vector may
	 * be null.
	 */
	public static Vector findDifference(Vector v1, Vector v2)
	{
		Vector difference = new Vector();

		for (int i = 0; i < v1.size(); i++)
		{
			if (!v2.contains(v1.elementAt(i)))
				difference.addElement(v1.elementAt(i));
		}

		return difference;
	}

	/**
	 * Merges the group shells of all selected collections into one vector and one array. A group
	 * found in several collections keeps write or delete only if every one of them grants it.
	 * Example: group G writable in A but read-only in B ends up read-only. Each group is cloned
	 * when first added, so the collections' own shells are not changed. Every selected collection
	 * must already have shells, which startUserGroupSessions provides.
	 */
	protected void assembleUserGroupShells()
	{
		userGroupShellsVector = new Vector();

		for (int i = 0; i < CollectionConfiguration.SELECTED_COLLECTIONS.size(); i++)
		{
			TrinityCollectionInfo tci =
				(TrinityCollectionInfo)
					CollectionConfiguration.SELECTED_COLLECTIONS.elementAt(i);

			for (int j = 0; j < tci.userGroupShells.length; j++)
			{
				// Matching uses UserGroupShell.equals, which decides when groups from two
				// collections count as the same.
				int index = userGroupShellsVector.indexOf(tci.userGroupShells[j]);
				if (index > -1)
				{
					UserGroupShell ugs = (UserGroupShell)userGroupShellsVector.elementAt(index);
					if (!tci.userGroupShells[j].isWritePriv())
						ugs.setWritePriv(false);
					if (!tci.userGroupShells[j].isDeletePriv())
						ugs.setDeletePriv(false);
				}
				else
					userGroupShellsVector.addElement(tci.userGroupShells[j].clone());
			}
		}

		userGroupShells = new UserGroupShell[userGroupShellsVector.size()];
		userGroupShellsVector.copyInto(userGroupShells);
	}

	/**
	 * Group workspace, collection launching, links, resource bundles and shell lookups are not
	 * used by this client; these overrides return null or false, or do nothing.
	 */
	public GroupWorkspace getGroupWorkspace() { return null; }
	public void goToGroupWorkspace() {}
	public boolean launchCollection(TrinityCollectionInfo targetTci) { return false; }
	public void showResourceBundleLoadFailureMessage(String languageCode, String countryCode) {}
	public void repaintApplication() {}


	public void uploadLocalLinks() {}

	public UserGroupShell getUserGroupShell(String name, String codeKey)
		{ return null; }

	public UserGroupShell[] getUserGroupShells()
		{ return null; }

	public Vector getUserGroupShellsVector()
		{ return null; }

	public Vector getLinks(CollectionKey key, long imageID)
		{ return null; }

	public void generateInsightUrl(MediaViewer mv) {}
	public void generateInsightUrl(Thumbnail t)
		{}

	/**
	 * Accessors for the values chosen at login; the password is the one entered in the dialog or
	 * taken from the configuration.
	 */
	public String getUserServerAddress() { return USER_SERVER_ADDRESS; }
	public String getInsightUsername() { return insightUsername; }
	public String getInsightPassword() { return insightPassword; }

	public boolean saveLink(LinkData link) { return false; }
	public boolean deleteLink(LinkData link) { return false; }

    /**
     * A CommandTimer source supplies its own command string instead of the event's. Only
     * "workspace-load-images" acts, asking the workspace to load SIMULTANEOUS_IW_LOADS more
     * images; other commands are only logged.
     */
    public void actionPerformed(ActionEvent e)
	{
		String command;

		if (e.getSource() instanceof CommandTimer)
			command = ((CommandTimer)(e.getSource())).getCommand();
		else
			command = e.getActionCommand();

		debugOut("Received command: " + command);

		if (command.equals("workspace-load-images"))
		{
			for (int i = 0; i < CollectionConfiguration.SIMULTANEOUS_IW_LOADS; i++)
			{
				getMediaWorkspace().loadNextImage();
			}
		}
	}

	public InsightUserManager getInsightLoginManager()
	{
		return null;
	}

	public CollectionManagementSettings getCollectionManagementSettings()
	{
		return null;
	}

	public void saveCollectionManagementSettings()
	{
	}

}
