package com.talrabex.insight.inscribe.editor;

import com.talrabex.insight.server.inscribe.Entity;

/**
 * A table cell value: the text shown in the cell together with the entity of its row, so
 * that every cell leads back to its entity, also after the table is sorted.
 */
public class TableRowEntity
{
	protected Entity entity;
	protected String value;

	public TableRowEntity(Entity entity, String value)
	{
		this.entity = entity;
		this.value = value;
	}

	public Entity getEntity()
	{
		return entity;
	}

	/**
	 * The cell's text, as the table renders and sorts it.
	 */
	public String toString()
	{
		// A null value shows and sorts as an empty string rather than as "null".
		return (value != null) ? value : "";
	}
}
