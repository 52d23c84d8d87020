package com.talrabex.insight.client.personalcollections.editor;

import com.talrabex.insight.client.InsightResourceBundleManager;
import com.talrabex.insight.client.SimpleComponent;
import com.talrabex.insight.core.util.CoreUtilities;
import com.talrabex.insight.server.Debug;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

/**
 * Top panel of the editor view, holding the record navigation buttons
 * and the record label.
 */
public class EditorViewTopPanel
		extends JPanel implements ActionListener
{
	//------------------------------------------------------
	// Debugging stuff
	//------------------------------------------------------
	public static void debugOut(String msg)
	{ debugOut(msg, Debug.MEDIUM); }

	public static void debugOut(String msg, int debugLevel)
	{ Debug.debugOut("EditorTopPanel: " + msg, debugLevel); }

	//------------------------------------------------------
	// Constants

	/** Visual spacing between subcomponents within this panel. */
	protected static final int SPACING = 5;

	/** Vertical size of record navigation buttons */
	protected static final int BUTTON_HEIGHT = 20;
	
	/** Horizontal size of record navigation buttons */
	protected static final int BUTTON_WIDTH = 45;

	/** Icon used for passive first record button. */
	protected static final ImageIcon PASSIVE_FIRST_RECORD_ICON = CoreUtilities.getIcon("images/edit-passive-first-record.gif");

	/** Icon used for rollover first record button. */
	protected static final ImageIcon ROLLOVER_FIRST_RECORD_ICON = CoreUtilities.getIcon("images/edit-rollover-first-record.gif");

	/** Icon used for selected mode first record button. */
	protected static final ImageIcon SELECTED_FIRST_RECORD_ICON = CoreUtilities.getIcon("images/edit-selected-first-record.gif");

	/** Icon used for passive previous record button. */
	protected static final ImageIcon PASSIVE_PREVIOUS_RECORD_ICON = CoreUtilities.getIcon("images/edit-passive-previous-record.gif");

	/** Icon used for rollover previous record button. */
	protected static final ImageIcon ROLLOVER_PREVIOUS_RECORD_ICON = CoreUtilities.getIcon("images/edit-rollover-previous-record.gif");

	/** Icon used for selected mode Previous record button. */
	protected static final ImageIcon SELECTED_PREVIOUS_RECORD_ICON = CoreUtilities.getIcon("images/edit-selected-previous-record.gif");

	/** Icon used for passive next record button. */
	protected static final ImageIcon PASSIVE_NEXT_RECORD_ICON = CoreUtilities.getIcon("images/edit-passive-next-record.gif");

	/** Icon used for rollover next record button. */
	protected static final ImageIcon ROLLOVER_NEXT_RECORD_ICON = CoreUtilities.getIcon("images/edit-rollover-next-record.gif");

	/** Icon used for selected mode next record button. */
	protected static final ImageIcon SELECTED_NEXT_RECORD_ICON = CoreUtilities.getIcon("images/edit-selected-next-record.gif");

	/** Icon used for passive Last record button. */
	protected static final ImageIcon PASSIVE_LAST_RECORD_ICON = CoreUtilities.getIcon("images/edit-passive-last-record.gif");

	/** Icon used for rollover Last record button. */
	protected static final ImageIcon ROLLOVER_LAST_RECORD_ICON = CoreUtilities.getIcon("images/edit-rollover-last-record.gif");

	/** Icon used for selected mode Last record button. */
	protected static final ImageIcon SELECTED_LAST_RECORD_ICON = CoreUtilities.getIcon("images/edit-selected-last-record.gif");

	//------------------------------------------------------
	// Instance vars



	/** First record button */
	protected JButton firstRecordButton;

	/** Previous record button */
	protected JButton prevRecordButton;
	
	/** Next record button */
	protected JButton nextRecordButton;
	
	/** Last record button */
	protected JButton lastRecordButton;
	
	/** Record label */
	protected JLabel recordLabel;

	protected EditorView editorView;

	//------------------------------------------------
	// Constructor

	/**
	 * Constructor.
	 */
	public EditorViewTopPanel(EditorView editorView)
	{
		// There is no layout manager, so doLayout below places every child by hand.
		super(null); // No layout
		
		this.editorView = editorView;
		
		String labelString;
		
		// A click anywhere on this panel passes to the editor's clear-message listener.
		addMouseListener(editorView.
				getPersonalCollectionEditor().getClearMessageManager().getClearMessageMouseListener());

		// Every button sends its command back to this panel's actionPerformed.
		firstRecordButton = SimpleComponent.createImageButton(PASSIVE_FIRST_RECORD_ICON, 
				ROLLOVER_FIRST_RECORD_ICON, SELECTED_FIRST_RECORD_ICON,
				AbstractObjectEditor.COMMAND_FIRST_RECORD, null, this);
		prevRecordButton = SimpleComponent.createImageButton(PASSIVE_PREVIOUS_RECORD_ICON, 
				ROLLOVER_PREVIOUS_RECORD_ICON, SELECTED_PREVIOUS_RECORD_ICON,
				AbstractObjectEditor.COMMAND_PREV_RECORD, null, this);
		nextRecordButton = SimpleComponent.createImageButton(PASSIVE_NEXT_RECORD_ICON, 
				ROLLOVER_NEXT_RECORD_ICON, SELECTED_NEXT_RECORD_ICON,
				AbstractObjectEditor.COMMAND_NEXT_RECORD, null, this);
		lastRecordButton = SimpleComponent.createImageButton(PASSIVE_LAST_RECORD_ICON, 
				ROLLOVER_LAST_RECORD_ICON, SELECTED_LAST_RECORD_ICON,
				AbstractObjectEditor.COMMAND_LAST_RECORD, null, this);
		
		labelString = InsightResourceBundleManager.getInstance().getResourceString(
				"T_OBJECT_EDITOR_VIEW_RECORDS_LABEL", null, null, "View records");		
		// The spaces around the text widen the label, and doLayout measures the padded text.
		recordLabel = SimpleComponent.createLabel("      " + labelString + "     ");

		add(firstRecordButton);
		add(prevRecordButton);
		add(recordLabel);
		add(nextRecordButton);
		add(lastRecordButton);
	}

	//------------------------------------------------
	// Layout management methods

	/**
	 * Gets the ideal size for this container (ignoring the actual dimensions).
	 * NOTE: It is important that this method be able to force component to be recalculated
	 * and resized even if the component has, itself, indicated it doesn't need to be.
	 */
	public Dimension getPreferredSize()
	{
		// getSize returns a fresh Dimension, so changing it here does not resize the panel.
		Dimension d = getSize();

		if (getParent() instanceof JViewport)
			d.width = ((JViewport)getParent()).getExtentSize().width;

		Insets i = getInsets();
		d.height = i.top + i.bottom;

		//get width available within the insets
		int availWidth = d.width - i.left - i.right;

		Component[] comps = getComponents();

		//adjust the size of each child
		for (int a = 0; a < comps.length; a++)
		{
			comps[a].setSize(availWidth, 0);
			comps[a].doLayout();

			// The children sit side by side in one row, yet this sums their heights as if they
			// were stacked; SPACING is added once per child.
			d.height += comps[a].getHeight() + SPACING;
		}

		return d;
	}

	/**
	 * Layout method that is responsible for laying out all
	 * child components.
	 */
	public void doLayout()
	{
		Insets i = getInsets();
		int x = i.left;
		int y = i.top;
		int w = getWidth() - i.left - i.right;
		int h = getHeight() - i.top - i.bottom;
		int halfPoint;

		// Record navigation buttons
		
		y = new Double((h/2)).intValue() - (new Double(10)).intValue() ;
		halfPoint = new Double(w/2).intValue();
		
		// The width comes from the label's current text and font, so the row shifts whenever
		// setButtonStates changes the text.
		int textWidth = SwingUtilities.computeStringWidth(
				Toolkit.getDefaultToolkit().getFontMetrics(recordLabel.getFont()), 
				recordLabel.getText());
		
		// 200 is the width taken by the four buttons at a 50-pixel stride. A 400-pixel inner width
		// and a 100-pixel text give x = 200 - 150 = 50, so the whole row is centred.
		x = halfPoint - (new Double((200 + textWidth)/2).intValue());
		firstRecordButton.setBounds(x, y, BUTTON_WIDTH, BUTTON_HEIGHT);
		
		// The stride is BUTTON_WIDTH plus SPACING (45 + 5); change those constants and these fixed
		// steps together.
		x = x + 50;
		prevRecordButton.setBounds(x, y, BUTTON_WIDTH, BUTTON_HEIGHT);
		
		x = x + 50;
		recordLabel.setBounds(x, y, textWidth, recordLabel.getPreferredSize().height);
		
		x = x + textWidth + SPACING;
		nextRecordButton.setBounds(x, y, BUTTON_WIDTH, BUTTON_HEIGHT);
		
		x = x + 50;
		lastRecordButton.setBounds(x, y, BUTTON_WIDTH, BUTTON_HEIGHT);

		// The button states and label are refreshed on every layout pass, as well as by direct
		// calls.
		setButtonStates();		
	}
	
	public void setButtonStates()
	{
		int totalRecords = editorView.getTotalRecords();

		// With no records all four buttons are off; otherwise back and first need an index above
		// 0, and next and last need an index below the last record.
		if (totalRecords > 0) {
			if (editorView.getCurrentObjectIndex() > 0) {
				firstRecordButton.setEnabled(true);
				prevRecordButton.setEnabled(true);
			}
			else {
				firstRecordButton.setEnabled(false);
				prevRecordButton.setEnabled(false);
			}

			if ((editorView.getCurrentObjectIndex() < totalRecords - 1) &&
					totalRecords > 0) {
				nextRecordButton.setEnabled(true);
				lastRecordButton.setEnabled(true);
			}
			else {
				nextRecordButton.setEnabled(false);
				lastRecordButton.setEnabled(false);
			}
		} else {
			firstRecordButton.setEnabled(false);
			prevRecordButton.setEnabled(false);
			nextRecordButton.setEnabled(false);
			lastRecordButton.setEnabled(false);
		}

		String recordString;
		
		// The display is one-based when records exist, so index 0 of 5 shows as "1 of 5". With no
		// records the raw index is shown, normally "0 of 0".
		if (editorView.getTotalRecords() == 0)
			recordString = (new Integer(editorView.getCurrentObjectIndex())).toString();
		else
			recordString = (new Integer(editorView.getCurrentObjectIndex()+1)).toString();
		
		String s[] = {recordString, (new Integer(editorView.getTotalRecords())).toString() };

		// This is the same resource key as the constructor's label, now with the two numbers as
		// arguments. The default text is used only when the key is not found.
		String objectType = InsightResourceBundleManager.getInstance().getResourceString(
				"T_OBJECT_EDITOR_VIEW_RECORDS_LABEL",
				null, s, "record " + s[0] +" of " + s[1]);	
			
		recordLabel.setText(objectType);	
		
		repaint();
	}

	public void actionPerformed(ActionEvent evt)
	{
		String command = evt.getActionCommand();

		debugOut(command);

		// The commands are compared against EditorView's constants, while the buttons were built
		// with AbstractObjectEditor's; the two must hold equal strings.
		if (command.equals(EditorView.COMMAND_FIRST_RECORD))
			editorView.getFirstObject();
		else if (command.equals(EditorView.COMMAND_PREV_RECORD))
			editorView.getPreviousObject();
		else if (command.equals(EditorView.COMMAND_NEXT_RECORD))
			editorView.getNextObject();
		else if (command.equals(EditorView.COMMAND_LAST_RECORD))
			editorView.getLastObject();
	}
}
