/*
 * Serves as the content panel of the group workspace popup menu and carries out the commands its
 * buttons send. handleCommand matches each command string and either calls the group workspace
 * directly or runs a local method, returning false for any string it doesn't know. The delete
 * flows take two steps. A start or prompt command records the active window as the window
 * manager's saving window and shows a confirmation. That confirmation's delete button sends the
 * follow-up command, which reads the saving window back. Caption and sort editing also take two
 * steps: a change method rebuilds this panel with four combo boxes, and the matching apply method
 * reads those same boxes back, so apply must follow change.
 */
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
 * GroupMenuHandler deals with all of the menu commands coming from the
 * GroupWorkspaceMenu.  The GroupWorkspaceMenu has all of the popup window
 * information and provides the popup mechanism.  This class handles the
 * business logic of each command.
 */
public class GroupMenuHandler extends JPanel implements MenuHandler
{
	/**
	 * Pixel gap between a label and its combo box; it is doubled between rows in both field
	 * editors.
	 */
	protected static final int V_SPACING = 2;
	/**
	 * Extra gap above the apply/cancel button row.
	 */
	protected static final int V_SPACING_BIG = 10;
	/**
	 * Gap between the two buttons; each button gets half of the inner width that is left after
	 * this gap.
	 */
	protected static final int H_SPACING = 15;

	//public constants

	//multiview
	public static final String CMD_CREATE_MVI = "create-multiview-image";
	/**
	 * The start command fills the viewer's target thumbnails and shows a prompt; the prompt's
	 * delete button then sends CMD_DELETE_MVI once per image.
	 */
	public static final String CMD_DELETE_MVI_START = "delete-multiview-images-start";
	public static final String CMD_DELETE_MVI = "delete-multiview-image";
	public static final String CMD_EDIT_MPD = "edit-multipage-document";
	public static final String CMD_EDIT_MVI = "edit-multiview-image";

	//presentations
	public static final String CMD_CREATE_PRES = "create-presentation";
	/**
	 * The prompt command only shows a confirmation; its delete button sends CMD_DELETE_PRES, which
	 * performs the deletion.
	 */
	public static final String CMD_DELETE_PRES_PROMPT = "delete-presentation-prompt";
	public static final String CMD_DELETE_PRES = "delete-presentation";
	public static final String CMD_EDIT_PRES = "edit-presentation";
	public static final String CMD_PLAY_PRES = "play-presentation";

	//caption fields
	public static final String CMD_CHANGE_CAPTION_FIELDS = "change-caption-fields";
	/**
	 * Sent by applyCaptionsButton, which init builds; the handler reads back the boxes that
	 * changeCaptionFields filled.
	 */
	public static final String CMD_APPLY_CAPTION_FIELD_CHANGES = "apply-caption-field-changes";

	// select
	public static final String CMD_SELECT_NONE = "select-none";
	public static final String CMD_SELECT_VISIBLE = "select-visible";

	//show/hide
	public static final String CMD_SHOW_ALL = "show-all";
	public static final String CMD_SHOW_SELECTED = "show-selected";

	//sort
	public static final String CMD_CHANGE_SORT_FIELDS = "change-sort-fields";
	public static final String CMD_APPLY_SORT_FIELD_CHANGES ="apply-sort-field-changes";

	//extra
	public static final String CMD_MANUAL_MODE = "swap-manual-mode";

	/**
	 * The owning menu, used to reach the workspace, window manager and Insight object and to show
	 * messages; every button built here sends its command to it.
	 */
	protected GroupWorkspaceMenu gMenu;

	/**
	 * Uses Debug.MEDIUM as the default level and prefixes each message with the class name.
	 */
	public static void debugOut(String msg) { debugOut(msg, Debug.MEDIUM); }
  	public static void debugOut(String msg, int debugLevel)
	{
		Debug.debugOut("GroupMenuHandler: " +msg, debugLevel);
	}

	//multi_image_mode options
	protected JComboBox[] captionFieldBoxes = new JComboBox[4];
	protected JLabel[] captionFieldLabels= new JLabel[4];
	protected JButton applyCaptionsButton;
	protected JComboBox[] sortFieldBoxes = new JComboBox[4];
	protected JLabel[] sortFieldLabels= new JLabel[4];
	protected JButton applySortsButton;
	protected JButton cancelButton;

	/**
	 * A null layout manager means child positions come only from the setBounds calls in the change
	 * methods.
	 */
	public GroupMenuHandler(GroupWorkspaceMenu gMenu)
	{
		super(null);
		setOpaque(false);
		setBorder(GroupWorkspaceMenu.MENU_CONTENT_BORDER);

		this.gMenu = gMenu;

		// Runs after gMenu is assigned, because every button built in init is given gMenu to send
		// its command to.
		init();
	}

	/**
	 * Create all needed menu items.
	 */
	protected void init()
	{
		// Both branches build the same components, one from resource bundle keys and one from
		// fixed English text; the cancel button sends "cancel", which handleCommand does not
		// recognize.
		if (InsightConstants.USE_RESOURCE_BUNDLE)
		{
			captionFieldLabels[0] = GroupWorkspaceMenu.createLabel(new KeyString("T_FIELD_1"));
			captionFieldLabels[1] = GroupWorkspaceMenu.createLabel(new KeyString("T_FIELD_2"));
			captionFieldLabels[2] = GroupWorkspaceMenu.createLabel(new KeyString("T_FIELD_3"));
			captionFieldLabels[3] = GroupWorkspaceMenu.createLabel(new KeyString("T_FIELD_4"));

			sortFieldLabels[0] = GroupWorkspaceMenu.createLabel(new KeyString("T_PRIMARY_SORT_FIELD"));
			sortFieldLabels[1] = GroupWorkspaceMenu.createLabel(new KeyString("T_SECONDARY_SORT_FIELD"));
			sortFieldLabels[2] = GroupWorkspaceMenu.createLabel(new KeyString("T_TERTIARY_SORT_FIELD"));
			sortFieldLabels[3] = GroupWorkspaceMenu.createLabel(new KeyString("T_QUATERNARY_SORT_FIELD"));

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


	/**
	 * Overriden to do custom layout.
	 */
	public void doLayout()
	{
		GroupWorkspaceMenu.doMenuContentLayout(this);
	}

	/**
	 * Handle the given command
	 * @return <b>true</b> if the command is recognized, <b>false</b> if it's not
	 */
	public boolean handleCommand(String cmd)
	{
		// Commands are compared with equals, so the match is exact and case-sensitive; each
		// recognized branch returns true right away.
		debugOut("Received command: " +cmd);

		//select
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

		//show/hide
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

		//multi-image mode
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

		//multi-view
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

		//presetation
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

		//misc
		else if (cmd.equals(CMD_MANUAL_MODE))
		{
			// Toggles the multi-page view of the window the group window manager reports as
			// active.
			gMenu.getGroupWorkspace().groupWindowManager.getActiveWindow().toggleMultiPageView();
			return true;
		}

		// Any unrecognized string, including "cancel", returns false.
		return false;
	}

	/**
	 * Do nothing.
	 */
	public void handlerDeactivated()
	{
	}


	//
	// presentation stuff
	//

	/** Prompt the user to delete a presentation. */
	protected void deletePresentationPrompt()
	{
		// The prompt appears only when there is an active window and it has a selected
		// presentation; otherwise nothing is shown and no saving window is recorded.
		GroupWindow gw = gMenu.getGroupWindowManager().getActiveWindow();
		if (gw != null && gw.hasPresentations() && gw.getSelectedPresentation() != null)
		{
			// Recorded on the window manager before the prompt is shown.
			gMenu.getGroupWindowManager().setSavingWindow(gw);

			if (InsightConstants.USE_RESOURCE_BUNDLE)
			{
				// The message is built from three pieces: the question key, a space key, and the
				// presentation's series name in quotes with a question mark.
				gMenu.showMessage(new ResourceBundleString[] {new KeyString("T_ARE_YOU_SURE_PRES"), new KeyString("T_SPACE_CHAR"), new ValueString("'" +gw.getSelectedPresentation().getSeriesName()+ "'?")},
							new ResourceBundleString[] {new KeyString("T_DELETE_PRESENTATION_UC")},
							GroupWorkspaceMenu.createSmallSubMenuButton(new KeyString("T_DELETE"), CMD_DELETE_PRES, gMenu),
							GroupWorkspaceMenu.createSmallSubMenuButton(new KeyString("T_CANCEL"), "cancel", gMenu));
			}
			else
			{
				gMenu.showMessage("Are you sure you want to delete presentation '" +gw.getSelectedPresentation().getSeriesName()+ "'?", "Delete Presentation", GroupWorkspaceMenu.createSmallSubMenuButton("delete", CMD_DELETE_PRES, gMenu), GroupWorkspaceMenu.createSmallSubMenuButton("cancel", "cancel", gMenu));
			}
		}
	}


	//
	// mulitview image stuff
	//

	/** Start delete sequence for multi-view images. */
	protected void deleteMultiviewImagesStart()
	{
		// Does nothing when multi-view editing is not allowed, when there is no active window, or
		// when no multi-view images are selected.
		GroupWindow gw = gMenu.getGroupWindowManager().getActiveWindow();
		if (gMenu.getInsight().canEditMultiviewImages() && gw != null)
		{
			Vector mviGTs = gw.getSelectedMultiviewImages();
			if (!mviGTs.isEmpty())
			{
				// The selected images become the viewer's target list, which deleteMultiviewImage
				// works through one item at a time.
				gw.getGroupViewer().setTargetThumbnails(mviGTs);
				gMenu.getGroupWindowManager().setSavingWindow(gw);
				deleteMultiviewImagePrompt();
			}
		}
	}

	/** Prompt the user to delete the target thumbnail, which is assumed to be a multi-view image. */
	protected void deleteMultiviewImagePrompt()
	{
		// Reads the saving window, not the active one, so it sees the window recorded by the start
		// step.
		GroupWindow gw = gMenu.getGroupWindowManager().getSavingWindow();

		if (gMenu.getInsight().canEditMultiviewImages() && gw != null)
		{
			Vector targetThumbs = gw.getGroupViewer().getTargetThumbnails();
			if (InsightUtilities.isNonEmpty(targetThumbs))
			{
				// Only the first target is shown, which is the one the next delete command
				// removes.
				GroupThumbnail gt = (GroupThumbnail)targetThumbs.firstElement();
				// If the first target is null or not multi-view, no prompt is shown and the
				// remaining targets are left as they are.
				if (gt != null && gt.isMultiview())
				{
					JLabel thumb = new JLabel(gt.getThumbnailImage());
					thumb.setOpaque(false);
					// The preview uses the first entry of SIZES.
					thumb.setSize(InsightConstants.SIZES[0]);

					if (InsightConstants.USE_RESOURCE_BUNDLE)
					{
						gMenu.showMessage( new ResourceBundleString[] {new KeyString("T_ARE_YOU_SURE_MVI")},
									new ResourceBundleString[] {new KeyString("T_DELETE_MVI_IMAGE")},
									GroupWorkspaceMenu.createSmallSubMenuButton(new KeyString("T_DELETE"), CMD_DELETE_MVI, gMenu),
									GroupWorkspaceMenu.createSmallSubMenuButton(new KeyString("T_CANCEL"), "cancel", gMenu),
									thumb);
					}
					else
					{
						gMenu.showMessage( "Are you sure you want to delete this multi-view image ?",
									"Delete Multi-view Image",
									GroupWorkspaceMenu.createSmallSubMenuButton("delete", CMD_DELETE_MVI, gMenu),
									GroupWorkspaceMenu.createSmallSubMenuButton("cancel", "cancel", gMenu),
									thumb);
					}
				}
			}
		}
	}

	/** Delete multi-view images, prompting the user one at at time. */
	protected void deleteMultiviewImage()
	{
		// Each call uses up one target. For example, with three targets the first is deleted and
		// two remain, so the prompt is shown again; on the third call the list becomes empty, the
		// targets are cleared and the menus close.
		GroupWindow gw = gMenu.getGroupWindowManager().getSavingWindow();
		if (gMenu.getInsight().canEditMultiviewImages() && gw != null)
		{
			Vector targetThumbs = gw.getGroupViewer().getTargetThumbnails();
			if (targetThumbs != null && !targetThumbs.isEmpty())
			{
				GroupThumbnail gt = (GroupThumbnail)targetThumbs.firstElement();
				if (gt != null) gMenu.getGroupWorkspace().deleteMultiviewImage(gt, true);
				// A null first element is also removed here, so the loop still moves forward.
				targetThumbs.removeElement(gt);

				// Makes the saving window active again after the deletion.
				gMenu.getGroupWindowManager().setActiveWindow(gw);

				if (targetThumbs.isEmpty())
				{
					// Clears the viewer's targets once all have been handled.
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
				// With no targets left, the menu is just closed.
				gMenu.deselectMenus();
			}
		}
		else gMenu.deselectMenus();
	}


	//
	// multi-view field stuff
	//

	/** Create some comboboxes so the user can change the caption fields. */
	protected void changeCaptionFields()
	{
		// Closes any open menu before this panel is rebuilt as the menu content.
		gMenu.deselectMenus();

		GroupWindow gw = gMenu.getGroupWindowManager().getActiveWindow();
		if (gw != null)
		{
			if (InsightConstants.USE_RESOURCE_BUNDLE) gMenu.setMenuTitle(new ResourceBundleString[] {new KeyString("T_SELECT_DATA_FIELDS")});
			else gMenu.setMenuTitle("Select Data Fields");

			// Drops the labels and boxes left from an earlier call, then installs the panel as
			// menu content before its inner bounds are measured.
			removeAll();
			gMenu.setMenuContent(this);

			Rectangle iBounds = getInnerBounds();

			FieldMapping[] captionFields = gMenu.getGroupWorkspace().getCaptionFields();
			FieldMapping[] currentFields = gw.getDataFields();
			// The choices are the collection name field followed by the caption fields; for
			// example, five caption fields give six items, with the collection name at index 0.
			FieldMapping[] fields = new FieldMapping[captionFields.length + 1];
			fields[0] = gMenu.getGroupWorkspace().getCollectionNameFM();
			for (int i=1; i< fields.length; i++)
				fields[i] = captionFields[i-1];

			// Row height is the bundle's D_MENU_HEIGHT or the fixed MENU_HEIGHT, plus V_SPACING.
			int menuHeight = 0;
			if (InsightConstants.USE_RESOURCE_BUNDLE)
				menuHeight = InsightResourceBundleManager.getInstance().getInsightResourceBundle().getHeightValue("D_MENU_HEIGHT") + V_SPACING;
			else
				menuHeight = CollectionConfiguration.MENU_HEIGHT + V_SPACING;

			int yPos = iBounds.y;
			for (int i=0; i<captionFieldBoxes.length; i++)
			{
				captionFieldBoxes[i] = new LocaleAwareJComboBox(fields);
				((LocaleAwareJComboBox)captionFieldBoxes[i]).setFont("D_BUTTON_FONT");
				captionFieldBoxes[i].setEditable(false);
				// Index 0, the collection name field, is the fallback when no current field
				// matches.
				captionFieldBoxes[i].setSelectedIndex(0);

				for (int field=0; field < fields.length; field++)
				{
					// the last box is locked to the collection name field when that is forced
					if (CollectionConfiguration.FORCE_COLLECTION_NAME && i == captionFieldBoxes.length - 1)
					{
						// When the collection name is forced, the last box selects the choice
						// whose field ID is 0 and is disabled so the user can't change it.
						if (fields[field].getFieldID() == 0)
						{
							captionFieldBoxes[i].setSelectedIndex(field);
							captionFieldBoxes[i].setEnabled(false);
							break;
						}
					}
					else
					{
						// Box i is matched to the window's current field i by display name,
						// ignoring case. When the window has fewer current fields than boxes, the
						// last current field is reused; with two current fields, boxes 2 and 3
						// both compare against currentFields[1].
						int index = i;
						if (index >= currentFields.length) index = currentFields.length-1;

						if (currentFields[index].getDisplayName().equalsIgnoreCase(fields[field].getDisplayName()))
						{
							captionFieldBoxes[i].setSelectedIndex(field);
							break;
						}
					}
				}

				captionFieldLabels[i].setBounds(iBounds.x, yPos, iBounds.width, menuHeight);
				captionFieldBoxes[i].setBounds(iBounds.x, captionFieldLabels[i].getY() + captionFieldLabels[i].getHeight() + V_SPACING, iBounds.width, menuHeight);
				captionFieldBoxes[i].doLayout();

				add(captionFieldLabels[i]);
				add(captionFieldBoxes[i]);

				// Each row takes a label, a gap and a box. With iBounds.y of 0 and row height h,
				// the label sits at 0, the box at h+2, and the next row starts at 2h+6.
				yPos = captionFieldBoxes[i].getY() + captionFieldBoxes[i].getHeight() + V_SPACING + V_SPACING;
			}

			// Integer division; an inner width of 200 gives (200-15)/2 = 92 per button, and the
			// cancel button then starts 107 pixels to the right of the apply button.
			int buttonWidth = (iBounds.width - H_SPACING) / 2;

			// Buttons use MENU_HEIGHT with no V_SPACING added, unlike the rows.
			applyCaptionsButton.setBounds(iBounds.x, yPos + V_SPACING_BIG, buttonWidth, CollectionConfiguration.MENU_HEIGHT);
			cancelButton.setBounds(applyCaptionsButton.getX() + applyCaptionsButton.getWidth() + H_SPACING, applyCaptionsButton.getY(), buttonWidth, CollectionConfiguration.MENU_HEIGHT);

			add(applyCaptionsButton);
			add(cancelButton);

			repaint();
		}
	}

	/** Update the active group's data fields. */
	protected void applyCaptionFieldChange()
	{
		GroupWindow gw = gMenu.getGroupWindowManager().getActiveWindow();
		if (gw != null)
		{
			// A limit of zero or less means no limit. When a group is over the limit, a dialog is
			// shown and the fields stay unchanged.
			int maxAllowed = gMenu.getInsight().getServerAllowedSortMax();

			if (maxAllowed > 0 && gw.getTotalElements() > maxAllowed)
			{
				gMenu.getGroupWorkspace().showRecordLimitExceededDialog(gw.getTotalElements(), maxAllowed);
				gMenu.deselectMenus();
				return;
			}

			// Relies on changeCaptionFields having filled captionFieldBoxes; each slot takes the
			// FieldMapping selected in the matching box.
			FieldMapping[] fields = new FieldMapping[captionFieldBoxes.length];

			for (int i=0; i<captionFieldBoxes.length; i++)
			{
				fields[i] = (FieldMapping)captionFieldBoxes[i].getItemAt(captionFieldBoxes[i].getSelectedIndex());
			}

			gw.setDataFields(fields);
		}

		// The menus close on every path, including when there is no active window.
		gMenu.deselectMenus();
	}


	//
	// multi-image field stuff
	//

	protected String manualTitle = null;
	protected String manualPrompt = null;

	/** Create some comboboxes so the user can change the sort fields. */
	protected void changeSortFields()
	{
		gMenu.deselectMenus();
		GroupWindow gw = gMenu.getGroupWindowManager().getActiveWindow();

		if(gw != null)
		{
			// Asks for confirmation only when the group is manually ordered; the dialog is modal
			// and blocks until the user answers.
			if(gw.getMultiGroupInfo().getImageGroupFile().isAbsoluteOrdered()) // this is a manual sort
			{
				// prompt the user if he really wants to remove manual sort info
				if(manualTitle == null)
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

				int choice = JOptionPane.showConfirmDialog( gMenu.getGroupWorkspace().getFrame(),
															manualPrompt,
															manualTitle,
															JOptionPane.YES_NO_OPTION,
															JOptionPane.WARNING_MESSAGE);

				// Only an explicit No aborts, and it leaves this panel unchanged; any other result
				// goes on to reset the page size and build the editor.
				if(choice == JOptionPane.NO_OPTION) return;	// if not, then bail out

				gw.setDefaultPageSize();
			}
			else if (gw.selectedPageSize == Integer.MAX_VALUE)
			{
				gw.setDefaultPageSize();
			}

			if (InsightConstants.USE_RESOURCE_BUNDLE) gMenu.setMenuTitle(new ResourceBundleString[] {new KeyString("T_SORT_BY_UC")});
			else gMenu.setMenuTitle("Sort-by");

			removeAll();
			gMenu.setMenuContent(this);

			Rectangle iBounds = getInnerBounds();
			FieldMapping[] currentFields = gw.getSortFields();
			FieldMapping[] fields = gMenu.getGroupWorkspace().getSortFields();

			// Sort rows always use the fixed MENU_HEIGHT, even when a resource bundle is in use.
			int menuHeight = CollectionConfiguration.MENU_HEIGHT + V_SPACING;
			int yPos = iBounds.y;

			for(int i = 0; i<sortFieldBoxes.length; i++)
			{
				sortFieldBoxes[i] = new LocaleAwareJComboBox(fields);
				((LocaleAwareJComboBox)sortFieldBoxes[i]).setFont("D_BUTTON_FONT");
				sortFieldBoxes[i].setEditable(false);
				sortFieldBoxes[i].setSelectedIndex(0);

				for(int field = 0; field < fields.length; field++)
				{
					// A null current sort field for a slot leaves that box on index 0.
					if(currentFields[i] != null && currentFields[i].getDisplayName().equalsIgnoreCase(fields[field].getDisplayName()))
					{
						sortFieldBoxes[i].setSelectedIndex(field);
						break;
					}
				}

				sortFieldLabels[i].setBounds(iBounds.x, yPos, iBounds.width, menuHeight);
				sortFieldBoxes[i].setBounds(iBounds.x, sortFieldLabels[i].getY() + sortFieldLabels[i].getHeight() + V_SPACING, iBounds.width, menuHeight);
				sortFieldBoxes[i].doLayout();

				add(sortFieldLabels[i]);
				add(sortFieldBoxes[i]);

				yPos = sortFieldBoxes[i].getY() + sortFieldBoxes[i].getHeight() + V_SPACING + V_SPACING;
			}

			int buttonWidth = (iBounds.width - H_SPACING) / 2;
			applySortsButton.setBounds(iBounds.x, yPos + V_SPACING_BIG, buttonWidth, CollectionConfiguration.MENU_HEIGHT);
			cancelButton.setBounds(applySortsButton.getX() + applySortsButton.getWidth() + H_SPACING, applySortsButton.getY(), buttonWidth, CollectionConfiguration.MENU_HEIGHT);

			add(applySortsButton);
			add(cancelButton);

			repaint();
		}
	}

	/** Update the active group's sort fields. */
	protected void applySortFieldChange()
	{
		GroupWindow gw = gMenu.getGroupWindowManager().getActiveWindow();
		if (gw != null)
		{
			//manual mode turned off when sorted by fields
			gw.getPredominantGroupInfo().setAbsoluteOrdering(false);
			gw.getMultiGroupInfo().getImageGroupFile().setAbsoluteOrdered(false);
			gw.gv.updateThumbnailOrdering();
			gw.updateTitle();
			//end manual mode

			int maxAllowed = gMenu.getInsight().getServerAllowedSortMax();

			// Uses the same server limit as the caption change; a group over the limit gets a
			// dialog and keeps its sort fields.
			if (maxAllowed > 0 && gw.getTotalElements() > maxAllowed)
			{
				gMenu.getGroupWorkspace().showRecordLimitExceededDialog(gw.getTotalElements(), maxAllowed);
				gMenu.deselectMenus();
				return;
			}

			FieldMapping[] sorts = new FieldMapping[sortFieldBoxes.length];
			for (int i=0; i<sortFieldBoxes.length; i++)
			{
				// Reads the boxes built by changeSortFields, one FieldMapping per sort level from
				// primary to quaternary.
				sorts[i] = (FieldMapping)sortFieldBoxes[i].getItemAt(sortFieldBoxes[i].getSelectedIndex());
			}

			gw.setSortFields(sorts);
		}

		gMenu.deselectMenus();
	}


	//
	// Misc methods
	//

	/** Return the bounds inside the menu taking into account the menu's borders and insets. */
	protected Rectangle getInnerBounds()
	{
		// Subtracts the border and insets of this panel from its size.
		return SimpleComponent.getInnerBounds(this);
	}

}
