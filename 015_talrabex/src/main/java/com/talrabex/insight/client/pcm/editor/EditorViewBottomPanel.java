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
 *	Bottom Panel of the EditorView
 */
public class EditorViewBottomPanel extends JPanel
								implements ActionListener
{
	/**
	 *	Spacing between elements
	 */
	protected static final int	SPACING					= 0;


	/**
	 *	Button Spacing
	 */
	protected static final int	BUTTON_SPACING			= 20;


	/**
	 *	Bottom Spacing
	 */
	protected static final int	BOTTOM_SPACING			= 20;


	/**
	 *	Item Label Spacing
	 */
	protected static final int	ITEM_LABEL_BOTTOM_SPACING = 20;

	/**
	 *	Button Height
	 */
	protected static final int	BUTTON_HEIGHT			= 20;


	/**
	 *	Button Width
	 */
	protected static final int	BUTTON_WIDTH			= 60;

	/**
	 *	Thumbnail spacing
	 */
	protected static final int	UPPER_THUMBNAIL_SPACING	= 5;


	/**
	 *	Action command that means that the next thumbnail should be shown.
	 */
	protected static final String	COMMAND_NEXT_THUMBNAIL = "command-next-thumbnail";


	/**
	 *	Action command that means that the previous thumbnail should be shown.
	 */
	protected static final String	COMMAND_PREVIOUS_THUMBNAIL = "command-prev-thumbnail";



	/**
	 *	Image used for the next option (button)
	 */
	protected static final ImageIcon  PASSIVE_NEXT_THUMBNAIL_ICON = CoreUtilities.getIcon("images/passive-next-thumbnail.gif");



	/**
	 *	Rollover image used for the next option (button)
	 */
	protected static final ImageIcon  ROLLOVER_NEXT_THUMBNAIL_ICON = CoreUtilities.getIcon("images/rollover-next-thumbnail.gif");



	/**
	 *	Image used for the previous option (button)
	 */
	protected static final ImageIcon  PASSIVE_PREVIOUS_THUMBNAIL_ICON = CoreUtilities.getIcon("images/passive-previous-thumbnail.gif");



	/**
	 *	Rollover image used for the previous option (button)
	 */
	protected static final ImageIcon  ROLLOVER_PREVIOUS_THUMBNAIL_ICON = CoreUtilities.getIcon("images/rollover-previous-thumbnail.gif");


	/**
	 *	Form control used for layout
	 */
	protected Form				form;


	/**
	 *	Button to delete an entity.
	 */
	protected JButton			deleteButton;


	/**
	 *	Button to save an entity.
	 */
	protected JButton			saveButton;



	/**
	 *	Button to restore an enity to its original content.
	 */
	protected JButton			restoreButton;


	/**
	 *	Button to show the next item in a collection thumbnail.
	 */
	protected JButton			nextThumbnailItemButton;


	/**
	 *	Button to show the previous item in a collection thumbnail.
	 */
	protected JButton			previousThumbnailItemButton;


	/**
	 *	The Label of the thumbnails.
	 */
	protected JLabel			itemLabel;


	/**
	 *	The Label of the mediaID.
	 */
	protected JLabel			mediaIDLabel;

	/**
	 *	Text area for displaying status and error messages
	 */
	protected JTextArea 		actionStatusLabel;

	/**
	 *	Label showing that the field is required
	 */
	protected JTextArea	requiredLabel;


	/**
	 *	The Entity Editor
	 */
	protected AbstractEntityEditor		editorView;

	/**
	 *	Prints out debug statements when debug level is 2
	 *	@param msg message to print when debuging
	 */
    public static void debugOut(String msg)
    {

        debugOut(msg, 2);

	}


	/**
	 *	Prints out debug statements when debug level is higher than or = to level param
	 *	@param msg message to print when debuging
	 *	@param level level of debug printed
	 */
	public static void debugOut(String msg, int level)
	{

		Debug.debugOut("EditorViewBottomPanel: " + msg, level);
	}


	/**
	 *	Instance to render thumbnails
	 */
	protected EntityThumbnail	thumbnail = null;


	/**
	 *	Restore button can be enabled
	 */
	protected boolean  restoreEnable = false;


	/**
	 *	Constructor
	 *	@param editorView
	 */
	public EditorViewBottomPanel(AbstractEntityEditor editorView)
	{
		super(null);

		this.editorView = editorView;

		// Buttons are built before any component is added, so the add calls below refer to objects
		// that are not null.
		deleteButton = createButton(
			MedeResources.ENTITY_EDITOR_DELETE_BUTTON_LABEL,
			AbstractEntityEditor.COMMAND_DELETE, this, SwingConstants.CENTER);

		saveButton = createButton(
			MedeResources.ENTITY_EDITOR_SAVE_BUTTON_LABEL,
			AbstractEntityEditor.COMMAND_SAVE, this, SwingConstants.CENTER);

		restoreButton = createButton(
			MedeResources.ENTITY_EDITOR_RESTORE_BUTTON_LABEL,
			AbstractEntityEditor.COMMAND_RESTORE, this, SwingConstants.CENTER);

		// Restore starts disabled. Only setRestoreEnable or a state refresh with restoreEnable
		// true turns it on.
		restoreButton.setEnabled(false);

		nextThumbnailItemButton = MedeComponentFactory.createImageButton(PASSIVE_NEXT_THUMBNAIL_ICON,
																			ROLLOVER_NEXT_THUMBNAIL_ICON,
																			PASSIVE_NEXT_THUMBNAIL_ICON ,
																			COMMAND_NEXT_THUMBNAIL,
																			null,this);

		previousThumbnailItemButton = MedeComponentFactory.createImageButton(PASSIVE_PREVIOUS_THUMBNAIL_ICON,
																			ROLLOVER_PREVIOUS_THUMBNAIL_ICON,
																			PASSIVE_PREVIOUS_THUMBNAIL_ICON ,
																			COMMAND_PREVIOUS_THUMBNAIL,
																			null,this);


		// The item label starts empty, and setButtonStates clears it again on every refresh. Its
		// computed width is then 0 in doLayout.
		itemLabel = MedeComponentFactory.createLabel("");
		itemLabel.setFont(MedeMetalTheme.THUMBNAIL_ITEM_FONT);

		mediaIDLabel = MedeComponentFactory.createLabel("");
		mediaIDLabel.setFont(MedeMetalTheme.THUMBNAIL_ITEM_FONT);
		mediaIDLabel.setText("");

		actionStatusLabel = MedeComponentFactory.createTextAreaLabel("");
		requiredLabel = MedeComponentFactory.createTextAreaLabel(MedeResources.ENTITY_EDITOR_REQUIRED_LABEL);
		// The required-field note stays hidden until setRequiredLabelVisible(true) is called.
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

		// Setup the panel's border

		setBorder(InsightWizardUtils.getBorderStyle("etched"));

		// thumbnail is still null here, so only the entity-driven buttons and the media ID text
		// are updated.
		setButtonStates();
	}


	/**
	 *   Creates a button with the specified text, size, action command, and action listener
	 *   @param	label String text label for the button
	 *   @param	actionCommand String text 	action command for the button
	 *   @param	listener ActionListener to get action events from the button
	 *   @param	align	for the text
	 *   @return	JButton	the button
	 */
	protected JButton createButton( String label, String actionCommand, ActionListener listener, int align )
	{
		// Get resources and instantiate the component

		Style style = UIMapManager.getStyle("default");

		Color	 bg = style.getBackground();
		Color	 fg = style.getForeground();
		Color	 dfg = style.getDisabledForeground();
		Font	 font   = style.getFont();
		Border	 border = InsightWizardUtils.getBorderStyle("etched");

		JButton button = new JButton();

		// Set the action command, action listener, and label

		button.setActionCommand( actionCommand );

		if ( listener != null )
			button.addActionListener( listener );

		button.setText( label );
		button.setHorizontalAlignment( align );

		button.setBackground( bg );
		button.setForeground( fg );
		button.setBorder( border );
		button.setPreferredSize(new Dimension(BUTTON_WIDTH, BUTTON_HEIGHT));

		// The disabled text colour is stored only as a client property. It has an effect only if
		// the look and feel reads "Button.disabledText" from the button.
		button.putClientProperty("Button.disabledText", dfg);
		button.setFont(font);

		return button;
	}


	/**
	 *	Resets panel preferred size
	 *	@return Dimension preferred size
	 */
	public Dimension getPreferredSize()
	{
		// The current size is the starting point, so before the first layout the width is 0 unless
		// the parent is a viewport.
		Dimension	preferred = getSize();

		// Set the preferred width equal to the viewport's width

		if ( getParent() instanceof JViewport )
			preferred.width = ((JViewport)getParent()).getExtentSize().width;

		Insets  insets = getInsets();

		preferred.height = insets.top + insets.bottom;

		int	usableWidth  = preferred.width  - insets.left - insets.right;

		Component[]  children = getComponents();

		for ( int i = 0; i < children.length; i++ )
		{
			// Each child is sized to the usable width with height 0 before its own layout runs.
			// The height read back afterwards is whatever that child's doLayout settled on.
			children[i].setSize(usableWidth, 0);
			children[i].doLayout();

			preferred.height += children[i].getHeight() + SPACING;
		}
		return preferred;
	}


	/**
	 *	Lays out this container's children
	 */
	public void doLayout()
	{

		Insets		insets = getInsets();
		int 		left   = insets.left;
		int 		top	   = insets.top;
		int 		usableWidth  = getWidth() - insets.left - insets.right;
		int 		usableHeight = getHeight() - insets.top - insets.bottom;

		// calculate the center using the container width
		int centerX = new Double(usableWidth/2).intValue();

		// Buttons sit BUTTON_SPACING above the bottom inset. For a usable height of 100 that gives
		// buttonY = 100 - 20 - 20 = 60. It is clamped to 0 when the panel is shorter.
		int buttonY = usableHeight - BUTTON_HEIGHT - BUTTON_SPACING;
		int gap = 80;
		// Without a thumbnail that has media, a width of 100 is reserved so the buttons keep their
		// spacing.
		int thumbWidth = 0;
		if(thumbnail != null && thumbnail.getMediaCount()>0)
		{
			thumbWidth = thumbnail.getPreferredSize().width;
		}
		else
			thumbWidth = 100;

		//calculate the deleteButtonX using center - (sum of widths/2 for all elements)
		int cWidth = new Double((320+thumbWidth)/2).intValue();
		// The left edge centres a block 320 + thumbWidth wide. For a usable width of 800 and
		// thumbWidth 100: 400 - 210 = 190, then the gap adds 80, giving 270.
		int deleteButtonX = centerX - cWidth;

		if(deleteButtonX < insets.left)
			deleteButtonX = insets.left;
		else
			deleteButtonX = deleteButtonX+gap;

		if (buttonY < 0)
			buttonY = 0;

		deleteButton.setBounds(deleteButtonX
								, buttonY
								, BUTTON_WIDTH
								, BUTTON_HEIGHT);


		int width = (int)SwingUtilities.computeStringWidth(
										Toolkit.getDefaultToolkit().getFontMetrics(itemLabel.getFont())
															,itemLabel.getText());

		// The previous/label/next row is right-aligned to the delete button's right edge. It is
		// clamped at 0 when it would run off the left side.
		int x = deleteButtonX+BUTTON_WIDTH-width-previousThumbnailItemButton.getPreferredSize().width-nextThumbnailItemButton.getPreferredSize().width;
		if(x<0)
			x = 0;


		int w=0;
		w = (int)SwingUtilities.computeStringWidth(
							Toolkit.getDefaultToolkit().getFontMetrics(requiredLabel.getFont())
							,requiredLabel.getText());

		// While the thumbnail row is visible, the required note is narrowed to end 5 pixels before
		// that row. Only its size changes here, so its location stays wherever the last layout put
		// it.
		if(thumbnail != null && thumbnail.isVisible() && w>=(x-5))
		{
			requiredLabel.setSize(x-5,requiredLabel.getPreferredSize().height);
			// The narrowed note must not reach down to the button row.
			if(requiredLabel.getHeight() >= buttonY)
				requiredLabel.setSize(x-5,buttonY-2);
		}
		else
		{
			requiredLabel.setBounds( insets.left+2
						,insets.top+2
						,w
						,requiredLabel.getPreferredSize().height);

		}

		previousThumbnailItemButton.setBounds(   x
											,insets.top+UPPER_THUMBNAIL_SPACING+1
											,previousThumbnailItemButton.getPreferredSize().width
											,previousThumbnailItemButton.getPreferredSize().height);

		x += previousThumbnailItemButton.getPreferredSize().width;

		itemLabel.setBounds(x
						,insets.top+UPPER_THUMBNAIL_SPACING
						,width
						,itemLabel.getPreferredSize().height);

		x += width;

		nextThumbnailItemButton.setBounds(
							  x
							,insets.top+UPPER_THUMBNAIL_SPACING
							,nextThumbnailItemButton.getPreferredSize().width
							,previousThumbnailItemButton.getPreferredSize().height);



		// The save button follows the thumbnail area: delete x + 80 + thumbWidth + 20. With delete
		// at 270 and thumbWidth 100, that is 470.
		x = deleteButtonX+(gap+thumbWidth+BUTTON_SPACING);
		if(thumbnail != null && thumbnail.getMediaCount()>0)
		{
			// The thumbnail is placed right after the delete button, using the delete button's
			// bounds as already set.
			thumbnail.setBounds(deleteButton.getX()+deleteButton.getWidth()+BUTTON_SPACING
					,insets.top+UPPER_THUMBNAIL_SPACING
					,thumbnail.getPreferredSize().width
					,thumbnail.getPreferredSize().height);
			thumbnail.setVisible(true);
			itemLabel.setVisible(true);
			mediaIDLabel.setVisible(true);
			// The navigation arrows are shown only when there is more than one media item to step
			// through.
			if (thumbnail.getMediaCount() > 1)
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
				thumbnail.setVisible(false);
		}

		saveButton.setBounds(x
								, buttonY
								, BUTTON_WIDTH
								, BUTTON_HEIGHT);

		width = (int)SwingUtilities.computeStringWidth(
										Toolkit.getDefaultToolkit().getFontMetrics(mediaIDLabel.getFont())
															,mediaIDLabel.getText());
		mediaIDLabel.setBounds(  x
								,insets.top+UPPER_THUMBNAIL_SPACING
								,width
								,mediaIDLabel.getPreferredSize().height);

		// Restore sits one fixed gap (80) to the right of save. The media ID label shares save's
		// x, but on the top row.
		x = x + gap;

		restoreButton.setBounds(x
								, buttonY
								, BUTTON_WIDTH
								, BUTTON_HEIGHT);


		// An empty status text is replaced with a single space, so the string width and preferred
		// height are computed from a line that exists.
		if(actionStatusLabel.getText().length() == 0)
			actionStatusLabel.setText(" ");

		width = (int)SwingUtilities.computeStringWidth(
										Toolkit.getDefaultToolkit().getFontMetrics(actionStatusLabel.getFont())
															,actionStatusLabel.getText());

		// The status text is pinned to the bottom inset, 5 pixels from the left edge.
		actionStatusLabel.setBounds( insets.left+5
									,getHeight()-insets.bottom-actionStatusLabel.getPreferredSize().height
									,width
									,actionStatusLabel.getPreferredSize().height);

		actionStatusLabel.doLayout();

	}

	 /**
	 *	Actions Performed
	 */
	 public void actionPerformed(ActionEvent e)
	 {
		String action = e.getActionCommand();

		debugOut(action);

		try
		{
			// Commands are compared against EditorView constants, while the buttons were created
			// with AbstractEntityEditor constants.
			if(action.equals(EditorView.COMMAND_SAVE))
			{
				editorView.saveEntityClicked();
			}
			else if(action.equals(EditorView.COMMAND_RESTORE))
			{
				editorView.restoreEntity();
			}
			else if(action.equals(EditorView.COMMAND_DELETE))
			{
				editorView.deleteEntity();
			}
			else if(action.equals(EditorView.COMMAND_NEW))
			{
				editorView.newEntity();
			}
			else if(action.equals(COMMAND_NEXT_THUMBNAIL))
			{
				 getNextEntityItem();
			}
			else if(action.equals(COMMAND_PREVIOUS_THUMBNAIL))
			{
				 getPreviousEntityItem();
			}
		}

		catch (CollectionBuildingIOException ex)
		{
			debugOut("Exception in actionPerformed: " + ex);
			setActionStatusLabel(ex.getMessage() != null ? ex.getMessage() : ex.toString());
		}
	 }


	 /**
	  *  Updates the enabled state of the buttons and the labels
	  */

	 public void setButtonStates()
	 {
	 	if(thumbnail != null && thumbnail.getMediaCount()>0)
	 	{
			// Previous is enabled only when the index is above 0, and next only when it is below
			// the last index. With 3 items at index 2, only previous is enabled.
			if(thumbnail.getMediaIndex() > 0 )
			{
				previousThumbnailItemButton.setEnabled(true);
			}
			else
			{
				previousThumbnailItemButton.setEnabled(false);
			}
			if(thumbnail.getMediaIndex() < (thumbnail.getMediaCount()-1) && thumbnail.getMediaCount() > 0)
			{
				nextThumbnailItemButton.setEnabled(true);
			}
			else
			{
				nextThumbnailItemButton.setEnabled(false);
			}
		}

		// The restoreEnable flag keeps restore's state unchanged across this refresh. It is
		// neither forced on nor off in the branch that disagrees with the flag.
		if(editorView.getCurrentEntity() != null && ! editorView.isEntityLockedOut())
		{
			if(restoreEnable == true)
				restoreButton.setEnabled(true);
			saveButton.setEnabled(true);
			deleteButton.setEnabled(true);
		}
		else
		{
			saveButton.setEnabled(false);
			deleteButton.setEnabled(false);
			if(restoreEnable == false)
				restoreButton.setEnabled(false);
		}

		// A multiple selection always disables save and restore, overriding the entity checks
		// above. Delete is not affected.
		if(editorView.isMultipleSelected())
		{
			saveButton.setEnabled(false);
			restoreButton.setEnabled(false);
		}

		itemLabel.setText("");
		if (thumbnail != null)
		{
			// This assumes the thumbnail always has a current media thumb whenever it is non-null.
			String  keyArtId = thumbnail.getCurrentMediaThumb().getMediaID();
			String  keyArtText  = MedeResources.get(MedeResources.ENTITY_EDITOR_VIEW_MEDIA_ID_LABEL, keyArtId);

			mediaIDLabel.setText(keyArtText);
		}
		else
		{
			mediaIDLabel.setText("");
		}

        restoreButton.setText(MedeResources.ENTITY_EDITOR_RESTORE_BUTTON_LABEL);
        repaint();
	 }




	 /**
	  * 		get the next item when next is clicked
	  */
	 public void getNextEntityItem()
	 {
	 	if (thumbnail != null)
	 	{
	 		// The index is not bounds-checked here. The enabled states from setButtonStates keep
	 		// the arrows within range.
	 		thumbnail.setMediaIndex(thumbnail.getMediaIndex()+1);
	 	}

		setButtonStates();
		// Layout is rerun because the label widths and the visibility of the arrows depend on the
		// new index.
		doLayout();
	 }

	 /**
	  * 		get the previous item in the collection
	  */
	 public void getPreviousEntityItem()
	 {
	 	if(thumbnail != null)
	 		thumbnail.setMediaIndex(thumbnail.getMediaIndex()-1);

		setButtonStates();
		doLayout();
	 }

	 /**
	  * 		Sets the thumbnail created and added to this panel by the Entity Editor View
	  * 		@param thumbnail	the thumbnail
	  */
	 public void setThumbnail(EntityThumbnail thumbnail)
	 {
		 if (this.thumbnail != null)
		 {
			 // The old thumbnail is removed before the new one is added, so the panel never holds
			 // two.
			 remove(this.thumbnail);
		 }

		 this.thumbnail = thumbnail;
		 if (this.thumbnail != null)
		 {
			 add(this.thumbnail);
			 this.thumbnail.showCaptionData(false);
		     this.thumbnail.setClickable(false);

		 }

		 setButtonStates();
	 }

	 /**
	  * 	disable the action buttons
	  */
   	 public void disableAll()
     {
        saveButton.setEnabled(false);
        deleteButton.setEnabled(false);
        restoreButton.setEnabled(false);
        // Moving the components to negative bounds pushes them out of sight without changing their
        // visibility. The next doLayout brings them back.
        previousThumbnailItemButton.setBounds( -1000,-1000,-1000,-1000);

		itemLabel.setBounds(-1000,-1000,-1000,-1000);

		nextThumbnailItemButton.setBounds( -1000,-1000,-1000,-1000);

		if(thumbnail!=null)
			thumbnail.setBounds( -1000,-1000,-1000,-1000);
     }



	/**
	 *	get the actionStatus label
	 */
	 public JTextArea getActionStatusLabel()
	 {
		return actionStatusLabel;
	 }


	/**
	 *	set the actionStatus label Text
	 */
	 public void setActionStatusLabel(String msg)
	 {
		actionStatusLabel.setText(msg);
		doLayout();
	 }

	 /**
	  * 		set the restore button enabled if needed
	  * 		@param enable
	  */
	 public void setRestoreEnable(boolean enable)
	 {
		 // The flag is stored so that later setButtonStates calls respect this choice.
		 restoreButton.setEnabled(enable);
		 restoreEnable = enable;
	 }

	 /**
	  * 		set the add button enabled; does nothing in this panel
	  */
	 public void setNewEnable(boolean enable)
	 {
	 }

	 /**
	  * 	set the required label visible
	  */
	 public void setRequiredLabelVisible(boolean newValue)
	 {
	 	requiredLabel.setVisible(newValue);
	 }


	 /**
	  *	resets the message portion of the editor
	  */
	 public void clearMessage()
	 {
	 	actionStatusLabel.setText("");
	 }
}
