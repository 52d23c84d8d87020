/*
 * Shows instruction text that names the rejected change category, with a button below it, for a
 * UserChangesNode in the rejected group. The button is built with
 * UserChangesNode.COMMAND_REMOVE_REJECTED and the owning node, which maps that command to
 * removeRejected. The layout is null, so doLayout places both children by hand around the panel's
 * center.
 */
package com.talrabex.insight.inscribe.inbox;

import com.talrabex.insight.inscribe.MedeComponentFactory;
import com.talrabex.insight.inscribe.MedeResources;
import com.talrabex.insight.inscribe.medemetal.MedeMetalTheme;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.inscribe.EntityChange;

import java.awt.Insets;
import java.awt.Toolkit;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Insight : com.talrabex.insight.inscribe.inbox
 */

public class RemoveRejectedChangesView  extends JPanel
{

public static void debugOut(String s) { debugOut(s, Debug.MEDIUM); }
public static void debugOut(String s, int level) { Debug.debugOut("RemoveRejectedChangesView: " + s, level); }

protected static int SPACING = 10;
protected JTextArea label;
protected JButton removeAllButton;

/** Constructor */
public RemoveRejectedChangesView(int changeCategory, UserChangesNode node)
{
	super();

	setBorder(MedeMetalTheme.DATA_EDITOR_VIEW_BORDER);

	// Any category value other than the four handled cases keeps this unknown-category title.
	String categoryTitle = MedeResources.INBOX_REJECTED_UNKNOWN_CHANGE_CATEGORY;
	switch(changeCategory)
	{
		case EntityChange.CATEGORY_FIELD_CHANGE:
			categoryTitle = MedeResources.INBOX_REJECTED_CHANGED_RECORDS;
			break;
		case EntityChange.CATEGORY_ENTITY_MAP_CHANGE:
			categoryTitle = MedeResources.INBOX_REJECTED_RECORD_MAPPINGS;
			break;
		case EntityChange.CATEGORY_ENTITY_MEDIA_MAP_CHANGE:
			categoryTitle = MedeResources.INBOX_REJECTED_MEDIA_MAPPINGS;
			break;
		case EntityChange.CATEGORY_ENTITY_DELETE:
			categoryTitle = MedeResources.INBOX_REJECTED_DELETED_RECORDS;
			break;
	}

	label = MedeComponentFactory.createTextAreaLabel( MedeResources.get(MedeResources.INBOX_REMOVE_ALL_REJECTED_BUTTON_INSTRUCTIONS, categoryTitle) );
	removeAllButton = MedeComponentFactory.createRolloverButton(MedeResources.INBOX_REMOVE_ALL_REJECTED_BUTTON_LABEL, UserChangesNode.COMMAND_REMOVE_REJECTED, node);
	removeAllButton.setSize( removeAllButton.getPreferredSize() );

	add(label);
	add(removeAllButton);

	// Replaces the border set in the first line with a compound border that adds 5 pixels of
	// padding inside the theme border.
	setBorder( BorderFactory.createCompoundBorder(MedeMetalTheme.DATA_EDITOR_VIEW_BORDER, BorderFactory.createEmptyBorder(5, 5, 5, 5)) );

	// With a null layout manager, the doLayout override below is the only thing that sizes and
	// places the children.
	setLayout(null);
}

public void doLayout()
{
	Insets ins					= getInsets();
	int left					= ins.left;
	int top						= ins.top;
	int availableWidth 			= getWidth() - ins.left - ins.right;
	int availableHeight			= getHeight() - ins.top - ins.bottom;
	// availableWidth / 2 is integer division, so the Double wrap just returns the same int; a
	// width of 301 gives centerX 150.
	Double doubleVal			= new Double(availableWidth / 2);
	int centerX					= doubleVal.intValue();
	doubleVal					= new Double(availableHeight / 2);
	int centerY					= doubleVal.intValue();

	// desiredWidth is the whole text measured on one line in the label's font.
	int desiredWidth			= SwingUtilities.computeStringWidth(Toolkit.getDefaultToolkit().getFontMetrics(label.getFont()), label.getText());


	// When the text is wider than the panel, the label is clamped to the available width and its
	// height reset to its preferred height. It is then centered, but never placed left of the left
	// inset.
	if (availableWidth < desiredWidth)
	{
		label.setSize(availableWidth, label.getHeight());
		label.doLayout();
		label.setSize(label.getWidth(), label.getPreferredSize().height);

		int x = centerX - new Double(label.getWidth() / 2).intValue();
		if (x < left) x = left;

		// The label's top edge sits at the vertical center. The button goes below it, offset by
		// the label height plus SPACING; for example, height 200 gives y 100, and a 30-pixel label
		// puts the button at 140.
		int y = centerY;

		label.setLocation(x, y);
	}
	else
	{
		// center the label
		label.setBounds(centerX - new Double(label.getPreferredSize().width / 2).intValue(), centerY, desiredWidth, label.getPreferredSize().height);
	}

	// now the button
	removeAllButton.setBounds( centerX - new Double(removeAllButton.getPreferredSize().width / 2).intValue(), centerY + label.getHeight() + SPACING, removeAllButton.getPreferredSize().width, removeAllButton.getPreferredSize().height);
}

}
