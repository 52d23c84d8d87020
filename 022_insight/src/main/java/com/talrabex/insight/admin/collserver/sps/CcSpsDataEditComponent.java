/*
 * Builds the Swing form used to edit one SPS data row: a label and an input for each of the six
 * values, laid out in a GridBagLayout. Labels sit in column 0 anchored east and inputs in column 2
 * anchored west, one row each. The combo boxes start empty. CcSpsData fills them, sets the text
 * fields, and reads the user's input back through the protected getters, which return the live
 * widgets rather than copies of their values.
 */
package com.talrabex.insight.admin.collserver.sps;

import com.talrabex.insight.admin.EditComponent;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class CcSpsDataEditComponent extends EditComponent {

    /**
     * Each value has a label and an input widget; only the inputs are exposed through getters.
     */
    private JLabel spsNumberLabel;
    private JTextField spsNumberField;
    private JLabel resolutionSizeLabel;
    private JTextField resolutionSizeField;
    private JLabel collectionIDLabel;
    private JTextField collectionIDField;
    private JLabel mediaTypeLabel;
    private JComboBox mediaTypeComboBox;
    private JLabel formatLabel;
    private JComboBox formatComboBox;
    private JLabel urlLabel;
    private JTextField urlField;

    public CcSpsDataEditComponent() {
        initComponents();
    }

    /**
     * All widgets are created before any layout work, so each add call below receives an existing
     * component.
     */
    private void initComponents() {
        spsNumberLabel = new JLabel();
        spsNumberField = new JTextField();
        resolutionSizeLabel = new JLabel();
        resolutionSizeField = new JTextField();
        collectionIDLabel = new JLabel();
        collectionIDField = new JTextField();
        mediaTypeLabel = new JLabel();
        mediaTypeComboBox = new JComboBox();
        formatLabel = new JLabel();
        formatComboBox = new JComboBox();
        urlLabel = new JLabel();
        urlField = new JTextField();
        // The rows used are 0, 2, 4, 6, 7 and 10, and column 1 is never filled. GridBagLayout
        // gives empty rows and columns no size, so these gaps add no space; spacing comes from the
        // insets.
        setLayout(new GridBagLayout());
        spsNumberLabel.setText("SPS Number:");
        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        // A bottom inset of 10 separates the rows, and a right inset of 20 keeps each label away
        // from its input.
        gridBagConstraints1.insets = new Insets(0, 0, 10, 20);
        gridBagConstraints1.anchor = GridBagConstraints.EAST;
        add(spsNumberLabel, gridBagConstraints1);

        // The numeric fields have a fixed preferred size of 50 by 21 pixels, which suits short
        // numbers; the URL field is wider.
        spsNumberField.setPreferredSize(new Dimension(50, 21));
        GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
        gridBagConstraints3.gridx = 2;
        gridBagConstraints3.gridy = 0;
        gridBagConstraints3.insets = new Insets(0, 0, 10, 20);
        gridBagConstraints3.anchor = GridBagConstraints.WEST;
        add(spsNumberField, gridBagConstraints3);

        resolutionSizeLabel.setText("Resolution Size:");
        GridBagConstraints gridbagconstraints = new GridBagConstraints();
        gridbagconstraints.gridx = 0;
        gridbagconstraints.gridy = 2;
        gridbagconstraints.insets = new Insets(0, 0, 10, 20);
        gridbagconstraints.anchor = GridBagConstraints.EAST;
        add(resolutionSizeLabel, gridbagconstraints);

        resolutionSizeField.setPreferredSize(new Dimension(50, 21));
        GridBagConstraints gridbagconstraints1 = new GridBagConstraints();
        gridbagconstraints1.gridx = 2;
        gridbagconstraints1.gridy = 2;
        gridbagconstraints1.insets = new Insets(0, 0, 10, 20);
        gridbagconstraints1.anchor = GridBagConstraints.WEST;
        add(resolutionSizeField, gridbagconstraints1);

        collectionIDLabel.setText("Collection ID:");
        GridBagConstraints gridbagconstraints2 = new GridBagConstraints();
        gridbagconstraints2.gridx = 0;
        gridbagconstraints2.gridy = 4;
        gridbagconstraints2.insets = new Insets(0, 0, 10, 20);
        gridbagconstraints2.anchor = GridBagConstraints.EAST;
        add(collectionIDLabel, gridbagconstraints2);

        collectionIDField.setPreferredSize(new Dimension(50, 21));
        GridBagConstraints gridbagconstraints3 = new GridBagConstraints();
        gridbagconstraints3.gridx = 2;
        gridbagconstraints3.gridy = 4;
        gridbagconstraints3.insets = new Insets(0, 0, 10, 20);
        gridbagconstraints3.anchor = GridBagConstraints.WEST;
        add(collectionIDField, gridbagconstraints3);

        mediaTypeLabel.setText("Media Type:");
        GridBagConstraints gridbagconstraints4 = new GridBagConstraints();
        gridbagconstraints4.gridx = 0;
        gridbagconstraints4.gridy = 6;
        gridbagconstraints4.insets = new Insets(0, 0, 10, 20);
        gridbagconstraints4.anchor = GridBagConstraints.EAST;
        add(mediaTypeLabel, gridbagconstraints4);
        GridBagConstraints gridbagconstraints5 = new GridBagConstraints();
        gridbagconstraints5.gridx = 2;
        gridbagconstraints5.gridy = 6;
        // The combo boxes have a right inset of 0, unlike the text fields, so they reach the edge
        // of their cell.
        gridbagconstraints5.insets = new Insets(0, 0, 10, 0);
        gridbagconstraints5.anchor = GridBagConstraints.WEST;
        add(mediaTypeComboBox, gridbagconstraints5);
        formatLabel.setText("Format:");
        // The format label alone has preferred, minimum and maximum size all set to 67 by 17, so
        // the layout cannot stretch or shrink it.
        formatLabel.setPreferredSize(new Dimension(67, 17));
        formatLabel.setMinimumSize(new Dimension(67, 17));
        formatLabel.setMaximumSize(new Dimension(67, 17));
        GridBagConstraints gridbagconstraints6 = new GridBagConstraints();
        gridbagconstraints6.gridx = 0;
        gridbagconstraints6.gridy = 7;
        gridbagconstraints6.insets = new Insets(0, 0, 10, 20);
        gridbagconstraints6.anchor = GridBagConstraints.EAST;
        add(formatLabel, gridbagconstraints6);
        GridBagConstraints gridbagconstraints7 = new GridBagConstraints();
        gridbagconstraints7.gridx = 2;
        gridbagconstraints7.gridy = 7;
        gridbagconstraints7.insets = new Insets(0, 0, 10, 0);
        gridbagconstraints7.anchor = GridBagConstraints.WEST;
        add(formatComboBox, gridbagconstraints7);
        urlLabel.setText("URL:");
        GridBagConstraints gridbagconstraints8 = new GridBagConstraints();
        gridbagconstraints8.gridx = 0;
        gridbagconstraints8.gridy = 10;
        gridbagconstraints8.insets = new Insets(0, 0, 10, 20);
        gridbagconstraints8.anchor = GridBagConstraints.EAST;
        add(urlLabel, gridbagconstraints8);
        // At 300 pixels wide, the URL field is the widest input and sets the width of column 2.
        urlField.setPreferredSize(new Dimension(300, 21));
        GridBagConstraints gridbagconstraints9 = new GridBagConstraints();
        gridbagconstraints9.gridx = 2;
        gridbagconstraints9.gridy = 10;
        gridbagconstraints9.insets = new Insets(0, 0, 10, 20);
        gridbagconstraints9.anchor = GridBagConstraints.WEST;
        add(urlField, gridbagconstraints9);
    }

    /**
     * Protected access limits callers to subclasses and this package, such as CcSpsData. Changes
     * made through these references show directly in the form.
     */
    protected JTextField getSpsNumberField() {
        return spsNumberField;
    }

    protected JTextField getResolutionSizeField() {
        return resolutionSizeField;
    }

     protected JTextField getCollectionIDField() {
        return collectionIDField;
    }
     
     /**
      * Returned empty until the caller adds items; save casts the selected item to String.
      */
     protected JComboBox getMediaTypeComboBox() {
         return mediaTypeComboBox;
     }
     protected JComboBox getFormatComboBox() {
         return formatComboBox;
     }
     protected JTextField getUrlField() {
         return urlField;
     }
}
