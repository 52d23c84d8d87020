/*
 * Shows two side-by-side lists with four buttons between them: > and < move the selected items,
 * and >> and << move every item. Each list shows a DefaultListModel held in a field. The button
 * handlers and getChosenItems always work on the current field, so setupData, setFromItems and
 * setToItems, which swap in new models, change what every later action works on. The constructors
 * must call initComponents first, because setupData writes into the labels and lists it creates.
 * Callers read the outcome through getChosenItems or getToListModel.
 */
package com.talrabex.insight.admin;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;

/**
 * A panel that lets the user choose from a list of items
 */
public class ObjectListItemSelector extends JPanel
{
    /**
     * Both models start empty and are installed in the lists by initComponents. setupData,
     * setFromItems and setToItems replace them.
     */
    private DefaultListModel fromModel = new DefaultListModel();
    private DefaultListModel toModel = new DefaultListModel();

    private JLabel fromListLabel;
    private JLabel toListLabel;
    private JScrollPane fromListPane;
    private JList fromList;
    private JScrollPane toListPane;
    private JList toList;
    private JPanel addPanel;
    private JButton addButton;
    private JButton addAllButton;
    private JPanel removePanel;
    private JButton removeAllButton;
    private JButton removeButton;


  /**
    * Creates an ObjectListItemSelector with two empty lists.  Use the set methods to
    * set the items into each list.
    */
    public ObjectListItemSelector()
    {
        // Leaves both lists empty with the default From: and To: labels; the >> and << buttons
        // stay hidden.
        initComponents();
    }


  /**
    * Creates a new ObjectListItemSelector.
    * @param fromListName The title for the left list
    * @param toListName The title for the right list
    * @param items All items; those that are keys of toListItems go on the right list, the rest on the left list
    * @param toListItems The items that are on the right list
    */
    public ObjectListItemSelector(String fromListName, String toListName, Vector items, Hashtable toListItems)
    {
        initComponents();

        Vector fromVector = new Vector();
        Vector toVector = new Vector();
        Object obj;

        // Each item goes to exactly one side and keeps its order from items: with items [A, B, C]
        // and toListItems holding key B, the left list becomes [A, C] and the right becomes [B].
        // Only the keys of toListItems matter; its values are ignored.
        for (int i = 0; i < items.size(); i++)
        {
            obj = items.elementAt(i);

            // Matching uses the keys' equals and hashCode, and Hashtable.containsKey throws
            // NullPointerException for a null item, so items may not contain null on this path.
            if (toListItems.containsKey(obj))
                toVector.addElement(obj);
            else
                fromVector.addElement(obj);
        }

        // setupData runs after the split so that each list gets its own Vector in a single step.
        setupData(fromListName, toListName, fromVector, toVector);
    }


  /**
    * Creates a new ObjectListItemSelector.
    * @param fromListName The title for the left list
    * @param toListName The title for the right list
    * @param items All items; those contained in toListItems go on the right list, the rest on the left list
    * @param toListItems The items that are on the right list
    */
    public ObjectListItemSelector(String fromListName, String toListName, Vector items, Vector toListItems)
    {
        initComponents();

        Vector fromVector = new Vector();
        Vector toVector = new Vector();
        Object obj;

        for (int i = 0; i < items.size(); i++)
        {
            obj = items.elementAt(i);

            // Vector.contains compares with equals and accepts null, so a null item is placed by
            // whether toListItems holds null. Each check is a linear scan, so the split costs
            // items.size() times toListItems.size() comparisons.
            if (toListItems.contains(obj))
                toVector.addElement(obj);
            else
                fromVector.addElement(obj);
        }

        setupData(fromListName, toListName, fromVector, toVector);
    }


  /**
    * Sets up the data for this panel
    * @param fromListName The title for the left list
    * @param toListName The title for the right list
    * @param fromVector The items that are on the left list
    * @param toVector The items that are on the right list
    */
    private void setupData(String fromListName, String toListName, Vector fromVector, Vector toVector)
    {
        // Fresh models replace those installed by initComponents, so earlier selections are lost
        // and a model fetched earlier through getToListModel is no longer shown.
        fromModel = new DefaultListModel();
        toModel = new DefaultListModel();

        // A null vector leaves that side empty instead of failing.
        for (int i = 0; (fromVector != null) && (i < fromVector.size()); i++)
            fromModel.addElement(fromVector.get(i));

        for (int i = 0; (toVector != null) && (i < toVector.size()); i++)
            toModel.addElement(toVector.get(i));

        fromListLabel.setText(fromListName);
        fromList.setModel(fromModel);
        toListLabel.setText(toListName);
        toList.setModel(toModel);
    }


  /**
    * Setting this will cause the Add All and Remove All buttons to be visible;
    * by default they are hidden
    */
    public void setMoveAllButtonsVisible(boolean visible)
    {
        addAllButton.setVisible(visible);
        removeAllButton.setVisible(visible);
    }


    private void initComponents()//GEN-BEGIN:initComponents
    {
        java.awt.GridBagConstraints gridBagConstraints;

        fromListLabel = new JLabel();
        toListLabel = new JLabel();
        fromListPane = new JScrollPane();
        // The lists are built on the field models, which the field initializers have already set
        // to empty models before any constructor body runs.
        fromList = new JList(fromModel);
        toListPane = new JScrollPane();
        toList = new JList(toModel);
        addPanel = new JPanel();
        addButton = new JButton();
        addAllButton = new JButton();
        // hidden until setMoveAllButtonsVisible(true) is called
        addAllButton.setVisible(false);
        removePanel = new JPanel();
        removeAllButton = new JButton();
        // hidden until setMoveAllButtonsVisible(true) is called
        removeAllButton.setVisible(false);
        removeButton = new JButton();

        // Grid: column 0 holds the left label and list, column 2 holds the right ones, and column
        // 1 holds the button panels. Each list spans rows 1 to 4 (gridheight 4). The add panel is
        // in row 1, anchored NORTH, and the remove panel is in row 4, anchored SOUTH, so the >
        // buttons sit near the top of the gap and the < buttons near the bottom.
        setLayout(new java.awt.GridBagLayout());
            
                setMinimumSize(new Dimension(113, 140));
        fromListLabel.setText("From:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        gridBagConstraints.anchor = java.awt.GridBagConstraints.SOUTHWEST;
        add(fromListLabel, gridBagConstraints);

        toListLabel.setText("To:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        gridBagConstraints.anchor = java.awt.GridBagConstraints.SOUTHEAST;
        add(toListLabel, gridBagConstraints);

        fromListPane.setPreferredSize(new Dimension(200, 200));
        fromListPane.setViewportView(fromList);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridheight = 4;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        add(fromListPane, gridBagConstraints);

        toListPane.setPreferredSize(new Dimension(200, 200));
        toListPane.setViewportView(toList);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridheight = 4;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        add(toListPane, gridBagConstraints);

        addPanel.setLayout(new java.awt.GridBagLayout());
            
                        addButton.setText(">");
        addButton.setPreferredSize(new Dimension(50, 29));
        // Each button forwards to a private handler below; no handler reads the event.
        addButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                addButtonActionPerformed(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        addPanel.add(addButton, gridBagConstraints);

        addAllButton.setText(">>");
        addAllButton.setPreferredSize(new Dimension(50, 29));
        addAllButton.setDoubleBuffered(true);
        addAllButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                addAllButtonActionPerformed(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        addPanel.add(addAllButton, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        add(addPanel, gridBagConstraints);
            
        removePanel.setLayout(new java.awt.GridBagLayout());
            
                        removeAllButton.setText("<<");
        removeAllButton.setPreferredSize(new Dimension(50, 29));
        removeAllButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                removeAllButtonActionPerformed(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        gridBagConstraints.anchor = java.awt.GridBagConstraints.SOUTH;
        removePanel.add(removeAllButton, gridBagConstraints);

        removeButton.setText("<");
        removeButton.setPreferredSize(new Dimension(50, 29));
        removeButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                removeButtonActionPerformed(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        gridBagConstraints.anchor = java.awt.GridBagConstraints.SOUTH;
        removePanel.add(removeButton, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.SOUTH;
        add(removePanel, gridBagConstraints);
            
    }//GEN-END:initComponents


    private void removeAllButtonActionPerformed(ActionEvent evt)//GEN-FIRST:event_removeAllButtonActionPerformed
    {//GEN-HEADEREND:event_removeAllButtonActionPerformed
        // The size is read once because each pass shrinks toModel. Taking index 0 each time moves
        // the items in order, so a right list [X, Y] appends X and then Y to the end of the left
        // list. removeElement drops the first equal entry, which is index 0 itself.
        int size = toModel.getSize();
        Object obj;

        for (int i = 0; i < size; i++)
        {
            obj = toModel.getElementAt(0);
            toModel.removeElement(obj);
            fromModel.addElement(obj);
        }
    }//GEN-LAST:event_removeAllButtonActionPerformed


    private void addAllButtonActionPerformed(ActionEvent evt)//GEN-FIRST:event_addAllButtonActionPerformed
    {//GEN-HEADEREND:event_addAllButtonActionPerformed
        // Mirror of the remove-all handler: the left list is emptied front to back onto the end of
        // the right list.
        int size = fromModel.getSize();
        Object obj;

        for (int i = 0; i < size; i++)
        {
            obj = fromModel.getElementAt(0);
            fromModel.removeElement(obj);
            toModel.addElement(obj);
        }
    }//GEN-LAST:event_addAllButtonActionPerformed


    private void removeButtonActionPerformed(ActionEvent evt)//GEN-FIRST:event_removeButtonActionPerformed
    {//GEN-HEADEREND:event_removeButtonActionPerformed
        // getSelectedValues returns the selected values in index order, and an empty selection
        // makes the loop do nothing. Each value is removed by equality, not by index, so when
        // equal entries exist the earliest one is taken. The value is then appended to the end of
        // the left list.
        Object[] selectedObjects = toList.getSelectedValues();
        Object obj;

        for (int i = 0; i < selectedObjects.length; i++)
        {
            obj = selectedObjects[i];
            toModel.removeElement(obj);
            fromModel.addElement(obj);
        }
    }//GEN-LAST:event_removeButtonActionPerformed


    private void addButtonActionPerformed(ActionEvent evt)//GEN-FIRST:event_addButtonActionPerformed
    {//GEN-HEADEREND:event_addButtonActionPerformed
        // The same as the remove handler in the other direction: selected left items, matched by
        // equals, move to the end of the right list.
        Object[] selectedObjects = fromList.getSelectedValues();
        Object obj;

        for (int i = 0; i < selectedObjects.length; i++)
        {
            obj = selectedObjects[i];
            fromModel.removeElement(obj);
            toModel.addElement(obj);
        }
    }//GEN-LAST:event_addButtonActionPerformed


    /**
     * All move buttons and the two lists follow this flag.
     */
    public void setEnabled(boolean enabled)
    {
        // The panel, each button and both lists all get the same flag, because disabling a JPanel
        // alone does not disable its children.
        super.setEnabled(enabled);

        addButton.setEnabled(enabled);
        removeButton.setEnabled(enabled);
        addAllButton.setEnabled(enabled);
        removeAllButton.setEnabled(enabled);
        fromList.setEnabled(enabled);
        toList.setEnabled(enabled);
    }


    /**
     * Returns a new Vector of the right list's items with duplicates dropped by equals, keeping
     * first occurrences in list order: a right list [A, B, A] yields [A, B]. Later moves don't
     * change the returned Vector, but the items themselves are the same objects the model holds.
     */
    public Vector getChosenItems()
    {
        Vector items = new Vector();

        Object[] objects = new Object[toModel.getSize()];
        toModel.copyInto(objects);

        Object obj;
        for (int i = 0; i < objects.length; i++)
        {
            obj = objects[i];

            if (!items.contains(obj))
                items.addElement(obj);
        }

        return items;
    }


    /**
     * Only the label text changes; the items and the models stay as they are.
     */
    public void setFromName(String name)
    {
        fromListLabel.setText(name);
    }


    public void setToName(String name)
    {
        toListLabel.setText(name);
    }


    /**
     * Replaces the left list with a new model filled in array order, which also drops that list's
     * selection. The right list is not touched, so an item passed to both setters appears on both
     * sides. A null array throws NullPointerException at objects.length.
     */
    public void setFromItems(Object[] objects)
    {
        fromModel = new DefaultListModel();

        for (int i = 0; i < objects.length; i++)
            fromModel.addElement(objects[i]);

        fromList.setModel(fromModel);
    }


    /**
     * The same as setFromItems for the right list; only items set here or moved over later count
     * in getChosenItems.
     */
    public void setToItems(Object[] objects)
    {
        toModel = new DefaultListModel();

        for (int i = 0; i < objects.length; i++)
            toModel.addElement(objects[i]);

        toList.setModel(toModel);
    }


    /**
     * Returns the live model, not a copy: later moves show up in it, but a later setupData or
     * setToItems installs a different object that this reference does not follow.
     */
    public ListModel getToListModel()
    {
        return toModel;
    }


}
