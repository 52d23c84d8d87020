package com.talrabex.insight.admin;

import com.talrabex.insight.admin.adminmetal.AdminMetalTheme;
import com.talrabex.insight.admin.collserver.CollectionServer;
import com.talrabex.insight.admin.collserver.CollectionServerNode;
import com.talrabex.insight.admin.collserver.CollectionServersRootNode;
import com.talrabex.insight.admin.collserver.mediacreation.InsightAdminMediaCreationConfig;
import com.talrabex.insight.admin.lunaserver.LunaServer;
import com.talrabex.insight.admin.lunaserver.LunaServerNode;
import com.talrabex.insight.admin.lunaserver.LunaServersRootNode;
import com.talrabex.insight.admin.userserver.EncryptionUtilityRootNode;
import com.talrabex.insight.admin.userserver.UserServer;
import com.talrabex.insight.admin.userserver.UserServerNode;
import com.talrabex.insight.admin.userserver.UserServersRootNode;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.core.license.InsightLicenseClientManager;
import com.talrabex.insight.core.util.CoreConstants;
import com.talrabex.insight.server.Debug;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.FocusManager;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

/**
 * Insight Administration Framework.  Does the following: <UL>
 *
 * <LI>Listens for and handles actions triggered
 * in the InsightAdministrator window.
 *
 * <LI>Contains model of the contol panel tree.
 *
 * <LI>Handles user, collection, and Luna server information stored to disk. </UL>
 *
 */
public class InsightAdministrator implements ActionListener
{
    public static final String WINDOW_ICON_PATH =                  "images/insight-icon.gif";
    public static final String FRAME_ICON_PATH =                   "images/insight-icon.gif";
    public static final String DEFAULT_NODE_ICON_PATH =            "images/defaultnode-icon.gif";
    public static final String CONTROL_PANEL_ROOT_NODE_ICON_PATH = "images/root-node-icon.gif";
    public static final String NO_IMAGE_PATH =                     "images/noimage.gif";


    //standard node icons
    public static final String ENCRYPTION_ROOT_NODE_ICON_PATH =
                                   "images/encryption-root-node-icon.gif";
    public static final String USER_SERVERS_ROOT_NODE_ICON_PATH =
                                   "images/user-servers-root-node-icon.gif";
    public static final String USER_SERVER_NODE_ICON_PATH =
                                   "images/user-server-node-icon.gif";
    public static final String USER_SERVER_NODE_DISCONNECTED_ICON_PATH =
                                   "images/disconnected-user-server-node-icon.gif";
    public static final String USER_SERVER_COLLECTIONS_NODE_ICON_PATH =
                                   "images/user-server-collections-node-icon.gif";
    public static final String USER_SERVER_USERS_NODE_ICON_PATH =
                                   "images/user-server-users-node-icon.gif";
    public static final String USER_SERVER_USER_GROUPS_NODE_ICON_PATH =
                                   "images/user-server-user-groups-node-icon.gif";
    public static final String USER_SERVER_USER_SHARES_NODE_ICON_PATH =
                                   "images/user-server-user-groups-node-icon.gif";
    public static final String USER_SERVER_USER_PROFILES_NODE_ICON_PATH =
                                   "images/user-server-user-profiles-node-icon.gif";
    public static final String USER_SERVER_IMAGE_GROUP_FILES_NODE_ICON_PATH =
                                   "images/user-server-image-group-files-node-icon.gif";
    public static final String US_USER_GROUP_NODE_ICON_PATH =
                                   "images/us-user-group-node-icon.gif";
    public static final String US_IMAGE_GROUP_FILE_NODE_ICON_PATH =
                                   "images/us-image-group-file-node-icon.gif";
    public static final String COLLECTION_SERVERS_ROOT_NODE_ICON_PATH =
                                   "images/collection-servers-root-node-icon.gif";
    public static final String COLLECTION_SERVER_NODE_ICON_PATH =
                                   "images/collection-server-node-icon.gif";
    public static final String COLLECTION_SERVER_NODE_DISCONNECTED_ICON_PATH =
                                   "images/disconnected-collection-server-node-icon.gif";
    public static final String COLLECTION_SERVER_USER_GROUPS_NODE_ICON_PATH =
                                   "images/collection-server-user-groups-node-icon.gif";
    public static final String COLLECTION_SERVER_PROFILES_NODE_ICON_PATH =
                                   "images/collection-server-profiles-node-icon.gif";
    public static final String COLLECTION_SERVER_PROFILES_NODE_CHILD_ICON_PATH =
                                   "images/collection-server-profiles-node-child-icon.gif";
    public static final String COLLECTION_SERVER_MEDIA_GROUPS_NODE_ICON_PATH =
                                   "images/collection-server-media-groups-node-icon.gif";
    public static final String COLLECTION_SERVER_FIELD_STANDARDS_NODE_ICON_PATH =
                                   "images/collection-server-field-standards-node-icon.gif";
    public static final String COLLECTION_SERVER_CONNECTION_POOLS_NODE_ICON_PATH =
                                   "images/collection-server-connection-pools-node-icon.gif";
    public static final String COLLECTION_SERVER_CONFIGURATIONS_NODE_ICON_PATH =
                                   "images/collection-server-configurations-node-icon.gif";
    public static final String COLLECTION_SERVER_FIELDS_NODE_ICON_PATH =
                                   "images/collection-server-fields-node-icon.gif";
    public static final String COLLECTION_SERVER_FIELD_GROUPS_NODE_ICON_PATH =
                                   "images/collection-server-field-groups-node-icon.gif";
    public static final String COLLECTION_SERVER_VOCABULARIES_NODE_ICON_PATH =
                                   "images/collection-server-vocabularies-node-icon.gif";
    public static final String COLLECTION_SERVER_VOCAB_VALUES_NODE_ICON_PATH =
                                   "images/collection-server-vocab-values-node-icon.gif";
    public static final String COLLECTION_SERVER_TASKS_NODE_ICON_PATH =
                                   "images/collection-server-tasks-node-icon.gif";
    public static final String COLLECTION_SERVER_MPD_NODE_ICON_PATH =
                                   "images/collection-server-mpd-node-icon.gif";
    public static final String COLLECTION_SERVER_STOP_LIST_ICON_PATH =
                                   "images/collection-server-stop-list-node-icon.gif";
    public static final String COLLECTION_SERVER_TABLES_ICON_PATH =
                                   "images/collection-server-tables-node-icon.gif";
    public static final String COLLECTION_SERVER_JOINS_ICON_PATH =
                                   "images/collection-server-joins-node-icon.gif";
    public static final String COLLECTION_SERVER_LPS_ICON_PATH =
                                   "images/collection-server-lps-node-icon.gif";
    public static final String COLLECTION_SERVER_SPS_ICON_PATH =
                                   "images/collection-server-sps-node-icon.gif";
    public static final String COLLECTION_SERVER_MEDE_NODE_ICON_PATH =
                                   "images/collection-server-mede-node-icon.gif";
    public static final String COLLECTION_CREATION_INVOKE_INDEXER_ICON_PATH =
                                   "images/collection-creation-indexer-icon.gif";
    public static final String COLLECTION_CREATION_IMAGE_CREATION_ICON_PATH =
                                   "images/collection-creation-image-creation-icon.gif";
    public static final String COLLECTION_CREATION_OBJECT_IMAGE_MAP_ICON_PATH =
                                   "images/collection-creation-object-image-mapping-icon.gif";
    public static final String CC_PUBLISH_MEDIA_BATCH_ICON_PATH =
                                   "images/cc-publish-media-batch-icon.gif";
    public static final String ADMINISTERED_SERVER_ACCOUNTS_NODE_ICON_PATH =
                                   "images/administered-server-accounts-node-icon.gif";
    public static final String DEFAULT_CONFIG_FILE_PROPERTIES_ICON_PATH =
                                   "images/default-config-file-properites-icon.gif";

    public static final String LUNA_SERVERS_ROOT_NODE_ICON_PATH =
                                    "images/LUNA-Windows-Icon-16x16.gif";
    public static final String LUNA_SERVER_NODE_ICON_PATH =
                                    "images/user-server-node-icon.gif";
    public static final String LUNA_SERVER_NODE_DISCONNECTED_ICON_PATH =
                                    "images/disconnected-user-server-node-icon.gif";
    public static final String LUNA_SERVER_APPCONFIGS_NODE_ICON_PATH =
                                    "images/user-server-users-node-icon.gif";
    public static final String LUNA_SERVER_COLLECTIONS_NODE_ICON_PATH =
                                     "images/user-server-collections-node-icon.gif";
    public static final String LUNA_SERVER_CREDENTIALCOLMAP_NODE_ICON_PATH =
                                     "images/user-server-users-node-icon.gif";
    public static final String LUNA_SERVER_CREDENTIALS_NODE_ICON_PATH =
                                     "images/user-server-users-node-icon.gif";
    public static final String LUNA_SERVER_EXTENDED_COLL_PROPS_NODE_ICON_PATH =
                                     "images/user-server-users-node-icon.gif";
    public static final String LUNA_SERVER_IP_RANGES_NODE_ICON_PATH =
                                     "images/user-server-users-node-icon.gif";
    public static final String LUNA_SERVER_USERS_NODE_ICON_PATH =
                                    "images/user-server-users-node-icon.gif";
    public static final String LUNA_SERVER_MEDIA_FIELDS_NODE_ICON_PATH =
                                    "images/collection-server-field-standards-node-icon.gif";

    /**
     * This is a relative name, so the store is read and written in the process's working
     * directory. It holds both server records and program settings.
     */
    public static final String STORE_FILE =                "InsightAdminStore.dat";
    /**
     * The three record prefixes do not start with one another, so each scan picks up only its own
     * kind of record.
     */
    public static final String STORE_USER_SERVER_PREFIX =  "UserServer";
    public static final String STORE_LUNA_SERVER_PREFIX =  "LunaServer";
    public static final String STORE_FIELD_TOKEN =         "FieldToken"; //Key for storing delimiter
    public static final String STORE_COLLECTION_SERVER_PREFIX =
                                                           "CollectionServer";
    /**
     * The divider is also written under FieldToken, and readers use whatever that key holds.
     */
    public static final String STORE_FIELD_DIVIDER =       "|";

    public static final String STORE_MEDIA_GEN_CONFIG_KEY = "MediaGenerationConfig";
    public static final String STORE_RESAMPLE_DURING_RESIZE_KEY = "ResampleDuringResizeMode";
    public static final String STORE_PROCESS_SOURCE_IMAGE = "ProcessSourceImage";

    /**
     * These are the values stored under MediaGenerationConfig; 1 is also the default when the key
     * is missing.
     */
    public static final int MEDIA_GEN_USE_JAI = 0;
    public static final int MEDIA_GEN_USE_IMAGEJ = 1;
    public static final int MEDIA_GEN_USE_EXTERNAL_TOOL = 2;

    public static final String COMMAND_NEW_USER_SERVER =
                                    "New User Server Command";
    public static final String COMMAND_NEW_COLLECTION_SERVER =
                                    "New Collection Server Command";
    public static final String COMMAND_NEW_ENCRYPTION_DIALOG =
                                    "New Encryption";
    public static final String COMMAND_NEW_LUNA_SERVER =
                                    "New Luna Server Command";

    public static final String WINDOW_TITLE =
                                    "Insight Administration Console";

    public static final String ROOT_NODE_TITLE =
                                    "Console Root";
    public static final String ENCRYPT_ROOT_NODE_TITLE =
                                    "Encryption";
    public static final String USER_SERVERS_ROOT_NODE_TITLE =
                                    "User Managers";
    public static final String COLL_SERVERS_ROOT_NODE_TITLE =
                                    "Collection Managers";
    public static final String LUNA_SERVERS_ROOT_NODE_TITLE =
                                    "LUNA Managers";

    public static final String FILE_MENU_NAME =
                                    "File";
    public static final String NEW_WINDOW_MENU_ITEM_NAME =
                                    "New window";
    public static final String EXIT_MENU_ITEM_NAME =
                                    "Exit";
    public static final String EDIT_MENU_NAME =
                                    "Edit";
    public static final String MEDIA_GEN_MENU_ITEM_NAME =
                                    "JPEG Generation Configuration";
    public static final String HELP_MENU_NAME =
                                    "Help";
    public static final String HELP_MAIN =
                                    "Launch Help";
    public static final String HELP_LUNA =
                                    "Example Vendor Home Page";
    public static final String HELP_ABOUT =
                                    "About Insight Administrator Tools";
    public static final String WINDOW_MENU_NAME =
                                    "Window";
    public static final String CASCADE_MENU_ITEM_NAME =
                                    "Cascade";
    public static final String TILE_MENU_ITEM_NAME =
                                    "Tile";

    public static final Dimension INITIAL_FRAME_SIZE = new Dimension(1024, 768);

    public static final String DEFAULT_HELP_FILE = "http://www.vendor.example/admin/help.html";
    public static String HELP_FILE_KEY = "HelpFilename";
    public static String HELP_FILE = DEFAULT_HELP_FILE;
    public static boolean RESAMPLE_DURING_RESIZE = true;
    public static boolean PROCESS_SOURCE_IMAGE = false;
    public static String[] MISC_FILE_EXTS = CoreConstants.DEFAULT_MISC_FILE_EXTS;

    public static boolean LICENSED_JP2K_ENCODER = false;
    public static InsightLicenseClientManager licenseManager = null;

    public static final String LICENSE_FILE_PATH_KEY = "LicenseFilePath";
    public static final String DEFAULT_LICENSE_FILE_PATH = "License-Files";
    public static String licenseFilePath = DEFAULT_LICENSE_FILE_PATH;

    /**
     * "1" keeps the JPEG 2000 licence expiry check on; only "No" or "0" turn it off.
     */
    public static String DEFAULT_WARN_JPEG2000_LICENSE = "1";

    //static pointer to the running instance
    public static InsightAdministrator insightAdministrator = null;

    //these are images, so SHOULD be shared between all the images that
    //refer to them
    public static ImageIcon NO_IMAGE = null;
    public static ImageIcon DEFAULT_NODE_ICON = null;
    public static ImageIcon FRAME_ICON = null;

    public static String FC_DIRECTORY_PATH = ".";

    //static vector containing the name of the user servers to
    //prevent the user from creating servers with duplicate names.
    protected static Vector existingUserServerNames = new Vector();

    //static vector containing the name of the collection servers to
    //prevent the user from creating servers with duplicate names.
    protected static Vector existingCollectionServerNames = new Vector();

    //static vector containing the name of the luna servers to
    //prevent the user from creating servers with duplicate names.
    protected static Vector existingLunaServerNames = new Vector();

    //window components:
    protected JFrame mainFrame;

    protected AdminDesktopPane desktopPane;

    //menu components:
    protected JMenuBar menuBar;

    protected JMenu fileMenu;

    protected JMenuItem newWindowMenuItem;

    protected JMenuItem exitMenuItem;

    protected JMenu editMenu;

    protected JMenuItem mediaGenerationMenuItem;


    protected JMenu windowMenu;

    protected JMenuItem cascadeMenuItem;

    protected JMenuItem tileMenuItem;

    //the help menu

    protected JMenu helpMenu;
    protected JMenuItem launchHelpItem;
    protected JMenuItem launchLunaItem;
    protected JMenuItem aboutItem;

    //data model objects:
    protected DefaultTreeModel treeModel;

    protected ControlPanelRootNode root;

    protected ControlPanelNode encrypt;

    protected UserServersRootNode userServersRootNode;

    protected CollectionServersRootNode collectionServersRootNode;

    protected LunaServersRootNode lunaServersRootNode;


    //controlling object for help
    protected InsightAdministratorHelp helpController = null;

    protected InsightAdministratorAbout aboutWindow = null;

    protected EditDialog mediaGenerationConfigWindow = null;

    protected InsightAdministratorEncryptionWindow  encryptionTesterWindow = null;


    //=====================================================//
    //
    //  InsightAdministrator
    //
    //=====================================================//
    /**
     * Constructs a Insight Administrator.  This includes
     * creating all the structurual data and the graphical
     * components that are made visible to the user.
     *
     */
    public InsightAdministrator()
    {
        // The settings below come from the same store file as the server records. A missing file
        // leaves every setting at its default.
        Properties licenseProps = loadProperties(STORE_FILE);
        licenseFilePath = licenseProps.getProperty(LICENSE_FILE_PATH_KEY,
                                                   DEFAULT_LICENSE_FILE_PATH);
        licenseManager = new InsightLicenseClientManager(licenseFilePath);
        boolean checkExpire = true;

        // Only "No" or "0", in any letter case, turn off the expiry check; the default "1" and any
        // other text keep it on.
        String warnVal = licenseProps.getProperty("WarnJPEG2KLicense", DEFAULT_WARN_JPEG2000_LICENSE);
        if(warnVal.equalsIgnoreCase("No") || warnVal.equalsIgnoreCase("0"))
            checkExpire = false;
        // The result is kept in a static flag for image processing to read. A false result only
        // logs a message and does not stop start-up.
        LICENSED_JP2K_ENCODER = licenseManager.checkInsightJp2kEncoderLicense(checkExpire);
        if(!LICENSED_JP2K_ENCODER)
            debugOut("No Jpeg2000 Files will be generated during image processing.");
        //the help location can be overridden in the store file
        HELP_FILE = licenseProps.getProperty(HELP_FILE_KEY, DEFAULT_HELP_FILE);
        helpController = new InsightAdministratorHelp();

        // The default is the current static value, so a missing key keeps true. Only "No" or "0"
        // turn it off; any other text, even "false", turns it on.
        String mode = licenseProps.getProperty(STORE_RESAMPLE_DURING_RESIZE_KEY,
                                 (RESAMPLE_DURING_RESIZE? "1" : "0"));
        if(mode.equalsIgnoreCase("No") || mode.equalsIgnoreCase("0"))
            RESAMPLE_DURING_RESIZE = false;
        else
            RESAMPLE_DURING_RESIZE = true;

        // Same rule with a default of false: "No" or "0" give false, and any other stored text
        // gives true.
        mode = licenseProps.getProperty(STORE_PROCESS_SOURCE_IMAGE,
                                 (PROCESS_SOURCE_IMAGE? "1" : "0"));
        if(mode.equalsIgnoreCase("No") || mode.equalsIgnoreCase("0"))
            PROCESS_SOURCE_IMAGE = false;
        else
            PROCESS_SOURCE_IMAGE = true;

        String miscExtString = licenseProps.getProperty("MiscFileExtensionList", "");
        // The trimmed value must have at least two characters, so a single character keeps the
        // defaults. "jpg, tif" becomes {"jpg", "tif"}, while "a,,b" keeps an empty entry in the
        // middle.
        if(miscExtString.trim().length() > 1)
        {
            String[] miscExts = miscExtString.split(",");
            for(int a = 0; a < miscExts.length; a++)
                miscExts[a] = miscExts[a].trim();
            MISC_FILE_EXTS = miscExts;
        }

        //create the images singletons
        NO_IMAGE = IconMaker.createImage(NO_IMAGE_PATH);
        DEFAULT_NODE_ICON = IconMaker.createImage(DEFAULT_NODE_ICON_PATH);
        FRAME_ICON = IconMaker.createImage(FRAME_ICON_PATH);

        // This is set before the nodes, menus and windows are built, so anything they reach
        // through getInsightAdministrator() finds this instance instead of null.
        insightAdministrator = this; //set static pointer

        //the debug level can be set automatically...
        Debug.setDebugLevel(Debug.HIGH);

        //create the data structures that this class references
        mainFrame = new JFrame();
        //this object handles focus management

        FocusManager.setCurrentManager(new AdminFocusManager());
        //make the frame have the desired window icon for this application
        ImageIcon temp = IconMaker.createImage(WINDOW_ICON_PATH);
        // The window icon is optional; a null result keeps the default frame icon.
        if(temp != null)
            mainFrame.setIconImage(temp.getImage());

        // The theme has to be in place before the look and feel is installed. If installation
        // fails, the error is logged and start-up continues with the current look and feel.
        MetalLookAndFeel.setCurrentTheme(new AdminMetalTheme());
        try
        {
            UIManager.setLookAndFeel(new InsightAdministratorClosure(this));
        }
        catch(Exception error)
        {
            Debug.debugOut("Error installing look and feel: " + error);
        }

        // The frame was created before the look and feel changed, so its component tree is
        // refreshed to the new UI.
        SwingUtilities.updateComponentTreeUI(mainFrame);
        mainFrame.addWindowListener(new InsightAdministratorClosure2(this));

        mainFrame.setTitle(WINDOW_TITLE);

        root =          new ControlPanelRootNode(this, ROOT_NODE_TITLE);
        encrypt =       new EncryptionUtilityRootNode(this, ENCRYPT_ROOT_NODE_TITLE);
        userServersRootNode = new UserServersRootNode(this, USER_SERVERS_ROOT_NODE_TITLE);
        collectionServersRootNode = new CollectionServersRootNode(this, COLL_SERVERS_ROOT_NODE_TITLE);
        lunaServersRootNode = new LunaServersRootNode(this, LUNA_SERVERS_ROOT_NODE_TITLE);

        // The access mode decides which server roots appear under the console root; an
        // unrecognised mode shows all three.
        switch(AdminServerAccessManager.getServerAccessMode())
        {
            case AdminServerAccessManager.USER_SERVERS_ONLY:
                root.add(userServersRootNode);
                break;
            case AdminServerAccessManager.COLLECTION_SERVERS_ONLY:
                root.add(collectionServersRootNode);
                break;
            case AdminServerAccessManager.LUNA_SERVERS_ONLY:
                root.add(lunaServersRootNode);
                break;
            default: //default behaviour should be to let all be accessed
                root.add(userServersRootNode);
                root.add(collectionServersRootNode);
                root.add(lunaServersRootNode);
        }

        // The model wraps root after its children are attached, and every ControlWindow is given
        // this same model.
        treeModel = new DefaultTreeModel(root);
        desktopPane = new AdminDesktopPane();

        menuBar = new JMenuBar();
        mainFrame.setJMenuBar(menuBar);

        fileMenu = new JMenu(FILE_MENU_NAME);
        fileMenu.setMnemonic(KeyEvent.VK_F);
        menuBar.add(fileMenu);

        exitMenuItem = new JMenuItem(EXIT_MENU_ITEM_NAME);
        exitMenuItem.setMnemonic(KeyEvent.VK_X);
        exitMenuItem.addActionListener(this);
        fileMenu.add(exitMenuItem);

        windowMenu = new InsightAdministratorClosure3(this, WINDOW_MENU_NAME);
        windowMenu.setMnemonic(KeyEvent.VK_W);
        menuBar.add(windowMenu);

        newWindowMenuItem = new JMenuItem(NEW_WINDOW_MENU_ITEM_NAME,
                KeyEvent.VK_N);
        newWindowMenuItem.setAccelerator(
                KeyStroke.getKeyStroke(KeyEvent.VK_N, Event.CTRL_MASK));
        newWindowMenuItem.addActionListener(this);
        windowMenu.add(newWindowMenuItem);

        cascadeMenuItem = new JMenuItem(CASCADE_MENU_ITEM_NAME);
        cascadeMenuItem.addActionListener(this);
        cascadeMenuItem.setMnemonic(KeyEvent.VK_C);
        windowMenu.add(cascadeMenuItem);

        tileMenuItem = new JMenuItem(TILE_MENU_ITEM_NAME);
        tileMenuItem.addActionListener(this);
        tileMenuItem.setMnemonic(KeyEvent.VK_T);
        tileMenuItem.setAccelerator(
                KeyStroke.getKeyStroke(KeyEvent.VK_T, Event.CTRL_MASK));
        windowMenu.add(tileMenuItem);

        //add separator before the list of windows
        windowMenu.addSeparator();

        helpMenu = new JMenu(HELP_MENU_NAME);
        helpMenu.setMnemonic(KeyEvent.VK_H);

        launchHelpItem = new JMenuItem(HELP_MAIN);
        launchHelpItem.addActionListener(this);
        launchHelpItem.setMnemonic(KeyEvent.VK_H);
        launchHelpItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));
        helpMenu.add(launchHelpItem);

        launchLunaItem = new JMenuItem(HELP_LUNA);
        launchLunaItem.addActionListener(this);
        launchLunaItem.setMnemonic(KeyEvent.VK_L);
        helpMenu.add(launchLunaItem);

        aboutItem = new JMenuItem(HELP_ABOUT);
        aboutItem.addActionListener(this);
        aboutItem.setMnemonic(KeyEvent.VK_A);
        helpMenu.add(aboutItem);

        menuBar.add(helpMenu);

        //create all the servers...one by one
        Vector tempV = getRegisteredUserServers();

        // Stored servers are added before the first window shows the tree. Each name list is
        // rebuilt from the file right after its loop, for the duplicate-name checks; null entries
        // are skipped.
        for(int a = 0; a < tempV.size(); a++)
        {
            if(tempV.elementAt(a) != null)
                userServersRootNode.add(new UserServerNode((UserServer)tempV.elementAt(a)));
        }
        setExistingUserServerNames();

        tempV = getRegisteredCollectionServers();
        for(int a = 0; a < tempV.size(); a++)
        {
            if(tempV.elementAt(a) != null)
                collectionServersRootNode.add(new CollectionServerNode((CollectionServer)tempV.elementAt(a)));
        }
        setExistingCollectionServerNames();

        tempV = getRegisteredLunaServers();
        for(int a = 0; a < tempV.size(); a++)
        {
            if(tempV.elementAt(a) != null)
                lunaServersRootNode.add(new LunaServerNode((LunaServer)tempV.elementAt(a)));
        }
        setExistingLunaServerNames();

        InsightAdministratorToolBar toolbar = new InsightAdministratorToolBar(this);

        mainFrame.getContentPane().setLayout(new BorderLayout());
        mainFrame.getContentPane().add(desktopPane, BorderLayout.CENTER);
        mainFrame.getContentPane().add(toolbar, BorderLayout.NORTH);
        mainFrame.setSize(INITIAL_FRAME_SIZE);
        // The frame is shown before the first control window is placed on its desktop.
        mainFrame.show();
        ControlWindow cw = new ControlWindow(this, treeModel, false);
        addToDesktop(cw);
        // Selection can be vetoed; a refusal leaves the window open but unselected.
        try{cw.setSelected(true);}
        catch(Exception e){};
    }

    /**
     * @return The main window frame for the Admin Console.
     */
    public JFrame getFrame()
    {
        return mainFrame;
    }

    /**
     * @return The DesktopPane of the main window frame for this Admin Console.
     */
    public AdminDesktopPane getDesktop()
    {
        return desktopPane;
    }

    /**
     * @return The currently selected internal frame (i.e. window) from this
     * application's desktop.
     */
    public JInternalFrame getSelectedFrame()
    {
        return desktopPane.getSelectedFrame();
    }

    /**
     * @return The topmost controlwindow from this application's desktop,
     * null if none found. 
     */
    public ControlWindow getTopmostControlWindow()
    {
        Component[] comps = desktopPane.getComponents();
        
        // The first ControlWindow in the desktop's component order is taken as the topmost; the
        // result is null when none is open.
        for (int i = 0; i < comps.length; i++)
        {
            if (comps[i] instanceof ControlWindow)
                return (ControlWindow) comps[i];
        }
        return null;
    }    
    
    /**
     * The given internal frame will be brought to the front
     * and have focus.  This frame will also be the "selected"
     * frame, as returned by getSelectedFrame.
     *
     * @param toSelect frame to be set as selected.
     */
    public void setSelectedFrame(JInternalFrame toSelect)
    {
        try
        {
            // Selecting and then deiconifying also brings back a minimized window. Any failure,
            // including a veto or a null frame, is ignored and leaves the selection as it was.
            toSelect.setSelected(true);
            //in case the window is minimized.
            getDesktop().getDesktopManager().deiconifyFrame(toSelect);
        }
        catch(Exception error)
        {
        }
    }

    /**
     * @return The singleton for this application.  Used in places where
     * it is impossible to get direct reference to the appliction otherwise.
     */
    public static InsightAdministrator getInsightAdministrator()
    {
        return insightAdministrator;
    }

    /**
     * Applies a wait cursor over the window that may be visible,
     * or restores the default cursor.
     *
     */
    public void showWaitCursor(boolean show)
    {
        // The wait cursor shows only while the glass pane is visible, so cursor and visibility are
        // set together and both are reset on false. Before the frame exists this does nothing.
        if (show)
        {
            if (mainFrame != null)
            {
                mainFrame.getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                mainFrame.getGlassPane().setVisible(true);
            }
        }
        else
        {
            if (mainFrame != null)
            {
                mainFrame.getGlassPane().setCursor(Cursor.getDefaultCursor());
                mainFrame.getGlassPane().setVisible(false);
            }
        }
    }


    //=====================================================//
    //
    //  actionPerformed
    //
    //=====================================================//
    /**
     * Called when an event occures that InsightAdministrator
     * has set to listen to.  Since this is the adapter class that
     * implements ActionListener, every class using this adapter
     * must be sending the same signal or else their actions
     * will be reported as the same
     */
    public void actionPerformed(ActionEvent e)
    {
        // Commands are matched by text, so any source sending one of these strings triggers that
        // action; only Exit is matched by its source object. Branches are tried in order, so a
        // window-list item whose text equals a command runs that command instead of selecting its
        // window.
        if(e.getActionCommand().equals(NEW_WINDOW_MENU_ITEM_NAME))
        {
            ControlWindow cw = new ControlWindow(this, treeModel, true);
            addToDesktop(cw);
            try{cw.setSelected(true);}
            catch(Exception ee){};
        }
        else if(e.getSource().equals(exitMenuItem))
        {
            // Ends the process at once; store changes are already on disk because each one is
            // written when it is made.
            System.exit(0);
        }
        else if(e.getActionCommand().equals(CASCADE_MENU_ITEM_NAME))
            desktopPane.cascade();
        else if(e.getActionCommand().equals(TILE_MENU_ITEM_NAME))
            desktopPane.tile();
        else if(e.getActionCommand().equals(COMMAND_NEW_USER_SERVER))
            registerNewUserServer();
        else if(e.getActionCommand().equals(COMMAND_NEW_ENCRYPTION_DIALOG))
            showEncryptionDialog();
        else if(e.getActionCommand().equals(COMMAND_NEW_COLLECTION_SERVER))
            registerNewCollectionServer();
        else if(e.getActionCommand().equals(COMMAND_NEW_LUNA_SERVER))
            registerNewLunaServer();
        //Thing to do with help
        else if(e.getActionCommand().equals(HELP_MAIN))
            helpController.launchHelp();
        else if(e.getActionCommand().equals(HELP_LUNA))
            helpController.launchLunaHome();
        else if(e.getActionCommand().equals(HELP_ABOUT))
            showAboutWindow();
        else if(e.getActionCommand().equals(MEDIA_GEN_MENU_ITEM_NAME))
            showMediaGenerationConfigDialog();
        else if(e.getSource() instanceof WindowJMenuItem)
            setSelectedFrame((JInternalFrame)((WindowJMenuItem)e.getSource()).getTargetWindow());
    }

    /**
     * Shows the about window; only one is allowed at a time
     */
    public void showAboutWindow()
    {
        // Only one About window exists at a time. The reference is cleared only by
        // closeAboutWindow, so after that a later call opens a new one.
        if(aboutWindow == null)
        {
            aboutWindow = new InsightAdministratorAbout(this);
            aboutWindow.show();
        }
        else
            setSelectedFrame(aboutWindow);
    }

    /**
     * Close the Window
     */
    public void closeAboutWindow()
    {
        // The reference is cleared even when no window was open.
        if(aboutWindow != null)
            aboutWindow.closeDialog();
        aboutWindow = null;
    }

    /**
     * Close the Window
     */
    public void closeEncryptionWindow()
    {
        // The reference is cleared even when no window was open, so the next showEncryptionDialog
        // builds a new one.
        if(encryptionTesterWindow != null)
            encryptionTesterWindow.closeDialog();
        encryptionTesterWindow = null;
    }

    public void showMediaGenerationConfigDialog()
    {
        // Only one configuration dialog exists at a time. The reference is reset only by
        // closeMediaGenerationConfigDialog; until that runs, later calls just reselect the
        // existing dialog.
        if(mediaGenerationConfigWindow == null)
        {
            InsightAdminMediaCreationConfig ce =
                new InsightAdminMediaCreationConfig(this, readMediaGenerationConfigurationValue());
            mediaGenerationConfigWindow =
                new EditDialog(insightAdministrator.getFrame(), true, ce);
            mediaGenerationConfigWindow.show();
        }
        else
            insightAdministrator.setSelectedFrame(mediaGenerationConfigWindow);
    }

    public void closeMediaGenerationConfigDialog()
    {
        // This only drops the reference; closing the dialog itself is left to the caller.
        mediaGenerationConfigWindow = null;
    }

    /**
     * Prompts the user for a new user server.
     */
    public void registerNewUserServer()
    {
          // A blank server is created and edited. Storing goes through
          // registerNewUserServer(UserServer), which ignores servers whose creationCompleted is
          // false.
          UserServer newUserServer = new UserServer("", this);
          newUserServer.edit();
    }


    /**
     * Shows the encrytion demo tool
     */
    public void showEncryptionDialog()
    {
        if(encryptionTesterWindow == null)
        {
            encryptionTesterWindow = new InsightAdministratorEncryptionWindow(this);
            Dimension mySize = mainFrame.getSize();
            // The window is centred within the frame size, not the screen: a 1024x768 frame and a
            // 400x300 window give (312, 234). A window larger than the frame gets a negative
            // offset.
            encryptionTesterWindow.setBounds((mySize.width - encryptionTesterWindow.getWidth()) /2,
                                             (mySize.height - encryptionTesterWindow.getHeight())/2,
                                             encryptionTesterWindow.getWidth(),
                                             encryptionTesterWindow.getHeight());

            encryptionTesterWindow.show();
        }
        else
            insightAdministrator.setSelectedFrame(encryptionTesterWindow);
    }



    //=====================================================//
    //
    //  registerNewUserServer
    //
    //=====================================================//
    /**
     * Adds a new user server to the list of available
     * user servers.  Typically, this is called when
     * a new server is registered with the administration
     * console.  This data is then written to system disk.
     *
     * @param newUserServer The user server to be added to the
     * list of those available.
     */
    public void registerNewUserServer(UserServer newUserServer)
    {
        // A null or incomplete server is ignored. A node is added only when the server has no
        // parent yet, so a server already in the tree is not listed twice. The order is tree, then
        // disk, then reload.
        if(newUserServer != null && newUserServer.creationCompleted)
        {
            //first; insure that it has been added to the tree
            if(newUserServer.parentNode == null)
            {
                userServersRootNode.add(new UserServerNode(newUserServer));
            }

            //now, write the new user server to disk
            writeNewUserServerToDisc(newUserServer);

            //now, reload the model so that the tree can know about the new server
            reloadTreeModel(userServersRootNode);
        }
    }

    //=====================================================//
    //
    //  writeNewUserServerToDisc
    //
    //=====================================================//
    /**
     * Takes all the data related to the UserServer object
     * and stores it to a known locaion on the disk.
     *
     * @param server The UserServer to be stored.
     */
    public void writeNewUserServerToDisc(UserServer server)
    {
        //first; get the next number for the unique key
        //by which this number will be identified
        Properties props  = loadProperties(STORE_FILE);
        // Removals leave this counter as it is, so keys are never reused and may have gaps. A
        // missing or unparsable counter starts at 0.
        String nextNumStr = props.getProperty(STORE_USER_SERVER_PREFIX + "NextNumber", "0");
        int    nextNum    = 0;
        try
        {
            nextNum = Integer.parseInt(nextNumStr);
        }
        catch(Exception e){} //keep default

        //now; just collect the data from the server object...

        boolean pwRemembered = server.isPasswordRemembered();
        String pw = server.getAccountPassword();
        // Without the remembered flag the account password is stored as "". The flag is written as
        // its own field so loading can tell an empty password from one not kept.
        if(!pwRemembered) pw = "";

        String[] serverData = {
                    server.getName(),
                    server.getConnectString(),
                    server.getDatabaseConnector(),
                    server.getJdbcDriverName(),
                    server.getJdbcUrlPrefix(),
                    server.getConfigFilePath(),
                    server.getDatabaseUsername(),
                    server.getDatabasePassword(),
                    server.getAccountUsername(),
                    pw,
                    server.getImageGroupFilePath(),
                    server.getGlobalEscapeDelimiter(),
                    server.getUnicodeFieldPrefix() };


        //the fixed field divider is used as the delimiter
        String delim = STORE_FIELD_DIVIDER;

        // The delimiter is recorded under FieldToken on every write, and every reader takes it
        // from there, falling back to "|" when the key is absent.
        props.setProperty(STORE_FIELD_TOKEN, delim);

        // The key is the prefix plus the counter, e.g. "UserServer3" when NextNumber reads "3".
        // The remembered flag is inserted as field 10, so the 13 values become 14 fields, and
        // parseUserServerData reads them back by position. A value that contains the delimiter
        // shifts every later field when it is read back.
        props.setProperty(STORE_USER_SERVER_PREFIX + nextNum,
            serverData[0] +     delim +
            serverData[1] +     delim +
            serverData[2] +     delim +
            serverData[3] +     delim +
            serverData[4] +     delim +
            serverData[5] +     delim +
            serverData[6] +     delim +
            serverData[7] +     delim +
            serverData[8] +     delim +
            serverData[9] +     delim +
            pwRemembered +      delim +
            serverData[10] +    delim +
            serverData[11] +    delim +
            serverData[12]      );

        //now, update the next number...
        props.setProperty(STORE_USER_SERVER_PREFIX + "NextNumber", (nextNum + 1) + "");



        //now, write this out to the disk...

        if(!existingUserServerNames.contains(server.getName()))
        {
            // This runs only when the name is not yet in existingUserServerNames. For a known name
            // nothing is written, so the prepared entry and the counter increment are discarded
            // and the store keeps its earlier record.
            try
            {
                FileOutputStream store = new FileOutputStream(STORE_FILE);
                props.store(store, "Insight Admin Data Store");
                store.close();
            }
            catch(Exception e)
            {
                debugOut("Exception while trying to write user server data to disc: " + e);
            }
        }
        setExistingUserServerNames();
    }


    protected String calculateFieldDelimiter(String[] fields)
    {
        String[] possible = {"|", ":", "^", "~", "`", "#", "$", "*", "@", "!", "_", "-", "="};

        for(int a = 0; a < possible.length; a++)
        {
            boolean ok = true;
            for(int b = 0; b < fields.length && ok; b++)
                ok = (fields[b].indexOf(possible[a]) == -1);
            if(ok) return possible[a];
        }

        //every candidate occurs in some field
        return ";";
    }


    //=====================================================//
    //
    //  removeUserServerFromStore
    //
    //=====================================================//
    /**
     * Removes the user server from the properties that we store
     * between runs.  Called when "delete" is selected for a particular
     * user server.
     *
     * @param name The name of the user server to remove from memory.
     */
    public void removeUserServerFromStore(String name)
    {
        // A null or empty name writes nothing but still refreshes the cached name list.
        if(name == null || name.length() < 1)
        {
            setExistingUserServerNames();
            return;
        }
        Properties props  = loadProperties(STORE_FILE);
        String delim = props.getProperty(STORE_FIELD_TOKEN, STORE_FIELD_DIVIDER);
        // A fresh Properties receives every entry except the removed ones and then replaces the
        // whole store file. FieldToken and all settings are carried over by the else branch.
        Properties newP = new Properties();

        for(Enumeration e = props.propertyNames(); e.hasMoreElements(); )
        {
            String temp = (String)(e.nextElement());
            if(temp.startsWith(STORE_USER_SERVER_PREFIX))
            {
                if(temp.startsWith(STORE_USER_SERVER_PREFIX)) //an additional test
                {
                    //temp now has format of STORE_USER_SERVER_PREFIX + [0-9]
                    String value = props.getProperty(temp);
                    // Only the first token, the server's name, is compared. Every record with that
                    // name is dropped, and so is a record whose value yields no token at all. The
                    // NextNumber entry also matches the prefix; its first token is the counter,
                    // which keeps it unless the name is that same number.
                    StringTokenizer check  = new StringTokenizer(value, delim);
                    if(check.hasMoreTokens())
                    {
                        if(!check.nextToken().equals(name))
                        {
                            newP.put(temp, value);
                        }
                    }
                }
            }
            else
            {
                //copy all the unaffected values over
                newP.put(temp, props.getProperty(temp));
            }
        }

        //now, to make the changes permenant...
        try
        {
            FileOutputStream store = new FileOutputStream(STORE_FILE);
            newP.store(store, "Insight Admin Data Store");
            store.close();
        }
        catch(Exception e)
        {
            debugOut("Exception while trying to write user server data to disc: " + e);
        }
        setExistingUserServerNames();
    }


    //=====================================================//
    //
    //  loadProperties
    //
    //=====================================================//
    /**
     * Refrashes the property information from the property
     * file and returns that information.
     *
     * @param propsFile The name of the properties file.
     * @return The propety structure for the application.
     */
    protected Properties loadProperties(String propsFile)
    {
        // A missing or unreadable file yields an empty Properties after a log line, so callers
        // work from their defaults, as on a first run.
        Properties props = new Properties();
        String propsFileName = propsFile;
        // open the properties file
        try
        {
            FileInputStream in = new FileInputStream(propsFileName);
            props.load(in);
            in.close();
        }
        catch(IOException exc)
        {
           debugOut("Cannot read configuration file. exc: " + exc);
        }
        return props;
    }


    //=====================================================//
    //
    //  getRegisteredUserServers
    //
    //=====================================================//
    /**
     * Looks through the list of user servers that we store as
     * persistante data between runs and generated the list.
     *
     * @return List of user servers
     */
    protected Vector getRegisteredUserServers()
    {
        Properties props = loadProperties(STORE_FILE);
        UserServer temp;
        String value;
        //first, look to see if we have the delimiter, and if not, use
        //the default
        String delim = props.getProperty(STORE_FIELD_TOKEN, STORE_FIELD_DIVIDER);


        Enumeration e = props.propertyNames();
        String key, subServerCommand;

        Vector currentUserServers = new Vector();
        while(e.hasMoreElements())
        {
            key = (String)(e.nextElement());
            // NextNumber shares the prefix and is excluded here; every other key with the prefix
            // is parsed as a server record.
            if(key != null && key.startsWith(STORE_USER_SERVER_PREFIX)
                           && !key.equals(STORE_USER_SERVER_PREFIX + "NextNumber"))
            {
                subServerCommand = key.substring(STORE_USER_SERVER_PREFIX.length());
                value = props.getProperty(key, "");
                temp = parseUserServerData(delim, value);
                if(temp != null)
                    currentUserServers.addElement(temp);
            }
        }
        // Sorting requires the server objects to be mutually Comparable; the tree is filled in
        // this sorted order.
        Collections.sort(currentUserServers);

        return currentUserServers;
    }

    /**
     * Splits value on delim into fields; two delimiters in a row
     * leave the field between them at its initial value.
     */
    private String[] constructTokenizedArray(String fields[], String value, String delim)
    {
        boolean  lastWas = false;
        StringTokenizer check  = new StringTokenizer(value, delim, true);
        int      count         = 0;
        // Delimiters come back as tokens of their own, so "a||c" yields a, |, |, c. Field 0 gets
        // "a", the second "|" skips field 1 and leaves its initial value, and field 2 gets "c".
        // Parsing stops once every slot is filled, and any further tokens are dropped.
        while(check.hasMoreTokens() && count < fields.length)
        {
            String curr = check.nextToken();
            // The tokenizer returns delimiter characters one at a time, so this whole-token
            // comparison requires a one-character delim such as STORE_FIELD_DIVIDER.
            if(curr.equals(delim))
            {
                // Only a second delimiter in a row advances the index, because a plain value has
                // already advanced it. A delimiter at the very start or end therefore moves
                // nothing, so "|b" puts "b" into field 0.
                if(lastWas)
                    count++;
                else
                    lastWas = true;
            }
            else
            {
                lastWas = false;
                fields[count++] = curr;
            }
        }
        return fields;
    }

    //=====================================================//
    //
    //  parseUserServerData
    //
    //=====================================================//
    /**
     * Given the delimiter field used to seperate data fields
     * and the data string, extracts these fields and creates
     * a UserServer object with these fields used as the
     * parameters.
     *
     * @param delim The data seperator used in the data string.
     * @param data The string of data respresented by the UserServer
     */
    protected UserServer parseUserServerData(String delim, String data)
    {
        if (data == null) return null;
        // Layout matches writeNewUserServerToDisc: 0-9 the server and account fields, 10 the
        // remembered flag, 11 the image group file path, 12 the escape delimiter, 13 the Unicode
        // prefix. Slots missing from the stored string keep these initial values, so slot 11 stays
        // null.
        String[] fields = new String[] {"", "", "", "", "", "", "", "", "", "", "", null, "", "" }; // 14 fields, the last for the Unicode field prefix

        fields = constructTokenizedArray(fields, data, delim);

        UserServer server = new UserServer(fields[0], this);
        server.setConnectString(         fields[1]);
        server.setDatabaseConnector(     fields[2]);
        server.setJdbcDriverName(        fields[3]);
        server.setJdbcUrlPrefix(         fields[4]);
        server.setConfigFilePath(        fields[5]);
        server.setDatabaseUsername(      fields[6]);
        server.setDatabasePassword(      fields[7]);
        server.setAccountUsername(       fields[8]);
        server.setAccountPassword(       fields[9]);
        try
        {
            // Boolean.valueOf gives true only for "true" in any letter case. Anything else, a
            // missing field included, means the password was not remembered.
            server.setPasswordRemembered(Boolean.valueOf(fields[10]).booleanValue());
        }
        catch(Exception e)
        {
            server.setPasswordRemembered(false);
        }

        server.setImageGroupFilePath(    fields[11]);
        server.setGlobalEscapeDelimiter( fields[12]);
        server.setUnicodeFieldPrefix((fields[13] == null)? "" : fields[13]);

        server.creationCompleted = true; //we can trust this, since it was written by ourselves...
        return server;
    }


    //=====================================================//
    //
    //  registerNewCollectionServer
    //
    //=====================================================//
    /**
     * Prompts the user for a new collection server.
     */
    public void registerNewCollectionServer()
    {
        // Storing goes through registerNewCollectionServer(CollectionServer), which ignores
        // servers whose creationCompleted is false.
        CollectionServer newCollectionServer = new CollectionServer("", this);
        newCollectionServer.edit();
    }


    //=====================================================//
    //
    //  registerNewCollectionServer
    //
    //=====================================================//
    /**
     * Adds a new collection server to the list of available
     * collection servers.  Typically, this is called when
     * a new server is registered with the administration
     * console.  This data is then written to system disk.
     *
     * @param newCollectionServer The collection server to be added to the
     * list of those available.
     */
    public void registerNewCollectionServer(CollectionServer newCollectionServer)
    {
        // The same rules as for user servers apply: incomplete servers are ignored, a node is
        // added only when there is no parent, and the subtree is reloaded last.
        if(newCollectionServer != null && newCollectionServer.creationCompleted)
        {
            //first; insure that it has been added to the tree
            if(newCollectionServer.parentNode == null)
            {
                collectionServersRootNode.add(new CollectionServerNode(newCollectionServer));
            }

            //now, write the new collection server to disk
            writeNewCollectionServerToDisc(newCollectionServer);

            //now, reload the model so that the tree can know about the new server
            reloadTreeModel(collectionServersRootNode);
        }
    }


    //=====================================================//
    //
    //  writeNewCollectionServerToDisc
    //
    //=====================================================//
    /**
     * Takes all the data related to the CollectionServer object
     * and stores it to a known locaion on the disk.
     *
     * @param server The CollectionServer to be stored.
     */
    public void writeNewCollectionServerToDisc(CollectionServer server)
    {
        //first; get the next number for the unique key
        //by which this number will be identified
        Properties props  = loadProperties(STORE_FILE);
        // Collection servers keep their own counter under their own prefix, independent of the
        // user server counter.
        String nextNumStr = props.getProperty(STORE_COLLECTION_SERVER_PREFIX + "NextNumber", "0");
        int    nextNum    = 0;
        try
        {
            nextNum = Integer.parseInt(nextNumStr);
        }
        catch(Exception e){} //keep default


        boolean pwRemembered = server.isPasswordRemembered();
        String pw = server.getAccountPassword();
        if(!pwRemembered) pw = "";

        //now; just collect the data from the server object...
        String[] serverData = {
                   // 0
                    server.getName(),
                   // 1
                    server.getConnectString(),
                   // 2
                    server.getDatabaseConnector(),
                   // 3
                    server.getJdbcDriverName(),
                   // 4
                    server.getJdbcUrlPrefix(),
                   // 5
                    server.getConfigFilePath(),
                    server.getDatabaseUsername(),
                    server.getDatabasePassword(),
                   // 8
                    server.getAccountUsername(),
                   // 9
                    pw,
                   // 10
                    (server.getLogBatchCommands())? "1" : "0",
                   // 11
                    (server.getGlobalEscapeDelimiter() == null)?
                                "" : server.getGlobalEscapeDelimiter(),
                   // 12
                    (server.getUnicodeFieldPrefix() == null)?
                                "" : server.getUnicodeFieldPrefix()
                               };

        //the fixed field divider is used as the delimiter
        String delim = STORE_FIELD_DIVIDER;

        props.setProperty(STORE_FIELD_TOKEN, delim);

        // Stored positions differ from serverData indexes. The query mode goes in after the
        // remembered flag, so position 11 is the query mode, 12 the log flag, 13 the escape
        // delimiter and 14 the Unicode prefix. parseCollectionServerData depends on this order.
        props.setProperty(STORE_COLLECTION_SERVER_PREFIX + nextNum,
            serverData[0] + // Name
            delim +
            serverData[1] + // Connect String
            delim +
            serverData[2] + // Connector
            delim +
            serverData[3] + // Driver Name
            delim +
            serverData[4] + // URL Prefix
            delim +
            serverData[5] + // Config file path
            delim +
            serverData[6] + // DB Username
            delim +
            serverData[7] + // DB Password
            delim +
            serverData[8] + // Account Username
            delim +
            serverData[9] + // Account Password
            delim +
            pwRemembered +  // PW remembered
            delim +
            server.getQueryMode() +
            delim +
            serverData[10] +
            delim +
            serverData[11] +
            delim +
            serverData[12]
            );

        //now, update the next number...
        props.setProperty(STORE_COLLECTION_SERVER_PREFIX + "NextNumber", (nextNum + 1) + "");



        //now, write this out to the disk...

        if(!existingCollectionServerNames.contains(server.getName()))
        {
            // Same rule as for user servers: a name already recorded leaves the file untouched,
            // and the new entry and counter increment are discarded.
            try
            {
                FileOutputStream store = new FileOutputStream(STORE_FILE);
                props.store(store, "Insight Admin Data Store");
                store.close();
            }
            catch(Exception e)
            {
                debugOut("Exception while trying to write user server data to disc: " + e);
            }
        }
        setExistingCollectionServerNames();
    }


    //=====================================================//
    //
    //  removeCollectionServerFromStore
    //
    //=====================================================//
    /**
     * Removes the collection server from the properties that we store
     * between runs.  Called when "delete" is selected for a particular
     * collection server.
     *
     * @param name The name of the collection server to remove from memory.
     */
    public void removeCollectionServerFromStore(String name)
    {
        // A null or empty name writes nothing but still refreshes the cached name list.
        if(name == null || name.length() < 1)
        {
            setExistingCollectionServerNames();
            return;
        }
        Properties props  = loadProperties(STORE_FILE);
        String delim = props.getProperty(STORE_FIELD_TOKEN, STORE_FIELD_DIVIDER);
        Properties newP = new Properties();

        for(Enumeration e = props.propertyNames(); e.hasMoreElements(); )
        {
            String temp = (String)(e.nextElement());
            if(temp.startsWith(STORE_COLLECTION_SERVER_PREFIX))
            {
                if(temp.startsWith(STORE_COLLECTION_SERVER_PREFIX)) //an additional test
                {
                    //temp now has format of STORE_COLLECTION_SERVER_PREFIX + [0-9]
                    String value = props.getProperty(temp);
                    // Same rules as for user servers: only the first token is compared, and all
                    // records with that name or with no token are dropped.
                    StringTokenizer check  = new StringTokenizer(value, delim);
                    if(check.hasMoreTokens())
                    {
                        if(!check.nextToken().equals(name))
                        {
                            newP.put(temp, value);
                        }
                    }
                }
            }
            else
            {
                //copy all the unaffected values over
                newP.put(temp, props.getProperty(temp));
            }
        }

        //now, to make the changes permenant...
        try
        {
            FileOutputStream store = new FileOutputStream(STORE_FILE);
            newP.store(store, "Insight Admin Data Store");
            store.close();
        }
        catch(Exception e)
        {
            debugOut("Exception while trying to write collection server data to disc: " + e);
        }
        setExistingCollectionServerNames();
    }


    //=====================================================//
    //
    //  getRegisteredCollectionServers
    //
    //=====================================================//
    /**
     * Looks through the list of collection servers that we store as
     * persistante data between runs and generated the list.
     *
     * @return List of collection servers
     */
    protected Vector getRegisteredCollectionServers()
    {
        Properties props = loadProperties(STORE_FILE);
        CollectionServer temp;
        String value;
        //first, look to see if we have the delimiter, and if not, use
        //the default
        String delim = props.getProperty(STORE_FIELD_TOKEN, STORE_FIELD_DIVIDER);


        Enumeration e = props.propertyNames();
        String key, subServerCommand;

        Vector currentCollectionServers = new Vector();
        while(e.hasMoreElements())
        {
            key = (String)(e.nextElement());
            if(key != null && key.startsWith(STORE_COLLECTION_SERVER_PREFIX)
                           && !key.equals(STORE_COLLECTION_SERVER_PREFIX + "NextNumber"))
            {
                subServerCommand = key.substring(STORE_COLLECTION_SERVER_PREFIX.length());
                value = props.getProperty(key, "");
                temp = parseCollectionServerData(delim, value);
                if(temp != null)
                    currentCollectionServers.addElement(temp);
            }
        }
        Collections.sort(currentCollectionServers);

        return currentCollectionServers;
    }

    //=====================================================//
    //
    //  parseCollectionServerData
    //
    //=====================================================//
    /**
     * Given the delimiter field used to seperate data fields
     * and the data string, extracts these fields and creates
     * a CollectionServer object with these fields used as the
     * parameters.
     *
     * @param delim The data seperator used in the data string.
     * @param data The string of data respresented by the CollectionServer
     */
    protected CollectionServer parseCollectionServerData(String delim, String data)
    {
        if (data == null) return null;
        // Layout matches writeNewCollectionServerToDisc: 0-9 as for user servers, 10 the
        // remembered flag, 11 the query mode, 12 the log flag as "1" or "0", 13 the escape
        // delimiter, 14 the Unicode prefix. A missing slot stays "".
        String[] fields = new String[] {"", "", "", "", "", "", "", "", "", "", "","","","","" }; // 15 fields, the last for the Unicode field prefix
        fields = constructTokenizedArray(fields, data, delim);

        CollectionServer server = new CollectionServer(fields[0], this);
        server.setConnectString(          fields[1]);
        server.setDatabaseConnector(      fields[2]);
        server.setJdbcDriverName(         fields[3]);
        server.setJdbcUrlPrefix(          fields[4]);
        server.setConfigFilePath(         fields[5]);
        server.setDatabaseUsername(       fields[6]);
        server.setDatabasePassword(       fields[7]);
        server.setAccountUsername(        fields[8]);
        server.setAccountPassword(        fields[9]);
        try
        {
            server.setPasswordRemembered(Boolean.valueOf(fields[10]).booleanValue());
        }
        catch(Exception e)
        {
            server.setPasswordRemembered(false);
        }

        // query mode defaults to 0 when the field is missing or invalid
        int queryMode = 0;
        try
        {
            // An empty or non-numeric slot, e.g. "" or "x", yields query mode 0.
            queryMode = Integer.parseInt(fields[11]);
        }
        catch(Exception e)
        {
            queryMode = 0;
        }
        server.setQueryMode(queryMode);
        boolean logCheck = false;
        // Only a value that parses to 1, such as "1", turns batch command logging on; "0", "" or
        // "true" leave it off.
        try{ logCheck = Integer.parseInt(fields[12]) == 1;}
        catch(Exception e) { logCheck = false; }
        server.setLogBatchCommands(logCheck);
        server.setGlobalEscapeDelimiter(fields[13]);
        server.setUnicodeFieldPrefix(fields[14]);
        server.creationCompleted = true; //we can trust this, since it was written by ourselves...
        return server;
    }


    //=====================================================//
    //
    //  registerNewLunaServer
    //
    //=====================================================//
    /**
     * Prompts the user for a new Luna server.
     */
    public void registerNewLunaServer()
    {
        // Storing goes through registerNewLunaServer(LunaServer), which ignores servers whose
        // creationCompleted is false.
        LunaServer newLunaServer = new LunaServer("", this);
        newLunaServer.edit();
    }


    //=====================================================//
    //
    //  registerNewLunaServer
    //
    //=====================================================//
    /**
     * Adds a new Luna server to the list of available
     * Luna servers.  Typically, this is called when
     * a new server is registered with the administration
     * console.  This data is then written to system disk.
     *
     * @param newLunaServer The Luna server to be added to the
     * list of those available.
     */
    public void registerNewLunaServer(LunaServer newLunaServer)
    {
        debugOut("newLunaServer is: " + newLunaServer);
        // The same rules as for user servers apply: incomplete servers are ignored, a node is
        // added only when there is no parent, and the subtree is reloaded last.
        if(newLunaServer != null && newLunaServer.creationCompleted)
        {
            //first; insure that it has been added to the tree
            debugOut("About to do the add");
            if(newLunaServer.parentNode == null)
            {
                lunaServersRootNode.add(new LunaServerNode(newLunaServer));
            }

            //now, write the new Luna server to disk
            debugOut("About to write to the disk");
            writeNewLunaServerToDisc(newLunaServer);

            //now, reload the model so that the tree can know about the new server
            reloadTreeModel(lunaServersRootNode);
        }
    }


    //=====================================================//
    //
    //  writeNewLunaServerToDisc
    //
    //=====================================================//
    /**
     * Takes all the data related to the LunaServer object
     * and stores it to a known locaion on the disk.
     *
     * @param server The LunaServer to be stored.
     */
    public void writeNewLunaServerToDisc(LunaServer server)
    {
        //first; get the next number for the unique key
        //by which this number will be identified
        Properties props  = loadProperties(STORE_FILE);
        // Luna servers keep their own counter under their own prefix; a missing or unparsable
        // value starts at 0.
        String nextNumStr = props.getProperty(STORE_LUNA_SERVER_PREFIX + "NextNumber", "0");

        int    nextNum    = 0;
        try
        {
            nextNum = Integer.parseInt(nextNumStr);
        }
        catch(Exception e){} //keep default

        boolean pwRemembered = server.isPasswordRemembered();
        String pw = server.getAccountPassword();
        if(!pwRemembered) pw = "";

        //now; just collect the data from the server object...
        String[] serverData = {
                    server.getName(),
                    server.getConnectString(),
                    server.getDatabaseConnector(),
                    server.getJdbcDriverName(),
                    server.getJdbcUrlPrefix(),
                    server.getConfigFilePath(),
                    server.getDatabaseUsername(),
                    server.getDatabasePassword(),
                    server.getAccountUsername(),
                    pw,
                    server.getGlobalEscapeDelimiter(),
                    server.getUnicodeFieldPrefix()
                               };

        //the fixed field divider is used as the delimiter
        String delim = STORE_FIELD_DIVIDER;

        props.setProperty(STORE_FIELD_TOKEN, delim);

        // Thirteen fields: 0-9 as for user servers, 10 the remembered flag, 11 the escape
        // delimiter and 12 the Unicode prefix. parseLunaServerData reads them by these positions.
        props.setProperty(STORE_LUNA_SERVER_PREFIX + nextNum,
            serverData[0] +     delim +
            serverData[1] +     delim +
            serverData[2] +     delim +
            serverData[3] +     delim +
            serverData[4] +     delim +
            serverData[5] +     delim +
            serverData[6] +     delim +
            serverData[7] +     delim +
            serverData[8] +     delim +
            serverData[9] +     delim +
            pwRemembered +      delim +
            serverData[10] +     delim +
            serverData[11]          );

        //now, update the next number...
        props.setProperty(STORE_LUNA_SERVER_PREFIX + "NextNumber", (nextNum + 1) + "");

        //now, write this out to the disk...

        if(!existingLunaServerNames.contains(server.getName()))
        {
            // Same rule: a name already recorded leaves the file untouched, and the new entry and
            // counter increment are discarded.
            try
            {
                FileOutputStream store = new FileOutputStream(STORE_FILE);
                props.store(store, "Insight Admin Data Store");
                store.close();
            }
            catch(Exception e)
            {
                debugOut("Exception while trying to write luna server data to disc: " + e);
            }
        }
        setExistingLunaServerNames();
    }


    //=====================================================//
    //
    //  removeLunaServerFromStore
    //
    //=====================================================//
    /**
     * Removes the Luna server from the properties that we store
     * between runs.  Called when "delete" is selected for a particular
     * Luna server.
     *
     * @param name The name of the Luna server to remove from memory.
     */
    public void removeLunaServerFromStore(String name)
    {
        // A null or empty name writes nothing but still refreshes the cached name list.
        if(name == null || name.length() < 1)
        {
            setExistingLunaServerNames();
            return;
        }
        Properties props  = loadProperties(STORE_FILE);
        String delim = props.getProperty(STORE_FIELD_TOKEN, STORE_FIELD_DIVIDER);
        Properties newP = new Properties();

        for(Enumeration e = props.propertyNames(); e.hasMoreElements(); )
        {
            String temp = (String)(e.nextElement());
            if(temp.startsWith(STORE_LUNA_SERVER_PREFIX))
            {
                if(temp.startsWith(STORE_LUNA_SERVER_PREFIX)) //an additional test
                {
                    //temp now has format of STORE_LUNA_SERVER_PREFIX + [0-9]
                    String value = props.getProperty(temp);
                    // Same rules as for user servers: only the first token is compared, and all
                    // records with that name or with no token are dropped.
                    StringTokenizer check  = new StringTokenizer(value, delim);
                    if(check.hasMoreTokens())
                    {
                        if(!check.nextToken().equals(name))
                        {
                            newP.put(temp, value);
                        }
                    }
                }
            }
            else
            {
                //copy all the unaffected values over
                newP.put(temp, props.getProperty(temp));
            }
        }

        //now, to make the changes permenant...
        try
        {
            FileOutputStream store = new FileOutputStream(STORE_FILE);
            newP.store(store, "Insight Admin Data Store");
            store.close();
        }
        catch(Exception e)
        {
            debugOut("Exception while trying to write luna server data to disc: " + e);
        }
        setExistingLunaServerNames();
    }


    //=====================================================//
    //
    //  getRegisteredLunaServers
    //
    //=====================================================//
    /**
     * Looks through the list of Luna servers that we store as
     * persistante data between runs and generated the list.
     *
     * @return List of Luna servers
     */
    protected Vector getRegisteredLunaServers()
    {
        Properties props = loadProperties(STORE_FILE);
        LunaServer temp;
        String value;
        //first, look to see if we have the delimiter, and if not, use
        //the default
        String delim = props.getProperty(STORE_FIELD_TOKEN, STORE_FIELD_DIVIDER);


        Enumeration e = props.propertyNames();
        String key, subServerCommand;

        Vector currentLunaServers = new Vector();
        while(e.hasMoreElements())
        {
            key = (String)(e.nextElement());
            if(key != null && key.startsWith(STORE_LUNA_SERVER_PREFIX)
                           && !key.equals(STORE_LUNA_SERVER_PREFIX + "NextNumber"))
            {
                subServerCommand = key.substring(STORE_LUNA_SERVER_PREFIX.length());
                value = props.getProperty(key, "");
                temp = parseLunaServerData(delim, value);
                if(temp != null)
                    currentLunaServers.addElement(temp);
            }
        }
        Collections.sort(currentLunaServers);

        return currentLunaServers;
    }


    //=====================================================//
    //
    //  parseLunaServerData
    //
    //=====================================================//
    /**
     * Given the delimiter field used to seperate data fields
     * and the data string, extracts these fields and creates
     * a LunaServer object with these fields used as the
     * parameters.
     *
     * @param delim The data seperator used in the data string.
     * @param data The string of data respresented by the LunaServer
     */
    protected LunaServer parseLunaServerData(String delim, String data)
    {
        if (data == null) return null;
        // Layout matches writeNewLunaServerToDisc: 0-9 as for user servers, 10 the remembered
        // flag, 11 the escape delimiter, 12 the Unicode prefix. Slot 11 starts as null and becomes
        // "" below when absent.
        String fields[] = new String[] {"", "", "", "", "", "", "", "", "", "", "", null, "", "" };
        fields = constructTokenizedArray(fields, data, delim);

        LunaServer server = new LunaServer(fields[0], this);
        server.setConnectString(        fields[1]);
        server.setDatabaseConnector(    fields[2]);
        server.setJdbcDriverName(       fields[3]);
        server.setJdbcUrlPrefix(        fields[4]);
        server.setConfigFilePath(       fields[5]);
        server.setDatabaseUsername(     fields[6]);
        server.setDatabasePassword(     fields[7]);
        server.setAccountUsername(      fields[8]);
        server.setAccountPassword(      fields[9]);
        try
        {
            server.setPasswordRemembered(Boolean.valueOf(fields[10]).booleanValue());
        }
        catch(Exception e)
        {
            server.setPasswordRemembered(false);
        }
        //the Global Escape Delimiter and the Unicode Field Prefix
        //are read from positions 11 and 12
        server.setGlobalEscapeDelimiter((fields[11] == null)? "" : fields[11]);
        server.setUnicodeFieldPrefix((fields[12] == null)? "" : fields[12]);

        server.creationCompleted = true; //we can trust this, since it was written by ourselves...
        return server;
    }

    //=====================================================//
    //
    //  addToDesktop
    //
    //=====================================================//
    /**
     * Adds a Swing component (presumebly a window of some
     * sort) to the desktop of Insight Administrator.
     */
    public void addToDesktop(JComponent c)
    {
        desktopPane.add(c);
    }


    //=====================================================//
    //
    //  reloadTreeModel
    //
    //=====================================================//
    /**
     * Re-generates the enire user server tree modle.
     * Usually used when a major part, but not the root
     * is changed.  Exensive use can slow down system.
     */
    public void reloadTreeModel()
    {
        treeModel.reload();
    }


    //=====================================================//
    //
    //  reloadTreeModel
    //
    //=====================================================//
    /**
     * Re-generates the sub tree of the node in the tree model.
     * Usually used when a major part, but not the root
     * is changed.
     *
     * @param node The subtree element who's nodes must
     * be reconstructed.
     */
    public void reloadTreeModel(TreeNode node)
    {
        // Only node and its descendants are rebuilt, which is cheaper than reloading the whole
        // tree.
        treeModel.reload(node);
    }


    //=====================================================//
    //
    //  treeModelStructureChanged
    //
    //=====================================================//
    /**
     * Lets the tree model know which node in the subtree
     * contining 'node' as its root has undergone structural
     * changes.
     *
     * @param node The TreeNode that identifies the part of
     * the tree where the changes have occurred, plus all
     * elements from that part down.
     */
    public void treeModelStructureChanged(TreeNode node)
    {
        treeModel.nodeStructureChanged(node);
    }

    //=====================================================//
    //
    //  setExistingUserServerNames
    //
    //=====================================================//
    /**
     * Sets existingUserServerNames class static variable by reading through
     * names listed in the properties file.  These names are used to prevent
     * the user from creating new user servers that have the same name as any
     * other preexisting user servers.
     *
     */
    public void setExistingUserServerNames()
    {
        // A new list replaces the old one and is built only from what the file holds now, so a
        // server whose write was skipped or failed is not in it.
        existingUserServerNames = new Vector();

        String key;

        Properties props = new Properties();

        try
        {
            FileInputStream in = new FileInputStream(STORE_FILE);
            props.load(in);
            in.close();
        }
        catch(IOException exc)
        {
           debugOut("Cannot read configuration file. exc: " + exc);
        }

        //first, look to see if we have the delimiter, and if not, use
        //the default
        String delim = props.getProperty(STORE_FIELD_TOKEN, STORE_FIELD_DIVIDER);
        for(Enumeration e = props.propertyNames(); e.hasMoreElements(); )
        {
            key = (String)(e.nextElement());
            // Every key with the prefix counts, the NextNumber counter included, and only the
            // first token of each value is taken as the name.
            if(key.startsWith(STORE_USER_SERVER_PREFIX))
            {
                String value = props.getProperty(key);
                if(!value.equals(null) && !value.equals(""))
                {
                    StringTokenizer check  = new StringTokenizer(value, delim);

                    if(check != null && check.hasMoreElements())
                    {
                        String serverName = (String) check.nextElement();
                        existingUserServerNames.addElement(serverName);
                    }
                }
            }
        }
    }

    //=====================================================//
    //
    //  getExistingUserServerNames
    //
    //=====================================================//
    /**
     * Returns existingUserServerNames for the purpose of preventing the
     * user from making a new server through the UserServer createDialog()
     * method that has a name currently being used.
     *
     */
    public static Vector getExistingUserServerNames(String currentServerName)
    {
        // A copy is returned so callers cannot alter the shared list. The current server's own
        // name is removed once, so re-saving a server under its own name does not clash with
        // itself.
        Vector ret = (Vector) existingUserServerNames.clone();
        ret.remove(currentServerName);
        return ret;
    }


    //=====================================================//
    //
    //  setExistingCollectionServerNames
    //
    //=====================================================//
    /**
     * Sets existingCollectionServerNames class static variable by reading through
     * names listed in the properties file.  These names are used to prevent
     * the user from creating new collection servers that have the same name as any
     * other preexisting collection servers.
     *
     */
    public void setExistingCollectionServerNames()
    {
        existingCollectionServerNames = new Vector();

        String key;

        Properties props = new Properties();

        try
        {
            FileInputStream in = new FileInputStream(STORE_FILE);
            props.load(in);
            in.close();
        }
        catch(IOException exc)
        {
           debugOut("Cannot read configuration file. exc: " + exc);
        }

        //first, look to see if we have the delimiter, and if not, use
        //the default
        String delim = props.getProperty(STORE_FIELD_TOKEN, STORE_FIELD_DIVIDER);
        for(Enumeration e = props.propertyNames(); e.hasMoreElements(); )
        {
            key = (String)(e.nextElement());
            // Every key with the prefix counts, the counter included, and only the first token is
            // taken as the name.
            if(key.startsWith(STORE_COLLECTION_SERVER_PREFIX))
            {
                String value = props.getProperty(key);
                if(!value.equals(null) && !value.equals(""))
                {
                    StringTokenizer check  = new StringTokenizer(value, delim);

                    if(check != null && check.hasMoreElements())
                    {
                        String serverName = (String) check.nextElement();
                        existingCollectionServerNames.addElement(serverName);
                    }
                }
            }
        }
    }

    //=====================================================//
    //
    //  getExistingCollectionServerNames
    //
    //=====================================================//
    /**
     * Returns existingCollectionServerNames for the purpose of preventing the
     * user from making a new server through the CollectionServer createDialog()
     * method that has a name currently being used.
     *
     */
    public static Vector getExistingCollectionServerNames(String currentServerName)
    {
        Vector ret = (Vector) existingCollectionServerNames.clone();
        ret.remove(currentServerName);
        return ret;
    }

    //=====================================================//
    //
    //  getExistingLunaServerNames
    //
    //=====================================================//
    /**
     * Returns existingLunaServerNames for the purpose of preventing the
     * user from making a new server through the LunaServer createDialog()
     * method that has a name currently being used.
     *
     */
    public static Vector getExistingLunaServerNames(String currentServerName)
    {
        Vector ret = (Vector) existingLunaServerNames.clone();
        ret.remove(currentServerName);
        return ret;
    }

    //=====================================================//
    //
    //  setExistingLunaServerNames
    //
    //=====================================================//
    /**
     * Sets existingLunaServerNames class static variable by reading through
     * names listed in the properties file.  These names are used to prevent
     * the user from creating new Luna servers that have the same name as any
     * other preexisting Luna servers.
     *
     */
    public void setExistingLunaServerNames()
    {
        existingLunaServerNames = new Vector();

        String key;

        Properties props = new Properties();

        try
        {
            FileInputStream in = new FileInputStream(STORE_FILE);
            props.load(in);
            in.close();
        }
        catch(IOException exc)
        {
           debugOut("Cannot read configuration file. exc: " + exc);
        }

        //first, look to see if we have the delimiter, and if not, use
        //the default
        String delim = props.getProperty(STORE_FIELD_TOKEN, STORE_FIELD_DIVIDER);
        for(Enumeration e = props.propertyNames(); e.hasMoreElements(); )
        {
            key = (String)(e.nextElement());
            // Every key with the prefix counts, the counter included, and only the first token is
            // taken as the name.
            if(key.startsWith(STORE_LUNA_SERVER_PREFIX))
            {
                String value = props.getProperty(key);
                if(!value.equals(null) && !value.equals(""))
                {
                    StringTokenizer check  = new StringTokenizer(value, delim);

                    if(check != null && check.hasMoreElements())
                    {
                        String serverName = (String) check.nextElement();
                        existingLunaServerNames.addElement(serverName);
                    }
                }
            }
        }
    }


    public static void showWarningDialog(Component parent, String mess, String title)
    {

        // The message appears as an internal frame on the parent's desktop, not as a separate
        // window.
        JOptionPane.showInternalMessageDialog(parent, mess, title, JOptionPane.WARNING_MESSAGE);
    }

    public void showWarningDialog(String message, String title)
    {
        showWarningDialog(getSelectedFrame(), message, title);
    }

    public static void showIncompleteFeatureWarning()
    {
        getInsightAdministrator().showWarningDialog("This section is incomplete; use at your own risk.",
                                                    "Incomplete Feature");
    }

    public boolean showYesNoConfirmDialog(String message, String title)
    {
        int ans =
            JOptionPane.showInternalConfirmDialog(getSelectedFrame(),
                                       message,
                                       title,
                                       JOptionPane.YES_NO_OPTION,
                                       JOptionPane.QUESTION_MESSAGE);
        // 0 is YES_OPTION; No and closing the dialog both return false.
        return ans == 0;
    }


    public boolean readResampleDuringResize()
    {
        return RESAMPLE_DURING_RESIZE;
    }

    public boolean readProcessSourceImage()
    {
        return PROCESS_SOURCE_IMAGE;
    }

    public String[] readMiscFileExtensionList()
    {
        return MISC_FILE_EXTS;
    }

    public int readMediaGenerationConfigurationValue()
    {
        Properties props  = loadProperties(STORE_FILE);
        String key;
        // The result is 1 when the key is missing or the value is not a number: "2" gives 2, "abc"
        // gives 1. It is not checked against the three MEDIA_GEN_ values.
        int value = 1;
        if(props.containsKey(STORE_MEDIA_GEN_CONFIG_KEY))
        {
            Enumeration e = props.propertyNames();

            while(e.hasMoreElements())
            {
                key =(String)(e.nextElement());
                if(key != null && key.equals(STORE_MEDIA_GEN_CONFIG_KEY))
                {
                    String strValue = props.getProperty(key, "1");
                    try
                    {
                        value = Integer.parseInt(strValue);
                    }
                    catch(Exception fail)
                    {

                    }
                }
            }
        }
        return value;
    }

    public void writeMediaGenerationConfigurationValue(int value)
    {
        Properties props  = loadProperties(STORE_FILE);
        // The store is read again first, so records and settings written since start-up are kept
        // when the file is rewritten.
        props.put(STORE_MEDIA_GEN_CONFIG_KEY, value + "");
        try
        {
            FileOutputStream store = new FileOutputStream(STORE_FILE);
            props.store(store, "Insight Admin Data Store");
            store.close();
        }
        catch(Exception e)
        {
            debugOut("Exception while trying to write media generation config to disc: " + e);
        }
    }

    /**
     * To be used internally by this class
     */
    public static void debugOut(String message)
    {
        // Messages are logged at MEDIUM level with the class name put in front.
        debugOut(message, Debug.MEDIUM);
    }

    /**
     * To be used internally by this class
     */
    public static void debugOut(String message, int level)
    {
        Debug.debugOut("InsightAdministrator: " + message, level);
    }


    public static void main(String[] args)
    {
        // The constructor builds and shows the whole console; the instance stays reachable through
        // the static pointer.
        InsightAdministrator insightGUI = new InsightAdministrator();
    }
}
