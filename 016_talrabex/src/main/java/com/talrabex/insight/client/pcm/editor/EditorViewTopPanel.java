/*
 * Draws a record navigation bar with first, previous, next and last image buttons around a record
 * counter label, plus a label flagging a new entity. This panel is the action listener for the
 * buttons, and actionPerformed maps each command to the matching EditorView navigation call. Every
 * doLayout centres the group and then calls setButtonStates. That call reads the EditorView's
 * total and current index to enable buttons, rewrite the counter text and show or hide the
 * new-entity label.
 */
package com.talrabex.insight.client.pcm.editor;

import com.talrabex.insight.client.MedeComponentFactory;
import com.talrabex.insight.client.MedeResources;
import com.talrabex.insight.core.util.CoreUtilities;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.collectionmanagement.CollectionBuildingIOException;
import com.talrabex.insight.server.inscribe.Entity;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

/**
 * The top view panel for the EditorView
 */
public class EditorViewTopPanel
	extends JPanel
	implements ActionListener
{
	/**
	 * Horizontal gap in pixels between the laid-out controls, and the extra height added per child
	 * in getPreferredSize.
	 */
	protected static final int SPACING = 5;
	protected static final int BUTTON_HEIGHT = 20;
	protected static final int BUTTON_WIDTH = 45;

	/**
	 * Each button has passive, rollover and selected icons, loaded once when the class loads.
	 */
	protected static final ImageIcon PASSIVE_FIRST_RECORD_ICON = CoreUtilities.getIcon("images/edit-passive-first-record.gif");
	protected static final ImageIcon ROLLOVER_FIRST_RECORD_ICON = CoreUtilities.getIcon("images/edit-rollover-first-record.gif");
	protected static final ImageIcon SELECTED_FIRST_RECORD_ICON = CoreUtilities.getIcon("images/edit-selected-first-record.gif");

	protected static final ImageIcon PASSIVE_PREVIOUS_RECORD_ICON = CoreUtilities.getIcon("images/edit-passive-previous-record.gif");
	protected static final ImageIcon ROLLOVER_PREVIOUS_RECORD_ICON = CoreUtilities.getIcon("images/edit-rollover-previous-record.gif");
	protected static final ImageIcon SELECTED_PREVIOUS_RECORD_ICON = CoreUtilities.getIcon("images/edit-selected-previous-record.gif");

	protected static final ImageIcon PASSIVE_NEXT_RECORD_ICON = CoreUtilities.getIcon("images/edit-passive-next-record.gif");
	protected static final ImageIcon ROLLOVER_NEXT_RECORD_ICON = CoreUtilities.getIcon("images/edit-rollover-next-record.gif");
	protected static final ImageIcon SELECTED_NEXT_RECORD_ICON = CoreUtilities.getIcon("images/edit-selected-next-record.gif");

	protected static final ImageIcon PASSIVE_LAST_RECORD_ICON = CoreUtilities.getIcon("images/edit-passive-last-record.gif");
	protected static final ImageIcon ROLLOVER_LAST_RECORD_ICON = CoreUtilities.getIcon("images/edit-rollover-last-record.gif");
	protected static final ImageIcon SELECTED_LAST_RECORD_ICON = CoreUtilities.getIcon("images/edit-selected-last-record.gif");

	protected JButton firstRecordButton = null;
	protected JButton prevRecordButton = null;
	protected JButton nextRecordButton = null;
	protected JButton lastRecordButton = null;
	protected JLabel recordLabel = null;
	protected EditorView editorView = null;
	protected JLabel newEntityLabel = null;

	public static void debugOut(String s)
	{
		// Default log level for messages from this panel.
		debugOut(s, Debug.MEDIUM);
	}

	public static void debugOut(String s, int level)
	{
		Debug.debugOut("EditorTopPanel: " + s, level);
	}

	public EditorViewTopPanel(EditorView editorView)
	{
		super(null);
		this.editorView = editorView;

		// Each button carries one EditorView command string and reports to this panel, so
		// actionPerformed can tell the four buttons apart by that string.
		firstRecordButton = MedeComponentFactory.createImageButton(PASSIVE_FIRST_RECORD_ICON, ROLLOVER_FIRST_RECORD_ICON, SELECTED_FIRST_RECORD_ICON,
																	EditorView.COMMAND_FIRST_RECORD, null, this);
		prevRecordButton = MedeComponentFactory.createImageButton(PASSIVE_PREVIOUS_RECORD_ICON, ROLLOVER_PREVIOUS_RECORD_ICON, SELECTED_PREVIOUS_RECORD_ICON,
																	EditorView.COMMAND_PREV_RECORD, null, this);
		nextRecordButton = MedeComponentFactory.createImageButton(PASSIVE_NEXT_RECORD_ICON, ROLLOVER_NEXT_RECORD_ICON, SELECTED_NEXT_RECORD_ICON,
																	EditorView.COMMAND_NEXT_RECORD, null, this);
		lastRecordButton = MedeComponentFactory.createImageButton(PASSIVE_LAST_RECORD_ICON, ROLLOVER_LAST_RECORD_ICON, SELECTED_LAST_RECORD_ICON,
																	EditorView.COMMAND_LAST_RECORD, null, this);

		// Placeholder text built from the same constant later passed to MedeResources.get;
		// setButtonStates replaces it.
		recordLabel = MedeComponentFactory.createLabel("      " + MedeResources.ENTITY_EDITOR_VIEW_RECORDS_LABEL + "     ");

		newEntityLabel = MedeComponentFactory.createLabel(MedeResources.ENTITY_EDITOR_NEW_ENTITY_LABEL);
		// A one-pixel white line plus two pixels of left and right padding frame the label; it
		// stays hidden until setButtonStates finds a temporary entity ID.
		newEntityLabel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.white, 1),
																		BorderFactory.createEmptyBorder(0, 2, 0, 2)));
		newEntityLabel.setVisible(false);
		add(newEntityLabel);

		add(firstRecordButton);
		add(prevRecordButton);
		add(recordLabel);
		add(nextRecordButton);
		add(lastRecordButton);
	}

	/**
	 * Get the Preferred Size of this component
	 */
	public Dimension getPreferredSize()
	{
		// Same sizing as EditorViewMainPanel.getPreferredSize but with a five-pixel SPACING after
		// each child; it also resizes the children as a side effect.
		Dimension size = getSize();

		// Calculate preferred size
		if(getParent() instanceof JViewport)
		{ size.width = ((JViewport)getParent()).getExtentSize().width; }

		Insets insets = getInsets();
		size.height = insets.top + insets.bottom;
		 int width = size.width - insets.left - insets.right;

		Component[] components = getComponents();
		for (int i = 0; i < components.length; i++)
		{
			components[i].setSize(width, 0);
			components[i].doLayout();
			size.height += components[i].getHeight() + SPACING;
		}

		 return size;
   }

   /**
    * Do the layout of the components
    */
   public void doLayout()
   {
	   Insets insets = getInsets();
		int xPos = insets.left;
		int yPos = insets.top;
		int width = getWidth() - insets.left - insets.right;
		int height = getHeight() - insets.top - insets.bottom;
		int textWidth = 0;
		int centerXPos;

		// Integer division makes the Double wrappers change nothing. For example, an inner height
		// of 40 gives yPos 10, so the 20-pixel buttons sit at rows 10 to 30.
		yPos = (new Double((height / 2))).intValue() - (new Double(10)).intValue();

		centerXPos = (new Double((width / 2))).intValue();
		// The counter text is measured before setButtonStates below rewrites it, so this width
		// comes from the text set by the previous call.
		textWidth = SwingUtilities.computeStringWidth(Toolkit.getDefaultToolkit().getFontMetrics(recordLabel.getFont()), recordLabel.getText());

		// Centring uses four button widths plus the text width and leaves out the four SPACING
		// gaps. For example, width 600 and textWidth 120 give 300 - (180 + 120) / 2 = 150.
		xPos  = centerXPos - (new Double(((BUTTON_WIDTH * 4) + textWidth) / 2)).intValue();

		// Continuing the example, the controls start at x 150, 200, 250, 375 and 425, and xPos
		// ends at 475.
		firstRecordButton.setBounds(xPos, yPos, BUTTON_WIDTH, BUTTON_HEIGHT);
		xPos += BUTTON_WIDTH + SPACING;
		prevRecordButton.setBounds(xPos, yPos, BUTTON_WIDTH, BUTTON_HEIGHT);
		xPos += BUTTON_WIDTH + SPACING;
		recordLabel.setBounds(xPos, yPos, textWidth, recordLabel.getPreferredSize().height);
		xPos += textWidth + SPACING;
		nextRecordButton.setBounds(xPos, yPos, BUTTON_WIDTH, BUTTON_HEIGHT);
		xPos += BUTTON_WIDTH + SPACING;
		lastRecordButton.setBounds(xPos, yPos, BUTTON_WIDTH, BUTTON_HEIGHT);

		xPos += BUTTON_WIDTH + SPACING;
		textWidth = SwingUtilities.computeStringWidth(Toolkit.getDefaultToolkit().getFontMetrics(newEntityLabel.getFont()), newEntityLabel.getText());

		// The label is right-aligned two pixels from the edge if that does not overlap the
		// buttons. With a preferred width of 80, 600 - 80 = 520 is at least 475, so x becomes 518.
		// Otherwise it starts right after the buttons and is squeezed to the space that is left.
		if((width - newEntityLabel.getPreferredSize().width) >= xPos)
		{  newEntityLabel.setBounds(width - newEntityLabel.getPreferredSize().width - 2, yPos, newEntityLabel.getPreferredSize().width,
			newEntityLabel.getPreferredSize().height); }
		else
		{  newEntityLabel.setBounds(xPos, yPos, width - xPos - SPACING - 2, newEntityLabel.getPreferredSize().height); }

		// Running this on every layout keeps the button states and counter current whenever the
		// panel is laid out.
		this.setButtonStates();
   }

   /**
    * Sets the state of the navigation buttons (Disabled or enabled depending on the entity
    * that is currently selected
    */
   public void setButtonStates()
   {
   	// With no records all four buttons are disabled. Otherwise first and previous need an index
   	// above 0, and next and last need an index below total minus 1. For example, with total 5,
   	// index 0 enables only next and last, and index 4 enables only first and previous.
   	int totalRecords = editorView.getTotalRecords();

   	if(totalRecords > 0)
   	{
	   	if(editorView.getCurrentEntityIndex() > 0)
	   	{
	   		firstRecordButton.setEnabled(true);
	   		prevRecordButton.setEnabled(true);
	   	}
	   	else
	   	{
	   		firstRecordButton.setEnabled(false);
	   		prevRecordButton.setEnabled(false);
	   	}

	   	if(editorView.getCurrentEntityIndex() < (totalRecords - 1) && totalRecords > 0)
	   	{
	   		nextRecordButton.setEnabled(true);
	   		lastRecordButton.setEnabled(true);
	   	}
	   	else
	   	{
	   		nextRecordButton.setEnabled(false);
	   		lastRecordButton.setEnabled(false);
	   	}
   	}
   	else
   	{
   		firstRecordButton.setEnabled(false);
   		prevRecordButton.setEnabled(false);
   		nextRecordButton.setEnabled(false);
   		lastRecordButton.setEnabled(false);
   	}

		String currentRecordNum = null;

		// The counter is one-based when records exist, so index 2 of 5 shows 3. With no records
		// the index is shown unchanged.
		if(editorView.getTotalRecords() == 0)
		{ currentRecordNum = new Integer(editorView.getCurrentEntityIndex()).toString(); }
		else
		{ currentRecordNum = new Integer(editorView.getCurrentEntityIndex() + 1).toString(); }

	// The current number and the total are passed as the two arguments for the localized counter
	// text.
	String[] recordNumbers = new String[] {currentRecordNum, new Integer(editorView.getTotalRecords()).toString() };

		String recordText = MedeResources.get(
			MedeResources.ENTITY_EDITOR_VIEW_RECORDS_LABEL, recordNumbers);
	recordLabel.setText(recordText);

	// The flag shows only for a current entity with a temporary ID, as decided by
	// Entity.isTempEntityID.
	if(editorView.getCurrentEntity() != null && Entity.isTempEntityID(editorView.getCurrentEntity().getEntityID()))
	{ newEntityLabel.setVisible(true); }
	else
	{ newEntityLabel.setVisible(false); }

	repaint();
   }

	/**
	 * The actionPerformed is for the button control
	 */
	public void actionPerformed(ActionEvent evt)
	{
		// Logs each command before it is dispatched; a command matching none of the four branches
		// does nothing.
		String command = evt.getActionCommand();
		debugOut(command);

		// A CollectionBuildingIOException from any navigation call is only logged with a generic
		// message, and the event ends there.
		try
		{
			if(command.equals(EditorView.COMMAND_FIRST_RECORD))
			{ editorView.getFirstEntity(); }
			else if(command.equals(EditorView.COMMAND_PREV_RECORD))
			{ editorView.getPreviousEntity(); }
			else if(command.equals(EditorView.COMMAND_NEXT_RECORD))
			{ editorView.getNextEntity(); }
			else if(command.equals(EditorView.COMMAND_LAST_RECORD))
			{ editorView.getLastEntity(); }
		}
		catch(CollectionBuildingIOException exc)
		{ debugOut("Exception in actionPerformed"); }
	}
}
