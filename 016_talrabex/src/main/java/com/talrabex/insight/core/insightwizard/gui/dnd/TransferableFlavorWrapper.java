package com.talrabex.insight.core.insightwizard.gui.dnd;

import com.talrabex.insight.core.insightwizard.gui.dnd.iface.TransferableFlavor;

import java.awt.datatransfer.DataFlavor;

/**
 * This class is part of the de-coupling of Java's Data and Drag n Drop 
 * structures from each of the concrete UIManager classes.  It wraps a
 * DataFlavor behind the TransferableFlavor interface and delegates every
 * call to the wrapped DataFlavor.
 */
class TransferableFlavorWrapper
	implements TransferableFlavor
{	
	
	/**
	 * This DataFlavor is shared, so renaming it through setHumanPresentableName affects every user
	 * of that same instance, including the static DataFlavor constants.
	 */
	private DataFlavor myFlavor;

    /**
     * Wraps the given DataFlavor.
     */
    TransferableFlavorWrapper(DataFlavor flavor)
    {
    	myFlavor = flavor;
    }
    
    /**
     * Returns the wrapped DataFlavor.
     */
    DataFlavor getDataFlavor()
    {
        return myFlavor;
    }
    
	/**
	 * Equivalent to DataFlavor.getMimeType()
	 * @return The type of data in String form
	 */
	public String getMimeType()
	{
		return myFlavor.getMimeType();
	}
	
	/**
	 * Equivalent to DataFlavor.getHumanPresentableName()
	 * @return The human presentable name for the data format
	 */
	public String getHumanPresentableName()
	{
		return myFlavor.getHumanPresentableName();
	}

	/**
	 * Equivalent to DataFlavor.getPrimaryType()
	 * @return the primary type description, if any
	 */
	public String getPrimaryType()
	{
		return myFlavor.getPrimaryType();
	}

	/**
	 * Equivalent to DataFlavor.getSubType()
	 * @return the sub type, if any
	 */
	public String getSubType()
	{
		return myFlavor.getSubType();
	}

	/**
	 * Equivalent to DataFlavor.getParameter(String paramName)
	 * @return the value of the requested parameter
	 */
	public String getParameter(String paramName)
	{
		return myFlavor.getParameter(paramName);
	}

	/**
	 * Equivalent to DataFlavor.setHumanPresentableName(String humanPresentableName)
	 */
	public void setHumanPresentableName(String humanPresentableName)
	{
		// This changes the wrapped DataFlavor in place; wrappers in TransferableFlavorTypes hold
		// the DataFlavor constants themselves.
		myFlavor.setHumanPresentableName(humanPresentableName);
	}
	
	/**
	 * Equivalent to DataFlavor.equals(DataFlavor that)
	 * @return if this and that DataFlavor are equal
	 */
	public boolean equals(TransferableFlavor that)
	{
		// This overloads equals rather than overriding Object.equals, so collections do not use
		// it; a TransferableFlavor that is not a wrapper causes ClassCastException.
		return myFlavor.equals(((TransferableFlavorWrapper) that).myFlavor);
	}

	/**
	 * Equivalent to DataFlavor.match(DataFlavor that)
	 * @return if this and that DataFlavor match
	 */
	public boolean match(TransferableFlavor that)
	{
		// As with equals, the argument must be a TransferableFlavorWrapper.
		return myFlavor.match(((TransferableFlavorWrapper) that).myFlavor);
	}
	
	/**
	 * Equivalent to DataFlavor.isMimeTypeEqual(String mimeType)
	 */
	public boolean isMimeTypeEqual(String mimeType)
	{
		return myFlavor.isMimeTypeEqual(mimeType);
	}
	
	/**
	 * Equivalent to DataFlavor.isMimeTypeSerializedObject()
	 */
	public boolean isMimeTypeSerializedObject()
	{
		return myFlavor.isMimeTypeSerializedObject();
	}
	
	/**
	 * Equivalent to DataFlavor.isFlavorSerializedObjectType()
	 */
	public boolean isFlavorSerializedObjectType()
	{
		return myFlavor.isFlavorSerializedObjectType();
	}
	
	/**
	 * Equivalent to DataFlavor.isFlavorRemoteObjectType()
	 */
	public boolean isFlavorRemoteObjectType()
	{
		return myFlavor.isFlavorRemoteObjectType();
	}
	
	/**
	 * Equivalent to DataFlavor.isFlavorJavaFileListType();
	 */
	public boolean isFlavorJavaFileListType()
	{
		return myFlavor.isFlavorJavaFileListType();
	}
	
	/**
	 * Equivalent to DataFlavor.isFlavorTextType()
	 */
	public boolean isFlavorTextType()
	{
		return myFlavor.isFlavorTextType();
	}
}
