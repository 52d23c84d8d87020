/*
 * Declares a template element: its display order, name, display name and ID, a parent entity type
 * set whole or at an index, and copyInto, which yields an element for another template.
 */
package com.talrabex.insight.core.catalog.iface;

public interface ITemplateElement
{
	public int getDisplayOrder();

	public String getName();

	public String getDisplayName();

	public int getID();

	public void setID(int ID);

	public int setParentEntityType(IEntityType parentType);

	public int setParentEntityType(int index, IEntityType parentType) throws IndexOutOfBoundsException;

	public IEntityType getParentEntityType();

	public BaseTemplateElement copyInto(BaseTemplate newTemplate, boolean collapseUIInfo);
}
