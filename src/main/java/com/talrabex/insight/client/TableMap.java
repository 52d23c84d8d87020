package com.talrabex.insight.client;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * A table model that stands in front of another model and passes every
 * request on to it.  Subclasses (such as <code>TableSorter</code>) change
 * the mapping of the rows; the changes of the model behind are passed on to
 * this model's listeners.
 */
public class TableMap extends AbstractTableModel implements TableModelListener
{
	/** The model behind this one. */
	protected TableModel model;

	/**
	 * Gets the model behind this one.
	 */
	public TableModel getModel()
	{
		return model;
	}

	/**
	 * Sets the model behind this one, and listens to its changes.
	 */
	public void setModel(TableModel model)
	{
		// The old model is detached first so its events no longer reach this model's listeners.
		if(this.model != null)
			this.model.removeTableModelListener(this);

		this.model = model;
		// From here on each change of the new model arrives in tableChanged.
		model.addTableModelListener(this);
	}

	public Object getValueAt(int row, int column)
	{
		return model.getValueAt(row, column);
	}

	public void setValueAt(Object value, int row, int column)
	{
		model.setValueAt(value, row, column);
	}

	public int getRowCount()
	{
		// With no model there are no rows and no columns; the other methods need a model.
		return (model == null) ? 0 : model.getRowCount();
	}

	public int getColumnCount()
	{
		return (model == null) ? 0 : model.getColumnCount();
	}

	public String getColumnName(int column)
	{
		return model.getColumnName(column);
	}

	public Class getColumnClass(int column)
	{
		return model.getColumnClass(column);
	}

	public boolean isCellEditable(int row, int column)
	{
		return model.isCellEditable(row, column);
	}

	/**
	 * Passes a change of the model behind on to this model's listeners.
	 */
	public void tableChanged(TableModelEvent e)
	{
		// The event is passed on as it is, its row indices those of the model behind.
		fireTableChanged(e);
	}
}
