package com.talrabex.insight.client.pcm.editor;

import com.talrabex.insight.client.MedeComponentFactory;
import com.talrabex.insight.client.MedeResources;
import com.talrabex.insight.client.medemetal.MedeMetalTheme;
import com.talrabex.insight.core.iface.Style;
import com.talrabex.insight.core.insightwizard.gui.UIMapManager;
import com.talrabex.insight.core.insightwizard.util.InsightWizardUtils;
import com.talrabex.insight.core.util.CoreUtilities;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.collectionmanagement.CollectionBuildingIOException;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

/**
 * This where most of the user functionailty is. It contains buttons for save, restore, delete and thumbnail navigation.
 */
public class EditorViewBottomPanel extends JPanel
implements ActionListener
{
	/** Sends a message to the debug output at the default level. */
	public static void debugOut(String s)
	{
		debugOut(s, Debug.MEDIUM);
	}

	/**
	 * Send a message to standard out. This will only show up with the debug level is high enough.
	 * @param s - The message to be send out.
	 */
	public static void debugOut(String s, int debugLevel)
	{
		Debug.debugOut("EditorViewBottomPanel: " + s, debugLevel);
	}

	/***** Constants *****/
	protected static final int SPACING = 0;
	protected static final int BUTTON_SPACING = 20;
	protected static final int BOTTOM_SPACING = 20;
	protected static final int ITEM_LABEL_BOTTOM_SPACING = 20;
	protected static final int BUTTON_HEIGHT = 20;
	protected static final int BUTTON_WIDTH = 60;
	protected static final int UPPER_THUMBNAIL_SPACING = 5;

	/***** Action Command Texts *****/
	protected static final String COMMAND_NEXT_THUMBNAIL = "command-next-thumbnail";
	protected static final String COMMAND_PREVIOUS_THUMBNAIL = "command-prev-thumbnail";

   	/***** passive icons *****/
	protected static final ImageIcon PASSIVE_NEXT_THUMBNAIL_ICON =
		CoreUtilities.getIcon("images/passive-next-thumbnail.gif");
	protected static final ImageIcon ROLLOVER_NEXT_THUMBNAIL_ICON =
		CoreUtilities.getIcon("images/rollover-next-thumbnail.gif");
	protected static final ImageIcon PASSIVE_PREVIOUS_THUMBNAIL_ICON =
		CoreUtilities.getIcon("images/passive-previous-thumbnail.gif");
	protected static final ImageIcon ROLLOVER_PREVIOUS_THUMBNAIL_ICON =
		CoreUtilities.getIcon("images/rollover-previous-thumbnail.gif");

	/***** Variables *****/
	protected Form form;
	protected JButton deleteButton;
	protected JButton saveButton;
	protected JButton restoreButton;
	protected JButton nextThumbnailItemButton;
	protected JButton previousThumbnailItemButton;
	protected JLabel itemLabel;
	protected JLabel mediaIDLabel;
	protected JTextArea actionStatusLabel;
	protected JTextArea requiredLabel;
	protected AbstractEntityEditor editorView;
	protected EntityThumbnail thumbnail = null;
	protected boolean restoreEnable = false;


	/**
	 * Creates the bottom panel for an entity editor.
	 *
	 * @param editorView - the editor whose actions the buttons trigger
	 */

	public EditorViewBottomPanel(AbstractEntityEditor editorView)
	{
		// A null layout manager means every child is positioned by hand in doLayout; nothing is
		// placed automatically.
		super(null);
		this.editorView = editorView;

		deleteButton = createButton(MedeResources.ENTITY_EDITOR_DELETE_BUTTON_LABEL,
			AbstractEntityEditor.COMMAND_DELETE, this, SwingConstants.CENTER);
		saveButton = createButton(MedeResources.ENTITY_EDITOR_SAVE_BUTTON_LABEL,
			AbstractEntityEditor.COMMAND_SAVE, this, SwingConstants.CENTER);
		restoreButton = 	createButton(MedeResources.ENTITY_EDITOR_RESTORE_BUTTON_LABEL,
			AbstractEntityEditor.COMMAND_RESTORE, this, SwingConstants.CENTER);
		// Restore starts disabled; only setRestoreEnable turns it on, and setButtonStates keeps it
		// off while restoreEnable is false and no unlocked entity is shown.
		restoreButton.setEnabled(false);

		nextThumbnailItemButton = MedeComponentFactory.createImageButton(
			PASSIVE_NEXT_THUMBNAIL_ICON, ROLLOVER_NEXT_THUMBNAIL_ICON,
			PASSIVE_NEXT_THUMBNAIL_ICON, COMMAND_NEXT_THUMBNAIL, null, this);
		previousThumbnailItemButton = MedeComponentFactory.createImageButton(
			PASSIVE_PREVIOUS_THUMBNAIL_ICON, ROLLOVER_PREVIOUS_THUMBNAIL_ICON,
			PASSIVE_PREVIOUS_THUMBNAIL_ICON, COMMAND_PREVIOUS_THUMBNAIL, null, this);
		itemLabel = MedeComponentFactory.createLabel("");
		itemLabel.setFont(MedeMetalTheme.THUMBNAIL_ITEM_FONT);
		mediaIDLabel = MedeComponentFactory.createLabel("");
		mediaIDLabel.setFont(MedeMetalTheme.THUMBNAIL_ITEM_FONT);
		mediaIDLabel.setText("");

		actionStatusLabel = MedeComponentFactory.createTextAreaLabel("");
		requiredLabel = MedeComponentFactory.createTextAreaLabel(MedeResources.ENTITY_EDITOR_REQUIRED_LABEL);
		requiredLabel.setVisible(false);

		add(deleteButton);
		add(saveButton);
		add(restoreButton);
		add(itemLabel);
		add(mediaIDLabel);
		add(actionStatusLabel);
		add(requiredLabel);
		add(nextThumbnailItemButton);
		add(previousThumbnailItemButton);

		setBorder(InsightWizardUtils.getBorderStyle("etched"));
		// Runs after every child is created, since it reads and enables the buttons and labels;
		// the thumbnail is still null here, so only the save, delete and restore states and the
		// media id text are set.
		setButtonStates();
	}

	/***** Protected Methods *****/
	/**
	* All Insight wizard "normal" the same set of attibutes,
	* background, forground, border, font, etc.  This is  why this
	* to centerilized
	*
	* @param name - button title
	* @param command - the action command to be buttoned to  the button
	* @param listener - listener to call if the button is pushed
	* @param alignment - one of the SwingConstants (Center, Left - Right horizontal, top - bottom vertical)
	* @return a JButton initalized to default values
	*/

	protected JButton createButton(String name, String command,
			ActionListener listener, int alignment)
	{
		Style buttonStyle    = UIMapManager.getStyle("default");
		Color background     = buttonStyle.getBackground();
		Color foreground     = buttonStyle.getForeground();
		Color disabledFg     = buttonStyle.getDisabledForeground();
		Font font            = buttonStyle.getFont();
		Border border        = InsightWizardUtils.getBorderStyle("etched");
		JButton button      = new JButton();
		button.setActionCommand(command);

		if(listener != null)
		{
			button.addActionListener(listener);
		}

		button.setText(name);
		button.setHorizontalAlignment(alignment);
		button.setBackground(background);
		button.setForeground(foreground);
		button.setBorder(border);
		button.setPreferredSize(new Dimension(BUTTON_WIDTH, BUTTON_HEIGHT));
		button.putClientProperty("Button.disabledText", disabledFg);
		button.setFont(font);
		return button;
	}

	/**
	 * Returns the preferred layout size of this component. The
	 * preferred size of a JPanel is actually ajusted the its contained
	 * components prefferred size.
	 *
	 * @return The preferred size of this panel.
	 */

	public Dimension getPreferredSize()
	{
		Dimension panelSize = getSize();

		if(getParent() instanceof JViewport)
		{
			// Inside a viewport the width follows the visible extent rather than the current size,
			// so the panel never asks to be wider than what is shown.
			panelSize.width = ((JViewport) getParent()).getExtentSize().width;
	    }

		// add initial vertical inset
		Insets panelInsets = getInsets();
		panelSize.height = panelInsets.top + panelInsets.bottom;
		int  panelWidth = panelSize.width - panelInsets.left - panelInsets.right;

		Component[] children = getComponents();

        // Add the heights of all components to the height of the panel.  The
		// components width is set to the panel width and the height is left as
		// the prefered height.
		for(int i = 0; i < children.length; i ++)
		{
			// Setting the panel width and then laying out the child lets its preferred height be
			// read for that width before it is added up.
			children[i].setSize(panelWidth, 0);
			children[i].doLayout();
			panelSize.height += children[i].getPreferredSize().height + SPACING;
		}

		return panelSize;
	}

	/**
	 * This method sets the location of the components in the panel. The
	 * buttons are placed in a row near the bottom, the thumbnail and its
	 * navigation controls near the top, and the status message at the bottom
	 * left.
	 */
	public void doLayout()
	{
		Insets insets = getInsets();
		int currentY = 0;
		int currentX = insets.left;
		int panelWidth  = getWidth() - insets.left - insets.right;
		int panelHeight = getHeight() - insets.top - insets.bottom;
		// Integer division happens before the Double wrap, so an odd width rounds down: 301 gives
		// 150.
		int currentXCenter = new Double(panelWidth/2).intValue();

		// Lay out the buttons
		currentY = panelHeight - BUTTON_HEIGHT - BOTTOM_SPACING;
		// On a panel shorter than 40 plus the insets the button row is pinned to the top instead
		// of going negative.
		if(currentY < 0)
		{
			currentY = 0 ;
		}

		int thumbWidth;
		if(thumbnail != null && thumbnail.getMediaCount() > 0)
		{
			thumbWidth = thumbnail.getPreferredSize().width;
		}
		else
		{
			// With no thumbnail or no media, 100 pixels is still reserved so the button row keeps
			// the same centring.
			thumbWidth = 100;
		}

		// lay out the delete button
		currentX = currentXCenter - new Double((4 * (BUTTON_WIDTH + BUTTON_SPACING) + thumbWidth)/2).intValue();

		if(currentX < insets.left)
		{
			currentX = insets.left;
		}
		else
		{
			// When the row fits, delete moves one slot right of the computed start, leaving the
			// first slot empty.
			currentX = currentX + BUTTON_WIDTH + BUTTON_SPACING;
		}
		deleteButton.setBounds(currentX, currentY, BUTTON_WIDTH , BUTTON_HEIGHT);

		int itemLabelWidth = SwingUtilities.computeStringWidth(
			Toolkit.getDefaultToolkit().getFontMetrics(itemLabel.getFont()), itemLabel.getText());
		// The item label and both arrows are right-aligned to the right edge of the delete button;
		// when that would go past the left edge it is clamped to 0 below.
		int itemLabelX = currentX + BUTTON_WIDTH - itemLabelWidth
			- previousThumbnailItemButton.getPreferredSize().width
			- nextThumbnailItemButton.getPreferredSize().width;

		if(itemLabelX < 0)
		{
			itemLabelX = 0;
		}

		int requiredLabelWidth = SwingUtilities.computeStringWidth(
			Toolkit.getDefaultToolkit().getFontMetrics(requiredLabel.getFont()), requiredLabel.getText());
		// When the thumbnail shows and the required text would reach the arrows, the label is
		// narrowed to end 5 pixels short of them and capped in height so it stays above the
		// buttons.
		if(thumbnail != null && thumbnail.isVisible() && requiredLabelWidth >= (itemLabelX - 5))
		{
			requiredLabel.setSize(itemLabelX - 5, requiredLabel.getPreferredSize().height);
			if(requiredLabel.getHeight() >= currentY)
			{
				requiredLabel.setSize(itemLabelX - 5, currentY - 2);
			}
        }
		else
		{
			requiredLabel.setBounds(insets.left + 2, insets.top + 2,
				requiredLabelWidth, requiredLabel.getPreferredSize().height);
		}

		previousThumbnailItemButton.setBounds(itemLabelX, insets.top + UPPER_THUMBNAIL_SPACING + 1,
			previousThumbnailItemButton.getPreferredSize().width,
			previousThumbnailItemButton.getPreferredSize().height);

		itemLabelX = itemLabelX + previousThumbnailItemButton.getPreferredSize().width;
		itemLabel.setBounds(itemLabelX, insets.top + UPPER_THUMBNAIL_SPACING,
			itemLabelWidth, itemLabel.getPreferredSize().height);

		itemLabelX = itemLabelX + itemLabelWidth;
		nextThumbnailItemButton.setBounds(itemLabelX, insets.top + UPPER_THUMBNAIL_SPACING,
			nextThumbnailItemButton.getPreferredSize().width,
			previousThumbnailItemButton.getPreferredSize().height);
		// Skips past delete, its gap, the thumbnail width and a second gap, so save starts where
		// the thumbnail ends plus one gap.
		currentX += BUTTON_WIDTH + BUTTON_SPACING + thumbWidth + BUTTON_SPACING;

		if(thumbnail != null && thumbnail.getMediaCount() > 0)
		{
			// Position the thumbnail after the delete button, this should be centered between the
			// buttons
			int thumbnailLeft =
				((deleteButton.getX() + deleteButton.getWidth()) + BUTTON_SPACING);

			thumbnail.setBounds(thumbnailLeft, insets.top + UPPER_THUMBNAIL_SPACING,
				thumbnail.getPreferredSize().width, thumbnail.getPreferredSize().height);
			thumbnail.setVisible(true);
			itemLabel.setVisible(true);
			mediaIDLabel.setVisible(true);

			// The arrows are shown only when there is more than one item to step through; with
			// exactly one, the label and id stay visible but the arrows are hidden.
			if(thumbnail.getMediaCount() > 1)
			{
				nextThumbnailItemButton.setVisible(true);
				previousThumbnailItemButton.setVisible(true);
			}
			else
			{
				nextThumbnailItemButton.setVisible(false);
				previousThumbnailItemButton.setVisible(false);
			}
		}
		else
		{
			previousThumbnailItemButton.setVisible(false);
			itemLabel.setVisible(false);
			mediaIDLabel.setVisible(false);
			nextThumbnailItemButton.setVisible(false);

			if(thumbnail != null)
			{
				thumbnail.setVisible(false);
			}
		}

		// lay out the save button and the media id label above it
		saveButton.setBounds(currentX, currentY, BUTTON_WIDTH, BUTTON_HEIGHT);
		int itemIdWidth = SwingUtilities.computeStringWidth(
			Toolkit.getDefaultToolkit().getFontMetrics(mediaIDLabel.getFont()), mediaIDLabel.getText());
		// The media id sits at the top, over the save button, at the same height as the thumbnail.
		mediaIDLabel.	setBounds(currentX, insets.top + UPPER_THUMBNAIL_SPACING,
			itemIdWidth, mediaIDLabel.getPreferredSize().height);

		// lay out the restore button
		currentX += (BUTTON_WIDTH + BUTTON_SPACING);
		restoreButton.setBounds(currentX, currentY, BUTTON_WIDTH, BUTTON_HEIGHT);

		// Update the actionStatusLabel
		if(actionStatusLabel.getText().length() == 0)
		{
			// An empty text is replaced by a single space so the status area keeps one line of
			// height.
			actionStatusLabel.setText(" ");
		}

		int actionStatusWidth = SwingUtilities.computeStringWidth(
			Toolkit.getDefaultToolkit().getFontMetrics(actionStatusLabel.getFont()), actionStatusLabel.getText());
		actionStatusLabel.setBounds(insets.left + 5,
			getHeight() - insets.bottom - actionStatusLabel.getPreferredSize().height, actionStatusWidth,
			actionStatusLabel.getPreferredSize().height);
		// Laying out the status text at once keeps its wrapping current when setActionStatusLabel
		// changes the text after the panel is shown.
		actionStatusLabel.doLayout();
	}

	/**
	 * Handles the actions of the various butttons in the bottom panel
	 */
	public void actionPerformed(ActionEvent evt)
	{
		String cmd = evt.getActionCommand();
		debugOut(cmd);
		try
		{
			// The commands are compared against EditorView while the buttons were built with
			// AbstractEntityEditor constants, so the branches match only as long as both carry the
			// same values.
			if(cmd.equals(EditorView.COMMAND_SAVE))
			{
				editorView.saveEntityClicked();
			}
			else if(cmd.equals(EditorView.COMMAND_RESTORE))
			{
				editorView.restoreEntity();
			}
			else if(cmd.equals(EditorView.COMMAND_DELETE))
			{
				editorView.deleteEntity();
			}
			else if(cmd.equals(EditorView.COMMAND_NEW))
			{
				editorView.newEntity();
			}
			else if(cmd.equals(COMMAND_NEXT_THUMBNAIL))
			{
				getNextEntityItem();
			}
			else if(cmd.equals(COMMAND_PREVIOUS_THUMBNAIL))
			{
				getPreviousEntityItem();
			}
		}
		catch (CollectionBuildingIOException e)
		{
			 debugOut("Exception in actionPerformed: " + e);
			 setActionStatusLabel(e.getMessage() != null ? e.getMessage() : e.toString());
		}

    }

	/**
	 * Handle state specific buttons here.
	 */
	public void setButtonStates()
	{
		if(thumbnail != null && thumbnail.getMediaCount() > 0)
		{
			// Previous is enabled only past the first item and next only before the last; with no
			// thumbnail or no media, neither arrow's enabled state is changed here.
			if(thumbnail.getMediaIndex() > 0)
			{
	   			previousThumbnailItemButton.setEnabled(true);
		   	}
			else
			{
				previousThumbnailItemButton.setEnabled(false);
		   	}

			if(thumbnail.getMediaIndex() < (thumbnail.getMediaCount() - 1) && thumbnail.getMediaCount() > 0)
			{
				nextThumbnailItemButton.setEnabled(true);
			}
			else
			{
				nextThumbnailItemButton.setEnabled(false);
			}
		}

		// Restore is only switched on here and only switched off in the else branch, each guarded
		// by restoreEnable, so its state otherwise carries over from setRestoreEnable.
		if(editorView.getCurrentEntity() != null && (editorView.isEntityLockedOut() == false))
		{
			if(restoreEnable == true)
			{
				restoreButton.setEnabled(true);
		  	}

			saveButton.setEnabled(true);
			deleteButton.setEnabled(true);
		}
		else
		{
			saveButton.setEnabled(false);
			deleteButton.setEnabled(false);

			if(restoreEnable == false)
			{
				restoreButton.setEnabled(false);
			}
	  	}

    // A multiple selection overrides the rules above: save and restore are always off, while
    // delete keeps whatever state was just set.
    if(editorView.isMultipleSelected())
    {
       saveButton.setEnabled(false);
       restoreButton.setEnabled(false);
    }

		String message = "";
		itemLabel.setText(message);
		if(thumbnail != null)
		{
			// Relies on getCurrentMediaThumb returning a value whenever a thumbnail is set, even
			// one with no media.
			String mediaID =  MedeResources.get(MedeResources.ENTITY_EDITOR_VIEW_MEDIA_ID_LABEL,    thumbnail.getCurrentMediaThumb().getMediaID());
			mediaIDLabel.setText(mediaID);
		}
		else
		{
			mediaIDLabel.setText("");
		}
			restoreButton.setText(MedeResources.ENTITY_EDITOR_RESTORE_BUTTON_LABEL);

	 repaint();
	}

	/**
	 * Show the next media item in the selected set.
	 */
	public void getNextEntityItem()
	{

			if(thumbnail != null)
			{
			// The index is moved by one with no range check here; the arrow enabled states are
			// what normally keep it within the media count.
			thumbnail.setMediaIndex(thumbnail.getMediaIndex() + 1);
			}
		// Button states are refreshed before the layout so the media id text is current when its
		// width is measured.
		setButtonStates();
		doLayout();
	}

	/**
	 * Show the previous media item in the selected set.
	 */
	public void getPreviousEntityItem()
	{
			if(thumbnail != null)
			{
			thumbnail.setMediaIndex(thumbnail.getMediaIndex() - 1);
			}
		setButtonStates();
		doLayout();
	}

	/**
	 * Set the thumbnail to render.
	 */
	public void setThumbnail(EntityThumbnail entityThumbNail)
	{
		if(thumbnail != null)
		{
			// The old thumbnail is taken off the panel first so only one thumbnail child is ever
			// laid out.
			remove(thumbnail);
		}

		thumbnail = entityThumbNail;
		if(thumbnail != null)
		{
			add(thumbnail);
			// Caption and clicks are turned off because this copy serves only as a preview inside
			// the panel.
			thumbnail.showCaptionData(false);
			thumbnail.setClickable(false);
		}
		setButtonStates();

	}

	public void disableAll()
	{
		saveButton.setEnabled(false);
		deleteButton.setEnabled(false);
		restoreButton.setEnabled(false);
		// Moving these components far off-screen hides them without changing their visibility; the
		// next doLayout puts them back.
		previousThumbnailItemButton.setBounds(-1000, -1000, -1000, -1000);
		itemLabel.setBounds(-1000, -1000, -1000, -1000);
		nextThumbnailItemButton.setBounds(-1000, -1000, -1000, -1000);
		if(thumbnail != null)
		{
			thumbnail.setBounds(-1000, -1000, -1000, -1000);
	  	}
	}

	/**
	 * gets the actionlabel displayed in the components
	 * @return JTextArea
	 */
	public JTextArea getActionStatusLabel()
	{
		return actionStatusLabel;
	}

	/**
	 * sets the actionstatus label with a new String
	 * @param  m String
	 */
	public void setActionStatusLabel(String m)
	{
		actionStatusLabel.setText(m);
		doLayout();
	}

	public void setRestoreEnable(boolean enable)
	{
		restoreButton.setEnabled(enable);
		// The flag is kept so setButtonStates keeps restore in the state set here.
		restoreEnable = enable;
	}

	public void setNewEnable(boolean enable)
	{
	}

	/**
	 * set whether the message is visible
	 * @param  visibility boolean
	 */
	public void setRequiredLabelVisible(boolean visibility)
	{
		requiredLabel.setVisible(visibility);
	}

	/**
	 * clear the message from the component
	 */
	public void clearMessage()
	{
		actionStatusLabel.setText("");
	}
}
