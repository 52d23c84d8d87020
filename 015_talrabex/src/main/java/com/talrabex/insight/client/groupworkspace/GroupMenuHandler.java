package com.talrabex.insight.client.groupworkspace;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.client.InsightResourceBundleManager;
import com.talrabex.insight.client.LocaleAwareJComboBox;
import com.talrabex.insight.client.SimpleComponent;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.FieldMapping;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.KeyString;
import com.talrabex.insight.server.ResourceBundleString;
import com.talrabex.insight.server.ValueString;

import java.awt.Rectangle;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Menu panel for a group workspace: lays out its own controls (null layout) inside the menu
 * content area and turns menu command strings into workspace actions.
 */
public class GroupMenuHandler extends JPanel implements MenuHandler
{
	// spacing constants
	protected static final int V_SPACING = 2;
	protected static final int V_SPACING_BIG = 10;
	protected static final int H_SPACING = 15;

	// button commands
	public static final String CMD_CREATE_MVI = "create-multiview-image";
	public static final String CMD_CREATE_PRES = "create-presentation";

	public static final String CMD_DELETE_MVI_START = "delete-multiview-images-start";
	public static final String CMD_DELETE_MVI = "delete-multiview-image";
	public static final String CMD_DELETE_PRES_PROMPT = "delete-presentation-prompt";
	public static final String CMD_DELETE_PRES = "delete-presentation";

	public static final String CMD_EDIT_MPD = "edit-multipage-document";
	public static final String CMD_EDIT_MVI = "edit-multiview-image";
	public static final String CMD_EDIT_PRES = "edit-presentation";

	public static final String CMD_CHANGE_CAPTION_FIELDS = "change-caption-fields";
	public static final String CMD_APPLY_CAPTION_FIELD_CHANGES = "apply-caption-field-changes";
	public static final String CMD_PLAY_PRES = "play-presentation";

	public static final String CMD_SELECT_NONE = "select-none";
	public static final String CMD_SELECT_VISIBLE = "select-visible";
	public static final String CMD_SHOW_ALL = "show-all";
	public static final String CMD_SHOW_SELECTED = "show-selected";

	public static final String CMD_CHANGE_SORT_FIELDS = "change-sort-fields";
	public static final String CMD_APPLY_SORT_FIELD_CHANGES = "apply-sort-field-changes";

	public static final String CMD_MANUAL_MODE = "swap-manual-mode";

	/** The group workspace menu that owns this menu handler */
	protected GroupWorkspaceMenu gMenu;

	/** Writes a debug message prefixed with the class name */
	public static void debugOut(String s) { debugOut(s, 2); }
	public static void debugOut(String s, int debugLevel)
	{
		Debug.debugOut("GroupMenuHandler: " + s, debugLevel);
	}

	// set in init
	protected JComboBox[] captionFieldBoxes = new JComboBox[4];
	protected JLabel  [] captionFieldLabels = new JLabel [4];
	protected JButton applyCaptionsButton;

	protected JComboBox[] sortFieldBoxes = new JComboBox[4];
	protected JLabel  [] sortFieldLabels = new JLabel [4];
	protected JButton applySortsButton;
	protected JButton cancelButton;

	/**
	 * The null layout means every child must be positioned by explicit setBounds calls, as
	 * changeCaptionFields and changeSortFields do.
	 */
	public GroupMenuHandler(GroupWorkspaceMenu gMenu)
	{
		super(null);
		setOpaque(false);
		setBorder(GroupWorkspaceMenu.MENU_CONTENT_BORDER);
		this.gMenu = gMenu;

		// Labels and buttons are built once here; the combo boxes are rebuilt each time a caption
		// or sort panel is opened.
		init();
	}

	protected void init()
	{
		if (InsightConstants.USE_RESOURCE_BUNDLE)
		{
			captionFieldLabels[0] = GroupWorkspaceMenu.createLabel(new KeyString("T_FIELD_1"));
			captionFieldLabels[1] = GroupWorkspaceMenu.createLabel(new KeyString("T_FIELD_2"));
			captionFieldLabels[2] = GroupWorkspaceMenu.createLabel(new KeyString("T_FIELD_3"));
			captionFieldLabels[3] = GroupWorkspaceMenu.createLabel(new KeyString("T_FIELD_4"));

			sortFieldLabels [0] = GroupWorkspaceMenu.createLabel(new KeyString("T_PRIMARY_SORT_FIELD"));
			sortFieldLabels [1] = GroupWorkspaceMenu.createLabel(new KeyString("T_SECONDARY_SORT_FIELD"));
			sortFieldLabels [2] = GroupWorkspaceMenu.createLabel(new KeyString("T_TERTIARY_SORT_FIELD"));
			sortFieldLabels [3] = GroupWorkspaceMenu.createLabel(new KeyString("T_QUATERNARY_SORT_FIELD"));

			// Both apply buttons and the cancel button route their commands back through gMenu, so
			// handleCommand or the menu sees them.
			applyCaptionsButton = GroupWorkspaceMenu.createSmallSubMenuButton(new KeyString("T_APPLY"), CMD_APPLY_CAPTION_FIELD_CHANGES, gMenu);
			applySortsButton = GroupWorkspaceMenu.createSmallSubMenuButton(new KeyString("T_APPLY"), CMD_APPLY_SORT_FIELD_CHANGES, gMenu);
			cancelButton = GroupWorkspaceMenu.createSmallSubMenuButton(new KeyString("T_CANCEL"), "cancel", gMenu);
		}
		else
		{
			captionFieldLabels[0] = GroupWorkspaceMenu.createLabel("Field #1");
			captionFieldLabels[1] = GroupWorkspaceMenu.createLabel("Field #2");
			captionFieldLabels[2] = GroupWorkspaceMenu.createLabel("Field #3");
			captionFieldLabels[3] = GroupWorkspaceMenu.createLabel("Field #4");

			sortFieldLabels[0] = GroupWorkspaceMenu.createLabel("Primary sort field");
			sortFieldLabels[1] = GroupWorkspaceMenu.createLabel("Secondary sort field");
			sortFieldLabels[2] = GroupWorkspaceMenu.createLabel("Tertiary sort field");
			sortFieldLabels[3] = GroupWorkspaceMenu.createLabel("Quaternary sort field");

			applyCaptionsButton = GroupWorkspaceMenu.createSmallSubMenuButton("apply", CMD_APPLY_CAPTION_FIELD_CHANGES, gMenu);
			applySortsButton = GroupWorkspaceMenu.createSmallSubMenuButton("apply", CMD_APPLY_SORT_FIELD_CHANGES, gMenu);
			cancelButton = GroupWorkspaceMenu.createSmallSubMenuButton("cancel", "cancel", gMenu);
		}
	}

	public void doLayout()
	{
		GroupWorkspaceMenu.doMenuContentLayout(this);
	}

	/**
	 *  Called from GroupWorkspaceMenu.
	 */
	public boolean handleCommand(String cmd)
	{
		debugOut("Received command: " + cmd);

		if (cmd.equals(CMD_SELECT_VISIBLE))
		{
			gMenu.getGroupWorkspace().selectAllVisible();
			return true;
		}
		else if (cmd.equals(CMD_SELECT_NONE))
		{
			gMenu.getGroupWorkspace().selectNone();
			return true;
		}
		else if (cmd.equals(CMD_SHOW_ALL))
		{
			gMenu.getGroupWorkspace().showAll();
			return true;
		}
		else if (cmd.equals(CMD_SHOW_SELECTED))
		{
			gMenu.getGroupWorkspace().showSelected();
			return true;
		}
		else if (cmd.equals(CMD_CHANGE_CAPTION_FIELDS))
		{
			changeCaptionFields();
			return true;
		}
		else if (cmd.equals(CMD_APPLY_CAPTION_FIELD_CHANGES))
		{
			applyCaptionFieldChange();
			return true;
		}
		else if (cmd.equals(CMD_CHANGE_SORT_FIELDS))
		{
			changeSortFields();
			return true;
		}
		else if (cmd.equals(CMD_APPLY_SORT_FIELD_CHANGES))
		{
			applySortFieldChange();
			return true;
		}
		else if (cmd.equals(CMD_CREATE_MVI))
		{
            gMenu.getGroupWorkspace().createMultiviewImage();
			return true;
		}
		else if (cmd.equals(CMD_EDIT_MVI))
		{
			gMenu.getGroupWorkspace().editMultiviewImage();
			return true;
		}
		else if (cmd.equals(CMD_DELETE_MVI_START))
		{
			deleteMultiviewImagesStart();
			return true;
		}
		else if (cmd.equals(CMD_DELETE_MVI))
		{
			deleteMultiviewImage();
			return true;
		}
		else if (cmd.equals(CMD_EDIT_MPD))
		{
			gMenu.getGroupWorkspace().editMultipageDocument();
			return true;
		}
		else if (cmd.equals(CMD_CREATE_PRES))
		{
			gMenu.getGroupWorkspace().createPresentation();
			return true;
		}
		else if (cmd.equals(CMD_PLAY_PRES))
		{
			gMenu.getGroupWorkspace().playPresentation();
			return true;
		}
		else if (cmd.equals(CMD_EDIT_PRES))
		{
			gMenu.getGroupWorkspace().editPresentation();
			return true;
		}
		else if (cmd.equals(CMD_DELETE_PRES_PROMPT))
		{
			deletePresentationPrompt();
			return true;
		}
		else if (cmd.equals(CMD_DELETE_PRES))
		{
			gMenu.getGroupWorkspace().deletePresentation();
			return true;
		}
		else if (cmd.equals(CMD_MANUAL_MODE))
		{
			// No null check on the active window here, unlike the other handlers, so this command
			// assumes one exists.
			GroupWindow w = gMenu.getGroupWorkspace().groupWindowManager.getActiveWindow();
			w.toggleMultiPageView();
			return true;
		}
		else
		{
			return false;
		}
	}

	public void handlerDeactivated() { }

	/**
	 *  Shows a confirmation prompt for deleting the selected presentation
	 */
	protected void deletePresentationPrompt()
	{
		// Does nothing unless the active window has a selected presentation, so CMD_DELETE_PRES is
		// only offered for a real target.
		GroupWindow gw = gMenu.getGroupWindowManager().getActiveWindow();
		if ((gw != null) && gw.hasPresentations() && (gw.getSelectedPresentation() != null))
		{
            // Remembers the window so the later delete command acts on this window even if the
            // active window changes while the prompt is up.
            gMenu.getGroupWindowManager().setSavingWindow(gw);

			if (InsightConstants.USE_RESOURCE_BUNDLE)
			{
				gMenu.showMessage(new ResourceBundleString[]
						{
							new KeyString("T_ARE_YOU_SURE_PRES"),
                            new KeyString("T_SPACE_CHAR"),
							new ValueString("'" + gw.getSelectedPresentation().getSeriesName() + "'?")},
						new ResourceBundleString[]{new KeyString("T_DELETE_PRESENTATION_UC")},
						GroupWorkspaceMenu.createSmallSubMenuButton(new KeyString("T_DELETE"), CMD_DELETE_PRES, gMenu),
						GroupWorkspaceMenu.createSmallSubMenuButton(new KeyString("T_CANCEL"), "cancel", gMenu));
			}
			else
			{
				gMenu.showMessage("Are you sure you want to delete presentation '" + gw.getSelectedPresentation().getSeriesName() + "'?",
						"Delete Presentation",
						GroupWorkspaceMenu.createSmallSubMenuButton("delete", CMD_DELETE_PRES, gMenu),
						GroupWorkspaceMenu.createSmallSubMenuButton("cancel", "cancel", gMenu));
			}
		}
	}

	/**
	 *  Part one of a multiview image deletion, this method marks the selected
	 *  multi-view images as targets and prompts to delete the first of them.
	 */
	protected void deleteMultiviewImagesStart()
	{
		// Starts a chain: start marks targets, the prompt asks about the first target, and each
		// delete removes one and prompts again until none remain.
		GroupWindow gw = gMenu.getGroupWindowManager().getActiveWindow();

		if (gMenu.getInsight().canEditMultiviewImages() && (gw != null))
		{
			Vector multiviews = gw.getSelectedMultiviewImages();

			// Will bring up a prompt for each selected multi-view image in turn.
			if (!multiviews.isEmpty())
			{
				// The target list is stored on the viewer so later commands, arriving as separate
				// events, can find the remaining images.
				gw.getGroupViewer().setTargetThumbnails(multiviews);
                gMenu.getGroupWindowManager().setSavingWindow(gw);
				deleteMultiviewImagePrompt();
			}
		}
	}

	/**
	 *  Part two of a multiview image deletion, this method pulls up a prompt asking
	 *  if the active multi-view image should be deleted.
	 */
	protected void deleteMultiviewImagePrompt()
	{
		// Uses the saving window set in part one, not the active window, because the active window
		// may differ between prompts.
		GroupWindow gw = gMenu.getGroupWindowManager().getSavingWindow();

		if (gMenu.getInsight().canEditMultiviewImages() && (gw != null))
		{
			Vector multiviews = gw.getGroupViewer().getTargetThumbnails();
			if (InsightUtilities.isNonEmpty(multiviews))
			{
				// Only the first target is shown; later targets are prompted for after this one is
				// deleted or the chain stops.
				GroupThumbnail multiview = (GroupThumbnail) multiviews.firstElement();

				// A first element that is null or not a multi-view shows no prompt, which leaves
				// the chain stalled with targets still set.
				if ((multiview != null) && multiview.isMultiview())
				{
					JLabel iconLabel = new JLabel(multiview.getThumbnailImage());
					iconLabel.setOpaque(false);
					iconLabel.setSize(InsightConstants.SIZES[0]);

					if (InsightConstants.USE_RESOURCE_BUNDLE)
					{
						gMenu.showMessage(new ResourceBundleString[]{new KeyString("T_ARE_YOU_SURE_MVI")},
							new ResourceBundleString[]{new KeyString("T_DELETE_MVI_IMAGE")},
							GroupWorkspaceMenu.createSmallSubMenuButton(new KeyString("T_DELETE"), CMD_DELETE_MVI, gMenu),
							GroupWorkspaceMenu.createSmallSubMenuButton(new KeyString("T_CANCEL"), "cancel", gMenu),
							iconLabel);
					}
					else
					{
						gMenu.showMessage("Are you sure you want to delete this multi-view image ?",
							"Delete Multi-view Image",
							GroupWorkspaceMenu.createSmallSubMenuButton("delete", CMD_DELETE_MVI, gMenu),
							GroupWorkspaceMenu.createSmallSubMenuButton("cancel", "cancel", gMenu),
							iconLabel);
					}
				}
			}
		}
	}

	/**
	 *  Part 3 of a multiview image deletion, this method actually deletes the image.
	 */
	protected void deleteMultiviewImage()
	{
		// Every path ends with either another prompt or deselectMenus, so the menu is never left
		// waiting.
		GroupWindow gw = gMenu.getGroupWindowManager().getSavingWindow();

		if (gMenu.getInsight().canEditMultiviewImages() && (gw != null))
		{
			Vector multiviews = gw.getGroupViewer().getTargetThumbnails();

			if ((multiviews != null) && !multiviews.isEmpty())
			{
				GroupThumbnail selectedMultiThumb = (GroupThumbnail) multiviews.firstElement();

				if (selectedMultiThumb != null)
				{
					// The thumbnail is removed from the list even when it is null, so a null entry
					// cannot repeat the prompt forever.
					gMenu.getGroupWorkspace().deleteMultiviewImage(
						selectedMultiThumb, true);
				}

				// delete the image from the vector
				multiviews.removeElement(selectedMultiThumb);
                // Makes the window that held the deletion active again after the deletion.
                gMenu.getGroupWindowManager().setActiveWindow(gw);

				if (multiviews.isEmpty())
				{
					// Clears the target list so a later start does not resume stale targets.
					gw.getGroupViewer().setTargetThumbnails(null);
					gMenu.deselectMenus();
				}
				else
				{
					deleteMultiviewImagePrompt();
				}
			}
			else
			{
				gMenu.deselectMenus();
			}
		}
		else
		{
			gMenu.deselectMenus();
		}
	}

	/**
	 *  Sets up for choosing new caption fields
	 */
	protected void changeCaptionFields()
	{
		// deselect anything currently selected
		gMenu.deselectMenus();
		// if there isn't an active window there isn't a reason to do anything
		GroupWindow gw = gMenu.getGroupWindowManager().getActiveWindow();
		if (gw == null) return;
		int row3Y;
		int labelHeight;

		if (InsightConstants.USE_RESOURCE_BUNDLE)
			gMenu.setMenuTitle(new ResourceBundleString[]{new KeyString("T_SELECT_DATA_FIELDS")});
		else
			gMenu.setMenuTitle("Select Data Fields");

		// Old children are removed first because this panel is reused for both the caption and
		// sort layouts.
		removeAll();
		gMenu.setMenuContent(this);
		Rectangle r = getInnerBounds();
		// Get the list of fields to caption from the workspace
		FieldMapping[] cFields = gMenu.getGroupWorkspace().getCaptionFields();
		// Get the list of fields from the window
		FieldMapping[] wMaps = gw.getDataFields();

		// Create a field mapping array big enough to hold the collection name
		// mapping plus all the caption fields
		FieldMapping[] combinedMaps = new FieldMapping[cFields.length+1];

		// The first element is the collection name mapping
		combinedMaps[0] = gMenu.getGroupWorkspace().getCollectionNameFM();
		// Add the rest of the caption fields
		for (int i=1; i<combinedMaps.length; i++)
			combinedMaps[i] = cFields[i-1];


		if (InsightConstants.USE_RESOURCE_BUNDLE)
			labelHeight = InsightResourceBundleManager.getInstance().getInsightResourceBundle().getHeightValue("D_MENU_HEIGHT")+V_SPACING;
		else
			labelHeight = CollectionConfiguration.MENU_HEIGHT + V_SPACING;
		int row1Y = r.y;

		// Each box stacks under its label. Labels take labelHeight, then V_SPACING, the box, then
		// 2*V_SPACING before the next label.
		for (int i = 0; i < captionFieldBoxes.length; i++)
		{
			// Create a new Combo Box
			captionFieldBoxes[i] = new LocaleAwareJComboBox(combinedMaps);
			((LocaleAwareJComboBox)captionFieldBoxes[i]).setFont("D_BUTTON_FONT");
			captionFieldBoxes[i].setEditable(false);
			// Default to the first collection name
			captionFieldBoxes[i].setSelectedIndex(0);
			// Select the correct element
			for (int j=0; j<combinedMaps.length; j++)
			{
				// Default the last caption field to the collection name if we are to force the collection name
				if (CollectionConfiguration.FORCE_COLLECTION_NAME && (i == captionFieldBoxes.length-1))
				{
					if (combinedMaps[j].getFieldID() == 0)
					{
						captionFieldBoxes[i].setSelectedIndex(j);
						captionFieldBoxes[i].setEnabled(false);
						break;
					}
				}
				else
				{

					// Windows with fewer data fields than boxes reuse their last field: with 2
					// fields, boxes 2 and 3 both match field 1. An empty wMaps array would fail
					// here.
					int whichField = i;
					if (whichField >= wMaps.length) whichField = wMaps.length - 1;

					if (wMaps[whichField].getDisplayName().equalsIgnoreCase(
						combinedMaps[j].getDisplayName()))
					{
						captionFieldBoxes[i].setSelectedIndex(j);
						break;
					}
				}
			}

			captionFieldLabels[i].setBounds(
				r.x, row1Y, r.width, labelHeight);

			row3Y = captionFieldLabels[i].getY() +
					captionFieldLabels[i].getHeight() + V_SPACING;

			captionFieldBoxes[i].setBounds(
				r.x, row3Y, r.width, labelHeight);

			captionFieldBoxes[i].doLayout();

			add(captionFieldLabels[i]);
			add(captionFieldBoxes[i]);

			row1Y = captionFieldBoxes[i].getY() +
					captionFieldBoxes[i].getHeight() + V_SPACING + V_SPACING;
		}

		// two buttons
		int buttonWidth = (r.width - H_SPACING) / 2;
		applyCaptionsButton.setBounds(r.x, row1Y + V_SPACING_BIG, buttonWidth, CollectionConfiguration.MENU_HEIGHT);
		cancelButton.setBounds(applyCaptionsButton.getX() + applyCaptionsButton.getWidth() + H_SPACING,
			applyCaptionsButton.getY(), buttonWidth, CollectionConfiguration.MENU_HEIGHT);

		add(applyCaptionsButton);
		add(cancelButton);

		repaint();
	}

	/**
	 *  Apply the new caption fields to the workspace
	 */
	protected void applyCaptionFieldChange()
	{
		// Get the active window
		GroupWindow gw = gMenu.getGroupWindowManager().getActiveWindow();
		if (gw != null)
		{
			// A limit of zero or less means no limit; above the limit the change is refused with a
			// dialog and the menu closed.
			int recordLimit = gMenu.getInsight().getServerAllowedSortMax(); // get max num records
			if ((recordLimit > 0) && (gw.getTotalElements() > recordLimit))
			{
				gMenu.getGroupWorkspace().showRecordLimitExceededDialog(gw.getTotalElements(), recordLimit);
				gMenu.deselectMenus();
				return;
			}

			// All the fields to be used as captions
			FieldMapping[] selectedCaptionFields = new FieldMapping[captionFieldBoxes.length];
			int selectedIndex;
			// Loop through the caption boxes and add the selected field to the array
			for (int i=0; i<captionFieldBoxes.length; i++)
			{
				selectedIndex = captionFieldBoxes[i].getSelectedIndex();
				selectedCaptionFields[i] = (FieldMapping)captionFieldBoxes[i].getItemAt(selectedIndex);
			}
			// Update the caption fields
			gw.setDataFields(selectedCaptionFields);
		}
		gMenu.deselectMenus();
	}

	protected String manualTitle = null;
	protected String manualPrompt = null;

	/**
	 *  Sets up for choosing new sort fields
	 */
	protected void changeSortFields()
	{
		// deselect anything currently selected
		gMenu.deselectMenus();
		// if there isn't an active window there isn't a reason to do anything
		GroupWindow gw = gMenu.getGroupWindowManager().getActiveWindow();
		if (gw == null) return;

		// check if a group is currently manually ordered
		boolean isManualOrder = gw.getMultiGroupInfo().getImageGroupFile().isAbsoluteOrdered();
		if (isManualOrder)
		{
			// The prompt strings are looked up once and cached in the fields for later calls.
			if (manualTitle == null)
			{
				if (InsightConstants.USE_RESOURCE_BUNDLE)
				{
					manualPrompt = InsightResourceBundleManager.getInstance().getResourceString("T_MANUALLY_PROMPT");
					manualTitle = InsightResourceBundleManager.getInstance().getResourceString("T_MANUALLY_TITLE");
				}
				else
				{
					manualPrompt = "Do you wish to remove your manual ordering?";
					manualTitle = "Group Sort Confirmation";
				}
			}

			int result = JOptionPane.showConfirmDialog(gMenu.getGroupWorkspace().getFrame(), manualPrompt, manualTitle, JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);

			// Only an explicit No cancels; closing the dialog returns CLOSED_OPTION and the sort
			// panel still opens.
			if (result == JOptionPane.NO_OPTION)
			{
				return;
			}
			// if it's manual, reset page size to default before sorting
			gw.setDefaultPageSize();
		}
		// if it was infinite, reset page size to default
		else if (gw.selectedPageSize == Integer.MAX_VALUE)
		{
			gw.setDefaultPageSize();
		}

		if (InsightConstants.USE_RESOURCE_BUNDLE)
			gMenu.setMenuTitle(new ResourceBundleString[]{new KeyString("T_SORT_BY_UC")});
		else
			gMenu.setMenuTitle("Sort-by");

		removeAll();
		gMenu.setMenuContent(this);
		Rectangle r = getInnerBounds();
		// Get the current sort fields from the window
		FieldMapping[] sFields = gw.getSortFields();
		// Get the list of available sort fields from the workspace
		FieldMapping[] wMaps = gMenu.getGroupWorkspace().getSortFields();

		int labelHeight = CollectionConfiguration.MENU_HEIGHT + V_SPACING;
		int row1Y = r.y;
		int row3Y;

		for (int i = 0; i < sortFieldBoxes.length; i++)
		{
			// Create a new Combo Box
			sortFieldBoxes[i] = new LocaleAwareJComboBox(wMaps);
			((LocaleAwareJComboBox)sortFieldBoxes[i]).setFont("D_BUTTON_FONT");
			sortFieldBoxes[i].setEditable(false);
			// Default to the first field
			sortFieldBoxes[i].setSelectedIndex(0);

			// Select the correct element
			for (int j=0; j<wMaps.length; j++)
			{
				// A null current sort field leaves the box on index 0; sFields must have at least
				// four entries.
				if (sFields[i] != null)
				{
					if (sFields[i].getDisplayName().equalsIgnoreCase(wMaps[j].getDisplayName()))
					{
						sortFieldBoxes[i].setSelectedIndex(j);
						break;
					}
				}
			}

			sortFieldLabels[i].setBounds(
				r.x, row1Y, r.width, labelHeight);

			row3Y = sortFieldLabels[i].getY() +
					sortFieldLabels[i].getHeight() + V_SPACING;

			sortFieldBoxes[i].setBounds(
				r.x, row3Y, r.width, labelHeight);

			sortFieldBoxes[i].doLayout();

			add(sortFieldLabels[i]);
			add(sortFieldBoxes[i]);

			row1Y = sortFieldBoxes[i].getY() +
					sortFieldBoxes[i].getHeight() + V_SPACING + V_SPACING;
		}

		// buttons
		int buttonWidth = (r.width - H_SPACING) / 2;
		applySortsButton.setBounds(r.x, row1Y + V_SPACING_BIG, buttonWidth, CollectionConfiguration.MENU_HEIGHT);
		cancelButton.setBounds(applySortsButton.getX() + applySortsButton.getWidth() + H_SPACING,
			applySortsButton.getY(), buttonWidth, CollectionConfiguration.MENU_HEIGHT);

		add(applySortsButton);
		add(cancelButton);

		repaint();
	}

	/**
	 *  Apply the new sort fields to the workspace
	 */
	protected void applySortFieldChange()
	{
		// Get the active window
		GroupWindow gw = gMenu.getGroupWindowManager().getActiveWindow();
		if (gw != null)
		{
			// get abs order out of the way before sort methods
			gw.getPredominantGroupInfo().setAbsoluteOrdering(false);
			gw.getMultiGroupInfo().getImageGroupFile().setAbsoluteOrdered(false);
			gw.gv.updateThumbnailOrdering();
			gw.updateTitle();

			int recordLimit = gMenu.getInsight().getServerAllowedSortMax(); // get max num records
			if ((recordLimit > 0) && (gw.getTotalElements() > recordLimit))
			{
				gMenu.getGroupWorkspace().showRecordLimitExceededDialog(gw.getTotalElements(), recordLimit);
				gMenu.deselectMenus();
				return;
			}

			// All the fields to be used as sort criteria
			FieldMapping[] selectedSortFields = new FieldMapping[sortFieldBoxes.length];
			int selectedIndex;
			// Loop through the sort boxes and add the selected field to the array
			for (int i=0; i<sortFieldBoxes.length; i++)
			{
				selectedIndex = sortFieldBoxes[i].getSelectedIndex();
				selectedSortFields[i] = (FieldMapping)sortFieldBoxes[i].getItemAt(selectedIndex);
			}
			// Update the sort fields
			gw.setSortFields(selectedSortFields);
		}
		gMenu.deselectMenus();
	}

	/**
	 * Returns the inner bounds of this component.
	 * @return the bounds inside this component's border.
	 */
	protected Rectangle getInnerBounds()
	{
		return SimpleComponent.getInnerBounds(this);
	}
}
