package com.talrabex.insight.admin;

import java.awt.Color;

/**
 * <p>
 * Interface properties for a color dialog's parent. <br>
 * </p>
 */
public interface ColorChooserParent {
    
    /**
     * Returns the color shown when the chooser opens. save also compares against it, so it should
     * not return null.
     */
    public Color getColor(ColorChooser colorChooser);
    
    
    /**
     * Called only when red, green or blue differs.
     */
    public void setNewColor(ColorChooser colorChooser, Color newColor);
    
    
    /**
     * Called at the end of both save and cancel.
     */
    public void cancelColorChooserEdit(ColorChooser colorChooser);
    
}
