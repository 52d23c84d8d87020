package com.talrabex.insight.admin.collserver.field;

/**
 * An ID/name pair read from the collection server's tables (a table, join, hierarchy,
 * field group or entity type), as listed in the field editor's combo boxes.
 */
public class CollectionServerFieldTableInfo
{
	/** The ID of the table, join, hierarchy, field group or entity type. */
	protected int tableId = 0;

	/** The display name. */
	protected String name = "";

	/** The display order, as kept for field groups. */
	protected int displayOrder = 0;

	/**
	 * Constructor.
	 *
	 * @param tableId the ID
	 * @param name the display name
	 */
	public CollectionServerFieldTableInfo(int tableId, String name)
	{
		this.tableId = tableId;
		// Null becomes "" so that equals, hashCode and toString never meet a null name.
		this.name = (name == null) ? "" : name;
	}

	/**
	 * @return the ID
	 */
	public int getTableId()
	{
		return tableId;
	}

	/**
	 * @return the display name
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * @param displayOrder the display order (of a field group)
	 */
	public void setDisplayOrder(int displayOrder)
	{
		this.displayOrder = displayOrder;
	}

	/**
	 * Two infos are equal when they hold the same ID and name.
	 */
	public boolean equals(Object obj)
	{
		if (!(obj instanceof CollectionServerFieldTableInfo))
			return false;

		CollectionServerFieldTableInfo other = (CollectionServerFieldTableInfo) obj;
		// displayOrder is left out, so two infos that differ only in display order are equal.
		return (tableId == other.tableId) && name.equals(other.name);
	}

	public int hashCode()
	{
		// This uses the same two fields as equals, so equal infos hash alike. For example, ID 2
		// with name "A" gives 2*31+65 = 127.
		return tableId * 31 + name.hashCode();
	}

	/**
	 * @return the display name, as shown in a combo box
	 */
	public String toString()
	{
		return name;
	}
}
