/*
 * Starts and runs the desktop client. main loads Insight.dat and the command-line overrides into
 * static configuration, then builds the one Insight object. Its constructor shows a splash screen,
 * authenticates the user, and loops until a chosen set of collections passes the version check,
 * group-session startup and configuration download; it then opens the group workspace or launches
 * media. Most shared state is static, here and in CollectionConfiguration and InsightConstants,
 * above all SELECTED_COLLECTIONS and USER_COLLECTIONS, which many methods read and replace.
 * launchCollection and launchMedia repeat the same connect, verify, start-sessions, download and
 * configure order for one added collection.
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
import javax.swing.text.JTextComponent;
import javax.swing.text.Keymap;
import javax.swing.text.TextAction;

import quicktime.QTSession;

/**
 * The application object. It is the security callback handler whose getUsername and getPassword
 * feed the login manager during interactive login. It is also the action listener that receives
 * CommandTimer commands. The constructor stores this instance in InsightConstants.main, and static
 * helpers such as getInsightUser reach back through it, so only one instance is expected per
 * process.
 */
public class Insight extends LunaClientBase implements ActionListener, SecurityCallbackHandler
{
	
	// Client identity values
	public static final String COMPONENT_CODE = "Insight";
	
	
	// Application State values
	public static final int STATE_NONE = 0;
	public static final int STATE_CLOSING = 1;
	public static final int STATE_COLLECTION_SWITCH = 2;
	
	// Insight Filenames and Ports
    public static String INSIGHT_INFO_FILENAME = InsightUtilities.getUserHomeDirFilepath("Insight.inf", "SelmeVia");
    /**
     * Consumed once by startUserGroupSessions, which ends the earlier sessions through the smart
     * client and then sets this back to false.
     */
    public static boolean END_PREVIOUS_SESSION = false; // set with '-endsessions' flag otherwise false
    /**
     * Default port. It is overwritten by the UserServerPort property and then by a -p or p=
     * argument, because processCommandLine runs after the property is read. Unparseable values at
     * either step leave the previous number.
     */
    public static int USER_SERVER_PORT_NUMBER = 2840;

	// Singleton instance of the InsightSettings stored in INSIGHT_INFO_FILENAME.
	protected static InsightSettings INSIGHT_SETTINGS = null;
    
	// Shared data
    public static Vector clipboard = new Vector();
    /**
     * Static drag-and-drop state, shared by every group viewer in the process rather than held per
     * window.
     */
    public static Vector dragVector = new Vector();
    public static boolean isDragVectorUsed = false;
    public static GroupViewer dragInitiator = null;
    public static GroupViewer lastEnteredViewer = null;

	// Application configuration
    public static EnhancedProperties properties = null;
	
	// Information gathered before GroupWorkspace is ever created
	private CollectionManagementCommandNode launchCommand = null;

	// Collection management information
	private InsightUserManager insightLoginManager = null;
	private String insightUsername = ""; // the user's login name
	private String insightPassword = ""; // the user's password
	
	/**
	 * Holds one of the STATE_ constants above; it starts at STATE_NONE.
	 */
	public int applicationState = STATE_NONE;

	/**
	 * Merged user groups of all selected collections, kept as both an array and a vector.
	 * assembleUserGroupShells rebuilds both together, so indexes from getUserGroupShellIndex are
	 * valid for the array.
	 */
	public UserGroupShell [] userGroupShells;
	public Vector userGroupShellsVector;


	/**
	 * Created lazily by goToGroupWorkspace. It stays null during startup, which
	 * downloadServerInformation relies on so that it skips pushing field lists to a workspace that
	 * does not exist yet.
	 */
	private GroupWorkspace theGroupWorkspace;
	/**
	 * Created on demand by createMediaWorkspace and reused afterwards.
	 */
	private InsightMediaWorkspace theMediaWorkspace;
	/**
	 * Non-null only between startSplashScreen and endSplashScreen. Startup steps update its title
	 * freely, while methods that can also run later, such as goToGroupWorkspace, check it for
	 * null.
	 */
	private Splash splash;
	/**
	 * Capability table reported by the collection servers, filled by downloadServerInformation.
	 * Each serverSupports check returns false while it is still null.
	 */
	private Hashtable serverProperties = null;
	
	/**
	 * Created on the first successful session start with the smallest session timeout found; later
	 * starts only add their new sessions to it. Its list of current sessions decides which
	 * collections still need a session.
	 */
	private ConnectionMonitor connectionMonitor = null;
	/**
	 * Guards both end-session methods, so ending sessions twice or before any started does
	 * nothing.
	 */
	private boolean userGroupSessionsStarted = false;
	
	/**
	 * Field lists for the common standard, set by downloadServerInformation and handed to the
	 * group workspace when it is built or when the collection set changes.
	 */
	private Vector fieldListResults;

	/**
	 * When true, exitProgram asks the selected collection servers to shut down before the process
	 * exits.
	 */
	private boolean shutdownServerOnExit = false;
	/**
	 * Makes sure the configured default collection is tried only on the first pass of
	 * queryCollectionChoiceFromSplash; later passes always show the selection dialog.
	 */
	private boolean defaultCollectionAttempted = false;

	/**
	 * Stores links saved to local disk under LINK_FILE_PATH; the upload manager below holds the
	 * same instance so it can send those links to servers later.
	 */
	protected LinkFileManager linkFileManager = null;
	protected LinkUploadManager localLinkUploadManager = null;

    private boolean fontsPreviouslyLoaded = true;
    private String legible = "";
    /**
     * When 1, an invalid transmission in the constructor loop resets it to 0 and retries the
     * selection silently instead of showing the warning dialog.
     */
    private int languageTest = 0;

	///////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////
	

	
	public static void debugOut(String debugOutput)
	{
		// logs at the default debug level 2
		
		Debug.debugOut("Insight: " + debugOutput, Debug.MEDIUM);
	}


	public static void debugOut(String debugOutput, int level)
	{
		// logs at the given debug level
		
		Debug.debugOut("Insight: " + debugOutput, level);
	}
	
	/**
	 * Appends one timestamped line to a text file in the temp directory, opening and closing the
	 * file on each call so every line is on disk at once. I/O errors are swallowed, so this
	 * logging never interrupts the caller.
	 */
	public static void debugFile(String s) {
        String DEBUG_FILENAME = InsightUtilities.getTempDirFilepath("Insight-Output.txt", "SelmeVia");
        if (DEBUG_FILENAME != null) {
            try {
                FileWriter f = new FileWriter(DEBUG_FILENAME, true);
                // Writes a CR LF line ending on every platform, so the file reads the same
                // wherever it was produced.
                f.write(new Date() + ": " + s + "\r\n");
                f.flush();
                f.close();
            } catch (IOException e) {}
        }
	}

    /**
     * Shorthand that passes no successful connections, so the text always ends with the try-again
     * sentence instead of a yes/no question.
     */
    public static String message(Vector failedConnections) {
        return createServerContactFailedMessage(failedConnections, null);
    }
    
	/**
	 * Builds the plain-text failure message. Example: failed [A, B] and successful [C] give
	 * "Insight is unable to contact collection servers :", lines " - A" and " - B", then
	 * "Available collection:", " - C", and "Open the available collection?". Callers pair a
	 * message with successful entries with a yes/no dialog.
	 */
	public static String createServerContactFailedMessage(Vector failedConnections, Vector successfulConnections)
	{
		String message = "Insight is unable to contact collection server"+pluralize(failedConnections.size()) + " :";

		for (int i = 0; i < failedConnections.size(); i++)
		{
			TrinityCollectionInfo tci = (TrinityCollectionInfo) failedConnections.elementAt(i);
			
			message += "\n - " + tci.getCollectionName();
		}

		// A non-empty successful list turns the text into a question; a null or empty one gives
		// advice to retry, with "them" used only for more than one failed server.
		if ((successfulConnections != null) && (successfulConnections.size() > 0))
		{
			message += "\nAvailable collection" + pluralize(successfulConnections.size()) + ":";
			
			for (int i = 0; i < successfulConnections.size(); i++)
			{
				TrinityCollectionInfo tci = (TrinityCollectionInfo) successfulConnections.elementAt(i);
			
				message += "\n - " + tci.getCollectionName();
			}
			
			message += "\nOpen the available collection" + pluralize(successfulConnections.size()) + "?";
		}
		else
		{
			message += "\nPlease try " + ((failedConnections.size() > 1) ? "them" : "it") + " again at a later time.";
		}
		
		return message;
	}	
	/**
	 * Builds the same message as createServerContactFailedMessage out of resource bundle pieces:
	 * KeyString entries are looked up in the current locale while ValueString entries are shown as
	 * given, so collection names and punctuation are never translated. Each line is collected as
	 * its own piece array and all are joined in order at the end.
	 */
	public static ResourceBundleString[] createServerContactFailedResourceBundleString(Vector failedConnections, Vector successfulConnections) {
		Vector rbsVector = new Vector();
		// The plural key is chosen only for more than one failed server; a single failure uses the
		// singular key.
		ResourceBundleString[] message = {
		   new KeyString( failedConnections.size() > 1 ? "T_UNABLE_TO_CONTACT_COLLECTION_SERVERS"
			                                                : "T_UNABLE_TO_CONTACT_COLLECTION_SERVER" ),
		   new ValueString( ":" )
		};
		rbsVector.addElement(message);
		for (int i = 0; i < failedConnections.size(); i++) {
			TrinityCollectionInfo tci = (TrinityCollectionInfo) failedConnections.elementAt(i);
			message = new ResourceBundleString[] {
				new ValueString( "\n - " ),
				new ValueString( tci.getCollectionName() )
			};
			rbsVector.addElement(message); 
		}
		if ((successfulConnections != null) && (successfulConnections.size() > 0)) { 
			message = new ResourceBundleString[] {
			   new ValueString( "\n" ),
			   (successfulConnections.size() > 1 ? new KeyString("T_AVAILABLE_COLLECTIONS") :
			   	  new KeyString("T_AVAILABLE_COLLECTION")),
			   new ValueString(":")
			};
			rbsVector.addElement(message);
			for (int i = 0; i < successfulConnections.size(); i++) {
				TrinityCollectionInfo tci = (TrinityCollectionInfo) successfulConnections.elementAt(i);
				message = new ResourceBundleString[] {
					new ValueString( "\n - " ),
					new ValueString( tci.getCollectionName() ) 
				};
				rbsVector.addElement(message);
			}
			message = new ResourceBundleString[] {
				new ValueString( "\n" ),
				(successfulConnections.size() > 1 ? new KeyString("T_OPEN_AVAILABLE_COLLECTIONS") :
					new KeyString("T_OPEN_AVAILABLE_COLLECTION") ),
				new ValueString("?")
			};
			rbsVector.addElement(message);
		} else {
							   		
			message = new ResourceBundleString[] {
			   new ValueString( "\n" ),
			   new KeyString( "T_TRY_AGAIN_LATER" )
			};
			rbsVector.addElement(message);
		}
		// Copies the collected piece arrays into a two-dimensional array so concatRBSArrays can
		// join them into one flat array in insertion order.
		ResourceBundleString[][] newMessage = new ResourceBundleString[rbsVector.size()][];
		rbsVector.copyInto(newMessage);
		if (newMessage == null) {
			debugOut("concatRBSArrays is null in Insight");
		} else {
			message = InsightResourceBundleManager.concatRBSArrays(newMessage); 
		}
		
		rbsVector.removeAllElements();
		
		return message;
	}	

	/**
	 * Plain-text message for collections whose group sessions could not start. Example: one
	 * collection A gives "Collection :", " - A", then "has no available user connections for this
	 * license."; two or more switch to "Collections" and "have".
	 */
	public static String createGroupSessionUnavailableMessage(Vector failedSessions) {
		String message = "Collection" + pluralize(failedSessions.size()) + " :";
		for (int i = 0; i < failedSessions.size(); i++) {
			TrinityCollectionInfo tci = (TrinityCollectionInfo) failedSessions.elementAt(i);
			message += "\n - ";
			message += tci.getCollectionName();
		}
		message += "\n";
		if (failedSessions.size() > 1) {
			message += "have no available user connections for this license.";
		} else {
			message += "has no available user connections for this license.";
		}
		return message;
	}

	/**
	 * Resource bundle version of the message above. It grows the result by concatenating a new
	 * two-dimensional array on every step, so each call to concatRBSArrays returns a fresh, longer
	 * array that replaces rbsMessage.
	 */
	public static ResourceBundleString[] createGroupSessionUnavailableRbsMessage(Vector failedSessions) {
		ResourceBundleString[] rbsMessage = {
			new KeyString( failedSessions.size() > 1 ? "T_COLLECTIONS" : "T_COLLECTION" ),
			new ValueString(":")
		};
		for(int i=0; i<failedSessions.size(); i++) {
			TrinityCollectionInfo tci = (TrinityCollectionInfo)failedSessions.elementAt(i);	
			
			// The empty string appended to the name turns a null collection name into the text
			// null rather than a null piece.
			rbsMessage = InsightResourceBundleManager.concatRBSArrays( new ResourceBundleString[][] {
			  rbsMessage, {
				  new ValueString( "\n - " ),
				  new ValueString( tci.getCollectionName()+"" ) 
				}
			});			
		}
		rbsMessage = InsightResourceBundleManager.concatRBSArrays( new ResourceBundleString[][] {
			rbsMessage, { new ValueString( "\n" ) }
		});
		if (failedSessions.size()>1) {
			rbsMessage = InsightResourceBundleManager.concatRBSArrays( new ResourceBundleString[][] {
			  rbsMessage, { new KeyString( "T_HAVE_NO_AVAILABLE_USER_CONNECTIONS" ) }
			});			
		} else {
			rbsMessage = InsightResourceBundleManager.concatRBSArrays( new ResourceBundleString[][] {
			  rbsMessage, { new KeyString( "T_HAS_NO_AVAILABLE_USER_CONNECTIONS" ) }
			});			
		}						
		return rbsMessage;
	}

	/**
	 * Returns the elements of v1 that v2 does not contain, in v1's order, using equals through
	 * Vector.contains. Example: v1 [A, B, C] and v2 [B] give [A, C]; duplicates in v1 are kept
	 * each time. Used to find new collections and failed sessions.
	 */
	public static Vector findDifference(Vector v1, Vector v2)
	{
		// finds elements in v1 that are not in v2
		
		Vector difference = new Vector();
		
		for (int i = 0; i < v1.size(); i++)
		{
			if (!v2.contains(v1.elementAt(i)))
			{
				difference.addElement(v1.elementAt(i));
			}
		}
		
		return difference;
	}
	
	
	/**
	 * Returns the object stored in the vector that equals tci, which can be a different instance
	 * carrying more data than the argument; null when no element is equal.
	 */
	public static TrinityCollectionInfo findCollection(Vector availableCollections, TrinityCollectionInfo tci)
	{
		int index = availableCollections.indexOf(tci);
		
		if (index > -1)
		{
			return (TrinityCollectionInfo) availableCollections.elementAt(index);
		}
		
		return null;
	}
	
	
	/**
	 * Replaces the entry equal to info with info itself. Before the swap info takes over the old
	 * entry's session results and user group shells, and its description data if defined, so
	 * freshly downloaded configuration keeps the session state. Nothing changes when no equal
	 * entry exists. It is synchronized on the class because the download threads in
	 * downloadCollectionInfo call it at the same time.
	 */
	public static synchronized void replaceCollection(Vector availableCollections, TrinityCollectionInfo info)
	{
		int position = availableCollections.indexOf(info);
		
		if (position > -1)
		{
			TrinityCollectionInfo tci = (TrinityCollectionInfo) availableCollections.elementAt(position);
			
			info.sessionResults = tci.sessionResults;
			info.userGroupShells = tci.userGroupShells;
			
			if (tci.isDescriptionDataDefined())
			{
				info.setShortDescription(tci.getShortDescription());
				info.setLongDescriptionURL(tci.getLongDescriptionURL());
				info.setDescriptionDataDefined();
			}
				
			availableCollections.setElementAt(info, position);
		}
	}
    
	/**
	 * Returns the empty string only for exactly 1, so 0 or a negative count also gets "s": a count
	 * of 0 gives "collections".
	 */
	public static String pluralize(int i)
	{
		if (i == 1)
			return "";
		else
			return "s";
	}
    
    /**
     * Reads Insight.dat from the user directory. Any read failure is logged to debug output and to
     * the temp-dir file and then ends the process with status 0, so a returned object is always
     * loaded.
     */
    protected static EnhancedProperties loadProperties()
    {
    	String propsFile = InsightUtilities.getUserDirFilepath("Insight.dat");
        EnhancedProperties toReturn = new EnhancedProperties();        // Load user properties file (insight.dat)
        
        try
        {
        	debugOut("Configuration file: " + propsFile + ".");
        	
        	FileInputStream fis = new FileInputStream(propsFile);
        	toReturn.load(fis);
        	fis.close();   
        }
        catch(IOException ioexc)
        {        
        	debugOut("Cannot read configuration file: " + propsFile);
            debugOut("Terminating due to configuration file problems.");
            debugFile("Cannot read configuration file: " + propsFile);
            debugFile("Terminating due to configuration file problems.");
        	System.exit(0);
        }
        
        return toReturn;
    }
    
    
    /**
     * The one cached settings object also serves as the collection management settings, so both
     * views read and save the same instance.
     */
    public CollectionManagementSettings getCollectionManagementSettings()
	{
		return getInsightSettings();
	}
	
	
	public void saveCollectionManagementSettings()
	{
		saveInsightSettings();
	}
	

	/**
	* Obtain the provider of all necessary persistent client settings.  Only one
    * instance per application.
	*
	* @return the InsightSettings instance
	*/
	public static InsightSettings getInsightSettings() {
		// Loads only once per process; later calls return the cached instance even if the file has
		// changed on disk.
		if( INSIGHT_SETTINGS == null ) {
			try {
				File infoFile = new File(INSIGHT_INFO_FILENAME);
				if( infoFile.exists() ) {
					FileInputStream fis = new FileInputStream(infoFile);
					// Reads through InsightPkgSetterInputStream, the counterpart of the
					// InsightPkgRemoverOutputStream that saveInsightSettings writes with, so the
					// two streams must stay paired.
					ObjectInputStream ois = new InsightPkgSetterInputStream(fis);
					INSIGHT_SETTINGS = (InsightSettings) ois.readObject();
					ois.close();
					fis.close();
				}
			}
			catch(Exception e) {
				debugOut("Exception in getInsightSettings():\n" + InsightUtilities.getStackTrace(e));
			}
		}
        
		// A missing, unreadable or incompatible file falls through to a fresh default settings
		// object, so this method never returns null.
		if( INSIGHT_SETTINGS == null ) {
             INSIGHT_SETTINGS = new InsightSettings();
		}
        
		return INSIGHT_SETTINGS;
	}	

    
    /**
    * Writes the settings to the settings file.
    */
    public static void saveInsightSettings() {
        // Nothing is written until the settings were loaded or created by getInsightSettings.
        if( INSIGHT_SETTINGS != null ) {
            try {
                File infoFile = new File(INSIGHT_INFO_FILENAME);
                if( infoFile.exists() ) {
                    // The old file is deleted before writing; if the write then fails, no settings
                    // file remains and the failure is only logged.
                    infoFile.delete();
                }
                FileOutputStream fos = new FileOutputStream(infoFile);
                ObjectOutputStream oos = InsightPkgRemoverOutputStream.getInstance(fos);
                oos.writeObject(INSIGHT_SETTINGS);
                oos.close();
                fos.close();
            }
            catch(Exception e) {
                debugOut("Exception saveInsightSettings():\n" + InsightUtilities.getStackTrace(e));
            }
        }
    }

	/**
	* Obtain the InsightUser object we know for the specified login name.
	* If none is saved and it is to be looked up, the login manager is asked
	* for it; failing that the client settings provide one for the login name.
	*
	* @return the InsightUser object for that login, or null for an empty login name.
	*/
	
	public static InsightUser getInsightUser()
    {
		// Uses the login name of the running client and allows a server lookup, so a user missing
		// from the settings is fetched and stored.
		return getInsightUser(InsightConstants.main.getInsightUsername(), true);
	}
	
	public static InsightUser getInsightUser(String loginName)
    {
		// Only reads the cached settings and never contacts the login manager.
		return getInsightUser(loginName, false);
	}	
	
	/**
	 * Returns null for an empty or null name. The cached settings are checked first; only when the
	 * user is missing and findIfMissing is set does it ask the login manager, using a handler that
	 * carries just the name and no password. A server answer is added to the settings; otherwise
	 * the settings create a user for the name. In both cases the settings file is saved.
	 */
	public static InsightUser getInsightUser(String loginName, boolean findIfMissing) {
		InsightUser user = null ;
		if( InsightUtilities.isNonEmpty(loginName) ) {
			InsightSettings settings = getInsightSettings();
			user = settings.getInsightUser(loginName);
			if( user == null && findIfMissing ) {
				InsightUserManager ilm = InsightConstants.main.getInsightLoginManager();
				if( ilm != null ) {
					try {
						DefaultCallbackHandler handler = new DefaultCallbackHandler(loginName, null);
						user = ilm.getInsightUser(handler);
					}
					catch(SecurityServerConnectionException exc) {
					}					
				}
				// A lookup failure, including the connection error ignored above, leaves user
				// null, so the settings still supply one.
				if( user == null ) {
					user = settings.getInsightUser(loginName, true);
				}
				else {
					settings.addInsightUser(user, true);
				}
				saveInsightSettings();
			}
		}
		return user;
	}
	
	/**
	 * Copies the stored flag into InsightConstants at startup; main calls it after HomeDir is
	 * applied so the right file is read.
	 */
	public static void retrieveMacMemoryNoticeSetting() {
		InsightSettings settings = getInsightSettings();
		InsightConstants.MAC_MEMORY_NOTICE_ENABLED = settings.isMacMemoryNoticeEnabled();
    }
    
    /**
     * Keeps the stored flag and the runtime constant in step and writes the file at once, so the
     * choice survives a restart.
     */
    public static void setMacMemoryNotice(boolean enabled) {
		InsightSettings settings = getInsightSettings();
		settings.setMacMemoryNotice(enabled);
		InsightConstants.MAC_MEMORY_NOTICE_ENABLED = enabled;
		saveInsightSettings();
    }
    
    public static boolean canEditPersonalCollections()
	{
		// Can only edit Personal Collection Servers when one has been selected

		if ((CollectionConfiguration.SELECTED_COLLECTIONS != null) &&
			(CollectionConfiguration.SELECTED_COLLECTIONS.size() == 1)) {
				// Exactly one collection must be selected; zero or several selections return false
				// before the server type is checked.
				return ((TrinityCollectionInfo)CollectionConfiguration.SELECTED_COLLECTIONS.get(0)).
					isLicensedPersonalCollectionServer();
		}
		
		return false;
	}
	
	/**
	 * Needs exactly one selected collection that has virtual collections and whose privileges
	 * allow editing them; a null privilege object counts as no.
	 */
	public static boolean canEditVirtualCollections()
	{
		boolean rc = false;
		// Can only edit virtual collections when a single collection has been selected
		if ((CollectionConfiguration.SELECTED_COLLECTIONS != null) && 
			(CollectionConfiguration.SELECTED_COLLECTIONS.size() == 1)) {
			TrinityCollectionInfo tci = (TrinityCollectionInfo)CollectionConfiguration.SELECTED_COLLECTIONS.get(0);
			if (tci.hasVirtualCollections()) {
				if ( tci.getMedePrivileges() != null &&
					tci.getMedePrivileges().vcEditPriv() ) {	
					rc = true;
				}
			}
		}
		return rc;
	}
	
	/**
	 * Requires the single-selection rule of canEditPersonalCollections, a personal collection, and
	 * a passing permission check on its stored permissions; canDeletePersonalCollection uses the
	 * same chain with a different check value.
	 */
	public static boolean canEditPersonalCollection( TrinityCollectionInfo tci )
	{
		return ( canEditPersonalCollections() 
		         &&
		         tci != null
		         &&
		         tci.isPersonalCollection()
		         &&
		         PersonalCollection.hasPermissionSetting(tci.getPcPermissions(), 3) );
	}
	
	public static boolean canDeletePersonalCollection( TrinityCollectionInfo tci )
	{
		return ( canEditPersonalCollections() 
		         &&
		         tci != null
		         &&
		         tci.isPersonalCollection()
		         &&
		         PersonalCollection.hasPermissionSetting(tci.getPcPermissions(), 5) );
	}
    
    
	/**
	 * Prints usage to standard output and exits with status 0 without starting the client; main
	 * calls it only when -h is the first argument.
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
	 * Each option has two forms: a flag followed by its value as the next token (-p 2841), or a
	 * key=value token (p=2841) whose value is URL-decoded as UTF-8. Example:
	 * {"-p","2841","c=Art+History"} sets the port to 2841 and the default collection to "Art
	 * History", since + decodes to a space. Unknown tokens are skipped one at a time, and a number
	 * that does not parse leaves the earlier value.
	 */
	public static void processCommandLine(String [] args)
	{
		if (args.length >= 1)
		{
			
			int argPosition = 0;
			
			while (argPosition < args.length)
			{
			
				try
				{
					// A flag at the end with no value after it is ignored: the length check fails
					// and only the shared increment at the bottom runs.
					if (args[argPosition].equalsIgnoreCase("-d"))
					{
						if ((args.length > argPosition + 1) && (args[argPosition + 1] != null))
						{
							// Skips over the value token here; the shared increment at the bottom
							// of the loop then moves to the next option.
							argPosition++;
						
							try
							{
								CollectionConfiguration.DEBUG_TEXT_OUTPUT = Integer.parseInt(args[argPosition]);
							}
							catch (NumberFormatException nfexc) {}	
						}
					}
					else if (args[argPosition].startsWith("d=") || 
			                 args[argPosition].startsWith("D="))
			        {
			            // A bare d= (length 2) is ignored, as are the other key= forms with
			            // nothing after the equals sign.
			            if (args[argPosition].length() > 2)
			            {
			                try
			                {
			                    CollectionConfiguration.DEBUG_TEXT_OUTPUT = Integer.parseInt(URLDecoder.decode(args[argPosition].substring(2),"UTF-8"));
			                }
			                catch (NumberFormatException nfexc) {}	
			            }
			        }
			        else if ( args[argPosition].equalsIgnoreCase("-un") )
			        {
			            if ((args.length > argPosition + 1) && (args[argPosition + 1] != null))
			            {
			                argPosition++;
			                CollectionConfiguration.DEFAULT_USER_NAME = args[argPosition];
			            }
			        }
			        else if ( args[argPosition].startsWith("un=") || 
			                  args[argPosition].startsWith("UN=") )
			        {
			            if (args[argPosition].length() > 3)
			            {
			               CollectionConfiguration.DEFAULT_USER_NAME = URLDecoder.decode(args[argPosition].substring(3),"UTF-8");
			            }
			        }
			        else if ( args[argPosition].equalsIgnoreCase("-u") )
					{
						if ((args.length > argPosition + 1) && (args[argPosition + 1] != null ))
						{
							argPosition++;
							// The given address is put in front of the list read from properties,
							// keeping those as later entries; main then uses element 0.
							// USER_SERVER_ADDRESS_LIST must already be set, which main does before
							// calling this method.
							USER_SERVER_ADDRESS = args[argPosition];
							List values = new Vector(0);
							values.add(USER_SERVER_ADDRESS);
							values.addAll(USER_SERVER_ADDRESS_LIST);
							USER_SERVER_ADDRESS_LIST = values;
						}
					}
					else if ( args[argPosition].startsWith("u=") || 
					          args[argPosition].startsWith("U=") )
					{
						if (args[argPosition].length() > 2)
						{
							USER_SERVER_ADDRESS = URLDecoder.decode(args[argPosition].substring(2),"UTF-8");
							List values = new Vector(0);
							values.add(USER_SERVER_ADDRESS);
							values.addAll(USER_SERVER_ADDRESS_LIST);
							USER_SERVER_ADDRESS_LIST = values;
						}
					}
			        else if ( args[argPosition].equalsIgnoreCase("-pw") )
			        {
			            if ((args.length > argPosition + 1) && (args[argPosition + 1] != null))
			            {
			                argPosition++;
			                CollectionConfiguration.DEFAULT_USER_PASSWORD = args[argPosition];
			            }
			        }
			        else if ( args[argPosition].startsWith("pw=") || 
			                  args[argPosition].startsWith("PW=") )
			        {
			            if (args[argPosition].length() > 3)
			            {
			               CollectionConfiguration.DEFAULT_USER_PASSWORD = URLDecoder.decode(args[argPosition].substring(3),"UTF-8");
			            }
			        }
			        else if ( args[argPosition].equalsIgnoreCase("-p") )
					{
						if ((args.length > argPosition + 1) && (args[argPosition + 1] != null ))
						{
							argPosition++;
							try
							{
								USER_SERVER_PORT_NUMBER = Integer.parseInt(args[argPosition]);
							}
							catch (NumberFormatException nfe) {}
						}					
					}
					else if ( args[argPosition].startsWith("p=") ||
					          args[argPosition].startsWith("P=") )
					{
						if (args[argPosition].length() > 2)
						{
                        	 try
			                 {
								USER_SERVER_PORT_NUMBER = Integer.parseInt(URLDecoder.decode(args[argPosition].substring(2),"UTF-8"));
							}
							catch (NumberFormatException nfe) {}
						}					
					}
			        else if ( args[argPosition].equalsIgnoreCase("-c") )
			        {
			            if ((args.length > argPosition + 1) && (args[argPosition + 1] != null))
			            {
			                argPosition++;
			                CollectionConfiguration.DEFAULT_COLLECTION_TO_OPEN = args[argPosition];
			            }
			        }
			        else if ( args[argPosition].startsWith("c=") || 
			                  args[argPosition].startsWith("C=") )
			        {
			            if (args[argPosition].length() > 2)
			            {
			               CollectionConfiguration.DEFAULT_COLLECTION_TO_OPEN = URLDecoder.decode(args[argPosition].substring(2),"UTF-8");
			            }
			        } else if (args[argPosition].equalsIgnoreCase("-endsessions")) {
                        // Only the dash form exists for this switch; it is consumed later by
                        // startUserGroupSessions.
                        END_PREVIOUS_SESSION = true;
                    }		
                 
					// Reached for every token, recognised or not, so the loop always moves forward
					// after a token is handled.
					argPosition++;
                }
				catch (UnsupportedEncodingException exc) { }
			}
			
		}
	}
	
    
	/**
	 * Logs the platform. In international mode it also sets the current locale from the JVM
	 * language and region, preferring user.region and otherwise user.country with US as the
	 * default.
	 */
	public static void displayMachineInformation()
	{	
		debugOut("Operating on: " + System.getProperty("os.name") + " " + System.getProperty("os.version") + " (" + System.getProperty("os.arch") + ")");
		
		if (LocaleSetter.IS_INTERNATIONAL) {

			// get os language and country	
			String osLanguage = "" + System.getProperty("user.language");
			
			// get java region, or fall back to original country code support
			String osCountry = (System.getProperty("user.region") != null) ? 
				                System.getProperty("user.region") :
				                System.getProperty("user.country", "US");
				
			debugOut("User Language:  "+System.getProperty("user.language"));
			// The language text is built by concatenating with the empty string, so a missing
			// user.language arrives as the text null rather than a null reference.
			debugOut("Current Locale Setting:  "+LocaleSetter.setCurrentLocale( osLanguage, osCountry ));
		}
	}
    
	/**
	 * Maps the java.version prefix to a three-digit code that other code compares against, e.g.
	 * 140 for the key event dispatcher. Example: "1.3.1" gives 130, while "17.0.2" matches no
	 * prefix and gives 140. A missing or empty property leaves JVM_VERSION unchanged.
	 */
	public static void detectJavaVersion()
	{
		debugOut("Java version: " + System.getProperty("java.version") + ", " + System.getProperty("java.vendor"));
		
		String jvmVersion = System.getProperty("java.version");
		
		if ( ( jvmVersion != null ) && 
		     ( jvmVersion.length() > 0 ) )
		{
			if ( jvmVersion.startsWith("1.1.6") )
				InsightConstants.JVM_VERSION = 116;
			else if ( jvmVersion.startsWith("1.1.8") )
				InsightConstants.JVM_VERSION = 118;
			else if ( jvmVersion.startsWith("1.2") )
				InsightConstants.JVM_VERSION = 120;
			else if ( jvmVersion.startsWith("1.3") )
				InsightConstants.JVM_VERSION = 130;
			else if ( jvmVersion.startsWith("1.4") )
				InsightConstants.JVM_VERSION = 140;
			else // a newer Java (1.5 and up, 9, 17...) does what 1.4 does
				InsightConstants.JVM_VERSION = 140;
		}
		
		debugOut("Setting JVM_VERSION to: " + InsightConstants.JVM_VERSION, Debug.HIGH);
	}
	
	/**
	 * Starts loading the wizard resource manager on its own thread so parsing runs while startup
	 * continues; the constructor later calls UIManager.getResourceManager again once a server has
	 * been chosen.
	 */
	private static void startUIMapLoader() {
		Thread x = new Thread("UIMapLoader") {
			public void run() {
				UIManager.getResourceManager();
			}
		};
		x.setPriority(Thread.NORM_PRIORITY);
		x.start();
	}	
	
	
	///////////////////////////////////////////////////////////////////////////////
	//
	// main
	//
	///////////////////////////////////////////////////////////////////////////////
	
	
	public static void main(String [] args)
	{
        
        // Set before any use of java.awt.Toolkit.
        System.setProperty("apple.awt.showGrowBox","true");
        
        // Load the GUI resource file in the background.
        startUIMapLoader();
		
		// -h is recognised only as the first argument; showHelp exits before any configuration is
		// read.
		if (args.length >= 1 && args[0].equalsIgnoreCase("-h"))
			showHelp();
		
		System.out.println("\nInsight (" + InsightConstants.RELEASE_NAME + ") starting.  Use -h for help.");
		
		// Properties are loaded before anything that reads them; loadProperties exits the process
		// on failure, so properties is non-null from here on.
		properties = loadProperties();
		MetadataToolFactory.setProperties(properties);
		
		try 
		{
			// Integer.parseInt throws NumberFormatException for a missing property as well as for
			// bad text, so either case keeps the default debug level.
			CollectionConfiguration.DEBUG_TEXT_OUTPUT = Integer.parseInt(properties.getProperty("DebugLevel"));
		}
		catch (NumberFormatException nfexc) {}
		
		Debug.setDebugLevel(CollectionConfiguration.DEBUG_TEXT_OUTPUT);
		
		CollectionConfiguration.DEFAULT_COLLECTION_TO_OPEN = properties.getProperty("DefaultCollectionToOpen");
		CollectionConfiguration.DEFAULT_USER_NAME = properties.getProperty("DefaultUserName");
		// The stored password is decrypted with the core crypto helper before it is kept as the
		// default login password.
		CollectionConfiguration.DEFAULT_USER_PASSWORD = CryptoHelper.CORE_CRYPTO_HELPER.decrypt(properties.getProperty("DefaultUserPassword"));
		
		InsightUserClient.IS_3_1_USER_SERVER = properties.getBooleanProperty("IsUserServer_v3_1", false);
		
		// Only values longer than one character after trimming are used, so a single-character
		// setting is ignored like an empty one; the same rule applies to HomeDir, TmpDir and the
		// proxy values below.
		if (properties.getProperty("CollectionDataDirectory", "").trim().length() > 1)
			InsightConstants.COLLECTION_DATA_PATH = properties.getProperty("CollectionDataDirectory", "").trim();
			
		InsightConstants.USE_EXTERNAL_MULTIMEDIA_VIEWER = properties.getBooleanProperty("UseExternalMultiMediaViewer", InsightConstants.USE_EXTERNAL_MULTIMEDIA_VIEWER);
		
		InsightConstants.RESAMPLE_DURING_RESIZE = properties.getBooleanProperty("ResampleDuringResizeMode", InsightConstants.RESAMPLE_DURING_RESIZE);
			
		if (properties.getProperty("HomeDir", "").trim().length() > 1)
		{
			// On success the group, image, link and theme paths and the settings file path are
			// moved under the new home, before the settings are first read a few steps below; on
			// failure they keep their defaults and the failure is logged.
			if (!InsightUtilities.setUserHomeDir(properties.getProperty("HomeDir", "").trim()))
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
		
		if (properties.getProperty("TmpDir", "").trim().length() > 1)
		{
			if (!InsightUtilities.setTmpDir(properties.getProperty("TmpDir", "").trim()))
			{
				debugOut("*** Failed to set Temp Directory to " + properties.getProperty("TmpDir", "").trim(), Debug.HIGH);
			}
		}
        
        // The SOCKS proxy is set only when both port and host pass the length test, and before any
        // network connection is opened.
        if (properties.getProperty("socksProxyPort", "").trim().length() > 1
            && properties.getProperty("socksProxyHost", "").trim().length() > 1)
        {
            System.setProperty("socksProxyPort", properties.getProperty("socksProxyPort").trim());
            System.setProperty("socksProxyHost", properties.getProperty("socksProxyHost").trim());    
            System.out.println("Setting socksProxyPort '" + 
                               properties.getProperty("socksProxyPort") + "' and socksProxyHost '" + 
                               properties.getProperty("socksProxyHost") + "'");
        }
        
        // The HTTP proxy follows the same rule and needs both host and port.
        if (properties.getProperty("http.proxyHost", "").trim().length() > 1
            && properties.getProperty("http.proxyPort", "").trim().length() > 1)
        {
            System.setProperty("http.proxyHost", properties.getProperty("http.proxyHost").trim());
            System.setProperty("http.proxyPort", properties.getProperty("http.proxyPort").trim());    
            System.out.println("Setting http.proxyPort '" + 
                               properties.getProperty("http.proxyPort") + "' and http.proxyHost '" + 
                               properties.getProperty("http.proxyHost") + "'");
        }
        
        if (properties.getProperty("http.nonProxyHosts", "").trim().length() > 1)
        {
            System.setProperty("http.nonProxyHosts", properties.getProperty("http.nonProxyHosts").trim());
            System.out.println("Setting http.nonProxyHosts '" + 
                               properties.getProperty("http.nonProxyHosts") + "'");
        }
        
        if (properties.getProperty("MiscFileExtensionList", "").trim().length() > 1) {
            // Example: "pdf, doc ,txt" becomes {"pdf", "doc", "txt"} once each entry is trimmed.
            String[] miscFileExts = properties.getProperty("MiscFileExtensionList", "").split(",");
            
            // remove whitespace from extension list
            for (int i = 0; i < miscFileExts.length; i++)
                miscFileExts[i] = miscFileExts[i].trim();
                
            InsightConstants.MISC_FILE_EXTS = miscFileExts;
        }
        
        String invalidXMLReplacement = properties.getProperty("InvalidXMLReplacement");
        
        // An empty InvalidXMLReplacement value is still applied; only a missing key leaves the
        // utility's default.
        if (invalidXMLReplacement != null)
            InsightUtilities.setInvalidXMLReplacement(invalidXMLReplacement);
        
				// retrieve Mac OS X memory notice setting
				retrieveMacMemoryNoticeSetting();
            
		try {
			// A missing or non-numeric UserServerPort keeps 2840 or an earlier value; command-line
			// -p still overrides it afterwards.
			USER_SERVER_PORT_NUMBER = Integer.parseInt(properties.getProperty("UserServerPort"));
		}
		catch (NumberFormatException nfexc) {}

		// WirelessCompatibilityMode=true turns the package-remover output stream off for both
		// client types; the default false keeps it on.
		InsightSmartClient.setUsingPackageRemoverOutputStream(!properties.getBooleanProperty("WirelessCompatibilityMode", false));
		InsightUserClient.setUsingPackageRemoverOutputStream(!properties.getBooleanProperty("WirelessCompatibilityMode", false));
		initWaitLimit();

		// Collects the enumerated UserServerAddress values; processCommandLine then puts any -u
		// address in front of this list.
		USER_SERVER_ADDRESS_LIST = InsightUtilities.getEnumeratedPropertyValues(properties, "UserServerAddress");

		processCommandLine(args);

		// Falls back to the local machine when neither the properties nor the arguments name a
		// user server.
		if (InsightUtilities.isEmpty(USER_SERVER_ADDRESS_LIST)) {
            USER_SERVER_ADDRESS_LIST.add("127.0.0.1");
        }

		if (InsightUtilities.isEmpty(USER_SERVER_ADDRESS_LIST)) {
			System.out.println("Insight: Cannot run without user server specified in Insight.dat.");
			System.exit(-1);
		}
		else {
			// The first entry becomes the active user server address.
			USER_SERVER_ADDRESS = (String)USER_SERVER_ADDRESS_LIST.get(0);
		}

		if (CollectionConfiguration.DEFAULT_COLLECTION_TO_OPEN != null && CollectionConfiguration.DEFAULT_COLLECTION_TO_OPEN.length() > 0) {
			debugOut("Starting with collection: " + CollectionConfiguration.DEFAULT_COLLECTION_TO_OPEN, Debug.HIGH);
		}
		
		debugOut("User database server: " + USER_SERVER_ADDRESS);
        debugOut("Using communication protocol: version " + InsightVersion.version() + ".");
		displayMachineInformation();
        detectJavaVersion();
			
		// Construction runs the whole startup sequence, from splash screen and login through
		// collection setup to the first workspace.
		new Insight(args);
	}
	/**
	 * WaitLimit is given in seconds and may be fractional: "2.5" becomes 2500 ms. A value that
	 * does not parse is only logged and leaves the client's existing limit.
	 */
	protected static void initWaitLimit() {
		String waitLimitStr = properties.getProperty("WaitLimit");
		if (waitLimitStr != null) {
			try {
				double waitLimit = Double.parseDouble(waitLimitStr);
				InsightSmartClient.setWaitLimit((long)(waitLimit * 1000));
				debugOut("WaitLimit is set to " + waitLimitStr + " seconds.");
			} catch (Exception e) {
				debugOut("Specified an invalid WaitLimit value (" + waitLimitStr
					+ ") in Insight.dat. Uses default 30 seconds instead.");
			}
		}
	}

	
	///////////////////////////////////////////////////////////////////////////////
	//
	// Insight Constructor
	//
	///////////////////////////////////////////////////////////////////////////////
	
	
	public Insight(String [] args)
	{
        
        // Registered as the global instance first, because later steps and static helpers such as
        // getInsightUser reach back through InsightConstants.main.
        InsightConstants.main = this;
  
 
        // The key event dispatcher is added only when detectJavaVersion produced 140 or more.
        if (InsightConstants.JVM_VERSION >= 140)
            InsightKeyEventDispatcherManager.addKeyEventDispatcher(this);
		
		// The look and feel must be set before the splash creates any Swing components; a failure
		// there exits the process.
		enableLunaLookAndFeel();

        startSplashScreen();
        
        showWaitCursor(true);

        // A temporary user-server client used only to fetch the available languages; it is closed
        // after the local setup below.
        InsightUserClient iuc = new InsightUserClient(USER_SERVER_ADDRESS);
        if (InsightConstants.USE_RESOURCE_BUNDLE) {
        	debugOut("Obtaining user server languages.");
        	splash.updateTitle("Retrieving resource bundles");

        	LocaleSetter.obtainUserServerLanguages(iuc);
        }
        // Ends splash initialisation after the optional language fetch, so resource-bundle titles
        // are available for the later steps.
        splash.completeInit();
        
		// Local links live under LINK_FILE_PATH, which main may have moved under a configured home
		// directory.
		linkFileManager = new LinkFileManager(InsightConstants.LINK_FILE_PATH);
		localLinkUploadManager = new LocalLinkUploadManager(linkFileManager);
		
		calibrateForMachineType();		

		setupGroupFileDirectory();
        setupImageCache();
        
        iuc.close();
        showWaitCursor(false);
        // QuickTime detection runs before login, so the QuickTime flags are set before any
        // workspace needs them.
        checkQuickTime();
        configureSPSOverride(InsightUtilities.getUserDirFilepath("Insight.dat"), true);
		// Blocks until a login yields at least one collection and the user server answers.
		authenticateUser();
	
		// Launch parameters come from the same arguments; their collection key, if any, is tried
		// only on the first selection pass.
		InsightLaunchParams launchParams = InsightLaunchParams.getLaunchParams(args);
		CollectionKey launchCollection = (launchParams != null) ? launchParams.getCollectionKey() : null;
		boolean launchMediaAttempted = false;
		
        long timeTaken = 0;
		boolean serverValid = false;
		// Each pass asks for a selection, then runs the version check, session start, wizard
		// resource setup and configuration download in that order. Each caught exception shows a
		// message and loops again, so serverValid becomes true only when every step passes or the
		// new-personal-collection wizard has been opened.
		while (!serverValid) 
		{
			showWaitCursor(false);
			InsightSmartClient isc = queryCollectionChoiceFromSplash( (launchMediaAttempted) ? null : launchCollection );
			// Set right after the first query, so a launch collection that fails is not forced
			// again on the next pass.
			launchMediaAttempted = true;

			showWaitCursor(true);
			try 
			{			
				if (InsightConstants.USE_RESOURCE_BUNDLE) {
					splash.updateTitle(new KeyString("T_SAVING_COLLECTION_INDICES"));
				} else {
					splash.updateTitle("Saving collection indices");				
				}
				if (InsightConstants.USE_RESOURCE_BUNDLE) {
					splash.updateTitle( new KeyString("T_VERIFYING_CLIENT_VERSION"));
				} else {
					splash.updateTitle("Verifying client version");
				}
                timeTaken = System.currentTimeMillis();
				// Throws VersionIncompatibleException for incompatible servers or failed
				// connections; that catch shows the message and asks again.
				verifyVersion(isc);
                debugOut("Time spent in verifyVersion(): " + (System.currentTimeMillis()-timeTaken), Debug.HIGH);
				
				if (InsightConstants.USE_RESOURCE_BUNDLE) {
					splash.updateTitle( new KeyString("T_STARTING_USER_GROUP_SESSIONS") );
				} else {
					splash.updateTitle("Starting user group sessions.");
				}
                timeTaken = System.currentTimeMillis();
				// Sessions must start before the download below, because downloadCollectionInfo
				// keeps each entry's session results and user group shells when it replaces it.
				startUserGroupSessions();
                debugOut("Time spent in startUserGroupSessions(): " + (System.currentTimeMillis()-timeTaken), Debug.HIGH);
				
				// at this point we have a valid server selection
				try {
					// The wizard tree is parsed and its dependencies resolved once a server is
					// chosen; a wizard error is only logged and startup continues.
					InsightWizardResourceManager rm = UIManager.getResourceManager();
					ParserTreeElement tree =
						rm.getParserTree("com/talrabex/insight/client/pcm/panels/pcmwizard").getRootNode();

					rm.addDictionary(tree);
					tree.resolveDependencies(rm);
														
					// supplies the loaders of the Insight Wizard resource bundles,
					// each talking to the current user server
					ResourceBundleManager.setResourceLoaderFactory(
						new ResourceLoaderFactory(){
							// A new user-server client is made per request, always for the address
							// current at that moment, so a later change of user server is picked
							// up.
							public ResourceLoader getResourceLoader(){
								return new InsightUserClient(InsightConstants.main.getUserServerAddress());
							}
						}
					);
				}
				catch(InsightWizardException e) {
					CoreUtilities.logException("Insight main", e);
				}				
				
				// A collection management command replaces the normal download. Only the
				// new-personal-collection command can end the loop; any other command, or a wizard
				// failure, continues to another selection pass with launchCommand still set.
				if (launchCommand != null) 
				{
					if (launchCommand.getCommand() == CollectionManagementCommandNode.COMMAND_NEW_PERSONAL_COLLECTION)
					{
						try {
							TrinityCollectionInfo personalCollectionServer = launchCommand.getTrinityCollectionInfo();
														
							if (InsightConstants.USE_RESOURCE_BUNDLE) {
								splash.updateTitle(new KeyString("T_LAUNCH_PERSONAL_INSIGHT"));
							} else {
								splash.updateTitle("Launching personal insight.");
							}
							
							// initialize the wizard dialog				
							PersonalCollectionsWizard.getPersonalCollectionsWizard(personalCollectionServer, false);
									
							// Connections close here because the wizard works with the server on
							// its own and no configuration is downloaded.
							isc.closeConnections();
						
							serverValid = true;
						}
						catch(InsightWizardException e) {
							debugOut("Exception launching personal collection wizard:\n" +
									 InsightUtilities.getStackTrace(e));
						}					
					}
					continue;
				}				
				
				if (InsightConstants.USE_RESOURCE_BUNDLE) {
					splash.updateTitle(new KeyString("T_DOWNLOADING_DATA_FIELDS"));
				} else {
					splash.updateTitle("Downloading data field list");
				}
                timeTaken = System.currentTimeMillis();
                debugOut("Now beginning to downloadCollectionInfo");
				// downloadCollectionInfo opens its own connection per collection and updates
				// SELECTED_COLLECTIONS; a fresh client over the updated list then fetches the
				// server properties and field lists.
				String commonStandard = downloadCollectionInfo(isc);
                debugOut("Time spent in downloadCollectionInfo(): " + (System.currentTimeMillis()-timeTaken), Debug.HIGH);
                timeTaken = System.currentTimeMillis();
			    isc.closeConnections();
				isc = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS);
                downloadServerInformation(isc, commonStandard);
                debugOut("Time spent in downloadServerInformation(): " + (System.currentTimeMillis()-timeTaken), Debug.HIGH);
                
				if (InsightConstants.USE_RESOURCE_BUNDLE) {
					splash.updateTitle(new KeyString("T_DOWNLOADING_COLLECTION_INFO"));
				} else {
					splash.updateTitle("Downloading collection information");
				}
				
				debugOut("Setting collection configuration.", Debug.HIGH);
				
				if (InsightConstants.USE_RESOURCE_BUNDLE) {	
					splash.updateTitle(new KeyString("T_SETTING_COLLECTION_CONFIGURATION"));
				} else {
					splash.updateTitle("Setting collection configuration");
				}
                timeTaken = System.currentTimeMillis();
				// Applies the downloaded configuration of every selected collection to the shared
				// CollectionConfiguration state.
				setCollectionConfiguration(CollectionConfiguration.SELECTED_COLLECTIONS);
                debugOut("Time spent in setCollectionConfiguration(): " + (System.currentTimeMillis()-timeTaken), Debug.HIGH);
				isc.closeConnections();
				serverValid = true;
			}		
			catch (GroupSessionUnavailableException gsuexc)
			{
		        // Sessions that could not start are listed in the message; the loop then asks for
		        // another selection.
		        isc.closeConnections();

		        if (InsightConstants.USE_RESOURCE_BUNDLE) {
			        ResourceBundleString[] rbsMessage = createGroupSessionUnavailableRbsMessage(gsuexc.getFailedSessions());
				
					splash.updateTitle(new KeyString("T_USER_GROUP_SESSIONS_UNAVAILABLE"));
					showNoSessionsAvailableRbsMessage(splash.splashWindow, rbsMessage);		        	
		        } else {
		        	String message = createGroupSessionUnavailableMessage(gsuexc.getFailedSessions());
		        	splash.updateTitle("User group sessions unavailable.");
		        	showNoSessionsAvailableMessage(splash.splashWindow, message);        	
		        }
			}
			catch (VersionIncompatibleException exc)
			{
				// The exception message already lists the incompatible servers; an empty message
				// comes from a selection whose connections failed.
				isc.closeConnections();

				if (InsightConstants.USE_RESOURCE_BUNDLE) {				
					ResourceBundleString[] theMessage = {
						new ValueString( exc.getMessage() )
					};
					ResourceBundleString[] title = {
						new ValueString( InsightResourceBundleManager.getInstance().getResourceString("T_COLLECTION_SERVER_INCOMPATIBLE_TITLE_BAR", null, null, "Collection Server Incompatible") )
					};			
					LocaleAwareJDialog.showConfirmDialog(
						splash.splashWindow,  theMessage, title, LocaleAwareJDialog.OK_OPTION, JOptionPane.WARNING_MESSAGE);	
				} else {
					JOptionPane.showMessageDialog(splash.splashWindow,
						exc.getMessage(),
						InsightResourceBundleManager.getInstance().getResourceString("T_COLLECTION_SERVER_INCOMPATIBLE_TITLE_BAR", null, null, "Collection Server Incompatible"),
						JOptionPane.WARNING_MESSAGE);			
				}
			}
			catch (InvalidTransmissionException ite) //handles unavailable common standard
			{
				if (InsightConstants.USE_RESOURCE_BUNDLE) {
					splash.updateTitle( new KeyString("T_ENDING_USER_GROUP_SESSIONS"));
				} else {
					splash.updateTitle("Ending user group sessions.");
				}
                
                // Ends every started group session before retrying, since the next selection
                // starts its own sessions again.
                endAllUserGroupSessions();
				isc.closeConnections();

                // A pending language test retries the selection without showing the invalid-server
                // warning.
                if (languageTest == 1) {
                    languageTest = 0;
                    continue;
                }
				if (InsightConstants.USE_RESOURCE_BUNDLE) {
					ResourceBundleString[] theMessage; 
					// A message from downloadServerInformation, such as the missing common
					// standard, is shown as is; otherwise a generic invalid-selection text is
					// used.
					if (InsightUtilities.isNonEmpty(ite.getMessage())) {
						theMessage = new ResourceBundleString[] {
							new ValueString( ite.getMessage() )
						};
					} else {
						theMessage = new ResourceBundleString[] {
							new KeyString( "T_COLLECTION_SERVER_SELECTION_INVALID"), new ValueString("\n"),
							new KeyString("T_PLEASE_SELECT_ANOTHER")
						};
					}
					ResourceBundleString[] title = {
						new KeyString( "T_COLLECTION_SERVER_INVALID_TITLE_BAR" )
					};
					LocaleAwareJDialog.showConfirmDialog(
						splash.splashWindow, theMessage, title, LocaleAwareJDialog.OK_OPTION, JOptionPane.WARNING_MESSAGE);					
				} else {
					JOptionPane.showMessageDialog(splash.splashWindow,
						(InsightUtilities.isNonEmpty(ite.getMessage())) ? ite.getMessage() : "Collection server selection is invalid.  Please select another.",
						"Collection Server Invalid",
						JOptionPane.WARNING_MESSAGE
					);
				}
			}
		}

        // Ends sessions left over from failed passes while keeping every session the final
        // selection still needs.
        endUserGroupSessionsExclude(CollectionConfiguration.SELECTED_COLLECTIONS);

		// Media is launched only when the launch collection is among the selected ones; otherwise
		// the group workspace opens. After a personal collection command only the command is
		// cleared and no workspace opens here.
		if (launchCommand == null) {
			if (launchParams != null && launchParams.getCollectionKey() != null  &&
				TrinityCollectionInfo.getTci(CollectionConfiguration.SELECTED_COLLECTIONS, launchParams.getCollectionKey()) != null) {
                launchMedia(launchParams);
            } else {
                goToGroupWorkspace();
            }
		} else {
			launchCommand = null;
        }
        // Closes the splash last, after the workspace is shown.
        endSplashScreen();
	}
	
/**
 * Detects QuickTime and QuickTime for Java. On Windows a registry checker supplies the archive
 * path and install data; on Mac a fixed system path is used and an external install is assumed; on
 * other platforms nothing is detected. If the archive exists, it is added to the system class
 * loader when that loader is a URLClassLoader, and a session is opened to read the version.
 */
public void checkQuickTime() {
	String qtpath = null ;
	if (InsightConstants.EXECUTING_ON_WINDOWS) {
	    try {
	        WinQTRegistryChecker qtinfo = new WinQTRegistryChecker();
	        qtpath = qtinfo.getPath();
	        InsightConstants.QUICKTIME_EXTERNAL_INSTALLED = qtinfo.isQTInstalled(); 
	        debugOut("QuickTime Installed? " + InsightConstants.QUICKTIME_EXTERNAL_INSTALLED,Debug.HIGH);
	        InsightConstants.QUICKTIME_INSTALLDIR = qtinfo.getQTInstallDir(); 
	        debugOut("QuickTime InstallDir: " + InsightConstants.QUICKTIME_INSTALLDIR,Debug.HIGH);
	     } catch (Throwable e) {debugOut("error executing windows registry check: [" + e.toString() + "]");}
	} else if (InsightConstants.EXECUTING_ON_MACINTOSH) {
		debugOut("Looking For Quicktime for Java on OS X Machine",Debug.HIGH);
		qtpath = "/System/Library/Java/Extensions/QTJava.zip";
		InsightConstants.QUICKTIME_EXTERNAL_INSTALLED = true;
	}
	
	if (qtpath != null) {
	  // The current security manager is saved so the finally block can restore it if it is removed
	  // below.
	  SecurityManager savedSecurityManager = System.getSecurityManager();
	  try  {  
				File file = new File(qtpath);
				if(!file.exists()) {		  
					debugOut("QuickTime for Java is Not Installed",Debug.HIGH);
				} else {
					debugOut("Quicktime For Java is installed",Debug.HIGH);
					// The file is turned into a URL so it can be added to the class loader's
					// search path.
					URL url = file.toURL();
					// add the QuickTime for Java archive to the system class path (since Java 9 the
					// system class loader is no URLClassLoader: the archive must be on the class path)
					ClassLoader sysloader = ClassLoader.getSystemClassLoader();
					if (sysloader instanceof URLClassLoader) {
						Class sysclass = URLClassLoader.class;
						// Reflection reaches the protected addURL method; setAccessible is needed
						// to call it from here.
						Method method = sysclass.getDeclaredMethod("addURL", new Class[] { URL.class });
						method.setAccessible(true);
						method.invoke(sysloader, new Object[]{url});
					}
					// Marked installed as soon as the archive exists, before the session below
					// proves the library works.
					InsightConstants.QUICKTIME_FORJAVA_INSTALLED = true; 
					// Any security manager is removed so the QuickTime session can open; the
					// finally block puts the saved one back.
					if(System.getSecurityManager() != null) System.setSecurityManager(null);
					// Open a quicktime session to interrogate version info
					QTSession.open();
					// Builds "major.minor" text and parses it as a double: major 7 and minor 1
					// give 7.1.
					String qtVersion = "" + QTSession.getQTMajorVersion() + "." +
					QTSession.getQTMinorVersion();
					QTSession.close();
					InsightConstants.QUICKTIME_VERSION = Double.valueOf(qtVersion);
					debugOut("QuickTime Version: " + InsightConstants.QUICKTIME_VERSION,Debug.HIGH);
					debugOut("Quicktime For Java libraries have been loaded",Debug.HIGH);
					} 
				}
         catch (Throwable t)  
         {t.printStackTrace();  } 
         finally {
             // Restores the saved security manager only if one existed and the code above removed
             // it.
             if ((savedSecurityManager != null) && (System.getSecurityManager() == null))
                 System.setSecurityManager(savedSecurityManager);
         }
		} 
	else{debugOut("QuickTime For Java is not installed or cannot be located",Debug.HIGH);}
}
	
	/**
	 * The address can change after startup, because showLogin takes whatever the login dialog
	 * returned.
	 */
	public String getUserServerAddress() { return USER_SERVER_ADDRESS; }	
	public String getInsightUsername() { return insightUsername; }
	public String getInsightPassword() { return getInsightUsername(); }
    
	public FieldCriterion getFieldCriterion(FieldMapping fm)
	{
		return getFieldCriterion(null, fm);
	}
	
	public FieldCriterion getFieldCriterion(FieldCriterion currentFC, FieldMapping fm) {
		return getFieldCriterion(currentFC, fm, false);
	}

	/**
	 * Keyword searching wins over a link mapping, and link criteria receive the current merged
	 * user group shells. The attributes of currentFC are copied first and the mapping is set
	 * afterwards, so the result always uses fm even when currentFC had another mapping.
	 */
	public FieldCriterion getFieldCriterion(FieldCriterion currentFC, FieldMapping fm, boolean keywordsFieldSearching) {
		FieldCriterion fc = null;
		
		if (keywordsFieldSearching) { // builds keywords from underlying fields during search
			fc = new KeywordsFieldCriterion();
		} else if (fm instanceof LinkFieldMapping) {
			fc = new LinkFieldCriterion(userGroupShellsVector);
		} else {
			fc = new FieldCriterion();
		}
		
		// new object carrying over the attributes of the current criterion
		if (currentFC != null)
			fc.copyAttributes(currentFC);
		// Set after copyAttributes so a mapping carried in currentFC cannot override fm.
		fc.fieldMapping = fm;
		
		return fc;
	}
	
	public LinkFileManager getLinkFileManager()
	{
		return linkFileManager;
	}

	public LinkUploadManager getLocalLinkUploadManager() {
		return localLinkUploadManager;
	}
	
	/**
	 * Sends queued local links to the currently selected collections.
	 */
	public void uploadLocalLinks() {
		getLocalLinkUploadManager().uploadLinks(CollectionConfiguration.SELECTED_COLLECTIONS);
	}

	/**
	 * Merges the server's links for the image with links stored on local disk, server links first.
	 */
	public Vector getLinks(CollectionKey key, long imageID) {
	
		Vector toReturn = new Vector(0);
		InsightSmartClient isc = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS);
		toReturn = isc.getLinks(key, imageID, userGroupShellsVector);
		isc.closeConnections();
		
		// A null server result becomes an empty vector so local links can still be added.
		if (toReturn == null)
			toReturn = new Vector(0);
		
		List localLinks = getLocalLinks(key, imageID);
		
		if (InsightUtilities.isNonEmpty(localLinks)) {
			toReturn.addAll(localLinks);
		}
		
		return toReturn;
	}
	
	/**
	 * Marks each local link as stored on local disk, so a later save or delete is routed back to
	 * the file manager; a null list is returned as is.
	 */
	public List getLocalLinks(CollectionKey key, long imageID) {
		List localLinks = linkFileManager.getLinks(key, imageID);
		
		for (int i=0; localLinks!=null && i<localLinks.size(); i++)
			((LinkData)localLinks.get(i)).setSaveLocation(LinkData.LOCAL_DISK);
			
		return localLinks;
	}
	
	/**
	 * Routes by save location: local links go to the file manager and, once saved, are queued for
	 * upload; all others are saved on the server through a client aimed at the link's collection.
	 */
	public boolean saveLink(LinkData link)
	{
		boolean saved = false;
	
		// Local saves never contact a server; they reach one only through the upload manager.
		if (link.getSaveLocation() == LinkData.LOCAL_DISK) {
			saved = linkFileManager.saveLink(link);
			if (saved)
				getLocalLinkUploadManager().addLink(link);
		} else {
			link.setGroupSignature(null);
			InsightSmartClient isc = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS, link);
			saved = isc.saveLink(link);
	
			isc.closeConnections();
		}
		
		return saved;
	}	

	/**
	 * Mirrors saveLink: a local deletion also removes the link from the upload queue so it is not
	 * sent later.
	 */
	public boolean deleteLink(LinkData link)
	{
		debugOut("in deleteLink().");
		boolean deleted = false;
		
		debugOut("link.getSaveLocation(): " + link.getSaveLocation());
		
		if (link.getSaveLocation() == LinkData.LOCAL_DISK) {
			deleted = linkFileManager.deleteLink(link, link.getImageID(), link.getRegion());
			if (deleted)
				getLocalLinkUploadManager().removeLink(link);
		} else {
			InsightSmartClient isc = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS, link);
			deleted = isc.removeLink(link);
			isc.closeConnections();
		}
		
		return deleted;
	}
	
	/**
	 * Sets or clears the wait cursor on each window that exists at the moment; windows not yet
	 * created are skipped.
	 */
	public void showWaitCursor(boolean show)
	{
		if (show) {
			if (splash != null) splash.getFrame().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			if (theGroupWorkspace != null) theGroupWorkspace.getFrame().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			if (theMediaWorkspace != null) theMediaWorkspace.getFrame().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		} else {
			if (splash != null) splash.getFrame().setCursor(Cursor.getDefaultCursor());
			if (theGroupWorkspace != null) theGroupWorkspace.getFrame().setCursor(Cursor.getDefaultCursor());
			if (theMediaWorkspace != null) theMediaWorkspace.getFrame().setCursor(Cursor.getDefaultCursor());
		}
	}

	/**
	 * On Mac each shared font is replaced by a plain-style copy with the same name and size,
	 * dropping any bold or italic style; other platforms keep the fonts unchanged.
	 */
	public void calibrateForMachineType()
	{
		if (InsightConstants.EXECUTING_ON_MACINTOSH)
		{
			CollectionConfiguration.BUTTON_FONT =
				new Font(CollectionConfiguration.BUTTON_FONT.getName(), Font.PLAIN, CollectionConfiguration.BUTTON_FONT.getSize());
            
			CollectionConfiguration.TEXT_FONT =
				new Font(CollectionConfiguration.TEXT_FONT.getName(), Font.PLAIN, CollectionConfiguration.TEXT_FONT.getSize());
			
			CollectionConfiguration.ALT_TEXT_FONT =
				new Font(CollectionConfiguration.ALT_TEXT_FONT.getName(), Font.PLAIN, CollectionConfiguration.ALT_TEXT_FONT.getSize());
	        
			CollectionConfiguration.SMALL_FONT =
				new Font(CollectionConfiguration.SMALL_FONT.getName(), Font.PLAIN, CollectionConfiguration.SMALL_FONT.getSize());
	        
			CollectionConfiguration.STORY_FONT =
				new Font(CollectionConfiguration.STORY_FONT.getName(), Font.PLAIN, CollectionConfiguration.STORY_FONT.getSize());		
		}
	}
	

	/**
	 * The login image and the collection-selection image are both passed in, so the splash can
	 * switch between its two phases.
	 */
	public void startSplashScreen()
	{
		ImageIcon splashIcon = CoreUtilities.getIcon("images/insight-splash-blank-login.jpg");
		ImageIcon collectionSelectionIcon = CoreUtilities.getIcon("images/insight-splash-blank-col-select.jpg");
		
		splash = new Splash(splashIcon, collectionSelectionIcon, InsightConstants.INSIGHT_ICON, " Luna Insight", InsightConstants.RELEASE_NAME, 0);
	}
	
	
	/**
	 * Must follow startSplashScreen; afterwards splash is null, and methods that can run later
	 * check it for null.
	 */
	public void endSplashScreen()
	{
		splash.close();
		splash = null;
	}
	
    
	public void setupGroupFileDirectory()
	{
		// This directory is used specifically to hold saved client-side group files.

		File groupFilePath = new File(InsightConstants.GROUP_FILE_PATH);
		// mkdirs also creates missing parent folders and is harmless when the folder already
		// exists.
		groupFilePath.mkdirs();
	}
    
	public void setupImageCache()
	{
		// Sets the cache directory for Insight.

		MediaLoadManager.setCacheDirectory(InsightUtilities.getTempDirFilepath("Insight-Cache", "SelmeVia"));

		MediaLoadManager.setCacheDirectory(InsightUtilities.getTempDirFilepath("Insight-Cache", "SelmeVia"));
	}

	/**
	 * A failure to install the look and feel or the Mac key bindings' setup exception is logged; a
	 * look-and-feel failure exits with status -1.
	 */
	public void enableLunaLookAndFeel() {
		try {
			LunaMetalLookAndFeel.setLookAndFeel();
            enableMacKeymaps();
		}
		catch(Exception exc) {
			debugOut("Exception loading Luna look and feel:\n" + InsightUtilities.getStackTrace(exc));
			System.exit(-1);
		}
	}
    
    /**
    * This method is used to re-map COMMAND (apple) keys to SELECT ALL (COMMAND-A), CUT (COMMAND-X), 
    * PASTE (COMMAND-V) and COPY (COMMAND-C) functionality within any text components 
    * that may be accessed by OS X clients.  It only takes effect when executing on a Macintosh.
    *
    */
    public void enableMacKeymaps(){         
        
        try{
            // Only Mac clients get these bindings; other platforms keep the standard keymaps.
            if(InsightConstants.EXECUTING_ON_MACINTOSH){  
                debugOut("handling COMMAND (apple) key on OS X", Debug.HIGH);
                /*****************************************************************************
                *   treat text areas
                ******************************************************************************/
                JTextArea dTextArea = new JTextArea();
                // Swing text components of one kind share a named keymap, so adding bindings to
                // this throwaway instance's keymap reaches the text areas created afterwards.
                Keymap dTextAreaMap = dTextArea.getKeymap();
                // The menu shortcut mask is the Command key on Mac; false means each binding fires
                // on key press rather than release.
                KeyStroke cutStrokeA = KeyStroke.getKeyStroke(KeyEvent.VK_X,Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(),false);  
                KeyStroke allStrokeA = KeyStroke.getKeyStroke(KeyEvent.VK_A,Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(),false); 
                KeyStroke copyStrokeA = KeyStroke.getKeyStroke(KeyEvent.VK_C,Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(),false);
                KeyStroke pasteStrokeA = KeyStroke.getKeyStroke(KeyEvent.VK_V,Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(),false);
            
                //Action for select all text	
                dTextAreaMap.addActionForKeyStroke(allStrokeA, new TextAction("SelectAll"){
                        public void actionPerformed( ActionEvent evt){
                             // TextAction finds the text component the event came from or the one
                             // that has focus, so one action object serves every text area.
                             JTextComponent c = getTextComponent(evt);
                                 c.selectAll();
                        }
                    }
                );               

                //Action for Cut Text
                dTextAreaMap.addActionForKeyStroke(cutStrokeA, new DefaultEditorKit.CutAction());
                //Action for copy Text
                dTextAreaMap.addActionForKeyStroke(copyStrokeA, new DefaultEditorKit.CopyAction());
                //Action for paste Text
                dTextAreaMap.addActionForKeyStroke(pasteStrokeA, new DefaultEditorKit.PasteAction());   

                /*****************************************************************************
                *   treat text fields
                ******************************************************************************/
                JTextField dTextField = new JTextField();
                // Same bindings for text fields, which use their own shared keymap.
                Keymap dTextFieldMap = dTextField.getKeymap();
                KeyStroke cutStrokeF = KeyStroke.getKeyStroke(KeyEvent.VK_X,Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(),false);  
                KeyStroke allStrokeF = KeyStroke.getKeyStroke(KeyEvent.VK_A,Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(),false); 
                KeyStroke copyStrokeF = KeyStroke.getKeyStroke(KeyEvent.VK_C,Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(),false);
                KeyStroke pasteStrokeF = KeyStroke.getKeyStroke(KeyEvent.VK_V,Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(),false);

                //Action for select all text   
               dTextFieldMap.addActionForKeyStroke(allStrokeF, new TextAction("SelectAll"){
                       public void actionPerformed( ActionEvent evt){
                             JTextComponent c = getTextComponent(evt);
                                 c.selectAll();
                        }
                    }
                );               

                //Action for Cut Text
                dTextFieldMap.addActionForKeyStroke(cutStrokeF, new DefaultEditorKit.CutAction());
                //Action for copy Text
                dTextFieldMap.addActionForKeyStroke(copyStrokeF, new DefaultEditorKit.CopyAction());
                //Action for paste Text
                dTextFieldMap.addActionForKeyStroke(pasteStrokeF, new DefaultEditorKit.PasteAction());  
                    
                /*****************************************************************************
                *   treat editor panes
                ******************************************************************************/
                JEditorPane dEditorPane = new JEditorPane();
                // Same bindings for editor panes.
                Keymap dEditorPaneMap = dEditorPane.getKeymap();
                KeyStroke cutStrokeEP = KeyStroke.getKeyStroke(KeyEvent.VK_X,Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(),false);  
                KeyStroke allStrokeEP = KeyStroke.getKeyStroke(KeyEvent.VK_A,Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(),false); 
                KeyStroke copyStrokeEP = KeyStroke.getKeyStroke(KeyEvent.VK_C,Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(),false);
                KeyStroke pasteStrokeEP = KeyStroke.getKeyStroke(KeyEvent.VK_V,Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(),false);

                dEditorPaneMap.addActionForKeyStroke(allStrokeEP, new TextAction("SelectAll"){
                                    public void actionPerformed( ActionEvent evt){
                                        JTextComponent c = getTextComponent(evt);
                                            c.selectAll();
                           }
                    }
                );               

                //Action for Cut Text
                dEditorPaneMap.addActionForKeyStroke(cutStrokeEP, new DefaultEditorKit.CutAction());
                //Action for copy Text
                dEditorPaneMap.addActionForKeyStroke(copyStrokeEP, new DefaultEditorKit.CopyAction());
                //Action for paste Text
                dEditorPaneMap.addActionForKeyStroke(pasteStrokeEP, new DefaultEditorKit.PasteAction());      
        
                /*****************************************************************************
                *   treat text panes
                ******************************************************************************/
                JTextPane dTextPane = new JTextPane();
                // Same bindings for text panes.
                Keymap dTextPaneMap = dTextPane.getKeymap();   
                KeyStroke cutStrokeL = KeyStroke.getKeyStroke(KeyEvent.VK_X,Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(),false);  
                KeyStroke allStrokeL = KeyStroke.getKeyStroke(KeyEvent.VK_A,Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(),false); 
                KeyStroke copyStrokeL = KeyStroke.getKeyStroke(KeyEvent.VK_C,Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(),false);
                KeyStroke pasteStrokeL = KeyStroke.getKeyStroke(KeyEvent.VK_V,Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(),false);

                //Action for select all text
                dTextPaneMap.addActionForKeyStroke(allStrokeL, new TextAction("SelectAll"){
                       public void actionPerformed( ActionEvent evt){
                             JTextComponent c = getTextComponent(evt);
                            c.selectAll();
                            }
                       }
               );     

                //Action for Cut Text
                dTextPaneMap.addActionForKeyStroke(cutStrokeL, new DefaultEditorKit.CutAction());
                //Action for copy Text
                dTextPaneMap.addActionForKeyStroke(copyStrokeL, new DefaultEditorKit.CopyAction());
                //Action for paste Text
                dTextPaneMap.addActionForKeyStroke(pasteStrokeL, new DefaultEditorKit.PasteAction());                           
            }
        }catch(Exception exc) {
			debugOut("Exception mapping MAC keys:\n" + InsightUtilities.getStackTrace(exc));
		}
    }

		
	
	/**
	 * Builds only the workspace object; goToGroupWorkspace then loads images, creates components
	 * and lays them out.
	 */
	protected void createGroupWorkspace()
	{
		theGroupWorkspace = new GroupWorkspace(this);
	}
    
    
	/**
	 * Blocks in waitForName until the splash login dialog is submitted; the user server address
	 * from that dialog replaces the current one.
	 */
	public void showLogin()
	{
		splash.showLogonDialog();
    	
		splash.waitForName();
    
		debugOut("User database server: " + USER_SERVER_ADDRESS);

		USER_SERVER_ADDRESS = splash.getUserServerAddress();
        insightUsername = splash.getName();
		insightPassword = splash.getPassword();  
	}
    
    
	/**
	 * Security settings are fetched only when the user server answers; otherwise null is passed to
	 * configure. The login manager is then read back as the shared instance.
	 */
	public void configureLoginManager() {
        InsightSecuritySettings securtyProps = null;
        InsightUserClient iuc = new InsightUserClient(USER_SERVER_ADDRESS);
        if( iuc.isConnectionGood() ) {
            securtyProps = iuc.getInsightSecuritySettings();
        }
        iuc.close();

        if (InsightConstants.USE_RESOURCE_BUNDLE) {
            splash.updateTitle( new KeyString("T_CONFIGURING_LOGIN_MANAGER") );
        } else {
            splash.updateTitle("Configuring login manager.");
        }
		// Must run before any login manager call, because it sets the address and settings the
		// shared InsightUserManager uses.
		InsightUserManager.configure(USER_SERVER_ADDRESS, securtyProps);
		insightLoginManager = InsightUserManager.getInstance();
	}
    
    
	/**
	 * Loops until a login yields at least one collection and the user server answers. The default
	 * name and password from properties or arguments are tried once, without a dialog; later
	 * passes show the login dialog and use this object as callback handler. Each security
	 * exception only updates the splash or shows a warning and repeats.
	 */
	protected void authenticateUser()
	{
		boolean defaultLoginTried = false;
		boolean goodLogin = false;

		if (InsightConstants.USE_RESOURCE_BUNDLE) {
			splash.updateTitle( new KeyString("T_AUTHENTICATING_USER"));
		} else {
			splash.updateTitle("Authenticating user");
		}
		
		while (! goodLogin)	{
			try {
				debugOut("Calling LoginManager");
			
				// Both the default name and the default password must be set; otherwise the first
				// pass already shows the dialog.
				if (! defaultLoginTried && CollectionConfiguration.DEFAULT_USER_NAME != null &&
					CollectionConfiguration.DEFAULT_USER_PASSWORD != null) {
					debugOut("Setting default login.");
	
					configureLoginManager();				
					defaultLoginTried = true;
					insightUsername = CollectionConfiguration.DEFAULT_USER_NAME;
					insightPassword = CollectionConfiguration.DEFAULT_USER_PASSWORD;

					// The default login uses its own handler built from the defaults instead of
					// this object.
					CollectionConfiguration.USER_COLLECTIONS =
						(Vector) insightLoginManager.getCollections(new 
							DefaultCallbackHandler(CollectionConfiguration.DEFAULT_USER_NAME, CollectionConfiguration.DEFAULT_USER_PASSWORD ));
				} else {
					showLogin();
					configureLoginManager();
					// Passing this object lets the login manager read the name and password typed
					// into the dialog through getUsername and getPassword.
					CollectionConfiguration.USER_COLLECTIONS = (Vector) insightLoginManager.getCollections(this);
				}

				debugOut("Received " + CollectionConfiguration.USER_COLLECTIONS.size() + " available collections.", Debug.HIGH);
				// A login that returns zero collections counts as a failure and repeats the loop.
				goodLogin = CollectionConfiguration.USER_COLLECTIONS.size() > 0;
				debugOut("goodLogin set to " + goodLogin, Debug.HIGH);
                
				if (goodLogin) {
					// The user record is cached in the settings file, and the stored login name
					// becomes the one the server returned.
					INSIGHT_USER = insightLoginManager.getInsightUser(this);
					getInsightSettings().addInsightUser(INSIGHT_USER, true);
					saveInsightSettings();
			        insightUsername = INSIGHT_USER.getLoginName();

					// Get the default background url and color and set them in the DefaultCollectionConfiguration
					InsightUserClient iuc = new InsightUserClient(USER_SERVER_ADDRESS);
					// An unreachable user server cancels the login even though authentication
					// succeeded, so the loop asks again.
					if (!iuc.isConnectionGood()) {
						goodLogin = false;				
						if (InsightConstants.USE_RESOURCE_BUNDLE) {
                            splash.updateTitle(new KeyString("T_USER_SERVER_OFFLINE"));
							ResourceBundleString[] userServerMessage = {
								new KeyString("T_USER_SERVER_UNAVAILABLE"),
								new ValueString( "\n" ),
								new KeyString("T_TRY_LATER")
							};
							ResourceBundleString[] titleBar = {
								new KeyString( "T_USER_SERVER_OFFLINE_TITLE_BAR" )					
							};
							LocaleAwareJDialog.showConfirmDialog(splash.splashWindow, userServerMessage, titleBar, LocaleAwareJDialog.OK_OPTION, JOptionPane.WARNING_MESSAGE);			
                        } else {
                            splash.updateTitle("Insight user server offline");
						    JOptionPane.showMessageDialog(
							    splash.splashWindow,
							    "Sorry, The Insight user server could not be contacted.\nPlease try again later.",
							    "Insight User Server Offline",
							    JOptionPane.WARNING_MESSAGE 
						    );
                        }						
					} else {	
						// set the bug tool user name
						BugTool.setUsername( "IJVA-" + insightUsername + "-" + InsightVersion.version() + "-" + iuc.getLocalAddress() );

						// The multi-collection background is changed only when both the URL and
						// the colour are present; a malformed table is logged and leaves the
						// defaults.
						Hashtable hash = new Hashtable();
						hash = iuc.getDefaultBGURL();
						try {
							String s = (String)hash.get("DefaultBGURL");
							Color c = (Color)hash.get("DefaultColor");
							if( s != null && c != null ) {
								DefaultCollectionConfiguration.MULTIPLE_COLLECTION_URL = s;
								DefaultCollectionConfiguration.MULTIPLE_COLLECTION_COLOR = c;
							} 
						} catch( Exception exc ) {
							debugOut("Exception while getting multi-collection background URL and color, exc: " + exc);
						}
						debugOut("DefaultCollectionConfiguration.MULTIPLE_COLLECTION_URL is: " + DefaultCollectionConfiguration.MULTIPLE_COLLECTION_URL, Debug.HIGH);
						debugOut("DefaultCollectionConfiguration.MULTIPLE_COLLECTION_COLOR is: " + DefaultCollectionConfiguration.MULTIPLE_COLLECTION_COLOR, Debug.HIGH);
					}

					iuc.closeConnection();
				}
			} catch (SecurityServerConnectionException exc) {
				// A security server failure shows a warning and loops, so the next pass shows the
				// login dialog.
				if (InsightConstants.USE_RESOURCE_BUNDLE) {
                   splash.updateTitle(new KeyString("T_SECURITY_SERVER_OFFLINE"));
					ResourceBundleString[] securityServerMessage = {
						new KeyString("T_SECURITY_SERVER_UNAVAILABLE"),
						new ValueString( "\n" ),
						new KeyString("T_TRY_LATER")
					};
					ResourceBundleString[] titleBar = {
						new KeyString( "T_SECURITY_SERVER_OFFLINE_TITLE_BAR" )					
					};
					LocaleAwareJDialog.showConfirmDialog(splash.splashWindow, securityServerMessage, titleBar, LocaleAwareJDialog.OK_OPTION, JOptionPane.WARNING_MESSAGE);			
                } else {
                    splash.updateTitle("Insight user server offline");
				    JOptionPane.showMessageDialog(splash.splashWindow,
					    "Sorry, the Insight user server could not be contacted.\nPlease try again later.",
					    "Insight User Server Offline",
					    JOptionPane.WARNING_MESSAGE);
                }					       
			} catch (AuthenticationException exc) {
				// Authentication and authorization failures only update the splash title before
				// the dialog appears again.
				if (InsightConstants.USE_RESOURCE_BUNDLE) {
					splash.updateTitle(new KeyString("T_LOGON_FAILED_TRY_AGAIN"));
				} else {									
					splash.updateTitle("Logon failed.  Please try again");				
				}
			} catch (AuthorizationException exc) {
				if (InsightConstants.USE_RESOURCE_BUNDLE) {
					splash.updateTitle(new KeyString("T_LOGON_FAILED_TRY_AGAIN"));
				} else {									
					splash.updateTitle("Logon failed.  Please try again");				
				}
			} catch( NullPointerException exc ) {
				// A null anywhere in the steps above is treated as one more failed login rather
				// than stopping startup.
				if (InsightConstants.USE_RESOURCE_BUNDLE) {
					splash.updateTitle( new KeyString("T_LOGON_FAILED_TRY_AGAIN") );
				} else {				
					splash.updateTitle("Logon failed.  Please try again");
				}
			}
		}
	}
	
	/**
	 * Returns the index of the first collection whose lower-cased name contains searchFor, so
	 * searchFor must already be lower case. 0 is also returned for a null vector or when nothing
	 * matches.
	 */
	private int getPCCollectionIndex( Vector userCollections, String searchFor )
	{
		int index = 0;
		for( int i = 0; userCollections != null && i < userCollections.size(); i++ ) { 
			TrinityCollectionInfo tci = (TrinityCollectionInfo)userCollections.elementAt( i );
			if( tci.getCollectionName().toLowerCase().indexOf( searchFor ) != -1 ) {
				index = i;
				break;
			}
		}
		return index;
	}	
        
	/**
	 * Returns a smart client connected to the chosen collections. On the first call without
	 * collectionToSelect it tries the configured default collection with no dialog; a missing or
	 * unreachable default falls back to the selection dialog. The dialog loop repeats until the
	 * chosen servers answer, and when only some answer the user may keep those and retry.
	 */
	public InsightSmartClient queryCollectionChoiceFromSplash(CollectionKey collectionToSelect)
	{
		// Go through this section if uses have no default collection to open or collection they want isn't available.
		boolean enableUserSelection = true ;
		InsightSmartClient isc = null;
		
		// An explicit collectionToSelect skips the default-collection attempt on this call.
		if ((collectionToSelect == null) && (! defaultCollectionAttempted) && (CollectionConfiguration.DEFAULT_COLLECTION_TO_OPEN != null))
		{
			if (InsightConstants.USE_RESOURCE_BUNDLE) {
				splash.updateTitle(new KeyString("T_FINDING_DEFAULT_COLLECTION"));
			} else {
				splash.updateTitle("Finding default collection");
			}

			debugOut("Finding default collection", Debug.HIGH);
			
			// Attempt to select the collection info for the default selected collection.
			TrinityCollectionInfo defaultTCI = 
			 	TrinityCollectionInfo.getTci(CollectionConfiguration.USER_COLLECTIONS,
				                             CollectionConfiguration.DEFAULT_COLLECTION_TO_OPEN);

			// The default is matched among the user's collections; a name the user cannot see
			// leaves user selection enabled.
			if (defaultTCI != null)
			{
				CollectionConfiguration.SELECTED_COLLECTIONS = new Vector();
				CollectionConfiguration.SELECTED_COLLECTIONS.addElement(defaultTCI);
				enableUserSelection = false;
			}

			if (!enableUserSelection) {
				// verify connection
				isc = new InsightSmartClient( CollectionConfiguration.SELECTED_COLLECTIONS );
				// An unreachable default closes its connections and falls back to the dialog.
				if (!isc.areConnectionsGood()) { 
					enableUserSelection = true;
					isc.closeConnections();
				}
			}
			// Set whether or not the default worked, so later calls always show the dialog.
			defaultCollectionAttempted = true;
		}

		if (enableUserSelection)
		{
			if (InsightConstants.USE_RESOURCE_BUNDLE) {
				splash.updateTitle(new KeyString("T_SELECT_COLLECTION_TO_VIEW"));
			} else {
				splash.updateTitle("Select collection");
			}
			// Loop to get user to select a collection.
			// This will only loop if a server doesn't respond or if there is a server selection problem.
			
			boolean goodCollection = false;
			
			while (! goodCollection)
			{
				// collectionToSelect, when found among the user's collections, is selected without
				// a dialog on this pass only.
				Vector selectedCollections = getDesiredCollections(collectionToSelect);
				if (launchCommand == null)
					CollectionConfiguration.SELECTED_COLLECTIONS = selectedCollections;
				// Cleared so any later pass of this loop shows the dialog.
				collectionToSelect = null;

				// With a collection management command, SELECTED_COLLECTIONS is emptied and only
				// the command's server is contacted.
				if (launchCommand != null)
				{	
					CollectionConfiguration.SELECTED_COLLECTIONS = new Vector();
					TrinityCollectionInfo launchServer = launchCommand.getTrinityCollectionInfo();
					isc = new InsightSmartClient( launchServer );
					
					if (!isc.areConnectionsGood()) {
						if (InsightConstants.USE_RESOURCE_BUNDLE) {
							splash.updateTitle(new KeyString("T_COLLECTION_SERVERS_NOT_FOUND"));
						} else {
							splash.updateTitle("Collection servers not found.");
						}
					} else {
						goodCollection = true;
					}
				} else if (CollectionConfiguration.SELECTED_COLLECTIONS != null) {			
					// Inner loop for one selection: it retries after the user drops failing
					// servers and ends when all connect, the user declines, or none answer.
					boolean keepTrying = true;
					
					while (keepTrying) {
						isc = new InsightSmartClient( CollectionConfiguration.SELECTED_COLLECTIONS );
						
						if (! isc.areConnectionsGood()) {
							if (InsightConstants.USE_RESOURCE_BUNDLE) {
								splash.updateTitle( new KeyString("T_COLLECTION_SERVERS_NOT_FOUND"));
							} else {
								splash.updateTitle("Collection servers not found.");
							}
							
							// Give the user the option of opening connections to servers that will respond.
							
							Vector failedConnections = isc.getFailedConnections();
							Vector successfulConnections = isc.getSuccessfulConnections();
							
							// Only when some servers answer can the user choose to continue with
							// them.
							if (successfulConnections.size() > 0) {
								int choice;
								
								if (InsightConstants.USE_RESOURCE_BUNDLE) {
									ResourceBundleString[] rbsMessage = createServerContactFailedResourceBundleString(failedConnections, successfulConnections);
									ResourceBundleString[] titleBar = {
										new KeyString("T_SERVERS_NOT_RESPONDING_TITLE_BAR")				
									};						  
									choice = LocaleAwareJDialog.showConfirmDialog(splash.splashWindow, rbsMessage, LocaleAwareJDialog.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);								
						   		} else {
						   			String message = createServerContactFailedMessage(failedConnections, successfulConnections);
						   			choice = JOptionPane.showConfirmDialog(splash.splashWindow,
									   message,
									   "Servers Not Responding",
									   JOptionPane.YES_NO_OPTION,
									   JOptionPane.WARNING_MESSAGE);              		
						   		}
								
								// JOptionPane.YES_OPTION and YES_NO_OPTION have the same value, so
								// either test accepts the yes answer.
								if ((choice == JOptionPane.YES_OPTION) || (choice == JOptionPane.YES_NO_OPTION)) {
									Vector originalCollectionSelections = CollectionConfiguration.SELECTED_COLLECTIONS;
									CollectionConfiguration.SELECTED_COLLECTIONS = new Vector();
									
									// Keeps the selections whose servers answered, in their
									// original order. Example: [A, B, C] with B failing becomes
									// [A, C], which is pushed back to the dialog and tried again.
									for (int i = 0; i < originalCollectionSelections.size(); i++) {
										TrinityCollectionInfo tci = (TrinityCollectionInfo) originalCollectionSelections.elementAt(i);
										
										if (! failedConnections.contains(tci)) {
											CollectionConfiguration.SELECTED_COLLECTIONS.addElement(tci);
										}
									}
									
									splash.syncSelections(CollectionConfiguration.SELECTED_COLLECTIONS);
								} else {
									// Declining leaves goodCollection false, so the outer loop
									// shows the selection dialog again.
									keepTrying = false;
								}
							} else {
								if (InsightConstants.USE_RESOURCE_BUNDLE) {
									ResourceBundleString[] rbsMessage = createServerContactFailedResourceBundleString(failedConnections, successfulConnections);
									ResourceBundleString[] titleBar = {
										new KeyString ("T_SERVERS_NOT_RESPONDING_TITLE_BAR" )
									};
									LocaleAwareJDialog.showConfirmDialog(
										splash.splashWindow, rbsMessage, titleBar, LocaleAwareJDialog.OK_OPTION, JOptionPane.WARNING_MESSAGE);						  
								} else {
									String message = createServerContactFailedMessage(failedConnections, successfulConnections);						 							 
									JOptionPane.showConfirmDialog(splash.splashWindow,
										message,
										"Servers Not Responding",
										JOptionPane.DEFAULT_OPTION,
							            JOptionPane.WARNING_MESSAGE); 	      						 			                	
								}															  	
				                
								// With no server reachable the warning is only acknowledged and
								// the selection dialog appears again.
								keepTrying = false;
							}
						} else {
							goodCollection = true;
							keepTrying = false;
						}
					}
				}
			}
		}
		
		// Null when a default collection was selected but skipped, never when a selection
		// succeeded.
		return isc;
	}			        
	
	/**
	 * A launch key found among the user's collections is selected directly. Otherwise the call
	 * blocks until the splash dialog returns a selection; a CollectionManagementCommandNode is
	 * stored in launchCommand and its server returned alone.
	 */
	public Vector getDesiredCollections(CollectionKey collectionToSelect)
	{
		if (collectionToSelect != null) {
			TrinityCollectionInfo collectionTci =
				TrinityCollectionInfo.getTci(CollectionConfiguration.USER_COLLECTIONS, collectionToSelect);
			
			if (collectionTci != null) {
				Vector toReturn = new Vector();
				toReturn.addElement(collectionTci);
				return toReturn;
			}			
		}
		
		// Shows the selection dialog and blocks in waitForSelection until the user picks
		// collections or a management command.
		splash.showCollectionSelectionDialog();
		
		Object command = splash.waitForSelection();
		
		if( command != null && command instanceof CollectionManagementCommandNode ) {
			launchCommand = (CollectionManagementCommandNode)command;
			
			Vector rc = new Vector();
			
			rc.add(launchCommand.getTrinityCollectionInfo());
			
			return rc;
		}
		
		debugOut("Collection selection made.", Debug.HIGH);
		
		return splash.getCollections();
	}
	
	public void setCollectionConfiguration(Vector infos)
	{
		CollectionConfiguration.configureCollection(infos);
	}
	
	/**
	 * Asks every connected server to compare itself with the version numbers passed here; each
	 * returned VersionResult names an incompatible server. Any result deletes the settings file
	 * and throws with a message listing those servers; when the connections themselves failed it
	 * throws with an empty message.
	 */
	public void verifyVersion(InsightSmartClient isc) throws VersionIncompatibleException
	{
		if (isc.areConnectionsGood()) {
            Vector versionResults =
            	isc.verifyVersion(6, 30, 0);

			if (versionResults.size() > 0) { 
				try {
		    		// Only the file is removed; the settings already loaded in memory stay cached.
		    		File infoFile = new File(INSIGHT_INFO_FILENAME);
                    
		    		if (infoFile.exists())  {
		        		infoFile.delete();  
		    		}
				}
				catch (Exception e) {
	        		debugOut("In verifyVersion(), error deleting INSIGHT_INFO_FILENAME ("
	            		+ INSIGHT_INFO_FILENAME + "): " + e);
				}
		
				String message = InsightResourceBundleManager.getInstance().getResourceString(  "T_COLLECTION_SERVER_INCOMPATIBLE_MSG", null, null,
						"Sorry, the selected collection server is an older version\nand not compatible with your client."); 
		
				// Two or more incompatible servers switch to the plural message.
				if (versionResults.size() > 1) {
					message =  InsightResourceBundleManager.getInstance().getResourceString(  "T_COLLECTION_SERVER_INCOMPATIBLE_MSG_PL", null, null,
						   			 "Sorry, the selected collection servers are older versions\nand not compatible with your client.");
				}
			
				for (int i = 0; i < versionResults.size(); i++) {
					VersionResult result = (VersionResult) versionResults.elementAt(i);
					message += "\n- " + result.tci.getCollectionName(); 
				}

				throw new VersionIncompatibleException(message, versionResults);
			}
		}
		else
		{
			throw new VersionIncompatibleException("", null);
		}
	}


	/**
	 * Shows a small progress dialog, downloads the archive to new-insight.jar in the working
	 * directory, and then tells the user to restart, on Mac after running the update program
	 * first. Any download exception counts as failure and shows the URL that could not be fetched.
	 */
	protected void updateJAR(String urlString, String serverVersion)
	{
		debugOut("in updateJar().");
		
		String loadMessage;
		
		int dialogWidth = 327;
		
		JDialog updateJarDialog = new JDialog();
		updateJarDialog.setSize(dialogWidth, 118);
		updateJarDialog.setLocationRelativeTo(splash.splashWindow);
		updateJarDialog.setTitle("Auto Update");
		updateJarDialog.setResizable(false);
		// A null layout means the progress panel is placed only by the setBounds call below.
		updateJarDialog.getContentPane().setLayout(null);
		updateJarDialog.getContentPane().setBackground(CollectionConfiguration.CONTROL_BACKGROUND);

		if (serverVersion != null)
			loadMessage = "Updating Insight Client to version " + serverVersion + ".";
		else
			loadMessage = "Updating Insight Client to latest version.";
		
		debugOut ("JAR Url: " + urlString);
		debugOut ("Load message: " + loadMessage);
		
		int messageWidth = MultilineLabel.computeStringWidth(CollectionConfiguration.ALT_TITLE_FONT, loadMessage);
	
		CollectionImageProgressPanel cipp = new CollectionImageProgressPanel();
		cipp.setUseRepaint(true);
		cipp.setMessagePrefix("");
		cipp.setMessageSuffix("");
		cipp.setLoadMessage(loadMessage);
		cipp.setMessageFont(CollectionConfiguration.ALT_TITLE_FONT);
		cipp.setMessageColor(CollectionConfiguration.TEXT_COLOR);
		cipp.setOpaque(true);
		cipp.setBackground(CollectionConfiguration.CONTROL_BACKGROUND);
		
		updateJarDialog.getContentPane().add(cipp);
		
		// Centres the message: a dialog width of 327 and a message width of 200 give x = 63; a
		// message wider than the dialog is clamped to 0.
		int cippX = (dialogWidth - messageWidth)/2;
		
		if (cippX < 0)
			cippX = 0;
		
		cipp.setBounds(cippX, 30, messageWidth, 17);
		
		cipp.doLayout();		
		
		updateJarDialog.setVisible(true);
		updateJarDialog.show();
		updateJarDialog.doLayout();
		updateJarDialog.repaint();
		updateJarDialog.toFront();
		// Paints the dialog right away, before the download below blocks this thread.
		updateJarDialog.update(updateJarDialog.getGraphics());
	
		boolean downloadSuccessful = false;
		
		try
		{
			// The progress panel is passed as the listener, so it shows the byte count during the
			// download.
			downloadFile(urlString, "new-insight.jar", cipp);
			downloadSuccessful = true;		
		}
		catch (Exception e)
		{
			downloadSuccessful = false;
		}
		
		updateJarDialog.setVisible(false);
		updateJarDialog.dispose();
		
		if (downloadSuccessful)
		{
			if (InsightConstants.EXECUTING_ON_MACINTOSH) {
				if (InsightConstants.USE_RESOURCE_BUNDLE) {
					ResourceBundleString[] resultMessage = {
						new KeyString("T_FILE_UPDATE_COMPLETE"), new ValueString("\n"), 
						new KeyString("T_RUN_JAR_UPDATE")
					};
					ResourceBundleString[] titleBar = {
						new KeyString( "T_AUTO_UPDATE_COMPLETE_TITLE_BAR" )
					};
					LocaleAwareJDialog.showConfirmDialog(
						splash.splashWindow, resultMessage, titleBar, LocaleAwareJDialog.OK_OPTION, JOptionPane.INFORMATION_MESSAGE); 
				} else {
					JOptionPane.showMessageDialog(splash.splashWindow,
						"File update complete.\nPlease run the JAR update program before restarting Insight.",
						"Auto Update Complete",
						JOptionPane.WARNING_MESSAGE);		
				}
			} else {
				if (InsightConstants.USE_RESOURCE_BUNDLE) {
					ResourceBundleString[] resultMessage = {
						new KeyString("T_FILE_UPDATE_COMPLETE"), new KeyString("T_PLEASE_RESTART_INSIGHT")
					};
					ResourceBundleString[] titleBar = {
						new KeyString("T_AUTO_UPDATE_COMPLETE_TITLE_BAR")
					};
					LocaleAwareJDialog.showConfirmDialog(
						splash.splashWindow, resultMessage, titleBar, LocaleAwareJDialog.OK_OPTION, JOptionPane.INFORMATION_MESSAGE); 
				} else {
					JOptionPane.showMessageDialog(splash.splashWindow,
						"File update complete. Please restart Insight.",
						"Auto Update Complete",
						JOptionPane.WARNING_MESSAGE);
				}
			}
		}
		else
		{
			if (InsightConstants.USE_RESOURCE_BUNDLE) {
				ResourceBundleString[] resultMessage = {
					new KeyString("T_UNABLE_TO_DOWNLOAD_FILE"), new ValueString("\n'" + urlString + "'.")
				};
				ResourceBundleString[] titleBar = {
					new KeyString("T_AUTO_UPDATE_FAILED_TITLE_BAR")
				};
				LocaleAwareJDialog.showConfirmDialog(
					splash.splashWindow, resultMessage, LocaleAwareJDialog.OK_OPTION, JOptionPane.ERROR_MESSAGE);
			} else {
				JOptionPane.showMessageDialog(splash.splashWindow,
					"Unable to download file '" + urlString + "'.",
					"Auto Update Failed",
					JOptionPane.WARNING_MESSAGE);
				}
		}			
	}

	
	/**
	 * Writes to a temporary file and renames it to destFilename only after the full content length
	 * has arrived, so a failed or short download leaves an existing destination untouched. The
	 * content length is polled up to 50 times 100 ms apart, about 5 seconds, and an unknown length
	 * throws IOException.
	 */
	public void downloadFile(String urlToDownload, String destFilename, ProgressListener progressListener) throws Exception
	{
		// A random name keeps parallel downloads from overwriting each other's temporary files.
		String temporaryFilename = MediaLoadManager.generateRandomFilename("tempfile234");

		File tempFile = new File(temporaryFilename);
		File destFile = new File(destFilename);

		FileOutputStream outputStream = new FileOutputStream(tempFile);

		URL url = InsightUtilities.getUrl(urlToDownload);
		URLConnection urlConnection = url.openConnection();
		int contentLength = urlConnection.getContentLength();
		int tries = 0;

		while ((contentLength == -1) && (tries < 50))
		{
			try
			{
				Thread.sleep(100);
			}
			catch (InterruptedException iexc) {}

			contentLength = urlConnection.getContentLength();
			tries++;
		}

		// A length of 0 skips the read loop and still produces an empty destination file.
		if (contentLength >= 0)
		{
			int contentPosition = 0;

			byte [] fileData = new byte[2048];

			if (progressListener != null)
			{
				progressListener.setProgress(contentPosition);
				progressListener.setProgressEnd(contentLength);
			}

			InputStream inputStream = urlConnection.getInputStream();

			// Reads in chunks of at most 2048 bytes: 5000 bytes give chunks of 2048, 2048 and 904.
			while (contentPosition < contentLength)
			{
				int toRead = 2048;
				
				if (toRead > (contentLength - contentPosition))
					toRead = (contentLength - contentPosition);

				int withinBuffer = 0;

				// One read may return fewer bytes than asked, so the inner loop keeps reading
				// until the chunk is full before it is written.
				while (withinBuffer < toRead)
				{
					int requestBytes = (toRead - withinBuffer);
					int bytesRead = inputStream.read(fileData, withinBuffer, requestBytes);

					// An early end of stream closes both streams, deletes the partial temporary
					// file and throws.
					if (bytesRead < 0)
					{
						inputStream.close();
						outputStream.close();
						tempFile.delete();
						throw new IOException("Connection closed before " + urlToDownload + " was fully downloaded.");
					}

					withinBuffer += bytesRead;
					contentPosition += bytesRead;
					
					if (progressListener != null)
					{
						progressListener.setProgress(contentPosition);
					}
				}

				outputStream.write(fileData, 0, toRead);
			}

			if (progressListener != null)
			{
				// Resets the listener to zero once the download is complete.
				progressListener.setProgressEnd(0);
				progressListener.setProgress(0);
			}

			inputStream.close();
		}
		else
		{
			outputStream.close();
			tempFile.delete();
			throw new IOException("Content length of " + urlToDownload + " is unknown.");
		}

		outputStream.close();

		// The old destination is deleted first, since renameTo can fail when the target exists.
		destFile.delete();
		if (!tempFile.renameTo(destFile))
		{
			tempFile.delete();
			throw new IOException("Unable to rename " + temporaryFilename + " to " + destFilename + ".");
		}
		
		File deleteFile = new File(temporaryFilename);
		deleteFile.delete();
	}
	
	
	/**
	 * Reads the common field standard from the combined client, then starts one thread per
	 * selected collection, each with its own connection, to download that collection's
	 * configuration. The caller polls every 50 ms until every thread has finished or one has
	 * recorded a failure; the first recorded InvalidTransmissionException is rethrown without
	 * waiting for the rest.
	 */
	public String downloadCollectionInfo(final InsightSmartClient isc) throws InvalidTransmissionException {
		// returns the common standard
		
		String commonStandard = isc.getCommonStandard();
        // Holds the first failure any thread records; null means none so far.
        final MutableObject transException = new MutableObject();
        // Running downloaders; each adds itself in its constructor, before start, so the wait loop
        // cannot see an empty set before the threads run.
        final MutableObject nonFinishedDownloaders = new MutableObject(new HashSet());

		for (int i = 0; i < CollectionConfiguration.SELECTED_COLLECTIONS.size(); i++) {
            // Local thread class; each instance downloads one collection and always removes itself
            // from the shared set when done.
            class CollectionInfoDownloader extends Thread {
                private MutableObject transException;
                private MutableObject nonFinishedDownloaders;
                private TrinityCollectionInfo tci;
                private String commonStandard;

                public CollectionInfoDownloader(MutableObject transException, MutableObject nonFinishedDownloaders,
                        TrinityCollectionInfo tci, String commonStandard)
                {
                    this.nonFinishedDownloaders = nonFinishedDownloaders;
                    this.transException = transException;
                    this.tci = tci;
                    this.commonStandard = commonStandard;

                    ((Set)nonFinishedDownloaders.getValue()).add(this);
                }

                public void run()
                {
                    // Each thread opens its own client, so one slow server does not hold up the
                    // others.
                    InsightSmartClient isc = new InsightSmartClient(tci);
                    try {
                        if (isc.areConnectionsGood() == false) {
                            debugOut("Error: could not connect to collection " + tci.getCollectionName());
                            throw new InvalidTransmissionException();
                        }
                        // Skips the download once another thread has already failed.
                        if (this.transException.getValue() == null) {
                            Insight.this.downloadCollectionInfo(isc, tci, commonStandard);
                        }
                    } catch (InvalidTransmissionException exc) {
                        // Locking on the holder keeps only the first failure when several threads
                        // fail together.
                        synchronized (this.transException) {
                            if (this.transException.getValue() == null) {
                                this.transException.setValue(exc);
                            }
                        }
                    } finally {
                        // Removal runs even after a failure, so the waiting loop can end.
                        if (isc != null) {
                            isc.closeConnections();
                        }
                        ((Set)this.nonFinishedDownloaders.getValue()).remove(this);
                    }
                }
            }

            new CollectionInfoDownloader(transException, nonFinishedDownloaders,
                    (TrinityCollectionInfo)CollectionConfiguration.SELECTED_COLLECTIONS.elementAt(i),
                    commonStandard).start();
		}

        // Ends on the first failure or when every thread is done.
        while (transException.getValue() == null && ((Set)nonFinishedDownloaders.getValue()).size() > 0) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException exc) {}
        }
        InvalidTransmissionException exc = (InvalidTransmissionException)transException.getValue();
        if (exc != null) {
            throw exc;
        }

		return commonStandard;
	}
    
	/**
	 * Works on the USER_COLLECTIONS entry equal to collectionInfo. Virtual collections are
	 * flattened into members: each incomplete member is fetched in full and told whether the user
	 * may create personal collections, while complete members are refreshed. A member with no
	 * field mappings, or with a null mapping, aborts with InvalidTransmissionException. The result
	 * replaces the equal entries in both USER_COLLECTIONS and SELECTED_COLLECTIONS.
	 */
	protected void downloadCollectionInfo(InsightSmartClient isc, TrinityCollectionInfo collectionInfo,
		    String commonStandard) throws InvalidTransmissionException
	{
		TrinityCollectionInfo info = findCollection(CollectionConfiguration.USER_COLLECTIONS, collectionInfo);
		Vector flattenedInfo = VirtualCollectionInfo.flattenSingleInfo(info);
		
		for (int j = 0; j < flattenedInfo.size(); j++) {
			TrinityCollectionInfo tci = (TrinityCollectionInfo) flattenedInfo.elementAt(j);

			if (! tci.isInfoComplete()) {
				tci = isc.getConfigurationInfo(tci, commonStandard);
				// Asks the member's own server, through a separate client, whether the logged-in
				// user may create personal collections.
				InsightSmartClient privISC = new InsightSmartClient(tci);
				tci.setCanCreatePersonalCollections(privISC.canCreatePersonalCollections(INSIGHT_USER));
				privISC.closeConnections();
			}
            else {
                // Complete entries are only updated for the common standard rather than fetched
                // again.
                isc.updateConfigurationInfo(tci, commonStandard);
            }
			
			// Each member needs a full mapping list; one null entry is as bad as a missing list.
			if (tci.dataFieldMappings == null) {
				debugOut("Data field mappings for collection " + tci.getCollectionName() + " is undefined.");
				throw new InvalidTransmissionException();
			}
			else {
				for (int k = 0; k < tci.dataFieldMappings.size(); k++) {
					if (tci.dataFieldMappings.elementAt(k) == null) {
						// k counts thumbnail fields from zero, as the log text says.
						debugOut("Error: In collection \"" + tci.getCollectionName() + "\", FieldMapping is null \n\t\tfor thumbnail field: " + k + " (counting from zero)");
						throw new InvalidTransmissionException();
					}
				}
			}

            if (info instanceof VirtualCollectionInfo) {
                ((VirtualCollectionInfo)info).replaceCollection(tci);
            } else {
                // For a non-virtual entry the downloaded tci simply takes the place of info.
                info = tci;
            }
		}
        
        // Once every member is replaced, the virtual collection combines its members'
        // configuration and privileges.
        if (info != null && info instanceof VirtualCollectionInfo) {
            ((VirtualCollectionInfo)info).combineCollectionConfig();
            ((VirtualCollectionInfo)info).setMinimumAgreedPrivileges();
        }

        // An entry still incomplete after the download is treated as a bad transmission, and
        // neither list is changed.
        if (info != null && info.isInfoComplete()) {
            replaceCollection(CollectionConfiguration.USER_COLLECTIONS, info); 
            replaceCollection(CollectionConfiguration.SELECTED_COLLECTIONS, info); 
        } else {
			throw new InvalidTransmissionException();
		}
	}
	
	
	/**
	 * Fetches server properties and the field lists for the common standard. Missing properties,
	 * an empty common standard, or an empty first field list raise InvalidTransmissionException;
	 * every exception is rethrown as one carrying its message, which the constructor shows to the
	 * user.
	 */
	public void downloadServerInformation(InsightSmartClient isc, String commonStandard) throws InvalidTransmissionException
	{
	    try {
            serverProperties = isc.getServerProps();
            if (serverProperties == null) {
                throw new InvalidTransmissionException();
            }
            debugOut( "Server using: "+ serverProperties.get("Implementation") + ", version "+ serverProperties.get("Version") );
      	    // Fuzzy date help is taken from the server only when it supports fuzzy dates; a
      	    // missing text becomes a fixed apology.
      	    if (serverSupportsFuzzyDates()){
		          String helpText = (String)serverProperties.get("FuzzyDateHelpText");
		          if(helpText != null) {
				      		CollectionConfiguration.FUZZY_DATE_HELP_TEXT = helpText;
		          } else {
				           		CollectionConfiguration.FUZZY_DATE_HELP_TEXT = "Sorry, no help available.";
		          }
            }
			
			debugOut("Common standard: " + commonStandard);
	
			// An empty common standard means the selected servers share no field standard, so the
			// selection cannot be combined.
			if (InsightUtilities.isEmpty(commonStandard)) {
				throw new InvalidTransmissionException(
					InsightResourceBundleManager.getInstance().getResourceString(  "T_COMMON_FIELD_STANDARD_NOT_FOUND", null, null,
                        "A common field standard was not found for the collection server selection.\nPlease select another."));
			}
				        
	        fieldListResults = isc.getFieldList(commonStandard);
	
	        // The first result must have at least one field mapping, otherwise nothing can be
	        // shown.
	        if (fieldListResults == null || fieldListResults.size() == 0 ||
	            ((FieldListResult)fieldListResults.firstElement()).fieldMappings.size() == 0)
	        {
	            throw new InvalidTransmissionException();
	        }
	
	        if (theGroupWorkspace != null) // Explicitly null unless changing collections.
	            theGroupWorkspace.setServerInformation(fieldListResults);
	    }
	    catch (Exception exc) {
            // Wrapping keeps the message of the first failure, such as the common-standard text,
            // for the dialog in the constructor.
            throw new InvalidTransmissionException(exc.getMessage());
        }
	}
	
	public void showNoSessionsAvailableMessage(Component parentComponent, String message)
	{
		JOptionPane.showMessageDialog(parentComponent,
			message,
			"Collection Server Access Denied",
			JOptionPane.WARNING_MESSAGE);
	}
	
	public void showNoSessionsAvailableRbsMessage(Container parentComponent, ResourceBundleString[] message) {
		LocaleAwareJDialog.showConfirmDialog(parentComponent, message, 
			new ResourceBundleString[] {
				new KeyString("T_COLLECTION_SERVER_ACCESS_DENIED_TITLE_BAR")
			}, LocaleAwareJDialog.OK_OPTION, JOptionPane.WARNING_MESSAGE);
	}
    
    
    /**
     * Capability flags come from the cached serverProperties; a missing key, a false value, or no
     * properties yet all mean false. The checks below follow the same rule.
     */
    public boolean serverSupportsObjectEditing()
    {
    	if (serverProperties != null) {
    		Boolean supportsObjectEditing = (Boolean) serverProperties.get("ObjectsEditable");
    		
    		if ((supportsObjectEditing != null) && supportsObjectEditing.booleanValue()) {
    			return true;
    		}
    	}

        return false;
    }
	
	/**
	 * Reads the given client's server properties directly instead of the cached table.
	 */
	public boolean serverSupportsCollectionConfiguration( InsightSmartClient isc )
	{
		Hashtable props= isc.getServerProps();
	    Boolean supportCollectionConfig = (Boolean) props.get("CollectionConfiguration");
	    if (supportCollectionConfig != null && supportCollectionConfig.booleanValue()) {
	    	return true;
	    }
	    return false;
	}
	
	/**
	 * True only when the UCB_DB flag is present and true.
	 */
	public boolean isUcbServer()
	{
		if (serverProperties != null) {
			Boolean ucbServer = (Boolean) serverProperties.get("UCB_DB");
			
			if ((ucbServer != null) && ucbServer.booleanValue()) {
				
				return true;
			}
		}
		return false;
	}
    
    public boolean serverSupportsFuzzyDates() {
    	if (serverProperties != null) {
    		Boolean supportFuzzyDates = (Boolean) serverProperties.get("FuzzyDate");
    		if ((supportFuzzyDates != null) && supportFuzzyDates.booleanValue()) {
    			
    			return true;
            }
        }
        return false;
    }
	
	
	/**
	 * Needs both the UCB_DB flag and the LexiconTree flag.
	 */
	public boolean serverSupportsUcbLexiconTrees()
	{
		if (isUcbServer()) {
			if (serverProperties != null) {
				Boolean supportsLexiconTree = (Boolean) serverProperties.get("LexiconTree");
                
				if ((supportsLexiconTree != null) && supportsLexiconTree.booleanValue()) {
					
					return true;
				}
			}
		}

		return false;
	}

    public boolean serverSupportsJtips()
    {
        if (serverProperties != null) {
            Boolean supportsJtips = (Boolean) serverProperties.get("JTIP");

            if ((supportsJtips != null) && supportsJtips.booleanValue()) {

                return true;
            }
        }

        return false;
    }

	/**
	 * Returns -1 when the property is missing, not an Integer, or the properties are not loaded
	 * yet; the exception is logged.
	 */
	public int getServerAllowedSortMax()
	{
		int maxAllowed = -1;

		try
		{
			Integer max = (Integer) serverProperties.get("AllowCollectionSortMax");

			maxAllowed = max.intValue();
		}

		catch (Exception e)
		{
			debugOut("Exception getting \"AllowCollectionSortMax\" server property:\n" + InsightUtilities.getStackTrace(e));
		}

		return maxAllowed;

	}    
    
    /**
     * When no collection server supplied fuzzy date help, asks the user server for its default
     * message and caches it.
     */
    public String getFuzzyHelpMessage() {
    	if (InsightUtilities.isEmpty(CollectionConfiguration.FUZZY_DATE_HELP_TEXT)) {
    		InsightUserClient iuc = new InsightUserClient(USER_SERVER_ADDRESS);
    		CollectionConfiguration.FUZZY_DATE_HELP_TEXT = iuc.getDefaultFuzzyHelpMessage();
    		
    		iuc.closeConnection();
    		
    		if (InsightUtilities.isEmpty(CollectionConfiguration.FUZZY_DATE_HELP_TEXT)) {
    			// fall back to a blank message when the user server has none
    			CollectionConfiguration.FUZZY_DATE_HELP_TEXT = " ";
			}
		}
		
		return CollectionConfiguration.FUZZY_DATE_HELP_TEXT;
	}
	
	/**
	 * Returns false both when the group file is missing and when the user server cannot be
	 * reached.
	 */
	public boolean doesImageGroupFileExist(GroupAttributes ga)
	{
		boolean exists = false;
		
		// Connect to the user database server.
		InsightUserClient iuc = new InsightUserClient(USER_SERVER_ADDRESS);
		
		if (iuc.isConnectionGood())
		{
			exists = iuc.doesImageGroupFileExist(ga.getUserGroupName(), ga.getUserGroupCodeKey(), ga.getGroupName(), ga.getFolderID());
		}
		else
		{
			debugOut("At doesImageGroupFileExist(): unable to reach Insight User Server.");
		}
		
		iuc.closeConnection();
		
		return exists;
	}
    
	/**
	 * These privilege checks read flags kept in CollectionConfiguration for the current collection
	 * configuration.
	 */
	public boolean canExportAsHtml()
	{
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
	
	/**
	 * Uses the merged shell, whose privileges are the ones every selected collection grants; an
	 * unknown group gives false.
	 */
	public boolean canSaveToUserGroup(String name, String codeKey)
	{
		int index = getUserGroupShellIndex(name, codeKey);
		
		if ((index > -1) && (index < userGroupShells.length))
		{
			return userGroupShells[index].isWritePriv();
		}
		else
		{
			return false;
		}
	}

	public boolean canDeleteFromUserGroup(String name, String codeKey)
	{
		int index = getUserGroupShellIndex(name, codeKey);
		
		if ((index > -1) && (index < userGroupShells.length))
		{
			return userGroupShells[index].isDeletePriv();
		}
		else
		{
			return false;
		}
	}

	/**
	 * True only when at least one collection is selected and every selected one has a source
	 * export privilege; an empty or null selection gives false.
	 */
	public boolean canExportSource()
	{
		boolean canExportSource = false;
		
		Vector selectedConfigurations = CollectionConfiguration.SELECTED_COLLECTIONS;
		
		// Test privileges for the currently selected collection(s) only
		if (selectedConfigurations != null) {			
			for (int i = 0; i < selectedConfigurations.size(); i++) {
				TrinityCollectionInfo tci = (TrinityCollectionInfo) selectedConfigurations.get(i);
				if ((tci == null) || (tci.getMedePrivileges() == null) || !tci.getMedePrivileges().sourceExportPriv()) {
					return canExportSource;
				}
				canExportSource = true;
			}					
		}
		return canExportSource;
	}
    
	public boolean doesDbGroupExist(String groupName, CollectionKey key)
	{
		boolean exists = false;
		// The client is aimed at the collection named by key within the selection.
		InsightSmartClient isc = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS, key);
	
		if (isc.areConnectionsGood()) {
			exists = isc.doesGroupExist(groupName, key);
		} else {
			debugOut("At doesDbGroupExist(): unable to reach Insight Smart Server.");
		}	
		isc.closeConnections();
		
		return exists;
	}

	/**
	 * Clears viewers, presentations and multiview images in that order; nothing happens before a
	 * media workspace exists.
	 */
	public void removeAllImagesFromMediaWorkspace()
	{
		if (theMediaWorkspace != null) {
			theMediaWorkspace.removeAllMediaViewers();
			theMediaWorkspace.removeAllPresentations();
			theMediaWorkspace.removeAllMultiviewImages();
		}
	}
 
	public GroupWorkspace getGroupWorkspace() { return theGroupWorkspace; }
	public MediaWorkspace getMediaWorkspace() { return (MediaWorkspace)theMediaWorkspace; }
	public InsightMediaWorkspace getInsightMediaWorkspace() { return theMediaWorkspace; }
	
	/**
	 * Returns true only when this call created the workspace; an existing one is kept and false
	 * returned.
	 */
	public boolean createMediaWorkspace()
	{
		if (theMediaWorkspace == null) {			
			theMediaWorkspace = new InsightMediaWorkspace(this);
			return true;
		}
		
		return false;
	}
	
	
	/**
	 * Opens the media workspace, creating it first if needed, and enables the link editing button
	 * according to LINKS_ENABLED.
	 */
	public void goToMediaWorkspace()
	{
		InsightConstants.main.showWaitCursor(true);
		
		if (getGroupWorkspace() != null)
			getGroupWorkspace().getGroupWorkspaceMenu().removeMediaPlayer();

		createMediaWorkspace();
		theMediaWorkspace.activate();		
		theMediaWorkspace.getControlPanel().getEditLinksButton().setEnabled(InsightConstants.LINKS_ENABLED);
		
		InsightConstants.main.showWaitCursor(false);
		
		// The Mac memory notice appears only once: the flag is cleared and saved before the dialog
		// is shown.
		if (InsightConstants.EXECUTING_ON_MACINTOSH && InsightConstants.MAC_MEMORY_NOTICE_ENABLED) {
			setMacMemoryNotice(false);
			if (InsightConstants.USE_RESOURCE_BUNDLE) {
				LocaleAwareJDialog.showConfirmDialog(theMediaWorkspace.getFrame(), 
					new ResourceBundleString[] {
						new KeyString("T_USE_OF_MULTIPLE_HIGH_RES"), new ValueString("\n"),
						new KeyString("T_IF_IMAGE_WORKSPACE_PERFORMANCE"), new ValueString("\n"),
						new KeyString("T_INCREASE_MEMORY"), new ValueString("\n"),
						new KeyString("T_SHOULD_BE_ON")
					}, 
					new ResourceBundleString[] {
						new KeyString("T_MEMORY_NOTICE_TITLE_BAR")
					}, LocaleAwareJDialog.OK_OPTION, JOptionPane.WARNING_MESSAGE);
			} else {
				JOptionPane.showMessageDialog(theMediaWorkspace.getFrame(), 
					"Use of multiple, high resolution images is memory intensive.\nIf media workspace performance becomes sluggish, \nincrease physical or virtual memory.  MacIntosh virtual memory \nshould be on.  Higher physical memory is most effective.", 
					"MEMORY NOTICE",
					JOptionPane.WARNING_MESSAGE);
			}
		}
	}


	public void goToGroupWorkspace() {
		goToGroupWorkspace(true);
	}  


	/**
	 * The first call builds the workspace step by step (images, components, background, background
	 * images, position, layout, field lists), updating the splash when there is one. Later calls
	 * only reposition and show it. The frame is shown at once, or hidden and shown later on the
	 * event thread when the media workspace frame covers it completely.
	 */
	public void goToGroupWorkspace(boolean performInitialActivity)
	{
		showWaitCursor(true);
		// Set on a first build so showGWorkspace leaves the wait cursor on; otherwise it is
		// cleared once the frame shows.
		final MutableBoolean keepWaitCursor = new MutableBoolean(false);
		if (getGroupWorkspace() == null) {
			if (splash != null) {
				if (InsightConstants.USE_RESOURCE_BUNDLE) {				
					splash.updateTitle( new KeyString("T_CREATING_MAIN_WINDOW"));
				} else {
					splash.updateTitle("Creating main window");
				}
            }
			createGroupWorkspace();
			showWaitCursor(true);
			if (splash != null) {
				if (InsightConstants.USE_RESOURCE_BUNDLE) {				
					splash.updateTitle( new KeyString("T_LOADING_IMAGES"));
				} else {
					splash.updateTitle("Loading images");
				}
            }
			// UI images are loaded before createMainComponents, which uses them.
			theGroupWorkspace.loadUserInterfaceImages();

			if (splash != null) {
				if (InsightConstants.USE_RESOURCE_BUNDLE) {				
					splash.updateTitle( new KeyString("T_CREATING_COMPONENTS"));
				} else {
					splash.updateTitle("Creating components");
				}
			}
			theGroupWorkspace.createMainComponents();

			if (splash != null) {
				if (InsightConstants.USE_RESOURCE_BUNDLE) {				
					splash.updateTitle( new KeyString("T_CONFIGURING_MAIN_WINDOW"));
				} else {
					splash.updateTitle("Configuring main window");
				}
            }
			theGroupWorkspace.createGroupWorkspaceBackground();

			debugOut("Loading collection background.", Debug.HIGH);

            if (splash != null) {
				if (InsightConstants.USE_RESOURCE_BUNDLE) {				
					splash.updateTitle( new KeyString("T_LOADING_COLLECTION_BACKGROUND"));
				} else {
					splash.updateTitle("Loading collection background.");
				}
            }
			// With no splash, no progress object is passed, so background loading shows no
			// progress.
			theGroupWorkspace.loadCollectionBackgroundImages(
					(splash != null) ? splash.createCollectionImageProgress() : null, splash);

			if (splash != null) {
				if (InsightConstants.USE_RESOURCE_BUNDLE) {				
					splash.updateTitle( new KeyString("T_POSITIONING_COMPONENTS"));
				} else {
					splash.updateTitle("Positioning main window components");
				}
            }
			theGroupWorkspace.positionGroupWorkspace();
			theGroupWorkspace.getFrame().addNotify();
			theGroupWorkspace.doLayout();
	
			// Field lists are given to the new workspace here, since downloadServerInformation
			// skipped this while the workspace was null.
			theGroupWorkspace.setServerInformation(fieldListResults);

			// The initial activity runs once, from a single-shot timer 300 ms after this point;
			// launchMedia turns it off when it opens a group itself.
			if (performInitialActivity) {
				CommandTimer t = new CommandTimer(300, theGroupWorkspace, "initial-activity");
				t.setRepeats(false);
				t.start();			
			}
			

			theGroupWorkspace.getFrame().requestFocus();
			keepWaitCursor.setValue(true);
		}

		theGroupWorkspace.positionGroupWorkspace();
		theGroupWorkspace.doLayout();

		Runnable showGWorkspace = new Runnable() {
			public void run() {
				getGroupWorkspace().getFrame().setVisible(true);
				getGroupWorkspace().getFrame().toFront();
				if( !keepWaitCursor.getValue() ) {
					showWaitCursor(false);
				}
			}
		};

		// if the Group Workspace window is completely covered by the Media Workspace,
		// hide it and show it again later on the event thread; otherwise show it now.
		boolean gwFrameCompletelyEclipsed = false;
		if (getMediaWorkspace() != null) {
			Rectangle gwFrameBounds = getGroupWorkspace().getFrame().getBounds();
			// bounds without the frame insets
			Insets gwFrameInsets = getGroupWorkspace().getFrame().getInsets();
			// Removes the frame insets: bounds (0, 0, 800, 600) with insets left 4, top 22, right
			// 4, bottom 4 become (4, 22, 792, 574).
			gwFrameBounds.x += gwFrameInsets.left;  gwFrameBounds.y += gwFrameInsets.top;
			gwFrameBounds.width = gwFrameBounds.width - gwFrameInsets.left - gwFrameInsets.right;
			gwFrameBounds.height= gwFrameBounds.height - gwFrameInsets.top - gwFrameInsets.bottom;
			// The group frame counts as covered only when the media frame's bounds contain its
			// whole content area.
			gwFrameCompletelyEclipsed = getMediaWorkspace().getFrame().getBounds().contains(gwFrameBounds);
		}

		if (gwFrameCompletelyEclipsed) {
			getGroupWorkspace().getFrame().setVisible(false);
			SwingUtilities.invokeLater(showGWorkspace);
		} else {
			showGWorkspace.run();
		}

		BugTool.setSectionAndScreen("Group Window", "Group Window");
	}  
	
	
	public void helpMenu()
	{
		InsightHelper.launchBrowser(CollectionConfiguration.HELP_IMAGE);
	}	
	
	

	/**
	 * Builds a hotspot URL for the viewer and copies it to the clipboard with the media workspace
	 * frame as dialog parent.
	 */
	public void generateInsightUrl(MediaViewer mv)
	{
		if (mv != null) {
			HotSpotUrl hsu = new HotSpotUrl(mv);
			debugOut("Generated InsightURL from MediaViewer: " + hsu);
			transferInsightUrlToClipboard(hsu.toString(), getMediaWorkspace().getFrame());	
		}	
	}
	
	public void generateInsightUrl(Thumbnail thumb)
	{
		if (thumb != null) {
			HotSpotUrl hsu = new HotSpotUrl(thumb);
			debugOut("Generated InsightURL from Thumbnail: " + hsu);
			transferInsightUrlToClipboard(hsu.toString(), getGroupWorkspace().getFrame());	
		}	
	}
	

	/**
	 * Copies through a throwaway text field, whose copy puts the selected text on the system
	 * clipboard, then confirms with a dialog.
	 */
	public void transferInsightUrlToClipboard(String insightUrl, Container parentComponent) {
		if (insightUrl != null) {		
			JTextField tf = new JTextField(insightUrl);
			tf.selectAll();
			tf.copy();
			LocaleAwareJDialog.showConfirmDialog(parentComponent,
				new ResourceBundleString[] {
					new KeyString("T_QTVR_HOTSPOT_INSIGHT_LINK_GENERATED"), new ValueString("\n")
				},
				new ResourceBundleString[] {
					new KeyString("T_QTVR_HOTSPOT_INSIGHT_LINK_GENERATED_TITLE_BAR")
				}, LocaleAwareJDialog.OK_OPTION, LocaleAwareJDialog.PLAIN_MESSAGE); 
		}	
	}


	/**
	 * The group workspace frame wins when both frames are visible; null when neither is visible.
	 */
	public JFrame getActiveFrame()
	{
		if (theGroupWorkspace.getFrame().isVisible())
			return theGroupWorkspace.getFrame();
		else if (theMediaWorkspace.getFrame().isVisible())
			return theMediaWorkspace.getFrame();
		
		return null;
	}	
	
	
	/**
	 * Linear search for a shell that matches both name and code key; -1 when either argument is
	 * null or nothing matches.
	 */
	public int getUserGroupShellIndex(String name, String codeKey)
	{
		int index = -1;			

		if ((name != null) && (codeKey != null))
		{
			for (int i = 0; i < userGroupShells.length; i++)
			{
				if (name.equals(userGroupShells[i].getName()) && codeKey.equals(userGroupShells[i].getCodeKey()))
				{
					index = i;
					break;
				}
			}
		}
		

		return index;
	}
	

	public UserGroupShell getUserGroupShell(String name, String codeKey)
	{
		UserGroupShell ugs = null;
		int index = getUserGroupShellIndex(name, codeKey);
		
		if (index > -1)
			ugs = userGroupShells[index];
		
		return ugs;
	}
	

	public UserGroupShell [] getUserGroupShells()
	{
		return userGroupShells;
	}
	

	public Vector getUserGroupShellsVector()
	{
		return userGroupShellsVector;
	}
	
	/**
	 * Merged shells are clones, so lowering privileges here leaves each collection's own shells
	 * unchanged. Example: group G writable in A but read-only in B gives a merged G without write
	 * privilege.
	 */
	protected void assembleUserGroupShells()
	{
		// This method assembles a list of all user groups in the selected collections.  Duplicates are merged,
		// keeping only the privileges all of them share.

		userGroupShellsVector = new Vector();

		for (int i = 0; i < CollectionConfiguration.SELECTED_COLLECTIONS.size(); i++)
		{
			TrinityCollectionInfo tci = (TrinityCollectionInfo) CollectionConfiguration.SELECTED_COLLECTIONS.elementAt(i);

			for (int j = 0; ((tci.userGroupShells != null) && (j < tci.userGroupShells.length)); j++)
			{
				// indexOf finds an equal shell through UserGroupShell.equals, even when privileges
				// differ.
				int index = userGroupShellsVector.indexOf(tci.userGroupShells[j]);

				if (index > -1) // We already have an equal one, but with potentially different permissions
				{
					UserGroupShell ugs = (UserGroupShell) userGroupShellsVector.elementAt(index);

					if (! tci.userGroupShells[j].isWritePriv()) {
						ugs.setWritePriv(false);
					}
					if (!tci.userGroupShells[j].isDeletePriv()) {
						ugs.setDeletePriv(false);
					}
				}
				else
				{
					userGroupShellsVector.addElement(tci.userGroupShells[j].clone());
				}
			}
		}

		// The array is rebuilt from the vector so both hold the same shells in the same order.
		userGroupShells = new UserGroupShell[userGroupShellsVector.size()];
		userGroupShellsVector.copyInto(userGroupShells);
	}
	
	/**
	 * Keeps the first entry for each combination of session group name, code key, server address
	 * and port; later matches are dropped unless they are personal collections. An exception
	 * during the comparison, such as a null name, counts as no match.
	 */
	public Vector removeDuplicateUserGroups(Vector infos)
	{
		Vector toReturn = new Vector(infos.size());

		for (int i=0; i<infos.size(); i++)
		{
			TrinityCollectionInfo tci = (TrinityCollectionInfo)infos.elementAt(i);

			boolean found = false;

			for (int j=0; j<toReturn.size(); j++)
			{
				TrinityCollectionInfo aTci = (TrinityCollectionInfo)toReturn.elementAt(j);

				try
				{
					if (tci.getSessionGroupName().equals(aTci.getSessionGroupName()) &&
					    tci.getSessionCodeKey().equals(aTci.getSessionCodeKey()) &&
					    tci.getServerAddress().equals(aTci.getServerAddress()) &&
					    tci.getServerPort() == aTci.getServerPort() &&
					    !tci.isPersonalCollection() ) // personal collections are never treated as duplicates
					{
						found = true;
						break;
					}
				}
				catch (Exception exc) 
				{
					found = false;
				}
			}

			if (!found)
				toReturn.addElement(tci);
		}

		return toReturn;
	}


	/**
	 * Starts sessions only for flattened selected collections that the connection monitor does not
	 * already track. Each started session gets its profile ID and, when it has none, user group
	 * shells from one share list per call. The smallest session timeout starts or extends the
	 * monitor. If fewer sessions start than were requested, the missing ones are thrown in
	 * GroupSessionUnavailableException; otherwise the merged shells are rebuilt.
	 */
	public void startUserGroupSessions() throws GroupSessionUnavailableException 
	{
		Vector flatSelectedCollections = VirtualCollectionInfo.flattenCollectionList(CollectionConfiguration.SELECTED_COLLECTIONS);
		Vector newCollections = null;

		if (connectionMonitor != null && userGroupSessionsStarted) 
		{
			// Only collections the monitor does not know yet get a new session.
			newCollections = findDifference(flatSelectedCollections, connectionMonitor.getCurrentSessions());
		} 
		else
		{
			newCollections = flatSelectedCollections;
		}
		
		// Only sessions for collections not already monitored are started.

		InsightSmartClient isc = new InsightSmartClient(newCollections);
		if (END_PREVIOUS_SESSION)
		{
		    debugOut("Ending previous user group sessions.");
		    isc.endSession();      // ends sessions associated with the current smart client
		    END_PREVIOUS_SESSION = false;
		}
		// Returns the collections whose sessions started, compared against newCollections below.
		Vector startedSessions = isc.startSessions();
		isc.closeConnections();
		
		if (!startedSessions.isEmpty())
		{
			List shareList = null;
			InsightUserClient iuc = new InsightUserClient(USER_SERVER_ADDRESS);

			int timeoutMinutes = -1;
			
			for (int i = 0; i < startedSessions.size(); i++)
			{
				TrinityCollectionInfo tci = (TrinityCollectionInfo) startedSessions.elementAt(i);
				tci.setProfileID(tci.sessionResults.profileID);
				if (null == tci.userGroupShells ) {
					// The share list is fetched only for the first collection that needs it and
					// reused by later ones in the same call.
					if (null == shareList) {
						if ( tci.isPersonalCollection() ) {
							// Personal collections use the static share list with LDAP
							// authorization, or else the legacy list for the user's ID; other
							// collections use the list for their user group profile.
							if( InsightUserManager.getInstance().getAuthorizationHandler() instanceof LDAPAuthorizationHandler ) {
								shareList = InsightUserClient.USER_SHARES_STATIC;
								if( shareList == null )
									shareList = new Vector();
							}
							else {
								shareList = iuc.getLegacyUserGroupList(getInsightUser().getUserID());
							}
						} else
							shareList = iuc.getLegacyUserGroupList(tci.getUserGroupProfileID());
					}
					tci.userGroupShells = (UserGroupShell[])shareList.toArray(new UserGroupShell[0]);
					// A member of a virtual collection passes its shells to the virtual collection
					// too.
					if( tci.getVCIReference() != null ) {
						tci.getVCIReference().userGroupShells = tci.userGroupShells;
					}
				} else {
					// A collection with its own shells supplies the share list for later
					// collections that have none.
					if (null == shareList) {
						shareList = Arrays.asList(tci.userGroupShells);
					}
				}


				// Keeps the smallest timeout: sessions of 30, 20 and 45 minutes give 20.
				if (timeoutMinutes == -1)
				{
					timeoutMinutes = tci.sessionResults.timeoutMinutes;
				}
				else
				{
					if (tci.sessionResults.timeoutMinutes < timeoutMinutes)
						timeoutMinutes = tci.sessionResults.timeoutMinutes;
				}
			}

			iuc.closeConnection();

			// A negative timeout starts no monitor and adds nothing to an existing one.
			if (timeoutMinutes >= 0)
			{
				if (connectionMonitor == null)
				{
					connectionMonitor = new ConnectionMonitor(timeoutMinutes, startedSessions);
					connectionMonitor.start();
				}
				else
				{
					connectionMonitor.addNewCollections(startedSessions);
				}
			}

			userGroupSessionsStarted = true;
		}

		// Failed sessions are the requested ones missing from the started list: requested [A, B]
		// with started [A] gives [B]. assembleUserGroupShells is then skipped.
		if (startedSessions.size() != newCollections.size())
		{
			// Find the collections whose sessions failed to start
			Vector failedSessions = findDifference(newCollections, startedSessions);

			GroupSessionUnavailableException gsuexc = new GroupSessionUnavailableException("User group session not available.");
			gsuexc.setFailedSessions(failedSessions);
			throw gsuexc;
		}		

		assembleUserGroupShells();
	}


	public void endUserGroupSessionsExclude(Vector protectedCollections)
	{	
		// Because of duplicate user groups, we must use the protectedCollections to avoid
		// deleting a shared session that will be needed by other open collections			

		if ((connectionMonitor != null) && (userGroupSessionsStarted))
		{
			// Virtual collections are flattened so the sessions of their members are protected
			// too.
			Vector flatList = VirtualCollectionInfo.flattenCollectionList(protectedCollections);
			connectionMonitor.endGroupSessionsExclude(flatList);
		}
	}


	public void endAllUserGroupSessions()
	{
		if ((connectionMonitor != null) && (userGroupSessionsStarted))
		{
			connectionMonitor.endAllGroupSessions();

			// Cleared so the next startUserGroupSessions starts every selected session again
			// instead of taking a difference.
			userGroupSessionsStarted = false;
		}
	}


	/**
	 * Ends sessions, closes group windows, clears the media cache, releases the launcher instance,
	 * asks servers to shut down when shutdownServerOnExit is set, then exits with status 0.
	 */
	public void exitProgram()
	{
		endAllUserGroupSessions();

		if (theGroupWorkspace != null)
			theGroupWorkspace.closeGroupWindows();

		debugOut("Clearing image cache.");
		MediaLoadManager.clearCache();

		debugOut("Releasing Insight instance.");
		InsightLauncher.releaseInstance();
		
		if (shutdownServerOnExit) {
			InsightSmartClient isc = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS);
			isc.shutdown();
			isc.closeConnections();
		}

		debugOut("Exiting.");
		System.exit(0);
	}
	
	/**
	 * Exit path used while the splash is up, before any workspace or cache exists.
	 */
	public void exitProgramFromSplash() {
		endAllUserGroupSessions();
		debugOut("Releasing Insight instance.");
		InsightLauncher.releaseInstance();
		debugOut("Exiting.");
		System.exit(0);
	}
	
	public void showResourceBundleLoadFailureMessage(String languageCode, String countryCode) {
		if (splash != null) {
			// Names the language in its own language, so the code "de" with country "DE" gives
			// "Deutsch".
			Object message = "The resource bundle for " + (new Locale(languageCode, countryCode)).getDisplayLanguage(new Locale(languageCode, countryCode)) + " is not available.";
			JOptionPane.showMessageDialog(splash.splashWindow, message, "Resource Bundle Not Available", JOptionPane.WARNING_MESSAGE);
		}
	}
    
    
	/**
	 * Repaints every open window's component tree, rebuilding the media control panel, then forces
	 * pending repaints and lays out the group workspace again.
	 */
	public void repaintApplication()
	{
		if (splash != null) {
			repaintTree(splash.splashWindow);
		}
		
		if (theGroupWorkspace != null) {
			theGroupWorkspace.getGroupWorkspaceMenu().deselectMenus();
			theGroupWorkspace.doLayout();
            repaintTree(theGroupWorkspace.getFrame());
		}	
		
		if (theMediaWorkspace != null) {
			theMediaWorkspace.createControlPanel();
			theMediaWorkspace.getControlPanel().setLoadingMessage();
            repaintTree(theMediaWorkspace.getFrame());
		}
		
		Repainter.repaintImmediately();

		if (theGroupWorkspace != null) {
        	theGroupWorkspace.doLayout();
        }
	}
	
	/**
	 * Holds the AWT tree lock while walking the children so the tree cannot change during the
	 * walk; child containers recurse first and each container repaints after its children.
	 */
	protected void repaintTree(Container c)
	{
		synchronized (c.getTreeLock())
		{
			for (int i=0; i<c.getComponentCount(); i++)
			{
				Component comp = c.getComponent(i);
	
				if (comp instanceof Container)
					repaintTree((Container)comp);
				else if (comp != null)
					comp.repaint();
			}
	
			if (c != null)
				c.repaint();
		}
	}

	/**
	 * Handles a launch request that arrives while the client runs: it raises the splash if startup
	 * is still running, else launches media when a collection key is given, else brings a visible
	 * workspace to the front, the group workspace first.
	 */
	public void handleLaunchParams(String[] args) {
		InsightLaunchParams launchParams = InsightLaunchParams.getLaunchParams(args);
		if (splash != null) {
			splash.toFront();
		} else if (launchParams != null && launchParams.getCollectionKey() != null) {
			launchMedia(launchParams);
		} else if (getGroupWorkspace() != null && getGroupWorkspace().getFrame().isVisible()) {
			getGroupWorkspace().getFrame().toFront();
		} else if (getMediaWorkspace() != null && getMediaWorkspace().getFrame().isVisible()) {
			getMediaWorkspace().getFrame().toFront();
		}
	}

	/**
	 * Opens the target workspace, shows a cancellable progress dialog from another thread, and
	 * adds the target collection to the selection when needed by repeating the startup steps. It
	 * then opens or activates a requested group and loads each listed medium into the media
	 * workspace. Any failure or cancellation goes to one handler that hides the dialog and shows a
	 * warning; connections close and the wait cursor resets at the end.
	 */
	public void launchMedia(InsightLaunchParams launchParams) {
		if (launchParams != null && launchParams.getCollectionKey() != null) {
			Component parentComponent = null;
			if (launchParams.toGroupWorkspace()) {
             	boolean creatingGWorkspace = (getGroupWorkspace() == null);
             	// The workspace's own initial activity is switched off when the launch opens a
             	// group.
             	boolean performInitActivity = (launchParams.getInitialGroupAttributes() == null);
				goToGroupWorkspace(performInitActivity);
				parentComponent = getGroupWorkspace().getFrame();
				// Wait until a newly created group workspace has performed its initial activity.
				while( performInitActivity && creatingGWorkspace && !getGroupWorkspace().isPerformInitialActivityCalled() ) {
					try {
						Thread.sleep( 10 );
					} catch( Exception exc ) {
					}
				}
			} else {
				goToMediaWorkspace();
				parentComponent = getMediaWorkspace().getDesktop();
			}

			// Cleared when the user cancels; each step below checks it and throws to stop the
			// launch.
			final MutableBoolean keepGoing = new MutableBoolean(true);
			final JOptionPane pane = new JOptionPane("Locating collection server.",
				JOptionPane.PLAIN_MESSAGE, JOptionPane.DEFAULT_OPTION,
				null, new String[]{"Cancel"});
			// The dialog's parent is the workspace frame or the media desktop chosen above.
			final JDialog dialog = pane.createDialog(parentComponent, "Launch");
			// the dialog is modeless on Mac with JVM 1.4 and later
			if (InsightConstants.EXECUTING_ON_MACINTOSH && InsightConstants.JVM_VERSION >= 140) {
				dialog.setModal(false);
			}
			dialog.setSize(300, dialog.getHeight());
			Runnable r = new Runnable() {
				public void run() {
					dialog.show();
					// A modal dialog returns from show() once dismissed, which means cancel.
					if( !InsightConstants.EXECUTING_ON_MACINTOSH || InsightConstants.JVM_VERSION < 140 ) {
						keepGoing.setValue(false);
					}
				}
			};
			// Shown from a separate thread, because a modal show blocks until the dialog is
			// dismissed.
			new Thread(r).start();
			while (!dialog.isShowing()) {
				// Wait for dialog to show, requires that Swing event thread be running.
				try {
					Thread.sleep(10);
				} catch (Exception exc) {}
			}
			InsightSmartClient isc = null;
			TrinityCollectionInfo targetTci = null;
			try {
				// Only collections the user may see can be launched; an unknown key ends the
				// launch with a message.
				targetTci = TrinityCollectionInfo.getTci(CollectionConfiguration.USER_COLLECTIONS, launchParams.getCollectionKey());
				if (targetTci == null) {
					throw new Exception("Sorry, the specified collection server either does not exist\nor is not available to you.");
				}
				isc = new InsightSmartClient(targetTci);
				if (!isc.isConnectionGood(targetTci)) {
					pane.setMessage("Collection server not responding.");
					debugOut("Could not contact collection server.");
					throw new Exception("Collection server not responding.");
				}
				pane.setMessage("Contacted collection server.");
				// If not currently a selected collection, then initialize it at the same time.
				if (!CollectionConfiguration.SELECTED_COLLECTIONS.contains(targetTci)) {
					CollectionConfiguration.SELECTED_COLLECTIONS.addElement(targetTci);
					// Cancellation is checked after the addition, and the addition is undone
					// before stopping.
					if (!keepGoing.getValue()) {
						CollectionConfiguration.SELECTED_COLLECTIONS.removeElement(targetTci);
						throw new Exception("Media launch cancelled.");
					}
					pane.setMessage("Verifying version.");
					// A non-empty result means the server is incompatible, so the target is
					// removed again.
					Vector information = isc.verifyVersion(6, 30, 0);
					if (!information.isEmpty()) {
						debugOut("Collection server " + targetTci.toKeyString() + " version is not compatible.");
						pane.setMessage("Collection server " + targetTci.toKeyString() + " version is not compatible.");
						CollectionConfiguration.SELECTED_COLLECTIONS.removeElement(targetTci);
						throw new Exception("Collection server " + targetTci.toKeyString() + " version is not compatible.");
					}
					if (!keepGoing.getValue()) {
						CollectionConfiguration.SELECTED_COLLECTIONS.removeElement(targetTci);
						throw new Exception("Media launch cancelled.");
					}
					// reconnect to all selected collections
					isc.closeConnections();
					isc = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS);
					try {
						pane.setMessage("Starting user group session.");
						// A session failure removes the target and ends sessions the remaining
						// selection no longer needs.
						startUserGroupSessions();
					} catch (GroupSessionUnavailableException gsuexc) {
						debugOut("Group session unavailable.");
						pane.setMessage("Group session unavailable.");
						CollectionConfiguration.SELECTED_COLLECTIONS.removeElement(targetTci);
						endUserGroupSessionsExclude(CollectionConfiguration.SELECTED_COLLECTIONS);
						throw new Exception("Group session unavailable.");
					}
					try {
						pane.setMessage("Downloading collection server information.");
						// Same download order as startup: collection configuration first, then
						// server properties through a fresh client over the whole selection.
						String commonStandard = downloadCollectionInfo(isc);

						isc.closeConnections();
						isc = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS);
						downloadServerInformation(isc, commonStandard);
					} catch (InvalidTransmissionException ite) {
						debugOut("Invalid transmission.");
						pane.setMessage("Invalid transmission from collection server.");
						CollectionConfiguration.SELECTED_COLLECTIONS.removeElement(targetTci);
						endUserGroupSessionsExclude(CollectionConfiguration.SELECTED_COLLECTIONS);
						throw new Exception("Invalid transmission from collection server.");
					}
					pane.setMessage("Configuring collection.");
					// The reload below updates an already open workspace for the new collection
					// set.
					setCollectionConfiguration(CollectionConfiguration.SELECTED_COLLECTIONS);
					if (getGroupWorkspace() != null) {
						pane.setMessage("Reloading group workspace background.");
						getGroupWorkspace().reloadBackground();
						// Keeps the active window's field states from being applied while reloading.
						getGroupWorkspace().getGroupWindowManager().setIgnoreActiveWindowFields(true);
						pane.setMessage("Reloading collection group.");
						getGroupWorkspace().reloadInitialGroup();
					}
				}
				// Group handling comes before media, so a launch that names both opens the group
				// first.
				if (launchParams.toGroupWorkspace()) {
					if (launchParams.getInitialGroupAttributes() != null) {
						// Launch a group.
						GroupAttributes ga = launchParams.getInitialGroupAttributes();
						debugOut("Found GroupAttributes: " + ga.getGroupName());
						// If virtual collection, use virtual collection name instead of member name
						if( targetTci.getVCIReference() != null )
							ga.setCollectionName( targetTci.getVCIReference().getCollectionName() );
						else
							ga.setCollectionName(targetTci.getCollectionName());
						ga.setReadOnly(true); // Always a read-only media launch.
						// A full group window manager ends the launch before the group is opened.
						if (getGroupWorkspace().getGroupWindowManager().isFull()) {
							throw new Exception("Maximum number of group windows open.\nPlease close a window and try again.");
						}
						if (!keepGoing.getValue()) {
							throw new Exception("Launch group cancelled.");
						}
						// if the group window is already open, activate it, then apply the search criteria
						GroupWindow alreadyOpenGW = getGroupWorkspace().getGroupWindowManager().getGroupWindow(ga.getGroupName(), ga.isReadOnly());
						if ( alreadyOpenGW != null) {
							// already open, so set active
							getGroupWorkspace().getGroupWindowManager().setActiveWindow(alreadyOpenGW);
							if (launchParams.getInitialGwActivity() == InsightLaunchParams.CUSTOM_SEARCH && InsightUtilities.isNonEmpty(launchParams.getSearchCriteria())) {
								alreadyOpenGW.setCriteria(launchParams.getSearchCriteria());
							}
						} else {
							pane.setMessage("Opening group " + ga.getGroupName() + ".");
							pane.repaint();
							try {
								// Paints the updated message now, since opening the group blocks
								// the caller.
								RepaintManager.currentManager(pane).paintDirtyRegions();
							} catch (Exception exc) {}
							debugOut("Opening group " + ga.getGroupName() + ".");
							// The search is queued before openGroup so the new window picks it up.
							if (launchParams.getInitialGwActivity() == InsightLaunchParams.CUSTOM_SEARCH && InsightUtilities.isNonEmpty(launchParams.getSearchCriteria())) {
								getGroupWorkspace().getGroupWindowManager().deliverSearchToNextGroup(launchParams.getSearchCriteria());
							}
							GroupWindow gw = getGroupWorkspace().getGroupWorkspaceMenu().openGroup(ga);
							getGroupWorkspace().getGroupWorkspaceMenu().deselectMenus();
							if (gw == null) {
								throw new Exception("Group " + ga.getGroupName() + " does not exist.");
							}
						}
					}
					if (launchParams.getInitialGwActivity() == InsightLaunchParams.DO_NOTHING) {
						getGroupWorkspace().getGroupWorkspaceMenu().deselectMenus();
					} else if (launchParams.showSearchMenu()) {
						debugOut("Calling getGroupWorkspace().getGroupWorkspaceMenu().menuSearch().");
						getGroupWorkspace().getGroupWorkspaceMenu().menuSearch();
					}
				}
				if (launchParams.toMediaWorkspace()) {
					List mediaToLaunch = launchParams.getMediaToLaunch();
					if (InsightUtilities.isNonEmpty(mediaToLaunch)) {
						goToMediaWorkspace();
						dialog.toFront();
						for (int i = 0; (mediaToLaunch != null) && (i < mediaToLaunch.size()); i++) {
							InsightLaunchMedium launchMedium = (InsightLaunchMedium) mediaToLaunch.get(i);
							// Media with a non-positive object or image ID are skipped without a
							// message.
							if (launchMedium.getObjectID() > 0 && launchMedium.getImageID() > 0) {		
								List mediaFiles;
								// With no live connection mediaFiles stays null and the medium is
								// skipped.
								if (isc.areConnectionsGood()) {
									mediaFiles = isc.getImageFiles(launchMedium.getImageID(), targetTci);
								} else {
									mediaFiles = null;
								}
								if (InsightUtilities.isNonEmpty(mediaFiles)) {
									ImageLinkThumbnail thumb = new ImageLinkThumbnail(launchMedium.getObjectID(), launchMedium.getImageID(),
										targetTci, new String[0], 1, (ImageFile)mediaFiles.get(0));
									pane.setMessage("Loading media thumbnail " + (i + 1) + ".");
									if (!keepGoing.getValue()) {
										throw new Exception("Media launch cancelled.");
									}
									// Polls every 100 ms until the thumbnail is ready, loading has
									// stopped, or the user cancels.
									thumb.startLoading();
									while (keepGoing.getValue() && !thumb.thumbnailImageReady() && !thumb.isLoadStopped()) {
										try {
											Thread.sleep(100);
										} catch (Exception exc) {}
									}
									if (!keepGoing.getValue()) {
										throw new Exception("Media launch cancelled.");
									}
									// A stopped load without an image falls to the stock-icon
									// branch, which covers audio, video, QTVR and misc media only.
									if (thumb.thumbnailImageReady()) {
										pane.setMessage("Adding media to workspace.");
										if (!keepGoing.getValue()) {
											throw new Exception("Media launch cancelled.");
										}
										MediaViewer viewer = getMediaWorkspace().addMedia(thumb, mediaFiles, launchMedium.getMediaResolution(), isc);
										if (viewer != null && launchMedium.isMediaPositionSet()) {
											viewer.setLocation(launchMedium.getMediaPosition());
										}
									} else {
										ImageFile imageFile = (ImageFile) mediaFiles.get(0);
										int mediaType = (imageFile != null ? imageFile.getMediaType() : -1);
										// audio, video, QTVR and misc media use a stock thumbnail icon
										if ((mediaType == ImageFile.MEDIA_TYPE_AUDIO) || (mediaType == ImageFile.MEDIA_TYPE_VIDEO) ||
											(mediaType == ImageFile.MEDIA_TYPE_QTVR) || (mediaType == ImageFile.MEDIA_TYPE_MISC)) {
											ImageIcon mediaIcon = null; 
											if (mediaType == ImageFile.MEDIA_TYPE_AUDIO) mediaIcon = InsightConstants.AUDIO_THUMB_IMAGE;
											else if (mediaType == ImageFile.MEDIA_TYPE_VIDEO) mediaIcon = InsightConstants.VIDEO_THUMB_IMAGE;
											else if (mediaType == ImageFile.MEDIA_TYPE_QTVR) mediaIcon = InsightConstants.QTVR_THUMB_IMAGE;
											else if (mediaType == ImageFile.MEDIA_TYPE_MISC) mediaIcon = InsightConstants.MISC_THUMB_IMAGE;
											thumb = new ImageLinkThumbnail(launchMedium.getObjectID(), launchMedium.getImageID(),
												targetTci, new String[0], mediaType, mediaIcon);
											pane.setMessage("Adding multi-media to workspace.");
											if (!keepGoing.getValue()) {
												throw new Exception("Media launch cancelled.");
											}
											MediaViewer viewer = getMediaWorkspace().addMedia(thumb, mediaFiles, launchMedium.getMediaResolution(), isc);
											if (viewer != null && launchMedium.isMediaPositionSet()) {
												viewer.setLocation(launchMedium.getMediaPosition());
											}
										} else {
											// Any other media type with a failed thumbnail ends
											// the launch with an error.
											pane.setMessage("Media thumbnail failed to load, mediaID: " + launchMedium.getImageID());
											debugOut("Thumbnail failed to load, mediaID: " + launchMedium.getImageID());
											throw new Exception("Media thumbnail failed to load, mediaID: " + launchMedium.getImageID());
										}
									}
								}
							}
						}
						// A single-shot timer 300 ms later sends workspace-load-images back to
						// this object, which starts the image loads.
						CommandTimer timer = new CommandTimer(300, (Insight) InsightConstants.main, "workspace-load-images");
						timer.setRepeats(false);
						timer.start();
					}
				}
			} catch (Exception exc) {
				// Hides the progress dialog before the error dialog so the two never overlap; on
				// Mac the modeless dialog's cancel flag is set here by hand.
				try {
					if (dialog.isVisible()) {
						dialog.setVisible(false);
						dialog.dispose();
						// the modeless Mac dialog does not signal cancel by itself
						if (InsightConstants.EXECUTING_ON_MACINTOSH && InsightConstants.JVM_VERSION >= 140) {
							keepGoing.setValue(false);
						}
					}
				} catch (Exception e) {}
				debugOut("Show error dialog: " + exc.getMessage());
				debugOut("exc:\n" + InsightUtilities.getStackTrace(exc));
				// Uses the stack trace as text when the exception has no message.
				JOptionPane.showMessageDialog(parentComponent, 
					((exc.getMessage() != null) ? exc.getMessage() : InsightUtilities.getStackTrace(exc)),
					"Launch Error", JOptionPane.WARNING_MESSAGE);
				debugOut("Error dialog closed.");
			}
			// Runs on every path, so the last client opened above is always closed.
			if (isc != null) {
				isc.closeConnections();
			}
			// To prevent getting stuck.
			try {
				// Closes a dialog still visible after a successful launch.
				if (dialog.isVisible()) {
					dialog.setVisible(false);
					dialog.dispose();
					if (InsightConstants.EXECUTING_ON_MACINTOSH && InsightConstants.JVM_VERSION >= 140) {
						keepGoing.setValue(false);
					}
				}
			} catch (Exception exc) {}
			showWaitCursor(false);
		}
	}

	/**
	 * Adds targetTci to the selection without dialogs and returns whether it is now usable; null
	 * gives false and an already selected collection gives true. Without a group workspace it also
	 * adds the target to USER_COLLECTIONS and runs the checks with a client over all selections;
	 * with one it first connects to the target alone, then reloads the workspace background and
	 * group. Most failure paths remove the target from SELECTED_COLLECTIONS before returning
	 * false.
	 */
	public boolean launchCollection (TrinityCollectionInfo targetTci) {

		InsightSmartClient isc = null;

		if (targetTci == null) {
			return false;
		}

		// If already a part of the selected collections we need not do anything
		if (CollectionConfiguration.SELECTED_COLLECTIONS.contains(targetTci) == true) {
			return true;
		}

		// No group workspace yet: set the collection up without reloading the workspace
		if (getGroupWorkspace() == null) {
			// With no workspace yet, only the shared configuration is updated; nothing is
			// reloaded.
			debugOut("launchCollection: Initializing the GroupWorkspace");
			if (CollectionConfiguration.SELECTED_COLLECTIONS == null)
				CollectionConfiguration.SELECTED_COLLECTIONS = new Vector();
			CollectionConfiguration.SELECTED_COLLECTIONS.addElement(targetTci);
			CollectionConfiguration.USER_COLLECTIONS.addElement(targetTci);
			isc = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS);
			if (isc.areConnectionsGood() == true) {
				debugOut("Verifying version.");
				// A non-empty result lists incompatible servers, so the target is removed and
				// false returned.
				Vector information = isc.verifyVersion(6, 30, 0);
				if (information.isEmpty() == false) {
					debugOut("Collection server " + targetTci.toKeyString() + " version is not compatible.");
					CollectionConfiguration.SELECTED_COLLECTIONS.removeElement(targetTci);    
					isc.closeConnections();
					return false;
				}
				try {
					debugOut("Starting user group session.");
					startUserGroupSessions();
				}
				catch (GroupSessionUnavailableException gsuexc) {
					debugOut("Group session unavailable.");
					CollectionConfiguration.SELECTED_COLLECTIONS.removeElement(targetTci);    
					endUserGroupSessionsExclude(CollectionConfiguration.SELECTED_COLLECTIONS);
					isc.closeConnections();
					return false;
				}
				try {
					debugOut("Downloading collection server information.");
					String commonStandard = downloadCollectionInfo(isc);  
					isc.closeConnections();
					isc = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS);
					downloadServerInformation(isc, commonStandard);
				}
				catch (InvalidTransmissionException ite) {
					debugOut("Invalid transmission from collection server.");
					CollectionConfiguration.SELECTED_COLLECTIONS.removeElement(targetTci);    
					endUserGroupSessionsExclude(CollectionConfiguration.SELECTED_COLLECTIONS);
					isc.closeConnections();
					return false;
				}
				debugOut("Configuring collection.");
				setCollectionConfiguration(CollectionConfiguration.SELECTED_COLLECTIONS);
			}
			else {
				debugOut("Could not contact collection server.");
				CollectionConfiguration.SELECTED_COLLECTIONS.removeElement(targetTci);
				CollectionConfiguration.USER_COLLECTIONS.removeElement(targetTci);
				isc.closeConnections();
				return false;
			}
			// Closes the client made for server information before reporting success.
			if (isc != null)
				isc.closeConnections();
			return true;
		}

		try {	
			if (CollectionConfiguration.SELECTED_COLLECTIONS.contains(targetTci)) {
				return true;
			}

			// Checks the target alone before adding it, so an unreachable server never enters the
			// selection here.
			isc = new InsightSmartClient(targetTci);
			
			if (isc.isConnectionGood(targetTci) == true) {
				CollectionConfiguration.SELECTED_COLLECTIONS.addElement(targetTci);
				CollectionConfiguration.USER_COLLECTIONS.addElement(targetTci);
				debugOut("Verifying version.");
				Vector information = isc.verifyVersion(6, 30, 0);
				if (information.isEmpty() == true) {
					isc.closeConnections();  // open a new connection that knows about all the servers
					isc = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS);
					try {
						debugOut("Starting user group session.");
						startUserGroupSessions();
					}
					catch (GroupSessionUnavailableException gsuexc) {
						debugOut("Group session unavailable.");
						CollectionConfiguration.SELECTED_COLLECTIONS.removeElement(targetTci);
						endUserGroupSessionsExclude(CollectionConfiguration.SELECTED_COLLECTIONS);
						isc.closeConnections();
						return false;
					}
					try {
						debugOut("Downloading collection server information.");
						String commonStandard = downloadCollectionInfo(isc);
						// Unlike the no-workspace branch, the same client is used for both
						// downloads.
						downloadServerInformation(isc, commonStandard);
					}
					catch (InvalidTransmissionException ite) {
						debugOut("Invalid transmission from collection server.");
						CollectionConfiguration.SELECTED_COLLECTIONS.removeElement(targetTci);
						endUserGroupSessionsExclude(CollectionConfiguration.SELECTED_COLLECTIONS);
						isc.closeConnections();
						return false;
					}
					debugOut("Configuring collection.");
					setCollectionConfiguration(CollectionConfiguration.SELECTED_COLLECTIONS);
					// Reloads the background and initial group so an open workspace shows the new
					// collection set.
					if (getGroupWorkspace() != null) {
						debugOut("Reloading group workspace background.");
						getGroupWorkspace().reloadBackground();
						// Keeps the active window's field states from being applied while reloading.
						getGroupWorkspace().getGroupWindowManager().setIgnoreActiveWindowFields(true);
						debugOut("Reloading collection group.");
						getGroupWorkspace().reloadInitialGroup();
					}
					if (isc != null)
						isc.closeConnections();
					return true;
				}
				else {
					debugOut("Collection server " + targetTci.toKeyString() + " version is not compatible.");
					CollectionConfiguration.SELECTED_COLLECTIONS.removeElement(targetTci);
					isc.closeConnections();    
					return false;
				}
			}
			else {
				debugOut("Could not contact collection server.");
			}
		}
		catch (Exception exc) {
			// Any unexpected exception is only logged; the method then closes the client and
			// returns false.
			debugOut("exc:\n" + InsightUtilities.getStackTrace(exc));
		}
		if (isc != null)
			isc.closeConnections();

		return false;
	}
	
	/**
	 * CommandTimer events carry their own command string; other events use their action command.
	 * Only workspace-load-images is handled here.
	 */
	public void actionPerformed (ActionEvent e) {
		String command; 

		if (e.getSource() instanceof CommandTimer) {
			command = ((CommandTimer) e.getSource()).getCommand();
		} else {
			command = e.getActionCommand();
		}

		debugOut("Received command: " + command);

		if (command.equals("workspace-load-images")) {
			if (getMediaWorkspace() != null) {
				// Starts SIMULTANEOUS_IW_LOADS image loads at once; each loadNextImage call starts
				// one.
				for (int i=0; i < CollectionConfiguration.SIMULTANEOUS_IW_LOADS; i++) {
					getMediaWorkspace().loadNextImage();
				}
			}
		}
	}

  
	/////////////////////////////////////////////////////////////////////////////////
	//  Security callback handler methods
	/////////////////////////////////////////////////////////////////////////////////
	
	public String getUsername() {
		return insightUsername;
	}
  
	/**
	 * Supplies the password typed in the login dialog, or the default one, to the login manager's
	 * callbacks.
	 */
	public String getPassword() {
		 return insightPassword;
	}

	/**
	 * Null until configureLoginManager runs during authentication.
	 */
	public InsightUserManager getInsightLoginManager() {
		return insightLoginManager;
	}
}
