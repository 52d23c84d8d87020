/*
 * White panel holding one left-aligned label in a bold version of the node's style font, showing
 * the status pane's title. setStatusTitle and getStatusTitle only set and read that label's text.
 */
package com.talrabex.insight.core.insightwizard.gui.view.swing;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;

class StatusTitle extends JPanel
{
	StatusPaneViewAdapter statusView;
	JLabel myText;

	StatusTitle(StatusPaneViewAdapter statusView)
	{
		this.statusView = statusView;
		setLayout(new FlowLayout(FlowLayout.LEFT, 10, 5));
		setName("StatusTitle");
		setBackground(Color.white);
		myText = new JLabel();
		myText.setFont(
			statusView.getUINode().getStyle().getFont().deriveFont(Font.BOLD));
		add(myText);
	}

	void setStatusTitle(String titleText)
	{
		myText.setText(titleText);
	}

	String getStatusTitle()
	{
		return (myText.getText());
	}
}//end StatusTitle
