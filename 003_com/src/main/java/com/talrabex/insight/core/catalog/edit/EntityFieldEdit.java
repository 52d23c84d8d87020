/*
 * Wraps a change between two entity fields as a template edit, keeping the source and target
 * fields in the base edit's shared fields and casting them back when read.
 */
package com.talrabex.insight.core.catalog.edit;

import com.talrabex.insight.core.catalog.iface.BaseEntityField;
import com.talrabex.insight.core.catalog.iface.IEntityField;
import com.talrabex.insight.core.catalog.iface.IEntityFieldEdit;

/**
 * Entity Field Edit
 */
public class EntityFieldEdit extends BaseTemplateEdit implements IEntityFieldEdit
{
	public EntityFieldEdit(int changeType, BaseEntityField sourceField, BaseEntityField targetField)
	{
		super(changeType, sourceField, targetField);
	}

	public IEntityField getSourceField()
	{
		return (BaseEntityField) sourceObject;
	}

	public IEntityField getTargetField()
	{
		return (BaseEntityField) targetObject;
	}
}
