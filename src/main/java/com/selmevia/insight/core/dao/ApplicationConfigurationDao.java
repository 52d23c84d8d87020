/*
 * Declares reading and reloading of the application configuration, adding and removing single
 * attributes, and clearing and batch-inserting two groups of purchase settings: buy-button
 * properties and buy-link parameter attributes, each batch taking three lists. The two reads
 * declare no checked exception, while every write method declares SQLException.
 */
package com.selmevia.insight.core.dao;

import com.selmevia.insight.core.domain.ApplicationConfiguration;

import java.sql.SQLException;
import java.util.List;

/**
 * Access to the application configuration, attribute and value pairs.
 */
public interface ApplicationConfigurationDao {

	public ApplicationConfiguration getApplicationConfiguration();

	public void repopulateAppConfig();

	public void deleteAttribute(String attribute) throws SQLException;

	public void insertAttribute(String attribute, String value) throws SQLException;

	public void purgeBuyButtonProperties() throws SQLException;

	public void purgeBuyLinkParamAttributes() throws SQLException;

	public void batchInsertBuyButtonProperties(List<String> buyButtonCollectionIds, List<String> buyButtonCustomText,
			List<String> buyButtonBaseUrls) throws SQLException;

	public void batchInsertBuyLinkParamAttributes(List<String> buyLinkCollectionIds, List<String> buyLinkParamNames,
			List<String> buyLinkParamSrcFields) throws SQLException;
}
