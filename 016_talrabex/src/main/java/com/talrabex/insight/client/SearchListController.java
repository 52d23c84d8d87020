package com.talrabex.insight.client;

import com.talrabex.insight.server.Field;

import java.util.Map;

/**
 * SearchListController allows access to a list based on speed typed
 * searching.  For example, a list in which whenever a character
 * is typed, it loops through the elements in the list starting at the first
 * element until it finds one that starts with that character.
 *
 */
public interface SearchListController
{
    /**
     * @return The current search text
     */
    public String getSearchText();

    /**
     * Set the search text
     */
    public void setSearchText(String text);

    /**
     * @return The field that defines what the text should be compared against
     */
    public Field getField();

    /**
     * Do work necessary to close down the speed search
     */
    public void closeSpeedSearch();

    /**
     * Associates meta data with this object.
     */
    public void setMetaData(Map metaData);

    /**
     * Gets the meta data this object.
     */
    public Map getMetaData();
}
