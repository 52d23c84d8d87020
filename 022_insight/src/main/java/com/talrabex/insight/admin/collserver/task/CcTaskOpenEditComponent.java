/*
 * Builds a read-only Swing panel that shows one opened task: its name, description, assigned
 * accounts, start and completion times, and a scrollable column of step rows. Every text field and
 * text area is set non-editable, so the panel only displays values and fills in none of them
 * itself. CcTaskRecord.getOpenTaskComponent in this package writes the texts through the protected
 * getters and adds one row component per task item to the items panel. setStartTime and
 * setCompleteTime there call refreshOpenTaskComponent, which rewrites the started and completed
 * fields. All widgets are created and placed once, in the constructor.
 */
package com.talrabex.insight.admin.collserver.task;

import com.talrabex.insight.admin.EditComponent;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class CcTaskOpenEditComponent extends EditComponent
{
    /**
     * Each widget field is assigned only in initComponents, so each is null until the constructor
     * has run; the getters below hand out these same instances rather than copies.
     */
    private JLabel nameLabel;
    private JLabel descriptionLabel;
    private JTextField nameField;
    private JScrollPane descriptionScrollPane;
    private JTextArea descriptionTextArea;
    private JSeparator separator1;
    private JLabel startedLabel;
    private JTextField startedField;
    private JLabel completedLabel;
    private JTextField completedField;
    private JSeparator separator2;
    private JLabel stepsLabel;
    private JScrollPane itemsScrollPane;
    /**
     * Holds the step rows; its vertical BoxLayout stacks each added row under the previous one,
     * and the scroll pane around it scrolls them once they exceed its 110-pixel preferred height.
     */
    private JPanel itemsPanel;
    private JLabel assignedToLabel;
    private JScrollPane assignedToScrollPane;
    private JTextArea assignedToTextArea;

    public CcTaskOpenEditComponent()
    {
        // Builds and places every widget before the instance is returned, so the getters never
        // yield null to a caller.
        initComponents();
    } // CcTaskOpenEditComponent()

    private void initComponents ()
    {
        nameLabel = new JLabel();
        descriptionLabel = new JLabel();
        nameField = new JTextField();
        descriptionScrollPane = new JScrollPane();
        descriptionTextArea = new JTextArea();
        separator1 = new JSeparator();
        startedLabel = new JLabel();
        startedField = new JTextField();
        completedLabel = new JLabel();
        completedField = new JTextField();
        separator2 = new JSeparator();
        stepsLabel = new JLabel();
        itemsScrollPane = new JScrollPane();
        itemsPanel = new JPanel();
        assignedToLabel = new JLabel();
        assignedToScrollPane = new JScrollPane();
        assignedToTextArea = new JTextArea();

        // Set the layout
        setLayout(new GridBagLayout());

        // Name label
        nameLabel.setText("Task Name:");
        // Rows use gridy 0, 2, 3, 4, 6, 8, 10, 12 and 14; GridBagLayout gives empty rows no
        // height, so the gaps only fix order. Labels go in column 0 and their values in column 1.
        GridBagConstraints gbConstraints = new GridBagConstraints();
        gbConstraints.gridx = 0;
        gbConstraints.gridy = 0;
        gbConstraints.insets = new Insets(3, 3, 3, 3);
        // NORTHEAST right-aligns each label toward its value and keeps it level with the top of a
        // tall neighbour such as the description box.
        gbConstraints.anchor = GridBagConstraints.NORTHEAST;
        add(nameLabel, gbConstraints);

        // Description label
        descriptionLabel.setText("Description:");
        gbConstraints = new GridBagConstraints();
        gbConstraints.gridx = 0;
        gbConstraints.gridy = 2;
        gbConstraints.insets = new Insets(3, 3, 3, 3);
        gbConstraints.anchor = GridBagConstraints.NORTHEAST;
        add(descriptionLabel, gbConstraints);

        // Name label field
        nameField.setEditable(false);
        // The 240-pixel width matches the description and assigned-to scroll panes, so the column
        // 1 values line up at one width.
        nameField.setPreferredSize(new Dimension(240, 21));
        gbConstraints = new GridBagConstraints();
        gbConstraints.gridx = 1;
        gbConstraints.gridy = 0;
        gbConstraints.insets = new Insets(3, 3, 3, 3);
        gbConstraints.anchor = GridBagConstraints.NORTHWEST;
        add(nameField, gbConstraints);

        // Description text area
        descriptionScrollPane.setVerticalScrollBarPolicy(
            JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        // With the vertical bar always shown, the usable text width stays the same whether or not
        // the text overflows the 150-pixel height.
        descriptionScrollPane.setPreferredSize(new Dimension(240, 150));
        // Word-style line wrap lets long descriptions flow downward within the fixed width instead
        // of running off to the right.
        descriptionTextArea.setWrapStyleWord(true);
        descriptionTextArea.setLineWrap(true);
        descriptionTextArea.setEditable(false);
        descriptionTextArea.setColumns(20);
        // The 20 rows and columns set only the text area's own preferred size; what is visible is
        // set by the scroll pane's preferred size, and the rest scrolls.
        descriptionTextArea.setRows(20);
        descriptionScrollPane.setViewportView(descriptionTextArea);
        gbConstraints = new GridBagConstraints();
        gbConstraints.gridx = 1;
        gbConstraints.gridy = 2;
        gbConstraints.insets = new Insets(3, 3, 3, 3);
        gbConstraints.anchor = GridBagConstraints.NORTHWEST;
        add(descriptionScrollPane, gbConstraints);

        // First sepratator
        separator1.setPreferredSize(new Dimension(350, 2));
        gbConstraints = new GridBagConstraints();
        gbConstraints.gridx = 0;
        gbConstraints.gridy = 4;
        // Spanning two columns stretches the separator's cell across both the label and value
        // columns; with no anchor given it is centred there.
        gbConstraints.gridwidth = 2;
        gbConstraints.insets = new Insets(3, 3, 3, 3);
        add(separator1, gbConstraints);

        // Started label
        startedLabel.setText("Started:");
        gbConstraints = new GridBagConstraints();
        gbConstraints.gridx = 0;
        gbConstraints.gridy = 6;
        gbConstraints.insets = new Insets(3, 3, 3, 3);
        gbConstraints.anchor = GridBagConstraints.NORTHEAST;
        add(startedLabel, gbConstraints);

        // Started label field
        startedField.setEditable(false);
        startedField.setPreferredSize(new Dimension(200, 21));
        gbConstraints = new GridBagConstraints();
        gbConstraints.gridx = 1;
        gbConstraints.gridy = 6;
        gbConstraints.insets = new Insets(3, 3, 3, 3);
        gbConstraints.anchor = GridBagConstraints.NORTHWEST;
        add(startedField, gbConstraints);

        // Completed label
        completedLabel.setText("Completed:");
        gbConstraints = new GridBagConstraints();
        gbConstraints.gridx = 0;
        gbConstraints.gridy = 8;
        gbConstraints.insets = new Insets(3, 3, 3, 3);
        gbConstraints.anchor = GridBagConstraints.NORTHEAST;
        add(completedLabel, gbConstraints);

        // Completed label field
        completedField.setEditable(false);
        completedField.setPreferredSize(new Dimension(200, 21));
        gbConstraints = new GridBagConstraints();
        gbConstraints.gridx = 1;
        gbConstraints.gridy = 8;
        gbConstraints.insets = new Insets(3, 3, 3, 3);
        gbConstraints.anchor = GridBagConstraints.NORTHWEST;
        add(completedField, gbConstraints);

        // Second sepratator
        separator2.setPreferredSize(new Dimension(350, 2));
        gbConstraints = new GridBagConstraints();
        gbConstraints.gridx = 0;
        gbConstraints.gridy = 10;
        gbConstraints.gridwidth = 2;
        gbConstraints.insets = new Insets(3, 3, 3, 3);
        add(separator2, gbConstraints);

        // Steps
        stepsLabel.setText("Steps:");
        gbConstraints = new GridBagConstraints();
        gbConstraints.gridx = 0;
        gbConstraints.gridy = 12;
        gbConstraints.insets = new Insets(3, 3, 3, 3);
        // Unlike the other labels this one anchors NORTHWEST, so it sits at the left edge above
        // the full-width steps list instead of hugging column 1.
        gbConstraints.anchor = GridBagConstraints.NORTHWEST;
        add(stepsLabel, gbConstraints);

        // Items scroll pane
        itemsScrollPane.setPreferredSize(new Dimension(250, 110));
        itemsPanel.setLayout(new BoxLayout(itemsPanel, BoxLayout.Y_AXIS));
        itemsScrollPane.setViewportView(itemsPanel);
        gbConstraints = new GridBagConstraints();
        gbConstraints.gridx = 0;
        gbConstraints.gridy = 14;
        gbConstraints.gridwidth = 2;
        // fill BOTH lets the list stretch to the full two-column cell, and the right inset of 10
        // instead of 3 leaves extra space on that side.
        gbConstraints.fill = GridBagConstraints.BOTH;
        gbConstraints.insets = new Insets(3, 3, 3, 10);
        add(itemsScrollPane, gbConstraints);

        // Assigned to label
        assignedToLabel.setText("Assigned To:");
        gbConstraints = new GridBagConstraints();
        gbConstraints.gridx = 0;
        // gridy 3 places this pair between the description (row 2) and the first separator (row 4)
        // even though it is added last, because GridBagLayout positions by grid coordinates, not
        // by add order.
        gbConstraints.gridy = 3;
        gbConstraints.insets = new Insets(3, 3, 3, 3);
        gbConstraints.anchor = GridBagConstraints.NORTHEAST;
        add(assignedToLabel, gbConstraints);

        // Assigned to text area
        assignedToScrollPane.setVerticalScrollBarPolicy(
            JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        assignedToScrollPane.setPreferredSize(new Dimension(240, 60));
        assignedToTextArea.setWrapStyleWord(true);
        assignedToTextArea.setLineWrap(true);
        assignedToTextArea.setEditable(false);
        assignedToTextArea.setColumns(20);
        assignedToTextArea.setRows(20);
        // CcTaskRecord fills this area with one account name per line; the 60-pixel-high pane
        // shows the first few, and the rest scroll.
        assignedToScrollPane.setViewportView(assignedToTextArea);
        gbConstraints = new GridBagConstraints();
        gbConstraints.gridx = 1;
        gbConstraints.gridy = 3;
        gbConstraints.insets = new Insets(3, 3, 3, 3);
        gbConstraints.anchor = GridBagConstraints.NORTHWEST;
        add(assignedToScrollPane, gbConstraints);

    } // initComponents()

    /**
     * Gets the <code>JTextField</code> for the Name field in this
     * component.
     *
     * @return <code>JTextField</code> the name field.
     */
    protected JTextField getNameField() { return nameField; }

    /**
     * Gets the <code>JScrollPane</code> for the Description field scroll
     * pane in this component.
     *
     * @return <code>JScrollPane</code> the description scroll pane.
     */
    protected JScrollPane getDescriptionScrollPane() { return descriptionScrollPane; }

    /**
     * Gets the <code>JTextArea</code> for the Description field in this
     * component.
     *
     * @return <code>JTextArea</code> the description text area.
     */
    protected JTextArea getDescriptionTextArea() { return descriptionTextArea; }

    /**
     * Gets the <code>JScrollPane</code> for the Assigned To field scroll
     * pane in this component.
     *
     * @return <code>JScrollPane</code> the asigned to scroll pane.
     */
    protected JScrollPane getAssignedToScrollPane() { return assignedToScrollPane; }

    /**
     * Gets the <code>JTextArea</code> for the Assigned To field in this
     * component.
     *
     * @return <code>JTextArea</code> the asigned to text area.
     */
    protected JTextArea getAssignedToTextArea() { return assignedToTextArea; }

    /**
     * Gets the <code>JTextField</code> for the Started field in this
     * component.
     *
     * @return <code>JTextField</code> the started text field.
     */
    protected JTextField getStartedField() { return startedField; }

    /**
     * Gets the <code>JTextField</code> for the Completed field in this
     * component.
     *
     * @return <code>JTextField</code> the completed field.
     */
    protected JTextField getCompletedField() { return completedField; }

    /**
     * Gets the <code>JScrollPane</code> for the Steps scroll
     * pane in this component.
     *
     * @return <code>JScrollPane</code> the items scroll pane.
     */
    protected JScrollPane getItemsScrollPane() { return itemsScrollPane; }

    /**
     * Gets the <code>JPanel</code> that holds all items.
     *
     * @return <code>JPanel</code> the items panel.
     */
    protected JPanel getItemsPanel() { return itemsPanel; }
}
