package com.talrabex.insight.client;

import com.talrabex.insight.client.collectionmanagement.CollectionManagementCommandNode;
import com.talrabex.insight.client.collectionmanagement.CollectionManagementSettings;
import com.talrabex.insight.client.datawindow.MultilineLabel;
import com.talrabex.insight.client.groupworkspace.GroupViewer;
import com.talrabex.insight.client.groupworkspace.GroupWindow;
import com.talrabex.insight.client.groupworkspace.GroupWorkspace;
import com.talrabex.insight.client.links.ImageLinkThumbnail;
import com.talrabex.insight.client.links.LocalLinkUploadManager;
import com.talrabex.insight.client.lunametal.LunaMetalLookAndFeel;
import com.talrabex.insight.client.media.HotSpotUrl;
import com.talrabex.insight.client.media.MediaLoadManager;
import com.talrabex.insight.client.media.MediaViewer;
import com.talrabex.insight.client.media.ProgressListener;
import com.talrabex.insight.client.mediaworkspace.InsightMediaWorkspace;
import com.talrabex.insight.client.mediaworkspace.MediaWorkspace;
import com.talrabex.insight.client.pcm.PersonalCollectionsWizard;
import com.talrabex.insight.client.security.DefaultCallbackHandler;
import com.talrabex.insight.client.security.InsightUserManager;
import com.talrabex.insight.client.security.LDAPAuthorizationHandler;
import com.talrabex.insight.client.security.iface.AuthenticationException;
import com.talrabex.insight.client.security.iface.AuthorizationException;
import com.talrabex.insight.client.security.iface.SecurityCallbackHandler;
import com.talrabex.insight.client.security.iface.SecurityServerConnectionException;
import com.talrabex.insight.core.iface.ResourceLoader;
import com.talrabex.insight.core.iface.ResourceLoaderFactory;
import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.InsightWizardResourceManager;
import com.talrabex.insight.core.insightwizard.gui.UIManager;
import com.talrabex.insight.core.insightwizard.parser.ParserTreeElement;
import com.talrabex.insight.core.util.CoreUtilities;
import com.talrabex.insight.core.util.CryptoHelper;
import com.talrabex.insight.core.util.ResourceBundleManager;
import com.talrabex.insight.server.CollectionKey;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.EnhancedProperties;
import com.talrabex.insight.server.FieldCriterion;
import com.talrabex.insight.server.FieldListResult;
import com.talrabex.insight.server.FieldMapping;
import com.talrabex.insight.server.ImageFile;
import com.talrabex.insight.server.InsightSmartClient;
import com.talrabex.insight.server.InsightUser;
import com.talrabex.insight.server.InsightUserClient;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.InsightVersion;
import com.talrabex.insight.server.KeyString;
import com.talrabex.insight.server.KeywordsFieldCriterion;
import com.talrabex.insight.server.MutableBoolean;
import com.talrabex.insight.server.MutableObject;
import com.talrabex.insight.server.ResourceBundleString;
import com.talrabex.insight.server.TrinityCollectionInfo;
import com.talrabex.insight.server.ValueString;
import com.talrabex.insight.server.VersionResult;
import com.talrabex.insight.server.VirtualCollectionInfo;
import com.talrabex.insight.server.io.InsightPkgRemoverOutputStream;
import com.talrabex.insight.server.io.InsightPkgSetterInputStream;
import com.talrabex.insight.server.links.LinkData;
import com.talrabex.insight.server.links.LinkFieldCriterion;
import com.talrabex.insight.server.links.LinkFieldMapping;
import com.talrabex.insight.server.links.LinkFileManager;
import com.talrabex.insight.server.links.LinkUploadManager;
import com.talrabex.insight.server.personalcollections.PersonalCollection;
import com.talrabex.insight.server.security.InsightSecuritySettings;
import com.talrabex.insight.server.usergroup.UserGroupShell;
import com.talrabex.insight.server.util.metadata.tool.MetadataToolFactory;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.Keymap;

import quicktime.QTSession;

/**
 * Main class of Insight.  This class is responsible for setting up basic parameters, initializing components,
 * and launching and controlling the user interface.<p>
 *
 * Most of the configuration settings for Insight are contained in CollectionConfiguration.<p>
 */

public class Insight extends LunaClientBase
	implements ActionListener, SecurityCallbackHandler
{
	public static final String COMPONENT_CODE = "Insight";

	/**
	 * Values for the public applicationState field; this class only initializes it to STATE_NONE,
	 * so any change to it comes from code holding the instance.
	 */
	public static final int STATE_NONE                = 0;
	public static final int STATE_CLOSING             = 1;
	public static final int STATE_COLLECTION_SWITCH   = 2;

	/**
	 * Path of the serialized InsightSettings file that getInsightSettings reads,
	 * saveInsightSettings rewrites and verifyVersion deletes. main replaces this value when a
	 * usable HomeDir property moves the user home directory, so it must be read after main has
	 * run, not cached earlier.
	 */
	public static String INSIGHT_INFO_FILENAME = InsightUtilities.getUserHomeDirFilepath("Insight.inf", "SelmeVia");


	/** Determines if previous session will be ended before beginning a new session. */
	public static boolean END_PREVIOUS_SESSION = false;

	/** The port number for the Insight user management server. */
	public static int USER_SERVER_PORT_NUMBER = 2840;

	/** The global, external settings for Insight, accessed via getInsightSettings(). */
	protected static InsightSettings INSIGHT_SETTINGS = null;

	public static Vector clipboard = new Vector();
	public static Vector dragVector = new Vector();
	public static boolean isDragVectorUsed = false;
	public static GroupViewer dragInitiator = null;
	public static GroupViewer lastEnteredViewer = null;
	/**
	 * Configuration parsed by loadProperties in main; initWaitLimit and main read it, and
	 * MetadataToolFactory receives the same object. It stays null until main runs, so
	 * initWaitLimit must not be called before then.
	 */
	public static EnhancedProperties properties = null;

	/**
	 * Set by getDesiredCollections when the splash returns a CollectionManagementCommandNode
	 * instead of a list of collections. While it is non-null, queryCollectionChoiceFromSplash
	 * opens only the command's collection and the constructor runs the personal collections wizard
	 * instead of downloading collection data; the constructor clears it once startup ends.
	 */
	private CollectionManagementCommandNode launchCommand = null;
	/**
	 * Assigned by configureLoginManager from the InsightUserManager singleton; it stays null until
	 * authenticateUser has configured it, which is why getInsightUser(String, boolean) checks it
	 * before use.
	 */
	private InsightUserManager insightLoginManager = null;
	/**
	 * Credentials handed to the security layer through getUsername and getPassword;
	 * authenticateUser fills them from the defaults or the splash, and after a good login the name
	 * is replaced by the login name the server reports.
	 */
	private String insightUsername = "";
	private String insightPassword = "";

	/** Current state of the application. */
	public int applicationState = STATE_NONE;

	/**
	 * Array form of userGroupShellsVector, rebuilt by assembleUserGroupShells after each
	 * successful startUserGroupSessions. getUserGroupShellIndex and the canSave/canDelete checks
	 * walk it directly, so they need sessions to have been started first.
	 */
	public UserGroupShell[] userGroupShells;

	/**
	 * Merged user group shells for the selected collections; getFieldCriterion hands it to each
	 * new LinkFieldCriterion and getLinks passes it to the server query.
	 */
	public Vector userGroupShellsVector;

	/**
	 * Stays null until goToGroupWorkspace first builds it; showWaitCursor, repaintApplication and
	 * downloadServerInformation test it for null before use.
	 */
	private GroupWorkspace theGroupWorkspace;
	/**
	 * Created lazily by createMediaWorkspace and then reused; goToGroupWorkspace compares its
	 * frame bounds against the group frame to decide whether to delay showing the group window.
	 */
	private InsightMediaWorkspace theMediaWorkspace;
	/**
	 * Non-null only between startSplashScreen and endSplashScreen; goToGroupWorkspace and
	 * handleLaunchParams use a non-null splash as the sign that startup is still in progress.
	 */
	private Splash splash;
	/**
	 * Property table from the last downloadServerInformation call; each serverSupports* check
	 * reads a Boolean entry from it and answers false while it is null.
	 */
	private Hashtable serverProperties = null;
	/**
	 * Created on the first startUserGroupSessions call that opens any session, using the lowest
	 * timeout found, then given later sessions through addNewCollections.
	 */
	private ConnectionMonitor connectionMonitor = null;
	/**
	 * True once any session was started through the monitor; endAllUserGroupSessions resets it so
	 * the next startUserGroupSessions treats every collection as pending again.
	 */
	private boolean userGroupSessionsStarted = false;
	/**
	 * Field list from downloadServerInformation; goToGroupWorkspace passes it to a newly built
	 * workspace, and an existing workspace receives it directly.
	 */
	private Vector fieldListResults;
	/**
	 * Read only by exitProgram, which then sends a shutdown request to the selected collection
	 * servers before exiting.
	 */
	private boolean shutdownServerOnExit = false;
	/**
	 * Ensures queryCollectionChoiceFromSplash tries the configured default collection at most
	 * once, so a failed default leads to the selection dialog on every later pass.
	 */
	private boolean defaultCollectionAttempted = false;

	protected LinkFileManager linkFileManager = null;
	/**
	 * Both managers are built in the constructor over LINK_FILE_PATH; link methods use
	 * linkFileManager for links stored locally and queue them in localLinkUploadManager for later
	 * upload.
	 */
	protected LinkUploadManager localLinkUploadManager = null;

	private boolean fontsPreviouslyLoaded = true;
	private String legible = "";

	/**
	 * When this is 1, the constructor handles the next InvalidTransmissionException without a
	 * dialog and resets it to 0.
	 */
	private int languageTest = 0;

	//static fields for dealing with the QuickTime For Java API
	/** loaded java.net.URLClassLoader, used to support quicktime for java installed check */
	static Class urlClassLoaderClass;
	/** loaded java.net.URL, used to support quicktime for java installed check */
	static Class urlClass;


	/**
	 * Prints to standard out the message with the name of the component prepended.
	 * @param message String message to print to standard out
	 */
	public static void debugOut(String message)
	{
		// Uses the fixed level 2; call the two-argument form to log at any other level.
		Debug.debugOut("Insight: " + message, 2);
	}

	/**
	 * Prints to standard out the message with the name of the component prepended.
	 * @param message String message to print to standard out
	 * @param level int debug level of the message
	 */
	public static void debugOut(String message, int level)
	{
		Debug.debugOut("Insight: " + message, level);
	}

	/**
	 * Outputs the given string to a debug file.
	 * @param message String to log
	 */
	public static void debugFile(String message)
	{
		// The file sits in the temp directory, which main may have moved through the TmpDir
		// property; when the path cannot be built, nothing is logged at all.
		String outFile = InsightUtilities.getTempDirFilepath("Insight-Output.txt", "SelmeVia");
		if (outFile != null)
		{
			try
			{
				// The true argument opens the file in append mode, so each call adds one
				// timestamped line ending in CR LF; an IOException is dropped so logging never
				// disturbs the caller.
				FileWriter outputFile = new FileWriter(outFile, true);
				outputFile.write(new Date() + ": " + message + "\r\n");
				outputFile.flush();
				outputFile.close();
			} catch (IOException e) {}
		}
	}

	/**
	 * Gets the string message for servers not responding.
	 * @param failedCollections Vector of the TrinityCollectionInfo objects for which connections could
	 * not be made.
	 */
	public static String message(Vector failedCollections)
	{
		// Passing null for the successful list makes the text end by asking the user to try again
		// later rather than offering to switch collections.
		return createServerContactFailedMessage(failedCollections, null);
	}

	/**
	 * Gets the string message for servers not responding.  The successfulCollections is optional, and if
	 * present it is assumed the user is asked if they want to switch collections.
	 * @param failedCollections Vector of TrinityCollectionInfo objects for which connections could not be made.
	 * @param successfulCollections Vector of TrinityCollectionInfo objects for which connections were made
	 */
	public static String createServerContactFailedMessage(Vector failedCollections, Vector successfulCollections)
	{
		String message;
		TrinityCollectionInfo tci;

		// Worked example: two failed collections named A and B give "Insight is unable to contact
		// collection servers :" followed by "\n - A" and "\n - B"; pluralize(0) also returns "s",
		// so an empty list reads as plural too.
		message = "Insight is unable to contact collection server" + pluralize(failedCollections.size()) + " :";
		for (int i = 0; i < failedCollections.size(); i++)
		{
			tci = (TrinityCollectionInfo)failedCollections.elementAt(i);
			message = message + "\n - " + tci.getCollectionName();
		}
		// Only a non-empty successful list turns the message into a yes/no question; callers pair
		// this form with a confirm dialog and the other form with a plain warning.
		if (successfulCollections != null && successfulCollections.size() > 0)
		{
			message = message + "\nAvailable collection" + pluralize(successfulCollections.size()) + ":";
			for (int i = 0; i < successfulCollections.size(); i++)
			{
				tci = (TrinityCollectionInfo)successfulCollections.elementAt(i);
				message = message + "\n - " + tci.getCollectionName();
			}
			message = message + "\nOpen the available collection" + pluralize(successfulCollections.size()) + "?";
		}
		else
			message = message + "\nPlease try " + (failedCollections.size() > 1 ? "them" : "it") + " again at a later time.";
		return message;
	}

	/**
	 * Creates the corresponding ResourceBundlString(s) describing the message for servers not
	 * responding.  The successfulCollections is optional, and if present it is assumed the
	 * user is asked if they want to switch collections.
	 * @param failedCollections Vector of TrinityCollectionInfo objects for which connections could not be made.
	 * @param successfulCollections Vector of TrinityCollectionInfo objects for which connections were made
	 */
	public static ResourceBundleString[] createServerContactFailedResourceBundleString(Vector failedCollections,
																					   Vector successfulCollections)
	{
		// Each element is a fragment array of ResourceBundleString pieces; KeyString carries
		// resource key names and ValueString literal text, and all fragments are joined into one
		// array at the end.
		Vector rbsVector = new Vector();

		// The key is chosen by size > 1, so here an empty failed list takes the singular key,
		// unlike pluralize, which makes 0 plural.
		rbsVector.addElement(new ResourceBundleString[] {new KeyString(failedCollections.size() > 1 ? "T_UNABLE_TO_CONTACT_COLLECTION_SERVERS" : "T_UNABLE_TO_CONTACT_COLLECTION_SERVER"), new ValueString(":") });

		for (int i = 0; i < failedCollections.size(); i++)
		{
			TrinityCollectionInfo tci = (TrinityCollectionInfo)failedCollections.elementAt(i);

			rbsVector.addElement(new ResourceBundleString[] {new ValueString("\n - "), new ValueString(tci.getCollectionName())});
		}

		if (successfulCollections != null && successfulCollections.size() > 0)
		{
			// This branch mirrors createServerContactFailedMessage: listing the reachable
			// collections and closing with an open-them question keyed singular or plural by
			// count.
			rbsVector.addElement(new ResourceBundleString[] {new ValueString("\n"), successfulCollections.size() > 1 ? new KeyString("T_AVAILABLE_COLLECTIONS") : new KeyString("T_AVAILABLE_COLLECTION"), new ValueString(":")});

			for (int i = 0; i < successfulCollections.size(); i++)
			{
				TrinityCollectionInfo tci = (TrinityCollectionInfo)successfulCollections.elementAt(i);

				rbsVector.addElement(new ResourceBundleString[] {new ValueString("\n - "), new ValueString(tci.getCollectionName())});
			}

			rbsVector.addElement(new ResourceBundleString[] {new ValueString("\n"), new KeyString(successfulCollections.size() > 1 ? "T_OPEN_AVAILABLE_COLLECTIONS" : "T_OPEN_AVAILABLE_COLLECTION"), new ValueString("?")});
		}
		else
		{
			rbsVector.addElement(new ResourceBundleString[] {new ValueString("\n"), new KeyString("T_TRY_AGAIN_LATER")});
		}


		// copyInto needs an array of exactly the vector's size; each row keeps one fragment array
		// so concatRBSArrays can flatten the rows in order.
		ResourceBundleString[][] rbss = new ResourceBundleString[rbsVector.size()][];
		rbsVector.copyInto(rbss);
		ResourceBundleString[] messageRBS = null;

		if (rbss == null)
		{
			debugOut("concatRBSArrays is null in Insight");
		}
		else
		{
			messageRBS = InsightResourceBundleManager.concatRBSArrays(rbss);
		}

		rbsVector.removeAllElements();

		return messageRBS;
	}

	/**
	 * Gets the string message stating that group sessions are not available.
	 * @param failedSessions Vector of TrinityCollectionInfo objects for which sessions could not be made.
	 */
	public static String createGroupSessionUnavailableMessage(Vector failedSessions)
	{
		// Worked example: one failed collection named A gives "Collection :\n - A\nhas no
		// available user connections for this license."; two or more switch to "Collections" and
		// "have".
		String message = "Collection" + pluralize(failedSessions.size()) + " :";
		TrinityCollectionInfo tci;

		for (int i = 0; i < failedSessions.size(); i++)
		{
			tci = (TrinityCollectionInfo)failedSessions.elementAt(i);
			message = message + "\n - " + tci.getCollectionName();
		}
		message = message + "\n";
		if (failedSessions.size() > 1)
		{
			message = message + "have no available user connections for this license.";
		}
		else
		{
			message = message + "has no available user connections for this license.";
		}
		return message;
	}

	/**
	 * Gets the string message(resource protected) stating that group sessions are not available.
	 * @param failedSessions Vector of TrinityCollectionInfo objects for which sessions could not be made.
	 */
	public static ResourceBundleString[] createGroupSessionUnavailableRbsMessage(Vector failedSessions)
	{
		// Starts from the singular or plural heading key chosen by size > 1, then appends one
		// fragment per collection, so the pieces appear in the same order as the string version.
		ResourceBundleString[] messageRBS = {new KeyString(failedSessions.size() > 1 ? "T_COLLECTIONS" : "T_COLLECTION"), new ValueString(":")};

		for (int i = 0; i < failedSessions.size(); i++)
		{
			TrinityCollectionInfo tci = (TrinityCollectionInfo)failedSessions.elementAt(i);

			// concatRBSArrays joins the current array with the new fragment each time, so
			// messageRBS is reassigned rather than extended in place.
			messageRBS = InsightResourceBundleManager.concatRBSArrays(new ResourceBundleString[][]{messageRBS, {new ValueString("\n - "), new ValueString("" + tci.getCollectionName())}});
		}

		messageRBS = InsightResourceBundleManager.concatRBSArrays(new ResourceBundleString[][]{messageRBS, {new ValueString("\n")}});

		if (failedSessions.size() > 1)
		{
			messageRBS = InsightResourceBundleManager.concatRBSArrays(new ResourceBundleString[][]{messageRBS, {new KeyString("T_HAVE_NO_AVAILABLE_USER_CONNECTIONS")}});
		}
		else
		{
			messageRBS = InsightResourceBundleManager.concatRBSArrays(new ResourceBundleString[][]{messageRBS, {new KeyString("T_HAS_NO_AVAILABLE_USER_CONNECTIONS")}});
		}
		return messageRBS;
	}

	/**
	 * Finds what is different between two vectors of TrinityCollectionInfo objects.  TrinityCollectionInfo's are
	 * compared with their equals method.  This is used to find the difference between the list of collections a
	 * user wants to access and the collections for which sessions have already been opened.
	 * @param allVector Vector of flattened TrinityCollectionInfo objects from which the subVector is subtracted.
	 * @param subVector Vector of flattened TrinityCollectionInfo objects which is subtracted from the allVector.
	 */
	public static Vector findDifference(Vector allVector, Vector subVector)
	{
		// Order of allVector is kept and membership uses Vector.contains, which relies on equals;
		// for example all = [A, B, C] and sub = [B] give [A, C], and a duplicate in allVector is
		// copied twice.
		Vector diffVector = new Vector();

		for (int i = 0; i < allVector.size(); i++)
		{
			if (!subVector.contains(allVector.elementAt(i)))
			{
				diffVector.addElement(allVector.elementAt(i));
			}
		}
		return diffVector;
	}

	/**
	 * Attempts to return the TrinityCollectionInfo in the vector which matches the one given for searching.
	 * @param vector Vector of TrinityCollectionInfo objects which is searched for the reference TCI.
	 * @param referenceTci TrinityCollectionInfo used to find a matching TCI in the vector.
	 */
	public static TrinityCollectionInfo findCollection(Vector vector, TrinityCollectionInfo referenceTci)
	{
		// Returns the element stored in the vector rather than the reference passed in, so callers
		// get the instance that already holds loaded state; null when no element is equal.
		TrinityCollectionInfo tci = null;
		int index = vector.indexOf(referenceTci);

		if (index > -1)
		{
			tci = (TrinityCollectionInfo)vector.elementAt(index);
		}
		return tci;
	}

	/**
	 * Replaces the collection with the given collection in the given vector.  Replaced TCI retains shell and
	 * short description info from the last.
	 * @param vector Vector of TrinityCollectionInfo objects containing the collection to be replaced.
	 * @param tci TrinityCollectionInfo replacing a TCI in the vector.
	 */
	public static synchronized void replaceCollection(Vector vector, TrinityCollectionInfo tci)
	{
		// Static synchronized because the CollectionInfoDownloader threads call it at the same
		// time on the same shared vectors; it locks on the Insight class. When no element is
		// equal, the vector is left unchanged and tci is not inserted.
		int index = vector.indexOf(tci);

		if (index > -1)
		{
			TrinityCollectionInfo oldTci = (TrinityCollectionInfo)vector.elementAt(index);

			// so old sessions (from the ConnectionMonitor) still work
			tci.sessionResults = oldTci.sessionResults;
			// Carrying the shells over keeps the merged user group data that
			// startUserGroupSessions downloaded, so assembleUserGroupShells still sees it after
			// the replacement.
			tci.userGroupShells = oldTci.userGroupShells;

			// Descriptions are copied only if the old entry had loaded them; otherwise the new
			// entry keeps whatever description state it arrived with.
			if (oldTci.isDescriptionDataDefined())
			{
				// keep the descriptions that were already loaded
				tci.setShortDescription(oldTci.getShortDescription());
				tci.setLongDescriptionURL(oldTci.getLongDescriptionURL());
				tci.setDescriptionDataDefined();
			}
			// The replacement stays at the same index, so list order and any index-based selection
			// stay valid.
			vector.setElementAt(tci, index);
		}
	}

	/**
	 * Returns "s" if the countOfStringCalled is not 1, otherwise an empty string.
	 * @param countOfStringCalled Integer that is tested for value 1, and "s" is pluralized appropriately
	 */
	public static String pluralize(int countOfStringCalled)
	{
		// Worked values: 0 gives "s", 1 gives "", 2 gives "s", and a negative count also gives
		// "s".
		if (countOfStringCalled == 1)
		{
			return "";
		}
		else
		{
			return "s";
		}
	}

	/**
	 * Loads the configuration parameters from the Insight.dat file in the appropriate directory.
	 */
	protected static EnhancedProperties loadProperties()
	{
		// The file is resolved against the user directory; any IOException, including a missing
		// file, logs to both the console and the debug file and ends the process with exit status
		// 0, so callers never see a failed load.
		EnhancedProperties props = null;
		String filename = InsightUtilities.getUserDirFilepath("Insight.dat");

		props = new EnhancedProperties();

		try
		{
			debugOut("Configuration file: " + filename + ".");
			FileInputStream fio = new FileInputStream(filename);
			props.load(fio);
			fio.close();
		}
		catch (IOException e)
		{
			debugOut("Cannot read configuration file: " + filename);
			debugOut("Terminating due to configuration file problems.");
			debugFile("Cannot read configuration file: " + filename);
			debugFile("Terminating due to configuration file problems.");
			System.exit(0);
		}
		return props;
	}

	/**
	 * Returns the InsightSettings as the collection management settings.
	 */
	public CollectionManagementSettings getCollectionManagementSettings()
	{
		// InsightSettings is returned as is, so collection management code shares the same cached
		// static instance that getInsightSettings loads.
		return getInsightSettings();
	}

	/**
	 * Saves the InsightSettings as the collection management settings.
	 */
	public void saveCollectionManagementSettings()
	{
		// Persists that shared instance; changes made through getCollectionManagementSettings
		// reach the file only through this call.
		saveInsightSettings();
	}

	/**
	 * @return InsightSettings object with settings as set by the user
	 */
	public static InsightSettings getInsightSettings()
	{
		// Lazy load: the file is read once through InsightPkgSetterInputStream, the reading
		// counterpart of the InsightPkgRemoverOutputStream used by saveInsightSettings. Any
		// exception, such as a corrupt or incompatible file, is logged and the cached value stays
		// null.
		if (INSIGHT_SETTINGS == null)
		{
			try
			{
				FileInputStream fis;
				ObjectInputStream ois;
				File infoFile = new File(INSIGHT_INFO_FILENAME);

				if (infoFile.exists())
				{
					fis = new FileInputStream(infoFile);
					ois = new InsightPkgSetterInputStream(fis);
					INSIGHT_SETTINGS = (InsightSettings)ois.readObject();
					ois.close();
					fis.close();
				}
			}
			catch (Exception e)
			{
				debugOut("Exception in getInsightSettings():\n" + InsightUtilities.getStackTrace(e));
			}
		}
		// The second check covers both a missing file and a failed read, so the method never
		// returns null; defaults are created in memory but not saved here.
		if (INSIGHT_SETTINGS == null)
		{
			INSIGHT_SETTINGS = new InsightSettings();
		}
		return INSIGHT_SETTINGS;
	}

	/**
	 * Saves the instance of InsightSettings set by the user.
	 */
	public static void saveInsightSettings()
	{
		// Nothing is written while the settings were never loaded or created, so calling this
		// before getInsightSettings is a no-op.
		if (INSIGHT_SETTINGS != null)
		{
			try
			{
				FileOutputStream fos;
				ObjectOutputStream oos;
				File infoFile = new File(INSIGHT_INFO_FILENAME);

				if (infoFile.exists())
				{
					// The old file is removed first and then rewritten in full through
					// InsightPkgRemoverOutputStream; an exception while writing is only logged.
					infoFile.delete();
				}

				fos = new FileOutputStream(infoFile);
				oos = InsightPkgRemoverOutputStream.getInstance(fos);
				oos.writeObject(INSIGHT_SETTINGS);
				oos.close();
				fos.close();
			}
			catch (Exception e)
			{
				debugOut("Exception saveInsightSettings():\n" + InsightUtilities.getStackTrace(e));
			}
		}
	}

	public static InsightUser getInsightUser()
	{
		// Uses the running instance's login name and permits a login lookup, so
		// InsightConstants.main must already be set by the constructor.
		String loginName = InsightConstants.main.getInsightUsername();

		return getInsightUser(loginName, true);
	}

	public static InsightUser getInsightUser(String loginName)
	{
		// Lookup from local settings only; it never contacts the login manager and never saves
		// settings.
		return getInsightUser(loginName, false);
	}

	/**
	 * Resolution order: an empty name gives null; otherwise the locally stored user; then, if
	 * allowed, the login manager queried with the name and a null password; finally the settings'
	 * two-argument lookup. Settings are saved after any login attempt.
	 */
	public static InsightUser getInsightUser(String loginName, boolean allowLogin)
	{
		InsightUser iu = null;

		if (InsightUtilities.isNonEmpty(loginName))
		{
			InsightSettings insightSettings = getInsightSettings();

			iu = insightSettings.getInsightUser(loginName);

			if ((iu == null) && allowLogin)
			{
				InsightUserManager iuManager = InsightConstants.main.getInsightLoginManager();
				if (iuManager != null)
				{
					try
					{
						// A SecurityServerConnectionException is swallowed, leaving iu null so the
						// local fallback below is used instead.
						iu = iuManager.getInsightUser(new DefaultCallbackHandler(loginName, null));
					}
					catch(SecurityServerConnectionException ssce) {}
				}
				if (iu == null)
                {
					// Used when the login manager is missing or returned nothing; the second
					// argument asks the settings object itself to supply the user.
					iu = insightSettings.getInsightUser(loginName, true);
                }
				else
                {
					// Storing the server-supplied user means the next lookup for this name is
					// answered from local settings without contacting the server.
					insightSettings.addInsightUser(iu, true);
                }
				saveInsightSettings();
			}
		}
		return iu;
	}

	/**
	 * Called to set the MAC_MEMORY_NOTICE_ENABLED constant based on the value in InsightSettings.
	 */
	public static void retrieveMacMemoryNoticeSetting()
	{
		InsightSettings insightSettings = getInsightSettings();

		// Copies the persisted flag into InsightConstants.MAC_MEMORY_NOTICE_ENABLED; main calls
		// this before the constructor so goToMediaWorkspace sees the stored choice.
		InsightConstants.MAC_MEMORY_NOTICE_ENABLED = insightSettings.isMacMemoryNoticeEnabled();
	}

	/**
	 * Stores whether the MAC memory notice is enabled.
	 * @param macMemoryNotice true if the notice is to be shown
	 */
	public static void setMacMemoryNotice(boolean macMemoryNotice)
	{
		// Updates the settings object, the runtime constant and the file together, so the change
		// survives a restart; goToMediaWorkspace calls it with false after showing the notice
		// once.
		getInsightSettings().setMacMemoryNotice(macMemoryNotice);
		InsightConstants.MAC_MEMORY_NOTICE_ENABLED = macMemoryNotice;
		saveInsightSettings();
	}

    /**
     * True only when exactly one collection is selected and it is a licensed personal collection
     * server; a null selection, no selection or several selections all give false.
     */
    public static boolean canEditPersonalCollections() {
        boolean canEdit = false;
        if (CollectionConfiguration.SELECTED_COLLECTIONS != null &&
                CollectionConfiguration.SELECTED_COLLECTIONS.size() == 1) {
	        TrinityCollectionInfo selectedCollection = (TrinityCollectionInfo)CollectionConfiguration.SELECTED_COLLECTIONS.get(0);
	        if(selectedCollection.isLicensedPersonalCollectionServer()) {
	            canEdit = true;
	        }
        }
        return(canEdit);
    }

	/**
	 * Needs exactly one selected collection that has virtual collections and non-null privileges
	 * granting virtual collection editing; any missing piece gives false.
	 */
	public static boolean canEditVirtualCollections() {
        boolean canEdit = false;
        if (CollectionConfiguration.SELECTED_COLLECTIONS != null &&
                CollectionConfiguration.SELECTED_COLLECTIONS.size() == 1) {
	        TrinityCollectionInfo selectedCollection = (TrinityCollectionInfo)CollectionConfiguration.SELECTED_COLLECTIONS.get(0);
	        if((selectedCollection.hasVirtualCollections()) && (selectedCollection.getMedePrivileges() != null) && (selectedCollection.getMedePrivileges().vcEditPriv())) {
	            canEdit = true;
	        }
        }
        return(canEdit);
    }

    /**
     * Adds per-collection checks on top of canEditPersonalCollections: the given collection must
     * exist, be personal, and have permission code 3 set according to
     * PersonalCollection.hasPermissionSetting.
     */
    public static boolean canEditPersonalCollection(TrinityCollectionInfo tci) {
        return(canEditPersonalCollections() &&
                (tci != null) &&
                tci.isPersonalCollection() &&
				PersonalCollection.hasPermissionSetting(tci.getPcPermissions(), 3));
    }

    /**
     * Same pattern as canEditPersonalCollection but checks permission code 5, so edit and delete
     * rights are tested independently.
     */
    public static boolean canDeletePersonalCollection(TrinityCollectionInfo tci) {
        return(canEditPersonalCollections() &&
                (tci != null) &&
                tci.isPersonalCollection() &&
				PersonalCollection.hasPermissionSetting(tci.getPcPermissions(), 5));
    }

	/**
	 * Prints usage and ends the process with status 0; main calls it only when the first argument
	 * is -h, before any properties are loaded.
	 */
	public static void showHelp()
	{
		System.out.println("\nLuna Insight v6.0 JVA  (" + InsightConstants.RELEASE_NAME + ")\n");
		System.out.println("Insight normally reads its configuration information from a file named");
		System.out.println("insight.dat.  However, you may override the options specified in that file");
		System.out.println("by using the following command line options.");
		System.out.println("\nUsage:\n   java Insight [-d <debug>] [-u <IP>] [-p <port>] [-un <username>] [-pw <pass>] [-c <default-collection>]");
		System.out.println("\nOptions:");
		System.out.println("   -d  <debug-level>        Debug Level");
		System.out.println("   -u  <user-server-IP>     User server (def. 127.0.0.1)");
		System.out.println("   -p  <port>               Port");
		System.out.println("   -un <username>           User Name");
		System.out.println("   -pw <password>           Password");
		System.out.println("   -c  <default-collection> Default Collection");
		System.exit(0);
	}

	/**
	 * Runs through the command line arguments on launch, replacing any default configuration parameters.  This
	 * handles String arguments for the user server address and default collection string.
	 * @param args Array of String command arguments from the constructor
	 */
	public static void processCommandLine(String[] args)
	{
		// Accepts two syntaxes: "-x value" pairs and single "x=value" tokens whose value is
		// URL-decoded as UTF-8. For example -p 2850 c=My%20Coll sets the port to 2850 and the
		// default collection to "My Coll". Unknown tokens are skipped, and a flag with no
		// following value is ignored.
		int i = 0;

		if (args.length >= 1)
		{
			// The try surrounds the whole loop, so an UnsupportedEncodingException would abandon
			// the remaining arguments; UTF-8 is a charset every Java platform must support.
			try
			{
				while (i < args.length)
				{
					// Dash flags match with equalsIgnoreCase, so -D also works, while the
					// key=value forms accept only the all-lowercase or all-uppercase prefix
					// listed.
					if ( args[i].equalsIgnoreCase("-d") )
					{
						if ( (args.length > (i+1)) && (args[i+1] != null) )
						{
							try
							{
								// The ++i inside the call advances past the value before parsing,
								// so a non-numeric value is still consumed and the old debug level
								// is kept.
								CollectionConfiguration.DEBUG_TEXT_OUTPUT = Integer.parseInt( args[++i] );
							}
							catch (NumberFormatException nfe) {}
						}
					}
					else if (args[i].startsWith("d=") || args[i].startsWith("D="))
					{
						if (args[i].length() > 2)
						{
							try
							{
								CollectionConfiguration.DEBUG_TEXT_OUTPUT =
															Integer.parseInt(URLDecoder.decode(args[i].substring(2), "UTF-8"));
							}
							catch (NumberFormatException nfe) {}
						}
					}
					else if( args[i].equalsIgnoreCase("-un") )
					{
						if ( (args.length > (i+1)) && (args[i+1] != null) )
						{
							CollectionConfiguration.DEFAULT_USER_NAME = args[++i];
						}
					}
					else if (args[i].startsWith("un=") || args[i].startsWith("UN="))
					{
						if (args[i].length() > 3)
						{
							CollectionConfiguration.DEFAULT_USER_NAME = URLDecoder.decode(args[i].substring(3), "UTF-8");
						}
					}
					else if ( args[i].equalsIgnoreCase("-u") )
					{
						if ( (args.length > (i+1)) && (args[i+1] != null) )
						{
							// Runs after main has read UserServerAddress entries, so the command
							// line wins; the address is put first because main later takes element
							// 0 of the list.
							USER_SERVER_ADDRESS = args[++i];

							// put the address first in the list of alternatives
							List addresses = new Vector(0);
							// A new list is built with the given address first and the previous
							// entries after it; an address already in the list simply appears
							// twice.
							addresses.add(USER_SERVER_ADDRESS);
							addresses.addAll(USER_SERVER_ADDRESS_LIST);
							USER_SERVER_ADDRESS_LIST = addresses;
						}
					}
					else if (args[i].startsWith("u=") || args[i].startsWith("U="))
					{
						if (args[i].length() > 2)
						{
							USER_SERVER_ADDRESS = URLDecoder.decode(args[i].substring(2), "UTF-8");

							// put the address first in the list of alternatives
							List addresses = new Vector(0);
							addresses.add(USER_SERVER_ADDRESS);
							addresses.addAll(USER_SERVER_ADDRESS_LIST);
							USER_SERVER_ADDRESS_LIST = addresses;
						}
					}
					else if ( args[i].equalsIgnoreCase("-pw") )
					{
						if ( (args.length > (i+1)) && (args[i+1] != null) )
						{
							CollectionConfiguration.DEFAULT_USER_PASSWORD = args[++i];
						}
					}
					else if (args[i].startsWith("pw=") || args[i].startsWith("PW="))
					{
						if (args[i].length() > 3)
						{
							CollectionConfiguration.DEFAULT_USER_PASSWORD = URLDecoder.decode(args[i].substring(3), "UTF-8");
						}
					}
					else if ( args[i].equalsIgnoreCase("-p") )
					{
						if ( (args.length > (i+1)) && (args[i+1] != null) )
						{
							try
							{
								USER_SERVER_PORT_NUMBER = Integer.parseInt( args[++i] );
							}
							catch (NumberFormatException nfe) {}
						}
					}
					else if (args[i].startsWith("p=") || args[i].startsWith("P="))
					{
						if (args[i].length() > 2)
						{
							try
							{
								USER_SERVER_PORT_NUMBER =
															Integer.parseInt(URLDecoder.decode(args[i].substring(2), "UTF-8"));
							}
							catch (NumberFormatException nfe) {}
						}
					}
					else if ( args[i].equalsIgnoreCase("-c") )
					{
						if ( (args.length > (i+1)) && (args[i+1] != null) )
						{
							CollectionConfiguration.DEFAULT_COLLECTION_TO_OPEN = args[++i];
						}
					}
					else if (args[i].startsWith("c=") || args[i].startsWith("C="))
					{
						if (args[i].length() > 2)
						{
							CollectionConfiguration.DEFAULT_COLLECTION_TO_OPEN =
															URLDecoder.decode(args[i].substring(2), "UTF-8");
						}
					}
					else if (args[i].equalsIgnoreCase("-endsessions"))
					{
						// Takes no value; startUserGroupSessions sees the flag, asks the servers
						// to end the previous session once, and clears it.
						END_PREVIOUS_SESSION = true;
					}
					i++;
				}
			}
			catch (UnsupportedEncodingException uee) {}
		}
	}

	public static void displayMachineInformation()
	{
		// Logs operating system details; when LocaleSetter.IS_INTERNATIONAL is set, it also builds
		// the current locale from the user.language property and a region taken from user.region,
		// or user.country with a default of "US".
		debugOut("Operating on: " + System.getProperty("os.name") + " " + System.getProperty("os.version")
					+ " (" +  System.getProperty("os.arch") + ")");

		if( LocaleSetter.IS_INTERNATIONAL )
		{
			String language = "";
			String region = "";

			language += System.getProperty("user.language");
			if (System.getProperty("user.region") != null)
			{
				region = System.getProperty("user.region");
			}
			else
			{
				region = System.getProperty("user.country", "US");
			}

			debugOut("User Language:  " + System.getProperty("user.language"));
			debugOut("Current Locale Setting:  " + LocaleSetter.setCurrentLocale(language, region));
		}
	}

	/**
	 * Maps the java.version prefix to an integer code in InsightConstants.JVM_VERSION; for example
	 * "1.4.2_05" gives 140, while any unlisted version such as "1.5.0" falls to 116. A null or
	 * empty property leaves the existing value unchanged.
	 */
	public static void detectJavaVersion()
	{
		String jvmVersion;
		String jvmVendor;

		jvmVersion = System.getProperty("java.version");
		jvmVendor = System.getProperty("java.vendor");

		debugOut("Java version: " + jvmVersion + ", " + jvmVendor);

		if( jvmVersion != null && jvmVersion.length() > 0 )
		{
			if( jvmVersion.startsWith("1.1.6") )
			{
				InsightConstants.JVM_VERSION = 116;
			}
			else if( jvmVersion.startsWith("1.1.8") )
			{
				InsightConstants.JVM_VERSION = 118;
			}
			else if( jvmVersion.startsWith("1.2") )
			{
				InsightConstants.JVM_VERSION = 120;
			}
			else if( jvmVersion.startsWith("1.3") )
			{
				InsightConstants.JVM_VERSION = 130;
			}
			else if( jvmVersion.startsWith("1.4") )
			{
				InsightConstants.JVM_VERSION = 140;
			}
			else
			{
				// if it doesn't match the above patterns, default to 1.1.6
				InsightConstants.JVM_VERSION = 116;
			}
		}

		debugOut("Setting JVM_VERSION to: " + InsightConstants.JVM_VERSION, Debug.HIGH);
	}

	/** Starts the process of loading ui images associated with the ui navigator */
	private static void startUIMapLoader()
	{
		// Runs UIManager.getResourceManager on a background thread so the UI navigator resources
		// are prepared while main loads properties; the constructor calls the same method later
		// when registering the wizard dictionary.
		Thread t = new Thread("UIMapLoader")
		{
			public void run()
			{
				UIManager.getResourceManager();
			}
		};

		t.setPriority(Thread.NORM_PRIORITY);
		t.start();
	}

	/**
	 * Sets up the environment and creates an Insight instance.
	 * @param args Optional user server address.
	 */
	public static void main(String[] args)
	{
		// show the grow box on frames
		System.setProperty( "apple.awt.showGrowBox", "true" );

		// drop ui navigator on to loader thread
		startUIMapLoader();

		// -h is recognized only as the first argument; showHelp exits, so nothing below runs in
		// that case.
		if ((args.length >= 1) && args[0].equalsIgnoreCase("-h"))
		{
			showHelp();
		}

		System.out.println("\nInsight (" + InsightConstants.RELEASE_NAME + ") starting.  Use -h for help.");
		// loadProperties exits on failure, so properties is non-null for every line below and for
		// initWaitLimit.
		properties = loadProperties();
		MetadataToolFactory.setProperties(properties);
		try
		{
			// A missing DebugLevel makes parseInt throw NumberFormatException, which keeps the
			// current debug level.
			CollectionConfiguration.DEBUG_TEXT_OUTPUT = Integer.parseInt( properties.getProperty("DebugLevel") );
		}
		catch(NumberFormatException nfe) {}

		// now that debug text output is set, set the level of debug output
		Debug.setDebugLevel( CollectionConfiguration.DEBUG_TEXT_OUTPUT );

		CollectionConfiguration.DEFAULT_COLLECTION_TO_OPEN = properties.getProperty("DefaultCollectionToOpen");
		CollectionConfiguration.DEFAULT_USER_NAME = properties.getProperty("DefaultUserName");
		// The stored default password is decrypted here before use; processCommandLine later
		// replaces it with a plain -pw value if one is given.
		CollectionConfiguration.DEFAULT_USER_PASSWORD =
						CryptoHelper.CORE_CRYPTO_HELPER.decrypt(properties.getProperty("DefaultUserPassword"));
		InsightUserClient.IS_3_1_USER_SERVER = properties.getBooleanProperty("IsUserServer_v3_1", false);

		//set the location of the collection data directory
		if (properties.getProperty("CollectionDataDirectory", "").trim().length() > 1)
		{
			// Only values longer than one character after trimming are applied, so an empty or
			// one-character setting keeps the built-in path.
			InsightConstants.COLLECTION_DATA_PATH = properties.getProperty("CollectionDataDirectory", "").trim();
		}

		// Each boolean property falls back to the current constant, so an absent key leaves the
		// compiled default in place.
		InsightConstants.USE_EXTERNAL_MULTIMEDIA_VIEWER =
							properties.getBooleanProperty("UseExternalMultiMediaViewer", InsightConstants.USE_EXTERNAL_MULTIMEDIA_VIEWER);

		InsightConstants.RESAMPLE_DURING_RESIZE =
							properties.getBooleanProperty("ResampleDuringResizeMode", InsightConstants.RESAMPLE_DURING_RESIZE);

		// The derived Group, collection image, link and theme paths and the settings file path are
		// recomputed only when setUserHomeDir succeeds; on failure every path keeps pointing at
		// the old home directory.
		if (properties.getProperty("HomeDir", "").trim().length() > 1)
		{
			if (!InsightUtilities.setUserHomeDir(properties.getProperty("HomeDir", "").trim()))
			{
				debugOut("*** Failed to set User Home Directory to " + properties.getProperty("HomeDir", "").trim(), Debug.HIGH);
			} else {
				InsightConstants.GROUP_FILE_PATH = InsightUtilities.getUserHomeDirFilepath("Group-Files");
				InsightConstants.COLLECTION_IMAGES_PATH = InsightUtilities.getUserHomeDirFilepath("collection-images");
				InsightConstants.LINK_FILE_PATH = InsightUtilities.getUserHomeDirFilepath("Link-Files");
				InsightConstants.THEME_FILE_PATH = InsightUtilities.getUserHomeDirFilepath("Theme-Files");
				INSIGHT_INFO_FILENAME = InsightUtilities.getUserHomeDirFilepath("Insight.inf");

			}

		}

		if (properties.getProperty("TmpDir", "").trim().length() > 1)
		{
			if (!InsightUtilities.setTmpDir(properties.getProperty("TmpDir", "").trim()))
			{
				debugOut("*** Failed to set Temp Directory to " + properties.getProperty("TmpDir", "").trim(), Debug.HIGH);
			}

		}


		// Proxy settings are copied into the standard java.net system properties only when host
		// and port are both present, so later URL and socket connections pick them up.
		if (properties.getProperty("socksProxyPort", "").trim().length() > 1 &&
			properties.getProperty("socksProxyHost", "").trim().length() > 1)
		{
			System.setProperty("socksProxyPort", properties.getProperty("socksProxyPort").trim());
			System.setProperty("socksProxyHost", properties.getProperty("socksProxyHost").trim());
			System.out.println("Setting socksProxyPort '" + properties.getProperty("socksProxyPort") + "' and socksProxyHost '" +
								properties.getProperty("socksProxyHost") + "'");
		}

		// Same rule as the SOCKS block: the HTTP proxy applies only when both host and port have
		// values longer than one character.
		if (properties.getProperty("http.proxyHost", "").trim().length() > 1 &&
			properties.getProperty("http.proxyPort", "").trim().length() > 1)
		{
			System.setProperty("http.proxyHost", properties.getProperty("http.proxyHost").trim());
			System.setProperty("http.proxyPort", properties.getProperty("http.proxyPort").trim());
			System.out.println("Setting http.proxyPort '" + properties.getProperty("http.proxyPort") + "' and http.proxyHost '" +
								properties.getProperty("http.proxyHost") + "'");
		}

		if (properties.getProperty("http.nonProxyHosts", "").trim().length() > 1)
		{
			System.setProperty("http.nonProxyHosts", properties.getProperty("http.nonProxyHosts").trim());
			System.out.println("Setting http.nonProxyHosts '" + properties.getProperty("http.nonProxyHosts") + "'");
		}



		// Worked example: " mp3, wav" splits to [" mp3", " wav"] and is trimmed to ["mp3", "wav"]
		// before replacing MISC_FILE_EXTS.
		if (properties.getProperty("MiscFileExtensionList", "").trim().length() > 1)
		{
			String[] fileExts = properties.getProperty("MiscFileExtensionList", "").split(",");

			for (int l=0; l<fileExts.length; l++)
			{
				fileExts[l] = fileExts[l].trim();
			}
			InsightConstants.MISC_FILE_EXTS = fileExts;
		}

		// set up the invalid xml replacement text
		String replacement = properties.getProperty("InvalidXMLReplacement");
		// Applied only when the key exists; an empty value is still passed on because only null is
		// checked here.
		if (replacement != null)
		{
			InsightUtilities.setInvalidXMLReplacement(replacement);
		}

		retrieveMacMemoryNoticeSetting();

		try
		{
			// Read before processCommandLine, so a -p or p= argument overrides this value; a
			// missing key keeps the built-in port through the caught NumberFormatException.
			USER_SERVER_PORT_NUMBER = Integer.parseInt( properties.getProperty("UserServerPort") );
		}
		catch(NumberFormatException nfe) {}

		// the wireless compatibility mode turns off the package remover output streams
		InsightSmartClient.setUsingPackageRemoverOutputStream(!properties.getBooleanProperty("WirelessCompatibilityMode", false));
		// Both client classes get the same setting, so collection and user server traffic use
		// matching stream handling.
		InsightUserClient.setUsingPackageRemoverOutputStream(!properties.getBooleanProperty("WirelessCompatibilityMode", false));

		// Needs properties, which is why it runs only after loadProperties.
		initWaitLimit();

		// Filled before processCommandLine, which may then prepend a command-line address to this
		// list.
		USER_SERVER_ADDRESS_LIST = InsightUtilities.getEnumeratedPropertyValues(properties, "UserServerAddress");

		processCommandLine(args);

		// With no configured or command-line address, the local loopback address becomes the only
		// candidate.
		if (InsightUtilities.isEmpty(USER_SERVER_ADDRESS_LIST))
		{
			USER_SERVER_ADDRESS_LIST.add("127.0.0.1");
		}
		if (InsightUtilities.isEmpty(USER_SERVER_ADDRESS_LIST))
		{
			System.out.println("Insight: Cannot run without user server specified in Insight.dat.");
			System.exit(-1);
		}
		else
		{
			// The first list entry becomes the active address, which is the one a -u argument
			// placed first.
			USER_SERVER_ADDRESS = (String)USER_SERVER_ADDRESS_LIST.get(0);
		}

		if (CollectionConfiguration.DEFAULT_COLLECTION_TO_OPEN != null &&
				CollectionConfiguration.DEFAULT_COLLECTION_TO_OPEN.length() > 0)
		{
			debugOut("Starting with collection: " + CollectionConfiguration.DEFAULT_COLLECTION_TO_OPEN, Debug.HIGH);
		}

		debugOut("User database server: " + USER_SERVER_ADDRESS);
		debugOut("Using communication protocol: version " + InsightVersion.version() + ".");

		displayMachineInformation();

		detectJavaVersion();

		// All further startup, including login and collection selection, happens inside the
		// constructor on this thread.
		new Insight(args);
	}

	protected static void initWaitLimit()
	{
		// Value is in seconds and converted to milliseconds; for example "2.5" becomes 2500 ms. A
		// missing key leaves the client's wait limit unchanged, and an unparsable value only logs
		// a message.
		String waitLimit = properties.getProperty("WaitLimit");
		if (waitLimit != null)
		{
			try
			{
				double seconds = Double.parseDouble(waitLimit);
				InsightSmartClient.setWaitLimit((long)(seconds * 1000));
				debugOut("WaitLimit is set to " + waitLimit + " seconds.");
			}
			catch(Exception ex)
			{
				debugOut("Specified an invalid WaitLimit value (" + waitLimit + ") in Insight.dat. Uses default 30 seconds instead.");
			}
		}
	}

	/**
	 * Constructs an instance of Insight by initializing components and launching and controlling the user interface.
	 * @param args Optional command arguments with the user server address.
	 */
	public Insight(String[] args)
	{
		// Registered first because static helpers such as getInsightUser and goToMediaWorkspace
		// reach the instance through InsightConstants.main during the rest of construction.
		InsightConstants.main = this;

		if (InsightConstants.JVM_VERSION >= 140)
		{
			// on 1.4 or better, register the Insight key event dispatcher
			InsightKeyEventDispatcherManager.addKeyEventDispatcher(this);
		}

		// prepare and enable the look and feel
		enableLunaLookAndFeel();

		// get the splash screen up happening quickly
		startSplashScreen();

		// showWaitCursor checks each window for null, so only the splash created just above gets
		// the cursor at this point.
		showWaitCursor(true);

		// check the resource bundles for initialized languages and set up the available languages
		InsightUserClient userClient = new InsightUserClient(USER_SERVER_ADDRESS);

		// Languages are fetched from the user server only in resource bundle mode, through the
		// short-lived client closed a few lines below.
		if (InsightConstants.USE_RESOURCE_BUNDLE)
		{
			debugOut("Obtaining user server languages.");
			splash.updateTitle("Retrieving resource bundles");

			LocaleSetter.obtainUserServerLanguages(userClient);
		}


		splash.completeInit();

		// Built after main has possibly moved LINK_FILE_PATH through HomeDir, so local links use
		// the final directory.
		linkFileManager = new LinkFileManager(InsightConstants.LINK_FILE_PATH);
		localLinkUploadManager = new LocalLinkUploadManager(linkFileManager);

		// calibrate presets for the specific type of OS used
		calibrateForMachineType();

		// create the proper path for the group image file storage location
		setupGroupFileDirectory();

		// set up the media cache directory
		setupImageCache();

		// This client served only the language query; later steps open their own user server
		// connections.
		userClient.close();

		showWaitCursor(false);

		checkQuickTime();


		// apply the SPS override settings from Insight.dat
		configureSPSOverride(InsightUtilities.getUserDirFilepath("Insight.dat"), true);

		// Blocks until a login yields at least one collection and the user server answers, so
		// USER_COLLECTIONS and INSIGHT_USER are set for everything below.
		authenticateUser();

		InsightLaunchParams launchParams = InsightLaunchParams.getLaunchParams(args);

		// The launch key preselects a collection only on the first pass of the loop below.
		CollectionKey collectionKey = (launchParams != null ? launchParams.getCollectionKey() : null);
		boolean ignoreCollectionKeyForLaunch = false;

		boolean gettingCollectionChoice = true;
		// Each pass asks for a collection choice and runs the full setup; the catch blocks show a
		// message and let the loop ask again, so it ends only after setup succeeds or the wizard
		// launches.
		while (gettingCollectionChoice)
		{

			showWaitCursor(false);

			InsightSmartClient customServer = queryCollectionChoiceFromSplash(((ignoreCollectionKeyForLaunch) ? null : collectionKey));

			// After the first pass the key is ignored, so a failing launch key cannot lock the
			// user into the same broken selection.
			ignoreCollectionKeyForLaunch = true;

			showWaitCursor(true);

			if (InsightConstants.USE_RESOURCE_BUNDLE)
			{
				splash.updateTitle(new KeyString("T_SAVING_COLLECTION_INDICES"));
			}
			else
			{
				splash.updateTitle("Saving collection indices");
			}

			try
			{
				if (InsightConstants.USE_RESOURCE_BUNDLE)
				{
					splash.updateTitle(new KeyString("T_VERIFYING_CLIENT_VERSION"));
				}
				else
				{
					splash.updateTitle("Verifying client version");
				}

				long t1 = System.currentTimeMillis();
				// Throws VersionIncompatibleException, either listing incompatible servers or with
				// an empty message when the connections were not good.
				verifyVersion(customServer);
				debugOut("Time spent in verifyVersion(): " + (System.currentTimeMillis() - t1), 3);

				if (InsightConstants.USE_RESOURCE_BUNDLE)
				{
					splash.updateTitle(new KeyString("T_STARTING_USER_GROUP_SESSIONS"));
				}
				else
				{
					splash.updateTitle("Starting user group sessions.");
				}

				t1 = System.currentTimeMillis();
				// Sessions are opened before the configuration download; a
				// GroupSessionUnavailableException skips every later step of this pass.
				startUserGroupSessions();
				debugOut("Time spent in startUserGroupSessions(): " + (System.currentTimeMillis() - t1), 3);
				try
				{
					// The personal collections wizard dictionary is parsed and registered on every
					// pass; a failure is only logged, so startup continues without it.
					InsightWizardResourceManager insightWizardResourceManager = UIManager.getResourceManager();
					ParserTreeElement pte = insightWizardResourceManager.getParserTree("com/talrabex/insight/client/pcm/panels/pcmwizard");
					ParserTreeElement pcmWizardTree = pte.getRootNode();
					insightWizardResourceManager.addDictionary(pcmWizardTree);
					pcmWizardTree.resolveDependencies(insightWizardResourceManager);

					// Each request to the factory gets a new user server client built from the
					// address current at that moment.
					ResourceBundleManager.setResourceLoaderFactory(new ResourceLoaderFactory()
					{
						public ResourceLoader getResourceLoader()
						{
							return new InsightUserClient(InsightConstants.main.getUserServerAddress());
						}
					});
				}
				catch (InsightWizardException iwe)
				{
					CoreUtilities.logException("Insight main", iwe);
				}
				// A command node from the splash replaces the normal download sequence for this
				// pass.
				if (launchCommand != null)
                {
					// command 0 launches the personal collections wizard
					if (launchCommand.getCommand() == CollectionManagementCommandNode.COMMAND_NEW_PERSONAL_COLLECTION)
					{
						try
						{
							TrinityCollectionInfo tci = launchCommand.getTrinityCollectionInfo();

							if (InsightConstants.USE_RESOURCE_BUNDLE)
							{
								splash.updateTitle(new KeyString("T_LAUNCH_PERSONAL_INSIGHT"));
							}
							else
							{
								splash.updateTitle("Launching personal insight.");
							}

							PersonalCollectionsWizard.getPersonalCollectionsWizard(tci, false);
							customServer.closeConnections();
							// The loop ends only when the wizard opened; an InsightWizardException
							// is logged and the next pass shows the selection dialog again.
							gettingCollectionChoice = false;
						}
						catch (InsightWizardException iwe)
						{
							debugOut("Exception launching personal collection wizard:\n" + InsightUtilities.getStackTrace(iwe));
						}
					}
                }
				else
                {

					if (InsightConstants.USE_RESOURCE_BUNDLE)
					{
						splash.updateTitle(new KeyString("T_DOWNLOADING_DATA_FIELDS"));
					}
					else
					{
						splash.updateTitle("Downloading data field list");
					}

					t1 = System.currentTimeMillis();
					debugOut("Now beginning to downloadCollectionInfo");
					// Runs one download thread per selected collection and returns the common
					// field standard that downloadServerInformation needs.
					String commonStandard = downloadCollectionInfo(customServer);
					debugOut("Time spent in downloadCollectionInfo(): " + (System.currentTimeMillis() - t1), 3);

					// close the connections used for the collection info
					t1 = System.currentTimeMillis();
					// The download replaced the selected entries with refreshed objects, so a new
					// client is built from SELECTED_COLLECTIONS instead of reusing this one.
					customServer.closeConnections();
					customServer = null;


					// open new connections to the selected collections for the server information
					customServer = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS);
					downloadServerInformation(customServer, commonStandard);
					debugOut("Time spent in downloadServerInformation(): " + (System.currentTimeMillis() - t1), 3);


					if (InsightConstants.USE_RESOURCE_BUNDLE)
					{
						splash.updateTitle(new KeyString("T_DOWNLOADING_COLLECTION_INFO"));
					}
					else
					{
						splash.updateTitle("Downloading collection information");
					}

					debugOut("Setting collection configuration.", Debug.HIGH);

					if (InsightConstants.USE_RESOURCE_BUNDLE)
					{
						splash.updateTitle(new KeyString("T_SETTING_COLLECTION_CONFIGURATION"));
					}
					else
					{
						splash.updateTitle("Setting collection configuration");
					}

					t1 = System.currentTimeMillis();
					// Runs last because it needs the configuration and field data downloaded
					// above.
					setCollectionConfiguration(CollectionConfiguration.SELECTED_COLLECTIONS);
					debugOut("Time spent in setCollectionConfiguration(): " + (System.currentTimeMillis() - t1), 3);

					customServer.closeConnections();
					customServer = null;

					gettingCollectionChoice = false;
				}
			}
			catch (GroupSessionUnavailableException gsue)
			{
				// Closes this pass's client before reporting, then the loop shows the selection
				// dialog again.
				customServer.closeConnections();
				customServer = null;

				if (InsightConstants.USE_RESOURCE_BUNDLE)
				{
					ResourceBundleString[] messageRBS = createGroupSessionUnavailableRbsMessage(gsue.getFailedSessions());

					splash.updateTitle(new KeyString("T_USER_GROUP_SESSIONS_UNAVAILABLE"));

					showNoSessionsAvailableRbsMessage(splash.splashWindow, messageRBS);
				}
				else
				{
					String message = createGroupSessionUnavailableMessage(gsue.getFailedSessions());

					splash.updateTitle("User group sessions unavailable.");

					showNoSessionsAvailableMessage(splash.splashWindow, message);
				}
			}
			catch (VersionIncompatibleException vie)
			{
				// The message may be empty when the failure came from bad connections rather than
				// an old server version.
				customServer.closeConnections();
				customServer = null;

				if (InsightConstants.USE_RESOURCE_BUNDLE)
				{
					ResourceBundleString[] messageRBS = {new ValueString(vie.getMessage())};

					ResourceBundleString[] titleRBS;

					ResourceBundleString unableToReachMessageTitle =
						new ValueString(InsightResourceBundleManager.getInstance().getResourceString("T_COLLECTION_SERVER_INCOMPATIBLE_TITLE_BAR",
																										null,
																										null,
																										"Collection Server Incompatible"));
					titleRBS = new ResourceBundleString[]{unableToReachMessageTitle};

					LocaleAwareJDialog.showConfirmDialog(splash.splashWindow, messageRBS, titleRBS, LocaleAwareJDialog.OK_OPTION, JOptionPane.WARNING_MESSAGE);
				}
				else
				{
					JOptionPane.showMessageDialog(splash.splashWindow,
												  vie.getMessage(),
												  InsightResourceBundleManager.getInstance().getResourceString("T_COLLECTION_SERVER_INCOMPATIBLE_TITLE_BAR",
																												null,
																												null,
																												"Collection Server Incompatible"),
												  JOptionPane.WARNING_MESSAGE);
				}
			}
			catch (InvalidTransmissionException ite)
			{
				if (InsightConstants.USE_RESOURCE_BUNDLE)
				{
					splash.updateTitle(new KeyString("T_ENDING_USER_GROUP_SESSIONS"));
				}
				else
				{
					splash.updateTitle("Ending user group sessions.");
				}

				// Sessions were opened before the failing download, so they are all ended before
				// the user picks again.
				endAllUserGroupSessions();
				customServer.closeConnections();
				customServer = null;

				// The flag suppresses the dialog for one failure and then resets.
				if (languageTest == 1)
				{
					languageTest = 0;
				}
				else
				{
					if (InsightConstants.USE_RESOURCE_BUNDLE)
					{
						ResourceBundleString[] messageRBS;

						// A non-empty exception message, such as the missing common standard text
						// from downloadServerInformation, is shown in place of the generic prompt.
						if (InsightUtilities.isNonEmpty(ite.getMessage()))
						{
							messageRBS = new ResourceBundleString[]{new ValueString(ite.getMessage())};
						}
						else
						{
							messageRBS = new ResourceBundleString[]{new KeyString("T_COLLECTION_SERVER_SELECTION_INVALID"), new ValueString("\n"), new KeyString("T_PLEASE_SELECT_ANOTHER")};
						}

						ResourceBundleString[] titleRBS;

						ResourceBundleString collectionServerInvalidMessageTitle =
							new KeyString("T_COLLECTION_SERVER_INVALID_TITLE_BAR");
						titleRBS = new ResourceBundleString[]{collectionServerInvalidMessageTitle};

						LocaleAwareJDialog.showConfirmDialog(splash.splashWindow, messageRBS, titleRBS, LocaleAwareJDialog.OK_OPTION, JOptionPane.WARNING_MESSAGE);
					}
					else
					{
						JOptionPane.showMessageDialog(splash.splashWindow,
													  InsightUtilities.isNonEmpty(ite.getMessage()) ?
														ite.getMessage() :
														"Collection server selection is invalid.  Please select another.",
													  "Collection Server Invalid",
													  JOptionPane.WARNING_MESSAGE);
					}
				}
			}
		}

		// Ends sessions opened on earlier failed passes that are not part of the final selection.
		endUserGroupSessionsExclude(CollectionConfiguration.SELECTED_COLLECTIONS);

		// Without a launch command, a launch key that matches a selected collection opens media
		// directly; otherwise the group workspace opens. After a wizard launch no workspace opens
		// here.
		if (launchCommand == null)
		{
			if((launchParams != null) && (launchParams.getCollectionKey() != null) &&
										 (TrinityCollectionInfo.getTci(CollectionConfiguration.SELECTED_COLLECTIONS,
																			launchParams.getCollectionKey()) != null))
			{
				launchMedia(launchParams);
			}
			else
			{
				goToGroupWorkspace();
			}
		}
		else
		{
			launchCommand = null;
		}
		// Runs last because goToGroupWorkspace and launchMedia still show progress titles on the
		// splash.
		endSplashScreen();
	}

	/**
	 * Finds the QuickTime for Java archive, adds it to the system class loader, then opens and
	 * closes a QTSession only to read the installed QuickTime version into InsightConstants.
	 */
	public void checkQuickTime()
    {
		String quicktimeJarLocation = null;

		if (InsightConstants.EXECUTING_ON_WINDOWS)
        {
			//look in the Windows registry for the Quicktime setting
			try
            {
				//get Quick time Path from registry
				WinQTRegistryChecker wqtrc = new WinQTRegistryChecker();
				// The registry checker supplies the archive path, an installed flag and the
				// install directory; any Throwable is logged and leaves the path null.
				quicktimeJarLocation = wqtrc.getPath();
                InsightConstants.QUICKTIME_EXTERNAL_INSTALLED = wqtrc.isQTInstalled();

				debugOut("QuickTime Installed? " + InsightConstants.QUICKTIME_EXTERNAL_INSTALLED, 3);
				//save the location of the quicktime install directory
				InsightConstants.QUICKTIME_INSTALLDIR = wqtrc.getQTInstallDir();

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
			// On macOS the fixed path is used and the external install flag is set without
			// checking the file; the exists test below decides whether loading proceeds.
			quicktimeJarLocation = "/System/Library/Java/Extensions/QTJava.zip";
			InsightConstants.QUICKTIME_EXTERNAL_INSTALLED = true;
        }

        try
        {
			if (quicktimeJarLocation != null)
			{
				File quicktimeJarFile = new File(quicktimeJarLocation);

	        	if (quicktimeJarFile.exists())
	        	{
	        		debugOut("Quicktime For Java is installed", 3);

	            	URL quicktimeFileURL = quicktimeJarFile.toURL();

	            	URLClassLoader sysloader = (URLClassLoader) ClassLoader.getSystemClassLoader();
	            	Class sysclass = null;

					// The Class objects are cached in static fields, so the lookups run once per
					// JVM even if this method is called again.
					if (urlClassLoaderClass == null)
					{
						urlClassLoaderClass = classForName("java.net.URLClassLoader");
					}

					sysclass = urlClassLoaderClass;

	            	if (urlClass == null)
					{
						urlClass = classForName("java.net.URL");
					}

					// add the QuickTime for Java archive to the system class path
					Method method = sysclass.getDeclaredMethod("addURL", urlClass);

	            	// addURL is protected in URLClassLoader, so access must be opened before
	            	// invoking it on the system loader.
	            	method.setAccessible(true);
	            	method.invoke(sysloader, new Object[]{ quicktimeFileURL });

	                InsightConstants.QUICKTIME_FORJAVA_INSTALLED = true;

					SecurityManager securityManager =  System.getSecurityManager();
					if (securityManager != null)
					{
					 	System.setSecurityManager(null);
					}

					// Worked example: major version 7 and minor version 1 build "7.1", stored as
					// the Double 7.1.
					QTSession.open();
                    String quickTimeVersion = QTSession.getQTMajorVersion() + "." + QTSession.getQTMinorVersion();
                    QTSession.close();

                    InsightConstants.QUICKTIME_VERSION = Double.valueOf(quickTimeVersion);

                    debugOut("QuickTime Version: " + InsightConstants.QUICKTIME_VERSION, 3);

					debugOut("Quicktime For Java libraries have been loaded", 3);
				}
				else
				{
					debugOut("QuickTime for Java is Not Installed", 3);
				}
			}
			else
			{
				debugOut("QuickTime For Java is not installed or cannot be located", 3);
			}

		}
		catch(Throwable e)
		{
        	// Any Throwable, including a missing native library, is printed and swallowed, so
        	// startup continues with whatever flags were already set.
        	e.printStackTrace();
        }

	}


	/**
	 * Turns the checked ClassNotFoundException into NoClassDefFoundError, an Error, which the
	 * Throwable catch in checkQuickTime still handles.
	 */
	static Class classForName(String name)
    {
        try
        {
            return Class.forName(name);
        }
        catch (ClassNotFoundException e)
        {
        	throw new NoClassDefFoundError(e.getMessage());
        }
    }

	/**
	 * @return String user server address (either DNS name or IP address)
	 */
	public String getUserServerAddress()
	{
		// Returns the static address, which showLogin may have replaced with the one entered on
		// the splash.
		return USER_SERVER_ADDRESS;
	}

	/**
	 * Holds the login name reported by the server after a good login, or the entered name before
	 * that.
	 */
	public String getInsightUsername()
	{
		return insightUsername;
	}

	public String getInsightPassword()
	{
		return getInsightUsername();
	}

	/**
	 * Creates a FieldCriterion for the given fieldMapping.
	 * @param fieldMapping FieldMapping in which the FieldCriterion is based.
	 * @return FieldCriterion FieldCriterion for the given fieldMapping.
	 */
	public FieldCriterion getFieldCriterion(FieldMapping fieldMapping)
	{
		return getFieldCriterion(null, fieldMapping);
	}

	/**
	 * Creates FieldCriterion based on the passed FieldCriterion and instance attributes.
	 * @param fieldMapping FieldMapping in which the FieldCriterion is based.
	 * @param fc FieldCriterion in which attributes are copied, except for the fieldMapping.
	 * @return FieldCriterion of the given fieldMapping and the other attributes from the passed FieldCriterion
	 */
	public FieldCriterion getFieldCriterion(FieldCriterion fc, FieldMapping fieldMapping)
	{
		return getFieldCriterion(fc, fieldMapping, false);
	}

	/**
	 * Precedence: isExactMatch always yields a KeywordsFieldCriterion, even for link mappings;
	 * otherwise a LinkFieldMapping yields a LinkFieldCriterion bound to the current user group
	 * shells, and anything else a plain FieldCriterion.
	 */
	public FieldCriterion getFieldCriterion(FieldCriterion fc, FieldMapping fieldMapping, boolean isExactMatch)
	{
		FieldCriterion newFc = null;

		if (isExactMatch)
		{
			newFc = new KeywordsFieldCriterion();
		}
		else if (fieldMapping instanceof LinkFieldMapping)
		{
			newFc = new LinkFieldCriterion(userGroupShellsVector);
		}
		else
		{
			newFc = new FieldCriterion();
		}

		if (fc != null)
		{
			newFc.copyAttributes(fc);
		}
		// Set after copyAttributes so the mapping from fc never survives into the new criterion.
		newFc.fieldMapping = fieldMapping;
		return newFc;
	}

	public LinkFileManager getLinkFileManager()
	{
		return linkFileManager;
	}

	public LinkUploadManager getLocalLinkUploadManager()
	{
		return localLinkUploadManager;
	}

	public void uploadLocalLinks()
	{
		// Hands all selected collections to the upload manager, which holds the locally saved
		// links queued by saveLink.
		this.getLocalLinkUploadManager().uploadLinks(CollectionConfiguration.SELECTED_COLLECTIONS);
	}

	/**
	 * Merges server and local links for one folder: server links come first and local ones, marked
	 * by getLocalLinks, after them. A null server answer becomes an empty list, so the result is
	 * never null.
	 */
	public Vector getLinks(CollectionKey collectionKey, long folderID)
	{
		Vector links = new Vector(0);
		// A client is opened for this single query and closed right after.
		InsightSmartClient customServer = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS);

		links = customServer.getLinks(collectionKey, folderID, userGroupShellsVector);
		customServer.closeConnections();
		customServer = null;

		if (links == null)
		{
			links = new Vector(0);
		}

		List localLinks = getLocalLinks(collectionKey, folderID);

		if (InsightUtilities.isNonEmpty(localLinks))
		{
			links.addAll(localLinks);
		}

		return links;
	}

	/**
	 * May return null when the file manager has nothing; the loop guards against that.
	 */
	public List getLocalLinks(CollectionKey collectionKey, long folderID)
	{
		List localLinks = linkFileManager.getLinks(collectionKey, folderID);

		for (int l=0; ((localLinks != null) && (l < localLinks.size())); l++)
		{
			// save location 2 marks a locally stored link
			((LinkData)localLinks.get(l)).setSaveLocation(2);
		}
		return localLinks;
	}

	/**
	 * Save location 2 writes to the local link file and queues the link for upload only when that
	 * write succeeded; any other location clears the group signature and saves through a client
	 * opened for this link.
	 */
	public boolean saveLink(LinkData link)
	{
		boolean madeIt = false;

		if (link.getSaveLocation() == 2)
		{
			// Assignment inside the condition: madeIt holds the local save result and also decides
			// whether the upload queue gets the link.
			if (madeIt = linkFileManager.saveLink(link))
			{
				getLocalLinkUploadManager().addLink(link);
			}
		}
		else
		{
			link.setGroupSignature(null);

			InsightSmartClient customServer = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS, link);

			madeIt = customServer.saveLink(link);
			customServer.closeConnections();
			customServer = null;
		}
		return madeIt;
	}

	/**
	 * Mirrors saveLink: location 2 deletes by image ID and region from the local file and removes
	 * it from the upload queue only on success; otherwise the server removes it.
	 */
	public boolean deleteLink(LinkData linkToDelete)
	{
		debugOut("in deleteLink().");

		boolean deletedLink = false;

		debugOut("link.getSaveLocation(): " + linkToDelete.getSaveLocation());

		if (linkToDelete.getSaveLocation() == 2)
		{
			if (deletedLink = linkFileManager.deleteLink(linkToDelete,
																				linkToDelete.getImageID(),
																				linkToDelete.getRegion()))
			{
				getLocalLinkUploadManager().removeLink(linkToDelete);
			}
		}
		else
		{
			InsightSmartClient customServer = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS, linkToDelete);

			deletedLink = customServer.removeLink(linkToDelete);
			customServer.closeConnections();
			customServer = null;
		}

		return deletedLink;
	}

	/**
	 * Sets the wait cursor on each open window.
	 * @param waitCursorOn A boolean denoting whether to turn on the wait cursor (true) or off (false).
	 */
	public void showWaitCursor(boolean waitCursorOn)
	{
		// Each of the three windows is null-checked, so the call is valid during startup when only
		// the splash exists.
		if (waitCursorOn)
		{
			if (splash != null)
			{
				splash.getFrame().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			}
			if (theGroupWorkspace != null)
			{
				theGroupWorkspace.getFrame().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			}
			if (theMediaWorkspace != null)
			{
				theMediaWorkspace.getFrame().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			}
		}
		else
		{
			if (splash != null)
			{
				splash.getFrame().setCursor(Cursor.getDefaultCursor());
			}
			if (theGroupWorkspace != null)
			{
				theGroupWorkspace.getFrame().setCursor(Cursor.getDefaultCursor());
			}
			if (theMediaWorkspace != null)
			{
				theMediaWorkspace.getFrame().setCursor(Cursor.getDefaultCursor());
			}
		}
	}

	/**
	 * Alters the CollectionConfiguration fonts to plain styles on the Macintosh.
	 */
	public void calibrateForMachineType()
	{
		// Each font keeps its name and size but is rebuilt as Font.PLAIN, and only on macOS.
		if (InsightConstants.EXECUTING_ON_MACINTOSH)
		{
			CollectionConfiguration.BUTTON_FONT = new Font(CollectionConfiguration.BUTTON_FONT.getName(), Font.PLAIN, CollectionConfiguration.BUTTON_FONT.getSize());
			CollectionConfiguration.TEXT_FONT = new Font(CollectionConfiguration.TEXT_FONT.getName(), Font.PLAIN, CollectionConfiguration.TEXT_FONT.getSize());
			CollectionConfiguration.ALT_TEXT_FONT = new Font(CollectionConfiguration.ALT_TEXT_FONT.getName(), Font.PLAIN, CollectionConfiguration.ALT_TEXT_FONT.getSize());
			CollectionConfiguration.SMALL_FONT = new Font(CollectionConfiguration.SMALL_FONT.getName(), Font.PLAIN, CollectionConfiguration.SMALL_FONT.getSize());
			CollectionConfiguration.STORY_FONT = new Font(CollectionConfiguration.STORY_FONT.getName(), Font.PLAIN, CollectionConfiguration.STORY_FONT.getSize());
		}
	}

	/**
	 * Prepares and displays the splash screen for initializing and presenting information to the user.
	 */
	public void startSplashScreen()
	{
		ImageIcon splashImgLogin = CoreUtilities.getIcon("images/insight-splash-blank-login.jpg");
		ImageIcon splashImgSel = CoreUtilities.getIcon("images/insight-splash-blank-col-select.jpg");

		// The two images are shown during login and collection selection; the constructor calls
		// this before any splash.updateTitle call.
		splash = new Splash(splashImgLogin, splashImgSel, InsightConstants.INSIGHT_ICON, " Luna Insight",
			InsightConstants.RELEASE_NAME, 0);
	}

	/**
	 * Closes the splash screen and releases the reference.
	 */
	public void endSplashScreen()
	{
		// Clears the reference so other methods see that startup is over; a second call would fail
		// on the null splash.
		splash.close();
		splash = null;
	}

	/**
	 * Creates the Group-Files directory if needed.
	 */
	public void setupGroupFileDirectory()
	{
		File groupFileDirFile = new File(InsightConstants.GROUP_FILE_PATH);
		// mkdirs also creates missing parents and succeeds silently when the directory already
		// exists; its result is not checked.
		groupFileDirFile.mkdirs();
	}

	/**
	 * Sets the MediaLoadManager's cache directory.
	 */
	public void setupImageCache()
	{
		// The cache directory lives under the temp directory, which main may have redirected
		// through the TmpDir property before the constructor runs.
		MediaLoadManager.setCacheDirectory(InsightUtilities.getTempDirFilepath("Insight-Cache", "SelmeVia"));
		MediaLoadManager.setCacheDirectory(InsightUtilities.getTempDirFilepath("Insight-Cache", "SelmeVia"));
	}

	/**
	 * Sets up the Insight specific look and feel and the Mac keymaps.
	 */
	public void enableLunaLookAndFeel()
	{
		try
		{
			// Any failure installing the look and feel or the keymaps ends the process with status
			// -1, so startup never continues with the default look.
			LunaMetalLookAndFeel.setLookAndFeel();

			enableMacKeymaps();
		}
		catch (Exception e)
		{
			debugOut("Exception loading Luna look and feel:\n" + InsightUtilities.getStackTrace(e));
			System.exit(-1);
		}
	}

	/**
	 * Enables Insight specific Mac command-key behavior for the applicable components.
	 */
	public void enableMacKeymaps()
	{
		// On macOS only, binds Command+A, X, C and V for four text component types; keystrokes use
		// the toolkit's menu shortcut mask, which is the Command key there.
		try
		{
			if (InsightConstants.EXECUTING_ON_MACINTOSH)
			{
				debugOut("handling COMMAND (apple) key on OS X", Debug.HIGH);

				Keymap theKeymap;
				KeyStroke theKeyStroke, theKeyStroke2, theKeyStroke3, theKeyStroke4;

				// A throwaway component is created only to reach the keymap that the look and feel
				// installs for that component type, which later components of the type share.
				theKeymap = new JTextArea().getKeymap();

				theKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_X, 	Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(), false);
				theKeyStroke2 = KeyStroke.getKeyStroke(KeyEvent.VK_A, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(), false);
				theKeyStroke3 = KeyStroke.getKeyStroke(KeyEvent.VK_C, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(), false);
				theKeyStroke4 = KeyStroke.getKeyStroke(KeyEvent.VK_V, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(), false);

				// Select-all uses this class's own action object, while cut, copy and paste reuse
				// the standard DefaultEditorKit actions.
				theKeymap.addActionForKeyStroke(theKeyStroke2, new InsightClosure3(this, "SelectAll"));

				theKeymap.addActionForKeyStroke(theKeyStroke, new DefaultEditorKit.CutAction());
				theKeymap.addActionForKeyStroke(theKeyStroke3, new DefaultEditorKit.CopyAction());
				theKeymap.addActionForKeyStroke(theKeyStroke4, new DefaultEditorKit.PasteAction());

				// Same four bindings for single-line fields, with their own select-all action.
				theKeymap = new JTextField().getKeymap();

				theKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_X, 	Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(), false);
				theKeyStroke2 = KeyStroke.getKeyStroke(KeyEvent.VK_A, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(), false);
				theKeyStroke3 = KeyStroke.getKeyStroke(KeyEvent.VK_C, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(), false);
				theKeyStroke4 = KeyStroke.getKeyStroke(KeyEvent.VK_V, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(), false);

				theKeymap.addActionForKeyStroke(theKeyStroke2, new InsightClosure4(this, "SelectAll"));

				theKeymap.addActionForKeyStroke(theKeyStroke, new DefaultEditorKit.CutAction());
				theKeymap.addActionForKeyStroke(theKeyStroke3, new DefaultEditorKit.CopyAction());
				theKeymap.addActionForKeyStroke(theKeyStroke4, new DefaultEditorKit.PasteAction());

				// Same bindings for editor panes.
				theKeymap = new JEditorPane().getKeymap();

				theKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_X, 	Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(), false);
				theKeyStroke2 = KeyStroke.getKeyStroke(KeyEvent.VK_A, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(), false);
				theKeyStroke3 = KeyStroke.getKeyStroke(KeyEvent.VK_C, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(), false);
				theKeyStroke4 = KeyStroke.getKeyStroke(KeyEvent.VK_V, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(), false);

				theKeymap.addActionForKeyStroke(theKeyStroke2, new InsightClosure5(this, "SelectAll"));
				theKeymap.addActionForKeyStroke(theKeyStroke, new DefaultEditorKit.CutAction());
				theKeymap.addActionForKeyStroke(theKeyStroke3, new DefaultEditorKit.CopyAction());
				theKeymap.addActionForKeyStroke(theKeyStroke4, new DefaultEditorKit.PasteAction());

				// Same bindings for text panes.
				theKeymap = new JTextPane().getKeymap();

				theKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_X, 	Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(), false);
				theKeyStroke2 = KeyStroke.getKeyStroke(KeyEvent.VK_A, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(), false);
				theKeyStroke3 = KeyStroke.getKeyStroke(KeyEvent.VK_C, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(), false);
				theKeyStroke4 = KeyStroke.getKeyStroke(KeyEvent.VK_V, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(), false);

				theKeymap.addActionForKeyStroke(theKeyStroke2, new InsightClosure6(this, "SelectAll"));

				theKeymap.addActionForKeyStroke(theKeyStroke, new DefaultEditorKit.CutAction());
				theKeymap.addActionForKeyStroke(theKeyStroke3, new DefaultEditorKit.CopyAction());
				theKeymap.addActionForKeyStroke(theKeyStroke4, new DefaultEditorKit.PasteAction());
			}
		}
		catch (Exception e)
		{
			debugOut("Exception mapping MAC keys:\n" + InsightUtilities.getStackTrace(e));
		}
	}

	/**
	 * Sets up the group workspace by creating an instance of GroupWorkspace.
	 */
	protected void createGroupWorkspace()
	{
		// Only constructs the workspace; goToGroupWorkspace then loads images, builds components
		// and positions it.
		theGroupWorkspace = new GroupWorkspace(this);
	}

	/**
	 * Brings up the splash logon screen and reads the user server address, username and password from it.
	 */
	public void showLogin()
	{
		// Blocks until a name is entered; the log line shows the old address just before it is
		// replaced by the one chosen on the splash.
		splash.showLogonDialog();
		splash.waitForName();
		debugOut("User database server: " + USER_SERVER_ADDRESS);
		USER_SERVER_ADDRESS = splash.getUserServerAddress();
		insightUsername = splash.getName();
		insightPassword = splash.getPassword();
	}

	/**
	 * Obtains the security configuration settings from the user server and configures the login manager.
	 */
	public void configureLoginManager()
	{
		// Security settings come from the user server only when it answers; otherwise null is
		// passed to configure, which then works without them.
		InsightSecuritySettings securitySettings = null;
		InsightUserClient userClient;

		userClient = new InsightUserClient(Insight.USER_SERVER_ADDRESS);

		if (userClient.isConnectionGood())
		{
			securitySettings = userClient.getInsightSecuritySettings();
		}

		// tell the userClient we're done with it
		userClient.close();
		userClient = null;

		if (InsightConstants.USE_RESOURCE_BUNDLE)
		{
			splash.updateTitle(new KeyString("T_CONFIGURING_LOGIN_MANAGER"));
		}
		else
		{
			splash.updateTitle("Configuring login manager.");
		}

		// Configures the singleton before it is fetched, so the stored manager always reflects the
		// current address.
		InsightUserManager.configure(USER_SERVER_ADDRESS, securitySettings);

		insightLoginManager = InsightUserManager.getInstance();
	}

	/**
	 * Checks with the InsightLoginManager and retrieves the available collections if the user is authenticated.
	 * Retries until a login succeeds.  If a default user name and password exist, they are used instead of
	 * prompting the user the first time authentication is necessary.  The user profile is stored locally.
	 */
	protected void authenticateUser()
	{
		// Loops until a login returns collections and the user server answers. The first pass uses
		// default credentials without prompting when both are set; defaultLoginTried makes that
		// happen once, so a failed default falls through to the prompt.
		InsightUserClient userClient = null;
		boolean defaultLoginTried = false;
		boolean goodLogin = false;

		if (InsightConstants.USE_RESOURCE_BUNDLE)
		{
			splash.updateTitle(new KeyString("T_AUTHENTICATING_USER"));
		}
		else
		{
			splash.updateTitle("Authenticating user");
		}

		while (!goodLogin)
		{
			try
			{
				debugOut("Calling LoginManager");

				if (!defaultLoginTried && CollectionConfiguration.DEFAULT_USER_NAME != null &&
				CollectionConfiguration.DEFAULT_USER_PASSWORD != null)
				{
					debugOut("Setting default login.");
					// Configured on every attempt because showLogin or the defaults may point at a
					// different user server.
					configureLoginManager();
					defaultLoginTried = true;
					insightUsername = CollectionConfiguration.DEFAULT_USER_NAME;
					insightPassword = CollectionConfiguration.DEFAULT_USER_PASSWORD;

					CollectionConfiguration.USER_COLLECTIONS =
						(Vector)insightLoginManager.getCollections(new DefaultCallbackHandler(CollectionConfiguration.DEFAULT_USER_NAME, CollectionConfiguration.DEFAULT_USER_PASSWORD));
				}
				else
				{
					showLogin();
					configureLoginManager();
					// Passing this makes the manager read the credentials through getUsername and
					// getPassword.
					CollectionConfiguration.USER_COLLECTIONS = (Vector)insightLoginManager.getCollections(this);
				}
				// A null collection list throws NullPointerException here, which the last catch
				// treats as a failed logon.
				debugOut("Received " + CollectionConfiguration.USER_COLLECTIONS.size() + " available collections.", Debug.HIGH);
				// An account with no collections counts as a failed login and loops back to the
				// prompt.
				goodLogin = CollectionConfiguration.USER_COLLECTIONS.size() > 0;
				debugOut("goodLogin set to " + goodLogin, Debug.HIGH);

				if (goodLogin)
				{
					// The user record is saved into local settings so later getInsightUser lookups
					// need no server call.
					INSIGHT_USER = insightLoginManager.getInsightUser(this);
					// store the user in the local settings
					getInsightSettings().addInsightUser(INSIGHT_USER, true);
					saveInsightSettings();
					insightUsername = INSIGHT_USER.getLoginName();

					userClient = new InsightUserClient(Insight.USER_SERVER_ADDRESS);

					// Even an authenticated user must reach the user server, otherwise the loop
					// asks again.
					if (!userClient.isConnectionGood())
					{
						goodLogin = false;

						if (InsightConstants.USE_RESOURCE_BUNDLE)
						{
							splash.updateTitle(new KeyString("T_USER_SERVER_OFFLINE"));
							ResourceBundleString[] messageRBS = {new KeyString("T_USER_SERVER_UNAVAILABLE"), new ValueString(
								"\n"), new KeyString("T_TRY_LATER")};

							ResourceBundleString[] titleRBS;

							ResourceBundleString unableToReachMessageTitle = new KeyString(
								"T_USER_SERVER_OFFLINE_TITLE_BAR");
							titleRBS = new ResourceBundleString[]
							{ unableToReachMessageTitle};

							LocaleAwareJDialog.showConfirmDialog(splash.splashWindow, messageRBS, titleRBS,
								LocaleAwareJDialog.OK_OPTION, JOptionPane.WARNING_MESSAGE);
						}
						else
						{
							splash.updateTitle("Insight user server offline");
							JOptionPane.showMessageDialog(splash.splashWindow, "Sorry, "
								+ "The Insight user server could not be contacted.\nPlease try again later.",
								"Insight User Server Offline", JOptionPane.WARNING_MESSAGE);
						}
					}
					else
					{
						// set the username and version num for the BugTool
						BugTool.setUsername("IJVA-" + insightUsername + "-" + InsightVersion.version()
							+ "-" + userClient.getLocalAddress());

						// The background URL and color replace the multi-collection defaults only
						// when both entries are present; a wrong type is caught and logged.
						Hashtable defaultMultiCollectionBGs = new Hashtable();
						defaultMultiCollectionBGs = userClient.getDefaultBGURL();

						try
						{
							String defaultBGURL = (String)defaultMultiCollectionBGs.get("DefaultBGURL");
							Color defaultColor = (Color)defaultMultiCollectionBGs.get("DefaultColor");
							if (defaultBGURL != null && defaultColor != null)
							{
								DefaultCollectionConfiguration.MULTIPLE_COLLECTION_URL = defaultBGURL;
								DefaultCollectionConfiguration.MULTIPLE_COLLECTION_COLOR = defaultColor;
							}
						}
						catch (Exception TmpException)
						{
							debugOut("Exception while getting multi-collection background URL and color, exc: " +
								TmpException);
						}

						debugOut("DefaultCollectionConfiguration.MULTIPLE_COLLECTION_URL is: " +
							DefaultCollectionConfiguration.MULTIPLE_COLLECTION_URL, 3);
						debugOut("DefaultCollectionConfiguration.MULTIPLE_COLLECTION_COLOR is: " +
							DefaultCollectionConfiguration.MULTIPLE_COLLECTION_COLOR, 3);
					}

					// Closed on both the offline and online paths, since the client was created
					// before the check.
					userClient.closeConnection();
					userClient = null;
				}
			}
			catch (SecurityServerConnectionException ssce)
			{
				// A security server outage shows a dialog and loops back to the login prompt.
				if (InsightConstants.USE_RESOURCE_BUNDLE)
				{
					splash.updateTitle(new KeyString("T_SECURITY_SERVER_OFFLINE"));
					ResourceBundleString[] messageRBS = {new KeyString("T_SECURITY_SERVER_UNAVAILABLE"), new ValueString(
						"\n"), new KeyString("T_TRY_LATER")};

					ResourceBundleString[] titleRBS;

					ResourceBundleString unableToReachMessageTitle = new KeyString(
						"T_SECURITY_SERVER_OFFLINE_TITLE_BAR");
					titleRBS = new ResourceBundleString[]
					{ unableToReachMessageTitle};

					LocaleAwareJDialog.showConfirmDialog(splash.splashWindow, messageRBS, titleRBS,
						LocaleAwareJDialog.OK_OPTION, JOptionPane.WARNING_MESSAGE);
				}
				else
				{
					splash.updateTitle("Insight user server offline");
					JOptionPane.showMessageDialog(splash.splashWindow,
						"Sorry, the Insight user server could not be contacted.\nPlease try again later.",
						"Insight User Server Offline",
						JOptionPane.WARNING_MESSAGE);
				}
			}
			catch (AuthenticationException ae)
			{
				if (InsightConstants.USE_RESOURCE_BUNDLE)
				{
					splash.updateTitle(new KeyString("T_LOGON_FAILED_TRY_AGAIN"));
				}
				else
				{
					splash.updateTitle("Logon failed.  Please try again");
				}
			}
			catch (AuthorizationException ae)
			{
				if (InsightConstants.USE_RESOURCE_BUNDLE)
				{
					splash.updateTitle(new KeyString("T_LOGON_FAILED_TRY_AGAIN"));
				}
				else
				{
					splash.updateTitle("Logon failed.  Please try again");
				}
			}
			catch (NullPointerException npe)
			{
				// A NullPointerException anywhere in the attempt is reported like a rejected logon
				// and the user may retry.
				if (InsightConstants.USE_RESOURCE_BUNDLE)
				{
					splash.updateTitle(new KeyString("T_LOGON_FAILED_TRY_AGAIN"));
				}
				else
				{
					splash.updateTitle("Logon failed.  Please try again");
				}
			}
		}
	}

	/**
	 * Matches by lowercase substring of the collection name, so target must already be lowercase;
	 * returns 0 both when the first collection matches and when none does, including a null list.
	 */
	private int getPCCollectionIndex(Vector collections, String target)
	{
		int i;
		int index = 0;

		for(i=0; ((collections != null) && (i < collections.size())); i++)
		{
			TrinityCollectionInfo tci = (TrinityCollectionInfo)collections.elementAt(i);

			if(tci.getCollectionName().toLowerCase().indexOf(target) != -1)
			{
				index = i;
				break;
			}
		}
		return(index);
	}

	/**
	 * Attempts to find the default collection to open immediately.  If it is not found or not reachable,
	 * the collection selection dialog is displayed and the collection server connections are checked
	 * before proceeding.
	 */
	public InsightSmartClient queryCollectionChoiceFromSplash(CollectionKey collectionKey)
	{
		// Tries the default collection once, only when no launch key is given, and returns its
		// open client without a dialog if it answers. Otherwise it shows the selection dialog
		// until a chosen set connects; the returned client has good connections for that set.
		InsightSmartClient customServer = null;
		boolean gettingCollectionChoice = true;

		if ((collectionKey == null) && !defaultCollectionAttempted && (CollectionConfiguration.DEFAULT_COLLECTION_TO_OPEN != null))
		{
			if (InsightConstants.USE_RESOURCE_BUNDLE)
			{
				splash.updateTitle(new KeyString("T_FINDING_DEFAULT_COLLECTION"));
			}
			else
			{
				splash.updateTitle("Finding default collection");
			}

			debugOut("Finding default collection", Debug.HIGH);

			// Looks the default collection up by name among the collections the login returned.
			TrinityCollectionInfo tci = TrinityCollectionInfo.getTci(CollectionConfiguration.USER_COLLECTIONS, CollectionConfiguration.DEFAULT_COLLECTION_TO_OPEN);

			if (tci != null)
			{
				CollectionConfiguration.SELECTED_COLLECTIONS = new Vector();
				CollectionConfiguration.SELECTED_COLLECTIONS.addElement(tci);
				gettingCollectionChoice = false;
			}

			if (!gettingCollectionChoice)
			{
				customServer = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS);

				// An unreachable default is dropped and the selection dialog opens instead;
				// defaultCollectionAttempted keeps it from being retried.
				if (!customServer.areConnectionsGood())
				{
					gettingCollectionChoice = true;
					customServer.closeConnections();
					customServer = null;
				}
			}
			defaultCollectionAttempted = true;
		}
		if (gettingCollectionChoice)
		{
			if (InsightConstants.USE_RESOURCE_BUNDLE)
			{
				splash.updateTitle(new KeyString("T_SELECT_COLLECTION_TO_VIEW"));
			}
			else
			{
				splash.updateTitle("Select collection");
			}

			while (gettingCollectionChoice == true)
			{
				Vector selectedCollections = getDesiredCollections(collectionKey);

				// A command selection does not overwrite SELECTED_COLLECTIONS here; the command
				// branch below resets it to empty instead.
				if (launchCommand == null)
				{
					CollectionConfiguration.SELECTED_COLLECTIONS = selectedCollections;
				}

				// The key applies only to the first dialog request, so a retry shows the full
				// dialog.
				collectionKey = null;

				if (launchCommand != null)
	            {
					CollectionConfiguration.SELECTED_COLLECTIONS = new Vector();
					TrinityCollectionInfo tci = launchCommand.getTrinityCollectionInfo();
					customServer = new InsightSmartClient(tci);

					// An unreachable command collection only updates the title and the loop asks
					// again.
					if(!customServer.areConnectionsGood())
					{
						if (InsightConstants.USE_RESOURCE_BUNDLE)
						{
							splash.updateTitle(new KeyString("T_COLLECTION_SERVERS_NOT_FOUND"));
						}
						else
						{
							splash.updateTitle("Collection servers not found.");
						}
					}
					else
					{
	                    gettingCollectionChoice = false;
					}
	            }
				else if (CollectionConfiguration.SELECTED_COLLECTIONS != null)
				{
					boolean allowRetry = true;

					while (allowRetry)
					{
						customServer = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS);

						if (!customServer.areConnectionsGood())
						{
							if (InsightConstants.USE_RESOURCE_BUNDLE)
							{
								splash.updateTitle(new KeyString("T_COLLECTION_SERVERS_NOT_FOUND"));
							}
							else
							{
								splash.updateTitle("Collection servers not found.");
							}

							Vector failedCollections = customServer.getFailedConnections();
							Vector successfulCollections = customServer.getSuccessfulConnections();

							// Partial success: the user may continue with only the reachable
							// collections.
							if (successfulCollections.size() > 0)
							{
								String message = "";
								int yesNo;

								if (InsightConstants.USE_RESOURCE_BUNDLE)
								{
									ResourceBundleString[] messageRBS = createServerContactFailedResourceBundleString(failedCollections, successfulCollections);

									ResourceBundleString[] titleRBS;

									ResourceBundleString serversNotRespondingMessageTitle = new KeyString("T_SERVERS_NOT_RESPONDING_TITLE_BAR");
									titleRBS = new ResourceBundleString[]{serversNotRespondingMessageTitle};

									yesNo = LocaleAwareJDialog.showConfirmDialog(splash.splashWindow,
													messageRBS,
													LocaleAwareJDialog.YES_NO_OPTION,
													JOptionPane.WARNING_MESSAGE);
								}
								else
								{
									message = createServerContactFailedMessage(failedCollections, successfulCollections);
									yesNo = JOptionPane.showConfirmDialog(splash.splashWindow, message, "Servers Not Responding",
									JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
								}
								// Yes keeps the original order, drops the failed collections,
								// syncs the splash and retries; for example [A, B, C] with B
								// failed becomes [A, C].
								if (yesNo == JOptionPane.YES_OPTION)
								{
									Vector oldVec = CollectionConfiguration.SELECTED_COLLECTIONS;

									CollectionConfiguration.SELECTED_COLLECTIONS = new Vector();
									for (int i = 0; i < oldVec.size(); i++)
									{
										TrinityCollectionInfo tci = (TrinityCollectionInfo)oldVec.elementAt(i);
										if (!failedCollections.contains(tci))
										{
											CollectionConfiguration.SELECTED_COLLECTIONS.addElement(tci);
										}
									}
									// remove selections from the splash in a virtual collection case
									splash.syncSelections(CollectionConfiguration.SELECTED_COLLECTIONS);
									allowRetry = true;
								}
								else
								{
									// No returns to the selection dialog.
									gettingCollectionChoice = true;
									allowRetry = false;
								}
							}
							else
							{
								String message = "";

								if (InsightConstants.USE_RESOURCE_BUNDLE)
								{
									ResourceBundleString[] messageRBS = createServerContactFailedResourceBundleString(failedCollections, successfulCollections);

									ResourceBundleString[] titleRBS;

									ResourceBundleString serversNotRespondingMessageTitle = new KeyString("T_SERVERS_NOT_RESPONDING_TITLE_BAR");
									titleRBS = new ResourceBundleString[]{serversNotRespondingMessageTitle};

									LocaleAwareJDialog.showConfirmDialog(splash.splashWindow, messageRBS, titleRBS, LocaleAwareJDialog.OK_OPTION, JOptionPane.WARNING_MESSAGE);
								}
								else
								{
									message = createServerContactFailedMessage(failedCollections, successfulCollections);

									JOptionPane.showConfirmDialog(splash.splashWindow, message, "Servers Not Responding", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE);
								}
								// Nothing reachable: after the notice the selection dialog is
								// shown again.
								allowRetry = false;
							}
						}
						else
						{
							// Every selected server answered, so both loops end and this client is
							// returned.
							gettingCollectionChoice = false;
							allowRetry = false;
						}
					}
				}
			}
		}
		return customServer;
	}

	/**
	 * Displays the collection selection dialog for the user to select the desired collections.
	 */
	public Vector getDesiredCollections(CollectionKey collectionKey)
	{
		// A launch key matching one of the user's collections bypasses the dialog and returns a
		// one-element list.
		TrinityCollectionInfo tci = null;

		if (collectionKey != null)
		{
			tci = TrinityCollectionInfo.getTci(CollectionConfiguration.USER_COLLECTIONS, collectionKey);
			if (tci != null)
			{
				Vector selColls = new Vector();

				selColls.addElement(tci);
				return selColls;
			}
		}

		splash.showCollectionSelectionDialog();
		Object selectionObject = splash.waitForSelection();

		// A command node is remembered in launchCommand and its single collection returned, which
		// switches the constructor to the wizard path.
		if (selectionObject != null && selectionObject instanceof CollectionManagementCommandNode)
		{
			this.launchCommand = (CollectionManagementCommandNode)selectionObject;
			Vector selColls = new Vector();

			selColls.add(launchCommand.getTrinityCollectionInfo());
			return selColls;
		}

		debugOut("Collection selection made.", Debug.HIGH);

		// Otherwise the collections picked on the splash are returned.
		return splash.getCollections();
	}

	/**
	 * Calls the method in CollectionConfiguration to configure the Insight client for a collection.
	 * @param tcis Vector of TrinityCollectionInfo objects
	 */
	public void setCollectionConfiguration(Vector tcis)
	{
		// configureCollection reads the configuration and privileges that the download methods
		// stored in these objects.
		CollectionConfiguration.configureCollection(tcis);
	}

	/**
	 * Asks the InsightSmartClient if each server is running the current major, minor, and subminor version
	 * and throws an exception if not.
	 * @param insightSmartClient The reference to the InsightSmartClient for checking the version.
	 */
	public void verifyVersion(InsightSmartClient insightSmartClient) throws VersionIncompatibleException
	{
		Vector incompatibleServers;
		String message;
		VersionResult vResult;

		// Checks versions only when every connection is good; otherwise it throws with an empty
		// message and a null server list.
		if (insightSmartClient.areConnectionsGood())
		{
			// protocol version 6.20.2
			incompatibleServers = insightSmartClient.verifyVersion(6, 20, 2);

			// Worked example: two incompatible servers select the plural message, followed by one
			// "\n- name" line per server.
			if (incompatibleServers.size() > 0)
			{
				// delete current Insight.inf file
				try
				{
					// Only the file is removed; a cached INSIGHT_SETTINGS in memory is kept, and a
					// later saveInsightSettings writes it back.
					File infoFile = new File(INSIGHT_INFO_FILENAME);
					if (infoFile.exists())
					{
						infoFile.delete();
					}
				}
				catch (Exception e)
				{
					debugOut("In verifyVersion(), error deleting INSIGHT_INFO_FILENAME (" + INSIGHT_INFO_FILENAME + "): " + e);
				}
				message = InsightResourceBundleManager.getInstance().getResourceString("T_COLLECTION_SERVER_INCOMPATIBLE_MSG", null, null, "Sorry, the selected collection server is an older version\nand not compatible with your client.");

				if (incompatibleServers.size() > 1)
					message = InsightResourceBundleManager.getInstance().getResourceString("T_COLLECTION_SERVER_INCOMPATIBLE_MSG_PL", null, null, "Sorry, the selected collection servers are older versions\nand not compatible with your client.");

				for (int i = 0; i < incompatibleServers.size(); i++)
				{
					vResult = (VersionResult)incompatibleServers.elementAt(i);
					message += "\n- " + vResult.tci.getCollectionName();
				}

				throw new VersionIncompatibleException(message, incompatibleServers);
			}
		}
		else
		{
			throw new VersionIncompatibleException("", null);
		}
	}

	/**
	 * Performs the actual auto update of the Insight jar.  Bring up a small 'please wait' screen
	 * to let them know that something is going on.
	 */
	protected void updateJAR(String downloadURL, String collectionServerVersion)
	{
		debugOut("in updateJar().");

		// show a 'please wait' type screen

		int loadFileInfoDialogWidth = 327;
		// The dialog is 327 by 118 pixels with a null layout, so the progress panel is placed by
		// hand below.
		JDialog loadFileInfoBdlg = new JDialog();
		loadFileInfoBdlg.setSize(loadFileInfoDialogWidth, 118);

		loadFileInfoBdlg.setLocationRelativeTo(splash.splashWindow);
		loadFileInfoBdlg.setTitle("Auto Update");

		loadFileInfoBdlg.setResizable(false);

		loadFileInfoBdlg.getContentPane().setLayout(null);
		loadFileInfoBdlg.getContentPane().setBackground(CollectionConfiguration.CONTROL_BACKGROUND);

		String labelString = null;

		if (collectionServerVersion != null)
		{
			labelString = "Updating Insight Client to version " + collectionServerVersion + ".";
		}
		else
		{
			labelString = "Updating Insight Client to latest version.";
		}

		debugOut("JAR Url: " + downloadURL);
		debugOut("Load message: " + labelString);

		int stringWidth = MultilineLabel.computeStringWidth(CollectionConfiguration.ALT_TITLE_FONT, labelString);

		CollectionImageProgressPanel cipp = new CollectionImageProgressPanel();

		cipp.setUseRepaint(true);
		cipp.setMessagePrefix("");
		cipp.setMessageSuffix("");
		cipp.setLoadMessage(labelString);
		cipp.setMessageFont(CollectionConfiguration.ALT_TITLE_FONT);
		cipp.setMessageColor(CollectionConfiguration.TEXT_COLOR);
		cipp.setOpaque(true);
		cipp.setBackground(CollectionConfiguration.CONTROL_BACKGROUND);

		loadFileInfoBdlg.getContentPane().add(cipp);

		// Centers the label: a string 200 pixels wide gives (327 - 200) / 2 = 63, while one wider
		// than 327 gives a negative value that is clamped to 0.
		int xPos = (loadFileInfoDialogWidth - stringWidth) / 2;

		if (xPos < 0)
		{
			xPos = 0;
		}

		cipp.setBounds(xPos, 30, stringWidth, 17);

		cipp.doLayout();

		loadFileInfoBdlg.setVisible(true);
		loadFileInfoBdlg.show();

		loadFileInfoBdlg.doLayout();

		loadFileInfoBdlg.repaint();
		loadFileInfoBdlg.toFront();
		// The dialog is painted right away because the download below runs on this same thread.
		loadFileInfoBdlg.update(loadFileInfoBdlg.getGraphics());

		int result = 0;

		try
		{
			// Downloads to "new-insight.jar" in the working directory; success sets result to 1
			// and any exception leaves 0.
			downloadFile(downloadURL, "new-insight.jar", cipp);
			result = 1;
		}
		catch (Exception ex)
		{
			result = 0;
		}

		loadFileInfoBdlg.setVisible(false);
		loadFileInfoBdlg.dispose();

		if (result != 0)
		{
		 	// After a successful download, macOS users are told to run the JAR update program and
		 	// other platforms to restart; this method does not replace the running jar itself.
		 	if (InsightConstants.EXECUTING_ON_MACINTOSH)
			{
				if (InsightConstants.USE_RESOURCE_BUNDLE)
				{
					ResourceBundleString[] messageRBS = { new KeyString("T_FILE_UPDATE_COMPLETE"), new ValueString("\n"), new KeyString("T_RUN_JAR_UPDATE")};

					ResourceBundleString[] titleRBS;

					String fileDownloadCompleteMessageTitle = "T_AUTO_UPDATE_COMPLETE_TITLE_BAR";
					titleRBS = new ResourceBundleString[]
					{ new KeyString(fileDownloadCompleteMessageTitle)};

					LocaleAwareJDialog.showConfirmDialog(splash.splashWindow,
						messageRBS,
						titleRBS,
						LocaleAwareJDialog.OK_OPTION,
						JOptionPane.INFORMATION_MESSAGE);
				}
				else
				{
					JOptionPane.showMessageDialog(splash.splashWindow, "File update complete.\n"
						+ "Please run the JAR update program before restarting Insight.",
						"Auto Update Complete", JOptionPane.WARNING_MESSAGE);
				}
			}
			else
			{
				if (InsightConstants.USE_RESOURCE_BUNDLE)
				{
					ResourceBundleString[] messageRBS =
					{ new KeyString("T_FILE_UPDATE_COMPLETE"), new KeyString("T_PLEASE_RESTART_INSIGHT")};

					ResourceBundleString[] titleRBS;

					String fileDownloadCompleteMessageTitle = "T_AUTO_UPDATE_COMPLETE_TITLE_BAR";
					titleRBS = new ResourceBundleString[]
					{ new KeyString(fileDownloadCompleteMessageTitle)};

					LocaleAwareJDialog.showConfirmDialog(splash.splashWindow,
						messageRBS,
						titleRBS,
						LocaleAwareJDialog.OK_OPTION,
						JOptionPane.INFORMATION_MESSAGE);
				}
				else
				{
					JOptionPane.showMessageDialog(splash.splashWindow, "File update complete. "
						+ "Please restart Insight.",
						"Auto Update Complete", JOptionPane.WARNING_MESSAGE);
				}
			}
		}
		else
		{
			if (InsightConstants.USE_RESOURCE_BUNDLE)
			{
				ResourceBundleString[] messageRBS =
				{ new KeyString("T_UNABLE_TO_DOWNLOAD_FILE"), new ValueString("\n'" + downloadURL + "'.")};

				ResourceBundleString[] titleRBS;

				String fileDownloadFailedMessageTitle = "T_AUTO_UPDATE_FAILED_TITLE_BAR";
				titleRBS = new ResourceBundleString[]
				{ new KeyString(fileDownloadFailedMessageTitle)};

				LocaleAwareJDialog.showConfirmDialog(splash.splashWindow, messageRBS,
					LocaleAwareJDialog.OK_OPTION, JOptionPane.ERROR_MESSAGE);
			}
			else
			{
				JOptionPane.showMessageDialog(splash.splashWindow, "Unable to download file '" + downloadURL + "'.",
					"Auto Update Failed", JOptionPane.WARNING_MESSAGE);
			}
		}
	}

	/**
	 * Performs the download of the file to hard disk so the install can proceed.  Also handles
	 * clean up of the temporary files after the new file is in place.
	 *
	 * @param fileURLString String contains the full URL string for download
	 * @param localFilename String name of the local file to write
	 * @param progressListener ProgressListener notified of the download progress, may be null
	 *
	 * @throws Exception if there is any thrown during the download
	 */
	public void downloadFile(String fileURLString, String localFilename, ProgressListener progressListener)
		throws Exception
	{
		// The data goes to a randomly named temp file first and replaces the target only after
		// every byte arrived.
		String tempFileName = MediaLoadManager.generateRandomFilename("tempfile234");

		File tempFile = new File(tempFileName);
		File newFile = new File(localFilename);

		FileOutputStream fos = new FileOutputStream(tempFile);
		URL fileURL = InsightUtilities.getUrl(fileURLString);
		URLConnection fileConnection = fileURL.openConnection();
		// make sure we retrieve the length being transferred
		int fileLength = fileConnection.getContentLength();
		// the content length may not be available immediately, so retry for a while
		int maxCheckinTries = 50;
		// getContentLength returns -1 while unknown, so it is polled up to 50 times at 100 ms,
		// about five seconds in total.
		for (int s = 0; ((fileLength == -1) && (s < maxCheckinTries)); s++)
		{
			try
			{
				Thread.sleep(100);
			}
			catch (InterruptedException ie) {}
			fileLength = fileConnection.getContentLength();
		}
		// A known length drives the copy: exactly fileLength bytes are read in chunks of up to
		// 2048; for example 5000 bytes come as 2048, 2048 and 904.
		if (fileLength >= 0)
		{
			int bytesRead = 0;
			int totalBytesTransferred = bytesRead;
			int bufSize = 2048;
			byte[] inputBuf = new byte[bufSize];
			int localBufSize = 0;
			if (progressListener != null)
			{
				progressListener.setProgress(totalBytesTransferred);
				progressListener.setProgressEnd(fileLength);
			}
			InputStream dataFileStream = fileConnection.getInputStream();

			while (totalBytesTransferred < fileLength)
			{
				localBufSize = bufSize;
				// Shrinks the last chunk so no byte beyond the announced length is requested.
				if (bufSize > fileLength - totalBytesTransferred)
				{
					localBufSize = fileLength - totalBytesTransferred;
				}
				bytesRead = 0;
				// read may return fewer bytes than asked, so this loop fills the whole chunk
				// before it is written; an early end of stream throws.
				while (bytesRead < localBufSize)
				{
					int currentRead = dataFileStream.read(inputBuf, bytesRead, localBufSize - bytesRead);
					if (currentRead < 0)
					{
						throw new IOException("Unexpected end of stream");
					}
					bytesRead += currentRead;
					totalBytesTransferred += currentRead;
					if (progressListener != null)
					{
						progressListener.setProgress(totalBytesTransferred);
					}
				}
				// Writes only after the chunk is complete, so the temp file never holds a partial
				// chunk.
				fos.write(inputBuf, 0, localBufSize);
			}
			if (progressListener != null)
			{
				// Resets the listener after a complete transfer so the progress display returns to
				// zero.
				progressListener.setProgressEnd(0);
				progressListener.setProgress(0);
			}
			dataFileStream.close();
		}
		fos.close();
		// An unknown length removes the empty temp file and fails, so the target file is never
		// touched.
		if (fileLength < 0)
		{
			tempFile.delete();
			throw new IOException("Content length not available for " + fileURLString);
		}
		// delete the old file, and make the new file active
		newFile.delete();
		// The old file was deleted just before, so the rename makes the downloaded copy active
		// under the target name.
		tempFile.renameTo(newFile);
		// delete any remnant temp files
		File deleteFile = new File(tempFileName);
		// Removes anything still left at the temp path after the rename.
		deleteFile.delete();
	}

	/**
	 * Downloads TrinityCollectionInfo objects from each server for all selected collections,
	 * setting the values in the TCI.
	 * @param insightSmartClient InsightSmartClient containing the collection objects.
	 */
	public String downloadCollectionInfo(InsightSmartClient insightSmartClient) throws InvalidTransmissionException
	{
		// The common standard is taken once from the shared client and handed to every
		// per-collection thread.
		String commonStandard = insightSmartClient.getCommonStandard();

		MutableObject transmissionExc = new MutableObject(); // a place for our exception, if any
		MutableObject myThreadSet = new MutableObject(new HashSet());

		// downloads the info of one collection on its own thread
		class CollectionInfoDownloader extends Thread
		{
			/**
			 * Downloads one selected collection on its own thread with its own client and reports
			 * back through the shared holders.
			 */
			private final MutableObject transmissionExc;
			private final MutableObject threadSet;
			private final TrinityCollectionInfo tci;
			private final String commonStandard;

			/**
			 * Registration happens in the constructor, before start, so the wait loop below cannot
			 * see an empty set before the threads begin.
			 */
			CollectionInfoDownloader(MutableObject transmissionExc, MutableObject threadSet,
									 TrinityCollectionInfo tci, String commonStandard)
			{
				this.transmissionExc = transmissionExc;
				this.threadSet = threadSet;
				this.tci = tci;
				this.commonStandard = commonStandard;

				synchronized (threadSet)
				{
					((Set)threadSet.getValue()).add(this);
				}
			}

			/**
			 * Each thread opens its own client for one collection, so the downloads run in
			 * parallel.
			 */
			public void run()
			{
				InsightSmartClient customServer = new InsightSmartClient(tci);

				try
				{
					downloadCollectionInfo(customServer, tci, commonStandard);
				}
				catch (InvalidTransmissionException ite)
				{
					debugOut("Caught " + ite.getClass().getName() + " downloading info on " + tci.toKeyString());

					// Only the first recorded exception is kept; later failures are logged and
					// dropped.
					synchronized (transmissionExc)
					{
						if (transmissionExc.getValue() == null)
						{
							transmissionExc.setValue(ite);
						}
					}
				}
				finally
				{
					// Runs on success and on failure, so the connection closes and the thread
					// leaves the set, which lets the wait loop finish.
					customServer.closeConnections();

					synchronized (threadSet)
					{
						((Set)threadSet.getValue()).remove(this);
					}
				}
			}
		}

		// One thread per selected collection; none of them touches the client passed in.
		for (int i = 0; i < CollectionConfiguration.SELECTED_COLLECTIONS.size(); i++)
		{
			TrinityCollectionInfo tci = (TrinityCollectionInfo)CollectionConfiguration.SELECTED_COLLECTIONS.elementAt(i);

			new CollectionInfoDownloader(transmissionExc, myThreadSet, tci, commonStandard).start();
		}
		// wait for the threads to finish or error out
		while (transmissionExc.getValue() == null && ((Set)myThreadSet.getValue()).size() > 0)
		{
			try
			{
				Thread.sleep(50);
			}
			catch(InterruptedException e) {}
		}
		// check for errors
		InvalidTransmissionException ite = (InvalidTransmissionException)transmissionExc.getValue();
		// The wait ends as soon as any thread records an exception, so this can throw while other
		// threads are still replacing collections.
		if (ite != null)
		{
			throw ite;
		}

		return commonStandard;
	}

	/**
	 * Downloads or refreshes the configuration of every section of one collection, checks the
	 * field mappings, merges virtual sections, and puts the result into USER_COLLECTIONS and
	 * SELECTED_COLLECTIONS.
	 */
	protected void downloadCollectionInfo(InsightSmartClient insightSmartClient,
										TrinityCollectionInfo tciReference,
										String commonStandard) throws InvalidTransmissionException
	{
		// only load collection config if this section is not cached
		TrinityCollectionInfo tciPassed = findCollection(CollectionConfiguration.USER_COLLECTIONS, tciReference);
		// Stays null until the first section is processed.
		TrinityCollectionInfo tciResponse = null;
		// A virtual collection flattens into its sections; a simple collection yields itself as
		// the only element.
		Vector aggCollVector = VirtualCollectionInfo.flattenSingleInfo(tciPassed);

		for (int i=0; i<aggCollVector.size(); i++)
		{
			TrinityCollectionInfo tci = (TrinityCollectionInfo)aggCollVector.elementAt(i);

			// Sections not fully loaded get a full configuration fetch, while loaded ones are
			// updated in place and reused.
			if (!tci.isInfoComplete()) // not yet loaded from the server, get its config and FieldMappings...
			{
				tciResponse = insightSmartClient.getConfigurationInfo(tci, commonStandard);
				// now check for create priv and return along with the TCI
				InsightSmartClient local = new InsightSmartClient(tciResponse);
				// The personal collection create privilege is checked through a separate client
				// and stored on the response; INSIGHT_USER must already be set by
				// authenticateUser.
				tciResponse.setCanCreatePersonalCollections(local.canCreatePersonalCollections(INSIGHT_USER));
				local.closeConnections();
			}
			else
			{
				insightSmartClient.updateConfigurationInfo(tci, commonStandard);
				tciResponse = tci;
			}
			// A missing mapping list or any null entry marks the whole transmission invalid, which
			// callers turn into a retry or a launch error.
			if (tciResponse.dataFieldMappings == null)
			{
				debugOut("Data field mappings for collection " + tciResponse.getCollectionName() + " is undefined.");
				throw new InvalidTransmissionException();
			}
			for (int dfmIndex = 0; dfmIndex < tciResponse.dataFieldMappings.size(); dfmIndex++)
			{
				if (tciResponse.dataFieldMappings.elementAt(dfmIndex) == null)
				{
					debugOut("Error: In collection \"" + tciResponse.getCollectionName() + "\", FieldMapping is null \n\t\tfor thumbnail field: " + dfmIndex + " (counting from zero)");
					throw new InvalidTransmissionException();
				}
			}
			// A virtual collection swaps in the refreshed section, while a simple collection takes
			// the response itself.
			if (tciPassed instanceof VirtualCollectionInfo)
			{
				((VirtualCollectionInfo)tciPassed).replaceCollection(tciResponse);
			}
			else // tciPassed - simple tci case
			{
				tciPassed = tciResponse;
			}
		}
		// now that the configuration was received for all sections combine the results
		if ((tciPassed != null) && (tciPassed instanceof VirtualCollectionInfo))
		{
			((VirtualCollectionInfo)tciPassed).combineCollectionConfig();
			((VirtualCollectionInfo)tciPassed).setMinimumAgreedPrivileges();
		}
		// Only fully loaded results replace the stored entries; anything else throws
		// InvalidTransmissionException.
		if ((tciPassed != null) && tciPassed.isInfoComplete())
		{
			// replace the collection in both lists so the changed attributes come across
			replaceCollection(CollectionConfiguration.USER_COLLECTIONS, tciPassed);
			// Replacing in both lists keeps the two collections vectors pointing at the same
			// refreshed object.
			replaceCollection(CollectionConfiguration.SELECTED_COLLECTIONS, tciPassed);
		}
		else
		{
			throw new InvalidTransmissionException();
		}
	}

	/**
	 * Downloads the field list and server properties from the collection server.  Any failure is
	 * reported as an InvalidTransmissionException.
	 * @param insightSmartClient InsightSmartClient for downloading the server specific information.
	 * @param commonStandard String common field standard of the selected collections.
	 */
	public void downloadServerInformation(InsightSmartClient insightSmartClient, String commonStandard)
		throws InvalidTransmissionException
	{
		// Every exception inside, including the InvalidTransmissionException thrown here, is
		// wrapped again with its message, which may be null.
		try
		{
			serverProperties = insightSmartClient.getServerProps();
			// Server properties must exist, since the serverSupports* checks and the fuzzy date
			// help text come from them.
			if (serverProperties == null)
			{
				throw new InvalidTransmissionException();
			}
			debugOut("Server using: " + serverProperties.get("Implementation") + ", version "
				+ serverProperties.get("Version"));
			// if the server supports fuzzy dates, then retrieve the help text
			if (serverSupportsFuzzyDates())
			{
				// Stored only when the server reports fuzzy date support; a missing text falls
				// back to a fixed sentence.
				String ht = (String)serverProperties.get("FuzzyDateHelpText");
				if (ht != null)
				{
					CollectionConfiguration.FUZZY_DATE_HELP_TEXT = ht;
				}
				else
				{
					CollectionConfiguration.FUZZY_DATE_HELP_TEXT = "Sorry, no help available.";
				}
			}
			debugOut("Common standard: " + commonStandard);
			// Without a common field standard no field list can be fetched; the localized text
			// reaches the user as the exception message.
			if (InsightUtilities.isEmpty(commonStandard)) {
				throw new InvalidTransmissionException(InsightResourceBundleManager.getInstance().getResourceString("T_COMMON_FIELD_STANDARD_NOT_FOUND", null, null, "A common field standard was not found for the collection server selection.\nPlease select another."));
			}
			fieldListResults = insightSmartClient.getFieldList(commonStandard);
			// Needs at least one result whose first element has field mappings, otherwise the
			// transmission counts as invalid.
			if (fieldListResults == null || fieldListResults.size() == 0 ||
			((FieldListResult)fieldListResults.firstElement()).fieldMappings.size() == 0)
			{
				throw new InvalidTransmissionException();
			}
			// A workspace built later receives the same list through goToGroupWorkspace.
			if (theGroupWorkspace != null)
			{
				theGroupWorkspace.setServerInformation(fieldListResults);
			}
		}
		catch(Exception e)
		{
			throw new InvalidTransmissionException(e.getMessage());
		}
	}

	/**
	 * Displays a message to the user that no user connections are available.
	 */
	public void showNoSessionsAvailableMessage(Component parentComp, String message)
	{
		// Plain-string counterpart of showNoSessionsAvailableRbsMessage, used when resource
		// bundles are off.
		JOptionPane.showMessageDialog(parentComp, message, "Collection Server Access Denied", JOptionPane.WARNING_MESSAGE);
	}

	/**
	 * Displays the resource protected message to the user that no user connections are available.
	 */
	public void showNoSessionsAvailableRbsMessage(Container parentComp, ResourceBundleString[] messageRBS)
	{
		ResourceBundleString[] titleRBS;

		// The title is a resource key, so both title and body are localized by LocaleAwareJDialog.
		String noSessionsAvailableMessageTitle = "T_COLLECTION_SERVER_ACCESS_DENIED_TITLE_BAR";
		titleRBS = new ResourceBundleString[]
		{ new KeyString(noSessionsAvailableMessageTitle)};

		LocaleAwareJDialog.showConfirmDialog(parentComp, messageRBS,
			titleRBS, LocaleAwareJDialog.OK_OPTION, JOptionPane.WARNING_MESSAGE);
	}

	/**
	 * Looks in the server's properties hashtable for entry ObjectsEditable, and if true, returns true.
	 */
	public boolean serverSupportsObjectEditing()
	{
		// Reads the cached property table from the last downloadServerInformation; a missing table
		// or entry gives false.
		if (serverProperties != null)
		{
			Boolean propVal = (Boolean)serverProperties.get("ObjectsEditable");
			if (propVal != null && propVal.booleanValue())
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Looks in the server's properties hashtable for entry CollectionConfiguration, and if true, returns true.
	 */
	public boolean serverSupportsCollectionConfiguration(InsightSmartClient smartClient)
	{
		// Unlike the other checks, this one asks the given client for fresh properties instead of
		// the cached table.
		Boolean propVal = (Boolean)smartClient.getServerProps().get("CollectionConfiguration");

		if (propVal != null && propVal.booleanValue())
		{
			return true;
		}
		return false;
	}

	/**
	 * Looks in the server's properties hashtable for entry UCB_DB, and if true, returns true.
	 */
	public boolean isUcbServer()
	{
		// A missing table, missing entry or false value all give false.
		if (serverProperties != null)
		{
			Boolean propVal = (Boolean)serverProperties.get("UCB_DB");

			if (propVal != null && propVal.booleanValue())
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Looks in the server's properties hashtable for entry FuzzyDate, and if true, returns true.
	 */
	public boolean serverSupportsFuzzyDates()
	{
		// downloadServerInformation calls this to decide whether to store the fuzzy date help
		// text.
		if (serverProperties != null)
		{
			Boolean propVal = (Boolean)serverProperties.get("FuzzyDate");

			if (propVal != null && propVal.booleanValue())
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Looks in the server's properties hashtable for entry LexiconTree, and if true, returns true.
	 */
	public boolean serverSupportsUcbLexiconTrees()
	{
		// LexiconTree counts only when UCB_DB is also true.
		if (isUcbServer())
		{
			if (serverProperties != null)
			{
				Boolean propVal = (Boolean)serverProperties.get("LexiconTree");

				if (propVal != null && propVal.booleanValue())
				{
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Looks in the server's properties hashtable for entry JTIP, and if true, returns true.
	 */
	public boolean serverSupportsJtips()
	{
		// Same rule as the other checks: only a present Boolean true enables it.
		if (serverProperties != null)
		{
			Boolean propVal = (Boolean)serverProperties.get("JTIP");

			if (propVal != null && propVal.booleanValue())
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the collection server's allowance for the allowable number of images that can be sorted over.
	 * @return int AllowCollectionSortMax value. If an exception occurs, then return -1
	 */
	public int getServerAllowedSortMax()
	{
		// Returns -1 when the table is missing, the entry is absent or the value is not an
		// Integer; each case throws and is logged.
		int allowMaxValue = -1;

		try
		{
			allowMaxValue = ((Integer)serverProperties.get("AllowCollectionSortMax")).intValue();
		}
		catch (Exception e)
		{
			debugOut("Exception getting \"AllowCollectionSortMax\" server property:\n" +
				InsightUtilities.getStackTrace(e));
		}
		return allowMaxValue;
	}

	/**
	 * Retrieves the server version of the fuzzy date help message.
	 */
	public String getFuzzyHelpMessage()
	{
		// Fetched lazily from the user server; an empty answer is stored as a single space so
		// later calls do not query again.
		if (InsightUtilities.isEmpty(CollectionConfiguration.FUZZY_DATE_HELP_TEXT))
		{
			InsightUserClient userClient = new InsightUserClient(USER_SERVER_ADDRESS);
			CollectionConfiguration.FUZZY_DATE_HELP_TEXT = userClient.getDefaultFuzzyHelpMessage();
			userClient.closeConnection();
			userClient = null;
			if (InsightUtilities.isEmpty(CollectionConfiguration.FUZZY_DATE_HELP_TEXT))
			{
				CollectionConfiguration.FUZZY_DATE_HELP_TEXT = " ";
			}
		}
		return CollectionConfiguration.FUZZY_DATE_HELP_TEXT;
	}

	/**
	 * Asks the user server whether an image group file exists for the given group.
	 * @param ga GroupAttributes of the group.
	 */
	public boolean doesImageGroupFileExist(GroupAttributes ga)
	{
		InsightUserClient userClient;
		boolean theyDo = false;

		// An unreachable user server gives false, and the connection is closed either way.
		userClient = new InsightUserClient(Insight.USER_SERVER_ADDRESS);
		if (userClient.isConnectionGood())
		{
			theyDo = userClient.doesImageGroupFileExist(ga.getUserGroupName(),
														ga.getUserGroupCodeKey(),
														ga.getGroupName(),
														ga.getFolderID());
		}
		else
		{
			debugOut("At doesImageGroupFileExist(): unable to reach Insight User Server.");
		}
		userClient.closeConnection();
		userClient = null;
		return theyDo;
	}

	/**
	 * @return true if collection privileges allow this action.
	 */
	public boolean canExportAsHtml()
	{
		// These privilege getters return flags that CollectionConfiguration.configureCollection
		// sets for the current selection.
		return CollectionConfiguration.HTML_EXPORT_PRIV;
	}

	/**
	 * @return true if collection privileges allow this action.
	 */
	public boolean canEditLinks()
	{
		return CollectionConfiguration.LINK_PRIV;
	}

	/**
	 * @return true if collection privileges allow this action.
	 */
	public boolean canEditMultiviewImages()
	{
		return CollectionConfiguration.MVI_PRIV;
	}

	/**
	 * @return true if collection privileges allow this action.
	 */
	public boolean canEditMultipageDocuments()
	{
		return CollectionConfiguration.EDIT_MPD_PRIV;
	}

	/**
	 * @return true if collection privileges allow this action.
	 */
	public boolean canSaveDbGroups()
	{
		return CollectionConfiguration.SAVE_DB_GROUPS_PRIV;
	}

	/**
	 * @return true if collection privileges allow this action.
	 */
	public boolean canDeleteDbGroups()
	{
		return CollectionConfiguration.DELETE_DB_GROUPS_PRIV;
	}

	/**
	 * @return true if the given user group allows writing.
	 */
	public boolean canSaveToUserGroup(String userGroupName, String userGroupKey)
	{
		boolean saveAllowed = false;
		// An unknown group gives index -1 and so false; privileges here are already merged across
		// the selected collections by assembleUserGroupShells.
		int index = getUserGroupShellIndex(userGroupName, userGroupKey);
		if (index > -1 && index < userGroupShells.length)
		{
			saveAllowed = userGroupShells[index].isWritePriv();
		}
		return saveAllowed;
	}

	/**
	 * @return true if the given user group allows deleting.
	 */
	public boolean canDeleteFromUserGroup(String userGroupName, String userGroupKey)
	{
		boolean saveAllowed = false;
		// Same lookup as canSaveToUserGroup but reads the delete privilege.
		int index = getUserGroupShellIndex(userGroupName, userGroupKey);
		if (index > -1 && index < userGroupShells.length)
		{
			saveAllowed = userGroupShells[index].isDeletePriv();
		}
		return saveAllowed;
	}

	/**
	 * @return true if collection privileges allow this action.
	 */
	public boolean canExportSource()
	{
		// Every selected collection must grant source export; for example [A allowed, B denied]
		// gives false, and an empty or null selection also gives false.
		boolean allow = false;
		Vector colls = CollectionConfiguration.SELECTED_COLLECTIONS;

		if (colls != null)
		{
			for (int i=0; i<colls.size(); i++)
			{
				TrinityCollectionInfo tci = (TrinityCollectionInfo)colls.get(i);
				if ((tci != null) && (tci.getMedePrivileges() != null) && tci.getMedePrivileges().sourceExportPriv())
				{
					allow = true;
				}
				else
				{
					allow = false;
					break;
				}
			}
		}
		return allow;
	}

	/**
	 * Asks the collection servers whether a database group with the given name exists.
	 */
	public boolean doesDbGroupExist(String groupName, CollectionKey key)
	{
		InsightSmartClient insightSmartClient;
		boolean theyDo = false;

		// The client is built for the selected collections and the given key, and closed after the
		// single query; an unreachable server gives false.
		insightSmartClient = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS, key);
		if (insightSmartClient.areConnectionsGood())
		{
			theyDo = insightSmartClient.doesGroupExist(groupName, key);
		}
		else
		{
			debugOut("At doesDbGroupExist(): unable to reach Insight Smart Server.");
		}
		insightSmartClient.closeConnections();
		insightSmartClient = null;
		return theyDo;
	}

	/**
	 * Clears media viewers, presentations and multiview images in that order; does nothing before
	 * a media workspace exists.
	 */
	public void removeAllImagesFromMediaWorkspace()
	{
		if (theMediaWorkspace != null)
		{
			theMediaWorkspace.removeAllMediaViewers();
			theMediaWorkspace.removeAllPresentations();
			theMediaWorkspace.removeAllMultiviewImages();
		}
	}

	/**
	 * Returns the group workspace instance.
	 * @return GroupWorkspace
	 */
	public GroupWorkspace getGroupWorkspace()
	{
		return theGroupWorkspace;
	}

	/**
	 * @return MediaWorkspace parent class of the InsightMediaWorkspace
	 */
	public MediaWorkspace getMediaWorkspace()
	{
		return theMediaWorkspace;
	}

	/**
	 * Returns the media workspace reference.
	 * @return InsightMediaWorkspace the media workspace instance
	 */
	public InsightMediaWorkspace getInsightMediaWorkspace()
	{
		return theMediaWorkspace;
	}

	/**
	 * Creates the media workspace if one has not already been created.
	 * @return boolean true if created, false if a workspace already exists
	 */
	public boolean createMediaWorkspace()
	{
		// Returns false when a workspace already exists, so callers can call it freely.
		if (theMediaWorkspace == null)
		{
			theMediaWorkspace = new InsightMediaWorkspace(this);
			return true;
		}
		return false;
	}

	/**
	 * Creates the MediaWorkspace if needed and activates its frame.
	 */
	public void goToMediaWorkspace()
	{
		// Removes the media player from the group workspace menu before showing the media
		// workspace.
		InsightConstants.main.showWaitCursor(true);

		if (getGroupWorkspace() != null)
		{
			getGroupWorkspace().getGroupWorkspaceMenu().removeMediaPlayer();
		}
		createMediaWorkspace();

		theMediaWorkspace.activate();

		// The links button follows InsightConstants.LINKS_ENABLED each time the workspace is
		// shown.
		theMediaWorkspace.getControlPanel().getEditLinksButton().setEnabled(InsightConstants.LINKS_ENABLED);

		InsightConstants.main.showWaitCursor(false);

		// The notice shows once: setMacMemoryNotice(false) runs before the dialog and persists, so
		// later workspaces and later runs skip it.
		if (InsightConstants.EXECUTING_ON_MACINTOSH && InsightConstants.MAC_MEMORY_NOTICE_ENABLED)
		{
			//turn the notice off for all future media workspaces
			setMacMemoryNotice(false);

			if (InsightConstants.USE_RESOURCE_BUNDLE)
            {
				LocaleAwareJDialog.showConfirmDialog( theMediaWorkspace.getFrame(),
												new ResourceBundleString[]{new KeyString("T_USE_OF_MULTIPLE_HIGH_RES"), new ValueString("\n"),
																		   new KeyString("T_IF_IMAGE_WORKSPACE_PERFORMANCE"),  new ValueString("\n"),
																		   new KeyString("T_INCREASE_MEMORY"),          new ValueString("\n"),
																		   new KeyString("T_SHOULD_BE_ON")},
												new ResourceBundleString[]{new KeyString("T_MEMORY_NOTICE_TITLE_BAR")},
												LocaleAwareJDialog.OK_OPTION,
												JOptionPane.WARNING_MESSAGE);
            }
            else
            {
				JOptionPane.showMessageDialog(	theMediaWorkspace.getFrame(),
												"Use of multiple, high resolution images is memory intensive.\n" +
												"If media workspace performance becomes sluggish, \n" +
												"increase physical or virtual memory.  MacIntosh virtual memory \n" +
												"should be on.  Higher physical memory is most effective.",
												"MEMORY NOTICE",
												JOptionPane.WARNING_MESSAGE );
            }
		}
	}

	/**
	 * Creates the GroupWorkspace object if needed and activates its frame.
	 */
	public void goToGroupWorkspace()
	{
		goToGroupWorkspace(true);
	}

	/**
	 * Handles the initial creation and activation of the group workspace, with the ability
	 * to perform initial activity.
	 *
	 * @param performInitialActivity true if initial activity is to be performed
	 */
	public void goToGroupWorkspace(boolean performInitialActivity)
	{
		// The first call builds the workspace in a fixed order with splash progress titles:
		// images, components, background, collection backgrounds, positioning and server fields.
		// Later calls only reposition and show it.
		showWaitCursor(true);
		final MutableBoolean keepWaitCursor = new MutableBoolean(false);

		if (getGroupWorkspace() == null)
		{
			if (splash != null)
            {
            	if (InsightConstants.USE_RESOURCE_BUNDLE)
            	{
            		splash.updateTitle(new KeyString("T_CREATING_MAIN_WINDOW"));
            	}
            	else
            	{
            		splash.updateTitle("Creating main window");
            	}
            }
			createGroupWorkspace();

			// show the wait cursor again after creating the workspace
			showWaitCursor(true);

			if (splash != null)
            {
            	if(InsightConstants.USE_RESOURCE_BUNDLE)
            	{
            		splash.updateTitle(new KeyString("T_LOADING_IMAGES"));
            	}
            	else
            	{
            		splash.updateTitle("Loading images");
            	}
            }
			// Each splash update is guarded, since this method also runs after the splash is
			// closed.
			theGroupWorkspace.loadUserInterfaceImages();
			if (splash != null)
            {
            	if (InsightConstants.USE_RESOURCE_BUNDLE)
            	{
            		splash.updateTitle(new KeyString("T_CREATING_COMPONENTS"));
            	}
            	else
            	{
            		splash.updateTitle("Creating components");
            	}
            }
			theGroupWorkspace.createMainComponents();
			if (splash != null)
            {
            	if (InsightConstants.USE_RESOURCE_BUNDLE)
            	{
            		splash.updateTitle(new KeyString("T_CONFIGURING_MAIN_WINDOW"));
            	}
            	else
            	{
            		splash.updateTitle("Configuring main window");
            	}
            }
			theGroupWorkspace.createGroupWorkspaceBackground();

			debugOut("Loading collection background.", Debug.HIGH);

			if (splash != null)
            {
            	if (InsightConstants.USE_RESOURCE_BUNDLE)
            	{
            		splash.updateTitle(new KeyString("T_LOADING_COLLECTION_BACKGROUND"));
            	}
            	else
            	{
            		splash.updateTitle("Loading collection background.");
            	}
           	}

			// Background progress is shown on the splash only while it exists.
			theGroupWorkspace.loadCollectionBackgroundImages((splash != null) ? splash.createCollectionImageProgress() : null, splash);
			if (splash != null)
            {
            	if (InsightConstants.USE_RESOURCE_BUNDLE)
            	{
            		splash.updateTitle(new KeyString("T_POSITIONING_COMPONENTS"));
            	}
            	else
            	{
            		splash.updateTitle("Positioning main window components");
            	}
            }

			theGroupWorkspace.positionGroupWorkspace();
			// addNotify makes the frame displayable so the layout below works with real component
			// sizes before the frame is shown.
			theGroupWorkspace.getFrame().addNotify();
			theGroupWorkspace.doLayout();
			// fieldListResults was filled by downloadServerInformation before this first build.
			theGroupWorkspace.setServerInformation(fieldListResults);
			if (performInitialActivity)
			{
				// A one-shot 300 ms timer sends "initial-activity" to the workspace; launchMedia
				// waits for that activity when it created the workspace.
				CommandTimer ct = new CommandTimer(300, theGroupWorkspace, "initial-activity");
				ct.setRepeats(false);
				ct.start();
			}
			theGroupWorkspace.getFrame().requestFocus();

			// After a fresh build the wait cursor stays on when the frame appears.
			keepWaitCursor.setValue(true);
		}

		theGroupWorkspace.positionGroupWorkspace();
		theGroupWorkspace.doLayout();


		// Shows the frame, brings it forward, and clears the wait cursor unless the workspace was
		// just built.
		Runnable runnable = new Runnable()
		{
			public void run()
			{
				getGroupWorkspace().getFrame().setVisible(true);
				getGroupWorkspace().getFrame().toFront();

				if (!keepWaitCursor.getValue())
				{
					showWaitCursor(false);
				}
			}
		};

		boolean runLater = false;

		// Compares the group frame's inner area with the media frame; for example bounds
		// (0,0,800,600) with insets left 4, right 4, top 22 and bottom 4 give (4,22,792,574).
		if (getMediaWorkspace() != null)
		{
			Rectangle r1 = getGroupWorkspace().getFrame().getBounds();
			Insets in = getGroupWorkspace().getFrame().getInsets();

			r1.x += in.left;
			r1.y += in.top;
			r1.width -= in.left;
			r1.width -= in.right;
			r1.height -= in.top;
			r1.height -= in.bottom;

			// the group workspace is shown later when the media workspace covers it
			runLater = getMediaWorkspace().getFrame().getBounds().contains(r1);
		}

		// When hidden behind the media frame, the group frame is hidden first and shown on the
		// event thread afterwards.
		if (runLater)
		{
			getGroupWorkspace().getFrame().setVisible(false);
			SwingUtilities.invokeLater(runnable);
		}
		else
		{
			runnable.run();
		}

		// Records the current screen for the bug reporting tool.
		BugTool.setSectionAndScreen("Group Window", "Group Window");
	}

	public void helpMenu()
	{
		InsightHelper.launchBrowser(CollectionConfiguration.HELP_IMAGE);
	}

	/**
	 * Generates an InsightUrl referencing this MediaViewer, which may be dropped into another
	 * URL field.
	 */
	public void generateInsightUrl(MediaViewer mediaViewer)
	{
		if (mediaViewer != null)
		{
			// The generated link is copied and announced over the media workspace frame, so that
			// workspace must exist.
			HotSpotUrl iu = new HotSpotUrl(mediaViewer);

			debugOut("Generated InsightURL from MediaViewer: " + iu);
			transferInsightUrlToClipboard(iu.toString(), getMediaWorkspace().getFrame());
		}
	}

	/**
	 * Generates an InsightUrl referencing this Thumbnail, which may be dropped into another
	 * URL field.
	 */
	public void generateInsightUrl(Thumbnail thumbnail)
	{
		if (thumbnail != null)
		{
			// Same flow for a thumbnail, with the group workspace frame as dialog parent.
			HotSpotUrl iu = new HotSpotUrl(thumbnail);

			debugOut("Generated InsightURL from Thumbnail: " + iu);
			transferInsightUrlToClipboard(iu.toString(), getGroupWorkspace().getFrame());
		}
	}

	/**
	 * Copies the given InsightUrl string to the system clipboard and notifies the user.
	 * @param insightUrl String to copy
	 * @param container Container used as the parent of the notification dialog
	 */
	public void transferInsightUrlToClipboard(String insightUrl, Container container)
	{
		if (insightUrl != null)
		{
			// A temporary text field copies the string through Swing's copy, which uses the system
			// clipboard.
			JTextField jtf = new JTextField(insightUrl);
			jtf.selectAll();
			jtf.copy();
			LocaleAwareJDialog.showConfirmDialog( container,
											new ResourceBundleString[]{new KeyString("T_QTVR_HOTSPOT_INSIGHT_LINK_GENERATED"),new ValueString("\n")},
											new ResourceBundleString[]{new KeyString("T_QTVR_HOTSPOT_INSIGHT_LINK_GENERATED_TITLE_BAR")},
											LocaleAwareJDialog.OK_OPTION,
											LocaleAwareJDialog.PLAIN_MESSAGE);
		}
	}

	/**
	 * Returns reference to JFrame that is currently active on-screen.
	 * @return JFrame
	 */
	public JFrame getActiveFrame()
	{
		JFrame theFrame;

		// Prefers the group frame; it needs theGroupWorkspace to exist, and theMediaWorkspace too
		// whenever the group frame is hidden.
		if (theGroupWorkspace.getFrame().isVisible())
		{
			theFrame = theGroupWorkspace.getFrame();
		}
		else if (theMediaWorkspace.getFrame().isVisible())
		{
			theFrame = theMediaWorkspace.getFrame();
		}
		else
		{
			theFrame = null;
		}

		return theFrame;
	}

	/**
	 * @return the index of the UserGroupShell
	 */
	public int getUserGroupShellIndex(String userGroupName, String userGroupCodeKey)
	{
		// Both name and code key must match; a null argument gives -1, and userGroupShells must
		// already be assembled.
		int index = -1;

		if (userGroupName != null && userGroupCodeKey != null)
		{
			for (int i = 0; i < userGroupShells.length; i++)
			{
				if (userGroupName.equals(userGroupShells[i].getName()) &&
					userGroupCodeKey.equals(userGroupShells[i].getCodeKey()))
				{
					index = i;
					break;
				}
			}
		}
		return index;
	}

	/**
	 * @return UserGroupShell
	 */
	public UserGroupShell getUserGroupShell(String userGroupName, String userGroupCodeKey)
	{
		UserGroupShell shell = null;
		// Returns the shared shell from the merged array, or null when not found.
		int index = getUserGroupShellIndex(userGroupName, userGroupCodeKey);

		if (index > -1)
		{
			shell = userGroupShells[index];
		}
		return shell;
	}

	/**
	 * @return UserGroupShell[]
	 */
	public UserGroupShell[] getUserGroupShells()
	{
		return userGroupShells;
	}

	/**
	 * @return Vector
	 */
	public Vector getUserGroupShellsVector()
	{
		return userGroupShellsVector;
	}

	/**
	 * Merges shells of all selected collections into one list; equal shells are combined by
	 * keeping a privilege only if every collection grants it. For example shell G with write and
	 * delete in A, but write only in B, ends with write only.
	 */
	protected void assembleUserGroupShells()
	{
		userGroupShellsVector = new Vector();

		for (int i = 0; i < CollectionConfiguration.SELECTED_COLLECTIONS.size(); i++)
		{
			int index;
			TrinityCollectionInfo tci = (TrinityCollectionInfo)CollectionConfiguration.SELECTED_COLLECTIONS.elementAt(i);

			for (int j = 0; (tci.userGroupShells != null) && (j < tci.userGroupShells.length); j++)
			{
				// Equality for indexOf comes from UserGroupShell.equals, so shells of different
				// collections can merge.
				if ((index = userGroupShellsVector.indexOf(tci.userGroupShells[j])) > -1)
				{
					// reconcile multiple collection instances into single shell
					UserGroupShell ugs = (UserGroupShell)userGroupShellsVector.elementAt(index);

					if (!tci.userGroupShells[j].isWritePriv())
					{
						ugs.setWritePriv(false);
					}
					if (!tci.userGroupShells[j].isDeletePriv())
					{
						ugs.setDeletePriv(false);
					}
				}
				else
				{
					// Clones are stored so lowering privileges during the merge never changes the
					// shells held by each collection.
					userGroupShellsVector.addElement(tci.userGroupShells[j].clone());
				}
			}
		}
		userGroupShells = new UserGroupShell[userGroupShellsVector.size()];
		userGroupShellsVector.copyInto(userGroupShells);
	}

	/**
	 * Keeps the first of several selections sharing session group name, code key, server address
	 * and port; personal collections are never removed as duplicates.
	 */
	public Vector removeDuplicateUserGroups(Vector selections)
	{
		Vector noDups = new Vector(selections.size());

		for (int i = 0; i < selections.size(); i++)
		{
			TrinityCollectionInfo newTci = (TrinityCollectionInfo)selections.elementAt(i);
			boolean uniqueness = true;

			for (int j = 0; j < noDups.size(); j++)
			{
				TrinityCollectionInfo oldTci = (TrinityCollectionInfo)noDups.elementAt(j);

				try
				{
					// Any exception during comparison, for example a null name, counts the
					// selection as unique, so it is kept.
					if (newTci.getSessionGroupName().equals(oldTci.getSessionGroupName()) &&
						newTci.getSessionCodeKey().equals(oldTci.getSessionCodeKey()) &&
						newTci.getServerAddress().equals(oldTci.getServerAddress()) &&
						newTci.getServerPort() == oldTci.getServerPort() &&
						!newTci.isPersonalCollection())
					{
						uniqueness = false;
						break;
					}
				}
				catch (Exception e)
				{
					uniqueness = true;
				}
			}
			if (uniqueness)
			{
				noDups.addElement(newTci);
			}
		}
		return noDups;
	}

	/**
	 * Cycles through the selected collections and attempts to open a new user group session for all that need one.
	 */
	public void startUserGroupSessions() throws GroupSessionUnavailableException
	{
		// Opens sessions only for collections that do not have one, downloads user group shells
		// for new sessions, starts or extends the connection monitor with the shortest timeout,
		// then merges the shells. Any collection left without a session raises
		// GroupSessionUnavailableException before the merge.
		Vector sessionObjects;
		Vector pendingSessions = VirtualCollectionInfo.flattenCollectionList(CollectionConfiguration.SELECTED_COLLECTIONS);
		Vector failedSessions = null;
		InsightSmartClient insightSmartClient;
		int lowestInactivityValue = -1;

		// Once the monitor runs, only collections lacking a session are requested.
		if (connectionMonitor != null && userGroupSessionsStarted)
		{
			// find out just the difference between the sessions we have and the sessions we need to open
			pendingSessions = findDifference(pendingSessions, connectionMonitor.getCurrentSessions());
		}
		insightSmartClient = new InsightSmartClient(pendingSessions);

		if (END_PREVIOUS_SESSION)
		{
			debugOut("Ending previous user group sessions.");
			insightSmartClient.endSession();
			END_PREVIOUS_SESSION = false;
		}

		// Returns the collection objects that received a session; its size is compared with the
		// request below.
		sessionObjects = insightSmartClient.startSessions();
		insightSmartClient.closeConnections();
		insightSmartClient = null;

		if (!sessionObjects.isEmpty())
		{
			// fetch the user group lists for the new sessions
			InsightUserClient userClient = new InsightUserClient(Insight.USER_SERVER_ADDRESS);
			// The shell list fetched for the first shell-less session is reused for every later
			// one in this call.
			List newShellsVector = null;

			for (int i = 0; i < sessionObjects.size(); i++)
			{
				TrinityCollectionInfo tci = (TrinityCollectionInfo)sessionObjects.elementAt(i);

				tci.setProfileID(tci.sessionResults.profileID);

				if (tci.userGroupShells == null)
				{
					// a new session was made, download the shells to session-specific config information
					if (newShellsVector == null)
					{
						// Personal collections under LDAP authorization use the static user share
						// list, an empty list when none, while others ask for the legacy list by
						// user ID.
						if (tci.isPersonalCollection())
						{
							if (InsightUserManager.getInstance().getAuthorizationHandler() instanceof LDAPAuthorizationHandler)
							{
								newShellsVector = InsightUserClient.USER_SHARES_STATIC;
								if (newShellsVector == null)
								{
									newShellsVector = new Vector();
								}
							}
							else
							{
								newShellsVector = userClient.getLegacyUserGroupList(getInsightUser().getUserID());
							}
						}
						else
						{
							newShellsVector = userClient.getLegacyUserGroupList(tci.getUserGroupProfileID());
						}
					}
					// The virtual parent gets the same shells, so both levels report one set.
					tci.userGroupShells = (UserGroupShell[])newShellsVector.toArray(new UserGroupShell[0]);
					if (tci.getVCIReference() != null)
					{
						tci.getVCIReference().userGroupShells = tci.userGroupShells;
					}
				}
				else
				{
					if (newShellsVector == null)
					{
						// A session that already had shells seeds the reused list for later
						// sessions without shells.
						newShellsVector = Arrays.asList(tci.userGroupShells);
					}
				}
				// Keeps the shortest timeout; for example sessions of 30, 15 and 20 minutes give
				// 15.
				if (lowestInactivityValue == -1)
				{
					lowestInactivityValue = tci.sessionResults.timeoutMinutes;
				}
				else if (tci.sessionResults.timeoutMinutes < lowestInactivityValue)
				{
					lowestInactivityValue = tci.sessionResults.timeoutMinutes;
				}
			}
			userClient.closeConnection();
			userClient = null;

			// The monitor is created once with the first timeout found; later calls only add
			// collections.
			if (lowestInactivityValue >= 0)
			{
				if (connectionMonitor == null)
				{
					connectionMonitor = new ConnectionMonitor(lowestInactivityValue, sessionObjects);
					connectionMonitor.start();
				}
				else
				{
					connectionMonitor.addNewCollections(sessionObjects);
				}
			}
			userGroupSessionsStarted = true;
		}

		// A count mismatch means some sessions failed; findDifference names them for the
		// exception.
		if (sessionObjects.size() != pendingSessions.size())
		{
			failedSessions = findDifference(pendingSessions, sessionObjects);
			GroupSessionUnavailableException gsue = new GroupSessionUnavailableException("User group session not available.");

			gsue.setFailedSessions(failedSessions);

			throw gsue;
		}

		// Runs only after every session succeeded, so userGroupShells covers the whole selection.
		assembleUserGroupShells();
	}

	/**
	 * Grabs all the current open user group sessions and ends all except the ones in excludeVector.
	 * @param excludeVector collections that are still needed and should remain open
	 */
	public void endUserGroupSessionsExclude(Vector excludeVector)
	{
		// Flattening lists virtual sections one by one, matching how sessions were opened.
		if (connectionMonitor != null && userGroupSessionsStarted)
		{
			Vector diffVector = VirtualCollectionInfo.flattenCollectionList(excludeVector);

			connectionMonitor.endGroupSessionsExclude(diffVector);
		}
	}

	/**
	 * Ends all user group sessions for all of the currently available collections.
	 */
	public void endAllUserGroupSessions()
	{
		// Resets the flag so the next startUserGroupSessions requests every collection again.
		if (connectionMonitor != null && userGroupSessionsStarted)
		{
			connectionMonitor.endAllGroupSessions();
			userGroupSessionsStarted = false;
		}
	}

	/**
	 * Closes all group windows and exits the program cleanly.
	 */
	public void exitProgram()
	{
		// Sessions end before group windows close; then the cache is cleared, the instance
		// released and, if requested, the servers shut down before exit status 0.
		endAllUserGroupSessions();

		if (theGroupWorkspace != null)
		{
			theGroupWorkspace.closeGroupWindows();
		}

		debugOut("Clearing image cache.");
		MediaLoadManager.clearCache();
		debugOut("Releasing Insight instance.");
		InsightLauncher.releaseInstance();

		if (shutdownServerOnExit)
		{
			InsightSmartClient insightSmartClient =
				new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS);
			insightSmartClient.shutdown();
			insightSmartClient.closeConnections();
		}

		debugOut("Exiting.");

		System.exit(0);
	}

	/**
	 * Cleanly exits the Insight application.
	 */
	public void exitProgramFromSplash()
	{
		// Used before any workspace exists, so there are no windows to close or cache to clear.
		endAllUserGroupSessions();
		debugOut("Releasing Insight instance.");
		InsightLauncher.releaseInstance();
		debugOut("Exiting.");
		System.exit(0);
	}

	public void showResourceBundleLoadFailureMessage(String language, String country)
	{
		if (splash != null)
		{
			// Only while the splash shows; the language name is given in its own language, for
			// example "fr" and "FR" give "français".
			String message = "The resource bundle for " +
							 (new Locale(language, country)).getDisplayLanguage(new Locale(language, country)) +
							 " is not available.";

			JOptionPane.showMessageDialog(splash.splashWindow, message, "Resource Bundle Not Available", JOptionPane.WARNING_MESSAGE);
		}
	}

	/** Repaints all known Insight windows. */
	public void repaintApplication()
	{
		// Repaints every window that exists; the group workspace is laid out again after the
		// immediate repaint.
		if (splash != null)
		{
			repaintTree(splash.splashWindow);
		}
		if (theGroupWorkspace != null)
		{
			theGroupWorkspace.getGroupWorkspaceMenu().deselectMenus();
			theGroupWorkspace.doLayout();
			repaintTree(theGroupWorkspace.getFrame());
		}
		if (theMediaWorkspace != null)
		{
			theMediaWorkspace.createControlPanel();
			theMediaWorkspace.getControlPanel().setLoadingMessage();
			repaintTree(theMediaWorkspace.getFrame());
		}
		Repainter.repaintImmediately();
		if (theGroupWorkspace != null)
		{
			theGroupWorkspace.doLayout();
		}
	}

	/**
	 * Depth first under the tree lock: child containers recurse, other children repaint, and each
	 * container repaints itself last.
	 */
	protected void repaintTree(Container targetContainer)
	{
		synchronized(targetContainer.getTreeLock())
		{
			for (int i=0; i<targetContainer.getComponentCount(); i++)
			{
				Component targetChild = targetContainer.getComponent(i);

				if (targetChild instanceof Container) {
					repaintTree((Container)targetChild);
				} else if (targetChild != null) {
					targetChild.repaint();
				}
			}
			if (targetContainer != null)
				targetContainer.repaint();
		}
	}

	/**
	 * Handles a second launch while running: during startup the splash is only raised; later a
	 * collection key opens media, otherwise the visible workspace comes to front.
	 */
	public void handleLaunchParams(String[] commandLineArguments)
	{
		InsightLaunchParams launchParams = InsightLaunchParams.getLaunchParams(commandLineArguments);

		if (splash != null)
		{
			splash.toFront();
		}
		else if ((launchParams != null) && (launchParams.getCollectionKey() != null))
		{
			launchMedia(launchParams);
		}
		else
		{
			if ((getGroupWorkspace() != null) && (getGroupWorkspace().getFrame().isVisible()))
			{
				getGroupWorkspace().getFrame().toFront();
			}
			else if ((getMediaWorkspace() != null) && (getMediaWorkspace().getFrame().isVisible()))
			{
				getMediaWorkspace().getFrame().toFront();
			}
		}
	}

	/**
	 * Opens or reuses a workspace, shows a cancellable progress dialog, connects the launch
	 * collection if not yet selected, then opens the requested group or loads the listed media.
	 * Any failure becomes an exception that closes the dialog and shows a launch error.
	 */
	public void launchMedia(InsightLaunchParams launchParams)
	{
		if ((launchParams != null) && (launchParams.getCollectionKey() != null))
		{
			JDialog dialog = null;
			Container parent = null;
			InsightSmartClient customServer = null;
			boolean downloadCollection = false;

			if (launchParams.toGroupWorkspace())
			{
				// Only a workspace created by this call needs to wait for its initial activity.
				downloadCollection = (getGroupWorkspace() == null);

				boolean performInitialActivity = (launchParams.getInitialGroupAttributes() == null);

				goToGroupWorkspace(performInitialActivity);

				parent = getGroupWorkspace().getFrame();

				if (performInitialActivity)
				{
					// Polls every 10 ms until the new workspace ran its initial activity, so the
					// launch does not race it.
					while (downloadCollection && !getGroupWorkspace().isPerformInitialActivityCalled())
					{
						try
						{
							Thread.sleep(10);
						}
						catch (Exception e) {}
					}
				}
			}
			else
			{
				goToMediaWorkspace();

				// Dialogs then sit over the media workspace desktop.
				parent = getMediaWorkspace().getDesktop();
			}

			// Becomes false when the user closes the dialog; each step checks it before
			// continuing.
			final MutableBoolean keepChecking = new MutableBoolean(true);

			// Cancel is the only button, so closing the dialog means cancelling.
			JOptionPane pane = new JOptionPane("Locating collection server.", JOptionPane.PLAIN_MESSAGE, JOptionPane.DEFAULT_OPTION, null, new String[] { "Cancel"});

			dialog = pane.createDialog(parent, "Launch");

			if (InsightConstants.EXECUTING_ON_MACINTOSH && InsightConstants.JVM_VERSION >= 140)
			{
				dialog.setModal(false);
			}

			dialog.setSize(300, dialog.getHeight());

			final JDialog tempDialog = dialog;

			Runnable r1 = new Runnable()
			{
				public void run()
				{
					tempDialog.show();

					// the modal dialog returns when it is closed, which cancels the launch
					if (!InsightConstants.EXECUTING_ON_MACINTOSH || InsightConstants.JVM_VERSION < 140)
					{
						keepChecking.setValue(false);
					}
				}
			};

			// A separate thread shows the dialog, since a modal show blocks until it closes.
			Thread t1 = new Thread(r1);
			t1.start();

			boolean dialogShowing = false;

			// Waits until the dialog shows, so progress messages are visible and cancelling works.
			while (!dialogShowing)
			{
				try
				{
					Thread.sleep(10);
				}
				catch (Exception ex)
				{
				}

				dialogShowing = dialog.isShowing();
			}

			try
			{
				// The collection comes from the user's collections by key; null means unknown or
				// not allowed.
				TrinityCollectionInfo tci = TrinityCollectionInfo.getTci(CollectionConfiguration.USER_COLLECTIONS, launchParams.getCollectionKey());

				if (tci != null)
				{
					customServer = new InsightSmartClient(tci);
					if (customServer.isConnectionGood(tci))
					{
						pane.setMessage("Contacted collection server.");
						// An already selected collection skips connecting and goes straight to the
						// group or media steps.
						if (!CollectionConfiguration.SELECTED_COLLECTIONS.contains(tci))
						{
							// Added before the checks and removed again on cancel or failure.
							CollectionConfiguration.SELECTED_COLLECTIONS.addElement(tci);

							if (!keepChecking.getValue())
							{
								CollectionConfiguration.SELECTED_COLLECTIONS.removeElement(tci);

								throw new Exception("Media launch cancelled.");
							}

							pane.setMessage("Verifying version.");

							// An empty list of incompatible servers means the version matches.
							if (customServer.verifyVersion(6, 20, 2).isEmpty())
							{
								if (!keepChecking.getValue())
								{
									CollectionConfiguration.SELECTED_COLLECTIONS.removeElement(tci);
									throw new Exception("Media launch cancelled.");
								}

								customServer.closeConnections();
								customServer = null;
								// A new client over the whole selection, which now includes this
								// collection.
								customServer = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS);
								try
								{
									pane.setMessage("Starting user group session.");
									startUserGroupSessions();
								}
								catch (GroupSessionUnavailableException gsue)
								{
									debugOut("Group session unavailable.");
									pane.setMessage("Group session unavailable.");
									CollectionConfiguration.SELECTED_COLLECTIONS.removeElement(tci);
									// The failed collection is removed and its sessions ended,
									// leaving other sessions open.
									endUserGroupSessionsExclude(CollectionConfiguration.SELECTED_COLLECTIONS);
									String message = "Group session unavailable.";
									throw new Exception(message);
								}
								try
								{
									pane.setMessage("Downloading collection server information.");
									// Same download order as startup: collection info first, then
									// server info with a fresh client.
									String commonStandard = downloadCollectionInfo(customServer);
									customServer.closeConnections();
									customServer = null;
									customServer = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS);
									downloadServerInformation(customServer, commonStandard);
								}
								catch (InvalidTransmissionException ite)
								{
									debugOut("Invalid transmission.");
									pane.setMessage("Invalid transmission from collection server.");
									CollectionConfiguration.SELECTED_COLLECTIONS.removeElement(tci);
									endUserGroupSessionsExclude(CollectionConfiguration.SELECTED_COLLECTIONS);
									String message = "Invalid transmission from collection server.";
									throw new Exception(message);
								}
								pane.setMessage("Configuring collection.");
								setCollectionConfiguration(CollectionConfiguration.SELECTED_COLLECTIONS);
								// An existing group workspace reloads its background and initial
								// group for the new selection.
								if (getGroupWorkspace() != null)
								{
									pane.setMessage("Reloading group workspace background.");
									getGroupWorkspace().reloadBackground();
									getGroupWorkspace().getGroupWindowManager().setIgnoreActiveWindowFields(true);
									pane.setMessage("Reloading collection group.");
									getGroupWorkspace().reloadInitialGroup();
								}
							}
							else
							{
								String message = "Collection server " + tci.toKeyString() + " version is not compatible.";
								debugOut(message);
								pane.setMessage(message);
								CollectionConfiguration.SELECTED_COLLECTIONS.removeElement(tci);
								throw new Exception(message);
							}
						}
					}
					else
					{
						pane.setMessage("Collection server not responding.");
						debugOut("Could not contact collection server.");
						String message = "Collection server not responding.";
						throw new Exception(message);
					}
				}
				else
				{
					String message = "Sorry, the specified collection server either does not exist\nor is not available to you.";
					throw new Exception(message);
				}
				MediaViewer media = null;

				if (launchParams.toGroupWorkspace())
				{
					if (launchParams.getInitialGroupAttributes() != null)
					{
						GroupAttributes ga = launchParams.getInitialGroupAttributes();
						debugOut("Found GroupAttributes: " + ga.getGroupName());

						// A section of a virtual collection opens under its parent's name.
						if (tci.getVCIReference() != null)
						{
							ga.setCollectionName(tci.getVCIReference().getCollectionName());
						}
						else
						{
							ga.setCollectionName(tci.getCollectionName());
						}
						// Launched groups open read-only.
						ga.setReadOnly(true);

						if (getGroupWorkspace().getGroupWindowManager().isFull())
						{
							String message = "Maximum number of group windows open.\nPlease close a window and try again.";
							throw new Exception(message);
						}
						else if (!keepChecking.getValue())
						{
							throw new Exception("Launch group cancelled.");
						}

						GroupWindow openWindow = getGroupWorkspace().getGroupWindowManager().getGroupWindow(ga.getGroupName(),
																										ga.isReadOnly());
						// initial activity 3 delivers the search criteria to the group
						if (openWindow != null)
						{
							// An already open window is reused instead of opening a second copy.
							getGroupWorkspace().getGroupWindowManager().setActiveWindow(openWindow);
							if ((launchParams.getInitialGwActivity() == 3) &&
								InsightUtilities.isNonEmpty(launchParams.getSearchCriteria()))
							{
								openWindow.setCriteria(launchParams.getSearchCriteria());
							}
						}
						else
						{
							pane.setMessage("Opening group " + ga.getGroupName() + ".");
							pane.repaint();

							// Forces the dialog message to paint at once, since this thread keeps
							// working.
							try
							{
								(RepaintManager.currentManager(pane)).paintDirtyRegions();
							}
							catch (Exception ex)
							{
							}

							debugOut("Opening group " + ga.getGroupName() + ".");

							// Search criteria are queued before opening, so the new window
							// receives them.
							if ((launchParams.getInitialGwActivity() == 3) &&
								InsightUtilities.isNonEmpty(launchParams.getSearchCriteria()))
							{
								getGroupWorkspace().getGroupWindowManager().deliverSearchToNextGroup(launchParams.getSearchCriteria());
							}
							openWindow =
								getGroupWorkspace().getGroupWorkspaceMenu().openGroup(ga);
							getGroupWorkspace().getGroupWorkspaceMenu().deselectMenus();

							if (openWindow == null)
							{
								String message = "Group " + ga.getGroupName() + " does not exist.";
								throw new Exception(message);
							}
						}
					}
					// Activity 0 closes any menu; otherwise the search menu may open.
					if (launchParams.getInitialGwActivity() == 0)
					{
						getGroupWorkspace().getGroupWorkspaceMenu().deselectMenus();
					}
					else if (launchParams.showSearchMenu())
					{
						debugOut("Calling getGroupWorkspace().getGroupWorkspaceMenu().menuSearch().");
						getGroupWorkspace().getGroupWorkspaceMenu().menuSearch();
					}
				}
				if (launchParams.toMediaWorkspace())
				{
					List mediaToLaunch = launchParams.getMediaToLaunch();

					// Each medium is skipped when its IDs are not positive or the server gives no
					// image files.
					if (InsightUtilities.isNonEmpty(mediaToLaunch))
					{
						goToMediaWorkspace();
						dialog.toFront();

						for (int i = 0; ((mediaToLaunch != null) && (i < mediaToLaunch.size())); i++)
						{
							InsightLaunchMedium mediaInfo = (InsightLaunchMedium)mediaToLaunch.get(i);

							if ((mediaInfo.getObjectID() <= 0) ||
								(mediaInfo.getImageID() <= 0))
							{
								continue;
							}

							List imageFiles = null;

							if (customServer.areConnectionsGood())
							{
								imageFiles = customServer.getImageFiles(mediaInfo.getImageID(), tci);
							}
							if (!InsightUtilities.isNonEmpty(imageFiles))
							{
								continue;
							}

							// Builds a thumbnail from the first image file and loads it to test
							// whether the media can be shown.
							ImageLinkThumbnail th = new ImageLinkThumbnail(mediaInfo.getObjectID(),
												   mediaInfo.getImageID(),
												   tci,
												   new String[] {},
												   1,
												   (ImageFile)imageFiles.get(0));

							pane.setMessage("Loading media thumbnail " + (i + 1) + ".");

							if (!keepChecking.getValue())
							{
								throw new Exception("Media launch cancelled.");
							}
							th.startLoading();

							// Polls every 100 ms until the thumbnail is ready, loading stops, or
							// the user cancels.
							while (keepChecking.getValue() && !th.thumbnailImageReady() && !th.isLoadStopped())
							{
								try
								{
									Thread.sleep(100);
								}
								catch (Exception ex)
								{
								}
							}

							if (!keepChecking.getValue())
							{
								throw new Exception("Media launch cancelled.");
							}

							if (th.thumbnailImageReady())
							{
								pane.setMessage("Adding media to workspace.");
								if (!keepChecking.getValue())
								{
									throw new Exception("Media launch cancelled.");
								}

								media = getMediaWorkspace().addMedia(th, imageFiles, mediaInfo.getMediaResolution(), customServer);

								if ((media != null) && mediaInfo.isMediaPositionSet())
								{
									media.setLocation(mediaInfo.getMediaPosition());
								}
							}
							else
							{
								ImageFile imageFile = (ImageFile)imageFiles.get(0);
								// A failed thumbnail is still accepted for media types 2 to 5 with
								// a stock icon; any other type aborts the launch.
								int mediaType = (imageFile != null) ? imageFile.getMediaType() : -1;

								// media types 2 to 5 are audio, video, QTVR and misc media shown with a stock thumbnail
								if ((mediaType != 2) &&
									(mediaType != 3) &&
									(mediaType != 4) &&
									(mediaType != 5))
								{
									pane.setMessage("Media thumbnail failed to load, mediaID: " +
									mediaInfo.getImageID());
									debugOut("Thumbnail failed to load, mediaID: " + mediaInfo.getImageID());

									throw new Exception ("Media thumbnail failed to load, mediaID: " + mediaInfo.getImageID());
								}

								ImageIcon thumbIcon = null;

								if (mediaType == 2)
								{
									thumbIcon = InsightConstants.AUDIO_THUMB_IMAGE;
								}
								else if (mediaType == 3)
								{
									thumbIcon = InsightConstants.VIDEO_THUMB_IMAGE;
								}
								else if (mediaType == 4)
								{
									thumbIcon = InsightConstants.QTVR_THUMB_IMAGE;
								}
								else if (mediaType == 5)
								{
									thumbIcon = InsightConstants.MISC_THUMB_IMAGE;
								}

								th = new ImageLinkThumbnail(mediaInfo.getObjectID(),
										   mediaInfo.getImageID(),
										   tci,
										   new String[] {},
										   mediaType,
										   thumbIcon);

								pane.setMessage("Adding multi-media to workspace.");

								if (!keepChecking.getValue())
								{
									throw new Exception("Media launch cancelled.");
								}
								media = getMediaWorkspace().addMedia(th, imageFiles, mediaInfo.getMediaResolution(), customServer);

								if ((media != null) && mediaInfo.isMediaPositionSet())
								{
									media.setLocation(mediaInfo.getMediaPosition());
								}
							}
						}

						// A one-shot 300 ms timer sends "workspace-load-images" to
						// actionPerformed, which starts loading the added images.
						CommandTimer ct = new CommandTimer(300, (Insight)InsightConstants.main,
														   "workspace-load-images");
						ct.setRepeats(false);
						ct.start();
					}
				}
			}
			catch (Exception e)
			{
				// Hides the dialog first, then shows the error message, or the stack trace when
				// there is no message.
				try
				{
					if (dialog.isVisible())
					{
						dialog.setVisible(false);
						dialog.dispose();
						if (InsightConstants.EXECUTING_ON_MACINTOSH && InsightConstants.JVM_VERSION >= 140)
						{
							keepChecking.setValue(false);
						}
					}
				}
				catch (Exception ex)
				{
				}
				debugOut("Show error dialog: " + e.getMessage());
				debugOut("exc:\n" + InsightUtilities.getStackTrace(e));
				JOptionPane.showMessageDialog(parent,
											  (e.getMessage() != null) ? e.getMessage() :
											  InsightUtilities.getStackTrace(e),
											  "Launch Error",
											  JOptionPane.WARNING_MESSAGE);
				debugOut("Error dialog closed.");
			}
			// Runs after success or error, closing the last client and the dialog.
			if (customServer != null)
			{
				customServer.closeConnections();
				customServer = null;
			}
			try
			{
				if (dialog.isVisible())
				{
					dialog.setVisible(false);
					dialog.dispose();
					if (InsightConstants.EXECUTING_ON_MACINTOSH && InsightConstants.JVM_VERSION >= 140)
					{
						keepChecking.setValue(false);
					}
				}
			}
			catch (Exception ex)
			{
			}
			showWaitCursor(false);
		}
	}

	/**
	 * Adds one collection to the running session. Already selected returns true; without a group
	 * workspace it runs the startup sequence; with one it checks the connection first and reloads
	 * the workspace. Version, session or download failures remove it from SELECTED_COLLECTIONS and
	 * return false.
	 */
	public boolean launchCollection(TrinityCollectionInfo tci)
	{
		if (tci != null)
		{
			if (CollectionConfiguration.SELECTED_COLLECTIONS.contains(tci)) // already selected
			{
				return true;
			}
			else if (getGroupWorkspace() == null)
			{
				debugOut("launchCollection: Initializing the GroupWorkspace");

				if (CollectionConfiguration.SELECTED_COLLECTIONS == null)
				{
					CollectionConfiguration.SELECTED_COLLECTIONS = new Vector();
				}
				CollectionConfiguration.SELECTED_COLLECTIONS.addElement(tci);
				// Added to both lists; the failure paths below remove it only from
				// SELECTED_COLLECTIONS.
				CollectionConfiguration.USER_COLLECTIONS.addElement(tci);

				InsightSmartClient customServer = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS);

				if (customServer.areConnectionsGood())
				{
					debugOut("Verifying version.");
					if (customServer.verifyVersion(6, 20, 2).isEmpty())
					{
						try
						{
							debugOut("Starting user group session.");
							startUserGroupSessions();
						}
						catch (GroupSessionUnavailableException gsue)
						{
							debugOut("Group session unavailable.");
							CollectionConfiguration.SELECTED_COLLECTIONS.removeElement(tci);
							endUserGroupSessionsExclude(CollectionConfiguration.SELECTED_COLLECTIONS);
							customServer.closeConnections();
							customServer = null;
							return false;
						}
						try
						{
							debugOut("Downloading collection server information.");
							String commonStandard = downloadCollectionInfo(customServer);
							customServer.closeConnections();
							customServer = null;
							customServer = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS);
							downloadServerInformation(customServer, commonStandard);
						}
						catch (InvalidTransmissionException ite)
						{
							debugOut("Invalid transmission from collection server.");
							CollectionConfiguration.SELECTED_COLLECTIONS.removeElement(tci);
							endUserGroupSessionsExclude(CollectionConfiguration.SELECTED_COLLECTIONS);
							customServer.closeConnections();
							customServer = null;
							return false;
						}
						debugOut("Configuring collection.");
						setCollectionConfiguration(CollectionConfiguration.SELECTED_COLLECTIONS);
					}
					else
					{
						debugOut("Collection server " + tci.toKeyString() +
						" version is not compatible.");
						CollectionConfiguration.SELECTED_COLLECTIONS.removeElement(tci);
						customServer.closeConnections();
						customServer = null;
						return false;
					}
				}
				else
				{
					debugOut("Could not contact collection server.");
				}
				if (customServer != null)
				{
					customServer.closeConnections();
					customServer = null;
				}
				return true;
			}
			else
			{
				InsightSmartClient customServer = null;

				try
				{
					if (CollectionConfiguration.SELECTED_COLLECTIONS.contains(tci)) // already selected
					{
						return true;
					}
					// In this branch the connection is tested before the collection is added to
					// either list.
					customServer = new InsightSmartClient(tci);
					if (customServer.isConnectionGood(tci))
					{
						CollectionConfiguration.SELECTED_COLLECTIONS.addElement(tci);
						CollectionConfiguration.USER_COLLECTIONS.addElement(tci);

						debugOut("Verifying version.");
						if (customServer.verifyVersion(6, 20, 2).isEmpty())
						{
							customServer.closeConnections();
							customServer = null;
							customServer = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS);
							try
							{
								debugOut("Starting user group session.");
								startUserGroupSessions();
							}
							catch (GroupSessionUnavailableException gsue)
							{
								debugOut("Group session unavailable.");
								CollectionConfiguration.SELECTED_COLLECTIONS.removeElement(tci);
								endUserGroupSessionsExclude(CollectionConfiguration.SELECTED_COLLECTIONS);
								customServer.closeConnections();
								customServer = null;
								return false;
							}
							try
							{
								debugOut("Downloading collection server information.");
								// The same client serves both downloads, which run in order.
								downloadServerInformation(customServer, downloadCollectionInfo(customServer));
							}
							catch (InvalidTransmissionException ite)
							{
								debugOut("Invalid transmission from collection server.");
								CollectionConfiguration.SELECTED_COLLECTIONS.removeElement(tci);
								endUserGroupSessionsExclude(CollectionConfiguration.SELECTED_COLLECTIONS);
								customServer.closeConnections();
								customServer = null;
								return false;
							}
							debugOut("Configuring collection.");
							setCollectionConfiguration(CollectionConfiguration.SELECTED_COLLECTIONS);

							if (getGroupWorkspace() != null)
							{
								debugOut("Reloading group workspace background.");
								getGroupWorkspace().reloadBackground();
								getGroupWorkspace().getGroupWindowManager().setIgnoreActiveWindowFields(true);
								debugOut("Reloading collection group.");
								getGroupWorkspace().reloadInitialGroup();
							}
						}
						else
						{
							debugOut("Collection server " + tci.toKeyString() +
							" version is not compatible.");
							CollectionConfiguration.SELECTED_COLLECTIONS.removeElement(tci);
							customServer.closeConnections();
							customServer = null;
							return false;
						}
						if (customServer != null)
						{
							customServer.closeConnections();
							customServer = null;
						}
						return true;
					}
					debugOut("Could not contact collection server.");
				}
				catch (Exception e)
				{
					// Any other exception is logged and the method returns false.
					debugOut("exc:\n" + InsightUtilities.getStackTrace(e));
				}
				if (customServer != null)
	            {
					customServer.closeConnections();
	            }
				customServer = null;
			}
		}
		return false;
	}

	/**
	 * Only "workspace-load-images" is handled: each event starts SIMULTANEOUS_IW_LOADS image
	 * loads, for example three loadNextImage calls when it is 3.
	 */
	public void actionPerformed(ActionEvent e)
	{
		String command;

		if (e.getSource() instanceof CommandTimer)
		{
			command = ((CommandTimer)e.getSource()).getCommand();
		}
		else
		{
			command = e.getActionCommand();
		}
		debugOut("Received command: " + command);

		if ((command.equals("workspace-load-images")) && (getMediaWorkspace() != null))
		{
			for (int z = 0; z < CollectionConfiguration.SIMULTANEOUS_IW_LOADS; z++)
			{
				getMediaWorkspace().loadNextImage();
			}
		}
	}

	/**
	 * Part of the security callback: authenticateUser passes this instance to the login manager,
	 * which reads the credentials here.
	 */
	public String getUsername()
	{
		return insightUsername;
	}

	/**
	 * Returns the password from the last login attempt, whether typed on the splash or taken from
	 * the defaults.
	 */
	public String getPassword()
	{
		return insightPassword;
	}

	/**
	 * Accesses the InsightLoginManager.
	 */
	public InsightUserManager getInsightLoginManager()
	{
		// Null until authenticateUser has configured the login manager.
		return insightLoginManager;
	}
}
