/*
 * Adapts an AWT DataFlavor to the TransferableFlavor interface by holding it and forwarding each
 * query to it, so GUI code can pass flavors around without the AWT type. TransferableFlavorTypes
 * still reaches the AWT object through the package-private getDataFlavor. setHumanPresentableName
 * changes the wrapped DataFlavor itself, so every holder of that DataFlavor sees the new name.
 */
package com.talrabex.insight.core.insightwizard.gui.dnd;

import com.talrabex.insight.core.insightwizard.gui.dnd.iface.TransferableFlavor;

import java.awt.datatransfer.DataFlavor;

class TransferableFlavorWrapper implements TransferableFlavor
{
    private DataFlavor myFlavor;
	
	TransferableFlavorWrapper(DataFlavor flavor)
	{
		myFlavor = flavor;
	}
	
	/**
	 * Package-private, so only code in this package can reach the wrapped AWT object.
	 */
	DataFlavor getDataFlavor() {return myFlavor;}

    public String getMimeType(){return myFlavor.getMimeType();}
    
    public String getHumanPresentableName(){return myFlavor.getHumanPresentableName();}
    
    public String getPrimaryType(){return myFlavor.getPrimaryType();}
    
    public String getSubType(){return myFlavor.getSubType();}
    
    public String getParameter(String paramName){return myFlavor.getParameter(paramName);}
    
    public void setHumanPresentableName(String humanPresentableName){myFlavor.setHumanPresentableName(humanPresentableName);}
    
    /**
     * This overloads rather than overrides Object.equals, so collections that call equals(Object)
     * do not use it. Like match below, it casts the other flavor to this class, so both sides must
     * be wrappers.
     */
    public boolean equals(TransferableFlavor that){return myFlavor.equals((((TransferableFlavorWrapper)that).myFlavor));}
    
    public boolean match(TransferableFlavor that){return myFlavor.match(((TransferableFlavorWrapper)that).myFlavor);}
    
    public boolean isMimeTypeEqual(String mimeType){return myFlavor.isMimeTypeEqual(mimeType);}
    
    public boolean isMimeTypeSerializedObject(){return myFlavor.isMimeTypeSerializedObject();}
    
    public boolean isFlavorSerializedObjectType(){return myFlavor.isFlavorSerializedObjectType();}
    
    public boolean isFlavorRemoteObjectType(){return myFlavor.isFlavorRemoteObjectType();}
    
    public boolean isFlavorJavaFileListType(){return myFlavor.isFlavorJavaFileListType();}
    
    public boolean isFlavorTextType()  {return myFlavor.isFlavorTextType();}
}
