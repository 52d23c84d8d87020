/*
 * Draws a centred row of record navigation controls (first, previous, a "current of total" label,
 * next, last) for an inbox view and forwards clicks to that view. The panel uses no layout
 * manager: doLayout places every child by hand and then calls setButtonStates, which reads the
 * view's current index and record count to enable buttons and rewrite the label. A click runs one
 * of the view's four navigation methods, then asks the view's node, when there is one, to refresh
 * its parent. The panel keeps no record position of its own; all of it is read from the shared
 * view each time.
 */
package com.talrabex.insight.inscribe.inbox;

import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.inscribe.MedeComponentFactory;
import com.talrabex.insight.inscribe.MedeResources;
import com.talrabex.insight.server.Debug;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

/**
 *
 * <p>Title: ChangedEntityViewTopPanel</p>
 * <p>Description: record navigation buttons and the record count label</p>
 */
public class ChangedEntityViewTopPanel extends JPanel implements ActionListener {

	/**
	 * Pixel gap between neighbouring controls in the row, also added per child in
	 * getPreferredSize.
	 */
	protected static final int SPACING = 5;
	protected static final int BUTTON_HEIGHT = 20;
	protected static final int BUTTON_WIDTH  = 45;


	/*----------------------- Buttons ----------------------*/

	protected static final ImageIcon PASSIVE_FIRST_RECORD_ICON = IconMaker.createImage("images/edit-passive-first-record.gif");

	/**
	 * Each button takes a passive, rollover and selected icon, loaded once and shared by every
	 * instance.
	 */
	protected static final ImageIcon ROLLOVER_FIRST_RECORD_ICON = IconMaker.createImage("images/edit-rollover-first-record.gif");

	protected static final ImageIcon SELECTED_FIRST_RECORD_ICON = IconMaker.createImage("images/edit-selected-first-record.gif");

	protected static final ImageIcon PASSIVE_PREVIOUS_RECORD_ICON = IconMaker.createImage("images/edit-passive-previous-record.gif");

	protected static final ImageIcon ROLLOVER_PREVIOUS_RECORD_ICON = IconMaker.createImage("images/edit-rollover-previous-record.gif");

	protected static final ImageIcon SELECTED_PREVIOUS_RECORD_ICON = IconMaker.createImage("images/edit-selected-previous-record.gif");

	protected static final ImageIcon PASSIVE_NEXT_RECORD_ICON = IconMaker.createImage("images/edit-passive-next-record.gif");

	protected static final ImageIcon ROLLOVER_NEXT_RECORD_ICON = IconMaker.createImage("images/edit-rollover-next-record.gif");

	protected static final ImageIcon SELECTED_NEXT_RECORD_ICON = IconMaker.createImage("images/edit-selected-next-record.gif");

	protected static final ImageIcon PASSIVE_LAST_RECORD_ICON = IconMaker.createImage("images/edit-passive-last-record.gif");

	protected static final ImageIcon ROLLOVER_LAST_RECORD_ICON = IconMaker.createImage("images/edit-rollover-last-record.gif");

	protected static final ImageIcon SELECTED_LAST_RECORD_ICON = IconMaker.createImage("images/edit-selected-last-record.gif");

	/*----------------------- Buttons ----------------------*/

	protected JButton firstRecordButton;
	protected JButton prevRecordButton;
	protected JButton nextRecordButton;
	protected JButton lastRecordButton;

	/**
	 * A text area used as a label; doLayout sizes it from the width of its current text, not its
	 * preferred width.
	 */
	protected JTextArea recordLabel;

	/**
	 * The view whose index and record count drive the button states and the label, and whose
	 * navigation methods the buttons call.
	 */
	protected AbstractInboxView changeView;


	//----------------------------------------------------------------------------------------------
	// Constructor
	//----------------------------------------------------------------------------------------------

	/**
	 *
	 * @param AbstractInboxView changeView
	 */
	public ChangedEntityViewTopPanel (AbstractInboxView changeView)
	{
		// With a null layout manager, children get their bounds only from doLayout below.
		super(null);

		this.changeView = changeView;

		// The action command strings given here must match the ones compared in actionPerformed,
		// or a click is only logged.
		firstRecordButton = MedeComponentFactory.createImageButton(PASSIVE_FIRST_RECORD_ICON,
										ROLLOVER_FIRST_RECORD_ICON,
										SELECTED_FIRST_RECORD_ICON,
										"command-goto-first-record",
										null,
										this);

		prevRecordButton = MedeComponentFactory.createImageButton(PASSIVE_PREVIOUS_RECORD_ICON,
										ROLLOVER_PREVIOUS_RECORD_ICON,
										SELECTED_PREVIOUS_RECORD_ICON,
										"command-goto-prev-record",
										null,
										this);

		nextRecordButton = MedeComponentFactory.createImageButton(PASSIVE_NEXT_RECORD_ICON,
										ROLLOVER_NEXT_RECORD_ICON,
										SELECTED_NEXT_RECORD_ICON,
										"command-goto-next-record",
										null,
										this);

		lastRecordButton = MedeComponentFactory.createImageButton(PASSIVE_LAST_RECORD_ICON,
										ROLLOVER_LAST_RECORD_ICON,
										SELECTED_LAST_RECORD_ICON,
										"command-goto-last-record",
										null,
										this);

		// Until setButtonStates first runs, the label shows this resource constant padded with
		// spaces.
		recordLabel = MedeComponentFactory.createTextAreaLabel("      " + MedeResources.ENTITY_EDITOR_VIEW_RECORDS_LABEL + "     ");

		//add all components to this panel in order
		add(firstRecordButton);
		// Children are added in on-screen order, which getPreferredSize walks through.
		add(prevRecordButton);
		add(recordLabel);
		add(nextRecordButton);
		add(lastRecordButton);
	}

	//----------------------------------------------------------------------------------------------
	// Layout Methods
	//----------------------------------------------------------------------------------------------

	/**
	 * Gets the preferred dimensions for this panel.  Constraints are
	 * {@linkplain ChangedEntityView} unmutable widget and label button widths and heights.
	 *
	 * @return Dimension
	 */
	public Dimension getPreferredSize ()
	{
		// Starts from the current size; only the width is replaced, and only when the parent is a
		// viewport.
		Dimension result = getSize();
		Insets insets;

		//get the enclosing viewport dimensions
		if (getParent() instanceof JViewport)
		{
	        result.width = ((JViewport)getParent()).getExtentSize().width;
		}

		insets = getInsets();

	    result.height = insets.top + insets.bottom;

	    int availableWidth = result.width - insets.left - insets.right;
	    Component components[] = getComponents();

	    for (int i = 0; i < components.length; i++)
	    {
			// Each child is given the available width and height 0, and the height it reports
			// after its own doLayout is summed, plus SPACING per child.
			components[i].setSize(availableWidth, 0);
			components[i].doLayout();
	        result.height += components[i].getHeight() + SPACING;
	    }

	    return result;
	}

	/**
	 * Lays out children components.
	 */
	public void doLayout ()
	{
		//get the maximum layout size of the panel
		Insets mainInsets = getInsets();
		int lowerBound = mainInsets.left;					//start from left
		int upperBound = mainInsets.top;
		int availableWidth = getWidth() - mainInsets.left - mainInsets.right;
	    int availableHeight = getHeight() - mainInsets.top - mainInsets.bottom;
		int tempWidth;

		//horizontal center of the panel
		tempWidth = new Double(availableWidth/2).intValue();

		//top of the buttons and the label: vertically centered on the panel
		int start_height = new Double(availableHeight/2).intValue() - new Double(BUTTON_HEIGHT/2).intValue();

		// The width is measured from the text the label holds now, which is the text from the
		// previous setButtonStates call, since this layout calls it only after placing the bounds.
		int labelWidth = SwingUtilities.computeStringWidth(Toolkit.getDefaultToolkit().getFontMetrics(recordLabel.getFont()), recordLabel.getText());

		//center the row of four buttons, the label and the spacing between them
		lowerBound = tempWidth - new Double((4*(BUTTON_WIDTH+SPACING)+labelWidth)/2).intValue();

		// Worked example: width 600 and a 100-pixel label give a row of 4*(45+5)+100 = 300, so the
		// first button starts at 300 - 150 = 150; a height of 40 gives a top of 20 - 10 = 10.
		firstRecordButton.setBounds(lowerBound, start_height, BUTTON_WIDTH, BUTTON_HEIGHT);
		lowerBound = lowerBound + BUTTON_WIDTH + SPACING;

		prevRecordButton.setBounds(lowerBound, start_height, BUTTON_WIDTH, BUTTON_HEIGHT);
		lowerBound = lowerBound + BUTTON_WIDTH + SPACING;

		// The label's height comes from its preferred size, so it can differ from BUTTON_HEIGHT
		// while sharing the same top edge.
		recordLabel.setBounds(lowerBound, start_height, labelWidth, recordLabel.getPreferredSize().height);
		lowerBound = lowerBound + labelWidth + SPACING;

		nextRecordButton.setBounds(lowerBound, start_height, BUTTON_WIDTH, BUTTON_HEIGHT);
		lowerBound += BUTTON_WIDTH + SPACING;

		lastRecordButton.setBounds(lowerBound, start_height, BUTTON_WIDTH, BUTTON_HEIGHT);


		//set the buttons to active or inactive depending on where we are in the form list
		setButtonStates();
	}

	/**
	 * Sets the active state of the form navigator buttons based on what
	 * record we are on.
	 */
	public void setButtonStates()
	{
		// With 3 records, index 0 disables first and previous and enables next and last; index 2
		// does the reverse; a single record disables all four.
		int totalRecords = changeView.getTotalRecords();

		if (totalRecords > 0)
		{

			//SET STATE OF FIRST/PREVIOUS BUTTONS

			if (changeView.getCurrentEntityIndex() > 0)
			{
				firstRecordButton.setEnabled(true);
				prevRecordButton.setEnabled(true);
			}
			else
			{
				firstRecordButton.setEnabled(false);
				prevRecordButton.setEnabled(false);
			}


			//SET STATE OF NEXT/LAST ENTITY BUTTONS

			if (changeView.getCurrentEntityIndex() < totalRecords - 1 && totalRecords > 0)
			{
				//next and last are valid up to the final item
				nextRecordButton.setEnabled(true);
				lastRecordButton.setEnabled(true);
			}
			else
			{
				nextRecordButton.setEnabled(false);
				lastRecordButton.setEnabled(false);
			}
		}
		else //the total records are 0 so disable all the buttons
		{
			firstRecordButton.setEnabled(false);
			prevRecordButton.setEnabled(false);
			nextRecordButton.setEnabled(false);
			lastRecordButton.setEnabled(false);
		}


		//UPDATE THE ENTITY LABEL
		String newLabel;
		String cur;
		//the displayed index is 1-based unless there are no records
		if(changeView.getTotalRecords()==0)
		{
			// With no records the raw index is shown unchanged; otherwise it is shown 1-based, so
			// index 0 of 3 reads as 1 of 3.
			cur= (new Integer(changeView.getCurrentEntityIndex())).toString();
		}
		else
		{
			cur = (new Integer(changeView.getCurrentEntityIndex() + 1)).toString();
		}
		String total = (new Integer(changeView.getTotalRecords())).toString();
		String[] args = {cur, total};
		// The resource text is filled with the current position and the total, in that order.
		newLabel = MedeResources.get(MedeResources.ENTITY_EDITOR_VIEW_RECORDS_LABEL, args);
		recordLabel.setText(newLabel);
	}

	//----------------------------------------------------------------------------------------------
	// Event Handling
	//----------------------------------------------------------------------------------------------

	/**
	 * Processes control events, if any.
	 *
	 * @param ActionEvent actionEvent
	 */
	public void actionPerformed (ActionEvent event)
	{
		String command = event.getActionCommand();

		debugOut(command);


		if (command.equals("command-goto-first-record"))
		{
			// The view decides whether to move; for example DeletedEntityView does nothing when it
			// is already on the first record, and otherwise repopulates, which calls
			// setButtonStates again.
			changeView.getFirstChangeList();
			if(changeView.node != null)
			{
				changeView.node.refreshParent();
			}
		}
		else if (command.equals("command-goto-prev-record"))
		{
			changeView.getPreviousChangeList();
			if(changeView.node != null)
			{
				changeView.node.refreshParent();
			}
		}
		else if (command.equals("command-goto-next-record"))
		{
			changeView.getNextChangeList();
			if(changeView.node != null)
			{
				changeView.node.refreshParent();
			}
		}
		else if (command.equals("command-goto-last-record"))
		{
			changeView.getLastChangeList();
			if(changeView.node != null)
			{
				changeView.node.refreshParent();
			}
		}
	}

	//----------------------------------------------------------------------------------------------
	// Debugging
	//----------------------------------------------------------------------------------------------

	public static void debugOut (String s)
	{
	    debugOut(s, Debug.MEDIUM);
	}

	public static void debugOut (String s, int debugLevel)
	{
	    // Every message is prefixed with the class name before it goes to the shared Debug output.
	    Debug.debugOut("ChangedEntityViewTopPanel: " + s, debugLevel);
	}

}
