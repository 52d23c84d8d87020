package com.talrabex.insight.core.insightwizard.gui.dnd;

import com.talrabex.insight.core.insightwizard.gui.dnd.iface.TransferableFlavor;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

/**
 * This class is part of the de-coupling of Java's DataFlavor data type
 * from InsightWizard.  Its goal is to provide colleague Views
 * with static DataFlavor types they can use to query the
 * Drag and Drop system, in a way that is protected from direct
 * interaction.
 */

public class TransferableFlavorTypes 
	implements Transferable, 
			ClipboardOwner
{
	/**
	 * Recognized transferable flavors
	 */
	public final static  TransferableFlavorWrapper plainTextFlavor = 
		new TransferableFlavorWrapper(DataFlavor.plainTextFlavor);
	/**
	 * The stringFlavor and plainTextFlavor flavors are listed separately, so both are reported as
	 * supported.
	 */
	public final static  TransferableFlavorWrapper localStringFlavor = 
		new TransferableFlavorWrapper(DataFlavor.stringFlavor); 
	public final static TransferableFlavorWrapper fileListFlavor = 
		new TransferableFlavorWrapper(DataFlavor.javaFileListFlavor); 
	/**
	 * The order in the flavors array sets the order of getTransferDataFlavors, with imageFlavor
	 * placed before fileListFlavor.
	 */
	public final static TransferableFlavorWrapper imageFlavor =
		new TransferableFlavorWrapper(DataFlavor.imageFlavor);
	
    /**
     * array of supported flavors
     */
    public final static TransferableFlavorWrapper[] flavors =
    {
        plainTextFlavor,
        localStringFlavor,
        imageFlavor,
        fileListFlavor
    };

    /**
     * Abstracted alternative to Tranferable.getTransferDataFlavors()
     */
    public synchronized TransferableFlavor[] getTransferableFlavors()
    {
        // This returns the shared static array itself, so a caller that changes it changes the
        // flavors seen by every instance.
        return flavors;
    }
            
    /**
     * Returns an array of DataFlavor objects indicating the flavors the data 
     * can be provided in.
     * @return an array of data flavors in which this data can be transferred
     */
    public synchronized DataFlavor[] getTransferDataFlavors() 
    {
        // A new DataFlavor array is built on every call; for example, four wrappers give four
        // unwrapped DataFlavors in the same order.
        DataFlavor[] dataflavors = new DataFlavor[flavors.length];
        for(int ix=0; ix<dataflavors.length; ix++)
            dataflavors[ix] = flavors[ix].getDataFlavor();
        return dataflavors;
    }
    /**
     * The argument must be a TransferableFlavorWrapper, or the cast throws ClassCastException.
     */
    public static DataFlavor getDataFlavor(TransferableFlavor flavor)
    {
    	return ((TransferableFlavorWrapper)flavor).getDataFlavor();
    }
    
    /**
     * Returns whether or not the specified data flavor is supported for this 
     * object.
     * @param flavor the requested flavor for the data
     * @return true if the data flavor is supported; false otherwise
     */
    public boolean isDataFlavorSupported(DataFlavor flavor) 
    {
        // compare against the wrapped DataFlavors of the supported flavors
        for(int ix=0; ix<flavors.length; ix++)
            if(flavors[ix].getDataFlavor().equals(flavor))
                return true;
        // A null or unlisted flavor returns false, since the search uses DataFlavor.equals.
        return false;
    }
    
    /**
     * Returns an object which represents the data to be transferred.
     * This class supplies no data itself, so the result is always null.
     * @param flavor the requested flavor for the data
     */
    public Object getTransferData(DataFlavor flavor)
    {
    	// Even for a supported flavor the result is null, so a drop target has to get its data
    	// from somewhere else.
    	return null;
    }
    
    /**
     * Notification that we no longer own the clipboard contents
     */
    public void lostOwnership(Clipboard clipboard, Transferable contents) 
    {
    }
}
