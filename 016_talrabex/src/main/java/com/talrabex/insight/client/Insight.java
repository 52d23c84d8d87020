/*
 * Starts the desktop client and holds its process-wide state. main reads Insight.dat and the
 * command line into static configuration, then the constructor shows a splash, logs the user in,
 * and loops until a chosen set of collections passes the version check, starts its user group
 * sessions and downloads its collection and server information, before opening the group or media
 * workspace. The constructor stores the instance in InsightConstants.main, and static helpers such
 * as getInsightUser reach the login state through it, so they need the constructor to have run
 * first. launchMedia and launchCollection later add a collection to
 * CollectionConfiguration.SELECTED_COLLECTIONS at run time, repeating the same verify, session,
 * download and configure steps. Per-user settings are cached in INSIGHT_SETTINGS and written to
 * INSIGHT_INFO_FILENAME by Java serialization.
 */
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
import javax.swing.text.TextAction;

import quicktime.QTSession;

/**
 * The main Luna Insight class.
 **************************************************************
 */
public class Insight extends LunaClientBase implements ActionListener, SecurityCallbackHandler{

	/**
	 * Logging prefix passed to CoreUtilities.logException when the wizard dictionary fails to load
	 * in the constructor.
	 */
	public static final String COMPONENT_CODE = "Insight";

	/**
	 * Codes for the public applicationState field, which starts as STATE_NONE.
	 */
	public static final int STATE_NONE              = 0;
	public static final int STATE_CLOSING           = 1;
	public static final int STATE_COLLECTION_SWITCH = 2;

    /**
     * Location of the serialized settings file under the user home directory. main points it at a
     * new path when a HomeDir property is applied, and verifyVersion deletes the file when a
     * collection server turns out to be incompatible.
     */
    public static String INSIGHT_INFO_FILENAME
        = InsightUtilities.getUserHomeDirFilepath("Insight.inf", "SelmeVia");

	/**
	 * Set by the -endsessions argument. startUserGroupSessions uses it once to end earlier
	 * sessions on the servers, then resets it to false so later session starts leave them alone.
	 */
	public static boolean END_PREVIOUS_SESSION = false;
	/**
	 * Start value of the user server port. main replaces it with the UserServerPort property and
	 * then again from -p or p= arguments, because processCommandLine runs after the property is
	 * read.
	 */
	public static int USER_SERVER_PORT_NUMBER = 2840;

	/**
	 * Lazily filled cache of per-user settings; getInsightSettings loads it and
	 * saveInsightSettings writes it back to INSIGHT_INFO_FILENAME.
	 */
	protected static InsightSettings INSIGHT_SETTINGS = null;

	/**
	 * Shared static containers for clipboard contents and drag-and-drop between group viewers;
	 * this class only declares them and adds no locking.
	 */
	public static Vector clipboard = new Vector();
	public static Vector dragVector = new Vector();
	public static boolean isDragVectorUsed = false;
	public static GroupViewer dragInitiator = null;
	public static GroupViewer lastEnteredViewer = null;
	/**
	 * Assigned once in main from loadProperties before the constructor runs; initWaitLimit reads
	 * it, so it must not be called before main has set it.
	 */
	public static EnhancedProperties properties = null;

	/**
	 * Set by getDesiredCollections when the splash returns a collection management command instead
	 * of a collection list. While it is non-null the constructor's loop takes the personal
	 * collections wizard path, and it is cleared after the loop so no workspace opens.
	 */
	private CollectionManagementCommandNode launchCommand = null;

	/**
	 * Logs a debug message to STDOUT.
	 *
	 * @param   message The message to be logged
	 */
	public static void debugOut(String message)
	{
		// Default level 2; the level-aware overload below adds the same "Insight: " prefix.
		Debug.debugOut("Insight: " + message, 2);
	}

	public static void debugOut(String message, int debugLevel)
	{
		Debug.debugOut("Insight: " + message, debugLevel);
	}

	/**
	* Appends a timestamped debug message to a file in the temp directory.
	*
	*/
	public static void debugFile(String message)
	{
		// getTempDirFilepath may return null, in which case nothing is written.
		String fileName = InsightUtilities.getTempDirFilepath("Insight-Output.txt", "SelmeVia");

		if ( fileName != null )
		{

			try
			{
				// Opens in append mode on every call so messages from several runs accumulate, and
				// closes at once; any IOException is swallowed so logging can never disturb the
				// caller.
				FileWriter debugFileWriter = new FileWriter(fileName, true);
				debugFileWriter.write((new Date()) + ": " + message + "\r\n");
				debugFileWriter.flush();
				debugFileWriter.close();
			}
			catch ( IOException e ){}

		}

	}

	/**
	 * Short form with no list of reachable collections, so the message always ends with the
	 * try-again-later sentence.
	 */
	public static String message( Vector missingCollections )
	{
		return createServerContactFailedMessage(missingCollections, null);
	}

	/**
	 * Builds the plain-text warning. With missing collections A and B and no available list the
	 * result is "Insight is unable to contact collection servers :\n - A\n - B\nPlease try them
	 * again at a later time."
	 */
	public static String createServerContactFailedMessage(Vector missingCollections, Vector availableCollections)
	{
		// pluralize adds "s" for every count except 1, so an empty missing list reads "servers".
		String message = "Insight is unable to contact collection server" +
						  pluralize(missingCollections.size()) + " :";

		for ( int i = 0; i < missingCollections.size(); i++ )
		{
			TrinityCollectionInfo tci = (TrinityCollectionInfo)missingCollections.elementAt(i);
			message += "\n - " + tci.getCollectionName();
		}

		// When some servers did answer, the text ends in a question;
		// queryCollectionChoiceFromSplash shows it with yes/no buttons.
		if ( availableCollections != null && availableCollections.size() > 0 )
		{
			message += "\nAvailable collection" + pluralize(availableCollections.size()) + ":";

			for ( int i = 0; i < availableCollections.size(); i++ )
			{
				TrinityCollectionInfo tci = (TrinityCollectionInfo)availableCollections.elementAt(i);
				message += "\n - " + tci.getCollectionName();
			}

			message += "\nOpen the available collection" + pluralize(availableCollections.size()) + "?";
		}
		else
		{
			message += "\nPlease try " + ((missingCollections.size() > 1) ? "them" : "it") + " again at a later time.";
		}

		return message;

	}

	/**
	 * Resource bundle version of createServerContactFailedMessage. Each line is built as a small
	 * ResourceBundleString array, KeyString for localized text and ValueString for literal text,
	 * collected in a Vector, then flattened into one array with concatRBSArrays.
	 */
	public static ResourceBundleString[] createServerContactFailedResourceBundleString(Vector missingCollections, Vector availableCollections)
	{
		Vector collections = new Vector();

		// Plural key only when more than one collection is missing, so a count of zero uses the
		// singular key, unlike pluralize.
		collections.addElement(new ResourceBundleString[] { new KeyString( (missingCollections.size() > 1)? "T_UNABLE_TO_CONTACT_COLLECTION_SERVERS" : "T_UNABLE_TO_CONTACT_COLLECTION_SERVER" ), new ValueString(":") } );

		for ( int i = 0; i < missingCollections.size(); i++ )
		{
			TrinityCollectionInfo tci = (TrinityCollectionInfo)missingCollections.elementAt(i);
			collections.addElement(new ResourceBundleString[] { new ValueString("\n - "), new ValueString( tci.getCollectionName() ) } );
		}

		ResourceBundleString[] message = null;

		// With reachable collections the closing line asks whether to open them; otherwise it asks
		// the user to try later.
		if ( availableCollections != null && availableCollections.size() > 0 )
		{
			collections.addElement(new ResourceBundleString[] { new ValueString("\n"), ((availableCollections.size()>1)? new KeyString("T_AVAILABLE_COLLECTIONS") : new KeyString("T_AVAILABLE_COLLECTION") ), new ValueString(":") } );

			for ( int i = 0; i < availableCollections.size(); i++ )
			{
				TrinityCollectionInfo tci = (TrinityCollectionInfo)availableCollections.elementAt(i);
				collections.addElement(new ResourceBundleString[] { new ValueString("\n - "), new ValueString( tci.getCollectionName() ) } );
			}

			message = new ResourceBundleString[] { new ValueString("\n"), new KeyString( (availableCollections.size() > 1)? "T_OPEN_AVAILABLE_COLLECTIONS" : "T_OPEN_AVAILABLE_COLLECTION" ), new ValueString("?") };

		}
		else
		{
			message = new ResourceBundleString[] { new ValueString("\n"), new KeyString( "T_TRY_AGAIN_LATER" ) };
		}

		// The closing line is appended last so it follows all collection names once flattened.
		collections.addElement(message);

		// The rows are copied into a two-dimensional array because concatRBSArrays takes an array
		// of arrays.
		ResourceBundleString[][] tempBundle = new ResourceBundleString[collections.size()][];

		collections.copyInto(tempBundle);

		if ( tempBundle == null )
		{
			debugOut("concatRBSArrays is null in Insight");
		}
		else
		{
			// Flattens the rows in order into a single array, which replaces the closing fragment
			// held in message and is returned.
			message = InsightResourceBundleManager.concatRBSArrays( tempBundle );
		}

		collections.removeAllElements();

		return message;

	}

	/**
	 * Plain-text message for collections without a free user connection. One collection X gives
	 * "Collection :\n - X\nhas no available user connections for this license."
	 */
	public static String createGroupSessionUnavailableMessage(Vector noSessionsAvailable)
	{
		String message = "Collection" + pluralize(noSessionsAvailable.size()) + " :";

		for ( int i = 0; i < noSessionsAvailable.size(); i++ )
		{
			TrinityCollectionInfo tci = (TrinityCollectionInfo)noSessionsAvailable.elementAt(i);
			message += "\n - " + tci.getCollectionName();
		}

		message += "\n";

		// Verb agreement follows the count: more than one uses "have", one or zero uses "has".
		if ( noSessionsAvailable.size() > 1 )
		{
			message += "have no available user connections for this license.";
		}
		else
		{
			message += "has no available user connections for this license.";
		}

		return message;

	}

	/**
	 * Resource bundle twin of createGroupSessionUnavailableMessage; the array grows by one
	 * concatRBSArrays call per collection and per trailing part.
	 */
	public static ResourceBundleString[] createGroupSessionUnavailableRbsMessage(Vector noSessionsAvailable)
	{
		// Singular key for a count of one or zero, plural only above one.
		ResourceBundleString[] message = new ResourceBundleString[] { new KeyString((noSessionsAvailable.size() > 1)? "T_COLLECTIONS" : "T_COLLECTION"), new ValueString(":") };

		for ( int i = 0; i < noSessionsAvailable.size(); i++ )
		{
			TrinityCollectionInfo tci = (TrinityCollectionInfo)noSessionsAvailable.elementAt(i);
			message = InsightResourceBundleManager.concatRBSArrays( new ResourceBundleString[][] { message, {new ValueString("\n - "), new ValueString("" + tci.getCollectionName())} } );
		}

		message = InsightResourceBundleManager.concatRBSArrays( new ResourceBundleString[][] { message, {new ValueString("\n")} } );

		if ( noSessionsAvailable.size() > 1 )
		{
			message = InsightResourceBundleManager.concatRBSArrays( new ResourceBundleString[][] { message, {new KeyString("T_HAVE_NO_AVAILABLE_USER_CONNECTIONS")} } );
		}
		else
		{
			message = InsightResourceBundleManager.concatRBSArrays( new ResourceBundleString[][] { message, {new KeyString("T_HAS_NO_AVAILABLE_USER_CONNECTIONS")} } );
		}

		return message;

	}

	/**
	 * Returns, in order, the elements of allCollections that subset does not contain, using
	 * Vector.contains and therefore equals. Duplicates in allCollections are all kept;
	 * startUserGroupSessions uses this to skip servers that already have sessions and to list
	 * those that failed.
	 */
	public static Vector findDifference(Vector allCollections, Vector subset)
	{
		Vector difference = new Vector();

		for ( int i = 0; i < allCollections.size(); i++ )
		{
			if ( !subset.contains(allCollections.elementAt(i)) )
			{
				difference.addElement(allCollections.elementAt(i));
			}
		}

		return difference;
	}

	/**
	 * Returns the element stored in collectionList that equals tci, which may be a different
	 * object than tci, or null when there is none.
	 */
	public static TrinityCollectionInfo findCollection(Vector collectionList,
		 TrinityCollectionInfo tci)
	{
		int index = collectionList.indexOf(tci);

		if ( index > -1 )
		{
			return (TrinityCollectionInfo)collectionList.elementAt(index);
		}

		return null;
	}

	/**
	 * Swaps tci into the list in place of the element equal to it, carrying over the old entry's
	 * session results, user group shells and, when defined, its description data, so freshly
	 * downloaded info does not drop them. Nothing happens when no element matches. Being static
	 * synchronized, concurrent calls from the downloader threads of downloadCollectionInfo run one
	 * at a time.
	 */
	public static synchronized void replaceCollection(Vector collectionList,
		TrinityCollectionInfo tci)
	{
		int index = collectionList.indexOf(tci);

		if ( index > -1 )
		{
			TrinityCollectionInfo oldTci = (TrinityCollectionInfo)collectionList.elementAt(index);

			tci.sessionResults = oldTci.sessionResults;
			tci.userGroupShells = oldTci.userGroupShells;

			// The description is copied only when the old entry had it defined; otherwise tci
			// keeps its own.
			if ( oldTci.isDescriptionDataDefined() )
			{
				tci.setShortDescription( oldTci.getShortDescription() );
				tci.setLongDescriptionURL( oldTci.getLongDescriptionURL() );
				tci.setDescriptionDataDefined();
			}

			// Replaces by index, so the list keeps its order and length.
			collectionList.setElementAt(tci, index);
		}
	}

	/**
	 * Returns "" only for exactly 1; 0, 2 and negative counts all give "s".
	 */
	public static String pluralize(int num)
	{
		if ( num == 1 )
		{
			return "";
		}
		else
		{
			return "s";
		}
	}

	/**
	 * Reads Insight.dat from the user directory into the properties main uses; a missing or
	 * unreadable file is logged to the console and the temp file and ends the process.
	 */
	protected static EnhancedProperties loadProperties()
	{
		String fileName = InsightUtilities.getUserDirFilepath("Insight.dat");
		EnhancedProperties props = new EnhancedProperties();

		try
		{
			debugOut("Configuration file: " + fileName + ".");

			FileInputStream stream = new FileInputStream(fileName);

			props.load(stream);
			stream.close();
		}
		catch ( IOException e )
		{
			debugOut("Cannot read configuration file: " + fileName);
			debugOut("Terminating due to configuration file problems.");
			debugFile("Cannot read configuration file: " + fileName);
			debugFile("Terminating due to configuration file problems.");
			// The process ends with status 0 even though configuration failed.
			System.exit(0);
		}

		return props;

	}

	/**
	 * The settings object serves as the collection management settings, so both views share the
	 * same static cache.
	 */
	public CollectionManagementSettings getCollectionManagementSettings() {
		return getInsightSettings();
	}

	public void saveCollectionManagementSettings() {
		saveInsightSettings();
	}

	/**
	 * Deserializes the settings file once; later calls return the cached object. Any failure, such
	 * as a corrupt file or a class mismatch, is logged and a new empty InsightSettings takes its
	 * place, so callers never receive null.
	 */
	public static InsightSettings getInsightSettings()
	{
	    if ( INSIGHT_SETTINGS == null )
	    {
	        try
	        {
                File infoFile = new File(INSIGHT_INFO_FILENAME);

                if ( infoFile.exists() )
                {
                    FileInputStream fis = new FileInputStream(infoFile);
                    // Read through InsightPkgSetterInputStream, the counterpart of the
                    // InsightPkgRemoverOutputStream used in saveInsightSettings; the two must stay
                    // paired for the file to load.
                    ObjectInputStream ois = new InsightPkgSetterInputStream(fis);

                    INSIGHT_SETTINGS = (InsightSettings)ois.readObject();

                    ois.close();
                    fis.close();

                }
	        }
	        catch ( Exception e )
	        {
	            debugOut("Exception in getInsightSettings():\n" + InsightUtilities.getStackTrace(e));
	        }
	    }

		// in case the loading was attempted but failed for some reason,
		// make sure INSIGHT_SETTINGS is not null.  if it is, then create a new instance.
	    if ( INSIGHT_SETTINGS == null )
	    {
	        INSIGHT_SETTINGS = new InsightSettings();
	    }

		return INSIGHT_SETTINGS;

	}

	/**
	 * Writes the cached settings back, deleting any old file first; it does nothing if the
	 * settings were never loaded, and write failures are only logged.
	 */
	public static void saveInsightSettings()
	{
	    if ( INSIGHT_SETTINGS != null )
	    {
	        try
	        {
                File infoFile = new File(INSIGHT_INFO_FILENAME);

                if ( infoFile.exists() )
                {
					infoFile.delete();
				}

				FileOutputStream fos = new FileOutputStream(infoFile);
				// Written through InsightPkgRemoverOutputStream so that getInsightSettings can
				// read it back with the matching input stream.
				ObjectOutputStream oos = InsightPkgRemoverOutputStream.getInstance(fos);

				oos.writeObject(INSIGHT_SETTINGS);

				oos.close();
				fos.close();
            }
            catch ( Exception e )
            {
				debugOut("Exception saveInsightSettings():\n" + InsightUtilities.getStackTrace(e));
			}
		}

	}

	/**
	 * Looks up the logged-in user through InsightConstants.main, so it works only after the
	 * constructor has registered the instance and login has set the username.
	 */
	public static InsightUser getInsightUser()
	{
		return getInsightUser(InsightConstants.main.getInsightUsername(), true);
	}

	/**
	 * Cache-only lookup: a user missing from the settings is not fetched from the login manager.
	 */
	public static InsightUser getInsightUser(String loginName)
	{
		return getInsightUser(loginName, false);
	}

	/**
	 * Returns the cached user for loginName; null or empty names give null. When the user is not
	 * cached and updateCredentials is true, it asks the login manager, falls back to the settings'
	 * two-argument lookup, and saves the settings afterwards.
	 */
	public static InsightUser getInsightUser(String loginName, boolean updateCredentials)
	{
		InsightUser is = null;

		if ( InsightUtilities.isNonEmpty(loginName) )
		{
			InsightSettings settings = getInsightSettings();
			is = settings.getInsightUser(loginName);

			if ( (is == null) && updateCredentials )
			{
				// The login manager is set only after configureLoginManager has run during
				// authentication; before that this step is skipped.
				InsightUserManager lm = InsightConstants.main.getInsightLoginManager();

				if ( lm != null )
				{
					// An unreachable security server is ignored, so the code falls back to the
					// settings lookup below.
					try
					{
						is = lm.getInsightUser( new DefaultCallbackHandler(loginName, null) );
					}
					catch (SecurityServerConnectionException ssce)
					{
						// ignore exception
					}
				}

				// A user returned by the manager is stored in the settings; otherwise the
				// settings' two-argument overload supplies it. Either way the file is saved next.
				if ( is == null )
					is = settings.getInsightUser(loginName, true);
				else
					settings.addInsightUser(is, true);

				saveInsightSettings();
			}

		}

		return is;

	}

    /**
     * Copies the persisted flag into the runtime constant; main calls this at startup, which also
     * triggers the first settings load.
     */
    public static void retrieveMacMemoryNoticeSetting()
    {
        InsightConstants.MAC_MEMORY_NOTICE_ENABLED = getInsightSettings().isMacMemoryNoticeEnabled();
    }

	/**
	 * Updates both the persisted setting and the runtime constant, then writes the file
	 * immediately so the choice survives a restart.
	 */
	public static void setMacMemoryNotice(boolean active)
	{
		getInsightSettings().setMacMemoryNotice(active);
		InsightConstants.MAC_MEMORY_NOTICE_ENABLED = active;

		saveInsightSettings();
	}

	/**
	 * True only when exactly one collection is selected and it is licensed as a personal
	 * collection server; no selection, or several, gives false.
	 */
	public static boolean canEditPersonalCollections()
	{
		boolean canEdit = false;

		if ( (CollectionConfiguration.SELECTED_COLLECTIONS != null) && (CollectionConfiguration.SELECTED_COLLECTIONS.size() == 1) )
		{
			TrinityCollectionInfo tci = (TrinityCollectionInfo)CollectionConfiguration.SELECTED_COLLECTIONS.get(0);

			canEdit = tci.isLicensedPersonalCollectionServer();
		}

		return canEdit;
	}

	/**
	 * Same one-collection rule, and that collection must have virtual collections plus privileges
	 * granting virtual collection editing.
	 */
	public static boolean canEditVirtualCollections()
	{
		boolean canEdit = false;

		if ( (CollectionConfiguration.SELECTED_COLLECTIONS != null) && (CollectionConfiguration.SELECTED_COLLECTIONS.size() == 1) )
		{
			TrinityCollectionInfo tci = (TrinityCollectionInfo)CollectionConfiguration.SELECTED_COLLECTIONS.get(0);

			canEdit = (tci.hasVirtualCollections() && (tci.getMedePrivileges() != null) && tci.getMedePrivileges().vcEditPriv());
		}

		return canEdit;

	}

	/**
	 * Adds checks on the given collection: it must be personal and its permissions must pass
	 * hasPermissionSetting with the value 3.
	 */
	public static boolean canEditPersonalCollection(TrinityCollectionInfo tci)
	{
		return (canEditPersonalCollections() && (tci != null) && tci.isPersonalCollection() &&
				PersonalCollection.hasPermissionSetting(tci.getPcPermissions(), 3));

	}

	/**
	 * Same checks as canEditPersonalCollection but with permission value 5.
	 */
	public static boolean canDeletePersonalCollection(TrinityCollectionInfo tci)
	{
		return (canEditPersonalCollections() && (tci != null) && tci.isPersonalCollection() &&
				PersonalCollection.hasPermissionSetting(tci.getPcPermissions(), 5));

	}

	/**
	 * Show the help for running Insight from the command line.
	 ************************************************************
	 */
	public static void showHelp()
	{
		// Prints the command-line options and exits with status 0; main calls it only when the
		// first argument is -h.
		System.out.println("\nLuna Insight v5.6 JVA  (" + InsightConstants.RELEASE_NAME + ")\n");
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
	 * Process the command line startup options passed to Insight.  Since the arguments are all optional,
	 * it allows the configuration to be set without requiring the file.
	 *
	 * @param   args The command line arguments passed to Insight when it was started
	 ************************************************************
	 */
	public static void processCommandLine(String[] args)
	{
	    // only process if there are command line arguments
	    if ( args.length >= 1 )
	    {
			// Scans left to right, so when an option appears twice the later value wins; unknown
			// tokens are skipped.
			int i = 0;

			try
			{
				while ( i < args.length )
				{
					// Each option has two spellings: a flag followed by a separate value such as
					// "-d 3", and a single token such as "d=3" whose value is URL-decoded as
					// UTF-8.
					if ( args[i].equalsIgnoreCase("-d") )
					{
						// A flag at the end with no following value is ignored.
						if ( (args.length > i+1) && (args[i+1] != null) )
						{
							try
							{
								// The index moves past the value before parsing, so a bad number
								// is still consumed; "-d x -un bob" leaves the debug level
								// unchanged but still reads the user name.
								i++;

								CollectionConfiguration.DEBUG_TEXT_OUTPUT = Integer.parseInt(args[i]);
							}
							catch (NumberFormatException nfe){}
						}
					}
					else if ( args[i].startsWith("d=") || args[i].startsWith("D=") )
					{
						// A bare "d=" has nothing after the prefix and is ignored; "d=5" sets
						// level 5.
						if ( args[i].length() > 2 )
						{
							try
							{
								CollectionConfiguration.DEBUG_TEXT_OUTPUT = Integer.parseInt(URLDecoder.decode(args[i].substring(2), "UTF-8"));
							}
							catch (NumberFormatException nfe){}
						}
					}
					else if ( args[i].equalsIgnoreCase("-un") )
					{
						// Only a set DEFAULT_USER_NAME and DEFAULT_USER_PASSWORD pair enables the
						// one-time default login in authenticateUser.
						if ( (args.length > i+1) && (args[i+1] != null) )
						{
							i++;

							CollectionConfiguration.DEFAULT_USER_NAME = args[i];
						}
					}
					else if ( args[i].startsWith("un=") || args[i].startsWith("UN=") )
					{
						// Decoding allows encoded characters; "un=a%20b" gives the name "a b".
						if ( args[i].length() > 3 )
							CollectionConfiguration.DEFAULT_USER_NAME = URLDecoder.decode(args[i].substring(3), "UTF-8");
					}
					else if ( args[i].equalsIgnoreCase("-u") )
					{
						if ( (args.length > i+1) && (args[i+1] != null) )
						{
							i++;

							// The address is put at the head of the list because main later takes
							// element 0 as the address to use; the old entries follow, so the same
							// address can appear twice.
							USER_SERVER_ADDRESS = args[i];

							// make USER_SERVER_ADDRESS the top of the ip address list.
							List newList = new Vector(0);
							newList.add(USER_SERVER_ADDRESS);
							newList.addAll(USER_SERVER_ADDRESS_LIST);

							USER_SERVER_ADDRESS_LIST = newList;
						}
					}
					else if ( args[i].startsWith("u=") || args[i].startsWith("U=") )
					{
						if ( args[i].length() > 2 )
						{
							// Same head-of-list insertion for the single-token form after URL
							// decoding.
							USER_SERVER_ADDRESS = URLDecoder.decode(args[i].substring(2), "UTF-8");

							// make USER_SERVER_ADDRESS the top of the ip address list.
							List newList = new Vector(0);
							newList.add(USER_SERVER_ADDRESS);
							newList.addAll(USER_SERVER_ADDRESS_LIST);

							USER_SERVER_ADDRESS_LIST = newList;
						}
					}
					else if ( args[i].equalsIgnoreCase("-pw") )
					{
						if ( (args.length > i+1) && (args[i+1] != null) )
						{
							i++;

							CollectionConfiguration.DEFAULT_USER_PASSWORD = args[i];
						}
					}
					else if ( args[i].startsWith("pw=") || args[i].startsWith("PW=") )
					{
						if ( args[i].length() > 3 )
							CollectionConfiguration.DEFAULT_USER_PASSWORD = URLDecoder.decode(args[i].substring(3), "UTF-8");
					}
					else if ( args[i].equalsIgnoreCase("-p") )
					{
						if ( (args.length > i+1) && (args[i+1] != null) )
						{
							i++;

							try
							{
								// A non-numeric port keeps the value from Insight.dat or the
								// default.
								USER_SERVER_PORT_NUMBER = Integer.parseInt(args[i]);
							}
							catch (NumberFormatException nfe){}
						}
					}
					else if ( args[i].startsWith("p=") || args[i].startsWith("P=") )
					{
						if ( args[i].length() > 2 )
						{
							try
							{
								// Example: "p=8080" sets port 8080; "p=abc" is ignored.
								USER_SERVER_PORT_NUMBER = Integer.parseInt(URLDecoder.decode(args[i].substring(2), "UTF-8"));
							}
							catch (NumberFormatException nfe){}
						}
					}
					else if ( args[i].equalsIgnoreCase("-c") )
					{
						if ( (args.length > i+1) && (args[i+1] != null) )
						{
							i++;

							CollectionConfiguration.DEFAULT_COLLECTION_TO_OPEN = args[i];
						}
					}
					else if ( args[i].startsWith("c=") || args[i].startsWith("C=") )
					{
						if ( args[i].length() > 2 )
							CollectionConfiguration.DEFAULT_COLLECTION_TO_OPEN = URLDecoder.decode(args[i].substring(2), "UTF-8");
					}
					else if ( args[i].equalsIgnoreCase("-endsessions") )
					{
						// Takes no value; startUserGroupSessions consumes this flag.
						END_PREVIOUS_SESSION = true;
					}

					// Advances past the current token; value-taking flags have already advanced
					// once more.
					i++;
				}

			}
			catch (UnsupportedEncodingException uee) {}

	    }

	}

	/**
	 * Logs the operating system; for international builds it also sets the current locale from
	 * user.language and from user.region, or user.country defaulting to "US" when user.region is
	 * absent.
	 */
	public static void displayMachineInformation()
	{
		debugOut("Operating on: " + System.getProperty("os.name") + " " +
			System.getProperty("os.version") + " (" +
			System.getProperty("os.arch") + ")");

		if ( LocaleSetter.IS_INTERNATIONAL )
		{
			String userLanguage = "" + System.getProperty("user.language");
			String userCountry = null;

			if ( System.getProperty("user.region") != null )
			{
				userCountry = System.getProperty("user.region");
			}
			else
			{
				userCountry = System.getProperty("user.country", "US");
			}

			debugOut("User Language:  " + System.getProperty("user.language"));
			debugOut("Current Locale Setting:  " +
				LocaleSetter.setCurrentLocale(userLanguage, userCountry));
		}

	}

	/**
	 * Turns java.version into a numeric code used by later checks. "1.4.2" gives 140 and "1.3.1"
	 * gives 130; any unmatched string gives 116, and a null or empty version leaves JVM_VERSION
	 * unchanged.
	 */
	public static void detectJavaVersion()
	{
		debugOut("Java version: " + System.getProperty("java.version") + ", " + System.getProperty("java.vendor"));
		String jvmVersionStr = System.getProperty("java.version");

		if ( (jvmVersionStr != null) && (jvmVersionStr.length() > 0) )
		{
			if ( jvmVersionStr.startsWith("1.1.6") )
			{
				InsightConstants.JVM_VERSION = 116;
			}
			else if ( jvmVersionStr.startsWith("1.1.8") )
			{
				InsightConstants.JVM_VERSION = 118;
			}
			else if ( jvmVersionStr.startsWith("1.2") )
			{
				InsightConstants.JVM_VERSION = 120;
			}
			else if ( jvmVersionStr.startsWith("1.3") )
			{
				InsightConstants.JVM_VERSION = 130;
			}
			else if ( jvmVersionStr.startsWith("1.4") )
			{
				InsightConstants.JVM_VERSION = 140;
			}
			else // default to 1.1.6
			{
				InsightConstants.JVM_VERSION = 116;
			}

		}

		// Logged at high level so the mapping can be checked against the reported version.
		debugOut("Setting JVM_VERSION to: " + InsightConstants.JVM_VERSION, Debug.HIGH);

	}

	/**
	 * Starts loading the UI resource manager on its own thread so the work runs alongside the rest
	 * of startup; the constructor later calls getResourceManager for the wizard dictionary.
	 */
	private static void startUIMapLoader()
	{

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
	 * The main method for Insight.  Loads the configuration, applies the
	 * command line arguments and creates the Insight instance.
	 * @param   args The command line arguments passed to Insight when it was started
	 *************************************************************************************
	 */
	public static void main(String[] args)
    {
		// Set before any window is created so the property is in place when AWT starts.
		System.setProperty("apple.awt.showGrowBox", "true");

		// we want to start the ui loader as soon as possible...
		startUIMapLoader();

		// Only "-h" as the first argument shows help; elsewhere it is ignored.
		if ( (args.length >= 1) && args[0].equalsIgnoreCase("-h") )
		{
			showHelp();
		}

		System.out.println("\nInsight (" + InsightConstants.RELEASE_NAME + ") starting.  Use -h for help.");

		// find, load and process user configurable options from Insight.dat
		properties = loadProperties();

		// A missing DebugLevel makes parseInt throw NumberFormatException, so the current level is
		// kept.
		try
		{
			CollectionConfiguration.DEBUG_TEXT_OUTPUT = Integer.parseInt(properties.getProperty("DebugLevel"));
		}
		catch ( NumberFormatException nfe ){}

		// Applies the file's level; command-line arguments are handled later.
		Debug.setDebugLevel( CollectionConfiguration.DEBUG_TEXT_OUTPUT );

		CollectionConfiguration.DEFAULT_COLLECTION_TO_OPEN = properties.getProperty("DefaultCollectionToOpen");
		CollectionConfiguration.DEFAULT_USER_NAME = properties.getProperty("DefaultUserName");

		// The password is stored encrypted in Insight.dat and decrypted with the core
		// CryptoHelper.
		CollectionConfiguration.DEFAULT_USER_PASSWORD =
			CryptoHelper.CORE_CRYPTO_HELPER.decrypt(properties.getProperty("DefaultUserPassword"));

		InsightUserClient.IS_3_1_USER_SERVER = properties.getBooleanProperty("IsUserServer_v3_1", false);

		// A value of one character or less is treated as absent, here and for the other path and
		// proxy properties.
		if ( properties.getProperty("CollectionDataDirectory", "").trim().length() > 1 )
		{
			InsightConstants.COLLECTION_DATA_PATH = properties.getProperty("CollectionDataDirectory", "").trim();
		}

		InsightConstants.USE_EXTERNAL_MULTIMEDIA_VIEWER = properties.getBooleanProperty("UseExternalMultiMediaViewer", InsightConstants.USE_EXTERNAL_MULTIMEDIA_VIEWER);

		InsightConstants.RESAMPLE_DURING_RESIZE = properties.getBooleanProperty("ResampleDuringResizeMode", InsightConstants.RESAMPLE_DURING_RESIZE);

		// When HomeDir is applied, the group, image, link and theme paths and the settings file
		// path are recomputed under it. This must happen before retrieveMacMemoryNoticeSetting
		// below, which loads the settings from INSIGHT_INFO_FILENAME.
		if ( properties.getProperty("HomeDir", "").trim().length() > 1 )
		{
			// A failed switch is only logged; the earlier paths stay in use.
			if ( !InsightUtilities.setUserHomeDir(properties.getProperty("HomeDir", "").trim()) )
			{
				debugOut("*** Failed to set User Home Directory to " + properties.getProperty("HomeDir", "").trim(), Debug.HIGH);
			}
			else
			{
				InsightConstants.GROUP_FILE_PATH = InsightUtilities.getUserHomeDirFilepath("Group-Files");
				InsightConstants.COLLECTION_IMAGES_PATH = InsightUtilities.getUserHomeDirFilepath("collection-images");
				InsightConstants.LINK_FILE_PATH = InsightUtilities.getUserHomeDirFilepath("Link-Files");
				InsightConstants.THEME_FILE_PATH = InsightUtilities.getUserHomeDirFilepath("Theme-Files");
				INSIGHT_INFO_FILENAME = InsightUtilities.getUserHomeDirFilepath("Insight.inf");
			}

		}

		if ( properties.getProperty("TmpDir", "").trim().length() > 1 )
		{
			if ( !InsightUtilities.setTmpDir(properties.getProperty("TmpDir", "").trim()) )
			{
				debugOut("*** Failed to set Temp Directory to " + properties.getProperty("TmpDir", "").trim(), Debug.HIGH);
			}

		}

		// SOCKS proxy settings are applied only when both host and port are present.
		if ( (properties.getProperty("socksProxyPort", "").trim().length() > 1)
			&& (properties.getProperty("socksProxyHost", "").trim().length() > 1) )
		{
			System.setProperty("socksProxyPort", properties.getProperty("socksProxyPort").trim());
			System.setProperty("socksProxyHost", properties.getProperty("socksProxyHost").trim());

			System.out.println("Setting socksProxyPort '" + properties.getProperty("socksProxyPort") + "' and socksProxyHost '" + properties.getProperty("socksProxyHost") + "'");

		}

		// HTTP proxy settings likewise need both host and port.
		if ( (properties.getProperty("http.proxyHost", "").trim().length() > 1)
			&& (properties.getProperty("http.proxyPort", "").trim().length() > 1) )
		{
			System.setProperty("http.proxyHost", properties.getProperty("http.proxyHost").trim());
			System.setProperty("http.proxyPort", properties.getProperty("http.proxyPort").trim());

			System.out.println("Setting http.proxyPort '" + properties.getProperty("http.proxyPort") + "' and http.proxyHost '" + properties.getProperty("http.proxyHost") + "'");

		}

		if ( properties.getProperty("http.nonProxyHost", "").trim().length() > 1 )
		{
			System.setProperty("http.nonProxyHosts", properties.getProperty("http.nonProxyHosts").trim());

	        System.out.println("Setting http.nonProxyHosts '" + properties.getProperty("http.nonProxyHosts") + "'");
		}

		// Comma-separated list, each entry trimmed: " mov , pdf" becomes {"mov", "pdf"}.
		if ( properties.getProperty("MiscFileExtensionList", "").trim().length() > 1 )
		{
			String[] exts = properties.getProperty("MiscFileExtensionList", "").split(",");
			for (int i = 0; i < exts.length; i++)
				exts[i] = exts[i].trim();

			InsightConstants.MISC_FILE_EXTS = exts;
		}

		// Applied only when the property exists, so an absent key leaves the utilities' own
		// replacement in place.
		String invalidXMLReplacement = properties.getProperty("InvalidXMLReplacement");
		if (invalidXMLReplacement != null)
			InsightUtilities.setInvalidXMLReplacement(invalidXMLReplacement);

		// First settings access, which reads the settings file if it exists.
		retrieveMacMemoryNoticeSetting();

		try
		{
			// UserServerPort overrides the default 2840 before command-line arguments get their
			// turn.
			USER_SERVER_PORT_NUMBER = Integer.parseInt(properties.getProperty("UserServerPort"));
		}
		catch ( NumberFormatException nfe ){}

		// WirelessCompatibilityMode=true turns off the package remover stream for both the
		// collection and user server clients.
		InsightSmartClient.setUsingPackageRemoverOutputStream(!properties.getBooleanProperty("WirelessCompatibilityMode", false));
		InsightUserClient.setUsingPackageRemoverOutputStream(!properties.getBooleanProperty("WirelessCompatibilityMode", false));

		// Needs properties, which is assigned above.
		initWaitLimit();

		// Every UserServerAddress value from Insight.dat, in order; processCommandLine may put a
		// command-line address in front.
		USER_SERVER_ADDRESS_LIST = InsightUtilities.getEnumeratedPropertyValues(properties, "UserServerAddress");

		// process the command line arguments, then let USER_SERVER_ADDRESS handle precedence from there
		processCommandLine(args);

		// An empty list falls back to the loopback address, which matches the default given in the
		// help text.
		if ( InsightUtilities.isEmpty(USER_SERVER_ADDRESS_LIST) )
		{
			USER_SERVER_ADDRESS_LIST.add("127.0.0.1");
		}

		if ( InsightUtilities.isEmpty(USER_SERVER_ADDRESS_LIST) )
		{
			System.out.println("Insight: Cannot run without user server specified in Insight.dat.");
			System.exit(-1);
		}
		else
		{
			// get the default/initial user server address from the list
			USER_SERVER_ADDRESS = (String)USER_SERVER_ADDRESS_LIST.get(0);
		}

		// Only logged here; the selection is made later in queryCollectionChoiceFromSplash.
		if ( (CollectionConfiguration.DEFAULT_COLLECTION_TO_OPEN != null) &&
			 (CollectionConfiguration.DEFAULT_COLLECTION_TO_OPEN.length() > 0) )
		{
			debugOut("Starting with collection: " +
				CollectionConfiguration.DEFAULT_COLLECTION_TO_OPEN, 3);
		}

        debugOut("User database server: " + USER_SERVER_ADDRESS);
        debugOut("Using communication protocol: version " + InsightVersion.version() + ".");

		// Also sets the locale for international builds before any localized window appears.
		displayMachineInformation();
		detectJavaVersion();

		// The constructor runs the whole interactive startup, so main returns only after the first
		// workspace is open or the process has exited.
		new Insight(args);

	}

	/**
	 * Reads WaitLimit in seconds and passes it to the smart client in milliseconds.
	 */
	protected static void initWaitLimit() {
		String waitLimitValue = properties.getProperty("WaitLimit");

		if (waitLimitValue != null) {
			try {
				// Fractional seconds are allowed and truncated to whole milliseconds: "2.5" gives
				// 2500.
				long waitLimit = (long) (Double.parseDouble(waitLimitValue) * 1000);
				InsightSmartClient.setWaitLimit(waitLimit);

				debugOut("WaitLimit is set to " + waitLimitValue + " seconds.");
			} catch (Exception e) {
				// Any parse failure keeps the client's own limit; only the message is logged.
				debugOut("Specified an invalid WaitLimit value (" + waitLimitValue + ") in Insight.dat. Uses default 30 seconds instead.");
			}
		}
	}

	/**
	 * Set by configureLoginManager and returned by getInsightLoginManager; the static
	 * getInsightUser reads it through InsightConstants.main.
	 */
	private InsightUserManager insightLoginManager = null;
	/**
	 * Filled by showLogin or from the defaults in authenticateUser; after login the name is
	 * replaced by the login name from the user record.
	 */
	private String insightUsername = "";
	private String insightPassword = "";

	/**
	 * Holds one of the STATE_ codes and starts as STATE_NONE.
	 */
	public int applicationState = STATE_NONE;

	// Shells for all user groups of the selected collections.
    public UserGroupShell[] userGroupShells;

	// This is a Vector version of the UserGroupShell array above.
    public Vector userGroupShellsVector;

    /**
     * Both workspaces are created on first use; showWaitCursor and repaintApplication skip
     * whichever is still null.
     */
    private GroupWorkspace theGroupWorkspace;
    private InsightMediaWorkspace theMediaWorkspace;

    /**
     * Non-null only during startup; endSplashScreen clears it, and several methods test it to know
     * whether startup is still running.
     */
    private Splash splash;
    /**
     * Filled by downloadServerInformation; the serverSupports accessors answer false while it is
     * null.
     */
    private Hashtable serverProperties = null;

    /**
     * Created on the first successful session start and later given new collections; it tracks
     * which servers have running sessions.
     */
    private ConnectionMonitor connectionMonitor = null;
    /**
     * Guards the end-session methods so they do nothing before sessions exist;
     * endAllUserGroupSessions resets it.
     */
    private boolean userGroupSessionsStarted = false;
    /**
     * Field list for the common standard, downloaded by downloadServerInformation and passed to
     * the group workspace.
     */
    private Vector fieldListResults;

	/**
	 * When true, exitProgram also asks the selected collection servers to shut down.
	 */
	private boolean shutdownServerOnExit = false;

	/**
	 * Ensures the configured default collection is tried only once per run, even though the
	 * constructor loop may call queryCollectionChoiceFromSplash many times.
	 */
	private boolean defaultCollectionAttempted = false;

	// Manages links stored in local link files.
	protected LinkFileManager linkFileManager = null;

	// Handles auto-uploading of local media links to the server.
	protected LinkUploadManager localLinkUploadManager = null;

	private boolean fontsPreviouslyLoaded = true;
	private String legible = "";
	/**
	 * When 1, an InvalidTransmissionException in the constructor loop resets it to 0 and restarts
	 * the loop without showing an error.
	 */
	private int languageTest = 0;

    /**
     * @param args
     */
    public Insight(String[] args)
    {
		// Registered first because static helpers and the resource loader factory reach this
		// instance through InsightConstants.main.
		InsightConstants.main = this;

		// The key event dispatcher is registered only when detectJavaVersion reported code 140 or
		// higher.
		if ( InsightConstants.JVM_VERSION >= 140 )
		{
			InsightKeyEventDispatcherManager.addKeyEventDispatcher(this);
		}

	    // The look and feel must be set before the splash screen is drawn.
	    enableLunaLookAndFeel();

		// The splash gets its look from the Luna look and feel set just above.
		startSplashScreen();

        showWaitCursor(true);

		// Temporary user server connection used only for the language list; it is closed once the
		// caches are set up.
		InsightUserClient userServer = new InsightUserClient(USER_SERVER_ADDRESS);

		if ( InsightConstants.USE_RESOURCE_BUNDLE )
		{
			debugOut("Obtaining user server languages.");
			splash.updateTitle("Retrieving resource bundles");
			// Fetches available languages from the user server before localized splash texts are
			// needed.
			LocaleSetter.obtainUserServerLanguages(userServer);
		}

		splash.completeInit();

		// Local link files live under LINK_FILE_PATH, which main may have redirected to HomeDir;
		// the upload manager works on the same link file manager.
		linkFileManager = new LinkFileManager( InsightConstants.LINK_FILE_PATH );
		localLinkUploadManager = new LocalLinkUploadManager( linkFileManager );

        // (This can now be called only after the Luna lookandfeel is enabled)
		calibrateForMachineType();

		setupGroupFileDirectory();

	    // must be called after the setupGroupFileDirectory() call
		setupImageCache();

		userServer.close();

		showWaitCursor(false);

		// Check to see if Quicktime is installed
		checkQuickTime();

		// Reads the same Insight.dat from the user directory again for the SPS override step.
		configureSPSOverride( InsightUtilities.getUserDirFilepath("Insight.dat"), true );

		// Blocks until a login returns at least one collection and the user server is reachable.
		authenticateUser();

        // Launch parameters may name a collection to open directly, skipping the selection dialog
        // on the first pass.
        InsightLaunchParams launchParams = InsightLaunchParams.getLaunchParams(args);

        CollectionKey defaultCollectionKey = (launchParams != null) ? launchParams.getCollectionKey() : null;

        // queries the user for collection selection from the Splash screen
        boolean fromLaunch = false;
        // Start time used for the per-step timing logs below.
        long s1 = 0;
        boolean done = false;
        while (!done)
        {
            showWaitCursor(false);
            // The preselected key is offered only on the first pass; fromLaunch is then true, so
            // every later pass shows the selection dialog.
            InsightSmartClient insightServer = queryCollectionChoiceFromSplash(fromLaunch ? null : defaultCollectionKey);
            fromLaunch = true;
            showWaitCursor(true);

            if (InsightConstants.USE_RESOURCE_BUNDLE)
            {
                splash.updateTitle( new KeyString( "T_SAVING_COLLECTION_INDICES" ) );
            }
            else
            {
                splash.updateTitle( "Saving collection indices" );
            }

            try
            {
                // verifies version of collection dbs are compatible with insight version
                if (InsightConstants.USE_RESOURCE_BUNDLE)
                {
                    splash.updateTitle( new KeyString( "T_VERIFYING_CLIENT_VERSION" ) );
                }
                else
                {
                    splash.updateTitle( "Verifying client version" );
                }

                s1 = System.currentTimeMillis();

                // Throws VersionIncompatibleException when the connections are bad or a server is
                // too old; the handler below shows a warning and the loop asks again.
                verifyVersion(insightServer);

                debugOut("Time spent in verifyVersion(): " + (System.currentTimeMillis()-s1), 3);

                if (InsightConstants.USE_RESOURCE_BUNDLE)
                {
                    splash.updateTitle(new KeyString("T_STARTING_USER_GROUP_SESSIONS"));
                }
                else
                {
                    splash.updateTitle("Starting user group sessions.");
                }

                // startUserGroupSessions throws GroupSessionUnavailableException when any server
                // refuses a session; the sessions that did start stay open.
                s1 = System.currentTimeMillis();

                // start user group session, verify
                startUserGroupSessions();

                debugOut("Time spent in startUserGroupSessions(): " + (System.currentTimeMillis()-s1), 3);

                // load the PCM wizard dictionary and set the resource loader factory
				try
				{
					// Loads the personal collections wizard dictionary; a failure is only logged,
					// so startup continues without it.
					InsightWizardResourceManager rm = UIManager.getResourceManager();
					ParserTreeElement ptree = rm.getParserTree("com/talrabex/insight/client/pcm/panels/pcmwizard").getRootNode();
					rm.addDictionary(ptree);
					ptree.resolveDependencies(rm);

					// Each call creates a new user server client for the address current at that
					// moment, so later address changes are picked up.
					ResourceBundleManager.setResourceLoaderFactory(new ResourceLoaderFactory() {

						public ResourceLoader getResourceLoader()
						{
							return new InsightUserClient(InsightConstants.main.getUserServerAddress());
						}

					});

				}
				catch (InsightWizardException iwe)
				{
					CoreUtilities.logException(COMPONENT_CODE + " main", iwe);
				}

                // A management command from the splash replaces the normal download path.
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

                            // Opens the wizard; the loop then ends and no workspace opens, since
                            // launchCommand is still set after the loop.
                            PersonalCollectionsWizard.getPersonalCollectionsWizard(tci, false);
                            insightServer.closeConnections();
                            done = true;
                        }
                        catch (InsightWizardException iwe)
                        {
                            // The loop keeps running, so the selection dialog is shown again.
                            debugOut( "Exception launching personal collection wizard:\n" + InsightUtilities.getStackTrace(iwe) );
                            // continue looping, don't set done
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

                    s1 = System.currentTimeMillis();

                    // get the collection server information and add the
                    // information to the selected collection
                    debugOut("Now beginning to downloadCollectionInfo");
                    // Downloads the configuration of every selected collection on parallel threads
                    // and returns their common field standard.
                    String commonStandard = downloadCollectionInfo(insightServer);

                    debugOut("Time spent in downloadCollectionInfo(): " + (System.currentTimeMillis()-s1), 3);
                    s1 = System.currentTimeMillis();

                    // downloadCollectionInfo may have replaced list entries with new objects
                    // through replaceCollection, so a fresh client is built from the current list.
                    insightServer.closeConnections();
                    insightServer = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS);

					// Fails with InvalidTransmissionException when server properties or the field
					// list are missing.
					downloadServerInformation(insightServer, commonStandard);

					debugOut("Time spent in downloadServerInformation(): " + (System.currentTimeMillis()-s1), 3);

					if ( InsightConstants.USE_RESOURCE_BUNDLE )
					{
						splash.updateTitle( new KeyString( "T_DOWNLOADING_COLLECTION_INFO" ) );
					}
					else
					{
						splash.updateTitle( "Downloading collection information" );
					}

					debugOut("Setting collection configuration.", Debug.HIGH);

					if ( InsightConstants.USE_RESOURCE_BUNDLE )
					{
						splash.updateTitle( new KeyString( "T_SETTING_COLLECTION_CONFIGURATION" ) );
					}
					else
					{
						splash.updateTitle( "Setting collection configuration" );
					}

					// Times setCollectionConfiguration, which applies the downloaded configuration
					// to CollectionConfiguration.
					s1 = System.currentTimeMillis();

					// go ahead and set this up now.
					setCollectionConfiguration( CollectionConfiguration.SELECTED_COLLECTIONS );

					debugOut("Time spent in setCollectionConfiguration(): " + (System.currentTimeMillis()-s1), 3);

					insightServer.closeConnections();
					// The only exit from the loop on the normal path.
					done = true; // passed checks

				}

			}
			catch ( GroupSessionUnavailableException gsue )
			{
				// Tells you which collections have no session available and says
				// "\n have no available user connections."
				insightServer.closeConnections();

				// After the warning the loop repeats, so the user chooses again.
				if ( InsightConstants.USE_RESOURCE_BUNDLE )
				{
					ResourceBundleString[] message = createGroupSessionUnavailableRbsMessage(gsue.getFailedSessions());
					splash.updateTitle( new KeyString( "T_USER_GROUP_SESSIONS_UNAVAILABLE" ) );
					showNoSessionsAvailableRbsMessage(splash.splashWindow, message);
				}
				else
				{
					String message = createGroupSessionUnavailableMessage(gsue.getFailedSessions());
					splash.updateTitle("User group sessions unavailable.");
					showNoSessionsAvailableMessage(splash.splashWindow, message);
				}

			}
			catch ( com.talrabex.insight.client.VersionIncompatibleException vie )
			{
				// The exception text lists the incompatible servers and is shown as is.
				insightServer.closeConnections();

				if ( InsightConstants.USE_RESOURCE_BUNDLE )
				{
					ResourceBundleString [] text = new ResourceBundleString [] {
						new ValueString( vie.getMessage() )
					};

					ResourceBundleString [] title = new ResourceBundleString [] {
						new ValueString(InsightResourceBundleManager.getInstance()
						.getResourceString( "T_COLLECTION_SERVER_INCOMPATIBLE_TITLE_BAR", null, null, "Collection Server Incompatible" ))
					};

					LocaleAwareJDialog.showConfirmDialog(splash.splashWindow, text, title
						, LocaleAwareJDialog.OK_OPTION
						, JOptionPane.WARNING_MESSAGE);
				}
				else
				{
					JOptionPane.showMessageDialog(splash.splashWindow, vie.getMessage()
						, InsightResourceBundleManager.getInstance()
							.getResourceString( "T_COLLECTION_SERVER_INCOMPATIBLE_TITLE_BAR", null, null, "Collection Server Incompatible" )
						,JOptionPane.WARNING_MESSAGE);
				}

			}
			catch ( com.talrabex.insight.client.InvalidTransmissionException ite )
			{
				// ends all group sessions since something has gone wrong
				if (InsightConstants.USE_RESOURCE_BUNDLE)
				{
					// Every session is ended because the next pass starts sessions for the new
					// selection.
					splash.updateTitle(new KeyString("T_ENDING_USER_GROUP_SESSIONS"));
				}
				else
				{
					splash.updateTitle("Ending user group sessions.");
				}

				endAllUserGroupSessions();

				insightServer.closeConnections();

				// a pending language test restarts the loop without showing a message
				if (languageTest == 1)
				{
					// The pending language test is consumed and the loop restarts without any
					// message.
					languageTest = 0;
					continue;
				}

				if (InsightConstants.USE_RESOURCE_BUNDLE)
				{

					ResourceBundleString [] message;

					// A non-empty message, such as the missing common standard text, is shown as
					// is; otherwise a generic invalid-selection text is used.
					if ( InsightUtilities.isNonEmpty(ite.getMessage()) )
					{
						message = new ResourceBundleString [] { new ValueString( ite.getMessage() ) };
					}
					else
					{
						message = new ResourceBundleString [] {
							new KeyString("T_COLLECTION_SERVER_SELECTION_INVALID"),
							new ValueString("\n"),
							new KeyString("T_PLEASE_SELECT_ANOTHER")
						};
					}

					ResourceBundleString [] title = new ResourceBundleString [] {
						new KeyString("T_COLLECTION_SERVER_INVALID_TITLE_BAR")
					};

					LocaleAwareJDialog.showConfirmDialog(splash.splashWindow, message, title,
						LocaleAwareJDialog.OK_OPTION, JOptionPane.WARNING_MESSAGE);
				}
				else
				{

					JOptionPane.showMessageDialog(splash.splashWindow, (
						InsightUtilities.isNonEmpty(ite.getMessage()) ?
							ite.getMessage() :
							"Collection server selection is invalid.  Please select another."),
						"Collection Server Invalid", JOptionPane.WARNING_MESSAGE);
				}

			}

		}

		// Close any group sessions not associated with any collections being opened.
		endUserGroupSessionsExclude(CollectionConfiguration.SELECTED_COLLECTIONS);

		// Determine which main window to open first depending on
		// selections made in the splash.
		if ( launchCommand != null )
		{
			// On the wizard path the command is cleared and no workspace is opened.
			launchCommand = null;
		}
		else
		{
			// Media from the launch parameters is opened only when that collection is part of the
			// final selection; otherwise the group workspace opens.
			if ( (launchParams != null) && (launchParams.getCollectionKey() != null) &&
				(TrinityCollectionInfo.getTci( CollectionConfiguration.SELECTED_COLLECTIONS, launchParams.getCollectionKey()) != null) )
			{
				launchMedia(launchParams);
			}
			else
			{
				// The splash is closed after this returns, and splash becomes null, which changes
				// how showWaitCursor, handleLaunchParams and goToGroupWorkspace behave.
				goToGroupWorkspace();
			}

		}

		// close the splash screen
		endSplashScreen();

    }

    /**
     * Finds the QuickTime for Java archive: on Windows from a registry checker, on Mac at a fixed
     * system path. If the archive exists it is added to the system class loader by reflection and
     * a QuickTime session is opened briefly to record the version; any failure is printed and
     * startup continues.
     */
    public void checkQuickTime() {
		String winRegistryAccessResult = null;

		if (InsightConstants.EXECUTING_ON_WINDOWS) {
			try {
				WinQTRegistryChecker winQTChecker = new WinQTRegistryChecker();
				winRegistryAccessResult = winQTChecker.getPath();

				InsightConstants.QUICKTIME_EXTERNAL_INSTALLED = winQTChecker.isQTInstalled();
				debugOut("QuickTime Installed? " + InsightConstants.QUICKTIME_EXTERNAL_INSTALLED, 3);
				InsightConstants.QUICKTIME_INSTALLDIR = winQTChecker.getQTInstallDir();
				debugOut("QuickTime InstallDir: " + InsightConstants.QUICKTIME_INSTALLDIR, 3);
			} catch (Throwable t) {
				debugOut("error executing windows registry check: [" + t.toString() + "]");
			}
		} else if (InsightConstants.EXECUTING_ON_MACINTOSH) {
			debugOut("Looking For Quicktime for Java on OS X Machine", 3);
			winRegistryAccessResult = "/System/Library/Java/Extensions/QTJava.zip";
			InsightConstants.QUICKTIME_EXTERNAL_INSTALLED = true;
		}

		// Other platforms leave the path null and only log that QuickTime was not found.
		if (winRegistryAccessResult != null) {
			// Saved so the finally block can reinstate a security manager removed below.
			SecurityManager savedSecurityManager = System.getSecurityManager();

    		try{

    			// See if the .jar file exists, indicating that Quicktime for Java is installed
    			File jar = new File(winRegistryAccessResult);

    			// The archive's presence is taken as proof that QuickTime for Java is installed.
    			if(jar.exists()){
    				debugOut("Quicktime For Java is installed", 3);

    				// Add the .jar file to the classpath

    		      	URL jarURL = jar.toURL();

					// The cast needs the system class loader to be a URLClassLoader; otherwise the
					// exception lands in the Throwable handler below and the archive is not added.
					URLClassLoader sysloader =
						(URLClassLoader) ClassLoader.getSystemClassLoader();

					Class sysclass = URLClassLoader.class;

					Class params[] = new Class[1];
					params[0] = URL.class;

					// addURL is protected, so it is reached by reflection and made accessible
					// before the call.
					Method method = sysclass.getDeclaredMethod("addURL", params);
					method.setAccessible(true);

					Object o[] = new Object[1];
					o[0] = jarURL;

					method.invoke(sysloader, o);

					// Set the static definition that shows Quicktime for Java is installed
					InsightConstants.QUICKTIME_FORJAVA_INSTALLED = true;

					// When a Security Manager is present, Loading the QTJava.zip library produces an exeception
					// thereby producing a "ExceptionInInitializerError"
					// - the following work around is meant to get (way)around that

					if ( System.getSecurityManager() != null )
					{
					   // The security manager is removed only while the QuickTime session opens,
					   // per the note above, and reinstated in the finally block.
					   System.setSecurityManager(null);
				    }

                    // call QTSession.open() to force trigger of exception handling code
				    QTSession.open();

		 			// get the correct local version values out of QuickTime
		 			String qvers = QTSession.getQTMajorVersion() +  "." + QTSession.getQTMinorVersion();

					// The session is closed as soon as the version numbers are read.
					QTSession.close();

					//set local quicktime vars
					InsightConstants.QUICKTIME_VERSION = Double.valueOf(qvers).doubleValue();
					debugOut("QuickTime Version: " + InsightConstants.QUICKTIME_VERSION, 3);

					debugOut("Quicktime For Java libraries have been loaded", 3);

    			} else {
    				debugOut("QuickTime for Java is Not Installed", 3);
    			}

    		}
    		catch (Throwable t){
                t.printStackTrace();
            }
            finally {
                // Restores the saved manager only if one existed and is still removed.
                if ( (savedSecurityManager != null) && (System.getSecurityManager() == null) )
                {
                    System.setSecurityManager(savedSecurityManager);
                }
            }

    	} else {
			debugOut("QuickTime For Java is not installed or cannot be located", 3);
    	}

    }

    /**
	 * Returns the address of the server.
	 *
	 * @return  The address of the server
	 ***************************************
	 */
	public String getUserServerAddress()
	{
		// Returns the static address, which showLogin may replace with the one entered in the
		// login dialog.
		return USER_SERVER_ADDRESS;
	}

	/**
	 * Returns user name.
	 *
	 * @return  A <code>String</code> representing user name.
	 ***************************************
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
	 * Creates a field criterion for the given field.
	 *
	 * @param   fieldMapping The field for which to create the criterion
	 ****************************************************************
	 */
	public FieldCriterion getFieldCriterion(FieldMapping fieldMapping)
	{
		// Short form with no prior criterion, so the new criterion has only default attributes
		// plus the mapping.
		return getFieldCriterion(null, fieldMapping);
	}

	/**
	 * Creates a field criterion for the given field, copying the attributes of a priorCriterion.
	 *
	 * @param   priorCriterion The prior field criterion for this field
	 * @param   fieldMapping The field for which to create the criterion
	 **************************************************************************************************
	 */
	public FieldCriterion getFieldCriterion(FieldCriterion priorCriterion, FieldMapping fieldMapping)
	{
		// Defaults to the simple "field = value" form.
		return getFieldCriterion(priorCriterion, fieldMapping, false);
	}

	/**
	 * Creates a field criterion for the given field, copying the attributes of a priorCriterion.
	 *
	 * @param   priorCriterion The prior field criterion for this field
	 * @param   fieldMapping The field for which to create the criterion
	 * @param	isAndOr Produce a FieldCriterion version having fields for an "And-Or" version of the criterion. If this is
	 *			not requested a Field criterion will be produced for creating query arguments like,
	 *			myfield = some value
	 **************************************************************************************************
	 */
	public FieldCriterion getFieldCriterion(FieldCriterion priorCriterion, FieldMapping fieldMapping, boolean isAndOr)
	{
		// The type is picked by priority: the And-Or request wins over a link field mapping, and
		// any other mapping gets a plain FieldCriterion.
		FieldCriterion criterion = null;

		if ( isAndOr )
		{
			criterion = new KeywordsFieldCriterion();
		}
		else if ( fieldMapping instanceof LinkFieldMapping )
		{
			// The link criterion receives the current user group shell vector, which is null until
			// sessions have been assembled.
			criterion = new LinkFieldCriterion(userGroupShellsVector);
		}
		else
		{
			criterion = new FieldCriterion();
		}

		if ( priorCriterion != null )
		{
			// Attributes are copied before fieldMapping is assigned, so the new mapping always
			// wins over the prior criterion's.
			criterion.copyAttributes(priorCriterion);
		}

		criterion.fieldMapping = fieldMapping;

		return criterion;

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
		// Sends the queued local links to the currently selected collections.
		getLocalLinkUploadManager().uploadLinks(CollectionConfiguration.SELECTED_COLLECTIONS);
	}

	public Vector getLinks(CollectionKey key, long imageID)
	{
		InsightSmartClient iss = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS);

		// Opens a new client per call and closes it before reading local files.
		Vector fromServer = iss.getLinks(key, imageID, userGroupShellsVector);

		iss.closeConnections();

		// A null server result becomes an empty Vector, so local links can still be added.
		if ( fromServer == null )
		{
			fromServer = new Vector(0);
		}

		Vector allLinks = fromServer;

		List localLinks = getLocalLinks(key, imageID);

		if ( InsightUtilities.isNonEmpty(localLinks) )
		{
			// The returned Vector is the server's own list with local links appended after the
			// server links.
			allLinks.addAll(localLinks);

		}

		return allLinks;

	}

	public List getLocalLinks(CollectionKey key, long imageID)
	{
		// A null list from the link file manager is returned as null.
		List allLinks = linkFileManager.getLinks(key, imageID);

		for ( int x = 0; allLinks != null && x < allLinks.size(); x++ )
		{
			LinkData ld = (LinkData)allLinks.get(x);
			// 2: saved in a local file
			ld.setSaveLocation( 2 );

		}

		return allLinks;

	}

	public boolean saveLink(LinkData link)
	{
		boolean worked = false;

		// Location 2 means a local link file; on success the link is also queued for automatic
		// upload.
		if ( link.getSaveLocation() == 2 )
		{
			worked = linkFileManager.saveLink(link);

			if ( worked )
			{
				getLocalLinkUploadManager().addLink(link);
			}

		}
		else
		{
			// The group signature is cleared before saving to a server, and the client is opened
			// for the collection the link belongs to.
			link.setGroupSignature(null);

			InsightSmartClient is = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS, link);

			worked = is.saveLink(link);

			is.closeConnections();

		}

		return worked;

	}

	public boolean deleteLink(LinkData link)
	{
		debugOut("in deleteLink().");

		boolean worked = false;

		debugOut("link.getSaveLocation(): " + link.getSaveLocation());

		// Local links are deleted from the file and dropped from the upload queue; other links are
		// removed on the server.
		if ( link.getSaveLocation() == 2 )
		{
			worked =
				linkFileManager.deleteLink(link, link.getImageID(), link.getRegion());

			if ( worked )
			{
				getLocalLinkUploadManager().removeLink(link);

			}

		}
		else
		{
			InsightSmartClient is = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS, link);

			worked = is.removeLink(link);

			is.closeConnections();

		}

		return worked;

	}

	public void showWaitCursor(boolean val)
	{
		// Sets or clears the wait cursor on every window that exists; windows still null are
		// skipped, so a workspace created later must call this again.
		if ( val )
		{
            if ( splash != null )
            {
                splash.getFrame().setCursor( Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR) );
            }

            if ( theGroupWorkspace != null )
            {
                theGroupWorkspace.getFrame().setCursor( Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR) );
            }

            if ( theMediaWorkspace != null )
            {
                theMediaWorkspace.getFrame().setCursor( Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR) );
            }

		}
		else
		{
            if ( splash != null )
            {
                splash.getFrame().setCursor( Cursor.getDefaultCursor() );
            }

            if ( theGroupWorkspace != null )
            {
                theGroupWorkspace.getFrame().setCursor( Cursor.getDefaultCursor() );
            }

            if ( theMediaWorkspace != null )
            {
                theMediaWorkspace.getFrame().setCursor( Cursor.getDefaultCursor() );
            }

		}

	}

	public void calibrateForMachineType()
	{
		// On Mac the five shared fonts are rebuilt as plain with the same name and size, dropping
		// any bold or italic style.
		if ( InsightConstants.EXECUTING_ON_MACINTOSH )
		{
			CollectionConfiguration.BUTTON_FONT =
				new Font(CollectionConfiguration.BUTTON_FONT.getName(),
						 Font.PLAIN,
						 CollectionConfiguration.BUTTON_FONT.getSize());

			CollectionConfiguration.TEXT_FONT =
				new Font(CollectionConfiguration.TEXT_FONT.getName(),
						 Font.PLAIN,
						 CollectionConfiguration.TEXT_FONT.getSize());

			CollectionConfiguration.ALT_TEXT_FONT =
				new Font(CollectionConfiguration.ALT_TEXT_FONT.getName(),
						 Font.PLAIN,
						 CollectionConfiguration.ALT_TEXT_FONT.getSize());

			CollectionConfiguration.SMALL_FONT =
				new Font(CollectionConfiguration.SMALL_FONT.getName(),
						 Font.PLAIN,
						 CollectionConfiguration.SMALL_FONT.getSize());

			CollectionConfiguration.STORY_FONT =
				new Font(CollectionConfiguration.STORY_FONT.getName(),
						 Font.PLAIN,
						 CollectionConfiguration.STORY_FONT.getSize());

		}

	}

	public void startSplashScreen() {
		ImageIcon loginSplashImage
        	= CoreUtilities.getIcon("images/insight-splash-blank-login.jpg");

		ImageIcon collSelectionSplashImage
			= CoreUtilities.getIcon("images/insight-splash-blank-col-select.jpg");

		// The splash gets one image for the login step and another for collection selection.
		splash
			= new Splash(loginSplashImage, collSelectionSplashImage,
				InsightConstants.INSIGHT_ICON, " Luna Insight",
				InsightConstants.RELEASE_NAME, 0);
	}

	public void endSplashScreen() {
		// splash is nulled so later code can tell that startup has finished.
		splash.close();
		splash = null;
	}

	/**
	 * Creates the target directory where all group files are kept.
	 *************************************************************
	 */
	public void setupGroupFileDirectory()
	{
		// mkdirs also creates missing parent directories; its result is not checked, so an
		// existing directory is fine.
		File dir = new File(InsightConstants.GROUP_FILE_PATH);
		dir.mkdirs();

	}

	/**
	* Sets the media cache directory.
	*/
	public void setupImageCache()
	{
		// The cache lives in an Insight-Cache folder under the temp directory; exitProgram clears
		// it.
		MediaLoadManager.setCacheDirectory( InsightUtilities.getTempDirFilepath("Insight-Cache", "SelmeVia") );

		MediaLoadManager.setCacheDirectory( InsightUtilities.getTempDirFilepath("Insight-Cache", "SelmeVia") );

	}

	public void enableLunaLookAndFeel() {
		try {
			// Failure here is fatal: the process exits with status -1 since no window can be
			// drawn. Mac keymaps follow at once because they depend on the installed look and
			// feel.
			LunaMetalLookAndFeel.setLookAndFeel();
			enableMacKeymaps();
		} catch (Exception e) {
			debugOut("Exception loading Luna look and feel:\n" +
				InsightUtilities.getStackTrace(e));
            System.exit(-1);
		}
	}

	public void enableMacKeymaps() {
		try  {
			// Only Mac gets these bindings, so Command-A, X, C and V work in text components.
			if ( InsightConstants.EXECUTING_ON_MACINTOSH ) {
				debugOut("handling COMMAND (apple) key on OS X", Debug.HIGH);
				KeyStroke cutKey, copyKey, pasteKey, selectKey;
				Keymap mk;
				// The new text components exist only to reach the keymaps their UI installs;
				// Swing's basic text UIs share one named keymap per component kind, so bindings
				// added here also serve other components of that kind.
				JTextArea ta = new JTextArea();
				// The menu shortcut mask comes from the toolkit, which on Mac is the Command key.
				mk = ta.getKeymap();
				cutKey =
					KeyStroke.getKeyStroke(KeyEvent.VK_X,
						Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(),
						false);

				selectKey =
					KeyStroke.getKeyStroke(KeyEvent.VK_A,
						Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(),
						false);

				copyKey =
					KeyStroke.getKeyStroke(KeyEvent.VK_C,
						Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(),
						false);

				pasteKey =
					KeyStroke.getKeyStroke(KeyEvent.VK_V,
						Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(),
						false);

				// Select-all acts on the component that sent the event, or the focused text
				// component, through TextAction.getTextComponent.
				mk.addActionForKeyStroke(selectKey, new TextAction("SelectAll") {
					public void actionPerformed(ActionEvent actionevent) {
						getTextComponent(actionevent).selectAll();
					}
				});

				mk.addActionForKeyStroke(cutKey, new DefaultEditorKit.CutAction());
				mk.addActionForKeyStroke(copyKey, new DefaultEditorKit.CopyAction());
				mk.addActionForKeyStroke(pasteKey, new DefaultEditorKit.PasteAction());

				// The same four bindings are repeated for text fields, editor panes and text
				// panes, since each kind has its own keymap.
				JTextField tf = new JTextField();
				mk = tf.getKeymap();
				cutKey =
					KeyStroke.getKeyStroke(KeyEvent.VK_X,
						Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(),
						false);

				selectKey =
					KeyStroke.getKeyStroke(KeyEvent.VK_A,
						Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(),
						false);

				copyKey =
					KeyStroke.getKeyStroke(KeyEvent.VK_C,
						Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(),
						false);

				pasteKey =
					KeyStroke.getKeyStroke(KeyEvent.VK_V,
						Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(),
						false);

				mk.addActionForKeyStroke(selectKey, new TextAction("SelectAll") {
					public void actionPerformed(ActionEvent actionevent) {
						getTextComponent(actionevent).selectAll();
					}
				});

				mk.addActionForKeyStroke(cutKey, new DefaultEditorKit.CutAction());
				mk.addActionForKeyStroke(copyKey, new DefaultEditorKit.CopyAction());
				mk.addActionForKeyStroke(pasteKey, new DefaultEditorKit.PasteAction());

				JEditorPane ep = new JEditorPane();
				mk = ep.getKeymap();
				cutKey =
					KeyStroke.getKeyStroke(KeyEvent.VK_X,
											Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(),
											false);

				selectKey =
					KeyStroke.getKeyStroke(KeyEvent.VK_A,
											Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(),
											false);

				copyKey =
					KeyStroke.getKeyStroke(KeyEvent.VK_C,
											Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(),
											false);

				pasteKey =
					KeyStroke.getKeyStroke(KeyEvent.VK_V,
											Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(),
											false);

				mk.addActionForKeyStroke(selectKey, new TextAction("SelectAll") {

					public void actionPerformed(ActionEvent actionevent)
					{
						getTextComponent(actionevent).selectAll();
					}

				});

				mk.addActionForKeyStroke(cutKey, new DefaultEditorKit.CutAction());
				mk.addActionForKeyStroke(copyKey, new DefaultEditorKit.CopyAction());
				mk.addActionForKeyStroke(pasteKey, new DefaultEditorKit.PasteAction());

				JTextPane tp = new JTextPane();
				mk = tp.getKeymap();

				cutKey =
					KeyStroke.getKeyStroke(KeyEvent.VK_X,
											Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(),
											false);

				selectKey =
					KeyStroke.getKeyStroke(KeyEvent.VK_A,
											Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(),
											false);

				copyKey =
					KeyStroke.getKeyStroke(KeyEvent.VK_C,
											Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(),
											false);

				pasteKey =
					KeyStroke.getKeyStroke(KeyEvent.VK_V,
											Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(),
											false);

				mk.addActionForKeyStroke(selectKey, new TextAction("SelectAll") {

					public void actionPerformed(ActionEvent actionevent)
					{
						getTextComponent(actionevent).selectAll();
					}

				});

				mk.addActionForKeyStroke(cutKey, new DefaultEditorKit.CutAction());
				mk.addActionForKeyStroke(copyKey, new DefaultEditorKit.CopyAction());
				mk.addActionForKeyStroke(pasteKey, new DefaultEditorKit.PasteAction());

			}

		} catch (Exception e) {
			// A keymap failure is logged but not fatal.
			debugOut("Exception mapping MAC keys:\n" +
				InsightUtilities.getStackTrace(e));
		}

	}

	/**
	 * Creates the group workspace.
	 ***************************************************************************
	 */
	protected void createGroupWorkspace()
	{
		// Only constructs the workspace; goToGroupWorkspace then loads its images, components and
		// backgrounds.
		theGroupWorkspace = new GroupWorkspace(this);

	}

	public void showLogin() {
		// Blocks until the user submits the login dialog on the splash.
		splash.showLogonDialog();
		splash.waitForName();

	    debugOut("User database server: " + USER_SERVER_ADDRESS);

		// The address typed in the dialog replaces the configured one for the rest of the run.
		USER_SERVER_ADDRESS = splash.getUserServerAddress();
		insightUsername = splash.getName();
		insightPassword = splash.getPassword();
	}

	public void configureLoginManager() {
		InsightSecuritySettings securitySettings = null;
		// Security settings are fetched only when the user server answers; otherwise null is
		// passed to configure.
		InsightUserClient userServer = new InsightUserClient(USER_SERVER_ADDRESS);

		if ( userServer.isConnectionGood() )
		{
			securitySettings = userServer.getInsightSecuritySettings();
		}

		userServer.close();

		if ( InsightConstants.USE_RESOURCE_BUNDLE )
		{
			splash.updateTitle(new KeyString("T_CONFIGURING_LOGIN_MANAGER"));
		}
		else
		{
			splash.updateTitle("Configuring login manager.");
		}

		// configure must come before getInstance so the singleton is set up for this user server.
		InsightUserManager.configure(USER_SERVER_ADDRESS, securitySettings);
		insightLoginManager = InsightUserManager.getInstance();
	}

	/**
	 * User authentication.
	 */
	protected void authenticateUser() {
		// Repeats until login returns at least one collection and the user server answers. The
		// first pass may use the default name and password; every later pass shows the login
		// dialog, and each kind of failure only updates the splash title or shows a warning before
		// looping.
		boolean goodLogin = false;
		boolean haveAttemptedDefaultLogin = false;

		if ( InsightConstants.USE_RESOURCE_BUNDLE )
		{
			splash.updateTitle( new KeyString("T_AUTHENTICATING_USER") );
		}
		else
		{
			splash.updateTitle("Authenticating user");
		}

		while ( !goodLogin ) {
	    	try {
		    	// The default login is tried only once and only when both a default name and
		    	// password exist; after it fails the dialog is used.
		    	debugOut("Calling LoginManager");

				 // Attempt to use a default login
				if (!haveAttemptedDefaultLogin &&
					(CollectionConfiguration.DEFAULT_USER_NAME != null) &&
					(CollectionConfiguration.DEFAULT_USER_PASSWORD != null) )
				{
				   debugOut("Setting default login.");
		 		   configureLoginManager(); // must be called before calling for the collections
	 			   haveAttemptedDefaultLogin = true;
		 		   insightUsername = CollectionConfiguration.DEFAULT_USER_NAME;
		 		   // The default password reaches the login manager only through the
		 		   // DefaultCallbackHandler passed below.
		 		   insightPassword = CollectionConfiguration.DEFAULT_USER_PASSWORD;

		 		   // login to the user server. If call returns, the login is successful
					CollectionConfiguration.USER_COLLECTIONS = (Vector)insightLoginManager.getCollections( new DefaultCallbackHandler(CollectionConfiguration.DEFAULT_USER_NAME, CollectionConfiguration.DEFAULT_USER_PASSWORD) );

		 		} else {

					// login to the user server. If call returns, the login is successful
		 			showLogin();
					configureLoginManager(); // must be called before calling for the collections
					// Passes this instance as the SecurityCallbackHandler for the interactive
					// login.
					CollectionConfiguration.USER_COLLECTIONS = (Vector)insightLoginManager.getCollections(this);

		 		}

		 		debugOut("Received " + CollectionConfiguration.USER_COLLECTIONS.size() +
		 			" available collections.", 3);

		 		// An empty collection list counts as a failed login and the loop repeats with no
		 		// message.
		 		goodLogin = CollectionConfiguration.USER_COLLECTIONS.size() > 0;
				debugOut("goodLogin set to " + goodLogin, Debug.HIGH);

				if ( goodLogin ) {

                    // get the insight user object from the security server
                    // must be called after the getCollections()

					INSIGHT_USER = insightLoginManager.getInsightUser(this);
					// The user record is stored and saved in the settings file right after login.
					getInsightSettings().addInsightUser(INSIGHT_USER, true);
					saveInsightSettings();

					// in case the login used the name of an associated or short name, set
					// that in the variable
					insightUsername = INSIGHT_USER.getLoginName();

				    // open a temporary connection to the user server to check..
				    InsightUserClient userServer = new InsightUserClient(USER_SERVER_ADDRESS);

				    // the user server can't be reached; say so and try again
               		if ( !userServer.isConnectionGood() ) {
	                	// An unreachable user server undoes the login, so the loop restarts with
	                	// the dialog, since the default login was already tried.
	                	goodLogin = false;

						if ( InsightConstants.USE_RESOURCE_BUNDLE )
						{
							splash.updateTitle( new KeyString("T_USER_SERVER_OFFLINE") );
								ResourceBundleString[] message = new ResourceBundleString[] {
									new KeyString("T_USER_SERVER_UNAVAILABLE"),
									new ValueString("\n"),
									new KeyString("T_TRY_LATER")
								};
								ResourceBundleString[] title = new ResourceBundleString[] {
									new KeyString("T_USER_SERVER_OFFLINE_TITLE_BAR")
								};

								LocaleAwareJDialog.showConfirmDialog( splash.splashWindow, message, title, LocaleAwareJDialog.OK_OPTION, JOptionPane.WARNING_MESSAGE );
							}
						else
						{
							splash.updateTitle("Insight user server offline");
							JOptionPane.showMessageDialog(splash.splashWindow, "Sorry, The Insight user server could not be contacted.\nPlease try again later.", "Insight User Server Offline", JOptionPane.WARNING_MESSAGE);
						}

					} else {
						// Identifies bug reports as "IJVA-", the login name, the protocol version
						// and the local address, joined by dashes.
						BugTool.setUsername("IJVA-" + insightUsername + "-" + InsightVersion.version() + "-" + userServer.getLocalAddress());

						Hashtable urlAndColor = userServer.getDefaultBGURL();

						try
						{
							String url = (String)urlAndColor.get("DefaultBGURL");
							Color color = (Color)urlAndColor.get("DefaultColor");

							// The multi-collection background is replaced only when both URL and
							// colour came back; any cast or lookup failure is logged and the old
							// values stay.
							if ( url != null && color != null )
							{
								DefaultCollectionConfiguration.MULTIPLE_COLLECTION_URL = url;
								DefaultCollectionConfiguration.MULTIPLE_COLLECTION_COLOR = color;
							}

						}
						catch ( Exception excp )
						{
							debugOut("Exception while getting multi-collection background URL and color, exc: " + excp);
						}

						debugOut("DefaultCollectionConfiguration.MULTIPLE_COLLECTION_URL is: " + DefaultCollectionConfiguration.MULTIPLE_COLLECTION_URL, Debug.HIGH);
						debugOut("DefaultCollectionConfiguration.MULTIPLE_COLLECTION_COLOR is: " + DefaultCollectionConfiguration.MULTIPLE_COLLECTION_COLOR, Debug.HIGH);

					}

					// Closed on both branches after the check.
					userServer.closeConnection();

				}

		 	} catch ( SecurityServerConnectionException ssce ) {

				// An unreachable security server shows a warning and the loop prompts again.
				if ( InsightConstants.USE_RESOURCE_BUNDLE )
				{
					splash.updateTitle( new KeyString("T_SECURITY_SERVER_OFFLINE") );
					ResourceBundleString[] message = new ResourceBundleString[] {
						new KeyString("T_SECURITY_SERVER_UNAVAILABLE"),
						new ValueString("\n"),
						new KeyString("T_TRY_LATER")
					};
					ResourceBundleString[] title = new ResourceBundleString[] {
						new KeyString("T_SECURITY_SERVER_OFFLINE_TITLE_BAR")
					};
					LocaleAwareJDialog.showConfirmDialog( splash.splashWindow, message, title, LocaleAwareJDialog.OK_OPTION, JOptionPane.WARNING_MESSAGE );
				}
				else
				{
					splash.updateTitle("Insight user server offline");
					JOptionPane.showMessageDialog(splash.splashWindow, "Sorry, the Insight user server could not be contacted.\nPlease try again later.", "Insight User Server Offline", JOptionPane.WARNING_MESSAGE);
				}

			} catch ( AuthenticationException ae ) {

				if ( InsightConstants.USE_RESOURCE_BUNDLE )
				{
					splash.updateTitle( new KeyString("T_LOGON_FAILED_TRY_AGAIN") );
				}
				else
				{
					splash.updateTitle("Logon failed.  Please try again");
				}

			} catch ( AuthorizationException zerr ) {

				if ( InsightConstants.USE_RESOURCE_BUNDLE )
				{
					splash.updateTitle( new KeyString("T_LOGON_FAILED_TRY_AGAIN") );
				}
				else
				{
					splash.updateTitle("Logon failed.  Please try again");
				}

			} catch (NullPointerException npe) {

				// A NullPointerException, for example from a null collection list, is treated like
				// a failed logon.
				if ( InsightConstants.USE_RESOURCE_BUNDLE )
				{
					splash.updateTitle( new KeyString("T_LOGON_FAILED_TRY_AGAIN") );
				}
				else
				{
					splash.updateTitle("Logon failed.  Please try again");
				}

			}

		}

	}

	private int getPCCollectionIndex(Vector collectionList, String pcName)
	{
		// Returns the index of the first collection whose lower-cased name contains pcName; pcName
		// itself is not lower-cased. No match returns 0, the same as a match at index 0.
		int index = 0;

		for ( int i = 0; collectionList != null && i < collectionList.size(); i++ )
		{
			TrinityCollectionInfo tci = (TrinityCollectionInfo)collectionList.elementAt(i);

			if ( tci.getCollectionName().toLowerCase().indexOf(pcName) != -1 )
			{
				index = i;
				break;
			}

		}

		return index;

	}

	public InsightSmartClient queryCollectionChoiceFromSplash(CollectionKey preselectedKey)
	{
		// Returns a client with good connections for the chosen collections, or for the command's
		// collection when launchCommand is set; the method loops until such a client exists.
		boolean goodSelection = false;
		InsightSmartClient insightServer = null;

		// don't do this stuff if a preselectedKey is sent in
		if ( (preselectedKey == null) && !defaultCollectionAttempted &&
			 (CollectionConfiguration.DEFAULT_COLLECTION_TO_OPEN != null) )
		{
			// The default collection is tried only when no preselected key was passed and only
			// once per run.
			if ( InsightConstants.USE_RESOURCE_BUNDLE )
			{
				splash.updateTitle(new KeyString("T_FINDING_DEFAULT_COLLECTION"));
			}
			else
			{
				splash.updateTitle("Finding default collection");
			}

			debugOut("Finding default collection", Debug.HIGH);

			boolean collectionFound = false;

			// Finds the default collection among the user's collections by its configured name.
			TrinityCollectionInfo tci =
				TrinityCollectionInfo.getTci(CollectionConfiguration.USER_COLLECTIONS, CollectionConfiguration.DEFAULT_COLLECTION_TO_OPEN);

			if ( tci != null )
			{
				collectionFound = true;
				CollectionConfiguration.SELECTED_COLLECTIONS = new Vector();
				CollectionConfiguration.SELECTED_COLLECTIONS.addElement(tci);
			}

			if ( !collectionFound )
			{
				goodSelection = false;
			}
			else
			{
				// open connections to servers
				insightServer = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS);
				goodSelection = true;

				// A failed connection closes the client and falls through to the selection dialog.
				if ( !insightServer.areConnectionsGood() )
				{
					goodSelection = false;
					insightServer.closeConnections();

				}

			}

			// Set whether or not the attempt worked, so later passes always use the dialog.
			defaultCollectionAttempted = true;

		}

		// repeat until a selection is valid
		// make sure a selection is made
		if ( !goodSelection )
		{
			if ( InsightConstants.USE_RESOURCE_BUNDLE )
			{
				splash.updateTitle( new KeyString("T_SELECT_COLLECTION_TO_VIEW") );
			}
			else
			{
				splash.updateTitle("Select collection");
			}

			String serverUnavailableMessage = null;

			while ( !goodSelection )
			{
				// May set launchCommand as a side effect when a management command is chosen.
				Vector cList = getDesiredCollections(preselectedKey);

				if ( launchCommand == null )
				{
					CollectionConfiguration.SELECTED_COLLECTIONS = cList;
				}

				// The preselected key is used only once; if its servers fail, the next turn shows
				// the dialog.
				preselectedKey = null;

				// collection management command selected in the splash
				if ( launchCommand != null )
				{
					// The command path empties the selected list and connects only to the
					// command's collection.
					CollectionConfiguration.SELECTED_COLLECTIONS = new Vector();
					TrinityCollectionInfo tci = launchCommand.getTrinityCollectionInfo();

					// open connections to servers
					insightServer = new InsightSmartClient(tci);

					if ( !insightServer.areConnectionsGood() )
					{
						goodSelection = false;

						if ( InsightConstants.USE_RESOURCE_BUNDLE )
						{
							splash.updateTitle( new KeyString("T_COLLECTION_SERVERS_NOT_FOUND") );
						}
						else
						{
							splash.updateTitle("Collection servers not found.");
						}

					}
					else
					{
						goodSelection = true;
					}

					// Returns to the loop check; with bad connections the dialog appears again.
					continue;

				}

				// If there are selections, go ahead and try it...
				if ( CollectionConfiguration.SELECTED_COLLECTIONS != null )
				{
					boolean checkTheServers = true;

					// Inner loop: after dropping failed servers the remaining selection is tried
					// again.
					while ( checkTheServers )
					{
						// open connections to servers
						insightServer = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS);

						if ( insightServer.areConnectionsGood() )
						{
							goodSelection = true;
							checkTheServers = false;

						}
						else
						{
							if ( InsightConstants.USE_RESOURCE_BUNDLE )
							{
								splash.updateTitle( new KeyString("T_COLLECTION_SERVERS_NOT_FOUND") );
							}
							else
							{
								splash.updateTitle("Collection servers not found.");
							}

							// some servers ok?
							Vector failed = insightServer.getFailedConnections();
							Vector good = insightServer.getSuccessfulConnections();
							int val;

							// When some servers answered, the user may continue with just those.
							if ( good.size() > 0 )
							{
								if ( InsightConstants.USE_RESOURCE_BUNDLE )
								{
									ResourceBundleString[] message = createServerContactFailedResourceBundleString(failed, good);
									ResourceBundleString[] title = new ResourceBundleString[] { new KeyString( "T_SERVERS_NOT_RESPONDING_TITLE_BAR" ) };
									val = LocaleAwareJDialog.showConfirmDialog(splash.splashWindow, message, LocaleAwareJDialog.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
								}
								else
								{
									serverUnavailableMessage = createServerContactFailedMessage(failed, good);
									val = JOptionPane.showConfirmDialog( splash.splashWindow, serverUnavailableMessage, "Servers Not Responding", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE );
								}

								// JOptionPane.YES_OPTION is 0, so a 0 from LocaleAwareJDialog also
								// counts as yes.
								if ( (val == JOptionPane.YES_OPTION) || (val == 0) )
								{
									// modify the collection selection list
									Vector oldList = CollectionConfiguration.SELECTED_COLLECTIONS;
									// Keeps the selection order and drops only the failed
									// collections, then syncs the splash dialog and retries.
									CollectionConfiguration.SELECTED_COLLECTIONS = new Vector();

									for ( int i = 0; i < oldList.size(); i++ )
									{
										TrinityCollectionInfo tmpTci = (TrinityCollectionInfo)oldList.elementAt(i);

										if ( !failed.contains(tmpTci) )
										{
											CollectionConfiguration.SELECTED_COLLECTIONS.addElement(tmpTci);
										}

									}

									// remove failed collections from dialog
									splash.syncSelections(CollectionConfiguration.SELECTED_COLLECTIONS);
									checkTheServers = true;

								}
								else
								{
									// Declining leaves goodSelection false, so the selection
									// dialog appears again.
									checkTheServers = false;

								}

							}
							else
							{
								// no point in continuing
								checkTheServers = false;

								// When no server answered there is nothing to offer, so only a
								// warning is shown before the dialog returns.
								if ( InsightConstants.USE_RESOURCE_BUNDLE )
								{
									ResourceBundleString[] message = createServerContactFailedResourceBundleString(failed, good);
									ResourceBundleString[] title = new ResourceBundleString[] { new KeyString( "T_SERVERS_NOT_RESPONDING_TITLE_BAR" ) };
									LocaleAwareJDialog.showConfirmDialog(splash.splashWindow, message, title, LocaleAwareJDialog.OK_OPTION, JOptionPane.WARNING_MESSAGE);
								}
								else
								{
									serverUnavailableMessage = createServerContactFailedMessage(failed, good);
									JOptionPane.showConfirmDialog( splash.splashWindow, serverUnavailableMessage, "Servers Not Responding", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE );
								}

							}

						}

					}

				}

			}

		}

		return insightServer;

	}

	public Vector getDesiredCollections(CollectionKey preselectedKey)
	{
		// A preselected collection found in the user's list is returned alone, without showing the
		// dialog; an unknown key falls back to the dialog.
		if ( preselectedKey != null )
		{
			TrinityCollectionInfo tci =
				TrinityCollectionInfo.getTci(CollectionConfiguration.USER_COLLECTIONS, preselectedKey);

			if ( tci != null )
			{
				Vector vector = new Vector();

				vector.addElement(tci);

				return vector;

			}

		}

		splash.showCollectionSelectionDialog();

		// Blocks until the user picks collections or a management command on the splash.
		Object o = splash.waitForSelection();

		if ( o != null && o instanceof CollectionManagementCommandNode )
		{
			// A management command is remembered in launchCommand and its collection returned as a
			// one-element list.
			launchCommand = (CollectionManagementCommandNode)o;
			Vector v = new Vector();
			v.add( launchCommand.getTrinityCollectionInfo() );
			return v;
		}
		else
		{
			debugOut("Collection selection made.", Debug.HIGH);
			// Otherwise the splash's chosen collections are returned.
			return splash.getCollections();

		}

	}

	public void setCollectionConfiguration(Vector selectedCollections)
	{
		// Applies the downloaded configuration to the static CollectionConfiguration.
		CollectionConfiguration.configureCollection(selectedCollections);
	}

	public void verifyVersion(InsightSmartClient client) throws VersionIncompatibleException
	{
		// Bad connections throw with an empty message and no server list.
		if ( client.areConnectionsGood() )
		{
			// Returns the servers failing the check against the fixed arguments; an empty Vector
			// means all are compatible.
			Vector brokenServers = client.verifyVersion(5, 60, 4);

			if ( brokenServers.size() > 0 )
			{
				// delete the stored collection info to force an update next time
				try
				{
					File file = new File( INSIGHT_INFO_FILENAME );

					if ( file.exists() )
					{
						file.delete();
					}

				}
				catch ( Exception e )
				{
					debugOut("In verifyVersion(), error deleting INSIGHT_INFO_FILENAME (" + INSIGHT_INFO_FILENAME + "): " + e);
				}

				// Localized text with a built-in fallback; the plural key is used for more than
				// one server, and each failing name is appended, e.g. "\n- A\n- B".
				String message = InsightResourceBundleManager.getInstance().getResourceString("T_COLLECTION_SERVER_INCOMPATIBLE_MSG", null, null,
					"Sorry, the selected collection server is an older version\n" +
					"and not compatible with your client.");

				if ( brokenServers.size() > 1 )
				{
					message = InsightResourceBundleManager.getInstance().getResourceString("T_COLLECTION_SERVER_INCOMPATIBLE_MSG_PL", null, null,
					"Sorry, the selected collection servers are older versions\n" +
					"and not compatible with your client.");
				}

				for ( int i = 0; i < brokenServers.size(); i++ )
				{
					VersionResult vr = (VersionResult)brokenServers.elementAt(i);
					message += "\n- " + vr.tci.getCollectionName();

				}

				throw new VersionIncompatibleException(message, brokenServers);

			}

		}
		else
		{
			throw new VersionIncompatibleException("", null);
		}

	}

	protected void updateJAR(String url, String versionURL)
	{
		debugOut("in updateJar().");

		// The width is used both for the dialog size and for centering the message.
		int width = 327;
		final JDialog status = new JDialog();

		// Null layout, so the progress panel is placed with explicit bounds below.
		status.setSize(width, 118);
		status.setLocationRelativeTo(splash.splashWindow);
		status.setTitle("Auto Update");
		status.setResizable(false);
		status.getContentPane().setLayout(null);
		status.getContentPane().setBackground(CollectionConfiguration.CONTROL_BACKGROUND);

		String message = null;

		if ( versionURL != null )
		{
			message = "Updating Insight Client to version " + versionURL + ".";
		}
		else
		{
			message = "Updating Insight Client to latest version.";
		}

		debugOut("JAR Url: " + url);
		debugOut("Load message: " + message);

		// Measured width of the message in the title font, used to size and center the panel.
		int stringWidth =
			MultilineLabel.computeStringWidth(CollectionConfiguration.ALT_TITLE_FONT, message);

		CollectionImageProgressPanel progressor = new CollectionImageProgressPanel();

		progressor.setUseRepaint(true);
		progressor.setMessagePrefix("");
		progressor.setMessageSuffix("");
		progressor.setLoadMessage(message);
		progressor.setMessageFont(CollectionConfiguration.ALT_TITLE_FONT);
		progressor.setMessageColor(CollectionConfiguration.TEXT_COLOR);
		progressor.setOpaque(true);
		progressor.setBackground(CollectionConfiguration.CONTROL_BACKGROUND);

		status.getContentPane().add(progressor);
		// Example: dialog width 327 and text width 200 give x 63; text wider than the dialog is
		// clamped to 0.
		int xPos = (width - stringWidth) / 2;

		if ( xPos < 0 )
		{
			xPos = 0;
		}

		progressor.setBounds(xPos, 30, stringWidth, 17);
		progressor.doLayout();
		status.setVisible(true);
		status.show();
		status.doLayout();
		status.repaint();
		status.toFront();

		// Painted immediately because the download below runs on this thread and blocks normal
		// repainting.
		status.update( status.getGraphics() );

		boolean updateSuccess = false;

		try
		{
			// Writes "new-insight.jar" relative to the working directory; any exception counts as
			// failure and its detail is not shown.
			downloadFile(url, "new-insight.jar", progressor);
			updateSuccess = true;
		}
		catch ( Exception e )
		{
		}

		status.setVisible(false);
		status.dispose();

		// Success asks for a restart; on Mac the user is told to run the JAR update program first.
		if ( updateSuccess )
		{
			if ( InsightConstants.EXECUTING_ON_MACINTOSH )
			{

				if ( InsightConstants.USE_RESOURCE_BUNDLE )
				{
					ResourceBundleString[] text = new ResourceBundleString[] {
						new KeyString("T_FILE_UPDATE_COMPLETE"),
						new ValueString("\n"),
						new KeyString("T_RUN_JAR_UPDATE")
					};

					ResourceBundleString[] title = new ResourceBundleString[] {
						new KeyString("T_AUTO_UPDATE_COMPLETE_TITLE_BAR")
					};

					LocaleAwareJDialog.showConfirmDialog(splash.splashWindow, text, title,
						LocaleAwareJDialog.OK_OPTION, JOptionPane.INFORMATION_MESSAGE);

				}
				else
				{
					JOptionPane.showMessageDialog(splash.splashWindow, "File update complete.\nPlease run the JAR update program before restarting Insight.", "Auto Update Complete", JOptionPane.WARNING_MESSAGE);
				}

			}
			else
			{

				if ( InsightConstants.USE_RESOURCE_BUNDLE )
				{
					ResourceBundleString[] text = new ResourceBundleString[] {
						new KeyString("T_FILE_UPDATE_COMPLETE"),
						new KeyString("T_PLEASE_RESTART_INSIGHT")
					};

					ResourceBundleString[] title = new ResourceBundleString[] {
						new KeyString("T_AUTO_UPDATE_COMPLETE_TITLE_BAR")
					};

					LocaleAwareJDialog.showConfirmDialog(splash.splashWindow, text, title,
						LocaleAwareJDialog.OK_OPTION, JOptionPane.INFORMATION_MESSAGE);

				}
				else
				{
					JOptionPane.showMessageDialog(splash.splashWindow, "File update complete. Please restart Insight.", "Auto Update Complete", JOptionPane.WARNING_MESSAGE);
				}

			}

		}
		else
		{

			if ( InsightConstants.USE_RESOURCE_BUNDLE )
			{
				ResourceBundleString[] text = new ResourceBundleString[] {
					new KeyString("T_UNABLE_TO_DOWNLOAD_FILE"),
					new ValueString("\n'" + url + "'.")
				};

				ResourceBundleString[] title = new ResourceBundleString[] {
					new KeyString("T_AUTO_UPDATE_FAILED_TITLE_BAR")
				};

				LocaleAwareJDialog.showConfirmDialog(splash.splashWindow, text, LocaleAwareJDialog.OK_OPTION, JOptionPane.ERROR_MESSAGE);

			}
			else
			{
				JOptionPane.showMessageDialog(splash.splashWindow, "Unable to download file '" + url + "'.", "Auto Update Failed", JOptionPane.WARNING_MESSAGE);
			}

		}

	}

	public void downloadFile(String urlString, String targetFile,
		final ProgressListener progressListener) throws Exception
	{
		// The download goes to a random temporary file first, so a failed transfer never touches
		// the target.
		String tmpName = MediaLoadManager.generateRandomFilename("tempfile234");

		File tmpFile = new File(tmpName);
		File target = new File(targetFile);
		FileOutputStream fos = new FileOutputStream(tmpFile);

		URL url = InsightUtilities.getUrl(urlString);
		URLConnection conn = url.openConnection();
		// getContentLength returns -1 while the length is unknown.
		int fileSize = conn.getContentLength();
		int sleepCount = 0;

		// wait about 5 seconds to see if the size gets reported
		while ( (fileSize == -1) && (sleepCount < 50) )
		{
			// Polls up to 50 times at 100 ms, about 5 seconds, for the server to report a length.
			sleepCount++;

			try
			{
				Thread.sleep(100);
			}
			catch ( InterruptedException ie )
			{
			}

			fileSize = conn.getContentLength();

		}

		// only continue if the size is known
		if ( fileSize >= 0 )
		{
			// Without a known length the code below throws, since the loop needs the total size to
			// know when to stop.
			int numRead = 0;
			int totalNumRead = 0;
			int numIter = 0;
			int blockSize = 2048;
			byte[] buffer = new byte[blockSize];
			int curSize = 0;
			InputStream is;

			if ( progressListener != null )
			{
				progressListener.setProgress(totalNumRead);
				progressListener.setProgressEnd(fileSize);
			}

			is = conn.getInputStream();

			// Reads in 2048-byte blocks; the last block is shorter, e.g. 5000 bytes arrive as
			// 2048, 2048 and 904.
			while ( totalNumRead < fileSize )
			{
				numIter = 0;

				// get the number of bytes to read
				if ( blockSize > (fileSize-totalNumRead) )
				{
					curSize = fileSize - totalNumRead;
				}
				else
				{
					curSize = blockSize;
				}

				// don't move on until curSize has been read
				while ( numIter < curSize )
				{
					// read may return fewer bytes than asked, so the inner loop repeats until the
					// whole block is in the buffer.
					numRead = is.read(buffer, numIter, curSize-numIter);

					// An early end of stream removes the temporary file and reports the URL.
					if ( numRead < 0 )
					{
						is.close();
						fos.close();
						tmpFile.delete();
						throw new IOException("Connection closed before the download was complete: " + urlString);
					}

					numIter += numRead;
					totalNumRead += numRead;

					if ( progressListener != null )
					{
						progressListener.setProgress(totalNumRead);
					}

				}

				// Each block is written only after it is complete, so the file holds exactly
				// fileSize bytes.
				fos.write(buffer, 0, curSize);

			}

			// Progress is reset to zero once the download finishes.
			if ( progressListener != null )
			{
				progressListener.setProgressEnd(0);
				progressListener.setProgress(0);
			}

			is.close();

		}
		else
		{
			// An unknown size also removes the temporary file before throwing.
			fos.close();
			tmpFile.delete();
			throw new IOException("File size could not be determined: " + urlString);
		}

		// After closing, the old target is deleted and the temporary file renamed over it; the
		// last delete removes the temporary file when the rename did not move it.
		fos.close();

		// delete the target file...on windows you can't rename over an existing
		// file
		target.delete();

		// move the temp file over the target
		tmpFile.renameTo(target);

		(new File(tmpName)).delete();

	}

	/**
	 * Downloads basic collection information for each selected collection defined in
	 * CollectionConfiguration class, using one thread per collection.
	 *
	 * @param collectionServers The collection servers to download information from.
     ********************************************************************************
	 */
	public String downloadCollectionInfo(InsightSmartClient collectionServers) throws
		com.talrabex.insight.client.InvalidTransmissionException
	{
		// The common field standard comes from the combined client and is passed to every thread;
		// it is also the return value.
		String commonStandard = collectionServers.getCommonStandard();

		// Delegates to a new thread for each collection that needs to be downloaded.
		final MutableObject transException = new MutableObject();
		// Shared between threads: the first failure, and the set of downloaders still running.
		final MutableObject nonFinishedDownloaders = new MutableObject( new HashSet() );

		// One thread per selected collection, all started before any result is awaited.
		for ( int i = 0; i < CollectionConfiguration.SELECTED_COLLECTIONS.size(); i++ )
		{
			TrinityCollectionInfo tci = (TrinityCollectionInfo)CollectionConfiguration.SELECTED_COLLECTIONS.elementAt(i);

			// A local class inside the loop, so each iteration builds one thread object with its
			// own collection.
			class CollectionInfoDownloader extends Thread
			{

				private MutableObject transException;
				private MutableObject nonFinishedDownloaders;
				private TrinityCollectionInfo tci;
				private String commonStandard;

				public CollectionInfoDownloader(MutableObject transException, MutableObject nonFinishedDownloaders, TrinityCollectionInfo tci, String commonStandard)
				{
					// The thread adds itself to the set in its constructor, on the calling thread
					// before start, so the wait loop below cannot see an empty set too early.
					this.nonFinishedDownloaders = nonFinishedDownloaders;
					this.transException = transException;
					this.tci = tci;
					this.commonStandard = commonStandard;

					((Set) nonFinishedDownloaders.getValue()).add(this);

				}

				public void run()
				{
					// Each thread connects only to its own collection.
					InsightSmartClient downloaderClient = new InsightSmartClient(tci);

					try
					{
						if ( downloaderClient.areConnectionsGood() )
						{
                            // if another thread already failed, don't bother downloading
                            if (transException.getValue() == null)
                            {
                                // Skipped once another thread has recorded a failure; calls the
                                // three-argument downloadCollectionInfo on the enclosing instance.
                                Insight.this.downloadCollectionInfo(downloaderClient, tci, commonStandard);
                            }

						}
						else
						{
							// An unreachable collection becomes an InvalidTransmissionException so
							// the first-failure logic handles it.
							Insight.debugOut("Error: could not connect to collection " + tci.getCollectionName());
							throw new InvalidTransmissionException();
						}

					}
					catch (InvalidTransmissionException ite)
					{
						// Synchronized so only the first failure is kept when several threads fail
						// at once.
						synchronized ( transException )
						{
                            if (transException.getValue() == null)
                            {
                                transException.setValue(ite);
                            }
						}

					}
					finally
					{
						// Connections are closed and the thread unregisters itself whatever
						// happened, so the wait loop can end.
						if ( downloaderClient != null )
						{
							downloaderClient.closeConnections();
						}

						((Set) nonFinishedDownloaders.getValue()).remove(this);

					}

				}

			}

			// get the thread cranking
			new CollectionInfoDownloader(transException, nonFinishedDownloaders, tci, commonStandard).start();

		}

		// Returns as soon as one failure is recorded or all threads are done; threads still
		// running after a failure keep going in the background.
		while ( (transException.getValue() == null) && (((Set) nonFinishedDownloaders.getValue()).size() > 0) )
		{

			try
			{
				Thread.sleep(50);
			}
			catch (InterruptedException ie)
			{
			}

		}

		// The first recorded failure is rethrown to the caller.
		InvalidTransmissionException firstExceptionSeen = (InvalidTransmissionException) transException.getValue();

		if ( firstExceptionSeen != null )
		{
			throw firstExceptionSeen;
		}

		return commonStandard;

	}

	protected void downloadCollectionInfo(InsightSmartClient collectionServers, TrinityCollectionInfo userTci, String commonStandard) throws
		com.talrabex.insight.client.InvalidTransmissionException
	{
        // real copy of tci in the user collections.
        TrinityCollectionInfo imageryCollection
            = findCollection(CollectionConfiguration.USER_COLLECTIONS, userTci);

		// The user list's own entry is split into its single collections; for a plain collection
		// the loop below ends with imageryCollection set to the downloaded info.
		Vector singleList = VirtualCollectionInfo.flattenSingleInfo(imageryCollection);

		for ( int i=0; i< singleList.size(); i++ )
		{
			TrinityCollectionInfo tci = (TrinityCollectionInfo)singleList.elementAt(i);

			// Incomplete info is fetched in full; complete info is only updated.
			if ( !tci.isInfoComplete() )
			{
				// A second client asks the collection whether the logged-in user may create
				// personal collections.
				tci = collectionServers.getConfigurationInfo(tci, commonStandard);
				InsightSmartClient client = new InsightSmartClient(tci);
                tci.setCanCreatePersonalCollections(client.canCreatePersonalCollections(INSIGHT_USER));

                client.closeConnections();
			}
			else
			{
				collectionServers.updateConfigurationInfo(tci, commonStandard);
			}

			// A null mapping list or any null mapping counts as a failed transmission; the logged
			// index counts from zero.
			if (tci.dataFieldMappings == null)
			{
				debugOut("Data field mappings for collection " +
				tci.getCollectionName() + " is undefined.");
				throw new InvalidTransmissionException();
			}
			else
			{
				for ( int j=0; j < tci.dataFieldMappings.size(); j++ )
				{
					if ( tci.dataFieldMappings.elementAt(j) == null )
					{
						debugOut("Error: In collection \"" +
							tci.getCollectionName() + "\", FieldMapping is null " +
							"\n\t\tfor thumbnail field: " + j +
							" (counting from zero)");

						throw new InvalidTransmissionException();
					}

				}

			}

			// A virtual collection swaps the member in place; a plain collection takes the
			// downloaded object as the result.
			if ( imageryCollection instanceof VirtualCollectionInfo )
			{
				((VirtualCollectionInfo)imageryCollection).replaceCollection(tci);
			}
			else
			{
				imageryCollection = tci;
			}

		}

		// After all members are in, the virtual collection's configuration is combined and
		// privileges reduced to what all members allow.
		if ( imageryCollection != null &&
			 imageryCollection instanceof VirtualCollectionInfo )
		{
			( (VirtualCollectionInfo)imageryCollection ).combineCollectionConfig();
			( (VirtualCollectionInfo)imageryCollection ).setMinimumAgreedPrivileges();
		}

		// Only complete info is stored; anything else fails the download.
		if ( (imageryCollection != null) && imageryCollection.isInfoComplete() )
		{
            // Replace the tci in the user collections and the selected collections
            // so both collection vectors hold the same copy of the data.
            replaceCollection(CollectionConfiguration.USER_COLLECTIONS, imageryCollection);
            // Both lists receive the same object, so later changes to one are seen through the
            // other.
            replaceCollection(CollectionConfiguration.SELECTED_COLLECTIONS, imageryCollection);
		}
		else
		{
			throw new InvalidTransmissionException();
		}

	}

	/**
	 * Downloads the server properties and the field list for the common standard.
	 *
	 * @param  collectionServers The collection servers to download information from.
	 * @param  commonStandard The common field standard of the selected collections.
	 **********************************************************************************
	 */
	public void downloadServerInformation(
		InsightSmartClient collectionServers, String commonStandard)
		throws com.talrabex.insight.client.InvalidTransmissionException
	{
		try
		{
			// Server properties must arrive; a null result fails at once.
			serverProperties = collectionServers.getServerProps();

			if ( serverProperties == null )
			{
				throw new InvalidTransmissionException();
			}

			debugOut("Server using: " + serverProperties.get("Implementation") + ", version " + serverProperties.get("Version"));

			// get the default fuzzy dates help text.
			if ( serverSupportsFuzzyDates() )
			{
				// Help text comes from the server when fuzzy dates are supported, with a fixed
				// fallback when the server sends none.
				String textBlock = (String)serverProperties.get("FuzzyDateHelpText");

				if ( textBlock != null )
				{
					CollectionConfiguration.FUZZY_DATE_HELP_TEXT = textBlock;
				}
				else
				{
					CollectionConfiguration.FUZZY_DATE_HELP_TEXT = "Sorry, no help available.";

				}

			}

			debugOut("Common standard: " + commonStandard);

			// An empty standard fails with a localized message that the constructor shows as is.
			if ( InsightUtilities.isEmpty(commonStandard) )
			{
				throw new InvalidTransmissionException(
					InsightResourceBundleManager.getInstance().getResourceString("T_COMMON_FIELD_STANDARD_NOT_FOUND", null, null,
					"A common field standard was not found for the collection server selection.\n" +
					"Please select another."));

			}

			// At least one result is required, and the first result must have at least one
			// mapping.
			fieldListResults = collectionServers.getFieldList(commonStandard);

			if ( (fieldListResults == null) ||
				 (fieldListResults.size() == 0) ||
				 ( (FieldListResult)fieldListResults.firstElement() ).fieldMappings.size() == 0 )
			{
				throw new InvalidTransmissionException();
			}

			// A workspace that already exists gets the new field list now; a new one receives it
			// in goToGroupWorkspace.
			if ( theGroupWorkspace != null )
			{
				theGroupWorkspace.setServerInformation(fieldListResults);
			}

		}
		catch (Exception e)
		{
			// Every exception, including the InvalidTransmissionExceptions thrown above, is
			// rewrapped keeping only its message text.
			throw new InvalidTransmissionException(e.getMessage());
		}

	}

	public void showNoSessionsAvailableMessage(Component parent, String message) {
		// Plain-text form of the no-sessions warning used in the constructor.
		JOptionPane.showMessageDialog(parent, message, "Collection Server Access Denied", JOptionPane.WARNING_MESSAGE);
	}

	public void showNoSessionsAvailableRbsMessage(Container parent, ResourceBundleString[] message) {
		ResourceBundleString[] title = new ResourceBundleString[] {
			new KeyString("T_COLLECTION_SERVER_ACCESS_DENIED_TITLE_BAR")
		};

		// Resource bundle form of the same warning with a localized title.
		LocaleAwareJDialog.showConfirmDialog( parent, message, title, LocaleAwareJDialog.OK_OPTION, JOptionPane.WARNING_MESSAGE );

	}

	/**
	 * Checks the collection setting to determine if a MediaEditor that supports multimedia editing is available.
	 * @return true if the MediaEditor used supports editing object text and multimedia objects; false if it
	 * 			only supports editing object images.
	 ***********************************************************************************************************
	 */
	public boolean serverSupportsObjectEditing() {
		// Reads the cached server properties; a missing or false entry gives false.
		if ( serverProperties != null ) {
			Boolean objectsEditable
				= (Boolean)serverProperties.get("ObjectsEditable");

			if ( (objectsEditable != null) && objectsEditable.booleanValue() )
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * Determines if the collection server supports collection configuration.
	 * @return A <code>boolean</code> set to true if the collection server supports
	 * 	collection configuration, false if it does not.
	 ********************************************************************************
	 */
	public boolean serverSupportsCollectionConfiguration(InsightSmartClient client) {
		// Unlike the other checks, this asks the given client for fresh properties on each call.
		Boolean shouldConfigure
			= (Boolean)client.getServerProps().get("CollectionConfiguration");

		if ( (shouldConfigure != null) && shouldConfigure.booleanValue() )
		{
			return true;
		}

		return false;
	}

	public boolean isUcbServer()
	{
		// Reads the cached UCB_DB flag; false while properties are missing.
		if ( serverProperties != null )
		{
			Boolean shouldConfigure
				= (Boolean)serverProperties.get("UCB_DB");

			if ( (shouldConfigure != null) && shouldConfigure.booleanValue() )
			{
				return true;
			}

		}

		return false;

	}

	public boolean serverSupportsFuzzyDates()
	{
		// Reads the cached FuzzyDate flag, which also decides whether downloadServerInformation
		// sets help text.
		if ( serverProperties != null )
		{
			Boolean supportsFuzzy
				= (Boolean)serverProperties.get("FuzzyDate");

			if ( (supportsFuzzy != null) && supportsFuzzy.booleanValue() )
			{
				return true;
			}

		}

		return false;

	}

	public boolean serverSupportsUcbLexiconTrees()
	{
		// Needs both the UCB_DB and the LexiconTree flags.
		if ( isUcbServer() && (serverProperties != null) )
		{
			Boolean serverSupport
				= (Boolean)serverProperties.get("LexiconTree");

			if ( (serverSupport != null) && serverSupport.booleanValue() )
			{
				return true;
			}

		}

		return false;

	}

	public boolean serverSupportsJtips()
	{
		// Reads the cached JTIP flag; absent means false.
		if ( serverProperties != null )
		{
			Boolean supportsJtips
				= (Boolean)serverProperties.get("JTIP");

			if ( (supportsJtips != null) && supportsJtips.booleanValue() )
			{
				return true;
			}

		}

		return false;

	}

	/**
	 * Returns an integer representing the maximum number of records that the server
	 * will perform a requested sort on.  If the number is greater than the database,
	 * the sort is performed on all records.  If the sort number is less than the database,
	 * the sort is performed on the current range of records.
	 *
	 * @return  An integer representing the maximum number of records that the server will sort
	 ******************************************************************************************
	 */
	public int getServerAllowedSortMax()
	{
		// Returns -1 when the property is missing, null or not an Integer, after logging the
		// exception.
		int value = -1;

		try
		{
			value = ( (Integer) serverProperties.get("AllowCollectionSortMax") ).intValue();
		}
		catch (Exception e)
		{
			debugOut("Exception getting \"AllowCollectionSortMax\" server property:\n" +
				InsightUtilities.getStackTrace(e));
		}

		return value;

	}

	public String getFuzzyHelpMessage()
	{
		// Fetched lazily from the user server only when the server info gave no help text.
		if ( InsightUtilities.isEmpty(CollectionConfiguration.FUZZY_DATE_HELP_TEXT) )
		{
			InsightUserClient userServer = new InsightUserClient(USER_SERVER_ADDRESS);
			CollectionConfiguration.FUZZY_DATE_HELP_TEXT = userServer.getDefaultFuzzyHelpMessage();
			userServer.closeConnection();

			if ( InsightUtilities.isEmpty(CollectionConfiguration.FUZZY_DATE_HELP_TEXT) )
			{
				// A blank answer is replaced by a single space, so the text is never empty and the
				// server is not asked again.
				CollectionConfiguration.FUZZY_DATE_HELP_TEXT = " ";
			}

		}

		return CollectionConfiguration.FUZZY_DATE_HELP_TEXT;

	}

	public boolean doesImageGroupFileExist(GroupAttributes groupAttributes)
	{
		boolean groupExists = false;
		// A new user server connection per call; an unreachable server gives false.
		InsightUserClient userServer = new InsightUserClient(USER_SERVER_ADDRESS);

		if ( userServer.isConnectionGood() )
		{
			groupExists = userServer.doesImageGroupFileExist(
									groupAttributes.getUserGroupName(),
									groupAttributes.getUserGroupCodeKey(),
									groupAttributes.getGroupName(),
									groupAttributes.getFolderID());

		}
		else
		{
            debugOut("At doesImageGroupFileExist(): unable to reach " +
                    "Insight User Server.");
		}

		userServer.closeConnection();

		return groupExists;

	}

	public boolean canExportAsHtml()
	{
		// These privilege checks read static flags in CollectionConfiguration rather than asking a
		// server.
		return CollectionConfiguration.HTML_EXPORT_PRIV;
	}

	public boolean canEditLinks()
	{
		return CollectionConfiguration.LINK_PRIV;
	}

	public boolean canEditMultiviewImages()
	{
		return CollectionConfiguration.MVI_PRIV;
	}

	public boolean canEditMultipageDocuments()
	{
		return CollectionConfiguration.EDIT_MPD_PRIV;
	}

	public boolean canSaveDbGroups()
	{
		return CollectionConfiguration.SAVE_DB_GROUPS_PRIV;
	}

	public boolean canDeleteDbGroups()
	{
		return CollectionConfiguration.DELETE_DB_GROUPS_PRIV;
	}

	public boolean canSaveToUserGroup(String userGroupName, String userIdOfOwner)
	{
		// Without a matching shell the answer is false; the bounds test protects the array lookup.
		int index = getUserGroupShellIndex(userGroupName, userIdOfOwner);

		if ( (index > -1) && (index < userGroupShells.length) )
		{
			return userGroupShells[index].isWritePriv();
		}

		return false;

	}

	public boolean canDeleteFromUserGroup(String userGroupName, String userIdOfOwner)
	{
		int index = getUserGroupShellIndex(userGroupName, userIdOfOwner);

		// Same lookup as canSaveToUserGroup, checking the delete privilege.
		if ( (index > -1) && (index < userGroupShells.length) )
		{
			return userGroupShells[index].isDeletePriv();
		}

		return false;

	}

	public boolean canExportSource() {
		// True only if every selected collection is non-null and grants source export; the first
		// failure stops the scan, and an empty or null selection gives false.
		Vector collections = CollectionConfiguration.SELECTED_COLLECTIONS;
		boolean goodValue = false;

		if (collections != null) {
			for (int i=0; i<collections.size(); i++) {
				TrinityCollectionInfo tci = (TrinityCollectionInfo)collections.get(i);

				if (tci != null) {
					if ((tci.getMedePrivileges() != null) && tci.getMedePrivileges().sourceExportPriv()) {
						goodValue = true;
					} else {
						goodValue = false;
						break;
					}
				} else {
					goodValue = false;
					break;
				}
			}
		}
		else goodValue = false;

		return goodValue;
	}

	public boolean doesDbGroupExist(String groupName,
		CollectionKey collectionKey)
	{
		boolean groupExists = false;
		// The client targets the collection named by the key; an unreachable server gives false.
		InsightSmartClient insightServer = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS, collectionKey);

		if ( insightServer.areConnectionsGood() )
		{
			groupExists = insightServer.doesGroupExist(groupName,
													   collectionKey);
		}
		else
		{
            debugOut("At doesDbGroupExist(): unable to reach " +
                    "Insight Smart Server.");
		}

		insightServer.closeConnections();

		return groupExists;

	}

	public void removeAllImagesFromMediaWorkspace(){
		// Clears viewers, presentations and multiview images; does nothing before the media
		// workspace exists.
		if(theMediaWorkspace != null){
			theMediaWorkspace.removeAllMediaViewers();
			theMediaWorkspace.removeAllPresentations();
			theMediaWorkspace.removeAllMultiviewImages();
		}
	}

	public GroupWorkspace getGroupWorkspace()
	{
		return theGroupWorkspace;
	}

	public MediaWorkspace getMediaWorkspace()
	{
		return theMediaWorkspace;
	}

	public InsightMediaWorkspace getInsightMediaWorkspace()
	{
		// The same object as getMediaWorkspace, typed as the concrete workspace class.
		return theMediaWorkspace;
	}

	public boolean createMediaWorkspace()
	{
		// Creates the workspace only once; the return value tells whether it was new.
		if ( theMediaWorkspace == null )
		{
			theMediaWorkspace = new InsightMediaWorkspace(this);
			return true;
		}

		return false;

	}

	public void goToMediaWorkspace()
	{
		// Removes the group workspace's media player, creates the media workspace if needed,
		// activates it, then shows the memory notice once on Mac.
		InsightConstants.main.showWaitCursor(true);

		// if the group workspace is opened, remove its media player
		if ( getGroupWorkspace() != null )
		{
			getGroupWorkspace().getGroupWorkspaceMenu().removeMediaPlayer();
		}

		// if we are opening the workspace after the login screen, then we will
		// need to create the workspace
		createMediaWorkspace();

		// show the workspace
		theMediaWorkspace.activate();
		// The Edit Links button follows the global links switch each time the workspace is shown.
		theMediaWorkspace.getControlPanel().getEditLinksButton().setEnabled(InsightConstants.LINKS_ENABLED);
		InsightConstants.main.showWaitCursor(false);

        // The notice appears only on Mac while the persisted flag is still on.
        if (InsightConstants.EXECUTING_ON_MACINTOSH
			&& InsightConstants.MAC_MEMORY_NOTICE_ENABLED)
        {
		 	// the memory notice is shown only once
			setMacMemoryNotice(false);

			// The flag is turned off and saved before the dialog, so the notice appears once
			// across runs.
			if ( InsightConstants.USE_RESOURCE_BUNDLE )
			{
				LocaleAwareJDialog.showConfirmDialog( theMediaWorkspace.getFrame(),
					new ResourceBundleString[] {
						new KeyString("T_USE_OF_MULTIPLE_HIGH_RES"),
						new ValueString("\n"),
						new KeyString("T_IF_IMAGE_WORKSPACE_PERFORMANCE"),
						new ValueString("\n"),
						new KeyString("T_INCREASE_MEMORY"),
						new ValueString("\n"),
						new KeyString("T_SHOULD_BE_ON")
					},
					new ResourceBundleString[] {
						new KeyString("T_MEMORY_NOTICE_TITLE_BAR")
					},
					LocaleAwareJDialog.OK_OPTION, JOptionPane.WARNING_MESSAGE);

			}
			else
			{
				JOptionPane.showMessageDialog(
					theMediaWorkspace.getFrame(),
					"Use of multiple, high resolution images is memory intensive.\n" +
					"If media workspace performance becomes sluggish, \n" +
					"increase physical or virtual memory.  MacIntosh virtual memory \n" +
					"should be on.  Higher physical memory is most effective.",
					"MEMORY NOTICE", JOptionPane.WARNING_MESSAGE);
			}

		}

    }

	public void goToGroupWorkspace()
	{
		goToGroupWorkspace(true);
	}

	public void goToGroupWorkspace(boolean startInitialActivity)
	{
		// The first call builds the workspace step by step with splash titles; later calls only
		// reposition and show it.
		showWaitCursor(true);

        // Final so the Runnable below can read it; true means the wait cursor stays on after the
        // frame is shown.
        final MutableBoolean keepWaitCursor = new MutableBoolean(false);

		// if the group workspace hasn't been created, create it and all the
		// other stuff that goes with it.
		if ( getGroupWorkspace() == null )
		{
            // Splash titles are updated only during startup, when the splash still exists.
            if (splash != null)
            {
				if ( InsightConstants.USE_RESOURCE_BUNDLE )
				{
					splash.updateTitle( new KeyString("T_CREATING_MAIN_WINDOW") );
				}
				else
				{
					splash.updateTitle("Creating main window");
				}

			}

            createGroupWorkspace();
            // Repeated so the frame just created also gets the wait cursor, since showWaitCursor
            // only touches existing windows.
            showWaitCursor(true);

            if (splash != null)
            {
				if ( InsightConstants.USE_RESOURCE_BUNDLE )
				{
					splash.updateTitle( new KeyString("T_LOADING_IMAGES") );
				}
				else
				{
					splash.updateTitle("Loading images");
				}

			}

			theGroupWorkspace.loadUserInterfaceImages();

            if (splash != null)
            {
				if ( InsightConstants.USE_RESOURCE_BUNDLE )
				{
					splash.updateTitle( new KeyString("T_CREATING_COMPONENTS") );
				}
				else
				{
					splash.updateTitle("Creating components");
				}

			}

            theGroupWorkspace.createMainComponents();

            if (splash != null)
            {

				if ( InsightConstants.USE_RESOURCE_BUNDLE )
				{
					splash.updateTitle( new KeyString("T_CONFIGURING_MAIN_WINDOW") );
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

				if ( InsightConstants.USE_RESOURCE_BUNDLE )
				{
					splash.updateTitle( new KeyString("T_LOADING_COLLECTION_BACKGROUND") );
				}
				else
				{
					splash.updateTitle("Loading collection background.");
				}

			}

			// Progress feedback is passed only while the splash exists; otherwise both arguments
			// are null.
			theGroupWorkspace.loadCollectionBackgroundImages(splash != null ? splash.createCollectionImageProgress() : null, splash);

            if (splash != null)
            {

				if ( InsightConstants.USE_RESOURCE_BUNDLE )
				{
					splash.updateTitle( new KeyString("T_POSITIONING_COMPONENTS") );
				}
				else
				{
					splash.updateTitle("Positioning main window components");
				}

			}

			theGroupWorkspace.positionGroupWorkspace();
			// addNotify creates the native peer so the layout below works on a displayable frame.
			theGroupWorkspace.getFrame().addNotify();
			theGroupWorkspace.doLayout();

			// set up theGroupWindowManager and theAreaOfInterest with server info
			theGroupWorkspace.setServerInformation(fieldListResults);

			// start the initial activity on a one-shot timer
			if ( startInitialActivity )
			{
				// One-shot timer sends "initial-activity" to the workspace 300 ms later;
				// launchMedia polls for it to have run.
				CommandTimer t = new CommandTimer(300, theGroupWorkspace, "initial-activity");
				t.setRepeats(false);
				t.start();
			}

            // this is supposed to happen after all of the layout stuff
            // so don't move it above the stuff above
            theGroupWorkspace.getFrame().requestFocus();

			// On first build the wait cursor stays on after the frame appears.
			keepWaitCursor.setValue(true);

		}

		// Runs on every call so an existing workspace is placed again before showing.
		theGroupWorkspace.positionGroupWorkspace();
		theGroupWorkspace.doLayout();

		// Shows and raises the frame, then clears the wait cursor unless the first build asked to
		// keep it.
		Runnable runIt = new Runnable()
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

		// If the media workspace covers the group workspace, hide the group workspace
		// and show it later on the event thread.
		boolean overlappingWindows = false;

		// Overlap is checked only when a media workspace exists.
		if ( getMediaWorkspace() != null )
		{
			// The group frame's bounds minus its insets give its content area; bounds
			// (100,100,800,600) with insets top 30 and 5 elsewhere give (105,130,790,565).
			Rectangle gw = getGroupWorkspace().getFrame().getBounds();
			Insets v = getGroupWorkspace().getFrame().getInsets();

			gw.x = gw.x + v.left;
			gw.y = gw.y + v.top;
			gw.width = gw.width - v.left - v.right;
			gw.height = gw.height - v.top - v.bottom;

			Rectangle mw = getMediaWorkspace().getFrame().getBounds();
			// Overlap means the media frame's full bounds contain that whole content area.
			overlappingWindows = mw.contains(gw);

		}

		// When fully covered, the group frame is hidden and shown again later on the event thread.
		if ( overlappingWindows )
		{
			getGroupWorkspace().getFrame().setVisible(false);
			SwingUtilities.invokeLater(runIt);
		}
		else
		{
			runIt.run();
		}

		// Tells the bug tool which screen is active.
		BugTool.setSectionAndScreen("Group Window", "Group Window");

    }

	/**
	 * Opens the help page in the user's default browser.
     ***********************************************************************************************
	 */
	public void helpMenu()
	{
		// Opens the help address in the browser.
		InsightHelper.launchBrowser(CollectionConfiguration.HELP_IMAGE);
	}

	public void generateInsightUrl(MediaViewer mediaViewer)
	{
		// A null viewer does nothing; otherwise the link is built from the viewer and copied with
		// the media workspace as parent.
		if ( mediaViewer != null )
		{
			HotSpotUrl imageUrl =
				new HotSpotUrl(mediaViewer);

			debugOut("Generated InsightURL from MediaViewer: " + imageUrl);

			transferInsightUrlToClipboard(imageUrl.toString(),
											getMediaWorkspace().getFrame());
		}

	}

	public void generateInsightUrl(Thumbnail thumbnail)
	{
		// Thumbnail version; the confirmation dialog is parented to the group workspace frame.
		if ( thumbnail != null )
		{
			HotSpotUrl imageUrl =
				new HotSpotUrl(thumbnail);

			debugOut("Generated InsightURL from Thumbnail: " + imageUrl);

			transferInsightUrlToClipboard(imageUrl.toString(),
											getGroupWorkspace().getFrame());

		}

	}

	public void transferInsightUrlToClipboard(String url, Container container)
	{
		if ( url != null )
		{
			// A throwaway text field copies the URL through its standard copy action to the system
			// clipboard.
			JTextField textField = new JTextField(url);
			textField.selectAll();
			textField.copy();

			// The dialog only reports that the link was generated; the URL itself is not shown.
			LocaleAwareJDialog.showConfirmDialog(container,
				new ResourceBundleString[] {
					new KeyString("T_QTVR_HOTSPOT_INSIGHT_LINK_GENERATED"),
					new ValueString("\n")
				},
				new ResourceBundleString[] {
					new KeyString("T_QTVR_HOTSPOT_INSIGHT_LINK_GENERATED_TITLE_BAR")
				},
				LocaleAwareJDialog.OK_OPTION, LocaleAwareJDialog.PLAIN_MESSAGE);

		}

	}

	/**
	 * Returns the current active frame for the application,
	 * either the GroupWorkspace frame or the MediaWorkspace frame.
	 * If neither workspace frame is visible, returns null.
	 */
	public JFrame getActiveFrame()
	{
		// The group frame is checked first, so when both are visible the group frame wins; both
		// workspaces must exist unless the group frame is visible.
		if ( theGroupWorkspace.getFrame().isVisible() )
		{
			return theGroupWorkspace.getFrame();
		}

		if ( theMediaWorkspace.getFrame().isVisible() )
		{
			return theMediaWorkspace.getFrame();
		}

		return null;

	}

	/**
	 * Returns the index of the UserGroupShell corresponding to the UserGroupData values being searched.
	 *
	 * @param   userGroupName Name of the user group of the shell.
	 * @param   userIdOfOwner User id of the shell.
	 * @return  the index of the shell, or -1 if unable to match the userGroupName and userIdOfOwner.
	 */
	public int getUserGroupShellIndex(String userGroupName, String userIdOfOwner)
	{
		// Needs userGroupShells to be assembled; a null name or owner id gives -1.
		int shellIndex = -1;

		if ( (userGroupName != null) && (userIdOfOwner != null) )
		{
			for ( int i = 0; i < userGroupShells.length; i++ )
			{

				// Exact, case-sensitive match on name and code key; the first match wins.
				if ( userGroupName.equals(userGroupShells[i].getName()) &&
					 userIdOfOwner.equals(userGroupShells[i].getCodeKey()) )
				{
					shellIndex = i;
					break;
				}

			}

		}

		return shellIndex;

	}

	/**
	 * Returns the UserGroupShell corresponding to the UserGroupData values being searched.
	 *
	 * @param   userGroupName Name of the user group of the shell.
	 * @param   userIdOfOwner User id of the shell.
	 * @return  the shell, or null if unable to match the userGroupName and userIdOfOwner.
	 */
	public UserGroupShell getUserGroupShell(String userGroupName, String userIdOfOwner)
	{
		UserGroupShell shell = null;
		// Returns null when no shell matches.
		int shellIndex = getUserGroupShellIndex(userGroupName, userIdOfOwner);

		if ( shellIndex > -1 )
		{
			shell = userGroupShells[shellIndex];
		}

		return shell;

	}

	/**
	 * Gets the user group shells of the selected collections.
	 * @return  An array of UserGroupShell objects.
	 */
	public UserGroupShell[] getUserGroupShells()
	{
        return userGroupShells;
    }

	public Vector getUserGroupShellsVector()
	{
        return userGroupShellsVector;
    }

	protected void assembleUserGroupShells()
	{
		// Merges the shells of all selected collections into one list without duplicates.
		userGroupShellsVector = new Vector();

		for ( int i=0; i < CollectionConfiguration.SELECTED_COLLECTIONS.size(); i++ )
		{
			TrinityCollectionInfo tci = (TrinityCollectionInfo)CollectionConfiguration.SELECTED_COLLECTIONS.elementAt(i);

			// Collections without shells are skipped.
			for ( int j = 0; (tci.userGroupShells != null) && (j < tci.userGroupShells.length); j++ )
			{
				// indexOf uses equals, so the same user group from two collections maps to one
				// entry.
				int index = userGroupShellsVector.indexOf(tci.userGroupShells[j]);

				// OK, so if the vector includes the shell already, then that means it is
				// probably used in multiple collections.  Here, we will search to see if any
				// of the collections disallow write privileges.  If so, then set the write
				// privilege of the shell in the userGroupShellsVector to false.
				if ( index > -1 )
				{
					UserGroupShell shell = (UserGroupShell)userGroupShellsVector.elementAt(index);

					// Privileges can only be taken away when merging: a shell keeps write or
					// delete only if every collection grants it; write in A but not in B gives a
					// merged write of false.
					if ( !tci.userGroupShells[j].isWritePriv() )
					{
	                    shell.setWritePriv(false);
	                }

					if ( !tci.userGroupShells[j].isDeletePriv() )
					{
	                    shell.setDeletePriv(false);
	                }

				}
				else
				{
					// The first occurrence is cloned, so changes to the merged shell leave the
					// collection's own array untouched.
					userGroupShellsVector.addElement( tci.userGroupShells[j].clone() );
				}

			}

		}

		// The array mirrors the vector in the same order.
		userGroupShells = new UserGroupShell[userGroupShellsVector.size()];
		userGroupShellsVector.copyInto(userGroupShells);

	}

	/**
		*	Returns the collections without those sharing session group name, code key,
		*   server address and port with an earlier one (personal collections are kept).
		*/
    public Vector removeDuplicateUserGroups(Vector server)
	{
        // Keeps, in order, the first of any collections sharing session group name, code key,
        // server address and port.
        Vector newServer = new Vector(server.size());

        for ( int outerLoop=0; outerLoop < server.size(); outerLoop++ )
		{
			TrinityCollectionInfo serverIndexer
					= (TrinityCollectionInfo)server.elementAt(outerLoop);

			// Each candidate is compared only with the collections already kept.
			boolean goodServer = true;

			// compare to all good servers
			for ( int newLoop = 0; newLoop < newServer.size(); newLoop++ )
			{
				TrinityCollectionInfo newServerIndexer
					= (TrinityCollectionInfo)newServer.elementAt(newLoop);

				try
				{
					// Personal collections are never dropped, even when all four values match.
					if ( serverIndexer.getSessionGroupName()
						 .equals(newServerIndexer.getSessionGroupName())
						 &&

						 serverIndexer.getSessionCodeKey()
						 .equals(newServerIndexer.getSessionCodeKey())
						 &&

						 serverIndexer.getServerAddress()
						 .equals(newServerIndexer.getServerAddress())
						 &&

						 (serverIndexer.getServerPort()
						 == newServerIndexer.getServerPort()) &&
						 !serverIndexer.isPersonalCollection())
					{
						// this isn't a good server
						goodServer = false;
						break;
					}

				}
				catch (Exception e)
				{
					// NullPointerException -- can't use bad server class
				}

			}

			// Kept collections become the comparison set for later ones.
			if ( goodServer )
			{
				newServer.addElement(serverIndexer);

			}

		}

		return newServer;

	}

    public void startUserGroupSessions() throws GroupSessionUnavailableException
    {
		// get a Vector of all collection servers...flattens VC's.
		Vector sessionStartList
			= VirtualCollectionInfo.flattenCollectionList(CollectionConfiguration.SELECTED_COLLECTIONS);

        // With sessions already running, only servers not tracked by the monitor are started.
        if ( (connectionMonitor != null) && userGroupSessionsStarted )
        {
            // Uses equals through findDifference, so servers already in the session list are not
            // started twice.
            sessionStartList = findDifference(sessionStartList, connectionMonitor.getCurrentSessions());
        }

        // One client over all servers that need a session.
        InsightSmartClient client = new InsightSmartClient(sessionStartList);

		// End all prior group sessions before opening new sessions.
		if ( END_PREVIOUS_SESSION )
		{
			// Ends earlier sessions once, when requested by -endsessions, then clears the flag.
			debugOut("Ending previous user group sessions.");
			client.endSession();
			END_PREVIOUS_SESSION = false;
		}

        // Returns the collections whose session started; the connections are closed right after.
        Vector successfulSessions = client.startSessions();
        client.closeConnections();

        if ( !successfulSessions.isEmpty() )
        {
			InsightUserClient userClient = new InsightUserClient(USER_SERVER_ADDRESS);

			// The smallest session timeout across all started sessions decides the monitor
			// interval; timeouts 30, 15 and 20 give 15.
			int timeoutMin = -1;
			// The user group list is fetched at most once and reused for every collection still
			// lacking shells.
			List allUGSs = null;

			for ( int i = 0; i < successfulSessions.size(); i++ )
			{
				TrinityCollectionInfo tci
				 = (TrinityCollectionInfo)successfulSessions.elementAt(i);

				// set the profile ID for both server versions.
				tci.setProfileID( tci.sessionResults.profileID );

				// Shells are filled only when the collection has none yet.
				if ( (tci.userGroupShells == null) )
				{
					if ( allUGSs == null )
					{
						// The first collection needing shells decides the source of the list:
						// personal collections under LDAP use the static shares list or an empty
						// list, other personal collections the current user's legacy list, and
						// non-personal ones the list for the collection's profile ID.
						if ( tci.isPersonalCollection() )
						{
							// if we are using LDAP authorization, the user should get the list of
							// groups that the user's owner share's with
							if ( InsightUserManager.getInstance().getAuthorizationHandler() instanceof LDAPAuthorizationHandler )
							{
								allUGSs = InsightUserClient.USER_SHARES_STATIC;

								if ( allUGSs == null )
								{
									allUGSs = new Vector();
								}

							}
							else
							{
								allUGSs = userClient.getLegacyUserGroupList(getInsightUser().getUserID());
							}

						}
						else
						{
							allUGSs = userClient.getLegacyUserGroupList(tci.getUserGroupProfileID());
						}

					}

					// The array holds the same shell objects for every collection sharing the
					// list.
					tci.userGroupShells = (UserGroupShell[])allUGSs.toArray( new UserGroupShell[0] );

					// A collection that is part of a virtual collection shares its shell array
					// with the virtual collection.
					if ( tci.getVCIReference() != null )
					{
						tci.getVCIReference().userGroupShells = tci.userGroupShells;
					}

				}
				else if ( allUGSs == null )
				{
					// A collection that already had shells provides the list used for later
					// collections that lack them.
					allUGSs = Arrays.asList(tci.userGroupShells);
				}

				// Choose the smallest timeout.
				if ( timeoutMin == -1 )
				{
					// set first time
					timeoutMin = tci.sessionResults.timeoutMinutes;
				}
				else if ( tci.sessionResults.timeoutMinutes < timeoutMin )
				{
					// set if new value is smaller
					timeoutMin = tci.sessionResults.timeoutMinutes;
				}

			}

			// The user server connection stays open for the whole loop and is closed afterwards.
			userClient.closeConnection();

            // A monitor runs only when the smallest timeout is zero or more; one monitor serves
            // all sessions.
            if ( timeoutMin >= 0 )
            {
                // groups locked in same session-- only one timer needed.
                if ( connectionMonitor == null )
                {
                    connectionMonitor
                        = new ConnectionMonitor(timeoutMin, successfulSessions);

					connectionMonitor.start();
				}
				else
				{
					// An existing monitor just takes on the new sessions.
					connectionMonitor.addNewCollections(successfulSessions);

				}

			}

			userGroupSessionsStarted = true;

		}

        // Any refused session throws, listing the failures; sessions that did start stay open and
        // shells are not assembled in this case.
        if ( successfulSessions.size() != sessionStartList.size() )
        {
			// not all of the sessions could be established.
            Vector noSessionsAvailable = findDifference(sessionStartList, successfulSessions);
            GroupSessionUnavailableException gsue = new
                GroupSessionUnavailableException("User group session not available.");
            gsue.setFailedSessions(noSessionsAvailable);

            throw gsue;
        }

		// Runs only when every session started.
		assembleUserGroupShells();

    }

    /**
     * Ends the group sessions of all collections not in <code>db2connect</code>
     * @param   db2connect A collection db vector
     *******************************************************************************
     */
    public void endUserGroupSessionsExclude(Vector db2connect)
    {
        if ( (connectionMonitor != null) && userGroupSessionsStarted )
        {
			// The keep list is flattened so members of virtual collections match the servers the
			// monitor tracks.
			Vector expandedIndexers = VirtualCollectionInfo.flattenCollectionList(db2connect);
            connectionMonitor.endGroupSessionsExclude(expandedIndexers);
        }

    }

    /**
     * Ends group sessions for all collection servers.
     ************************************************************************************
     */
    public void endAllUserGroupSessions()
    {
        if ( (connectionMonitor != null) && userGroupSessionsStarted )
        {
            connectionMonitor.endAllGroupSessions();
            // Cleared so the next startUserGroupSessions starts every server again.
            userGroupSessionsStarted = false;
        }

    }

    /**
	 * Ends the prior group session, closes the group windows and exits
	 ***************************************************************************
	 */
	public void exitProgram()
	{
		// end prior group session
		endAllUserGroupSessions();

		// close opened group windows.
		if ( theGroupWorkspace != null)
		{
			// Order on exit: end sessions, close group windows, clear the media cache, release the
			// instance, optionally shut down servers, then exit with status 0.
			theGroupWorkspace.closeGroupWindows();
		}

		debugOut("Clearing image cache.");
		MediaLoadManager.clearCache();

		debugOut("Releasing Insight instance.");
		InsightLauncher.releaseInstance();

		// Server shutdown uses a new client over the selected collections.
		if ( shutdownServerOnExit )
		{
			// shut down the smart client
			InsightSmartClient insightServer = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS);
			insightServer.shutdown();
			insightServer.closeConnections();
		}

		debugOut("Exiting.");
		System.exit(0);

	}

	/**
	 * Exits the program from the splash screen.
	 */
	public void exitProgramFromSplash()
	{
		// end prior group session
		endAllUserGroupSessions();

		debugOut("Releasing Insight instance.");
		// The splash version skips windows and cache because none exist yet.
		InsightLauncher.releaseInstance();

		debugOut("Exiting.");
		System.exit(0);

	}

	/**
	 * Show a Message to the user stating that the resource bundle for the
     * users selected language is not available.
     ***************************************************************************
     */
    public void showResourceBundleLoadFailureMessage(String language, String country)
	{
		// Shown only during startup; the language is named in its own locale, so ("de", "DE")
		// reads "Deutsch".
		if ( splash != null )
		{
			String message;
			message = "The resource bundle for " + (new Locale(language, country)).getDisplayLanguage(new Locale(language, country)) + " is not available.";
			JOptionPane.showMessageDialog(splash.splashWindow, message, "Resource Bundle Not Available", JOptionPane.WARNING_MESSAGE);
		}

	}

	/**
	 * Causes the application to be repainted.
	 */
	public void repaintApplication()
	{
		// repaint the splash if it is open
		if ( splash != null )
		{
			// The splash is repainted first, then the workspaces.
			repaintTree(splash.splashWindow);
		}

		// Repaint the group workspace if it is open.
		if ( theGroupWorkspace != null )
		{
			// Group menus are deselected and laid out before repainting.
			theGroupWorkspace.getGroupWorkspaceMenu().deselectMenus();
			theGroupWorkspace.doLayout();
			repaintTree(theGroupWorkspace.getFrame());
		}

		// Repaint the media workspace if it is open.
		if ( theMediaWorkspace != null )
		{
			// The media control panel is rebuilt and its loading message reset before repainting.
			theMediaWorkspace.createControlPanel();
			theMediaWorkspace.getControlPanel().setLoadingMessage();
			repaintTree(theMediaWorkspace.getFrame());
		}

		// repaint any components which haven't been repainted yet
		Repainter.repaintImmediately();

		if ( theGroupWorkspace != null )
		{
			// A second layout after everything has been repainted.
			theGroupWorkspace.doLayout();
		}

	}

	protected void repaintTree(Container cont)
	{
		// Holds the AWT tree lock so components cannot be added or removed during the walk.
		synchronized ( cont.getTreeLock() )
		{

			// Depth first: children are repainted before their container.
			for ( int i = 0; i < cont.getComponentCount(); i++ )
			{
				Component comp = cont.getComponent(i);

				if ( comp instanceof Container )
				{
					repaintTree( (Container)comp );
				}
				else if ( comp != null )
				{
					comp.repaint();
				}

			}

			if ( cont != null )
			{
				cont.repaint();
			}

		}

	}

	public void handleLaunchParams(String [] args)
	{
		// Handles launch arguments that arrive while the program is running.
		InsightLaunchParams launchParams = InsightLaunchParams.getLaunchParams(args);

		// During startup only the splash is raised; the constructor handles the parameters itself.
		if ( splash != null )
		{
			splash.toFront();
		}
		else
		{
			// After startup a collection key launches media; otherwise a visible workspace is
			// raised, the group workspace first.
			if ( (launchParams != null) && (launchParams.getCollectionKey() != null) )
			{
				launchMedia(launchParams);
			}
			else if ( (getGroupWorkspace() != null) && getGroupWorkspace().getFrame().isVisible() )
			{
				getGroupWorkspace().getFrame().toFront();
			}
			else if( (getMediaWorkspace() != null) && getMediaWorkspace().getFrame().isVisible())
			{
			    getMediaWorkspace().getFrame().toFront();
			}

		}

	}

	public void launchMedia(final InsightLaunchParams launchParams)
	{
		// Parameters without a collection key do nothing.
		if ( (launchParams == null) || (launchParams.getCollectionKey() == null) )
		{
			return;
		}

		Container parent = null;

		// Opens the target workspace first so the progress dialog has a parent.
		if ( launchParams.toGroupWorkspace() )
		{
			boolean newWorkspace = (getGroupWorkspace() == null);
			// The initial activity runs only when no particular group is to be opened.
			boolean startInitialActivity = (launchParams.getInitialGroupAttributes() == null);

			goToGroupWorkspace(startInitialActivity);
			parent = getGroupWorkspace().getFrame();

			// wait until the group workspace initial activity is set up before doing the windows menu
			if ( startInitialActivity )
			{
				// Waits only for a new workspace until its delayed initial activity has run, so
				// the later menu work is not overtaken by it.
				while ( newWorkspace && !getGroupWorkspace().isPerformInitialActivityCalled() )
				{

					try
					{
						Thread.sleep(10);
					}
					catch ( Exception exc )
					{
					}

				}

			}

		}
		else
		{
			// Media launches open the media workspace and parent the dialog to its desktop.
			goToMediaWorkspace();
			parent = getMediaWorkspace().getDesktop();
		}

		// The cancel flag: true while the progress dialog is expected to be open; cleared when
		// show returns on modal platforms or when this method closes the dialog on Mac.
		final MutableBoolean loop = new MutableBoolean(true);
		// Only a Cancel button; pressing it closes the dialog and ends the blocking show.
		Object [] options = new Object [] {"Cancel"};
		JOptionPane optPane = new JOptionPane("Locating collection server.", JOptionPane.PLAIN_MESSAGE, JOptionPane.DEFAULT_OPTION, null, options);

		final JDialog dialog = optPane.createDialog(parent, "Launch");

		// On Mac with code 140 or higher the dialog is not modal, so show returns at once and
		// cannot signal cancel.
		if ( InsightConstants.EXECUTING_ON_MACINTOSH && (InsightConstants.JVM_VERSION >= 140) )
		{
			dialog.setModal(false);
		}

		// Width fixed at 300; the height is kept.
		dialog.setSize(300, dialog.getHeight());

		// Showing happens on another thread because a modal show blocks until the dialog closes.
		Runnable showDialog = new Runnable(){

			public void run()
			{
				dialog.show();

				 // A modal show returns only when the dialog closes, so reaching this line means
				 // cancel or close.
				 if ( !InsightConstants.EXECUTING_ON_MACINTOSH || (InsightConstants.JVM_VERSION < 140) )
				 {
					 loop.setValue(false);
					 }

			}

		};

		(new Thread(showDialog)).start();

		// Polls every 10 ms until the dialog is on screen, so cancel checks below are meaningful.
		while ( !dialog.isShowing() )
		{

			try
			{
				Thread.sleep(10);
			}
			catch ( Exception exc )
			{
			}

		}

		InsightSmartClient client = null;

		try
		{
			// The collection is looked up among all of the user's collections, not only the
			// selected ones.
			TrinityCollectionInfo tci = TrinityCollectionInfo.getTci(  CollectionConfiguration.USER_COLLECTIONS,
								   launchParams.getCollectionKey());

			if ( tci != null )
			{
				client = new InsightSmartClient(tci);

				// Only this collection's connection must be good.
				if ( client.isConnectionGood(tci) )
				{
					optPane.setMessage("Contacted collection server.");

					// An already-selected collection skips setup and goes straight to opening
					// groups or media.
					if ( !CollectionConfiguration.SELECTED_COLLECTIONS.contains(tci) )
					{
						CollectionConfiguration.SELECTED_COLLECTIONS.addElement(tci);

						// Before each costly step a cancel removes the collection again and
						// aborts.
						if ( !loop.getValue() )
						{
							CollectionConfiguration.SELECTED_COLLECTIONS.removeElement(tci);
							throw new Exception("Media launch cancelled.");
						}

						optPane.setMessage("Verifying version.");

						// An empty result means the server passed the version check.
						if ( client.verifyVersion(5, 60, 4).isEmpty() )
						{
							if ( !loop.getValue() )
							{
								CollectionConfiguration.SELECTED_COLLECTIONS.removeElement(tci);
								throw new Exception("Media launch cancelled.");
							}

							// Re-negotiate all group sessions.
							client.closeConnections();
							// Sessions and downloads are redone over all selected collections with
							// a new client.
							client = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS);

							try
							{
								// A refused session removes the collection and ends sessions for
								// everything no longer selected.
								optPane.setMessage("Starting user group session.");
                                startUserGroupSessions();
							}
							catch ( com.talrabex.insight.client.GroupSessionUnavailableException gsue )
							{
								debugOut("Group session unavailable.");
								optPane.setMessage("Group session unavailable.");
								CollectionConfiguration.SELECTED_COLLECTIONS.removeElement(tci);
								endUserGroupSessionsExclude(CollectionConfiguration.SELECTED_COLLECTIONS);
								throw new Exception("Group session unavailable.");
							}

							try
							{
                                optPane.setMessage("Downloading collection server information.");
                                // The same download steps as at startup; the client is rebuilt
                                // between them because the selected list may now hold replaced
                                // entries.
                                String commonStandard = downloadCollectionInfo(client);
                                client.closeConnections();
                                client = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS);
                                downloadServerInformation(client, commonStandard);
                            }
                            catch ( com.talrabex.insight.client.InvalidTransmissionException ite )
                            {
								debugOut("Invalid transmission.");
								optPane.setMessage("Invalid transmission from collection server.");
								CollectionConfiguration.SELECTED_COLLECTIONS.removeElement(tci);
								endUserGroupSessionsExclude(CollectionConfiguration.SELECTED_COLLECTIONS);
								throw new Exception("Invalid transmission from collection server.");
							}

							// go ahead and set this up now.
							optPane.setMessage("Configuring collection.");
							// Applies the configuration before the workspace reloads.
							setCollectionConfiguration(CollectionConfiguration.SELECTED_COLLECTIONS);

							// An existing group workspace reloads its background and initial group
							// for the new selection.
							if ( getGroupWorkspace() != null )
							{
								optPane.setMessage("Reloading group workspace background.");
								getGroupWorkspace().reloadBackground();
								getGroupWorkspace().getGroupWindowManager().setIgnoreActiveWindowFields(true);
								optPane.setMessage("Reloading collection group.");
								getGroupWorkspace().reloadInitialGroup();
							}

						}
						else
						{
							debugOut("Collection server " + tci.toKeyString() + " version is not compatible.");
							optPane.setMessage("Collection server " + tci.toKeyString() + " version is not compatible.");
							CollectionConfiguration.SELECTED_COLLECTIONS.removeElement(tci);
							throw new Exception("Collection server " + tci.toKeyString() + " version is not compatible.");
						}

					}

					// Group launches may open a specific group and may open the search menu.
					if ( launchParams.toGroupWorkspace() )
					{

						if ( launchParams.getInitialGroupAttributes() != null )
						{
							GroupAttributes ga = launchParams.getInitialGroupAttributes();
							debugOut("Found GroupAttributes: " + ga.getGroupName());

							// The group is tagged with the virtual collection's name when this
							// collection is part of one.
							if ( tci.getVCIReference() != null )
							{
								ga.setCollectionName( tci.getVCIReference().getCollectionName() );
							}
							else
							{
								ga.setCollectionName( tci.getCollectionName() );
							}

							// Groups opened from a launch are read-only.
							ga.setReadOnly(true);

							// Refused when the window manager has no free group windows.
							if ( getGroupWorkspace().getGroupWindowManager().isFull() )
							{
								throw new Exception("Maximum number of " +
									"group windows open.\n" +
									"Please close a window and try again.");
							}

							if ( !loop.getValue() )
							{
								throw new Exception("Launch group cancelled.");
							}

							// if our group exists already, activate
							GroupWindow groupWindow = null;
                            groupWindow
                                = getGroupWorkspace().getGroupWindowManager()
                                .getGroupWindow(ga.getGroupName(), ga.isReadOnly());
                            // An open group with the same name and read-only state is activated
                            // instead of opened twice.
                            if ( groupWindow != null )
                            {
                                getGroupWorkspace().getGroupWindowManager().
                                    setActiveWindow(groupWindow);

								// initial activity 3: show the query
								if ( (launchParams.getInitialGwActivity() == 3)
									 && InsightUtilities.isNonEmpty(launchParams.getSearchCriteria()) )
								{
									// For activity 3 with criteria, the criteria are set on the
									// existing window.
									groupWindow.setCriteria(launchParams.getSearchCriteria());
								}

                            }
                            else
                            {
								// The message is shown before the blocking open.
								optPane.setMessage("Opening group " + ga.getGroupName() + ".");
								optPane.repaint();

        						try
        						{
        							// Forces the dirty regions to paint now so the message appears
        							// before the open call blocks this thread.
        							RepaintManager.currentManager(optPane).paintDirtyRegions();
        						}
        						catch ( Exception exc )
        						{
        						}

                                debugOut("Opening group " + ga.getGroupName() + ".");

								// first set the criteria for a new image group...
								if ( (launchParams.getInitialGwActivity() == 3)
									 && InsightUtilities.isNonEmpty(launchParams.getSearchCriteria()) )
								{
									// Criteria are handed over before opening so the new group
									// window picks them up.
									getGroupWorkspace().getGroupWindowManager()
										.deliverSearchToNextGroup(
											launchParams.getSearchCriteria());
								}

								groupWindow =
									getGroupWorkspace().getGroupWorkspaceMenu()
										.openGroup(ga);

								getGroupWorkspace().getGroupWorkspaceMenu().deselectMenus();

								// A null window means the group could not be opened.
								if ( groupWindow == null )
								{
									throw new Exception("Group " + ga.getGroupName() + " does not exist.");
								}

                            }

						}

						// initial activity 0: no activity, keep the menus deselected
						if (launchParams.getInitialGwActivity() == 0)
						{
							// force menus off everywhere.
							getGroupWorkspace().getGroupWorkspaceMenu().deselectMenus();
                        }
                        else
						{
							// Other activities open the search menu only when the launch
							// parameters ask for it.
							if ( launchParams.showSearchMenu() )
							{
								// fire the start search menu option
								debugOut("Calling getGroupWorkspace().getGroupWorkspaceMenu().menuSearch().");
								getGroupWorkspace().getGroupWorkspaceMenu().menuSearch();
							}

						}

					}

					if ( launchParams.toMediaWorkspace() )
					{
						// Each entry names one object and image to open in the media workspace.
						List myList = launchParams.getMediaToLaunch();

						if ( InsightUtilities.isNonEmpty(myList) )
						{
							goToMediaWorkspace();
							dialog.toFront();

							// Media items are loaded one at a time in list order.
							for ( int x = 0; (myList != null) && x < myList.size(); x++ )
							{
								InsightLaunchMedium ilm = (InsightLaunchMedium)myList.get(x);

								// Entries without positive object and image IDs are skipped
								// silently.
								if ( (ilm.getObjectID() > 0) && (ilm.getImageID() > 0) )
								{
									List imageFiles = null;

									// Files are fetched only over good connections; otherwise the
									// entry is skipped.
									if ( client.areConnectionsGood() )
									{
										imageFiles = client.getImageFiles(ilm.getImageID(), tci);
									}

									if ( InsightUtilities.isNonEmpty(imageFiles) )
									{
										// The thumbnail is built from the first image file; the
										// others go to the media workspace with it.
										ImageLinkThumbnail thumbnail = new ImageLinkThumbnail(ilm.getObjectID(),
																		 ilm.getImageID(),
																		 tci,
																		 new String[0],              // populatedColumns unknown at this point
																		 1,
																		 ((ImageFile)imageFiles.get(0)));


										optPane.setMessage("Loading media thumbnail " + (x+1) + ".");

										if ( !loop.getValue() )
										{
											throw new Exception("Media launch cancelled.");
										}

										// Loading starts here and is polled every 100 ms until
										// ready, stopped or cancelled.
										thumbnail.startLoading();

										while ( loop.getValue() && !thumbnail.thumbnailImageReady() && !thumbnail.isLoadStopped() )
										{

											try
											{
												Thread.sleep(100);
											}
											catch ( Exception excp )
											{
											}

										}

										if ( !loop.getValue() )
										{
											throw new Exception("Media launch cancelled.");
										}

										// A ready thumbnail goes straight to the workspace at the
										// requested resolution and position.
										if ( thumbnail.thumbnailImageReady() )
										{
											optPane.setMessage("Adding media to workspace.");

											if ( !loop.getValue() )
											{
												throw new Exception("Media launch cancelled.");
											}

											MediaViewer mv = getMediaWorkspace()
												.addMedia(thumbnail, imageFiles, ilm.getMediaResolution(), client);

											if ( (mv != null) && ilm.isMediaPositionSet() )
											{
												mv.setLocation(ilm.getMediaPosition());
											}

										}
										else
										{

											// A thumbnail that did not load is accepted only for
											// media types 2 to 5, which get a stock icon instead;
											// any other type aborts the launch.
											ImageFile imgFile = (ImageFile)imageFiles.get(0);
											int mType = (imgFile != null) ? imgFile.getMediaType() : -1;

											// media types 2-5: audio, video, QTVR, misc
											if (mType != 2 &&
												mType != 3 &&
												mType != 4 &&
												mType != 5)
											{
												optPane.setMessage("Media thumbnail failed to load, mediaID: " + ilm.getImageID());
												debugOut("Thumbnail failed to load, mediaID: " + ilm.getImageID());
												throw new Exception("Media thumbnail failed to load, mediaID: " + ilm.getImageID());
											}
											else
											{
												// Picks the icon matching the media type.
												ImageIcon multiMediaImage = null;

												if(mType == 2){
													multiMediaImage = InsightConstants.AUDIO_THUMB_IMAGE;
												} else if (mType == 3){
													multiMediaImage = InsightConstants.VIDEO_THUMB_IMAGE;
												} else if (mType == 4){
													multiMediaImage = InsightConstants.QTVR_THUMB_IMAGE;
												} else if (mType == 5){
													multiMediaImage = InsightConstants.MISC_THUMB_IMAGE;
												}

												// use the media type icon as the thumbnail
												ImageLinkThumbnail multiMediaThumbnail = new ImageLinkThumbnail(ilm.getObjectID(),
																							ilm.getImageID(),
																							tci,
																							new String[0],          // populatedColumns unknown at this point
																							mType,
																							multiMediaImage);
												optPane.setMessage("Adding multi-media to workspace.");

												if ( !loop.getValue() )
												{
													throw new Exception("Media launch cancelled.");
												}

												MediaViewer mv = getMediaWorkspace()
													.addMedia(multiMediaThumbnail, imageFiles, ilm.getMediaResolution(), client);

												if ( (mv != null) && ilm.isMediaPositionSet() )
												{
													mv.setLocation(ilm.getMediaPosition());
												}

											}

										}

									}

								}

							}

							// One-shot timer 300 ms later sends "workspace-load-images" to this
							// instance, which starts the first image loads.
							CommandTimer t
								= new CommandTimer(300,
												   (Insight)InsightConstants.main,
												   "workspace-load-images");
							t.setRepeats(false);
							t.start();

						}

					}

				}
				else
				{
					// An unreachable server aborts with a message.
					optPane.setMessage("Collection server not responding.");
					debugOut("Could not contact collection server.");
					throw new Exception("Collection server not responding.");
				}

			}
			else
			{
				// A key not found among the user's collections aborts with this message.
				throw new Exception("Sorry, the specified collection server either does not exist\n" +
									"or is not available to you.");
			}

		}
		catch ( Exception e )
		{

			try
			{

				// On failure the progress dialog is closed first, and on Mac the cancel flag is
				// cleared.
				if ( dialog.isVisible() )
				{
					dialog.setVisible(false);
					dialog.dispose();

					if ( InsightConstants.EXECUTING_ON_MACINTOSH && (InsightConstants.JVM_VERSION >= 140) )
					{
						loop.setValue(false);

					}

				}

			}
			catch ( Exception exc )
			{
			}

			debugOut("Show error dialog: " + e.getMessage());
			debugOut("exc:\n" + InsightUtilities.getStackTrace(e));

			// Shows the message, or the stack trace when the exception has none.
			JOptionPane.showMessageDialog(parent, (e.getMessage() != null) ? e.getMessage() : InsightUtilities.getStackTrace(e), "Launch Error", JOptionPane.WARNING_MESSAGE);

			debugOut("Error dialog closed.");

		}

		// The client is closed on both success and failure.
		if ( client != null )
		{
			client.closeConnections();
		}

		try
		{

			// Closes the dialog on the success path; after a failure it is already hidden, so this
			// is skipped.
			if ( dialog.isVisible() )
			{
				dialog.setVisible(false);
				dialog.dispose();

				if ( InsightConstants.EXECUTING_ON_MACINTOSH && (InsightConstants.JVM_VERSION >= 140) )
				{
					loop.setValue(false);

				}

			}

		}
		catch ( Exception e )
		{
		}

		// Clears the wait cursor that goToMediaWorkspace or goToGroupWorkspace may have left on.
		showWaitCursor(false);

	}

	/**
	 * Opens a collection in addition to the selected collections.
	 *
	 * @param tci
	 * @return  True if successful.
	 */
	public boolean launchCollection(TrinityCollectionInfo tci)
	{
		// null gives false; an already selected collection gives true with no work.
		if ( tci == null )
		{
			return false;
		}

		if ( CollectionConfiguration.SELECTED_COLLECTIONS.contains(tci) )
		{
			return true;
		}

		InsightSmartClient client = null;

		// Before any group workspace exists the collection is set up without reloading a
		// workspace.
		if ( getGroupWorkspace() == null )
		{
			debugOut("launchCollection: Initializing the GroupWorkspace");

			// The selected collections vector is null during
			// CollectionManagementDialogBox launch.
			if ( CollectionConfiguration.SELECTED_COLLECTIONS == null )
			{
				// The selected list can be null here, so it is created first.
				CollectionConfiguration.SELECTED_COLLECTIONS = new Vector();
			}

			CollectionConfiguration.SELECTED_COLLECTIONS.addElement(tci);
			// Also added to the user collections, which downloadCollectionInfo searches with
			// findCollection.
			CollectionConfiguration.USER_COLLECTIONS.addElement(tci);

			client = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS);

			if ( client.areConnectionsGood() )
			{
				debugOut("Verifying version.");

				// An empty list means the version check passed.
				if ( client.verifyVersion(5, 60, 4).isEmpty() )
				{
					try
					{
						debugOut("Starting user group session.");
						startUserGroupSessions();
					}
					catch ( com.talrabex.insight.client.GroupSessionUnavailableException gsue )
					{
						debugOut("Group session unavailable.");
						// On session failure the collection leaves the selected list but stays in
						// the user list.
						CollectionConfiguration.SELECTED_COLLECTIONS.removeElement(tci);
						endUserGroupSessionsExclude(CollectionConfiguration.SELECTED_COLLECTIONS);
						client.closeConnections();
						return false;
					}

					try
					{
						debugOut("Downloading collection server information.");
						// The client is rebuilt between the two downloads because entries may have
						// been replaced.
						String commonStandard = downloadCollectionInfo(client);
						client.closeConnections();
						client = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS);
						downloadServerInformation(client, commonStandard);
					}
					catch ( com.talrabex.insight.client.InvalidTransmissionException ite )
					{
						debugOut("Invalid transmission from collection server.");
						CollectionConfiguration.SELECTED_COLLECTIONS.removeElement(tci);
						endUserGroupSessionsExclude(CollectionConfiguration.SELECTED_COLLECTIONS);
						client.closeConnections();
						return false;
					}

					// Configures the new selection; no workspace exists yet to reload.
					debugOut("Configuring collection.");

					// go ahead and set this up now.
					setCollectionConfiguration(CollectionConfiguration.SELECTED_COLLECTIONS);
				}
				else
				{
					debugOut("Collection server " + tci.toKeyString() + " version is not compatible.");
					CollectionConfiguration.SELECTED_COLLECTIONS.removeElement(tci);
					client.closeConnections();
					return false;
				}

			}
			else
			{
				debugOut("Could not contact collection server.");
				// Only an unreachable server removes the collection from both lists.
				CollectionConfiguration.SELECTED_COLLECTIONS.removeElement(tci);
				CollectionConfiguration.USER_COLLECTIONS.removeElement(tci);
				client.closeConnections();
				return false;
			}

			if ( client != null )
			{
				client.closeConnections();
			}

			// Success for the path without a workspace.
			return true;

		}

		try
		{

			if ( CollectionConfiguration.SELECTED_COLLECTIONS.contains(tci) )
			{
				return true;
			}
			else
			{
				// With a workspace present, only this collection's connection is tested first.
				client = new InsightSmartClient(tci);

				if ( client.isConnectionGood(tci) )
				{
					// Added to both lists before the version check; a failed check later removes
					// it from the selected list only.
					CollectionConfiguration.SELECTED_COLLECTIONS.addElement(tci);
					CollectionConfiguration.USER_COLLECTIONS.addElement(tci);
					debugOut("Verifying version.");

					if ( client.verifyVersion(5, 60, 4).isEmpty() )
					{
						// Re-negotiate all group sessions.
						client.closeConnections();
						// Sessions are renegotiated over all selected collections with a new
						// client.
						client = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS);

						try
						{
							debugOut("Starting user group session.");
							startUserGroupSessions();
						}
						catch (com.talrabex.insight.client.GroupSessionUnavailableException gsue)
						{
							debugOut("Group session unavailable.");
							CollectionConfiguration.SELECTED_COLLECTIONS.removeElement(tci);
							endUserGroupSessionsExclude(CollectionConfiguration.SELECTED_COLLECTIONS);
							client.closeConnections();
							return false;
						}

						try
						{
							debugOut("Downloading collection server information.");
							// Here the same client is used for both downloads.
							String commonStandard = downloadCollectionInfo(client);
							downloadServerInformation(client, commonStandard);
						}
						catch (com.talrabex.insight.client.InvalidTransmissionException ite)
						{
							debugOut("Invalid transmission from collection server.");
							CollectionConfiguration.SELECTED_COLLECTIONS.removeElement(tci);
							endUserGroupSessionsExclude(CollectionConfiguration.SELECTED_COLLECTIONS);
							client.closeConnections();
							return false;
						}

						// go ahead and set this up now.
						debugOut("Configuring collection.");
						// The configuration is applied and, when the workspace exists, its
						// background and initial group are reloaded.
						setCollectionConfiguration(CollectionConfiguration.SELECTED_COLLECTIONS);
						if ( getGroupWorkspace() != null )
						{
							debugOut("Reloading group workspace background.");
							getGroupWorkspace().reloadBackground();
							getGroupWorkspace().getGroupWindowManager().setIgnoreActiveWindowFields(true);
							debugOut("Reloading collection group.");
							getGroupWorkspace().reloadInitialGroup();
						}

						if ( client != null )
						{
							client.closeConnections();
						}

						return true;
					}
					else
					{
						debugOut("Collection server " + tci.toKeyString() + " version is not compatible.");
						CollectionConfiguration.SELECTED_COLLECTIONS.removeElement(tci);
						client.closeConnections();
						return false;
					}

				}
				else
				{
					// An unreachable server adds nothing and the method returns false.
					debugOut("Could not contact collection server.");
				}

			}

		}
		catch ( Exception e )
		{
			// Any exception is only logged and the method returns false.
			debugOut("exc:\n" + InsightUtilities.getStackTrace(e));
		}

		if ( client != null )
		{
			client.closeConnections();
		}

		return false;

	}

    /**
	* Handles timer and action commands.
	*
	* @param   aevent The event carrying the command.
	**************************************************************
	*/
	public void actionPerformed(ActionEvent aevent) {
		String command = "";

		// A CommandTimer carries its command itself; other sources use the event's action command.
		if ( aevent.getSource() instanceof CommandTimer )
		{
			CommandTimer timer = (CommandTimer)aevent.getSource();
			command = timer.getCommand();
		}
		else
		{
			command = aevent.getActionCommand();
		}

		debugOut("Received command: " + command);

		// Initial image loads
		if ( command.equals("workspace-load-images") )
		{

			// Starts as many image loads as SIMULTANEOUS_IW_LOADS allows; does nothing without a
			// media workspace. Other commands are only logged.
			if ( (getMediaWorkspace() != null) )
			{

				for ( int i = 0; i < CollectionConfiguration.SIMULTANEOUS_IW_LOADS; i++ )
				{
					getMediaWorkspace().loadNextImage();
				}

			}

		}

	}

	public String getUsername()
	{
		// After login this is the login name from the user record, not necessarily what was typed.
		return insightUsername;
	}

	public String getPassword()
	{
		// The password from the login dialog or from the configured defaults.
		return insightPassword;
	}

	public InsightUserManager getInsightLoginManager()
	{
		// Null until configureLoginManager has run during authentication.
		return insightLoginManager;
	}

}
