package com.selmevia.publisher.distribution.exporter;

/**
 * Sends a media collection's records to a LUNA library. The editor holds one (set by its
 * configuration) to pass record deletions on.
 */
public interface MediaCollectionExporter {

	/** Removes the record with this LUNA media id from the library. */
	public void deleteRecord(String lunaMediaId);
}
