/*
 * Wraps a change between two entity types as a template edit, keeping source and target types in
 * the base edit's shared fields and casting them back when read.
 */
package com.talrabex.insight.core.catalog.edit;

import com.talrabex.insight.core.catalog.iface.BaseEntityType;
import com.talrabex.insight.core.catalog.iface.IEntityType;
import com.talrabex.insight.core.catalog.iface.IEntityTypeEdit;

/**
 * Entity Type Edit
 */
public class EntityTypeEdit extends BaseTemplateEdit implements IEntityTypeEdit
{
	public EntityTypeEdit(int changeType, BaseEntityType sourceType, BaseEntityType targetType)
	{
		super(changeType, sourceType, targetType);
	}

	public IEntityType getSourceEntityType()
	{
		return (BaseEntityType) sourceObject;
	}

	public IEntityType getTargetEntityType()
	{
		return (BaseEntityType) targetObject;
	}
}
