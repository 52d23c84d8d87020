/*
 * Drives the File menu panel of the group workspace: command strings from the menu become screens
 * for opening collections, saving, deleting and closing groups, and then the saves themselves.
 * handleCommand is the one entry point. Screen builders such as buildSaveGroupWindow place widgets
 * at fixed bounds in this null-layout panel and give them buttons whose commands come back through
 * the menu into handleCommand. A group is saved in one of three ways, chosen by its group type or
 * by the node picked in the save tree: as a serialized file on local disk, on a user-server share,
 * or in the collection database. Shared state lives partly here (the save-as field, the picked
 * tree node, the three destination commands, the last disk directory) and partly in the window
 * manager's saving window and save attributes and in the application state, which lets each save
 * or close move on to the next modified window and then to exiting or opening a collection.
 */
package com.talrabex.insight.client.groupworkspace;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.CollectionSelectionTreePanel;
import com.talrabex.insight.client.DescriptionLoaderManager;
import com.talrabex.insight.client.ExtensionFileFilter;
import com.talrabex.insight.client.FocusableTextField;
import com.talrabex.insight.client.GroupAttributes;
import com.talrabex.insight.client.Insight;
import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.client.InsightResourceBundleManager;
import com.talrabex.insight.client.LocaleAwareJDialog;
import com.talrabex.insight.client.LocaleAwareJLabel;
import com.talrabex.insight.client.LocaleAwareJTextField;
import com.talrabex.insight.client.LunaClientBase;
import com.talrabex.insight.client.Repainter;
import com.talrabex.insight.client.RolloverButton;
import com.talrabex.insight.client.SelectionAlteredListener;
import com.talrabex.insight.client.SimpleComponent;
import com.talrabex.insight.client.collectionmanagement.CollectionManagementCommandNode;
import com.talrabex.insight.client.pcm.PersonalCollectionsWizard;
import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.util.CoreUtilities;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.GroupInformation;
import com.talrabex.insight.server.ImageGroupFile;
import com.talrabex.insight.server.ImageInGroup;
import com.talrabex.insight.server.InsightResourceBundle;
import com.talrabex.insight.server.InsightSmartClient;
import com.talrabex.insight.server.InsightUserClient;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.KeyString;
import com.talrabex.insight.server.ResourceBundleString;
import com.talrabex.insight.server.TrinityCollectionInfo;
import com.talrabex.insight.server.ValueString;
import com.talrabex.insight.server.VirtualCollectionInfo;
import com.talrabex.insight.server.io.InsightPkgRemoverOutputStream;
import com.talrabex.insight.server.links.LinkData;
import com.talrabex.insight.server.usergroup.ShareFolder;
import com.talrabex.insight.server.usergroup.UserGroupShell;

import java.awt.Component;
import java.awt.FileDialog;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;

/**
 * A top-level menu handler for the group workspace's File menu.
 */
public class FileMenuHandler
    extends JPanel
    implements MenuHandler, KeyListener, SelectionAlteredListener, DescriptionLoaderManager, GroupSelectionTreeListener
{
    //----------------------------------------------------------------------------------------------------
    // Constants
    //----------------------------------------------------------------------------------------------------

    public static final int H_SPACING = 15;
    /**
     * Pixel gaps used when stacking rows by hand: H_SPACING between buttons in a row, V_SPACING
     * under a label or above the divider, and V_SPACING_2 between the collection tree and the
     * divider.
     */
    public static final int V_SPACING = 2;
    public static final int V_SPACING_2 = 5;
    /**
     * Fixed height of the description panel that menuOpenCollection pins to the bottom of this
     * panel; the collection tree gets whatever height is left above it.
     */
    public static final int DESCRIPTION_PANEL_HEIGHT = 200;
    /**
     * Command strings carried by menu buttons and dispatched in handleCommand. Most are matched
     * with equals; the ones ending in a dash are matched with startsWith so that a trailing shell
     * index can follow.
     */
    public static final String CMD_CLOSE_GROUP = "close-group";
    public static final String CMD_COLLECTION_SELECTION = "collection-selection";
    public static final String CMD_COLLECTION_SELECTION_CANCEL = "collection-selection-cancel";
    public static final String CMD_DELETE_GROUP_PROMPT = "delete-group-prompt";
    public static final String CMD_DELETE_GROUP = "delete-group";
    public static final String CMD_NEW_GROUP = "new-group";
    public static final String CMD_OPEN_COLLECTION = "open-collection";
    public static final String CMD_SAVE_AND_CLOSE_GROUP = "save-and-close-group";
    public static final String CMD_SAVE_AS_GROUP = "save-as-group";
    public static final String CMD_SAVE_AS_TO_DB_CHECK_OVERWRITE = "save-as-to-db-check-overwrite";
    public static final String CMD_SAVE_AS_TO_DB_CHECK_OVERWRITE_AND_CLOSE = "save-as-to-db-check-overwrite-and-close";
    public static final String CMD_SAVE_AS_TO_DB = "save-as-to-db";
    public static final String CMD_SAVE_AS_TO_DB_AND_CLOSE = "save-as-to-db-and-close";
    public static final String CMD_SAVE_AS_TO_USER_SERVER = "save-as-to-user-server";
    public static final String CMD_SAVE_AS_TO_USER_SERVER_AND_CLOSE = "save-as-to-user-server-and-close";
    /**
     * The trailing dash lets a shell index be appended, e.g.
     * "save-as-to-user-server-check-overwrite-and-close-2", where handleCommand strips the prefix
     * and parses 2 as an index into the user group shells. This prefix is also the start of the
     * and-close variant below, which is why handleCommand tests that variant first.
     */
    public static final String CMD_SAVE_AS_TO_USER_SERVER_CHECK_OVERWRITE = "save-as-to-user-server-check-overwrite-";
    public static final String CMD_SAVE_AS_TO_USER_SERVER_CHECK_OVERWRITE_AND_CLOSE = 
        "save-as-to-user-server-check-overwrite-and-close-";
    public static final String CMD_SAVE_AS_TO_DISK = "save-as-to-disk";
    public static final String CMD_SAVE_AS_TO_DISK_AND_CLOSE = "save-as-to-disk-and-close";
    public static final String CMD_SAVE_GROUP = "save-group";
    public static final String CMD_SAVE_GROUP_AND_CLOSE = "save-group-and-close";
    public static final String CMD_SAVE_RESULTS_AS_GROUP = "save-results-as-group";
    public static final String CMD_SAVE_AS_RESULTS_TO_DISK = "save-as-results-to-disk";
    /**
     * Same index-suffix scheme as the user-server save commands, used when saving search results
     * instead of the whole group.
     */
    public static final String CMD_SAVE_AS_RESULTS_TO_USER_SERVER_CHECK_OVERWRITE = 
        "save-as-results-to-user-server-check-overwrite-";
    public static final String CMD_SAVE_AS_RESULTS_TO_USER_SERVER_CHECK_OVERWRITE_AND_CLOSE = 
        "save-as-results-to-user-server-check-overwrite-and-close-";
    /**
     * Both search-results check-overwrite commands start with this prefix, as does the and-close
     * command below, so handleCommand must test all of those before this one.
     */
    public static final String CMD_SAVE_AS_RESULTS_TO_USER_SERVER =
    	"save-as-results-to-user-server-";
    public static final String CMD_SAVE_AS_RESULTS_TO_USER_SERVER_AND_CLOSE = 
    	"save-as-results-to-user-server-and-close-";
    public static final String CMD_SAVE_AS_RESULTS_TO_DISK_AND_CLOSE = "save-as-results-to-disk-and-close";
    public static final String CMD_SAVE_AS_RESULTS_TO_DB_CHECK_OVERWRITE = "save-as-results-to-db-check-overwrite";
    public static final String CMD_SAVE_AS_RESULTS_TO_DB_CHECK_OVERWRITE_AND_CLOSE = 
        "save-as-results-to-db-check-overwrite-and-close";
    public static final String CMD_SAVE_RESULTS_TO_DB = "save-as-results-to-db";
    public static final String CMD_SAVE_RESULTS_TO_DB_AND_CLOSE = "save-as-results-to-db-and-close";

    /**
     * Commands for the personal collections wizard and for deleting a collection; they are handled
     * with equals only.
     */
    public static final String CMD_LAUNCH_PC_WIZARD = "launch-pc-wizard";
    public static final String CMD_EDIT_PC = "edit-pc";
    public static final String CMD_DELETE_COLLECTION_PROMPT = "delete-collection-prompt";
    public static final String CMD_DELETE_COLLECTION_NOW = "delete-collection-now";

    public static final ImageIcon FOLDER_ICON = CoreUtilities.getIcon("images/folder-icon.gif");
    public static final ImageIcon LOCAL_DISK_FOLDER_ICON = CoreUtilities.getIcon("images/folder-icon-local-disk.gif");

    //----------------------------------------------------------------------------------------------------
    // Global Variables
    //----------------------------------------------------------------------------------------------------

    protected GroupWorkspaceMenu gMenu;
    /**
     * Save-destination tree built by buildSaveGroupWindow; selectionComplete compares the tree it
     * is given against this reference before acting, so only this tree's selections trigger a
     * save.
     */
    protected GroupSaveTree groupSaveTree;
    /**
     * The three destination commands chosen by buildSaveGroupWindow from the close and
     * search-results flags; selectionComplete sends one of them depending on the kind of node
     * picked.
     */
    protected String toCollectionServerCmd;
    protected String toUserServerCmd;
    protected String toLocalDiskCmd;
    /**
     * Node last picked in the save tree. The user-server save branches of handleCommand read it to
     * find the share folder or shell, so a selection must have come through selectionComplete
     * before those commands run.
     */
    protected GroupSelectionTreeNode selectedNode;

    /**
    * prints debug information to the backlog using the specified level of backlogging.
    * the debug line will be prepended with the standard prefix.
    */
    public static void debugOut(String theString)
    {
    	//send the debug string to the backlog...
    	debugOut(theString, 2);
    }

    /**
    * prints debug information to the backlog using the specified level of backlogging.
    * the debug line will be prepended with the standard prefix.
    */
    public static void debugOut(String theDebugOutput, int theBacklogLevel)
    {
    	// Every line sent to the backlog is tagged with this class name; the one-argument overload
    	// above always logs at level 2.
    	Debug.debugOut("FileMenuHandler: " + theDebugOutput, theBacklogLevel);
    }

    /**
     * Loader working on the current collection selection; selectionAltered tells the previous one
     * it is no longer needed before starting a new one.
     */
    protected DescriptionLoader descriptionLoader = null;

    /**
     * Non-null only while the open-collection screen is live; handleCommand clears it on submit or
     * cancel, after which downloadDescription returns null and updateDescription skips its
     * repaint.
     */
    protected CollectionSelectionTreePanel collectionSelectionPanel;
    protected CollectionDescriptionPanel collectionDescriptionPanel;
    protected JLabel dataDivider;
    protected JScrollPane openDisplay;
    /**
     * Directory chosen in the last local-disk save dialog, shared by the group and search-results
     * variants so the next dialog opens in the same place; null until the first save, when the
     * configured group file path is used.
     */
    protected String groupFilePath = null;
    /**
     * Name field of the save-as screen; every save-as command reads its trimmed text as the group
     * name, and keyReleased lets Enter click the highlighted button.
     */
    protected JTextField saveAsField;
        boolean saveAndClose = false;
    protected JButton cancelButton;
    protected JLabel saveToLabel = null;
    protected JButton noSaveButton;
    protected JLabel saveChangesLabel = null;
    protected JLabel deleteCollectionLabel = null;

    /**
     * Runs once when the class loads: with resource bundles on, the set of characters allowed in
     * group names is read from the bundle, with the given character list as the fallback.
     */
    static
    {
        if (InsightConstants.USE_RESOURCE_BUNDLE)
        {
            InsightConstants.GROUPNAME_VALID_CHARS = InsightResourceBundleManager.getInstance().getResourceString(
                "T_GROUP_NAME_VALID_CHARS",null,null,
                "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890-_.:&[]{}()~@$# ");
        }
    }
    //----------------------------------------------------------------------------------------------------
    // Constructor
    //----------------------------------------------------------------------------------------------------

    public FileMenuHandler(GroupWorkspaceMenu menu)
    {
        // A null layout manager: every screen builder sets each child's bounds by hand, and
        // doLayout delegates to the menu's shared content layout.
        super(null);
        setOpaque(false);
        setBorder(GroupWorkspaceMenu.MENU_CONTENT_BORDER);

        gMenu = menu;
        // init must run here, after gMenu is set, because the buttons it creates send their
        // commands to gMenu.
        init();
    }

    //----------------------------------------------------------------------------------------------------
    // Init Methods
    //----------------------------------------------------------------------------------------------------

    protected void init()
    {
        // Each widget is built either as a locale-aware version keyed into the resource bundle or
        // as a plain Swing widget with literal English text; the styling after the if/else applies
        // to both.
        if(InsightConstants.USE_RESOURCE_BUNDLE)
        {
            cancelButton = GroupWorkspaceMenu.createSmallSubMenuButton
                (new KeyString("T_CANCEL"), "cancel", gMenu);
            saveAsField = new LocaleAwareJTextField();
            ((LocaleAwareJTextField)saveAsField).setFont("D_ALT_TITLE_FONT");
            saveToLabel = new LocaleAwareJLabel(
                new ResourceBundleString[] {new KeyString("T_SAVE_GROUP_INTO")},
                SwingConstants.LEFT);
            ((LocaleAwareJLabel)saveToLabel).setFont("D_ALT_TEXT_FONT");
            noSaveButton = GroupWorkspaceMenu.createSmallSubMenuButton
                (new KeyString("T_DONT_SAVE"), "close-group", gMenu);
            saveChangesLabel = new LocaleAwareJLabel(
                new ResourceBundleString[] {new KeyString("T_SAVE_GROUP_CHANGES")},
                SwingConstants.LEFT);
            ((LocaleAwareJLabel)saveChangesLabel).setFont("D_ALT_TEXT_FONT");
            deleteCollectionLabel = new LocaleAwareJLabel(
                new ResourceBundleString[] {new KeyString("T_DELETE_COLLECTION_WARNING")},
                SwingConstants.LEFT);
            ((LocaleAwareJLabel)deleteCollectionLabel).setFont("D_ALT_TEXT_FONT");
        }
        else
        {
            cancelButton = GroupWorkspaceMenu.createSmallSubMenuButton("cancel", "cancel", gMenu);
            saveAsField = new FocusableTextField();
            saveAsField.setFont(CollectionConfiguration.ALT_TITLE_FONT);
            saveToLabel = new JLabel("Save group into:");
            saveToLabel.setFont(CollectionConfiguration.ALT_TEXT_FONT);
            noSaveButton = GroupWorkspaceMenu.createSmallSubMenuButton("don't save", "close-group", gMenu);
            saveChangesLabel = new JLabel("Save changes to this group?");
            saveChangesLabel.setFont(CollectionConfiguration.ALT_TEXT_FONT);
            deleteCollectionLabel = new JLabel("Are you sure you want to delete this collection?");
            deleteCollectionLabel.setFont(CollectionConfiguration.ALT_TEXT_FONT);
        }
            // The save-as field is styled the same in both branches: window background,
            // text-colored caret and a one-pixel text-colored frame with two pixels of padding
            // inside.
            saveAsField.setBackground(CollectionConfiguration.WINDOW_BACKGROUND);
            saveAsField.setForeground(CollectionConfiguration.TEXT_COLOR);
            saveAsField.setBorder(new CompoundBorder(new MatteBorder(1, 1, 1, 1, CollectionConfiguration.TEXT_COLOR), 
                                                     new EmptyBorder(2, 2, 2, 2)));
            saveAsField.setCaretColor(CollectionConfiguration.TEXT_COLOR);
            // This handler listens to its own field so keyReleased can react to Enter.
            saveAsField.addKeyListener(this);
            // The field's document is replaced by one built around this handler, so text entry
            // into the name field goes through that document.
            saveAsField.setDocument(new FileMenuHandlerClosure(this));
      
        saveToLabel.setForeground(CollectionConfiguration.TEXT_COLOR);
        saveChangesLabel.setForeground(CollectionConfiguration.TEXT_COLOR);
        deleteCollectionLabel.setForeground(CollectionConfiguration.TEXT_COLOR);

        // One-pixel rule between the collection tree and the description panel; opaque so its
        // background color actually paints.
        dataDivider = new JLabel();
        dataDivider.setBackground(CollectionConfiguration.RULE_COLOR);
        dataDivider.setOpaque(true);
    }

    //----------------------------------------------------------------------------------------------------
    // Override Methods
    //----------------------------------------------------------------------------------------------------

    public void doLayout()
    {
        // Children are placed with explicit bounds by the screen builders; layout of the panel
        // itself is left to the menu's shared routine.
        GroupWorkspaceMenu.doMenuContentLayout(this);
    }

    //----------------------------------------------------------------------------------------------------
    // MenuHandler Interface Methods
    //----------------------------------------------------------------------------------------------------

    public boolean handleCommand(String command)
    {
        // Same as handleCommand(command, null); the user-server branches then fall back to
        // selectedNode for their folder and shell.
        return handleCommand(command, null);
    }

    /**
     * Dispatches one menu command and returns true when it was one of this handler's commands,
     * false for any other. Branches that match with startsWith depend on their order, since
     * several command strings are prefixes of others.
     */
    public boolean handleCommand(String command, Object data)
    {
        debugOut("Received command: " + command);

        // Appstate 2 means "open a collection once every modified group has been offered for
        // saving"; promptNextModified shows the collection screen only when no modified window is
        // left.
        if(command.equals(CMD_OPEN_COLLECTION))
        {
            promptNextModified(2);
            return true;
        }
        else if (command.equals(CMD_COLLECTION_SELECTION))
        {
            // The panel's submit button sends this command; the menus are cleared first whatever
            // follows.
            gMenu.deselectMenus();

            if (collectionSelectionPanel != null)
            {
                // A pending collection-management command in the panel wins over a plain
                // selection: it is cleared and the personal collections wizard opens for its
                // collection instead of switching collections.
                CollectionManagementCommandNode cmd = collectionSelectionPanel.getCollectionManagementCommand();

                if (cmd != null)
                {
                    // Cleared before launching so the same command is not acted on again by a
                    // later submit.
                    collectionSelectionPanel.setCollectionManagementCommand(null);

                    try
                    {
                        PersonalCollectionsWizard.getPersonalCollectionsWizard(cmd.getTrinityCollectionInfo(), false);
                    }
                    catch (InsightWizardException iwe)
                    {
                        debugOut("Exception launching personal collection wizard:\n" + InsightUtilities.getStackTrace(iwe));
                    }
                }
                else
                {
                    debugOut("Collection selection made.");

                    // Otherwise the panel's selected collections replace the workspace's current
                    // ones.
                    Vector selectedCollections = collectionSelectionPanel.getCollections();

                    gMenu.getGroupWorkspace().collectionSwitch(selectedCollections);
                }

                // Dropping the reference ends the open-collection screen for the description
                // methods, which check it for null.
                collectionSelectionPanel = null;
            }

            return true;
        }
        else if (command.equals(CMD_COLLECTION_SELECTION_CANCEL))
        {
            // Cancel also drops the panel reference so late description loads do nothing.
            gMenu.deselectMenus();
            collectionSelectionPanel = null;

            return true;
        }
        else if (command.equals(CMD_NEW_GROUP))
        {
            newGroup();
            return true;
        }
        else if (command.equals(CMD_SAVE_AND_CLOSE_GROUP))
        {
            saveAndCloseGroup();
            return true;
        }
        else if (command.equals(CMD_SAVE_GROUP))
        {
            saveGroup();
            return true;
        }
        else if (command.equals(CMD_SAVE_GROUP_AND_CLOSE))
        {
            // Save with close, passing on the current application state so closing can continue to
            // the next modified window.
            saveGroup(true, gMenu.getInsight().applicationState);
            return true;
        }
        else if (command.equals(CMD_SAVE_AS_GROUP))
        {
            // Save As for the whole group, not closing afterwards and with application state 0, so
            // no chaining to other windows.
            saveAsGroup(false, false, 0);
            return true;
        }
        else if (command.equals(CMD_SAVE_AS_TO_DB_CHECK_OVERWRITE_AND_CLOSE))
        {
            // The window being saved is the one recorded by the save screen; the active window is
            // only a fallback.
            GroupWindow gw = gMenu.getGroupWindowManager().getSavingWindow();
               if (gw == null)
               {
                   gw = gMenu.getGroupWindowManager().getActiveWindow();
               }
            if (gw != null)
            {
                String groupName = saveAsField.getText().trim();

                // A database name that already exists is refused unless it equals the window's
                // current name, compared against the untrimmed field text; e.g. saving "Trip" from
                // window "Trip" goes straight to saveAsDbGroupNow even though "Trip" exists.
                if (gMenu.getInsight().doesDbGroupExist(groupName, gw.predominantGI.getTci())
                    && !saveAsField.getText().equals(gw.getGroupName()))
                {
                    // The prompt cannot overwrite: it only tells the user to pick another name and
                    // stores the application state.
                    saveDbGroupOverwritePrompt(true, gMenu.getInsight().applicationState, groupName);
                }
                else
                {
                    // Trimmed field text is the new database group name; true closes the window
                    // once saved.
                    saveAsDbGroupNow(groupName, true);
                }
            }
            else
            {
                debugOut("The group window being saved is undefined.");
            }

            return true;
        }
        else if (command.equals(CMD_SAVE_AS_TO_DB_CHECK_OVERWRITE))
        {
            // Unlike the and-close variant above, this one reads only the saving window, with no
            // fallback to the active window.
            GroupWindow gw = gMenu.getGroupWindowManager().getSavingWindow();

            if (gw != null)
            {
                String groupName = saveAsField.getText().trim();

                if (gMenu.getInsight().doesDbGroupExist(groupName, gw.predominantGI.getTci())
                    && !saveAsField.getText().equals(gw.getGroupName()))
                {
                    saveDbGroupOverwritePrompt(false, gMenu.getInsight().applicationState, groupName);
                }
                else
                {
                    saveAsDbGroupNow(groupName, false);
                }
            }
            else
            {
                debugOut("The group window being saved is undefined.");
            }

            return true;
        }
        else if (command.equals(CMD_SAVE_AS_TO_DB_AND_CLOSE))
        {
            // Reached from a confirmation button, so the name is read again from the save-as field
            // at that moment.
            saveAsDbGroupNow(saveAsField.getText().trim(), true);
            return true;
        }
        else if (command.equals(CMD_SAVE_AS_TO_DB))
        {
            saveAsDbGroupNow(saveAsField.getText().trim(), false);
            return true;
        }
        else if (command.startsWith(CMD_SAVE_AS_TO_USER_SERVER_CHECK_OVERWRITE_AND_CLOSE))
        {
            // Any failure below, such as a bad index suffix, a missing shell or a server error, is
            // logged and the command still counts as handled.
            try
            {
                UserGroupShell selectedUGShell = null;
                ShareFolder selectedShareFolder = null;

                // selectedNode comes from the last selectionComplete. For a folder node the folder
                // comes from data when data is a ShareFolder, otherwise from the node itself.
                if (selectedNode.isFolderNode())
                {
                    // Use one of nodes of the tree to figure out groupname and shell
                    selectedShareFolder = (data != null && data instanceof ShareFolder) ?
                        (ShareFolder) data : selectedNode.getShareFolder();

                    if (command.equals(CMD_SAVE_AS_TO_USER_SERVER_CHECK_OVERWRITE_AND_CLOSE))
                    {
                        // If there is no index appended to the cmd
                        selectedUGShell = gMenu.getInsight().getUserGroupShell(
                            selectedShareFolder.getShareName(), "");
                    }
                    else
                    {
                        // Otherwise, parse the command to retrieve the integer at the end of the command
                        int index = Integer.parseInt(command.substring(
                            CMD_SAVE_AS_TO_USER_SERVER_CHECK_OVERWRITE_AND_CLOSE.length()));
                        // The text after the prefix is the index, e.g. suffix "1" picks the second
                        // shell of getUserGroupShells.
                        selectedUGShell = gMenu.getInsight().getUserGroupShells()[index];
                    }
                }
                else if (selectedNode.groupType == 1)
                {
                    // For a user-group node the shell is found by comparing each shell's name with
                    // the node name; the first match is used.
                    String nodeName = selectedNode.getNodeName();

                    UserGroupShell[] shells = gMenu.getInsight().getUserGroupShells();

                    for (int i = 0; i < shells.length; i++)
                    {
                        if (shells[i].getName().equals(nodeName))
                        {
                            selectedUGShell = shells[i];
                            break;
                        }
                    }
                }

                // Group type is 1 when no share folder was found and 3 when one was, and folder ID
                // 0 marks the share root.
                GroupAttributes ga = new GroupAttributes();
                ga.setGroupType((selectedShareFolder == null) ? 1 : 3);
                ga.setFolderID((selectedShareFolder == null) ? 0 : selectedShareFolder.getFolderID());
                ga.setUserGroupName(selectedUGShell.getName());
                ga.setUserGroupCodeKey(selectedUGShell.getCodeKey());
                // The typed name is cleaned and cut at its first dot, e.g. a cleaned "Trip.v2"
                // becomes "Trip", so the existence check and the save use the same name.
                ga.setGroupName(prepareImageGroupFileName(saveAsField.getText().trim()));

                // An existing file leads to a replace prompt whose OK button sends
                // CMD_SAVE_AS_TO_USER_SERVER_AND_CLOSE with these attributes stored in the window
                // manager; otherwise it is saved at once.
                if (gMenu.getInsight().doesImageGroupFileExist(ga))
                {
                    saveGroupFileOverwritePrompt(true, gMenu.getInsight().applicationState, ga);
                }
                else
                {
                    saveGroupFileNow(true, gMenu.getInsight().applicationState, ga);
                }

            }
            catch (Exception e)
            {
                debugOut("Exception in handleCommand(): " + InsightUtilities.getStackTrace(e));
            }

            return true;
        }
        else if (command.startsWith(CMD_SAVE_AS_TO_USER_SERVER_CHECK_OVERWRITE))
        {
            // Commands starting with the and-close prefix were caught above, since this shorter
            // prefix matches them too. This variant saves the active window and marks it as the
            // saving window for saveGroupFileNow.
            GroupWindow gw = gMenu.getGroupWindowManager().getActiveWindow();
            if (gw != null)
            {
                try
                {
                    // Flashing the title shows which window is being saved.
                    gw.flashTitle();
                    gMenu.getGroupWindowManager().setSavingWindow(gw);

                    String shellName = null;
                    ShareFolder selectedShareFolder = null;
                    UserGroupShell selectedUGShell = null;

                    // The shell is found by name only; any index suffix on the command is not read
                    // here. A node that is neither a folder nor of group type 1 leaves shellName
                    // null.
                    if (selectedNode.isFolderNode())
                    {
                        selectedShareFolder = selectedNode.getShareFolder();
                        shellName = selectedShareFolder.getShareName();
                    }
                    else if (selectedNode.groupType == 1)
                    {
                        shellName = selectedNode.getNodeName();
                    }

                    UserGroupShell[] shells = gMenu.getInsight().getUserGroupShells();

                    for (int i = 0; i < shells.length; i++)
                    {
                        if (shells[i].getName().equals(shellName))
                        {
                            selectedUGShell = shells[i];
                            break;
                        }
                    }

                    // Same attribute rules as the and-close branch: type 3 with the folder's ID
                    // inside a share folder, type 1 with folder 0 at the share root.
                    GroupAttributes ga = new GroupAttributes();
                    ga.setUserGroupName(selectedUGShell.getName());
                    ga.setGroupType((selectedShareFolder == null) ? 1 : 3);
                    ga.setFolderID((selectedShareFolder == null) ? 0 : selectedShareFolder.getFolderID());
                    ga.setUserGroupCodeKey(selectedUGShell.getCodeKey());
                    ga.setGroupName(prepareImageGroupFileName(saveAsField.getText().trim()));

                    // Passing false means the window stays open after the save or the replace
                    // prompt.
                    if (gMenu.getInsight().doesImageGroupFileExist(ga))
                    {
                        saveGroupFileOverwritePrompt(false, gMenu.getInsight().applicationState, ga);
                    }
                    else
                    {
                        saveGroupFileNow(false, gMenu.getInsight().applicationState, ga);
                    }
                }
                catch (Exception ex)
                {
               	 debugOut("Exception in handleCommand(): " + ex);
                }
            }

            return true;
        }
        else if (command.equals(CMD_SAVE_AS_TO_USER_SERVER_AND_CLOSE))
        {
            // Sent by the OK button of the replace prompt; the attributes come from what
            // saveGroupFileOverwritePrompt stored in the window manager, not from the field.
            saveGroupFileNow(true, gMenu.getInsight().applicationState,
                            gMenu.getGroupWindowManager().getSaveAttributes());
            return true;
        }
        else if (command.equals(CMD_SAVE_AS_TO_USER_SERVER))
        {
            saveGroupFileNow(false, gMenu.getInsight().applicationState,
                            gMenu.getGroupWindowManager().getSaveAttributes());
            return true;
        }
        else if (command.equals(CMD_SAVE_AS_TO_DISK_AND_CLOSE))
        {
          // The first true makes saveGroupFileToLocalDisk take the saving window rather than the
          // active one, and the second closes it after writing.
          saveGroupFileToLocalDisk(true, true, saveAsField.getText().trim());
          return true;
        }
        else if (command.equals(CMD_SAVE_AS_TO_DISK))
        {
          // Looks up the active window and keeps it open after writing.
          saveGroupFileToLocalDisk(false, false, saveAsField.getText().trim());
          return true;
        }
        else if (command.equals(CMD_SAVE_RESULTS_AS_GROUP))
        {
            // Opens the save-as screen in search-results mode, which points its destination
            // commands at the results variants.
            saveSearchResultsAsGroup(false, 0);
            return true;
        }
        else if (command.equals(CMD_SAVE_AS_RESULTS_TO_DB_CHECK_OVERWRITE_AND_CLOSE))
        {
            // Search results may never replace an existing database group, so there is no
            // same-name exception as in the whole-group branches.
            GroupWindow gw = gMenu.getGroupWindowManager().getActiveWindow();
            if (gw != null)
            {
                String groupName = saveAsField.getText().trim();
                if (gMenu.getInsight().doesDbGroupExist(groupName, gw.predominantGI.getTci()))
                {
                    saveResultsAsDbGroupOverwritePrompt(true, groupName);
                }
                else
                {
                    saveResultsAsDbGroupNow(groupName, true);
                }
            }
            else
            {
                debugOut("The group window being saved is undefined.");
            }

            return true;
        }
        else if (command.equals(CMD_SAVE_AS_RESULTS_TO_DB_CHECK_OVERWRITE))
        {
            // The saving window is taken from the workspace's window manager, with the active
            // window as fallback.
            GroupWindow gw = gMenu.getGroupWorkspace().getGroupWindowManager().getSavingWindow();

            if (gw == null)
            {
                gw = gMenu.getGroupWindowManager().getActiveWindow();
            }

            if (gw != null)
            {
                String groupName = saveAsField.getText().trim();

                if (gMenu.getInsight().doesDbGroupExist(groupName, gw.predominantGI.getTci()))
                {
                    saveResultsAsDbGroupOverwritePrompt(false, groupName);
                }
                else
                {
                    saveResultsAsDbGroupNow(groupName, false);
                }
            }
            else
            {
                debugOut("The group window being saved is undefined.");
            }

            return true;
        }
        else if (command.equals(CMD_SAVE_RESULTS_TO_DB_AND_CLOSE))
        {
            // Reached again from a button after the name prompt; an empty trimmed name is skipped
            // by saveResultsAsDbGroupNow.
            saveResultsAsDbGroupNow(saveAsField.getText().trim(), true);
            return true;
        }
        else if (command.equals(CMD_SAVE_RESULTS_TO_DB))
        {
            saveResultsAsDbGroupNow(saveAsField.getText().trim(), false);
            return true;
        }
        else if (command.startsWith(CMD_SAVE_AS_RESULTS_TO_USER_SERVER_CHECK_OVERWRITE_AND_CLOSE))
        {
            try
            {
                // Here data may be a ShareFolder. Otherwise the node last picked in the save tree
                // gives the folder, or the shell when it is a user group.
                ShareFolder selectedShareFolder = (data instanceof ShareFolder) ? (ShareFolder) data :
                    (selectedNode.isFolderNode() ? selectedNode.getShareFolder() : null);
                // With no index suffix, the shell is found by the folder's share name, or taken
                // from the node when no folder is known; with a suffix the index picks from
                // getUserGroupShells.
                UserGroupShell selectedUGShell = null;

                if (command.equals(CMD_SAVE_AS_RESULTS_TO_USER_SERVER_CHECK_OVERWRITE_AND_CLOSE))
                {
                    // If there is no index appended to the cmd
                    selectedUGShell = (selectedShareFolder != null) ?
                        gMenu.getInsight().getUserGroupShell(selectedShareFolder.getShareName(), "") : selectedNode.getUserGroupShell();
                }
                else
                {
                    // Otherwise, parse the command to retrieve the integer at the end of the command
                    int index = Integer.parseInt(command.substring(
                        CMD_SAVE_AS_RESULTS_TO_USER_SERVER_CHECK_OVERWRITE_AND_CLOSE.length()));
                    selectedUGShell = gMenu.getInsight().getUserGroupShells()[index];
                }

                // Search results always get the user-server group type; the folder ID is set only
                // when a folder is known.
                GroupAttributes ga = new GroupAttributes();
                ga.setGroupType(GroupAttributes.USER_SERVER_GROUP);
                ga.setUserGroupName(selectedUGShell.getName());
                ga.setUserGroupCodeKey(selectedUGShell.getCodeKey());
                ga.setGroupName(prepareImageGroupFileName(saveAsField.getText().trim()));

                if (selectedShareFolder != null)
                    ga.setFolderID(selectedShareFolder.getFolderID());

                // The overwrite prompt stores these attributes so its OK button can finish with
                // the results-to-user-server and-close command.
                if (gMenu.getInsight().doesImageGroupFileExist(ga))
                {
                    saveSearchResultsGroupFileOverwritePrompt(true, gMenu.getInsight().applicationState, ga);
                }
                else
                {
                    saveSearchResultsGroupFileNow(true, gMenu.getInsight().applicationState, ga);
                }
            }
            catch (Exception e)
            {
                debugOut("Exception in handleCommand(): " + e);
            }

            return true;
        }
        else if (command.startsWith(CMD_SAVE_AS_RESULTS_TO_USER_SERVER_CHECK_OVERWRITE))
        {
            try
            {
                // Here data may be the selected tree node. Otherwise the node last picked in the
                // save tree is used.
                GroupSelectionTreeNode gsTreeNode = (data instanceof GroupSelectionTreeNode) ?
                    (GroupSelectionTreeNode) data : selectedNode;
                // Folder nodes supply a share folder; other nodes leave it null and the group goes
                // to the share root, folder 0.
                ShareFolder selectedShareFolder = null;

                if (gsTreeNode.isFolderNode())
                {
                    selectedShareFolder = gsTreeNode.getShareFolder();
                }

                // A shell carried by the node is used directly; the lookups below run only when it
                // has none.
                UserGroupShell selectedShell = gsTreeNode.getUserGroupShell();

                // If a user group shell is not selected, just find the index of the shell or find it by name
                if (selectedShell == null)
                {
                    // With no suffix and a known folder, the shell is found by the folder's share
                    // name.
                    if (command.equals(CMD_SAVE_AS_RESULTS_TO_USER_SERVER_CHECK_OVERWRITE) &&
                        selectedShareFolder != null)
                    {
                        // find by ShareFolder
                        selectedShell = gMenu.getInsight().getUserGroupShell(selectedShareFolder.getShareName(),"");
                    }
                    // If there is an index appended to the cmd use that index
                    else if (command.startsWith(CMD_SAVE_AS_RESULTS_TO_USER_SERVER_CHECK_OVERWRITE))
                    {
                        // Otherwise the suffix is parsed as a shell index; an exact command with
                        // no folder leaves an empty suffix, so parseInt throws and the catch below
                        // logs it with nothing saved.
                        int index = Integer.parseInt(command.substring(
                            CMD_SAVE_AS_RESULTS_TO_USER_SERVER_CHECK_OVERWRITE.length()));

                        selectedShell = gMenu.getInsight().getUserGroupShells()[index];
                    }
                }

                GroupAttributes ga = new GroupAttributes();
                ga.setGroupType(GroupAttributes.USER_SERVER_GROUP);
                ga.setUserGroupName(selectedShell.getName());
                ga.setUserGroupCodeKey(selectedShell.getCodeKey());
                ga.setGroupName(prepareImageGroupFileName(saveAsField.getText().trim()));

                if (selectedShareFolder != null)
                {
                    ga.setFolderID(selectedShareFolder.getFolderID());
                }
                else
                {
                    ga.setFolderID(0);
                }

                if (gMenu.getInsight().doesImageGroupFileExist(ga))
                {
                    saveSearchResultsGroupFileOverwritePrompt(false, gMenu.getInsight().applicationState, ga);
                }
                else
                {
                    saveSearchResultsGroupFileNow(false, gMenu.getInsight().applicationState, ga);
                }
            }
            catch (Exception e)
            {
                debugOut("Exception in handleCommand(): " + e);
            }

            return true;
        }
        else if (command.startsWith(CMD_SAVE_AS_RESULTS_TO_USER_SERVER_AND_CLOSE))
        {
            // This and the next branch match by prefix; the and-close one must come first because
            // the plain results command is a prefix of it, and both must follow the
            // check-overwrite branches for the same reason.
            saveSearchResultsGroupFileNow(true, gMenu.getInsight().applicationState,
                            gMenu.getGroupWindowManager().getSaveAttributes());
            return true;
        }
        else if (command.startsWith(CMD_SAVE_AS_RESULTS_TO_USER_SERVER))
        {
            // Sent by the OK button of the results replace prompt; it saves with the attributes
            // stored in the window manager and keeps the window open.
            saveSearchResultsGroupFileNow(false, gMenu.getInsight().applicationState,
                            gMenu.getGroupWindowManager().getSaveAttributes());
            return true;
        }
        else if (command.equals(CMD_SAVE_AS_RESULTS_TO_DISK_AND_CLOSE))
        {
          // Search results to a disk file chosen in a save dialog, using the saving window and
          // closing it afterwards.
          saveResultsAsGroupFileToLocalDisk(true, true, saveAsField.getText().trim());
          return true;
        }
        else if(command.equals(CMD_SAVE_AS_RESULTS_TO_DISK))
        {
          saveResultsAsGroupFileToLocalDisk(false, false, saveAsField.getText().trim());
          return true;
        }
        else if(command.equals(CMD_DELETE_GROUP_PROMPT))
        {
          // Shows the delete confirmation; its Delete button sends CMD_DELETE_GROUP, which deletes
          // the window recorded here as the saving window.
          deleteGroupPrompt();
          return true;
        }
        else if(command.equals(CMD_DELETE_GROUP))
        {
          deleteGroup();
          return true;
        }
        else if(command.equals(CMD_CLOSE_GROUP))
        {
          closeGroup();
          return true;
        }
        else if (command.equals(CMD_LAUNCH_PC_WIZARD))
        {
            gMenu.getGroupWorkspace().launchPersonalCollectionsWizard(false);
            return true;
        }
        else if (command.equals(CMD_EDIT_PC))
        {
            gMenu.getGroupWorkspace().launchPersonalCollectionsWizard(true);
            return true;
        }
        else if(command.equals(CMD_DELETE_COLLECTION_PROMPT))
        {
            deleteCollectionPrompt();
            return true;
        }
        else if(command.equals(CMD_DELETE_COLLECTION_NOW))
        {
            deleteCollectionNow();
            return true;
        }

        else
        {
            // Unknown commands are left for other handlers by returning false.
            return false;
        }
    }

    public void handlerDeactivated() {}

    //---------------------------------------------------------
    // KeyListener Methods
    //---------------------------------------------------------

    public void keyPressed(KeyEvent e) {}

    /**
     * Only key releases on the save-as field are handled; each one is consumed so it does not
     * reach the workspace.
     */
    public void keyReleased(KeyEvent e)
    {
        if (e.getSource() == saveAsField)
        {
            InsightResourceBundle bundle = InsightResourceBundleManager.getInstance().getInsightResourceBundle();

            // Enter counts only when P_USE_IME is 0 (default 0), the field is enabled and holds
            // non-blank text.
            if (e.getKeyCode() == KeyEvent.VK_ENTER
                && bundle.getInteger("P_USE_IME",0) == 0
                && saveAsField.isEnabled()
                && InsightUtilities.isNonEmpty(saveAsField.getText().trim()))
            {
                // Enter acts like a click on the first highlighted RolloverButton among this
                // panel's direct children; if none is highlighted nothing is clicked.
                Component[] components = getComponents();
                for (int i = 0; components != null && i < components.length; i++)
                {
                    if (components[i] instanceof RolloverButton)
                    {
                        if (((RolloverButton) components[i]).isHighlight())
                        {
                            ((RolloverButton) components[i]).doClick();
                            break;
                        }
                    }
                }
            }

            GroupWorkspace.consumeKeyEvent(e);
        }
    }

    public void keyTyped(KeyEvent e) {}

    // --------------------------------------------------------------------------------------------------
    // SelectionAlteredListener Methods
    // --------------------------------------------------------------------------------------------------

    public void selectionAltered(Vector selections)
    {
        // Tells any loader still running for an older selection that its result is no longer
        // wanted, so only the newest selection's descriptions are used.
        if (descriptionLoader != null)
        {
            descriptionLoader.setStillNeeded(false);
        }

        // A fresh loader is built for each selection change, with this handler as the
        // DescriptionLoaderManager it reports back to.
        descriptionLoader = new DescriptionLoader(this, selections);
        descriptionLoader.start();
    }

    // --------------------------------------------------------------------------------------------------
    // Worker Methods
    // --------------------------------------------------------------------------------------------------

    protected void promptNextModified(int appState)
    {
    	// Stored first so the save and close paths that follow can read it back and call this
    	// method again. Values used here: 1 exits the program, 2 opens the collection screen, and
    	// others only prompt for modified windows.
    	gMenu.getInsight().applicationState = appState;

        // While a modified window remains, it is made active and the save/close prompt is shown;
        // each save or close then calls back here, so e.g. two modified windows with state 2 give
        // two prompts and then the collection screen.
        GroupWindow gw = gMenu.getGroupWindowManager().getFirstModifiedWindow();

        if (gw != null)
        {
            gMenu.getGroupWindowManager().setActiveWindow(gw);
            saveAndCloseGroup(appState);
        }
        else
        {
            // No modified window is left, so the pending action for this state runs.
            if (appState == 1)
            {
            	gMenu.getInsight().exitProgram();
            }
            else if (appState == 2)
            {
                menuOpenCollection();
            }
        }
    }

    /**
     * Builds the open-collection screen: a tree of user collections on top, a one-pixel divider,
     * and a description panel pinned to the bottom.
     */
    protected void menuOpenCollection()
    {
        gMenu.deselectMenus();

        if (InsightConstants.USE_RESOURCE_BUNDLE)
        {
            gMenu.setMenuTitle(new ResourceBundleString[]
                {new KeyString("T_OPEN_COLLECTION_UC")});
        }
        else
        {
            gMenu.setMenuTitle("Open collection");
        }
        // Clears the previous screen's widgets, as every screen builder does, since they all share
        // this one panel.
        removeAll();

        gMenu.setMenuContent(this);

        Insets insets = getInsets();

        // Bounds are read only after setMenuContent, so these sizes are this panel's once placed
        // in the menu.
        Rectangle innerBounds = getInnerBounds();

        collectionDescriptionPanel = new CollectionDescriptionPanel();
        collectionDescriptionPanel.setSize(innerBounds.width, DESCRIPTION_PANEL_HEIGHT);
        // Bottom-aligned: with a height of 500 and a bottom inset of 10, the 200-pixel panel
        // starts at y 290.
        collectionDescriptionPanel.setLocation(
        	innerBounds.x, getHeight() - insets.bottom - collectionDescriptionPanel.getHeight());
        collectionDescriptionPanel.doLayout();
        add(collectionDescriptionPanel);

        dataDivider.setSize(getWidth(), 1);
        // The divider sits V_SPACING above the description panel; in the example above it lands at
        // 290 - 2 - 1 = 287.
        dataDivider.setLocation(0, collectionDescriptionPanel.getY() -V_SPACING - dataDivider.getHeight());
        add(dataDivider);

        // The tree sends its submit and cancel commands through gMenu, which routes them back to
        // handleCommand, and reports selection changes to selectionAltered.
        collectionSelectionPanel = new CollectionSelectionTreePanel(
            CollectionConfiguration.USER_COLLECTIONS, gMenu, true, 0);
        collectionSelectionPanel.setSubmitButtonListener(gMenu);
        collectionSelectionPanel.setSubmitCommand(CMD_COLLECTION_SELECTION);
        collectionSelectionPanel.setCancelCommand(CMD_COLLECTION_SELECTION_CANCEL);
        collectionSelectionPanel.setSelectionAlteredListener(this);
        collectionSelectionPanel.setListForeground(CollectionConfiguration.WINDOW_BACKGROUND);
        collectionSelectionPanel.setListBackground(CollectionConfiguration.TEXT_COLOR);
        collectionSelectionPanel.setListSelectionForeground(CollectionConfiguration.WINDOW_BACKGROUND);
		// Starts from the collections already selected in the configuration.
		collectionSelectionPanel.setSelectedCollections(CollectionConfiguration.SELECTED_COLLECTIONS);
        collectionSelectionPanel.setVisible(true);
        // The tree gets at most the space from the top of the inner area down to V_SPACING_2 above
        // the divider, e.g. 287 - 5 - innerBounds.y.
        collectionSelectionPanel.setBounds(innerBounds.x, innerBounds.y, innerBounds.width,
        	collectionSelectionPanel.calculatePanelHeight(dataDivider.getY() -V_SPACING_2 - innerBounds.y,true,innerBounds.width));
        collectionSelectionPanel.doLayout();
        add(collectionSelectionPanel);

        collectionSelectionPanel.doLayout();

		// Painted at once, then focus goes to the tree so arrow keys work without a click.
		Repainter.repaintImmediately(this);
		collectionSelectionPanel.requestFocus();
		collectionSelectionPanel.getTree().requestFocus();
    }

    /**
    * request a collection description to be downloaded from the server, and a wait
    * graphic to be sent to the description display panel.
    */
    public synchronized TrinityCollectionInfo downloadDescription(TrinityCollectionInfo tci)
    {
		// default it to show the wait graphic
		return downloadDescription(tci, true);
	}

	/**
	 * Returns null when no collection is given or the open-collection screen is gone. Otherwise it
	 * returns the matching entry from the user collections, fetching its description from the
	 * server first if that entry has none yet.
	 */
	public synchronized TrinityCollectionInfo downloadDescription(TrinityCollectionInfo tci, boolean showWaitGraphic)
	{
		// check that the required stuff is there
		if (tci == null || collectionSelectionPanel == null || collectionDescriptionPanel == null)
		{
			// A null panel means the collection screen was submitted or cancelled, so a late
			// loader request does nothing.
			return null;
		}

		// check if the wait graphic should be sent
		if (showWaitGraphic)
		{
			// send the graphic to the description display panel
			collectionSelectionPanel.doLayout();
			collectionSelectionPanel.repaint();
				// The selection panel is laid out and repainted before the wait graphic is shown
				// in the description panel.
				collectionDescriptionPanel.showPleaseWait();
		}

                // the strategy is get the description data only if it isn't yet defined for the passed tci
                int depth = 1;
                // The description is stored on the matching entry from the configured user
                // collections, which is also what is returned.
                TrinityCollectionInfo collectionInfo = Insight.findCollection(CollectionConfiguration.USER_COLLECTIONS,
                                                                                 tci); // find the matching tci
                // Server work happens only the first time; later requests for the same collection
                // return the stored data.
                if (!collectionInfo.isDescriptionDataDefined()) // has the description data been downloaded yet?
                {
                        // get the description data for the first tci of the flattened collection info
                        Vector tcis = VirtualCollectionInfo.flattenSingleInfo(collectionInfo);
                        // The first collection of the flattened info is the one asked for
                        // description data.
                        TrinityCollectionInfo parentTci = (TrinityCollectionInfo)tcis.firstElement();

			// open a connection to the server
			InsightSmartClient client = new InsightSmartClient(CollectionConfiguration.USER_COLLECTIONS, parentTci);

			// check if the connection is good
			if (client.isConnectionGood(parentTci))
			{
				// ask for the description data of the tci
				Vector descriptionData = client.getDescriptionData(parentTci);

				// check that the returned Vector is good
				if (descriptionData != null)
				{
					// put the returned Vector in as the internal description data of the tci
					collectionInfo.defineDescriptionData(descriptionData);
                        }
                    }

                    // close the connection opened to the server for the description data
                    client.closeConnections();
                }

                // Returned whether or not the download succeeded; callers check
                // isDescriptionDataDefined on it.
                return collectionInfo;
	}

	/**
	* check if description data exists for the passed tci and, if so, place
	* it in the passed tci and pass this info to the description display panel.
	*/
	public synchronized void updateDescription(TrinityCollectionInfo tci, int selectionCount)
	{
		// check that the required stuff is there
		if (tci != null && collectionDescriptionPanel != null && selectionCount == 1)
		{
			// check that data has been downloaded for the passed tci and that the internal info of the tci is defined
			if (tci.isDescriptionDataDefined() && tci.getShortDescription() != null &&
						!tci.getShortDescription().equals(""))
			{
				// if there is a long description given for this collection, pass it to the panel
				if(tci.getLongDescriptionURL() != null && ! tci.getLongDescriptionURL().equals(""))
				{
					// Exactly one selection with a non-empty short description: the
					// long-description URL is passed too when it is non-empty. Missing data or an
					// empty short description shows the not-found message instead.
					collectionDescriptionPanel.setDescription(tci.getShortDescription(), tci.getLongDescriptionURL());
				}
				// otherwise only pass the short description
				else
				{
					collectionDescriptionPanel.setShortDescription(tci.getShortDescription());
				}
			}
			// the data was not found or the short description is not defined - show "description not found" message
			else
			{
				collectionDescriptionPanel.showDescriptionNotFound();
			}
		}
		else if (selectionCount > 1 && collectionDescriptionPanel != null)
		{
			// Several selections show a fixed "multiple selected" text and zero selections a "none
			// selected" text; a negative count changes nothing but the repaint.
			if (InsightConstants.USE_RESOURCE_BUNDLE)
			{
				collectionDescriptionPanel.setShortDescription(
				    InsightResourceBundleManager.getInstance().getInsightResourceBundle().get("T_MULTIPLE_COLLECTIONS_SELECTED"));
			}
			else
			{
				collectionDescriptionPanel.setShortDescription("Multiple collections selected.");
			}
		}
		else if (selectionCount == 0 && collectionDescriptionPanel != null)
		{
			if (InsightConstants.USE_RESOURCE_BUNDLE)
			{
				collectionDescriptionPanel.setShortDescription(
				    InsightResourceBundleManager.getInstance().getInsightResourceBundle().get("T_NO_COLLECTIONS_SELECTED"));
			}
			else
			{
				collectionDescriptionPanel.setShortDescription("No collections selected.");
			}
		}

		// in case the panel's layout has changed
		if(collectionSelectionPanel != null)
		{
			// The selection panel is repainted whenever it still exists, even when nothing else
			// was updated.
			collectionSelectionPanel.repaint();
		}
	}

	/**
	* Check if description data exists for the passed Vector of tci's and, if not, download the information.
	* Then place the short description for each tci in the passed Vector in a list in the description display panel.
	*/
	public synchronized void updateDescription(Vector tcis)
	{
		// Works on a copy so sorting does not change the order of the caller's vector.
		ArrayList arrayList = new ArrayList(tcis.size());
        for(int i = 0; i < tcis.size(); i++)
        {
			TrinityCollectionInfo tci = (TrinityCollectionInfo)tcis.elementAt(i);

			// Only collections whose info is incomplete are fetched, without the wait graphic
			// since several may load in a row.
			if (!tci.isInfoComplete())
			{
				downloadDescription(tci, false);
			}
        	arrayList.add(tcis.elementAt(i));
        }

		// Sorted with String.compareTo on collection names, which is case-sensitive: "Zoo" comes
		// before "art" because upper-case letters order first.
		Collections.sort(arrayList, new Comparator(){
				public int compare(Object o1, Object o2)
				{
					return ((TrinityCollectionInfo)o1).getCollectionName().compareTo(
						((TrinityCollectionInfo)o2).getCollectionName());
				}
		});

        Iterator it = arrayList.iterator();

		StringBuffer descriptionStringBuffer = new StringBuffer();

        while (it.hasNext())
        {
			TrinityCollectionInfo tci = (TrinityCollectionInfo)it.next();
            // Each entry is an HTML block: the name in italics, its short description, a "More
            // information..." link when a long-description URL exists, then a line break;
            // collections without description data get a "not available" line.
            descriptionStringBuffer.append("<em><i>" + tci.getCollectionName() + "</i></em>:<p>");

			if (tci.isDescriptionDataDefined())
			{
				// append short description
				if (tci.getShortDescription() != null && !tci.getShortDescription().equals(""))
				{
					descriptionStringBuffer.append(tci.getShortDescription());
				}

				// append long description hyperlink
				if(tci.getLongDescriptionURL() != null && ! tci.getLongDescriptionURL().equals(""))
				{
					descriptionStringBuffer.append("<p><a href=\"" +  tci.getLongDescriptionURL() + "\">" +
						InsightResourceBundleManager.getInstance().getResourceString("T_MORE_INFORMATION",null,null,"More information") +
							"...</a><p>");
				}
			}
			else
			{
				descriptionStringBuffer.append(
				InsightResourceBundleManager.getInstance().getResourceString("T_DESCRIPTION_NOT_AVAILABLE",null,null,"Description not available") + "<p>");
			}

			descriptionStringBuffer.append("<br>");
        }

        // The whole list goes in as one description with no separate long-description URL.
        collectionDescriptionPanel.setDescription(descriptionStringBuffer.toString(),  null);
	}

    protected void newGroup()
    {
        gMenu.deselectMenus();

        debugOut("Creating new group.");
        // Group creation is left to the window manager; this handler only clears the menus first.
        gMenu.getGroupWindowManager().newGroupWindow();
    }

    public void deleteCollectionPrompt()
    {
        // The wait cursor is on only while the confirmation screen is built.
        gMenu.getInsight().showWaitCursor(true);
        gMenu.deselectMenus();

        if (InsightConstants.USE_RESOURCE_BUNDLE)
        {
            gMenu.setMenuTitle(new ResourceBundleString[]
                {new KeyString("T_DELETE_COLLECTION")});
        }
        else
        {
            gMenu.setMenuTitle("Delete Collection");
        }

        // Replaces whatever screen the panel showed with the delete-collection question and its
        // two buttons.
        removeAll();

        gMenu.setMenuContent(this);

        Rectangle innerBounds = getInnerBounds();

        JButton deleteButton;
        JButton cancelButton;

        if (InsightConstants.USE_RESOURCE_BUNDLE)
        {
            deleteButton = GroupWorkspaceMenu.createSmallSubMenuButton(
                new KeyString("T_DELETE"), CMD_DELETE_COLLECTION_NOW, gMenu);
            cancelButton = GroupWorkspaceMenu.createSmallSubMenuButton(
                new KeyString("T_CANCEL"), "cancel", gMenu);
        }
        else
        {
            deleteButton = GroupWorkspaceMenu.createSmallSubMenuButton("yes",
            	CMD_DELETE_COLLECTION_NOW, gMenu);
            cancelButton = GroupWorkspaceMenu.createSmallSubMenuButton("cancel",
            	"cancel", gMenu);
        }

        deleteCollectionLabel.setBounds(innerBounds.x, innerBounds.y, innerBounds.width, CollectionConfiguration.MENU_HEIGHT);

        // Buttons are sized for three to a row: an inner width of 330 gives (330 - 15 - 15) / 3 =
        // 100 pixels, with cancel starting at 100 + 15 from the left edge.
        int buttonWidth = (innerBounds.width - H_SPACING - H_SPACING) / 3;
        deleteButton.setBounds(innerBounds.x,
            deleteCollectionLabel.getY() + deleteCollectionLabel.getHeight() + V_SPACING,
            buttonWidth, CollectionConfiguration.MENU_HEIGHT);
        cancelButton.setBounds(deleteButton.getX() + deleteButton.getWidth() + H_SPACING,
            deleteButton.getY(), buttonWidth, CollectionConfiguration.MENU_HEIGHT);

        add(deleteCollectionLabel);
        add(deleteButton);
        add(cancelButton);

        repaint();

        gMenu.getInsight().showWaitCursor(false);
    }

    protected void deleteCollectionNow()
    {
        gMenu.getInsight().showWaitCursor(true);

        // Acts on the first collection in the current selection.
        TrinityCollectionInfo tci = CollectionConfiguration.getFirstSelectedCollection();

        // Do not delete shared collections
        if (!tci.isPersonalCollection())
        {
            return;
        }

        // All group windows are closed before the server delete.
        gMenu.getGroupWorkspace().closeGroupWindows();

        InsightSmartClient smartClient = new InsightSmartClient(tci);

        try
        {
            if (smartClient.areConnectionsGood())
            {
                // After a delete the collection's menu items are hidden and disabled, and opening
                // or creating groups is disabled, before returning to the File menu.
                smartClient.deleteCollection(tci);

                // Have to deselect the PC menu and turn it off
                gMenu.fileEditPersonalCollection.setVisible(false);
                gMenu.fileEditPersonalCollection.setEnabled(false);
                gMenu.fileDeletePersonalCollection.setVisible(false);
                gMenu.fileDeletePersonalCollection.setEnabled(false);
                gMenu.fileOpenGroup.setEnabled(false);
                gMenu.fileNewGroup.setEnabled(false);

                gMenu.getInsight().showWaitCursor(false);

                // Now we have to deselect all the menus and take user back to file menu
                gMenu.menuFile();
            }
        }
        finally
        {
            // Connections are closed in every case, including when the server checks fail or the
            // delete throws.
            if (smartClient != null)
                smartClient.closeConnections();
        }
    }

    /**
     * Application state 0 means no follow-up action after this window is saved or closed.
     */
    public void saveAndCloseGroup()
    {
        saveAndCloseGroup(0);
    }

    /**
     * Builds the "save changes?" screen for the active window. Yes sends CMD_SAVE_GROUP_AND_CLOSE,
     * No sends CMD_CLOSE_GROUP, and both read the application state stored here to know what comes
     * next.
     */
    public void saveAndCloseGroup(int appState)
    {
        gMenu.getInsight().showWaitCursor(true);

        gMenu.getInsight().applicationState = appState;
        gMenu.deselectMenus();

    	gMenu.getInsight().applicationState = appState;
        GroupWindow gw = gMenu.getGroupWindowManager().getActiveWindow();
        if (gw != null)
        {
            gw.flashTitle();
            // Recorded as the saving window so later save steps act on this window even if another
            // becomes active.
            gMenu.getGroupWindowManager().setSavingWindow(gw);

            if (InsightConstants.USE_RESOURCE_BUNDLE)
            {
                 gMenu.setMenuTitle(new ResourceBundleString[]
                    {new KeyString("T_SAVE")});
            }
            else
            {
                gMenu.setMenuTitle("Save");
            }

            removeAll();

            gMenu.setMenuContent(this);

            Rectangle innerBounds = getInnerBounds();

            saveAndClose = true;

            JButton yesButton;
            JButton noButton;
            JButton cancelButton;

            if (InsightConstants.USE_RESOURCE_BUNDLE)
            {
                yesButton = GroupWorkspaceMenu.createSmallSubMenuButton(
                    new KeyString("T_YES"), CMD_SAVE_GROUP_AND_CLOSE, gMenu);
                noButton = GroupWorkspaceMenu.createSmallSubMenuButton(
                    new KeyString("T_NO"), CMD_CLOSE_GROUP, gMenu);
                cancelButton = GroupWorkspaceMenu.createSmallSubMenuButton(
                    new KeyString("T_CANCEL"), "cancel", gMenu);
            }
            else
            {
                yesButton = GroupWorkspaceMenu.createSmallSubMenuButton("yes",
                CMD_SAVE_GROUP_AND_CLOSE, gMenu);
                noButton = GroupWorkspaceMenu.createSmallSubMenuButton("no",
                CMD_CLOSE_GROUP, gMenu);
                cancelButton = GroupWorkspaceMenu.createSmallSubMenuButton("cancel",
                "cancel", gMenu);
            }

            saveChangesLabel.setBounds(innerBounds.x, innerBounds.y, innerBounds.width, CollectionConfiguration.MENU_HEIGHT);

            // Three equal buttons: with an inner width of 330 each is 100 pixels wide, at x
            // offsets 0, 115 and 230.
            int buttonWidth = (innerBounds.width - H_SPACING - H_SPACING) / 3;
            yesButton.setBounds(innerBounds.x,
                saveChangesLabel.getY() + saveChangesLabel.getHeight() + V_SPACING,
                buttonWidth, CollectionConfiguration.MENU_HEIGHT);
            noButton.setBounds(yesButton.getX() + yesButton.getWidth() + H_SPACING,
                yesButton.getY(), buttonWidth, CollectionConfiguration.MENU_HEIGHT);
            cancelButton.setBounds(noButton.getX() + noButton.getWidth() + H_SPACING,
                yesButton.getY(), buttonWidth, CollectionConfiguration.MENU_HEIGHT);

            add(saveChangesLabel);
            add(yesButton);
            add(noButton);
            add(cancelButton);

            repaint();
        }

        gMenu.getInsight().showWaitCursor(false);
    }

    protected void saveGroup()
    {
        saveGroup(false, 0);
    }

    /**
     * Saves the active window back to where it came from, chosen by its stored group type. When
     * that is not allowed, it falls back to the Save As screen with the same close flag and state.
     */
    protected void saveGroup(boolean closeGroup, int appState)
    {
        GroupWindow gw = gMenu.getGroupWindowManager().getActiveWindow();

        if (gw != null)
        {
            // The window's own attributes supply the destination: a file path for local disk, or
            // user group, code key and folder for the user server.
            GroupAttributes ga = gw.getGroupAttributes();

			debugOut("At saveGroup, groupName: " + ga.getGroupName());

            // save a group file to local disk...
            if (ga.getGroupType() == 0)
            {
                gMenu.deselectMenus();

                gMenu.getGroupWindowManager().setSavingWindow(gw);

                saveGroupFileNow(closeGroup, appState, ga);
            }
            // save a group file to the user server...
            else if (ga.getGroupType() == GroupAttributes.USER_SERVER_GROUP ||
                ga.getGroupType() == GroupAttributes.USER_SERVER_GROUP_FOLDER)
            {
                // Without save permission on the group's user group the save is redirected to Save
                // As, so the user can pick somewhere else.
                if (gMenu.getInsight().canSaveToUserGroup(ga.getUserGroupName(), ga.getUserGroupCodeKey()))
                {
                    gMenu.deselectMenus();

                    gMenu.getGroupWindowManager().setSavingWindow(gw);

                    saveGroupFileNow(closeGroup, appState, ga);
                }
                else
                {
                    saveAsGroup(closeGroup, false, appState);
                }
            }
            // save a group to the DB server...
            else if (ga.getGroupType() == 2)
            {
                // Read-only database groups are not saved at all, not even through Save As.
                if (!gw.isReadOnly())
                {
                    // A direct database save needs save permission, an already existing group and
                    // images from a single collection; any other case goes to Save As.
                    if (gMenu.getInsight().canSaveDbGroups() && !gw.isNewGroup() && !gw.hasMultiCollectionImages())
                    {
                        gMenu.deselectMenus();
                        // The application state is stored only after the save, so closeGroup below
                        // reads it and can chain to the next modified window.
                        gw.save();
                        gMenu.getInsight().applicationState = appState;

                        if (closeGroup)
                        {
                            closeGroup();
                        }
                    }
                    else
                    {
                        saveAsGroup(closeGroup, false, appState);
                    }
                }
            }
        }
    }

    /**
     * Same as buildSaveGroupWindow with the Save As title; saveSearch true routes every
     * destination to the search-results commands.
     */
    protected void saveAsGroup(boolean close, boolean saveSearch, int appState)
    {
        buildSaveGroupWindow(close, saveSearch, appState, "Save as", "T_SAVE_AS");
    }

    /**
     * Builds the Save As screen: a name field over a destination tree. Its job is to set the three
     * destination commands that selectionComplete later sends when the user picks a node.
     */
    protected void buildSaveGroupWindow(boolean close, boolean saveSearch, int appState, String menuTitle,
        String menuTitleKey)
    {
        gMenu.getInsight().showWaitCursor(true);

        // Stored here so the check-overwrite commands and prompts that follow can pass it on to
        // promptNextModified.
        gMenu.getInsight().applicationState = appState;
        gMenu.deselectMenus();

    	gMenu.getInsight().applicationState = appState;
        GroupWindow gw = gMenu.getGroupWindowManager().getActiveWindow();
        if (gw != null)
        {
            // Every later save step reads this saving window instead of whichever window is active
            // then.
            gMenu.getGroupWindowManager().setSavingWindow(gw);

            // Close and search-results flags pick one of four command sets; e.g. close with
            // saveSearch uses the results and-close commands for all three destinations.
            if (close)
            {
                toCollectionServerCmd = CMD_SAVE_AS_TO_DB_CHECK_OVERWRITE_AND_CLOSE;
                toUserServerCmd = CMD_SAVE_AS_TO_USER_SERVER_CHECK_OVERWRITE_AND_CLOSE;
                toLocalDiskCmd = CMD_SAVE_AS_TO_DISK_AND_CLOSE;

                if (saveSearch)
                {
                    toCollectionServerCmd = CMD_SAVE_AS_RESULTS_TO_DB_CHECK_OVERWRITE_AND_CLOSE;
                    toUserServerCmd = CMD_SAVE_AS_RESULTS_TO_USER_SERVER_CHECK_OVERWRITE_AND_CLOSE;
                    toLocalDiskCmd = CMD_SAVE_AS_RESULTS_TO_DISK_AND_CLOSE;
                }
            }
            else
            {
                toCollectionServerCmd = CMD_SAVE_AS_TO_DB_CHECK_OVERWRITE;
                toUserServerCmd = CMD_SAVE_AS_TO_USER_SERVER_CHECK_OVERWRITE;
                toLocalDiskCmd = CMD_SAVE_AS_TO_DISK;

                if (saveSearch)
                {
                    toCollectionServerCmd = CMD_SAVE_AS_RESULTS_TO_DB_CHECK_OVERWRITE;
                    toUserServerCmd = CMD_SAVE_AS_RESULTS_TO_USER_SERVER_CHECK_OVERWRITE;
                    toLocalDiskCmd = CMD_SAVE_AS_RESULTS_TO_DISK;
                }
            }

            if (InsightConstants.USE_RESOURCE_BUNDLE)
            {
                 gMenu.setMenuTitle(new ResourceBundleString[]
                    {new KeyString("T_SAVE_AS")});
            }
            else
            {
                gMenu.setMenuTitle(menuTitle);
            }

            removeAll();

            gMenu.setMenuContent(this);

            Rectangle innerBounds = getInnerBounds();

            gw.flashTitle();

            removeAll();

            saveAsField.setEnabled(true);
            // The field starts with the window's current name, selected below so typing replaces
            // it.
            saveAsField.setText(gw.getGroupName());

            // Field at the top, 21 pixels high; the tree starts 24 pixels down and takes the rest
            // of the height.
            saveAsField.setBounds(innerBounds.x, innerBounds.y, innerBounds.width, 21);
            add(saveAsField);

            // The tree is given the name field; this handler listens for its selections through
            // selectionComplete.
            groupSaveTree = new GroupSaveTree(saveAsField);
            groupSaveTree.addGroupSelectionTreeListener(this);

            // Database destinations are limited by filterCollectionListForSave; user-server
            // destinations are every user group shell.
            groupSaveTree.configureTree(filterCollectionListForSave(), gMenu.getInsight().getUserGroupShells());
            groupSaveTree.setBounds(innerBounds.x, innerBounds.y + 24, innerBounds.width, innerBounds.height - 24);

            add(groupSaveTree);

            groupSaveTree.revalidate();
            groupSaveTree.doLayout();

            // Set again once the field and tree are in place.
            gMenu.setMenuContent(this);

            // Focus goes to the name field so the user can type a new name and press Enter at
            // once.
            saveAsField.selectAll();
            saveAsField.requestFocus();
        }
    }

    /**
     * Returns the collections a group may be saved into. One selected collection is returned as
     * is; otherwise only the one selected collection that holds images from the active window's
     * group qualifies, and images from two collections give an empty list.
     */
    protected Vector filterCollectionListForSave()
    {
        // first, check if there is only one collection selected
        Vector selectedCollections = CollectionConfiguration.SELECTED_COLLECTIONS;
        // Returns the live configuration vector itself, not a copy.
        if (selectedCollections.size() == 1) return selectedCollections;

        // second, make sure that only collections that have images in the group can be selected
        Vector savableCollections = new Vector();
        // The active window is taken through the global main workspace, not through gMenu.
        GroupInformation[] groupInfo = (GroupInformation[]) InsightConstants.main.
                                        getGroupWorkspace().getGroupWindowManager().getActiveWindow().
                                        getMultiGroupInfo().getGroupInfos().toArray(new GroupInformation[0]);
        TrinityCollectionInfo currentCollection = null;
        boolean found = false;

        InsightSmartClient smartClient = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS);

        for (int i = 0; i < groupInfo.length; i++) {
            // Group infos with no images are skipped. Example: selected A, B, C with image counts
            // A 3, B 0, C 2: A is added, B is skipped, and at C one entry is already stored, so an
            // empty list is returned.
            if (smartClient.getImageCount(groupInfo[i]) > 0) {
                // One entry already stored means this is the second collection with images, so
                // nothing can be saved to the database.
                if (savableCollections.size() == 1) {
                    // images from more than one collection: nothing can be saved to
                    smartClient.closeConnections();
                    return new Vector();
                }
                currentCollection = groupInfo[i].getTci();
                found = false;
                Iterator iter = selectedCollections.iterator();
                // A collection with images that is not in the selection adds nothing, and the scan
                // goes on.
                while (iter.hasNext() && !found) {
                    TrinityCollectionInfo selectedCollection = (TrinityCollectionInfo) iter.next();
                    if (selectedCollection.equals(currentCollection)) {
                        savableCollections.add(selectedCollection);
                        found = true;
                    }
                }
            }
        }
        // Also closed on the early return above, so the client is closed on both paths that
        // return.
        smartClient.closeConnections();
        return savableCollections;
    }

    /**
     * Writes the saving window's group to disk or to the user server as given by ga, then clears
     * the saving window, closes the window if asked and continues with the application state. Any
     * error message returns early and skips those last steps.
     */
    protected void saveGroupFileNow(boolean close, int appState, GroupAttributes ga)
    {
        // Only the recorded saving window is used; with none, nothing is written but the state
        // handling at the end still runs.
        GroupWindow gw = gMenu.getGroupWindowManager().getSavingWindow();

        if (gw != null && ga != null && ga.getGroupName() != null)
        {
            // Open presentations and multiview images are saved into the window's data first so
            // the group file includes them.
            gw.saveOpenPresentations();
            gw.saveOpenMultiviewImages();

            // The group file is refreshed from the collection servers with the user's credentials
            // before it is written anywhere.
            InsightSmartClient smartClient = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS);

            ImageGroupFile igf =  gw.getMultiGroupInfo().getImageGroupFile();
            smartClient.updateImageGroupFile(igf,
                    gMenu.getInsight().getInsightUsername(), gMenu.getInsight().getInsightPassword(), gw.getMultiGroupInfo().getGroupInfos());
            smartClient.closeConnections();

            // A missing group file means the data could not be fetched; an error message is shown
            // and nothing is saved.
            if (igf == null)
            {
                if (InsightConstants.USE_RESOURCE_BUNDLE)
                {
                    JButton okButton = GroupWorkspaceMenu.createSmallSubMenuButton(
                        new KeyString("T_OK"), "cancel", gMenu);
                    gMenu.showMessage(new ResourceBundleString[]
                        {new KeyString("T_UNABLE_TO_SAVE_FILE")},
                        new ResourceBundleString[]{new KeyString("T_SAVING_ERROR")}, okButton);
                }
                else
                {
                    JButton okButton = GroupWorkspaceMenu.createSmallSubMenuButton("ok", "cancel", gMenu);
                    gMenu.showMessage("Unable to save file.  The group data could not be downloaded.",
                        "Saving Error", okButton);
                }
                return;
            }

            // The old name is kept for setLocalLinks, which re-signs links carrying either name.
            // The new name is cut at its first dot, e.g. "Trip.grp" from a disk dialog becomes
            // "Trip".
            String oldGroupName = igf.getGroupName();
            igf.setGroupName(prepareImageGroupFileName(ga.getGroupName()));

            // Type 0 with a file path goes to local disk; every other case goes to the user server
            // branch, which needs type 1 or 3 and save permission.
            if (ga.getGroupType() == 0 && ga.getFilePath() != null)
            {
                try
                {
                    // Local links are rebuilt before writing so the file carries only this group's
                    // links under its new name.
                    setLocalLinks(igf, oldGroupName);

                    File groupFile = new File(ga.getFilePath());

                    // Any existing file is deleted first, then the group is written through
                    // InsightPkgRemoverOutputStream as one serialized object.
                    if (groupFile.exists())
                    {
                    	groupFile.delete();
                    }

                    FileOutputStream ostream = new FileOutputStream(groupFile);
                    ObjectOutputStream p = InsightPkgRemoverOutputStream.getInstance(ostream);

                    // Trimmed before serializing to keep the written file small.
                    igf.trimToSize();

                    p.writeObject(igf);
                    p.close();
                    ostream.close();

                   	// After a good write the window takes the new name, its change flag is cleared
                   	// and it keeps the updated attributes.
                   	gw.setTitle(igf.getGroupName());
                    gw.setChanges(false);
                    ga.setGroupName(igf.getGroupName());
                    gw.setGroupAttributes(ga);
                }
                catch (Exception e)
                {
                    // Any failure while writing leaves the window as it was and shows an error.
                    if (InsightConstants.USE_RESOURCE_BUNDLE)
                    {
                        JButton okButton = GroupWorkspaceMenu.createSmallSubMenuButton(
                            new KeyString("T_OK"), "cancel", gMenu);
                        gMenu.showMessage(new ResourceBundleString[]
                            {new KeyString("T_THERE_WAS_AN_ERROR_SAVING")},
                            new ResourceBundleString[]{new KeyString("T_SAVING_ERROR")}, okButton);
                    }
                    else
                    {
                        JButton okButton = GroupWorkspaceMenu.createSmallSubMenuButton("ok", "cancel", gMenu);
                        gMenu.showMessage("There was an error saving to that file.", "Saving Error", okButton);
                    }
                    return;
                }
            }
            else
            {
                // Saving to a share needs group type 1 or 3 plus save permission on that user
                // group; otherwise a no-permission message ends the save.
                if ((ga.getGroupType() == 1 || ga.getGroupType() == 3)
                    && gMenu.getInsight().canSaveToUserGroup(ga.getUserGroupName(), ga.getUserGroupCodeKey()))
                {
                    InsightUserClient userClient = new InsightUserClient(LunaClientBase.USER_SERVER_ADDRESS);

                    if (userClient.isConnectionGood())
                    {
                        // The last argument passes whether the user may delete from this user
                        // group; a false result is reported as lacking permission to overwrite.
                        boolean saved = userClient.saveImageGroupFile(ga.getUserGroupName(),
                            ga.getUserGroupCodeKey(), ga.getFolderID(), igf, gMenu.getInsight().canDeleteFromUserGroup(
                                ga.getUserGroupName(), ga.getUserGroupCodeKey()));

                        debugOut("saveGroupFileNow, saved: " + saved);

                        if (!saved)
                        {
                            if (InsightConstants.USE_RESOURCE_BUNDLE)
                            {
                                JButton okButton = GroupWorkspaceMenu.createSmallSubMenuButton(
                                    new KeyString("T_OK"), "cancel", gMenu);
                                gMenu.showMessage(new ResourceBundleString[]
                                    {new KeyString("T_YOU_DO_NOT_HAVE_PERMISSION")},
                                    new ResourceBundleString[]{new KeyString("T_SAVING_ERROR")},
                                    okButton);
                            }
                            else
                            {

                                JButton okButton = GroupWorkspaceMenu.createSmallSubMenuButton("ok", "cancel", gMenu);
                                gMenu.showMessage("You do not have permission to overwrite the existing image " +
                                    "group. Please use a different name.", "Saving Error", okButton);
                            }
                            return;
                        }

                        // Same bookkeeping as the disk save: new title, change flag cleared,
                        // attributes updated.
                        gw.setTitle(igf.getGroupName());
                        gw.setChanges(false);
                        ga.setGroupName(igf.getGroupName());
                        gw.setGroupAttributes(ga);
                    }
                    else
                    {
                        // An unreachable server shows a warning, but the method goes on to clear
                        // the saving window and continue as if saved.
                        if (InsightConstants.USE_RESOURCE_BUNDLE)
                        {
                            ResourceBundleString rbs[] = new ResourceBundleString[]
                                {new KeyString("T_USER_SERVER_UNAVAILABLE"),
                                new ValueString("\n"), new KeyString("T_TRY_LATER")};
                            ResourceBundleString title[] = new ResourceBundleString[]
                            {new KeyString("T_USER_SERVER_OFFLINE_TITLE_BAR")};

                            LocaleAwareJDialog.showConfirmDialog(gMenu.getGroupWorkspace().getFrame(),
                                rbs, title, LocaleAwareJDialog.OK_OPTION, JOptionPane.WARNING_MESSAGE);
                        }
                        else
                        {
                            JOptionPane.showMessageDialog(
                                gMenu.getGroupWorkspace().getFrame(),
                                "Sorry, The Insight user server could not be contacted.\nPlease try again later.",
                                "Insight User Server Offline", JOptionPane.WARNING_MESSAGE);
                        }
                    }
                    userClient.closeConnection();
                }
                else
                {
                    if (InsightConstants.USE_RESOURCE_BUNDLE)
                    {
                        JButton okButton = GroupWorkspaceMenu.createSmallSubMenuButton(
                            new KeyString("T_OK"), "cancel", gMenu);
                        gMenu.showMessage(new ResourceBundleString[]
                            {new KeyString("T_YOU_DO_NOT_HAVE_PERMISSION_TO_SAVE")},
                            new ResourceBundleString[]{new KeyString("T_NO_SAVE_PERMISSION")}, okButton);
                    }
                    else
                    {
                        JButton okButton = GroupWorkspaceMenu.createSmallSubMenuButton("ok", "cancel", gMenu);
                        gMenu.showMessage("You do not have permission to save this image group.",
                            "No Save Permission", okButton);
                    }
                    return;
                }
            }
            // Cleared only after a successful save, or after the offline warning.
            gMenu.getGroupWindowManager().setSavingWindow(null);

            // With close set, the window is closed once its data is saved.
            if (close)
            {
            	gw.closeGroup();
            }
        }

        // A positive state continues with the next modified window; otherwise the menus are simply
        // cleared.
        if (appState > 0)
        {
            promptNextModified(appState);
        }
        else
        {
            gMenu.deselectMenus();
        }
    }

    /**
     * Like saveGroupFileNow, but writes only the window's current search results as the group's
     * images, under the given name. Falls back to the active window when no saving window is
     * recorded.
     */
    protected void saveSearchResultsGroupFileNow(boolean close, int appState, GroupAttributes ga)
    {
        GroupWindow gw = gMenu.getGroupWindowManager().getSavingWindow();

        if (gw == null)
        {
            gw = gMenu.getGroupWindowManager().getActiveWindow();
        }

        if (gw != null && ga != null && ga.getGroupName() != null)
        {
            ImageGroupFile igf = gw.getMultiGroupInfo().getImageGroupFile();
            // The current search results are turned into the image list that replaces the group
            // file's images.
            Vector searchImages = GroupWindow.convertIscrsToIigs(gw.getCurrentSearchResults());

            if (igf == null)
            {
                if (InsightConstants.USE_RESOURCE_BUNDLE)
                {
                    JButton okButton = GroupWorkspaceMenu.createSmallSubMenuButton(
                        new KeyString("T_OK"), "cancel", gMenu);
                    gMenu.showMessage(new ResourceBundleString[]
                        {new KeyString("T_UNABLE_TO_SAVE_FILE")},
                        new ResourceBundleString[]{new KeyString("T_SAVING_ERROR")}, okButton);
                }
                else
                {
                    JButton okButton = GroupWorkspaceMenu.createSmallSubMenuButton("ok", "cancel", gMenu);
                    gMenu.showMessage("Unable to save file.  The group data could not be downloaded.",
                        "Saving Error", okButton);
                }
                return;
            }

            // The creator is set from the current user, and the name is cut at its first dot as
            // for whole-group saves.
            igf.setCreator(gMenu.getInsight().getInsightUsername(), gMenu.getInsight().getInsightPassword());
            igf.setImagesInGroup(searchImages);
            igf.setGroupName(prepareImageGroupFileName(ga.getGroupName()));

            // Unlike a whole-group save, the window keeps its title and change flag and local
            // links are not rebuilt; only ga gets the final name.
            if (ga.getGroupType() == 0 && ga.getFilePath() != null)
            {
                try
                {
                    File groupFile = new File(ga.getFilePath());

                    if (groupFile.exists())
                    {
                    	groupFile.delete();
                    }

                    FileOutputStream ostream = new FileOutputStream(groupFile);
                    ObjectOutputStream p = InsightPkgRemoverOutputStream.getInstance(ostream);

                    igf.trimToSize();

                    p.writeObject(igf);
                    p.close();
                    ostream.close();

                    // saveResultsAsGroupFileToLocalDisk opens the file it saved using this ga
                    // afterwards.
                    ga.setGroupName(igf.getGroupName());
                }
                catch (Exception e)
                {
                    if (InsightConstants.USE_RESOURCE_BUNDLE)
                    {
                        JButton okButton = GroupWorkspaceMenu.createSmallSubMenuButton(
                            new KeyString("T_OK"), "cancel", gMenu);
                        gMenu.showMessage(new ResourceBundleString[]
                            {new KeyString("T_THERE_WAS_AN_ERROR_SAVING")},
                            new ResourceBundleString[]{new KeyString("T_SAVING_ERROR")}, okButton);
                    }
                    else
                    {
                        JButton okButton = GroupWorkspaceMenu.createSmallSubMenuButton("ok", "cancel", gMenu);
                        gMenu.showMessage("There was an error saving to that file.", "Saving Error", okButton);
                    }
                    return;
                }
            }
            else
            {
                // Same permission rule as saveGroupFileNow: type 1 or 3 plus save permission on
                // the user group.
                if ((ga.getGroupType() == 1 || ga.getGroupType() == 3)
                    && gMenu.getInsight().canSaveToUserGroup(ga.getUserGroupName(), ga.getUserGroupCodeKey()))
                {
                    InsightUserClient userClient = new InsightUserClient(LunaClientBase.USER_SERVER_ADDRESS);

                    if (userClient.isConnectionGood())
                    {
                        boolean saved = userClient.saveImageGroupFile(ga.getUserGroupName(), ga.getUserGroupCodeKey(),
                            ga.getFolderID(), igf,
                            gMenu.getInsight().canDeleteFromUserGroup(ga.getUserGroupName(), ga.getUserGroupCodeKey()));

                        debugOut("saveGroupFileNow, saved: " + saved);

                        if (!saved)
                        {
                            if (InsightConstants.USE_RESOURCE_BUNDLE)
                            {
                                JButton okButton = GroupWorkspaceMenu.createSmallSubMenuButton(
                                    new KeyString("T_OK"), "cancel", gMenu);
                                gMenu.showMessage(new ResourceBundleString[]
                                    {new KeyString("T_YOU_DO_NOT_HAVE_PERMISSION")},
                                    new ResourceBundleString[]{new KeyString("T_SAVING_ERROR")},
                                    okButton);
                            }
                            else
                            {
                                JButton okButton = GroupWorkspaceMenu.createSmallSubMenuButton("ok", "cancel", gMenu);
                                gMenu.showMessage("You do not have permission to overwrite the existing "
                                    + "image group. Please use a different name.","Saving Error", okButton);
                            }
                            return;
                        }

                        ga.setGroupName(igf.getGroupName());

                        // A results group saved to a share is opened at once with the attributes
                        // just saved.
                        gMenu.openGroupFile(ga);
                    }
                    else
                    {
                        if (InsightConstants.USE_RESOURCE_BUNDLE)
                        {
                            ResourceBundleString rbs[] = new ResourceBundleString[]
                                {new KeyString("T_USER_SERVER_UNAVAILABLE"),
                                new ValueString("\n"), new KeyString("T_TRY_LATER")};
                            ResourceBundleString title[] = new ResourceBundleString[]
                            {new KeyString("T_USER_SERVER_OFFLINE_TITLE_BAR")};

                            LocaleAwareJDialog.showConfirmDialog(gMenu.getGroupWorkspace().getFrame(),
                                rbs, title, LocaleAwareJDialog.OK_OPTION, JOptionPane.WARNING_MESSAGE);
                        }
                        else
                        {
                            JOptionPane.showMessageDialog(gMenu.getGroupWorkspace().getFrame(),
                                "Sorry, The Insight user server could not be contacted.\nPlease try again later.",
                                "Insight User Server Offline", JOptionPane.WARNING_MESSAGE);
                        }
                    }
                    userClient.closeConnection();
                }
                else
                {
                    if (InsightConstants.USE_RESOURCE_BUNDLE)
                    {
                        JButton okButton = GroupWorkspaceMenu.createSmallSubMenuButton(
                            new KeyString("T_OK"), "cancel", gMenu);
                        gMenu.showMessage(new ResourceBundleString[]
                            {new KeyString("T_YOU_DO_NOT_HAVE_PERMISSION_TO_SAVE")},
                            new ResourceBundleString[]{new KeyString("T_NO_SAVE_PERMISSION")}, okButton);
                    }
                    else
                    {
                        JButton okButton = GroupWorkspaceMenu.createSmallSubMenuButton("ok", "cancel", gMenu);
                        gMenu.showMessage("You do not have permission to save this image group.",
                            "No Save Permission", okButton);
                    }
                    return;
                }
            }
            // Reached after a successful save or the offline warning, but not after an error that
            // returned early.
            gMenu.getGroupWindowManager().setSavingWindow(null);

            if (close)
            {
            	gw.closeGroup();
            }
        }

        // Continues the application-state chain as saveGroupFileNow does.
        if (appState > 0)
        {
            promptNextModified(appState);
        }
        else
        {
            gMenu.deselectMenus();
        }
    }

    /**
     * Database groups cannot be replaced: with database save rights the user only gets a "use a
     * different name" message whose OK cancels, and without them the menus just close.
     */
    protected void saveDbGroupOverwritePrompt(boolean close, int appState, String groupName)
    {
        if (gMenu.getInsight().canSaveDbGroups())
        {
            if (InsightConstants.USE_RESOURCE_BUNDLE)
            {
                JButton okButton = GroupWorkspaceMenu.createSmallSubMenuButton(
                    new KeyString("T_OK"), "cancel", gMenu);
                gMenu.showMessage(
                    new ResourceBundleString[] {new ValueString("'" + groupName + "' "),
                                                new KeyString("T_ALREADY_EXISTS_PLEASE_USE_DIFFERENT_NAME")},
                    new ResourceBundleString[] {new KeyString("T_GROUP_EXISTS")},okButton);
            }
            else
            {
                JButton okButton = GroupWorkspaceMenu.createSmallSubMenuButton("okay", "cancel", gMenu);
                gMenu.showMessage(
                    "'" + groupName + "' already exists.  Please use a different name.", "Group Exists", okButton);
            }
            // Kept so a later save under a new name can still continue with the next modified
            // window.
            gMenu.getInsight().applicationState = appState;
        }
        else
        {
            gMenu.deselectMenus();
        }
    }

    /**
     * Saves the saving window, or the active one, to the database under groupName. A save error is
     * reported instead of continuing; users without database save rights get no response.
     */
    protected void saveAsDbGroupNow(String groupName, boolean close)
    {
        if (gMenu.getInsight().canSaveDbGroups())
        {
            try
            {
                GroupWindow gw = gMenu.getGroupWindowManager().getSavingWindow();

                if (gw == null)
                {
                    gw = gMenu.getGroupWindowManager().getActiveWindow();
                }

                // A blank name skips the save but still moves on to the state handling below.
                if (gw != null && InsightUtilities.isNonEmpty(groupName))
                {
                    // The change and new-group flags are read before saveAs may alter them.
                    boolean origChangesState = gw.changes;
                    boolean origNewState = gw.newGroup;

                    // The change flag is forced on so that saveAs runs with the group marked as
                    // changed.
                    gw.changes = true;

                    gw.saveAs(groupName, close);

                    // For a group that was not new the previous change flag comes back afterwards;
                    // a new group keeps whatever saveAs left.
                    if (!origNewState)
                    {
                        gw.changes = origChangesState;
                    }

                    // A window that stays open now points at the database group of the new name.
                    if (!close)
                    {
                        GroupAttributes ga = new GroupAttributes();
                        ga.setGroupName(groupName);
                        ga.setGroupType(GroupAttributes.COLLECTION_SERVER_GROUP);
                        gw.setGroupAttributes(ga);
                    }

                }

                // The state stored by the Save As screen or the overwrite prompt decides whether
                // to chain to the next modified window.
                if (gMenu.getInsight().applicationState > 0)
                {
                    promptNextModified(gMenu.getInsight().applicationState);
                }
                else
                {
                    gMenu.deselectMenus();
                }

            }
            catch (GroupSaveException gse)
            {
                // GroupSaveException is the only failure caught; the menus are not cleared, so the
                // message stays on screen.
                debugOut("Exception in saveAsDbGroupNow(): GroupSaveException: " + gse);

                if (InsightConstants.USE_RESOURCE_BUNDLE)
                {
                    gMenu.showMessage(new ResourceBundleString[]{new KeyString("T_GROUP_SAVE_FAILED")},
                        new ResourceBundleString[]{new KeyString("T_GROUP_SAVE_FAILED")},
                        GroupWorkspaceMenu.createSmallSubMenuButton(new KeyString("T_OK"), "cancel", gMenu));
                }
                else
                {
                    gMenu.showMessage(gse.toString(), "Group save failed.", GroupWorkspaceMenu.
                        createSmallSubMenuButton("okay", "cancel", gMenu));
                }
            }
        }
    }

    /**
     * Asks before replacing an existing group file on a share. The attributes are stored in the
     * window manager so the OK button's user-server command can save exactly this target later.
     */
    protected void saveGroupFileOverwritePrompt(boolean close, int appState, GroupAttributes ga)
    {
        gMenu.getGroupWindowManager().setSaveAttributes(ga);

        if (InsightConstants.USE_RESOURCE_BUNDLE)
        {
            JButton okButton;

            // The close flag chooses which command OK sends; both end in saveGroupFileNow with the
            // stored attributes.
            if (close)
            {
                    okButton = GroupWorkspaceMenu.createSmallSubMenuButton(
                        new KeyString("T_OK"), CMD_SAVE_AS_TO_USER_SERVER_AND_CLOSE, gMenu);
            }
            else
            {
                    okButton = GroupWorkspaceMenu.createSmallSubMenuButton(
                        new KeyString("T_OK"), CMD_SAVE_AS_TO_USER_SERVER, gMenu);
            }

            gMenu.showMessage(
                new ResourceBundleString[] {new ValueString("'" + ga.getGroupName() + "' already exists in user group " +
                                                    ga.getUserGroupName() + ".  "),
                                            new KeyString("T_REPLACE_THE_FILE")},
                new ResourceBundleString[]{new KeyString("T_FILE_EXISTS")}, okButton,
                GroupWorkspaceMenu.createSmallSubMenuButton(new KeyString("T_CANCEL"), "cancel", gMenu));
        }
        else
        {
            JButton okButton;

            if (close)
            {
                    okButton = GroupWorkspaceMenu.createSmallSubMenuButton(
                        "okay", CMD_SAVE_AS_TO_USER_SERVER_AND_CLOSE, gMenu);
            }
            else
            {
                    okButton = GroupWorkspaceMenu.createSmallSubMenuButton(
                        "okay", CMD_SAVE_AS_TO_USER_SERVER, gMenu);
            }

            gMenu.showMessage("'" + ga.getGroupName() + "' already exists in user group " +
                ga.getUserGroupName() + ".  Replace the file?", "File Exists", okButton,
                GroupWorkspaceMenu.createSmallSubMenuButton("cancel", "cancel", gMenu));
        }

        // Stored so the save started by OK can continue the chain of modified windows.
        gMenu.getInsight().applicationState = appState;
    }

  //-------------------------------------------------------------------------------------

	/** Prompts the user for a location and name for a new image group file local disk, then writes the current 	*
   *  group out to that file.     																								*/

  //-------------------------------------------------------------------------------------

  protected void saveGroupFileToLocalDisk(boolean gwLookup, boolean close, String fName)
  {
    // gwLookup true takes the recorded saving window, used by the close path; false takes the
    // active window.
    debugOut("In saveGroupFileToLocalDisk()");

		// The state is read before deselectMenus and handed to saveGroupFileNow, which continues
		// the chain after writing.
		int appState = gMenu.getInsight().applicationState;

		gMenu.deselectMenus();

		GroupWindow gw;

        if(gwLookup)
        {
            gw = gMenu.getGroupWindowManager().getSavingWindow();
        }
        else
        {
            gw = gMenu.getGroupWindowManager().getActiveWindow();
        }

		if(gw != null)
		{
   	 	// The window found is recorded as the saving window because saveGroupFileNow reads only
   	 	// that.
   	 	gMenu.getGroupWindowManager().setSavingWindow(gw);

			// A save dialog limited to .grp files, owned by the workspace frame.
			FileDialog fd = new FileDialog(gMenu.getGroupWorkspace().getFrame(), "Specify Destination File", FileDialog.SAVE);
			fd.setFilenameFilter(new ExtensionFileFilter("grp","Image Group Files"));

      // The proposed file name is the typed name, or else the window's group name, cleaned and
      // given ".grp", e.g. "Trip" proposes "Trip.grp".
      if(fName != null && fName.length() > 0)
            {
                fd.setFile(GroupWorkspace.cleanFilename(fName) + ".grp");
            }
            else
            {
					fd.setFile(GroupWorkspace.cleanFilename(gw.getGroupName()) + ".grp");
            }

			// Starts in the directory of the last disk save, or in the configured group file path
			// the first time.
			if(groupFilePath != null)
			{
				fd.setDirectory(groupFilePath);
			}
			else
			{
				fd.setDirectory(InsightConstants.GROUP_FILE_PATH);
			}

			// FileDialog is modal, so execution waits here until the user picks a file or cancels.
			fd.show();

			// A null file means the dialog was cancelled and nothing is saved.
			if(fd.getFile() != null)
			{
				// Remembered for the next disk save of either kind.
				groupFilePath = fd.getDirectory();
				String filename = fd.getFile();

   	 		// The extension is added when the user typed a name without it.
   	 		if(!filename.endsWith(".grp"))
       	 	{
            	filename = filename + ".grp";
        		}

        		GroupAttributes ga = new GroupAttributes();
        		ga.setGroupType(GroupAttributes.LOCAL_DISK_GROUP);
        		ga.setGroupName(filename);
        		// The full path joins the dialog's directory string and the file name as given.
        		ga.setFilePath(groupFilePath + filename);

        		// saveGroupFileNow later cuts the stored name at its first dot, so "Trip.grp"
        		// becomes the group name "Trip".
        		saveGroupFileNow(close, appState, ga);
			}
		}
		else
		{
			debugOut("saveGroupFile: gw is null.");
		}
	}

    /**
     * Opens the same Save As screen in search-results mode.
     */
    protected void saveSearchResultsAsGroup(boolean close, int appState)
    {
        saveAsGroup(close, true, appState);
    }

    /**
     * The results counterpart of saveDbGroupOverwritePrompt: an existing database name only gets a
     * "use another name" message, and no application state is stored.
     */
    protected void saveResultsAsDbGroupOverwritePrompt(boolean close, String groupName)
    {
        if (gMenu.getInsight().canSaveDbGroups())
        {
            if (InsightConstants.USE_RESOURCE_BUNDLE)
            {
                gMenu.showMessage(new ResourceBundleString[] {new ValueString("'" + groupName + "' "),
                                                              new KeyString("T_ALREADY_EXISTS_PLEASE_USE_DIFFERENT_NAME")},
                    new ResourceBundleString[]{new KeyString("T_GROUP_EXISTS")},
                    GroupWorkspaceMenu.createSmallSubMenuButton(new KeyString("T_OK"), "cancel", gMenu));
            }
            else
            {
                gMenu.showMessage(
                    "'" + groupName + "' already exists.  Please use a different name.", "Group Exists",
                    GroupWorkspaceMenu.createSmallSubMenuButton("okay", "cancel", gMenu));
            }
        }
        else
        {
            gMenu.deselectMenus();
        }
    }

    /**
     * Saves the window's search results as a new database group and opens that group right away; a
     * save error is reported in place of the usual return to the menus.
     */
    protected void saveResultsAsDbGroupNow(String groupName, boolean close)
    {
        if (gMenu.getInsight().canSaveDbGroups())
        {
            try
            {
                GroupWindow gw = gMenu.getGroupWindowManager().getSavingWindow();

          		if (gw == null)
          		{
              	gw = gMenu.getGroupWindowManager().getActiveWindow();
          		}

                // An empty name skips the save, but the menus are still cleared below.
                if (gw != null && !groupName.equals(""))
                {
                    // The window's own group is left as it was; the results become a separate
                    // group.
                    gw.saveSearchResultsAs(groupName, close);

                    GroupAttributes ga = new GroupAttributes();
                    ga.setGroupName(groupName);
                    ga.setGroupType(GroupAttributes.COLLECTION_SERVER_GROUP);
                    ga.setCollectionKey(gw.predominantGI.getTci());

                    // The new group is opened by name and by the collection of the window's
                    // predominant group info.
                    gMenu.openGroup(ga);
                }
                // No application-state chain follows a results save to the database; the menus are
                // simply cleared.
                gMenu.deselectMenus();
            }
            catch (GroupSaveException gse)
            {
                debugOut("Exception in saveResultsAsDbGroupNow(): GroupSaveException: " + gse);

                if (InsightConstants.USE_RESOURCE_BUNDLE)
                {
                    gMenu.showMessage(new ResourceBundleString[]{new KeyString("T_GROUP_SAVE_FAILED")},
                        new ResourceBundleString[]{new KeyString("T_GROUP_SAVE_FAILED")},
                        GroupWorkspaceMenu.createSmallSubMenuButton(new KeyString("T_OK"), "cancel", gMenu));
                }
                else
                {
                    gMenu.showMessage(gse.toString(), "Group save failed.", GroupWorkspaceMenu.
                        createSmallSubMenuButton("okay", "cancel", gMenu));
                }
            }
        }
    }

    /**
     * Same role as saveGroupFileOverwritePrompt, but OK sends the search-results user-server
     * commands, which call saveSearchResultsGroupFileNow with the stored attributes.
     */
    protected void saveSearchResultsGroupFileOverwritePrompt(boolean close, int appState, GroupAttributes ga)
    {
        gMenu.getGroupWindowManager().setSaveAttributes(ga);

        if (InsightConstants.USE_RESOURCE_BUNDLE)
        {
            JButton okButton;

            if (close)
            {
                    okButton = GroupWorkspaceMenu.createSmallSubMenuButton(
                        new KeyString("T_OK"), CMD_SAVE_AS_RESULTS_TO_USER_SERVER_AND_CLOSE, gMenu);
            }
            else
            {
                    okButton = GroupWorkspaceMenu.createSmallSubMenuButton(
                        new KeyString("T_OK"), CMD_SAVE_AS_RESULTS_TO_USER_SERVER, gMenu);
            }

            gMenu.showMessage(
                new ResourceBundleString[] {new ValueString("'" + ga.getGroupName() + "' already exists in user group " +
                                                    ga.getUserGroupName() + ".  "),
                                            new KeyString("T_REPLACE_THE_FILE")},
                new ResourceBundleString[]{new KeyString("T_FILE_EXISTS")}, okButton,
                GroupWorkspaceMenu.createSmallSubMenuButton(new KeyString("T_CANCEL"), "cancel", gMenu));
        }
        else
        {
            JButton okButton;

            if (close)
            {
                    okButton = GroupWorkspaceMenu.createSmallSubMenuButton(
                        "okay", CMD_SAVE_AS_RESULTS_TO_USER_SERVER_AND_CLOSE, gMenu);
            }
            else
            {
                    okButton = GroupWorkspaceMenu.createSmallSubMenuButton(
                        "okay", CMD_SAVE_AS_RESULTS_TO_USER_SERVER, gMenu);
            }

            gMenu.showMessage("'" + ga.getGroupName() + "' already exists in user group " +
                ga.getUserGroupName() + ".  Replace the file?", "File Exists", okButton,
                GroupWorkspaceMenu.createSmallSubMenuButton("cancel", "cancel", gMenu));
        }

        // Lets the save started by OK continue the chain of modified windows.
        gMenu.getInsight().applicationState = appState;
    }

  //-------------------------------------------------------------------------------------

	/** Prompts the user for a location and name for a new image group file local disk, then writes the current 	*
   *  group out to that file.     																								*/

  //-------------------------------------------------------------------------------------

	protected void saveResultsAsGroupFileToLocalDisk(boolean gwLookup, boolean close, String fName)
	{
    	// Same dialog flow as saveGroupFileToLocalDisk, but writes the search results and then
    	// opens the saved file.
    	debugOut("In saveResultsAsGroupFileToLocalDisk()");

		int appState = gMenu.getInsight().applicationState;

		gMenu.deselectMenus();

		GroupWindow gw;

        if(gwLookup)
        {
            gw = gMenu.getGroupWindowManager().getSavingWindow();
        }
        else
        {
            gw = gMenu.getGroupWindowManager().getActiveWindow();
        }

		if(gw != null)
		{
   	 	gMenu.getGroupWindowManager().setSavingWindow(gw);

			FileDialog fd = new FileDialog(gMenu.getGroupWorkspace().getFrame(), "Specify Destination File", FileDialog.SAVE);
			fd.setFilenameFilter(new ExtensionFileFilter("grp","Image Group Files"));

        if(fName != null && fName.length() > 0)
            {
                fd.setFile(GroupWorkspace.cleanFilename(fName) + ".grp");
            }
            else
            {
	    			fd.setFile(GroupWorkspace.cleanFilename(gw.getGroupName()) + ".grp");
            }

			if(groupFilePath != null)
			{
				fd.setDirectory(groupFilePath);
			}
			else
			{
				fd.setDirectory(InsightConstants.GROUP_FILE_PATH);
			}

			fd.show();

			if(fd.getFile() != null)
			{
				groupFilePath = fd.getDirectory();
				String filename = fd.getFile();

   	 		if(!filename.endsWith(".grp"))
       	 	{
            	filename = filename + ".grp";
        		}

        		GroupAttributes ga = new GroupAttributes();
        		ga.setGroupType(GroupAttributes.LOCAL_DISK_GROUP);
        		ga.setGroupName(filename);
        		ga.setFilePath(groupFilePath + filename);

        		// Opened afterwards as a group of its own, next to the window the results came
        		// from.
        		saveSearchResultsGroupFileNow(close, appState, ga);

        		gMenu.openLocalGroupFile(ga);
			}
		}
		else
		{
			debugOut("saveResultsAsGroupFileToLocalDisk: gw is null.");
		}
	}

  protected void menuOpenGroups()
  {

  }

  /**
   * Only a writable active window can be deleted; for read-only or no window nothing is shown.
   */
  protected void deleteGroupPrompt()
  {
    GroupWindow gw = gMenu.getGroupWindowManager().getActiveWindow();

    if(gw != null && !gw.isReadOnly())
    {
		  // deleteGroup deletes whatever window is recorded here, so this must run before the
		  // Delete button's command.
		  gMenu.getGroupWindowManager().setSavingWindow(gw);

      JButton okButton;
      JButton cancelButton;

      if(InsightConstants.USE_RESOURCE_BUNDLE)
      {
          okButton = GroupWorkspaceMenu.createSmallSubMenuButton(
              new KeyString("T_DELETE"), CMD_DELETE_GROUP, gMenu);
          cancelButton = GroupWorkspaceMenu.createSmallSubMenuButton(
              new KeyString("T_CANCEL"), "cancel", gMenu);
      }
      else
      {
          okButton = GroupWorkspaceMenu.createSmallSubMenuButton(
              "delete", CMD_DELETE_GROUP, gMenu);
          cancelButton = GroupWorkspaceMenu.createSmallSubMenuButton("cancel", "cancel", gMenu);
      }

      if(InsightConstants.USE_RESOURCE_BUNDLE)
      {
        gMenu.showMessage(new ResourceBundleString[]{new KeyString("T_ARE_YOU_SURE_GROUP"),new
                KeyString("T_SPACE_CHAR"), new ValueString(""
            + gw.getGroupName() + "?")}, new ResourceBundleString[]{new KeyString("T_DELETE_GROUP")},okButton,
                cancelButton);
      }
      else
      {
        gMenu.showMessage("Are you sure you want to delete group " +
                gw.getGroupName() + "?", "Delete Group", okButton,
                cancelButton);
      }
    }
  }

  /**
   * Deletes the group of the recorded saving window from where it lives, by group type, and closes
   * the window on success. Permission failures return early so their message stays shown; other
   * paths end by clearing the menus.
   */
  protected void deleteGroup()
  {
		GroupWindow gw = gMenu.getGroupWindowManager().getSavingWindow();

    	if(gw != null && !gw.isReadOnly())
    	{
			GroupAttributes ga = gw.getGroupAttributes();

        		// delete the group from local disk...
        		if(ga.getGroupType() == 0)
        		{
        		    // The window is closed only when the file existed and was removed; otherwise a
        		    // warning explains why.
        		    File dFile = new File(ga.getFilePath());

            		if(dFile.exists())
            		{
               		if(dFile.delete())
               		{
                        gw.closeGroup();
               		}
               		else
               		{
            			if(InsightConstants.USE_RESOURCE_BUNDLE)
            			{
                            ResourceBundleString[] fields = {
                            new KeyString("T_UNABLE_TO_DELETE_GROUP_FROM_LOCAL_DISK"),
                            new ValueString("\n")
                            };

                            ResourceBundleString[] message = {new KeyString("T_DELETE_GROUP_FAILED_TITLE_BAR")};
                            LocaleAwareJDialog.
                                showConfirmDialog(gMenu.getGroupWorkspace().getFrame(),fields,message,
                                    LocaleAwareJDialog.OK_OPTION,JOptionPane.WARNING_MESSAGE);
            		    	
            		    }
            		    else
            		    {
            		        JOptionPane.showMessageDialog(
                                gMenu.getGroupWorkspace().getFrame(), "Unable to delete group from local disk.",
                                    "Delete Group Failed", JOptionPane.WARNING_MESSAGE);

                        }
                  }
               }
            		else
            		{
            		    if(InsightConstants.USE_RESOURCE_BUNDLE)
            		    {
                            ResourceBundleString[] fields = {
                            new KeyString("T_LOCAL_GROUP_FILE"),
                            new ValueString(" '" + ga.getFilePath() + "' "),new KeyString("T_NOT_FOUND"),new ValueString("\n"),
                            new KeyString("T_UNABLE_TO_DELETE_GROUP")
                            };

                            ResourceBundleString[] message = {new KeyString("T_DELETE_GROUP_FAILED_TITLE_BAR")};
                            LocaleAwareJDialog.
                                showConfirmDialog(gMenu.getGroupWorkspace().getFrame(),fields, message,
                                    LocaleAwareJDialog.OK_OPTION,JOptionPane.WARNING_MESSAGE);
            		    }
            		    else
            		    {
                            JOptionPane.showMessageDialog(
                                gMenu.getGroupWorkspace().getFrame(), "Local group file '" + ga.getFilePath() +
                                    "' not found.  Unable to delete group.", "Delete Group Failed",
                                        JOptionPane.WARNING_MESSAGE);
                        }
            		}
        		}
        	// delete the group from the shares...
        	else if(ga.getGroupType() == 1 ||
        		ga.getGroupType() == 3)
        	{
        	    // Deleting from a share sends the user's credentials, the folder and the group
        	    // name, plus whether the user may delete from that user group.
        	    InsightUserClient userClient = new InsightUserClient(LunaClientBase.USER_SERVER_ADDRESS);

				if(userClient.isConnectionGood())
				{
					if(userClient.deleteImageGroupFile(gMenu.getInsight().getInsightUsername(), gMenu.getInsight().getInsightPassword(),
                        ga.getUserGroupName(), ga.getUserGroupCodeKey(), ga.getFolderID(), ga.getGroupName(),
							gMenu.getInsight().canDeleteFromUserGroup(ga.getUserGroupName(), ga.getUserGroupCodeKey())))
					{
        	     		gw.closeGroup();
					}
					else
					{
                        if (InsightConstants.USE_RESOURCE_BUNDLE)
                        {
                            gMenu.showMessage(new ResourceBundleString[]
                                {new KeyString("T_YOU_DO_NOT_HAVE_PERMISSION_TO_DELETE")},
                                new ResourceBundleString[]{new KeyString("T_DELETE_GROUP_FAILED")},
                                GroupWorkspaceMenu.createSmallSubMenuButton(new KeyString("T_OK"), "cancel", gMenu));
                        }
                        else
                        {
                            gMenu.showMessage("You do not have permission to delete this image group.",
                                "Delete Group Failed",
                                GroupWorkspaceMenu.createSmallSubMenuButton("ok", "cancel", gMenu));
                        }

                        debugOut("Unable to delete group from user server.");
                        // Returns before deselectMenus so the permission message remains visible.
                        return;
					}
				}
				else
				{
            		if(InsightConstants.USE_RESOURCE_BUNDLE)
            		{
                        ResourceBundleString[] fields = {
                        new KeyString("T_UNABLE_TO_CONTACT_USER_SERVER"),
                        new ValueString("\n")
                        };

                        ResourceBundleString[] message = {new KeyString("T_DELETE_GROUP_FAILED_TITLE_BAR")};
                        LocaleAwareJDialog.
                        	showConfirmDialog(gMenu.getGroupWorkspace().getFrame(),fields, message,
                            	LocaleAwareJDialog.OK_OPTION,JOptionPane.WARNING_MESSAGE);

            		}
            		else
            		{
                        JOptionPane.showMessageDialog(
                            gMenu.getGroupWorkspace().getFrame(), "Unable to contact the user server.",
                                "Delete Group Failed", JOptionPane.WARNING_MESSAGE);
                    }
                    debugOut("Unable to contact user server.");
				}
            // Closed after both the success and the unreachable-server paths.
            userClient.closeConnection();
        	}
        	// delete the group from the collection server...
        	else if(ga.getGroupType() == 2)
		    {
        		// Without database delete rights a message is shown and the menus stay as they
        		// are.
        		if (!gMenu.getInsight().canDeleteDbGroups())
        		{
            		if(InsightConstants.USE_RESOURCE_BUNDLE)
            		{
            			gMenu.showMessage(new ResourceBundleString[]{new KeyString("T_YOU_DO_NOT_HAVE_PERMISSION_TO_DELETE_IMAGE_GROUPS")},
            				new ResourceBundleString[]{new KeyString("T_DELETE_GROUP_FAILED")},
            				GroupWorkspaceMenu.createSmallSubMenuButton(new KeyString("T_OK"), "cancel", gMenu));

				}
				else
				{
					gMenu.showMessage("You do not have permission to delete image groups from this collection.",
							"Delete Group Failed",
							GroupWorkspaceMenu.createSmallSubMenuButton("ok", "cancel", gMenu));
				}
            		return;
        		}
        		
			// Database deletion is left to the window itself.
			gw.deleteGroup();
        	}
    	}
    	
        // Cleared for read-only or missing windows too, so the menu is never left on the
        // confirmation.
        gMenu.deselectMenus();
  }

  public void closeGroup()
  {
        // Read before closing so the chain of modified windows can continue afterwards.
        int appState = gMenu.getInsight().applicationState;

        GroupWindow gw = gMenu.getGroupWindowManager().getActiveWindow();
        if(gw != null)
        {

	    	gw.closeGroup();
        }

        // A positive state moves on to the next modified window, or to exiting or opening a
        // collection when none is left.
        if(appState > 0)
        {
            promptNextModified(appState);
        }
        else
        {
            gMenu.deselectMenus();
        }
    }

	/**
	 * Replaces the group file's links with local links of its images that belong to this group,
	 * signing each with the file's current name. Links signed with another group are dropped.
	 */
	protected void setLocalLinks(ImageGroupFile igf, String currentName)
	{
        if (igf != null)
        {
            // A new list is always set, so a group whose images have no matching links ends up
            // with an empty link list.
            List localLinks = new Vector(0);

            List images = igf.getImagesInGroup();

            for (int i = 0; images != null && i < images.size(); i++)
            {
                ImageInGroup iig = (ImageInGroup) images.get(i);
				// Local links are looked up per image by its image ID.
				List linkList = gMenu.getInsight().getLocalLinks(iig, iig.getImageID());

                for(int j = 0; (linkList != null) && (j < linkList.size()); j++)
                {
                    LinkData lk = (LinkData) linkList.get(j);

                    // A link is kept when its signature is empty or equals the new or old name;
                    // e.g. renaming "Old" to "New" keeps links signed "", "Old" or "New", all
                    // re-signed "New", and drops one signed "Other".
                    if(InsightUtilities.isEmpty(lk.getGroupSignature()) ||
                    	(InsightUtilities.compareStrings(lk.getGroupSignature(), igf.getGroupName()) == 0) ||
                    	(InsightUtilities.compareStrings(lk.getGroupSignature(), currentName) == 0))
		            {
		            	lk.setGroupSignature(igf.getGroupName());
		                localLinks.add(lk);
                    }
                }
            }
		    igf.setLinks(localLinks);
       	}
	}

	//-------------------------------------------------------------------------------------

  	/** returns the usable area of this component, taking into account the component's border(s)
   	*/

  	//-------------------------------------------------------------------------------------

  	protected Rectangle getInnerBounds()
  	{
    		return SimpleComponent.getInnerBounds(this);
	}

  //-------------------------------------------------------------------------------------

  /** Given a group name, cleans the string so that only valid characters for an image group
   * 	file name are present, and cuts it off at the first period after the first character.
   */

  //-------------------------------------------------------------------------------------

  	protected String prepareImageGroupFileName(String fName)
  	{
    	    // Example: if the cleaned name is "Trip.v2.grp", the dot at index 4 cuts it to "Trip".
    	    String newFName = GroupWorkspace.cleanFilename(fName);

           int marker = newFName.indexOf(".");
           // A dot at index 0 is not a cut point, so a name like ".grp" is kept whole rather than
           // becoming empty.
           if (marker > 0)
           {
              newFName = newFName.substring(0, marker);
           }

           return newFName;

  	}

  protected void updateStatusMessage(String status)
  {
    gMenu.setMenuTitle(status, true);
  }

  protected void updateStatusMessage(ResourceBundleString[] status)
  {
    gMenu.setMenuTitle(status, true);
  }

  public JLabel getDataDivider()
  {
      return dataDivider;
  }

    /**
     * Called by a save tree when the user picks a node. It turns the node kind into one of the
     * three destination commands that buildSaveGroupWindow prepared and sends it through the menu.
     */
    public void selectionComplete(BaseGroupSelectionTree tree)
    {
        if (groupSaveTree == tree)
        {
            // Stored for the user-server branches of handleCommand, which read the folder or shell
            // from it.
            selectedNode = groupSaveTree.getSelectedNode();

            if (selectedNode != null)
            {
                // A node that matches none of the kinds below sends the empty command, which
                // handleCommand does not recognise.
                String nodeCommand = "";

                // folders and user groups go to the user server, type 2 to the collection server, type 0 to local disk
                if (selectedNode.isFolderNode() || (selectedNode.groupType == 1))
                {
                    nodeCommand = toUserServerCmd;
                }
                else if (selectedNode.groupType == 2)
                {
                    nodeCommand = toCollectionServerCmd;
                }
                else if (selectedNode.groupType == 0)
                {
                    nodeCommand = toLocalDiskCmd;
                }

                // Routed through the menu rather than straight to handleCommand, so it goes the
                // same way as a button press.
                gMenu.respondToAction(nodeCommand);
            }
        }
    }
}
