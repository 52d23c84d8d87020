package com.talrabex.insight.admin;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;

/**
* The GroupingNode class represents a category grouping in the Admin tool's
* control panel tree.
*/
public class GroupingNode extends ControlPanelNode
{

	/**
	* The human readable text to display for this grouping.
	*/
	protected String labelText;
	
	
	/**
	* Constructor.
	*
	* @param nodeText the text to display on the tree node
	* @param insightAdmin the admin tool handle
	* @param hasParent not used
	*/
	public GroupingNode(String nodeText, InsightAdministrator insightAdmin, boolean hasParent)
	{
		// nodeText goes to the superclass, and labelText stays null until createInformationModel
		// runs.
		super(insightAdmin, nodeText, true);
	}
	
	
	/**
	* Returns an empty JPopupMenu.
	*
	* @return an empty JPopupMenu
	*/
	public JPopupMenu getPopup()
	{
		// A new empty menu is returned on each call, so a grouping offers no actions.
		return new JPopupMenu();
	}


	/**
	* Returns the grouping's display component.  Grouping nodes simply display
	* their label text as plain text.
	*
	* @return a component to display in the tree
	*/
	public JComponent getDisplayComponent()
	{
		// The label text is built lazily on first display. Subclasses can override
		// createInformationModel to supply real text, while the base class shows an empty label.
		if (labelText == null)
			createInformationModel();

		return new JLabel(labelText);
	}
	

	/**
	* Builds the node display information model.  The base information model is
	* an empty string.
	*/
	protected void createInformationModel()
	{
		labelText = "";
	}
	

}
