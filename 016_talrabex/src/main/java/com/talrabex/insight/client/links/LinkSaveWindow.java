/*
 * Builds a panel that lists the places a link can be saved, as buttons, and passes the user's
 * choice back to the owning LinkEditorWindow. The constructor creates two labels, a cancel button
 * and a VerticalScroller of save buttons. The save buttons are the collection, each user group
 * shell with write privilege, and either every local-disk group window that holds the link's image
 * or one generic local disk entry. doLayout stacks the labels and the cancel button from the top
 * and gives the scroller the remaining space. actionPerformed decodes the pressed button's action
 * command and calls saveLink or showSaveWindow on the editor window.
 */
package com.talrabex.insight.client.links;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.DeadMouseAdapter;
import com.talrabex.insight.client.DeadMouseMotionAdapter;
import com.talrabex.insight.client.GroupAttributes;
import com.talrabex.insight.client.Insight;
import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.client.VerticalScroller;
import com.talrabex.insight.client.groupworkspace.FileMenuHandler;
import com.talrabex.insight.client.groupworkspace.GroupWindow;
import com.talrabex.insight.client.groupworkspace.GroupWorkspace;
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
* LinkSaveWindow
* <p>
* LinkSaveWindow shows the possible locations to which a Link can be saved.
* 
*/
public class LinkSaveWindow extends JPanel implements ActionListener
{
	/** The ActionCommands we listen for. */
	public static final String CANCEL_SAVE_WND = "cancel-save-window";
	public static final String COLLECTION_SAVE = "save-link-to-collection";
	/**
	 * Prefix only: the constructor appends the shell's array index, e.g.
	 * "save-link-to-user-group-3", and actionPerformed parses that suffix back into an index into
	 * getUserGroupShells().
	 */
	public static final String USER_GROUP_SAVE = "save-link-to-user-group-";
	public static final String LOCAL_DISK_SAVE = "save-link-to-local-disk";
	
	/** The spacing between components, in pixels. */
	public static final int SPACING = 4;
	
	/**
	 * Client property key under which each local-disk group button stores its GroupWindow, so that
	 * actionPerformed can tell apart buttons that share the LOCAL_DISK_SAVE command.
	 */
	public static final String TARGET_GROUP_WINDOW = "target-group-window";
	
	/** The parent LinkEditorWindow. */
	protected LinkEditorWindow editorWindow;
	/** The Link we're saving. */
	protected LinkData link;
	/** The 'Save link?' label. */
	protected JLabel label1 = null;
	/** The 'Save link into:' label. */
	protected JLabel label2 = null;
	/** The cancel button, which dismisses this pane. */
	protected JButton cancelButton = null;
	/** The VerticalScroller which holds the save JButtons. */
	protected VerticalScroller saveButtonScroller = null;
	/** A Vector which holds the save JButtons. */
	protected Vector saveButtons = new Vector();
	

	/** Shortcut to Debug.debugOut(), called with a debugLevel of 2. */
	public static void debugOut(String message) { debugOut(message, Debug.MEDIUM); }
	/** Shortcut to Debug.debugOut(). */
	public static void debugOut(String message, int debugLevel) { Debug.debugOut("LinkSaveWindow: " + message, debugLevel); }
	
	
	/** Constructs a LinkSaveWindow. */
	public LinkSaveWindow(LinkEditorWindow lew, LinkData ld, boolean isNewLink)
	{
		// No layout manager; every child is positioned by hand in doLayout.
		super(null);
		
		setOpaque(true);
		setBackground(CollectionConfiguration.CONTROL_BACKGROUND);
		addMouseListener(new DeadMouseAdapter());
		addMouseMotionListener(new DeadMouseMotionAdapter());
		
		editorWindow = lew;
		link = ld;
		JButton aButton;

		if(InsightConstants.USE_RESOURCE_BUNDLE)
		{
			label1 = editorWindow.createLabel(new ResourceBundleString[] { new KeyString("T_SAVE_LINK") });
			label2 = editorWindow.createLabel(new ResourceBundleString[] { new KeyString("T_SAVE_LINK_INTO") });
			cancelButton = editorWindow.createButton(new ResourceBundleString[] { new KeyString("T_CANCEL") }, CANCEL_SAVE_WND,
				105, 2, this);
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
		
		//The first button is the Collection shell.
		TrinityCollectionInfo tci = CollectionConfiguration.getSelectedFlatTCI(link);

		// A collection that is not selected has no tci; it is offered under the fallback name below.
		if(tci == null || tci.linkPriv)
		{
			// The label falls back to "institutionID-collectionID" when no collection info is
			// selected. The button is marked as the current location only for an existing link
			// already saved to the collection.
			aButton = GroupWorkspaceMenu.createSmallSubMenuButton((tci == null ? 
				link.getInstitutionID() + "-" + link.getCollectionID() : tci.getCollectionName()), 
				COLLECTION_SAVE, FileMenuHandler.FOLDER_ICON,
				!isNewLink && link.getSaveLocation() == LinkData.COLLECTION, this);

			saveButtons.addElement(aButton);
			saveButtonScroller.addComponent(aButton);
		}

		//The next set of buttons are for the user group shells.
		for(int i = 0; i <  insight.getUserGroupShells().length; i++)
		{
			if(insight.getUserGroupShells()[i].isWritePriv())
			{
				// Marked as current only for an existing link saved to a user group whose name and
				// code key both match this shell.
				aButton = GroupWorkspaceMenu.createSmallSubMenuButton(insight.getUserGroupShells()[i].getName(),
				USER_GROUP_SAVE + i, 
				FileMenuHandler.FOLDER_ICON,
				!isNewLink && link.getSaveLocation() == LinkData.USER_GROUP &&
				insight.getUserGroupShells()[i].getName().equals(link.getGroupName()) &&
				insight.getUserGroupShells()[i].getCodeKey().equals(link.getGroupCodeKey()), this);

				saveButtons.addElement(aButton);
				saveButtonScroller.addComponent(aButton);
			}
		}
		
		// Collects local-disk group windows whose image group file lists an image with the same ID
		// as the link; windows missing attributes, group info or a group file are skipped.
		List localGroups = new Vector(0);

		if(	editorWindow.getMediaWorkspace() instanceof InsightMediaWorkspace &&
			((InsightMediaWorkspace)editorWindow.getMediaWorkspace()).getInsight().getGroupWorkspace() != null)
		{
			GroupWorkspace gWrkspace = (((InsightMediaWorkspace)editorWindow.getMediaWorkspace()).getInsight().getGroupWorkspace());
			List groupWindows = gWrkspace.getGroupWindowManager().getGroupWindows();
			GroupWindow gw;

			for(int i = 0; groupWindows != null && i < groupWindows.size(); i ++)
			{
				gw = (GroupWindow)groupWindows.get(i);
				if( gw.getGroupAttributes() != null &&
					gw.getGroupAttributes().getGroupType() == GroupAttributes.LOCAL_DISK_GROUP &&
					gw.getMultiGroupInfo() != null &&
					gw.getMultiGroupInfo().getImageGroupFile() != null)
				{
					boolean imageIDFound = false;
					List imagesInGroup = gw.getMultiGroupInfo().getImageGroupFile().getImagesInGroup();
					for(int j = 0; imagesInGroup != null && j < imagesInGroup.size(); j ++)
					{
						if(((ImageInGroup)imagesInGroup.get(j)).getImageID() == link.getImageID())
						{
							imageIDFound = true;
							break;
						}
					}

					if(imageIDFound)
					{
						localGroups.add(gw);
					}
				}
			}
		}
		
		// With matching groups, each gets its own button and none is marked current. Otherwise a
		// single generic local disk button is offered, marked current when an existing link was
		// saved to local disk.
		if(InsightUtilities.isNonEmpty(localGroups))
		{
			for(int i = 0; i < localGroups.size(); i ++)
			{
				GroupWindow gw = (GroupWindow)localGroups.get(i);
				aButton = GroupWorkspaceMenu.createSmallSubMenuButton(gw.getGroupName(), LOCAL_DISK_SAVE, FileMenuHandler.LOCAL_DISK_FOLDER_ICON, 
															false, this);
				// The GroupWindow rides on the button so the save can later target that exact
				// group.
				aButton.putClientProperty(TARGET_GROUP_WINDOW, gw);
				
				saveButtons.add(aButton);
				saveButtonScroller.addComponent(aButton);
			}
		}
		else
		{
			if(InsightConstants.USE_RESOURCE_BUNDLE)
				aButton = GroupWorkspaceMenu.createSmallSubMenuButton(new ResourceBundleString[] {new KeyString("T_LOCAL_DISK_LC") }, LOCAL_DISK_SAVE, FileMenuHandler.LOCAL_DISK_FOLDER_ICON, 
																	  !isNewLink && link.getSaveLocation() == LinkData.LOCAL_DISK, this);
			else
				aButton = GroupWorkspaceMenu.createSmallSubMenuButton("local disk", LOCAL_DISK_SAVE, FileMenuHandler.LOCAL_DISK_FOLDER_ICON, 
																	  !isNewLink && link.getSaveLocation() == LinkData.LOCAL_DISK, this);
			saveButtons.add(aButton);
			saveButtonScroller.addComponent(aButton);
		}
		
		// Child components are added here; their placement is left to doLayout.
		add(label1);
		add(label2);
		add(cancelButton);
		add(saveButtonScroller);
						
	} // End constructor.
	
	/** Lays out the components contained in this LinkSaveWindow. */
	public void doLayout()
	{
		// Each row's y position is the previous row's bottom plus SPACING, so the labels and the
		// cancel button must already have their heights before layout runs.
		Rectangle bounds = getBounds();
		int xPos = SPACING;
		int yPos = SPACING;
		
		label1.setLocation(xPos, yPos);
		yPos += label1.getHeight() + SPACING;
		cancelButton.setLocation(xPos, yPos);
		yPos += cancelButton.getHeight() + SPACING;
		label2.setLocation(xPos,yPos);
		yPos += label2.getHeight() + SPACING;
		
		//layout the save buttons inside of the scroller
		int buttonWidth = bounds.width - 12 - 22;
		for(int i = 0; i < saveButtons.size(); i++)
		{
			JButton aButton = (JButton)saveButtons.elementAt(i);
			aButton.setSize(buttonWidth, aButton.getHeight());
		}
		// The scroller takes the space below label2, e.g. for a 200x300 panel with label2 at y 60
		// and 20 high: width 200 - 8 = 192, height 300 - 8 - 60 - 20 = 212.
		saveButtonScroller.setBounds(xPos, yPos, bounds.width-SPACING*2, bounds.height-SPACING*2 - label2.getY() - label2.getHeight());
		// The internal panel is laid out and the scroller revalidated after its bounds change, so
		// that the scroller and its vertical scroll bar reflect the new size.
		saveButtonScroller.getInternalPanel().doLayout();
		saveButtonScroller.invalidate();
		saveButtonScroller.validate();
		saveButtonScroller.repaint();
		saveButtonScroller.getVerticalScrollBar().doLayout();
		saveButtonScroller.getVerticalScrollBar().repaint();
	}
	
	/**
	* Implementation of the ActionListener interface. Receives an ActionEvent whenever
	* one of the save buttons is pressed. Saves the Link correctly when this is hit.
	*/
	public void actionPerformed(ActionEvent event)
	{
		String action = event.getActionCommand();
		debugOut("Received action: " + action);
		
		// Cancel only hides this panel through the editor window; nothing is saved.
		if(action.equals(CANCEL_SAVE_WND))
			editorWindow.showSaveWindow(false);
		else if(action.equals(COLLECTION_SAVE))
			editorWindow.saveLink(LinkData.COLLECTION);
		else if(action.startsWith(USER_GROUP_SAVE))
		{
			try
			{
				// A suffix that is not a number, or an index beyond the current shell array,
				// throws; the catch only logs it, so no save happens.
				int ugIndex = Integer.parseInt(action.substring(USER_GROUP_SAVE.length()));
				editorWindow.saveLink(LinkData.USER_GROUP, InsightConstants.main.getUserGroupShells()[ugIndex]);
			}
			catch(Exception exc) { debugOut("Exception at actionPerformed: " + exc); }
		}
		else if(action.equals(LOCAL_DISK_SAVE))
		{
			GroupWindow gw = null;
			// Only a per-group button carries a GroupWindow; the generic local disk button skips
			// this block and goes straight to saveLink.
			if(event.getSource() instanceof JButton && ((JButton)event.getSource()).getClientProperty(TARGET_GROUP_WINDOW) instanceof GroupWindow)
			{
				gw = (GroupWindow)((JButton)event.getSource()).getClientProperty(TARGET_GROUP_WINDOW);
				// The window is flagged as changed and the link gets the group file's name as its
				// signature before saveLink runs, so the save already sees the signature.
				gw.setChanges(true);
				if(gw.getMultiGroupInfo() != null && gw.getMultiGroupInfo().getImageGroupFile() != null)
				{
					link.setGroupSignature(gw.getMultiGroupInfo().getImageGroupFile().getGroupName());
				}
			}
			editorWindow.saveLink(LinkData.LOCAL_DISK);
		}
	}
	
} // End LinkSaveWindow.java
