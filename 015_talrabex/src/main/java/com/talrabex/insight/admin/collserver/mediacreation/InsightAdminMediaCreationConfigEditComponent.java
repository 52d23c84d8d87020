/*
 * Builds a Swing panel with three mutually exclusive radio buttons for choosing an image
 * processing scheme: ImageJ, JAI with ImageMagick, or the mbconvert utility. The constructor lays
 * the buttons out in one left-aligned column. The panel sets no initial selection and adds no
 * listeners, so code outside the class reads or changes the choice only through the protected
 * getters.
 */
package com.talrabex.insight.admin.collserver.mediacreation;

import com.talrabex.insight.admin.EditComponent;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

/**
 * Panel that lets the user choose the image processing scheme used by the system: ImageJ, JAI
 * and ImageMagick, or the mbconvert utility.
 */
public class InsightAdminMediaCreationConfigEditComponent extends EditComponent {
    //----------------------------
    // -- Private instance vars --
    //----------------------------

    private ButtonGroup buttonGroup2;
    private JRadioButton imageJRadioButton;
    private JRadioButton imageMagickRadioButton;
    private JRadioButton externalToolRadioButton;

    //---------------------------------------------------------
    // -- InsightAdminMediaCreationConfigEditComponent methods --
    //---------------------------------------------------------

    public InsightAdminMediaCreationConfigEditComponent() {
        initComponents();
    }

    private void initComponents() {
        // Putting all three buttons in this one group means selecting any of them clears the other
        // two; until one is selected, none is.
        buttonGroup2 = new ButtonGroup();
        imageJRadioButton = new JRadioButton();
        imageMagickRadioButton = new JRadioButton();
        externalToolRadioButton = new JRadioButton();

        setLayout(new java.awt.GridBagLayout());

        imageJRadioButton.setText("Use ImageJ");
        buttonGroup2.add(imageJRadioButton);
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        // Rows 1, 2 and 3 stack the buttons vertically in the order they are created, and WEST
        // keeps each one at the left edge of its cell.
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        add(imageJRadioButton, gridBagConstraints);

        imageMagickRadioButton.setText("Use JAI and ImageMagick");
        buttonGroup2.add(imageMagickRadioButton);
        java.awt.GridBagConstraints gridBagConstraints1 =
                new java.awt.GridBagConstraints();
        gridBagConstraints1.gridy = 2;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        add(imageMagickRadioButton, gridBagConstraints1);

        externalToolRadioButton.setText("Use mbconvert utility");
        buttonGroup2.add(externalToolRadioButton);
        java.awt.GridBagConstraints gridBagConstraints2 =
                new java.awt.GridBagConstraints();
        gridBagConstraints2.gridy = 3;
        gridBagConstraints2.anchor = java.awt.GridBagConstraints.WEST;
        add(externalToolRadioButton, gridBagConstraints2);
    }

    /**
     * The button fields are private, so these getters are how other code reads or sets the
     * selection, for example with isSelected or setSelected.
     */
    protected JRadioButton getImageJButton() {
        return imageJRadioButton;
    }

    protected JRadioButton getImageMagickButton() {
        return imageMagickRadioButton;
    }

    protected JRadioButton getExternalToolButton() {
        return externalToolRadioButton;
    }

}
