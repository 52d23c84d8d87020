package com.talrabex.insight.client.groupworkspace;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.ExtensionFileFilter;
import com.talrabex.insight.client.GroupAttributes;
import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.client.InsightResourceBundleManager;
import com.talrabex.insight.client.LocaleAwareJDialog;
import com.talrabex.insight.client.LocaleAwareJLabel;
import com.talrabex.insight.client.LunaClientBase;
import com.talrabex.insight.client.MultiGroupInformation;
import com.talrabex.insight.client.Repainter;
import com.talrabex.insight.client.SimpleComponent;
import com.talrabex.insight.client.presentation.PresentationGroupThumbnail;
import com.talrabex.insight.server.CollectionKeyDistributor;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.ImageGroupFile;
import com.talrabex.insight.server.ImageInGroup;
import com.talrabex.insight.server.InsightSmartClient;
import com.talrabex.insight.server.InsightUserClient;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.KeyString;
import com.talrabex.insight.server.ResourceBundleString;
import com.talrabex.insight.server.TrinityCollectionInfo;
import com.talrabex.insight.server.ValueString;
import com.talrabex.insight.server.VirtualCollectionInfo;
import com.talrabex.insight.server.io.InsightPkgSetterInputStream;
import com.talrabex.insight.server.links.LinkData;
import com.talrabex.insight.server.presentation.ImageSeries;

import java.awt.FileDialog;
import java.awt.Rectangle;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

//******************************************************************************
// OpenGroupHandler
//******************************************************************************
/**
 * This class performs the actual work of opening a group or collection.
 */
public class OpenGroupHandler extends JPanel implements MenuHandler, GroupSelectionTreeListener {

	private static final long serialVersionUID = 4572607330589440614L;

	// A couple of internal commands
	public static final String CMD_MENU_OPEN_GROUP = "menu-open-group";
	public static final String CMD_OPEN_GROUP = "open-group";
	public static final String CMD_OPEN_GROUP_FROM_OPEN_COLLECTIONS = "open-group-from-open-collections";
	public static final String CMD_OPEN_GROUP_OPEN_NECESSARY_COLLECTIONS = "open-group-open-necessary-collections";
	public static final String CMD_OPEN_PRESENTATION = "open-play-presentation";
	public static final String CMD_MENU_EDIT_VIRTUAL_COLLECTION = "edit-virtual-collection";

	// The GroupWorkspaceMenu that this handler is attached to
	protected GroupWorkspaceMenu gMenu;

	//Store the last image group file and ga sent to this class to open
	//in case the we need to retry after the user chooses to open from
	//currently open collections
	protected GroupAttributes openGa;
	/**
	 * Set by openGroupFileNow and cleared by menuOpenGroup; both must be non-null for a retry
	 * command to do anything.
	 */
	protected ImageGroupFile openIgf;

	/**
	 * Print a debug message.
	 */
	public static void debugOut(String message) {
		debugOut(message, Debug.MEDIUM);
	}

	/**
	 * Print a debug message.
	 */
	public static void debugOut(String message, int dlevel) {
		Debug.debugOut("OpenGroupHandler: " + message, dlevel);
	}

	/**
	 * Gets the ImageGroupFile object which is represented by the given file path.
	 */
	public static ImageGroupFile getImageGroupFile(String thePath) {
		ImageGroupFile igf = null;
		if (InsightUtilities.isNonEmpty(thePath)) {
			// "name" and "name.grp" refer to the same file; the suffix is added only when it is
			// missing.
			if (!thePath.endsWith(".grp"))
				thePath += ".grp";

			File groupFile = new File(thePath);
			ObjectInputStream ois = null;
			FileInputStream fis = null;

			// Returns null for an empty path or a missing file, or when reading fails or the
			// object is not an ImageGroupFile. Such failures are logged here and not rethrown.
			if (groupFile.exists()) {
				try {
					fis = new FileInputStream(groupFile);

					ois = new InsightPkgSetterInputStream(fis);

					Object readObj = ois.readObject();

					igf = (ImageGroupFile)readObj;

					// Close the stream.
					ois.close();
					fis.close();

				} catch (Exception exc) {
					debugOut("Exception: " + exc);
				}
			}
		}

		return igf;
	}

	//The path of the last group file that was openend
	protected String groupFilePath = null;

	// Overall group selection tree.
	protected GroupSelectionTree groupSelectionTree;

	// A label to display during the construction of the selection tree.
	protected JLabel pleaseWaitLabel;

	//**************************************************************************
	// Constructor(s)
	//**************************************************************************

	/**
	 * Constructs a handler panel and its "Please wait..." label.
	 *
	 * @param gMenu  the group workspace menu to which this handler will be attached
	 */
	public OpenGroupHandler(GroupWorkspaceMenu gMenu) {
		// We need a null layout to do our own layout.
		super(null);

		// Make transparent so the menu border shows through.
		setOpaque(false);

		// Make room for a border (if any).
		setBorder(GroupWorkspaceMenu.MENU_CONTENT_BORDER);

		// Save reference to group workspace menu
		this.gMenu = gMenu;

		// Create the please wait label
		if (InsightConstants.USE_RESOURCE_BUNDLE) {
			pleaseWaitLabel = new LocaleAwareJLabel( new ResourceBundleString[] {new KeyString("T_PLEASE_WAIT"),
																																					 new ValueString("...")});
			((LocaleAwareJLabel)pleaseWaitLabel).setFont("D_BUTTON_FONT");
		} else {
			pleaseWaitLabel = new JLabel("Please wait...");
			pleaseWaitLabel.setFont(CollectionConfiguration.BUTTON_FONT);
		}
		pleaseWaitLabel.setForeground(CollectionConfiguration.TEXT_COLOR);
		pleaseWaitLabel.setHorizontalAlignment(SwingConstants.CENTER);
	}

	//**************************************************************************
	// doLayout() method
	//**************************************************************************

	/**
	 * Override of the JPanel method.  Lays out the group selection tree.
	 */
	public void doLayout() {
		// Get the space to work with.
		Rectangle iBounds = SimpleComponent.getInnerBounds(this);

		// Layout the selection tree.
		if (groupSelectionTree != null) {
			groupSelectionTree.setBounds(iBounds);
			groupSelectionTree.doLayout();
		}
	}

	//**************************************************************************
	// Handler methods
	//**************************************************************************

	/**
	 * Respond to a command.  Shows the selection tree, opens the selected
	 * group, collection or group file, or plays the selected presentation.
	 */
	public boolean handleCommand(String command) {
		debugOut("Received command: " + command);

		// command must not be null; equals is called on it directly.
		if (command.equals(CMD_MENU_OPEN_GROUP)) {
			// Show the selection tree.
			menuOpenGroup(false);
			return true;
		}

		if (command.equals(CMD_MENU_EDIT_VIRTUAL_COLLECTION)) {
			// Show the virtual collection selection tree.
			menuOpenGroup(true);
			return true;
		}

		if (command.equals(CMD_OPEN_GROUP)) {
			// Load and add a group window.
			GroupSelectionTreeNode node = null;
			if (groupSelectionTree != null)
				node = groupSelectionTree.getSelectedNode();

			// Only collection, user-server and local-disk group types open anything, but the
			// command still counts as handled.
			if (node != null && node.getGroupAttributes() != null) {
				GroupAttributes ga = node.getGroupAttributes();
				if (ga.getGroupType() == GroupAttributes.COLLECTION_SERVER_GROUP) {
					if (ga.isReadOnly())
						debugOut("Opening collection " + ga.getGroupName());
					else
						debugOut("Opening group " + ga.getGroupName());

					openGroup(ga);
				}
				else if (ga.getGroupType() == GroupAttributes.USER_SERVER_GROUP ||
						 ga.getGroupType() == GroupAttributes.USER_SERVER_GROUP_FOLDER) {
					debugOut("Opening group file " + ga.getGroupName());
					openGroupFile(ga);
				}
				else if (ga.getGroupType() == GroupAttributes.LOCAL_DISK_GROUP) {
					if (node.isBrowseOption()) {
						openOtherGroupFile();
					} else {
						debugOut("Opening local group file " + ga.getGroupName());
						openLocalGroupFile(ga);
					}
				}
			}
			return true;
		}

		if (command.equals(CMD_OPEN_GROUP_FROM_OPEN_COLLECTIONS)) {
			//Open the group from the collections we already have open
			gMenu.deselectMenus();
			// A retry needs the igf and ga stored by openGroupFileNow. menuOpenGroup clears both,
			// so a retry after the menu is reopened does nothing but close the menu.
			if (openGa != null && openIgf != null)
				openGroupFileNow(openIgf, openGa, CMD_OPEN_GROUP_FROM_OPEN_COLLECTIONS);
			return true;
		}

		if (command.equals(CMD_OPEN_GROUP_OPEN_NECESSARY_COLLECTIONS)) {
			//Open the group from a new set of collections that includes all
			//the necessary collections
			gMenu.deselectMenus();
			if (openGa != null && openIgf != null)
				openGroupFileNow(openIgf, openGa, CMD_OPEN_GROUP_OPEN_NECESSARY_COLLECTIONS);
			return true;
		}

		if (command.equals(CMD_OPEN_PRESENTATION)) {
			//Play the presentation for the selected node
			openPresentation();
			return true;
		}

		// Returns false for any command this handler does not know.
		return false;
	}

	/**
	 * This handler has been deactivated.
	 */
	public void handlerDeactivated() {
	}

	//**************************************************************************
	// Opening methods
	//**************************************************************************

	/**
	 * Opens the group for which the given GroupAttributes was generated.
	 *
	 * @param ga GroupAttributes object from which real collection file information
	 *					 will be derived
	 *
	 * @return GroupWindow (if it was opened) which contains the data of the group
	 *				 of collection, or null if the group could not be opened.
	 */
	public GroupWindow openGroup(GroupAttributes ga) {
		// Close the menu.
		gMenu.deselectMenus();

		// Log message
		if (ga.isReadOnly())
			debugOut("Adding " + ga.getGroupName() + " to group manager (read-only).");
		else
			debugOut("Adding " + ga.getGroupName() + " to group manager (read/write).");

		// Add the group window.
		GroupWindow gw = gMenu.getGroupWindowManager().addGroupWindow(
			ga.getGroupName(),
			ga.getVCID().equalsIgnoreCase("NA") ? CollectionConfiguration.getSelectedTCI(ga)
																				 : CollectionConfiguration.getSelectedTCI(ga.getVCID()),
			ga.getVCGroupVCID(),
			ga.isReadOnly()
		);

		// addGroupWindow may return null, and then null is returned with the attributes unset.
		if (gw != null)
			gw.setGroupAttributes(ga);

		return gw;
	}

	/**
	 * Opens the image group file represented by the given GroupAttributes object.
	 * ga  the GroupAttributes object from which this group was named
	 */
	protected void openGroupFile(GroupAttributes ga) {
		// Close the menu.
		gMenu.deselectMenus();

		// Retrieve the ImageGroupFile from the server.
		InsightUserClient iuc = new InsightUserClient(LunaClientBase.USER_SERVER_ADDRESS);
		// The connection is closed after either branch, including when it failed.
		if (iuc.isConnectionGood()) {
			ImageGroupFile igf = iuc.getImageGroupFile(ga.getUserGroupName(),
						 ga.getUserGroupCodeKey(), ga.getFolderID(), ga.getGroupName());
			openGroupFileNow(igf, ga);
		} else {
			if (InsightConstants.USE_RESOURCE_BUNDLE) {
				ResourceBundleString[] message = {new KeyString("T_SORRY_THE_INSIGHT_SERVER"),
																					new ValueString("\n"),
																					new KeyString("T_TRY_LATER")};

				ResourceBundleString[] title = {new KeyString("T_USER_SERVER_OFFLINE_TITLE_BAR")};
				LocaleAwareJDialog.showConfirmDialog(gMenu.getGroupWorkspace().getFrame(),
						message, title, LocaleAwareJDialog.OK_OPTION, JOptionPane.WARNING_MESSAGE);
			} else {
				JOptionPane.showMessageDialog(gMenu.getGroupWorkspace().getFrame(),
				        "Sorry, The Insight user server could not be contacted.\nPlease try again later.",
				         "Insight User Server Offline", JOptionPane.WARNING_MESSAGE);
			}
		}

		// Close the socket.
		iuc.closeConnection();
	}

	/**
	 * Opens the local image group file represented by the given GroupAttributes
	 * object.
	 * @param ga  the GroupAttributes object for a local image group file
	 */
	protected void openLocalGroupFile(GroupAttributes ga) {
		// Close the menu.
		gMenu.deselectMenus();

		// The group name is used as a file name under GROUP_FILE_PATH; getImageGroupFile adds
		// ".grp" if it is not already there.
		ga.setFilePath(InsightConstants.GROUP_FILE_PATH + File.separator + ga.getGroupName());

		// Retrieve the ImageGroupFile from the local file system.
		ImageGroupFile igf = getImageGroupFile(ga.getFilePath());
		if (igf != null) {
			// The type is set to LOCAL_DISK_GROUP so openGroupFileNow saves this file's local-disk
			// links.
			ga.setGroupType(GroupAttributes.LOCAL_DISK_GROUP);

			if (igf.isAbsoluteOrdered())
				ga.setAbsoluteOrdering(true);

			openGroupFileNow(igf, ga);
		} else {
			if (InsightConstants.USE_RESOURCE_BUNDLE) {
				JButton okayButton = GroupWorkspaceMenu.createSmallSubMenuButton(new KeyString("T_OK"), "cancel", gMenu);

				gMenu.showMessage(
					new ResourceBundleString[] {new KeyString("T_CANNOT_OPEN_GROUP_FILE")},
					new ResourceBundleString[] {new KeyString("T_OPEN_FAILED")},
					okayButton,
					null
				);
			} else {
				JButton okayButton = GroupWorkspaceMenu.createSmallSubMenuButton("ok", "cancel", gMenu);

				gMenu.showMessage(
					"Cannot open group file.  The file may be either corrupt or missing.",
					"Open Failed",
					okayButton,
					null
				);
			}
		}
	}

	/**
	 * Opens a group file not in the users list of group files (ie one that
	 * has been saved somewhere else other than the default location).
	 */
	protected void openOtherGroupFile() {
		// Close the menu.
		gMenu.deselectMenus();

		// Show the open dialog.
		FileDialog fileDialog = new FileDialog(gMenu.getGroupWorkspace().getFrame(), "Open Group File", FileDialog.LOAD);
		ExtensionFileFilter filter = new ExtensionFileFilter("grp",
																												 "Image Group Files");

		fileDialog.setFilenameFilter(filter);
		if (groupFilePath != null)
			fileDialog.setDirectory(groupFilePath);
		else
			fileDialog.setDirectory(InsightConstants.GROUP_FILE_PATH);
		fileDialog.show();

		// getFile() is null when the dialog is cancelled, and then nothing else happens.
		if (fileDialog.getFile() != null) {
			// Open the selected file.
			groupFilePath = fileDialog.getDirectory();
			String filename = fileDialog.getFile();
			String filepath = (groupFilePath + filename);
			ImageGroupFile igf = getImageGroupFile(filepath);

			if (igf != null) {
				// Make a new group attributes, putting the file name
				// and path into the position of the group name.
				GroupAttributes ga = new GroupAttributes();
				ga.setGroupType(GroupAttributes.LOCAL_DISK_GROUP);
				ga.setGroupName(igf.getGroupName());
				ga.setFilePath(filepath);

				// Actually open the group file.
				openGroupFileNow(igf, ga);
			} else {
				if (InsightConstants.USE_RESOURCE_BUNDLE)
					gMenu.showMessage(
						new ResourceBundleString[] {new KeyString("T_CANNOT_OPEN_GROUP_FILE")},
						new ResourceBundleString[] {new KeyString("T_OPEN_FAILED")},
						GroupWorkspaceMenu.createSmallSubMenuButton(new KeyString("T_OK"), "cancel", gMenu),
						null
					);
				else
					gMenu.showMessage(
						"Cannot open group file.  The file may be either corrupt or missing.",
						"Open Failed",
						GroupWorkspaceMenu.createSmallSubMenuButton("ok", "cancel", gMenu),
						null
					);
			}
		}
	}

	/**
	 * After the ImageGroupFile has been obtained, this method finishes
	 * opening it.
	 * igf  the ImageGroupFile to open in a GroupWindow
	 * ga   the GroupAttributes object designated to the state attributes of the
	 *      GroupWindow instance
	 */
	protected void openGroupFileNow(ImageGroupFile igf, GroupAttributes ga) {
		openGroupFileNow(igf, ga, null);
	}

	/**
	 * After the ImageGroupFile has been obtained, this method finishes
	 * opening it.
	 * igf      the ImageGroupFile to open in a GroupWindow
	 * ga       the GroupAttributes object designated to the state attributes of the
	 *          GroupWindow instance
	 * command  Usually null, but can be set so if the user chooses to open the group
	 *          from the open collections or to open all necessary collections
	 */
	protected void openGroupFileNow(ImageGroupFile igf, GroupAttributes ga, String command) {
		// The ImageGroupFile and attributes are kept before any checks, so the retry commands from
		// the message buttons can call this method again with them.
		if (igf != null) {
			//keep track of the last img group file and ga in case
			// we need to redo this
			openIgf = igf;
			openGa = ga;

			// Only local-disk groups have their LOCAL_DISK links saved into the workspace; links
			// with any other save location stay untouched. A null link list is allowed and
			// skipped.
			if (igf != null && ga != null && ga.getGroupType() == GroupAttributes.LOCAL_DISK_GROUP) {
				List links = igf.getLinks();
				for (int i = 0; (links != null && i < links.size()); i++) {
					LinkData link = (LinkData)links.get(i);
	 				if (link.getSaveLocation() == LinkData.LOCAL_DISK) {
						gMenu.getInsight().saveLink(link);
					}
				}

				// Clearing the links on the stored ImageGroupFile means a retry through the stored
				// openIgf finds no links, so local-disk links are saved once per open rather than
				// on every retry.
				igf.setLinks(null);
			}

			List unfoundImages = new Vector();
			List imagesInGroup = igf.getImagesInGroup();

			Vector tciVector = new Vector();

			// loop through all images and their allowed modes
			for (int i=0; i<imagesInGroup.size(); i++) {
				ImageInGroup iig = (ImageInGroup) imagesInGroup.get(i);

				//well if the institution id is not in the group file, then
				// just set it for the correct selected collection, then
				// in this code and the gnerated MultiGroupInformation
				// everything has the added institution id
				if (iig.getInstitutionID() == null)
					iig.setInstitutionID( CollectionConfiguration.getInstitutionID(iig.getCollectionID()) );

				//first check the open collections
				boolean found = false;

				// Each image is matched against the flattened members of the selected collections.
				// The first member whose keys agree is recorded once in tciVector and ends the
				// search for that image, so an image found in two collections only pulls in the
				// first.
				for (int j=0; j<CollectionConfiguration.SELECTED_COLLECTIONS.size(); j++) {
						TrinityCollectionInfo tci = (TrinityCollectionInfo)
																						CollectionConfiguration.SELECTED_COLLECTIONS.get(j);
						Vector flatList = VirtualCollectionInfo.flattenSingleInfo(tci);

						for(int k = 0; k < flatList.size(); k++) {
							tci = (TrinityCollectionInfo)flatList.get(k);
							if (!CollectionKeyDistributor.keysAgree(tci, iig))
								continue;
							else
							if (!tciVector.contains(tci))
								tciVector.addElement(tci);

							found = true;
							break;
						}

						if (found)
							break;
				}

				if (!found) {
					unfoundImages.add(iig);
				}
			}

			// The matched collections come first in tciVector, followed by every other selected
			// collection not yet in it. A flattened member and its enclosing selected collection
			// can therefore both appear.
			for (int k=0; k<CollectionConfiguration.SELECTED_COLLECTIONS.size(); k++) {
				//ensure all other previously open collections are added to the server
				TrinityCollectionInfo temptci =
					(TrinityCollectionInfo)CollectionConfiguration.SELECTED_COLLECTIONS.get(k);
				if (!tciVector.contains(temptci))
					tciVector.addElement(temptci);
			}

			// Read/write opening happens only when every image matched a selected collection; one
			// unmatched image sends the open down one of the three branches below.
			if (unfoundImages.size() == 0) {
				// No unfound images, so we can open in read/write
				InsightSmartClient isc;

				if (tciVector != null)
					isc = new InsightSmartClient(tciVector);
				else
					isc = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS);

				// Get the data necessary to create a GroupWindow.
				MultiGroupInformation groupInfo = new MultiGroupInformation(isc.openImageGroupFile(igf), false);
				isc.closeConnections();

				// A null anywhere in the workspace-to-desktop chain is swallowed, so the group
				// still opens, only without conversion to the desktop size.
				try {
					groupInfo.convertToDesktop(gMenu.getGroupWorkspace().insight.getInsightMediaWorkspace().
						getDesktop().getSize());
				} catch (NullPointerException npe) {}

				// Set the group name to the ImageGroupFile's group name in case
				// we were opening a GroupAttributes object of a non-localized
				// group name.
				GroupWindow gw = gMenu.getGroupWindowManager().addGroupWindow(groupInfo, false);
				if (gw != null) {
					ga.setGroupName(igf.getGroupName());
					gw.setGroupAttributes(ga);
					//bring to front
					gMenu.getGroupWindowManager().setActiveWindow(gw);
				}
			} else {
				Vector names = new Vector();
				boolean unableToLookup = false;

				// This retry opens from SELECTED_COLLECTIONS alone and marks ga read-only before
				// building the window. Because ga is the stored openGa, it stays read-only for any
				// later retry.
				if (command != null && command.equals(CMD_OPEN_GROUP_FROM_OPEN_COLLECTIONS)) {
					//try to open the group up from the open collections as the user requested.
					//if it still has unfound images, this must be a read-only group

					//Query the user that they will be opening in read/only mode
					int choice = 0;

					if (InsightConstants.USE_RESOURCE_BUNDLE) {
						ResourceBundleString[] message = {new KeyString("T_AS_NOT_ALL_IMAGES_AVAILABLE")};
						ResourceBundleString[] title = {new KeyString("T_WARNING_TITLE_BAR")};

						choice = LocaleAwareJDialog.showConfirmDialog(gMenu.getGroupWorkspace().getFrame(), message, title,
																								 LocaleAwareJDialog.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
					} else {
						choice = JOptionPane.showConfirmDialog(gMenu.getGroupWorkspace().getFrame(),
							"As not all of the images in this group are available, it will be opened in read-only mode.  " +
							"Do you wish to continue?",
							"Warning",
							JOptionPane.YES_NO_OPTION,
							JOptionPane.WARNING_MESSAGE
						);
					}

					// Anything other than NO or a closed dialog continues, and aborting leaves ga
					// and the open collections unchanged.
					if (choice == JOptionPane.NO_OPTION || choice == JOptionPane.CLOSED_OPTION) {
						return;
					}

					ga.setReadOnly(true);

					// Actually open the image group file
					InsightSmartClient isc = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS);

					// Get the data necessary to create a GroupWindow.
					MultiGroupInformation groupInfo = new MultiGroupInformation(isc.openImageGroupFile(igf), true);

					isc.closeConnections();

					// Set the group name to the ImageGroupFile's group name in case
					// we were opening a GroupAttributes object of a non-localized
					// group name.
					GroupWindow gw = gMenu.getGroupWindowManager().addGroupWindow(groupInfo, true);
					if (gw != null) {
						ga.setGroupName(igf.getGroupName());
						gw.setGroupAttributes(ga);
						//bring to front
						gMenu.getGroupWindowManager().setActiveWindow(gw);
					}
				} else if (command != null && command.equals(CMD_OPEN_GROUP_OPEN_NECESSARY_COLLECTIONS)) {
					//well then the user wants us to go lookup those collections and add them

					// Query the user that this will close all other open groups
					int choice = 0;

					if (InsightConstants.USE_RESOURCE_BUNDLE) {
						ResourceBundleString[] message = {new KeyString("T_THIS_WILL_CLOSE_ALL_OTHER_OPEN_GROUPS")};
						ResourceBundleString[] title = {new KeyString("T_WARNING_TITLE_BAR")};

						choice = LocaleAwareJDialog.showConfirmDialog(gMenu.getGroupWorkspace().getFrame(), message,
																													title, LocaleAwareJDialog.YES_NO_OPTION,
																													JOptionPane.WARNING_MESSAGE);
					} else {
						choice = JOptionPane.showConfirmDialog(gMenu.getGroupWorkspace().getFrame(),
							"This will close all other open groups and everything in the media workspace.  " +
							"Do you wish to continue?",
							"Warning",
							JOptionPane.YES_NO_OPTION,
							JOptionPane.WARNING_MESSAGE
						);
					}

					if (choice == JOptionPane.NO_OPTION || choice == JOptionPane.CLOSED_OPTION) {
						return;
					}

					// For each unmatched image, the first agreeing member of the user's
					// collections is added, then all selected collections are appended. The
					// contains checks keep collectionsToOpen free of duplicates across iterations.
					Vector collectionsToOpen = new Vector();
					for (int i = 0; i < unfoundImages.size(); i++) {
						ImageInGroup iig = (ImageInGroup)unfoundImages.get(i);
						boolean found = false;

						//Check the user colls
						for (int j = 0; j < CollectionConfiguration.USER_COLLECTIONS.size(); j++) {
							TrinityCollectionInfo tci = (TrinityCollectionInfo)
																							CollectionConfiguration.USER_COLLECTIONS.get(j);
							Vector flatList = VirtualCollectionInfo.flattenSingleInfo(tci);

							for(int k = 0; k < flatList.size(); k++) {
								tci = (TrinityCollectionInfo)flatList.get(k);
								if (!CollectionKeyDistributor.keysAgree(tci, iig))
									continue;

								//check if its this tci we want to use
								if (!collectionsToOpen.contains(tci))
									collectionsToOpen.add(tci);
								found = true;
								break;
							}

							if(found)
								break;
						}

						//also keep all currently selected collections
						for (int j = 0; j < CollectionConfiguration.SELECTED_COLLECTIONS.size(); j++) {
							TrinityCollectionInfo tci = (TrinityCollectionInfo)
																							CollectionConfiguration.SELECTED_COLLECTIONS.get(j);

							if (!collectionsToOpen.contains(tci))
								collectionsToOpen.add(tci);
						}

						// One image with no agreeing user collection stops the whole lookup. On
						// this path no switch happens and no message is shown.
						if(!found) {
							unableToLookup = true;
							break;
						}
					}

					if (!unableToLookup && collectionsToOpen != null && collectionsToOpen.size() > 0) {
						//well then we have those collections to open
						gMenu.getGroupWorkspace().collectionSwitch(collectionsToOpen, igf, ga);
					}

				} else {
					// Collects the names of the user collections that hold the unmatched images,
					// for the message. The first image that no user collection holds ends the loop
					// and switches to the generic message.
					for (int i = 0; i < unfoundImages.size(); i++) {
						ImageInGroup iig = (ImageInGroup)unfoundImages.get(i);
						boolean found = false;
						//first check the user colls
						for (int j = 0; j < CollectionConfiguration.USER_COLLECTIONS.size(); j++) {
							TrinityCollectionInfo tci = (TrinityCollectionInfo)
																							CollectionConfiguration.USER_COLLECTIONS.get(j);
							Vector flatList = VirtualCollectionInfo.flattenSingleInfo(tci);
							for(int k = 0; k < flatList.size(); k++) {
								tci = (TrinityCollectionInfo)flatList.get(k);
								if (!CollectionKeyDistributor.keysAgree(tci, iig))
									continue;
								else
								if (!names.contains(tci.getCollectionName()))
									names.add(tci.getCollectionName());
								found = true;
								break;
							}

							if(found)
								break;
						}

						if(!found) {
							unableToLookup = true;
							break;
						}
					}

					String message = "";
					if (unableToLookup) {
						message = InsightResourceBundleManager.getInstance().getResourceString(
								"T_CANNOT_OPEN_COLLECTION", null, null,
								"Cannot open group file.  The file contains images from a collection that you can not currently access.");
					} else {
						message = InsightResourceBundleManager.getInstance().getResourceString(
								"T_CANNOT_OPEN", null, null,
								"Cannot open group file.  The file contains images from the");

						// Names are joined with " ," only when there are more than two, and " and"
						// goes before the last one. For A, B, C this gives "... from the 'A' , 'B'
						// , and 'C' collections."; for A, B it gives "'A' and 'B' collections.";
						// for A alone it gives "'A' collection.".
						for (int i = 0; i < names.size(); i++) {
							if (i > 0 && names.size() > 2) {
								message += " ,";
							}

							if (i > 0 && i == names.size() - 1) {
								message += " " + InsightResourceBundleManager.getInstance().getResourceString(
								"T_AND", null, null,
								"and");
							}

							message += " '" + names.get(i) + "'";
						}

						message += " " + InsightResourceBundleManager.getInstance().getResourceString(
							names.size() == 1 ? "T_COLLECTION" : "T_COLLECTIONS", null, null,
							names.size() == 1 ? "collection" : "collections") + ".";
					}

					JButton cancelButton = GroupWorkspaceMenu.createSmallSubMenuButton(
									InsightResourceBundleManager.getInstance().getResourceString(
											"T_CANCEL", null, null,
											"cancel"),
									"cancel", gMenu);

					// These buttons send their commands back through gMenu to handleCommand, which
					// retries with the stored openIgf and openGa.
					JButton openAvailableButton = GroupWorkspaceMenu.createSmallSubMenuButton(
									InsightResourceBundleManager.getInstance().getResourceString(
											"T_OPEN_AVAILABLE_IMAGES", null, null,
											"open currently available images"),
									CMD_OPEN_GROUP_FROM_OPEN_COLLECTIONS, gMenu);

					JButton openAllButton = GroupWorkspaceMenu.createSmallSubMenuButton(
									InsightResourceBundleManager.getInstance().getResourceString(
											"T_OPEN_NECESSARY_COLLS", null, null,
											"open necessary collections"),
									CMD_OPEN_GROUP_OPEN_NECESSARY_COLLECTIONS, gMenu);

					//Only offer the open available images button if some images are available
					if (imagesInGroup != null && unfoundImages != null &&
							imagesInGroup.size() == unfoundImages.size()) {
						//The user has none of the images, don't allow them to open the group read only
						gMenu.showMessage(
							message,
							InsightResourceBundleManager.getInstance().getResourceString(
								"T_OPEN_FAILED", null, null,
								"Open Failed"),
							cancelButton,
							openAllButton,
							null,
							null,
							true
						);

					} else {
						//The user has at least one image they can open read only
						gMenu.showMessage(
							message,
							InsightResourceBundleManager.getInstance().getResourceString(
								"T_OPEN_FAILED", null, null,
								"Open Failed"),
							cancelButton,
							openAvailableButton,
							openAllButton,
							null,
							true
						);
					}
				}
			}
		} else {
			debugOut("In openGroupFileNow(): The image group file is null.");
			if (InsightConstants.USE_RESOURCE_BUNDLE) {
				JButton okayButton = GroupWorkspaceMenu.createSmallSubMenuButton(new KeyString("T_OK"), "cancel", gMenu);

				gMenu.showMessage(
					new ResourceBundleString[] {new KeyString("T_CANNOT_OPEN_GROUP_FILE")},
					new ResourceBundleString[] {new KeyString("T_OPEN_FAILED")},
					okayButton,
					null
				);
			} else {
				JButton okayButton = GroupWorkspaceMenu.createSmallSubMenuButton("ok", "cancel", gMenu);

				gMenu.showMessage(
					"Cannot open group file.  The file may be either corrupt or missing.",
					"Open Failed",
					okayButton,
					null
				);
			}
		}
	}

	/**
	 * Shows the initial "Please wait..." label in the menu and then
	 * replaces it with the group selection tree.
	 */
	protected void menuOpenGroup(boolean editVC) {
		// Clearing the retry state ties the retry buttons to the open attempt that showed them.
		openGa = null;
		openIgf = null;

		// Set the title of the menu.
		gMenu.deselectMenus();

		if (InsightConstants.USE_RESOURCE_BUNDLE) {
			if (editVC)
				gMenu.setMenuTitle(new ResourceBundleString[] {new KeyString("T_EDIT_VC")});
			else
				gMenu.setMenuTitle(new ResourceBundleString[] {new KeyString("T_OPEN_GROUP")});
		} else {
			if (editVC)
				gMenu.setMenuTitle("Edit Virtual Collection");
			else
				gMenu.setMenuTitle("Open group");
		}

		// Remove anything that may have been added previously.
		removeAll();

		// Set ourselves as the menu content.
		gMenu.setMenuContent(this);

		// First, show the "Please wait..." label.
		Rectangle iBounds = SimpleComponent.getInnerBounds(this);
		pleaseWaitLabel.setBounds(iBounds.x, iBounds.y, iBounds.width, CollectionConfiguration.MENU_HEIGHT);
		add(pleaseWaitLabel);

		// Make extra sure this label gets shown.
		Repainter.repaintImmediately(this);

		// Create the overall selection list.
		if (editVC)
			groupSelectionTree = new VirtualCollectionSelectionTree();
		else
			groupSelectionTree = new GroupSelectionTree();

		groupSelectionTree.addGroupSelectionTreeListener(this);
		// The tree is configured on the calling thread, which is why the wait label is painted
		// right before. When editing virtual collections, no user group shells are passed, so only
		// the selected collections are listed.
		groupSelectionTree.configureTree(CollectionConfiguration.SELECTED_COLLECTIONS,
				editVC ? null : gMenu.getInsight().getUserGroupShells());
		groupSelectionTree.setBounds(iBounds);
		groupSelectionTree.doLayout();

		// Replace the "Please wait..." label with the selection tree.
		removeAll();
		// removeAll takes out the wait label, and the panel is set as the menu content again
		// before the tree is added.
		gMenu.setMenuContent(this);
		add(groupSelectionTree);
		groupSelectionTree.getTree().requestFocus();
	}

	/**
	 * This is called when the user initiates the playing of the presentation.
	 */
	protected void openPresentation() {
		debugOut("in openPresentation().");
		if (groupSelectionTree != null) {
			GroupSelectionTreeNode presNode =
				groupSelectionTree.getSelectedNode();

			if (presNode == null || !presNode.isPresentationNode())
				return;

			GroupAttributes ga = presNode.getGroupAttributes();
				if (ga != null) {
					// Find the group window associated with this presentation's group.
					GroupWindow gw = gMenu.getGroupWindowManager().getGroupWindow(ga);

					// If we don't already have one, open the group in a new
					// group window.
					if (gw == null && !gMenu.getGroupWindowManager().isFull()) {
						// CMD_OPEN_GROUP opens the currently selected node, which is this
						// presentation node, so the new window is then found through the same ga.
						// Nothing is opened when the window manager is full.
						if (handleCommand(CMD_OPEN_GROUP)) {
							// Find the new group window.
							gw = gMenu.getGroupWindowManager().getGroupWindow(ga);
						}
					}

					// If present, play the designated presentation.
					if (gw != null) {

						// The presentation is looked up by the node's name; if no series has that
						// name, nothing plays.
						ImageSeries series =
							gw.getMultiGroupInfo().getImageGroupFile().getImageSeries(presNode.getNodeName());

						// Create a PresentationGroupThumbnail and launch!
						if (series != null) {
							PresentationGroupThumbnail pgt = new PresentationGroupThumbnail(series, gw.getGroupViewer());
							gMenu.getGroupWorkspace().playPresentation(pgt);
						}
					}
				}
		}
	}

	//**************************************************************************
	// Event listener implementations
	//**************************************************************************

	public void selectionComplete(BaseGroupSelectionTree tree) {
		// Events from any tree other than the current one are ignored, such as a tree replaced by
		// a later menuOpenGroup.
		if (groupSelectionTree == tree) {
			// Returned from group/presentation selection.
			GroupSelectionTreeNode selectedNode = groupSelectionTree.getSelectedNode();

			// Do something.
			if (selectedNode != null) {
				// Presentation nodes are checked first because they also carry group attributes,
				// which would otherwise send them to CMD_OPEN_GROUP.
				if (selectedNode.isPresentationNode())
					gMenu.respondToAction(CMD_OPEN_PRESENTATION);
				else if (selectedNode.getGroupAttributes() != null)
					gMenu.respondToAction(CMD_OPEN_GROUP);
			}
		}
	}
}
