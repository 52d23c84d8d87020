/*
 * Edit record whose source and target are templates; the getters cast the stored objects back, and
 * the constructor accepts only BaseTemplate values.
 */
package com.talrabex.insight.core.catalog.edit;

import com.talrabex.insight.core.catalog.iface.BaseTemplate;
import com.talrabex.insight.core.catalog.iface.ICatalogEdit;
import com.talrabex.insight.core.catalog.iface.ITemplate;

public class CatalogEdit extends BaseTemplateEdit implements ICatalogEdit {
	public CatalogEdit(int changeType, BaseTemplate sourceCatalog, BaseTemplate targetCatalog) {
		super(changeType, sourceCatalog, targetCatalog);
	}

	public ITemplate getSourceTemplate() {
		return (BaseTemplate)sourceObject;
	}

	public ITemplate getTargetTemplate() {
		return (BaseTemplate)targetObject;
	}
}
