package com.talrabex.insight.core.insightwizard.gui.view.swing;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.dnd.TransferableFlavorTypes;
import com.talrabex.insight.core.insightwizard.gui.dnd.iface.TransferableFlavor;
import com.talrabex.insight.core.insightwizard.gui.iface.BaseModelAdapter;
import com.talrabex.insight.core.insightwizard.gui.iface.DropPane;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;

public class DropPaneViewAdapter
	extends PaneViewAdapter implements DropTargetListener, DropPane
{
	/** The acceptable actions for this drop target. Acceptable actions can be
	  * ACTION_NONE, ACTION_COPY, ACTION_COPY_OR_MOVE, ACTION_LINK, ACTION_MOVE, ACTION_REFERENCE*/
	protected int acceptableActions = DnDConstants.ACTION_COPY;
	/** Transferable flavors for this drop target.*/
	protected TransferableFlavor[] flavors = TransferableFlavorTypes.flavors;
	/** Class types this drop target can accept*/
	protected Class[] dropTypes = new Class[0];

	/** Creates a new DropPaneViewAdapter*/
	public DropPaneViewAdapter(UINode theNode)
	{
		super(theNode);
	}

	public void createUIComponent() throws InsightWizardException
	{
		super.createUIComponent();
	}

	/** Enables the implementing class to be a valid drop target by calling
	  * setupDropTarget(DropTargetListener, UINode)*/
	public void setupDropTarget(UINode theNode)
	{
		setupDropTarget((DropTargetListener)getPeerView(), theNode);
	}

	//--------------------------------------------------
	//--- DropTargetListener implementation
	//--------------------------------------------------
	/** Process a drag event.  Ensure that the dragged objects contents can
	  * be accepted by this drop target.*/
	private void processDrag(DropTargetDragEvent theEvent)
	{
		// The finally block always answers the drag, accepting or rejecting, whichever way the try
		// ends, including on exceptions.
		boolean retOK = false;
		try
		{
			// check data flavors
			TransferableFlavor flavor = null;
			int ix = 0;
			if (flavors != null)
			{
				// The loop always stops at the first entry, so only flavors[0] is considered and
				// its support check does not affect the result.
				while(ix < flavors.length)
				{
					if (flavors[ix] != null)
						if (theEvent.isDataFlavorSupported(TransferableFlavorTypes.getDataFlavor(flavors[ix])))
						{ }

					flavor = flavors[ix];
					break;
				}
			}
			// if we have a valid flavor
			if (flavor != null)
			{
				// get the source actions
				int sa = theEvent.getSourceActions();
				// if valid, return
				if ((sa & acceptableActions) != 0)
				{
					retOK = true;
					return;
				}
			}
		}
		catch(Exception exc) { }
		finally
		{
			if (retOK)
				theEvent.acceptDrag(acceptableActions);
			else	// decline
				theEvent.rejectDrag();
		}
	}

	public void dragEnter(DropTargetDragEvent theEvent) {
		processDrag(theEvent);
	}

	public void dragOver(DropTargetDragEvent theEvent) {
		processDrag(theEvent);
	}

	public void dropActionChanged(DropTargetDragEvent theEvent) {
		processDrag(theEvent);
	}

	public void dragExit(DropTargetEvent theEvent) { }

	//--------------------------------------------------
	//--- DropTargetListener implementation
	//--------------------------------------------------
	/** Process the drop event.*/
	public void drop(DropTargetDropEvent theEvent)
	{
		TransferableFlavor flavor = null;

		// Local transfers search the configured flavors; drops from outside the application are
		// always read as a file list.
		if (theEvent.isLocalTransfer())
		{
			for (int ix = 0; ix < flavors.length; ++ix)
			{
				if (theEvent.isDataFlavorSupported(TransferableFlavorTypes.getDataFlavor(flavors[ix])))
				{
					flavor = flavors[ix];
					break;
				}
			}
		}
		else
		{
			flavor = TransferableFlavorTypes.fileListFlavor;
		}

		if (flavor == null)
			{ theEvent.rejectDrop(); return; }
		// get source actions
		int sourceActions = theEvent.getSourceActions();
		// check for valid actions
		if ((sourceActions & acceptableActions) == 0)
			{ theEvent.rejectDrop(); return; }
		Object data = null;
		// get all of the transfer data
		try
		{
			// The drop must be accepted before getTransferData can be called; after that, every
			// failure path has to report dropComplete(false).
			theEvent.acceptDrop(acceptableActions);
			data = theEvent.getTransferable().
					getTransferData(TransferableFlavorTypes.getDataFlavor(flavor));

			if (data == null)
				throw new NullPointerException();
		}
		catch(Throwable t)
		{
			logException("DropPaneView", t);
			theEvent.dropComplete(false);
			return;
		}

		if (isDesiredObjectType(data))
		{
			// Completion is reported before the data is handed on, so a failure in processDrops
			// does not affect the drag source.
			theEvent.dropComplete(true);
			processDrops(data);
		}
		else
			theEvent.dropComplete(false);
	}

	/** Checks that the transfered object can be classed under our target type.*/
	private boolean isDesiredObjectType(Object theObj)
	{
		// A match means the object is an instance of one of the drop types, including subclasses.
		Class cls = theObj.getClass();
		for(int ix = 0; ix < dropTypes.length; ++ix)
			if (dropTypes[ix].isAssignableFrom(cls))
				return true;
		return false;
	}

	//---------------------------------------------------------------------
	//--- DropPane implementation
	//---------------------------------------------------------------------
	/** Registers this drop target with the host JComponent.*/
	public void setupDropTarget() throws InsightWizardException
	{
		((DropPane)getPeerController()).setupDropTarget();
	}

	/** Returns the DropTarget.*/
	public BaseModelAdapter getDropTarget() throws InsightWizardException
	{
		return ((DropPane)getPeerController()).getDropTarget();
	}

	/** Returns the transferable flavors this drop target is associated with.*/
	public TransferableFlavor[] getTransferableFlavors() { return flavors; }

	/** Sets the transferable flavors this drop target should be associated with.*/
	public void setTransferableFlavors(TransferableFlavor[] theFlavors) { flavors = theFlavors; }

	/** Returns the drag actions this drop target is associated with.*/
	public int[] getDragActions() { return new int[0];  }

	/** Sets the drag actions this drop target should be associated with.*/
	public void setDragActions(int[] theActions)
	{
		// An empty array leaves the mask at 0, which rejects every drag and drop.
		acceptableActions = 0;
		for (int ix = 0; ix < theActions.length; ++ix)
			acceptableActions |= theActions[ix];
	}

	/** Sets the class types this drop target can be associated with.*/
	public void setDropTypes(Class[] theClasses) { dropTypes = theClasses; }

	/** Informs the peer controller that the drop requires processing.*/
	public void processDrops(Object theObjects)
	{
		((DropPane)getPeerController()).processDrops(theObjects);
	}
}
