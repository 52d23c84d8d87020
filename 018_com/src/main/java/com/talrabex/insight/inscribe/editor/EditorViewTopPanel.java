/*
 * Shows record navigation for an editor view: four image buttons for first, previous, next and
 * last, a label with position and total, and a tag shown only for an entity with a temporary ID.
 * Button clicks reach actionPerformed, which maps the command string to the matching editorView
 * navigation call. doLayout centres the buttons and label as one row and ends by calling
 * setButtonStates. setButtonStates reads the index and total from editorView, enables or disables
 * the buttons and rewrites the label text. The row width is measured before that rewrite, so
 * centring follows the text from the previous pass.
 */
package com.talrabex.insight.inscribe.editor;

import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.inscribe.MedeComponentFactory;
import com.talrabex.insight.inscribe.MedeResources;
import com.talrabex.insight.server.Debug;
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
* Contains the buttons used
* in the EditorView to navigate between records.
*
* @see     EditorView
*/

public class EditorViewTopPanel
    extends JPanel
    implements ActionListener

{

	protected static final int SPACING = 5;
	protected static final int BUTTON_HEIGHT = 20;
	protected static final int BUTTON_WIDTH = 45;

	/**
	 * Each button gets a passive, rollover and selected icon; these are loaded once when the class
	 * loads and shared by all instances.
	 */
	protected static final ImageIcon PASSIVE_FIRST_RECORD_ICON =
			IconMaker.createImage("images/edit-passive-first-record.gif");
	protected static final ImageIcon ROLLOVER_FIRST_RECORD_ICON =
			IconMaker.createImage("images/edit-rollover-first-record.gif");
	protected static final ImageIcon SELECTED_FIRST_RECORD_ICON =
			IconMaker.createImage("images/edit-selected-first-record.gif");

	protected static final ImageIcon PASSIVE_PREVIOUS_RECORD_ICON =
			IconMaker.createImage("images/edit-passive-previous-record.gif");
	protected static final ImageIcon ROLLOVER_PREVIOUS_RECORD_ICON =
			IconMaker.createImage("images/edit-rollover-previous-record.gif");
	protected static final ImageIcon SELECTED_PREVIOUS_RECORD_ICON =
			IconMaker.createImage("images/edit-selected-previous-record.gif");

	protected static final ImageIcon PASSIVE_NEXT_RECORD_ICON =
			IconMaker.createImage("images/edit-passive-next-record.gif");
	protected static final ImageIcon ROLLOVER_NEXT_RECORD_ICON =
			IconMaker.createImage("images/edit-rollover-next-record.gif");
	protected static final ImageIcon SELECTED_NEXT_RECORD_ICON =
			IconMaker.createImage("images/edit-selected-next-record.gif");

	protected static final ImageIcon PASSIVE_LAST_RECORD_ICON =
			IconMaker.createImage("images/edit-passive-last-record.gif");
	protected static final ImageIcon ROLLOVER_LAST_RECORD_ICON =
			IconMaker.createImage("images/edit-rollover-last-record.gif");
	protected static final ImageIcon SELECTED_LAST_RECORD_ICON =
			IconMaker.createImage("images/edit-selected-last-record.gif");

	protected JButton firstRecordButton;
	protected JButton prevRecordButton;
	protected JButton nextRecordButton;
	protected JButton lastRecordButton;

	protected JLabel recordLabel;
	protected EditorView editorView;

	/**
	 * Tag shown at the right end of the row while the current entity has a temporary ID.
	 */
	protected JLabel newEntityLabel;

//  --------------------------------------------------------------

    /**
    * for debugging
    */
    public static void debugOut(String str)
    {
        debugOut(str, Debug.MEDIUM);
    }

//  --------------------------------------------------------------

    /**
    * for debugging
    */
    public static void debugOut(String str, int granularity)
    {
        Debug.debugOut("EditorTopPanel: " + str, granularity);
    }

//--------------------------------------------------------------

	public EditorViewTopPanel(EditorView ev)
	{
		super(null);

		editorView = ev;

		// Clicks on the panel's empty area go to the window's clear-message listener.
		addMouseListener(
				ev.getDataEditorWindow().getClearMessageManager().getClearMessageMouseListener());

		// Each button carries one of the EditorView command strings and reports to this panel's
		// actionPerformed.
		firstRecordButton = MedeComponentFactory.createImageButton(
				PASSIVE_FIRST_RECORD_ICON, ROLLOVER_FIRST_RECORD_ICON,
					SELECTED_FIRST_RECORD_ICON, EditorView.COMMAND_FIRST_RECORD,
						null, this);

		prevRecordButton = MedeComponentFactory.createImageButton(
				PASSIVE_PREVIOUS_RECORD_ICON, ROLLOVER_PREVIOUS_RECORD_ICON,
					SELECTED_PREVIOUS_RECORD_ICON, EditorView.COMMAND_PREV_RECORD,
						null, this);

		nextRecordButton = MedeComponentFactory.createImageButton(
				PASSIVE_NEXT_RECORD_ICON, ROLLOVER_NEXT_RECORD_ICON,
					SELECTED_NEXT_RECORD_ICON, EditorView.COMMAND_NEXT_RECORD,
						null, this);

		lastRecordButton = MedeComponentFactory.createImageButton(
				PASSIVE_LAST_RECORD_ICON, ROLLOVER_LAST_RECORD_ICON,
					SELECTED_LAST_RECORD_ICON, EditorView.COMMAND_LAST_RECORD,
						null, this);

		// This padded constant is only the first text; setButtonStates replaces it, but the first
		// layout measures this width.
		recordLabel = MedeComponentFactory.createLabel(
				"      " + MedeResources.ENTITY_EDITOR_VIEW_RECORDS_LABEL + "     ");

		newEntityLabel = MedeComponentFactory.createLabel(
				MedeResources.ENTITY_EDITOR_NEW_ENTITY_LABEL);

		newEntityLabel.setBorder(
				BorderFactory.createCompoundBorder(
						BorderFactory.createLineBorder(Color.white, 1),
						BorderFactory.createEmptyBorder(0, 2, 0, 2)));
		newEntityLabel.setVisible(false);
		add(newEntityLabel);

		add(firstRecordButton);
		add(prevRecordButton);
		add(recordLabel);
		add(nextRecordButton);
		add(lastRecordButton);
	}

//--------------------------------------------------------------

    public Dimension getPreferredSize()
    {
        Dimension dim;

        dim = getSize();

        if (this.getParent() instanceof JViewport)
        {
            dim.width = ((JViewport)this.getParent()).getExtentSize().width;
        }

        Insets insets = this.getInsets();

        dim.height = insets.top + insets.bottom;

        int desiredWidth = dim.width - insets.left - insets.right;

        Component comps[] = this.getComponents();

        for (int i=0; i<comps.length; i++)
        {
            comps[i].setSize(desiredWidth, 0);
            comps[i].doLayout();
            dim.height += comps[i].getHeight() + SPACING;
        }

        return (dim);
    }//getPreferredSize()

//--------------------------------------------------------------

	public void doLayout()
	{
		Insets insets = getInsets();
		int x = insets.left;
		int y = insets.top;
		int w = getWidth() - insets.left - insets.right;
		int h = getHeight() - insets.top - insets.bottom;


		// Integer halves put the buttons' middle on the panel's middle: for h = 40, y = 20 - 10 =
		// 10.
		y = ( ( new Double(( h / 2 ))).intValue() ) - ( new Double(( BUTTON_HEIGHT / 2 ))).intValue();

		// Center the four buttons and the record label horizontally
		x = (int)( (double)(w/2) ) - ( (BUTTON_WIDTH*4 + SPACING*4 +
				SwingUtilities.computeStringWidth(
					Toolkit.getDefaultToolkit().getFontMetrics(recordLabel.getFont()),
						recordLabel.getText()))
				/2);

		firstRecordButton.setBounds(x, y, BUTTON_WIDTH, BUTTON_HEIGHT);
		x += BUTTON_WIDTH+SPACING;

		prevRecordButton.setBounds(x, y, BUTTON_WIDTH, BUTTON_HEIGHT);
		x += BUTTON_WIDTH+SPACING;

		// The label is exactly as wide as its measured text, so the next button starts SPACING
		// after the text.
		recordLabel.setBounds(x, y,
				SwingUtilities.computeStringWidth(
					Toolkit.getDefaultToolkit().getFontMetrics(recordLabel.getFont()),
				recordLabel.getText()),
				recordLabel.getPreferredSize().height
			);

		x = x + SwingUtilities.computeStringWidth(
				Toolkit.getDefaultToolkit().getFontMetrics(recordLabel.getFont()),
				recordLabel.getText())+SPACING;

		nextRecordButton.setBounds(x, y, BUTTON_WIDTH, BUTTON_HEIGHT);
		x += BUTTON_WIDTH+SPACING;

		lastRecordButton.setBounds(x, y, BUTTON_WIDTH, BUTTON_HEIGHT);
		x += BUTTON_WIDTH+SPACING;

		int labelWidth = SwingUtilities.computeStringWidth(
				Toolkit.getDefaultToolkit().getFontMetrics(newEntityLabel.getFont()),
					newEntityLabel.getText());
		// The tag is normally right-aligned 2 pixels from the edge. If that would start before the
		// end of the row, it starts at x and is narrowed to w - x - 7, which can be zero or less.
		if(w - newEntityLabel.getPreferredSize().width < x)
			newEntityLabel.setBounds(x, y, w - x - SPACING - 2,
				newEntityLabel.getPreferredSize().height);
		else
			newEntityLabel.setBounds(w - newEntityLabel.getPreferredSize().width - 2, y,
				newEntityLabel.getPreferredSize().width,
				newEntityLabel.getPreferredSize().height);

		// Running this on every layout keeps the button states and text in step after each resize
		// or record change.
		setButtonStates();
	}

//--------------------------------------------------------------

	/*
	* Sets which button states are accessible and calculates/sets
	* the label that shows record position.
	*/
	public void setButtonStates()
	{
		int total = editorView.getTotalRecords();

		// First and previous need an index above 0, while next and last need one below total - 1.
		// For index 0 of 5, only next and last are enabled; an empty set disables all four.
		if(total > 0)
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

			if(editorView.getCurrentEntityIndex() < total - 1 &&
					total > 0)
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

		String curString;
		// The label shows the 1-based position, for example "1" of "5", but the raw index when
		// there are no records.
		if(editorView.getTotalRecords() == 0)
		{
			curString = new Integer(editorView.getCurrentEntityIndex()).toString();
		}
		else
		{
			curString = new Integer(editorView.getCurrentEntityIndex()+1).toString();
		}
		String totalString = new Integer(editorView.getTotalRecords()).toString();

		String[] args = {curString, totalString};

		String str = MedeResources.get(
				MedeResources.ENTITY_EDITOR_VIEW_RECORDS_LABEL, args);
		recordLabel.setText(str);

		// Set new entity label
		if( (editorView.getCurrentEntity() != null) &&
				Entity.isTempEntityID(editorView.getCurrentEntity().getEntityID()))
				newEntityLabel.setVisible(true);
		else
			newEntityLabel.setVisible(false);


		// Repaints so the new enabled states and label text show at once.
		repaint();
	}//setButtonStates




//--------------------------------------------------------------

	public void actionPerformed(ActionEvent e)
	{
		String command = e.getActionCommand();

		debugOut(command);

		// Commands that match none of the four are ignored.
		if (command.equals( EditorView.COMMAND_FIRST_RECORD ))
		{
			editorView.getFirstEntity();
		}
		else if (command.equals( EditorView.COMMAND_PREV_RECORD ))
		{
			editorView.getPreviousEntity();
		}
		else if (command.equals( EditorView.COMMAND_NEXT_RECORD ))
		{
			editorView.getNextEntity();
		}
		else if (command.equals( EditorView.COMMAND_LAST_RECORD ))
		{
			editorView.getLastEntity();
		}
	}//actionPerformed()

}//end of class EditorViewTopPanel
