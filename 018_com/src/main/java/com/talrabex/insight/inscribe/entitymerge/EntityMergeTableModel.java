/*
 * Tracks which row of the merge table is the primary entity and which rows are marked for merge.
 * The data vector holds an EntityMergeTableRowEntity in each of the first four cells of a row and
 * in each field cell. setValueAt keeps the two choices apart: there is at most one primary row,
 * and no row is both primary and marked for merge. getValueAt derives the ID, reference count and
 * primary columns from the row and the stored index. The getters turn the chosen rows back into
 * entities for the merge.
 */
package com.talrabex.insight.inscribe.entitymerge;

import com.talrabex.insight.client.DisplayTableModel;
import com.talrabex.insight.server.inscribe.Entity;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class EntityMergeTableModel extends DisplayTableModel
{
	protected final static int ID_COL_IDX = 0;
	protected final static int REL_COL_IDX = 1;
	protected final static int PRIMARY_COL_IDX = 2;
	protected final static int MERGE_COL_IDX = 3;
	protected final static int ENTITY_COL_IDX = 4;

	/**
	 * Classes of the four fixed columns, loaded by name once and shared through the static fields
	 * below.
	 */
	protected final static Class[] colClasses =
	{
		EntityMergeTableModel.integerClass == null ? (EntityMergeTableModel.integerClass = loadClass("java.lang.Integer")) : EntityMergeTableModel.integerClass,
		EntityMergeTableModel.integerClass == null ? (EntityMergeTableModel.integerClass = loadClass("java.lang.Integer")) : EntityMergeTableModel.integerClass,
		EntityMergeTableModel.booleanClass == null ? (EntityMergeTableModel.booleanClass = loadClass("java.lang.Boolean")) : EntityMergeTableModel.booleanClass,
		EntityMergeTableModel.booleanClass == null ? (EntityMergeTableModel.booleanClass = loadClass("java.lang.Boolean")) : EntityMergeTableModel.booleanClass
	};

	/**
	 * Row index of the primary entity, or -1 when none is chosen; this field alone records the
	 * primary choice.
	 */
	protected int selectedForPrimaryRowIndex = -1;
	/**
	 * Integer row indexes marked for merge, kept in step with the merge flag in each row's column
	 * 3 cell.
	 */
	protected Set selectedForMergeSet = new HashSet();

	static Class integerClass;
	static Class booleanClass;
	static Class tableRowEntityClass;

	public boolean isCellEditable(int rowIndex, int columnIndex)
	{
		// Only the primary and merge check-box columns can be edited.
		return (columnIndex == PRIMARY_COL_IDX || columnIndex == MERGE_COL_IDX);
	}

	public void setValueAt(Object aValue, int rowIndex, int columnIndex)
	{
		// Selecting a row for merge clears its primary selection, and
		// selecting a row as primary clears its merge selection.
		if(columnIndex == MERGE_COL_IDX)
		{
			((EntityMergeTableRowEntity)super.getValueAt(rowIndex, columnIndex)).setSelectedForMerge((Boolean)aValue);
			if(aValue.equals(Boolean.TRUE))
			{
				// Marking the current primary row for merge first clears its primary role through
				// a recursive call, which sets the index back to -1.
				if(rowIndex == selectedForPrimaryRowIndex)
				{
					int previousPrimaryRow = selectedForPrimaryRowIndex;
					setValueAt(Boolean.FALSE, previousPrimaryRow, PRIMARY_COL_IDX);
					fireTableCellUpdated(previousPrimaryRow, PRIMARY_COL_IDX);
				}
				selectedForMergeSet.add(new Integer(rowIndex));
			}
			else
			{
				selectedForMergeSet.remove(new Integer(rowIndex));
			}
		}
		else if(columnIndex == PRIMARY_COL_IDX)
		{
			if(aValue.equals(Boolean.TRUE))
			{
				// Only one row can be primary. Example: with row 2 primary, choosing row 5 clears
				// row 2 through a recursive call, then unmarks row 5 for merge if it was marked,
				// then stores 5.
				if(selectedForPrimaryRowIndex != -1)
				{
					int previousPrimaryRow = selectedForPrimaryRowIndex;
					setValueAt(Boolean.FALSE, previousPrimaryRow, columnIndex);
					fireTableCellUpdated(previousPrimaryRow, columnIndex);
				}

				if(((EntityMergeTableRowEntity)super.getValueAt(rowIndex, MERGE_COL_IDX)).getSelectedForMerge()
					.equals(Boolean.TRUE))
				{
					setValueAt(Boolean.FALSE, rowIndex, MERGE_COL_IDX);
					fireTableCellUpdated(rowIndex, MERGE_COL_IDX);
				}

				selectedForPrimaryRowIndex = rowIndex;
			}
			else
			{
				selectedForPrimaryRowIndex = -1;
			}
		}
		// Fired for the edited cell in every case, in addition to the cells changed by the
		// recursive calls.
		fireTableCellUpdated(rowIndex, columnIndex);
	}

	public Object getValueAt(int row, int col)
	{
		Object rval = null;

		EntityMergeTableRowEntity tableRow = ((EntityMergeTableRowEntity)super.getValueAt(row, col));

		if(col > MERGE_COL_IDX)
		{
			rval = tableRow;
		}
		else
		{
			switch(col)
			{
				case ID_COL_IDX:
					// The ID column shows a 1-based row number, so row 0 shows 1.
					rval = new Integer(row + 1);
					break;

				case REL_COL_IDX:
					// Ref count is the number of parent entities of the row's entity.
					rval = new Integer(tableRow.getEntity().getParentEntityCount());
					break;

				case PRIMARY_COL_IDX:
					rval = (row == selectedForPrimaryRowIndex ? Boolean.TRUE : Boolean.FALSE);
					break;

				case MERGE_COL_IDX:
					rval = tableRow.getSelectedForMerge();
					break;
			}
		}
		return rval;
	}

	public Class getColumnClass(int col)
	{
		Class rval;

		// Field columns report the editor's TableRowEntity class, loaded by name on first use and
		// then cached.
		if(col > MERGE_COL_IDX)
		{
			rval = tableRowEntityClass == null ? (tableRowEntityClass =
				loadClass("com.talrabex.insight.inscribe.editor.TableRowEntity")) : tableRowEntityClass;
		}

		else
		{
			rval = colClasses[col];
		}
		return rval;
	}

	public int getSelectedForPrimaryRowIndex()
	{
		return selectedForPrimaryRowIndex;
	}

	public Set getSelectedForMergeSet()
	{
		// Return an unmodifiable view of the set
		return Collections.unmodifiableSet(selectedForMergeSet);
	}

	public Entity getSelectedForPrimaryEntity()
	{
		// Reads the entity from the row's first field cell, column 4.
		return (selectedForPrimaryRowIndex == -1 ? null :
			((EntityMergeTableRowEntity)super.getValueAt(selectedForPrimaryRowIndex, ENTITY_COL_IDX)).getEntity());
	}

	public Set getSelectedForMergeEntities()
	{
		// A new set on each call, so callers can keep it; equal entities from different rows
		// appear once.
		Set entityValueSet = new HashSet();
		Iterator iter = selectedForMergeSet.iterator();

		while(iter.hasNext())
		{
			Integer selectedForMergeRow = (Integer)iter.next();
			entityValueSet.add(((EntityMergeTableRowEntity)super.
				getValueAt(selectedForMergeRow.intValue(), ENTITY_COL_IDX)).getEntity());
		}

		return entityValueSet;
	}


	static Class loadClass(String className)
	{
		try
		{
			return Class.forName(className);
		}
		catch(java.lang.ClassNotFoundException x)
		{
			// A missing class is rethrown as NoClassDefFoundError.
			throw new java.lang.NoClassDefFoundError(x.getMessage());
		}
	}
}
