/*
 * Swing panel that lays out labeled controls for editing one record relationship in a
 * GridBagLayout. The constructor builds every control, so the getters return them right away;
 * CcMedeEntityRelationship fills them in getEditComponent and reads them back in save. Each row
 * pairs a right-aligned label with its control, and because gridx is left at its relative default,
 * components are placed left to right in the order they are added within a row.
 */
package com.talrabex.insight.admin.collserver.inscribe;

import com.talrabex.insight.admin.EditComponent;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTextField;

/**
 * Edit panel rendered for a record relationship.
 *
 * @see CcMedeEntityRelationship
 */
public class CcMedeEntityRelationshipEditComponent extends EditComponent
{
    // Variable declaration
    private javax.swing.JLabel entityTypeLabel;
    /**
     * The four combo boxes hold "ID - name" strings, plus a leading "None" item in the join and
     * source map table boxes; the owning record parses the number before the first space.
     */
    private javax.swing.JComboBox entityTypeComboBox;
    private javax.swing.JLabel relEntityTypeLabel;
    private javax.swing.JComboBox relEntityTypeComboBox;
    private javax.swing.JLabel joinLabel;
    private javax.swing.JComboBox joinComboBox;
    private javax.swing.JLabel sourceMapTableLabel;
    private javax.swing.JComboBox sourceMapTableComboBox;
    private javax.swing.JLabel relatedEntitiesAllowedLabel;
    private javax.swing.JLabel relatedEntitiesAllowedLabel2;
    /**
     * Free text that the owning record parses as an integer; its save step keeps the old count if
     * parsing fails.
     */
    private javax.swing.JTextField relatedEntitiesAllowedField;
    private javax.swing.JLabel publishRelatedMediaLabel;
    private javax.swing.JCheckBox publishRelatedMediaCheckBox;

    public CcMedeEntityRelationshipEditComponent()
    {
        initComponents();
    }
    
    /**
     * Components are added row by row using gridy 0, 1, 2, 4, 5, 6 and 7; no component uses row 3,
     * and row 6 holds only the hint label under the count field.
     */
    private void initComponents()
    {
        this.entityTypeLabel = new javax.swing.JLabel();
        this.entityTypeComboBox = new javax.swing.JComboBox();
        this.relEntityTypeLabel = new javax.swing.JLabel();
        this.relEntityTypeComboBox = new javax.swing.JComboBox();
        this.joinLabel = new javax.swing.JLabel();
        this.joinComboBox = new javax.swing.JComboBox();
        this.sourceMapTableLabel = new javax.swing.JLabel();
        this.sourceMapTableComboBox = new javax.swing.JComboBox();
        this.relatedEntitiesAllowedLabel = new javax.swing.JLabel();
        this.relatedEntitiesAllowedLabel2 = new javax.swing.JLabel();
        this.relatedEntitiesAllowedField = new javax.swing.JTextField();
        this.publishRelatedMediaLabel = new javax.swing.JLabel();
        this.publishRelatedMediaCheckBox = new javax.swing.JCheckBox();

        setLayout(new java.awt.GridBagLayout());

        entityTypeLabel.setText("Record Type:");
        java.awt.GridBagConstraints gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.insets = new java.awt.Insets(3, 3, 3, 3);
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.EAST;
        add(entityTypeLabel, gridBagConstraints1);

        // All four combo boxes get the same 300 by 26 preferred size, so their column lines up
        // across rows.
        entityTypeComboBox.setPreferredSize(new java.awt.Dimension(300, 26));
        java.awt.GridBagConstraints gridBagConstraints2 = new java.awt.GridBagConstraints();
        gridBagConstraints2.gridy = 0;
        gridBagConstraints2.insets = new java.awt.Insets(3, 3, 3, 3);
        add(entityTypeComboBox, gridBagConstraints2);

        relEntityTypeLabel.setText("Related Record Type:");
        java.awt.GridBagConstraints gridBagConstraints3 = new java.awt.GridBagConstraints();
        gridBagConstraints3.gridy = 1;
        gridBagConstraints3.insets = new java.awt.Insets(3, 3, 3, 3);
        gridBagConstraints3.anchor = java.awt.GridBagConstraints.EAST;
        add(relEntityTypeLabel, gridBagConstraints3);

        relEntityTypeComboBox.setPreferredSize(new java.awt.Dimension(300, 26));
        java.awt.GridBagConstraints gridBagConstraints4 = new java.awt.GridBagConstraints();
        gridBagConstraints4.gridy = 1;
        gridBagConstraints4.insets = new java.awt.Insets(3, 3, 3, 3);
        add(relEntityTypeComboBox, gridBagConstraints4);

        joinLabel.setText("Join:");
        java.awt.GridBagConstraints gridBagConstraints5 = new java.awt.GridBagConstraints();
        gridBagConstraints5.gridy = 2;
        gridBagConstraints5.insets = new java.awt.Insets(3, 3, 3, 3);
        gridBagConstraints5.anchor = java.awt.GridBagConstraints.EAST;
        add(joinLabel, gridBagConstraints5);

        joinComboBox.setPreferredSize(new java.awt.Dimension(300, 26));
        java.awt.GridBagConstraints gridBagConstraints6 = new java.awt.GridBagConstraints();
        gridBagConstraints6.gridy = 2;
        gridBagConstraints6.insets = new java.awt.Insets(3, 3, 3, 3);
        add(joinComboBox, gridBagConstraints6);

        sourceMapTableLabel.setText("Source Map Table:");
        java.awt.GridBagConstraints gridBagConstraints7 = new java.awt.GridBagConstraints();
        gridBagConstraints7.gridy = 4;
        gridBagConstraints7.insets = new java.awt.Insets(3, 3, 3, 3);
        gridBagConstraints7.anchor = java.awt.GridBagConstraints.EAST;
        add(sourceMapTableLabel, gridBagConstraints7);

        sourceMapTableComboBox.setPreferredSize(new java.awt.Dimension(300, 26));
        java.awt.GridBagConstraints gridBagConstraints8 = new java.awt.GridBagConstraints();
        gridBagConstraints8.gridy = 4;
        gridBagConstraints8.insets = new java.awt.Insets(3, 3, 3, 3);
        add(sourceMapTableComboBox, gridBagConstraints8);

        relatedEntitiesAllowedLabel.setText("Repeating Record Count:");
        java.awt.GridBagConstraints gridBagConstraints9 = new java.awt.GridBagConstraints();
        gridBagConstraints9.gridy = 5;
        gridBagConstraints9.insets = new java.awt.Insets(3, 3, 3, 3);
        gridBagConstraints9.anchor = java.awt.GridBagConstraints.EAST;
        add(relatedEntitiesAllowedLabel, gridBagConstraints9);

        relatedEntitiesAllowedField.setPreferredSize(new java.awt.Dimension(50, 21));
        // The verifier is attached as the field's Swing InputVerifier, which is consulted when
        // focus tries to leave the field; save still guards against non-integer text on its own.
        relatedEntitiesAllowedField.setInputVerifier(new com.talrabex.insight.admin.verifier.IntegerJTextComponentVerifier(false));
        java.awt.GridBagConstraints gridBagConstraints10 = new java.awt.GridBagConstraints();
        gridBagConstraints10.gridy = 5;
        gridBagConstraints10.insets = new java.awt.Insets(3, 3, 3, 3);
        gridBagConstraints10.anchor = java.awt.GridBagConstraints.WEST;
        add(relatedEntitiesAllowedField, gridBagConstraints10);

        // This hint sits alone in row 6; its NORTHEAST anchor places it at the top right of its
        // cell, just below the count row.
        relatedEntitiesAllowedLabel2.setText("(0 = No Limit)");
        java.awt.GridBagConstraints gridBagConstraints13 = new java.awt.GridBagConstraints();
        gridBagConstraints13.gridy = 6;
        gridBagConstraints13.insets = new java.awt.Insets(3, 3, 3, 3);
        gridBagConstraints13.anchor = java.awt.GridBagConstraints.NORTHEAST;
        add(relatedEntitiesAllowedLabel2, gridBagConstraints13);

        publishRelatedMediaLabel.setText("Publish Related Media:");
        // Instead of an EAST anchor, this label fills its whole cell and right-aligns its text,
        // which lines it up with the other right-anchored labels.
        publishRelatedMediaLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        java.awt.GridBagConstraints gridBagConstraints11 = new java.awt.GridBagConstraints();
        gridBagConstraints11.gridy = 7;
        gridBagConstraints11.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints11.insets = new java.awt.Insets(3, 3, 3, 3);
        add(publishRelatedMediaLabel, gridBagConstraints11);

        java.awt.GridBagConstraints gridBagConstraints12 = new java.awt.GridBagConstraints();
        gridBagConstraints12.gridy = 7;
        gridBagConstraints12.insets = new java.awt.Insets(3, 3, 3, 3);
        gridBagConstraints12.anchor = java.awt.GridBagConstraints.WEST;
        add(publishRelatedMediaCheckBox, gridBagConstraints12);
    }

    public JComboBox getEntityTypeComboBox()
    {
        return entityTypeComboBox;
    }

    public JComboBox getRelEntityTypeComboBox()
    {
        return relEntityTypeComboBox;
    }

    public JComboBox getJoinComboBox()
    {
        return joinComboBox;
    }

    public JComboBox getSourceMapTableComboBox()
    {
        return sourceMapTableComboBox;
    }

    /**
     * These two getters are protected rather than public, but CcMedeEntityRelationship can still
     * call them because it is in the same package.
     */
    protected JTextField getRelatedEntitiesAllowedField()
    {
        return relatedEntitiesAllowedField;
    }

    protected JCheckBox getPublishRelatedMediaCheckBox()
    {
        return publishRelatedMediaCheckBox;
    }
}
