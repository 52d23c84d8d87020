/*
 * Presents a tree of groups for the user to pick from and opens the chosen one as a window in the
 * group workspace. Commands arrive through handleCommand. The menu commands build a fresh
 * selection tree, and the open command dispatches on the selected node's group type to one of four
 * paths: open the group directly, fetch its file from the user server, read a local file, or
 * browse for one. Every file path ends in openGroupFileNow, which checks each image against the
 * selected collections and then opens the group, offers a read-only open, or shows a message whose
 * buttons re-enter handleCommand. openIgf and openGa carry the pending group between that message
 * and the button press.
 */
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
import java.awt.LayoutManager;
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

/**
 * Menu content panel with a null layout that places its children itself, and registers as listener
 * on each selection tree it creates.
 */
public class OpenGroupHandler extends JPanel implements MenuHandler, GroupSelectionTreeListener{

	private static final long serialVersionUID = 4572607330589440614L;
	/**
	 * Command strings matched in handleCommand; the two follow-up commands are also bound to
	 * buttons built in openGroupFileNow, so pressing them re-enters this handler.
	 */
	public static final String CMD_MENU_OPEN_GROUP = "menu-open-group";
	public static final String CMD_OPEN_GROUP = "open-group";
	public static final String CMD_OPEN_GROUP_FROM_OPEN_COLLECTIONS = "open-group-from-open-collections";
	public static final String CMD_OPEN_GROUP_OPEN_NECESSARY_COLLECTIONS = "open-group-open-necessary-collections";
	public static final String CMD_OPEN_PRESENTATION = "open-play-presentation";
	public static final String CMD_MENU_EDIT_VIRTUAL_COLLECTION = "edit-virtual-collection";

	/**
	 * Menu that hosts this panel; it gives access to the workspace, window manager and message
	 * display.
	 */
	protected GroupWorkspaceMenu gMenu;
	/**
	 * Attributes of the group last passed to openGroupFileNow, kept so the follow-up commands can
	 * reopen it; cleared by menuOpenGroup.
	 */
	protected GroupAttributes openGa;
	/**
	 * Group file paired with openGa; the follow-up commands do nothing unless both are non-null.
	 */
	protected ImageGroupFile openIgf;


	/**
	 * Logs at level 2 by default.
	 */
	public static void debugOut(String msg)
	{
		debugOut(msg, 2);
	}


	public static void debugOut(String msg, int debugLevel)
	{
		Debug.debugOut("OpenGroupHandler: " + msg, debugLevel);
	}
     
	/**
	 * Reads an image group file from disk, adding the ".grp" extension if missing.
	 *
	 * @param filePath path of the group file
	 * @return the group file, or null if it cannot be read
	 */
	public static ImageGroupFile getImageGroupFile(String filePath)
	{
		ImageGroupFile igf = null;

		// A null or empty path skips all reading and returns null.
		if(InsightUtilities.isNonEmpty(filePath))
		{
			// Adds the suffix only when missing, e.g. "groups/a" becomes "groups/a.grp" while
			// "a.grp" is left as is.
			if(!filePath.endsWith(".grp"))
			{
				filePath += ".grp";
			}
			File file = new File(filePath);

			// A missing file returns null without raising anything, just like an unreadable one.
			if(file.exists())
			{
				try
				{
					FileInputStream inputFile = new FileInputStream(file);
					ObjectInputStream input = new InsightPkgSetterInputStream(inputFile);
					// A stream holding some other type fails the cast; that exception is caught
					// below like any read error.
					igf = (ImageGroupFile) input.readObject();
					input.close();
					inputFile.close();
				}
				catch(Exception e)
				{
					// Every exception is only logged, so callers see null for corrupt and missing
					// files alike.
					debugOut("Exception: " + e);
				}
			}
		}
		return igf;
	}


	/**
	 * Directory chosen in the last browse dialog, used as the next dialog's start directory; it is
	 * joined to the file name without a separator.
	 */
	protected String groupFilePath = null;
	/**
	 * Current tree, replaced on every menuOpenGroup call; null until the first one, which the
	 * command handlers check for.
	 */
	protected GroupSelectionTree groupSelectionTree;
	/**
	 * Placeholder shown while a new tree is being configured.
	 */
	protected JLabel pleaseWaitLabel;


	public OpenGroupHandler(GroupWorkspaceMenu gMenu)
	{
		// Null layout, so children are positioned only by doLayout and menuOpenGroup.
		super((LayoutManager) null);

		setOpaque(false);
		setBorder(GroupWorkspaceMenu.MENU_CONTENT_BORDER);
		this.gMenu = gMenu;

		if(InsightConstants.USE_RESOURCE_BUNDLE)
		{
			ResourceBundleString plzWaitStr[] = {new KeyString("T_PLEASE_WAIT"), new ValueString("...")};
			pleaseWaitLabel = new LocaleAwareJLabel(plzWaitStr);
			((LocaleAwareJLabel) pleaseWaitLabel).setFont("D_BUTTON_FONT");
		}
		else
		{
			pleaseWaitLabel = new JLabel("Please wait...");
			pleaseWaitLabel.setFont(CollectionConfiguration.BUTTON_FONT);
		}
		pleaseWaitLabel.setForeground(CollectionConfiguration.TEXT_COLOR);
		pleaseWaitLabel.setHorizontalAlignment(SwingConstants.CENTER);
	}


	/**
	 * Stretches the tree over the panel's inner bounds; before any tree exists there is nothing to
	 * place.
	 */
	public void doLayout()
	{
		Rectangle bounds = SimpleComponent.getInnerBounds(this);

		if(groupSelectionTree != null)
		{
			groupSelectionTree.setBounds(bounds);
			groupSelectionTree.doLayout();
		}
	}


	/**
	 * Returns true for every recognised command even when nothing opens, and false only for
	 * unknown strings.
	 */
	public boolean handleCommand(String command)
	{
		debugOut("Received command: " + command);

		if(command.equals(CMD_MENU_OPEN_GROUP))
		{
			menuOpenGroup(false);
			return true;
		}
		else if(command.equals(CMD_MENU_EDIT_VIRTUAL_COLLECTION))
		{
			menuOpenGroup(true);
			return true;
		}
		else if(command.equals(CMD_OPEN_GROUP))
		{
			GroupSelectionTreeNode node = null;

			if(groupSelectionTree != null)
			{
				node = groupSelectionTree.getSelectedNode();
			}

			if((node != null) && (node.getGroupAttributes() != null))
			{
				GroupAttributes niGroupAttrs = node.getGroupAttributes();
				// Dispatch on group type: 2 opens directly from attributes, 1 or 3 fetch the file
				// from the user server, 0 reads a local file or opens the browse dialog. Any other
				// value does nothing.
				if(niGroupAttrs.getGroupType() == 2)
				{
					if(niGroupAttrs.isReadOnly())
					{
						debugOut("Opening collection " + niGroupAttrs.getGroupName());
					}
					else
					{
						debugOut("Opening group " + niGroupAttrs.getGroupName());
					}
					openGroup(niGroupAttrs);
				}
				else if(niGroupAttrs.getGroupType() == 1 
					|| niGroupAttrs.getGroupType() == 3)
				{
					debugOut("Opening group file " + niGroupAttrs.getGroupName());
					openGroupFile(niGroupAttrs);
				}
				else if(niGroupAttrs.getGroupType() == 0)
				{
					// The browse entry is a type-0 node flagged as a browse option and has no file
					// of its own.
					if(node.isBrowseOption())
					{
						openOtherGroupFile();
					}
					else
					{
						debugOut("Opening local group file " + niGroupAttrs.getGroupName());
						openLocalGroupFile(niGroupAttrs);
					}
				}
			}
			return true;
		}
		else if(command.equals(CMD_OPEN_GROUP_FROM_OPEN_COLLECTIONS))
		{
			gMenu.deselectMenus();
			// These commands only act after openGroupFileNow has stored a group, i.e. after its
			// message offered these buttons.
			if((openGa != null) && (openIgf != null))
			{
				// Passing the command steers openGroupFileNow to the read-only prompt instead of
				// the error message.
				openGroupFileNow(openIgf, openGa, CMD_OPEN_GROUP_FROM_OPEN_COLLECTIONS);
			}
			return true;
		}
		else if(command.equals(CMD_OPEN_GROUP_OPEN_NECESSARY_COLLECTIONS))
		{
			gMenu.deselectMenus();
			if((openGa != null) && (openIgf != null))
			{
				// This command makes openGroupFileNow ask to switch to the collections that hold
				// the missing images.
				openGroupFileNow(openIgf, openGa, CMD_OPEN_GROUP_OPEN_NECESSARY_COLLECTIONS);
			}
			return true;
		}
		else if(command.equals(CMD_OPEN_PRESENTATION))
		{
			openPresentation();
			return true;
		}
		return false;
	}


	/**
	 * Nothing to release when the handler is deactivated.
	 */
	public void handlerDeactivated() {}


	/**
	 * Opens a window straight from the attributes without reading a group file. A VCID of "NA", in
	 * any case, selects the collection by the attributes; any other VCID selects by that id.
	 * Returns the new window or null, and attributes are attached only to a non-null window.
	 */
	public GroupWindow openGroup(GroupAttributes niGroupAttrs)
	{
		gMenu.deselectMenus();

		if(niGroupAttrs.isReadOnly())
		{
			debugOut("Adding " + niGroupAttrs.getGroupName() + " to group manager (read-only).");
		}
		else
		{
			debugOut("Adding " + niGroupAttrs.getGroupName() + " to group manager (read/write).");
		}

		//Create a new window on the group desktop
		GroupWindow groupWindow =
				gMenu.getGroupWindowManager().addGroupWindow(
						niGroupAttrs.getGroupName(),
						
						niGroupAttrs.getVCID().equalsIgnoreCase("NA")?
								CollectionConfiguration.getSelectedTCI(niGroupAttrs) 
								: CollectionConfiguration.getSelectedTCI(niGroupAttrs.getVCID()),
						niGroupAttrs.getVCGroupVCID(),
						niGroupAttrs.isReadOnly());

		//Keep track of the group's attributes.
		if(groupWindow != null)
		{
			groupWindow.setGroupAttributes(niGroupAttrs);
		}
		return groupWindow;
	}


	/**
	 * Fetches the group file from the user server, keyed by user group name, code key, folder id
	 * and group name. A null result is reported by openGroupFileNow. When the server cannot be
	 * reached, a warning dialog is shown instead.
	 */
	protected void openGroupFile(GroupAttributes niGroupAttrs)
	{
		gMenu.deselectMenus();

		InsightUserClient iuc = new InsightUserClient(LunaClientBase.USER_SERVER_ADDRESS);

		if(iuc.isConnectionGood())
		{
			ImageGroupFile igf =
					iuc.getImageGroupFile(niGroupAttrs.getUserGroupName(),
							 niGroupAttrs.getUserGroupCodeKey(),
							 niGroupAttrs.getFolderID(),
							 niGroupAttrs.getGroupName());

			openGroupFileNow(igf, niGroupAttrs);
		}
		else
		{
			if(InsightConstants.USE_RESOURCE_BUNDLE)
			{
				ResourceBundleString msg[] = {new KeyString("T_SORRY_THE_INSIGHT_SERVER"), 
					new ValueString("\n"),
					new KeyString("T_TRY_LATER")};
				ResourceBundleString title[] = {new KeyString("T_USER_SERVER_OFFLINE_TITLE_BAR")};

				LocaleAwareJDialog.showConfirmDialog(gMenu.getGroupWorkspace().getFrame(),
										msg,
										title,
										LocaleAwareJDialog.OK_OPTION,
										JOptionPane.WARNING_MESSAGE);
			}
			else
			{
				JOptionPane.showMessageDialog(gMenu.getGroupWorkspace().getFrame(),
						"Sorry, The Insight user server could not be contacted.\n"
						+ "Please try again later.",
						"Insight User Server Offline",
						JOptionPane.WARNING_MESSAGE);
			}
		}
		// Runs on both branches, so the connection is closed whether or not the fetch happened.
		iuc.closeConnection();
	}


	protected void openLocalGroupFile(GroupAttributes groupAttrs)
	{
		gMenu.deselectMenus();

		// The path is built from the group name alone; getImageGroupFile appends ".grp", e.g. name
		// "trip" gives GROUP_FILE_PATH/trip.grp.
		groupAttrs.setFilePath(InsightConstants.GROUP_FILE_PATH + File.separator + groupAttrs.getGroupName());

		ImageGroupFile igf = getImageGroupFile(groupAttrs.getFilePath());

		if(igf != null)
		{
			// A successfully read local file is forced to type 0, which makes openGroupFileNow
			// process its links.
			groupAttrs.setGroupType(0);
			if(igf.isAbsoluteOrdered())
			{
				// Only turns absolute ordering on; a file without it leaves the existing attribute
				// value unchanged.
				groupAttrs.setAbsoluteOrdering(true);
			}
			openGroupFileNow(igf, groupAttrs);
		}
		else
		{
			// On failure the only button issues "cancel", so the user can just dismiss the
			// message.
			JButton subMenuButton;
			
			if(InsightConstants.USE_RESOURCE_BUNDLE)
			{
				subMenuButton = GroupWorkspaceMenu.createSmallSubMenuButton(new KeyString("T_OK"), 
					"cancel",
					gMenu);
				ResourceBundleString msg[] = {new KeyString("T_CANNOT_OPEN_GROUP_FILE")};
				ResourceBundleString title[] = {new KeyString("T_OPEN_FAILED")};
				gMenu.showMessage(msg, title, subMenuButton, null);
			}
			else
			{
				subMenuButton = GroupWorkspaceMenu.createSmallSubMenuButton("ok", 
					"cancel",
					gMenu);
				gMenu.showMessage("Cannot open group file.  The file may be either corrupt or missing.",
					"Open Failed",
					subMenuButton,
					null);
			}
		}
	}


	protected void openOtherGroupFile()
	{
		gMenu.deselectMenus();

		// Modal dialog: show() below blocks until the user picks a file or cancels.
		FileDialog fileDialog =
				new FileDialog(gMenu.getGroupWorkspace().getFrame(), "Open Group File", FileDialog.LOAD);

		fileDialog.setFilenameFilter(new ExtensionFileFilter("grp", "Image Group Files"));

		if(groupFilePath != null)
		{
			fileDialog.setDirectory(groupFilePath);
		}
		else
		{
			fileDialog.setDirectory(InsightConstants.GROUP_FILE_PATH);
		}

		fileDialog.show();

		// A null file name means the dialog was cancelled, and nothing else happens.
		if(fileDialog.getFile() != null)
		{
			groupFilePath = fileDialog.getDirectory();
			String fileName = fileDialog.getFile();
			String filePath = groupFilePath + fileName;

			ImageGroupFile igf = getImageGroupFile(filePath);
			if(igf != null)
			{
				GroupAttributes niGroupAttrs = new GroupAttributes();
				niGroupAttrs.setGroupType(0);
				// The group name comes from the file's contents, not from the file name the user
				// picked.
				niGroupAttrs.setGroupName(igf.getGroupName());
				niGroupAttrs.setFilePath(filePath);
				openGroupFileNow(igf, niGroupAttrs);
			}
			else
			{
				JButton subMenuButton;
				if(InsightConstants.USE_RESOURCE_BUNDLE)
				{
					subMenuButton = GroupWorkspaceMenu.createSmallSubMenuButton(new KeyString("T_OK"), 
						"cancel",
						gMenu);
					ResourceBundleString msg[] = {new KeyString("T_CANNOT_OPEN_GROUP_FILE")};
					ResourceBundleString title[] = {new KeyString("T_OPEN_FAILED")};
					gMenu.showMessage(msg, title, subMenuButton, null);
				}
				else
				{
					subMenuButton = GroupWorkspaceMenu.createSmallSubMenuButton("ok", 
						"cancel",
						gMenu);
					gMenu.showMessage("Cannot open group file.  The file may be either corrupt or missing.",
						"Open Failed",
						subMenuButton,
						null);
				}
			}
		}
	}
	
	/**
	 * Adds the group in the igf to the GroupWindowManager.
	 *
	 * @param igf The ImageGroupFile the open
	 * @param ga The GroupAttributes of the group being opened
	 *
	 * @see MultiGroupInformation
	 * @see GroupWindowManager
	 */
	protected void openGroupFileNow(ImageGroupFile igf, GroupAttributes ga)
	{
		// A null command selects the default behaviour of showing the choice message when images
		// are missing.
		openGroupFileNow(igf, ga, null);
	}
	
	/**
	 * Add the group from ImageGroupFile (IGF) to the GroupWindowManager
	 *
	 * @param igf The ImageGroupFile (IGF) that holds the group information
	 * @param ga the GroupAttributes that hold the attributes of the newly added group
	 * @see MultiGroupInformation
	 * @see GroupWindowManager
	 */
	protected void openGroupFileNow(ImageGroupFile igf, GroupAttributes ga, String command)
	{
		if(igf != null)
		{
			// Stored before any checks so the follow-up commands can reopen this same group and
			// attributes.
			openIgf = igf;
			openGa = ga;

			// Only type-0 groups (local or browsed files) have their links processed here.
			if((igf != null) && (ga != null) && (ga.getGroupType() == 0))
			{
				List links = igf.getLinks();
				for(int i = 0; (links != null) && (i < links.size()); i++)
				{
					LinkData ld = (LinkData) links.get(i);
					// Only links with save location 2 are passed to saveLink; the others are
					// dropped with the list.
					if(ld.getSaveLocation() == 2)
					{
						gMenu.getInsight().saveLink(ld);
					}
				}
				// Clearing the links on the stored file means a later reopen through the follow-up
				// commands does not save them a second time.
				igf.setLinks(null);
			}
			
			List unOpenableImages = new Vector();
			List images = igf.getImagesInGroup();
			Vector unAvailCollections = new Vector();
			
			for(int i=0; i< images.size(); i++)
			{
				ImageInGroup imgInGroup = (ImageInGroup) images.get(i); 
				// Missing institution ids are filled in from the image's collection id before the
				// key comparison.
				if(imgInGroup.getInstitutionID() == null)
				{
					imgInGroup.setInstitutionID(CollectionConfiguration.getInstitutionID(imgInGroup.getCollectionID()));
				}
				
				// An image is openable if one of the selected collections holds it
				boolean openable = false;
				
					// Each selected collection is flattened into its member collections. The first
					// member whose keys agree with the image marks it openable and is recorded,
					// and both loops stop at that first match.
					for(int j=0; j < CollectionConfiguration.SELECTED_COLLECTIONS.size(); j++)
					{
						TrinityCollectionInfo currTci = (TrinityCollectionInfo) CollectionConfiguration.SELECTED_COLLECTIONS.get(j);
						Vector m = VirtualCollectionInfo.flattenSingleInfo(currTci);
						for(int k=0; k < m.size(); k++)
						{								
							TrinityCollectionInfo t = (TrinityCollectionInfo) m.get(k);
							if(CollectionKeyDistributor.keysAgree(t, imgInGroup))
							{
								if(!unAvailCollections.contains(t))
								{
									unAvailCollections.addElement(t);
								}
								openable = true;
								break;
							}
						} 
						if(openable)
							break;
					} 
				
				// Images with no matching member in any selected collection are collected; one
				// such image is enough to take the prompting branch below.
				if(!openable ){
					unOpenableImages.add(imgInGroup);
				}
			}
			
			
			// Appends every selected collection after the matched members, skipping duplicates.
			// Example: selected [V], V flattens to [A, B] and all images are in A, so the list
			// becomes [A, V].
			for(int j=0; j < CollectionConfiguration.SELECTED_COLLECTIONS.size(); j++)
			{
				TrinityCollectionInfo currTci = (TrinityCollectionInfo) CollectionConfiguration.SELECTED_COLLECTIONS.get(j);	
				if(!unAvailCollections.contains(currTci))
				{
					unAvailCollections.addElement(currTci);
				}
			}

			
			
			// Every image is reachable, so the group opens writable using a client built on the
			// collected list.
			if(unOpenableImages.size() == 0)
			{
				MultiGroupInformation mgi;
				InsightSmartClient isc;
				if(unAvailCollections !=null){
					isc = new InsightSmartClient(unAvailCollections);
				}else{
					isc = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS);
				}
				
 				mgi = new MultiGroupInformation(isc.openImageGroupFile(igf), false);
				isc.closeConnections();
					
				try
				{
					// Fits the group layout to the media desktop size; a NullPointerException
					// anywhere in that chain is ignored, so the group still opens without the
					// conversion.
					mgi.convertToDesktop(gMenu.getGroupWorkspace().insight.getInsightMediaWorkspace().getDesktop().getSize());
				}
				catch(NullPointerException nullPointer) {}

				GroupWindow gw = gMenu.getGroupWindowManager().addGroupWindow(mgi, false);
				if(gw != null)
				{
					// The name stored in the file replaces the attribute's name before the window
					// keeps the attributes.
					ga.setGroupName(igf.getGroupName());
					gw.setGroupAttributes(ga);
					gMenu.getGroupWindowManager().setActiveWindow(gw);
				}
			}
			else
			{
				// A null command or the necessary-collections command lands here; the
				// open-from-open-collections command goes to the read-only branch.
				if((command == null) || (!command.equals(CMD_OPEN_GROUP_FROM_OPEN_COLLECTIONS)))
				{
					if((command != null) && command.equals(CMD_OPEN_GROUP_OPEN_NECESSARY_COLLECTIONS) )
					{		
						int confirmResult = 0;
						if(InsightConstants.USE_RESOURCE_BUNDLE)
						{
							ResourceBundleString msg[] = {new KeyString("T_THIS_WILL_CLOSE_ALL_OTHER_OPEN_GROUPS")};
							ResourceBundleString title[] = {new KeyString("T_WARNING_TITLE_BAR")};
							confirmResult = LocaleAwareJDialog.showConfirmDialog(gMenu.getGroupWorkspace().getFrame(),
									msg,
									title,
									LocaleAwareJDialog.YES_NO_OPTION,
									JOptionPane.WARNING_MESSAGE);
						}
						else{
							confirmResult = JOptionPane.showConfirmDialog(gMenu.getGroupWorkspace().getFrame(),
									"This will close all other open groups and everything in the media workspace.  Do you wish to continue?",
									"Warning",
									JOptionPane.YES_NO_OPTION,
									JOptionPane.WARNING_MESSAGE);
						}
						
						// Closing the dialog counts as a refusal, just like answering no.
						if(confirmResult == JOptionPane.NO_OPTION || confirmResult == JOptionPane.CLOSED_OPTION)
						{
							return;
						}
						// Switch to the collections that hold the group's images
						Vector collToSwitch = new Vector();
						boolean noOpenSelCollFound = false;
						for(int i=0; i< unOpenableImages.size(); i++)
						{
							ImageInGroup imgInGroup = (ImageInGroup) unOpenableImages.get(i);
							boolean found = false;
							for(int j =0; j <CollectionConfiguration.USER_COLLECTIONS.size(); j++)
							{
								
								TrinityCollectionInfo currTci = (TrinityCollectionInfo) CollectionConfiguration.USER_COLLECTIONS.get(j);	
								
								Vector m = VirtualCollectionInfo.flattenSingleInfo(currTci);
								for(int k=0; k < m.size(); k++)
								{								
									TrinityCollectionInfo t = (TrinityCollectionInfo) m.get(k);
									if(CollectionKeyDistributor.keysAgree(t, imgInGroup))
									{
										if(!collToSwitch.contains(t))
										{
											collToSwitch.add(t);	
										}
										found = true;
										break;
									}
								} 
								if(found)
									break;
							}		
							for(int j=0; j < CollectionConfiguration.SELECTED_COLLECTIONS.size(); j++)
							{
								TrinityCollectionInfo currTci = (TrinityCollectionInfo) CollectionConfiguration.SELECTED_COLLECTIONS.get(j);	
								if(!collToSwitch.contains(currTci))
								{
									collToSwitch.add(currTci);	
								}
							}
							if(!found) 
							{
								noOpenSelCollFound = true;
								break;
							}
						}	
						// The switch gets the collection list plus the group file and attributes;
						// both outcomes return here.
						if(!noOpenSelCollFound && collToSwitch!= null && collToSwitch.size() > 0 )
						{
							gMenu.getGroupWorkspace().collectionSwitch(collToSwitch, igf, ga);
							return;
						}
						return;
					}					
					// Default path: gathers, without duplicates, the names of the user collections
					// that hold the unopenable images, for the message text.
					Vector unOpenableCollections = new Vector();
					boolean noOpenSelCollFound = false;
					for(int i=0; i< unOpenableImages.size(); i++)
					{
						ImageInGroup imgInGroup = (ImageInGroup) unOpenableImages.get(i);
						boolean found = false;
						for(int j =0; j <CollectionConfiguration.USER_COLLECTIONS.size(); j++)
						{
							
							TrinityCollectionInfo currTci = (TrinityCollectionInfo) CollectionConfiguration.USER_COLLECTIONS.get(j);	
							
							Vector m = VirtualCollectionInfo.flattenSingleInfo(currTci);
							for(int k=0; k < m.size(); k++)
							{								
								TrinityCollectionInfo t = (TrinityCollectionInfo) m.get(k);
								if(CollectionKeyDistributor.keysAgree(t, imgInGroup))
								{
									if(!unOpenableCollections.contains(t.getCollectionName()))
									{
										unOpenableCollections.add(t.getCollectionName());	
									}
									found = true;
									break;
								}
							} 
							if(found)
								break;
						}		
						// One image outside every user collection switches the message to the
						// generic cannot-access text.
						if(!found) 
						{
							noOpenSelCollFound = true;
							break;
						}
					}						
					StringBuffer errorMsg = new StringBuffer();
					if(noOpenSelCollFound)
					{
						errorMsg.append(InsightResourceBundleManager.getInstance().getResourceString("T_CANNOT_OPEN_COLLECTION", null, null, "Cannot open group file.  The file contains images from a collection that you can not currently access."));
					}else{
						errorMsg.append(InsightResourceBundleManager.getInstance().getResourceString("T_CANNOT_OPEN", null, null, "Cannot open group file.  The file contains images from the"));
						// Joins the names with the fallback strings: [A] gives "the 'A'
						// collection.", [A, B] gives "the 'A' and 'B' collections.", [A, B, C]
						// gives "the 'A' , 'B' , and 'C' collections.".
						for(int x=0; x < unOpenableCollections.size(); x++)
						{
							if (x>0 && unOpenableCollections.size() > 2) {
								errorMsg.append(" ,");
							}
							if(x>0 && x == unOpenableCollections.size() -1)
								errorMsg.append(" " + InsightResourceBundleManager.getInstance().getResourceString("T_AND", null, null, "and"));
							errorMsg.append(" '" + unOpenableCollections.get(x) + "'");
						}
						errorMsg.append(" "+InsightResourceBundleManager.getInstance().getResourceString(unOpenableCollections.size() == 1 ? "T_COLLECTION": "T_COLLECTIONS", null, null, (unOpenableCollections.size() == 1) ?"collection":"collections" )  + ".");
					}
					JButton cancel = GroupWorkspaceMenu.createSmallSubMenuButton(
							InsightResourceBundleManager.getInstance().getResourceString("T_CANCEL", null, null, "cancel"), 
							"cancel", gMenu);
					JButton openCurrAvlImg = GroupWorkspaceMenu.createSmallSubMenuButton(
							InsightResourceBundleManager.getInstance().getResourceString("T_OPEN_AVAILABLE_IMAGES", null, null, "open currently available images"),
							CMD_OPEN_GROUP_FROM_OPEN_COLLECTIONS, gMenu);
					JButton openCollectionBtn = GroupWorkspaceMenu.createSmallSubMenuButton(
							InsightResourceBundleManager.getInstance().getResourceString("T_OPEN_NECESSARY_COLLS", null, null, "open necessary collections"),
							CMD_OPEN_GROUP_OPEN_NECESSARY_COLLECTIONS, gMenu);
					// When no image at all is openable, the "open currently available images"
					// button is left out, since there would be nothing to show.
					if(images != null && unOpenableImages!= null && images.size() == unOpenableImages.size()){
						gMenu.showMessage(errorMsg.toString(), 
							InsightResourceBundleManager.getInstance().getResourceString("T_OPEN_FAILED", null, null, "Open Failed"), 
							cancel,
							openCollectionBtn, null, null, true);
					}else{
						gMenu.showMessage(errorMsg.toString(), 
					InsightResourceBundleManager.getInstance().getResourceString("T_OPEN_FAILED", null, null, "Open Failed"), 
					cancel,
					openCurrAvlImg,
					openCollectionBtn, null, true);
					}
				}else {
					// Reached only through the open-from-open-collections command: after
					// confirmation the group opens read-only with just the reachable images.
					int confirmResult = 0;
					if(InsightConstants.USE_RESOURCE_BUNDLE)
					{
						ResourceBundleString msg[] = {new KeyString("T_AS_NOT_ALL_IMAGES_AVAILABLE")};
						ResourceBundleString title[] = {new KeyString("T_WARNING_TITLE_BAR")};
						confirmResult = LocaleAwareJDialog.showConfirmDialog(gMenu.getGroupWorkspace().getFrame(),
								msg,
								title,
								LocaleAwareJDialog.YES_NO_OPTION,
								JOptionPane.WARNING_MESSAGE);
					}
					else{
						confirmResult = JOptionPane.showConfirmDialog(gMenu.getGroupWorkspace().getFrame(),
							"As not all of the images in this group are available, it will be opened in read-only mode.  Do you wish to continue?",
							"Warning",
							JOptionPane.YES_NO_OPTION,
							JOptionPane.WARNING_MESSAGE);
					}
					
					if(confirmResult == JOptionPane.NO_OPTION || confirmResult == JOptionPane.CLOSED_OPTION)
					{
						return;
					}
					
					// Set before the window is created, and only after the user agrees; answering
					// no leaves the attributes untouched.
					ga.setReadOnly(true);
					// Unlike the writable path, this client uses only the selected collections,
					// not the matched members.
					InsightSmartClient isc = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS);
					MultiGroupInformation mgi = new MultiGroupInformation(isc.openImageGroupFile(igf), true);
					isc.closeConnections();
				
					GroupWindow gw = gMenu.getGroupWindowManager().addGroupWindow(mgi, true);
				
	 				if(gw != null)
					{
						ga.setGroupName(igf.getGroupName());
						gw.setGroupAttributes(ga);
						gMenu.getGroupWindowManager().setActiveWindow(gw);		
					}					
				}
			}		
		}
		else
		{
			// A null group file, from the server or from a failed read, ends in a single
			// dismissable message.
			debugOut("In openGroupFileNow(): The image group file is null.");
			if(InsightConstants.USE_RESOURCE_BUNDLE)
			{
				
				JButton subMenuButton = GroupWorkspaceMenu.createSmallSubMenuButton(new KeyString("T_OK"), 
					"cancel",
					gMenu);
				ResourceBundleString msg[] = {new KeyString("T_CANNOT_OPEN_GROUP_FILE")};
				ResourceBundleString title[] = {new KeyString("T_OPEN_FAILED")};
				gMenu.showMessage(msg, title, subMenuButton, null);
			}
			else
			{
				JButton subMenuButton = GroupWorkspaceMenu.createSmallSubMenuButton("ok", 
					"cancel",
					gMenu);
				gMenu.showMessage("Cannot open group file.  The file may be either corrupt or missing.",
					"Open Failed",
					subMenuButton,
					null);
			}
		}
	}


	/**
	 * Shows a fresh selection tree in the menu: a virtual-collection tree when the flag is set,
	 * otherwise the group tree with the user's group shells. Clearing openGa and openIgf first
	 * turns the follow-up commands into no-ops until the next failed open.
	 */
	protected void menuOpenGroup(boolean openingPlaySet)
	{
		openGa = null;
		openIgf = null;
		gMenu.deselectMenus();

		if(InsightConstants.USE_RESOURCE_BUNDLE)
		{
			if(openingPlaySet)
			{
				ResourceBundleString editVCRBStr[] = {new KeyString("T_EDIT_VC")};
				gMenu.setMenuTitle(editVCRBStr);
			}
			else
			{
				ResourceBundleString openGroupRBStr[] = {new KeyString("T_OPEN_GROUP")};
				gMenu.setMenuTitle(openGroupRBStr);
			}
		}
		else if(openingPlaySet)
		{
			gMenu.setMenuTitle("Edit Virtual Collection");
		}
		else
		{
			gMenu.setMenuTitle("Open group");
		}

		removeAll();

		gMenu.setMenuContent(this);

		//do layout
		Rectangle bounds = SimpleComponent.getInnerBounds(this);

		pleaseWaitLabel.setBounds(bounds.x, bounds.y, bounds.width, CollectionConfiguration.MENU_HEIGHT);
		add(pleaseWaitLabel);
		// Draws the placeholder right away, so it is on screen before configureTree runs.
		Repainter.repaintImmediately(this);

		//determine group selection tree type
		if(openingPlaySet)
		{
			groupSelectionTree = new VirtualCollectionSelectionTree();
		}
		else
		{
			groupSelectionTree = new GroupSelectionTree();
		}

		groupSelectionTree.addGroupSelectionTreeListener(this);
		// Virtual-collection mode passes null instead of the user group shells, so that tree is
		// built from the selected collections only.
		groupSelectionTree.configureTree( CollectionConfiguration.SELECTED_COLLECTIONS,
				((openingPlaySet) ? (null) : gMenu.getInsight().getUserGroupShells()));

		groupSelectionTree.setBounds(bounds);
		groupSelectionTree.doLayout();
		// Replaces the placeholder with the configured tree; the menu content is set again after
		// the panel has been emptied.
		removeAll();

		gMenu.setMenuContent(this);
		add(groupSelectionTree);
		// Gives the tree keyboard focus so selection can start without a click.
		groupSelectionTree.getTree().requestFocus();
	}


	/**
	 * Plays the presentation under the selected node. The node must be a presentation node whose
	 * group attributes are set. If its group window is not open and the manager has room, the
	 * group is opened through the normal open command and the window is looked up again.
	 */
	protected void openPresentation()
	{
		debugOut("in openPresentation().");
		GroupSelectionTreeNode node = null;

		if(groupSelectionTree != null)
		{
			node = groupSelectionTree.getSelectedNode();
		}
		else
		{
			return;
		}

		if(node != null)
		{
			if(!node.isPresentationNode())
			{
				return;
			}
		}
		else
		{
			return;
		}

		GroupSelectionTreeNode groupNode = node;
		GroupAttributes niGroupAttrs = groupNode.getGroupAttributes();

		if(niGroupAttrs != null)
		{
			GroupWindow groupWindow =
					gMenu.getGroupWindowManager().getGroupWindow(niGroupAttrs);

			// Re-enters handleCommand with the same selected node; that command always returns
			// true, so the second lookup is what shows whether a window appeared.
			if((groupWindow == null) && !gMenu.getGroupWindowManager().isFull() && handleCommand(CMD_OPEN_GROUP))
			{
				groupWindow =
						gMenu.getGroupWindowManager().getGroupWindow(niGroupAttrs);
			}

			// A group that needed a prompt or failed to open leaves no window, and nothing is
			// played.
			if(groupWindow != null)
			{
				ImageSeries series =
						groupWindow.getMultiGroupInfo().getImageGroupFile().getImageSeries(node.getNodeName());

				if(series != null)
				{
					PresentationGroupThumbnail pgt = new PresentationGroupThumbnail(series, groupWindow.getGroupViewer());
					gMenu.getGroupWorkspace().playPresentation(pgt);
				}
			}
		}
	}

	/**
	 * Events from a tree other than the current one are ignored. A presentation node takes
	 * priority over a plain group node, and both are handed to gMenu.respondToAction instead of
	 * being handled here directly.
	 */
	public void selectionComplete(BaseGroupSelectionTree source)
	{
		if(groupSelectionTree == source)
		{
			GroupSelectionTreeNode node = groupSelectionTree.getSelectedNode();

			if(node != null)
			{
				if(node.isPresentationNode())
				{
					gMenu.respondToAction(OpenGroupHandler.CMD_OPEN_PRESENTATION);
				}
				else if(node.getGroupAttributes() != null)
				{
					gMenu.respondToAction(OpenGroupHandler.CMD_OPEN_GROUP);
				}
			}
		}
	}
}
