/*
 * Edit describing a change between two entity fields. The constructor takes only BaseEntityField
 * instances, so the getters safely cast the stored source and target back and expose them as
 * IEntityField.
 */
package com.talrabex.insight.core.catalog.edit;

import com.talrabex.insight.core.catalog.iface.BaseEntityField;
import com.talrabex.insight.core.catalog.iface.IEntityField;
import com.talrabex.insight.core.catalog.iface.IEntityFieldEdit;

public class EntityFieldEdit extends BaseTemplateEdit implements IEntityFieldEdit
{
	public EntityFieldEdit(int changeType, BaseEntityField sourceField, BaseEntityField targetField)
	{
		super(changeType, sourceField, targetField);
	}
	public IEntityField getSourceField()
	{
		return (BaseEntityField)this.sourceObject;
	}

	public IEntityField getTargetField()
	{
		return (BaseEntityField)this.targetObject;
	}
}
