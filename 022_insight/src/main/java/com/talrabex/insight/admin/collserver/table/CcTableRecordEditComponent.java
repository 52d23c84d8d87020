/*
 * Swing form for one table record, with three titled panels stacked in a single column: the table
 * name, a hierarchy checkbox with a parent/child table combo box, and a primary-objects checkbox
 * with a key field. The constructor lays out the components first and then sets their enabled
 * state. Each checkbox's action listener recomputes that state, so the combo box is enabled only
 * while hierarchy is checked and the key field only while primary objects is checked.
 * CcTableRecord fills the inputs through the protected getters and reads them back when saving.
 * Input verifiers are attached to the name field, the combo box and the key field.
 */
package com.talrabex.insight.admin.collserver.table;

import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.verifier.NonEmptyJComboBoxVerifier;
import com.talrabex.insight.admin.verifier.NonEmptyJTextComponentVerifier;
import com.talrabex.insight.admin.verifier.SingleWordJTextComponentVerifier;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/**
 * This is simply a form for displaying and editing table records.
 *
 * @see CcTableRecord
 */
public class CcTableRecordEditComponent extends EditComponent
{
    /**
     * Created once in initComponents and kept for the getters; only the three inputs and two
     * checkboxes are reached from outside this class.
     */
    private JPanel tableInfoPanel;
    private JLabel tableNameLabel;
    private JTextField tableNameField;
    private JPanel hierarchyInfoPanel;
    private JCheckBox isHierarchyCheckBox;
    private JComboBox parentChildTableComboBox;
    private JPanel primaryTableInfoPanel;
    private JCheckBox primaryObjectsTableCheckBox;
    private JLabel primaryObjectKeyLabel;
    private JTextField primaryObjectKeyField;

    /** Creates a new instance of CcTableRecordEditComponent */
    public CcTableRecordEditComponent() {

        // initComponents must come first, because setEnabledComponents reads the checkboxes and
        // would hit null fields otherwise. Both boxes start unchecked, so the combo box and key
        // field start disabled.
        initComponents();
        setEnabledComponents();
    }


    private void initComponents()
    {
        java.awt.GridBagConstraints gridBagConstraints;

        tableInfoPanel = new JPanel();
        tableNameLabel = new JLabel();
        tableNameField = new JTextField();
        hierarchyInfoPanel = new JPanel();
        isHierarchyCheckBox = new JCheckBox();
        parentChildTableComboBox = new JComboBox();
        primaryTableInfoPanel = new JPanel();
        primaryObjectsTableCheckBox = new JCheckBox();
        primaryObjectKeyLabel = new JLabel();
        primaryObjectKeyField = new JTextField();

        setLayout(new GridBagLayout());

        tableInfoPanel.setLayout(new GridBagLayout());

        tableInfoPanel.setBorder(new TitledBorder("Table Information"));
        tableNameLabel.setText("Table Name:");
        // Width 130 is also used for the hierarchy checkbox and the key label, and 200 for the
        // inputs, so the label and input columns have the same widths in every panel.
        tableNameLabel.setPreferredSize(new Dimension(130, 17));
        gridBagConstraints = new GridBagConstraints();
        // Each cell fills its grid area with a 3-pixel margin on every side; the same pair of
        // settings recurs for every component below.
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        tableInfoPanel.add(tableNameLabel, gridBagConstraints);

        tableNameField.setPreferredSize(new Dimension(200, 21));
        // Swing consults an input verifier when focus tries to leave the field; the check itself
        // belongs to NonEmptyJTextComponentVerifier.
        tableNameField.setInputVerifier(new NonEmptyJTextComponentVerifier());
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        tableInfoPanel.add(tableNameField, gridBagConstraints);

        // Default gridx and gridy put this first panel at the top left; the hierarchy and primary
        // panels are placed at gridy 1 and 2, so the three groups stack in one column.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        add(tableInfoPanel, gridBagConstraints);

        hierarchyInfoPanel.setLayout(new GridBagLayout());

        hierarchyInfoPanel.setBorder(new TitledBorder("Hierarchy Information"));
        isHierarchyCheckBox.setText("Hierarchy");
        isHierarchyCheckBox.setPreferredSize(new Dimension(130, 25));
        // Toggling the box immediately enables or disables the combo box through
        // setEnabledComponents.
        isHierarchyCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                isHierarchyCheckBoxActionPerformed(e);
            }
        }
        );

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        hierarchyInfoPanel.add(isHierarchyCheckBox, gridBagConstraints);

        // Swing consults this only when the combo box is losing focus, and a disabled combo box
        // cannot gain focus, so the check applies only while hierarchy is checked.
        parentChildTableComboBox.setInputVerifier(new NonEmptyJComboBoxVerifier());
        parentChildTableComboBox.setPreferredSize(new Dimension(200, 26));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        hierarchyInfoPanel.add(parentChildTableComboBox, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        add(hierarchyInfoPanel, gridBagConstraints);

        primaryTableInfoPanel.setLayout(new GridBagLayout());

        primaryTableInfoPanel.setBorder(new TitledBorder("Primary Object Table Information"));
        primaryObjectsTableCheckBox.setText("Primary Objects Table");
        primaryObjectsTableCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                primaryObjectsTableCheckBoxActionPerformed(e);
            }
        }
        );

        gridBagConstraints = new GridBagConstraints();
        // Spanning two columns lets the checkbox run across both the label column and the field
        // column of the row beneath it.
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
        // Like the combo box, this field can hold focus only while enabled, so its verifier
        // applies only while the primary-objects box is checked.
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
        add(primaryTableInfoPanel, gridBagConstraints);

    }


    /**
     * Ignores the event and recomputes both enabled states from the checkboxes.
     */
    private void primaryObjectsTableCheckBoxActionPerformed(ActionEvent aEvent) {
        setEnabledComponents();
    }


    /**
     * Same as the primary-objects handler; either checkbox leads to the same full recomputation.
     */
    private void isHierarchyCheckBoxActionPerformed(ActionEvent aEvent) {
        setEnabledComponents();
    }


    /**
     * Reads both checkboxes on each call, so it fits both handlers and the call CcTableRecord
     * makes after loading values. Disabling keeps the contents: save still reads the key text when
     * its box is unchecked, but it drops the combo choice when hierarchy is unchecked.
     */
    protected void setEnabledComponents() {

        parentChildTableComboBox.setEnabled(isHierarchyCheckBox.isSelected());
        primaryObjectKeyField.setEnabled(primaryObjectsTableCheckBox.isSelected());
    }


    /**
     * Protected, so only this package and subclasses, such as CcTableRecord, reach the components.
     */
    protected JTextField getTableNameField() { return tableNameField; }
    protected JCheckBox getIsHierarchyCheckBox() { return isHierarchyCheckBox; }
    protected JComboBox getParentChildTableComboBox() { return parentChildTableComboBox; }
    protected JCheckBox getPrimaryObjectsTableCheckBox() { return primaryObjectsTableCheckBox; }
    protected JTextField getPrimaryObjectKeyField() { return primaryObjectKeyField; }
}
