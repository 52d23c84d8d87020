/*
 * Swing panel that stands in for a multi-select list: unchosen items sit in a left list and chosen
 * items in a right list, and four buttons move items between them. The constructors split one full
 * item vector into the two sides, then setupData gives each list a fresh DefaultListModel.
 * Positioning is manual because the layout manager is null and doLayout sets every child's bounds.
 * The move-all buttons start hidden. Callers read the right side through getChosenItems or the
 * model accessors.
 */
package com.talrabex.insight.client;

import java.awt.Insets;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListModel;

/**
 * A selector that replaces a multi select list.  It displays two lists side by side.  The left list
 * is a list of all possible choices and the right list is the actual list of selections.
 */
public class ListItemSelector extends JPanel
{
	/**
	 * Width in pixels of the centre button column in doLayout; it is static and not final, so a
	 * change affects every instance.
	 */
	public static int MIDDLE_SPACING = 60;
	/**
	 * All zero by default; doLayout subtracts these margins from the panel size before placing
	 * children.
	 */
	protected Insets insets = new Insets(0, 0, 0, 0);
	/**
	 * Both models stay null until setupData, a setter, addTo or addFrom runs, which is why several
	 * handlers check for null.
	 */
	private DefaultListModel fromModel = null;
	private DefaultListModel toModel = null;

    private javax.swing.JScrollPane fromListPane;
    private javax.swing.JList fromList;
    private javax.swing.JScrollPane toListPane;
    private javax.swing.JList toList;
    private javax.swing.JPanel addPanel;
    private javax.swing.JButton addButton;
    private javax.swing.JButton addAllButton;
    private javax.swing.JPanel removePanel;
    private javax.swing.JButton removeAllButton;
    private javax.swing.JButton removeButton;

	/**
	 * no argument constructor
	 */
	public ListItemSelector()
	{
		// Leaves both models null, so items must be supplied through the setters or addTo/addFrom.
		initComponents();
	}
	/**
	 * constuctor that sets the data
	 * @param allItems a Vector of all the possible items to choose from
	 * @param memberItems a Hashtable of the items we want selected by default
	 */
	public ListItemSelector(Vector allItems, Hashtable memberItems)
	{
		initComponents();
		Vector fromItems = new Vector();
		Vector toItems = new Vector();

		for(int i = 0; i < allItems.size(); i++)
		{
			Object anItem = allItems.elementAt(i);

			// Membership is decided by Hashtable key equality, and each side keeps the order of
			// allItems; for example, allItems [a, b, c] with key b gives left [a, c] and right
			// [b].
			if (memberItems.containsKey(anItem))
				toItems.addElement(anItem);
			else
				fromItems.addElement(anItem);
		}

		setupData(fromItems, toItems);
	}
	/**
	 * constuctor that sets the data
	 * @param allItems a Vector of all the possible items to choose from
	 * @param memberItems a Vector of the items we want selected by default
	 */
	public ListItemSelector(Vector allItems, Vector memberItems)
	{
		initComponents();
		Vector fromItems = new Vector();
		Vector toItems = new Vector();

		for(int i = 0; i < allItems.size(); i++)
		{
			Object anItem = allItems.elementAt(i);

			// Vector.contains scans memberItems linearly using equals on each element.
			if (memberItems.contains(anItem))
				toItems.addElement(anItem);
			else
				fromItems.addElement(anItem);
		}

		setupData(fromItems, toItems);
	}

	private void setupData(Vector fromItems, Vector toItems)
	{
		Object[] fromItemsArray = new Object[fromItems.size()];
		fromItems.copyInto(fromItemsArray);
		Object[] toItemsArray = new Object[toItems.size()];
		toItems.copyInto(toItemsArray);

		// Both models are always replaced, so any items shown before this call are discarded.
		fromModel = new DefaultListModel();
		toModel = new DefaultListModel();

		for (int i = 0; i < fromItemsArray.length; i++)
			fromModel.addElement(fromItemsArray[i]);
		for (int i = 0; i < toItemsArray.length; i++)
			toModel.addElement(toItemsArray[i]);

		fromList.setModel(fromModel);
		toList.setModel(toModel);
	}

	public void setMoveAllButtonsVisible(boolean visible)
	{
		addAllButton.setVisible(visible);
		removeAllButton.setVisible(visible);
	}

	private void initComponents()
	{
        fromListPane = new javax.swing.JScrollPane();
        fromList = new javax.swing.JList();
        toListPane = new javax.swing.JScrollPane();
        toList = new javax.swing.JList();
        addPanel = new javax.swing.JPanel();
        addButton = SimpleComponent.createRolloverButton(">", 0);
        addAllButton = SimpleComponent.createRolloverButton(">>", 0);
		// Move-all buttons are hidden until setMoveAllButtonsVisible(true).
		addAllButton.setVisible(false);
        removePanel = new javax.swing.JPanel();
        removeAllButton = SimpleComponent.createRolloverButton("<<", 0);
		removeAllButton.setVisible(false);
        removeButton = SimpleComponent.createRolloverButton("<", 0);

        // With no layout manager, nothing is positioned until the overridden doLayout runs.
        setLayout(null);
        fromListPane.setViewportView(fromList);
        add(fromListPane);

        toListPane.setViewportView(toList);
        add(toListPane);

        addPanel.setLayout(new java.awt.GridBagLayout());

        java.awt.GridBagConstraints gridBagConstraints2;
        addButton.setText(">");
        addButton.setPreferredSize(new java.awt.Dimension(50, 29));
        addButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                addButtonActionPerformed(evt);
            }
        });
        gridBagConstraints2 = new java.awt.GridBagConstraints();
        gridBagConstraints2.gridx = 0;
        gridBagConstraints2.gridy = 0;
        gridBagConstraints2.insets = new java.awt.Insets(3, 3, 3, 3);
        gridBagConstraints2.anchor = java.awt.GridBagConstraints.NORTH;
        addPanel.add(addButton, gridBagConstraints2);

        addAllButton.setText(">>");
        addAllButton.setPreferredSize(new java.awt.Dimension(50, 29));
        addAllButton.setDoubleBuffered(true);
        addAllButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                addAllButtonActionPerformed(evt);
            }
        });
        gridBagConstraints2 = new java.awt.GridBagConstraints();
        gridBagConstraints2.gridx = 0;
        gridBagConstraints2.gridy = 1;
        gridBagConstraints2.insets = new java.awt.Insets(3, 3, 3, 3);
        gridBagConstraints2.anchor = java.awt.GridBagConstraints.NORTH;
        addPanel.add(addAllButton, gridBagConstraints2);

        add(addPanel);

        removePanel.setLayout(new java.awt.GridBagLayout());

        java.awt.GridBagConstraints gridBagConstraints3;
        removeAllButton.setText("<<");
        removeAllButton.setPreferredSize(new java.awt.Dimension(50, 29));
        removeAllButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                removeAllButtonActionPerformed(evt);
            }
        });
        gridBagConstraints3 = new java.awt.GridBagConstraints();
        gridBagConstraints3.gridx = 0;
        gridBagConstraints3.gridy = 0;
        gridBagConstraints3.insets = new java.awt.Insets(3, 3, 3, 3);
        gridBagConstraints3.anchor = java.awt.GridBagConstraints.SOUTH;
        removePanel.add(removeAllButton, gridBagConstraints3);

        removeButton.setText("<");
        removeButton.setPreferredSize(new java.awt.Dimension(50, 29));
        removeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                removeButtonActionPerformed(evt);
            }
        });
        gridBagConstraints3 = new java.awt.GridBagConstraints();
        gridBagConstraints3.gridx = 0;
        gridBagConstraints3.gridy = 1;
        gridBagConstraints3.insets = new java.awt.Insets(3, 3, 3, 3);
        gridBagConstraints3.anchor = java.awt.GridBagConstraints.SOUTH;
        removePanel.add(removeButton, gridBagConstraints3);

        add(removePanel);
    }
	
    public void doLayout()
    {
		int xPos = insets.left;
		int yPos = insets.top;
		int width = getWidth() - (insets.left + insets.right);
		int height = getHeight() - (insets.top + insets.bottom);

		// The integer division happens before the Double wrap. For width 400 and spacing 60:
		// centre 200, left list 170 wide, button column at x 170, right list at x 230 and 170
		// wide.
		int centerXPos = new Double(width/2).intValue();
		int fromPanelWidth = centerXPos - new Double(MIDDLE_SPACING/2).intValue();
		// The add panel takes the top half; the remove panel gets the remainder, so a height of
		// 301 splits into 150 and 151.
		int addPanelHeight = new Double(height/2).intValue();

		// place items next to each other with center spacing between them
		fromListPane.setBounds(xPos, yPos, fromPanelWidth, height);
		addPanel.setBounds(xPos + fromPanelWidth, yPos, MIDDLE_SPACING, addPanelHeight);
		removePanel.setBounds(xPos + fromPanelWidth, yPos + addPanelHeight, MIDDLE_SPACING, height-addPanelHeight);
		xPos += fromPanelWidth + MIDDLE_SPACING;
		toListPane.setBounds(xPos, yPos, width-fromPanelWidth-MIDDLE_SPACING , height);
	}

	private void removeAllButtonActionPerformed(java.awt.event.ActionEvent evt)
	{
		if (toModel != null)
		{
			// An empty left model is created first, so moved items have somewhere to go.
			if (fromModel == null)
				setFromItems(new Object[0]);
			// The count is read once, and element 0 is taken each pass because every removal
			// shifts the rest down; moved items are appended in their original order.
			int numInTo = toModel.getSize();
			for (int i = 0; i < numInTo; i++)
			{
				Object obj = toModel.getElementAt(0);
				toModel.removeElement(obj);
				fromModel.addElement(obj);
			}
		}
	}

	private void addAllButtonActionPerformed(java.awt.event.ActionEvent evt)
	{
		if (fromModel != null)
		{
			// Drains the left list the same way, index 0 each pass, appending to the right list.
			int numInFrom = fromModel.getSize();
			for (int i = 0; i < numInFrom; i++)
			{
				Object obj = fromModel.getElementAt(0);
				fromModel.removeElement(obj);
				toModel.addElement(obj);
			}
		}
	}

	private void removeButtonActionPerformed(java.awt.event.ActionEvent evt)
	{
		// removeElement drops the first entry equal to each selected value, so with duplicate
		// entries the removed row may not be the selected one.
		Object[] selections = toList.getSelectedValues();
		for (int i = 0; i < selections.length; i++)
		{
			Object obj = selections[i];
			toModel.removeElement(obj);
			if (fromModel == null)
				setFromItems(new Object[0]);
			fromModel.addElement(obj);
		}
	}

	private void addButtonActionPerformed(java.awt.event.ActionEvent evt)
	{
		// Selected values are moved in selection-array order and appended to the end of the right
		// list.
		Object[] selections = fromList.getSelectedValues();
		for (int i = 0; i < selections.length; i++)
		{
			Object obj = selections[i];
			fromModel.removeElement(obj);
			toModel.addElement(obj);
		}
	}

	public void setEnabled(boolean enabled)
	{
		// JPanel.setEnabled does not cascade to children, so each button and list is enabled or
		// disabled explicitly.
		super.setEnabled(enabled);
		addButton.setEnabled(enabled);
		addAllButton.setEnabled(enabled);
		removeButton.setEnabled(enabled);
		removeAllButton.setEnabled(enabled);
		fromList.setEnabled(enabled);
		toList.setEnabled(enabled);
	}

	/**
	 * @return Object[] all values in the "TO" list
	 */
	public Object[] getChosenItems()
	{
		// Returns null when no right model exists yet; otherwise returns a new array holding the
		// right list's items in display order.
		Object[] toReturn = null;

		if (toModel != null)
		{
			toReturn = new Object[toModel.getSize()];
			toModel.copyInto(toReturn);
		}
		return toReturn;
	}

	/**
	 * sets the items in the "FROM" list (ie the list on the left)
	 */
	public void setFromItems(Object[] fromItemsArray)
	{
		// Replaces the left model entirely and leaves the right list unchanged.
		fromModel = new DefaultListModel();
		for (int i=0; i<fromItemsArray.length; i++)
			fromModel.addElement(fromItemsArray[i]);
		fromList.setModel(fromModel);
	}

	/**
	 * sets the items in the "TO" list (ie the list on the right)
	 */
	public void setToItems(Object[] toItemsArray)
	{
		// Replaces the right model entirely; models previously returned by the getters no longer
		// drive the list.
		toModel = new DefaultListModel();
		for (int i=0; i<toItemsArray.length; i++)
			toModel.addElement(toItemsArray[i]);
		toList.setModel(toModel);
	}

	public ListModel getToListModel()
	{
		// Returns the live model, so a caller's edits show in the list immediately; it is null
		// before any setup.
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

	public void addTo(Object obj)
	{
		// setupData replaces both models, so if only the left model had been set, its items are
		// discarded here.
		if(toModel == null)
			setupData(new Vector(0), new Vector(0));
		toModel.addElement(obj);
	}

	public void addFrom(Object obj)
	{
		// This likewise resets the right model, so items already in the right list are lost when
		// the left model was still null.
		if(fromModel == null)
			setupData(new Vector(0), new Vector(0));
		fromModel.addElement(obj);
	}

}
