package com.talrabex.insight.inscribe.editor;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.inscribe.Entity;
import com.talrabex.insight.server.inscribe.EntityField;
import com.talrabex.insight.server.inscribe.EntityFieldValue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JViewport;

/**
 * Panel that displays the table of entities in the table view.
 */
public class TableViewTablePanel extends JPanel {

	//Our parent class
	protected TableView tableView;
	
	//the table of entities
	protected JTable entityTable;

	/**
	 * Prints a debug statement with the name of the class appended to the beginning
	 */
	public static void debugOut(String msg)
	{
		debugOut(msg, Debug.MEDIUM);
	}

	/**
	 * Prints a debug statement with the name of the class appended to the beginning
	 *
	 * @param debugLevel the debug level
	 */
	public static void debugOut(String msg, int debugLevel)
	{
		Debug.debugOut("TableViewTablePanel: " + msg, debugLevel);
	}


	/**
	 * Creates a new TableViewTablePanel object
	 *
	 * @param tableView our parent class
	 */
	public TableViewTablePanel(TableView tableView)
	{
		// Null layout: doLayout places the table by hand at its preferred size.
		super(null);

		this.tableView = tableView;
	}

	/**
	 * Overridden so that the container holding us doesn't shrink us too small
	 *
	 * @return The preferred size of this component
	 */
	public Dimension getPreferredSize()
	{
		Dimension returnDimension = getSize();

		//if we're being displayed in a scroll pane...
		if(getParent() instanceof JViewport)
			returnDimension.width = ((JViewport)getParent()).getExtentSize().width;

		//get our insets
		Insets insets = getInsets();

		//initialize our height to the insets
		returnDimension.height = insets.top + insets.bottom;
		int myWidth = (returnDimension.width - insets.left) - insets.right;

		//iterate over the components we contain
		Component[] children = getComponents();

		//loop through all the components adding to the height
		for(int i = 0; i < children.length; i++)
		{
			children[i].setSize(myWidth, children[i].getPreferredSize().height);
			children[i].doLayout();
			int compHeight = children[i].getHeight();

			returnDimension.height += compHeight;
		}

		return returnDimension;
	}

	/**
	 * Lays out the components
	 * FIXME: make this class *much* more sane and have it run
	 * on the preferred sizes of the components instead of just
	 * assuming they look OK
	 */
	public void doLayout()
	{
		//get our insets
		Insets insets = getInsets();
		int currX = insets.left;
		int currY = insets.top;
		int totalWidth = (getWidth() - insets.left) - insets.right;
		// totalWidth and totalHeight are computed but unused; the table is sized to its preferred
		// size, not to this panel.
		int totalHeight = (getHeight() - insets.top) - insets.bottom;

		//position the components
		if(entityTable != null)
			entityTable.setBounds(currX, currY,
				entityTable.getPreferredSize().width, entityTable.getPreferredSize().height);
	}
	
	/**
	 * Builds the table from the given entities, with one column per entity field
	 */
	public void populateTable(Vector entities, Vector entityFields) {
		//if there is already a table, remove it.
		if(entityTable != null)
			remove(entityTable);
			
		//Create a columnNames array so we can use a simple JTable constructor
		String[] columnNames = new String[entityFields.size()];
		// Column order follows entityFields, and each entity's values are read by the same index,
		// so both must line up.
		for(int i=0; i < entityFields.size(); i++){
			columnNames[i] = ((EntityField)entityFields.get(i)).getField().fieldName;
		}
		
		//put the value for each entityFieldValue in tableData
		Object[][] tableData = new Object[entities.size()][entityFields.size()];
		for(int i=0; i < entities.size(); i++){
			Entity currEntity = (Entity)entities.get(i);
			// Each entity must hold at least as many field values as there are fields, in matching
			// order, or get(j) throws.
			Vector<EntityFieldValue> fieldValues = (Vector<EntityFieldValue>)currEntity.getFieldValues();
			for(int j=0; j < entityFields.size(); j++){
				String currValue = fieldValues.get(j).getValue();
				tableData[i][j] = currValue;
			}
		}
		
		// The JTable is rebuilt on each call; the previous one was removed above, so only one
		// table is ever a child.
		entityTable = new JTable(tableData, columnNames);
		entityTable.setForeground(Color.black);
		add(entityTable);
		// The viewport size is set to the full preferred size so an enclosing scroller shows the
		// whole table without internal scrolling.
		entityTable.setPreferredScrollableViewportSize(entityTable.getPreferredSize());
		// Called directly because a null layout will not reposition the new table on its own.
		doLayout(); //tells the layout to arrange the JTable
	}
	
	public JTable getTable(){
		return entityTable;
	}
}
