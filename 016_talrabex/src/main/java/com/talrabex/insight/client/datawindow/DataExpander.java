package com.talrabex.insight.client.datawindow;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.core.util.CoreUtilities;
import com.talrabex.insight.server.Debug;

import java.awt.Container;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 *	Handles the expanding and collapsing of the extra description and data text in
 *	the DataWindow tabs by inserting a MultilineLabel with the data in it after
 *	the given panel, and reversing the process on mouse click.  The clicking is
 *	handled by catching mouse events sent to the expansion button.
 */
public class DataExpander extends MouseAdapter
{
	public static final ImageIcon DATA_EXPAND_PASSIVE = CoreUtilities.getIcon("images/passive-data-expand.gif");

	public static final ImageIcon DATA_EXPAND_ROLLOVER = CoreUtilities.getIcon("images/rollover-data-expand.gif");

	public static final ImageIcon DATA_EXPAND_SELECTED = CoreUtilities.getIcon("images/selected-data-expand.gif");

	public static final ImageIcon DATA_COLLAPSE_PASSIVE = CoreUtilities.getIcon("images/passive-data-collapse.gif");

	public static final ImageIcon DATA_COLLAPSE_ROLLOVER = CoreUtilities.getIcon("images/rollover-data-collapse.gif");

	public static final ImageIcon DATA_COLLAPSE_SELECTED = CoreUtilities.getIcon("images/selected-data-collapse.gif");

	private MultilineLabel expansionLabel;

	private JPanel dataHolder;

	private JPanel insertAfterPanel;

	private String expansionText;

	private String replacementText;

	private String originalText = null;

	private int labelWidth;

	private boolean expanded = false;

	private Divider padd = null;

	private DataExpanderListener dataExpanderListener = null;


	/**
	 *  New DataExpander lacking a divider specified above the expanded
	 *  data insertion.
	 */
	public DataExpander(JPanel dataHolder, JPanel insertAfterPanel, String expansionText, String replacementText, Font textFont, int width, DataExpanderListener del)
	{
		this(dataHolder, insertAfterPanel, expansionText, replacementText, textFont, width, null, del);
	}

	/**
	 *	Creates a new DataExpander and prepares a MultilineLabel.
	 *
	 *  @param padd The divider to use to separate the label from the data.
	 */
	public DataExpander(JPanel dataHolder, JPanel insertAfterPanel, String expansionText, String replacementText, Font textFont, int width, Divider padd, DataExpanderListener del)
	{
		// set member variables
		//
		this.dataHolder = dataHolder;
		this.insertAfterPanel = insertAfterPanel;
		this.expansionText = expansionText;
		this.replacementText = replacementText;
		labelWidth = width;
		this.padd = padd;
		dataExpanderListener = del;

		//  create new multiline label with the expansionText
		//
		expansionLabel = new MultilineLabel(expansionText, textFont, CollectionConfiguration.TEXT_COLOR, labelWidth);
	}

	//
	//--- public methods
	//

	/**
	 *	Expands or collapses extra text depending on its current state.
	 */
	public void mouseClicked(MouseEvent e)
{
	if (e.isShiftDown())
    //when the shift key is held: open / close ALL data expanders.
	{
		if (dataExpanderListener != null)
		{
			// Asks the listener to move every expander to the opposite of this one's state, so a
			// shift-click on an expanded item collapses all of them.
			dataExpanderListener.expandAllDataExpanders(!expanded);
		}
	}
	else
	{
		// Only a click on a JButton toggles, because expand needs the button to swap its icons.
		if (e.getSource() instanceof JButton)
		{
			expand(!expanded, (JButton)e.getSource());
		}
	}
}

	/**
	 *	Expands the extra text from the JLabel.
	 *
	 *	@param	theButton		 The button holding the expansion icon.  Its icon
	 *							image is modified to reflect the current expansion
	 *							state.
	 */
	public void expand(JButton theButton)
	{
		expand(true, theButton);
	}

	/**
	 *  Expands / Collapses extra text from the JLabel.
	 *
	 *  @param expand       A flag indicating whether to expand the data. ( true = open, false = close).
	 *	@param	theButton		The button holding the expansion icon.  Its icon image is modified
	 *							to reflect the current expansion state.
	 */
	public void expand(boolean expand, JButton theButton)
	{
		// expand the data
		if (expand)
		{
			// Identity search: only the exact insertAfterPanel instance counts, so an equal but
			// different panel in dataHolder gives -1 and nothing is inserted.
			int position = findComponentPosition(dataHolder.getComponents(), insertAfterPanel);

			if (position > -1)
			{
				expanded = true;

				// get position after passed panel with data
				if (position == dataHolder.getComponentCount() - 1)
					position = -1;
				else
					position++;

				// set button icons
				theButton.setIcon(DATA_COLLAPSE_PASSIVE);
				theButton.setRolloverIcon(DATA_COLLAPSE_ROLLOVER);
				theButton.setPressedIcon(DATA_COLLAPSE_SELECTED);

				// handle multiline label case
				//
				if (insertAfterPanel instanceof MultilineLabel)
				{
					// get and store original text
					if (originalText == null)
						originalText = ((MultilineLabel)insertAfterPanel).getLastRowText();

					// set the text to the replacement text
					((MultilineLabel)insertAfterPanel).setLastRow(replacementText);
				}

				// place panel between panel holding data and expanded data
				//
				if (padd != null)
				{
					// The divider takes the insertion slot first; the label then goes one slot
					// later so the order is panel, divider, label. With -1 both are appended,
					// which gives the same order.
					dataHolder.add(padd, position);

					if (position != -1)
						position++;
				}

				// place data
				//
				dataHolder.add(expansionLabel, position);

				refreshData();
			}
			else
				debugOut("expand(): insertAfterPanel not found in dataHolder.");
		}

		// collapse the data
		else
		{
			// Collapsing does not depend on the earlier expand having succeeded; removing a
			// component that is not in dataHolder is a no-op.
			expanded = false;

			// set button icons
			theButton.setIcon(DATA_EXPAND_PASSIVE);
			theButton.setRolloverIcon(DATA_EXPAND_ROLLOVER);
			theButton.setPressedIcon(DATA_EXPAND_SELECTED);

			// handle multiline label case
			//
			if (originalText != null && insertAfterPanel instanceof MultilineLabel)
			{
				((MultilineLabel)insertAfterPanel).setLastRow(originalText);
			}

			if (padd != null)
				dataHolder.remove(padd);

			// The label is kept and reused, so the same instance is added back on the next expand.
			dataHolder.remove(expansionLabel);

			refreshData();
		}
	}

	//
	//--- private methods
	//


	/**
	 *  Updates the GUI to show a change.
	 */
	private void refreshData()
	{
		// Lays out the holder straight away so the label has bounds before they are used for
		// scrolling.
		dataHolder.doLayout();

		// find the first parent of the type JScrollPane.
		Container container = dataHolder.getParent();
		// Walks up from the parent until a JScrollPane is found, or the top of the hierarchy is
		// reached with null; without one, nothing is revalidated or scrolled.
		while(!(container instanceof JScrollPane) &&  container != null)
		{
			container = container.getParent();
		}

		// if the scroll pane was found then call invalidate/validate/repaint on it.
		if(container instanceof JScrollPane)
		{
			((JScrollPane)container).invalidate();
			((JScrollPane)container).validate();
			((JScrollPane)container).repaint();
			if(expanded){
				//Only scroll if expanding.  Don't scroll if only collapsing.
				Rectangle labelBounds = expansionLabel.getBounds();
				// The visible rectangle is widened upward by the height of insertAfterPanel, so
				// scrolling keeps the row that was clicked on screen above the new text.
				labelBounds.y=labelBounds.y - insertAfterPanel.getHeight();
				labelBounds.height = labelBounds.height + insertAfterPanel.getHeight();
				dataHolder.scrollRectToVisible(labelBounds);
			}
		}
	}

	/**
	 *	Finds the position of the given Object in the passed Object array. Object
	 *  comparison is performed using '=='.
	 *
	 *  @param list Objects to search.
	 *  @param element The Object to find in the list.
	 *
	 *	@return		<b>int</b> -- The position of the given Object in the passed Object
	 *				array, or -1 if the Object was not found.
	 */
	public static int findComponentPosition(Object[] list, Object element)
	{
		// Returns the first matching index; a null list throws.
		for (int i=0; i < list.length; i++)
		{
			if (list[i] == element)
				return i;
		}

		return -1;
	}

	//
	//--- utility methods
	//


	/**
	 *	A shortcut to call Debug.debugOut(String, int) with level 2.
	 *
	 *  @param message The message to output to the Debug log.
	 */
	public static void debugOut(String message)
	{
		debugOut(message, 2);
	}

	/**
	 *	A controlled way of printing to the console.  It will call Debug.debugOut
	 *  prepending the class name to the message.
	 *
	 *  @param message The debugging message to print to the console.
	 *  @param level The priority level of the message.
	 */
	public static void debugOut(String message, int level)
	{
			Debug.debugOut("DataExpander: " + message, level);
	}


}
