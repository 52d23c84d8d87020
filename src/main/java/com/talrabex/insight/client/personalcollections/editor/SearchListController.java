package com.talrabex.insight.client.personalcollections.editor;

import com.talrabex.insight.server.FieldMapping;

/**
 * A field panel of the personal collection editor that runs a speed search
 * (a list of the values already used in its field) in the SpeedSearchTabPanel.
 */
public interface SearchListController
{
	/**
	 * The text to search the field's values for.
	 */
	public String getSearchText();

	/**
	 * Sets the field's text to the value chosen in the speed search list.
	 */
	public void setSearchText(String text);

	/**
	 * The field mapping of the panel's field.
	 */
	public FieldMapping getFieldMapping();

	/**
	 * Called when the speed search is closed.
	 */
	public void closeSpeedSearch();
}
