/*
 * Builds one row of the opened-task view for a single task item: its position number, title, a
 * completion marker and a Start button. The row listens to its item through CcTaskItemListener and
 * switches the marker to "[completed]" when notified, while the button starts the item under the
 * collection server's admin account. CcTaskRecord.getOpenTaskComponent sets the number with
 * setNumberLabel and adds the row to the task panel's items list.
 */
package com.talrabex.insight.admin.collserver.task;

import com.talrabex.insight.admin.EditComponent;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;

public class CcTaskOpenItemEditComponent extends EditComponent implements CcTaskItemListener
{
    /**
     * The item this row starts and reports on; the constructor sets it before the widgets are
     * built.
     */
    protected CcTaskItem taskItem = null;

    private JLabel itemNumberLabel;
    private JLabel itemNameLabel;
    private JButton itemStartButton;
    private JLabel itemCompletedLabel;

    /**
     * Creates a new <code>CcTaskOpenItemEditComponent</code> instance.
     *
     */
    public CcTaskOpenItemEditComponent(CcTaskItem item, String titleStr, boolean isTaskComplete)
    {
        taskItem  = item;
        initComponents();
        // Replaces the placeholder title set in initComponents, so it has to run after that call.
        itemNameLabel.setText(titleStr);

        // Replaces the placeholder marker with either the completed text or an empty label; the
        // flag comes from the caller, not from taskItem.
        if (isTaskComplete)
            itemCompletedLabel.setText("[completed]");
        else
            itemCompletedLabel.setText("");
    }

    public void setNumberLabel (int position)
    {
        // Example: position 3 gives "3. "; the task record numbers only items that supplied a row,
        // counting from 1.
        itemNumberLabel.setText("" + position + ". ");
    }

    public void taskItemCompleted (CcTaskItem item)
    {
        // The item argument is not read, since the row already holds its own item; repaint asks
        // Swing to redraw the label with its new text.
        itemCompletedLabel.setText("[completed]");
        itemCompletedLabel.repaint();
    }

    private void initComponents ()
    {
        itemNumberLabel = new JLabel();
        itemNameLabel = new JLabel();
        itemStartButton = new JButton();
        itemCompletedLabel = new JLabel();

        // Layout
        setLayout(new GridBagLayout());

        // Item number
        itemNumberLabel.setText("1. ");
        GridBagConstraints gbConstraints = new GridBagConstraints();
        gbConstraints.gridx = 0;
        gbConstraints.gridy = 0;
        gbConstraints.insets = new Insets(3, 3, 3, 3);
        gbConstraints.anchor = GridBagConstraints.WEST;
        add(itemNumberLabel, gbConstraints);

        // Item name
        itemNameLabel.setText(". . .");
        itemNameLabel.setPreferredSize(new Dimension(150, 17));
        gbConstraints = new GridBagConstraints();
        gbConstraints.gridx = 2;
        gbConstraints.gridy = 0;
        gbConstraints.insets = new Insets(3, 3, 3, 3);
        gbConstraints.anchor = GridBagConstraints.WEST;
        add(itemNameLabel, gbConstraints);

        // Item start button
        itemStartButton.setText("Start");
        itemStartButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                itemStartButtonActionPerformed(evt);
            } // actionPerformed()
        });
        gbConstraints = new GridBagConstraints();
        // Column 6 puts the button last in the row, after the marker at column 4, even though it
        // is added earlier; the unused odd columns get no width.
        gbConstraints.gridx = 6;
        gbConstraints.gridy = 0;
        gbConstraints.insets = new Insets(3, 3, 3, 3);
        gbConstraints.anchor = GridBagConstraints.WEST;
        add(itemStartButton, gbConstraints);

        // Item complete label
        itemCompletedLabel.setText(". . .");
        itemCompletedLabel.setPreferredSize(new Dimension(68, 17));
        gbConstraints = new GridBagConstraints();
        gbConstraints.gridx = 4;
        gbConstraints.gridy = 0;
        gbConstraints.insets = new Insets(3, 3, 3, 3);
        gbConstraints.anchor = GridBagConstraints.WEST;
        add(itemCompletedLabel, gbConstraints);

    } // initComponents()

    /**
     * Item start button event handler.
     *
     */
    private void itemStartButtonActionPerformed (ActionEvent evt)
    {
        System.out.println("Task item started...");
        // Looks up the admin account through the item's task record and that record's collection
        // server, then passes it to the item to start it.
        taskItem.startTaskItem(taskItem.getTaskRecord().collectionServer.getAdminAccount());
    }

    protected JLabel getItemNumberLabel() { return itemNumberLabel; }

    protected JLabel getItemNameLabel() { return itemNameLabel; }

    protected JLabel getItemCompletedLabel() { return itemCompletedLabel; }

} // CcTaskOpenItemEditComponent
