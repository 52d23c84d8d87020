/*
 * Builds the panel that asks whether to replace a presentation already saved under the same name
 * for a group, with yes and no buttons made by the owning save window. The panel uses no layout
 * manager, so doLayout places everything by hand: wrapped text centered above two equal buttons,
 * shrunk to fit the panel. setTextFields rewrites the question so one panel can be reused.
 */
package com.talrabex.insight.client.presentation;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.FocusableTextArea;
import com.talrabex.insight.client.datawindow.MultilineLabel;
import com.talrabex.insight.server.Debug;

import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

/**
*  <code>PresentationSaveConfirmationWindow</code> is a
*  confirmation window for the <code>PresentationSaveWindow</code>
*
*/
class PresentationSaveConfirmationWindow extends JPanel
{
	public static final int H_SPACING = 20;
	public static final int V_SPACING = 5;
	public static final Insets INSETS = new Insets(5, 5, 5, 5);

    protected PresentationSaveWindow psw;
	protected String presName;
	protected String groupName;
    protected JTextArea textBox;
    protected JButton yesButton;
    protected JButton noButton;
	protected int preferredButtonWidth;


	public PresentationSaveConfirmationWindow(PresentationSaveWindow psw, String presName, String groupName)
	{
	    // A null layout manager means the children only get positions from doLayout.
	    super(null);
		setOpaque(true);
		setBackground(CollectionConfiguration.CONTROL_BACKGROUND);

        this.psw = psw;

		textBox = new FocusableTextArea("Presentation '" + presName
			+ "' already exists for group '" + groupName + "'"
			+ ". Replace the presentation?");
		textBox.setBorder(new EmptyBorder(0, 0, 0, 0));
		textBox.setLineWrap(true);
		textBox.setWrapStyleWord(true);
		textBox.isManagingFocus();
		textBox.setOpaque(false);
		textBox.setEditable(false);
		textBox.setFont(CollectionConfiguration.TEXT_FONT);
		textBox.setForeground(CollectionConfiguration.TEXT_COLOR);

        yesButton = psw.createButton("yes", "overwrite-yes");
		noButton = psw.createButton("no", "overwrite-no");
		// The width is read once here, so any narrowing done later in doLayout never lowers it.
		preferredButtonWidth = yesButton.getWidth();
		add(textBox);
		add(yesButton);
		add(noButton);
	}

	public void doLayout()
	{
		Rectangle r = getBounds();
		int textWidth = MultilineLabel.computeStringWidth(textBox.getFont(),
			textBox.getText());
		// The text width is capped at the inner width (bounds minus insets), so long messages wrap
		// instead of overflowing.
		if (textWidth > (r.width - INSETS.left - INSETS.right))
		{
			textWidth = r.width - INSETS.left - INSETS.right;
		}
		textBox.setSize(textWidth, r.height);
		textBox.doLayout();
		textBox.setSize(textBox.getPreferredSize());
		int textX = (r.width - textBox.getWidth()) / 2;
		// This vertically centers the text, the gap and the button row as one block; for a height
		// of 100, text 40 and button 25: (100 - 70) / 2 = 15.
		int textY = (r.height - (textBox.getHeight() + V_SPACING
			+ yesButton.getHeight())) / 2;
		textBox.setLocation(textX, textY);
		int buttonHeight = yesButton.getHeight();
		int buttonWidth = preferredButtonWidth;

		// For a width of 200 (inner 190) and buttons 100 wide, 220 > 190, so each button becomes
		// (190 - 20) / 2 = 85.
		if ((2 * buttonWidth + H_SPACING) > r.width
			- INSETS.left - INSETS.right)
		{
			buttonWidth = (r.width - INSETS.left - INSETS.right
				- H_SPACING) / 2;
		}
		textX = (r.width - (2 * buttonWidth + H_SPACING)) / 2;
		textY += (textBox.getHeight() + V_SPACING);
		yesButton.setBounds(textX, textY, buttonWidth, buttonHeight);
		noButton.setBounds(textX + buttonWidth + H_SPACING, textY, 
			buttonWidth, buttonHeight);
	}
	
	void setTextFields(String presName, String groupName)
	{
		this.presName = presName;
		this.groupName = groupName;
		// The wording matches the constructor's, so a reused panel shows the same question.
		textBox.setText("Presentation '" + presName
			+ "' already exists for group '" + groupName + "'"
			+ ". Replace the presentation?");
	}

	public static void debugOut(String s)
	{
		debugOut(s, 2);
	}
	/**
	 * Prefixes the class name; the one-argument form passes priority 2.
	 */
	public static void debugOut(String s, int priority)
	{
		Debug.debugOut(
		"PresentationSaveConfirmationWindow: " + s, priority);
	}
}
