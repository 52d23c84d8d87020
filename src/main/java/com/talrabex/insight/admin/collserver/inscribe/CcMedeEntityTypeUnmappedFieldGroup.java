package com.talrabex.insight.admin.collserver.inscribe;

/**
 * An Insight field group (an IRFIELDGROUPS row) that no Inscribe record type is mapped to yet.
 * A new record type can adopt it, taking over its ID and display order; it is listed in the
 * record type editor by its display name.
 */
public class CcMedeEntityTypeUnmappedFieldGroup
{
	/** The field group's display name. */
	protected String name = "";

	/** The field group's ID. */
	protected int id;

	/** The field group's display order. */
	protected int displayOrder;

	/**
	 * Constructor.
	 *
	 * @param name the field group's display name
	 * @param id the field group's ID
	 * @param displayOrder the field group's display order
	 */
	public CcMedeEntityTypeUnmappedFieldGroup(String name, int id, int displayOrder)
	{
		// Null becomes "" so toString never gives the combo box a null.
		this.name = (name == null) ? "" : name;
		// The ID and display order are kept unchanged for a new record type that adopts this
		// group.
		this.id = id;
		this.displayOrder = displayOrder;
	}

	public String getName()
	{
		return name;
	}

	public int getId()
	{
		return id;
	}

	public int getDisplayOrder()
	{
		return displayOrder;
	}

	/**
	 * @return the display name, as shown in the field group combo box
	 */
	public String toString()
	{
		return name;
	}
}
