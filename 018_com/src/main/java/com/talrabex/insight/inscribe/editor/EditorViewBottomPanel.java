/*
 * Builds and manages the bottom strip of an entity editor: New, Delete, Save and Restore buttons,
 * a media thumbnail with previous/next navigation and an item counter, media ID and filename
 * labels, a required-field note and an action-status text. The panel has no layout manager, so
 * doLayout places every child by absolute coordinates computed from the panel size, the thumbnail
 * width and measured text widths. setButtonStates derives enabled states and label texts from the
 * editor view's current entity, lock-out, privileges, multiple selection and the remembered
 * restoreEnable flag. It runs at the end of construction, after setThumbnail and after each
 * thumbnail step. Every button command passes through actionPerformed, which alerts the shared
 * clear-message manager before forwarding the command to the editor view or stepping the
 * thumbnail.
 */
package com.talrabex.insight.inscribe.editor;

import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.inscribe.InsightMede;
import com.talrabex.insight.inscribe.MedeComponentFactory;
import com.talrabex.insight.inscribe.MedeResources;
import com.talrabex.insight.inscribe.medemetal.MedeMetalTheme;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.inscribe.Entity;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Serves as the action listener for all six buttons and as a clear-message listener, so the
 * manager can empty the status text.
 */
public class EditorViewBottomPanel extends JPanel implements ActionListener, ClearMessageListener {

	//Used for debug messages
	//---------------------------------
	public static void debugOut(String s) {
		// Logs at Debug.MEDIUM.
		debugOut(s, Debug.MEDIUM);
	}

	public static void debugOut(String s, int level) {
		// Prefixes the class name so log lines can be traced to this panel.
		Debug.debugOut("EditorViewBottomPanel: " + s, level);
	}
	//---------------------------------

	protected static final int SPACING = 0;
	/**
	 * Horizontal geometry for the centered row: four buttons of BUTTON_WIDTH plus four gaps of
	 * BUTTON_SPACING give 4*60 + 4*20 = 320 pixels, and the thumbnail width is added to that.
	 */
	protected static final int BUTTON_SPACING = 20;
	protected static final int BOTTOM_SPACING = 20;
	protected static final int ITEM_LABEL_BOTTOM_SPACING = 20;
	protected static final int BUTTON_HEIGHT = 20;
	protected static final int BUTTON_WIDTH = 60;
	protected static final int UPPER_THUMBNAIL_SPACING = 5;
	/**
	 * Top offset for the item and media labels; the required label uses half of it, which is 2
	 * after integer division.
	 */
	protected static final int LABEL_Y_SPACING = 5;

   	/**
   	 * These two commands are handled inside this panel, while the other four button commands are
   	 * forwarded to the editor view.
   	 */
   	protected static final String COMMAND_NEXT_THUMBNAIL = "command-next-thumbnail";
   	protected static final String COMMAND_PREVIOUS_THUMBNAIL = "command-prev-thumbnail";

   	/**
   	 * Loaded once when the class is initialised and shared by every instance; each image button
   	 * uses its passive icon for both the first and third icon arguments.
   	 */
   	protected static final ImageIcon PASSIVE_NEXT_THUMBNAIL_ICON =	IconMaker.createImage("images/passive-next-thumbnail.gif");
   	protected static final ImageIcon ROLLOVER_NEXT_THUMBNAIL_ICON =	IconMaker.createImage("images/rollover-next-thumbnail.gif");
   	protected static final ImageIcon PASSIVE_PREVIOUS_THUMBNAIL_ICON =	IconMaker.createImage("images/passive-previous-thumbnail.gif");
   	protected static final ImageIcon ROLLOVER_PREVIOUS_THUMBNAIL_ICON =	IconMaker.createImage("images/rollover-previous-thumbnail.gif");

	protected Form form;

	protected JButton newButton;
  	protected JButton deleteButton;
  	protected JButton saveButton;
  	protected JButton restoreButton;

  	protected JButton nextThumbnailItemButton;
  	protected JButton previousThumbnailItemButton;

  	protected JLabel itemLabel;								// e.g. "Item 3 of 15"
  	protected JLabel mediaIDLabel;							// e.g. "Media ID: 4505"
	protected JLabel mediaFilenameLabel; 					// e.g. "Media Filename: my-picture.jpg"
  	protected JTextArea actionStatusLabel;					// e.g. "Action Status: Completed"
  	protected JTextArea requiredLabel;					// "* Required"

    protected AbstractEntityEditor editorView;

	/**
	 * Stays null until setThumbnail supplies one, so every use below checks for null first.
	 */
	protected EntityThumbnail thumbnail = null;

	/**
	 * Set only by setRestoreEnable; setButtonStates reads it so that a pending restore is not
	 * switched off when privileges or entity state change.
	 */
	protected boolean restoreEnable = false;

	/**
	 * Taken from the data editor window, so this panel shares one manager with the rest of that
	 * window.
	 */
	protected ClearMessageManager clearMessageManager;

	//---------------------------------------------------------------------------------------------
	public EditorViewBottomPanel (AbstractEntityEditor editorView) {
	//---------------------------------------------------------------------------------------------
    	super((LayoutManager)null);
    	// The null layout passed to super means no layout manager places the children; doLayout
    	// must set the bounds of each one.
    	this.editorView = editorView;
		clearMessageManager = editorView.getDataEditorWindow().getClearMessageManager();
		// Registering here is what causes clearMessage to be called; the mouse listener on the
		// panel and on several children routes clicks in those areas to the same manager.
		clearMessageManager.addClearMessageListener(this);
		addMouseListener(editorView.getDataEditorWindow().getClearMessageManager().getClearMessageMouseListener());

		newButton = MedeComponentFactory.createRolloverButton(MedeResources.ENTITY_EDITOR_NEW_BUTTON_LABEL, AbstractEntityEditor.COMMAND_NEW, this, SwingConstants.CENTER);
		deleteButton = MedeComponentFactory.createRolloverButton(MedeResources.ENTITY_EDITOR_DELETE_BUTTON_LABEL, AbstractEntityEditor.COMMAND_DELETE, this, SwingConstants.CENTER);
    	saveButton = MedeComponentFactory.createRolloverButton(MedeResources.ENTITY_EDITOR_SAVE_BUTTON_LABEL, AbstractEntityEditor.COMMAND_SAVE, this, SwingConstants.CENTER);
    	restoreButton = MedeComponentFactory.createRolloverButton(MedeResources.ENTITY_EDITOR_RESTORE_BUTTON_LABEL, AbstractEntityEditor.COMMAND_RESTORE, this, SwingConstants.CENTER);
		restoreButton.setEnabled(false);	// only enable when actually something to restore.
	
    	nextThumbnailItemButton =  MedeComponentFactory.createImageButton(PASSIVE_NEXT_THUMBNAIL_ICON, ROLLOVER_NEXT_THUMBNAIL_ICON,  PASSIVE_NEXT_THUMBNAIL_ICON, COMMAND_NEXT_THUMBNAIL, null, this);
		nextThumbnailItemButton.addMouseListener(editorView.getDataEditorWindow().getClearMessageManager().getClearMessageMouseListener());
    	previousThumbnailItemButton =  MedeComponentFactory.createImageButton(PASSIVE_PREVIOUS_THUMBNAIL_ICON, ROLLOVER_PREVIOUS_THUMBNAIL_ICON,  PASSIVE_PREVIOUS_THUMBNAIL_ICON, COMMAND_PREVIOUS_THUMBNAIL, null, this);
		previousThumbnailItemButton.addMouseListener(editorView.getDataEditorWindow().getClearMessageManager().getClearMessageMouseListener());

    	// Labels start empty; setButtonStates fills them with counter, media ID and filename text.
    	itemLabel = MedeComponentFactory.createLabel("");
		itemLabel.setFont(MedeMetalTheme.THUMBNAIL_ITEM_FONT);
		mediaIDLabel = MedeComponentFactory.createLabel("");
		mediaIDLabel.setFont(MedeMetalTheme.THUMBNAIL_ITEM_FONT);
		mediaIDLabel.setText("");
		mediaFilenameLabel = MedeComponentFactory.createLabel("");
		mediaFilenameLabel.setFont(MedeMetalTheme.THUMBNAIL_ITEM_FONT);
		mediaFilenameLabel.setText("");
		actionStatusLabel = MedeComponentFactory.createTextAreaLabel("");
		actionStatusLabel.addMouseListener(editorView.getDataEditorWindow().getClearMessageManager().getClearMessageMouseListener());
		requiredLabel = MedeComponentFactory.createTextAreaLabel(MedeResources.ENTITY_EDITOR_REQUIRED_LABEL);
		// Hidden until setRequiredLabelVisible(true) is called.
		requiredLabel.setVisible(false);
		requiredLabel.addMouseListener(editorView.getDataEditorWindow().getClearMessageManager().getClearMessageMouseListener());

		// getPreferredSize walks the children in this order; the thumbnail is added later by
		// setThumbnail and so comes last.
		add(newButton);
    	add(deleteButton);
    	add(saveButton);
    	add(restoreButton);
    	add(itemLabel);
    	add(mediaIDLabel);
		add(mediaFilenameLabel);
    	add(actionStatusLabel);
    	add(requiredLabel);
    	add(nextThumbnailItemButton);
    	add(previousThumbnailItemButton);

	    // The thumbnail is still null at this point, so only button states, the restore caption
	    // and empty label texts are set.
	    setButtonStates();

	}	// constructor

	//---------------------------------------------------------------------------------------------
	public Dimension getPreferredSize() {
	//---------------------------------------------------------------------------------------------
		Dimension psz = getSize();

		// Inside a scroll pane the width follows the viewport's visible width rather than the
		// panel's own width. getSize returns a fresh Dimension, so editing psz does not resize the
		// panel.
		if (getParent() instanceof JViewport) {
				psz.width = ((JViewport)getParent()).getExtentSize().width;
		}

		Insets insets = getInsets();
		// The height is the insets plus each child's preferred height plus SPACING, as if the
		// children were stacked vertically; for example, zero insets and eleven children of
		// preferred height 20 give 220.
		psz.height = insets.top + insets.bottom;
		int effectiveWidth = psz.width - insets.left - insets.right;

		Component[] comps = getComponents();
		for (int i = 0; i < comps.length; i++) {
				// Each child is sized to the usable width and laid out before it is queried, so a
				// component whose preferred height depends on its width reports the height for
				// that width; doLayout later resets these bounds.
				comps[i].setSize(effectiveWidth, 0);
				comps[i].doLayout();
				psz.height += (comps[i].getPreferredSize().height + SPACING);
		}
		return psz;
	 }

	//---------------------------------------------------------------------------------------------
	public void doLayout() {
  	//---------------------------------------------------------------------------------------------
     Insets insets = getInsets();

     int x = insets.left;                // start with the inset
     int y = insets.top;

     int width = getWidth() - insets.left - insets.right;
     int height = getHeight() - insets.top - insets.bottom;

     // The buttons, from "New" to "Restore", are centered on half the width so they
     // balance with the thumbnail, which sits between the delete and save buttons.
     int buttonWidth = BUTTON_WIDTH;
     int buttonHeight = BUTTON_HEIGHT;
     int centeredX;
     // The button row's y is measured from the content height; for example, a content height of
     // 200 gives 200 - 20 - 20 = 160.
     int centeredY = height - buttonHeight - BOTTOM_SPACING;
     int thumbnailWidth = 0, actualThumbnailWidth;
     // Without media the thumbnail area still reserves 100 pixels, so the buttons keep their gap.
     if (thumbnail != null && thumbnail.getMediaCount() > 0) {
	     actualThumbnailWidth = thumbnail.getPreferredSize().width;
  	} else {
  		actualThumbnailWidth = 100;
  	}
  	thumbnailWidth = actualThumbnailWidth;
	 // Centers the whole group of buttons and thumbnail. The division is integer arithmetic before
	 // the Double is made, so the result is an exact int. For example, width 800 and thumbnail 100
	 // give 400 - (320+100)/2 = 190, with Delete then at 270. A narrow panel clamps the start to
	 // the left inset.
	 centeredX = (width/2) - new Double(((BUTTON_WIDTH*4) + (BUTTON_SPACING*4) + thumbnailWidth)/2).intValue();
	 if (centeredX < insets.left)
	 	centeredX = insets.left;
     newButton.setBounds(centeredX, centeredY, buttonWidth, buttonHeight);
     centeredX += buttonWidth + BUTTON_SPACING;
     deleteButton.setBounds(centeredX, centeredY, buttonWidth, buttonHeight);

     // Measures the current counter text so the navigation group can be sized to it.
     int labelTextWidth = SwingUtilities.computeStringWidth(Toolkit.getDefaultToolkit().getFontMetrics(
     		itemLabel.getFont()), itemLabel.getText());

     // The item navigation ends at the right edge of the delete button.
     int availableRequiredLabelXStart = (centeredX + buttonWidth) - labelTextWidth -
		 previousThumbnailItemButton.getPreferredSize().width - nextThumbnailItemButton.getPreferredSize().width;

     // The variable is reused here to hold the width of the required label's text.
     actualThumbnailWidth = SwingUtilities.computeStringWidth(Toolkit.getDefaultToolkit().getFontMetrics(
		requiredLabel.getFont()), requiredLabel.getText());
	 // Thumbnail visibility here reflects the previous layout pass, because setVisible is called
	 // further down. When the required text would come within 5 pixels of the navigation group,
	 // the label is only resized, narrowed and kept below the button row's y, and its location
	 // stays where it was. Otherwise it is placed at the top-left at full text width.
	 if (thumbnail != null && thumbnail.isVisible() && (actualThumbnailWidth >= (availableRequiredLabelXStart - 5))) {
     	//Don't have much space to work with, try this instead then
     	requiredLabel.setSize(availableRequiredLabelXStart - 5, requiredLabel.getPreferredSize().height);
	 	if (requiredLabel.getHeight() >= centeredY) {
  	   		// keep it above the buttons
  	   		requiredLabel.setSize(availableRequiredLabelXStart - 5, centeredY - 2);
  		}
     } else {
	 	requiredLabel.setBounds(insets.left + LABEL_Y_SPACING/2, insets.top + LABEL_Y_SPACING/2, actualThumbnailWidth, requiredLabel.getPreferredSize().height);
     }

     // The previous button sits 1 pixel lower than the labels beside it.
     previousThumbnailItemButton.setBounds(
     	 availableRequiredLabelXStart,
		 insets.top + LABEL_Y_SPACING + 1,
		 previousThumbnailItemButton.getPreferredSize().width,
		 previousThumbnailItemButton.getPreferredSize().height);
     centeredX = availableRequiredLabelXStart + previousThumbnailItemButton.getPreferredSize().width;
     itemLabel.setBounds(centeredX, insets.top + LABEL_Y_SPACING, labelTextWidth, itemLabel.getPreferredSize().height);
     // The next button follows the counter text and takes its height from the previous button.
     nextThumbnailItemButton.setBounds(centeredX + labelTextWidth, insets.top + LABEL_Y_SPACING, nextThumbnailItemButton.getPreferredSize().width, previousThumbnailItemButton.getPreferredSize().height);

     // Save and restore go to the right of the thumbnail area.
     centeredX = (width/2) - new Double(((BUTTON_WIDTH*4) + (BUTTON_SPACING*4) + thumbnailWidth)/2).intValue();
	 if (centeredX < insets.left)
	 	centeredX = insets.left;
	 centeredX += (buttonWidth*2) + (BUTTON_SPACING*2) + thumbnailWidth + BUTTON_SPACING;

	 if (thumbnail != null && thumbnail.getMediaCount() > 0) {
		 // The thumbnail is centered on the full content width and not on the button group; for
		 // example, width 800 and thumbnail 100 give x = 350.
		 int thumbnailX = (width/2) - new Double(thumbnail.getPreferredSize().width/2).intValue();
		 thumbnail.setBounds(thumbnailX, insets.top + UPPER_THUMBNAIL_SPACING, thumbnail.getPreferredSize().width, thumbnail.getPreferredSize().height);
	     thumbnail.setVisible(true);
		 itemLabel.setVisible(true);
		 mediaIDLabel.setVisible(true);
		 mediaFilenameLabel.setVisible(true);
         // The arrows show only when there is more than one item to step through.
         if (thumbnail.getMediaCount() > 1) {
         	nextThumbnailItemButton.setVisible(true);
         	previousThumbnailItemButton.setVisible(true);
         } else {
         	nextThumbnailItemButton.setVisible(false);
         	previousThumbnailItemButton.setVisible(false);
         }

	} else {
		// With no thumbnail, or one with no media, every piece of thumbnail information is hidden.
		previousThumbnailItemButton.setVisible(false);
		itemLabel.setVisible(false);
		mediaIDLabel.setVisible(false);
		mediaFilenameLabel.setVisible(false);
   		nextThumbnailItemButton.setVisible(false);
   		if (thumbnail != null)
   			thumbnail.setVisible(false);
	}

    saveButton.setBounds(centeredX, centeredY, buttonWidth, buttonHeight);

	// The variable is reused again for text widths. The media ID and filename labels are stacked
	// at the top, aligned to Save's x and sized to their text.
	thumbnailWidth = SwingUtilities.computeStringWidth(Toolkit.getDefaultToolkit().getFontMetrics(
		mediaIDLabel.getFont()), mediaIDLabel.getText());
	mediaIDLabel.setBounds(centeredX, insets.top + LABEL_Y_SPACING, thumbnailWidth, mediaIDLabel.getPreferredSize().height);
	thumbnailWidth = SwingUtilities.computeStringWidth(Toolkit.getDefaultToolkit().getFontMetrics(
		mediaFilenameLabel.getFont()), mediaFilenameLabel.getText());
	mediaFilenameLabel.setBounds(centeredX, insets.top + LABEL_Y_SPACING + mediaIDLabel.getPreferredSize().height + LABEL_Y_SPACING, thumbnailWidth, mediaFilenameLabel.getPreferredSize().height);

	// Restore sits one button and one gap to the right of Save, at 550 in the example above.
	centeredX += buttonWidth + BUTTON_SPACING;
    restoreButton.setBounds(centeredX, centeredY, buttonWidth, buttonHeight);

	// The space also replaces an empty message left by clearMessage the next time layout runs.
	if (actionStatusLabel.getText().length() == 0) {		// force at least 1 char so it shows up.
		actionStatusLabel.setText(" ");
	}
		 thumbnailWidth = SwingUtilities.computeStringWidth(Toolkit.getDefaultToolkit().getFontMetrics(
			actionStatusLabel.getFont()), actionStatusLabel.getText());
	    // Pinned to the bottom-left using the full panel height minus the bottom inset, with its
	    // width equal to its measured text width.
	    actionStatusLabel.setBounds(insets.left + LABEL_Y_SPACING, this.getHeight() - insets.bottom - actionStatusLabel.getPreferredSize().height, thumbnailWidth, actionStatusLabel.getPreferredSize().height);
	    actionStatusLabel.doLayout();
  }

	//---------------------------------------------------------------------------------------------
	public void actionPerformed (ActionEvent e) {
	//---------------------------------------------------------------------------------------------
		String command = e.getActionCommand();
		debugOut(command);

		// Every command notifies the clear-message manager before it is dispatched.
		clearMessageManager.alert();

		if (command.equals(EditorView.COMMAND_SAVE)) {
			editorView.saveEntityClicked();
		} else if (command.equals(EditorView.COMMAND_RESTORE)) {
			editorView.restoreEntity();
		} else if (command.equals(EditorView.COMMAND_DELETE)) {
			editorView.deleteEntity();
		} else if (command.equals(EditorView.COMMAND_NEW)) {
			editorView.newEntity();
		} else if (command.equals(COMMAND_NEXT_THUMBNAIL)) {
			// Commands that match none of these branches are ignored.
			getNextEntityItem();
		} else if (command.equals(COMMAND_PREVIOUS_THUMBNAIL)) {
			getPreviousEntityItem();
		}
	}

 	//---------------------------------------------------------------------------------------------
	public void setButtonStates() {
	//---------------------------------------------------------------------------------------------

	 // Turn the editor view buttons on and off based on record state
	 // and editor state
		if (thumbnail != null && thumbnail.getMediaCount() > 0) {
			// To make the previous button enabled, the
	 		// current index > 0
			if (thumbnail.getMediaIndex() > 0) {
				// Previous is enabled only when the index is above 0, and next only when it is
				// below count - 1. For example, with 3 items at index 2, previous is on and next
				// is off. Without a thumbnail or media, the arrow states are left unchanged,
				// because doLayout hides the arrows in that case.
				previousThumbnailItemButton.setEnabled(true);
			} else {
				previousThumbnailItemButton.setEnabled(false);
			}

			// To make the next button enabled, the current index <
	 		// (the count - 1) and count > 0
			if (thumbnail.getMediaIndex() < (thumbnail.getMediaCount() - 1) &&
				   thumbnail.getMediaCount() > 0) {
				nextThumbnailItemButton.setEnabled(true);
			} else {
				nextThumbnailItemButton.setEnabled(false);
			}
		}

		/////////////////////////////
		// These attempt to set the
		// following settings
	    //  * All off
		//  * new on
		//  * save and restore on
		//  * all on except new
		//  * all on
		/////////////////////////
		if (editorView.getCurrentEntity() != null && !editorView.isEntityLockedOut()) {
			// Or else updating and adding are ok as long as the user has
			// the priviledges
			if (InsightMede.PRIVILEGES.entityEditPriv()) {
				// Save follows the edit privilege, while Restore is switched on only when a
				// restore has been flagged.
				if (restoreEnable) {
				 restoreButton.setEnabled(true);
				}
				saveButton.setEnabled(true);
			} else {
				saveButton.setEnabled(false);
				// Without the edit privilege, Restore goes off only if no restore is pending.
				if (!restoreEnable) {
					restoreButton.setEnabled(false);
				}
			}

			// Set the delete mode
			if (InsightMede.PRIVILEGES.entityDeletePriv()) {
				deleteButton.setEnabled(true);
			} else {
				deleteButton.setEnabled(false);
			}
		} else {
			// With no entity or a locked-out entity, Save and Delete are off, and Restore keeps
			// its state if a restore is pending.
			saveButton.setEnabled(false);
			deleteButton.setEnabled(false);
			if (!restoreEnable) {
				restoreButton.setEnabled(false);
			}
		}

		// Allow new if the user has the priviledges
		if (InsightMede.PRIVILEGES.entityAddPriv()) {
			// New starts from the add privilege; the multiple-selection and unsaved-new checks
			// below can only turn it off, so they must stay after this step.
			newButton.setEnabled(true);
		} else {
			newButton.setEnabled(false);
		}

		// turn buttons off if multiple entities selected
		if (editorView.isMultipleSelected()) {
			// Multiple selection turns these three off even when a restore is pending; Delete is
			// not affected.
			saveButton.setEnabled(false);
			restoreButton.setEnabled(false);
			newButton.setEnabled(false);
		}

		//// Set the display values for the number of items
		// If count == 0, just display the index.
		// Otherwise display index + 1
		String itemText;
	    if (thumbnail != null) {
	    	String itemArg;
	    	// The counter arguments are a 1-based position and the count. For example, index 2 of
	    	// 5 gives "3" and "5", and an empty thumbnail gives its raw index and "0".
	    	if (thumbnail.getMediaCount() == 0) {
	    		itemArg = new Integer(thumbnail.getMediaIndex()).toString();
	    	} else {
	    		itemArg = new Integer(thumbnail.getMediaIndex() + 1).toString();
	    	}
			String[] args = new String[] {itemArg, new Integer(thumbnail.getMediaCount()).toString()};
	    	itemText = MedeResources.get(MedeResources.ENTITY_EDITOR_VIEW_ITEMS_LABEL, args);
	    } else {
	    	itemText = "";
	    }
		itemLabel.setText(itemText);

		if (thumbnail != null) {
			// Reads the current media thumb whenever a thumbnail is set, including when its media
			// count is 0.
			itemText = MedeResources.get(MedeResources.ENTITY_EDITOR_VIEW_MEDIA_ID_LABEL, thumbnail.getCurrentMediaThumb().getMediaID());
			String itemTextTwo = MedeResources.get(MedeResources.ENTITY_EDITOR_VIEW_MEDIA_FILENAME_LABEL, thumbnail.getCurrentMediaThumb().getImageFilename(true));
			mediaIDLabel.setText(itemText);
			try {
				// The filename text is URL-decoded as UTF-8, so "%20" and "+" become spaces; if
				// decoding throws, the label keeps its previous text.
				mediaFilenameLabel.setText(URLDecoder.decode(itemTextTwo, "UTF-8"));
			} catch (UnsupportedEncodingException e) { }
		} else {
			mediaIDLabel.setText("");
			mediaFilenameLabel.setText("");
		}

		// For an entity that still has a temporary ID, the Restore button shows the cancel caption
		// instead.
		if (editorView.getCurrentEntity() != null && Entity.isTempEntityID(editorView.getCurrentEntity().getEntityID())) {
			restoreButton.setText(MedeResources.ENTITY_EDITOR_RESTORE_BUTTON_CANCEL_LABEL);
		} else {
			restoreButton.setText(MedeResources.ENTITY_EDITOR_RESTORE_BUTTON_LABEL);
		}

		// Only allow new for one created entity at a time; it must be saved first.
		if (editorView != null && editorView.hasNewUnsavedEntities()) {
			newButton.setEnabled(false);
		}

		if (editorView != null && editorView.getDataEditorWindow() != null && editorView.getDataEditorWindow().getSearchView() != null) {
			// Keeps the search view's bottom buttons in step with this panel.
			editorView.getDataEditorWindow().getSearchView().setBottomButtonStates();
		}

		this.repaint();
	}

	//---------------------------------------------------------------------------------------------
	public void getNextEntityItem() {
	//---------------------------------------------------------------------------------------------
		if (thumbnail != null) {
			// The index is changed without a range check; the enabled states set by
			// setButtonStates keep it in range. The call that follows refreshes the texts, and
			// doLayout re-places the controls for the new counter width.
			thumbnail.setMediaIndex(thumbnail.getMediaIndex() + 1);
		}
		setButtonStates();
		doLayout();
	}

	//---------------------------------------------------------------------------------------------
	public void getPreviousEntityItem() {
	//---------------------------------------------------------------------------------------------
		if (thumbnail != null) {
			// Mirrors getNextEntityItem, with the index lowered by one.
			thumbnail.setMediaIndex(thumbnail.getMediaIndex() - 1);
		}
		setButtonStates();
		doLayout();
	}

	//---------------------------------------------------------------------------------------------
	public void setThumbnail(EntityThumbnail thumbnail) {
	//---------------------------------------------------------------------------------------------
		if (this.thumbnail != null)
			remove(this.thumbnail);

		// This method does not lay out the panel, so the new thumbnail is positioned on the next
		// doLayout call.
		this.thumbnail = thumbnail;

		// add new thumbnail
		if (this.thumbnail != null) {
			add(this.thumbnail);
			// Inside this panel the thumbnail shows no caption and ignores clicks, but it still
			// feeds the clear-message mouse listener.
			this.thumbnail.showCaptionData(false);
			this.thumbnail.setClickable(false);
			this.thumbnail.addMouseListener(editorView.getDataEditorWindow().getClearMessageManager().getClearMessageMouseListener());
		}
		setButtonStates();
	}

	//---------------------------------------------------------------------------------------------
	public void disableAll() {
	//---------------------------------------------------------------------------------------------
		saveButton.setEnabled(false);
		// Navigation and thumbnail are moved far off-screen instead of hidden; the next doLayout
		// sets their bounds again.
		deleteButton.setEnabled(false);
		restoreButton.setEnabled(false);
		newButton.setEnabled(false);
		previousThumbnailItemButton.setBounds(-1000, -1000, -1000, -1000);
		itemLabel.setBounds(-1000, -1000, -1000, -1000);
		nextThumbnailItemButton.setBounds(-1000, -1000, -1000, -1000);
    	if (thumbnail != null)
    		thumbnail.setBounds(-1000, -1000, -1000, -1000);

	}

	//---------------------------------------------------------------------------------------------
	public JTextArea getActionStatusLabel() {
	//---------------------------------------------------------------------------------------------
		return actionStatusLabel;
	}

	//---------------------------------------------------------------------------------------------
	public void setActionStatusLabel(String message) {
	//---------------------------------------------------------------------------------------------
		actionStatusLabel.setText(message);
		// Lays the panel out again so the status label's width follows the new text.
		doLayout();
	}

	//---------------------------------------------------------------------------------------------
	public void setRestoreEnable(boolean state) {
	//---------------------------------------------------------------------------------------------
		restoreButton.setEnabled(state);
		// The flag is remembered so that later setButtonStates calls keep Restore enabled.
		restoreEnable = state;
	}

	//---------------------------------------------------------------------------------------------
	public void setNewEnable(boolean state) {
	//---------------------------------------------------------------------------------------------
		newButton.setEnabled(state);
	}

	//---------------------------------------------------------------------------------------------
	public void setRequiredLabelVisible(boolean state) {
	//---------------------------------------------------------------------------------------------
		requiredLabel.setVisible(state);
	}

	//---------------------------------------------------------------------------------------------
	public void clearMessage() {
	//---------------------------------------------------------------------------------------------
		actionStatusLabel.setText("");
	}

}
