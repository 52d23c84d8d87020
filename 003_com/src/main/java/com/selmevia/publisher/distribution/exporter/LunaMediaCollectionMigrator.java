/*
 * Sends media collections, templates and media records to a remote service over HTTP, building on
 * a client that login() obtains from the injected factory. Callers set the factory, credentials
 * and URLs first, then call login(), then any export method. Each request carries a Base64 header
 * built from the configured username and password. Collection export posts a MediaCollection and
 * turns the reply into a compound id string, while the template, record and zip uploads post XML
 * or multipart content and return the response body.
 */
package com.selmevia.publisher.distribution.exporter;

import com.selmevia.insight.core.domain.MediaCollection;
import com.selmevia.insight.core.http.LunaHttpClient;
import com.selmevia.publisher.common.http.HttpClientFactory;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.core.io.FileSystemResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

public class LunaMediaCollectionMigrator implements MediaCollectionMigrator {

	protected String loginURL = "http://localhost:8180/las/login.htm";
	protected String collectionURL = "http://localhost:8180/editor/e/collection/distribution"; // target URL
	protected String templateURL = "http://localhost:8180/las/publisher/media/template"; // target URL
	protected String mediaRecordURL ="http://localhost:8180/las/publisher/media/record";
	protected String mediaRecordsURL ="http://localhost:8180/las/publisher/media/records";
	/**
	 * Must be set through setHttpClientFactory before login(), which calls newInstance() on it.
	 */
	protected HttpClientFactory httpClientFactory = null;

	private final Log logger = LogFactory.getLog(getClass());

	protected String authUsername;
	protected String authPassword;
	/**
	 * Created by login() and shared by every export method to build RestTemplates or post XML
	 * directly.
	 */
	protected LunaHttpClient lunaMigratorHttpClient = null;
	/**
	 * Checked only by the two export methods, which throw a RuntimeException while it is false.
	 */
	private boolean loggedIn = false;

	private LunaMediaCollectionMigrator() {}

	/**
	 * Makes no request of its own: it takes a fresh client from the factory, replacing any earlier
	 * one, and marks the instance as logged in.
	 */
	public boolean login() {
		lunaMigratorHttpClient = (LunaHttpClient) httpClientFactory.newInstance();
		loggedIn = true;
		logger.warn("loggedIn = " + loggedIn);
		return loggedIn;
	}

	/**
	 * Joins username and password with a colon, Base64-encodes the bytes in the platform default
	 * charset, and puts the result in the Authc header.
	 */
	protected HttpHeaders createSuperUserHeader() {
		HttpHeaders header = new HttpHeaders();

		String auth = authUsername + ":" + authPassword;
		byte[] encodedAuth = Base64.encodeBase64(auth.getBytes());
		String authHeader = new String(encodedAuth);
		header.set("Authc", authHeader);
		return header;
	}

	/**
	 * Returns the institution id, collection id and unique collection id of the reply joined by
	 * tildes, so ids 5, 12 and u7 give "5~12~u7".
	 */
	public String export(MediaCollection mediaCollection, String templateName) {
		if (!loggedIn) {
			throw new RuntimeException("not logged in.");
		}
		System.out.println(collectionURL + "?template=" + templateName);

		RestTemplate restTemplate = lunaMigratorHttpClient.createRestTemplate();

		HttpHeaders header = createSuperUserHeader();
		header.setContentType(MediaType.APPLICATION_XML);
		HttpEntity<MediaCollection> entity = new HttpEntity<MediaCollection>(mediaCollection, header);
		// The type is set on the same object the entity wraps, before postForEntity serializes it,
		// so the posted body carries the lunaLibrary type.
		mediaCollection.setCollectionType(MediaCollection.CollectionType.lunaLibrary.toString());
		ResponseEntity<MediaCollection> response = restTemplate.postForEntity(collectionURL
				+ "?template=" + templateName, entity, MediaCollection.class);

		logger.debug("Response status code >>>>>>>>>>>>>>>>>>>>>" + response.getStatusCode());
		logger.debug("Response headers >>>>>>>>>>>>>>>>>>>>>" + response.getHeaders());

		// The reply body is read without a null check, so a response with no body makes the next
		// line throw.
		MediaCollection m = response.getBody();
		logger.info("export(): POST, Collection name " + m.getCollectionName());
		StringBuilder s = new StringBuilder();
		s.append(m.getInstitutionId());
		s.append("~" + m.getCollectionId());
		s.append("~" + m.getUniqueCollectionId());
		return s.toString();

	}

	/**
	 * Needs login() first because it uses the client that login() creates, though it does not
	 * check the flag itself.
	 */
	public String exportTemplate(String xml) {
		RestTemplate restTemplate = lunaMigratorHttpClient.createRestTemplate();

		HttpHeaders header = createSuperUserHeader();
		header.setContentType(MediaType.APPLICATION_XML);
		HttpEntity<String> entity = new HttpEntity<String>(xml, header);
		logger.debug("Posting this xml: " + xml);
		System.out.println("Posting data to >>>>>>>>>>>>>>>>>>>>>" + templateURL);
		// keep the credentials header out of the output
		HttpHeaders printedHeaders = new HttpHeaders();
		printedHeaders.putAll(entity.getHeaders());
		printedHeaders.remove("Authc");
		System.out.println("request headers status code >>>>>>>>>>>>>>>>>>>>>" + printedHeaders);

		ResponseEntity<String> response = restTemplate.postForEntity(templateURL, entity,
				String.class);

		String result = response.getBody();
		logger.debug("Response status code >>>>>>>>>>>>>>>>>>>>>" + response.getStatusCode());
		logger.debug("Response headers >>>>>>>>>>>>>>>>>>>>>" + response.getHeaders());
		logger.debug("Rest response : " + result);
		return result;
	}

	/**
	 * Delegates to export(String, String), so the logged-in check applies here.
	 */
	public String exportMediaRecord(String xml) {
		return export(mediaRecordURL, xml);
	}
	
	/**
	 * The collection id goes in the query string and the zip is sent as the single multipart part
	 * named "file".
	 */
	public String exportMediaRecordsZipFile(String lunaCollectionId,String zipFilePath){
		logger.debug("&&&&&&&&&&&&&&&&&&&just b4 uploading zip file to library - "+  mediaRecordURL + "?collectionId="+lunaCollectionId  + " , "+ zipFilePath);
		RestTemplate restTemplate = lunaMigratorHttpClient.createRestTemplate (false, true);
		HttpHeaders headers = createSuperUserHeader();
		MultiValueMap<String, Object> form = new LinkedMultiValueMap<String, Object>();
		form.add("file", new FileSystemResource (zipFilePath));
		headers.setContentType(new MediaType("multipart", "form-data"));
		HttpEntity<MultiValueMap<String, Object> > request = new HttpEntity<MultiValueMap<String, Object> >(form, headers);
		ResponseEntity<String> response;
		String result = null;
		// Any failure in the exchange, including an unreadable file or an error status, is printed
		// and leaves result null, so callers must handle a null return.
		try {
			response = restTemplate.exchange(mediaRecordURL + "?collectionId="+lunaCollectionId, HttpMethod.POST, request, String.class);
			result = response.getBody();

		} catch (Exception e) {
			e.printStackTrace ();
		}
		logger.debug("exportMediaRecords zip file(..) result = " + result);

		return result;
	}

	
	
	/**
	 * Logs the socket and connection-manager timeouts of the underlying client, then posts the XML
	 * through postForXml and casts the reply to String.
	 */
	public String export(String url, String xml) {
		if (!loggedIn) {
			throw new RuntimeException("not logged in.");
		}
		logger.warn("&&&&&&&&&&&&&&&&&&&just b4 sending template to library - "+ url + "\n" + xml);
		logger.warn("so timeout= " + lunaMigratorHttpClient.getHttpClient().getParams().getSoTimeout());
		logger.warn("connectionManager timeout= "+ lunaMigratorHttpClient.getHttpClient().getParams().getConnectionManagerTimeout());

		String s = (String) lunaMigratorHttpClient.postForXml(url,xml, String.class);

		logger.warn("exportMediaRecord(..) result = " + s);
		return s;
	}
	public String getLoginURL() {
		return loginURL;
	}

	public void setLoginURL(String loginURL) {
		this.loginURL = loginURL;
	}

	public String getCollectionURL() {
		return collectionURL;
	}

	public void setCollectionURL(String collectionURL) {
		this.collectionURL = collectionURL;
	}

	public String getTemplateURL() {
		return templateURL;
	}

	public void setTemplateURL(String templateURL) {
		this.templateURL = templateURL;
	}

	public void setHttpClientFactory(HttpClientFactory cf) {
		this.httpClientFactory = cf;
	}

	public String getAuthUsername() {
		return authUsername;
	}
	/**
	 * The username and password are read on every request to build the Authc header, so changes
	 * take effect on the next call.
	 */
	public void setAuthUsername(String authUsername) {
		this.authUsername = authUsername;
	}
	public String getAuthPassword() {
		return authPassword;
	}
	public void setAuthPassword(String authPassword) {
		this.authPassword = authPassword;
	}
	public String getMediaRecordURL() {
		return mediaRecordURL;
	}
	public void setMediaRecordURL(String mediaRecordURL) {
		this.mediaRecordURL = mediaRecordURL;
	}

	public String getMediaRecordsURL() {
		return this.mediaRecordsURL;
	}

	public void setMediaRecordsURL(String mediaRecordsURL) {
		this.mediaRecordsURL = mediaRecordsURL;
	}
}
