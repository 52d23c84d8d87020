package com.talrabex.insight.client.dnd;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.util.List;

/**
 * The data of a drag and drop within the Insight client: a list of files or
 * a text.  <code>flavors</code> names the flavors that the client's drop
 * targets accept, in the order they prefer them.
 */
public class DnDTransferable implements Transferable
{
	/** The flavors a drop target of the client takes: a file list or a text */
	public static final DataFlavor[] flavors = {
		DataFlavor.javaFileListFlavor,
		DataFlavor.stringFlavor
	};

	/** The dragged data: a List of Files or a String */
	protected Object data;

	public DnDTransferable(Object data)
	{
		this.data = data;
	}

	public DataFlavor[] getTransferDataFlavors()
	{
		// A file list offers both flavors, files first; any other data offers text alone.
		return (data instanceof List) ? new DataFlavor[] { flavors[0], flavors[1] } : new DataFlavor[] { flavors[1] };
	}

	public boolean isDataFlavorSupported(DataFlavor flavor)
	{
		DataFlavor[] own = getTransferDataFlavors();

		for(int i = 0; i < own.length; i++)
			if(own[i].equals(flavor))
				return true;

		return false;
	}

	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException
	{
		if(!isDataFlavorSupported(flavor))
			throw new UnsupportedFlavorException(flavor);

		// A file list asked for as text becomes one line per item (the absolute path of a File,
		// String.valueOf otherwise), with no trailing newline.
		if(flavor.equals(DataFlavor.stringFlavor) && data instanceof List)
		{
			StringBuffer text = new StringBuffer();
			for(int i = 0; i < ((List)data).size(); i++)
			{
				Object item = ((List)data).get(i);
				if(i > 0)
					text.append('\n');
				text.append(item instanceof File ? ((File)item).getAbsolutePath() : String.valueOf(item));
			}
			return text.toString();
		}

		// Otherwise the data is returned as held, the List itself for the file list flavor.
		return data;
	}
}
