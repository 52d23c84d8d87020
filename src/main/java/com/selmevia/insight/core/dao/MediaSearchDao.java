package com.selmevia.insight.core.dao;

/**
 * Searches the media of the published collections.
 */
public interface MediaSearchDao {
}
