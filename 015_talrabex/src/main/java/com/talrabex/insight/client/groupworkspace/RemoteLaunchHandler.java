/*
 * Builds a remote launch URL for the active group window through a series of menu screens.
 * handleCommand dispatches button commands: createRemoteLaunch binds to the active window and
 * starts fresh InsightLaunchParams, then initActivitySelected records the environment and leads
 * either to the thumbnail selection screen or to a choice between selecting images and reusing the
 * current search. While selection is shown, groupWindowEventPerformed keeps the collection key and
 * the listed thumbnails in step with the window. generateLaunchUrl then replaces the panel with
 * the URL, plus hyperlink code when the collection has a template. All later steps dereference
 * launchParams and targetGroupWindow, so createRemoteLaunch must run first.
 */
package com.talrabex.insight.client.groupworkspace;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.FocusableTextArea;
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
 *  A MenuHandler that builds a remote launch URL for the active group window.
 */
public class RemoteLaunchHandler
        extends JPanel
        implements MenuHandler, GroupWindowListener
{
	/**
	 * Command strings carried by this handler's menu buttons back to handleCommand; cancel is not
	 * among them, so handleCommand returns false for it.
	 */
	public static final String CMD_CREATE_REMOTE_LAUNCH = "create-remote-launch";
	public static final String CMD_MEDIA_SELECTED = "media-selected";
	public static final String CMD_CURRENT_SEARCH = "current-search";
	public static final String CMD_INIT_ACTIVITY_GW = "init-activity-gw";
	public static final String CMD_INIT_ACTIVITY_MW = "init-activity-mw";
	public static final String CMD_INIT_ACTIVITY_BOTH = "init-activity-both";
	public static final String CMD_SELECT_THUMBNAILS = "select-thumbnails";

	/**
	 * Pixel gaps: V_SPACING between stacked rows, H_SPACING between side-by-side buttons;
	 * SCROLLER_HEIGHT is the provisional height of labels before they shrink to their preferred
	 * height and the fixed height of each scroller.
	 */
	protected static final int V_SPACING = 10;
	protected static final int H_SPACING = 15;
	protected static final int SCROLLER_HEIGHT = 100;

	protected GroupWorkspaceMenu gMenu;

	// START Debugging
	public static void debugOut(String msg)
    {
        debugOut(msg, 2);
    }
	public static void debugOut(String msg, int level)
	{
        Debug.debugOut("RemoteLaunchHandler: " + msg, level);
	}
	// END Debugging

	protected int maxMediaToOpen = 10;
	/**
	 * Window whose selection and search feed the launch; this handler listens to it, and the
	 * registration moves when a new launch starts.
	 */
	protected GroupWindow targetGroupWindow;
	/**
	 * Parameters gathered across the steps of one launch; createRemoteLaunch replaces them and
	 * generateLaunchUrl reads them.
	 */
	protected InsightLaunchParams launchParams;
	/**
	 * Null until selectThumbnails first builds the selection screen; updateThumbnailListLabel
	 * checks for that.
	 */
	protected JTextComponent thumbnailListLabel;


	public RemoteLaunchHandler(GroupWorkspaceMenu gMenu)
	{
		// Null layout manager: every child gets explicit bounds in selectThumbnails or
		// generateLaunchUrl.
		super(null);
		setOpaque(false);
		setBorder(GroupWorkspaceMenu.MENU_CONTENT_BORDER);
		this.gMenu = gMenu;
	}


	/**
	 * Left empty so no layout pass moves the children from the bounds set on them.
	 */
	public void doLayout()
	{
	}


	/**
	 *  Handle incoming menu command actions
	 */
	public boolean handleCommand(String command)
	{
		// Returns true for each command consumed here and false for anything else.
		debugOut("Received command: " + command);
		if (command.equals(CMD_CREATE_REMOTE_LAUNCH))
		{
			createRemoteLaunch();
			return true;
		}
		else if (command.equals(CMD_INIT_ACTIVITY_GW))
		{
			// Activity codes 0, 1 and 2 match the group, image and combined workspace buttons
			// built in createRemoteLaunch.
			initActivitySelected(0);
			return true;
		}
		else if (command.equals(CMD_INIT_ACTIVITY_MW))
		{
			initActivitySelected(1);
			return true;
		}
		else if (command.equals(CMD_INIT_ACTIVITY_BOTH))
		{
			initActivitySelected(2);
			return true;
		}
		else if (command.equals(CMD_SELECT_THUMBNAILS))
		{
			selectThumbnails();
			return true;
		}
		else if (command.equals(CMD_CURRENT_SEARCH))
		{
			// Uses the window's keywords when it is in keyword mode, otherwise its criteria, and
			// goes straight to the URL screen.
			launchParams.setInitialGwActivity(3);
			launchParams.setSearchCriteria(targetGroupWindow.isKeywords() ? targetGroupWindow.getKeywords() : targetGroupWindow.getCriteria());
			generateLaunchUrl();
			return true;
		}
		else if (command.equals(CMD_MEDIA_SELECTED))
		{
			// Group-workspace launches get gw activity 3, all others 0.
			if (launchParams.toGroupWorkspace())
				launchParams.setInitialGwActivity(3);
			else
				launchParams.setInitialGwActivity(0);

			// Copies at most maxMediaToOpen thumbnails from the part of the selection matching the
			// collection key; with the default 10 and 14 matching thumbnails, only the first 10
			// are launched.
			Vector toOpen = new Vector(0);
			List selectedThumbnails = getSelectedThumbnails(launchParams.getCollectionKey(), targetGroupWindow.getSelectionVector());
			for (int i = 0; selectedThumbnails != null && i < selectedThumbnails.size() && i < maxMediaToOpen; i++)
				toOpen.add(selectedThumbnails.get(i));

			launchParams.setMediaToLaunch(toOpen);
			generateLaunchUrl();
			return true;
		}
		else
			return false;
	}


	public void handlerDeactivated()
	{
	}


	/**
	 * Unregistering from the previous target first stops a window from an earlier launch from
	 * sending events into this one.
	 */
	protected void createRemoteLaunch()
	{
		// set up to listen for group window changes
		if (targetGroupWindow != null)
			targetGroupWindow.removeGroupWindowListener(this);
		// May be null when no window is active; launchParams is still replaced, but no screen
		// follows.
		targetGroupWindow = gMenu.getGroupWindowManager().getActiveWindow();

		launchParams = new InsightLaunchParams();

		if (targetGroupWindow != null)
		{
			targetGroupWindow.addGroupWindowListener(this);
			// The key starts as the predominant group's collection info; in image-workspace mode
			// groupWindowEventPerformed may later swap it for a thumbnail.
			launchParams.setCollectionKey(targetGroupWindow.getPredominantGroupInfo().getTci());

			// declare initial Insight Client activity
			if (targetGroupWindow.getGroupAttributes().getGroupType() != 2 ||
					(targetGroupWindow.getMultiGroupInfo().isCollectionGroup() && targetGroupWindow.getMultiGroupInfo().getGroupInfos().size() > 1))
			{
				// Groups not of type 2, or collection groups holding more than one group, go
				// straight to the image-workspace path; otherwise the user chooses among three
				// environments.
				initActivitySelected(1);
			}
			else
			{
				// Each button carries a CMD_INIT_ACTIVITY command with gMenu as its listener.
				JButton gwButton = GroupWorkspaceMenu.createSmallSubMenuButton(InsightResourceBundleManager.getInstance().getResourceString("T_GROUP_WORKSPACE", null, null, "Group Workspace"), CMD_INIT_ACTIVITY_GW, gMenu);
				JButton mwButton = GroupWorkspaceMenu.createSmallSubMenuButton(InsightResourceBundleManager.getInstance().getResourceString("T_IMAGE_WORKSPACE", null, null, "Image Workspace"), CMD_INIT_ACTIVITY_MW, gMenu);
				JButton bothButton = GroupWorkspaceMenu.createSmallSubMenuButton(InsightResourceBundleManager.getInstance().getResourceString("T_GROUP_AND_IMAGE_WORKSPACE", null, null, "Group and Image Workspace"), CMD_INIT_ACTIVITY_BOTH, gMenu);
				gMenu.showMessage("", InsightResourceBundleManager.getInstance().getResourceString("T_SELECT_LAUNCH_ENVIRONMENT", null, null, "Select Launch Environment"), gwButton, mwButton, bothButton, null, true);
			}
		}
	}


	/**
	 * Records the activity and opens the next screen: 0 offers select-images or current-search, 1
	 * selects thumbnails, 2 records the group and then selects thumbnails; other values only
	 * record the activity.
	 */
	protected void initActivitySelected(int initialActivity)
	{
		launchParams.setInitialActivity(initialActivity);

		if (initialActivity == 0)
		{
			// Group-workspace launches open this window's group by name.
			launchParams.setInitialGroup(targetGroupWindow.getGroupName());

			// determine which images to launch in the image workspace
			JButton selectBtn = GroupWorkspaceMenu.createSmallSubMenuButton(InsightResourceBundleManager.getInstance().getResourceString("T_SELECT_IMAGES_LC", null, null, "select images"), CMD_SELECT_THUMBNAILS, gMenu);
			JButton searchBtn = GroupWorkspaceMenu.createSmallSubMenuButton(InsightResourceBundleManager.getInstance().getResourceString("T_CURRENT_SEARCH_LC", null, null, "current search"), CMD_CURRENT_SEARCH, gMenu);
			// Either choice returns as CMD_SELECT_THUMBNAILS or CMD_CURRENT_SEARCH.
			gMenu.showMessage("", InsightResourceBundleManager.getInstance().getResourceString("T_SELECT_IMAGES", null, null, "Select Images"), selectBtn, searchBtn, null, null, true);
		}
		else if (initialActivity == 1)
		{
			selectThumbnails();
		}
		else if (initialActivity == 2)
		{
			launchParams.setInitialGroup(targetGroupWindow.getGroupName());
			selectThumbnails();
		}
	}


	/**
	 * Replaces the menu content with the selection screen: instructions, then submit and cancel,
	 * then the list of chosen thumbnails, stacked top to bottom.
	 */
	protected void selectThumbnails()
	{
		// No window is bound when createRemoteLaunch found no active window.
		if (targetGroupWindow == null)
			return;

		JButton submitBtn = GroupWorkspaceMenu.createSmallSubMenuButton(InsightResourceBundleManager.getInstance().getResourceString("T_SUBMIT_LC", null, null, "submit"), CMD_MEDIA_SELECTED, gMenu);
		JButton cancelBtn = GroupWorkspaceMenu.createSmallSubMenuButton(InsightResourceBundleManager.getInstance().getResourceString("T_CANCEL", null, null, "cancel"), "cancel", gMenu);

		// display the handler in the menu area
		gMenu.deselectMenus();
		gMenu.setMenuTitle(InsightResourceBundleManager.getInstance().getResourceString("T_SELECT_IMAGES", null, null, "Select Images"));
		// The same panel is reused for each screen, so earlier children are cleared first.
		removeAll();
		gMenu.setMenuContent(this);

		// add components
		Rectangle contentArea = SimpleComponent.getInnerBounds(this);

		// Static appearance, set before the label is constructed.
		InsightHtmlLabel.setTextAppearance(CollectionConfiguration.TEXT_FONT, CollectionConfiguration.TEXT_COLOR);
		// $S1 and $S2 are filled with the media limit and the group name.
		InsightHtmlLabel instructions = new InsightHtmlLabel(InsightResourceBundleManager.getInstance().getResourceString("T_SELECT_IMAGES_INSTRUCTIONS", null,
			new String[] { maxMediaToOpen + "", targetGroupWindow.getGroupName() },
			"Please select up to $S1 thumbnails from group '$S2'.  When you have finished, click Submit."));
		// Laid out at the content width and SCROLLER_HEIGHT so the text can wrap, then shrunk to
		// its preferred height.
		instructions.setBounds(contentArea.x, contentArea.y, contentArea.width, SCROLLER_HEIGHT);
		instructions.doLayout();
		instructions.setSize(instructions.getWidth(), instructions.getPreferredSize().height);
		add(instructions);

		// Two equal buttons with H_SPACING between them: a 300-pixel content width gives (300 -
		// 15) / 2 = 142 each, and integer division drops the odd pixel.
		int editActionButtonWidth = (contentArea.width - H_SPACING) / 2;
		int buttonY = instructions.getY() + instructions.getHeight() + V_SPACING;
		submitBtn.setBounds(contentArea.x, buttonY, editActionButtonWidth, submitBtn.getHeight());
		add(submitBtn);
		cancelBtn.setBounds(submitBtn.getX() + submitBtn.getWidth() + H_SPACING, buttonY, editActionButtonWidth, cancelBtn.getHeight());
		add(cancelBtn);

		thumbnailListLabel = SimpleComponent.createTextAreaLabel("");
		// Font resolved for the locale of the predominant group's collection server, with the
		// default text font passed in as well.
		thumbnailListLabel.setFont(InsightResourceBundleManager.getInstance().getResourceFont("D_TEXT_FONT", CollectionConfiguration.TEXT_FONT, targetGroupWindow.getPredominantGroupInfo().getTci().getLocaleCollectionServer()));
		thumbnailListLabel.setBounds(contentArea.x, cancelBtn.getY() + cancelBtn.getHeight() + V_SPACING, contentArea.width, SCROLLER_HEIGHT);
		// Filled before it is shown; later refreshes come from groupWindowEventPerformed.
		updateThumbnailListLabel();
		add(thumbnailListLabel);
	}


	/**
	 *  Creates the launch URL and displays it, along with its hyperlink code when the collection has a template
	 */
	protected void generateLaunchUrl()
	{
		TrinityCollectionInfo tci;
		// Built from launchParams before the panel is cleared.
		String launchUrl = InsightLaunchParams.generateLaunchUrl(launchParams);

		// display the result in the menu area
		gMenu.deselectMenus();
		gMenu.setMenuTitle(InsightResourceBundleManager.getInstance().getResourceString("T_REMOTE_LAUNCH_URL", null, null, "Remote Launch URL"));
		removeAll();
		gMenu.setMenuContent(this);

		// add components
		Rectangle contentArea = SimpleComponent.getInnerBounds(this);
		// The right inset is used to right-align the copy buttons.
		Insets margins = getInsets();

		InsightHtmlLabel.setTextAppearance(CollectionConfiguration.TEXT_FONT, CollectionConfiguration.TEXT_COLOR);
		int y = contentArea.y;
		InsightHtmlLabel label = new InsightHtmlLabel(InsightResourceBundleManager.getInstance().getResourceString("T_UNFORMATTED_URL", null, null, "Unformatted URL:"));
		label.setBounds(contentArea.x, y, contentArea.width, SCROLLER_HEIGHT);
		label.doLayout();
		label.setSize(label.getWidth(), label.getPreferredSize().height);
		add(label);

		y = label.getY() + label.getHeight() + V_SPACING;
		// Read-only text area with inverted colors, wrapped by word inside a scroller fixed at
		// SCROLLER_HEIGHT.
		final JTextArea plainUrl = new FocusableTextArea(launchUrl);
		plainUrl.setBackground(CollectionConfiguration.TEXT_COLOR);
		plainUrl.setForeground(CollectionConfiguration.WINDOW_BACKGROUND);
		plainUrl.setCaretColor(CollectionConfiguration.WINDOW_BACKGROUND);
		plainUrl.setBorder(new MatteBorder(0, 4, 0, 4, CollectionConfiguration.TEXT_COLOR));
		plainUrl.setFont(CollectionConfiguration.ALT_TITLE_FONT);
		plainUrl.setLineWrap(true);
		plainUrl.setWrapStyleWord(true);
		plainUrl.setEditable(false);
		// 22 pixels narrower than the scroller that holds it.
		plainUrl.setBounds(contentArea.x, y, contentArea.width - 22, SCROLLER_HEIGHT);
		plainUrl.doLayout();
		// The text area grows to its wrapped preferred height while the scroller keeps
		// SCROLLER_HEIGHT.
		plainUrl.setSize(plainUrl.getWidth(), plainUrl.getPreferredSize().height);
		VerticalScroller scroller = new VerticalScroller();
		scroller.getInternalPanel().setOpaque(true);
		scroller.getInternalPanel().setBackground(plainUrl.getBackground());
		scroller.addComponent(plainUrl);
		scroller.setBounds(contentArea.x, y, contentArea.width, SCROLLER_HEIGHT);
		scroller.doLayout();
		add(scroller);

		y = scroller.getY() + scroller.getHeight() + V_SPACING;
		// No command string; the anonymous listener selects the whole URL and copies it to the
		// clipboard.
		JButton copyLaunchUrlButton = GroupWorkspaceMenu.createSmallSubMenuButton(InsightResourceBundleManager.getInstance().getResourceString("T_COPY", null, null, "copy"), "", new ActionListener()
		{
			 public void actionPerformed(ActionEvent ae)
			 {
				 plainUrl.selectAll();
				 plainUrl.copy();
			}
		});
		// Right-aligned against the panel's right inset.
		copyLaunchUrlButton.setLocation(this.getWidth() - margins.right - copyLaunchUrlButton.getWidth(), y);
		add(copyLaunchUrlButton);

		y = copyLaunchUrlButton.getY() + copyLaunchUrlButton.getHeight() + V_SPACING;
		// The key may not be collection info itself (a thumbnail in image-workspace mode), so the
		// info is looked up among the selected collections.
		if (launchParams.getCollectionKey() instanceof TrinityCollectionInfo)
			tci = (TrinityCollectionInfo)launchParams.getCollectionKey();
		else
			tci = TrinityCollectionInfo.getTci(CollectionConfiguration.SELECTED_COLLECTIONS, launchParams.getCollectionKey());
		String hyperlinkTemplate;
		// The hyperlink section appears only when collection info is found and its template is
		// non-empty; the template is fetched only when tci is non-null.
		if (tci != null && InsightUtilities.isNonEmpty(hyperlinkTemplate = tci.getRemoteLaunchHyperlinkTemplate()))
		{
			label = new InsightHtmlLabel(InsightResourceBundleManager.getInstance().getResourceString("T_HYPERLINK_CODE", null, null, "Hyperlink Code:"));
			label.setBounds(contentArea.x, y, contentArea.width, SCROLLER_HEIGHT);
			label.doLayout();
			label.setSize(label.getWidth(), label.getPreferredSize().height);
			add(label);

			y = label.getY() + label.getHeight() + V_SPACING;
			// The launch URL is passed as the argument to the template.
			final JTextArea hyperlinkCode = new FocusableTextArea(InsightResourceBundleManager.get(hyperlinkTemplate, launchUrl));
			hyperlinkCode.setBackground(CollectionConfiguration.TEXT_COLOR);
			hyperlinkCode.setForeground(CollectionConfiguration.WINDOW_BACKGROUND);
			hyperlinkCode.setCaretColor(CollectionConfiguration.WINDOW_BACKGROUND);
			hyperlinkCode.setBorder(new MatteBorder(0, 4, 0, 4, CollectionConfiguration.TEXT_COLOR));
			hyperlinkCode.setFont(CollectionConfiguration.ALT_TITLE_FONT);
			hyperlinkCode.setLineWrap(true);
			hyperlinkCode.setWrapStyleWord(true);
			hyperlinkCode.setEditable(false);
			hyperlinkCode.setBounds(contentArea.x, y, contentArea.width - 22, SCROLLER_HEIGHT);
			hyperlinkCode.doLayout();
			hyperlinkCode.setSize(hyperlinkCode.getWidth(), hyperlinkCode.getPreferredSize().height);
			scroller = new VerticalScroller();
			scroller.getInternalPanel().setOpaque(true);
			scroller.getInternalPanel().setBackground(hyperlinkCode.getBackground());
			scroller.addComponent(hyperlinkCode);
			scroller.setBounds(contentArea.x, y, contentArea.width, SCROLLER_HEIGHT);
			scroller.doLayout();
			add(scroller);

			y = scroller.getY() + scroller.getHeight() + V_SPACING;
			copyLaunchUrlButton = GroupWorkspaceMenu.createSmallSubMenuButton(InsightResourceBundleManager.getInstance().getResourceString("T_COPY", null, null, "copy"), "", new ActionListener()
			{
				 public void actionPerformed(ActionEvent ae)
				 {
					 hyperlinkCode.selectAll();
					 hyperlinkCode.copy();
				}
			});
			copyLaunchUrlButton.setLocation(this.getWidth() - margins.right - copyLaunchUrlButton.getWidth(), y);
			add(copyLaunchUrlButton);

			y = copyLaunchUrlButton.getY() + copyLaunchUrlButton.getHeight() + V_SPACING;
		}
	}


	/**
	 * Ignores events before any launch has started and events from windows other than the target.
	 */
	public void groupWindowEventPerformed(GroupWindowEvent gwe)
	{
		if (launchParams == null || targetGroupWindow == null || gwe.getGroupWindow() != targetGroupWindow)
			return;

		// Event types 1 and 2 refresh the list; in image-workspace mode they also move the key,
		// type 1 to the event's thumbnail and type 2 to the last selected item.
		if (gwe.getEventType() == 1 ||
			gwe.getEventType() == 2)
		{
			if (launchParams.getInitialActivity() == 1)
			{
				// get key thumbnail and the list of selected thumbnails
				if (gwe.getEventType() == 1)
					launchParams.setCollectionKey(gwe.getGroupThumbnail());
				else if (gwe.getEventType() == 2)
				{
					List selected = targetGroupWindow.getSelectionVector();
					// An empty selection leaves the key unchanged.
					if (InsightUtilities.isNonEmpty(selected))
						launchParams.setCollectionKey((GroupThumbnail)selected.get(selected.size() - 1));
				}
			}

			updateThumbnailListLabel();
		}
	}


	/**
	 * Rebuilds the label with one line per thumbnail, up to maxMediaToOpen lines; it does nothing
	 * before selectThumbnails has created the label.
	 */
	protected void updateThumbnailListLabel()
	{
		if (launchParams == null || targetGroupWindow == null || thumbnailListLabel == null)
			return;

		StringBuffer mediaStrBuff = new StringBuffer();
		List selectedThumbnails = getSelectedThumbnails(launchParams.getCollectionKey(), targetGroupWindow.getSelectionVector());
		for (int i = 0; selectedThumbnails != null && i < maxMediaToOpen && i < selectedThumbnails.size(); i++)
		{
			if (mediaStrBuff.length() > 0)
				mediaStrBuff.append("\n");
			GroupThumbnail gti = (GroupThumbnail)selectedThumbnails.get(i);
			boolean gotCaption = false;
			// Uses the first non-empty caption; with captions {"", "Harbor"} the line reads
			// Harbor, and with no usable caption it shows imageID:objectID.
			String[] captions = gti.getCaptions();
			if (InsightUtilities.isNonEmpty(captions))
			{
				for (int j = 0; j < captions.length; j++)
				{
					if (InsightUtilities.isNonEmpty(captions[j]))
					{
						mediaStrBuff.append(captions[j]);
						gotCaption = true;
						break;
					}
				}
			}
			if (!gotCaption)
				mediaStrBuff.append(gti.getImageID() + ":" + gti.getObjectID());
		}

		thumbnailListLabel.setText(mediaStrBuff.toString());
		// Laid out at SCROLLER_HEIGHT, then set to the preferred height of the new text, so the
		// label can grow or shrink with each update.
		thumbnailListLabel.setSize(thumbnailListLabel.getWidth(), SCROLLER_HEIGHT);
		thumbnailListLabel.doLayout();
		thumbnailListLabel.setSize(thumbnailListLabel.getWidth(), thumbnailListLabel.getPreferredSize().height);
	}


	/**
	 * Returns an empty vector when the key or the selection is null; otherwise it returns whatever
	 * the distributor's partition for the key holds.
	 */
	protected List getSelectedThumbnails(CollectionKey key, List selection)
	{
		Vector ret = new Vector(0);
		if (key != null && selection != null)
		{
			CollectionKeyDistributor thumbnailDist = new CollectionKeyDistributor();
			thumbnailDist.addCollectionKeys(selection);
			ret = thumbnailDist.getPartition(key);
		}
		return ret;
	}
}
