/*
 * Wraps a change between two catalog templates as a template edit, keeping source and target in
 * the base edit's shared fields and casting them back when read.
 */
package com.talrabex.insight.core.catalog.edit;

import com.talrabex.insight.core.catalog.iface.BaseTemplate;
import com.talrabex.insight.core.catalog.iface.ICatalogEdit;
import com.talrabex.insight.core.catalog.iface.ITemplate;

/**
 * Catalog Edit
 */
public class CatalogEdit extends BaseTemplateEdit implements ICatalogEdit
{
	public CatalogEdit(int changeType, BaseTemplate sourceCatalog, BaseTemplate targetCatalog)
	{
		super(changeType, sourceCatalog, targetCatalog);
	}

	public ITemplate getSourceTemplate()
	{
		return (BaseTemplate) sourceObject;
	}

	public ITemplate getTargetTemplate()
	{
		return (BaseTemplate) targetObject;
	}
}
