package com.talrabex.insight.admin.collserver.table;

/**
 * An ID/name pair read from the collection server (a document, field, level or group),
 * as listed in the MPD editors' combo boxes.
 */
public class CsTableInfo
{
	/** The ID of the document, field, level or group. */
	protected int tableId = 0;

	/** The display name. */
	protected String name = "";

	/**
	 * Constructor.
	 *
	 * @param tableId the ID
	 * @param name the display name
	 */
	public CsTableInfo(int tableId, String name)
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
	 * Two infos are equal when they hold the same ID and name.
	 */
	public boolean equals(Object obj)
	{
		if (!(obj instanceof CsTableInfo))
			return false;

		CsTableInfo other = (CsTableInfo) obj;
		// Infos with the same ID but different names are not equal.
		return (tableId == other.tableId) && name.equals(other.name);
	}

	public int hashCode()
	{
		// This matches equals. For example, ID 1 with name "A" gives 1*31+65 = 96.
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
