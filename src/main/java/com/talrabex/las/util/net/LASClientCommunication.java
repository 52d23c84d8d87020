package com.talrabex.las.util.net;

import com.talrabex.las.security.LASLogin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Sends http requests from the LAS to another LAS (login for a session id, index uploads) or to
 * any URL (the URL requester task), and reads the reply. As in the LAS replies, the first line of
 * a reply is skipped and the other lines are joined.
 */
public class LASClientCommunication {

	protected final Log logger = LogFactory.getLog(getClass());

	protected String lasUrlString = null;

	protected HttpURLConnection connection = null;

	protected int responseCode = -1;

	public LASClientCommunication(String lasURLString) {
		this.lasUrlString = lasURLString;
	}

	/**
	 * Opens the connection to the url with the given http method.
	 */
	protected void init(String method) throws IOException {
		// The URL is checked before opening, so file: and other schemes fail here with the URL in
		// the message.
		if (lasUrlString == null || !(lasUrlString.startsWith("https:") || lasUrlString.startsWith("http:"))) {
			throw new IOException("not an http url: " + lasUrlString);
		}
		connection = (HttpURLConnection) (new URL(lasUrlString)).openConnection();
		connection.setRequestMethod(method);
		connection.setDoInput(true);
		// Output is enabled only for POST or PUT, because enabling it on a GET makes
		// HttpURLConnection send a POST.
		connection.setDoOutput(!"GET".equals(method));
		connection.setUseCaches(false);
	}

	protected String appendNameValue(boolean firstString, String name, String value) throws IOException {
		String str = (firstString) ? "" : "&";
		// A null value is sent as an empty one, and the first pair gets no leading "&".
		return str + URLEncoder.encode(name, "UTF-8") + "=" + URLEncoder.encode(value == null ? "" : value, "UTF-8");
	}

	/**
	 * The login message: user name, password, institution, collection (when above 0), vc and the
	 * user server address, each when set.
	 */
	protected String createLoginMessage(LASLogin loginInfo) throws IOException {
		StringBuilder str = new StringBuilder();
		String[][] pairs = {
				{"userName", loginInfo.getUserName()},
				{"password", loginInfo.getPassword()},
				{"institutionId", loginInfo.getInstitutionId()},
				{"collectionId", loginInfo.getCollectionId() >= 1 ? Long.toString(loginInfo.getCollectionId()) : null},
				{"vcId", loginInfo.getVcId()},
				{"userServerAddress", loginInfo.getUserServerAddress()}};
		for (String[] pair : pairs) {
			if (pair[1] != null) {
				// For example, with only user "a" and password "b c" set, the message is
				// "userName=a&password=b+c".
				str.append(appendNameValue(str.length() == 0, pair[0], pair[1]));
			}
		}
		return str.toString();
	}

	/**
	 * Logs in to the LAS at the url; returns its reply, the session id.
	 */
	public String sendRequest(LASLogin loginInfo) throws Exception {
		return sendRequest("POST", createLoginMessage(loginInfo));
	}

	/**
	 * Sends the names and values (matched by position) form-encoded with the method (POST or PUT).
	 */
	public String sendRequest(String method, List<String> names, List<String> values) throws Exception {
		StringBuilder str = new StringBuilder();
		// The values are read by the same index, so the list needs at least as many entries as
		// names.
		for (int i = 0; i < names.size(); i++) {
			str.append(appendNameValue(i == 0, names.get(i), values.get(i)));
		}
		return sendRequest(method, str.toString());
	}

	protected String sendRequest(String method, String request) throws Exception {
		init(method);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStreamWriter out = new OutputStreamWriter(connection.getOutputStream(), "UTF-8");
		try {
			out.write(request);
			out.flush();
		} finally {
			out.close();
		}
		return readReply();
	}

	/**
	 * Sends a GET request to the url and returns the reply.
	 */
	public String send() throws Exception {
		init("GET");
		return readReply();
	}

	protected String readReply() throws IOException {
		// This is read first because it sends the request and decides which stream holds the body.
		responseCode = connection.getResponseCode();
		logger.debug("readReply(): " + lasUrlString + " response code = " + responseCode);
		// For status 400 and above the body is in the error stream, which can be null.
		InputStream in = responseCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
		if (in == null) {
			return null;
		}
		StringBuilder retString = null;
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		try {
			String line = null;
			while ((line = reader.readLine()) != null) {
				// The first line only creates the buffer, and the remaining lines are joined with
				// no separator. For example, "OK\nab\ncd" gives "abcd", a one-line reply gives "",
				// and an empty body gives null.
				if (retString == null) {
					retString = new StringBuilder();
					continue;
				}
				retString.append(line);
			}
		} finally {
			reader.close();
		}
		return (retString == null) ? null : retString.toString();
	}

	/**
	 * The http status of the last request, -1 before any.
	 */
	public int getResponseCode() {
		return responseCode;
	}
}
