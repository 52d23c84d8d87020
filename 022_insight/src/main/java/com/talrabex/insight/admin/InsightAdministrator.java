package com.talrabex.insight.admin;

import com.talrabex.insight.admin.adminmetal.AdminMetalTheme;
import com.talrabex.insight.admin.collserver.CollectionServer;
import com.talrabex.insight.admin.collserver.CollectionServerNode;
import com.talrabex.insight.admin.collserver.CollectionServersRootNode;
import com.talrabex.insight.admin.collserver.mediacreation.InsightAdminMediaCreationConfig;
import com.talrabex.insight.admin.userserver.UserServer;
import com.talrabex.insight.admin.userserver.UserServerNode;
import com.talrabex.insight.admin.userserver.UserServersRootNode;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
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
 * Main window of the administration console. Menu items, the tool bar and window-list items send
 * their actions here. The registered User and Collection Servers are read from, and written back
 * to, the properties file STORE_FILE in the working directory.
 */
public class InsightAdministrator implements ActionListener {

    //
    //
    //   prefs and identifiers:
    //
    //

    public static final String WINDOW_ICON_PATH = "images/insight-icon.gif";
    public static final String FRAME_ICON_PATH = "images/insight-icon.gif";

    public static final String DEFAULT_NODE_ICON_PATH = "images/defaultnode-icon.gif";

    public static final String CONTROL_PANEL_ROOT_NODE_ICON_PATH = "images/root-node-icon.gif";
    public static final String NO_IMAGE_PATH = "images/noimage.gif";
    public static final String USER_SERVERS_ROOT_NODE_ICON_PATH = "images/user-servers-root-node-icon.gif";
    public static final String USER_SERVER_NODE_ICON_PATH = "images/user-server-node-icon.gif";
    public static final String USER_SERVER_NODE_DISCONNECTED_ICON_PATH = "images/disconnected-user-server-node-icon.gif";
    public static final String USER_SERVER_COLLECTIONS_NODE_ICON_PATH = "images/user-server-collections-node-icon.gif";
    public static final String USER_SERVER_USERS_NODE_ICON_PATH = "images/user-server-users-node-icon.gif";
    public static final String USER_SERVER_USER_GROUPS_NODE_ICON_PATH = "images/user-server-user-groups-node-icon.gif";
    public static final String USER_SERVER_USER_PROFILES_NODE_ICON_PATH = "images/user-server-user-profiles-node-icon.gif";
    public static final String USER_SERVER_IMAGE_GROUP_FILES_NODE_ICON_PATH = "images/user-server-image-group-files-node-icon.gif";
    public static final String US_USER_GROUP_NODE_ICON_PATH = "images/us-user-group-node-icon.gif";
    public static final String US_IMAGE_GROUP_FILE_NODE_ICON_PATH = "images/us-image-group-file-node-icon.gif";

    public static final String COLLECTION_SERVERS_ROOT_NODE_ICON_PATH = "images/collection-servers-root-node-icon.gif";
    public static final String COLLECTION_SERVER_NODE_ICON_PATH = "images/collection-server-node-icon.gif";
    public static final String COLLECTION_SERVER_NODE_DISCONNECTED_ICON_PATH = "images/disconnected-collection-server-node-icon.gif";
    public static final String COLLECTION_SERVER_USER_GROUPS_NODE_ICON_PATH = "images/collection-server-user-groups-node-icon.gif";
    public static final String COLLECTION_SERVER_PROFILES_NODE_ICON_PATH = "images/collection-server-profiles-node-icon.gif";
    public static final String COLLECTION_SERVER_PROFILES_NODE_CHILD_ICON_PATH = "images/collection-server-profiles-node-child-icon.gif";
    public static final String COLLECTION_SERVER_MEDIA_GROUPS_NODE_ICON_PATH = "images/collection-server-media-groups-node-icon.gif";
    public static final String COLLECTION_SERVER_FIELD_STANDARDS_NODE_ICON_PATH = "images/collection-server-field-standards-node-icon.gif";
    public static final String COLLECTION_SERVER_CONNECTION_POOLS_NODE_ICON_PATH = "images/collection-server-connection-pools-node-icon.gif";
    public static final String COLLECTION_SERVER_CONFIGURATIONS_NODE_ICON_PATH = "images/collection-server-configurations-node-icon.gif";
    public static final String COLLECTION_SERVER_FIELDS_NODE_ICON_PATH = "images/collection-server-fields-node-icon.gif";
    public static final String COLLECTION_SERVER_FIELD_GROUPS_NODE_ICON_PATH = "images/collection-server-field-groups-node-icon.gif";
    public static final String COLLECTION_SERVER_VOCABULARIES_NODE_ICON_PATH = "images/collection-server-vocabularies-node-icon.gif";
    public static final String COLLECTION_SERVER_VOCAB_VALUES_NODE_ICON_PATH = "images/collection-server-vocab-values-node-icon.gif";
    public static final String COLLECTION_SERVER_TASKS_NODE_ICON_PATH = "images/collection-server-tasks-node-icon.gif";
    public static final String COLLECTION_SERVER_MPD_NODE_ICON_PATH = "images/collection-server-mpd-node-icon.gif";
    public static final String COLLECTION_SERVER_STOP_LIST_ICON_PATH = "images/collection-server-stop-list-node-icon.gif";
    public static final String COLLECTION_SERVER_TABLES_ICON_PATH = "images/collection-server-tables-node-icon.gif";
    public static final String COLLECTION_SERVER_JOINS_ICON_PATH = "images/collection-server-joins-node-icon.gif";
    public static final String COLLECTION_SERVER_LPS_ICON_PATH = "images/collection-server-lps-node-icon.gif";
    public static final String COLLECTION_SERVER_SPS_ICON_PATH = "images/collection-server-sps-node-icon.gif";
    public static final String COLLECTION_SERVER_MEDE_NODE_ICON_PATH = "images/collection-server-mede-node-icon.gif";

    public static final String COLLECTION_CREATION_INVOKE_INDEXER_ICON_PATH = "images/collection-creation-indexer-icon.gif";
    public static final String COLLECTION_CREATION_IMAGE_CREATION_ICON_PATH = "images/collection-creation-image-creation-icon.gif";
    public static final String COLLECTION_CREATION_OBJECT_IMAGE_MAP_ICON_PATH = "images/collection-creation-object-image-mapping-icon.gif";
    public static final String CC_PUBLISH_MEDIA_BATCH_ICON_PATH = "images/cc-publish-media-batch-icon.gif";

    public static final String ADMINISTERED_SERVER_ACCOUNTS_NODE_ICON_PATH = "images/administered-server-accounts-node-icon.gif";

    public static final String DEFAULT_CONFIG_FILE_PROPERTIES_ICON_PATH = "images/default-config-file-properites-icon.gif";

    /**
     * Store layout: each server is one entry whose key is the prefix plus a number, for example
     * "UserServer0". Its value is the server's fields joined by STORE_FIELD_DIVIDER. A
     * "<prefix>NextNumber" entry holds the number the next new server of that kind will get.
     */
    public static final String STORE_FILE = "InsightAdminStore.dat";
    public static final String STORE_USER_SERVER_PREFIX = "UserServer";
    public static final String STORE_COLLECTION_SERVER_PREFIX = "CollectionServer";
    public static final String STORE_FIELD_DIVIDER = "|";
    public static final String STORE_MEDIA_GEN_CONFIG_KEY = "MediaGenerationConfig";
    /**
     * Values stored under STORE_MEDIA_GEN_CONFIG_KEY. When the key is absent,
     * readMediaGenerationConfigurationValue returns MEDIA_GEN_USE_EXTERNAL_TOOL.
     */
    public static final int MEDIA_GEN_USE_JAI = 0;
    public static final int MEDIA_GEN_USE_EXTERNAL_TOOL = 1;

    public static final String COMMAND_NEW_USER_SERVER = "New User Server Command";
    public static final String COMMAND_NEW_COLLECTION_SERVER = "New Collection Server Command";

    public static final String WINDOW_TITLE = "Insight Administration Console";
    public static final String ROOT_NODE_TITLE = "Console Root";
    public static final String USER_SERVERS_ROOT_NODE_TITLE = "User Managers";
    public static final String COLL_SERVERS_ROOT_NODE_TITLE = "Collection Managers";

    public static final String FILE_MENU_NAME = "File";
    public static final String NEW_WINDOW_MENU_ITEM_NAME = "New window";
    public static final String EXIT_MENU_ITEM_NAME = "Exit";

    public static final String EDIT_MENU_NAME = "Edit";
    public static final String MEDIA_GEN_MENU_ITEM_NAME = "JPEG Generation Configuration";

    public static final String HELP_MENU_NAME = "Help";
    public static final String HELP_MAIN = "Launch Help";
    public static final String HELP_LUNA = "Example Vendor Home Page";
    public static final String HELP_ABOUT = "About Insight Administrator Tools";

    public static final String WINDOW_MENU_NAME = "Window";
    public static final String CASCADE_MENU_ITEM_NAME = "Cascade";
    public static final String TILE_MENU_ITEM_NAME = "Tile";

    public static final Dimension INITIAL_FRAME_SIZE = new Dimension( 1024, 768 );

    public static final String DEFAULT_HELP_FILE = "http://www.vendor.example/admin/help.html";
    /**
     * Replaced in the constructor by the HelpFilename entry of the store file, when that entry is
     * present.
     */
    public static String HELP_FILE = DEFAULT_HELP_FILE;
    public static String HELP_FILE_KEY = "HelpFilename";

    //
    //
    //   data:
    //
    //

    public static InsightAdministrator insightAdministrator = null;

    public static ImageIcon NO_IMAGE = null;
    public static ImageIcon DEFAULT_NODE_ICON = null;

    public static ImageIcon FRAME_ICON = null;

    public static String FC_DIRECTORY_PATH = ".";

    /**
     * Server names found in the store file, rebuilt from disc by the setExisting...Names methods
     * after every write or removal. They are compared against when a new server is written, and
     * handed out for checks that a name is unique.
     */
    protected static Vector existingUserServerNames = new Vector();
    protected static Vector existingCollectionServerNames = new Vector();

    //
    //
    //   instance vars:
    //
    //

    protected JFrame mainFrame;
    protected AdminDesktopPane desktopPane;

    protected JMenuBar menuBar;
    protected JMenu fileMenu;
    protected JMenuItem newWindowMenuItem;
    protected JMenuItem exitMenuItem;

    protected JMenu editMenu;
    protected JMenuItem mediaGenerationMenuItem;

    protected JMenu windowMenu;
    protected JMenuItem cascadeMenuItem;
    protected JMenuItem tileMenuItem;

    protected JMenu helpMenu;
    protected JMenuItem launchHelpItem;
    protected JMenuItem launchLunaItem;
    protected JMenuItem aboutItem;

    protected DefaultTreeModel treeModel;
    protected ControlPanelRootNode root;
    protected UserServersRootNode userServersRootNode;
    protected CollectionServersRootNode collectionServersRootNode;

    protected InsightAdministratorHelp helpController = null;
    protected InsightAdministratorAbout aboutWindow = null;
    protected EditDialog mediaGenerationConfigWindow = null;

    //
    //
    //   constructors:
    //
    //

    public InsightAdministrator() {
        // This must run before the help controller is created, so the controller is built after
        // HELP_FILE holds its final value. A missing store file yields empty properties, so the
        // default help file is used.
        HELP_FILE = loadProperties( STORE_FILE ).getProperty( HELP_FILE_KEY, DEFAULT_HELP_FILE );
        helpController = new InsightAdministratorHelp();

        NO_IMAGE = IconMaker.createImage( NO_IMAGE_PATH );
        DEFAULT_NODE_ICON = IconMaker.createImage( DEFAULT_NODE_ICON_PATH );
        FRAME_ICON = IconMaker.createImage( FRAME_ICON_PATH );

        // From here on the static getInsightAdministrator returns this instance.
        insightAdministrator = this;
        Debug.setDebugLevel( Debug.HIGH );

        //setup the main frame:
        mainFrame = new JFrame();
        FocusManager.setCurrentManager( new AdminFocusManager() );

        //install the window icon:
        ImageIcon frameIcon = IconMaker.createImage( WINDOW_ICON_PATH );
        if ( frameIcon != null ) {
            mainFrame.setIconImage( frameIcon.getImage() );
        }

        //set the look and feel:
        MetalLookAndFeel.setCurrentTheme( new AdminMetalTheme() );
        // A failure here only logs the error. The console keeps running with whatever look and
        // feel was in place.
        try {
            UIManager.setLookAndFeel( new InsightAdministratorClosure( this ) );
        }
        catch( Exception e ) {

            //Prevent an Exception here from being fatal
            Debug.debugOut( "Error installing look and feel: " + e );
        }
        // The frame was created before the look and feel was set, so its existing components are
        // restyled here.
        SwingUtilities.updateComponentTreeUI( mainFrame );

        //listen for the application window's events:
        mainFrame.addWindowListener( new InsightAdministratorClosure2( this ) );
        mainFrame.setTitle( WINDOW_TITLE );

        //setup the index tree model:
        root = new ControlPanelRootNode( this, ROOT_NODE_TITLE );
        userServersRootNode = new UserServersRootNode( this, USER_SERVERS_ROOT_NODE_TITLE );
        collectionServersRootNode = new CollectionServersRootNode( this, COLL_SERVERS_ROOT_NODE_TITLE );
        // Mode 1 shows only the User Managers branch and mode 2 only the Collection Managers
        // branch. Any other mode shows both. Servers are still loaded into both branches below,
        // even when a branch is not attached to the root.
        switch ( AdminServerAccessManager.getServerAccessMode() ) {
            case AdminServerAccessManager.USER_SERVERS_ONLY:
                root.add( userServersRootNode );
                break;
            case AdminServerAccessManager.COLLECTION_SERVERS_ONLY:
                root.add( collectionServersRootNode );
                break;
            default:
                root.add( userServersRootNode );
                root.add( collectionServersRootNode );
                break;
        }
        treeModel = new DefaultTreeModel( root );

        //fill the frame:
        desktopPane = new AdminDesktopPane();
        menuBar     = new JMenuBar();
        mainFrame.setJMenuBar( menuBar );

        fileMenu = new JMenu( FILE_MENU_NAME );
        fileMenu.setMnemonic( KeyEvent.VK_F );
        menuBar.add( fileMenu );

            exitMenuItem = new JMenuItem( EXIT_MENU_ITEM_NAME );
            exitMenuItem.setMnemonic( KeyEvent.VK_X );
            exitMenuItem.addActionListener( this );
            fileMenu.add( exitMenuItem );

        editMenu = new JMenu( EDIT_MENU_NAME );
        editMenu.setMnemonic( KeyEvent.VK_E );
        menuBar.add( editMenu );

            mediaGenerationMenuItem = new JMenuItem( MEDIA_GEN_MENU_ITEM_NAME );
            mediaGenerationMenuItem.setMnemonic( KeyEvent.VK_J );
            mediaGenerationMenuItem.addActionListener( this );
            editMenu.add( mediaGenerationMenuItem );

        windowMenu = new InsightAdministratorClosure3( this, WINDOW_MENU_NAME );
        windowMenu.setMnemonic( KeyEvent.VK_W );
        menuBar.add( windowMenu );

            newWindowMenuItem = new JMenuItem( NEW_WINDOW_MENU_ITEM_NAME, KeyEvent.VK_N );
            newWindowMenuItem.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_N,
                                                                      ActionEvent.CTRL_MASK ) );
            newWindowMenuItem.addActionListener( this );
            windowMenu.add( newWindowMenuItem );

            cascadeMenuItem = new JMenuItem( CASCADE_MENU_ITEM_NAME );
            cascadeMenuItem.addActionListener( this );
            cascadeMenuItem.setMnemonic( KeyEvent.VK_C );
            windowMenu.add( cascadeMenuItem );

            tileMenuItem = new JMenuItem( TILE_MENU_ITEM_NAME );
            tileMenuItem.addActionListener( this );
            tileMenuItem.setMnemonic( KeyEvent.VK_T );
            tileMenuItem.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_T,
                                                                 ActionEvent.CTRL_MASK ) );
            windowMenu.add( tileMenuItem );
            windowMenu.addSeparator();

        helpMenu = new JMenu( HELP_MENU_NAME );
        helpMenu.setMnemonic( KeyEvent.VK_H );

            launchHelpItem = new JMenuItem( HELP_MAIN );
            launchHelpItem.addActionListener( this );
            launchHelpItem.setMnemonic( KeyEvent.VK_H );
            launchHelpItem.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_F1, 0 ) );
            helpMenu.add( launchHelpItem );

            launchLunaItem  = new JMenuItem( HELP_LUNA );
            launchLunaItem.addActionListener( this );
            launchLunaItem.setMnemonic( KeyEvent.VK_L );
            helpMenu.add( launchLunaItem );

            aboutItem  = new JMenuItem( HELP_ABOUT );
            aboutItem.addActionListener( this );
            aboutItem.setMnemonic( KeyEvent.VK_A );
            helpMenu.add( aboutItem );

        menuBar.add( helpMenu );

        //read registered User Servers data from the store:
        Vector registeredServers = getRegisteredUserServers();

        // Entries that failed to parse come back as null and are skipped. The list has already
        // been sorted by getRegisteredUserServers, so nodes are added in sorted order.
        for ( int i = 0; i < registeredServers.size(); i++ ) {

            if ( registeredServers.elementAt( i ) != null ) {

                UserServerNode usn = new UserServerNode( (UserServer)registeredServers.elementAt( i ) );
                userServersRootNode.add( usn );
            }
        }
        // Seeds the name list from disc, so that the first registration can be checked against it.
        setExistingUserServerNames();

        //read registered Collection Servers data from the store:
        registeredServers = getRegisteredCollectionServers();

        for ( int i = 0; i < registeredServers.size(); i++ ) {

            if ( registeredServers.elementAt( i ) != null ) {

                CollectionServerNode csn = new CollectionServerNode( (CollectionServer)registeredServers.elementAt( i ) );
                collectionServersRootNode.add( csn );
            }
        }
        setExistingCollectionServerNames();

        //create a tool bar:
        InsightAdministratorToolBar tools = new InsightAdministratorToolBar( this );

        //now show the frame and install the first ControlWindow:
        mainFrame.getContentPane().setLayout( new BorderLayout() );
        mainFrame.getContentPane().add( desktopPane, BorderLayout.CENTER );
        mainFrame.getContentPane().add( tools, BorderLayout.NORTH );
        mainFrame.setSize( INITIAL_FRAME_SIZE );
        // The frame is shown before the first ControlWindow is added. That ControlWindow is built
        // with false, while the ones opened from the Window menu get true.
        mainFrame.show();
        ControlWindow cw = new ControlWindow( this, treeModel, false );
        addToDesktop( cw );

        // Selection can be vetoed. A veto is ignored, and the window simply stays unselected.
        try {
            cw.setSelected( true );
        }
        catch( Exception e ) {
        }
    }

    //
    //
    //   objects:
    //
    //

    /**
     * Gets the insight administration frame.
     *
     * @return The administrator's main window.
     */
    public JFrame getFrame() {

        return mainFrame;
    }

    /**
     * Gets the console's desktop pane.
     *
     * @return The desktop pane that holds child windows.
     */
    public AdminDesktopPane getDesktop() {

        return desktopPane;
    }

    /**
     * Gets the currently selected desktop child window.
     *
     * @return The frame that is currently selected.
     */
    public JInternalFrame getSelectedFrame() {

        return desktopPane.getSelectedFrame();
    }

    /**
     * Returns the first ControlWindow found on the desktop, or null if there is none.
     */
    public ControlWindow getTopmostControlWindow() {

        // The components are returned in the pane's own child order, so "first" means the first
        // ControlWindow in that order.
        Component components[] = desktopPane.getComponents();

        for ( int i = 0; i < components.length; i++ ) {

            if ( components[ i ] instanceof ControlWindow ) {

                return (ControlWindow)components[ i ];
            }
        }

        return null;
    }

    /**
     * Selects a desktop frame and raises it to the top of the stack.
     *
     * @param selectedFrame The frame to select.
     */
    public void setSelectedFrame( JInternalFrame selectedFrame ) {

        // A vetoed selection is ignored silently. The frame is deiconified after it is selected,
        // so an iconified frame is restored as well as focused.
        try {
            selectedFrame.setSelected( true );
            desktopPane.getDesktopManager().deiconifyFrame( selectedFrame );
        }
        catch( Exception e ) {
        }
    }

    /**
     * Gets a static reference to the insight-administrator application object.
     *
     * @return The instance of the running insight administrator.
     */
    public static InsightAdministrator getInsightAdministrator() {

        return insightAdministrator;
    }

    /**
     * Sets the console to display either an hour-glass or a pointing cursor.
     *
     * @param showWaitCursor If true, the console will display the working cursor.  If false,
     * it will display a pointing cursor
     */
    public void showWaitCursor( boolean showWaitCursor ) {

        // Showing the glass pane lets it carry the wait cursor over the whole frame, and it also
        // catches mouse input while it is visible. Both branches do nothing before the frame
        // exists.
        if ( showWaitCursor ) {

            if ( mainFrame != null ) {

                mainFrame.getGlassPane().setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
                mainFrame.getGlassPane().setVisible( true );
            }
        }
        else {

            if ( mainFrame != null ) {

                mainFrame.getGlassPane().setCursor( Cursor.getDefaultCursor() );
                mainFrame.getGlassPane().setVisible( false );
            }
        }
    }

    //
    //
    //   actions:
    //
    //

    /**
     * Handles the menu and tool bar commands of the console.
     *
     * @param event The event object that triggered this call.
     */
    public void actionPerformed( ActionEvent event ) {

    	//spawn a new window:
        if ( event.getActionCommand().equals( NEW_WINDOW_MENU_ITEM_NAME ) ) {

            ControlWindow cw = new ControlWindow( this, treeModel, true );
            addToDesktop( cw );

            try {
                cw.setSelected( true );
            }
            catch( Exception e ) {
            }
        }

        //exit the administration console:
        else if ( event.getSource().equals( exitMenuItem ) ) {

            System.exit( 0 );
        }

        //cascade the child windows:
        else if ( event.getActionCommand().equals( CASCADE_MENU_ITEM_NAME ) ) {

            desktopPane.cascade();
        }

        //tile the child windows:
        else if ( event.getActionCommand().equals( TILE_MENU_ITEM_NAME ) ) {

            desktopPane.tile();
        }

        //register a new user server:
        else if ( event.getActionCommand().equals( COMMAND_NEW_USER_SERVER ) ) {

            registerNewUserServer();
        }

        //register a new collection server:
        else if ( event.getActionCommand().equals( COMMAND_NEW_COLLECTION_SERVER ) ) {

            registerNewCollectionServer();
        }

        //launch help:
        else if ( event.getActionCommand().equals( HELP_MAIN ) ) {

            helpController.launchHelp();
        }

        //open the vendor home page:
        else if ( event.getActionCommand().equals( HELP_LUNA ) ) {

            helpController.launchLunaHome();
        }

        //launch about dialog:
        else if ( event.getActionCommand().equals( HELP_ABOUT ) ) {

            showAboutWindow();
        }

        //open the config dialog for jpg methods:
        else if ( event.getActionCommand().equals( MEDIA_GEN_MENU_ITEM_NAME ) ) {

            showMediaGenerationConfigDialog();
        }

        //if it is a window name, join it:
        else if ( event.getSource() instanceof WindowJMenuItem ) {

            //the menu item caches the frame that it represents:
            setSelectedFrame( (JInternalFrame)((WindowJMenuItem)event.getSource()).getTargetWindow() );
        }
    }

    //
    //
    //   help dialog:
    //
    //

    /**
     * Shows the about window, or selects it if it is already open.
     */
    public void showAboutWindow() {

        // Only one About window is kept. closeAboutWindow must clear the field, or later requests
        // will only reselect the old window.
        if ( aboutWindow == null ) {

            aboutWindow = new InsightAdministratorAbout( this );
            aboutWindow.show();
        }
        else {

            setSelectedFrame( aboutWindow );
        }
    }

    /**
     * Closes the about window if it is open.
     */
    public void closeAboutWindow() {

        if ( aboutWindow != null ) {

            aboutWindow.closeDialog();
        }

        aboutWindow = null;
    }

    //
    //
    //   media generation config:
    //
    //

    /**
     * Shows the media generation config dialog, or selects it if it is already open.
     */
    public void showMediaGenerationConfigDialog() {

        // Only one dialog is kept. closeMediaGenerationConfigDialog must be called when it closes,
        // or a new dialog is never built again. The dialog starts from the value currently stored
        // on disc.
        if ( mediaGenerationConfigWindow == null ) {

            InsightAdminMediaCreationConfig iamcc = new InsightAdminMediaCreationConfig( this,
                                                                                         readMediaGenerationConfigurationValue() );
            mediaGenerationConfigWindow = new EditDialog( insightAdministrator.getFrame(),
                                                          true,
                                                          iamcc );
            mediaGenerationConfigWindow.show();
        }
        else {

            insightAdministrator.setSelectedFrame( mediaGenerationConfigWindow );
        }
    }

    /**
     * Clears the reference to the media generation config dialog.
     */
    public void closeMediaGenerationConfigDialog() {

        mediaGenerationConfigWindow = null;
    }

    //
    //
    //   user server creation:
    //
    //

    /**
     * Starts the dialog for registering a new user server.
     */
    public void registerNewUserServer() {

        (new UserServer( "", this )).edit();
    }

    /**
     * Adds the new server node to the control tree and stores its data in the store file.
     *
     * @param newServer User Server to register.
     */
    public void registerNewUserServer( UserServer newServer ) {

        // Servers whose creation was not completed are ignored. Nothing is added to the tree or
        // written to disc for them.
        if ( ( newServer != null ) &&
             ( newServer.creationCompleted == true ) ) {

            //add the server to the insight admin tree if necessary
            //(if it is already in the tree, this should not affect it)
            if ( newServer.parentNode == null ) {

                userServersRootNode.add( new UserServerNode( newServer ) );
            }

            //write the user server's data to a file:
            writeNewUserServerToDisc( newServer );

            //refresh the tree
            reloadTreeModel( userServersRootNode );
        }
    }

    /**
     * Writes the data for the new server into a data file so the values can be reused
     * the next time insight administrator is started.
     */
    public void writeNewUserServerToDisc( UserServer newServer ) {

        // The file is re-read on each call, so the entries already stored are kept when it is
        // written back.
        Properties storedProps = loadProperties( STORE_FILE );

        //this value tells us how many servers we have, so it's like a server index:
        String rawIndex = storedProps.getProperty( STORE_USER_SERVER_PREFIX + "NextNumber", "0" );

        int     index = 0;

        try {

            index = Integer.parseInt( rawIndex );
        }
        catch ( Exception e ) {
        }

        boolean passwordRemembered = newServer.isPasswordRemembered();
        String  accountPassword = newServer.getAccountPassword();

        //if the password is not to be remembered
        if ( !passwordRemembered ) {

            //do not store the password
            accountPassword = "";
        }

        //the server number is added as the key for the key/value pair:
        storedProps.setProperty( STORE_USER_SERVER_PREFIX + index,
                                 newServer.getName()              + STORE_FIELD_DIVIDER +
                                 newServer.getConnectString()     + STORE_FIELD_DIVIDER +
                                 newServer.getDatabaseConnector() + STORE_FIELD_DIVIDER +
                                 newServer.getJdbcDriverName()    + STORE_FIELD_DIVIDER +
                                 newServer.getJdbcUrlPrefix()     + STORE_FIELD_DIVIDER +
                                 newServer.getConfigFilePath()    + STORE_FIELD_DIVIDER +
                                 newServer.getDatabaseUsername()  + STORE_FIELD_DIVIDER +
                                 newServer.getDatabasePassword()  + STORE_FIELD_DIVIDER +
                                 newServer.getAccountUsername()   + STORE_FIELD_DIVIDER +
                                 accountPassword                  + STORE_FIELD_DIVIDER +
                                 passwordRemembered               + STORE_FIELD_DIVIDER +
                                 newServer.getImageGroupFilePath() );

        storedProps.setProperty( STORE_USER_SERVER_PREFIX + "NextNumber",
                                 "" + ( index + 1 ) );

        // The file is written only when the name is not yet in the list read from disc. For a name
        // already stored, the new entry and the raised counter are discarded.
        if ( !existingUserServerNames.contains( newServer.getName() ) ) {

            try {

                FileOutputStream configFileStream = new FileOutputStream( STORE_FILE );
                storedProps.store( configFileStream, "Insight Admin Data Store" );
                configFileStream.close();
            }
            catch ( Exception e ) {

                InsightAdministrator.debugOut( "Exception while trying to write user server data to disc: " + e );
            }
        }

        //refresh the list of existing user server names:
        setExistingUserServerNames();
    }

    /**
     * Removes the entries of the named user server from the store file.
     */
    public void removeUserServerFromStore( String userServerName ) {

        // A null or empty name leaves the file untouched, but the name list is still refreshed.
        if ( ( userServerName != null ) &&
             ( userServerName.length() > 0 ) ) {

            // The file is rebuilt from scratch into outgoingProps. It keeps every entry except the
            // ones whose first field equals the given name, so every stored entry with that name
            // is dropped. An entry with no fields at all is dropped too.
            Properties storedProps = loadProperties( STORE_FILE );
            Properties outgoingProps = new Properties();
            Enumeration propertyNames = storedProps.propertyNames();
            String propertyName;
            String subString;

            while ( propertyNames.hasMoreElements() ) {

                propertyName = (String)propertyNames.nextElement();

                //if this is not a user server entry, just pass it on unchanged:
                if ( !propertyName.startsWith( STORE_USER_SERVER_PREFIX ) ) {

                    outgoingProps.put( propertyName, storedProps.getProperty( propertyName ) );
                }
                else {

                    //keep the entry unless it belongs to the removed server:
                    if ( propertyName.startsWith( STORE_USER_SERVER_PREFIX ) ) {

                        subString = storedProps.getProperty( propertyName );

                        //Name the fields and read the first one:
                        String current;
                        String defaultVal  = "";
                        StringTokenizer st = new StringTokenizer( subString, STORE_FIELD_DIVIDER );

                        if ( st.hasMoreTokens() ) {

                            current = st.nextToken();

                            if ( !current.equals( userServerName ) ) {

                                outgoingProps.put( propertyName, subString );
                            }
                        }
                    }
                }
            }

            try {

                FileOutputStream configFileStream = new FileOutputStream( STORE_FILE );
                outgoingProps.store( configFileStream, "Insight Admin Data Store" );
                configFileStream.close();
            }
            catch ( Exception e ) {

                InsightAdministrator.debugOut( "Exception while trying to write user server data to disc: " + e );
            }
        }

        //refresh the list of existing user server names:
        setExistingUserServerNames();
    }

    /**
     * Reads in property files from local disk.
     *
     * @param propsFilename The name of the property file to load.
     *
     * @return A Properties object that holds the contents of the property file.
     */
    protected Properties loadProperties( String propsFilename ) {

        // A missing or unreadable file is only logged, and empty properties are returned. Callers
        // therefore see "no entries" rather than an error.
        String     propertiesFilePath = propsFilename;
        Properties props              = new Properties();

        try {

            FileInputStream configFileStream = new FileInputStream( propertiesFilePath );
            props.load( configFileStream );
            configFileStream.close();
        }
        catch ( IOException e ) {

            InsightAdministrator.debugOut( "Cannot read configuration file. exc: " + e );
        }

        return props;
    }

    /**
     * Builds a sorted vector of UserServer objects that represent all servers in the store file.
     */
    protected Vector getRegisteredUserServers() {

        Properties storedProps = loadProperties( STORE_FILE );
        Enumeration propertyNames = storedProps.propertyNames();
        String propertyName;
        String indexStr;

        //the returned vector holds one UserServer object for each stored server:
        Vector userServerDataProps = new Vector();

        while ( propertyNames.hasMoreElements() ) {

            propertyName = (String)propertyNames.nextElement();

            // The counter entry shares the prefix and is excluded here. Every other key with the
            // prefix is parsed as a server.
            if ( ( propertyName != null ) &&
                 ( propertyName.startsWith( STORE_USER_SERVER_PREFIX ) ) &&
                 ( !propertyName.equals( STORE_USER_SERVER_PREFIX + "NextNumber" ) ) ) {

                //get the index following the prefix:
                indexStr = propertyName.substring( STORE_USER_SERVER_PREFIX.length() );
                UserServer userServerData = parseUserServerData( storedProps.getProperty( propertyName, "" ) );
                if ( userServerData != null ) {

                    userServerDataProps.addElement( userServerData );
                }
            }
        }

        // The sort uses UserServer's natural ordering. Unparsed entries never reach it, because
        // they are not added.
        Collections.sort( userServerDataProps );
        return userServerDataProps;
    }

    /**
     * Parses the given string which represents the user server's properties and creates
     * a UserServer object with those fields inside.
     */
    protected UserServer parseUserServerData( String userServerDataString ) {

        // Only null input returns null. Any other string, even an empty one, yields a server with
        // default fields.
        if ( userServerDataString == null ) {

            return null;
        }

        //interpret the stored DB connection properties:
        String  current;
        int     i;

        //Name the fields and read the first one:
        String    defaultVal  = "";
        // Twelve slots matching the field order written by writeNewUserServerToDisc. Fields
        // missing from the end stay "". The image group path in slot 11 stays null when it is
        // missing.
        String    userServerDataProps[] = { defaultVal, defaultVal, defaultVal,
                                            defaultVal, defaultVal, defaultVal,
                                            defaultVal, defaultVal, defaultVal,
                                            defaultVal, defaultVal, null
                                          };
        StringTokenizer st = new StringTokenizer( userServerDataString, STORE_FIELD_DIVIDER, true );

        i = 0;

        // Dividers are returned as tokens and move to the next slot, so an empty stored field
        // still occupies its slot. Tokens beyond the twelfth are ignored.
        while ( ( st.hasMoreTokens() ) && ( i < userServerDataProps.length ) ) {

            current = st.nextToken();
            if ( current.equals( STORE_FIELD_DIVIDER ) ) {

                i++;
            }
            else {

                userServerDataProps[ i ] = current;
            }
        }

        //create the UserServer object:
        UserServer newUserServer = new UserServer( userServerDataProps[ 0 ], this );

        //load the UserServer object's parameters:
        newUserServer.setConnectString(            userServerDataProps[ 1 ] );
        newUserServer.setDatabaseConnector(        userServerDataProps[ 2 ] );
        newUserServer.setJdbcDriverName(           userServerDataProps[ 3 ] );
        newUserServer.setJdbcUrlPrefix(            userServerDataProps[ 4 ] );
        newUserServer.setConfigFilePath(           userServerDataProps[ 5 ] );
        newUserServer.setDatabaseUsername(         userServerDataProps[ 6 ] );
        newUserServer.setDatabasePassword(         userServerDataProps[ 7 ] );
        newUserServer.setAccountUsername(          userServerDataProps[ 8 ] );
        newUserServer.setAccountPassword(          userServerDataProps[ 9 ] );

        try {

            // Boolean.valueOf yields true only for "true", ignoring case. Any other text gives
            // false.
            newUserServer.setPasswordRemembered(   Boolean.valueOf( userServerDataProps[ 10 ] ).booleanValue() );
        }
        catch ( Exception e ) {

            newUserServer.setPasswordRemembered( false );
        }

        newUserServer.setImageGroupFilePath(       userServerDataProps[ 11 ] );

        // Marked complete so that registerNewUserServer accepts the server if it is registered
        // again.
        newUserServer.creationCompleted = true;

        return newUserServer;
    }

    //
    //
    //   Collection Server creation:
    //
    //

    /**
     * Starts the dialog for registering a new collection server.
     */
    public void registerNewCollectionServer() {

        (new CollectionServer( "", this )).edit();
    }

    /**
     * Adds the new server node to the control tree and stores its data in the store file.
     *
     * @param newServer CollectionServer to register.
     */
    public void registerNewCollectionServer( CollectionServer newServer ) {

        // Servers whose creation was not completed are ignored. Nothing is added to the tree or
        // written to disc for them.
        if ( ( newServer != null ) &&
             ( newServer.creationCompleted == true ) ) {

            //add the server to the insight admin tree if necessary
            //(if it is already in the tree, this should not affect it)
            if ( newServer.parentNode == null ) {

                collectionServersRootNode.add( new CollectionServerNode( newServer ) );
            }

            //write the collection server's data to a file:
            writeNewCollectionServerToDisc( newServer );

            //refresh the tree
            reloadTreeModel( collectionServersRootNode );
        }
    }

    /**
     * Writes the data for the new server into a data file so the values can be reused
     * the next time insight administrator is started.
     */
    public void writeNewCollectionServerToDisc( CollectionServer newServer ) {

        Properties storedProps = loadProperties( STORE_FILE );

        //this value tells us how many servers we have, so it's like a server index:
        String rawIndex = storedProps.getProperty( STORE_COLLECTION_SERVER_PREFIX + "NextNumber", "0" );

        int     index = 0;

        try {

            index = Integer.parseInt( rawIndex );
        }
        catch ( Exception e ) {
        }

        boolean passwordRemembered = newServer.isPasswordRemembered();
        String  accountPassword = newServer.getAccountPassword();

        //if the password is not to be remembered
        if ( !passwordRemembered ) {

            //do not store the password
            accountPassword = "";
        }

        //the server number is added as the key for the key/value pair:
        storedProps.setProperty( STORE_COLLECTION_SERVER_PREFIX + index,
                                 newServer.getName()              + STORE_FIELD_DIVIDER +
                                 newServer.getConnectString()     + STORE_FIELD_DIVIDER +
                                 newServer.getDatabaseConnector() + STORE_FIELD_DIVIDER +
                                 newServer.getJdbcDriverName()    + STORE_FIELD_DIVIDER +
                                 newServer.getJdbcUrlPrefix()     + STORE_FIELD_DIVIDER +
                                 newServer.getConfigFilePath()    + STORE_FIELD_DIVIDER +
                                 newServer.getDatabaseUsername()  + STORE_FIELD_DIVIDER +
                                 newServer.getDatabasePassword()  + STORE_FIELD_DIVIDER +
                                 newServer.getAccountUsername()   + STORE_FIELD_DIVIDER +
                                 accountPassword                  + STORE_FIELD_DIVIDER +
                                 passwordRemembered               + STORE_FIELD_DIVIDER +
                                 newServer.getQueryMode()         + STORE_FIELD_DIVIDER +
                                 ( newServer.getLogBatchCommands() ? "1" : "0" ) );

        storedProps.setProperty( STORE_COLLECTION_SERVER_PREFIX + "NextNumber",
                                 "" + ( index + 1 ) );

        // The file is written only when the name is not yet in the list read from disc. For a name
        // already stored, the new entry and the raised counter are discarded.
        if ( !existingCollectionServerNames.contains( newServer.getName() ) ) {

            try {

                FileOutputStream configFileStream = new FileOutputStream( STORE_FILE );
                storedProps.store( configFileStream, "Insight Admin Data Store" );
                configFileStream.close();
            }
            catch ( Exception e ) {

                InsightAdministrator.debugOut( "Exception while trying to write user server data to disc: " + e );
            }
        }

        //refresh the list of existing collection server names:
        setExistingCollectionServerNames();
    }

    /**
     * Removes the entries of the named collection server from the store file.
     */
    public void removeCollectionServerFromStore( String collectionServerName ) {

        // A null or empty name leaves the file untouched, but the name list is still refreshed.
        if ( ( collectionServerName != null ) &&
             ( collectionServerName.length() > 0 ) ) {

            // The file is rebuilt from scratch into outgoingProps. It keeps every entry except the
            // ones whose first field equals the given name. An entry with no fields at all is
            // dropped too.
            Properties storedProps = loadProperties( STORE_FILE );
            Properties outgoingProps = new Properties();
            Enumeration propertyNames = storedProps.propertyNames();
            String propertyName;
            String subString;

            while ( propertyNames.hasMoreElements() ) {

                propertyName = (String)propertyNames.nextElement();

                //if this is not a collection server entry, just pass it on unchanged:
                if ( !propertyName.startsWith( STORE_COLLECTION_SERVER_PREFIX ) ) {

                    outgoingProps.put( propertyName, storedProps.getProperty( propertyName ) );
                }
                else {

                    //keep the entry unless it belongs to the removed server:
                    if ( propertyName.startsWith( STORE_COLLECTION_SERVER_PREFIX ) ) {

                        subString = storedProps.getProperty( propertyName );

                        //Name the fields and read the first one:
                        String current;
                        String defaultVal  = "";
                        StringTokenizer st = new StringTokenizer( subString, STORE_FIELD_DIVIDER );

                        if ( st.hasMoreTokens() ) {

                            current = st.nextToken();

                            if ( !current.equals( collectionServerName ) ) {

                                outgoingProps.put( propertyName, subString );
                            }
                        }
                    }
                }
            }

            try {

                FileOutputStream configFileStream = new FileOutputStream( STORE_FILE );
                outgoingProps.store( configFileStream, "Insight Admin Data Store" );
                configFileStream.close();
            }
            catch ( Exception e ) {

                InsightAdministrator.debugOut( "Exception while trying to write collection server data to disc: " + e );
            }
        }

        //refresh the list of existing collection server names:
        setExistingCollectionServerNames();
    }

    /**
     * Builds a sorted vector of CollectionServer objects that represent all servers in the store file.
     */
    protected Vector getRegisteredCollectionServers() {

        Properties storedProps = loadProperties( STORE_FILE );
        Enumeration propertyNames = storedProps.propertyNames();
        String propertyName;
        String indexStr;

        //the returned vector holds one CollectionServer object for each stored server:
        Vector collectionServerDataProps = new Vector();

        while ( propertyNames.hasMoreElements() ) {

            propertyName = (String)propertyNames.nextElement();

            // The counter entry shares the prefix and is excluded here. Every other key with the
            // prefix is parsed as a server.
            if ( ( propertyName != null ) &&
                 ( propertyName.startsWith( STORE_COLLECTION_SERVER_PREFIX ) ) &&
                 ( !propertyName.equals( STORE_COLLECTION_SERVER_PREFIX + "NextNumber" ) ) ) {

                //get the index following the prefix:
                indexStr = propertyName.substring( STORE_COLLECTION_SERVER_PREFIX.length() );
                CollectionServer collectionServerData = parseCollectionServerData( storedProps.getProperty( propertyName, "" ) );
                if ( collectionServerData != null ) {

                    collectionServerDataProps.addElement( collectionServerData );
                }
            }
        }

        Collections.sort( collectionServerDataProps );
        return collectionServerDataProps;
    }

    /**
     * Parses the given string which represents the collection server's properties and creates
     * a CollectionServer object with those fields inside.
     */
    protected CollectionServer parseCollectionServerData( String collectionServerDataString ) {

        if ( collectionServerDataString == null ) {

            return null;
        }

        //interpret the stored DB connection properties:
        String  current;
        int     i;

        //Name the fields and read the first one:
        String defaultVal  = "";
        // Thirteen slots matching the field order written by writeNewCollectionServerToDisc.
        // Fields missing from the end stay "".
        String collectionServerDataProps[] = { defaultVal, defaultVal, defaultVal,
                                               defaultVal, defaultVal, defaultVal,
                                               defaultVal, defaultVal, defaultVal,
                                               defaultVal, defaultVal, defaultVal,
                                               defaultVal
                                             };
        StringTokenizer st = new StringTokenizer( collectionServerDataString, STORE_FIELD_DIVIDER, true );

        i = 0;

        while ( ( st.hasMoreTokens() ) && ( i < collectionServerDataProps.length ) ) {

            current = st.nextToken();
            if ( current.equals( STORE_FIELD_DIVIDER ) ) {

                i++;
            }
            else {

                collectionServerDataProps[ i ] = current;
            }
        }

        //create the CollectionServer object:
        CollectionServer newCollectionServer = new CollectionServer( collectionServerDataProps[ 0 ],
                                                                     this );

        //load the CollectionServer object's parameters:
        newCollectionServer.setConnectString(          collectionServerDataProps[ 1 ] );
        newCollectionServer.setDatabaseConnector(      collectionServerDataProps[ 2 ] );
        newCollectionServer.setJdbcDriverName(         collectionServerDataProps[ 3 ] );
        newCollectionServer.setJdbcUrlPrefix(          collectionServerDataProps[ 4 ] );
        newCollectionServer.setConfigFilePath(         collectionServerDataProps[ 5 ] );
        newCollectionServer.setDatabaseUsername(       collectionServerDataProps[ 6 ] );
        newCollectionServer.setDatabasePassword(       collectionServerDataProps[ 7 ] );
        newCollectionServer.setAccountUsername(        collectionServerDataProps[ 8 ] );
        newCollectionServer.setAccountPassword(        collectionServerDataProps[ 9 ] );

        try {

            newCollectionServer.setPasswordRemembered( Boolean.valueOf( collectionServerDataProps[ 10 ] ).booleanValue() );
        }
        catch ( Exception e ) {

            newCollectionServer.setPasswordRemembered( false );
        }

        // A missing or non-numeric query mode becomes 0.
        int queryMode = 0;

        try {

            queryMode = Integer.parseInt( collectionServerDataProps[ 11 ] );
        }
        catch ( Exception e ) {
        }

        newCollectionServer.setQueryMode( queryMode );

        // Batch logging is on only when the field parses to exactly 1. "0", other numbers and
        // unparsable text all turn it off.
        boolean logBatch = false;

        try {

            logBatch = Integer.parseInt( collectionServerDataProps[ 12 ] ) == 1;
        }
        catch ( Exception e ) {
        }

        newCollectionServer.setLogBatchCommands( logBatch );

        // Marked complete so that registerNewCollectionServer accepts the server if it is
        // registered again.
        newCollectionServer.creationCompleted = true;

        return newCollectionServer;
    }

    //
    //
    //   desktop pane control:
    //
    //

    /**
     * Adds an internal frame to the administration console.
     *
     * @param newChild The frame to add.
     */
    public void addToDesktop( JComponent newChild ) {

        desktopPane.add( newChild );
    }

    /**
     * Reloads the whole tree model.
     */
    public void reloadTreeModel() {

        treeModel.reload();
    }

    /**
     * Reloads the tree model below the given node.
     *
     * @param node The root node to reload.
     */
    public void reloadTreeModel( TreeNode node ) {

        treeModel.reload( node );
    }

    /**
     * Updates the display after nodes were added or removed.
     *
     * @param node The root of this set of changes.
     */
    public void treeModelStructureChanged( TreeNode node ) {

        treeModel.nodeStructureChanged( node );
    }

    /**
     * This method reads the insight admin store file and creates a list of the
     * names of existing user servers.  This is needed to make sure a server
     * with a unique name is added.
     */
    public void setExistingUserServerNames() {

        //create an empty list:
        existingUserServerNames = new Vector();

        //get the server data values:
        Properties props = new Properties();

        try {

            FileInputStream configFileStream = new FileInputStream( STORE_FILE );
            props.load( configFileStream );
            configFileStream.close();
        }
        catch ( IOException e ) {

            InsightAdministrator.debugOut( "Cannot read configuration file. exc: " + e );
        }

        //get an enumeration of the stored property names:
        String nextKey;
        Enumeration propertyNames = props.propertyNames();

        //go through the names one-by-one:
        while ( propertyNames.hasMoreElements() ) {

            //extract this property name:
            nextKey = (String)propertyNames.nextElement();

            //if this is a user server property, add its server name:
            if ( nextKey.startsWith( STORE_USER_SERVER_PREFIX ) ) {

                String nextValue = props.getProperty( nextKey );

                if ( ( nextValue.equals( null ) ) &&
                     ( nextValue.equals( "" ) ) ) {

                    continue;
                }

                StringTokenizer st = new StringTokenizer( nextValue, STORE_FIELD_DIVIDER );

                if ( ( st != null ) && ( st.hasMoreElements() ) ) {

                    String serverName = (String)st.nextElement();

                    existingUserServerNames.addElement( serverName );
                }
            }
        }
    }

    /**
     * Allows the caller to gain access to the names of the servers that already have been
     * created or added.  This is necessary for verifying that a user's entered server name
     * is unique.
     *
     * @param thisServerName The name that the caller is validating.  It is left out of the
     * returned list, so the list can be used to guarantee that your server name is unique.
     */
    public static Vector getExistingUserServerNames( String thisServerName ) {

        // A copy is returned, so callers cannot change the shared list. Only the first occurrence
        // of the caller's own name is removed, which lets a server being edited keep its name.
        Vector serverNamesToCompare = (Vector)existingUserServerNames.clone();
        serverNamesToCompare.remove( thisServerName );

        return serverNamesToCompare;
    }

    /**
     * This method reads the insight admin store file and creates a list of the
     * names of existing Collection Servers.  This is needed to make sure a server
     * with a unique name is added.
     */
    public void setExistingCollectionServerNames() {

        //create an empty list:
        existingCollectionServerNames = new Vector();

        //get the server data values:
        Properties props = new Properties();

        try {

            FileInputStream configFileStream = new FileInputStream( STORE_FILE );
            props.load( configFileStream );
            configFileStream.close();
        }
        catch ( IOException e ) {

            InsightAdministrator.debugOut( "Cannot read configuration file. exc: " + e );
        }

        //get an enumeration of the stored property names:
        String nextKey;
        Enumeration propertyNames = props.propertyNames();

        //go through the names one-by-one:
        while ( propertyNames.hasMoreElements() ) {

            //extract this property name:
            nextKey = (String)propertyNames.nextElement();

            //if this is a collection server property, add its server name:
            if ( nextKey.startsWith( STORE_COLLECTION_SERVER_PREFIX ) ) {

                String nextValue = props.getProperty( nextKey );

                if ( ( nextValue.equals( null ) ) &&
                     ( nextValue.equals( "" ) ) ) {

                    continue;
                }

                StringTokenizer st = new StringTokenizer( nextValue, STORE_FIELD_DIVIDER );

                if ( ( st != null ) && ( st.hasMoreElements() ) ) {

                    String serverName = (String)st.nextElement();

                    existingCollectionServerNames.addElement( serverName );
                }
            }
        }
    }

    /**
     * Allows the caller to gain access to the names of the servers that already have been
     * created or added.  This is necessary for verifying that a user's entered server name
     * is unique.
     *
     * @param thisServerName The name that the caller is validating.  It is left out of the
     * returned list, so the list can be used to guarantee that your server name is unique.
     *
     * @return The vector of collection server names that does not include the name passed.
     */
    public static Vector getExistingCollectionServerNames( String thisServerName ) {

        // A copy is returned, so callers cannot change the shared list. Only the first occurrence
        // of the caller's own name is removed.
        Vector serverNamesToCompare = (Vector)existingCollectionServerNames.clone();
        serverNamesToCompare.remove( thisServerName );

        return serverNamesToCompare;
    }

    //
    //
    //   dialogs:
    //
    //

    /**
     * Shows an opaque warning dialog in the given parent frame.  Note that the warning
     * message should be short, as it wraps in a small message box.
     *
     * @param parentFrame the frame to which this dialog refers.
     * @param message The dialog's warning message.
     * @param title   The dialog's title.
     */
    public static void showWarningDialog( Component parentFrame, String message, String title ) {

        // This is an internal dialog, so parentFrame must sit inside a desktop pane for
        // JOptionPane to place it.
        JOptionPane.showInternalMessageDialog( parentFrame, message, title, JOptionPane.WARNING_MESSAGE );
    }

    /**
     * Shows an opaque warning dialog in the currently selected desktop frame.  Note that the
     * warning message should be short, as it wraps in a small message box.
     *
     * @param message The dialog's warning message.
     * @param title   The dialog's title.
     */
    public void showWarningDialog( String message, String title ) {

        // The dialog is placed in the currently selected desktop frame.
        showWarningDialog( getSelectedFrame(), message, title );
    }

    /**
     * Pops up a dialog warning us that an unfinished feature is incomplete.
     */
    public static void showIncompleteFeatureWarning() {

        // Relies on the static instance, so it works only after the constructor has run.
        getInsightAdministrator().showWarningDialog( "This section is incomplete; use at your own risk.",
                                                     "Incomplete Feature" );
    }

    /**
     * Asks us a question with a yes and no answer.
     *
     * @param question The text of the question.
     * @param title    The dialog's title.
     *
     * @return true if the user answers yes, false otherwise.
     */
    public boolean showYesNoConfirmDialog( String question, String title ) {

        // Closing the dialog without answering counts as no.
        return ( JOptionPane.YES_OPTION == JOptionPane.showInternalConfirmDialog( getSelectedFrame(),
                                                                                  question,
                                                                                  title,
                                                                                  JOptionPane.YES_NO_OPTION,
                                                                                  JOptionPane.QUESTION_MESSAGE ) );
    }

    //
    //
    //   config file:
    //
    //

    /**
     * Retrieves the preference regarding which jpeg generating method is used during this session.
     */
    public int readMediaGenerationConfigurationValue() {

        Properties props = loadProperties( STORE_FILE );
        // The result is external tool when the key is absent, and also when the stored value is
        // not a number. Otherwise it is the stored integer, which is not range-checked.
        int value = MEDIA_GEN_USE_EXTERNAL_TOOL;

        if ( props.containsKey( STORE_MEDIA_GEN_CONFIG_KEY ) ) {

            Enumeration nameEnum = props.propertyNames();
            String      currName;

            while ( nameEnum.hasMoreElements() ) {

                currName = (String)nameEnum.nextElement();

                if ( ( currName != null ) &&
                     ( currName.equals( STORE_MEDIA_GEN_CONFIG_KEY ) ) ) {

                    String defaultVal = "0";
                    String configValueStr = props.getProperty( currName, defaultVal );

                    try {

                        value = Integer.parseInt( configValueStr );
                    }
                    catch ( Exception e ) {
                    }
                }
            }
        }

        return value;
    }

    /**
     * Stores the config properties to disc.
     */
    public void writeMediaGenerationConfigurationValue( int configTypeFlag ) {

        Properties storedProps = loadProperties( STORE_FILE );

        // Only this key changes. The server entries read from the file are written back unchanged.
        storedProps.put( STORE_MEDIA_GEN_CONFIG_KEY, "" + configTypeFlag );

        try {

            FileOutputStream configFileStream = new FileOutputStream( STORE_FILE );
            storedProps.store( configFileStream, "Insight Admin Data Store" );
            configFileStream.close();
        }
        catch ( Exception e ) {

            InsightAdministrator.debugOut( "Exception while trying to write media generation config" +
                                              " to disc: " + e );
        }
    }

    //
    //
    //   debug vars and methods:
    //
    //

    /**
     * Standard method for writing debug messages: uses default debug level.
     *
     * @param message the message to be printed to the console.
     */
    public static void debugOut( String message ) {

        // Level 2 is used when no level is given.
        debugOut( message, 2 );
    }

    /**
     * Standard method for writing a debug message which prepends a package
     * specifier onto the actual message.
     *
     * @param message The message to be printed to the console.
     * @param debugLevel The debug level for the given debugOut message.
     */
    public static void debugOut( String message, int debugLevel ) {

        Debug.debugOut( "InsightAdministrator: " + message, debugLevel );
    }

    //
    //
    //   static vars and methods:
    //
    //

    /**
     * Entry point for Insight Administrator application.
     */
    public static void main (String[] args) {

        // The constructor builds and shows the whole console. Nothing else is done here.
        new InsightAdministrator();
    }
}
