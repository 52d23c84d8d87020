package com.talrabex.insight.client.groupworkspace;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.FocusableTextArea;
import com.talrabex.insight.client.GroupAttributes;
import com.talrabex.insight.client.InsightHtmlLabel;
import com.talrabex.insight.client.InsightLaunchParams;
import com.talrabex.insight.client.InsightResourceBundleManager;
import com.talrabex.insight.client.SimpleComponent;
import com.talrabex.insight.client.VerticalScroller;
import com.talrabex.insight.server.CollectionKey;
import com.talrabex.insight.server.CollectionKeyDistributor;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.TrinityCollectionInfo;

import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.border.MatteBorder;
import javax.swing.text.JTextComponent;

/**
 * Handles creating a URL to remotely launch the image browser to a certain state.
 *
 */
public class RemoteLaunchHandler extends JPanel implements MenuHandler, GroupWindowListener {

	/** The command to create the remote launch URL. */
	public static final String CMD_CREATE_REMOTE_LAUNCH = "create-remote-launch";
	/** The command to trigger the selected media. */
	public static final String CMD_MEDIA_SELECTED = "media-selected";
	/** The command for using the current search. */
	public static final String CMD_CURRENT_SEARCH = "current-search";
	/** The command for initiating the remote launch in Group Workspace only. */
	public static final String CMD_INIT_ACTIVITY_GW = "init-activity-gw";
	/** The command for initiating the remote launch in Image Workspace only. */
	public static final String CMD_INIT_ACTIVITY_MW = "init-activity-mw";
	/** The command for initiating the remote launch in both Group and Image Workspaces.*/
	public static final String CMD_INIT_ACTIVITY_BOTH = "init-activity-both";
	/** The command for triggering the select thumbnail display. */
	public static final String CMD_SELECT_THUMBNAILS = "select-thumbnails";

	/** The vertical spacing between elements of this panel. */
	protected static final int V_SPACING = 10;
	/** The horizontal spacing between elements of this panel. */
	protected static final int H_SPACING = 15;
	/** The height of the scroller components contained in this panel. */
	protected static final int SCROLLER_HEIGHT = 100;
	
	/**
	 *  Generates the specified debug string with the <code>RemoteLaunchHandler</code> tag
	 * on the front.
	 *	 
	 */
	public static void debugOut(String s) {
		debugOut(s, Debug.MEDIUM);
	}
	
	/**
	 * Generates the specified debug string with the <code>RemoteLaunchHandler</code> tag
	 * on the front and the specified detail level.
	 *	 
	 */
	public static void debugOut(String s, int detailLevel) {
		Debug.debugOut("RemoteLaunchHandler: " + s, detailLevel);
	}
	
	/**
	 * Constructs a new <code>RemoteLaunchHandler</code>.
	 *	 
	 */
	public RemoteLaunchHandler(GroupWorkspaceMenu gMenu) {
		super(null);
		setOpaque(false);
		setBorder(GroupWorkspaceMenu.MENU_CONTENT_BORDER);
		this.gMenu = gMenu;
	}
	
	/**
	 * Lays out this panel.  Empty implementation; components are positioned explicitly.
	 *
	 */
	public void doLayout() {}
	
	/**
	 * Handles a command from a menu button of this panel.
	 *	 
	 */
	public boolean handleCommand(String cmd) {
		debugOut("Received command: " + cmd);
		if (cmd.equals(CMD_CREATE_REMOTE_LAUNCH)) {
			createRemoteLaunch();
			return true;
		}
		else if (cmd.equals(CMD_INIT_ACTIVITY_GW)) {
			// 0, 1 and 2 are the initial-activity codes that initActivitySelected branches on:
			// group workspace, image workspace, or both.
			initActivitySelected(0);
			return true;
		}
		else if (cmd.equals(CMD_INIT_ACTIVITY_MW)) {
			initActivitySelected(1);
			return true;
		}
		else if (cmd.equals(CMD_INIT_ACTIVITY_BOTH)) {
			initActivitySelected(2);
			return true;
		}
		else if (cmd.equals(CMD_SELECT_THUMBNAILS)) {
			selectThumbnails();
			return true;
		}
		else if (cmd.equals(CMD_CURRENT_SEARCH)) {
			// A current-search launch always opens the group workspace on activity 3 and carries
			// the keywords or criteria of the target window.
			launchParams.setInitialGwActivity(3);
			// This dereferences targetGroupWindow without a null check, so this command is only
			// valid after createRemoteLaunch has found an active window.
			launchParams.setSearchCriteria(targetGroupWindow.isKeywords() ? targetGroupWindow.getKeywords() : targetGroupWindow.getCriteria());
			generateLaunchUrl();
			return true;
		}
		else if (cmd.equals(CMD_MEDIA_SELECTED)) {
			// Launches into the group workspace open on activity 3, and all others open on
			// activity 0.
			if (launchParams.toGroupWorkspace()) {
				launchParams.setInitialGwActivity(3);
			}
			else {
				launchParams.setInitialGwActivity(0);
			}
			List mediaToLaunch = new Vector(0);
			List selectedThumbs = getSelectedThumbnails(launchParams.getCollectionKey(), targetGroupWindow.getSelectionVector());
			// At most maxMediaToOpen thumbnails are sent; with the default of 10, a selection of
			// 25 passes only its first 10.
			for (int i = 0; (selectedThumbs != null) && (i < selectedThumbs.size()) && (i < maxMediaToOpen); i++) {
				mediaToLaunch.add(selectedThumbs.get(i));
			}
			launchParams.setMediaToLaunch(mediaToLaunch);
			generateLaunchUrl();
			return true;
		}
		return false;
	}
	
	/** This handler does not need to do anything when it is deactivated. */
	public void handlerDeactivated() {}
	
	/**
	 * Handles prompting the user for the initial activity they wish for the launched window.
	 * 
	 */
	protected void createRemoteLaunch() {
		// The listener moves from the previous target window to the new one, so events from a
		// window that is no longer the target are not received.
		if (targetGroupWindow != null) {
			targetGroupWindow.removeGroupWindowListener(this);
		}
		targetGroupWindow = gMenu.getGroupWindowManager().getActiveWindow();
		// Fresh parameters on every start, so nothing from an earlier launch carries over.
		launchParams = new InsightLaunchParams();
		if (targetGroupWindow != null) {
			targetGroupWindow.addGroupWindowListener(this);
			launchParams.setCollectionKey(targetGroupWindow.getPredominantGroupInfo().getTci());
			// The environment choice is offered only for group type 2 that is not a
			// multi-collection group; all other windows launch straight into the image workspace.
			if ((targetGroupWindow.getGroupAttributes().getGroupType() == GroupAttributes.COLLECTION_SERVER_GROUP)
					&& (!targetGroupWindow.getMultiGroupInfo().isCollectionGroup() || (targetGroupWindow.getMultiGroupInfo().getGroupInfos().size() <= 1))) {
				JButton gwButton = GroupWorkspaceMenu.createSmallSubMenuButton(InsightResourceBundleManager.getInstance().getResourceString("T_GROUP_WORKSPACE", null, null, "Group Workspace"), CMD_INIT_ACTIVITY_GW, gMenu);
				JButton mwButton = GroupWorkspaceMenu.createSmallSubMenuButton(InsightResourceBundleManager.getInstance().getResourceString("T_IMAGE_WORKSPACE", null, null, "Image Workspace"), CMD_INIT_ACTIVITY_MW, gMenu);
				JButton bothButton = GroupWorkspaceMenu.createSmallSubMenuButton(InsightResourceBundleManager.getInstance().getResourceString("T_GROUP_AND_IMAGE_WORKSPACE", null, null, "Group and Image Workspace"), CMD_INIT_ACTIVITY_BOTH, gMenu);
				gMenu.showMessage("", InsightResourceBundleManager.getInstance().getResourceString("T_SELECT_LAUNCH_ENVIRONMENT", null, null, "Select Launch Environment"), gwButton, mwButton, bothButton, null, true);
			}
			else {
				initActivitySelected(1);
			}
		}
	}
	
	/**
	 * Handles the user selection of the initial activity.
	 * @param	initActivity	The initial activity selected by the user.
	 * 
	 */
	protected void initActivitySelected(int initActivity) {
		launchParams.setInitialActivity(initActivity);
		if (initActivity == 0) {
			// Activity 0 names the group and then lets the user choose explicit images or the
			// current search.
			launchParams.setInitialGroup(targetGroupWindow.getGroupName());
			JButton selectImages = GroupWorkspaceMenu.createSmallSubMenuButton(InsightResourceBundleManager.getInstance().getResourceString("T_SELECT_IMAGES_LC", null, null, "select images"), CMD_SELECT_THUMBNAILS, gMenu);
			JButton currentSearch = GroupWorkspaceMenu.createSmallSubMenuButton(InsightResourceBundleManager.getInstance().getResourceString("T_CURRENT_SEARCH_LC", null, null, "current search"), CMD_CURRENT_SEARCH, gMenu);
			gMenu.showMessage("", InsightResourceBundleManager.getInstance().getResourceString("T_SELECT_IMAGES", null, null, "Select Images"), selectImages, currentSearch, null, null, true);
		}
		else if (initActivity == 1) {
			selectThumbnails();
		}
		else if (initActivity == 2) {
			launchParams.setInitialGroup(targetGroupWindow.getGroupName());
			selectThumbnails();
		}
	}
	
	/**
	 * Prompts the user to select the thumbnails for a remote launch.
	 * 
	 */
	protected void selectThumbnails() {
		// Reached from handleCommand even before createRemoteLaunch has run, so a missing window
		// makes this a no-op.
		if (targetGroupWindow == null) return;
		
		JButton submit = GroupWorkspaceMenu.createSmallSubMenuButton(InsightResourceBundleManager.getInstance().getResourceString("T_SUBMIT_LC", null, null, "submit"), CMD_MEDIA_SELECTED, gMenu);
		JButton cancel = GroupWorkspaceMenu.createSmallSubMenuButton(InsightResourceBundleManager.getInstance().getResourceString("T_CANCEL", null, null, "cancel"), "cancel", gMenu);
		gMenu.deselectMenus();
		gMenu.setMenuTitle(InsightResourceBundleManager.getInstance().getResourceString("T_SELECT_IMAGES", null, null, "Select Images"));
		
		// The panel is rebuilt from scratch each time, and it must be installed as menu content
		// before getInnerBounds gives usable bounds.
		removeAll();
		gMenu.setMenuContent(this);
		Rectangle iBounds = SimpleComponent.getInnerBounds(this);
		
		InsightHtmlLabel.setTextAppearance(CollectionConfiguration.TEXT_FONT, CollectionConfiguration.TEXT_COLOR);
		InsightHtmlLabel label = new InsightHtmlLabel(InsightResourceBundleManager.getInstance().getResourceString("T_SELECT_IMAGES_INSTRUCTIONS", null, new String[] {maxMediaToOpen + "", targetGroupWindow.getGroupName()}, "Please select up to $S1 thumbnails from group '$S2'.  When you have finished, click Submit."));
		label.setBounds(iBounds.x, iBounds.y, iBounds.width, SCROLLER_HEIGHT);
		// Laying out at SCROLLER_HEIGHT first lets the label wrap to the width; the height is then
		// shrunk to the preferred size.
		label.doLayout();
		label.setSize(label.getWidth(), label.getPreferredSize().height);
		add(label);

		// Two buttons share the inner width with one gap; for a width of 215 each button is (215 -
		// 15) / 2 = 100.
		int buttonWidth = (iBounds.width - H_SPACING) / 2;
		submit.setBounds(iBounds.x, label.getY() + label.getHeight() + V_SPACING, buttonWidth, submit.getHeight());
		add(submit);
		cancel.setBounds(submit.getX() + submit.getWidth() + H_SPACING, submit.getY(), buttonWidth, cancel.getHeight());
		add(cancel);

		thumbnailListLabel = SimpleComponent.createTextAreaLabel("");
		thumbnailListLabel.setFont(
			InsightResourceBundleManager.getInstance().getResourceFont(
				"D_TEXT_FONT", 
				CollectionConfiguration.TEXT_FONT,
				targetGroupWindow.getPredominantGroupInfo().getTci().getLocaleCollectionServer()));
		thumbnailListLabel.setBounds(iBounds.x, cancel.getY() + cancel.getHeight() + V_SPACING, iBounds.width, SCROLLER_HEIGHT);
		// Filled before adding, and filled again by selection events while this screen is shown.
		updateThumbnailListLabel();
		add(thumbnailListLabel);
	}
	
	/**
	 * Displays the completed launch URL to the user.
	 * 
	 */
	protected void generateLaunchUrl() {
		String launchUrl = InsightLaunchParams.generateLaunchUrl(launchParams);
		gMenu.deselectMenus();
		gMenu.setMenuTitle(InsightResourceBundleManager.getInstance().getResourceString("T_REMOTE_LAUNCH_URL", null, null, "Remote Launch URL"));
		
		removeAll();
		gMenu.setMenuContent(this);
		Rectangle iBounds = SimpleComponent.getInnerBounds(this);
		Insets insets = getInsets();
		
		InsightHtmlLabel.setTextAppearance(CollectionConfiguration.TEXT_FONT, CollectionConfiguration.TEXT_COLOR);
		int yPos = iBounds.y;
		InsightHtmlLabel plainUrlLabel = new InsightHtmlLabel(InsightResourceBundleManager.getInstance().getResourceString("T_UNFORMATTED_URL", null, null, "Unformatted URL:"));
		plainUrlLabel.setBounds(iBounds.x, yPos, iBounds.width, SCROLLER_HEIGHT);
		plainUrlLabel.doLayout();
		plainUrlLabel.setSize(plainUrlLabel.getWidth(), plainUrlLabel.getPreferredSize().height);
		add(plainUrlLabel);

		yPos = plainUrlLabel.getY() + plainUrlLabel.getHeight() + V_SPACING;

		final JTextArea plainUrl = new FocusableTextArea(launchUrl);
		plainUrl.setBackground(CollectionConfiguration.TEXT_COLOR);
		plainUrl.setForeground(CollectionConfiguration.WINDOW_BACKGROUND);
		plainUrl.setCaretColor(CollectionConfiguration.WINDOW_BACKGROUND);
		plainUrl.setBorder(new MatteBorder(0,4,0,4, CollectionConfiguration.TEXT_COLOR));
		plainUrl.setFont(CollectionConfiguration.ALT_TITLE_FONT);
		plainUrl.setLineWrap(true);
		plainUrl.setWrapStyleWord(true);
		plainUrl.setEditable(false);
	
		// The area is 22 pixels narrower than the scroller, which leaves room for its scrollbar.
		plainUrl.setBounds(iBounds.x, yPos, iBounds.width - 22, SCROLLER_HEIGHT);
		plainUrl.doLayout();
		plainUrl.setSize(plainUrl.getWidth(), plainUrl.getPreferredSize().height);
		
		VerticalScroller scroller = new VerticalScroller();
		scroller.getInternalPanel().setOpaque(true);
		scroller.getInternalPanel().setBackground(plainUrl.getBackground());
		scroller.addComponent(plainUrl);
		scroller.setBounds(iBounds.x, yPos, iBounds.width, SCROLLER_HEIGHT);
		scroller.doLayout();
		add(scroller);

		yPos = scroller.getY() + scroller.getHeight() + V_SPACING;
		JButton copy = GroupWorkspaceMenu.createSmallSubMenuButton(InsightResourceBundleManager.getInstance().getResourceString("T_COPY", null, null, "copy"), "", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				plainUrl.selectAll();
				plainUrl.copy();
			}
		});
		// The copy button is right-aligned against the inner edge of the panel.
		copy.setLocation(getWidth() - insets.right - copy.getWidth(), yPos);
		add(copy);
		
		yPos = copy.getY() + copy.getHeight() + V_SPACING;
		TrinityCollectionInfo tci;
		// Keys that are not collection infos are resolved against the selected collections; a null
		// result leaves out the hyperlink section.
		if (launchParams.getCollectionKey() instanceof TrinityCollectionInfo) {
			tci = (TrinityCollectionInfo)launchParams.getCollectionKey();
		}
		else {
			tci = TrinityCollectionInfo.getTci(CollectionConfiguration.SELECTED_COLLECTIONS, launchParams.getCollectionKey());
		}
		String hyperlinkCodeTemplate;
		if ((tci != null) && InsightUtilities.isNonEmpty(hyperlinkCodeTemplate = tci.getRemoteLaunchHyperlinkTemplate())) {
			InsightHtmlLabel hyperlinkCodeLabel = new InsightHtmlLabel(InsightResourceBundleManager.getInstance().getResourceString("T_HYPERLINK_CODE", null, null, "Hyperlink Code:"));
			hyperlinkCodeLabel.setBounds(iBounds.x, yPos, iBounds.width, SCROLLER_HEIGHT);
			hyperlinkCodeLabel.doLayout();
			hyperlinkCodeLabel.setSize(hyperlinkCodeLabel.getWidth(), hyperlinkCodeLabel.getPreferredSize().height);
			add(hyperlinkCodeLabel);
	
			yPos = hyperlinkCodeLabel.getY() + hyperlinkCodeLabel.getHeight() + V_SPACING;
	
			// The collection's template is filled with the launch URL to make the hyperlink
			// markup.
			final JTextArea hyperlinkCode = new FocusableTextArea(InsightResourceBundleManager.get(hyperlinkCodeTemplate, launchUrl));
			hyperlinkCode.setBackground(CollectionConfiguration.TEXT_COLOR);
			hyperlinkCode.setForeground(CollectionConfiguration.WINDOW_BACKGROUND);
			hyperlinkCode.setCaretColor(CollectionConfiguration.WINDOW_BACKGROUND);
			hyperlinkCode.setBorder(new MatteBorder(0,4,0,4, CollectionConfiguration.TEXT_COLOR));
			hyperlinkCode.setFont(CollectionConfiguration.ALT_TITLE_FONT);
			hyperlinkCode.setLineWrap(true);
			hyperlinkCode.setWrapStyleWord(true);
			hyperlinkCode.setEditable(false);
		
			hyperlinkCode.setBounds(iBounds.x, yPos, iBounds.width - 22, SCROLLER_HEIGHT);
			hyperlinkCode.doLayout();
			hyperlinkCode.setSize(hyperlinkCode.getWidth(), hyperlinkCode.getPreferredSize().height);
			scroller = new VerticalScroller();
			scroller.getInternalPanel().setOpaque(true);
			scroller.getInternalPanel().setBackground(hyperlinkCode.getBackground());
			scroller.addComponent(hyperlinkCode);
			scroller.setBounds(iBounds.x, yPos, iBounds.width, SCROLLER_HEIGHT);
			scroller.doLayout();
			add(scroller);
	
			yPos = scroller.getY() + scroller.getHeight() + V_SPACING;
			copy = GroupWorkspaceMenu.createSmallSubMenuButton(InsightResourceBundleManager.getInstance().getResourceString("T_COPY", null, null, "copy"), "", new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					hyperlinkCode.selectAll();
					hyperlinkCode.copy();
				}
			});
			copy.setLocation(getWidth() - insets.right - copy.getWidth(), yPos);
			add(copy);
			
			yPos = copy.getY() + copy.getHeight() + V_SPACING;
		}
	}
	
	/**
	 * Tracks thumbnail selection changes in the target group window and refreshes
	 * the list of thumbnails for the launch.
	 * 
	 */
	public void groupWindowEventPerformed(GroupWindowEvent e) {
		if ((launchParams != null) && (targetGroupWindow != null) && (e.getGroupWindow() == targetGroupWindow)) {
			// Only event types 1 and 2 affect the launch; both refresh the list label.
			if ((e.getEventType() == 1) || (e.getEventType() == 2)) {
				// With the image workspace as the initial activity, the collection key follows the
				// thumbnail the user last touched, which changes which partition is listed.
				if (launchParams.getInitialActivity() == 1) {
					if (e.getEventType() == 1) {
						launchParams.setCollectionKey(e.getGroupThumbnail());
					}
					else if (e.getEventType() == 2) {
						List selectionVector = targetGroupWindow.getSelectionVector();
						if (InsightUtilities.isNonEmpty(selectionVector)) {
							// The last element of the selection vector is taken as the newest
							// selection.
							launchParams.setCollectionKey((GroupThumbnail)selectionVector.get(selectionVector.size() - 1));
						}
					}
				}
				updateThumbnailListLabel();
			}
		}
	}
	
	/**
	 * Updates the thumbnail list label to show the user which thumbnails have been
	 * selected for the remote launch URL.
	 * 
	 */
	protected void updateThumbnailListLabel() {
		// Called from events before any screen is built, so every piece is checked for null.
		if ((launchParams != null) && (targetGroupWindow != null) && (thumbnailListLabel != null)) {
			StringBuffer buffer = new StringBuffer();
			List selectedThumbs = getSelectedThumbnails(launchParams.getCollectionKey(), targetGroupWindow.getSelectionVector());
			for (int i = 0; (selectedThumbs != null) && (i < maxMediaToOpen) && (i < selectedThumbs.size()); i++) {
				if (buffer.length() > 0) {
					buffer.append("\n");
				}
				GroupThumbnail gt = (GroupThumbnail)selectedThumbs.get(i);
				String[] captions = gt.getCaptions();
				boolean captionFound = false;
				// The first non-empty caption labels a thumbnail; without one, "imageID:objectID"
				// is shown instead.
				if (InsightUtilities.isNonEmpty(captions)) {
					for (int j = 0; j < captions.length; j++) {
						if (InsightUtilities.isNonEmpty(captions[j])) {
							buffer.append(captions[j]);
							captionFound = true;
							break;
						}
					}
				}
				if (!captionFound) {
					buffer.append(gt.getImageID() + ":" + gt.getObjectID());
				}
			}
			thumbnailListLabel.setText(buffer.toString());
			// Reset to SCROLLER_HEIGHT before layout so wrapping is measured at the fixed width,
			// then fitted to the text.
			thumbnailListLabel.setSize(thumbnailListLabel.getWidth(), SCROLLER_HEIGHT);
			thumbnailListLabel.doLayout();
			thumbnailListLabel.setSize(thumbnailListLabel.getWidth(), thumbnailListLabel.getPreferredSize().height);
		}
	}

	/**
	 * Distributes and retrieves the correct partition of the specified thumbnails using
	 * the provided collection key.
	 * @param	key		The collection key used to find the appropriate partition.
	 * @param	thumbs	The thumbnails to distribute.
	 * @return	The list of thumbnails for the specified collection key.  If no thumbnails
	 *			apply, then an empty list is returned.
	 */
	protected List getSelectedThumbnails(CollectionKey key, List thumbs) {
		// An empty list, never null, is returned when the key or the thumbnails are missing.
		List selectedThumbs = new Vector(0);
		if (key != null && thumbs != null) {
			CollectionKeyDistributor distr = new CollectionKeyDistributor();
			distr.addCollectionKeys( thumbs );
			selectedThumbs = distr.getPartition(key);
		}
		return selectedThumbs;
	}
	
	/** The maximum number of media to allow the user to open in remote launches. */
	protected int maxMediaToOpen = 10;
	/** The group window that is the target of the remote launch. */
	protected GroupWindow targetGroupWindow;
	/** The launch parameters being used in this handler. */
	protected InsightLaunchParams launchParams;
	/** The label displaying the list of thumbnails to be included in the remote launch. */
	protected JTextComponent thumbnailListLabel;
	/** The group workspace menu owning this panel. */
	protected GroupWorkspaceMenu gMenu;

}
