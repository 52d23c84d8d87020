/*
 * Edit describing a change between two entity types. The constructor accepts only BaseEntityType
 * instances, so both getters cast the stored objects back and return them as IEntityType.
 */
package com.talrabex.insight.core.catalog.edit;

import com.talrabex.insight.core.catalog.iface.BaseEntityType;
import com.talrabex.insight.core.catalog.iface.IEntityType;
import com.talrabex.insight.core.catalog.iface.IEntityTypeEdit;

public class EntityTypeEdit extends BaseTemplateEdit implements IEntityTypeEdit
{
	public EntityTypeEdit(int changeType, BaseEntityType sourceType, BaseEntityType targetType)
	{
		super(changeType, sourceType, targetType);
	}

	public IEntityType getSourceEntityType()
	{
		return (BaseEntityType) this.sourceObject;
	}

	public IEntityType getTargetEntityType()
	{
		return (BaseEntityType) this.targetObject;
	}
}
