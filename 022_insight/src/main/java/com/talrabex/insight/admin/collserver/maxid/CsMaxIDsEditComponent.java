/*
 * Builds a Swing panel of seven label and text-field pairs, laid out as two columns in a
 * GridBagLayout. The constructor builds every component, so the protected getters return live
 * fields as soon as the object exists. CsMaxIDs uses those getters to fill in the current values
 * and attach input verifiers, and later reads the text back when the edit is saved. The panel
 * itself holds only the components and does no parsing or checking.
 */
package com.talrabex.insight.admin.collserver.maxid;

import com.talrabex.insight.admin.EditComponent;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * The JPanel that CsMaxIDs ui uses to display and edit itself.
 */

public class CsMaxIDsEditComponent extends EditComponent {

    /**
     * Each label here pairs with the text field declared right after it and sits to that field's
     * left; all fourteen stay null until initComponents runs.
     */
    private JLabel jLabel1;
    private JTextField maxGroupIDField;
    private JLabel jLabel2;
    private JTextField maxBatchIDField;
    private JLabel jLabel3;
    private JTextField maxMediaIDField;
    private JLabel jLabel4;
    private JTextField maxUserIDField;
    private JLabel jLabel5;
    private JTextField maxChangeIDField;
    private JLabel jLabel6;
    private JTextField maxSearchQueryIDField;
    private JLabel jLabel7;
    private JTextField maxLpsIDField;

    /** Creates new form CsMaxIDsEditComponent */
    public CsMaxIDsEditComponent() {
        // The superclass is set up first, and then initComponents builds the fields, so the
        // getters never return null to a caller that has a constructed panel.
        super();
        initComponents ();
    }

    /**
     * Creates the labels and text fields and lays
     * them out in a GridBagLayout.
     */
    private void initComponents() {
        // One variable is reused, but each add gets a new GridBagConstraints, so no setting from
        // the previous component carries over to the next.
        java.awt.GridBagConstraints gridBagConstraints;

        jLabel1 = new JLabel();
        maxGroupIDField = new JTextField();
        jLabel2 = new JLabel();
        maxBatchIDField = new JTextField();
        jLabel3 = new JLabel();
        maxMediaIDField = new JTextField();
        jLabel4 = new JLabel();
        maxUserIDField = new JTextField();
        jLabel5 = new JLabel();
        maxChangeIDField = new JTextField();
        jLabel6 = new JLabel();
        maxSearchQueryIDField = new JTextField();
        jLabel7 = new JLabel();
        maxLpsIDField = new JTextField();

        // The layout is set before any add call, so every constraints object below is handled by
        // this GridBagLayout.
        setLayout(new GridBagLayout());

        // Labels go in column gridx 0 and fields in gridx 1. Pairs use only even rows, 0 through
        // 12, so the seventh pair lands on row 2*6 = 12; the odd rows hold nothing and so take up
        // no height.
        jLabel1.setText("Max Group ID:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        // A 3-pixel inset on every side leaves 6 pixels between neighbouring cells, both across
        // and down.
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        add(jLabel1, gridBagConstraints);

        // Fill is left at its default of NONE, so the field keeps this 110 by 22 pixel preferred
        // size, and its width does not follow the length of its text.
        maxGroupIDField.setPreferredSize(new Dimension(110, 22));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        add(maxGroupIDField, gridBagConstraints);

        // Same pattern as the group pair, one even row lower: gridy 2 for both the label and the
        // field.
        jLabel2.setText("Max Batch ID:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        add(jLabel2, gridBagConstraints);

        maxBatchIDField.setPreferredSize(new Dimension(110, 22));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        add(maxBatchIDField, gridBagConstraints);

        // Row 4 holds the media pair; the label and the field must share one gridy value or they
        // fall out of line.
        jLabel3.setText("Max Media ID:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        add(jLabel3, gridBagConstraints);

        maxMediaIDField.setPreferredSize(new Dimension(110, 22));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        add(maxMediaIDField, gridBagConstraints);

        // Row 6 holds the user pair, still in columns 0 and 1.
        jLabel4.setText("Max User ID:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        add(jLabel4, gridBagConstraints);

        maxUserIDField.setPreferredSize(new Dimension(110, 22));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        add(maxUserIDField, gridBagConstraints);

        // Row 8 holds the change pair.
        jLabel5.setText("Max Change ID:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        add(jLabel5, gridBagConstraints);

        maxChangeIDField.setPreferredSize(new Dimension(110, 22));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        add(maxChangeIDField, gridBagConstraints);

	// Row 10 holds the search query pair. Its label text is the longest, so it sets the width of
	// column 0 for every row.
	jLabel6.setText("Max Search Query ID:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 10;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        add(jLabel6, gridBagConstraints);

        maxSearchQueryIDField.setPreferredSize(new Dimension(110, 22));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 10;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        add(maxSearchQueryIDField, gridBagConstraints);

	// Row 12 holds the last pair. A new pair would need row 14 and a matching getter, so that
	// CsMaxIDs can fill it in and read it back.
	jLabel7.setText("Max LPS ID:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 12;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        add(jLabel7, gridBagConstraints);

        maxLpsIDField.setPreferredSize(new Dimension(110, 22));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 12;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        add(maxLpsIDField, gridBagConstraints);

    }

	/**
	 * Returns the text field that contains the Max Group ID
	 */
	protected JTextField getMaxGroupIDField() { return maxGroupIDField; }

	/**
	 * Returns the text field that contains the Max Batch ID
	 */
	protected JTextField getMaxBatchIDField() { return maxBatchIDField; }

	/**
	 * Returns the text field that contains the Max Media ID
	 */
	protected JTextField getMaxMediaIDField() { return maxMediaIDField; }

	/**
	 * Returns the text field that contains the Max User ID
	 */
	protected JTextField getMaxUserIDField() { return maxUserIDField; }

	/**
	 * Returns the text field that contains the Max Change ID
	 */
	protected JTextField getMaxChangeIDField() { return maxChangeIDField; }

	/**
	 * Returns the text field that contains the Max Search Query ID
	 */
	protected JTextField getMaxSearchQueryIDField() { return maxSearchQueryIDField; }

	/**
	 * Returns the text field that contains the Max LPS ID
	 */
	protected JTextField getMaxLpsIDField() { return maxLpsIDField; }

}
