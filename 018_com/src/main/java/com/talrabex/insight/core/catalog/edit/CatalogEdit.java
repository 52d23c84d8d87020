/*
 * Edit describing a change between two templates. The constructor accepts only BaseTemplate
 * instances, so both getters can cast the stored source and target back to BaseTemplate and return
 * them as ITemplate.
 */
package com.talrabex.insight.core.catalog.edit;

import com.talrabex.insight.core.catalog.iface.BaseTemplate;
import com.talrabex.insight.core.catalog.iface.ICatalogEdit;
import com.talrabex.insight.core.catalog.iface.ITemplate;

public class CatalogEdit extends BaseTemplateEdit implements ICatalogEdit
{
	public CatalogEdit(int changeType, BaseTemplate sourceTemplate, BaseTemplate targetTemplate)
	{
		super(changeType, sourceTemplate, targetTemplate);
	}

	public ITemplate getSourceTemplate()
	{
		return (BaseTemplate)this.sourceObject;
	}

	public ITemplate getTargetTemplate()
	{
		return (BaseTemplate)this.targetObject;
	}

}
