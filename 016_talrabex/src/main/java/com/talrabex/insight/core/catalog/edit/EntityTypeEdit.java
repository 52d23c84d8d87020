/*
 * Edit record for entity types that getChangedValues in BaseEntityType builds, both for property
 * differences and for moves to another parent.
 */
package com.talrabex.insight.core.catalog.edit;

import com.talrabex.insight.core.catalog.iface.BaseEntityType;
import com.talrabex.insight.core.catalog.iface.IEntityType;
import com.talrabex.insight.core.catalog.iface.IEntityTypeEdit;

public class EntityTypeEdit extends BaseTemplateEdit implements IEntityTypeEdit {
	public EntityTypeEdit(int changeType, BaseEntityType sourceEntity, BaseEntityType targetEntity) {
		super(changeType, sourceEntity, targetEntity);
	}

	public IEntityType getSourceEntityType() {
		return(BaseEntityType)sourceObject;
	}

	public IEntityType getTargetEntityType() {
		return(BaseEntityType)targetObject;
	}
}
