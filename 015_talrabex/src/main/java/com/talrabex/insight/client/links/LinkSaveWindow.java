/*
 * Offers the places a link can be saved to as a scrollable column of buttons. A collection button
 * appears when there is no flat TCI or it grants link privilege, and one button is added per
 * writable user group. Local disk gets either one generic button or one button per open
 * image-group window holding the link's image. Every button reports back to actionPerformed, which
 * dispatches on the action command to editorWindow.saveLink or closes the panel through
 * showSaveWindow(false). doLayout stacks the labels and cancel button and gives the scroller the
 * remaining height.
 */
package com.talrabex.insight.client.links;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.DeadMouseAdapter;
import com.talrabex.insight.client.DeadMouseMotionAdapter;
import com.talrabex.insight.client.Insight;
import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.client.VerticalScroller;
import com.talrabex.insight.client.groupworkspace.FileMenuHandler;
import com.talrabex.insight.client.groupworkspace.GroupWindow;
import com.talrabex.insight.client.groupworkspace.GroupWorkspaceMenu;
import com.talrabex.insight.client.mediaworkspace.InsightMediaWorkspace;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.ImageInGroup;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.KeyString;
import com.talrabex.insight.server.ResourceBundleString;
import com.talrabex.insight.server.TrinityCollectionInfo;
import com.talrabex.insight.server.links.LinkData;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 *  A panel that is displayed inside the LinkEditorWindow in order to give options to the user while
 *  saving the Link.  The window is constructed using all of the possible user groups and tci's to which 
 *  the link can be saved. 
 */
public class LinkSaveWindow extends JPanel
		implements ActionListener
{
	/**
	 * Action commands shared by the buttons and actionPerformed. USER_GROUP_SAVE is only a prefix:
	 * the group index is appended, so it is matched with startsWith.
	 */
	public static final String CANCEL_SAVE_WND = "cancel-save-window";
	public static final String COLLECTION_SAVE = "save-link-to-collection";
	public static final String USER_GROUP_SAVE = "save-link-to-user-group-";
	public static final String LOCAL_DISK_SAVE = "save-link-to-local-disk";
	/**
	 * Client-property key under which a per-window local-disk button carries its GroupWindow.
	 */
	public static final String TARGET_GROUP_WINDOW = "target-group-window";
	
	/**
	 * Pixel gap used between and around components in doLayout.
	 */
	public static final int SPACING = 4;

	/**
	 *  A reference back to the parent LinkEditorWindow
	 */
	protected LinkEditorWindow editorWindow;
	
	public static void debugOut(String s)
	{
		debugOut(s, 2);
	}
	public static void debugOut(String s, int priority)
	{
		Debug.debugOut("LinkSaveWindow: " + s, priority);
	}

	

	protected javax.swing.JLabel label1 = null;
	protected javax.swing.JLabel label2 = null;
	protected javax.swing.JButton cancelButton = null;

	protected VerticalScroller saveButtonScroller = null;
	/**
	 *  A buffer of all button components that are being displayed as options.
	 */
	protected Vector saveButtons = new Vector();

	protected LinkData link;


	/**
	 *  Default Constructor, sets up the save gui
	 *
	 *@param  link           The link to be saved
	 *@param  editorWindow   The parent editor window
	 *@param  inEditingMode  If true, no save location button is preselected
	 */
	public LinkSaveWindow(LinkEditorWindow editorWindow, LinkData link, boolean inEditingMode)
	{
		// A null layout means nothing is positioned until doLayout runs.
		super(null);
		this.setOpaque(true);
		setBackground(CollectionConfiguration.CONTROL_BACKGROUND);
		this.addMouseListener(new DeadMouseAdapter());
		this.addMouseMotionListener(new DeadMouseMotionAdapter());
		
		this.editorWindow = editorWindow;
		this.link = link;

		if (InsightConstants.USE_RESOURCE_BUNDLE)
		{
			label1 = editorWindow.createLabel(new ResourceBundleString[]{new KeyString("T_SAVE_LINK")});
			label2 = editorWindow.createLabel(new ResourceBundleString[]{new KeyString("T_SAVE_LINK_INTO")});
			cancelButton = editorWindow.createButton(new ResourceBundleString[]{new KeyString("T_CANCEL")}, CANCEL_SAVE_WND, 105, 2, this);
		}
		else
		{
			label1 = editorWindow.createLabel("Save link?");
			label2 = editorWindow.createLabel("Save link into:");
			cancelButton = editorWindow.createButton("cancel", CANCEL_SAVE_WND, 105, 2, this);
		}

		saveButtonScroller = new VerticalScroller(2);
		saveButtonScroller.setOpaque(false);
		saveButtonScroller.getViewport().setOpaque(false);
		saveButtonScroller.getInternalPanel().setOpaque(false);
		
		Insight insight = (Insight)InsightConstants.main;
		TrinityCollectionInfo linkTCI = CollectionConfiguration.getSelectedFlatTCI(link);
		// When the TCI is missing, the label falls back to institution and collection IDs, e.g. 7
		// and 12 give "7-12". The button starts selected only outside editing mode when
		// saveLocation is 0.
		if (linkTCI == null || linkTCI.linkPriv) // do nothing if user does not have link priviledge for this collection
		{
			JButton tciButton = GroupWorkspaceMenu.createSmallSubMenuButton(
					(linkTCI == null) ? link.getInstitutionID() + 
					"-" + link.getCollectionID() :
					linkTCI.getCollectionName(),
					COLLECTION_SAVE, FileMenuHandler.FOLDER_ICON,
					(!inEditingMode && link.getSaveLocation() == 0), this);
			saveButtons.addElement(tciButton);
			saveButtonScroller.addComponent(tciButton);
		}
		
		// The index i put in the command is the position in the full shell array, not among
		// writable groups only. If shells 0 and 2 are writable, the commands end in 0 and 2,
		// letting actionPerformed index the array directly. The button starts selected for
		// saveLocation 1 when both name and code key match the link's group.
		for (int i = 0; i < insight.getUserGroupShells().length; i++)
		{
			if (insight.getUserGroupShells()[i].isWritePriv())
			{
				JButton button = GroupWorkspaceMenu.createSmallSubMenuButton(
						insight.getUserGroupShells()[i].getName(), USER_GROUP_SAVE + i,
						FileMenuHandler.FOLDER_ICON,
						(!inEditingMode && link.getSaveLocation() == 1 &&
						insight.getUserGroupShells()[i].getName().equals(link.getGroupName()) &&
						insight.getUserGroupShells()[i].getCodeKey().equals(link.getGroupCodeKey())),
						this);
				saveButtons.addElement(button);
				saveButtonScroller.addComponent(button);
			}
		}
		
		
		Vector targetWindows = new Vector(0);
		Object defaultWindow = null; 
		if ((editorWindow.getMediaWorkspace() instanceof InsightMediaWorkspace) && 
			(((InsightMediaWorkspace)editorWindow.getMediaWorkspace()).getInsight().getGroupWorkspace() != null))
		{
			// Only image groups (type 0) with an image group file whose images include the link's
			// image ID become local-disk targets.
			List groupWindows = ((InsightMediaWorkspace)editorWindow.getMediaWorkspace()).getInsight().getGroupWorkspace().getGroupWindowManager().getGroupWindows();
			
			for (int i = 0; (groupWindows != null) && ( i < groupWindows.size()); i++)
			{
				GroupWindow currWindow = (GroupWindow)groupWindows.get(i);
				
				// only image group windows that contain the link's image
				if (currWindow.getGroupAttributes() != null &&
					currWindow.getGroupAttributes().getGroupType() == 0 &&
					currWindow.getMultiGroupInfo() != null &&
					currWindow.getMultiGroupInfo().getImageGroupFile() != null)
				{
					boolean foundFlag = false;
					List images = currWindow.getMultiGroupInfo().getImageGroupFile().getImagesInGroup();
					for (int j = 0; (images != null) && (j < images.size()); j++)
					{
						if (((ImageInGroup)images.get(j)).getImageID() == link.getImageID())
						{
							foundFlag = true;
							break;
						}
					}

					if (foundFlag)
					{
						targetWindows.add(currWindow);
					}
				}
			}
		}
		
		// With no matching window, a single generic button is shown, preselected when saveLocation
		// is 2. Otherwise there is one unselected button per window, named after its group, and
		// all of them share LOCAL_DISK_SAVE.
		if (! InsightUtilities.isNonEmpty(targetWindows))
		{
			
			JButton localDiskButton = null;
			if (InsightConstants.USE_RESOURCE_BUNDLE)
			{
				localDiskButton = GroupWorkspaceMenu.createSmallSubMenuButton(
						new ResourceBundleString[]{new KeyString("T_LOCAL_DISK_LC")}, LOCAL_DISK_SAVE, FileMenuHandler.LOCAL_DISK_FOLDER_ICON, 
						(!inEditingMode && link.getSaveLocation() == 2), this);
			}
			else
			{
				localDiskButton = GroupWorkspaceMenu.createSmallSubMenuButton(
						"local disk", LOCAL_DISK_SAVE, FileMenuHandler.LOCAL_DISK_FOLDER_ICON,
						(!inEditingMode && link.getSaveLocation() == 2), this);
			}
			saveButtons.add(localDiskButton);
			saveButtonScroller.addComponent(localDiskButton);

		}
		else
		{
			for (int i = 0; i < targetWindows.size(); i++)
			{
				GroupWindow currWindow = (GroupWindow)targetWindows.get(i);
								
				// Button that saves to local disk
				JButton localDiskButton = GroupWorkspaceMenu.createSmallSubMenuButton(
						currWindow.getGroupName(), LOCAL_DISK_SAVE, FileMenuHandler.LOCAL_DISK_FOLDER_ICON,
						false, this);
				// actionPerformed reads this back to tell which window a local-disk save belongs
				// to.
				localDiskButton.putClientProperty(TARGET_GROUP_WINDOW, currWindow);
				
				saveButtons.add(localDiskButton);
				saveButtonScroller.addComponent(localDiskButton);
			}
		}

		this.add(label1);
		this.add(label2);
		this.add(cancelButton);
		this.add(saveButtonScroller);
	}


	/**
	 * Example with label and button heights of 20 and a 200x300 panel: label2 is at y 52 and the
	 * scroller starts at y 76. The scroller is 192 wide, 300 - 8 - 52 - 20 = 220 high, and ends 4
	 * pixels above the bottom.
	 */
	public void doLayout()
	{
		Rectangle currBounds = this.getBounds();
		int x = SPACING;
		int y = SPACING;
		label1.setLocation(x, y);
		y += label1.getHeight() + SPACING;
		cancelButton.setLocation(x, y);
		y += cancelButton.getHeight() + SPACING;
		label2.setLocation(x, y);
		y += label2.getHeight() + SPACING;
		// leave room for the vertical scrollbar
		int buttonWidth = currBounds.width - 3 * SPACING - 22;
		for (int i = 0; i < saveButtons.size(); i++)
		{
			JButton currButton = (JButton)saveButtons.elementAt(i);
			currButton.setSize(buttonWidth, currButton.getHeight());
		}
		saveButtonScroller.setBounds(x, y, currBounds.width - 2 * SPACING, currBounds.height - 2 * SPACING - label2.getY() - label2.getHeight());
		// The scroller's panel is laid out again after the buttons are resized so the new widths
		// take effect this pass.
		saveButtonScroller.getInternalPanel().doLayout();
		saveButtonScroller.invalidate();
		saveButtonScroller.validate();
		saveButtonScroller.repaint();
		saveButtonScroller.getVerticalScrollBar().doLayout();
		saveButtonScroller.getVerticalScrollBar().repaint();
	}


	/**
	 *  Handles all button actions. These buttons all have names that are designate them as a save button or
	 *  the cancel button. The one commonality between all of the save buttons is that they all send the link
	 *  to be saved to the LinkEditorWindow save method.
	 *
	 *@param  e  The actionEvent
	 */
	public void actionPerformed(ActionEvent e)
	{
		String actionCommand = e.getActionCommand();
		debugOut("Received action: " + actionCommand);
		if (actionCommand.equals(CANCEL_SAVE_WND))
		{
			editorWindow.showSaveWindow(false);
		}
		else if (actionCommand.equals(COLLECTION_SAVE))
		{
			editorWindow.saveLink(LinkData.COLLECTION);
		}
		else if (actionCommand.startsWith(USER_GROUP_SAVE))
		{
			try
			{
				// The suffix indexes the user-group shell array read in the constructor. A bad
				// number or an out-of-range index is caught and logged, and nothing is saved.
				int index = Integer.parseInt(actionCommand.substring(USER_GROUP_SAVE.length()));
				// Location 1 matches the saveLocation value the constructor treats as a user-group
				// save.
				editorWindow.saveLink(1, InsightConstants.main.getUserGroupShells()[index]);
			}
			catch (Exception ex)
			{
				debugOut("Exception at actionPerformed: " + ex);
			}
		}
		else if (actionCommand.equals(LOCAL_DISK_SAVE))
		{
			GroupWindow targetGroupWindow = null;
			// The generic local-disk button has no client property, so targetGroupWindow stays
			// null and only the save below runs.
			if ((e.getSource() instanceof JButton) &&  
				(((JButton)e.getSource()).getClientProperty(TARGET_GROUP_WINDOW) instanceof GroupWindow))
			{
				targetGroupWindow = (GroupWindow)((JButton)e.getSource()).getClientProperty(TARGET_GROUP_WINDOW);
				// The window is marked changed and, when it has an image group file, the link
				// takes that group's name as its signature before being saved.
				targetGroupWindow.setChanges(true);
				if (targetGroupWindow.getMultiGroupInfo() != null && 
					targetGroupWindow.getMultiGroupInfo().getImageGroupFile() != null)
				{
					link.setGroupSignature(targetGroupWindow.getMultiGroupInfo().getImageGroupFile().getGroupName());
				}
			}

			editorWindow.saveLink(LinkData.LOCAL_DISK);
		}
	}
}
