package com.talrabex.insight.core.catalog.iface;

/**
 * An edit of the template's own properties: its source and target are templates.
 */
public interface ICatalogEdit extends ITemplateEdit {

	/**
	 * Both sides of the edit are whole templates, not template elements.
	 */
	public ITemplate getSourceTemplate();
	public ITemplate getTargetTemplate();
}
