/*
 * Starts the Inscribe desktop client and holds its process-wide state. main reads Inscribe.dat
 * into static settings and system properties, checks the license and the command line, then builds
 * an InsightMede whose constructor runs the startup in a fixed order: splash screen, QuickTime
 * probe, login, collection choice with session start and configuration download, entity types, and
 * finally the media workspace. Login and collection choice each loop until they succeed. The
 * chosen collection, the privileges and the running user-group sessions live in static fields and
 * in a ConnectionMonitor, and the exit methods shut these down. The remaining LunaClientBase
 * methods mostly answer with fixed false or null values.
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
import com.talrabex.insight.core.iface.ResourceLoader;
import com.talrabex.insight.core.iface.ResourceLoaderFactory;
import com.talrabex.insight.core.license.InsightLicenseClientManager;
import com.talrabex.insight.core.util.ResourceBundleManager;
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
import javax.swing.text.Keymap;
import javax.swing.text.TextAction;

import quicktime.QTSession;

/**
 * Application object created once by main; the constructor registers it as InsightConstants.main,
 * and it also receives timer commands as an ActionListener.
 */
public class InsightMede
	extends LunaClientBase
	implements ActionListener
{
	/** Debug switch to end current user group sessions. */
	public static boolean END_PREVIOUS_SESSION = false;

	/** The selected collection in which Inscribe is operating. */
	public static TrinityCollectionInfo MEDE_COLLECTION = null;

	/** Users privileges for the selected collection in which Inscribe is operating. */
	public static MedePrivileges PRIVILEGES = null;

	/**
	 * Result of the license check in main; when it is false main exits, so code that runs after
	 * startup sees it set.
	 */
	public static boolean LICENSED_INSCRIBE_CLIENT = false;
	/**
	 * Built in main from licenseFilePath and used there for the Inscribe client license check.
	 */
	public static InsightLicenseClientManager licenseManager = null;
	/**
	 * Relative directory used when Inscribe.dat has no LicenseFilePath entry.
	 */
	public static final String DEFAULT_LICENSE_FILE_PATH = "License-Files";
	public static String licenseFilePath = DEFAULT_LICENSE_FILE_PATH;
  /**
   * Created lazily by createMediaWorkspace at the end of the constructor; it stays null through
   * login and collection selection, which is why the LunaClientBase accessors below test it for
   * null.
   */
  protected MedeWorkspace theMediaWorkspace;

  /** The name and password input into the inscribe login dialog. */
  protected String insightUsername = "";
	/**
	 * Both fields are filled either from the configured defaults or from the splash logon dialog
	 * in authenticateUser, and each DefaultCallbackHandler built there reads them.
	 */
	protected String insightPassword = "";

	/**
	 * Merged array built by assembleUserGroupShells, holding one entry per distinct shell across
	 * the selected collections.
	 */
	protected UserGroupShell[] userGroupShells;
	/**
	 * Working list that assembleUserGroupShells fills and then copies into userGroupShells.
	 */
	protected Vector userGroupShellsVector;

	/**
	 * Exists from startSplashScreen until endSplashScreen; methods that can run after it is closed
	 * test it for null before updating its title.
	 */
	private MedeSplash splash;  //pointer to splashScreen window

	/**
	 * Created on the first successful session start with the smallest session timeout; later
	 * starts add their collections to the same monitor instead of replacing it.
	 */
	private ConnectionMonitor connectionMonitor = null;

	/** Have user group sessions already been started? */
	private boolean userGroupSessionsStarted = false;

	/** Flag switch marked true after a default collection has already been attempted , if one holds a value. */
	private boolean defaultCollectionAttempted = false;

	//
	// MAIN
	//
  public static void debugOut(String message)
  {
  	// Uses Debug.MEDIUM as the level.
  	debugOut(message, Debug.MEDIUM);
  }
  public static void debugOut(String message, int level)
  {
    // Prefixes every message with the class name before handing it to Debug.
    Debug.debugOut("InsightMede: " + message, level);
  }

  /**
   * The steps run in dependency order: the look and feel and the keymaps are set before any Swing
   * component exists, and the properties are applied to statics and system properties before the
   * constructor opens any connection.
   */
  public static void main(String[] args)
  {
  	// Welcome message.
    System.out.println("\nInscribe (" + MedeConstants.RELEASE_NAME + ") starting.  Use -h for help.");

		// This Mac AWT system property is set before any window is created.
		System.setProperty("apple.awt.showGrowBox", "true");

		// The look and feel comes first, then the image cache directories, then the machine and
		// JVM information used by later checks.
		setLookAndFeel();
		setupImageCache();
		displayMachineInformation();
		detectJavaVersion();


    //Load properties -- default collection, default user name and password, debug level, user servers and network settings
    EnhancedProperties properties = loadProperties();
		// Each of these three values is null when its key is missing; authenticateUser and
		// queryCollectionChoiceFromSplash test for null before using them.
		CollectionConfiguration.DEFAULT_COLLECTION_TO_OPEN = properties.getProperty("DefaultCollectionToOpen");
		CollectionConfiguration.DEFAULT_USER_NAME = properties.getProperty("DefaultUserName");
		CollectionConfiguration.DEFAULT_USER_PASSWORD = properties.getProperty("DefaultUserPassword");
    try
    {
      // A missing or non-numeric DebugLevel throws NumberFormatException, which is swallowed, so
      // DEBUG_TEXT_OUTPUT keeps its previous value.
      CollectionConfiguration.DEBUG_TEXT_OUTPUT = Integer.parseInt(properties.getProperty("DebugLevel"));
    }
    catch (NumberFormatException nfe) {}
		// The debug level is applied only after parsing, so messages logged before this point use
		// the level already in effect.
		Debug.setDebugLevel(CollectionConfiguration.DEBUG_TEXT_OUTPUT);

		InsightUserClient.IS_3_1_USER_SERVER = properties.getBooleanProperty("IsUserServer_v3_1", false);
		// Every UserServerAddress value found by the enumerated lookup ends up in this list.
		USER_SERVER_ADDRESS_LIST = InsightUtilities.getEnumeratedPropertyValues(properties, "UserServerAddress");

		// When the key is absent, the current value of the flag is kept as the default.
		InsightConstants.USE_EXTERNAL_MULTIMEDIA_VIEWER = properties.getBooleanProperty("UseExternalMultiMediaViewer", InsightConstants.USE_EXTERNAL_MULTIMEDIA_VIEWER);

    //If a specific home directory is specified, set it
    String customHomeDir = properties.getProperty("HomeDir", "").trim();
    // The value must be longer than one character, so an empty or one-character HomeDir leaves the
    // home directory unchanged.
    if(customHomeDir.length() > 1)
    {
      boolean success;
      // A failure is only logged at HIGH level, and startup continues.
      success = InsightUtilities.setUserHomeDir(customHomeDir);
      if (!success)
      	debugOut("*** Failed to set User Home Directory to " + properties.getProperty("HomeDir", "").trim(), Debug.HIGH);
    }

    //If a specific temp directory is specified, set it
    String customTmpDir = properties.getProperty("TmpDir", "").trim();
    // Same length rule as HomeDir: a TmpDir of two or more characters is applied, and a failure is
    // only logged.
    if(customTmpDir.length() > 1)
    {
      boolean success = InsightUtilities.setTmpDir(customTmpDir);
      if (!success)
      	debugOut("*** Failed to set Temp Directory to " + properties.getProperty("TmpDir", "").trim(), Debug.HIGH);
    }

		// Socks proxy network access:
		String socksProxyPort = properties.getProperty("socksProxyPort", "").trim();
    String socksProxyHost = properties.getProperty("socksProxyHost", "").trim();
  	// Both host and port must be longer than one character; if either one is shorter, neither
  	// SOCKS property is set, so a half-filled proxy setting is ignored.
  	if((socksProxyPort.length() > 1) && (socksProxyHost.length() > 1))
  	{
		  System.setProperty("socksProxyPort", properties.getProperty("socksProxyPort").trim());
			System.setProperty("socksProxyHost", properties.getProperty("socksProxyHost").trim());
			System.out.println("Setting socksProxyPort '"+properties.getProperty("socksProxyPort")+"' and socksProxyHost '"+properties.getProperty("socksProxyHost")+"'");
		}

		// HTTP proxy network access:
		String httpProxyHost = properties.getProperty("http.proxyHost", "").trim();
    String httpProxyPort = properties.getProperty("http.proxyPort", "").trim();
  	// The HTTP proxy follows the same rule as SOCKS: both values must be present, otherwise
  	// neither is set.
  	if((httpProxyHost.length() > 1) && (httpProxyPort.length() > 1))
  	{
  		System.setProperty("http.proxyHost", properties.getProperty("http.proxyHost").trim());
  		System.setProperty("http.proxyPort", properties.getProperty("http.proxyPort").trim());
  		System.out.println("Setting http.proxyPort '"+properties.getProperty("http.proxyPort")+"' and http.proxyHost '"+properties.getProperty("http.proxyHost")+"'");
  	}

		// HTTP nonproxy network access:
		String httpNonProxyHosts = properties.getProperty("http.nonProxyHosts", "").trim();
  	// The non-proxy host list is applied on its own, even when no HTTP proxy is configured.
  	if(httpNonProxyHosts.length() > 1)
  	{
  		System.setProperty("http.nonProxyHosts", properties.getProperty("http.nonProxyHosts").trim());
  		System.out.println("Setting http.nonProxyHosts '"+properties.getProperty("http.nonProxyHosts")+"'");
  	}

		// When WirelessCompatibilityMode is true, the package remover stream is turned off for the
		// collection client and the user client alike; the two calls read the same key so the
		// clients stay in step.
		MedeSmartClient.setUsingPackageRemoverOutputStream(
			! properties.getBooleanProperty("WirelessCompatibilityMode", false));

		InsightUserClient.setUsingPackageRemoverOutputStream(
			! properties.getBooleanProperty("WirelessCompatibilityMode", false));

	  // The license path may be overridden in Inscribe.dat and is stored statically before the
	  // manager is built from it.
	  licenseFilePath = properties.getProperty("LicenseFilePath",DEFAULT_LICENSE_FILE_PATH);
	  licenseManager = new InsightLicenseClientManager(licenseFilePath);
	  LICENSED_INSCRIBE_CLIENT = licenseManager.checkInscribeClientLicense();
	  // Without a valid Inscribe license the process ends here, before any window is shown or any
	  // server is contacted.
	  if (!LICENSED_INSCRIBE_CLIENT)
	  {
	    System.out.println("ATTENTION: Unable to locate valid Inscribe License");
	    System.exit(0);
	  }


    //If the user server isn't set, we can't continue
    if(USER_SERVER_ADDRESS == null)
    {
      System.out.println("InsightMede: Cannot run without user server specified in Insight.dat.");
      System.exit(-1);
    }


    // Process the command line args.
    processCommandLine(args);

    // Enter the builder...
    new InsightMede();
  }


	/**
	 * Process command line overrides.
	 */
	public static void processCommandLine(String[] args)
	{
    // Parse the command args.
    //
    if(args.length >= 1)
    {
      // Options that take a value advance i past it, so a value is never read as an option;
      // unknown arguments are ignored.
      for(int i = 0; i < args.length; i++)
      {
        if(args[i].equals("-d"))
        {
          // A trailing -d with nothing after it is ignored.
          if(args.length>i+1 && args[i+1]!=null)
          {
          	try {
	            // Example: "-d 2" sets level 2 and prints the name at Debug.LEVELS[2]; a
	            // non-number such as "-d x" leaves the level unchanged and still consumes "x".
	            Debug.setDebugLevel(Integer.parseInt(args[++i]));
								System.out.println("InsightMede: Setting debug level to " + Debug.LEVELS[Debug.getDebugLevel()] + ".");
						} catch (NumberFormatException e) {/* stick to default of no output. */ }
          }
        }
				else
        if(args[i].equals("-u"))
        {
          // -u replaces USER_SERVER_ADDRESS with the next argument.
          if(args.length>i+1 && args[i+1]!=null)
            USER_SERVER_ADDRESS = args[++i];
        }
				else
        if(args[i].equals("-p"))
        {
          // The argument is skipped.
          if (args.length > i + 1 && args[i + 1] != null)
          	i++;
        }
				else
				if (args[i].equals("-endsessions"))
				{
					// Read once by startUserGroupSessions, which ends the existing sessions on the
					// server and then clears the flag.
					END_PREVIOUS_SESSION = true;
				}
      }
    }

	}


	/**
	 * Any exception, from the look and feel or from the keymaps, is only logged, so startup goes
	 * on with whatever look and feel is in effect.
	 */
	public static void setLookAndFeel()
	{
		debugOut("Setting the look and feel.");
    try
    {
    	MedeMetalLookAndFeel.setLookAndFeel();

			// The keymaps are installed inside the same try, so a failure there is logged in the
			// same way.
			enableMacKeymaps();
    }
    catch (Exception e)
    {
      debugOut("Error installing look and feel: " + InsightUtilities.getStackTrace(e));
    }
	}


	/**
	 * Only on Macintosh, binds the menu-shortcut modifier with A, X, C and V to select all, cut,
	 * copy and paste for JTextArea, JTextField, JEditorPane and JTextPane. Each change is made to
	 * the keymap taken from a throwaway instance of that type; Swing's basic text UIs share that
	 * keymap by UI class, so components of the same type created later get the bindings.
	 */
	public static void enableMacKeymaps()
	{
		try
		{
			if (InsightConstants.EXECUTING_ON_MACINTOSH)
			{
				debugOut("handling COMMAND (apple) key on OS X", Debug.HIGH);
				// One variable is reused for each component type's keymap in turn.
				Keymap tmpKeymap;

				//TextArea
				tmpKeymap = (new JTextArea()).getKeymap();
				// Remap cut/copy/paste/select all to use COMMAND (apple) key.
				KeyStroke commandXKey = KeyStroke.getKeyStroke(KeyEvent.VK_X,
							Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(), false);
				// The false argument makes each stroke fire on key press rather than on release.
				KeyStroke commandAKey = KeyStroke.getKeyStroke(KeyEvent.VK_A,
							Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(), false);
				KeyStroke commandCKey = KeyStroke.getKeyStroke(KeyEvent.VK_C,
							Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(), false);
				KeyStroke commandVKey = KeyStroke.getKeyStroke(KeyEvent.VK_V,
							Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(), false);
				// Select all is an inline TextAction that acts on the text component that sent the
				// event.
				tmpKeymap.addActionForKeyStroke(commandAKey, new TextAction("SelectAll")
				{
					public void actionPerformed(ActionEvent evt)
					{
						getTextComponent(evt).selectAll();
					}
				});
				// Cut, copy and paste reuse the standard DefaultEditorKit actions.
				tmpKeymap.addActionForKeyStroke(commandXKey, new DefaultEditorKit.CutAction());
				tmpKeymap.addActionForKeyStroke(commandCKey, new DefaultEditorKit.CopyAction());
				tmpKeymap.addActionForKeyStroke(commandVKey, new DefaultEditorKit.PasteAction());


				//TextField
				tmpKeymap = (new JTextField()).getKeymap();
				// Remap cut/copy/paste/select all to use COMMAND (apple) key.
				KeyStroke commandXKeyTextField = KeyStroke.getKeyStroke(KeyEvent.VK_X,
							Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(), false);
				// The same four bindings are repeated for JTextField, whose keymap is separate
				// from the JTextArea one.
				KeyStroke commandAKeyTextField = KeyStroke.getKeyStroke(KeyEvent.VK_A,
							Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(), false);
				KeyStroke commandCKeyTextField = KeyStroke.getKeyStroke(KeyEvent.VK_C,
							Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(), false);
				KeyStroke commandVKeyTextField = KeyStroke.getKeyStroke(KeyEvent.VK_V,
							Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(), false);
				tmpKeymap.addActionForKeyStroke(commandAKeyTextField, new TextAction("SelectAll")
				{
					public void actionPerformed(ActionEvent evt)
					{
						getTextComponent(evt).selectAll();
					}
				});
				tmpKeymap.addActionForKeyStroke(commandXKeyTextField, new DefaultEditorKit.CutAction());
				tmpKeymap.addActionForKeyStroke(commandCKeyTextField, new DefaultEditorKit.CopyAction());
				tmpKeymap.addActionForKeyStroke(commandVKeyTextField, new DefaultEditorKit.PasteAction());


				//EditorPane
				tmpKeymap = (new JEditorPane()).getKeymap();
				// Remap cut/copy/paste/select all to use COMMAND (apple) key.
				KeyStroke commandXKeyEditorPane = KeyStroke.getKeyStroke(KeyEvent.VK_X,
							Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(), false);
				// The same four bindings are repeated for JEditorPane.
				KeyStroke commandAKeyEditorPane = KeyStroke.getKeyStroke(KeyEvent.VK_A,
							Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(), false);
				KeyStroke commandCKeyEditorPane = KeyStroke.getKeyStroke(KeyEvent.VK_C,
							Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(), false);
				KeyStroke commandVKeyEditorPane = KeyStroke.getKeyStroke(KeyEvent.VK_V,
							Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(), false);
				tmpKeymap.addActionForKeyStroke(commandAKeyEditorPane, new TextAction("SelectAll")
				{
					public void actionPerformed(ActionEvent evt)
					{
						getTextComponent(evt).selectAll();
					}
				});
				tmpKeymap.addActionForKeyStroke(commandXKeyEditorPane, new DefaultEditorKit.CutAction());
				tmpKeymap.addActionForKeyStroke(commandCKeyEditorPane, new DefaultEditorKit.CopyAction());
				tmpKeymap.addActionForKeyStroke(commandVKeyEditorPane, new DefaultEditorKit.PasteAction());


				//TextPane
				tmpKeymap = (new JTextPane()).getKeymap();
				// Remap cut/copy/paste/select all to use COMMAND (apple) key.
				KeyStroke commandXKeyTextPane = KeyStroke.getKeyStroke(KeyEvent.VK_X,
							Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(), false);
				// The same four bindings are repeated for JTextPane.
				KeyStroke commandAKeyTextPane = KeyStroke.getKeyStroke(KeyEvent.VK_A,
							Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(), false);
				KeyStroke commandCKeyTextPane = KeyStroke.getKeyStroke(KeyEvent.VK_C,
							Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(), false);
				KeyStroke commandVKeyTextPane = KeyStroke.getKeyStroke(KeyEvent.VK_V,
							Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(), false);
				tmpKeymap.addActionForKeyStroke(commandAKeyTextPane, new TextAction("SelectAll")
				{
					public void actionPerformed(ActionEvent evt)
					{
						getTextComponent(evt).selectAll();
					}
				});
				tmpKeymap.addActionForKeyStroke(commandXKeyTextPane, new DefaultEditorKit.CutAction());
				tmpKeymap.addActionForKeyStroke(commandCKeyTextPane, new DefaultEditorKit.CopyAction());
				tmpKeymap.addActionForKeyStroke(commandVKeyTextPane, new DefaultEditorKit.PasteAction());
			}
		}
		catch (Exception e)
		{
			// A failure leaves whichever keymaps were already changed in place and is logged with
			// its stack trace.
			debugOut("Exception mapping MAC keys:\n" + InsightUtilities.getStackTrace(e));
		}
	}


	/**
	 * Points the image cache and the media load manager at the same temp subdirectory, so both
	 * keep their files in one place.
	 */
	public static void setupImageCache()
	{
		debugOut("Setting up image cache.");
    ImageCache.setCacheDirectory(InsightUtilities.getTempDirFilepath("Insight-Cache", "SelmeVia"));
    MediaLoadManager.setCacheDirectory(InsightUtilities.getTempDirFilepath("Insight-Cache", "SelmeVia"));
	}


	/**
	 * Logs the OS name, version and architecture at MEDIUM level.
	 */
	public static void displayMachineInformation()
  {
		//Display info about of machine/JVM debug
    debugOut("Operating on: "+ System.getProperty("os.name") + " " + System.getProperty("os.version") + " ("+System.getProperty("os.arch") + ")");
  }


	/**
	 * Maps the java.version prefix to a numeric code in InsightConstants.JVM_VERSION; for example
	 * "1.4.2_09" gives 140 and "1.3.1" gives 130. A null or empty property leaves JVM_VERSION
	 * unchanged.
	 */
	public static void detectJavaVersion()
	{
		//Display info about of machine/JVM debug
    debugOut("Java version: "+ System.getProperty("java.version") + ", " + System.getProperty("java.vendor"));

		// Determine the JVM version (setting global variable).
		String jvm = System.getProperty("java.version");
		if ((jvm != null) && (jvm.length() > 0))
		{
			if(jvm.startsWith("1.1.6"))
		    InsightConstants.JVM_VERSION = 116;
		  else if(jvm.startsWith("1.1.8"))
		    InsightConstants.JVM_VERSION = 118;
		  else if(jvm.startsWith("1.2"))
		    InsightConstants.JVM_VERSION = 120;
			else if(jvm.startsWith("1.3"))
		    InsightConstants.JVM_VERSION = 130;
			else if(jvm.startsWith("1.4"))
		    InsightConstants.JVM_VERSION = 140;
		  else
		    InsightConstants.JVM_VERSION = 116;
		}
		// Logs the chosen code at HIGH level.
		debugOut("Setting JVM_VERSION to: "+InsightConstants.JVM_VERSION,Debug.HIGH);
	}



	// LOAD PROPERTIES -------------------------------------------------------------------------------------------------
  protected static EnhancedProperties loadProperties()
  {
		FileInputStream inStream;
    // Reads Inscribe.dat from the working directory. If the file cannot be opened, read or closed,
    // the process exits instead of returning empty properties.
    EnhancedProperties properties = new EnhancedProperties();

    try
    {
      debugOut("Configuration file: Inscribe.dat.");
      inStream = new FileInputStream("Inscribe.dat");
      properties.load(inStream);
      inStream.close();
    }
		catch (IOException ioe){
      debugOut("Cannot read configuration file!");
      debugOut("Terminating due to configuration file problems.");
      System.exit(0);
    }
    return properties;
  }


	/**
	 * Returns the English plural suffix: a length of 1 gives "", while 0 or 3 give "s".
	 */
	public static String pluralize(int length)
  {
    return length == 1 ? "" : "s";
  }

	/**
	 * Linear search by collection name; the first match wins, and a null list or no match gives
	 * null. name must be non-null because equals is called on it.
	 */
	public static TrinityCollectionInfo findCollection(List list, String name)
  {
    TrinityCollectionInfo ci;
    for(int j = 0; list != null && j < list.size(); j++)
    {
      ci = (TrinityCollectionInfo)list.get(j);
      if(name.equals(ci.getCollectionName()))
        return ci;
    }
    return null;
  }

	/**
	 * Matches with list.indexOf, so TrinityCollectionInfo.equals decides; the element returned is
	 * the one stored in the list, which may be a different instance from the argument.
	 */
	public static TrinityCollectionInfo findCollection(List list, TrinityCollectionInfo collection)
  {
    int i = list == null ? -1 : list.indexOf(collection);
    if(i > -1)
      return (TrinityCollectionInfo)list.get(i);
    else
      return null;
  }

	/**
	 * Puts newCi in place of the equal element. First it carries over the old entry's session
	 * results, its user-group shells and, when defined, its description, so freshly downloaded
	 * configuration keeps the per-session state. A null list or no equal element leaves the list
	 * untouched.
	 */
	public static void replaceCollection(List list, TrinityCollectionInfo newCi)
  {
    int k = list == null ? -1 : list.indexOf(newCi);
    if(k > -1)
    {
      TrinityCollectionInfo oldCi = (TrinityCollectionInfo)list.get(k);
      newCi.sessionResults = oldCi.sessionResults;
      newCi.userGroupShells = oldCi.userGroupShells;
      if (oldCi.isDescriptionDataDefined())
      {
      	newCi.setShortDescription(oldCi.getShortDescription());
      	newCi.setLongDescriptionURL(oldCi.getLongDescriptionURL());
      	newCi.setDescriptionDataDefined();
      }
      // The slot is overwritten in place, so list order and size are unchanged.
      list.set(k, newCi);
    }
  }

	/**
	 * Example: failed [A] and successful [B, C] give "inscribe is unable to contact collection
	 * server :", then " - A", "Available collections:", " - B", " - C" and "Open the available
	 * collections?" on separate lines. With no successful collections the message ends with a
	 * try-again-later line instead.
	 */
	public static String createServerContactFailedMessage(Vector failedCollections, Vector successfulCollections)
  {
    String message = "inscribe is unable to contact collection server" + pluralize(failedCollections.size()) + " :";
    String returnMessage;
    String availMessage = "";
    TrinityCollectionInfo ci;
    for(int i = 0; i < failedCollections.size(); i++)
    {
      ci = (TrinityCollectionInfo)failedCollections.elementAt(i);
      message = message + "\n - " + ci.getCollectionName();
    }

    // A null successful list is treated like an empty one.
    if(successfulCollections != null && successfulCollections.size() > 0)
    {
      availMessage = message + "\nAvailable collection" + pluralize(successfulCollections.size()) + ":";
      for(int i = 0; i < successfulCollections.size(); i++)
      {
        ci = (TrinityCollectionInfo)successfulCollections.elementAt(i);
        availMessage = availMessage + "\n - " + ci.getCollectionName();
      }
      returnMessage = availMessage + "\nOpen the available collection" + pluralize(successfulCollections.size()) + "?";
    }
    else
    {
      // "them" is used for more than one failed collection and "it" otherwise.
      returnMessage = message + "\nPlease try " + (failedCollections.size() > 1 ? "them" : "it") + " again at a later time.";
    }

    return returnMessage;

  }

	/**
	 * Example for two collections A and B: "Collections :", then " - A" and " - B", then "have no
	 * available user connections for this license." on separate lines; a single collection uses
	 * "has".
	 */
	public static String createGroupSessionUnavailableMessage(Vector failedCollections)
  {
    String message = "Collection" + pluralize(failedCollections.size()) + " :";
    TrinityCollectionInfo ci;
    for(int i = 0; i < failedCollections.size(); i++)
    {
      ci = (TrinityCollectionInfo)failedCollections.elementAt(i);
      message = message + "\n - " + ci.getCollectionName();
    }

    return message + "\n" + ((failedCollections.size() > 1) ? "have no available user connections for this license." :
                                                              "has no available user connections for this license.");
  }

	/**
	 * Shows a modal dialog with a warning icon.
	 */
	public static void showMessage(Component parent, String title, String message)
  {
    JOptionPane.showMessageDialog(parent, message, title, JOptionPane.WARNING_MESSAGE);
  }

	/**
	 * Shows a modal dialog with an information icon; only an OK button appears and nothing is
	 * returned.
	 */
	public static void showConfirmMessage(Component parent, String title, String message)
  {
    JOptionPane.showMessageDialog(parent, message, title, JOptionPane.INFORMATION_MESSAGE);
  }

	/**
	 * Shows a warning dialog under a fixed access-denied title.
	 */
	public static void showNoSessionsAvailableMessage(Component parent, String message)
	{
    JOptionPane.showMessageDialog(parent, message, "Collection Server Access Denied", JOptionPane.WARNING_MESSAGE);
  }

	/**
	 * Returns false while no collection is selected; otherwise the result of
	 * InsightVersion.compareVersions between the collection's server version and 5.50.10.
	 */
	public static boolean emptyCriteriaEnabled()
	{
		if ((MEDE_COLLECTION != null) && (InsightVersion.compareVersions(MEDE_COLLECTION.getServerVersion(), new InsightVersion(5, 50, 10), 7)))
			return true;
		else
			return false;
	}



	// CONSTRUCTOR -----------------------------------------------------------------------------------------------------
  public InsightMede()
  {
    // Configure the client feature flags.
    InsightConstants.USE_RESOURCE_BUNDLE = false;
    // The feature flags are set first, so they are in place before the splash, the dialogs and the
    // workspace below are created.
    InsightConstants.MULTI_VIEWS_ENABLED = false;
    InsightConstants.MULTI_PAGE_DOCUMENTS_ENABLED = false;
		InsightConstants.AUDIO_ENABLED = true;
		InsightConstants.VIDEO_ENABLED = true;
		InsightConstants.QTVR_ENABLED = true;
		InsightConstants.MISC_ENABLED = true;
    InsightConstants.LINKS_ENABLED = false;
    InsightConstants.MEASUREMENT_SCALING_ENABLED = false;
    // Registers this instance globally before the resource loader factory below reads
    // InsightConstants.main.
    InsightConstants.main = this;

    // begin creating the user interface. Put up the splash screen.
    startSplashScreen();
    // Sets the QuickTime flags in InsightConstants before login and before any media can be
    // opened.
    checkQuickTime();
    // Apply any server override from the configuration file.
    configureSPSOverride(InsightUtilities.getUserDirFilepath("Inscribe.dat"), true);
    //authenticate the user with the id and password
    authenticateUser();

    // supplies the loaders of the Insight Wizard resource bundles (media processing's PCMWizard texts),
    // each talking to the current user server
    ResourceBundleManager.setResourceLoaderFactory(new ResourceLoaderFactory()
    {
      // Builds a new InsightUserClient on each call, aimed at whatever user server address is
      // current at that moment, so a server chosen at login is used.
      public ResourceLoader getResourceLoader()
      {
        return new InsightUserClient(InsightConstants.main.getUserServerAddress());
      }
    });

    // Blocks until a collection opens; it depends on authenticateUser having filled
    // USER_COLLECTIONS and INSIGHT_USER.
    selectCollection();

    // The splash stays up through collection selection and is null after this call.
    endSplashScreen();

		// EntityManager was configured by createEntityManager during selectCollection.
		debugOut("Entity Types Structure:" + EntityManager.getInstance().displayEntityTypes());

    // Creates the workspace if needed and activates it.
    goToMediaWorkspace();

		// Load saved default window layout (U.I. components).
		SwingUtilities.invokeLater(new Runnable()
		{
			// Queued on the event thread, so the saved layout is applied after the workspace is
			// active; nothing happens when no default layout is saved.
			public void run()
			{
				WindowPrefsManager prefsMan = WindowPrefsManager.getInstance();
				WindowLayout layout = prefsMan.getDefaultWindowLayout();
				if (layout != null)
					prefsMan.loadWindowLayout(theMediaWorkspace, layout);
			}
		});
  }



	// INSIGHT QUICKTIME ---------------------------------------------------------------------------------------------------
	// Checks for QuickTime and QuickTime for Java.
	//Sets QUICKTIME_EXTERNAL_INSTALLED (QuickTime), QUICKTIME_VERSION (double), QUICKTIME_FORJAVA_INSTALLED (boolean)
  public void checkQuickTime()
  {
  	// Stays null on systems that are neither Windows nor Macintosh, and then the QuickTime for
  	// Java step below only logs.
  	String quicktimeLoc = null;

  	if (InsightConstants.EXECUTING_ON_WINDOWS)
    {
      try
      {
      	// On Windows the archive location and the install information come from the registry
      	// checker; any Throwable is logged and leaves those flags as they were.
      	WinQTRegistryChecker regCheck = new WinQTRegistryChecker();
      	quicktimeLoc = regCheck.getPath();
        InsightConstants.QUICKTIME_EXTERNAL_INSTALLED = regCheck.isQTInstalled();
        debugOut("QuickTime Installed? " + InsightConstants.QUICKTIME_EXTERNAL_INSTALLED, Debug.HIGH);
        InsightConstants.QUICKTIME_INSTALLDIR = regCheck.getQTInstallDir();
        debugOut("QuickTime InstallDir: " + InsightConstants.QUICKTIME_INSTALLDIR, Debug.HIGH);
      }
      catch (Throwable  ee)
      {
        debugOut("error executing windows registry check: [" + ee.toString() + "]");
      }
    }
    else if (InsightConstants.EXECUTING_ON_MACINTOSH)
    {
			debugOut("Looking For Quicktime for Java on OS X Machine", Debug.HIGH);

			// On Mac OS X the archive path is fixed and QuickTime is taken to be installed.
			quicktimeLoc = "/System/Library/Java/Extensions/QTJava.zip";
      InsightConstants.QUICKTIME_EXTERNAL_INSTALLED = true;
    }

		/////////
    // QUICKTIME FOR JAVA
		//
		try
	  {
	  	// The archive is loaded only when its file exists.
	  	if (quicktimeLoc != null)
	  	{
				File qtFile = new File(quicktimeLoc);

				if (qtFile.exists())
				{
					debugOut("Quicktime For Java is installed", Debug.HIGH);

					// Add the QuickTime for Java archive to the system class loader.
					URL url = qtFile.toURL();
					// Adds the archive to the system class loader at run time by reflectively
					// calling the protected addURL method, so the quicktime classes can be
					// resolved by the QTSession calls below. If the system loader is not a
					// URLClassLoader the cast throws, and the Throwable handler prints the trace.
					URLClassLoader systemLoader = (URLClassLoader)ClassLoader.getSystemClassLoader();
					Method method = URLClassLoader.class.getDeclaredMethod("addURL", new Class[] { URL.class });
					method.setAccessible(true);
					method.invoke(systemLoader, new Object[] { url } );
	  			InsightConstants.QUICKTIME_FORJAVA_INSTALLED = true;
					if ( System.getSecurityManager() != null )
						System.setSecurityManager( null );
					// The session is opened only to read the version numbers and is closed right
					// after.
					QTSession.open();

					// get version number for local environment
					int majorVersion = QTSession.getQTMajorVersion();
					int minorVersion = QTSession.getQTMinorVersion();
					QTSession.close();
					// Example: major 7 and minor 1 form "7.1", stored as QUICKTIME_VERSION 7.1.
					String num = majorVersion + "." + minorVersion;
					InsightConstants.QUICKTIME_VERSION = Double.valueOf(num).doubleValue();
					debugOut("QuickTime Version: " + InsightConstants.QUICKTIME_VERSION, Debug.HIGH);
	  			debugOut("Quicktime For Java libraries have been loaded", Debug.HIGH);
	  		}
				else
	  			debugOut("QuickTime For Java is Not Installed", Debug.HIGH);
	  	}
			else
	  		debugOut("QuickTime For Java is not installed or cannot be located", Debug.HIGH);
	  }
    catch (Throwable exc)
    {
			  // Failures here are printed to standard error rather than sent to the debug log.
			  exc.printStackTrace();
    }
		//
    // END QUICKTIME FOR JAVA
		/////////
  }


  //========================================
	// -- SPLASH SCREEN --
  //========================================
	// startSplashScreen() -- brings up the splash screen.
	protected void startSplashScreen()
	{
	  // The splash also hosts the logon and collection dialogs used by authenticateUser and
	  // selectCollection.
	  splash = new MedeSplash(MedeConstants.MEDE_SPLASH_ICON, MedeConstants.INSCRIBE_ICON, "Inscribe", MedeConstants.RELEASE_NAME);
	}

	// endSplashScreen() -- kills the splash screen.
	protected void endSplashScreen()
	{
	  // Must be called only while the splash is open; afterwards splash is null.
	  splash.close();
		splash = null;
	}





	// Create EntityManager --------------------------------------------------------------------------------------------
	public void createEntityManager(MedeSmartClient medeClient) throws MedeException
	{
		// Does nothing when the client is null or its connections are bad. Otherwise it downloads
		// entity types, relationships and fields in that order, updating the splash title before
		// each download while the splash is open, and checks the results only after all three
		// downloads.
		if ((medeClient != null) && medeClient.areConnectionsGood())
		{
			if (splash != null)
				splash.updateTitle(MedeResources.DOWNLOADING_ENTITY_TYPES);
			List entityTypes = medeClient.getEntityTypes();

			if (splash != null)
				splash.updateTitle(MedeResources.DOWNLOADING_ENTITY_TYPE_RELATIONSHIPS);
			List entityTypeRelationships = medeClient.getEntityTypeRelationships();

			if (splash != null)
				splash.updateTitle(MedeResources.DOWNLOADING_FIELDS);
			List fields = medeClient.getFieldList();

			// Entity types and fields must be non-empty, while relationships only need to be
			// non-null, so an empty relationship list is accepted.
			if ((entityTypes == null) || (entityTypes.size() == 0))
				throw new MedeException(MedeResources.MEDE_ENTITY_TYPES_NOT_FOUND);

			if (entityTypeRelationships == null)
				throw new MedeException(MedeResources.MEDE_ENTITY_TYPE_RELATIONSHIPS_NOT_FOUND);

			if ((fields == null) || (fields.size() == 0))
				throw new MedeException(MedeResources.MEDE_FIELDS_NOT_FOUND);

			// Configures EntityManager only after all three checks pass.
			EntityManager.configure(entityTypes, entityTypeRelationships, fields);
		}
	}


	// AUTHENTICATEUSER ------------------------------------------------------------------------------------------------
  protected void authenticateUser()
  {
    // Repeats until a user server answers, at least one Inscribe-capable collection comes back and
    // the user record downloads.
    boolean goodLogin = false;
    // Set after the first failure, after which the configured default credentials are no longer
    // tried, so a wrong default cannot keep failing silently.
    boolean badPassword = false;

    while(!goodLogin)
    {
			// If there's default info and this is the 1st pass through this loop, try it.
			if(badPassword == false && CollectionConfiguration.DEFAULT_USER_NAME != null
				&& CollectionConfiguration.DEFAULT_USER_PASSWORD != null)
			{
	      // First pass with both defaults present: the logon dialog is skipped and
	      // USER_SERVER_ADDRESS stays as configured.
	      insightUsername = CollectionConfiguration.DEFAULT_USER_NAME;
		    insightPassword = CollectionConfiguration.DEFAULT_USER_PASSWORD;
			}

			// Otherwise pop the logon dialog.
			else
			{
	      // Blocks until the dialog returns, then reads the name and password the user entered.
	      splash.showLogonDialog();
	      splash.waitForName();  // sleep until ok, cancel, or the window close is pressed
	      insightUsername = splash.getName();
	      insightPassword = splash.getPassword();

				// The server address from the dialog replaces the configured one for this attempt
				// and later ones.
				USER_SERVER_ADDRESS = splash.getUserServerAddress();
			}

      splash.updateTitle(MedeResources.LOGON_AUTHENTICATING_MESSAGE);

      // Create the user client object.
      InsightUserClient userClient = new InsightUserClient(USER_SERVER_ADDRESS);
			InsightUserManager loginManager = null;
      // An unreachable server counts as a failed attempt; the next pass shows the logon dialog.
      if(!userClient.isConnectionGood())
      {
        goodLogin = false;
        JOptionPane.showMessageDialog(splash.splashWindow,
                                      "Sorry, The Insight user server could not be contacted.\nPlease try again later.",
                                      "Insight User Server Offline", JOptionPane.WARNING_MESSAGE);
      }
      else
      {
        // Authenticate the user and retrieve available collections.
        Vector medeCollections;
				// Security settings fetched from this user server configure the InsightUserManager
				// singleton before getInstance is used; this happens on every attempt, so a
				// changed address takes effect.
				InsightSecuritySettings insightSecuritySettings = userClient.getInsightSecuritySettings();
				InsightUserManager.configure(USER_SERVER_ADDRESS, insightSecuritySettings);
				loginManager = InsightUserManager.getInstance();

				try
				{
					// Collections are requested with the entered credentials; a rejected login
					// surfaces as InsightSecurityException, which leaves goodLogin false.
					medeCollections = (Vector)loginManager.getMedeCollections(new DefaultCallbackHandler(insightUsername, insightPassword));

					// Remove any collections NOT compatible with Inscribe.
					for (Iterator iter = medeCollections.iterator(); iter.hasNext();)
					{
						TrinityCollectionInfo collection = (TrinityCollectionInfo)iter.next();
						// Collections that are not of the user-server type are dropped before they
						// are stored.
						if ( ! collection.isUserServerCollectionType() )
							iter.remove();
					}

					CollectionConfiguration.USER_COLLECTIONS = medeCollections;
					debugOut("Received "+CollectionConfiguration.USER_COLLECTIONS.size()+" available collections.",Debug.HIGH);
					// A valid login with no usable collections still counts as a failure.
					goodLogin = CollectionConfiguration.USER_COLLECTIONS.size() > 0;
					debugOut("goodLogin set to "+goodLogin,Debug.HIGH);
				}
				catch (InsightSecurityException exc)
				{
					// The exception is only logged, and the attempt fails.
					debugOut("Caught InsightSecurityException: " + InsightUtilities.getStackTrace(exc));
				}
      }


			if (goodLogin)
			{
				// The user record is fetched with the same credentials; a connection failure
				// leaves INSIGHT_USER unchanged and is only logged.
				splash.updateTitle(MedeResources.DOWNLOADING_INSIGHT_USER);
				try
				{
					INSIGHT_USER = loginManager.getInsightUser(new DefaultCallbackHandler(insightUsername, insightPassword));
				}
				catch(SecurityServerConnectionException exc)
				{
					debugOut("Caught SecurityServerConnectionException: "+InsightUtilities.getStackTrace(exc));
				}
				// The attempt succeeds only when a user record is present.
				goodLogin = (INSIGHT_USER != null);
			}


			if (goodLogin)
      {
				// On success the splash title is cleared.
				splash.updateTitle("");
      }
			else
      {
        // On failure the splash shows the failure message, and the next pass uses the dialog.
        splash.updateTitle(MedeResources.LOGON_FAIL_MESSAGE);
				badPassword = true;	// invalid password
      }

      // The user client is closed on every pass, whether the attempt succeeded or not.
      userClient.closeConnection();
    }
  }


	// SELECTCOLLECTION ------------------------------------------------------------------------------------------------
  protected void selectCollection()
  {
    // Repeats until a chosen collection is Inscribe-enabled, starts all its sessions and passes
    // every download.
    boolean collectionSuccess = false;
		MedeSmartClient medeClient = null;

    while(!collectionSuccess)
    {
			// Query the user for a collection choice.
      medeClient = queryCollectionChoiceFromSplash();

      // update the collection choices in the selection panel.
      CollectionConfiguration.CURRENT_SELECTED_INDICES = splash.getSelectedCollectionIndices();

      // Order matters: startUserGroupSessions puts session results and user-group shells on the
      // selected entries, and replaceCollection in downloadCollectionInfo copies them onto the
      // fresh configuration objects; privileges and entity types are then read through the same
      // client.
      try
      {
        // Fail if the selected collections have not been Inscribe enabled.
        if(!medeClient.isMedeEnabled())
					throw new MedeEnabledException();
				// Download collection server data and create any and all required objects.
				splash.updateTitle(MedeResources.STARTING_USER_GROUP_SESSIONS);
        startUserGroupSessions();
        downloadCollectionInfo(medeClient);
				PRIVILEGES = getMedePrivileges(medeClient);
        createEntityManager(medeClient);
        collectionSuccess = true;
      }
      catch(MedeEnabledException mee)
      {
        // Used when nothing is selected, so the disabled message still names something.
        String collName = "SERVER UNKNOWN";
        if (CollectionConfiguration.SELECTED_COLLECTIONS!=null && CollectionConfiguration.SELECTED_COLLECTIONS.size() > 0)
        {
          collName = ((TrinityCollectionInfo)CollectionConfiguration.SELECTED_COLLECTIONS.get(0)).getCollectionName();
        }
        showMessage(splash.splashWindow, MedeResources.MEDE_EXCEPTION_TITLE,
				  MedeResources.get(MedeResources.MEDE_DISABLED_MESSAGE, collName));
      }
      catch(MedeException me)
      {
				// Entity, privilege and transmission failures end every started session, so the
				// next try starts from scratch; disabled-collection and unavailable-session
				// failures leave started sessions running, and the next startUserGroupSessions
				// starts only the missing ones.
				splash.updateTitle(MedeResources.ENDING_USER_GROUP_SESSIONS);
        endAllUserGroupSessions();
        showMessage(splash.splashWindow, MedeResources.MEDE_EXCEPTION_TITLE, me.toString());
      }
      catch(GroupSessionUnavailableException gsue)
      {
        // Lists the collections whose sessions could not start.
        String message = createGroupSessionUnavailableMessage(gsue.getFailedSessions());
        showNoSessionsAvailableMessage(splash.splashWindow, message);
      }
			catch (InvalidTransmissionException ite)
			{
        splash.updateTitle(MedeResources.ENDING_USER_GROUP_SESSIONS);
				endAllUserGroupSessions();
				JOptionPane.showMessageDialog(splash.splashWindow,
				MedeResources.COLLECTION_SERVER_INVALID_MESSAGE,
				MedeResources.COLLECTION_SERVER_INVALID_TITLE_BAR, JOptionPane.WARNING_MESSAGE);
			}

      // Closed on every pass; later work opens a new MedeSmartClient.
      medeClient.closeConnections();
    }

		// Ends sessions for collections started during earlier tries that are not part of the
		// final selection.
		endUserGroupSessionsExclude(CollectionConfiguration.SELECTED_COLLECTIONS);
		// Only the first selected collection becomes MEDE_COLLECTION.
		MEDE_COLLECTION = (TrinityCollectionInfo)CollectionConfiguration.SELECTED_COLLECTIONS.get(0);

		// When compareVersions between 5.10.0 and the server version holds, a new client loads
		// commit approval levels into PRIVILEGES, provided its connections are good.
		if (InsightVersion.compareVersions(new InsightVersion(5, 10, 0), MEDE_COLLECTION.getServerVersion(), 8))
		{
			medeClient = new MedeSmartClient(MEDE_COLLECTION);
			if (medeClient.areConnectionsGood())
				medeClient.getCommitApprovalLevels(PRIVILEGES);
			medeClient.closeConnections();
		}
	}

	protected MedeSmartClient queryCollectionChoiceFromSplash()
  {
    boolean firstLogin = true; //True while the user still has to select a collection
		MedeSmartClient medeClient = null;

    // The configured default collection is tried only on the first call;
    // defaultCollectionAttempted stops it being tried again after a failed selection.
    if(!defaultCollectionAttempted && CollectionConfiguration.DEFAULT_COLLECTION_TO_OPEN != null)
    {
      debugOut("Finding default collection",Debug.HIGH);
      TrinityCollectionInfo ci = findCollection(CollectionConfiguration.USER_COLLECTIONS, CollectionConfiguration.DEFAULT_COLLECTION_TO_OPEN);
      if(ci != null)
      {
        // The default collection becomes the whole selection.
        CollectionConfiguration.SELECTED_COLLECTIONS = new Vector();
        CollectionConfiguration.SELECTED_COLLECTIONS.addElement(ci);
        firstLogin = false;
      }

			// Try to establish a client connection. Upon failure just continue on to select collection screen.
			if (!firstLogin)
			{
					// If the default collection cannot be reached, the code falls through to the
					// selection dialog below.
					medeClient = new MedeSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS);
	        if(!medeClient.areConnectionsGood())
				  {
	          // Fail and continue on with normal user login if can't connect the default collection.
						firstLogin = true;
	          // The failed default client is closed before the dialog opens.
	          medeClient.closeConnections();
					}
      }

			// Marked attempted whether or not the default was found or reachable.
			defaultCollectionAttempted = true;
    }


		//
		// Select/swap collections until a successful connection or user quits.
		//
    if(firstLogin)
    {
      // success ends the whole selection; modifying retries the connection with a narrowed list
      // after the user agrees to drop unreachable servers.
      boolean modifying = false;
			boolean success = false;

      while(!success)
      {
        // Blocks on the splash selection dialog; a null result simply shows the dialog again.
        CollectionConfiguration.SELECTED_COLLECTIONS = getDesiredCollections();
        if(CollectionConfiguration.SELECTED_COLLECTIONS != null)
        {
          modifying = true;
          while(modifying)
          {
            medeClient = new MedeSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS);
            if(!medeClient.areConnectionsGood())
            {
              Vector failedCollections = medeClient.getFailedConnections();
              Vector successfulCollections = medeClient.getSuccessfulConnections();

              // Some servers answered, so the user is asked whether to open only those.
              if(successfulCollections.size() > 0)
              {
                String message = createServerContactFailedMessage(failedCollections, successfulCollections);
                int result = JOptionPane.showConfirmDialog(splash.splashWindow, message,
                                                           "Servers Not Responding", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);

                // YES and OK both count as agreement.
                if(result == JOptionPane.YES_OPTION || result == JOptionPane.OK_OPTION)
                {
                  // Rebuilds the selection without the failed collections and syncs the splash;
                  // for example, selected [A, B, C] with failed [B] becomes [A, C], and the
                  // connection is retried.
                  Vector tempSelected = CollectionConfiguration.SELECTED_COLLECTIONS;
                  CollectionConfiguration.SELECTED_COLLECTIONS = new Vector();
                  TrinityCollectionInfo ci;
                  for(int i = 0; i < tempSelected.size(); i++)
                  {
                    ci = (TrinityCollectionInfo)tempSelected.elementAt(i);
                    if(!failedCollections.contains(ci))
                    {
                      CollectionConfiguration.SELECTED_COLLECTIONS.addElement(ci);
                    }
                  }
                  splash.syncSelections(CollectionConfiguration.SELECTED_COLLECTIONS);
                }
                else
                {
                  // On No the loop returns to the selection dialog.
                  modifying = false;
                }
              }
              else
              {
                // Every server failed: the message is informational only, and the selection dialog
                // comes back.
                String message = createServerContactFailedMessage(failedCollections, successfulCollections);
                JOptionPane.showConfirmDialog(splash.splashWindow,
                                              message, "Servers Not Responding", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE);
                modifying = false;
              }
            }
            else
            {
              // All connections are good, so both loops end and this client is returned.
              success = true;
              modifying = false;
            }
          }
        }
      }
    }
		// When the default collection connects, this is its open client.
		return medeClient;
  }


  //========================================
	// -- USER GROUP SESSIONS --
  //========================================
	// getDesiredCollections() -- show the collection selection dialog and return
	// the selected collection list.
	protected Vector getDesiredCollections()
	{
	  // Blocks until the user finishes the selection dialog.
	  splash.showCollectionSelectionDialog();
		splash.waitForSelection();
	  debugOut("Collection selection made.",Debug.HIGH);
	  return splash.getCollections();
	}

	protected void startUserGroupSessions() throws GroupSessionUnavailableException
	{
		// The selection is flattened into the list of collections whose sessions are started.
		Vector eightFlat = VirtualCollectionInfo.flattenCollectionList(CollectionConfiguration.SELECTED_COLLECTIONS);
		Vector sessionsToStart = null;
		Vector failedSessions = null;

		// After an earlier successful start, only collections that have no running session in the
		// monitor are started again.
		if (connectionMonitor != null && userGroupSessionsStarted)
		{
			sessionsToStart = findDifference(eightFlat, connectionMonitor.getCurrentSessions());
		}
		else
		{
			sessionsToStart = eightFlat;
		}

    // The client is built over just the collections that still need sessions.
    MedeSmartClient medeClient = new MedeSmartClient(sessionsToStart);

		// debug switch to end current user group sessions.
		if (END_PREVIOUS_SESSION)
		{
			// Ends the server's existing sessions for these collections before new ones are
			// started.
			debugOut("Ending previous user group sessions.");
			medeClient.endSession();
			// Cleared so the previous sessions are ended only once.
			END_PREVIOUS_SESSION = false;
		}

		// Attempt to start server sessions.
		Vector successfulSessions = medeClient.startSessions();
		// The client is needed only to start sessions, so its connections close immediately.
		medeClient.closeConnections();
		medeClient = null;

		if (!successfulSessions.isEmpty())
		{
			// -1 marks that no timeout has been seen yet.
			int timeoutMins = -1;

			InsightUserClient userClient = new InsightUserClient(USER_SERVER_ADDRESS);

			for (int i = 0 ; i < successfulSessions.size() ; i++)
			{
				TrinityCollectionInfo ci = (TrinityCollectionInfo)successfulSessions.elementAt(i);
				// Takes the profile ID from the session results returned by the server.
				ci.setProfileID(ci.sessionResults.profileID);
				// Shells are fetched only for collections that do not already carry them, such as
				// those started in an earlier try.
				if (ci.userGroupShells == null)
				{
					Vector userGroups = null;

					// Based on top level user or user group, depending on personal versus group collections.
					if (ci.isPersonalCollection())
					{
					  // Personal collections use the user's groups: the static share list under an
					  // LDAP authorization handler, otherwise the legacy list for the user's ID.
					  // Group collections use the list for their user-group profile.
					  InsightUserManager um = InsightUserManager.getInstance();
						if (um.getAuthorizationHandler() instanceof LDAPAuthorizationHandler)
						{
							// Get groups already secured via LDAP.
							userGroups = (Vector)InsightUserClient.USER_SHARES_STATIC;
							// A null LDAP share list becomes empty, giving zero shells.
							if (userGroups == null)
								userGroups = new Vector();
						}
						else
						{
							// Get groups secured via standard methods.
							userGroups = userClient.getLegacyUserGroupList(INSIGHT_USER.getUserID());
						}
					}
					else
						userGroups = userClient.getLegacyUserGroupList(ci.getUserGroupProfileID());

					// Copied into an array and shared with the owning virtual collection, if there
					// is one.
					ci.userGroupShells = new UserGroupShell[userGroups.size()];
					userGroups.copyInto(ci.userGroupShells);
					if (ci.getVCIReference() != null)
					{
						ci.getVCIReference().userGroupShells = ci.userGroupShells;
					}
				}
				// Keeps the smallest session timeout; for example, 30, 15 and 45 give 15.
				if (timeoutMins == -1)
					timeoutMins = ci.sessionResults.timeoutMinutes;
				else if (ci.sessionResults.timeoutMinutes < timeoutMins)
					timeoutMins = ci.sessionResults.timeoutMinutes;
			}
			userClient.closeConnection();
			userClient = null;

			// The monitor is created or extended only when some session reported a timeout of zero
			// or more.
			if (timeoutMins >= 0)
			{
				if (connectionMonitor == null)
				{
					// The first successful start creates and starts the monitor; later starts add
					// their collections to it.
					connectionMonitor = new ConnectionMonitor(timeoutMins, successfulSessions);
					connectionMonitor.start();
				}
				else
				{
					connectionMonitor.addNewCollections(successfulSessions);
				}
			}
			// Set whenever any session started, even if others failed below.
			userGroupSessionsStarted = true;
    }

		// If the full # collections started = attempted # to start then we have successfully started all collections.
		if (successfulSessions.size() != sessionsToStart.size())
		{
			// Any session that did not start is reported through the exception, while the started
			// ones keep running; for example, tried [A, B, C] and started [A, C] gives failed [B].
			failedSessions = findDifference(sessionsToStart, successfulSessions);
      GroupSessionUnavailableException gsue = new GroupSessionUnavailableException("User group session not available.");
      gsue.setFailedSessions(failedSessions);
      throw gsue;
		}
		else
		{
			// Shells are merged only when every session started.
			assembleUserGroupShells();
		}
	}

  /**
   * Ends every monitored session except those of the flattened keep list; does nothing before
   * sessions exist.
   */
  protected void endUserGroupSessionsExclude(Vector keepList)
  {
		if (connectionMonitor != null && userGroupSessionsStarted)
		{
			Vector keepFlat = VirtualCollectionInfo.flattenCollectionList(keepList);
			connectionMonitor.endGroupSessionsExclude(keepFlat);
		}
  }

	/**
	 * Clears the started flag, so the next startUserGroupSessions starts the full list again.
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
	 * Checks the server reply: a null reply, a user ID below 1 or an approval level below 0 each
	 * throw MedeException; for example, ID 0 is rejected while approval level 0 passes.
	 */
	protected MedePrivileges getMedePrivileges(MedeSmartClient medeClient) throws MedeException
	{
		MedePrivileges privs = medeClient.getMedePrivileges(INSIGHT_USER);

		// Check for a valid response from the server.
		if (privs == null)
			throw new MedeException(MedeResources.MEDE_PRIVILEGES_NOT_FOUND);
		else if (privs.getMedeUserID() < 1)
			throw new MedeException(MedeResources.MEDE_USER_ID_NOT_FOUND);
		else if (privs.getApprovalLevel() < 0)
			throw new MedeException(MedeResources.MEDE_APPROVAL_LEVEL_NOT_FOUND);

		return privs;
	}

	protected void downloadCollectionInfo(InsightSmartClient client) throws InvalidTransmissionException
	{
		// The splash title is updated only while the splash is still open.
		if (splash != null)
      splash.updateTitle(MedeResources.DOWLOADING_COLLECTION_INFO);

		TrinityCollectionInfo ti, uti;
		//Iterate over the selected collections and download the info for each, replacing it in user collections as well
		for (int i = 0 ; i<CollectionConfiguration.SELECTED_COLLECTIONS.size() ; i++)
    {
      // Each selected entry is matched by equals to its entry in USER_COLLECTIONS, and work
      // continues on that entry.
      ti = (TrinityCollectionInfo)CollectionConfiguration.SELECTED_COLLECTIONS.get(i);
			uti = findCollection(CollectionConfiguration.USER_COLLECTIONS, ti);
      // A plain collection yields itself, and a virtual one yields its members.
      List ll = VirtualCollectionInfo.flattenSingleInfo(uti);
      for(int k = 0; k < ll.size(); k++)
      {
        ti = (TrinityCollectionInfo)ll.get(k);
	      // Incomplete entries get a fresh configuration object, while complete ones are updated
	      // in place.
	      if(!ti.isInfoComplete())
					ti = client.getConfigurationInfo(ti, "");
				else
					client.updateConfigurationInfo(ti, "");

				// Virtual collections take the new member into their own list; a plain
				// collection's result becomes uti.
				if(uti instanceof VirtualCollectionInfo)
	        ((VirtualCollectionInfo)uti).replaceCollection(ti);
      	else
					uti = ti;
      }
      // After all members are updated, a virtual collection merges their configurations and their
      // privileges.
      if(uti != null && uti instanceof VirtualCollectionInfo) //Do combine operation on vci
			{
				((VirtualCollectionInfo)uti).combineCollectionConfig();
				((VirtualCollectionInfo)uti).setMinimumAgreedPrivileges();
			}
      // A missing or incomplete result throws InvalidTransmissionException, which selectCollection
      // handles by ending all sessions.
      if(uti == null || !uti.isInfoComplete())
        throw new InvalidTransmissionException();
      // Both lists receive the same object, so the selected and the user collections stay
      // consistent.
      replaceCollection(CollectionConfiguration.USER_COLLECTIONS, uti);
      replaceCollection(CollectionConfiguration.SELECTED_COLLECTIONS, uti);
    }
	}


	//
	// LUNA CLIENT BASE INTERFACE METHODS
	//
  public JFrame getActiveFrame()
  {
		// Null until the workspace exists.
		if(theMediaWorkspace == null)
			return null;
		else
			return theMediaWorkspace.getFrame();	}

	public MediaWorkspace getMediaWorkspace()
  {
    return theMediaWorkspace;
  }

	public boolean canEditLinks()
	{
		// Returning false keeps the edit-links button disabled in goToMediaWorkspace.
		return false;
	}


  public void showWaitCursor(boolean onOff)
  {
    // Before the workspace exists the call does nothing.
    if(theMediaWorkspace != null)
    {
      if(onOff)
        theMediaWorkspace.getFrame().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      else
        theMediaWorkspace.getFrame().setCursor(Cursor.getDefaultCursor());
    }
  }

	/**
	 * Intentionally empty: the help menu has no action here.
	 */
	public void helpMenu()
	{
	}

  /**
   * Returns true only on the call that builds the workspace; later calls keep the existing one.
   */
  public boolean createMediaWorkspace()
  {
    //Build the MEDE workspace.
		if(theMediaWorkspace == null)
		{
			theMediaWorkspace = new MedeWorkspace(this);
			return true;
    }
		else
			return false;
  }


	public void goToMediaWorkspace()
	{
		createMediaWorkspace();
		// Activation needs the workspace that the line above guarantees.
		theMediaWorkspace.activate();
		// Enabled only when LINKS_ENABLED and canEditLinks are both true; the constructor sets the
		// first to false.
		theMediaWorkspace.getControlPanel().getEditLinksButton().setEnabled(InsightConstants.LINKS_ENABLED && canEditLinks());
	}

	// Server capability checks; none of these features are supported here.

	public boolean serverSupportsObjectEditing() { return false; }

	public boolean serverSupportsCollectionConfiguration(InsightSmartClient smartClient) { return false; }

	public boolean isUcbServer() { return false; }

	public boolean serverSupportsFuzzyDates() { return false; }

	public boolean serverSupportsUcbLexiconTrees() { return false; }

	public boolean serverSupportsJtips() { return false; }


	/**
	 * Program exit.
	 */
	public void exitProgram()
	{
    // Proceeds only when there is no workspace or the workspace agrees to close; otherwise it
    // returns and the program keeps running.
    if(theMediaWorkspace == null || theMediaWorkspace.workspaceClosing())
    {
			// Sessions end first, then media players, thumbnail loading and the image cache are
			// shut down before the preferences are saved.
			endAllUserGroupSessions();

			if (theMediaWorkspace != null)
				theMediaWorkspace.closeAllMediaPlayers();

			debugOut("Stopping media thumbnail load manager.");
			// Stops background thumbnail loading before the cache is cleared.
			MediaThumbnailLoadManager.stopLoadManager();

      debugOut("Clearing image cache.");
      ImageCache.clearCache();

			// Save auto-layout selection view setting.
			MedePreferences prefs = MedePreferences.getInstance();
			// Stores the current auto-selection setting from DataEditorWindow before saving the
			// preferences.
			prefs.setAutoSelectionViewSetting(DataEditorWindow.AUTO_SELECTION_SCREEN);
			MedePreferences.saveMedePreferences(prefs);

      System.out.println("InsightMede: Exiting.");
      // Exits with status 0 after cleanup.
      System.exit(0);
    }
	}



	/**
	 * Exits the program. The version of this method called
	 * is called when the splash dialog's Exit button is pressed.
	 */
	public void exitProgramFromSplash()
	{
    // The splash path ends sessions but skips the player, thumbnail and cache cleanup that
    // exitProgram does.
    if(theMediaWorkspace == null || theMediaWorkspace.workspaceClosing())
    {
			endAllUserGroupSessions();
      System.out.println("InsightMede: Exiting.");
      System.exit(0);
    }
	}


	/**
	 * Returns the elements of expected that are missing from actual, compared by equals, in
	 * expected's order; for example, [A, B, C] against [A, C] gives [B].
	 */
	public static Vector findDifference(Vector expected, Vector actual)
	{
		Vector failedSessions = new Vector();

		for(int i = 0 ; i < expected.size() ; i++)
		{
			if ( ! actual.contains(expected.elementAt(i)) )
				failedSessions.addElement(expected.elementAt(i));
		}
		return failedSessions;
	}


	/**
	 * Merges shells across the selected collections: a group found in several collections appears
	 * once, as a clone of its first occurrence, and loses write or delete privilege if any
	 * collection denies it. For example, group G writable in A but read-only in B ends with write
	 * false.
	 */
	protected void assembleUserGroupShells()
	{
		userGroupShellsVector = new Vector();
		TrinityCollectionInfo ci;
		int foundAt;
		UserGroupShell tmp;
		for(int i = 0; i < CollectionConfiguration.SELECTED_COLLECTIONS.size(); i++)
		{
			ci = (TrinityCollectionInfo)(CollectionConfiguration.SELECTED_COLLECTIONS.elementAt(i));
			for(int j = 0; j < ci.userGroupShells.length; j ++)
			{
				// Lookup uses UserGroupShell.equals, so equal shells from different collections
				// merge.
				foundAt = userGroupShellsVector.indexOf(ci.userGroupShells[j]);
				if(foundAt > -1)
				{
					tmp = (UserGroupShell)userGroupShellsVector.elementAt(foundAt);
					if(!ci.userGroupShells[j].isWritePriv())
						tmp.setWritePriv(false);
					if(!ci.userGroupShells[j].isDeletePriv())
						tmp.setDeletePriv(false);
				}
				else
				{
					// A clone is stored, so lowering privileges on the merged entry leaves each
					// collection's own shells unchanged.
					userGroupShellsVector.addElement(ci.userGroupShells[j].clone());
				}
			}
		}

		// The merged list is copied into the array field.
		userGroupShells = new UserGroupShell[userGroupShellsVector.size()];
		userGroupShellsVector.copyInto(userGroupShells);
	}



	// UNUSED STUBS ----------------------------------------------------------------------------------------------------
	public GroupWorkspace getGroupWorkspace() {return null;}
	public void goToGroupWorkspace() {}
	public boolean launchCollection(TrinityCollectionInfo ConfObj) {return false;}
	public void showResourceBundleLoadFailureMessage(String base, String country) {}
	public void repaintApplication() {}
	public void uploadLocalLinks() {}
	public UserGroupShell getUserGroupShell(String profID, String userGroupID) { return null; }
	public UserGroupShell[] getUserGroupShells() {return null;}
	public Vector getUserGroupShellsVector() {return null;}
	public Vector getLinks(CollectionKey key, long startDate) {return null;}
	public void generateInsightUrl(MediaViewer viewer) {}
	public void generateInsightUrl(Thumbnail thumb) {}
	/**
	 * Returns the current static address, which authenticateUser may have replaced from the logon
	 * dialog.
	 */
	public String getUserServerAddress() {return USER_SERVER_ADDRESS;}
	/**
	 * Returns the name entered at login, or the configured default.
	 */
	public String getInsightUsername() { return insightUsername; }
	public String getInsightPassword() { return insightPassword; }
	public boolean saveLink(LinkData link) { return false; }
	public boolean deleteLink(LinkData link) { return false; }
  /**
   * CommandTimer sources supply their command through getCommand, and other sources through the
   * action command. "workspace-load-images" calls loadNextImage SIMULTANEOUS_IW_LOADS times, so a
   * value of 4 gives four calls; other commands are only logged.
   */
  public void actionPerformed(ActionEvent ae)
  {
    Object x = ae.getSource();
    String action;

    if(x instanceof CommandTimer)
      action = ((CommandTimer)x).getCommand();
    else
      action = ae.getActionCommand();

		debugOut("Received command: " + action);
    if(action.equals("workspace-load-images"))
    {
      for(int i = 0; i < CollectionConfiguration.SIMULTANEOUS_IW_LOADS; i++)
        getMediaWorkspace().loadNextImage();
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
