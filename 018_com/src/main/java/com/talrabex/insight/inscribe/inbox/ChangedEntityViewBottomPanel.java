/*
 * Lays out and handles the action buttons under a changed-entity view. The constructor reads the
 * view's display flags to decide which buttons exist, and the buttons' action commands route
 * clicks back to the view's review, cancel or remove methods. setButtonStates enables the buttons
 * only while the view has a current entity.
 */
package com.talrabex.insight.inscribe.inbox;

import com.talrabex.insight.inscribe.MedeComponentFactory;
import com.talrabex.insight.inscribe.MedeResources;
import com.talrabex.insight.server.Debug;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.SwingConstants;

public class ChangedEntityViewBottomPanel extends JPanel implements ActionListener
{
	public static void debugOut(String message)
	{
		debugOut(message, Debug.MEDIUM);
	}

	public static void debugOut(String message, int level)
	{
		Debug.debugOut("ChangedEntityViewBottomPanel: " +  message, level);
	}


	protected static final int SPACING            = 0;
	protected static final int BUTTON_SPACING     = 60;
	protected static final int BOTTOM_SPACING     = 20;
	protected static final int BUTTON_HEIGHT      = 20;
	protected static final int BUTTON_WIDTH       = 60;

	protected JButton approveButton;
	protected JButton rejectButton;
	protected JButton removeButton;

	protected AbstractInboxView changeView;


	public ChangedEntityViewBottomPanel(AbstractInboxView changeView)
	{
		// A null layout manager means button positions come only from doLayout.
		super(null);

		this.changeView = changeView;

		// The flags are checked in order, so approve/reject wins over cancel, and cancel wins over
		// remove; at most one group of buttons is created.
		if (changeView.displayApproveRejectButtons)
		{
			approveButton = MedeComponentFactory.createRolloverButton(MedeResources.INBOX_CHANGED_ENTITY_APPROVE,
																	  "command-approve-entity-change", this, SwingConstants.CENTER);
			rejectButton = MedeComponentFactory.createRolloverButton(MedeResources.INBOX_CHANGED_ENTITY_REJECT,
																	 "command-reject-entity-change", this, SwingConstants.CENTER);
			add(approveButton);
			add(rejectButton);
			setButtonStates();
		}
		else if (changeView.displayCancelButton)
		{
			// The cancel button is stored in rejectButton, so it shares the reject button's layout
			// and enabling logic.
			rejectButton = MedeComponentFactory.createRolloverButton(MedeResources.OUTBOX_CHANGED_ENTITY_CANCEL,
																	 "command-cancel-entity-change", this, SwingConstants.CENTER);
			add(rejectButton);
			setButtonStates();
		}
		else if (changeView.displayRemoveButton)
		{
			removeButton = MedeComponentFactory.createRolloverButton(MedeResources.INBOX_REMOVE_REJECTED_CHANGE,
																     "command-remove-rejected-entity-change", this, SwingConstants.CENTER);
			add(removeButton);
			setButtonStates();
		}

	}

	/**
	 * Width comes from the viewport's visible extent when inside one, otherwise from the current
	 * size. Each child is given the inner width, laid out, and its resulting height plus SPACING
	 * is added to the insets.
	 */
	public Dimension getPreferredSize() {
		Dimension d = getSize();
		if(getParent() instanceof JViewport)
			d.width = ((JViewport) getParent()).getExtentSize().width;

		Insets insets = getInsets();
		d.height = insets.top + insets.bottom;
		int w = d.width - insets.left - insets.right;

		Component components[] = getComponents();

		for(int i=0; i<components.length; i++)
		{
			components[i].setSize(w, 0);
			components[i].doLayout();
			d.height += components[i].getHeight() + SPACING;
		}

		return d;
	}

	public void doLayout()
	{
		//  insets
		Insets insets = getInsets();
		int x = insets.left;
		int y = insets.top;
		int w = getWidth() - insets.left - insets.right;
		int h = getHeight() - insets.top - insets.bottom;

		// For an inner width of 400, alignCol is 200, and the buttons sit BOTTOM_SPACING above the
		// bottom; with a height of 50 that puts them at y 10.
		int alignCol = new Double(w/2).intValue();
		y = h - BUTTON_HEIGHT - BOTTOM_SPACING;

		//  buttons
		x = (approveButton != null)?alignCol - BUTTON_WIDTH - BUTTON_SPACING/2:alignCol - BUTTON_WIDTH;
		if (approveButton != null)
		{
			approveButton.setBounds(x, y, BUTTON_WIDTH, BUTTON_HEIGHT);
			x +=  BUTTON_WIDTH + BUTTON_SPACING;
			if (rejectButton != null)
				rejectButton.setBounds(x, y, BUTTON_WIDTH, BUTTON_HEIGHT);
		}
		else if (rejectButton != null)
			rejectButton.setBounds(x, y, BUTTON_WIDTH * 2 + BUTTON_SPACING/2, BUTTON_HEIGHT);
		else if (removeButton != null)
			removeButton.setBounds(x, y, BUTTON_WIDTH * 2, BUTTON_HEIGHT);

	}

	public void actionPerformed(ActionEvent e)
	{
		String cmd = e.getActionCommand();
		debugOut(cmd);

		// These strings must match the commands given when the buttons were created; any other
		// command is ignored.
		if(cmd.equals("command-approve-entity-change"))
			changeView.reviewEntityChange(true);
		else
			if(cmd.equals("command-reject-entity-change"))
				changeView.reviewEntityChange(false);
		else
			if(cmd.equals("command-cancel-entity-change"))
				changeView.cancelEntityChange();
		else
			if(cmd.equals("command-remove-rejected-entity-change"))
				changeView.removeRejectedEntityChange();
	}

	public void setButtonStates()
	{
		//  Only compute button states for the buttons that were created
		if (approveButton != null && rejectButton != null)
		{
			//  if the entity is NULL, disable both buttons; otherwise
			//  enable both buttons
			if (changeView.getCurrentEntity() == null)
			{
				approveButton.setEnabled(false);
				rejectButton.setEnabled(false);
			}
			else
			{
				approveButton.setEnabled(true);
				rejectButton.setEnabled(true);
			}
		}
		else if(rejectButton != null)
		{
			if (changeView.getCurrentEntity() == null)
				rejectButton.setEnabled(false);
			else
				rejectButton.setEnabled(true);
		}

		repaint();
	}

	/**
	 * Both navigation hooks only refresh button states and positions; the view itself decides
	 * which entity is current.
	 */
	public void getNextEntityItem()
	{
		setButtonStates();
		doLayout();
	}

	public void getPreviousEntityItem()
	{
		setButtonStates();
		doLayout();
	}

}
