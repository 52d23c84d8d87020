/*
 * Posts form-encoded requests to a WebAdmin application to set up or purge the permissions of a
 * collection and to purge its categories. login must run first: it keeps the Set-Cookie header of
 * the login reply, and post sends it back as the Cookie header with every later request. The URL,
 * user name and password come from the setters.
 */
package com.talrabex.webadmin.distribution;

import com.selmevia.insight.core.domain.MediaCollection;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Asks the WebAdmin application to set up (or purge) the access permissions of a published
 * collection. It logs in with its account first; without a WebAdmin URL set it does not log in.
 */
public class PermissionSetupRequester {

	protected final Log logger = LogFactory.getLog(getClass());

	protected String webAdminUrl = null;
	protected String username = null;
	protected String password = null;
	protected String sessionCookie = null;

	/**
	 * Logs in to WebAdmin (POST login.htm with username and password); true when it accepted.
	 */
	public boolean login() {
		// Cleared first so that a failed login leaves no old session to be sent.
		sessionCookie = null;
		if (webAdminUrl == null || webAdminUrl.length() == 0) {
			logger.info("login(): no WebAdmin URL set.");
			return false;
		}
		try {
			HttpURLConnection c = post("/login.htm", "username", username, "password", password);
			int code = c.getResponseCode();
			sessionCookie = c.getHeaderField("Set-Cookie");
			c.disconnect();
			// Redirects are not followed, so a login answered with a 3xx redirect still counts as
			// accepted.
			return code >= 200 && code < 400;
		} catch (IOException e) {
			logger.error("login(): " + e.getMessage());
			return false;
		}
	}

	public boolean requestPermissionSetup(MediaCollection mediaCollection, String userGroup) {
		return request("/permission/setup.htm", "collectionId", mediaCollection.getId(),
				"collectionName", mediaCollection.getCollectionName(), "userGroup", userGroup);
	}

	public boolean requestPermissionPurge(MediaCollection mediaCollection) {
		return request("/permission/purge.htm", "collectionId", mediaCollection.getId());
	}

	public boolean requestCategoryCollectionPurge(MediaCollection mediaCollection) {
		return request("/category/collection/purge.htm", "collectionId", mediaCollection.getId());
	}

	protected boolean request(String path, String... namesAndValues) {
		try {
			HttpURLConnection c = post(path, namesAndValues);
			int code = c.getResponseCode();
			c.disconnect();
			logger.info("request(..): " + path + " response code = " + code);
			// Only 2xx counts here; a 3xx reply, such as a redirect, is a failure.
			return code >= 200 && code < 300;
		} catch (IOException e) {
			logger.error("request(..): " + path + ": " + e.getMessage());
			return false;
		}
	}

	protected HttpURLConnection post(String path, String... namesAndValues) throws IOException {
		StringBuilder body = new StringBuilder();
		// Reads the arguments as name/value pairs; a trailing name without a value is dropped and
		// a null value is sent empty, e.g. ("collectionId", "12", "userGroup", null) gives
		// collectionId=12&userGroup=.
		for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
			if (body.length() > 0) body.append('&');
			body.append(URLEncoder.encode(namesAndValues[i], "UTF-8")).append('=')
				.append(URLEncoder.encode(namesAndValues[i + 1] == null ? "" : namesAndValues[i + 1], "UTF-8"));
		}
		// With no URL set, this throws a MalformedURLException, which request logs before
		// returning false.
		HttpURLConnection c = (HttpURLConnection) new URL(webAdminUrl + path).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		// Keeps the reply's own status code and Set-Cookie header visible to the caller.
		c.setInstanceFollowRedirects(false);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		if (sessionCookie != null) {
			c.setRequestProperty("Cookie", sessionCookie);
		}
		OutputStreamWriter out = new OutputStreamWriter(c.getOutputStream(), "UTF-8");
		out.write(body.toString());
		// Closing the writer ends the body; the caller reads the status from the returned
		// connection.
		out.close();
		return c;
	}

	public void setWebAdminUrl(String url) {
		webAdminUrl = url;
	}

	public String getWebAdminUrl() {
		return webAdminUrl;
	}

	public void setUsername(String u) {
		username = u;
	}

	public void setPassword(String p) {
		password = p;
	}
}
