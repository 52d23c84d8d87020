package com.talrabex.insight.admin;

import java.awt.GridLayout;

import javax.swing.JColorChooser;

/**
 * <p>
 * Insight EDS color chooser. <br>
 * </p>
 */
public class ColorChooserEditComponent extends EditComponent {
    
    private JColorChooser colorChooser;
    
    
    /**
     * Creates new form ColorChooserEditComponent
     */
    public ColorChooserEditComponent() {
        initComponents();
    }
    
    
    /**
     * Initializes the swing components of this ColorChooserEditComponent.<br>
     */
    private void initComponents() {
        
        colorChooser = new JColorChooser();
        
        // One row with any number of columns, so the single chooser fills the whole panel.
        setLayout(new GridLayout(1, 0));
        add(colorChooser);
    }
    
    
    public JColorChooser getColorChooser() {
        return colorChooser;
    }
    
    
    
}
