package com.talrabex.insight.inscribe;

import com.talrabex.insight.server.Field;

import java.util.Map;

/**
 * Defines methods for Insight Inscribe controllers that use
 * the SearchList.  This interface is used to enable communication
 * between a controller and whatever is using it.
 *
 ******************************************************************************/
public interface SearchListController
{
	// *** Callbacks *** //
	/**
	 * Gets the search text associated with the controller.
	 * @return The search text associated with the controller.
	 */
	public String getSearchText();

	/**
	 * Sets the search text associated with the controller.
	 * @param searchText The search text to be set.
	 */
	public void setSearchText(String searchText);

	/**
	 * Gets the field the controller represents.
	 * @return The field the controller represents.
	 */
	public Field getField();

	/**
	 * Closes the Speed Search associated with the controller.
	 */
	public void closeSpeedSearch();

	/**
	 * Sets the metadata associated with the controller.
	 * @param metaData The metadata to be associated with the controller.
	 */
	public void setMetaData(Map metaData);

	/**
	 * Gets the metadata associated with the controller.
	 * @return The metadata associated with the controller.
	 */
	public Map getMetaData();
}
