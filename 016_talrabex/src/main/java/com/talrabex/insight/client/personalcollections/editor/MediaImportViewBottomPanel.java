package com.talrabex.insight.client.personalcollections.editor;

import com.talrabex.insight.client.SimpleComponent;
import com.talrabex.insight.server.Debug;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.dnd.DropTarget;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JViewport;

/**
 *
 * Class MediaImportViewBottomPanel
 * This class creates the bottom panel for the media import view dialog.
 */
public class MediaImportViewBottomPanel extends JPanel implements ActionListener
{
	public static void debugOut(String s)
	{
		debugOut(s, 2);
	}

	public static void debugOut(String s, int level)
	{
		Debug.debugOut("MediaImportViewBottomPanel: " + s, level);
	}

	protected static final int      SPACING = 0;
	protected static final int BUTTON_SPACING = 20;
	protected static final int  BOTTOM_SPACING = 10;
	protected static final int    BUTTON_HEIGHT = 20;
	protected static final int     BUTTON_WIDTH = 120;

	protected JButton processButton;
	protected JButton cancelButton;

	protected MediaProcessingControlListener mpControlListener;

	public MediaImportViewBottomPanel(MediaProcessingControlListener mpcl)
	{
		// A null layout manager means the buttons are placed only by doLayout.
		super(null);
		mpControlListener = mpcl;

		processButton = SimpleComponent.createRolloverButton("process media",
															"command-process", this, 0);
		cancelButton = SimpleComponent.createRolloverButton("cancel",
															"command-cancel", this, 0);

		add(processButton);
		add(cancelButton);

		setButtonStates();

		// Drops onto the panel background also go to the control listener.
		new DropTarget (this, mpControlListener);		// add the drop target for the BG component

	}

	public Dimension getPreferredSize()
	{
		// The current size is used as the base. Only the height is recomputed, and the width is
		// replaced by the viewport extent when the panel sits in one.
		Dimension size = getSize();

		//if the parent is a viewport, get the viewport width for computing the preferred height.
		if (getParent() instanceof JViewport) {
			size.width = ((JViewport) getParent()).getExtentSize().width;
		}

		//since all layout is based on the parent's insets, and we're hosted
		// in a container, use them here.
		Insets insets = getInsets();
		size.height = (insets.top + insets.bottom);

		// Layout our components based on this height and calculate the total height required.
		// This value is returned out of this layout routine as our pref height.
		int width = (size.width - insets.left - insets.right);
		Component[] components = getComponents();

		for (int i = 0; i < components.length; i++) {
		// NOTE: We set the width here even though the height is to be ignored. We use width here
		// to calculate the height for objects like html based areas.

			components[i].setSize(width, components[i].getPreferredSize().height);
			components[i].doLayout();
			size.height += components[i].getHeight() + SPACING;
		}

	return(size);

	}

	/**
	 * method doLayout
	 * This method does the layout of the bottom panel.
	 */
	public void doLayout()
	{
		Insets insets = getInsets();
		int xPos = insets.left;
		int yPos = insets.top;
		int width = (getWidth() - insets.left - insets.right);
		int height = (getHeight() - insets.top - insets.bottom);

		int centerXPos = new Double(width / 2).intValue();
		int runningYPos = yPos;

		// Both buttons share one row, 10 pixels above the bottom. For example, a 40-pixel-high
		// panel puts them at y = 10.
		runningYPos = ((height - BOTTOM_SPACING - BUTTON_HEIGHT));	// both buttons in same row
		// Starts 130 pixels left of center, about half the 260-pixel span of two 120-pixel buttons
		// and a 20-pixel gap. For example, a 400-pixel width gives x = 70, and the cancel button
		// sits at 210.
		xPos = (centerXPos - new Double(130).intValue());								// place 2 in center of panel

		// On narrow panels, x is clamped to the left inset so the process button never starts off
		// the left edge.
		if (xPos < insets.left) {
			xPos = insets.left;
		}

		processButton.setBounds(xPos, runningYPos, BUTTON_WIDTH, BUTTON_HEIGHT);
		xPos = xPos + (BUTTON_WIDTH + BUTTON_SPACING);
		cancelButton.setBounds(xPos, runningYPos, BUTTON_WIDTH, BUTTON_HEIGHT);
	}

	/**
	 * Sets the process button enabled or not enabled
	 */
	public void setProcessButtonEnabled(boolean enabled)
	{
		if (processButton != null) {
			processButton.setEnabled(enabled);
		}
	}

	/**
	 * Sets the cancel button enabled or not enabled
	 */
	public void setCancelButtonEnabled(boolean enabled)
	{
		if (cancelButton != null) {
			cancelButton.setEnabled(enabled);
		}
	}

	/**
	 * Forwards the process and cancel button commands to the control listener.
	 */
	public void actionPerformed(ActionEvent evt)
	{
		String command = evt.getActionCommand();
		debugOut(command);

		// The commands match the strings given to createRolloverButton in the constructor. Any
		// other command is ignored.
		if (command.equals("command-process")) {
			mpControlListener.processClicked();
		} else if (command.equals("command-cancel")) {
			mpControlListener.cancelClicked();
		}
	}

	/**
	 * Sets the button states on the panel.  This is a convenience method, that just
	 * repaints this panel.
	 */
	public void setButtonStates()
	{
		repaint();
	}
}
