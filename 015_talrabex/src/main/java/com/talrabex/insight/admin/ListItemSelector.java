/*
 * A Swing panel with two lists side by side that moves items between a "from" list and a "to"
 * list. The > and < buttons move the selected items, and the optional >> and << buttons move all
 * of them. Each constructor builds the widgets with initComponents. It then splits the supplied
 * objects into unchosen and chosen by matching each item's index against the chosen keys. Finally
 * setupData loads a DefaultListModel for each side. The two models are the shared state: the
 * button handlers move objects between them, and the getters read the to model to report what the
 * user picked.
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

public class ListItemSelector extends javax.swing.JPanel
{
  //########################################################################
  //########################### PRIVATE MEMBERS ############################
  //########################################################################

  private DefaultListModel
      fromModel = null,
      toModel = null;

  /**
   * These captions sit above each list. setupData, setFromName and setToName replace the default
   * From: and To: text.
   */
  private JLabel
      fromListLabel,
      toListLabel;

  private JScrollPane
      fromListPane;

  private JList
      fromList;

  private JScrollPane
      toListPane;

  private JList
      toList;

  private JPanel
      addPanel;

  private JButton
      addButton,
      addAllButton;

  private JPanel
      removePanel;

  private JButton
      removeAllButton,
      removeButton;

  //########################################################################
  //########################## PUBLIC CONSTRUCTORS #########################
  //########################################################################

  public ListItemSelector()
  {
    // This form leaves fromModel and toModel null, so setFromItems and setToItems must run before
    // the move-all handlers or the getters touch them.
    initComponents();
  }


  /**
  * Splits the objects into the unchosen and the chosen list.
  * @param chosenItems hash whose keys are the Integer indexes of the
  * items that start out as chosen.
  */
  public ListItemSelector(
      String fromName,
      String toName,
      Vector objects,
      Hashtable chosenItems)
  {
    initComponents();

    Vector
        unchosen = new Vector(),
        chosen = new Vector();

    for (int i=0; i<objects.size(); i++)
    {
      IndexedObject tempItem = (IndexedObject)objects.elementAt(i);

      // Only the key is tested, and Integer equals compares values, so a fresh Integer finds keys
      // built elsewhere. For example, chosenItems with key 3 and items of index 1, 3, 5 put 3 in
      // the to list and 1, 5 in the from list, in input order.
      if (chosenItems.containsKey(new Integer(tempItem.getIndex())))
      {
        chosen.addElement(tempItem);
      }
      else
      {
        unchosen.addElement(tempItem);
      }
    }

    setupData(fromName, toName, unchosen, chosen);
  }


  /**
   * This constructor does the same split, but chosenIndices is a Vector of Integer searched with
   * contains, which walks the vector using equals.
   */
  public ListItemSelector(
      String fromName,
      String toName,
      Vector objects,
      Vector chosenIndices)
  {
    initComponents();

    Vector
        unchosen = new Vector(),
        chosen = new Vector();

    for (int i=0; i<objects.size(); i++)
    {
      IndexedObject tempItem = (IndexedObject)objects.elementAt(i);

      if (chosenIndices.contains(new Integer(tempItem.getIndex())))
      {
        chosen.addElement(tempItem);
      }
      else
      {
        unchosen.addElement(tempItem);
      }
    }

    setupData(fromName, toName, unchosen, chosen);
  }


  /**
   * This variant is for items keyed by a string index: chosenIndices must hold Strings equal to
   * getStringIndex. The type argument only selects this overload.
   */
  public ListItemSelector(
      String fromName,
      String toName,
      Vector objects,
      Vector chosenIndices,
      int type)
  {
    initComponents();

    Vector
        unchosen = new Vector(),
        chosen = new Vector();

    for (int i=0; i<objects.size(); i++)
    {
      IndexedStringObject tempItem = (IndexedStringObject)objects.elementAt(i);

      if (chosenIndices.contains(new String(tempItem.getStringIndex())))
      {
        chosen.addElement(tempItem);
      }
      else
      {
        unchosen.addElement(tempItem);
      }
    }

    setupData(fromName, toName, unchosen, chosen);
  }


  //########################################################################
  //########################## PRIVATE METHODS #############################
  //########################################################################

  private void setupData(
      String fromName,
      String toName,
      Vector unchosen,
      Vector chosen)
  {
    // copyInto stores each element in an IndexedObject array, so each must be assignable to
    // IndexedObject.
    IndexedObject[]
      unchosenArray = new IndexedObject[unchosen.size()],
      chosenArray = new IndexedObject[chosen.size()];

    unchosen.copyInto(unchosenArray);
    chosen.copyInto(chosenArray);

    // Fresh models replace any earlier ones, and each list keeps the order of the vector it came
    // from.
    fromModel = new DefaultListModel();
    toModel = new DefaultListModel();

    for (int i=0; i<unchosenArray.length; i++)
        fromModel.addElement(unchosenArray[i]);
    for (int i=0; i<chosenArray.length; i++)
        toModel.addElement(chosenArray[i]);

    fromListLabel.setText(fromName);
    fromList.setModel(fromModel);

    toListLabel.setText(toName);
    toList.setModel(toModel);
  }

  //########################################################################
  //######################### PUBLIC METHOD HANDLERS #######################
  //########################################################################

  public void setMoveAllButtonsVisible(boolean visible)
  {
    // Both move-all buttons start hidden in initComponents, and this method is how they are shown.
    addAllButton.setVisible(visible);
    removeAllButton.setVisible(visible);
  }


  /** This method is called from within the constructor to initialize the
    * form.
    */
  private void initComponents()
  {
    fromListLabel = new JLabel();
    toListLabel = new JLabel();
    fromListPane = new JScrollPane();
    fromList = new JList();
    toListPane = new JScrollPane();
    toList = new JList();
    addPanel = new JPanel();
    addButton = new JButton();
    addAllButton = new JButton();
    addAllButton.setVisible(false);
    removePanel = new JPanel();
    removeAllButton = new JButton();
    removeAllButton.setVisible(false);
    removeButton = new JButton();
    // The grid has three columns: column 0 holds the from label and list, column 2 the to label
    // and list, and column 1 the button panels. The lists span rows 1 to 4. The add panel sits at
    // row 1 anchored north and the remove panel at row 4 anchored south, so the arrows sit near
    // the top and bottom of the lists.
    setLayout(new GridBagLayout());
    setMinimumSize(new Dimension(113, 140));
    fromListLabel.setText("From:");
    GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
    gridBagConstraints2.gridx = 0;
    gridBagConstraints2.gridy = 0;
    gridBagConstraints2.fill = GridBagConstraints.BOTH;
    gridBagConstraints2.insets = new Insets(3, 3, 3, 3);
    gridBagConstraints2.anchor = GridBagConstraints.SOUTHWEST;
    add(fromListLabel, gridBagConstraints2);
    toListLabel.setText("To:");
    GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
    gridBagConstraints3.gridx = 2;
    gridBagConstraints3.gridy = 0;
    gridBagConstraints3.fill = GridBagConstraints.BOTH;
    gridBagConstraints3.insets = new Insets(3, 3, 3, 3);
    gridBagConstraints3.anchor = GridBagConstraints.SOUTHEAST;
    add(toListLabel, gridBagConstraints3);
    fromListPane.setPreferredSize(new Dimension(200, 200));
    fromListPane.setViewportView(fromList);
    GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
    gridBagConstraints4.gridx = 0;
    gridBagConstraints4.gridy = 1;
    gridBagConstraints4.gridheight = 4;
    gridBagConstraints4.insets = new Insets(3, 3, 3, 3);
    add(fromListPane, gridBagConstraints4);
    toListPane.setPreferredSize(new Dimension(200, 200));
    toListPane.setViewportView(toList);
    GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
    gridBagConstraints5.gridx = 2;
    gridBagConstraints5.gridy = 1;
    gridBagConstraints5.gridheight = 4;
    gridBagConstraints5.insets = new Insets(3, 3, 3, 3);
    add(toListPane, gridBagConstraints5);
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
    GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
    gridBagConstraints9.gridx = 0;
    gridBagConstraints9.gridy = 0;
    gridBagConstraints9.insets = new Insets(3, 3, 3, 3);
    gridBagConstraints9.anchor = GridBagConstraints.NORTH;
    addPanel.add(addButton, gridBagConstraints9);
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
    GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
    gridBagConstraints10.gridx = 0;
    gridBagConstraints10.gridy = 1;
    gridBagConstraints10.insets = new Insets(3, 3, 3, 3);
    gridBagConstraints10.anchor = GridBagConstraints.NORTH;
    addPanel.add(addAllButton, gridBagConstraints10);
    GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
    gridBagConstraints11.gridx = 1;
    gridBagConstraints11.gridy = 1;
    gridBagConstraints11.anchor = GridBagConstraints.NORTH;
    add(addPanel, gridBagConstraints11);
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
    GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
    gridBagConstraints12.gridx = 0;
    gridBagConstraints12.gridy = 0;
    gridBagConstraints12.insets = new Insets(3, 3, 3, 3);
    gridBagConstraints12.anchor = GridBagConstraints.SOUTH;
    removePanel.add(removeAllButton, gridBagConstraints12);
    removeButton.setText("<");
    removeButton.setPreferredSize(new Dimension(50, 29));
    removeButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evt)
      {
        removeButtonActionPerformed(evt);
      }
    });
    GridBagConstraints gridBagConstraints13 = new GridBagConstraints();
    gridBagConstraints13.gridx = 0;
    gridBagConstraints13.gridy = 1;
    gridBagConstraints13.insets = new Insets(3, 3, 3, 3);
    gridBagConstraints13.anchor = GridBagConstraints.SOUTH;
    removePanel.add(removeButton, gridBagConstraints13);
    GridBagConstraints gridBagConstraints14 = new GridBagConstraints();
    gridBagConstraints14.gridx = 1;
    gridBagConstraints14.gridy = 4;
    gridBagConstraints14.anchor = GridBagConstraints.SOUTH;
    add(removePanel, gridBagConstraints14);
  }

  private void removeAllButtonActionPerformed(ActionEvent evt)
  {
    // The size is read first because each pass removes element 0 and shrinks the model. With 3
    // items the loop runs 3 times and appends them, in their original order, to the end of the
    // from list.
    int size = toModel.getSize();

    for (int i=0; i<size; i++)
    {
      Object obj = toModel.getElementAt(0);

      toModel.removeElement(obj);
      fromModel.addElement(obj);
    }
  }

  private void addAllButtonActionPerformed(ActionEvent evt)
  {
    // This mirrors the remove-all handler: the from list is drained front to back onto the end of
    // the to list.
    int size = fromModel.getSize();

    for (int i=0; i<size; i++)
    {
      Object obj = fromModel.getElementAt(0);

      fromModel.removeElement(obj);
      toModel.addElement(obj);
    }
  }

  private void removeButtonActionPerformed(ActionEvent evt)
  {
    // getSelectedValues returns the selection in list order. removeElement drops the first equal
    // entry, so with duplicate equal objects an earlier copy may move instead of the selected one.
    Object[]
        selectedObjs = toList.getSelectedValues();

    for (int i=0; i<selectedObjs.length; i++)
    {
      Object obj = selectedObjs[i];

      toModel.removeElement(obj);
      fromModel.addElement(obj);
    }
  }

  private void addButtonActionPerformed(ActionEvent evt)
  {
    // Selected from-list items are appended to the end of the to list; with nothing selected
    // nothing moves.
    Object[]
        selectedObjs = fromList.getSelectedValues();

    for (int i=0; i<selectedObjs.length; i++)
    {
      Object obj = selectedObjs[i];

      fromModel.removeElement(obj);
      toModel.addElement(obj);
    }
  }

  public void setEnabled(boolean enabled)
  {
    // JPanel.setEnabled does not reach child components, so each button and list is toggled here
    // by hand.
    super.setEnabled(enabled);
    addButton.setEnabled(enabled);
    removeButton.setEnabled(enabled);
    addAllButton.setEnabled(enabled);
    removeAllButton.setEnabled(enabled);
    fromList.setEnabled(enabled);
    toList.setEnabled(enabled);
  }


  public IndexedObject[] getChosenItems()
  {
    // The result is a new array in to-list order; changing the array does not alter the model.
    IndexedObject[]
        objects = new IndexedObject[toModel.getSize()];

    toModel.copyInto(objects);

    return objects;
  }


  public Vector getChosenItemIndices()
  {
    Vector
        indices = new Vector();

    IndexedObject[]
        objects = new IndexedObject[toModel.getSize()];

    toModel.copyInto(objects);

    for (int i=0; i<objects.length; i++)
    {
      Integer
          index = new Integer(objects[i].getIndex());

      // Duplicates are dropped by value, keeping first-seen order, so to-list items with indices
      // 4, 2, 4 give [4, 2]. Each contains check is linear, so the cost grows with the square of
      // the list length.
      if (!indices.contains(index))
        indices.addElement(index);
    }

    return indices;
  }


  public Vector getChosenItemIndices(int type)
  {
    Vector
        indices = new Vector();

    // This is the string-index counterpart, so each to-list element must be assignable to
    // IndexedStringObject for copyInto.
    IndexedStringObject[]
        objects = new IndexedStringObject[toModel.getSize()];

    toModel.copyInto(objects);

    for (int i=0; i<objects.length; i++)
    {
      String
          index = new String(objects[i].getStringIndex());

      if (!indices.contains(index))
        indices.addElement(index);
    }

    return indices;
  }

  public void setFromName(String name)
  {
    fromListLabel.setText(name);
  }

  public void setToName(String name)
  {
    toListLabel.setText(name);
  }

  public void setFromItems(Object[] objects)
  {
    // The model is replaced outright and the to list is left untouched, so the caller keeps the
    // two sets apart.
    fromModel = new DefaultListModel();

    for (int i=0; i<objects.length; i++)
        fromModel.addElement(objects[i]);

    fromList.setModel(fromModel);
  }

  public void setToItems(Object[] objects)
  {
    // Any objects are accepted here, but getChosenItems and getChosenItemIndices later copy them
    // into IndexedObject arrays.
    toModel = new DefaultListModel();

    for (int i=0; i<objects.length; i++)
        toModel.addElement(objects[i]);

    toList.setModel(toModel);
  }

  public ListModel getToListModel()
  {
    // This returns the live model, so later moves show through it.
    return toModel;
  }
}
