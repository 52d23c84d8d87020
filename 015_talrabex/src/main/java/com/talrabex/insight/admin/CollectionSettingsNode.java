package com.talrabex.insight.admin;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;

/**
 * This class represents a node for collection settings.
 */
public class CollectionSettingsNode extends ControlPanelNode
{


	//////////////////////////////////////////////////////////////////////////////////////////
	// Data Fields
	//
	/**
	 * This node's display text, built by the createInformationModel() method.
	 */
	protected String labelText = null;


	///////////////////////////////////////////////////////////////////////////////////////////
	// Constructors
	//

	/**
	 * Constructs a new instance of this specified object.
	 *
	 * @param insightAdministrator is the admin.
	 */
	public CollectionSettingsNode(InsightAdministrator insightAdministrator)
	{
		// The node has a fixed title and is created as a branch node (true), as the other control
		// panel nodes are.
		super(insightAdministrator, "Collection Settings", true);
	}


	//////////////////////////////////////////////////////////////////////////////////////////
	// Public methods
	//

	/**
	 * Builds a menu that is appropriate to display when this this branch item is right-clicked.
	 *
	 * @return an appropriate popup menu.
	 */
	public JPopupMenu getPopup()
	{
		// This node offers no actions, so an empty menu is returned rather than null.
		return new JPopupMenu();
	}


	/**
	 * Builds a concrete display for this item.
	 *
	 * @return a label showing the text built by createInformationModel().
	 */
	public JComponent getDisplayComponent()
	{
		// The text is built lazily on the first display and reused after that, because
		// createInformationModel() leaves it non-null.
		if (labelText == null)
		{
			createInformationModel();
		}
		return new JLabel(labelText);
	}


	/**
	 * Builds a text model for the display.
	 */
	protected void createInformationModel()
	{
		// An empty string, not null, marks the model as built, so it is not rebuilt on later
		// calls.
		labelText = "";
	}

}
