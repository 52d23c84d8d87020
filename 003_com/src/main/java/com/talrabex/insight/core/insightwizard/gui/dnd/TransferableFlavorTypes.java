/*
 * Publishes a fixed set of four AWT data flavors (plain text, string, image and file list) wrapped
 * as TransferableFlavor objects, and acts as a Transferable and ClipboardOwner for drag-and-drop.
 * getTransferableFlavors hands out the wrappers themselves. getTransferDataFlavors unwraps them
 * into AWT DataFlavor objects in the same order. The static getDataFlavor unwraps any single
 * wrapper.
 */
package com.talrabex.insight.core.insightwizard.gui.dnd;

import com.talrabex.insight.core.insightwizard.gui.dnd.iface.TransferableFlavor;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.util.Arrays;
import java.util.List;

public class TransferableFlavorTypes implements Transferable, ClipboardOwner
{
	// Add instances of your data types here...
	public static final TransferableFlavorWrapper plainTextFlavor = new TransferableFlavorWrapper(DataFlavor.plainTextFlavor);
	public static final TransferableFlavorWrapper localStringFlavor = new TransferableFlavorWrapper(DataFlavor.stringFlavor);
	public static final TransferableFlavorWrapper fileListFlavor = new TransferableFlavorWrapper(DataFlavor.javaFileListFlavor);
	public static final TransferableFlavorWrapper imageFlavor = new TransferableFlavorWrapper(DataFlavor.imageFlavor);
	
	/**
	 * The order here sets the order of getTransferDataFlavors' result (plain text, string, image,
	 * then file list), which differs from the order the fields are declared in.
	 */
	public static final TransferableFlavorWrapper flavors[] = {
		TransferableFlavorTypes.plainTextFlavor,
		TransferableFlavorTypes.localStringFlavor,
		TransferableFlavorTypes.imageFlavor,
		TransferableFlavorTypes.fileListFlavor
	};
	
	/**
	 * Static initialisers run top to bottom, so flavors is already filled when this fixed-size
	 * list view is built over it.
	 */
	private static final List flavorList = Arrays.asList(flavors);

    public synchronized TransferableFlavor[] getTransferableFlavors(){return flavors;}
    
	public synchronized DataFlavor[] getTransferDataFlavors()
	{		
		// A new array is built on each call, so replacing its elements leaves the shared flavors
		// array unchanged.
		DataFlavor dataflavors[] = new DataFlavor[flavors.length];
		for (int ix = 0; ix < dataflavors.length; ix++)
		{
			dataflavors[ix] = flavors[ix].getDataFlavor();
		}
		return dataflavors;
	}
	
	public static DataFlavor getDataFlavor(TransferableFlavor flavor)
	{
		// The cast requires a TransferableFlavorWrapper, such as one of the constants above; any
		// other TransferableFlavor implementation raises ClassCastException.
		return ((TransferableFlavorWrapper) flavor).getDataFlavor();
	}

	public boolean isDataFlavorSupported(DataFlavor flavor)
	{
		return flavorList.contains(flavor);
	}

	public Object getTransferData(DataFlavor flavor)
	{
		// don't need to implement this.
		return null;
	}

	// Do nothing, but we have to be ClipboardOwners to do the transfer.
	public void lostOwnership(Clipboard clip, Transferable trans)
	{		
	}
}
