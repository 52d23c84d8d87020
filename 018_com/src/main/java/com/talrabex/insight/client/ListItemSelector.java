/*
 * A Swing panel with two lists side by side and buttons between them, used to move items from the
 * left "from" list to the right "to" list and back. Every constructor calls initComponents first
 * to create the lists and buttons, and may then call setupData to fill two DefaultListModels and
 * attach them to the lists. The button handlers remove items from one model by equality and append
 * them to the other, and getChosenItems reads back whatever the right model holds. The layout is
 * null, so doLayout splits the panel into the two lists and a middle strip that holds the two
 * button panels.
 */
package com.talrabex.insight.client;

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
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;

/**
 *  This is a gui component used to select items from a list. Items can be selected from the "from" list to be
 *  added to the "to" list. Users can select individual items or use the add-all option to add all of the items
 *  in the "from" list to the "to" list.
 */
public class ListItemSelector extends JPanel
{

    /**
     *  The amount of space between the "from" list and the "to" list
     */
    public static int MIDDLE_SPACING = 60;

    /**
     *  The insets used to define how much space should be left around the border of the ListItemSelector
     */
    protected Insets insets = new Insets(0, 0, 0, 0);

    /* Objects used to house the list data */
    private DefaultListModel fromModel = null;
    /**
     * Both models stay null after the no-arg constructor until setupData, setFromItems,
     * setToItems, addTo or addFrom creates one, so several handlers create an empty model on
     * demand.
     */
    private DefaultListModel toModel = null;


    /**
     *  No-arg constructor
     */
    public ListItemSelector()
    {
        // The models are left null here; the lists show their own default empty models until items
        // are set.
        initComponents();
    }

    /**
     * Takes in a nodes as a Vector, the <code>nodeStatusTable</code> indicates the status of each "node".
     * If the <code>nodeStatusTable</code> contains a node, that node is placed in the to list.
     * Otherwise it stays in the from list.
     */
    public ListItemSelector(Vector nodes, Hashtable nodeStatusTable)
    {
        // initComponents must run before setupData, because setupData calls setModel on fromList
        // and toList.
        initComponents();

        Vector inNodes = new Vector();
        Vector outNodes = new Vector();

        for (int i = 0; i < nodes.size(); i++)
        {
            Object node = nodes.elementAt(i);

            // Only the presence of a key matters and values are ignored; for nodes [a, b, c] and a
            // table keyed by b, the right list gets b and the left list gets a and c, in input
            // order.
            if (nodeStatusTable.containsKey(node))
            {
                outNodes.addElement(node);
            }
            else
            {
                inNodes.addElement(node);
            }
        }

        setupData(inNodes, outNodes);
    }


    public ListItemSelector(Vector listNodes, Vector selectedNodes)
    {
        initComponents();

        Vector inNodes = new Vector();
        Vector outNodes = new Vector();

        Object node;

        for (int i = 0; i < listNodes.size(); i++)
        {
            node = listNodes.elementAt(i);

            // Membership uses equals; entries of selectedNodes that are not in listNodes are
            // dropped rather than shown.
            if (selectedNodes.contains(node))
            {
                outNodes.addElement(node);
            }
            else
            {
                inNodes.addElement(node);
            }
        }

        setupData(inNodes, outNodes);
    }


    /**
     *  Enters the list data into the two lists
     */
    private void setupData(Vector inNodes, Vector outNodes)
    {
        // The vectors are copied into arrays and then appended one by one, so each model keeps the
        // vector's order.
        Object[] innodes = new Object[inNodes.size()];
        inNodes.copyInto(innodes);
        Object[] outnodes = new Object[outNodes.size()];
        outNodes.copyInto(outnodes);

        // New models replace any earlier ones, so previous contents of both lists are discarded.
        fromModel = new DefaultListModel();
        toModel = new DefaultListModel();

        for(int i = 0; i < innodes.length; i++)
        {
            fromModel.addElement(innodes[i]);
        }

        for(int i = 0; i < outnodes.length; i++)
        {
            toModel.addElement(outnodes[i]);
        }

        fromList.setModel(fromModel);
        toList.setModel(toModel);
    }

    /**
     *  Sets the visibility of the Add All and Remove All buttons
     */
    public void setMoveAllButtonsVisible(boolean b)
    {
        addAllButton.setVisible(b);
        removeAllButton.setVisible(b);
    }

    /**
     *  Instantiates the GUI components
     */
    private void initComponents()
    {
        fromListPane = new JScrollPane();
        fromList = new JList();
        toListPane = new JScrollPane();
        toList = new JList();
        addPanel = new JPanel();
        addButton = SimpleComponent.createRolloverButton(">", 0);
        addAllButton = SimpleComponent.createRolloverButton(">>", 0);
        // The move-all buttons start hidden and only show after setMoveAllButtonsVisible(true).
        addAllButton.setVisible(false);
        removePanel = new JPanel();
        removeAllButton = SimpleComponent.createRolloverButton("<<", 0);
        removeAllButton.setVisible(false);
        removeButton = SimpleComponent.createRolloverButton("<", 0);

        // A null layout means the children get no bounds until doLayout below places them.
        setLayout(null);

        fromListPane.setViewportView(fromList);
        add(fromListPane);

        toListPane.setViewportView(toList);
        add(toListPane);

        addPanel.setLayout(new GridBagLayout());

        addButton.setText(">");
        addButton.setPreferredSize(new Dimension(50, 29));
        addButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                addButtonActionPerformed(evt);
            }
        });

        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.insets = new Insets(3, 3, 3, 3);
        gridBagConstraints1.anchor = GridBagConstraints.NORTH;
        addPanel.add(addButton, gridBagConstraints1);

        addAllButton.setText(">>");
        addAllButton.setPreferredSize(new Dimension(50, 29));
        addAllButton.setDoubleBuffered(true);
        addAllButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                addAllButtonActionPerformed(evt);
            }
        });

        GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
        gridBagConstraints2.gridx = 0;
        gridBagConstraints2.gridy = 1;
        gridBagConstraints2.insets = new Insets(3, 3, 3, 3);
        gridBagConstraints2.anchor = GridBagConstraints.NORTH;
        addPanel.add(addAllButton, gridBagConstraints2);

        add(addPanel);

        removePanel.setLayout(new GridBagLayout());

        removeAllButton.setText("<<");
        removeAllButton.setPreferredSize(new Dimension(50, 29));
        removeAllButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                removeAllButtonActionPerformed(evt);
            }
        });

        GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
        gridBagConstraints3.gridx = 0;
        gridBagConstraints3.gridy = 0;
        gridBagConstraints3.insets = new Insets(3, 3, 3, 3);
        gridBagConstraints3.anchor = GridBagConstraints.SOUTH;
        removePanel.add(removeAllButton, gridBagConstraints3);

        removeButton.setText("<");
        removeButton.setPreferredSize(new Dimension(50, 29));
        removeButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                removeButtonActionPerformed(evt);
            }
        });

        GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
        gridBagConstraints4.gridx = 0;
        gridBagConstraints4.gridy = 1;
        gridBagConstraints4.insets = new Insets(3, 3, 3, 3);
        gridBagConstraints4.anchor = GridBagConstraints.SOUTH;
        removePanel.add(removeButton, gridBagConstraints4);

        add(removePanel);
    }


    /**
     *  Automatically lays out the gui components.
     */
    public void doLayout()
    {
        int curX = insets.left;
        int curY = insets.top;
        int availableSpaceW = getWidth() - insets.left - insets.right;
        int availableSpaceH = getHeight() - insets.top - insets.bottom;

        // availableSpaceW / 2 is already integer division, so the Double wrapping changes nothing;
        // width 501 gives 250 - 30 = 220, and the right list gets 501 - 220 - 60 = 221, taking any
        // remainder. MIDDLE_SPACING is a public static field, so changing it affects every
        // instance at its next layout.
        int listW = new Double(availableSpaceW / 2).intValue() - new Double(MIDDLE_SPACING / 2).intValue();
        // The height is split in half for the two button panels; height 301 gives 150 for the add
        // panel and 151 for the remove panel.
        int buttonsH = new Double(availableSpaceH / 2).intValue();

        fromListPane.setBounds(curX, curY, listW, availableSpaceH);

        addPanel.setBounds(curX + listW, curY, MIDDLE_SPACING, buttonsH);

        removePanel.setBounds(curX + listW, curY + buttonsH, MIDDLE_SPACING, availableSpaceH - buttonsH);

        curX += listW + MIDDLE_SPACING;
        toListPane.setBounds(curX, curY, availableSpaceW - listW - MIDDLE_SPACING, availableSpaceH);
    }


    private void removeAllButtonActionPerformed(ActionEvent evt)
    {
        if(toModel != null)
        {
            // setFromItems also attaches the new empty model to fromList, so moved items appear on
            // screen.
            if(fromModel == null)
                setFromItems(new Object[0]);
            Object obj;
            int size = toModel.getSize();

            // size is read once before the loop, and index 0 is taken each pass because each
            // removal shifts the rest down. With duplicates, removeElement drops the first equal
            // entry, which is the one at index 0.
            for(int i = 0; i < size; i++)
            {
                obj = toModel.getElementAt(0);
                toModel.removeElement(obj);
                fromModel.addElement(obj);
            }
        }
    }


    private void addAllButtonActionPerformed(ActionEvent evt)
    {
        if(fromModel != null)
        {
            Object obj;
            int size = fromModel.getSize();

            for(int i = 0; i < size; i++)
            {
                obj = fromModel.getElementAt(0);
                fromModel.removeElement(obj);
                // Only the first pass can find toModel null; setToItems then installs an empty
                // model on toList.
                if(toModel == null)
                {
                    setToItems(new Object[0]);
                }
                toModel.addElement(obj);
            }
        }
    }


    private void removeButtonActionPerformed(ActionEvent evt)
    {
        // Selected values come in index order, and each one is appended to the end of the left
        // list rather than put back at its earlier position.
        Object[] selectedOutNodes = toList.getSelectedValues();
        Object selectedOutNode;

        for(int i = 0; i < selectedOutNodes.length; i++)
        {
            selectedOutNode = selectedOutNodes[i];
            toModel.removeElement(selectedOutNode);
            if(fromModel == null)
                setFromItems(new Object[0]);
            fromModel.addElement(selectedOutNode);
        }
    }


    private void addButtonActionPerformed(ActionEvent evt)
    {
        Object[] inNodes = fromList.getSelectedValues();
        Object inNode;

        for(int i = 0; i < inNodes.length; i++)
        {
            inNode = inNodes[i];
            // removeElement drops only the first equal entry, so with duplicate items a selected
            // later copy removes an earlier one.
            fromModel.removeElement(inNode);
            if(toModel == null)
            {
                setToItems(new Object[0]);
            }
            toModel.addElement(inNode);
        }
    }


    /**
     *  Enables/disables the gui
     */
    public void setEnabled(boolean enabled)
    {
        // super.setEnabled alone would leave the child buttons and lists active, so each one is
        // set explicitly.
        super.setEnabled(enabled);
        addButton.setEnabled(enabled);
        addAllButton.setEnabled(enabled);
        removeButton.setEnabled(enabled);
        removeAllButton.setEnabled(enabled);
        fromList.setEnabled(enabled);
        toList.setEnabled(enabled);
    }

    public Object[] getChosenItems()
    {
        // The result is null, not an empty array, when no right-hand model was ever created, so
        // callers must check for it. Otherwise the array is a snapshot, and later moves do not
        // change it.
        Object[] chosen = null;

        if(toModel != null)
        {

            chosen = new Object[toModel.getSize()];
            toModel.copyInto(chosen);
        }

        return chosen;
    }


    public void setFromItems(Object[] nodes)
    {
        // A null array throws NullPointerException at nodes.length, after fromModel has already
        // been replaced with an empty model that is not yet attached to fromList.
        fromModel = new DefaultListModel();

        for(int i = 0; i < nodes.length; i++)
        {
            fromModel.addElement(nodes[i]);
        }

        fromList.setModel(fromModel);
    }


    public void setToItems(Object[] nodes)
    {
        toModel = new DefaultListModel();

        for(int i = 0; i < nodes.length; i++)
        {
            toModel.addElement(nodes[i]);
        }

        toList.setModel(toModel);
    }


    public ListModel getToListModel()
    {
        // The live model is returned, so callers see later moves; it is null until a right-hand
        // model exists. getToModel returns the same object typed as DefaultListModel.
        return toModel;
    }


    public JList getToList()
    {
        return toList;
    }


    public DefaultListModel getToModel()
    {
        return toModel;
    }


    public void addTo(Object nodeOrKey)
    {
        if(toModel == null)
        {
            // setupData rebuilds both models empty, so if toModel is null, any items already in
            // the left model are replaced as well.
            setupData(new Vector(0), new Vector(0));
        }
        toModel.addElement(nodeOrKey);
    }


    public void addFrom(Object nodeOrKey)
    {
        if(fromModel == null)
        {
            setupData(new Vector(0), new Vector(0));
        }
        fromModel.addElement(nodeOrKey);
    }

    /**
     * These components are created only in initComponents, which every constructor calls before
     * touching them.
     */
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
}
