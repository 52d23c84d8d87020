package com.talrabex.insight.admin;

import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;

import java.awt.Color;

import javax.swing.ImageIcon;

/**
 * <p>
 * Convenience class for a color dialog (a JColorChooser in a JDialog). <br>
 * </p>
 */
public class ColorChooser extends EditableDataObject {
    
    /**
     * A reference to the object that will receive a response from the color chooser.
     */
    protected ColorChooserParent colorChooserParent;
    /** The resource string used as the title for all windows generated with this class. */
    protected String editWindowTitle = "";
    /** The string used to identify this color chooser when communicating with the parent. */
    protected String uniqueIdentifier = "";
    /** The edit component strictly for the color being chosen. */
    protected ColorChooserEditComponent editComponent = null;
    
    
    /**
     * Creates a new, titled, ColorChooser that will pass messages along to the supplied colorChooserParent using the
     * supplied uniqueIdentifier to be identified.<br>
     * 
     * @param colorChooserParent A reference to the object that will receive responses from the ColorChooser.
     * @param editWindowTitle The resource string used as the title for all windows generated with this class.
     * @param uniqueIdentifier The string used to identify this color chooser when communicating with the parent.
     */
    public ColorChooser(ColorChooserParent colorChooserParent, String editWindowTitle, String uniqueIdentifier) {
        
        this.colorChooserParent = colorChooserParent;
        this.editWindowTitle = editWindowTitle;
        this.uniqueIdentifier = uniqueIdentifier;
    }
    
    
    /**
     * Accessor method for uniqueIdentifier.
     */
    public String getUniqueIdentifier() {
        return uniqueIdentifier;
    }
    
    
    /**
     * Builds a new component on each call, seeded with the parent's current color. save reads
     * whichever component was built last.
     */
    public EditComponent getEditComponent() {
        editComponent = new ColorChooserEditComponent();
        editComponent.getColorChooser().setColor(colorChooserParent.getColor(this));
        return editComponent;
    }
    
    
    /**
     * Needs getEditComponent to have run first, or editComponent is null. The parent's current
     * color must also be non-null.
     */
    public void save() {
        debugOut("Save...", Debug.HIGH);
        requiresCommit = false;
        
        Color oldColor = colorChooserParent.getColor(this);
        Color newColor = editComponent.getColorChooser().getColor();
        // Only red, green and blue are compared, so a change in alpha alone is not reported to the
        // parent.
        if (hasChanged(oldColor.getRed(), newColor.getRed())
            || hasChanged(oldColor.getGreen(), newColor.getGreen())
            || hasChanged(oldColor.getBlue(), newColor.getBlue())) {
            
            colorChooserParent.setNewColor(this, newColor);
        }
        creationCompleted = true;
        
        // Called after both a changed and an unchanged save, so the parent always learns that the
        // edit has ended.
        colorChooserParent.cancelColorChooserEdit(this);
    }
    
    
    public void cancel() {
        debugOut("Cancel...", Debug.HIGH);
        // Dropping the component means a later save without a new getEditComponent would fail.
        editComponent = null;
        colorChooserParent.cancelColorChooserEdit(this);
    }
    
    
    /**
     * Accessor method for editWindowTitle.<br>
     */
    public String getEditWindowTitle() {
        return editWindowTitle;
    }
    
    
    /**
     * Accessor method for the editWindowIcon.<br>
     */
    public ImageIcon getEditWindowIcon() {
        return IconMaker.createImage("images/collection-server-configurations-node-icon.gif");
    }
    
    
    public static void debugOut(String s) {
        debugOut(s, Debug.MEDIUM);
    }
    
    
    public static void debugOut(String s, int priority) {
        Debug.debugOut("ColorChooser: " + s, priority);
    }
}
