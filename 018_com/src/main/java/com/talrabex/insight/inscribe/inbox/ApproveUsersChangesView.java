/*
 * Shows an instruction label above an approve-all button, both horizontally centered by hand in
 * doLayout. The label text is a resource filled in with the constructor's instruction argument.
 * The button's "command-approve" action goes to the given UserChangesNode, so this view only
 * displays and never approves anything itself.
 */
package com.talrabex.insight.inscribe.inbox;

import com.talrabex.insight.inscribe.MedeComponentFactory;
import com.talrabex.insight.inscribe.MedeResources;
import com.talrabex.insight.inscribe.medemetal.MedeMetalTheme;
import com.talrabex.insight.server.Debug;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.Toolkit;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public class ApproveUsersChangesView extends JPanel
{
	public static void debugOut(String message) {
		debugOut(message, Debug.MEDIUM);
	}
	public static void debugOut(String message, int debugLevel) {
		Debug.debugOut("ApproveUsersChangesView: " + message, debugLevel);
	}

	protected JTextArea label = null;

	protected JButton approveAllButton = null;

	// Vertical space between the label and the button
	protected static int SPACING = 10;

	/**
	 * Constructs a ApproveUsersChangesView.
	 *
	 */

	public ApproveUsersChangesView(String instructionArg, UserChangesNode userChangesNode)
	{
		setBorder(MedeMetalTheme.DATA_EDITOR_VIEW_BORDER);

		label = MedeComponentFactory.createTextAreaLabel(
				MedeResources.get(MedeResources.INBOX_APPROVE_ALL_BUTTON_INSTRUCTIONS, instructionArg));

		approveAllButton = MedeComponentFactory.createRolloverButton(
		   MedeResources.INBOX_APPROVE_ALL_BUTTON_LABEL,
		   "command-approve",
		   userChangesNode);


		approveAllButton.setSize(approveAllButton.getPreferredSize());
		add(label);
		add(approveAllButton);

		// Replaces the border set at the start of the constructor, adding 5 pixels of padding
		// inside the theme border; getInsets in doLayout counts both.
		setBorder(BorderFactory.createCompoundBorder(MedeMetalTheme.DATA_EDITOR_VIEW_BORDER,
		 		BorderFactory.createEmptyBorder(5, 5, 5, 5)));
	    // With no layout manager, components keep only the bounds doLayout gives them, so the
	    // button's earlier setSize holds just until the first layout pass.
	    setLayout(null);
	}

	public void doLayout()
	{
		Insets insets =  getInsets();
		int sx = insets.left;
		int sy = insets.top;
		int width = getWidth() - insets.left - insets.right;
		int height = getHeight() - insets.top - insets.bottom;

		// The int division happens before the Double wrap, so a width of 301 gives a midWidth of
		// 150.
		int midWidth = new Double(width / 2).intValue();
		int midHeight = new Double(height / 2).intValue();

		Font labelFont = label.getFont();
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		FontMetrics metrics = toolkit.getFontMetrics(labelFont);
		int labelWidth = SwingUtilities.computeStringWidth(metrics, label.getText());

		// When the one-line text is wider than the space, the label is narrowed to the full width,
		// given its preferred height at that width, and centered with x clamped to the left inset;
		// e.g. midWidth 100 and label width 200 give x 0, raised to sx.
		if (width < labelWidth) {
			label.setSize(width, label.getHeight());
			label.doLayout();
			label.setSize(label.getWidth(), label.getPreferredSize().height);
			int locationX = midWidth - new Double(label.getWidth() / 2).intValue();
			if (locationX < sx) {
				locationX = sx;
			}
			label.setLocation(locationX, midHeight);
		} else {
			label.setBounds(midWidth - new Double(label.getPreferredSize().width / 2).intValue(),
				midHeight,
				labelWidth,
				label.getPreferredSize().height);
		}

		// The button is placed SPACING pixels below the label's actual height, so it follows
		// whichever branch sized the label; the label's top sits at the midpoint, so the pair
		// hangs below centre.
		approveAllButton.setBounds(
			midWidth -  new Double(approveAllButton.getPreferredSize().width / 2).intValue(),
			midHeight + label.getHeight() + SPACING,
			approveAllButton.getPreferredSize().width,
			approveAllButton.getPreferredSize().height);
	}

}
