/*
 * Loads the application configuration from a database table of attribute/value rows into one
 * ApplicationConfiguration object, and writes single attributes back to that table. initialize
 * runs at startup and is also reached through repopulateAppConfig and endMaintenance. It replaces
 * the held instance and fills it row by row. Each attribute name is sent by its prefix to an
 * indexed or suffixed adder, or else set as a bean property of the same name. The delete, purge
 * and insert methods only change table rows and take the table name from the held instance's
 * class, so a load must have run first. Their changes reach the in-memory object only on the next
 * reload.
 */
package com.selmevia.insight.core.dao.jdbc;

import com.selmevia.insight.core.dao.ApplicationConfigurationDao;
import com.selmevia.insight.core.domain.ApplicationConfiguration;
import com.selmevia.insight.core.domain.logic.Maintainable;
import com.selmevia.insight.core.utils.ParsingUtils;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.springframework.dao.DataRetrievalFailureException;

public class JdbcApplicationConfigurationDao extends JdbcBaseDao implements ApplicationConfigurationDao, Maintainable {

    /**
     * Object built by the last load and returned by getApplicationConfiguration. Each load assigns
     * a fresh instance before reading rows, so a reload keeps no values from rows that have since
     * been removed from the table.
     */
    protected ApplicationConfiguration applicationConfigurationInstance;

    /** Enumeration of the fixed attributes used on ApplicationConfiguration. */
    public enum ConfigurationAttributes {

        /**
         * Each name is the stored attribute text that loading matches as a prefix. It is followed
         * either by a numeric index, such as buyLinkParamName2, or by a free text suffix for the
         * meta and thumbnail entries. The batch inserts append the list position to build the same
         * indexed names.
         */
        PUBLIC_CONTENT_URL_PREFIX("publicContentUrl"),
        DISTRIBUTED_CONTENT_IDENTITY_PREFIX("dcid"),
        DISTRIBUTED_CONTENT_PASSWORD_PREFIX("dcpw"),
        BUY_LINK_PARAM_NAME("buyLinkParamName"),
        BUY_LINK_PARAM_SRC_FIELD("buyLinkParamSrcField"),
        BUY_LINK_COLLECTION_ID("buyLinkCollectionId"),
        BUY_BUTTON_COLLECTION_ID("buyButtonCollectionId"),
        BUY_BUTTON_CUSTOM_TEXT("buyButtonCustomText"),
        BUY_LINK_BASE_URL("buyLinkBaseUrl"),
        BUY_BUTTON_BASE_URL("buyButtonBaseUrl"),
        META_KEYWORDS_PREFIX("metaKeywords"),
        META_DESCRIPTION_PREFIX("metaDescription"),
        THUMB_FACET_LABEL_PREFIX("thumbnailFacetLabel"),
        OAI_ORDERED_STANDARD_NAME("oaiOrderedStandardName"),
        OAI_ORDERED_DC_FIELD("oaiOrderedDCField"),
        OAI_ORDERED_STANDARD_FIELDS("oaiOrderedStandardFields");

        /**
         * the actual name of the attribute
         */
        protected String attributeName;

        /**
         * Ctor.
         *
         * @param attributeName - the field id.
         */
        private ConfigurationAttributes(String attributeName) {
            this.attributeName = attributeName;
        }

        /**
         * @return the attributeName
         */
        public String getAttributeName() {
            return attributeName;
        }
    }

    /**
     * Synchronized so two reloads cannot fill the field at the same time. Only a failure of the
     * whole query escapes, printed and then wrapped as DataRetrievalFailureException; a bad single
     * row is logged inside populateAppConfig and skipped.
     */
    @Override
    protected synchronized void initialize() throws DataRetrievalFailureException {
        try {
            populateAppConfig();
        } catch (SQLException e) {
            e.printStackTrace();
            throw new DataRetrievalFailureException("Unexpected error, unable to load application configuration information! Does the table exist?", e);
        }
    }

    @Override
    public void repopulateAppConfig() {
        // Runs the same load as startup, so callers can use it after insertAttribute or the purge
        // methods to make those table changes visible.
        initialize();
    }

    private void populateAppConfig() throws SQLException {
        // The field points at the new, empty object before any row is applied.
        // getApplicationConfiguration is not synchronized and returns whatever the field holds at
        // that moment.
        applicationConfigurationInstance = new ApplicationConfiguration();

        // Every column of every row is read, but only the attribute and attributeValue entries of
        // each row map are used below.
        String appConfigQuery = "SELECT * FROM " + this.getMetadataBean(applicationConfigurationInstance.getClass()).getTableName();
        List<Map<String, Object>> attributeList = (List<Map<String, Object>>) constructObject(appConfigQuery);
        String key = null;
        Object value = null;
        // Each row is handled inside its own try, so a cast failure or a property that cannot be
        // set loses only that row and the loop goes on.
        for (Map<String, Object> attribute : attributeList) {
           try {
                key = (String) attribute.get("attribute");

                // Rows with an empty attribute name or a null value are skipped without any log
                // entry.
                if (StringUtils.isNotEmpty(key)) {
                    value = attribute.get("attributeValue");

                    if (value != null) {
                        // The checks run in this order and the first matching prefix wins. A new
                        // attribute whose name begins with an existing prefix would therefore go
                        // to that earlier branch instead of reaching the bean-property fallback.
                        if (ParsingUtils.startsWithIgnoreCaseTrim(key, ConfigurationAttributes.PUBLIC_CONTENT_URL_PREFIX.getAttributeName())) {
                            applicationConfigurationInstance.addContentDistributionUrl(String.valueOf(value));
                        } else if (ParsingUtils.startsWithIgnoreCaseTrim(key, ConfigurationAttributes.DISTRIBUTED_CONTENT_IDENTITY_PREFIX.getAttributeName())) {
                            // The text after the prefix becomes the index, and NumberUtils.toInt
                            // yields 0 when that text is not a number, so dcidX counts as entry 0.
                            // The password is found by rebuilding the name from the parsed number:
                            // dcid3 looks up dcpw3.
                            int index = NumberUtils.toInt(key.substring(ConfigurationAttributes.DISTRIBUTED_CONTENT_IDENTITY_PREFIX.getAttributeName().length()));
                            applicationConfigurationInstance.addPublicContentRecipient((String) value, (String) getFirstValueFromMap(attributeList, ConfigurationAttributes.DISTRIBUTED_CONTENT_PASSWORD_PREFIX.getAttributeName() + index));
                        } else if (ParsingUtils.startsWithIgnoreCaseTrim(key, ConfigurationAttributes.META_DESCRIPTION_PREFIX.getAttributeName())) {
                            int index = ConfigurationAttributes.META_DESCRIPTION_PREFIX.getAttributeName().length();
                            // Here the suffix stays as text and is not parsed: metaDescriptionHome
                            // adds a description under Home with this row's value.
                            applicationConfigurationInstance.addMetaDescription(key.substring(index), (String) value);
                        } else if (ParsingUtils.startsWithIgnoreCaseTrim(key, ConfigurationAttributes.THUMB_FACET_LABEL_PREFIX.getAttributeName())) {
                            int index = ConfigurationAttributes.THUMB_FACET_LABEL_PREFIX.getAttributeName().length();
                            applicationConfigurationInstance.addThumbnailFacetLabel(key.substring(index), (String) value);
                        } else if (ParsingUtils.startsWithIgnoreCaseTrim(key, ConfigurationAttributes.META_KEYWORDS_PREFIX.getAttributeName())) {
                            int index = ConfigurationAttributes.META_KEYWORDS_PREFIX.getAttributeName().length();
                            applicationConfigurationInstance.addMetaKeywords(key.substring(index), (String) value);
                        } else if (ParsingUtils.startsWithIgnoreCaseTrim(key, ConfigurationAttributes.BUY_LINK_PARAM_NAME.getAttributeName())) {
                            // In the indexed branches the value is read again through
                            // getFirstValueFromMap using prefix plus index, instead of being taken
                            // from this row. For buyLinkParamName2 that finds the first row named
                            // buyLinkParamName2, which is this row unless an earlier duplicate
                            // exists. A padded suffix such as 02 parses to 2 and looks up
                            // buyLinkParamName2 instead.
                            int index = NumberUtils.toInt(key.substring(ConfigurationAttributes.BUY_LINK_PARAM_NAME.getAttributeName().length()));
                            applicationConfigurationInstance.addBuyLinkParamName(index, (String) getFirstValueFromMap(attributeList, ConfigurationAttributes.BUY_LINK_PARAM_NAME.getAttributeName() + index));
                        } else if (ParsingUtils.startsWithIgnoreCaseTrim(key, ConfigurationAttributes.BUY_LINK_PARAM_SRC_FIELD.getAttributeName())) {
                            int index = NumberUtils.toInt(key.substring(ConfigurationAttributes.BUY_LINK_PARAM_SRC_FIELD.getAttributeName().length()));
                            applicationConfigurationInstance.addBuyLinkParamSrcField(index, (String) getFirstValueFromMap(attributeList, ConfigurationAttributes.BUY_LINK_PARAM_SRC_FIELD.getAttributeName() + index));
                        } else if (ParsingUtils.startsWithIgnoreCaseTrim(key, ConfigurationAttributes.BUY_LINK_COLLECTION_ID.getAttributeName())) {
                            int index = NumberUtils.toInt(key.substring(ConfigurationAttributes.BUY_LINK_COLLECTION_ID.getAttributeName().length()));
                            applicationConfigurationInstance.addBuyLinkCollectionId(index, (String) getFirstValueFromMap(attributeList, ConfigurationAttributes.BUY_LINK_COLLECTION_ID.getAttributeName() + index));
                        } else if (ParsingUtils.startsWithIgnoreCaseTrim(key, ConfigurationAttributes.BUY_BUTTON_COLLECTION_ID.getAttributeName())) {
                            int index = NumberUtils.toInt(key.substring(ConfigurationAttributes.BUY_BUTTON_COLLECTION_ID.getAttributeName().length()));
                            applicationConfigurationInstance.addBuyButtonCollectionId(index, (String) getFirstValueFromMap(attributeList, ConfigurationAttributes.BUY_BUTTON_COLLECTION_ID.getAttributeName() + index));
                        } else if (ParsingUtils.startsWithIgnoreCaseTrim(key, ConfigurationAttributes.BUY_BUTTON_CUSTOM_TEXT.getAttributeName())) {
                            int index = NumberUtils.toInt(key.substring(ConfigurationAttributes.BUY_BUTTON_CUSTOM_TEXT.getAttributeName().length()));
                            applicationConfigurationInstance.addBuyButtonCustomText(index, (String) getFirstValueFromMap(attributeList, ConfigurationAttributes.BUY_BUTTON_CUSTOM_TEXT.getAttributeName() + index));
                        } else if (ParsingUtils.startsWithIgnoreCaseTrim(key, ConfigurationAttributes.OAI_ORDERED_DC_FIELD.getAttributeName())) {
                            int index = NumberUtils.toInt(key.substring(ConfigurationAttributes.OAI_ORDERED_DC_FIELD.getAttributeName().length()));
                            applicationConfigurationInstance.addOaiOrderedDCField(index, (String) getFirstValueFromMap(attributeList, ConfigurationAttributes.OAI_ORDERED_DC_FIELD.getAttributeName() + index));
                        } else if (ParsingUtils.startsWithIgnoreCaseTrim(key, ConfigurationAttributes.OAI_ORDERED_STANDARD_FIELDS.getAttributeName())) {
                            int index = NumberUtils.toInt(key.substring(ConfigurationAttributes.OAI_ORDERED_STANDARD_FIELDS.getAttributeName().length()));
                            applicationConfigurationInstance.addOaiOrderedStandardFields(index, (String) getFirstValueFromMap(attributeList, ConfigurationAttributes.OAI_ORDERED_STANDARD_FIELDS.getAttributeName() + index));
                        } else if (ParsingUtils.startsWithIgnoreCaseTrim(key, ConfigurationAttributes.OAI_ORDERED_STANDARD_NAME.getAttributeName())) {
                            int index = NumberUtils.toInt(key.substring(ConfigurationAttributes.OAI_ORDERED_STANDARD_NAME.getAttributeName().length()));
                            applicationConfigurationInstance.addOaiOrderedStandardName(index, (String) getFirstValueFromMap(attributeList, ConfigurationAttributes.OAI_ORDERED_STANDARD_NAME.getAttributeName() + index));
                        } else if (ParsingUtils.startsWithIgnoreCaseTrim(key, ConfigurationAttributes.BUY_BUTTON_BASE_URL.getAttributeName())) {
                            // A bare buyButtonBaseUrl with nothing after the prefix is dropped
                            // here, instead of falling through to the bean-property branch.
                            String s = key.substring(ConfigurationAttributes.BUY_BUTTON_BASE_URL.getAttributeName().length());
                            if (StringUtils.isNotBlank(s)) {
                                int index = NumberUtils.toInt(s);
                                applicationConfigurationInstance.addBuyButtonBaseUrls(index, (String) getFirstValueFromMap(attributeList, ConfigurationAttributes.BUY_BUTTON_BASE_URL.getAttributeName() + index));
                            }
                        } else {
                            // Any other attribute name is treated as a property of
                            // ApplicationConfiguration and set through BeanUtils, which converts
                            // the value to the property's type. If a name appears in several rows,
                            // each row is applied in turn, so the last one wins.
                            BeanUtils.setProperty(applicationConfigurationInstance, key, value);
                        }
                    }
                }
            } catch (Exception e) {
                // key still holds this row's name, so the log names the row that failed.
                log.error("Unable to set attribute to app config: [" + key + "]", e);
            }
        }
    }

    /**
     * Linear, case-insensitive search that returns the value of the first row whose attribute
     * equals key exactly. Null rows are skipped. It returns null for a null list or when no row
     * matches, and callers then pass that null on to the adders.
     */
    protected Object getFirstValueFromMap(List<Map<String, Object>> attributeList, String key) {
        if (attributeList != null) {
            for (Map map : attributeList) {
                if (map != null && StringUtils.equalsIgnoreCase((String) map.get("attribute"), key)) {
                    return map.get("attributeValue");
                }
            }
        }
        return null;
    }

    @Override
    public void deleteAttribute(String attribute) throws SQLException {
        // Removes the rows whose attribute equals this name. The name passes through convertInput
        // before it is placed in the statement.
        String appConfigQuery = "DELETE FROM " + this.getMetadataBean(applicationConfigurationInstance.getClass()).getTableName() + " WHERE ATTRIBUTE=" + convertInput(attribute);
        doUpdateOrSimpleInsert(appConfigQuery);
    }

    @Override
    public void purgeBuyButtonProperties() throws SQLException {
        // LIKE with a trailing % removes the bare name and every indexed one, such as
        // buyButtonCollectionId0 and buyButtonCollectionId12. The three deletes are separate
        // statements issued one after another.
        String appConfigQuery = "DELETE FROM " + this.getMetadataBean(applicationConfigurationInstance.getClass()).getTableName() + " WHERE ATTRIBUTE LIKE '" + ConfigurationAttributes.BUY_BUTTON_COLLECTION_ID.getAttributeName() + "%'";
        doUpdateOrSimpleInsert(appConfigQuery);

        appConfigQuery = "DELETE FROM " + this.getMetadataBean(applicationConfigurationInstance.getClass()).getTableName() + " WHERE ATTRIBUTE LIKE '" + ConfigurationAttributes.BUY_BUTTON_CUSTOM_TEXT.getAttributeName() + "%'";
        doUpdateOrSimpleInsert(appConfigQuery);

        appConfigQuery = "DELETE FROM " + this.getMetadataBean(applicationConfigurationInstance.getClass()).getTableName() + " WHERE ATTRIBUTE LIKE '" + ConfigurationAttributes.BUY_BUTTON_BASE_URL.getAttributeName() + "%'";
        doUpdateOrSimpleInsert(appConfigQuery);
    }

    @Override
    public void purgeBuyLinkParamAttributes() throws SQLException {
        // Same pattern for the three buy-link prefixes. It clears every index so that a later
        // batch insert leaves no older, higher-numbered entries behind.
        String appConfigQuery = "DELETE FROM " + this.getMetadataBean(applicationConfigurationInstance.getClass()).getTableName() + " WHERE ATTRIBUTE LIKE '" + ConfigurationAttributes.BUY_LINK_COLLECTION_ID.getAttributeName() + "%'";
        doUpdateOrSimpleInsert(appConfigQuery);

        appConfigQuery = "DELETE FROM " + this.getMetadataBean(applicationConfigurationInstance.getClass()).getTableName() + " WHERE ATTRIBUTE LIKE '" + ConfigurationAttributes.BUY_LINK_PARAM_NAME.getAttributeName() + "%'";
        doUpdateOrSimpleInsert(appConfigQuery);

        appConfigQuery = "DELETE FROM " + this.getMetadataBean(applicationConfigurationInstance.getClass()).getTableName() + " WHERE ATTRIBUTE LIKE '" + ConfigurationAttributes.BUY_LINK_PARAM_SRC_FIELD.getAttributeName() + "%'";
        doUpdateOrSimpleInsert(appConfigQuery);
    }

    @Override
    public void insertAttribute(String attribute, String value) throws SQLException {
        // Adds a row without checking for an existing one. For duplicated indexed names, loading
        // uses the first row that getFirstValueFromMap meets.
        String appConfigQuery = "INSERT INTO " + this.getMetadataBean(applicationConfigurationInstance.getClass()).getTableName() + " (ATTRIBUTE, ATTRIBUTEVALUE) VALUES (" + convertInput(attribute) + "," + convertInput(value) + ")";
        doUpdateOrSimpleInsert(appConfigQuery);
    }

    @Override
    public void batchInsertBuyButtonProperties(List<String> buyButtonCollectionIds, List<String> buyButtonCustomText, List<String> buyButtonBaseUrls) throws SQLException {
        // Entries of the three lists are paired by position i, which also becomes the suffix in
        // the stored names. A null collection ID skips that position, and a shorter text or URL
        // list adds nothing past its size. Example: IDs [A, null, C], texts [t0], URLs [] stores
        // only buyButtonCustomText0 and buyButtonCollectionId0.
        for (int i = 0; i < buyButtonCollectionIds.size(); i++) {
            if (buyButtonCollectionIds.get(i) != null) {
                boolean isChanged = false;
                if (buyButtonCustomText.size() > i && StringUtils.isNotEmpty(buyButtonCustomText.get(i))) {
                    insertAttribute(ConfigurationAttributes.BUY_BUTTON_CUSTOM_TEXT.getAttributeName() + i, buyButtonCustomText.get(i));
                    isChanged = true;
                }
                if (buyButtonBaseUrls.size() > i && StringUtils.isNotEmpty(buyButtonBaseUrls.get(i))) {
                    insertAttribute(ConfigurationAttributes.BUY_BUTTON_BASE_URL.getAttributeName() + i, buyButtonBaseUrls.get(i));
                    isChanged = true;
                }

                // the collection ID is only stored when custom text or a base URL was stored for it
                if (isChanged) {
                    insertAttribute(ConfigurationAttributes.BUY_BUTTON_COLLECTION_ID.getAttributeName() + i, buyButtonCollectionIds.get(i));
                }
            }
        }
    }

    @Override
    public void batchInsertBuyLinkParamAttributes(List<String> buyLinkCollectionIds, List<String> buyLinkParamNames, List<String> buyLinkParamSrcFields) throws SQLException {
        // The collection ID list sets the count. A position is written only when both other lists
        // reach it, and then all three names get the same index i. Null entries are not filtered
        // and go to insertAttribute as they are.
        for (int i = 0; i < buyLinkCollectionIds.size(); i++) {
            if (buyLinkParamNames.size() > i && buyLinkParamSrcFields.size() > i) {
                insertAttribute(ConfigurationAttributes.BUY_LINK_COLLECTION_ID.getAttributeName() + i, buyLinkCollectionIds.get(i));
                insertAttribute(ConfigurationAttributes.BUY_LINK_PARAM_NAME.getAttributeName() + i, buyLinkParamNames.get(i));
                insertAttribute(ConfigurationAttributes.BUY_LINK_PARAM_SRC_FIELD.getAttributeName() + i, buyLinkParamSrcFields.get(i));
            }
        }
    }

    /**
     * Returns the instance built by the most recent load, or null before the first one.
     */
    public ApplicationConfiguration getApplicationConfiguration() {
        return applicationConfigurationInstance;
    }


    // ======================================================= //
    // Methods from the Maintainable interface
    @Override
    public void startMaintenance() throws Exception {
        // do nothing
    }

    /**
     * Re-initialize the configuration from the database.
     */
    @Override
    public void endMaintenance() throws Exception {
        // Reloads through the synchronized initialize, so attribute changes made during
        // maintenance become visible here; startMaintenance does nothing beforehand.
        initialize();
    }
}
