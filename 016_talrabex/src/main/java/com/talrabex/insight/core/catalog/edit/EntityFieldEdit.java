/*
 * Edit record comparing two entity fields; the constructor accepts only BaseEntityField values, so
 * the getters cast the stored Object references back to that type.
 */
package com.talrabex.insight.core.catalog.edit;

import com.talrabex.insight.core.catalog.iface.BaseEntityField;
import com.talrabex.insight.core.catalog.iface.IEntityField;
import com.talrabex.insight.core.catalog.iface.IEntityFieldEdit;

public class EntityFieldEdit
        extends BaseTemplateEdit
        implements IEntityFieldEdit {

	public EntityFieldEdit(int changeType, BaseEntityField sourceField, BaseEntityField targetField) {
		super(changeType, sourceField, targetField);
	}

	public IEntityField getSourceField() {

		return(BaseEntityField)sourceObject;
	}

	public IEntityField getTargetField() {

		return(BaseEntityField)targetObject;
	}
}
