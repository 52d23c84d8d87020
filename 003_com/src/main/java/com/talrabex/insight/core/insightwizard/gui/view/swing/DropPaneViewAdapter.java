/*
 * Makes a pane a drop target. While a drag is over the pane, processDrag accepts it when a first
 * flavor is configured and the source offers one of the acceptable actions. On drop, the
 * transferable is read in the first supported flavor for local transfers, or as a file list
 * otherwise. The data is then checked against the configured drop types and, if it matches, handed
 * to the peer controller's processDrops. Defaults are all known flavors, copy only and no drop
 * types, so until setDropTypes is called, every drop that reaches the type check ends as failed.
 */
package com.talrabex.insight.core.insightwizard.gui.view.swing;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.dnd.TransferableFlavorTypes;
import com.talrabex.insight.core.insightwizard.gui.dnd.iface.TransferableFlavor;
import com.talrabex.insight.core.insightwizard.gui.iface.BaseModelAdapter;
import com.talrabex.insight.core.insightwizard.gui.iface.DropPane;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;

/**
 * IW gui view class for an instance or all modes of a 'droppane' pane.
 */
public class DropPaneViewAdapter extends PaneViewAdapter implements DropTargetListener, DropPane
{
    /**
     * Bit mask of DnDConstants actions; a drag or drop passes when the source actions share any
     * bit with it.
     */
    protected int acceptableActions = DnDConstants.ACTION_COPY;
    protected TransferableFlavor flavors[] = TransferableFlavorTypes.flavors;
    protected Class dropTypes[] = new Class[0];

	//**************************************************************************************
	//* Constructors
	//**************************************************************************************

        /**
         * Constructor
         */

        public DropPaneViewAdapter(UINode uiNode)
        {
        	super(uiNode);
        }
        
	//**************************************************************************************
	//* Public Methods
	//**************************************************************************************

	/**
	 * Raster the JPanel and its attributes.
	 */
	public void createUIComponent() throws InsightWizardException
	{
	    super.createUIComponent();
    }

    public void setupDropTarget(UINode modelNode)
    {
        // The peer view is cast to DropTargetListener, so it must implement that interface.
        setupDropTarget((DropTargetListener)getPeerView(), modelNode);
    }

    private void processDrag(DropTargetDragEvent e)
    {
        // Starts false, so any early return or exception reaches rejectDrag in the finally block.
        boolean               retOK = false;

        try
        {
            TransferableFlavor chosen = null;

            int ix = 0;

            // Only the first flavor is examined; a null or empty array leaves chosen null, and the
            // drag is rejected.
            if(flavors != null && ix < flavors.length)
            {
                if(flavors[ix] != null)
                {
                    DataFlavor df = TransferableFlavorTypes.getDataFlavor(flavors[ix]);

                    e.isDataFlavorSupported(df);
                }

                // The first flavor is taken whether or not the drag supports it.
                chosen = flavors[ix];
            }

            // A null first element also ends here.
            if(chosen == null)
            {
                //No flavor to check against.
                return;
            }

            int sa = e.getSourceActions();

            // For example, a source offering only ACTION_MOVE (2) against the default ACTION_COPY
            // (1) gives 2 & 1 = 0 and is rejected.
            if((sa & acceptableActions) == 0)
            {
                //Couldn't find a supported action.
                return;
            }

            //OK.
            retOK = true;
        }
        catch(Exception exc)
        {
        }
        finally
        {
            //A final reject or accept drag call is
            //required. So this code occurs before
            //the method "returns".
            if(retOK)
                e.acceptDrag(acceptableActions);

            else
                e.rejectDrag();
        }
    }

    public void dragEnter(DropTargetDragEvent e)
    {
        processDrag(e);
    }

    public void dragOver(DropTargetDragEvent e)
    {
        processDrag(e);
    }

    public void dropActionChanged(DropTargetDragEvent e)
    {
        processDrag(e);
    }

    /**
     * Nothing to undo, since processDrag keeps no state between events.
     */
    public void dragExit(DropTargetEvent e)
    {
    }

    public void drop(DropTargetDropEvent e)
    {
        TransferableFlavor          chosen = null;

        // A local transfer tries each configured flavor in order and takes the first supported
        // one, so flavors must not be null here. A non-local drop always uses the file-list flavor
        // without checking support.
        if(e.isLocalTransfer())
        {
            for(int ix = 0; ix < flavors.length; ix++)
            {
                if(e.isDataFlavorSupported(TransferableFlavorTypes.getDataFlavor(flavors[ix])))
                {
                    chosen = flavors[ix];
                    break;
                }
            }
        }
        else
        {
            chosen = TransferableFlavorTypes.fileListFlavor;
        }

        if(chosen == null)
        {
            //Couldn't find a supported data flavor.
            e.rejectDrop();
            return;
        }

        int sourceActions = e.getSourceActions();

        if((sourceActions & acceptableActions) == 0)
        {
            //Couldn't find a supported action.
            e.rejectDrop();
            return;
        }

        Object    data = null;

        try
        {
            // acceptDrop must come before getTransferData; it uses the same mask as acceptDrag.
            e.acceptDrop(acceptableActions);

            DataFlavor df = TransferableFlavorTypes.getDataFlavor(chosen);

            data = e.getTransferable().getTransferData(df);

            // A null transfer is turned into an exception so the shared catch logs it and reports
            // the drop as failed.
            if(data == null)
            {
                throw new NullPointerException();
            }
        }
        catch(Throwable t)
        {
            logException("DropPaneView", t);
            e.dropComplete(false);
            return;
        }

        // dropComplete is sent before processDrops, so the drag source learns of success before
        // the data is handled.
        if (isDesiredObjectType(data))
        {
            e.dropComplete(true);

            //Process.
            processDrops(data);
        }
        else
        {
            e.dropComplete(false);
        }
    }

    private boolean isDesiredObjectType(Object data)
    {
        // A type matches when the data's class is that type or a subtype; for example, with
        // dropTypes holding java.util.List, an ArrayList passes.
        Class dataClass = data.getClass();

        for (int ix = 0; ix < dropTypes.length; ix++)
        {
            if (dropTypes[ix].isAssignableFrom(dataClass))
            {
                return true;
            }
        }

        return false;
    }

    public void setupDropTarget() throws InsightWizardException
    {
        ((DropPane)getPeerController()).setupDropTarget();
    }

    public BaseModelAdapter getDropTarget() throws InsightWizardException
    {
        return ((DropPane)getPeerController()).getDropTarget();
    }

    public TransferableFlavor[] getTransferableFlavors()
    {
        return flavors;
    }

    public void setTransferableFlavors(TransferableFlavor flavors[])
    {
        this.flavors = flavors;
    }

    public int[] getDragActions()
    {
        // Returns a new empty array on every call, independent of acceptableActions.
        return new int[0];
    }

    public void setDragActions(int actions[])
    {
        // The given actions are combined with bitwise OR; for example, COPY (1) and MOVE (2) give
        // 3. An empty array leaves 0, which fails the action test for every drag and drop.
        acceptableActions = 0;

        for(int ix = 0; ix < actions.length; ix++)
        {
            acceptableActions |= actions[ix];
        }
    }

    public void setDropTypes(Class dropTypes[])
    {
        // The given array is stored as the field itself; an empty array makes every drop fail the
        // type check.
        this.dropTypes = dropTypes;
    }

    public void processDrops(Object data)
    {
        ((DropPane)getPeerController()).processDrops(data);
    }

}
