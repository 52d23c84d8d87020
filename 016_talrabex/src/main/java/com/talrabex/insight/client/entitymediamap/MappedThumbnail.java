package com.talrabex.insight.client.entitymediamap;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JPanel;
import javax.swing.ToolTipManager;

/**
 * Base class for a clickable thumbnail in an entity-to-media map. Subclasses define selection and
 * the object the thumbnail stands for. The constructor does not register the mouse listener;
 * subclasses do that.
 */
public abstract class MappedThumbnail extends JPanel
	implements MouseListener
{
	//********************************************************************************************
	//**
	//**					Variables
	//**
	//********************************************************************************************

	//*******************************************************
	//**
	//** Instance
	//**
	//*******************************************************

	/** The controller listening whether this is pressed */
	protected ManyToManyMapController controller;

	//********************************************************************************************
	//**
	//**					Constructors
	//**
	//********************************************************************************************

	public MappedThumbnail(ManyToManyMapController controller)
	{
		// May be null; a null controller makes mousePressed ignore single presses.
		this.controller = controller;

		//make ToolTips disappear only when the pointer exits.
		ToolTipManager.sharedInstance().setDismissDelay(Integer.MAX_VALUE);
	}

	//********************************************************************************************
	//**
	//**					Abstract Methods
	//**
	//********************************************************************************************

	/**
	 * Determines whether this thumbnail is currently selected.
	 */
	public abstract boolean isSelected();

	/**
	 * Selects this thumbnail and marks whether it is anchor.
	 *
	 * @param isSelected Whether this thumbnail is selected.
	 * @param isAnchor Whether this thumbnail is anchor.
	 */
	public abstract void select(boolean isSelected, boolean isAnchor);

	/**
	 * Gets the map entity or media that this thumbnail represents.
	 */
	public abstract Object getMapObject();

	/**
	 * Checks to see if this thumbnail represents the specified map entity or media.
	 */
	public abstract boolean mapObjectEquals(Object mapObj);

	//********************************************************************************************
	//**
	//**					Mouse Listener Implementation
	//**
	//********************************************************************************************

	/**
	 * Called when this image is pressed. A double press brings it into the workspace,
	 * otherwise the controller is informed.
	 */
	public void mousePressed(MouseEvent e)
	{
		// A double press opens the item instead of notifying the controller, so the controller
		// never sees a click count of 2. Higher counts, such as a triple press, are passed on to
		// it.
		if (e.getClickCount() == 2)
			bringIntoMedeWorkspace();
		else if (controller != null)
			controller.thumbnailPressed(this, e.getClickCount());
	}

	/*
	 * Implements MouseListener.mouseClicked(e).
	 */
	public void mouseClicked(MouseEvent e) {}
	/*
	 * Implements MouseListener.mouseEntered(e).
	 */
	public void mouseEntered(MouseEvent e) {}
	/*
	 * Implements MouseListener.mouseExited(e).
	 */
	public void mouseExited(MouseEvent e) {}
	/*
	 * Implements MouseListener.mouseReleased(e).
	 */
	public void mouseReleased(MouseEvent e) {}

	/**
	 * Does nothing by default; subclasses override it to open the item.
	 */
	public void bringIntoMedeWorkspace()
	{
	}
}
