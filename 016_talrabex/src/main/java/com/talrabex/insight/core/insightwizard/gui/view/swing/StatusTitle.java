package com.talrabex.insight.core.insightwizard.gui.view.swing;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 *  Status title UI component, used as the title portion of the InsightWizard
 *  status message panel
 */
class StatusTitle extends JPanel {

	StatusPaneViewAdapter statusView;
	JLabel myText;

// -------------------------- CONSTRUCTORS

	/**
	 *  Constructor for the StatusTitle object
	 *
	 *@param  statusView  the node for the status panel
	 */
	StatusTitle(StatusPaneViewAdapter statusView) {
		this.statusView = statusView;
		setLayout(new FlowLayout(FlowLayout.LEFT, 10, 5));
		setName("StatusTitle");
		// The title background is always white, whatever the style says.
		setBackground(Color.white);
		myText = new JLabel();
		// Uses the status node's font made bold.
		myText.setFont(statusView.getUINode().getStyle().
				getFont().deriveFont(Font.BOLD));
		add(myText);
	}

// -------------------------- INSTANCE METHODS

	/**
	 *  Method to set the title
	 *
	 *@param  text  the new title
	 */
	void setStatusTitle(String text) {
		myText.setText(text);
		// The pane is refreshed after every change to the title.
		statusView.refreshUI();
	}

	/**
	 *  Method to retrieve the title
	 *
	 *@return    the title
	 */
	String getStatusTitle() {
		return myText.getText();
	}
}
