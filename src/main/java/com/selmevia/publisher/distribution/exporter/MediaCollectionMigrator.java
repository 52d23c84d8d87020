package com.selmevia.publisher.distribution.exporter;

import com.selmevia.insight.core.domain.MediaCollection;

/**
 * Migrates a collection (its template, collection record and media records) to a library over
 * http.
 */
public interface MediaCollectionMigrator {

	public boolean login();

	/**
	 * Sends the collection; returns its library id, "institutionId~collectionId~uniqueCollectionId".
	 */
	public String export(MediaCollection mediaCollection, String templateName);

	public String exportTemplate(String xml);

	public String exportMediaRecord(String xml);

	public String exportMediaRecordsZipFile(String lunaCollectionId, String zipFilePath);

	public String export(String url, String xml);

	public void setLoginURL(String loginURL);

	public void setMediaRecordURL(String mediaRecordURL);

	public void setAuthUsername(String authUsername);

	public void setAuthPassword(String authPassword);
}
