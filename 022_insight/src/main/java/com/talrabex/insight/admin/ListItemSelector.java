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
 * A component that allows the user to select items from a list of
 * possible items, and move them to another list.
 */
public class ListItemSelector extends JPanel
{
    /** The model for the 'from' list of the selector component.*/
    private DefaultListModel fromModel = null;

    /** The model for the 'to' list of the selector component.*/
    private DefaultListModel toModel = null;

    /** A label for the 'from' list. */
    private JLabel fromListLabel;

    /** A label for the 'to' list.*/
    private JLabel toListLabel;

    /** A scroller for the 'from' list.*/
    private JScrollPane fromListPane;

    /** The 'from' list component.*/
    private JList fromList;

    /** A scroller for the 'to' list.*/
    private JScrollPane toListPane;

    /** The 'to' list component.*/
    private JList toList;

    /** A container for the 'add' buttons.*/
    private JPanel addPanel;

    /** The 'add' button.*/
    private JButton addButton;

    /** The 'add all' button.*/
    private JButton addAllButton;

    /** A container for the 'remove' buttons. */
    private JPanel removePanel;

    /** The 'remove all' button.*/
    private JButton removeAllButton;

    /** The 'remove' button.*/
    private JButton removeButton;

    /** Default constuctor.*/
    public ListItemSelector()
    {
        // The list models stay null here. The move buttons, getChosenItems and
        // getChosenItemIndices throw NullPointerException until both setFromItems and setToItems
        // have been called.
        initComponents();
    }

    /**
     * Creates a ListItemSelector with the given label, list of objects to choose
     * from, and list of default chosen object indices.
     *
     * @param fromLabelString  the label for the 'from' list
     * @param toLabelString    the label for the 'to' list
     * @param fromObjects      objects to choose from
     * @param initialChosenIndices    a hashtable containing a mapping of indices of chosen
     *                         objects from fromObjects to their corresponding Integer objects
     */
    public ListItemSelector(String fromLabelString, String toLabelString,
                            Vector fromObjects, Hashtable initialChosenIndices)
    {
        // build the basic panel and it's components
        initComponents();

        // separate the objects based upon who belongs in the to list now
        Vector leftObjects = new Vector();
        Vector chosenObjects = new Vector();
        for (int i = 0; i < fromObjects.size(); i++)
        {
            // Every element must be an IndexedObject, or a ClassCastException is thrown. Both
            // lists keep the input order.
            IndexedObject obj = (IndexedObject)fromObjects.elementAt(i);
            // Only the keys are consulted; the values are ignored. Objects that share an index are
            // all placed in the chosen list.
            if (initialChosenIndices.containsKey(new Integer(obj.getIndex())))
                chosenObjects.addElement(obj);
            else
                leftObjects.addElement(obj);
        }

        setupData(fromLabelString, toLabelString, leftObjects, chosenObjects);
    }

    /**
     * Creates a ListItemSelector with the given label, list of objects to choose
     * from, and list of default chosen object indices.
     *
     * @param fromLabelString  the label for the 'from' list
     * @param toLabelString    the label for the 'to' list
     * @param fromObjects      objects to choose from
     * @param initialChosenIndices    the Integer indices of the initially chosen objects
     */
    public ListItemSelector(String fromLabelString, String toLabelString,
                            Vector fromObjects, Vector initialChosenIndices)
    {
        // build the basic panel and it's components
        initComponents();

        // separate the objects based upon who belongs in the to list now
        Vector leftObjects = new Vector();
        Vector chosenObjects = new Vector();
        for (int i = 0; i < fromObjects.size(); i++)
        {
            IndexedObject obj = (IndexedObject)fromObjects.elementAt(i);
            // Matching uses Integer equality on getIndex. The Vector is scanned linearly for each
            // object.
            if (initialChosenIndices.contains(new Integer(obj.getIndex())))
                chosenObjects.addElement(obj);
            else
                leftObjects.addElement(obj);
        }

        setupData(fromLabelString, toLabelString, leftObjects, chosenObjects);
    }

    /** Sets up the data in the components for display.*/
    private void setupData(String fromLabelString, String toLabelString,
                            Vector leftObjects, Vector chosenObjects)
    {
        // create the arrays of left objects and of right objects
        IndexedObject[] leftArray = new IndexedObject[leftObjects.size()];
        leftObjects.copyInto(leftArray);
        IndexedObject[] rightArray = new IndexedObject[chosenObjects.size()];
        chosenObjects.copyInto(rightArray);

        // fill the models
        fromModel = new DefaultListModel();
        toModel = new DefaultListModel();
        for (int i = 0; i < leftArray.length; i++)
            fromModel.addElement(leftArray[i]);
        for (int i = 0; i < rightArray.length; i++)
            toModel.addElement(rightArray[i]);

        // set all the labels
        fromListLabel.setText(fromLabelString);
        // Each list receives a fresh model, which replaces any model set earlier.
        fromList.setModel(fromModel);
        toListLabel.setText(toLabelString);
        toList.setModel(toModel);
    }

    /**
     * Sets the Add All and Remove All buttons visibility.
     */
    public void setMoveAllButtonsVisible(boolean visible)
    {
        addAllButton.setVisible(visible);
        removeAllButton.setVisible(visible);
    }

    /** Creates and sets up the components of the panel. */
    private void initComponents() {

        // instantiate all the components
        fromListLabel = new JLabel();
        toListLabel = new JLabel();
        fromListPane = new JScrollPane();
        fromList = new JList();
        toListPane = new JScrollPane();
        toList = new JList();
        addPanel = new JPanel();
        addButton = new JButton();
        addAllButton = new JButton();
        // The move-all buttons start hidden and appear only through setMoveAllButtonsVisible.
        addAllButton.setVisible(false);
        removePanel = new JPanel();
        removeAllButton = new JButton();
        removeAllButton.setVisible(false);
        removeButton = new JButton();

        // set up the basic panel's attributes
        this.setLayout(new java.awt.GridBagLayout());
        this.setMinimumSize(new java.awt.Dimension(113, 140));

        fromListLabel.setText("From:");
        java.awt.GridBagConstraints gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints1.insets = new java.awt.Insets(3, 3, 3, 3);
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.SOUTHWEST;
        this.add(fromListLabel, gridBagConstraints1);

        toListLabel.setText("To:");
        java.awt.GridBagConstraints gridBagConstraints3 = new java.awt.GridBagConstraints();
        gridBagConstraints3.gridx = 2;
        gridBagConstraints3.gridy = 0;
        gridBagConstraints3.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints3.insets = new java.awt.Insets(3, 3, 3, 3);
        gridBagConstraints3.anchor = java.awt.GridBagConstraints.SOUTHEAST;
        this.add(toListLabel, gridBagConstraints3);

        fromListPane.setPreferredSize(new java.awt.Dimension(200, 200));
        fromListPane.setViewportView(fromList);
        java.awt.GridBagConstraints gridBagConstraints4 = new java.awt.GridBagConstraints();
        gridBagConstraints4.gridx = 0;
        gridBagConstraints4.gridy = 1;
        // Each list spans rows 1-4. This puts the add panel (row 1) at the top of the middle
        // column and the remove panel (row 4) at the bottom.
        gridBagConstraints4.gridheight = 4;
        gridBagConstraints4.insets = new java.awt.Insets(3, 3, 3, 3);
        this.add(fromListPane, gridBagConstraints4);

        toListPane.setPreferredSize(new java.awt.Dimension(200, 200));
        toListPane.setViewportView(toList);
        java.awt.GridBagConstraints gridBagConstraints7 = new java.awt.GridBagConstraints();
        gridBagConstraints7.gridx = 2;
        gridBagConstraints7.gridy = 1;
        gridBagConstraints7.gridheight = 4;
        gridBagConstraints7.insets = new java.awt.Insets(3, 3, 3, 3);
        this.add(toListPane, gridBagConstraints7);

        addPanel.setLayout(new java.awt.GridBagLayout());

        addButton.setText(">");
        addButton.setPreferredSize(new java.awt.Dimension(50, 29));
        addButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                addButtonActionPerformed(e);
            }
        });
        java.awt.GridBagConstraints gridBagConstraints11 = new java.awt.GridBagConstraints();
        gridBagConstraints11.gridx = 0;
        gridBagConstraints11.gridy = 0;
        gridBagConstraints11.insets = new java.awt.Insets(3, 3, 3, 3);
        gridBagConstraints11.anchor = java.awt.GridBagConstraints.NORTH;
        addPanel.add(addButton, gridBagConstraints11);

        addAllButton.setText(">>");
        addAllButton.setPreferredSize(new java.awt.Dimension(50, 29));
        addAllButton.setDoubleBuffered(true);
        addAllButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                addAllButtonActionPerformed(e);
            }
        });
        java.awt.GridBagConstraints gridBagConstraints12 = new java.awt.GridBagConstraints();
        gridBagConstraints12.gridx = 0;
        gridBagConstraints12.gridy = 1;
        gridBagConstraints12.insets = new java.awt.Insets(3, 3, 3, 3);
        gridBagConstraints12.anchor = java.awt.GridBagConstraints.NORTH;
        addPanel.add(addAllButton, gridBagConstraints12);

        java.awt.GridBagConstraints gridBagConstraints61 = new java.awt.GridBagConstraints();
        gridBagConstraints61.gridx = 1;
        gridBagConstraints61.gridy = 1;
        gridBagConstraints61.anchor = java.awt.GridBagConstraints.NORTH;
        this.add(addPanel, gridBagConstraints61);

        removePanel.setLayout(new java.awt.GridBagLayout());

        removeAllButton.setText("<<");
        removeAllButton.setPreferredSize(new java.awt.Dimension(50, 29));
        removeAllButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                removeAllButtonActionPerformed(e);
            }
        });
        java.awt.GridBagConstraints gridBagConstraints13 = new java.awt.GridBagConstraints();
        gridBagConstraints13.gridx = 0;
        gridBagConstraints13.gridy = 0;
        gridBagConstraints13.insets = new java.awt.Insets(3, 3, 3, 3);
        gridBagConstraints13.anchor = java.awt.GridBagConstraints.SOUTH;
        removePanel.add(removeAllButton, gridBagConstraints13);

        removeButton.setText("<");
        removeButton.setPreferredSize(new java.awt.Dimension(50, 29));
        removeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                removeButtonActionPerformed(e);
            }
        });
        java.awt.GridBagConstraints gridBagConstraints14 = new java.awt.GridBagConstraints();
        gridBagConstraints14.gridx = 0;
        gridBagConstraints14.gridy = 1;
        gridBagConstraints14.insets = new java.awt.Insets(3, 3, 3, 3);
        gridBagConstraints14.anchor = java.awt.GridBagConstraints.SOUTH;
        removePanel.add(removeButton, gridBagConstraints14);

        java.awt.GridBagConstraints gridBagConstraints6 = new java.awt.GridBagConstraints();
        gridBagConstraints6.gridx = 1;
        gridBagConstraints6.gridy = 4;
        gridBagConstraints6.anchor = java.awt.GridBagConstraints.SOUTH;
        this.add(removePanel, gridBagConstraints6);
    }

    /**
     * Action for the Remove All button.
     * Re-allocates all objects from to toList to the fromList
     */
    private void removeAllButtonActionPerformed(java.awt.event.ActionEvent e) {

        // The size is read once because the model shrinks on every pass. Element 0 is always
        // taken, so items are appended to the from list in their original order.
        int size = toModel.getSize();
        for (int i = 0; i < size; i++)
        {
            Object element = toModel.getElementAt(0);
            toModel.removeElement(element);
            fromModel.addElement(element);
        }

    }

    /**
     * Action for the Add All button.
     * Re-allocates all objects from fromList to toModel
     */
    private void addAllButtonActionPerformed(java.awt.event.ActionEvent e) {

        // The size is read once because the model shrinks on every pass. Element 0 is always
        // taken, so the to list receives the items in their original order.
        int size = fromModel.getSize();
        for (int i = 0; i < size; i++)
        {
            Object element = fromModel.getElementAt(0);
            fromModel.removeElement(element);
            toModel.addElement(element);
        }

    }

    /**
     * Action for the Remove button.
     * Moves the selected object(s) from toList to fromList
     */
    private void removeButtonActionPerformed(java.awt.event.ActionEvent e) {

        // The selection is copied to an array first, so removing items from the model inside the
        // loop does not disturb the iteration. removeElement takes the first element equal to each
        // value.
        Object[] objs = toList.getSelectedValues();
        for (int i = 0; i < objs.length; i++)
        {
            Object obj = objs[i];
            toModel.removeElement(obj);
            fromModel.addElement(obj);
        }

    }

    /**
     * Action for the &gt; (add) button. Moves the selected objects from
     * fromList to toModel
     */
    private void addButtonActionPerformed(java.awt.event.ActionEvent e) {

        // The selection is copied to an array first, so removing items from the model inside the
        // loop does not disturb the iteration. Moved items go to the end of the to list.
        Object[] objs = fromList.getSelectedValues();
        for (int i = 0; i < objs.length; i++)
        {
            Object obj = objs[i];
            fromModel.removeElement(obj);
            toModel.addElement(obj);
        }

    }

    /**
     * Sets the enabled status of each component in the panel to match the
     * input parameter's status.
     *
     * @param enabled  whether this panel should be set to enabled
     */
    public void setEnabled(boolean enabled)
    {
        // All move buttons and the two lists are toggled.
        super.setEnabled(enabled);
        addButton.setEnabled(enabled);
        removeButton.setEnabled(enabled);
        addAllButton.setEnabled(enabled);
        removeAllButton.setEnabled(enabled);
        fromList.setEnabled(enabled);
        toList.setEnabled(enabled);
    }

    /** @return An array of the selected items (o1, o2, ...oN) */
    public IndexedObject[] getChosenItems()
    {
        // The array follows the to-list order. A non-IndexedObject placed there through setToItems
        // makes copyInto throw ArrayStoreException.
        IndexedObject[] array = new IndexedObject[toModel.getSize()];
        toModel.copyInto(array);
        return array;
    }

    /** @return a Vector of unique Integer objects */
    public Vector getChosenItemIndices()
    {
        //get a set of the indexed objects
        Vector intObjs = new Vector();
        IndexedObject[] objects = new IndexedObject[toModel.getSize()];
        toModel.copyInto(objects);
        // Duplicates are dropped and the first-seen order is kept. For example, indices 3, 1, 3 in
        // the to list give [3, 1].
        for (int i = 0; i < (objects.length); i++)
        {
            Integer intObj = new Integer(objects[i].getIndex());
            if (!intObjs.contains(intObj))
                intObjs.addElement(intObj);
        }
        return intObjs;
    }

    /**
     * Sets the "From" label of this ListItemSelector.
     *
     * @param  name  the name to set to the "From" string
     */
    public void setFromName(String name)
    {
        fromListLabel.setText(name);
    }

    /**
     * Sets the "To" label of this ListItemSelector.
     *
     * @param  name  the name to set to the "To" string
     */
    public void setToName(String name)
    {
        toListLabel.setText(name);
    }

    /**
     * Sets the "From" items of this ListItemSelector.
     *
     * @param  items  the array objects to set to the "From" list
     */
    public void setFromItems(Object[] items)
    {
        // This builds a new model, so items already moved in the old from list are discarded.
        fromModel = new DefaultListModel();
        for (int i = 0; i < items.length; i++)
            fromModel.addElement(items[i]);
        fromList.setModel(fromModel);
    }

    /**
     * Sets the "To" items of this ListItemSelector.
     *
     * @param  items  the array objects to set to the "To" list
     */
    public void setToItems(Object[] items)
    {
        // This builds a new model. A reference obtained earlier from getToListModel still points
        // to the old one.
        toModel = new DefaultListModel();
        for (int i = 0; i < items.length; i++)
            toModel.addElement(items[i]);
        toList.setModel(toModel);
    }

    /**
     * @return the tolist
     */
    public ListModel getToListModel()
    {
        // Returns the live model. Later moves show up in it until setToItems replaces it.
        return toModel;
    }
}
