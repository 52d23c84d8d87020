/*
 * Holds one catalog template's ID, name and owning CollectionServer as a read-only data object,
 * and sorts templates by name. Its editing hooks do nothing: no edit component, title or icon is
 * supplied, and save and cancel are empty.
 */
package com.talrabex.insight.admin.catalog;

import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.EditableDataObject;
import com.talrabex.insight.admin.collserver.CollectionServer;

import javax.swing.ImageIcon;

public class CatalogTemplate extends EditableDataObject

	implements Comparable
{
	protected Integer templateID;
	protected String name;
	protected CollectionServer server;
        
	public CatalogTemplate(Integer templateID, String name, CollectionServer server)
	{
		this.templateID = templateID;
		this.name = name;
		this.server = server;
	}

        public Integer getTemplateID()
        {
            return templateID;
        }

	public String getName()
	{
		return name;
	}

        public CollectionServer getServer()
        {
            return server;
        }

	public EditComponent getEditComponent()
	{
		return null;
	}

	public void save()
	{
	}

	public void cancel()
	{
	}

	public String getEditWindowTitle()
	{
		return null;
	}

	public ImageIcon getEditWindowIcon()
	{
		return null;
	}

	/**
	 * Orders by name only. Two templates with the same name compare as 0 even when their IDs
	 * differ. Passing anything other than a CatalogTemplate throws ClassCastException.
	 */
	public int compareTo(Object o)
	{
		return name.compareTo(((CatalogTemplate)o).getName());
	}
}
