/*
 * Builds the group workspace's File menu content and runs its commands: choosing collections to
 * open, creating, saving, saving as, deleting and closing image groups, and deleting a personal
 * collection. Buttons and the save tree emit command strings that handleCommand dispatches, and
 * several of these strings may carry a numeric suffix that indexes the user group shell array.
 * Saving runs through pairs of prompt and "Now" methods that share state: the window manager's
 * saving window and save attributes, the selectedNode and the three command fields set for the
 * save tree, and the saveAsField text. The applicationState value on gMenu.getInsight() lets a
 * save or close continue through promptNextModified to the next modified window, ending in
 * exitProgram at state 1 or the collection chooser at state 2. Collection descriptions are fetched
 * by a fresh DescriptionLoader per selection and shown in the description pane.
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
import com.talrabex.insight.client.MultiGroupInformation;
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
import com.talrabex.insight.server.InsightSmartClientResults;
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
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Implements the GroupWorkspace File Menu.
 */
public class FileMenuHandler extends JPanel implements MenuHandler, KeyListener, SelectionAlteredListener, DescriptionLoaderManager, GroupSelectionTreeListener {
    
	/**
	 * Layout gaps in pixels. H_SPACING separates side-by-side buttons, V_SPACING sits between a
	 * label and its button row and above the divider, and V_SPACING_2 lies between the collection
	 * list and the divider. DESCRIPTION_PANEL_HEIGHT is the fixed height of the description pane
	 * in the open-collection view.
	 */
	public static final int H_SPACING = 15;
	public static final int V_SPACING = 2;
	public static final int V_SPACING_2 = 5;
	public static final int DESCRIPTION_PANEL_HEIGHT = 200;
	/**
	 * Command strings sent through gMenu and matched in handleCommand. Most are compared with
	 * equals, but those ending in a hyphen are matched with startsWith and may be followed by a
	 * decimal index into getInsight().getUserGroupShells(). For example
	 * "save-as-to-user-server-check-overwrite-and-close-2" picks shell 2.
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
	 * This string is also a prefix of the next constant, so handleCommand must test the AND_CLOSE
	 * form first; if the order were swapped, every save-and-close command would be taken as a
	 * plain save and the window would stay open.
	 */
	public static final String CMD_SAVE_AS_TO_USER_SERVER_CHECK_OVERWRITE = "save-as-to-user-server-check-overwrite-";
	public static final String CMD_SAVE_AS_TO_USER_SERVER_CHECK_OVERWRITE_AND_CLOSE = "save-as-to-user-server-check-overwrite-and-close-";
	public static final String CMD_SAVE_AS_TO_DISK = "save-as-to-disk"; 
	public static final String CMD_SAVE_AS_TO_DISK_AND_CLOSE = "save-as-to-disk-and-close";
	public static final String CMD_SAVE_GROUP = "save-group";
	public static final String CMD_SAVE_GROUP_AND_CLOSE = "save-group-and-close";
	public static final String CMD_SAVE_RESULTS_AS_GROUP = "save-results-as-group";
	public static final String CMD_SAVE_AS_RESULTS_TO_DISK = "save-as-results-to-disk";
	/**
	 * The same prefix rule holds here. The results CHECK_OVERWRITE string is a prefix of its
	 * AND_CLOSE form, and the plain results user-server string is a prefix of all three others.
	 * The startsWith tests in handleCommand therefore have to keep their present order.
	 */
	public static final String CMD_SAVE_AS_RESULTS_TO_USER_SERVER_CHECK_OVERWRITE = "save-as-results-to-user-server-check-overwrite-";
	public static final String CMD_SAVE_AS_RESULTS_TO_USER_SERVER_CHECK_OVERWRITE_AND_CLOSE = "save-as-results-to-user-server-check-overwrite-and-close-";
	public static final String CMD_SAVE_AS_RESULTS_TO_USER_SERVER = "save-as-results-to-user-server-";
	public static final String CMD_SAVE_AS_RESULTS_TO_USER_SERVER_AND_CLOSE = "save-as-results-to-user-server-and-close-";
	public static final String CMD_SAVE_AS_RESULTS_TO_DISK_AND_CLOSE = "save-as-results-to-disk-and-close";
	public static final String CMD_SAVE_AS_RESULTS_TO_DB_CHECK_OVERWRITE = "save-as-results-to-db-check-overwrite";
	public static final String CMD_SAVE_AS_RESULTS_TO_DB_CHECK_OVERWRITE_AND_CLOSE = "save-as-results-to-db-check-overwrite-and-close";
	public static final String CMD_SAVE_RESULTS_TO_DB = "save-as-results-to-db";
	public static final String CMD_SAVE_RESULTS_TO_DB_AND_CLOSE = "save-as-results-to-db-and-close";
	public static final String CMD_LAUNCH_PC_WIZARD = "launch-pc-wizard";
	public static final String CMD_EDIT_PC = "edit-pc";
	public static final String CMD_DELETE_COLLECTION_PROMPT = "delete-collection-prompt";
	public static final String CMD_DELETE_COLLECTION_NOW = "delete-collection-now";
	
	public static final ImageIcon FOLDER_ICON = CoreUtilities.getIcon("images/folder-icon.gif");
	public static final ImageIcon LOCAL_DISK_FOLDER_ICON = CoreUtilities.getIcon("images/folder-icon-local-disk.gif");

	// GroupWorkspaceMenu instance
	protected GroupWorkspaceMenu gMenu;
	// This is the tree class used for saving multiple types of groups
	protected GroupSaveTree groupSaveTree;
	// Commands for the various actions that can be accomplished from GroupSaveTree
	protected String toCollectionServerCmd;
	/**
	 * buildSaveGroupWindow sets these according to its close and search-results flags, and
	 * selectionComplete reads them to choose the command for the kind of node picked in the save
	 * tree.
	 */
	protected String toUserServerCmd;
	protected String toLocalDiskCmd;
	// The selected node in the tree.
	protected GroupSelectionTreeNode selectedNode;

	/**
	 * Simple pass-through to Debug for logging standards.
	 */
	public static void debugOut(String message) {
		// Every debug call in this class uses this overload, so all of its messages go out at
		// Debug.MEDIUM.
		debugOut(message, Debug.MEDIUM);
	}

	/**
	 * Writes a prefixed debug message at the given level.
	 */
	public static void debugOut(String message, int level) {
		// Each message carries the class name as a prefix, so its lines can be picked out of the
		// shared Debug output.
		Debug.debugOut("FileMenuHandler: " + message, level);
	}


	// The description loader
	protected DescriptionLoader descriptionLoader = null;

	// The collection selection panel - null if not in use
	protected CollectionSelectionTreePanel collectionSelectionPanel;

	// The collection description panel - null when not in use
	protected CollectionDescriptionPanel collectionDescriptionPanel;

	// The line separating collection lists from description panes
	protected JLabel dataDivider;

	// This is the JScrollPane used when presenting files and directories
	// to be opened
	protected JScrollPane openDisplay;

	// Holds the path to the last saved file
	protected String groupFilePath = null;

	// This is the text field used for saving groups
	protected JTextField saveAsField;

	// Set to true if the group should be closed following the save
	boolean saveAndClose = false;

	// The following components are used to build the various menus.

	// Cancel command button
	protected JButton cancelButton;

	// "Save group into:" label
	protected JLabel saveToLabel = null;

	// "Don't save" button
	protected JButton noSaveButton;

	// "Save group changes?" label
	protected JLabel saveChangesLabel = null;

	// "delete collection" warning label
	protected JLabel deleteCollectionLabel = null;

	static {
		// Runs once when the class loads. With the resource bundle on, the allowed group-name
		// characters come from the T_GROUP_NAME_VALID_CHARS resource, with the literal as the
		// fallback. The saveAsField document filter reads GROUPNAME_VALID_CHARS on every
		// single-character insert, so this setting shapes which names can be typed.
		if (InsightConstants.USE_RESOURCE_BUNDLE) {
			InsightConstants.GROUPNAME_VALID_CHARS = InsightResourceBundleManager.getInstance().getResourceString("T_GROUP_NAME_VALID_CHARS", null, null, "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890-_.:&[]{}()~@$# ");
		}	    
	}
	 
	/**
	 * The constructor.
	 * @param gMenu  The main group workspace menu.
	 */
	public FileMenuHandler(GroupWorkspaceMenu gMenu) {

		// Always call super with a null layout - otherwise menu content won't be
		// displayed correctly
		super(null);

		// Always set opaque false (except, of course, where explicitly used
		// in this class)
		setOpaque(false);

		// Always set the border for menu content panels to GroupWorkspaceMenu.MENU_CONTENT_BORDER
		setBorder(GroupWorkspaceMenu.MENU_CONTENT_BORDER);

		// Hold a reference to the main group workspace menu
		this.gMenu = gMenu;

		// Initialize variables and build components
		init();
	}


	/**
	 * Initializes variables and builds components for the GUI
	 */
	protected void init() {

		// Create all the components we'll need in the various file menus
		if (InsightConstants.USE_RESOURCE_BUNDLE) {
			// Both branches build the same set of components. The resource bundle branch uses
			// locale-aware widgets whose text and fonts come from keys, and the other uses fixed
			// English text with CollectionConfiguration fonts. These components are built once and
			// reused by every view this panel shows, which is why each view calls removeAll before
			// adding them again.
			cancelButton = GroupWorkspaceMenu.createSmallSubMenuButton(new KeyString("T_CANCEL"),
																	   "cancel",
																	   gMenu);

			saveAsField = new LocaleAwareJTextField();
			((LocaleAwareJTextField)saveAsField).setFont("D_ALT_TITLE_FONT");

			saveToLabel = new LocaleAwareJLabel(new ResourceBundleString[]{new KeyString("T_SAVE_GROUP_INTO")},SwingConstants.LEFT);
			((LocaleAwareJLabel)saveToLabel).setFont("D_ALT_TEXT_FONT");

			// The don't-save button sends "close-group", the value of CMD_CLOSE_GROUP, so it
			// closes the group without saving.
			noSaveButton = GroupWorkspaceMenu.createSmallSubMenuButton(new KeyString("T_DONT_SAVE"),
																	   "close-group",
																	   gMenu);


			saveChangesLabel = new LocaleAwareJLabel(new ResourceBundleString[]{new KeyString("T_SAVE_GROUP_CHANGES")},SwingConstants.LEFT);
			((LocaleAwareJLabel)saveChangesLabel).setFont("D_ALT_TEXT_FONT");
			
			deleteCollectionLabel = new LocaleAwareJLabel(new ResourceBundleString[]{new KeyString("T_DELETE_COLLECTION_WARNING")},SwingConstants.LEFT);
			((LocaleAwareJLabel)deleteCollectionLabel).setFont("D_ALT_TEXT_FONT");
		}
		else {
			cancelButton = GroupWorkspaceMenu.createSmallSubMenuButton("cancel",
																	   "cancel",
																	   gMenu);
			saveAsField = new FocusableTextField();
			saveAsField.setFont(CollectionConfiguration.ALT_TITLE_FONT);
			saveToLabel = new JLabel("Save group into:");
			saveToLabel.setFont(CollectionConfiguration.ALT_TEXT_FONT);

			noSaveButton = GroupWorkspaceMenu.createSmallSubMenuButton("don't save",
																	   "close-group",
																	   gMenu);
			saveChangesLabel = new JLabel("Save changes to this group?");
			saveChangesLabel.setFont(CollectionConfiguration.ALT_TEXT_FONT);

			deleteCollectionLabel = new JLabel("Save changes to this group?");
			deleteCollectionLabel.setFont(CollectionConfiguration.ALT_TEXT_FONT);
		}

		// The colour, border and caret settings below apply to either kind of field, since both
		// branches produce a JTextField.
		saveAsField.setBackground(CollectionConfiguration.WINDOW_BACKGROUND);
		saveAsField.setForeground(CollectionConfiguration.TEXT_COLOR);
		saveAsField.setBorder(new CompoundBorder(new MatteBorder(1,1,1,1,CollectionConfiguration.TEXT_COLOR), new EmptyBorder(2,2,2,2)));
		saveAsField.setCaretColor(CollectionConfiguration.TEXT_COLOR);
		// Registers this panel as key listener so keyReleased can turn Enter in the name field
		// into a click on the highlighted button.
		saveAsField.addKeyListener(this);
		// The replacement document filters every insert into the name field, including the text
		// set by setText in buildSaveGroupWindow. The rules apply per insert call, not per
		// resulting string.
		saveAsField.setDocument(new PlainDocument(){

			public void insertString(int offset, String text, AttributeSet attributes) throws BadLocationException{
				// A lone space is handled first. When the field holds only whitespace its content
				// is removed and the space is dropped, so a name cannot begin with blanks;
				// otherwise the space is kept unless it would go at offset 0. For example, a space
				// typed into an empty field leaves it empty, while a space typed after "Trip"
				// gives "Trip ".
				if (text.equals(" ")){
					if (super.getText(0,super.getLength()).trim().equals("")){
						super.remove(0,super.getLength());
					}
					else if (offset != 0) {
						super.insertString(offset,text,attributes);
					}
				}
				else if (text.length() == 1 &&
						InsightConstants.GROUPNAME_VALID_CHARS.indexOf(text.toUpperCase()) == -1){
					return;
				}
				else {
					super.insertString(offset,text,attributes);
				}
			}
		});

		// The labels get the shared text colour here because the two branches above set only their
		// fonts.
		saveToLabel.setForeground(CollectionConfiguration.TEXT_COLOR);
		saveChangesLabel.setForeground(CollectionConfiguration.TEXT_COLOR);
		deleteCollectionLabel.setForeground(CollectionConfiguration.TEXT_COLOR);

		// The divider is an empty label; menuOpenCollection sizes it to one pixel high and places
		// it between the collection list and the description pane.
		dataDivider = new JLabel();
		dataDivider.setBackground(CollectionConfiguration.RULE_COLOR);
		// A JLabel is transparent by default, so setOpaque(true) is what makes its background
		// colour paint as a visible rule.
		dataDivider.setOpaque(true);
	}


	/**
	 * Does layout in the menu content panel. See details in GroupWorkspaceMenu.doMenuContentLayout().
	 */
	public void doLayout() {
		GroupWorkspaceMenu.doMenuContentLayout(this);
	}


	/**
	 * Calls handleCommand(cmd, null).
	 * @see #handleCommand(String, Object)
	 */
	public boolean handleCommand(String cmd) {
		// The single-argument form is used for every command that needs no ShareFolder or tree
		// node.
		return handleCommand(cmd, null);
	}


	/**
	 * Handles commands from this menu sent to the GroupWorkspaceMenu.
	 * @param cmd  The command to execute.
	 * @param arg  An optional argument, used by some of the user server save commands.
	 * @return boolean true if command was handled, false otherwise.
	 */
	public boolean handleCommand(String cmd, Object arg) {
		// Every recognised command returns true, even when the work inside fails, is skipped, or
		// is only logged; only a string that matches no branch returns false.
		debugOut("Received command: " + cmd);
		if (cmd.equals(CMD_OPEN_COLLECTION)) {
			// Stores state 2 and walks the modified windows through the save prompt first; the
			// collection chooser opens only once no modified window is left.
			promptNextModified(2);
			return true;
		}
		else if (cmd.equals(CMD_COLLECTION_SELECTION)) {
			// Sent by the collection panel's submit button. If the panel holds a collection
			// management command, the personal collections wizard is launched for that command's
			// server instead of switching collections; the command is cleared before the launch.
			// Either way the panel reference is dropped, after which downloadDescription returns
			// null.
			gMenu.deselectMenus();
			if (collectionSelectionPanel != null) {
				CollectionManagementCommandNode launchCmd = collectionSelectionPanel.getCollectionManagementCommand();
				if (launchCmd != null) {
					collectionSelectionPanel.setCollectionManagementCommand(null);
					try {
						TrinityCollectionInfo personalCollectionServer = launchCmd.getTrinityCollectionInfo();
						PersonalCollectionsWizard.getPersonalCollectionsWizard(personalCollectionServer, false);
					}
					catch (InsightWizardException e) {
						// A wizard failure is only logged; the panel reference is still cleared
						// below.
						debugOut("Exception launching personal collection wizard:\n" + InsightUtilities.getStackTrace(e));
					}
				}
				else {
					debugOut("Collection selection made.");
					// The chosen TrinityCollectionInfos are handed to the workspace's
					// collectionSwitch.
					Vector infos = collectionSelectionPanel.getCollections();
					gMenu.getGroupWorkspace().collectionSwitch(infos);
				}
				collectionSelectionPanel = null;
			}
			return true;
		}
		else if (cmd.equals(CMD_COLLECTION_SELECTION_CANCEL)) {
			gMenu.deselectMenus();
			// Clearing the reference makes later description downloads return null, as they do
			// after a submit.
			collectionSelectionPanel = null;
			return true;
		}
		else if (cmd.equals(CMD_NEW_GROUP)) {
			newGroup();
			return true;
		}
		else if (cmd.equals(CMD_SAVE_AND_CLOSE_GROUP)) {
			saveAndCloseGroup();
			return true;
		}
		else if (cmd.equals(CMD_SAVE_GROUP)) {
			saveGroup();
			return true;
		}

		else if (cmd.equals(CMD_SAVE_GROUP_AND_CLOSE)) {
			// Reached from the Yes button of the save-changes prompt. The applicationState stored
			// by that prompt is handed on, so a successful save can continue with the next
			// modified window.
			saveGroup(true, gMenu.getInsight().applicationState);
			return true;
		}

		else if (cmd.equals(CMD_SAVE_AS_GROUP)) {
			// Opens the Save As view with no close, for the group itself rather than search
			// results, and state 0 so nothing follows the save.
			saveAsGroup(false, false, 0);
			return true;
		}
		else if (cmd.equals(CMD_SAVE_AS_TO_DB_CHECK_OVERWRITE_AND_CLOSE)) {
			// Overwrite check for saving to a collection server and closing. The trimmed field
			// text is looked up in the predominant collection, and the refusal prompt appears only
			// when that name exists and differs from the window's current name. Re-saving under
			// its own name therefore goes straight to saveAsDbGroupNow.
			GroupWindow gw = gMenu.getGroupWindowManager().getSavingWindow();

			// This should not really be necessary, but who knows.
			if (gw == null) {
				gw = gMenu.getGroupWindowManager().getActiveWindow();
			}

			if (gw != null) {
				String saValue = saveAsField.getText().trim();
				// doesDbGroupExist is asked within the collection of the window's predominant
				// group information.
				boolean exists = gMenu.getInsight().doesDbGroupExist(saValue, gw.predominantGI.getTci());
				if (exists && !saveAsField.getText().equals(gw.getGroupName())) {
					saveDbGroupOverwritePrompt(true, gMenu.getInsight().applicationState, saValue);
				}
				else {
					saveAsDbGroupNow(saValue, true);
				}
			}
			else {
				debugOut("The group window being saved is undefined.");
			}
			return true;
		}
		else if (cmd.equals(CMD_SAVE_AS_TO_DB_CHECK_OVERWRITE)) {
			// The same check without closing. This branch has no fallback to the active window, so
			// nothing is saved when no saving window has been set.
			GroupWindow gw = gMenu.getGroupWindowManager().getSavingWindow();
			if (gw != null) {
				String saValue = saveAsField.getText().trim();
				boolean exists = gMenu.getInsight().doesDbGroupExist(saValue, gw.predominantGI.getTci());
				if (exists && !saveAsField.getText().equals(gw.getGroupName())) {
					saveDbGroupOverwritePrompt(false, gMenu.getInsight().applicationState, saValue);
				}
				else {
					saveAsDbGroupNow(saValue, false);
				}
			}
			else {
				debugOut("The group window being saved is undefined.");
			}
			return true;
		}
		else if (cmd.equals(CMD_SAVE_AS_TO_DB_AND_CLOSE)) {
			// Saves under the trimmed field text with no existence check; the close flag is the
			// only difference from the next branch.
			saveAsDbGroupNow(saveAsField.getText().trim(), true);
			return true;
		}
		else if (cmd.equals(CMD_SAVE_AS_TO_DB)) {
			saveAsDbGroupNow(saveAsField.getText().trim(), false);
			return true;
		}
		else if (cmd.startsWith(CMD_SAVE_AS_TO_USER_SERVER_CHECK_OVERWRITE_AND_CLOSE)) {
			// Builds the save attributes from selectedNode, which selectionComplete sets from the
			// save tree, so this branch expects a node to have been chosen. For a folder node the
			// folder is arg when arg is a ShareFolder, else the node's own folder. The shell comes
			// from the folder's share name when cmd has no suffix, or by index when it has one.
			try {
				UserGroupShell ugs = null;
				ShareFolder folder = null;

				// Got something in the tree
				if (selectedNode.isFolderNode()) {
					folder = arg != null && arg instanceof ShareFolder ? (ShareFolder) arg : selectedNode.getShareFolder();
					ugs = cmd.equals(CMD_SAVE_AS_TO_USER_SERVER_CHECK_OVERWRITE_AND_CLOSE) ? gMenu.getInsight().getUserGroupShell(folder.getShareName(),"") : gMenu.getInsight().getUserGroupShells()[Integer.parseInt(cmd.substring(CMD_SAVE_AS_TO_USER_SERVER_CHECK_OVERWRITE_AND_CLOSE.length()))];
				}
				else if (selectedNode.groupType == GroupAttributes.USER_SERVER_GROUP) {
					String ugsName = selectedNode.getNodeName();
					UserGroupShell[] ugsArray = gMenu.getInsight().getUserGroupShells();
					for (int ix = 0 ; ix < ugsArray.length ; ix++) {
						if (ugsArray[ix].getName().equals(ugsName)) {
							ugs = ugsArray[ix];
							break;
						}
					}
				}

				// A folder gives type USER_SERVER_GROUP_FOLDER with its folder ID, and no folder
				// gives USER_SERVER_GROUP with folder ID 0. If no shell was found, the call on ugs
				// throws and the catch below logs the stack trace.
				GroupAttributes ga = new GroupAttributes();
				ga.setGroupType(folder == null ? GroupAttributes.USER_SERVER_GROUP : GroupAttributes.USER_SERVER_GROUP_FOLDER);
				ga.setFolderID(folder == null ? 0 : folder.getFolderID());
				ga.setUserGroupName(ugs.getName());
				ga.setUserGroupCodeKey(ugs.getCodeKey());
				// The name stored is the field text cleaned and cut at its first dot, the same
				// form saveGroupFileNow writes, so the existence check looks for the file that
				// would actually be saved.
				ga.setGroupName(prepareImageGroupFileName(saveAsField.getText().trim()));

				// An existing file leads to the replace prompt, which parks ga for the confirming
				// command; otherwise the save runs at once.
				boolean exists = gMenu.getInsight().doesImageGroupFileExist(ga);
				if (exists) {
					saveGroupFileOverwritePrompt(true, gMenu.getInsight().applicationState, ga);
				}
				else {
					saveGroupFileNow(true, gMenu.getInsight().applicationState, ga);
				}
			}
			catch (Exception e) {
				debugOut("Exception in handleCommand(): " + InsightUtilities.getStackTrace(e));
			}
			return true;
		}
		else if (cmd.startsWith(CMD_SAVE_AS_TO_USER_SERVER_CHECK_OVERWRITE)) {
			// Non-close variant. The try block is the body of the if, so nothing happens when
			// there is no active window. The active window becomes the saving window and its title
			// flashes before the save.
			GroupWindow gw = gMenu.getGroupWindowManager().getActiveWindow();
			if (gw != null)
				try {
					gw.flashTitle();
					gMenu.getGroupWindowManager().setSavingWindow(gw);
					String ugsName = null;
					ShareFolder folder = null;
					UserGroupShell ugs = null;

					// Got something in the tree
					if (selectedNode.isFolderNode()) {
						folder = selectedNode.getShareFolder();
						ugsName = folder.getShareName();
					}
					else if (selectedNode.groupType == GroupAttributes.USER_SERVER_GROUP) {
						ugsName = selectedNode.getNodeName();
					}

					// The shell is always looked up by name here, the folder's share name for a
					// folder node or the node name for a user group node, so a numeric suffix on
					// cmd is not read in this branch.
					UserGroupShell[] ugsArray = gMenu.getInsight().getUserGroupShells();
					for (int ix = 0 ; ix < ugsArray.length ; ix++) {
						if (ugsArray[ix].getName().equals(ugsName)) {
							ugs = ugsArray[ix];
							break;
						}
					}

					GroupAttributes ga = new GroupAttributes();
					ga.setUserGroupName(ugs.getName());
					ga.setGroupType(folder == null ? GroupAttributes.USER_SERVER_GROUP : GroupAttributes.USER_SERVER_GROUP_FOLDER);
					ga.setFolderID(folder == null ? 0 : folder.getFolderID());
					ga.setUserGroupCodeKey(ugs.getCodeKey());
					ga.setGroupName(prepareImageGroupFileName(saveAsField.getText().trim()));

					boolean exists = gMenu.getInsight().doesImageGroupFileExist(ga);
					if (exists) {
						saveGroupFileOverwritePrompt(false, gMenu.getInsight().applicationState, ga);
					}
					else {
						saveGroupFileNow(false, gMenu.getInsight().applicationState, ga);
					}
				}
				catch (Exception e) {
					// Only the exception's string is logged here, while the close variant above
					// logs the full stack trace.
					debugOut("Exception in handleCommand(): " + e);
				}
			return true;
		}
		else if (cmd.equals(CMD_SAVE_AS_TO_USER_SERVER_AND_CLOSE)) {
			// Sent by the OK button of saveGroupFileOverwritePrompt. The attributes built before
			// the prompt were parked with setSaveAttributes and are read back here, so the
			// confirmed save targets exactly the file that was checked.
			saveGroupFileNow(true,
							 gMenu.getInsight().applicationState,
							 gMenu.getGroupWindowManager().getSaveAttributes());
			return true;
		}
		else if (cmd.equals(CMD_SAVE_AS_TO_USER_SERVER)) {
			saveGroupFileNow(false,
							 gMenu.getInsight().applicationState,
							 gMenu.getGroupWindowManager().getSaveAttributes());
			return true;
		}
		else if (cmd.equals(CMD_SAVE_AS_TO_DISK_AND_CLOSE)) {
			// The close variant tells saveGroupFileToLocalDisk that a saving window is already
			// set; the plain variant below makes it use the active window instead.
			saveGroupFileToLocalDisk(true, true, saveAsField.getText().trim());
			return true;
		}
		else if (cmd.equals(CMD_SAVE_AS_TO_DISK)) {
			saveGroupFileToLocalDisk(false, false, saveAsField.getText().trim());
			return true;
		}

		// The following code is for saving search results.
		else if (cmd.equals(CMD_SAVE_RESULTS_AS_GROUP)) {
			// Search results use the same Save As view, but buildSaveGroupWindow then fills the
			// tree commands with their results forms.
			saveSearchResultsAsGroup(false, 0);
			return true;
		}
		else if (cmd.equals(CMD_SAVE_AS_RESULTS_TO_DB_CHECK_OVERWRITE_AND_CLOSE)) {
			// Uses the active window only, and prompts whenever the name exists, even when it is
			// the window's own name.
			GroupWindow gw = gMenu.getGroupWindowManager().getActiveWindow();

			if (gw != null) {
				String saValue = saveAsField.getText().trim();
				boolean exists = gMenu.getInsight().doesDbGroupExist(saValue, gw.predominantGI.getTci());
				if (exists) {
					saveResultsAsDbGroupOverwritePrompt(true, saValue);
				}
				else {
					saveResultsAsDbGroupNow(saValue, true);
				}
			}
			else {
				debugOut("The group window being saved is undefined.");
			}
			return true;
		}
		else if (cmd.equals(CMD_SAVE_AS_RESULTS_TO_DB_CHECK_OVERWRITE)) {
			// Prefers the saving window and falls back to the active one, as in the group variant
			// above.
			GroupWindow gw = gMenu.getGroupWorkspace().getGroupWindowManager().getSavingWindow();

			// This should not really be necessary, but who knows.
			if (gw == null) {
				gw = gMenu.getGroupWindowManager().getActiveWindow();
			}

			if (gw != null) {
				String saValue = saveAsField.getText().trim();
				boolean exists = gMenu.getInsight().doesDbGroupExist(saValue, gw.predominantGI.getTci());
				if (exists) {
					saveResultsAsDbGroupOverwritePrompt(false, saValue);
				}
				else {
					saveResultsAsDbGroupNow(saValue, false);
				}
			}
			else {
				debugOut("The group window being saved is undefined.");
			}
			return true;
		}
		else if (cmd.equals(CMD_SAVE_RESULTS_TO_DB_AND_CLOSE)) {
			saveResultsAsDbGroupNow(saveAsField.getText().trim(), true);
			return true;
		}
		else if (cmd.equals(CMD_SAVE_RESULTS_TO_DB)) {
			saveResultsAsDbGroupNow(saveAsField.getText().trim(), false);
			return true;
		}

		else if (cmd.startsWith(CMD_SAVE_AS_RESULTS_TO_USER_SERVER_CHECK_OVERWRITE_AND_CLOSE)) {
			try {
				UserGroupShell ugs = null;
				// arg may be a ShareFolder. Otherwise the node picked in the save tree gives the
				// folder, or the shell when it is a user group.
				ShareFolder folder = arg instanceof ShareFolder ? (ShareFolder)arg : (selectedNode.isFolderNode() ? selectedNode.getShareFolder() : null);

				ugs = cmd.equals(CMD_SAVE_AS_RESULTS_TO_USER_SERVER_CHECK_OVERWRITE_AND_CLOSE) ? (folder != null ? gMenu.getInsight().getUserGroupShell(folder.getShareName(),"") : selectedNode.getUserGroupShell()) : gMenu.getInsight().getUserGroupShells()[Integer.parseInt(cmd.substring(CMD_SAVE_AS_RESULTS_TO_USER_SERVER_CHECK_OVERWRITE_AND_CLOSE.length()))];

				// The type stays USER_SERVER_GROUP even when a folder is set; the folder is
				// recorded only through its folder ID, unlike the group save branches above.
				GroupAttributes ga = new GroupAttributes();
				ga.setGroupType(GroupAttributes.USER_SERVER_GROUP);
				ga.setUserGroupName(ugs.getName());
				ga.setUserGroupCodeKey(ugs.getCodeKey());
				ga.setGroupName(prepareImageGroupFileName(saveAsField.getText().trim()));
				if (folder != null) {
					ga.setFolderID(folder.getFolderID());
				}

				boolean exists = gMenu.getInsight().doesImageGroupFileExist(ga);
				if (exists) {
					saveSearchResultsGroupFileOverwritePrompt(true, gMenu.getInsight().applicationState, ga);
				}
				else {
					saveSearchResultsGroupFileNow(true, gMenu.getInsight().applicationState, ga);
				}
			}
			catch (Exception e) {
				debugOut("Exception in handleCommand(): " + e);
			}
			return true;
		}
		else if (cmd.startsWith(CMD_SAVE_AS_RESULTS_TO_USER_SERVER_CHECK_OVERWRITE)) {
			try {
				// This local variable shadows the field. The node comes from arg when given, else
				// from the save tree selection.
				GroupSelectionTreeNode selectedNode = arg instanceof GroupSelectionTreeNode ? (GroupSelectionTreeNode)arg : this.selectedNode;

				ShareFolder folder = null;
				if (selectedNode.isFolderNode()) {
					folder = selectedNode.getShareFolder();
				}
				// The node's own shell wins. Only when it has none is the shell found from the
				// folder's share name for the exact command, or from the numeric suffix otherwise.
				// An exact command with neither a shell nor a folder leaves an empty suffix, and
				// the resulting parse failure is caught and logged below.
				UserGroupShell ugs = selectedNode.getUserGroupShell();
				if (ugs == null) {
					if (cmd.equals(CMD_SAVE_AS_RESULTS_TO_USER_SERVER_CHECK_OVERWRITE) && folder != null) {
						ugs = gMenu.getInsight().getUserGroupShell(folder.getShareName(),"");
					}
					else if (cmd.startsWith(CMD_SAVE_AS_RESULTS_TO_USER_SERVER_CHECK_OVERWRITE)) {
						ugs = gMenu.getInsight().getUserGroupShells()[Integer.parseInt(cmd.substring(CMD_SAVE_AS_RESULTS_TO_USER_SERVER_CHECK_OVERWRITE.length()))];
					}
				}

				GroupAttributes ga = new GroupAttributes();
				ga.setGroupType(GroupAttributes.USER_SERVER_GROUP);
				ga.setUserGroupName(ugs.getName());
				ga.setUserGroupCodeKey(ugs.getCodeKey());
				ga.setGroupName(prepareImageGroupFileName(saveAsField.getText().trim()));
				
				if (folder != null) {
					ga.setFolderID(folder.getFolderID());
				}
				else {
					// Folder ID 0 is set explicitly when there is no folder, as the group branches
					// above do.
					ga.setFolderID(0);
				}

				boolean exists = gMenu.getInsight().doesImageGroupFileExist(ga);
				if (exists) {
					saveSearchResultsGroupFileOverwritePrompt(false, gMenu.getInsight().applicationState, ga);
				}
				else {
					saveSearchResultsGroupFileNow(false, gMenu.getInsight().applicationState, ga);
				}
			}
			catch (Exception e) {
				debugOut("Exception in handleCommand(): " + e);
			}
			return true;
		}
		else if (cmd.startsWith(CMD_SAVE_AS_RESULTS_TO_USER_SERVER_AND_CLOSE)) {
			// Confirmation from the results replace prompt, reading the attributes parked by
			// saveSearchResultsGroupFileOverwritePrompt.
			saveSearchResultsGroupFileNow(true,
							 gMenu.getInsight().applicationState,
							 gMenu.getGroupWindowManager().getSaveAttributes());
			return true;
		}
		else if (cmd.startsWith(CMD_SAVE_AS_RESULTS_TO_USER_SERVER)) {
			saveSearchResultsGroupFileNow(false,
							 gMenu.getInsight().applicationState,
							 gMenu.getGroupWindowManager().getSaveAttributes());
			return true;
		}

		else if (cmd.equals(CMD_SAVE_AS_RESULTS_TO_DISK_AND_CLOSE)) {
			// Like the group disk saves, the close variant relies on a saving window already being
			// set and the plain one uses the active window.
			saveResultsAsGroupFileToLocalDisk(true, true, saveAsField.getText().trim());
			return true;
		}
		else if (cmd.equals(CMD_SAVE_AS_RESULTS_TO_DISK)) {
			saveResultsAsGroupFileToLocalDisk(false, false, saveAsField.getText().trim());
			return true;
		}
		else if (cmd.equals(CMD_DELETE_GROUP_PROMPT)) {
			// The prompt only stores the saving window and asks; the Delete button then sends
			// CMD_DELETE_GROUP.
			deleteGroupPrompt();
			return true;
		}
		else if (cmd.equals(CMD_DELETE_GROUP)) {
			deleteGroup();
			return true;
		}
		else if (cmd.equals(CMD_CLOSE_GROUP)) {
			closeGroup();
			return true;
		}
		else if (cmd.equals(CMD_LAUNCH_PC_WIZARD)) {
			gMenu.getGroupWorkspace().launchPersonalCollectionsWizard(false);
			return true;
		}
		else if (cmd.equals(CMD_EDIT_PC)) {
			gMenu.getGroupWorkspace().launchPersonalCollectionsWizard(true);
			return true;
		}
		else if (cmd.equals(CMD_DELETE_COLLECTION_PROMPT)) {
			deleteCollectionPrompt();
			return true;
		}
		else if (cmd.equals(CMD_DELETE_COLLECTION_NOW)) {
			deleteCollectionNow();
			return true;
		}
		// Reached only when no branch matched the command.
		return false;
	}


	// Do nothing to make sure there's no attempt
	// to access null objects.
	public void handlerDeactivated() {
	}


	/**
	 * keyPressed and keyTyped are left empty; Enter is acted on only in keyReleased.
	 */
	public void keyPressed(KeyEvent e) {
	}

	public void keyTyped(KeyEvent e) {
	}

	/**
	 * Catches and handles VK_ENTER from saveAsField.
	 */
	public void keyReleased(KeyEvent e) {
		// Only events from the name field are handled. Enter submits only when the P_USE_IME
		// resource integer is 0, the field is enabled and its trimmed text is not empty.
		if (e.getSource() == saveAsField) {
			InsightResourceBundle irb = InsightResourceBundleManager.getInstance().getInsightResourceBundle();
			boolean systemHasIME = irb.getInteger("P_USE_IME", 0) != 0;
			if (e.getKeyCode() == KeyEvent.VK_ENTER &&
					!systemHasIME &&
					saveAsField.isEnabled() &&
					InsightUtilities.isNonEmpty(saveAsField.getText().trim())) {
				// Iterate through components to find the highlighted button.
				Component[] components = getComponents();
				for (int i=0;components != null && i < components.length;i++) {
					if (components[i] instanceof RolloverButton &&
							((RolloverButton)components[i]).isHighlight()) {
						// This is the default button.  Press it.
						((RolloverButton)components[i]).doClick();
						break;
					}
				}
			}
			// GroupWorkspace.consumeKeyEvent is called for every key released in the field,
			// whether or not it submitted anything.
			GroupWorkspace.consumeKeyEvent(e);
		}
	}

	/**
	 * Called from SelectionAlteredListener class (CollectionList may be set to alert listeners when a selection
	 * occurs in the list). We start a thread to update the description panel. If we're already working on
	 * something, the previous loader is marked as no longer needed.
	 * @param infos Vector with zero, one, or more TrinityCollectionInfos representing the new selections.
	 */
	public void selectionAltered(Vector infos) {
		// The previous loader is told it is no longer needed before a new one starts for the
		// latest selection, so at most one loader is marked as wanted at any time.
		if (descriptionLoader != null) {
			descriptionLoader.setStillNeeded(false);
		}
		descriptionLoader = new DescriptionLoader(this, infos);
		descriptionLoader.start();
	}


	/**
	 * Prompts the user for saving/closing of group windows.
	 */
	protected void promptNextModified(int newState) {
		// Stores the target state first, so the save, close and prompt methods that end by calling
		// promptNextModified with that state keep returning here. Each pass activates the first
		// modified window and shows the save-changes prompt. Once none is left, state 1 exits the
		// program, state 2 opens the collection chooser, and any other value does nothing more.
		// With two modified windows and state 1, the user is asked twice and the program exits
		// after both are saved or closed.
		gMenu.getInsight().applicationState = newState;
		GroupWindow modified = gMenu.getGroupWindowManager().getFirstModifiedWindow();
		if (modified != null) {
			gMenu.getGroupWindowManager().setActiveWindow(modified);
			saveAndCloseGroup(newState);
		} else {
			if (newState == 1) {
				gMenu.getInsight().exitProgram();
			}
			else if (newState == 2) {
				menuOpenCollection();
			}
		}
	}

	/**
	 * Chooses a collection to open.
	 */
	protected void menuOpenCollection() {
		// Replaces the menu content with the collection chooser: a description pane pinned to the
		// bottom, a one-pixel divider above it, and the collection tree filling the space above
		// that.
		gMenu.deselectMenus();
		if (InsightConstants.USE_RESOURCE_BUNDLE) {
			gMenu.setMenuTitle(new ResourceBundleString[]{new KeyString("T_OPEN_COLLECTION_UC")});
		}
		else {
			gMenu.setMenuTitle("Open collection");
		}
		removeAll();
		gMenu.setMenuContent(this);

		// Define insets and bounds
		Insets insets = getInsets();
		// Inner bounds are the panel area inside its border, used for the x position and width of
		// every part.
		Rectangle iBounds = getInnerBounds();

		// Set up and add the description panel
		collectionDescriptionPanel = new CollectionDescriptionPanel();
		collectionDescriptionPanel.setSize(iBounds.width, DESCRIPTION_PANEL_HEIGHT);
		collectionDescriptionPanel.setLocation(iBounds.x,
		                                       getHeight()-insets.bottom-collectionDescriptionPanel.getHeight());
		collectionDescriptionPanel.doLayout();
		add(collectionDescriptionPanel);

		// Add the data divider
		dataDivider.setSize(getWidth(), 1);
		// The divider sits V_SPACING above the pane and spans the full panel width: 290 - 2 - 1 =
		// 287 in that example.
		dataDivider.setLocation(0, collectionDescriptionPanel.getY()-V_SPACING-dataDivider.getHeight());
		add(dataDivider);

		// Set up and add the collection list
		collectionSelectionPanel = new CollectionSelectionTreePanel(CollectionConfiguration.USER_COLLECTIONS, gMenu, true, 0);
		collectionSelectionPanel.setSubmitButtonListener(gMenu);
		collectionSelectionPanel.setSubmitCommand(CMD_COLLECTION_SELECTION);
		collectionSelectionPanel.setCancelCommand(CMD_COLLECTION_SELECTION_CANCEL);
		collectionSelectionPanel.setSelectionAlteredListener(this);
		// The list colours are inverted relative to the menu text, drawing the window background
		// colour on the text colour.
		collectionSelectionPanel.setListForeground(CollectionConfiguration.WINDOW_BACKGROUND);
		collectionSelectionPanel.setListBackground(CollectionConfiguration.TEXT_COLOR);
		collectionSelectionPanel.setListSelectionForeground(CollectionConfiguration.WINDOW_BACKGROUND);
		collectionSelectionPanel.setSelectedCollections(CollectionConfiguration.SELECTED_COLLECTIONS);
		collectionSelectionPanel.setVisible(true);
		// The height offered to calculatePanelHeight is the space above the divider less
		// V_SPACING_2; with the divider at 287 and an inner top of 10 that is 287 - 5 - 10 = 272
		// pixels.
		collectionSelectionPanel.setBounds(iBounds.x,
										   iBounds.y,
										   iBounds.width,
										   collectionSelectionPanel.calculatePanelHeight(dataDivider.getY()-V_SPACING_2-iBounds.y,true,iBounds.width));
		collectionSelectionPanel.doLayout();
		add(collectionSelectionPanel);

		// Do layout again (doLayout may need to be called twice
		// in some cases).
		collectionSelectionPanel.doLayout();

		// Paint and get keyboard focus
		Repainter.repaintImmediately(this);
		(collectionSelectionPanel).requestFocus();
		(collectionSelectionPanel.getTree()).requestFocus();
	}


	/**
	 * Calls downloadDescription() with the repaint variable set to true.
	 * @see #downloadDescription(TrinityCollectionInfo, boolean)
	 */
	public synchronized TrinityCollectionInfo downloadDescription(TrinityCollectionInfo info) {
		// Callers of the one-argument form get the list redrawn and the please-wait text shown
		// while the download runs.
		return downloadDescription(info, true);
	}


	/**
	 * If the specified TrinityCollectionInfo is not null, downloads the description data from the server.
	 * If repaint set to true, also calls CollectionSelectionTreePanel.doLayout() and repaint() (necessary if called from
	 * a collection list thread). The returned updated TrinityCollectionInfo may not be the same object as was passed
	 * in (it will be updated with cached info if that info exists).
	 * @param info The collection information to download.
	 * @param repaint If true, also calls CollectionSelectionTreePanel.doLayout() and repaint() (necessary if called
	 * from a collection list thread).
	 * @return Possibly updated TrinityCollectionInfo.
	 */
	public synchronized TrinityCollectionInfo downloadDescription(TrinityCollectionInfo info,
																  boolean repaint) {

		// We should have a selection to continue
		if (info != null && collectionSelectionPanel != null && collectionDescriptionPanel != null) {

			// If called from a collection list select thread, we
			// must call doLayout() and repaint(). Otherwise, the
			// collection list panel may not appear as selected.
			if (repaint) {
				// The methods that touch both panels are synchronized on this handler, so a
				// description download and an update cannot interleave.
				collectionSelectionPanel.doLayout();
				collectionSelectionPanel.repaint();

				// Show "Please wait..." in description panel
				collectionDescriptionPanel.showPleaseWait();
			}

			// See if the collection's TrinityCollectionInfo has already been updated
			// with new description data
			boolean collectionFound = true;
			// findCollection may return the info held in USER_COLLECTIONS rather than the
			// argument, which is why the result is returned to the caller. Data is fetched only
			// when that info has none defined yet; once defined it is not fetched again.
			TrinityCollectionInfo collectionInfo = Insight.findCollection(CollectionConfiguration.USER_COLLECTIONS,
					info);

			if (!collectionInfo.isDescriptionDataDefined()) {
				// A virtual collection is flattened and only its first underlying collection is
				// queried, but the data is stored on the outer info.
				TrinityCollectionInfo targetInfo = (TrinityCollectionInfo)VirtualCollectionInfo.flattenSingleInfo(collectionInfo).firstElement();

				InsightSmartClient isc = new InsightSmartClient(CollectionConfiguration.USER_COLLECTIONS, targetInfo);

				// Only ask for the description when the connection is good.
				if (isc.isConnectionGood(targetInfo)) {
					Vector description = isc.getDescriptionData(targetInfo);
					if (description != null) {
						collectionInfo.defineDescriptionData(description);
					}
				}
				// The client is closed after the attempt whether or not the connection was good; a
				// null description leaves the info undefined, so the next call tries again.
				isc.closeConnections();
			}
			return collectionInfo;
		}
		// Null when there is no info or either panel is gone, for example after the chooser was
		// submitted or cancelled.
		return null;
	}

	/**
	 * Updates the description pane with the given TrinityCollectionInfo's short and long description data.
	 * This should be called when the thread to download the description data has completed.
	 * @param collectionInfo The TrinityCollectionInfo for which to get and display the descriptions.
	 * @param numSelections The current number of selections.
	 */
	public synchronized void updateDescription(TrinityCollectionInfo collectionInfo, int numSelections) {

		// (Re-)display description data, if available
		if (collectionInfo != null && collectionDescriptionPanel != null && numSelections == 1) {
			// Exactly one selection shows a single description: short text with a link when a long
			// description URL exists, short text only otherwise, and the not-found message when
			// the data is undefined or the short text is empty. More than one or zero selections
			// show fixed messages, and a negative count changes nothing but the repaint.
			if (collectionInfo.isDescriptionDataDefined()) {
				if (collectionInfo.getShortDescription() != null && !collectionInfo.getShortDescription().equals("")) {
					if (collectionInfo.getLongDescriptionURL() != null && !collectionInfo.getLongDescriptionURL().equals("")) {
						collectionDescriptionPanel.setDescription(collectionInfo.getShortDescription(), collectionInfo.getLongDescriptionURL());
					}
					else {
						collectionDescriptionPanel.setShortDescription(collectionInfo.getShortDescription());
					}
				}
				else {
					collectionDescriptionPanel.showDescriptionNotFound();
				}
			}
			else {
				collectionDescriptionPanel.showDescriptionNotFound();
			}
		}
		else if (numSelections > 1 && collectionDescriptionPanel != null) {
			if (InsightConstants.USE_RESOURCE_BUNDLE) {
				collectionDescriptionPanel.setShortDescription(InsightResourceBundleManager.getInstance().getInsightResourceBundle().get("T_MULTIPLE_COLLECTIONS_SELECTED"));
			}
			else {
				collectionDescriptionPanel.setShortDescription("Multiple collections selected.");
			}
		}
		else if (numSelections == 0 && collectionDescriptionPanel != null) {
			if (InsightConstants.USE_RESOURCE_BUNDLE) {
				collectionDescriptionPanel.setShortDescription(InsightResourceBundleManager.getInstance().getInsightResourceBundle().get("T_NO_COLLECTIONS_SELECTED"));
			}
			else {
				collectionDescriptionPanel.setShortDescription("No collections selected.");
			}
		}

		// Repaint. Not necessary but might help sometimes.
		if (collectionSelectionPanel != null) {
			collectionSelectionPanel.repaint();
		}
	}


	/**
	 * Updates the combined description for multiple infos.
	 */
	public synchronized void updateDescription(Vector infos) {
		// Each incomplete info triggers downloadDescription without the repaint; the infos from
		// the argument, not the values it returns, are collected for sorting. That download
		// returns at once when either panel is null.
		ArrayList sortList = new ArrayList(infos.size());
		for (int ix = 0 ; ix < infos.size() ; ix++) {
			TrinityCollectionInfo info = (TrinityCollectionInfo)infos.elementAt(ix);
			if (!info.isInfoComplete()) {
				// Load the description data for incomplete infos.
				downloadDescription(info, false);
			}
			sortList.add(infos.elementAt(ix));
		}

		// Now we sort.
		Collections.sort(sortList, new Comparator () {
					public int compare (Object o1, Object o2) {
						return((TrinityCollectionInfo)o1).getCollectionName().compareTo(((TrinityCollectionInfo)o2).getCollectionName());
					}
					
				});
		Iterator iter = sortList.iterator();
		StringBuffer descBuffer = new StringBuffer();
		while (iter.hasNext()) {
			TrinityCollectionInfo collectionInfo = (TrinityCollectionInfo)iter.next();
			// One HTML block per collection: the name in italics, then the short description and
			// an optional "More information..." link to the long description URL, or a
			// not-available text when no data is defined, each block ended by a line break.
			descBuffer.append("<em><i>" + collectionInfo.getCollectionName() + "</i></em>:<p>");
			if (collectionInfo.isDescriptionDataDefined()) {
				if (collectionInfo.getShortDescription() != null && !collectionInfo.getShortDescription().equals("")) {
					descBuffer.append(collectionInfo.getShortDescription());
				}
				if (collectionInfo.getLongDescriptionURL() != null && !collectionInfo.getLongDescriptionURL().equals("")) {
					descBuffer.append("<p><a href=\"" + collectionInfo.getLongDescriptionURL() + "\">" + InsightResourceBundleManager.getInstance().getResourceString("T_MORE_INFORMATION",null,null,"More information") + "...</a><p>");
				}
			}
			else {
				descBuffer.append(InsightResourceBundleManager.getInstance().getResourceString("T_DESCRIPTION_NOT_AVAILABLE",null,null,"Description not available") + "<p>");
			}
			descBuffer.append("<br>");
		}
		// The whole HTML is passed as the description with no URL. collectionDescriptionPanel has
		// to be set, as it is not checked in this method.
		collectionDescriptionPanel.setDescription(descBuffer.toString(), null);
	}

	/**
	 * Opens a new group window. Handles "New Group" command from menu.
	 */
	protected void newGroup() {
		gMenu.deselectMenus();
		debugOut("Creating new group.");
		// The window manager creates the window; nothing is saved or prompted first.
		gMenu.getGroupWindowManager().newGroupWindow();
	}

	/**
	 * Displays a confirmation box for deleting the selected collection.
	 */
	public void deleteCollectionPrompt() {
		// Shows a warning label and two buttons, and the Delete button sends
		// CMD_DELETE_COLLECTION_NOW. The local cancelButton shadows the field of the same name and
		// is created new on each call.
		gMenu.getInsight().showWaitCursor(true);
		gMenu.deselectMenus();
		if (InsightConstants.USE_RESOURCE_BUNDLE) {
			gMenu.setMenuTitle(new ResourceBundleString[]{new KeyString("T_DELETE_COLLECTION")});
		}
		else {
			gMenu.setMenuTitle("Delete Collection");
		}
		removeAll();
		gMenu.setMenuContent(this);
		Rectangle iBounds = getInnerBounds();

		// Create components
		JButton yesButton, cancelButton;
		if (InsightConstants.USE_RESOURCE_BUNDLE) {
			yesButton = GroupWorkspaceMenu.createSmallSubMenuButton(new KeyString("T_DELETE"), CMD_DELETE_COLLECTION_NOW, gMenu);
			cancelButton = GroupWorkspaceMenu.createSmallSubMenuButton(new KeyString("T_CANCEL"), "cancel", gMenu);
		}
		else {
			yesButton = GroupWorkspaceMenu.createSmallSubMenuButton("yes", CMD_DELETE_COLLECTION_NOW, gMenu);
			cancelButton = GroupWorkspaceMenu.createSmallSubMenuButton("cancel", "cancel", gMenu);
		}

		int y = iBounds.y;
		deleteCollectionLabel.setBounds(iBounds.x,
		                                   y,
		                                   iBounds.width,
		                                   CollectionConfiguration.MENU_HEIGHT);

		// Each button is a third of the inner width after two gaps, matching the three-button save
		// prompt, so the two buttons here leave the third slot empty. With an inner width of 330,
		// each button is (330 - 15 - 15) / 3 = 100 pixels wide.
		int bWidth = (iBounds.width-H_SPACING-H_SPACING)/3;
		yesButton.setBounds(iBounds.x,
		                    deleteCollectionLabel.getY()+deleteCollectionLabel.getHeight()+V_SPACING,
		                    bWidth,
		                    CollectionConfiguration.MENU_HEIGHT);
		cancelButton.setBounds(yesButton.getX()+yesButton.getWidth()+H_SPACING,
							   yesButton.getY(),
							   bWidth,
							   CollectionConfiguration.MENU_HEIGHT);


		// Add components and repaint
		add(deleteCollectionLabel);
		add(yesButton);
		add(cancelButton);
		repaint();

		gMenu.getInsight().showWaitCursor(false);
	}
	
	/**
	 * Does what the name suggests.  Will also disable the related menu items.
	 */
	protected void deleteCollectionNow() {
		gMenu.getInsight().showWaitCursor(true);
		// Works on the first selected collection only, and returns at once when that collection is
		// not a personal one.
		TrinityCollectionInfo tci = CollectionConfiguration.getFirstSelectedCollection();
		// Make sure that this is a personal collection.
		if (!tci.isPersonalCollection()) {
			return;
		}
		// We need to close all of the open groups
		gMenu.getGroupWorkspace().closeGroupWindows();
		InsightSmartClient isc = new InsightSmartClient(tci);
		try {
			// On a good connection the collection is deleted, the edit and delete collection items
			// are hidden and disabled, opening and creating groups are disabled, and the file menu
			// is shown again.
			if (isc.areConnectionsGood()) {
				isc.deleteCollection(tci);
				gMenu.fileEditPersonalCollection.setVisible(false);
				gMenu.fileEditPersonalCollection.setEnabled(false);
				gMenu.fileDeletePersonalCollection.setVisible(false);
				gMenu.fileDeletePersonalCollection.setEnabled(false);
				gMenu.fileOpenGroup.setEnabled(false);
				gMenu.fileNewGroup.setEnabled(false);
				gMenu.getInsight().showWaitCursor(false);
				gMenu.menuFile();
			}
		}
		finally {
			// The client is closed in finally, so connections are released even when
			// deleteCollection throws.
			if (isc != null) {
				isc.closeConnections();
			}
		}
	}

	/**
	 * This is called from the file menu.  It displays a confirmation box.
	 */
	public void saveAndCloseGroup() {
		// State 0 means nothing follows the prompt's answer beyond closing the menus.
		saveAndCloseGroup(0);
	}


	/**
	 * This is called as a result of a prompt as to whether a window should be
	 * saved and closed.
	 */
	public void saveAndCloseGroup(int appClosing) {
		// The state is written again after deselectMenus, so the value the Yes and No commands
		// later read through applicationState is appClosing whatever deselectMenus leaves there.
		gMenu.getInsight().showWaitCursor(true);
		gMenu.getInsight().applicationState = appClosing;
		gMenu.deselectMenus();
		gMenu.getInsight().applicationState = appClosing;
		GroupWindow gw = gMenu.getGroupWindowManager().getActiveWindow();
		if (gw != null) {
			gw.flashTitle();
			// The active window becomes the saving window, and its title flashes to show which
			// group the prompt is about.
			gMenu.getGroupWindowManager().setSavingWindow(gw);
			if (InsightConstants.USE_RESOURCE_BUNDLE) {
				gMenu.setMenuTitle(new ResourceBundleString[]{new KeyString("T_SAVE")});
			}
			else {
				gMenu.setMenuTitle("Save");
			}
			removeAll();
			gMenu.setMenuContent(this);
			Rectangle iBounds = getInnerBounds();

			// Create components
			saveAndClose = true;

			JButton yesButton, noButton, cancelButton;
			if (InsightConstants.USE_RESOURCE_BUNDLE) {
				// Yes saves and then closes, and No closes without saving; both continue through
				// promptNextModified when the stored state is above 0.
				yesButton = GroupWorkspaceMenu.createSmallSubMenuButton(new KeyString("T_YES"), CMD_SAVE_GROUP_AND_CLOSE, gMenu);
				noButton = GroupWorkspaceMenu.createSmallSubMenuButton(new KeyString("T_NO"), CMD_CLOSE_GROUP, gMenu);
				cancelButton = GroupWorkspaceMenu.createSmallSubMenuButton(new KeyString("T_CANCEL"), "cancel", gMenu);
			}
			else {
				yesButton = GroupWorkspaceMenu.createSmallSubMenuButton("yes", CMD_SAVE_GROUP_AND_CLOSE, gMenu);
				noButton = GroupWorkspaceMenu.createSmallSubMenuButton("no", CMD_CLOSE_GROUP, gMenu);
				cancelButton = GroupWorkspaceMenu.createSmallSubMenuButton("cancel", "cancel", gMenu);
			}

			// Position components
			int y = iBounds.y;
			saveChangesLabel.setBounds(iBounds.x,
									   y,
									   iBounds.width,
									   CollectionConfiguration.MENU_HEIGHT);

			// Three equal buttons in a row, each (width - 30) / 3 wide and starting H_SPACING
			// after the previous one. With a 330-pixel inner width they sit at x, x + 115 and x +
			// 230.
			int bWidth = (iBounds.width-H_SPACING-H_SPACING)/3;
			yesButton.setBounds(iBounds.x,
								saveChangesLabel.getY()+saveChangesLabel.getHeight()+V_SPACING,
								bWidth,
								CollectionConfiguration.MENU_HEIGHT);
			noButton.setBounds(yesButton.getX()+yesButton.getWidth()+H_SPACING,
							   yesButton.getY(),
							   bWidth,
							   CollectionConfiguration.MENU_HEIGHT);
			cancelButton.setBounds(noButton.getX()+noButton.getWidth()+H_SPACING,
								   yesButton.getY(),
								   bWidth,
								   CollectionConfiguration.MENU_HEIGHT);

			// Add components and repaint
			add(saveChangesLabel);
			add(yesButton);
			add(noButton);
			add(cancelButton);
			repaint();
		}
		// The wait cursor is cleared even when there was no active window and nothing was shown.
		gMenu.getInsight().showWaitCursor(false);
	}

	/**
	 * The Save menu option was called on an active window.
	 */
	protected void saveGroup() {
		// Plain Save passes no close and state 0.
		saveGroup(false, 0);
	}


	/**
	 * This is called from the file menu.
	 */
	protected void saveGroup(boolean closeAfterSave, int appState) {
		// Chooses by where the group lives. A local disk group is rewritten to its own path; a
		// user server group is saved in place when the user may save to that user group and
		// otherwise goes to Save As. A collection server group is saved in place only when
		// allowed, not new and without images from several collections; read-only groups are left
		// alone without a message, and the rest go to Save As.
		GroupWindow gw = gMenu.getGroupWindowManager().getActiveWindow();
		// Get the group name
		if (gw != null) {
			GroupAttributes ga = gw.getGroupAttributes();
			debugOut("At saveGroup, groupName: " + ga.getGroupName());
			if (ga.getGroupType() == GroupAttributes.LOCAL_DISK_GROUP) {
				gMenu.deselectMenus();
				gMenu.getGroupWindowManager().setSavingWindow(gw);
				// The window's own attributes are reused, so the file path stored when it was
				// first saved decides the target.
				saveGroupFileNow(closeAfterSave, appState, ga);
			}
			else if (ga.getGroupType() == GroupAttributes.USER_SERVER_GROUP ||
					 ga.getGroupType() == GroupAttributes.USER_SERVER_GROUP_FOLDER) {
				boolean canSave = gMenu.getInsight().canSaveToUserGroup(ga.getUserGroupName(), ga.getUserGroupCodeKey());
				if (canSave) {
					gMenu.deselectMenus();
					gMenu.getGroupWindowManager().setSavingWindow(gw);
					saveGroupFileNow(closeAfterSave, appState, ga);
				}
				else {
					saveAsGroup(closeAfterSave, false, appState);
				}
			}
			else if (ga.getGroupType() == GroupAttributes.COLLECTION_SERVER_GROUP) {
				// Cannot save group
				if (gw.isReadOnly()) {
					// Do nothing
				}
				else if (gMenu.getInsight().canSaveDbGroups() && !gw.isNewGroup() && !gw.hasMultiCollectionImages()) {
					gMenu.deselectMenus();
					// The in-place collection save records the state itself, since it does not
					// pass through saveGroupFileNow; closeGroup then continues with
					// promptNextModified when that state is above 0.
					gw.save();
					gMenu.getInsight().applicationState = appState;
					if (closeAfterSave) {
						closeGroup();
					}
				}
				else {
					saveAsGroup(closeAfterSave, false, appState);
				}
			}
		}
	}


	/**
	 * Shows the Save As window.
	 */
	protected void saveAsGroup(boolean closeAfterSave, boolean saveSearchResultsAsGroup, int appClosing) {
		// The English title passed here is used only when the resource bundle is off.
		buildSaveGroupWindow(closeAfterSave, saveSearchResultsAsGroup, appClosing, "Save as", "T_SAVE_AS");
	}


	/**
	 * Builds a save group window.
	 */
	protected void buildSaveGroupWindow(boolean closeAfterSave,
										boolean saveSearchResultsAsGroup,
										int appClosing,
										String enPrompt,
										String resKey) {
		gMenu.getInsight().showWaitCursor(true);
		gMenu.getInsight().applicationState = appClosing;
		gMenu.deselectMenus();
		gMenu.getInsight().applicationState = appClosing;
		GroupWindow gw = gMenu.getGroupWindowManager().getActiveWindow();

		if (gw != null) {
			gMenu.getGroupWindowManager().setSavingWindow(gw);

			// Add components to panel
			if (closeAfterSave) {
				toCollectionServerCmd = CMD_SAVE_AS_TO_DB_CHECK_OVERWRITE_AND_CLOSE;
				toUserServerCmd = CMD_SAVE_AS_TO_USER_SERVER_CHECK_OVERWRITE_AND_CLOSE;
				toLocalDiskCmd = CMD_SAVE_AS_TO_DISK_AND_CLOSE;

				if (saveSearchResultsAsGroup) {
					toCollectionServerCmd = CMD_SAVE_AS_RESULTS_TO_DB_CHECK_OVERWRITE_AND_CLOSE;
					toUserServerCmd = CMD_SAVE_AS_RESULTS_TO_USER_SERVER_CHECK_OVERWRITE_AND_CLOSE;
					toLocalDiskCmd = CMD_SAVE_AS_RESULTS_TO_DISK_AND_CLOSE;
				}
			}
			else {
				toCollectionServerCmd = CMD_SAVE_AS_TO_DB_CHECK_OVERWRITE;
				toUserServerCmd = CMD_SAVE_AS_TO_USER_SERVER_CHECK_OVERWRITE;
				toLocalDiskCmd = CMD_SAVE_AS_TO_DISK;

				if (saveSearchResultsAsGroup) {
					toCollectionServerCmd = CMD_SAVE_AS_RESULTS_TO_DB_CHECK_OVERWRITE;
					toUserServerCmd = CMD_SAVE_AS_RESULTS_TO_USER_SERVER_CHECK_OVERWRITE;
					toLocalDiskCmd = CMD_SAVE_AS_RESULTS_TO_DISK;
				}
			}

			if (InsightConstants.USE_RESOURCE_BUNDLE) {
				gMenu.setMenuTitle(new ResourceBundleString[]{new KeyString("T_SAVE_AS")});
			}
			else {
				gMenu.setMenuTitle(enPrompt);
			}
			removeAll();
			gMenu.setMenuContent(this);
			Rectangle iBounds = getInnerBounds();
			gw.flashTitle();
			removeAll();
			saveAsField.setEnabled(true);

			// The field starts with the window's group name and is fully selected below, so typing
			// replaces it.
			saveAsField.setText(gw.getGroupName());
			// The name field is 21 pixels high at the top, and the save tree starts 24 pixels down
			// and fills the rest, leaving a 3-pixel gap.
			saveAsField.setBounds(iBounds.x,
								  iBounds.y,
								  iBounds.width,
								  21);
			add(saveAsField);

			// A new GroupSaveTree is built on each call and linked to the name field. This panel
			// listens for its selection, and it is filled with the collections from
			// filterCollectionListForSave and the user's user group shells.
			groupSaveTree = new GroupSaveTree(saveAsField);
			groupSaveTree.addGroupSelectionTreeListener(this);
			groupSaveTree.configureTree(filterCollectionListForSave(), gMenu.getInsight().getUserGroupShells());
			groupSaveTree.setBounds(iBounds.x, iBounds.y + 24, iBounds.width, iBounds.height - 24); 
			add(groupSaveTree);
			groupSaveTree.revalidate();
			groupSaveTree.doLayout();
			gMenu.setMenuContent(this);
			saveAsField.selectAll();
			saveAsField.requestFocus();
		}
	}

	/**
	 * With exactly one selected collection, that list is returned as it is. Otherwise the active
	 * window's group informations are checked, and the selected collection of the first one
	 * holding images is kept. As soon as a second one with images appears, an empty list is
	 * returned. With counts 0, 4 and 7, the second's collection is kept and the third makes the
	 * result empty.
	 */
	protected Vector filterCollectionListForSave() {
		Vector selectedCollections = CollectionConfiguration.SELECTED_COLLECTIONS;
		if (selectedCollections.size() == 1) {
			return selectedCollections;
		}
		Vector retVect = new Vector();
		GroupWindow gw = InsightConstants.main.getGroupWorkspace().getGroupWindowManager().getActiveWindow();
		MultiGroupInformation groups = gw.getMultiGroupInfo();
		GroupInformation[] gi = (GroupInformation []) groups.getGroupInfos().toArray(new GroupInformation[0]);
		// Image counts come from the selected collections' servers, and the client is closed on
		// both return paths.
		InsightSmartClient isc = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS);
		for (int ix = 0 ; ix < gi.length ; ix++) {
			int count = isc.getImageCount(gi[ix]);
			if (count > 0) {
				if (retVect.size() == 1) {
					isc.closeConnections();
					return new Vector();
				}
				TrinityCollectionInfo giTCI = gi[ix].getTci();
				Iterator iter = selectedCollections.iterator();
				while (iter.hasNext()) {
					TrinityCollectionInfo tci = (TrinityCollectionInfo)iter.next();
					if (tci.equals(giTCI)) {
						retVect.add(tci);
						break;
					}
				}
			}
		}
		isc.closeConnections();
		return retVect;
	}

	/**
	 * Needs a saving window and attributes with a group name; without them nothing is saved, but
	 * the state follow-up at the end still runs.
	 */
	protected void saveGroupFileNow(boolean closeAfterSave, int appState, GroupAttributes ga) {
		GroupWindow savingWindow = gMenu.getGroupWindowManager().getSavingWindow();
		if (savingWindow != null && ga != null && ga.getGroupName() != null) {
			// Save open presentations.
			savingWindow.saveOpenPresentations();
			savingWindow.saveOpenMultiviewImages();

			InsightSmartClient isc = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS);
			ImageGroupFile igf = savingWindow.getMultiGroupInfo().getImageGroupFile(); // Downloads all the data and returns the object
			// The downloaded file is updated through a client for the selected collections, with
			// the user's credentials and the window's group informations, and the client is closed
			// right afterwards.
			isc.updateImageGroupFile(igf, gMenu.getInsight().getInsightUsername(), gMenu.getInsight().getInsightPassword(), savingWindow.getMultiGroupInfo().getGroupInfos());
			isc.closeConnections();

			if (igf != null) {
				// The name before renaming is kept so setLocalLinks can still match links signed
				// with it.
				String orignalName = igf.getGroupName();
				// The saved name is cleaned and cut at its first dot, so "trip.grp" becomes
				// "trip".
				String groupFilename = prepareImageGroupFileName(ga.getGroupName());
				igf.setGroupName(groupFilename);

				// Save to local disk.
				if (ga.getGroupType() == GroupAttributes.LOCAL_DISK_GROUP && ga.getFilePath() != null) {
					// An existing file is deleted and written again whole. After trimToSize the
					// object goes through InsightPkgRemoverOutputStream, and on success the window
					// title, changed flag and attributes take the saved name. Any exception shows
					// the saving error and returns.
					try {
						setLocalLinks(igf, orignalName);
						File groupFile = new File(ga.getFilePath());
						if (groupFile.exists()) {
							groupFile.delete();
						}

						// Save the group
						FileOutputStream fos = new FileOutputStream(groupFile);
						ObjectOutputStream oos = InsightPkgRemoverOutputStream.getInstance(fos);
						igf.trimToSize(); // Clear garbage before writing
						oos.writeObject(igf);
						oos.close();
						fos.close();
						savingWindow.setTitle(igf.getGroupName());
						savingWindow.setChanges(false);
						ga.setGroupName(igf.getGroupName());
						savingWindow.setGroupAttributes(ga);
					}
					catch (Exception exc) {
						if (InsightConstants.USE_RESOURCE_BUNDLE) {
							JButton okay = GroupWorkspaceMenu.createSmallSubMenuButton(new KeyString("T_OK"), "cancel", gMenu);
							gMenu.showMessage(new ResourceBundleString[]{new KeyString("T_THERE_WAS_AN_ERROR_SAVING")}, new ResourceBundleString[]{new KeyString("T_SAVING_ERROR")}, okay);
						}
						else {
							JButton okay = GroupWorkspaceMenu.createSmallSubMenuButton("ok", "cancel", gMenu);
							gMenu.showMessage("There was an error saving to that file.", "Saving Error", okay);
						}
						return;
					}
				}
				// Save to server
				else {
					// Anything not local must be a user server group or folder that the user may
					// save to; any other type, including a collection server group, gets the
					// no-permission message.
					if ((ga.getGroupType() != GroupAttributes.USER_SERVER_GROUP && ga.getGroupType() != GroupAttributes.USER_SERVER_GROUP_FOLDER) ||
							!gMenu.getInsight().canSaveToUserGroup(ga.getUserGroupName(), ga.getUserGroupCodeKey())) {
						// Cannot save to server
						if (InsightConstants.USE_RESOURCE_BUNDLE) {
							JButton okay = GroupWorkspaceMenu.createSmallSubMenuButton(new KeyString("T_OK"), "cancel", gMenu);
							gMenu.showMessage(new ResourceBundleString[]{new KeyString("T_YOU_DO_NOT_HAVE_PERMISSION_TO_SAVE")}, new ResourceBundleString[]{new KeyString("T_NO_SAVE_PERMISSION")}, okay);
						}
						else {
							JButton okay = GroupWorkspaceMenu.createSmallSubMenuButton("ok", "cancel", gMenu);
							gMenu.showMessage("You do not have permission to save this image group.", "No Save Permission", okay);
						}
						return;
					}
					InsightUserClient iuc = new InsightUserClient(LunaClientBase.USER_SERVER_ADDRESS);
					if (iuc.isConnectionGood()) {
						// canDeleteFromUserGroup is sent along with the file. A false result is
						// reported to the user as lacking permission to overwrite the existing
						// group.
						boolean saved = iuc.saveImageGroupFile(ga.getUserGroupName(), ga.getUserGroupCodeKey(), ga.getFolderID(), igf, gMenu.getInsight().canDeleteFromUserGroup(ga.getUserGroupName(), ga.getUserGroupCodeKey()));
						debugOut("saveGroupFileNow, saved: " + saved);
						if (!saved) {
							if (InsightConstants.USE_RESOURCE_BUNDLE) {
								JButton okay = GroupWorkspaceMenu.createSmallSubMenuButton(new KeyString("T_OK"), "cancel", gMenu);
								gMenu.showMessage(new ResourceBundleString[]{new KeyString("T_YOU_DO_NOT_HAVE_PERMISSION")}, new ResourceBundleString[]{new KeyString("T_SAVING_ERROR")}, okay);
							}
							else {
								JButton okay = GroupWorkspaceMenu.createSmallSubMenuButton("ok", "cancel", gMenu);
								gMenu.showMessage("You do not have permission to overwrite the existing image group. Please use a different name.", "Saving Error", okay);
							}
							return;
						}
						savingWindow.setTitle(igf.getGroupName());
						savingWindow.setChanges(false);
						ga.setGroupName(igf.getGroupName());
						savingWindow.setGroupAttributes(ga);
					}
					else if (InsightConstants.USE_RESOURCE_BUNDLE) {
						ResourceBundleString[] message = {new KeyString("T_USER_SERVER_UNAVAILABLE"), new ValueString("\n"), new KeyString("T_TRY_LATER")};
						ResourceBundleString[] title = {new KeyString("T_USER_SERVER_OFFLINE_TITLE_BAR")};
						LocaleAwareJDialog.showConfirmDialog(gMenu.getGroupWorkspace().getFrame(), message, title, LocaleAwareJDialog.OK_OPTION, JOptionPane.WARNING_MESSAGE);
					}
					else {
						JOptionPane.showMessageDialog(gMenu.getGroupWorkspace().getFrame(), "Sorry, The Insight user server could not be contacted.\nPlease try again later.", "Insight User Server Offline", JOptionPane.WARNING_MESSAGE);
					}
					iuc.closeConnection();
				}
			}
			else {
				if (InsightConstants.USE_RESOURCE_BUNDLE) {
					JButton okay = GroupWorkspaceMenu.createSmallSubMenuButton(new KeyString("T_OK"), "cancel", gMenu);
					gMenu.showMessage(new ResourceBundleString[]{new KeyString("T_UNABLE_TO_SAVE_FILE")}, new ResourceBundleString[]{new KeyString("T_SAVING_ERROR")}, okay);
				}
				else {
					JButton okay = GroupWorkspaceMenu.createSmallSubMenuButton("ok", "cancel", gMenu);
					gMenu.showMessage("Unable to save file.  The group data could not be downloaded.", "Saving Error", okay);
				}
				return;
			}

			// After a successful save the saving window is released before the optional close.
			gMenu.getGroupWindowManager().setSavingWindow(null);
			if (closeAfterSave) {
				savingWindow.closeGroup();
			}
		}
		// Runs on every path that reaches the end: a state above 0 moves on to the next modified
		// window, otherwise the menus close. The early returns above skip this step and leave the
		// saving window set.
		if (appState > 0) {
			promptNextModified(appState);
		}
		else {
			gMenu.deselectMenus();
		}
	}


	/**
	 * Saves the current search results set into an image group file.
	 */
	protected void saveSearchResultsGroupFileNow(boolean closeAfterSave, int appState, GroupAttributes ga) {
		// Falls back to the active window. The downloaded group file's image list is replaced by
		// the window's current search results and its creator set to the current user. Unlike
		// saveGroupFileNow, no open presentations are saved, the file is not updated through a
		// collection client, and no local links are attached.
		GroupWindow savingWindow = gMenu.getGroupWindowManager().getSavingWindow();
		if (savingWindow == null) {
			savingWindow = gMenu.getGroupWindowManager().getActiveWindow();
		}
		if (savingWindow != null && ga != null && ga.getGroupName() != null) {
			ImageGroupFile igf = savingWindow.getMultiGroupInfo().getImageGroupFile();
			InsightSmartClientResults[] searchResults = savingWindow.getCurrentSearchResults();
			Vector searchImagesInGroup = GroupWindow.convertIscrsToIigs(searchResults);
			if (igf != null) {
				igf.setCreator(gMenu.getInsight().getInsightUsername(), gMenu.getInsight().getInsightPassword());
				igf.setImagesInGroup(searchImagesInGroup);
			}
			else {
				if (InsightConstants.USE_RESOURCE_BUNDLE) {
					JButton okay = GroupWorkspaceMenu.createSmallSubMenuButton(new KeyString("T_OK"), "cancel", gMenu);
					gMenu.showMessage(new ResourceBundleString[]{new KeyString("T_UNABLE_TO_SAVE_FILE")},new ResourceBundleString[]{new KeyString("T_SAVING_ERROR")}, okay);
				}
				else {
					JButton okay = GroupWorkspaceMenu.createSmallSubMenuButton("ok", "cancel", gMenu);
					gMenu.showMessage("Unable to save file.  The group data could not be downloaded.", "Saving Error", okay);
				}
				return;
			}
			// The name is cleaned and cut at the first dot, as for a normal group save.
			String groupFilename = prepareImageGroupFileName(ga.getGroupName());
			igf.setGroupName(groupFilename);

			// The local branch writes the file the same way but leaves the window's title and
			// attributes as they are; saveResultsAsGroupFileToLocalDisk opens the written file
			// afterwards.
			if (ga.getGroupType() == GroupAttributes.LOCAL_DISK_GROUP && ga.getFilePath() != null) {
				try {
					File groupFile = new File(ga.getFilePath());
					if (groupFile.exists()) {
						groupFile.delete();
					}
					FileOutputStream fos = new FileOutputStream(groupFile);
					ObjectOutputStream oos = InsightPkgRemoverOutputStream.getInstance(fos);
					igf.trimToSize(); // Remove unused space at end of Vector.
					oos.writeObject(igf);
					oos.close();
					fos.close();
					ga.setGroupName(igf.getGroupName());
				}
				catch (Exception exc) {
					if (InsightConstants.USE_RESOURCE_BUNDLE) {
						JButton okay = GroupWorkspaceMenu.createSmallSubMenuButton(new KeyString("T_OK"), "cancel", gMenu);
						gMenu.showMessage(new ResourceBundleString[]{new KeyString("T_THERE_WAS_AN_ERROR_SAVING")}, new ResourceBundleString[]{new KeyString("T_SAVING_ERROR")}, okay);
					}
					else {
						JButton okay = GroupWorkspaceMenu.createSmallSubMenuButton("ok", "cancel", gMenu);
						gMenu.showMessage("There was an error saving to that file.", "Saving Error", okay);
					}
					return;
				}
			}
			else  { // Save to server
				if ((ga.getGroupType() != GroupAttributes.USER_SERVER_GROUP && ga.getGroupType() != GroupAttributes.USER_SERVER_GROUP_FOLDER) ||
						!gMenu.getInsight().canSaveToUserGroup(ga.getUserGroupName(), ga.getUserGroupCodeKey())) {
					// Cannot save to server
					if (InsightConstants.USE_RESOURCE_BUNDLE) {
						JButton okay = GroupWorkspaceMenu.createSmallSubMenuButton(new KeyString("T_OK"), "cancel", gMenu);
						gMenu.showMessage(new ResourceBundleString[]{new KeyString("T_YOU_DO_NOT_HAVE_PERMISSION_TO_SAVE")}, new ResourceBundleString[]{new KeyString("T_NO_SAVE_PERMISSION")}, okay);
					}
					else {
						JButton okay = GroupWorkspaceMenu.createSmallSubMenuButton("ok", "cancel", gMenu);
						gMenu.showMessage("You do not have permission to save this image group.", "No Save Permission", okay);
					}
					return;
				}
				InsightUserClient iuc = new InsightUserClient(LunaClientBase.USER_SERVER_ADDRESS);
				if (iuc.isConnectionGood()) {
					boolean saved = iuc.saveImageGroupFile(ga.getUserGroupName(), ga.getUserGroupCodeKey(), ga.getFolderID(), igf, gMenu.getInsight().canDeleteFromUserGroup(ga.getUserGroupName(), ga.getUserGroupCodeKey()));
					debugOut("saveGroupFileNow, saved: " + saved);
					if (!saved) {
						if (InsightConstants.USE_RESOURCE_BUNDLE) {
							JButton okay = GroupWorkspaceMenu.createSmallSubMenuButton(new KeyString("T_OK"), "cancel", gMenu);
							gMenu.showMessage(new ResourceBundleString[]{new KeyString("T_YOU_DO_NOT_HAVE_PERMISSION")}, new ResourceBundleString[]{new KeyString("T_SAVING_ERROR")}, okay);
						}
						else {
							JButton okay = GroupWorkspaceMenu.createSmallSubMenuButton("ok", "cancel", gMenu);
							gMenu.showMessage("You do not have permission to overwrite the existing image group. Please use a different name.", "Saving Error", okay);
						}								
						return;
					}
					// After a server save the new group is opened through gMenu.openGroupFile, so
					// the results appear as a group of their own.
					ga.setGroupName(igf.getGroupName());
					gMenu.openGroupFile(ga);
				}
				else if (InsightConstants.USE_RESOURCE_BUNDLE) {
					ResourceBundleString[] message = {new KeyString("T_USER_SERVER_UNAVAILABLE"), new ValueString("\n"), new KeyString("T_TRY_LATER")};
					ResourceBundleString[] title = {new KeyString("T_USER_SERVER_OFFLINE_TITLE_BAR")};
					LocaleAwareJDialog.showConfirmDialog(gMenu.getGroupWorkspace().getFrame(), message, title, LocaleAwareJDialog.OK_OPTION, JOptionPane.WARNING_MESSAGE);
				}
				else {
					JOptionPane.showMessageDialog(gMenu.getGroupWorkspace().getFrame(), "Sorry, The Insight user server could not be contacted.\nPlease try again later.", "Insight User Server Offline", JOptionPane.WARNING_MESSAGE);
				}
				iuc.closeConnection();
			}

			// The saving window is released and optionally closed, as in saveGroupFileNow.
			gMenu.getGroupWindowManager().setSavingWindow(null);
			if (closeAfterSave) {
				savingWindow.closeGroup();
			}
		}
		if (appState > 0) {
			promptNextModified(appState);
		}
		else {
			gMenu.deselectMenus();
		}
	}

	/**
	 * Displays the group title exists alert.
	 */
	protected void saveDbGroupOverwritePrompt(boolean closeAfterSave, int appState, String groupName) {
		// No overwrite is offered for collection server groups: the message's only button sends
		// cancel and asks for another name. The state is stored with it; without DB save rights
		// the menus just close.
		if (gMenu.getInsight().canSaveDbGroups()) {
			if (InsightConstants.USE_RESOURCE_BUNDLE) {
				JButton okay = GroupWorkspaceMenu.createSmallSubMenuButton(new KeyString("T_OK"), "cancel", gMenu);
				gMenu.showMessage(new ResourceBundleString[]{new ValueString("'" + groupName + "' "), new KeyString("T_ALREADY_EXISTS_PLEASE_USE_DIFFERENT_NAME")}, new ResourceBundleString[]{new KeyString("T_GROUP_EXISTS")}, okay);
			}
			else {
				JButton okay = GroupWorkspaceMenu.createSmallSubMenuButton("okay", "cancel", gMenu);
				gMenu.showMessage("'" + groupName + "' already exists.  Please use a different name.", "Group Exists", okay);
			}
			gMenu.getInsight().applicationState = appState;
		}
		else {
			gMenu.deselectMenus();
		}
	}


	protected void saveAsDbGroupNow(String title, boolean closeAfterSave) {
		// Nothing happens without DB save rights. An empty or blank title skips the save but still
		// runs the state follow-up.
		if (gMenu.getInsight().canSaveDbGroups()) {
			try {
				GroupWindow gw = gMenu.getGroupWindowManager().getSavingWindow();
				if (gw == null) {
					gw = gMenu.getGroupWindowManager().getActiveWindow();
				}
				if (gw != null) {
					if (InsightUtilities.isNonEmpty(title)) {
						// The changed flag is forced on for the saveAs call and put back
						// afterwards for an existing group; a new group keeps whatever saveAs
						// left.
						boolean oldChanged = gw.changes;
						boolean isNewGroup = gw.newGroup;
						gw.changes = true;

						gw.saveAs(title, closeAfterSave);

						// Restore the changed flag unless this is a new group.
						if (!isNewGroup) {
							gw.changes = oldChanged;
						}
						// Without a close, the window's attributes now point to the collection
						// server group of that title.
						if (!closeAfterSave) {
							GroupAttributes ga = new GroupAttributes();
							ga.setGroupName(title);
							ga.setGroupType(GroupAttributes.COLLECTION_SERVER_GROUP);
							gw.setGroupAttributes(ga);
						}
					}
				}
				if (gMenu.getInsight().applicationState > 0) {
					promptNextModified(gMenu.getInsight().applicationState);
				}
				else {
					gMenu.deselectMenus();
				}
			}
			catch (GroupSaveException gse) {
				// A failed save shows a message and skips the state follow-up.
				debugOut("Exception in saveAsDbGroupNow(): GroupSaveException: " + gse);
				if (InsightConstants.USE_RESOURCE_BUNDLE) {
					gMenu.showMessage(new ResourceBundleString[]{new KeyString("T_GROUP_SAVE_FAILED")}, new ResourceBundleString[]{new KeyString("T_GROUP_SAVE_FAILED")}, GroupWorkspaceMenu.createSmallSubMenuButton(new KeyString("T_OK"), "cancel", gMenu));
				}
				else {
					gMenu.showMessage(gse.toString(), "Group save failed.", GroupWorkspaceMenu.createSmallSubMenuButton("okay", "cancel", gMenu));
				}
			}
		}
	}


	/**
	 * Displays a confirmation prompt for overwriting a local/user group.
	 */
	protected void saveGroupFileOverwritePrompt(boolean closeAfterSave, int appState, GroupAttributes ga) {
		// ga is parked in the window manager because the OK button carries only a command string;
		// CMD_SAVE_AS_TO_USER_SERVER and its close form read it back with getSaveAttributes.
		// Cancel sends "cancel". The state is stored so the confirmed save, which reads
		// applicationState, can pass it on.
		gMenu.getGroupWindowManager().setSaveAttributes(ga);
		if (InsightConstants.USE_RESOURCE_BUNDLE) {
			JButton okay;
			if (closeAfterSave) {
				okay = GroupWorkspaceMenu.createSmallSubMenuButton(new KeyString("T_OK"), CMD_SAVE_AS_TO_USER_SERVER_AND_CLOSE, gMenu);
			}
			else {
				okay = GroupWorkspaceMenu.createSmallSubMenuButton(new KeyString("T_OK"), CMD_SAVE_AS_TO_USER_SERVER, gMenu);
			}
			gMenu.showMessage(new ResourceBundleString[]{new ValueString("'" + ga.getGroupName() + "' already exists in user group " + ga.getUserGroupName() + ".  "), new KeyString("T_REPLACE_THE_FILE")}, new ResourceBundleString[]{new KeyString("T_FILE_EXISTS")}, okay, GroupWorkspaceMenu.createSmallSubMenuButton(new KeyString("T_CANCEL"), "cancel", gMenu));
		}
		else {
			JButton okay;
			if (closeAfterSave) {
				okay = GroupWorkspaceMenu.createSmallSubMenuButton("okay", CMD_SAVE_AS_TO_USER_SERVER_AND_CLOSE, gMenu);
			}
			else {
				okay = GroupWorkspaceMenu.createSmallSubMenuButton("okay", CMD_SAVE_AS_TO_USER_SERVER, gMenu);
			}
			gMenu.showMessage("'" + ga.getGroupName() + "' already exists in user group " + ga.getUserGroupName() + ".  Replace the file?", "File Exists", okay, GroupWorkspaceMenu.createSmallSubMenuButton("cancel", "cancel", gMenu));
		}
		gMenu.getInsight().applicationState = appState;
	}

	protected void saveGroupFileToLocalDisk(boolean savingWindowSet, boolean closeAfterSave, String newName) {
		debugOut("In saveGroupFileToLocalDisk()");
		// The state is read before deselectMenus and passed on unchanged to saveGroupFileNow.
		int appState = gMenu.getInsight().applicationState;
		gMenu.deselectMenus();

		GroupWindow gw;
		if (savingWindowSet) {
			gw = gMenu.getGroupWindowManager().getSavingWindow();
		}
		else {
			gw = gMenu.getGroupWindowManager().getActiveWindow();
		}

		if (gw != null) {
			gMenu.getGroupWindowManager().setSavingWindow(gw);
			// A SAVE-mode FileDialog is modal, so show() returns once the user has chosen or
			// cancelled; getFile is null on cancel and nothing is saved.
			FileDialog fileDialog = new FileDialog(gMenu.getGroupWorkspace().getFrame(), "Specify Destination File", FileDialog.SAVE);

			// Add filter so that only image group files (.grp) are displayed.
			ExtensionFileFilter filter = new ExtensionFileFilter("grp", "Image Group Files");
			fileDialog.setFilenameFilter(filter);

			// The suggested file is the cleaned new name, or the window's group name when none was
			// typed, plus ".grp". The starting directory is the last one used in this panel, or
			// GROUP_FILE_PATH before any save.
			if (newName != null && newName.length() > 0) {
				fileDialog.setFile(GroupWorkspace.cleanFilename(newName) + ".grp");
			}
			else {
				fileDialog.setFile(GroupWorkspace.cleanFilename(gw.getGroupName()) + ".grp");
			}
			if (groupFilePath != null) {
				fileDialog.setDirectory(groupFilePath);
			}
			else {
				fileDialog.setDirectory(InsightConstants.GROUP_FILE_PATH);
			}
			fileDialog.show();
			if (fileDialog.getFile() != null) {
				// The directory is remembered for the next save. ".grp" is appended when missing,
				// so "trip" becomes "trip.grp", and the full path is the directory string followed
				// by the file name.
				groupFilePath = fileDialog.getDirectory();
				String groupFilename = fileDialog.getFile();
				if (!groupFilename.endsWith(".grp")) {
					groupFilename += ".grp";
				}
				GroupAttributes ga = new GroupAttributes();
				ga.setGroupType(GroupAttributes.LOCAL_DISK_GROUP);
				ga.setGroupName(groupFilename);
				ga.setFilePath(groupFilePath + groupFilename);
				saveGroupFileNow(closeAfterSave, appState, ga);
			}
		}
		else {
			debugOut("saveGroupFile: gw is null.");
		}
	}

	protected void saveSearchResultsAsGroup(boolean closeAfterSave, int appClosing) {
		// Search results use the same Save As view with the results flag set.
		saveAsGroup(closeAfterSave, true, appClosing);
	}


	/**
	 * Displays Group title alert. 
	 */
	protected void saveResultsAsDbGroupOverwritePrompt(boolean closeAfterSave, String groupName) {
		// Same refusal as saveDbGroupOverwritePrompt, but the application state is not stored.
		if (gMenu.getInsight().canSaveDbGroups()) {
			if (InsightConstants.USE_RESOURCE_BUNDLE) {
				gMenu.showMessage(new ResourceBundleString[]{new ValueString("'" + groupName + "' "), new KeyString("T_ALREADY_EXISTS_PLEASE_USE_DIFFERENT_NAME")}, new ResourceBundleString[]{new KeyString("T_GROUP_EXISTS")}, GroupWorkspaceMenu.createSmallSubMenuButton(new KeyString("T_OK"), "cancel", gMenu));
			}
			else {
				gMenu.showMessage("'" + groupName + "' already exists.  Please use a different name.", "Group Exists", GroupWorkspaceMenu.createSmallSubMenuButton("okay", "cancel", gMenu));
			}
		}
		else {
			gMenu.deselectMenus();
		}
	}


	protected void saveResultsAsDbGroupNow(String title, boolean closeAfterSave) {
		// Without DB save rights nothing happens. After a save, the new group is opened from
		// attributes built from the title and the predominant collection, and the menus close with
		// no state follow-up.
		if (gMenu.getInsight().canSaveDbGroups()) {
			try {
				GroupWindow gw = gMenu.getGroupWindowManager().getSavingWindow();
				if (gw == null) {
					gw = gMenu.getGroupWindowManager().getActiveWindow();
				}
				if (gw != null) {
					if (!title.equals("")) {
						gw.saveSearchResultsAs(title, closeAfterSave);
						GroupAttributes ga = new GroupAttributes();
						ga.setGroupName(title);
						ga.setGroupType(GroupAttributes.COLLECTION_SERVER_GROUP);
						ga.setCollectionKey(gw.predominantGI.getTci());

						// Do this so that we load the group and set the attributes correctly.
						gMenu.openGroup(ga);
					}
				}
				gMenu.deselectMenus();
			}
			catch (GroupSaveException gse) {
				debugOut("Exception in saveResultsAsDbGroupNow(): GroupSaveException: " + gse);
				if (InsightConstants.USE_RESOURCE_BUNDLE) {
					gMenu.showMessage(new ResourceBundleString[]{new KeyString("T_GROUP_SAVE_FAILED")}, new ResourceBundleString[]{new KeyString("T_GROUP_SAVE_FAILED")}, GroupWorkspaceMenu.createSmallSubMenuButton(new KeyString("T_OK"), "cancel", gMenu));
				}
				else {
					gMenu.showMessage(gse.toString(), "Group save failed.", GroupWorkspaceMenu.createSmallSubMenuButton("okay", "cancel", gMenu));
				}
			}
		}
	}


	/**
	 * Displays a confirmation prompt for overwriting a search results group of the same name.
	 */
	protected void saveSearchResultsGroupFileOverwritePrompt(boolean closeAfterSave, int appState, GroupAttributes ga) {
		// Parallel to saveGroupFileOverwritePrompt; the confirming commands are the results forms,
		// which read the parked attributes in handleCommand.
		gMenu.getGroupWindowManager().setSaveAttributes(ga);
		if (InsightConstants.USE_RESOURCE_BUNDLE) {
			JButton okay;
			if (closeAfterSave) {
				okay = GroupWorkspaceMenu.createSmallSubMenuButton(new KeyString("T_OK"), CMD_SAVE_AS_RESULTS_TO_USER_SERVER_AND_CLOSE, gMenu);
			}
			else {
				okay = GroupWorkspaceMenu.createSmallSubMenuButton(new KeyString("T_OK"), CMD_SAVE_AS_RESULTS_TO_USER_SERVER, gMenu);
			}
			gMenu.showMessage(new ResourceBundleString[]{new ValueString("'" + ga.getGroupName() + "' already exists in user group " + ga.getUserGroupName() + ".  "), new KeyString("T_REPLACE_THE_FILE")}, new ResourceBundleString[]{new KeyString("T_FILE_EXISTS")}, okay, GroupWorkspaceMenu.createSmallSubMenuButton(new KeyString("T_CANCEL"), "cancel", gMenu));
		}
		else {
			JButton okay;
			if (closeAfterSave) {
				okay = GroupWorkspaceMenu.createSmallSubMenuButton("okay", CMD_SAVE_AS_RESULTS_TO_USER_SERVER_AND_CLOSE, gMenu);
			}
			else {
				okay = GroupWorkspaceMenu.createSmallSubMenuButton("okay", CMD_SAVE_AS_RESULTS_TO_USER_SERVER, gMenu);
			}	
			gMenu.showMessage("'" + ga.getGroupName() + "' already exists in user group " + ga.getUserGroupName() + ".  Replace the file?", "File Exists", okay, GroupWorkspaceMenu.createSmallSubMenuButton("cancel", "cancel", gMenu));
		}
		gMenu.getInsight().applicationState = appState;
	}


	protected void saveResultsAsGroupFileToLocalDisk(boolean savingWindowSet, boolean closeAfterSave, String newName) {
		debugOut("In saveResultsAsGroupFileToLocalDisk()");
		// Same dialog steps as saveGroupFileToLocalDisk; after saveSearchResultsGroupFileNow the
		// chosen file is opened with openLocalGroupFile.
		int appState = gMenu.getInsight().applicationState;
		gMenu.deselectMenus();

		GroupWindow gw;
		if (savingWindowSet) {
			gw = gMenu.getGroupWindowManager().getSavingWindow();
		}
		else {
			gw = gMenu.getGroupWindowManager().getActiveWindow();
		}

		if (gw != null) {
			gMenu.getGroupWindowManager().setSavingWindow(gw);
			FileDialog fileDialog = new FileDialog(gMenu.getGroupWorkspace().getFrame(), "Specify Destination File", FileDialog.SAVE);

			// Add filter so that only image group files (.grp) are displayed.
			ExtensionFileFilter filter = new ExtensionFileFilter("grp", "Image Group Files");
			fileDialog.setFilenameFilter(filter);

			if (newName != null && newName.length() > 0) {
				fileDialog.setFile(GroupWorkspace.cleanFilename(newName) + ".grp");
			}
			else {
				fileDialog.setFile(GroupWorkspace.cleanFilename(gw.getGroupName()) + ".grp");
			}
			if (groupFilePath != null) {
				fileDialog.setDirectory(groupFilePath);
			}
			else {
				fileDialog.setDirectory(InsightConstants.GROUP_FILE_PATH);
			}
			fileDialog.show();
			if (fileDialog.getFile() != null) {
				groupFilePath = fileDialog.getDirectory();
				String groupFilename = fileDialog.getFile();
				if (!groupFilename.endsWith(".grp")) {
					groupFilename += ".grp";
				}
				GroupAttributes ga = new GroupAttributes();
				ga.setGroupType(GroupAttributes.LOCAL_DISK_GROUP);
				ga.setGroupName(groupFilename);
				ga.setFilePath(groupFilePath + groupFilename);
				saveSearchResultsGroupFileNow(closeAfterSave, appState, ga);
				gMenu.openLocalGroupFile(ga);
			}
		}
		else {
			debugOut("saveResultsAsGroupFileToLocalDisk: gw is null.");
		}
	}


	/**
	 * Does nothing.
	 */
	protected void menuOpenGroups() {
		
	}


	/**
	 * Display a confirmation box.
	 */
	protected void deleteGroupPrompt() {
		// Read-only groups get no prompt. The active window is stored as the saving window, so
		// deleteGroup, reached from the Delete button's "delete-group" command, acts on it.
		GroupWindow gw = gMenu.getGroupWindowManager().getActiveWindow();
		if (gw != null) {
			if (gw.isReadOnly()) {
				return;
			}

			gMenu.getGroupWindowManager().setSavingWindow(gw);
			JButton okay;
			JButton cancel;
			if (InsightConstants.USE_RESOURCE_BUNDLE) {
				okay = GroupWorkspaceMenu.createSmallSubMenuButton(new KeyString("T_DELETE"), "delete-group", gMenu);
				cancel = GroupWorkspaceMenu.createSmallSubMenuButton(new KeyString("T_CANCEL"), "cancel", gMenu);
			}
			else {
				okay = GroupWorkspaceMenu.createSmallSubMenuButton("delete", "delete-group", gMenu);
				cancel = GroupWorkspaceMenu.createSmallSubMenuButton("cancel", "cancel", gMenu);
			}
			if (InsightConstants.USE_RESOURCE_BUNDLE) {
				gMenu.showMessage(new ResourceBundleString[]{new KeyString("T_ARE_YOU_SURE_GROUP"), new KeyString("T_SPACE_CHAR"), new ValueString(gw.getGroupName() + "?")}, new ResourceBundleString[]{new KeyString("T_DELETE_GROUP")}, okay, cancel);
			}
			else {
				gMenu.showMessage("Are you sure you want to delete group " + gw.getGroupName() + "?", "Delete Group", okay, cancel);
			}
		}
	}


	/**
	 * Confirmed. Delete the file.
	 */
	protected void deleteGroup() {
		GroupWindow gw = gMenu.getGroupWindowManager().getSavingWindow();
		// Works on the saving window set by deleteGroupPrompt and skips read-only groups again.
		if (gw != null && !gw.isReadOnly()) {
			GroupAttributes ga = gw.getGroupAttributes();
			if (ga.getGroupType() == GroupAttributes.LOCAL_DISK_GROUP) {
				File groupFile = new File(ga.getFilePath());
				// A local group is deleted only when its file exists, and the window closes only
				// if the file was really removed.
				if (groupFile.exists()) {
					boolean deleted = groupFile.delete();
					if (deleted) {
						gw.closeGroup();
					}
					else {
						if (InsightConstants.USE_RESOURCE_BUNDLE) {
							ResourceBundleString[] theMessage = {new KeyString("T_UNABLE_TO_DELETE_GROUP_FROM_LOCAL_DISK"), new ValueString("\n")};
							ResourceBundleString[] title = {new KeyString("T_DELETE_GROUP_FAILED_TITLE_BAR")};
							LocaleAwareJDialog.showConfirmDialog(gMenu.getGroupWorkspace().getFrame(), theMessage, title,
									LocaleAwareJDialog.OK_OPTION, JOptionPane.WARNING_MESSAGE);
						}
						else {
							JOptionPane.showMessageDialog(gMenu.getGroupWorkspace().getFrame(), "Unable to delete group from local disk.", "Delete Group Failed", JOptionPane.WARNING_MESSAGE);
						}
					}
				}
				else {
					if (InsightConstants.USE_RESOURCE_BUNDLE) {
						ResourceBundleString[] theMessage = {new KeyString("T_LOCAL_GROUP_FILE"), new ValueString(" '" + ga.getFilePath() + "' "), new KeyString("T_NOT_FOUND"), new ValueString("\n"), new KeyString("T_UNABLE_TO_DELETE_GROUP")};
						ResourceBundleString[] title = {new KeyString("T_DELETE_GROUP_FAILED_TITLE_BAR")};
						LocaleAwareJDialog.showConfirmDialog(gMenu.getGroupWorkspace().getFrame(), theMessage, title,
								LocaleAwareJDialog.OK_OPTION, JOptionPane.WARNING_MESSAGE);
					}
					else {
						JOptionPane.showMessageDialog(gMenu.getGroupWorkspace().getFrame(), "Local group file '" + ga.getFilePath() + "' not found.  Unable to delete group.", "Delete Group Failed", JOptionPane.WARNING_MESSAGE);
					}
				}
			}
			else {
				if (ga.getGroupType() == GroupAttributes.USER_SERVER_GROUP ||
						ga.getGroupType() == GroupAttributes.USER_SERVER_GROUP_FOLDER) {

					InsightUserClient iuc = new InsightUserClient(LunaClientBase.USER_SERVER_ADDRESS);
					if (iuc.isConnectionGood()) {
						// The server delete takes the user's credentials, the group's user group,
						// folder and name, and the delete permission flag. A refusal shows a
						// message and returns before the menus close.
						boolean deleted = iuc.deleteImageGroupFile(gMenu.getInsight().getInsightUsername(), gMenu.getInsight().getInsightPassword(), ga.getUserGroupName(), ga.getUserGroupCodeKey(), ga.getFolderID(), ga.getGroupName(), gMenu.getInsight().canDeleteFromUserGroup(ga.getUserGroupName(), ga.getUserGroupCodeKey()));
						if (deleted) {
							gw.closeGroup();
						}
						else {
							if (InsightConstants.USE_RESOURCE_BUNDLE) {
								gMenu.showMessage(new ResourceBundleString[]{new KeyString("T_YOU_DO_NOT_HAVE_PERMISSION_TO_DELETE")}, new ResourceBundleString[]{new KeyString("T_DELETE_GROUP_FAILED")}, GroupWorkspaceMenu.createSmallSubMenuButton(new KeyString("T_OK"), "cancel", gMenu));
							}
							else {
								gMenu.showMessage("You do not have permission to delete this image group.", "Delete Group Failed", GroupWorkspaceMenu.createSmallSubMenuButton("ok", "cancel", gMenu));
							}
							debugOut("Unable to delete group from user server.");
							return;
						}
					}
					else {
						if (InsightConstants.USE_RESOURCE_BUNDLE) {
							ResourceBundleString[] theMessage = {new KeyString("T_UNABLE_TO_CONTACT_USER_SERVER"), new ValueString("\n")};
							ResourceBundleString[] title = {new KeyString("T_DELETE_GROUP_FAILED_TITLE_BAR")};
							LocaleAwareJDialog.showConfirmDialog(gMenu.getGroupWorkspace().getFrame(), theMessage, title,
									LocaleAwareJDialog.OK_OPTION, JOptionPane.WARNING_MESSAGE);
						}
						else {
							JOptionPane.showMessageDialog(gMenu.getGroupWorkspace().getFrame(), "Unable to contact the user server.", "Delete Group Failed", JOptionPane.WARNING_MESSAGE);
						}
						debugOut("Unable to contact user server.");
					}
					iuc.closeConnection();
				}
				else if (ga.getGroupType() == GroupAttributes.COLLECTION_SERVER_GROUP) {
					// Collection server groups need DB delete rights, and the window's own
					// deleteGroup does the rest.
					if (!gMenu.getInsight().canDeleteDbGroups()) {
						if (InsightConstants.USE_RESOURCE_BUNDLE) {
							gMenu.showMessage(new ResourceBundleString[]{new KeyString("T_YOU_DO_NOT_HAVE_PERMISSION_TO_DELETE_IMAGE_GROUPS")}, new ResourceBundleString[]{new KeyString("T_DELETE_GROUP_FAILED")}, GroupWorkspaceMenu.createSmallSubMenuButton(new KeyString("T_OK"), "cancel", gMenu));
						}
						else {
							gMenu.showMessage("You do not have permission to delete image groups from this collection.", "Delete Group Failed", GroupWorkspaceMenu.createSmallSubMenuButton("ok", "cancel", gMenu));
						}
						return;
					}
					gw.deleteGroup();
				}
			}
		}
		// Reached after every branch except the two early returns.
		gMenu.deselectMenus();
	}


	/**
	 * Closes the active group window and, if the application is changing state,
	 * continues with the next modified window.
	 */
	public void closeGroup() {
		// The state is read before closing, so the follow-up uses the value in force when the
		// close was asked for.
		int appClosing = gMenu.getInsight().applicationState;
		GroupWindow gw = gMenu.getGroupWindowManager().getActiveWindow();
		if (gw != null) {
			gw.closeGroup();
		}
		if (appClosing > 0) {
			promptNextModified(appClosing);
		}
		else {
			gMenu.deselectMenus();
		}
	}

	/**
	 * Prepares an ImageGroupFile for saving by attaching the local links that belong to this group.
	 */
	protected void setLocalLinks(ImageGroupFile igf, String originalName) {
		// Collects, across all images in the file, the local links that belong to this group and
		// stores them in the file. igf's name is already the new one when saveGroupFileNow calls
		// this, so originalName covers links signed before a rename.
		if (igf != null) {
			List links = new Vector(0);
			List imagesInGroup = igf.getImagesInGroup();
			// Example: a group renamed from "Old" to "New" keeps a link signed "Old" or "New" or
			// unsigned, re-signed as "New", and drops a link signed "Other".
			for (int i=0;imagesInGroup != null && i < imagesInGroup.size();i++) {
				ImageInGroup iig = ((ImageInGroup)imagesInGroup.get(i));
				List linksForImage = gMenu.getInsight().getLocalLinks(iig, iig.getImageID());

				for (int j=0;linksForImage != null && j < linksForImage.size();j++) {
					LinkData aLink = (LinkData)linksForImage.get(j);
					// Either the link belongs to this group's current or original name, or
					// the groupSignature is empty
					if ((InsightUtilities.isEmpty(aLink.getGroupSignature())) || (InsightUtilities.compareStrings(aLink.getGroupSignature(), igf.getGroupName())==0) || (InsightUtilities.compareStrings(aLink.getGroupSignature(), originalName)==0)) {
						// Set the signature to the group's new name.
						aLink.setGroupSignature(igf.getGroupName());
						links.add(aLink);
					}
				}
			}
			// The kept links replace whatever links the file held, so a file with no matching
			// links ends up with an empty list.
			igf.setLinks(links);
		}
	}

	protected Rectangle getInnerBounds() {
		return SimpleComponent.getInnerBounds(this);
	}
	
	/**
	 * Takes in a group name, and prepares a string to be turned into an image
	 * group file.
	 */
	protected String prepareImageGroupFileName(String igfName) {
		// The name is cleaned, then cut before the first dot when that dot is not the first
		// character: "trip.grp" gives "trip", "a.b.c" gives "a", and ".hidden" stays as it is.
		String newName = GroupWorkspace.cleanFilename(igfName);
		int dotPosition = newName.indexOf(".");
		if (dotPosition > 0) {
			newName = newName.substring(0, dotPosition);
		}
		return newName;
	}


	/**
	 * Updates the status message to the given text.
	 * @param message The new message to display in the status bar.
	 */
	protected void updateStatusMessage(String message) {
		gMenu.setMenuTitle(message, true);
	}

	/**
	 * Updates the status message to the given array of resource bundle strings.
	 * @param message The new message to display in the status bar.
	 */
	protected void updateStatusMessage(ResourceBundleString[] message) {
		gMenu.setMenuTitle(message, true);
	}

	/**
	 * Returns the line separating the collection list from the description panel.
	 * 
	 * @return JLabel the data divider panel
	 */
	public JLabel getDataDivider() {
		return dataDivider;
	}
	/**
	 * Implementation of the GroupSelectionTreeListener interface.
	 */
	public void selectionComplete(BaseGroupSelectionTree tree) {
		// Only selections in this panel's own save tree count. The chosen node is kept in
		// selectedNode for the user-server branches of handleCommand, and a folder or user group
		// node sends toUserServerCmd, a collection server node toCollectionServerCmd, a local disk
		// node toLocalDiskCmd, and any other node an empty command to gMenu.respondToAction.
		if (groupSaveTree == tree) {
			selectedNode = groupSaveTree.getSelectedNode();
			if (selectedNode != null) {
				String cmd = "";

				if (selectedNode.isFolderNode() || selectedNode.groupType == GroupAttributes.USER_SERVER_GROUP) {
					cmd = toUserServerCmd;
				}
				else if (selectedNode.groupType == GroupAttributes.COLLECTION_SERVER_GROUP) {
					cmd = toCollectionServerCmd;
				}
				else if (selectedNode.groupType == GroupAttributes.LOCAL_DISK_GROUP) {
					cmd = toLocalDiskCmd;
				}
				gMenu.respondToAction(cmd);
			}
		}
	}

}
