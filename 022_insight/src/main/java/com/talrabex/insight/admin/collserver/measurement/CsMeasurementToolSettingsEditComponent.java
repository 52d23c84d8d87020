/*
 * Builds a Swing input form for measurement tool settings: four width widgets, four height
 * widgets, a metric box and a metric name map field, each beside a right-aligned label on a
 * GridBagLayout. The constructor creates and places every widget once. Nothing here fills the
 * combo boxes or reads the values, so callers reach the widgets through the protected getters and
 * work with them directly. Rows use only even gridy values from 2 to 20. Empty rows in a
 * GridBagLayout take no height, so the odd numbers leave room to insert a row without renumbering.
 */
package com.talrabex.insight.admin.collserver.measurement;

import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.verifier.NonEmptyJComboBoxVerifier;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * CsMeasurementToolSettings Editor for the IR Administrator.
 */
public class CsMeasurementToolSettingsEditComponent extends EditComponent {
    // field members
    private JLabel widthFieldLabel;
    /**
     * Width group: the field, qualifier field and metric field are combo boxes, and the qualifier
     * value is free text. The height group below has the same shape.
     */
    private JComboBox widthFieldComboBox;
    private JLabel widthQualifierFieldLabel;
    private JComboBox widthQualifierFieldComboBox;
    private JLabel widthQualifierValueLabel;
    private JTextField widthQualifierValueField;
    private JLabel widthMetricFieldLabel;
    private JComboBox widthMetricFieldComboBox;

    private JLabel heightFieldLabel;
    private JComboBox heightFieldComboBox;
    private JLabel heightQualifierFieldLabel;
    private JComboBox heightQualifierFieldComboBox;
    private JLabel heightQualifierValueLabel;
    private JTextField heightQualifierValueField;
    private JLabel heightMetricFieldLabel;
    private JComboBox heightMetricFieldComboBox;

    /**
     * Metric settings: a combo box for the metric and a free-text name map field.
     */
    private JLabel metricLabel;
    private JComboBox metricComboBox;
    private JLabel metricNameMapLabel;
    private JTextField metricNameMapField;


    /**
     * Creates new form CsMeasurementToolSettingsEditComponent
     */
    public CsMeasurementToolSettingsEditComponent() {
        // Every widget field stays null until initComponents runs, so nothing may use the getters
        // before construction completes.
        initComponents();
    }//END CONSTRUCTOR


    /**
     *  Build the GUI.
     */
    private void initComponents() {
        // All widgets are created before any is added, and the combo boxes start with empty models
        // whose items must be supplied by the caller.
        widthFieldLabel = new JLabel();
        widthFieldComboBox = new JComboBox();

        widthQualifierFieldLabel = new JLabel();
        widthQualifierFieldComboBox = new JComboBox();

        widthQualifierValueLabel = new JLabel();
        widthQualifierValueField = new JTextField();

        widthMetricFieldLabel = new JLabel();
        widthMetricFieldComboBox = new JComboBox();

        heightFieldLabel = new JLabel();
        heightFieldComboBox = new JComboBox();

        heightQualifierFieldLabel = new JLabel();
        heightQualifierFieldComboBox = new JComboBox();

        heightQualifierValueLabel = new JLabel();
        heightQualifierValueField = new JTextField();

        heightMetricFieldLabel = new JLabel();
        heightMetricFieldComboBox = new JComboBox();

        metricLabel = new JLabel();
        metricComboBox = new JComboBox();

        metricNameMapLabel = new JLabel();
        metricNameMapField = new JTextField();

        // The layout must be set before the adds below, because the GridBagConstraints passed to
        // add only take effect under a GridBagLayout.
        setLayout(new GridBagLayout());

        //=============================================================

        widthFieldLabel.setText("Width Field:");
        // Label pattern: column 0, anchored EAST so each label's text ends flush against the input
        // column. The 3-pixel insets on every side give 6 pixels between neighbouring cells.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.insets = new Insets(3,3,3,3);
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        add(widthFieldLabel, gridBagConstraints);

        // Swing checks this verifier when focus tries to leave the box, and if it rejects the
        // current value, focus stays here.
        widthFieldComboBox.setInputVerifier(new NonEmptyJComboBoxVerifier());
        GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
        gridBagConstraints10.gridx = 1;
        gridBagConstraints10.gridy = 2;
        // Combo boxes span columns 1 and 2 and fill horizontally, so all of them share one width,
        // set by the widest component in those columns.
        gridBagConstraints10.gridwidth = 2;
        gridBagConstraints10.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints10.insets = new Insets(3,3,3,3);
        add(widthFieldComboBox, gridBagConstraints10);

        widthQualifierFieldLabel.setText("Width Qualifier Field:");
        GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
        gridBagConstraints7.gridx = 0;
        gridBagConstraints7.gridy = 4;
        gridBagConstraints7.insets = new Insets(3,3,3,3);
        gridBagConstraints7.anchor = GridBagConstraints.EAST;
        add(widthQualifierFieldLabel, gridBagConstraints7);

        widthQualifierFieldComboBox.setInputVerifier(new NonEmptyJComboBoxVerifier());
        GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
        gridBagConstraints11.gridx = 1;
        gridBagConstraints11.gridy = 4;
        gridBagConstraints11.gridwidth = 2;
        gridBagConstraints11.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints11.insets = new Insets(3,3,3,3);
        add(widthQualifierFieldComboBox, gridBagConstraints11);

        widthQualifierValueLabel.setText("Width Qualifier Value:");
        // No gridx is set, so it stays RELATIVE. On a row with nothing added yet, GridBagLayout
        // places this label in column 0, and the value field added next lands in column 1.
        GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
        gridBagConstraints2.gridy = 6;
        gridBagConstraints2.insets = new Insets(3,3,3,3);
        gridBagConstraints2.anchor = GridBagConstraints.EAST;
        add(widthQualifierValueLabel, gridBagConstraints2);

        // A JTextField built with no text and no column count has almost no preferred width. The
        // fixed 150 by 21 size gives it a usable box, since its constraints set no fill.
        widthQualifierValueField.setPreferredSize(new Dimension(150, 21));
        GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
        gridBagConstraints8.gridy = 6;
        gridBagConstraints8.insets = new Insets(3,3,3,3);
        // Anchored WEST with no fill and a width of one column, the field keeps its 150-pixel size
        // at the left of column 1 rather than stretching like the combo boxes.
        gridBagConstraints8.anchor = GridBagConstraints.WEST;
        add(widthQualifierValueField, gridBagConstraints8);

        widthMetricFieldLabel.setText("Width Metric Field:");
        GridBagConstraints gridBagConstraintsw1 = new GridBagConstraints();
        gridBagConstraintsw1.gridx = 0;
        gridBagConstraintsw1.gridy = 8;
        gridBagConstraintsw1.insets = new Insets(3,3,3,3);
        gridBagConstraintsw1.anchor = GridBagConstraints.EAST;
        add(widthMetricFieldLabel, gridBagConstraintsw1);

        // Same verifier pattern as the other combo boxes. All six combo boxes carry one each,
        // while the three text fields carry none, so the form sets no input check on the qualifier
        // values or the name map.
        widthMetricFieldComboBox.setInputVerifier(new NonEmptyJComboBoxVerifier());
        GridBagConstraints gridBagConstraintsw2 = new GridBagConstraints();
        gridBagConstraintsw2.gridx = 1;
        gridBagConstraintsw2.gridy = 8;
        gridBagConstraintsw2.gridwidth = 2;
        gridBagConstraintsw2.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraintsw2.insets = new Insets(3,3,3,3);
        add(widthMetricFieldComboBox, gridBagConstraintsw2);

        heightFieldLabel.setText("Height Field:");
        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 10;
        gridBagConstraints1.insets = new Insets(3,3,3,3);
        gridBagConstraints1.anchor = GridBagConstraints.EAST;
        add(heightFieldLabel, gridBagConstraints1);

        // Row 10 begins the height group, which mirrors the width group's rows 2 to 8 shifted down
        // by eight.
        heightFieldComboBox.setInputVerifier(new NonEmptyJComboBoxVerifier());
        GridBagConstraints gridBagConstraints102 = new GridBagConstraints();
        gridBagConstraints102.gridx = 1;
        gridBagConstraints102.gridy = 10;
        gridBagConstraints102.gridwidth = 2;
        gridBagConstraints102.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints102.insets = new Insets(3,3,3,3);
        add(heightFieldComboBox, gridBagConstraints102);

        heightQualifierFieldLabel.setText("Height Qualifier Field:");
        GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
        gridBagConstraints3.gridx = 0;
        gridBagConstraints3.gridy = 12;
        gridBagConstraints3.insets = new Insets(3,3,3,3);
        gridBagConstraints3.anchor = GridBagConstraints.EAST;
        add(heightQualifierFieldLabel, gridBagConstraints3);

        heightQualifierFieldComboBox.setInputVerifier(new NonEmptyJComboBoxVerifier());
        GridBagConstraints gridBagConstraints112 = new GridBagConstraints();
        gridBagConstraints112.gridx = 1;
        gridBagConstraints112.gridy = 12;
        gridBagConstraints112.gridwidth = 2;
        gridBagConstraints112.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints112.insets = new Insets(3,3,3,3);
        add(heightQualifierFieldComboBox, gridBagConstraints112);

        heightQualifierValueLabel.setText("Height Qualifier Value:");
        GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
        gridBagConstraints4.gridy = 14;
        gridBagConstraints4.insets = new Insets(3,3,3,3);
        gridBagConstraints4.anchor = GridBagConstraints.EAST;
        add(heightQualifierValueLabel, gridBagConstraints4);

        // Same fixed size and WEST anchor as the width qualifier value field at row 6, keeping the
        // two aligned at the left of column 1.
        heightQualifierValueField.setPreferredSize(new Dimension(150, 21));
        GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
        gridBagConstraints12.gridy = 14;
        gridBagConstraints12.insets = new Insets(3,3,3,3);
        gridBagConstraints12.anchor = GridBagConstraints.WEST;
        add(heightQualifierValueField, gridBagConstraints12);

        heightMetricFieldLabel.setText("Height Metric Field:");
        GridBagConstraints gridBagConstraintsh1 = new GridBagConstraints();
        gridBagConstraintsh1.gridx = 0;
        gridBagConstraintsh1.gridy = 16;
        gridBagConstraintsh1.insets = new Insets(3,3,3,3);
        gridBagConstraintsh1.anchor = GridBagConstraints.EAST;
        add(heightMetricFieldLabel, gridBagConstraintsh1);

        heightMetricFieldComboBox.setInputVerifier(new NonEmptyJComboBoxVerifier());
        GridBagConstraints gridBagConstraintsh2 = new GridBagConstraints();
        gridBagConstraintsh2.gridx = 1;
        gridBagConstraintsh2.gridy = 16;
        gridBagConstraintsh2.gridwidth = 2;
        gridBagConstraintsh2.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraintsh2.insets = new Insets(3,3,3,3);
        add(heightMetricFieldComboBox, gridBagConstraintsh2);

        // The metric row reuses the combo layout from the width and height groups, at row 18.
        metricLabel.setText("Metric:");
        GridBagConstraints gridBagConstraintsm1 = new GridBagConstraints();
        gridBagConstraintsm1.gridx = 0;
        gridBagConstraintsm1.gridy = 18;
        gridBagConstraintsm1.insets = new Insets(3,3,3,3);
        gridBagConstraintsm1.anchor = GridBagConstraints.EAST;
        add(metricLabel, gridBagConstraintsm1);

        metricComboBox.setInputVerifier(new NonEmptyJComboBoxVerifier());
        GridBagConstraints gridBagConstraintsm2 = new GridBagConstraints();
        gridBagConstraintsm2.gridx = 1;
        gridBagConstraintsm2.gridy = 18;
        gridBagConstraintsm2.gridwidth = 2;
        gridBagConstraintsm2.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraintsm2.insets = new Insets(3,3,3,3);
        add(metricComboBox, gridBagConstraintsm2);

        metricNameMapLabel.setText("Metric Name Map:");
        GridBagConstraints gridBagConstraintsnm1 = new GridBagConstraints();
        // Like the qualifier value rows, the name map row leaves gridx RELATIVE, so label and
        // field fall into columns 0 and 1 in the order they are added. Swapping these two add
        // calls would swap their columns.
        gridBagConstraintsnm1.gridy = 20;
        gridBagConstraintsnm1.insets = new Insets(3,3,3,3);
        gridBagConstraintsnm1.anchor = GridBagConstraints.EAST;
        add(metricNameMapLabel, gridBagConstraintsnm1);

        // Fixed size as for the qualifier value fields. A longer name map scrolls inside the
        // 150-pixel box rather than widening the form.
        metricNameMapField.setPreferredSize(new Dimension(150, 21));
        GridBagConstraints gridBagConstraintsnm2 = new GridBagConstraints();
        gridBagConstraintsnm2.gridy = 20;
        gridBagConstraintsnm2.insets = new Insets(3,3,3,3);
        gridBagConstraintsnm2.anchor = GridBagConstraints.WEST;
        add(metricNameMapField, gridBagConstraintsnm2);
    }//END METHOD initComponents


    /**
     *  Returns the Width Field ID Combo Box.
     *
     *  @return the Width Field ID Combo Box.
     */
    protected JComboBox getWidthFieldComboBox() {
        // Returns the live widget, not a copy, so selecting an item through it changes what the
        // form shows.
        return widthFieldComboBox;
    }//END METHOD getWidthFieldComboBox


    /**
     *  Returns the Width Qualifier Field ID Combo Box.
     *
     *  @return the Width Qualifier Field ID Combo Box.
     */
    protected JComboBox getWidthQualifierFieldComboBox() {
        return widthQualifierFieldComboBox;
    }//END METHOD getWidthQualifierFieldComboBox


    /**
     *  Returns the Width Qualifier Value Field.
     *
     *  @return the Width Qualifier Value Field.
     */
    protected JTextField getWidthQualifierValueField() {
        // The text field returned here accepts any text, including an empty string, since it has
        // no verifier.
        return widthQualifierValueField;
    }//END METHOD getWidthQualifierValueField


    /**
     *  Returns the Width Metric Field ID Combo Box.
     *
     *  @return the Width Metric Field ID Combo Box.
     */
    protected JComboBox getWidthMetricFieldComboBox() {
        return widthMetricFieldComboBox;
    }//END METHOD getWidthMetricFieldComboBox


    /**
     *  Returns the Height Field ID Combo Box.
     *
     *  @return the Height Field ID Combo Box.
     */
    protected JComboBox getHeightFieldComboBox() {
        return heightFieldComboBox;
    }//END METHOD getHeightFieldComboBox


    /**
     *  Returns the Height Qualifier Field ID Combo Box.
     *
     *  @return the Height Qualifier Field ID Combo Box.
     */
    protected JComboBox getHeightQualifierFieldComboBox() {
        return heightQualifierFieldComboBox;
    }//END METHOD getHeightQualifierFieldComboBox


    /**
     *  Returns the Height Qualifier Value Field.
     *
     *  @return the Height Qualifier Value Field.
     */
    protected JTextField getHeightQualifierValueField() {
        return heightQualifierValueField;
    }//END METHOD getHeightQualifierValueField


    /**
     *  Returns the Height Metric Field ID Combo Box.
     *
     *  @return the Height Metric Field ID Combo Box.
     */
    protected JComboBox getHeightMetricFieldComboBox() {
        return heightMetricFieldComboBox;
    }//END METHOD getHeightMetricFieldComboBox


    /**
     *  Returns the Metric Combo Box.
     *
     *  @return the Metric Combo Box.
     */
    protected JComboBox getMetricComboBox() {
        // The metric combo box has no items until the caller adds them.
        return metricComboBox;
    }//END METHOD getMetricComboBox


    /**
     *  Returns the Metric Name Map Field.
     *
     *  @return the Metric Name Map Field.
     */
    protected JTextField getMetricNameMapField() {
        // Last getter. Together the ten getters cover every input widget, while the labels stay
        // private with no accessor.
        return metricNameMapField;
    }//END METHOD getMetricNameMapField

}//END CLASS CsMeasurementToolSettingsEditComponent
