/*
 * Lays out the Swing form for a table record. A titled panel holds the table name field; below it,
 * a second titled panel holds the primary-objects check box above a label and key field. Each text
 * field carries an input verifier that Swing consults when focus leaves the field. The check box
 * listener calls setEnabledComponents, so the key field is enabled only while the box is ticked.
 * CcTableRecord loads and reads the controls through the protected getters, then calls
 * setEnabledComponents again once the values are in.
 */
package com.talrabex.insight.admin.collserver.table;

import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.verifier.NonEmptyJTextComponentVerifier;
import com.talrabex.insight.admin.verifier.SingleWordJTextComponentVerifier;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

public class CcTableRecordEditComponent extends EditComponent
{
    private JPanel tableInfoPanel;
    private JLabel tableNameLabel;
    private JTextField tableNameField;
    private JPanel primaryTableInfoPanel;
    private JCheckBox primaryObjectsTableCheckBox;
    private JLabel primaryObjectKeyLabel;
    private JTextField primaryObjectKeyField;


    public CcTableRecordEditComponent()
    {
        // The controls must exist before setEnabledComponents touches them, so this call has to
        // come first.
        initComponents();
        setEnabledComponents(); // don't enable them to start with, until we know what the record has

    }


    /**
     * Every component is created before any layout work, and each add gets its own
     * GridBagConstraints, so settings from one cell never carry into the next.
     */
    private void initComponents()
    {
        tableInfoPanel = new JPanel();
        tableNameLabel = new JLabel();
        tableNameField = new JTextField();
        primaryTableInfoPanel = new JPanel();
        primaryObjectsTableCheckBox = new JCheckBox();
        primaryObjectKeyLabel = new JLabel();
        primaryObjectKeyField = new JTextField();

        GridBagConstraints gridBagConstraints;

        setLayout(new GridBagLayout());


        //tableInfoPanel
        tableInfoPanel.setLayout(new GridBagLayout());
        tableInfoPanel.setBorder(new TitledBorder("Table Information"));

        tableNameLabel.setText("Table Name:");
        // Labels are fixed at 130 wide and fields at 200 wide in both panels, so their rows line
        // up.
        tableNameLabel.setPreferredSize(new Dimension(130, 17));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        tableInfoPanel.add(tableNameLabel, gridBagConstraints);

        tableNameField.setPreferredSize(new Dimension(200, 21));
        tableNameField.setInputVerifier(new NonEmptyJTextComponentVerifier());
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        tableInfoPanel.add(tableNameField, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        // No gridx or gridy is set, so the table panel takes the default relative position at the
        // first cell of the outer grid.
        add(tableInfoPanel, gridBagConstraints);


        //primaryTableInfoPanel
        primaryTableInfoPanel.setLayout(new GridBagLayout());
        primaryTableInfoPanel.setBorder(new TitledBorder("Primary Object Table Information"));

        primaryObjectsTableCheckBox.setText("Primary Objects Table");
        // Toggling the box re-runs setEnabledComponents at once, so the key field follows the box
        // without waiting for a save.
        primaryObjectsTableCheckBox.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent e)
            {
                primaryObjectsTableCheckBoxActionPerformed(e);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        // Spans two columns, so the check box sits above both the label and the field of row 1.
        gridBagConstraints.gridwidth = 2;

        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        primaryTableInfoPanel.add(primaryObjectsTableCheckBox, gridBagConstraints);

        primaryObjectKeyLabel.setText("Primary Object Key:");
        primaryObjectKeyLabel.setPreferredSize(new Dimension(130, 17));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        primaryTableInfoPanel.add(primaryObjectKeyLabel, gridBagConstraints);

        primaryObjectKeyField.setPreferredSize(new Dimension(200, 21));
        primaryObjectKeyField.setInputVerifier(new SingleWordJTextComponentVerifier());
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        primaryTableInfoPanel.add(primaryObjectKeyField, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        // Placed at row 2 of the outer grid, below the table panel; row 1 holds nothing.
        add(primaryTableInfoPanel, gridBagConstraints);
    }


    private void primaryObjectsTableCheckBoxActionPerformed(java.awt.event.ActionEvent e)
    {
        setEnabledComponents();
    }


    private void isHierarchyCheckBoxActionPerformed(java.awt.event.ActionEvent e)
    {
        setEnabledComponents();
    }


    /**
     * Only the key field's enabled state is changed: it is enabled while the box is ticked. The
     * name field stays editable at all times.
     */
    protected void setEnabledComponents()
    {
        primaryObjectKeyField.setEnabled( (primaryObjectsTableCheckBox.isSelected()) );
    }


    /**
     * Package-visible so CcTableRecord can set and read the text directly.
     */
    protected JTextField getTableNameField()
    {
        return tableNameField;
    }


    protected JCheckBox getPrimaryObjectsTableCheckBox()
    {
        return primaryObjectsTableCheckBox;
    }


    protected JTextField getPrimaryObjectKeyField()
    {
        return primaryObjectKeyField;
    }

}
